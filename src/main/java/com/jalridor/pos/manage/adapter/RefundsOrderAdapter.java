/*
 * Binds the rows of an order-history list for refunds. Each row shows two HTML order texts, a
 * revoke-payment button and a refund button, and optional member and customer info blocks. Button
 * visibility and click actions depend on the status codes on each order. Every click goes to
 * dialogs and handlers owned by the RefundsFragment passed in, and that fragment also supplies the
 * info-block labels. setUserMsg fills two nested MsgAdapter lists per row and then picks the row
 * background from whether either block ended up visible.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.RefundsFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.MyListView;

import java.util.ArrayList;

public class RefundsOrderAdapter extends RecyclerView.Adapter<RefundsOrderAdapter.RefundsViewHolder> {
    private Context context;
    private RefundsFragment fragment;
    private ArrayList<OrderHistoryResponse.OrderBean> beans;
    /**
     * Both labels and the color are resolved once in the constructor, so binding does not look up
     * resources for each row.
     */
    private String str_refunds;
    private String str_refunded;
    private int color_F4F4F4;

    public RefundsOrderAdapter(Context context, RefundsFragment fragment, ArrayList<OrderHistoryResponse.OrderBean> beans) {
        this.context = context;
        this.fragment = fragment;
        // The list is held by reference, so changes the caller makes to it show only after a
        // notify call on this adapter.
        this.beans = beans;
        Resources resources = context.getResources();
        str_refunds = resources.getString(R.string.str_refunds2);
        str_refunded = resources.getString(R.string.str_refunded);
        color_F4F4F4 = resources.getColor(R.color.color_F4F4F4);
    }

    @Override
    public RefundsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_refunds_order_item, parent, false);
        RefundsViewHolder holder = new RefundsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RefundsViewHolder vh, int position) {
        OrderHistoryResponse.OrderBean orderBean = beans.get(position);
        // A null text is cleared explicitly because holders are recycled and would otherwise keep
        // the previous order's text.
        if (orderBean.msg4 == null) {
            vh.tv_orderMsg.setText("");
        } else {
            vh.tv_orderMsg.setText(CommonUtils.fromHtml(orderBean.msg4));
        }
        if (orderBean.msg5 == null) {
            vh.tv_order_total.setText("");
        } else {
            vh.tv_order_total.setText(CommonUtils.fromHtml(orderBean.msg5));
        }
        //撤销支付
        if (orderBean.is_revoke_pay == 1 || orderBean.is_revoke_pay == 4) {
            // Revoke status 1 and 4 both show the button, but status 4 only shows an alert when
            // tapped and does not start a revoke.
            vh.tv_revoke.setVisibility(View.VISIBLE);
        } else {
            vh.tv_revoke.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so it captures this row's orderBean, and
        // is_revoke_pay is read again from that bean at tap time.
        vh.tv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderBean.is_revoke_pay == 4) {
                    // The prompt joins a line with the short order number and the server-supplied
                    // alert text, then returns without opening the revoke dialog.
                    fragment.promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(orderBean)) +
                                    "\n" + orderBean.is_revoke_pay_alert,
                            CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                } else {
                    fragment.revokePayPromptDialog.showDialog(fragment.str_revoke_pay_tips, orderBean);
                }
            }
        });

        // Refund status 1 or 4 shows an active refund button, status 2 shows a grey refunded
        // label, and any other value hides the button.
        if (orderBean.is_tuikuan == 1 || orderBean.is_tuikuan == 4) {
            vh.tv_refunds.setText(str_refunds);
            vh.tv_refunds.setVisibility(View.VISIBLE);
            // Clickable is restored here because a recycled holder may last have been bound to a
            // refunded row, which turns clicking off.
            vh.tv_refunds.setClickable(true);
            vh.tv_refunds.setBackgroundResource(R.drawable.bg_ffa718);

            vh.tv_refunds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status 4 shows only the short order number and is_tuikuan_alert; status 1
                    // passes the order to the fragment's refund handler.
                    if (orderBean.is_tuikuan == 4) {
                        fragment.promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(orderBean)) +
                                        "\n" + orderBean.is_tuikuan_alert,
                                CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    } else {
                        fragment.onItemClicktoShowMsg(orderBean);
                    }

                }
            });

        } else if (orderBean.is_tuikuan == 2) {
            vh.tv_refunds.setText(str_refunded);
            vh.tv_refunds.setVisibility(View.VISIBLE);
            vh.tv_refunds.setBackgroundResource(R.drawable.bg_closed);
            // No new listener is set in this branch; turning clicking off is what stops taps on
            // the refunded label.
            vh.tv_refunds.setClickable(false);
        } else {
            vh.tv_refunds.setVisibility(View.GONE);
        }

        // setUserMsg also sets the visibility and text of tv_operate, whose listener is attached
        // just below.
        setUserMsg(orderBean, vh);

        //编辑会员信息
        vh.iv_edit_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is prefilled from member_info after conversion by
                // CommonUtils.getMemberApplyBean.
                fragment.updateOrNewMemberDialog.showDialog(null, CommonUtils.getMemberApplyBean(orderBean.member_info), orderBean);
            }
        });
        //关联会员 新建会员
        vh.tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Member status 1 opens the associate-member dialog. Any other status opens the
                // create-member dialog, prefilled from the customer's name, phone, email and
                // address, or left empty when tangshi_arr is null.
                if (orderBean.member_status == 1) {
                    fragment.associateMemberDialog.showDialog(orderBean, fragment.updateOrNewMemberDialog, fragment.waitDialog);
                } else {
                    MemberApplyList.MemberApplyBean memberBean = new MemberApplyList.MemberApplyBean();
                    if (orderBean.tangshi_arr != null) {
                        memberBean.fullname = orderBean.tangshi_arr.user_name;
                        memberBean.mobilenum = orderBean.tangshi_arr.phone;
                        memberBean.e_mail = orderBean.tangshi_arr.eamil;
                        memberBean.belongings_selfkeep = orderBean.tangshi_arr.address;
                    }
                    fragment.updateOrNewMemberDialog.showDialog(null, memberBean, orderBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never calls onBindViewHolder for a null
        // list.
        return beans == null ? 0 : beans.size();
    }

    /**
     * This local list shadows the adapter's beans field. It first collects member entries from
     * member_info and is then reused for customer entries from tangshi_arr.
     */
    private void setUserMsg(OrderHistoryResponse.OrderBean orderBean, RefundsViewHolder vh) {
        ArrayList<MsgBean> beans = new ArrayList<>();
        if (orderBean.member_info != null) {
            CommonUtils.addMsgBean(beans, fragment.str_member_name2, orderBean.member_info.fullname, true);
            CommonUtils.addMsgBean(beans, fragment.str_phone1, orderBean.member_info.mobilenum, true);
            CommonUtils.addMsgBean(beans, fragment.str_addr1, orderBean.member_info.belongings_selfkeep, true);
            CommonUtils.addMsgBean(beans, fragment.str_email1, orderBean.member_info.e_mail, true);
        }

        // The member block is shown only if at least one addMsgBean call added an entry; a null
        // member_info always hides it.
        if (beans.size() == 0) {
            vh.ll_member_msg.setVisibility(View.GONE);
        } else {
            vh.ll_member_msg.setVisibility(View.VISIBLE);
            vh.msgAdapter_member.updateData(beans);
        }
        // The list is emptied so the customer block starts counting from zero entries.
        beans.clear();

        boolean flag = false;
        if (orderBean.tangshi_arr != null) {
            CommonUtils.addMsgBean(beans, fragment.str_customer_name, orderBean.tangshi_arr.user_name, true);
            CommonUtils.addMsgBean(beans, fragment.str_phone1, orderBean.tangshi_arr.phone, true);
            CommonUtils.addMsgBean(beans, fragment.str_addr1, orderBean.tangshi_arr.address, true);
            CommonUtils.addMsgBean(beans, fragment.str_email1, orderBean.tangshi_arr.eamil, true);
            // flag records whether any contact field was added before the pick-up time. If
            // tangshi_arr holds only meal_pick_up_time, the customer block is shown but tv_operate
            // stays invisible.
            flag = beans.size() > 0;
            CommonUtils.addMsgBean(beans, fragment.str_pick_up_time1, orderBean.tangshi_arr.meal_pick_up_time, false);
        }


        if (beans.size() == 0) {
            vh.ll_customer_msg.setVisibility(View.GONE);
        } else {
            vh.ll_customer_msg.setVisibility(View.VISIBLE);
            vh.msgAdapter_customer.updateData(beans);
            // INVISIBLE rather than GONE keeps the button's space, so the block layout does not
            // shift between rows.
            if (orderBean.member_status == -1) {
                vh.tv_operate.setVisibility(View.INVISIBLE);
            } else {
                if (flag) {
                    vh.tv_operate.setVisibility(View.VISIBLE);
                    if (orderBean.member_status == 1) {
                        vh.tv_operate.setText(fragment.str_associated_member);
                    } else {
                        vh.tv_operate.setText(fragment.str_new_member);
                    }
                } else {
                    vh.tv_operate.setVisibility(View.INVISIBLE);
                }
            }
        }


        // When both blocks are gone, the row uses the gray bottom drawable and hides the wrapper;
        // otherwise it uses the flat F4F4F4 color behind the visible info.
        if (vh.ll_member_msg.getVisibility() == View.GONE && vh.ll_customer_msg.getVisibility() == View.GONE) {
            vh.re.setBackgroundResource(R.drawable.bg_bottom_gray);
            vh.ll_user_msg.setVisibility(View.GONE);
        } else {
            vh.re.setBackgroundColor(color_F4F4F4);
            vh.ll_user_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The holder looks up its views once and gives each nested list its own MsgAdapter, so each
     * bind only pushes new data.
     */
    public class RefundsViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_orderMsg;
        public TextView tv_order_total;
        public TextView tv_revoke;
        public TextView tv_refunds;
        public LinearLayout re;          //大背景
        public LinearLayout ll_user_msg; //顾客信息布局
        public LinearLayout ll_member_msg; //会员信息
        public LinearLayout ll_customer_msg; //顾客信息

        public ImageView iv_edit_member; //编辑会员信息
        public MyListView lv_member_msg;
        public MyListView lv_customer_msg;

        public MsgAdapter msgAdapter_member;
        public MsgAdapter msgAdapter_customer;

        public TextView tv_operate;

        public RefundsViewHolder(View v) {
            super(v);
            view = v;
            tv_orderMsg = view.findViewById(R.id.tv_orderMsg);
            tv_order_total = view.findViewById(R.id.tv_order_total);
            tv_revoke = view.findViewById(R.id.tv_revoke);
            tv_refunds = view.findViewById(R.id.tv_refunds_all);
            re = view.findViewById(R.id.re);
            ll_user_msg = view.findViewById(R.id.ll_user_msg);
            ll_member_msg = view.findViewById(R.id.ll_member_msg);
            ll_customer_msg = view.findViewById(R.id.ll_customer_msg);
            iv_edit_member = view.findViewById(R.id.iv_edit_member);
            lv_member_msg = view.findViewById(R.id.lv_member_msg);
            lv_customer_msg = view.findViewById(R.id.lv_customer_msg);

            tv_operate = view.findViewById(R.id.tv_operate);

            msgAdapter_member = new MsgAdapter(context, lv_member_msg);
            msgAdapter_customer = new MsgAdapter(context, lv_customer_msg);
            lv_member_msg.setAdapter(msgAdapter_member);
            lv_customer_msg.setAdapter(msgAdapter_customer);

            // The ripple is applied to the three tappable text views once, when the holder is
            // created.
            CommonUtils.setWaterRippleForView(context, tv_revoke);
            CommonUtils.setWaterRippleForView(context, tv_refunds);
            CommonUtils.setWaterRippleForView(context, tv_operate);
        }
    }
}
