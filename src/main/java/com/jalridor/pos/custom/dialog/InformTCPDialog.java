/*
 * Dialog for sending order notices over TCP to a store's "follow" printers, listing them from
 * CommonFileds.currentStore.followMsgs. showDialog rebuilds the per-printer send-status map,
 * refreshes the list, shows the dialog and asks dineChooseFragment for the payload in tcpJson;
 * dineChooseFragment must be assigned before showDialog or the print-test button is used. On
 * creation the dialog wires its buttons and immediately clicks reset, which reloads the POS list
 * from the server and, five seconds later through the handler, restarts the TCP printer clients.
 * Messages join fields with "///": payload, printer name, IP, wait number, type and "eatin".
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import com.mellaDor.TCPUtils;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class InformTCPDialog extends MyDialog {

    private Activity context;
    private TextView tv_title, tv_msg, tv_all, tv_print_test, tv_reset, tv_cancel;
    private RelativeLayout re_printers;
    private ScrollView scrollView;
    private RecyclerView recyclerView;

    /**
     * Message code posted by the reset button; handleMessage does not check it, so any message to
     * the handler triggers the restart.
     */
    private final int FLAG_TCPCLIENT_RESET = 20;

    /**
     * Keyed by printer tcp_ip and rebuilt on every showDialog; it is passed to the host activity
     * in refreshPrintersAdapter so send results can be recorded per printer.
     */
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;// 各打印机的发送状态
    private SimpleDateFormat sdf;

    public PrintersAdapter printersAdapter;// 打印机列表适配器

    private ChooseUSBDialog usbDialog;
    private MyNewPrinter myNewPrinter;

    public DineChooseFragment dineChooseFragment;

    /**
     * Read when a send is triggered; if no payload has been stored the literal text "null" is
     * concatenated into the message.
     */
    public String tcpJson;

    public InformTCPDialog(Activity context) {
        super(context);
        this.context = context;
        this.hmTcpSendStatus = new HashMap<String, TcpSendStatus>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initPrinter();
    }

    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG operflag, Object o) {

            }

            @Override
            public void toPrint(boolean isPrint, KitchenBeanNew kb) {
                if (!isPrint) {
                    dineChooseFragment.printOrderMenu();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test_tcp);

        tv_title = (TextView) this.findViewById(R.id.tv_title);

        re_printers = (RelativeLayout) findViewById(R.id.re_printers);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_print_test = (TextView) findViewById(R.id.tv_print_test);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_title.setVisibility(View.GONE);

        setOnClickListener(tv_all);
        setOnClickListener(tv_print_test);
        setOnClickListener(tv_reset);
        setOnClickListener(tv_cancel);

        // The adapter and the click handler both read the shared followMsgs list, so a clicked
        // position maps to the same printer entry.
        printersAdapter = new PrintersAdapter(context, null, this, CommonFileds.currentStore.followMsgs);
        printersAdapter.isInform = true;// 播报
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(printersAdapter);

        CommonUtils.setUpOverScroll(scrollView);

        tv_title.setText(R.string.str_tcp_test);
        tv_msg.setText(R.string.str_no_printer);
        tv_print_test.setText(R.string.str_print_test);
        tv_reset.setText(R.string.str_reset_tcp);
        tv_cancel.setText(R.string.str_close);

        // 显示数据
        showData();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Only "follow" entries are sent; the client is looked up by printer_id, and
                    // any failure such as a missing client is caught and logged so the dialog
                    // keeps working.
                    StoreBean.PrinterMsg pm = CommonFileds.currentStore.followMsgs.get(position);
                    if (pm.type != null && pm.type.equals("follow")) {
                        TcpPrinterClient tp = CommonFileds.hm_tcpPrinterClients.get(pm.printer_id);
                        tp.connect();
                        tp.send(tcpJson + "///" + pm.printer_name + "///" + tp.ip + "///"
                                + printersAdapter.wait_num + "///" + pm.type+"///eatin");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));//添加item监听;

        // 设置对话框的大小
        setWindow();
        // 重连
        tv_reset.performClick();
    }

    private void showData() {
        // Both branches keep the printer area visible; only the "no printer" text depends on
        // whether followMsgs is null or empty.
        if (CommonFileds.currentStore.followMsgs == null || CommonFileds.currentStore.followMsgs.size() == 0) {
            re_printers.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            re_printers.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel: {
                    dismiss();
                }
                break;
                case R.id.tv_print_test: {// 小票打印测试(提交打印)
                    dineChooseFragment.printOrderMenu();
                }
                break;
                case R.id.tv_all: {
                    // 向所有打印机发送信息
                    for (String key : CommonFileds.hm_tcpPrinterClients.keySet()) {
                        try {
                            TcpPrinterClient tc = CommonFileds.hm_tcpPrinterClients.get(key);
                            for (StoreBean.PrinterMsg pm : CommonFileds.currentStore.followMsgs) {
                                if (pm.tcp_ip.equals(tc.ip)) {
                                    tc.connect();
                                    // Unlike the item-click send, this adds a random 32-character
                                    // suffix as a last field, giving each broadcast a distinct
                                    // value.
                                    tc.send(tcpJson + "///" + tc.printerName + "///" + tc.ip + "///"
                                            + printersAdapter.wait_num + "///printer///eatin///"
                                            + CommonUtils.random32());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case R.id.tv_reset: {// 重新connect所有打印机
                    try {
                        // A failure fetching the POS list is only logged; the delayed restart
                        // below is still scheduled.
                        CommonFileds.manageActivity.manageFragment.fragmentPos.getPOSListFromServer(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The five-second delay gives the server request time to finish before clients
                    // are restarted from its result.
                    handler.sendEmptyMessageDelayed(FLAG_TCPCLIENT_RESET, 5000);
                }
                break;
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Restarts the printer clients first and then resets the TCP client with argument 0.
            CommonFileds.manageActivity.startTcpPrinterClient();
            TCPUtils.resetTcpClient(context, 0);
        }
    };

    public void dismiss() {
        super.dismiss();
        // Scrolling back to the top makes the next show start at the first printer.
        recyclerView.scrollToPosition(0);
    }

    public void showDialog() {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        // Rebuilt before show() so send statuses from the previous opening do not carry over.
        makeTcpSendStatusHash();
        // tv_msg is null until onCreate has run, so on the first call showData is left to
        // onCreate.
        if (tv_msg != null)
            showData();
        if (printersAdapter != null) {
            printersAdapter.diningType = "eatin";
            printersAdapter.notifyDataSetChanged();
        }
        show();
        // The current time is passed both formatted and as epoch milliseconds.
        dineChooseFragment.getInformTcpJson(this, CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
                System.currentTimeMillis() + "");
    }

    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        if (CommonFileds.currentStore.followMsgs != null)
        for (StoreBean.PrinterMsg pm : CommonFileds.currentStore.followMsgs) {
            TcpSendStatus tss = new TcpSendStatus();
            // One fresh status per follow printer; entries sharing a tcp_ip collapse into one key.
            hmTcpSendStatus.put(pm.tcp_ip, tss);
        }
    }

    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER); // 居中显示

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // width always gets the larger screen dimension and height the smaller, whatever the
        // orientation.
        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // On a pad with 1920x1080 the dialog is 960 wide and 900 tall; on a phone with 1080x1920
        // it becomes 1080 wide and 1920 tall, filling a portrait screen.
        if (CommonFileds.isPad) {
            params.width = width / 2;// 宽度
            params.height = height * 5 / 6;// 高度
        } else {
            params.width = height;// 宽度
            params.height = width;// 高度
        }

        dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    // 用于管理打印训信息
    public void refreshPrintersAdapter(String tcp_ip, int info, String id) {
        // Only OrderActivity and DineActivity hosts handle the update; with any other host the
        // call does nothing.
        if (context instanceof OrderActivity) {
            ((OrderActivity) context).refreshPrintersAdapter(tcp_ip, info, id, this.hmTcpSendStatus, this.printersAdapter);
        } else if (context instanceof DineActivity) {
            ((DineActivity) context).refreshPrintersAdapter(tcp_ip, info, id, this.hmTcpSendStatus, this.printersAdapter);
        }
    }

    private String getTestMsg(Object o, String orderString) {
        // With no client object, or one of an unrecognised type, the name and IP fields are left
        // empty and the wait number is 0.
        if (o == null) {// 本地
            return "t|e|s|t " + sdf.format(new Date()) + "/////////0";
        } else if (o instanceof TcpPrinterClient) {
            TcpPrinterClient client = (TcpPrinterClient) o;
            return "t|e|s|t " + sdf.format(new Date()) + "///" + client.printerName + "///" + client.ip + "///0///" + orderString;
        } else if (o instanceof TcpManagerClient) {
            TcpManagerClient client = (TcpManagerClient) o;
            return "t|e|s|t " + sdf.format(new Date()) + "///" + client.managerName + "///" + client.ip + "///0///" + orderString;
        } else {// 其他ip
            return "t|e|s|t " + sdf.format(new Date()) + "/////////0";
        }
    }

    private void printlocal(String msg) {
        // An empty or blank message is replaced by the current timestamp and the print-test
        // button's label.
        if (msg == null || msg.trim().length() == 0) {
            msg = sdf.format(new Date()) + "\n" + tv_print_test.getText().toString();
        }

        PrinterAPI mPrinterAPI = myNewPrinter.getLocalPrinter();
        mPrinterAPI.setDefaultLineSpace();
        mPrinterAPI.setAlignMode(1);
        mPrinterAPI.setCharSize(0, 0);
        try {
            // A print failure is swallowed, so the paper feed and cut below still run.
            mPrinterAPI.printString(msg);
        } catch (Exception e) {

        }
        // 走纸
        mPrinterAPI.printAndFeedLine(3);
        // 切纸
        mPrinterAPI.cutPaper(0x42, 0);
    }

    private void print(String msg) {
        if (msg == null || msg.trim().length() == 0) {
            msg = sdf.format(new Date()) + "\n" + tv_print_test.getText().toString();
        }

        // Builds an ESC/POS command sequence: reset, centred, font A with all emphasis off, normal
        // size, the text, five fed lines and a cut.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//居中打印
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置字符大小
        esc.addText(msg);
        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();

        // The built commands go to the shared MyPrinter instance for this context.
        MyPrinter.getInstance(context).print(esc);
    }
}
