package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetCurrentPriceDialog;
import com.jalridor.pos.custom.dialog.SetGoodsCountDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.MealRuleAdapter;
import com.view.recycleview.view.RecycleViewScrollHelper;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.List;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {


    private Context context;

    private DineActivity dineActivity;

    public CustomerDineBean customerBean;

    private LinearLayoutManager choosedLayoutManager;
    private RecyclerView swipeRecyclerView;
    public DineChoosedAdapter choosedAdapter;
    public ArrayList<LocalCartBean> choosedBeans;


    private TextView tv_place_order;
    private TextView tv_switch;
    private TextView tv_check_out;
    private TextView tv_print;
    private TextView tv_transf_kitchen;
    private TextView tv_print_kitchen;
    private TextView tv_close;
    private TextView tv_clear;
    private View view_middle;
    private View ll_ordering;


    private DataBaseHelper dataBaseHelper;
    private List<GoodsCategoryBean> categoryBeans;
    private List<GoodsBean> goodsBeans;


    private int currentCateId = 0;

    private long delayMillis = 300;


    private Handler handler;


    private XRefreshView goodsRefreshView;
    private XRefreshView xRefreshView;

    private TextView tv_meal_price;
    public GoodsBean currentMealBean;
    private MealRuleAdapter ruleAdapter;
    public View view_flavor;
    public View view_meal;


    public SetCurrentPriceDialog setCurrentPriceDialog;
    private SetGoodsCountDialog goodsCountDialog;
    public PromptDialog deletePromptDialog;

    public boolean operTransferSubmit;


    private Boolean is_split_del;

    private LinearLayout ll_right_part_dinechoose;
    private LinearLayout ll_show_type;
    private TextView tv_meal_order;
    private TextView tv_member;
    private LinearLayout ll_member;
    private ImageView iv_member;
    private ImageView iv_progress;
    private TextView tv_member_firstpay;
    private LinearLayout ll_member_firstpay;
    private ImageView iv_member_firstpay;


    private LinearLayout ll_people_msg;

    private GoodsCategoryAdapter categoryAdapter;
    public EditText et_search;


    private CartDetails.IndexInfo index_info;


    private long askTime;


    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener;

    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener;

    private void intRecyclerView(View view) {

        choosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView = (RecyclerView) view.findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.setBackgroundResource(R.color.color_9B9B9B);

        swipeRecyclerView.setLayoutManager(choosedLayoutManager);

        int status = -1;
        if (is_split_del) {
            status = customerBean.currentDineRecord.status;
        }

        CommonUtils.setUpOverScroll(swipeRecyclerView);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                dineActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(dineActivity, R.drawable.bg_divider);
        dividerItemDecoration.setDrawable(drawable);
        swipeRecyclerView.addItemDecoration(dividerItemDecoration);
        addRecycleViewScrollHelper();
        choosedAdapter = new DineChoosedAdapter(dineActivity, this, choosedBeans);
        swipeRecyclerView.setAdapter(choosedAdapter);

    }

    public void handleSwipeMenuItemClick(int index, int type) {

        // Rejected silently when price changes are limited or the record is locked. Records with
        // status 4 or 2 ignore swipe actions entirely.
        if (isLimitCanChangePrice()) {
            return;
        }

        if (locked()) {
            return;
        }

        if (customerBean.currentDineRecord.status != 4
                && customerBean.currentDineRecord.status != 2) {
            // While the flavor or meal editor is open, the open panel is shaken and the action
            // dropped. operTransferSubmit is also reset, so a later delete asks again.
            if (isEditShowing()) {
                if (view_flavor.getVisibility() == View.VISIBLE) {
                    CommonUtils.shakeView(dineActivity, view_flavor);
                } else if (view_meal.getVisibility() == View.VISIBLE) {
                    CommonUtils.shakeView(dineActivity, view_meal);
                }
                operTransferSubmit = false;
                return;
            }
            // Type -1 is delete. Coupon lines confirm through a dialog keyed by index; every other
            // action reaches the handler as what = type, obj = index after 150 ms.
            if (type == -1) {
                try {
                    LocalCartBean localCartBean = choosedBeans.get(index);
                    // deleting a coupon line asks for confirmation first
                    if (localCartBean.cardBean != null) {
                        deletePromptDialog.setUseHtml(true);
                        deletePromptDialog.showDialog(index,
                                dineActivity.getString(R.string.str_tips68,
                                        CommonUtils.getCardBeanNameAndID(localCartBean.cardBean)),
                                CommonFileds.DialogType.TYPE_CONFIRM);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = type;
                        message.obj = index;
                        handler.sendMessageDelayed(message, 150);
                    }
                } catch (Exception e) {
                }

            } else {
                Message message = handler.obtainMessage();
                message.what = type;
                message.obj = index;
                handler.sendMessageDelayed(message, 150);
            }

        }
    }

    private void addRecycleViewScrollHelper() {
        RecycleViewScrollHelper helper = new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {
                //滑动到顶部
                Log.e("PPP", "TOP");
                // The customer info panel is shown only while the list is scrolled to the top and
                // hidden at any middle position.
                setPeopleMsg();
            }

            @Override
            public void onScrollToBottom() {
                //滑动到底部
                Log.e("PPP", "BOTTOM");
            }

            @Override
            public void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible) {
                //既不是底部也不是顶部状态 回调
                ll_people_msg.setVisibility(LinearLayout.GONE);
            }
        });
        // Top and bottom are checked together, and a list that doesn't fill the view still counts
        // as at the top.
        helper.setCheckIfItemViewFullRecycleViewForTop(true);
        helper.setCheckScrollToTopBottomTogether(true);
        swipeRecyclerView.addOnScrollListener(helper);
    }

    /**
     * The panel shows when any contact, pick-up time or remark field is non-blank, or when
     * rmkname_arr has entries. Any exception, such as a null index_info or rmkname_arr, hides it.
     */
    private void setPeopleMsg() {

        try {
            String user_name = index_info.user_name;
            String phone = index_info.phone;
            String address = index_info.address;
            String eamil = index_info.eamil;

            String meal_pick_up_time = index_info.meal_pick_up_time;
            String remark = index_info.remark;
            ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;
            if (remark != null && remark.length() > 0) {
                remark = remark.trim();
            }

            if ((user_name != null && user_name.trim().length() > 0)
                    || (phone != null && phone.trim().length() > 0)
                    || (address != null && address.trim().length() > 0)
                    || (eamil != null && eamil.trim().length() > 0)
                    || (meal_pick_up_time != null && meal_pick_up_time.trim().length() > 0)
                    || (remark != null && remark.trim().length() > 0)) {
                ll_people_msg.setVisibility(LinearLayout.VISIBLE);
            } else {
                if (rmkname_arr.size() > 0) {
                    ll_people_msg.setVisibility(LinearLayout.VISIBLE);
                } else {
                    ll_people_msg.setVisibility(LinearLayout.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ll_people_msg.setVisibility(LinearLayout.GONE);
        }
    }

    private void initSetGoodsCountDialog() {

        goodsCountDialog = new SetGoodsCountDialog(dineActivity);
        goodsCountDialog.setOnListener(new SetGoodsCountDialog.OnListener() {
            @Override
            public void confirm(LocalCartBean goodsBean, int newCount) {

                // A fresh askTime is taken for each count change. The price dialog below reuses
                // whatever value is current when it confirms.
                askTime = System.currentTimeMillis();
                // On type-1 tables every nonzero count goes straight to updateNum; zero triggers
                // the clear button instead.
                if (customerBean.currentDineRecord.table_type == 1) {
                    if (newCount == 0) {
                        tv_clear.performClick();
                    } else {
                        updateNum(askTime, goodsBean, newCount);
                    }
                } else {
                    // For a line with cartstatus_id 1 on a non-type-1 table, a higher count sends
                    // only the extra units through addKitchenGoodsToCart. For example, goods_qty 2
                    // and newCount 5 add 3. A lower count goes to updateNum, and zero clears.
                    if (goodsBean.cartstatus_id == 1) {
                        if (newCount > goodsBean.goods_qty) {
                            // goods_qty is fractional, so the cast truncates the difference. For
                            // example, 2.5 to 4 adds 1.
                            int addCount = (int) (newCount - goodsBean.goods_qty);
                            addKitchenGoodsToCart(goodsBean.dietTypeBeans, goodsBean, addCount);
                        } else {
                            if (newCount == 0) {
                                tv_clear.performClick();
                            } else {
                                updateNum(askTime, goodsBean, newCount);
                            }

                        }

                    } else {
                        if (newCount == 0) {
                            tv_clear.performClick();
                        } else {
                            updateNum(askTime, goodsBean, newCount);
                        }
                    }

                }


            }

        });

        setCurrentPriceDialog = new SetCurrentPriceDialog(dineActivity);
        setCurrentPriceDialog.setOnListener(new SetCurrentPriceDialog.OnListener() {
            @Override
            public void confirm(Object object, double weightprc, double weightqty) {

                if (object != null) {
                    if (object instanceof LocalCartBean) {
                        LocalCartBean selectedBean = (LocalCartBean) object;
                        double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, selectedBean.goods_price, selectedBean.rent_price, selectedBean.cuxiao_price);
                        double newPrice = CommonUtils.getFormatNumber(weightprc * weightqty);
                        editGoodsPrice(askTime, selectedBean.cart_id, weightprc, weightqty, newPrice, currentDinePrice);
                    } else if (object instanceof GoodsBean) {
                        if (view_meal.getVisibility() == View.VISIBLE) {

                            if (currentMealBean != null) {
                                GoodsBean goodsBean = (GoodsBean) object;
                                double newPrice = CommonUtils.getFormatNumber(weightprc * weightqty);
                                goodsBean.weightprc = weightprc;
                                goodsBean.weightqty = weightqty;
                                double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, goodsBean.shop_price, goodsBean.rent_price, goodsBean.cuxiao_price);
                                // The edited item's price stays at the dine price unless the
                                // current meal itself has both weight values positive.
                                if (!(currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0)) {
                                    newPrice = currentDinePrice;
                                }

                                // The shown meal price includes priceChange from the rules already
                                // selected.
                                tv_meal_price.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(newPrice + currentMealBean.priceChange));

                            }
                        }
                    }

                }

                setCurrentPriceDialog.dismiss();
            }
        });
    }

    /**
     * 改变列表商品数量
     */
    public void changeCount(LocalCartBean goodsBean, int newCount) {
        // Does nothing when the quantity is unchanged. The old count is passed on after the row is
        // redrawn.
        double oldCount = goodsBean.goods_qty;
        if (oldCount == newCount) {
            return;
        }
        goodsBean.goods_qty = newCount;
        choosedAdapter.notifyItemChanged(choosedBeans.indexOf(goodsBean));

        changeGoodsCount(choosedAdapter.selectedBean, oldCount);
    }


    private void switchView() {

        // On pads the place-order button is labelled as check-out.
        if (CommonFileds.isPad) {
            tv_place_order.setText(dineActivity.str_check_out);
        } else {
            tv_place_order.setText(dineActivity.str_order);
        }
        tv_switch.setText(dineActivity.str_pass_kitchen);
        tv_print.setText(dineActivity.str_prn_order);
        tv_transf_kitchen.setText(dineActivity.str_pass_kitchen3);
        tv_print_kitchen.setText(dineActivity.str_pass_kitchen4);

        tv_close.setText(dineActivity.str_close);
        view_middle.setVisibility(View.VISIBLE);
        ll_ordering.setVisibility(View.VISIBLE);
        tv_check_out.setVisibility(View.INVISIBLE);
    }

    public void updateShowMember() {
        // Skipped until both customerBean and currentRecord exist. Both member views are refreshed
        // before the voucher list is requested for memappid.
        if (customerBean == null || customerBean.currentRecord == null) {
            return;
        }
        showMemberMsg(tv_member, ll_member, iv_member);
        showMemberMsg(tv_member_firstpay, ll_member_firstpay, iv_member_firstpay);

        dineActivity.getVoucherList(customerBean.currentDineRecord.memappid);
    }

    private void showMemberMsg(TextView tv_member, LinearLayout ll_member, ImageView iv_member) {
        if (customerBean.currentRecord.memberBean == null) {
            tv_member.setText(dineActivity.str_select_member);
            tv_member.setTextColor(dineActivity.color_3F3F3F);
            ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
            iv_member.setImageResource(R.drawable.icon_member);
        } else {

            // Falls back to the mobile number when the full name is null or blank.
            if (customerBean.currentRecord.memberBean.fullname == null || customerBean.currentRecord.memberBean.fullname.trim().length() == 0) {
                CommonUtils.setMsgToTextView(tv_member, customerBean.currentRecord.memberBean.mobilenum);

            } else {
                tv_member.setText(customerBean.currentRecord.memberBean.fullname.trim());
            }
            tv_member.setTextColor(dineActivity.color_white);
            ll_member.setBackgroundResource(R.drawable.bg_7eca2a);

            dineActivity.loadImage(customerBean.currentRecord.memberBean.img, iv_member, R.drawable.icon_member);
        }

        setMemeberDrawRightListener();

    }


    /**
     * 获得本地数据
     */
    private void getLocalData() {
        // A null result from the database leaves the category list empty rather than stale.
        List<GoodsCategoryBean> localCate = getLocalGoodsCategory(dataBaseHelper);
        categoryBeans.clear();
        if (localCate != null) {
            categoryBeans.addAll(localCate);
        }
        categoryAdapter.notifyDataSetChanged();

        updateShoppingCartMsg(true);

        // The goods list is hidden behind the progress icon here. Handler messages 1 and 5 are
        // then posted after delayMillis (300 ms).
        xRefreshView.setVisibility(XRefreshView.GONE);
        iv_progress.setVisibility(ImageView.VISIBLE);

        goodsBeans.clear();
        // Category id 0 means none selected: the goods list stays empty and the pad type switch is
        // hidden. Otherwise only the first page (offset 0) is loaded.
        if (currentCateId != 0) {
            if (CommonFileds.isPad) {
                ll_show_type.setVisibility(View.VISIBLE);
            }
            ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
            List<GoodsBean> list = getLocalGoods(dataBaseHelper, currentCateId, 0);
            if (list != null) {
                goodsBeans.addAll(list);
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
            }
        } else {
            if (CommonFileds.isPad) {
                ll_show_type.setVisibility(View.GONE);
            }
            ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
        }

        handler.sendEmptyMessageDelayed(1, delayMillis);

        handler.sendEmptyMessageDelayed(5, delayMillis);


    }


    private void initgoodsRefreshView() {

        goodsRefreshView.setMoveForHorizontal(true);

        // Load-more by release is off, but recycler pull-up stays enabled even after loading
        // completes.
        goodsRefreshView.setPullLoadEnable(false);
        goodsRefreshView.enableReleaseToLoadMore(false);
        goodsRefreshView.enableRecyclerViewPullUp(true);
        goodsRefreshView.enablePullUpWhenLoadCompleted(true);
        goodsRefreshView.setPreLoadCount(0);
        goodsRefreshView.setXRefreshViewListener(simpleGoodsRefreshListener);


    }

    private void initXRefreshView() {

        // Pull-to-refresh is on here; loading more is off.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setMoveForHorizontal(true);

        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(false);
        xRefreshView.enablePullUpWhenLoadCompleted(false);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);


    }


    /**
     * 删除商品
     */
    private void deleteGood(LocalCartBean localCartBean) {
        // Plain goods lines are deleted locally. Coupon and stamp-group lines need the network.
        if (localCartBean.cardBean == null && localCartBean.stampaGroupBean == null) {

            if (customerBean != null && customerBean.currentDineRecord != null) {
                // Apart from type-1 tables, deleting needs operTransferSubmit; without it the user
                // is first shown operTransferdTip.
                if (customerBean.currentDineRecord.table_type != 1) {
                    if (operTransferSubmit) {
                        deleteProduct(localCartBean, false);
                    } else {
                        operTransferdTip(localCartBean, localCartBean);
                    }
                } else {
                    deleteProduct(localCartBean, false);
                }

            }

            // Cleared after every plain delete attempt, so each delete needs its own confirmation.
            operTransferSubmit = false;
        } else {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                return;
            }

            if (localCartBean.cardBean != null) {
                ArrayList<GetCardBySn.CardBean> beans = new ArrayList<>();
                beans.add(localCartBean.cardBean);
                deleteCouponFromOrder(beans);
            } else {
                CartDetails.StampaGroupBean stampaGroupBean = localCartBean.stampaGroupBean;
            }

        }
    }


    /**
     * 获得品类数据
     */
    private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {

        // Returns null when the DAO is missing or the query throws; callers check for null.
        Dao<GoodsCategoryBean, Integer> lastDao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);

        List<GoodsCategoryBean> list = null;
        if (lastDao != null) {
            try {

                QueryBuilder<GoodsCategoryBean, Integer> queryBuilder = lastDao.queryBuilder();

                queryBuilder
                        .where()
                        .eq("pos_isactive", 1);
                list = queryBuilder.query();
            } catch (Exception e) {
            }

        }
        return list;
    }

    /**
     * 获得商品数据
     *
     * @param pos_cate_id    品类id  0则查询所有
     */
    private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate_id, int offset) {

        String search = et_search.getText().toString().trim();

        // Returns an empty list, never null, when the DAO is missing or the query throws.
        Dao<GoodsBean, Integer> lastDao = dataBaseHelper.getLastDao(GoodsBean.class);

        List<GoodsBean> list = new ArrayList<>();
        if (lastDao != null) {
            try {

                QueryBuilder<GoodsBean, Integer> queryBuilder = lastDao.queryBuilder();
                // Pages hold up to 200 goods. offset picks the page.
                queryBuilder.limit(200);
                queryBuilder.offset(offset);


                // pos_cate_id 0 searches all categories. Only goods with isactive 1 are returned
                // in every branch.
                if (pos_cate_id == 0) {
                    if (search != null && search.trim().length() > 0) {

                        // The search term is bound through SelectArg rather than written into the
                        // SQL. The % signs make it a substring match.
                        queryBuilder
                                .where()
                                .like("goods_name", new SelectArg("%" + search.trim() + "%"))
                                .and()
                                .eq("isactive", 1);

                    } else {
                        queryBuilder
                                .where()
                                .eq("isactive", 1);
                    }

                } else {
                    if (search != null && search.trim().length() > 0) {
                        queryBuilder
                                .where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .like("goods_name", new SelectArg("%" + search.trim() + "%"))
                                .and()
                                .eq("isactive", 1);

                    } else {
                        queryBuilder
                                .where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .eq("isactive", 1);
                    }

                }
                list = queryBuilder.query();
            } catch (Exception e) {
            }

        }
        return list;
    }

    public void appendMealSelectedMsg(DietTypeBean bean) {
        StringBuffer sb = new StringBuffer();
        // When a rule has no sm_rule_list, only strSelected is cleared; its priceSelected and
        // selectCount keep their earlier values and still feed priceChange below.
        if (bean.sm_rule_list != null) {
            bean.priceSelected = 0;
            bean.selectCount = 0;
            for (FoodTypeBean foodTypeBean : bean.sm_rule_list) {
                if (foodTypeBean.count > 0) {
                    bean.selectCount += foodTypeBean.count;
                    double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                    // Each chosen item counts its dine price times count plus its own surcharge
                    // (priceSelected) times count. For example, a price of 10, a surcharge of 3
                    // and a count of 2 give 20 + 6 = 26.
                    bean.priceSelected += CommonUtils.getFormatNumber(currentDinePrice * foodTypeBean.count);
                    bean.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.priceSelected * foodTypeBean.count);
                    sb.append(foodTypeBean.goods_name);
                    CommonUtils.setMealMsg(foodTypeBean, sb, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                    sb.append("<br/>");
                }
            }
            if (sb.toString().endsWith("<br/>")) {
                // Drops the trailing "<br/>" (five characters) left by the last selected item, so
                // the text ends without an empty line.
                sb.setLength(sb.length() - 5);
            }
            bean.strSelected = sb.toString();

        } else {
            bean.strSelected = null;
        }
        sb.setLength(0);
        sb.append(dineActivity.str_selected);
        // priceChange is rebuilt from every rule of the current meal, not only the rule just
        // edited, so totals from other rules are kept.
        currentMealBean.priceChange = 0;
        for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
            DietTypeBean dietTypeBean = currentMealBean.sm_rule.get(i);
            if (dietTypeBean.strSelected != null && dietTypeBean.strSelected.trim().length() > 0) {
                sb.append(dietTypeBean.strSelected + "；");
            }
            currentMealBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
        }

        double newPrice = currentMealBean.priceChange;
        // The weighed price is used only when both weightprc and weightqty are positive. For
        // example, 12.5 × 2 = 25, plus priceChange. Otherwise the dine price for the customer is
        // used.
        if (currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0) {
            newPrice += CommonUtils.getFormatNumber(currentMealBean.weightprc * currentMealBean.weightqty);
        } else {
            double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, currentMealBean.shop_price, currentMealBean.rent_price, currentMealBean.cuxiao_price);
            newPrice += currentDinePrice;
        }

        tv_meal_price.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(newPrice));
        if (sb.toString().endsWith("；")) {
            // Removes the final full-width separator "；" (one character) after the last rule.
            sb.setLength(sb.length() - 1);
        }
        // Parsed as HTML because each rule's strSelected uses "<br/>" between items.
        tv_meal_order.setText(Html.fromHtml(sb.toString()));
        ruleAdapter.notifyDataSetChanged();
    }

}
