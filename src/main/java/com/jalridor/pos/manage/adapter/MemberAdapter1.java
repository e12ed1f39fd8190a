/*
 * Binds member records into list rows, showing avatar, name, contact, sales totals, review status,
 * keyword tags and a nested gmuc list. The flag given at construction decides whether a row counts
 * WhatsApp sends and shows the phone number first, or counts email sends and shows the address
 * first. Each bind first hides the optional text views, then reveals only those whose data is
 * present, so recycled rows never keep a previous member's values. Checkbox and row clicks go to
 * an optional OnItemClickListener by position. The more button hands the member object to the
 * fragment, which the owner must assign beforehand.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

public class MemberAdapter1 extends RecyclerView.Adapter<MemberAdapter1.ViewHolder> {

    private Context context;

    /**
     * The list given to the constructor is kept, not copied, so updateData and outside changes to
     * it alter what the adapter shows.
     */
    private ArrayList<MemberApplyList.MemberApplyBean> members;

    public MemberManageFragment fragment;

    /**
     * Only the exact string "whatsapp" selects the WhatsApp branch in handleBind; any other value,
     * including null, takes the email branch.
     */
    private String flag; // 标记 email / whatsapp

    /**
     * Optional currency prefix set by the owner; when null the sales total is shown without one.
     */
    public String base_curr;

    private MemberListItemMoreOptionsPopupWindow moreOptionsPopupWindow;

    public MemberAdapter1(Context context, ArrayList<MemberApplyList.MemberApplyBean> members,String flag) {
        this.context = context;
        this.members = members;
        this.flag = flag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_list_item1, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    /**
     * May stay null, in which case row clicks do nothing and a checkbox click only flips the icon
     * and the model.
     */
    public OnItemClickListener listener;

    /**
     * An empty payload list means a full rebind; otherwise the first payload must be a Bundle, or
     * the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {//payloads没有数据，说明是第一次创建ViewHolder
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);//payloads中的数据通过bundle传过来的（用payloads传递数据的原因是只更新部分数据，这样可以提升性能）
            MemberApplyList.MemberApplyBean bean = members.get(position);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "status":
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MemberApplyList.MemberApplyBean theMember = members.get(position);

        handleBind(holder, position, theMember);

    }

    /**
     * Rebuilds the whole row from theMember; the position is captured for the click handlers, so
     * it refers to the index at bind time.
     */
    private void handleBind(final ViewHolder vh, final int position, final MemberApplyList.MemberApplyBean theMember) {

        // A locally stored icon file path takes priority over the remote icon, which is loaded
        // with the default member drawable passed alongside it.
        if (theMember.localIcon == null){
            CommonUtils.loadImageGlide(context, theMember.icon, vh.iv_icon, R.drawable.icon_member_big);
        }
        else{
            Glide.with(context).load(new File(theMember.localIcon)).into(vh.iv_icon);
        }

        // Hide every optional field first because views are recycled; without this, a member
        // lacking a name or contact would still show the previous member's value.
        vh.tv_name.setVisibility(View.GONE);
        vh.tv_mobilenum.setVisibility(View.GONE);
        vh.tv_all_sell_price.setVisibility(View.GONE);
        vh.tv_order_count.setVisibility(View.GONE);
        vh.tv_belongings_selfkeep.setVisibility(View.GONE);
        vh.tv_send_email_count.setVisibility(View.GONE);

        if (theMember.fullname != null && theMember.fullname.trim().length() > 0) {
            vh.tv_name.setText(theMember.fullname);
            vh.tv_name.setVisibility(View.VISIBLE);
        }

        String e_mail = theMember.e_mail; // 邮箱
        int email_num = theMember.email_num; // 发送邮件的次数
        int whatsapp_num = theMember.whatsapp_num; // 发送whatsapp的次数
        String mobilenum = theMember.mobilenum; // 手机号码

        // In WhatsApp mode the badge counts WhatsApp sends and the phone is preferred, with email
        // as fallback; email mode is the reverse. A count of 0 leaves the badge hidden.
        if ("whatsapp".equals(flag)){
            if (whatsapp_num > 0) {
                vh.tv_send_email_count.setVisibility(View.VISIBLE);
                vh.tv_send_email_count.setText("" + whatsapp_num);
            }

            if (mobilenum != null && mobilenum.trim().length() > 0) {
                // 无论有无加whatsapp 都先显示手机号码
                vh.tv_mobilenum.setText("（" + mobilenum + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
            else if (e_mail != null && e_mail.trim().length() > 0){
                // 没有号码时显示邮箱
                vh.tv_mobilenum.setText("（" + e_mail + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }

        }
        else{
            // email
            if (email_num > 0) {
                vh.tv_send_email_count.setVisibility(View.VISIBLE);
                vh.tv_send_email_count.setText("" + email_num);
            }

            if (e_mail != null && e_mail.trim().length() > 0){
                // 邮箱
                vh.tv_mobilenum.setText("（" + e_mail + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
            else if (mobilenum != null && mobilenum.trim().length() > 0) {
                // 号码
                vh.tv_mobilenum.setText("（" + mobilenum + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
        }

        // With base_curr "$" and a total of 120 the text becomes "$120"; unlike the optional
        // fields, the total is always shown.
        if(base_curr!=null) {
            vh.tv_all_sell_price.setText(base_curr + theMember.all_sell_price);
        }
        else{
            vh.tv_all_sell_price.setText(theMember.all_sell_price);
        }
        vh.tv_all_sell_price.setVisibility(View.VISIBLE);

        // The order count follows the total after a slash; for example, 5 orders renders "/5".
        vh.tv_order_count.setText("/" + theMember.order_count);
        vh.tv_order_count.setVisibility(View.VISIBLE);

        if (theMember.belongings_selfkeep != null && theMember.belongings_selfkeep.trim().length() > 0){
            vh.tv_belongings_selfkeep.setText(theMember.belongings_selfkeep);
            vh.tv_belongings_selfkeep.setVisibility(View.VISIBLE);
        }

        // Only statusid 1 counts as awaiting review; every other value, including 0, shows the
        // audited text in the second color.
        if (theMember.statusid == 1){
            // 待审核
            vh.tv_status_text.setText(R.string.str_to_be_reviewed);
            vh.tv_status_text.setTextColor(Color.parseColor("#FF0000"));
        }
        else{
            vh.tv_status_text.setText(R.string.str_audited);
            vh.tv_status_text.setTextColor(Color.parseColor("#00FF00"));
        }


        // The icon mirrors the model's isCheck, so a selection survives scrolling and recycling.
        if (theMember.isCheck){
            vh.cb_select.setImageResource(R.drawable.icon_selected);
        }
        else{
            vh.cb_select.setImageResource(R.drawable.icon_unselected);
        }

        vh.cb_select.setTag(theMember);
        vh.cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the model and the icon in place instead of rebinding, then reports the
                // bind-time position so the listener can read the new isCheck.
                theMember.isCheck = !theMember.isCheck;
                if (theMember.isCheck) {
                    vh.cb_select.setImageResource(R.drawable.icon_selected);
                }
                else{
                    vh.cb_select.setImageResource(R.drawable.icon_unselected);
                }
                if (listener != null) {
                    listener.OnCheck(position);
                }

            }
        });

        vh.ll_more.setTag(theMember);
        vh.ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the member object itself rather than a position; this throws
                // NullPointerException if fragment was never assigned.
                fragment.doSelect(theMember);

                if (moreOptionsPopupWindow != null){
                    moreOptionsPopupWindow = null;
                }
            }
        });

        // Tags are shown as one joined text line, followed by the nested gmuc list.
        getTagStr(theMember, vh); // 显示标签
        showGmucList(theMember, vh);


        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void OnCheck(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up each child view once and gives each holder its own tag and gmuc adapters, so later
     * binds only swap their data through updateData.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView cb_select;
        public ImageView iv_icon;
        public ImageView iv_more;
        public LinearLayout ll_more;
        public TextView tv_name;
        public TextView tv_mobilenum;
        public TextView tv_all_sell_price;
        public TextView tv_order_count;
        public TextView tv_status_text;
        public TextView tv_belongings_selfkeep;
        public TextView tv_tag;
        public TextView tv_line;
        public MyRecycleView rv_tag;
        public ListMemberTagAdapter tagAdatper;

        public NoTouchMyRecyclerView rv_gmuc;
        public TextView tv_send_email_count;
        public GmucAdapter gmucAdapter;

        public ViewHolder(View view) {
            super(view);

            this.view = view;

            cb_select = view.findViewById(R.id.cb_select);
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

            rv_tag = view.findViewById(R.id.rv_tag);

            rv_tag.setHasFixedSize(true);

            new FlowLayoutManager();

            tagAdatper = new ListMemberTagAdapter(context, new ArrayList<>());

            // Tags are laid out in one horizontal row.
            rv_tag.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rv_tag.setAdapter(tagAdatper);


            rv_gmuc = view.findViewById(R.id.rv_gmuc);
            gmucAdapter = new GmucAdapter(context, new ArrayList<>());
            // Gmuc entries stack vertically under the row.
            rv_gmuc.setLayoutManager(new LinearLayoutManager(context));
            rv_gmuc.setAdapter(gmucAdapter);

            tv_send_email_count = view.findViewById(R.id.tv_send_email_count);

        }
    }

    /**
     * Clears and refills the list held since construction, so the constructor's list changes in
     * place; a null argument leaves it empty. Every row is then redrawn.
     */
    public void updateData(ArrayList<MemberApplyList.MemberApplyBean> members) {
        this.members.clear();
        if (members != null)
            this.members.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * Starts from the localized tag label and joins keyword captions with " | ", with no separator
     * after the last; captions A and B give label + "：A | B". With no keywords the tag view is
     * hidden.
     */
    private String getTagStr(MemberApplyList.MemberApplyBean theMember, ViewHolder vh){
        String str_tag = context.getString(R.string.str_tag) + "：";
        if (theMember.keyword_list != null && theMember.keyword_list.size() > 0) {
            for (int i = 0; i < theMember.keyword_list.size(); i++) {
                if (i == theMember.keyword_list.size() - 1) {
                    str_tag = str_tag + theMember.keyword_list.get(i).keywordcaption;
                } else {
                    str_tag = str_tag + theMember.keyword_list.get(i).keywordcaption + " | ";
                }
            }
            vh.tv_tag.setText(str_tag);
            vh.tv_tag.setVisibility(View.VISIBLE);
        }
        else{
            vh.tv_tag.setVisibility(View.GONE);
        }
        // tagsStr is stored even when there are no keywords, and then holds only the label and the
        // colon.
        theMember.tagsStr = str_tag; // 保存 tag

        return str_tag;
    }

    /**
     * Shows the horizontal tag list and loads the keywords into the holder's adapter when any
     * exist; otherwise hides it.
     */
    private void showTagList(MemberApplyList.MemberApplyBean theMember, ViewHolder vh){
        if (theMember.keyword_list != null && theMember.keyword_list.size() > 0){
            vh.rv_tag.setVisibility(View.VISIBLE);
            vh.tagAdatper.updateData(theMember.keyword_list);
        }
        else{
            vh.rv_tag.setVisibility(View.GONE);
        }
    }

    /**
     * The divider line and the gmuc list are shown or hidden together, depending on whether
     * gmuc_list has entries.
     */
    private void showGmucList(MemberApplyList.MemberApplyBean theMember, ViewHolder vh){
        if (theMember.gmuc_list != null && theMember.gmuc_list.size() > 0){
            vh.tv_line.setVisibility(View.VISIBLE);
            vh.rv_gmuc.setVisibility(View.VISIBLE);
            vh.gmucAdapter.updateData(theMember.gmuc_list);
        }
        else{
            vh.tv_line.setVisibility(View.GONE);
            vh.rv_gmuc.setVisibility(View.GONE);
        }
    }



}
