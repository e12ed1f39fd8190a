/*
 * Collects a cash amount and a reason for a deposit into or a withdrawal from a POS, checks them,
 * and asks for confirmation before handing them to the owning ManageActivity. Callers use
 * showDialog, which stores the type, money flag and posName through setTitle and then shows the
 * dialog. On the first show the views do not exist yet, so setTitle only stores the values, and
 * onCreate applies them later. Pressing tv_sure validates the amount and opens a confirmation
 * prompt tagged FLAG_OPERATE, and only that prompt's confirm calls setPosChange.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.CashierInputFilter;
import com.jalridor.pos.manage.ManageActivity;

/**
 * pos机现金存入或取出
 *
 */

public class PosChangeDialog extends MyDialog{

    private TextView tv_title, tv_max, tv_reason,tv_money, tv_operate, tv_sure;
    private ImageView iv_close;
    private EditText et_reason, et_money;

    /**
     * Kept as ManageActivity rather than a plain Context so the confirm callback can call
     * setPosChange.
     */
    private ManageActivity mContext;

    /**
     * Scratch buffer shared by onClick and setTitle; each use starts with setLength(0) so no
     * earlier text leaks into a new message.
     */
    private StringBuffer sb=new StringBuffer();
    private String str_money, moneyFlag, posName;
    private ChangeType changeType;
    /**
     * cashSum is the withdrawal limit shown in tv_max and enforced for OUT; money holds the last
     * validated amount, which the confirm callback reads.
     */
    private double cashSum = 0, money = 0;
    private PromptDialog promptDialog;

    /**
     * Only confirmations raised with this type reach setPosChange; validation prompts are shown
     * without it, so confirming them does nothing.
     */
    private final int FLAG_OPERATE=11;

    public enum ChangeType {
        IN,OUT
    }

    public PosChangeDialog(ManageActivity context) {
        super(context);
        this.mContext = context;
        changeType = ChangeType.IN;
        str_money = mContext.getString(R.string.str_money);
        // One prompt dialog is reused for validation errors and for the final confirmation.
        promptDialog = new PromptDialog(mContext, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int type) {
                if (type == FLAG_OPERATE) {
                    // The reason is read from et_reason when confirm fires, so it holds whatever
                    // text the field has at that moment.
                    mContext.setPosChange(et_reason.getText().toString(),money,changeType);
                }
            }

            @Override
            public void cancel() {
            }

            @Override
            public void restartApp() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pos_change);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_max = (TextView) findViewById(R.id.tv_max);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_operate = (TextView) findViewById(R.id.tv_operate);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        et_reason = (EditText) findViewById(R.id.et_reason);
        et_money = (EditText) findViewById(R.id.et_money);

        InputFilter[] filters = {new CashierInputFilter()};
        et_money.setFilters(filters);

        // Applies the values that showDialog stored before the views were inflated.
        setTitle(changeType, moneyFlag, posName);

        setOnClickListener(tv_sure);
        setOnClickListener(iv_close);

        CommonUtils.setWaterRippleForView(mContext, tv_sure);
        setWindow();
    }

    private void setOnClickListener(final View v) {        //表单监听
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sure:
                    try {
                        // Empty or non-numeric input becomes 0, which the positivity check below
                        // then rejects.
                        money = Double.parseDouble(et_money.getText().toString());
                    }catch (Exception e){
                        money=0;
                    }
                    money= CommonUtils.getFormatNumber(money);

                    // Zero and negative amounts stop here with a prompt, and no confirmation is
                    // shown.
                    if(money<=0){
                        promptDialog.showDialog(mContext.getString(R.string.str_pos_tishi3),CommonFileds.DialogType.TYPE_PROMPT);
                        return;
                    }

                    // Builds an optional " flag" prefix. For flag "$" it is " $", and with no flag
                    // it stays empty.
                    sb.setLength(0);
                    if(moneyFlag != null && moneyFlag.trim().length() >0){
                        sb.append(" ");
                        sb.append(moneyFlag.trim());
                    }

                    if (changeType == ChangeType.OUT) {
                        // Example: with cashSum 100 and money 150, the prompt shows the prefix
                        // followed by 100 and the method returns. Equal amounts pass.
                        if (money> cashSum) {
                            promptDialog.showDialog(mContext.getString(R.string.str_pos_tishi4, sb.toString()+cashSum),CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }
                    }
                    // sb now reads prefix, formatted amount, then a trailing space, for example "
                    // $50 ".
                    sb.append(CommonUtils.doubleToString(money));

                    sb.append(" ");
                    if(changeType==ChangeType.IN){
                        promptDialog.showDialog(FLAG_OPERATE, mContext.getString(R.string.str_pos_tishi2, sb.toString(), posName), CommonFileds.DialogType.TYPE_CONFIRM);
                    }else{
                        // The arguments go in a different order by language: English passes the
                        // amount first and posName second, while other languages pass posName
                        // first.
                        if(CommonFileds.currentLanguage!=null&&CommonFileds.currentLanguage.trim().equals("en")){
                            promptDialog.showDialog(FLAG_OPERATE, mContext.getString(R.string.str_pos_tishi1, sb.toString(), posName), CommonFileds.DialogType.TYPE_CONFIRM);
                        }else{
                            promptDialog.showDialog(FLAG_OPERATE, mContext.getString(R.string.str_pos_tishi1, posName, sb.toString()), CommonFileds.DialogType.TYPE_CONFIRM);
                        }
                    }
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Always records type, flag and posName, even when it returns early because tv_title is still
     * null before onCreate.
     */
    private void setTitle(ChangeType type, String moneyFlag, String posName){
        changeType = type;
        this.moneyFlag=moneyFlag;
        this.posName=posName;
        if(tv_title==null){
            return;
        }
        str_money = mContext.getString(R.string.str_money);
        sb.setLength(0);
        // A non-blank posName becomes a title prefix with a full-width colon.
        if (posName != null && posName.trim().length() > 0) {
            sb.append(posName.trim());
            sb.append("：");
        }
        if (changeType == ChangeType.IN) {
            tv_title.setText(sb.toString() + mContext.getString(R.string.str_add_cash_in));
            et_reason.setText("pos "+mContext.getString(R.string.str_deposit_in));
            tv_max.setVisibility(View.GONE);
        } else {
            tv_title.setText(sb.toString() + mContext.getString(R.string.str_cash_withdrawal2));
            et_reason.setText("pos "+mContext.getString(R.string.str_cash_withdrawal));
            tv_max.setVisibility(View.VISIBLE);

            // The limit line shows flag plus cashSum, for example "$100".
            sb.setLength(0);
            if(moneyFlag !=null&&moneyFlag.trim().length()>0){
                sb.append(moneyFlag.trim());
            }
            sb.append(CommonUtils.doubleToString(cashSum));
            tv_max.setText(mContext.getString(R.string.str_pos_tishi6,sb.toString()));
        }
        // Clears any earlier amount on every show and focuses the amount field for direct entry.
        et_money.setText("");
        et_money.setFocusable(true);
        et_money.setFocusableInTouchMode(true);
        et_money.requestFocus();
        sb.setLength(0);
        // Builds the amount label, for example the money text followed by （$） when a flag is set.
        sb.append(str_money);
        if(moneyFlag !=null&&moneyFlag.trim().length()>0){
            sb.append("（");
            sb.append(moneyFlag.trim());
            sb.append("）");
        }
        tv_money.setText(sb.toString());
        tv_reason.setText(R.string.str_reason);
        tv_operate.setText(R.string.str_do);
        et_reason.setHint(R.string.str_reason);
        tv_sure.setText(R.string.str_sure);
    }

    /**
     * Only this variant sets cashSum. The three-argument form keeps the previous value, which
     * starts at 0, so a withdrawal opened that way rejects every positive amount.
     */
    public void showDialog(ChangeType type, String moneyFlag, double cashSum, String posName) {
        if (!CommonUtils.isCanShow(mContext, this)) {
            return;
        }
        this.cashSum = cashSum;
        showDialog(type, moneyFlag, posName);
    }

    public void showDialog(ChangeType type, String moneyFlag, String posName) {
        if (!CommonUtils.isCanShow(mContext, this)) {
            return;
        }
        setTitle(type,moneyFlag,posName);
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // swidth takes the longer screen side and sheight the shorter, whatever the orientation.
        // On a 1920×1080 pad the width is 1280, and on a phone with a 1080 short side it is 972.
        int swidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int sheight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            wl.width = swidth * 2 / 3;
        } else {
            wl.width = sheight * 9 / 10;
        }
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // Touches outside the dialog do not dismiss it; only iv_close or the final flow does.
        setCanceledOnTouchOutside(false);
    }

}
