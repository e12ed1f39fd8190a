/*
 * Shows one order passed in through the launching Intent and offers the actions allowed for it:
 * payment adjustment or upload, payment revocation, refund, member association and receipt
 * reprint. onCreate loads labels and dialogs (initValue), binds views and click handlers
 * (initView), then setValue renders the order and chooses which action buttons are visible from
 * isLocalOrder and the order's status flags. Dialog listeners set in initDialog call the network
 * methods, whose callbacks update this screen and push the changed order to list screens reached
 * through CommonFileds. Orders kept in the offline database are uploaded or refunded locally
 * instead of being changed online. Reprints build the receipt either as EscCommand data or through
 * a local PrinterAPI, using column widths that setNeedLength computes in setValue.
 */
package com.jalridor.pos.manage;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.RevokePayPromptDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.OrderDetailsAdapter;
import com.jalridor.pos.manage.adapter.OrderDetailsZFTZPaymentAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PaymentAdjustment;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.RefundsAllResponse;
import com.jalridor.pos.manage.bean.TangShiRevokePay;
import com.jalridor.pos.manage.fragment.ManageFragment;
import com.jalridor.pos.manage.fragment.listener.VoidListener;
import com.jalridor.pos.manage.fragment.mpl.VoidImpl;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.UploadRefundedOrder;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import com.view.MyListView;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements VoidListener so that VoidImpl.beginVoid, started from the revoke dialog, reports its
 * outcome back through voidMsg and voidSuccess. Most state lives in instance fields that the click
 * handlers read when the click happens, so anything that replaces orderBean changes what every
 * later action works on. Several fields are public, and the global CommonFileds holders
 * (currentStore, currentPos, manageActivity, orderActivity) are read here without being owned by
 * this screen.
 */
public class OrderDetailsActivity extends BaseActivity implements VoidListener {

    /**
     * Folder under the crash log path where uploadLocalOrder writes one text file per rejected
     * upload, named json-<pos_history_id>-<parent_order_id>.txt, holding the time, store name,
     * server message and the raw order JSON.
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    /**
     * The order on screen. It comes from the "orderBean" Intent extra and is replaced by setValue,
     * so onlineAllRevokePay can swap in the server's refunded copy. The local refund confirmation
     * in initDialog and the member association callbacks change it in place.
     */
    private OrderHistoryResponse.OrderBean orderBean;
    /**
     * True when the screen was opened for an order stored on the device. It turns
     * tv_payment_adjustment into an upload button, makes tv_refund open a local refund
     * confirmation, and stops setValue from showing the POS message and dine details.
     */
    private boolean isLocalOrder;
    /**
     * Optional HTML text from the "orderMsg" extra. It is shown in ll_PosMsg only for online
     * orders and only when it is non-blank after trimming; null or blank hides that block.
     */
    private String orderMsg;
    private ScrollView scrollView;
    private LinearLayout ll_PosMsg, ll_data, ll_temp, ll_zftz, ll_drawback;
    private TextView tv_title_msg, tv_PosMsg, tv_order_msg1, tv_order_msg2,
            tv_status, tv_order_msg3, tv_order_goods_msg;
    public TextView tv_dine_msg, tv_mark_msg;
    private TextView tv_payment_adjustment, tv_revoke, tv_refund, tv_operate;
    private ImageView iv_close, iv_print;
    private MyNewPrinter myNewPrinter;
    private String str_msg3, str_order_number, str_cashier, str_phone, str_addr, str_payment;
    /**
     * Scratch buffer shared by setValue, which builds per-item refund text with it, and by the
     * local refund confirmation in initDialog, which builds msg3 by appending to it. Both build
     * text by appending, so its length must be zero when a new text starts.
     */
    private StringBuffer sb;

    /**
     * Labels read once from resources in initValue. str_rmb_flag is the exception: it holds the
     * store's currency sign, which initValue normalises and which is never null afterwards.
     */
    private String str1, str2, str_change, str_rmb_flag, strReprint, str_pos_id, str_wait_num,
            str_cash_type, str_refunds2, str_surplus, str_pay_time, str_operate_success, str_print_time,
            str_cash_coupon, str_ask_fail, str_bad_net, str_no_get_pos_id, str_no_get_payment,
            str_paid_amount, str_member_name, str_refunds_operator, str_refunds_time, str_refunds_amount,
            str_zero, str_refund_style, str_refunds_all, str_refunds_part, str_refund_payment_method;
    public String str_table_name, str_meal_number, str_service_charge, str_remarks, str_average,
            str_people_number, str_member_name2;

    private String sessionId, userId;
    private SimpleDateFormat sdf;
    private SessionManager sessionManager;
    private WaitDialog waitDialog;
    /**
     * Widest middle column (quantity plus unit) and widest right column (line price), measured in
     * GB2312 bytes over all items and their set-meal children. setNeedLength fills them and
     * getGoodsStr passes them to PrintUtils.printThreeData2 as column widths. They stay 0 until
     * setValue renders an order that has items.
     */
    private int maxMiddle;
    private int maxRight;

    /**
     * Dialog for editing how an online order's payment is split among payment methods.
     * getPaymentZFTZ fills it and its listener in initDialog sends the result through
     * setPaymentZFTZ.
     */
    private PaymentAdjustmentDialog adjustmentDialog;
    private OrderDetailsZFTZPaymentAdapter zftzAdapter;
    private RecyclerView rv_zftz;
    private APIService mAPIService;
    private LinearLayout ll_user_msg, ll_member_msg, ll_customer_msg;
    private ImageView iv_edit_member;
    private MyListView lv_member_msg, lv_customer_msg, myListView;
    private MsgAdapter msgAdapter_member, msgAdapter_customer;
    /**
     * Confirmation dialog behind tv_revoke. Its listener chooses among a full online refund, a
     * card void followed by a revoke, or a plain revoke.
     */
    private RevokePayPromptDialog revokePayPromptDialog;
    private RecyclerView rv_drawback_arr;
    private DrawbackAdapter drawbackAdapter;

    /**
     * The two member dialogs. AssociateMemberDialog links an existing member when member_status is
     * 1, and UpdateOrNewMemberDialog creates or edits a member. Both report success through
     * associateSuccess.
     */
    private AssociateMemberDialog associateMemberDialog;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;

    public LinearLayout ll_vouchers;
    private PromptDialog promptDialog;
    private OrderDetailsAdapter adapter;


    public String str_no_member_msg,
            str_associated_member,
            str_new_member,
            str_no_customer_msg,
            str_associated_member_success,
            str_customer_name,
            str_start_recognition,
            str_device_not_found,
            str_phone1,
            str_addr1,
            str_email1,
            str_no_get_pos,
            str_no_error_msg;
    /**
     * Label and tip for the revoke button. setValue sets str_revoke_pay as the button text when
     * is_revoke_pay is 1 or 4, and the tip ends the confirmation message that the tv_revoke click
     * builds.
     */
    private String str_revoke_pay_tips;
    private String str_revoke_pay;
    public String str_pick_up_time1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the restart check, so an early return still shows an empty
        // screen with no fields, dialogs or listeners set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        if (CommonUtils.isNeedRestart(OrderDetailsActivity.this)) {
            return;
        }

        // initValue must come before initView and setValue. It ends by creating every dialog in
        // initDialog, and the click handlers and setValue use those dialogs and the label strings
        // it loads.
        initValue();
        initView();

        // The launcher passes the order as a Serializable "orderBean", "isLocalOrder" (default
        // false) and an optional "orderMsg" text. setValue copes with a null order by showing
        // str_msg3 and hiding the data block.
        Intent intent = getIntent();
        orderBean = (OrderHistoryResponse.OrderBean) intent.getSerializableExtra("orderBean");
        isLocalOrder = intent.getBooleanExtra("isLocalOrder", false);
        orderMsg = intent.getStringExtra("orderMsg");
        setValue(orderBean);

        // member_status 1 opens the search for an existing member to link. Any other value opens
        // the new member form prefilled from the order's tangshi_arr name, phone, email and
        // address, so the customer details on the order can become a member. setUserMsg hides this
        // button when member_status is -1.
        tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderBean.member_status == 1) {
                    associateMemberDialog.showDialog(orderBean, updateOrNewMemberDialog, waitDialog);
                } else {
                    MemberApplyList.MemberApplyBean addMember = new MemberApplyList.MemberApplyBean();
                    if (orderBean.tangshi_arr != null) {
                        addMember.fullname = orderBean.tangshi_arr.user_name;
                        addMember.mobilenum = orderBean.tangshi_arr.phone;
                        addMember.e_mail = orderBean.tangshi_arr.eamil;
                        addMember.belongings_selfkeep = orderBean.tangshi_arr.address;
                    }
                    updateOrNewMemberDialog.showDialog(null, addMember, orderBean);
                }
            }
        });

        // Adds the ripple touch effect to the action buttons. tv_refund is passed twice.
        CommonUtils.setWaterRippleForView(this, tv_payment_adjustment);
        CommonUtils.setWaterRippleForView(this, tv_revoke);
        CommonUtils.setWaterRippleForView(this, tv_refund);
        CommonUtils.setWaterRippleForView(this, tv_operate);
        CommonUtils.setWaterRippleForView(this, tv_refund);
    }

    /**
     * Renders an order into every view and decides which actions are offered. It may run more than
     * once, since onlineAllRevokePay calls it with the server's refunded order, so it sets most
     * visibilities explicitly instead of relying on layout defaults.
     */
    private void setValue(OrderHistoryResponse.OrderBean orderBean) {
        this.orderBean = orderBean;
        // setDineMsg and the ZFTZ check below only ever switch these on, and the ll_temp decision
        // further down reads tv_dine_msg's visibility. Resetting both to GONE first keeps state
        // from an earlier call from leaking into this one.
        ll_zftz.setVisibility(View.GONE);
        tv_dine_msg.setVisibility(View.GONE);

        // With no order, only the toast is shown. The content block and POS message are hidden,
        // and nothing below, buttons included, is updated.
        if (this.orderBean == null) {
            MyToast.showToastInCenter(this, str_msg3);
            ll_PosMsg.setVisibility(View.GONE);
            ll_data.setVisibility(View.GONE);
        } else {
            ll_data.setVisibility(View.VISIBLE);
            // Local orders get the str_msg8 title and an upload label on the adjustment button,
            // and skip both the POS message and setDineMsg.
            if (isLocalOrder) {
                ll_PosMsg.setVisibility(View.GONE);
                tv_title_msg.setText(R.string.str_msg8);
                tv_payment_adjustment.setText(R.string.str_upload_order);
            } else {
                tv_payment_adjustment.setText(R.string.str_payment_adjustment);
                // Online orders show the trimmed orderMsg as HTML with the str_msg1 title when it
                // has text. Otherwise the block is hidden and the title becomes str_msg2.
                if (orderMsg != null && orderMsg.trim().length() > 0) {
                    tv_PosMsg.setText(CommonUtils.fromHtml(orderMsg.trim()));
                    ll_PosMsg.setVisibility(View.VISIBLE);
                    tv_title_msg.setText(R.string.str_msg1);
                } else {
                    ll_PosMsg.setVisibility(View.GONE);
                    tv_title_msg.setText(R.string.str_msg2);
                }

                setDineMsg();
            }

            tv_order_msg1.setText(CommonUtils.fromHtml(this.orderBean.msg1));
            tv_order_msg2.setText(CommonUtils.fromHtml(this.orderBean.msg2));

            // Maps order_status to its label: 1 str_no_pay, 3 str_paid, 5 str_refunds_all, 6
            // str_refunds_part, 18 take_food_wait, 19 take_food_over, and any other value
            // str_status_anomaly. Only 5 and 6 can show msg3 and the refund-method list, and only
            // when msg3 is non-blank.
            if (this.orderBean.order_status == 1) {
                tv_status.setText(R.string.str_no_pay);
                tv_order_msg3.setVisibility(View.GONE);
            } else if (this.orderBean.order_status == 3) {
                tv_status.setText(R.string.str_paid);
                tv_order_msg3.setVisibility(View.GONE);
            } else if (this.orderBean.order_status == 5) {
                tv_status.setText(R.string.str_refunds_all);
                if (this.orderBean.msg3 != null && this.orderBean.msg3.trim().length() > 0) {
                    tv_order_msg3.setVisibility(View.VISIBLE);
                    tv_order_msg3.setText(CommonUtils.fromHtml(this.orderBean.msg3));
                    ll_drawback.setVisibility(View.VISIBLE);
                    // Fills the refund-method list that belongs to the msg3 block made visible
                    // just above.
                    setAdapterValue();
                } else {
                    tv_order_msg3.setVisibility(View.GONE);
                }
            } else if (this.orderBean.order_status == 6) {
                tv_status.setText(R.string.str_refunds_part);
                if (this.orderBean.msg3 != null && this.orderBean.msg3.trim().length() > 0) {
                    tv_order_msg3.setVisibility(View.VISIBLE);
                    tv_order_msg3.setText(CommonUtils.fromHtml(this.orderBean.msg3));
                    ll_drawback.setVisibility(View.VISIBLE);
                    setAdapterValue();
                } else {
                    tv_order_msg3.setVisibility(View.GONE);
                }
            } else if (this.orderBean.order_status == 18) {
                tv_status.setText(R.string.take_food_wait);
                tv_order_msg3.setVisibility(View.GONE);
            } else if (this.orderBean.order_status == 19) {
                tv_status.setText(R.string.take_food_over);
                tv_order_msg3.setVisibility(View.GONE);
            } else {
                tv_status.setText(R.string.str_status_anomaly);
                tv_order_msg3.setVisibility(View.GONE);
            }

            // Fills the member and customer blocks. That method also decides whether tv_operate is
            // offered.
            setUserMsg(this.orderBean);

            // msg7 is shown trimmed as HTML in tv_mark_msg and hidden when null or blank.
            if (this.orderBean.msg7 != null && this.orderBean.msg7.trim().length() > 0) {
                tv_mark_msg.setVisibility(View.VISIBLE);
                tv_mark_msg.setText(CommonUtils.fromHtml(this.orderBean.msg7.trim()));
            } else {
                tv_mark_msg.setVisibility(View.GONE);
            }

            // The listener reads the activity's orderBean field when clicked, not the parameter,
            // so after a later setValue or associateSuccess it edits the member of the current
            // order.
            iv_edit_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //编辑会员
                    updateOrNewMemberDialog.showDialog(null,
                            CommonUtils.getMemberApplyBean(OrderDetailsActivity.this.orderBean.member_info),
                            OrderDetailsActivity.this.orderBean);
                }
            });

            // CommonUtils.isZFTZ decides whether the order carries a payment split. When it does,
            // zftz_list feeds the horizontal list built in initView. setPaymentZFTZ repeats this
            // same check after an adjustment succeeds.
            if(CommonUtils.isZFTZ(orderBean)){
                ll_zftz.setVisibility(View.VISIBLE);
                zftzAdapter.updateData(orderBean.zftz_list);
            } else {
                ll_zftz.setVisibility(View.GONE);
            }

            // ll_temp wraps the dine details and msg3, so it is shown when either child is visible
            // and hidden when both are gone.
            if (tv_dine_msg.getVisibility() == View.VISIBLE || tv_order_msg3.getVisibility() == View.VISIBLE) {
                ll_temp.setVisibility(View.VISIBLE);
            } else {
                ll_temp.setVisibility(View.GONE);
            }

            // Local orders always offer upload and never revoke. Refund is hidden once the local
            // order is already fully refunded (status 5), for example after the local refund
            // confirmation has run.
            if (isLocalOrder) {
                tv_payment_adjustment.setVisibility(View.VISIBLE);
                tv_revoke.setVisibility(View.GONE);

                if (orderBean.order_status == 5) {
                    tv_refund.setVisibility(View.GONE);
                } else {
                    tv_refund.setVisibility(View.VISIBLE);
                }
            } else {
                // Online revoke is offered for is_revoke_pay 1 and 4. With 4 the tv_revoke click
                // only shows is_revoke_pay_alert and sends nothing.
                if (orderBean.is_revoke_pay == 1 || orderBean.is_revoke_pay == 4) {
                    tv_revoke.setText(str_revoke_pay);
                    tv_revoke.setVisibility(View.VISIBLE);
                } else {
                    tv_revoke.setVisibility(View.GONE);
                }

                // is_tuikuan 1 or 4 offers refund, plus adjustment unless pay_pos_type is 4. With
                // 4, both clicks show the server's alert text instead of acting. Any other value
                // besides 3 hides both buttons, and tv_revoke keeps what the is_revoke_pay check
                // set.
                if (orderBean.is_tuikuan == 1 || orderBean.is_tuikuan == 4) {
                    if (orderBean.pay_pos_type == 4) {
                        tv_payment_adjustment.setVisibility(View.GONE);
                    } else {
                        tv_payment_adjustment.setVisibility(View.VISIBLE);
                    }

                    tv_refund.setVisibility(View.VISIBLE);
                } else if (orderBean.is_tuikuan == 3) {
                    tv_payment_adjustment.setVisibility(View.GONE);
                    tv_refund.setVisibility(View.GONE);
                    tv_revoke.setVisibility(View.VISIBLE);
                    tv_revoke.setText(str_refunds_all);
                } else {
                    tv_payment_adjustment.setVisibility(View.GONE);
                    tv_refund.setVisibility(View.GONE);
                }
            }

            // Clearing the shared buffer here matters because it may hold text from an earlier
            // call or from the local refund listener.
            sb.setLength(0);
            if (this.orderBean.items != null) {
                if (orderBean.order_status == 6) {//部分退款
                    for (OrderHistoryResponse.OrderGoodsBean goodsBean : orderBean.items) {
                        sb.setLength(0);
                        // Only items with refunded units get text. For example base_price 10,
                        // goods_qty 3 and defect_num 1 give str_refunds2 + "10 x 1 = 10" in red,
                        // an ideographic space, then str_surplus with (3 - 1) * 10 = 20, each
                        // number formatted by doubleToString. Set-meal items price by
                        // set_meal_base_price instead. Items with defect_num 0 store an empty
                        // string, because the buffer is cleared at the top of each pass.
                        if (goodsBean.defect_num > 0) {
                            double price;
                            if (goodsBean.is_set_meal == 1) {
                                price = goodsBean.set_meal_base_price;
                            } else {
                                price = goodsBean.base_price;
                            }
                            sb.append(str_refunds2);
                            sb.append(CommonUtils.doubleToString(price));
                            sb.append(" x ");
                            sb.append(goodsBean.defect_num);
                            sb.append(" = ");
                            sb.append(CommonUtils.doubleToString(goodsBean.defect_num * price));
                            // The plain text is stored briefly so makeStr can wrap it in the red
                            // markup. The assignment after the block then overwrites refundsMsg
                            // with the combined HTML.
                            goodsBean.refundsMsg = sb.toString();
                            sb.setLength(0);

                            sb.append(CommonUtils.makeStr(goodsBean.refundsMsg, "#BA1F1A", false));
                            sb.append("&#12288;");
                            sb.append(str_surplus);
                            sb.append(CommonUtils.doubleToString((goodsBean.goods_qty - goodsBean.defect_num) * price));
                        }

                        goodsBean.refundsMsg = sb.toString();
                    }
                }

                myListView.setVisibility(View.VISIBLE);
                // A new adapter is built on every call, so a re-render after onlineAllRevokePay
                // shows the replacement items and their refundsMsg.
                adapter = new OrderDetailsAdapter(this, orderBean.items);
                myListView.setAdapter(adapter);

                // Column widths are computed only when items exist. The print paths call
                // getGoodsStr only in that case too, so the widths are always set when they are
                // used.
                setNeedLength();
            } else {
                // With a null items list the goods list is hidden, and maxMiddle and maxRight keep
                // their last values.
                myListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty tk_pay_list is replaced by an empty list so the adapter drops rows left over
     * from an earlier order. org_curr goes along with the data in both cases.
     */
    private void setAdapterValue() {
        ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list = orderBean.tk_pay_list;
        if (tk_pay_list != null && tk_pay_list.size() > 0) {
            drawbackAdapter.updateData(tk_pay_list, orderBean.org_curr);
        } else {
            drawbackAdapter.updateData(new ArrayList<OrderHistoryResponse.RefundMethod>(), orderBean.org_curr);
        }
    }

    /**
     * Builds the dine-in HTML: people and average on the first line, then times, then an optional
     * remark. It does nothing unless table_flag is non-zero and tangshi_arr exists, and setValue
     * has already hidden the view for that case.
     */
    private void setDineMsg() {
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(str_people_number);
            buffer.append("：");
            buffer.append(orderBean.tangshi_arr.people);
            buffer.append("&#12288;");
            buffer.append(str_average);
            buffer.append("：");

            if (str_rmb_flag != null && str_rmb_flag.trim().length() > 0) {
                buffer.append(str_rmb_flag.trim());
            }

            // The average divides (total_price + card_all_price) by the party size, using 1 when
            // people is 0 to avoid dividing by zero. For example 120 + 30 over 4 people gives
            // 37.5, shown after the currency sign when one is set.
            int people = orderBean.tangshi_arr.people == 0 ? 1 : orderBean.tangshi_arr.people;
            buffer.append(CommonUtils.doubleToString((orderBean.total_price + orderBean.card_all_price) / people));
            buffer.append("<br>");

            // tangshi_arr.type 2 shows only the opening time. Every other type shows meal_time
            // "to" enterdate, separated by ideographic spaces.
            if(orderBean.tangshi_arr.type == 2){
                buffer.append(getString(R.string.str_opening_time) + "：");
                buffer.append(orderBean.tangshi_arr.meal_time);
            } else {
                buffer.append(getString(R.string.str_meal_time));
                buffer.append(orderBean.tangshi_arr.meal_time);
                buffer.append("&#12288;");
                buffer.append(getString(R.string.str_to2));
                buffer.append("&#12288;");
                buffer.append(orderBean.enterdate);
            }

            if (orderBean.tangshi_arr.remark != null && orderBean.tangshi_arr.remark.trim().length() > 0) {
                buffer.append("<br>");
                buffer.append(str_remarks);
                buffer.append("：");
                buffer.append(orderBean.tangshi_arr.remark.trim());
            }

            tv_dine_msg.setText(CommonUtils.fromHtml(buffer.toString()));
            tv_dine_msg.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads session identity, currency sign, printer helper and labels, then creates the dialogs.
     * It runs once from onCreate before any view exists.
     */
    private void initValue() {
        // Formats the timestamp at the top of the failure log files that uploadLocalOrder writes.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sb = new StringBuffer();
        sessionManager = SessionManager.getInstance(this);
        // session_id goes as the session argument of every API call here, and id_user becomes
        // request.userid in the request bodies.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        mAPIService = CommonUtils.getAPIService();
        // "¥￥".contains(...) is true when the store currency is "¥", "￥" or both, which all become
        // the full-width "￥". Any other non-blank value, for example "$", is kept untrimmed. Null
        // or blank becomes "" so that concatenating it never prints "null".
        str_rmb_flag = CommonFileds.currentStore.currency1;
        if (str_rmb_flag != null && str_rmb_flag.trim().length() > 0) {
            if ("¥￥".contains(str_rmb_flag)) {
                str_rmb_flag = "￥";
            }
        } else {
            str_rmb_flag = "";
        }

        // Reprints start in this listener: a local printer goes to printlocal, anything else to
        // print, which builds ESC commands. The print status callback is left empty.
        myNewPrinter = new MyNewPrinter(this, new ChooseUSBDialog(this));
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {
                if (isLocalPrinter) {
                    printlocal();
                } else {
                    print();
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG operflag, Object o) {

            }
        });

        // Labels that end in a full-width colon (str_refunds2, str_print_time, str_member_name2,
        // str_customer_name) get it here, so callers append the value directly. str_member_name
        // reads the same resource without the colon, and the print code adds "：" itself.
        Resources resources = getResources();
        str_msg3 = resources.getString(R.string.str_msg3);
        str_order_number = resources.getString(R.string.str_order_number);
        str_cashier = resources.getString(R.string.str_cashier);
        str_phone = resources.getString(R.string.str_phone);
        str_addr = resources.getString(R.string.str_addr);
        str_payment = resources.getString(R.string.str_payment);
        str1 = resources.getString(R.string.str_total);
        str2 = resources.getString(R.string.str_charge);
        str_change = resources.getString(R.string.str_change);
        strReprint = resources.getString(R.string.strReprint);
        str_pos_id = resources.getString(R.string.str_dialogue_id);
        str_wait_num = resources.getString(R.string.str_wait_num);
        str_cash_type = resources.getString(R.string.str_cash_type);
        str_refunds2 = resources.getString(R.string.str_refunds2) + "：";
        str_surplus = resources.getString(R.string.str_surplus);
        str_pay_time = resources.getString(R.string.str_pay_time);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_get_pos_id = resources.getString(R.string.str_no_get_pos_id);
        str_no_get_payment = resources.getString(R.string.str_no_get_payment);
        str_operate_success = resources.getString(R.string.str_operate_success);
        str_print_time = resources.getString(R.string.str_print_time) + "：";
        str_cash_coupon = resources.getString(R.string.str_cash_coupon);
        str_paid_amount = resources.getString(R.string.str_paid_amount);
        str_member_name = resources.getString(R.string.str_member_name2);
        str_refunds_operator = resources.getString(R.string.str_refunds_operator);
        str_refunds_time = resources.getString(R.string.str_refunds_time);
        str_refunds_amount = resources.getString(R.string.str_refunds_amount);
        str_zero = resources.getString(R.string.str_zero);
        str_refund_style = resources.getString(R.string.str_refund_style);
        str_refunds_all = resources.getString(R.string.str_refunds_all);
        str_refunds_part = resources.getString(R.string.str_refunds_part);
        str_refunds_time = resources.getString(R.string.str_refunds_time);
        str_refund_payment_method = resources.getString(R.string.str_refund_payment_method);
        str_table_name = resources.getString(R.string.str_table_name);
        str_meal_number = resources.getString(R.string.str_meal_number);
        str_service_charge = resources.getString(R.string.str_service_charge);
        str_remarks = resources.getString(R.string.str_remarks);
        str_average = resources.getString(R.string.str_average);
        str_people_number = resources.getString(R.string.str_people_number1);
        str_member_name2 = resources.getString(R.string.str_member_name2) + "：";
        str_phone1 = resources.getString(R.string.str_phone1);
        str_addr1 = resources.getString(R.string.str_addr1);
        str_email1 = resources.getString(R.string.str_email1);
        str_pick_up_time1 = resources.getString(R.string.str_pick_up_time1);
        str_no_member_msg = resources.getString(R.string.str_no_member_msg);
        str_associated_member = resources.getString(R.string.str_associated_member);
        str_new_member = resources.getString(R.string.str_new_member);
        str_no_customer_msg = resources.getString(R.string.str_no_customer_msg);
        str_associated_member_success = resources.getString(R.string.str_associated_member_success);
        str_customer_name = resources.getString(R.string.str_customer_name) + "：";
        str_start_recognition = resources.getString(R.string.str_start_recognition);
        str_device_not_found = resources.getString(R.string.str_device_not_found);
        str_no_get_pos = resources.getString(R.string.str_no_get_pos);
        str_no_error_msg = resources.getString(R.string.str_no_error_msg);
        str_revoke_pay_tips = resources.getString(R.string.str_revoke_pay_tips);
        str_revoke_pay = resources.getString(R.string.str_revoke_pay);

        // Dialogs are created last, after sessionId, userId and mAPIService exist, because the
        // member dialogs take them in their constructors.
        initDialog();
    }

    /**
     * Creates every dialog and sets its listener. Their callbacks are the only route from a dialog
     * choice to the network and database work in this class.
     */
    private void initDialog() {
        waitDialog = new WaitDialog(this);

        adjustmentDialog = new PaymentAdjustmentDialog(this);
        // Only a confirmation that reports changed data sends the new split. Any other outcome
        // closes the dialog. After a send, the dialog stays open until setPaymentZFTZ succeeds and
        // dismisses it.
        adjustmentDialog.setOnMyListener(new PaymentAdjustmentDialog.OnMyListener() {
            @Override
            public void onViewClick(boolean isConfirm, PaymentAdjustmentDialog.OperateType operateType,
                                    OrderHistoryResponse.OrderBean orderBean1,
                                    ArrayList<PaymentBean.PaymentBean2> pay_data,
                                    boolean isNeedUpdate) {
                if (isConfirm && isNeedUpdate) {
                    setPaymentZFTZ(orderBean1, pay_data);
                } else {
                    adjustmentDialog.dismiss();
                }
            }
        });

        // One prompt dialog serves both plain notices (TYPE_PROMPT) and the local refund
        // confirmation, which tv_refund opens with flag 1. Only flag 1 does any work here.
        promptDialog = new PromptDialog(this, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    // Local full refund: the order is marked status 5, with the operator's
                    // "publishedname" from the session and the current time as refund user and
                    // time, before msg3 is rebuilt from those values.
                    orderBean.order_status = 5;
                    orderBean.tuikuan_username = sessionManager.getValue("publishedname");
                    orderBean.defect_store_enterdate =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                    if (orderBean.order_status == 5
                            || orderBean.order_status == 6) {
                        if (orderBean.tuikuan_username != null
                                && orderBean.tuikuan_username.trim().length() > 0) {
                            CommonUtils.appendKeyValue(sb, str_refunds_operator,
                                    orderBean.tuikuan_username, false);
                        }

                        // An empty time or the all-zero date "0000-00-00 00:00:00" is left out.
                        // Entries are joined with an ideographic space only when the buffer
                        // already holds text.
                        if (orderBean.defect_store_enterdate != null
                                && orderBean.defect_store_enterdate.trim().length() > 0
                                && !orderBean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                            if (sb.length() > 0) {
                                sb.append("&#12288;");
                            }
                            CommonUtils.appendKeyValue(sb, str_refunds_time,
                                    orderBean.defect_store_enterdate, false);
                        }

                        if (orderBean.order_status == 6) {
                            if (sb.length() > 0) {
                                sb.append("&#12288;");
                            }
                            // The refunded amount is the store's raw currency1 followed by
                            // defect_cust_org_price, formatted by doubleToString.
                            CommonUtils.appendKeyValue(sb, str_refunds_amount,
                                    CommonFileds.currentStore.currency1 + CommonUtils.
                                            doubleToString(orderBean.defect_cust_org_price), false);
                        }

                        // msg3 gets the built text and the buffer is cleared so the next user of
                        // sb starts empty.
                        orderBean.msg3 = sb.toString();
                        sb.setLength(0);
                    }

                    // The screen is updated in place instead of calling setValue again: refund is
                    // hidden, the status reads str_refunds_all and msg3 is shown when non-blank.
                    tv_refund.setVisibility(View.GONE);
                    tv_status.setText(R.string.str_refunds_all);

                    if (orderBean.msg3 != null && orderBean.msg3.trim().length() > 0) {
                        tv_order_msg3.setVisibility(View.VISIBLE);
                        tv_order_msg3.setText(CommonUtils.fromHtml(orderBean.msg3));
                    } else {
                        tv_order_msg3.setVisibility(View.GONE);
                    }

                    // The offline record is found by store id and createTime, the same key that
                    // uploadLocalOrder and operateSuccess use. The refund user id from the session
                    // is stored so that a later upload can send it as the refund's userid.
                    DBReserveUtils.updateOfflineOrder(OrderDetailsActivity.this,
                            CommonFileds.currentStore.stores_id,
                            orderBean.createTime, orderBean.order_status, orderBean.tuikuan_username,
                            sessionManager.getValue("id_user"), orderBean.defect_store_enterdate);

                    // Each voucher used on the order goes back to DBPosUtils.updateVoucher with
                    // false, keyed by its sn and user_voucher_id, with base_price as use_price.
                    if (orderBean.card_info != null && orderBean.card_info.size() > 0) {//恢复vocher
                        for (OrderHistoryResponse.CardInfo cardInfo : orderBean.card_info) {
                            CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                            myCardBean.sn = cardInfo.sn;
                            myCardBean.use_price = cardInfo.base_price;
                            myCardBean.user_voucher_id = cardInfo.user_voucher_id;
                            DBPosUtils.updateVoucher(OrderDetailsActivity.this, myCardBean, false);
                        }
                    }

                    // Refreshes the local order list when the manage screen and its fragment
                    // exist. Any exception on that chain, such as a null holder, is swallowed so
                    // the refund itself still counts as done.
                    try {
                        CommonFileds.manageActivity.manageFragment.fragmentLocalOrderList.askData();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });

        revokePayPromptDialog = new RevokePayPromptDialog(this, null);
        revokePayPromptDialog.setOnListener(new RevokePayPromptDialog.OnListener() {
            @Override
            public void confirm(OrderHistoryResponse.OrderBean orderBean, boolean isAllBack) {
                if (orderBean.is_tuikuan == 3) {
                    onlineAllRevokePay(orderBean);
                } else if (isAllBack && (orderBean.pay_id == 16 || orderBean.pay_id == 18)
                        && orderBean.global_pay_json != null) {//需要先撤销
                    // Refreshes the current POS data before the void starts, then hands the stored
                    // payment JSON and this activity as listener to VoidImpl.
                    CommonUtils.getCurrentPosBean(OrderDetailsActivity.this);
                    VoidImpl.getInstance().beginVoid(OrderDetailsActivity.this, orderBean.global_pay_json,
                            OrderDetailsActivity.this);
                } else {
                    tangshiRevokePay(orderBean);
                }
            }

            @Override
            public void cancel() {

            }
        });

        // The member form gets the API service and identity so it can save members itself. It asks
        // this activity for speech input and reports success back here.
        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(this, mAPIService,
                userId, sessionId);
        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et) {
                // Starts Android speech recognition with the free-form model and a prompt label.
                // Request code 1101 is matched in onActivityResult, which passes the result back
                // to the form. A start failure, such as no recognizer on the device, only shows
                // str_device_not_found.
                try {
                    Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    i.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
                    startActivityForResult(i, 1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(OrderDetailsActivity.this, str_device_not_found);
                }
            }
        });
        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object objectBean, OrderHistoryResponse.MemberInfo memberInfo) {
                // Only an OrderBean result is handled. The instanceof test already excludes null,
                // so the extra null check changes nothing.
                if (objectBean != null && objectBean instanceof OrderHistoryResponse.OrderBean) {
                    associateSuccess((OrderHistoryResponse.OrderBean) objectBean, memberInfo);
                }
            }
        });

        // Both association paths end in associateSuccess, which marks the order as linked and
        // redraws the member block.
        associateMemberDialog = new AssociateMemberDialog(this, null, mAPIService, userId, sessionId);
        associateMemberDialog.setOnListener(new AssociateMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean,
                                               MemberResponse.MemberBean memberBean) {
                associateSuccess(orderBean, memberBean);
            }
        });
    }

    /**
     * Measures widths as byte lengths in GB2312, so a Chinese character counts 2 and an ASCII
     * character 1. For example goods_qty 2 with unit "kg" gives "2 kg", which is 4 bytes. Both
     * maxima restart at 0 on every call so a narrower order does not keep an earlier order's
     * widths.
     */
    private void setNeedLength() {
        String middleStr, rightStr;

        maxMiddle = 0;
        maxRight = 0;

        // Called only from setValue after items was checked for null.
        for (OrderHistoryResponse.OrderGoodsBean goodsBean : orderBean.items) {
            //求中间段最长字符串
            middleStr = goodsBean.goods_qty + " " + goodsBean.unitname;
            if (maxMiddle < middleStr.getBytes(Charset.forName("GB2312")).length) {
                maxMiddle = middleStr.getBytes(Charset.forName("GB2312")).length;
            }

            //求右边最长字符串
            rightStr = CommonUtils.doubleToString(goodsBean.total_price);
            if (maxRight < rightStr.getBytes(Charset.forName("GB2312")).length) {
                maxRight = rightStr.getBytes(Charset.forName("GB2312")).length;
            }

            //套餐
            if (goodsBean.is_set_meal == 1 && goodsBean.set_meal_list != null) {
                for (OrderHistoryResponse.InnerOrderGoodsBean innerGoodsBean : goodsBean.set_meal_list) {
                    //求中间段最长字符串
                    middleStr = innerGoodsBean.goods_qty + " " + innerGoodsBean.unitname;
                    if (maxMiddle < middleStr.getBytes(Charset.forName("GB2312")).length) {
                        maxMiddle = middleStr.getBytes(Charset.forName("GB2312")).length;
                    }

                    //求右边最长字符串
                    rightStr = CommonUtils.doubleToString(innerGoodsBean.total_price);
                    if (maxRight < rightStr.getBytes(Charset.forName("GB2312")).length) {
                        maxRight = rightStr.getBytes(Charset.forName("GB2312")).length;
                    }
                }
            }
        }
    }

    /**
     * Binds views, builds the list adapters and sets the click handlers. Each handler reads
     * orderBean and isLocalOrder when clicked, so they follow later changes to the order.
     */
    private void initView() {
        tv_title_msg = (TextView) findViewById(R.id.tv_title_msg);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_print = (ImageView) findViewById(R.id.iv_print);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_PosMsg = (LinearLayout) findViewById(R.id.ll_PosMsg);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_PosMsg = (TextView) findViewById(R.id.tv_PosMsg);
        tv_order_msg1 = (TextView) findViewById(R.id.tv_order_msg1);
        tv_order_msg2 = (TextView) findViewById(R.id.tv_order_msg2);
        tv_payment_adjustment = (TextView) findViewById(R.id.tv_payment_adjustment);
        tv_revoke = (TextView) findViewById(R.id.tv_revoke);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_order_msg3 = (TextView) findViewById(R.id.tv_order_msg3);

        // Also assigns ll_drawback, which setValue shows for refunded orders.
        initDrawBackRecycleView();

        ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
        tv_dine_msg = (TextView) findViewById(R.id.tv_dine_msg);
        tv_order_goods_msg = (TextView) findViewById(R.id.tv_order_goods_msg);

        ll_user_msg = (LinearLayout) findViewById(R.id.ll_user_msg);
        ll_member_msg = (LinearLayout) findViewById(R.id.ll_member_msg);
        ll_customer_msg = (LinearLayout) findViewById(R.id.ll_customer_msg);
        iv_edit_member = (ImageView) findViewById(R.id.iv_edit_member);
        lv_member_msg = (MyListView) findViewById(R.id.lv_member_msg);
        lv_customer_msg = (MyListView) findViewById(R.id.lv_customer_msg);
        tv_operate = (TextView) findViewById(R.id.tv_operate);


        ll_zftz = (LinearLayout) findViewById(R.id.ll_zftz);
        rv_zftz = (RecyclerView) findViewById(R.id.rv_zftz);

        myListView = (MyListView) findViewById(R.id.myListView);
        tv_mark_msg = (TextView) findViewById(R.id.tv_mark_msg);
        ll_vouchers = (LinearLayout) findViewById(R.id.ll_vouchers);


        // Member and customer details are shown as label and value rows through two MsgAdapters.
        // setUserMsg supplies their data.
        msgAdapter_member = new MsgAdapter(OrderDetailsActivity.this, lv_member_msg);
        msgAdapter_customer = new MsgAdapter(OrderDetailsActivity.this, lv_customer_msg);
        lv_member_msg.setAdapter(msgAdapter_member);
        lv_customer_msg.setAdapter(msgAdapter_customer);

        zftzAdapter = new OrderDetailsZFTZPaymentAdapter(this);
        // Payment split entries scroll horizontally in one row.
        rv_zftz.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_zftz.setAdapter(zftzAdapter);

        CommonUtils.setUpOverScroll(scrollView);
        myListView.setFocusableInTouchMode(false);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // A "printer_connect_type" of "0" turns printing off. Otherwise this click only asks
        // myNewPrinter to connect. print and printlocal are called only from the toPrint listener
        // set in initValue.
        iv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalPreference.getInstance(OrderDetailsActivity.this).
                        getString("printer_connect_type")
                        .equals("0")) {//不使用打印机
                    return;
                }

                myNewPrinter.connectUSBPrinter(false, null);
            }
        });

        tv_payment_adjustment.setClickable(true);
        // Local orders upload here. Online orders with is_tuikuan 4 show the short order number
        // and is_tiaozheng_pay_alert and send nothing. All others fetch the current payments
        // before the adjustment dialog opens.
        tv_payment_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocalOrder) {
                    uploadLocalOrder(orderBean);
                } else {
                    if (orderBean.is_tuikuan == 4) {
                        promptDialog.showDialog(getString(R.string.str_current_order_sn,
                                PrintUtils.getShortOrderSNFromOrderBean(orderBean))
                                        + "\n" + orderBean.is_tiaozheng_pay_alert,
                                CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    }

                    getPaymentZFTZ(orderBean);
                }
            }
        });

        tv_revoke.setClickable(true);
        // is_tuikuan 3 shows an HTML confirmation built around parent_order_sn. Otherwise
        // is_revoke_pay 4 shows only the server alert, and any other case confirms with the short
        // order number and str_revoke_pay_tips. The dialog listener in initDialog picks the
        // request.
        tv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg;

                if (orderBean.is_tuikuan == 3) {
                    revokePayPromptDialog.setUseHtml(true);
                    msg = getResources().getString(R.string.str_all_refund, orderBean.parent_order_sn);
                } else {
                    if (orderBean.is_revoke_pay == 4) {
                        promptDialog.showDialog(getString(R.string.str_current_order_sn,
                                PrintUtils.getShortOrderSNFromOrderBean(orderBean))
                                        + "\n" + orderBean.is_revoke_pay_alert,
                                CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    }

                    msg = getResources().getString(R.string.str_current_order_sn,
                            PrintUtils.getShortOrderSNFromOrderBean(orderBean))
                            + "\n" + str_revoke_pay_tips;
                    revokePayPromptDialog.setUseHtml(false);
                }

                revokePayPromptDialog.showDialog(msg, orderBean);
            }
        });

        tv_refund.setClickable(true);
        // Local orders ask for confirmation with flag 1, which the prompt dialog listener turns
        // into a local full refund. Online orders with is_tuikuan 4 only show is_tuikuan_alert.
        // Others go to the manage screen's refund flow, and nothing happens when that screen is
        // not open.
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocalOrder) {
                    promptDialog.showDialog(1, getString(R.string.str_tips29,
                            orderBean.parent_order_sn),
                            CommonFileds.DialogType.TYPE_CONFIRM);
                    return;
                } else {
                    if (orderBean.is_tuikuan == 4) {
                        promptDialog.showDialog(getString(R.string.str_current_order_sn,
                                PrintUtils.getShortOrderSNFromOrderBean(orderBean))
                                        + "\n" + orderBean.is_tuikuan_alert,
                                CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    }
                }

                if (CommonFileds.manageActivity != null) {
                    CommonFileds.manageActivity.goToRefund(OrderDetailsActivity.this, orderBean);
                }
            }
        });

        // These two views start hidden, and no code in this class makes them visible again.
        ll_vouchers.setVisibility(View.GONE);
        tv_order_goods_msg.setVisibility(View.GONE);
    }

    /**
     * The refund-method list cannot scroll vertically itself, so it shows all its rows inside the
     * outer ScrollView instead of scrolling in a nested area.
     */
    private void initDrawBackRecycleView() {
        ll_drawback = (LinearLayout) findViewById(R.id.ll_drawback);
        rv_drawback_arr = (RecyclerView) findViewById(R.id.rv_drawback_arr);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        drawbackAdapter = new DrawbackAdapter(this, new ArrayList<OrderHistoryResponse.RefundMethod>());
        rv_drawback_arr.setLayoutManager(layoutManager);
        rv_drawback_arr.setAdapter(drawbackAdapter);
    }

    /**
     * Fetches the order's current payment rows and opens the adjustment dialog with them. It needs
     * an open POS record (currentPos) and a network connection, and only shows a toast when either
     * is missing.
     */
    public void getPaymentZFTZ(final OrderHistoryResponse.OrderBean orderBean) {
        if (CommonFileds.currentPos == null) {
            MyToast.showToastInCenter(OrderDetailsActivity.this, str_no_get_pos_id);
            return;
        }

        if (!CommonUtils.isNetworkConnected(OrderDetailsActivity.this)) {
            MyToast.showToastInCenter(OrderDetailsActivity.this, str_bad_net);
            return;
        }

        // The wait dialog opens before the request, and every callback path dismisses it first.
        waitDialog.showDialog(null, false);
        PaymentAdjustment.GetPaymentAdjustmentRequest request = new PaymentAdjustment.GetPaymentAdjustmentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.storeorder_id = orderBean.storeorder_id;

        mAPIService.getPaymentZFTZ(sessionId, request).
                enqueue(new retrofit2.Callback<PaymentAdjustment.GetPaymentAdjustmentResponse>() {
                    @Override
                    public void onResponse(Call<PaymentAdjustment.GetPaymentAdjustmentResponse> call,
                                           Response<PaymentAdjustment.GetPaymentAdjustmentResponse> response) {
                        waitDialog.dismiss();
                        if (response != null && response.body() != null) {
                            PaymentAdjustment.GetPaymentAdjustmentResponse data = response.body();
                            // Status -5 shows the server message and sends the user to log in
                            // again. Status 1 with rows opens the dialog. Any other status shows
                            // the server's message.
                            if (data.status == -5) {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, data.msg);
                                CommonUtils.reLogin(OrderDetailsActivity.this);
                            } else if (data.status == 1) {
                                // arrangePaymentBean folds the rows into one running total,
                                // starting from 0.0. The dialog gets both the order total and that
                                // sum so it can compare them.
                                if (data.pay_list != null && data.pay_list.size() > 0) {
                                    double all_price = 0.0;
                                    for (PaymentBean.PaymentBean2 bean : data.pay_list) {
                                        all_price = CommonUtils.arrangePaymentBean(all_price, bean);
                                    }

                                    adjustmentDialog.showDialog(orderBean, orderBean.total_price, all_price,
                                            data.pay_list, PaymentAdjustmentDialog.OperateType.ORDER_CHANGE);
                                } else {
                                    MyToast.showToastInCenter(OrderDetailsActivity.this,
                                            str_ask_fail + "\n" + str_no_get_payment);
                                }
                            } else {
                                MyToast.showToastInCenter(OrderDetailsActivity.this,
                                        str_ask_fail + "\n" + data.msg);
                            }
                        } else if (response == null) {
                            MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                        } else if (response.code() == 404) {
                            CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                        } else {
                            MyToast.showToastInCenter(OrderDetailsActivity.this,
                                    str_ask_fail + "\n" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentAdjustment.GetPaymentAdjustmentResponse> call, Throwable t) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(OrderDetailsActivity.this,
                                str_ask_fail + "\n" + t.getMessage());
                    }
                });
    }

    /**
     * Sends the adjusted split from the dialog. The order is changed only after the server
     * accepts, and on any failure the dialog stays open with its entries.
     */
    private void setPaymentZFTZ(final OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> allData) {
        if (CommonFileds.currentPos == null) {
            MyToast.showToastInCenter(OrderDetailsActivity.this, str_no_get_pos_id);
            return;
        }

        if (!CommonUtils.isNetworkConnected(OrderDetailsActivity.this)) {
            MyToast.showToastInCenter(OrderDetailsActivity.this, str_bad_net);
            return;
        }

        waitDialog.showDialog(null, false);
        PaymentAdjustment.SetPaymentAdjustmentRequest request = new PaymentAdjustment.SetPaymentAdjustmentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.storeorder_id = orderBean.storeorder_id;

        ArrayList<PaymentBean.PaymentBean1> pay_data = new ArrayList<>();

        PaymentBean.PaymentBean1 bean1;
        // Each dialog row is copied into the request form, keeping payment id, name, POS type,
        // rate id and default flag.
        for (PaymentBean.PaymentBean2 bean2 : allData) {
            bean1 = new PaymentBean.PaymentBean1();
            bean1.pay_id = bean2.pay_id;
            bean1.pay_name = bean2.pay_name;
            bean1.pos_type = bean2.pos_type;
            bean1.xrate_id = bean2.xrate_id;
            bean1.isdefault = bean2.isdefault;

            // priceFlag false turns the amount into a debit. For example price 20 is sent as
            // -20.0, and a 0 entry becomes 0.0.
            if (bean2.priceFlag) {
                bean1.price = bean2.price;
            } else {
                bean1.price = -bean2.price;
            }

            // 把 -0.0 归为 0.0
            if(bean1.price == 0){
                bean1.price = 0;
            }

            pay_data.add(bean1);
        }

        request.pay_data = pay_data;

        mAPIService.setPaymentZFTZ(sessionId, request).
                enqueue(new retrofit2.Callback<PaymentAdjustment.SetPaymentAdjustmentResponse>() {
                    @Override
                    public void onResponse(Call<PaymentAdjustment.SetPaymentAdjustmentResponse> call,
                                           Response<PaymentAdjustment.SetPaymentAdjustmentResponse> response) {
                        waitDialog.dismiss();
                        if (response != null && response.body() != null) {
                            PaymentAdjustment.SetPaymentAdjustmentResponse data = response.body();
                            if (data.status == -5) {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, data.msg);
                                CommonUtils.reLogin(OrderDetailsActivity.this);
                            } else if (data.status == 1) {
                                // The server returns the new split. The ZFTZ block is shown or
                                // hidden as in setValue, the change is pushed to the other order
                                // lists, and only then does the dialog close.
                                orderBean.zftz_list = data.zftz_list;
                                if(CommonUtils.isZFTZ(orderBean)){
                                    ll_zftz.setVisibility(View.VISIBLE);
                                    zftzAdapter.updateData(orderBean.zftz_list);
                                } else {
                                    ll_zftz.setVisibility(View.GONE);
                                }

                                refreshOtherPageOrder(orderBean);
                                adjustmentDialog.dismiss();
                                MyToast.showToastInCenter(OrderDetailsActivity.this, str_operate_success);
                            } else {
                                MyToast.showToastInCenter(OrderDetailsActivity.this,
                                        str_ask_fail + "\n" + data.msg);
                            }
                        } else if (response == null) {
                            MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                        } else if (response.code() == 404) {
                            CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                        } else {
                            MyToast.showToastInCenter(OrderDetailsActivity.this,
                                    str_ask_fail + "\n" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentAdjustment.SetPaymentAdjustmentResponse> call, Throwable t) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(OrderDetailsActivity.this,
                                str_ask_fail + "\n" + t.getMessage());
                    }
                });
    }

    /**
     * Pushes a changed order into the manage screen's two order lists. Every step in the chain is
     * null-checked, so nothing happens when those screens or fragments do not exist.
     */
    private void refreshOtherPageOrder(OrderHistoryResponse.OrderBean orderBean) {
        if (CommonFileds.manageActivity != null) {
            ManageFragment manageFragment = CommonFileds.manageActivity.getManageFragment();
            if (manageFragment != null) {
                if (manageFragment.fragmentConversation != null) {
                    if (manageFragment.fragmentConversation.orderListFragment != null) {
                        manageFragment.fragmentConversation.orderListFragment.updateOrderStatus(orderBean);
                    }
                }

                if (manageFragment.fragmentOrderList != null) {
                    manageFragment.fragmentOrderList.updateOrderStatus(orderBean);
                }
            }
        }
    }

    /**
     * Leaving the screen only finishes it. No result is returned to the launcher.
     */
    private void back() {
        finish();
    }

    /**
     * BACK finishes the screen, then the event still goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the goods section of the receipt in the given buffer after clearing it. Each item
     * gives a three-column line sized by maxMiddle and maxRight, followed by optional weight,
     * set-meal and remark lines and a blank separator line. Both print paths call it only when
     * items is non-empty.
     */
    private String getGoodsStr(StringBuffer sb) {
        sb.setLength(0);
        String total_price;

        for (OrderHistoryResponse.OrderGoodsBean goodsBean : orderBean.items) {
            total_price = CommonUtils.doubleToString(goodsBean.total_price);
            // A non-blank goods_type_name is added in brackets after the item name on the same
            // line.
            if (goodsBean.goods_type_name != null && goodsBean.goods_type_name.trim().length() > 0) {
                sb.append(PrintUtils.printThreeData2(OrderDetailsActivity.this,
                        goodsBean.goods_name + "(" + goodsBean.goods_type_name.trim() + ")",
                        goodsBean.goods_qty + " " + goodsBean.unitname,
                        total_price, maxMiddle, maxRight, false) + "\n");
            } else {
                sb.append(PrintUtils.printThreeData2(OrderDetailsActivity.this,
                        goodsBean.goods_name,
                        goodsBean.goods_qty + " " + goodsBean.unitname,
                        total_price, maxMiddle, maxRight, false) + "\n");
            }

            // Weighed goods get an extra line. For example weightqty 0.5 and weightprc 30.0 with
            // "￥" print "0.5 x 30.0￥ = " followed by 15.0 formatted by doubleToString.
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                String messageStr = goodsBean.weightqty + " x " + goodsBean.weightprc + str_rmb_flag.trim()
                        + " = " + CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc);
                sb.append(messageStr + "\n");
            }

            //套餐
            if (goodsBean.is_set_meal == 1 && goodsBean.set_meal_list != null) {
                // Set-meal children print as their own three-column lines, with the name reshaped
                // by resetGoodsName using 0 and the parent's goods_id, then a trimmed
                // specification line when present.
                for (OrderHistoryResponse.InnerOrderGoodsBean innerOrderGoodsBean : goodsBean.set_meal_list) {
                    total_price = CommonUtils.doubleToString(innerOrderGoodsBean.total_price);
                    sb.append(PrintUtils.printThreeData2(OrderDetailsActivity.this,
                            PrintUtils.resetGoodsName(innerOrderGoodsBean.goods_name, 0,
                                    goodsBean.goods_id), innerOrderGoodsBean.goods_qty
                                    + " " + innerOrderGoodsBean.unitname, total_price, maxMiddle, maxRight,
                            false) + "\n");
                    if (innerOrderGoodsBean.str_specification != null
                            && innerOrderGoodsBean.str_specification.trim().length() > 0) {
                        sb.append(innerOrderGoodsBean.str_specification.trim() + "\n");
                    }
                }
            }

            // The item remark is printed bracketed by 【】 under the str_remarks label, with commas
            // turned into "、".
            if (goodsBean.caption_str != null && goodsBean.caption_str.trim().length() > 0) {
                sb.append("【");
                sb.append(str_remarks);
                sb.append("】");
                sb.append(goodsBean.caption_str.trim().replaceAll(",", "、"));
                sb.append("\n");
            }

            sb.append("\n");
        }

        // Fallback for an empty list: the value stored in the session under the order's
        // parent_order_sn, plus a newline.
        if (orderBean.items == null || orderBean.items.size() == 0) {
            return sessionManager.getValue(orderBean.parent_order_sn) + "\n";
        }

        // Cuts the buffer at its last newline, which drops the final blank separator. For example
        // "A\n\nB\n\n" becomes "A\n\nB\n".
        return sb.substring(0, sb.lastIndexOf("\n"));
    }

    /**
     * Builds one line per voucher: its name, or user_voucher_id when the name is blank, with any
     * discount as a percentage, and the amount always printed with a leading minus. For example
     * discount 0.85 adds 85.0 through doubleToString2, and base_price 5 or -5 both print "-" and
     * 5. The result always ends with a newline, so an empty card_info gives "\n". Callers must
     * pass a non-null card_info.
     */
    private String getCouponStr(StringBuffer sb) {
        sb.setLength(0);

        String name, money;
        for (OrderHistoryResponse.CardInfo cardInfo : orderBean.card_info) {
            if (cardInfo.goods_name == null || cardInfo.goods_name.trim().length() == 0) {
                name = cardInfo.user_voucher_id + "";
            } else {
                name = cardInfo.goods_name.trim();
            }

            if (cardInfo.discount > 0) {
                name = name + "   " + CommonUtils.doubleToString2(cardInfo.discount * 100.00) + "%";
            }

            money = "-" + CommonUtils.doubleToString(Math.abs(cardInfo.base_price));

            sb.append(PrintUtils.printTwoData(OrderDetailsActivity.this, name, money, true) + "\n");
        }

        String str = sb.toString();
        if (!str.endsWith("\n")) {
            str = str + "\n";
        }

        return str;
    }

    /**
     * Builds the payment split section: a str_payment heading, then one line per entry whose price
     * is above 0. Zero and negative entries are skipped. The buffer is cleared both before and
     * after, and the text always ends with a newline.
     */
    private String getSeperateStr(StringBuffer sb, ArrayList<OrderHistoryResponse.ZFTZBean> zftz_list) {
        sb.setLength(0);

        sb.append(str_payment + "\n");
        for (OrderHistoryResponse.ZFTZBean bean : zftz_list) {
            if (bean.price > 0.0) {
                sb.append(PrintUtils.printTwoData(OrderDetailsActivity.this, bean.pay_name,
                        CommonUtils.doubleToString(bean.price), false) + "\n");
            }
        }

        String str = sb.toString();
        sb.setLength(0);
        if (!str.endsWith("\n")) {
            str = str + "\n";
        }

        return str;
    }

    /**
     * Cuts a refund amount string to two decimal places without rounding. For example "-12.3456"
     * becomes "-12.34" and "7.891" becomes "7.89". For "-5.1" the cut would go past the end, the
     * exception is caught and "-5.1" is kept. Any "-" in the text makes the first character be
     * dropped and replaced by "-".
     */
    private String getTuikuanString(OrderHistoryResponse.RefundMethod bean) {
        String returnPrice = bean.price;
        if (bean.price.contains("-")) {
            String price1 = bean.price.substring(1);
            if (price1.contains(".")) {
                try {
                    price1 = price1.substring(0, price1.indexOf(".") + 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            returnPrice = "-" + price1;
        } else {
            if (bean.price.contains(".")) {
                try {
                    returnPrice = bean.price.substring(0, bean.price.indexOf(".") + 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return returnPrice;
    }

    /**
     * Builds the whole reprint as ESC commands and sends it through MyPrinter in one call: header,
     * optional refund section, store and cashier, goods, totals, vouchers, payment details,
     * barcode, reprint mark, print time and a paper cut. Size and bold changes are always switched
     * back after each highlighted part.
     */
    private void print() {
        String dividerStr = PrintUtils.getDividerStr(OrderDetailsActivity.this) + "\n";

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        StringBuffer printStr = new StringBuffer();
        // Dine-in orders head the receipt with table name and meal number. Other orders with a
        // positive wait_num head it with the queue number instead.
        if (orderBean.table_flag != 0) {//堂食
            if (orderBean.tangshi_arr != null) {
                printStr.append(str_table_name);
                printStr.append(": ");
                printStr.append(orderBean.tangshi_arr.table_name);
                printStr.append("\n");

                String table_flag_sn = orderBean.tangshi_arr.table_flag_sn;
                String flag_sn = "";
                try {
                    // The meal number is the last four characters of table_flag_sn, for example
                    // "AB123456" gives "3456". A null value or one shorter than four throws, which
                    // is caught and leaves the number blank.
                    flag_sn = table_flag_sn.substring(table_flag_sn.length() - 4);
                } catch (Exception e) {

                }
                printStr.append(str_meal_number);
                printStr.append(": ");
                printStr.append(flag_sn);
                printStr.append("\n");
            }
        } else if (orderBean.wait_num > 0) {
            //排号
            printStr.append(str_wait_num);
            printStr.append(": ");
            printStr.append(orderBean.wait_num);
            printStr.append("\n");
        }

        if (printStr.length() > 0) {
            printStr.append("\n");
        }

        // The store name is printed in the same double-size block as the header lines.
        printStr.append(CommonUtils.getPrintStoreName());

        esc.addText(printStr.toString());
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        int order_status = orderBean.order_status;
        // Refunded orders (status 5 full, 6 partial) add the refund type in double size, the
        // refund operator and time, and each entry of tk_pay_list with its amount cut by
        // getTuikuanString.
        if (order_status == 5
                || order_status == 6) {//退款
            //如果是退款订单，就需要打印一个退款方式出来
            esc.addText("\n\n");
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

            if (order_status == 5) {
                esc.addText(str_refund_style + "：" + str_refunds_all + "\n");
            } else {
                esc.addText(str_refund_style + "：" + str_refunds_part + "\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addText(str_refunds_operator + orderBean.tuikuan_username + "\n");
            esc.addText(str_refunds_time + orderBean.defect_store_enterdate + "\n");
            esc.addText(str_refund_payment_method + "\n");
            if (orderBean.tk_pay_list != null && orderBean.tk_pay_list.size() > 0) {
                for (OrderHistoryResponse.RefundMethod refundMethod : orderBean.tk_pay_list) {
                    String returnPrice = getTuikuanString(refundMethod);
                    esc.addText(PrintUtils.printTwoDataK(OrderDetailsActivity.this,
                            refundMethod.pay_name, returnPrice, false) + "\n");
                }
            }

            esc.addText(dividerStr);
        }

        // The buffer is reused for the store phone and address, which are printed only when
        // non-blank, and the cashier line, which is always printed.
        printStr.setLength(0);
        printStr.append("\n");

        if (CommonFileds.currentStore.stores_tel != null
                && CommonFileds.currentStore.stores_tel.trim().length() > 0) {//电话
            printStr.append(str_phone);
            printStr.append("：");
            printStr.append(CommonFileds.currentStore.stores_tel.trim());
            printStr.append("\n");
        }

        if (CommonFileds.currentStore.geoloc_address != null
                && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {//地址
            printStr.append(str_addr);
            printStr.append("：");
            printStr.append(CommonFileds.currentStore.geoloc_address.trim());
            printStr.append("\n");
        }

        printStr.append(str_cashier);
        printStr.append("：");
        printStr.append(orderBean.cashier_username);
        printStr.append("\n");

        esc.addText(printStr.toString());
        printStr.setLength(0);
        esc.addText(dividerStr);

        // Goods lines use the widths that setNeedLength computed when the order was rendered.
        if (orderBean.items != null && orderBean.items.size() > 0) {//商品
            esc.addText(getGoodsStr(printStr));
            esc.addText(dividerStr);
        }

        // Dine-in receipts always print the service charge line, even when it is 0.
        if (orderBean.table_flag != 0) {//堂食 加入服务费
            esc.addText(PrintUtils.printTwoData(OrderDetailsActivity.this, str_service_charge,
                    CommonUtils.doubleToString(orderBean.service_charge_price)) + "\n");
            esc.addText(dividerStr);
        }

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        // The printed total adds back voucher value and takes away the rounding. For example
        // total_price 100, card_all_price 10 and round_price 0.5 print 109.5.
        double total_price = orderBean.total_price + orderBean.card_all_price - orderBean.round_price;
        String messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str1,
                CommonUtils.doubleToString(total_price), true);//总数

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(messageStr + "\n");
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        // The party line prints the raw people count but divides by 1 when it is 0. With 0 people
        // and a 50 total it prints 0 people and an average of 50.
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {//堂食 加入平均
            int people = orderBean.tangshi_arr.people == 0 ? 1 : orderBean.tangshi_arr.people;
            String aver = str_people_number + " " + orderBean.tangshi_arr.people + " / " + str_average + " " +
                    CommonUtils.doubleToString((orderBean.total_price + orderBean.card_all_price) / people);
            esc.addText(aver + "\n");
        }

        esc.addText(dividerStr);

        //cash Coupon
        if (orderBean.card_info != null && orderBean.card_info.size() > 0) {
            // Voucher lines are printed at double size between the coupon heading and a divider.
            esc.addText(str_cash_coupon + "\n\n");
            messageStr = getCouponStr(printStr);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(messageStr);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(dividerStr);
        }

        // A non-zero round_price gets its own line, whether it is positive or negative.
        if (orderBean.round_price != 0) {//抹零
            esc.addText(PrintUtils.printTwoData(OrderDetailsActivity.this, str_zero,
                    CommonUtils.doubleToString(orderBean.round_price)) + "\n");
            esc.addText(dividerStr);
        }

        // pay_pos_type 1 prints pos_charge as the amount received and pos_give_change as change.
        // Every other type prints total_price as the amount received, with no change line.
        if (orderBean.pay_pos_type == 1) {//现金
            esc.addText(PrintUtils.printTwoData(OrderDetailsActivity.this, str2,
                    CommonUtils.doubleToString(orderBean.pos_charge)) + "\n");

            messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str_change,
                    CommonUtils.doubleToString(orderBean.pos_give_change));
        } else {
            messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str2,
                    CommonUtils.doubleToString(orderBean.total_price));
        }

        esc.addText(messageStr + "\n");

        // The paid amount is always total_price, printed at double size.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str_paid_amount,
                CommonUtils.doubleToString(orderBean.total_price), true);
        esc.addText(messageStr + "\n");
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        printStr.setLength(0);
        // A payment split prints all split lines through getSeperateStr, which clears printStr
        // itself. Otherwise a single non-blank pay_name goes into printStr.
        if(CommonUtils.isZFTZ(orderBean)){//支付调整
            esc.addText("\n" + getSeperateStr(printStr, orderBean.zftz_list) + "\n");
        } else if (orderBean.pay_name != null && orderBean.pay_name.trim().length() > 0) {//支付方式
            printStr.append(str_payment);
            printStr.append("：");
            printStr.append(orderBean.pay_name.trim());
            printStr.append("\n");
        }

        // pos_buyer_type 1 prints the payer label even when buyer_name is blank.
        if (orderBean.pos_buyer_type == 1) {//付款人
            printStr.append(str_member_name);
            printStr.append("：");
            if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0) {
                printStr.append(orderBean.buyer_name.trim());
            }
            printStr.append("\n");
        }


        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            printStr.append(getString(R.string.str_meal_time));
            printStr.append(orderBean.tangshi_arr.meal_time);
            printStr.append("\n");
        }

        // Payment time, POS record id and order number close the text part. The same getNeedSN
        // value is encoded in the barcode below.
        printStr.append(str_pay_time).append(orderBean.pay_success_date).append("\n")
                .append(str_pos_id).append("：").append(orderBean.pos_history_id).append("\n")
                .append(str_order_number).append("：").append(PrintUtils.getNeedSN(orderBean)).append("\n");

        esc.addText(printStr.toString());

        // Centres a CODE128 barcode of the order number with its human-readable text below, height
        // 80, and a width taken from PrintUtils.getBarCodeWidth.
        esc.addPrintAndLineFeed();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 80);
        esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(OrderDetailsActivity.this));
        esc.addCODE128(esc.genCodeB(PrintUtils.getNeedSN(orderBean)));

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        // Marks the slip as a reprint in double bold text and stamps the time it was printed.
        esc.addText("\n" + strReprint);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText("\n\n" + str_print_time + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("\n" + "powered by www.pos-vendor.example" + "\n");

        // Feeds four lines and cuts the paper before the commands go to the printer.
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(this).print(esc);
    }

    /**
     * Prints the same receipt directly on the printer returned by getLocalPrinter, one string at a
     * time. Unlike print it has no refund section, and it prints the order number as text under
     * the barcode.
     */
    private void printlocal() {
        String dividerStr = PrintUtils.getDividerStr(OrderDetailsActivity.this) + "\n";

        PrinterAPI p = myNewPrinter.getLocalPrinter();

        // Any exception from the printer ends the receipt at that point and shows a failure message.
        try {
            // Starts left-aligned at char size (1, 1) with default line spacing, switching to (0,
            // 0) after the header block.
            p.setAlignMode(0);
            p.setCharSize(1, 1);
            p.setDefaultLineSpace();

            StringBuffer printStr = new StringBuffer();
            if (orderBean.table_flag != 0) {//堂食
                if (orderBean.tangshi_arr != null) {
                    printStr.append(str_table_name);
                    printStr.append(": ");
                    printStr.append(orderBean.tangshi_arr.table_name);
                    printStr.append("\n");

                    String table_flag_sn = orderBean.tangshi_arr.table_flag_sn;
                    String flag_sn = "";
                    try {
                        flag_sn = table_flag_sn.substring(table_flag_sn.length() - 4);
                    } catch (Exception e) {

                    }

                    printStr.append(str_meal_number);
                    printStr.append(": ");
                    printStr.append(flag_sn);
                    printStr.append("\n");
                }
            } else if (orderBean.wait_num > 0) {
                //排号
                printStr.append(str_wait_num);
                printStr.append(": ");
                printStr.append(orderBean.wait_num);
                printStr.append("\n");
            }


            if (printStr.length() > 0) {
                printStr.append("\n");
            }

            printStr.append(CommonUtils.getPrintStoreName());

            // Header and store name go out at the larger size. The buffer is then reused for
            // phone, address and cashier.
            p.printString(printStr.toString());
            p.setCharSize(0, 0);
            printStr.setLength(0);

            printStr.append("\n\n");

            if (CommonFileds.currentStore.stores_tel != null
                    && CommonFileds.currentStore.stores_tel.trim().length() > 0) {//电话
                printStr.append(str_phone);
                printStr.append("：");
                printStr.append(CommonFileds.currentStore.stores_tel.trim());
                printStr.append("\n");
            }

            if (CommonFileds.currentStore.geoloc_address != null
                    && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {//地址
                printStr.append(str_addr);
                printStr.append("：");
                printStr.append(CommonFileds.currentStore.geoloc_address.trim());
                printStr.append("\n");
            }

            printStr.append(str_cashier);
            printStr.append("：");
            printStr.append(orderBean.cashier_username);
            printStr.append("\n");

            p.printString(printStr.toString());
            printStr.setLength(0);
            p.printString(dividerStr);

            if (orderBean.items != null && orderBean.items.size() > 0) {//商品
                p.printString(getGoodsStr(printStr));
                p.printString(dividerStr);
            }

            if (orderBean.table_flag != 0) {//堂食 加入服务费
                p.printString(PrintUtils.printTwoData(OrderDetailsActivity.this, str_service_charge,
                        CommonUtils.doubleToString(orderBean.service_charge_price)) + "\n");
                p.printString(dividerStr);
            }

            // The total line, voucher lines and paid amount switch to size (1, 1) and back to (0,
            // 0) afterwards. The values are computed exactly as in print.
            p.setCharSize(1, 1);
            double total_price = orderBean.total_price + orderBean.card_all_price - orderBean.round_price;
            String messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str1,
                    CommonUtils.doubleToString(total_price), true);//总数

            p.printString(messageStr + "\n");
            p.setCharSize(0, 0);

            if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {//堂食 加入平均
                int people = orderBean.tangshi_arr.people == 0 ? 1 : orderBean.tangshi_arr.people;
                String aver = str_people_number + " " + orderBean.tangshi_arr.people + " / " + str_average + " " +
                        CommonUtils.doubleToString((orderBean.total_price + orderBean.card_all_price) / people);
                p.printString(aver + "\n");
            }

            p.printString(dividerStr);

            //cash Coupon
            if (orderBean.card_info != null && orderBean.card_info.size() > 0) {
                p.printString(str_cash_coupon + "\n\n");
                messageStr = getCouponStr(printStr);
                p.setCharSize(1, 1);
                p.printString(messageStr);
                p.setCharSize(0, 0);
                p.printString(dividerStr);
            }

            if (orderBean.round_price != 0) {//抹零
                p.printString(PrintUtils.printTwoData(OrderDetailsActivity.this, str_zero,
                        CommonUtils.doubleToString(orderBean.round_price)) + "\n");
                p.printString(dividerStr);
            }

            if (orderBean.pay_pos_type == 1) {//现金
                p.printString(PrintUtils.printTwoData(OrderDetailsActivity.this, str2,
                        CommonUtils.doubleToString(orderBean.pos_charge)) + "\n");

                messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str_change,
                        CommonUtils.doubleToString(orderBean.pos_give_change));
            } else {
                messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str2,
                        CommonUtils.doubleToString(orderBean.total_price));
            }

            p.printString(messageStr + "\n");

            p.setCharSize(1, 1);
            messageStr = PrintUtils.printTwoData(OrderDetailsActivity.this, str_paid_amount,
                    CommonUtils.doubleToString(orderBean.total_price), true);
            p.printString(messageStr + "\n");
            p.setCharSize(0, 0);

            printStr.setLength(0);

            // The split section is printed directly. A single payment name, the payer, the meal
            // time and the footer fields are gathered in printStr and printed together.
            if(CommonUtils.isZFTZ(orderBean)){//支付调整
                p.printString("\n" + getSeperateStr(printStr, orderBean.zftz_list) + "\n");
            } else if (orderBean.pay_name != null && orderBean.pay_name.trim().length() > 0) {//支付方式
                printStr.append(str_payment);
                printStr.append("：");
                printStr.append(orderBean.pay_name.trim());
                printStr.append("\n");
            }

            if (orderBean.pos_buyer_type == 1) {//付款人
                printStr.append(str_member_name);
                printStr.append("：");
                if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0) {
                    printStr.append(orderBean.buyer_name.trim());
                }
                printStr.append("\n");
            }


            if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
                printStr.append(getString(R.string.str_meal_time));
                printStr.append(orderBean.tangshi_arr.meal_time);
                printStr.append("\n");
            }

            printStr.append(str_pay_time);
            printStr.append(orderBean.pay_success_date);
            printStr.append("\n");

            printStr.append(str_pos_id);
            printStr.append("：");
            printStr.append(orderBean.pos_history_id);
            printStr.append("\n");

            printStr.append(str_order_number);
            printStr.append("：");
            printStr.append(PrintUtils.getNeedSN(orderBean));
            printStr.append("\n");

            p.printString(printStr.toString());
            printStr.setLength(0);

            p.printString("\n");
            // The barcode is centred with height 80 and a fixed width of 2, then the same order
            // number is printed as a text line.
            p.setAlignMode(1);
            p.setBarCodeHeight(80);
            p.setBarCodeWidth(2);

            printStr.append(PrintUtils.getNeedSN(orderBean));
            p.printCode128(printStr.toString());
            p.printString(printStr.toString() + "\n");

            p.printFeed();

            // The reprint mark and print time go out left-aligned, then a centred footer line, a
            // two-line feed and a paper cut.
            p.setAlignMode(0);
            p.setCharSize(1, 1);
            p.printString(strReprint);
            p.setCharSize(0, 0);
            p.printString("\n\n" + str_print_time + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));


            p.setAlignMode(1);
            p.printString("\npowered by www.pos-vendor.example\n\n");


            p.printAndFeedLine(2);
            p.cutPaper(66, 0);
        } catch (Exception e) {
            // Any printer exception ends the receipt at that point. Text already sent stays
            // printed and only the printer_error toast is shown.
            MyToast.showToastInCenter(OrderDetailsActivity.this, getString(R.string.printer_error));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered by the printer helper when the screen is destroyed.
        super.onDestroy();
        if (myNewPrinter != null) {
            myNewPrinter.unregisterReceiver();
        }
    }

    /**
     * Sends a device-stored order to the server: fully refunded ones through uploadRefundedOrder,
     * all others through createOrder. The stored JSON is the request body. A network check and a
     * lookup of the stored record come first, and a missing record shows str_tips30.
     */
    private void uploadLocalOrder(final OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isNetworkConnected(OrderDetailsActivity.this)) {
            MyToast.showToastInCenter(OrderDetailsActivity.this, str_bad_net);
            return;
        }

        waitDialog.showDialog(null, false);

        // The stored record is keyed by store id and createTime, the same key the local refund
        // listener and operateSuccess use.
        final LocalModeOrderBean offlineOrder = DBReserveUtils.getOfflineOrder(OrderDetailsActivity.this,
                orderBean.store_id, orderBean.createTime);
        if (offlineOrder != null) {
            try {
                Gson gson = new Gson();
                // The request is the stored CreateOrderRequest JSON as it was saved. A parse
                // failure lands in the catch at the end of this method.
                CreateOrderRequest order = gson.fromJson(offlineOrder.orderJson, CreateOrderRequest.class);

                // A record saved with status 5 is uploaded as a refund, with userid set to the
                // stored refund user instead of the saved creator.
                if(offlineOrder.order_status == 5){//本地整单退款
                    //需要上传退款
                    order.userid = offlineOrder.tuikuan_userid;
                    mAPIService.uploadRefundedOrder(sessionId, order)
                            .enqueue(new retrofit2.Callback<UploadRefundedOrder.UploadRefundedOrderResponse>() {
                                @Override
                                public void onResponse(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call,
                                                       Response<UploadRefundedOrder.UploadRefundedOrderResponse> response) {
                                    waitDialog.dismiss();
                                    if (response != null) {
                                        UploadRefundedOrder.UploadRefundedOrderResponse data = response.body();
                                        if (data != null) {
                                            if (data.status == -5) {//token过期，需要重新登录
                                                CommonUtils.reLogin(OrderDetailsActivity.this);
                                            } else if (data.status == 1) {//上传成功
                                                operateSuccess(orderBean, getString(R.string.str_upload_success));
                                            } else {//失败
                                                // A rejected refund upload writes the time, store
                                                // name, server message and raw JSON to a text file
                                                // under FILEPATH. It then calls operateSuccess with
                                                // the same success message, so the stored record is
                                                // deleted and the screen closes either way.
                                                StringBuffer sb = new StringBuffer();
                                                sb.append(sdf.format(new Date()) + "\n\n");
                                                if (CommonFileds.currentStore != null) {
                                                    sb.append(CommonFileds.currentStore.stores_name + "\n");
                                                }

                                                sb.append("上传本地退款订单失败：" + data.msg + "\n");
                                                sb.append(offlineOrder.orderJson);

                                                FileUtils.writeTxtToFile(sb.toString(), FILEPATH,
                                                        "json-" + orderBean.pos_history_id + "-" + orderBean.parent_order_id
                                                                + ".txt");

                                                operateSuccess(orderBean, getString(R.string.str_upload_success));
                                            }
                                        } else {
                                            // With no body, the stored record is kept. 404 goes to
                                            // the missing-API helper, and other codes show the
                                            // HTTP message with parent_order_id.
                                            if (response.code() == 404) {
                                                CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                                            } else {
                                                MyToast.showToastInCenter(OrderDetailsActivity.this,
                                                        str_ask_fail + "\n" + response.message() + "\n"
                                                                + orderBean.parent_order_id);
                                            }
                                        }
                                    } else {
                                        MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                                    }
                                }

                                @Override
                                public void onFailure(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Throwable t) {
                                    // Transport failures keep the stored record and show the
                                    // exception message.
                                    MyToast.showToastInCenter(OrderDetailsActivity.this, t.getMessage());
                                    waitDialog.dismiss();
                                }
                            });

                } else {
                    mAPIService.createOrder(sessionId, order).enqueue(new Callback<CreateOrderResponse>() {
                        @Override
                        public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                            waitDialog.dismiss();
                            if (response != null) {
                                CreateOrderResponse data = response.body();
                                if (data != null) {
                                    if (data.status == -5) {//token过期，需要重新登录
                                        CommonUtils.reLogin(OrderDetailsActivity.this);
                                    } else if (data.status == 1) {//上传成功
                                        // On an accepted order, the open POS record's cash_sum
                                        // becomes the server's new figure when a POS record is
                                        // loaded.
                                        if (CommonFileds.currentPos != null) {
                                            CommonFileds.currentPos.cash_sum = data.cash_sum;
                                        }
                                        operateSuccess(orderBean, getString(R.string.str_upload_success));
                                    } else {//失败
                                        // A rejected order upload is logged to a file and treated
                                        // as done, exactly as in the refund branch above.
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(sdf.format(new Date()) + "\n\n");
                                        if (CommonFileds.currentStore != null) {
                                            sb.append(CommonFileds.currentStore.stores_name + "\n");
                                        }

                                        sb.append("上传本地订单失败：" + data.msg + "\n");
                                        sb.append(offlineOrder.orderJson);

                                        FileUtils.writeTxtToFile(sb.toString(), FILEPATH,
                                                "json-" + orderBean.pos_history_id + "-" + orderBean.parent_order_id
                                                        + ".txt");

                                        operateSuccess(orderBean, getString(R.string.str_upload_success));
                                    }
                                } else {
                                    if (response.code() == 404) {
                                        CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                                    } else {
                                        MyToast.showToastInCenter(OrderDetailsActivity.this,
                                                str_ask_fail + "\n" + response.message() + "\n"
                                                        + orderBean.parent_order_id);
                                    }
                                }
                            } else {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                            MyToast.showToastInCenter(OrderDetailsActivity.this, t.getMessage());
                            waitDialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                // Catches JSON parsing and request-building errors, shows the message and closes
                // the wait dialog.
                MyToast.showToastInCenter(OrderDetailsActivity.this, e.getMessage());
                waitDialog.dismiss();
            }
        } else {
            MyToast.showToastInCenter(OrderDetailsActivity.this, getString(R.string.str_tips30));
            waitDialog.dismiss();
        }
    }

    /**
     * Ends an upload: deletes the stored record by createTime, refreshes the local list when it
     * exists, and reports the result to an upload dialog of the order screen first, else the
     * manage screen, else as a toast. It then finishes this screen.
     */
    private void operateSuccess(OrderHistoryResponse.OrderBean orderBean1, String msg) {
        //成功
        DBReserveUtils.deleteOfflineOrder(OrderDetailsActivity.this, orderBean1.createTime);//删除此条订单
        try {
            CommonFileds.manageActivity.manageFragment.fragmentLocalOrderList.askData();
        } catch (Exception e) {

        }


        if (CommonFileds.orderActivity != null) {
            CommonFileds.orderActivity.uploadLocalOrderDialog.uploadOne(orderBean1, msg);
        } else if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.uploadLocalOrderDialog.uploadOne(orderBean1, msg);
        } else {
            MyToast.showToastInCenter(OrderDetailsActivity.this, msg);
        }

        finish();
    }

    /**
     * Fills the member block from member_info and the customer block from tangshi_arr, and decides
     * the tv_operate button. ll_user_msg is hidden only when both blocks end up hidden.
     */
    private void setUserMsg(OrderHistoryResponse.OrderBean orderBean) {
        ArrayList<MsgBean> arrayList = new ArrayList<>();
        boolean isEmpty;

        //会员信息
        if (orderBean.member_info != null) {
            CommonUtils.addMsgBean(arrayList, str_member_name2, orderBean.member_info.fullname, true);
            CommonUtils.addMsgBean(arrayList, str_phone1, orderBean.member_info.mobilenum, true);
            CommonUtils.addMsgBean(arrayList, str_addr1, orderBean.member_info.belongings_selfkeep, true);
            CommonUtils.addMsgBean(arrayList, str_email1, orderBean.member_info.e_mail, true);
        }

        if (arrayList.size() == 0) {
            ll_member_msg.setVisibility(View.GONE);
        } else {
            ll_member_msg.setVisibility(View.VISIBLE);
            msgAdapter_member.updateData(arrayList);
        }

        // The list is cleared and reused for the customer block after the member rows have gone to
        // their adapter.
        arrayList.clear();
        isEmpty = false;

        //客户信息
        if (orderBean.tangshi_arr != null) {
            CommonUtils.addMsgBean(arrayList, str_customer_name, orderBean.tangshi_arr.user_name, true);
            CommonUtils.addMsgBean(arrayList, str_phone1, orderBean.tangshi_arr.phone, true);
            CommonUtils.addMsgBean(arrayList, str_addr1, orderBean.tangshi_arr.address, true);
            CommonUtils.addMsgBean(arrayList, str_email1, orderBean.tangshi_arr.eamil, true);

            // isEmpty is true when the four contact fields added at least one row, checked before
            // the pick-up time row is added. A customer with only a pick-up time shows the block
            // but no member button.
            isEmpty = arrayList.size() > 0;
            CommonUtils.addMsgBean(arrayList, str_pick_up_time1, orderBean.tangshi_arr.meal_pick_up_time, false);
        }


        if (arrayList.size() == 0) {
            ll_customer_msg.setVisibility(View.GONE);
        } else {
            ll_customer_msg.setVisibility(View.VISIBLE);
            msgAdapter_customer.updateData(arrayList);

            // member_status -1, set by associateSuccess, hides the button. Otherwise it appears
            // only when contact rows exist, reading str_associated_member for status 1 and
            // str_new_member for any other status. The button keeps its old state when the
            // customer block is hidden.
            if (orderBean.member_status == -1) {
                tv_operate.setVisibility(View.INVISIBLE);
            } else if (isEmpty) {
                tv_operate.setVisibility(View.VISIBLE);
                if (orderBean.member_status == 1) {
                    tv_operate.setText(str_associated_member);
                } else {
                    tv_operate.setText(str_new_member);
                }
            } else {
                tv_operate.setVisibility(View.INVISIBLE);
            }
        }

        if (ll_member_msg.getVisibility() == View.GONE
                && ll_customer_msg.getVisibility() == View.GONE) {
            ll_user_msg.setVisibility(View.GONE);
        } else {
            ll_user_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK results are handled. 1101 is the speech request started from the member form,
     * and its result is passed back to that form. 101 carries a chosen member under
     * OrderActivity.STR_MEMBER_NAME and the order under "OrderBean", which are linked through
     * orderAssociateMember.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1101:
                    updateOrNewMemberDialog.setVoiceToFont(data);
                    break;

                case 101:
                    MemberResponse.MemberBean memberBean = (MemberResponse.MemberBean)
                            data.getSerializableExtra(OrderActivity.STR_MEMBER_NAME);
                    orderAssociateMember((OrderHistoryResponse.OrderBean)
                            data.getSerializableExtra("OrderBean"), memberBean);
                    break;
            }
        }
    }

    /**
     * Full refund of an order with is_tuikuan 3. On success the server's updated order is drawn on
     * this screen, and handed to the order list while that list fragment exists.
     */
    public void onlineAllRevokePay(final OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isNetworkConnected(OrderDetailsActivity.this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }

        // The full refund request carries only user, store and storeorder_id. It has no table_flag
        // or parent_order_id, unlike the revoke in tangshiRevokePay.
        TangShiRevokePay.TangShiRevokePayRequest request = new TangShiRevokePay.TangShiRevokePayRequest();
        request.userid = userId;
        request.stores_id = orderBean.store_id;
        request.storeorder_id = orderBean.storeorder_id;

        waitDialog.showDialog(null, false);
        mAPIService.onlineAllRevokePay(sessionId, request).enqueue(new Callback<RefundsAllResponse>() {
            @Override
            public void onResponse(Call<RefundsAllResponse> call, Response<RefundsAllResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    RefundsAllResponse data = response.body();
                    if (data.status == -5) {
                        MyToast.showToastInCenter(OrderDetailsActivity.this, data.msg);
                        CommonUtils.reLogin(OrderDetailsActivity.this);
                    } else if (data.status == 1) {
                        // Status 1 shows the server message. Then the order list (when it exists)
                        // and this screen both switch to data.order_list.
                        MyToast.showToastInCenter(OrderDetailsActivity.this, "" + data.msg);
                        //成功
                        OrderHistoryResponse.OrderBean order_list = data.order_list;

                        // Whether the order list exists is checked once, so both calls below see
                        // the same answer.
                        boolean hasOrderList = CommonFileds.manageActivity != null
                                && CommonFileds.manageActivity.manageFragment != null
                                && CommonFileds.manageActivity.manageFragment.fragmentOrderList != null;
                        // setMsg builds msg1/msg2, which setValue shows, so it must run first.
                        if (hasOrderList) {
                            CommonFileds.manageActivity.manageFragment.fragmentOrderList
                                    .setMsg(order_list);
                        }

                        setValue(order_list);

                        if (hasOrderList) {
                            //提交退款订单 刷新订单
                            CommonFileds.manageActivity.manageFragment
                                    .fragmentOrderList.allRevokePaySuccess(orderBean, order_list);
                        }
                    } else {
                        MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail + "\n" + data.msg);
                    }
                } else if (response == null) {
                    MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                } else if (response.code() == 404) {
                    CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                } else {
                    MyToast.showToastInCenter(OrderDetailsActivity.this,
                            str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<RefundsAllResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(OrderDetailsActivity.this,
                        str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Revokes an order's payment on the server. On success the order is passed to
     * CommonUtils.tangshiRevokePaySuccess and the screen closes. On failure it stays open with a
     * toast. It is called directly from the revoke dialog, or from voidSuccess after a card void.
     */
    private void tangshiRevokePay(final OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isNetworkConnected(OrderDetailsActivity.this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }

        TangShiRevokePay.TangShiRevokePayRequest request = new TangShiRevokePay.TangShiRevokePayRequest();
        // Unlike the full refund, this request includes table_flag and parent_order_id.
        request.table_flag = orderBean.table_flag;
        request.userid = userId;
        request.stores_id = orderBean.store_id;
        request.storeorder_id = orderBean.storeorder_id;
        request.parent_order_id = orderBean.parent_order_id;

        waitDialog.showDialog(null, false);
        mAPIService.tangshiRevokePay(sessionId, request).
                enqueue(new Callback<TangShiRevokePay.TangShiRevokePayResponse>() {
                    @Override
                    public void onResponse(Call<TangShiRevokePay.TangShiRevokePayResponse> call,
                                           Response<TangShiRevokePay.TangShiRevokePayResponse> response) {
                        waitDialog.dismiss();
                        if (response != null && response.body() != null) {
                            TangShiRevokePay.TangShiRevokePayResponse data = response.body();
                            if (data.status == -5) {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, data.msg);
                                CommonUtils.reLogin(OrderDetailsActivity.this);
                            } else if (data.status == 1) {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, "" + data.msg);

                                // The revoked order goes to the shared helper with null as its
                                // first argument, then the screen finishes without re-rendering.
                                CommonUtils.tangshiRevokePaySuccess(null, orderBean);

                                finish();

                            } else {
                                MyToast.showToastInCenter(OrderDetailsActivity.this,
                                        str_ask_fail + "\n" + data.msg);
                            }
                        } else if (response == null) {
                            MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                        } else if (response.code() == 404) {
                            CommonUtils.toastNotFountApiMsg(OrderDetailsActivity.this, call);
                        } else {
                            MyToast.showToastInCenter(OrderDetailsActivity.this,
                                    str_ask_fail + "\n" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<TangShiRevokePay.TangShiRevokePayResponse> call, Throwable t) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(OrderDetailsActivity.this,
                                str_ask_fail + "\n" + t.getMessage());
                    }
                });
    }

    //关连会员
    private void orderAssociateMember(final OrderHistoryResponse.OrderBean orderBean,
                                      final MemberResponse.MemberBean memberBean) {
        // Links the member chosen on screen 101 to the order using the store id, parent_order_id
        // and memappid. Only status 1 calls associateSuccess. Status -5 forces a new login, and
        // any failure shows str_ask_fail.
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }

        OrderAssociateMember.OrderAssociateMemberRequest request = new OrderAssociateMember
                .OrderAssociateMemberRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.parent_order_id = orderBean.parent_order_id;
        request.memappid = memberBean.memappid;

        mAPIService.orderAssociateMember(sessionId, request)
                .enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
                    @Override
                    public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call,
                                           Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                        // Each callback dismisses the wait dialog, although this method never
                        // opens it itself.
                        waitDialog.dismiss();
                        if (response != null && response.body() != null) {
                            OrderAssociateMember.OrderAssociateMemberResponse data = response.body();
                            if (data.status == -5) {
                                MyToast.showToastInCenter(OrderDetailsActivity.this, data.msg);
                                CommonUtils.reLogin(OrderDetailsActivity.this);
                            } else if (data.status == 1) {
                                associateSuccess(orderBean, memberBean);
                            } else {
                                MyToast.showToastInCenter(OrderDetailsActivity.this,
                                        str_ask_fail + "\n" + data.msg);
                            }
                        } else {
                            MyToast.showToastInCenter(OrderDetailsActivity.this, str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Throwable t) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(OrderDetailsActivity.this,
                                str_ask_fail + "\n" + t.getMessage());
                    }
                });
    }

    /**
     * Stores the member on the order, marks it as linked and redraws the member and customer
     * blocks, then hands the order to CommonUtils so other screens update too.
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean,
                                  OrderHistoryResponse.MemberInfo member_info) {
        orderBean.member_info = member_info;
        // Setting -1 makes setUserMsg hide tv_operate, so the order cannot be linked a second time
        // from this screen.
        orderBean.member_status = -1;//不用再关联会员

        setUserMsg(orderBean);

        //刷新其他界面
        CommonUtils.updateAssociatedMemberInfo(null, orderBean);
    }


    /**
     * Used by the member search and by orderAssociateMember. It shows the success toast, then
     * converts the member bean into the order's MemberInfo form.
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean,
                                  MemberResponse.MemberBean memberBean) {
        MyToast.showToastInCenter(OrderDetailsActivity.this, str_associated_member_success);
        associateSuccess(orderBean, CommonUtils.getMemberInfoFromMemberBean(memberBean));
    }

    /**
     * Reports the card void started from the revoke dialog. Response code "-17", after trimming,
     * counts as success and continues to the revoke. Any other code shows the trimmed error text,
     * or str_no_error_msg when the text is blank.
     */
    @Override
    public void voidMsg(String rspCode, String errMsg) {
        if (rspCode != null && "-17".equals(rspCode.trim())) {
            voidSuccess();
        } else {
            if (errMsg != null && errMsg.trim().length() > 0) {
                promptDialog.showDialog(errMsg.trim(), CommonFileds.DialogType.TYPE_PROMPT);
            } else {
                promptDialog.showDialog(str_no_error_msg, CommonFileds.DialogType.TYPE_PROMPT);
            }
        }
    }

    @Override
    public void voidSuccess() {
        // Uses the orderBean field, not the order the revoke dialog returned, so the revoke
        // applies to the order currently on screen.
        tangshiRevokePay(orderBean);
    }
}
