// Stand-in for the WeChat OpenSDK's WXTextObject: a text share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
