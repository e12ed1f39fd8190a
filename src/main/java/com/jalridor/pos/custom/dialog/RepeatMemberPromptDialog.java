/*
 * Warns about repeat members with a message and, when entries are given, a list of them, plus
 * cancel and confirm buttons. showDialog stores a flag, the message and the list, and refreshes
 * the views only if onCreate has already run; otherwise onCreate's setMsg picks them up. The flag
 * comes back through confirm. A flag of 104 keeps the dialog open after confirm, and any other
 * flag dismisses it. Any showDialog call replaces the message given to the constructor.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.adapter.RepeatMemberAdapter;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;
import com.view.MyListView;

import java.util.ArrayList;

public class RepeatMemberPromptDialog extends MyDialog {
    private Context context;

    private TextView tv_title, tv_cancel, tv_confirm, tv_msg, tv_number;
    private MyListView listView;

    private LinearLayout ll_data, ll_cancel, ll_confirm;

    private RepeatMemberAdapter adapter;

    private String strMsg;
    private ArrayList<UpdateOrNewMember.RepeatMember> beans;

    public RepeatMemberPromptDialog(Context context, String strMsg) {
        super(context);

        this.context = context;
        this.strMsg = strMsg;
    }

    /**
     * Cancel always dismisses. Confirm dismisses unless the flag is 104, which leaves the dialog
     * open for the listener to handle.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (onListener != null) onListener.cancel();
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) onListener.confirm(flag);
                    if (flag != 104) {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private OnListener onListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat_member_prompt);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_number = (TextView) findViewById(R.id.tv_number);
        listView = (MyListView) findViewById(R.id.listView);

        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // The adapter starts empty; setMsg below fills it when entries exist.
        adapter = new RepeatMemberAdapter(context);
        listView.setAdapter(adapter);
        // INVISIBLE keeps the count view's space in the layout.
        tv_number.setVisibility(View.INVISIBLE);
        setMsg();

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setWindow();
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Stores the list as given and hands it to the adapter in setMsg. If isCanShow refuses,
     * nothing is stored.
     */
    public void showDialog(int flag, String strMsg, ArrayList<UpdateOrNewMember.RepeatMember> beans) {
        if (!CommonUtils.isCanShow(context, this)) return;
        this.flag = flag;
        this.strMsg = strMsg;
        this.beans = beans;
        if (tv_msg != null) {
            setMsg();
        }
        show();
    }

    private void setWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Picking the larger and smaller screen dimension keeps the width the same in either
        // orientation. On a 1920×1080 pad the width is 960 px plus 50 dp; on a phone 1080 px
        // across it is 972 px.
        int larger = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int smaller = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            lp.width = larger / 2 + CommonUtils.dp2px(context, 50);
        } else {
            lp.width = smaller * 9 / 10;
        }
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void cancel();

        void confirm(int flag);
    }

    /**
     * Stays -1 until showDialog supplies a value.
     */
    private int flag = -1;

    /**
     * A null or empty list hides the whole data section without updating the adapter, so rows from
     * an earlier show stay in it while hidden.
     */
    private void setMsg() {
        if (strMsg != null && strMsg.trim().length() > 0) {
            tv_msg.setText(strMsg.trim());
        } else {
            tv_msg.setText("");
        }

        if (beans != null && beans.size() > 0) {
            adapter.updateData(beans);
            ll_data.setVisibility(View.VISIBLE);
        } else {
            ll_data.setVisibility(View.GONE);
        }
    }
}
