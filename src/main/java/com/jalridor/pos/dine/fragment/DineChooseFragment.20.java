package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.SetWaimaiStatusRequest;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.MemberRequest;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import taobe.tec.jcc.JChineseConvertor;

public class DineChooseFragment extends BasePosFragment implements
		View.OnClickListener {/**基础数据**/
	private DineActivity dineActivity;
	private Context context;

	String stores_id;
	
	//退款文案
	private DrawbackAdapter drawbackAdapter;

	/**
	 * 布局
	 */
	
	private LinearLayout ll_dine;
	private LinearLayout ll_take;
	private LinearLayout ll_table_flag;

	
	
	private LinearLayout ll_location;
	private TextView tv_location;
	private TextView tv_last_four;

	
	
	private LinearLayout ll_food_location;
	private TextView tv_food_location;
	private TextView tv_food_location_last_four;

	
	private LinearLayout ll_people_msg;
	private TextView tv_order_name;
	private TextView tv_mobile;
	private TextView tv_address;
	private TextView tv_email;
	private TextView tv_create_time;
	private TextView tv_remark;
	private TextView tv_pick_up_time;

	private TextView tv_table_flag_status;

	private WaitDialog waitDialog;

	/**
	 * 锁定状态
	 */
	private CartDetails4.LockInfo lock_info;
	private LinearLayout ll_lock_more;
	private View view_lock;
	private ImageView iv_lock;
	private TextView tv_lock_name;
	private TextView tv_lock_time;


	/**
	 * 添加会员信息
	 */
	private long askTime;

	/**
	 * 订单退款
	 */
	private TextView tv_order_msg3;
	private LinearLayout ll_order_msg3;
	private StringBuffer sb;
	private String str_refunds_all;
	private String str_refunds_part;
	private String str_refunds_operator;
	private String str_refunds_amount;

	private String str_refund_style;

	private LinearLayout ll_close;
	private Button btn_eorc;
	private TextView tv_memo;

	private LinearLayout ll_place_order;
	private LinearLayout ll_remark_more;
	List<RmkBean> list_rmkName;
	private TextView tv_person_count;
	public CustomerDineBean customerBean;

	private Gson gson;

	/**
	 * 单点
	 */
	private ArrayList<String> alTemp;
	private List<TangShiTag> alTangshiTag;
	public List<TangShiTag> alTangshiTagAll;
	private HashMap<String, TangShiTag> hmTangshiTag;
	public GoodsBean addNowGoodBean;

	/**
	 * is_lock 1 means full permission, with an unlock icon and the lock details hidden. Any other
	 * value is read-only, shows the editing user when known, and turns input off through
	 * switchInputByLock.
	 */
	private void refreshLockMsg(CartDetails4.LockInfo lock_info) {
		this.lock_info = lock_info;
		if (lock_info != null) {
			int is_lock = lock_info.is_lock;
			String user_name = lock_info.user_name;
			String edit_user_name = lock_info.edit_user_name;
			String enterdate = lock_info.enterdate;
			// With an empty user_name, the lock label keeps its previous text.
			if (user_name != null && user_name.length() > 0) {
				if (is_lock == 1) {
					tv_lock_name.setText(dineActivity.str_all_permission);
					tv_lock_name.setTextColor(dineActivity.color_9B9B9B);
				} else {
					if (context != null && edit_user_name != null
							&& edit_user_name.trim().length() > 0) {
						String str_only_read = context.getString(
								R.string.str_Modifying, edit_user_name);
						tv_lock_name.setText(dineActivity.str_only_read + "-"
								+ str_only_read);
					} else {
						tv_lock_name.setText(dineActivity.str_only_read);
					}
					tv_lock_name.setTextColor(dineActivity.color_E02020);
				}
			}

			if (enterdate != null && enterdate.length() > 0) {
				tv_lock_time.setText(CommonUtils.getPatternTime(enterdate,
						"HH:mm"));
			}

			if (is_lock == 1) {
				view_lock.setVisibility(View.GONE);
				iv_lock.setImageResource(R.drawable.unlock);
				ll_lock_more.setVisibility(View.INVISIBLE);
			} else {
				view_lock.setVisibility(View.VISIBLE);
				iv_lock.setImageResource(R.drawable.locked);
				ll_lock_more.setVisibility(View.VISIBLE);
			}
			switchInputByLock(is_lock);
		}
	}

	public void setDineInfo(CartDetails.IndexInfo info){
		// Any exception below aborts the rest of the refresh, and the views keep whatever was
		// already set.
		try{
			if(customerBean.tableBean.is_one==0){
				ll_location.setBackgroundResource(R.drawable.ttt_red);
				ll_table_flag.setBackgroundResource(R.drawable.ttt_red);
				ll_food_location.setBackgroundResource(R.drawable.ttt_red);
			}else{
				ll_location.setBackgroundResource(R.drawable.ttt_orange);
				ll_table_flag.setBackgroundResource(R.drawable.ttt_orange);
				ll_food_location.setBackgroundResource(R.drawable.ttt_orange);
			}

			if(customerBean!=null&&customerBean.currentRecord!=null&&customerBean.currentDineRecord!=null){
				if(info!=null){
					customerBean.tableBean.category_name=info.table_cate_name;
					customerBean.currentDineRecord.table_name=info.table_name;
					customerBean.currentDineRecord.table_flag=info.table_flag;
					// Keeps the last four characters of table_flag_sn, so "T0012345" gives "2345".
					// A value shorter than four characters throws, and the outer catch handles it.
					customerBean.currentDineRecord.short_table_flag_sn=info.table_flag_sn.substring(info.table_flag_sn.length()-4);
					customerBean.currentDineRecord.pos_print_second_copy=customerBean.currentDineRecord.pos_print_second_copy=info.pos_print_second_copy;
					customerBean.currentDineRecord.people=info.people;
					customerBean.currentDineRecord.meal_time=info.meal_time;
				}
				tv_food_location.setText(customerBean.currentDineRecord.table_name);
				tv_food_location_last_four.setText("-" + customerBean.currentDineRecord.short_table_flag_sn);
				tv_location.setText(" " + customerBean.currentDineRecord.table_name);
				tv_last_four.setText(" - " + customerBean.currentDineRecord.short_table_flag_sn);


			}
			// A people count of 0 hides the count instead of showing "0" plus the unit.
			if(customerBean!=null&&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.people!=0){
				tv_person_count.setVisibility(View.VISIBLE);
				tv_person_count.setText(customerBean.currentDineRecord.people + dineActivity.str_ren);
			}else{
				tv_person_count.setVisibility(View.GONE);
				tv_person_count.setText("0");
			}




			ll_dine.setVisibility(View.VISIBLE);
			ll_take.setVisibility(View.GONE);


			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
			String currentTime = time.format(new Date());
			// A meal time containing today's yyyy-MM-dd date shows only HH:mm. Any other day also
			// shows MM-dd.
			if (customerBean!=null&&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.meal_time!=null){
				if(customerBean.currentDineRecord.meal_time.contains(currentTime)){
					tv_create_time.setText(CommonUtils.getPatternTime(
							customerBean.currentDineRecord.meal_time, "HH:mm"));
				}else{
					tv_create_time.setText(CommonUtils.getPatternTime(
							customerBean.currentDineRecord.meal_time, "MM-dd HH:mm"));
				}
			}

			// A blank or whitespace-only remark hides the memo. btn_eorc is only ever made visible
			// here.
			if (customerBean.currentDineRecord.remark!=null&&customerBean.currentDineRecord.remark.trim().length() > 0) {
				String del_blank_remark = CommonUtils
						.getSpecBlankStr(customerBean.currentDineRecord.remark);
				tv_remark.setText(dineActivity.str_remarks + "："
						+ del_blank_remark);
				tv_memo.setText(dineActivity.str_remarks + "："
						+ del_blank_remark);
				btn_eorc.setVisibility(View.VISIBLE);
				tv_memo.setVisibility(View.VISIBLE);
			} else {
				tv_memo.setVisibility(View.GONE);
			}

			if(info!=null){
				tv_table_flag_status.setVisibility(View.VISIBLE);
				String cur_table_flag_status = "订单状态：" + info.table_flag_status_msg;
				// The status text is built in simplified characters and converted only for
				// TRADITIONAL_CHINESE. If conversion throws IOException, the simplified text is
				// shown.
				String str = CommonUtils.getPOSLanguage(context);
				if(str.equals("TRADITIONAL_CHINESE")){
					try {
						cur_table_flag_status = JChineseConvertor.getInstance().s2t(cur_table_flag_status);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				tv_table_flag_status.setText(cur_table_flag_status);

				//退款信息
				ll_order_msg3.setVisibility(View.GONE);
				// Refund details appear only for order_status 5 (full refund) or 6 (partial
				// refund) together with pay_status 1.
				if ((info.order_status == 5 || info.order_status == 6)
						&& info.pay_status == 1){
					ll_order_msg3.setVisibility(View.VISIBLE);
					// sb is shared between calls and must be emptied before reuse.
					sb.setLength(0);
					if (info.order_status == 5) {
						// 已全额退款
						CommonUtils.appendKeyValue(sb,
								str_refund_style,
								str_refunds_all, false);
					}
					else if (info.order_status == 6) {
						// 已部分退款
						CommonUtils.appendKeyValue(sb,
								str_refund_style,
								str_refunds_part, false);
					}
					if (info.tuikuan_username != null
							&& info.tuikuan_username.trim().length() > 0){
						// The full-width space entity is added only between entries. It is
						// rendered by fromHtml below.
						if (sb.length() > 0) {
							sb.append("&#12288;");
						}
						CommonUtils.appendKeyValue(sb,
								str_refunds_operator,
								info.tuikuan_username, false);
					}
					// Only partial refunds show an amount, prefixed with the current store's
					// currency1.
					if(info.order_status == 6){
						if (sb.length() > 0) {
							sb.append("&#12288;");
						}
						CommonUtils.appendKeyValue(sb,
								str_refunds_amount,CommonFileds.currentStore.currency1+
								CommonUtils.doubleToString(info.defect_cust_org_price), false);
					}
					String tempstr = sb.toString();
					tv_order_msg3.setText(CommonUtils
							.fromHtml(tempstr));
					ArrayList<OrderHistoryResponse.RefundMethod> arrayList = info.tk_pay_list;
					if (arrayList != null
							&& arrayList.size() > 0) {
						drawbackAdapter.updateData(arrayList,info.org_curr);
					}else {
						drawbackAdapter.updateData(new ArrayList<OrderHistoryResponse.RefundMethod>(),info.org_curr);
					}
				}

				// customerBean is re-read from dineFragment after the views are filled, so the
				// next call uses the current dine bean.
				customerBean = dineActivity.dineFragment.currentDineBean;
			}else {
				customerBean = dineActivity.dineFragment.currentDineBean;
				String tempMemo = "";
				String del_blank_tempMemo = "";
				// tempMemo is always empty here, so the people panel gets an empty remark.
				if (tempMemo.length() > 0) {
					del_blank_tempMemo = tempMemo.trim();
				}else{
					del_blank_tempMemo = tempMemo;
				}
				showPepopleMsgGone();
				setPopeleMsgValue("", "", "", "", "", del_blank_tempMemo, null);
			}


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rows are only ever made visible here, never hidden, so a row shown by an earlier call stays
	 * visible with its old text when its new value is empty.
	 */
	private void setPopeleMsgValue(String user_name, String phone,
			String address, String eamil, String meal_pick_up_time,
			String remark, ArrayList<RmkBean> rmkname_arr) {
		// temp becomes 1 only when no usable pick-up time is given and the table is set to pick up
		// soon. It alone can keep the panel visible.
		int temp = 0;

		if (user_name != null && user_name.length() > 0) {
			tv_order_name.setVisibility(View.VISIBLE);
			tv_order_name.setText(dineActivity.str_name + "：" +
					user_name);
		}

		if (phone != null && phone.length() > 0) {
			tv_mobile.setVisibility(View.VISIBLE);
			tv_mobile.setText(dineActivity.str_phone + "：" +
					phone);
		}

		if (address != null && address.length() > 0) {
			tv_address.setVisibility(View.VISIBLE);
			tv_address.setText(dineActivity.str_addr + "：" + address);
		}

		if (eamil != null && eamil.length() > 0) {
			tv_email.setVisibility(View.VISIBLE);
			tv_email.setText(dineActivity.str_email + "：" + eamil);
		}

		// A pick-up time containing "0000" counts as unset, like the "0000-00-00 00:00:00" check
		// below.
		if (meal_pick_up_time != null && meal_pick_up_time.length() > 0
				&& !meal_pick_up_time.contains("0000")) {
			tv_pick_up_time.setVisibility(View.VISIBLE);
			tv_pick_up_time.setText(dineActivity.str_pick_up_time + "："
					+ CommonUtils.getIsTodayTime(meal_pick_up_time));
		} else {
			if (customerBean != null && customerBean.tableBean != null) {
				temp = customerBean.tableBean.meal_pick_up_time;
				if (temp == 1) {
					tv_pick_up_time.setVisibility(View.VISIBLE);
					tv_pick_up_time.setText(dineActivity.str_pick_up_time + "："
							+ dineActivity.str_soon);
				}
			}
		}
		// The panel shows when any field is non-empty. An empty pick-up time counts as unset.
		if ((user_name != null && !"".equals(user_name))
				|| (phone != null && !"".equals(phone))
				|| (address != null && !"".equals(address))
				|| (eamil != null && !"".equals(eamil))
				|| (remark != null && !"".equals(remark))
				|| (meal_pick_up_time != null
						&& !"".equals(meal_pick_up_time) && !"0000-00-00 00:00:00"
							.equals(meal_pick_up_time))) {
			ll_people_msg.setVisibility(View.VISIBLE);
		} else {
			if (temp == 1) {
				ll_people_msg.setVisibility(View.VISIBLE);
			} else {
				ll_people_msg.setVisibility(View.GONE);
			}
		}

		// Remark tags force the panel visible even when every other field is empty.
		if (rmkname_arr != null && rmkname_arr.size() > 0) {
			list_rmkName.clear();
			list_rmkName.addAll(rmkname_arr);
			ll_people_msg.setVisibility(View.VISIBLE);
			ll_remark_more.setVisibility(View.VISIBLE);
		} else {
			ll_remark_more.setVisibility(View.GONE);
		}
	}

	private void setPeopMsg(CartDetails4.CartDetailsResponse myResponse) {
		String user_name = myResponse.index_info.user_name;
		String phone = myResponse.index_info.phone;
		String address = myResponse.index_info.address;
		String eamil = myResponse.index_info.eamil;
		String meal_pick_up_time = myResponse.index_info.meal_pick_up_time;
		String remark = myResponse.index_info.remark;
		ArrayList<RmkBean> rmkname_arr = myResponse.index_info.rmkname_arr;

		// A null remark is passed on as null, and a non-empty one is trimmed.
		String del_blank_remark = "";
		if (remark != null && remark.length() > 0) {
			del_blank_remark = remark.trim();
		}else{
			del_blank_remark = remark;
		}

		setPopeleMsgValue(user_name, phone, address, eamil, meal_pick_up_time,
				del_blank_remark, rmkname_arr);
	}

	private void getMembers(final long time, final int memappId) {
		MemberRequest req = new MemberRequest();
		req.stores_id = CommonFileds.currentStore.stores_id;
		req.userid = dineActivity.userId;
		dineActivity.mAPIService.getMembers(dineActivity.sessionId, req)
				.enqueue(new Callback<MemberResponse>() {

					@Override
					public void onResponse(Call<MemberResponse> call,
							Response<MemberResponse> response) {
						// Responses are dropped unless they belong to the latest request started
						// by initMember. That request's timestamp is held in askTime, so a slow
						// earlier reply cannot overwrite the member chosen later.
						if (time != askTime) {
							return;
						}
						if (response.isSuccessful()
								&& response.body() != null) {
							MemberResponse mr = response.body();
							if (mr.status == -5) {
								MyToast.showToastInCenter(context,
										mr.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (mr.status == -1) {
								MyToast.showToastInCenter(context,
										dineActivity.str_no_data);
							} else {
								if (mr.list != null && mr.list.size() > 0) {
									for (MemberResponse.MemberBean mb : mr.list) {
										if (mb.memappid == memappId) {
											dineActivity.memberBean = mb;
											dineActivity.dineFragment.currentDineBean.currentRecord.memberBean=mb;
											updateShowMember();
											break;
										}
									}
								} else {
									MyToast.showToastInCenter(context,
											dineActivity.str_no_data);
								}
							}
						} else {
							MyToast.showToastInCenter(context,
									dineActivity.str_ask_fail);
						}
					}

					@Override
					public void onFailure(Call<MemberResponse> call, Throwable t) {
						if (time != askTime) {
							return;
						}
						MyToast.showToastInCenter(context,
								t.getMessage());
					}
				});
	}

	/**
	 * 初始化一些会员信息
	 */
	private void initMember(int memappid) {
		// A memappid of 0 means there is no member, so no request is sent and the member shown
		// stays as it was.
		if(memappid==0){
			return;
		}
		// askTime must be set before the call is queued, because both callbacks compare their own
		// time against it.
		long timeMillis = System.currentTimeMillis();
		askTime = timeMillis;
		getMembers(timeMillis, memappid);
	}

	/**
	 * 订单状态设置
	 */
	
	public void setWaimaiStatus(final long time, final int type, ArrayList<String> alTableFlags){
		// The network check comes before the button is disabled, so an offline tap never leaves it
		// locked.
		if(!CommonUtils.isNetworkConnected(context)){
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		// The enabled state of ll_place_order marks a status request in flight. A second tap while
		// it is disabled is ignored.
		if (!ll_place_order.isEnabled()) {
			return;
		}
		ll_place_order.setEnabled(false);
		waitDialog.showDialog(null, false);
		
		SetWaimaiStatusRequest req = new SetWaimaiStatusRequest();
		req.userid = dineActivity.userId;
		req.stores_id = CommonFileds.currentStore.stores_id;
		// alTableFlags must not be null. An empty list sends an empty array.
		req.table_flags = alTableFlags.toArray(new String[alTableFlags.size()]) ;
		req.type = type;
		String string = gson.toJson(req);
		
		dineActivity.mAPIService.setWaimaiStatusBatch(dineActivity.sessionId, req).enqueue(new Callback<BaseResponse>() {

			@Override
			public void onResponse(Call<BaseResponse> call,
					Response<BaseResponse> response) {
				if(null!=response){
					BaseResponse sr = response.body();
					if(null!=sr){
						if (sr.status == -5) {
							MyToast.showToastInCenter(dineActivity,
									sr.msg);
							CommonUtils.reLogin(dineActivity);
						} else {
							MyToast.showToastInCenter(dineActivity, sr.msg);
							if(sr.status == 1){
								// Success maps type 1 to type 2 / status 2, and type 2 to type 2 /
								// status 4. Other types change no fields but still refresh the
								// input and close.
								if (type == 1) {
									customerBean.currentDineRecord.type = 2;
									customerBean.currentDineRecord.status = 2;
								} else if (type == 2) {
									customerBean.currentDineRecord.type  = 2;
									customerBean.currentDineRecord.status  = 4;
								}
								switchInput();
								// Closing runs through the click handler of ll_close, so it does
								// whatever that listener does.
								ll_close.performClick();
							}
						}
					}
				}
				// This runs whatever the body holds, including a null body, so the dialog always
				// closes and the button comes back.
				waitDialog.dismiss();
				ll_place_order.setEnabled(true);

			}
			
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				waitDialog.dismiss();
				ll_place_order.setEnabled(true);
				MyToast.showToastInCenter(context,
						dineActivity.str_ask_fail
								+ "\n" + t.getMessage());				
			}
		});
	}
	
	/**
	 * Rebuilds the tag list and map from the cart's selected captions. Each tag starts unselected
	 * and marked sys. Duplicate captions appear twice in the list, but the map holds only the last
	 * one.
	 */
	private void setTangshiTag(LocalCartBean cartBean) {
        hmTangshiTag.clear();
        alTangshiTag.clear();

        if(null!=cartBean&&null!=cartBean.goods_tags_select&&cartBean.goods_tags_select.size()>0){
            for (String s : cartBean.goods_tags_select) {
                TangShiTag tag = new TangShiTag();
                tag.isSelect =false;
                tag.tagcaption = s;
				tag.sys = true;
                alTangshiTag.add(tag);
                hmTangshiTag.put(s,tag);
            }
        }
        getTangShiTagListAll(cartBean);

    }

    private void setTangshiTag(GoodsBean goodsBean) {
        alTangshiTagAll.clear();
        getTangShiTagList(goodsBean);
        // json_tag_all is built from alTangshiTag as filled by getTangShiTagList, not from
        // alTangshiTagAll, which is cleared first.
        goodsBean.json_tag_all=gson.toJson(alTangshiTag);
        addNowGoodBean = goodsBean;
    }

    /**
     * Joins the selected captions with '、' behind the remarks label, so selected "A" and "B" give
     * remarks label + "：A、B". With nothing selected, or a null list, it returns "". alTemp is
     * replaced on each call.
     */
    private String getStrGoodsTags(List<TangShiTag> alTangshiTagAll) {
        alTemp = new ArrayList<String>();
        String strGoodsTag="";
        if(alTangshiTagAll!=null){
            for(TangShiTag t:alTangshiTagAll){
                if(t.isSelect){
                    alTemp.add(t.tagcaption);
                }
            }
        }
        if(alTemp.size()>0){
            strGoodsTag = dineActivity.str_remarks+"："+ CommonUtils.listToString(alTemp,'、');
        }
        return strGoodsTag;
    }

}
