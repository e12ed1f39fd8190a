/*
 * Lists the child items of one set-meal goods row inside TransferGoodsRecordAdapter. Each child is
 * shown with a " * " prefix, a quantity scaled by the parent item's goods_qty, optional attribute
 * text and specification, and a separator line above every child but the first. Children whose
 * printer_id equals this adapter's printer_id get canPrintColor, others notPrintColor. The owner
 * must set kitchenGoodsNew before calling updateData, since binding reads the parent's quantity.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;

import java.util.ArrayList;

public class TransferInnerGoodsRecordAdapter extends RecyclerView.Adapter<TransferInnerGoodsRecordAdapter.ViewHolder>{

    private Context context;
    private int dp10;
    /**
     * List supplied by the caller, which updateData clears and refills in place.
     */
    private ArrayList<InnerKitchenGoodsNew> goodsBeans;
    private  int printer_id;
    private int canPrintColor, notPrintColor;
    /**
     * Parent set-meal item. Binding reads its goods_qty, so it must be set before any row binds.
     */
    public KitchenGoodsNew kitchenGoodsNew;

    public TransferInnerGoodsRecordAdapter(Context context,int printer_id, ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.context=context;
        this.goodsBeans=goodsBeans;
        this.printer_id = printer_id;
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
    }

    @Override
    public int getItemCount() {
        return goodsBeans.size();
    }

    /**
     * Replaces the contents with the given children, or with none for null, and redraws all rows.
     */
    public void updateData(ArrayList<InnerKitchenGoodsNew> goodsBeans){
        this.goodsBeans.clear();
        if (goodsBeans != null) {
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public TransferInnerGoodsRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_printjob_innergoods_item,parent,false);
        ViewHolder viewHolder= new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TransferInnerGoodsRecordAdapter.ViewHolder holder, int position) {

        InnerKitchenGoodsNew ikgn = goodsBeans.get(position);

        // The separator sits above each row, so hiding it on the first child leaves lines only
        // between children.
        if (position == 0) {
            holder.tv_line.setVisibility(View.GONE);
        } else {
            holder.tv_line.setVisibility(View.VISIBLE);
        }

        // Children routed to this adapter's printer_id get canPrintColor; all others get
        // notPrintColor.
        if (ikgn.printer_id == printer_id) {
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

        // 显示所有子item
        holder.tv_goods_name.setText(" * " + ikgn.goods_name);
        // Shows the child quantity times the parent's quantity, e.g. child 2 in a parent of 3
        // gives 6.
        holder.tv_goods_qty.setText((ikgn.goods_qty*kitchenGoodsNew.goods_qty)+"");
        // Attributes are hidden when the list is null or empty, and the text is built only when
        // the view is shown.
        if (ikgn.itemattr == null || ikgn.itemattr.size() <= 0) {
            holder.tv_goods_attr.setVisibility(View.GONE);
        } else {
            holder.tv_goods_attr.setVisibility(View.VISIBLE);
            String attrstr = getAttrStr(ikgn.itemattr);
            holder.tv_goods_attr.setText(attrstr);
        }

        // Unlike the parent row, any non-null specification is shown, even a blank one.
        if( ikgn.str_specification != null){
            holder.tv_specification.setVisibility(View.VISIBLE);
            holder.tv_specification.setText(""+ikgn.str_specification);
        }else{
            holder.tv_specification.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public View view;
        public TextView tv_goods_name,tv_goods_qty,tv_goods_attr,tv_specification,tv_line;
        public LinearLayout ll_goods;
        public ArrayList<View> alView = new ArrayList<>();

        public ViewHolder(View view) {
            super(view);
            this.view=view;
            this.ll_goods= (LinearLayout) view.findViewById(R.id.ll_goods);
            ll_goods.setPadding(dp10, 0,dp10,0);
            tv_goods_name= (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_qty= (TextView) view.findViewById(R.id.tv_goods_qty);
            tv_goods_attr= (TextView) view.findViewById(R.id.tv_goods_attr);
            tv_specification = (TextView) view.findViewById(R.id.tv_specification);

            tv_line= (TextView) view.findViewById(R.id.tv_line);
        }
    }

    /**
     * Uses the same format as the parent adapter: one "sub_attrname：attr_value" line per
     * attribute, with the final newline removed, and an empty string for null or empty input.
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
        if(buffer.toString().endsWith("\n")){
            return buffer.substring(0,buffer.lastIndexOf("\n"));
        }
        return buffer.toString();
    }
}
