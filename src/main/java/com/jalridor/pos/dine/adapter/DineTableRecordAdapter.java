/*
 * A RecyclerView adapter that turns a list of dine records into rows with two layouts. Records of
 * type 2 use the take layout and every other type uses the dine layout. onBindViewHolder fills
 * each row's label, time, price, remarks and contact block, then runs showOverTime and setOperBar,
 * which rebuilds the record's operation list and pushes it into the row's nested bar adapter. Taps
 * and long presses read the row position stored in the view tag and forward it to the
 * DineFragment. setTableBean must be called before rows bind, because the contact block reads the
 * current table's pick-up setting.
 */
package com.jalridor.pos.dine.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.DineTableRecordOper;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter keeps a reference to the caller's items list and mutates it in place rather than
 * copying it, so the fragment and this adapter see the same records.
 */
public class DineTableRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than DINE_VIEW creates a take holder.
     */
    private final int DINE_VIEW = 1;
    private final int TAKE_VIEW = 2;

    /**
     * The same list object passed to the constructor; updateData clears and refills it, so any
     * other holder of this reference sees the new contents.
     */
    public List<DineRecord> items;
    private DineActivity context;
    private DineFragment fragment;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Supplied by setTableBean; setPopeleMsgValue dereferences it on every bind to read
     * meal_pick_up_time.
     */
    private TableBean currentTable;


    /**
     * Localized labels are resolved once in initStringValue from the constructor, so they reflect
     * the locale at the time the adapter was created.
     */
    public String str_modify;
    public String str_all_split_order;
    public String str_delete_this_order;
    public String str_off_stage;
    public String str_resume_off_stage;//resume
    public String str_change_table;
    private String str_service_charge_pay;

    /**
     * Overwritten during binding with the last dine-layout record whose table_flag matches the
     * fragment's current record.
     */
    public DineRecord oldDineRecord;

    public DineTableRecordAdapter(DineActivity context, DineFragment fragment, List<DineRecord> items) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        initStringValue(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only type decides the layout: a record with type 2 gets TAKE_VIEW, while types 0, 1 or
        // any other value get DINE_VIEW.
        DineRecord dineRecord = items.get(position);
        if (dineRecord.type == 2) {
            return TAKE_VIEW;
        } else {
            return DINE_VIEW;
        }
    }

    /**
     * A null list is treated as empty, so the adapter shows zero rows instead of failing. The
     * refilled list is handed to the dialog's resortDineRecord before notifyDataSetChanged, so any
     * reordering it does is what gets drawn.
     */
    public void updateData(List<DineRecord> dineRecords, boolean isAdd) {
        if (dineRecords == null) {
            dineRecords = new ArrayList<>();
        }
        // clear runs before addAll, so dineRecords must be a different list object from items;
        // passing items itself would empty it before the copy.
        items.clear();
        items.addAll(dineRecords);
        fragment.dineTableDialog.resortDineRecord(items, isAdd);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so the holder class always matches the record's
        // type at bind time.
        if (viewType == DINE_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dine_record_item, parent, false);
            ViewHolderDine viewHolderDine = new ViewHolderDine(view);
            return viewHolderDine;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_take_record_item, parent, false);
            ViewHolderTake viewHolderTake = new ViewHolderTake(view);
            return viewHolderTake;
        }
    }

    private boolean is_split_del = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are recycled, so every view touched here is set explicitly on each bind rather
        // than relying on layout defaults.
        DineRecord dineRecord = items.get(position);
        if (viewHolder instanceof ViewHolderDine) {
            ViewHolderDine dine = (ViewHolderDine) viewHolder;
            // Dine rows always hide rv_bar even though setOperBar still fills its adapter at the
            // end of this method.
            dine.ll_record.setVisibility(View.VISIBLE);
            dine.ll_edit.setVisibility(View.VISIBLE);
            dine.rv_bar.setVisibility(View.GONE);
            // A dine row is highlighted when its table_flag equals that of the record the dine
            // fragment currently holds, which is reached through the static
            // CommonFileds.dineActivity reference rather than this adapter's context field.
            if (dineRecord.table_flag == CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag) {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    dine.view.setBackground(context.gd_sel);
                } else {
                    dine.view.setBackground(context.gd_sel);
                }
                // The fragment's oldDineRecord is only updated for highlighted records that are
                // not type 2 and not status 2, while the adapter's own oldDineRecord takes any
                // highlighted record.
                if (dineRecord.type != 2 && dineRecord.status != 2) {
                    context.dineFragment.oldDineRecord = dineRecord;
                }
                oldDineRecord = dineRecord;
            } else {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    dine.view.setBackground(context.gd_unsel);
                } else {
                    dine.view.setBackground(context.gd_unsel);
                }
            }

            String type_name = "";
            String table_name = dineRecord.short_table_flag_sn;
            String wait_num = "";
            int people = 0;
            int all_qty = dineRecord.all_qty;
            String meal_time = "";
            String str_status = "";
            //type=0时，堂食,type=1时，桌扫码,type=2,快餐
            if (dineRecord.type == 0) {
                type_name = context.str_eatin_orders;
            } else if (dineRecord.type == 1) {
                type_name = context.str_qr_orders;
            } else if (dineRecord.type == 2) {
                type_name = context.str_takeout_orders;
            }

            // Status codes map to labels: 1 gives no pay, 3 gives pre-build, and 4 or 2 give
            // waiting or finished only for type 2. Any other combination leaves an empty status,
            // so the label reads like "T1 /  / price".
            if (dineRecord.status == 1) {
                str_status = context.str_no_pay;
            } else if (dineRecord.status == 3) {
                str_status = context.str_pre_build;
            } else if (dineRecord.type == 2 && dineRecord.status == 4) {
                str_status = context.take_food_wait;
            } else if (dineRecord.type == 2 && dineRecord.status == 2) {
                str_status = context.take_food_finish;
            }

            wait_num = dineRecord.wait_num;

            if (dineRecord.status != 4) {
                int status = dineRecord.status;
            }

            people = dineRecord.people;

            // meal_time must match yyyy-MM-dd HH:mm:ss. If it is null or malformed, parse throws
            // and the catch skips the rest of this block, so ll_time and tv_time keep whatever the
            // recycled holder last showed.
            try {
                meal_time = dineRecord.meal_time;
                CommonUtils.getTime(context, meal_time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(meal_time);
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                String mealTime = sf.format(date);

                // A meal_time whose clock part is 00:00:00 formats to "00:00", which hides the
                // whole time row; any other time shows it.
                if ("00:00".equals(mealTime)) {
                    String hour = context.getString(R.string.Hours_ago);
                    String min = context.getString(R.string.Minutes);
                    dine.ll_time.setVisibility(View.GONE);
                } else {
                    dine.ll_time.setVisibility(View.VISIBLE);
                }

                // 拼接日期
                String time2 = CommonUtils.getTime4(context, meal_time);
                // The row shows the HH:mm time, four spaces, then the text from
                // CommonUtils.getTime4 for the same timestamp.
                dine.tv_time.setText(mealTime + "    " + time2);

            } catch (Exception e) {
                e.printStackTrace();
            }

            dine.tv_pepople_count.setText("" + people);
            dine.tv_dine_count.setText("" + all_qty);

            // The headline joins the short table code, the status label and the price string with
            // " / " separators.
            String strPrice = setPriceString(dineRecord);
            dine.tv_table_flag.setText(table_name + " / " + str_status + " / " + strPrice);

            // A remark that is null or only whitespace hides the memo. The memo text is still set
            // every time, so the view never shows a stale remark when it becomes visible again.
            if (dineRecord.remark == null || dineRecord.remark.trim().length() <= 0) {
                dine.tv_memo.setVisibility(View.GONE);
            } else {
                dine.tv_memo.setVisibility(View.VISIBLE);
            }

            dine.tv_memo.setText(context.str_remarks + "：" + CommonUtils.getSpecBlankStr(dineRecord.remark));
            setPopeleMsgValue(dineRecord, dine);

            // An empty list is pushed when there are no remark names, which clears entries left
            // over from the record this holder showed before.
            if (dineRecord.rmkname_arr != null && dineRecord.rmkname_arr.size() > 0) {
                dine.adapter.updateData(dineRecord.rmkname_arr);
            } else {
                dine.adapter.updateData(new ArrayList<>());
            }

            // Tags store the adapter position at bind time; the click and long-press listeners
            // cast them back to int to tell the fragment which record was touched.
            dine.ll_edit.setTag(position);
            dine.ll_edit.setOnClickListener(dineViewOnclickListener);
            dine.view.setTag(position);
            dine.view.setOnClickListener(dineViewOnclickListener);
            longPressItem(dine.view);
        } else {

            ViewHolderTake take = (ViewHolderTake) viewHolder;
            take.ll_record.setVisibility(View.VISIBLE);
            // Take rows are highlighted from the record's own isSelected flag rather than by
            // comparing table_flag with the fragment's current record.
            if (dineRecord.isSelected) {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    take.view.setBackground(context.gd_sel);
                } else {
                    take.view.setBackground(context.gd_sel);
                }
                context.dineFragment.oldDineRecord = dineRecord;
            } else {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    take.view.setBackground(context.gd_unsel);
                } else {
                    take.view.setBackground(context.gd_unsel);
                }
            }

            String type_name = "";
            String table_name = "";
            String wait_num = "";
            int type = dineRecord.type;
            int all_qty = 0;
            String meal_time = "";
            String str_status = "";
            if (type == 0) {
                type_name = context.str_eatin_orders;
            } else if (type == 1) {
                type_name = context.str_qr_orders;
            } else if (type == 2) {
                type_name = context.str_takeout_orders;
            }

            if (dineRecord.status == 1) {
                str_status = context.str_no_pay;
            } else if (dineRecord.status == 3) {
                str_status = context.str_pre_build;
            } else if (dineRecord.type == 2 && dineRecord.status == 4) {
                str_status = context.take_food_wait;
            } else if (dineRecord.type == 2 && dineRecord.status == 2) {
                str_status = context.take_food_finish;
            }

            wait_num = dineRecord.wait_num;
            // Take holders only receive type 2 records, so the type checks above always pass here.
            // For status 4 with wait_num "A12", tv_wait_num shows "A12 / " followed by the waiting
            // label.
            if ((dineRecord.status == 4 || dineRecord.status == 2) && wait_num != null) {
                str_status = wait_num + " / " + str_status;
            }

            take.tv_wait_num.setText(str_status);

            table_name = dineRecord.short_table_flag_sn;
            take.tv_table_flag.setText(table_name);

            all_qty = dineRecord.all_qty;

            try {
                meal_time = dineRecord.meal_time;
                // Take rows show only the HH:mm part. A parse failure leaves tv_time as the
                // recycled holder had it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(meal_time);
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                String mealTime = sf.format(date);
                take.tv_time.setText(mealTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            take.tv_dine_count.setText("" + all_qty);
            // Take rows show the rounded order_total_price with no currency prefix, unlike the
            // dine headline built by setPriceString.
            String strPrice = CommonUtils.roundOff(dineRecord.order_total_price);
            take.tv_price.setText("" + strPrice);
            if (dineRecord.remark == null || dineRecord.remark.trim().length() <= 0) {
                take.tv_memo.setVisibility(View.GONE);
            } else {
                take.tv_memo.setVisibility(View.VISIBLE);
            }
            take.tv_memo.setText(context.str_remarks + "：" + CommonUtils.getSpecBlankStr(dineRecord.remark));

            setPopeleMsgValue(dineRecord, take);
            take.ll_edit.setTag(position);
            take.ll_edit.setOnClickListener(takeViewOnclickListener);
            take.view.setTag(position);
            take.view.setOnClickListener(takeViewOnclickListener);
            longPressItem(take.view);
        }

        //处理超时
        showOverTime(viewHolder, dineRecord);
        // Both layouts share the overtime and operation-bar steps, which run after the
        // layout-specific binding so they work on the record as bound.
        setOperBar(dineRecord, viewHolder);
    }

    /**
     * Only dine holders have a timeout view; take rows pass through untouched. The label is hidden
     * first and shown only when time_limit is positive, time_limit_date is present and
     * CommonUtils.getTimeDifference returns a positive value.
     */
    private void showOverTime(RecyclerView.ViewHolder viewHolder, DineRecord dineRecord) {
        if (viewHolder instanceof ViewHolderDine) {
            ViewHolderDine dine = (ViewHolderDine) viewHolder;
            dine.tv_timeout.setVisibility(View.GONE);
            if (dineRecord.time_limit > 0) {
                if (dineRecord.time_limit_date != null) {
                    //显示超时时间
                    int timeDifference = CommonUtils.getTimeDifference(dineRecord.time_limit_date);
                    if (timeDifference > 0) {//显示超时
                        String  timeoutStr = CommonUtils.turnDayHourMinuteString(context, timeDifference);
                        // The formatted duration from turnDayHourMinuteString is inserted into the
                        // timeout_tip resource as its format argument.
                        String timeout = context.getString(R.string.timeout_tip, timeoutStr);
                        dine.tv_timeout.setText(timeout);
                        dine.tv_timeout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                dine.tv_timeout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When org_price is positive, the price is org_curr plus the rounded org_price, with a
     * bracketed service-charge part added only if paytransactionfee is positive. For example,
     * org_price 12.5 with fee 0.5 gives orgCurr + roundOff(12.5) + "(" + label + orgCurr +
     * roundOff(0.5) + ")". When org_price is zero or negative, it falls back to str_rmb_flag plus
     * the rounded order_total_price.
     */
    private String setPriceString(DineRecord dineRecord) {
        String strPrice = "";
        double org_price = dineRecord.org_price;
        double paytransactionfee = dineRecord.paytransactionfee;
        String orgCurr = dineRecord.org_curr;
        //paytransactionfee是另外收取的手续费
        if (org_price > 0) {
            strPrice = orgCurr + CommonUtils.roundOff(org_price);
            if (paytransactionfee > 0) {
                strPrice = strPrice + "(" + str_service_charge_pay + orgCurr + CommonUtils.roundOff(paytransactionfee) + ")";
            }
        } else {
            strPrice = context.str_rmb_flag + CommonUtils.roundOff(dineRecord.order_total_price);
        }
        return strPrice;
    }

    /**
     * Dispatches on the holder class to the view-level overload below. Any exception is swallowed,
     * for example when currentTable is still null, which leaves the contact views only partly
     * updated.
     */
    private void setPopeleMsgValue(DineRecord dineRecord, RecyclerView.ViewHolder viewHolder) {
        try {
            if (viewHolder instanceof ViewHolderDine) {
                ViewHolderDine dine = (ViewHolderDine) viewHolder;
                setPopeleMsgValue(dineRecord, dine.tv_mobile, dine.tv_address, dine.tv_order_name, dine.tv_email, dine.tv_pick_up_time, dine.ll_people_msg, dine.tv_line);
            } else {
                ViewHolderTake take = (ViewHolderTake) viewHolder;
                setPopeleMsgValue(dineRecord, take.tv_mobile, take.tv_address, take.tv_order_name, take.tv_email, take.tv_pick_up_time, take.ll_people_msg, take.tv_line);
            }
        } catch (Exception e) {
        }
    }

    /**
     * All five contact fields are hidden first so a recycled row drops values from its previous
     * record. Each field is then shown only when its value is non-null and non-empty.
     */
    private void setPopeleMsgValue(DineRecord dineRecord, TextView tv_mobile, TextView tv_address, TextView tv_order_name, TextView tv_email, TextView tv_pick_up_time, LinearLayout ll_people_msg, TextView tv_line) {
        tv_mobile.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_order_name.setVisibility(View.GONE);
        tv_email.setVisibility(View.GONE);
        tv_pick_up_time.setVisibility(View.GONE);
        String name = dineRecord.user_name;
        String mobile = dineRecord.phone;
        String address = dineRecord.address;
        String email = dineRecord.eamil;
        String meal_pick_up_time = dineRecord.meal_pick_up_time;
        String remark = dineRecord.remark;
        // The table's pick-up mode is used twice below: equal to 1, it shows the soon text when
        // the record has no usable pick-up time, and it keeps the contact block visible.
        int pickTime = currentTable.meal_pick_up_time;
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        if (name != null && name.length() > 0) {
            tv_order_name.setVisibility(View.VISIBLE);
            tv_order_name.setText(context.str_name + "：" + name);
        }
        if (mobile != null && mobile.length() > 0) {
            tv_mobile.setVisibility(View.VISIBLE);
            tv_mobile.setText(context.str_phone + "：" + mobile);
        }
        if (address != null && address.length() > 0) {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(context.str_addr + "：" + address);
        }
        if (email != null && email.length() > 0) {
            tv_email.setVisibility(View.VISIBLE);
            tv_email.setText(context.str_email + "：" + email);
        }
        // A pick-up time containing "0000", such as the all-zero timestamp, counts as unset, so
        // the table's pick-up mode decides what is shown instead.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            tv_pick_up_time.setVisibility(View.VISIBLE);
            tv_pick_up_time.setText(context.str_pick_up_time + "：" + CommonUtils.getIsTodayTime(meal_pick_up_time));
        } else if (pickTime == 1) {
            tv_pick_up_time.setVisibility(View.VISIBLE);
            tv_pick_up_time.setText(context.str_pick_up_time + "：" + context.str_soon);
        } else {
            tv_pick_up_time.setVisibility(View.GONE);
        }
        // The contact block and its divider are hidden only when every field is empty and pickTime
        // is not 1. The remark counts as empty when it is only whitespace, because it was trimmed
        // above; the pick-up time counts as empty when null, empty or exactly the all-zero
        // timestamp.
        if ((name == null || "".equals(name)) && (mobile == null || "".equals(mobile)) && (address == null || "".equals(address)) && (email == null || "".equals(email)) && (remark == null || "".equals(remark)) && (meal_pick_up_time == null || "".equals(meal_pick_up_time) || "0000-00-00 00:00:00".equals(meal_pick_up_time))) {
            if (pickTime == 1) {
                tv_line.setVisibility(View.VISIBLE);
                ll_people_msg.setVisibility(View.VISIBLE);
            } else {
                ll_people_msg.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
            }
        } else {
            tv_line.setVisibility(View.VISIBLE);
            ll_people_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resubmit is offered only when pay_type is 1, pay_id is 10 and status is 1 or 6. The loop
     * walks the fixed bars array, so entries keep its order. The rebuilt list and this adapter are
     * then handed to the holder's operation adapter; an object that is neither holder class gets
     * no update.
     */
    public void setOperBar(DineRecord dineRecord, Object object) {
        boolean can_resubmit = false;
        if (dineRecord.pay_type == 1
                && dineRecord.pay_id == 10
                &&
                (dineRecord.status == 1 ||
                        dineRecord.status == 6)) {
            can_resubmit = true;
        }
        // operBar lives on the record and is rebuilt on every bind; clearing first stops entries
        // from piling up each time the row is rebound.
        dineRecord.operBar.clear();
        String[] bars = {"change_table", "off_stage", "modify", "split_all", "delete", "resubmit"};
        for (int i = 0; i < bars.length; i++) {
            String bar = bars[i];
            if (bar.equals("change_table")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.chang_table, context.getString(R.string.str_change_table));
                dineRecord.operBar.add(recordOper);
            } else if (bar.equals("off_stage")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.icon_share, context.getString(R.string.str_off_stage));
                dineRecord.operBar.add(recordOper);
            } else if (bar.equals("modify")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.icon_edit_gray, context.getString(R.string.str_modify));
                dineRecord.operBar.add(recordOper);
            } else if (bar.equals("split_all")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.icon_split_order, context.getString(R.string.str_all_split_order));
            } else if (bar.equals("delete")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.icon_delete_order, context.getString(R.string.str_delete_this_order));
            } else if (bar.equals("resubmit")) {
                DineTableRecordOper recordOper = new DineTableRecordOper(R.drawable.icon_share, context.getString(R.string.resubmit));
                if (can_resubmit) {
                    dineRecord.operBar.add(recordOper);
                }
            }
        }

        if (object instanceof ViewHolderDine) {
            ((ViewHolderDine) object).dineTableRecordOperAdapter.updateData(dineRecord, DineTableRecordAdapter.this);
        } else if (object instanceof ViewHolderTake) {
            ((ViewHolderTake) object).dineTableRecordOperAdapter.updateData(dineRecord, DineTableRecordAdapter.this);
        }
    }

    /**
     * Dine rows react immediately to a tap on the row root, selecting the record and calling
     * doubleClick in the same click. ll_edit selects the record and opens the QR dialog anchored
     * to the tapped view.
     */
    View.OnClickListener dineViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_root:
                    int post_out = (int) v.getTag();
                    fragment.setDineRecordSelect(post_out);
                    fragment.doubleClick(post_out);
                    break;
                case R.id.ll_edit:
                    int post = (int) v.getTag();
                    fragment.setDineRecordSelect(post);
                    fragment.showQRDialog(post, v);
                    break;
                case R.id.tv_add_record:
                    fragment.addQRDialog("common");
                    break;
                case R.id.tv_add_qr:
                    fragment.addQRDialog("qr");
                    break;
            }
        }
    };

    /**
     * clickNum counts taps on take rows within a 300 ms window, and handler runs the delayed
     * decision on the thread that created the adapter.
     */
    private int clickNum = 0;
    private Handler handler = new Handler();
    View.OnClickListener takeViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_root:
                    final int postion = (int) v.getTag();
                    // Each tap bumps the count and posts its own runnable; the first one to fire
                    // decides. For example, two taps 100 ms apart leave the count at 2 when the
                    // first runnable fires, so doubleClick runs. With three taps the count is 3
                    // and neither branch runs.
                    clickNum++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickNum == 1) {
                                fragment.setDineRecordSelect(postion);
                            } else if (clickNum == 2) {
                                fragment.doubleClick(postion);
                            }
                            // Removing every callback on this handler discards the runnables
                            // posted by later taps, so one burst of taps produces at most one
                            // action before the count is reset to 0.
                            handler.removeCallbacksAndMessages(null);
                            clickNum = 0;
                        }
                    }, 300);

                    break;
                case R.id.ll_edit:
                    int post = (int) v.getTag();
                    fragment.setDineRecordSelect(post);
                    fragment.showQRDialog(post, v);
                    break;
            }
        }
    };

    /**
     * Long press reads the row's position tag, selects that record and opens the delete dialog.
     */
    private void longPressItem(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int post = (int) v.getTag();
                fragment.setDineRecordSelect(post);
                fragment.showDelDialog(post);
                // Returning true consumes the long press, so the row's click listener does not
                // run when the finger lifts after the delete dialog is opened.
                return true;
            }
        });
    }

    /**
     * Row count comes straight from the shared items list, so it changes as soon as updateData
     * refills it.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the dine row's views and builds two nested lists: a vertical remark-name list and a
     * horizontal operation bar whose adapter setOperBar fills.
     */
    public class ViewHolderDine extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_top;
        public LinearLayout ll_record;
        public TextView tv_table_flag;
        public LinearLayout ll_edit;
        public TextView tv_pepople_count;
        public TextView tv_dine_count;
        public TextView tv_time;
        public LinearLayout ll_time;
        public LinearLayout ll_price;
        public TextView tv_price;
        public TextView tv_memo;
        public TextView tv_line;
        public TextView tv_order_name;
        public TextView tv_mobile;
        public TextView tv_email;
        public TextView tv_address;
        public TextView tv_pick_up_time;
        public LinearLayout ll_people_msg;//联系信息布局
        public TextView tv_timeout;
        public RecyclerView rv_rmkname_arr;
        public RmkNameAdapter adapter;
        public RecyclerView rv_bar;
        public DineTableRecordOperAdapter dineTableRecordOperAdapter;

        public ViewHolderDine(View view) {
            super(view);
            this.view = view;
            ll_top = view.findViewById(R.id.ll_top);
            ll_record = view.findViewById(R.id.ll_record);
            tv_table_flag = view.findViewById(R.id.tv_table_flag);
            ll_edit = view.findViewById(R.id.ll_edit);
            tv_pepople_count = view.findViewById(R.id.tv_pepople_count);
            tv_dine_count = view.findViewById(R.id.tv_dine_count);
            tv_time = view.findViewById(R.id.tv_time);
            ll_time = view.findViewById(R.id.ll_time);
            ll_price = view.findViewById(R.id.ll_price);
            tv_price = view.findViewById(R.id.tv_price);
            tv_memo = view.findViewById(R.id.tv_memo);
            tv_line = view.findViewById(R.id.tv_line);
            tv_order_name = view.findViewById(R.id.tv_order_name);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            tv_email = view.findViewById(R.id.tv_email);
            tv_address = view.findViewById(R.id.tv_address);
            tv_pick_up_time = view.findViewById(R.id.tv_pick_up_time);
            ll_people_msg = view.findViewById(R.id.ll_people_msg);
            tv_timeout = view.findViewById(R.id.tv_timeout);

            rv_rmkname_arr = view.findViewById(R.id.rv_rmkname_arr);
            // Disabling vertical scrolling makes the nested remark list lay out all its items
            // inside the row instead of scrolling on its own.
            LinearLayoutManager inItemLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }//去除recyclerView滚动
            };
            // Touches on the remark list are passed to the row's itemView, and its result is
            // returned, so drags over the nested list move the outer list.
            rv_rmkname_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {//让整个布局继续滑动
                    return itemView.onTouchEvent(event);
                }
            });
            // Starts with an empty list in "dinechoose" mode; onBindViewHolder replaces the
            // contents on every bind.
            adapter = new RmkNameAdapter(context, new ArrayList<>(), "dinechoose");
            rv_rmkname_arr.setLayoutManager(inItemLayoutManager);
            rv_rmkname_arr.setAdapter(adapter);
            rv_rmkname_arr.setVisibility(View.VISIBLE);

            rv_bar = view.findViewById(R.id.rv_bar);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rv_bar.setLayoutManager(linearLayoutManager);
            dineTableRecordOperAdapter = new DineTableRecordOperAdapter(context, new ArrayList<>());
            rv_bar.setAdapter(dineTableRecordOperAdapter);
        }
    }

    /**
     * Caches the take row's views. Unlike the dine holder, it has no remark-name list and no
     * timeout label, and its tv_wait_num shows the combined wait number and status.
     */
    public class ViewHolderTake extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_top;
        public LinearLayout ll_record;
        public TextView tv_table_flag;
        public TextView tv_wait_num;
        public LinearLayout ll_edit;
        public TextView tv_type;
        public TextView tv_dine_count;
        public TextView tv_time;
        public LinearLayout ll_time;
        public LinearLayout ll_price;
        public TextView tv_price;
        public TextView tv_memo;
        public TextView tv_line;
        public TextView tv_order_name;
        public TextView tv_mobile;
        public TextView tv_email;
        public TextView tv_address;
        public TextView tv_pick_up_time;
        public LinearLayout ll_people_msg;//联系信息布局

        public RecyclerView rv_bar;
        public DineTableRecordOperAdapter dineTableRecordOperAdapter;

        public ViewHolderTake(View view) {
            super(view);
            this.view = view;
            ll_top = view.findViewById(R.id.ll_top);
            ll_record = view.findViewById(R.id.ll_record);
            tv_table_flag = view.findViewById(R.id.tv_table_flag);
            tv_wait_num = view.findViewById(R.id.tv_wait_num);
            ll_edit = view.findViewById(R.id.ll_edit);
            tv_type = view.findViewById(R.id.tv_type);
            tv_dine_count = view.findViewById(R.id.tv_dine_count);
            tv_time = view.findViewById(R.id.tv_time);
            ll_time = view.findViewById(R.id.ll_time);
            ll_price = view.findViewById(R.id.ll_price);
            tv_price = view.findViewById(R.id.tv_price);
            tv_memo = view.findViewById(R.id.tv_memo);
            tv_line = view.findViewById(R.id.tv_line);
            tv_order_name = view.findViewById(R.id.tv_order_name);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            tv_email = view.findViewById(R.id.tv_email);
            tv_address = view.findViewById(R.id.tv_address);
            tv_pick_up_time = view.findViewById(R.id.tv_pick_up_time);
            ll_people_msg = view.findViewById(R.id.ll_people_msg);

            rv_bar = view.findViewById(R.id.rv_bar);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rv_bar.setLayoutManager(linearLayoutManager);
            dineTableRecordOperAdapter = new DineTableRecordOperAdapter(context, new ArrayList<>());
            rv_bar.setAdapter(dineTableRecordOperAdapter);
        }
    }

    /**
     * Must run before any row binds, since setPopeleMsgValue reads currentTable on every bind.
     */
    public void setTableBean(TableBean tableBean) {
        currentTable = tableBean;
    }

    /**
     * Labels come from the activity's resources; context.getString and res.getString read the same
     * resource set.
     */
    private void initStringValue(Activity context) {
        Resources res = context.getResources();
        str_service_charge_pay = context.getString(R.string.str_service_charge_pay);//服务费
        str_modify = res.getString(R.string.str_modify);//修改
        str_all_split_order = res.getString(R.string.str_all_split_order);//全单拆单
        str_delete_this_order = res.getString(R.string.str_delete_this_order);//删除本单
        str_off_stage = res.getString(R.string.str_off_stage);//搁置
        str_resume_off_stage = res.getString(R.string.str_resume_off_stage);//恢复搁置
        str_change_table = res.getString(R.string.str_change_table);//更换桌台
    }

}
