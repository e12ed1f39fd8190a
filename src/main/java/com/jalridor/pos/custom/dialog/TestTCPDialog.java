/*
 * Shows a dialog that lists the current store's printer and follow entries and lets the user test
 * them. Tapping a row, or the all button, connects the matching TCP client and sends it a
 * timestamped test line. Another button prints a test slip on a local or external printer, and
 * another re-fetches the POS list and rebuilds the TCP clients. The constructor fills alAll, and
 * showDialog rebuilds hmTcpSendStatus from it before showing. The host activity updates
 * hmTcpSendStatus and printersAdapter through refreshPrintersAdapter.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TestTCPDialog extends MyDialog {
    private Activity context;
    private TextView tv_title;
    private RelativeLayout re_printers;
    private ScrollView scrollView;

    private RecyclerView recyclerView;
    private TextView tv_msg;

    private TextView tv_all;
    private TextView tv_print_test;
    private TextView tv_reset;
    private TextView tv_cancel;

    private SimpleDateFormat sdf;

    private MyNewPrinter myNewPrinter;
    private ChooseUSBDialog usbDialog;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    public PrintersAdapter printersAdapter;

    /**
     * Combined list of printer and follow entries backing both the adapter and the row clicks. Row
     * positions index straight into it.
     */
    ArrayList<StoreBean.PrinterMsg> alAll = new ArrayList<>();

    /**
     * TCP客户端重连
     */
    private final int FLAG_TCPCLIENT_RESET = 20;

    /**
     * Each list is added inside its own try. If reading one throws, the exception is printed and
     * alAll simply lacks that list; the dialog is still built.
     */
    public TestTCPDialog(Activity context) {
        super(context);

        this.context = context;
        alAll.clear();
        try {
            alAll.addAll(CommonFileds.currentStore.printerMsgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            alAll.addAll(CommonFileds.currentStore.followMsgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hmTcpSendStatus = new HashMap<>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initPrinter();
    }

    /**
     * The listener decides the route at print time. A local printer goes to printlocal, anything
     * else goes to print, and both get the current timestamp, a newline and the test button's
     * text.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew kitchenBeanNewx) {//是否为本地打印
                if (isLocalPrinter) {
                    printlocal(sdf.format(new Date()) + "\n" + tv_print_test.getText().toString());//本地打印
                } else {
                    print(sdf.format(new Date()) + "\n" + tv_print_test.getText().toString());//外接打印
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG operflag, Object obj) {

            }
        });
    }

    /**
     * Views exist only after this runs, which happens on the first show(). That is why showDialog
     * null-checks tv_msg and printersAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test_tcp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        re_printers = (RelativeLayout) findViewById(R.id.re_printers);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_print_test = (TextView) findViewById(R.id.tv_print_test);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        setOnClickListener(tv_all);
        setOnClickListener(tv_print_test);
        setOnClickListener(tv_reset);
        setOnClickListener(tv_cancel);

        printersAdapter = new PrintersAdapter(context, null, this, alAll);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(printersAdapter);
        CommonUtils.setUpOverScroll(scrollView);

        tv_title.setText(R.string.str_tcp_test);
        tv_msg.setText(R.string.str_no_printer);
        tv_print_test.setText(R.string.str_print_test);
        tv_reset.setText(R.string.str_reset_tcp);
        tv_cancel.setText(R.string.str_close);
        showData();

        // Looks up the client by the row's tcp_ip. Printer and follow rows use the printer-client
        // map, manager rows use the manager-client map, and the row type goes into the test
        // message. If no client is registered for that ip, get returns null and the resulting
        // exception is caught and printed.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    StoreBean.PrinterMsg printerMsg = alAll.get(position);
                    if (printerMsg.type != null) {
                        if (printerMsg.type.equals("printer") || printerMsg.type.equals("follow")) {
                            TcpPrinterClient client = CommonFileds.hm_tcpPrinterClients.get(printerMsg.tcp_ip);
                            client.connect();
                            client.send(getTestMsg(client, printerMsg.type));
                        } else if (printerMsg.type.equals("manager")) {
                            TcpManagerClient client = CommonFileds.hm_tcpManagerClients.get(printerMsg.tcp_ip);
                            client.connect();
                            client.send(getTestMsg(client, printerMsg.type));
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

        // The programmatic click runs the reset branch, so each creation re-fetches the POS list
        // and schedules a client reset 5 seconds later.
        setWindow();
        tv_reset.performClick();
    }

    /**
     * Shows the printer list when alAll has entries, otherwise hides it and shows the no-printer
     * message.
     */
    private void showData() {
        if (alAll != null && alAll.size() != 0) {
            re_printers.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        } else {
            re_printers.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all://全部连接并发测试消息
                    // Every registered printer client is tagged "printer" here, including ones for
                    // follow entries. Each client gets its own try, so one failure does not stop
                    // the rest.
                    for (String key_ip : CommonFileds.hm_tcpPrinterClients.keySet()) {
                        try {
                            TcpPrinterClient client = CommonFileds.hm_tcpPrinterClients.get(key_ip);
                            client.connect();
                            client.send(getTestMsg(client, "printer"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (String key_ip : CommonFileds.hm_tcpManagerClients.keySet()) {
                        try {
                            TcpManagerClient client = CommonFileds.hm_tcpManagerClients.get(key_ip);
                            client.connect();
                            client.send(getTestMsg(client, "manager"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.tv_print_test:
                    // Passes false and null to the printer helper. The actual printing happens
                    // later in the listener's toPrint callback set up in initPrinter.
                    myNewPrinter.connectUSBPrinter(false, null);
                    break;
                case R.id.tv_reset:
                    try {
                        CommonFileds.manageActivity.manageFragment.fragmentPos.getPOSListFromServer(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The delay gives the POS list request time to run before the clients are
                    // restarted from it.
                    handler.sendEmptyMessageDelayed(FLAG_TCPCLIENT_RESET, 5 * 1000);
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles every message the same way, restarting the TCP printer clients and then resetting
     * the TCP client. Only FLAG_TCPCLIENT_RESET is sent to it, either immediately from showDialog
     * or after 5000 ms from the reset button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonFileds.manageActivity.startTcpPrinterClient();
            TCPUtils.resetTcpClient(context, 0);
        }
    };

    /**
     * Shared setup for the four buttons, so all clicks are routed through onClickListener's switch
     * on view id.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Scrolls back to the first row so the next opening starts at the top.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Returns without doing anything when CommonUtils.isCanShow says the dialog can't be shown.
     * Otherwise it resets send statuses before refreshing views and triggers an immediate client
     * reset.
     */
    public void showDialog() {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        makeTcpSendStatusHash();
        if (tv_msg != null) {
            showData();
        }
        if (printersAdapter != null) {
            printersAdapter.notifyDataSetChanged();
        }
        handler.sendEmptyMessage(FLAG_TCPCLIENT_RESET);
        show();
    }

    /**
     * Gives each tcp_ip a fresh TcpSendStatus, dropping results from earlier sessions. Entries
     * sharing an ip collapse into one map entry.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        for (StoreBean.PrinterMsg printerMsg : alAll) {
            TcpSendStatus tcpSendStatus = new TcpSendStatus();
            hmTcpSendStatus.put(printerMsg.tcp_ip, tcpSendStatus);
        }
    }

    /**
     * On a pad the dialog is half the screen width and five sixths of the height; for example 1920
     * by 1200 gives 960 by 1000. Otherwise the width takes screenHeight and the height takes
     * screenWidth. Outside taps do not close it.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (CommonFileds.isPad) {
            lp.width = CommonFileds.screenWidth / 2;
            lp.height = CommonFileds.screenHeight * 5 / 6;
        } else {
            lp.width = CommonFileds.screenHeight;
            lp.height = CommonFileds.screenWidth;
        }
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Delegates to the host activity, passing this dialog's status map and adapter. A host that is
     * neither OrderActivity nor DineActivity gets no update.
     */
    public void refreshPrintersAdapter(String tcp_ip, int connectStatusFlag, String callBack) {
        if (context instanceof OrderActivity) {
            ((OrderActivity) context).refreshPrintersAdapter(tcp_ip, connectStatusFlag, callBack, hmTcpSendStatus, printersAdapter);
        } else if (context instanceof DineActivity) {
            ((DineActivity) context).refreshPrintersAdapter(tcp_ip, connectStatusFlag, callBack, hmTcpSendStatus, printersAdapter);
        }
    }

    /**
     * @param o    打印对象
     * @param type printer:厨打,follow:跟单,manager
     */
    private String getTestMsg(Object o, String type) {
        // The message is "t|e|s|t ", the timestamp, then fields joined by "///": name, ip, "0" and
        // type. For example a printer client named K1 at ip X with type printer gives "t|e|s|t
        // <time>///K1///X///0///printer". Without a known client it is "t|e|s|t <time>/////////0",
        // which has empty name and ip and no type.
        if (o == null) {
            return "t|e|s|t " + sdf.format(new Date()) + "/////////0";
        } else {
            if (o instanceof TcpPrinterClient) {
                TcpPrinterClient client = (TcpPrinterClient) o;
                return "t|e|s|t " + sdf.format(new Date())
                        + "///" + client.printerName
                        + "///" + client.ip
                        + "///" + "0"
                        + "///" + type;
            } else if (o instanceof TcpManagerClient) {
                TcpManagerClient client = (TcpManagerClient) o;
                return "t|e|s|t " + sdf.format(new Date())
                        + "///" + client.managerName
                        + "///" + client.ip
                        + "///" + "0"
                        + "///" + type;
            } else {
                return "t|e|s|t " + sdf.format(new Date()) + "/////////0";
            }
        }
    }

    /**
     * Blank or null content falls back to the timestamp plus the test button text.
     */
    private void printlocal(String contentx) {
        if (contentx == null || contentx.trim().length() == 0) {
            contentx = sdf.format(new Date()) + "\n" + tv_print_test.getText().toString();
        }
        String content = contentx;
        PrinterAPI printer = myNewPrinter.getLocalPrinter();

        printer.setDefaultLineSpace();
        printer.setAlignMode(1);

        printer.setCharSize(0, 0);
        // Exceptions from printString are swallowed, so the paper is still fed and cut even when
        // the text fails to print.
        try {
            printer.printString(content);
        } catch (Exception e) {
        }
        printer.printAndFeedLine(3);
        printer.cutPaper(66, 0);
    }

    /**
     * Builds an ESC/POS job: initialize, center, font A with all modes off, normal size, then the
     * text, five fed lines and a cut. The job is sent through the shared MyPrinter instance.
     */
    private void print(String contentx) {
        if (contentx == null || contentx.trim().length() == 0) {
            contentx = sdf.format(new Date()) + "\n" + tv_print_test.getText().toString();
        }
        String content = contentx;
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(content);
        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();
        MyPrinter.getInstance(context).print(esc);
    }
}
