package com.jalridor.pos.dine.fragment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.meal.FlavorAdapter;
import com.jalridor.pos.order.meal.LabelAdapter;
import com.jalridor.pos.order.meal.MealRuleAdapter;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private LinearLayout ll_left, ll_meal;
    public RelativeLayout ll_right;
    private ImageView iv_food_back, iv_meal_progress;
    public EditText et_search;
    private TextView tv_category, tv_meal_prompt, tv_meal_remark;
    private RecyclerView rv_category;
    private XRefreshView xRefreshView;
    private ImageView iv_progress, iv_member, iv_coupon, iv_current_price, iv_current_price_goods;
    public View view_meal;
    private View view_input;

    private RecyclerView recycleView_inner;
    private MealRuleAdapter ruleAdapter;
    private LabelAdapter labelAdapter;
    private TextView tv_rule_name, tv_meal_add;
    private LinearLayout ll_show_type;
    private LinearLayout ll_shop_common, ll_dian_common;
    private LinearLayout ll_place_order;

    private ImageView iv_meal;
    private FlavorAdapter flavorAdapter, flavorAdapter_store;
    private boolean isClickHome;
    private int currentCateId = 0;

    private DineActivity dineActivity;
    private GoodsAdapter goodsAdapter;
    private CartDetails4.LockInfo lock_info;

    private List<GoodsBean> goodsBeans;
    private DataBaseHelper dataBaseHelper;
    public CustomerDineBean customerBean;
    public GoodsBean currentMealBean;
    private boolean isSetted;
    public boolean isEdit;
    String temp_json_tag_all;

    private DrawableEditText et_flavor;
    private PromptDialog promptDialog;
    public ArrayList<String> insideGoodsList;
    private String insideGoodsFlag;

    public List<TangShiTag> alTangshiTagAll;
    public List<TangShiTag> alTangshiTagAll_store;

    private boolean isNew;

    /**
     * Does nothing when no meal is open, leaving the button in its last state.
     */
    public void setMealAddButtonStatus() {
        if (currentMealBean != null) {
            boolean isAllCanBuy = true;
            for (DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
                // Every rule must have its selection count within [select_min, select_max],
                // inclusive. A meal with an empty rule list enables the button.
                if (dietTypeBean.selectCount < dietTypeBean.select_min || dietTypeBean.selectCount > dietTypeBean.select_max) {
                    isAllCanBuy = false;
                    break;
                }
            }

            if (!isAllCanBuy) {
                tv_meal_add.setClickable(false);
                tv_meal_add.setBackgroundResource(R.drawable.bg_can_not_use);
            } else {
                tv_meal_add.setClickable(true);
                tv_meal_add.setBackgroundResource(R.drawable.bg_ffa718_2);
            }
        }
    }

    public void removeAndRefresh(String type, TangShiTag tangShiTag) {
        // "goods_id" targets the goods-level tag list; any other type targets the store-level
        // list. Each section is hidden once its list is empty.
        if ("goods_id".equals(type)) {
            alTangshiTagAll.remove(tangShiTag);
            flavorAdapter.notifyDataSetChanged();
            if (alTangshiTagAll != null && alTangshiTagAll.size() > 0) {
                ll_shop_common.setVisibility(View.VISIBLE);
            } else {
                ll_shop_common.setVisibility(View.GONE);
            }
        } else {
            alTangshiTagAll_store.remove(tangShiTag);
            flavorAdapter_store.notifyDataSetChanged();
            if (alTangshiTagAll_store != null && alTangshiTagAll_store.size() > 0) {
                ll_dian_common.setVisibility(View.VISIBLE);
            } else {
                ll_dian_common.setVisibility(View.GONE);
            }
        }
    }

    private class GoodsThread extends Thread {
        private int pos_cate_id;

        public GoodsThread(int pos_cate_id) {
            super();
            this.pos_cate_id = pos_cate_id;
        }

        @Override
        public void run() {
            goodsBeans.clear();
            if (pos_cate_id > 0) {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
                List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
                if (localGoods != null) {
                    goodsBeans.addAll(localGoods);
                }
            } else {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
            }
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    private List<GoodsBean> getLocalGoodsET(DataBaseHelper dataBaseHelper, int pos_cate_id, int index) {
        String goods_name = et_search.getText().toString().trim();
        Dao dao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (dao != null) {
            try {
                QueryBuilder queryBuilder = dao.queryBuilder();
                // Returns one page of at most 200 rows; index is a row offset, so the second page
                // starts at 200.
                queryBuilder.limit(200);
                queryBuilder.offset(index);
                // Non-blank search text overrides the category; a pos_cate_id of 0 or less falls
                // back to every active goods row.
                if (goods_name != null && goods_name.trim().length() > 0) {
                    // ORMLite combines these terms left to right, so this matches active rows
                    // whose name contains the text or whose goods_sn equals it exactly.
                    queryBuilder.where().like("goods_name", "%" + goods_name.trim() + "%").or().eq("goods_sn", goods_name.trim()).and().eq("isactive", 1);
                } else if (pos_cate_id > 0) {
                    queryBuilder.where().eq("pos_cate_id", pos_cate_id).and().eq("isactive", 1);
                } else {
                    queryBuilder.where().eq("isactive", 1);
                }
                return queryBuilder.query();
            } catch (Exception e) {

            }
        }

        // A missing DAO and a failed query both yield an empty list, never null.
        return new ArrayList<GoodsBean>();
    }

    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footview = xRefreshView.getFooterView();
        // Only the XRefreshViewFooter type has a footer to clear; any other footer is just
        // stopped.
        if (footview != null && footview instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footview).clearFooter();
        }
    }

	public void scrollTo(DietTypeBean dietTypeBean, int position){
		CommonUtils.playButtonClickSound(dineActivity);
        // The rule is highlighted first, then its items are shown with the inner list scrolled to
        // the top.
        ruleAdapter.setSelectItem(position);
        showInnerGoods(dietTypeBean);
	}

    private void showInnerGoods(DietTypeBean dietTypeBean) {
        tv_rule_name.setText(dietTypeBean.set_meal_rule_name);
        labelAdapter.updateData(dietTypeBean);
        recycleView_inner.smoothScrollToPosition(0);
    }

    public void onItemClick(Object obj) {
        // While the place-order area is disabled, every category and goods click is ignored.
        if (!ll_place_order.isEnabled()) {
            return;
        }

        if (obj instanceof GoodsCategoryBean) {//根据一级分类查询商品
            if (!CommonFileds.isPad) {
                ll_show_type.setVisibility(View.GONE);
            } else {
                ll_show_type.setVisibility(View.VISIBLE);
            }
            GoodsCategoryBean bean = (GoodsCategoryBean) obj;
            tv_category.setText(bean.cate_name);
            tv_category.setVisibility(View.VISIBLE);
            rv_category.setVisibility(View.GONE);
            iv_food_back.setVisibility(View.VISIBLE);
            isClickHome = true;

            // The search box is cleared first because the search text would otherwise take
            // priority over the category in the goods query.
            et_search.setText("");
            xRefreshView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            // The list is emptied and redrawn before loading so goods from the previous category
            // never show under the new title.
            goodsBeans.clear();
            goodsAdapter.notifyDataSetChanged();
            currentCateId = bean.pos_cate_id;
            SessionManager.setLastPosCate(dineActivity, bean.cate_name, bean.pos_cate_id);
            // run() is called directly rather than start(), so the loading body executes
            // synchronously on the calling thread; that is what allows it to touch views and the
            // shared goodsBeans list.
            new GoodsThread(currentCateId).run();
        } else {//选择商品
            if (isLimitCanChangePrice()) {
                return;
            }
            if (locked()) {
                return;
            }
            isNew = false;
            // Dine records in status 2 or 4 accept no new items; isNew has already been reset
            // above even when this returns.
            if (customerBean.currentDineRecord.status == 4 || customerBean.currentDineRecord.status == 2) {
                return;
            }
            GoodsBean goodsBean = (GoodsBean) obj;
            temp_json_tag_all = "";
            et_flavor.setText("");
            if (goodsBean.is_set_meal == 1) {//套餐
                isEdit = false;
                getLocalMealByGoodsId(null, goodsBean);
	            setTangshiTag(goodsBean);
            } else if (goodsBean.isuseattributes == 1) {
                view_meal.setVisibility(View.GONE);
                MyToast.showToastInCenter(dineActivity, "暂不支持属性商品");
            } else {
                view_meal.setVisibility(View.GONE);
                // Only non-weighed plain goods go straight to the cart; weighed and attribute
                // goods only show a toast.
                if (goodsBean.is_weigh == 0) {
                    addGoodsToCart(null, goodsBean);
                } else {
                    MyToast.showToastInCenter(dineActivity, "暂不支持称重商品");
                }
            }
        }
    }

    public boolean isLimitCanChangePrice() {
        // Any exception while checking is treated as no restriction, so the click goes ahead.
        try {
            if (CommonUtils.isLimitCanChangePrice(dineActivity.dineFragment.currentDineBean)) {
                promptDialog.showDialog(dineActivity.str_check_order_tip6, CommonFileds.DialogType.TYPE_PROMPT);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isLimitCanDelete() {
        // As with the price check, an exception here means deletion is not restricted.
        try {
            if (CommonUtils.isLimitCanDelete(dineActivity.dineFragment.currentDineBean)) {
                promptDialog.showDialog(dineActivity.str_check_order_tip6, CommonFileds.DialogType.TYPE_PROMPT);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean locked() {
        // Only is_lock == 0 counts as locked here; a missing lock_info means not locked.
        if (lock_info != null && lock_info.is_lock == 0) {//已锁桌
            return true;
        }
        return false;
    }

    private void setViewLayoutParams(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view != null) {
            // Existing layout params are resized in place; a parent other than RelativeLayout or
            // LinearLayout gets no sizing, but the view still receives the click handling below.
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (layoutparam == null) {
                    layoutparam = new RelativeLayout.LayoutParams(width, height);
                    view.setLayoutParams(layoutparam);
                } else {
                    layoutparam.width = width;
                    layoutparam.height = height;
                }
                layoutparam.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            } else if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (layoutparam == null) {
                    layoutparam = new LinearLayout.LayoutParams(width, height);
                    view.setLayoutParams(layoutparam);
                } else {
                    layoutparam.width = width;
                    layoutparam.height = height;
                }
                layoutparam.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            }
            // view_input is never made clickable, and iv_member and iv_coupon get no ripple.
            if (view != view_input) {
                view.setClickable(true);
                view.setOnClickListener(this);
            }

            if (view != iv_member && view != iv_coupon) {
                CommonUtils.setWaterRippleForView(dineActivity, view);
            }
        }
    }

    public void getLocalMealByGoodsId(LocalCartBean cartBean) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()) {
            return;
        }
        // Switches phones to the right panel before the null check, so a null cartBean still
        // changes the layout.
        mobileVertical();
        if (cartBean == null) {
            return;
        }
        Dao goodsBeanDao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (goodsBeanDao != null) {
            try {
                QueryBuilder builder = goodsBeanDao.queryBuilder();
                builder.where().eq("goods_id", cartBean.goods_id).and().eq("isactive", 1);
                List<GoodsBean> goodsBeans = builder.query();
                if (goodsBeans != null && goodsBeans.size() >= 1) {
                    GoodsBean goodsBean = goodsBeans.get(0);
                    // The cart line's set_meal_flag is carried onto the freshly loaded goods so
                    // the meal view edits that line.
                    goodsBean.set_meal_flag = cartBean.set_meal_flag;
                    getLocalMealByGoodsId(cartBean, goodsBean);
                } else {
                    getLocalMealBeanFailue(dineActivity.str_un_searched_goods);
                }
            } catch (Exception e) {
                getLocalMealBeanFailue(e.getMessage());
            }
        } else {
            getLocalMealBeanFailue(null);
        }
    }

    //处于竖屏状态
    private void mobileVertical() {
        // On tablets both panels stay as they are; phones show only one at a time.
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);
        }
    }

    //处于横屏状态
    private void mobileHorizontal() {
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);
        }
    }

    public void getLocalMealByGoodsId(LocalCartBean cartBean, GoodsBean goodsBean) {
        // When editing an existing cart line, its cart_id and tags are copied onto the goods
        // before the meal view opens.
        if (cartBean != null && goodsBean != null) {
            goodsBean.cart_id = cartBean.cart_id;
            goodsBean.json_tag_all = cartBean.json_tag_all;
        }

        // The title image height is set only on the first meal opened by this fragment.
        if (!isSetted) {
            isSetted = true;
            iv_meal.getLayoutParams().height = dineActivity.getMealTitleViewHeight();
        }

        tv_meal_remark.setText("");
        view_meal.setVisibility(View.VISIBLE);
        // The price-change icons are shown only for non-weighed goods with is_pos_change_price ==
        // 1.
        if (goodsBean.is_weigh == 0 && goodsBean.is_pos_change_price == 1) {
            iv_current_price_goods.setVisibility(View.VISIBLE);
            iv_current_price.setVisibility(View.VISIBLE);
        } else {
            iv_current_price_goods.setVisibility(View.GONE);
            iv_current_price.setVisibility(View.GONE);
        }
        //从数据库获取
        if (goodsBean.sm_rule == null || goodsBean.sm_rule.size() <= 0) {
            ll_meal.setVisibility(View.GONE);
            iv_meal_progress.setVisibility(View.VISIBLE);
            tv_meal_prompt.setVisibility(View.GONE);
            Dao dietTypeBeanDao = dataBaseHelper.getLastDao(DietTypeBean.class);
            if (dietTypeBeanDao != null) {
                try {
                    QueryBuilder builder = dietTypeBeanDao.queryBuilder();
                    builder.where().eq("goods_id", goodsBean.goods_id);
                    List<DietTypeBean> ruleBeans = builder.query();
                    if (ruleBeans != null && ruleBeans.size() != 0) {
                        getLocalMealLabelByGoodsId(cartBean, ruleBeans, goodsBean);
                    } else {
                        getLocalMealBeanFailue(dineActivity.str_no_set_meal_rule);
                    }
                } catch (Exception e) {
                    getLocalMealBeanFailue(e.getMessage());

                }
            } else {
                getLocalMealBeanFailue(null);
            }
        } else {
            updateMealView(cartBean,goodsBean);
        }
    }

    private void getLocalMealLabelByGoodsId(LocalCartBean cartBean, List<DietTypeBean> ruleBeans, GoodsBean goodsBean) {
        Dao foodTypeBeanDao = dataBaseHelper.getLastDao(FoodTypeBean.class);
        if (foodTypeBeanDao != null) {
            try {
                QueryBuilder builder = foodTypeBeanDao.queryBuilder();
                builder.where().eq("set_meal_goods_id", goodsBean.goods_id);
                List<FoodTypeBean> labelBeans = builder.query();
                if (labelBeans != null && labelBeans.size() != 0) {
                    goodsBean.selectMin = 0;
                    goodsBean.selectMealItemCount = 0;
                    HashMap<Object, ArrayList<FoodTypeBean>> hashMap = new HashMap<Object, ArrayList<FoodTypeBean>>();
                    for (FoodTypeBean foodTypeBean : labelBeans) {
                        // Default items start with a count of 1, so selectMealItemCount equals the
                        // number of defaults.
                        if (foodTypeBean.isdefault == 1) {
                            foodTypeBean.count = 1;
                            goodsBean.selectMealItemCount += 1;
                        } else {
                            foodTypeBean.count = 0;
                        }
                        // Items are grouped by set_meal_rule_id so each rule receives its own
                        // list.
                        if (hashMap.get(foodTypeBean.set_meal_rule_id) == null) {
                            ArrayList<FoodTypeBean> foodTypeBeans = new ArrayList<FoodTypeBean>();
                            foodTypeBeans.add(foodTypeBean);
                            hashMap.put(foodTypeBean.set_meal_rule_id, foodTypeBeans);
                        } else {
                            hashMap.get(foodTypeBean.set_meal_rule_id).add(foodTypeBean);
                        }
                    }

                    for (DietTypeBean bean : ruleBeans) {
                        goodsBean.selectMin += bean.select_min;
                        // selectMin is the sum of every rule's select_min, for example 1 + 2 = 3.
                        // A rule with no items gets a null sm_rule_list.
                        bean.sm_rule_list = hashMap.get(bean.set_meal_rule_id);
                    }
                    goodsBean.sm_rule = ruleBeans;
                    updateMealView(cartBean,goodsBean);
                } else {
                    getLocalMealBeanFailue(dineActivity.str_no_goods_in_meal_rule);
                }
            } catch (Exception e) {
                getLocalMealBeanFailue(e.getMessage());
            }
        } else {
            getLocalMealBeanFailue(null);
        }
    }

    private void getLocalMealBeanFailue(String prompt) {
        // The open meal is reset before the message is shown. A blank or null prompt shows only
        // the text of tv_meal_prompt.
        resetCurrentMealBean();
        if (prompt != null && prompt.trim().length() != 0) {
            MyToast.showToastInCenter(dineActivity, prompt.trim() + "\n" + tv_meal_prompt.getText().toString());
        } else {
            MyToast.showToastInCenter(dineActivity, tv_meal_prompt.getText().toString());
        }
    }

    public void remberinsideGoodsFlag() {
        // The flag is recorded once and then cleared, so repeated calls add nothing until a new
        // flag is set.
        if (insideGoodsFlag != null) {
            insideGoodsList.add(insideGoodsFlag);
            insideGoodsFlag = null;
            // Handler() with no arguments binds to the calling thread's Looper, so this must be
            // called from a thread that has one. After 300 ms it clicks the add button as if the
            // user had.
            new Handler() {
                public void handleMessage(Message msg) {
                    tv_meal_add.performClick();
                }
            }.sendEmptyMessageDelayed(1, 300);
        }
    }

    public void resetCurrentMealBean() {
        // Restores each item to its default count and recomputes the counts from those defaults. A
        // meal without rules is left as it is and stays current; the meal panel is hidden in every
        // case.
        if (currentMealBean != null && currentMealBean.sm_rule != null && currentMealBean.sm_rule.size() > 0) {
            currentMealBean.cart_id = 0;
            currentMealBean.set_meal_flag = 0;
            currentMealBean.selectMealItemCount = 0;
            currentMealBean.tag_arr = null;
            for (DietTypeBean ruleBean : currentMealBean.sm_rule) {
                ruleBean.strSelected = null;
                ruleBean.priceSelected = 0;
                ruleBean.selectCount = 0;
                if (ruleBean.sm_rule_list != null && ruleBean.sm_rule_list.size() > 0) {
                    for (FoodTypeBean labelBean : ruleBean.sm_rule_list) {
                        labelBean.priceSelected = 0;
                        labelBean.rule_list_gather = null;
                        if (labelBean.isdefault == 1) {
                            labelBean.count = 1;
                            currentMealBean.selectMealItemCount += labelBean.count;
                            ruleBean.selectCount += labelBean.count;
                        } else {
                            labelBean.count = 0;
                        }
                    }
                }
            }
            currentMealBean = null;
        }
        view_meal.setVisibility(View.GONE);
    }
}
