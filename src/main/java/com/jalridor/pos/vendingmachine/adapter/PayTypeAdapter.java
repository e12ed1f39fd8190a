/*
 * Shows the accepted payment methods as pulsing icons and reports a tapped method to the
 * registered listener. Binding hides the text name, shows the icon and attaches the repeating
 * scale animation from scaleAnimation. It then picks a drawable from the method's tplpay_id and,
 * for id 16, from its type. The name view and the icon carry the same click behaviour.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.PayType;

import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder>{
    private Context context;
    private List<PayType> pos_list;
    private OnPayTypeClickListener onPayTypeClickListener;
    private String language_type;
    public void setLanguage_type(String language_type){
        this.language_type = language_type;
    }
    public PayTypeAdapter(Context context, List<PayType> pos_list){
        this.context = context;
        this.pos_list = pos_list;
    }
    @Override
    public PayTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.vending_pay_type_item,viewGroup,false);
        return new PayTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayTypeViewHolder payTypeViewHolder, int i) {
        final PayType payType = pos_list.get(i);
        // The name view is hidden on every bind, so each row shows only its icon.
        payTypeViewHolder.tv_pay_name.setVisibility(View.GONE);
        payTypeViewHolder.iv_pay_type.setVisibility(View.VISIBLE);
        // Each bind attaches a newly built animation, so rows do not share one animation object's
        // state.
        payTypeViewHolder.iv_pay_type.setAnimation(scaleAnimation());
        // Ids 13 and 19 share payme_icon, 18 uses octopus_icon, and any id not listed here falls
        // back to nfc_member.
        if(payType.tplpay_id==13){
            payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.payme_icon);
        } else if(payType.tplpay_id==18){
            payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.octopus_icon);
        } else if(payType.tplpay_id==16){
            // Id 16 shows alipay_wechatpay_icon only when type is exactly "alipay"; a null or any
            // other type gets visa_master_icon.
            if(payType.type!=null && "alipay".equals(payType.type)){
                payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.alipay_wechatpay_icon);
            }else{
                payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.visa_master_icon);
            }
        } else if(payType.tplpay_id==19){
            payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.payme_icon);
        } else {
            payTypeViewHolder.iv_pay_type.setBackgroundResource(R.drawable.nfc_member);
        }
        // Both handlers forward the PayType bound to this row, and the listener is read at tap
        // time, so it may be registered after binding.
        payTypeViewHolder.tv_pay_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPayTypeClickListener!=null){
                    onPayTypeClickListener.onPayTypeClick(payType);
                }
            }
        });
        payTypeViewHolder.iv_pay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPayTypeClickListener!=null){
                    onPayTypeClickListener.onPayTypeClick(payType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pos_list.size();
    }


    public class PayTypeViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView iv_pay_type;
        TextView tv_pay_name;
        public PayTypeViewHolder(View itemView) {
            super(itemView);
            iv_pay_type = itemView.findViewById(R.id.iv_pay_type);
            tv_pay_name = itemView.findViewById(R.id.tv_pay_name);
        }
    }

    public void setOnPayTypeClickListener(OnPayTypeClickListener onPayTypeClickListener) {
        this.onPayTypeClickListener = onPayTypeClickListener;
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(PayType bean);
    }
    /**
     * Builds a pulse: the view scales from full size to 80% about its own centre over 2000 ms.
     * REVERSE mode plays every other repeat backwards so it grows back, and INFINITE keeps it
     * repeating. The accelerate interpolator makes each half start slowly and speed up.
     */
    public static ScaleAnimation scaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        return scaleAnimation;
    }
}
