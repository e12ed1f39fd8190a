/*
 * Shows a two-choice menu, deposit or withdrawal, for one POS. showDialog stores posId,
 * pos_history_id and posName and then shows the dialog. Tapping either choice reports the tapped
 * view, posId and posName to the registered listener and then dismisses the menu.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.ManageActivity;

public class PosSettingDialog extends MyDialog {

    private ManageActivity context;
    private TextView tv_in, tv_out;
    private OnMyListener onMyListener;
    private String posName;
    /**
     * Public so callers can read them back. pos_history_id is stored but is not passed to the
     * listener.
     */
    public int posId = 0, pos_history_id=0;

    public PosSettingDialog(ManageActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pos_setting);
        tv_in = (TextView) findViewById(R.id.tv_in);
        tv_out = (TextView) findViewById(R.id.tv_out);
        setOnClickListener(tv_in);
        setOnClickListener(tv_out);
        setWindow();
    }

    private void setOnClickListener(final View v) {        //表单监听
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap only dismisses the dialog.
                if(onMyListener!=null){
                    onMyListener.onViewClick(view,posId,posName);
                }
                dismiss();
            }
        });
        CommonUtils.setWaterRippleForView(context, v);
    }

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    public interface OnMyListener{
        void onViewClick(View v, int posId, String posName);
    }

    public void showDialog(int posId, int pos_history_id, String posName) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.posId=posId;
        this.pos_history_id=pos_history_id;
        this.posName=posName;
        // The labels can only be reset once the views exist; on the first show the layout's own
        // text is used.
        if(tv_in!=null){
            tv_in.setText(R.string.str_deposit_in);
            tv_out.setText(R.string.str_cash_withdrawal);
        }
        show();
    }

    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // Unlike the change dialog, a touch outside this menu dismisses it without calling the
        // listener.
        setCanceledOnTouchOutside(true);
    }

}
