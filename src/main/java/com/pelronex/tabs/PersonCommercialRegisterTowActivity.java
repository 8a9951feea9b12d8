/*
 * Second merchant registration step: collects two ID card photos and submits them together with
 * the form values carried in the intent from step one. Each photo slot uses its index as the
 * request code for HeadPhotoActivity.pickPhoto. onActivityResult can then store the picture in the
 * matching photos entry and show it in the matching view.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.SubmitPersonRegisterTask;
import com.pelronex.util.BaseActivity;

/**
 * Step 2 of the merchant registration: the photos of the ID card, then everything is submitted.
 */
public class PersonCommercialRegisterTowActivity extends BaseActivity {

	private static final int[] PHOTO_IDS = { R.id.first_photo, R.id.second_photo };
	/**
	 * Holds Base64 JPEG text per slot, in PHOTO_IDS order; each entry is null until that photo is
	 * picked.
	 */
	private String[] photos = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_two);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		for (int i = 0; i < PHOTO_IDS.length; i++) {
			// The listener needs a fixed final copy of i: 0 for first_photo and 1 for
			// second_photo.
			final int requestCode = i;
			findViewById(PHOTO_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HeadPhotoActivity.pickPhoto(PersonCommercialRegisterTowActivity.this, requestCode);
				}
			});
		}
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both photos are required before anything is sent.
				if (photos[0] == null || photos[1] == null) {
					Toast.makeText(getApplicationContext(), "请上传身份证正反面照片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = getIntent();
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				new Thread(new SubmitPersonRegisterTask(PersonCommercialRegisterTowActivity.this,
						sharedPref.getString("username", ""), sharedPref.getString("password", ""),
						intent.getStringExtra("name"), intent.getStringExtra("idCard"), photos[0], photos[1],
						intent.getStringExtra("phone"), intent.getStringExtra("address"))).start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes outside PHOTO_IDS are ignored, so they cannot index past photos.
		if (resultCode != RESULT_OK || data == null || data.getData() == null || requestCode >= PHOTO_IDS.length)
			return;
		Bitmap photo = HeadPhotoActivity.loadPhoto(this, data.getData());
		if (photo != null) {
			// The picture is stored only when loading worked; a failed load leaves the slot as it
			// was.
			photos[requestCode] = HeadPhotoActivity.encodePhoto(photo);
			((ImageView) findViewById(PHOTO_IDS[requestCode])).setImageBitmap(photo);
		}
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Going back copies this intent, so step one gets its own entries back.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, PersonCommercialRegisterOneActivity.class);
		startActivity(intent);
		finish();
	}
}
