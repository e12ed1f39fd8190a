/*
 * Collects a cash amount and a reason for one POS and passes them, with that POS, to a listener
 * when confirmed. showDialog stores the PosBean and its cash_sum and then calls setTitle. setTitle
 * builds the title from the POS name, the surplus label, the money flag and the formatted cash
 * sum, and resets the two inputs. The views exist only after onCreate, so setTitle may run twice:
 * once to store values and once from onCreate to render them. The confirm click parses and checks
 * the amount before it calls OnListener.confirm.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.CashierInputFilter;
import com.jalridor.pos.manage.bean.PosBean;

public class OpenNewCashierDialog extends MyDialog {
    private Context mContext;
    private PromptDialog promptDialog;

    private TextView tv_title;
    private EditText et_reason;
    private EditText et_money;
    private TextView tv_cancel;
    private TextView tv_confirm;

    private String moneyFlag;
    private StringBuffer sb = new StringBuffer();

    /**
     * Cash sum copied from the PosBean in showDialog and shown at the end of the title; it stays 0
     * until the first showDialog.
     */
    private double cashSum = 0D;// 现金收入的钱

    private double money = 0D;
    private String posName;
    private PosBean posBean;

    public OpenNewCashierDialog(Context context) {
        super(context);
        this.mContext = context;
        promptDialog = new PromptDialog(mContext, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_new_cashier);

        tv_title = findViewById(R.id.tv_title);// 标题

        et_reason = findViewById(R.id.et_reason);// pos 寄存/寄存入
        et_money = findViewById(R.id.et_money);// 收银金额

        tv_cancel = findViewById(R.id.tv_cancel);// 取消
        tv_confirm = findViewById(R.id.tv_confirm);// 确定

        InputFilter[] filters = {new CashierInputFilter()};
        et_money.setFilters(filters);

        // On first show, showDialog already called setTitle while the views were null, so only the
        // values were stored; this call renders them now that the views exist.
        setTitle(moneyFlag, posName);

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_confirm);
        setWindow();
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(mContext, view);
    }

    /**
     * Both arguments are stored before the null check, so a call made before onCreate is not lost.
     * Example: posName " A1 ", flag "¥" and cashSum 50 give "A1 <surplus label>：¥" followed by
     * CommonUtils.doubleToString(50).
     */
    private void setTitle(String moneyFlag, String posName) {
        this.moneyFlag = moneyFlag;
        this.posName = posName;

        if (tv_title == null) return;
        // The buffer is a reused field, so it must be cleared or the previous title text would
        // remain at its start.
        sb.setLength(0);

        if (posName != null && posName.trim().length() > 0) {
            sb.append(posName.trim());
            sb.append(" ");
            sb.append(mContext.getString(R.string.str_cash_surplus));
            sb.append("：");
        }
        if (moneyFlag != null && moneyFlag.trim().length() > 0) {
            sb.append(moneyFlag.trim());
        }

        sb.append(CommonUtils.doubleToString(cashSum));

        tv_title.setText(sb.toString());
        et_reason.setText("pos " + mContext.getString(R.string.str_deposit_in));/*pos 寄存入 */
        // Each setTitle call clears the amount field, so a reopened dialog never shows the
        // previous entry.
        et_money.setText("");

        et_money.setFocusable(true);
        et_money.setFocusableInTouchMode(true);
        et_money.requestFocus();

        tv_cancel.setText(R.string.str_cancel);
        tv_confirm.setText(R.string.str_sure);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                dismiss();
            } else if (id == R.id.tv_confirm) {
                try {
                    // Empty or non-numeric text makes parseDouble throw, so money becomes 0 and is
                    // still passed on to the listener.
                    money = Double.parseDouble(et_money.getText().toString());
                } catch (Exception e) {
                    money = 0D;
                }
                money = CommonUtils.getFormatNumber(money);

                // Only negative values are rejected; the prompt appears and the dialog stays open
                // for a new entry.
                if (money < 0) {
                    promptDialog.showDialog(mContext.getString(R.string.str_pos_tishi3), CommonFileds.DialogType.TYPE_PROMPT);/*请输入正确的金额*/
                    return;
                }
                // With a listener set, the dialog does not dismiss itself on this path; only the
                // no-listener case closes it here.
                if (onListener != null) {
                    onListener.confirm(posBean, et_reason.getText().toString(), money);
                } else {
                    dismiss();
                }
            }
        }
    };

    public void showDialog(String moneyFlag, PosBean posBean) {
        // When CommonUtils.isCanShow rejects the dialog, no state changes. posBean must be
        // non-null, because its fields are read directly.
        if (!CommonUtils.isCanShow(mContext, this)) return;
        this.posBean = posBean;
        this.cashSum = posBean.cash_sum;
        setTitle(moneyFlag, posBean.pos_name);
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        // width holds the longer screen side and height the shorter one, so the sizing does not
        // depend on orientation.
        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            // On a pad the dialog takes half the longer side, for example 960 on a 1920x1080
            // screen; otherwise it takes nine tenths of the shorter side, for example 972.
            lp.width = width * 1 / 2;//宽高可设置具体大小
        } else {
            lp.width = height * 9 / 10;//宽高可设置具体大小
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Receives the PosBean from the last showDialog call, the reason text exactly as typed and the
     * formatted, non-negative amount.
     */
    public interface OnListener {
        void confirm(PosBean posBean, String reason, double money);
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

}
