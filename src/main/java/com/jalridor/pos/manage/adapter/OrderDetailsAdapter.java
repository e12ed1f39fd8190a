/*
 * Fills one list row per ordered goods item of an order and shows that item's price, quantity,
 * current-price and remark lines. The constructor works out the currency sign and the label
 * prefixes once, so getView only joins them with each bean's values. Rows are recycled through a
 * ViewHolder stored in the view tag, so every bind sets or clears each field again, or the row
 * would keep the last item's values. A set-meal row shows its component items in a nested list
 * driven by an OrderDetailsInnerAdapter, which is made once per inflated row and refilled through
 * updateData.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.view.MyListView;

import java.util.ArrayList;

public class OrderDetailsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<OrderHistoryResponse.OrderGoodsBean> beans;

    public OrderDetailsAdapter(Context context, ArrayList<OrderHistoryResponse.OrderGoodsBean> beans) {
        this.context = context;
        this.beans = beans;
        // With no current store or no first currency the sign is empty, so the current-price line
        // shows bare numbers.
        if (CommonFileds.currentStore == null || CommonFileds.currentStore.currency1 == null)
            str_rmb_flag = "";
        else {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            // contains checks whether the trimmed currency text is a substring of the
            // two-character literal. Either character alone, or the pair, becomes the second
            // character. Any other text, such as a three-letter code, stays as trimmed.
            if (str_rmb_flag.length() > 0 && "\u00A5\uFFE5".contains(str_rmb_flag))
                str_rmb_flag = "\uFFE5";//人民币
        }
        // Each label gets a full-width colon and is then used as a plain prefix in getView.
        str_remarks = context.getString(R.string.str_remarks) + "：";
        str_current_price = context.getString(R.string.str_current_price) + "：";//时价：
    }

    private String str_remarks;

    private String str_current_price;

    private String str_rmb_flag;

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null or empty list. Otherwise an out-of-range index throws from
        // get.
        return beans == null || beans.size() == 0 ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. Later binds reach them through
        // the holder kept in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_details_item, null);
            holder = new ViewHolder();

            holder.view_title = convertView.findViewById(R.id.view_title);
            holder.tv_goodsName = convertView.findViewById(R.id.tv_goodsName);
            holder.tv_goodsPrice = convertView.findViewById(R.id.tv_goodsPrice);
            holder.tv_amount = convertView.findViewById(R.id.tv_amount);
            holder.tv_way = convertView.findViewById(R.id.tv_way);
            holder.tv_subtotal = convertView.findViewById(R.id.tv_subtotal);
            holder.tv_refundsMsg = convertView.findViewById(R.id.tv_refundsMsg);

            holder.ll_current_price_msg = convertView.findViewById(R.id.ll_current_price_msg);
            holder.tv_current_price_msg = convertView.findViewById(R.id.tv_current_price_msg);

            holder.lv_specification = convertView.findViewById(R.id.lv_specification);
            holder.tv_mark = convertView.findViewById(R.id.tv_mark);

            holder.lv = convertView.findViewById(R.id.lv);
            holder.line = convertView.findViewById(R.id.line);
            // Stops the nested list from taking focus in touch mode.
            holder.lv.setFocusableInTouchMode(false);
            // The inner adapter owns this fresh empty list, and updateData copies into it. The row
            // therefore never holds the bean's own set_meal_list.
            holder.innerAdapter = new OrderDetailsInnerAdapter(context, new ArrayList<>());
            holder.lv.setAdapter(holder.innerAdapter);
            holder.lv.setBackgroundResource(R.drawable.bg_item_manage);

            //不显示规格列表
            holder.lv_specification.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Safe to index here because the list only asks for positions below getCount, which is
        // zero when beans is null.
        OrderHistoryResponse.OrderGoodsBean bean = beans.get(position);

        holder.view_title.setBackgroundResource(R.color.color_1AFFA718);
        setText(holder.tv_goodsName, bean.goods_name);//商品名称
        //单价
        if (bean.is_set_meal == 1) {
            // Only is_set_meal == 1 takes the set-meal unit and total prices. Any other value uses
            // the item's own base_price and total_price.
            setText(holder.tv_goodsPrice, CommonUtils.doubleToString(bean.set_meal_base_price));
            //小计
            holder.tv_subtotal.setText(CommonUtils.doubleToString(bean.set_meal_total_price));
        } else {
            setText(holder.tv_goodsPrice, CommonUtils.doubleToString(bean.base_price));
            //小计
            holder.tv_subtotal.setText(CommonUtils.doubleToString(bean.total_price));
        }


        //数量
        if (bean.unitname == null || bean.unitname.trim().length() == 0)
            holder.tv_amount.setText("" + bean.goods_qty);
        else
            holder.tv_amount.setText("" + bean.goods_qty + " " + bean.unitname.trim());
        setText(holder.tv_way, bean.goods_type_name);

        // Goes through setText, so a null or blank refund message clears text left over from a
        // recycled row.
        setText(holder.tv_refundsMsg, bean.refundsMsg);

        //时价信息，存在，则显示。
        if (bean.weightprc > 0 && bean.weightqty > 0) {
            // Shown only when both weight values are positive. The two factors are joined as Java
            // prints them, and only the product goes through doubleToString; for example, 1.5 and
            // 2.5 give a product of 3.75.
            holder.ll_current_price_msg.setVisibility(View.VISIBLE);
            holder.tv_current_price_msg.setText(str_current_price + bean.weightqty + " x " + bean.weightprc + str_rmb_flag
                    + " = " + CommonUtils.doubleToString(bean.weightqty * bean.weightprc));
        } else
            holder.ll_current_price_msg.setVisibility(View.GONE);

        //备注
        if (bean.caption_str != null && bean.caption_str.trim().length() > 0) {
            holder.tv_mark.setVisibility(View.VISIBLE);
            // Only ASCII commas in the trimmed remark are swapped for the enumeration comma, so
            // "a,b" shows as "a、b".
            holder.tv_mark.setText(str_remarks + bean.caption_str.trim().replaceAll(",", "、"));
        } else
            holder.tv_mark.setVisibility(View.GONE);

        // A set meal with a null or empty component list hides the nested list. The hidden inner
        // adapter still holds the data from its last update.
        if (bean.is_set_meal == 1 && bean.set_meal_list != null && bean.set_meal_list.size() > 0) {
            holder.lv.setVisibility(View.VISIBLE);
            holder.innerAdapter.updateData(bean.set_meal_list);
        } else
            holder.lv.setVisibility(View.GONE);

        // The divider is hidden on the last row only, so no line hangs below the list.
        if (position == beans.size() - 1)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * A null or blank value shows empty text. Otherwise the trimmed text is passed through
     * CommonUtils.fromHtml before it is shown.
     */
    private void setText(TextView tv, String msg) {
        if (msg == null || msg.trim().length() <= 0)
            tv.setText("");
        else
            tv.setText(CommonUtils.fromHtml(msg.trim()));
    }

    /**
     * Keeps the views found when the row was inflated, plus the nested list's adapter, so a
     * recycled row can be bound again without new lookups.
     */
    public class ViewHolder {
        public View view_title;

        public TextView tv_goodsName;
        public TextView tv_goodsPrice;
        public TextView tv_amount;//数量
        public TextView tv_way;
        public TextView tv_subtotal;

        public TextView tv_refundsMsg;

        public LinearLayout ll_current_price_msg;
        public TextView tv_current_price_msg;

        public MyListView lv_specification;
        public TextView tv_mark;

        public ListView lv;
        public OrderDetailsInnerAdapter innerAdapter;
        public View line;
    }
}
