package com.jalridor.pos.dine.fragment;

import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.adapter.TransferChoosedAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

	/** 开始请求接口时间 （用于返回再次判断是否可执行） */
	private long askTime;
	/** 加菜或退菜外置备注数据源 */
	public List<String> alNames;
	/** 转台选择信息 */
	public ArrayList<LocalCartBean> transferChoosedBeans;
	/** 只转移第一个已选菜品 */
	public boolean perTransfer;
	private ArrayList<LocalCartBean> transferdBeans;
	/** 已点菜数据 */
	public ArrayList<LocalCartBean> choosedBeans;
	/** 请求转台数据 */
	public ArrayList<CreateOrderRequest.CartGoods> alCartGoods;

	/** 外置备注集合 */
	private List<TangShiTag> alTangshiTag;
	/** 外置备注标签和备注所有数据 */
	public List<TangShiTag> alTangshiTagAll;
	private HashMap<String, TangShiTag> hmTangshiTag;
	private DineActivity dineActivity;
	private Gson gson;
	/** 所有标签备注的json */
	String temp_json_tag_all;

	/** 当前套餐数据源 */
	public GoodsBean currentMealBean;
	/** 已点菜适配器 */
	public DineChoosedAdapter choosedAdapter;
	/** 转台已点菜适配器 */
	public TransferChoosedAdapter transferChoosedAdapter;

	/** 套餐view */
	public View view_meal;
	/** 口味选择view */
	public View view_flavor;
	/** 是否修改已点菜口味 */
	public boolean isEdit;
	/** 套餐备注 */
	private TextView tv_meal_remark;

	/** 转台的自动分单 */
	public void getTransferChoosedBeans() {
		if (transferChoosedAdapter == null) {
			return;
		}
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		transferChoosedAdapter.hasMeal = false;
		// Serializing and re-reading through Gson gives fresh objects, so the selection flags and
		// rule_list set below never touch choosedBeans itself.
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (Iterator<LocalCartBean> iterator = choosedTempBeans.iterator(); iterator.hasNext();) {
				LocalCartBean choosedBeanTemp = iterator.next();

				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					// Stored-value and stamp entries join neither list, so they are never offered
					// for transfer or counted as transferred.
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								// Set as soon as any line has set-meal items, even if that line
								// turns out to be already transferred.
								transferChoosedAdapter.hasMeal = true;// 有套餐
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				// Only cartstatus_id 0 is treated as not yet transferred; every other value goes
				// to transferdBeans.
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
					alNames.add(choosedBeanTemp.goods_name);
				} else {
					choosedBeanTemp.isSelected = false;
					// Removal only affects the local copy, which is dropped when the method
					// returns.
					iterator.remove();
					transferdBeans.add(choosedBeanTemp);
				}

			}
			if (transferChoosedBeans.size() > 0) {
				// Only the first eligible dish is kept, and it is also the one preselected in the
				// adapter.
				if (perTransfer) {
					LocalCartBean c = transferChoosedBeans.get(0);
					transferChoosedBeans.clear();
					transferChoosedBeans.add(c);
				}
				transferChoosedAdapter.selectedBean = transferChoosedBeans.get(0);
			}
		}
	}

	/** 已点菜构造的外置备注字符串 */
	private String getAlNamesStr() {
		String temp = "";
		for (Iterator<String> iterator = alNames.iterator(); iterator.hasNext();) {
			String name = iterator.next();
			if (!name.equals("")) {
				// Empty names are skipped, e.g. ["A", "", "B"] gives "《A》《B》"; an empty list gives
				// "".
				temp = temp + "《" + name + "》";
			}
		}
		return temp;
	}

	/** 转台的自动分单（没有adapter） */
	public void getTransferChoosedBeansNoAdapter() {
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (Iterator<LocalCartBean> iterator = choosedTempBeans.iterator(); iterator.hasNext();) {
				LocalCartBean choosedBeanTemp = iterator.next();

				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
					alNames.add(choosedBeanTemp.goods_name);
				} else {
					choosedBeanTemp.isSelected = false;
					iterator.remove();
					transferdBeans.add(choosedBeanTemp);
				}

			}
			if (transferChoosedBeans.size() > 0 && perTransfer) {
				LocalCartBean c = transferChoosedBeans.get(0);
				transferChoosedBeans.clear();
				transferChoosedBeans.add(c);
			}
		}
	}

	/** 转台的自动分单（包含已移交的菜品） */
	public void getTransferChoosedBeansAll() {
		if (transferChoosedAdapter == null) {
			return;
		}
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		transferChoosedAdapter.hasMeal = false;
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (LocalCartBean choosedBeanTemp : choosedTempBeans) {
				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								transferChoosedAdapter.hasMeal = true;
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
				} else {
					choosedBeanTemp.isSelected = false;
					transferdBeans.add(choosedBeanTemp);
				}
			}
			// Untransferred dishes come first and already-transferred ones after, so with
			// perTransfer the kept dish is a status-0 one whenever one exists.
			transferChoosedBeans.addAll(transferdBeans);
			if (transferChoosedBeans.size() > 0) {
				if (perTransfer) {
					LocalCartBean c = transferChoosedBeans.get(0);
					transferChoosedBeans.clear();
					transferChoosedBeans.add(c);
				}
				transferChoosedAdapter.selectedBean = transferChoosedBeans.get(0);
			}
		}
	}

	/** 加载动态标签备注 */
	public void getTangShiTag(GoodsBean mGoodsBean, LocalCartBean mLocalCartBean) {
		// Order matters: hmTangshiTag must be rebuilt for this goods before the cart's own tags
		// are matched against it.
		getTangShiTagList(mGoodsBean);
		getTangShiTagListAll(mLocalCartBean);
	}

	/** 判断是否是系统标签备注并加载 */
	private void getTangShiTagList(GoodsBean mGoodsBean) {
		hmTangshiTag.clear();
		alTangshiTag.clear();
		if (mGoodsBean != null) {
			// tangshi_tag_str is parsed only when tangshi_tag is empty; if tangshi_tag already has
			// entries, both collections stay empty after this call.
			if (mGoodsBean.tangshi_tag == null || mGoodsBean.tangshi_tag.size() == 0) {
				if (mGoodsBean.tangshi_tag_str != null && mGoodsBean.tangshi_tag_str.trim().length() > 0) {
					// A malformed string makes fromJson throw before anything is assigned, so both
					// collections stay empty.
					try {
						Type type = new TypeToken<List<TangShiTag>>() {
						}.getType();

						List<TangShiTag> taglist = gson.fromJson(mGoodsBean.tangshi_tag_str.trim(), type);
						mGoodsBean.tangshi_tag = taglist;
						// From here alTangshiTag is the same list object as
						// mGoodsBean.tangshi_tag, so clearing one clears the other.
						this.alTangshiTag = mGoodsBean.tangshi_tag;
						for (TangShiTag tangShiTag : alTangshiTag) {
							tangShiTag.sys = true;
							tangShiTag.isSelect = false;
							// Keyed by caption; with duplicate captions the map keeps the last
							// entry while the list keeps all of them.
							hmTangshiTag.put(tangShiTag.tagcaption, tangShiTag);
						}
					} catch (Exception e) {
					}
				} else {
					alTangshiTag.clear();
				}
			}
		}
	}

	/** 遍历系统标签和已选标签是否相同 */
	private boolean isExistInTangShiTagList(String tagcaption) {
		boolean isExist = false;
		for (TangShiTag ts : alTangshiTagAll) {
			if (ts.tagcaption.equals(tagcaption)) {
				isExist = true;
			}
		}
		return isExist;
	}

	/** 加载系统标签和备注标签 */
	private void getTangShiTagListAll(LocalCartBean mLocalCartBean) {
		if (mLocalCartBean == null) {
			return;
		}
		// 清空全部标签备注
		mLocalCartBean.goods_tags_all.clear();
		mLocalCartBean.str_goods_tags = "";
		mLocalCartBean.str_cart_goods_tags = "";
		alTangshiTagAll.clear();
		if (mLocalCartBean.goods_tags != null) {
			// 添加标签备注到列表字符串
			mLocalCartBean.str_goods_tags = dineActivity.str_remarks + "：" + CommonUtils.listToString(mLocalCartBean.goods_tags, '、');
			mLocalCartBean.str_cart_goods_tags = CommonUtils.listToString(mLocalCartBean.goods_tags, '、');
			// 所有系统标签和备注
			for (String st : mLocalCartBean.goods_tags) {
				// A system tag found here is the same object held in alTangshiTag, so setting
				// isSelect marks it selected in goods_tags_all at the end.
				TangShiTag mTangShiTag = hmTangshiTag.get(st);
				if (mTangShiTag == null) {
					// 标签备注不在系统标签中则新建，sys为false
					mTangShiTag = new TangShiTag();
					mTangShiTag.isSelect = true;
					mTangShiTag.sys = false;
					mTangShiTag.tagcaption = st;
				} else {
					// 标签备注在系统标签中保存
					mTangShiTag.isSelect = true;
					mTangShiTag.sys = true;
					mTangShiTag.tagcaption = st;
				}
			}
		}
		if (alTangshiTag != null) {
			mLocalCartBean.goods_tags_all.addAll(alTangshiTag);
		}
		mLocalCartBean.json_tag_all = gson.toJson(mLocalCartBean.goods_tags_all);
	}

	/** 选择口味 */
	private void saveTangshiTag() {
		ArrayList<String> tag_list = addTolist();
		// Recorded before the request so the response can be checked against the latest request
		// time.
		askTime = System.currentTimeMillis();
		if (isEdit) {
			// In edit mode nothing is saved when no dish is selected.
			if (choosedAdapter.selectedBean != null) {
				editGoodsflavor(askTime, choosedAdapter.selectedBean.cart_id, tag_list);
			}

		} else {
			currentMealBean.tag_arr = tag_list;
			view_flavor.setVisibility(View.GONE);
			setMealViewRemark(getStrCartGoodsTags(tag_list));
		}
		temp_json_tag_all = gson.toJson(alTangshiTagAll);
		if (temp_json_tag_all == null) {
			temp_json_tag_all = "";
		}
	}

	/** 套餐view可见时显示套餐备注 */
	private void setMealViewRemark(String str) {
		// The remark changes only while the set-meal view is visible; a null or blank string
		// clears it.
		if (view_meal.getVisibility() == View.VISIBLE) {
			if(str!=null&&str.trim().length()>0) {
				tv_meal_remark.setText(str.trim());
			}else {
				tv_meal_remark.setText("");
			}
		}
	}

	/** msg转换后的备注字符串 */
	private String getNationalTip(String msg, String msg1, String msg2, String msg3, String msg4) {
		// Returns null when msg is blank, matches none of the known templates, or a placeholder
		// that template needs is blank.
		String temp = null;
		if (msg == null || msg.trim().length() == 0) {
		} else {
			// msg1 is wrapped in 《》 and the others in <>, e.g. msg1 "A" and msg2 "2" give "《A》"
			// and "<2>". Blankness is tested on the trimmed text, but the untrimmed text is
			// wrapped.
			if (msg1 != null && msg1.trim().length() > 0) {
				msg1 = "《" + msg1 + "》";
			} else {
				msg1 = "";
			}
			if (msg2 != null && msg2.trim().length() > 0) {
				msg2 = "<" + msg2 + ">";
			} else {
				msg2 = "";
			}
			if (msg3 != null && msg3.trim().length() > 0) {
				msg3 = "<" + msg3 + ">";
			} else {
				msg3 = "";
			}
			if (msg4 != null && msg4.trim().length() > 0) {
				msg4 = "<" + msg4 + ">";
			} else {
				msg4 = "";
			}
			String nationTip = "套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐口味标签为|msg3|,请收银员口头告知厨房套餐修改后详情!";
			// msg must equal a template exactly; each one maps to the matching dinefinal_str text
			// on DineActivity.
			if (msg.equals(nationTip)) {
				String temp2 = dineActivity.dinefinal_str1;
				if (msg1.equals("") || msg2.equals("") || msg3.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg3|", msg3);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str2;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,现已删除,请收银员口头告知厨房已删除的菜品名称!")) {
				String temp2 = dineActivity.dinefinal_str3;
				if (msg1.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,已取消口味标注,请收银员口头告知厨房菜品口味已取消!")) {
				String temp2 = dineActivity.dinefinal_str4;
				if (msg1.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,更改口味为|msg2|,请收银员口头告知厨房更改后菜品口味!")) {
				String temp2 = dineActivity.dinefinal_str5;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,更改数量为|msg2|,请收银员口头告知厨房更改后菜品数量!")) {
				String temp2 = dineActivity.dinefinal_str6;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,客户更改后的菜品weightqty为|msg2|,请收银员口头告知厨房菜品|msg1|修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str7;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐weightqty为|msg2|,请收银员口头告知厨房套餐|msg1|修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str8;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals(
					"套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐口味标签为|msg3|,套餐weightqty为|msg4|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str9;
				if (msg1.equals("") || msg2.equals("") || msg3.equals("") || msg4.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg3|", msg3)
							.replace("|msg4|", msg4);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐weightqty为|msg4|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str10;
				if (msg1.equals("") || msg2.equals("") || msg4.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg4|", msg4);
				}
			}
		}
		return temp;
	}

	/** 修改购物车转台 */
	private void changeTransferCount(LocalCartBean transferLocalCartBean, int goods_qty) {
		if (transferLocalCartBean == null) {
			return;
		}
		// The request always describes just this one dish: its own line first, then any set-meal
		// items.
		alCartGoods.clear();
		CreateOrderRequest.CartGoods mCartGoods = new CreateOrderRequest.CartGoods();
		mCartGoods.base_price = transferLocalCartBean.goods_price;
		mCartGoods.rent_price = transferLocalCartBean.rent_price;
		mCartGoods.cuxiao_price = transferLocalCartBean.cuxiao_price;

		mCartGoods.goods_id = transferLocalCartBean.goods_id;
		mCartGoods.goods_itemid = transferLocalCartBean.goods_itemid;
		mCartGoods.goods_name = transferLocalCartBean.goods_name;

		mCartGoods.goods_sn = transferLocalCartBean.goods_sn;
		mCartGoods.sale_unit_name = transferLocalCartBean.sale_unit_name;
		mCartGoods.is_set_meal = transferLocalCartBean.is_set_meal;
		mCartGoods.goods_qty = goods_qty;
		// Set meals keep their set_meal_flag and use goods_type 1. Other dishes get flag 0 and
		// type 0.
		if (transferLocalCartBean.is_set_meal == 1) {
			mCartGoods.set_meal_flag = transferLocalCartBean.set_meal_flag;
			mCartGoods.goods_type = 1;
		} else {
			mCartGoods.set_meal_flag = 0;
			mCartGoods.goods_type = 0;
		}
		// The set-meal rule fields on the parent line are zeroed; only the item lines below carry
		// rule data.
		mCartGoods.set_meal_rule_id = 0;
		mCartGoods.set_meal_goods_id = 0;
		mCartGoods.set_meal_rule_itemid = 0;
		mCartGoods.set_meal_goods_itemid = 0;
		mCartGoods.set_meal_rule_name = "";
		mCartGoods.set_meal_rule_select_min = 0;
		mCartGoods.set_meal_rule_select_max = 0;

		alCartGoods.add(mCartGoods);
		if (mCartGoods.is_set_meal == 1) {
			// For a set meal, dietTypeBeans and each sm_rule_list must be non-null or these loops
			// throw.
			for (DietTypeBean mDietTypeBean : transferLocalCartBean.dietTypeBeans) {
				for (FoodTypeBean mGoodsBean : mDietTypeBean.sm_rule_list) {
					CreateOrderRequest.CartGoods mscCartGoods = new CreateOrderRequest.CartGoods();
					mscCartGoods.base_price = mGoodsBean.shop_price;
					mscCartGoods.goods_id = mGoodsBean.goods_id;
					mscCartGoods.goods_itemid = mGoodsBean.goods_itemid;
					mscCartGoods.goods_name = mGoodsBean.goods_name;
					// Item quantity comes from the item's own count and does not scale with
					// goods_qty.
					mscCartGoods.goods_qty = mGoodsBean.count;
					mscCartGoods.goods_sn = mGoodsBean.goods_sn;
					mscCartGoods.sale_unit_name = mGoodsBean.sale_unit_name;
					// 提交套餐内菜品必要信息
					mscCartGoods.is_set_meal = 0;
					mscCartGoods.set_meal_goods_id = mGoodsBean.set_meal_goods_id;
					mscCartGoods.set_meal_rule_itemid = mGoodsBean.set_meal_rule_itemid;
					mscCartGoods.cart_id = mGoodsBean.cart_id;
					mscCartGoods.set_meal_rule_id = mDietTypeBean.set_meal_rule_id;
					mscCartGoods.set_meal_rule_name = mDietTypeBean.set_meal_rule_name;
					mscCartGoods.set_meal_rule_select_min = mDietTypeBean.select_min;
					mscCartGoods.set_meal_rule_select_max = mDietTypeBean.select_max;
					// Items are linked to their parent through the parent's set_meal_flag and
					// goods_itemid.
					mscCartGoods.set_meal_flag = mCartGoods.set_meal_flag;
					mscCartGoods.set_meal_goods_itemid = mCartGoods.goods_itemid;
					mscCartGoods.force_new_page = mDietTypeBean.force_new_page;
					mscCartGoods.page_num = mDietTypeBean.page_num;
					alCartGoods.add(mscCartGoods);
				}
			}
		}
	}
}
