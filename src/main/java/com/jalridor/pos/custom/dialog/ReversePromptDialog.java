/*
 * Shows a prompt dialog with a title, a message, up to three buttons (cancel, confirm, other) and
 * an optional list of printers. Callers fill its fields through one of the showDialog overloads;
 * if the views already exist, those overloads refresh them at once, and otherwise onCreate, which
 * runs on the first show, applies the stored fields. A button click reports to OnListener with the
 * stored flag and then dismisses. dismiss reports the same flag to OnDismissListener and clears
 * obj. The printers list is handed to a PrintersAdapter that also gets the shared
 * CommonFileds.dineChooseFragment.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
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
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PrintersAdapter;

import java.util.ArrayList;

public class ReversePromptDialog extends MyDialog {
    private Context                     context;
    private LinearLayout                ll_ll;
    private TextView                    tv_title;
    private ImageView                   iv_img;
    public  TextView                    tv_msg,tv_info,tv_ip;
    private LinearLayout                ll_cancel;
    private LinearLayout                ll_confirm;
    private LinearLayout                ll_other;
    private TextView                    tv_cancel;
    private TextView                    tv_confirm;
    private TextView                    tv_other;
    private RecyclerView                rv_printers;
    /**
     * Stays null until the seven-argument showDialog sets it. If setView runs while it is null,
     * printers.size() throws and the catch block prints the trace; every other view update in
     * setView has already happened by then.
     */
    private ArrayList<StoreBean.PrinterMsg> printers;
    private PrintersAdapter            printersAdapter;

    /**
     * Read only in setWindow during onCreate, so it must be set before the first show to take
     * effect.
     */
    public  boolean                    cancelOnTouch;
    private CommonFileds.DialogType     type;
    public  CommonFileds.OPERFLAG       operflag;
    public  String                      strTitle,strCancel,strConfirm,str_other;
    public  String                      strMsg;
    /**
     * Passed to OnListener.confirm and OnDismissListener.onDismiss; it stays -1 unless a
     * showDialog overload sets it, and the two-string overloads reset it to -1.
     */
    private int                         flag = -1;
    /**
     * Caller-supplied payload; it is cleared only after the dismiss callback has run, so that
     * callback can still read it.
     */
    public  Object                      obj;
    public  boolean                     showTitle;

    /**
     * Starts as TYPE_PROMPT, so the cancel button is hidden until a showDialog call passes another
     * type.
     */
    public  ReversePromptDialog (Context context, String msg) {
        super(context);
        this.context = context;
        strMsg = msg;
        type = CommonFileds.DialogType.TYPE_PROMPT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initValues looks up views, and setView needs those views.
        // setWindow needs the window that the content view creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reverse_dialog_prompt);
        initValues();
        setView();
        setWindow();
    }

    private void initValues() {
        ll_ll = (LinearLayout) findViewById(R.id.ll_ll);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_info = (TextView) findViewById(R.id.tv_info);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_other = (TextView) findViewById(R.id.tv_other);

        if (strMsg != null && strMsg.trim().length() > 0) {
            tv_msg.setText(strMsg.trim());
        } else {
            tv_msg.setText("");
        }
        // Any type other than TYPE_PROMPT shows the cancel button; a null type is normalised to
        // TYPE_PROMPT and hides it.
        if (type != null && type != CommonFileds.DialogType.TYPE_PROMPT) {
            ll_cancel.setVisibility(View.VISIBLE);
        } else {
            type = CommonFileds.DialogType.TYPE_PROMPT;
            ll_cancel.setVisibility(View.GONE);
        }

        rv_printers = (RecyclerView) findViewById(R.id.rv_printers);
        rv_printers.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // The adapter keeps the list held by the printers field at creation time. The
        // seven-argument showDialog gives an already created list view a new adapter.
        printersAdapter = new PrintersAdapter(context, CommonFileds.dineChooseFragment,null,printers);
        printersAdapter.localKitchen = true;
        printersAdapter.diningType = "eatin";
        rv_printers.setAdapter(printersAdapter);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_other);
    }

    /**
     * Confirm and cancel get a ripple background, the other button does not; all three share one
     * click listener.
     */
    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        if (v != tv_other) {
            CommonUtils.setWaterRippleForView(context, v);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch calls the listener before dismiss, so OnListener runs before
            // OnDismissListener and sees the same flag; obj is still set during both calls.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    ReversePromptDialog.this.dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) {
                        onListener.confirm(flag);
                    }
                    ReversePromptDialog.this.dismiss();
                    break;
                case R.id.tv_other:
                    if (onListener != null) {
                        onListener.other();
                    }
                    ReversePromptDialog.this.dismiss();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(flag);
        }
        obj = null;
    }

    private void setView() {
        try {
            // The title row is forced visible and the image hidden on every refresh; a null title
            // falls back to the default prompt string.
            tv_title.setVisibility(View.VISIBLE);
            iv_img.setVisibility(View.GONE);
            if (strTitle != null) {
                tv_title.setText(strTitle);
            } else {
                tv_title.setText(R.string.str_prompt);
            }
            // Only replaces the message when it is non-blank, so a blank message keeps whatever
            // text tv_msg already shows.
            if (strMsg != null && strMsg.trim().length() > 0) {
                tv_msg.setText(strMsg.trim());
            }
            // Blank or null labels fall back to the default strings; passing null as confirm
            // through showDialog therefore resets a custom label.
            if (strCancel != null && strCancel.trim().length() > 0) {
                tv_cancel.setText(strCancel.trim());
            }else {
                tv_cancel.setText(R.string.str_cancel);
            }
            if (strConfirm != null && strConfirm.trim().length() > 0) {
                tv_confirm.setText(strConfirm.trim());
            }else {
                tv_confirm.setText(R.string.str_sure);
            }

            // The other button row is shown only with a non-blank label; "Other" is set just as
            // hidden placeholder text.
            if (str_other != null && str_other.trim().length() > 0) {
                ll_other.setVisibility(View.VISIBLE);
                tv_other.setText(str_other.trim());
            }else {
                ll_other.setVisibility(View.GONE);
                tv_other.setText("Other");
            }
            tv_info.setVisibility(View.GONE);

            if (printers.size()>0){
                // Sets a flag on the shared fragment, not on this dialog, whenever at least one
                // printer is listed.
                CommonFileds.dineChooseFragment.localKitchen = true;
                rv_printers.setVisibility(View.VISIBLE);
            }else {
                rv_printers.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    private OnListener onListener = null;

    public interface OnListener {
        public abstract void confirm(int flag);

        public abstract void cancel();
        public abstract void other();
    }

    /**
     * strMsg is replaced even with null or blank input, but the visible text changes only for
     * non-blank input. The confirm label is passed on, and operflag is set to null.
     */
    public void showDialog(int flag,String msg ,CommonFileds.DialogType type,String confirm){
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        this.strMsg = msg;
        if (tv_msg!=null&&msg!=null&&msg.trim().length()>0){
            tv_msg.setText(msg.trim());
        }
        showDialog(type,null,confirm);
    }

    /**
     * A blank or null message leaves both strMsg and the visible text unchanged; confirm is reset
     * to its default label.
     */
    public void showDialog(int flag,String msg ,CommonFileds.DialogType type){
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        if (msg!=null&&msg.trim().length()>0){
            this.strMsg = msg;
            if (tv_msg!=null){
                tv_msg.setText(msg.trim());
            }
        }
        showDialog(type,null,null);
    }

    /**
     * Title and message each change only when the argument is non-blank, so earlier values survive
     * blank input.
     */
    public void showDialog(int flag, Object obj, String title, String msg,CommonFileds.DialogType type){
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        this.obj = obj;
        if (title!=null&&title.trim().length()>0){
            this.strTitle=title;
            if (tv_title!=null){
                tv_title.setText(title.trim());
            }
        }
        if (msg!=null&&msg.trim().length()>0){
            this.strMsg = msg;
            if (tv_msg!=null){
                tv_msg.setText(msg.trim());
            }
        }
        showDialog(type,null,null);
    }

    /**
     * Resets flag to -1 before showing.
     */
    public void showDialog(String msg ,CommonFileds.DialogType type) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        showDialog(-1, msg, type);
    }

    /**
     * Behaves like the two-argument form; operflag ends up null through the delegated call,
     * whatever is passed here.
     */
    public void showDialog(String msg ,CommonFileds.DialogType type,CommonFileds.OPERFLAG operflag) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        showDialog(-1, msg, type);
    }

    /**
     * Common end point of the other overloads. ll_cancel is null before onCreate, and in that case
     * the first super.show() runs onCreate, which reads the fields stored here.
     */
    public void showDialog(CommonFileds.DialogType type, CommonFileds.OPERFLAG operflag, String confirm) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.type = type;
        this.operflag = operflag;
        this.strConfirm = confirm;

        if (ll_cancel != null) {
            if (type != null && type != CommonFileds.DialogType.TYPE_PROMPT) {
                ll_cancel.setVisibility(View.VISIBLE);
            } else {
                ll_cancel.setVisibility(View.GONE);
            }
            setView();
        }
        super.show();
    }

    /**
     * Replaces every stored field, including the printer list. Once the views exist, a fresh
     * adapter is built for the new list, because the old one keeps the list it was created with.
     */
    public void showDialog(int flag,CommonFileds.DialogType type,String msg ,String confirm , String cancel,String other,ArrayList<StoreBean.PrinterMsg> printers){
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.flag = flag;
        this.type = type;
        this.strMsg = msg;
        this.operflag = operflag;
        this.strCancel = cancel;
        this.strConfirm = confirm;
        this.str_other = other;
        this.printers = printers;
        if (rv_printers != null) {
            printersAdapter = new PrintersAdapter(context, CommonFileds.dineChooseFragment,null,printers);
            printersAdapter.localKitchen = true;
            printersAdapter.diningType = "eatin";
            rv_printers.setAdapter(printersAdapter);
        }

        if (ll_cancel != null) {
            if (type != null && type != CommonFileds.DialogType.TYPE_PROMPT) {
                ll_cancel.setVisibility(View.VISIBLE);
            } else {
                ll_cancel.setVisibility(View.GONE);
            }
            setView();
        }
        super.show();

        // Refreshes the adapter after the dialog is shown; on the first show onCreate has just
        // created it with the current list.
        if (printersAdapter!=null){
            printersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a pad the width is half the screen width plus 50dp, for example 1920 gives 960 +
     * dp2px(50). Otherwise the width is set to CommonFileds.screenHeight.
     */
    private void setWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int screenWidth = CommonFileds.screenWidth;
        int screenHeight = CommonFileds.screenHeight;
        layoutParams.width = screenWidth/2+ CommonUtils.dp2px(context, 50);
        if (!CommonFileds.isPad){
            layoutParams.width = screenHeight;
        }
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(cancelOnTouch);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public int getFlag() {
        return flag;
    }

    private OnDismissListener onDismissListener = null;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {

        public abstract void onDismiss(int flag);
    }
}
