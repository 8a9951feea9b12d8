package com.pelronex.util;

/**
 * Checks of what the user types: amounts and mobile numbers.
 */
public class CalibrateUtil {

	/** a decimal amount with at most two decimals, e.g. "12.5" */
	public static boolean checkDouble(String str) {
		return str != null && str.matches("\\d+\\.\\d{1,2}");
	}

	/** a whole amount, e.g. "12" */
	public static boolean checkNum(String str) {
		return str != null && str.matches("\\d+");
	}

	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^[1][3,4,5,7,8][0-9]{9}$");
	}
}
