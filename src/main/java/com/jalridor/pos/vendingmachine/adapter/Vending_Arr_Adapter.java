/*
 * Shows one card per vended item of an order. Each card has the goods name in the chosen language,
 * three progress-stage labels, the machine's position and IP, and an optional image.
 * vending_status decides how many stages are drawn black with a check icon, going from wait_before
 * (none) through wait and begging to done (all three). The language is set through
 * setLanguage_type and is applied on the next bind.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;

import java.util.List;

public class Vending_Arr_Adapter extends RecyclerView.Adapter<Vending_Arr_Adapter.Vending_Arr_ViewHolder> {
    private Context context;
    private List<TangShiVMCreateOrderResponse.Vending_Arr> vending_arr;
    /**
     * null, "en", "cn" and "hk" are handled; any other value leaves the name and stage labels as
     * they were on the recycled view.
     */
    private String language_type;//语言版本

    public void setLanguage_type(String language_type) {
        this.language_type = language_type;
    }


    public Vending_Arr_Adapter(Context context, List<TangShiVMCreateOrderResponse.Vending_Arr> vending_arr) {
        this.context = context;
        this.vending_arr = vending_arr;
    }

    @Override
    public Vending_Arr_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.vending_arr_adapter, viewGroup, false);
        return new Vending_Arr_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Vending_Arr_ViewHolder viewHolder, int i) {

        TangShiVMCreateOrderResponse.Vending_Arr vending_arr_item = vending_arr.get(i);

        // The null case shows goods_name with the same stage labels as "hk", which uses
        // zh_hk_goods_name instead.
        if (language_type == null) {
            viewHolder.tv_goods_name.setText(vending_arr_item.goods_name);
            viewHolder.tv_vending_wait.setText("準備中");
            viewHolder.tv_vending_begging.setText("輸送中");
            viewHolder.tv_vending_done.setText("請取貨");
        } else if (language_type.equals("en")) {
            viewHolder.tv_goods_name.setText("" + vending_arr_item.en_goods_name);
            viewHolder.tv_vending_wait.setText("In preparation");
            viewHolder.tv_vending_begging.setText("In transit");
            viewHolder.tv_vending_done.setText("Pick up");
        } else if (language_type.equals("cn")) {
            viewHolder.tv_goods_name.setText("" + vending_arr_item.zh_cn_goods_name);
            viewHolder.tv_vending_wait.setText("准备中");
            viewHolder.tv_vending_begging.setText("输送中");
            viewHolder.tv_vending_done.setText("请取货");
        } else if (language_type.equals("hk")) {
            viewHolder.tv_goods_name.setText("" + vending_arr_item.zh_hk_goods_name);
            viewHolder.tv_vending_wait.setText("準備中");
            viewHolder.tv_vending_begging.setText("輸送中");
            viewHolder.tv_vending_done.setText("請取貨");
        }

        // Shows grid position and address, e.g. n1 = 2, n2 = 5 gives "(2,5)ip:" followed by
        // pos_ip.
        viewHolder.tv_ip.setText("(" + vending_arr_item.n1 + "," + vending_arr_item.n2 + ")ip:" + vending_arr_item.pos_ip);
        // Each later status lights one more stage: wait_before shows 0 icons, wait 1, begging 2,
        // done 3. An unknown status keeps the previous bind's colors and icons, and a null status
        // throws NullPointerException.
        if (vending_arr_item.vending_status.equals("wait_before")) {
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.tv_vending_wait.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.tv_vending_begging.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.tv_vending_done.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.iv_done1.setVisibility(View.INVISIBLE);
            viewHolder.iv_done2.setVisibility(View.INVISIBLE);
            viewHolder.iv_done3.setVisibility(View.INVISIBLE);
        } else if (vending_arr_item.vending_status.equals("wait")) {
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_wait.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_begging.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.tv_vending_done.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.iv_done1.setVisibility(View.VISIBLE);
            viewHolder.iv_done2.setVisibility(View.INVISIBLE);
            viewHolder.iv_done3.setVisibility(View.INVISIBLE);
        } else if (vending_arr_item.vending_status.equals("begging")) {
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_wait.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_begging.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_done.setTextColor(context.getResources().getColor(R.color.textColor_gray));
            viewHolder.iv_done1.setVisibility(View.VISIBLE);
            viewHolder.iv_done2.setVisibility(View.VISIBLE);
            viewHolder.iv_done3.setVisibility(View.INVISIBLE);
        } else if (vending_arr_item.vending_status.equals("done")) {
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_wait.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_begging.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.tv_vending_done.setTextColor(context.getResources().getColor(R.color.color_black));
            viewHolder.iv_done1.setVisibility(View.VISIBLE);
            viewHolder.iv_done2.setVisibility(View.VISIBLE);
            viewHolder.iv_done3.setVisibility(View.VISIBLE);
        }

        //彩蛋图片
        if (vending_arr_item.img_url != null && !"".equals(vending_arr_item.img_url)) {
            viewHolder.iv_thx.setVisibility(View.VISIBLE);
            try {
                // Any exception from the Glide call is caught so the rest of the list still binds;
                // the view stays visible in that case.
                Glide.with(context).load(vending_arr_item.img_url).into(viewHolder.iv_thx);
            } catch (Exception e) {

            }
        } else {
            viewHolder.iv_thx.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return vending_arr.size();
    }

    public class Vending_Arr_ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_goods_name;//商品名
        TextView tv_vending_wait; //准备中
        TextView tv_vending_begging;  //输送中
        TextView tv_vending_done; //请取货
        ImageView iv_done1; //完成图标1
        ImageView iv_done2; //完成图标2
        ImageView iv_done3; //完成图标3
        ImageView iv_thx; //彩蛋图片
        TextView tv_ip;
        /**
         * Looked up here but not read by this adapter.
         */
        CardView card_view;

        public Vending_Arr_ViewHolder(View itemView) {
            super(itemView);

            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_vending_wait = (TextView) itemView.findViewById(R.id.tv_vending_wait);
            tv_vending_begging = (TextView) itemView.findViewById(R.id.tv_vending_begging);
            tv_vending_done = (TextView) itemView.findViewById(R.id.tv_vending_done);
            iv_done1 = (ImageView) itemView.findViewById(R.id.iv_done1);
            iv_done2 = (ImageView) itemView.findViewById(R.id.iv_done2);
            iv_done3 = (ImageView) itemView.findViewById(R.id.iv_done3);
            iv_thx = (ImageView) itemView.findViewById(R.id.iv_thx);
            tv_ip = (TextView) itemView.findViewById(R.id.tv_ip);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
