package com.jalridor.pos.common;

/**
 * Default settings. Numeric values are kept as strings, so parse them before doing arithmetic.
 */
public class MyConst {

	/* 自助台  样式一 : one   样式二 : two    样式三: three
	* 收银台  : normal
	* 厨房:   kitchen
	*/
	public static final String SCREEN_MODE = "one";
	public static final String KITCHEN_PRINT = "0"; // 厨打 ： 0 前厨（默认），1后厨
	public static final String KITCHEN_PRINT_SEC = "10"; // 厨房打印时间间隔（秒）
	public static final String KITCHEN_SEC = "0";
	/**
	 * Interval in seconds. It is used while the printer ping succeeds, and the shorter one below
	 * is used after an error.
	 */
	public static final String PRINTER_PING_NORMAL_SEC = "45"; // 正常ping状态发送间隔时间
	public static final String PRINTER_PING_ERROR_SEC = "22"; // 异常ping状态发送间隔时间
	public static final String AUTO_PRINT = "1"; // 是否自动冲印  0：否，1：自动, 默认：自动
	public static final String N_PRINT = "1"; // n联打印 :1
	public static final String KITCHEN_LOCK = "0"; // 是否后厨加锁，默认否
	public static final String KITCHEN_N_PRINT = "1"; // 后厨n联打印，默认:1  多少联就是多少张
	public static final String KITCHEN_TRANSFER_MODE = "tcp"; // 传输方式 默认 tcp
	public static final String KM_KITCHEN_TIME_OUT = "20"; // 后厨打单等待时间
	/**
	 * Must stay "0" to match the fallback in LocalPreference.getString.
	 */
	public static final String PRINTER_CONNECT_TYPE = "0"; // 打印机连接方式 ： 0 网络连接（默认） 1： USB连接 ，

	//设备类型  advertising 表示 广告机  upc 表示 商米机
	public static final String DEVICE_TYPE = "normal";
	public static final String KITCHEN_POST_PRINT_SEC = "5"; // 后厨打印之后等待时间
	public static final String FRONT_IP = "1.1.1.1"; // 前台打印机ip地址
	public static final String FRONT_PORT = "9100"; //  前台打印机端口号
	public static final String FRONT_PRINTPAPER = "80"; //  前台打印机纸张

}
