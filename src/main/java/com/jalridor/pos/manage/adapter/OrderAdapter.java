/*
 * Binds order-history beans to order cards in a RecyclerView owned by an OrderListFragment inside
 * a ManageActivity. Each bind fills the status text, decides which action buttons, remark,
 * member/customer blocks, refund-method list and voucher strip are visible, and re-attaches click
 * listeners bound to that row's bean. The listeners either open the fragment's dialogs or call the
 * activity's payment-adjustment and refund methods. A tap on the card goes through a counter and a
 * handler that are shared by all rows, so that only a double tap opens the order's target page.
 * Nested lists pass their touches and clicks back to the card so taps made inside them still
 * count.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.MyListView;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.StoreViewHolder> {

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the adapter. The adapter must therefore be constructed on a looper thread such as the
     * main thread. It is used only for the 300 ms double-tap check.
     */
    private Handler handler = new Handler();

    /**
     * Tap state is shared by every row, not kept per holder. click_order_id is the storeorder_id
     * of the first tap in the current window, and clickNum counts the taps made in that window.
     */
    private int click_order_id;
    private int clickNum;

    /**
     * Kept so the voucher list can ask this outer list to stop intercepting its drag gestures.
     */
    private RecyclerView recyclerView;

    /**
     * Stored as passed in. A null list is treated as empty by getItemCount.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> beans;

    /**
     * Also read by StoreViewHolder's constructor. Holders are inner instances, so these fields are
     * already set by the time onCreateViewHolder runs.
     */
    private ManageActivity context;
    private OrderListFragment fragment;

    /**
     * Label strings are resolved once in the constructor. str_revoke_pay_tips is the exception: it
     * is rebuilt on each revoke click.
     */
    private String str_member_msg;
    private String str_customer_msg;
    private String str_member_name2;
    private String str_phone1;
    private String str_addr1;
    private String str_email1;
    private String str_pick_up_time1;
    private String str_no_member_msg;
    private String str_associated_member;
    private String str_new_member;
    private String str_no_customer_msg;
    private String str_customer_name;
    private String str_revoke_pay;
    private String str_refunds_all;
    private String str_revoke_pay_tips;

    public class StoreViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_order_msg1;
        public TextView tv_order_msg2;
        private TextView tv_order_goods_msg;
        public TextView tv_payment_adjustment;
        public TextView tv_revoke;
        public TextView tv_refund;
        public TextView tv_status;

        public LinearLayout ll_user_msg, ll_member_msg, ll_customer_msg;
        public LinearLayout ll_vouchers, ll_voucher_count;
        public TextView tv_voucher_count;
        public ImageView iv_add_voucher, iv_share_voucher;
        public MyListView lv_member_msg;
        public MyListView lv_customer_msg;

        public LinearLayout ll_drawback;
        public RecyclerView rv_drawback_arr;

        public TextView tv_operate;//关联会员-新建会员
        public TextView tv_dine_msg;
        public TextView tv_order_msg3;
        public TextView tv_mark_msg;

        public ListView lv_vouchers;
        public ImageView iv_edit_member;

        public DrawbackAdapter drawbackAdapter;
        private OrderVoucherAdapter voucherAdapter;

        private MsgAdapter msgAdapter_member;
        private MsgAdapter msgAdapter_customer;
        private MsgAdapter.OnItemListener onItemListener;

        /**
         * Looks up views and builds per-holder adapters once. onBindViewHolder only refreshes
         * their data, so binding a reused holder does not allocate new adapters.
         */
        public StoreViewHolder(final View view) {
            super(view);
            this.view = view;
            tv_order_msg1 = view.findViewById(R.id.tv_order_msg1);
            tv_order_msg2 = view.findViewById(R.id.tv_order_msg2);
            tv_order_goods_msg = view.findViewById(R.id.tv_order_goods_msg);
            tv_payment_adjustment = view.findViewById(R.id.tv_payment_adjustment);
            tv_revoke = view.findViewById(R.id.tv_revoke);
            tv_refund = view.findViewById(R.id.tv_refund);
            tv_status = view.findViewById(R.id.tv_status);
            ll_user_msg = view.findViewById(R.id.ll_user_msg);
            ll_member_msg = view.findViewById(R.id.ll_member_msg);
            ll_customer_msg = view.findViewById(R.id.ll_customer_msg);
            iv_edit_member = view.findViewById(R.id.iv_edit_member);
            lv_member_msg = view.findViewById(R.id.lv_member_msg);
            lv_customer_msg = view.findViewById(R.id.lv_customer_msg);
            tv_operate = view.findViewById(R.id.tv_operate);
            tv_dine_msg = view.findViewById(R.id.tv_dine_msg);
            tv_order_msg3 = view.findViewById(R.id.tv_order_msg3);
            ll_drawback = view.findViewById(R.id.ll_drawback);
            tv_mark_msg = view.findViewById(R.id.tv_mark_msg);
            ll_vouchers = view.findViewById(R.id.ll_vouchers);
            ll_voucher_count = view.findViewById(R.id.ll_voucher_count);
            tv_voucher_count = view.findViewById(R.id.tv_voucher_count);
            iv_add_voucher = view.findViewById(R.id.iv_add_voucher);
            iv_share_voucher = view.findViewById(R.id.iv_share_voucher);
            lv_vouchers = view.findViewById(R.id.lv_vouchers);

            // Nothing in bind shows this view again, so it stays hidden for the holder's whole
            // life.
            tv_dine_msg.setVisibility(View.GONE);

            // Turns an item click inside either info list into a click on the card, so tapping a
            // list line counts toward the card's double tap.
            onItemListener = new MsgAdapter.OnItemListener() {
                @Override
                public void onItemClick() {
                    view.performClick();
                }
            };

            msgAdapter_member = new MsgAdapter(context, lv_member_msg);
            msgAdapter_customer = new MsgAdapter(context, lv_customer_msg);
            msgAdapter_member.setOnListener(onItemListener);
            msgAdapter_customer.setOnListener(onItemListener);
            lv_member_msg.setAdapter(msgAdapter_member);
            lv_customer_msg.setAdapter(msgAdapter_customer);

            voucherAdapter = new OrderVoucherAdapter(context, fragment);
            lv_vouchers.setAdapter(voucherAdapter);
            // While the finger moves, asks the outer RecyclerView not to steal the gesture so the
            // voucher list can scroll. Returning false lets the list still handle the event
            // itself.
            lv_vouchers.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            recyclerView.requestDisallowInterceptTouchEvent(true);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Must run before the next line, because this call is where rv_drawback_arr gets
            // assigned.
            initDrawBackAdapter(view);
            rv_drawback_arr.setVisibility(View.VISIBLE);
            CommonUtils.setWaterRippleForView(context, tv_payment_adjustment);
            CommonUtils.setWaterRippleForView(context, tv_revoke);
            CommonUtils.setWaterRippleForView(context, tv_refund);
            CommonUtils.setWaterRippleForView(context, tv_operate);
        }

        private void initDrawBackAdapter(View view) {
            rv_drawback_arr = view.findViewById(R.id.rv_drawback_arr);
            // Vertical scrolling is disabled so the refund rows lay out fully inside the card and
            // drags go to the outer list.
            LinearLayoutManager ms = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Hands every touch on the refund list to the card's own touch handling, so a tap
            // there behaves like a tap on the card.
            rv_drawback_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return itemView.onTouchEvent(event);
                }
            });
            // Starts empty; setAdapterValue fills it for refunded orders.
            drawbackAdapter = new DrawbackAdapter(context, new ArrayList<>());
            rv_drawback_arr.setLayoutManager(ms);
            rv_drawback_arr.setAdapter(drawbackAdapter);
        }
    }

    public OrderAdapter(ManageActivity context, OrderListFragment fragment, RecyclerView recyclerView, ArrayList<OrderHistoryResponse.OrderBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.beans = beans;
        Resources resources = context.getResources();
        str_member_msg = resources.getString(R.string.str_member_msg);
        str_customer_msg = resources.getString(R.string.str_customer_msg);
        // A full-width colon is appended here so the member name label reads like the other
        // labels, which have no colon added.
        str_member_name2 = resources.getString(R.string.str_member_name2) + "：";
        str_phone1 = resources.getString(R.string.str_phone1);
        str_addr1 = resources.getString(R.string.str_addr1);
        str_email1 = resources.getString(R.string.str_email1);
        str_pick_up_time1 = resources.getString(R.string.str_pick_up_time1);
        str_no_member_msg = resources.getString(R.string.str_no_member_msg);
        str_associated_member = resources.getString(R.string.str_associated_member);
        str_new_member = resources.getString(R.string.str_new_member);
        str_no_customer_msg = resources.getString(R.string.str_no_customer_msg);
        str_customer_name = resources.getString(R.string.str_customer_name) + "：";
        str_revoke_pay = resources.getString(R.string.str_revoke_pay);
        str_refunds_all = resources.getString(R.string.str_refunds_all);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // passed only so layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder vh, int position) {
        final OrderHistoryResponse.OrderBean bean = beans.get(position);

        // Reset first; only statuses 5 and 6 with a non-blank msg3 turn the refund block back on.
        vh.ll_drawback.setVisibility(View.GONE);

        vh.tv_order_msg1.setText(CommonUtils.fromHtml(bean.msg1));
        vh.tv_order_msg2.setText(CommonUtils.fromHtml(bean.msg2));
        vh.tv_order_goods_msg.setText(bean.msg6);
        // Reset on every bind because the is_tuikuan == 3 branch below relabels this same button
        // with the full-refund text.
        vh.tv_revoke.setText(str_revoke_pay);

        // Maps order_status to a label: 1 unpaid, 3 paid, 5 full refund, 6 partial refund, 18 and
        // 19 take-food states, and any other value the anomaly text. msg3 is hidden except in the
        // refund cases.
        if (bean.order_status == 1) {
            vh.tv_status.setText(R.string.str_no_pay);
            vh.tv_order_msg3.setVisibility(View.GONE);
        } else if (bean.order_status == 3) {
            vh.tv_status.setText(R.string.str_paid);
            vh.tv_order_msg3.setVisibility(View.GONE);
        } else if (bean.order_status == 5) {
            vh.tv_status.setText(R.string.str_refunds_all);
            // A blank msg3 such as "  " trims to length 0, so both the text and the refund-method
            // list stay hidden.
            if (bean.msg3 != null && bean.msg3.trim().length() > 0) {
                vh.tv_order_msg3.setVisibility(View.VISIBLE);
                vh.tv_order_msg3.setText(CommonUtils.fromHtml(bean.msg3));
                vh.ll_drawback.setVisibility(View.VISIBLE);
                setAdapterValue(bean, vh);
            } else {
                vh.tv_order_msg3.setVisibility(View.GONE);
            }
        } else if (bean.order_status == 6) {
            vh.tv_status.setText(R.string.str_refunds_part);
            if (bean.msg3 != null && bean.msg3.trim().length() > 0) {
                vh.tv_order_msg3.setVisibility(View.VISIBLE);
                vh.tv_order_msg3.setText(CommonUtils.fromHtml(bean.msg3));
                vh.ll_drawback.setVisibility(View.VISIBLE);
                setAdapterValue(bean, vh);
            } else {
                vh.tv_order_msg3.setVisibility(View.GONE);
            }
        } else if (bean.order_status == 18) {
            vh.tv_status.setText(R.string.take_food_wait);
            vh.tv_order_msg3.setVisibility(View.GONE);
        } else if (bean.order_status == 19) {
            vh.tv_status.setText(R.string.take_food_over);
            vh.tv_order_msg3.setVisibility(View.GONE);
        } else {
            vh.tv_status.setText(R.string.str_status_anomaly);
            vh.tv_order_msg3.setVisibility(View.GONE);
        }

        // Action buttons appear only on the plain order list; the associate and discount pages
        // hide all three.
        if (isOrderListPage()) {
            // Flag 4 still shows the button, but its click handler shows the server's alert text
            // instead of revoking.
            if ((bean.is_revoke_pay == 1 || bean.is_revoke_pay == 4)) {
                vh.tv_revoke.setVisibility(View.VISIBLE);
            } else {
                vh.tv_revoke.setVisibility(View.GONE);
            }

            // For is_tuikuan 1 or 4 the refund button shows; adjustment also shows unless
            // pay_pos_type is 4. For is_tuikuan 3 the revoke button is shown with the full-refund
            // label, overriding the is_revoke_pay result above.
            if ((bean.is_tuikuan == 1 || bean.is_tuikuan == 4)) {
                if (bean.pay_pos_type == 4) {
                    vh.tv_payment_adjustment.setVisibility(View.GONE);
                } else {
                    vh.tv_payment_adjustment.setVisibility(View.VISIBLE);
                }
                vh.tv_refund.setVisibility(View.VISIBLE);
            } else if (bean.is_tuikuan == 3) {
                vh.tv_payment_adjustment.setVisibility(View.GONE);
                vh.tv_refund.setVisibility(View.GONE);
                vh.tv_revoke.setVisibility(View.VISIBLE);
                vh.tv_revoke.setText(str_refunds_all);
            } else {
                vh.tv_payment_adjustment.setVisibility(View.GONE);
                vh.tv_refund.setVisibility(View.GONE);
            }
        } else {
            vh.tv_payment_adjustment.setVisibility(View.GONE);
            vh.tv_refund.setVisibility(View.GONE);
            vh.tv_revoke.setVisibility(View.GONE);
        }
        //订单人员信息
        setUserMsg(bean, vh);
        // The remark line shows only when msg7 has non-whitespace text.
        if (bean.msg7 != null && bean.msg7.trim().length() > 0) {
            vh.tv_mark_msg.setVisibility(View.VISIBLE);
            vh.tv_mark_msg.setText(CommonUtils.fromHtml(bean.msg7));
        } else {
            vh.tv_mark_msg.setVisibility(View.GONE);
        }
        //优惠券列表
        if (fragment.pageType == OrderListFragment.FragmentPageType.discount) {
            vh.voucherAdapter.updateData(bean, bean.related_voucher_list);
        }
        //优惠券栏
        if (fragment.pageType == OrderListFragment.FragmentPageType.discount) {
            // The strip needs a member. INVISIBLE keeps the count badge's space so the add and
            // share icons do not shift. For example, 3 related vouchers display "3", and an empty
            // or null list hides the badge.
            if (bean.member_info != null) {
                vh.ll_vouchers.setVisibility(View.VISIBLE);
                if (bean.related_voucher_list != null && bean.related_voucher_list.size() > 0) {
                    vh.ll_voucher_count.setVisibility(View.VISIBLE);
                    vh.tv_voucher_count.setText(bean.related_voucher_list.size() + "");
                } else {
                    vh.ll_voucher_count.setVisibility(View.INVISIBLE);
                }
            } else {
                vh.ll_vouchers.setVisibility(View.GONE);
            }
        } else {
            vh.ll_vouchers.setVisibility(View.GONE);
        }
        //添加优惠券
        vh.iv_add_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.giveVoucher(bean);
                }
            }
        });
        //分享
        vh.iv_share_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.shareSomething(bean);
                }
            }
        });
        //编辑会员
        vh.iv_edit_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member dialog prefilled from the order's member_info, converted by
                // CommonUtils.getMemberApplyBean.
                fragment.updateOrNewMemberDialog.showDialog(null, CommonUtils.getMemberApplyBean(bean.member_info), bean);
            }
        });
        //关联会员或新建会员
        vh.tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the fragment, which decides whether to associate an existing member
                // or create a new one for this order.
                fragment.getOrderLastestMemberStatus(bean);
            }
        });

        //支付调整
        vh.tv_payment_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不能调整的情况下,弹窗提示
                if (bean.is_tuikuan == 4) {
                    // With is_tuikuan 4 no adjustment starts. The prompt shows the short order
                    // number followed by the server-supplied is_tiaozheng_pay_alert text.
                    fragment.promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(bean)) + "\n" + bean.is_tiaozheng_pay_alert, CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                }
                context.getPaymentZFTZ(bean);
            }
        });
        //撤销,全部退款
        vh.tv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_tuikuan 3 means this button is acting as full refund: the tip names
                // parent_order_sn and the dialog renders HTML. Otherwise it is a plain-text revoke
                // confirmation, unless is_revoke_pay 4 stops it with the server's alert.
                if (bean.is_tuikuan == 3) {
                    str_revoke_pay_tips = context.getString(R.string.str_all_refund, bean.parent_order_sn);
                    fragment.revokePayPromptDialog.setUseHtml(true);
                } else {
                    //不能撤销的情况下,弹窗提示
                    if (bean.is_revoke_pay == 4) {
                        fragment.promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(bean)) + "\n" + bean.is_revoke_pay_alert, CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    }
                    str_revoke_pay_tips = context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(bean)) + "\n" + context.getString(R.string.str_revoke_pay_tips);
                    fragment.revokePayPromptDialog.setUseHtml(false);
                }
                //撤销弹窗
                fragment.revokePayPromptDialog.showDialog(str_revoke_pay_tips, bean);
            }
        });

        //退款
        vh.tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不能退款的情况下,弹窗提示
                if (bean.is_tuikuan == 4) {
                    // Like the other buttons, flag 4 means the action is refused and the server's
                    // is_tuikuan_alert is shown with the short order number.
                    fragment.promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(bean)) + "\n" + bean.is_tuikuan_alert, CommonFileds.DialogType.TYPE_PROMPT);
                } else {
                    context.goToRefund(context, bean);
                }
            }
        });

        // Double-tap detection. Tap at 0 ms: clickNum=1, id=A, check queued for 300 ms. Tap at 150
        // ms: clickNum=2, second check queued for 450 ms. At 300 ms the id matches and clickNum is
        // 2, so the page opens and clickNum resets; the 450 ms check then sees 0. A single tap
        // only resets, and a third tap within the window makes clickNum 3, so nothing opens.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum++;
                if (clickNum == 1) {
                    click_order_id = bean.storeorder_id;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (click_order_id == bean.storeorder_id && clickNum == 2) {
                            fragment.goToTargetPage(bean);
                        }
                        clickNum = 0;
                    }
                }, 300);
            }
        });
    }

    /**
     * 设置退款方式展示
     */
    private void setAdapterValue(OrderHistoryResponse.OrderBean bean, StoreViewHolder vh) {
        // A null or empty refund list is replaced with an empty one, so rows left from a previous
        // bind are cleared. org_curr is passed along as the order's currency.
        ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list = bean.tk_pay_list;
        if (tk_pay_list != null && tk_pay_list.size() > 0) {
            vh.drawbackAdapter.updateData(tk_pay_list, bean.org_curr);
        } else {
            vh.drawbackAdapter.updateData(new ArrayList<OrderHistoryResponse.RefundMethod>(), bean.org_curr);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list so RecyclerView can run before data arrives.
        return beans == null ? 0 : beans.size();
    }

    /**
     * member_status 1 opens the associate dialog with the fragment's member and wait dialogs. Any
     * other value opens the new-member dialog prefilled from tangshi_arr name, phone, email and
     * address, or blank when tangshi_arr is null.
     */
    public void memberOperate(OrderHistoryResponse.OrderBean bean) {
        if (bean.member_status == 1) {
            //关联会员
            fragment.associateMemberDialog.showDialog(bean, fragment.updateOrNewMemberDialog, fragment.waitDialog);
        } else {
            //新建会员
            MemberApplyList.MemberApplyBean memberApplyBean = new MemberApplyList.MemberApplyBean();
            if (bean.tangshi_arr != null) {
                memberApplyBean.fullname = bean.tangshi_arr.user_name;
                memberApplyBean.mobilenum = bean.tangshi_arr.phone;
                memberApplyBean.e_mail = bean.tangshi_arr.eamil;
                memberApplyBean.belongings_selfkeep = bean.tangshi_arr.address;
            }
            fragment.updateOrNewMemberDialog.showDialog(null, memberApplyBean, bean);
        }
    }

    /**
     * 设置订单会员信息和点餐人信息
     */
    private void setUserMsg(OrderHistoryResponse.OrderBean bean, StoreViewHolder vh) {
        // One list is reused: it is filled with member lines and handed to the member adapter,
        // then cleared and filled with customer lines. Each block is hidden when its list ends up
        // empty.
        boolean hasCustomer = false;
        ArrayList<MsgBean> list = new ArrayList<>();
        if (bean.member_info != null) {
            CommonUtils.addMsgBean(list, str_member_name2, bean.member_info.fullname, true);
            CommonUtils.addMsgBean(list, str_phone1, bean.member_info.mobilenum, true);
            CommonUtils.addMsgBean(list, str_addr1, bean.member_info.belongings_selfkeep, true);
            CommonUtils.addMsgBean(list, str_email1, bean.member_info.e_mail, true);
        }
        if (list.size() == 0) {
            vh.ll_member_msg.setVisibility(View.GONE);
        } else {
            vh.ll_member_msg.setVisibility(View.VISIBLE);
            vh.msgAdapter_member.updateData(list);
        }

        list.clear();
        if (bean.tangshi_arr != null) {
            CommonUtils.addMsgBean(list, str_customer_name, bean.tangshi_arr.user_name, true);
            CommonUtils.addMsgBean(list, str_phone1, bean.tangshi_arr.phone, true);
            CommonUtils.addMsgBean(list, str_addr1, bean.tangshi_arr.address, true);
            CommonUtils.addMsgBean(list, str_email1, bean.tangshi_arr.eamil, true);
            // Measured before the pick-up time is added, so a customer block holding only a
            // pick-up time still shows but hides the member action button.
            hasCustomer = list.size() > 0;
            CommonUtils.addMsgBean(list, str_pick_up_time1, bean.tangshi_arr.meal_pick_up_time, false);
        }

        if (list.size() == 0) {
            vh.ll_customer_msg.setVisibility(View.GONE);
        } else {
            vh.ll_customer_msg.setVisibility(View.VISIBLE);
            vh.msgAdapter_customer.updateData(list);
            // member_status -1 hides the action while keeping its space. Otherwise, when customer
            // details exist, the label reads associate for status 1 and new member for any other
            // status.
            if (bean.member_status == -1) {
                vh.tv_operate.setVisibility(View.INVISIBLE);
            } else {
                if (hasCustomer) {
                    vh.tv_operate.setVisibility(View.VISIBLE);
                    if (bean.member_status == 1) {
                        vh.tv_operate.setText(str_associated_member);
                    } else {
                        vh.tv_operate.setText(str_new_member);
                    }
                } else {
                    vh.tv_operate.setVisibility(View.INVISIBLE);
                }
            }
        }

        //会员信息和点餐人信息都隐藏时,隐藏整栏
        if (vh.ll_member_msg.getVisibility() == View.GONE && vh.ll_customer_msg.getVisibility() == View.GONE) {
            vh.ll_user_msg.setVisibility(View.GONE);
        } else {
            vh.ll_user_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否是订单列表页(非关联页、非优惠页)
     */
    private boolean isOrderListPage() {
        // True for every page type except associate and discount, including any other value
        // pageType may hold.
        return fragment.pageType != OrderListFragment.FragmentPageType.associate && fragment.pageType != OrderListFragment.FragmentPageType.discount;
    }

}
