/*
 * Shows the cart lines of one order. Each row has a name, unit price, quantity with unit, a
 * subtotal and an optional tag note. For a set meal, the row also nests a list of component items,
 * flattened from all rule groups into a RightOrderDetailsInnerAdapter. Rows are recycled through a
 * holder stored in the view tag, so getView sets each shown property on both branches of every
 * condition.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;
import java.util.List;

public class RightOrderDetailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LocalCartBean> beans;


    public RightOrderDetailsAdapter(Context context, ArrayList<LocalCartBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        // Null or empty data yields null, but a non-empty list with an out-of-range index still
        // throws from get.
        return beans == null || beans.size() == 0 ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only first inflation builds the holder and an inner adapter with its own empty list;
        // reused views take both from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_waimai_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.view_title = view.findViewById(R.id.view_title);
            viewHolder.tv_goodsName = view.findViewById(R.id.tv_goodsName);
            viewHolder.tv_goodsPrice = view.findViewById(R.id.tv_goodsPrice);
            viewHolder.tv_amount = view.findViewById(R.id.tv_amount);
            viewHolder.tv_subtotal = view.findViewById(R.id.tv_subtotal);
            viewHolder.lv = view.findViewById(R.id.lv);
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.tv_mark = view.findViewById(R.id.tv_mark);
            viewHolder.lv.setFocusableInTouchMode(false);
            viewHolder.innerAdapter = new RightOrderDetailsInnerAdapter(context, new ArrayList<>());
            viewHolder.lv.setAdapter(viewHolder.innerAdapter);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        LocalCartBean bean = beans.get(position);
        viewHolder.view_title.setBackgroundResource(R.color.color_FFFFFF);

        setText(viewHolder.tv_goodsName, bean.goods_name);
        // For a set meal, the price column shows taocan_base_price and the subtotal column shows
        // taocan_total_price. Plain items use base_price and total_price.
        if (bean.is_set_meal == 1) {//套餐
            setText(viewHolder.tv_goodsPrice, CommonUtils.doubleToString(bean.taocan_base_price));
            viewHolder.tv_subtotal.setText(CommonUtils.doubleToString(bean.taocan_total_price));
        } else {
            setText(viewHolder.tv_goodsPrice, CommonUtils.doubleToString(bean.base_price));
            viewHolder.tv_subtotal.setText(CommonUtils.doubleToString(bean.total_price));
        }
        // The quantity appends the trimmed unit: goods_qty 2 with unitname " kg " shows "2 kg",
        // and a blank unitname shows just "2".
        if (bean.unitname != null && bean.unitname.trim().length() != 0) {
            viewHolder.tv_amount.setText(bean.goods_qty + " " + bean.unitname.trim());
        } else {
            viewHolder.tv_amount.setText(bean.goods_qty + "");
        }

        if (bean.str_goods_tags != null && bean.str_goods_tags.trim().length() > 0) {
            viewHolder.tv_mark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_mark.setVisibility(View.GONE);
        }
        // The tag text is set even when hidden, so a recycled row never keeps a previous item's
        // note.
        viewHolder.tv_mark.setText(bean.str_goods_tags);

        //套餐
        if (bean.is_set_meal == 1 && bean.rule_list != null && bean.rule_list.size() > 0) {
            viewHolder.lv.setVisibility(View.VISIBLE);
            ArrayList<DietTypeBean> dietTypeBeans;
            List<FoodTypeBean> foodTypeBeans;
            dietTypeBeans = bean.rule_list;
            if (dietTypeBeans != null && dietTypeBeans.size() > 0) {
                foodTypeBeans = new ArrayList<>();
                //套餐里面的每一项
                for (DietTypeBean d : dietTypeBeans) {
                    ArrayList<FoodTypeBean> foodTypeBeans1 = d.item_list;
                    if (foodTypeBeans1 != null && foodTypeBeans1.size() > 0) {
                        foodTypeBeans.addAll(foodTypeBeans1);
                    }
                }
                // updateData replaces the inner adapter's contents, so items from the row this
                // view last showed do not remain.
                viewHolder.innerAdapter.updateData(foodTypeBeans);
            }
        } else {
            viewHolder.lv.setVisibility(View.GONE);
        }

        // Only the last row hides its divider line.
        if (position == beans.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        }else{
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Trims the text and renders it as HTML; null or blank text gives an empty string.
     */
    private void setText(TextView tv, String msg) {
        if (msg != null && msg.trim().length() > 0) {
            tv.setText(Html.fromHtml(msg.trim()));
        } else {
            tv.setText("");
        }
    }

    public class ViewHolder {
        public View view_title;
        public TextView tv_goodsName;//商品名称
        public TextView tv_goodsPrice;//商品单价
        public TextView tv_amount;
        public TextView tv_subtotal;//小计
        public ListView lv;
        public RightOrderDetailsInnerAdapter innerAdapter;
        public View line;
        public TextView tv_mark;
        public TextView tv_way;
    }
}
