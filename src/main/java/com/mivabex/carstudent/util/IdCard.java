/*
 * Validates an 18-character ID number in order: length, digit pattern, the first two digits
 * against PROVINCES, the birth date in characters 6 to 13, and the weighted check character. It
 * returns the code of the first failing step, or 0 when all steps pass.
 */
package com.mivabex.carstudent.util;

import java.util.Calendar;

/**
 * 18位居民身份证号码校验
 */
public class IdCard {

	/** 校验通过 */
	private static final int CORRECT = 0;
	/** 长度不是18位 */
	private static final int ERROR_LENGTH = 1;
	/** 格式错误(非数字或省份代码不对) */
	private static final int ERROR_FORMAT = 2;
	/** 出生日期错误 */
	private static final int ERROR_BIRTHDAY = 3;
	/** 校验码错误 */
	private static final int ERROR_CHECK_CODE = 4;

	/** 省级行政区代码 */
	private static final int[] PROVINCES = { 11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34,
			35, 36, 37, 41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71,
			81, 82 };
	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 余数对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4',
			'3', '2' };

	private String idCard;

	public IdCard(String idCard) {
		// A null input becomes "" and so fails with ERROR_LENGTH. Upper-casing lets a lowercase x
		// pass as the check character.
		this.idCard = idCard == null ? "" : idCard.trim().toUpperCase();
	}

	/**
	 * 校验号码，返回0表示正确，其他值为错误码
	 */
	public int isCorrect() {
		if (idCard.length() != 18) {
			return ERROR_LENGTH;
		}
		if (!idCard.matches("^\\d{17}[\\dX]$")) {
			return ERROR_FORMAT;
		}
		// The regex has already guaranteed digits here, so parseInt cannot throw.
		int province = Integer.parseInt(idCard.substring(0, 2));
		boolean found = false;
		for (int p : PROVINCES) {
			if (p == province) {
				found = true;
				break;
			}
		}
		if (!found) {
			return ERROR_FORMAT;
		}
		if (!isBirthday(idCard.substring(6, 14))) {
			return ERROR_BIRTHDAY;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits is taken modulo 11 to index CHECK_CODES. For
		// example, a sum of 167 gives 167 % 11 = 2, so the last character must be 'X'.
		if (CHECK_CODES[sum % 11] != idCard.charAt(17)) {
			return ERROR_CHECK_CODE;
		}
		return CORRECT;
	}

	/**
	 * yyyyMMdd 是否为真实存在且不在今天之后的日期
	 */
	private boolean isBirthday(String ymd) {
		int year = Integer.parseInt(ymd.substring(0, 4));
		int month = Integer.parseInt(ymd.substring(4, 6));
		int day = Integer.parseInt(ymd.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		birth.clear();
		// Setting day 1 first lets getActualMaximum give the real length of that month, including
		// 29 in leap-year February. The day is then checked against it, so a lenient Calendar
		// cannot roll an invalid day into the next month.
		birth.set(year, month - 1, 1);
		if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birth.set(Calendar.DAY_OF_MONTH, day);
		// A date equal to today passes; only dates after the current moment fail.
		return !birth.after(Calendar.getInstance());
	}
}
