/*
 * Lists printers in a RecyclerView in one of two modes, chosen by the public localKitchen flag. In
 * status mode each row shows a connection colour, a send-progress label, an icon and the IP. These
 * are read from the hmTcpSendStatus map of whichever host fragment or dialog the constructor
 * received, keyed by the printer's tcp_ip. In local-kitchen mode a different layout is inflated,
 * and its split and single buttons forward clicks to DineChooseFragment.pressLocalKitchenPrinter.
 * localKitchen is read both when views are created and when they are bound, so it has to be set
 * before the list first lays out.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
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
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.fragment.PayFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PrintersAdapter extends RecyclerView.Adapter<PrintersAdapter.ViewHolder> {
    /**
     * Shared by every local-kitchen row. Each button's tag carries the printer and the row holder,
     * so the fragment can update that row's UI. ll_split asks for split printing (true) and
     * ll_single for whole-order printing (false). Clicks do nothing unless the host is a
     * DineChooseFragment.
     */
    View.OnClickListener localKitenPrinterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyPrinterMsg tag = (MyPrinterMsg) v.getTag();
            final StoreBean.PrinterMsg printerMsg = tag.printerMsg;
            final ViewHolder holder = tag.holder;
            if (dineChooseFragment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.ll_split:         //分单打印
                    dineChooseFragment.pressLocalKitchenPrinter(printerMsg, true,holder);
                    break;
                case R.id.ll_single:        //整单打印
                    dineChooseFragment.pressLocalKitchenPrinter(printerMsg, false,holder);
                    break;
            }
        }
    };
    private Context context;
    public boolean isInform;
    public ArrayList<StoreBean.PrinterMsg> items;
    private PayFragment payFragment;
    private DinePayFragment dinePayFragment;
    private DineChooseFragment dineChooseFragment;
    private SimpleDateFormat sdf;
    /**
     * Set to "takeout" on each bind under a DinePayFragment, and otherwise defaulted to "fastfood"
     * while still null. It is never reset, so after the first bind it keeps whatever value it was
     * given.
     */
    public String diningType;
    public String wait_num;
    public String tcpJson;
    public String tcpJsonAll;
    /**
     * Picks the row layout in onCreateViewHolder and the branch in onBindViewHolder. Views that
     * were already created keep the layout they were inflated with.
     */
    public boolean localKitchen;
    private TestTCPDialog testTCPDialog;
    private InformTCPDialog informTCPDialog;


    /**
     * The fragment and dialog are each matched by type, so at most one fragment field and at most
     * one dialog field is non-null. Any other type leaves them all null. The items list is stored
     * by reference and later mutated in place by updateData.
     */
    public PrintersAdapter(Context context, Fragment fragment, MyDialog dialog, ArrayList<StoreBean.PrinterMsg> items) {
        this.context = context;
        if (fragment instanceof PayFragment) {
            payFragment = (PayFragment) fragment;
        } else if (fragment instanceof DinePayFragment) {
            dinePayFragment = (DinePayFragment) fragment;
        } else if (fragment instanceof DineChooseFragment) {
            dineChooseFragment = (DineChooseFragment) fragment;
        }
        if (dialog instanceof TestTCPDialog) {
            testTCPDialog = (TestTCPDialog) dialog;
        }else if(dialog instanceof InformTCPDialog){
            informTCPDialog = (InformTCPDialog) dialog;
        }
        this.items = items;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Status rows and local-kitchen rows use separate layouts. Each binding branch expects the
        // views of its own layout.
        if(!localKitchen){
            view = LayoutInflater.from(context).inflate(R.layout.layout_printers_item, parent, false);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_printers_local_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreBean.PrinterMsg printerMsg = this.items.get(position);
        holder.tv_name.setText(printerMsg.printer_name);
        try {
            if (!localKitchen) {
                TcpSendStatus tcpSendStatus = null;
                // Hosts are checked in a fixed order, with the fragment types ahead of the
                // dialogs. A missing map entry for this IP leaves tcpSendStatus null.
                if (payFragment != null) {
                    tcpSendStatus = payFragment.hmTcpSendStatus.get(printerMsg.tcp_ip);
                } else if (dinePayFragment != null) {
                    tcpSendStatus = dinePayFragment.hmTcpSendStatus.get(printerMsg.tcp_ip);
                    diningType = "takeout";
                } else if (dineChooseFragment != null) {
                    tcpSendStatus = dineChooseFragment.hmTcpSendStatus.get(printerMsg.tcp_ip);
                } else if (testTCPDialog != null) {
                    tcpSendStatus = testTCPDialog.hmTcpSendStatus.get(printerMsg.tcp_ip);
                } else if (informTCPDialog != null) {
                    tcpSendStatus = informTCPDialog.hmTcpSendStatus.get(printerMsg.tcp_ip);
                }

                // The flag values listed here give a green background. A null status or a flag of
                // -1 or 0 gives red. Any other flag value sets no background, so a recycled row
                // keeps whatever colour it had before.
                if (tcpSendStatus != null && (tcpSendStatus.connectStatusFlag == 1
                        || tcpSendStatus.connectStatusFlag == 10
                        || tcpSendStatus.connectStatusFlag == 9
                        || tcpSendStatus.connectStatusFlag == 11
                        || tcpSendStatus.connectStatusFlag == 11
                        || tcpSendStatus.connectStatusFlag == 12
                        || tcpSendStatus.connectStatusFlag == 100
                        || tcpSendStatus.connectStatusFlag == 101)) {
                    holder.tv_connect_status.setBackgroundResource(R.drawable.bg_printer_green);
                } else if (tcpSendStatus == null || tcpSendStatus.connectStatusFlag == -1 || tcpSendStatus.connectStatusFlag == 0) {
                    holder.tv_connect_status.setBackgroundResource(R.drawable.bg_printer_red);
                }

                // Each later check overwrites the earlier label, so precedence rises from sent,
                // through response, delivery and printed, to "not in" and finally "already in".
                // For example, isSent with sentNum 2 plus isPrinted with printedNum 1 shows the
                // printed label with ":1". Labels come from orderActivity when it exists,
                // otherwise from dineActivity. With neither, the text stays empty.
                String str = "";
                if (diningType == null) {
                    diningType = "fastfood";
                }
                if (tcpSendStatus != null) {
                    if (CommonFileds.orderActivity != null) {
                        if (tcpSendStatus.isSent && tcpSendStatus.sentNum > 0) {
                            str = CommonFileds.orderActivity.str_tcp_sent + ":" + tcpSendStatus.sentNum;
                        }
                        if (tcpSendStatus.isResponse && tcpSendStatus.responseNum > 0) {
                            str = CommonFileds.orderActivity.str_response + ":" + tcpSendStatus.responseNum;
                        }
                        if (tcpSendStatus.isDelivery && tcpSendStatus.deliveryNum > 0) {
                            str = CommonFileds.orderActivity.str_tcp_response + ":" + tcpSendStatus.deliveryNum;
                        }
                        if (tcpSendStatus.isPrinted && tcpSendStatus.printedNum > 0) {
                            str = CommonFileds.orderActivity.str_tcp_printed + ":" + tcpSendStatus.printedNum;
                        }
                        if (tcpSendStatus.isNotIn) {
                            str = CommonFileds.orderActivity.str_is_notin;
                        }
                        if (tcpSendStatus.isAlreadyIn) {
                            str = CommonFileds.orderActivity.str_is_alreadyin;
                        }
                    } else if (CommonFileds.dineActivity != null) {
                        if (tcpSendStatus.isSent && tcpSendStatus.sentNum > 0) {
                            str = CommonFileds.dineActivity.str_tcp_sent + ":" + tcpSendStatus.sentNum;
                        }
                        if (tcpSendStatus.isResponse && tcpSendStatus.responseNum > 0) {
                            str = CommonFileds.dineActivity.str_response + ":" + tcpSendStatus.responseNum;
                        }
                        if (tcpSendStatus.isDelivery && tcpSendStatus.deliveryNum > 0) {
                            str = CommonFileds.dineActivity.str_tcp_response + ":" + tcpSendStatus.deliveryNum;
                        }
                        if (tcpSendStatus.isPrinted && tcpSendStatus.printedNum > 0) {
                            str = CommonFileds.dineActivity.str_tcp_printed + ":" + tcpSendStatus.printedNum;
                        }
                        if (tcpSendStatus.isNotIn) {
                            str = CommonFileds.dineActivity.str_is_notin;
                        }
                        if (tcpSendStatus.isAlreadyIn) {
                            str = CommonFileds.dineActivity.str_is_alreadyin;
                        }
                    }
                }

                // Status views are toggled only under a DineChooseFragment, following that
                // fragment's own localKitchen flag. Other hosts keep the layout's default
                // visibility.
                if(dineChooseFragment!=null){
                    if(!dineChooseFragment.localKitchen){
                        holder.tv_connect_status.setVisibility(View.VISIBLE);
                        holder.tv_send_status.setVisibility(View.VISIBLE);
                    }else {
                        holder.tv_connect_status.setVisibility(View.GONE);
                        holder.tv_send_status.setVisibility(View.GONE);
                    }
                }

                holder.tv_send_status.setText(str);

                // The icon is shown by default and hidden only when the type is "manager". A null
                // or unknown type keeps it visible.
                holder.iv_icon.setVisibility(View.VISIBLE);
                if (printerMsg.type != null) {
                    if (printerMsg.type.equals("printer")) {
                        holder.iv_icon.setVisibility(View.VISIBLE);
                    } else if (printerMsg.type.equals("manager")) {
                        holder.iv_icon.setVisibility(View.GONE);
                    }
                }

                holder.tv_ip.setText(printerMsg.tcp_ip);
                if (testTCPDialog != null && !isInform) {
                    holder.tv_ip.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_ip.setVisibility(View.VISIBLE);
                }
            }else {
                // A new tag object is built on every bind, so a recycled holder always points at
                // the printer of its current position.
                MyPrinterMsg myPrinterMsg = new MyPrinterMsg(printerMsg,holder);
                holder.ll_split.setTag(myPrinterMsg);
                holder.ll_single.setTag(myPrinterMsg);
                holder.ll_split.setOnClickListener(localKitenPrinterClickListener);
                holder.ll_single.setOnClickListener(localKitenPrinterClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_connect_status.setBackgroundResource(R.drawable.bg_printer_red);
        }
    }

    /**
     * Replaces the contents of the shared list in place. A null argument makes addAll throw after
     * the list has already been cleared.
     */
    public void updateData(ArrayList<StoreBean.PrinterMsg> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the views of both layouts. Status rows use the name, icon, IP and status views, and
     * local-kitchen rows use ll_split and ll_single. findViewById returns null for any view the
     * inflated layout does not contain.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_name,tv_ip;
        public ImageView iv_icon;
        public TextView tv_connect_status;
        public TextView tv_send_status;
        public LinearLayout ll_split;
        public LinearLayout ll_single;
        public TextView tv_execnum_split;
        public TextView tv_execnum_single;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_connect_status = (TextView) itemView.findViewById(R.id.tv_connect_status);
            tv_send_status = (TextView) itemView.findViewById(R.id.tv_send_status);
            tv_ip = (TextView)itemView.findViewById(R.id.tv_ip);

            ll_split = (LinearLayout) itemView.findViewById(R.id.ll_split);
            ll_single = (LinearLayout) itemView.findViewById(R.id.ll_single);

            tv_execnum_split = (TextView) itemView.findViewById(R.id.tv_execnum_split);
            tv_execnum_single = (TextView) itemView.findViewById(R.id.tv_execnum_single);

            CommonUtils.setWaterRippleForView(context, this.view);
        }
    }

    //点击本地厨房打印机时传递的对象
    class MyPrinterMsg {
        public StoreBean.PrinterMsg printerMsg;
        public ViewHolder holder;//用于使用时修改UI
        public MyPrinterMsg(StoreBean.PrinterMsg printerMsg, ViewHolder holder){
            this.printerMsg = printerMsg;
            this.holder = holder;
        }
    }

}
