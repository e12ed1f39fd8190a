/*
 * Shows a read-only list of label and value rows about the device, system, database and app
 * versions, with a back icon that closes the screen. onCreate fills the row list through
 * initDeviceMsgValue before creating the AboutAdapter, since the adapter receives that list when
 * built. Labels come from string resources and values from the locale, CommonFileds, CommonUtils
 * and Build.
 */
package com.jalridor.pos.settings;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;

import java.util.ArrayList;

/**
 * 关于我们,用于显示当前设备的相关参数、Android系统版本和APP版本信息
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ListView listView;
    private ArrayList<AboutBean> beans;
    private SessionManager sessionManager;
    private AboutAdapter aboutAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        sessionManager = SessionManager.getInstance(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);

        initDeviceMsgValue();
        aboutAdapter = new AboutAdapter(this, beans);
        listView.setAdapter(aboutAdapter);
    }

    /**
     * 当前手机设备的相关参数
     * 显示手机的配置信息
     */
    private void initDeviceMsgValue() {
        // Replaces any earlier list, so calling this again after the adapter exists would leave
        // the adapter on the old list.
        beans = new ArrayList<AboutBean>();
        Resources resources = this.getResources();//获取资源对象
        // This default survives only when the language tag is null.
        String nowLangStr = "未知";

        Configuration config = resources.getConfiguration();//获取手机默认的语言配置

        String language = config.locale.toLanguageTag();//获取手机当前语言环境

        if (language != null) {
            // Tags are lowercased and matched in order, so region checks win over the language:
            // "zh-CN" gives 中文简体, "en-HK" gives 香港繁體, and "en-US" gives English. Anything else,
            // such as "fr-FR", is shown as the original tag with its case kept.
            language = language.trim().toLowerCase();

            if(language.contains("-cn")) {//中国
                nowLangStr = "中文简体";
            }else if (language.contains("-hk")) {//香港
                nowLangStr = "香港繁體";
            } else if (language.contains("-tw")) {//台湾
                 nowLangStr = "台灣繁體";
            } else if (language.contains("en")) {//英文
                 nowLangStr = "English";
            } else {
                nowLangStr = config.locale.toLanguageTag();
            }
        }
        // Rows appear in the order added; numeric values are turned into text with +"".
        beans.add(new AboutBean(resources.getString(R.string.str_current_language),nowLangStr));
        beans.add(new AboutBean(resources.getString(R.string.str_db_version_num),CommonFileds.DATABASE_VERSION+""));
        beans.add(new AboutBean(resources.getString(R.string.str_app_version_num),CommonUtils.getVersionCode(this)));
        beans.add(new AboutBean(resources.getString(R.string.str_app_version_name),CommonUtils.getVersionName(this)));
        beans.add(new AboutBean(resources.getString(R.string.str_api_num), Build.VERSION.SDK_INT+""));
        beans.add(new AboutBean(resources.getString(R.string.str_api_name), Build.VERSION.RELEASE));
        beans.add(new AboutBean(resources.getString(R.string.str_device_name), Build.DEVICE));
        beans.add(new AboutBean(resources.getString(R.string.str_device_model), Build.MODEL));
        beans.add(new AboutBean(resources.getString(R.string.str_device_vendor), Build.BRAND));//品牌
        beans.add(new AboutBean(resources.getString(R.string.str_device_manufacturer), Build.MANUFACTURER));//制造商

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {//退出
            finish();
        }
    }

}
