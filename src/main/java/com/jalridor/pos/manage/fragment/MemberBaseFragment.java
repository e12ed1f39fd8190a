/*
 * Shows the member currently selected on the shared member-management screen as a list of
 * label/value rows, with one of two action bars, and routes the action buttons to dialogs owned by
 * the shared manage activity. Shared state lives in static `CommonFileds` fields: the selected
 * member, the management fragment (spinner, member list, info button) and the manage activity's
 * dialogs. `init` must run, from the context constructor or from `onCreate`, before
 * `onCreateView`. `initView` must run before `makeMemberInfoItems`, because that method toggles
 * the action bars it looks up. After an edit, `handleEdit` copies the new values into the shared
 * member and rebuilds the rows. `getUserVoucherList` sends a voucher query for that member.
 */
package com.jalridor.pos.manage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.adapter.BaseSetAdapter;
import com.jalridor.pos.manage.bean.BaseSetItem;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.recycleview.view.XRefreshView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment keeps no member state of its own beyond a copy of the shared selection, so every
 * rebuild reads `CommonFileds.memberManageFragment.selectedMember` at the moment it runs.
 */
public class MemberBaseFragment extends Fragment {
    private Context context;
    private APIService mAPIService;
    private String sessionId, userId;
    private SessionManager sessionManager;
    private Gson gson;

    private View parentView;
    private TextView tv_nodata;
    private ScrollView scrollView;
    private LinearLayout ll_check, ll_pass;
    public TextView tv_check_pass, tv_check_edit, tv_check_refuse, tv_pass_edit, tv_pass_change, tv_pass_remove;

    public RecyclerView rv_memberinfo;
    public BaseSetAdapter memberInfoAdapter;
    private XRefreshView xRefreshView_memberinfo;
    /**
     * This one list object is handed to the adapter in `initMemberInfoXRefreshView`.
     * `makeMemberInfoItems` clears and refills it in place, so the adapter never needs a new list,
     * only a `notifyDataSetChanged`.
     */
    private ArrayList<BaseSetItem> alMemberInfo = new ArrayList<BaseSetItem>();
    /**
     * `selectedMember` is copied from the management fragment when the view is set up and again in
     * `handleEdit`. The click listener still reads the shared field directly.
     */
    public MemberApplyList.MemberApplyBean selectedMember, preSelectedMember;

    private ArrayList<UserVoucher> alUserVouchers;

    /**
     * With this constructor `context` stays null until `onCreate`, which then calls `init` with
     * the hosting activity.
     */
    public MemberBaseFragment() {
    }

    /**
     * This constructor sets context, gson, the session ids and the API service, and onCreate sets
     * them when the fragment was created without it. The row
     * building, the click handling and the voucher request all read these fields.
     */
    public MemberBaseFragment(Context context) {
        init(context);
    }

    /** Fills the fields that the requests and rows read, from the given screen. */
    private void init(Context context) {
        this.context = context;
        gson = new Gson();
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the fragment was built through the no-argument constructor. Without
        // this step, `gson`, `sessionId` and `mAPIService` would be null when rows are built or a
        // request is sent.
        if (context == null) {
            init(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in `parentView` and reused on later `onCreateView` calls.
        // `initView` still runs every time, so the listeners and a fresh adapter are attached
        // again on each call.
        if (parentView == null)
            parentView = inflater.inflate(R.layout.layout_member_base, container, false);

        initView();

        // Rows are built only when something is selected; otherwise the adapter shows whatever
        // `alMemberInfo` already holds, possibly nothing.
        if (CommonFileds.memberManageFragment.selectedMember != null)
            makeMemberInfoItems(CommonFileds.memberManageFragment.selectedMember);

        return parentView;
    }

    private void initView() {
        tv_nodata = (TextView) parentView.findViewById(R.id.tv_nodata);
        scrollView = (ScrollView) parentView.findViewById(R.id.scrollView);
        initMemberInfoXRefreshView();

        CommonUtils.setUpOverScroll(scrollView);
    }

    private void initMemberInfoXRefreshView() {
        // This is a snapshot; it is not updated if the shared selection changes later, until
        // `handleEdit` copies it again.
        selectedMember = CommonFileds.memberManageFragment.selectedMember;
        ll_check = (LinearLayout) parentView.findViewById(R.id.ll_check);
        ll_pass = (LinearLayout) parentView.findViewById(R.id.ll_pass);
        tv_check_edit = (TextView) parentView.findViewById(R.id.tv_check_edit);
        tv_check_pass = (TextView) parentView.findViewById(R.id.tv_check_pass);
        tv_check_refuse = (TextView) parentView.findViewById(R.id.tv_check_refuse);

        tv_pass_change = (TextView) parentView.findViewById(R.id.tv_pass_change);
        tv_pass_edit = (TextView) parentView.findViewById(R.id.tv_pass_edit);
        tv_pass_remove = (TextView) parentView.findViewById(R.id.tv_pass_remove);

        tv_check_edit.setOnClickListener(memberinfo_listener);
        tv_check_pass.setOnClickListener(memberinfo_listener);
        tv_check_refuse.setOnClickListener(memberinfo_listener);
        tv_pass_change.setOnClickListener(memberinfo_listener);
        tv_pass_edit.setOnClickListener(memberinfo_listener);
        tv_pass_remove.setOnClickListener(memberinfo_listener);

        CommonUtils.setWaterRippleForView(context, tv_check_pass);
        CommonUtils.setWaterRippleForView(context, tv_check_edit);
        CommonUtils.setWaterRippleForView(context, tv_check_refuse);
        CommonUtils.setWaterRippleForView(context, tv_pass_edit);
        CommonUtils.setWaterRippleForView(context, tv_pass_change);
        CommonUtils.setWaterRippleForView(context, tv_pass_remove);

        xRefreshView_memberinfo = (XRefreshView) parentView.findViewById(R.id.xRefreshView_memberinfo);
        xRefreshView_memberinfo.setMoveForHorizontal(true);
        xRefreshView_memberinfo.setPullLoadEnable(true);
        xRefreshView_memberinfo.enableReleaseToLoadMore(true);
        xRefreshView_memberinfo.enableRecyclerViewPullUp(true);
        xRefreshView_memberinfo.enablePullUpWhenLoadCompleted(true);
        // A preload count of 0 lets the pull-up load trigger only at the very end of the list, not
        // a number of items before it.
        xRefreshView_memberinfo.setPreLoadCount(0);

        rv_memberinfo = (RecyclerView) parentView.findViewById(R.id.rv_memberinfo);
        rv_memberinfo.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created after the list, so rows built by later `makeMemberInfoItems`
        // calls appear once it is notified.
        memberInfoAdapter = new BaseSetAdapter(context, alMemberInfo);
        rv_memberinfo.setAdapter(memberInfoAdapter);
        memberInfoAdapter.notifyDataSetChanged();

    }

    /**
     * Joins the keyword captions with " | ", adding no separator after the last one, e.g. captions
     * "A", "B", "C" give "A | B | C". A null or empty list gives "". The result is also stored on
     * the member as `tagsStr`.
     */
    private String getTagStr(MemberApplyList.MemberApplyBean theMember) {
        String str = "";
        if (theMember.keyword_list != null && theMember.keyword_list.size() > 0) {
            for (int i = 0; i < theMember.keyword_list.size(); i++) {
                if (i == theMember.keyword_list.size() - 1)
                    str = str + theMember.keyword_list.get(i).keywordcaption;
                else
                    str = str + theMember.keyword_list.get(i).keywordcaption + " | ";
            }
        }
        theMember.tagsStr = str;
        return str;
    }

    /**
     * Drops a row whose text is null, blank after trimming, or equal to the "not set" string, e.g.
     * a value of "   " adds nothing. The check uses the fragment's own `getString`, so the
     * fragment must be attached when this runs.
     */
    private void decideMemberInfoAdd(BaseSetItem baseSetItem) {
        if (baseSetItem.text == null || baseSetItem.text.trim().length() <= 0 || baseSetItem.text.equals(getString(R.string.str_not_set)))
            return;
        alMemberInfo.add(baseSetItem);
    }

    /**
     * A `statusid` of 1 shows the review bar (edit, pass, refuse); any other value shows the bar
     * for passed members (edit, change, remove). Row order is fixed: profile header, icon, the
     * optional profile fields, then five rows for each card.
     */
    public void makeMemberInfoItems(final MemberApplyList.MemberApplyBean member) {
        if (member.statusid == 1) {
            ll_check.setVisibility(View.VISIBLE);
            ll_pass.setVisibility(View.GONE);
        } else {
            ll_check.setVisibility(View.GONE);
            ll_pass.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps repeated calls, such as after an edit, from stacking duplicate
        // rows.
        alMemberInfo.clear();
        BaseSetItem baseSetItem = new BaseSetItem();
        baseSetItem.groupTitle = context.getString(R.string.str_member_profile);
        baseSetItem.isGroupTitle = true;
        alMemberInfo.add(baseSetItem);

        // The icon row is added directly, not through `decideMemberInfoAdd`, so it appears even
        // when the member has no icon.
        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_member_icon);
        baseSetItem.hasImg = true;
        baseSetItem.icon = member.icon;
        baseSetItem.localIcon = member.localIcon;
        alMemberInfo.add(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_tag);
        baseSetItem.text = getTagStr(member);
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_fullname);
        baseSetItem.text = member.fullname;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_surname);
        baseSetItem.text = member.surname;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_firstname);
        baseSetItem.text = member.firstname;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_phone_num);
        baseSetItem.text = member.mobilenum;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_gender);
        // "M" maps to the male string, and any other non-null value maps to the female string. A
        // null gender leaves the text null, so the row is dropped.
        if (member.gender != null)
            baseSetItem.text = member.gender.equals("M") ? context.getString(R.string.str_gender_m) : context.getString(R.string.str_gender_f);
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_birthday1);
        // A birthday of "0000-00-00" is treated like a missing one: the text stays null and the
        // row is dropped.
        if (member.birthday != null && !member.birthday.equals("0000-00-00"))
            baseSetItem.text = member.birthday;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_idcard);
        baseSetItem.text = member.idcard;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_email);
        baseSetItem.text = member.e_mail;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_addr);
        baseSetItem.text = member.belongings_selfkeep;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_submit_date);
        baseSetItem.text = member.submitdate;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_application_method);
        baseSetItem.text = member.enter_type;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_member_id);
        baseSetItem.text = member.member_code;
        decideMemberInfoAdd(baseSetItem);

        baseSetItem = new BaseSetItem();
        baseSetItem.title = context.getString(R.string.str_remarks);
        baseSetItem.text = member.rmkseenbyapplicant;
        // The remarks row is the last profile row, so it gets extra spacing and no divider below
        // it.
        baseSetItem.needBlank = true;
        baseSetItem.noBottomLine = true;
        decideMemberInfoAdd(baseSetItem);

        // Card rows are added without the blank-value filter, so a card with empty fields still
        // shows all five rows.
        if (member.gmuc_list != null) {
            for (MemberApplyList.MemberCardBean one : member.gmuc_list) {
                baseSetItem = new BaseSetItem();
                baseSetItem.groupTitle = one.memclassname;
                baseSetItem.isGroupTitle = true;
                baseSetItem.bgColor = "#FFE5BB";
                alMemberInfo.add(baseSetItem);

                baseSetItem = new BaseSetItem();
                baseSetItem.title = context.getString(R.string.str_card_num);
                baseSetItem.text = one.classmember_code;
                alMemberInfo.add(baseSetItem);

                baseSetItem = new BaseSetItem();
                baseSetItem.title = context.getString(R.string.str_member_level);
                baseSetItem.text = one.memclassname;
                alMemberInfo.add(baseSetItem);

                baseSetItem = new BaseSetItem();
                baseSetItem.title = context.getString(R.string.str_current_status);
                // Only a status of 1 is shown in green; every other status value is shown in red.
                if (one.status1 == 1)
                    baseSetItem.textColor = "#00A835";
                else if (one.status1 == 2)
                    baseSetItem.textColor = "#ff0000";
                else
                    baseSetItem.textColor = "#ff0000";
                baseSetItem.text = one.status_text;
                alMemberInfo.add(baseSetItem);

                baseSetItem = new BaseSetItem();
                baseSetItem.title = context.getString(R.string.str_expirydate);
                // Removes a " 00:00:00" time part so only the date shows; other times are left as
                // they are. The card bean itself is changed, so the shortened value stays on it.
                if (one.expirydate != null && one.expirydate.contains(" 00:00:00"))
                    one.expirydate = one.expirydate.replace(" 00:00:00", "");
                baseSetItem.text = one.expirydate;
                baseSetItem.noBottomLine = true;
                alMemberInfo.add(baseSetItem);
            }
        }
        // When this is called before `initView` has created the adapter, the list is still rebuilt
        // and appears once the adapter is attached.
        if (memberInfoAdapter != null)
            memberInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Both edit buttons open the same edit dialog. The review dialog receives a code chosen by the
     * button: 1 for check-pass, -1 for check-refuse, 2 for pass-change and -2 for pass-remove.
     * Each call passes the shared selected member.
     */
    View.OnClickListener memberinfo_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_check_edit:
                case R.id.tv_pass_edit:
                    CommonFileds.manageActivity.updateOrNewMemberMDialog.showDialog(CommonFileds.memberManageFragment, CommonFileds.memberManageFragment.selectedMember);
                    break;
                case R.id.tv_check_pass:
                    CommonFileds.manageActivity.reviewMemberMDialog.showDialog(CommonFileds.memberManageFragment, CommonFileds.memberManageFragment.selectedMember, 1);
                    break;
                case R.id.tv_check_refuse:
                    CommonFileds.manageActivity.reviewMemberMDialog.showDialog(CommonFileds.memberManageFragment, CommonFileds.memberManageFragment.selectedMember, -1);
                    break;
                case R.id.tv_pass_change:
                    CommonFileds.manageActivity.reviewMemberMDialog.showDialog(CommonFileds.memberManageFragment, CommonFileds.memberManageFragment.selectedMember, 2);
                    break;
                case R.id.tv_pass_remove:
                    CommonFileds.manageActivity.reviewMemberMDialog.showDialog(CommonFileds.memberManageFragment, CommonFileds.memberManageFragment.selectedMember, -2);
                    break;
            }
        }
    };

    /**
     * Requires a selected member. Only the name, gender, birthday, address, e-mail, phone and
     * local icon are copied, so tags, cards, status and the remote icon keep their old values. The
     * shared bean is changed in place, which is why the member list adapter is refreshed
     * afterwards. The info button label then shows the new name, e.g. "<basic info>(Ann)".
     */
    public void handleEdit(OrderHistoryResponse.MemberInfo memberInfo) {
        selectedMember = CommonFileds.memberManageFragment.selectedMember;

        selectedMember.name = memberInfo.name;
        selectedMember.surname = memberInfo.surname;
        selectedMember.firstname = memberInfo.firstname;
        selectedMember.fullname = memberInfo.fullname;

        selectedMember.gender = memberInfo.gender;
        selectedMember.birthday = memberInfo.birthday;
        selectedMember.belongings_selfkeep = memberInfo.belongings_selfkeep;
        selectedMember.e_mail = memberInfo.e_mail;
        selectedMember.mobilenum = memberInfo.mobilenum;

        selectedMember.isSelect = true;
        selectedMember.localIcon = memberInfo.localIcon;
        makeMemberInfoItems(selectedMember);
        memberInfoAdapter.notifyDataSetChanged();
        CommonFileds.memberManageFragment.btn_info.setText(getString(R.string.str_basic_info) + "(" + selectedMember.name + ")");
        CommonFileds.memberManageFragment.memberAdapter.notifyDataSetChanged();
    }

    /**
     * The request carries the session user, the current store, the selected member's application
     * id and the given voucher type; it needs a selected member and a current store.
     */
    public void getUserVoucherList(final int voucher_type) {
        GetUserVoucherListRequest getUserVoucherListRequest = new GetUserVoucherListRequest();
        getUserVoucherListRequest.userid = userId;
        getUserVoucherListRequest.stores_id = CommonFileds.currentStore.stores_id;
        getUserVoucherListRequest.memappid = CommonFileds.memberManageFragment.selectedMember.memappid;
        getUserVoucherListRequest.voucher_type = voucher_type;
        String sendStr = gson.toJson(getUserVoucherListRequest);

        // Both the response and the failure callback hide the management fragment's spinner, so it
        // does not stay visible once the call ends, whatever the outcome.
        CommonFileds.memberManageFragment.pb_wait.setVisibility(View.VISIBLE);
        Call<GetUserVoucherListResponse> call = mAPIService.getUserVoucherList(sessionId, getUserVoucherListRequest);
        call.enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GetUserVoucherListResponse getUserCardListResponse = response.body();
                    if (getUserCardListResponse != null) {
                        // The body is read only for an HTTP success with a non-null body whose
                        // `status` is 1.
                        if (getUserCardListResponse.status == 1) {
                            ArrayList<UserVoucher> voucher_list = getUserCardListResponse.voucher_list;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
            }
        });
    }

}
