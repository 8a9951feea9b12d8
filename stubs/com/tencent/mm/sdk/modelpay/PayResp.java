// Stand-in for the WeChat OpenSDK's PayResp: WeChat's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	// the command type of a payment, which the callers compare getType() against
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
