package com.jalridor.pos.dine.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintStampaAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.szsicod.print.escpos.PrinterAPI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment screen for dine-in orders. It shows the amount breakdown, reports card-terminal payments
 * to the server and prints receipts locally.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener,
        GPAPInterface {

    private StringBuffer sb;
    private SimpleDateFormat sdf;
    private DineActivity dineActivity;
    private Handler handler;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    public int int_n_print;

    public CustomerDineBean customerBean;
    public PayType currentPayType;
    private boolean isPrinted = false;

    private TextView tv1, tv2, tv3, tv_right, tv_right_print, tv_create_no_pay, tv_search_result;
    private TextView tv_should_pay_left, tv_total_left, tv_service_charge_left, tv_store_deduction_amount_left, tv_zero_left;
    private LinearLayout ll_should_pay_left, ll_total_left, ll_service_charge_left, ll_store_deduction_amount_left, ll_zero_left;

    private LinearLayout ll_member_card_amount_left;
    private boolean isUseMemberCard = false;

    private Gson gson;

    private PrintersAdapter printersAdapter;

    public String orderSn = null;
    private long askOrderStatusTime = 0;

    private PrintCouponAdapter couponAdapter;
    private PrintStampaAdapter stampaAdapter;

    private WaitDialog waitDialog;

    private PayFailDialog payFailDialog;

    private double inputCash = 0;

    /**
     * 将Gpap返回数据中为null的字段置为空字符串
     */
    private void setNullForGpap(Object object) {
        // Blanks null fields so later string handling never meets null. Objects of any other type
        // are left unchanged.
        if (object instanceof GpapBackOrderMessage.CoreBackData) {
            GpapBackOrderMessage.CoreBackData coreBackData = (GpapBackOrderMessage.CoreBackData) object;
            if (coreBackData.terminalId == null) {
                coreBackData.terminalId = "";
            }
            if (coreBackData.merchantID == null) {
                coreBackData.merchantID = "";
            }
            if (coreBackData.batchNo == null) {
                coreBackData.batchNo = "";
            }
            if (coreBackData.traceNo == null) {
                coreBackData.traceNo = "";
            }
            if (coreBackData.txnDate == null) {
                coreBackData.txnDate = "";
            }
            if (coreBackData.txnTime == null) {
                coreBackData.txnTime = "";
            }
            if (coreBackData.cardType == null) {
                coreBackData.cardType = "";
            }
            if (coreBackData.merchantID == null) {
                coreBackData.merchantID = "";
            }
            if (coreBackData.cardHolderName == null) {
                coreBackData.cardHolderName = "";
            }
            if (coreBackData.expData == null) {
                coreBackData.expData = "";
            }
            if (coreBackData.appCode == null) {
                coreBackData.appCode = "";
            }
            if (coreBackData.referenceNo == null) {
                coreBackData.referenceNo = "";
            }
            if (coreBackData.appName == null) {
                coreBackData.appName = "";
            }
            if (coreBackData.entryMode == null) {
                coreBackData.entryMode = "";
            }
            if (coreBackData.tc == null) {
                coreBackData.tc = "";
            }
            if (coreBackData.aid == null) {
                coreBackData.aid = "";
            }
            if (coreBackData.txnID == null) {
                coreBackData.txnID = "";
            }
        } else if (object instanceof GpapPayMeResponse.PayMeData) {
            GpapPayMeResponse.PayMeData coreBackData = (GpapPayMeResponse.PayMeData) object;
            if (coreBackData.sysTransTime == null) {
                coreBackData.sysTransTime = "";
            }
            if (coreBackData.storeId == null) {
                coreBackData.storeId = "";
            }
            if (coreBackData.termId == null) {
                coreBackData.termId = "";
            }
            if (coreBackData.transAmt == null) {
                coreBackData.transAmt = "";
            }
            if (coreBackData.transCurrency == null) {
                coreBackData.transCurrency = "";
            }
            if (coreBackData.orderNum == null) {
                coreBackData.orderNum = "";
            }
        }
    }

    /**
     * local print receipt
     * <p/>
     * step 1: reset line spacing
     * step 2: print header
     * step 3: print order information
     * step 4: print goods
     * step 5: print amount summary
     * <p/>
     * step 6: print coupon summary
     * step 7: print stamp summary
     * step 8: print finally amount
     * step 9: print barcode
     * step 10: print footer
     */
    public void printlocal() {
        // This is a rate, not an amount. For example, a total of 100.00 at 0.10 prints a service
        // charge of 10.00 and a total of 110.00.
        double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

        String divider = PrintUtils.getDividerStr(dineActivity) + "\n";

        PrinterAPI pos = dineActivity.myNewPrinter.getLocalPrinter();
        // Prints int_n_print copies and leaves the counter at 0, so the caller must set it again
        // before every call. The counter drops even when a copy throws, so a failing printer
        // cannot keep this loop running. Any exception abandons the rest of that copy without a
        // message.
        while (int_n_print > 0) {
            try {
                // step 1: reset line spacing
                pos.setDefaultLineSpace();

                // step 2: print header
                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(
                            true,
                            CommonFileds.currentPos,
                            pos,
                            dineActivity.iv_printer_header,
                            CommonFileds.currentPos.header_img,
                            CommonFileds.currentPos.header);
                }

                // step 3: print order information
                pos.setAlignMode(0);
                // Double-size text is switched on for the headline and reset right after, so later
                // lines print at normal size.
                pos.setCharSize(1, 1);
                pos.printString(tv1.getText().toString() + "\n");
                pos.setCharSize(0, 0);
                pos.printString("\n" + tv2.getText().toString() + "\n");

                // step 4: print goods
                pos.printString(divider);
                pos.printString(getGoodsStr(sb));

                // step 5: print amount summary
                // print divide line
                pos.printString(divider);
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_service_charge, CommonUtils.doubleToString(customerBean.currentRecord.total * serviceCharge)) + "\n");
                pos.printString(divider);
                pos.setCharSize(1, 1);
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(customerBean.currentRecord.total * (1 + serviceCharge)), true));
                pos.setCharSize(0, 0);
                pos.printString("\n" + divider);

                // step 6: print coupon summary
                if (couponAdapter.getCount() > 0) {
                    pos.printString(dineActivity.str_cash_coupon + "\n" + "\n");
                    String couponStr = getCouponStr(sb, customerBean.currentRecord.total);
                    pos.setCharSize(1, 1);
                    pos.printString(couponStr);
                    pos.setCharSize(0, 0);
                    pos.printString(divider);
                }

                // step 7: print stamp summary
                if (stampaAdapter.getCount() > 0) {
                    pos.printString(dineActivity.str_printing + "\n" + "\n");
                    String stampaStr = getStampaStr(sb);
                    pos.setCharSize(1, 1);
                    pos.printString(stampaStr);
                    pos.setCharSize(0, 0);
                    pos.printString(divider);
                }

                // step 8: print finally amount
                // print rounded amount
                if (customerBean.currentRecord.round_price != 0) {
                    pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_zero, CommonUtils.doubleToString(customerBean.currentRecord.round_price)) + "\n");
                    pos.printString(divider);
                }

                // print paid and changed
                String temp_change_str = "";
                // Only cash payments (pos_type 1) that are not split print the cash handed over.
                // All other payments print the amount due in the same slot.
                if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
                    temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(inputCash));
                }else {
                    temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(getShouldMoney()));
                }
                pos.printString(temp_change_str + "\n");
                if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
                    // Change is never printed as negative. For example, 200.00 tendered on 158.00
                    // prints 42.00, and 150.00 tendered prints 0.00.
                    if (inputCash >= getShouldMoney()){
                        temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, CommonUtils.doubleToString(inputCash - getShouldMoney()));
                    }else {
                        temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, "0.00");
                    }
                    pos.printString(temp_change_str + "\n");
                }
                pos.setCharSize(1, 1);
                // The paid amount is always pos_order_price, not total plus service charge, so
                // deductions and rounding are already included.
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_paid_amount, CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
                pos.setCharSize(0, 0);

                // print seperate pay
                sb.setLength(0);
                if (CommonUtils.isSeperatePay(currentPayType)) {
                    pos.printString("\n" + getSeperateStr(sb) + "\n");
                }

                // step 9: print barcode
                pos.printString(tv3.getText() + "\n");

                sb.setLength(0);
                pos.printString("\n");
                pos.setAlignMode(1);
                pos.setBarCodeHeight(80);
                pos.setBarCodeWidth(2);
                // The barcode value comes from the view's tag, not its text, and is printed both
                // as Code 128 and as plain text below it.
                sb.append(tv3.getTag().toString());
                pos.printCode128(sb.toString());
                pos.printString(sb.toString() + "\n");
                pos.printFeed();

                // step 10: print footer
                pos.setAlignMode(0);
                if (isPrinted) {
                    pos.setCharSize(1, 1);
                    pos.printString(dineActivity.strReprint);
                    pos.setCharSize(0, 0);
                    pos.printString("\n" + "\n" + dineActivity.str_print_time + sdf.format(new Date()) + "\n");
                }
                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(
                            false,
                            CommonFileds.currentPos,
                            pos,
                            dineActivity.iv_printer_footer,
                            CommonFileds.currentPos.footer_img,
                            CommonFileds.currentPos.footer);
                }

                pos.setAlignMode(1);
                pos.printString("\n" + "powered by www.posvendor.example" + "\n" + "\n");
                pos.printAndFeedLine(2);
                pos.cutPaper(66, 0);

            } catch (Exception e) {
            }
            int_n_print--;
        }
        // Set only after the whole loop, so every copy from the first call prints without the
        // reprint mark. Every later call marks all its copies as reprints and adds the print time.
        isPrinted = true;
    }

    /**
     * Inserts a colon into four-character times, e.g. "0930" becomes "09:30". Other lengths are
     * returned trimmed, and null or blank input gives "".
     */
    private String getTxnTime(String s) {
        String timeStr = "";
        if (s != null && s.trim().length() != 0) {
            if (s.trim().length() == 4) {
                String hour = s.trim().substring(0, 2);
                // The first match is the leading two characters themselves, so only the first
                // position gets the colon, even for "1414".
                timeStr = s.trim().replaceFirst(hour, hour + ":");
            } else {
                timeStr = s.trim();
            }
        }
        return timeStr;
    }

    /**
     * enable or disable the action buttons
     */
    private void setButtonClickable(boolean isClickable) {
        tv_right.setClickable(isClickable);
        tv_right_print.setClickable(isClickable);
        tv_create_no_pay.setClickable(isClickable);

        if (isClickable) {
            tv_right.setBackgroundResource(R.drawable.bg_ffa718);
            tv_right_print.setBackgroundResource(R.drawable.bg_ffa718);
            tv_create_no_pay.setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_right.setBackgroundResource(R.drawable.bg_closed);
            tv_right_print.setBackgroundResource(R.drawable.bg_closed);
            tv_create_no_pay.setBackgroundResource(R.drawable.bg_closed);
        }
    }

    /**
     * forward the printer connection status to the active activity's printer list
     */
    public void refreshPrintersAdapter(final String ip, final int connectStatusFlag, String wait_num) {
        // The order screen takes priority over the dine screen. If neither is open, the status is
        // dropped.
        if (CommonFileds.orderActivity != null)
            CommonFileds.orderActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus, printersAdapter);
        else if (CommonFileds.dineActivity != null)
            CommonFileds.dineActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus, printersAdapter);
    }

    /**
     * The amount actually charged, which is used for the screen, the printed paid amount and the
     * change.
     */
    private double getShouldMoney(){
        return customerBean.currentRecord.pos_order_price;
    }

    /**
     * Shows the amount rows with alternating background colours. n counts the rows shown so far,
     * so hidden rows do not break the stripes.
     */
    private void setTvServiceCharge() {
        int n = 0;

        // A member row sits above these rows, so n starts at 1 when a member is attached. The try
        // keeps a failed lookup from stopping the layout, with n left at 0.
        try {
            if (customerBean.currentRecord.memberBean != null) {
                n++;
            }
        }catch (Exception e){
        }

        // For example, with a member attached the total row gets white, and a following
        // service-charge row gets grey.
        ll_total_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
        tv_total_left.setText(CommonUtils.doubleToString(customerBean.currentRecord.total));
        ll_total_left.setVisibility(View.VISIBLE);
        n++;

        double d = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);
        double serviceCharge = (customerBean.currentRecord.total) * d;
        // The service-charge row is shown only for a positive result, so a zero or negative rate
        // hides it.
        if (serviceCharge > 0) {
            // set service charge background color
            ll_service_charge_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            tv_service_charge_left.setText(CommonUtils.doubleToString(serviceCharge));
            ll_service_charge_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_service_charge_left.setVisibility(View.GONE);
        }

        // store deduction amount
        if (customerBean.currentRecord.deductMoney > 0) {
            ll_store_deduction_amount_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            // Deductions are shown with a leading minus because they reduce the amount due.
            tv_store_deduction_amount_left.setText("-" + CommonUtils.doubleToString(customerBean.currentRecord.deductMoney));
            ll_store_deduction_amount_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_store_deduction_amount_left.setVisibility(View.GONE);
        }

        // rounding price
        if (customerBean.currentRecord.round_price != 0) {
            ll_zero_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            tv_zero_left.setText(CommonUtils.doubleToString(customerBean.currentRecord.round_price));
            ll_zero_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_zero_left.setVisibility(View.GONE);
        }

        // membership card
        if (isUseMemberCard) {
            ll_member_card_amount_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            ll_member_card_amount_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_member_card_amount_left.setVisibility(View.GONE);
        }

        // The amount-due row is always visible and always last, so its colour follows all rows
        // above it.
        ll_should_pay_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
        tv_should_pay_left.setText(CommonUtils.doubleToString(getShouldMoney()));
        ll_should_pay_left.setVisibility(View.VISIBLE);
    }

    /**
     * report a successful GPAP payment to the server
     */
    private void setGpapPaySuccess(GpapBackOrderMessage gpapBackOrderMessage, boolean isFromLocost, String data) {
        //check network
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            return;
        }

        customerBean.gpapBackOrderMessage = gpapBackOrderMessage;
        if(gpapBackOrderMessage!=null){
            gson.toJson(customerBean.gpapBackOrderMessage);
        }

        AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        // Requires currentPayType and CommonFileds.currentStore to be set before this is called.
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        // Forced payments are flagged to the server with is_pay_force.
        request.is_pay_force = isFromLocost;
        request.global_pay_json = data;

        tv_search_result.setVisibility(View.GONE);
        if (isFromLocost){
            // The wait dialog is shown only for forced payments, but both callbacks dismiss it in
            // every case.
            waitDialog.showDialog(null, false);
        }
        // Card fields are copied only when a terminal message exists, and its data is read without
        // a null check.
        if(gpapBackOrderMessage!= null){
            request.amt = gpapBackOrderMessage.data.amt;
            request.cardType = gpapBackOrderMessage.data.cardType;
            request.ecrRef = gpapBackOrderMessage.data.ecrRef;
            request.merchantID = gpapBackOrderMessage.data.merchantID;
            request.merchantName = gpapBackOrderMessage.data.merchantName;
            request.traceNo = gpapBackOrderMessage.data.traceNo;
            request.txnDate = gpapBackOrderMessage.data.txnDate;
            request.txnTime = gpapBackOrderMessage.data.txnTime;
            request.terminalId = gpapBackOrderMessage.data.terminalId;
        }
        dineActivity.mAPIService.setPosOrderPaySuccess2(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse body = response.body();
                    if (body != null) {
                        // Status -5 forces a new login. Status 1 is success. Status -1 keeps the
                        // order number and shows the search-result view so the order can be
                        // checked again. Status 0 and any other status only show the failure
                        // dialog. A null response or body leaves only the dismissed wait dialog.
                        if (body.status == -5) {
                            // login again
                            CommonUtils.reLogin(dineActivity);
                        } else if (body.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            // Drops pending handler messages 1 and 2 so they cannot fire after the
                            // server has accepted the payment.
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = body.cash_sum;
                            // setResponse reads order_sn, so the user-facing number is copied into
                            // it before the call.
                            body.order_sn = body.user_order_sn;
                            setResponse(body);
                        } else if (body.status == -1) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (body.status == 0) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // A network failure only closes the dialog; there is no retry and no message.
                waitDialog.dismiss();
            }
        });
    }
}
