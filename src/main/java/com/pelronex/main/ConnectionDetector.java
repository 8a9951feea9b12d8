/*
 * Keeps one Networking instance built from the given context and answers isConnectingToInternet
 * through its isNetworkOnline.
 */
package com.pelronex.main;

import android.content.Context;

import com.pelronex.util.Networking;

/**
 * The network check under its older name.
 */
public class ConnectionDetector {
	private Networking networking;

	public ConnectionDetector(Context context) {
		networking = new Networking(context);
	}

	public boolean isConnectingToInternet() {
		return networking.isNetworkOnline();
	}
}
