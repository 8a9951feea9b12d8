/*
 * Reads a QR code from the camera preview, one frame at a time. A frame without a readable code
 * just requests the next frame, and a readable code is split into three fields. Depending on the
 * log extra, the fields go to CodeSubmitTask or, on a new thread, to GetSeedByIdTask. SEED_ID
 * decides whether back leads to SeedActivity or MainActivity.
 */
package com.pelronex.qr_codescan;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.CodeSubmitTask;
import com.pelronex.tasks.GetSeedByIdTask;
import com.pelronex.util.BaseActivity;

/**
 * 扫描商家二维码。二维码内容为 "商品id,类型,验证码"（如 "7,01,A8F3K2"）：
 * 从商品页进入（log "1"）直接提交验证码领红包，从首页进入（log "2"）先打开该商品。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceView preview_view;
	private String seed_id;
	private String activity_from;
	private String log;
	private String role;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		Intent intent = getIntent();
		seed_id = intent.getStringExtra("SEED_ID");
		activity_from = intent.getStringExtra("ACTIVITY_FROM");
		log = intent.getStringExtra("log");
		role = intent.getStringExtra("ROLE_SUBMISSION");
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Takes the first back-facing camera; any failure in this block only logs and shows a
			// toast.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Delivers only the next frame; onPreviewFrame and handleDecode re-arm it when another
			// frame is needed.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e("MipcaActivityCapture", e.toString());
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The field is nulled after release, so a second call does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 预览帧（NV21）的亮度平面里找二维码，找不到就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = null;
		try {
			// The first width*height bytes of an NV21 frame are luminance, and they are read whole
			// with no crop or mirror.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			camera.setOneShotPreviewCallback(this);
			return;
		}
		handleDecode(text);
	}

	private void handleDecode(String text) {
		Log.i("MipcaActivityCapture", text);
		// Limit -1 keeps trailing empty fields, so '7,01,' gives three parts with an empty code
		// instead of two.
		String[] parts = text.split(",", -1);
		if (parts.length != 3) {
			Toast.makeText(this, "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT).show();
			camera.setOneShotPreviewCallback(this);
			return;
		}
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		// Only log '1' submits; any other value, null included, loads the seed. CodeSubmitTask
		// takes the code before the type, while GetSeedByIdTask takes the type first.
		if ("1".equals(log)) {
			new CodeSubmitTask(this, username, password, parts[0], role, parts[2], parts[1], activity_from,
					preview_view, pd).execute();
		} else {
			new Thread(new GetSeedByIdTask(this, username, password, parts[0], parts[1], parts[2])).start();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		if (seed_id != null) {
			intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			// Forwarded as received, null when absent.
			for (String key : new String[] { "record_nickname", "record_other_user_id", "record_user_id", "record_id" }) {
				intent.putExtra(key, getIntent().getStringExtra(key));
			}
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
