/*
 * Collects a member card number for a member payment and hands it on. onCreate, which runs on the
 * first show(), finds the views and wires the Enter key and both buttons. showNFCMemberDialog
 * stores the pay type, clears the field and sets the labels. A confirm passes the trimmed number
 * with that pay type to the listener and leaves closing to it, while cancel closes first and then
 * tells the listener.
 */
package com.jalridor.pos.vendingmachine.vendingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.manage.bean.PayType;

/**
 * Asks for the member card number before a member payment on the vending machine. The card reader
 * types the number into the field like a keyboard and ends it with Enter, which confirms; the
 * number can also be typed and confirmed by hand. The listener gets the number and the pay type
 * the dialog was shown for.
 */
public class NFCMemberDialog extends MyDialog {
    private TextView tv_title;
    private EditText et_nfc_no;
    private TextView tv_confirm;
    private TextView tv_cancel;

    private Context context;
    private PayType payType;
    /**
     * Stays null until setOnListener; without it, confirm does nothing and cancel only closes the
     * dialog.
     */
    private OnListener onListener = null;

    public NFCMemberDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nfc_member);

        tv_title = (TextView) findViewById(R.id.tv_title);
        et_nfc_no = (EditText) findViewById(R.id.et_nfc_no);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        et_nfc_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The reader's Enter may come as the IME done action or as a raw key event,
                // depending on the input source, so both confirm.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    confirm();
                    return true;
                }
                // Enter's key down is consumed without confirming, so one press confirms once, on
                // its release.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        setWindow();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Shows an empty card field for payType. language_type picks the labels as in the other
     * vending dialogs: "en", "cn", and "hk" or null.
     */
    public void showNFCMemberDialog(PayType payType, String language_type) {
        // Kept until confirm, so the listener learns which payment the number is for.
        this.payType = payType;
        // show() comes first because on the first call it runs onCreate, and until then et_nfc_no
        // and the labels are null.
        show();
        // Clears a number left from the last time the dialog was shown.
        et_nfc_no.setText("");
        et_nfc_no.requestFocus();

        if (language_type != null && language_type.equals("en")) {
            tv_title.setText("Please tap or enter the member card");
            tv_confirm.setText("OK");
            tv_cancel.setText("Cancel");
        } else if (language_type != null && language_type.equals("cn")) {
            tv_title.setText("请刷会员卡或输入会员卡号");
            tv_confirm.setText("确定");
            tv_cancel.setText("取消");
        } else if (language_type == null || language_type.equals("hk")) {
            tv_title.setText("請拍會員卡或輸入會員卡號");
            tv_confirm.setText("確定");
            tv_cancel.setText("取消");
        }
    }

    /**
     * The listener decides: the vending screen keeps the dialog open for an empty number.
     */
    private void confirm() {
        if (onListener != null) {
            // Trimming drops spaces around the number the reader types; the result can be empty.
            onListener.confirm(et_nfc_no.getText().toString().trim(), payType);
        }
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_confirm:
                    confirm();
                    break;
                case R.id.tv_cancel:
                    // Closed before the listener hears of it, so the listener sees a dismissed
                    // dialog.
                    dismiss();
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    break;
            }
        }
    };

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Long and short side whatever the orientation: 1080 by 1920 gives 1920 and 1080.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            // On a pad 1920 by 1080 gives 640 px plus 50 dp; on a phone the short side 1080 gives
            // 972 px.
            wl.width = screenWidth / 3 + CommonUtils.dp2px(context, 50);
        } else {
            wl.width = screenHeight * 9 / 10;
        }
        window.setAttributes(wl);
        // A touch outside does not close it; the cancel button is the only path that calls the
        // listener's cancel.
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public interface OnListener {
        void confirm(String nfc_no, PayType payType);

        void cancel();
    }
}
