/*
 * A quantity-entry dialog for one cart item, built around a numeric keypad. The constructor sizes
 * the dialog and its keys from the screen. onCreate binds the views, sizes the keypad grid and the
 * zero and backspace keys, and routes every key press to clickNum or the click listener.
 * showDialog stores the LocalCartBean and fills the name, quantity and unit. On sure, the typed
 * text is parsed to an int and handed to OnListener.confirm with that same bean.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

public class SetGoodsCountDialog extends MyDialog {
    private RecyclerView rv;
    private Context context;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_msg;
    private TextView tv_unit;
    private TextView tv_cancel;
    private TextView tv_sure;
    private TextView tv_zero;
    private LinearLayout ll_rollback;
    /**
     * Shared handler for the zero, backspace, cancel and sure keys. It plays the click sound
     * first, for every key.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.playButtonClickSound(context);
            switch (v.getId()) {
                case R.id.ll_rollback:
                    String temp = tv_msg.getText().toString();
                    // Backspace: "125" becomes "12", and a one-digit value falls back to "0"
                    // rather than becoming empty.
                    if (temp.trim().length() <= 1) {
                        tv_msg.setText("0");
                    } else {
                        temp = temp.substring(0, temp.trim().length() - 1);
                        tv_msg.setText(temp);
                    }
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    if (onListener != null) {
                        int count = 0;
                        try {
                            // Text that does not parse, such as an empty field, leaves count at 0.
                            // The listener is still called, even when bean is null, and the dialog
                            // is dismissed either way.
                            count = Integer.parseInt(tv_msg.getText().toString());
                        } catch (Exception e) {
                        }
                        onListener.confirm(bean, count);
                    }
                    dismiss();
                    break;
				case R.id.tv_zero:
					clickNum(0);
					break;
            }
        }
    };
    private OnListener onListener = null;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    private LocalCartBean bean;
    private int spacing;
    private int halfSpacing;
    private int columns;
    /**
     * Pixel edge of each keypad key. It is passed to CounterAdapter and also sizes the zero key
     * (two keys plus one gap wide) and the backspace key.
     */
    private int itemSize;
    /**
     * Window width in pixels, applied in setWindow.
     */
    private int dialogWidth;

    public SetGoodsCountDialog(Context context) {
        super(context);
        this.context = context;
        // The keypad layout assumes this list holds a square number of keys, because the column
        // count is its square root.
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE);
        int dialogWidth1 = CommonFileds.screenWidth >
                CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int dialogWidth2 = CommonFileds.screenWidth >
                CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // A pad uses one third of the longer screen side, and a phone uses 90% of the shorter
        // side.
        if (CommonFileds.isPad) {
            dialogWidth = dialogWidth1 / 3;
        } else {
            dialogWidth = dialogWidth2 * 9 / 10;
        }
        // Key size is derived from two thirds of the dialog's inner width
        dialogWidth1 = (dialogWidth - CommonUtils.dp2px(context, 11) * 2) * 2 / 3;
        spacing = CommonUtils.dp2px(context, 5);
        halfSpacing = spacing / 2;
        columns = (int)Math.sqrt(counterBeans.size());
        // Worked example with dialogWidth 600, 11dp as 22px, spacing 10 and 9 keys: usable width
        // is (600-44)*2/3 = 370 and columns is 3. itemSize is then (370-50)/4 = 80, times 1.2,
        // giving 96. The integer division happens before the 1.2 scale.
        itemSize = (int)((dialogWidth1 - spacing * (columns + 2)) / (columns + 1) * 1.2) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_goods_count);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        rv = (RecyclerView) findViewById(R.id.rv_counter);
        tv_zero = (TextView) findViewById(R.id.tv_zero);
        ll_rollback = (LinearLayout) findViewById(R.id.ll_rollback);
        int height = dialogWidth / 15;
        int margin = height / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
        params.setMargins(margin, height, margin, height);

        // The adapter gets halfSpacing so that each key's margins add up to one full spacing
        // between neighbours.
        counterAdapter = new CounterAdapter(context,rv, counterBeans, itemSize, halfSpacing);
        rv.setLayoutManager(new GridLayoutManager(context, columns));
        rv.setAdapter(counterAdapter);

        params = new LinearLayout.LayoutParams(itemSize * 2 + spacing, itemSize);
        params.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemSize, itemSize);
        params2.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        tv_zero.setLayoutParams(params);
        ll_rollback.setLayoutParams(params2);

        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView gv, CounterBean bean) {
                clickNum(bean.count);
            }
        });
        setOnClickListener(tv_zero);
        setOnClickListener(ll_rollback);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sure);
        setWindow();
        // Before the first showDialog, bean is null, so this only clears the name. When showDialog
        // calls show() on the first use, onCreate runs and this call fills in the stored bean.
        setMsg();
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Appends digit i to the typed quantity. Input is capped at 5 characters, so the largest value
     * is 99999 and Integer.parseInt cannot overflow. A lone "0" is replaced, so "0" then 7 gives
     * "7", while "12" then 3 gives "123".
     */
    private void clickNum(int i) {
        String temp = tv_msg.getText().toString().trim();
        if (temp.length() >= 5) {
            return;
        }
        if (temp.length() == 0 || temp.equals("0")) {
            tv_msg.setText(i + "");
        } else {
            tv_msg.append(i + "");
        }
    }

    public void showDialog(LocalCartBean bean) {
        // When CommonUtils.isCanShow rejects the dialog, it returns without storing the bean.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.bean = bean;
        setMsg();
        show();
    }

    private void setMsg() {
        // tv_name is null until onCreate has run, so this does nothing before the views exist.
        if (tv_name != null) {
            if (bean == null) {
                tv_name.setText("");
                return;
            }
            tv_name.setText(bean.goods_name.trim());
            // The quantity is truncated to an int, so a fractional goods_qty of 2.5 shows as 2.
            tv_msg.setText((int) bean.goods_qty + "");

            // A null or blank unit name hides the unit label completely.
            if (bean.sale_unit_name != null && bean.sale_unit_name.trim().length() > 0) {
                tv_unit.setText(bean.sale_unit_name.trim());
                tv_unit.setVisibility(View.VISIBLE);
            } else {
                tv_unit.setText("");
                tv_unit.setVisibility(View.GONE);
            }
        }
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidth;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // Outside touches do not close the dialog, so it only closes through cancel or sure.
        setCanceledOnTouchOutside(false);
    }

    public interface OnListener {
        void confirm(LocalCartBean bean, int count);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }
}
