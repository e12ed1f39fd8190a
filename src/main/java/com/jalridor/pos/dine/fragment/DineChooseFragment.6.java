package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.RandomUtils;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.SimplePrinterMsg;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.util.ArrayList;
import java.util.HashMap;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private Context context;
    public View rl_printers;
    private DrawerLayout drawerLayout;
    private FloatingActionButton ff_print;
    private Button btn_sure;
    private Button btn_print_payed, btn_print_payed_waimai;
    private RecyclerView rv_printers;
    private PrintersAdapter printersAdapter;
    private LinearLayout ll_people_msg, ll_print_order;
    private TextView tv_order_msg3;
    private TextView tv_mobile, tv_address, tv_order_name, tv_email, tv_pick_up_time;
    private RecyclerView rv_drawback_arr;
    private LinearLayout ll_order_msg3;
    private DrawbackAdapter drawbackAdapter;
    String tcpJson, tcpJsonAll;
    private View view_input, ll_normal_input, ll_normal_finish, ll_takefood_input, view_first_pay, ll_canceled_input;
    private Button btn_eorc;
    private TextView tv_transfer_mobile, tv_transfer_address, tv_transfer_order_name, tv_transfer_email, tv_transfer_pick_up_time, tv_transfer_memo;
    private LinearLayout ll_switch_firstpay, ll_print_firstpay, ll_member_firstpay, ll_close_firstpay;
    private TextView tv_transf_kitchen_firstpay, tv_print_kitchen_firstpay, tv_member_firstpay;
    private ImageView iv_member_firstpay;
    private TextView tv_switch, tv_print, tv_all;
    private LinearLayout ll_replenish, ll_replenish_transfer, btn_allTcpClient;
    private TextView btn_reSend;
    private TextView btn_reTcpClient;
    private LinearLayout ll_take_status;
    private Button btn_take_status;
    private TextView tv_take_status, take_status;
    private String transfer_kitchen_order;
    private DineActivity dineActivity;
    boolean isExpand;
    private TextView tv_sec;
    public CustomerDineBean customerBean;
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
    private Boolean is_split_del;
    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId;
    public boolean localKitchen;
    View.OnClickListener kitchenDialogListener;
    boolean needCountDownTimerStart;

    private void initDrawBackAdapter(View view) {
        ll_order_msg3 = (LinearLayout) view.findViewById(R.id.ll_order_msg3);
        tv_order_msg3 = (TextView) view.findViewById(R.id.tv_order_msg3);
        rv_drawback_arr = (RecyclerView) view.findViewById(R.id.rv_drawback_arr);
        // Vertical scrolling is turned off in the layout manager, so the list never scrolls on its
        // own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        drawbackAdapter = new DrawbackAdapter(context, new ArrayList<>());
        rv_drawback_arr.setLayoutManager(linearLayoutManager);
        rv_drawback_arr.setAdapter(drawbackAdapter);
    }

    private void initIndexInfoView(View view) {
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_pick_up_time = (TextView) view.findViewById(R.id.tv_pick_up_time);
        ll_people_msg = (LinearLayout) view.findViewById(R.id.ll_people_msg);
        ll_people_msg.setOnClickListener(this);
        showPepopleMsgGone();
    }

    private void initFirstPayView(View view) {
        view_first_pay = view.findViewById(R.id.view_first_pay);
        ll_switch_firstpay = (LinearLayout) view.findViewById(R.id.ll_switch_firstpay);
        ll_print_firstpay = (LinearLayout) view.findViewById(R.id.ll_print_firstpay);
        tv_transf_kitchen_firstpay = (TextView) view.findViewById(R.id.tv_transf_kitchen_firstpay);
        tv_print_kitchen_firstpay = (TextView) view.findViewById(R.id.tv_print_kitchen_firstpay);
        ll_member_firstpay = (LinearLayout) view.findViewById(R.id.ll_member_firstpay);
        ll_close_firstpay = (LinearLayout) view.findViewById(R.id.ll_close_firstpay);
        iv_member_firstpay = (ImageView) view.findViewById(R.id.iv_member_firstpay);
        tv_member_firstpay = (TextView) view.findViewById(R.id.tv_member_firstpay);

        ll_switch_firstpay.setOnClickListener(this);
        ll_print_firstpay.setOnClickListener(this);
        tv_transf_kitchen_firstpay.setOnClickListener(this);
        tv_print_kitchen_firstpay.setOnClickListener(this);
        ll_member_firstpay.setOnClickListener(this);
        ll_close_firstpay.setOnClickListener(this);
    }

    private void showPepopleMsgGone() {
        tv_mobile.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_order_name.setVisibility(View.GONE);
        tv_email.setVisibility(View.GONE);
        tv_pick_up_time.setVisibility(View.GONE);
    }

    private void showTransferPepopleMsgGone() {
        tv_transfer_memo.setVisibility(View.GONE);
        tv_transfer_mobile.setVisibility(View.GONE);
        tv_transfer_address.setVisibility(View.GONE);
        tv_transfer_order_name.setVisibility(View.GONE);
        tv_transfer_email.setVisibility(View.GONE);
        tv_transfer_pick_up_time.setVisibility(View.GONE);
    }

    private void initPayedPrint(View view) {
        btn_print_payed = (Button) view.findViewById(R.id.btn_print_payed);
        btn_print_payed.setOnClickListener(this);
        btn_print_payed_waimai = (Button) view.findViewById(R.id.btn_print_payed_waimai);
        btn_print_payed_waimai.setOnClickListener(this);
    }

    /**
     * Shows the canceled panel for status codes 0 and 5 and hides it otherwise; callers return
     * early on true so no other panel is changed.
     */
    private boolean setCanceledInputView() {
        boolean isCanceledInputView = (customerBean.currentDineRecord.table_flag_status_code == 0 || customerBean.currentDineRecord.table_flag_status_code == 5);
        if (isCanceledInputView) {
            ll_canceled_input.setVisibility(View.VISIBLE);
        } else {
            ll_canceled_input.setVisibility(View.GONE);
        }
        return isCanceledInputView;
    }

    /**
     * Picks which input panel shows for the current record. Type 2 uses the take-food panel; every
     * other type uses the normal or finished panel.
     */
    public void switchInput() {
        boolean isCanceledInputView = setCanceledInputView();
        if (isCanceledInputView) return;

        if (customerBean.currentDineRecord.type == 2) {
            tv_switch.setVisibility(View.GONE);
            tv_print.setVisibility(View.GONE);
            ll_replenish.setVisibility(View.GONE);
            ll_normal_finish.setVisibility(View.GONE);
            // Status 4 shows "wait" and offers a change to "finish"; status 2 below is the
            // reverse.
            if (customerBean.currentDineRecord.status == 4) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_wait);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_finish);
                tv_take_status.setText(dineActivity.take_food_wait);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);

                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);

            } else if (customerBean.currentDineRecord.status == 2) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_finish);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_wait);

                tv_take_status.setText(dineActivity.take_food_finish);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);
                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);
            } else {
                ll_takefood_input.setVisibility(View.GONE);
                ll_take_status.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.VISIBLE);
            }

        } else {
            tv_switch.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.VISIBLE);
            ll_replenish.setVisibility(View.GONE);
            ll_takefood_input.setVisibility(View.GONE);
            ll_take_status.setVisibility(View.GONE);
            // Status 2 shows the finished panel in place of the normal input.
            if (customerBean.currentDineRecord.status == 2) {
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
            } else {
                ll_normal_input.setVisibility(View.VISIBLE);
                ll_normal_finish.setVisibility(View.GONE);
            }
        }

        chargeReplenishViewAnimation(ll_replenish);
    }

    /**
     * Same as switchInput, except that for types other than 2 the lock flag and split state also
     * choose between the normal input, the first-pay panel and the finished panel.
     */
    public void switchInputByLock(int is_lock) {
        boolean isCanceledInputView = setCanceledInputView();
        if (isCanceledInputView) return;

        if (customerBean.currentDineRecord.type == 2) {
            tv_switch.setVisibility(View.GONE);
            tv_print.setVisibility(View.GONE);
            ll_replenish.setVisibility(View.GONE);
            ll_normal_finish.setVisibility(View.GONE);
            if (customerBean.currentDineRecord.status == 4) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_wait);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_finish);
                tv_take_status.setText(dineActivity.take_food_wait);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);

                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);

            } else if (customerBean.currentDineRecord.status == 2) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_finish);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_wait);

                tv_take_status.setText(dineActivity.take_food_finish);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);
                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);
            } else {
                ll_takefood_input.setVisibility(View.GONE);
                ll_take_status.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.VISIBLE);
            }

        } else {
            tv_switch.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.VISIBLE);
            ll_replenish.setVisibility(View.GONE);
            ll_takefood_input.setVisibility(View.GONE);
            ll_take_status.setVisibility(View.GONE);
            if (customerBean.currentDineRecord.status == 2) {
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
                view_first_pay.setVisibility(View.GONE);
            } else if (is_lock == 1) {
                btn_eorc.setVisibility(View.VISIBLE);
                // isExpand is false while the panels are shown (see expandOrCollapse), so the
                // normal input is only reopened in that state.
                if (!isExpand) {
                    ll_normal_input.setVisibility(View.VISIBLE);
                }

                ll_normal_finish.setVisibility(View.GONE);
                view_first_pay.setVisibility(View.GONE);
                // is_split_del is a Boolean; it must be set before this point or unboxing throws.
                // When it is false the first-pay panel replaces the normal input.
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.VISIBLE);
                }
            } else {
                // Not locked: the finished panel shows without the paid-print button.
                btn_eorc.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
                btn_print_payed.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Toggles the input panels. isExpand true means they are hidden: this call shows them, adds
     * 11dp padding and sets the flag false; with the flag false it hides them, drops the padding
     * and sets it true.
     */
    private void expandOrCollapse() {
        boolean isCanceledInputView = setCanceledInputView();
        // A canceled record only toggles the canceled panel, using the same flag.
        if (isCanceledInputView) {
            if (isExpand) {
                ll_canceled_input.setVisibility(View.VISIBLE);
                btn_eorc.setText(dineActivity.str_expand);
            } else {
                ll_canceled_input.setVisibility(View.GONE);
                btn_eorc.setText(dineActivity.str_collapse);
            }
            isExpand = !isExpand;
            return;
        }
        if (isExpand) {
            if (customerBean.currentDineRecord.type == 2) {
                if (customerBean.currentDineRecord.status == 4) {
                    ll_takefood_input.setVisibility(View.VISIBLE);
                } else if (customerBean.currentDineRecord.status == 2) {
                    ll_takefood_input.setVisibility(View.VISIBLE);
                } else {
                    ll_normal_input.setVisibility(View.VISIBLE);
                }

            } else if (customerBean.currentDineRecord.status == 2) {
                ll_normal_finish.setVisibility(View.VISIBLE);
            } else {
                ll_normal_input.setVisibility(View.VISIBLE);
                // Same rule as switchInputByLock: without split delete the first-pay panel shows
                // in place of the normal input.
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.VISIBLE);
                }
            }
            int itemSpace = CommonUtils.dp2px(dineActivity, 11);
            view_input.setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
            btn_eorc.setText(dineActivity.str_expand);
            isExpand = !isExpand;
        } else {
            if (customerBean.currentDineRecord.type == 2) {
                if (customerBean.currentDineRecord.status == 4) {
                    ll_takefood_input.setVisibility(View.GONE);
                } else if (customerBean.currentDineRecord.status == 2) {
                    ll_takefood_input.setVisibility(View.GONE);
                } else {
                    ll_normal_input.setVisibility(View.GONE);
                }
            } else if (customerBean.currentDineRecord.status == 2) {
                ll_normal_finish.setVisibility(View.GONE);
            } else {
                ll_normal_input.setVisibility(View.GONE);
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.GONE);
                }
            }
            view_input.setPadding(0, 0, 0, 0);
            btn_eorc.setText(dineActivity.str_collapse);
            isExpand = !isExpand;
        }
    }

    private void initRvPrinters(View view) {
        // The shared transfer list is emptied before the adapter is bound to it, so the list
        // starts empty each time this view is built.
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        rl_printers = view.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) view.findViewById(R.id.rv_printers);
        LinearLayoutManager printers = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        rv_printers.setLayoutManager(printers);
        printersAdapter = new PrintersAdapter(context, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        printersAdapter.diningType = "eatin";
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(context, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                try {
                    // In local-kitchen mode a row tap does nothing here.
                    if (!localKitchen) {
                        StoreBean.PrinterMsg item = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                        if (item.type != null && !localKitchen) {
                            if (item.type.equals("printer") || item.type.equals("follow")) {
                                // The client is looked up by tcp_ip; with no client for that
                                // address the call throws and the catch below only logs it.
                                TcpPrinterClient c = CommonFileds.hm_tcpPrinterClients.get(item.tcp_ip);
                                c.connect();
                                if (item.type.equals("printer")) {
                                    // Fields are joined with "///": payload, printer name, client
                                    // ip, transfer_kitchen_order, type, then "eatin".
                                    c.send(tcpJson + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                                } else if (item.type.equals("follow")) {
                                    // "follow" printers get tcpJsonAll; "printer" and "manager"
                                    // get tcpJson.
                                    c.send(tcpJsonAll + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                                }
                            } else if (item.type.equals("manager")) {
                                TcpManagerClient c = CommonFileds.hm_tcpManagerClients.get(item.tcp_ip);
                                c.connect();
                                c.send(tcpJson + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ll_replenish_transfer = (LinearLayout) view.findViewById(R.id.ll_replenish_transfer);
        btn_allTcpClient = (LinearLayout) view.findViewById(R.id.btn_allTcpClient);
        tv_sec = (TextView) view.findViewById(R.id.tv_sec);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        btn_reTcpClient = (TextView) view.findViewById(R.id.btn_reTcpClient);
        // setOnClickListener stores the value kitchenDialogListener has now, so it must be set
        // before this method runs or these views get no listener.
        btn_reTcpClient.setOnClickListener(kitchenDialogListener);
        btn_reTcpClient.setTag(-1);
        ll_replenish_transfer.setOnClickListener(kitchenDialogListener);
        btn_allTcpClient.setOnClickListener(kitchenDialogListener);
        btn_allTcpClient.setTag(-1);
        btn_reSend = (TextView) view.findViewById(R.id.btn_reSend);
        ll_print_order = (LinearLayout) view.findViewById(R.id.ll_print_order);
        ll_print_order.setOnClickListener(kitchenDialogListener);
        // Resend and the send-to-all button are only active outside local-kitchen mode.
        if (!localKitchen) {
            btn_reSend.setOnClickListener(kitchenDialogListener);
            btn_allTcpClient.setVisibility(View.VISIBLE);
        } else {
            btn_allTcpClient.setVisibility(View.GONE);
        }

        // On a phone the root view must be a DrawerLayout, or this cast throws.
        if (!CommonFileds.isPad) {
            drawerLayout = (DrawerLayout) view;
            ff_print = (FloatingActionButton) view.findViewById(R.id.ff_print);
            btn_sure = (Button) view.findViewById(R.id.btn_sure);
            ff_print.setOnClickListener(this);
            btn_sure.setOnClickListener(this);
        }


    }

    /**
     * Merges the goods of the "@" group into kbn1, stamping each with kbn1's storeorder_id and
     * adding RandomUtils.getNum(1, 5000) to its cart_id. The goods objects themselves are added,
     * not copies, so every call changes those same objects again.
     */
    private void addMustGoodsToKitchenBean(StoreBean.PrinterMsg item, KitchenBeanNew kbn1) {
        KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get("@");
        // No "@" group, or an empty one, leaves kbn1 untouched.
        if (kbn != null && kbn.list.size() > 0) {
            for (KitchenGoodsNew g : kbn.list) {
                g.storeorder_id = kbn1.storeorder_id;
                int num = RandomUtils.getNum(1, 5000);
                g.cart_id = g.cart_id + num;
                try {
                    kbn1.list.add(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the "@" group has goods; in that case the main bean is also marked with page "@"
     * and takes the group's tags, so the check has side effects.
     */
    private boolean haveMustGoods(StoreBean.PrinterMsg item) {
        KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get("@");
        if (kbn != null && kbn.list.size() > 0) {
            item.kitchenBeanNew.page_num = "@";
            item.kitchenBeanNew.str_goods_tags = kbn.str_goods_tags;
            return true;
        }
        return false;
    }

    /**
     * Builds the batch for one printer tap in local-kitchen mode: the main bean, every bean in
     * alI_KitchenBeanNew and every named group, all bound to this printer and to the tapped row,
     * then hands the batch to automaticPrint.
     */
    public void pressLocalKitchenPrinter(StoreBean.PrinterMsg item, boolean split_print, PrintersAdapter.ViewHolder holder) {
        // Only one batch at a time: while needCountDownTimerStart is false the tap is refused with
        // the busy toast and nothing is changed.
        if (needCountDownTimerStart) {
            // Cleared first so the batch holds only the beans of this tap.
            alPrintLocalKitchens.clear();
            SimplePrinterMsg simplePrinterMsg = new SimplePrinterMsg(item.printer_id, item.printer_name, item.type);

            // With no main bean, the listed beans and named groups are still sent.
            if (item.kitchenBeanNew != null) {
                item.kitchenBeanNew.simplePrinter = simplePrinterMsg;
                // Print state is reset so the bean is printed again even if it was printed before.
                item.kitchenBeanNew.is_printed = "0";
                item.kitchenBeanNew.print_count = 0;
                item.kitchenBeanNew.split_print = split_print;
                item.kitchenBeanNew.printKitchenToLocal = true;
                alPrintLocalKitchens.add(item.kitchenBeanNew);

                // Called for its side effect of marking the main bean with page "@" and copying
                // the group's tags; the returned flag is not used here.
                haveMustGoods(item);
                addMustGoodsToKitchenBean(item, item.kitchenBeanNew);
                // Maps storeorder_id to the tapped row; a later bean with the same id replaces the
                // earlier entry.
                hmBoundStoreorderId.put(item.kitchenBeanNew.storeorder_id, holder);
            }
            if (item.alI_KitchenBeanNew.size() > 0) {
                // These beans get a fresh create_date but no "@" goods merged in.
                for (KitchenBeanNew kbn : item.alI_KitchenBeanNew) {
                    kbn.simplePrinter = simplePrinterMsg;
                    kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    alPrintLocalKitchens.add(kbn);
                    hmBoundStoreorderId.put(kbn.storeorder_id, holder);
                }
            }
            for (String s : item.hmKitchenBeanNewGroup.keySet()) {
                // The "@" group is not sent as a bean of its own; its goods go into every other
                // group instead. A null key is skipped, as a HashMap can hold one.
                if (s != null && !s.equals("@")) {
                    KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get(s);
                    kbn.simplePrinter = simplePrinterMsg;
                    kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    alPrintLocalKitchens.add(kbn);
                    addMustGoodsToKitchenBean(item, kbn);
                    hmBoundStoreorderId.put(kbn.storeorder_id, holder);
                }
            }
            // Runs only after the list and the id-to-row map are complete.
            automaticPrint();
        } else {
            MyToast.showToastInCenter(context, dineActivity.str_printer_busy);
        }
    }
}
