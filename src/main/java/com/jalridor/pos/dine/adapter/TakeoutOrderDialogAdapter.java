/*
 * Shows a list of takeout and dine orders (DineRecord) in a RecyclerView and runs in one of two
 * modes. The mode depends on whether an UnConfirmedOrderDialog was passed in: with a dialog the
 * rows show unread markers, a status timeline and a price breakdown; without one they show
 * selection highlighting for DineActivity and OffStageFragment. Each updateData call first builds
 * three HTML snippets per record through one shared StringBuffer (msg7 for customer fields and
 * remark pairs, msg8 for member fields, msg2 for prices) and stores them on the record.
 * onBindViewHolder then hides every optional section, turns back on only what the record needs,
 * renders the stored HTML, and wires click listeners that call back into the activity, the
 * fragment or the dialog. Records that never went through updateData or refreshByPosition have no
 * msg strings, so their HTML sections stay hidden.
 */
package com.jalridor.pos.dine.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.UnConfirmedLabel;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.OffStageFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Whether the dialog field is null decides which branch every binding step takes. The label
 * strings are resolved once in the constructors and reused for every row.
 */
public class TakeoutOrderDialogAdapter extends RecyclerView.Adapter<TakeoutOrderDialogAdapter.MyViewHolder> {
    /**
     * Scratch buffer shared by setMsg2, setMsg7 and setMsg8. Each one clears it with setLength(0)
     * before writing, so one builder's text never carries into the next record or field. It also
     * means the builders cannot be nested inside each other.
     */
    private StringBuffer sb;
    /**
     * Both updateData overloads clear and refill this same list instance in place. getItems hands
     * out this live list, not a copy.
     */
    public ArrayList<DineRecord> orders;
    /**
     * str_unknown is what getStatusStr2 returns for a status code it does not recognise.
     */
    private String str_unknown, str_soon;
    private String str_transferred_kitchen;
    private String str_no_transferred_kitchen;
    /**
     * The merchant-remark and refusal-reason labels already end with a full-width colon, so
     * binding appends the remark text straight after them.
     */
    private String str_merchant_remarks, str_reason_for_refusal, str_recovery;

    private String str_service_fee_included, str_service_charge_pay;

    private String str_member_name2, str_phone1,str_addr1,str_email1, str_customer_name,str_remarks1,str_pick_up_time1, str_goods_msg;
    private String str_cash_coupon, str_zero,str_charge, str_change2, str_total_money2, str_order_money2;
    private String str_exchange_rate,str_handling_rate,str_commission,str_pay_money2, str_deduct;
    /**
     * Created on first need by setTableValue and overwritten from whichever record's customer edit
     * icon was clicked last. A row click passes it to clickTakeOutOrder1 as it stands, which can
     * be null if no edit icon has been clicked yet.
     */
    public TableBean tableBean;

    private DineActivity context;
    private OffStageFragment offStageFragment;
    private long clickTime = 0;
    /**
     * Null selects list mode. A non-null dialog switches binding to dialog mode and receives the
     * review, customer-edit and member-edit actions.
     */
    private UnConfirmedOrderDialog dialog;
    /**
     * Only the two-argument updateData assigns this field; the one-argument overload leaves it
     * unchanged. While it is null, binding hides view_inner_item in the same way it does for
     * Type1.
     */
    private UnConfirmedLabel.UnConfirmedType orderType;
    /**
     * Passed to each row's goods adapter. updateData(items, type) sets it from the dialog's own
     * orderType, not from the argument, and only when a dialog is present; otherwise it keeps its
     * previous value, which starts out false.
     */
    private boolean is_tangshi = false;

    /**
     * List-mode constructor: dialog stays null, so dialog-only UI such as unread markers, timeline
     * times and msg2 is never shown.
     */
    public TakeoutOrderDialogAdapter(DineActivity context, OffStageFragment offStageFragment) {
        initSelf(context, offStageFragment, null);

    }

    public TakeoutOrderDialogAdapter(DineActivity context, OffStageFragment offStageFragment, UnConfirmedOrderDialog dialog) {
        initSelf(context, offStageFragment, dialog);
    }

    /**
     * Every label is resolved here once, so binding does not look up resources for each row.
     * Labels that get a full-width colon appended here go straight to appendKeyValue.
     * str_total_money2, str_charge and str_order_money2 get their colon where they are used, and
     * the rest are used as returned.
     */
    private void initSelf(DineActivity context, OffStageFragment offStageFragment, UnConfirmedOrderDialog dialog) {
        this.context = context;
        this.offStageFragment = offStageFragment;
        this.dialog = dialog;
        // Creates the one list that updateData, updateItem and getItems work on from here on.
        orders = new ArrayList<>();
        clickTime = 0;
        sb = new StringBuffer();
        Resources resources = context.getResources();
        str_unknown = resources.getString(R.string.str_unknown);
        str_soon = resources.getString(R.string.str_soon);
        this.str_transferred_kitchen = resources.getString(R.string.str_transferred_kitchen);
        this.str_no_transferred_kitchen = resources.getString(R.string.str_no_transferred_kitchen);
        this.str_merchant_remarks = resources.getString(R.string.str_merchant_remarks) + "：";
        this.str_reason_for_refusal = resources.getString(R.string.str_reason_for_refusal) + "：";

        str_service_fee_included = context.getString(R.string.str_service_fee_included);
        str_service_charge_pay = context.getString(R.string.str_service_charge_pay);

        this.str_recovery = resources.getString(R.string.str_recovery);

        this.str_member_name2 = resources.getString(R.string.str_member_name2)+ "：";
        this.str_phone1 = resources.getString(R.string.str_phone1);
        this.str_addr1 = resources.getString(R.string.str_addr1);
        this.str_email1 = resources.getString(R.string.str_email1);

        this.str_customer_name = resources.getString(R.string.str_customer_name)+ "：";
        this.str_remarks1 = resources.getString(R.string.str_remarks1);
        this.str_pick_up_time1 = resources.getString(R.string.str_pick_up_time1);
        this.str_goods_msg = resources.getString(R.string.str_goods_msg);

        str_total_money2 = context.getString(R.string.str_total_money2);
        this.str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";
        this.str_zero = context.getString(R.string.str_zero) + "：";
        this.str_charge = context.getString(R.string.str_charge);

        this.str_change2 = context.getString(R.string.str_change2);
        this.str_order_money2 = context.getString(R.string.str_order_money2);
        this.str_exchange_rate = context.getString(R.string.str_exchange_rate) + "：";
        this.str_handling_rate = context.getString(R.string.str_handling_rate) + "：";
        this.str_commission = context.getString(R.string.str_commission)+ "：";
        this.str_pay_money2 = context.getString(R.string.str_pay_money2)+ "：";
        this.str_deduct = context.getString(R.string.str_deduct)+ "：";
    }


    /**
     * Records the type, replaces the contents of orders (a null items argument leaves the list
     * empty), fills in the msg strings, works out is_tangshi, and then redraws every row.
     */
    public void updateData(ArrayList<DineRecord> items, UnConfirmedLabel.UnConfirmedType orderType) {
        this.orderType = orderType;
        orders.clear();
        if (items != null) {
            // The messages are written onto the same record objects that are then added to orders,
            // so the rows bound afterwards find msg7, msg8 and msg2 already filled in.
            setMsgConnect(items);
            orders.addAll(items);

        }

        // When dialog is null, is_tangshi is left as it was.
        if (dialog != null) {
            if (dialog.orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
                is_tangshi = true;
            } else {
                is_tangshi = false;
            }
        }

        notifyDataSetChanged();

    }


    /**
     * Runs setMsg on each record in list order. The records are changed in place; nothing is
     * returned.
     */
    private void setMsgConnect(ArrayList<DineRecord> items) {
        if (items.size() > 0) {
            for (DineRecord item : items) {
                setMsg(item);
            }
        }
    }

    /**
     * Builds msg7, then msg8, then msg2 for one record. Each step resets the shared buffer before
     * writing, so the order changes nothing in the result. The steps must still run one after
     * another, never interleaved.
     */
    private void setMsg(DineRecord item) {
        setMsg7(item);
        setMsg8(item);
        setMsg2(item);
    }

    /**
     * Builds the price breakdown as HTML lines joined by <br/>. Before each optional entry, the
     * spacing entity is added only when the buffer does not already end with <br/>. Every entry
     * except the final pay amount ends with <br/>, so each entry normally starts on its own line.
     */
    private void setMsg2(DineRecord item) {
        sb.setLength(0);

        if (sb.length() > 0) {
            sb.append("&#12288;");
        }

        // The first line shows the amount before the coupon and rounding are applied. For example,
        // total_price 100, card_all_price 10 and round_price 0.5 give 100 + 10 - 0.5 = 109.5. The
        // lines below then show the coupon as -10, the rounding as 0.5 and the order amount as
        // 100.
        double everyTotalPrice1 = item.total_price + item.card_all_price - item.round_price;

        CommonUtils.appendKeyValue(sb, str_total_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(everyTotalPrice1), false);

        // The included service fee is added in full-width parentheses on the same line. This
        // happens only when table_flag is non-zero and service_charge_price is positive.
        if (item.table_flag != 0 && item.service_charge_price > 0.0d) {
            sb.append("（");
            CommonUtils.appendKeyValue(sb, str_service_fee_included + ": ", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.service_charge_price), false);
            sb.append("）");
        }
        sb.append("<br/>");

        // A zero coupon is left out. A positive amount gets an explicit "-" before the currency; a
        // negative amount is passed to doubleToString without an added sign.
        if (item.card_all_price != 0.0d) {
            if (item.card_all_price > 0.0d) {//优惠
                CommonUtils.appendKeyValue(sb, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.card_all_price), false);
            } else {
                CommonUtils.appendKeyValue(sb, str_cash_coupon, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.card_all_price), false);
            }
            sb.append("<br/>");
        }


        //折扣
        if (item.card_discount > 0.0d) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            // The discount is formatted with doubleToString2 and has "%" appended. It appears only
            // when card_discount is positive.
            CommonUtils.appendKeyValue(sb, str_deduct, CommonUtils.doubleToString2(item.card_discount) + "%", false);

            sb.append("<br/>");
        }


        // Rounding is left out when it is zero. A positive value is printed as it is. A negative
        // value is printed as "-", then the currency, then the absolute value: -0.3 renders as
        // minus, currency symbol, 0.3, so the sign comes before the currency.
        if (item.round_price != 0.0d) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            if (item.round_price > 0.0d) {
                CommonUtils.appendKeyValue(sb, str_zero, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.round_price), false);
            } else {
                CommonUtils.appendKeyValue(sb, str_zero, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(Math.abs(item.round_price)), false);
            }
            sb.append("<br/>");
        }

        //付款支出、付款找零
        if (item.pay_pos_type == 1) {
            // The payment charge and change lines appear only when pay_pos_type is 1, and each one
            // only when its own amount is positive.
            if (item.pos_charge > 0) {//付款支出
                if (!sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_charge + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.pos_charge), false);
                sb.append("<br/>");
            }
            if (item.pos_give_change > 0) {//付款找零
                if (!sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_change2, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.pos_give_change), false);
                sb.append("<br/>");
            }

        }


        //订单金额
        if (!sb.toString().endsWith("<br/>")) {
            sb.append("&#12288;");
        }
        // The order amount line is written in every case and shows total_price on its own, without
        // the coupon or rounding adjustments.
        CommonUtils.appendKeyValue(sb, str_order_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(item.total_price), false);
        sb.append("<br/>");

        //汇率
        if (item.xrate != 1) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_exchange_rate, CommonUtils.doubleToString3(item.xrate), false);

            sb.append("<br/>");
        }

        // A non-blank handling rate is shown trimmed, as text, with no currency.
        if (item.pay_service_charge != null && item.pay_service_charge.trim().length() > 0) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_handling_rate, item.pay_service_charge.trim(), false);
            sb.append("<br/>");
        }

        // org_curr is normalised on the record itself: null becomes "" and anything else is
        // trimmed. This change stays on the record, so setPriceString later reads the cleaned
        // value for any record that has been through setMsg2.
        if (item.org_curr == null) {
            item.org_curr = "";
        } else {
            item.org_curr = item.org_curr.trim();
        }
        // The commission and the final pay amount use the record's original currency (org_curr),
        // not the store currency used on the lines above.
        if (item.paytransactionfee > 0.0d) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_commission, item.org_curr + CommonUtils.doubleToString(item.paytransactionfee), false);
            sb.append("<br/>");
        }

        if (!sb.toString().endsWith("<br/>")) {
            sb.append("&#12288;");
        }
        // The last entry is written without a trailing <br/>, so msg2 never ends with a line
        // break.
        CommonUtils.appendKeyValue(sb, str_pay_money2, item.org_curr + CommonUtils.doubleToString(item.org_price), false);

        // Binding shows this text only in dialog mode.
        item.msg2 = sb.toString();
    }


    /**
     * Builds one line of member fields (name, phone, email, then belongings_selfkeep shown with
     * the address label). If member_info is null the result is "", and binding keeps tv_order_msg8
     * hidden.
     */
    private void setMsg8(DineRecord item) {
        sb.setLength(0);

        if (item.member_info != null) {
            String fullname = item.member_info.fullname;
            if (fullname != null && fullname.length() > 0) {
                CommonUtils.appendKeyValue(sb, str_member_name2, fullname.trim(), false);
            }

            String mobilenum = item.member_info.mobilenum;
            if (mobilenum != null && mobilenum.length() > 0) {
                // Because of the sb.length() > 0 check, no spacing entity is placed in front of
                // the first field written. Later fields get one as a separator.
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_phone1, mobilenum.trim(), false);
            }


            String e_mail = item.member_info.e_mail;
            if (e_mail != null && e_mail.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_email1, e_mail.trim(), false);
            }

            String address = item.member_info.belongings_selfkeep;
            if (address != null && address.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_addr1, address.trim(), false);
            }


        }

        item.msg8 = sb.toString();
    }

    /**
     * Builds the customer block from the record's own fields, in the order name, phone, email,
     * address, remark, pick-up time. It then adds the rmkname_arr name/value pairs on a separate
     * line. A record with none of these produces "".
     */
    private void setMsg7(DineRecord item) {
        sb.setLength(0);


        String phone = item.phone;
        String eamil = item.eamil;
        String address = item.address;
        String user_name = item.user_name;
        String remark = item.remark;
        String meal_pick_up_time = item.meal_pick_up_time;
        // Only fields with non-zero raw length count here, but their values are trimmed when
        // written. A field made only of spaces therefore produces a label with an empty value.
        if ((phone != null && phone.length() > 0) || (eamil != null && eamil.length() > 0)
                || (address != null && address.length() > 0) || (user_name != null && user_name.length() > 0)
                || (remark != null && remark.length() > 0)||(meal_pick_up_time != null && meal_pick_up_time.length() > 0)) {
            if (sb.length() > 0) {
                sb.append("<br/>");
            }
            if (user_name != null && user_name.length() > 0) {
                CommonUtils.appendKeyValue(sb, str_customer_name, user_name.trim(), false);
            }

            if (phone != null && phone.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_phone1, phone.trim(), false);
            }

            if (eamil != null && eamil.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_email1, eamil.trim(), false);
            }

            if (address != null && address.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_addr1, address.trim(), false);
            }

            // The remark is normalised before it is checked: null becomes "" and the rest is
            // trimmed. Unlike the other fields, a remark made only of spaces is left out.
            remark = remark == null ? "" : remark.trim();
            if (remark.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_remarks1, remark.trim(), false);
            }

            if (meal_pick_up_time != null && meal_pick_up_time.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                // The pick-up time is trimmed and passed through getIsTodayTime before it is
                // shown.
                CommonUtils.appendKeyValue(sb, str_pick_up_time1, CommonUtils.getIsTodayTime(meal_pick_up_time.trim()), false);
            }
        }

        // A <br/> goes before the remark pairs only when customer fields were written, so the
        // pairs start their own line. The pairs are then joined by the spacing entity. Each name
        // gets a full-width colon, and bean.value is used untrimmed.
        if (item.rmkname_arr != null && item.rmkname_arr.size() > 0) {
            if (sb.length() > 0) {
                sb.append("<br/>");
            }
            for (RmkBean bean : item.rmkname_arr) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, bean.name + "：", bean.value, false);
            }
        }

        item.msg7 = sb.toString();
    }

    /**
     * This overload refills and redraws the list in the same way but does not change orderType or
     * is_tangshi. The previous type, or null, still decides whether view_inner_item is shown.
     */
    public void updateData(ArrayList<DineRecord> items) {
        orders.clear();
        if (items != null) {
            setMsgConnect(items);
            orders.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks first for a record equal to the one passed in (indexOf). If there is none, it replaces
     * the first record with the same table_flag. If neither matches, nothing changes. setMsg is
     * not called, so the replacement shows whatever msg strings it already carries.
     */
    public void updateItem(DineRecord orderBean) {
        int index = orders.indexOf(orderBean);
        if (index == -1) {
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).table_flag == orderBean.table_flag) {
                    orders.set(i, orderBean);
                    notifyItemChanged(i);
                    break;
                }
            }
        } else {
            orders.set(index, orderBean);
            notifyItemChanged(index);
        }
    }


    /**
     * Rebuilds the three msg strings on the record passed in, then redraws one row. The record is
     * not stored into orders; the row rebinds from whatever orders holds at position_.
     */
    public void refreshByPosition(int position_, DineRecord orderBean) {
        setMsg(orderBean);
        notifyItemChanged(position_);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, as RecyclerView requires; the row is
        // added to the list later by RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_takeout_order_dialog_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Holders are recycled, so every optional section is hidden first. The steps below turn
        // back on only what the current record needs, so a previous record's content never shows
        // through.
        holder.tv_order_submitted_time.setVisibility(View.GONE);
        holder.tv_time_of_uploading_paymen.setVisibility(View.GONE);
        holder.tv_sure_refuse_time.setVisibility(View.GONE);
        holder.view_inner_item.setVisibility(View.VISIBLE);

        holder.tv_order_msg7.setVisibility(View.GONE);
        holder.tv_order_msg8.setVisibility(View.GONE);
        holder.ll_order_msg6.setVisibility(View.GONE);
        holder.ll_order_msg2.setVisibility(View.GONE);


        holder.ll_remarks.setVisibility(View.GONE);
        holder.ll_customer_name.setVisibility(View.GONE);
        holder.ll_customer_phone.setVisibility(View.GONE);
        holder.ll_customer_address.setVisibility(View.GONE);
        holder.ll_take_time.setVisibility(View.GONE);
        holder.ll_customer_email.setVisibility(View.GONE);

        holder.ll_member_name.setVisibility(View.GONE);
        holder.ll_member_phone.setVisibility(View.GONE);
        holder.ll_member_email.setVisibility(View.GONE);
        holder.ll_member_address.setVisibility(View.GONE);
        holder.rv_rmkname_arr.setVisibility(View.GONE);


        // view_inner_item is hidden for Type1 orders and while orderType is null.
        if (orderType == UnConfirmedLabel.UnConfirmedType.Type1 || orderType == null) {
            holder.view_inner_item.setVisibility(View.GONE);
        }

        final DineRecord data = orders.get(position);

        // In list mode the row whose table_flag matches the activity's currentTableFlag gets the
        // selected background, and every other row gets the unselected one.
        if (dialog == null) {
            if (context.currentTableFlag == data.table_flag) {
                holder.view_data.setBackgroundResource(R.drawable.bg_waimai_select2);
            } else {
                holder.view_data.setBackgroundResource(R.drawable.bg_waimai_unselect);
            }
        }

        // Dialog mode: an unread record (read_status 0) gets the unread background and marker. The
        // status label is followed by a timeline of three steps, each shown with a time and a
        // success icon, or with a warning icon if it has no time.
        if (dialog != null) {
            holder.tv_order_status.setText(data.table_name + ": " + doTableFlagSn(data));

            if (data.read_status == 0) {//0:未读
                holder.view_unread.setVisibility(View.VISIBLE);
                holder.view_data.setBackgroundResource(R.drawable.bg_waimai_unread);
            } else {
                holder.view_data.setBackgroundResource(R.drawable.bg_waimai_unselect);
                holder.view_unread.setVisibility(View.GONE);
            }

            // getStatusStr2 gives the status or payment name, and a colon is appended to it.
            holder.tv_pay_status.setText(getStatusStr2(data) + "" + ":");
            String item_pay_time = data.enterdate;
            // The same time variable is reused for the submitted, payment-upload and
            // confirm/refuse times, in that order.
            setTextIcon(holder.tv_order_submitted_time, holder.iv_order_submitted, item_pay_time);

            item_pay_time = data.offline_pay_submit_date;
            setTextIcon(holder.tv_time_of_uploading_paymen, holder.iv_uploading_paymen, item_pay_time);

            item_pay_time = data.pay_success_date;
            setTextIcon(holder.tv_sure_refuse_time, holder.iv_sure_refuse, item_pay_time);

        } else {
            holder.tv_order_status.setText(data.table_name + ": " + doTableFlagSn(data));
            holder.view_unread.setVisibility(View.GONE);
        }


        // The total price text comes from setPriceString.
        String priceStr = setPriceString(data);
        holder.tv_order_total_price.setText(priceStr);

        // List mode shows meal_time as HH:mm and the elapsed time from getTime4, centred. If
        // getTime4 throws, an empty string is shown.
        if (dialog == null) {
            holder.tv_use_time.setGravity(Gravity.CENTER);
            holder.tv_create_time.setText(CommonUtils.getPatternTime(data.meal_time, "HH:mm"));

            try{

                holder.tv_use_time.setText(CommonUtils.getTime4(context, data.meal_time));

            }catch(Exception ex){

                holder.tv_use_time.setText("");

            }

        } else {
            // Dialog mode aligns tv_use_time right and uses it for the trimmed pay_success_mark.
            // The text is labelled as a refusal reason for Type4 dialogs and as a merchant remark
            // for every other type. A missing or blank mark clears the text.
            holder.tv_use_time.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.tv_create_time.setText(CommonUtils.getTimeStr1(context, data.qr_sub_date));

            if (data.pay_success_mark != null && data.pay_success_mark.trim().length() > 0) {
                if (dialog.orderType == UnConfirmedLabel.UnConfirmedType.Type2) {
                    holder.tv_use_time.setText(str_merchant_remarks + data.pay_success_mark.trim());
                } else if (dialog.orderType == UnConfirmedLabel.UnConfirmedType.Type4) {
                    holder.tv_use_time.setText(str_reason_for_refusal + data.pay_success_mark.trim());
                } else {
                    holder.tv_use_time.setText(str_merchant_remarks + data.pay_success_mark.trim());
                }

            } else {
                holder.tv_use_time.setText("");
            }

        }

        // all_qty is turned into a string by concatenating it with "".
        holder.tv_goods_count.setText("" + data.all_qty);


        // The review button appears in dialog mode for status 5, for status 6, and for an unpaid
        // pay_type 1 order with pay_id 10. Status 5 gets the to-be-confirmed label, and the others
        // get the review label.
        if (dialog != null && (data.status == 5 || data.status == 6
                || (data.pay_type == 1 && data.status == 1 && data.pay_id == 10))) {
            holder.tv_review.setVisibility(View.VISIBLE);
            if (data.status == 5) {

                holder.tv_review.setText(R.string.str_set_to_be_confirmed);
            } else {
                holder.tv_review.setText(R.string.str_review);
            }

            // The file badge shows the number of attached images and is hidden when there are
            // none.
            if (data.img_arr != null && data.img_arr.size() > 0) {
                holder.tv_file_count.setVisibility(View.VISIBLE);
                holder.tv_file_count.setText(data.img_arr.size() + "");
            } else {
                holder.tv_file_count.setVisibility(View.GONE);
            }
        } else {
            holder.tv_review.setVisibility(View.GONE);

            // In list mode with an OffStageFragment, the same button shows the recovery label
            // instead, and the member edit icon is hidden.
            if (offStageFragment != null) {
                holder.tv_review.setVisibility(View.VISIBLE);
                holder.tv_review.setText(str_recovery);
                holder.iv_edit_member.setVisibility(View.GONE);
            }

            holder.tv_file_count.setVisibility(View.GONE);
        }


        setViewGone(holder);
        // The customer block is shown when any of the six customer fields is non-blank after
        // trimming.
        if (isNotEmpty(data.remark) || isNotEmpty(data.user_name) ||
                isNotEmpty(data.phone) || isNotEmpty(data.address)
                || isNotEmpty(data.meal_pick_up_time) || isNotEmpty(data.eamil)) {

            holder.ll_customer_msg.setVisibility(View.VISIBLE);

        } else {
            holder.ll_customer_msg.setVisibility(View.GONE);
        }

        // The customer header stays visible when the customer block, the take-time row or the
        // remark-name list has something to show.
        if (holder.ll_customer_msg.getVisibility() == View.VISIBLE
                || holder.ll_take_time.getVisibility() == View.VISIBLE
                || holder.adapter.getItemCount() > 0) {
            holder.ll_customer_title.setVisibility(View.VISIBLE);
        } else {
            holder.ll_customer_title.setVisibility(View.GONE);
        }

        // The name shortcut icon is always hidden here. The phone shortcut appears only when a
        // non-blank phone exists, because its click handler passes data.phone.
        holder.iv_customer_name.setVisibility(View.GONE);

        if (isNotEmpty(data.phone)) {
            holder.iv_customer_phone.setVisibility(View.VISIBLE);
        } else {
            holder.iv_customer_phone.setVisibility(View.GONE);
        }

        // The divider is hidden under the last row only.
        if (position == orders.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }


        // The member block is shown when member_info exists and at least one of its four fields
        // has non-zero length. Unlike the customer check, these fields are not trimmed.
        if (data.member_info != null) {
            String fullname = data.member_info.fullname;
            String mobilenum = data.member_info.mobilenum;
            String e_mail = data.member_info.e_mail;
            String belongings_selfkeep = data.member_info.belongings_selfkeep;

            if ((fullname != null && fullname.length() > 0) ||
                    (mobilenum != null && mobilenum.length() > 0) ||
                    (e_mail != null && e_mail.length() > 0) ||
                    (belongings_selfkeep != null && belongings_selfkeep.length() > 0)) {

                holder.ll_member.setVisibility(View.VISIBLE);

            } else {
                holder.ll_member.setVisibility(View.GONE);
            }

        } else {
            holder.ll_member.setVisibility(View.GONE);
        }

        // The stored HTML is rendered through fromHtml. A null or empty msg7 leaves the view
        // hidden from the reset above; the same holds for msg8 and msg2.
        String msg7 = data.msg7;
        if (msg7 != null && msg7.length() > 0) {
            holder.tv_order_msg7.setVisibility(View.VISIBLE);
            holder.tv_order_msg7.setText(CommonUtils.fromHtml(msg7));
        }

        String msg8 = data.msg8;
        if (msg8 != null && msg8.length() > 0) {
            holder.tv_order_msg8.setVisibility(View.VISIBLE);
            holder.tv_order_msg8.setText(CommonUtils.fromHtml(msg8));
        }

        // With no goods, an empty list is still passed, so a recycled holder does not keep the
        // previous record's goods. The section stays hidden in that case.
        if (data.items != null && data.items.size() > 0) {
            holder.ll_order_msg6.setVisibility(View.VISIBLE);
            holder.goodsAdapter.updateData(data.items, is_tangshi);
        } else {
            holder.goodsAdapter.updateData(new ArrayList<>(), is_tangshi);
        }

        // msg2 is shown only in dialog mode, even though it is built for every record.
        String msg2 = data.msg2;
        if (msg2 != null && msg2.length() > 0 && dialog != null) {
            holder.ll_order_msg2.setVisibility(View.VISIBLE);
            holder.tv_order_msg2.setText(CommonUtils.fromHtml(msg2));
        }


        // In dialog mode the record goes to dialog.operation. In list mode with a fragment, the
        // order is selected, the whole list is redrawn so the highlight moves, and the fragment
        // resumes the off-stage order. By this point doTableFlagSn has already filled in
        // short_table_flag_sn during binding.
        holder.tv_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.operation(data);
                } else if (offStageFragment != null) {
                    context.clickTakeOutOrderSelected(data);
                    notifyDataSetChanged();

                    offStageFragment.resumeOffstage(data.table_flag, data.short_table_flag_sn);
                }

            }
        });
        // tableBean is filled from the record first, so the edit dialog gets this order's field
        // flags. List mode also selects the order and redraws before opening the fragment's
        // dialog; dialog mode opens the dialog's own instance.
        holder.iv_edit_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTableValue(data);
                if (dialog == null) {
                    context.clickTakeOutOrderSelected(data);
                    notifyDataSetChanged();

                    offStageFragment.modifyPersonRemarkDialog.showDialog(tableBean, data, false);

                } else {
                    dialog.modifyPersonRemarkDialog.showDialog(tableBean, data, false);
                }


            }
        });

        // The member editor opens only in dialog mode, with member_info converted through
        // getMemberApplyBean.
        holder.iv_edit_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.updateOrNewMemberDialog.showDialog(null, CommonUtils.getMemberApplyBean(data.member_info), data);
                }


            }
        });

        holder.iv_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text currently shown in tv_customer_name as the value to associate.
                context.goAssociateMember(data, holder.tv_customer_name.getText().toString());
            }
        });

        holder.iv_customer_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Associates a member by the record's raw phone value.
                context.goAssociateMember(data, data.phone);
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared tableBean as it stands; it holds values from the last
                // setTableValue call.
                context.clickTakeOutOrder1(tableBean, data);

            }
        });

        // Selects the order and redraws every row. Returning false leaves the long press
        // unconsumed, so the view may still deliver a normal click afterwards.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.clickTakeOutOrderSelected(data);
                notifyDataSetChanged();

                return false;
            }
        });
    }


    /**
     * Copies the record's is_* field flags and required flags into tableBean, creating it on first
     * use. Each call overwrites the values from the previous record.
     */
    private void setTableValue(final DineRecord item) {
        if (tableBean == null) {
            tableBean = new TableBean();
        }

        tableBean.user_name = item.is_user_name;
        tableBean.phone = item.is_phone;
        tableBean.email = item.is_email;
        tableBean.address = item.is_address;
        tableBean.meal_pick_up_time = item.is_meal_pick_up_time;
        tableBean.meal_pick_up_date = item.is_meal_pick_up_date;
        tableBean.people = item.is_people;

        tableBean.is_user_name_required = item.is_user_name_required;
        tableBean.is_address_required = item.is_address_required;


    }

    /**
     * When org_price is positive, shows org_curr plus the rounded amount, and adds the rounded
     * transaction fee in parentheses with the service-charge label if that fee is positive.
     * Otherwise it falls back to the activity's currency flag plus order_total_price. For example,
     * org_price 12.5 with fee 0.4 gives currency + roundOff(12.5) + "(" + label + currency +
     * roundOff(0.4) + ")".
     */
    private String setPriceString(DineRecord data) {
        double pay_money = data.org_price;
        double pay_shouxufei2 = data.paytransactionfee;
        String org_curr = data.org_curr;
        String total_price_temp;
        if (pay_money > 0) {
            total_price_temp = org_curr + CommonUtils.roundOff(pay_money);
            if (pay_shouxufei2 > 0) {
                total_price_temp = total_price_temp + "(" + str_service_charge_pay + org_curr + (CommonUtils.roundOff(pay_shouxufei2)) + ")";
            }
        } else {
            total_price_temp = context.str_rmb_flag + CommonUtils.roundOff(data.order_total_price);
        }

        return total_price_temp;
    }

    /**
     * A non-empty time is shown in parentheses after getIsTodayTime, with the success icon. An
     * empty or null time only swaps in the warning icon; the text keeps the hidden state set at
     * the start of binding.
     */
    private void setTextIcon(TextView textView, ImageView imageView, String timeStr) {
        if (timeStr != null && timeStr.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("(" + CommonUtils.getIsTodayTime(timeStr) + ")");
            imageView.setImageResource(R.drawable.icon_success);
        } else {
            imageView.setImageResource(R.drawable.warning_fail);
        }
    }

    private void setTakeTimeIfNull(MyViewHolder holder, DineRecord data) {
        if (!isNotEmpty(data.meal_pick_up_time)) {
            if (tableBean != null && tableBean.meal_pick_up_time == 1) {
                holder.ll_customer_msg.setVisibility(View.VISIBLE);
                holder.ll_take_time.setVisibility(View.VISIBLE);
                holder.tv_take_time.setText(str_soon);
            } else {
                holder.ll_take_time.setVisibility(View.GONE);
            }
        } else {
            holder.ll_take_time.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the six per-field customer rows. Binding calls this after its own reset, so they stay
     * hidden for every record.
     */
    private void setViewGone(MyViewHolder holder) {
        holder.ll_remarks.setVisibility(View.GONE);
        holder.ll_customer_name.setVisibility(View.GONE);
        holder.ll_customer_phone.setVisibility(View.GONE);
        holder.ll_customer_address.setVisibility(View.GONE);
        holder.ll_take_time.setVisibility(View.GONE);
        holder.ll_customer_email.setVisibility(View.GONE);
    }


    private String getMyStyleTime(String time, String deafultFormat) {
        String newTime = time;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            newTime = new SimpleDateFormat(deafultFormat).format(date);
        } catch (Exception e) {

        }
        return newTime;
    }

    /**
     * Writes the last four characters of table_flag_sn back into short_table_flag_sn when that
     * field is blank or shorter than four characters. table_flag_sn must then be non-null and at
     * least four characters long, or substring throws. A non-blank old number is added in
     * full-width parentheses: up to four characters are kept trimmed, and longer ones are cut to
     * their last four. For example, short "4567" and old "99887766" give "4567（7766）".
     */
    private String doTableFlagSn(DineRecord orderBean) {
        if (orderBean.short_table_flag_sn == null || orderBean.short_table_flag_sn.trim().length() == 0) {
            orderBean.short_table_flag_sn = orderBean.table_flag_sn.substring(orderBean.table_flag_sn.length() - 4);
        } else {
            if (orderBean.short_table_flag_sn.length() < 4) {
                orderBean.short_table_flag_sn = orderBean.table_flag_sn.substring(orderBean.table_flag_sn.length() - 4);
            }
        }

        String old_table_flag_sn;
        if (orderBean.old_table_flag_sn == null || orderBean.old_table_flag_sn.trim().length() == 0) {
            old_table_flag_sn = null;
        } else if (orderBean.old_table_flag_sn.trim().length() <= 4) {
            old_table_flag_sn = orderBean.old_table_flag_sn.trim();
        } else {
            old_table_flag_sn = orderBean.old_table_flag_sn.substring(orderBean.old_table_flag_sn.length() - 4);
        }

        if (old_table_flag_sn == null) {
            return orderBean.short_table_flag_sn;
        } else {
            return orderBean.short_table_flag_sn + "（" + old_table_flag_sn + "）";
        }
    }

    private String getStatusStr(DineRecord data) {
        if (data.status == 0) {
            return context.str_cancel_success;
        } else if (data.status == 1) {
            return context.str_no_pay;
        } else if (data.status == 3) {
            return context.str_pre_build;
        } else if (data.status == 5) {
            return context.str_rejected;
        } else if (data.status == 6) {
            return context.str_un_confirmed_tip3;
        } else if (data.status == 4) {
            if (data.pay_type == 1) {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return "(" + data.pay_name.trim() + ")" + context.str_payed + "(" + str_no_transferred_kitchen + ")";
                } else {
                    return context.str_payed + "(" + str_no_transferred_kitchen + ")";
                }
            } else {
                return context.str_payed;
            }
        } else if (data.status == 2) {
            if (data.pay_type == 1) {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return "(" + data.pay_name.trim() + ")" + context.str_payed + "(" + str_transferred_kitchen + ")";
                } else {
                    return context.str_payed + "(" + str_transferred_kitchen + ")";
                }
            } else {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return "(" + data.pay_name.trim() + ")" + context.str_payed;
                } else {
                    return context.str_payed;
                }
            }
        } else {
            return str_unknown;
        }
    }


    /**
     * Turns a status code into a label: 0, 1, 3, 5 and 6 each return their own activity string.
     * Codes 2 and 4 return the trimmed pay_name when it is non-blank, otherwise str_payed. Any
     * other code returns str_unknown.
     */
    private String getStatusStr2(DineRecord data) {
        if (data.status == 0) {
            return context.str_cancel_success;
        } else if (data.status == 1) {
            return context.str_no_pay;
        } else if (data.status == 3) {
            return context.str_pre_build;
        } else if (data.status == 5) {
            return context.str_rejected;
        } else if (data.status == 6) {
            return context.str_un_confirmed_tip3;
        } else if (data.status == 4) {
            if (data.pay_type == 1) {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return data.pay_name.trim();
                } else {
                    return context.str_payed;
                }
            } else {
                return context.str_payed;
            }
        } else if (data.status == 2) {
            if (data.pay_type == 1) {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return data.pay_name.trim();
                } else {
                    return context.str_payed;
                }
            } else {
                if (data.pay_name != null && data.pay_name.trim().length() > 0) {
                    return data.pay_name.trim();
                } else {
                    return context.str_payed;
                }
            }
        } else {
            return str_unknown;
        }
    }


    /**
     * True only for a non-null string that still has characters after trimming; null, "" and "   "
     * all give false.
     */
    private boolean isNotEmpty(String text) {
        if (text != null && text.trim().length() != 0) {
            return true;
        }
        return false;
    }

    private void setText(View view, TextView textView, String text) {
        if (isNotEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            textView.setText(text.trim());
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect what the adapter shows.
     */
    public ArrayList<DineRecord> getItems() {
        return orders;
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing if orders is null.
        return orders == null ? 0 : orders.size();
    }


    /**
     * Looks up every row view once and sets up two nested vertical lists, one for remark names and
     * one for goods. Binding only toggles and fills these views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rv_good_list;
        public TextView tv_order_status, tv_create_time, tv_use_time;

        public TextView tv_file_count, tv_goods_count, tv_review;


        public LinearLayout ll_remarks, ll_customer_name, ll_customer_phone, ll_customer_address, ll_take_time, ll_customer_email;
        public TextView tv_remarks, tv_customer_name, tv_customer_phone, tv_customer_address, tv_take_time, tv_customer_email;

        public View itemView, view_data, ll_customer_title, iv_edit_customer, ll_customer_msg, view_unread, view_line;
        public ImageView iv_customer_name, iv_customer_phone;

        public LinearLayout ll_member, ll_member_name, ll_member_phone, ll_member_email, ll_member_address;
        public TextView tv_member_name, tv_member_phone, tv_member_email, tv_member_address;
        public ImageView iv_edit_member;

        public GoodsAdapter goodsAdapter;

        public RecyclerView rv_rmkname_arr;
        public RmkNameAdapter adapter;

        public TextView tv_pay_status, tv_order_submitted_time, tv_time_of_uploading_paymen, tv_sure_refuse_time;
        public ImageView iv_order_submitted, iv_uploading_paymen, iv_sure_refuse;
        public TextView tv_order_total_price;

        public View view_inner_item;

        public TextView tv_order_msg7, tv_order_msg8, tv_order_msg6;
        public LinearLayout ll_order_msg6, ll_order_msg2;
        public TextView tv_order_msg2;


        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            view_data = view.findViewById(R.id.view_data);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_use_time = (TextView) view.findViewById(R.id.tv_use_time);


            tv_file_count = (TextView) view.findViewById(R.id.tv_file_count);
            tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
            tv_review = (TextView) view.findViewById(R.id.tv_review);

            ll_customer_title = view.findViewById(R.id.ll_customer_title);
            iv_edit_customer = view.findViewById(R.id.iv_edit_customer);
            ll_customer_msg = view.findViewById(R.id.ll_customer_msg);
            ll_remarks = (LinearLayout) view.findViewById(R.id.ll_remarks);
            ll_customer_name = (LinearLayout) view.findViewById(R.id.ll_customer_name);
            ll_customer_phone = (LinearLayout) view.findViewById(R.id.ll_customer_phone);
            ll_customer_address = (LinearLayout) view.findViewById(R.id.ll_customer_address);
            ll_take_time = (LinearLayout) view.findViewById(R.id.ll_take_time);
            ll_customer_email = (LinearLayout) view.findViewById(R.id.ll_customer_email);

            tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);
            tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
            tv_customer_phone = (TextView) view.findViewById(R.id.tv_customer_phone);
            tv_customer_address = (TextView) view.findViewById(R.id.tv_customer_address);
            tv_take_time = (TextView) view.findViewById(R.id.tv_take_time);
            tv_customer_email = (TextView) view.findViewById(R.id.tv_customer_email);

            view_unread = view.findViewById(R.id.view_unread);
            view_line = view.findViewById(R.id.view_line);

            iv_customer_name = (ImageView) view.findViewById(R.id.iv_customer_name);
            iv_customer_phone = (ImageView) view.findViewById(R.id.iv_customer_phone);

            ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
            ll_member_name = (LinearLayout) view.findViewById(R.id.ll_member_name);
            ll_member_phone = (LinearLayout) view.findViewById(R.id.ll_member_phone);
            ll_member_email = (LinearLayout) view.findViewById(R.id.ll_member_email);
            ll_member_address = (LinearLayout) view.findViewById(R.id.ll_member_address);

            tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
            tv_member_phone = (TextView) view.findViewById(R.id.tv_member_phone);
            tv_member_email = (TextView) view.findViewById(R.id.tv_member_email);
            tv_member_address = (TextView) view.findViewById(R.id.tv_member_address);

            iv_edit_member = (ImageView) view.findViewById(R.id.iv_edit_member);


            rv_rmkname_arr = (RecyclerView) view.findViewById(R.id.rv_rmkname_arr);
            // Vertical scrolling is switched off, so the nested list does not scroll by itself
            // inside the outer list.
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Forward touches to the item so the nested list does not swallow clicks
            rv_rmkname_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns the row's own touch handling result, so taps on the nested list
                    // reach the row's click and long-click listeners.
                    return itemView.onTouchEvent(event);
                }
            });
            // Starts with an empty list. Its item count is one of the inputs to the
            // customer-header visibility check in binding.
            adapter = new RmkNameAdapter(context, new ArrayList<RmkBean>());
            rv_rmkname_arr.setLayoutManager(layoutManager1);
            rv_rmkname_arr.setAdapter(adapter);
            rv_rmkname_arr.setVisibility(View.VISIBLE);

            tv_pay_status = (TextView) view.findViewById(R.id.tv_pay_status);
            tv_order_submitted_time = (TextView) view.findViewById(R.id.tv_order_submitted_time);
            tv_time_of_uploading_paymen = (TextView) view.findViewById(R.id.tv_time_of_uploading_paymen);
            tv_sure_refuse_time = (TextView) view.findViewById(R.id.tv_sure_refuse_time);

            iv_order_submitted = (ImageView) view.findViewById(R.id.iv_order_submitted);
            iv_uploading_paymen = (ImageView) view.findViewById(R.id.iv_uploading_paymen);
            iv_sure_refuse = (ImageView) view.findViewById(R.id.iv_sure_refuse);
            tv_order_total_price = (TextView) view.findViewById(R.id.tv_order_total_price);


            view_inner_item = view.findViewById(R.id.view_inner_item);


            tv_order_msg7 = (TextView) view.findViewById(R.id.tv_order_msg7);
            tv_order_msg8 = (TextView) view.findViewById(R.id.tv_order_msg8);
            tv_order_msg6 = (TextView) view.findViewById(R.id.tv_order_msg6);
            ll_order_msg6 = (LinearLayout) view.findViewById(R.id.ll_order_msg6);
            ll_order_msg2 = (LinearLayout) view.findViewById(R.id.ll_order_msg2);
            tv_order_msg2 = (TextView) view.findViewById(R.id.tv_order_msg2);


            // Sets up the goods list after all plain views have been looked up.
            initGoodsRecycleView(view);

        }

        /**
         * Uses the same non-scrolling, touch-forwarding setup as the remark list. goodsAdapter
         * starts empty and receives the goods and is_tangshi on each bind.
         */
        private void initGoodsRecycleView(View view) {
            rv_good_list = (RecyclerView) view.findViewById(R.id.rv_good_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rv_good_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return itemView.onTouchEvent(event);
                }
            });
            // One GoodsAdapter per holder. Binding refills it for every record, passing an empty
            // list when the record has no goods.
            goodsAdapter = new GoodsAdapter(context, new ArrayList<>());

            rv_good_list.setLayoutManager(layoutManager);
            rv_good_list.setAdapter(goodsAdapter);
        }
    }

}
