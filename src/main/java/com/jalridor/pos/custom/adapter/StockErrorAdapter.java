/*
 * Shows the goods that failed a stock check, one row per CheckPayCard_Dine.StockErrorGoods, with
 * its id, name, requested quantity and available stock. updateData replaces the adapter's list and
 * redraws it. getView recycles rows through a ViewHolder tag and alternates two translucent
 * backgrounds by position.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.bean.CheckPayCard_Dine;

import java.util.ArrayList;

//库存错误商品列表适配器
public class StockErrorAdapter extends BaseAdapter{

    /**
     * Two row background colors and the red used for the stock column, read once from resources.
     */
    private int color_66828282, color_66D8D8D8, color_FF3B30;

    private Context context;
    private ArrayList<CheckPayCard_Dine.StockErrorGoods> goodsBeans ;

    public StockErrorAdapter(Context context) {
        initValues(context);
    }

    private void initValues(Context context){
        this.context = context ;

        goodsBeans = new ArrayList<>();

        Resources res = context.getResources() ;
        color_66828282 = res.getColor(R.color.color_66828282);
        color_66D8D8D8 = res.getColor(R.color.color_66D8D8D8);
        color_FF3B30 = res.getColor(R.color.color_FF3B30);
    }

    /**
     * Copies the entries into the adapter's own list; passing null clears it.
     */
    public void updateData(ArrayList<CheckPayCard_Dine.StockErrorGoods> goodsBeans){
        this.goodsBeans.clear();
        if(goodsBeans != null){
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh ;
        if(view == null){
            view = View.inflate(context, R.layout.stock_error_item, null);
            vh = new ViewHolder();
            vh.tv_id = (TextView) view.findViewById(R.id.tv_id);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_need_count = (TextView) view.findViewById(R.id.tv_need_count);
            vh.tv_stock_count = (TextView) view.findViewById(R.id.tv_stock_count);
            // The color is set only when the row is first inflated, because the stock column is
            // always red and recycled rows keep it.
            vh.tv_stock_count.setTextColor(color_FF3B30);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        CheckPayCard_Dine.StockErrorGoods goodsBean = goodsBeans.get(i);
        // Appending "" turns each field into text whatever its type, so a numeric field is shown
        // as a number rather than being taken by setText as a resource id.
        vh.tv_id.setText(goodsBean.goods_id+"");
        vh.tv_name.setText(goodsBean.goods_name + "");
        vh.tv_need_count.setText(goodsBean.qty + "");
        vh.tv_stock_count.setText(goodsBean.stock + "");

        // Even positions use color_66D8D8D8 and odd positions use color_66828282, so rows 0, 2 and
        // 4 share one shade.
        if(i%2 == 0){
            view.setBackgroundColor(color_66D8D8D8);
        }else{
            view.setBackgroundColor(color_66828282);
        }
        return view;
    }

    private void setText(TextView tv, SpannableString msg) {
        tv.setText(msg);
    }

    @Override
    public int getCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsBeans == null ? null : goodsBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder{
        public TextView tv_id, tv_name, tv_need_count, tv_stock_count;
    }

}
