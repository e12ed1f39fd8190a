/*
 * Binds the goods lines of an online order into a RecyclerView, one row per item, showing a
 * logistics state, the name with its ID, quantity with unit and attributes, unit price times
 * quantity, and the total. Localized strings and colors are read once in the constructor.
 * updateData then replaces the rows and sets the price symbol and the delivery point id, which
 * decides which logistics labels appear. Set-meal rows pass their sub-item list, with the same
 * price symbol, to a nested InnerGoodsOnLineAdapter that each view holder owns. A long press on
 * the logistics text copies the courier serial to the clipboard when dispatch data exists.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.OnlineOrderResponse;

import java.util.ArrayList;

public class GoodsOnLineAdapter extends RecyclerView.Adapter<GoodsOnLineAdapter.OrderViewHolder> {
    private ManageActivity context;
    private ArrayList<OnlineOrderResponse.OnLineGoods> goodsBeans;
    /**
     * Zero selects the shipped or waiting-to-ship display in onBindViewHolder; any other value
     * shows the pick-up label on every row.
     */
    private int deliverypointid=0;
    private int color_70AD47;
    private int color_FF0000;
    private int color_FEC000;
    private String str_waybill_number;
    private String str_shipped;
    private String str_wait_Ship;
    private String str_amount;
    private String str_pick_up;
    private String str_copied;

    /**
     * Set only by updateData: trimmed, with null or blank input stored as an empty string.
     */
    private String priceSymbol;

    /**
     * The given list is kept by reference, not copied, and updateData later clears and refills it,
     * so the caller's list changes with it.
     */
    public GoodsOnLineAdapter(ManageActivity context, ArrayList<OnlineOrderResponse.OnLineGoods> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;

        Resources resources = context.getResources();
        str_waybill_number = resources.getString(R.string.str_waybill_number);
        str_shipped = resources.getString(R.string.str_shipped);
        str_wait_Ship = resources.getString(R.string.str_wait_Ship);
        str_amount = resources.getString(R.string.str_amount);
        str_copied = resources.getString(R.string.str_copied);
        str_pick_up = resources.getString(R.string.str_pick_up);
        color_70AD47 = resources.getColor(R.color.color_70AD47);
        color_FF0000 = resources.getColor(R.color.color_FF0000);
        color_FEC000 = resources.getColor(R.color.color_FEC000);
    }

    //更新数据
    public void updateData(String symbol,ArrayList<OnlineOrderResponse.OnLineGoods> goodsBeans,int deliverypointid) {
        // Example: " ¥ " becomes "¥", while null or "  " becomes "", so prices show with no
        // prefix.
        if(symbol==null||symbol.trim().length()==0){
            this.priceSymbol = "";
        }else {
            this.priceSymbol = symbol.trim();
        }
        this.deliverypointid = deliverypointid;
        // The held list is emptied before copying, so passing the very list this adapter holds
        // would leave it empty; a null argument also leaves no rows.
        this.goodsBeans.clear();
        if(goodsBeans!=null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }



    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goods_online_item, parent, false);
        return new OrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(OrderViewHolder vh, final int position) {
        final OnlineOrderResponse.OnLineGoods goodsBean = goodsBeans.get(position);

        if(deliverypointid==0){
            if (goodsBean.storedispatch_id == 0||goodsBean.storedispatch==null) {//表示物流信息不存在
                //暂时为空
                vh.tv_logistics_msg.setText("");
                // The color is set even though the text is empty, so a recycled view does not keep
                // the green of a row that was shown as shipped before.
                vh.tv_logistics_msg.setTextColor(color_FF0000);
                vh.tv_logistics_status.setText(str_wait_Ship);
                vh.tv_logistics_status.setBackgroundResource(R.drawable.bg_ff0000);
            } else {//表示物流信息已经存在,可以展示
                vh.tv_logistics_msg.setText(str_waybill_number + "：" + goodsBean.storedispatch.courier_serial
                        + "       " + goodsBean.storedispatch.shipping_name);
                vh.tv_logistics_msg.setTextColor(color_70AD47);
                vh.tv_logistics_status.setText(str_shipped);
                vh.tv_logistics_status.setBackgroundResource(R.drawable.bg_70ad47);
            }
        }else {
            vh.tv_logistics_msg.setText("");
            vh.tv_logistics_msg.setTextColor(color_FEC000);
            vh.tv_logistics_status.setText(str_pick_up);
            vh.tv_logistics_status.setBackgroundResource(R.drawable.bg_fec000_2);
        }

        vh.tv_goodsName.setText(goodsBean.goods_name+"（ID："+goodsBean.goods_id+"）");

        // A blank or null unit is left out; e.g. qty 3 with unit " kg " gives "<amount>：3kg"
        // followed by any attribute text.
        if(goodsBean.unitname==null||goodsBean.unitname.trim().length()==0){
            vh.tv_goodsMsg1.setText(str_amount+"："+goodsBean.goods_qty+getItemAttrString(goodsBean));
        }else {
            vh.tv_goodsMsg1.setText(str_amount+"："+goodsBean.goods_qty+goodsBean.unitname.trim()+getItemAttrString(goodsBean));
        }

        // Only is_set_meal == 1 uses the set-meal base and total prices and may show the nested
        // list; any other value uses goods_price and total_price and hides it.
        if(goodsBean.is_set_meal==1){
            vh.tv_goodsMsg2.setText(priceSymbol+CommonUtils.doubleToString(goodsBean.set_meal_base_price)+" x "+goodsBean.goods_qty);
            vh.tv_total_money.setText(priceSymbol+CommonUtils.doubleToString(goodsBean.set_meal_total_price));

            // The nested list is hidden when there are no sub-items, and its adapter is refreshed
            // only when shown, so a hidden list may still hold the previous row's items.
            if(goodsBean.set_meal_list!=null&&goodsBean.set_meal_list.size()>0){
                vh.recyclerView.setVisibility(View.VISIBLE);
                vh.goodsAdapter.updateData(priceSymbol,goodsBean.set_meal_list);
            }else {
                vh.recyclerView.setVisibility(View.GONE);
            }
        }else {
            vh.tv_goodsMsg2.setText(priceSymbol+CommonUtils.doubleToString(goodsBean.goods_price)+" x "+goodsBean.goods_qty);
            vh.tv_total_money.setText(priceSymbol+CommonUtils.doubleToString(goodsBean.total_price));
            vh.recyclerView.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every bind so that it captures this row's
        // goodsBean; returning false leaves the long press unconsumed.
        vh.tv_logistics_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same condition as the shipped branch but checked without deliverypointid, so
                // only rows that carry dispatch data copy a courier serial.
                if(goodsBean.storedispatch_id!=0&&goodsBean.storedispatch!=null){
                    MyToast.showToastInCenter(context,str_copied);
                    CommonUtils.putTextIntoClip(context,goodsBean.storedispatch.courier_serial);
                }
                return false;
            }
        });

    }

    //获取订单的规格
    private String getItemAttrString(OnlineOrderResponse.OnLineGoods goodsBean) {
        // The attribute text is built once and cached on the bean in attrStr; later changes to
        // itemattr do not show unless attrStr is set back to null.
        if (goodsBean.attrStr == null) {
            StringBuffer buffer = new StringBuffer();
            if (goodsBean.itemattr == null || goodsBean.itemattr.size() <= 0) {//表示商品是没有规格的
                //不作处理
            } else {//表示商品是有规格的
                // Each attribute adds two spaces and then name：value; e.g. Size/L and Spice/Hot
                // give "  Size：L  Spice：Hot". With no attributes, an empty string is cached.
                for (OnlineOrderResponse.GoodsAttr goodsAttr : goodsBean.itemattr) {
                    buffer.append("  ");
                    buffer.append(goodsAttr.sub_attrname);
                    buffer.append("：");
                    buffer.append(goodsAttr.attr_value);
                }
            }
            goodsBean.attrStr = buffer.toString();
        }

        return goodsBean.attrStr;
    }


    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }



    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_logistics_status,tv_logistics_msg;
        public TextView tv_goodsName,tv_goodsMsg1,tv_goodsMsg2;
        public TextView tv_total_money;

        public RecyclerView recyclerView;

        public InnerGoodsOnLineAdapter goodsAdapter;

        public OrderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_logistics_msg = (TextView) itemView.findViewById(R.id.tv_logistics_msg);
            tv_logistics_status = (TextView) itemView.findViewById(R.id.tv_logistics_status);
            tv_goodsName = (TextView) itemView.findViewById(R.id.tv_goodsName);
            tv_goodsMsg1 = (TextView) itemView.findViewById(R.id.tv_goodsMsg1);
            tv_goodsMsg2 = (TextView) itemView.findViewById(R.id.tv_goodsMsg2);
            tv_total_money = (TextView) itemView.findViewById(R.id.tv_total_money);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // Each holder owns its own nested adapter with a fresh list, so set-meal rows never
            // share sub-item data; it uses the outer adapter's context.
            goodsAdapter = new InnerGoodsOnLineAdapter(context, new ArrayList<OnlineOrderResponse.InnerOnLineGoods>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);
        }
    }

}
