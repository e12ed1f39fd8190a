/*
 * Provides a reusable prompt dialog that shows a message with a confirm button, an optional cancel
 * button and a restart button, plus special layouts for printer status, Wi-Fi status and IP
 * status. Callers pick one of the showDialog overloads, which store the flag, texts, dialog type
 * and operation flag in fields and then call show(). The first show() runs onCreate, which
 * inflates the views and builds them through setMsg and setView; later calls refresh the existing
 * views through setView. Button clicks go to OnListener and usually dismiss, and dismiss reports
 * the current flag to OnDismissListener. Flag 101 shows the restart row, and flag 104 keeps the
 * dialog open after confirm.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonFileds.DialogType;
import com.jalridor.pos.common.CommonFileds.OPERFLAG;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.adapter.TcpDeviceAdapter;

public class PromptDialog extends MyDialog {
    private String str_wifi_name;
    private String wifi_printer_ip;
    private String wifi_printer_port;
    public TextView tv_msg, tv_info, tv_title, tv_ip, tv_cancel, tv_confirm, tv_restartapp;
    public String strMsg, strTitle, strConfirm, strCancel;
    public LinearLayout ll_cancel, ll_confirm, ll_restart;
    private LinearLayout ll_ll;
    private ImageView iv_img;
    public boolean isTimeOut, isBacklog, showTitle;
    public boolean cancelOnTouch;
    public Object obj;
    private boolean isUseHtml = false;
    public OPERFLAG operflag;
    private DialogType dialogType;
    /**
     * Shared handler for the three buttons. The listener runs before dismiss(), so dismiss's
     * onDismiss callback still sees the same flag. Confirm with flag 104 skips dismiss(), so the
     * caller must close the dialog itself.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) {
                        onListener.confirm(flag);
                    }
                    if (flag != 104) {
                        dismiss();
                    }
                    break;
                case R.id.tv_restartapp:
                    if (onListener != null) {
                        onListener.restartApp();
                    }
                    dismiss();
                    break;
            }
        }
    };

    private OnListener onListener = null;
    private OnDismissListener onDismissListener = null;
    /**
     * Starts at -1 and is set by the showDialog overloads or setFlag. It is passed to confirm()
     * and onDismiss(). setView checks it for 101, and the click handler checks it for 104.
     * dismiss() does not reset it, so it carries over into the next show unless a caller sets it
     * again.
     */
    private int flag = -1;
    private Context context;
    public TcpDeviceAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Only stores the message. The views do not exist until onCreate, which is why the setters
     * check tv_msg or tv_title for null before touching them.
     */
    public PromptDialog(Context context, String msg) {
        super(context);
        this.context = context;
        strMsg = msg;
        isUseHtml = false;
        dialogType = DialogType.TYPE_PROMPT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);

        ll_ll = (LinearLayout) this.findViewById(R.id.ll_ll);
        tv_ip = (TextView) this.findViewById(R.id.tv_ip);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        iv_img = (ImageView) this.findViewById(R.id.iv_img);
        tv_msg = (TextView) this.findViewById(R.id.tv_msg);
        tv_info = (TextView) this.findViewById(R.id.tv_info);
        ll_cancel = (LinearLayout) this.findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) this.findViewById(R.id.ll_confirm);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);
        ll_restart = (LinearLayout) this.findViewById(R.id.ll_restart);
        tv_restartapp = (TextView) this.findViewById(R.id.tv_restartapp);

        // Fills the message before setView runs. setView's generic branch calls setMsg again, so
        // strMsg must already hold the text to show.
        setMsg();
        // A null type is treated as a plain prompt, and a plain prompt hides the cancel row so
        // only confirm is left.
        if (dialogType == null || dialogType == DialogType.TYPE_PROMPT) {
            dialogType = DialogType.TYPE_PROMPT;
            ll_cancel.setVisibility(View.GONE);
        } else {
            ll_cancel.setVisibility(View.VISIBLE);
        }

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_restartapp);

        initValues();
        // Runs after the views are found and depends on operflag. The showDialog overloads set
        // operflag before show(), so the first show is already built for the right mode.
        setView();
        setWindow();
    }

    private void initValues(){
        str_wifi_name=context.getString(R.string.str_wifi_name)+"：";
        wifi_printer_ip=context.getString(R.string.wifi_printer_ip);
        wifi_printer_port=context.getString(R.string.wifi_printer_port);
    }

    /**
     * Looks up the list on each call. When the store has at least one TCP device IP, it shows the
     * devices in a two-column vertical grid backed by a new adapter. Otherwise it hides the list
     * and leaves adapter unchanged, which means adapter may still be null when the caller then
     * passes it to pingAllTcpDevices.
     */
    private void initRecycleView(){
        recyclerView=(RecyclerView)this.findViewById(R.id.recyclerView);
        if (CommonFileds.currentStore.tcpDeviceIps != null &&
                CommonFileds.currentStore.tcpDeviceIps.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager mgr = new GridLayoutManager(context, 2);
            mgr.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mgr);
            adapter = new TcpDeviceAdapter(context, CommonFileds.currentStore.tcpDeviceIps);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view clickable, attaches the shared click handler and adds the ripple effect.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }


    /**
     * The window is dismissed before the listener is told, and the listener receives the current
     * flag. Afterwards HTML mode and obj are reset, so each later show uses plain text unless
     * setUseHtml is called again first.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(flag);
        }
        isUseHtml = false;
        obj = null;
    }

    /**
     * Chooses one of three layouts from operflag. Any exception is caught and printed, so a
     * failure part way through leaves the views partly updated.
     */
    private void setView() {
        try {
            // Stops any flicker and hides the restart row first, so a previous flag-101 state does
            // not carry over into another mode.
            AnimationUtils.clearAnimation(ll_restart);
            ll_restart.setVisibility(View.GONE);
            ll_ll.setVisibility(View.VISIBLE);
            tv_ip.setVisibility(View.GONE);
            // Printer and Wi-Fi status share one layout: the title is hidden, a status icon and
            // the Wi-Fi/printer info line are shown, and confirm reads "retry".
            if (operflag == OPERFLAG.PRINT_STATUS || operflag == OPERFLAG.WIFI_STATUS) {
                tv_title.setVisibility(View.GONE);

                if (operflag == OPERFLAG.PRINT_STATUS) {
                    iv_img.setImageResource(R.drawable.print_error);
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else if (operflag == OPERFLAG.WIFI_STATUS) {
                    // Only the Wi-Fi mode can show the title, controlled by showTitle. It also
                    // fills the device grid and pings every device through the adapter.
                    iv_img.setImageResource(R.drawable.print_offline);
                    if(showTitle){
                        tv_title.setVisibility(View.VISIBLE);
                    }
                    initRecycleView();
                    CommonUtils.pingAllTcpDevices(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                tv_info.setVisibility(View.VISIBLE);
                tv_info.setText(CommonUtils.getWifiAndPrinterInfo(context,
                        SessionManager.getInstance(context)));

                iv_img.setVisibility(View.VISIBLE);

                // Flag 101 shows the restart row, and the row flickers only when isTimeOut is also
                // true.
                if (flag == 101) {
                    if (isTimeOut) {
                        AnimationUtils.flicker(ll_restart);
                    }
                    ll_restart.setVisibility(View.VISIBLE);
                } else {
                    ll_restart.setVisibility(View.GONE);
                }
                tv_title.setText(R.string.str_prompt);
                tv_cancel.setText(R.string.str_cancel);
                tv_confirm.setText(R.string.str_retry);
            }else if(operflag==OPERFLAG.IP_STATUS){
                ll_ll.setVisibility(View.GONE);
                tv_ip.setVisibility(View.VISIBLE);
                String ips=NetUtils.NetworkInformation.sharedManager().getIPAddress();
                tv_ip.setText(ips);

                initRecycleView();
                CommonUtils.pingAllTcpDevices(adapter);
                tv_confirm.setText(R.string.str_sure);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                iv_img.setVisibility(View.GONE);

                if (strTitle != null) {
                    tv_title.setText(strTitle);
                } else {
                    tv_title.setText(R.string.str_prompt);
                }
                setMsg();

                if (strCancel != null && strCancel.trim().length() > 0) {
                    tv_cancel.setText(strCancel.trim());
                } else {
                    tv_cancel.setText(R.string.str_cancel);
                }
                if (strConfirm != null && strConfirm.trim().length() > 0) {
                    tv_confirm.setText(strConfirm.trim());
                } else {
                    tv_confirm.setText(R.string.str_sure);
                }
                tv_info.setVisibility(View.GONE);
                if(recyclerView!=null){
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank msg keeps the previous strMsg instead of clearing it. strConfirm is reset to null by
     * the delegated call.
     */
    public void showPrinterStatusDialog(final int flag, final String msg,
                                        final DialogType type, final OPERFLAG oPerFlag) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        if (msg != null && msg.trim().length() > 0) {
            this.strMsg = msg;
            if (tv_msg != null) {
                setMsg();
            }
        }
        showDialog(type, oPerFlag, null);
    }
    public void showIpStatusDialog(final DialogType type, final OPERFLAG oPerFlag) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        showDialog(type, oPerFlag, null);
    }

    /**
     * Unlike the other overloads, this one stores msg even when it is null or blank, and setMsg
     * then clears the text. It also forces operflag to null.
     */
    public void showDialog(final int flag, final String msg,
                           final DialogType type,final String strConfirm) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        strMsg = msg;
        if (tv_msg != null) {
            setMsg();
        }
        showDialog(type, null, strConfirm);
    }
    /**
     * A blank msg keeps the previous message. Both operflag and strConfirm are reset to null.
     */
    public void showDialog(final int flag, final String msg, final DialogType type) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        if (msg != null && msg.trim().length() > 0) {
            this.strMsg = msg;
            if (tv_msg != null) {
                setMsg();
            }
        }
        showDialog(type, null, null);
    }

    /**
     * obj is held in a public field for the caller until dismiss() clears it. A blank title or msg
     * keeps the previous value.
     */
    public void showDialog(final int flag, final Object obj,
                           final String title, final String msg, final DialogType type) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        this.obj = obj;
        if (title != null && title.trim().length() > 0) {
            this.strTitle = title;
            if (tv_title != null) {
                tv_title.setText(title.trim());
            }
        }
        if (msg != null && msg.trim().length() > 0) {
            this.strMsg = msg;
            if (tv_msg != null) {
                setMsg();
            }
        }
        showDialog(type, null, null);
    }

    /**
     * Delegates with flag -1, so callbacks receive -1.
     */
    public void showDialog(final String msg, final DialogType type) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        showDialog(-1, msg, type);
    }

    /**
     * The central show path. It stores the type, operflag and strConfirm, then calls show(), which
     * creates the views on the first call. After that the cancel row and layout are refreshed for
     * the new state. If show() throws before the views exist, the view update is skipped.
     */
    public void showDialog(final DialogType type, final OPERFLAG oPerFlag,
                           final String strConfirm) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.dialogType = type;
        this.operflag = oPerFlag;
        this.strConfirm = strConfirm;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ll_cancel != null) {
            if (type == null || type == DialogType.TYPE_PROMPT) {
                ll_cancel.setVisibility(View.GONE);
            } else {
                ll_cancel.setVisibility(View.VISIBLE);
            }
            setView();
        }
    }

    /**
     * Updates the views before show(), unlike the other overloads. On a first call the views are
     * still null, so onCreate's setView builds them instead. strTitle is not touched here, so a
     * title set earlier stays.
     */
    public void showDialog(final int flag,final DialogType type, final String msg,
                           final String strConfirm,final String strCancel) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        this.dialogType = type;
        this.operflag = null;
        this.strMsg = msg;
        this.strCancel=strCancel;
        this.strConfirm=strConfirm;
        if (ll_cancel != null) {
            if (dialogType == null || dialogType == DialogType.TYPE_PROMPT) {
                ll_cancel.setVisibility(View.GONE);
            } else {
                ll_cancel.setVisibility(View.VISIBLE);
            }
            setView();
        }
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Routes to the printer-status path with flag -1. A blank msg keeps the previous message.
     */
    public void showDialog(final String msg, final DialogType type,final OPERFLAG operFlag) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        showPrinterStatusDialog(-1, msg, type, operFlag);
    }

    /**
     * Uses the longer and shorter screen sides, so the result does not depend on orientation.
     * Tablets get half the long side plus 50dp, phones 90% of the short side. For example, a
     * 1080x1920 phone gives 1080*9/10 = 972px. cancelOnTouch is read only here, during creation.
     */
    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int w = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int h = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            lp.width = w / 2 + CommonUtils.dp2px(context, 50.0F);
        } else {
            lp.width = h * 9 / 10;
        }

        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(cancelOnTouch);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(final int flag) {
        this.flag = flag;
    }

    public void setOnListener(final OnListener onListener) {
        this.onListener = onListener;
    }

    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Has to be called again before each show, because dismiss() resets HTML mode.
     */
    public void setUseHtml(boolean useHtml) {
        isUseHtml = useHtml;
    }

    /**
     * Shows the trimmed message, parsed as HTML when isUseHtml is set. Null or whitespace-only
     * text clears the view. tv_msg must already exist.
     */
    private void setMsg() {
        if (strMsg != null && strMsg.trim().length() > 0) {
            if (isUseHtml) {
                tv_msg.setText(CommonUtils.fromHtml(strMsg.trim()));
            } else {
                tv_msg.setText(strMsg.trim());
            }
        } else {
            tv_msg.setText("");
        }
    }

    /**
     * Callbacks for the three buttons. Each one runs before the dialog dismisses, and confirm also
     * receives the current flag.
     */
    public interface OnListener {
        void cancel();

        void confirm(int flag);

        void restartApp();
    }

    /**
     * Called from dismiss() with the flag in effect at that moment.
     */
    public interface OnDismissListener {
        void onDismiss(int flag);
    }

}
