/*
 * Binds the components of one set meal to compact rows, serving as the nested list inside each
 * set-meal row of KitchenGoodsDelayPrintAdapter. Each row shows a " * "-prefixed name, quantity,
 * joined attributes and an optional specification, and every row except the first gets a '-'
 * separator. Colour follows the outer list's rule: an item whose printer_id equals the kitchen
 * printer id read at construction uses canPrintColor. The outer holder owns one instance and
 * refills it through updateData on each bind.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;

import java.util.ArrayList;

/**
 * 内部商品适配器(套餐内每个商品的列表)(包含延时打印)
 */
public class KitchenInnerGoodsDelayPrintAdapter extends RecyclerView.Adapter<KitchenInnerGoodsDelayPrintAdapter.OrderViewHolder> {
    private Context context;
    /**
     * Owned list; the outer holder passes a new empty ArrayList, and updateData refills that same
     * instance.
     */
    private ArrayList<InnerKitchenGoodsNew> goodsBeans;
    /**
     * 10dp converted to pixels once for the display density, then used as the left and right
     * padding of every row.
     */
    private int dp10;
    private int canPrintColor;
    private int notPrintColor;
    private int printer_id;//当前厨房打印机的id

    public KitchenInnerGoodsDelayPrintAdapter(Context context, ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        dp10 = CommonUtils.dip2px(context, 10);
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    /**
     * Called from the outer adapter's bind with a set meal's son_list; null empties the list. The
     * argument must not be the held list, since clear() runs first.
     */
    public void updateData(ArrayList<InnerKitchenGoodsNew> goodsBeans) {
        this.goodsBeans.clear();
        if(goodsBeans != null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_inner_goods_kitchen_item, viewGroup, false);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
        final InnerKitchenGoodsNew ikgn = goodsBeans.get(position);
        //当前是第一个元素不显示'-'
        if(position == 0){
            // The '-' separator sits above every row after the first, so with three components
            // only rows 1 and 2 show it.
            viewHolder.tv_line.setVisibility(View.GONE);
        }else{
            viewHolder.tv_line.setVisibility(View.VISIBLE);
        }
        //绑定当前商品的打字颜色
        if(ikgn.printer_id == printer_id){
            // Matching printer ids get canPrintColor; every other item gets notPrintColor, and
            // each bind sets the colour again for recycled holders.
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

        // The " * " prefix marks a component, e.g. goods_name "Rice" shows as " * Rice".
        viewHolder.tv_goods_name.setText(" * "+ikgn.goods_name);
        viewHolder.tv_goods_qty.setText(ikgn.goods_qty+"");
        viewHolder.tv_goods_attr.setText(getAttrStr(ikgn.itemattr));
        if(ikgn.str_specification != null){
            // Any non-null specification is shown, even an empty one; null hides the view.
            viewHolder.tv_specification.setVisibility(View.VISIBLE);
            viewHolder.tv_specification.setText(ikgn.str_specification+"");
        }else{
            viewHolder.tv_specification.setVisibility(View.GONE);
        }
    }

    //用来获取商品属性字符串
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        // One "name：value" line per attribute with the trailing newline removed; null or empty
        // input gives "".
        String orderStr = "";
        if (items == null || items.size() == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (GoodsAttrNew gan:items){
            buffer.append(gan.sub_attrname + "："+gan.attr_value+"\n");
        }
        orderStr = buffer.toString();
        if (orderStr.endsWith("\n")) {
            int index = orderStr.lastIndexOf("\n");
            orderStr = orderStr.substring(0, index);
        }
        return orderStr;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    //ViewHolder
    public class OrderViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public ArrayList<View> alView = new ArrayList<>();//界面View的集合
        public LinearLayout ll_normal;//主布局
        public TextView tv_goods_name;//商品名称
        public TextView tv_goods_qty;//商品数量
        public TextView tv_goods_attr;//商品属性
        public TextView tv_goods_type_name;//商品的类型名称
        public TextView tv_specification;//商品的规格
        public TextView tv_line;//'-'线

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ll_normal = (LinearLayout) itemView.findViewById(R.id.ll_normal);
            // Sets horizontal padding in code from the precomputed pixel value, overriding the
            // layout's horizontal padding and setting top and bottom to 0.
            ll_normal.setPadding(dp10, 0, dp10, 0);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_qty = (TextView) itemView.findViewById(R.id.tv_goods_qty);
            tv_goods_attr = (TextView) itemView.findViewById(R.id.tv_goods_attr);
            tv_goods_type_name = (TextView) itemView.findViewById(R.id.tv_goods_type_name);
            tv_specification = (TextView) itemView.findViewById(R.id.tv_specification);
            tv_line = (TextView) itemView.findViewById(R.id.tv_line);

            alView.add(tv_goods_name);
            alView.add(tv_goods_qty);
            alView.add(tv_goods_attr);
            alView.add(tv_goods_type_name);
            // Font setup runs once per holder on the four collected text views, together with a
            // fixed array of resource ids.
            AndroidMethod.setViewFont(alView,
                    new int[]{R.id.tv_title, R.id.tv_time, R.id.tv_sn, R.id.tv_status,
                            R.id.tv_print});
        }
    }
}
