package com.jalridor.pos.managermachine;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.managermachine.adapter.AllIpDialogAdapter;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.common.UriToFilePathUtils;
import com.jalridor.pos.managermachine.popup.EditFilePopupWindow;
import com.jalridor.pos.managermachine.popup.RenameAndSaveAsPopupwindow;
import com.jalridor.pos.managermachine.view.MToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.NettyClientListener;

/**
 * 修改菜單界面
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {

    private LinearLayout ll_main;
    private TextView tv_textsize1;//設置字體大小1
    private TextView tv_textsize2;//設置字體大小2
    private TextView tv_textsize3;//設置字體大小3
    private TextView tv_choose_type_1, tv_choose_type_2, tv_choose_type_3;//選擇編輯的類型
    private EditText et_menu_name;
    private View include_type_1, include_type_2, include_type_3;
    private RenameAndSaveAsPopupwindow renameAndSaveAsPopupwindow;
    private AlertDialog.Builder noIpbuilder;
    private AlertDialog.Builder downloadbuilder;
    private TextView tv_ip;//終端設備IP
    private RecyclerView ipRecyclerView;
    private TextView tv_return;
    private EditFilePopupWindow editFilePopupWindow;
    private String currentType;
    private String localIp;

    private MToast mToast;//自定義toast


    Dao<MealMenuData, Integer> mealMenuDataDao;//菜单表

    private NettyTcpClient mNettyTcpClient = null;
    private List<MealMenuData> mealMenuDatas = new ArrayList<>();
    private int textsize1 = 0, textsize2 = 0, textsize3 = 0;

    /**
     * Shared by every instance and passed to setIndex as the client identifier.
     */
    public static int clientIndex = 10;


    private Dialog allIpDialog;
    private List<CallingMachineIp> ipList = new ArrayList<>();
    private AllIpDialogAdapter allIpDialogAdapter;


    /**
     * Builds a new client on port 10881 for each call and connects at once. It retries once, 5 s
     * after a drop, and sends "HeartBeatData" every 2 s.
     */
    public void setTcpClient(String ip, int index) {
        mNettyTcpClient = new NettyTcpClient.Builder()
                .setHost(ip)
                .setTcpPort(10881)
                .setMaxReconnectTimes(1)        //断线重连次数
                .setReconnectIntervalTime(5)    //断线重连时间,单位 s
                .setSendheartBeat(true)         //设置是否发送心跳
                .setHeartBeatInterval(2)        //设置心跳间隔时间,单位 s
                .setHeartBeatData("HeartBeatData")  //设置心跳数据
                .setIndex(index)                //设置客户端标识
                .build();
        mNettyTcpClient.setListener(EditMenuActivity.this);
        connect();
    }

    /**
     * Synchronized so two callers cannot both see the client disconnected and start connect twice;
     * does nothing without a client or when already connected.
     */
    private synchronized void connect() {
        if (null == mNettyTcpClient) {
            return;
        }
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect();//需要连接
        }
    }

    /**
     * One MToast is reused, so a new message replaces the one on screen instead of stacking.
     */
    private void setmToast(String s, int drawableId) {
        if (mToast == null) {
            mToast = new MToast(this);
        }
        mToast.setText(s);
        mToast.setImage(drawableId);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        mToast.setDuration(1);
        mToast.show();
    }


    private String menu_from = "database";//菜單來源（"database" 是從數據庫里取的）

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 must match the one passed to startActivityForResult for tv_import; a
        // result without data or with a cancelled pick is ignored.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Log.e("path", "uri=" + uri);
            String path = UriToFilePathUtils.getFilePathByUri(this, uri);
            // A Uri that cannot be mapped to a file path is dropped silently, so nothing is
            // loaded.
            if (path != null) {
                //讀取文件
                String content = readText(path);
                setData(content, "open");
            }
        }
    }

    /**
     * 讀取文本文件的內容（各行直接相連）
     *
     * @param path 文件路徑
     * @return 文件內容，讀取失敗時為空字符串
     */
    private String readText(String path) {
        // Stays empty when the file cannot be opened or read, so the caller then loads an empty
        // menu.
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fis, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer("");
            String str = null;
            try {
                // readLine strips line breaks and nothing is appended between lines, so "a\nb"
                // becomes "ab".
                while ((str = bufferedReader.readLine()) != null)
                    stringBuffer.append(str);
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStreamReader.close();
            bufferedReader.close();
            result = stringBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_import:
                // Only plain-text documents can be picked; the result arrives in onActivityResult
                // with request code 2.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("text/plain");
                startActivityForResult(intent, 2);

                break;
            case R.id.tv_open_menu:
                searchAllMenu();
                break;
            case R.id.tv_new_menu:
                // With no menu name there is nothing to save, so the editor is cleared without
                // asking first.
                if ("".equals(et_menu_name.getText().toString().trim())) {
                    setData("", "new");
                    renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                } else {
                    showNewMenuDialog();
                }
                break;
            case R.id.tv_choose_type_1:
                // currentType "1".."3" always matches the include that is visible and the tab that
                // is shown in white.
                currentType = "1";
                include_type_1.setVisibility(View.VISIBLE);
                include_type_2.setVisibility(View.GONE);
                include_type_3.setVisibility(View.GONE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));

                break;
            case R.id.tv_choose_type_2:
                currentType = "2";
                include_type_1.setVisibility(View.GONE);
                include_type_2.setVisibility(View.VISIBLE);
                include_type_3.setVisibility(View.GONE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));

                break;
            case R.id.tv_choose_type_3:
                currentType = "3";
                include_type_1.setVisibility(View.GONE);
                include_type_2.setVisibility(View.GONE);
                include_type_3.setVisibility(View.VISIBLE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));

                break;
            case R.id.tv_save_menu:
                dealData("save_menu");
                break;
            case R.id.tv_ip:
                showIpDialog();//顯示IP地址列表
                break;
            case R.id.tv_upload:
                dealData("");
                break;
            case R.id.tv_download:
                downLoadDialog();
                break;
            case R.id.tv_export:
                dealData("saveToLocal");
                break;
            case R.id.tv_sub1:
                // The text must hold an integer; the stored field is refreshed from the view
                // before each change.
                textsize1 = Integer.parseInt(tv_textsize1.getText().toString().trim());
                // Stops at 0 so the size never goes below zero; there is no upper limit on the add
                // side.
                if (textsize1 == 0) {
                    return;
                }
                textsize1 = textsize1 - 1;
                tv_textsize1.setText(textsize1 + "");
                break;
            case R.id.tv_add1:
                textsize1 = Integer.parseInt(tv_textsize1.getText().toString().trim());
                textsize1 = textsize1 + 1;
                tv_textsize1.setText(textsize1 + "");
                break;
            case R.id.tv_sub2:
                textsize2 = Integer.parseInt(tv_textsize2.getText().toString().trim());
                if (textsize2 == 0) {
                    return;
                }
                textsize2 = textsize2 - 1;
                tv_textsize2.setText(textsize2 + "");
                break;
            case R.id.tv_add2:
                textsize2 = Integer.parseInt(tv_textsize2.getText().toString().trim());
                textsize2 = textsize2 + 1;
                tv_textsize2.setText(textsize2 + "");
                break;
            case R.id.tv_sub3:
                textsize3 = Integer.parseInt(tv_textsize3.getText().toString().trim());
                if (textsize3 == 0) {
                    return;
                }
                textsize3 = textsize3 - 1;
                tv_textsize3.setText(textsize3 + "");
                break;
            case R.id.tv_add3:
                textsize3 = Integer.parseInt(tv_textsize3.getText().toString().trim());
                textsize3 = textsize3 + 1;
                tv_textsize3.setText(textsize3 + "");
                break;
            case R.id.tv_file:
                editFilePopupWindow.showPopupWindow(v);
                break;
            case R.id.tv_ip_sure:
                reConncet();
                break;
        }
    }

    //顯示ip地址列表
    private void showIpDialog() {

        // ipList is cleared and refilled on every call; the adapter keeps this same list, so
        // notifyDataSetChanged below shows the new entries without creating a new adapter.
        ipList.clear();
        if (CommonFileds.termianlMachineIps.size() > 0) {
            ipList.addAll(CommonFileds.termianlMachineIps);
            // The dialog and its views are built only once and reused on later calls.
            if (allIpDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.choose_ip_dialog, null);
                ipRecyclerView = view.findViewById(R.id.recyclerView);
                tv_return = view.findViewById(R.id.tv_return);
                tv_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allIpDialog.dismiss();
                    }
                });
                ipRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                allIpDialogAdapter = new AllIpDialogAdapter(EditMenuActivity.this, ipList);
                ipRecyclerView.setAdapter(allIpDialogAdapter);
                allIpDialogAdapter.setOnIpListener(new AllIpDialogAdapter.OnIpListener() {
                    @Override
                    public void chooseIp(CallingMachineIp callingMachineIp) {
                        tv_ip.setText(callingMachineIp.pos_name);
                        // The old client is disconnected and dropped before a new one is built, so
                        // at most one connection is kept open here.
                        if (mNettyTcpClient != null) {
                            mNettyTcpClient.disconnect();
                            mNettyTcpClient = null;
                        }
                        setTcpClient(callingMachineIp.ip, clientIndex);
                        allIpDialog.dismiss();
                    }
                });
                allIpDialog = new Dialog(this);
                allIpDialog.setContentView(view);
                allIpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                allIpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                WindowManager.LayoutParams params = allIpDialog.getWindow().getAttributes();
                // Sized from the screen, e.g. 1920 x 1080 pixels gives 1728 x 842 (1080 * 0.78 =
                // 842.4, truncated).
                params.width = (int) (width * 0.9);
                params.height = (int) (height * 0.78);
                allIpDialog.getWindow().setAttributes(params);
            }
            allIpDialog.show();
            // Called after show so the reused dialog reflects the refilled ipList.
            allIpDialogAdapter.notifyDataSetChanged();

        } else {
            setmToast("沒有獲取到ip", R.drawable.pre_step);
        }
    }

    private void searchAllMenu() {
        // Marks the loaded data as coming from the database.
        menu_from = "database";
        // Cleared before the query, so a failed query leaves the list empty and the toast below is
        // shown.
        mealMenuDatas.clear();
        try {
            mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mealMenuDatas == null || mealMenuDatas.size() <= 0) {
            setmToast("沒有找到可用的餐牌", R.drawable.pre_step);
        }
    }

    /**
     * 新建菜牌
     */

    private void showNewMenuDialog() {
        try {
            // The builder is reused, but title, message and both listeners are set again on every
            // call, so each press of "是" or "否" runs the latest handlers.
            if (noIpbuilder == null) {
                noIpbuilder = new AlertDialog.Builder(this);

            }
            noIpbuilder.setTitle("提示");
            noIpbuilder.setMessage("新建之前是否對當前餐牌進行保存?");
            noIpbuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        setData("", "new");
                        renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            noIpbuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The current menu is saved before setData clears the editor; swapping
                        // these two calls would save the emptied menu.
                        dealData("save_menu");
                        setData("", "new");
                        renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            noIpbuilder.setCancelable(true);
            noIpbuilder.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 從終端機上下載資料保存
     */

    private void downLoadDialog() {
        try {
            if (downloadbuilder == null) {
                downloadbuilder = new AlertDialog.Builder(this);
            }
            downloadbuilder.setTitle("提示");
            downloadbuilder.setMessage("從終端機上下載數據可能會覆蓋已有數，確定要下載嗎？");
            // "否" only closes the dialog.
            downloadbuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            downloadbuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The terminal is told where to send the data, so nothing is sent without
                        // a known local IP.
                        if (localIp == null || "".equals(localIp)) {
                            setmToast("未獲取到本機ip", R.drawable.pre_step);
                            return;
                        }
                        String request = "downLoadIP##" + localIp;
                        sendJsonToServe(request);//請求下載到本機
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            downloadbuilder.setCancelable(true);
            downloadbuilder.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
