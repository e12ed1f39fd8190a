/*
 * Shows the selected member's stamp groups, tickets, coupons and shopping cards in separate
 * sections, and lets a listed voucher be returned through a prompt dialog. Each load is a chain of
 * asynchronous requests: getVoucherList resets getVoucherStep to 1 and fetches stamps, then each
 * response moves the step on and fetches voucher types 2, 3 and 4 in turn. Every voucher list that
 * arrives with status 1 goes to setUserVouchersItems, which fills the matching section. When the
 * chain ends, a delayed handler message sums the adapter counts to choose between the data area
 * and the no-data text. Every request reads the current store and selected member from shared
 * CommonFileds state.
 */
package com.jalridor.pos.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.adapter.StoreVoucherAdapter;
import com.jalridor.pos.manage.adapter.UserStampaGroupAdapter;
import com.jalridor.pos.manage.adapter.UserVoucherAdapter;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.GetUserYinHua;
import com.jalridor.pos.manage.bean.StampaGroupItem;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.manage.dialog.UserVoucherPromptDialog;
import com.view.MyListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
会员 Voucher
 */
public class MemberVoucherFragment extends Fragment {
    private Context context;
    private Gson gson;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    private APIService mAPIService;

    /**
     * Inflated once and kept across onCreateView calls; setUserVisibleHint treats null as "no view
     * yet" and skips loading.
     */
    private View view;
    LinearLayout ll_wait;
    LinearLayout ll_data;
    private TextView tv_nodata;
    private ScrollView scrollView;

    private LinearLayout ll_userStampaGroup,ll_userCard,ll_userCoupon,ll_userTickets;
    private TextView tv_userStampa,tv_userStampaGroup,tv_userCard,tv_userCoupon,tv_userTickets;
    private MyListView rv_userStampaGroup, rv_userCard,rv_userCoupon,rv_userTickets;
    private com.jalridor.pos.manage.adapter.UserStampaGroupAdapter userStampaGroupAdapter;
    private com.jalridor.pos.manage.adapter.UserVoucherAdapter userCardAdapter,userCouponAdapter,userTicketsAdapter;
    /**
     * Backing lists passed to the adapters in initView. Because they are fields, they keep their
     * rows when initView builds new adapters; only clearAllUserAdapter and removeVoucherFromList
     * shrink them.
     */
    private ArrayList<StampaGroupItem> alUserStampaGroup=new ArrayList<>();
    private ArrayList<UserVoucher> alUserTickets=new ArrayList<>();
    private ArrayList<UserVoucher> alUserCoupon=new ArrayList<>();
    private ArrayList<UserVoucher> alUserCard=new ArrayList<>();

    private RecyclerView rv_storeVoucher;
    private StoreVoucherAdapter storeVoucherAdapter;
    private ArrayList<StoreVoucher> alStoreVoucher = new ArrayList<>();

    public StoreVoucherDialog storeVoucherDialog;
    private UserVoucherPromptDialog userVoucherPromptDialog;

    /**
     * Position in the load chain: 1 while stamps are fetched, then 2, 3 and 4, which are also the
     * voucher_type values sent for tickets, coupons and cards. The chain stops once step 4 has
     * answered.
     */
    private int getVoucherStep=1;

    public MemberVoucherFragment() {

    }
    /**
     * This constructor loads the session id, user id and API service. With the no-arg constructor
     * onCreate loads them from the host activity.
     */
    @SuppressLint("ValidFragment")
    public MemberVoucherFragment(Context context) {
        init(context);
    }

    /** Fills the fields that the requests and rows read, from the given screen. */
    private void init(Context context) {
        this.context = context;
        gson =new Gson();
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the fragment is shown again through a show/hide transaction.
        if (!hidden){
            getVoucherList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first onCreateView the view is null, and initView would fail on it, so an
        // early visibility hint does not load.
        if (isVisibleToUser && view != null) {
                getVoucherList();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Context constructor already filled mAPIService, so init runs here only for a
        // fragment built with the no-arg constructor, using the host activity.
        if (mAPIService == null) {
            init(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rebuilt fragment view reuses the inflated layout, but initView still runs so the lists
        // get adapters again.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_purchase_history_voucher,
                    container, false);
        }
        initView();
        return view;
    }

    // 初始化界面
    private void initView() {
        ll_wait = view.findViewById(R.id.ll_wait);
        ll_data = view.findViewById(R.id.ll_data);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        scrollView = view.findViewById(R.id.scrollView);

        // userStampaGroup
        ll_userStampaGroup = view.findViewById(R.id.ll_userStampaGroup);
        tv_userStampaGroup = view.findViewById(R.id.tv_userStampaGroup);
        rv_userStampaGroup = view.findViewById(R.id.rv_userStampaGroup);
        // initView runs on every getVoucherList call, so a new adapter is built each time over the
        // same list field.
        userStampaGroupAdapter = new com.jalridor.pos.manage.adapter.UserStampaGroupAdapter(context, alUserStampaGroup);
        rv_userStampaGroup.setAdapter(userStampaGroupAdapter);

        // UserCard
        ll_userCard = view.findViewById(R.id.ll_userCard);
        tv_userCard = view.findViewById(R.id.tv_userCard);
        rv_userCard = view.findViewById(R.id.rv_userCard);
        userCardAdapter = new com.jalridor.pos.manage.adapter.UserVoucherAdapter(context, null,alUserCard,"card");
        rv_userCard.setAdapter(userCardAdapter);

        // UserCoupon
        ll_userCoupon = view.findViewById(R.id.ll_userCoupon);
        tv_userCoupon = view.findViewById(R.id.tv_userCoupon);
        rv_userCoupon = view.findViewById(R.id.rv_userCoupon);
        userCouponAdapter = new com.jalridor.pos.manage.adapter.UserVoucherAdapter(context, null,alUserCoupon,"coupon");
        rv_userCoupon.setAdapter(userCouponAdapter);

        // UserTickets
        ll_userTickets = view.findViewById(R.id.ll_userTickets);
        tv_userTickets = view.findViewById(R.id.tv_userTickets);
        rv_userTickets = view.findViewById(R.id.rv_userTickets);
        userTicketsAdapter = new com.jalridor.pos.manage.adapter.UserVoucherAdapter(context, null,alUserTickets,"tickets");
        rv_userTickets.setAdapter(userTicketsAdapter);

        CommonUtils.setUpOverScroll(scrollView);
    }
    // 获取List
    public void getVoucherList() {
        // initView runs again, giving the lists fresh adapters; the lists are not cleared here,
        // and resetAll clears them before calling this.
        initView();
        ll_wait.setVisibility(View.VISIBLE);
        // Restarting at 1 makes the stamp callback request voucher type 2 next.
        getVoucherStep = 1;
        getUserYinHua();
    }
    // 重置所有
    public void resetAll() {
        // Hides the no-data text before the reload; the handler message at the end of the chain
        // decides whether it comes back.
        tv_nodata.setVisibility(View.GONE);
        clearAllUserAdapter();
        getVoucherList();
    }
    // 清空所有数据
    private void clearAllUserAdapter() {
        // Each list is cleared and its adapter told, so no old rows stay on screen while the new
        // requests are pending.
        alUserStampaGroup.clear();
        alUserCard.clear();
        alUserCoupon.clear();
        alUserTickets.clear();
        userStampaGroupAdapter.notifyDataSetChanged();
        userCardAdapter.notifyDataSetChanged();
        userCouponAdapter.notifyDataSetChanged();
        userTicketsAdapter.notifyDataSetChanged();
    }
    // 按类型设置会员的voucher
    private void setUserVouchersItems(int voucher_type,ArrayList<UserVoucher> voucherList){
        // Picks the section for the type: 2 tickets, 3 coupons, 4 cards. Type 1 has no adapter, so
        // only its header and visibility can change; any other type leaves every target null and
        // nothing is shown or added.
        int size = voucherList.size();
        String voucher_name = "";
        LinearLayout ll_voucher = null;
        TextView tv_voucher_name = null;
        com.jalridor.pos.manage.adapter.UserVoucherAdapter adapter = null;
        switch (voucher_type){
            case 1:
                voucher_name = context.getString(R.string.str_printing);
                ll_voucher = ll_userStampaGroup;
                tv_voucher_name = tv_userStampa;
                adapter = null;
                break;
            case 2:
                voucher_name = context.getString(R.string.str_tickets);
                ll_voucher = ll_userTickets;
                tv_voucher_name = tv_userTickets;
                adapter = userTicketsAdapter;
                break;
            case 3:
                voucher_name = context.getString(R.string.str_coupon);
                ll_voucher = ll_userCoupon;
                tv_voucher_name = tv_userCoupon;
                adapter = userCouponAdapter;
                break;
            case 4:
                voucher_name = context.getString(R.string.str_shopping_card);
                ll_voucher = ll_userCard;
                tv_voucher_name = tv_userCard;
                adapter = userCardAdapter;
                break;

        }
        if (tv_voucher_name!=null){
            // The header shows the name and the count, e.g. a list of 3 coupons gives the coupon
            // string followed by （3）.
            tv_voucher_name.setText(voucher_name + "（" + size + "）");
        }
        if (ll_voucher!=null){
            // An empty list hides its section. A non-empty one also hides the wait and no-data
            // views and shows the data area, so the first section with rows reveals the content.
            if (size == 0) {
                ll_voucher.setVisibility(View.GONE);
            } else {
                ll_wait.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.GONE);
                ll_data.setVisibility(View.VISIBLE);
                ll_voucher.setVisibility(View.VISIBLE);
            }
        }

        if (adapter!=null){
            // Only types 2 to 4 have an adapter to take the rows.
            adapter.addData(voucherList);
        }

        // The card list (the last step) schedules the empty/non-empty check here when it arrives
        // with status 1 and a list; other outcomes schedule it when the chain ends. The 3000 ms
        // delay lets the other adapters settle before their counts are summed.
        if (voucher_type==4){
            handler.sendEmptyMessageDelayed(1,3000);
        }
    }

    // 消费或退回voucher对话框
    public void showUserVoucherPromptDialog(final UserVoucher voucher, final int flag){
        // Flag 1 asks the user to confirm using the voucher, with a message body; flag 0 asks to
        // confirm returning it, with that prompt as the title and an empty body.
        if (flag==1){
            userVoucherPromptDialog = new UserVoucherPromptDialog(context, context.getString(R.string.str_msg), context.getString(R.string.str_ensure_use_voucher),flag);
            userVoucherPromptDialog.voucher=voucher;
            userVoucherPromptDialog.showDialog();
        }else if (flag==0){
            userVoucherPromptDialog = new UserVoucherPromptDialog(context, context.getString(R.string.str_ensure_back_voucher), "",flag);
            userVoucherPromptDialog.voucher=voucher;
            userVoucherPromptDialog.showDialog();
        }

        // The listener is attached after showDialog, to the instance just created for this
        // voucher.
        userVoucherPromptDialog.setOnListener(new UserVoucherPromptDialog.OnListener() {
            @Override
            public void confirm(int p,Object obj) {
                // The dialog must pass a String or null as obj, or this cast throws.
                String rmk = (String) obj;
                // Only p 0 acts in this fragment: it sends the entered text as the return remark.
                // Other values of p do nothing here.
                if (p==0){
                    backVoucher(voucher,rmk);
                }
            }

            @Override
            public void cancel() {
                // Cancel only closes the dialog; no request is sent.
                userVoucherPromptDialog.dismiss();
            }
        });
    }

    // 中心判断后，删除列表中的voucher
    private void removeVoucherFromList(UserVoucher userVoucher){
        // Removes the voucher from the list for its type by the list's equals lookup; types
        // outside 2 to 4 are left alone. A section emptied this way is hidden.
        int voucher_type = userVoucher.voucher_type;
        switch (voucher_type){
            case 2:
                alUserTickets.remove(userVoucher);
                userTicketsAdapter.notifyDataSetChanged();
                if (alUserTickets.size()==0){
                    ll_userTickets.setVisibility(View.GONE);
                }
                break;
            case 3:
                alUserCoupon.remove(userVoucher);
                userCouponAdapter.notifyDataSetChanged();
                if (alUserCoupon.size()==0){
                    ll_userCoupon.setVisibility(View.GONE);
                }
                break;
            case 4:
                alUserCard.remove(userVoucher);
                userCardAdapter.notifyDataSetChanged();
                if (alUserCard.size()==0){
                    ll_userCard.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Built with the no-arg Handler constructor, so it runs messages on the Looper of the thread
     * that creates the fragment. Message 1 is the delayed count check that ends each load.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Sums the stamp group total from getAllCount and the three voucher counts. For
            // example, 0 stamps + 2 tickets + 0 coupons + 1 card = 3, which shows the data area; a
            // total of 0 shows the no-data text instead.
            if (userStampaGroupAdapter!=null&&userTicketsAdapter!=null&&userCouponAdapter!=null&&userCouponAdapter!=null){
                int itemCount = userStampaGroupAdapter.getAllCount()+
                        userTicketsAdapter.getCount()+
                        userCouponAdapter.getCount()+
                        userCardAdapter.getCount();
                if (itemCount==0){
                    tv_nodata.setVisibility(View.VISIBLE);
                    ll_data.setVisibility(View.GONE);
                }else{
                    tv_nodata.setVisibility(View.GONE);
                    ll_data.setVisibility(View.VISIBLE);
                }
            }else{
                tv_nodata.setVisibility(View.VISIBLE);
                ll_data.setVisibility(View.GONE);
            }
            // All four lists are refreshed after the choice, whichever branch ran.
            userStampaGroupAdapter.notifyDataSetChanged();
            userCardAdapter.notifyDataSetChanged();
            userCouponAdapter.notifyDataSetChanged();
            userTicketsAdapter.notifyDataSetChanged();
        }
    };
    /*
    网络请求
     */
    // 获取会员印花信息
    public void getUserYinHua() {
        // The store and selected member come from shared CommonFileds state, so both must be set
        // before a load starts.
        GetUserYinHua.GetUserYinHuaRequest request = new GetUserYinHua.GetUserYinHuaRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = CommonFileds.memberManageFragment.selectedMember.memappid;
        gson.toJson(request);

        // The progress bar belongs to the parent member screen; the last request in the chain
        // hides it.
        CommonFileds.memberManageFragment.pb_wait.setVisibility(View.VISIBLE);
        mAPIService.getUserYinHua(sessionId, request).enqueue(new Callback<GetUserYinHua.GetUserYinHuaResponse>() {
            @Override
            public void onResponse(Call<GetUserYinHua.GetUserYinHuaResponse> call, Response<GetUserYinHua.GetUserYinHuaResponse> Response) {
                ll_wait.setVisibility(View.GONE);
                if (Response.isSuccessful()) {
                    GetUserYinHua.GetUserYinHuaResponse getUserYinHuaResponse = Response.body();
                    if (getUserYinHuaResponse != null) {
                        // Status -5 and -1 are ignored. Only status 1 with a list updates the
                        // stamp adapter.
                        if (getUserYinHuaResponse.status == -5 || getUserYinHuaResponse.status == -1){

                        }else if (getUserYinHuaResponse.status == 1) {
                            if (getUserYinHuaResponse.voucher_list != null) {
                                userStampaGroupAdapter.updateData(getUserYinHuaResponse.voucher_list);
                            }
                        }
                    }
                }
                // Whatever the outcome, the step goes from 1 to 2 and the ticket request starts,
                // so a stamp error never stops the chain.
                getVoucherStep++;
                getUserVoucherList(getVoucherStep);

            }

            @Override
            public void onFailure(Call<GetUserYinHua.GetUserYinHuaResponse> call, Throwable t) {
                // A network failure also continues the chain, unlike a failed voucher list
                // request.
                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                getVoucherStep++;
                getUserVoucherList(getVoucherStep);
            }
        });
    }

    // 获取会员卡券清单
    public void getUserVoucherList(final int voucher_type) {
        // The voucher_type sent is also the section that setUserVouchersItems fills when the reply
        // arrives.
        GetUserVoucherListRequest request = new GetUserVoucherListRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = CommonFileds.memberManageFragment.selectedMember.memappid;
        request.voucher_type = voucher_type;
        gson.toJson(request);

        CommonFileds.memberManageFragment.pb_wait.setVisibility(View.VISIBLE);
        mAPIService.getUserVoucherList(sessionId, request).enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> Response) {
                if (Response.isSuccessful()) {
                    GetUserVoucherListResponse getUserVoucherListResponse = Response.body();
                    if (getUserVoucherListResponse != null) {
                        if (getUserVoucherListResponse.status == -5 || getUserVoucherListResponse.status == -1){

                        }else if (getUserVoucherListResponse.status == 1) {
                            // Only status 1 with a list reaches setUserVouchersItems. Any other
                            // reply leaves that section's header and visibility as they were, and
                            // the chain still moves on.
                            if (getUserVoucherListResponse.voucher_list != null) {
                                setUserVouchersItems(voucher_type,getUserVoucherListResponse.voucher_list);
                            }
                        }
                    }
                }

                // With step 2 or 3 the next type is requested; at 4 the chain ends. Trace: tickets
                // at 2 lead to 3, coupons at 3 lead to 4, and the card reply hides the progress
                // bar and queues the count check, unless setUserVouchersItems has already queued
                // message 1 for the cards.
                if (getVoucherStep<4){
                    getVoucherStep++;
                    getUserVoucherList(getVoucherStep);
                } else {
                    CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                    if (!handler.hasMessages(1)){
                        handler.sendEmptyMessageDelayed(1,3000);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                // A failure ends the chain at this type. Later types are not requested, and the
                // count check is queued without the hasMessages check.
                handler.sendEmptyMessageDelayed(1,3000);
            }
        });
    }

    public void backVoucher(final UserVoucher voucher, String remark){
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        // The user id comes from the member manage fragment, not from this fragment's own userId
        // field.
        request.userid = CommonFileds.memberManageFragment.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.user_voucher_id = voucher.user_voucher_id;
        // The remark is sent only when it holds more than whitespace; otherwise rmk is left unset.
        if (remark!=null && remark.trim().length()>0){
            request.rmk = remark;
        }
        gson.toJson(request);
        mAPIService.backVoucher(sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> Response) {
                if (Response.isSuccessful()) {
                    BaseResponse backVoucherResponse = Response.body();
                    if (backVoucherResponse != null) {

                        // On -5 or -1 the server message is shown and the dialog stays open. On 1
                        // the voucher is also removed from its list and the dialog is closed.
                        if (backVoucherResponse.status == -5 || backVoucherResponse.status == -1) {
                            MyToast.showToastInCenter(context,backVoucherResponse.msg);
                        } else if (backVoucherResponse.status == 1) {
                            MyToast.showToastInCenter(context,backVoucherResponse.msg);
                            removeVoucherFromList(voucher);
                            userVoucherPromptDialog.dismiss();
                        }
                    }
                }
            }

            // A network failure shows nothing and leaves the dialog and the list unchanged.
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

}
