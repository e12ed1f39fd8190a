package com.jalridor.pos.dine.fragment;

import android.view.View;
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
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.bean.CheckMemberCard;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Payment page for dine-in orders: member vouchers, member card deduction and the payment display.
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private OrderVoucherAdapter memberVoucherAdapter, orderVoucherAdapter;
    private TextView tv_total;
    private ImageView iv_member_card;
    private boolean isUseMemberCard = false;
    private ImageView iv_property_status;
    private LinearLayout ll_property;
    private TextView tv_property;

    private TextView tv_member_card_amount_left;

    private WaitDialog waitDialog;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private Gson gson;
    private ArrayList<StoreVoucher> orderVouchers;

    private void setTvLeftClickAble(boolean isClickAble) {
    }


    /**
     * 获取用户有效会员优惠券、折扣券
     */
    private void getUserVoucherList(MemberResponse.MemberBean memberBean, final int voucher_type) {
        GetUserVoucherListRequest request = new GetUserVoucherListRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memberBean.memappid;
        request.voucher_type = voucher_type;
        dineActivity.mAPIService.getUserVoucherList(dineActivity.sessionId, request).enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GetUserVoucherListResponse response1 = response.body();
                    // Status -5 sends the user back to log in. Any other status besides 1 is
                    // ignored here.
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // On a null or empty list, the adapter and the property panel keep
                        // whatever they showed before.
                        if (response1.voucher_list != null && response1.voucher_list.size() > 0) {
                            // group the vouchers by their voucher type
                            HashMap<String, ArrayList<StoreVoucher>> typeVouchers = new HashMap<>();
                            for (UserVoucher uv : response1.voucher_list) {
                                // Groups are keyed by voucher_type as a string. A group is created
                                // before conversion, so a voucher that fails to convert still
                                // leaves its group, possibly empty.
                                if (typeVouchers.get(uv.voucher_type + "") == null) {
                                    typeVouchers.put(uv.voucher_type + "", new ArrayList<StoreVoucher>());
                                }
                                try {
                                    // The voucher is copied through a JSON round trip, so only
                                    // fields with matching names carry over. A voucher that fails
                                    // to convert is silently dropped.
                                    StoreVoucher sv = gson.fromJson(gson.toJson(uv), StoreVoucher.class);
                                    typeVouchers.get(uv.voucher_type + "").add(sv);
                                } catch (Exception e) {
                                }
                            }
                            ArrayList<StoreVoucher> vouchers = new ArrayList<>();
                            // HashMap iteration order is not defined, so the order of the groups
                            // is not fixed. Within each group, vouchers keep their response order.
                            Iterator<ArrayList<StoreVoucher>> vsit = typeVouchers.values().iterator();
                            while (vsit.hasNext()) {
                                vouchers.addAll(vsit.next());
                            }
                            memberVoucherAdapter.updateData(null, vouchers);
                            setPropertyStatus(iv_property_status);

                            // The count covers only the vouchers that converted, not everything in
                            // voucher_list.
                            tv_property.setText(dineActivity.getString(R.string.str_member_property_count, vouchers.size()));
                            ll_property.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Network failures are ignored, and the voucher panel stays unchanged.
            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Returns a voucher applied to this order. The local list changes only after the server
     * confirms with status 1.
     */
    public void backVoucher(final StoreVoucher voucherBean) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.user_voucher_id = voucherBean.user_voucher_id;
        dineActivity.mAPIService.backVoucher(dineActivity.sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The wait dialog is dismissed first in both callbacks, so it closes on every
                // outcome.
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse response1 = response.body();
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // Removes the voucher passed in, matched by equals. The adapter is then
                        // refreshed from the same list.
                        orderVouchers.remove(voucherBean);
                        orderVoucherAdapter.updateData(null, orderVouchers);
                        MyToast.showToastInCenter(dineActivity, response1.msg + "");
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response1.msg);
                    }
                } else {
                    // A 404 gets its own message. Any other HTTP error shows the response message.
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(dineActivity, call);
                    else
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Builds a member from the order history info and attaches it to the current record, then
     * refreshes the operation message.
     */
    private void associateSuccess(OrderHistoryResponse.MemberInfo memberInfo) {
        MemberResponse.MemberBean memberBean = new MemberResponse.MemberBean();
        memberBean.memappid = memberInfo.memappid;
        memberBean.fullname = memberInfo.fullname;
        memberBean.gender = memberInfo.gender;
        memberBean.birthday = memberInfo.birthday;
        memberBean.belongings_selfkeep = memberInfo.belongings_selfkeep;
        memberBean.e_mail = memberInfo.e_mail;
        // Both mail and e_mail are filled from e_mail.
        memberBean.mail = memberInfo.e_mail;
        memberBean.mobilenum = memberInfo.mobilenum;
        memberBean.img = memberInfo.localIcon;
        customerBean.currentRecord.memberBean = memberBean;
        setOperateMsg();
    }

    /**
     * Toggles member card deduction on the current record's price. Needs a network connection,
     * otherwise it only shows a toast.
     */
    private void checkMemberCard() {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        final CheckMemberCard.Request request = new CheckMemberCard.Request();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        // If there is no current member, the null chain throws and memappid falls back to 0.
        try {
            request.memappid = customerBean.currentRecord.memberBean.memappid;
        } catch (Exception e) {
            request.memappid = 0;
        }
        // 1 = apply the member card, 0 = cancel it
        request.checked = !isUseMemberCard ? 1 : 0;
        // When cancelling, this sends the price that already has the deduction applied.
        request.pos_order_price = customerBean.currentRecord.pos_order_price;
        dineActivity.mAPIService.checkMemberCard(dineActivity.sessionId, request).enqueue(new Callback<CheckMemberCard.Response>() {
            @Override
            public void onResponse(Call<CheckMemberCard.Response> call, Response<CheckMemberCard.Response> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    CheckMemberCard.Response response1 = response.body();
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // When applying, the price comes from the server's pos_order_price2. When
                        // cancelling, it is restored from pos_order_priceTemp, so that field must
                        // still hold the price from before any member card deduction.
                        if (request.checked == 1) {
                            customerBean.currentRecord.pos_order_price = CommonUtils.getFormatNumber(response1.pos_order_price2);
                        } else {
                            customerBean.currentRecord.pos_order_price = customerBean.currentRecord.pos_order_priceTemp;
                        }
                        // The flag flips only after the server accepts, so a failed or rejected
                        // request leaves the price, the flag and the checkbox icon as they were.
                        isUseMemberCard = !isUseMemberCard;
                        // The deducted amount is written only when applying. Cancelling leaves the
                        // previous text in place.
                        if (request.checked == 1) {
                            tv_member_card_amount_left.setText("-" + CommonUtils.doubleToString(response1.gwk_dk_money));
                        }
                        refreshViewPay();
                        // The total is rebuilt after refreshViewPay so it reflects the price that
                        // was just changed.
                        tv_total.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney()));

                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                        if (isUseMemberCard) {
                            iv_member_card.setImageResource(R.drawable.icon_selected);
                        } else {
                            iv_member_card.setImageResource(R.drawable.icon_unselected);
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response1.msg);
                    }
                } else {
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(dineActivity, call);
                    else
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CheckMemberCard.Response> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    // orders set meals before single goods
    public class Compare implements Comparator<CreateOrderRequest.CartGoods> {
        @Override
        public int compare(CreateOrderRequest.CartGoods o1, CreateOrderRequest.CartGoods o2) {
            // Sorts by is_set_meal, largest first. For example, o1=0 and o2=1 gives 1, so the set
            // meal (1) is placed before the single item (0).
            return o2.is_set_meal - o1.is_set_meal;
        }
    }
}
