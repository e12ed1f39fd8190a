/*
 * Lets the user delete flavor tags, shown in two lists: one tied to a goods item (type "goods_id")
 * and one tied to the store (type "stores_id"). showDialog records the goods id and the calling
 * fragment, shows the dialog, then copies both tag lists into lists the dialog owns and refreshes
 * their adapters. Each adapter gets its list, its type string and this dialog. doneDelTag sends an
 * asynchronous delete request behind a wait dialog. On success it removes the tag from the
 * matching list and tells the fragment to drop it too.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.meal.FlavorDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagDELDialog extends MyDialog implements View.OnClickListener {

    private DineActivity context;

    /**
     * Set by showDialog and sent with every delete request.
     */
    private int goods_id;

    private RecyclerView recycleView_flavor_dialog;
    private ImageView iv_close_dialog;
    public int dialogType;
    private int margin_HORIZONTAL = 30;
    private int margin_VERTICAL = 30;
    /**
     * These two lists are shared by reference with their adapters, so the dialog changes them in
     * place and then calls notifyDataSetChanged to update the views.
     */
    private List<TangShiTag> alTangshiTagAll_dialog = new ArrayList<>();
    private List<TangShiTag> alTangshiTagAll_dialog_store = new ArrayList<>();
    private DineChooseFragment dineChooseFragment;
    private FlavorDialogAdapter flavorAdapter;
    private FlavorDialogAdapter flavorAdapter_store;
    private WaitDialog waitDialog;
    private RecyclerView recycleView_flavor_stores_dialog;

    /**
     * constructor
     *
     * @param context
     */
    public TagDELDialog(DineActivity context) {
        super(context);
        this.context = context;
        // The 30dp defaults are converted to pixels once, e.g. 60px at density 2.
        margin_HORIZONTAL = CommonUtils.dp2px(context, margin_HORIZONTAL);
        margin_VERTICAL = CommonUtils.dp2px(context, margin_VERTICAL);
        // One wait dialog is created here and reused for every delete request.
        waitDialog = new WaitDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_del_flavor_dialog);
        initView();
        setWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initView() {
        recycleView_flavor_dialog = findViewById(R.id.recycleView_flavor_dialog);
        recycleView_flavor_stores_dialog = findViewById(R.id.recycleView_flavor_stores_dialog);
        iv_close_dialog = findViewById(R.id.iv_close_dialog);
        iv_close_dialog.setOnClickListener(this);

        // The type string passed here is the same one doneDelTag compares to choose which list to
        // update.
        flavorAdapter = new FlavorDialogAdapter(context, alTangshiTagAll_dialog, "goods_id", this);
        recycleView_flavor_dialog.setLayoutManager(new LinearLayoutManager(context));
        recycleView_flavor_dialog.setAdapter(flavorAdapter);

        flavorAdapter_store = new FlavorDialogAdapter(context, alTangshiTagAll_dialog_store, "stores_id", this);
        recycleView_flavor_stores_dialog.setLayoutManager(new LinearLayoutManager(context));
        recycleView_flavor_stores_dialog.setAdapter(flavorAdapter_store);
    }

    /**
     * show() runs before the lists are filled because the first show triggers onCreate, which
     * creates both adapters; notifying them earlier would hit null. Both lists must be non-null,
     * since addAll rejects null.
     */
    public void showDialog(List<TangShiTag> alTangshiTagAll, List<TangShiTag> alTangshiTagAll_store, int goods_id, DineChooseFragment dineChooseFragment) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.goods_id = goods_id;

        this.dineChooseFragment = dineChooseFragment;
        show();

        alTangshiTagAll_dialog.clear();
        alTangshiTagAll_dialog.addAll(alTangshiTagAll);
        flavorAdapter.notifyDataSetChanged();

        alTangshiTagAll_dialog_store.clear();
        alTangshiTagAll_dialog_store.addAll(alTangshiTagAll_store);
        flavorAdapter_store.notifyDataSetChanged();
    }

    /**
     * delete tag
     *
     * @param item
     * @param type
     */
    public void doneDelTag(final TangShiTag item, final String type) {

        // Without a network the call stops here with a toast, before the wait dialog appears.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        // Shown before the request is queued and dismissed first thing in both callbacks.
        waitDialog.showDialog(null, false);

        // type picks the goods or store tag set, and the tag itself is identified by its caption
        // text.
        TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
        request.type = type;
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.tag = item.tagcaption;
        request.goods_id = goods_id;

        // Retrofit delivers these callbacks on the Android main thread, so the lists and adapters
        // can be touched directly.
        context.mAPIService.deleteTag(context.sessionId, request).enqueue(new Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
            @Override
            public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    TangshiInsertTagRemark.TangshiInsertTagRemarkResponse body = response.body();
                    if (body != null) {
                        // Status -5 shows the server message and forces a re-login. Status 1 and 2
                        // both count as success, but only 1 shows a message. Any other status, or
                        // a null response body, only closes the wait dialog.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1 || body.status == 2) {
                            if (body.status == 1) {
                                MyToast.showToastInCenter(context, body.msg);
                            }
                            // Any type other than "goods_id" is treated as the store list.
                            if ("goods_id".equals(type)) {
                                alTangshiTagAll_dialog.remove(item);
                                flavorAdapter.notifyDataSetChanged();
                            } else {
                                alTangshiTagAll_dialog_store.remove(item);
                                flavorAdapter_store.notifyDataSetChanged();
                            }

                            // dineChooseFragment comes from the last showDialog call, so
                            // doneDelTag relies on showDialog having run first.
                            dineChooseFragment.removeAndRefresh(type, item);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
                // The toast joins the generic failure text and the error message on two lines.
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, context.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * set dialog's window
     */
    private void setWindow() {
        // On a pad the dialog takes half the screen width and the full height minus twice
        // margin_VERTICAL, e.g. 1920x1200 with a 60px margin gives 960x1080. Otherwise width is
        // screenHeight - 20 and height is screenWidth - 40, in raw pixels.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = CommonFileds.screenWidth / 2;
        layoutParams.height = CommonFileds.screenHeight - margin_VERTICAL * 2;
        if (!CommonFileds.isPad) {
            layoutParams.width = CommonFileds.screenHeight - 20;
            layoutParams.height = CommonFileds.screenWidth - 40;
        }
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                dismiss();
                break;
        }
    }
}
