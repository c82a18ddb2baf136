/*
 * Gathers stateless static helpers: a non-cancellable loading dialog, input checks for phone
 * numbers and Chinese names, phone masking, lenient number parsing, and the distance between
 * coordinates. Date helpers all go through parse and format, so unparsable or empty input becomes
 * "" instead of an exception. There are also helpers for the keyboard and the network.
 */
package com.mivabex.carstudent.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivabex.carstudent.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public class Utils {

	private static final String FORMAT_YMD = "yyyy-MM-dd";
	private static final String FORMAT_YMDHS = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static final String[] MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };

	/** 地球半径(米) */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 得到自定义的加载框(不可取消)
	 * 
	 * @param context
	 * @param msg 提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 是否为手机号码(11位，1开头，第二位3-9)
	 */
	public static boolean isPhoneNumber(String mobile) {
		if (mobile == null) {
			return false;
		}
		// The pattern asks for exactly 11 digits, with 1 first and 3 to 9 second.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否为真实姓名(至少两个汉字，可带间隔号·)
	 */
	public static boolean isTrueName(String name) {
		if (name == null) {
			return false;
		}
		if (!name.matches("^[\\u4e00-\\u9fa5]+(\\u00b7[\\u4e00-\\u9fa5]+)*$")) {
			return false;
		}
		// The regex allows single-character parts, so the length is counted after removing the
		// separator dots. For example, two characters joined by a dot leave two, which passes,
		// while one character alone fails.
		return name.replace("\u00b7", "").length() >= 2;
	}

	/**
	 * 隐藏电话号码中间位数，如 138****5678
	 */
	public static String getBaseTel(String tel) {
		if (TextUtils.isEmpty(tel)) {
			return "";
		}
		// Strings shorter than 7 characters are returned unmasked, because the first-3 and last-4
		// slices would overlap.
		if (tel.length() < 7) {
			return tel;
		}
		StringBuilder sb = new StringBuilder(tel.substring(0, 3));
		// For 13812345678 the loop runs for i = 3 to 6, giving 138****5678. A 7-character input
		// keeps all its characters with no stars.
		for (int i = 3; i < tel.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(tel.substring(tel.length() - 4));
		return sb.toString();
	}

	/**
	 * 字符串转double，不是数字时返回0
	 */
	public static double getDoubleFromString(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 两点间的距离(米)
	 * 
	 * @param lon1 第一点经度
	 * @param lat1 第一点纬度
	 * @param lon2 第二点经度
	 * @param lat2 第二点纬度
	 */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// The haversine formula gives the central angle in radians between the two points;
		// multiplying by EARTH_RADIUS turns it into meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 解析日期字符串，失败返回null(只解析开头符合格式的部分)
	 */
	private static Date parse(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe.
			// parse(String) stops once the pattern is matched and ignores any trailing text. It is
			// lenient, so out-of-range fields roll over instead of failing.
			return new SimpleDateFormat(pattern).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "yyyy-MM-dd ..." -> "yyyy-MM-dd"
	 */
	public static String getFomatDateYMD(String time) {
		// Only input starting with a full date survives; anything else yields "".
		return format(parse(time, FORMAT_YMD), FORMAT_YMD);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd HH:mm"
	 */
	public static String getFomatDateYMDH(String time) {
		return format(parse(time, FORMAT_YMDHS), "yyyy-MM-dd HH:mm");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getFomatDateYMDHS(String time) {
		return format(parse(time, FORMAT_YMDHS), FORMAT_YMDHS);
	}

	/**
	 * "yyyy-MM-dd ..." -> "yyyy年MM月dd日"
	 */
	public static String getYMD(String time) {
		return format(parse(time, FORMAT_YMD), "yyyy年MM月dd日");
	}

	/**
	 * "yyyy-MM-dd" -> 日，如 "08"
	 */
	public static String getDayFomatDate(String time) {
		return format(parse(time, FORMAT_YMD), "dd");
	}

	/**
	 * "yyyy-MM-dd" -> 星期，如 "周一"
	 */
	public static String getWeekFomatDate(String time) {
		Date date = parse(time, FORMAT_YMD);
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEKS, which
		// starts with Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * "yyyy-MM-dd" -> 月份数字，如 "5"
	 */
	public static String getMonthFomatDate(String time) {
		return format(parse(time, FORMAT_YMD), "M");
	}

	/**
	 * 月份数字转中文，如 "5" -> "五月"
	 */
	public static String getMonthByNum(String month) {
		int m;
		try {
			// A null argument throws a NullPointerException on trim, which the broad catch turns
			// into "", the same as non-numeric text.
			m = Integer.parseInt(month.trim());
		} catch (Exception e) {
			return "";
		}
		if (m < 1 || m > 12) {
			return "";
		}
		return MONTHS[m - 1];
	}

	/**
	 * 明天的日期 "yyyy-MM-dd"
	 */
	public static String getTomorrowDate() {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries past the end of a month or year, so the last day of a month yields
		// the first of the next.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return format(c.getTime(), FORMAT_YMD);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		// If nothing has focus there is no window token to use, and the keyboard is left as it is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected.
		return info != null && info.isConnected();
	}
}
