/*
 * Renders member applications as RecyclerView cards with avatar, name, phone, spending total,
 * order count, status, tags and a nested gmuc list. Each bind resets the optional views, fills
 * them from one MemberApplyBean and wires two actions: the more button, which asks the fragment to
 * select the member and opens an options popup, and a whole-row tap passed to an optional
 * OnItemClickListener. Each holder owns its own nested adapters, which are refilled on every bind.
 * The host must set the public fragment field before any more button is tapped, and may set
 * base_curr to prefix prices.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FlowLayoutManager;
import com.jalridor.pos.custom.popup.MemberListItemMoreOptionsPopupWindow;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.MyRecycleView;
import com.view.NoTouchMyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
    public MemberManageFragment fragment;
    private Context context; //上下文环境
    private ArrayList<MemberApplyList.MemberApplyBean> members;
    /**
     * Currency prefix for the spending total; when null the total is shown bare.
     */
    public String base_curr;
    private MemberListItemMoreOptionsPopupWindow moreOptionsPopupWindow;
    /**
     * Optional callback for row taps; the bind checks it for null before calling.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Members list kept by reference; must be non-null since getItemCount and updateData use it
     * without checks.
     */
    public MemberAdapter(Context context, ArrayList<MemberApplyList.MemberApplyBean> members) {
        this.context = context;
        this.members = members;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payloads are read as a Bundle, and only the first one is looked at.
            Bundle bundle = (Bundle) payloads.get(0);
            MemberApplyList.MemberApplyBean newMember = members.get(position);

            for (String key : bundle.keySet()) {
                switch (key) {
                    case "":
                        break;
                }
            }
        }
    }



    @Override
    public void onBindViewHolder(@NonNull final ViewHolder vh, final int position) {
        final MemberApplyList.MemberApplyBean theMember = members.get(position);
        handleBind(vh, position, theMember);
    }

    private void handleBind(@NonNull final ViewHolder vh, final int position, final MemberApplyList.MemberApplyBean theMember) {
        // A localIcon path takes priority and is loaded from file with Glide; otherwise the remote
        // icon goes through CommonUtils with the default member drawable.
        if(theMember.localIcon == null){
            CommonUtils.loadImageGlide(context, theMember.icon, vh.iv_icon, R.drawable.icon_member_big);
        } else {
            Glide.with(context).load(new File(theMember.localIcon)).into(vh.iv_icon);
        }

        // Hides every optional field first because holders are recycled; each field is shown again
        // only if this member has a value, so a name from an earlier member never stays on this
        // row.
        vh.tv_name.setVisibility(View.GONE);
        vh.tv_mobilenum.setVisibility(View.GONE);
        vh.tv_all_sell_price.setVisibility(View.GONE);
        vh.tv_order_count.setVisibility(View.GONE);
        vh.tv_belongings_selfkeep.setVisibility(View.GONE);

        if(theMember.fullname != null && theMember.fullname.trim().length() > 0) {
            vh.tv_name.setText(theMember.fullname);
            vh.tv_name.setVisibility(View.VISIBLE);
        }

        if(theMember.mobilenum != null && theMember.mobilenum.trim().length() > 0) {
            // Wrapped in full-width brackets, e.g. mobilenum 5551234 shows as （5551234）.
            vh.tv_mobilenum.setText("（" + theMember.mobilenum + "）");
            vh.tv_mobilenum.setVisibility(View.VISIBLE);
        }

        // With base_curr "$" and a total of 120 the label reads $120; the order count follows as
        // "/4" for four orders.
        if(base_curr != null){
            vh.tv_all_sell_price.setText(base_curr + theMember.all_sell_price);
        }else{
            vh.tv_all_sell_price.setText(theMember.all_sell_price);
        }
        vh.tv_all_sell_price.setVisibility(View.VISIBLE);
        vh.tv_order_count.setText("/" + theMember.order_count);
        vh.tv_order_count.setVisibility(View.VISIBLE);

        if(theMember.belongings_selfkeep != null && theMember.belongings_selfkeep.trim().length() > 0) {
            vh.tv_belongings_selfkeep.setText(theMember.belongings_selfkeep);
            vh.tv_belongings_selfkeep.setVisibility(View.VISIBLE);
        }

        // Status 1 is shown in red with the to-be-reviewed text; any other statusid counts as
        // audited and shows in green.
        if(theMember.statusid == 1) {
            vh.tv_status_text.setText(R.string.str_to_be_reviewed);
            vh.tv_status_text.setTextColor(Color.parseColor("#ff0000"));
        } else {
            vh.tv_status_text.setText(R.string.str_audited);
            vh.tv_status_text.setTextColor(Color.parseColor("#00ff00"));
        }

        vh.ll_more.setTag(theMember);
        vh.ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection happens before the popup opens. A new popup is built on every tap from
                // CommonFileds.manageActivity and the member's alDoType, given a back-reference to
                // this adapter, and shown at the tapped view with an x offset of 100.
                fragment.doSelect(theMember);
                if(moreOptionsPopupWindow != null){
                    moreOptionsPopupWindow = null;
                }
                moreOptionsPopupWindow = new MemberListItemMoreOptionsPopupWindow(CommonFileds.manageActivity,theMember.alDoType,theMember);
                moreOptionsPopupWindow.memberAdapter = MemberAdapter.this;
                int xoff = 100;
                moreOptionsPopupWindow.showPopupWindow(v,xoff);
            }
        });

        getTagStr(theMember, vh);
        showGmucList(theMember,vh);

        // Background follows the member's isSelect flag, yellow when set and white otherwise.
        if(theMember.isSelect) {
            vh.view.setBackgroundResource(R.drawable.bg_all_yellow);
        } else {
            vh.view.setBackgroundResource(R.drawable.bg_all_white);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Passes the position captured when the row was bound, not the holder's
                    // current adapter position.
                    listener.onClick(position);
                }
            }
        });
    }

    /**
     * Replaces the contents of the shared list in place, and a null argument just clears it; every
     * row is then rebound.
     */
    public void updateData(ArrayList<MemberApplyList.MemberApplyBean> members) {
        this.members.clear();
        if(members != null) {
            this.members.addAll(members);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Joins keyword captions with " | " after the localized tag label, e.g. captions VIP and New
     * give "<label>：VIP | New". The text is also saved to tagsStr; with no keywords tagsStr gets
     * only the label and the tag view is hidden.
     */
    private String getTagStr(MemberApplyList.MemberApplyBean theMember, MemberAdapter.ViewHolder vh) {
        String str = context.getString(R.string.str_tag)+"：";

        if(theMember.keyword_list != null && theMember.keyword_list.size() > 0){
            for (int i=0;i<theMember.keyword_list.size();i++){
                if(i == theMember.keyword_list.size()-1){
                    str +=  theMember.keyword_list.get(i).keywordcaption;
                }else{
                    str +=  theMember.keyword_list.get(i).keywordcaption+" | ";
                }
            }
            vh.tv_tag.setText(str);
            vh.tv_tag.setVisibility(View.VISIBLE);
        }else{
            vh.tv_tag.setVisibility(View.GONE);
        }

        theMember.tagsStr = str;
        return str;
    }

    private void showTagList(MemberApplyList.MemberApplyBean theMember, MemberAdapter.ViewHolder vh) {
        if(theMember.keyword_list != null && theMember.keyword_list.size() > 0){
            vh.rv_tag.setVisibility(View.VISIBLE);
            vh.tagAdatper.updateData( theMember.keyword_list);
        }else{
            vh.rv_tag.setVisibility(View.GONE);
        }
    }

    /**
     * The divider line and gmuc list show together only when the member has gmuc entries; the
     * holder's adapter is refilled so a recycled row drops the previous member's entries.
     */
    private void showGmucList(MemberApplyList.MemberApplyBean theMember, MemberAdapter.ViewHolder vh) {
        if(theMember.gmuc_list != null && theMember.gmuc_list.size() > 0){
            vh.tv_line.setVisibility(View.VISIBLE);
            vh.rv_gmuc.setVisibility(View.VISIBLE);
            vh.gmucAdapter.updateData(theMember.gmuc_list);
        }else{
            vh.tv_line.setVisibility(View.GONE);
            vh.rv_gmuc.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView iv_icon,iv_more;
        public LinearLayout ll_more;
        public TextView tv_name,tv_mobilenum,tv_all_sell_price,tv_order_count,tv_status_text,tv_belongings_selfkeep,tv_tag,tv_line;
        public MyRecycleView rv_tag;
        public ListMemberTagAdapter tagAdatper;

        public NoTouchMyRecyclerView rv_gmuc;
        public GmucAdapter gmucAdapter;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
            iv_icon = view.findViewById(R.id.iv_icon);
            iv_more = view.findViewById(R.id.iv_more);
            ll_more = view.findViewById(R.id.ll_more);
            tv_name = view.findViewById(R.id.tv_name);
            tv_mobilenum = view.findViewById(R.id.tv_mobilenum);
            tv_all_sell_price = view.findViewById(R.id.tv_all_sell_price);
            tv_order_count = view.findViewById(R.id.tv_order_count);
            tv_status_text = view.findViewById(R.id.tv_status_text);
            tv_belongings_selfkeep = view.findViewById(R.id.tv_belongings_selfkeep);
            tv_tag = view.findViewById(R.id.tv_tag);
            tv_line = view.findViewById(R.id.tv_line);
            // The tag list scrolls horizontally and the gmuc list uses a default vertical
            // LinearLayoutManager; both nested adapters start empty and are filled during bind.
            rv_tag = view.findViewById(R.id.rv_tag);
            rv_tag.setHasFixedSize(true);
            FlowLayoutManager tagFlowLayoutManager = new FlowLayoutManager();
            tagAdatper = new ListMemberTagAdapter(context, new ArrayList<>());
            rv_tag.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rv_tag.setAdapter(tagAdatper);

            rv_gmuc = view.findViewById(R.id.rv_gmuc);
            gmucAdapter = new GmucAdapter(context, new ArrayList<>());
            rv_gmuc.setLayoutManager(new LinearLayoutManager(context));
            rv_gmuc.setAdapter(gmucAdapter);
        }
    }
}
