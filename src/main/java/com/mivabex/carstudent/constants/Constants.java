package com.mivabex.carstudent.constants;

import com.mivabex.carstudent.db.SchoolBaseItem;

import java.util.ArrayList;

/**
 * 全局数据
 */
public class Constants {

	/** 当前位置纬度 */
	public static double latitude = 0;
	/** 当前位置经度 */
	public static double longitude = 0;

	/** 驾校列表(驾校列表界面加载后赋值，地图界面使用) */
	public static ArrayList<SchoolBaseItem> schoolDatas = new ArrayList<SchoolBaseItem>();
	/** 当前点击的驾校在列表中的位置 */
	public static int Cur_school_pos = 0;

	/** 优惠券金额 */
	public static String COUPON_PRICE = "0";
}
