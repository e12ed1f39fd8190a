/*
 * Shows member search results as list rows, each with name, phone, email and address, where each
 * field's matching search text is highlighted in red through CommonUtils.matcherSearchMsg. Callers
 * set the search text per field with setKeyWords, using the FLAG_ constants as keys, and replace
 * the rows with updateData. Each row's associate button passes that row's member to
 * AssociateMemberDialog.orderAssociateMember. Rows alternate between two background colours by
 * position.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.manage.bean.MemberResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//关联会员列表
public class AssociateMemberAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MemberResponse.MemberBean> memberBeans;
    private AssociateMemberDialog associateMemberDialog;

    public AssociateMemberAdapter(Context context, AssociateMemberDialog associateMemberDialog) {
        this.associateMemberDialog = associateMemberDialog;
        // initValues creates the list and keyword map and loads the colours, so it must finish
        // before getView or setKeyWords runs.
        initValues(context);
    }

    //关键字标志
    public final String FLAG_name = "user_name";
    /**
     * getView looks up each field's keyword by one of these exact keys, so a key passed to
     * setKeyWords that matches none of them highlights nothing.
     */
    public final String FLAG_phone = "user_phone";
    public final String FLAG_address = "user_address";
    public final String FLAG_email = "user_email";

    /**
     * Maps a trimmed FLAG_ key to the trimmed text to highlight in that field.
     */
    private Map<String, String> keywordsMap;

    private void initValues(Context context) {
        this.context = context;
        memberBeans = new ArrayList<>();

        Resources res = context.getResources();
        color_66828282 = res.getColor(R.color.color_66828282);
        color_66D8D8D8 = res.getColor(R.color.color_66D8D8D8);
        color_FF3B30 = res.getColor(R.color.color_FF3B30);
        keywordsMap = new HashMap<>();
    }

    /**
     * The map is cleared first when clear is true, so (true, null, null) empties it. A blank key
     * is then ignored, and a blank value removes that key. For example, (false, " user_phone ", "
     * 138 ") stores "user_phone" to "138".
     */
    public void setKeyWords(boolean clear, String key, String value) {
        if (clear) keywordsMap.clear();

        if (key == null || key.trim().length() <= 0) return;
        if (value == null || value.trim().length() <= 0) {
            keywordsMap.remove(key.trim());
            return;
        }
        keywordsMap.put(key.trim(), value.trim());
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show until
     * the next call; null just empties the rows.
     */
    public void updateData(ArrayList<MemberResponse.MemberBean> memberBeans) {
        this.memberBeans.clear();
        if (memberBeans != null) {
            this.memberBeans.addAll(memberBeans);
        }
        notifyDataSetChanged();
    }

    private int color_66828282, color_66D8D8D8, color_FF3B30;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.associate_member_item, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_member_name = convertView.findViewById(R.id.tv_member_name);
            viewHolder.tv_member_phone = convertView.findViewById(R.id.tv_member_phone);
            viewHolder.tv_member_email = convertView.findViewById(R.id.tv_member_email);
            viewHolder.tv_member_address = convertView.findViewById(R.id.tv_member_address);
            viewHolder.tv_member_associated = convertView.findViewById(R.id.tv_member_associated);
            // The button's visibility, label and ripple are set once per inflated row; recycled
            // rows keep them.
            viewHolder.tv_member_associated.setVisibility(View.VISIBLE);
            viewHolder.tv_member_associated.setText(R.string.str_associate);
            CommonUtils.setWaterRippleForView(context, viewHolder.tv_member_associated);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MemberResponse.MemberBean p = memberBeans.get(position);
        // Each field is matched only against its own keyword, so a name search highlights only the
        // name.
        setText(viewHolder.tv_member_name, CommonUtils.matcherSearchMsg(color_FF3B30, p.fullname, keywordsMap.get(FLAG_name)));
        setText(viewHolder.tv_member_phone, CommonUtils.matcherSearchMsg(color_FF3B30, p.mobilenum, keywordsMap.get(FLAG_phone)));
        setText(viewHolder.tv_member_email, CommonUtils.matcherSearchMsg(color_FF3B30, p.e_mail, keywordsMap.get(FLAG_email)));
        setText(viewHolder.tv_member_address, CommonUtils.matcherSearchMsg(color_FF3B30, p.belongings_selfkeep, keywordsMap.get(FLAG_address)));

        // The listener is replaced on every bind so a recycled row reports the member it now
        // shows, not the one it was inflated for.
        viewHolder.tv_member_associated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                associateMemberDialog.orderAssociateMember(p);
            }
        });

        // Even positions get the lighter colour: row 0 uses color_66D8D8D8 and row 1 uses
        // color_66828282.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_66D8D8D8);
        } else {
            convertView.setBackgroundColor(color_66828282);
        }

        return convertView;
    }

    private void setText(TextView tv, SpannableString str) {
        tv.setText(str);
    }

    @Override
    public int getCount() {
        // memberBeans is set in the constructor and never reassigned, so the null check never
        // changes the result.
        return memberBeans == null ? 0 : memberBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return memberBeans == null ? null : memberBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tv_member_name;
        public TextView tv_member_phone;
        public TextView tv_member_email;
        public TextView tv_member_address;
        public TextView tv_member_associated;
    }
}
