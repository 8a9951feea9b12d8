/*
 * Does double subtraction, multiplication and division through BigDecimal values built from each
 * double's decimal string, so the result matches the written decimals; mul(1.1, 3) gives 3.3
 * instead of 3.3000000000000003.
 */
package com.pelronex.util;

import java.math.BigDecimal;

/**
 * Exact double arithmetic through BigDecimal, for money.
 */
public class Arith {
	/**
	 * Digits kept after the point in div.
	 */
	private static final int DEF_DIV_SCALE = 10;

	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	public static double div(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Rounds half-up to 10 decimals, so div(1, 3) gives 0.3333333333; a zero divisor throws
		// ArithmeticException.
		return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
