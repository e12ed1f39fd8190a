/*
 * Binds the sub-items of a kitchen order line into rows. A row is drawn dark when its printer_id
 * matches the current kitchen POS and light grey otherwise. The current POS id is read from the
 * application singleton at construction and again on every bind, so calling notifyDataSetChanged
 * after the POS changes recolors the rows. The public kitchenBeanNew field must be assigned before
 * any row binds, because onBindViewHolder reads its diningType; kitchenGoodsNew is not read here.
 */
package com.jalridor.pos.manage.adapter;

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
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;

import java.util.ArrayList;

public class InnerGoodsKitchenAdapter extends RecyclerView.Adapter<InnerGoodsKitchenAdapter.OrderViewHolder>{
    private ManageActivity context;
    private ArrayList<InnerKitchenGoodsNew> goodsBeans;
    private int dp10;

    private int printer_id;
    private int canPrintColor;
    private int notPrintColor;

    public KitchenBeanNew kitchenBeanNew;
    public KitchenGoodsNew kitchenGoodsNew;

    public InnerGoodsKitchenAdapter(ManageActivity context, ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        // 10dp converted to pixels once, then used as the left and right padding in every view
        // holder.
        dp10 = CommonUtils.dip2px(context,10.0F);

        Resources res = context.getResources();
        canPrintColor = res.getColor(R.color.color_686868);
        notPrintColor = res.getColor(R.color.color_C7C7C7);
        // currentKitchenPos must be non-null when the adapter is created.
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    //更新数据
    public void updateData(ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        // The held list is cleared and then refilled from the argument; a null argument leaves no
        // rows.
        this.goodsBeans.clear();
        if(goodsBeans!=null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_inner_goods_kitchen_item, parent, false);
        return new OrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position) {
        // Read again on every bind so rows follow a POS switch without rebuilding the adapter.
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        InnerKitchenGoodsNew ikgn = goodsBeans.get(position);

        // The separator line is hidden only on the first row, so it appears between sub-items and
        // never above the first one.
        if(position==0){
            vh.tv_line.setVisibility(View.GONE);
        }else {
            vh.tv_line.setVisibility(View.VISIBLE);
        }

        // Colors are set in both branches because view holders are recycled across rows that
        // belong to different printers.
        if(ikgn.printer_id==printer_id){
            vh.tv_goods_name.setTextColor(canPrintColor);
            vh.tv_goods_qty.setTextColor(canPrintColor);
            vh.tv_goods_attr.setTextColor(canPrintColor);
            vh.tv_goods_type_name.setTextColor(canPrintColor);
            vh.tv_specification.setTextColor(canPrintColor);
        }else {
            vh.tv_goods_name.setTextColor(notPrintColor);
            vh.tv_goods_qty.setTextColor(notPrintColor);
            vh.tv_goods_attr.setTextColor(notPrintColor);
            vh.tv_goods_type_name.setTextColor(notPrintColor);
            vh.tv_specification.setTextColor(notPrintColor);
        }

        vh.tv_goods_name.setText(" * " + ikgn.goods_name);

        if(kitchenBeanNew.diningType.equals("fastfood")||kitchenBeanNew.diningType.equals("takeout")){
            vh.tv_goods_qty.setText(""+ikgn.goods_qty);
        }else {
            vh.tv_goods_qty.setText(""+ikgn.goods_qty);
        }

        // The cart id shows only when it is positive; zero or a negative value hides the view.
        if(ikgn.cart_id>0){
            vh.tv_cart_id.setText(""+ikgn.cart_id);
            vh.tv_cart_id.setVisibility(View.VISIBLE);
        }else {
            vh.tv_cart_id.setVisibility(View.GONE);
        }

        vh.tv_goods_attr.setText(getAttrStr(ikgn.itemattr));

        // A null specification hides its view, while an empty string still shows it, blank.
        if(ikgn.str_specification==null){
            vh.tv_specification.setVisibility(View.GONE);
        }else {
            vh.tv_specification.setVisibility(View.VISIBLE);
            vh.tv_specification.setText(""+ikgn.str_specification);
        }
    }


    /**
     * Joins the attributes as one name：value per line; e.g. Size/L and Spice/Hot give
     * "Size：L\nSpice：Hot" once the trailing newline is cut. Null or empty input returns an empty
     * string.
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        if(items==null||items.size()==0){
            return "";
        }else {
            StringBuffer buffer = new StringBuffer();
            for (GoodsAttrNew itemAttrBean : items) {
                buffer.append(itemAttrBean.sub_attrname + "：" + itemAttrBean.attr_value+"\n");
            }
            if(buffer.toString().endsWith("\n")){
                return buffer.substring(0,buffer.lastIndexOf("\n"));
            }else {
                return buffer.toString();
            }
        }
    }


    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }





    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public LinearLayout ll_normal;
        public TextView tv_goods_name,tv_goods_qty;
        public TextView tv_goods_attr,tv_goods_type_name;

        public TextView tv_cart_id;
        public TextView tv_specification;
        public TextView tv_line;

        public OrderViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            ll_normal = (LinearLayout) itemView.findViewById(R.id.ll_normal);
            // Uses the outer adapter's dp10, so the padding is fixed for each adapter.
            ll_normal.setPadding(dp10,0,dp10,0);

            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_qty = (TextView) itemView.findViewById(R.id.tv_goods_qty);
            tv_goods_attr = (TextView) itemView.findViewById(R.id.tv_goods_attr);
            tv_goods_type_name = (TextView) itemView.findViewById(R.id.tv_goods_type_name);

            tv_cart_id = (TextView) itemView.findViewById(R.id.tv_cart_id);
            tv_specification = (TextView) itemView.findViewById(R.id.tv_specification);
            tv_line = (TextView) itemView.findViewById(R.id.tv_line);
        }
    }
}
