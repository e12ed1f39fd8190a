package com.jalridor.pos.dine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.CallPoliceDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.managermachine.bean.UpdatePosError;
import com.jalridor.pos.order.SelectMemberActity;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

    private Context context;
    public DineFragment dineFragment;
    private DineChooseFragment dineChooseFragment;
    public boolean isCustomerService;
    public boolean chooseShowNow;//是否正在select选人页面
    private ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list;//打印机异常列表
    private CallPoliceDialog callPoliceDialog;
    public UnConfirmedOrderDialog unConfirmedOrderDialog;//未确认点菜单
    private ImageView iv_printer_warning;//打印机出现异常的报警按钮
    public APIService mAPIService;
    private TextView tv_confirmed_count;//新订单未确认数量

    private int maxMiddle;//中间部分
    private int maxRight;//右边部分
    public PromptDialog promptDialog;

    private GetQRFlagList.RerrorPrinterMsg rerrorPrinterMsg;//正在处理的异常打印机回调
    private Gson gson;
    public String userId;
    public String sessionId;

    private DineRecord associateMemberRecord;//当前关联会员的record

    public boolean needGetCart;//是否需要再次获取存在缓存中的购物车了

    public String str_ask_fail;
    public String str_bad_net;
    public Object printKitchenFragment;
    public String str_rmb_flag;
    public String str_remarks;
    public int currentTableFlag;

    private long clickTime;

    /**
     * 装配菜品信息，单纯的字符串组装
     */
    private void getGoodsStr(StringBuffer buffer, KitchenBeanNew kitchenBeanNew, EscCommand esc) {
        // Clears the buffer first, so one buffer can be reused across kitchen tickets without
        // leftover text from the previous ticket.
        buffer.setLength(0);

        PrintUtils.getDividerStr(context);
        esc.addText(PrintUtils.getDividerStr2(context));

        for (int i = 0; i < kitchenBeanNew.list.size(); i++) {
            KitchenGoodsNew bean = kitchenBeanNew.list.get(i);
            // Line price is the dine price picked for member or non-member, times quantity,
            // rounded before printing. For example, a unit price of 12.5 and quantity 2 prints 25.
            String goodPrice = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, bean.base_price, bean.rent_price, bean.cuxiao_price) * bean.goods_qty));
            buffer.append(PrintUtils.printThreeData2(context, "□ " + bean.goods_name,
                    bean.goods_qty + " " + bean.sale_unit_name, goodPrice, maxMiddle, maxRight, false) + "\n");
            if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                buffer.append(bean.str_specification.trim() + "\n");
            }

            //加上称重商品的信息
            if (bean.weightqty > 0 && bean.weightprc > 0) {
                // Weighed goods print an extra line only when both weight and unit price are
                // positive. For example, 0.5 x 40 plus the currency flag prints "= 20".
                String weightGoodStr = bean.weightqty + " x " + bean.weightprc + str_rmb_flag.trim() + " = "
                        + CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                buffer.append(weightGoodStr + "\n");
            }

            if (bean.son_list != null) {
                for (InnerKitchenGoodsNew innerKitchenGoodsNew : bean.son_list) {
                    // A sub-item's price is scaled by both its own quantity and the parent's
                    // quantity. For example, a price of 5, a sub-quantity of 2 and a parent
                    // quantity of 3 gives 30.
                    String innerGoodPrice = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0) * innerKitchenGoodsNew.goods_qty * bean.goods_qty));
                    buffer.append(PrintUtils.printThreeData2(context, "□ * " + innerKitchenGoodsNew.goods_name,
                            CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty * bean.goods_qty) + " " + bean.sale_unit_name, innerGoodPrice,
                            maxMiddle, maxRight, false) + "\n");

                    if (innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.trim().length() > 0) {
                        buffer.append(innerKitchenGoodsNew.str_specification.trim() + "\n");
                    }
                }
            }

            if (bean.str_goods_tags != null && bean.str_goods_tags.trim().length() > 0) {
                // Rewrites the "remarks：" label into the bracketed form "【remarks】" so tags stand
                // out on the ticket. Tags without that exact label are printed unchanged.
                buffer.append(bean.str_goods_tags.replace(str_remarks +"：","【"+ str_remarks +"】"));
                buffer.append("\n");
            }

        }

        // Together with the next cut, this leaves exactly one trailing newline. With an empty
        // goods list the buffer is just "\n", the cut gives "", and the check below restores "\n".
        buffer.append("\n");

        // Drops the final newline added just above, leaving the last goods line's own newline.
        String str = buffer.substring(0, buffer.lastIndexOf("\n"));
        if (!str.endsWith("\n")) {
            str += "\n";
        }
        esc.addText(str);

    }

    /**
     * 设置和获取厨房打印的结果
     */
        private void setKitchenPrintRecord(Object object) {
            // Only KitchenBeanNew results are recorded. Any other object, or null, does nothing.
            if (object != null && object instanceof KitchenBeanNew) {
                KitchenBeanNew kitchenBean = (KitchenBeanNew) object;
                String storeorder_id = kitchenBean.storeorder_id;
                String transfer_kitchen_order = kitchenBean.transfer_kitchen_order;
    
                // The result goes to whichever fragment was stored in printKitchenFragment. Doing
                // so also replaces the matching field, so later code uses that same fragment
                // instance.
                if (printKitchenFragment instanceof DineChooseFragment) {
                    dineChooseFragment = (DineChooseFragment) printKitchenFragment;
                    dineChooseFragment.recordPrintMsgToLocal(kitchenBean);
                } else if (printKitchenFragment instanceof DineFragment) {
                    dineFragment = (DineFragment) printKitchenFragment;
                    dineFragment.recordPrintMsgToLocal(kitchenBean);
                }
            }

        }

                    public void clickTakeOutOrder(TableBean tableBean, DineRecord dineRecord) {
                        // Auto-triggered records skip the one-second fast-click guard, so
                        // programmatic selection is never throttled.
                        if (!dineRecord.isAuto) {
                            // 快速点击判断
                            if (CommonUtils.isFastClick(1000)) {
                                return;
                            }
                        }
        
                        //记录选中的桌子类型
                        currentTableFlag = dineRecord.table_flag;
        
                        // The unconfirmed-order dialog is closed only for a user click. An auto
                        // selection leaves it open.
                        if (!dineRecord.isAuto && unConfirmedOrderDialog != null && unConfirmedOrderDialog.isShowing()) {
                            unConfirmedOrderDialog.dismiss();
                        }
        
                        // The previous record takes the incoming record's type and is deselected
                        // before it is replaced, so only one record is ever marked selected. This
                        // needs dineFragment and its currentDineBean to be non-null.
                        if (dineFragment.currentDineBean.currentDineRecord != null) {
                            dineFragment.currentDineBean.currentDineRecord.type = dineRecord.type;//记录是从哪里进来的（比如排卡）
                            dineFragment.currentDineBean.currentDineRecord.isSelected = false;//原来选中的置为未选中
                        }
        
                        // With a table, the table bean is used as is. Without one, the record's
                        // own customer and table data is copied into the current table bean by
                        // doneData.
                        if (tableBean != null) {//选择了桌位，就直接记录不需要重新填写相关个人信息了
                            //记录桌位的底层订单id
                            dineFragment.currentDineBean.tableBean = tableBean;
        
        
                            //记录跟进人
                            if (tableBean.pos_is_follow_list != null) {
                                addFollow(tableBean.pos_is_follow_list);
                            }
                        } else {//没有选择直接记录桌位的底层id和卡的UID
                            doneData(dineRecord);
                        }
        
        
                        dineFragment.currentDineBean.currentDineRecord = dineRecord;
                        dineRecord.isSelected = true;//选中
                        //刷新取餐记录
                        dineFragment.dineRecordAdapter.notifyDataSetChanged();
        
                        // Must be set before the order fragment is created, so the cached cart is
                        // fetched again for the newly selected record.
                        needGetCart = true;
                        if (tableBean != null) {//关联了底层桌位
        
                            createOrderFragment(dineRecord,true);
                        } else {
        
                            createOrderFragment(dineRecord,false);
                        }
                        //关闭其他入口
                        viewDoSomething(View.GONE);

    }

                    public void clickTakeOutOrder1(TableBean tableBean, DineRecord dineRecord) {
                        // 快速点击判断
        
                        if(System.currentTimeMillis()-clickTime<=1000){
                            return;
                        }
                        clickTime = System.currentTimeMillis();
        
                        //记录选中的桌子类型
        
                        currentTableFlag = dineRecord.table_flag;
        
                        if (!dineRecord.isAuto && unConfirmedOrderDialog != null && unConfirmedOrderDialog.isShowing()) {
                            unConfirmedOrderDialog.dismiss();
                        }
        
                        if (dineFragment.currentDineBean.currentDineRecord != null) {
                            dineFragment.currentDineBean.currentDineRecord.type = dineRecord.type;//记录是从哪里进来的（比如排卡）
                            dineFragment.currentDineBean.currentDineRecord.isSelected = false;//原来选中的置为未选中
                        }
        
                        if (tableBean != null) {//选择了桌位，就直接记录不需要重新填写相关个人信息了
                            //记录桌位的底层订单id
                            dineFragment.currentDineBean.tableBean = tableBean;
        
        
                            //记录跟进人
                            if (tableBean.pos_is_follow_list != null) {
                                addFollow(tableBean.pos_is_follow_list);
                            }
                        } else {//没有选择直接记录桌位的底层id和卡的UID
                            doneData(dineRecord);
                        }
        
        
                        dineFragment.currentDineBean.currentDineRecord = dineRecord;
                        dineRecord.isSelected = true;//选中
                        //刷新取餐记录
                        dineFragment.dineRecordAdapter.notifyDataSetChanged();
        
                        needGetCart = true;
                        if (tableBean != null) {//关联了底层桌位
        
                            createOrderFragment(dineRecord,true);
                        } else {
        
                            createOrderFragment(dineRecord,false);
                        }
                        //关闭其他入口
                        viewDoSomething(View.GONE);

    }

                    /**
                     * 将个人信息记录到tableBean中
                     *
                     * @param dineRecord
                     */
                    private void doneData(final DineRecord dineRecord) {
        
                        // An existing table bean is reused, not replaced. Fields not copied below
                        // keep values from the earlier selection.
                        if (dineFragment.currentDineBean.tableBean == null) {
                            dineFragment.currentDineBean.tableBean = new TableBean();
                        }
                        dineFragment.currentDineBean.tableBean.user_name = dineRecord.is_user_name;
                        dineFragment.currentDineBean.tableBean.phone = dineRecord.is_phone;
                        dineFragment.currentDineBean.tableBean.email = dineRecord.is_email;
                        dineFragment.currentDineBean.tableBean.address = dineRecord.is_address;
                        dineFragment.currentDineBean.tableBean.meal_pick_up_time = dineRecord.is_meal_pick_up_time;
                        dineFragment.currentDineBean.tableBean.meal_pick_up_date = dineRecord.is_meal_pick_up_date;
                        dineFragment.currentDineBean.tableBean.people = dineRecord.is_people;
                        dineFragment.currentDineBean.tableBean.is_user_name_required = dineRecord.is_user_name_required;
                        dineFragment.currentDineBean.tableBean.is_address_required = dineRecord.is_address_required;
                        dineFragment.currentDineBean.tableBean.table_id = dineRecord.table_id;
                        dineFragment.currentDineBean.tableBean.table_cate_id = dineRecord.table_cate_id;
                        dineFragment.currentDineBean.tableBean.category_name = dineRecord.category_name;
                        dineFragment.currentDineBean.tableBean.table_name = dineRecord.table_name;
                        dineFragment.currentDineBean.tableBean.pos_is_follow_id = dineRecord.pos_is_follow_id;
                        dineFragment.currentDineBean.tableBean.pos_is_follow_list = dineRecord.pos_is_follow_list;
        
                        //记录跟进人
                        if (dineRecord.pos_is_follow_list != null) {
                            addFollow(dineRecord.pos_is_follow_list);
                        }
        
                    }

                    public void clickTakeOutOrderSelected(DineRecord dineRecord) {
        
                        // While the seat chooser is showing, clicks are ignored and the table flag
                        // is left unchanged.
                        if (chooseShowNow) {//选择座位显示的时候点击不生效
                            return;
                        }
        
                        currentTableFlag = dineRecord.table_flag;
                    }

    /**
     * 解决报警
     */
    public void setResolved() {

        //如果没有网络回调
        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
            // With no network this returns silently, and the alarm stays unresolved.
            return;
        }

        UpdatePosError.UpdatePosErrorRequest errorRequest = new UpdatePosError.UpdatePosErrorRequest();
        errorRequest.stores_id = CommonFileds.currentStore.stores_id;
        errorRequest.userid = userId;
        // Needs rerrorPrinterMsg to be set to the alarm being handled. The same object is removed
        // from error_list on success.
        errorRequest.id = rerrorPrinterMsg.id;
        gson.toJson(errorRequest);


        mAPIService.updatePosError(sessionId, errorRequest).enqueue(new Callback<UpdatePosError.UpdatePosErrorResponse>() {
            @Override
            public void onResponse(Call<UpdatePosError.UpdatePosErrorResponse> call, Response<UpdatePosError.UpdatePosErrorResponse> response) {

                if (response != null) {
                    UpdatePosError.UpdatePosErrorResponse myResponse = response.body();

                    if (myResponse != null) {
                        // Only status 1 clears the alarm. The warning icon and dialog go away only
                        // once no alarms remain. Status -1 shows a prompt only if the server sent
                        // a message, and any other status is ignored.
                        if (myResponse.status == 1) {//成功
                            if (error_list != null && error_list.size() > 0) {
                                error_list.remove(rerrorPrinterMsg);
                            }
                            // The dialog is refreshed even when error_list is null.
                            callPoliceDialog.updateData(error_list);

                            //如果没有未处理完的异常报警
                            if (error_list != null && error_list.size() == 0) {
                                iv_printer_warning.setVisibility(View.GONE);
                                AnimationUtils.clearAnimation(iv_printer_warning);
                                //消失异常报警的dialog
                                if (callPoliceDialog.isShowing()) {
                                    callPoliceDialog.dismiss();
                                }
                            }
                        } else if (myResponse.status == -1) {//失败
                            String msg = myResponse.msg;
                            if (msg != null) {
                                promptDialog.showDialog(10, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdatePosError.UpdatePosErrorResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

                    //获取未确认的点菜单
                    public void getUnConfirmedOrders() {
        //如果没有网络回调
        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
            return;
        }

        GetQRFlagList.GetQRFlagListRequest qrFlagListRequest = new GetQRFlagList.GetQRFlagListRequest();
        qrFlagListRequest.stores_id = CommonFileds.currentStore.stores_id;
        qrFlagListRequest.userid = userId;
        gson.toJson(qrFlagListRequest);


        mAPIService.getQRFlaglistNum(sessionId, qrFlagListRequest).enqueue(new Callback<GetQRFlagList.GetQRFlagListNumResponse>() {
            @Override
            public void onResponse(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Response<GetQRFlagList.GetQRFlagListNumResponse> response) {

                if (response != null) {
                    GetQRFlagList.GetQRFlagListNumResponse myResponse = response.body();

                    if (myResponse != null) {
                        if (myResponse.status == 1) {//成功

                            int read_status_num = myResponse.read_status_num;

                            //有未读的订单
                            if (!isCustomerService && read_status_num > 0) {
                                // Each order-type alert setting defaults to on when it has never
                                // been saved.
                                boolean t1 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type1", true);
                                boolean t2 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type2", true);
                                boolean t3 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type3", true);
                                boolean t4 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type4", true);
                                boolean t5 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type5", true);
                                if (t1 || t2 || t3 || t4 || t5) {
                                    int read_status_num_1 = myResponse.read_status_num_1;
                                    int read_status_num_2 = myResponse.read_status_num_2;
                                    int read_status_num_3 = myResponse.read_status_num_3;
                                    int read_status_num_5 = myResponse.read_status_num_5;
                                    // The ring plays only if an enabled type among 1, 2, 3 and 5
                                    // has a positive count. The type-4 setting only takes part in
                                    // the outer check.
                                    if ((t1 && read_status_num_1 > 0) || (t2 && read_status_num_2 > 0) || (t3 && read_status_num_3 > 0) || (t5 && read_status_num_5 > 0)) {
                                        int unReadCount = CommonUtils.getUnReadCount(context, myResponse);
                                        MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, "你有" + unReadCount + "个订单未读,请尽快处理");
                                    }
                                }
                            }

                            updateUnConfirmedCount(myResponse);

                            //更新dialog的未确认订单
                            unConfirmedOrderDialog.updateCount(myResponse);

                            //判断打印机是否有异常
                            if (CommonFileds.isPad) {
                                error_list = myResponse.error_list;
                                //有异常
                                if (error_list != null && error_list.size() > 0) {
                                    iv_printer_warning.setVisibility(View.VISIBLE);
                                    //设置报警闪烁
                                    AnimationUtils.flicker(iv_printer_warning);
                                    // The alarm sound repeats on every poll while any printer
                                    // error remains.
                                    MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, "打印机出现异常，请立即处理");
                                    callPoliceDialog.updateData(error_list);
                                } else {
                                    iv_printer_warning.setVisibility(View.GONE);
                                    AnimationUtils.clearAnimation(iv_printer_warning);
                                    //消失异常报警的dialog
                                    if (callPoliceDialog.isShowing()) {
                                        callPoliceDialog.dismiss();
                                    }
                                }
                            }

                        } else {
                            // Any status other than 1 clears the badge, the same as having no
                            // orders.
                            updateUnConfirmedCount(null);
                        }
                    }
                }
            }

            // A failed poll is ignored, so the badge and alarms keep their last state.
            @Override
            public void onFailure(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Throwable t) {
            }
        });
    }

    /**
     * @param myResponse 返回0或者null都相当于没订单
     */
    public void updateUnConfirmedCount(GetQRFlagList.GetQRFlagListNumResponse myResponse) {
        //未读的数量
        int unReadCount = 0;
        // A null response counts as zero unread orders, which hides and stops the badge.
        if (myResponse != null) {
            unReadCount = CommonUtils.getUnReadCount(context, myResponse);
        }
        if (unReadCount > 0) {
            AnimationUtils.flicker(tv_confirmed_count);
            tv_confirmed_count.setText(unReadCount + "");
            tv_confirmed_count.setVisibility(View.VISIBLE);
        } else {
            tv_confirmed_count.setText("");
            tv_confirmed_count.setVisibility(View.GONE);
            AnimationUtils.clearAnimation(tv_confirmed_count);
        }
    }

    /**
     * 跳转到选择会员页面，记录当前要关联会员的record
     */
    public void goAssociateMember(DineRecord dineRecord, String msg) {
        // The record is kept in a field because the member chosen in SelectMemberActity comes back
        // later through the activity result.
        associateMemberRecord = dineRecord;
        Intent intent = new Intent(this, SelectMemberActity.class);
        intent.putExtra("searchMsg", msg);
        // Request code 101 must match the code checked when the result returns.
        startActivityForResult(intent, 101);
    }

                    /**
                     * 设置关联的会员信息,到Dinerecord中
                     */
                    private void associateMemberRecord(DineRecord dineRecord, MemberResponse.MemberBean bean) {
                        // Either argument being null leaves the record unchanged.
                        if (dineRecord == null || bean == null) {
                            return;
                        }
                        // The network is checked before any change, so offline the address is
                        // never updated.
                        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
                            MyToast.showToastInCenter(context, str_bad_net);
                            return;
                        }
        
                        //配送地址
                        final String address = bean.belongings_selfkeep.trim();
        
                        updateRecordAddress(dineRecord, address);
    }

}
