/*
 * Binds the sub-item rows of a set meal for KitchenManagementActivity. Each row shows " * " plus
 * the name, the quantity as stored, attribute lines and an optional specification. Text is dimmed
 * when the item's printer_id differs from the current kitchen POS id. That id is read once in the
 * constructor, so a later change of current kitchen POS shows only in adapters created afterwards.
 * Each holder applies 10dp side padding and passes its text views to
 * CommonFileds.kitchenManagementActivity.setViewFont, so that static activity must be set before
 * any row is created.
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
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;

import java.util.ArrayList;

public class KmInnerGoodsKitchenAdapter extends RecyclerView.Adapter<KmInnerGoodsKitchenAdapter.OrderViewHolder> {

    private KitchenManagementActivity context;
    private ArrayList<InnerKitchenGoodsNew> goodsBeans;
    private int dp10;
    private int canPrintColor;
    private int notPrintColor;
    private int printer_id;

    public KmInnerGoodsKitchenAdapter(KitchenManagementActivity context, ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        // 10dp is converted to pixels once here; every holder reuses the value for its horizontal
        // padding.
        dp10 = CommonUtils.dip2px(this.context, 10);
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    /**
     * Clears the list received in the constructor and copies the new items into it. Passing that
     * same list would therefore empty it, and null leaves no rows.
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
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_inner_goods_kitchen_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position) {
        InnerKitchenGoodsNew ikgn = goodsBeans.get(position);
        // The separator is hidden on the first child, so lines appear only between children.
        if (position == 0) {
            vh.tv_line.setVisibility(View.GONE);
        } else {
            vh.tv_line.setVisibility(View.VISIBLE);
        }
        // All four text views, including the type name, follow the printer match, so a whole row
        // is either normal or dimmed.
        if (ikgn.printer_id == printer_id) {
            vh.tv_goods_name.setTextColor(canPrintColor);
            vh.tv_goods_qty.setTextColor(canPrintColor);
            vh.tv_goods_attr.setTextColor(canPrintColor);
            vh.tv_goods_type_name.setTextColor(canPrintColor);
        } else {
            vh.tv_goods_name.setTextColor(notPrintColor);
            vh.tv_goods_qty.setTextColor(notPrintColor);
            vh.tv_goods_attr.setTextColor(notPrintColor);
            vh.tv_goods_type_name.setTextColor(notPrintColor);
        }
        vh.tv_goods_name.setText(" * " + ikgn.goods_name);
        vh.tv_goods_qty.setText(ikgn.goods_qty + "");
        vh.tv_goods_attr.setText(getAttrStr(ikgn.itemattr));
        // The specification is visible whenever it is non-null, even if it is an empty string; it
        // is hidden only when null.
        if (ikgn.str_specification != null) {
            vh.tv_specification.setVisibility(View.VISIBLE);
            vh.tv_specification.setText(ikgn.str_specification + "");
        } else {
            vh.tv_specification.setVisibility(View.GONE);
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
        public TextView tv_goods_type_name;
        public TextView tv_line;
        public TextView tv_specification;
        public LinearLayout ll_normal;
        /**
         * Collects the name, quantity, attribute and type-name views so setViewFont can style them
         * together.
         */
        public ArrayList<View> alView = new ArrayList<>();

        public OrderViewHolder(View view) {
            super(view);
            this.view = view;
            ll_normal = (LinearLayout) view.findViewById(R.id.ll_normal);
            ll_normal.setPadding(dp10, 0, dp10, 0);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_qty = (TextView) view.findViewById(R.id.tv_goods_qty);
            tv_goods_attr = (TextView) view.findViewById(R.id.tv_goods_attr);
            tv_goods_type_name = (TextView) view.findViewById(R.id.tv_goods_type_name);
            tv_specification = (TextView) view.findViewById(R.id.tv_specification);
            tv_line = (TextView) view.findViewById(R.id.tv_line);
            alView.add(tv_goods_name);
            alView.add(tv_goods_qty);
            alView.add(tv_goods_attr);
            alView.add(tv_goods_type_name);
            CommonFileds.kitchenManagementActivity.setViewFont(alView);
        }
    }
}
