/*
 * Checks the phone, name, ID card, number, distance and date helpers of Utils and IdCard against
 * fixed sample inputs, including what each returns for malformed text.
 */
package com.mivabex.carstudent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void phoneNumbersAndNames() {
		assertTrue(Utils.isPhoneNumber("13812345678"));
		// Ten digits fail, and so do a leading 2 and a trailing letter in the next two checks.
		assertFalse(Utils.isPhoneNumber("1381234567"));
		assertFalse(Utils.isPhoneNumber("23812345678"));
		assertFalse(Utils.isPhoneNumber("1381234567a"));
		// The middle four of the eleven digits are masked: 138, then ****, then 5678.
		assertEquals("138****5678", Utils.getBaseTel("13812345678"));

		assertTrue(Utils.isTrueName("张三"));
		assertTrue(Utils.isTrueName("买买提·艾力"));
		// A single character fails, and so do Latin letters or a digit mixed in.
		assertFalse(Utils.isTrueName("张"));
		assertFalse(Utils.isTrueName("Tom"));
		assertFalse(Utils.isTrueName("张3"));
	}

	@Test
	public void idCardChecksLengthRegionBirthDateAndCheckDigit() {
		assertEquals(0, new IdCard("11010519491231002X").isCorrect());
		// 2000 is a leap year, so 29 February is a valid birth date.
		assertEquals(0, new IdCard("440301200002291237").isCorrect());
		// Each failing case breaks one rule: 17 characters, region prefix 99, 29 February 2001
		// (not a leap year), and a final 1 where the check digit should be X.
		assertNotEquals(0, new IdCard("11010519491231002").isCorrect());
		assertNotEquals(0, new IdCard("99010519491231002X").isCorrect());
		assertNotEquals(0, new IdCard("440301200102291237").isCorrect());
		assertNotEquals(0, new IdCard("110105194912310021").isCorrect());
	}

	@Test
	public void numbersAndDistance() {
		assertEquals(12.5, Utils.getDoubleFromString("12.5"), 0);
		// Text that is not a number gives 0 instead of throwing.
		assertEquals(0, Utils.getDoubleFromString("abc"), 0);
		// Arguments go longitude, latitude, longitude, latitude, since the next check changes only
		// the second and fourth values.
		assertEquals(0, Utils.getDistance(121.4, 31.2, 121.4, 31.2), 0.001);
		// one degree of latitude is about 111 km
		assertEquals(111319, Utils.getDistance(121.4, 31.0, 121.4, 32.0), 200);
	}

	@Test
	public void dateFormatsOfTheServersStrings() {
		assertEquals("2026-03-02", Utils.getFomatDateYMD("2026-03-02 08:30:00"));
		assertEquals("2026-03-02 08:30", Utils.getFomatDateYMDH("2026-03-02 08:30:15"));
		assertEquals("2026-03-02 08:30:15", Utils.getFomatDateYMDHS("2026-03-02 08:30:15"));
		assertEquals("2026年03月02日", Utils.getYMD("2026-03-02"));
		assertEquals("02", Utils.getDayFomatDate("2026-03-02"));
		// 2 March 2026 is a Monday.
		assertEquals("周一", Utils.getWeekFomatDate("2026-03-02"));
		assertEquals("三月", Utils.getMonthByNum(Utils.getMonthFomatDate("2026-03-02")));
		// Text that is not a date gives an empty string.
		assertEquals("", Utils.getFomatDateYMD("not a date"));
	}
}
