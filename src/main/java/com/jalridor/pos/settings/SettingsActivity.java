package com.jalridor.pos.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyConst;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.print.MyPrinter;

import java.util.Arrays;
import java.util.List;

/**
 * 设置: the device settings that the screens read. The device type, screen mode and receipt
 * printer go to the PosSettings of SessionManager, the server address to the "sendMsg"
 * preferences; the kitchen print, order alert, card
 * terminal, void password and e-mail settings to LocalPreference. Switches are saved when they
 * change, the fields with the save button. About opens AboutActivity.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The screen modes of MyConst.SCREEN_MODE, in the order of R.array.scr_screen_modes.
     */
    private static final List<String> SCREEN_MODES = Arrays.asList("one", "two", "three", "normal", "kitchen");

    private LocalPreference localPreference;
    private SessionManager sessionManager;

    private ImageView iv_back;
    private TextView tv_save, tv_about;
    private Spinner sp_screen_mode;
    private Switch sw_device_weight;
    private Preference serverPreference;
    private Switch sw_printer_wifi;
    private EditText et_practice, et_front_ip, et_front_port;
    private EditText et_kitchen_post_print_sec, et_gpap_ip, et_gpap_port, et_gpap_id, et_gpap_store_id,
            et_void_pwd, et_email_server, et_email_port, et_email_address, et_email_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        localPreference = LocalPreference.getInstance(this);
        sessionManager = SessionManager.getInstance(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_about = (TextView) findViewById(R.id.tv_about);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_about.setOnClickListener(this);

        initDeviceSettings();
        initConnections();

        bindSwitch(R.id.sw_kitchen_space, "kitchen_space", true);
        bindSwitch(R.id.sw_kitchen_relate, "kitchen_relate", true);
        bindSwitch(R.id.sw_kitchen_lowcost, "kitchen_lowcost", true);
        bindSwitch(R.id.sw_kitchen_splitsave, "kitchen_splitsave", false);
        bindSwitch(R.id.sw_auto_send_kitchen, "auto_send_kitchen", true);
        bindSwitch(R.id.sw_terminal_info, "terminal_info", false);
        bindSwitch(R.id.sw_unconfirmed_type1, "unconfirmed_type1", true);
        bindSwitch(R.id.sw_unconfirmed_type2, "unconfirmed_type2", true);
        bindSwitch(R.id.sw_unconfirmed_type4, "unconfirmed_type4", true);
        initTransferAndBankPosting();

        et_kitchen_post_print_sec = bindEdit(R.id.et_kitchen_post_print_sec, "kitchen_post_print_sec");
        et_gpap_ip = bindEdit(R.id.et_gpap_ip, "gpap_ip");
        et_gpap_port = bindEdit(R.id.et_gpap_port, "gpap_port");
        et_gpap_id = bindEdit(R.id.et_gpap_id, "gpap_id");
        et_gpap_store_id = bindEdit(R.id.et_gpap_store_id, "gpap_store_id");
        et_void_pwd = bindEdit(R.id.et_void_pwd, "void_pwd");
        et_email_server = bindEdit(R.id.et_email_server, "email_server");
        et_email_port = bindEdit(R.id.et_email_port, "email_port");
        et_email_address = bindEdit(R.id.et_email_address, "email_address");
        et_email_pwd = bindEdit(R.id.et_email_pwd, "email_pwd");
    }

    /**
     * The screen mode and the scale switch (device type "weight", else "normal").
     */
    private void initDeviceSettings() {
        sp_screen_mode = (Spinner) findViewById(R.id.sp_screen_mode);
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.scr_screen_modes,
                android.R.layout.simple_spinner_item);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_screen_mode.setAdapter(modeAdapter);
        int modeIndex = SCREEN_MODES.indexOf(sessionManager.getSettingsDetails().get(SessionManager.SCREEN_MODE));
        sp_screen_mode.setSelection(modeIndex < 0 ? 0 : modeIndex, false);
        sp_screen_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sessionManager.putSessionInfoSettings(SessionManager.SCREEN_MODE, SCREEN_MODES.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sw_device_weight = (Switch) findViewById(R.id.sw_device_weight);
        String deviceType = sessionManager.getSettingsDetails().get(SessionManager.DEVICE_TYPE);
        sw_device_weight.setChecked(deviceType != null && deviceType.trim().equals("weight"));
        sw_device_weight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionManager.putSessionInfoSettings(SessionManager.DEVICE_TYPE, isChecked ? "weight" : MyConst.DEVICE_TYPE);
            }
        });
    }

    /**
     * The server address WelcomeActivity reads at the next start ("practice" of the "sendMsg"
     * preferences), and the network receipt printer that MyPrinter connects to.
     */
    private void initConnections() {
        serverPreference = new Preference(this, "sendMsg");
        et_practice = (EditText) findViewById(R.id.et_practice);
        String practice = serverPreference.getString("practice");
        et_practice.setText(practice == null ? "" : practice);

        sw_printer_wifi = (Switch) findViewById(R.id.sw_printer_wifi);
        sw_printer_wifi.setChecked("1".equals(localPreference.getString("printer_connect_type")));
        et_front_ip = (EditText) findViewById(R.id.et_front_ip);
        et_front_port = (EditText) findViewById(R.id.et_front_port);
        String ip = sessionManager.getSettingsDetails().get(SessionManager.FRONT_IP);
        String port = sessionManager.getSettingsDetails().get(SessionManager.FRONT_PORT);
        et_front_ip.setText(ip == null ? "" : ip);
        et_front_port.setText(port == null ? "" : port);
    }

    /**
     * Kitchen tickets go over the network ("net") or through the TCP printers ("tcp"). The bank
     * posting alert covers order types 3 and 5, which share one tab of the unconfirmed orders.
     */
    private void initTransferAndBankPosting() {
        Switch sw_transfer_net = (Switch) findViewById(R.id.sw_transfer_kitchen_net);
        sw_transfer_net.setChecked("net".equals(localPreference.getString(LocalPreference.FLAG_TRANSFER_KITCHEN_WAY)));
        sw_transfer_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localPreference.putString(LocalPreference.FLAG_TRANSFER_KITCHEN_WAY, isChecked ? "net" : "tcp");
            }
        });

        Switch sw_bank_posting = (Switch) findViewById(R.id.sw_unconfirmed_type35);
        sw_bank_posting.setChecked(localPreference.getBoolean(LocalPreference.UNCONFIRMED_TYPE3, true)
                || localPreference.getBoolean(LocalPreference.UNCONFIRMED_TYPE5, true));
        sw_bank_posting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localPreference.putBoolean(LocalPreference.UNCONFIRMED_TYPE3, isChecked);
                localPreference.putBoolean(LocalPreference.UNCONFIRMED_TYPE5, isChecked);
            }
        });
    }

    private void bindSwitch(int id, final String key, boolean defValue) {
        Switch sw = (Switch) findViewById(id);
        sw.setChecked(localPreference.getBoolean(key, defValue));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localPreference.putBoolean(key, isChecked);
            }
        });
    }

    private EditText bindEdit(int id, String key) {
        EditText et = (EditText) findViewById(id);
        String value = localPreference.getString(key);
        et.setText(value == null ? "" : value);
        return et;
    }

    /**
     * An empty field removes its setting, so the readers see it as not set.
     */
    private void saveEdit(EditText et, String key) {
        String value = et.getText().toString().trim();
        if (value.length() == 0) {
            localPreference.remove(key);
        } else {
            localPreference.putString(key, value);
        }
    }

    private void saveSettings() {
        String port = et_gpap_port.getText().toString().trim();
        if (port.length() > 0 && !port.matches("\\d+")) {
            MyToast.showToastInCenter(this, getString(R.string.scr_settings_port_digits));
            return;
        }
        String printerIp = et_front_ip.getText().toString().trim();
        String printerPort = et_front_port.getText().toString().trim();
        if (printerPort.length() > 0 && !printerPort.matches("\\d+")) {
            MyToast.showToastInCenter(this, getString(R.string.scr_settings_printer_port_digits));
            return;
        }
        serverPreference.putString("practice", et_practice.getText().toString().trim());
        sessionManager.putSessionInfoSettings(SessionManager.FRONT_IP, printerIp);
        sessionManager.putSessionInfoSettings(SessionManager.FRONT_PORT, printerPort);
        localPreference.putString("printer_connect_type", sw_printer_wifi.isChecked() ? "1" : "0");
        // As the printer dialog's connect button: the printer is reached at the new address now.
        if (sw_printer_wifi.isChecked()) {
            MyPrinter.getInstance(this).wifiConn(printerIp, printerPort);
        }
        saveEdit(et_kitchen_post_print_sec, LocalPreference.KITCHEN_POST_PRINT_SEC);
        saveEdit(et_gpap_ip, LocalPreference.GPAP_IP);
        saveEdit(et_gpap_port, LocalPreference.GPAP_PORT);
        saveEdit(et_gpap_id, "gpap_id");
        saveEdit(et_gpap_store_id, "gpap_store_id");
        saveEdit(et_void_pwd, "void_pwd");
        saveEdit(et_email_server, LocalPreference.EMAIL_SERVER);
        saveEdit(et_email_port, LocalPreference.EMAIL_PORT);
        saveEdit(et_email_address, LocalPreference.EMAIL_ADDRESS);
        saveEdit(et_email_pwd, LocalPreference.EMAIL_PWD);
        MyToast.showToastInCenter(this, getString(R.string.scr_settings_saved));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                saveSettings();
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
