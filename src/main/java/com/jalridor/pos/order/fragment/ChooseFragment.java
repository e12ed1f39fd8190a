/*
 * Runs the order-taking screen: a goods grid filtered by category and search, a cart list with
 * count, delete, take-away method, coupon and pay controls, and a set-meal editor overlay. Goods
 * and meal rules come from local ORMLite tables. Each cart change updates both choosedBeans and
 * the LocalCartBean rows whose order_sn is customerBean.createTime, while count and total on
 * customerBean are adjusted by deltas. Changes end in setTotal, which rebuilds the coupon rows at
 * the tail of choosedBeans and the deduction. Delayed UI steps go through the handler's numeric
 * message codes.
 */
package com.jalridor.pos.order.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.ChangePickupMethodDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetCurrentPriceDialog;
import com.jalridor.pos.custom.dialog.SetGoodsCountDialog;
import com.jalridor.pos.custom.popup.ShowMsgPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.ChoosedAdapter;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.bean.AttrGoodsBean;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GetPosVoucher;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.LabelAdapter;
import com.jalridor.pos.order.meal.MealRuleAdapter;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment itself is the click listener for every view passed through setViewLayoutParams and
 * for the pane, meal and header controls wired in init and initMealView, so onClick dispatches on
 * the view id.
 */
public class ChooseFragment extends BasePosFragment implements View.OnClickListener {
	/**
	 * Host activity that supplies strings, colors, dialogs, the API service and the database
	 * context. Only the two-argument constructor sets it, so an instance built with the
	 * no-argument constructor has it null.
	 */
	private OrderActivity orderActivity;
	/**
	 * Per-order state shared with the pay and display fragments: running count, total,
	 * deductMoney, member, kitchen print flag, and createTime, which doubles as the order_sn of
	 * every stored cart row.
	 */
	public CustomerBean customerBean;

	private XRefreshView xRefreshView;
	private RecyclerView rv_category, rv_goods;
	private List<GoodsCategoryBean> categoryBeans;
	/**
	 * Cart rows shown by choosedAdapter. Goods rows come first; rows whose cardBean is non-null
	 * represent applied coupons and are kept at the end by updateCardBeans, which removes and
	 * re-adds them on every setTotal.
	 */
	public ArrayList<LocalCartBean> choosedBeans;
	/**
	 * Coupons applied to this order. updateCardBeans turns each coupon with a positive deductMoney
	 * into a trailing cart row and sums those amounts into customerBean.deductMoney.
	 */
	public ArrayList<GetCardBySn.CardBean> cardBeans;
	/**
	 * Backing list of goodsAdapter. It is cleared and refilled in place rather than reassigned, so
	 * the adapter keeps seeing the same list object.
	 */
	private List<GoodsBean> goodsBeans;
	private GoodsCategoryAdapter categoryAdapter;
	private GoodsAdapter goodsAdapter;
	public ChoosedAdapter choosedAdapter;

	private SwipeMenuRecyclerView swipeRecyclerView;
	private LinearLayoutManager choosedLayoutManager;

	private TextView tv_clear, tv_total, tv_goods_count, tv_coupon, tv_print_status, tv_member, tv_pay, tv_show_type,
			tv_amount, tv_sub, tv_add, tv_category, tv_detailed, view_total_line, tv_method1, tv_method2, tv_method3,
			tv_method4;
	private ImageView iv_home, iv_print_status, iv_progress, iv_img, iv_text, iv_close, iv_member, iv_coupon,
			iv_cart;

	private LinearLayout ll_category, ll_show_type, ll_print_status, ll_member, ll_coupon, ll_method;

	public EditText et_search;

	// meal view
	public View view_meal, view_top_shadow, view_bottom_shadow;
	private LinearLayout ll_meal, ll_meal_msg, ll_left;
	private RelativeLayout ll_right, rl_search, rl_cart;
	private TextView tv_meal_name, tv_meal_remark, tv_meal_price, tv_meal_order, tv_rule_name, tv_rule_name_max,
			tv_meal_delete, tv_meal_cancel, tv_meal_add, tv_meal_prompt, tv_cart_count;
	/**
	 * Goods whose set-meal panel is open. It is set in updateMealView and cleared in
	 * resetCurrentMealBean; between those calls the counts on its sm_rule items hold the selection
	 * being edited.
	 */
	public GoodsBean currentMealBean;
	private ImageView iv_meal_progress, iv_meal, iv_edit_meal_remark, iv_current_price;
	private MealRuleAdapter ruleAdapter;
	private LabelAdapter labelAdapter;
	private ListView listView_rule;
	private RecyclerView recycleView_inner;
	private FlexboxLayoutManager manager;

	/**
	 * Grid display mode toggled by ll_show_type; also decides in updateMealView whether the meal
	 * image is shown.
	 */
	public boolean isImgView = false;
	/**
	 * One-shot flag set just before the code itself clears et_search, so the text watcher returns
	 * without running its own query while the caller loads the category's goods.
	 */
	private boolean isClickHome = false;

	/**
	 * Category used by every goods query here; 0 means no category filter.
	 */
	public int currentCateId = 0;

	private View view_line1, view_line2;

	private SetGoodsCountDialog goodsCountDialog;
	public SetCurrentPriceDialog setCurrentPriceDialog;
	private PromptDialog promptDialog;
	/**
	 * Take-away method chosen for the whole order, or null. New cart rows copy it in insertGoods
	 * and setMethodMsg highlights its button.
	 */
	private StoreBean.MyTakeWay myTakeWay;
	public ChangePickupMethodDialog takeMethodDialog;

	/**
	 * Delay in ms before handler message 1 swaps the progress image back to the goods list.
	 */
	private long delayMillis = 300;

	/**
	 * date and dateFormat are reused to stamp create_date and update_date in the "yyyy-MM-dd
	 * HH:mm:ss" pattern on cart rows.
	 */
	private Date date;
	private SimpleDateFormat dateFormat;

	/**
	 * Page size of the goods queries. Load-more passes the current goodsBeans size as offset, so
	 * the second page starts at row 200.
	 */
	private final int limit = 200;

	public DataBaseHelper dataBaseHelper;

	private ShowMsgPopupWindow showMsgPopupWindow;

	public ChooseFragment() {
	}

	private int px_5, px_12;

	/**
	 * Builds the data lists and restores the last chosen category before onCreateView, so init can
	 * decide whether to show the category strip or the saved category label.
	 */
	public ChooseFragment(OrderActivity orderActivity, CustomerBean customerBean) {
		this.orderActivity = orderActivity;
		this.customerBean = customerBean;
		dataBaseHelper = DataBaseHelper.getInstance(orderActivity);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = new Date();

		// The saved category id and name are written into the shared current-pos record; a null
		// name becomes "" so the label in init never prints "null".
		CommonFileds.currentPos.pos_cate_id = SessionManager.getLastPosCateId(orderActivity);
		String name = SessionManager.getLastPosCateName(orderActivity);
		if (name == null)
			name = "";
		CommonFileds.currentPos.pos_cate_name = name;
		currentCateId = CommonFileds.currentPos.pos_cate_id;

		categoryBeans = new ArrayList<>();
		choosedBeans = new ArrayList<>();
		cardBeans = new ArrayList<>();
		goodsBeans = new ArrayList<>();

		// Paddings in pixels applied to the meal panel buttons on phones.
		px_5 = CommonUtils.dip2px(orderActivity, 5);
		px_12 = CommonUtils.dip2px(orderActivity, 12);
	}

	/**
	 * init must run before getLocalData because getLocalData fills the adapters and toggles the
	 * xRefreshView and iv_progress views that init creates; getCoupons then refreshes the stored
	 * vouchers in the background.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_choose, container, false);
		setWeight(view, R.id.ll_left, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);
		init(view);
		getLocalData();
		updateShowMember();
		initDialog();
		getCoupons();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Creates the count, prompt, take-away method and price dialogs plus the detail popup, and
	 * routes each confirm back into the cart update methods of this fragment.
	 */
	private void initDialog() {
		goodsCountDialog = new SetGoodsCountDialog(orderActivity);
		goodsCountDialog.setOnListener(new SetGoodsCountDialog.OnListener() {
			@Override
			public void confirm(LocalCartBean goodsBean, int newCount) {
				changeCount(goodsBean, newCount);
			}
		});

		promptDialog = new PromptDialog(orderActivity, null);
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int position) {
				// Position -1 is how this listener tells the kitchen-print prompt apart from the
				// take-method prompt, whose positions index goods_type_list as passed by
				// changeMethod; -1 turns kitchen printing off (is_print 1).
				if (position == -1) {
					customerBean.is_print = 1;
					setKitchenPrintStatus();
				} else {
					// An index outside goods_type_list throws and is swallowed here, leaving the
					// current method unchanged.
					try {
						myTakeWay = CommonFileds.currentStore.goods_type_list.get(position);
						updateTakeWayUI();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void cancel() {
			}

			@Override
			public void restartApp() {
			}
		});

		takeMethodDialog = new ChangePickupMethodDialog(orderActivity);
		takeMethodDialog.setOnListener(new ChangePickupMethodDialog.OnListener() {
			@Override
			public void confirm(LocalCartBean goodsBean, StoreBean.MyTakeWay selectedWay) {
				// Sets the method of one row, or clears it when selectedWay is null. The stored
				// update below filters by goods_id, so every row of that goods in this order is
				// changed in the table, not only this row.
				if (goodsBean != null) {
					if (selectedWay != null) {
						goodsBean.goods_type_id = selectedWay.goods_type_id;
						goodsBean.goods_type_name = selectedWay.goods_type_name;
					} else {
						goodsBean.goods_type_id = 0;
						goodsBean.goods_type_name = "";
					}
					choosedAdapter.notifyItemChanged(choosedBeans.indexOf(goodsBean));
					CommonUtils.updateDisplay(customerBean.lastFragment, true);
					updateLocalMethod(goodsBean.goods_id, selectedWay);
				}
			}
		});

		setCurrentPriceDialog = new SetCurrentPriceDialog(orderActivity);
		setCurrentPriceDialog.setOnListener(new SetCurrentPriceDialog.OnListener() {
			@Override
			public void confirm(Object object, double price, double weight) {
				if (object != null) {
					// A price-editable cart row: all four price fields become price times weight.
					// Example: price 10.00 and weight 0.5 give 5.00 for goods_price, base_price,
					// rent_price and cuxiao_price.
					if (object instanceof LocalCartBean) {
						LocalCartBean bean = (LocalCartBean) object;
						double currentPrice = CommonUtils.getCurrentPrice(customerBean, bean.goods_price, bean.rent_price,
								bean.cuxiao_price);
						double resultPrice = CommonUtils.getFormatNumber(price * weight);
						bean.weightprc = price;
						bean.weightqty = weight;
						bean.goods_price = resultPrice;
						bean.base_price = resultPrice;
						bean.rent_price = resultPrice;
						bean.cuxiao_price = resultPrice;
						// The order total moves by the per-unit difference times quantity.
						// Example: current price 8.00, new 5.00, goods_qty 2 gives total minus
						// 6.00.
						customerBean.total = CommonUtils.getFormatNumber(
								customerBean.total + (resultPrice - currentPrice) * bean.goods_qty);
						setTotal();
						choosedAdapter.notifyItemChanged(choosedBeans.indexOf(bean));
						updateCart(bean);
					} else if (object instanceof GoodsBean) {
						// For the open meal panel only the price label changes; weightprc and
						// weightqty are stored on the goods so insertGoods or updateMeal use them
						// when the meal is added or saved.
						if (view_meal.getVisibility() == View.VISIBLE) {
							if (currentMealBean != null) {
								GoodsBean goodsBean = (GoodsBean) object;
								double resultPrice = CommonUtils.getFormatNumber(price * weight);
								goodsBean.weightprc = price;
								goodsBean.weightqty = weight;
								double currentPrice = CommonUtils.getCurrentPrice(customerBean, goodsBean.shop_price,
										goodsBean.rent_price, goodsBean.cuxiao_price);
								// When the open meal has no positive weight price and weight, the
								// label falls back to the price from CommonUtils.getCurrentPrice
								// for this customer instead of price times weight.
								if (!(currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0)) {
									resultPrice = currentPrice;
								}
								tv_meal_price.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(
										resultPrice + currentMealBean.priceChange));
							}
						}

					}
				}
				// The dialog is dismissed in every case, including a null object.
				setCurrentPriceDialog.dismiss();
			}
		});

		showMsgPopupWindow = new ShowMsgPopupWindow(orderActivity);
	}

	/**
	 * Shows either the default member prompt or the selected member's name and image on the member
	 * button.
	 */
	public void updateShowMember() {
		if (customerBean.memberBean == null) {
			tv_member.setText(orderActivity.str_select_member);
			tv_member.setTextColor(orderActivity.color_3F3F3F);
			ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
			iv_member.setImageResource(R.drawable.icon_member);
		} else {
			// A blank or missing full name falls back to the member's mobile number.
			if (customerBean.memberBean.fullname == null || customerBean.memberBean.fullname.trim().length() == 0) {
				CommonUtils.setMsgToTextView(tv_member, customerBean.memberBean.mobilenum);
			} else {
				tv_member.setText(customerBean.memberBean.fullname.trim());
			}

			tv_member.setTextColor(orderActivity.color_white);
			ll_member.setBackgroundResource(R.drawable.bg_7eca2a);
			orderActivity.loadImage(customerBean.memberBean.img, iv_member, R.drawable.icon_member);
		}
	}

	/**
	 * Restores this order's stored cart, the active categories and the first page of goods. The
	 * goods list stays hidden behind iv_progress until handler message 1 arrives after
	 * delayMillis.
	 */
	private void getLocalData() {
		List<LocalCartBean> cartBeans = getCartGoods(customerBean.createTime);
		choosedBeans.clear();
		if (cartBeans != null) {
			choosedBeans.addAll(cartBeans);
		}
		updateShoppingCartMsg();
		if (choosedBeans.size() > 0) {
			// The last restored row becomes selected so the add, subtract and amount buttons act
			// on the newest item.
			choosedAdapter.selectedBean = choosedBeans.get(choosedBeans.size() - 1);
		}
		scrollToPosition(choosedBeans.size() - 1);

		List<GoodsCategoryBean> categoryBeans = getLocalGoodsCategory(dataBaseHelper);
		this.categoryBeans.clear();
		if (categoryBeans != null) {
			this.categoryBeans.addAll(categoryBeans);
		}
		categoryAdapter.notifyDataSetChanged();

		xRefreshView.setVisibility(View.GONE);
		iv_progress.setVisibility(View.VISIBLE);

		List<GoodsBean> goodsBeans = getLocalGoods(dataBaseHelper, currentCateId, 0);
		this.goodsBeans.clear();
		if (goodsBeans != null) {
			this.goodsBeans.addAll(goodsBeans);
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
		handler.sendEmptyMessageDelayed(1, delayMillis);
		// Message 5 without an obj adds nothing to the list; it only stops and clears the
		// load-more footer.
		handler.sendEmptyMessageDelayed(5, delayMillis);
	}

	/**
	 * Recomputes count and total from scratch over the goods rows, unlike the delta updates
	 * elsewhere. A weighed row counts as one item whatever its quantity: an unweighed row of 3
	 * plus a weighed row of 0.75 gives count 4.
	 */
	public void updateShoppingCartMsg() {
		customerBean.count = 0;
		customerBean.total = 0.00;
		customerBean.deductMoney = 0;
		StringBuffer sbmethod = new StringBuffer();
		for (LocalCartBean cartBean : choosedBeans) {
			if (cartBean.is_weigh == 0) {
				customerBean.count += cartBean.goods_qty;
			} else {
				customerBean.count++;
			}
			cartBean.priceChange = 0;
			// A meal row's priceChange is the sum over its rules of each selected item's member
			// price plus its nested extras, times its count. Example: two items at 3.00 and one at
			// 5.00 add 11.00 to each unit of the meal.
			if (cartBean.is_set_meal == 1) {
				if (cartBean.dietTypeBeans != null && cartBean.dietTypeBeans.size() > 0) {
					for (DietTypeBean dietTypeBean : cartBean.dietTypeBeans) {
						// Each rule's selection text is built separately; items are joined with
						// "<br/>" and the trailing five-character separator is cut off below.
						sbmethod.setLength(0);
						if (dietTypeBean.sm_rule_list != null) {
							dietTypeBean.priceSelected = 0;
							dietTypeBean.selectCount = 0;
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								if (foodTypeBean.count > 0) {
									dietTypeBean.selectCount += foodTypeBean.count;
									double currentPrice = CommonUtils.getCurrentPrice(customerBean,
											foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
									dietTypeBean.priceSelected += CommonUtils
											.getFormatNumber((currentPrice * foodTypeBean.count));
									dietTypeBean.priceSelected += CommonUtils
											.getFormatNumber((foodTypeBean.priceSelected * foodTypeBean.count));
									sbmethod.append(foodTypeBean.goods_name);
									CommonUtils.setMealMsg(foodTypeBean, sbmethod, customerBean,
											orderActivity.str_specification, orderActivity.str_rmb_flag);
									sbmethod.append("<br/>");
								}
							}
							if (sbmethod.toString().endsWith("<br/>")) {
								sbmethod.setLength(sbmethod.length() - 5);
							}
							dietTypeBean.strSelected = sbmethod.toString();
						} else {
							dietTypeBean.strSelected = null;
						}
						cartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
					}
				}
			}

			// Each row adds (unit price + priceChange) × goods_qty. Example: price 20.00, meal
			// extras 11.00, quantity 2 adds 62.00 to the total.
			double currentPrice = CommonUtils.getCurrentPrice(customerBean, cartBean.goods_price, cartBean.rent_price,
					cartBean.cuxiao_price);
			customerBean.total = CommonUtils
					.getFormatNumber(customerBean.total + (currentPrice + cartBean.priceChange) * cartBean.goods_qty);
		}
		// deductMoney was zeroed above; setTotal recomputes it from cardBeans and re-appends the
		// coupon rows.
		setTotal();
		choosedAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the views, sizes the goods grid, category strip and counter buttons from the screen
	 * width and the weight ratios, and wires the cart list, search box and meal panel.
	 */
	private void init(View view) {
		float[] weights = CommonFileds.ORDER_WEIGHT_LIST;
		// Width of the right pane from the layout weights. Example: screenWidth 2000 with weights
		// 2 and 3 gives 2000 × 3 / 5 = 1200 px.
		float weight = weights[0] + weights[1];
		int layoutWidth = (int) (CommonFileds.screenWidth * weights[1] / weight);
		int padding_21 = CommonUtils.dp2px(orderActivity, 16);
		int padding_11 = padding_21 / 2;

		int rv_goods_count_in_one_row = 5;
		// Phones show three goods per row and size the grid from screenHeight instead of the
		// weighted pane width.
		if (!CommonFileds.isPad) {
			rv_goods_count_in_one_row = 3;
			layoutWidth = CommonFileds.screenHeight;
		}

		xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
		rv_category = (RecyclerView) view.findViewById(R.id.rv_category);
		rv_goods = (RecyclerView) view.findViewById(R.id.rv_goods);

		rv_category.setLayoutManager(new LinearLayoutManager(orderActivity, LinearLayoutManager.HORIZONTAL, false));
		CommonUtils.setUpOverScroll(rv_category, 1);
		rv_goods.setPadding(padding_11, padding_11, padding_11, padding_11);
		rv_goods.setLayoutManager(new GridLayoutManager(orderActivity, rv_goods_count_in_one_row));

		initXRefreshView();

		// Category item width leaves one padding_21 per column. Example: 1200 px line, 5 columns,
		// padding_21 of 32 px: (1200 − 160) / 5 = 208 px.
		int rv_line_width = layoutWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight();
		int padding = rv_goods_count_in_one_row * padding_21;
		int item_width = (rv_line_width - padding) / rv_goods_count_in_one_row;
		categoryAdapter = new GoodsCategoryAdapter(orderActivity, this, rv_category, categoryBeans, item_width,
				padding_11);
		rv_category.setAdapter(categoryAdapter);

		// Goods item width uses the same column padding but subtracts the grid's own left and
		// right padding set just above.
		item_width = (layoutWidth - rv_goods.getPaddingLeft() - rv_goods.getPaddingRight() - padding)
				/ rv_goods_count_in_one_row;
		goodsAdapter = new GoodsAdapter(orderActivity, this, goodsBeans, item_width, padding_11);
		rv_goods.setAdapter(goodsAdapter);

		float[] weightC = CommonFileds.ORDER_COUNTER_WEIGHT;
		LinearLayout ll_input = (LinearLayout) view.findViewById(R.id.ll_input);
		LinearLayout ll_input_right = (LinearLayout) view.findViewById(R.id.ll_input_right);
		ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
		iv_member = (ImageView) view.findViewById(R.id.iv_member);
		tv_member = (TextView) view.findViewById(R.id.tv_member);
		ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		iv_coupon = (ImageView) view.findViewById(R.id.iv_coupon);
		LinearLayout ll_pay = (LinearLayout) view.findViewById(R.id.ll_pay);
		tv_pay = (TextView) view.findViewById(R.id.tv_pay);

		int padding_input = CommonUtils.dp2px(orderActivity, 11);
		ll_input.setPadding(padding_input, padding_input, padding_input, padding_input);
		// Width of the right input column: the space left beside the goods pane minus the input
		// padding, split by the counter weights.
		int ll_input_right_width_Xml_76 = (int) ((CommonFileds.screenWidth - layoutWidth - padding_input * 2)
				* weightC[0] / (weightC[0] + weightC[1]));

		int padding_5 = CommonUtils.dp2px(orderActivity, 5);
		int padding_half_5 = padding_5 / 2;
		// Four button rows share the column height with five gaps between and around them.
		// Example: width 400 px and padding_5 of 10 px give (400 − 50) / 4 = 87 px; member and
		// coupon icons are 85 percent of that, 73 px.
		int tv_goods_height = (ll_input_right_width_Xml_76 - 5 * padding_5) / 4;
		int tv_height = (int) (tv_goods_height * 0.85f);
		// setViewLayoutParams makes a view clickable and attaches this fragment as its listener,
		// so these icons are made non-clickable straight after; taps then reach ll_member and
		// ll_coupon instead.
		setViewLayoutParams(iv_member, tv_height, tv_height, 0, 0, 0, 0);
		iv_member.setClickable(false);

		setViewLayoutParams(iv_coupon, tv_height, tv_height, 0, 0, 0, 0);
		iv_coupon.setClickable(false);

		ll_method = (LinearLayout) view.findViewById(R.id.ll_method);
		tv_method1 = (TextView) view.findViewById(R.id.tv_method1);
		tv_method2 = (TextView) view.findViewById(R.id.tv_method2);
		tv_method3 = (TextView) view.findViewById(R.id.tv_method3);
		tv_method4 = (TextView) view.findViewById(R.id.tv_method4);

		tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		tv_sub = (TextView) view.findViewById(R.id.tv_sub);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		// With a row height of 87 px, the pay button is 174 px high, each method button 194 px
		// wide and each amount button 113 px wide.
		int payHeight = tv_goods_height * 2;
		int methodWidth = payHeight + padding_5 * 2;
		int amountWidth = (int) (tv_goods_height * 1.3);
		if (CommonFileds.currentStore.goods_type_list != null
				&& CommonFileds.currentStore.goods_type_list.size() > 0) {
			ll_method.setVisibility(View.VISIBLE);
			setViewLayoutParams(tv_method1, methodWidth, tv_goods_height, padding_half_5, padding_half_5,
					padding_half_5, padding_half_5);
			setViewLayoutParams(tv_method2, methodWidth, tv_goods_height, padding_half_5, padding_half_5,
					padding_half_5, padding_half_5);
			setViewLayoutParams(tv_method3, methodWidth, tv_goods_height, padding_half_5, padding_half_5,
					padding_half_5, padding_half_5);
			setViewLayoutParams(tv_method4, methodWidth, tv_goods_height, padding_half_5, padding_half_5,
					padding_half_5, padding_half_5);
		} else {
			ll_method.setVisibility(View.GONE);
			// Without take-away methods, the amount buttons also absorb half the method width: 113
			// + 97 = 210 px in the example above.
			amountWidth += methodWidth / 2;
		}
		setViewLayoutParams(tv_amount, amountWidth, tv_goods_height, padding_half_5, padding_half_5, padding_half_5,
				padding_half_5);
		setViewLayoutParams(tv_add, amountWidth, tv_goods_height, padding_half_5, padding_half_5, padding_half_5,
				padding_half_5);
		setViewLayoutParams(tv_sub, amountWidth, tv_goods_height, padding_half_5, padding_half_5, padding_half_5,
				padding_half_5);
		setViewLayoutParams(tv_clear, amountWidth, tv_goods_height, padding_half_5, padding_half_5, padding_half_5,
				padding_half_5);

		setViewLayoutParams(ll_member, ViewGroup.LayoutParams.MATCH_PARENT, tv_goods_height, 0, 0, 0, padding_half_5);
		setViewLayoutParams(ll_coupon, ViewGroup.LayoutParams.MATCH_PARENT, tv_goods_height, 0, padding_half_5, 0,
				padding_half_5);
		setViewLayoutParams(ll_pay, ViewGroup.LayoutParams.MATCH_PARENT, payHeight + padding_5, 0, padding_half_5, 0,
				0);

		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) ll_input_right.getLayoutParams();
		layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams3.setMargins(padding_half_5, padding_half_5, padding_half_5, padding_half_5);

		choosedLayoutManager = new LinearLayoutManager(orderActivity, LinearLayoutManager.VERTICAL, false);
		swipeRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.swipeRecyclerView);
		swipeRecyclerView.setLayoutManager(choosedLayoutManager);
		swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
		CommonUtils.setUpOverScroll(swipeRecyclerView);

		DividerItemDecoration decoration = new DividerItemDecoration(orderActivity, DividerItemDecoration.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(orderActivity, R.drawable.bg_divider));
		swipeRecyclerView.addItemDecoration(decoration);
		swipeRecyclerView.setLongPressDragEnabled(false);
		swipeRecyclerView.setItemViewSwipeEnabled(false);
		// A tap on the swipe menu closes it, and the row deletion runs later as handler message -1
		// after 150 ms, reading the adapter position from the menu bridge at that time. While the
		// meal panel is open the tap only shakes it.
		swipeRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge) {
				menuBridge.closeMenu();
				if (isMealShowing()) {
					CommonUtils.shakeView(orderActivity, view_meal);
				} else {
					Message message = handler.obtainMessage();
					message.what = -1;
					message.obj = menuBridge;
					handler.sendMessageDelayed(message, 150);
					resetCurrentMealBean();
				}
			}
		});
		// The cart adapter shares choosedBeans with this fragment, so every list change here must
		// be followed by a notify call.
		choosedAdapter = new ChoosedAdapter(orderActivity, this, choosedBeans);
		swipeRecyclerView.setAdapter(choosedAdapter);
		CommonUtils.setUpOverScroll(swipeRecyclerView);

		ll_print_status = (LinearLayout) view.findViewById(R.id.ll_print_status);
		iv_print_status = (ImageView) view.findViewById(R.id.iv_print_status);
		tv_print_status = (TextView) view.findViewById(R.id.tv_print_status);
		view_total_line = (TextView) view.findViewById(R.id.view_total_line);
		tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
		tv_total = (TextView) view.findViewById(R.id.tv_total);
		// The total starts at zero here; view_total_line mirrors tv_total wherever the total text
		// is set.
		tv_total.setText(orderActivity.str_total + "：" + orderActivity.str_rmb_flag + "0.00");
		tv_detailed = (TextView) view.findViewById(R.id.tv_detailed);

		view_total_line.setText(tv_total.getText());
		tv_goods_count.setText("");

		ll_print_status.setOnClickListener(this);
		tv_detailed.setOnClickListener(this);

		ll_category = (LinearLayout) view.findViewById(R.id.ll_category);
		iv_home = (ImageView) view.findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);

		view_line1 = view.findViewById(R.id.view_line1);
		view_line2 = view.findViewById(R.id.view_line2);

		tv_category = (TextView) view.findViewById(R.id.tv_category);
		ll_show_type = (LinearLayout) view.findViewById(R.id.ll_show_type);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		iv_text = (ImageView) view.findViewById(R.id.iv_text);
		tv_show_type = (TextView) view.findViewById(R.id.tv_show_type);
		ll_show_type.setOnClickListener(this);

		et_search = (EditText) view.findViewById(R.id.et_search);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);

		iv_progress = (ImageView) view.findViewById(R.id.iv_progress);

		// Posted so it runs after layout, when ll_category has a measured height; the divider
		// lines and category label are then set to that height.
		ll_category.post(new Runnable() {
			@Override
			public void run() {
				int height = ll_category.getHeight();

				ViewGroup.LayoutParams layoutParams;
				layoutParams = view_line1.getLayoutParams();
				layoutParams.height = height;

				layoutParams = view_line2.getLayoutParams();
				layoutParams.height = height;

				layoutParams = tv_category.getLayoutParams();
				layoutParams.height = height;
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});

		// After layout, the clear icon takes the search box height and a quarter of it as vertical
		// padding. Example: an 80 px box gives 20 px above and below.
		et_search.post(new Runnable() {
			public void run() {
				int left = CommonUtils.dp2px(orderActivity, 10);
				int right = CommonUtils.dp2px(orderActivity, 2);
				iv_close.getLayoutParams().height = et_search.getHeight();
				int vertical = et_search.getHeight() / 4;
				iv_close.setPadding(left, vertical, right, vertical);
			}
		});

		et_search.setEnabled(false);
		// On every text change the clear icon shows only while there is text. Unless isClickHome
		// is set, the first page of goods is reloaded through getLocalGoodsET, which matches the
		// name or an exact goods_sn.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_search.getText().length() > 0) {
					iv_close.setVisibility(View.VISIBLE);
				} else {
					iv_close.setVisibility(View.GONE);
				}
				if (isClickHome) {
					isClickHome = false;
					return;
				}
				List<GoodsBean> goodsBeans = getLocalGoodsET(dataBaseHelper, currentCateId, 0);
				ChooseFragment.this.goodsBeans.clear();
				ChooseFragment.this.goodsBeans.addAll(goodsBeans);
				goodsAdapter.notifyDataSetChanged();
			}
		});

		view_line1.setVisibility(View.GONE);
		tv_category.setVisibility(View.GONE);
		// A saved category replaces the scrolling category strip with its name label; the home
		// icon brings the strip back.
		if (CommonFileds.currentPos.pos_cate_id != 0) {
			tv_category.setText("" + CommonFileds.currentPos.pos_cate_name);
			tv_category.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
			rv_category.setVisibility(View.GONE);
		} else {
			tv_category.setVisibility(View.GONE);
			rv_category.setVisibility(View.VISIBLE);
		}

		judgeViewType();
		// initMealView assigns tv_meal_delete, tv_meal_cancel, tv_meal_add and tv_meal_prompt, so
		// it has to run before their texts are set below.
		initMealView(view);

		tv_print_status.setText(orderActivity.str_allow_kitchen_print);
		tv_coupon.setText(orderActivity.str_cash_coupon);
		tv_pay.setText(orderActivity.str_pay);
		tv_amount.setText(orderActivity.str_amount);
		tv_clear.setText(orderActivity.str_del);
		et_search.setHint(orderActivity.str_search_goods);
		tv_meal_delete.setText(orderActivity.str_delete);
		tv_meal_cancel.setText(orderActivity.str_cancel);
		tv_meal_add.setText(orderActivity.str_add);
		tv_meal_prompt.setText(orderActivity.str_msg3);

		setKitchenPrintStatus();
		setMethodMsg();
		ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
		ll_right = (RelativeLayout) view.findViewById(R.id.ll_right);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		rl_cart = (RelativeLayout) view.findViewById(R.id.rl_cart);
		tv_cart_count = (TextView) view.findViewById(R.id.tv_cart_count);
		iv_cart = (ImageView) view.findViewById(R.id.iv_cart);
		iv_cart.setOnClickListener(this);
		// On phones only one pane shows at a time: the search box gives way to a cart icon, the
		// pay button reads as a product button that switches to the goods pane, and the meal
		// buttons get the phone paddings.
		if (!CommonFileds.isPad) {
			rl_search.setVisibility(View.GONE);
			rl_cart.setVisibility(View.VISIBLE);
			tv_pay.setText(orderActivity.str_product);
			ll_right.setVisibility(View.GONE);

			tv_meal_delete.setPadding(px_5, px_12, px_5, px_12);
			tv_meal_cancel.setPadding(px_5, px_12, px_5, px_12);
			tv_meal_add.setPadding(px_5, px_12, px_5, px_12);
		}

		CommonUtils.setWaterRippleForView(orderActivity, tv_detailed);
	}

	/**
	 * is_print 0 shows the selected icon, meaning kitchen printing is on; any other value shows
	 * the unselected icon.
	 */
	public void setKitchenPrintStatus() {
		if (customerBean.is_print == 0) {
			iv_print_status.setImageResource(R.drawable.icon_selected);
		} else {
			iv_print_status.setImageResource(R.drawable.icon_unselected);
		}
	}

	/**
	 * Shows up to four take-away buttons from goods_type_list; with more than four entries only
	 * the first four appear. An empty list hides the row with INVISIBLE, keeping its space.
	 */
	private void setMethodMsg() {
		if (CommonFileds.currentStore.goods_type_list == null
				|| CommonFileds.currentStore.goods_type_list.size() == 0) {
			ll_method.setVisibility(View.INVISIBLE);
		} else {
			ll_method.setVisibility(View.VISIBLE);
			if (CommonFileds.currentStore.goods_type_list.size() == 1) {
				tv_method1.setVisibility(View.VISIBLE);
				tv_method2.setVisibility(View.GONE);
				tv_method3.setVisibility(View.GONE);
				tv_method4.setVisibility(View.GONE);
				setMethodMsg(tv_method1, CommonFileds.currentStore.goods_type_list.get(0));
			} else if (CommonFileds.currentStore.goods_type_list.size() == 2) {
				tv_method1.setVisibility(View.VISIBLE);
				tv_method2.setVisibility(View.VISIBLE);
				tv_method3.setVisibility(View.GONE);
				tv_method4.setVisibility(View.GONE);
				setMethodMsg(tv_method1, CommonFileds.currentStore.goods_type_list.get(0));
				setMethodMsg(tv_method2, CommonFileds.currentStore.goods_type_list.get(1));
			} else if (CommonFileds.currentStore.goods_type_list.size() == 3) {
				tv_method1.setVisibility(View.VISIBLE);
				tv_method2.setVisibility(View.VISIBLE);
				tv_method3.setVisibility(View.VISIBLE);
				tv_method4.setVisibility(View.GONE);
				setMethodMsg(tv_method1, CommonFileds.currentStore.goods_type_list.get(0));
				setMethodMsg(tv_method2, CommonFileds.currentStore.goods_type_list.get(1));
				setMethodMsg(tv_method3, CommonFileds.currentStore.goods_type_list.get(2));
			} else {
				tv_method1.setVisibility(View.VISIBLE);
				tv_method2.setVisibility(View.VISIBLE);
				tv_method3.setVisibility(View.VISIBLE);
				tv_method4.setVisibility(View.VISIBLE);
				setMethodMsg(tv_method1, CommonFileds.currentStore.goods_type_list.get(0));
				setMethodMsg(tv_method2, CommonFileds.currentStore.goods_type_list.get(1));
				setMethodMsg(tv_method3, CommonFileds.currentStore.goods_type_list.get(2));
				setMethodMsg(tv_method4, CommonFileds.currentStore.goods_type_list.get(3));
			}
		}
	}

	/**
	 * A button is highlighted when its method id equals the order's chosen method; every button is
	 * redrawn on each call, so the old highlight clears.
	 */
	private void setMethodMsg(TextView tv_method_id, StoreBean.MyTakeWay myTakeWay) {
		if (this.myTakeWay != null && this.myTakeWay.goods_type_id == myTakeWay.goods_type_id) {
			tv_method_id.setBackgroundResource(R.drawable.bg_ffa718);
			tv_method_id.setTextColor(orderActivity.color_white);
		} else {
			tv_method_id.setBackgroundResource(R.drawable.bg_ffffff_3);
			tv_method_id.setTextColor(orderActivity.color_3F3F3F);
		}
		tv_method_id.setText(myTakeWay.goods_type_name);
	}

	/**
	 * Wires the set-meal panel: rule list on the left with shadow header and footer, wrapping item
	 * labels on the right, and the price, delete, cancel and add controls. The panel and its
	 * delete button start hidden.
	 */
	private void initMealView(View view) {
		view_meal = view.findViewById(R.id.view_meal);
		view_meal.setOnClickListener(this);
		ll_meal = (LinearLayout) view.findViewById(R.id.ll_meal);
		iv_meal_progress = (ImageView) view.findViewById(R.id.iv_meal_progress);
		tv_meal_prompt = (TextView) view.findViewById(R.id.tv_meal_prompt);

		iv_meal = (ImageView) view.findViewById(R.id.iv_meal);

		ll_meal_msg = (LinearLayout) view.findViewById(R.id.ll_meal_msg);
		tv_meal_name = (TextView) view.findViewById(R.id.tv_meal_name);
		tv_meal_remark = (TextView) view.findViewById(R.id.tv_meal_remark);
		tv_meal_price = (TextView) view.findViewById(R.id.tv_meal_price);
		tv_meal_order = (TextView) view.findViewById(R.id.tv_meal_order);
		iv_edit_meal_remark = (ImageView) view.findViewById(R.id.iv_edit_meal_remark);
		iv_current_price = (ImageView) view.findViewById(R.id.iv_current_price);

		tv_rule_name = (TextView) view.findViewById(R.id.tv_rule_name);
		tv_rule_name_max = (TextView) view.findViewById(R.id.tv_name);

		view_top_shadow = View.inflate(orderActivity, R.layout.layout_my_shadow, null);
		view_bottom_shadow = View.inflate(orderActivity, R.layout.layout_my_shadow, null);
		listView_rule = (ListView) view.findViewById(R.id.listView_rule);
		recycleView_inner = (RecyclerView) view.findViewById(R.id.recycleView_inner);
		tv_meal_delete = (TextView) view.findViewById(R.id.tv_meal_delete);
		tv_meal_cancel = (TextView) view.findViewById(R.id.tv_meal_cancel);
		tv_meal_add = (TextView) view.findViewById(R.id.tv_meal_add);

		iv_current_price.setOnClickListener(this);

		tv_meal_delete.setOnClickListener(this);
		tv_meal_cancel.setOnClickListener(this);
		tv_meal_add.setOnClickListener(this);

		view_meal.setVisibility(View.GONE);
		ll_meal.setVisibility(View.GONE);
		iv_meal_progress.setVisibility(View.VISIBLE);

		tv_meal_delete.setVisibility(View.GONE);
		tv_meal_remark.setVisibility(View.GONE);
		iv_edit_meal_remark.setVisibility(View.GONE);

		ruleAdapter = new MealRuleAdapter(orderActivity, this, listView_rule, new ArrayList<DietTypeBean>());
		listView_rule.setAdapter(ruleAdapter);

		// Item labels wrap in rows; canScrollVertically is overridden to return true so the label
		// list scrolls vertically.
		manager = new FlexboxLayoutManager(orderActivity, FlexDirection.ROW, FlexWrap.WRAP) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};
		labelAdapter = new LabelAdapter(orderActivity, this, new ArrayList<FoodTypeBean>());
		recycleView_inner.setLayoutManager(manager);
		recycleView_inner.setAdapter(labelAdapter);
		listView_rule.addHeaderView(view_top_shadow);
		listView_rule.addFooterView(view_bottom_shadow);
		CommonUtils.setUpOverScroll(listView_rule);

		CommonUtils.setWaterRippleForView(orderActivity, tv_meal_delete);
		CommonUtils.setWaterRippleForView(orderActivity, tv_meal_cancel);
		CommonUtils.setWaterRippleForView(orderActivity, tv_meal_add);
	}

	/**
	 * Switches the meal panel to another rule: marks it selected in the rule list and shows that
	 * rule's items.
	 */
	public void scrollTo(DietTypeBean dietTypeBean, int position) {
		CommonUtils.playButtonClickSound(orderActivity);
		ruleAdapter.setSelectItem(position);
		showInnerGoods(dietTypeBean);
	}

	/**
	 * The right swipe menu has three items: two 10 dp red strips around the red delete text, so
	 * the delete area appears padded on both sides.
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
			swipeRightMenu.setOrientation(LinearLayout.HORIZONTAL);
			SwipeMenuItem deleteItem = new SwipeMenuItem(orderActivity).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
					.setBackground(R.color.color_FF3B30).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
					.setText(orderActivity.str_delete).setTextColor(Color.WHITE).setTextSize(20);
			int px_10 = CommonUtils.dp2px(orderActivity, 10);
			SwipeMenuItem leftItem = new SwipeMenuItem(orderActivity).setWidth(px_10)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_FF3B30);
			SwipeMenuItem rightItem = new SwipeMenuItem(orderActivity).setWidth(px_10)
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_FF3B30);
			swipeRightMenu.addMenuItem(leftItem);
			swipeRightMenu.addMenuItem(deleteItem);
			swipeRightMenu.addMenuItem(rightItem);
		}
	};

	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
		@Override
		public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
			// While the meal panel is open a counter tap only shakes the panel; otherwise it
			// closes any open swipe menu.
			if (isMealShowing()) {
				CommonUtils.shakeView(orderActivity, view_meal);
				return;
			}
			closeMenu();
		}
	};

	/**
	 * Enables pull-up loading more on the goods grid with no preloading; refresh and load more
	 * both go through simpleXRefreshListener.
	 */
	private void initXRefreshView() {
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.enableReleaseToLoadMore(false);
		xRefreshView.enableRecyclerViewPullUp(true);
		xRefreshView.enablePullUpWhenLoadCompleted(true);
		xRefreshView.setPreLoadCount(0);
		xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
	}

	/**
	 * Both callbacks query the database immediately on the calling thread; only delivery of the
	 * result is delayed through the handler. Refresh replaces the list (message 4) and load more
	 * appends the next page at offset goodsBeans.size() (message 5).
	 */
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			Message message = Message.obtain();
			message.obj = getLocalGoods(dataBaseHelper, currentCateId, 0);
			message.what = 4;
			handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			Message message = Message.obtain();
			message.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
			message.what = 5;
			handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
		}
	};

	/**
	 * Resizes a view, sets its margins and makes the fragment its click listener, but only when
	 * the parent is a RelativeLayout or LinearLayout; other parents keep their layout and get no
	 * listener.
	 */
	private void setViewLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
		if (view != null) {
			if (view.getParent() instanceof RelativeLayout) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new RelativeLayout.LayoutParams(width, height);
					view.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = width;
					layoutParams.height = height;
				}

				layoutParams.setMargins(left, top, right, bottom);

				view.setClickable(true);
				view.setOnClickListener(this);
			} else if (view.getParent() instanceof LinearLayout) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(width, height);
					view.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = width;
					layoutParams.height = height;
				}

				layoutParams.setMargins(left, top, right, bottom);

				view.setClickable(true);
				view.setOnClickListener(this);
			}

			// Every other view passed here also gets a ripple; the member and coupon icons are
			// left without one.
			if (view != iv_member && view != iv_coupon) {
				CommonUtils.setWaterRippleForView(orderActivity, view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click plays the button sound except the grid display toggle.
		if (v.getId() != R.id.ll_show_type) {
			CommonUtils.playButtonClickSound(orderActivity);
		}

		// While the meal panel is open, only the panel's own controls and its price icon pass; any
		// other click shakes the panel and does nothing else.
		if (v.getId() != R.id.view_meal && v.getId() != R.id.tv_meal_delete && v.getId() != R.id.tv_meal_cancel
				&& v.getId() != R.id.tv_meal_add && v.getId() != R.id.iv_current_price) {
			if (isMealShowing()) {
				CommonUtils.shakeView(orderActivity, view_meal);
				return;
			}
		}

		switch (v.getId()) {
		// Phone only: the cart icon switches from the goods pane back to the cart pane.
		case R.id.iv_cart:
			ll_left.setVisibility(View.VISIBLE);
			ll_right.setVisibility(View.GONE);
			break;
		case R.id.iv_current_price:
			setCurrentPriceDialog.showDialog(currentMealBean, null, orderActivity.str_rmb_flag);
			break;
		// Returns to all goods: shows the category strip, clears the grid behind the progress
		// image and resets the search text with isClickHome set so the watcher's query is skipped.
		case R.id.iv_home:
			view_line1.setVisibility(View.GONE);
			tv_category.setVisibility(View.GONE);
			rv_category.setVisibility(View.VISIBLE);

			xRefreshView.setVisibility(View.GONE);
			iv_progress.setVisibility(View.VISIBLE);
			goodsBeans.clear();
			goodsAdapter.notifyDataSetChanged();

			currentCateId = 0;
			isClickHome = true;
			et_search.setText("");

			// run() is called directly, so the query executes on this thread before the method
			// returns; handler message 1 then reveals the list after delayMillis.
			new GoodsThread(0).run();
			break;
		case R.id.ll_coupon:
			// Coupons need a non-empty cart with a selected row; the scan dialog gets the current
			// total and the already applied coupons.
			if (choosedBeans.size() == 0 || choosedAdapter.selectedBean == null) {
				MyToast.showToastInCenter(orderActivity, orderActivity.str_tips16);
				return;
			}
			orderActivity.scanCouponDialog.showDialog(orderActivity.str_rmb_flag, customerBean.total, cardBeans);
			break;
		case R.id.ll_member:
			orderActivity.goToSetMember(ll_member, true);
			break;
		case R.id.ll_print_status:
			// Kitchen printing cannot be changed offline. Turning it off asks for confirmation
			// through promptDialog, whose confirm with position -1 sets is_print to 1; turning it
			// on needs no confirmation.
			if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
				MyToast.showToastInCenter(orderActivity, orderActivity.str_tips40);
				return;
			}
			if (customerBean.is_print == 0) {
				promptDialog.showDialog(orderActivity.str_tips23, CommonFileds.DialogType.TYPE_CONFIRM);
			} else {
				customerBean.is_print = 0;
				setKitchenPrintStatus();
			}
			break;
		case R.id.tv_detailed:
			// The popup lists goods total, coupon deduction and the difference. Example: total
			// 80.00 and deduction 15.00 show 65.00.
			ShowMsgPopupWindow.MyObject orderPrice = new ShowMsgPopupWindow.MyObject();
			orderPrice.key = orderActivity.str_total_commodity_price + "：";
			orderPrice.value = CommonUtils.doubleToString(customerBean.total);

			ShowMsgPopupWindow.MyObject deductMoney = new ShowMsgPopupWindow.MyObject();
			deductMoney.key = orderActivity.str_deduction_amount + "：";
			deductMoney.value = CommonUtils.doubleToString(customerBean.deductMoney);

			ShowMsgPopupWindow.MyObject totalPrice = new ShowMsgPopupWindow.MyObject();
			totalPrice.key = orderActivity.str_total + "：";
			totalPrice.value = CommonUtils.doubleToString((customerBean.total - customerBean.deductMoney));
			showMsgPopupWindow.showPopupWindow(tv_detailed, orderPrice, null, deductMoney, null, totalPrice, null,
					null, null, null);
			break;
		case R.id.ll_show_type:
			isImgView = !isImgView;
			judgeViewType();
			goodsAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_pay:
			// On phones this button only switches to the goods pane and does not start payment.
			if (!CommonFileds.isPad) {
				ll_right.setVisibility(View.VISIBLE);
				ll_left.setVisibility(View.GONE);
				return;
			}
			if (choosedBeans.size() == 0 || choosedAdapter.selectedBean == null) {
				MyToast.showToastInCenter(orderActivity, orderActivity.str_tips3);
				return;
			}

			closeMenu();
			// Coupon rows are skipped. The first goods row with quantity 0 gets its delete menu
			// opened; with take-away methods configured, the first row without a method is
			// scrolled into view and named in the toast. Either case stops before payment.
			for (LocalCartBean cartBean : choosedBeans) {
				if (cartBean.cardBean == null) {
					if (cartBean.goods_qty == 0) {
						goToSee(cartBean, true);
						MyToast.showToastInCenter(orderActivity, orderActivity.str_tips3);
						return;
					}
					if (CommonFileds.currentStore.goods_type_list != null
							&& CommonFileds.currentStore.goods_type_list.size() > 0 && cartBean.goods_type_id == 0) {
						goToSee(cartBean, false);
						MyToast.showToastInCenter(orderActivity, orderActivity.str_tips22.replace(CommonFileds.FLAG_STRING,
								cartBean.goods_name));
						return;
					}
				}
			}

			// Payment receives the total minus the coupon deduction with a round amount of 0.
			goPayFragment((customerBean.total - customerBean.deductMoney), 0);
			break;
		case R.id.tv_sub:
			closeMenu();
			if (choosedAdapter.selectedBean != null) {
				if (choosedAdapter.selectedBean.is_weigh == 0) {
					int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
					if (position < choosedLayoutManager.findFirstVisibleItemPosition()
							|| position > choosedLayoutManager.findLastVisibleItemPosition()) {
						scrollToPosition(position);
					}
					// Subtracting from a quantity of 1 or less removes the whole row rather than
					// leaving a zero row.
					if (choosedAdapter.selectedBean.goods_qty <= 1) {
						deleteGoods();
					} else {
						// The old quantity is passed so changeGoodsCount adjusts count, total and
						// the stored row by the difference of −1.
						double goods_qty = choosedAdapter.selectedBean.goods_qty;
						choosedAdapter.selectedBean.goods_qty -= 1;
						choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, false);
						changeGoodsCount(choosedAdapter.selectedBean, goods_qty);
					}
				} else {
					// Weighed rows are not decremented; the delete menu is opened instead,
					// directly when visible or through message -2 after scrolling.
					if (choosedAdapter.selectedBean != null) {
						int firstVisiblePosition = choosedLayoutManager.findFirstVisibleItemPosition();
						int lastVisiblePosition = choosedLayoutManager.findLastVisibleItemPosition();
						int index = choosedBeans.indexOf(choosedAdapter.selectedBean);
						if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
							swipeRecyclerView.smoothOpenRightMenu(index);
						} else {
							scrollToPosition(index);
							handler.sendEmptyMessageDelayed(-2, 200);
						}
					}
				}
			}
			resetCurrentMealBean();
			break;
		case R.id.tv_add:
			closeMenu();
			// Only unweighed rows can be incremented by one; for weighed rows this button does
			// nothing beyond closing the menu.
			if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.is_weigh == 0) {
				int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
				if (position < choosedLayoutManager.findFirstVisibleItemPosition()
						|| position > choosedLayoutManager.findLastVisibleItemPosition()) {
					scrollToPosition(position);
				}
				double change_goods_qty = choosedAdapter.selectedBean.goods_qty;
				choosedAdapter.selectedBean.goods_qty += 1;
				choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
				changeGoodsCount(choosedAdapter.selectedBean, change_goods_qty);
			}
			break;
		case R.id.tv_amount:
			closeMenu();
			inputDigit(0);
			break;
		case R.id.tv_clear:
			// Deletion is not done here; the row's swipe menu is opened and the delete happens
			// when its menu item is tapped.
			if (choosedAdapter.selectedBean != null) {
				int firstVisiblePosition = choosedLayoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = choosedLayoutManager.findLastVisibleItemPosition();
				int index = choosedBeans.indexOf(choosedAdapter.selectedBean);
				if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
					swipeRecyclerView.smoothOpenRightMenu(index);
				} else {
					scrollToPosition(index);
					handler.sendEmptyMessageDelayed(-2, 200);
				}
			}
			resetCurrentMealBean();
			break;

		case R.id.view_meal:
			// Taps on the panel background are absorbed here and do nothing.
			break;
		case R.id.tv_meal_delete:
			showLeftView();
			// When the edited meal row is the selected one, deleteGoods removes it and moves the
			// selection to a neighbour.
			if (choosedAdapter.selectedBean != null && currentMealBean != null
					&& choosedAdapter.selectedBean.goods_itemid == currentMealBean.goods_itemid) {
				deleteGoods();
			} else if (currentMealBean != null) {
				// Otherwise the first cart row with the same goods_itemid is removed from the
				// table, the list and the totals.
				int index = -1;

				for (int i = 0; i < choosedBeans.size(); i++) {
					LocalCartBean cartBean = choosedBeans.get(i);
					if (currentMealBean.goods_itemid == cartBean.goods_itemid) {
						index = i;
						break;
					}
				}

				if (index != -1) {
					LocalCartBean cartBean = choosedBeans.get(index);
					deleteCart(cartBean);
					choosedBeans.remove(index);
					removeGoods(cartBean);
					choosedAdapter.notifyDataSetChanged();
				}
			}

			resetCurrentMealBean();
			break;
		case R.id.tv_meal_cancel:
			showLeftView();
			resetCurrentMealBean();
			break;
		case R.id.tv_meal_add:
			if (currentMealBean != null) {
				double currentPriceXML = CommonUtils.getCurrentPrice(customerBean, currentMealBean.shop_price,
						currentMealBean.rent_price, currentMealBean.cuxiao_price) + currentMealBean.priceChange;
				// A meal whose base price plus extras comes out negative cannot be added; the
				// prompt shows the amount.
				if (currentPriceXML < 0) {
					promptDialog.showDialog(orderActivity.str_tips15_1 + orderActivity.str_rmb_flag
							+ CommonUtils.doubleToString2(currentPriceXML) + "，" + orderActivity.str_tips15,
							CommonFileds.DialogType.TYPE_PROMPT);
					return;
				}

				ArrayList<DietTypeBean> dietTypeBeans = new ArrayList<>();
				DietTypeBean dietTypeBean;
				DietTypeBean dietTypeBeanTemp;
				ArrayList<FoodTypeBean> foodTypeBeans;
				// Each selected item is copied through a Gson round trip, so resetCurrentMealBean,
				// which puts counts back to defaults, cannot change the selection stored in the
				// cart row.
				Gson gson = new Gson();
				for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
					dietTypeBeanTemp = currentMealBean.sm_rule.get(i);
					if (dietTypeBeanTemp.sm_rule_list != null) {
						foodTypeBeans = new ArrayList<>();
						for (int j = 0; j < dietTypeBeanTemp.sm_rule_list.size(); j++) {
							FoodTypeBean oldFoodBean = dietTypeBeanTemp.sm_rule_list.get(j);
							if (oldFoodBean.count > 0) {
								FoodTypeBean foodTypeBean = gson.fromJson(gson.toJson(oldFoodBean), FoodTypeBean.class);
								foodTypeBeans.add(foodTypeBean);
							}
						}

						// Only rules with at least one selected item go into the stored selection.
						if (foodTypeBeans.size() > 0) {
							dietTypeBean = new DietTypeBean();
							dietTypeBean.goods_id = dietTypeBeanTemp.goods_id;
							dietTypeBean.set_meal_rule_id = dietTypeBeanTemp.set_meal_rule_id;
							dietTypeBean.set_meal_rule_name = dietTypeBeanTemp.set_meal_rule_name;
							dietTypeBean.select_min = dietTypeBeanTemp.select_min;
							dietTypeBean.select_max = dietTypeBeanTemp.select_max;
							dietTypeBean.sm_rule_count = dietTypeBeanTemp.sm_rule_count;
							dietTypeBean.sm_rule_list = foodTypeBeans;
							dietTypeBean.strSelected = dietTypeBeanTemp.strSelected;
							dietTypeBean.priceSelected = dietTypeBeanTemp.priceSelected;
							dietTypeBean.selectCount = dietTypeBeanTemp.selectCount;
							dietTypeBeans.add(dietTypeBean);
						}

						// Limits are checked per rule after copying; the first rule below
						// select_min or above select_max shows a toast with the limit and rule
						// name and aborts the whole add.
						if (dietTypeBeanTemp.selectCount < dietTypeBeanTemp.select_min) {
							MyToast.showToastInCenter(orderActivity,
									orderActivity.str_meal_min
											.replace("" + CommonFileds.FLAG_INT, "" + dietTypeBeanTemp.select_min)
											.replace(CommonFileds.FLAG_STRING, dietTypeBeanTemp.set_meal_rule_name));
							return;
						}
						if (dietTypeBeanTemp.selectCount > dietTypeBeanTemp.select_max) {
							MyToast.showToastInCenter(orderActivity,
									orderActivity.str_meal_max
											.replace("" + CommonFileds.FLAG_INT, "" + dietTypeBeanTemp.select_max)
											.replace(CommonFileds.FLAG_STRING, dietTypeBeanTemp.set_meal_rule_name));
							return;
						}
					}
				}

				// The delete button is visible only when the panel was opened from an existing
				// cart row, so this saves that row instead of adding a new one.
				if (tv_meal_delete.getVisibility() == View.VISIBLE) {
					showLeftView();
					updateMeal(dietTypeBeans, currentMealBean);
				} else {
					insertGoods(dietTypeBeans, currentMealBean);
				}
			}
			resetCurrentMealBean();
			break;
		case R.id.tv_method1:
			changeMethod(0);
			break;
		case R.id.tv_method2:
			changeMethod(1);
			break;
		case R.id.tv_method3:
			changeMethod(2);
			break;
		case R.id.tv_method4:
			changeMethod(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the amount due and round amount on customerBean before switching to the pay fragment,
	 * which reads them from there.
	 */
	private void goPayFragment(double pos_order_price, double round_price) {
		customerBean.pos_order_price = pos_order_price;
		customerBean.round_price = round_price;
		orderActivity.changeFragment(customerBean.payFragment, customerBean);
		CommonUtils.updateDisplay(customerBean.lastFragment, true);
		resetCurrentMealBean();

	}

	/**
	 * When an existing row was being edited, phones switch back from the goods pane to the cart
	 * pane.
	 */
	private void showLeftView() {
		if (tv_meal_delete.getVisibility() == View.VISIBLE) {
			mobileHorizontal();
		}
	}

	private void mobileHorizontal() {
		if (!CommonFileds.isPad) {
			ll_left.setVisibility(View.VISIBLE);
			ll_right.setVisibility(View.GONE);
		}
	}

	private void mobileVertical() {
		if (!CommonFileds.isPad) {
			ll_left.setVisibility(View.GONE);
			ll_right.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Tapping the current method again asks only when some row has a different method; tapping
	 * another method asks when any row already has a method. The prompt's confirm then applies the
	 * method to all rows.
	 */
	private void changeMethod(int position) {
		closeMenu();
		if (myTakeWay != null && myTakeWay.goods_type_id == CommonFileds.currentStore.goods_type_list.get(position).goods_type_id) {
			if (choosedBeans.size() > 0) {
				// ask only when some cart item still has a different take-away method
				boolean isProblem = false;
				for (LocalCartBean cartBean : choosedBeans) {
					if (cartBean.goods_type_id != myTakeWay.goods_type_id) {
						isProblem = true;
						break;
					}
				}

				if (isProblem) {
					promptDialog.showDialog(position, orderActivity.str_tips21.replace(CommonFileds.FLAG_STRING,
							CommonFileds.currentStore.goods_type_list.get(position).goods_type_name),
							CommonFileds.DialogType.TYPE_CONFIRM);
				}
			}
		} else if (isNeedAsk()) {
			promptDialog.showDialog(position, orderActivity.str_tips21.replace(CommonFileds.FLAG_STRING,
					CommonFileds.currentStore.goods_type_list.get(position).goods_type_name),
					CommonFileds.DialogType.TYPE_CONFIRM);
		} else {
			// With no row carrying a method yet, the new method is applied without asking; rows
			// present are updated, otherwise only the buttons are redrawn.
			myTakeWay = CommonFileds.currentStore.goods_type_list.get(position);
			if (choosedBeans.size() > 0) {
				updateTakeWayUI();
			} else {
				setMethodMsg();
			}
		}
	}

	/**
	 * True when at least one cart row already has a take-away method; an empty cart returns false.
	 */
	private boolean isNeedAsk() {
		if (choosedBeans.size() > 0) {
			for (LocalCartBean cartBean : choosedBeans) {
				if (cartBean.goods_type_id != 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Copies the order's method onto every row in memory and, with goods_id 0, onto every stored
	 * row of this order; exceptions are swallowed.
	 */
	private void updateTakeWayUI() {
		try {
			for (LocalCartBean cartBean : choosedBeans) {
				cartBean.goods_type_name = myTakeWay.goods_type_name;
				cartBean.goods_type_id = myTakeWay.goods_type_id;
			}
			choosedAdapter.notifyDataSetChanged();
			setMethodMsg();
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
			updateLocalMethod(0, myTakeWay);
		} catch (Exception e) {
		}
	}

	/**
	 * Brings a row into view. With isDel, its delete menu opens at once if visible, or through
	 * message -4 after 200 ms when the list first had to scroll.
	 */
	private void goToSee(LocalCartBean cartBean, boolean isDel) {
		int first = choosedLayoutManager.findFirstVisibleItemPosition();
		int last = choosedLayoutManager.findLastVisibleItemPosition();
		int positiona = choosedBeans.indexOf(cartBean);
		if (positiona < first || positiona > last) {
			scrollToPosition(positiona);
			if (isDel) {
				Message message = Message.obtain();
				message.what = -4;
				message.obj = cartBean;
				handler.sendMessageDelayed(message, 200);
			}
		} else {
			if (isDel) {
				swipeRecyclerView.smoothOpenRightMenu(positiona);
			}
		}
	}

	private void closeMenu() {
		swipeRecyclerView.smoothCloseMenu();
	}

	/**
	 * Removes the selected row from the table, the list and the totals, then selects the row that
	 * took its place or the new last row. Example: deleting index 4 of 5 rows selects index 3.
	 */
	public void deleteGoods() {
		if (choosedAdapter.selectedBean != null) {
			int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
			if (position != -1) {
				deleteCart(choosedAdapter.selectedBean);
				choosedBeans.remove(position);
				removeGoods(choosedAdapter.selectedBean);

				if (choosedBeans.size() > 0) {
					if (position > choosedBeans.size() - 1) {
						position = choosedBeans.size() - 1;
					}
					choosedAdapter.selectedBean = choosedBeans.get(position);
				} else {
					choosedAdapter.selectedBean = null;
				}
				choosedAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Deletes the row at an adapter position. Goods rows are removed from the table and totals; a
	 * coupon row instead unselects the coupon in the scan dialog and drops it from cardBeans, and
	 * setTotal rebuilds the remaining coupon rows.
	 */
	public void deleteGoods(int position) {
		if (position >= 0 && position < choosedBeans.size()) {
			LocalCartBean cartBean = choosedBeans.get(position);
			choosedBeans.remove(position);
			if (cartBean.cardBean == null) {
				deleteCart(cartBean);
				removeGoods(cartBean);
				if (choosedAdapter.selectedBean == cartBean) {
					if (choosedBeans.size() > 0) {
						// If the next row at the same index is a coupon row, the selection steps
						// back one. Example: rows A, B, coupon; deleting B selects A.
						if (position > choosedBeans.size() - 1) {
							position = choosedBeans.size() - 1;
						} else {
							LocalCartBean temp_cartBean = choosedBeans.get(position);
							if (temp_cartBean.cardBean != null) {
								position -= 1;
							}
						}
						choosedAdapter.selectedBean = choosedBeans.get(position);
					} else {
						choosedAdapter.selectedBean = null;
					}
				}
				choosedAdapter.notifyDataSetChanged();
			} else {
				if (orderActivity.scanCouponDialog != null) {
					orderActivity.scanCouponDialog.unSelectCoupon(cartBean.cardBean.sn);
				}
				cardBeans.remove(cartBean.cardBean);
				setTotal();
			}
		}
	}

	private void inputDigit(final int flag) {
		if (choosedAdapter.selectedBean == null) {
			return;
		}
		// The selected row is scrolled into view before the quantity dialog opens; its confirm
		// goes to changeCount.
		int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
		if (position < choosedLayoutManager.findFirstVisibleItemPosition()
				|| position > choosedLayoutManager.findLastVisibleItemPosition()) {
			scrollToPosition(position);
		}

		goodsCountDialog.showDialog(choosedAdapter.selectedBean);
	}

	/**
	 * A category tap loads that category's goods and remembers it in the session; a goods tap
	 * opens the meal panel for set meals, refuses goods with attributes, adds unweighed goods
	 * directly and sends weighed goods to the scale dialog when weighing is available.
	 */
	public void onItemClick(Object object) {
		if (object instanceof GoodsCategoryBean) {
			GoodsCategoryBean categoryBean = (GoodsCategoryBean) object;
			tv_category.setText(categoryBean.cate_name);
			tv_category.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
			rv_category.setVisibility(View.GONE);

			isClickHome = true;
			et_search.setText("");

			xRefreshView.setVisibility(View.GONE);
			iv_progress.setVisibility(View.VISIBLE);
			goodsBeans.clear();
			goodsAdapter.notifyDataSetChanged();

			currentCateId = categoryBean.pos_cate_id;
			SessionManager.setLastPosCate(orderActivity, categoryBean.cate_name, categoryBean.pos_cate_id);

			new GoodsThread(currentCateId).run();
		} else {
			closeMenu();
			GoodsBean goodsBean = (GoodsBean) object;
			if (goodsBean.is_set_meal == 1) {
				getLocalMealByGoodsId(null, goodsBean);
			} else if (goodsBean.isuseattributes == 1) {
				view_meal.setVisibility(View.GONE);
				MyToast.showToastInCenter(orderActivity, "暂不支持属性商品");
			} else {
				view_meal.setVisibility(View.GONE);
				if (goodsBean.is_weigh == 0) {
					insertGoods(null, goodsBean);
				} else {
					if (orderActivity.isCanWeight) {
						orderActivity.scaleDialog.showDialog(goodsBean);
					} else {
						MyToast.showToastInCenter(orderActivity, orderActivity.str_tips43);
					}
				}
			}
		}
	}

	/**
	 * Adds one unit of goods, merging into an existing row when allowed, otherwise inserting a new
	 * row before the coupon rows; then updates the stored cart and the totals through addGoods.
	 */
	public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {
		LocalCartBean localCartBean = null;
		int position = -1;
		boolean isHave = false;
		boolean isNoCount = false;

		for (int i = 0; i < choosedBeans.size(); i++) {
			localCartBean = choosedBeans.get(i);
			if (localCartBean.goods_itemid == goodsBean.goods_itemid) {
				if (localCartBean.goods_qty <= 0) {
					isNoCount = true;
				}
				// A meal row with quantity 0 is reused with quantity 1 and fresh prices; a row
				// with quantity is merged only when the selection text matches and its positive
				// weight price and weight equal the new ones.
				if (localCartBean.is_set_meal == 1) {
					if (localCartBean.goods_qty == 0) {
						localCartBean.goods_qty++;
						localCartBean.weightprc = goodsBean.weightprc;
						localCartBean.weightqty = goodsBean.weightqty;
						if (goodsBean.weightprc > 0 && goodsBean.weightqty > 0) {
							localCartBean.goods_price = CommonUtils
									.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
							localCartBean.rent_price = localCartBean.goods_price;
							localCartBean.cuxiao_price = localCartBean.goods_price;
						} else {
							localCartBean.goods_price = goodsBean.shop_price;
							localCartBean.rent_price = goodsBean.rent_price;
							localCartBean.cuxiao_price = goodsBean.cuxiao_price;
						}
						localCartBean.base_price = localCartBean.goods_price;
						position = i;
						isHave = true;
						break;
					} else {
						if (dietTypeBeans != null && localCartBean.dietTypeBeans != null
								&& dietTypeBeans.toString().equals(localCartBean.dietTypeBeans.toString())) {
							if (localCartBean.weightprc > 0 && localCartBean.weightprc == goodsBean.weightprc
									&& localCartBean.weightqty == goodsBean.weightqty) {
								localCartBean.goods_qty++;
								goodsBean.set_meal_flag = localCartBean.set_meal_flag;
								position = i;
								isHave = true;
								break;
							}
						}
						// No match: the index is kept and the loop continues, so a later identical
						// row can still match; otherwise a new row is created.
						position = i;
					}
				} else {
					if (goodsBean.is_weigh == 0) {
						localCartBean.goods_qty++;
						goodsBean.weightprc = localCartBean.weightprc;
						goodsBean.weightqty = localCartBean.weightqty;
						position = i;
						isHave = true;
						break;
					} else {
						position = i;
						break;
					}
				}
			}

		}

		int firstVisiblePosition = choosedLayoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = choosedLayoutManager.findLastVisibleItemPosition();
		if (isHave) {
			int index = position;
			if (localCartBean.is_set_meal == 1) {
				localCartBean.dietTypeBeans = dietTypeBeans;
				localCartBean.priceChange = goodsBean.priceChange;
			}

			// The new or merged row becomes selected when it differs from the selected row by
			// goods or by set_meal_flag, and the old row's highlight is cleared first.
			if (choosedAdapter.selectedBean.goods_itemid != goodsBean.goods_itemid
					|| (choosedAdapter.selectedBean.set_meal_flag != goodsBean.set_meal_flag)) {
				choosedAdapter.updateOldSelectedBG(swipeRecyclerView, choosedAdapter.selectedBean);
				choosedAdapter.selectedBean = localCartBean;
			}

			if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
				choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
			} else {
				scrollToPosition(index);
			}

			// A row whose quantity had dropped to 0 was deleted from the table by
			// changeGoodsCount, so it is created again rather than updated.
			if (isNoCount) {
				addCart(localCartBean);
			} else {
				if (localCartBean.is_set_meal == 1) {
					updateCart(localCartBean);
				} else if (localCartBean.isuseattributes == 1) {
					MyToast.showToastInCenter(orderActivity, "暂不支持属性商品存入数据库");
				} else {
					updateCart(localCartBean);
				}
			}
		} else {
			// The first item of an order creates the local order record keyed by createTime.
			if (customerBean.orderBean == null) {
				orderActivity.addLocalOrder(customerBean.createTime);
			}
			localCartBean = new LocalCartBean();
			localCartBean.order_sn = customerBean.createTime;
			localCartBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
			localCartBean.goods_id = goodsBean.goods_id;
			localCartBean.goods_itemid = goodsBean.goods_itemid;
			localCartBean.goods_name = goodsBean.goods_name;
			localCartBean.goods_sn = goodsBean.goods_sn;
			localCartBean.is_weigh = goodsBean.is_weigh;
			localCartBean.is_pos_change_price = goodsBean.is_pos_change_price;
			localCartBean.weightqty = goodsBean.weightqty;
			localCartBean.weightprc = goodsBean.weightprc;

			if ((goodsBean.weightprc > 0 && goodsBean.weightqty > 0)) {
				localCartBean.goods_price = CommonUtils
						.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
				localCartBean.rent_price = localCartBean.goods_price;
				localCartBean.cuxiao_price = localCartBean.goods_price;
			} else {
				localCartBean.goods_price = goodsBean.shop_price;
				localCartBean.rent_price = goodsBean.rent_price;
				localCartBean.cuxiao_price = goodsBean.cuxiao_price;
			}

			localCartBean.base_price = localCartBean.goods_price;

			localCartBean.isuseattributes = goodsBean.isuseattributes;
			localCartBean.is_set_meal = goodsBean.is_set_meal;
			localCartBean.priceChange = goodsBean.priceChange;
			if (myTakeWay != null) {
				localCartBean.goods_type_id = myTakeWay.goods_type_id;
				localCartBean.goods_type_name = myTakeWay.goods_type_name;
			} else {
				localCartBean.goods_type_id = 0;
				localCartBean.goods_type_name = "";
			}

			if (goodsBean.is_weigh == 0) {
				localCartBean.goods_qty = 1;
			} else {
				localCartBean.goods_qty = goodsBean.count;
			}
			localCartBean.sale_unit_name = goodsBean.sale_unit_name;
			date.setTime(System.currentTimeMillis());
			localCartBean.create_date = dateFormat.format(date);
			localCartBean.update_date = localCartBean.create_date;

			if (localCartBean.is_set_meal == 1) {
				localCartBean.dietTypeBeans = dietTypeBeans;
				// Time plus a random 0–999 separates rows of the same meal with different
				// selections; deleteCart matches on goods_itemid together with this flag.
				localCartBean.set_meal_flag = System.currentTimeMillis() + (int) (Math.random() * 1000);
			}

			choosedAdapter.selectedBean = localCartBean;

			// new goods go before the coupon rows at the end of the list
			int index = choosedBeans.size() - cardBeans.size();
			if (index < 0) {
				index = 0;
			}
			choosedBeans.add(index, localCartBean);
			choosedAdapter.notifyDataSetChanged();

			addCart(localCartBean);

			scrollToPosition(index);
		}
		addGoods(isHave, isNoCount, goodsBean);
		if (!CommonFileds.isPad) {
			MyToast.showToastInCenter(orderActivity, goodsBean.goods_name);
		}
	}

	/**
	 * Saves the edited selection into the selected row when it is the same goods; price, extras
	 * and weight fields are replaced and the total moves by the per-unit change times quantity.
	 */
	private void updateMeal(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {
		int position = choosedBeans.indexOf(choosedAdapter.selectedBean);
		if (position == -1 || choosedAdapter.selectedBean.goods_itemid != goodsBean.goods_itemid) {
			return;
		}

		double currentPrice = CommonUtils.getCurrentPrice(customerBean, choosedAdapter.selectedBean.goods_price,
				choosedAdapter.selectedBean.rent_price, choosedAdapter.selectedBean.cuxiao_price);
		choosedAdapter.selectedBean.weightqty = goodsBean.weightqty;
		choosedAdapter.selectedBean.weightprc = goodsBean.weightprc;
		double newPrice = currentPrice;
		if (goodsBean.weightprc > 0 && goodsBean.weightqty > 0) {
			newPrice = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
			choosedAdapter.selectedBean.goods_price = newPrice;
			choosedAdapter.selectedBean.rent_price = newPrice;
			choosedAdapter.selectedBean.cuxiao_price = newPrice;
		}
		choosedAdapter.selectedBean.base_price = newPrice;
		double old_changeP = choosedAdapter.selectedBean.priceChange;
		choosedAdapter.selectedBean.dietTypeBeans = dietTypeBeans;
		choosedAdapter.selectedBean.priceChange = goodsBean.priceChange;
		updateCart(choosedAdapter.selectedBean);
		choosedAdapter.notifyItemChanged(position);
		// Example: price 30.00 unchanged, extras from 4.00 to 6.00, quantity 3 gives total plus
		// 6.00.
		customerBean.total = CommonUtils.getFormatNumber(customerBean.total + (newPrice - currentPrice
				+ choosedAdapter.selectedBean.priceChange - old_changeP) * choosedAdapter.selectedBean.goods_qty);
		setTotal();
	}

	/**
	 * Negative positions, such as indexOf misses or size − 1 of an empty list, are ignored.
	 */
	private void scrollToPosition(int position) {
		if (position < 0) {
			return;
		}

		swipeRecyclerView.scrollToPosition(position);
	}

	/**
	 * Adds one insert to count and total. Unweighed goods add one unit at price plus extras;
	 * weighed goods add (price + extras) × weighed count, and count rises only for a new row or a
	 * reused zero row.
	 */
	private void addGoods(boolean isHave, boolean isNoCount, GoodsBean goodsBean) {
		double currentPrice;

		if ((goodsBean.weightprc > 0 && goodsBean.weightqty > 0)) {
			currentPrice = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
		} else {
			currentPrice = CommonUtils.getCurrentPrice(customerBean, goodsBean.shop_price, goodsBean.rent_price,
					goodsBean.cuxiao_price);
		}

		if (goodsBean.is_weigh == 0) {
			customerBean.count += 1;
			customerBean.total = CommonUtils.getFormatNumber(customerBean.total + currentPrice + goodsBean.priceChange);
		} else {
			if (isHave) {
				if (isNoCount) {
					customerBean.count += 1;
				}
			} else {
				customerBean.count += 1;
			}
			customerBean.total = CommonUtils
					.getFormatNumber(customerBean.total + (currentPrice + goodsBean.priceChange) * goodsBean.count);
		}
		setTotal();
	}

	/**
	 * Applies a quantity change to the table and the totals by difference. Example: 2 to 3 at 4.50
	 * with 1.00 extras adds 1 to count and 5.50 to total. From 0 the row is created, to 0 it is
	 * deleted.
	 */
	private void changeGoodsCount(LocalCartBean cartBean, double oldCount) {
		if (oldCount == 0) {
			addCart(cartBean);
		} else {
			if (cartBean.goods_qty == 0) {
				deleteCart(cartBean);
			} else {
				updateCart(cartBean);
			}
		}

		customerBean.count += (cartBean.goods_qty - oldCount);
		double currentPrice = CommonUtils.getCurrentPrice(customerBean, cartBean.goods_price, cartBean.rent_price,
				cartBean.cuxiao_price);
		customerBean.total = CommonUtils
				.getFormatNumber(customerBean.total + (currentPrice + cartBean.priceChange) * (cartBean.goods_qty - oldCount));
		setTotal();
	}

	/**
	 * updateCardBeans runs first so the coupon rows and deductMoney match the new total before the
	 * net amount is shown.
	 */
	private void setTotal() {
		updateCardBeans();
		CommonUtils.updateGoods(customerBean.lastFragment);
		double total = customerBean.total - customerBean.deductMoney;

		tv_total.setText(orderActivity.str_total + "：" + orderActivity.str_rmb_flag + CommonUtils.doubleToString(total));
		view_total_line.setText(tv_total.getText());
		if (choosedBeans.size() > 0) {
			tv_goods_count.setText(customerBean.count + orderActivity.str_unit);
			tv_cart_count.setText(customerBean.count + "");
			tv_cart_count.setVisibility(View.VISIBLE);
		} else {
			tv_goods_count.setText("");
			tv_cart_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Subtracts a removed row from count and total; weighed rows subtract one from the count,
	 * matching how they were counted.
	 */
	private void removeGoods(LocalCartBean cartBean) {
		if (cartBean.is_weigh == 0) {
			customerBean.count -= cartBean.goods_qty;
		} else {
			customerBean.count -= 1;
		}
		double currentPrice = CommonUtils.getCurrentPrice(customerBean, cartBean.goods_price, cartBean.rent_price,
				cartBean.cuxiao_price);
		customerBean.total = CommonUtils
				.getFormatNumber(customerBean.total - (currentPrice + cartBean.priceChange) * cartBean.goods_qty);
		setTotal();
	}

	/**
	 * Clears the screen for a new order: print flag by online mode, member button, method,
	 * coupons, cart and meal panel.
	 */
	public void resetAll() {
		if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
			customerBean.is_print = 1;
		} else {
			customerBean.is_print = 0;
		}

		setKitchenPrintStatus();
		updateShowMember();
		myTakeWay = null;
		setMethodMsg();
		cardBeans.clear();
		choosedBeans.clear();
		choosedAdapter.selectedBean = null;
		resetCurrentMealBean();
		choosedAdapter.notifyDataSetChanged();
		// performClick passes through onClick, whose meal-panel guard would stop it;
		// resetCurrentMealBean above has already hidden the panel.
		iv_home.performClick();
		tv_total.setText(orderActivity.str_total + "：" + orderActivity.str_rmb_flag + "0.00");
		tv_goods_count.setText("");
		view_total_line.setText(tv_total.getText());
	}

	/**
	 * Active categories only; returns null when the table is missing or the query throws.
	 */
	private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {
		Dao<GoodsCategoryBean, Long> dao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);

		List<GoodsCategoryBean> goodsCategoryBeans = null;
		if (dao != null) {
			try {
				QueryBuilder<GoodsCategoryBean, Long> builder = dao.queryBuilder();
				builder.where().eq("pos_isactive", 1);
				goodsCategoryBeans = builder.query();
			} catch (Exception e) {
			}
		}
		return goodsCategoryBeans;
	}

	/**
	 * One page of goods: with category 0 only the keyword filter applies, otherwise category and
	 * keyword combine. Errors and a missing table yield an empty list, never null.
	 */
	private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate, int offset) {
		String keyword = et_search.getText().toString().trim();
		Dao<GoodsBean, Long> dao = dataBaseHelper.getLastDao(GoodsBean.class);

		List<GoodsBean> goodsBeans = null;
		if (dao != null) {
			try {
				QueryBuilder<GoodsBean, Long> builder = dao.queryBuilder();
				builder.limit((long) limit);
				builder.offset((long) offset);
				if (pos_cate == 0) {
					if (keyword != null && keyword.trim().length() > 0) {
						builder.where().like("goods_name", "%" + keyword.trim() + "%");
					}
				} else {
					if (keyword != null && keyword.trim().length() > 0) {
						builder.where().eq("pos_cate_id", pos_cate).and().like("goods_name", "%" + keyword.trim() + "%");
					} else {
						builder.where().eq("pos_cate_id", pos_cate);
					}
				}

				goodsBeans = builder.query();
			} catch (Exception e) {
			}
		}

		if (goodsBeans == null) {
			goodsBeans = new ArrayList<>();
		}
		return goodsBeans;
	}

	/**
	 * Search variant: a keyword matches name substrings or an exact goods_sn across all
	 * categories; without a keyword the category filter applies only when it is above 0.
	 */
	private List<GoodsBean> getLocalGoodsET(DataBaseHelper dataBaseHelper, int pos_cate, int offset) {
		String keyword = et_search.getText().toString().trim();
		Dao<GoodsBean, Long> dao = dataBaseHelper.getLastDao(GoodsBean.class);

		List<GoodsBean> goodsBeans = null;
		if (dao != null) {
			try {
				QueryBuilder<GoodsBean, Long> builder = dao.queryBuilder();
				builder.limit((long) limit);
				builder.offset((long) offset);
				if (keyword != null && keyword.trim().length() > 0) {
					builder.where().like("goods_name", "%" + keyword.trim() + "%").or().eq("goods_sn", keyword.trim());
				} else {
					if (pos_cate > 0) {
						builder.where().eq("pos_cate_id", pos_cate);
					}
				}

				goodsBeans = builder.query();
			} catch (Exception e) {
			}
		}

		if (goodsBeans == null) {
			goodsBeans = new ArrayList<>();
		}
		return goodsBeans;
	}

	/**
	 * Writes a row back after serializing its meal selection or attributes into the JSON columns
	 * and stamping update_date; failures are swallowed.
	 */
	private void updateCart(LocalCartBean cartBean) {
		Dao<LocalCartBean, Long> dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}

			Gson gson = new Gson();
			if (cartBean.is_set_meal == 1) {
				cartBean.jsonDietTypeBeans = gson.toJson(cartBean.dietTypeBeans);
			} else if (cartBean.isuseattributes == 1) {
				cartBean.jsonAttrGoodsBean = gson.toJson(cartBean.attrGoodsBean);
				cartBean.attrGoodsBean.jsonArr = gson.toJson(cartBean.attrGoodsBean.attribute_arr);
			}
			date.setTime(System.currentTimeMillis());
			cartBean.update_date = dateFormat.format(date);
			dao.update(cartBean);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes stored rows by goods_itemid and set_meal_flag, so rows of the same goods with
	 * another flag stay.
	 */
	private void deleteCart(LocalCartBean cartBean) {
		Dao<LocalCartBean, Long> dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}

			DeleteBuilder<LocalCartBean, Long> builder = dao.deleteBuilder();
			builder.where().eq("goods_itemid", cartBean.goods_itemid).and().eq("set_meal_flag", cartBean.set_meal_flag);
			builder.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts a row after serializing meal selection or attributes into the JSON columns; failures
	 * are swallowed.
	 */
	private void addCart(LocalCartBean cartBean) {
		Dao<LocalCartBean, Long> dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		try {
			if (dao == null) {
				dao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
			}

			Gson gson = new Gson();
			if (cartBean.is_set_meal == 1) {
				cartBean.jsonDietTypeBeans = gson.toJson(cartBean.dietTypeBeans);
			} else if (cartBean.isuseattributes == 1) {
				cartBean.jsonAttrGoodsBean = gson.toJson(cartBean.attrGoodsBean);
				cartBean.attrGoodsBean.jsonArr = gson.toJson(cartBean.attrGoodsBean.attribute_arr);
			}
			dao.create(cartBean);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads this order's rows and turns the JSON columns back into selection and attribute
	 * objects, clearing the JSON afterwards. Returns null without a table; a failed query also
	 * leaves it null.
	 */
	private List<LocalCartBean> getCartGoods(long order_sn) {
		Dao<LocalCartBean, Long> dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		if (dao == null) {
			return null;
		}
		List<LocalCartBean> cartBeans = null;
		try {
			QueryBuilder<LocalCartBean, Long> builder = dao.queryBuilder();
			builder.where().eq("order_sn", order_sn);
			cartBeans = builder.query();
			Gson gson = new Gson();
			for (LocalCartBean cartBean : cartBeans) {
				if (cartBean.is_set_meal == 1) {
					cartBean.dietTypeBeans = gson.fromJson(cartBean.jsonDietTypeBeans,
							new TypeToken<List<DietTypeBean>>() {
							}.getType());
					cartBean.jsonDietTypeBeans = null;
				} else if (cartBean.isuseattributes == 1) {
					cartBean.attrGoodsBean = gson.fromJson(cartBean.jsonAttrGoodsBean, AttrGoodsBean.class);
					if (cartBean.attrGoodsBean != null && cartBean.attrGoodsBean.jsonArr != null) {
						cartBean.attrGoodsBean.attribute_arr = gson.fromJson(cartBean.attrGoodsBean.jsonArr,
								new TypeToken<List<AttrGoodsBean.GoodsAttrId>>() {
								}.getType());
						cartBean.attrGoodsBean.jsonArr = null;
					}
				}
			}
		} catch (Exception e) {
		}
		return cartBeans;
	}

	/**
	 * Ends a load-more and clears the footer when it is the library's XRefreshViewFooter.
	 */
	private void clearFooter() {
		xRefreshView.stopLoadMore();
		if (xRefreshView.getFooterView() != null && xRefreshView.getFooterView() instanceof XRefreshViewFooter) {
			XRefreshViewFooter footer = (XRefreshViewFooter) xRefreshView.getFooterView();
			footer.clearFooter();
		}
	}

	/**
	 * Message codes: 1 reveals the goods grid, 2 recomputes totals, 3 refreshes categories, 4
	 * replaces and 5 appends goods, -1 deletes a swiped row, -2 opens the selected row's menu, -3
	 * animates the selected row, -4 opens a given row's menu.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				xRefreshView.setVisibility(View.VISIBLE);
				goodsAdapter.notifyDataSetChanged();

				iv_progress.setVisibility(View.GONE);
				break;
			case 2:
				if (choosedAdapter != null) {
					customerBean.total = 0.00;
					customerBean.count = 0;
					for (LocalCartBean cartBean : choosedBeans) {
						customerBean.count += cartBean.goods_qty;
						double currentPrice = CommonUtils.getCurrentPrice(customerBean, cartBean.goods_price,
								cartBean.rent_price, cartBean.cuxiao_price);

						double addPrice = CommonUtils.getFormatNumber(cartBean.goods_qty * currentPrice);
						customerBean.total = CommonUtils.getFormatNumber(customerBean.total + addPrice);
					}
					setTotal();
					choosedAdapter.notifyDataSetChanged();
				}
			case 3:
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				List<GoodsBean> goodsBeans = (List<GoodsBean>) msg.obj;
				ChooseFragment.this.goodsBeans.clear();
				if (goodsBeans != null) {
					ChooseFragment.this.goodsBeans.addAll(goodsBeans);
				}
				goodsAdapter.notifyDataSetChanged();
				xRefreshView.stopRefresh();
				xRefreshView.stopLoadMore();
				break;
			case 5:
				if (msg.obj != null) {
					List<GoodsBean> goodsBeans2 = (List<GoodsBean>) msg.obj;
					if (goodsBeans2 != null && goodsBeans2.size() > 0) {
						ChooseFragment.this.goodsBeans.addAll(goodsBeans2);
						goodsAdapter.notifyDataSetChanged();
					}
				}
				clearFooter();
				break;
			case -1:
				SwipeMenuBridge menuBridge = (SwipeMenuBridge) msg.obj;
				deleteGoods(menuBridge.getAdapterPosition());
				break;
			case -2:
				if (choosedAdapter.selectedBean != null) {
					swipeRecyclerView.smoothOpenRightMenu(choosedBeans.indexOf(choosedAdapter.selectedBean));
				}
				break;
			case -3:
				choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
				break;
			case -4:
				if (msg.obj != null && msg.obj instanceof LocalCartBean) {
					LocalCartBean cartBean = (LocalCartBean) msg.obj;
					swipeRecyclerView.smoothOpenRightMenu(choosedBeans.indexOf(cartBean));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Entry point from the quantity dialog; an unchanged count does nothing.
	 */
	public void changeCount(LocalCartBean localCartBean, int count) {
		if (localCartBean.goods_qty == count)
			return;
		double oldCount = localCartBean.goods_qty;
		localCartBean.goods_qty = count;
		choosedAdapter.notifyItemChanged(choosedBeans.indexOf(localCartBean));
		changeGoodsCount(choosedAdapter.selectedBean, oldCount);
	}

	/**
	 * Loads the first goods page of a category and posts message 1; callers here invoke run()
	 * directly rather than start().
	 */
	private class GoodsThread extends Thread {
		private int pos_cate;

		public GoodsThread(int category_id) {
			this.pos_cate = category_id;
		}

		@Override
		public void run() {
			List<GoodsBean> goodsBeans = getLocalGoods(dataBaseHelper, pos_cate, 0);
			ChooseFragment.this.goodsBeans.clear();
			if (goodsBeans != null) {
				ChooseFragment.this.goodsBeans.addAll(goodsBeans);
			}
			handler.sendEmptyMessageDelayed(1, delayMillis);
		}
	}

	/**
	 * Writes a take-away method into stored rows of this order: goods_id 0 updates every row,
	 * otherwise only rows of that goods. A null method stores id 0 and an empty name.
	 */
	public void updateLocalMethod(int goods_id, StoreBean.MyTakeWay myTakeWay) {
		Dao<LocalCartBean, Long> dao = dataBaseHelper.getLastDao(LocalCartBean.class);
		if (dao != null) {
			try {
				UpdateBuilder<LocalCartBean, Long> updateBuilder = dao.updateBuilder();
				if (goods_id == 0) {
					updateBuilder.where().eq("order_sn", customerBean.createTime);
				} else {
					updateBuilder.where().eq("order_sn", customerBean.createTime).and().eq("goods_id", goods_id);
				}
				if (myTakeWay == null) {
					updateBuilder.updateColumnValue("goods_type_id", 0);
					updateBuilder.updateColumnValue("goods_type_name", "");
				} else {
					updateBuilder.updateColumnValue("goods_type_id", myTakeWay.goods_type_id);
					updateBuilder.updateColumnValue("goods_type_name", myTakeWay.goods_type_name);
				}

				updateBuilder.update();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Opens the meal panel for an existing cart row by loading its goods by goods_id and using the
	 * first match; on phones the goods pane is shown even when cartBean is null.
	 */
	public void getLocalMealByGoodsId(LocalCartBean cartBean) {
		mobileVertical();
		if (cartBean == null) {
			return;
		}
		Dao<GoodsBean, Long> dao = dataBaseHelper.getLastDao(GoodsBean.class);
		if (dao != null) {
			try {
				QueryBuilder<GoodsBean, Long> builder = dao.queryBuilder();
				builder.where().eq("goods_id", cartBean.goods_id);
				List<GoodsBean> goodsBeans = builder.query();
				if (goodsBeans == null || goodsBeans.size() < 1) {
					getLocalMealBeanFailue(orderActivity.str_un_searched_goods);
				} else {
					getLocalMealByGoodsId(cartBean, goodsBeans.get(0));
				}
			} catch (Exception e) {
				getLocalMealBeanFailue(e.getMessage());
			}
		} else {
			getLocalMealBeanFailue(null);
		}
	}

	/**
	 * Ensures the meal image height is taken from the activity only on the first panel opening.
	 */
	private boolean isSetted = false;

	/**
	 * Shows the panel at once; rules already attached to the goods are reused, otherwise the panel
	 * shows a progress image while rules and then their items are loaded.
	 */
	public void getLocalMealByGoodsId(LocalCartBean cartBean, GoodsBean goodsBean) {
		if (!isSetted) {
			isSetted = true;
			iv_meal.getLayoutParams().height = orderActivity.getMealTitleViewHeight();
		}

		view_meal.setVisibility(View.VISIBLE);
		if (goodsBean.sm_rule != null && goodsBean.sm_rule.size() > 0) {
			updateMealView(cartBean, goodsBean);
		} else {
			ll_meal.setVisibility(View.GONE);
			iv_meal_progress.setVisibility(View.VISIBLE);
			tv_meal_prompt.setVisibility(View.GONE);

			Dao<DietTypeBean, Long> dao = dataBaseHelper.getLastDao(DietTypeBean.class);
			if (dao != null) {
				try {
					QueryBuilder<DietTypeBean, Long> builder = dao.queryBuilder();
					builder.where().eq("goods_id", goodsBean.goods_id);
					List<DietTypeBean> dietTypeBeans = builder.query();
					if (dietTypeBeans == null || dietTypeBeans.size() == 0) {
						getLocalMealBeanFailue(orderActivity.str_no_set_meal_rule);
					} else {
						getLocalMealLabelByGoodsId(cartBean, dietTypeBeans, goodsBean);
					}
				} catch (Exception e) {
					getLocalMealBeanFailue(e.getMessage());
				}
			} else {
				getLocalMealBeanFailue(null);
			}
		}
	}

	/**
	 * Closes the panel and toasts the error text, if any, followed by the panel's prompt text.
	 */
	private void getLocalMealBeanFailue(String msg) {
		resetCurrentMealBean();
		if (msg != null && msg.trim().length() != 0) {
			MyToast.showToastInCenter(orderActivity, msg.trim() + "\n" + tv_meal_prompt.getText().toString());
		} else {
			MyToast.showToastInCenter(orderActivity, tv_meal_prompt.getText().toString());
		}
	}

	/**
	 * Loads all items of the meal, sets default items to count 1, groups items by rule id and
	 * attaches each group to its rule. Example: rule A min 1 with one default item and rule B min
	 * 2 give selectMin 3 and selectMealItemCount 1.
	 */
	private void getLocalMealLabelByGoodsId(LocalCartBean cartBean, List<DietTypeBean> dietTypeBeans,
			GoodsBean goodsBean) {
		Dao<FoodTypeBean, Long> dao = dataBaseHelper.getLastDao(FoodTypeBean.class);
		if (dao != null) {
			try {
				QueryBuilder<FoodTypeBean, Long> builder = dao.queryBuilder();
				builder.where().eq("set_meal_goods_id", goodsBean.goods_id);
				List<FoodTypeBean> foodTypeBeans = builder.query();
				if (foodTypeBeans == null || foodTypeBeans.size() == 0) {
					getLocalMealBeanFailue(orderActivity.str_no_goods_in_meal_rule);
				} else {
					goodsBean.selectMin = 0;
					goodsBean.selectMealItemCount = 0;
					HashMap<Integer, ArrayList<FoodTypeBean>> hashMap = new HashMap<>();
					ArrayList<FoodTypeBean> foodTypeBeans0;
					FoodTypeBean foodTypeBeanTemp;
					for (int i = 0; i < foodTypeBeans.size(); i++) {
						foodTypeBeanTemp = foodTypeBeans.get(i);
						if (foodTypeBeanTemp.isdefault == 1) {
							foodTypeBeanTemp.count = 1;
							goodsBean.selectMealItemCount++;
						} else {
							foodTypeBeanTemp.count = 0;
						}

						if (hashMap.get(foodTypeBeanTemp.set_meal_rule_id) == null) {
							foodTypeBeans0 = new ArrayList<>();
							foodTypeBeans0.add(foodTypeBeanTemp);
							hashMap.put(foodTypeBeanTemp.set_meal_rule_id, foodTypeBeans0);
						} else {
							hashMap.get(foodTypeBeanTemp.set_meal_rule_id).add(foodTypeBeanTemp);
						}
					}

					for (DietTypeBean dietTypeBean : dietTypeBeans) {
						goodsBean.selectMin += dietTypeBean.select_min;
						dietTypeBean.sm_rule_list = hashMap.get(dietTypeBean.set_meal_rule_id);
					}
					goodsBean.sm_rule = dietTypeBeans;
					updateMealView(cartBean, goodsBean);
				}
			} catch (Exception e) {
				getLocalMealBeanFailue(e.getMessage());
			}
		} else {
			getLocalMealBeanFailue(null);
		}
	}

	/**
	 * Fills the panel for a new meal (defaults) or for an existing row (its saved selection),
	 * computes extras, price, summary text and the longest rule title, then shows the first rule's
	 * items.
	 */
	private void updateMealView(LocalCartBean cartBean, GoodsBean goodsBean) {
		ll_meal.setVisibility(View.VISIBLE);
		iv_meal_progress.setVisibility(View.GONE);
		tv_meal_prompt.setVisibility(View.GONE);

		if (goodsBean.is_pos_change_price == 1) {
			iv_current_price.setVisibility(View.VISIBLE);
		} else {
			iv_current_price.setVisibility(View.GONE);
		}
		currentMealBean = goodsBean;
		if (isImgView) {
			iv_meal.setVisibility(View.VISIBLE);
			orderActivity.loadImage(goodsBean.img, iv_meal);
		} else {
			iv_meal.setVisibility(View.GONE);
		}

		if (goodsBean.goods_remarks == null || goodsBean.goods_remarks.trim().length() == 0) {
			if (goodsBean.goods_name == null || goodsBean.goods_name.trim().length() == 0) {
				tv_meal_name.setText("");
			} else {
				tv_meal_name.setText(goodsBean.goods_name.trim());
			}
		} else {
			tv_meal_name.setText(goodsBean.goods_remarks.trim());
		}

		// Editing keeps the row's weight price and weight, shows the delete button and labels the
		// add button as save.
		if (cartBean != null) {
			goodsBean.weightqty = cartBean.weightqty;
			goodsBean.weightprc = cartBean.weightprc;
			tv_meal_delete.setVisibility(View.VISIBLE);
			tv_meal_add.setText(orderActivity.str_save);
			int index = choosedBeans.indexOf(cartBean);
			if (index != -1) {
				int firstVisiblePosition = choosedLayoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = choosedLayoutManager.findLastVisibleItemPosition();

				if (choosedAdapter.selectedBean != cartBean) {
					choosedAdapter.updateOldSelectedBG(swipeRecyclerView, choosedAdapter.selectedBean);
					choosedAdapter.selectedBean = cartBean;
				}

				if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
					choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
				} else {
					scrollToPosition(index);
					handler.sendEmptyMessageDelayed(-3, 200);
				}
			}
		} else {
			goodsBean.weightqty = 0;
			goodsBean.weightprc = 0;
			tv_meal_delete.setVisibility(View.GONE);
			tv_meal_add.setText(orderActivity.str_add);
		}

		StringBuffer sbmethod = new StringBuffer();
		if (cartBean != null) {
			cartBean.priceChange = 0;
			// The saved selection is indexed by rule id and by "ruleId-goodsId" so each current
			// item can find its saved count and nested extras.
			HashMap<Integer, ArrayList<Integer>> hashMap1 = new HashMap<>();
			HashMap<String, FoodTypeBean> hashMap2 = new HashMap<>();
			ArrayList<Integer> integers;
			if (cartBean.dietTypeBeans != null) {
				for (DietTypeBean dietTypeBean : cartBean.dietTypeBeans) {
					if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
						for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
							hashMap2.put(dietTypeBean.set_meal_rule_id + "-" + foodTypeBean.goods_id, foodTypeBean);

							if (hashMap1.get(dietTypeBean.set_meal_rule_id) == null) {
								integers = new ArrayList<>();
								integers.add(foodTypeBean.goods_id);
								hashMap1.put(dietTypeBean.set_meal_rule_id, integers);
							} else {
								hashMap1.get(dietTypeBean.set_meal_rule_id).add(foodTypeBean.goods_id);
							}
						}
					}
				}
			}
			goodsBean.selectMealItemCount = 0;
			for (DietTypeBean dietTypeBean : goodsBean.sm_rule) {
				dietTypeBean.selectCount = 0;
				sbmethod.setLength(0);
				dietTypeBean.priceSelected = 0;
				if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
					FoodTypeBean foodTypeBean, foodTypeBeanOld;
					DietTypeBean member_6_level;
					for (int i = 0; i < dietTypeBean.sm_rule_list.size(); i++) {
						foodTypeBean = dietTypeBean.sm_rule_list.get(i);
						// 重置商品对象价格
						foodTypeBean.priceSelected = 0;

						ArrayList<Integer> arrayList = hashMap1.get(dietTypeBean.set_meal_rule_id);
						if (arrayList == null || !arrayList.contains(foodTypeBean.goods_id)) {
							foodTypeBean.count = 0;
						} else {
							foodTypeBeanOld = hashMap2.get(foodTypeBean.set_meal_rule_id + "-" + foodTypeBean.goods_id);
							if (foodTypeBeanOld != null) {
								foodTypeBean.count = foodTypeBeanOld.count;
								foodTypeBean.rule_list_gather = foodTypeBeanOld.rule_list_gather;
								foodTypeBeanOld.priceSelected = 0;
								if (foodTypeBeanOld.rule_list_gather != null
										&& foodTypeBeanOld.rule_list_gather.size() > 0) {
									// Nested extras: each sub-rule's price is its selected items'
									// prices times their counts, summed into the item's
									// priceSelected. Example: two extras at 1.50 give 3.00 per
									// unit of that item.
									for (int j = 0; j < foodTypeBeanOld.rule_list_gather.size(); j++) {
										member_6_level = foodTypeBeanOld.rule_list_gather.get(j);
										member_6_level.selectCount = 0;
										member_6_level.priceSelected = 0;
										if (member_6_level.set_meal_list_gather != null
												&& member_6_level.set_meal_list_gather.size() > 0) {
											for (int k = 0; k < member_6_level.set_meal_list_gather.size(); k++) {
												FoodTypeBean member_7_level = member_6_level.set_meal_list_gather.get(k);
												double currentPrice = CommonUtils.getCurrentPrice(customerBean,
														member_7_level.shop_price, member_7_level.rent_price, 0);
												member_6_level.selectCount += member_7_level.count;
												member_6_level.priceSelected += CommonUtils
														.getFormatNumber((currentPrice * member_7_level.count));
											}
										}
										foodTypeBeanOld.priceSelected += CommonUtils
												.getFormatNumber(member_6_level.priceSelected);
									}
									foodTypeBean.priceSelected = foodTypeBeanOld.priceSelected;
								}
							} else {
								foodTypeBean.count = 0;
							}

							dietTypeBean.selectCount += foodTypeBean.count;
							double currentPrice = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price,
									foodTypeBean.rent_price, 0);
							dietTypeBean.priceSelected += CommonUtils.getFormatNumber((currentPrice * foodTypeBean.count));
							dietTypeBean.priceSelected += CommonUtils
									.getFormatNumber((foodTypeBean.priceSelected * foodTypeBean.count));
							goodsBean.selectMealItemCount += foodTypeBean.count;
							sbmethod.append(foodTypeBean.goods_name);
							CommonUtils.setMealMsg(foodTypeBean, sbmethod, customerBean,
									orderActivity.str_specification, orderActivity.str_rmb_flag);
							sbmethod.append("<br/>");
						}
					}

					if (sbmethod.toString().endsWith("<br/>")) {
						sbmethod.setLength(sbmethod.length() - 5);
					}
					dietTypeBean.strSelected = sbmethod.toString();
				}
				cartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
			}

			goodsBean.priceChange = cartBean.priceChange;
		} else {
			goodsBean.priceChange = 0;
			// A new meal adds extras only for default items; with no defaults priceChange stays 0.
			if (goodsBean.sm_rule != null && goodsBean.selectMealItemCount > 0) {
				FoodTypeBean foodTypeBean;
				for (DietTypeBean dietTypeBean : goodsBean.sm_rule) {
					dietTypeBean.selectCount = 0;
					dietTypeBean.priceSelected = 0;
					sbmethod.setLength(0);
					if (dietTypeBean.sm_rule_list != null) {
						for (int k = 0; k < dietTypeBean.sm_rule_list.size(); k++) {
							foodTypeBean = dietTypeBean.sm_rule_list.get(k);

							if (foodTypeBean.count > 0) {
								dietTypeBean.selectCount += foodTypeBean.count;
								double currentPrice = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price,
										foodTypeBean.rent_price, 0);
								dietTypeBean.priceSelected += CommonUtils
										.getFormatNumber((currentPrice * foodTypeBean.count));
								sbmethod.append(foodTypeBean.goods_name);
								CommonUtils.setMealMsg(foodTypeBean, sbmethod, customerBean,
										orderActivity.str_specification, orderActivity.str_rmb_flag);
								sbmethod.append("<br/>");
							}
						}
						if (sbmethod.toString().endsWith("<br/>")) {
							sbmethod.setLength(sbmethod.length() - 5);
						}
						dietTypeBean.strSelected = sbmethod.toString();
					}
					goodsBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
				}
			}
		}
		sbmethod.setLength(0);
		sbmethod.append(orderActivity.str_selected);
		DietTypeBean dietTypeBean;
		String name = "";
		for (int i = 0; i < goodsBean.sm_rule.size(); i++) {
			dietTypeBean = goodsBean.sm_rule.get(i);
			if (dietTypeBean.strSelected != null && dietTypeBean.strSelected.trim().length() > 0) {
				sbmethod.append(dietTypeBean.strSelected + "；");
			}
			// The title shows the rule name with the most bytes in GB2312, so wide characters
			// weigh more than ASCII when sizing the title.
			if (dietTypeBean.set_meal_rule_name.trim().getBytes(Charset.forName("GB2312")).length > name
					.getBytes(Charset.forName("GB2312")).length) {
				name = dietTypeBean.set_meal_rule_name.trim();
			}
		}
		if (sbmethod.toString().endsWith("；")) {
			sbmethod.setLength(sbmethod.length() - 1);
		}
		tv_meal_order.setText(CommonUtils.fromHtml(sbmethod.toString()));
		double currentPrice1 = CommonUtils.getCurrentPrice(customerBean, goodsBean.shop_price, goodsBean.rent_price,
				goodsBean.cuxiao_price);
		double resultPrice = currentPrice1;
		if (goodsBean.weightprc > 0 && goodsBean.weightqty > 0) {
			resultPrice = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
		}
		tv_meal_price.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(resultPrice + goodsBean.priceChange));

		setMealAddButtonStatus();

		tv_rule_name_max.setText(name);
		ruleAdapter.updateData(goodsBean.sm_rule);
		listView_rule.smoothScrollToPosition(0);

		// Callers reach here only with a non-empty sm_rule, and the first rule is shown initially.
		DietTypeBean setMealBeanTemp = goodsBean.sm_rule.get(0);
		showInnerGoods(setMealBeanTemp);
	}

	private void showInnerGoods(DietTypeBean member) {
		tv_rule_name.setText(member.set_meal_rule_name);
		labelAdapter.updateData(member);
		recycleView_inner.smoothScrollToPosition(0);
	}

	/**
	 * The add button is enabled only when every rule's selection count lies within its select_min
	 * and select_max.
	 */
	public void setMealAddButtonStatus() {
		if (currentMealBean != null) {
			boolean isThan = true;
			for (DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
				if (dietTypeBean.selectCount < dietTypeBean.select_min
						|| dietTypeBean.selectCount > dietTypeBean.select_max) {
					isThan = false;
					break;
				}
			}

			if (!isThan) {
				tv_meal_add.setClickable(false);
				tv_meal_add.setBackgroundResource(R.drawable.bg_can_not_use);
			} else {
				tv_meal_add.setClickable(true);
				tv_meal_add.setBackgroundResource(R.drawable.bg_ffa718_2);
			}
		}
	}

	/**
	 * Puts the open meal's items back to their default counts and clears extras, since the same
	 * GoodsBean with its sm_rule is reused the next time the meal opens; then hides the panel.
	 */
	public void resetCurrentMealBean() {
		if (currentMealBean != null && currentMealBean.sm_rule != null) {
			currentMealBean.selectMealItemCount = 0;
			currentMealBean.tag_arr = null;
			for (DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
				dietTypeBean.strSelected = null;
				dietTypeBean.priceSelected = 0;
				dietTypeBean.selectCount = 0;
				if (dietTypeBean.sm_rule_list != null) {
					for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
						// 重置商品对象价格
						foodTypeBean.priceSelected = 0;
						foodTypeBean.rule_list_gather = null;
						if (foodTypeBean.isdefault == 1) {
							foodTypeBean.count = 1;
							currentMealBean.selectMealItemCount += foodTypeBean.count;
							dietTypeBean.selectCount += foodTypeBean.count;
						} else {
							foodTypeBean.count = 0;
						}
					}
				}
			}
			currentMealBean = null;
		}

		view_meal.setVisibility(View.GONE);
	}

	/**
	 * Recomputes one rule's count, extras and text after its items changed, then rebuilds the
	 * meal's total extras, price label and summary from all rules.
	 */
	public void appendMealSelectedMsg(DietTypeBean dietTypeBean) {
		StringBuffer sbmethod = new StringBuffer();
		if (dietTypeBean.sm_rule_list != null) {
			FoodTypeBean foodTypeBean;
			dietTypeBean.priceSelected = 0;
			dietTypeBean.selectCount = 0;

			for (int i = 0; i < dietTypeBean.sm_rule_list.size(); i++) {
				foodTypeBean = dietTypeBean.sm_rule_list.get(i);

				if (foodTypeBean.count > 0) {
					dietTypeBean.selectCount += foodTypeBean.count;
					double currentPrice = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price,
							foodTypeBean.rent_price, 0);
					dietTypeBean.priceSelected += CommonUtils.getFormatNumber((currentPrice * foodTypeBean.count));
					dietTypeBean.priceSelected += CommonUtils
							.getFormatNumber((foodTypeBean.priceSelected * foodTypeBean.count));
					sbmethod.append(foodTypeBean.goods_name);
					CommonUtils.setMealMsg(foodTypeBean, sbmethod, customerBean, orderActivity.str_specification,
							orderActivity.str_rmb_flag);
					sbmethod.append("<br/>");
				}
			}

			if (sbmethod.toString().endsWith("<br/>")) {
				sbmethod.setLength(sbmethod.length() - 5);
			}
			dietTypeBean.strSelected = sbmethod.toString();
		} else {
			dietTypeBean.strSelected = null;
		}

		sbmethod.setLength(0);
		sbmethod.append(orderActivity.str_selected);
		currentMealBean.priceChange = 0;
		for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
			dietTypeBean = currentMealBean.sm_rule.get(i);
			if (dietTypeBean.strSelected != null && dietTypeBean.strSelected.trim().length() > 0) {
				sbmethod.append(dietTypeBean.strSelected + "；");
			}
			currentMealBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
		}

		double currentPrice1 = CommonUtils.getCurrentPrice(customerBean, currentMealBean.shop_price,
				currentMealBean.rent_price, currentMealBean.cuxiao_price);
		double resultPrice = currentPrice1;
		if (currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0) {
			resultPrice = CommonUtils.getFormatNumber(currentMealBean.weightprc * currentMealBean.weightqty);
		}
		tv_meal_price
				.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(resultPrice + currentMealBean.priceChange));
		if (sbmethod.toString().endsWith("；")) {
			sbmethod.setLength(sbmethod.length() - 1);
		}
		tv_meal_order.setText(CommonUtils.fromHtml(sbmethod.toString()));
		ruleAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the applied coupons; null becomes an empty list, and setTotal rebuilds the coupon
	 * rows and deduction.
	 */
	public void setCardBeans(ArrayList<GetCardBySn.CardBean> cardBeans) {
		if (cardBeans == null) {
			cardBeans = new ArrayList<>();
		}
		if (this.cardBeans == null) {
			this.cardBeans = new ArrayList<>();
		}

		this.cardBeans.clear();
		this.cardBeans.addAll(cardBeans);
		setTotal();
	}

	/**
	 * If the total fell below the deduction, all coupons are dropped and the user is told. The
	 * trailing coupon rows are then removed and one row is added per coupon with a positive
	 * deductMoney, summing the deduction.
	 */
	private void updateCardBeans() {
		if (customerBean.total < customerBean.deductMoney) {
			cardBeans.clear();
			promptDialog.showDialog(orderActivity.str_tips36, CommonFileds.DialogType.TYPE_CONFIRM);
		}

		customerBean.deductMoney = 0;

		// coupon rows sit at the end of the list; remove them before rebuilding
		List<LocalCartBean> temps = new ArrayList<>();
		for (int i = choosedBeans.size() - 1; i >= 0; i--) {
			LocalCartBean cartBean = choosedBeans.get(i);
			if (cartBean.cardBean == null) {
				break;
			} else {
				temps.add(cartBean);
			}
		}

		choosedBeans.removeAll(temps);
		if (cardBeans.size() > 0) {
			for (GetCardBySn.CardBean cardBean : cardBeans) {
				cardBean.discount = 0;
				if (cardBean.deductMoney > 0) {
					customerBean.deductMoney += cardBean.deductMoney;
					LocalCartBean cartBean = new LocalCartBean();
					cartBean.cardBean = cardBean;
					choosedBeans.add(cartBean);
				}
			}
		}

		choosedAdapter.notifyDataSetChanged();
	}

	/**
	 * Lets a coupon cover at most what is still unpaid. Example: total 50.00, 20.00 already
	 * deducted, 40.00 left on the coupon gives 30.00.
	 */
	private void calculateDeductMoney(GetCardBySn.CardBean cardBean) {
		if (customerBean.total > customerBean.deductMoney) {
			double temp = customerBean.total - customerBean.deductMoney;
			if (cardBean.left_price >= temp) {
				cardBean.deductMoney = temp;
			} else {
				cardBean.deductMoney = cardBean.left_price;
			}
		} else {
			cardBean.deductMoney = 0;
		}

		customerBean.deductMoney += cardBean.deductMoney;
	}

	/**
	 * The meal panel counts as open whenever view_meal is visible.
	 */
	public boolean isMealShowing() {
		return (view_meal.getVisibility() == View.VISIBLE);
	}

	private void judgeViewType() {
		if (isImgView) {
			ll_show_type.setBackgroundResource(R.drawable.bg_6dd400);
			tv_show_type.setText(orderActivity.str_img);
			tv_show_type.setTextColor(orderActivity.color_img);
			iv_img.setVisibility(View.VISIBLE);
			iv_text.setVisibility(View.GONE);
		} else {
			ll_show_type.setBackgroundResource(R.drawable.bg_44d7b6);
			tv_show_type.setText(orderActivity.str_text);
			tv_show_type.setTextColor(orderActivity.color_text);
			iv_img.setVisibility(View.GONE);
			iv_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Weighed, active goods with an exact goods_itemid; an empty id leaves the query unfiltered
	 * apart from the page limit.
	 */
	public List<GoodsBean> getLocalGoodsETByGoodItemId(DataBaseHelper dataBaseHelper, int pos_cate, int offset,
			String goods_itemid) {
		Dao<GoodsBean, Long> dao = dataBaseHelper.getLastDao(GoodsBean.class);

		List<GoodsBean> goodsBeans = null;
		if (dao != null) {
			try {
				QueryBuilder<GoodsBean, Long> builder = dao.queryBuilder();
				builder.limit((long) limit);
				builder.offset((long) offset);

				if (goods_itemid != null && goods_itemid.trim().length() > 0) {
					builder.where().eq("goods_itemid", goods_itemid).and().eq("isactive", 1).and().eq("is_weigh", 1);
				}

				goodsBeans = builder.query();
			} catch (Exception e) {
			}
		}

		if (goodsBeans == null) {
			goodsBeans = new ArrayList<>();
		}
		return goodsBeans;
	}

	/**
	 * With a network connection, fetches the store's vouchers and stores them locally when status
	 * is 1; failures are ignored.
	 */
	private void getCoupons() {
		if (!CommonUtils.isNetworkConnected(orderActivity)) {
			return;
		}

		GetPosVoucher.GetPosVoucherRequest requestBean = new GetPosVoucher.GetPosVoucherRequest();
		requestBean.userid = orderActivity.userId;
		requestBean.stores_id = CommonFileds.currentStore.stores_id;

		orderActivity.mAPIService.getPosVoucher(orderActivity.sessionId, requestBean)
				.enqueue(new retrofit2.Callback<GetPosVoucher.GetPosVoucherResponse>() {
					@Override
					public void onResponse(Call<GetPosVoucher.GetPosVoucherResponse> call,
							Response<GetPosVoucher.GetPosVoucherResponse> response) {
						if (response.isSuccessful() && response.body() != null) {
							GetPosVoucher.GetPosVoucherResponse responseBean = response.body();
							if (responseBean.status == 1) {
								DBPosUtils.updateCoupons(orderActivity, responseBean.list);
							}
						}
					}

					@Override
					public void onFailure(Call<GetPosVoucher.GetPosVoucherResponse> call, Throwable arg1) {
					}
				});

	}

}
