/*
 * Wraps one private SharedPreferences file named "LocalPreference" behind a process-wide
 * singleton, and defines the key strings that other code uses to store settings in it. getInstance
 * builds the object on the first call, which opens the file and a single Editor once. Every put
 * method then writes through that shared Editor and commits at once, while the getters read with
 * fixed defaults. A value must be read back with the same type it was written with, or
 * SharedPreferences throws ClassCastException.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPreference {

	
	// 是否自动发送至后厨
	public static final String AUTO_SEND_KITCHEN = "auto_send_kitchen";
	// 是否循环打印
	public static final String AUTO_PRINT_ORDER = "auto_print_order";
	
	//是否自动打印桌台二维码
	public static final String AUTO_PRINT_TABLEFLAG_QR = "auto_print_tableflag_qr";
	
	//自动打印二维码参数
	public static final String AUTO_PRINT_QR_TYPE = "auto_print_qr_type";
	
	/**
	 * Like every constant here, these strings are the stored key names themselves, so renaming one
	 * orphans any value already saved under the old name.
	 */
	public static final String CUSTOMER_POS_ID = "customer_pos_id";
	public static final String CUSTOMER_SELECT_CATE_ID = "customer_select_cate_id";
	public static final String CUSTOMER_SELECT_TABLE_ID = "customer_select_table_id";

	// 下单是否自动发到打印机
	public static final String AUTO_SEND_KITCHEN_UNCONFIRM = "auto_send_kitchen_unconfirm";
	// 当前商铺id
	public static final String CURRENT_STORE_ID = "current_store_id";
	// 邮箱服务器地址
	public static final String EMAIL_SERVER = "email_server";
	// 邮箱接收地址
	public static final String EMAIL_ADDRESS = "email_address";
	// 邮箱寄发地址秘密
	public static final String EMAIL_PWD = "email_pwd";
	//邮箱端口号
	public static final String EMAIL_PORT = "email_port";
	
	public static final String FLAG_VENDING_MACHINE = "vending_machine"; // 智能贩卖机
	
	public static final String ORDER_SELECT_DATE = "order_select_date";
	public static final String UNCONFIRMED_TYPE1 = "unconfirmed_type1";
	public static final String UNCONFIRMED_TYPE2 = "unconfirmed_type2";
	public static final String UNCONFIRMED_TYPE3 = "unconfirmed_type3";
	public static final String UNCONFIRMED_TYPE4 = "unconfirmed_type4";
	public static final String UNCONFIRMED_TYPE5 = "unconfirmed_type5";

	// 设置打印机连接方式
	public static final String PRINTER_CONNECT_TYPE = "printer_connect_type";
	
	// 打印线程打印是否开启切面
	public static final String KITCHEN_SPLIT_PRINT = "kitchen_split_print";
	// 是否需要打印切面
	public static final String FLAG_IS_NEED_TO_TYPE = "flag_is_need_to_type";
	public static final String REMEMBER_DATE = "remember_date";
	
	public static final String SEND_EMAIL_TIME_DISTANCE = "send_email_time_distance";
	
	
	//纠错打印功能
	public static final String KITCHEN_RELATE = "kitchen_relate";
	public static final String KITCHEN_SPACE = "kitchen_space";
	public static final String KITCHEN_SPLITSAVE = "kitchen_splitsave";
	
	//终端型号
	public static final String TERMINAL_INFO = "terminal_info";
	
	public static final String FlAG_IS_ONE_CLICK_REPAIR="flag_is_one_click_repair";
	
	public static final String KITCHEN_AUTO_PRINT ="kitchen_auto_print";
	public static final String KITCHEN_PACKETSIZE ="kitchen_packetsize";
	public static final String KITCHEN_LOWCOST ="kitchen_lowcost";
	public static final String KITCHEN_MULTIPLE ="kitchen_multiple";
	public static final String KITCHEN_FOLLOWADDITION ="kitchen_followaddition";
	public static final String KITCHEN_ORDER_RING ="kitchen_order_ring";
	public static final String MULITI_LANGUAGE_UPDATE ="muliti_language_update";
	public static final String LANGUAGE_TYPE ="language_type";
	public static final String KITCHEN_POST_PRINT_SEC = "kitchen_post_print_sec";
	
	public static final String GPAP_IP = "gpap_ip";
	public static final String GPAP_PORT = "gpap_port";
	
	public static final String LOCAL_DELAY_PRINT =  "local_delay_print";
	public static final String TCP_DELAY_PRINT =  "tcp_delay_print";
	
	// 设置后厨传输方式
	public static final String FLAG_TRANSFER_KITCHEN_WAY = "transfer_kitchen_way";
	
	//厨房打印机debug
	public static final String KITCHEN_IS_OPEN_DEBUG = "kitchen_is_open_debug";
	public static final String Target_SSID ="target_ssid" ;// 目标wifi名字
	/**
	 * Cached singleton: only the Context from the first getInstance call opens the file, and
	 * contexts passed on later calls are ignored.
	 */
	private static LocalPreference localPreference;

	private SharedPreferences sp;
	/**
	 * One Editor is reused by all writes, and each put commits right away, so no change is left
	 * pending between calls.
	 */
	private SharedPreferences.Editor editor;

	 

	private LocalPreference(Context context) {
		sp = context.getSharedPreferences("LocalPreference",
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static LocalPreference getInstance(Context context) {
		if (null == localPreference) {
			localPreference = new LocalPreference(context);
		}
		return localPreference;
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		// commit() writes to disk on the calling thread and blocks until it finishes, so a caller
		// on the UI thread waits for the file write.
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * PRINTER_CONNECT_TYPE defaults to "0" when unset, which matches MyConst.PRINTER_CONNECT_TYPE.
	 * Any other missing key returns null, so callers must check for null.
	 */
	public String getString(String key) {

		if(key.equals(PRINTER_CONNECT_TYPE)){
			return  sp.getString(key,"0");  //默认网口连接
		}else{
			return sp.getString(key, null);
		}
	}

	/**
	 * Takes a boxed Float, so passing null unboxes it and throws NullPointerException.
	 */
	public void putFloat(String key, Float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 0, so an unset value can't be told apart from a stored zero. The same
	 * holds for getInt and getLong.
	 */
	public Float getFloat(String key) {
		return sp.getFloat(key, 0);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putLong(String key, Long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public Long getLong(String key) {
		return sp.getLong(key, 0);
	}

	// 移除一个key对应的value
	public void remove(String key) {
		// A null key is ignored and never reaches the Editor.
		if (null != key) {
			editor.remove(key);
			editor.commit();
		}
	}

}
