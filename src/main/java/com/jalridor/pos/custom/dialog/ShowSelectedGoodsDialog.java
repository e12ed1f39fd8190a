/*
 * Shows a centered confirmation dialog that summarizes one cart item (name, quantity with unit,
 * unit or weighed price, total, tags and, for set meals, the chosen meal parts) and closes itself
 * about three seconds after it is filled. The constructor captures the currency symbol and the
 * host fragment from the order or dine screens; onCreate binds the views and sizes the window;
 * showDialog then calls show() before setData. The countdown handler feeds itself one message per
 * second and finally clicks the confirm row. That click notifies the optional OnListener and
 * dismisses, and dismiss drops any pending countdown messages.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

/**
 * 菜品选好之后显示内容
 */
public class ShowSelectedGoodsDialog extends MyDialog {
    private Context context;
    public View view;
    private int popWidth;
    private String str_rmb_flag;//货币符号
    private OrderActivity orderActivity = null;
    private DineActivity dineActivity = null;
    private ChooseFragment chooseFragment = null;
    private DineChooseFragment dineChooseFragment = null;
    public View view_goods;
    public TextView tv_name;
    public TextView tv_count;
    public TextView tv_total;
    public TextView tv_price;
    public TextView tv_mark;
    public TextView tv_confirm;
    public TextView tv_sec;
    public ImageView iv_status;
    public LinearLayout ll_confirm;
    public RecyclerView mealRecyclerView;
    public ChoosedMealAdapter mealAdapter;
    public ImageView iv_flag;
    /**
     * Countdown driven by message codes: msg.what carries the seconds left before this tick.
     * Starting from 3, ticks show "(2)", then "(1)", then clear the label and click the confirm
     * row, so the first visible label is "(2)".
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //倒计时
            int sec = msg.what;
            sec--;
            if (sec == 0)
            {
                tv_sec.setText("");
                // performClick runs the same path as a user tap, so the listener's close() fires
                // for automatic closing too; ll_confirm is made clickable in setOnClickListener.
                ll_confirm.performClick();
            } else {
                tv_sec.setText("(" + sec + ")");
                countDownHandler.sendEmptyMessageDelayed(sec, 1000);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only the matching fields are filled: with an unrelated activity, str_rmb_flag stays null,
     * and with an unrelated fragment, setData computes neither price branch.
     */
    public ShowSelectedGoodsDialog(BaseActivity context, BasePosFragment basePosFragment) {
        super(context);
        this.context = context;
        if (context instanceof OrderActivity) {
            orderActivity = (OrderActivity) context;
            str_rmb_flag = orderActivity.str_rmb_flag;
        } else if (context instanceof DineActivity) {
            dineActivity = (DineActivity) context;
            str_rmb_flag = dineActivity.str_rmb_flag;
        }
        if (basePosFragment instanceof ChooseFragment) {
            chooseFragment = (ChooseFragment) basePosFragment;
        } else if (basePosFragment instanceof DineChooseFragment) {
            dineChooseFragment = (DineChooseFragment) basePosFragment;
        }
        // Window width in pixels, applied in setWindow: the CommonFileds.screenHeight value less
        // 20 dp converted through dip2px.
        popWidth = CommonFileds.screenHeight - CommonUtils.dip2px(context, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selected_goods);
        view_goods = findViewById(R.id.view_goods);
        tv_name = findViewById(R.id.tv_name);
        tv_total = findViewById(R.id.tv_total);
        tv_count = findViewById(R.id.tv_count);
        tv_price = findViewById(R.id.tv_price);
        tv_mark = findViewById(R.id.tv_mark);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_sec = findViewById(R.id.tv_sec);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        mealRecyclerView = findViewById(R.id.mealRecyclerView);
        mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list; setMealDetailButton swaps in each item's diet types later.
        mealAdapter = new ChoosedMealAdapter(context, str_rmb_flag, new ArrayList<>());
        mealRecyclerView.setAdapter(mealAdapter);

        iv_flag = findViewById(R.id.iv_flag);

        setOnClickListener(ll_confirm);
        setWindow();
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * show() comes before setData because the views are looked up in onCreate, which runs on the
     * first show(); filling them earlier would hit unassigned fields. When isCanShow refuses,
     * nothing is shown or filled and no countdown starts.
     */
    public void showDialog(LocalCartBean goodsBean) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        show();
        setData(goodsBean);
    }

    /**
     * Null or blank text clears the view; other text is shown trimmed.
     */
    private void setTextViewMsg(TextView tv, String msg) {
        if (msg == null || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
    }

    private void setData(LocalCartBean goodsBean) {
        setTextViewMsg(tv_name, goodsBean.goods_name);

        double currentPrice = 0d;
        // The dine path labels the quantity with unitname, the order path with sale_unit_name. If
        // neither fragment is set, the price stays 0 and tv_count keeps its old text.
        if (dineChooseFragment != null) {
            currentPrice = CommonUtils.getCurrentDinePrice(dineChooseFragment.customerBean,
                    goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
            tv_count.setText(goodsBean.goods_qty + " " + goodsBean.unitname);
        } else if (chooseFragment != null) {
            currentPrice = CommonUtils.getCurrentPrice(chooseFragment.customerBean,
                    goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
            tv_count.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);
        }

        // Weighed items show the weight formula, e.g. weightqty 0.5 and weightprc 20 give "0.5 x
        // 20.0" plus symbol, then " = " and the doubleToString of 10.0. Otherwise the current unit
        // price per sale unit is shown.
        if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
            tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc + str_rmb_flag + " = " + CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc));
        } else {
            tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentPrice) + " /" + goodsBean.sale_unit_name);
        }

        // Total is quantity times (current price + priceChange), e.g. qty 2, price 12.5, change
        // 1.5 gives 28 formatted by doubleToString.
        tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (currentPrice + goodsBean.priceChange)));
        if (goodsBean.str_goods_tags != null && goodsBean.str_goods_tags.trim().length() > 0) {
            tv_mark.setVisibility(View.VISIBLE);
        } else {
            tv_mark.setVisibility(View.GONE);
        }
        // Text is set even when the tag view is hidden, so a blank tag string leaves it GONE.
        tv_mark.setText(goodsBean.str_goods_tags);

        if (goodsBean.is_set_meal == 1) {
            // The meal list appears only for a set meal with at least one diet type and a positive
            // quantity.
            if (goodsBean.dietTypeBeans == null || goodsBean.dietTypeBeans.size() == 0 || goodsBean.goods_qty <= 0) {
                mealRecyclerView.setVisibility(View.GONE);
            } else {
                mealRecyclerView.setVisibility(View.VISIBLE);
                setMealDetailButton(goodsBean);
            }
        } else {
            mealRecyclerView.setVisibility(View.GONE);
        }
        // 3 秒后自动确认关闭
        countDownHandler.sendEmptyMessageDelayed(3, 1000);
    }

    //设置菜品详情按钮的显示内容
    private void setMealDetailButton(LocalCartBean goodsBean) {
        mealAdapter.updateData(goodsBean.dietTypeBeans);
    }

    /**
     * Only the confirm row is handled; the listener is told before the dialog is dismissed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_confirm) {
                if (onListener != null) {
                    onListener.close();
                }
                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        if (countDownHandler != null) {
            // Removing every pending message stops a running countdown, so a manual close cannot
            // trigger a second automatic click later.
            countDownHandler.removeCallbacksAndMessages(null);
        }
        tv_sec.setText("");
        super.dismiss();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = popWidth;
        window.setAttributes(layoutParams);

        // A touch outside closes the dialog as well.
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Callback fired when the confirm row is clicked, by the user or by the countdown.
     */
    public interface OnListener {
        void close();
    }
}
