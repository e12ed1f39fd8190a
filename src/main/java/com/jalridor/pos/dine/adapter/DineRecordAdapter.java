/*
 * Shows order records in a RecyclerView, with one row layout for records of type 2 and another for
 * every other type. onBindViewHolder fills each row from a DineRecord, using labels and drawables
 * held on the DineActivity, and calls shared helpers for the price text, the customer details
 * block and the overtime tip. The activity's dineFragment.oldDineRecord is overwritten during
 * binding when a selected record is drawn. Clicks, double clicks and long presses are turned into
 * row positions through view tags and passed to the DineFragment. setTableBean must be called
 * before any row binds, because the customer-details helper reads a field of currentTable.
 */
package com.jalridor.pos.dine.adapter;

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
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DineRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DineActivity context;
    private DineFragment fragment;
    /**
     * The same list object that the caller passed to the constructor; updateData clears and
     * refills it in place rather than replacing the reference.
     */
    private List<DineRecord> items;
    /**
     * Supplies meal_pick_up_time, read as an on/off switch (1 on, 0 off) when deciding whether to
     * show a pick-up line for records that have no pick-up time of their own.
     */
    private TableBean currentTable;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; the two
     * methods must agree on them.
     */
    private final int DINE_VIEW = 1;
    private final int TAKE_VIEW = 2;
    /**
     * Label placed before the transaction fee in setPriceString; it is resolved once here instead
     * of on every bind.
     */
    private String str_service_charge_pay;

    @Override
    public int getItemViewType(int position) {
        // Type 2 maps to the take layout; types 0, 1 and any other value fall through to the dine
        // layout.
        if (items.get(position).type == 2) {
            return TAKE_VIEW;
        } else {
            return DINE_VIEW;
        }
    }

    public DineRecordAdapter(DineActivity context, DineFragment fragment, List<DineRecord> items) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        str_service_charge_pay = context.getString(R.string.str_service_charge_pay);
    }

    /**
     * A null list is treated as empty, so the adapter ends up showing no rows.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void updateData(List<DineRecord> newList) {
        if (newList == null) {
            newList = new ArrayList<DineRecord>();
        }
        items.clear();
        items.addAll(newList);

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only DINE_VIEW gets the dine layout; any other code, TAKE_VIEW included, inflates the
        // take layout and its holder.
        if (viewType == DINE_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_dine_record_item, parent, false);
            return new ViewHolderDine(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_take_record_item, parent, false);
            return new ViewHolderTake(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DineRecord dineRecord = items.get(position);
        if (holder instanceof ViewHolderDine) {
            final ViewHolderDine viewHolderDine = (ViewHolderDine) holder;
            // ll_record is forced visible on every bind, so a recycled row always shows its record
            // block.
            viewHolderDine.ll_record.setVisibility(View.VISIBLE);
            if (dineRecord.isSelected) {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    viewHolderDine.view.setBackground(context.gd_sel);
                } else {
                    viewHolderDine.view.setBackground(context.gd_sel);
                }
                // A selected record is stored as the fragment's oldDineRecord unless its status is
                // 2, which the status comment below describes as completed and paid.
                if (dineRecord.type != 2 && dineRecord.status != 2) {
                    context.dineFragment.oldDineRecord = dineRecord;
                }
            } else {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    viewHolderDine.view.setBackground(context.gd_unsel);
                } else {
                    viewHolderDine.view.setBackground(context.gd_unsel);
                }
            }
            String ordertype_num = "";
            String table = dineRecord.short_table_flag_sn;

            if (dineRecord.type == 0) {//堂食
                ordertype_num = context.str_eatin_orders;
            } else if (dineRecord.type == 1) {
                ordertype_num = context.str_qr_orders;
            } else if (dineRecord.type == 2) {
                ordertype_num = context.str_takeout_orders;
            }
            //status=1是未结账订单    =2是已完成(已结账) =3是未结账的预订单 =4是已结账，但未完成的外卖单，属于排队状态
            String ispay = "";
            if (dineRecord.status == 1) {
                ispay = context.str_no_pay;//未支付
            } else if (dineRecord.status == 3) {
                ispay = context.str_pre_build;//预点单
            } else if (dineRecord.type == 2 && dineRecord.status == 4) {
                ispay = context.take_food_wait;//外卖待取
            } else if (dineRecord.type == 2 && dineRecord.status == 2) {
                ispay = context.take_food_finish;//外卖完成
            }

            String wait_num = dineRecord.wait_num;
            if (dineRecord.status != 4) {
                wait_num = "";
            }

            int pepoleCount = dineRecord.people;//顾客数
            int dinecount = dineRecord.all_qty;//就餐量

            String meal_time = dineRecord.meal_time;
            String timeHourMinite = "";
            // meal_time must match yyyy-MM-dd HH:mm:ss. For example, a clock part of 18:05:00
            // gives "18:05". A clock part of exactly midnight gives "00:00", which hides ll_time.
            // If parsing fails, the exception is printed and tv_time is not written during this
            // bind.
            try {
                CommonUtils.getTime(context, meal_time);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                date = formatter.parse(meal_time);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeHourMinite = timeFormat.format(date);
                if ("00:00".equals(timeHourMinite)) {
                    String str_hour_ago = context.getString(R.string.Hours_ago);
                    String str_mins = context.getString(R.string.Minutes);
                    viewHolderDine.ll_time.setVisibility(View.GONE);
                } else {
                    viewHolderDine.ll_time.setVisibility(View.VISIBLE);
                }
                // The displayed text is the HH:mm value, four spaces, then whatever
                // CommonUtils.getTime4 returns for the same meal_time.
                String date2 = CommonUtils.getTime4(context, dineRecord.meal_time);
                viewHolderDine.tv_time.setText(timeHourMinite + "    " + date2);

            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolderDine.tv_pepople_count.setText(pepoleCount + "");
            viewHolderDine.tv_dine_count.setText(dinecount + "");


            //桌号 / 支付状态 / 金额
            String priceStr = setPriceString(dineRecord);

            // Builds the title as table, payment status and price separated by " / ". A status
            // outside 1 to 4 leaves the middle part empty, so the text becomes "A3 /  / price".
            viewHolderDine.tv_table_flag.setText(table + " / " + ispay + " / " + priceStr);

            // The memo is shown only when the remark has at least one non-whitespace character.
            // Its text is set either way, so hidden memos still carry a value.
            if (dineRecord.remark != null && dineRecord.remark.trim().length() > 0) {
                viewHolderDine.tv_memo.setVisibility(View.VISIBLE);
            } else {
                viewHolderDine.tv_memo.setVisibility(View.GONE);
            }

            viewHolderDine.tv_memo.setText(context.str_remarks + "：" + CommonUtils.getSpecBlankStr(dineRecord.remark));


            setPopeleMsgValue(dineRecord, viewHolderDine);

            // An empty list is passed when there are no remark names, so a recycled holder does
            // not keep the previous row's nested items.
            if (dineRecord.rmkname_arr != null && dineRecord.rmkname_arr.size() > 0) {
                viewHolderDine.adapter.updateData(dineRecord.rmkname_arr);
            } else {
                viewHolderDine.adapter.updateData(new ArrayList<>());

            }

            // The position is stored as the tag on both clickable views; the listeners and the
            // long-press handler read it back with an int cast.
            viewHolderDine.ll_edit.setTag(position);
            viewHolderDine.ll_edit.setOnClickListener(dineViewOnclickListener);
            viewHolderDine.view.setTag(position);
            viewHolderDine.view.setOnClickListener(dineViewOnclickListener);
            longPressItem(viewHolderDine.view);
        } else {
            final ViewHolderTake viewHolderTake = (ViewHolderTake) holder;
            viewHolderTake.ll_record.setVisibility(View.VISIBLE);
            if (dineRecord.isSelected) {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    viewHolderTake.view.setBackground(context.gd_sel);
                } else {
                    viewHolderTake.view.setBackground(context.gd_sel);
                }
                // The take layout records any selected row as oldDineRecord, whatever its status.
                context.dineFragment.oldDineRecord = dineRecord;
            } else {
                if (dineRecord.type == 2 && dineRecord.status == 4) {
                    viewHolderTake.view.setBackground(context.gd_unsel);
                } else {
                    viewHolderTake.view.setBackground(context.gd_unsel);
                }
            }
            String ordertype_num = "";

            String table = "";
            if (dineRecord.type == 0) {//堂食
                ordertype_num = context.str_eatin_orders;
            } else if (dineRecord.type == 1) {
                ordertype_num = context.str_qr_orders;
            } else if (dineRecord.type == 2) {
                ordertype_num = context.str_takeout_orders;
            }
            //status=1是未结账订单    =2是已完成(已结账) =3是未结账的预订单 =4是已结账，但未完成的外卖单，属于排队状态
            String ispay = "";
            if (dineRecord.status == 1) {
                ispay = context.str_no_pay;//未支付
            } else if (dineRecord.status == 3) {
                ispay = context.str_pre_build;//预点单
            } else if (dineRecord.type == 2 && dineRecord.status == 4) {
                ispay = context.take_food_wait;//外卖待取
            } else if (dineRecord.type == 2 && dineRecord.status == 2) {
                ispay = context.take_food_finish;//外卖完成
            }

            String wait_num = dineRecord.wait_num;

            // For statuses 4 and 2, a non-null wait number is put in front of the status text. For
            // example, wait_num "12" with status 4 displays "12 / " followed by the waiting label.
            if (dineRecord.status == 4 || dineRecord.status == 2) {
                //如果为外卖并且是待取单或已完成，则显示
                if (wait_num != null) {
                    ispay = wait_num + " / " + ispay;
                }
            }
            viewHolderTake.tv_wait_num.setText(ispay);

            // A null short_table_flag_sn leaves the table text empty instead of showing "null".
            if (dineRecord.short_table_flag_sn != null) {
                table = dineRecord.short_table_flag_sn;
            }

            viewHolderTake.tv_table_flag.setText(table);

            int dinecount = dineRecord.all_qty;//就餐量

            String meal_time = dineRecord.meal_time;
            String timeHourMinite = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                date = formatter.parse(meal_time);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeHourMinite = timeFormat.format(date);
                viewHolderTake.tv_time.setText(timeHourMinite);
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolderTake.tv_dine_count.setText(dinecount + "");

            // The take row shows order_total_price rounded by CommonUtils.roundOff, with no
            // currency symbol in front.
            double totlaPrice = dineRecord.order_total_price;
            String strtotlaprice = CommonUtils.roundOff(totlaPrice);

            viewHolderTake.tv_price.setText(strtotlaprice + "");

            if (dineRecord.remark != null && dineRecord.remark.trim().length() > 0) {
                viewHolderTake.tv_memo.setVisibility(View.VISIBLE);
            } else {
                viewHolderTake.tv_memo.setVisibility(View.GONE);
            }

            viewHolderTake.tv_memo.setText(context.str_remarks + "：" + CommonUtils.getSpecBlankStr(dineRecord.remark));
            setPopeleMsgValue(dineRecord, viewHolderTake);

            viewHolderTake.ll_edit.setTag(position);
            viewHolderTake.ll_edit.setOnClickListener(takeViewOnclickListener);
            viewHolderTake.view.setTag(position);
            viewHolderTake.view.setOnClickListener(takeViewOnclickListener);
            longPressItem(viewHolderTake.view);
        }

        // Called for both holder types, but showOverTime only changes rows that use the dine
        // layout.
        showOverTime(holder, dineRecord);

    }

    /**
     * When org_price is positive, the text is the record's own currency string plus the rounded
     * org_price, with the fee added in parentheses if paytransactionfee is positive. For example,
     * currency "$", org_price 20 and fee 0.5 give "$" + roundOff(20) + "(" + label + "$" +
     * roundOff(0.5) + ")". Otherwise the activity's str_rmb_flag is placed before the rounded
     * order_total_price.
     */
    private String setPriceString(DineRecord dineRecord) {
        String priceStr = "";
        double org_price = dineRecord.org_price;
        double orgamount;
        double paytransactionfee = dineRecord.paytransactionfee;
        String str_rmb_flag = dineRecord.org_curr;
        if (org_price > 0) {
            priceStr = str_rmb_flag + CommonUtils.roundOff(org_price);

            if (paytransactionfee > 0) {
                priceStr = priceStr + "(" + str_service_charge_pay + str_rmb_flag + CommonUtils.roundOff(paytransactionfee) + ")";
            }
        } else {//全是人民币
            orgamount = dineRecord.order_total_price;
            priceStr = context.str_rmb_flag + CommonUtils.roundOff(orgamount);
        }
        return priceStr;
    }

    /**
     * The two holder classes share no common type with these fields, so each holder type is
     * unpacked here and its views are passed to the field-based overload.
     */
    private void setPopeleMsgValue(DineRecord dineRecord, RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolderDine) {
            ViewHolderDine viewHolderDine = (ViewHolderDine) holder;
            setPopeleMsgValue(dineRecord, viewHolderDine.tv_mobile, viewHolderDine.tv_address,
                    viewHolderDine.tv_order_name, viewHolderDine.tv_email, viewHolderDine.tv_pick_up_time, viewHolderDine.ll_people_msg, viewHolderDine.tv_line);
        } else {
            ViewHolderTake viewHolderTake = (ViewHolderTake) holder;
            setPopeleMsgValue(dineRecord, viewHolderTake.tv_mobile, viewHolderTake.tv_address,
                    viewHolderTake.tv_order_name, viewHolderTake.tv_email, viewHolderTake.tv_pick_up_time, viewHolderTake.ll_people_msg, viewHolderTake.tv_line);
        }
    }

    /**
     * The five detail views start hidden so that a recycled row does not show the previous
     * record's values. Each one becomes visible only if its own field is non-empty. This method
     * requires currentTable to be set already.
     */
    private void setPopeleMsgValue(DineRecord item, TextView tv_mobile, TextView tv_address, TextView tv_order_name, TextView tv_email, TextView tv_pick_up_time, LinearLayout ll_people_msg, TextView tv_line) {
        tv_mobile.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_order_name.setVisibility(View.GONE);
        tv_email.setVisibility(View.GONE);
        tv_pick_up_time.setVisibility(View.GONE);
        String user_name = "";
        String phone = "";
        String arddress = "";
        String eamil = "";
        String pick_up_time = "";
        String remark = "";
        // 0 means the switch is off and 1 means it is on, according to the existing note.
        int pick_up_time_swtich = currentTable.meal_pick_up_time;//0为关闭开关；1为打开开关
        user_name = item.user_name;
        phone = item.phone;
        arddress = item.address;
        eamil = item.eamil;
        pick_up_time = item.meal_pick_up_time;
        remark = item.remark;
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        if (user_name != null && user_name.length() > 0) {
            tv_order_name.setVisibility(View.VISIBLE);
            tv_order_name.setText(context.str_name + "：" + user_name);
        }

        if (phone != null && phone.length() > 0) {
            tv_mobile.setVisibility(View.VISIBLE);
            tv_mobile.setText(context.str_phone + "：" + phone);
        }

        if (arddress != null && arddress.length() > 0) {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(context.str_addr + "：" + arddress);
        }

        if (eamil != null && eamil.length() > 0) {
            tv_email.setVisibility(View.VISIBLE);
            tv_email.setText(context.str_email + "：" + eamil);
        }

        // A pick-up time counts as present only if it is non-empty and contains no "0000" run. In
        // that case it is formatted by CommonUtils.getIsTodayTime. Otherwise, when the table
        // switch is 1, the line still appears with the str_soon text.
        if (pick_up_time != null && pick_up_time.length() > 0 && !pick_up_time.contains("0000")) {
            tv_pick_up_time.setVisibility(View.VISIBLE);
            String dineRecordTiem = CommonUtils.getIsTodayTime(pick_up_time);
            tv_pick_up_time.setText(context.str_pick_up_time + "：" + dineRecordTiem);

        } else {
            if (pick_up_time_swtich == 1) {
                tv_pick_up_time.setVisibility(View.VISIBLE);
                tv_pick_up_time.setText(context.str_pick_up_time + "：" + context.str_soon);
            } else {
                tv_pick_up_time.setVisibility(View.GONE);
            }
        }

        // The details container and divider are shown when any of these is present: name, phone,
        // address, email, the trimmed remark, or a pick-up time that is neither empty nor the
        // all-zero timestamp. When none is present, they appear only if the table switch is 1.
        if (!((user_name == null || "".equals(user_name)) && (phone == null || "".equals(phone)) && (arddress == null || "".equals(arddress)) &&
                (eamil == null || "".equals(eamil)) && (remark == null || "".equals(remark)) && ((pick_up_time == null || "".equals(pick_up_time)) || ("0000-00-00 00:00:00".equals(pick_up_time))))) {
            tv_line.setVisibility(View.VISIBLE);
            ll_people_msg.setVisibility(View.VISIBLE);

        } else {
            if (pick_up_time_swtich == 1) {
                tv_line.setVisibility(View.VISIBLE);
                ll_people_msg.setVisibility(View.VISIBLE);
            } else {
                ll_people_msg.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each dine row is first reset to hidden. The tip is shown only when time_limit is positive,
     * time_limit_date is non-null and CommonUtils.getTimeDifference returns a positive number of
     * seconds. That number is formatted by turnDayHourMinuteString and placed into the timeout_tip
     * string.
     */
    private void showOverTime(RecyclerView.ViewHolder holder, DineRecord dineRecord) {
        if (holder instanceof ViewHolderDine) {
            ViewHolderDine viewHolderDine = (ViewHolderDine) holder;
            //判断是否超过最后上单时间
            viewHolderDine.tv_timeout.setVisibility(View.GONE);
            if (dineRecord.time_limit > 0) {
                //有最后上单时间
                if (dineRecord.time_limit_date != null) {
                    int differenceSecond = CommonUtils.getTimeDifference(dineRecord.time_limit_date);
                    if (differenceSecond > 0) {
                        String showTime = CommonUtils.turnDayHourMinuteString(context, differenceSecond);
                        viewHolderDine.tv_timeout.setText(context.getString(R.string.timeout_tip, showTime));
                        viewHolderDine.tv_timeout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                //没有最后上单时间
                viewHolderDine.tv_timeout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be called before the first bind, because setPopeleMsgValue reads currentTable without a
     * null check.
     */
    public void setTableBean(TableBean currentTable) {
        this.currentTable = currentTable;
    }

    /**
     * Finds its views once per inflated row and builds a nested list of remark names that is
     * refilled on every bind through its RmkNameAdapter.
     */
    public class ViewHolderDine extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_top;
        public LinearLayout ll_record;
        public TextView tv_table_flag;
        public LinearLayout ll_edit;
        public TextView tv_pepople_count;//顾客数量
        public TextView tv_dine_count;//就餐数量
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
        public LinearLayout ll_people_msg;
        public TextView tv_timeout;
        public RecyclerView rv_rmkname_arr;
        public RmkNameAdapter adapter;


        public ViewHolderDine(View v) {
            super(v);
            view = v;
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

            // Returning false from canScrollVertically stops the nested list from scrolling, so
            // its items lie at full length inside the row.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

                @Override
                public boolean canScrollVertically() {
                    //重写该方法为false，取消该recyclerview的滑动效果
                    return false;
                }
            };
            // Touches on the nested list are passed to the whole row's onTouchEvent, so a press on
            // the remark names can still trigger the row's own click handling.
            rv_rmkname_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return itemView.onTouchEvent(motionEvent);
                }
            });
            // Starts empty; onBindViewHolder replaces the contents for each record.
            adapter = new RmkNameAdapter(context, new ArrayList<>(), "dinechoose");
            rv_rmkname_arr.setLayoutManager(manager);
            rv_rmkname_arr.setAdapter(adapter);
            rv_rmkname_arr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lookups as the dine holder plus tv_wait_num and tv_type, but without a people count,
     * nested remark list or timeout view.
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
        public LinearLayout ll_people_msg;


        public ViewHolderTake(View v) {
            super(v);
            view = v;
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
        }
    }

    /**
     * clickNum is shared by both listeners and counts row taps within the delay window. The
     * no-argument Handler posts to the Looper of the thread that constructs the adapter.
     */
    private int clickNum = 0;
    private Handler handler = new Handler();

    View.OnClickListener dineViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // The edit area selects its row first, then asks the fragment to show a dialog for
                // that position, anchored to the tapped view.
                case R.id.ll_edit:
                    int Postion = (int) view.getTag();
                    fragment.setDineRecordSelect(Postion);
                    fragment.showQRDialog(Postion, view);
                    break;
                // These two ids open the fragment's add dialog, with "qr" or "common" as the mode.
                case R.id.tv_add_qr:
                    fragment.addQRDialog("qr");
                    break;
                case R.id.tv_add_record:
                    fragment.addQRDialog("common");
                    break;

                case R.id.ll_root:

                    final int postion = (int) view.getTag();

                    // Each tap raises the count and schedules a check 300 ms later, and the first
                    // check to run decides. For example, two taps 100 ms apart leave the count at
                    // 2 when the first check runs at 300 ms, so doubleClick fires. The second
                    // check, at 400 ms, then sees 0 and does nothing.
                    clickNum++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickNum == 1) {
                                fragment.setDineRecordSelect(postion);
                                //处理单击事件
                            } else if (clickNum == 2) {
                                fragment.doubleClick(postion);
                                //处理双击事件
                            }
                            // The count is reset after every check, so the next tap starts a new
                            // window.
                            clickNum = 0;
                        }
                    }, 300); // 双击的时间间隔
                    break;
            }
        }
    };

    View.OnClickListener takeViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // Same behaviour as the dine listener's edit case: select the row, then show the
                // dialog anchored to the view.
                case R.id.ll_edit:
                    int Postion = (int) view.getTag();
                    fragment.setDineRecordSelect(Postion);
                    fragment.showQRDialog(Postion, view);
                    break;

                case R.id.ll_root:

                    final int postion = (int) view.getTag();

                    // Uses the same counting scheme as the dine listener: one tap selects the row
                    // and two taps within 300 ms trigger doubleClick.
                    clickNum++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickNum == 1) {
                                fragment.setDineRecordSelect(postion);
                                //处理单击事件
                            } else if (clickNum == 2) {
                                fragment.doubleClick(postion);
                                //处理双击事件
                            }
                            // Clears every pending callback on this handler, so the check
                            // scheduled by a second tap is dropped instead of running against a
                            // count of 0.
                            handler.removeCallbacksAndMessages(null);
                            clickNum = 0;
                        }
                    }, 300); // 双击的时间间隔
                    break;
            }
        }
    };

    /**
     * A long press selects the row and opens the fragment's delete dialog for that position.
     * Returning false tells the framework that the long press was not consumed.
     */
    private void longPressItem(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int postion = (int) v.getTag();
                fragment.setDineRecordSelect(postion);
                fragment.showDelDialog(postion);
                return false;
            }
        });
    }

}
