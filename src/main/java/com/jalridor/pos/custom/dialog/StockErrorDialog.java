/*
 * Shows a centered list of goods that failed a stock check, under a title, with one button that
 * closes it. Callers use showDialog, which stores the title, copies the goods into the dialog's
 * own list and calls show(). On the first show, onCreate builds the views, and initView reads the
 * fields showDialog just filled. On later shows the adapter already exists, so showDialog
 * refreshes it directly.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.adapter.StockErrorAdapter;
import com.jalridor.pos.order.bean.CheckPayCard_Dine;

import java.util.ArrayList;

public class StockErrorDialog extends MyDialog {
    private BaseActivity context;
    private TextView tv_title;
    private TextView tv_sure;
    private LinearLayout ll_data;
    private ListView lv_data;

    /**
     * Owned by the dialog and refilled on each showDialog, so the caller's list object is never
     * kept.
     */
    private ArrayList<CheckPayCard_Dine.StockErrorGoods> goodsBeans = new ArrayList<>();
    private StockErrorAdapter adapter;
    private String msgTitle;
    private String str_inventory_shortage;

    public StockErrorDialog(BaseActivity context) {
        super(context);
        this.context = context;
        // Resolved once here so initView can fall back to it when no usable title was given.
        str_inventory_shortage = context.getResources().getString(R.string.str_inventory_shortage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stock_error);
        initView();
        setWindow();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        ll_data = findViewById(R.id.ll_data);
        lv_data = findViewById(R.id.lv_data);
        tv_sure = findViewById(R.id.tv_sure);

        // The title is trimmed, and a null, empty or whitespace-only title falls back to the
        // inventory-shortage string; this text is set only while the views are being created.
        if (msgTitle != null && msgTitle.trim().length() > 0) {
            tv_title.setText(msgTitle.trim());
        } else {
            tv_title.setText(str_inventory_shortage);
        }

        // The adapter is created on the first show, after showDialog has filled goodsBeans, so the
        // list is rendered straight away.
        adapter = new StockErrorAdapter(context);
        lv_data.setAdapter(adapter);
        adapter.updateData(goodsBeans);
        CommonUtils.setWaterRippleForView(context, tv_sure);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns without changing anything when CommonUtils.isCanShow rejects the dialog; a null
     * goods list leaves the dialog with an empty list.
     */
    public void showDialog(String titleMessage, ArrayList<CheckPayCard_Dine.StockErrorGoods> goodsBeans) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.msgTitle = titleMessage;
        this.goodsBeans.clear();
        if (goodsBeans != null) {
            this.goodsBeans.addAll(goodsBeans);
        }
        // The adapter is still null before the first show because onCreate has not run yet;
        // initView then hands it the list instead.
        if (adapter != null) {
            adapter.updateData(this.goodsBeans);
        }
        show();
    }

    /**
     * On a pad each side is 6/7 of the screen, e.g. 1920x1200 gives 1645x1028 by integer division.
     * Otherwise the width is taken from screenHeight and the height from screenWidth. Touches
     * outside the dialog do not dismiss it.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (CommonFileds.isPad) {
            layoutParams.width = CommonFileds.screenWidth * 6 / 7;
            layoutParams.height = CommonFileds.screenHeight * 6 / 7;
        } else {
            layoutParams.width = CommonFileds.screenHeight;
            layoutParams.height = CommonFileds.screenWidth;
        }
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }
}
