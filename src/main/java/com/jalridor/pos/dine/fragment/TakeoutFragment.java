/*
 * Shows the store's takeout tables with the order records under each, and drives creating,
 * printing, cancelling and editing takeout orders. getWaimaiManageMent loads the table rows into
 * items, then getTableFlagList loads each row's records, and TakeoutTableAdapter draws them in a
 * horizontal list on pads or a vertical one otherwise. A new order starts at addTakeoutOrder:
 * BuildQRDialog hands customer details to setMsgValue, and takeOutBill either opens the ordering
 * screen or shows a QR picture that a later confirm prints. Shared state includes the askTime
 * token for cancel replies, the static dialog_flag that switches the dialog's confirm between
 * creating and printing, and waimai_order_count, which is passed up to the activity. Most server
 * replies send status -5 to re-login and show the server message on other failures.
 */
package com.jalridor.pos.dine.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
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
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TakeoutTableAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.EditTable.EditTableRequestFather;
import com.jalridor.pos.dine.dinebean.EditTable.EditTableResponse;
import com.jalridor.pos.dine.dinebean.GetTableFlagList;
import com.jalridor.pos.dine.dinebean.GetTableFlagList.GetTableFlagListRequest;
import com.jalridor.pos.dine.dinebean.GetTableFlagList.GetTableFlagListResponse2;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew.TablesByCateIdRequest;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew.TablesByCateIdResponse;
import com.jalridor.pos.dine.dinebean.TakeOutBill.TakeOutBillRequest;
import com.jalridor.pos.dine.dinebean.TakeOutBill.TakeOutBillResponse;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//歪卖
public class TakeoutFragment extends BasePosFragment {
    /**
     * Hosting activity; it supplies the API service, user and session ids, wait dialog, printers
     * and shared strings. Only the one-argument constructor sets it, so the no-argument
     * constructor leaves it null.
     */
    private DineActivity context;

    private ImageView iv_progress;
    private TextView tv_prompt;

    private RecyclerView recyclerView;
    private LinearLayout ll_layout;
    private TakeoutTableAdapter takeoutTableAdapter;
    private PromptDialog promptDialog;
    /**
     * Rows shown by the adapter. getWaimaiManageMent refills this same list in place,
     * getTableFlagList finds rows in it by identity, and updateItem finds them by table_id.
     */
    private ArrayList<TableBean> items;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleDateFormat sdf;

    private BuildQRDialog buildQRDialog;
    /**
     * Table picked in addTakeoutOrder. BuildQR, the takeOutBill reply and refreshQRPic all read
     * it, so it must be set before the dialog confirms.
     */
    private TableBean tableBean;

    /**
     * Customer details from the last dialog confirm or order action. takeOutBill copies them into
     * its request, and the dialog's cancel resets them to empty strings.
     */
    private String str_name = "", str_phone = "", str_email = "", str_address = "";
    private String str_pick_up_time = "";
    private String str_remark = "";
    private ArrayList<RmkBean> tables_rmkname_arr;
    private int int_people = 0;
    /**
     * True when the dialog's order action was used. takeOutBill turns it into request type 4
     * instead of 6, and its reply then opens the ordering screen instead of a QR picture.
     */
    private boolean isGo;
    /**
     * Record returned by the last QR-mode takeOutBill. The dialog's next confirm passes it to
     * printQR.
     */
    private DineRecord bill_record;

    /**
     * Static, so every instance shares it. With "0" the QR dialog's confirm creates an order;
     * refreshQRPic sets "1" so the next confirm prints the shown record instead.
     */
    public static String dialog_flag = "0";

    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    /**
     * Table that holds the record chosen in showDelDialog; its records reload after a successful
     * cancel.
     */
    private TableBean current_tableBean;
    private String str_click_refresh;

    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    /**
     * Resolved once in the constructor and applied as ll_layout's background in initView.
     */
    private int color_EEEEEE;
    public TakeoutFragment() {
    }

    /**
     * Uses context for strings and colors, so the activity must already have its resources. Also
     * builds the empty item list, the print-time date format and the two record comparators used
     * by getTableFlagList.
     */
    @SuppressLint("ValidFragment")
    public TakeoutFragment(DineActivity context) {
        this.context = context;
        items = new ArrayList<>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        str_click_refresh = context.getString(R.string.str_click_refresh);
        color_EEEEEE = context.getResources().getColor(R.color.color_EEEEEE);
        // comparator sorts list1 by enterdate ascending and comparator1 sorts list2 and list3
        // descending. For example, records with enterdates A before B give [A, B] in list1 and [B,
        // A] in the others.
        comparator = new Comparator<DineRecord>() {
            @Override
            public int compare(DineRecord s1, DineRecord s2) {
                return s1.enterdate.compareTo(s2.enterdate);
            }
        };
        comparator1 = new Comparator<DineRecord>() {
            @Override
            public int compare(DineRecord s1, DineRecord s2) {
                return s2.enterdate.compareTo(s1.enterdate);
            }
        };
    }

    /**
     * initView runs first because the dialogs and askData use the views it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_takeout, container, false);
        initView(root);
        initDelDialog();
        initDialog();
        // These three lines override the state that showView set inside initRecyclerView, so only
        // the spinner shows until the first reply calls showView again.
        swipeRefreshLayout.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        tv_prompt.setVisibility(View.GONE);
        askData();
        return root;
    }

    /**
     * PromptDialog flags used here: 1 and 7 just close; 6 is the delete confirmation from
     * showDelDialog; 201 is the member question from modifyPersonRemark. For 201, yes resends with
     * getNewObject(1) and no, through cancel, resends with getNewObject(-1).
     */
    private void initDelDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    promptDialog.dismiss();
                } else if (flag == 6) {
                    // A new token on each confirm lets the cancel callback drop replies to earlier
                    // confirms.
                    askTime = System.currentTimeMillis();
                    dineCancelFromDineList(askTime);
                } else if (flag == 7) {
                    promptDialog.dismiss();
                } else if (flag == 201) {
                    modifyPersonRemark(EditTable.getNewObject(1));
                }
            }

            @Override
            public void cancel() {
                if (promptDialog.getFlag() == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Wires BuildQRDialog for creating and printing orders, UpdateOrNewMemberDialog for linking a
     * member to a record, and ModifyPersonRemarkDialog for editing an order's details.
     */
    private void initDialog() {
        buildQRDialog = new BuildQRDialog(context);
        buildQRDialog.setOnListener(new BuildQRDialog.OnListener() {
            @Override
            public void confirm(String show_type, String print_type, String user_name, String phone, String
                    email, String address, String pick_up_time, String remark, int people, int user_member_app,
                                ArrayList<RmkBean> rmkname_arr, int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, remark, people, rmkname_arr,
                        is_user_name_required, is_address_required);
                try {
                    // With dialog_flag "0", confirm creates a QR-mode order (isGo false).
                    // Otherwise the dialog is already showing bill_record's QR code, and confirm
                    // prints it, with print_type passed as printQR's url argument.
                    if ("0".equals(dialog_flag)) {
                        BuildQR(show_type, false, user_member_app);
                    } else {
                        printQR(bill_record, print_type);
                        buildQRDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                // Clearing every field means a later order cannot resend details from an abandoned
                // dialog.
                setMsgValue("", "", "", "", "", "", 0, null, 0, 0);
            }

            @Override
            public void order(String show_type, String user_name, String phone, String email, String address, String pick_up_time, String remark, int people, int user_member_app, ArrayList<RmkBean> rmkname_arr, int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, remark, people, rmkname_arr,
                        is_user_name_required, is_address_required);
                // isGo true makes a successful takeOutBill open the ordering screen directly.
                BuildQR(show_type, true, user_member_app);
            }
        });

        // This dialog gets the API service and session so it can link the member on its own. Only
        // DineRecord results are applied here; any other object type is ignored.
        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(context, context.mAPIService, context.userId, context.sessionId);
        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object beanObject, OrderHistoryResponse.MemberInfo mMemberInfo) {
                if (beanObject != null) {
                    if (beanObject instanceof DineRecord) {
                        associateSuccess((DineRecord) beanObject, mMemberInfo);
                    }
                }
            }
        });

        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(context);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person_count, String remark, int table_flag, int modify_table_cate_id, int modify_table_id, String user_name, String phone, String address, String eamil, String meal_pick_up_time, String table_cate_name, String table_name, int user_level, ArrayList<RmkBean> rmkname_arr) {
                // Every field goes to doEditTableThings first, then getNewObject(0) supplies the
                // request. modifyPersonRemark only closes the wait dialog if that object is null.
                EditTable.doEditTableThings(context.userId, person_count, remark, table_flag, modify_table_cate_id, modify_table_id, user_name, phone, address, eamil, meal_pick_up_time, table_cate_name, table_name, user_level, rmkname_arr);
                modifyPersonRemark(EditTable.getNewObject(0));
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });
    }

    /**
     * Attaches the member info to the record, then updateItem redraws the row that holds it.
     */
    private void associateSuccess(DineRecord beanObject, OrderHistoryResponse.MemberInfo mMemberInfo) {
        beanObject.member_info = mMemberInfo;
        updateItem(beanObject);
    }

    /**
     * The cancel request names the order by context.currentTableFlag, not by a parameter. The time
     * argument is the askTime stamped when the dialog confirmed.
     */
    private void dineCancelFromDineList(final long time) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        TangshiCancelRequest bill = new TangshiCancelRequest();
        bill.userid = context.userId;
        bill.stores_id = CommonFileds.currentStore.stores_id;
        bill.table_flag = context.currentTableFlag;
        context.mAPIService.dineCancel(context.sessionId, bill).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A reply whose token no longer matches askTime belongs to an earlier confirm and
                // is ignored. For example, confirms at t1 and t2 leave askTime at t2, so the t1
                // reply stops here.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    BaseResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            // Status 1 and 2 both count as success. The table's records reload and
                            // the count drops by one without going below zero, so 3 becomes 2 and
                            // 0 stays 0. Status 2 also repeats the message in a prompt dialog.
                            if (response1.status == 1 || response1.status == 2) {
                                getTableFlagList(current_tableBean);
                                if (response1.status == 2) {
                                    promptDialog.showDialog(1, response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }
                                if (waimai_order_count > 0) {
                                    waimai_order_count -= 1;
                                }
                                context.refreshWaimaiCount(waimai_order_count);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });
    }

    private DineRecord printQRDineRecord;
    private String printQRUrl;

    /**
     * Stores the record and url in fields, then asks the printer to connect. printQR_local_1 and
     * printQR_other_1 read these fields, so they print whatever the last printQR call stored.
     */
    public void printQR(final DineRecord bill, final String url) {
        printQRDineRecord = bill;
        printQRUrl = url;
        context.myNewPrinter.connectUSBPrinter(true, null);
    }

    /**
     * Prints through the activity's local PrinterAPI: centered serial, table heading and store
     * name, the scan prompt in two lines, then the QR code at size 10, followed by left-aligned
     * service charge and header text, a feed and a cut.
     */
    public void printQR_local_1() {
        PrinterAPI api = context.myNewPrinter.getLocalPrinter();
        api.setDefaultLineSpace();
        api.setAlignMode(1);
        api.setCharSize(1, 1);
        try {
            api.printString(printQRDineRecord.short_table_flag_sn);
            api.printString("\n\n");
            // The heading is "category - table" when a category name is present and only the table
            // name otherwise. Html.fromHtml turns markup and entities in the names into plain
            // text.
            if (printQRDineRecord != null && printQRDineRecord.category_name != null) {
                api.printString(Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString());
            } else if (printQRDineRecord != null && printQRDineRecord.category_name == null) {
                api.printString(Html.fromHtml(printQRDineRecord.table_name).toString());
            }
            api.printString("\n\n");
            api.printString(CommonFileds.currentStore.stores_name);
            api.printString("\n");
            // This inner catch swallows a failure in the prompt lines, so printing still goes on
            // to the QR code.
            try {
                api.printFeed();
                api.printString(context.str_scan_qr_to_order);
                api.printString("\n\n");
                api.printString("Please scan to order");
                api.printString("\n");
            } catch (Exception e) {
            }
            api.printQRCode(printQRUrl, 10, false);
            api.printString("\n\n");
            api.setAlignMode(0);
            api.printString("\n");
            // table_type 0 takes pos_tangshi_service_charge; any other value takes
            // pos_waimai_service_charge.
            double serviceCharge;
            if (printQRDineRecord.table_type == 0) {
                serviceCharge = CommonFileds.currentStore.pos_tangshi_service_charge;
            } else {
                serviceCharge = CommonFileds.currentStore.pos_waimai_service_charge;
            }
            if (serviceCharge > 0) {
                // The rate is a fraction printed as a whole percent by truncation, so 0.125
                // becomes 12.5 and prints "12% service charge". A rate of 0 or below prints
                // nothing.
                api.printString(context.getString(R.string.fee_service_charge) + ((int) (serviceCharge * 100)) + "% service charge");
                api.printString("\n\n");
            }
            if (CommonFileds.currentStore.Orderqr_header != null) {
                api.printString(CommonFileds.currentStore.Orderqr_header);
                api.printString("\n");
            }
            api.printFeed();
            api.printAndFeedLine(2);
            api.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an ESC/POS command buffer with the gprinter EscCommand and sends it through
     * MyPrinter. The buffer holds a double-size heading with the serial on the same line, the
     * store name, a normal-size scan prompt, the QR code, the charge and header, the print time,
     * the heading again, four feed lines and a cut.
     */
    public void printQR_other_1() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        String temp = "";
        // temp stays empty when printQRDineRecord is null, so printTwoData then gets only the
        // serial text.
        if (printQRDineRecord != null && printQRDineRecord.category_name != null) {
            temp = Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString();
        } else if (printQRDineRecord != null && printQRDineRecord.category_name == null) {
            temp = Html.fromHtml(printQRDineRecord.table_name).toString();
        }
        // printTwoData lays out the heading and short_table_flag_sn on one line.
        esc.addText(PrintUtils.printTwoData(context, temp, printQRDineRecord.short_table_flag_sn, true));
        esc.addText("\n\n");

        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        // ESC/POS QR printing is a sequence: set the module size, store the data, then print the
        // stored symbol. The print command prints only what was stored before it.
        esc.addSelectSizeOfModuleForQRCode((byte) 6);
        esc.addStoreQRCodeData(printQRUrl);
        esc.addPrintQRCode();
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        // Same rate choice and truncation as in printQR_local_1.
        double serviceCharge;
        if (printQRDineRecord.table_type == 0) {
            serviceCharge = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            serviceCharge = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (serviceCharge > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) +
                    ((int) (serviceCharge * 100)) + "% service charge");
            esc.addText("\n\n");
        }

        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }
        // The print time uses sdf's "yyyy-MM-dd HH:mm:ss" pattern after the localized label and a
        // full-width colon.
        temp = "\n" + context.str_print_time + "：" + sdf.format(new Date()) + "\n";
        esc.addText(temp);//打印时间
        esc.addPrintAndFeedLines((byte) 1);//打印换行

        // The table heading is printed a second time at the bottom in double size. This block
        // joins category_name and table_name when the category name is present.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        String derim = "";
        // Gives the same heading text as the first block, built with a conditional prefix instead
        // of two branches.
        derim = Html.fromHtml((printQRDineRecord.category_name != null ? printQRDineRecord.category_name + " - " : "") + printQRDineRecord.table_name).toString();
        temp = PrintUtils.printTwoData(context, derim, printQRDineRecord.short_table_flag_sn, true);
        esc.addText(temp);


        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        esc.addText("\n\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();
        // Until this call the commands only sit in esc; the shared MyPrinter instance sends them
        // all at once.
        MyPrinter.getInstance(context).print(esc);
    }

    /**
     * Server's takeout order count. getWaimaiManageMent sets it, each successful cancel lowers it,
     * and refreshWaimaiCount passes it to the activity.
     */
    private int waimai_order_count = 0;

    /**
     * Records the mode in isGo before calling takeOutBill, which reads it both for the request
     * type and in its reply. Uses the table saved by addTakeoutOrder.
     */
    private void BuildQR(String show_type, boolean b, int user_member_app) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        isGo = b;
        takeOutBill(tableBean.table_id, show_type, user_member_app);
    }

    /**
     * Stores the dialog values as given; the remark list is kept by reference, and null is
     * allowed, as cancel passes it.
     */
    private void setMsgValue(final String name, final String phone, final String email, final String address, final String pick_up_time,
                             final String remark, final int people, ArrayList<RmkBean> tables_rmkname_arr,
                             int is_user_name_required, int is_address_required) {
        str_name = name;
        str_phone = phone;
        str_email = email;
        str_address = address;
        str_pick_up_time = pick_up_time;
        str_remark = remark;
        int_people = people;
        this.tables_rmkname_arr = tables_rmkname_arr;
        this.is_user_name_required = is_user_name_required;
        this.is_address_required = is_address_required;
    }

    /**
     * Required flags from the dialog, sent to the server unchanged in takeOutBill.
     */
    private int is_user_name_required = 0, is_address_required = 0;

    private void initView(View root) {
        iv_progress = (ImageView) root.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) root.findViewById(R.id.tv_prompt);
        // Tapping the prompt retries the load: it hides the list and prompt, shows the spinner,
        // then calls askData.
        tv_prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                askData();
            }
        });
        ll_layout = (LinearLayout) root.findViewById(R.id.ll_layout);
        ll_layout.setBackgroundColor(color_EEEEEE);
        initRecyclerView(root);
    }

    /**
     * Message 1 stops the swipe-refresh spinner. askData posts it with a delay when offline, and
     * getWaimaiManageMent posts it after every reply or failure. The handler uses the looper of
     * the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * The layout holds both a horizontal and a vertical list; both start hidden.
     * CommonFileds.isPad picks one, and the pick becomes swipeRefreshLayout and recyclerView,
     * which showView and the adapter use from then on.
     */
    private void initRecyclerView(View root) {
        SwipeRefreshLayout swipeRefreshLayout_horizontal = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout_horizontal);
        RecyclerView recyclerView_horizontal = (RecyclerView) root.findViewById(R.id.recyclerView_horizontal);
        SwipeRefreshLayout swipeRefreshLayout_vertical = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout_vertical);
        RecyclerView recyclerView_vertical = (RecyclerView) root.findViewById(R.id.recyclerView_vertical);
        swipeRefreshLayout_horizontal.setVisibility(View.GONE);
        swipeRefreshLayout_vertical.setVisibility(View.GONE);
        if (CommonFileds.isPad) {
            swipeRefreshLayout = swipeRefreshLayout_horizontal;
            recyclerView = recyclerView_horizontal;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            swipeRefreshLayout = swipeRefreshLayout_vertical;
            recyclerView = recyclerView_vertical;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.color_FC950A));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.color_00FF00));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh runs the same load as the first open.
                askData();
            }
        });
        takeoutTableAdapter = new TakeoutTableAdapter(context, this);
        recyclerView.setAdapter(takeoutTableAdapter);
        // items is still empty here, so this shows the no-data prompt; onCreateView replaces it
        // with the spinner right after.
        showView(context.str_no_data + "\n\n" + str_click_refresh);
    }

    /**
     * The text always goes into the prompt, but the prompt is only visible when items is empty.
     * For example, a failed reload while 5 rows are loaded keeps the old rows on screen and hides
     * the message.
     */
    private void showView(String text) {
        tv_prompt.setText(text);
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
     * Token for cancel requests, set in initDelDialog and compared in dineCancelFromDineList's
     * reply.
     */
    public long askTime = 0;

    /**
     * When offline, shows the bad-network prompt and stops the spinner after MESSAGE_DELAYED_TIME
     * without touching askWaimaiManageMentTime. When online, it starts the table load.
     */
    public void askData() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            showView(context.str_bad_net + "\n\n" + str_click_refresh);
            handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            return;
        }
        getWaimaiManageMent();
    }

    private long askWaimaiManageMentTime = 0;

    /**
     * Skips the reload if the last table load started under 10 seconds ago. Called 4 s after a
     * load it does nothing; called 12 s after, it reloads. The time is stamped when a request
     * starts, not when its reply arrives.
     */
    public void judgeIsNeedaAskData() {
        if (System.currentTimeMillis() - askWaimaiManageMentTime < 10 * 1000) {
            return;
        } else {
            askData();
        }
    }

    @Override
    public void onResume() {
        // Only when the fragment is visible does it show the title bar and record itself as the
        // dine fragment's lastFragment.
        if (isVisible()) {
            context.setTitleBarVisibility(View.VISIBLE);
            context.dineFragment.currentDineBean.lastFragment = this;
        }
        super.onResume();
    }

    /**
     * Saves the table for BuildQR and the takeOutBill reply, then opens the dialog with "qr".
     */
    public void addTakeoutOrder(TableBean tableBean) {
        this.tableBean = tableBean;
        buildQRDialog.showDialog(tableBean, "qr");
    }

    /**
     * An order with all_qty 0 gets a confirmation naming its short serial (flag 6), which leads to
     * a cancel. Any other order only gets the clear-cart notice (flag 7) and is not cancelled.
     * notifyDataSetChanged redraws every row first.
     */
    public void showDelDialog(final DineRecord r, TableBean current_tableBean) {
        takeoutTableAdapter.notifyDataSetChanged();
        this.current_tableBean = current_tableBean;
        if (r.all_qty == 0) {
            String table = r.short_table_flag_sn;
            String message = context.getString(R.string.str_confirm_del_order, table);
            promptDialog.showDialog(6, message, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            promptDialog.showDialog(7, context.str_clear_cart, CommonFileds.DialogType.TYPE_PROMPT);
        }
    }

    /**
     * Sends the customer details saved by setMsgValue for the given table. The wait dialog is
     * shown only if it is not already up, and it is dismissed on every reply, on failure and on
     * the offline exit.
     */
    public void takeOutBill(int table_id, String show_type, int user_member_app) {
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        if (!context.waitDialog.isShowing()) {
            context.waitDialog.showDialog(null, false);
        }

        TakeOutBillRequest bill = new TakeOutBillRequest();
        bill.people = int_people;
        bill.remark = str_remark;
        bill.table_id = table_id;
        bill.stores_id = CommonFileds.currentStore.stores_id;
        bill.userid = context.userId;
        bill.memappid = user_member_app;
        bill.user_name = str_name;
        bill.phone = str_phone;
        bill.address = str_address;
        bill.eamil = str_email;
        bill.meal_pick_up_time = str_pick_up_time;
        bill.rmkname_arr = tables_rmkname_arr;
        // isGo picks type 4 for the direct ordering flow and type 6 for the QR flow; the reply
        // below branches on the same flag.
        if (isGo) {//如果是text模式，则直接走点菜流程
            bill.type = 4;
        } else {//否则生成二维码，走加速下单流程
            bill.type = 6;
        }
        bill.is_user_name_required = is_user_name_required;
        bill.is_address_required = is_address_required;
        Gson gson = new Gson();
        String temp = gson.toJson(bill);
        context.mAPIService.takeOutBill(context.sessionId, bill).enqueue(new Callback<TakeOutBillResponse>() {
            @Override
            public void onResponse(Call<TakeOutBillResponse> call, Response<TakeOutBillResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    TakeOutBillResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == -1) {
                            MyToast.showToastInCenter(context, response1.msg);
                        } else if (response1.status == 1) {
                            // On success the new record opens in the matching flow. Then the
                            // table's records are cleared and marked as loading,
                            // context.currentTableFlag is set to the new order's flag, and
                            // getTableFlagList reloads the row.
                            if (!isGo) {//如果是加速下单，则刷新二维码图片
                                refreshQRPic(response1.record);
                            } else {//如果是text模式，则直接走点菜流程
                                context.clickTakeOutOrder(tableBean, response1.record);
                            }
                            tableBean.b_list = null;
                            tableBean.isAsking = true;
                            context.currentTableFlag = response1.table_flag;
                            getTableFlagList(tableBean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TakeOutBillResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * Copies the table's category name onto the record, because the printed heading uses it. The
     * URL comes from table_flag_sn; a null or empty URL leaves the dialog and dialog_flag
     * unchanged.
     */
    private void refreshQRPic(final DineRecord record) {
        record.category_name = tableBean.category_name;
        this.bill_record = record;
        String qrurl = CommonUtils.getQRUrl(record.table_flag_sn);
        if (qrurl != null && qrurl.length() > 0) {
            dialog_flag = "1";
            buildQRDialog.showQRPic(qrurl, "1", record);
        }
    }

    /**
     * Stamps askWaimaiManageMentTime for judgeIsNeedaAskData, then fetches the store's takeout
     * tables. On status 1 it stores num_type and the takeout service charge both in memory and in
     * the local database; the dine-in charge is written back with its current value.
     */
    public void getWaimaiManageMent() {
        askWaimaiManageMentTime = System.currentTimeMillis();
        TablesByCateIdRequest bill = new TablesByCateIdRequest();
        bill.stores_id = CommonFileds.currentStore.stores_id;
        bill.userid = context.userId;
        context.mAPIService.getWaimaiManageMent(context.sessionId, bill).enqueue(new Callback<TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdResponse> call, Response<TablesByCateIdResponse> response) {
                if (response != null) {
                    TablesByCateIdResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == 1) {
                            context.num_type = response1.num_type;
                            CommonFileds.currentStore.pos_waimai_service_charge = response1.pos_waimai_service_charge;
                            DBPosUtils.updateStoreServiceCharge(context, CommonFileds.currentStore.stores_id, CommonFileds.currentStore.pos_tangshi_service_charge, response1.pos_waimai_service_charge);
                            // Each row's listType survives a reload, keyed by "cateId_tableId", so
                            // row 3_12 with listType 2 still has 2 afterwards. For a row that was
                            // not listed before, map.get returns null; if listType is a primitive,
                            // unboxing that throws and the catch sets 0.
                            HashMap<String, Integer> map = new HashMap<>();
                            for (TableBean b : items) {
                                map.put(b.table_cate_id + "_" + b.table_id, b.listType);
                            }
                            items.clear();
                            items.addAll(response1.list);
                            for (TableBean b : items) {
                                b.b_list = null;
                                b.isAsking = true;
                                try {
                                    b.listType = map.get(b.table_cate_id + "_" + b.table_id);
                                } catch (Exception e) {
                                    b.listType = 0;
                                }
                                // Starts one records request per table. Replies can come back in
                                // any order, and each clears only its own row's isAsking flag.
                                getTableFlagList(b);
                            }
                            waimai_order_count = response1.waimai_order_count;
                            context.refreshWaimaiCount(waimai_order_count);
                            takeoutTableAdapter.updateData(items);
                            showView(context.str_no_data + "\n\n" + str_click_refresh);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            showView(response1.msg + "\n\n" + str_click_refresh);
                        }
                    } else {
                        if (response.code() == 404) {
                            showView(CommonUtils.toastNotFountApiMsg(context, call) + "\n\n" + str_click_refresh);
                        } else {
                            MyToast.showToastInCenter(context, context.str_ask_fail + "\n" + response.message());
                            showView(response.message() + "\n\n" + str_click_refresh);
                        }
                    }
                } else {
                    MyToast.showToastInCenter(context, context.str_ask_fail);
                    showView(context.str_ask_fail + "\n\n" + str_click_refresh);
                }
                // Stops the pull-to-refresh spinner for every reply path, including error bodies
                // and a null response.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<TablesByCateIdResponse> call, Throwable t) {
                showView(t.getMessage() + "\n\n" + str_click_refresh);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Loads one table's records with soso_type 3. Status 1 and -1 both replace list1, list2, list3
     * and all_count; list1 is sorted oldest first and the other two newest first. isAsking is
     * cleared and the row redrawn whatever the outcome, including failure.
     */
    private void getTableFlagList(final TableBean tableBean) {
        GetTableFlagListRequest request = new GetTableFlagListRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_id = tableBean.table_id;
        request.soso_type = 3;
        context.mAPIService.tangshi_get_table_flag_list_2(context.sessionId, request).enqueue(new Callback<GetTableFlagListResponse2>() {
            @Override
            public void onResponse(Call<GetTableFlagListResponse2> call, Response<GetTableFlagListResponse2> response) {
                if (response != null) {
                    GetTableFlagList.GetTableFlagListResponse2 response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == 1 || response1.status == -1) {
                            ArrayList<DineRecord> list1 = response1.list1;
                            if (list1 != null && list1.size() > 0) {
                                Collections.sort(list1, comparator);
                            }
                            ArrayList<DineRecord> list2 = response1.list2;
                            if (list2 != null && list2.size() > 0) {
                                Collections.sort(list2, comparator1);
                            }
                            ArrayList<DineRecord> list3 = response1.list3;
                            if (list3 != null && list3.size() > 0) {
                                Collections.sort(list3, comparator1);
                            }
                            tableBean.list1 = list1;
                            tableBean.list2 = list2;
                            tableBean.list3 = list3;
                            tableBean.all_count = response1.all_count;
                        }
                    }
                    // The 404 notice is checked separately from the body, so it can appear
                    // alongside the status handling above.
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    }
                }
                tableBean.isAsking = false;
                takeoutTableAdapter.notifyItemChanged(items.indexOf(tableBean));
            }

            @Override
            public void onFailure(Call<GetTableFlagListResponse2> call, Throwable t) {
                tableBean.isAsking = false;
                takeoutTableAdapter.notifyItemChanged(items.indexOf(tableBean));
            }
        });
    }

    /**
     * Only rows with the record's table_id and a non-empty b_list are searched, so rows being
     * reloaded, whose b_list is null, are skipped. A match by equals replaces the item and the
     * outer break ends the scan. Otherwise the first record with the same table_flag is replaced;
     * that break exits only the inner loop, so later rows are still checked.
     */
    public void updateItem(DineRecord record) {
        for (int p = 0; p < items.size(); p++) {
            TableBean tableBean = items.get(p);
            if (tableBean.table_id == record.table_id && tableBean.b_list != null && tableBean.b_list.size() > 0) {
                int index = tableBean.b_list.indexOf(record);
                if (index != -1) {
                    tableBean.b_list.set(index, record);
                    takeoutTableAdapter.notifyItemChanged(p);
                    break;
                } else {
                    for (int i = 0; i < tableBean.b_list.size(); i++) {
                        if (tableBean.b_list.get(i).table_flag == record.table_flag) {
                            tableBean.b_list.set(i, record);
                            takeoutTableAdapter.notifyItemChanged(p);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Both are assigned in the constructor; getTableFlagList uses them to sort the record lists.
     */
    private Comparator<DineRecord> comparator;
    private Comparator<DineRecord> comparator1;

    /**
     * Asks for the first row only (firstRow 0, listRows 1) of a soso_type 2 search for this
     * serial, and opens that record with no table bean. The wait dialog closes on every reply and
     * on failure.
     */
    public void searchOrderBySn(String table_flag_sn) {
        context.waitDialog.showDialog(null, true);
        SearchWaiMaiOrderListRequest2 request = new SearchWaiMaiOrderListRequest2();
        request.table_flag_sn = table_flag_sn;
        request.soso_type = 2;
        request.firstRow = 0;
        request.listRows = 1;
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        context.mAPIService.tangshi_search_list2(context.sessionId, request).enqueue(new Callback<SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderListResponse> call, Response<SearchWaiMaiOrderListResponse> response) {
                if (response != null) {
                    SearchWaiMaiOrderListResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == 1) {
                            if (response1.list != null && response1.list.size() > 0) {
                                context.clickTakeOutOrder(null, response1.list.get(0));
                            }
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                        }
                    }
                }
                context.waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderListResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                context.waitDialog.dismiss();
            }
        });
    }


    /**
     * A null request just closes the wait dialog. Status 1 clears EditTable's stored edit, closes
     * the edit dialog and reloads the tables. Status 2 stores the two member app ids and asks the
     * flag-201 yes/no question; the answer, handled in initDelDialog, resends through this method.
     */
    private void modifyPersonRemark(final EditTableRequestFather requestFather) {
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
        context.mAPIService.editTable(context.sessionId, requestFather.request).enqueue(new Callback<EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTableResponse> call, Response<EditTableResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    EditTableResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == 1) {
                            EditTable.clearEditTableFather();
                            modifyPersonRemarkDialog.dismiss();
                            askData();
                            MyToast.showToastInCenter(context, context.str_operate_success);
                        } else if (response1.status == 2) {
                            EditTable.putMsgToEditTableFather(response1.first_memappid, response1.search_memappid);
                            promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM,
                                    context.str_modify_member_msg_tip, context.str_yes, context.str_no);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditTableResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

}
