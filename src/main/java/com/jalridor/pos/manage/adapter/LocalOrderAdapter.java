/*
 * Shows locally stored orders as RecyclerView rows and forwards row actions to whichever host
 * created the adapter, a LocalOrderListFragment or an UploadLocalOrderDialog. Each bound row gets
 * its text from the order's msg fields and a status label, then three click listeners: upload,
 * refund and row tap. When both hosts are given the fragment wins, and with neither the taps do
 * nothing. The list passed to the constructor is kept by reference, so updateData changes that
 * same list in place before asking for a full redraw.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.UploadLocalOrderDialog;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.LocalOrderListFragment;

import java.util.ArrayList;

public class LocalOrderAdapter extends RecyclerView.Adapter<LocalOrderAdapter.StoreViewHolder>{
    private Context context;
    private LocalOrderListFragment fragment;
    private UploadLocalOrderDialog dialog;
    /**
     * Backing list; must not be null when updateData runs, because it is cleared without a check.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> beans;

    public LocalOrderAdapter(Context context,LocalOrderListFragment fragment,UploadLocalOrderDialog dialog,ArrayList<OrderHistoryResponse.OrderBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.dialog = dialog;
        this.beans = beans;
    }

    /**
     * Replaces the contents rather than the reference, so a null argument just leaves the list
     * empty; notifyDataSetChanged then rebinds every visible row.
     */
    public void updateData(ArrayList<OrderHistoryResponse.OrderBean> beans) {
        this.beans.clear();
        if(beans != null) {
            this.beans.addAll(beans);
        }
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_local_order_item, parent, false);
        return new LocalOrderAdapter.StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreViewHolder vh, int position) {
        final OrderHistoryResponse.OrderBean bean = beans.get(position);
        vh.tv_order_msg1.setText(CommonUtils.fromHtml(bean.msg1));
        vh.tv_order_msg2.setText(CommonUtils.fromHtml(bean.msg2));
        // Rows are recycled, so both branches set the status text, refund button and msg3
        // visibility explicitly; otherwise a row could keep the state of the order it showed
        // before. Status 5 gets the all-refunded label and no refund button, and msg3 shows only
        // when it has non-blank text.
        if(bean.order_status == 5) {
            vh.tv_status.setText(R.string.str_refunds_all);
            vh.tv_refund.setVisibility(View.GONE);
            if (bean.msg3 != null && bean.msg3.trim().length() > 0) {
                vh.tv_order_msg3.setVisibility(View.VISIBLE);
                vh.tv_order_msg3.setText(CommonUtils.fromHtml(bean.msg3));
            } else {
                vh.tv_order_msg3.setVisibility(View.GONE);
            }
        } else {
            vh.tv_status.setText(R.string.str_paid);
            vh.tv_refund.setVisibility(View.VISIBLE);
            vh.tv_order_msg3.setVisibility(View.GONE);
        }

        vh.tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment != null) {
                    fragment.uploadLocalOrder(bean);
                } else if(dialog != null) {
                    dialog.uploadLocalOrder(bean);
                }
            }
        });
        vh.tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment != null){
                    // The dialog is tagged with the holder's current adapter position, read at
                    // click time rather than the bound position, so it follows later moves;
                    // RecyclerView gives -1 if the row is no longer in the adapter. The message is
                    // filled with the order's parent_order_sn.
                    fragment.promptDialog.showDialog(vh.getAdapterPosition(), context.getString(R.string.str_tips29, bean.parent_order_sn),
                            CommonFileds.DialogType.TYPE_CONFIRM);
                } else if(dialog != null){
                    dialog.promptDialog.showDialog(vh.getAdapterPosition(), context.getString(R.string.str_tips29, bean.parent_order_sn),
                            CommonFileds.DialogType.TYPE_CONFIRM);
                }
            }
        });
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment != null) {
                    fragment.goToSeeDetails(bean);
                } else if(dialog != null) {
                    dialog.goToSeeDetails(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_order_msg1,tv_order_msg2,tv_upload,tv_refund,tv_status,tv_order_msg3;

        public StoreViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
            tv_order_msg1 = view.findViewById(R.id.tv_order_msg1);
            tv_order_msg2 = view.findViewById(R.id.tv_order_msg2);
            tv_upload = view.findViewById(R.id.tv_upload);
            tv_refund = view.findViewById(R.id.tv_refund);
            tv_status = view.findViewById(R.id.tv_status);
            tv_order_msg3 = view.findViewById(R.id.tv_order_msg3);

            // Upload and refund are made clickable and given the ripple effect once per holder,
            // not on every bind; their click listeners are reset in onBindViewHolder.
            tv_upload.setClickable(true);
            tv_refund.setClickable(true);
            CommonUtils.setWaterRippleForView(context,tv_upload);
            CommonUtils.setWaterRippleForView(context,tv_refund);
        }


    }
}
