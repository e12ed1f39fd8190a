/*
 * Shows a list of strings as tappable button rows and passes the tapped row view and its position
 * to one listener.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;

import java.util.ArrayList;

/**
 * 更多Btn
 */
public class MoreBtnAdapter extends RecyclerView.Adapter<MoreBtnAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> items;

    public MoreBtnAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.item_more_btn, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {

        String text = items.get(position);

        vh.tv_text.setText(text);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is called without a check, so setOnItemClickLitener must be called
                // before any row can be tapped. The position passed is the one this row was bound
                // with.
                mOnItemClickLitener.onItemClick(vh.itemView,position);

            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as RecyclerView.ViewHolder's own itemView, which this field hides
         * within this class.
         */
        public View itemView;
        public TextView tv_text;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            tv_text=(TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    //自定义的事件接口
    public interface OnItemClickLitener{
        void onItemClick(View view,int position);
    }

    private OnItemClickLitener mOnItemClickLitener;
    //自定义的设置监听的方法
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener=mOnItemClickLitener;
    }
}
