/*
 * Keeps login fields in a private SharedPreferences file named "Pos_LogIn" through a lazily
 * created singleton that holds one Editor. Each put commits at once, and reads return null for a
 * missing string and false for a missing boolean.
 */
package com.jalridor.pos.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/*
 *  查看：sp文件夹下
 */
public class LogInPreference {

    private static final String PREFER_NAME = "Pos_LogIn";

    // 登录账号名称
    public static final String KEY_LOGIN_NAME = "login_name";
    // 登录密码
    public static final String KEY_LOGIN_PWD = "login_pwd";
    //记住密码
    public static final String KEY_REMEBER_PWD = "remeber_pwd";

    /**
     * Cached after the first getInstance call, so the Context and file chosen then serve every
     * later caller.
     */
    private static LogInPreference preference;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * The annotation silences the lint warning about calling edit() without a commit. The commits
     * happen in each put method instead.
     */
    @SuppressLint("CommitPrefEdits")
    private LogInPreference(Context context) {

        this.context = context;
        pref = context.getSharedPreferences(PREFER_NAME,
                Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * 创建实例
     */
    public static LogInPreference getInstance(Context context) {
        if (null == preference) {
            preference = new LogInPreference(context);
        }
        return preference;
    }

    public void putValue_String(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getValue_String(String key) {
        return pref.getString(key, null);
    }

    public void putValue_Boolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getValue_Boolean(String key) {
        return pref.getBoolean(key, false);
    }
}
