// Stand-in for the WeChat OpenSDK's WXWebpageObject: a web page share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
