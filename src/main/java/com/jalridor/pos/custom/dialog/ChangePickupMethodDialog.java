/*
 * Lets the user change the pickup method (goods_type_id) of one cart entry. showDialog records the
 * entry and its current type in oldTypeId and newTypeId, copies the offered methods into the
 * adapter's list and sizes the window. Row taps toggle newTypeId, and the confirm button reports
 * the matching StoreBean.MyTakeWay, or null, to OnListener before closing.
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
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PickupMethodAdapter;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;
import java.util.List;

public class ChangePickupMethodDialog extends MyDialog {

    private Context context;

    private TextView tv_title;
    private TextView tv_cancel;
    private TextView tv_sure;
    private ListView listView;

    /**
     * Both start at the entry's goods_type_id when the dialog is shown; newTypeId 0 means no
     * method is selected.
     */
    public int oldTypeId = 0;
    public int newTypeId = 0;

    private List<StoreBean.MyTakeWay> beans;
    private PickupMethodAdapter adapter;

    private LocalCartBean targetCartBean;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_dialog_cancel:

                    dismiss();
                    break;
                case R.id.tv_dialog_sure:

                    // A null pickupType covers two cases: the selection is unchanged, or it
                    // matches no bean, such as 0 after deselecting. With old 2, tapping the row
                    // with id 3 sends bean 3; tapping it again sets 0, which matches nothing
                    // unless a bean has id 0, so null is sent.
                    if (onListener != null) {
                        if(oldTypeId!= newTypeId){

                            StoreBean.MyTakeWay pickupType = null;
                            for(StoreBean.MyTakeWay pickup : beans){
                                if(newTypeId == pickup.goods_type_id){
                                    pickupType = pickup;
                                    break;
                                }
                            }
                            onListener.confirm(targetCartBean, pickupType);
                        } else {

                            onListener.confirm(targetCartBean,null);
                        }
                    }

                    // Closes whether or not a listener is set.
                    dismiss();
                    break;
            }
        }
    };

    private OnListener onListener = null;

    public ChangePickupMethodDialog(final Context context) {
        super(context);

        this.context = context;

        beans = new ArrayList<>();
        // The adapter gets this dialog along with the beans list, which showDialog later refills
        // in place.
        adapter = new PickupMethodAdapter(context, this, beans);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_pickup_method);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_dialog_sure);
        listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sure);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /**再次点击已选中的方式则取消选择*/
                if (newTypeId == beans.get(position).goods_type_id) {
                    newTypeId = 0;
                }else{

                    newTypeId = beans.get(position).goods_type_id;
                }

                // Redraws the rows so the new selection state is shown.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setOnClickListener(View view) {

        view.setClickable(true);
        view.setOnClickListener(onClickListener);

        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * State is set and the list refilled before show(), so onCreate, which runs on the first show,
     * attaches the adapter to an already filled list; cartBean must be non-null because its
     * goods_type_id is read at once.
     */
    public void showDialog(int otherHeight,int itemHeight, LocalCartBean cartBean, ArrayList<StoreBean.MyTakeWay> beans) {

        if (!CommonUtils.isCanShow(context, this))
            return;

        this.oldTypeId = cartBean.goods_type_id;
        this.newTypeId = cartBean.goods_type_id;
        this.targetCartBean = cartBean;

        this.beans.clear();
        this.beans.addAll(beans);
        adapter.notifyDataSetChanged();

        Window window = getWindow();

        window.setGravity(Gravity.CENTER);

        show();

        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        int width = 0;
        if (CommonFileds.isPad) {
            // On a 1920x1080 pad the width is 1920*7/24 = 560; on a phone of that size it is
            // 1080*9/10 = 972.
            width = screenWidth * 7 / 24;
            screenWidth = screenHeight;
        }else{
            width = screenHeight * 9 /10;
        }
        // beans here is the parameter, which has the same size as the copied field. Height is rows
        // plus 1dp dividers plus otherHeight, then kept between 0.5 and 0.9 of the short side on a
        // pad or the long side on a phone.
        int height = otherHeight+itemHeight * beans.size() + CommonUtils.dp2px(context, 1.0F) * (beans.size()-1);

        int maxHeight = (int) (0.9*screenWidth);
        int minHeight = (int) (0.5*screenWidth);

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

        void confirm(LocalCartBean cartBean,StoreBean.MyTakeWay pickupType);
    }
}
