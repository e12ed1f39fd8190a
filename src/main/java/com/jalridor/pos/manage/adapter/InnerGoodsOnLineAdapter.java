/*
 * Binds the sub-items of a set meal into rows showing the name with its ID, the quantity with an
 * optional unit, unit price times quantity, and the total. All prices are prefixed with the symbol
 * passed to updateData. GoodsOnLineAdapter creates one instance per view holder and calls
 * updateData with a row's set-meal list.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.OnlineOrderResponse;

import java.util.ArrayList;

public class InnerGoodsOnLineAdapter extends RecyclerView.Adapter<InnerGoodsOnLineAdapter.OrderViewHolder>{
    private ManageActivity context;
    private ArrayList<OnlineOrderResponse.InnerOnLineGoods> goodsBeans;
    private String str_amount;

    /**
     * Null until the first updateData; after that it holds the trimmed symbol, or an empty string
     * for null or blank input.
     */
    private String priceSymbol;

    public InnerGoodsOnLineAdapter(ManageActivity context, ArrayList<OnlineOrderResponse.InnerOnLineGoods> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;

        Resources resources = context.getResources();
        str_amount = resources.getString(R.string.str_amount);
    }

    //更新数据
    public void updateData(String symbol, ArrayList<OnlineOrderResponse.InnerOnLineGoods> goodsBeans) {
        if(symbol==null||symbol.trim().length()==0){
            this.priceSymbol = "";
        }else {
            this.priceSymbol = symbol.trim();
        }
        // Clears the list given to the constructor and copies the new items into it, so the
        // caller's original list is emptied too; a null argument leaves no rows.
        this.goodsBeans.clear();
        if(goodsBeans!=null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }



    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_inner_goods_online_item, parent, false);
        return new OrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position) {
        OnlineOrderResponse.InnerOnLineGoods innerOnLineGoods = goodsBeans.get(position);

        vh.tv_goodsName.setText(" *  "+innerOnLineGoods.goods_name+"（ID："+innerOnLineGoods.goods_id+"）");  //商品名称

        // The unit is appended only when non-blank, and trimmed; e.g. qty 2 with unit "box" gives
        // "<amount>：2box". Unlike the outer row, no attribute text follows.
        if(innerOnLineGoods.unitname==null||innerOnLineGoods.unitname.trim().length()==0){
            vh.tv_goodsMsg1.setText(str_amount+"："+innerOnLineGoods.goods_qty);
        }else {
            vh.tv_goodsMsg1.setText(str_amount+"："+innerOnLineGoods.goods_qty+innerOnLineGoods.unitname.trim());
        }

        vh.tv_goodsMsg2.setText(priceSymbol+ CommonUtils.doubleToString(innerOnLineGoods.goods_price)+" x "+ innerOnLineGoods.goods_qty);
        vh.tv_total_money.setText(priceSymbol+ CommonUtils.doubleToString(innerOnLineGoods.total_price));

    }



    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }




    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_goodsName,tv_goodsMsg1,tv_goodsMsg2;
        public TextView tv_total_money;

        public OrderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_goodsName = (TextView) itemView.findViewById(R.id.tv_goodsName);
            tv_goodsMsg1 = (TextView) itemView.findViewById(R.id.tv_goodsMsg1);
            tv_goodsMsg2 = (TextView) itemView.findViewById(R.id.tv_goodsMsg2);
            tv_total_money = (TextView) itemView.findViewById(R.id.tv_total_money);
        }
    }
}
