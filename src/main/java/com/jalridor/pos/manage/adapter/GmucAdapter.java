/*
 * Lists member cards with their class name, card code and a colored status text, backed by a list
 * that updateData refills in place.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;
import java.util.List;

public class GmucAdapter extends RecyclerView.Adapter<GmucAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller also holds this list; updateData changes this same instance rather than replacing
     * it.
     */
    private ArrayList<MemberApplyList.MemberCardBean> gmucs;

    public GmucAdapter(Context context, ArrayList<MemberApplyList.MemberCardBean> gmucs) {
        this.context = context;
        this.gmucs = gmucs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gmuc_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Passes straight to the base class, which binds through the two-argument overload, so
     * payload-based partial updates are treated as full rebinds.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        MemberApplyList.MemberCardBean bean = gmucs.get(position);
        vh.tv_memclassname.setText(bean.memclassname);
        vh.tv_classmember_code.setText(bean.classmember_code);
        // status1 of 1 is normal, in green, and 2 is expired, in red; every other value, including
        // 0, is shown as disabled, in red.
        if (bean.status1 == 1) {
            vh.tv_status_text.setTextColor(Color.parseColor("#00A835"));
            vh.tv_status_text.setText(context.getString(R.string.str_normal));
        } else if (bean.status1 == 2) {
            vh.tv_status_text.setTextColor(Color.parseColor("#ff0000"));
            vh.tv_status_text.setText(context.getString(R.string.str_expired1));
        } else {
            vh.tv_status_text.setTextColor(Color.parseColor("#ff0000"));
            vh.tv_status_text.setText(context.getString(R.string.str_disabled));
        }
    }

    @Override
    public int getItemCount() {
        return gmucs.size();
    }

    /**
     * Clears the adapter's own list before copying, so the argument must be a different list;
     * passing the same instance would leave it empty. Passing null just clears the list.
     */
    public void updateData(ArrayList<MemberApplyList.MemberCardBean> gmucs) {
        this.gmucs.clear();
        if (gmucs != null) {
            this.gmucs.addAll(gmucs);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_memclassname;
        public TextView tv_classmember_code;
        public TextView tv_status_text;

        /**
         * Child views are resolved once per inflated row.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_memclassname = view.findViewById(R.id.tv_memclassname);
            tv_classmember_code = view.findViewById(R.id.tv_classmember_code);
            tv_status_text = view.findViewById(R.id.tv_status_text);
        }
    }
}
