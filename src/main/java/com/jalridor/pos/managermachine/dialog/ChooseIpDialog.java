/*
 * Shows a centred, full-width dialog listing the calling machine IPs held in
 * CommonFileds.callingMachineIps, and hands the tapped entry to a registered OnIpItemClick before
 * closing. onCreate loads that shared list, builds the views and adapter, and then wires the item
 * click. showDialog checks that the dialog can be shown, then sets the gravity and animation,
 * calls show(), and afterwards sets the width and background.
 */
package com.jalridor.pos.managermachine.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.managermachine.adapter.ChooseIpAdapter;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;

import java.util.List;

public class ChooseIpDialog extends MyDialog implements View.OnClickListener {

    private ListView model_listview;
    private ChooseIpAdapter adapter;
    private Preference pf;
    private Context context = null;
    private List<CallingMachineIp> list;
    private ImageView iv_pb;
    private TextView tv_left;
    private TextView tv_right;
    private TextView title;
    private APIService mAPIService;
    private ImageView iv_flag;
    private OnIpItemClick onIpItemClick;

    public interface OnIpItemClick {
        void onIpItemClick(CallingMachineIp callingMachineIp);
    }

    public ChooseIpDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_dialog);
        // This takes the shared static list itself, so tapped positions index into whatever that
        // list holds, and the adapter shows the same list.
        list = CommonFileds.callingMachineIps;
        initVew();
        clickListviewItem();
        // Any failure here, such as the id not resolving to a view and findViewById returning
        // null, is caught and logged so that the dialog still opens.
        try {//去除上面的灰色线
            int dividerID = context.getResources().getIdentifier(
                    "android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickListviewItem() {
        model_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallingMachineIp callingMachineIp = list.get(position);
                // The listener is optional; without one, a tap only closes the dialog.
                if (onIpItemClick != null) {
                    onIpItemClick.onIpItemClick(callingMachineIp);
                }
                dismiss();
            }
        });
    }

    private void initVew() {
        model_listview = (ListView) findViewById(R.id.model_listview);
        adapter = new ChooseIpAdapter(context, list);
        model_listview.setAdapter(adapter);

        iv_pb = (ImageView) findViewById(R.id.iv_pb);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("請選擇要連接的叫號機");
        iv_flag = (ImageView) findViewById(R.id.iv_flag);
        // The flag icon is hidden, and the title shows a fixed prompt to pick a calling machine to
        // connect to.
        iv_flag.setVisibility(View.GONE);
    }

    public void showDialog() {
        // Returns without showing anything when CommonUtils.isCanShow rejects this context and
        // dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.delete_img_dialog_animation); // 添加动画
        show();
        // The width is applied after show(), and the context must be an Activity or this cast
        // throws.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽高
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();// 宽度设为屏幕宽度
        getWindow().setAttributes(p);
        dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The click handler reads this field at tap time, so a listener set after the dialog is shown
     * still receives the selection.
     */
    public void setOnIpItemClick(OnIpItemClick onIpItemClick) {
        this.onIpItemClick = onIpItemClick;
    }

}
