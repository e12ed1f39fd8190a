/*
 * Renders each payment type as a clickable button whose background comes from two parallel lists
 * of five drawables, one used for the selected type and one for the others. The constructor binds
 * the adapter to either an order PayFragment or a DinePayFragment. Each tap asks that fragment to
 * switch to the tapped type. In the dine fragment, tapping the already selected separate-pay type
 * opens its adjustment dialog instead.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.fragment.PayFragment;

import java.util.ArrayList;

/**
 * 支付方式展示列表适配器.
 */
public class PayTypeAdapter extends BaseAdapter{
    private Context context;
    private PayFragment payFragment;
    private DinePayFragment dinePayFragment;
    private ArrayList<PayType> payTypes;
    private ArrayList<Integer> drawableIds1;
    private ArrayList<Integer> drawableIds2;

    /**
     * Any other fragment type leaves both fields null, so rows get no background and taps do
     * nothing.
     */
    public PayTypeAdapter(Context context, Fragment fragment, ArrayList<PayType> payTypes){
        this.context = context;
        if(fragment instanceof PayFragment){
            this.payFragment= (PayFragment) fragment;
        }else if(fragment instanceof DinePayFragment){
            this.dinePayFragment=(DinePayFragment)fragment;
        }
        this.payTypes = payTypes;

        drawableIds1 = new ArrayList<>();
        drawableIds2 = new ArrayList<>();

        // Drawables cycle by position modulo the list size, so the two lists must keep the same
        // length and order. Position 7 maps to index 2, which is bg_pay3_1 when selected and
        // bg_pay3_2 otherwise.
        drawableIds1.add(R.drawable.bg_pay1_1);
        drawableIds1.add(R.drawable.bg_pay2_1);
        drawableIds1.add(R.drawable.bg_pay3_1);
        drawableIds1.add(R.drawable.bg_pay4_1);
        drawableIds1.add(R.drawable.bg_pay5_1);

        drawableIds2.add(R.drawable.bg_pay1_2);
        drawableIds2.add(R.drawable.bg_pay2_2);
        drawableIds2.add(R.drawable.bg_pay3_2);
        drawableIds2.add(R.drawable.bg_pay4_2);
        drawableIds2.add(R.drawable.bg_pay5_2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.layout_pay_item, null);
            tv = (TextView) convertView.findViewById(R.id.tv_payName);

            // The ripple is attached only when a row is first inflated. The tag holds the TextView
            // itself rather than a holder.
            CommonUtils.setWaterRippleForView(context, tv);
            convertView.setTag(tv);
        }else{
            tv = (TextView) convertView.getTag();
        }

        final PayType payType = payTypes.get(position);

        // Separate-pay types show their own trimmed seperate_name instead of the name from
        // getPayTypeName.
        if(CommonUtils.isSeperatePay(payType)){//如果是$PayType，名字显示用户自己输入的;
            tv.setText(payType.seperate_name.trim());
        }else{
            tv.setText(CommonUtils.getPayTypeName(payType));
        }



        if(payFragment != null){
            // Selection is compared by reference, so the fragment's currentPayType must be the
            // same object as the list entry.
            if (payFragment.currentPayType == payType) {
                tv.setBackgroundResource(drawableIds1.get(position % drawableIds1.size()));
            } else {
                tv.setBackgroundResource(drawableIds2.get(position % drawableIds2.size()));
            }
        }else if(dinePayFragment != null){
            if (dinePayFragment.currentPayType == payType) {
                tv.setBackgroundResource(drawableIds1.get(position % drawableIds1.size()));
            } else {
                tv.setBackgroundResource(drawableIds2.get(position % drawableIds2.size()));
            }
        }

        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dinePayFragment != null){
                    if(dinePayFragment.currentPayType != payType){
                        dinePayFragment.changePayType(payType);
                    }else{//如果点击的是$PayType；这种支付方式的名字需要用户根据需要自己输入修改;
                        if(CommonUtils.isSeperatePay(payType)){
                            dinePayFragment.showPaymentAdjustmentDialog();
                        }
                    }

                }else if(payFragment != null){
                    if(payFragment.currentPayType != payType){
                        payFragment.changePayType(payType);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the unselected drawable for a position, using the same modulo-five cycle as getView.
     */
    public int getDrawableID(int position) {
        return drawableIds2.get(position % drawableIds2.size());
    }

    @Override
    public int getCount() {
        return payTypes == null ? 0 : payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes == null ? Integer.valueOf(0) : payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
