/*
 * Keeps login and user data in the "PosPref" preferences file and POS and printer settings in
 * "PosSettings", each mirrored by an in-memory HashMap that is filled from its file on the first
 * read while the map is empty. One shared instance from getInstance holds both files and their
 * editors, and each write method that commits does so synchronously. putSessionInfo(LoginResponse)
 * stores the user fields in both the map and the file and sets the login flag, which isLogin reads
 * and clear removes. clear empties the user file and its map but leaves the settings file and
 * settings map. The static helpers build keys per current store and POS to remember the last
 * chosen category.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalridor.pos.log.bean.LoginResponse;
import com.jalridor.pos.print.PrintRule;

import java.util.HashMap;
import java.util.Map;

/**
 * session会话管理,用于保存客户账号信息,登录信息，状态参数等
 **/
public class SessionManager {

	/**
	 * Settings file, its editor and its lazily loaded in-memory copy; getSettingsDetails fills the
	 * map when it is empty.
	 */
	private SharedPreferences pref_settings;
	private SharedPreferences.Editor editor_settings;
	private HashMap<String, String> maps_settings;

	/**
	 * User and login file, its editor and its lazily loaded in-memory copy; getUserDetails fills
	 * the map when it is empty.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private HashMap<String, String> maps;

	/**
	 * Single shared instance, created on the first getInstance or clear call.
	 */
	private static SessionManager sessionManager;
	private Context context;

	private static final String PREFER_SETTINGS = "PosSettings";
	private static final String PREFER_NAME = "PosPref";

	public static final String KEY_IS_USER_LOGIN = "isLogin";

	public static final String KEY_SESSIONID = "session_id";
	public static final String KEY_USERID = "id_user";
	public static final String KEY_LOGINNAME = "loginname";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PUBLISHEDNAME = "publishedname";
	public static final String KEY_MOBILENUM = "mobilenum";
	public static final String KEY_VIEWUSERNAME = "viewUserName";
	public static final String KEY_LOGIN_TIME_STAMP = "login_time_stamp";
	public static final String KEY_LOGINSN = "user_login_sn";
	public static final String KEY_ICON = "icon";
	public static final String KEY_BGICON = "bgIcon";

	public static final String RECORD_ORDER_ID = "record_order_id";
	public static final String RECORD_KITCHEN_ORDER_ID = "record_kitchen_order_id";

	public static final String AHRCU_SIGN_TIME = "ahrcu_sign_time";
	public static final String AHRCU_SIGN__BATCHNO = "ahrcu_sign_batchno";
	public static final String AHRCU_TRACE_NO = "";

	public static final String GPAP_IP = "gpap_ip";
	public static final String GPAP_PORT = "gpap_port";
	public static final String GPAP_ID = "gpap_id";
	public static final String GPAP_STORE_ID = "gpap_store_id";

	public static final String FLAG_MODE = "pos_mode";

	public static final String VOID_PWD = "void_pwd";

	public static final String SCREEN_MODE = "screen_mode";
	public static final String DEVICE_TYPE = "device_type";
	public static final String FRONT_PRINTPAPER = "front_printpaper";
	public static final String AUTO_PRINT = "auto_print";
	public static final String N_PRINT = "n_print";
	public static final String KITCHEN_N_PRINT = "kitchen_n_print";
	public static final String KITCHEN_PRINT = "kitchen_print";
	public static final String FRONT_IP = "front_ip";
	public static final String FRONT_PORT = "front_port";
	public static final String KITCHEN_PRINT_SEC = "kitchen_print_sec";
	public static final String KITCHEN_POST_PRINT_SEC = "kitchen_post_print_sec";
	public static final String PRINTER_CONNECT_TYPE = "printer_connect_type";
	public static final String PRINTER_PING_NORMAL_SEC = "printer_ping_normal_sec";
	public static final String PRINTER_PING_ERROR_SEC = "printer_ping_error_sec";
	public static final String KITCHEN_LOCK = "kitchen_lock";
	public static final String KITCHEN_SEC = "kitchen_sec";
	public static final String KITCHEN_TRANSFER_MODE = "kitchen_transfer_mode";
	public static final String KM_KITCHEN_TIME_OUT = "km_kitchen_time_out";

	public static final String KITCHEN_DATE = "kitchen_date";

	/**
	 * Opens both preference files in private mode and keeps one editor for each, so every put
	 * below reuses the same editor.
	 */
	private SessionManager(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
		maps = new HashMap<String, String>();
		
		pref_settings = context.getSharedPreferences(PREFER_SETTINGS,
				Context.MODE_PRIVATE);
		editor_settings = pref_settings.edit();
		maps_settings = new HashMap<String, String>();
	}

	/**
	 * Only the context from the first call is used; contexts passed later are ignored once the
	 * instance exists.
	 */
	public static SessionManager getInstance(Context context) {
		if (sessionManager == null) {
			sessionManager = new SessionManager(context);
		}
		return sessionManager;
	}

	/**
	 * Reads the file, not the map, and returns null when the key was never stored.
	 */
	public String getValue(String key) {
		return pref.getString(key, null);
	}

	/**
	 * commit writes synchronously; getIntValue returns 0 for a missing key.
	 */
	public void putIntValue(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getIntValue(String key) {
		return pref.getInt(key, 0);
	}

	public void putBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBooleanValue(String key) {
		return pref.getBoolean(key, false);
	}

	public void putMode(String key, OrderMode value) {
		editor.putString(key, value.toString());
		editor.commit();
	}

	/**
	 * A missing key defaults to NETWORK_NORMAL, and any stored text that valueOf rejects after
	 * trimming also gives NETWORK_NORMAL instead of throwing.
	 */
	public OrderMode getMode(String key) {
		OrderMode orderMode = OrderMode.NETWORK_NORMAL;
		String mode = pref.getString(key, OrderMode.NETWORK_NORMAL.toString());
		try {
			orderMode = OrderMode.valueOf(mode.trim());
		} catch (Exception ee) {
			orderMode = OrderMode.NETWORK_NORMAL;
		}
		return orderMode;
	}

	/**
	 * Goes through getUserDetails so the stored user fields are loaded first; putting straight
	 * into an empty map would make its size 1, and the later lazy load would then never run.
	 */
	public void putSessionInfo(String key, String value) {
		editor.putString(key, value);

		getUserDetails().put(key, value);

		editor.commit();
	}

	/**
	 * Puts straight into maps without loading first; once maps is non-empty, getUserDetails no
	 * longer loads the remaining keys from the file.
	 */
	public void putSessionInfo(HashMap<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());

			maps.put(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public void putSessionInfoSettings(String key, String value) {
		editor_settings.putString(key, value);

		// Through getSettingsDetails, so the stored settings are loaded before the first write.
		getSettingsDetails().put(key, value);

		editor_settings.commit();
	}

	/**
	 * Needs res.other and res.other.user to be non-null; writes the same eleven values to the map
	 * and the file, then sets isLogin to true within the same single commit.
	 */
	public void putSessionInfo(LoginResponse res) {
		LoginResponse.User user = res.other.user;

		maps.put(KEY_SESSIONID, res.other.session_id);
		maps.put(KEY_USERID, user.id_user);
		maps.put(KEY_LOGINSN, res.user_login_sn);
		maps.put(KEY_USERNAME, user.username);
		maps.put(KEY_LOGINNAME, user.loginname);
		maps.put(KEY_PUBLISHEDNAME, user.publishedname);
		maps.put(KEY_MOBILENUM, user.mobilenum);
		maps.put(KEY_VIEWUSERNAME, user.viewUserName);
		maps.put(KEY_ICON, user.icon);
		maps.put(KEY_BGICON, user.bgIcon);
		maps.put(KEY_LOGIN_TIME_STAMP, res.login_time_stamp);

		editor.putString(KEY_SESSIONID, res.other.session_id);
		editor.putString(KEY_USERID, user.id_user);
		editor.putString(KEY_LOGINSN, res.user_login_sn);
		editor.putString(KEY_USERNAME, user.username);
		editor.putString(KEY_LOGINNAME, user.loginname);
		editor.putString(KEY_PUBLISHEDNAME, user.publishedname);
		editor.putString(KEY_MOBILENUM, user.mobilenum);
		editor.putString(KEY_VIEWUSERNAME, user.viewUserName);
		editor.putString(KEY_ICON, user.icon);
		editor.putString(KEY_BGICON, user.bgIcon);
		editor.putString(KEY_LOGIN_TIME_STAMP, res.login_time_stamp);

		editor.putBoolean(KEY_IS_USER_LOGIN, true);
		editor.commit();
	}

	/**
	 * Changes only the in-memory settings map and loads it first if it is empty; nothing here is
	 * written to the PosSettings file.
	 */
	public void putSessionInfoPrintRule(PrintRule printRule) {
		getSettingsDetails().put(KITCHEN_PRINT_SEC, printRule.print_api);
		getSettingsDetails().put(KITCHEN_POST_PRINT_SEC,
				printRule.print_print);
		getSettingsDetails()
				.put(FRONT_PRINTPAPER, printRule.print_papersize);
		getSettingsDetails().put(AUTO_PRINT, printRule.print_autoprint);
		getSettingsDetails().put(N_PRINT, printRule.print_papernum);
		getSettingsDetails().put(KITCHEN_N_PRINT, printRule.print_kitchennum);
		getSettingsDetails().put(PRINTER_CONNECT_TYPE,
				printRule.printer_connect_type);
		getSettingsDetails().put(KITCHEN_LOCK, printRule.print_setlock);
	}

	public boolean isLogin() {
		return pref.getBoolean(KEY_IS_USER_LOGIN, false);
	}

	/**
	 * Returns the live cached map, so changes a caller makes are seen by every later caller;
	 * missing stored keys come back as null values.
	 */
	public HashMap<String, String> getUserDetails() {
		if (maps.size() == 0) {
			maps.put(KEY_USERID, pref.getString(KEY_USERID, null));
			maps.put(KEY_SESSIONID, pref.getString(KEY_SESSIONID, null));
			maps.put(KEY_LOGINSN, pref.getString(KEY_LOGINSN, null));
			maps.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
			maps.put(KEY_LOGINNAME, pref.getString(KEY_LOGINNAME, null));
			maps.put(KEY_PUBLISHEDNAME, pref.getString(KEY_PUBLISHEDNAME, null));
			maps.put(KEY_MOBILENUM, pref.getString(KEY_MOBILENUM, null));
			maps.put(KEY_VIEWUSERNAME, pref.getString(KEY_VIEWUSERNAME, null));
			maps.put(KEY_ICON, pref.getString(KEY_ICON, null));
			maps.put(KEY_BGICON, pref.getString(KEY_BGICON, null));
			maps.put(KEY_LOGIN_TIME_STAMP,
					pref.getString(KEY_LOGIN_TIME_STAMP, null));
		}

		return maps;
	}

	/**
	 * On the first load, missing keys take fixed defaults such as "one", "normal", "tcp" or the
	 * numeric strings shown, and the remaining keys default to null; keys not listed here never
	 * enter the map through this method.
	 */
	public HashMap<String, String> getSettingsDetails() {
		if (maps_settings.size() == 0) {
			maps_settings.put(SCREEN_MODE,
					pref_settings.getString(SCREEN_MODE, "one"));

			maps_settings.put(DEVICE_TYPE,
					pref_settings.getString(DEVICE_TYPE, "normal"));

			maps_settings.put(FRONT_PRINTPAPER,
					pref_settings.getString(FRONT_PRINTPAPER, "80"));

			maps_settings.put(AUTO_PRINT,
					pref_settings.getString(AUTO_PRINT, "1"));

			maps_settings.put(N_PRINT, pref_settings.getString(N_PRINT, "1"));

			maps_settings.put(KITCHEN_N_PRINT,
					pref_settings.getString(KITCHEN_N_PRINT, "1"));

			maps_settings.put(KITCHEN_PRINT,
					pref_settings.getString(KITCHEN_PRINT, "0"));

			maps_settings.put(PRINTER_CONNECT_TYPE,
					pref_settings.getString(PRINTER_CONNECT_TYPE, "0"));

			maps_settings.put(FRONT_IP,
					pref_settings.getString(FRONT_IP, "1.1.1.1"));

			maps_settings.put(FRONT_PORT,
					pref_settings.getString(FRONT_PORT, "9100"));

			maps_settings.put(KITCHEN_PRINT_SEC,
					pref_settings.getString(KITCHEN_PRINT_SEC, "10"));

			maps_settings.put(KITCHEN_POST_PRINT_SEC,
					pref_settings.getString(KITCHEN_POST_PRINT_SEC, "5"));

			maps_settings.put(PRINTER_PING_NORMAL_SEC,
					pref_settings.getString(PRINTER_PING_NORMAL_SEC, "45"));

			maps_settings.put(PRINTER_PING_ERROR_SEC,
					pref_settings.getString(PRINTER_PING_ERROR_SEC, "22"));

			maps_settings.put(KITCHEN_LOCK,
					pref_settings.getString(KITCHEN_LOCK, "0"));

			maps_settings.put(KITCHEN_SEC,
					pref_settings.getString(KITCHEN_SEC, "0"));

			maps_settings.put(KITCHEN_TRANSFER_MODE,
					pref_settings.getString(KITCHEN_TRANSFER_MODE, "tcp"));

			maps_settings.put(KM_KITCHEN_TIME_OUT,
					pref_settings.getString(KM_KITCHEN_TIME_OUT, "20"));

			maps_settings.put(GPAP_IP, pref_settings.getString(GPAP_IP, null));

			maps_settings.put(GPAP_PORT,
					pref_settings.getString(GPAP_PORT, null));

			maps_settings.put(AHRCU_SIGN_TIME,
					pref_settings.getString(AHRCU_SIGN_TIME, null));

			maps_settings.put(AHRCU_SIGN__BATCHNO,
					pref_settings.getString(AHRCU_SIGN__BATCHNO, null));

			maps_settings.put(AHRCU_TRACE_NO,
					pref_settings.getString(AHRCU_TRACE_NO, null));
		}

		return maps_settings;
	}

	/**
	 * Creates the instance if needed, then empties the user map and every key in PosPref,
	 * including the login flag and the last-category keys; PosSettings and maps_settings are left
	 * as they are.
	 */
	public static void clear(Context context) {
		if (sessionManager == null)
			sessionManager = new SessionManager(context);

		sessionManager.maps.clear();
		SharedPreferences.Editor mEditor = sessionManager.pref.edit();
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * Keys are built as storesId + "-name-" + posHistoryId and storesId + "-id-" + posHistoryId,
	 * for example "12-name-3" and "12-id-3" for store 12 and POS 3; nothing is saved unless both
	 * the current store and the current POS are set.
	 */
	public static void setLastPosCate(Context mContext, String cateName,
			int cateId) {
		if (CommonFileds.currentStore != null
				&& CommonFileds.currentPos != null) {
			getInstance(mContext).putSessionInfo(
					CommonFileds.currentStore.stores_id + "-name-"
							+ CommonFileds.currentPos.pos_history_id, cateName);
			getInstance(mContext).putIntValue(
					CommonFileds.currentStore.stores_id + "-id-"
							+ CommonFileds.currentPos.pos_history_id, cateId);
		}
	}

	/**
	 * Returns 0 when no store or POS is current, or when nothing was saved under that key.
	 */
	public static int getLastPosCateId(Context mContext) {
		if (CommonFileds.currentStore != null
				&& CommonFileds.currentPos != null) {
			return getInstance(mContext).getIntValue(
					CommonFileds.currentStore.stores_id + "-id-"
							+ CommonFileds.currentPos.pos_history_id);
		} else {
			return 0;
		}
	}

	/**
	 * Returns null when no store or POS is current, or when no name was saved.
	 */
	public static String getLastPosCateName(Context mContext) {
		if (CommonFileds.currentStore != null
				&& CommonFileds.currentPos != null) {
			return getInstance(mContext).getValue(
					CommonFileds.currentStore.stores_id + "-name-"
							+ CommonFileds.currentPos.pos_history_id);
		} else {
			return null;
		}
	}

}
