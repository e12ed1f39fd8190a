package com.jalridor.pos.dine.fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;
import java.util.Arrays;

public class DinePayFragment extends BasePosFragment implements
        View.OnClickListener, GPAPInterface
{
    private TextView tv_total;
    private TextView tv_set_money;
    private ScrollView left_scrollView;

    private boolean isThirdPaymentSelected = false;

    private WebView webView;

    public View view_pay;//支付页面整体view
    public TextView tv_LocalInfo;//本地打印链接状态
    private TextView btn_reTcpClient;//tcp连接打印
    private TextView btn_reLocalClient;//本地连接打印
    public RelativeLayout rl_printers;

    private LinearLayout ll_member;
    private TextView tv_member;
    private ImageView iv_member;

    public boolean isThirdPaymentPaying = false;
    private double inputCash = 0.00;
    private String strCash = "";

    private Handler handler;

    public boolean allTransferedKitchen;
    private String kitchen_transfer_mode;

    private TextView tv_cancel_countdown;
    private TextView tv_pay_complete;//设置支付完成按钮文字

    private PaymentAdjustmentDialog paymentAdjustmentDialog;

    private DineActivity dineActivity;

    public CustomerDineBean customerBean;

    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;
    private ArrayList<PayType> payTypes;
    public PayType currentPayType;
    private PayTypeAdapter payTypeAdapter;

    private PromptDialog promptDialog;
    private int dp;

    private int typeFlag;

    private void initWebView()
    {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Pages load without the cache, so each payment page is fetched fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The qualified call reaches the fragment's own onPageFinished; an unqualified
                // call would resolve to this WebViewClient method and call itself without end.
                DinePayFragment.this.onPageFinished();
            }

        });
    }

    public void onPageFinished()
    {
        if (!isHidden())
        {
            if (isThirdPaymentSelected)
            {
                // Only a visible fragment with a third-party payment selected queues message 1,
                // one second after the page finishes loading.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * 刷新显示支付时 会员显示 View 的布局
     *
     * @param view       刷新的View
     * @param width		 View 的宽
     * @param height		 View 的高度
     * @param halfspacing  间距 一半
     */
    private void setLinearLayoutParams(View view, int width, int height, int halfspacing)
    {
        // Layout params are cast and changed only when the parent is a LinearLayout; for any other
        // parent nothing happens.
        if (view.getParent() instanceof LinearLayout)
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

            if (layoutParams == null)
            {
                layoutParams = new LinearLayout.LayoutParams(width, height);
                view.setLayoutParams(layoutParams);
            } else
            {
                layoutParams.width = width;
                layoutParams.height = height;
            }

            if (view == ll_member)
            {
                // The top margin is added to whatever the params already hold, so params created
                // just above get exactly halfspacing, while reused params grow by halfspacing on
                // each call (8 then 16 for halfspacing 8).
                layoutParams.setMargins(dp, halfspacing + layoutParams.topMargin, 0, 0);
            }
        }
    }

    /**
     * 显示会员信息
     */
    public void updateShowMember()
    {
        dineActivity.viewDoSomething(View.GONE);

        if (customerBean.currentRecord.memberBean == null)
        {
            tv_member.setText(dineActivity.str_select_member);
            tv_member.setTextColor(dineActivity.color_3F3F3F);
            ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
            iv_member.setImageResource(R.drawable.icon_member_big);
        } else
        {
            // A blank or missing full name falls back to the member's mobile number.
            if (customerBean.currentRecord.memberBean.fullname == null
                    || customerBean.currentRecord.memberBean.fullname.trim()
                    .length() == 0)
            {
                CommonUtils.setMsgToTextView(tv_member,
                        customerBean.currentRecord.memberBean.mobilenum);
            } else
            {
                tv_member.setText(customerBean.currentRecord.memberBean.fullname.trim());
            }

            tv_member.setTextColor(dineActivity.color_white);
            ll_member.setBackgroundResource(R.drawable.bg_7eca2a);

            dineActivity.loadImage(customerBean.currentRecord.memberBean.img,
                    iv_member, R.drawable.icon_member);

            iv_member.setImageResource(R.drawable.icon_member_big);
        }
    }

    /**
     * 实时显示购物车信息
     */
    public void updateShoppingCartMsg(boolean isAsk)
    {
        // Only a record with status 1 is refreshed; any other status leaves the pay view as it is.
        if (customerBean.currentDineRecord.status != 1) return;

        dineActivity.alCartGoodsPrice.clear();

        // Typed cash is cleared so the amount field shows the full amount owed again.
        inputCash = 0;
        strCash = "";
        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

        setButtonClickable(true);

        if (getPaymentStatus(currentPayType, false, false) == 1)
        {
            judgePayType();
            // The same timestamp is stored in askChangePaymentTime and passed to switchPayment, so
            // the field always holds the tag of the most recent switch.
            long tag = System.currentTimeMillis();
            askChangePaymentTime = tag;
            switchPayment(currentPayType, tag);
        } else
        {
            judgePayType();
            resetByPayType(false);

            // An order is created only when the cart has items and something is owed; split pay
            // uses the separate variant.
            if (customerBean.currentRecord.count > 0)
            {
                if (getShouldMoney() > 0.00)
                {
                    if (CommonUtils.isSeperatePay(currentPayType))
                    {
                        createOrde_seperate();
                    } else
                    {
                        createOrder2();
                    }
                } else if (isThirdPaymentSelected)
                {
                    if (!isThirdPaymentPaying)
                    {
                        promptDialog.showDialog(
                                1, dineActivity.str_page_overdue,
                                CommonFileds.DialogType.TYPE_CONFIRM);
                    }
                }
            }
        }

        // The customer display is refreshed only when this customer is the one shown in the dine
        // fragment.
        if (dineActivity.dineFragment.currentDineBean == customerBean)
        {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }

        // The goods price is recomputed only on request; alCartGoodsPrice was cleared above either
        // way.
        if (isAsk)
        {
            dineActivity.setGoodsPrice();
        }
    }

    private void addClickListener(View view)
    {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * 根据打印设置显示打印相关按钮
     */
    private void judgePrintOptions()
    {
        // Print controls are shown only when typeFlag is 1; any other value hides all of them.
        if (typeFlag == 1)
        {
            btn_reTcpClient.setVisibility(View.VISIBLE);
            btn_reLocalClient.setVisibility(View.VISIBLE);
            tv_LocalInfo.setVisibility(View.GONE);
            setPrinterTransfer();
            setKitchenBeanNewToPrinters();

            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0)
            {
                // In "net" mode the printer list and TCP reprint button stay hidden whether or not
                // the kitchen transfer is done.
                if (kitchen_transfer_mode.equals("net"))
                {
                    rl_printers.setVisibility(View.GONE);
                    btn_reTcpClient.setVisibility(View.GONE);
                } else
                {
                    // In other modes they show only while some items have not yet reached the
                    // kitchen.
                    if (!allTransferedKitchen)
                    {
                        rl_printers.setVisibility(View.VISIBLE);
                        btn_reTcpClient.setVisibility(View.VISIBLE);
                    } else
                    {
                        rl_printers.setVisibility(View.GONE);
                        btn_reTcpClient.setVisibility(View.GONE);
                    }
                }
            } else
            {
                /*没有转换打印单据*/
                rl_printers.setVisibility(View.GONE);
                btn_reTcpClient.setVisibility(View.GONE);
            }
        } else
        {
            btn_reTcpClient.setVisibility(View.GONE);
            btn_reLocalClient.setVisibility(View.GONE);
            tv_LocalInfo.setVisibility(View.GONE);
            rl_printers.setVisibility(View.GONE);

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (hidden)
        {
            dineActivity.tv_receipt_img.setVisibility(View.GONE);
        } else
        {
            dineActivity.setReceiptBtStatus();
            left_scrollView.scrollTo(0, 0);
        }

        showReceiptView(!hidden);

        if (!hidden)
        {
            // The pay view refreshes only once a customer is bound, the views exist and the pay
            // page is visible.
            if (customerBean != null)
            {
                if (tv_total != null)
                {
                    if (view_pay.getVisibility() == View.VISIBLE)
                    {
                        // Back navigation is blocked while the pay page is showing.
                        dineActivity.forbidBack = true;

                        updateMemberCardMsg();

                        /** 显示打印 */
                        judgePrintOptions();

                        inputCash = 0;
                        strCash = "";
                        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

                        setButtonClickable(true);

                        if (getPaymentStatus(currentPayType, false, false) == 1)
                        {
                            judgePayType();
                            long tag = System.currentTimeMillis();
                            askChangePaymentTime = tag;
                            switchPayment(currentPayType, tag);
                        } else
                        {
                            judgePayType();
                            resetByPayType(false);

                            // Unlike updateShoppingCartMsg, showing the page creates no order; it
                            // only warns about a stale third-party payment.
                            if (isThirdPaymentSelected)
                            {
                                if (!isThirdPaymentPaying)
                                {
                                    promptDialog.showDialog(
                                            1, dineActivity.str_page_overdue,
                                            CommonFileds.DialogType.TYPE_CONFIRM);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The superclass is notified only after the pay view has been refreshed.
        super.onHiddenChanged(hidden);
    }

    private void judgePayType()
    {
        // With nothing owed, the first pay type with pos_type 1 is selected unless the current one
        // already has it; if the list holds none, the selection stays as it is.
        if (getShouldMoney() == 0 && (currentPayType == null || currentPayType.pos_type != 1))
        {
            for (PayType payType : payTypes)
            {
                if (payType.pos_type == 1)
                {
                    currentPayType = payType;
                    payTypeAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Tag of the latest switchPayment request; it stays 0 until the first switch.
     */
    private long askChangePaymentTime = 0;

    /**
     * description:支付时候 切换支付方式
     * param payType 支付方式
     */
    public void changePayType(PayType payType)
    {
        //check member
        if (payType.pos_type == 4)
        {
            if (customerBean.currentRecord.memberBean == null)
            {
                promptDialog.
                        showDialog(dineActivity.str_tips38.replace(CommonFileds.FLAG_STRING,
                                CommonUtils.getPayTypeName(payType)),
                                CommonFileds.DialogType.TYPE_PROMPT);
                return;
            } else if (customerBean.currentRecord.memberBean.project_id == 0)
            {
                promptDialog.showDialog(dineActivity.str_tips39.
                        replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(payType)),
                        CommonFileds.DialogType.TYPE_PROMPT);
                return;
            }
        }

        ArrayList<Integer> internPayTypes = new ArrayList<>(
                Arrays.asList(0, 1, 2));

        // When nothing is owed, switching is allowed only if both the current and the new pay type
        // have pos_type 0, 1 or 2; a null current pay type is refused as well.
        if (getShouldMoney() == 0.00 && (currentPayType == null
                || internPayTypes.indexOf(currentPayType.pos_type) == -1
                || internPayTypes.indexOf(payType.pos_type) == -1))
        {
            promptDialog.showDialog(
                    getString(R.string.str_tips17_1,
                            payType.pay_name),
                    CommonFileds.DialogType.TYPE_PROMPT);
            return;
        }

        if (getPaymentStatus(payType, false, true) == 1)
        {
            // Pending message 2 is dropped before a new switch is started.
            handler.removeMessages(2);
            long tag = System.currentTimeMillis();
            askChangePaymentTime = tag;
            switchPayment(payType, tag);
        } else
        {
            currentPayType = payType;
            payTypeAdapter.notifyDataSetChanged();

            // Choosing a split pay type opens the adjustment dialog before the view is reset.
            if (CommonUtils.isSeperatePay(payType))
            {
                showPaymentAdjustmentDialog();
            }

            resetByPayType(false);
        }

        if (dineActivity.dineFragment.currentDineBean == customerBean)
        {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }
    }

    public void showPaymentAdjustmentDialog()
    {
        ArrayList<PaymentBean.PaymentBean2> payments = new ArrayList<>();
        double totalPaid = 0;

        // Existing split payments prefill the dialog with their amounts, so parts of 30.00 and
        // 20.00 give totalPaid 50.00.
        int seperate_size = seperatePayTypes.size();
        if (seperate_size > 0)
        {
            for (PaymentBean.PaymentBean1 payTypeBean : seperatePayTypes)
            {
                PaymentBean.PaymentBean2 payment = new PaymentBean.PaymentBean2();

                payment.pay_id = payTypeBean.pay_id;
                payment.pay_name = payTypeBean.pay_name;
                payment.pos_type = payTypeBean.pos_type;
                payment.xrate_id = payTypeBean.xrate_id;
                payment.price = CommonUtils.getFormatNumber(payTypeBean.price);

                payment.priceStr = CommonUtils.doubleToString2(payTypeBean.price);
                // totalPaid adds up the formatted price, not the raw one.
                totalPaid += payment.price;

                payments.add(payment);
            }
        } else
        {
            // With no split payments yet, every till pay type except member pay and entries with a
            // seperate_name is offered, with no amount and totalPaid 0.
            for (PayType payType : CommonFileds.currentPos.pos_list)
            {
                // check member pay
                if (payType.pos_type != 4 && payType.seperate_name == null)
                {
                    PaymentBean.PaymentBean2 pay = new PaymentBean.PaymentBean2();
                    pay.pay_id = payType.tplpay_id;
                    pay.pay_name = CommonUtils.getPayTypeName(payType);
                    pay.pos_type = payType.pos_type;
                    pay.xrate_id = payType.xrate_id;
                    payments.add(pay);
                }
            }
        }

        paymentAdjustmentDialog.showDialog(null, getShouldMoney(),
                totalPaid, payments,
                PaymentAdjustmentDialog.OperateType.ORDER_SEPERATE);
    }


    /** --------------------------解决支付时 支付完成倒计时------------------------ **/

    /**
     * Boolean 设置倒计时是否停止
     */
    private boolean stopCountDownClose;

    /**
     * Handler 处理支付时候 是否支付完成变化
     */
    Handler countDownHandler_auto_close;

    /**
     * Handler 设置支付按钮是否可以点击
     */
    Handler countDownHandler_forbit_btnsure;

    /**
     * 取消倒计时
     */
    private void removeCountDownAutoClose()
    {
        // The countdown is cancelled only while the pay-complete button is visible; otherwise this
        // call does nothing.
        if (tv_pay_complete.getVisibility() == View.VISIBLE)
        {

            if (countDownHandler_auto_close != null)
            {
                countDownHandler_auto_close.removeMessages(5);
            }
            if (countDownHandler_forbit_btnsure != null)
            {
                countDownHandler_forbit_btnsure.removeMessages(6);
            }

            tv_pay_complete.setText(dineActivity.str_pay_complete);
            tv_cancel_countdown.setVisibility(View.GONE);
            // Setting this flag and removing messages 5 and 6 stops both countdowns, and the sure
            // button is enabled again.
            stopCountDownClose = true;

            dineActivity.forbit_btnsure = false;
            setBtnsureEnable(true);
        }
    }


}
