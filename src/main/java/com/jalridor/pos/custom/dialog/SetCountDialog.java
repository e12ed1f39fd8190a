/*
 * Lets the user pick a quantity for one food item with minus/plus buttons, bounded by 0 and a
 * caller-supplied maximum, then reports the choice through OnListener. Callers register a listener
 * with setOnListener and open it with showDialog, which takes the starting count from the item
 * itself. When hosted by DineActivity, each increase first checks the item's sold-out record and
 * shows a prompt instead of counting up if it is unavailable. Confirm and cancel both call the
 * listener, if any, and then close the dialog.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.SellOutGoods;

public class SetCountDialog extends MyDialog {

    private Context context;
    private TextView tv_title, tv_count;
    private RelativeLayout re_sub;
    private ImageView iv_add;
    private LinearLayout ll_cancel, ll_confirm;
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Item being edited; its count seeds the counter and it is passed back unchanged on confirm.
     */
    private FoodTypeBean labelBean;
    private int count = 0;
    private int maxCount;
    private String strMsg;

    public SetCountDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_count);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_count = (TextView) findViewById(R.id.tv_count);
        re_sub = (RelativeLayout) findViewById(R.id.re_sub);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // setMsg runs here as well as in showDialog because showDialog may be called before the
        // views exist; whichever comes later fills the title and count.
        setMsg();
        setOnClickListener(re_sub);
        setOnClickListener(iv_add);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setWindow();
    }

    /**
     * Registers the shared click handler and adds a ripple effect to the view.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.playButtonClickSound(context);
            switch (v.getId()) {
                case R.id.re_sub:
                    // Floor of 0: a tap at 0 does nothing.
                    if (count == 0) {
                        return;
                    }
                    count--;
                    tv_count.setText(count + "");
                    break;
                case R.id.iv_add:
                    if (context instanceof DineActivity) {
                        // Sold-out records are looked up by "goods_itemid-goods_id"; a record with
                        // status other than 1 or -5 blocks the increase and shows its reason.
                        String id = labelBean.goods_itemid + "-" + labelBean.goods_id;
                        SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(id);
                        if (sellOutGoodsBean != null
                                && sellOutGoodsBean.status != 1
                                && sellOutGoodsBean.status != -5) {
                            ((DineActivity)context).promptDialog.setUseHtml(true);
                            ((DineActivity)context).promptDialog.showDialog(
                                    context.getString(R.string.str_sold_out_tips2, labelBean.goods_name, sellOutGoodsBean.reason),
                                    CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }
                    }

                    // Ceiling check: with maxCount 3 and count 3 the tap is ignored. A starting
                    // count above maxCount also blocks increases while still allowing decreases.
                    if (count >= maxCount) {
                        return;
                    }
                    count++;
                    tv_count.setText(count + "");
                    break;

                case R.id.tv_cancel:
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) {
                        // Reports the current count even if it was never changed, then closes.
                        onListener.confirm(labelBean, count);
                    }
                    dismiss();
                    break;
            }

        }
    };

    /**
     * The dialog is skipped entirely when CommonUtils.isCanShow rejects it; otherwise state is
     * stored before show() so onCreate on first show sees it.
     */
    public void showDialog(FoodTypeBean labelBean, int maxCount) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.labelBean = labelBean;
        this.strMsg = labelBean.goods_name;
        this.count = labelBean.count;
        this.maxCount = maxCount;
        if (tv_title != null) {
            setMsg();
        }
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        int maxSize = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int minSize = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // Width only is set: a third of the longer side on pads (1920x1200 gives 640), nine tenths
        // of the shorter side on phones (720 wide gives 648).
        if (CommonFileds.isPad) {
            params.width = maxSize / 3;
        } else {
            params.width = minSize * 9 / 10;
        }
        window.setAttributes(params);
        // Touches outside do not close it, so the dialog is left by cancel or confirm.
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private void setMsg() {
        // Blank or whitespace-only names clear the title rather than keeping the previous item's
        // text.
        if (strMsg != null && strMsg.trim().length() > 0) {
            tv_title.setText(strMsg.trim());
        } else {
            tv_title.setText("");
        }
        tv_count.setText("" + count);
    }

    public interface OnListener {
        void confirm(FoodTypeBean labelBean, int count);

        void cancel();
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }
}
