/*
 * A dialog for editing the amounts of an order's payment methods when the order is split, adjusted
 * or refunded. showDialog stores the order, the target total and the starting subtotal, and copies
 * the payment list into the dialog. A twelve-style keypad edits the selected row's priceStr, and
 * every edit updates the running subtotal incrementally through updateSubtotal. Confirm reports to
 * OnMyListener only when subtotal equals total. For a full refund on pay_id 16 or 18 with the
 * option ticked, confirm first starts a void through VoidImpl, and this dialog receives the result
 * as the VoidListener.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.PaymentAdjustmentAdapter;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.RefundsPayment;
import com.jalridor.pos.manage.fragment.listener.VoidListener;
import com.jalridor.pos.manage.fragment.mpl.VoidImpl;

import java.util.ArrayList;

/**
 * 支付方式分单/调账/退款把支付方式钱的调整(Payment split/Adjustment and payment method for adjusting money)<br>
 */
public class PaymentAdjustmentDialog extends MyDialog implements VoidListener {
    private Activity context;
    private TextView tv_title, tv_add, tv_sub, tv_subtotal, tv_cha, tv_cancel, tv_sure;
    private ListView listView;
    private LinearLayout ll_counter, ll_status;
    private RecyclerView rv_counter;
    private PromptDialog promptDialog;
    /**
     * Shared list that the adapter displays and the listener receives. showDialog refills it in
     * place, so the list object is the same each time but its contents change.
     */
    private ArrayList<PaymentBean.PaymentBean2> types;
    private ImageView iv_status;

    /**
     * Holds the row being edited in currentBean; every keypad and button action works on that bean
     * and does nothing while it is null.
     */
    private PaymentAdjustmentAdapter adapter;

    /**
     * 当前Dialog的数据接口(Current Dialog's data interface)<br>
     */
    public interface OnMyListener {
        /**
         * isSure is false only for cancel. isChanged is true when the string form of types differs
         * from the snapshot taken in showDialog.
         */
        void onViewClick(boolean isSure, OperateType operateType, OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> types, boolean isChanged);
    }

    /**
     * May stay null. Without it, confirm does nothing at all, but cancel still dismisses.
     */
    private OnMyListener onMyListener;

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    @Override
    public void voidMsg(String rspCode, String errMsg) {
        // Response code "-17" is handled the same as a successful void. Any other code shows
        // errMsg, or the default no-error text when errMsg is null or blank.
        if (rspCode != null && "-17".equals(rspCode.trim())) {
            voidSuccess();
        } else {
            if (errMsg != null && errMsg.trim().length() > 0) {
                promptDialog.showDialog(errMsg.trim(), CommonFileds.DialogType.TYPE_PROMPT);
            } else {
                promptDialog.showDialog(context.getString(R.string.str_no_error_msg), CommonFileds.DialogType.TYPE_PROMPT);
            }
        }
    }

    @Override
    public void voidSuccess() {
        if (onMyListener != null) {
            // Reports a confirmed result after the original-route void succeeds. isChanged is
            // worked out the same way as in the plain confirm path.
            onMyListener.onViewClick(true, operateType, orderBean, types, !types.toString().equals(oldStr));
        }
    }

    /**
     * 操作的类型(Operation type)<br>
     */
    public enum OperateType {
        ORDER_SEPERATE,//分单(Slip split)<br>
        ORDER_CHANGE,//调账(Adjust account)<br>
        ORDER_REFUND_ALL,//退全单(To refund the whole single)<br>
        ORDER_REFUND_PART,//部分退款(Part refund)<br>
    }

    private double total = 0;//当前订单总的支付方式钱数(The total number of payment methods for the current order)<br>
    private double subtotal = 0;//当前最新组合后总的支付方式钱数(The latest combined payment method money in the current branch)<br>
    private OperateType operateType = OperateType.ORDER_CHANGE;//操作类型(operation type)<br>
    private OrderHistoryResponse.OrderBean orderBean;//当前点击的定单(Current order clicked)<br>
    /**
     * Label prefixes loaded once in the constructor and used by setMoney, so they are ready before
     * the views are built.
     */
    private String str_subtotal2;
    private String str_cha_money;

    /**
     * 构造方法(Constructor method)<br>
     */
    public PaymentAdjustmentDialog(Activity context) {
        super(context);
        this.context = context;
        // Shows refund mismatches and void errors. Its null second argument is passed as given.
        promptDialog = new PromptDialog(context, null);
        types = new ArrayList<>();
        // The keypad keys; their count decides the grid columns and the height reserved for the
        // payment list.
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE);

        float[] weights = CommonFileds.ORDER_WEIGHT_LIST;

        int padding = CommonUtils.dp2px(context, 11);//左右边距(Left and right margin)<br>
        // The left pane's share of the screen width, scaled by the first two order weights. With
        // weights 2 and 1 on a 1920 px screen, this gives 1280.
        int leftWidth = (int) ((CommonFileds.screenWidth * weights[0] / (weights[0] + weights[1])));//左边的宽度(Left width)<br>
        float[] weights2 = CommonFileds.ORDER_COUNTER_WEIGHT;
        // The keypad may use 10/13 of the left pane after removing the side padding on both sides.
        int maxW = (leftWidth - padding * 2) * 10 / 13;//最大的宽度(Maximum width)<br>

        spacing = CommonUtils.dp2px(context, 5);
        halfSpacing = spacing / 2;
        // Column count is the integer square root of the key count, so 12 keys give 3 columns.
        columns = (int) Math.sqrt(counterBeans.size());

        // Fits columns + 1 items and columns + 2 gaps into maxW. With maxW 700, spacing 10 and 3
        // columns: (700 - 50) / 4 = 162 px per key.
        itemSize = (maxW - spacing * (columns + 2)) / (columns + 1);
        str_subtotal2 = context.getString(R.string.str_subtotal2);
        str_cha_money = context.getString(R.string.str_cha_money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payment_adjustment);
        initView();
        setWindow();
    }

    /**
     * Set in the constructor before onCreate, because initView sizes the keypad and the buttons
     * from them.
     */
    private int spacing, halfSpacing, columns, itemSize;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        listView = findViewById(R.id.listView);
        ll_status=findViewById(R.id.ll_status);
        iv_status=findViewById(R.id.iv_status);
        ll_counter = findViewById(R.id.ll_counter);
        rv_counter = findViewById(R.id.rv_counter);
        tv_add = findViewById(R.id.tv_add);
        tv_sub = findViewById(R.id.tv_sub);
        tv_subtotal = findViewById(R.id.tv_subtotal);
        tv_cha = findViewById(R.id.tv_cha);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);

        adapter = new PaymentAdjustmentAdapter(context, listView);
        listView.setAdapter(adapter);
        CommonUtils.setUpOverScroll(listView);

        counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, itemSize, halfSpacing);

        // The grid's column count must match the one used to compute itemSize, or the keys would
        // not fit maxW.
        rv_counter.setLayoutManager(new GridLayoutManager(context, columns));
        rv_counter.setAdapter(counterAdapter);

        // The add and sub buttons are one and a half keys wide plus half a gap, and one key tall,
        // so they line up with the keypad rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize * 3 / 2 + halfSpacing, itemSize);
        layoutParams.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

        tv_add.setLayoutParams(layoutParams);
        tv_sub.setLayoutParams(layoutParams);

        // Row count is the key count divided by columns, rounded up, plus one extra row. For
        // example, 12 keys in 3 columns give 4 + 1 = 5.
        int x = counterBeans.size() / columns;
        if (counterBeans.size() % columns > 0) {
            x++;
        }
        x++;
        // The list is made as tall as the keypad area, so the payment rows and the keypad have
        // matching heights.
        int th = itemSize * x + spacing * x + ll_counter.getPaddingTop() + ll_counter.getPaddingBottom();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams1.height = th;

        setOnClickListener(ll_status);
        setOnClickListener(tv_cha);
        setOnClickListener(tv_add);
        setOnClickListener(tv_sub);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sure);

        // Every key press goes to clickCounterItem, which edits the selected row.
        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
                clickCounterItem(counterBean);
            }
        });

        // First fill of the views. The fields set in showDialog must already be in place, since
        // onCreate runs on the first show().
        updateView();
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        // The difference label gets no ripple; every other clickable view does.
        if (v != tv_cha) {
            CommonUtils.setWaterRippleForView(context, v);
        }
    }

    /**
     * Reusable buffer for building the title and button texts in updateView; it is cleared before
     * each use.
     */
    private StringBuffer sb = new StringBuffer();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.playButtonClickSound(context);
            switch (v.getId()) {
                case R.id.ll_status:
                    // The tag acts as the checkbox state: non-null means ticked. Each click flips
                    // it, and setStatus redraws the icon.
                    if (ll_status.getTag()==null){
                        ll_status.setTag(iv_status);
                    }else {
                        ll_status.setTag(null);
                    }
                    setStatus();
                    break;
                case R.id.tv_cancel:
                    if (onMyListener != null) {
                        onMyListener.onViewClick(false, operateType, orderBean, types, false);
                    }
                    dismiss();
                    break;
                case R.id.tv_sure:
                    // The refund-via-original-route option counts only when its row is visible and
                    // ticked.
                    boolean status=ll_status.getVisibility()==View.VISIBLE&&ll_status.getTag()!=null;

                    if (onMyListener != null) {
                        // The totals are compared exactly. Both are rounded through
                        // getFormatNumber on every update, so equal amounts compare equal.
                        if (total == subtotal) {//成功(Success to)<br>
                            // Same condition that makes the status row visible in updateView, plus
                            // the tick.
                            if (status&&operateType == OperateType.ORDER_REFUND_ALL && (orderBean.pay_id == 16 || orderBean.pay_id == 18) && orderBean.global_pay_json != null) {
                                // This local total shadows the field. It sums the absolute amounts
                                // of rows with pay_id 0, and the order total is read as
                                // PaymentAdjustmentDialog.this.total.
                                double total = 0;
                                for (PaymentBean.PaymentBean2 bean : types) {
                                    if (bean.pay_id == 0) {
                                        total += Math.abs(bean.price);
                                    }
                                }
                                boolean is = false;
                                // The void goes ahead only if the pay_id 0 rows add up to
                                // card_all_price and some pay_id 16 or 18 row holds exactly the
                                // rest. Example: order total 100 and card_all_price 30 need pay_id
                                // 0 rows totalling 30 and a 16/18 row of 70.
                                if (CommonUtils.getFormatNumber(total) == CommonUtils.getFormatNumber(orderBean.card_all_price)) {
                                    for (PaymentBean.PaymentBean2 bean : types) {
                                        if (bean.pay_id == 16 || bean.pay_id == 18) {
                                            if (CommonUtils.getFormatNumber(Math.abs(bean.price)) == CommonUtils.getFormatNumber(Math.abs(PaymentAdjustmentDialog.this.total) - Math.abs(total))) {
                                                is = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The void result comes back through voidMsg or voidSuccess, which
                                // then call the listener. This path does not dismiss the dialog
                                // itself.
                                if (is) {//从原路退款(Refund from the original)<br>
                                    VoidImpl.getInstance().beginVoid(PaymentAdjustmentDialog.this, orderBean.global_pay_json, context);
                                } else {
                                    // Shows the order total, the card amount and their difference,
                                    // so the user can see the split the void needs.
                                    promptDialog.showDialog(context.getString(R.string.str_refund_tips2, CommonUtils.doubleToString(PaymentAdjustmentDialog.this.total), CommonUtils.doubleToString(orderBean.card_all_price), CommonUtils.doubleToString(Math.abs(PaymentAdjustmentDialog.this.total) - Math.abs(orderBean.card_all_price))), CommonFileds.DialogType.TYPE_PROMPT);
                                }
                            } else {
                                // Normal confirm: the listener gets the edited list. The dialog is
                                // not dismissed here.
                                onMyListener.onViewClick(true, operateType, orderBean, types, !types.toString().equals(oldStr));
                            }
                        } else {
                            //不成功(Unsuccessful)<br>
                            if ((operateType == OperateType.ORDER_SEPERATE || operateType == OperateType.ORDER_CHANGE)) {
                                // Split and adjust use one message; both refund types use another.
                                MyToast.showToastInCenter(context, context.getString(R.string.str_save_tips));

                            } else {
                                MyToast.showToastInCenter(context, context.getString(R.string.str_save_tips3));
                            }
                        }
                    }
                    break;
                case R.id.tv_cha:
                    // Fills the selected row with the amount still missing, only when subtotal is
                    // below total. The difference replaces the row's amount rather than adding to
                    // it, so subtotal reaches total when that row was empty.
                    if (adapter.currentBean != null) {
                        if (total - subtotal > 0) {
                            String str = CommonUtils.doubleToString2(total - subtotal);
                            if (adapter.currentBean instanceof RefundsPayment.RefundsCard) {
                                RefundsPayment.RefundsCard refundsCard = (RefundsPayment.RefundsCard) adapter.currentBean;
                                double num = 0;
                                try {
                                    num = CommonUtils.getFormatNumber(Double.parseDouble(str));
                                } catch (Exception ignored) {
                                }
                                // A refund card row is capped at its original card amount,
                                // compared by absolute value. An amount over the cap is refused
                                // with a toast, and nothing changes.
                                if (Math.abs(num) > Math.abs(refundsCard.base_price)) {//不能超过原路刷卡的退款金额(The refund amount cannot exceed the original swipe card)<br>
                                    MyToast.showToastInCenter(context, context.getString(R.string.str_tips18, refundsCard.goods_name.trim() + "(" + refundsCard.user_voucher_id + ")", CommonUtils.doubleToString(Math.abs(refundsCard.base_price))));
                                    break;
                                }
                            }
                            // The subtotal must be updated before priceStr is overwritten, because
                            // updateSubtotal reads the old priceStr to take the previous amount
                            // out.
                            updateSubtotal(adapter.currentBean, str);
                            adapter.currentBean.priceStr = str;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.tv_add:
                    if (adapter.currentBean != null) {
                        // Switches the row to "received" (a positive sign); nothing happens if it
                        // is already positive.
                        updateSubtotal(adapter.currentBean, true);
                    }
                    break;
                case R.id.tv_sub:
                    if (adapter.currentBean != null) {
                        // A row with isdefault 1 can never be switched to the negative "change"
                        // sign.
                        if (adapter.currentBean.isdefault == 1) {
                            MyToast.showToastInCenter(context, context.getString(R.string.str_save_tips2));
                            break;
                        } else {
                            updateSubtotal(adapter.currentBean, false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Applies one keypad key to the selected row's amount text, then checks the refund card cap
     * and updates the subtotal. Keys are ignored while no row is selected.
     */
    private void clickCounterItem(CounterBean counterBean) {
        if (adapter.currentBean == null) {

        } else {
            // Prefixing with an empty string turns a null priceStr into "null", which no rule
            // below matches, so a digit would be appended to it.
            String str = "" + adapter.currentBean.priceStr;
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // An empty amount or "0" is replaced by the digit, which stops leading zeros such
                // as "05".
                if ("".equals(str) || "0".equals(str)) {
                    str = "" + counterBean.count;
                } else if (".".equals(str)) {
                    str = "0." + counterBean.count;
                } else {
                    int x = str.indexOf(".");

                    // Allows at most two decimals. For "12.34", the point is at index 2 and the
                    // length is 5 ≥ 2 + 3, so the digit is dropped; "12.3" accepts one more.
                    if (x > 0) {
                        if (str.length() >= x + 2 + 1) {
                            return;
                        }
                    }
                    str = str + counterBean.count;
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A second decimal point is ignored, and a point on an empty amount becomes "0.".
                if (str.contains(".")) {
                    return;
                } else if (!"".equals(str)) {
                    str = str + ".";
                } else {
                    str = "0.";
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Delete removes the last character. Deleting from "5" leaves an empty string,
                // which counts as zero.
                if ("".equals(str)) {
                    return;
                } else {
                    str = str.substring(0, str.length() - 1);
                }
            } else {
                return;
            }
            // The same cap as the difference button. A failed parse, for example of "" or "0.",
            // counts as 0 and passes.
            if (adapter.currentBean instanceof RefundsPayment.RefundsCard) {
                RefundsPayment.RefundsCard refundsCard = (RefundsPayment.RefundsCard) adapter.currentBean;
                double num = 0;
                try {
                    num = CommonUtils.getFormatNumber(Double.parseDouble(str));
                } catch (Exception ignored) {
                }
                if (Math.abs(num) > Math.abs(refundsCard.base_price)) {//不能超过原路刷卡的退款金额(The refund amount cannot exceed the original swipe card)<br>
                    MyToast.showToastInCenter(context, context.getString(R.string.str_tips18, refundsCard.goods_name.trim() + "(" + refundsCard.user_voucher_id + ")", CommonUtils.doubleToString(Math.abs(refundsCard.base_price))));
                    return;
                }
            }
            updateSubtotal(adapter.currentBean, str);
            adapter.currentBean.priceStr = str;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the subtotal by the change in this row's signed amount. Example: subtotal 80 and a
     * positive row going from "30" to "50" gives 80 - 30 + 50 = 100; unparsable text counts as 0.
     */
    private void updateSubtotal(PaymentBean.PaymentBean2 paymentBean2, String newPriceStr) {
        String priceStr = paymentBean2.priceStr;
        double old = 0;
        try {
            old = CommonUtils.getFormatNumber(Double.parseDouble(priceStr));
        } catch (Exception ignored) {
        }
        double newP = 0;
        try {
            newP = CommonUtils.getFormatNumber(Double.parseDouble(newPriceStr));
        } catch (Exception ignored) {
        }

        // price always keeps the absolute amount; its sign lives only in priceFlag.
        paymentBean2.price = CommonUtils.getFormatNumber(newP);

        // Negative rows count against the subtotal, so both old and new amounts are negated before
        // they are applied.
        if (!adapter.currentBean.priceFlag) {
            old = -old;
            newP = -newP;
        }

        // Rounding after each step keeps the exact comparison with total in confirm reliable.
        subtotal = CommonUtils.getFormatNumber(subtotal - old + newP);

        setMoney(subtotal);
    }

    /**
     * Refreshes the subtotal and difference labels, with the currency inserted when it is set.
     * currency must be non-null, so showDialog has to run before the views are filled.
     */
    private void setMoney(double subtotal) {
        if (currency.trim().length() > 0) {
            tv_subtotal.setText(str_subtotal2 + currency.trim() + " " + subtotal);
            tv_cha.setText(str_cha_money + currency.trim() + CommonUtils.getFormatNumber(total - subtotal));
        } else {
            tv_subtotal.setText(str_subtotal2 + subtotal);
            tv_cha.setText(str_cha_money + CommonUtils.getFormatNumber(total - subtotal));
        }
    }

    /**
     * Flips a row's sign and corrects the subtotal by twice its amount, since the row moves from
     * -p to +p. Example: a 20 row going from minus to plus raises a subtotal of 60 to 100.
     */
    private void updateSubtotal(PaymentBean.PaymentBean2 paymentBean2, boolean flag) {
        if (paymentBean2.priceFlag != flag) {
            paymentBean2.priceFlag = flag;
            adapter.notifyDataSetChanged();
            double tmp = 0;
            try {
                // A flip of a row with an empty or unparsable amount changes only the sign, not
                // the subtotal.
                tmp = CommonUtils.getFormatNumber(Double.parseDouble(paymentBean2.priceStr) * 2);
            } catch (Exception ignored) {
            }
            if (paymentBean2.priceFlag) {//加(Plus)<br>
                subtotal = CommonUtils.getFormatNumber(subtotal + tmp);
            } else {//减(minus)<br>
                subtotal = CommonUtils.getFormatNumber(subtotal - tmp);
            }
            setMoney(subtotal);
        }
    }

    private String oldStr;//初始改变之前的(The original pre change)<br>
    private String currency;//默认币种(Default currency)<br>

    /**
     * @param orderBean        当前点击的定单(Current order clicked)<br>
     * @param total_price      当前订单总的支付方式钱数(The total number of payment methods for the current order)<br>
     * @param subtotal         当前组合的总额(The total of the current combination)<br>
     * @param types            支付方式(Payment method)<br>
     * @param operateTypeParam 操作类型(Operation type)<br>
     */
    public void showDialog(OrderHistoryResponse.OrderBean orderBean, double total_price, double subtotal, ArrayList<PaymentBean.PaymentBean2> types, OperateType operateTypeParam) {
        // Returns without changing any state when the activity cannot show the dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.orderBean = orderBean;
        this.total = CommonUtils.getFormatNumber(total_price);
        this.subtotal = CommonUtils.getFormatNumber(subtotal);
        this.operateType = operateTypeParam;

        //===改变(Change)<br>
        oldStr = types != null ? types.toString() : "[]";
        //===货币(currency)<br>
        if (CommonFileds.currentStore.currency1 == null || CommonFileds.currentStore.currency1.trim().length() == 0) {
            // An empty currency makes setMoney and updateView print the amounts without a currency
            // prefix.
            currency = "";
        } else {
            currency = CommonFileds.currentStore.currency1.trim();
        }
        this.types.clear();
        if (types != null) {
            // Only the references are copied, so edits to priceStr, price and priceFlag change the
            // caller's bean objects too.
            this.types.addAll(types);
        }
        // tv_title is null until onCreate has run. On the first show, initView calls updateView
        // instead.
        if (tv_title != null) {
            updateView();
        }
        // On the first call this triggers onCreate, which needs total, subtotal, currency and
        // types already set above.
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes by the long and short screen sides, whatever the orientation. On a 1920x1080
        // screen, a pad gets 1920 * 3/5 = 1152 wide and other devices get 1080 * 9/10 = 972.
        int width = (CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight);
        int height = (CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth);
        if (CommonFileds.isPad) {
            params.width = width * 3 / 5;
        } else {
            params.width = height * 9 / 10;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        // Stops a tap outside the dialog from closing it, so the dialog closes only through its
        // own controls or the listener.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Rebuilds every view from the current fields and is called on each showDialog. As a result,
     * the title, button visibility, labels, list and refund option all reflect the latest order.
     */
    private void updateView() {
        //标题(title)<br>
        sb.setLength(0);
        if (operateType == OperateType.ORDER_SEPERATE || operateType == OperateType.ORDER_CHANGE) {
            sb.append(context.getString(R.string.str_order_money2));
        } else {
            sb.append(context.getString(R.string.str_tuikuan_money2));
        }
        sb.append("    ");
        if (currency.trim().length() > 0) {
            sb.append(currency.trim());
            sb.append(" ");
        }
        sb.append(CommonUtils.doubleToString(total));
        tv_title.setText(sb.toString());
        // The add and sub sign buttons appear only for account adjustment. INVISIBLE keeps their
        // space, so the layout does not shift between types.
        if (operateType == OperateType.ORDER_CHANGE) {
            tv_add.setVisibility(View.VISIBLE);
            tv_sub.setVisibility(View.VISIBLE);
            sb.setLength(0);
            sb.append("+ ");
            sb.append(context.getString(R.string.str_received));
            tv_add.setText(sb.toString());
            sb.setLength(0);
            sb.append("- ");
            sb.append(context.getString(R.string.str_change));
            tv_sub.setText(sb.toString());
        } else {
            tv_add.setVisibility(View.INVISIBLE);
            tv_sub.setVisibility(View.INVISIBLE);
        }

        //subtotal
        setMoney(subtotal);

        tv_cancel.setText(R.string.str_cancel);
        tv_sure.setText(R.string.str_sure);
        //===刷新(refresh)<br>
        adapter.updateData(types);

        // The original-route refund option is shown only for a full refund of an order paid with
        // pay_id 16 or 18 that has global_pay_json.
        if (ll_status!=null){
            if (orderBean!=null&&operateType == OperateType.ORDER_REFUND_ALL && (orderBean.pay_id == 16 || orderBean.pay_id == 18) && orderBean.global_pay_json != null) {
                ll_status.setVisibility(View.VISIBLE);
            }else{
                ll_status.setVisibility(View.GONE);
            }
            // The option starts ticked every time the dialog is filled, whatever the user chose
            // last time.
            ll_status.setTag(iv_status);
            setStatus();
        }
    }

    /**
     * Draws the checkbox icon from the tag: null shows unselected, non-null shows selected.
     */
    private void setStatus(){
        if (ll_status!=null&&iv_status!=null){
            if (ll_status.getTag()==null){
                iv_status.setImageResource(R.drawable.icon_unselected);
            }else{
                iv_status.setImageResource(R.drawable.icon_selected);
            }
        }
    }
}
