/*
 * Renders goods as cards in a RecyclerView list, each showing a picture loaded with Glide, a name
 * chosen by the language code, a dollar price and a status label for goods that cannot be bought.
 * A tap on a card hands its bound GoodsBean to the registered OnItemClickListener. The language
 * field is read only while rows bind, so changing it needs a notify call to redraw visible rows.
 * The listener is read when a card is tapped.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.GoodsBean;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
    private Context context;
    private List<GoodsBean> goodsBeans;
    private OnItemClickListener onItemClickListener;
    /**
     * Language code; null selects the default name fields, and "cn", "hk" and "en" select the
     * matching translated fields.
     */
    private String language_type;
    public void setLanguage_type(String language_type){
        this.language_type = language_type;
    }
    public GoodsAdapter(Context context, List<GoodsBean> goodsBeans){
        this.context = context;
        // The list is kept by reference, not copied, so the caller's changes show after a notify
        // call, and getItemCount follows its current size.
        this.goodsBeans = goodsBeans;
    }
    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.goods_vending_item,viewGroup,false);
        return new GoodsViewHolder(view);
    }
    @Override
    public void onBindViewHolder(GoodsViewHolder goodsViewHolder, int i) {
        final GoodsBean goodsBean = goodsBeans.get(i);
        // Whitespace is trimmed before the length check, so a URL made only of spaces takes the
        // placeholder branch.
        if(goodsBean.img!=null && goodsBean.img.trim().length()>0){
            Glide.with(context).load(goodsBean.img.trim()).into(goodsViewHolder.iv_pic);
        }else{
            // Loading null through Glide clears any picture a recycled holder still shows, and the
            // logo drawable is set as the view background instead.
            Glide.with(context).load((String) null).into(goodsViewHolder.iv_pic);
            goodsViewHolder.iv_pic.setBackgroundResource(R.drawable.icon_logo);
        }
        // Only these four language values set the name; for example "en" shows en_goods_name and
        // "hk" shows zh_hk_goods_name.
        if(language_type==null){
            goodsViewHolder.tv_goods_name.setText(""+goodsBean.goods_name);
        }else if(language_type.equals("cn")){
            goodsViewHolder.tv_goods_name.setText(""+goodsBean.zh_cn_goods_name);
        }else if(language_type.equals("hk")){
            goodsViewHolder.tv_goods_name.setText(""+goodsBean.zh_hk_goods_name);
        }else if(language_type.equals("en")){
            goodsViewHolder.tv_goods_name.setText(""+goodsBean.en_goods_name);
        }
        // The raw shop_price goes through getFormatNumber, then roundOff, and the result is
        // prefixed with a dollar sign.
        goodsViewHolder.tv_price.setText("$"+ CommonUtils.roundOff(CommonUtils.getFormatNumber(goodsBean.shop_price)));
        // The handler captures the bean bound at this position, and the listener is looked up at
        // tap time, so setOnItemClickListener may be called after rows are bound.
        goodsViewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener!=null){
                    onItemClickListener.OnItemClick(goodsBean);
                }
            }
        });
        // Status codes -1, -2, -3, -4, -6 and -7 each map to a label in the chosen language;
        // checked case by case, a null language always gives the same text as "hk".
        if (goodsBean.sell_status == -1) {//已售罄
            if(language_type==null){
                goodsViewHolder.sell_out.setText("已售罄");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("已售罄");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("已售罄");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("Sold Out");
            }
        } else if (goodsBean.sell_status == -3) {//未上架
            if(language_type==null){
                goodsViewHolder.sell_out.setText("未上線");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("未上线");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("未上線");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("Not Online");
            }
        } else if(goodsBean.sell_status== -2) {//已下架
            if(language_type==null){
                goodsViewHolder.sell_out.setText("已下架");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("已下架");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("已下架");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("Had been removed");
            }
        } else if(goodsBean.sell_status== -4) {//已删除
            if(language_type==null){
                goodsViewHolder.sell_out.setText("已删除");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("已删除");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("已删除");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("Deleted");
            }
        } else if(goodsBean.sell_status== -6) {//库存不足
            if(language_type==null){
                goodsViewHolder.sell_out.setText("庫存不足");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("库存不足");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("庫存不足");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("Inventory shortage");
            }
        } else if(goodsBean.sell_status== -7) {//无可用输送带
            if(language_type==null){
                goodsViewHolder.sell_out.setText("無可用輸送帶");
            }else if(language_type.equals("cn")){
                goodsViewHolder.sell_out.setText("无可用输送带");
            }else if(language_type.equals("hk")){
                goodsViewHolder.sell_out.setText("無可用輸送帶");
            }else if(language_type.equals("en")){
                goodsViewHolder.sell_out.setText("No available conveyor belt");
            }
        } else {//正常
            // Any other status clears the label, which matters because a recycled holder may still
            // carry the label of an unavailable item.
            goodsViewHolder.sell_out.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeans.size();
    }

    /**
     * Looks up the card, picture, name, price and status views once per inflated row, so binding
     * avoids repeated findViewById calls.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public CardView ll_main;
        public RoundedImageView iv_pic;
        public TextView tv_goods_name;
        public TextView tv_price;
        public TextView sell_out;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ll_main = itemView.findViewById(R.id.ll_main);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            sell_out = itemView.findViewById(R.id.sell_out);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the whole GoodsBean of the tapped card rather than its position.
     */
    public interface OnItemClickListener {
        void OnItemClick(GoodsBean bean);
    }
}
