package com.jalridor.pos.managermachine;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.managermachine.adapter.ServeMenuDialogAdapter;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.DoPosMenu;
import com.jalridor.pos.managermachine.bean.EditMenuBean;
import com.jalridor.pos.managermachine.bean.InsertPosMenu;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.bean.MenuBean1;
import com.jalridor.pos.managermachine.bean.MenuBean2;
import com.jalridor.pos.managermachine.bean.MenuType2Bean;
import com.jalridor.pos.managermachine.bean.MenuType3HotBean;
import com.jalridor.pos.managermachine.bean.MenuType3NomalBean;
import com.jalridor.pos.managermachine.popup.DoPosMenuPopupwindow;
import com.jalridor.pos.managermachine.popup.EditFilePopupWindow;
import com.jalridor.pos.managermachine.popup.RenameAndSaveAsPopupwindow;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.NettyClientListener;

/**
 * Menu editing screen: creates, opens, renames, saves, uploads, imports and exports meal menus,
 * and listens on a TCP client connection.
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {
    private Context context;

    private APIService mAPIService;
    private SessionManager sessionManager;
    private DataBaseHelper dataBaseHelper;
    private String sessionId;
    private String userId;
    private String localIp;

    private NettyTcpClient mNettyTcpClient = null;

    private EditFilePopupWindow editFilePopupWindow;
    private RenameAndSaveAsPopupwindow renameAndSaveAsPopupwindow;
    private DoPosMenuPopupwindow doPosMenuPopupwindow;
    private LinearLayout ll_main;
    private LinearLayout ll_layout_flag;
    private TextView tv_file;
    private TextView tv_return;
    private RecyclerView rv_local_menu;
    private TextView tv_ip;
    private TextView tv_last_publish_time;
    // 代表最後一次编辑menu的時間
    private String last_publish_time;
    private TextView tv_ip_sure;
    private EditText et_menu_name;
    private TextView tv_new_menu;// 新建
    private TextView tv_download_menu_from_server;// 下载
    private TextView tv_download;
    private TextView tv_open_menu;// 打開
    private TextView tv_save_menu;// 保存
    private TextView tv_upload;// 上传
    private TextView tv_import;// 导入
    private TextView tv_export;// 导出
    private TextView tv_return_meal;//還原初始值
    private RecyclerView menuRecyclerView;
    private EditMenuBean editMenuBean = new EditMenuBean();
    private MenuBean1 menuBean1;
    private MenuBean2 menuBean2;
    private MenuType2Bean menuType2Bean;
    private MenuType3NomalBean menuType3NomalBean;
    private MenuType3HotBean menuType3HotBean;
    private ArrayList<MenuBean1> menuBean1ArrayList = new ArrayList<>();
    private ArrayList<MenuBean2> menuBean2ArrayList = new ArrayList<>();
    private ArrayList<MenuType2Bean> menuType2BeanArrayList = new ArrayList<>();
    private ArrayList<MenuType3NomalBean> menuType3NomalBeanArrayList = new ArrayList<>();
    private ArrayList<MenuType3HotBean> menuType3HotBeanArrayList = new ArrayList<>();
    private Gson gson = new Gson();
    private MealMenuData mealMenuData;
    Dao<MealMenuData, Integer> mealMenuDataDao;


    private RecyclerView servemenuRecyclerView;
    private TextView serve_tv_return_meal;
    private List<MealMenuData> mealMenuDatas = new ArrayList<>();
    private Dialog serveMenuDialog;
    private ServeMenuDialogAdapter serveMenuDialogAdapter;
    /**
     * When true, message 2 no longer triggers a reconnect.
     */
    private boolean isFinish = false;


    private TextView tv_add1;
    private TextView tv_sub1;
    private TextView tv_textsize1;

    private TextView tv_add2;
    private TextView tv_sub2;
    private TextView tv_textsize2;

    private TextView tv_add3;
    private TextView tv_sub3;
    private TextView tv_textsize3;

    private TextView tv_choose_type_1;
    private TextView tv_choose_type_2;
    private TextView tv_choose_type_3;

    /**
     * Text sizes start at 0 until set.
     */
    private int textsize1 = 0;
    private int textsize2 = 0;
    private int textsize3 = 0;

    private List<CallingMachineIp> ipList = new ArrayList<>();

    private AlertDialog.Builder noIpbuilder;

    ObjectAnimator objectAnimator;
    private TextView tv_open_menu_from_local;


    /**
     * Records where the current menu came from. It starts as "database".
     */
    private String menu_from = "database";

    // Message 2 triggers a reconnect unless the activity is finishing
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 && !isFinish) {
                reConncet();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        localIp = NetUtils.NetworkInformation.sharedManager().getIPAddress();
        sessionManager = SessionManager.getInstance(this);
        sessionId = (String) sessionManager.getUserDetails().get("session_id");
        userId = (String) sessionManager.getUserDetails().get("id_user");
        setContentView(R.layout.activity_edit_menu);

        // The helper has to be set before initDataDao, which reads it.
        dataBaseHelper = DataBaseHelper.getInstance(this);

        initService();
        initDataDao();
        initView();

        // Popups are built after initView because their listeners use views such as et_menu_name
        // and ll_main. Those views and renameAndSaveAsPopupwindow are only read when a click
        // arrives, so the order among the three popups does not matter.
        initEditFilePoputWindow();
        initDoPosMenuPopupWindow();
        initRenameAndSaveAsPopupwindow();
    }


    /**
     * Must run before any request method uses mAPIService.
     */
    public void initService() {
        mAPIService = CommonUtils.getAPIService();
    }

    /**
     * Null-guarded so repeated calls keep a single popup and listener.
     */
    private void initRenameAndSaveAsPopupwindow() {
        if (renameAndSaveAsPopupwindow == null) {
            renameAndSaveAsPopupwindow = new RenameAndSaveAsPopupwindow(this);
            renameAndSaveAsPopupwindow.setOnMyListener(new RenameAndSaveAsPopupwindow.OnMyListener() {
                @Override
                public void onViewClick(View view, MealMenuData mealMenuData, String type, String newName) {
                    if (view.getId() == R.id.tv_rename_sure) {
                        // The empty-name check runs before the type dispatch, so rename, save-as
                        // and newly_build all need a non-empty name. Nothing happens unless the
                        // confirm button was the one clicked.
                        if (newName == null || "".equals(newName)) {
                            Toast.makeText(context, "請輸入餐牌名！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (type.equals("rename")) {
                            // The name is kept twice, on the row and inside menu_json. The JSON is
                            // parsed, given the new name and serialized again so both copies match
                            // in the request.
                            mealMenuData.menu_name = newName;
                            EditMenuBean bean = gson.fromJson(mealMenuData.menu_json, EditMenuBean.class);
                            bean.menu_name = mealMenuData.menu_name;

                            mealMenuData.menu_json = gson.toJson(bean);

                            DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
                            request.id = mealMenuData.id;
                            request.menu_json = mealMenuData.menu_json;
                            request.menu_name = mealMenuData.menu_name;
                            // Concatenating with an empty string turns the store id into the
                            // string the request field holds.
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            // Type 1 sends the new name and JSON for the existing id. Delete uses
                            // type 2 with the same request class.
                            request.type = 1;
                            doPosMenu(request);

                        } else if (type.equals("save-as")) {
                            // 重新生成新名后完成的EditMenuBean对象
                            EditMenuBean bean = gson.fromJson(mealMenuData.menu_json, EditMenuBean.class);
                            bean.menu_name = newName;
                            // This publish time uses the short month-day hour:minute pattern. The
                            // request's last_save_date below uses the full year-to-seconds
                            // pattern.
                            bean.last_publish_time = CommonUtils.getCurrentTime("MM-dd HH:mm");
                            String s = gson.toJson(bean);

                            InsertPosMenu.InserPosMenuRequest request = new InsertPosMenu.InserPosMenuRequest();
                            request.enter_userid = userId;
                            request.last_save_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            request.last_save_ipaddress = localIp;
                            request.menu_json = s;
                            request.menu_name = bean.menu_name;
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            insertPosMenu(request, true);

                        } else if (type.equals("newly_build")) {
                            // Naming a new menu only fills the name field here; nothing is sent to
                            // the server.
                            et_menu_name.setText(newName);
                        }
                    }
                }
            });
        }
    }

    /**
     * Save-as and rename open the naming popup with the chosen row; delete sends its request
     * directly.
     */
    private void initDoPosMenuPopupWindow() {
        if (doPosMenuPopupwindow == null) {
            doPosMenuPopupwindow = new DoPosMenuPopupwindow(this);
            doPosMenuPopupwindow.setOnMyListener(new DoPosMenuPopupwindow.OnMyListener() {
                @Override
                public void onViewClick(View view, MealMenuData mealMenuData) {
                    switch (view.getId()) {
                        case R.id.tv_menu_save_as:
                            renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag, "save-as", mealMenuData);
                            break;
                        case R.id.tv_menu_rename:
                            renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag, "rename", mealMenuData);
                            break;
                        case R.id.tv_menu_delete:
                            // 設置type=2，表明是刪除操作
                            DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
                            request.id = mealMenuData.id;
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            request.type = 2;
                            doPosMenu(request);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Routes the file menu items to their actions.
     */
    private void initEditFilePoputWindow() {
        if (editFilePopupWindow == null) {
            editFilePopupWindow = new EditFilePopupWindow(this);
            editFilePopupWindow.setOnMyListener(new EditFilePopupWindow.OnMyListener() {
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_new_menu:
                            // A non-empty name field means a menu is being edited, so the user is
                            // asked about saving first. Otherwise the editor is reset and the
                            // naming popup opens with no source row.
                            if (!"".equals(et_menu_name.getText().toString().trim())) {
                                // 提示弹窗是否保存，并新建
                                showNewMenuDialog();
                            } else {
                                setData("", "new");
                                renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                            }
                            break;
                        case R.id.tv_download_from_server:
                            downLoadPosMenu();
                            break;
                        case R.id.tv_open_menu:
                            searchAllMenu();
                            break;
                        case R.id.tv_save_menu:
                            dealData("save_menu");

                            break;
                        case R.id.tv_upload:
                            dealData("");

                            break;
                        case R.id.tv_import:
                            // Opens a plain-text document through the system picker. Request code
                            // 2 identifies this result when it returns.
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            intent.setType("text/plain");
                            startActivityForResult(intent, 2);
                            break;
                        case R.id.tv_export:
                            dealData("saveToLocal");
                            break;
                    }
                }
            });
        }

    }


    /**
     * Reuses the DAO already held by the helper and creates one only when none exists. If creation
     * throws, the DAO stays null.
     */
    private void initDataDao() {
        mealMenuDataDao = dataBaseHelper.getLastDao(MealMenuData.class);
        if (mealMenuDataDao == null) {
            try {
                mealMenuDataDao = dataBaseHelper.createDao(MealMenuData.class, 0L);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }
}
