/*
 * Shows the sign-in screen and restores the saved user name, plus the saved password when
 * remembering is on. It styles the login button as active only while both fields hold text. A
 * login click checks the fields and the network, then posts a LoginRequest through a Retrofit
 * APIService built on CommonFileds.baseUrl. A successful reply that carries a user is stored in
 * SessionManager and opens ManageActivity. The server can be switched by ModelDialog, which sets
 * baseUrl and calls refreshService, or by the shop row, which resets it; both write the choice
 * under "practice" in the "sendMsg" Preference.
 */
package com.jalridor.pos.log;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.LogInPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.log.bean.EmptyResponse;
import com.jalridor.pos.log.bean.LoginRequest;
import com.jalridor.pos.log.bean.LoginResponse;
import com.jalridor.pos.manage.ManageActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as click listener for every view passed to addClickListener, and onClick dispatches on the
 * view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_remember_pwd;
    private TextView tv_remember_pwd, tv_login, tv_prompt;
    private EditText et_name, et_pwd;
    private LogInPreference logInPreference;
    /**
     * Lower bound on the trimmed password length checked before a login; with 1, any non-blank
     * password passes.
     */
    private final int PWD_LENGTH_MIN = 1;
    /**
     * Applied as a length filter on the password field, so typed or pasted text beyond 50
     * characters is cut off.
     */
    private final int PWD_LENGTH_MAX = 50;
    /**
     * Mirrors the remember checkbox: loaded in onCreate, flipped by its icon or label, and saved
     * by rememberMsg only after a successful login.
     */
    private boolean isRememberPwd = false;
    private WaitDialog waitDialog;
    private SessionManager sessionManager;
    private String str_login_fail, str_bad_net, str_login_name_not_null;
    /**
     * Inactive and active text colors for the login button, chosen by judgeEditText.
     */
    private int color_B9C1D6, color_FFFFFF;
    /**
     * Replaced by initService and refreshService whenever the base URL changes; a login uses
     * whichever instance is current at click time.
     */
    private APIService mAPIService;
    private TextView tv_model;
    private LinearLayout ll_set, ll_model_status, ll_shop, ll_main, ll_total;
    private Preference pf;
    private String str_doing_model, str_hk_backup, str_hk_website, str_not_connect_wifi, str_system_settings;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // When a restart is needed, setup stops here and none of the fields below are set.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }

        // Same preference file and key that ModelDialog writes, so both places record the selected
        // server under one name.
        pf = new Preference(this, "sendMsg");

        sessionManager = SessionManager.getInstance(this);
        logInPreference = LogInPreference.getInstance(this);
        waitDialog = new WaitDialog(this);
        // Must be read before initView, which uses it to decide whether to fill in the saved
        // password.
        isRememberPwd = logInPreference.getValue_Boolean("remeber_pwd");
        // initValue runs before initView because judgeEditText, reached from initView and the text
        // watchers, reads the colors loaded here.
        initValue();
        initView();
        initTitle();
        initService();
        initDialog();

        // 自动进行一键修复
        boolean flag_is_one_click_repair = LocalPreference.getInstance(this).getBoolean("flag_is_one_click_repair", false);
        // A performed click runs the same path as a user tap, so it only proceeds if the restored
        // name and password pass the checks in onClick.
        if (flag_is_one_click_repair) {
            if (tv_login != null) {
                tv_login.performClick();
            }
        }
    }

    private void initDialog() {
        promptDialog = new PromptDialog(this, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Confirming the no-network prompt opens the system Wi-Fi settings; cancel and
                // restartApp do nothing here.
                CommonUtils.goToWifiSettings(LoginActivity.this);
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Forces the title bar height to maxTitleHeight and leaves only the left flag and login
     * caption visible.
     */
    private void initTitle() {
        View view = findViewById(R.id.view_title);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight);
            view.setLayoutParams(params);
        } else {
            if (params.height != maxTitleHeight) {
                params.height = maxTitleHeight;
            }
        }
        LinearLayout ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
        ImageView iv_title_flag = (ImageView) findViewById(R.id.iv_title_flag);
        TextView tv_title_login = (TextView) findViewById(R.id.tv_title_login);
        TextView tv_title_pos = (TextView) findViewById(R.id.tv_title_pos);
        TextView tv_title_store = (TextView) findViewById(R.id.tv_title_store);
        LinearLayout ll_title_user = (LinearLayout) findViewById(R.id.ll_title_user);
        LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        ll_title_left.setVisibility(View.VISIBLE);
        iv_title_flag.setVisibility(View.VISIBLE);
        tv_title_login.setVisibility(View.VISIBLE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);
        ll_title_user.setVisibility(View.GONE);
        ll_title_right.setVisibility(View.GONE);
    }

    private void initValue() {
        Resources resources = getResources();
        str_login_fail = resources.getString(R.string.str_login_fail);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_login_name_not_null = resources.getString(R.string.str_login_name_not_null);
        color_B9C1D6 = resources.getColor(R.color.color_B9C1D6);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        str_doing_model = resources.getString(R.string.doing_model);
        str_hk_backup = resources.getString(R.string.doing_model_hk_backup);
        str_hk_website = resources.getString(R.string.doing_model_hk_website);

        str_not_connect_wifi = resources.getString(R.string.str_not_connect);
        str_system_settings = resources.getString(R.string.str_system_settings);
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        // Only the password gets a length filter; the name field has none.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(PWD_LENGTH_MAX)
        };
        et_pwd.setFilters(filters);

        // Both fields re-run judgeEditText after each edit, so the button style follows their
        // contents.
        addTextChangedListener(et_name);
        addTextChangedListener(et_pwd);
        iv_remember_pwd = (ImageView) findViewById(R.id.iv_remember_pwd);
        tv_remember_pwd = (TextView) findViewById(R.id.tv_remember_pwd);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_prompt.setText(CommonUtils.fromHtml(getString(R.string.str_login_prompt)));

        String name = logInPreference.getValue_String("login_name");
        // The saved name is trimmed; a null or blank value leaves the field empty.
        setEditTextValue(et_name, name);

        if (isRememberPwd) {
            String pwd = logInPreference.getValue_String("login_pwd");
            setEditTextValue(et_pwd, pwd);
            iv_remember_pwd.setImageResource(R.drawable.icon_selected);
        } else {
            et_pwd.setText("");
            iv_remember_pwd.setImageResource(R.drawable.icon_unselected);
        }
        // Sets the button style from the restored values before the user types.
        judgeEditText();

        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        ll_model_status = (LinearLayout) findViewById(R.id.ll_model_status);
        tv_model = (TextView) findViewById(R.id.tv_model);
        ll_shop = (LinearLayout) findViewById(R.id.ll_shop);

        addClickListener(iv_remember_pwd);
        addClickListener(tv_remember_pwd);
        addClickListener(tv_login);
        addClickListener(tv_prompt);
        addClickListener(ll_set);
        addClickListener(ll_shop);
        CommonUtils.setWaterRippleForView(this, tv_login);

        // The mode banner is hidden only when baseUrl contains the shop address. Otherwise its
        // label depends on which of the two other addresses it contains, and any other URL gets
        // the website text.
        if (!CommonFileds.baseUrl.contains("https://shop.posvendor.example")) {
            ll_model_status.setVisibility(View.VISIBLE);
            if (CommonFileds.baseUrl.contains("https://dev.posvendor.example")) {
                tv_model.setText(str_doing_model);
            } else if (CommonFileds.baseUrl.contains("https://hk.posvendor.example")) {
                tv_model.setText(str_hk_backup);
            } else {
                tv_model.setText(str_hk_website);
            }
        } else {
            ll_model_status.setVisibility(View.GONE);
        }

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ll_total = (LinearLayout) findViewById(R.id.ll_total);
        // On non-pad devices the main column gets zero width and weight 10, so its width comes
        // from its share of the parent's weights.
        if (!CommonFileds.isPad) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10);
            ll_main.setLayoutParams(params);
        }
    }

    /**
     * Trims before writing and puts the cursor at the end; null, empty or whitespace-only values
     * clear the field.
     */
    private void setEditTextValue(EditText et, String msg) {
        if (msg != null && msg.trim().length() > 0) {
            et.setText(msg.trim());
            et.setSelection(msg.trim().length());
        } else {
            et.setText("");
        }
    }

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Only styles the button; it stays clickable, so onClick repeats the checks. The name is
     * tested untrimmed here but trimmed in onClick, so a name of only spaces looks active yet is
     * rejected.
     */
    private void judgeEditText() {
        if (et_name.getText().toString().length() > 0 && et_pwd.getText().toString().length() >= PWD_LENGTH_MIN) {
            tv_login.setTextColor(color_FFFFFF);
            tv_login.setBackgroundResource(R.drawable.bg_login);
        } else {
            tv_login.setTextColor(color_B9C1D6);
            tv_login.setBackgroundResource(R.drawable.frame_gray_fill_ffffff_1);
        }
    }

    private void addTextChangedListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeEditText();

            }
        });
    }

    private void initService() {
        // Reads CommonFileds.baseUrl at call time, so calling this again after the URL changes
        // points the service at the new server.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        mAPIService = retrofit.create(APIService.class);

    }

    /**
     * ModelDialog calls this after setting CommonFileds.baseUrl to the chosen domain, so the
     * rebuilt service targets it. With a null entity only the service is rebuilt and the banner is
     * left as it was. For a domain other than the shop address, the banner shows a fixed prefix
     * followed by the mode name; otherwise it is hidden.
     */
    public void refreshService(EmptyResponse.ModelEntity modelEntity) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        mAPIService = retrofit.create(APIService.class);

        if (modelEntity != null) {
            ll_model_status.setVisibility(View.VISIBLE);
            if (!modelEntity.getDomainname().contains("https://shop.posvendor.example")) {
                String modename = modelEntity.getModename();
                tv_model.setText("你正处于" + modename);
            } else {
                ll_model_status.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Runs only after a successful login, so a failed attempt leaves the saved values unchanged.
     * The trimmed name is always saved. The trimmed password is saved when remembering is on and
     * overwritten with null when it is off.
     */
    private void rememberMsg() {
        logInPreference.putValue_Boolean("remeber_pwd", isRememberPwd);

        logInPreference.putValue_String("login_name", et_name.getText().toString().trim());
        if (isRememberPwd) {
            logInPreference.putValue_String("login_pwd", et_pwd.getText().toString().trim());
        } else {
            logInPreference.putValue_String("login_pwd", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_remember_pwd:
            case R.id.tv_remember_pwd:
                // Only the flag and icon change here; the preference is written later by
                // rememberMsg.
                isRememberPwd = !isRememberPwd;
                if (isRememberPwd) {
                    iv_remember_pwd.setImageResource(R.drawable.icon_selected);
                } else {
                    iv_remember_pwd.setImageResource(R.drawable.icon_unselected);
                }
                break;
            case R.id.tv_login:

                // Checks run in order: name, password, then network. Each failure returns before
                // the wait dialog appears, and a blank password returns with no message.
                if (et_name.getText().toString().trim().length() == 0) {
                    MyToast.showToastInCenter(this, str_login_name_not_null);
                    return;
                }
                if (et_pwd.getText().toString().trim().length() < PWD_LENGTH_MIN) {
                    return;
                }

                boolean connected = CommonUtils.isNetworkConnected(this);
                if (!connected) {
                    // Prompts with a settings button whose confirm callback, set in initDialog,
                    // opens Wi-Fi settings.
                    promptDialog.showDialog(7, str_not_connect_wifi, CommonFileds.DialogType.TYPE_PROMPT,
                            str_system_settings);
                    return;
                }

                // Shown before the request and dismissed in both callbacks, so each outcome clears
                // it.
                waitDialog.showDialog(null, false);
                LoginRequest loginer = new LoginRequest();
                loginer.scopeid = CommonFileds.scopeid;
                loginer.userName = et_name.getText().toString().trim();
                loginer.password = et_pwd.getText().toString().trim();
                loginer.typeid = "6";
                // Seconds since the epoch as text, for example 12345678 ms becomes "12345". It is
                // final so the success callback can copy the same value into the stored session.
                final String login_time_stamp = System.currentTimeMillis() / 1000 + "";
                loginer.login_time_stamp = login_time_stamp;
                loginer.sessionlanguage = CommonUtils.getCurrentLanguage(this);
                loginer.appversion = CommonUtils.getVersionCode(this);
                Call<LoginResponse> call = mAPIService.login(loginer);
                call.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        waitDialog.dismiss();
                        // HTTP errors or an empty body show the HTTP message. isSuccess false
                        // shows the server message, and success without a user shows the whole
                        // response text.
                        if (response.isSuccessful() && response.body() != null) {
                            LoginResponse info = response.body();
                            if (info.isSuccess) {
                                if (info.other != null && info.other.user != null) {
                                    rememberMsg();
                                    // Puts the stamp sent in the request into the session, so it
                                    // matches what the server received.
                                    info.login_time_stamp = login_time_stamp;
                                    sessionManager.putSessionInfo(info);
                                    startActivity(new Intent(LoginActivity.this, ManageActivity.class));
                                    // Finishing removes the login screen, so Back from
                                    // ManageActivity does not return here.
                                    finish();
                                } else {
                                    MyToast.showToastInCenter(LoginActivity.this, str_login_fail + "\n\n" + info.toString());
                                }
                            } else {
                                MyToast.showToastInCenter(LoginActivity.this, str_login_fail + "\n\n" + info.message);
                            }
                        } else {
                            MyToast.showToastInCenter(LoginActivity.this, str_login_fail + "\n\n" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        waitDialog.dismiss();
                        // Transport failures show only the generic failure text, without the error
                        // detail.
                        MyToast.showToastInCenter(LoginActivity.this, str_login_fail);
                    }
                });
                break;
            case R.id.tv_prompt:
                MyToast.showToastInCenter(LoginActivity.this, "查看协议内容" + "\n\n暂不支持");
                break;

            case R.id.ll_set:
                // A new dialog each time; it fetches the mode list from the current baseUrl when
                // it is created.
                ModelDialog modelDialog = new ModelDialog(LoginActivity.this);
                modelDialog.showDialog();
                break;
            case R.id.ll_shop:
                // Resets to the normal URL, hides the banner, records the choice under "practice",
                // and rebuilds the service so the next login goes there.
                CommonFileds.baseUrl = CommonFileds.normalBaseUrl;
                ll_model_status.setVisibility(View.GONE);

                pf.putString("practice", CommonFileds.normalBaseUrl);
                initService();
                break;

            default:
                break;
        }
    }
}
