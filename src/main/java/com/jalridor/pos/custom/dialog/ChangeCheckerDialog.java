/*
 * Lets the user switch the active checker by picking from all configured CheckerBean entries
 * except the current one. A row tap either closes the dialog (current checker), sends the choice
 * straight to the caller's OnListener and closes, or, when the current POS's cashier_pwd is 0,
 * opens InputPWDDialog first. The password dialog's confirmed checker is forwarded to the same
 * listener. showDialog sizes the window from the number of rows.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.order.adapter.CheckerAdapter;
import com.jalridor.pos.order.bean.CheckerBean;

import java.util.ArrayList;
import java.util.List;

public class ChangeCheckerDialog extends MyDialog {

    private Context context;

    private TextView tv_title;
    private TextView tv_cancel;
    private ListView listView;

    /**
     * Created once with this dialog as its parent; its confirm callback passes only the
     * CheckerBean on to onListener and drops the PosBean.
     */
    private InputPWDDialog inputPWDDialog;

    private OnListener onListener = null;

    private List<CheckerBean> checkerBeans;
    private CheckerAdapter checkerAdapter;

    public ChangeCheckerDialog(final Context context) {
        super(context);

        this.context = context;

        // Snapshot of CommonFileds.checkerBeans taken at construction, with the current checker
        // removed by equals; later changes to the global list do not reach this dialog.
        checkerBeans = new ArrayList<>();
        checkerBeans.addAll(CommonFileds.checkerBeans);
        checkerBeans.remove(CommonFileds.currentChecker);

        checkerAdapter = new CheckerAdapter(context, checkerBeans);

        inputPWDDialog = new InputPWDDialog(context, this);
        inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {
            @Override
            public void confirm(PosBean posBean, CheckerBean checkerBean) {

                if (onListener != null) {
                    onListener.confirm(checkerBean);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_checker);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(checkerAdapter);

        tv_cancel.setClickable(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /**点击了当前跟台*/
                if (CommonFileds.currentChecker == checkerBeans.get(position)) {
                    dismiss();
                    return;
                }

                /**点击了不同的跟台*/
                if (CommonFileds.currentPos.cashier_pwd == 0) {

                    inputPWDDialog.showDialog(checkerBeans.get(position));

                } else {

                    if (onListener != null) {
                        onListener.confirm(checkerBeans.get(position));
                    }

                    dismiss();
                }
            }
        });

        CommonUtils.setWaterRippleForView(context, tv_cancel);

    }

    public void showDialog(int otherHeight,int itemHeight) {

        if (!CommonUtils.isCanShow(context, this))
            return;

        Window window = getWindow();

        window.setGravity(Gravity.CENTER);

        // show() triggers onCreate on first use, so the list and its adapter exist before the
        // window is resized below.
        show();

        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        int width = 0;
        if (CommonFileds.isPad) {
            width = screenWidth * 7 / 24;
            // On a pad screenWidth is reused as the short side, so the height bounds below come
            // from the short side there and from the long side on a phone.
            screenWidth = screenHeight;
        }else{
            width = screenHeight * 9 /10;
        }
        // Rows plus 1dp dividers between them plus otherHeight for the fixed parts; for example
        // otherHeight 200, itemHeight 100, 4 rows and 1dp = 2px give 200 + 400 + 6 = 606.
        int height = otherHeight+itemHeight * checkerBeans.size() + CommonUtils.dp2px(context, 1.0F) * (checkerBeans.size()-1);

        int maxHeight = (int) (0.9*screenWidth);
        int minHeight = (int) (0.5*screenWidth);

        // Height is clamped between half and nine tenths of that side: on a 1920x1080 pad the
        // bounds are 540 and 972, so 606 stays, while one row (300) grows to 540.
        if(height<=minHeight){
            height = minHeight;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = width;
        layoutParams.height = height > maxHeight ? maxHeight : height;

        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {

        void confirm(CheckerBean checkerBean);
    }
}
