// Stand-in for the WeChat OpenSDK's WXAPIFactory. There is no WeChat app here: the api keeps every
// request sent (sentReqs), and answers a sent PayReq unpaid (-2, user cancelled) at the next
// handleIntent, unless a test has called setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();
	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	private static class Api implements IWXAPI {
		private PayReq pending;

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentReqs.add(req);
			if (req instanceof PayReq) {
				pending = (PayReq) req;
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (pending == null) {
				return false;
			}
			pending = null;
			PayResp resp = new PayResp();
			resp.errCode = paid ? 0 : -2;
			handler.onResp(resp);
			return true;
		}
	}
}
