package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetCurrentPriceDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.popup.LockMorePopupWindow;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.custom.popup.ShowMsgPopupWindow;
import com.jalridor.pos.custom.popup.TagSettingPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 堂食点菜页面
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private long askTime;

    private CartDetails.IndexInfo index_info;

    public boolean isImgView; //是否是图片显示
    public boolean isCartPressed; //购物车是否处于按下状态
    private List<GoodsBean> goodsBeans; //从本地加载的菜品
    public CustomerDineBean customerBean;//顾客信息
    private View view_more_options, pop_layout_lock;
    public RelativeLayout ll_right;
    private LinearLayout ll_left;
    private RecyclerView rv_category; //商品分类
    private XRefreshView xRefreshView; //新的下拉刷新控件
    public DineChoosedAdapter choosedAdapter; //已点菜品列表
    private GoodsAdapter goodsAdapter; //菜品列表
    public GoodsBean addNowGoodBean; //当前加入菜品
    private LockMorePopupWindow lockMorePopupWindow;
    private MoreOptionsPopupWindow moreOptionsPopupWindow;
    public ArrayList<LocalCartBean> choosedBeans; //已点菜集合的操作
    public ArrayList<LocalCartBean> transferChoosedBeans; //已点菜加菜的集合的操作
    private ArrayList<LocalCartBean> transferdBeans; //已转菜的集合
    private DineActivity dineActivity;
    private TextView tv_detailed; //明细
    private ShowMsgPopupWindow showMsgPopupWindow;
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;  //修改桌台人数和客户备注对话框
    private ShareDialog shareDialog;
    private LinearLayout ll_place_order;
    private LinearLayout ll_show_type;
    private LinearLayout ll_replenish; //加餐
    public boolean isEdit; //是否是编辑状态
    WindowManager mWindowManager;

    private LinearLayout ll_member_firstpay; //会员

    public int pay_type;

    private TextView tv_clear;
    private ImageView iv_more, iv_lock_more, iv_change, iv_home, iv_food_back;
    public SetCurrentPriceDialog setCurrentPriceDialog; //临时调价

    private PromptDialog promptDialog; //温馨提示对话框
    private Boolean is_split_del;
    public View view_meal, view_flavor;


    private TextView tv_meal_delete;

    private TagSettingPopupWindow popupWindow;
    private String insideGoodsFlag;
    private boolean is_click_float_dialog; //记录是否可以点击大小窗口
    private LinearLayout mFloatLayout;
    private String str_exchange_rate, str_commission, str_pay_money2, str_handling_rate;

    private Context context;
    private DrawerLayout drawerLayout;
    public boolean clickSwitch; //true：切台 false:未点击切台
    public boolean operTransferSubmit; //true：已提交 false:未提交
    public boolean isReplenish; //判断是加餐订单还是原始订单

    private DrawableEditText et_flavor;
    public EditText et_search; //搜索框
    public GoodsBean currentMealBean; //套餐编辑对象，用来编辑套餐是否可以提交

    public boolean clickPrintOrder;
    //菜品列表
    private TextView tv_category; //分类文本视图
    /**
     * 0 is the value the home button sets when no category is open.
     */
    private int currentCateId = 0;
    public ArrayList<String> insideGoodsList;
    public boolean localKitchen;

    public HashMap<String, String> hmGoodsUpdateTimeStr;//记录数量变化时间

    public List<String> alNames; //不能堂食加菜商品

    private Gson gson;

    private Handler handler;

    private boolean isClickHome;

    /**
     * 切换
     */
    private class GoodsThread extends Thread {
        private int pos_cate_id;

        public GoodsThread(int pos_cate_id) {
            this.pos_cate_id = pos_cate_id;
        }

        @Override
        public void run() {
            // The shared list is emptied before refilling. With a category id of 0 or less it
            // stays empty and the grey background is used.
            goodsBeans.clear();

            if (pos_cate_id > 0) {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
                List<GoodsBean> beans = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
                if (beans != null) {
                    goodsBeans.addAll(beans);
                }
            } else {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
            }

            // Message 1 is posted after delayMillis even when nothing was loaded.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    WindowManager.LayoutParams wmParams;

    @Override
    public void onClick(View v) {
        closeMFloatLayout();
        // While ordering is disabled, every click is ignored after the float layout closes.
        if (!ll_place_order.isEnabled()) return;
        // No click sound is played for these three ids.
        if (v.getId() != R.id.ll_show_type && v.getId() != R.id.view_input && v.getId() != R.id.ll_food_location) {
            CommonUtils.playButtonClickSound(dineActivity);
        }
        // On a pad with the edit panel showing, only the ids listed here are handled; any other
        // click falls to the else branch and shakes whichever of the flavor or meal panel is
        // visible. On other devices every click passes.
        if (v.getId() == R.id.view_meal || v.getId() == R.id.tv_meal_delete ||
                v.getId() == R.id.tv_meal_cancel || v.getId() == R.id.tv_meal_add ||
                v.getId() == R.id.tv_meal_flavor || v.getId() == R.id.iv_edit_meal_remark || v.getId() == R.id.tv_mark_cancel
                || v.getId() == R.id.tv_mark_confirm || v.getId() == R.id.iv_current_price
                || v.getId() == R.id.iv_current_price_goods || v.getId() == R.id.tv_goods_common
                || v.getId() == R.id.tv_stores_common || v.getId() == R.id.ll_change
                || v.getId() == R.id.tv_colon_falvar || v.getId() == R.id.tv_zero_falvar
                || v.getId() == R.id.ll_rollback_falvar || v.getId() == R.id.iv_dinechoose_remark_voice
                || v.getId() == R.id.ll_remark_more || !isEditShowing()
                || !CommonFileds.isPad) {
            //备注输入框内容
            String tangshi_tv = et_flavor.getText().toString();
            switch (v.getId()) {
                case R.id.ff_print: //出单
                    if (drawerLayout != null) {
                        this.drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.iv_cart: //购物车
                case R.id.rl_cart_bottom:
                    ll_left.setVisibility(View.VISIBLE);
                    ll_right.setVisibility(View.GONE);
                    isCartPressed = true;
                    choosedAdapter.notifyDataSetChanged();
                    // Message 7 is posted two seconds after the cart opens.
                    handler.sendEmptyMessageDelayed(7, 2000L);
                    break;
                case R.id.tv_share: //分享
                    String tableSn = customerBean.currentDineRecord.table_flag_sn;
                    int table_flag = customerBean.currentDineRecord.table_flag;
                    String qrUrl = CommonUtils.getQRUrl(tableSn);
                    // eamil and phoneNum come from index_info. email and def_mobilenum come from
                    // the member. Both pairs go to the dialog.
                    String eamil = "";
                    String phoneNum = "";
                    if (index_info != null) {
                        eamil = index_info.eamil;
                        phoneNum = index_info.phone;
                    }

                    MemberResponse.MemberBean memberBean = null;
                    // A member is used only when memappid is above 0. Otherwise null is passed and
                    // the member email and mobile stay empty.
                    if (customerBean.currentRecord.memberBean != null && customerBean.currentRecord.memberBean.memappid > 0) {
                        memberBean = customerBean.currentRecord.memberBean;
                    }
                    String email = "";
                    String def_mobilenum = "";
                    if (memberBean != null) {
                        email = memberBean.e_mail;
                        def_mobilenum = memberBean.def_mobilenum;
                    }
                    shareDialog.showDialog(qrUrl, eamil, phoneNum, email, def_mobilenum, memberBean, table_flag);
                    break;
                case R.id.ll_change:
                    popupWindow.showPopupWindow(v, iv_change);
                    break;
                case R.id.tv_stores_common:
                    storeCommon(tangshi_tv);
                    break;
                case R.id.tv_goods_common:
                    goodCommon(tangshi_tv);
                    break;
                case R.id.iv_edit_meal_remark: //菜品备注
                case R.id.tv_meal_flavor:
                    // isEdit decides which bean the flavor view edits: the selected cart row, or
                    // the item about to be added.
                    if (isEdit) { //编辑
                        showFlavorView(choosedAdapter.selectedBean, false);
                    } else { //加入购物车
                        showFlavorView(addNowGoodBean, true);
                    }
                    break;
                case R.id.iv_current_price_goods: //临时调价 已点菜品
                    // The meal editor bean is reset before the price dialog opens for a cart row.
                    resetCurrentMealBean();
                    setCurrentPriceDialog.showDialog(choosedAdapter.selectedBean, choosedAdapter.selectedBean.goods_name, dineActivity.str_rmb_flag);
                    break;
                case R.id.iv_current_price:
                    setCurrentPriceDialog.showDialog(currentMealBean, null, dineActivity.str_rmb_flag);
                    break;
                case R.id.iv_dinechoose_remark_voice: //语音转文字
                    CommonUtils.setSelectIndex(et_flavor);
                    dineActivity.voiceToFont(et_flavor);
                    break;
                case R.id.tv_meal_add: //确定并加入购物车
                    if (currentMealBean != null) {
                        // The chosen dine price plus priceChange. For example, 30 with a
                        // priceChange of -35 gives -5, which is rejected, and the meal is not
                        // added.
                        double currentPrice = CommonUtils.getCurrentDinePrice(customerBean, currentMealBean.shop_price,
                                currentMealBean.rent_price, currentMealBean.cuxiao_price) + currentMealBean.priceChange;
                        if (currentPrice < 0) {
                            promptDialog.showDialog(dineActivity.str_tips15_1 + dineActivity.str_rmb_flag + CommonUtils.doubleToString2(currentPrice)
                                    + "，" + dineActivity.str_tips15, CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }

                        ArrayList<DietTypeBean> beans = new ArrayList<>();
                        for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
                            DietTypeBean bean = currentMealBean.sm_rule.get(i);
                            if (bean.sm_rule_list != null) {
                                ArrayList<FoodTypeBean> foodTypeBeans = new ArrayList<>();
                                for (FoodTypeBean typeBean : bean.sm_rule_list) {
                                    if (typeBean.count > 0) {
                                        // Keys use the form goods_itemid-goods_id. An item whose
                                        // key is in insideGoodsList skips the sold-out and
                                        // specification checks and is also not copied into the
                                        // rule group that goes to the cart.
                                        if (!insideGoodsList.contains(typeBean.goods_itemid + "-" + typeBean.goods_id)) {
                                            SellOutGoods.SellOutGoodsBean soldBean = CommonUtils.getSellOutGoodsBean(typeBean.goods_itemid + "-" + typeBean.goods_id);
                                            if (soldBean != null) {
                                                scrollTo(bean, i);
                                                // Status 1 passes. Any other status stops the whole
                                                // add. Status -5 keeps the item key in
                                                // insideGoodsFlag and opens confirm dialog 3. Any
                                                // other status shows the reason text.
                                                if (soldBean.status != 1) {
                                                    dineActivity.promptDialog.setUseHtml(true);
                                                    if (soldBean.status == -5) {
                                                        insideGoodsFlag = soldBean.goods_itemid + "-" + soldBean.goods_id;
                                                        dineActivity.promptDialog.showDialog(3, context.getString(R.string.str_sold_out_tips3, typeBean.goods_name)
                                                                , CommonFileds.DialogType.TYPE_CONFIRM);
                                                    } else {
                                                        dineActivity.promptDialog.showDialog(context.getString(R.string.str_sold_out_tips1, typeBean.goods_name, soldBean.reason)
                                                                , CommonFileds.DialogType.TYPE_PROMPT);
                                                    }

                                                    return; //如果有沽清商品直接拦截
                                                }
                                            }

                                            //套餐商品带创建配菜的商品并且当前商品为套餐商品
                                            if (bean.is_gather == 1 && typeBean.is_set_meal == 1) {
                                                GoodsBean gatherGoodsBean = CommonUtils.getDynamicOptionData(context, bean, typeBean.goods_id);
                                                if (gatherGoodsBean != null && gatherGoodsBean.sm_rule != null) {
                                                    HashMap<String, DietTypeBean> map = new HashMap<>();
                                                    if (typeBean.rule_list_gather != null) {
                                                        for (DietTypeBean rule_list_gather : typeBean.rule_list_gather) {
                                                            // Rules are matched by id and name joined together,
                                                            // so rule id 7 named "Sauce" gives the key "7Sauce".
                                                            // The lookup at the required-rule check must build
                                                            // the key the same way.
                                                            map.put(rule_list_gather.set_meal_rule_id + rule_list_gather.set_meal_rule_name, rule_list_gather);
                                                        }
                                                    }

                                                    for (DietTypeBean dynamicType : gatherGoodsBean.sm_rule) {
                                                        if (dynamicType.select_min > 0) { //是否必选
                                                            DietTypeBean chooseDynamicType = map.get(dynamicType.set_meal_rule_id + dynamicType.set_meal_rule_name);
                                                            if (chooseDynamicType == null || chooseDynamicType.set_meal_list_gather == null
                                                                    || chooseDynamicType.set_meal_list_gather.size() < dynamicType.select_min) {
                                                                scrollTo(bean, i);
                                                                promptDialog.setUseHtml(true);
                                                                promptDialog.showDialog(context.getString(R.string.str_select_specification_tips, typeBean.goods_name), CommonFileds.DialogType.TYPE_PROMPT);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // The Gson round trip builds a new FoodTypeBean, so
                                            // later edits to the cart copy do not reach the bean
                                            // the meal editor still holds.
                                            FoodTypeBean newFoodType = gson.fromJson(gson.toJson(typeBean), FoodTypeBean.class);
                                            foodTypeBeans.add(newFoodType);
                                        }
                                    }
                                }

                                // A group with no item counted above 0 is left out of beans, but
                                // its min/max check below still runs.
                                if (foodTypeBeans.size() > 0) {
                                    DietTypeBean newDietType = new DietTypeBean();
                                    newDietType.goods_id = bean.goods_id;
                                    newDietType.set_meal_rule_id = bean.set_meal_rule_id;
                                    newDietType.set_meal_rule_name = bean.set_meal_rule_name;
                                    newDietType.select_min = bean.select_min;
                                    newDietType.select_max = bean.select_max;
                                    newDietType.sm_rule_count = bean.sm_rule_count;
                                    newDietType.sm_rule_list = foodTypeBeans;
                                    newDietType.strSelected = bean.strSelected;
                                    newDietType.priceSelected = bean.priceSelected;
                                    newDietType.selectCount = bean.selectCount;
                                    newDietType.force_new_page=bean.force_new_page;
                                    newDietType.page_num=bean.page_num;
                                    beans.add(newDietType);
                                }

                                // This check uses bean.selectCount, not the number of items copied
                                // above. It runs only for groups with a non-null sm_rule_list. For
                                // example, select_min 2 with selectCount 1 shows a toast with 2
                                // and the rule name filled in, and nothing is added.
                                if (bean.selectCount < bean.select_min) {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_meal_min.replace(CommonFileds.FLAG_INT + "", bean.select_min + "")
                                            .replace(CommonFileds.FLAG_STRING, bean.set_meal_rule_name));
                                    return;
                                } else if (bean.selectCount > bean.select_max) {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_meal_max.replace(CommonFileds.FLAG_INT + "", bean.select_max + "")
                                            .replace(CommonFileds.FLAG_STRING, bean.set_meal_rule_name));
                                    return;
                                }
                            }
                        }

                        // A visible delete button means an existing cart meal is being edited, so
                        // it is updated. Otherwise the meal is added as a new entry.
                        if (tv_meal_delete.getVisibility() == View.VISIBLE) {
                            showLeftView();
                            updateMeal(beans, currentMealBean);
                        } else {
                            addGoodsToCart(beans, currentMealBean);
                        }
                    }
                    break;
                case R.id.tv_meal_delete: //套餐删除菜品
                    // is_split_del must be assigned before this runs, since unboxing a null
                    // Boolean throws NullPointerException.
                    if (!is_split_del) {
                        return;
                    }
                    // A table_type 1 (large table) deletes directly. For other tables, once the
                    // order has gone to the kitchen, deleteProduct runs only after
                    // operTransferSubmit is set. Otherwise operTransferdTip is shown.
                    if (customerBean.currentDineRecord.table_type == 1) { //大桌删除前的判断
                        deleteSelectBeans(choosedAdapter.selectedBean, true);
                    } else {
                        if (isCurrentAlreadyToKitchen()) {
                            if (operTransferSubmit) {
                                deleteProduct(choosedAdapter.selectedBean, true);
                            } else {
                                operTransferdTip(choosedAdapter.selectedBean, v);
                            }
                        } else {
                            deleteSelectBeans(choosedAdapter.selectedBean, true);
                        }
                    }
                    // This is reset after every delete attempt, so one submission covers one
                    // delete only.
                    operTransferSubmit = false;
                    break;
                case R.id.tv_meal_cancel: //套餐取消
                    et_flavor.setText("");
                    showLeftView();
                    resetCurrentMealBean();
                    break;
                case R.id.iv_member://会员
                    showDialogSmallWindow("purchase_records");
                    break;
                case R.id.ll_show_type:
                    isImgView = !isImgView;
                    judgeViewType();
                    goodsAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_mark_confirm:
                    saveTangshiTag();
                    break;
                case R.id.tv_mark_cancel:
                    view_flavor.setVisibility(View.GONE);
                    break;
                case R.id.iv_more: //更多
                case R.id.ll_transfer_msg: {
                    if (locked()) return;
                    moreOptionsPopupWindow.showPopupWindow(iv_more, view_more_options.getWidth()
                            , index_info.is_leave_status, customerBean.currentDineRecord.status
                            , customerBean.currentDineRecord.type
                            , customerBean.currentDineRecord.pay_id, customerBean.currentDineRecord.pay_type
                    );
                }
                break;
                case R.id.ll_member:
                    dineActivity.openSelectMemberActivity("member");
                    break;
                case R.id.ll_member_firstpay:
                    dineActivity.goToSetMember(ll_member_firstpay, true);
                    break;
                case R.id.ll_people_msg: { //账单就餐详情
                    if (locked()) return;
                    if (index_info != null) {
                        String user_name = index_info.user_name;
                        String phone = index_info.phone;
                        // Member selection opens only when the name or phone is non-empty.
                        // Otherwise the click does nothing.
                        if ((user_name != null && user_name.length() > 0) || (phone != null && phone.length() > 0)) {
                            dineActivity.goSelectMember(index_info);
                            break;
                        }
                    }
                }
                break;
                case R.id.tv_forced_unlocking: { //强制解锁
                    showUnlockDialog(dineActivity.str_unlocking, 8);
                }
                break;
                case R.id.ll_remark_more:
                    // Overlay permission is checked on SDK versions above 23. Without it, the
                    // permission dialog is shown and nothing else happens.
                    if (Build.VERSION.SDK_INT > 23 && !Settings.canDrawOverlays(dineActivity)) {//申请悬浮窗权限
                        showMissingPermissionDialog();
                        return;
                    }
                    // The window is created on the first tap and re-added on later taps. Clearing
                    // the flag stops a second addView of the same view, which WindowManager
                    // rejects while the view is attached.
                    if (is_click_float_dialog) {
                        if (mWindowManager == null) {
                            createFloatView();
                        } else {
                            showFloatData();
                            mWindowManager.addView(mFloatLayout, wmParams);
                        }
                        is_click_float_dialog = false;
                    }
                    break;
                case R.id.tv_clear: //清空
                    if (isLimitCanChangePrice()) return;
                    if (choosedAdapter.selectedBean != null) {
                        if (customerBean.currentDineRecord.table_type == 1) {
                            deleteProduct(choosedAdapter.selectedBean, false);
                        } else {
                            if (isCurrentAlreadyToKitchen()) {
                                if (operTransferSubmit) {
                                    deleteProduct(choosedAdapter.selectedBean, false);
                                } else {
                                    operTransferdTip(choosedAdapter.selectedBean, v);
                                }
                            } else {
                                deleteProduct(choosedAdapter.selectedBean, false);
                            }
                        }
                        // Same reset as the meal delete: a confirmation covers a single clear.
                        operTransferSubmit = false;
                    }
                    break;
                case R.id.tv_sub: //减数量
                    if (isLimitCanChangePrice()) return;
                    // askTime is stamped just before each updateNum call and passed along with it.
                    askTime = System.currentTimeMillis();
                    if (choosedAdapter.selectedBean != null) {
                        // At quantity 1, a subtract is routed through the clear button, so removal
                        // follows the same table and kitchen rules.
                        if (choosedAdapter.selectedBean.goods_qty == 1) {
                            tv_clear.performClick();
                        } else {
                            updateNum(askTime, choosedAdapter.selectedBean, false);
                        }
                    }
                    break;
                case R.id.tv_amount:
                    if (isLimitCanChangePrice()) return;
                    closeMenu();
                    inputDigit(0);
                    break;
                case R.id.tv_add: //增加数量
                    if (isLimitCanChangePrice()) return;
                    if (choosedAdapter.selectedBean != null) {
                        if (customerBean.currentDineRecord.table_type == 1) { //当前开启的桌台属于大桌
                            askTime = System.currentTimeMillis();
                            updateNum(askTime, choosedAdapter.selectedBean, true);
                        } else {
                            // After the order has gone to the kitchen, an increase goes through
                            // addKitchenGoodsToCart with a count of 1 instead of updateNum.
                            if (isCurrentAlreadyToKitchen()) {//当前桌台已下单提交后
                                addKitchenGoodsToCart(choosedAdapter.selectedBean.dietTypeBeans, choosedAdapter.selectedBean, 1);
                            } else {
                                askTime = System.currentTimeMillis();
                                updateNum(askTime, choosedAdapter.selectedBean, true);
                            }
                        }

                    }
                    break;
                case R.id.ll_cart_order: //结算
                case R.id.ll_place_order: //提交
                    try {
                        // This local pay_type shadows the field. The check further down reads
                        // this.pay_type, which can differ. Any exception here is swallowed and
                        // submission goes on.
                        int pay_type = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
                        int status = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
                        // Pay type 1 with status 5 cannot be submitted again from here.
                        if (pay_type == 1 && status == 5) {
                            promptDialog.showDialog(dineActivity.str_check_order_tip5 + "\n" + dineActivity.str_check_order_tip5_1
                                    , CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }
                    } catch (Exception e) {
                    }

                    // The quantity-change times are cleared on every submit press, even when a
                    // check below then stops the submit.
                    hmGoodsUpdateTimeStr.clear();
                    // Only a pad runs the submission checks. Other devices just switch to the
                    // right panel.
                    if (CommonFileds.isPad) {
                        getTransferChoosedBeansNoAdapter();
                        // Submission needs at least one transferred or pending item.
                        if (transferdBeans.size() + transferChoosedBeans.size() == 0) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_tips3);
                            return;
                        }

                        // Unless the field pay_type is 1 or the record type is 2, pending
                        // additions block submission. The |msg1| placeholder takes the names from
                        // alNames, or is removed when there are none.
                        if (this.pay_type != 1 && customerBean.currentDineRecord.type != 2
                                && transferChoosedBeans.size() > 0) {

                            String str_tips = dineActivity.str_no_transferd1;
                            if (alNames != null && alNames.size() > 0) {
                                str_tips = str_tips.replace("|msg1|", getAlNamesStr());
                            } else {
                                str_tips = str_tips.replace("|msg1|", "");
                            }
                            promptDialog.showDialog(1, str_tips, CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }

                        closeMenu();
                        for (LocalCartBean bean : choosedBeans) {
                            // A plain line with no card or stamp group and a quantity of 0 blocks
                            // submission. goToSee is called on it first.
                            if (bean.cardBean == null && bean.stampaGroupBean == null && bean.goods_qty == 0) {
                                goToSee(bean, true);
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_tips3);
                                return;
                            }
                        }

                        if (customerBean != null && customerBean.currentRecord != null) {
                            // processPrice first holds the service charge rate and is then reused
                            // for the amount. Total 100, rate 0.1 and deduction 20 give 100 × 1.1
                            // − 20 = 90 with is_tangshi 1, or 100 − 20 = 80 otherwise. A negative
                            // result blocks submission.
                            double processPrice = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
                            if (CommonFileds.currentPos != null && CommonFileds.currentPos.is_tangshi == 1) {
                                processPrice = customerBean.currentRecord.total * (1 + processPrice) - customerBean.currentRecord.deductMoney;
                            } else {
                                processPrice = customerBean.currentRecord.total - customerBean.currentRecord.deductMoney;
                            }
                            if (processPrice < 0) {
                                promptDialog.showDialog(dineActivity.str_tips3_1, CommonFileds.DialogType.TYPE_PROMPT);
                                return;
                            }
                        }
                        checkPayCard();
                    } else {
                        if (locked()) return;

                        ll_right.setVisibility(View.VISIBLE);
                        ll_left.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_detailed://明细
                    // Unlike submission, this breakdown always adds the service charge, whatever
                    // is_tangshi is. For example, total 100 at rate 0.1 shows a service charge of
                    // 10.
                    double service_charge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
                    ShowMsgPopupWindow.MyObject object1 = new ShowMsgPopupWindow.MyObject();
                    object1.key = dineActivity.str_total_commodity_price + "：";
                    object1.value = CommonUtils.doubleToString(customerBean.currentRecord.total);

                    ShowMsgPopupWindow.MyObject object2 = new ShowMsgPopupWindow.MyObject();
                    object2.key = dineActivity.str_service_charge + "：";
                    object2.value = CommonUtils.doubleToString(customerBean.currentRecord.total * service_charge);

                    ShowMsgPopupWindow.MyObject object3 = new ShowMsgPopupWindow.MyObject();
                    object3.key = dineActivity.str_deduction_amount + "：";
                    object3.value = CommonUtils.doubleToString(-customerBean.currentRecord.deductMoney);

                    double money = customerBean.currentRecord.total * (1 + service_charge) - customerBean.currentRecord.deductMoney;
                    // ss is the payable amount from getSS for num_type. The zero row shows ss −
                    // money, so money 90.37 with ss 90.40 shows 0.03.
                    double ss = CommonUtils.getSS(dineActivity.num_type, money);

                    ShowMsgPopupWindow.MyObject object_remath = new ShowMsgPopupWindow.MyObject();
                    object_remath.key = dineActivity.str_zero + "：";
                    object_remath.value = CommonUtils.doubleToString(ss - money);

                    ShowMsgPopupWindow.MyObject object4 = new ShowMsgPopupWindow.MyObject();
                    object4.key = dineActivity.str_total + "：";
                    object4.value = CommonUtils.doubleToString(ss);
                    //判断是否显示支付明细
                    int status = index_info.status;
                    int pay_id = index_info.pay_id;
                    double org_prices = index_info.org_price;
                    ShowMsgPopupWindow.MyObject object5 = null;
                    // Payment rows appear only for status 1 with pay_id 3 or 12, or for status 2,
                    // 4 or 5, and only when org_price is above 0. index_info must be non-null
                    // here.
                    if ((status == 1 && (pay_id == 3 || pay_id == 12)) ||
                            status == 2 ||
                            status == 4 ||
                            status == 5) {
                        if (org_prices > 0) {
                            double xrate = index_info.xrate;
                            // The rate row is skipped when xrate is exactly 1.0. Empty handling
                            // fees and commissions of 0 or less are also skipped. The paid-amount
                            // row is always shown in this branch.
                            if (xrate != 1.0) {
                                object5 = new ShowMsgPopupWindow.MyObject();
                                object5.key = str_exchange_rate;
                                object5.value = CommonUtils.doubleToString3(xrate);
                            }

                            ShowMsgPopupWindow.MyObject object6 = null;
                            String pay_service_charge = index_info.pay_service_charge;
                            if (pay_service_charge != null && !pay_service_charge.isEmpty()) {
                                object6 = new ShowMsgPopupWindow.MyObject();
                                object6.key = str_handling_rate;//刷卡费
                                object6.value = pay_service_charge;
                            }

                            ShowMsgPopupWindow.MyObject object7 = null;
                            double paytransactionfee = index_info.paytransactionfee;
                            if (paytransactionfee > 0) {
                                object7 = new ShowMsgPopupWindow.MyObject();
                                object7.key = str_commission;//手续费
                                object7.value = index_info.org_curr + CommonUtils.doubleToString(paytransactionfee);
                            }

                            ShowMsgPopupWindow.MyObject object8 = null;
                            object8 = new ShowMsgPopupWindow.MyObject();
                            object8.key = str_pay_money2;
                            object8.value = index_info.org_curr + CommonUtils.doubleToString(index_info.org_price);
                            showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                    object5, object6, object7, object8);
                        } else {
                            showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                    null, null, null, null);
                        }

                    } else {
                        showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                null, null, null, null);
                    }
                    break;
                case R.id.ll_close: //关闭
                case R.id.ll_close_firstpay:
                case R.id.btn_close:
                case R.id.btn_close_finish:
                    // clickSwitch is set before closeTip runs.
                    clickSwitch = true;
                    closeTip();
                    break;
                case R.id.ll_coupon: //使用优惠卡
                    if (isLimitCanChangePrice()) return;
                    // A coupon needs a non-empty cart, a selected row and a network connection.
                    if (choosedBeans.size() == 0 || choosedAdapter.selectedBean == null) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_tips16);
                        return;
                    }
                    if (CommonUtils.isNetworkConnected(dineActivity)) {
                        getCardListByTableFlag(DineActivity.TO.SCAN_COUPON_DIALOG);
                    } else {
                        MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
                    }
                    break;
                case R.id.ll_rollback_falvar:
                    rollback(et_flavor);
                    break;
                case R.id.tv_colon_falvar:
                    clickNum(":");
                    break;
                case R.id.tv_zero_falvar:
                    clickNum("0");
                    break;
                case R.id.ll_left_top:
                    ll_right.setVisibility(View.VISIBLE);
                    ll_left.setVisibility(View.GONE);
                    break;
                case R.id.ll_switch_firstpay:
                case R.id.tv_switch: //切台并跳转切台界面
                    // Switching or sending to the kitchen needs at least one item. It stops when
                    // noPassKitchen returns true.
                    if (choosedBeans != null && choosedBeans.size() > 0) {
                        if (noPassKitchen(v.getId())) { //是否已经做菜并且提交到后台
                            return;
                        } else {
                            clickSwitch = true;
                            // localKitchen is false for a normal transfer. The kitchen print
                            // buttons set it to true before the same transferKitchenStep1.
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                        }
                    }
                    break;
                case R.id.tv_transf_kitchen_firstpay:
                case R.id.tv_transf_kitchen:
                    if (choosedBeans != null && choosedBeans.size() > 0) {
                        if (noPassKitchen(v.getId())) {
                            return;
                        } else {
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                        }
                    }
                    break;
                case R.id.tv_print:
                case R.id.ll_print_firstpay:
                case R.id.ll_print_finish:
                    try {
                        // When the stored printer_connect_type is "0", nothing prints. Any
                        // exception is only logged.
                        if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                            clickPrintOrder = true;
                            localKitchen = false;
                            dineActivity.initPrinter();
                            // Message 9 is posted with no delay, after the printer is initialised.
                            handler.sendEmptyMessageDelayed(9, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_print_payed_waimai: //外卖的打印已付款
                case R.id.btn_print_payed: //已经付款

                    // This read is not wrapped in try, unlike the print case above.
                    if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                        dineActivity.dineFragment.currentDineBean.lastFragment = this;
                        dineActivity.myNewPrinter.connectUSBPrinter(false, null);
                    }
                    break;
                case R.id.tv_print_kitchen_firstpay:
                case R.id.ll_print_kitchen:
                case R.id.ll_print_kitchen_finish:
                case R.id.tv_print_kitchen:
                    if (noPassKitchenBack()) return;

                    if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                        localKitchen = true;
                        dineActivity.initPrinter();
                        transferKitchenStep1();
                    }
                    break;
                case R.id.btn_sure:
                    transferKitchenComplete();
                    break;
                case R.id.ll_transfer_edit: //修改客户备注
                    if (locked()) return;
                    boolean cond = choosedAdapter.getItemCount() > 0;
                    modifyPersonRemarkDialog.showDialog(customerBean, customerBean.currentDineRecord, cond);
                    break;
                case R.id.btn_canceled_finish:  //回到首页
                    dineActivity.dineFragment.currentDineBean.lastFragment = this;
                    dineActivity.dineFragment.doChangeTable();
                    dineActivity.changeAndBack();
                    break;
                case R.id.btn_take_status://完成取餐
                case R.id.ll_take_status:
                    String take_status;
                    // Status 4 offers the finish text and sets obj 1. Any other status offers the
                    // wait text and sets obj 2. Both use confirm dialog 4.
                    if (customerBean.currentDineRecord.status == 4) {
                        take_status = dineActivity.take_food_finish;
                        promptDialog.obj = 1;
                    } else {
                        take_status = dineActivity.take_food_wait;
                        promptDialog.obj = 2;
                    }
                    String take_tips = context.getString(R.string.change_take_food_status, take_status);
                    promptDialog.showDialog(4, take_tips, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
                case R.id.iv_lock_more: //锁屏锁台
                    lockMorePopupWindow.showPopupWindow(iv_lock_more, pop_layout_lock.getWidth());
                    break;
                case R.id.btn_eorc: //用餐人数加减
                    expandOrCollapse();
                    setPeopleMsg();
                    break;
                case R.id.ll_replenish://编辑加餐订单
                    // An order that is already a replenish order opens its view. Otherwise confirm
                    // dialog 101 asks first.
                    if (isReplenish) {
                        chargeReplenishViewAnimation(ll_replenish);
                    } else {
                        promptDialog.showDialog(101, dineActivity.str_ask_open_replenish_order, CommonFileds.DialogType.TYPE_CONFIRM);
                    }
                    break;
                case R.id.iv_home:
                    tv_category.setVisibility(View.GONE);
                    rv_category.setVisibility(View.VISIBLE);
                    ll_show_type.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    goodsBeans.clear();
                    goodsAdapter.notifyDataSetChanged();
                    currentCateId = 0;
                    isClickHome = true;
                    et_search.setText("");
                    // run() is called directly, so the body runs on the click's thread. goodsBeans
                    // is empty and the background is grey before this returns.
                    new GoodsThread(0).run();
                    break;
                case R.id.ll_food_location:
                    // Only acts while the category list is hidden. It then goes home and hides the
                    // back icon.
                    if (rv_category.getVisibility() == View.GONE) {
                        iv_home.performClick();
                        iv_food_back.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (view_flavor.getVisibility() == View.VISIBLE) {
                CommonUtils.shakeView(dineActivity, view_flavor);
            } else if (view_meal.getVisibility() == View.VISIBLE) {
                CommonUtils.shakeView(dineActivity, view_meal);
            }
        }
    }
}
