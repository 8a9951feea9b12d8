// Stand-in for the AMap services SDK's Inputtips. There is no map server here: every request is
// answered with no tips and the success code 0.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		listener.onGetInputtips(new ArrayList<Tip>(), 0);
	}
}
