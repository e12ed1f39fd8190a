package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.JiaoqiTipPromptDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.LockLeave;
import com.jalridor.pos.dine.dinebean.LockSwitch;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.meal.FlavorAdapter;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private ArrayList<LocalCartBean> transferdBeans;//用于打印的已转订单数据
    public ArrayList<LocalCartBean> transferChoosedBeans;
    /**
     * Column widths passed to printThreeData2 for the quantity and price columns.
     */
    private int maxMiddle,maxRight;

    public View view_flavor;
    private TextView tv_mark;
    private DrawableEditText et_flavor;
    private RecyclerView recycleView_flavor;
    private FlavorAdapter flavorAdapter;
    private FlavorAdapter flavorAdapter_store;
    private TextView tv_shop_common,tv_dian_common;
    private Button btn_sure;
    public Button btn_transfer;
    private Context context;
    private PromptDialog promptDialog;
    private JiaoqiTipPromptDialog jiaoqiTipPromptDialog;
    public DineChoosedAdapter choosedAdapter;
    private LinearLayout mFloatLayout;
    WindowManager mWindowManager;

    boolean closeFraFlag;

    private ImageView iv_current_price_goods,iv_current_price;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private Gson gson;
    private DataBaseHelper dataBaseHelper;
    public List<TangShiTag> alTangshiTagAll;
    public List<TangShiTag> alTangshiTagAll_store;
    private boolean isNew;
    String stores_id;
    public boolean clickPrintOrder;
    private CartDetails4.LockInfo lock_info;
    public int pay_type;
    public boolean operTransferSubmit;
    private boolean is_click_float_dialog;//是否有点击浮动界面

    private String getGoodsStr(StringBuffer sb) {
        // The caller's buffer is reused and cleared first, so its previous content is lost.
        sb.setLength(0);
        PrintUtils.getDividerStr(context);
        for (int i = 0; i < transferdBeans.size(); i++) {
            LocalCartBean bean = transferdBeans.get(i);
            // Unit price depends on the customer and on the base, rent and promotion prices,
            // multiplied by quantity.
            String priceResult = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,bean.base_price, bean.rent_price, bean.cuxiao_price) * bean.goods_qty));

            String goods_name = PrintUtils.resetMenuGoodsName(bean);
            sb.append(PrintUtils.printThreeData2(dineActivity, "□ " + goods_name, bean.goods_qty + " " + bean.sale_unit_name, priceResult, maxMiddle,maxRight, false) + "\n");

            //按重量计价反显数据
            if (bean.weightqty > 0 && bean.weightprc > 0) {
                String currencyResult = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " + CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                sb.append(currencyResult + "\n");
            }

            //餐饮规格反显数据
            if (bean.dietTypeBeans != null && bean.dietTypeBeans.size() > 0) {
                for (DietTypeBean bean1 : bean.dietTypeBeans) {
                    if (bean1.sm_rule_list != null && bean1.sm_rule_list.size() > 0) {
                        for (FoodTypeBean bean2 : bean1.sm_rule_list) {
                            // Spec quantities scale with the item quantity. A spec count of 2 on 3
                            // items prints and prices 6.
                            priceResult = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,bean2.shop_price, bean2.rent_price, 0) * bean2.count*bean.goods_qty));
                            sb.append(PrintUtils.printThreeData2(dineActivity, "□ * " + bean2.goods_name, CommonUtils.getWeightFormat1(bean2.count*bean.goods_qty) + " " + bean2.sale_unit_name, priceResult, maxMiddle,maxRight, false) + "\n");
                            if (bean2.str_specification != null && bean2.str_specification.trim().length() > 0) {
                                sb.append("  " + bean2.str_specification.trim() + "\n");
                            }
                        }
                    }
                }
            }

            if (bean.str_goods_tags != null && bean.str_goods_tags.trim().length() > 0) {
                // "remark：" (full-width colon) in the tag text is rewritten as "【remark】" for the
                // ticket.
                sb.append(bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】"));
                sb.append("\n");
            }

            if (i != transferdBeans.size() - 1) {
                sb.append("\n");
            }

        }
        sb.append("\n");
        // The loop leaves a blank line only between items. The "\n" appended above is cut off
        // again here. With no items, sb is "\n", this gives "", and the check below turns it into
        // a single "\n".
        String print_goods_str = sb.substring(0, sb.lastIndexOf("\n"));
        if (!print_goods_str.endsWith("\n")) {
            print_goods_str = print_goods_str + "\n";
        }
        return print_goods_str;
    }

    public void showFlavorView(Object obj, boolean isNew) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()){
            return;
        }
        ArrayList<TangShiTag> alTags = null;
        try {
            // The selected item's tags come from the local goods table. If the item is no longer
            // there, the panel is hidden and nothing else changes, including isNew.
            QueryBuilder queryBuilder = dataBaseHelper.getLastDao(GoodsBean.class).queryBuilder();
            if (choosedAdapter != null && choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
                queryBuilder.where().eq("goods_id", choosedAdapter.selectedBean.goods_id);
                GoodsBean goodbean = (GoodsBean) queryBuilder.queryForFirst();
                if (goodbean == null) {
                    view_flavor.setVisibility(View.GONE);
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_un_searched_goods);
                    return;
                }
                alTags = gson.fromJson(goodbean.tangshi_tag_str, new TypeToken<List<TangShiTag>>() {
                }.getType());
            }
        } catch (Exception e) {
            view_flavor.setVisibility(View.GONE);
            MyToast.showToastInCenter(dineActivity, e.getMessage());
            return;
        }
        this.isNew = isNew;
        mobileVertical();
        view_flavor.setVisibility(View.VISIBLE);
        alTangshiTagAll.clear();
        try {
            if (obj instanceof GoodsBean) {
                GoodsBean goodsBean = ((GoodsBean) obj);
                tv_mark.setText(goodsBean.goods_name + " " + dineActivity.str_remarks);

                // A non-empty json_tag_all on a GoodsBean replaces the tags read from the
                // database.
                if (goodsBean.json_tag_all != null && !goodsBean.json_tag_all.equals("")) {
                    alTags = gson.fromJson(goodsBean.json_tag_all, new TypeToken<List<TangShiTag>>() {
                    }.getType());
                }
                // The price-change icons appear only for items that are not weighed and allow
                // price changes at the POS.
                if (goodsBean.is_weigh == 0 && goodsBean.is_pos_change_price == 1) {
                    iv_current_price_goods.setVisibility(View.VISIBLE);
                    iv_current_price.setVisibility(View.VISIBLE);
                } else {
                    iv_current_price_goods.setVisibility(View.GONE);
                    iv_current_price.setVisibility(View.GONE);
                }
            } else if (obj instanceof LocalCartBean) {
                LocalCartBean localCartBean = ((LocalCartBean) obj);
                tv_mark.setText(localCartBean.goods_name + " " + dineActivity.str_remarks);
                // The existing cart note is loaded with the cursor at its end, so taps on tags
                // append to it.
                if (localCartBean != null && localCartBean.str_cart_goods_tags != null
                        && localCartBean.str_cart_goods_tags.length() > 0) {
                    String str_goods_tags = localCartBean.str_cart_goods_tags;
                    et_flavor.setText(str_goods_tags);
                    et_flavor.requestFocus();
                    et_flavor.setSelection(str_goods_tags.length());
                } else {
                    et_flavor.setText("");
                    et_flavor.requestFocus();
                    et_flavor.setSelection(0);
                }
                if (localCartBean.is_weigh == 0 && localCartBean.is_pos_change_price == 1) {
                    iv_current_price_goods.setVisibility(View.VISIBLE);
                    iv_current_price.setVisibility(View.VISIBLE);
                } else {
                    iv_current_price_goods.setVisibility(View.GONE);
                    iv_current_price.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            view_flavor.setVisibility(View.GONE);
            MyToast.showToastInCenter(dineActivity, e.getMessage());
        }
        // If no tag source gave a list, an empty one is used, and the shop tag header is hidden.
        if (alTags == null) {
            alTags = new ArrayList<>();
        }
        getGoodTag();
        if (alTags.size() == 0) {
            tv_shop_common.setVisibility(View.GONE);

        } else {
            tv_shop_common.setVisibility(View.VISIBLE);
        }
        alTangshiTagAll.addAll(alTags);

        flavorAdapter = new FlavorAdapter(dineActivity, alTangshiTagAll, this);
        recycleView_flavor.setAdapter(flavorAdapter);
        flavorAdapter.notifyDataSetChanged();
        getStoresTag();
    }

    /**
     * 刷新本店公仓刻录
     */
    private void storeCommonAdapterRefresh(List<TangShiTag> tangshi_stores_tag, String tangshi_stores_tag_str) {
        alTangshiTagAll_store.clear();
        // The activity's cached store tags take precedence over both arguments. Returning early
        // keeps the header visible.
        if (dineActivity != null && dineActivity.dineactivity_alTangshiTagAll_store != null
                && dineActivity.dineactivity_alTangshiTagAll_store.size() > 0) {
            alTangshiTagAll_store.addAll(dineActivity.dineactivity_alTangshiTagAll_store);
            flavorAdapter_store.notifyDataSetChanged();
            tv_dian_common.setVisibility(View.VISIBLE);
            return;
        }
        if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
            alTangshiTagAll_store.addAll(tangshi_stores_tag);
            flavorAdapter_store.notifyDataSetChanged();
        } else if (tangshi_stores_tag_str != null && tangshi_stores_tag_str.length() > 0) {
            List<TangShiTag> list = gson.fromJson(tangshi_stores_tag_str, new TypeToken<List<TangShiTag>>() {
            }.getType());
            alTangshiTagAll_store.addAll(list);
            flavorAdapter_store.notifyDataSetChanged();
        }

        if (alTangshiTagAll_store.size() == 0) {
            tv_dian_common.setVisibility(View.GONE);

        } else {
            tv_dian_common.setVisibility(View.VISIBLE);
        }
    }

    public void addToEditText(String flavor) {
        String dishes = et_flavor.getText().toString();
        if (et_flavor.hasFocus()) {
            int index = et_flavor.getSelectionStart();
            Editable editable = et_flavor.getEditableText();
            // A cursor strictly inside the text inserts the tag there with no separator. A cursor
            // at the end, or no selection, appends it after a space when the text is not empty.
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, flavor);

            } else {
                if (dishes != null && dishes.length() > 0) {
                    editable.append(" " + flavor);
                } else {
                    editable.append(flavor);
                }
            }
        } else {
            // Without focus, the tag is appended after a space, the text is replaced, and the
            // cursor moves to the end.
            if (dishes != null && dishes.length() > 0) {
                dishes += " ";
                dishes += flavor;
            } else {
                dishes = flavor;
            }
            et_flavor.setText(dishes);
            et_flavor.clearFocus();
            et_flavor.requestFocus();
            et_flavor.setSelection(dishes.length());
        }

    }


    /**
     * 提示是否删除已转入厨房的记录
     */
    public void operTransferdTip(LocalCartBean dataBean, Object position) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()){
            return;
        }
        // Items with cartstatus_id 1 get the transferred-to-kitchen warning. Others get an
        // HTML-formatted delete prompt naming the goods. Both use dialog id 3 and pass position
        // through.
        if (dataBean.cartstatus_id == 1) {
            // Cleared before either prompt opens, so a confirm here is not taken as a transfer
            // submit.
            operTransferSubmit = false;
            promptDialog.showDialog(3, position, null, dineActivity.str_opertransferd_tip, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            operTransferSubmit = false;
            String goods_name = dataBean.goods_name;
            String msg = context.getString(R.string.str_del_member, goods_name);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(3, position, null, msg, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    public void closeTip() {
        try {
            DineChooseFragment chooseFragment = DineChooseFragment.this;
            dineActivity.dineFragment.currentDineBean.lastFragment = chooseFragment;
            // 获取所有需要转出的项目
            getTransferChoosedBeansNoAdapter();

            // Records of type 2 skip the kitchen checks entirely and only change the table and go
            // back.
            if (customerBean.currentDineRecord.type != 2) {
                String transfer_kitchen_way = LocalPreference.getInstance(context).getString("transfer_kitchen_way");
                // 转厨方式-》net
                if (transfer_kitchen_way != null && transfer_kitchen_way.equals("net")) {
                    if (transferChoosedBeans.size() > 0) {
                        transferToKitchen(false, true);
                    } else {
                        dineActivity.dineFragment.doChangeTable();
                        dineActivity.changeAndBack();
                        promptDialog.setCanceledOnTouchOutside(false);
                    }
                } else {
                    if (transferChoosedBeans.size() > 0) {
                        closeFraFlag = true;
                        boolean only_cai;
                        try {
                            int pay_type_cd = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
                            int orderStatus = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
                            int pay_id = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id;

                            // pay_id 10 with status 1 counts as paid, in addition to pay_type 1
                            // with status 5 or 6.
                            boolean usCarAsdfd = pay_id == 10 && (orderStatus == 1);

                            boolean payed = pay_type_cd == 1 && (orderStatus == 5 || orderStatus == 6 || usCarAsdfd);

                            only_cai = payed;
                        } catch (Exception e) {
                            only_cai = false;
                        }
                        // Paid orders, locked tables and noPassKitchenBack() all leave without
                        // asking. Only the remaining cases show the prompt listing the items not
                        // yet sent to the kitchen.
                        if (only_cai || locked() || noPassKitchenBack()) {
                            dineActivity.changeAndBack();
                        } else {
                            String msg = context.getString(R.string.str_has_no_kitchen_tip, getAlNamesStr());
                            jiaoqiTipPromptDialog.showDialog(msg, CommonFileds.DialogType.TYPE_OTHER_CONFIRM);
                        }
                    } else {
                        dineActivity.changeAndBack();
                    }
                }
            } else {
                dineActivity.dineFragment.doChangeTable();
                dineActivity.changeAndBack();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void backLastPage() {
        // The first back after printing is consumed here: the flag is reset and the page stays
        // open. The next back proceeds.
        if (clickPrintOrder) {
            clickPrintOrder = false;
            return;
        }
        if (dineActivity.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
            dineActivity.dineFragment.doChangeTable();
        } else if (!dineActivity.is_callback && !customerBean.currentDineRecord.isAuto) {
            dineActivity.getUnConfirmedOrders();
        }
        dineActivity.changeAndBack();
    }

    /**
     * 移除悬浮框
     */
    public void closeMFloatLayout() {
        if (mFloatLayout != null) {
            try {
                // WindowManager.removeView throws if the view is not attached, for example on a
                // second call, since mFloatLayout is kept. The flag is set only when removal
                // succeeds.
                mWindowManager.removeView(mFloatLayout);
                is_click_float_dialog = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 通知服务器离开当前桌的锁
     */
    public void doneLockLeave() {
        LockLeave.LockLeaveRequest request = new LockLeave.LockLeaveRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.pos_id = CommonFileds.currentPos.pos_id;
        // lock_id is sent only when a positive one is held; otherwise the request field keeps its
        // default.
        if (lock_info != null && lock_info.lock_id > 0) {
            request.lock_id = lock_info.lock_id;
        }
        gson.toJson(request);
        Call<BaseResponse> call = dineActivity.mAPIService.lockLeave(dineActivity.sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse responseT = response.body();
                if (responseT != null) {
                    // Status -5 means the session is no longer valid, so the user is sent to log
                    // in again.
                    if (responseT.status == -5) {
                        MyToast.showToastInCenter(dineActivity, responseT.msg);
                        CommonUtils.reLogin(dineActivity);
                    } else if (responseT.status == 1) {
                        Log.e("LEAVE", request.table_flag + "");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 从无锁切换到有锁
     */
    private void fromUnlockToLock() {
        LockSwitch.LockSwitchRequest request = new LockSwitch.LockSwitchRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.pos_id = CommonFileds.currentPos.pos_id;
        if (lock_info != null && lock_info.lock_id > 0) {
            request.lock_id = lock_info.lock_id;
        }
        gson.toJson(request);
        Call<LockSwitch.LockSwitchResponse> call = dineActivity.mAPIService.lockSwitch(dineActivity.sessionId, request);
        call.enqueue(new Callback<LockSwitch.LockSwitchResponse>() {
            @Override
            public void onResponse(Call<LockSwitch.LockSwitchResponse> call, Response<LockSwitch.LockSwitchResponse> response) {
                LockSwitch.LockSwitchResponse responseT = response.body();
                if (responseT != null) {
                    if (responseT.status == -5) {
                        MyToast.showToastInCenter(dineActivity, responseT.msg);
                        CommonUtils.reLogin(dineActivity);
                    } else if (responseT.status == 1) {
                        // A success without lock_info clears the local lock. Other statuses keep
                        // it and only show the server message if there is one.
                        if (responseT.lock_info != null) {
                            refreshLockMsg(responseT.lock_info);
                        } else {
                            lock_info = null;
                        }
                    } else {
                        if (responseT.msg != null && responseT.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, responseT.msg.trim());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<LockSwitch.LockSwitchResponse> call, Throwable t) {
                // A failed switch drops the local lock info.
                lock_info = null;
            }
        });
    }

    /**
     * When btn_sure does not exist, the same enable state and background go to btn_transfer
     * instead.
     */
    private void setBtnsureEnable(boolean flag) {
        if (btn_sure != null) {
            if (flag) {
                btn_sure.setEnabled(true);
                btn_sure.setBackgroundResource(R.drawable.bg_f7b500);
            } else {
                btn_sure.setEnabled(false);
                btn_sure.setBackgroundResource(R.drawable.bg_disable);
            }
        } else {
            if (flag) {
                btn_transfer.setEnabled(true);
                btn_transfer.setBackgroundResource(R.drawable.bg_f7b500);
            } else {
                btn_transfer.setEnabled(false);
                btn_transfer.setBackgroundResource(R.drawable.bg_disable);
            }
        }

    }


}
