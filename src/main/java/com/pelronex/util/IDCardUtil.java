/*
 * Accepts only 17 digits followed by a digit or X. The digits at 6 to 13 must form a real date
 * from 1900-01-01 up to now, and the last character must equal the check character computed from
 * the first 17 digits.
 */
package com.pelronex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a Chinese resident ID card number: 18 characters, a real birth date, the check character.
 */
public class IDCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean IDCardValidate(String IDStr) {
		if (IDStr == null || !IDStr.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as 19900230 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			Date birth = format.parse(IDStr.substring(6, 14));
			if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks the
		// expected character: a remainder of 2 expects X, upper or lower case.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(IDStr.charAt(17));
	}
}
