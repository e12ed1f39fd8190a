/*
 * Supplies price-card cells for a RecyclerView of dining tables, inflating dine_table_item for
 * each row and passing that position's TableBean to handleBind. Sizing is fixed in the
 * constructor: the width is itemSize and the height is 120 dp on pads or 130 dp on phones, applied
 * to each holder's ll_main.
 */
package com.jalridor.pos.dine.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.List;

public class TableAdapterNewWithPrice extends RecyclerView.Adapter<TableAdapterNewWithPrice.TableViewHolder> {
    private List<TableBean> tableBeans;
    private DineActivity context;
    private DineFragment fragment;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams itemParamsLL;

    /**
     * Same view-type codes as TableAdapterNewCard; this class declares no getItemViewType, so
     * onCreateViewHolder receives RecyclerView's default type 0.
     */
    private final int TABLE_FLAG_COUNT_1 = 1;
    private final int TABLE_FLAG_COUNT_OTHER = 2;
    private int clickNum = 0;
    private Handler handler = new Handler();

    /**
     * Unlike TableAdapterNewCard, no margins or header params are set here; only the item height
     * depends on CommonFileds.isPad.
     */
    public TableAdapterNewWithPrice(DineActivity context, DineFragment fragment, List<TableBean> tableBeans, int itemSize) {
        this.context = context;
        this.fragment = fragment;
        this.tableBeans = tableBeans;
        if (CommonFileds.isPad) {
            this.itemParams = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 120));
        } else {
            this.itemParams = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 130));
        }
    }


    @Override
    public TableAdapterNewWithPrice.TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dine_table_item, parent, false);
        return new TableAdapterNewWithPrice.TableViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final TableAdapterNewWithPrice.TableViewHolder vh, int position) {
        final TableBean tableBean = this.tableBeans.get(position);
        handleBind(vh, tableBean);
    }

    private void handleBind(final TableAdapterNewWithPrice.TableViewHolder vh, final TableBean tableBean) {
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return tableBeans == null ? 0 : tableBeans.size();
    }


    public class TableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public int viewType;
        public LinearLayout ll_main;
        public LinearLayout ll;
        public LinearLayout ll_title;
        public TextView tv_title1;
        public TextView tv_title2;
        public LinearLayout ll_content1;
        public TextView tv_content1;
        public TextView tv_cut;
        public TextView tv_value1;
        public TextView tv_bottom_content1;
        public TextView tv_bottom_value1;
        public TextView tv_bottom_content2;
        public TextView tv_bottom_value2;

        public TableViewHolder(View view, int viewType) {
            super(view);
            this.view = view;
            this.viewType = viewType;

            ll_main = view.findViewById(R.id.ll_main);

            // Every holder shares the one itemParams instance, giving all cells the same width and
            // height.
            ll_main.setLayoutParams(itemParams);
        }
    }
}
