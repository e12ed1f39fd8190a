/*
 * Lists a store's pos devices in a filterable grid, opens and closes them on the server, and sends
 * each opened device to its working screen. Rows come from the local database first and then from
 * the server. Each load goes through applyLoadedPosList(), which picks the current pos and kitchen
 * pos from rows with history_status 1 and rebuilds the store's device IP and printer lists. Dialog
 * listeners call openPos(), openLocalPos(), closePos() and the printer variants, which save the
 * updated bean and redraw its row. State is shared through CommonFileds.currentPos,
 * CommonFileds.currentStore, MyApplication's currentKitchenPos and LocalPreference flags, and a
 * Handler runs delayed automatic jumps chosen on the first load.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AskIntoPosDialog;
import com.jalridor.pos.custom.dialog.InputPWDDialog;
import com.jalridor.pos.custom.dialog.OpenNewCashierDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.StatementDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.kitchenmanagement.KitchenManagementActivity;
import com.jalridor.pos.kitchenmanagement.KitchenManagementActivityNEW;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.PosAdapter;
import com.jalridor.pos.manage.bean.ClosePosRequest;
import com.jalridor.pos.manage.bean.ClosePosResponse;
import com.jalridor.pos.manage.bean.ClosePrinterPos;
import com.jalridor.pos.manage.bean.GetPosHistoryByIdResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.OpenPosRequest;
import com.jalridor.pos.manage.bean.OpenPosResponse;
import com.jalridor.pos.manage.bean.OpenPrinterPos;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PayTypeResponse;
import com.jalridor.pos.manage.bean.PaymentRequest;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.RetailPosRequest;
import com.jalridor.pos.manage.bean.RetailPosResponse;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.UploadPosStatusMsg;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.TcpDeviceIp;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GetPosCashRequest;
import com.jalridor.pos.order.bean.GetPosCashResponse;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.vendingmachine.VendingMachineActivity;
import com.szsicod.print.escpos.PrinterAPI;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收款机
 */
public class PosFragment extends BasePosFragment implements View.OnClickListener {

    /**
     * Localized labels read once in getString(). The prompts and the statement receipt use them,
     * so getString() has to run before any prompt text is set or any receipt is printed.
     */
    private String str_bad_net, str_ask_fail, str_click_refresh, str_tips26, str_no_get_payment;
    private String str_cash_turnover, str_deleted_order_number, str_please_wait;
    private String str_pos_id, str_cashier, str_cash_type, str_money, str_order_type, str_payment;
    private String str_start_time, str_print_time;
    private String str_no_get_pos;
    private String str_start_money, str_close_money, str_cun_cash, str_tixian_cash, str_cash_surplus;
    private String str_order_count, str_total_sales, str_turnover, str_discounted_price, str_tuikuan_money;
    private String str_tips19, str_tips19_1, str_close_dialog, str_online_payment_statistics, str_no_data;

    /**
     * Owning activity, also used as the Context for database, preference and dialog calls. When
     * the no-arg constructor is used, it stays null until getString() takes it from getActivity().
     */
    private ManageActivity context;
    private APIService mAPIService;
    private TextView tv_title;
    private TextView tv_update, tv_update_data, tv_just_auto_vending, tv_type, tv_prompt;
    public EditText et_search;
    private RecyclerView recyclerView;
    private ImageView iv_progress;
    /**
     * Left and right layout weights copied from CommonFileds.POS_WEIGHT_LIST. On a pad, fs[1] /
     * (fs[0] + fs[1]) is the share of the screen width given to the grid. A null value means
     * initValue() has not run yet, which onCreateView() checks.
     */
    private float[] fs;
    private GridLayoutManager gridLayoutManager;
    public PosAdapter posAdapter;
    /**
     * posBeans_all holds every bean from the last local or server load. posBeans is the subset
     * shown for currentType, rebuilt by clearing it and calling doBeans(). Both lists are cleared
     * and refilled in place rather than reassigned, and posBeans is the list handed to PosAdapter.
     */
    public ArrayList<PosBean> posBeans_all;
    public ArrayList<PosBean> posBeans;

    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    private WaitDialog waitDialog;
    /**
     * Guards the one-time automatic jump in applyLoadedPosList().
     */
    private boolean isFirst = true;
    public boolean needGetPostList;
    /**
     * Orders saved in local mode for the open history of the current pos. Closing a cashier is
     * refused while this list is non-empty.
     */
    public ArrayList<LocalModeOrderBean> localModeOrders = new ArrayList<>();
    /**
     * Holds the wait-number range built by getLocalWaitNums(), such as "12-18". It is reset on
     * each call.
     */
    public StringBuffer sb = new StringBuffer();
    /**
     * Grid column count (2 on a pad, 1 otherwise) and item spacing in pixels. halfSpacing becomes
     * the RecyclerView padding and is passed to PosAdapter.
     */
    private int columns, spacing, halfSpacing;

    /**
     * Runs no setup. onCreateView() later calls initValue() because fs is still null.
     */
    public PosFragment() {

    }

    /**
     * Builds all state up front. Strings and layout values come first because initDialog() and
     * initPrinter() read them. The dialogs and their listeners, the printer and the type filter
     * list with currentType 0 follow.
     */
    @SuppressLint("ValidFragment")
    public PosFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;
        initValue();
        initDialog(context);
        initPrinter();
        getPosTypeBeans();
    }

    /**
     * Reloads localModeOrders for posBean's open history from the reserve database and pushes the
     * count to the manage fragment. A null posBean leaves the list empty and pushes no count. Any
     * exception from the count update is printed and ignored, so the list is still loaded.
     */
    public void getLocalModeOrders(PosBean posBean) {
        localModeOrders.clear();
        if (posBean == null) {
            return;
        }
        List<LocalModeOrderBean> mylist = DBReserveUtils.getLocalModeOrders(context, CommonFileds.currentStore.stores_id, posBean.pos_history_id);
        if (mylist != null && mylist.size() > 0) {
            localModeOrders.addAll(mylist);
        }
        try {
            context.manageFragment.updateLocalOrderCount(localModeOrders.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the shared service only when none was given. Every network method calls this right
     * before enqueueing.
     */
    public void getAPIService() {
        if (mAPIService == null) {
            mAPIService = CommonUtils.getAPIService();
        }
    }

    /**
     * Writes the wait-number range of posBean's open history into sb. It takes the first record's
     * wait_num, then adds "-" and the last record's when there are several. With records 12, 15,
     * 18 in the order returned, sb becomes "12-18"; one record gives "12"; none leaves it empty.
     * posBean must not be null.
     */
    public void getLocalWaitNums(PosBean posBean) {
        sb.setLength(0);
        List<ReserveOrderMsgBean> mylist = DBReserveUtils.getReserveOrderMsgs(context, CommonFileds.currentStore.stores_id, posBean.pos_history_id);
        if (mylist != null && mylist.size() > 0) {
            sb.append(mylist.get(0).wait_num);
            if (mylist.size() > 1) {
                sb.append("-");
                sb.append(mylist.get(mylist.size() - 1).wait_num);
            }
        }
    }

    /**
     * Creates each dialog once and wires its listener into the open and close flow. These are the
     * prompt, opening-cash, closing statement, ask-to-enter and password dialogs, plus the type
     * filter popup.
     */
    private void initDialog(final ManageActivity context) {
        promptDialog = new PromptDialog(context, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // The flag tells which caller showed the prompt. Flag 2 comes from openPos() and
                // doOpenPrinterPos() on status 3, and its confirm reloads the list from the
                // server. Flag 4 comes from the ask dialog's close button, and its confirm
                // dismisses that dialog.
                if (flag == 2) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        waitDialog.showDialog(null, true);
                        getPOSListFromServer(false);
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                } else if (flag == 4) {
                    askIntoPosDialog.dismiss();
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });

        // getCashMsgByPosId() shows this dialog. Its confirm sends the entered remark and opening
        // amount to openPos().
        openNewCashierDialog = new OpenNewCashierDialog(context);
        openNewCashierDialog.setOnListener(new OpenNewCashierDialog.OnListener() {
            @Override
            public void confirm(PosBean posBean, String strMark, double money) {
                openNewCashierDialog.dismiss();
                openPos(posBean, strMark, money);
            }
        });

        // Confirm closes without a receipt, and print closes and then prints. Both are refused
        // while local-mode orders remain; the upload dialog is shown instead so those orders can
        // be uploaded first.
        closeCashierDialog = new StatementDialog(context, this, mAPIService, null);
        closeCashierDialog.setOnListener(new StatementDialog.OnListener() {
            @Override
            public void confirm(PosBean bean, String strMark, double money) {
                if (localModeOrders.size() > 0) {
                    context.uploadLocalOrderDialog.showDialog(localModeOrders);
                    closeCashierDialog.dismiss();
                    MyToast.showToastInCenter(context, str_tips26);
                    return;
                } else {
                    closePos(bean, strMark, money, false);
                }
            }

            @Override
            public void print(PosBean bean, String strMark, double money) {
                if (localModeOrders.size() > 0) {
                    context.uploadLocalOrderDialog.showDialog(localModeOrders);
                    closeCashierDialog.dismiss();
                    MyToast.showToastInCenter(context, str_tips26);
                    return;
                } else {
                    closePos(bean, strMark, money, true);
                }
            }

            @Override
            public void cancel() {

            }
        });

        // On confirm, pending automatic jumps are cancelled so a delayed jump cannot open a second
        // screen. The checks then run in order: data updated today, then the vending machine
        // update pass, then table categories for an is_tangshi pos.
        askIntoPosDialog = new AskIntoPosDialog(context);
        askIntoPosDialog.setOnListener(new AskIntoPosDialog.OnListener() {
            @Override
            public void confirm(final View view) {
                if (CommonFileds.currentPos == null) {
                    return;
                }

                removeFromAutoJumpHandler();

                // When the local data was not updated today, the open is postponed. The view goes
                // into manageActivity.openPosView, isNeedToOpenPos is set, and the left menu
                // switches to the update item. showDialogToAskIntoPosDialog() stays quiet while
                // openPosView is set.
                if (!DataBaseHelper.getInstance(context).isTodayUpdate(context)) {
                    isVendingMachineUpdated = true;
                    CommonFileds.manageActivity.isNeedToOpenPos = true;
                    CommonFileds.manageActivity.openPosView = view;
                    PosFragment.this.context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                    return;
                }

                // A vending machine passes through the update page once per showing of this
                // dialog, because showDialogToAskIntoPosDialog() resets isVendingMachineUpdated to
                // false. On the next confirm the flag is true. Then history_status 0 or 2 asks for
                // the password before openPos(), and any other status opens locally.
                if (CommonFileds.currentPos.is_vending_machine == 1) {
                    CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));
                    if (!isVendingMachineUpdated) {
                        isVendingMachineUpdated = true;
                        CommonFileds.manageActivity.isNeedToOpenPos = true;
                        CommonFileds.manageActivity.openPosView = view;
                        PosFragment.this.context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                        return;
                    }

                    if (CommonFileds.currentPos.history_status == 0 || CommonFileds.currentPos.history_status == 2) {
                        inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
                    } else {
                        openLocalPos(CommonFileds.currentPos);
                    }
                } else if (CommonFileds.currentPos.is_tangshi == 1) {
                    // An is_tangshi pos cannot open without local table categories. The prompt
                    // text depends on whether the store's pos_tangshi is 0.
                    List<TableCategoryBean> categorys = getLocalTableCategory();
                    if (categorys == null || categorys.size() == 0) {
                        if (CommonFileds.currentStore.pos_tangshi == 0) {
                            promptDialog.showDialog(str_tips19_1, CommonFileds.DialogType.TYPE_PROMPT);
                        } else {
                            promptDialog.showDialog(str_tips19, CommonFileds.DialogType.TYPE_PROMPT);
                        }
                    } else {
                        openLocalPos(CommonFileds.currentPos);
                    }
                } else {
                    openLocalPos(CommonFileds.currentPos);
                }
            }

            @Override
            public void close(View view) {
                promptDialog.showDialog(4, str_close_dialog, CommonFileds.DialogType.TYPE_CONFIRM);
            }
        });

        // After the password check, history_status 0 or 2 goes to openPos() with no remark and
        // amount 0, so the cash box stays shut. Other statuses open locally without a server call.
        inputPWDDialog = new InputPWDDialog(context, null);
        inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {
            @Override
            public void confirm(PosBean posBean, CheckerBean checkerBean) {
                if (posBean.history_status == 0 || posBean.history_status == 2) {
                    openPos(posBean, null, 0);
                } else {
                    openLocalPos(posBean);
                }
            }
        });

        // Filter popup listing posTypeBeans; a pick goes to selectBean().
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                selectBean(obj);
            }
        });
    }

    /**
     * Applies a filter: sets currentType and its label, rebuilds posBeans from posBeans_all,
     * redraws and scrolls to the top. Objects other than PosTypeBean are ignored.
     */
    private void selectBean(Object obj) {
        if (obj instanceof PosTypeBean) {
            PosTypeBean bean = (PosTypeBean) obj;
            currentType = bean.type;
            tv_type.setText(bean.name);
            posBeans.clear();
            doBeans();
            posAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            // Prepares the prompt so that an empty filter result shows the no-data message instead
            // of a blank grid.
            onAskFailure(str_no_data);
        }
    }

    /**
     * Inflates the layout and sizes the grid items. initView() must run before the width
     * calculation, because the RecyclerView padding read there is set in initRecyclerView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos, container, false);

        if (fs == null) {
            initValue();
        }
        initView(view);
        int maxWidth_img;
        if (CommonFileds.isPad) {
            tv_title.setVisibility(View.VISIBLE);
            tv_update_data.setVisibility(View.GONE);
            // Pad item width is the grid's share of the screen width, less the left and right
            // padding and one spacing per column, split across the columns. For example, width
            // 1920 with weights {1, 3} gives 1440. With spacing 32 and padding 16 on each side,
            // 1440 - 32 - 64 = 1344, or 672 per column.
            maxWidth_img = (int) ((CommonFileds.screenWidth * fs[1] / (fs[0] + fs[1])) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - (spacing * columns));
            maxWidth_img = maxWidth_img / columns;
        } else {
            tv_title.setVisibility(View.GONE);
            tv_update_data.setVisibility(View.VISIBLE);
            // Phone item width uses the shorter screen side, so it does not change with
            // orientation. For 1080 x 1920 with spacing 48 and padding 24 on each side, 1080 - 48
            // - 48 = 984 for the single column.
            maxWidth_img = Math.min(CommonFileds.screenWidth, CommonFileds.screenHeight) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - (spacing * columns);
            maxWidth_img = maxWidth_img / columns;
        }
        posAdapter = new PosAdapter(context, this, posBeans, maxWidth_img, halfSpacing);
        recyclerView.setAdapter(posAdapter);
        // Shows cached rows at once, then starts the server load.
        refreshPosList(false);
        return view;
    }

    /**
     * Reads strings, layout weights and session ids, and builds the empty lists and the grid
     * manager. sessionId and userId are read once here and reused by every request.
     */
    private void initValue() {
        getString();
        fs = CommonFileds.POS_WEIGHT_LIST;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        posBeans_all = new ArrayList<>();
        posBeans = new ArrayList<>();

        if (CommonFileds.isPad) {
            columns = 2;
            gridLayoutManager = new GridLayoutManager(context, 2);
        } else {
            columns = 1;
            gridLayoutManager = new GridLayoutManager(context, 1);
        }
        // spacing is 16 dp in pixels, for example 32 at density 2, giving halfSpacing 16.
        spacing = CommonUtils.dp2px(context, 16);
        halfSpacing = spacing / 2;
    }

    /**
     * Loads every label before first use. If context is still null it falls back to getActivity();
     * this is how the no-arg constructor path gets its context.
     */
    private void getString() {
        if (context == null) {
            context = (ManageActivity) getActivity();
        }
        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_click_refresh = resources.getString(R.string.str_click_refresh);
        str_tips26 = resources.getString(R.string.str_tips26);
        str_no_get_payment = resources.getString(R.string.str_no_get_payment);
        str_cash_turnover = resources.getString(R.string.str_cash_turnover);
        str_deleted_order_number = resources.getString(R.string.str_deleted_order_number);
        str_please_wait = resources.getString(R.string.str_please_wait);
        str_pos_id = resources.getString(R.string.str_dialogue_id);
        str_cashier = resources.getString(R.string.str_cashier);
        str_cash_type = resources.getString(R.string.str_cash_type);
        str_money = resources.getString(R.string.str_cash_turnover);
        str_order_type = resources.getString(R.string.str_order_type);
        str_payment = resources.getString(R.string.str_payment);
        str_start_time = resources.getString(R.string.str_start_time);
        str_print_time = resources.getString(R.string.str_print_time);
        str_no_get_pos = resources.getString(R.string.str_no_get_pos);
        str_start_money = resources.getString(R.string.str_start_cash);
        str_close_money = resources.getString(R.string.str_close_cash);
        str_cun_cash = resources.getString(R.string.str_cun_cash);
        str_tixian_cash = resources.getString(R.string.str_tixian_cash);
        str_cash_surplus = resources.getString(R.string.str_cash_surplus);
        str_order_count = resources.getString(R.string.str_order_count);
        str_total_sales = resources.getString(R.string.str_total_sales);
        str_turnover = resources.getString(R.string.str_turnover);
        str_discounted_price = resources.getString(R.string.str_discounted_price);
        str_tuikuan_money = resources.getString(R.string.str_tuikuan_money);
        str_tips19 = resources.getString(R.string.str_tips19);
        str_tips19_1 = resources.getString(R.string.str_tips19_1);
        str_close_dialog = resources.getString(R.string.str_close_dialog);
        str_online_payment_statistics = resources.getString(R.string.str_online_payment_statistics);
        str_no_data = resources.getString(R.string.str_no_data);
    }

    private void initView(View view) {
        // Splits the two panes by fs before any view lookup.
        setWeight(view, R.id.ll_left, R.id.ll_right, fs);
        tv_title = view.findViewById(R.id.tv_title);
        tv_update = view.findViewById(R.id.tv_update);
        tv_update_data = view.findViewById(R.id.tv_update_data);
        tv_just_auto_vending = view.findViewById(R.id.tv_just_auto_vending);
        tv_type = view.findViewById(R.id.tv_type);
        et_search = view.findViewById(R.id.et_search);
        iv_progress = view.findViewById(R.id.iv_progress);
        tv_prompt = view.findViewById(R.id.tv_prompt);
        // Default error text. refreshPosList() and onAskFailure() replace it with more specific
        // messages.
        tv_prompt.setText(str_ask_fail + "\n\n" + str_click_refresh);
        tv_prompt.setVisibility(View.GONE);

        initRecyclerView(view);
        addClickListener(tv_update);
        addClickListener(tv_update_data);
        addClickListener(tv_just_auto_vending);
        addClickListener(tv_type);
        addClickListener(tv_prompt);

        CommonUtils.setWaterRippleForView(context, tv_update);
        CommonUtils.setWaterRippleForView(context, tv_update_data);

        // Each change of the search text reloads the list from the local database, filtered by
        // name. The server is only asked on a refresh.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                getPOSListFromLocal();
            }
        });
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Puts half the spacing on every side of the grid; the item width in onCreateView()
        // subtracts this padding.
        recyclerView.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        recyclerView.setLayoutManager(gridLayoutManager);
        CommonUtils.setUpOverScroll(recyclerView);
    }

    /**
     * Makes the view clickable and routes its clicks to onClick().
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    // 连续点击需间隔≥2S的控件ID
    private long lastAskTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 更新数据
            case R.id.tv_update:
                // Taps within 2 seconds of the last accepted one are ignored, and lastAskTime
                // moves only when a request actually starts. Taps at 0 ms, 1500 ms and 2100 ms
                // start requests at 0 and 2100 only. An offline tap shows a toast and does not
                // open a new 2-second window.
                if (System.currentTimeMillis() - lastAskTime > 2 * 1000) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        lastAskTime = System.currentTimeMillis();
                        // With rows on screen, a blocking wait dialog covers the refresh; with
                        // none, the inline progress image replaces the grid.
                        if (posBeans.size() > 0) {
                            waitDialog.showDialog(null, false);
                        } else {
                            iv_progress.setVisibility(View.VISIBLE);
                            tv_prompt.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        getPOSListFromServer(false);
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                }
                break;
            case R.id.tv_update_data:
                if (context != null) {
                    context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                }
                break;
            // 进入自动售货机
            case R.id.tv_just_auto_vending:
                // Posts message 5. After 2 seconds it asks for the password or opens the current
                // pos, unless removeFromAutoJumpHandler() cancels it first.
                autoJumpHandler.sendEmptyMessageDelayed(5, 2 * 1000);
                break;
            // 选择类型
            case R.id.tv_type:
                // Shows every filter type, passing the current selection.
                popupWindow.updateData(posTypeBeans, currentType);
                popupWindow.showPopupWindow(tv_type);
                break;
            case R.id.tv_prompt:
                // Tapping the error prompt retries the whole local-then-server load.
                refreshPosList(false);
                break;
            default:
                break;
        }
    }

    /**
     * Updates cash_sum on the first displayed bean with this pos_id and redraws only that row. A
     * bean hidden by the current filter is not updated.
     */
    public void refreshPosByPosId(int pos_id, double cash_sum) {
        for (int i = 0; i < posBeans.size(); i++) {
            PosBean bean = posBeans.get(i);
            if (bean.pos_id == pos_id) {
                bean.cash_sum = cash_sum;
                posAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Set once a vending machine has been sent to the update page. showDialogToAskIntoPosDialog()
     * clears it, so each ask cycle goes through the update page once before the vending machine
     * opens.
     */
    private boolean isVendingMachineUpdated = false;

    /**
     * Enters a pos that is already open on the server, choosing the screen by kind in this order:
     * is_cashier, is_tangshi or is_customerservice; vending machine; manager; number machine;
     * printer or follow. A bean with several flags takes the first matching branch. A null bean is
     * ignored.
     */
    public void openLocalPos(PosBean posBean) {
        if (posBean == null) {
            return;
        }

        // The crash log is uploaded before any navigation, and only when manageActivity is set.
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.uploadCrashInfoLog(posBean);
        }

        // 非自动售货机，先去掉“自动售货机”首页标识
        removeVendingMachineFlag(posBean, false);

        // These kinds need payment types. With types stored locally, the pos opens at once.
        // Otherwise getPayTypeList() fetches them and opens the screen in its callback, even if
        // the fetch fails.
        if (posBean.is_cashier == 1 || posBean.is_tangshi == 1 || posBean.is_customerservice == 1) {
            List<PayType> mylist = DBPosUtils.getPayTypes(context, CommonFileds.currentStore.stores_id, posBean.pos_id);
            if (mylist != null && mylist.size() > 0) {
                posBean.pos_list = new ArrayList<>();
                if (mylist != null) {
                    posBean.pos_list.addAll(mylist);
                }
                CommonFileds.currentPos = posBean;
                posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                goToTargetActivity(posBean);
            } else {
                CommonFileds.currentPos = posBean;
                // Offline with no stored types, currentPos is still set but no screen opens.
                if (CommonUtils.isNetworkConnected(context)) {
                    waitDialog.showDialog(str_no_get_payment + "\n" + str_please_wait, false);
                    getPayTypeList(posBean);
                } else {
                    MyToast.showToastInCenter(context, str_no_get_payment);
                }
            }
        } else if (posBean.is_vending_machine == 1) {
            goToAutomatPage(posBean);
        } else if (posBean.is_manager == 1) {
            // Cancels pending jumps and records this device's IP as the manager's tcp_ipaddr
            // before opening the manager screen.
            removeFromAutoJumpHandler();
            posBean.tcp_ipaddr = CommonUtils.getDeviceIp(context);
            CommonFileds.currentPos = posBean;
            posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
            startActivity(new Intent(context, ManagerMachineActivity.class));
        } else if (posBean.is_nummachine == 1) {
            MyToast.showToastInCenter(context, "叫号机");
        } else if (posBean.is_printer == 1 || posBean.is_follow == 1) {
            // Old kitchen rows are deleted on the calling thread here, unlike openPrinterPos(),
            // which deletes them on a worker thread.
            deleteKitchenRecoredWithCase();
            posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
            MyApplication.getInstance().currentKitchenPos = posBean;
            // With is_switch_on, the kitchen screen opens as its own activity, new or old by
            // CommonFileds.isNewKm, after the existing instance is cleared; exceptions from
            // clearing are printed and ignored. Without it, the kitchen item is shown inside the
            // manage page instead.
            if (posBean.is_switch_on) {
                if (CommonFileds.isNewKm) {
                    try {
                        CommonFileds.kitchenManagementActivityNEW.clearAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(context, KitchenManagementActivityNEW.class));
                } else {
                    try {
                        CommonFileds.kitchenManagementActivity.clearAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(context, KitchenManagementActivity.class));
                }
            } else {
                // Errors from clearing the embedded kitchen fragment are ignored so the item is
                // still shown.
                try {
                    CommonFileds.manageActivity.manageFragment.kitchenFragment.clearAll();
                } catch (Exception e) {

                }
                CommonFileds.manageActivity.manageFragment.showHideKitchenLeftItem(true);
            }
        }

        // Reports device status after every branch, including the number machine toast;
        // uploadPosStatusMsg() checks the network again itself.
        if (CommonUtils.isNetworkConnected(context)) {
            uploadPosStatusMsg(posBean.pos_id);
        }
    }

    /**
     * Filter entries for types 0 to 9. The type numbers match getPosType() and doBeans(), and 0
     * selects every bean.
     */
    private ArrayList<PosTypeBean> posTypeBeans;
    private int currentType = 0;

    /**
     * Builds the filter list once; a later call keeps the existing list and currentType.
     */
    private void getPosTypeBeans() {
        if (posTypeBeans == null) {
            posTypeBeans = new ArrayList<>();
            Resources resources = context.getResources();
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_unlimited), 0));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_pos), 1));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_printer), 2));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_terminal), 3));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_for_here), 4));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_manager_machine), 5));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_nummachine), 6));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_follow_machine), 7));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_automat), 8));
            posTypeBeans.add(new PosTypeBean(resources.getString(R.string.str_desktop_customer_service), 9));

            currentType = 0;
        }
    }

    /**
     * Appends to posBeans the beans of posBeans_all that match currentType; callers clear posBeans
     * first. A bean with several kind flags appears under each matching filter, so a bean with
     * is_cashier and is_tangshi shows under both type 1 and type 4.
     */
    private void doBeans() {
        if (currentType == 0) {
            posBeans.addAll(posBeans_all);
        } else {
            for (PosBean bean : posBeans_all) {
                if (currentType == 1 && bean.is_cashier == 1) {
                    posBeans.add(bean);
                } else if (currentType == 2 && bean.is_printer == 1) {
                    posBeans.add(bean);
                } else if (currentType == 3 && bean.is_terminal == 1) {
                    posBeans.add(bean);
                } else if (currentType == 4 && bean.is_tangshi == 1) {
                    posBeans.add(bean);
                } else if (currentType == 5 && bean.is_manager == 1) {
                    posBeans.add(bean);
                } else if (currentType == 6 && bean.is_nummachine == 1) {
                    posBeans.add(bean);
                } else if (currentType == 7 && bean.is_follow == 1) {
                    posBeans.add(bean);
                } else if (currentType == 8 && bean.is_vending_machine == 1) {
                    posBeans.add(bean);
                } else if (currentType == 9 && bean.is_customerservice == 1) {
                    posBeans.add(bean);
                } else if (currentType == 0) {
                    posBeans.add(bean);
                }
            }
        }
    }

    /**
     * Maps a bean to one type by the first flag set, in a fixed priority, so a bean with
     * is_cashier and is_tangshi returns 1. It returns 0 when no flag is set. The result is sent as
     * pos_type on open and close, and it picks the first filter in applyLoadedPosList().
     */
    private int getPosType(PosBean posBean) {
        if (posBean.is_cashier == 1) {
            return 1;
        } else if (posBean.is_printer == 1) {
            return 2;
        } else if (posBean.is_terminal == 1) {
            return 3;
        } else if (posBean.is_tangshi == 1) {
            return 4;
        } else if (posBean.is_manager == 1) {
            return 5;
        } else if (posBean.is_nummachine == 1) {
            return 6;
        } else if (posBean.is_follow == 1) {
            return 7;
        } else if (posBean.is_vending_machine == 1) {
            return 8;
        } else if (posBean.is_customerservice == 1) {
            return 9;
        }

        return 0;
    }

    /**
     * Dialogs built in initDialog(). closeCashierDialog also supplies the statement response that
     * closePos() keeps for printing.
     */
    public StatementDialog closeCashierDialog;
    private SelectPopupWindow popupWindow;

    public PromptDialog promptDialog;
    public InputPWDDialog inputPWDDialog;
    private AskIntoPosDialog askIntoPosDialog;
    private OpenNewCashierDialog openNewCashierDialog;

    /**
     * Label and type number for one filter entry.
     */
    public class PosTypeBean {
        public String name;
        public int type;

        public PosTypeBean(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Opens a pos on the server with its current history id and status, the opening cash and the
     * remark, then routes by kind. Offline, it dismisses the wait dialog and stops. The request
     * type is 1 here and 3 in closePos().
     */
    public void openPos(final PosBean posBean, String strMark, final double money) {
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.uploadCrashInfoLog(posBean);
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        final OpenPosRequest request = new OpenPosRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        request.history_status = posBean.history_status;
        request.pos_type = getPosType(posBean);
        request.type = 1;
        request.price = money;
        request.intro = strMark;
        getAPIService();
        mAPIService.openPOS(sessionId, request).enqueue(new Callback<OpenPosResponse>() {
            @Override
            public void onResponse(Call<OpenPosResponse> call, Response<OpenPosResponse> response) {
                // Status -5 forces a re-login and -1 shows the server message. Any other status
                // first stores the reserve messages in cco_list. After that, 3 shows a prompt
                // whose confirm reloads the list, and every other status saves the bean and routes
                // by kind.
                if (response.isSuccessful() && response.body() != null) {
                    OpenPosResponse body = response.body();
                    if (body.status == -5) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1) {
                        waitDialog.dismiss();
                        promptDialog.showDialog(body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        if (body.cco_list != null) {
                            DBReserveUtils.insertReserveOrderMsgs(context, body.cco_list);
                        }
                        if (body.status == 3) {
                            waitDialog.dismiss();
                            promptDialog.showDialog(2, body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                        } else {
                            // Status 2 carries a new history, so the bean takes the server's
                            // history id, status and cash sum before it is saved. Other accepted
                            // statuses keep the bean's own values.
                            if (body.status == 2) {
                                posBean.pos_history_id = body.pos_history_id;
                                posBean.history_status = body.history_status;
                                posBean.cash_sum = body.cash_sum;
                            }
                            // Manager and number machines record this device's IP as tcp_ipaddr,
                            // so the address is saved with the bean.
                            if (posBean.is_manager == 1 || posBean.is_nummachine == 1) {
                                posBean.tcp_ipaddr = CommonUtils.getDeviceIp(context);
                            }
                            // The bean is saved and made current before routing, so the next
                            // screen can read it from CommonFileds.currentPos.
                            DBPosUtils.updatePosBean(context, request.stores_id, posBean);
                            CommonFileds.currentPos = posBean;
                            posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                            if (posBean.is_cashier == 1 || posBean.is_tangshi == 1 || posBean.is_customerservice == 1) {
                                // The cash box opens only when a positive opening amount was
                                // entered; the password path passes 0 and skips it.
                                if (money > 0) {
                                    myNewPrinter.openCashBox();
                                }
                                posBean.pos_list = body.pos_list;
                                // Payment types sent by the server replace the stored ones for
                                // this pos. They are stamped with the store and pos ids so
                                // DBPosUtils.getPayTypes() can find them. An empty or missing list
                                // keeps the old stored rows.
                                if (posBean.pos_list != null && posBean.pos_list.size() > 0) {
                                    DBPosUtils.deletePayTypes(context, CommonFileds.currentStore.stores_id, posBean.pos_id);
                                    for (PayType payType : posBean.pos_list) {
                                        payType.stores_id = request.stores_id;
                                        payType.pos_id = request.pos_id;
                                    }
                                    DBPosUtils.insertPayTypes(context, posBean.pos_list);
                                }
                                // The wait dialog stays up for these kinds until getPayTypeList()
                                // finishes and opens the screen.
                                getPayTypeList(posBean);
                            } else if (posBean.is_vending_machine == 1) {
                                waitDialog.dismiss();
                                if (CommonUtils.isNetworkConnected(context)) {
                                    uploadPosStatusMsg(posBean.pos_id);
                                }
                                goToAutomatPage(posBean);
                            } else if (posBean.is_manager == 1) {
                                removeFromAutoJumpHandler();
                                waitDialog.dismiss();
                                if (CommonUtils.isNetworkConnected(context)) {
                                    uploadPosStatusMsg(posBean.pos_id);
                                }
                                startActivity(new Intent(context, ManagerMachineActivity.class));
                            } else if (posBean.is_nummachine == 1) {
                                waitDialog.dismiss();
                                if (CommonUtils.isNetworkConnected(context)) {
                                    uploadPosStatusMsg(posBean.pos_id);
                                }
                                MyToast.showToastInCenter(context, "叫号机");
                            }
                        }
                    }
                } else {
                    // A 404 toasts the missing API; other HTTP errors toast the status message.
                    waitDialog.dismiss();
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<OpenPosResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Reports this device's state for a pos and ignores the answer. The report holds the local IP,
     * app version, Wi-Fi name and four status strings from manageActivity, and failures are
     * ignored too.
     */
    public void uploadPosStatusMsg(int pos_id) {
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        UploadPosStatusMsg.UploadPosStatusMsgRequest request = new UploadPosStatusMsg.UploadPosStatusMsgRequest();
        request.userid = userId;
        request.pos_id = pos_id;
        request.pos_ip = CommonUtils.getLocalIpAddress();
        UploadPosStatusMsg.PosStatusMsg msg = new UploadPosStatusMsg.PosStatusMsg();
        msg.appVersion = CommonUtils.getVersionCode(context);
        // getSSID() may wrap the name in double quotes. A quoted value such as "Shop" is trimmed
        // and loses all its quotes, becoming Shop, while an unquoted name is only trimmed.
        msg.wifiName = wifiInfo == null ? null : wifiInfo.getSSID();
        if (msg.wifiName != null && msg.wifiName.trim().length() > 0) {
            msg.wifiName = msg.wifiName.trim();
            if (msg.wifiName.startsWith("\"") && msg.wifiName.endsWith("\"")) {
                msg.wifiName = msg.wifiName.replaceAll("\"", "");
            }
        }
        // The four status strings are joined with '%', for example a%b%c%d.
        msg.more = CommonFileds.manageActivity.mem_me_str + "%" + CommonFileds.manageActivity.wifi_me_str + "%" + CommonFileds.manageActivity.net_me_str + "%" + CommonFileds.manageActivity.str_printer_me;
        // The status message travels as a JSON string inside the request.
        request.pos_json = new Gson().toJson(msg);
        getAPIService();
        mAPIService.uploadPosStatusMsg(sessionId, request).enqueue(new Callback<UploadPosStatusMsg.UploadPosStatusMsgResponse>() {
            @Override
            public void onResponse(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Response<UploadPosStatusMsg.UploadPosStatusMsgResponse> response) {
                // 无需处理
            }

            @Override
            public void onFailure(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the same report as uploadPosStatusMsg(). A status 1 answer reloads the device
     * addresses through getPOSListFromServer(View), which then clicks v. Any other answer or a
     * failure leaves v unclicked.
     */
    public void uploadPosStatusMsg1(int pos_id, final View v) {
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        UploadPosStatusMsg.UploadPosStatusMsgRequest request = new UploadPosStatusMsg.UploadPosStatusMsgRequest();
        request.userid = userId;
        request.pos_id = pos_id;
        request.pos_ip = CommonUtils.getLocalIpAddress();
        UploadPosStatusMsg.PosStatusMsg msg = new UploadPosStatusMsg.PosStatusMsg();
        msg.appVersion = CommonUtils.getVersionCode(context);
        msg.wifiName = wifiInfo == null ? null : wifiInfo.getSSID();
        if (msg.wifiName != null && msg.wifiName.trim().length() > 0) {
            msg.wifiName = msg.wifiName.trim();
            if (msg.wifiName.startsWith("\"") && msg.wifiName.endsWith("\"")) {
                msg.wifiName = msg.wifiName.replaceAll("\"", "");
            }
        }
        msg.more = CommonFileds.manageActivity.mem_me_str + "%" + CommonFileds.manageActivity.wifi_me_str + "%" + CommonFileds.manageActivity.net_me_str + "%" + CommonFileds.manageActivity.str_printer_me;
        request.pos_json = new Gson().toJson(msg);
        getAPIService();
        mAPIService.uploadPosStatusMsg(sessionId, request).enqueue(new Callback<UploadPosStatusMsg.UploadPosStatusMsgResponse>() {
            @Override
            public void onResponse(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Response<UploadPosStatusMsg.UploadPosStatusMsgResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UploadPosStatusMsg.UploadPosStatusMsgResponse body = response.body();
                    if (body.status == 1) {
                        getPOSListFromServer(v);
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Deletes old kitchen rows on a worker thread, then opens the printer pos back on the UI
     * thread. The server call therefore starts only after the cleanup, and the dialogs and views
     * are touched on the main thread.
     */
    private void deleteBeforeOpen(final PosBean posBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteKitchenRecoredWithCase();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doOpenPrinterPos(posBean);
                    }
                });
            }
        }).start();
    }

    /**
     * Created on first use by getDataBaseHelper().
     */
    public DataBaseHelper dataBaseHelper;

    private DataBaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(getActivity());
        }
        return dataBaseHelper;
    }

    /**
     * Removes kitchen and kitchen goods rows whose create_date is less than the value built from
     * today's date. Each table has its own try, so a failure on one does not stop the other. A DAO
     * that stays null throws inside that try, and that table is skipped.
     */
    private void deleteKitchenRecoredWithCase() {
        String today = CommonUtils.getCurrentTime(CommonUtils.getCurrentTime("yyyy-MM-dd"));
        // When getLastDao() gives null, a DAO is created; a creation error leaves it null.
        Dao kitchenDao = getDataBaseHelper().getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = getDataBaseHelper().createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        Dao kitchenGoodsDao = getDataBaseHelper().getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsDao == null) {
            try {
                kitchenGoodsDao = getDataBaseHelper().createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
            }
        }

        ArrayList<KitchenBeanNew> kitchenBeans = null;
        ArrayList<KitchenGoodsNew> kitchenGoods = null;

        int stores_id = CommonFileds.currentStore.stores_id;
        try {
            QueryBuilder builder = kitchenDao.queryBuilder();
            Where where = builder.where();
            where.lt("create_date", today);
            kitchenBeans = (ArrayList<KitchenBeanNew>) builder.query();
            kitchenDao.delete(kitchenBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            QueryBuilder builder = kitchenGoodsDao.queryBuilder();
            Where where = builder.where();
            where.lt("create_date", today);
            kitchenGoods = (ArrayList<KitchenGoodsNew>) builder.query();
            kitchenGoodsDao.delete(kitchenGoods);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both kitchen tables, each in its own try, so one failure does not skip the other.
     */
    private void deleteAllKitchenRecored() {
        try {
            getDataBaseHelper().clearTable(KitchenBeanNew.class, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getDataBaseHelper().clearTable(KitchenGoodsNew.class, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for opening a kitchen printer or follow machine. It logs the bean, then
     * deleteBeforeOpen() cleans old rows before doOpenPrinterPos() runs.
     */
    public void openPrinterPos(final PosBean posBean) {
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.uploadCrashInfoLog(posBean);
        }
        deleteBeforeOpen(posBean);
    }

    /**
     * Opens a printer or follow pos on the server. A null bean or no network shows a toast and
     * stops. On success it saves any new history from the server and then acts like the printer
     * branch of openLocalPos().
     */
    private void doOpenPrinterPos(final PosBean posBean) {
        if (posBean == null) {
            MyToast.showToastInCenter(context, str_no_get_pos);
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        CommonUtils.getCurrentPosBean(context);
        final OpenPrinterPos.OpenPrinterPosRequest request = new OpenPrinterPos.OpenPrinterPosRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        request.history_status = posBean.history_status;
        getAPIService();
        mAPIService.openPrinterPOS(sessionId, request).enqueue(new Callback<OpenPrinterPos.OpenPrinterPosResponse>() {
            @Override
            public void onResponse(Call<OpenPrinterPos.OpenPrinterPosResponse> call, Response<OpenPrinterPos.OpenPrinterPosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    OpenPrinterPos.OpenPrinterPosResponse body = response.body();
                    // Statuses are handled as in openPos(): -5 forces a re-login, -1 shows the
                    // message, and 3 shows a prompt whose confirm reloads the list.
                    if (body.status == -5) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1) {
                        waitDialog.dismiss();
                        promptDialog.showDialog(body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                    } else if (body.status == 3) {
                        waitDialog.dismiss();
                        promptDialog.showDialog(2, body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        // 非自动售货机，先去掉“自动售货机”首页标识
                        removeVendingMachineFlag(posBean, false);

                        // Status 2 replaces the history id and status before the bean is saved.
                        // cash_sum is not taken here.
                        if (body.status == 2) {
                            posBean.pos_history_id = body.pos_history_id;
                            posBean.history_status = body.history_status;
                        }
                        DBPosUtils.updatePosBean(context, request.stores_id, posBean);
                        posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                        // Sets the kitchen pos that applyLoadedPosList() and handler message 3
                        // read.
                        MyApplication.getInstance().currentKitchenPos = posBean;
                        if (posBean.is_switch_on) {
                            if (CommonFileds.isNewKm) {
                                try {
                                    CommonFileds.kitchenManagementActivityNEW.clearAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(new Intent(context, KitchenManagementActivityNEW.class));
                            } else {
                                try {
                                    CommonFileds.kitchenManagementActivity.clearAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(new Intent(context, KitchenManagementActivity.class));
                            }
                        } else {
                            try {
                                CommonFileds.manageActivity.manageFragment.kitchenFragment.clearAll();
                            } catch (Exception e) {

                            }
                            CommonFileds.manageActivity.manageFragment.showHideKitchenLeftItem(true);
                        }

                        // The status report is sent only after a successful open.
                        uploadPosStatusMsg(posBean.pos_id);
                    }
                } else {
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<OpenPrinterPos.OpenPrinterPosResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Closes a kitchen printer pos. All kitchen rows are deleted before the network check, so they
     * are cleared even when the device is offline and no close request is sent.
     */
    public void closePrinterPos(final PosBean posBean) {
        deleteAllKitchenRecored();
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        // The server message is toasted for every answer, and only status 1 changes local state.
        waitDialog.showDialog(null, false);
        ClosePrinterPos.ClosePrinterPosRequest request = new ClosePrinterPos.ClosePrinterPosRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        getAPIService();
        mAPIService.closePrinterPOS(sessionId, request).enqueue(new Callback<ClosePrinterPos.ClosePrinterPosResponse>() {
            @Override
            public void onResponse(Call<ClosePrinterPos.ClosePrinterPosResponse> call, Response<ClosePrinterPos.ClosePrinterPosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    ClosePrinterPos.ClosePrinterPosResponse body = response.body();
                    MyToast.showToastInCenter(context, body.msg);
                    if (body.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (body.status == 1) {
                        // Local orders and carts of the closed history are deleted, and the bean
                        // takes the server's close date and status. The kitchen pos is then
                        // cleared and the kitchen item hidden.
                        deleteLocalOrder(posBean);
                        posBean.close_date = body.close_date;
                        posBean.history_status = body.history_status;
                        DBPosUtils.updatePosBean(context, CommonFileds.currentStore.stores_id, posBean);
                        posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                        MyApplication.getInstance().currentKitchenPos = null;
                        CommonFileds.manageActivity.manageFragment.showHideKitchenLeftItem(false);
                    }
                } else {
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ClosePrinterPos.ClosePrinterPosResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Fetches payment types for posBean's open history, stores them and refreshes the current
     * pos's list, then opens the target screen. It is the last step both of openLocalPos() without
     * stored types and of openPos() for cashier-like kinds.
     */
    private void getPayTypeList(final PosBean posBean) {
        final PaymentRequest request = new PaymentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = posBean.pos_history_id;
        getAPIService();
        mAPIService.getPayTypeList(sessionId, request).enqueue(new Callback<PayTypeResponse>() {
            @Override
            public void onResponse(Call<PayTypeResponse> call, Response<PayTypeResponse> response) {
                if (response != null) {
                    PayTypeResponse body = response.body();
                    if (body != null) {
                        // Stored types are replaced only by a status 1 answer with at least one
                        // type. Otherwise the stored ones are kept and the screen still opens.
                        if (body.status == 1 && body.pos_list != null && body.pos_list.size() > 0) {
                            DBPosUtils.deletePayTypes(context, CommonFileds.currentStore.stores_id, posBean.pos_id);
                            for (PayType payType : body.pos_list) {
                                payType.stores_id = request.stores_id;
                                payType.pos_id = posBean.pos_id;
                            }
                            DBPosUtils.insertPayTypes(context, body.pos_list);

                            // The current pos may be a different object with the same pos_id, so
                            // the list is refreshed when either the reference or the pos_id
                            // matches. An existing list is updated in place rather than replaced.
                            boolean flag = false;
                            if (CommonFileds.currentPos != null && posBean != null && CommonFileds.currentPos.pos_id == posBean.pos_id) {
                                flag = true;
                            }

                            if (CommonFileds.currentPos == posBean || flag) {
                                if (CommonFileds.currentPos.pos_list != null) {
                                    CommonFileds.currentPos.pos_list.clear();
                                    CommonFileds.currentPos.pos_list.addAll(body.pos_list);
                                } else {
                                    CommonFileds.currentPos.pos_list = body.pos_list;
                                }
                            }
                        }
                    }
                }
                // These steps run after any response, including an empty body or a failed status.
                // A network failure skips the status report and the vending flag removal but still
                // opens the screen.
                waitDialog.dismiss();
                uploadPosStatusMsg(posBean.pos_id);

                // 非自动售货机，先去掉“自动售货机”首页标识
                removeVendingMachineFlag(posBean, false);

                goToTargetActivity(posBean);
            }

            @Override
            public void onFailure(Call<PayTypeResponse> call, Throwable t) {
                waitDialog.dismiss();
                goToTargetActivity(posBean);
            }
        });
    }

    /**
     * Chooses the screen. is_cashier opens OrderActivity. is_customerservice opens DineActivity
     * with customerService set to true. Any other bean, such as an is_tangshi pos, opens
     * DineActivity without it.
     */
    private void goToTargetActivity(PosBean posBean) {
        Intent intent = new Intent();
        if (posBean.is_cashier == 1) {
            intent.setClass(context, OrderActivity.class);
        } else if (posBean.is_customerservice == 1) {
            intent.setClass(context, DineActivity.class);
            intent.putExtra("customerService", true);
        } else {
            intent.setClass(context, DineActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Closes a cashier-like pos on the server with the counted cash and remark. With isNeedPrint,
     * the statement loaded in the dialog is read into myCurrentResponse before the dialog is
     * dismissed. Without it, the snapshot is set to null, so no earlier receipt can print.
     */
    public void closePos(final PosBean posBean, String strMark, double money, final boolean isNeedPrint) {
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        if (isNeedPrint) {
            myCurrentResponse = closeCashierDialog.getPosHistoryByIdResponse();
        } else {
            myCurrentResponse = null;
        }
        closeCashierDialog.dismiss();
        waitDialog.showDialog(null, false);
        ClosePosRequest request = new ClosePosRequest();
        request.userid = userId;
        // Store and pos ids go out as strings in this request, unlike the numeric ids in
        // openPos().
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.pos_id = "" + posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        request.pos_type = getPosType(posBean);
        request.type = 3;
        request.price = money;
        request.intro = strMark;
        getAPIService();
        mAPIService.closePOS(sessionId, request).enqueue(new Callback<ClosePosResponse>() {
            @Override
            public void onResponse(Call<ClosePosResponse> call, Response<ClosePosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    ClosePosResponse body = response.body();
                    MyToast.showToastInCenter(context, body.msg);
                    // The server message is toasted for any answer. Status -5 forces a re-login,
                    // and status 1 clears the pos locally.
                    if (body.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (body.status == 1) {
                        // Closing a vending machine drops the store's vending flag, and the last
                        // pos category preference is reset.
                        removeVendingMachineFlag(posBean, true);
                        SessionManager.setLastPosCate(context, null, 0);

                        // 删除关联的支付方式
                        DBPosUtils.deletePayTypes(context, CommonFileds.currentStore.stores_id, posBean.pos_id);
                        // Reserve messages, payment types and local orders for this pos are
                        // removed, so a later openLocalPos() finds no stored types and fetches
                        // them again.
                        DBReserveUtils.deleteReserveOrderMsgs(context, CommonFileds.currentStore.stores_id, posBean.pos_id);
                        deleteLocalOrder(posBean);
                        // The bean takes the server's close date, cash sum, cash control and
                        // history status. It is then saved and redrawn and stops being the current
                        // pos.
                        posBean.close_date = body.close_date;
                        posBean.cash_sum = body.cash_sum;
                        posBean.cash_control = body.cash_control;
                        posBean.history_status = body.history_status;
                        DBPosUtils.updatePosBean(context, CommonFileds.currentStore.stores_id, posBean);
                        posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                        CommonFileds.currentPos = null;
                        if (isNeedPrint) {
                            // Without a loaded info block, only the remaining cash on the receipt
                            // is updated.
                            if (myCurrentResponse != null) {
                                if (myCurrentResponse.pos_history_info != null) {
                                    myCurrentResponse.pos_history_info.close_price = body.cash_sum;
                                    // The withdrawal total printed on the close receipt grows by
                                    // the cash taken out at closing: the cash known when the
                                    // statement dialog was loaded less the cash the server reports
                                    // after closing. For example, 500 and 200 add 300 to
                                    // qu_price_sum. This must run before cash_sum is overwritten on
                                    // the next line, or the difference is always 0.
                                    myCurrentResponse.pos_history_info.qu_price_sum += (myCurrentResponse.cash_sum - body.cash_sum);
                                }
                                // The printed remaining cash becomes the server's value after
                                // closing.
                                myCurrentResponse.cash_sum = body.cash_sum;
                            }
                            // The receipt comes from printlocal() or print(), which the listener
                            // set in initPrinter() calls from toPrint; both read
                            // myCurrentResponse.
                            myNewPrinter.connectUSBPrinter(false, null);
                        }
                    }
                } else {
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ClosePosResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Loads the cached list first so rows appear at once, then asks the server when online.
     * Offline, the cached rows stay on screen; if there are none, a tappable no-network prompt
     * replaces the grid.
     */
    public void refreshPosList(boolean isSearch) {
        getPOSListFromLocal();
        if (CommonUtils.isNetworkConnected(context)) {
            if (posBeans.size() > 0) {
                iv_progress.setVisibility(View.GONE);
                tv_prompt.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            getPOSListFromServer(false);
        } else {
            MyToast.showToastInCenter(context, str_bad_net);
            iv_progress.setVisibility(View.GONE);
            if (posBeans.size() > 0) {
                tv_prompt.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                tv_prompt.setText(str_bad_net + "\n\n" + str_click_refresh);
                tv_prompt.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the progress image and shows the grid if posBeans has rows, or the prompt if it has
     * none. A null or blank msg keeps the previous prompt text. Successful loads also call this
     * with the no-data text, so the prompt reads correctly whenever the list is empty.
     */
    private void onAskFailure(String msg) {
        iv_progress.setVisibility(View.GONE);
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim() + "\n\n" + str_click_refresh);
        }
        if (posBeans.size() > 0) {
            tv_prompt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tv_prompt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets applyLoadedPosList() pick the initial filter from an open pos on the first load only.
     */
    private boolean isFirstGoThis = true;

    /**
     * Fetches the store's pos list filtered by the trimmed search text, then replaces both lists,
     * the stored rows and the shared device lists. With no current store, it dismisses the wait
     * dialog and returns.
     */
    public void getPOSListFromServer(final boolean isSearch) {
        if (CommonFileds.currentStore == null) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            return;
        }
        final RetailPosRequest request = new RetailPosRequest();
        request.pos_name = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        getAPIService();
        mAPIService.getPOSList(sessionId, request).enqueue(new Callback<RetailPosResponse>() {
            @Override
            public void onResponse(Call<RetailPosResponse> call, Response<RetailPosResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RetailPosResponse body = response.body();
                    if (body.status == -5) {
                        if (body.msg != null && body.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, body.msg.trim());
                        }
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1 || body.list == null || body.list.size() == 0) {
                        // A -1 status or an empty list keeps the displayed rows, and the error
                        // prompt shows only when no rows are displayed.
                        if (body.msg != null && body.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, body.msg.trim());
                        }
                        if (posBeans.size() == 0) {
                            onAskFailure(response.message());
                        }
                    } else {
                        // Carries each pos's is_switch_on across reloads, keyed by pos_id as a
                        // string. Only beans in the filtered posBeans supply state, so a bean
                        // hidden by the filter comes back false. If pos 7 is shown with the switch
                        // on and the server returns 7 and 9, pos 7 stays true and pos 9 starts
                        // false.
                        HashMap<String, Boolean> posStateMap = new HashMap<>();
                        for (PosBean posBean : posBeans) {
                            posStateMap.put(posBean.pos_id + "", posBean.is_switch_on);
                        }
                        for (PosBean posBean : body.list) {
                            Object isSwitchOn = posStateMap.get(posBean.pos_id + "");
                            if (isSwitchOn != null && isSwitchOn instanceof Boolean) {
                                posBean.is_switch_on = (Boolean) isSwitchOn;
                            } else {
                                posBean.is_switch_on = false;
                            }
                            posStateMap.put(posBean.pos_id + "", posBean.is_switch_on);
                        }


                        // Both lists are refilled in place before applyLoadedPosList() picks the
                        // current pos from the new rows.
                        posBeans_all.clear();
                        posBeans_all.addAll(body.list);
                        posBeans.clear();
                        doBeans();

                        applyLoadedPosList(request.stores_id);

                        // Must follow applyLoadedPosList(), which sets the CommonFileds.currentPos
                        // whose payment types are restored here.
                        reGetPayTypes();

                        // The store's stored rows are replaced by posBeans, the filtered list.
                        DBPosUtils.deletePosBeans(context, request.stores_id);
                        DBPosUtils.insertPosBeans(context, posBeans);

                        onAskFailure(str_no_data);
                    }
                } else {
                    if (response.code() == 404) {
                        // The 404 helper's return value becomes the prompt text.
                        onAskFailure(CommonUtils.toastNotFountApiMsg(context, call));
                    } else {
                        if (posBeans.size() == 0) {
                            onAskFailure(response.message());
                        }
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
                // The wait dialog is dismissed after every response, whatever its status.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RetailPosResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                if (posBeans.size() == 0) {
                    onAskFailure(t.getMessage());
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // A transport failure also makes the activity rebuild its services.
                context.initService();
            }
        });
    }

    /**
     * Sends the same request as the other overload. A status 1 answer, however, only rebuilds the
     * device IP and printer lists and restarts the TCP client; the displayed rows and the cache
     * stay as they are. After any response or failure, v is clicked, so its click action runs once
     * the lists are rebuilt.
     */
    public void getPOSListFromServer(final View v) {
        if (CommonFileds.currentStore == null) {
            waitDialog.dismiss();
            return;
        }
        final RetailPosRequest request = new RetailPosRequest();
        request.pos_name = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        getAPIService();
        mAPIService.getPOSList(sessionId, request).enqueue(new Callback<RetailPosResponse>() {
            @Override
            public void onResponse(Call<RetailPosResponse> call, Response<RetailPosResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RetailPosResponse body = response.body();
                    if (body.status == -5) {
                        if (body.msg != null && body.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, body.msg.trim());
                        }
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1 || body.list == null || body.list.size() == 0) {
                        if (body.msg != null && body.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, body.msg.trim());
                        }
                        if (posBeans.size() == 0) {
                            onAskFailure(response.message());
                        }
                    } else {
                        if (body.status == 1) {
                            setStoreDeviceIp(request.stores_id, body.list, true);
                        }
                    }
                } else {
                    if (response.code() == 404) {
                        onAskFailure(CommonUtils.toastNotFountApiMsg(context, call));
                    } else {
                        if (posBeans.size() == 0) {
                            onAskFailure(response.message());
                        }
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                if (v != null) {
                    v.performClick();
                }
            }

            @Override
            public void onFailure(Call<RetailPosResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                if (posBeans.size() == 0) {
                    onAskFailure(t.getMessage());
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                context.initService();

                if (v != null) {
                    v.performClick();
                }
            }
        });
    }

    /**
     * Restores the current pos's payment types from the database after a reload, but only when it
     * has no list yet. An existing list, even an empty one, is kept.
     */
    private void reGetPayTypes() {
        if (CommonFileds.currentStore == null || CommonFileds.currentPos == null) {
            return;
        }

        if (CommonFileds.currentPos.pos_list != null) {
            return;
        }

        List<PayType> mylist = DBPosUtils.getPayTypes(context, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_id);
        if (mylist != null && mylist.size() > 0) {
            CommonFileds.currentPos.pos_list = new ArrayList<>();
            if (mylist != null) {
                CommonFileds.currentPos.pos_list.addAll(mylist);
            }
        }
    }

    /**
     * Shows the progress image, loads the store's stored rows filtered by the search text and
     * rebuilds posBeans. With no current store, it returns with the progress image still visible.
     */
    public void getPOSListFromLocal() {
        iv_progress.setVisibility(View.VISIBLE);
        tv_prompt.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        RetailPosRequest request = new RetailPosRequest();
        request.pos_name = et_search.getText().toString().trim();
        request.userid = userId;
        if (CommonFileds.currentStore != null) {
            request.stores_id = CommonFileds.currentStore.stores_id;
        } else {
            return;
        }
        List<PosBean> mylist = DBPosUtils.getPosBeans(context, CommonFileds.currentStore.stores_id, et_search.getText().toString());
        posBeans_all.clear();
        posBeans.clear();
        if (mylist != null) {
            posBeans_all.addAll(mylist);
            posBeans.clear();
            doBeans();
        }

        // An empty result leaves the progress image up while a server load may still fill the
        // list.
        if (posBeans.size() > 0) {
            applyLoadedPosList(request.stores_id);
        } else {
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after each successful local or server load. It recomputes the current pos and kitchen
     * pos, picks the initial filter and automatic action on the first load, then rebuilds the
     * device lists from posBeans_all and shows the grid.
     */
    private void applyLoadedPosList(int stores_id) {
        // Both are cleared first, so a pos that is no longer open stops being current. Among beans
        // with history_status 1, printers and follow machines become the kitchen pos and every
        // other kind becomes currentPos. When several match, the last one in posBeans wins.
        CommonFileds.currentPos = null;
        MyApplication.getInstance().currentKitchenPos = null;
        boolean hasOpenHistory = false;
        for (PosBean posBean : posBeans) {
            if (posBean.history_status == 1) {
                hasOpenHistory = true;
            }
            posBean.stores_id = stores_id;
            if (posBean.history_status == 1) {
                if (posBean.is_printer == 1) {
                    MyApplication.getInstance().currentKitchenPos = posBean;
                } else if (posBean.is_follow == 1) {
                    MyApplication.getInstance().currentKitchenPos = posBean;
                } else {
                    CommonFileds.currentPos = posBean;
                    // For is_cashier and is_tangshi, the pending local-mode orders and the
                    // wait-number range for that history are loaded.
                    if (posBean.is_cashier == 1 || posBean.is_tangshi == 1) {
                        getLocalModeOrders(CommonFileds.currentPos);
                        getLocalWaitNums(CommonFileds.currentPos);
                    }
                }
            }
        }

        if (posTypeBeans == null) {
            getPosTypeBeans();
        }
        if (isFirstGoThis) {
            isFirstGoThis = false;
            if (hasOpenHistory) {
                // The filter switches to the type of the first bean with history_status 1. Both
                // breaks are required, because selectBean() clears and refills posBeans while this
                // loop iterates it. Asking the iterator for another element would throw
                // ConcurrentModificationException.
                for (PosBean bean : posBeans) {
                    if (bean.history_status == 1) {
                        currentType = getPosType(bean);
                        for (PosTypeBean typeBean : posTypeBeans) {
                            if (typeBean.type == currentType) {
                                selectBean(typeBean);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }

        // The stored type, the one-click repair flag and the vending store id come from
        // LocalPreference and choose the first automatic action below.
        String needToType = LocalPreference.getInstance(context).getString("flag_is_need_to_type");

        // 是否一件修复标识
        boolean isOneClickRepair = LocalPreference.getInstance(context).getBoolean("flag_is_one_click_repair", false);

        // 是否是自动售货机直接进入
        int vendingMachine = LocalPreference.getInstance(context).getInt("vending_machine");

        if (isFirst) {
            isFirst = false;
            // The vending_machine preference holds a store id, as compared in
            // removeVendingMachineFlag(); a value equal to this store's id means the store is
            // flagged. The first
            // time, control is handed to the update page and the method returns early. That return
            // also skips setStoreDeviceIp() and the list visibility update below.
            if (vendingMachine > 0 && vendingMachine == stores_id) {
                // isFirst is already false, so after this early return later loads skip the whole
                // first-load block, including this redirect.
                if (!isVendingMachineUpdated) {
                    isVendingMachineUpdated = true;
                    CommonFileds.manageActivity.isNeedToOpenPos = true;
                    CommonFileds.manageActivity.openPosView = tv_just_auto_vending;
                    try {
                        context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                    } catch (Exception e) {

                    }
                    return;
                }
                // Reached when isVendingMachineUpdated was already true. The checker is loaded and
                // message 4 opens currentPos after 2 seconds.
                CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));
                autoJumpHandler.sendEmptyMessageDelayed(4, 2 * 1000);
            } else if (needToType == null) {
                showDialogToAskIntoPosDialog();
            } else if (needToType != null && MyApplication.getInstance().currentKitchenPos != null && needToType.equals("kitchen")) {
                // A stored "kitchen" type with an open kitchen pos reopens it through message 3
                // after 2 seconds.
                autoJumpHandler.sendEmptyMessageDelayed(3, 2 * 1000);
            } else if (isOneClickRepair && CommonFileds.currentPos != null && (needToType.equals("tangshi_pos") || needToType.equals("normal_pos"))) {
                // One-click repair scrolls the current pos into view, so message 2 can find its
                // row and click its open button.
                recyclerView.scrollToPosition(posBeans.indexOf(CommonFileds.currentPos));
                autoJumpHandler.sendEmptyMessageDelayed(2, 2 * 1000);
            } else if (CommonFileds.currentPos != null && needToType.equals("manager")) {
                if (CommonUtils.isNetworkConnected(context)) {
                    uploadPosStatusMsg(CommonFileds.currentPos.pos_id);
                }
                autoJumpHandler.sendEmptyMessageDelayed(1, 2 * 1000);
            } else if (CommonFileds.currentPos != null && needToType.equals("caller")) {
                if (CommonUtils.isNetworkConnected(context)) {
                    uploadPosStatusMsg(CommonFileds.currentPos.pos_id);
                }
            } else {
                // Any other combination, including a stored type whose pos is not open, falls back
                // to the ask dialog.
                showDialogToAskIntoPosDialog();
            }
        }

        // Device lists are built from the unfiltered list, so every device is known whatever
        // filter is shown. The TCP client is not restarted here.
        setStoreDeviceIp(stores_id, posBeans_all, false);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        posAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter hides the posBeans field, so the caller chooses the source list. applyLoadedPosList()
     * passes posBeans_all, and getPOSListFromServer(View) passes the raw server list. All
     * per-store device lists and the global IP lists are rebuilt from scratch on each call.
     */
    private void setStoreDeviceIp(int stores_id, ArrayList<PosBean> posBeans, boolean isNeedRefreshTcp) {
        // currentStore's device and printer lists are created when missing and emptied otherwise.
        // printerMsgs and printerMsgsALL are created and cleared together, as are followMsgs and
        // followMsgsAll.
        if (CommonFileds.currentStore != null) {
            if (CommonFileds.currentStore.tcpDeviceIps == null) {
                CommonFileds.currentStore.tcpDeviceIps = new ArrayList<>();
            } else {
                CommonFileds.currentStore.tcpDeviceIps.clear();
            }
        }
        if (CommonFileds.currentStore != null) {
            if (CommonFileds.currentStore.printerMsgs == null) {
                CommonFileds.currentStore.printerMsgs = new ArrayList<>();
                CommonFileds.currentStore.printerMsgsALL = new ArrayList<>();
            } else {
                CommonFileds.currentStore.printerMsgs.clear();
                CommonFileds.currentStore.printerMsgsALL.clear();
            }
        }

        if (CommonFileds.currentStore != null) {
            if (CommonFileds.currentStore.followMsgs == null) {
                CommonFileds.currentStore.followMsgs = new ArrayList<>();
                CommonFileds.currentStore.followMsgsAll = new ArrayList<>();
            } else {
                CommonFileds.currentStore.followMsgs.clear();
                CommonFileds.currentStore.followMsgsAll.clear();
            }
        }
        ArrayList<PosBean> managers = new ArrayList<>();
        String currentIpAddress = NetUtils.NetworkInformation.sharedManager().getIPAddress();

        // The global IP lists and the printer id map are emptied too, so each call leaves only the
        // devices of the given list plus the fixed internet entry.
        CommonFileds.cashRegisterIps.clear();
        CommonFileds.callingMachineIps.clear();
        CommonFileds.termianlMachineIps.clear();
        CommonFileds.managerMachineIps.clear();
        CommonFileds.currentStore.hm_printerPosIdAll.clear();
        if (posBeans != null) {
            for (PosBean posBean : posBeans) {
                posBean.stores_id = stores_id;
                // Any bean with a non-blank address, whatever its kind, is listed as a TCP device.
                // The entry whose address matches this device is shown in brackets, so Front
                // becomes [ Front ].
                if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                    TcpDeviceIp tcpDeviceIp = new TcpDeviceIp();
                    tcpDeviceIp.ip = posBean.tcp_ipaddr;
                    tcpDeviceIp.pos_name = posBean.pos_name;
                    if (currentIpAddress.equals(posBean.tcp_ipaddr)) {
                        tcpDeviceIp.pos_name = "[ " + posBean.pos_name + " ]";
                    }
                    CommonFileds.currentStore.tcpDeviceIps.add(tcpDeviceIp);
                }

                // Kinds are tested in else-if order, so a bean flagged as both printer and cashier
                // is listed only as a printer. A printer with an address and a name goes into
                // printerMsgs, printerMsgsALL and the id map. One without an address goes only
                // into printerMsgsALL and the map, and one with an address but a blank name is
                // left out.
                if (posBean.is_printer == 1) {
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        if (posBean.pos_name != null && posBean.pos_name.trim().length() > 0) {
                            StoreBean.PrinterMsg printerMsg = new StoreBean.PrinterMsg(posBean.pos_id, posBean.pos_name, posBean.tcp_ipaddr, posBean.tcp_ipport);
                            printerMsg.type = "printer";
                            CommonFileds.currentStore.printerMsgs.add(printerMsg);
                            CommonFileds.currentStore.printerMsgsALL.add(printerMsg);

                            CommonFileds.currentStore.hm_printerPosIdAll.put(printerMsg.printer_id, printerMsg);
                        }
                    } else {
                        StoreBean.PrinterMsg printerMsg = new StoreBean.PrinterMsg(posBean.pos_id, posBean.pos_name, posBean.tcp_ipaddr, posBean.tcp_ipport);
                        printerMsg.type = "printer";
                        CommonFileds.currentStore.printerMsgsALL.add(printerMsg);

                        CommonFileds.currentStore.hm_printerPosIdAll.put(printerMsg.printer_id, printerMsg);
                    }
                } else if (posBean.is_follow == 1) {
                    // Follow machines use the same rules as printers but have no id map.
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        if (posBean.pos_name != null && posBean.pos_name.trim().length() > 0) {
                            StoreBean.PrinterMsg followMachine = new StoreBean.PrinterMsg(posBean.pos_id, posBean.pos_name, posBean.tcp_ipaddr, posBean.tcp_ipport);
                            followMachine.type = "follow";
                            CommonFileds.currentStore.followMsgs.add(followMachine);
                            CommonFileds.currentStore.followMsgsAll.add(followMachine);
                        }
                    } else {
                        StoreBean.PrinterMsg followMachine = new StoreBean.PrinterMsg(posBean.pos_id, posBean.pos_name, posBean.tcp_ipaddr, posBean.tcp_ipport);
                        followMachine.type = "follow";
                        CommonFileds.currentStore.followMsgsAll.add(followMachine);
                    }
                } else if (posBean.is_nummachine == 1) {
                    // Number machines, terminals, cashiers and managers are listed only when they
                    // have an address. Managers are also collected for printerMsgs.
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        CallingMachineIp callingMachineIp = new CallingMachineIp();
                        callingMachineIp.ip = posBean.tcp_ipaddr;
                        callingMachineIp.pos_name = posBean.pos_name;
                        CommonFileds.callingMachineIps.add(callingMachineIp);
                    }
                } else if (posBean.is_terminal == 1) {
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        CallingMachineIp terminalIp = new CallingMachineIp();
                        terminalIp.ip = posBean.tcp_ipaddr;
                        terminalIp.pos_name = posBean.pos_name;
                        CommonFileds.termianlMachineIps.add(terminalIp);
                    }
                } else if (posBean.is_cashier == 1) {
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        CallingMachineIp cashRegisterIp = new CallingMachineIp();
                        cashRegisterIp.ip = posBean.tcp_ipaddr;
                        cashRegisterIp.pos_name = posBean.pos_name;
                        CommonFileds.cashRegisterIps.add(cashRegisterIp);
                    }
                } else if (posBean.is_manager == 1) {
                    if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
                        CallingMachineIp callingMachineIp = new CallingMachineIp();
                        callingMachineIp.ip = posBean.tcp_ipaddr;
                        callingMachineIp.pos_name = posBean.pos_name;
                        CommonFileds.managerMachineIps.add(callingMachineIp);
                        managers.add(posBean);
                    }
                } else if (posBean.is_customerservice == 1) {
                    // PC端
                }
            }
        }

        // 固定添加外网地址，用于判断网络是否正常
        TcpDeviceIp internetIp = new TcpDeviceIp();
        // Added after the loop, so this is the last TCP device entry.
        internetIp.ip = "www.qq.com";
        internetIp.pos_name = "[ Internet ]";
        CommonFileds.currentStore.tcpDeviceIps.add(internetIp);

        // Named managers are appended to printerMsgs as type "manager", after all printers, but
        // not to printerMsgsALL.
        for (PosBean manager : managers) {
            if (manager.pos_name != null && manager.pos_name.trim().length() > 0) {
                StoreBean.PrinterMsg printerMsg = new StoreBean.PrinterMsg(manager.pos_id, manager.pos_name, manager.tcp_ipaddr, manager.tcp_ipport);
                printerMsg.type = "manager";
                CommonFileds.currentStore.printerMsgs.add(printerMsg);
            }
        }

        // Only the View overload of getPOSListFromServer() passes true.
        if (isNeedRefreshTcp) {
            CommonFileds.manageActivity.startTcpPrinterClient();
        }
    }

    /**
     * Cancels every pending automatic jump, codes 1 to 5, so a manual choice or a started open is
     * not followed by a delayed one.
     */
    public void removeFromAutoJumpHandler() {
        autoJumpHandler.removeMessages(1);
        autoJumpHandler.removeMessages(2);
        autoJumpHandler.removeMessages(3);
        autoJumpHandler.removeMessages(4);
        autoJumpHandler.removeMessages(5);
    }

    /**
     * Runs the delayed automatic jumps on the thread that created the fragment, since Handler()
     * binds to that thread's Looper. Code 1 opens the manager screen, 2 clicks the current row's
     * open button, 3 opens the kitchen pos, 4 opens the current pos locally, and 5 asks for the
     * password or opens locally.
     */
    private Handler autoJumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://进入管理机界面
                    startActivity(new Intent(context, ManagerMachineActivity.class));
                    break;
                case 3://进入厨房界面
                    openPrinterPos(MyApplication.getInstance().currentKitchenPos);
                    break;
                case 4:
                    openLocalPos(CommonFileds.currentPos);
                    break;
                case 2:
                    if (CommonFileds.currentPos == null) {
                        return;
                    }
                    // When the current row is not bound, findViewHolderForAdapterPosition()
                    // returns null, the resulting exception is ignored, and nothing happens.
                    try {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(posBeans.indexOf(CommonFileds.currentPos));
                        PosAdapter.StoreViewHolder targetView = (PosAdapter.StoreViewHolder) viewHolder;
                        targetView.tv_open.performClick();
                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    if (CommonFileds.currentPos == null) {
                        return;
                    }
                    CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));
                    // history_status 0 or 2 needs the password first, as in the ask dialog.
                    if (CommonFileds.currentPos.history_status == 0 || CommonFileds.currentPos.history_status == 2) {
                        inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
                    } else {
                        openLocalPos(CommonFileds.currentPos);
                    }
                    break;
            }
        }
    };
    /**
     * Widths in GB2312 bytes for the middle and right columns of the receipt table being printed.
     * All three tables share them, so a setNeedLength method must run right before each table's
     * header.
     */
    private int maxMiddle = 0;
    private int maxRight = 0;

    /**
     * Loads the pos's current cash from the server, writes it into the adapter's bean and opens
     * the opening-cash dialog in the store's currency. That dialog's confirm calls openPos().
     */
    public void getCashMsgByPosId(final PosBean posBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        GetPosCashRequest request = new GetPosCashRequest();
        request.userid = userId;
        request.pos_id = posBean.pos_id;
        request.stores_id = CommonFileds.currentStore.stores_id;
        getAPIService();
        mAPIService.getCashMsgByPosId(sessionId, request).enqueue(new Callback<GetPosCashResponse>() {
            @Override
            public void onResponse(Call<GetPosCashResponse> call, Response<GetPosCashResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    GetPosCashResponse body = response.body();
                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else if (body.status == 1) {
                        posAdapter.updatePosCashSum(posBean, body.cash_sum);
                        openNewCashierDialog.showDialog(CommonFileds.currentStore.currency1, posBean);
                    } else {
                        MyToast.showToastInCenter(context, body.msg);
                    }
                } else {
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPosCashResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Returns all stored table categories, or an empty list when the DAO is missing or the query
     * fails.
     */
    public List<TableCategoryBean> getLocalTableCategory() {
        Dao tableCategoryDao = getDataBaseHelper().getLastDao(TableCategoryBean.class);
        if (tableCategoryDao != null) {
            try {
                return (List<TableCategoryBean>) tableCategoryDao.queryBuilder().query();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Deletes LocalOrderBean and LocalCartBean rows with the bean's pos_history_id. A missing DAO
     * or a failing delete affects only that table.
     */
    private void deleteLocalOrder(PosBean posBean) {
        Dao localDao = getDataBaseHelper().getLastDao(LocalOrderBean.class);
        if (localDao != null) {
            try {
                DeleteBuilder builder = localDao.deleteBuilder();
                Where where = builder.where();
                where.eq("pos_history_id", posBean.pos_history_id);
                builder.delete();
            } catch (Exception e) {
            }
        }
        localDao = getDataBaseHelper().getLastDao(LocalCartBean.class);
        if (localDao != null) {
            try {
                DeleteBuilder builder = localDao.deleteBuilder();
                Where where = builder.where();
                where.eq("pos_history_id", posBean.pos_history_id);
                builder.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Printer used for the cash box in openPos() and for the closing receipt.
     */
    public MyNewPrinter myNewPrinter;

    public ChooseUSBDialog usbDialog;

    /**
     * Creates the USB chooser and the printer. The listener's toPrint prints the closing receipt
     * on the built-in printer when printInLocal is set, and as ESC commands otherwise.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG operflag, Object obj) {

            }

            @Override
            public void toPrint(boolean printInLocal, KitchenBeanNew bean) {
                if (printInLocal) {
                    printlocal();
                } else {
                    print();
                }
            }
        });
    }

    /**
     * Statement snapshot kept by closePos() when printing. While it is null, both print methods
     * return without printing.
     */
    private GetPosHistoryByIdResponse myCurrentResponse;

    /**
     * Prints the closing statement on the built-in printer. It prints a header with times and
     * cashier, then the cash and sales totals, then up to three tables for order types, payment
     * types and online payments.
     */
    private void printlocal() {
        if (myCurrentResponse == null) {
            return;
        }

        // Divider printed before each table.
        String line = PrintUtils.getDividerStr(context) + "\n";

        // The currency line is skipped when the store has none, and a value of ¥, ￥ or both
        // together prints as ￥.
        String cash_type = CommonFileds.currentStore.currency1;
        if (cash_type == null || cash_type.trim().length() <= 0) {
            cash_type = "";
        } else {
            if ("¥￥".contains(cash_type)) {
                cash_type = "￥";
            }
        }

        // printlocal() drives the built-in printer line by line. Any exception abandons the rest
        // of the receipt and is shown to the cashier.
        PrinterAPI mPrinter = myNewPrinter.getLocalPrinter();

        try {
            mPrinter.setAlignMode(0);
            mPrinter.setCharSize(0, 0);
            mPrinter.printString(CommonUtils.getPrintStoreName() + "\n\n");

            mPrinter.setAlignMode(1);
            mPrinter.setCharSize(1, 1);
            mPrinter.printString(myCurrentResponse.pos_history_info.pos_name + "\n\n");

            mPrinter.setAlignMode(0);
            mPrinter.setCharSize(0, 0);
            mPrinter.printString(PrintUtils.printTwoData(context, str_pos_id, "" + myCurrentResponse.pos_history_info.pos_history_id) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_start_time, myCurrentResponse.pos_history_info.open_date) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_print_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_cashier, myCurrentResponse.pos_history_info.pos_login_username) + "\n");
            if (cash_type.length() > 0) {
                mPrinter.printString(PrintUtils.printTwoData(context, str_cash_type, cash_type) + "\n");
            }
            mPrinter.printString(PrintUtils.printTwoData(context, str_start_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.open_price)) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_close_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.close_price)) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_cun_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.cun_price_sum)) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_tixian_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.qu_price_sum)) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_cash_surplus, CommonUtils.doubleToString(myCurrentResponse.cash_sum)) + "\n");

            mPrinter.printString(PrintUtils.printTwoData(context, str_total_sales, CommonUtils.doubleToString(myCurrentResponse.sell_price)) + "\n");
            // Refund, discount and cash turnover are printed as absolute values, so a value of
            // -12.5 is formatted as 12.5.
            mPrinter.printString(PrintUtils.printTwoData(context, str_tuikuan_money, CommonUtils.doubleToString(Math.abs(myCurrentResponse.tuikuan_org_price))) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_turnover, CommonUtils.doubleToString(myCurrentResponse.jing_org_price)) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_discounted_price, CommonUtils.doubleToString(Math.abs(myCurrentResponse.gwk_all_price))) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_cash_turnover, CommonUtils.doubleToString(Math.abs(myCurrentResponse.shiji_org_price))) + "\n");
            mPrinter.printString(PrintUtils.printTwoData(context, str_deleted_order_number, "" + myCurrentResponse.del_order_count) + "\n");

            // Each table prints only when it has rows, and its column widths are recomputed from
            // its own rows right before its header.
            if (myCurrentResponse.order_type_arr != null && myCurrentResponse.order_type_arr.list != null && myCurrentResponse.order_type_arr.list.size() > 0) {
                mPrinter.printString(line);
                setNeedLength2(myCurrentResponse.order_type_arr.list);
                mPrinter.printString(PrintUtils.printThreeData2(context, str_order_type, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.OrderTypeBean payType : myCurrentResponse.order_type_arr.list) {
                    mPrinter.printString(PrintUtils.printThreeData2(context, payType.name, "" + payType.count, CommonUtils.doubleToString(payType.yingye_price), maxMiddle, maxRight, false) + "\n");
                }
            }

            if (myCurrentResponse.list != null && myCurrentResponse.list.size() > 0) {
                mPrinter.printString(line);
                setNeedLength(myCurrentResponse.list);
                mPrinter.printString(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.PayTypeMsg payType : myCurrentResponse.list) {
                    mPrinter.printString(PrintUtils.printThreeData2(context, payType.pay_name, "" + payType.all_order_id, CommonUtils.doubleToString(payType.shiji_price_sum), maxMiddle, maxRight, false) + "\n");
                }
            }

            if (myCurrentResponse.online_data != null && myCurrentResponse.online_data.size() > 0) {
                mPrinter.printString(line);
                // The online table title is prefixed with the online date when the server sent a
                // non-blank one.
                if (myCurrentResponse.online_date != null && myCurrentResponse.online_date.trim().length() > 0) {
                    mPrinter.printString(myCurrentResponse.online_date.trim() + " " + str_online_payment_statistics + "\n");
                } else {
                    mPrinter.printString(str_online_payment_statistics + "\n");
                }
                setNeedLength3(myCurrentResponse.online_data);
                mPrinter.printString(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.PayTypeMsg_Online payType : myCurrentResponse.online_data) {
                    mPrinter.printString(PrintUtils.printThreeData2(context, payType.name, "" + payType.count, CommonUtils.doubleToString(payType.yingye_money), maxMiddle, maxRight, false) + "\n");
                }
            }

            // Feeds two lines before cutting the paper.
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(66, 0);
        } catch (final Exception e) {
            e.printStackTrace();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyToast.showToastInCenter(context, e.toString());
                }
            });
        }
    }

    /**
     * Sets maxMiddle and maxRight to the widest of the header label and every row value, measured
     * in GB2312 bytes: a Chinese character counts 2 and an ASCII digit 1. A two-character Chinese
     * header with counts 3 and 125 gives maxMiddle 4. An amount formatted as 1234.50 gives
     * maxRight 7 when that beats the header. A null list keeps the header widths.
     */
    private void setNeedLength(ArrayList<GetPosHistoryByIdResponse.PayTypeMsg> list) {
        // Both widths restart from the header labels, so widths from an earlier table do not carry
        // over.
        maxMiddle = str_order_count.getBytes(Charset.forName("GB2312")).length;
        maxRight = str_money.getBytes(Charset.forName("GB2312")).length;

        if (list != null) {
            for (GetPosHistoryByIdResponse.PayTypeMsg payType : list) {
                int middleLength = ("" + payType.all_order_id).getBytes(Charset.forName("GB2312")).length;
                if (maxMiddle < middleLength) {
                    maxMiddle = middleLength;
                }
                int rightLength = CommonUtils.doubleToString(payType.shiji_price_sum).getBytes(Charset.forName("GB2312")).length;
                if (maxRight < rightLength) {
                    maxRight = rightLength;
                }
            }
        }
    }

    /**
     * Same width rule, measuring count and yingye_price.
     */
    private void setNeedLength2(ArrayList<GetPosHistoryByIdResponse.OrderTypeBean> list) {
        maxMiddle = str_order_count.getBytes(Charset.forName("GB2312")).length;
        maxRight = str_money.getBytes(Charset.forName("GB2312")).length;

        if (list != null) {
            for (GetPosHistoryByIdResponse.OrderTypeBean payType : list) {
                int middleLength = ("" + payType.count).getBytes(Charset.forName("GB2312")).length;
                if (maxMiddle < middleLength) {
                    maxMiddle = middleLength;
                }
                int rightLength = CommonUtils.doubleToString(payType.yingye_price).getBytes(Charset.forName("GB2312")).length;
                if (maxRight < rightLength) {
                    maxRight = rightLength;
                }
            }
        }
    }

    /**
     * Same width rule, measuring count and yingye_money.
     */
    private void setNeedLength3(ArrayList<GetPosHistoryByIdResponse.PayTypeMsg_Online> list) {
        maxMiddle = str_order_count.getBytes(Charset.forName("GB2312")).length;
        maxRight = str_money.getBytes(Charset.forName("GB2312")).length;

        if (list != null) {
            for (GetPosHistoryByIdResponse.PayTypeMsg_Online payType : list) {
                int middleLength = ("" + payType.count).getBytes(Charset.forName("GB2312")).length;
                if (maxMiddle < middleLength) {
                    maxMiddle = middleLength;
                }
                int rightLength = CommonUtils.doubleToString(payType.yingye_money).getBytes(Charset.forName("GB2312")).length;
                if (maxRight < rightLength) {
                    maxRight = rightLength;
                }
            }
        }
    }

    /**
     * Builds the same closing statement as printlocal(), with the same sections in the same order,
     * as ESC commands and hands it to MyPrinter.
     */
    private void print() {
        if (myCurrentResponse == null) {
            return;
        }

        String line = PrintUtils.getDividerStr(context) + "\n";

        String cash_type = CommonFileds.currentStore.currency1;
        if (cash_type == null || cash_type.trim().length() <= 0) {
            cash_type = "";
        } else {
            if ("¥￥".contains(cash_type)) {
                cash_type = "￥";
            }
        }

        // Starts from a printer reset with left-aligned normal text, centres the pos name at
        // double width and height with extra print modes, then switches back.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        esc.addText(CommonUtils.getPrintStoreName() + "\n\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(myCurrentResponse.pos_history_info.pos_name + "\n\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        esc.addText(PrintUtils.printTwoData(context, str_pos_id, "" + myCurrentResponse.pos_history_info.pos_history_id) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_start_time, myCurrentResponse.pos_history_info.open_date) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_print_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cashier, myCurrentResponse.pos_history_info.pos_login_username) + "\n");
        if (cash_type.length() > 0) {
            esc.addText(PrintUtils.printTwoData(context, str_cash_type, cash_type) + "\n");
        }
        esc.addText(PrintUtils.printTwoData(context, str_start_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.open_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_close_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.close_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cun_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.cun_price_sum)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_tixian_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.qu_price_sum)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cash_surplus, CommonUtils.doubleToString(myCurrentResponse.cash_sum)) + "\n");

        esc.addText(PrintUtils.printTwoData(context, str_total_sales, CommonUtils.doubleToString(myCurrentResponse.sell_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_tuikuan_money, CommonUtils.doubleToString(Math.abs(myCurrentResponse.tuikuan_org_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_turnover, CommonUtils.doubleToString(myCurrentResponse.jing_org_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_discounted_price, CommonUtils.doubleToString(Math.abs(myCurrentResponse.gwk_all_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cash_turnover, CommonUtils.doubleToString(Math.abs(myCurrentResponse.shiji_org_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_deleted_order_number, "" + myCurrentResponse.del_order_count) + "\n");

        if (myCurrentResponse.order_type_arr != null && myCurrentResponse.order_type_arr.list != null && myCurrentResponse.order_type_arr.list.size() > 0) {
            esc.addText(line);
            setNeedLength2(myCurrentResponse.order_type_arr.list);
            esc.addText(PrintUtils.printThreeData2(context, str_order_type, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.OrderTypeBean payType : myCurrentResponse.order_type_arr.list) {
                esc.addText(PrintUtils.printThreeData2(context, payType.name, "" + payType.count, CommonUtils.doubleToString(payType.yingye_price), maxMiddle, maxRight, false) + "\n");
            }
        }

        if (myCurrentResponse.list != null && myCurrentResponse.list.size() > 0) {
            esc.addText(line);
            setNeedLength(myCurrentResponse.list);
            esc.addText(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.PayTypeMsg payType : myCurrentResponse.list) {
                esc.addText(PrintUtils.printThreeData2(context, payType.pay_name, "" + payType.all_order_id, CommonUtils.doubleToString(payType.shiji_price_sum), maxMiddle, maxRight, false) + "\n");
            }
        }

        if (myCurrentResponse.online_data != null && myCurrentResponse.online_data.size() > 0) {
            esc.addText(line);
            if (myCurrentResponse.online_date != null && myCurrentResponse.online_date.trim().length() > 0) {
                esc.addText(myCurrentResponse.online_date.trim() + " " + str_online_payment_statistics + "\n");
            } else {
                esc.addText(str_online_payment_statistics + "\n");
            }
            setNeedLength3(myCurrentResponse.online_data);
            esc.addText(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.PayTypeMsg_Online payType : myCurrentResponse.online_data) {
                esc.addText(PrintUtils.printThreeData2(context, payType.name, "" + payType.count, CommonUtils.doubleToString(payType.yingye_money), maxMiddle, maxRight, false) + "\n");
            }
        }

        // Feeds five lines, then cuts.
        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);
    }

    /**
     * Exposes the search field, the only text input on this page.
     */
    public EditText[] getEditTexts() {
        return new EditText[]{et_search};
    }

    /**
     * Lets onResume() skip the first resume, which directly follows onCreateView()'s own refresh.
     */
    private boolean isFirstGoOnResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, while the fragment is visible, reload the list and offer the ask dialog
        // again.
        if (isFirstGoOnResume) {

        } else {
            if (isVisible()) {
                refreshPosList(false);

                showDialogToAskIntoPosDialog();
            }
        }
        isFirstGoOnResume = false;
    }

    /**
     * When the fragment is shown again, it reloads the list and offers the ask dialog.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshPosList(false);
            showDialogToAskIntoPosDialog();
        }
    }

    /**
     * Offers to enter the current pos only when the manage fragment is visible, no open is pending
     * through openPosView, the dialog exists and is not already showing, and one-click repair is
     * off. Only cashier, is_tangshi, vending machine and customer-service kinds are offered.
     */
    private void showDialogToAskIntoPosDialog() {
        if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.manageFragment != null && CommonFileds.manageActivity.manageFragment.isVisible()) {
            // 如果首页定时更新数据，且点击“更新数据”时，不弹窗
            if (context.openPosView != null) {
                return;
            }
            // 如果弹出框对象为空，则不弹框
            if (askIntoPosDialog == null) {
                return;
            }
            // 已经是开启状态，则不弹窗
            if (askIntoPosDialog.isShowing()) {
                return;
            }

            // 一键修复则不弹窗
            if (LocalPreference.getInstance(context).getBoolean("flag_is_one_click_repair", false)) {
                return;
            }

            if (CommonFileds.currentPos != null && (CommonFileds.currentPos.is_cashier == 1 || CommonFileds.currentPos.is_tangshi == 1 || CommonFileds.currentPos.is_vending_machine == 1 || CommonFileds.currentPos.is_customerservice == 1)) {
                // Resetting here makes the next confirm for a vending machine pass through the
                // update page first.
                isVendingMachineUpdated = false;
                askIntoPosDialog.showDialog(context.getString(R.string.str_ask_into_pos, CommonFileds.currentPos.pos_name));
            }
        }
    }

    /**
     * Makes the bean current, redraws its row and opens the vending machine screen; null is
     * ignored.
     */
    private void goToAutomatPage(PosBean posBean) {
        if (posBean != null) {
            CommonFileds.currentPos = posBean;
            posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
            startActivity(new Intent(context, VendingMachineActivity.class));
        }
    }

    /**
     * Clears the vending_machine preference when it holds the current store's id and either a
     * non-vending pos is in use or a vending machine is being closed. With the preference at 12
     * and store 12 current, opening a cashier clears it, opening a vending machine keeps it, and
     * closing a vending machine clears it. Removal errors are ignored.
     */
    private void removeVendingMachineFlag(PosBean posBean, boolean isClosePos) {
        if (posBean != null) {
            int vendingMachineFlag = LocalPreference.getInstance(context).getInt("vending_machine");
            // 自动售货机是当前门店
            if (vendingMachineFlag == CommonFileds.currentStore.stores_id) {
                // 当前POS关闭时“自动售货机”标识，或者当前POS非“自动售货机”时，去掉“自动售货机”标识
                if ((isClosePos && posBean.is_vending_machine == 1) || posBean.is_vending_machine != 1) {
                    try {
                        LocalPreference.getInstance(context).remove("vending_machine");
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
