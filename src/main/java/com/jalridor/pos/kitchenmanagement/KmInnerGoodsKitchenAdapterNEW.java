/*
 * Binds the set-meal child rows nested under one goods row of KmGoodsKitchenAdapterNEW. Each row
 * shows the name prefixed with " * ", a quantity scaled by the parent order quantity, and
 * attributes that are hidden when absent. Text is dimmed when the child's printer_id differs from
 * the current kitchen POS id, which is re-read on every bind. kitchenGoodsNew must be non-null
 * before any bind; the parent adapter assigns it just before calling updateData.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;

import java.util.ArrayList;

public class KmInnerGoodsKitchenAdapterNEW extends RecyclerView.Adapter<KmInnerGoodsKitchenAdapterNEW.OrderViewHolder> {

    private KitchenManagementActivityNEW context;
    private ArrayList<InnerKitchenGoodsNew> goodsBeans;
    private int dp10;
    private int canPrintColor;
    private int notPrintColor;
    private int printer_id;
    /**
     * The parent goods row; only its goods_qty is read, as the multiplier for each child's
     * quantity.
     */
    public KitchenGoodsNew kitchenGoodsNew;

    public KmInnerGoodsKitchenAdapterNEW(KitchenManagementActivityNEW context, ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        // Pixel size of 10dp, computed once and applied as left and right padding in every holder.
        dp10 = CommonUtils.dip2px(this.context, 10);
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    /**
     * Clears the adapter's own list and copies in the new children. null leaves the list empty,
     * and passing the adapter's own list would also empty it.
     */
    public void updateData(ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.goodsBeans.clear();
        if (goodsBeans != null) {
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_inner_goods_kitchen_item_new, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position) {
        // Refreshing the POS id here keeps child colours in step with the parent rows after a
        // change of current kitchen POS.
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        InnerKitchenGoodsNew ikgn = goodsBeans.get(position);
        // The first child gets no separator line, so separators appear only between children.
        if (position == 0) {
            vh.tv_line.setVisibility(View.GONE);
        } else {
            vh.tv_line.setVisibility(View.VISIBLE);
        }
        if (ikgn.printer_id == printer_id) {
            vh.tv_goods_name.setTextColor(canPrintColor);
            vh.tv_goods_qty.setTextColor(canPrintColor);
            vh.tv_goods_attr.setTextColor(canPrintColor);

        } else {
            vh.tv_goods_name.setTextColor(notPrintColor);
            vh.tv_goods_qty.setTextColor(notPrintColor);
            vh.tv_goods_attr.setTextColor(notPrintColor);

        }
        vh.tv_goods_name.setText(" * " + ikgn.goods_name);
        // The shown amount is the per-set child quantity times the ordered sets. For example, 2
        // per set with a parent goods_qty of 3 shows 6.
        vh.tv_goods_qty.setText((ikgn.goods_qty * kitchenGoodsNew.goods_qty) + "");
        // The attribute view is hidden for null or empty attributes, so a recycled row cannot keep
        // an old attribute's space.
        if (ikgn.itemattr != null && ikgn.itemattr.size() > 0) {
            vh.tv_goods_attr.setVisibility(View.VISIBLE);
            vh.tv_goods_attr.setText(getAttrStr(ikgn.itemattr));
        } else {
            vh.tv_goods_attr.setVisibility(View.GONE);
        }
    }

    // 获取商品属性
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        if (items == null || items.size() == 0) return "";
        StringBuffer buffer = new StringBuffer();
        for (GoodsAttrNew gan : items) {
            buffer.append(gan.sub_attrname + "：" + gan.attr_value + "\n");
        }
        if (buffer.toString().endsWith("\n"))
            return buffer.substring(0, buffer.lastIndexOf("\n"));
        return buffer.toString();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_goods_name;
        public TextView tv_goods_qty;
        public TextView tv_goods_attr;
        public TextView tv_line;
        public LinearLayout ll_normal;
        public ArrayList<View> alView = new ArrayList<>();

        public OrderViewHolder(View view) {
            super(view);
            this.view = view;
            ll_normal = (LinearLayout) view.findViewById(R.id.ll_normal);
            // Applies the precomputed 10dp side padding once per holder, not on every bind.
            ll_normal.setPadding(dp10, 0, dp10, 0);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_qty = (TextView) view.findViewById(R.id.tv_goods_qty);
            tv_goods_attr = (TextView) view.findViewById(R.id.tv_goods_attr);
            tv_line = (TextView) view.findViewById(R.id.tv_line);
        }
    }
}
