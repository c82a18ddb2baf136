/*
 * Constant names and codes for reading server replies. CommonKey lists the JSON keys of the reply
 * envelope, and StateValue lists the numeric result codes. The outer class and both nested classes
 * have private constructors and hold only static finals.
 */
package com.mivabex.carstudent.net;

/**
 * 服务器响应的常用参数
 * 
 */
public final class ResponseParam {

	private ResponseParam() {
	}

	/**
	 * 常用的关键字
	 */
	public static final class CommonKey {
		private CommonKey() {
		}

		/** 服务器端时间 */
		public static final String TIME = "serverTime";
		/** 响应中的FLAG */
		public static final String FLAG = "flag";
		/** 响应中的DATA */
		public static final String DATA = "data";
		/** 响应中的MSG */
		public static final String MSG = "msg";

	}

	/**
	 * 常用的状态代表值
	 */
	public static final class StateValue {
		/**
		 * Codes: 1 is success, negatives from -1 down to -13 are failures, and 100 marks a version
		 * mismatch; the values are not contiguous.
		 */
		private StateValue() {
		}

		/** 成功 */
		public static final int SUCCESS = 1;
		/** 没有数据 */
		public static final int NO_DATA = -5;
		/** 调用异常,路径不对 */
		public static final int CALLING_ERROR = -8;
		/** 用户名或密码错误 */
		public static final int USER_ERROR = -10;
		/** 训练次数不够 */
		public static final int ERROR_USER_BALANCE_NOTENOUGH = -11;
		/** 已绑定驾校，余额不足 */
		public static final int ERROR_USER_BYCL_NOTENOUGH = -12;
		/** 已绑定驾校，无差额 */
		public static final int ERROR_USER_BYCL_BALANCE_NOTENOUGH = -13;
		/** 失败 */
		public static final int FAILED = -1;
		/** 出错 */
		public static final int ERROR = -2;

		/** 版本不同 */
		public static final int VERSIONERROR = 100;
	}
}
