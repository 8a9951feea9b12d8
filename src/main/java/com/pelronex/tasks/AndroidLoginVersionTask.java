/*
 * Checks a server for a newer app version and, if one is found, offers to download and install it.
 * run() sends the version request on whatever thread calls it, reads the reply from the shared
 * static RestClient.feed, parses an "android_version" integer and compares it with the version
 * given to the constructor. Each dialog and toast is handed to the main thread. Accepting the
 * prompt starts DownloadFileFromURL, which saves the package to the activity's external files
 * directory and then opens an install intent. Declining instead stores an "is_not_show" flag in
 * preferences.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLoginVersionTask implements Runnable {
	private Activity activity;
	private int current_version;
	/**
	 * Built once when the class loads, so this class keeps whatever URL_UTIL.serverUrl() returned
	 * at that moment.
	 */
	private static String file_url = URL_UTIL.serverUrl()
			+ "android_source_file";
	/**
	 * Dialog id passed to activity.showDialog when a download starts.
	 */
	public static final int progress_bar_type = 0;

	public AndroidLoginVersionTask(Activity activity, int current_version) {
		this.activity = activity;
		this.current_version = current_version;
	}

	@Override
	public void run() {
	
		try {
			RestClient.connect_firmware_version(URL_UTIL.serverUrl()
					+ "android_version");
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The reply is taken from the static RestClient.feed rather than from a return value, and
		// it is read even when the call above threw, so the branch depends on whatever feed holds
		// at this point.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Stays 1 when the reply is not JSON or lacks the key. With current_version 1, such a
			// reply shows no prompt.
			int android_version=1;

			try {
				JSONObject json = new JSONObject(result);
				android_version = json.getInt("android_version");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Strictly greater, so an equal server version skips the prompt.
			if (android_version > current_version) {
				// UI 操作段
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						String title = "更新应用";
						String message = "确定要更新应用吗?";
						AlertDialog ad = new AlertDialog.Builder(activity,R.style.PDTheme)
								.setTitle(title)
								.setMessage(message)
								.setIcon(R.drawable.ic_dialog_alert)
								.setPositiveButton(
										R.string.positive,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												
												// A new task is created on each click because an
												// AsyncTask instance can be executed only once.
												new DownloadFileFromURL().execute(file_url);
											}
										})

								.setNegativeButton("不再提示",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Writes the string "true" under "is_not_show" in
												// the private "mypref" file. commit() writes
												// synchronously on the main thread.
												SharedPreferences sharedPref = activity
														.getSharedPreferences(
																"mypref",
																Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sharedPref
														.edit();
												editor.putString("is_not_show",
														"true");
												editor.commit();
											}
										}).show();
						// Applied after show(), it still affects the shown dialog, so Back and
						// outside touches do not dismiss it.
						ad.setCancelable(false);

						// Looks up the platform's title divider by resource name and tints it with
						// the app's theme colour.
						final int actionBarDivider = ad.getContext()
								.getResources()
								.getIdentifier("android:id/titleDivider", null,
										null);
						View anullView = ad.findViewById(actionBarDivider);
						anullView.setBackgroundColor((activity.getResources()
								.getColor(R.color.theme)));
					}
				});
			}

		} else {

			// 连接失败
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reached only when feed is null.
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Requests the activity's managed dialog with id 0 in addition to the ProgressDialog
			// built below.
			activity.showDialog(progress_bar_type);
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("应用下载中，请等待...");
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				// Only the first argument is used.
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream to write file
				OutputStream output = new FileOutputStream(activity.getExternalFilesDir(null) + "/Pelronex.apk");

				byte data[] = new byte[1024];

				long total = 0;

				// Each pass reads up to 1 KB. Progress is total*100/lenghtOfFile, e.g. 512000 of
				// 1024000 bytes gives 50. Keeping total as a long keeps total*100 from overflowing
				// an int.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				// The URL is returned only to mark success; onPostExecute treats null as failure.
				return f_url[0];

			} catch (Exception e) {
				// Any failure is only logged, and the method falls through to return null.
				Log.e("Error: ", e.getMessage());
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			pDialog.dismiss();
			// Failed downloads just close the progress bar, with no install attempt.
			if (file_url == null) {
				return;
			}

			// install the downloaded package
			String fileName = activity.getExternalFilesDir(null) + "/Pelronex.apk";
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// A file: Uri with the package-archive MIME type asks the system installer to open the
			// saved file.
			i.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			// Starts the installer in a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		}

	}

}
