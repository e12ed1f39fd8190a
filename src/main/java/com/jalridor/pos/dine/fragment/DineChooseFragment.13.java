package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.meal.FlavorAdapter;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for choosing dishes on a dine-in order. It edits the remark text for the selected goods
 * and manages the goods-level and store-level quick-remark tag lists fetched from the server.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
	private ImageView iv_img, iv_text;
	private TextView tv_show_type;
	private LinearLayout ll_show_type;

	private DrawableEditText et_flavor;

	public View view_meal;
	public View view_flavor;

	private FlavorAdapter flavorAdapter;

	private FlavorAdapter flavorAdapter_store;// 快捷备注（店铺级别）

	private FlexboxLayoutManager manager;

	private RecyclerView recycleView_flavor_stores;

	private DataBaseHelper dataBaseHelper;
	private Context context;
	private WaitDialog waitDialog;
	private long askTime;

	// 规格多属性相关：
	public GoodsBean addNowGoodBean;
	public List<TangShiTag> alTangshiTagAll;// 规格多属性相关：快捷备注，用于从网络获取的更新
	public List<TangShiTag> alTangshiTagAll_store;
	public boolean isImgView;
	public DineChoosedAdapter choosedAdapter;// 选中的列表
	private Gson gson;

	private DineActivity dineActivity;

	private LinearLayout ll_place_order;

	public CustomerDineBean customerBean; //选中的点餐数据
	public ArrayList<LocalCartBean> choosedBeans;//选中的商品列表
	private LinearLayout ll_dian_common,ll_shop_common;

	private ArrayList<String> alTemp;
	String temp_json_tag_all;
	private boolean isNew;
	String stores_id;

	/**
	 * Deletes one character from the remark. With focus, the character before the cursor goes,
	 * e.g. "abc" with the cursor at 2 becomes "ac" with the cursor at 1. Without focus, the last
	 * character of the trimmed text goes, e.g. "abc " becomes "ab".
	 */
	private void rollback(EditText tv) {
		String str_old = tv.getText().toString();
		if (tv.hasFocus()) {
			String str = tv.getText().toString().trim();
			int index = tv.getSelectionStart() - 1;
			// A cursor at 0 has nothing before it, so this guard keeps index from being -1.
			if (str.length() > 0 && tv.getSelectionStart() != 0) {
				StringBuffer sb = new StringBuffer(str);
				sb.replace(index, index + 1, "");
				tv.setText(sb.toString());
				tv.setSelection(index);
				sb.setLength(0);
			}
		} else {
			if (str_old.trim().length() <= 1) {
				tv.setText("");
			} else {
				tv.setText(str_old.substring(0, str_old.trim().length() - 1));
			}
		}
	}

	/**
	 * Adds a tag's text to the remark. With focus, it is inserted at the cursor. Without focus, it
	 * is appended and the cursor is moved to the end.
	 */
	private void clickNum(String str_remark) {
		String str = et_flavor.getText().toString();
		if (et_flavor.hasFocus()) {
			int index = et_flavor.getSelectionStart();
			Editable editable = et_flavor.getEditableText();
			// An index equal to the length is the end of the text, so appending there gives the
			// same result as inserting.
			if (index < 0 || index >= editable.length()) {
				editable.append(str_remark);
			} else {
				editable.insert(index, str_remark);
			}
		} else {
			if (str == null || str.length() <= 0) {// 如果目前没有内容:
				str = str_remark;
			} else {// 如果目前有内容:
				str += str_remark;
			}
			et_flavor.setText(str);
			et_flavor.clearFocus();
			// Dropping and then regaining focus lets setSelection place the cursor after the new
			// text.
			et_flavor.requestFocus();
			et_flavor.setSelection(str.length());
		}
	}

	private void initStoresCommon(View view) {
		recycleView_flavor_stores = (RecyclerView) view.findViewById(R.id.recycleView_flavor_stores);
		// ROW with WRAP lays the tags out left to right and wraps them onto new lines. Vertical
		// scrolling is forced on so a long tag list can still be scrolled.
		manager = new FlexboxLayoutManager(dineActivity, FlexDirection.ROW, FlexWrap.WRAP) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};
		flavorAdapter_store = new FlavorAdapter(dineActivity, alTangshiTagAll_store, this);
		recycleView_flavor_stores.setLayoutManager(manager);
		recycleView_flavor_stores.setAdapter(flavorAdapter_store);
	}

	private void clearRemark() {
		et_flavor.setText("");
	}

	/**
	 * A blank or whitespace-only remark is not sent. The value sent is the trimmed text.
	 */
	private void addToRemark(String type) {
		String s_new_remark = et_flavor.getText().toString().trim();
		if (s_new_remark == null || "".equals(s_new_remark) || s_new_remark == null || s_new_remark.length() <= 0) {
			return;
		}
		// Stamps this request so that insertTagRemark applies only the response whose time still
		// equals askTime. A newer add made before the reply arrives supersedes this one.
		askTime = System.currentTimeMillis();
		insertTagRemark(askTime, s_new_remark, type);
	}

	/**
	 * Saves tag_str as a quick remark. When type is "goods_id" the goods-level list is refreshed;
	 * any other type refreshes the store-level list. The goods comes from addNowGoodBean when
	 * adding new goods, otherwise from the selected cart line. goods_id stays unset when neither
	 * is available.
	 */
	public void insertTagRemark(final long time, String tag_str, final String type) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.type = type;
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.tag = tag_str;
		if (isNew) {
			if (addNowGoodBean != null) {
				request.goods_id = addNowGoodBean.goods_id;
			}
		} else {
			if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
				request.goods_id = choosedAdapter.selectedBean.goods_id;
			}
		}

		new Gson().toJson(request);
		dineActivity.mAPIService.insertTagRemark(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				// 只处理最近一次请求的结果
				if (time != askTime) {
					// A stale reply still re-enables the place-order button, so the button is not
					// left disabled.
					ll_place_order.setEnabled(true);
					return;
				}
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						// Status -5 ends the session and forces a new login.
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else {
							// Both 1 and 2 refresh the lists, but only status 1 shows the server
							// message.
							if (rp.status == 1 || rp.status == 2) {
								if (rp.status == 1) {
									MyToast.showToastInCenter(dineActivity, rp.msg);
								}

								if ("goods_id".equals(type)) {
									// The list is replaced, not merged. An empty or missing
									// tangshi_tag clears it and hides the goods-level row.
									alTangshiTagAll.clear();
									List<TangShiTag> tangshi_tag = rp.tangshi_tag;
									if (tangshi_tag != null && tangshi_tag.size() > 0) {
										alTangshiTagAll.addAll(tangshi_tag);
										if (!isNew) {
											choosedAdapter.selectedBean.json_tag_all = gson.toJson(alTangshiTagAll);
										}
										// Stores the new tag JSON in the tangshi_tag_str column of
										// the local GoodsBean table, keyed by goods_id.
										Dao lastDao = dataBaseHelper.getLastDao(GoodsBean.class);
										if (lastDao != null) {
											try {
												UpdateBuilder updateBuilder = lastDao.updateBuilder();
												updateBuilder.where().eq("goods_id", choosedAdapter.selectedBean.goods_id);
												updateBuilder.updateColumnValue("tangshi_tag_str", choosedAdapter.selectedBean.json_tag_all);
												updateBuilder.update();
											} catch (Exception e) {
												MyToast.showToastInCenter(context, "111111111111");
											}
										}
										ll_shop_common.setVisibility(View.VISIBLE);
									} else {
										ll_shop_common.setVisibility(View.GONE);
									}
									flavorAdapter.notifyDataSetChanged();
								} else {//门店备注
									alTangshiTagAll_store.clear();
									List<TangShiTag> tangshi_stores_tag = rp.tangshi_stores_tag;
									// The activity keeps its own copy of the store tags. It is
									// cleared and refilled together with this fragment's list so
									// the two stay equal.
									dineActivity.dineactivity_alTangshiTagAll_store.clear();
									if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
										alTangshiTagAll_store.addAll(tangshi_stores_tag);
										ll_dian_common.setVisibility(View.VISIBLE);
										dineActivity.dineactivity_alTangshiTagAll_store.addAll(tangshi_stores_tag);
									} else {
										ll_dian_common.setVisibility(View.GONE);
									}
									flavorAdapter_store.notifyDataSetChanged();
								}
							}
						}
					}
				}

				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	//获取商品级别快捷备注
	public void getGoodTag() {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		if (isNew) {
			if (addNowGoodBean != null) {
				request.goods_id = addNowGoodBean.goods_id;
			}
		} else {
			if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
				request.goods_id = choosedAdapter.selectedBean.goods_id;
			}
		}
		new Gson().toJson(request);
		dineActivity.mAPIService.select_goods_tag(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else if (rp.status == 1 || rp.status == 2) {
							int status = rp.status;
							alTangshiTagAll.clear();
							List<TangShiTag> tangshi_tag = rp.tangshi_tag;//商品级
							if (tangshi_tag != null && tangshi_tag.size() > 0) {
								alTangshiTagAll.addAll(tangshi_tag);
								ll_shop_common.setVisibility(View.VISIBLE);
							} else {
								ll_shop_common.setVisibility(View.GONE);
							}
							flavorAdapter.notifyDataSetChanged();
						}
					}
				}
				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	//获取门店级别快捷备注
	public void getStoresTag() {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		new Gson().toJson(request);
		dineActivity.mAPIService.select_stores_tag(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else if (rp.status == 1 || rp.status == 2) {
							int status = rp.status;
							List<TangShiTag> tangshi_stores_tag = rp.tangshi_stores_tag;
							dineActivity.dineactivity_alTangshiTagAll_store.clear();
							alTangshiTagAll_store.clear();
							if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
								alTangshiTagAll_store.addAll(tangshi_stores_tag);
								ll_dian_common.setVisibility(View.VISIBLE);
								dineActivity.dineactivity_alTangshiTagAll_store.addAll(tangshi_stores_tag);
							} else {
								ll_dian_common.setVisibility(View.GONE);
							}
							flavorAdapter_store.notifyDataSetChanged();
						}
					}
				}
				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	/**
	 * True while either the set-meal editor or the flavor editor is visible.
	 */
	public boolean isEditShowing() {
		return view_meal.getVisibility() == View.VISIBLE || view_flavor.getVisibility() == View.VISIBLE;
	}

	private void judgeViewType() {
		if (isImgView) {
			ll_show_type.setBackgroundResource(R.drawable.bg_6dd400);
			tv_show_type.setText(dineActivity.str_img);
			tv_show_type.setTextColor(dineActivity.color_img);
			iv_img.setVisibility(View.VISIBLE);
			iv_text.setVisibility(View.GONE);
		} else {
			ll_show_type.setBackgroundResource(R.drawable.bg_44d7b6);
			tv_show_type.setText(dineActivity.str_text);
			tv_show_type.setTextColor(dineActivity.color_text);
			iv_img.setVisibility(View.GONE);
			iv_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改套餐
	 */
	private void updateMeal(ArrayList<DietTypeBean> dietBeans, GoodsBean goods) {
		boolean isTaocanUpdated = false;//是否已提交套餐修改
		for (int i = 0; i < choosedBeans.size(); i++) {
			double base_price = goods.base_price;

			//遇秤的用当前的重量价格作为此次单价计算：
			if (goods.is_pos_change_price == 1) {
				if (goods.weightprc > 0 && goods.weightqty > 0) {
					base_price = CommonUtils.getFormatNumber(goods.weightprc * goods.weightqty);
				}
			} else {
				base_price = goods.base_price;
			}

			LocalCartBean bean = choosedBeans.get(i);
			if (bean.is_set_meal != 1 || bean.cart_id != goods.cart_id) {
				continue;
			}
			if (bean.base_price != base_price) {
				goods.set_meal_flag = bean.set_meal_flag;
				//规格多属性相关：
				//规格相关参数继承套餐的数据
				goods.json_tag_all = temp_json_tag_all;//GoodsBean自身就有，需要接下来继续赋值
				// Tags are restored from temp_json_tag_all. Any text in the remark box then
				// replaces them with the list built by addTolist().
				ArrayList<TangShiTag> alTagAllHistory = gson.fromJson(temp_json_tag_all, new TypeToken<List<TangShiTag>>() {
				}.getType());
				getStrGoodsTags(alTagAllHistory);
				goods.tag_arr = alTemp;

				String et_remark = et_flavor.getText().toString();
				if (et_remark != null && et_remark.length() > 0) {
					goods.tag_arr = addTolist();
				}
				// The existing quantity of the line is kept when the meal is rebuilt.
				changeToCartGoodsBeanList(dietBeans, goods, bean.goods_qty);
				askTime = System.currentTimeMillis();

				taocanUpdate(askTime, dietBeans, goods, bean.cart_id);
				isTaocanUpdated = true;
				break;
			} else {
				if (dietBeans != null && bean.dietTypeBeans != null) {
					dietBeans.toString().equals(bean.dietTypeBeans.toString());
				}
				break;
			}
		}

		// 未提交套餐修改时重置当前套餐
		if (!isTaocanUpdated) {
			resetCurrentMealBean();
		}
	}

	/**
	 * A newly added goods item always enters the cart with quantity 1.
	 */
	private void addGoodsToCart(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goods) {
		goods.set_meal_flag = getSetMealFlag(dietTypeBeans, goods).meal_flag;
		changeToCartGoodsBeanList(dietTypeBeans, goods, 1);
		askTime = System.currentTimeMillis();
		addProduct(askTime, dietTypeBeans, goods);
	}

	private void addKitchenGoodsToCart(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goods, final int newCount) {
		goods.set_meal_flag = goods.set_meal_flag;
		goods.cart_id = goods.cart_id;
		// Each kitchen re-add gets a new goods_uuid derived from the table_flag of the current
		// dine record.
		String goods_uuid = CommonUtils.getUuidString("" + customerBean.currentDineRecord.table_flag);
		goods.goods_uuid = goods_uuid;
		changeToCartGoodsBeanList(dietTypeBeans, goods, newCount);
		askTime = System.currentTimeMillis();
		addProduct2(askTime, dietTypeBeans, goods, newCount);
	}
}
