/*
 * Valid only for 12 to 19 digits whose Luhn sum is a multiple of 10.
 */
package com.pelronex.util;

/**
 * Luhn (mod 10) check of a bank card number.
 */
public class LuhnUtil {
	private String cardNumber;

	public LuhnUtil(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public boolean check() {
		if (cardNumber == null || !cardNumber.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		// n counts from the rightmost digit, and every second digit is doubled with 9 taken off
		// above 9: 7 becomes 14, then 5.
		for (int i = cardNumber.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardNumber.charAt(i) - '0';
			if (n % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
