package com.jalridor.pos.dine;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.managermachine.bean.SplitOrderAll;
import com.jalridor.pos.managermachine.bean.SplitOrderPart;
import com.jalridor.pos.order.SelectMemberActity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineActivity extends BaseActivity implements View.OnClickListener,
        Thread.UncaughtExceptionHandler {

    public DineFragment dineFragment;

    public LinearLayout ll_order_type;

    private TextView tv_tangshi;
    private TextView tv_off_stage;
    private LinearLayout ll_off_stage;
    private TextView tv_off_stage_count;
    private TextView tv_waimai_manage;
    private LinearLayout ll_waimai_manage;

    public TextView tv_receipt_img;
    public TextView tv_mobile_close;
    private TextView tv_nowifi_dine;
    private TextView tv_nowifi;
    private LinearLayout ll_wifi;
    private TextView tv_wifi;
    private ImageView iv_wifi;
    private TextView tv_restartapp;

    private RelativeLayout re_confirmed;
    private ImageView iv_scan;
    private LinearLayout ll;
    private TextView tv_test_tcp;
    private Button btn_local_printer;

    private TextView tv_confirmed_count;
    private TextView tv_unsettled_count;

    private TextView tv_time;
    private ImageView iv_dine_search;
    private ImageView iv_printer_warning;

    private ImageView iv_title_flag;
    private TextView tv_station_name;
    private TextView tv_title_close;

    private LinearLayout ll_title_user;
    private ImageView iv_title_user;
    private TextView tv_title_username;
    private ImageView iv_title_checker;

    private ArrayList<String> myActions = new ArrayList<>();
    private NetworkBroadcastReceiver receiver;
    private Context context;

    private Map<Integer, String> map;
    public boolean isCustomerService;

    /**
     * The four order modes of the title bar. initTitle always starts in ORDER_TAGNSHI.
     */
    public enum OrderType {
        ORDER_TAGNSHI, ORDER_WAIMAI, ORDER_WAIMAI_MANAGE, ORDER_OFF_STAGE
    }

    public String userId;
    public String sessionId;
    public APIService mAPIService;
    /**
     * The extra key comes from the class's simple name, "MemberBean". Both the sender and
     * SelectMemberActity must use this constant, and renaming the class changes the key.
     */
    public static final String STR_MEMBER_NAME = MemberResponse.MemberBean.class.getSimpleName();

    /**
     * 拆单 部分 拆给
     *
     * @param table_flag     拆的桌号
     * @param new_table_flag 拆给的桌号
     */
    private void splitOrderPart(int table_flag, int new_table_flag, int cart_id) {
        SplitOrderPart.SplitOrderPartRequest splitOrderPartRequest = new SplitOrderPart.SplitOrderPartRequest();
        splitOrderPartRequest.userid = userId;
        splitOrderPartRequest.stores_id = CommonFileds.currentStore.stores_id;
        splitOrderPartRequest.table_flag = table_flag;
        splitOrderPartRequest.new_table_flag = new_table_flag;
        splitOrderPartRequest.cart_id = cart_id;

        Gson gson = new Gson();
        String test = gson.toJson(splitOrderPartRequest);

        Call<SplitOrderPart.SplitOrderPartResponse> req_pointtables = mAPIService.partSplitOrder(sessionId,
                splitOrderPartRequest);
        req_pointtables.enqueue(new Callback<SplitOrderPart.SplitOrderPartResponse>() {
            @Override
            public void onResponse(Call<SplitOrderPart.SplitOrderPartResponse> call,
                    Response<SplitOrderPart.SplitOrderPartResponse> response) {
                if (response != null) {
                    SplitOrderPart.SplitOrderPartResponse splitOrderPartResponse2 = response.body();
                    if (splitOrderPartResponse2 != null) {
                        // Status -5 shows the message and starts re-login, then still passes
                        // through the -1/1 chain below. Any other status is ignored without a
                        // toast.
                        if (splitOrderPartResponse2.status == -5) {
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);
                            CommonUtils.reLogin(DineActivity.this);

                        }
                        if (splitOrderPartResponse2.status == -1) {
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);

                        } else if (splitOrderPartResponse2.status == 1) {
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);
                            // Zeros are written only on status 1, so a failed or rejected split
                            // keeps the previous values.
                            setSplitOrderValue(0, 0, 0);

                            // The request is asynchronous, so the fragment on screen is checked
                            // when the response arrives, not when the request was sent.
                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                                    DineChooseFragment dineChooseFragment = (DineChooseFragment)
                                            dineFragment.currentDineBean.lastFragment;
                                    dineChooseFragment.doneCartDetails();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SplitOrderPart.SplitOrderPartResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * 拆单 全部
     *
     * @param table_flag     从这桌
     * @param new_table_flag 拆给这桌
     */
    private void splitOrderAll(int table_flag, int new_table_flag) {
        SplitOrderAll.SplitOrderAllRequest splitOrderAllRequest = new SplitOrderAll.SplitOrderAllRequest();
        splitOrderAllRequest.userid = userId;
        splitOrderAllRequest.stores_id = CommonFileds.currentStore.stores_id;
        splitOrderAllRequest.table_flag = table_flag;
        splitOrderAllRequest.new_table_flag = new_table_flag;

        Gson gson = new Gson();
        String test = gson.toJson(splitOrderAllRequest);

        Call<SplitOrderAll.SplitOrderAllResponse> req_pointtables = mAPIService.allSplitOrder(sessionId,
                splitOrderAllRequest);
        req_pointtables.enqueue(new Callback<SplitOrderAll.SplitOrderAllResponse>() {
            @Override
            public void onResponse(Call<SplitOrderAll.SplitOrderAllResponse> call,
                    Response<SplitOrderAll.SplitOrderAllResponse> response) {
                if (response != null) {
                    SplitOrderAll.SplitOrderAllResponse splitOrderAll = response.body();
                    if (splitOrderAll != null) {
                        // Same handling as the partial split: -5 toasts and re-logins, -1 toasts,
                        // 1 refreshes, and any other status is ignored.
                        if (splitOrderAll.status == -5) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);
                            CommonUtils.reLogin(DineActivity.this);

                        }
                        if (splitOrderAll.status == -1) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);

                        } else if (splitOrderAll.status == 1) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);

                            // After a full split, whichever of the two fragment types is current
                            // gets refreshed. Both checks re-read lastFragment.
                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                                    // The local declared here shadows the dineFragment field, so
                                    // the cast has to read the field through DineActivity.this;
                                    // once this block closes, the name refers to the field again.
                                    DineFragment dineFragment = (DineFragment) (DineActivity.this.dineFragment
                                            .currentDineBean.lastFragment);
                                    dineFragment.refreshOrderRecord();
                                }
                            }
                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                                    DineChooseFragment dineChooseFragment = (DineChooseFragment)
                                            dineFragment.currentDineBean.lastFragment;
                                    dineChooseFragment.doneCartDetails();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SplitOrderAll.SplitOrderAllResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * 跳转到选择会员界面
     *
     * @param index_info 根据给的 index_info 中的名字 或者手机号 来搜索
     */
    public void goSelectMember(CartDetails.IndexInfo index_info) {
        Intent _intent = new Intent(DineActivity.this, SelectMemberActity.class);
        if (dineFragment.currentDineBean != null) {
            // currentRecord can be null when no order is open, and then no member extra is sent.
            if (dineFragment.currentDineBean.currentRecord != null) {
                //点餐界面有会员
                _intent.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
            }
        }
        if (index_info != null) {
            String user_name = index_info.user_name;
            String phone = index_info.phone;

            //当phone存在时，搜索手机号
            if (phone != null && phone.length() > 0) {
                _intent.putExtra("searchMsg", phone);
            } else {
                //如果手机号为空
                if (phone == null) {
                    //如果姓名存在，搜索姓名
                    if (user_name != null && user_name.length() > 0) {
                        _intent.putExtra("searchMsg", user_name);
                    }
                }

            }
        }
        // The result arrives in onActivityResult with request code 101, so that handler must match
        // this number.
        startActivityForResult(_intent, 101);
    }

    private void initTitle() {
        View view_title = findViewById(R.id.view_title);

        ViewGroup.LayoutParams layoutParams = view_title.getLayoutParams();

        // A view without LayoutParams gets new ones that fill the parent's width. Otherwise only
        // the height is edited in place and takes effect on the view's next layout pass.
        if (layoutParams == null) {

            view_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight));
        } else {
            if (layoutParams.height != maxTitleHeight) {
                layoutParams.height = maxTitleHeight;
            }
        }


        re_confirmed = findViewById(R.id.re_confirmed);
        tv_confirmed_count = findViewById(R.id.tv_confirmed_count);

        tv_confirmed_count.setVisibility(View.GONE);
        iv_title_flag = findViewById(R.id.iv_title_flag);
        iv_dine_search = findViewById(R.id.iv_dine_search);
        iv_printer_warning = findViewById(R.id.iv_printer_warning);
        TextView tv_title_login = findViewById(R.id.tv_title_login);
        TextView tv_title_pos = findViewById(R.id.tv_title_pos);
        TextView tv_title_store = findViewById(R.id.tv_title_store);
        tv_time = findViewById(R.id.tv_time);
        tv_time.setText(CommonUtils.getCurrentTime("HH:mm"));
        tv_time.setVisibility(View.VISIBLE);
        // The logo is square and leaves a 5dp margin above and below. For example, a 60px title
        // with 5dp = 10px gives 60 - 2*10 = 40px per side.
        int size_img = maxTitleHeight - (CommonUtils.dp2px(DineActivity.this, 5.0F) * 2);
        iv_title_flag.getLayoutParams().width = size_img;
        iv_title_flag.getLayoutParams().height = size_img;
        loadImage(CommonFileds.currentStore.stores_logo, iv_title_flag);
        tv_restartapp = findViewById(R.id.tv_restartapp);
        ll_title_user = findViewById(R.id.ll_title_user);
        iv_title_user = findViewById(R.id.iv_title_user);
        iv_title_checker = findViewById(R.id.iv_title_checker);
        tv_title_username = findViewById(R.id.tv_title_username);
        ImageView iv_title_setting = findViewById(R.id.iv_title_setting);
        iv_title_setting.setVisibility(View.GONE);

        if (CommonFileds.currentChecker != null) {
            tv_title_username.setText(CommonFileds.currentChecker.cashier_username + "");
        } else {
            tv_title_username.setText("");
        }
        LinearLayout ll_title_right = findViewById(R.id.ll_title_right);
        ll = findViewById(R.id.ll);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        tv_receipt_img = findViewById(R.id.tv_receipt_img);
        tv_test_tcp = (TextView) findViewById(R.id.tv_test_tcp);
        btn_local_printer = (Button) findViewById(R.id.btn_local_printer);

        // The scan icon is only made visible on a pad. On other devices it keeps the visibility
        // set in the layout.
        if (CommonFileds.isPad) {
            iv_scan.setVisibility(View.VISIBLE);
        }

        View ll_weak_mode = findViewById(R.id.ll_weak_mode);
        View ll_mode = findViewById(R.id.ll_mode);
        ll_order_type = findViewById(R.id.ll_order_type);
        tv_tangshi = findViewById(R.id.tv_tangshi);
        tv_off_stage = findViewById(R.id.tv_off_stage);
        ll_off_stage = findViewById(R.id.ll_off_stage);
        tv_off_stage_count = findViewById(R.id.tv_off_stage_count);
        tv_waimai_manage = findViewById(R.id.tv_waimai_manage);
        ll_waimai_manage = findViewById(R.id.ll_waimai_manage);
        tv_unsettled_count = findViewById(R.id.tv_unsettled_count);

        // Starts the screen in dine-in mode once the order-type views have been looked up.
        setOrderType(OrderType.ORDER_TAGNSHI);

        tv_nowifi_dine = findViewById(R.id.tv_nowifi_dine);
        tv_nowifi = findViewById(R.id.tv_nowifi);
        ll_wifi = findViewById(R.id.ll_wifi);
        tv_wifi = findViewById(R.id.tv_wifi);
        iv_wifi = findViewById(R.id.iv_wifi);
        tv_wifi.setText("");
        tv_title_close = findViewById(R.id.tv_title_close);

        re_confirmed.setVisibility(View.VISIBLE);
        iv_title_flag.setVisibility(View.VISIBLE);
        tv_title_login.setVisibility(View.GONE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);
        ll_title_user.setVisibility(View.VISIBLE);
        iv_title_user.setVisibility(View.GONE);
        iv_title_checker.setVisibility(View.VISIBLE);
        ll_title_right.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the space this group takes in the title bar; GONE would let the
        // neighbouring views move.
        ll.setVisibility(View.INVISIBLE);
        tv_title_close.setVisibility(View.VISIBLE);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_station_name.setText(CommonFileds.currentPos.pos_name);

        // On a pad this button opens the order list. On other devices it is labelled TCP and the
        // search icon is hidden.
        if (CommonFileds.isPad) {
            tv_test_tcp.setText(R.string.str_order_list);
        } else {
            //如果不是pad，设置test_tcp
            tv_test_tcp.setText("TCP");
            //关闭搜索
            iv_dine_search.setVisibility(View.GONE);
        }
        ll_weak_mode.setVisibility(View.GONE);
        ll_mode.setVisibility(View.GONE);

        addClickListener(re_confirmed);
        addClickListener(ll_title_user);
        addClickListener(tv_tangshi);
        addClickListener(tv_off_stage);
        addClickListener(tv_waimai_manage);
        addClickListener(iv_scan);
        addClickListener(tv_receipt_img);
        addClickListener(tv_test_tcp);
        addClickListener(btn_local_printer);
        addClickListener(tv_nowifi_dine);
        addClickListener(tv_nowifi);
        addClickListener(iv_wifi);
        addClickListener(tv_wifi);
        addClickListener(tv_title_close);
        addClickListener(tv_restartapp);
        addClickListener(iv_dine_search);
        addClickListener(iv_printer_warning);

        // The receiver is given these wifi views directly, so they must all be looked up before
        // this line or it would hold nulls.
        receiver = new NetworkBroadcastReceiver(DineActivity.this, tv_nowifi_dine, tv_wifi, iv_wifi, ll_wifi,
                myActions);

        tv_mobile_close = findViewById(R.id.tv_mobile_close);
        addClickListener(tv_mobile_close);

        CommonUtils.setWaterRippleForView(DineActivity.this, tv_receipt_img);
        CommonUtils.setWaterRippleForView(DineActivity.this, tv_mobile_close);
        CommonUtils.setWaterRippleForView(DineActivity.this, tv_restartapp);

    }

    /**
     * This must run after initTitle, because it uses views assigned there. It only hides views and
     * never shows them again, so turning isCustomerService off later has no effect here.
     */
    private void customerShow() {
        if (isCustomerService) {
            re_confirmed.setVisibility(View.GONE);
            iv_dine_search.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            ll_waimai_manage.setVisibility(View.GONE);
            ll_off_stage.setVisibility(View.GONE);
            tv_mobile_close.setVisibility(View.GONE);
            tv_station_name.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the letter keys A to Z are mapped, always to upper case, because the key code does not
     * carry shift state. Any other key code, digits included, gets null from map.get.
     */
    private void initKeyMap() {
        map = new HashMap<>();
        map.put(KeyEvent.KEYCODE_A, "A");
        map.put(KeyEvent.KEYCODE_B, "B");
        map.put(KeyEvent.KEYCODE_C, "C");
        map.put(KeyEvent.KEYCODE_D, "D");
        map.put(KeyEvent.KEYCODE_E, "E");
        map.put(KeyEvent.KEYCODE_F, "F");
        map.put(KeyEvent.KEYCODE_G, "G");
        map.put(KeyEvent.KEYCODE_H, "H");
        map.put(KeyEvent.KEYCODE_I, "I");
        map.put(KeyEvent.KEYCODE_J, "J");
        map.put(KeyEvent.KEYCODE_K, "K");
        map.put(KeyEvent.KEYCODE_L, "L");
        map.put(KeyEvent.KEYCODE_M, "M");
        map.put(KeyEvent.KEYCODE_N, "N");
        map.put(KeyEvent.KEYCODE_O, "O");
        map.put(KeyEvent.KEYCODE_P, "P");
        map.put(KeyEvent.KEYCODE_Q, "Q");
        map.put(KeyEvent.KEYCODE_R, "R");
        map.put(KeyEvent.KEYCODE_S, "S");
        map.put(KeyEvent.KEYCODE_T, "T");
        map.put(KeyEvent.KEYCODE_U, "U");
        map.put(KeyEvent.KEYCODE_V, "V");
        map.put(KeyEvent.KEYCODE_W, "W");
        map.put(KeyEvent.KEYCODE_X, "X");
        map.put(KeyEvent.KEYCODE_Y, "Y");
        map.put(KeyEvent.KEYCODE_Z, "Z");

    }


}
