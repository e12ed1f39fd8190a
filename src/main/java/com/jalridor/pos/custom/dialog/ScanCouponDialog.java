/*
 * Collects the coupons used on one order and what each takes off. A code typed or scanned into
 * et_sn is looked up on the server, or in the local voucher table when offline. Local vouchers can
 * also be ticked in a list, and each coupon's deduction can be edited as an amount or as a
 * percentage of the order. beans holds the order's coupons, and vouchers mirrors them through
 * isSelected. Every change recomputes deductMoney and refreshes both adapters, which are built
 * over these same list objects. complete applies the ticked vouchers, checks every coupon and
 * hands a new list of the same coupon objects to OnMyListener. The dialog does not close itself
 * there.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.adapter.CouponAdapter;
import com.jalridor.pos.custom.adapter.VoucherSelectAdapter;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.VoucherBean;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 作用:
 *   扫码或从本地电子券中选券,设定每张券的抵扣金额(或折扣比例),完成后把券交给点单页面
 */
public class ScanCouponDialog extends MyDialog {

    private Activity context;
    private APIService mAPIService;
    private String userId, sessionId;
    private OnMyListener onMyListener;

    /**
     * The coupons of this order, each with the amount it takes off (deductMoney).
     */
    public ArrayList<GetCardBySn.CardBean> beans = new ArrayList<>();
    /**
     * One prompt serves both for tips and for the delete confirmation. Its confirm deletes only
     * for flag 1.
     */
    public PromptDialog promptDialog;
    public String str_tips63;

    /**
     * The store's active vouchers from the local database, ticked when they are in beans.
     */
    private ArrayList<VoucherBean> vouchers = new ArrayList<>();
    private VoucherSelectAdapter voucherAdapter;
    private CouponAdapter couponAdapter;

    private String str_rmb_flag;
    /**
     * The order amount the coupons are taken off, and the sum they take off now.
     */
    private double money, deductMoney;
    /**
     * currentCardBean is the coupon open in the amount editor and is null while the editor is
     * closed. deleteCardBean is the coupon waiting for the delete prompt's confirm.
     */
    private GetCardBySn.CardBean currentCardBean, deleteCardBean;
    /**
     * Whether the open editor takes a percentage rather than an amount. Saving or cancelling the
     * editor resets it to false.
     */
    private boolean modifyDiscountRatio;

    private TextView tv_money, tv_deduct_money, tv_scan_add, tv_use_voucher, tv_cancel, tv_complete;
    private EditText et_sn;
    private ListView lv_voucher, lv_coupon;
    private LinearLayout ll_update_amount;
    private TextView tv_update_msg, tv_sure_update, tv_cancel_update;
    private EditText et_update_amount;

    private String str_bad_net, str_ask_fail, str_no_data, str_tips37, str_tips55, str_tips56,
            str_tips62, str_tips66, str_modify_discount, str_modify_deduct;

    /**
     * The adapters are given these very list objects. setData therefore clears and refills the
     * lists instead of replacing them, so the adapters keep seeing the current contents.
     */
    public ScanCouponDialog(Activity context, SessionManager sessionManager, APIService mAPIService) {
        super(context);
        this.context = context;
        this.mAPIService = mAPIService;
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(int flag) {
                // Flag 1 is the delete prompt of deleteCoupon.
                if (flag == 1) {
                    deleteCoupon(deleteCardBean, false);
                }
            }

            @Override
            public void restartApp() {
            }
        });
        voucherAdapter = new VoucherSelectAdapter(context, this, vouchers);
        couponAdapter = new CouponAdapter(context, this, beans);

        Resources resources = context.getResources();
        str_tips63 = resources.getString(R.string.str_tips63);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_data = resources.getString(R.string.str_no_data);
        str_tips37 = resources.getString(R.string.str_tips37);
        str_tips55 = resources.getString(R.string.str_tips55);
        str_tips56 = resources.getString(R.string.str_tips56);
        str_tips62 = resources.getString(R.string.str_tips62);
        str_tips66 = resources.getString(R.string.str_tips66);
        str_modify_discount = resources.getString(R.string.str_modify_discount);
        str_modify_deduct = resources.getString(R.string.str_modify_deduct);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_coupon);

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_deduct_money = (TextView) findViewById(R.id.tv_deduct_money);
        et_sn = (EditText) findViewById(R.id.et_sn);
        tv_scan_add = (TextView) findViewById(R.id.tv_scan_add);
        lv_voucher = (ListView) findViewById(R.id.lv_voucher);
        tv_use_voucher = (TextView) findViewById(R.id.tv_use_voucher);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        ll_update_amount = (LinearLayout) findViewById(R.id.ll_update_amount);
        tv_update_msg = (TextView) findViewById(R.id.tv_update_msg);
        et_update_amount = (EditText) findViewById(R.id.et_update_amount);
        tv_sure_update = (TextView) findViewById(R.id.tv_sure_update);
        tv_cancel_update = (TextView) findViewById(R.id.tv_cancel_update);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        lv_voucher.setAdapter(voucherAdapter);
        lv_coupon.setAdapter(couponAdapter);

        setOnClickListener(tv_scan_add);
        setOnClickListener(tv_use_voucher);
        setOnClickListener(tv_sure_update);
        setOnClickListener(tv_cancel_update);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_complete);
        // A scanner types the code and ends it with Enter.
        et_sn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's done action or the key-up of an Enter key adds the coupon.
                // Checking for key-up keeps one Enter press from adding twice.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    addCouponBySn(et_sn.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Opens the dialog for an order of total (in the currency flag), holding the coupons already
     * on it.
     */
    public void showDialog(String flag, double total, ArrayList<GetCardBySn.CardBean> cardBeans) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        show();
        setData(flag, total, cardBeans);
        // Every opening starts with the amount editor closed.
        showUpdateCouponAmountView(null);
        setWindow();
    }

    /**
     * As showDialog, then opens the amount editor of cardBean, one of the order's coupons.
     */
    public void showDialog(GetCardBySn.CardBean cardBean, String flag, double total, ArrayList<GetCardBySn.CardBean> cardBeans) {
        showDialog(flag, total, cardBeans);
        // isShowing skips the editor when isCanShow kept the dialog from opening. The coupon is
        // looked up by sn in the refilled beans, and the passed bean is used only when no coupon
        // matches.
        if (isShowing() && cardBean != null) {
            GetCardBySn.CardBean bean = getBeanBySn(cardBean.sn);
            showUpdateCouponAmountView(false, bean != null ? bean : cardBean);
        }
    }

    private void setData(String flag, double total, ArrayList<GetCardBySn.CardBean> cardBeans) {
        str_rmb_flag = flag;
        money = total;
        // beans receives the caller's coupon objects, not copies. Deductions edited here therefore
        // also change the caller's objects, even if the dialog is cancelled.
        beans.clear();
        if (cardBeans != null) {
            beans.addAll(cardBeans);
        }
        vouchers.clear();
        // The store's vouchers are read from the local database on each opening. Those whose sn is
        // already among the coupons start ticked.
        ArrayList<VoucherBean> localVouchers = DBPosUtils.getLocalVouchers(context, CommonFileds.currentStore.stores_id);
        if (localVouchers != null) {
            for (VoucherBean voucherBean : localVouchers) {
                voucherBean.isSelected = getBeanBySn(voucherBean.sn) != null;
            }
            vouchers.addAll(localVouchers);
        }
        voucherAdapter.selectedBean = null;
        voucherAdapter.notifyDataSetChanged();
        et_sn.setText("");
        reCalculateDeductMoney();
    }

    /**
     * A null sn never matches. Otherwise the first coupon with an equal sn is returned.
     */
    private GetCardBySn.CardBean getBeanBySn(String sn) {
        if (sn == null) {
            return null;
        }
        for (GetCardBySn.CardBean bean : beans) {
            if (sn.equals(bean.sn)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Online the code is looked up on the server; offline among the local vouchers.
     */
    private void addCouponBySn(final String sn) {
        // An empty code does nothing. Otherwise the field is cleared before the lookup so the next
        // scan starts blank, and a code already held only raises a toast.
        if (sn.length() == 0) {
            return;
        }
        et_sn.setText("");
        if (getBeanBySn(sn) != null) {
            MyToast.showToastInCenter(context, context.getString(R.string.scr_coupon_added));
            return;
        }
        // Offline, only a voucher in the local table can be added, and it takes off at most its
        // default_price.
        if (!CommonUtils.isNetworkConnected(context)) {
            VoucherBean voucherBean = DBPosUtils.getVoucherBeanBySn(context, sn);
            if (voucherBean == null) {
                MyToast.showToastInCenter(context, str_bad_net + "\n" + str_no_data);
            } else {
                addToBeans(toCardBean(voucherBean), voucherBean.default_price);
            }
            return;
        }
        GetCardBySn.GetCardBySnRequest request = new GetCardBySn.GetCardBySnRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.sn = sn;
        mAPIService.getCardBySn(sessionId, request).enqueue(new Callback<GetCardBySn.GetCardBySnResponse>() {
            @Override
            public void onResponse(Call<GetCardBySn.GetCardBySnResponse> call, Response<GetCardBySn.GetCardBySnResponse> response) {
                GetCardBySn.GetCardBySnResponse body = response.body();
                if (body == null) {
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                } else if (body.status == -5) {
                    MyToast.showToastInCenter(context, body.msg);
                    CommonUtils.reLogin(context);
                } else if (body.status == 1 && body.list != null) {
                    // An answer without sn gets the scanned code, so a later scan of the same code
                    // is caught as a duplicate.
                    if (body.list.sn == null) {
                        body.list.sn = sn;
                    }
                    // A coupon found online takes off at most its left_price.
                    addToBeans(body.list, body.list.left_price);
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + body.msg);
                }
            }

            @Override
            public void onFailure(Call<GetCardBySn.GetCardBySnResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    private GetCardBySn.CardBean toCardBean(VoucherBean voucherBean) {
        GetCardBySn.CardBean bean = new GetCardBySn.CardBean();
        bean.user_voucher_id = voucherBean.user_voucher_id;
        bean.sn = voucherBean.sn;
        bean.goods_name = voucherBean.goods_name;
        bean.rmk = voucherBean.rmk;
        bean.valid_end_date = voucherBean.valid_end_date;
        bean.total_price = voucherBean.total_price;
        bean.left_price = voucherBean.leftmoney;
        bean.discount = voucherBean.default_discount;
        return bean;
    }

    /**
     * Adds a coupon that takes off at most defaultMoney: a discount coupon takes its share of the
     * order, any other the smaller of defaultMoney and what is left to pay, held to its balance.
     * A discount coupon is refused next to a coupon without discount.
     */
    private void addToBeans(GetCardBySn.CardBean bean, double defaultMoney) {
        // A code already held is ignored silently here. Callers that need a toast check for
        // duplicates first.
        if (getBeanBySn(bean.sn) != null) {
            return;
        }
        // A discount coupon is refused when any held coupon has a discount of 0. Since this loop
        // sees only beans, a discount coupon added to an empty list is accepted.
        if (bean.discount > 0) {
            for (GetCardBySn.CardBean cardBean : beans) {
                if (cardBean.discount == 0) {
                    promptDialog.showDialog(str_tips63, CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                }
            }
            // discount is a fraction of the order, so an order of 100 with a discount of 0.2 gets
            // a deduction of 20.
            bean.deductMoney = money * bean.discount;
        } else {
            double canDeductMoney = money - deductMoney;
            if (canDeductMoney > 0) {
                // With an order of 100, 70 already taken and defaultMoney 50, the coupon takes 30.
                // If it has limit set and a left_price of 20, it takes 20 instead.
                bean.deductMoney = canDeductMoney >= defaultMoney ? defaultMoney : canDeductMoney;
                if (bean.limit && bean.deductMoney >= bean.left_price) {
                    bean.deductMoney = bean.left_price;
                }
            } else {
                // When nothing is left to pay the coupon is still added with 0, and complete then
                // refuses it until an amount is set.
                bean.deductMoney = 0;
            }
        }
        bean.deductMoney = CommonUtils.getFormatNumber(bean.deductMoney);
        beans.add(bean);
        // Ticks the matching voucher so the list shows the coupon as in use.
        for (VoucherBean voucherBean : vouchers) {
            if (voucherBean.sn != null && voucherBean.sn.equals(bean.sn)) {
                voucherBean.isSelected = true;
            }
        }
        voucherAdapter.notifyDataSetChanged();
        reCalculateDeductMoney();
    }

    /**
     * The ticked vouchers join the coupons and the unticked ones leave them.
     */
    private void useSelectedVouchers() {
        // Vouchers are handled in list order, so an earlier ticked voucher takes more of what is
        // left to pay. Adding and deleting change beans and voucher flags but never the vouchers
        // list, so this loop is not disturbed.
        for (VoucherBean voucherBean : vouchers) {
            GetCardBySn.CardBean bean = getBeanBySn(voucherBean.sn);
            if (voucherBean.isSelected && bean == null) {
                addToBeans(toCardBean(voucherBean), voucherBean.default_price);
            } else if (!voucherBean.isSelected && bean != null) {
                deleteCoupon(bean, false);
            }
        }
    }

    /**
     * The total is always the sum of the coupons' deductMoney, never a running count.
     */
    private void reCalculateDeductMoney() {
        deductMoney = 0;
        for (GetCardBySn.CardBean bean : beans) {
            deductMoney += bean.deductMoney;
        }
        couponAdapter.notifyDataSetChanged();
        // Before onCreate has run the views do not exist yet, so only the total and the adapter
        // are updated.
        if (tv_money == null) {
            return;
        }
        // A non-blank currency flag is trimmed and followed by one space in front of both amounts.
        // A blank flag adds nothing.
        String flag = str_rmb_flag != null && str_rmb_flag.trim().length() > 0 ? str_rmb_flag.trim() + " " : "";
        tv_money.setText(context.getString(R.string.scr_coupon_order_money, flag + CommonUtils.doubleToString(money)));
        tv_deduct_money.setText(context.getString(R.string.scr_coupon_deduct_money, flag + CommonUtils.doubleToString(deductMoney)));
    }

    /**
     * The order took the coupon off: it is no longer ticked nor held here.
     */
    public void unSelectCoupon(String sn) {
        for (VoucherBean voucherBean : vouchers) {
            if (voucherBean.sn != null && voucherBean.sn.equals(sn)) {
                voucherBean.isSelected = false;
            }
        }
        GetCardBySn.CardBean bean = getBeanBySn(sn);
        if (bean != null) {
            beans.remove(bean);
        }
        voucherAdapter.notifyDataSetChanged();
        reCalculateDeductMoney();
    }

    /**
     * After a payment used use_price of the voucher sn, its balance here goes down by that much.
     */
    public void updateLeftMoney(String sn, double use_price) {
        // Only the local voucher list is changed, and no lower limit is applied. A balance of 50
        // used for 20 becomes 30.
        for (VoucherBean voucherBean : vouchers) {
            if (voucherBean.sn != null && voucherBean.sn.equals(sn)) {
                voucherBean.leftmoney = voucherBean.leftmoney - use_price;
            }
        }
    }

    /**
     * With needPrompt the user confirms first; the prompt's confirm deletes.
     */
    public void deleteCoupon(GetCardBySn.CardBean bean, boolean needPrompt) {
        if (bean == null) {
            return;
        }
        if (needPrompt) {
            // The coupon is remembered for the prompt's confirm with flag 1, which then calls back
            // here without the prompt.
            deleteCardBean = bean;
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(1, context.getString(R.string.str_tips67, CommonUtils.getCardBeanName(bean)), CommonFileds.DialogType.TYPE_CONFIRM);
            return;
        }
        for (VoucherBean voucherBean : vouchers) {
            if (voucherBean.sn != null && voucherBean.sn.equals(bean.sn)) {
                voucherBean.isSelected = false;
            }
        }
        beans.remove(bean);
        // The editor is closed if it held the coupon just removed.
        if (currentCardBean == bean) {
            showUpdateCouponAmountView(null);
        }
        voucherAdapter.notifyDataSetChanged();
        reCalculateDeductMoney();
    }

    /**
     * Opens the editor of what cardBean takes off, as an amount or (modifyDiscountRatio) as a
     * percentage of the order. A ratio is only for a coupon that stands alone.
     */
    public void showUpdateCouponAmountView(boolean modifyDiscountRatio, GetCardBySn.CardBean cardBean) {
        // Asking for a ratio while more than one coupon is held only shows the tip, and the editor
        // does not open.
        if (modifyDiscountRatio && beans.size() > 1) {
            promptDialog.showDialog(str_tips62 + "，" + str_tips66, CommonFileds.DialogType.TYPE_PROMPT);
        } else {
            this.modifyDiscountRatio = modifyDiscountRatio;
            showUpdateCouponAmountView(cardBean);
        }
    }

    private void showUpdateCouponAmountView(GetCardBySn.CardBean cardBean) {
        currentCardBean = cardBean;
        // Before onCreate has run only the current coupon is stored.
        if (ll_update_amount == null) {
            return;
        }
        if (cardBean == null) {
            et_update_amount.setText("");
            ll_update_amount.setVisibility(View.GONE);
            return;
        }
        double maxMoney = getMaxMoney(cardBean);
        if (modifyDiscountRatio) {
            // For an order of 200 with a coupon limited to 50, the largest ratio shown is 25%.
            // With an order of 0 it shows 0.
            double ratio = money > 0 ? maxMoney / money * 100 : 0;
            tv_update_msg.setText(str_modify_discount + "\n" + str_tips55 + CommonUtils.doubleToString2(ratio) + "%");
            // A stored discount of 0.15 is shown as 15. A coupon without a discount leaves the
            // field empty.
            et_update_amount.setText(cardBean.discount > 0 ? CommonUtils.doubleToString2(cardBean.discount * 100) : "");
        } else {
            tv_update_msg.setText(str_modify_deduct + "\n" + str_tips37 + CommonUtils.doubleToString(maxMoney));
            et_update_amount.setText(cardBean.deductMoney > 0 ? CommonUtils.doubleToString(cardBean.deductMoney) : "");
        }
        ll_update_amount.setVisibility(View.VISIBLE);
    }

    /**
     * As an amount a coupon may take what the others leave unpaid, as a ratio the whole order;
     * both held to its balance.
     */
    private double getMaxMoney(GetCardBySn.CardBean cardBean) {
        // In amount mode the limit is what the other coupons leave unpaid. With an order of 100
        // and 80 taken, 30 of it by this coupon, the limit is 50. In ratio mode the limit is the
        // whole order.
        double maxMoney = modifyDiscountRatio ? money : (money - deductMoney) + cardBean.deductMoney;
        if (cardBean.limit && maxMoney > cardBean.left_price) {
            maxMoney = cardBean.left_price;
        }
        return maxMoney;
    }

    private void updateCouponAmount() {
        if (currentCardBean == null) {
            showUpdateCouponAmountView(null);
            return;
        }
        // Blank or unparsable input counts as 0. That passes the range check and sets the coupon's
        // deduction to 0.
        double input = 0;
        try {
            String str = et_update_amount.getText().toString().trim();
            if (str.length() > 0) {
                input = Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
            input = 0;
        }
        // In ratio mode the input is a percentage, so 15 on an order of 200 gives 30.
        double tempDeductMoney = CommonUtils.getFormatNumber(modifyDiscountRatio ? input / 100.0 * money : input);
        // Out of range, the toast repeats the editor's text with its limit, and the editor stays
        // open for another try.
        if (tempDeductMoney < 0 || tempDeductMoney > getMaxMoney(currentCardBean)) {
            MyToast.showToastInCenter(context, tv_update_msg.getText().toString());
            return;
        }
        currentCardBean.deductMoney = tempDeductMoney;
        if (modifyDiscountRatio) {
            // The fraction is recomputed from the rounded amount, so 30 on 200 stores 0.15.
            currentCardBean.discount = money > 0 ? tempDeductMoney / money : 0;
            // A discount coupon cannot share the order: the others are dropped.
            if (beans.size() > 1 && currentCardBean.discount > 0) {
                MyToast.showToastInCenter(context, str_tips56);
                // A copy is iterated because deleteCoupon removes items from beans.
                ArrayList<GetCardBySn.CardBean> others = new ArrayList<>(beans);
                others.remove(currentCardBean);
                for (GetCardBySn.CardBean other : others) {
                    deleteCoupon(other, false);
                }
            }
        } else {
            // Saving an amount makes this a plain coupon, so it no longer counts as a discount
            // coupon in later checks.
            currentCardBean.discount = 0.0;
        }
        modifyDiscountRatio = false;
        reCalculateDeductMoney();
        showUpdateCouponAmountView(null);
    }

    /**
     * Every coupon must take something off, and a discount coupon must stand alone.
     */
    private void complete() {
        // Coupons are checked in order, and the first that fails shows its prompt and stops
        // completion.
        for (GetCardBySn.CardBean bean : beans) {
            if (bean.deductMoney <= 0) {
                promptDialog.setUseHtml(true);
                promptDialog.showDialog(context.getString(R.string.str_tips57, CommonUtils.getCardBeanName(bean)), CommonFileds.DialogType.TYPE_PROMPT);
                return;
            }
            if (beans.size() > 1 && bean.discount > 0) {
                promptDialog.setUseHtml(true);
                promptDialog.showDialog(str_tips62 + ", " + context.getString(R.string.str_tips61, CommonUtils.getCardBeanName(bean)), CommonFileds.DialogType.TYPE_PROMPT);
                return;
            }
        }
        if (onMyListener != null) {
            // The listener gets a new list, but the coupon objects in it are the same ones held
            // here.
            onMyListener.complete(new ArrayList<>(beans));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_scan_add:
                    addCouponBySn(et_sn.getText().toString().trim());
                    break;
                case R.id.tv_use_voucher:
                    useSelectedVouchers();
                    break;
                case R.id.tv_sure_update:
                    updateCouponAmount();
                    break;
                case R.id.tv_cancel_update:
                    // Cancelling the editor also drops the ratio mode, so the next edit starts as
                    // an amount.
                    modifyDiscountRatio = false;
                    showUpdateCouponAmountView(null);
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_complete:
                    // Ticked vouchers are applied and unticked ones removed before the checks,
                    // even when staff did not press use.
                    useSelectedVouchers();
                    complete();
                    break;
            }
        }
    };

    private void setWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // On a pad the window takes 5/6 of both screen sides, so a 1920 by 1080 screen gives 1600
        // by 900. On a phone only the width is set, to 9/10 of the shorter side.
        if (CommonFileds.isPad) {
            wl.width = screenWidth * 5 / 6;
            wl.height = screenHeight * 5 / 6;
        } else {
            wl.width = screenHeight * 9 / 10;
        }
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    public interface OnMyListener {
        void complete(ArrayList<GetCardBySn.CardBean> beans);
    }
}
