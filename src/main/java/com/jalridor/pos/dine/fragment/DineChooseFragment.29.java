package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.view.View;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineCoupon;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.TangshiPrintingDeleteRequest;
import com.jalridor.pos.manage.bean.TheUserVoucher;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GetPosVoucher;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Cart, coupon, sold-out goods, stamp printing and kitchen wait-number
 * handling of the dine-in choose screen.
 */
public class DineChooseFragment extends BasePosFragment implements
		View.OnClickListener {

	private DineActivity dineActivity;
	private WaitDialog waitDialog;
	private PromptDialog promptDialog;
	private Context context;
	private GoodsAdapter goodsAdapter;
	String stores_id;
	private Gson gson;

	private ArrayList<TheUserVoucher> userStampaVouchers;

	/** 加入到点单的优惠券 */
	public ArrayList<GetCardBySn.CardBean> cardBeans;
	public HashMap<String, GetCardBySn.CardBean> hmCardBeans;

	public ArrayList<LocalCartBean> choosedBeans;
	public ArrayList<CartDetails.MyStampaBean> stampaBeans;
	public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
	public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans;
	/** 选中餐桌后信息 */
	public CustomerDineBean customerBean;

	public DineChoosedAdapter choosedAdapter;

	public void updateShoppingCartMsg(boolean isNeedToSetGoodsPrice) {
		// Recalculation only runs while the current dine record has status 1. Otherwise the cart
		// count, total and deduction keep their last values.
		if (customerBean.currentDineRecord.status != 1) {
			return;
		}
		// These fields are summed inside the loop below, so they are reset first. Without the
		// reset, each call would add the whole cart on top of the previous totals.
		dineActivity.alCartGoodsPrice.clear();
		customerBean.currentRecord.count = 0;
		customerBean.currentRecord.total = 0;
		customerBean.currentRecord.deductMoney = 0;
		StringBuffer msgTag = new StringBuffer();
		for (LocalCartBean cartBean : choosedBeans) {
			// A weighed item adds one to the item count, whatever its goods_qty is.
			if (cartBean.is_weigh == 0) {
				customerBean.currentRecord.count += cartBean.goods_qty;
			} else {
				customerBean.currentRecord.count += 1;
			}

			// priceChange is rebuilt from the set-meal selections on each pass, so it starts again
			// at zero for every cart line.
			cartBean.priceChange = 0;
			if (cartBean.is_set_meal == 1) {
				if (cartBean.dietTypeBeans != null
						&& cartBean.dietTypeBeans.size() > 0) {
					for (DietTypeBean dietTypeBean : cartBean.dietTypeBeans) {
						// The buffer is cleared for each diet type, so strSelected lists only that
						// type's own choices.
						msgTag.setLength(0);
						if (dietTypeBean.sm_rule_list != null) {
							dietTypeBean.priceSelected = 0;
							dietTypeBean.selectCount = 0;
							for (FoodTypeBean type : dietTypeBean.sm_rule_list) {
								if (type.count > 0) {
									dietTypeBean.selectCount += type.count;
									FoodTypeBean typeBean = dineActivity
											.searchFoodTypeById(cartBean.goods_id,
													type.goods_id);
									// When the choice is found in the catalogue, its rent price is
									// taken from there. The base price always comes from the
									// choice's own shop_price before the dine price is applied.
									if (typeBean != null) {
										type.base_price = type.shop_price;
										type.rent_price = typeBean.rent_price;
									}
									type.base_price = CommonUtils
											.getCurrentDinePrice(customerBean,
													type.base_price,
													type.rent_price,
													0);
									// Each chosen item adds its dine price times its count. For
									// example, a base_price of 12.5 with a count of 2 adds 25.
									dietTypeBean.priceSelected = dietTypeBean.priceSelected
											+ CommonUtils
													.getFormatNumber(type.base_price
															* type.count);
									msgTag.append(type.goods_name);
									CommonUtils.setMealMsg(type, msgTag,
											customerBean, dineActivity.str_specification,
											dineActivity.str_rmb_flag);
									msgTag.append("<br/>");
								}
							}
							// This strips the trailing "<br/>", which is five characters, so the
							// label does not end with an empty line.
							if (msgTag.toString().endsWith("<br/>")) {
								msgTag.setLength(msgTag.length() - 5);
							}
							dietTypeBean.strSelected = msgTag.toString();
						} else {
							dietTypeBean.strSelected = null;
						}

						// priceChange is the sum of the selected prices of all diet types in this
						// set meal.
						cartBean.priceChange = cartBean.priceChange
								+ CommonUtils
										.getFormatNumber(dietTypeBean.priceSelected);

					}
				}
			} else {
				if (cartBean.isuseattributes == 1) {

				} else {

				}
			}

			// Prices are refreshed from the current goods catalogue. If the goods are no longer
			// found, the prices already stored on the cart line are kept.
			GoodsBean goodsBean = dineActivity
					.searchGoodsById(cartBean.goods_id);
			if (goodsBean != null) {
				cartBean.base_price = goodsBean.shop_price;
				cartBean.rent_price = goodsBean.rent_price;
				cartBean.cuxiao_price = goodsBean.cuxiao_price;
			}

			double price = 0;
			// Weighed goods are priced as unit price times weight and skip the dine price rules.
			// For example, 3.2 × 0.5 gives 1.6.
			if (cartBean.weightprc > 0 && cartBean.weightqty > 0) {
				cartBean.base_price = CommonUtils
						.getFormatNumber(cartBean.weightprc
								* cartBean.weightqty);
				price = cartBean.base_price;
			} else {
				price = CommonUtils.getCurrentDinePrice(customerBean,
						cartBean.base_price, cartBean.rent_price,
						cartBean.cuxiao_price);
			}
			cartBean.goods_price = price;

			dineActivity.addCartGoodsPriceToArrayList(
					cartBean.cart_id, cartBean.goods_price);
			// The line total is qty × (price + priceChange). For example, qty 2, price 30 and
			// priceChange 5 add 70 to the total.
			customerBean.currentRecord.total = CommonUtils
					.getFormatNumber(customerBean.currentRecord.total
							+ cartBean.goods_qty
									* (cartBean.goods_price + cartBean.priceChange));
		}
		setTotal();
		choosedAdapter.notifyDataSetChanged();

		if (isNeedToSetGoodsPrice) {
			dineActivity.setGoodsPrice();
		}
	}

	/**
	 * When there is no network this returns without a request, and the sold-out map stays as it
	 * was.
	 */
	public void getSellOutGoods() {
		if (!CommonUtils.isNetworkConnected(context)) {
			return;
		}
		SellOutGoods.SellOutGoodsRequest request = new SellOutGoods.SellOutGoodsRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		new Gson().toJson(request);
		dineActivity.mAPIService.getSellOutGoods_2(dineActivity.sessionId,request).enqueue(
				new Callback<SellOutGoods.SellOutGoodsResponse>() {
					@Override
					public void onResponse(
							Call<SellOutGoods.SellOutGoodsResponse> call,
							Response<SellOutGoods.SellOutGoodsResponse> response) {
						if (response != null) {
							SellOutGoods.SellOutGoodsResponse sellOutBean = response
									.body();
							if (sellOutBean != null) {
								// Status -5 shows the server message and sends the user to log in
								// again.
								if (sellOutBean.status == -5) {
									MyToast.showToastInCenter(dineActivity, sellOutBean.msg);
									CommonUtils.reLogin(dineActivity);
								} else if (sellOutBean.status == 1) {
									// On status 1 the map is rebuilt from scratch. An empty or
									// null list leaves it empty, and the goods adapter is not
									// refreshed in that case.
									if (CommonFileds.soldOutGoods == null) {
										CommonFileds.soldOutGoods = new HashMap<>();
									} else {
										CommonFileds.soldOutGoods.clear();
									}
									if (sellOutBean.list != null) {
										if (sellOutBean.list.size() > 0) {
											for (SellOutGoods.SellOutGoodsBean soldOutBean : sellOutBean.list) {
												// Statuses -2 to -5 each get their own reason text.
												// Any other status counts as sold out.
												if (soldOutBean.status == -2) {
													soldOutBean.reason = dineActivity.str_be_removed;
												} else if (soldOutBean.status == -3) {
													soldOutBean.reason = dineActivity.str_not_online;
												} else if (soldOutBean.status == -4) {
													soldOutBean.reason = dineActivity.str_deleted;
												} else if(soldOutBean.status == -5){
													soldOutBean.reason = dineActivity.str_warning;
												} else {
													soldOutBean.reason = dineActivity.str_sold_out;
												}
												// The key is goods_itemid-goods_id. If two entries
												// share a key, the later one replaces the earlier
												// one.
												CommonFileds.soldOutGoods
														.put(soldOutBean.goods_itemid +"-"+ soldOutBean.goods_id,
																soldOutBean);
											}
											goodsAdapter
													.notifyDataSetChanged();
										}
									}

								}
							}
						}
					}

					@Override
					public void onFailure(
							Call<SellOutGoods.SellOutGoodsResponse> call,
							Throwable t) {

					}
				});
	}

	/**
	 * This uses the iterator's remove, so entries can be dropped while iterating without a
	 * ConcurrentModificationException.
	 */
	public void removeReplenish(List<LocalCartBean> localCartBeans) {
		Iterator<LocalCartBean> iterator = localCartBeans.iterator();
		while (iterator.hasNext()) {
			LocalCartBean next = iterator.next();
			if (next.isReplenish == true) {
				iterator.remove();
			}
		}
	}

	/**
	 * Stamp data is cleared before it is rebuilt. Each printing group becomes its own
	 * LocalCartBean appended to choosedBeans.
	 */
	public void addStampaToCartDetail(
			ArrayList<CartDetails.StampaGroupBean> printing_arr) {
		clearStampaBeans();
		if (printing_arr != null && printing_arr.size() > 0) {
			LocalCartBean localCartBean;
			for (CartDetails.StampaGroupBean stampaGroupBean : printing_arr) {
				localCartBean = new LocalCartBean();
				localCartBean.stampaGroupBean = stampaGroupBean;
				for (CartDetails.MyStampaBean myStampaBean : stampaGroupBean.item) {
					stampaBeans.add(myStampaBean);
					// Stamps are keyed by user_voucher_id. A repeated id replaces the earlier
					// entry.
					hmStampaBeans.put(myStampaBean.user_voucher_id, myStampaBean);
				}
				choosedBeans.add(localCartBean);
			}
		}
	}

	public void addStampaToCart( ArrayList<UserVoucher> printing_arr, MemberResponse.MemberBean currentMember) {
		// Vouchers are removed from the cart before the cart details are reloaded.
		CommonFileds.dineActivity.delVouchersFromCart();
		doneCartDetails();
	}

	public void deleteStampa(int position){
		LocalCartBean localCartBean  = choosedBeans.get(position);
		promptDialog.obj = localCartBean;
	}

	public void deleteStampa(CartDetails.MyStampaBean stampaBean){
		promptDialog.showDialog(11,
				context.getString(R.string.str_del_stampa_tip,
						"\u3010 " + stampaBean.goods_name + " " + stampaBean.user_voucher_id + " \u3011")
				, CommonFileds.DialogType.TYPE_CONFIRM);
		// The stamp being deleted is kept on the dialog with id 11, so it can be read when the
		// user answers.
		promptDialog.obj = stampaBean;
	}
	//桌单删除堂食打印
	public void tangshiPrintingDelete(final CartDetails.MyStampaBean stampaBean) {
		TangshiPrintingDeleteRequest tangshiPrintingDeleteRequest = new TangshiPrintingDeleteRequest();
		tangshiPrintingDeleteRequest.table_flag = customerBean.currentDineRecord.table_flag;
		tangshiPrintingDeleteRequest.stores_id = CommonFileds.currentStore.stores_id;
		tangshiPrintingDeleteRequest.userid = dineActivity.userId;
		// The shared voucher list is cleared so the request carries only this one stamp.
		userStampaVouchers.clear();
		TheUserVoucher theUserVoucher = new TheUserVoucher();
		theUserVoucher.user_voucher_id = stampaBean.user_voucher_id;
		userStampaVouchers.add(theUserVoucher);
		tangshiPrintingDeleteRequest.card_arr =userStampaVouchers;
		gson.toJson(tangshiPrintingDeleteRequest);
		dineActivity.mAPIService.tangshiPrintingDelete(dineActivity.sessionId,tangshiPrintingDeleteRequest).enqueue(
				new Callback<BaseResponse>() {
					@Override
					public void onResponse(Call<BaseResponse> call,
							Response<BaseResponse> response) {

						// Only status 1 reloads the cart. Statuses -5 and -1 show the server
						// message, and other outcomes give no feedback.
						if (response.isSuccessful()) {
							BaseResponse OrderLogResponse = response.body();
							if (OrderLogResponse != null) {
								if (OrderLogResponse.status == -5
										|| OrderLogResponse.status == -1) {
									MyToast.showToastInCenter(context,
											OrderLogResponse.msg);
								} else if (OrderLogResponse.status == 1) {
									doneCartDetails();
								}
							}
						}

					}

					@Override
					public void onFailure(Call<BaseResponse> call, Throwable t) {
					}
				});

	}

	/**  加入优惠券到本地点单 */
	public void addCouponToOrder(final ArrayList<GetCardBySn.CardBean> beans) {
		// A null or empty selection closes the scan dialog and sends no request.
		if (beans==null||beans.size()==0){
			dineActivity.scanCouponDialog.dismiss();
			return;
		}
		// The wait dialog is dismissed in both callbacks, whatever the outcome.
		waitDialog.showDialog(null, false);
		DineCoupon.AddCouponRequest request = new DineCoupon.AddCouponRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = dineActivity.userId;
		request.table_flag = customerBean.currentDineRecord.table_flag;
		request.card_arr = new ArrayList<>();
		for (GetCardBySn.CardBean cardBean : beans) {
			DineCoupon.DineCouponBean dineBean = new DineCoupon.DineCouponBean();
			dineBean.sn = cardBean.sn;
			dineBean.ordercharge_id = cardBean.ordercharge_id;
			// Amounts are passed through getFormatNumber before sending. use_price is taken from
			// the card's deductMoney.
			dineBean.left_price = CommonUtils.getFormatNumber(cardBean.left_price);
			dineBean.use_price = CommonUtils.getFormatNumber(cardBean.deductMoney);
			dineBean.discount = CommonUtils.getFormatNumber(cardBean.discount);
			request.card_arr.add(dineBean);
		}
		gson.toJson(request);
		dineActivity.mAPIService.addCouponToOrder(dineActivity.sessionId,request).enqueue(
				new Callback<DineCoupon.AddCouponResponse>() {
					@Override
					public void onResponse(
							Call<DineCoupon.AddCouponResponse> call,
							Response<DineCoupon.AddCouponResponse> response) {
						waitDialog.dismiss();
						if (response != null && response.body() != null) {
							DineCoupon.AddCouponResponse closePosBean = response
									.body();
							if (closePosBean.status == -5 ) {
								MyToast.showToastInCenter(dineActivity, closePosBean.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (closePosBean.status  == 1){
								dineActivity.scanCouponDialog.dismiss();
								// After success, the member selection screen is closed if it is
								// open.
								if (CommonFileds.selectMemberActity != null) {
									CommonFileds.selectMemberActity.finish();
								}
								MyToast.showToastInCenter(dineActivity, dineActivity.str_operate_success);
								// The local coupon list is rebuilt from the server's reply before
								// the cart details are reloaded.
								addCouponSuccess(closePosBean.card_price_all,closePosBean.card_arr);
								doneCartDetails();
							} else {
								MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + closePosBean.msg);

							}
						} else if (response.code() == 404) {
							// 找不到服务器
							CommonUtils.toastNotFountApiMsg(dineActivity, call);
						} else {
							MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
						}
					}

					@Override
					public void onFailure(
							Call<DineCoupon.AddCouponResponse> call,
							Throwable t) {
						waitDialog.dismiss();
						MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					}
				});
	}

	/**
	 * 删除优惠券
	 */
	public void deleteCouponFromOrder(final ArrayList<GetCardBySn.CardBean> beans) {
		waitDialog.showDialog(null, false);
		DineCoupon.DeleteCouponRequest request = new DineCoupon.DeleteCouponRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = dineActivity.userId;
		request.table_flag = customerBean.currentDineRecord.table_flag;
		request.card_arr = new ArrayList<>();
		for (GetCardBySn.CardBean cardBean : beans) {
			DineCoupon.DeleteCouponBean dineBean = new DineCoupon.DeleteCouponBean();
			dineBean.sn = cardBean.sn;
			dineBean.ordercharge_id = cardBean.ordercharge_id;
			request.card_arr.add(dineBean);
		}
		dineActivity.mAPIService.deleteCouponFromOrder(dineActivity.sessionId,request).enqueue(
				new Callback<DineCoupon.DeleteCouponResponse>() {
					@Override
					public void onResponse(
							Call<DineCoupon.DeleteCouponResponse> call,
							Response<DineCoupon.DeleteCouponResponse> response) {
						waitDialog.dismiss();
						if (response != null && response.body() != null) {
							DineCoupon.DeleteCouponResponse deleteBean = response
									.body();
							if (deleteBean.status == -5 ) {
								MyToast.showToastInCenter(dineActivity, deleteBean.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (deleteBean.status  == 1) {
								// Coupons are removed locally only after the server confirms the
								// deletion.
								doDeleteCoupon(beans);
										MyToast.showToastInCenter(dineActivity, dineActivity.str_operate_success);

							} else {
								MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + deleteBean.msg);
							}
						} else if (response.code() == 404) {
							CommonUtils.toastNotFountApiMsg(dineActivity, call);
						} else {
							MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
						}
					}

					@Override
					public void onFailure(
							Call<DineCoupon.DeleteCouponResponse> call,
							Throwable t) {
						waitDialog.dismiss();
						MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					}
				});
	}


	private void doDeleteCoupon(ArrayList<GetCardBySn.CardBean> beans) {
		if (beans == null){
			return;
		}
		for (GetCardBySn.CardBean cardBean : beans) {
			if (dineActivity.scanCouponDialog != null) {
				// The coupon is also unselected in the scan dialog, if that dialog exists.
				dineActivity.scanCouponDialog.unSelectCoupon(cardBean.sn);
			}
			cardBeans.remove(cardBean);
		}
		setTotal();
	}

	public void addCouponSuccess(double card_price_all,ArrayList<CartDetails.MyCardBean> card_arr) {
		// The map is rebuilt from the server's card list and keyed by sn, so a repeated sn keeps
		// the last card.
		hmCardBeans.clear();
		ArrayList<GetCardBySn.CardBean> list = new ArrayList<>();
		if (card_arr != null) {
			// When card_arr is null, deductMoney is left unchanged and the card list becomes
			// empty.
			customerBean.currentRecord.deductMoney = card_price_all;
			for (CartDetails.MyCardBean myCardBean : card_arr) {
				GetCardBySn.CardBean bean = new GetCardBySn.CardBean();
				bean.ordercharge_id = myCardBean.ordercharge_id;
				bean.user_voucher_id = myCardBean.user_voucher_id;
				bean.sn = myCardBean.sn;
				bean.goods_name = myCardBean.goods_name;
				bean.total_price = myCardBean.total_price;
				bean.left_price = myCardBean.left_price;
				bean.valid_end_date = myCardBean.valid_end_date;
				bean.discount = myCardBean.discount;
				// The deduction is stored as a positive amount whatever sign use_price has. For
				// example, -8.5 becomes 8.5.
				bean.deductMoney = Math.abs(myCardBean.use_price);
				list.add(bean);
				hmCardBeans.put(bean.sn,bean);
			}

		}
		setCardBeans(list);
		setTotal();
	}

	private void getCoupons() {
		if (!CommonUtils.isNetworkConnected(context)) {
			return;
		}
		GetPosVoucher.GetPosVoucherRequest request = new GetPosVoucher.GetPosVoucherRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		dineActivity.mAPIService.getPosVoucher(dineActivity.sessionId,request).enqueue(
				new Callback<GetPosVoucher.GetPosVoucherResponse>() {
					@Override
					public void onResponse(
							Call<GetPosVoucher.GetPosVoucherResponse> call,
							Response<GetPosVoucher.GetPosVoucherResponse> response) {
						// On status 1, the voucher list is handed to DBPosUtils.updateCoupons. Any
						// other status, or a failed call, is ignored.
						if (response.isSuccessful() && response.body() != null) {
							GetPosVoucher.GetPosVoucherResponse voucherBean = response.body();
							if (voucherBean.status == 1) {
								DBPosUtils.updateCoupons(context,
										voucherBean.list);

							}
						}
					}

					@Override
					public void onFailure(
							Call<GetPosVoucher.GetPosVoucherResponse> call,
							Throwable t) {

					}
				});
	}

	/**
	 * The store id is taken from the kitchen record rather than from the current store.
	 */
	public void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
		ClosePosRequestF closePosRequestF = new ClosePosRequestF();
		closePosRequestF.stores_id = kitchenBeanNew.store_id;
		closePosRequestF.userid = dineActivity.userId;
		closePosRequestF.storeorder_id = kitchenBeanNew.storeorder_id;
		gson.toJson(closePosRequestF);
		dineActivity.mAPIService.getWaitnumByStoreorderid(dineActivity.sessionId,closePosRequestF).enqueue(
				new Callback<GetWaitnumResponse>() {
					@Override
					public void onResponse(
							Call<GetWaitnumResponse> call,
							Response<GetWaitnumResponse> response) {
						// A response with no body is ignored.
						GetWaitnumResponse bean = response.body();
						if (bean == null) {
							return;
						}
							if(bean.status == -5) {
								MyToast.showToastInCenter(context, bean.msg);
								CommonUtils.reLogin(dineActivity);
						} else if (bean.status == 1) {
							// The wait number is stored on the kitchen record before it is queued,
							// so automaticPrint sees it together with the other queued kitchens.
							kitchenBeanNew.wait_num = bean.wait_num;
							alPrintLocalKitchens.add(kitchenBeanNew);
							automaticPrint();
						}
					}

					@Override
					public void onFailure(Call<GetWaitnumResponse> call,
							Throwable t) {

					}
				});
	}
}
