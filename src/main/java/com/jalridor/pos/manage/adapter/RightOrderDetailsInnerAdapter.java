/*
 * Renders the component items of a set meal as indented "- name" rows with unit price, quantity
 * and subtotal. updateData clears and refills the very list given to the constructor, so that list
 * must be mutable and non-null; RightOrderDetailsAdapter passes a fresh ArrayList.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.FoodTypeBean;

import java.util.List;

public class RightOrderDetailsInnerAdapter extends BaseAdapter {
    private Context context;
    private List<FoodTypeBean> beans;
    private int px_10 = 0;
    private int px_5 = 0;


    public RightOrderDetailsInnerAdapter(Context context, List<FoodTypeBean> beans) {
        this.context = context;
        this.beans = beans;
        // px_10 is 10 dp and px_5 is 4 dp, both converted to pixels once for the padding set in
        // getView.
        px_10 = CommonUtils.dp2px(context, 10.0F);
        px_5 = CommonUtils.dp2px(context, 4.0F);
    }

    /**
     * Copies the entries into the held list, or only clears it when given null, then refreshes the
     * view.
     */
    public void updateData(List<FoodTypeBean> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans == null ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        InnerViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_waimai_detail_inner_item, null);
            viewHolder = new InnerViewHolder();
            viewHolder.tv_goodsName = view.findViewById(R.id.tv_goodsName);
            viewHolder.tv_goodsPrice = view.findViewById(R.id.tv_goodsPrice);
            viewHolder.tv_amount = view.findViewById(R.id.tv_amount);
            viewHolder.tv_subtotal = view.findViewById(R.id.tv_subtotal);
            viewHolder.ll_item = view.findViewById(R.id.ll_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (InnerViewHolder) view.getTag();
        }

        FoodTypeBean bean = beans.get(position);
        // The left padding is smaller than the other three sides, and it is set on every bind.
        viewHolder.ll_item.setPadding(px_5, px_10, px_10, px_10);
        viewHolder.tv_goodsName.setText("- ");
        // goods_name is trimmed with no null check, so every item must carry a name; "Rice " shows
        // as "- Rice".
        viewHolder.tv_goodsName.append(bean.goods_name.trim());

        setText(viewHolder.tv_goodsPrice, CommonUtils.doubleToString(bean.base_price));
        viewHolder.tv_subtotal.setText(CommonUtils.doubleToString(bean.total_price));
        // The quantity follows the same rule as the outer rows: goods_qty 1 with unitname "pc"
        // shows "1 pc", and a blank unit shows "1".
        if (bean.unitname != null && bean.unitname.trim().length() != 0) {
            viewHolder.tv_amount.setText(bean.goods_qty + " " + bean.unitname.trim());
        } else {
            viewHolder.tv_amount.setText(bean.goods_qty + "");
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

    public class InnerViewHolder {
        public TextView tv_goodsName;//商品名称
        public TextView tv_goodsPrice;//商品单价
        public TextView tv_amount;
        public TextView tv_subtotal;//小计
        public LinearLayout ll_item;
    }
}
