/*
 * Lists the server modes returned by getAppMode and, on a tap, switches the app to the chosen one.
 * The list is fetched once in onCreate through a service built on the current
 * CommonFileds.baseUrl. The progress image is hidden when the call ends, whether it succeeds or
 * fails. Picking an item writes its domain to the "practice" preference and to
 * CommonFileds.baseUrl, then calls refreshService on the owning activity. The context passed in
 * must therefore be a LoginActivity.
 */
package com.jalridor.pos.log;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.log.bean.EmptyRequest;
import com.jalridor.pos.log.bean.EmptyResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModelDialog extends MyDialog implements View.OnClickListener {

    /**
     * Cast to LoginActivity on item click and to Activity in showDialog.
     */
    private Context context = null;
    private ListView model_listview;
    private ModeDialogListViewAdapter adapter;
    /**
     * Shared with the adapter and filled in place, so notifyDataSetChanged shows the new rows.
     */
    private List<EmptyResponse.ModelEntity> list;
    private APIService mAPIService;
    private ImageView iv_pb;
    private TextView tv_left, tv_right;
    private Preference pf;
    private LinearLayout ll_main_list;

    public ModelDialog(Context context) {
        super(context);
        this.context = context;
        list = new ArrayList<EmptyResponse.ModelEntity>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_dialog);
        // The service and preference are created first and the fetch runs last, so the adapter and
        // listener exist before any reply arrives.
        initRestService();
        initVew();
        clickListviewItem();
        try {
            // Makes the platform title divider transparent when one exists; any exception is
            // printed and ignored.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getAppModel();
    }

    private void clickListviewItem() {
        model_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter displays.
                EmptyResponse.ModelEntity entity = list.get(position);
                String domainname = entity.getDomainname();
                pf.putString("practice", domainname);
                // Set before refreshService, which builds its Retrofit instance from this field.
                CommonFileds.baseUrl = domainname;
                ((LoginActivity)context).refreshService(entity);
                dismiss();
            }
        });
    }

    private void initVew() {
        model_listview = (ListView) findViewById(R.id.model_listview);
        adapter = new ModeDialogListViewAdapter(context, list);
        model_listview.setAdapter(adapter);

        iv_pb = (ImageView) findViewById(R.id.iv_pb);

        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        ll_main_list = (LinearLayout) findViewById(R.id.ll_main_list);
        // Same zero-width, weight-10 layout that LoginActivity uses on non-pad devices.
        if (!CommonFileds.isPad) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10);
            ll_main_list.setLayoutParams(params);
        }

    }

    private void getAppModel() {
        EmptyRequest emptyRequest = new EmptyRequest();
        Call<EmptyResponse> call = mAPIService.getAppMode(emptyRequest);
        call.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                // Hidden in both callbacks, so the spinner stops whether or not rows arrive.
                iv_pb.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    EmptyResponse body = response.body();
                    if (body.isSuccess()) {
                        List<EmptyResponse.ModelEntity> tems = body.getItems();
                        if (tems != null) {
                            // Rows are appended, not replaced; a null item list adds nothing but
                            // still refreshes the view.
                            list.addAll(tems);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                iv_pb.setVisibility(View.GONE);
            }
        });
    }

    private void initRestService() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        mAPIService = retrofit.create(APIService.class);
        pf = new Preference(context, "sendMsg");
    }

    public void showDialog() {
        // Returns without showing when CommonUtils.isCanShow rejects this context and dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.show();

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.delete_img_dialog_animation);
        //获取屏幕尺寸
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        //获取dialog的布局，并设置宽度
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Stretches the dialog to the full display width, applying the attributes after show.
        p.width = display.getWidth();
        getWindow().setAttributes(p);

        dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons only close the dialog without changing the selected server.
            case R.id.tv_left:
                dismiss();
                break;
            case R.id.tv_right:
                dismiss();
                break;

        }
    }
}
