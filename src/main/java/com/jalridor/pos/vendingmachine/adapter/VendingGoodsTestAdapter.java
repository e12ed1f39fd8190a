/*
 * Shows a list of row/column label strings as tappable cells, one cell per string in the
 * constructor's list, and passes the tapped label to an optional listener. Each bind sets the cell
 * text and attaches a click handler to the cell's MyFrameLayout.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.view.MyFrameLayout;

import java.util.List;

public class VendingGoodsTestAdapter extends RecyclerView.Adapter<VendingGoodsTestAdapter.VendingGoodsViewHolder> {
    private Context context;
    private List<String> row_col;
    private OnVendingGoodsTestListener onVendingGoodsTestListener;

    public void setOnVendingGoodsTestListener(OnVendingGoodsTestListener onVendingGoodsTestListener) {
        this.onVendingGoodsTestListener = onVendingGoodsTestListener;
    }

    /**
     * Receives exactly the string shown in the tapped cell.
     */
    public interface OnVendingGoodsTestListener {
        void onVendingGoodsClick(String row_col);
    }

    public VendingGoodsTestAdapter(Context context, List<String> row_col) {

        this.context = context;
        this.row_col = row_col;
    }

    @Override
    public VendingGoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Passing the parent with false applies the item's layout params without attaching it,
        // leaving attachment to RecyclerView.
        view = LayoutInflater.from(context).inflate(R.layout.vending_goods_test_item, viewGroup, false);
        return new VendingGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VendingGoodsViewHolder viewHolder, int position) {
        final String str_row_col = row_col.get(position);
        viewHolder.tv_row_col.setText(str_row_col);

        viewHolder.myFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, so one set after binding still gets
                // clicks; with none set, a click does nothing.
                if (onVendingGoodsTestListener != null) {
                    onVendingGoodsTestListener.onVendingGoodsClick(str_row_col);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return row_col.size();
    }

    public class VendingGoodsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_row_col;
        MyFrameLayout myFrameLayout;

        public VendingGoodsViewHolder(View itemView) {
            super(itemView);
            tv_row_col = (TextView) itemView.findViewById(R.id.tv_row_col);
            myFrameLayout = (MyFrameLayout) itemView.findViewById(R.id.myFrameLayout);
        }
    }
}
