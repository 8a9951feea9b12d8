/*
 * Shows the saved profile photo and uploads a replacement picked from the gallery. pickPhoto,
 * loadPhoto and encodePhoto form a pick, downscale and encode chain that
 * PersonCommercialRegisterTowActivity also calls. Here the request code is 0, and the encoded
 * picture goes to InstallPhotoTask on a new thread with the saved username and password.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.pelronex.R;
import com.pelronex.tasks.InstallPhotoTask;
import com.pelronex.util.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 头像: shows the profile photo and uploads a picture chosen from the gallery.
 */
public class HeadPhotoActivity extends BaseActivity {

	private static final int PHOTO_SIZE = 400;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_photo);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		ImageView head_photo = (ImageView) findViewById(R.id.head_photo);
		String profile_img = getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("profile_img", "");
		// An empty value or the text 'null' means there is no photo, and the bundled default image
		// is shown.
		if (profile_img.equals("") || profile_img.equals("null")) {
			head_photo.setImageResource(R.drawable.img);
		} else {
			// The saved photo is Base64 text of image bytes, which is decoded back into a bitmap
			// here.
			byte[] data = Base64.decode(profile_img, Base64.DEFAULT);
			head_photo.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		findViewById(R.id.local_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto(HeadPhotoActivity.this, 0);
			}
		});
	}

	/** opens the system picker; the picture comes back to onActivityResult with requestCode */
	static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** the picture at uri scaled down to about PHOTO_SIZE pixels a side; null if unreadable */
	static Bitmap loadPhoto(Context context, Uri uri) {
		try {
			ContentResolver resolver = context.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The longer side is divided by PHOTO_SIZE using integer division. A 3000x2000 picture
			// gives 7, so about 428x285, while anything under 800 pixels a side gives 1 and is
			// decoded full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PHOTO_SIZE);
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("HeadPhotoActivity", e.toString());
			return null;
		}
	}

	/** the picture as the backend takes it: Base64 of a JPEG */
	static String encodePhoto(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80; DEFAULT Base64 adds line breaks every 76 characters.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored.
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Bitmap photo = loadPhoto(this, data.getData());
		if (photo != null) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			new Thread(new InstallPhotoTask(this, sharedPref.getString("username", ""),
					sharedPref.getString("password", ""), encodePhoto(photo))).start();
		}
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, SetActivity.class));
		finish();
	}
}
