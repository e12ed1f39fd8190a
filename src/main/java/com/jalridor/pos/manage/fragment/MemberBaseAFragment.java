/*
 * Shows the selected member's profile as rows in a RecyclerView, taking the member from the host
 * MemberManageActivity. init fills the context, the session values and the API service, either
 * from the Context constructor or, for the empty constructor, in onCreate. onCreateView inflates
 * the layout, wires the views and builds the rows when the host already has a selected member.
 * makeMemberInfoItems clears and refills the one alMemberInfo list that the adapter wraps, and
 * switches between the check and pass button groups by the member's status. handleEdit copies
 * edited fields into the host's selected member before rebuilding, and getUserVoucherList posts a
 * voucher query while the host's wait indicator is shown.
 */
package com.jalridor.pos.manage.fragment;

import android.annotation.SuppressLint;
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
import com.jalridor.pos.manage.MemberManageActivity;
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
 * Fragment for the basic-info page of the member screen; its public views and adapter are left
 * public for outside access.
 */
public class MemberBaseAFragment extends Fragment {

    /**
     * Host screen, cast from the context in init; selectedMember, pb_wait and memberAdapter are
     * read from it, so it must be set before any view or request work.
     */
    private MemberManageActivity activity;

    /**
     * Inflated only once and kept, so a later onCreateView returns the same view tree instead of
     * inflating again.
     */
    private View parentView;
    private Context context;

    private TextView tv_nodata;
    private LinearLayout ll_check,ll_pass;
    private XRefreshView xRefreshView_memberinfo;
    public TextView tv_check_edit,tv_check_pass,tv_check_refuse,
            tv_pass_change,tv_pass_edit,tv_pass_remove;
    public RecyclerView rv_memberinfo;
    private ScrollView scrollView;
    public BaseSetAdapter memberInfoAdapter;
    /**
     * The same instance is handed to every BaseSetAdapter made in initMemberInfoXRefreshView;
     * rebuilding clears and refills it in place, so replacing the reference would leave the
     * adapter showing the old list.
     */
    private ArrayList<BaseSetItem> alMemberInfo = new ArrayList<>();
    private ArrayList<UserVoucher> alUserVouchers;

    private String sessionId;
    private String userId;
    private APIService mAPIService;
    private SessionManager sessionManager;
    private Gson gson;

    /**
     * Copied from activity.selectedMember in initMemberInfoXRefreshView and handleEdit, so it is
     * the same object as the host's selection, not a copy.
     */
    public MemberApplyList.MemberApplyBean selectedMember,preSelectedMember;//选中的会员

    /**
     * Leaves every field null; onCreate then calls init from the attached activity.
     */
    public MemberBaseAFragment(){

    }

    /**
     * This constructor fills context, activity, gson, the session values and mAPIService. With the
     * empty constructor onCreate fills them from the host activity. The context must be a MemberManageActivity or the cast
     * throws. The session id and user id are read once here, not per request.
     */
    @SuppressLint("ValidFragment")
    public MemberBaseAFragment(Context context){
        init(context);
    }

    /** Fills the fields that the requests and rows read, from the given screen. */
    private void init(Context context) {
        this.context = context;
        activity = (MemberManageActivity) context;
        gson = new Gson();

        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set only by init, so it is null here only when the empty constructor was
        // used; filling it now keeps onCreateView and the requests from hitting a null host.
        if (activity == null) {
            init(getActivity());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView below still runs on every call, so views are looked up again and a fresh
        // adapter is made over the same list each time the view is created.
        if(parentView == null){
            parentView = inflater.inflate(R.layout.layout_member_base,container,false);
        }

        initView();

        // With no selection yet the list stays as it was, which is empty on first creation.
        if(activity.selectedMember != null){
            makeMemberInfoItems(activity.selectedMember);
        }
        return parentView;
    }

    private void initView()
    {
        tv_nodata = parentView.findViewById(R.id.tv_nodata);
        scrollView = parentView.findViewById(R.id.scrollView);

        initMemberInfoXRefreshView();

        CommonUtils.setUpOverScroll(scrollView);
    }

    private void initMemberInfoXRefreshView(){

        // Takes the host's current selection when the view is built; later selection changes reach
        // this field only through handleEdit.
        selectedMember = activity.selectedMember;

        ll_check = parentView.findViewById(R.id.ll_check);
        ll_pass = parentView.findViewById(R.id.ll_pass);

        tv_check_edit = parentView.findViewById(R.id.tv_check_edit);
        tv_check_pass = parentView.findViewById(R.id.tv_check_pass);
        tv_check_refuse = parentView.findViewById(R.id.tv_check_refuse);
        tv_pass_change = parentView.findViewById(R.id.tv_pass_change);
        tv_pass_edit = parentView.findViewById(R.id.tv_pass_edit);
        tv_pass_remove = parentView.findViewById(R.id.tv_pass_remove);

        // One listener serves all six buttons of both groups and tells them apart by view id.
        tv_check_edit.setOnClickListener(memberinfo_listener);
        tv_check_pass.setOnClickListener(memberinfo_listener);
        tv_check_refuse.setOnClickListener(memberinfo_listener);

        tv_pass_change.setOnClickListener(memberinfo_listener);
        tv_pass_edit.setOnClickListener(memberinfo_listener);
        tv_pass_remove.setOnClickListener(memberinfo_listener);

        xRefreshView_memberinfo = parentView.findViewById(R.id.xRefreshView_memberinfo);
        xRefreshView_memberinfo.setMoveForHorizontal(true);
        xRefreshView_memberinfo.setPullLoadEnable(true);
        xRefreshView_memberinfo.enableReleaseToLoadMore(true);
        xRefreshView_memberinfo.enableRecyclerViewPullUp(true);
        xRefreshView_memberinfo.enablePullUpWhenLoadCompleted(true);
        xRefreshView_memberinfo.setPreLoadCount(0);

        rv_memberinfo = parentView.findViewById(R.id.rv_memberinfo);
        rv_memberinfo.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds alMemberInfo itself, so rows built before this line show at once and
        // later rebuilds only need notifyDataSetChanged.
        memberInfoAdapter = new BaseSetAdapter(context, alMemberInfo);
        rv_memberinfo.setAdapter(memberInfoAdapter);
        memberInfoAdapter.notifyDataSetChanged();
    }

    View.OnClickListener memberinfo_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // the buttons have no action attached
            switch (v.getId()) {
                case R.id.tv_check_edit:
                {
                }
                break;
                case R.id.tv_check_pass:
                {
                }
                break;
                case R.id.tv_check_refuse:
                {
                }
                break;
                case R.id.tv_pass_change:
                {
                }
                break;
                case R.id.tv_pass_edit:
                {
                }
                break;
                case R.id.tv_pass_remove:
                {
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Joins every keywordcaption with " | " and no trailing separator, e.g. captions VIP and New
     * give "VIP | New"; a null or empty list gives "". The result is also written into the
     * member's tagsStr as a side effect.
     */
    private String getTagStr(MemberApplyList.MemberApplyBean theMember){
        String tags = "";
        if(theMember.keyword_list != null && theMember.keyword_list.size() > 0){
            for(int i = 0 ;i < theMember.keyword_list.size(); i++){
                if(i == theMember.keyword_list.size() - 1){
                    tags = tags + theMember.keyword_list.get(i).keywordcaption;
                }else{
                    tags = tags + theMember.keyword_list.get(i).keywordcaption  + " | ";
                }
            }
        }
        theMember.tagsStr = tags;
        return tags;
    }

    //去掉为空的
    private void decideMemberInfoAdd(BaseSetItem setItem){
        if (setItem.text != null && setItem.text.trim().length() > 0
                && !setItem.text.equals(getString(R.string.str_not_set))) {
            alMemberInfo.add(setItem);
        }
    }

    //显示会员信息
    public void makeMemberInfoItems(MemberApplyList.MemberApplyBean memberBean){

        // Only statusid 1 shows the check buttons; any other value, including 0 or negatives,
        // shows the pass buttons.
        if(memberBean.statusid == 1){//申请中
            ll_check.setVisibility(View.VISIBLE);
            ll_pass.setVisibility(View.GONE);
        }else{//已通过
            ll_check.setVisibility(View.GONE);
            ll_pass.setVisibility(View.VISIBLE);
        }

        // Cleared first so repeated calls, such as after an edit, replace the rows rather than
        // appending duplicates.
        alMemberInfo.clear();

        BaseSetItem setItem0 = new BaseSetItem();
        setItem0.groupTitle = context.getString(R.string.str_member_profile);
        setItem0.isGroupTitle = true;
        alMemberInfo.add(setItem0);

        // The icon row skips decideMemberInfoAdd, so it is shown even when the member has no icon.
        BaseSetItem setItem01 = new BaseSetItem();
        setItem01.title = context.getString(R.string.str_member_icon);
        setItem01.hasImg = true;
        setItem01.icon = memberBean.icon;
        setItem01.localIcon = memberBean.localIcon;
        alMemberInfo.add(setItem01);

        BaseSetItem setItem5 = new BaseSetItem();
        setItem5.title = context.getString(R.string.str_tag);
        setItem5.text = getTagStr(memberBean);
        decideMemberInfoAdd(setItem5);

        BaseSetItem setItem51 = new BaseSetItem();
        setItem51.title = context.getString(R.string.str_fullname);
        setItem51.text = memberBean.fullname;
        decideMemberInfoAdd(setItem51);

        BaseSetItem setItem52 = new BaseSetItem();
        setItem52.title = context.getString(R.string.str_surname);
        setItem52.text = memberBean.surname;
        decideMemberInfoAdd(setItem52);

        BaseSetItem setItem53 = new BaseSetItem();
        setItem53.title = context.getString(R.string.str_firstname);
        setItem53.text = memberBean.firstname;
        decideMemberInfoAdd(setItem53);

        BaseSetItem setItem6 = new BaseSetItem();
        setItem6.title = context.getString(R.string.str_phone_num);
        setItem6.text = memberBean.mobilenum;
        decideMemberInfoAdd(setItem6);

        BaseSetItem setItem7 = new BaseSetItem();
        setItem7.title = context.getString(R.string.str_gender);
        // Exactly "M" maps to the male label and every other non-null value to the female label; a
        // null gender leaves text null so the filter drops the row.
        if(memberBean.gender != null){
            setItem7.text = (memberBean.gender.equals("M")) ? context.getString(R.string.str_gender_m) : context.getString(R.string.str_gender_f);
        }
        decideMemberInfoAdd(setItem7);

        BaseSetItem setItem8 = new BaseSetItem();
        setItem8.title = context.getString(R.string.str_birthday1);
        // "0000-00-00" is treated as no birthday: text stays null and the row is filtered out,
        // like a null birthday.
        if(memberBean.birthday != null && !memberBean.birthday.equals("0000-00-00")){
            setItem8.text = memberBean.birthday;
        }
        decideMemberInfoAdd(setItem8);

        BaseSetItem setItem9 = new BaseSetItem();
        setItem9.title = context.getString(R.string.str_idcard);
        setItem9.text = memberBean.idcard;
        decideMemberInfoAdd(setItem9);

        BaseSetItem setItem10 = new BaseSetItem();
        setItem10.title = context.getString(R.string.str_email);
        setItem10.text = memberBean.e_mail;
        decideMemberInfoAdd(setItem10);

        BaseSetItem setItem11 = new BaseSetItem();
        setItem11.title = context.getString(R.string.str_addr);
        setItem11.text = memberBean.belongings_selfkeep;
        decideMemberInfoAdd(setItem11);

        BaseSetItem setItem12 = new BaseSetItem();
        setItem12.title = context.getString(R.string.str_submit_date);
        setItem12.text = memberBean.submitdate;
        decideMemberInfoAdd(setItem12);

        BaseSetItem setItem15 = new BaseSetItem();
        setItem15.title = context.getString(R.string.str_application_method);
        setItem15.text = memberBean.enter_type;
        decideMemberInfoAdd(setItem15);

        BaseSetItem setItem17 = new BaseSetItem();
        setItem17.title = context.getString(R.string.str_member_id);
        setItem17.text = memberBean.member_code;
        decideMemberInfoAdd(setItem17);

        BaseSetItem setItem19 = new BaseSetItem();
        setItem19.title = context.getString(R.string.str_remarks);
        setItem19.text = memberBean.rmkseenbyapplicant;
        setItem19.needBlank = true;
        setItem19.noBottomLine = true;
        decideMemberInfoAdd(setItem19);

        // Card rows are added directly, not through decideMemberInfoAdd, so a card's rows appear
        // even when their values are null or blank; a null gmuc_list adds no card section.
        if(memberBean.gmuc_list != null){
            for(MemberApplyList.MemberCardBean memberCardBean : memberBean.gmuc_list){
                BaseSetItem groupTitle = new BaseSetItem();
                groupTitle.groupTitle = memberCardBean.memclassname;
                groupTitle.isGroupTitle = true;
                groupTitle.bgColor = "#FFE5BB";
                alMemberInfo.add(groupTitle);

                BaseSetItem setItemCardNum = new BaseSetItem();
                setItemCardNum.title = context.getString(R.string.str_card_num);
                setItemCardNum.text = memberCardBean.classmember_code;
                alMemberInfo.add(setItemCardNum);

                BaseSetItem setItemMember = new BaseSetItem();
                setItemMember.title = context.getString(R.string.str_member_level);
                setItemMember.text = memberCardBean.memclassname;
                alMemberInfo.add(setItemMember);

                BaseSetItem setItemStatus = new BaseSetItem();
                setItemStatus.title = context.getString(R.string.str_current_status);
                // Only status1 of 1 is shown in green; 2 and every other value get the same red.
                if(memberCardBean.status1 == 1){
                    setItemStatus.textColor = "#00A835" ;
                }else if(memberCardBean.status1 == 2){
                    setItemStatus.textColor = "#ff0000";
                }else{
                    setItemStatus.textColor = "#ff0000";
                }
                setItemStatus.text = memberCardBean.status_text;
                alMemberInfo.add(setItemStatus);

                BaseSetItem setItemVaild  = new BaseSetItem();
                setItemVaild.title = context.getString(R.string.str_expirydate);
                // A value ending in " 00:00:00" shows only its date part; the trimmed value is
                // written back into the card bean, so later rebuilds see the short form. replace
                // removes every occurrence, not only the trailing one.
                if(memberCardBean.expirydate != null && memberCardBean.expirydate.contains(" 00:00:00")){
                    memberCardBean.expirydate = memberCardBean.expirydate.replace(" 00:00:00","");
                }
                setItemVaild.text = memberCardBean.expirydate;
                setItemVaild.noBottomLine = true;
                alMemberInfo.add(setItemVaild);
            }
        }

        // The adapter is null before the first onCreateView; the rows are still rebuilt and appear
        // once initMemberInfoXRefreshView wraps the same list.
        if(memberInfoAdapter != null){
            memberInfoAdapter.notifyDataSetChanged();
        }
    }

    //编辑完会员信息
    public void handleEdit(OrderHistoryResponse.MemberInfo member_info){
        // Writes into the host's selected member object, so the host's member list shows the
        // edited values too; a null host selection would throw here.
        selectedMember = activity.selectedMember;
        selectedMember.name = member_info.name;
        selectedMember.surname = member_info.surname;
        selectedMember.firstname = member_info.firstname;
        selectedMember.fullname= member_info.fullname;
        selectedMember.gender = member_info.gender;
        selectedMember.birthday = member_info.birthday;
        selectedMember.belongings_selfkeep = member_info.belongings_selfkeep;
        selectedMember.e_mail = member_info.e_mail;
        selectedMember.mobilenum = member_info.mobilenum;

        // Marks the member as selected and takes the edited local icon so the rebuilt icon row
        // uses it.
        selectedMember.isSelect = true;
        selectedMember.localIcon = member_info.localIcon;

        // Rebuilding also re-derives tagsStr and the show-or-hide choice of each row from the
        // updated fields.
        makeMemberInfoItems(selectedMember);

        //刷新数据
        memberInfoAdapter.notifyDataSetChanged();

        // The basic-info button label becomes that string followed by the member's name in
        // brackets, e.g. "(Ann)"; it uses name, not fullname, and needs
        // CommonFileds.memberManageFragment to be set.
        CommonFileds.memberManageFragment.btn_info.setText(getString(R.string.str_basic_info) + "("+ selectedMember.name + ")");
        activity.memberAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the signed-in user id, the current store id, the selected member's memappid and the
     * requested voucher type, with the session id as a separate argument; the call runs
     * asynchronously through Retrofit's enqueue.
     */
    public void getUserVoucherList(final int voucher_type){

        GetUserVoucherListRequest getUserVoucherListRequest = new GetUserVoucherListRequest();
        getUserVoucherListRequest.userid = userId;
        getUserVoucherListRequest.stores_id = CommonFileds.currentStore.stores_id;
        getUserVoucherListRequest.memappid = activity.selectedMember.memappid;
        getUserVoucherListRequest.voucher_type = voucher_type;

        gson.toJson(getUserVoucherListRequest);

        // Shown before enqueueing and hidden in both callbacks, so every completed call,
        // successful or not, clears the indicator.
        activity.pb_wait.setVisibility(View.VISIBLE);
        mAPIService.getUserVoucherList(sessionId,getUserVoucherListRequest).enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
                // Hidden before any checks so that a non-2xx reply or a null body still clears the
                // indicator.
                activity.pb_wait.setVisibility(View.GONE);
                // A non-2xx reply or a null body falls through with no change to the screen.
                if(response.isSuccessful()){

                    GetUserVoucherListResponse getUserVoucherListResponse = response.body();
                    if(getUserVoucherListResponse != null){
                        if (getUserVoucherListResponse.status == -5) {
                        } else if (getUserVoucherListResponse.status == -1) {
                        } else if (getUserVoucherListResponse.status == 1) {
                            ArrayList<UserVoucher> voucher_list = getUserVoucherListResponse.voucher_list;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
                // Network or parse failures only hide the indicator; nothing is retried or
                // reported.
                activity.pb_wait.setVisibility(View.GONE);
            }
        });

    }

}
