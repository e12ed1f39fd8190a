/*
 * Binds the goods of one kitchen print job into RecyclerView rows, one row per KitchenGoodsNew,
 * showing name, quantity, optional weight, attribute and tag text, and specification. Rows whose
 * printer_id equals the adapter's printer_id are drawn in canPrintColor and the rest in
 * notPrintColor. Set-meal rows host a nested TransferInnerGoodsRecordAdapter, created once per
 * ViewHolder, which lists the meal's children. The parent item is handed to that nested adapter
 * before its data, so child quantities can be scaled. updateData replaces the contents of the list
 * given to the constructor and redraws every row.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.view.DottedLineView;

import java.util.ArrayList;

public class TransferGoodsRecordAdapter extends RecyclerView.Adapter<TransferGoodsRecordAdapter.ViewHolder> {

    private Context context;
    /**
     * Localized prefix placed before the weight value in the weight row.
     */
    private String str_scale;

    /**
     * List the adapter reads from; updateData clears and refills this same object, so the list
     * passed to the constructor changes too.
     */
    private ArrayList<KitchenGoodsNew> goodsBeans;
    /**
     * Goods with this printer_id get canPrintColor. It is public so the owner can set it after
     * construction, and each ViewHolder reads it when created to build its nested adapter.
     */
    public int printer_id;
    private int canPrintColor, notPrintColor;

    public TransferGoodsRecordAdapter(Context context,int printer_id, ArrayList<KitchenGoodsNew> goodsBeans) {
        this.context=context;
        this.goodsBeans=goodsBeans;
        this.printer_id = printer_id;
        this.str_scale = context.getResources().getString(R.string.str_scale);
        Resources resources = context.getResources();
        // Colors are resolved once here instead of on every bind.
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
    }


    @Override
    public TransferGoodsRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.layout_printjob_goods_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TransferGoodsRecordAdapter.ViewHolder holder, final int position) {

        KitchenGoodsNew kgn = goodsBeans.get(position);
        holder.tv_goods_name.setText(kgn.goods_name);
        holder.tv_goods_qty.setText(kgn.goods_qty+"");

        // The weight row appears only when both weight price and weighed quantity are positive;
        // otherwise it is cleared and removed from the layout so a recycled row never shows a
        // previous item's weight.
        if (kgn.weightprc > 0 && kgn.weightqty > 0) {
            String weight = str_scale+CommonUtils.doubleToString(kgn.weightqty);
            holder.tv_goods_weight.setText(weight);
            holder.tv_goods_weight.setVisibility(View.VISIBLE);
        } else {
            holder.tv_goods_weight.setText("");
            holder.tv_goods_weight.setVisibility(View.GONE);
        }

        // This text may be replaced below when goods tags are present.
        String attrstr = getAttrStr(kgn.itemattr);
        holder.tv_goods_attr.setText(attrstr);

        // The printer_id match decides the color of name, quantity, attributes and specification;
        // the weight text is not recolored here.
        if (kgn.printer_id == printer_id) {
            holder.tv_goods_name.setTextColor(canPrintColor);
            holder.tv_goods_qty.setTextColor(canPrintColor);
            holder.tv_goods_attr.setTextColor(canPrintColor);
            holder.tv_specification.setTextColor(canPrintColor);
        } else {
            holder.tv_goods_name.setTextColor(notPrintColor);
            holder.tv_goods_qty.setTextColor(notPrintColor);
            holder.tv_goods_attr.setTextColor(notPrintColor);
            holder.tv_specification.setTextColor(notPrintColor);
        }

        // Only set meals with at least one child show the nested list. kitchenGoodsNew must be
        // assigned before updateData because the inner bind multiplies each child quantity by the
        // parent's, e.g. parent qty 2 and child qty 3 gives 6.
        if (kgn.is_set_meal == 1) {
            if (kgn.son_list == null || kgn.son_list.size() <= 0) {
                holder.recyclerView.setVisibility(View.GONE);
            } else {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.goodsAdapter.kitchenGoodsNew = kgn;
                holder.goodsAdapter.updateData(kgn.son_list);
            }
        } else {
            holder.recyclerView.setVisibility(View.GONE);
        }


        // A null, empty or whitespace-only specification hides the view.
        if (kgn.str_specification != null && kgn.str_specification.trim().length() > 0) {
            holder.tv_specification.setVisibility(View.VISIBLE);
            String str_specification = kgn.str_specification;
            holder.tv_specification.setText(str_specification);
        } else {
            holder.tv_specification.setVisibility(View.GONE);
        }

        // With no tags, the attribute view shows only if attribute text exists. With tags, they go
        // on a new line after the attributes, e.g. "Size：L" and "Spicy" give "Size：L\nSpicy", or
        // the tags alone when there are no attributes.
        if (kgn.str_goods_tags == null || kgn.str_goods_tags.trim().length() <= 0) {
            holder.tv_goods_attr.setVisibility(attrstr.length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.tv_goods_attr.setVisibility(View.VISIBLE);
            String goods_tags = attrstr.length() > 0 ? attrstr + "\n" + kgn.str_goods_tags : kgn.str_goods_tags;
            holder.tv_goods_attr.setText(goods_tags);
        }

        // The dotted divider is hidden under the last row only.
        if (position == goodsBeans.size() - 1) {
            holder.dl_line.setVisibility(View.GONE);
        } else {
            holder.dl_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeans.size();
    }

    /**
     * Joins attributes as one "sub_attrname：attr_value" line each, using a full-width colon; e.g.
     * Size/L and Ice/Less give "Size：L\nIce：Less". A null or empty list gives an empty string.
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        if(items==null || items.size()==0){
            return "";
        }
        StringBuffer buffer=new StringBuffer();
        for(GoodsAttrNew gan:items){
            String str=gan.sub_attrname+"："+gan.attr_value+"\n";
            buffer.append(str);
        }
        // Every appended piece ends in a newline, so this strips just the final one.
        if(buffer.toString().endsWith("\n")){
            return buffer.substring(0,buffer.lastIndexOf("\n"));
        }
        return buffer.toString();
    }

    /**
     * Copies the given goods into the adapter's own list; null leaves it empty. The whole list is
     * then redrawn.
     */
    public void updateData(ArrayList<KitchenGoodsNew> goodsBeans){
        this.goodsBeans.clear();
        if (goodsBeans != null) {
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * Inner (non-static) class so it can read the outer context and printer_id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public View view;
        public ImageView iv_sel;
        public TextView tv_goods_name,tv_goods_weight,tv_goods_attr,tv_goods_qty,tv_stepType,tv_specification;
        public RecyclerView recyclerView;
        public TransferInnerGoodsRecordAdapter goodsAdapter;
        public DottedLineView dl_line;
        public LinearLayout ll_goods;

        public ViewHolder(View itemView) {
            super(itemView);
            view=itemView;
            this.ll_goods= (LinearLayout) itemView.findViewById(R.id.ll_goods);
            iv_sel= (ImageView) view.findViewById(R.id.iv_sel);
            tv_goods_name= (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_weight= (TextView) view.findViewById(R.id.tv_goods_weight);
            tv_goods_attr= (TextView) view.findViewById(R.id.tv_goods_attr);
            tv_goods_qty= (TextView) view.findViewById(R.id.tv_goods_qty);
            tv_stepType = (TextView) view.findViewById(R.id.tv_stepType);
            tv_specification = (TextView) view.findViewById(R.id.tv_specification);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

            // Each holder builds its nested adapter once, using the outer printer_id as it stands
            // when the holder is created; onBindViewHolder only swaps its data.
            goodsAdapter = new TransferInnerGoodsRecordAdapter(context,printer_id,new ArrayList<>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);

            dl_line = (DottedLineView) view.findViewById(R.id.dl_line);
        }
    }

}
