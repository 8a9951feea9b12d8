/*
 * Plain JUnit checks of the static helpers: Arith's decimal sums, the Luhn check, ID card numbers,
 * amount and mobile formats, and DateUtil's day labels.
 */
package com.pelronex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The checks and sums the screens rest on, on good and bad input. */
public class RulesTest {

	@Test
	public void arithIsExactForMoney() {
		// With doubles, 0.3 - 0.2 gives 0.09999999999999998 and 1.1 * 3 gives 3.3000000000000003.
		// Delta 0 demands that Arith return exactly 0.1 and 3.3, and that division round 1/3 to
		// ten decimals.
		assertEquals(0.1, Arith.sub(0.3, 0.2), 0);
		assertEquals(3.3, Arith.mul(1.1, 3), 0);
		assertEquals(0.3333333333, Arith.div(1, 3), 0);
		// a red packet: amount × (1 − percentage/100)
		assertEquals(8.0, Arith.mul(10, Arith.sub(1, Arith.div(20, 100))), 0);
	}

	@Test
	public void luhnAcceptsOnlyValidCardNumbers() {
		assertTrue(new LuhnUtil("4111111111111111").check());
		assertFalse(new LuhnUtil("4111111111111112").check());
		// A letter or an empty string must give false rather than throw.
		assertFalse(new LuhnUtil("41111111a1111111").check());
		assertFalse(new LuhnUtil("").check());
	}

	@Test
	public void idCardNeedsItsDateAndCheckCharacter() {
		assertTrue(IDCardUtil.IDCardValidate("11010519491231002X"));
		assertTrue(IDCardUtil.IDCardValidate("11010519491231002x"));
		// A wrong last character, month 13 and 17 characters each fail; the check character X
		// passes in either case.
		assertFalse(IDCardUtil.IDCardValidate("110105194912310021"));
		assertFalse(IDCardUtil.IDCardValidate("110105194913310024"));
		assertFalse(IDCardUtil.IDCardValidate("11010519491231002"));
		assertFalse(IDCardUtil.IDCardValidate(""));
	}

	@Test
	public void calibrateChecksAmountsAndMobiles() {
		assertTrue(CalibrateUtil.checkNum("12"));
		assertTrue(CalibrateUtil.checkDouble("12.50"));
		// Three decimals fail checkDouble. isMobile needs eleven digits and rejects 129… where
		// 139… passes.
		assertFalse(CalibrateUtil.checkDouble("12.505"));
		assertFalse(CalibrateUtil.checkNum("1a"));
		assertTrue(CalibrateUtil.isMobile("13912345678"));
		assertFalse(CalibrateUtil.isMobile("12912345678"));
		assertFalse(CalibrateUtil.isMobile("1391234567"));
	}

	@Test
	public void dateUtilNamesTodayAndYesterday() throws Exception {
		Date now = new Date();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), DateUtil.checkDate(now));
		// 24 hours back is always the previous calendar day, so the label is 昨天; older dates show
		// as yyyy-MM-dd.
		assertEquals("昨天", DateUtil.checkDate(new Date(now.getTime() - 24L * 3600 * 1000)));
		assertEquals("2015-03-08", DateUtil.checkDate(new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-08")));
	}
}
