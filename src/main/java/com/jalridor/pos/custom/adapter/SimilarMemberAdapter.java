/*
 * Lists candidate members similar to what was typed and highlights the searched name, phone and
 * address text in red, for one of three dialog types. The constructor keeps only the dialog that
 * matches its type. That choice decides the select button's label and target, and whether the
 * associate button can appear. setKeyWords fills keywordsMap under the FLAG_ keys that getView
 * reads for highlighting. updateData also fetches the current order from an
 * UpdateOrNewMemberDialog so rows can associate a member with it. New keywords show up at the next
 * bind, for example the refresh that updateData triggers.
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
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimilarMemberAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MemberApplyList.MemberApplyBean> memberBeans;
    private UpdateOrNewMemberDialog updateOrNewMemberDialog;
    private BuildQRDialog buildQRDialog;
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    /**
     * Maps a FLAG_ key to its search keyword; a missing key means that field is shown without
     * highlighting.
     */
    private Map<String, String> keywordsMap;
    private int color_66828282, color_66D8D8D8, color_FF3B30;

    /**
     * Keys for keywordsMap; callers pass them to setKeyWords and getView reads them back.
     */
    public final String FLAG_name = "user_name", FLAG_phone = "user_phone", FLAG_address = "user_address";

    /**
     * Order the member can be associated with; it is recomputed in each updateData and is non-null
     * only for an UpdateOrNewMemberDialog whose object bean is an OrderBean.
     */
    private OrderHistoryResponse.OrderBean orderBean = null;

    /**
     * At most one of the three dialog fields is set; with any other MyDialog all of them stay
     * null, select clicks do nothing and the associate button stays hidden.
     */
    public SimilarMemberAdapter(Context context, MyDialog dialog) {
        if (dialog instanceof UpdateOrNewMemberDialog) {
            updateOrNewMemberDialog = (UpdateOrNewMemberDialog) dialog;
        } else if (dialog instanceof BuildQRDialog) {
            buildQRDialog = (BuildQRDialog) dialog;
        } else if (dialog instanceof ModifyPersonRemarkDialog) {
            modifyPersonRemarkDialog = (ModifyPersonRemarkDialog) dialog;
        }
        initValues(context);
    }

    private void initValues(Context context) {
        this.context = context;
        memberBeans = new ArrayList<>();

        Resources resources = context.getResources();
        color_66828282 = resources.getColor(R.color.color_66828282);
        color_66D8D8D8 = resources.getColor(R.color.color_66D8D8D8);
        color_FF3B30 = resources.getColor(R.color.color_FF3B30);

        keywordsMap = new HashMap<>();
    }

    /**
     * If refresh is true all keywords are cleared first, and a blank flag then returns after that
     * clear. A non-blank name is trimmed and stored, and a blank or null name removes the key;
     * setKeyWords(true, FLAG_phone, " 123 ") leaves only "user_phone" mapped to "123".
     */
    public void setKeyWords(boolean refresh, String flag, String name) {
        if (refresh) keywordsMap.clear();
        if (flag == null || flag.trim().length() <= 0) return;
        if (name != null && name.trim().length() > 0) {
            keywordsMap.put(flag.trim(), name.trim());
        } else {
            keywordsMap.remove(flag.trim());
        }
    }

    public void updateData(ArrayList<MemberApplyList.MemberApplyBean> members) {
        //refresh OrderBean
        orderBean = null;
        if (updateOrNewMemberDialog != null) {
            Object obj = updateOrNewMemberDialog.getObjectBean();
            if (obj != null) {
                if (obj instanceof OrderHistoryResponse.OrderBean) {
                    orderBean = (OrderHistoryResponse.OrderBean) obj;
                }
            }
        }

        memberBeans.clear();
        if (members != null) {
            memberBeans.addAll(members);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.similar_member_item, null);
            vh = new ViewHolder();
            vh.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            vh.tv_member_phone = (TextView) convertView.findViewById(R.id.tv_member_phone);
            vh.tv_member_address = (TextView) convertView.findViewById(R.id.tv_member_address);
            vh.tv_member_select = (TextView) convertView.findViewById(R.id.tv_member_select);
            vh.tv_member_associated = (TextView) convertView.findViewById(R.id.tv_member_associated);
            // The label is set only at inflation because the dialog is fixed for the adapter's
            // lifetime.
            if (updateOrNewMemberDialog != null) {
                vh.tv_member_select.setText(R.string.str_modify);
            } else {
                vh.tv_member_select.setText(R.string.str_select);
            }
            CommonUtils.setWaterRippleForView(context, vh.tv_member_select);
            CommonUtils.setWaterRippleForView(context, vh.tv_member_associated);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MemberApplyList.MemberApplyBean memberBean = memberBeans.get(position);
        // Each field is matched against its own keyword; keywordsMap.get returns null for a field
        // with no keyword.
        setText(vh.tv_member_name, CommonUtils.matcherSearchMsg(color_FF3B30, memberBean.fullname, keywordsMap.get(FLAG_name)));
        setText(vh.tv_member_phone, CommonUtils.matcherSearchMsg(color_FF3B30, memberBean.mobilenum, keywordsMap.get(FLAG_phone)));
        setText(vh.tv_member_address, CommonUtils.matcherSearchMsg(color_FF3B30, memberBean.belongings_selfkeep, keywordsMap.get(FLAG_address)));

        vh.tv_member_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateOrNewMemberDialog != null) {
                    updateOrNewMemberDialog.goToModifyMember(memberBean);
                } else if (buildQRDialog != null) {
                    buildQRDialog.select(memberBean);
                } else if (modifyPersonRemarkDialog != null) {
                    modifyPersonRemarkDialog.select(memberBean);
                }
            }
        });

        // orderBean is read from the field at click time, so the click uses the order from the
        // latest updateData.
        vh.tv_member_associated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateOrNewMemberDialog != null) {
                    updateOrNewMemberDialog.orderAssociateMember(orderBean, memberBean);
                }
            }
        });

        // Associating is offered only when the dialog is an UpdateOrNewMemberDialog and an order
        // was found; otherwise the button is removed from the layout with GONE.
        if (updateOrNewMemberDialog != null && orderBean != null) {
            vh.tv_member_associated.setVisibility(View.VISIBLE);
        } else {
            vh.tv_member_associated.setVisibility(View.GONE);
        }


        // Even positions use color_66D8D8D8 and odd ones color_66828282, set on every bind to
        // override the colour a recycled row carries.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_66D8D8D8);
        } else {
            convertView.setBackgroundColor(color_66828282);
        }

        return convertView;
    }

    private void setText(TextView tv, SpannableString spannableString) {
        tv.setText(spannableString);
    }


    public class ViewHolder {
        public TextView tv_member_name, tv_member_phone, tv_member_address, tv_member_select, tv_member_associated;
    }

}
