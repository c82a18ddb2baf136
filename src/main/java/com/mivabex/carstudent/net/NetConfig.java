/*
 * Holds fixed HTTP settings and every server endpoint as static constants. Timeouts are in
 * milliseconds, with separate values for login. The host comes from the system property
 * carstudent.server when it is present. REQUEST_URL joins protocol, host, port and the /driving/
 * base, and each RequestType constant is that prefix plus a relative path, all built once when the
 * class initialises. The three verification code fields are the only mutable state: non-final
 * static strings that start empty and are shared across the whole process.
 */
package com.mivabex.carstudent.net;

/**
 * Http网络通信的配置类
 * 
 */
public class NetConfig {

	/**
	 * Private constructor: the class only carries constants and is never instantiated.
	 */
	private NetConfig() {}

	/**
	 * http请求连接超时时间 ms
	 */
	public static final int CONNECT_TIMEOUT = 20000;
	/**
	 * http请求读数据超时时间 ms
	 */
	public static final int READ_TIMEOUT = 60000;
	/**
	 * 登录用的http请求连接超时时间 ms
	 */
	public static final int LOGIN_CONNECT_TIMEOUT = 20000;
	/**
	 * 登录用的http请求读数据超时时间 ms
	 */
	public static final int LOGIN_READ_TIMEOUT = 20000;
	/**
	 * UTF-8
	 */
	public static final String UTF8 = "utf-8";
	/**
	 * POST
	 */
	public static final String POST_METHOD = "POST";
	/**
	 * GET
	 */
	public static final String GET_METHOD = "GET";
	/**
	 * http请求协议头
	 */
	public static final String HTTP_PROTOCAL = "https://";
	/**
	 * 服务器地址
	 */
	public static final String IP_ADDRESS = System.getProperty("carstudent.server", "203.0.113.10");
	/**
	 * Path base with a slash on both sides, so REQUEST_URL ends in a slash and the endpoint paths
	 * below start without one.
	 */
	public static final String AILL_BASE = "/driving/";
	public static final String HEAD_URL_BASE = HTTP_PROTOCAL + IP_ADDRESS + ":"
			+ NetConfig.HTTP_PORT + "/driving";
	/**
	 * 服务器端口
	 */
	public static final int HTTP_PORT = 8090;
	/**
	 * http请求地址头
	 */
	public static final String REQUEST_URL = HTTP_PROTOCAL + IP_ADDRESS + ":"
			+ HTTP_PORT + AILL_BASE;

	/**
	 * 验证码
	 */
	public static String VERIFICATION_CODE = "";
	/**
	 * 登录的验证码
	 */
	public static String VERIFICATION_CODE_4_LOGIN = "";
	/**
	 * 修改密码验证码
	 */
	public static String VERIFICATION_CODE_4_MODIFY = "";

	public static final class RequestType {

		// 注册
		public static final String REGISTER = REQUEST_URL + "register/register";
		// 登录
		public static final String LOGIN_PASSWORD = REQUEST_URL
				+ "login/userLoginByPassWord";
		// 手机号登录
		public static final String LOGIN_MOBILE = REQUEST_URL
				+ "login/userLoginByMobile";

		// 验证码
		public static final String GET_CODE = REQUEST_URL
				+ "register/identifyingCode";

		// 绑定教练
		public static final String BIND_COACH = REQUEST_URL
				+ "trainer/bindTrainer";

		// 评价等级
		public static final String SCHOOL_EVA_BASE = REQUEST_URL
				+ "mydriving/getLevels";
		/**
		 * Same getLevels action as SCHOOL_EVA_BASE, but under the trainer path instead of
		 * mydriving.
		 */
		public static final String COACH_EVA_BASE = REQUEST_URL
				+ "trainer/getLevels";

		// 提交评价给驾校
		public static final String SUBMIT_SCHOOL_EVA = REQUEST_URL
				+ "mydriving/toMyDriving";

		// 提交评价给教练
		public static final String SUBMIT_COACH_EVA = REQUEST_URL
				+ "trainer/toMyTrainer";

		// 教练资料详情的
		public static final String COACH_DETAIL = REQUEST_URL
				+ "trainer/getTrainerInfo";

		// 所有发现的教练
		public static final String COACH_LIST = REQUEST_URL
				+ "training/getTrainerBySubjects";

		// 获取课程时刻表
		public static final String GET_CLASS_COACH_DATE = REQUEST_URL
				+ "training/getCurriculum";

		// 获取所有的科目
		public static final String CLASS_SUB = REQUEST_URL
				+ "training/getSubject";

		// 获取我的驾校
		public static final String MY_SCHOOL_INFO = REQUEST_URL
				+ "mydriving/getMyDriving";
		// 获取我的驾校
		public static final String MY_DRIVING = REQUEST_URL
				+ "mydriving/getMyDriving";

		// 获取我的教练
		public static final String MY_COACH_INFO = REQUEST_URL
				+ "trainer/myTrainer";

		// 约课
		public static final String APPOINTMENT = REQUEST_URL
				+ "training/addTraining";
		// 约课
		public static final String SUBMIT_APPOINTMENT = REQUEST_URL
				+ "training/addTraining";

		// 轮播图
		public static final String LUN_BO = REQUEST_URL
				+ "carouselDiagram/getCarouselDiagrams";

		// 教练的所有评价
		public static final String GET_COACH_ALL_COMMONENT = REQUEST_URL
				+ "comments/getCommTrainer";

		// 获取驾校的所有评价
		public static final String GET_EVALUATES = REQUEST_URL
				+ "comments/getCommDriving";

		// 获取我的课程
		public static final String GET_LESSONS = REQUEST_URL
				+ "training/personalCurriculum";

		// 取消课程
		public static final String CANCEL_CLASS = REQUEST_URL
				+ "training/cancelTraining";

		// 创建代金卷
		public static final String CRATE_COUPON = REQUEST_URL
				+ "coupon/toCouponUser";

		// 获取消息
		public static final String GET_INFOS = REQUEST_URL
				+ "information/getMyInformations";

		// 获取消息详情
		public static final String GET_INFOS_DETAIL = REQUEST_URL
				+ "information/getMyInformationsDetail";
		// 获取用户下的所有代金券
		public static final String GET_VOUCHERS = REQUEST_URL
				+ "coupon/myCoupon";

		// 获取区域
		public static final String GET_AREA = REQUEST_URL + "area/getAreas";

		// 获取驾校
		public static final String GET_DRIVINGS = REQUEST_URL
				+ "driving/getDrivings";

		// 获取驾校的详情
		public static final String DRIVINGS_DETAIL = REQUEST_URL
				+ "driving/getDrivingDetail";

		// 获取所有的科目
		public static final String GET_ALL_CLASS = REQUEST_URL
				+ "training/getSubject";

		// 获取下周的时刻表
		public static final String GET_ALL_DAYS = REQUEST_URL
				+ "training/getNextWeekTime";

		// 提交反馈
		public static final String SUBMIT_FEED = REQUEST_URL
				+ "area/toMessage";

		// 上传头像
		public static final String UPLOAD_HEAD = REQUEST_URL
				+ "resource/uploadLogoImageFile";

		// 修改用户的数据
		// 修改电话
		public static final String UPDATA_TEL = REQUEST_URL
				+ "user/updateMobile";
		// 修改姓名
		public static final String UPDATA_NAME = REQUEST_URL
				+ "user/updateCnName";
		// 修改账号
		public static final String UPDATA_ACCOUNT = REQUEST_URL
				+ "user/updateLoginName";
		// 修改身份证
		public static final String UPDATA_IDCARD = REQUEST_URL
				+ "user/updateIdentification";
	}

}
