/*
 * A modal dialog that lists orders fetched from the server, filtered by order-number and table
 * keywords, and reports the order the user picks to a listener. showDialog stores table_flag and
 * cart_id, shows the dialog, sets the title, and requests the unfiltered list. On first show,
 * onCreate runs and builds the views and the adapter. getSplitOrderList sends the request through
 * the host activity's API service, and only the latest call may fill the beans list that the
 * adapter displays. Confirm passes table_flag, the adapter's selected id and cart_id to the
 * listener, while dismiss clears the inputs, the rows and the selection.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.manage.adapter.SplitOrderAdapter;
import com.jalridor.pos.managermachine.bean.SplitOrder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//拆单选单
public class SplitOrderDialog extends MyDialog implements View.OnClickListener {
    /**
     * The host activity, which supplies resources, the user and session ids, the API service and a
     * shared wait dialog that this dialog opens and closes.
     */
    private DineActivity context;

    private ImageView iv_close;
    private TextView tv_title;
    private EditText et_order_num;
    private EditText et_desk;
    private TextView tv_search;
    private RecyclerView recycleView_split_order;
    private TextView tv_cancel;
    private TextView tv_confirm;

    private ArrayList<DineRecord> beans;
    private SplitOrderAdapter adapter;
    private OnListener onListener = null;

    private String str_all_split_order;
    private String str_part_split_order;
    private String str_bad_net;

    private TextView tv_prompt;

    /**
     * Given in dp here and converted to pixels once in the constructor.
     */
    private int margin_HORIZONTAL = 30;
    private int margin_VERTICAL = 30;

    /**
     * Zero gives the "all" title and any other value the "part" title; it is passed through to
     * confirm unchanged.
     */
    private int cart_id;
    private int table_flag;
    public int dialogType;

    /**
     * The most recent list request; responses from older calls are ignored, so repeated searches
     * do not append stale rows.
     */
    private Call<SplitOrder.SplitOrderResponse> currentCall;

    public SplitOrderDialog(DineActivity context) {
        super(context);
        this.context = context;
        beans = new ArrayList<>();

        Resources re = context.getResources();
        str_all_split_order = re.getString(R.string.str_all_split_order);
        str_part_split_order = re.getString(R.string.str_part_split_order);
        str_bad_net = re.getString(R.string.str_bad_net);

        margin_HORIZONTAL = CommonUtils.dp2px(context,margin_HORIZONTAL);
        margin_VERTICAL = CommonUtils.dp2px(context,margin_VERTICAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_split_order_dialog);
        initView();
        setWindow();
    }

    @Override
    public void dismiss() {
        // Restores an empty state so the next showDialog starts fresh; adapter is only created in
        // initView, so this relies on onCreate having run.
        reset();
        beans.clear();
        adapter.current_selected_id = 0;
        adapter.notifyDataSetChanged();
        super.dismiss();
    }

    private void reset(){
        et_order_num.setText("");
        et_order_num.clearFocus();
        et_desk.setText("");
        et_desk.clearFocus();
    }

    private void initView() {
        tv_title = this.findViewById(R.id.tv_title);

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        et_order_num = findViewById(R.id.et_order_num);
        et_desk = findViewById(R.id.et_desk);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        initXRefreshView();

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);

        // The adapter holds the same beans list, so changes to beans appear only after
        // notifyDataSetChanged.
        adapter = new SplitOrderAdapter(context, beans,this);
        recycleView_split_order.setAdapter(adapter);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_cancel);
        CommonUtils.setWaterRippleForView(context, tv_confirm);
    }

    private void initXRefreshView() {
        recycleView_split_order = findViewById(R.id.recycleView_split_order);
        recycleView_split_order.setLayoutManager(new LinearLayoutManager(context));
    }

    public  void showDialog(int table_flag, int cart_id){
        if( !CommonUtils.isCanShow(context,this) ) return;

        try {
            this.table_flag = table_flag;
            this.cart_id = cart_id;
        }catch (Exception e){
            e.printStackTrace();
        }

        // The title is set only after show, because the first show runs onCreate, which finds
        // tv_title.
        this.show();

        if(cart_id == 0){
            tv_title.setText(str_all_split_order);
        }else{
            tv_title.setText(str_part_split_order);
        }

        // The response appends to beans, so leftover rows must be removed before fetching.
        if(beans!=null && beans.size()>0){
            beans.clear();
        }
        // Empty keywords request the list without filtering.
        getSplitOrderList("", "");
    }

    private void setWindow(){
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog takes half of the screen width recorded in CommonFileds.
        params.width = CommonFileds.screenWidth /2;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void getSplitOrderList(String str_order_num, String str_desk){
        // When offline it returns before any request, so currentCall keeps the previous call.
        if( !CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        SplitOrder.SplitOrderRequest request = new SplitOrder.SplitOrderRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keyword1 = str_order_num;
        request.keyword2 = str_desk;
        request.table_flag = table_flag;

        new Gson().toJson(request);
        Call<SplitOrder.SplitOrderResponse> call = context.mAPIService.selectSplitOrder(context.sessionId,request);
        currentCall = call;
        call.enqueue(new Callback<SplitOrder.SplitOrderResponse>() {
            @Override
            public void onResponse(Call<SplitOrder.SplitOrderResponse> call, Response<SplitOrder.SplitOrderResponse> response) {
                // The wait dialog is closed before the stale check, so it also closes when a
                // superseded call answers.
                context.waitDialog.dismiss();
                if(call != currentCall) return;
                if(response != null) {
                    SplitOrder.SplitOrderResponse response_body = response.body();
                    if (response_body != null) {
                        // Status -5 shows the server message and sends the user to log in again,
                        // status 1 fills the list, and any other status changes nothing.
                        if (response_body.status == -5) {
                            MyToast.showToastInCenter(context, response_body.msg);
                            CommonUtils.reLogin(context);
                        } else if (response_body.status == 1) {
                            List<DineRecord> list = response_body.list;
                            // A null or empty list leaves beans empty, but the adapter is still
                            // refreshed and its selection cleared.
                            if(list!=null && list.size()>0){
                                beans.addAll(list);
                            }
                            // Clearing the selection keeps it from pointing at a row from an
                            // earlier result.
                            adapter.clearSelected();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SplitOrder.SplitOrderResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                // There is no currentCall check here, so a failed older call still shows its error
                // toast.
                MyToast.showToastInCenter(context, context.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close://关闭
                dismiss();
                break;

            case R.id.tv_search://搜索
                // Offline, any open wait dialog is closed and the search is skipped, keeping the
                // current rows.
                if(!CommonUtils.isNetworkConnected(context)) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }

                // The wait dialog is opened only if not already visible; the request callbacks
                // close it.
                if(!context.waitDialog.isShowing()){
                    context.waitDialog.showDialog(null,false);
                }
                String str_order_num = et_order_num.getText().toString();
                String str_desk = et_desk.getText().toString();
                // Rows are cleared at once so the list is empty while the search runs.
                beans.clear();
                adapter.notifyDataSetChanged();
                getSplitOrderList(str_order_num, str_desk);
                break;

            case R.id.tv_cancel:
                // The listener is told before dismiss resets the inputs, list and selection.
                if(onListener!=null){
                    onListener.cancel();
                }
                dismiss();
                break;

            case R.id.tv_confirm:
                if(onListener!=null){
                    // An id of zero, the value dismiss sets, counts as nothing selected, and then
                    // nothing happens. Confirm does not dismiss the dialog.
                    if(adapter.current_selected_id > 0) {
                        onListener.confirm(table_flag, adapter.current_selected_id, cart_id);
                    }
                }
                break;
        }
    }

    public void setOnListener(OnListener onListener){
        this.onListener = onListener;
    }

    /**
     * Callbacks for the caller. confirm receives the table flag and cart id given to showDialog,
     * together with the chosen id.
     */
    public interface OnListener {
        void cancel();
        void confirm(int table_flag, int split_order_id, int cart_id);
    }
}
