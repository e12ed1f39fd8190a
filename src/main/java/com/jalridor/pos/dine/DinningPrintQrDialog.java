/*
 * Shows a centred dialog that lists the tables chosen for QR printing, with a "printed / total"
 * counter above the list. onCreate inflates the layout, builds the list and its adapter, sizes the
 * window, and then fills the views. showDialog swaps in a new selection, refreshes the views and
 * shows the dialog. addPrintNum is called once per printed table to move the counter forward.
 * Dismissing the dialog sets the counter back to zero and clears the adapter's selection, so the
 * next showing starts empty.
 */
package com.jalridor.pos.dine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.dine.adapter.DinningPrintQrAdapter;
import com.jalridor.pos.dine.dinebean.TableBean;

import java.util.ArrayList;

public class DinningPrintQrDialog extends MyDialog implements View.OnClickListener{

    private DinningQrActivity dinningQrActivity;
    private TextView  tv_title,tv_num;
    public RecyclerView recyclerView;
    public DinningPrintQrAdapter adapter;
    /**
     * Number of tables printed so far in this showing. It is shown over selectTables.size() and
     * reset to 0 on dismiss.
     */
    int printNum;
    private int margin_HORIZONTAL = 90;
    private int margin_VERTICAL = 90;


    /**
     * The current selection, passed to the adapter by into(). showDialog replaces it by reference
     * rather than copying it.
     */
    public ArrayList<TableBean> selectTables = new ArrayList<>();


    public DinningPrintQrDialog(DinningQrActivity context) {
        super(context);
        dinningQrActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dinning_printqr_dialog);
        initView();
        setWindow();
        into();
    }

    /**
     * On a pad the window is the screen minus 90px on each side, so a 1920x1080 screen gives
     * 1740x900. Otherwise width takes screenHeight and height takes screenWidth minus 40.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = CommonFileds.screenWidth - margin_HORIZONTAL * 2;
        attributes.height = CommonFileds.screenHeight - margin_VERTICAL * 2;
        if (!CommonFileds.isPad) {
            attributes.width = CommonFileds.screenHeight;
            attributes.height = CommonFileds.screenWidth - 40;
        }
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(dinningQrActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DinningPrintQrAdapter(dinningQrActivity, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(dinningQrActivity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(dinningQrActivity, R.drawable.bg_divider));
        recyclerView.addItemDecoration(divider);

        // Runs on every dismiss, so a later showDialog never shows the old count or selection.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                printNum = 0;
                adapter.selectTables.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void showDialog(ArrayList<TableBean> tableBeans) {
        if(!CommonUtils.isCanShow(dinningQrActivity, this)){
            return;
        }
        // into() runs before show(). On the first call the views are only created when show()
        // triggers onCreate, which calls into() itself. The try/catch keeps an early failure from
        // blocking show().
        this.selectTables = tableBeans;
        try {
            into();
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    public void addPrintNum() {
        printNum++;
        // Redraws the counter right away, e.g. 3 of 5 tables printed reads "3 / 5".
        tv_num.setText(printNum + " / " + selectTables.size());
    }

    private void into() {
        tv_num.setText(printNum + " / " + selectTables.size());
        adapter.updateData(selectTables);
    }
}
