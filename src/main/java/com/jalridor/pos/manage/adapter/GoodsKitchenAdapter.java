/*
 * Lists the goods of a kitchen order, showing each row's name, quantity, weight, attributes, type,
 * cart number, specification and tags. Rows whose printer_id matches the currently selected
 * kitchen device are drawn in a darker color than the rest. Set meals show their sub-items in a
 * nested RecyclerView; each row holds its own InnerGoodsKitchenAdapter, which is fed the meal's
 * son_list on bind. Callers set the public kitchenBeanNew field separately from updateData, and
 * each bind passes it down to those nested adapters.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.view.DottedLineView;

import java.util.ArrayList;

public class GoodsKitchenAdapter extends RecyclerView.Adapter<GoodsKitchenAdapter.GoodsViewHolder> {
    private ManageActivity context;
    private ArrayList<KitchenGoodsNew> goodsBeans;
    /**
     * This class never assigns it; callers set it, and each bind forwards it to the nested adapter
     * of a set meal.
     */
    public KitchenBeanNew kitchenBeanNew;
    private String str_scale;
    private int canPrintColor, notPrintColor;

    /**
     * Id of the kitchen device whose goods are shown in the printable color. It is read from
     * MyApplication, which must have currentKitchenPos set before the adapter is built.
     */
    private int printer_id;

    public GoodsKitchenAdapter(ManageActivity context, ArrayList<KitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        str_scale = context.getResources().getString(R.string.str_scale);
        Resources res = context.getResources();
        canPrintColor = res.getColor(R.color.color_686868);//可以打印
        notPrintColor = res.getColor(R.color.color_C7C7C7);//不可以打印

        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    @NonNull
    @Override
    public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goods_kitchen_item, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsViewHolder vh, int position) {
        // Re-read on every bind, so a change of the current kitchen device shows up the next time
        // rows are bound, without rebuilding the adapter.
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        KitchenGoodsNew kgn = goodsBeans.get(position);
        if (kgn.is_set_meal == 1) {
            vh.tv_goods_name.setText(kgn.goods_name);
        } else {
            vh.tv_goods_name.setText(kgn.goods_name);
        }

        vh.tv_goods_qty.setText(kgn.goods_qty + "");

        // Weight is shown only when both weightprc and weightqty are positive, as the scale label
        // followed by CommonUtils.doubleToString of the weight. Otherwise the field is cleared, so
        // a recycled row shows nothing.
        if (kgn.weightprc > 0 && kgn.weightqty > 0) {
            vh.tv_goods_weight.setText(str_scale +  CommonUtils.doubleToString(kgn.weightqty));
        } else {
            vh.tv_goods_weight.setText("");
        }

        vh.tv_goods_attr.setText(getAttrStr(kgn.itemattr));

        if (kgn.goods_type_name != null && kgn.goods_type_name.trim().length() > 0){
            vh.tv_goods_type_name.setText(kgn.goods_type_name.trim());
            vh.tv_goods_type_name.setVisibility(View.VISIBLE);
        }else{
            vh.tv_goods_type_name.setText("");
            vh.tv_goods_type_name.setVisibility(View.GONE);
        }

        // A cart_id of 0 or less hides the cart number.
        if (kgn.cart_id > 0){
            vh.tv_cart_id.setText(kgn.cart_id + "");
            vh.tv_cart_id.setVisibility(View.VISIBLE);
        }else{
            vh.tv_cart_id.setVisibility(View.GONE);
        }

        // Goods for another kitchen device stay in the list but are drawn in the lighter color.
        if (kgn.printer_id == printer_id){
            vh.tv_goods_name.setTextColor(canPrintColor);
            vh.tv_goods_qty.setTextColor(canPrintColor);
            vh.tv_goods_attr.setTextColor(canPrintColor);
            vh.tv_goods_type_name.setTextColor(canPrintColor);
            vh.tv_specification.setTextColor(canPrintColor);
        }else{
            vh.tv_goods_name.setTextColor(notPrintColor);
            vh.tv_goods_qty.setTextColor(notPrintColor);
            vh.tv_goods_attr.setTextColor(notPrintColor);
            vh.tv_goods_type_name.setTextColor(notPrintColor);
            vh.tv_specification.setTextColor(notPrintColor);
        }

        if (kgn.is_set_meal == 1) {
            if (kgn.son_list != null && kgn.son_list.size() > 0) {
                vh.recyclerView.setVisibility(View.VISIBLE);
                // The meal item and the order are assigned before updateData, so the refresh it
                // triggers binds the nested rows with these values already set.
                vh.goodsAdapter.kitchenGoodsNew = kgn;
                vh.goodsAdapter.kitchenBeanNew = kitchenBeanNew;
                vh.goodsAdapter.updateData(kgn.son_list);
            } else {
                vh.recyclerView.setVisibility(View.GONE);
            }
        } else {
            vh.recyclerView.setVisibility(View.GONE);
        }


        if (kgn.str_specification != null && kgn.str_specification.trim().length() > 0){
            vh.tv_specification.setVisibility(View.VISIBLE);
            vh.tv_specification.setText(kgn.str_specification);
        }else{
            vh.tv_specification.setVisibility(View.GONE);
        }

        if (kgn.str_goods_tags != null && kgn.str_goods_tags.trim().length() > 0){
            vh.tv_mark.setVisibility(View.VISIBLE);
            vh.tv_mark.setText(kgn.str_goods_tags);
        }else{
            vh.tv_mark.setVisibility(View.GONE);
        }

        // The dotted divider is hidden under the last row only.
        if (position == goodsBeans.size() - 1) {
            vh.dl_line.setVisibility(View.GONE);
        } else {
            vh.dl_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    /**
     * Joins the attributes one per line as sub_attrname, a colon and attr_value, then drops the
     * final newline, so two attributes give two lines with no trailing break. Null or empty input
     * gives an empty string.
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        if (items != null && items.size() != 0) {
            StringBuffer buffer = new StringBuffer();
            for (GoodsAttrNew gan : items) {
                buffer.append(gan.sub_attrname + "：" + gan.attr_value + "\n");
            }

            if (buffer.toString().endsWith("\n")) {
                return buffer.substring(0, buffer.lastIndexOf("\n"));
            } else {
                return buffer.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Replaces the rows with the order's list in place. kitchenBeanNew must be non-null because
     * its list is read directly, while a null list just empties the adapter.
     */
    public void updateData(KitchenBeanNew kitchenBeanNew) {
        goodsBeans.clear();
        if (kitchenBeanNew.list != null) {
            goodsBeans.addAll(kitchenBeanNew.list);
        }
        notifyDataSetChanged();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_goods_name, tv_goods_qty, tv_goods_weight, tv_goods_attr, tv_goods_type_name, tv_cart_id, tv_mark, tv_specification;
        public RecyclerView recyclerView;
        public InnerGoodsKitchenAdapter goodsAdapter;
        public DottedLineView dl_line;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;
            tv_goods_name = view.findViewById(R.id.tv_goods_name);
            tv_goods_qty = view.findViewById(R.id.tv_goods_qty);
            tv_goods_weight = view.findViewById(R.id.tv_goods_weight);
            tv_goods_attr = view.findViewById(R.id.tv_goods_attr);
            tv_goods_type_name = view.findViewById(R.id.tv_goods_type_name);
            tv_cart_id = view.findViewById(R.id.tv_cart_id);
            tv_mark = view.findViewById(R.id.tv_mark);
            tv_specification = view.findViewById(R.id.tv_specification);
            recyclerView = view.findViewById(R.id.recyclerView);
            // Each holder builds its nested adapter and layout manager once, and later binds only
            // swap the data, so scrolling does not recreate them.
            goodsAdapter = new InnerGoodsKitchenAdapter(context, new ArrayList<>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);

            dl_line = view.findViewById(R.id.dl_line);
        }
    }
}
