/*
 * Lists statement lines from StatementDialog.StatementBean in a ListView, in one of two styles
 * chosen by textSize. Callers push rows through updateData, which copies them into the adapter's
 * own list and triggers a redraw. getView then reuses row views through a ViewHolder tag and
 * restyles each row from its bean. A row whose count is null is a summary line showing only a name
 * and a right-aligned amount; other rows also show a count and a discounted price. Colors and dp
 * paddings are read once in initValues, so binding only applies cached values.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.StatementDialog;

import java.util.ArrayList;

//账单适配器
public class StatementAdapter extends BaseAdapter {

    /**
     * Text size in raw pixels for the large style; it stays 0 with the one-argument constructor,
     * which makes getView use the small style.
     */
    private int textSize ;
    private int color_FFFFFF, color_E2E2E0;
    /**
     * Paddings of 5dp and 10dp are converted to pixels once and reused for every row.
     */
    private int dp5, dp10;

    private Context context;
    private ArrayList<StatementDialog.StatementBean> beans ;

    public StatementAdapter(Context context) {
        initValues(context);
    }

    public StatementAdapter(Context context, int textSize) {
        this.textSize = textSize;
        initValues(context);
    }

    private void initValues(Context context){
        this.context = context ;
        beans = new ArrayList<>();

        Resources res = context.getResources() ;
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        color_E2E2E0 = res.getColor(R.color.color_E2E2E0);

        dp5 = CommonUtils.dp2px(context, 5);
        dp10 = CommonUtils.dp2px(context, 10);

    }

    /**
     * Copies the given references into the adapter's own list, so later changes to the caller's
     * list do not show until the next call; passing null just empties the list.
     */
    public void updateData(ArrayList<StatementDialog.StatementBean> beans){
        this.beans.clear();
        if(beans != null){
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh ;
        if(view == null){
            view = View.inflate(context, R.layout.layout_statement_item, null);
            vh = new ViewHolder();
            // The looked-up views are stored in the holder and attached as the view's tag, so
            // recycled rows skip findViewById.
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_count = (TextView) view.findViewById(R.id.tv_count);
            vh.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            vh.tv_discounted_price = (TextView) view.findViewById(R.id.tv_discounted_price);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        StatementDialog.StatementBean newBean = beans.get(i);

        vh.tv_name.setText(newBean.name);

        // Both branches set visibility and gravity explicitly, because a recycled view may still
        // carry the other branch's state.
        if (newBean.count == null) {
            vh.tv_count.setVisibility(View.GONE);
            vh.tv_discounted_price.setVisibility(View.GONE);
            vh.tv_amount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            vh.tv_count.setVisibility(View.VISIBLE);
            vh.tv_count.setText(newBean.count);

            vh.tv_discounted_price.setVisibility(View.VISIBLE);
            vh.tv_discounted_price.setText(CommonUtils.doubleToString(newBean.gouwuka_price));
            vh.tv_amount.setGravity(Gravity.CENTER);
        }

        vh.tv_amount.setText(newBean.amount);


        // Sizes are applied as raw pixels, so the caller must pass textSize already converted;
        // here even rows are white and odd rows grey, e.g. row 0 white and row 1 grey.
        if(textSize>0){ // 计算总计,应付总计,已付总计,找零总计 等数据的显示样式,(字体大,需要区分行)
            vh.tv_name.setPadding(dp10, dp5, dp5, dp5);
            vh.tv_count.setPadding(dp5, dp5, dp5, dp5);
            vh.tv_amount.setPadding(dp5, dp5, dp10, dp5);
            vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            vh.tv_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            vh.tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if(i%2 == 0){
                view.setBackgroundColor(color_FFFFFF);
            }else{
                view.setBackgroundColor(color_E2E2E0);
            }
        }else{ // 其它数据的显示样式(字体小,不需要区分行)
            // Summary rows get side padding only, while item rows get zero padding, which also
            // clears any padding left over from a recycled large-style row.
            if(newBean.count == null){ // 总计 , 折扣 , 折扣前金额
                vh.tv_name.setPadding(dp10, 0, dp5, 0);
                vh.tv_count.setPadding(dp5, 0, dp5, 0);
                vh.tv_amount.setPadding(dp5, 0, dp10, 0);
            }else{
                vh.tv_name.setPadding(0, 0, 0, 0);
                vh.tv_count.setPadding(0, 0, 0, 0);
                vh.tv_amount.setPadding(0, 0, 0, 0);
            }
            // This is the reverse of the large style: row 0 is grey and row 1 is white.
            if(i%2 == 0){
                view.setBackgroundColor(color_E2E2E0);
            }else{
                view.setBackgroundColor(color_FFFFFF);
            }
        }
        return view;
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

    public class ViewHolder{
        public TextView tv_name, tv_count, tv_amount, tv_discounted_price;
    }
}
