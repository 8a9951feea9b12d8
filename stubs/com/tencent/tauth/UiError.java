// Stand-in for the Tencent Open SDK's UiError: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
