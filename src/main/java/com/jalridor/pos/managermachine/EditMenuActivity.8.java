package com.jalridor.pos.managermachine;

import android.animation.ObjectAnimator;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.managermachine.bean.DoPosMenu;
import com.jalridor.pos.managermachine.bean.DownLoadPosMenu;
import com.jalridor.pos.managermachine.bean.InsertPosMenu;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {


    private NettyTcpClient mNettyTcpClient = null;
    private List<MealMenuData> mealMenuDatas = new ArrayList<>();
    private boolean isFinish = false;
    private String menu_from = "database"; //database -- server
    /**
     * Message what=2 asks for a reconnect. It is skipped once isFinish is set, so a drop caused by
     * leaving the screen does not reconnect.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: //斷線後重新連接
                    if (!isFinish) {
                        reConncet();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private APIService mAPIService;                   //服务接口的对象
    private String sessionId;
    private String userId;
    ObjectAnimator objectAnimator;

    //從服務器下載餐牌列表
    public void downLoadPosMenu() {
        DownLoadPosMenu.DownLoadPosMenuRequest request = new DownLoadPosMenu.DownLoadPosMenuRequest();
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.userid = userId;

        mAPIService.downLoadPostMenu(sessionId, request).enqueue(new Callback<DownLoadPosMenu.DownLoadPosResponse>() {
            @Override
            public void onResponse(Call<DownLoadPosMenu.DownLoadPosResponse> call, Response<DownLoadPosMenu.DownLoadPosResponse> response) {
                DownLoadPosMenu.DownLoadPosResponse res = response.body();
                if (res != null && res.status == 1) {
                    downLoadAllMenu(res.list);
                } else {
                    // body() is null for an unsuccessful HTTP reply, so the toast falls back to a
                    // fixed text instead of res.msg.
                    setmToast(res != null ? res.msg : "请求失败", R.drawable.pre_step);
                }
                // The catch also absorbs the case where objectAnimator was never assigned.
                try {
                    objectAnimator.cancel();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<DownLoadPosMenu.DownLoadPosResponse> call, Throwable t) {
                setmToast("请求失败", R.drawable.pre_step);
                try {
                    objectAnimator.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    private void downLoadAllMenu(ArrayList<DownLoadPosMenu.PosMenuItem> list) {
        menu_from = "sever";
        // The list is cleared first so an earlier download never mixes with this one. A null or
        // empty server list ends in the "no menu" toast with nothing shown.
        mealMenuDatas.clear();
        if (list != null && list.size() > 0) {
            for (DownLoadPosMenu.PosMenuItem item : list) {
                MealMenuData mlt = new MealMenuData();
                mlt.id = item.id;
                mlt.menu_name = item.menu_name;
                mlt.menu_json = item.menu_json;
                mlt.last_save_date = item.last_save_date;
                mealMenuDatas.add(mlt);
            }
        }
        if (mealMenuDatas != null && mealMenuDatas.size() > 0) {
            showServeMenuDialog();
        } else {
            setmToast("沒有找到可用的餐牌", R.drawable.pre_step);
        }
    }


    //提交餐牌操作，成功後重新下載列表
    public void doPosMenu(DoPosMenu.DoPosMenuRequest request) {

        mAPIService.doPosMenu(sessionId, request).enqueue(new Callback<DoPosMenu.DoPosMenuResponse>() {
            @Override
            public void onResponse(Call<DoPosMenu.DoPosMenuResponse> call, Response<DoPosMenu.DoPosMenuResponse> response) {
                if (response != null && response.body() != null && response.body().status == 1) {
                    // Only status 1 refreshes the list. Failures and other statuses are ignored
                    // without a message.
                    downLoadPosMenu();//下载菜单
                }

            }

            @Override
            public void onFailure(Call<DoPosMenu.DoPosMenuResponse> call, Throwable t) {
            }
        });
    }

    //保存餐牌
    public void insertPosMenu(InsertPosMenu.InserPosMenuRequest request, final boolean isNeedRefreshMeanFromServe) {
        mAPIService.insertPostMenu(sessionId, request).enqueue(new Callback<InsertPosMenu.InsertPosMenuResponse>() {
            @Override
            public void onResponse(Call<InsertPosMenu.InsertPosMenuResponse> call, Response<InsertPosMenu.InsertPosMenuResponse> response) {
                if (response != null && response.body() != null && response.body().status == 1) {
                    // The list is downloaded again only when asked. A successful save alone
                    // changes nothing on screen.
                    if (isNeedRefreshMeanFromServe) { //如果是從服務器下載來的，則存成功后，再次下載列表
                        downLoadPosMenu();//下载菜单
                    }
                }
            }

            @Override
            public void onFailure(Call<InsertPosMenu.InsertPosMenuResponse> call, Throwable t) {
            }
        });
    }

    String filePath;

    //導出文件到本地
    public void writeTxt(String msg, String fileName) {

        // Files go to a "posmenu" folder directly under external storage. mkdir() creates only
        // that one level.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posmenu";
        File file1 = new File(filePath);
        if (!file1.exists()) {
            file1.mkdir();
        }
        File saveFile = new File(filePath, fileName);
        // Any previous export with the same name is removed, so the file holds only msg.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        try {
            FileOutputStream outStream = new FileOutputStream(saveFile);
            // getBytes() encodes with the platform default charset.
            outStream.write(msg.getBytes());
            outStream.close();
            // The toast is shown only when the write and close both complete. I/O errors are only
            // printed.
            setmToast("導出文件夾為" + filePath, R.drawable.icon_pay_success);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendJsonToServe(String msg) {
        if (mNettyTcpClient == null) {
            // Toasts are posted to the UI thread because this may run from a network callback. If
            // the client is missing or not connected, the message is dropped, not queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setmToast("沒有創建連接", R.drawable.pre_step);
                }
            });

            return;
        }
        if (!mNettyTcpClient.getConnectStatus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setmToast("未連接,請先連接", R.drawable.pre_step);
                }
            });

        } else {
            mNettyTcpClient.sendMsgToServer(msg, new MessageStateListener() {
                @Override
                public void isSendSuccss(boolean isSuccess) {

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //监控返回键
                // isFinish is set before disconnect(), so the status change that disconnect() may
                // report is not turned into a reconnect.
                isFinish = true;
                if (mNettyTcpClient != null) {
                    mNettyTcpClient.disconnect();

                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageResponseClient(final String msg, int index) {
        if (msg.contains("I got it")) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(msg, "download");
            }
        });

    }

    private TextView tv_ip_sure;

    @Override
    public void onClientStatusConnectChanged(final int statusCode, int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only statusCode 1 counts as connected. Every other value is handled as a lost
                // connection.
                if (statusCode == 1) {
                    tv_ip_sure.setText("連接成功");
                    tv_ip_sure.setBackgroundResource(R.drawable.bg_green_tcp_status);

                } else {
                    tv_ip_sure.setText("重新連接");
                    tv_ip_sure.setBackgroundResource(R.drawable.bg_red_tcp_status);
                    // Any status other than 1 schedules another reconnect attempt 2000 ms later.
                    // While the link keeps failing, this repeats every 2 s until the back key sets
                    // isFinish.
                    Message message = Message.obtain();
                    message.what = 2;
                    mHandler.sendMessageDelayed(message, 2000);
                }
            }
        });
    }


    @Override
    public void onClientConnectStatusFlag(int flag, String ip) {

    }


    private void reConncet() {
        // A missing client does nothing, and connect() is called only while disconnected, so
        // repeated triggers do not open a second connection.
        if (mNettyTcpClient == null) return;
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect(); //连接服务器
        }
    }

}
