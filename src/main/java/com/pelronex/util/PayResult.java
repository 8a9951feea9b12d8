/*
 * Splits a raw result at ';' and keeps the text inside the braces of its resultStatus, result and
 * memo parts. A null or empty raw result leaves all three null.
 */
package com.pelronex.util;

import android.text.TextUtils;

/**
 * The string Alipay's PayTask.pay() answers: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from just past "key={" to the last '}' in the part, so braces inside it
		// are kept: memo={a{b}} gives a{b}.
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo
				+ "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
