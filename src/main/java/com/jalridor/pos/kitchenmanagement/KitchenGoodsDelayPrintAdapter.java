/*
 * Binds a list of kitchen goods to RecyclerView rows, one row per KitchenGoodsNew, showing name,
 * quantity, optional weight, joined attributes, type name, tags and a dotted separator. Rows for
 * set meals host a nested list run by a KitchenInnerGoodsDelayPrintAdapter that each view holder
 * creates once and refills on every bind. Text colour shows whether an item's printer_id matches
 * the current kitchen printer id, which the constructor reads once from MyApplication, so a later
 * printer change needs a new adapter. updateData refills the adapter's own list in place and
 * requests a full rebind.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.view.DottedLineView;
import com.view.MyRecycleView;

import java.util.ArrayList;

/**
 * 商品适配器(包含延时打印)
 */
public class KitchenGoodsDelayPrintAdapter extends RecyclerView.Adapter<KitchenGoodsDelayPrintAdapter.GoodsViewHolder> {
    private Context context;
    /**
     * Adapter-owned list: updateData clears and refills this same instance, so the list given to
     * the constructor must be non-null and mutable.
     */
    private ArrayList<KitchenGoodsNew> goodsBeans;
    private String str_scale;//计量单位
    /**
     * Both colours are resolved once here rather than on every bind.
     */
    private int canPrintColor;
    private int notPrintColor;
    /**
     * Captured once at construction and compared with each item's printer_id in onBindViewHolder
     * to choose canPrintColor or notPrintColor.
     */
    private int printer_id;//当前厨房打印机的id

    public KitchenGoodsDelayPrintAdapter(Context context, ArrayList<KitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        str_scale = context.getResources().getString(R.string.str_scale);
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    /**
     * Copies the items into the held list instead of swapping the reference; null leaves the list
     * empty. The argument must not be the held list itself, because clear() would empty it before
     * addAll runs. notifyDataSetChanged rebinds every row, which also moves the hidden dotted line
     * to the new last row.
     */
    public void updateData(ArrayList<KitchenGoodsNew> goodsBeans) {
        this.goodsBeans.clear();
        if(goodsBeans != null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_goods_kitchen_item, viewGroup, false);
        GoodsViewHolder holder = new GoodsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder viewHolder, int position) {
        //当前的商品
        final KitchenGoodsNew kgn = goodsBeans.get(position);
        //绑定商品名称
        viewHolder.tv_goods_name.setText(kgn.goods_name);
        //绑定商品数量
        viewHolder.tv_goods_qty.setText(kgn.goods_qty+"");
        //绑定商品重量
        if(kgn.weightprc > 0 && kgn.weightqty > 0){
            // Weight shows only when both weightprc and weightqty are positive, e.g. weightqty 0.5
            // with a positive price shows the unit label followed by
            // CommonUtils.doubleToString(0.5). Otherwise the text is blanked and hidden, because a
            // recycled holder may still hold the previous row's weight.
            viewHolder.tv_goods_weight.setText(str_scale+ CommonUtils.doubleToString(kgn.weightqty));
            viewHolder.tv_goods_weight.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_goods_weight.setText("");
            viewHolder.tv_goods_weight.setVisibility(View.GONE);
        }
        //绑定商品属性
        viewHolder.tv_goods_attr.setText(getAttrStr(kgn.itemattr));
        //绑定商品类型名称
        if(kgn.goods_type_name != null && kgn.goods_type_name.trim().length() > 0){
            // A blank or null type name clears the field so that a recycled row shows no stale
            // name.
            viewHolder.tv_goods_type_name.setText(kgn.goods_type_name.trim());
        }else{
            viewHolder.tv_goods_type_name.setText("");
        }
        //绑定当前商品的打字颜色
        if(kgn.printer_id == printer_id){
            // Only these four views are recoloured; the comparison uses the printer id fixed at
            // construction.
            viewHolder.tv_goods_name.setTextColor(canPrintColor);
            viewHolder.tv_goods_qty.setTextColor(canPrintColor);
            viewHolder.tv_goods_attr.setTextColor(canPrintColor);
            viewHolder.tv_goods_type_name.setTextColor(canPrintColor);
        }else{
            viewHolder.tv_goods_name.setTextColor(notPrintColor);
            viewHolder.tv_goods_qty.setTextColor(notPrintColor);
            viewHolder.tv_goods_attr.setTextColor(notPrintColor);
            viewHolder.tv_goods_type_name.setTextColor(notPrintColor);
        }
        //绑定当前商品的子商品
        if(kgn.is_set_meal == 1){//当前是套餐
            if(kgn.son_list != null && kgn.son_list.size() > 0){
                // The nested list appears only for set meals with a non-empty son_list, and it is
                // filled through the holder's own adapter; every other case just hides it.
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
                viewHolder.goodsAdapter.updateData(kgn.son_list);
            }else{
                viewHolder.recyclerView.setVisibility(View.GONE);
            }
        }else{
            viewHolder.recyclerView.setVisibility(View.GONE);
        }
        //绑定商品的标签
        if(kgn.str_goods_tags != null && kgn.str_goods_tags.trim().length() > 0){
            // Tags are tested after trimming but shown untrimmed.
            viewHolder.tv_mark.setVisibility(View.VISIBLE);
            viewHolder.tv_mark.setText(kgn.str_goods_tags);
        }else{
            viewHolder.tv_mark.setVisibility(View.GONE);
        }
        //绑定虚线
        if(position == goodsBeans.size()-1){//当前是最后一个元素
            // Hiding the line on the last row leaves separators only between rows.
            viewHolder.dl_line.setVisibility(View.GONE);
        }else{
            viewHolder.dl_line.setVisibility(View.VISIBLE);
        }
    }

    //获取Item的数量
    @Override
    public int getItemCount() {
        // Guards against a null list even though updateData assumes a non-null one.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    //商品的ViewHolder
    public class GoodsViewHolder extends RecyclerView.ViewHolder{
        /**
         * Non-static inner class, so it can use the adapter's context when it builds the nested
         * list.
         */
        public View view;
        public ArrayList<View> alView = new ArrayList<>();//界面View的集合
        public TextView tv_goods_name;//商品名称
        public TextView tv_goods_qty;//商品数量
        public TextView tv_goods_weight;//商品的重量
        public TextView tv_goods_attr;//商品属性
        public TextView tv_goods_type_name;//商品的类型名称
        public TextView tv_mark;//商品的标签
        public MyRecycleView recyclerView;//套餐明细
        public KitchenInnerGoodsDelayPrintAdapter goodsAdapter;//套餐明细适配器
        public DottedLineView dl_line;//虚线

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_qty = (TextView) itemView.findViewById(R.id.tv_goods_qty);
            tv_goods_weight = (TextView) itemView.findViewById(R.id.tv_goods_weight);
            tv_goods_attr = (TextView) itemView.findViewById(R.id.tv_goods_attr);
            tv_goods_type_name = (TextView) itemView.findViewById(R.id.tv_goods_type_name);
            tv_mark = (TextView) itemView.findViewById(R.id.tv_mark);
            recyclerView = (MyRecycleView) itemView.findViewById(R.id.recyclerView);
            // Each holder owns one nested adapter over a fresh empty list, created once here and
            // refilled by updateData in onBindViewHolder, so binding never builds a new adapter.
            goodsAdapter = new KitchenInnerGoodsDelayPrintAdapter(context, new ArrayList<>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);
            dl_line = (DottedLineView) itemView.findViewById(R.id.dl_line);

            alView.add(tv_goods_name);
            alView.add(tv_goods_qty);
            alView.add(tv_goods_weight);
            alView.add(tv_goods_attr);
            alView.add(tv_goods_type_name);
            alView.add(tv_mark);
            // Font setup runs once per holder, not per bind, on the six collected text views
            // together with a fixed array of resource ids.
            AndroidMethod.setViewFont(alView,
                    new int[]{R.id.tv_title, R.id.tv_time, R.id.tv_sn, R.id.tv_status,
                            R.id.tv_print});
        }
    }

    //用来获取商品属性字符串
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        // Joins attributes one per line as name, full-width colon, value; e.g. (spice, mild) and
        // (size, large) give "spice：mild\nsize：large". A null or empty list gives "", and a null
        // field prints as "null" through string concatenation.
        String orderStr = "";
        if (items == null || items.size() == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (GoodsAttrNew gan:items){
            buffer.append(gan.sub_attrname + "："+gan.attr_value+"\n");
        }
        orderStr = buffer.toString();
        // Every entry ends in a newline, so the last one is cut off to keep a blank line from
        // showing under the attributes.
        if (orderStr.endsWith("\n")) {
            int index = orderStr.lastIndexOf("\n");
            orderStr = orderStr.substring(0, index);
        }
        return orderStr;
    }
}
