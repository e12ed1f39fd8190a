/*
 * Sends a void request for an earlier payment to a terminal over the shared GPAPTcpClient, then
 * turns the terminal's replies into VoidListener callbacks. beginVoid stores the listener and
 * activity, loads the terminal address, port and void password from LocalPreference, and builds a
 * checksummed void message from the original payment's traceNo and ecrRef. It sends that message
 * once a connection is confirmed. The TCP client then calls responseGpapMessage, first with an ack
 * or nak and later with the result, and each reply is handled on the activity's UI thread. The
 * listener and activity live on the single shared instance and are replaced by every beginVoid
 * call.
 */
package com.jalridor.pos.manage.fragment.mpl;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.manage.fragment.listener.VoidListener;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.vendingmachine.bean.VoidBean;

public class VoidImpl  implements GPAPInterface {
    private static final String TAG = "VoidImpl";
    private Gson gson = new Gson();
    private GPAPTcpClient gpapTcpClient;
    private String gpapIp, gpapPort;
    private String voidPwd;
    private VoidListener voidListener;
    private Activity context;


    /**
     * Volatile so that, under double-checked locking, no thread sees a partly built instance.
     */
    private static volatile VoidImpl voidImpl = null;

    private VoidImpl() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static VoidImpl getInstance() {
        if (voidImpl == null) {
            synchronized (VoidImpl.class) {
                if (voidImpl == null) {
                    voidImpl = new VoidImpl();
                }
            }
        }
        return voidImpl;
    }

    public void beginVoid(VoidListener voidListener, String global_pay_json, Activity context) {
        this.voidListener = voidListener;
        this.context = context;
        // Must run after context is set, because preferences are read through it, and before
        // voidPwd is checked below, because it loads the password.
        setGpapTcpClient();
        GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(global_pay_json, GpapBackOrderMessage.class);
        VoidBean voidBean = new VoidBean();
        voidBean.dataType = "void";

        VoidBean.VoidData data = new VoidBean.VoidData();
        data.traceNo = gpapBackOrderMessage.data.traceNo;
        data.print = "Y";
        // The pwd field is set only when a non-empty password is stored.
        if (voidPwd != null && voidPwd.length() > 0) {
            data.pwd = voidPwd;
        }


        data.ecrRef = gpapBackOrderMessage.data.ecrRef;

        // The checksum is SHA-256 over the JSON of data alone, taken before data is attached to
        // the bean.
        voidBean.checksum = CommonUtils.getSHA256(gson.toJson(data));
        voidBean.data = data;
        String void_data_json = gson.toJson(voidBean);

        // Without a confirmed connection nothing is sent and no listener callback fires.
        if (isTcpConnect()) {

            gpapTcpClient.sendMsgToServer(void_data_json);

        }
    }

    /**
     * Tries only when a client has been initialised: it calls connect, blocks the calling thread
     * for one second, then reports the client's connection status.
     */
    private boolean isTcpConnect() {
        if (gpapTcpClient.baseTCPClient != null) {
            gpapTcpClient.connect();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (gpapTcpClient.getTcpConnceStatus()) return true;
        }

        return false;
    }

    /**
     * Reads the address, port and password on each call and registers this instance with the
     * shared client. The socket is initialised only when none exists, so a changed address or port
     * is not applied to an existing client.
     */
    private void setGpapTcpClient() {
        gpapIp = LocalPreference.getInstance(context).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(context).getString("gpap_port");
        voidPwd = LocalPreference.getInstance(context).getString("void_pwd");
        gpapTcpClient = GPAPTcpClient.getInstance();
        gpapTcpClient.setPayFragmentListener(this);
        if (gpapTcpClient.baseTCPClient == null) {
            if (gpapIp != null && gpapPort != null) {
                gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
            } else {
                // With no address or port, baseTCPClient stays null and isTcpConnect then returns
                // false.
                Toast.makeText(context, context.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void responseGpapMessage(String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handshake reply is detected by raw substring, so it must use this exact
                // spacing and quoting; it is reported as voidMsg(null, "ack") or voidMsg(null,
                // "nak").
                if (msg != null && (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\""))) {
                    try {
                        GpapBackSureMessage sureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                        if (sureMessage.dataType != null && sureMessage.dataType.equals("ack")) {
                            if(voidListener!=null)voidListener.voidMsg(null,"ack");
                        } else if (sureMessage.dataType != null && sureMessage.dataType.equals("nak")) {
                            if(voidListener!=null)voidListener.voidMsg(null,"nak");
                        }
                    } catch (Exception e) {
                        if(voidListener!=null)voidListener.voidMsg(null,e.toString());
                    }
                } else {
                    try {
                        GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(msg, GpapBackOrderMessage.class);
                        // A null msg makes Gson return null, and JSON without data ends up here
                        // too; both are reported as Timeout.
                        if (gpapBackOrderMessage == null || gpapBackOrderMessage.data == null) {
                            if(voidListener!=null)voidListener.voidMsg(null,"Timeout");
                        } else if (gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("00") || gpapBackOrderMessage.data.rspCode.equals("0"))) {
                            if(voidListener!=null)voidListener.voidSuccess();

                        } else {
                            // rspText is preferred when present. Otherwise the status letter is
                            // used: P gives Terminal Busy, A gives Approved, R gives Rejected, and
                            // any other or missing status gives Timeout.
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,"Terminal Busy");

                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,"Approved");

                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,"Rejected");

                                    } else {
                                        if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,"Timeout");

                                    }
                                } else {
                                    if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,"Timeout");
                                }
                            } else {
                                if(voidListener!=null)voidListener.voidMsg(gpapBackOrderMessage.data.rspCode,gpapBackOrderMessage.data.rspText);


                            }

                        }
                        // Acknowledges the result and closes the connection after every final
                        // reply, including Timeout; both are skipped if parsing throws.
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        if (gpapTcpClient.getTcpConnceStatus()) gpapTcpClient.setDisconnect();
                    } catch (Exception e) {
                        if(voidListener!=null)voidListener.voidMsg(null,e.toString());
                    }
                }
            }
        });
    }
}
