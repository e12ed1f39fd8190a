/*
 * Lays out cart lines for a print preview. Each line shows a name with an optional type in
 * parentheses, quantity with unit, line total, a weighed-goods breakdown and a specification.
 * Set-meal heads and their component rows are treated as one group. Tags and the separator appear
 * only after the last row of a group, and a component row takes the tags of the nearest set-meal
 * head above it. getView writes those tags into str_goods_tags and setTvMark reads them later in
 * the same call, so the field must be set before the separator logic runs.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.order.bean.CreateOrderRequest.CartGoods;

import java.util.ArrayList;

/***
 * 准备打印品项适配器.
 */
public class PrintAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CartGoods> beans;
    private String str_rmb_flag;//币种符号;

    /**
     * This is recomputed on every getView call before setTvMark reads it. It is null when a
     * component row has no set-meal head above it.
     */
    private String str_goods_tags;//goods_tags字段中存放的标签信息;

    public PrintAdapter(Context context, ArrayList<CartGoods> beans, String str_rmb_flag) {
        this.context = context;
        this.beans = beans;
        // A null or blank symbol becomes an empty string, so the weight line prints without one.
        if(str_rmb_flag == null || str_rmb_flag.trim().length() == 0){
            this.str_rmb_flag = "";
        }else{
            this.str_rmb_flag = str_rmb_flag.trim();
        }
    }

    public void updateData(ArrayList<CartGoods> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers that change it change what the adapter shows. A new empty
     * list is returned only when none was given.
     */
    public ArrayList<CartGoods> getCartGoodsBeans() {
        return beans == null ? new ArrayList<CartGoods>() : beans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_print_item, null);
            vh = new ViewHolder();

            vh.view_blank = convertView.findViewById(R.id.view_blank);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            vh.tv_specification = (TextView) convertView.findViewById(R.id.tv_specification);
            vh.tv_new_price_msg = (TextView) convertView.findViewById(R.id.tv_new_price_msg);

            //展示商品标签信息;
            vh.tv_mrak = (TextView) convertView.findViewById(R.id.tv_mrak);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        CartGoods bean = beans.get(position);
        if(bean.goods_type_name != null && bean.goods_type_name.trim().length() > 0){
            vh.tv_name.setText(PrintUtils.resetGoodsName(bean.goods_name, bean.is_set_meal, bean.set_meal_goods_id, bean.set_meal_flag)+"(" + bean.goods_type_name.trim()+")");
        }else{
            vh.tv_name.setText(PrintUtils.resetGoodsName(bean.goods_name, bean.is_set_meal, bean.set_meal_goods_id, bean.set_meal_flag));
        }

        vh.tv_quantity.setText(bean.goods_qty+" " + bean.sale_unit_name);
        // The line total is unit price times quantity; for example, showPrice 2.5 and goods_qty 3
        // give 7.5 before formatting.
        vh.tv_price.setText(CommonUtils.doubleToString(bean.showPrice*bean.goods_qty));//ShowPrice就是打印在这个位置的方式;


        // The tag text is kept in a field across calls. A set-meal component takes the tags of
        // the nearest set-meal head above it in the list.
        if((bean.is_set_meal == 1) || (bean.is_set_meal==0 && bean.set_meal_goods_id==0 && bean.set_meal_flag==0)){
            //套餐组合或者单品(非套餐）需要显示标签信息;插到tv_mark下面;
            str_goods_tags = bean.str_goods_tags;
        }else{
            //套餐组成部分，取所属套餐的标签;
            str_goods_tags = null;
            for(int i = position - 1; i >= 0; i--){
                CartGoods beanPrev = beans.get(i);
                if(beanPrev.is_set_meal == 1){
                    str_goods_tags = beanPrev.str_goods_tags;
                    break;
                }
            }
        }
        // Shown only when both weight quantity and unit price are positive. With weightqty 0.5 and
        // weightprc 20, the total passed to doubleToString is 10.
        if(bean.weightqty > 0 && bean.weightprc > 0){//重量秤商品;
            //weightqty--需要上称的商品数量,weightprc--单价
            vh.tv_new_price_msg.setText(bean.weightqty + " x " + bean.weightprc + this.str_rmb_flag + " = " + CommonUtils.doubleToString(bean.weightqty * bean.weightprc));
            vh.tv_new_price_msg.setVisibility(View.VISIBLE);
        }else{
            vh.tv_new_price_msg.setVisibility(View.GONE);
        }


        if (bean.str_specification == null || bean.str_specification.trim().length() <= 0) {
            vh.tv_specification.setVisibility(View.GONE);
        } else {
            // The three leading spaces indent the specification under the name.
            vh.tv_specification.setText("   "+bean.str_specification.trim());
            vh.tv_specification.setVisibility(View.VISIBLE);

        }

        if(position < beans.size() - 1){
            // This branch takes rows that are neither set-meal heads nor flagged components. The
            // else branch takes heads (is_set_meal 1) and rows with is_set_meal 0 and a positive
            // set-meal id or flag.
            if(bean.is_set_meal != 1 && (bean.is_set_meal != 0 || (bean.set_meal_goods_id <= 0 && bean.set_meal_flag <= 0))){
                //单品(非套餐)，直接输出标签;
                setTvMark(vh);
                vh.view_blank.setVisibility(View.VISIBLE);
            }else{
                //属于套餐组合，看下一个item是否仍属于该组套餐;
                CartGoods beanNext = beans.get(position + 1);
                // If the next row is another component, this row hides both tags and separator, so
                // they appear once after the group's final row.
                if (beanNext.is_set_meal != 1 && (beanNext.is_set_meal != 0 || beanNext.set_meal_goods_id != 0 || beanNext.set_meal_flag != 0)){
                    //下一个item仍是套餐的组成部分，此时不输出标签;
                    vh.view_blank.setVisibility(View.GONE);
                    vh.tv_mrak.setVisibility(View.GONE);
                }else{
                    //下一个item是新的套餐组合或单品，输出标签;
                    setTvMark(vh);
                    vh.view_blank.setVisibility(View.VISIBLE);
                }
            }

        }else{//position == beans.size()-1,最后一个商品;直接输出标签,不输出小横线;
            // The final row always shows its tags but never the separator.
            setTvMark(vh);
            vh.view_blank.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * A null or blank tag string hides the tag view.
     */
    private void setTvMark(ViewHolder vh){
        if(str_goods_tags == null || str_goods_tags.trim().length() <= 0){
            //$tag标签不存在,就不显示；
            vh.tv_mrak.setVisibility(View.GONE);
            return;
        }else{
            vh.tv_mrak.setText(str_goods_tags);
            vh.tv_mrak.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_quantity;
        public TextView tv_price;
        public TextView tv_specification;
        public TextView tv_new_price_msg;
        public TextView tv_mrak;//展示商品标签的
        public View view_blank;
    }
}
