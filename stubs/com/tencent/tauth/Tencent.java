// Stand-in for the Tencent Open SDK's Tencent (QQ). There is no QQ app here: shareToQQ keeps the
// share's Bundle in shared and answers the listener onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	public static final List<Bundle> shared = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared.add(params);
		listener.onComplete(new JSONObject());
	}
}
