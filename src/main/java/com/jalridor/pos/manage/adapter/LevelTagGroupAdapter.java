/*
 * Renders a grouped list in which each LevelTagGroupBean is either a single level row or a group
 * with an optional title and a nested list of its levels or tags. Each view holder owns one nested
 * LevelTagAdapter and its backing list, built once in the constructor and refilled on every bind.
 * Highlighting compares against the typeId of the member-manage fragment reached through the
 * ManageActivity. Nested clicks go to CommonFileds.memberManageFragment and then redraw the nested
 * list, and the manage icon opens level or tag management depending on which list the group
 * carries.
 */
package com.jalridor.pos.manage.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.MyDividerItemDecoration;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.LevelTagGroupBean;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberTag;
import com.view.MyRecycleView;

import java.util.ArrayList;
import java.util.List;

public class LevelTagGroupAdapter extends RecyclerView.Adapter<LevelTagGroupAdapter.ViewHolder> {
    private ArrayList<LevelTagGroupBean> items = null;
    /**
     * Typed as ManageActivity rather than Context, because binding and the manage icon reach the
     * member-manage fragment through its manageFragment field.
     */
    private ManageActivity context = null;
    public  OnItemClickListener listener;


    public LevelTagGroupAdapter(ManageActivity context, ArrayList<LevelTagGroupBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_leveltag_group, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Delegates to the base class, which calls the two-argument bind below, so payloads never
        // cause a partial update.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        final LevelTagGroupBean item = items.get(position);
        // Every part is hidden first, because the same holder can be reused for a level row after
        // showing a group, or the reverse.
        vh.ll_level.setVisibility(View.GONE);
        vh.rl_title.setVisibility(View.GONE);
        vh.recyclerView.setVisibility(View.GONE);
        vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        // A non-null level means a single level row; otherwise the bean is treated as a group even
        // if both lists are null.
        if(item.level!=null){
            vh.tv_name.setText(item.level.memclassname);
            vh.tv_count.setText("("+item.level.memclass_count+")");
            vh.ll_level.setVisibility(View.VISIBLE);
            if(item.level.type_id.equals(context.manageFragment.memberManageFragment.typeId)){
                vh.view.setBackgroundColor(Color.parseColor("#FFE5BB"));
            }
        }else{
            vh.ll_level.setVisibility(View.GONE);
            // With no title the header stays hidden, but the nested list is still bound.
            if(item.title!=null){
                vh.tv_title.setText(item.title);
                vh.rl_title.setVisibility(View.VISIBLE);
                vh.rl_title.setBackgroundColor(Color.parseColor("#DEDEDE"));
            }
            showLevelTag(item,vh);
        }


        vh.iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alLevel is checked first, so a group carrying both lists opens level management;
                // with neither, the click does nothing.
                if(item.alLevel!=null){
                    context.manageFragment.memberManageFragment.gotoLevelManageActivity();
                }else if(item.alTag!=null){
                    context.manageFragment.memberManageFragment.gotoTagManageActivity();
                }
            }
        });

        // position is the index captured at bind time.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClick(position);
                }
            }
        });
    }

    private void showLevelTag(LevelTagGroupBean item, ViewHolder vh) {
        // isExpand only toggles visibility; the nested data is loaded either way, so expanding
        // later needs no reload.
        if(item.isExpand){
            vh.recyclerView.setVisibility(View.VISIBLE);
        }else{
            vh.recyclerView.setVisibility(View.GONE);
        }

        vh.adapter.levelTagGroupBean=item;

        // Levels take precedence over tags. If both are null the nested adapter is not updated and
        // keeps whatever entries the recycled holder showed before.
        if(item.alLevel!=null){
            vh.adapter.updataDataLevel(item.alLevel);
        }else if(item.alTag!=null){
            vh.adapter.updataDataTag(item.alTag);
        }
    }




    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name;
        public TextView tv_count;
        public LinearLayout ll_level;
        public MyRecycleView recyclerView;
        public RelativeLayout rl_title;
        public ImageView iv_manage;
        public TextView tv_title;
        public LevelTagAdapter adapter;
        /**
         * Backing list shared with the nested adapter; its update methods refill this object, so
         * the nested click handler can index it by position.
         */
        public ArrayList<Object> alItem=new ArrayList<>();

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
            iv_manage = (ImageView) view.findViewById(R.id.iv_manage);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            recyclerView = (MyRecycleView) view.findViewById(R.id.recyclerView);

            // Vertical nested list with a divider drawn from bg_order_divider2.
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(context, RecyclerView.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider2));
            recyclerView.addItemDecoration(dividerItemDecoration);
            // One nested adapter per holder, reused across binds; context is the outer field, so
            // the outer constructor must have run first.
            adapter=new LevelTagAdapter(context,alItem);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new LevelTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // alItem mirrors the nested adapter's items, so the nested position picks the
                    // clicked level or tag.
                    Object o = alItem.get(position);
                    if(o instanceof MemberLevel.Level){
                        MemberLevel.Level level = (MemberLevel.Level) o;
                        CommonFileds.memberManageFragment.doAfterItemClick(level);
                    }else if(o instanceof MemberTag){
                        MemberTag tag = (MemberTag) o;
                        CommonFileds.memberManageFragment.doAfterItemClick(tag);
                    }
                    // Redraws all nested rows, so each highlight is recomputed against the
                    // fragment's typeId after the click has been handled.
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }
}
