/*
 * Reports whether there is an active network and it is connected; with no active network it
 * returns false.
 */
package com.pelronex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Networking {
	private Context context;

	public Networking(Context context) {
		this.context = context;
	}

	public boolean isNetworkOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
