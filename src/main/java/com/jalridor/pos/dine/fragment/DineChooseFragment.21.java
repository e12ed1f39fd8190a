package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.AddProduct;
import com.jalridor.pos.dine.dinebean.AddProduct2;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.EditGoodsFlavor;
import com.jalridor.pos.dine.dinebean.GoodsCartId;
import com.jalridor.pos.dine.dinebean.TaocanUpdate;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Order-entry panel for a dine-in table. Every cart request goes through ll_place_order's enabled
 * state, so only one request is in flight at a time.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

	private Context context;
	private Gson gson;
	private DineActivity dineActivity;
	private PromptDialog promptDialog;
	private WaitDialog waitDialog;

	private LinearLayout ll_place_order;
	public View view_flavor;
	private DrawableEditText et_flavor;
	private MoreOptionsPopupWindow moreOptionsPopupWindow;
	/**
	 * Request tag: a callback whose time differs from this value is treated as stale.
	 */
	private long askTime;

	String stores_id;
	public DineChoosedAdapter choosedAdapter;// 点菜
	public List<TangShiTag> alTangshiTagAll;
	/**
	 * "" means no tag JSON has been captured yet.
	 */
	String temp_json_tag_all;
	public CustomerDineBean customerBean;
	public ArrayList<CreateOrderRequest.CartGoods> alCartGoods;
	/**
	 * goods_uuid to cart_id map from the latest successful cart response.
	 */
	HashMap<String, Integer> hmCartId;

	/**
	 * Copies the server's table state into the current dine record, then redraws the table.
	 */
	private void setTable(final CartDetails4.CartDetailsResponse myResponse, CartDetails4.CartDetailsRequest request) {

		if (myResponse != null && myResponse.index_info != null) {
			CustomerDineBean currentDineBean = dineActivity.dineFragment.currentDineBean;
			if (currentDineBean != null && currentDineBean.currentDineRecord != null) {
				dineActivity.dineFragment.currentDineBean.tableBean.all_people = myResponse.index_info.people;

				dineActivity.dineFragment.currentDineBean.currentDineRecord.order_id = "" + myResponse.index_info.order_id;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.meal_time = myResponse.index_info.meal_time;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.img_arr = myResponse.index_info.img_arr;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id = myResponse.index_info.pay_id;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type = myResponse.index_info.pay_type;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.status = myResponse.index_info.status;

				dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_status_code = myResponse.index_info.table_flag_status_code;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_status_msg = myResponse.index_info.table_flag_status_msg;
			}
			// Resubmit is offered only for this exact pay_type, pay_id and status combination, and
			// hidden otherwise. With no index_info the flag is left as it was.
			if (myResponse.index_info.pay_type == 1 && myResponse.index_info.pay_id == 10 && (myResponse.index_info.status == 1 || myResponse.index_info.status == 6)) {
				moreOptionsPopupWindow.showResubmit = true;
			} else {
				moreOptionsPopupWindow.showResubmit = false;
			}
		}
		// The current record is added to b_list only when b_list is empty, so repeated calls do
		// not duplicate it.
		if (dineActivity.dineFragment.currentDineBean.tableBean.b_list == null || dineActivity.dineFragment.currentDineBean.tableBean.b_list.size() == 0) {
			if (dineActivity.dineFragment.currentDineBean.tableBean.b_list == null) {
				dineActivity.dineFragment.currentDineBean.tableBean.b_list = new ArrayList<>();
			}
			if (myResponse != null && myResponse.index_info != null && myResponse.index_info.remark != null) {
				String remark = myResponse.index_info.remark;
				// An empty remark leaves the record's existing remark in place. Otherwise the
				// remark is stored trimmed.
				if (remark != null && remark.length() > 0) {
					String s = remark.trim();
					dineActivity.dineFragment.currentDineBean.currentDineRecord.remark = s;
				}
			}
			dineActivity.dineFragment.currentDineBean.tableBean.b_list.add(dineActivity.dineFragment.currentDineBean.currentDineRecord);
		}

		// refresh
		dineActivity.dineFragment.setTable(1);
	}

	public void addProduct(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final GoodsBean goodsBean) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		// A disabled button means a request is still pending, so this call is ignored without any
		// message.
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			AddProduct.AddProductRequest request = new AddProduct.AddProductRequest();
			// With no member attached, buyer_id is sent as 0.
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.goods_type = goodsBean.is_set_meal;
			// base_price is overwritten in place, so alCartGoods keeps the dine-adjusted price
			// after the request is sent.
			for (CreateOrderRequest.CartGoods goods : alCartGoods) {
				goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, goods.base_price, goods.rent_price, goods.cuxiao_price);
			}
			request.list = alCartGoods;

			gson.toJson(request);
			// Captured at call time and written back on success, so the value sent is the value
			// stored.
			final long set_meal_flag = goodsBean.set_meal_flag;
			dineActivity.mAPIService.addProduct(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<AddProduct.AddProductResponse>() {
				@Override
				public void onResponse(Call<AddProduct.AddProductResponse> call, Response<AddProduct.AddProductResponse> response) {
					waitDialog.dismiss();
					// A response whose time no longer matches askTime is dropped. Only the wait
					// dialog and the button are restored, so a late reply cannot change the cart.
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						AddProduct.AddProductResponse myResponse = response.body();
						if (myResponse != null) {
							// -5 ends the session, so the cart is left untouched and the user is
							// sent to log in again.
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// 添加成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								// Pad layouts skip both the toast and the food view.
								if (myResponse.status == 1 && !CommonFileds.isPad) {
									MyToast.showToastInCenter(dineActivity, goodsBean.goods_name);
									showFoodView();
								}
								goodsBean.cart_id = myResponse.cart_id;
								goodsBean.set_meal_flag = set_meal_flag;
								goodsBean.update_time = myResponse.success_date;

								// Filled only when still empty: json_tag_all is preferred, with
								// tangshi_tag_str as the fallback. A null result becomes "".
								if (temp_json_tag_all.equals("")) {
									if (goodsBean.json_tag_all == null) {
										temp_json_tag_all = goodsBean.tangshi_tag_str;
									} else {
										temp_json_tag_all = goodsBean.json_tag_all;
									}
								}
								if (temp_json_tag_all == null) {
									temp_json_tag_all = "";
								}
								goodsBean.json_tag_all = temp_json_tag_all;

								// The map is rebuilt from this response alone before insertGoods
								// runs. A null or empty cart_id_arr leaves it empty, and for a
								// duplicate goods_uuid the last entry wins.
								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								insertGoods(dietTypeBeans, goodsBean, 1);

								// Status 2 still counts as success, but it also shows the server's
								// tip when getNationalTip returns non-null.
								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
								resetCurrentMealBean();
							} else {
								promptDialog.showDialog("" + myResponse.msg, CommonFileds.DialogType.TYPE_PROMPT);
							}
						}
					}
					// Every exit from the callback must re-enable the button, or the panel stays
					// locked.
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<AddProduct.AddProductResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void addProduct2(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final LocalCartBean goodsBean, final int newCount) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			AddProduct2.AddProductRequest request = new AddProduct2.AddProductRequest();
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.cart_id = goodsBean.cart_id;
			request.goods_uuid = goodsBean.goods_uuid;
			// newCount is the quantity sent and the count passed to insertGoods.
			request.goods_qty = newCount;
			request.list = alCartGoods;

			gson.toJson(request);
			dineActivity.mAPIService.addProduct3(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<AddProduct2.AddProductResponse>() {
				@Override
				public void onResponse(Call<AddProduct2.AddProductResponse> call, Response<AddProduct2.AddProductResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						AddProduct2.AddProductResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// 添加成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}

								// The returned id goes to new_cart_id, so cart_id still holds the
								// id the request was sent with.
								goodsBean.new_cart_id = myResponse.cart_id;
								goodsBean.update_time = myResponse.success_date;

								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								insertGoods(dietTypeBeans, goodsBean, newCount);

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
							} else {
								promptDialog.showDialog("" + myResponse.msg, CommonFileds.DialogType.TYPE_PROMPT);
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<AddProduct2.AddProductResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void taocanUpdate(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final GoodsBean goodsBean, int cart_id) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}

		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			TaocanUpdate.TaocanUpdateRequest request = new TaocanUpdate.TaocanUpdateRequest();
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.cart_id = cart_id;
			// Captured when the request is built, so later edits to goodsBean do not change what
			// updateMeal receives.
			final double priceChange = goodsBean.priceChange;
			final long set_meal_flag = goodsBean.set_meal_flag;
			request.list = alCartGoods;

			gson.toJson(request);
			dineActivity.mAPIService.taocanUpdate(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TaocanUpdate.TaocanUpdateResponse>() {
				@Override
				public void onResponse(Call<TaocanUpdate.TaocanUpdateResponse> call, Response<TaocanUpdate.TaocanUpdateResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						TaocanUpdate.TaocanUpdateResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// The flavor input is cleared only after a successful edit.
								et_flavor.setText("");

								// 编辑成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}

								// The server deletes the old cart line and returns a new id.
								// updateMeal gets both so it can replace one with the other.
								int old_cart_id = myResponse.delete_cart_id;
								int cart_id = myResponse.cart_id;

								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								// weightqty and weightprc are read when the response arrives, not
								// when the request was built.
								updateMeal(dietTypeBeans, priceChange, set_meal_flag, old_cart_id, cart_id, goodsBean.weightqty, goodsBean.weightprc);

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}

								resetCurrentMealBean();
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<TaocanUpdate.TaocanUpdateResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void editGoodsflavor(final long time, int cart_id, final ArrayList<String> tag_arr) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			EditGoodsFlavor.EditGoodsFlavorRequest request = new EditGoodsFlavor.EditGoodsFlavorRequest();
			request.cart_id = cart_id;
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.tag_arr = tag_arr;

			dineActivity.mAPIService.editGoodsFlavor(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<BaseResponse>() {
				@Override
				public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						BaseResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}
								view_flavor.setVisibility(View.GONE);
								// The whole tag list is stored as JSON so the selected line can
								// rebuild its tag state later.
								choosedAdapter.selectedBean.json_tag_all = gson.toJson(alTangshiTagAll);
								choosedAdapter.selectedBean.str_goods_tags = getStrCartGoodsTags(tag_arr);
								setMealViewRemark(choosedAdapter.selectedBean.str_goods_tags);

								// The tags are joined with '、'. A null or empty tag_arr gives "".
								if (tag_arr != null && tag_arr.size() > 0) {
									choosedAdapter.selectedBean.str_cart_goods_tags = CommonUtils.listToString(tag_arr, '、');
								} else {
									choosedAdapter.selectedBean.str_cart_goods_tags = "";
								}

								choosedAdapter.notifyDataSetChanged();

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<BaseResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});

		}
	}
}
