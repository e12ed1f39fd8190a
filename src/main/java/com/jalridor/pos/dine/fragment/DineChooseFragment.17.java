package com.jalridor.pos.dine.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.StockErrorDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.adapter.RmkNameAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.order.bean.CheckPayCard_Dine;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private Context context;
    private DineActivity dineActivity;
    private ArrayList<String> alTemp;
    public CustomerDineBean customerBean;
    private LinearLayoutManager choosedLayoutManager;

    private boolean is_click_float_dialog;
    private LinearLayout ll_dialog;
    private LinearLayout ll_float_remarks;
    private TextView tv_float_remarks;
    private LinearLayout ll_float_customer_name;
    private TextView tv_float_customer_name;
    private LinearLayout ll_float_customer_phone;
    private TextView tv_float_customer_phone;
    private LinearLayout ll_float_customer_email;
    private TextView tv_float_customer_email;
    private LinearLayout ll_float_customer_address;
    private TextView tv_float_customer_address;
    private LinearLayout ll_float_take_time;
    private TextView tv_float_take_time;

    /**
     * 下面的布局
     **/
    private RecyclerView swipeRecyclerView;//已经选择的菜列表
    public ArrayList<LocalCartBean> choosedBeans;//已经选择的菜
    public ArrayList<LocalCartBean> transferChoosedBeans;//为转入厨打而准备的数据，首次进入，清空，如果有好的，则添加
    public DineChoosedAdapter choosedAdapter;
    private TextView tv_meal_delete;

    public String str_set_store_common;
    public String str_set_good_common;

    public int pay_type;

    //标签
    public List<TangShiTag> alTangshiTagAll;
    /*如果是来自新购，则是传过来的值*/
    String stores_id;
    private PromptDialog promptDialog;//是否通用确认框
    private StockErrorDialog stockErrorDialog;//库存不足
    private WaitDialog waitDialog;

    List<RmkBean> list_rmkName;          // 备注
    private RecyclerView rv_rmkname_arr_dialog;
    private LinearLayout ll_remark_more;
    private RmkNameAdapter rmkNameAdapter;
    private ImageView iv_close_dia;
    private CartDetails.IndexInfo index_info;
    public boolean isReplenish;//转入厨打是否需要增加动画

    private Handler handler;

    private void showMissingPermissionDialog() {
        try {
            //弹出去设置权限的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(dineActivity);
            builder.setTitle("提示");
            builder.setMessage("你的手機沒有授權pos獲得浮窗權限,浮动弹窗不能正常使用!");

            // 拒绝
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {}
            });

            builder.setPositiveButton("去設置", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        //打开设置页面
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + dineActivity.getPackageName()));
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    private LinearLayout mFloatLayout;

    /**
     * 弹窗组件
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = dineActivity.getWindowManager();
        // TYPE_APPLICATION_OVERLAY is the only overlay type apps may use from Android O on. Older
        // releases take TYPE_PHONE. Both need the overlay permission that
        // showMissingPermissionDialog sends the user to grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity underneath while the window
        // floats.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Anchoring at top-left makes x and y plain offsets from the screen corner, which the drag
        // code relies on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Pad: a wrap-content window starting 800 px from the left. Phone: full width from x 0.
        if (CommonFileds.isPad){
            wmParams.x = 800;
        } else {
            wmParams.x = 0;
        }
        wmParams.y = 300;
        if (CommonFileds.isPad){
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_float_dialog, null);
        iv_close_dia = (ImageView) mFloatLayout.findViewById(R.id.iv_close_dia);
        ll_dialog = (LinearLayout) mFloatLayout.findViewById(R.id.ll_dialog);
        ll_float_remarks = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_remarks);
        tv_float_remarks = (TextView) mFloatLayout.findViewById(R.id.tv_float_remarks);
        ll_float_customer_name = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_name);
        tv_float_customer_name = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_name);
        ll_float_customer_phone = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_phone);
        tv_float_customer_phone = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_phone);
        ll_float_customer_email = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_email);
        tv_float_customer_email = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_email);
        ll_float_customer_address = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_address);
        tv_float_customer_address = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_address);
        ll_float_take_time = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_take_time);
        tv_float_take_time = (TextView) mFloatLayout.findViewById(R.id.tv_float_take_time);

        showFloatData();

        // Without the overlay permission, addView throws. It is caught here, so the window just
        // does not appear and the fields bound above stay unattached.
        try {
            mWindowManager.addView(mFloatLayout, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ll_dialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 更新浮动窗口位置参数
                wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight() / 2 - 40;
                // 刷新
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;
            }
        });

        iv_close_dia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFloatLayout != null) {
                    mWindowManager.removeView(mFloatLayout);
                    // Records that the user closed the window by hand.
                    is_click_float_dialog = true;
                }
            }
        });
    }

    private void showFloatData() {
        // Must run before the adapter is built, because it refills list_rmkName, which the adapter
        // then shows.
        setFloatDialogPopeleMsgValue();

        rv_rmkname_arr_dialog = (RecyclerView) mFloatLayout.findViewById(R.id.rv_rmkname_arr_dialog);
        // Vertical scrolling is turned off and the layout frozen, so the float list stays fixed
        // and cannot be scrolled or changed by touch.
        LinearLayoutManager layoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rmkNameAdapter = new RmkNameAdapter(dineActivity, list_rmkName,"floatdialog");
        rv_rmkname_arr_dialog.setLayoutManager(layoutManager);
        rv_rmkname_arr_dialog.setAdapter(rmkNameAdapter);
        rv_rmkname_arr_dialog.setLayoutFrozen(true);

    }

    /**
     * Every row is hidden first, so values from an earlier index_info never stay on screen. Each
     * row is shown again only for a non-empty value.
     */
    private void setFloatDialogPopeleMsgValue() {
        ll_float_customer_name.setVisibility(View.GONE);
        ll_float_customer_phone.setVisibility(View.GONE);
        ll_float_customer_email.setVisibility(View.GONE);
        ll_float_customer_address.setVisibility(View.GONE);
        ll_float_take_time.setVisibility(View.GONE);
        ll_float_remarks.setVisibility(View.GONE);

        // index_info must be set before the window is built. A null here throws.
        String user_name = index_info.user_name;
        String phone = index_info.phone;
        String address = index_info.address;
        String eamil = index_info.eamil;
        String meal_pick_up_time = index_info.meal_pick_up_time;
        String remark = index_info.remark;
        // The trim happens after the empty check, so a remark of only spaces trims to "" and stays
        // hidden below.
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;

        if (user_name != null && user_name.length() > 0) {
            ll_float_customer_name.setVisibility(View.VISIBLE);
            tv_float_customer_name.setText(user_name);
        }
        if (phone != null && phone.length() > 0) {
            ll_float_customer_phone.setVisibility(View.VISIBLE);
            tv_float_customer_phone.setText(phone);
        }
        if (eamil != null && eamil.length() > 0) {
            ll_float_customer_email.setVisibility(View.VISIBLE);
            tv_float_customer_email.setText(eamil);
        }
        if (address != null && address.length() > 0) {
            ll_float_customer_address.setVisibility(View.VISIBLE);
            //地址
            tv_float_customer_address.setText(dineActivity.str_addr+"："+ address);
        }

        // A pick-up time containing "0000" is not shown as a time. It falls back to str_soon only
        // when the table's meal_pick_up_time is 1.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            ll_float_take_time.setVisibility(View.VISIBLE);
            tv_float_take_time.setText(CommonUtils.getIsTodayTime(meal_pick_up_time));
        } else {
            if (customerBean != null && customerBean.tableBean != null && customerBean.tableBean.meal_pick_up_time == 1) {
                ll_float_take_time.setVisibility(View.VISIBLE);
                tv_float_take_time.setText(dineActivity.str_soon);
            }
        }

        if (remark != null && remark.length() > 0) {
            ll_float_remarks.setVisibility(View.VISIBLE);
            tv_float_remarks.setText(remark);
        }

        // The shared list is replaced only when the new array has items. An empty or null array
        // leaves the old entries in place but hides their row.
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            ll_remark_more.setVisibility(View.VISIBLE);
        } else {
            ll_remark_more.setVisibility(View.GONE);
        }
    }

    /**
     * 是否通过厨房
     */
    private boolean noPassKitchen(int id) {
        int status = customerBean.currentDineRecord.status;
        // When pay_type and the dine record status are both 1, a confirm dialog with code 14 and
        // the clicked view id is shown instead. Returning true tells the caller to stop.
        if (pay_type == 1 && status == 1) {
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(14, Integer.valueOf(id), null,
                    dineActivity.str_pay_first_pass_kitchen, CommonFileds.DialogType.TYPE_CONFIRM);
            return true;
        }
        return false;
    }

    /**
     * Same check as noPassKitchen, but it only shows a toast.
     */
    private boolean noPassKitchenBack() {
        int status = customerBean.currentDineRecord.status;
        if (pay_type == 1 && status == 1) {
            MyToast.showToast(dineActivity, dineActivity.str_check_out_first, Gravity.BOTTOM);
            return true;
        }
        return false;
    }

    /**
     * ----------------------------------------------设为通用---------------------------------------------------
     */

    private void goodCommon(String str_flavor) {
        // A null or empty flavor shows no dialog.
        if (str_flavor != null && !"".equals(str_flavor)) {
            // obj is set before the dialog opens, so the shared confirm code 7 can tell goods from
            // store.
            promptDialog.obj = "goods_id";
            str_set_good_common = context.getString(R.string.str_set_good_common, str_flavor);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(7, str_set_good_common, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    private void storeCommon(String str_flavor) {
        if (str_flavor != null && !"".equals(str_flavor)) {
            promptDialog.obj = "stores_id";
            str_set_store_common = context.getString(R.string.str_set_store_common, str_flavor);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(7, str_set_store_common, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    private String getStrCartGoodsTags(List<TangShiTag> alTangshiTagAll) {
        // Joins the captions of selected tags with '、', for example "A、B". No selection or a null
        // list gives "". alTemp is replaced on every call.
        alTemp = new ArrayList<>();
        if (alTangshiTagAll != null) {
            for (TangShiTag temp : alTangshiTagAll) {
                if (temp.isSelect) {
                    alTemp.add(temp.tagcaption);
                }
            }
        }
        String strAddition = "";
        if (alTemp.size() > 0) {
            strAddition = CommonUtils.listToString(alTemp, '、');
        }
        return strAddition;
    }

    /**
     * 获取留条 的内容
     */
    private String getStrCartGoodsTags(ArrayList<String> rmkName_user) {
        String strAddition = "";
        // rmkName_user must not be null. ["x","y"] gives str_remarks + "：x、y". An empty list gives
        // "".
        if (rmkName_user.size() > 0) {
            strAddition = dineActivity.str_remarks + "：" + CommonUtils.listToString(rmkName_user, '、');
        }
        return strAddition;
    }

    /**
     * check pay card
     */
    private void checkPayCard() {
        if (CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.showDialog(null,false);
            CheckPayCard_Dine.CheckPayCardRequest request = new CheckPayCard_Dine.CheckPayCardRequest();
            request.userid = dineActivity.userId;
            request.table_id = customerBean.currentDineRecord.table_id;
            request.table_flag = customerBean.currentDineRecord.table_flag;
            request.stores_id = CommonFileds.currentStore.stores_id;
            // Any null in the record or member chain falls back to memappid 0.
            try {
                request.memappid = customerBean.currentRecord.memberBean.memappid;
            } catch (Exception e) {
                request.memappid = 0;
            }
            request.pos_tangshi_service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
            request.pos_waimai_service_charge = CommonFileds.currentStore.pos_waimai_service_charge;

            dineActivity.mAPIService.checkPayCard_dine(dineActivity.sessionId, request).enqueue(new Callback<CheckPayCard_Dine.CheckPayCardResponse>() {
                @Override
                public void onResponse(Call<CheckPayCard_Dine.CheckPayCardResponse> call, Response<CheckPayCard_Dine.CheckPayCardResponse> response) {
                    // The wait dialog is closed first on every reply, so no branch leaves it open.
                    waitDialog.dismiss();
                    if (response != null) {
                        CheckPayCard_Dine.CheckPayCardResponse body = response.body();
                        if (body != null) {
                            // -5 means re-login, 1 means prices updated then on to payment, -2
                            // means new service charges saved in memory and the database before
                            // the prompt, and -1 means stock errors. Anything else is a failure
                            // toast.
                            if (body.status == -5) {
                                MyToast.showToastInCenter(dineActivity, body.msg);
                                CommonUtils.reLogin(dineActivity);
                            } else if (body.status == 1) {
                                customerBean.currentRecord.pos_order_price = CommonUtils.getFormatNumber(body.pos_order_price);
                                // The Temp field keeps its own copy of the formatted order price.
                                customerBean.currentRecord.pos_order_priceTemp = customerBean.currentRecord.pos_order_price;
                                customerBean.currentRecord.round_price = CommonUtils.getFormatNumber(body.round_price);
                                customerBean.currentRecord.deductMoney = CommonUtils.getFormatNumber(body.card_price_all);
                                // memberBean may be null. The gift card total is then simply not
                                // updated.
                                try {
                                    customerBean.currentRecord.memberBean.gwk_all_money = body.gwk_all_money;
                                } catch (Exception e) {}
                                goPayFragment();
                            } else if (body.status == -2) {
                                CommonFileds.currentStore.pos_tangshi_service_charge = body.pos_tangshi_service_charge;
                                CommonFileds.currentStore.pos_waimai_service_charge = body.pos_waimai_service_charge;
                                DBPosUtils.updateStoreServiceCharge(dineActivity,CommonFileds.currentStore.stores_id, body.pos_tangshi_service_charge, body.pos_waimai_service_charge);
                                promptDialog.showDialog(103, body.msg, CommonFileds.DialogType.TYPE_PROMPT);

                            } else if (body.status == -1) {
                                if(body.stock_error_arr == null){
                                    promptDialog.showDialog(body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }else{
                                    stockErrorDialog.showDialog(body.msg,body.stock_error_arr);
                                }
                            } else {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + body.msg);
                            }
                        } else {
                            // An empty body on a 404 gets the missing-API message. Other codes
                            // show the HTTP message.
                            if (response.code() == 404) {
                                CommonUtils.toastNotFountApiMsg(dineActivity, call);
                            } else {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                            }
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                    }
                }

                @Override
                public void onFailure(Call<CheckPayCard_Dine.CheckPayCardResponse> call, Throwable t) {
                    //请求失败
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
                }
            });
        } else {
            MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
        }
    }

    /**
     * 去付款
     */
    private void goPayFragment() {
        // 判断是否所有菜品全部转入厨打
        if (transferChoosedBeans.size() == 0) {
            customerBean.currentRecord.payFragment.allTransferedKitchen = true;
        } else {
            customerBean.currentRecord.payFragment.allTransferedKitchen = false;
        }
        // Switch to payment first, then refresh the previous fragment's display, and only after
        // that clear the current meal state.
        dineActivity.changeFragment(customerBean.currentRecord.payFragment, customerBean);
        CommonUtils.updateDisplay(customerBean.lastFragment, true);

        resetCurrentMealBean();
    }

    //需要再次补充的商品增加动画
    private void chargeReplenishViewAnimation(View anim_view) {
        if (anim_view != null) {
            // Toggles the blink: it starts only on a visible view that has no animation, and any
            // other call clears it. isReplenish follows the state.
            if (anim_view.getVisibility() == View.VISIBLE && anim_view.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_supply);
                anim_view.startAnimation(animation);
                isReplenish = true;
            } else {
                anim_view.clearAnimation();
                isReplenish = false;
            }
        }
    }

    private void showLeftView() {
        // The row is shifted only while the delete button is showing.
        if (tv_meal_delete.getVisibility() == View.VISIBLE)
            mobileHorizontal();
    }

    //如果隐藏的就跳转  //可以看到，则进行删除操作或者完成加减菜操作
    private void goToSee(LocalCartBean changeChoosedBean, boolean is_del) {
        // A change to a row that is already visible does nothing here.
        int first = choosedLayoutManager.findFirstVisibleItemPosition();
        int last =  choosedLayoutManager.findLastVisibleItemPosition();
        int goToPosition = choosedBeans.indexOf(changeChoosedBean);
        //如果隐藏的就跳转  //可以看到，则进行删除操作或者完成加减菜操作
        if (goToPosition < first || goToPosition > last) {
            // 所要滚动的item的position
            scrollToPosition(goToPosition);
            // The delete is posted as message -4 after 200 ms, so the scroll can finish before the
            // row is acted on.
            if (is_del) {
                Message msg = Message.obtain();
                msg.what = -4;
                msg.obj = changeChoosedBean;
                handler.sendMessageDelayed(msg,200);
            }
        }
    }

    //数量减一处理
    private void selectedBeanSub() {
        closeMenu();
        if (choosedAdapter.selectedBean != null) {
            if (choosedAdapter.selectedBean.is_weigh == 0) {
                int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);
                int first = choosedLayoutManager.findFirstVisibleItemPosition();
                int last = choosedLayoutManager.findLastVisibleItemPosition();
                //如果隐藏的就跳转
                if (goToPosition < first || goToPosition > last) {
                    scrollToPosition(goToPosition);
                }

                // A quantity of 1 or less is deleted rather than reduced to zero.
                if (choosedAdapter.selectedBean.goods_qty <= 1) {
                    deleteGoods();
                } else {
                    // The old count goes to changeGoodsCount along with the new one.
                    final double oldCount = choosedAdapter.selectedBean.goods_qty;
                    choosedAdapter.selectedBean.goods_qty -= 1;
                    choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, false);
                    changeGoodsCount(choosedAdapter.selectedBean, oldCount);
                }
            } else {
                // Weighed goods are never decremented here. Only an off-screen row scrolls and
                // then posts message -2 after 200 ms.
                if (choosedAdapter.selectedBean != null) {
                    //称重商品
                    int first = choosedLayoutManager.findFirstVisibleItemPosition();
                    int last = choosedLayoutManager.findLastVisibleItemPosition();
                    int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);

                    //如果隐藏的就跳转
                    if (goToPosition < first || goToPosition > last) {
                        scrollToPosition(goToPosition);
                        handler.sendEmptyMessageDelayed(-2,200);
                    }
                }
            }
        }
        // The meal state is reset even when nothing is selected.
        resetCurrentMealBean();

    }

    //数量加一处理
    private void selectdBeanNumAdd() {
        closeMenu();
        // Weighed goods are ignored, and adding always steps by exactly 1.
        if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.is_weigh == 0) {
            int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);
            int first = choosedLayoutManager.findFirstVisibleItemPosition();
            int last = choosedLayoutManager.findLastVisibleItemPosition();
            //如果隐藏的就跳转
            if (goToPosition < first || goToPosition > last) {
                scrollToPosition(goToPosition);
            }
            final double oldCount = choosedAdapter.selectedBean.goods_qty;
            choosedAdapter.selectedBean.goods_qty += 1;
            choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
            changeGoodsCount(choosedAdapter.selectedBean, oldCount);
        }
    }

}
