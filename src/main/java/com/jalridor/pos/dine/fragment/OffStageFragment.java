/*
 * Shows the list of off-stage dine records fetched from the server and lets staff act on them. A
 * pull-to-refresh list or a tap-to-retry prompt drives askData, which requests the list and fills
 * items and TakeoutOrderDialogAdapter. Resuming a record stores its table flag, shows a confirm
 * prompt (flag 8), and on confirm calls the leave-table API, then reloads the list. The
 * person/remark dialog and the duplicate-member prompt (flag 201) share static state held in
 * EditTable. The print methods read printQRDineRecord and printQRUrl, so both must be set before
 * either print method is called.
 */
package com.jalridor.pos.dine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TakeoutOrderDialogAdapter;
import com.jalridor.pos.dine.adapter.TakeoutTableAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import com.jalridor.pos.dine.dinebean.LeaveTableFlagList;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffStageFragment extends BasePosFragment {
    private DineActivity context;
    private String str_click_refresh;
    private String str_name = "";
    private String str_phone = "";
    private String str_email = "";
    private String str_address = "";
    private String str_pick_up_time = "";
    private String str_remark = "";
    private int int_people = 0;
    private BuildQRDialog buildQRDialog;
    private ArrayList<RmkBean> tables_rmkname_arr;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<DineRecord> items;
    private ImageView iv_progress;
    private TextView tv_prompt;
    private SimpleDateFormat sdf;
    public long askTime = 0;
    /**
     * Set at the start of every list request; judgeIsNeedaAskData compares against it to skip
     * reloads that come within 10 seconds.
     */
    private long askWaimaiManageMentTime = 0;

    private TableBean current_tableBean;
    private TableBean tableBean;
    private TakeoutTableAdapter takeoutTableAdapter;
    private TakeoutOrderDialogAdapter orderAdapter;
    private boolean isGo;
    private PromptDialog promptDialog;

    public static String dialog_flag = "0";

    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;

    private int waimai_order_count = 0;

    private int is_user_name_required = 0;
    private int is_address_required = 0;

    /**
     * Written by resumeOffstage and read later when the prompt with flag 8 is confirmed, so it
     * links the two steps across the dialog.
     */
    private int table_flag_sn_off_stage;

    public OffStageFragment() {
    }

    /**
     * 打印二维码的服务器数据
     */
    private String printQRUrl;
    /**
     * 打印二维码的数据
     */
    private DineRecord printQRDineRecord;
    private DineRecord bill_record;

    /**
     * The activity must be passed here, because every view, dialog, API call and string in this
     * fragment goes through it; sdf formats the print time on the ESC slip and str_click_refresh
     * is appended to every prompt text.
     */
    public OffStageFragment(DineActivity context) {
        this.context = context;
        items = new ArrayList<>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        str_click_refresh = context.getString(R.string.str_click_refresh);
    }

    /**
     * Message 1 only stops the pull-to-refresh spinner; it is sent after every list response or
     * failure, and with a delay when there is no network.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_takeout, container, false);
        // initView must run first because it assigns swipeRefreshLayout, iv_progress and
        // tv_prompt, which showView and askData use.
        initView(view);
        initOffStageDialog();
        initDialog();
        // These three calls replace the no-data prompt state set inside initRecyclerView, so the
        // first load shows only the progress image until the request returns.
        swipeRefreshLayout.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        tv_prompt.setVisibility(View.GONE);
        askData();
        return view;
    }

    /**
     * Confirm first loads all dialog values into EditTable's static holder, then sends the request
     * it builds; the same holder is reused by the flag 201 prompt if the server reports a
     * duplicate member.
     */
    private void initDialog() {
        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(context);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person_count, String remark, int table_flag, int modify_table_cate_id,
                                int modify_table_id, String user_name, String phone, String address, String eamil, String meal_pick_up_time,
                                String table_cate_name, String table_name, int memappid, ArrayList<RmkBean> rmkname_arr) {
                //创建一个EditTableRequestFather
                EditTable.doEditTableThings(context.userId, person_count, remark, table_flag,
                        modify_table_cate_id, modify_table_id, user_name, phone, address, eamil, meal_pick_up_time,
                        table_cate_name, table_name, memappid, rmkname_arr);

                // Argument 0 is the first attempt; the prompt with flag 201 later resends with 1
                // on yes and -1 on no. If getNewObject returns null, modifyPersonRemark only
                // closes the wait dialog.
                modifyPersonRemark(EditTable.getNewObject(0));
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });
    }

    private void initOffStageDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Flag 8 comes from resumeOffstage and flag 201 from the duplicate-member reply in
                // modifyPersonRemark; any other flag is ignored.
                if (flag == 8) {
                    //离桌
                    leaveTable(table_flag_sn_off_stage);
                } else if (flag == 201) {
                    //确认式-有会员唯一时执行修改
                    modifyPersonRemark(EditTable.getNewObject(1));
                }
            }

            @Override
            public void cancel() {
                // Cancel acts only for flag 201, so dismissing the flag 8 prompt leaves the table
                // untouched.
                if (promptDialog.getFlag() == 201) {
                    //取消
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Sends commands straight to the local PrinterAPI one line at a time. A single outer try wraps
     * the whole slip, so an exception at any step skips everything after it, including the paper
     * cut. The inner try lets the scan hint fail without losing the QR code.
     */
    public void printQR_local_1() {
        //空打单
        PrinterAPI instance = context.myNewPrinter.getLocalPrinter();
        instance.setDefaultLineSpace();

        //桌号
        instance.setAlignMode(1);
        instance.setCharSize(1, 1);
        try {
            // printQRDineRecord is read here before the null checks below, so it has to be
            // non-null when this method is called.
            instance.printString(printQRDineRecord.short_table_flag_sn);
            instance.printString("\n\n");

            //餐台分类 - 餐台名称
            if (printQRDineRecord != null && printQRDineRecord.category_name != null) {
                String category_name_plus_table_name = printQRDineRecord.category_name + " - "
                        + printQRDineRecord.table_name;
                instance.printString(Html.fromHtml(category_name_plus_table_name).toString());
            } else if (printQRDineRecord != null && printQRDineRecord.category_name == null) {
                instance.printString(Html.fromHtml(printQRDineRecord.table_name).toString());
            }
            instance.printString("\n\n");

            //店铺名称
            instance.printString(CommonFileds.currentStore.stores_name);
            instance.printString("\n");
            try {
                instance.printFeed();
                instance.printString(context.str_scan_qr_to_order);
                instance.printString("\n\n");
                instance.printString("Please scan to order");
                instance.printString("\n");
            } catch (Exception e1) {
            }
            //二维码
            instance.printQRCode(printQRUrl, 10, false);
            instance.printString("\n\n");

            instance.setAlignMode(0);

            //服务费
            instance.printString("\n");
            // table_type 0 takes the tangshi charge and any other type takes the waimai charge.
            // The ratio is cast to a whole percent, so 0.125 prints as 12 and 0.1 prints as 10.
            double service_ratio;
            if (printQRDineRecord.table_type == 0) {
                service_ratio = CommonFileds.currentStore.pos_tangshi_service_charge;
            } else {
                service_ratio = CommonFileds.currentStore.pos_waimai_service_charge;
            }
            // A zero or negative ratio prints no service-charge line.
            if (service_ratio > 0) {
                instance.printString(context.getString(R.string.fee_service_charge) + (int) (service_ratio * 100) + "% service charge");
                instance.printString("\n\n");
            }

            //自定义二维码图片下方提示语
            if (CommonFileds.currentStore.Orderqr_header != null) {
                instance.printString(CommonFileds.currentStore.Orderqr_header);
                instance.printString("\n");
            }
            instance.printFeed();
            instance.printAndFeedLine(2);
            instance.cutPaper(0x42, 0x00);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the whole slip into one EscCommand buffer and hands it to MyPrinter in a single call
     * at the end. Table name and short sn share one line through PrintUtils.printTwoData. Unlike
     * the local path, this slip adds a print time and uses QR module size 6 instead of 10.
     */
    public void printQR_other_1() {
        //空打单
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        String leftData = "";
        if (printQRDineRecord != null && printQRDineRecord.category_name != null) {
            String category_name_plus_table_name = printQRDineRecord.category_name + " - "
                    + printQRDineRecord.table_name;
            leftData = Html.fromHtml(category_name_plus_table_name).toString();
        } else if (printQRDineRecord != null && printQRDineRecord.category_name == null) {
            leftData = Html.fromHtml(printQRDineRecord.table_name).toString();
        }

        String otherSizePrintString = PrintUtils.printTwoData(context, leftData, printQRDineRecord.short_table_flag_sn, true);
        esc.addText(otherSizePrintString);

        esc.addText("\n\n");
        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");

        // Returns to normal print modes and single size so the hint text and the QR code are not
        // printed at double size.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        esc.addSelectSizeOfModuleForQRCode((byte) 6);
        esc.addStoreQRCodeData(printQRUrl);//设置打印的二维码内容
        esc.addPrintQRCode();//打印二维码

        esc.addPrintAndLineFeed();
        // Left-aligns the service charge and header text; the QR code above stays centered.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        //服务费
        double service_ratio;
        if (printQRDineRecord.table_type == 0) {
            service_ratio = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            service_ratio = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (service_ratio > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) + (int) (service_ratio * 100) + "% service charge");
            esc.addText("\n\n");
        }

        //自定义二维码图片下方提示语
        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }

        // The timestamp is taken when the slip is built, in the yyyy-MM-dd HH:mm:ss pattern set in
        // the constructor.
        String sdr = sdf.format(new Date());
        esc.addText("\n" + context.str_print_time + "：" + sdr + "\n");

        esc.addPrintAndFeedLines((byte) 1);
        // Re-centers before the final feed lines and the cut.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);
    }

    private void initView(View view) {
        iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);

        // Tapping the prompt retries the load, with the same view states that onCreateView uses
        // for the first load.
        tv_prompt.setOnClickListener(new View.OnClickListener() {////点击刷新
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                askData();
            }
        });
        initRecyclerView(view);
    }


    /**
     * The vertical layout holds the list. The adapter gets this fragment as well as the activity.
     * The refresh listener reloads through askData, so a pull follows the same network check as
     * the other paths.
     */
    private void initRecyclerView(View view) {
        SwipeRefreshLayout swipeRefreshLayout_vertical = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_vertical);
        RecyclerView recyclerView_vertical = (RecyclerView) view.findViewById(R.id.recyclerView_vertical);
        swipeRefreshLayout_vertical.setVisibility(android.view.View.GONE);
        this.swipeRefreshLayout = swipeRefreshLayout_vertical;
        this.recyclerView = recyclerView_vertical;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        this.swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.color_FC950A));////设置刷新颜色
        this.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.color_00FF00));////设置刷新时的背景色
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//设置下拉刷新

            @Override
            public void onRefresh() {
                askData();
            }
        });
        orderAdapter = new TakeoutOrderDialogAdapter(context, this);
        this.recyclerView.setAdapter(orderAdapter);
        // items is still empty here, so this call shows the no-data prompt; onCreateView replaces
        // it right away with the progress image.
        showView(context.str_no_data + "\n\n" + str_click_refresh);
    }

    /**
     * The prompt text is always updated, but it is visible only when items is empty; with one or
     * more records the list is shown and both the progress image and the prompt are hidden.
     */
    private void showView(String tips) {
        tv_prompt.setText(tips);
        if (items.size() > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Offline, the list is not requested. The prompt shows the bad-network text, and the spinner
     * is stopped after CommonFileds.MESSAGE_DELAYED_TIME through handler message 1.
     */
    public void askData() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            showView(context.str_bad_net + "\n\n" + str_click_refresh);
            handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            return;
        }
        //请求列表数据
        getLeaveTableFlagList();
    }

    /**
     * 餐台离桌
     */
    public void leaveTable(int table_flag) {
        // Offline, any wait dialog is closed and nothing is sent.
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        // The wait dialog may already be showing, so it is opened only if it is hidden, which
        // avoids stacking a second one.
        if (!context.waitDialog.isShowing()) {
            context.waitDialog.showDialog(null, false);
        }
        LeaveTable.LeaveTableRequest request = new LeaveTable.LeaveTableRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_flag = table_flag;
        // The record to act on is chosen by table_flag, taken from resumeOffstage through the flag
        // 8 prompt; type is always 2 from this screen.
        request.type = 2;
        context.mAPIService.tangshi_set_leave_table(context.sessionId, request).enqueue(new Callback<LeaveTable.LeaveTableResponse>() {
            @Override
            public void onResponse(Call<LeaveTable.LeaveTableResponse> call, Response<LeaveTable.LeaveTableResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    LeaveTable.LeaveTableResponse body = response.body();
                    if (body != null) {
                        // Status -5 forces a new login, -1 only shows the server message, and 1
                        // shows it and reloads the list. A null body or any other status only
                        // closes the wait dialog.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);

                            //这个时候离桌已完成，去更新列表数据
                            askData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaveTable.LeaveTableResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    //这里做超过一定的时长以后才去更新数据
    public void judgeIsNeedaAskData() {
        // The gap is in milliseconds. If the last list request started 4,000 ms ago, 4,000 <
        // 10,000 and the call returns without a reload; at 12,000 ms it reloads.
        if (System.currentTimeMillis() - askWaimaiManageMentTime < 10 * 1000) {
            return;
        }
        try {
            askData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Only a visible fragment shows the title bar and registers itself as lastFragment on the
        // dine bean, so a hidden instance resuming does not take that slot.
        if (isVisible()) {
            context.setTitleBarVisibility(View.VISIBLE);
            context.dineFragment.currentDineBean.lastFragment = this;
        }
        super.onResume();
    }

    public void getLeaveTableFlagList() {
        // The time is stamped when the request starts, not when it finishes, so the 10-second
        // throttle counts from the send.
        askWaimaiManageMentTime = System.currentTimeMillis();
        LeaveTableFlagList.LeaveTableFlagListRequest request = new LeaveTableFlagList.LeaveTableFlagListRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        new Gson().toJson(request);
        context.mAPIService.getLeaveTableFlagList(context.sessionId, request).enqueue(new Callback<LeaveTableFlagList.LeaveTableFlagListResponse>() {
            @Override
            public void onResponse(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Response<LeaveTableFlagList.LeaveTableFlagListResponse> response) {
                // items is emptied before the response is read, so on every error path showView
                // finds it empty and shows the prompt instead of a stale list.
                if (items != null && items.size() > 0) {
                    items.clear();
                }
                if (response != null) {
                    LeaveTableFlagList.LeaveTableFlagListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            ArrayList<DineRecord> list = body.list;
                            // A null list from the server is treated as empty; the adapter then
                            // receives null instead of an empty list.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            items.addAll(list);
                            if (list != null && list.size() > 0) {
                                orderAdapter.updateData(list);
                            } else {
                                orderAdapter.updateData(null);
                            }
                            // The count shown by the activity comes from body.all_count, not from
                            // the size of the returned list.
                            context.refreshOffStageCount(body.all_count);
                            showView(context.str_no_data + "\n\n" + str_click_refresh);
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
                            showView(body.msg + "\n\n" + str_click_refresh);
                        }
                    } else {
                        // A 404 with no body gets its message from
                        // CommonUtils.toastNotFountApiMsg; other empty-body replies show the HTTP
                        // status message.
                        if (response.code() == 404) {
                            String msg = CommonUtils.toastNotFountApiMsg(context, call);
                            showView(msg + "\n\n" + str_click_refresh);
                        } else {
                            MyToast.showToastInCenter(context, context.str_ask_fail + "\n" + response.message());
                            showView(response.message() + "\n\n" + str_click_refresh);
                        }
                    }
                } else {
                    MyToast.showToastInCenter(context, context.str_ask_fail);
                    showView(context.str_ask_fail + "\n\n" + str_click_refresh);
                }
                // Sent on every response branch so that a pull-to-refresh spinner never stays on.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Throwable t) {
                showView(t.getMessage() + "\n\n" + str_click_refresh);
                handler.sendEmptyMessage(1);
            }
        });
    }

    //搜索单号，查询到订单则直接进入详情界面
    public void searchOrderBySn(String table_flag_sn) {
        // A true argument is passed here, while leaveTable and modifyPersonRemark pass false.
        context.waitDialog.showDialog(null, true);
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 request2 = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        request2.table_flag_sn = table_flag_sn;
        // soso_type 2 searches by table_flag_sn. firstRow 0 and listRows 1 ask for at most one
        // match, which is then opened directly.
        request2.soso_type = 2;//2是搜索table_flag_sn
        request2.firstRow = 0;
        request2.listRows = 1;
        request2.userid = context.userId;
        request2.stores_id = CommonFileds.currentStore.stores_id;
        context.mAPIService.tangshi_search_list2(context.sessionId, request2).enqueue(new Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                if (response != null) {
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            // With no match nothing opens, and only the wait dialog is closed
                            // below.
                            if (body.list != null && body.list.size() > 0) {
                                context.clickTakeOutOrder(null,body.list.get(0));
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
                        }
                    }
                }
                context.waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                context.waitDialog.dismiss();
            }
        });
    }

    /**
     * 修改人数和备注
     */
    private void modifyPersonRemark(EditTable.EditTableRequestFather requestFather) {
        // A null request ends the flow and only closes the wait dialog.
        if (requestFather == null) {
            context.waitDialog.dismiss();
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        if (!context.waitDialog.isShowing()) {
            context.waitDialog.showDialog(null, false);
        }
        context.mAPIService.editTable(context.sessionId, requestFather.request).enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    EditTable.EditTableResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            EditTable.clearEditTableFather();
                            modifyPersonRemarkDialog.dismiss();//dialog消失
                            askData();//刷新数据
                            MyToast.showToastInCenter(context, context.str_operate_success);
                        } else if (body.status == 2) {
                            //会员重复
                            EditTable.putMsgToEditTableFather(body.first_memappid, body.search_memappid);
                            promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM,
                                    context.str_modify_member_msg_tip,
                                    context.str_yes,
                                    context.str_no);
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * The table flag is kept in a field because the prompt's confirm callback only receives the
     * flag 8. The short sn is used only to fill in the confirm message.
     */
    public void resumeOffstage(int table_flag_sn_off_stage,String short_table_flag_sn) {
        this.table_flag_sn_off_stage = table_flag_sn_off_stage;
        String msg = context.getString(R.string.str_confirm_resume_offstage,short_table_flag_sn);
        promptDialog.showDialog(8, msg, CommonFileds.DialogType.TYPE_CONFIRM);
    }
}
