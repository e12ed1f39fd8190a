/*
 * Renders the same grouped level and tag list as the fragment version, but for the two
 * member-manage activities. The flag picks which one: "whatsapp" casts the context to
 * MemberManageWhatsAppActivity, and anything else casts it to MemberManageActivity. That activity
 * supplies the typeId for highlighting and receives the nested item clicks. Each holder builds a
 * nested LevelTagActivityAdapter and passes it both activity references, one of them null, so the
 * nested rows read the same selection.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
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
import com.jalridor.pos.common.MyDividerItemDecoration;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.bean.LevelTagGroupBean;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberTag;
import com.view.MyRecycleView;

import java.util.ArrayList;
import java.util.List;

public class LevelTagGroupManageAdapter extends RecyclerView.Adapter<LevelTagGroupManageAdapter.ViewHolder> {
    private ArrayList<LevelTagGroupBean> items = null;
    private Context context = null;
    public  OnItemClickListener listener;
    private MemberManageActivity activity;
    private MemberManageWhatsAppActivity activity_whatsapp;
    private String typeId;
    /**
     * Read on every bind and every nested click to choose between the two activities.
     */
    private String flag;

    /**
     * context must be the activity type matching flag, or the cast throws ClassCastException. The
     * check is null-safe, so a null flag takes the MemberManageActivity branch.
     */
    public LevelTagGroupManageAdapter(Context context, ArrayList<LevelTagGroupBean> items, String flag) {
        this.context = context;
        this.items = items;
        this.flag=flag;
        if("whatsapp".equals(flag)){
            activity_whatsapp=(MemberManageWhatsAppActivity)context;
        }else{
            activity=(MemberManageActivity)context;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_leveltag_group, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Passes straight to the base class, which ends in the two-argument bind, so every update
        // is a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        final LevelTagGroupBean item = items.get(position);
        // Hide everything first, since one holder can alternate between a level row and a group
        // row.
        vh.ll_level.setVisibility(View.GONE);
        vh.rl_title.setVisibility(View.GONE);
        vh.recyclerView.setVisibility(View.GONE);
        vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        if(item.level!=null){
            vh.tv_name.setText(item.level.memclassname);
            vh.tv_count.setText("("+item.level.memclass_count+")");
            vh.ll_level.setVisibility(View.VISIBLE);

            // typeId is read fresh from whichever activity the flag picked.
            if("whatsapp".equals(flag)){
                typeId=activity_whatsapp.typeId;
            }else{
                typeId=activity.typeId;
            }
            // Highlight applies only to single level rows here; nested rows do their own
            // comparison in LevelTagActivityAdapter.
            if(item.level.type_id.equals(typeId)){
                vh.view.setBackgroundColor(Color.parseColor("#FFE5BB"));
            }
        }else{
            // A null level means a group row, even when both of its lists are null.
            vh.ll_level.setVisibility(View.GONE);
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
            }
        });

        // Forwards the index captured at bind time, if a listener has been set.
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
        // Only visibility depends on isExpand; the nested list is filled even while collapsed.
        if(item.isExpand){
            vh.recyclerView.setVisibility(View.VISIBLE);
        }else{
            vh.recyclerView.setVisibility(View.GONE);
        }

        // Stores the group on the nested adapter's public field.
        vh.adapter.levelTagGroupBean=item;

        // alLevel wins over alTag. With neither set, the nested adapter keeps the entries of the
        // last group this holder showed.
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
        public LevelTagActivityAdapter adapter;
        /**
         * Same object the nested adapter holds, so nested click positions index into it directly.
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

            // Nested list is vertical and uses bg_order_divider2 as its divider.
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(context, RecyclerView.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider2));
            recyclerView.addItemDecoration(dividerItemDecoration);
            // activity and activity_whatsapp are fields the outer constructor already set, so
            // exactly one is non-null here, as LevelTagActivityAdapter needs in order to read
            // typeId.
            adapter=new LevelTagActivityAdapter(context,alItem,activity,activity_whatsapp);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new LevelTagActivityAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The entry is looked up in alItem by the nested position, then routed to the
                    // activity picked by the flag.
                    Object o = alItem.get(position);
                    if(o instanceof MemberLevel.Level){
                        MemberLevel.Level level = (MemberLevel.Level) o;
                        if("whatsapp".equals(flag)){
                            activity_whatsapp.doAfterItemClick(level);
                        }else{
                            activity.doAfterItemClick(level);
                        }
                    }else if(o instanceof MemberTag){
                        MemberTag tag = (MemberTag) o;
                        if("whatsapp".equals(flag)){
                            activity_whatsapp.doAfterItemClick(tag);
                        }else{
                            activity.doAfterItemClick(tag);
                        }
                    }
                    // Rebinds the nested rows so their highlight follows the activity's typeId
                    // after the click.
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }
}
