package com.jalridor.pos.manage.fragment.manageFra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FlowLayoutManager;
import com.jalridor.pos.common.MingRecyclerView;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.MyPullDownLayout;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.dine.dinebean.Collect;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.MemberLevelActivity;
import com.jalridor.pos.manage.MemberTagActivity;
import com.jalridor.pos.manage.adapter.FragmentAdapter;
import com.jalridor.pos.manage.adapter.LevelTagGroupAdapter;
import com.jalridor.pos.manage.adapter.MemberAdapter;
import com.jalridor.pos.manage.adapter.MemberLevelAdapter;
import com.jalridor.pos.manage.adapter.MemberTagAdapter;
import com.jalridor.pos.manage.adapter.StoreVoucherAdapter;
import com.jalridor.pos.manage.adapter.StorganiserUserAdapter;
import com.jalridor.pos.manage.bean.AddKeyword;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.CalTotalPriceCount;
import com.jalridor.pos.manage.bean.DeleteKeyword;
import com.jalridor.pos.manage.bean.DoTypeBean;
import com.jalridor.pos.manage.bean.EditKeyword;
import com.jalridor.pos.manage.bean.GetKeywordList;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GiveKeyword;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.manage.bean.KeywordMemappLis;
import com.jalridor.pos.manage.bean.LevelTagGroupBean;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberListRequest;
import com.jalridor.pos.manage.bean.MemberListResponse;
import com.jalridor.pos.manage.bean.MemberSearchUserid;
import com.jalridor.pos.manage.bean.MemberSort;
import com.jalridor.pos.manage.bean.MemberTag;
import com.jalridor.pos.manage.bean.MemberUseridDo;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.SortOrderKeyword;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.bean.StorganiserUser;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.manage.fragment.MemberBaseFragment;
import com.jalridor.pos.manage.fragment.MemberPurchaseFragment;
import com.jalridor.pos.manage.fragment.MemberVoucherFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be built with the two-argument constructor: the no-argument one leaves context,
 * mAPIService, gson and the session fields null, and onCreateView and every request method read
 * them.
 */
public class MemberManageFragment extends BasePosFragment implements View.OnClickListener {
    /**
     * Handler message code that stops the member list's XRefreshView and clears its footer;
     * REFRESH_FIRST2 does the same for the level/tag group list. Both also dismiss the shared wait
     * dialog.
     */
    private static final int REFRESH_FIRST = 1;
    private static final int REFRESH_FIRST2 = 2;
    /**
     * True from the start to the end of an open or close animation of ll_top; openTopView and
     * closeTopView return at once while it is set, so a scroll cannot start a second slide halfway
     * through the first.
     */
    boolean animationNow;
    public ManageActivity context;
    public WaitDialog waitDialog;
    public APIService mAPIService;
    public StoreVoucherDialog storeVoucherDialog;
    private Gson gson;
    private SessionManager sessionManager;
    public String sessionId;
    public String userId;
    private RadioGroup rg_sort, rg_hyzt;
    public MemberPurchaseFragment userPucharseFragment, memberPucharseFragment;
    private ViewPager purcharseMemberViewPager;
    private ViewPager memberInfoViewPager;
    private FragmentAdapter fragmentAdapter_purchaseHistory;
    public ProgressBar pb_wait;
    /**
     * memclass_id sent as the level filter. A pseudo entry with an id of zero or less sets it to
     * -1 when tapped, but the first load copies the first entry's id into it unchanged.
     */
    private int member_level_id = -1;
    /**
     * Sort choice from alSortType: 0, 1 or 2, sent as sort_type by both list queries.
     */
    private int sortType;
    /**
     * Validity filter from alSortHyzt (0 unrestricted, 1 normal, 2 expired), sent as hyzt by both
     * list queries.
     */
    private int hyzt;
    private ArrayList<MemberSort> alSortType = new ArrayList<>();
    private SelectPopupWindow popupWindow_member_level, popupWindow_sorttype, popupWindow_hyzt;
    private ArrayList<MemberSort> alSortHyzt = new ArrayList<>();
    private TextView tv_member_level, tv_sorttype, tv_hyzt,
            tv_current_member, tv_new_member;
    private EditText et_search;
    public TextView btn_info, btn_voucher, btn_purchase, tv_give;
    private TextView tv_level_manage, tv_givevoucher;
    private LinearLayout ll_layout_memberinfo;
    private LinearLayout ll_pre_memberinfo, ll_next_memberinfo, ll_layout_purchasehistory;
    private LinearLayout ll_pre_purchasehistory, ll_next_purchasehistory;
    private RecyclerView rv_tag;
    public MemberBaseFragment userInfoFragment;
    public MemberVoucherFragment userVoucherFragment, memberVoucherFragment;
    public MemberLevelAdapter memberLevelAdapter;
    public MemberTagAdapter memberTagAdapter;
    public MemberTagActivity memberTagActivity;
    public UserVoucher userStampaTitle;
    public UserVoucher userCouponTitle;
    public UserVoucher userTicketsTitle;
    public UserVoucher userCardTitle;
    private StoreVoucherAdapter storeVoucherAdapter;
    /**
     * Member whose data the right pane shows; set to the first row of each fresh query and
     * replaced by doSelect and reFreshMemberInList.
     */
    public MemberApplyList.MemberApplyBean selectedMember;
    /**
     * The member that was selected just before the last doSelect, looked up in alTheMember with
     * equals.
     */
    public MemberApplyList.MemberApplyBean preSelectedMember;
    public MemberAdapter memberAdapter;
    /**
     * Rows behind memberAdapter; a fresh query clears it first, while a load-more appends the next
     * page to it.
     */
    private ArrayList<MemberApplyList.MemberApplyBean> alTheMember = new ArrayList<>();
    /**
     * False for a fresh query (page 1 requested, list cleared); true for pull-up paging, which
     * sends the stored page and appends the result.
     */
    private boolean isLoadMore;
    private PromptDialog promptDialog;
    public String userIcon;
    private String str_no_data, str_no_more_data;
    // 对应某一个标签的某一个等级的页码
    private int page = 1;
    private XRefreshView xRefreshView, xRefreshView_memberinfo;
    private XRefreshView xRefreshView_leveltaggroup;
    private RecyclerView rv_leveltag_group;
    private RecyclerView rv_level;
    private RecyclerView rv_storganiser;
    private LevelTagGroupAdapter levelTagGroupAdapter;
    private RecyclerView rv_storeVoucher;
    /**
     * memclass_id of the current level sent as cate_id, pseudo ids included, unlike
     * member_level_id which becomes -1 for them.
     */
    private int cate_id;
    private LinearLayout ll_ll;
    RelativeLayout ll_top, rl_middle;
    private LinearLayout ll_middle, ll_left, ll_right;
    /**
     * Measured height of ll_top; it is ll_middle's top margin while the panel is shown and,
     * together with mydp, the distance the panel slides up.
     */
    int marginTop;
    MyPullDownLayout pullDownLayout;
    /**
     * 15dp in pixels, added to marginTop so the panel slides fully out of view. For example, at a
     * density of 2, 15dp gives 30px, and a 200px panel moves to -230.
     */
    private int mydp;
    private LinearLayout ll_layout_bindstorganiser;
    private EditText et_search_storganiser;
    private TextView tv_search_storganiser, tv_user_name;
    private StorganiserUserAdapter storganiserUserAdapter;
    private Button btn_scale_memberinfo, btn_scale_purchasehistory;
    private ArrayList<StoreVoucher> alStoreVoucher = new ArrayList<>();
    private String base_curr;
    private ArrayList<StorganiserUser> alStorganiserUser = new ArrayList<>();
    private FragmentAdapter fragmentAdapter_memberInfo;
    private ArrayList<LevelTagGroupBean> alLevelTagGroup = new ArrayList<>();
    /**
     * Total page count from the last successful response; a load-more whose page is 0 or above it
     * sends no request.
     */
    private int pagenum;
    private int color_9B9B9B, color_FFA718;

    public MemberManageFragment() {
    }

    public MemberManageFragment(ManageActivity context, APIService mAPIService) {
        this.context = context;
        this.waitDialog = context.waitDialog;
        this.mAPIService = mAPIService;
        // Makes the instance reachable through CommonFileds; the voucher-tip and pager listeners
        // below read selectedMember through this field.
        CommonFileds.memberManageFragment = this;
        mydp = CommonUtils.dip2px(context, 15);
        gson = new Gson();
        sessionManager = SessionManager.getInstance(context);
        // The session id goes as the first argument of every API call, and id_user fills each
        // request's userid; both are read only once here.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        Resources resources = context.getResources();
        color_9B9B9B = resources.getColor(R.color.color_9B9B9B);
        color_FFA718 = resources.getColor(R.color.color_FFA718);
    }

    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_member_manage, container, false);
        // Runs before initNecessary, and it needs no views; it only needs the wait dialog and the
        // current store.
        calTotalPriceCount();
        initNecessary();
        return parentView;
    }

    /**
     * The order matters. memberCate's response (started in doMemberLevel) calls initMemberLevel,
     * which needs levelTagGroupAdapter from doLevelTagGroup and memberAdapter from doMember.
     * Because the response arrives later on the main thread, both exist by then.
     */
    private void initNecessary() {
        initValue();
        initView();
        initPurchaseViewPager();
        doLevelTagGroup();
        doMemberLevel();
        doMember();
        getStoreVoucherList();
    }

    /**
     * The group list allows pull-to-refresh only, with no paging. Its rows are either group
     * headers (title set), which expand or collapse when tapped, or single pseudo-level entries
     * (level set), which act as filters.
     */
    private void doLevelTagGroup() {
        xRefreshView_leveltaggroup = parentView.findViewById(R.id.xRefreshView_leveltaggroup);
        xRefreshView_leveltaggroup.setPullRefreshEnable(true);
        xRefreshView_leveltaggroup.setPullLoadEnable(false);
        xRefreshView_leveltaggroup.setMoveForHorizontal(false);
        xRefreshView_leveltaggroup.setAutoLoadMore(false);
        xRefreshView_leveltaggroup.setPinnedTime(1000);
        xRefreshView_leveltaggroup.setXRefreshViewListener(simpleXRefreshListener_leveltaggroup);
        rv_leveltag_group = parentView.findViewById(R.id.rv_leveltag_group);
        LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rv_leveltag_group.setLayoutManager(lm);
        levelTagGroupAdapter = new LevelTagGroupAdapter(context, alLevelTagGroup);
        rv_leveltag_group.setAdapter(levelTagGroupAdapter);
        levelTagGroupAdapter.setOnItemClickListener(new LevelTagGroupAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LevelTagGroupBean lt = alLevelTagGroup.get(position);
                // A header row only toggles isExpand and redraws; a row without a title but with a
                // level behaves like a level tap.
                if (lt.title != null) {
                    lt.isExpand = !lt.isExpand;
                    levelTagGroupAdapter.notifyDataSetChanged();
                } else {
                    if (lt.level != null) {
                        doAfterItemClick(lt.level);
                    }
                }
            }
        });
    }

    /**
     * Accepts a MemberLevel.Level or a MemberTag and switches the list mode; the other mode's
     * selection is set to null, so reGetMemberList follows the new choice.
     */
    public void doAfterItemClick(Object o) {
        if (o instanceof MemberLevel.Level) {
            MemberLevel.Level level = (MemberLevel.Level) o;
            currentTag = null;
            currentLevel = level;
            // For example, memclass_id 5 shows the level name and filters on 5, while a pseudo
            // entry such as -2 clears the label and sends -1 as memclass_id but still -2 as
            // cate_id.
            if (currentLevel.memclass_id > 0) {
                tv_member_level.setText(currentLevel.memclassname);
                member_level_id = currentLevel.memclass_id;
            } else {
                tv_member_level.setText("");
                member_level_id = -1;
            }
            cate_id = currentLevel.memclass_id;
            typeId = currentLevel.type_id;
            // The filter bar is shown only in level mode and hidden in tag mode.
            ll_ll.setVisibility(View.VISIBLE);
            isLoadMore = false;
            memberList();
        } else if (o instanceof MemberTag) {
            MemberTag memberTag = (MemberTag) o;
            currentLevel = null;
            currentTag = memberTag;
            typeId = memberTag.type_id;
            ll_ll.setVisibility(View.GONE);
            isLoadMore = false;
            keywordMemappLis(memberTag);
        }
        // Posted so that ll_top is measured after the ll_ll visibility change has been laid out;
        // then ll_middle is pushed below it, and the panel is shown again with a 1 ms animation.
        ll_top.post(new Runnable() {
            @Override
            public void run() {
                marginTop = ll_top.getHeight();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                rlp.topMargin = marginTop;
                openTopView(1);
                ll_middle.setLayoutParams(rlp);
            }
        });
        // All three adapters are redrawn so the highlighted level or tag matches currentLevel and
        // currentTag.
        levelTagGroupAdapter.notifyDataSetChanged();
        memberLevelAdapter.notifyDataSetChanged();
        memberTagAdapter.notifyDataSetChanged();
    }


    private void initValue() {
        str_no_data = context.getString(R.string.str_no_data);
        str_no_more_data = context.getString(R.string.xrefreshview_footer_hint_complete);
    }

    private void initView() {
        rl_middle = parentView.findViewById(R.id.rl_middle);
        ll_top = parentView.findViewById(R.id.ll_top);
        ll_ll = parentView.findViewById(R.id.ll_ll);
        rv_level = parentView.findViewById(R.id.rv_level);
        tv_level_manage = parentView.findViewById(R.id.tv_level_manage);
        et_search = parentView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(keywordWatcher);
        tv_member_level = parentView.findViewById(R.id.tv_member_level);
        tv_member_level.setText("");
        tv_sorttype = parentView.findViewById(R.id.tv_sorttype);
        tv_sorttype.setText("");
        tv_hyzt = parentView.findViewById(R.id.tv_hyzt);
        tv_hyzt.setText("");
        initPopupWindow();
        tv_member_level.setOnClickListener(memberlevel_listener);
        tv_sorttype.setOnClickListener(memberlevel_listener);
        tv_hyzt.setOnClickListener(memberlevel_listener);
        tv_level_manage.setOnClickListener(memberlevel_listener);
        ll_left = parentView.findViewById(R.id.ll_left);
        ll_middle = parentView.findViewById(R.id.ll_middle);
        ll_right = parentView.findViewById(R.id.ll_right);

        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {
            }

            @Override
            public void confirm(int flag) {
            }

            @Override
            public void cancel() {
            }
        });
        initBindStorganiserView();
    }

    /**
     * Each popup starts empty and gets its list from updateData each time it opens. The level
     * popup changes only the level filter and calls memberList directly, while the sort and status
     * popups go through reGetMemberList, so they also apply in tag mode.
     */
    private void initPopupWindow() {
        // 初始化会员等级筛选条件选中
        popupWindow_member_level = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_member_level.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                if (object instanceof MemberLevel.Level) {
                    MemberLevel.Level level = (MemberLevel.Level) object;
                    tv_member_level.setText(level.memclassname);
                    member_level_id = level.memclass_id;
                    isLoadMore = false;
                    memberList();
                }
            }
        });
        // 初始化排序方式筛选条件选中
        initSort("sorttype");
        popupWindow_sorttype = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_sorttype.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                MemberSort sort = (MemberSort) object;
                tv_sorttype.setText(sort.sortName);
                sortType = sort.sortValue;
                isLoadMore = false;
                reGetMemberList();
            }
        });
        // 初始化会员有效状态筛选条件选中
        initSort("hyzt");
        popupWindow_hyzt = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_hyzt.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                MemberSort sort = (MemberSort) object;
                tv_hyzt.setText(sort.sortName);
                hyzt = sort.sortValue;
                isLoadMore = false;
                reGetMemberList();
            }
        });
    }

    /**
     * 初始化筛选条件列表
     */
    private void initSort(String flag) {
        // Values sent to the server: status 0 unrestricted, 1 normal, 2 expired; sort 0 default, 1
        // turnover, 2 visit count. Each call clears its list first, so repeated calls do not
        // duplicate entries.
        if (flag.equals("hyzt")) {
            alSortHyzt.clear();
            alSortHyzt.add(new MemberSort("不限", 0));
            alSortHyzt.add(new MemberSort("正常", 1));
            alSortHyzt.add(new MemberSort("过期", 2));
        } else if (flag.equals("sorttype")) {
            alSortType.clear();
            alSortType.add(new MemberSort("默认", 0));
            alSortType.add(new MemberSort("营业额", 1));
            alSortType.add(new MemberSort("光顾次数", 2));
        }
    }

    View.OnClickListener memberlevel_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_member_level:
                    // The level popup opens only while the current selection is a pseudo entry
                    // with a negative id; under a real level, or under id 0, the level filter
                    // stays fixed.
                    if (currentLevel != null && currentLevel.memclass_id < 0) {
                        popupWindow_member_level.updateData(alMemberLevel, member_level_id);
                        popupWindow_member_level.showPopupWindow(tv_member_level);
                    }
                    break;
                case R.id.tv_sorttype:
                    popupWindow_sorttype.updateData(alSortType, sortType);
                    popupWindow_sorttype.showPopupWindow(tv_sorttype);
                    break;
                case R.id.tv_hyzt:
                    popupWindow_hyzt.updateData(alSortHyzt, hyzt);
                    popupWindow_hyzt.showPopupWindow(tv_hyzt);
                    break;
                case R.id.tv_level_manage:
                    gotoLevelManageActivity();
                    break;
            }
        }
    };

    /**
     * 根据当前页设置选项卡的选中样式
     */
    private void setBtnInfoTab() {
        // Resets all three tabs to grey and not bold, then highlights the tab at the pager's
        // current index: 0 info, 1 vouchers, 2 purchases.
        TextPaint tp_info = btn_info.getPaint();
        TextPaint tp_voucher = btn_voucher.getPaint();
        TextPaint tp_purchase = btn_purchase.getPaint();
        tp_info.setFakeBoldText(false);
        tp_voucher.setFakeBoldText(false);
        tp_purchase.setFakeBoldText(false);
        btn_info.setTextColor(color_9B9B9B);
        btn_voucher.setTextColor(color_9B9B9B);
        btn_purchase.setTextColor(color_9B9B9B);
        int currentItem = memberInfoViewPager.getCurrentItem();
        if (currentItem == 0) {
            btn_info.setTextColor(color_FFA718);
            tp_info.setFakeBoldText(true);
        } else if (currentItem == 1) {
            btn_voucher.setTextColor(color_FFA718);
            tp_voucher.setFakeBoldText(true);
        } else if (currentItem == 2) {
            btn_purchase.setTextColor(color_FFA718);
            tp_purchase.setFakeBoldText(true);
        }
    }

    View.OnClickListener memberInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_info:
                    memberInfoViewPager.setCurrentItem(0);
                    break;
                case R.id.btn_voucher:
                    memberInfoViewPager.setCurrentItem(1);
                    break;
                case R.id.btn_purchase:
                    memberInfoViewPager.setCurrentItem(2);
                    break;
                // 签面值优惠券
                case R.id.tv_give:
                    // storeVoucherDialog and selectedMember must already exist; both are set only
                    // after the first successful member list, and the tip is formatted with the
                    // member's name.
                    String str_stamp_tips = context.getString(R.string.str_stamp_tips1, CommonFileds.memberManageFragment.selectedMember.name);
                    storeVoucherDialog.showDialog(null, str_stamp_tips);
                    break;
            }
        }
    };

    View.OnClickListener memberinfo_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Maps each action view to the review dialog's flag: 1 approve, -1 refuse, 2 change,
            // -2 remove; both edit views open the edit dialog for the selected member.
            switch (v.getId()) {
                case R.id.tv_check_edit:
                case R.id.tv_pass_edit:
                    context.updateOrNewMemberMDialog.showDialog(MemberManageFragment.this, selectedMember);
                    break;
                case R.id.tv_check_pass:
                    context.reviewMemberMDialog.showDialog(MemberManageFragment.this, selectedMember, 1);
                    break;
                case R.id.tv_check_refuse:
                    context.reviewMemberMDialog.showDialog(MemberManageFragment.this, selectedMember, -1);
                    break;
                case R.id.tv_pass_change:
                    context.reviewMemberMDialog.showDialog(MemberManageFragment.this, selectedMember, 2);
                    break;
                case R.id.tv_pass_remove:
                    context.reviewMemberMDialog.showDialog(MemberManageFragment.this, selectedMember, -2);
                    break;
            }
        }
    };

    View.OnClickListener purchasehistory_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_givevoucher) {
                String str_stamp_tips = context.getString(R.string.str_stamp_tips1, CommonFileds.memberManageFragment.selectedMember.name);
                storeVoucherDialog.showDialog(null, str_stamp_tips);
            }
        }
    };

    /**
     * Returns early once built, so the three pages are created only once. Their order (info,
     * vouchers, purchases) must match the indices used by setBtnInfoTab, memberInfoClickListener,
     * switchRight and refreshRight.
     */
    private void initMemberInfoViewPager() {
        if (memberInfoViewPager != null) {
            return;
        }
        pb_wait = parentView.findViewById(R.id.pb_wait_purchase);
        btn_info = parentView.findViewById(R.id.btn_info);
        btn_voucher = parentView.findViewById(R.id.btn_voucher);
        btn_purchase = parentView.findViewById(R.id.btn_purchase);
        tv_give = parentView.findViewById(R.id.tv_give);

        btn_info.setOnClickListener(memberInfoClickListener);
        btn_voucher.setOnClickListener(memberInfoClickListener);
        btn_purchase.setOnClickListener(memberInfoClickListener);
        tv_give.setOnClickListener(memberInfoClickListener);

        CommonUtils.setWaterRippleForView(context, tv_give);
        // 滑动页面
        memberInfoViewPager = (ViewPager) parentView.findViewById(R.id.vp_member_info);
        List<Fragment> fragmentList = new ArrayList<>();
        userInfoFragment = new MemberBaseFragment(context);
        // This reassigns userVoucherFragment and userPucharseFragment, which initPurchaseViewPager
        // also sets; after both have run, the fields point to this pager's instances, and
        // giveUserVoucher and switchRight use those.
        userVoucherFragment = new MemberVoucherFragment(context);
        userPucharseFragment = new MemberPurchaseFragment(context);
        fragmentList.add(userInfoFragment);
        fragmentList.add(userVoucherFragment);
        fragmentList.add(userPucharseFragment);
        fragmentAdapter_memberInfo = new FragmentAdapter(context.getSupportFragmentManager(), fragmentList);
        memberInfoViewPager.setAdapter(fragmentAdapter_memberInfo);

        // A limit of 5 is above the page count, so the ViewPager keeps all three page fragments
        // alive while the user switches tabs.
        memberInfoViewPager.setOffscreenPageLimit(5);
        memberInfoViewPager.setCurrentItem(0);
        TextPaint tp_info = btn_info.getPaint();
        btn_info.setTextColor(color_FFA718);
        tp_info.setFakeBoldText(true);
        // Any page change, by swipe or by setCurrentItem, restyles the tab labels.
        memberInfoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                setBtnInfoTab();
            }
        });
    }

    /**
     * Built once, from initNecessary. Page 0 shows the selected member's vouchers and page 1 their
     * purchases, and choosing page 1 also refreshes the purchase list. The headings read
     * selectedMember through CommonFileds.
     */
    private void initPurchaseViewPager() {
        if (purcharseMemberViewPager != null) {
            return;
        }
        pb_wait = parentView.findViewById(R.id.pb_wait_purchase);
        purcharseMemberViewPager = (ViewPager) parentView.findViewById(R.id.vp_purcharse_member);
        List<Fragment> fragmentList = new ArrayList<>();
        userVoucherFragment = new MemberVoucherFragment(context);
        userPucharseFragment = new MemberPurchaseFragment(context);
        fragmentList.add(userVoucherFragment);
        fragmentList.add(userPucharseFragment);
        fragmentAdapter_purchaseHistory = new FragmentAdapter(context.getSupportFragmentManager(), fragmentList);
        purcharseMemberViewPager.setAdapter(fragmentAdapter_purchaseHistory);

        purcharseMemberViewPager.setCurrentItem(0);
        purcharseMemberViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tv_user_name.setText(context.getString(R.string.str_member_vouchers, CommonFileds.memberManageFragment.selectedMember.name));
                } else {
                    tv_user_name.setText(context.getString(R.string.str_member_purcharse, CommonFileds.memberManageFragment.selectedMember.name));
                    userPucharseFragment.refreshRecycleview();
                }
            }
        });
    }


    private void doMemberLevel() {
        initLevelLableRecycleView();
            // Sets ll_middle's top margin once ll_top has its measured height, the same step
            // doAfterItemClick repeats after a selection.
            ll_top.post(new Runnable() {
                @Override
                public void run() {
                    marginTop = ll_top.getHeight();
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                    rlp.topMargin = marginTop;
                    ll_middle.setLayoutParams(rlp);
                }
            });
        // Starts the category request whose response builds the level groups, loads the tags and
        // runs the first member query.
        memberCate(true);
    }

    /**
     * Called from both the success and failure callbacks of memberCate, so each category reload
     * builds a new tag adapter and listener and fetches the tags again. The FlowLayoutManager
     * wraps the tag chips onto several lines.
     */
    private void doMemberTag() {
        rv_tag = parentView.findViewById(R.id.rv_tag);
        rv_tag.setHasFixedSize(true);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        memberTagAdapter = new MemberTagAdapter(context, alMemberTag);
        rv_tag.setLayoutManager(flowLayoutManager);
        rv_tag.setAdapter(memberTagAdapter);
        memberTagAdapter.setOnItemClickListener(new MemberTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                MemberTag memberTag = alMemberTag.get(position);
                // The entry flagged isManageIcon opens the tag manager instead of filtering.
                if (memberTag.isManageIcon) {
                    gotoTagManageActivity();
                    setTopLayoutParams();
                } else {
                    isLoadMore = false;
                    currentLevel = null;
                    currentTag = memberTag;
                    typeId = memberTag.type_id;
                    memberLevelAdapter.notifyDataSetChanged();
                    memberTagAdapter.notifyDataSetChanged();
                    keywordMemappLis(memberTag);
                    setTopLayoutParams();
                }
            }
        });
        getKeywordList(false);
    }

    public void gotoTagManageActivity() {
        Intent intent = new Intent(context, MemberTagActivity.class);
        Bundle bundle = new Bundle();
        // Passes the full tag list, manage entry included, as the Serializable extra data.
        bundle.putSerializable("data", alMemberTag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A null list becomes empty. The code treats index 4 of alLevelTagGroup as the tag group,
     * which holds when three pseudo-level rows and the level group come before it. On a reload
     * without memberCate, remove(4) drops the old tag group before the new one is appended at 4;
     * when fewer than five groups exist, the IndexOutOfBoundsException is caught and printed.
     */
    private void initMemberTag(ArrayList<MemberTag> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        memberTagAdapter.updateData(items);
        try {
            alLevelTagGroup.remove(4);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        LevelTagGroupBean lt = new LevelTagGroupBean();
        lt.title = "标签";
        lt.alTag = items;
        alLevelTagGroup.add(lt);
        levelTagGroupAdapter.notifyDataSetChanged();
    }

    private void doMember() {
        initMemberXRefreshView();
    }

    /**
     * Splits the server's levels: ids above 0 are real levels and go into alMemberLevel, while
     * each other entry becomes its own row in alLevelTagGroup. Every level gets type_id
     * "level,<id>" and is kept in alMemberLevelAll in server order. For example, ids [-2, 0, 5, 7]
     * give rows -2 and 0, then the level group holding 5 and 7.
     */
    private void initMemberLevel(ArrayList<MemberLevel.Level> theAlMemberLevelAll, boolean getMemberList) {
        alMemberLevelAll.clear();
        alMemberLevel.clear();
        for (MemberLevel.Level level : theAlMemberLevelAll) {
            if (level.memclass_id > 0) {
                alMemberLevel.add(level);
            } else {
                LevelTagGroupBean lt = new LevelTagGroupBean();
                lt.level = level;
                alLevelTagGroup.add(lt);
            }
            level.type_id = "level,"+level.memclass_id;
            alMemberLevelAll.add(level);
        }
        // Only the first load picks a selection (the first entry overall, pseudo or not); later
        // reloads keep the existing currentLevel or currentTag.
        if (isFirst) {
            currentLevel = alMemberLevelAll.get(0);
            cate_id = member_level_id = currentLevel.memclass_id;
            typeId = currentLevel.type_id;
        }
        isFirst = false;
        isLoadMore = false;
        // Runs the member query before the level group is appended, so the request goes out with
        // the filters just set.
        reGetMemberList();
        memberLevelAdapter.notifyDataSetChanged();
        // The group holds alMemberLevel itself, so later changes to that list show up in this row
        // when it is redrawn.
        LevelTagGroupBean lt = new LevelTagGroupBean();
        lt.title = "等级";
        lt.alLevel = alMemberLevel;
        alLevelTagGroup.add(lt);
        levelTagGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Real levels only (memclass_id above 0); passed to the level popup and to
     * MemberLevelActivity.
     */
    public ArrayList<MemberLevel.Level> alMemberLevel = new ArrayList<>();
    /**
     * Pseudo and real levels in server order; this list backs the horizontal level strip, and its
     * first entry is the fallback selection.
     */
    private ArrayList<MemberLevel.Level> alMemberLevelAll = new ArrayList<>();
    /**
     * At most one of currentLevel and currentTag is usually set; reGetMemberList checks
     * currentLevel first, so a level wins if both are set.
     */
    public MemberLevel.Level currentLevel;
    public ArrayList<MemberTag> alMemberTag = new ArrayList<>();
    public MemberTag currentTag;
    /**
     * "level,<memclass_id>" for levels, or the tag's own type_id in tag mode.
     */
    public String typeId;

    /**
     * Appends locally for an immediate redraw; operMemberTagGroupForLevel then reloads the
     * categories from the server, which rebuilds these lists.
     */
    public void addMemberLevel(MemberLevel.Level thelevel) {
        alMemberLevelAll.add(thelevel);
        alMemberLevel.add(thelevel);
        memberLevelAdapter.notifyDataSetChanged();
        operMemberTagGroupForLevel(thelevel, "add");
    }

    /**
     * Removes the real levels and keeps the pseudo ones at the front, then appends the new order
     * and rebuilds alMemberLevel. For example, all [-2, 0, 5, 7] with new order [7, 5] becomes
     * [-2, 0, 7, 5]; currentLevel is then the -2 entry, while cate_id and member_level_id become
     * 7.
     */
    public void sortMemberLevel(ArrayList<MemberLevel.Level> theAlMemberLevel) {
        Iterator<MemberLevel.Level> iterator = alMemberLevelAll.iterator();
        while (iterator.hasNext()) {
            MemberLevel.Level level = iterator.next();
            if (level.memclass_id > 0) {
                iterator.remove();
            }
        }
        alMemberLevelAll.addAll(theAlMemberLevel);
        alMemberLevel.clear();
        for (MemberLevel.Level level : alMemberLevelAll) {
            if (level.memclass_id > 0) {
                alMemberLevel.add(level);
            }
        }
        currentLevel = alMemberLevelAll.get(0);
        cate_id = member_level_id = alMemberLevel.get(0).memclass_id;
        typeId = currentLevel.type_id;
        memberLevelAdapter.notifyDataSetChanged();
        rv_level.scrollToPosition(0);
        operMemberTagGroupForLevel(alMemberLevel, "sort");
    }

    /**
     * Matches by memclass_id, not by object, and removes only the first match from each list; the
     * member-level label is cleared because the removed level may have been the one shown.
     */
    public void removeMemberLevel(MemberLevel.Level thelevel) {
        Iterator<MemberLevel.Level> iterator = alMemberLevelAll.iterator();
        while (iterator.hasNext()) {
            MemberLevel.Level level = iterator.next();
            if (thelevel.memclass_id == level.memclass_id) {
                iterator.remove();
                break;
            }
        }
        tv_member_level.setText("");
        iterator = alMemberLevel.iterator();
        while (iterator.hasNext()) {
            MemberLevel.Level level = iterator.next();
            if (thelevel.memclass_id == level.memclass_id) {
                iterator.remove();
                break;
            }
        }
        // The selection falls back to the first entry overall, with the first remaining real level
        // as the filter, or that first entry's id once no real level remains.
        currentLevel = alMemberLevelAll.get(0);
        cate_id = member_level_id = alMemberLevel.isEmpty() ? currentLevel.memclass_id : alMemberLevel.get(0).memclass_id;
        typeId = currentLevel.type_id;
        memberLevelAdapter.notifyDataSetChanged();
        rv_level.scrollToPosition(0);
        operMemberTagGroupForLevel(thelevel, "del");
    }

    /**
     * Updates name, brief and description in place. Because both lists hold the same Level
     * objects, alMemberLevel sees the change too, and the label is set to the new name.
     */
    public void updateMemberLevel(MemberLevel.Level thelevel) {
        for (MemberLevel.Level level : alMemberLevelAll) {
            if (thelevel.memclass_id == level.memclass_id) {
                level.memclassname = thelevel.memclassname;
                level.memclassbrief = thelevel.memclassbrief;
                level.memclassdesc = thelevel.memclassdesc;
                break;

            }
        }
        tv_member_level.setText(thelevel.memclassname);
        memberLevelAdapter.notifyDataSetChanged();
        operMemberTagGroupForLevel(thelevel, "edit");
    }

    /**
     * Redraws group row 3 (the level group when three pseudo rows come first), then
     * memberCate(true) reloads the categories, which clears and rebuilds every group and the tags.
     */
    public void operMemberTagGroupForLevel(Object obj, String oper) {
        levelTagGroupAdapter.notifyItemChanged(3);
        memberCate(true);
    }

    public void operMemberTagGroupForTag(String oper) {
        // Only sort copies the manager's order into the tag group at index 4, which needs
        // memberTagActivity to be set; add, edit and del only redraw that row and rely on the
        // getKeywordList that follows.
        if (oper.equals("sort")) {
            LevelTagGroupBean lt = alLevelTagGroup.get(4);
            lt.alTag.clear();
            lt.alTag.addAll(memberTagActivity.alManageTag);
        }
        levelTagGroupAdapter.notifyItemChanged(4);
    }

    /**
     * A tap applies the same level selection as doAfterItemClick's level branch, but without
     * changing ll_ll or re-measuring the top panel. Any exception thrown while handling the tap is
     * printed and does not propagate.
     */
    private void initLevelLableRecycleView() {
        LinearLayoutManager ms = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_level.setLayoutManager(ms);
        memberLevelAdapter = new MemberLevelAdapter(context, alMemberLevelAll);
        memberLevelAdapter.notifyDataSetChanged();
        rv_level.setAdapter(memberLevelAdapter);
        rv_level.addOnItemTouchListener(new RecyclerItemClickListener(context, rv_level, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                try {
                    currentTag = null;
                    currentLevel = alMemberLevelAll.get(position);
                    if (currentLevel.memclass_id > 0) {
                        tv_member_level.setText(currentLevel.memclassname);
                        member_level_id = currentLevel.memclass_id;
                    } else {
                        tv_member_level.setText("");
                        member_level_id = -1;
                    }
                    cate_id = currentLevel.memclass_id;
                    typeId = currentLevel.type_id;
                    memberLevelAdapter.notifyDataSetChanged();
                    memberTagAdapter.notifyDataSetChanged();
                    isLoadMore = false;
                    setTopLayoutParams();
                    memberList();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void initPullDownLayout() {
        pullDownLayout = parentView.findViewById(R.id.pulldown_layout);
    }

    /**
     * Sets pullDownLayout's top margin to 0 and asks for a new layout so the change takes effect.
     */
    private void setPullDownLayoutParams() {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) pullDownLayout.getLayoutParams();
        params1.topMargin = 0;
        pullDownLayout.requestLayout();
    }

    private void initMemberXRefreshView() {
        initPullDownLayout();
        tv_new_member = parentView.findViewById(R.id.tv_new_member);
        tv_new_member.setOnClickListener(memberListListener);
        tv_current_member = parentView.findViewById(R.id.tv_current_member);
        tv_current_member.setOnClickListener(memberListListener);
        xRefreshView = parentView.findViewById(R.id.xRefreshView);
        rv_member = parentView.findViewById(R.id.rv_member);
        final LinearLayoutManager lm_member = new LinearLayoutManager(context);
        rv_member.setLayoutManager(lm_member);
        // Scrolling down (dy > 0) hides the top panel and scrolling up shows it, each over 800 ms.
        // toolbarShow and animationNow make sure each change of direction starts at most one
        // slide.
        rv_member.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastVisibleItem  = lm_member.findFirstVisibleItemPosition();//获取第一个可见
                //newState 0是正常状态
                if (newState == 0 && rv_member.canScrollVertically(1)) {
                } else if (newState == 0 && !rv_member.canScrollVertically(-1)) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem  = lm_member.findFirstVisibleItemPosition();//获取第一个可见
                if (dy < 0) {
                    // 向上滚动
                    if ( !toolbarShow) {
                        if (!animationNow) {
                            openTopView(800);
                        }
                    }
                } else if (dy > 0) {
                    // 向下滚动
                    if ( toolbarShow) {
                        if (!animationNow) {
                            closeTopView();
                        }
                    }
                }
            }
        });
        memberAdapter = new MemberAdapter(context, alTheMember);
        memberAdapter.fragment = this;
        rv_member.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new MemberAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Selecting a row moves the highlight and refreshes the right pane for that member
                // while keeping the current tab.
                MemberApplyList.MemberApplyBean theMember = alTheMember.get(position);
                doSelect(theMember);
            }
        });
        // Pull-up paging is enabled here; onLoadMore in simpleXRefreshListener turns it into a
        // request for the stored page.
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * 打开顶部
     *
     * @param duration
     */
    private void openTopView(int duration) {
        if ( animationNow) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_top, "translationY", new float[]{-(marginTop + mydp), 0});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(duration);
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationNow = true;
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                rlp.topMargin = marginTop;
                ll_middle.setLayoutParams(rlp);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animationNow = false;
                toolbarShow = true;
            }
        });
        animatorSet.start();
    }

    /**
     * The reverse of openTopView over a fixed 800 ms: ll_middle's margin drops to 0 at the start
     * so the list takes the freed space, and toolbarShow turns false at the end.
     */
    private void closeTopView() {
        if (animationNow) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_top, "translationY", new float[]{0, -(marginTop + mydp)});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(800);
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationNow = true;
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                rlp.topMargin = 0;
                ll_middle.setLayoutParams(rlp);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animationNow = false;
                toolbarShow = false;
            }
        });
        animatorSet.start();
    }

    int mFirstY;
    int mCurrentY;
    boolean direction;
    /**
     * Starts true because the panel is visible at first; only the animation end handlers change
     * it.
     */
    boolean toolbarShow = true;

    /**
     * Before the first selection both fields are null, and keywordMemappLis(null) returns at its
     * currentTag check without sending a request.
     */
    public void reGetMemberList() {
        if (currentLevel != null) {
            memberList();
        } else {
            keywordMemappLis(currentTag);
        }
    }

    // 会员信息列表布局
    private MingRecyclerView rv_member;

    private void initBindStorganiserView() {
        ll_layout_bindstorganiser = parentView.findViewById(R.id.ll_layout_bindstorganiser);
        et_search_storganiser = parentView.findViewById(R.id.et_search_storganiser);
        tv_search_storganiser = parentView.findViewById(R.id.tv_search_storganiser);
        tv_search_storganiser.setOnClickListener(bindStorganiser_listener);
        initStorganiserUserRecycleView();
    }

    View.OnClickListener bindStorganiser_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_search_storganiser:
                    String key = "";
                    // Blank input sends nothing; the check trims, but the text is sent untrimmed,
                    // so "  " is skipped while " ab" goes out as " ab".
                    if (et_search_storganiser.getText() != null) {
                        key = et_search_storganiser.getText().toString();
                    }
                    if (key != null && key.trim().length() > 0) {
                        memberSearchUserid(key);
                    }
                    break;
            }
        }
    };

    /**
     * 绑定搜索用户列表
     */
    private void initStorganiserUserRecycleView() {
        rv_storganiser = parentView.findViewById(R.id.rv_storganiser);
        LinearLayoutManager ls = new LinearLayoutManager(context);
        rv_storganiser.setLayoutManager(ls);
        // selectedMember is still null at this point; switchRight sets the adapter's selectMember
        // before showing the binding pane.
        storganiserUserAdapter = new StorganiserUserAdapter(context, selectedMember, alStorganiserUser);
        rv_storganiser.setAdapter(storganiserUserAdapter);
    }

    /**
     * Built once; every pull and load option is switched off, so this XRefreshView only wraps the
     * member-info pane.
     */
    private void initMemberInfoXRefreshView() {
        if (xRefreshView_memberinfo != null) {
            return;
        }
        ll_layout_memberinfo = parentView.findViewById(R.id.ll_layout_memberinfo);
        xRefreshView_memberinfo = parentView.findViewById(R.id.xRefreshView_memberinfo);
        xRefreshView_memberinfo.setPullRefreshEnable(false);
        xRefreshView_memberinfo.setMoveForHorizontal(false);
        xRefreshView_memberinfo.setPullLoadEnable(false);
        xRefreshView_memberinfo.enableReleaseToLoadMore(false);
        xRefreshView_memberinfo.enableRecyclerViewPullUp(false);
        xRefreshView_memberinfo.enablePullUpWhenLoadCompleted(false);
        xRefreshView_memberinfo.setPreLoadCount(0);
    }

    /**
     * 初始化赠送优惠券对话框
     */
    public void initPurchaseHistoryView() {
        // Created once, after the first successful list; from the dialog's callback only the
        // chosen goods ids are passed to giveUserVoucher, for the currently selected member.
        if (storeVoucherDialog != null) {
            return;
        }
        storeVoucherDialog = new StoreVoucherDialog(context, alStoreVoucher);
        storeVoucherDialog.setListener(new StoreVoucherDialog.OnListener() {
            @Override
            public void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> alGoodsId) {
                giveUserVoucher(alGoodsId);
            }
        });
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {

        // When offline, the listener shows a toast and still posts REFRESH_FIRST so the spinner
        // stops. A pull-down starts again from page 1, while a pull-up keeps the stored page and
        // appends.
        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = false;
            page = 1;
            reGetMemberList();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = true;
            reGetMemberList();
        }
    };
    /**
     * Pulling the group list reloads the categories, which also reloads the tags and the member
     * list.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_leveltaggroup = new XRefreshView.SimpleXRefreshListener() {

        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(REFRESH_FIRST2, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = false;
            page = 1;
            memberCate(true);
        }
    };

    /**
     * 计算合计
     */
    public void calTotalPriceCount() {
        context.waitDialog.showDialog(null, false);
        CalTotalPriceCount.CalTotalPriceCountRequest request = new CalTotalPriceCount.CalTotalPriceCountRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        String s = gson.toJson(request);
        Call<BaseResponse> call = mAPIService.calTotalPriceCount(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse responseData = response.body();
                    if (responseData != null) {
                        MyToast.showToastInCenter(context, responseData.msg);
                        if (responseData.status == -5) {
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == -1) {
                        } else if (responseData.status == 1) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 获取分类
     */
    public void memberCate(final boolean getMemberList) {
        MemberLevel.MemberLevelRequest request = new MemberLevel.MemberLevelRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        Call<MemberLevel.MemberLevelResponse> call = mAPIService.memberCate(sessionId, request);
        call.enqueue(new Callback<MemberLevel.MemberLevelResponse>() {
            @Override
            public void onResponse(Call<MemberLevel.MemberLevelResponse> call, Response<MemberLevel.MemberLevelResponse> response) {
                if (response.isSuccessful()) {
                    MemberLevel.MemberLevelResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5) {
                            MyToast.showToastInCenter(context, responseData.msg);
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == -1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                        } else if (responseData.status == 1) {
                            alLevelTagGroup.clear();
                            initMemberLevel(responseData.list, getMemberList);
                            rv_leveltag_group.scrollToPosition(0);
                            doMemberTag();
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(REFRESH_FIRST2, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberLevel.MemberLevelResponse> call, Throwable t) {
                doMemberTag();
                handler.sendEmptyMessageDelayed(REFRESH_FIRST2, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * 获取标签列表
     */
    public void getKeywordList(final boolean regetAll) {
        GetKeywordList.GetKeywordListRequest request = new GetKeywordList.GetKeywordListRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        Call<GetKeywordList.GetKeywordListResponse> call = mAPIService.getKeywordList(sessionId, request);
        call.enqueue(new Callback<GetKeywordList.GetKeywordListResponse>() {
            @Override
            public void onResponse(Call<GetKeywordList.GetKeywordListResponse> call, Response<GetKeywordList.GetKeywordListResponse> response) {
                if (response.isSuccessful()) {
                    GetKeywordList.GetKeywordListResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5) {
                            MyToast.showToastInCenter(context, responseData.msg);
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == 1) {
                            initMemberTag(responseData.list);
                            if (regetAll) {
                                reGetMemberList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetKeywordList.GetKeywordListResponse> call, Throwable t) {
                String str = t.getMessage();
            }
        });
    }

    /**
     * 新增标签
     */
    public void addKeyWord(final String keywordcaption) {
        AddKeyword.AddKeywordRequest request = new AddKeyword.AddKeywordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keywordcaption = keywordcaption;
        Call<AddKeyword.AddKeywordResponse> call = mAPIService.addKeyword(sessionId, request);
        call.enqueue(new Callback<AddKeyword.AddKeywordResponse>() {
            @Override
            public void onResponse(Call<AddKeyword.AddKeywordResponse> call, Response<AddKeyword.AddKeywordResponse> response) {
                if (response.isSuccessful()) {
                    AddKeyword.AddKeywordResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.addTag(responseData.new_id, keywordcaption);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                operMemberTagGroupForTag("add");
                                getKeywordList(true);
                            } else if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
                                CommonFileds.manageActivity.memberTagMDialog.addTag(responseData.new_id, keywordcaption);
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddKeyword.AddKeywordResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 修改标签
     */
    public void editKeyWord(final String keywordcaption, MemberTag memberTagEdit) {
        EditKeyword.EditKeywordRequest request = new EditKeyword.EditKeywordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keywordtagid = memberTagEdit.keywordtagid;
        request.keywordcaption = keywordcaption;
        Call<EditKeyword.EditKeywordResponse> call = mAPIService.editKeyword(sessionId, request);
        call.enqueue(new Callback<EditKeyword.EditKeywordResponse>() {
            @Override
            public void onResponse(Call<EditKeyword.EditKeywordResponse> call, Response<EditKeyword.EditKeywordResponse> response) {
                if (response.isSuccessful()) {
                    EditKeyword.EditKeywordResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.editTag(keywordcaption);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                operMemberTagGroupForTag("edit");
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditKeyword.EditKeywordResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 删除标签
     */
    public void deleteKeyWord(MemberTag memberTagDelete, final int position) {
        DeleteKeyword.DeleteKeywordRequest request = new DeleteKeyword.DeleteKeywordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keywordtagid = memberTagDelete.keywordtagid;
        Call<DeleteKeyword.DeleteKeywordResponse> call = mAPIService.deleteKeyword(sessionId, request);
        call.enqueue(new Callback<DeleteKeyword.DeleteKeywordResponse>() {
            @Override
            public void onResponse(Call<DeleteKeyword.DeleteKeywordResponse> call, Response<DeleteKeyword.DeleteKeywordResponse> response) {
                if (response.isSuccessful()) {
                    DeleteKeyword.DeleteKeywordResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.deleteTag(position);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                currentLevel = null;
                                currentTag = alLevelTagGroup.get(4).alTag.get(0);
                                operMemberTagGroupForTag("del");
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DeleteKeyword.DeleteKeywordResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 标签排序
     */
    public void sortorderKeyword(ArrayList<MemberTag> alManageTagSort) {
        SortOrderKeyword.SortOrderKeywordRequest request = new SortOrderKeyword.SortOrderKeywordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        ArrayList<Integer> alKeywordtagid = new ArrayList<>();
        // The order sent is the managed list's new order.
        for (MemberTag memberTag : alManageTagSort) {
            alKeywordtagid.add(memberTag.keywordtagid);
        }
        request.keywordtagid_arr = alKeywordtagid;
        Call<SortOrderKeyword.SortOrderKeywordResponse> call = mAPIService.sortorderKeyword(sessionId, request);
        call.enqueue(new Callback<SortOrderKeyword.SortOrderKeywordResponse>() {
            @Override
            public void onResponse(Call<SortOrderKeyword.SortOrderKeywordResponse> call, Response<SortOrderKeyword.SortOrderKeywordResponse> response) {
                if (response.isSuccessful()) {
                    SortOrderKeyword.SortOrderKeywordResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                memberTagActivity.alManageTag = memberTagAdapter.items;
                                operMemberTagGroupForTag("sort");
                            }
                        } else {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SortOrderKeyword.SortOrderKeywordResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 会员标签赋值
     */
    public void giveKeyword(final MemberApplyList.MemberApplyBean theMember, final ArrayList<MemberTag> alSelectedTag) {
        GiveKeyword.GiveKeywordRequest request = new GiveKeyword.GiveKeywordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = theMember.memappid;
        ArrayList<Integer> alKeywordtagid = new ArrayList<>();
        for (MemberTag memberTag : alSelectedTag) {
            if ( memberTag.is_in) {
                alKeywordtagid.add(memberTag.keywordtagid);
            }
        }
        request.keywordtagid_arr = alKeywordtagid;
        Call<GiveKeyword.GiveKeywordResponse> call = mAPIService.giveKeyword(sessionId, request);
        call.enqueue(new Callback<GiveKeyword.GiveKeywordResponse>() {
            @Override
            public void onResponse(Call<GiveKeyword.GiveKeywordResponse> call, Response<GiveKeyword.GiveKeywordResponse> response) {
                if (response.isSuccessful()) {
                    GiveKeyword.GiveKeywordResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == 1) {
                            // The local update runs only when the tag dialog exists: the unchecked
                            // tags are removed from the passed list in place, the list becomes the
                            // member's keyword_list, and the per-member flags are rebuilt before
                            // the row is redrawn.
                            if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
                                CommonFileds.manageActivity.memberTagMDialog.dismiss();
                                Iterator<MemberTag> iterator = alSelectedTag.iterator();
                                while (iterator.hasNext()) {
                                    MemberTag memberTag = iterator.next();
                                    if ( !memberTag.is_in) {
                                        iterator.remove();
                                    }
                                }
                                theMember.keyword_list = alSelectedTag;
                                setMemberTag(theMember, theMember.keyword_list);
                                int position = alTheMember.indexOf(theMember);
                                memberAdapter.notifyItemChanged(position);
                            }
                        } else {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GiveKeyword.GiveKeywordResponse> call, Throwable t) {
            }
        });
    }

    /**
     * selectedMember must be set and present in alTheMember, because its index is used with get.
     * refreshRight keeps the tab the user was on for the new member.
     */
    public void doSelect(MemberApplyList.MemberApplyBean member) {
        selectedMember.isSelect = false;
        int position = alTheMember.indexOf(selectedMember);
        preSelectedMember = alTheMember.get(position);
        member.isSelect = true;
        selectedMember = member;
        memberAdapter.notifyDataSetChanged();
        refreshRight();
    }

    /**
     * 会员列表
     */
    public void memberList() {
        if (currentLevel == null) {
            return;
        }
        context.waitDialog.showDialog(null, false);
        MemberListRequest request = new MemberListRequest();
        String key = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.cate_id = cate_id;
        request.memclass_id = member_level_id;
        request.keyword = key;
        request.hyzt = hyzt;
        request.sort_type = sortType;
        if (isLoadMore) {
            request.page = page;
            if (page == 0 || page > pagenum) {
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
        } else {
            request.page = 1;
        }
        String s = gson.toJson(request);
        Call<MemberListResponse> call = mAPIService.memberList(sessionId, request);
        call.enqueue(new Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                if (response.isSuccessful()) {
                    MemberListResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5) {
                            MyToast.showToastInCenter(context, responseData.msg);
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == -1) {
                            alTheMember.clear();
                            memberAdapter.notifyDataSetChanged();
                            MyToast.showToastInCenter(context, str_no_data);
                            ll_right.setVisibility(View.GONE);
                        } else if (responseData.status == 1) {
                            base_curr = responseData.base_curr;
                            page = responseData.page;
                            pagenum = responseData.pagenum;

                            memberAdapter.base_curr = base_curr;
                            // Cleared only for a fresh query, so load-more pages accumulate in
                            // order.
                            if (!isLoadMore) alTheMember.clear();
                            if (responseData.list != null && responseData.list.size() > 0) {
                                addToAlTheMember(responseData);
                                // On a fresh query the first member is selected, and both pagers
                                // are created lazily here before switchRight reads
                                // memberInfoViewPager and userInfoFragment.
                                if (!isLoadMore) {
                                    responseData.list.get(0).isSelect = true;
                                    selectedMember = responseData.list.get(0);
                                    rv_member.scrollToPosition(0);
                                    initPurchaseViewPager();
                                    initMemberInfoViewPager();
                                }
                            }
                            initMemberInfoXRefreshView();
                            initPurchaseHistoryView();
                            memberAdapter.notifyDataSetChanged();
                            switchRight("detail");
                            ll_right.setVisibility(View.VISIBLE);
                        } else if (responseData.status == 0) {
                            if (responseData.list == null || responseData.list.size() == 0) {
                                if (responseData.count == 0) {
                                    alTheMember.clear();
                                    memberAdapter.notifyDataSetChanged();
                                    ll_right.setVisibility(View.GONE);
                                    MyToast.showToastInCenter(context, str_no_data);
                                } else {
                                    MyToast.showToastInCenter(context, str_no_more_data);
                                }
                            }
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                String str = t.getMessage();
                Log.e("sss", str);
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * 根据keyword 获取微信会员列表
     */
    public void keywordMemappLis(MemberTag memberTag) {
        if (currentTag == null) {
            return;
        }
        context.waitDialog.showDialog(null, false);
        final KeywordMemappLis.KeywordMemappLisRequest request = new KeywordMemappLis.KeywordMemappLisRequest();
        String key = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keywordtagid = memberTag.keywordtagid;
        request.keyword = key;
        request.sort_type = sortType;
        request.hyzt = hyzt;// hyzt 0=不限 1=正常 2=过期
        if (isLoadMore) {
            request.page = page;
            if (page == 0 || page > pagenum) {
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
        } else {
            request.page = 1;
        }
        String s = gson.toJson(request);
        Call<MemberListResponse> call = mAPIService.keywordMemappLis(sessionId, request);
        call.enqueue(new Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                if (request.page == 0) {
                    handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
                    return;
                }
                if (response.isSuccessful()) {
                    MemberListResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5) {
                            MyToast.showToastInCenter(context, responseData.msg);
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == -1) {
                            alTheMember.clear();
                            memberAdapter.notifyDataSetChanged();
                            MyToast.showToastInCenter(context, str_no_data);
                            ll_right.setVisibility(View.GONE);
                        } else if (responseData.status == 1) {
                            base_curr = responseData.base_curr;
                            page = responseData.page;
                            pagenum = responseData.pagenum;

                            memberAdapter.base_curr = base_curr;
                            if (!isLoadMore) alTheMember.clear();
                            if (responseData.list != null && responseData.list.size() > 0) {
                                addToAlTheMember(responseData);
                                if (!isLoadMore) {
                                    responseData.list.get(0).isSelect = true;
                                    selectedMember = responseData.list.get(0);
                                    rv_member.scrollToPosition(0);
                                }
                            }
                            isLoadMore = false;
                            initMemberInfoXRefreshView();
                            initPurchaseHistoryView();
                            memberAdapter.notifyDataSetChanged();
                            ll_right.setVisibility(View.VISIBLE);
                            switchRight("detail");
                        } else if (responseData.status == 0) {
                            if (responseData.list == null || responseData.list.size() == 0) {
                                if (responseData.count == 0) {
                                    alTheMember.clear();
                                    memberAdapter.notifyDataSetChanged();
                                    ll_right.setVisibility(View.GONE);
                                    MyToast.showToastInCenter(context, str_no_data);
                                } else {
                                    MyToast.showToastInCenter(context, str_no_more_data);
                                }
                            }
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                String str = t.getMessage();
                Log.e("sss", str);
                handler.sendEmptyMessageDelayed(REFRESH_FIRST, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * Runs once for each member added to the list. The first element with a non-null url becomes
     * the icon, for example urls [null, a, b] give a. If the member is the selected one, the info
     * page is rebuilt too.
     */
    public void getCollect(final MemberApplyList.MemberApplyBean theMember) {
        Collect.CollectRequest request = new Collect.CollectRequest();
        request.collect_id = theMember.collectid + "";
        String s = gson.toJson(request);
        Call<Collect.CollectResponse> call = mAPIService.getCollect(sessionId, request);
        call.enqueue(new Callback<Collect.CollectResponse>() {
            @Override
            public void onResponse(Call<Collect.CollectResponse> call, Response<Collect.CollectResponse> response) {
                if (response.isSuccessful()) {
                    Collect.CollectResponse responseData = response.body();
                    if (responseData != null && responseData.item != null && responseData.item.elems != null) {
                        ArrayList<String> pic_arr = new ArrayList<>();
                        for (Collect.Element element : responseData.item.elems) {
                            if (element.url != null) {
                                pic_arr.add(element.url);
                            }
                        }
                        if (pic_arr.size() > 0) {
                            theMember.icon = pic_arr.get(0);
                            int position = alTheMember.indexOf(theMember);
                            memberAdapter.notifyItemChanged(position);
                            if (theMember.equals(selectedMember)) {
                                selectedMember.icon = theMember.icon;
                                userInfoFragment.makeMemberInfoItems(selectedMember);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Collect.CollectResponse> call, Throwable t) {
                String str = t.getMessage();
            }
        });
    }

    View.OnClickListener memberListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_new_member:
                    // A null member opens the same dialog in create mode.
                    context.updateOrNewMemberMDialog.showDialog(MemberManageFragment.this, null);
                    break;
                case R.id.tv_current_member:
                    if (alTheMember == null || selectedMember == null) {
                        return;
                    }
                    // Scrolls back to the selected member after the list has been scrolled away
                    // from it.
                    int position = alTheMember.indexOf(selectedMember);
                    rv_member.scrollToPosition(position);
                    break;

            }
        }
    };

    /**
     * 設置可執行的對象項目
     */
    private void changeTheMemberDoType() {
        selectedMember.alDoType.clear();
        if (selectedMember.do_type.equals("do_0")) {// 待审批
            DoTypeBean doType_pass = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
            DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_refuse = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
            DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            selectedMember.alDoType.add(doType_pass);
            selectedMember.alDoType.add(doType_modify);
            selectedMember.alDoType.add(doType_purchase);
            selectedMember.alDoType.add(doType_refuse);
            selectedMember.alDoType.add(doType_tag);
        } else if (selectedMember.do_type.equals("do_1")) {// 待绑定
            DoTypeBean doType_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
            DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
            DoTypeBean doType_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
            DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            DoTypeBean doType_binding = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));
            selectedMember.alDoType.add(doType_detail);
            selectedMember.alDoType.add(doType_purchase);
            selectedMember.alDoType.add(doType_modify);
            selectedMember.alDoType.add(doType_alter);
            selectedMember.alDoType.add(doType_relieve);
            selectedMember.alDoType.add(doType_tag);
            selectedMember.alDoType.add(doType_binding);
        } else if (selectedMember.do_type.equals("do_2")) {// 已绑定
            DoTypeBean doType_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
            DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
            DoTypeBean doType_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
            DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            DoTypeBean doType_binding = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));
            selectedMember.alDoType.add(doType_detail);
            selectedMember.alDoType.add(doType_purchase);
            selectedMember.alDoType.add(doType_modify);
            selectedMember.alDoType.add(doType_alter);
            selectedMember.alDoType.add(doType_relieve);
            selectedMember.alDoType.add(doType_tag);
            selectedMember.alDoType.add(doType_binding);
        }
    }

    /**
     * 将会员添加到列表
     *
     * @param memberListResponse
     */
    private void addToAlTheMember(final MemberListResponse memberListResponse) {
        for (MemberApplyList.MemberApplyBean memberBean : memberListResponse.list) {
            memberBean.alDoType.clear();
            if (memberBean.do_type.equals("do_0")) {// 待审批
                DoTypeBean doType_pass = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
                DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_refuse = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
                DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                memberBean.alDoType.add(doType_pass);
                memberBean.alDoType.add(doType_modify);
                memberBean.alDoType.add(doType_purchase);
                memberBean.alDoType.add(doType_refuse);
                memberBean.alDoType.add(doType_tag);
            } else if (memberBean.do_type.equals("do_1")) {// 待绑定
                DoTypeBean doType_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
                DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
                DoTypeBean doType_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
                DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                DoTypeBean doType_binding = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));
                memberBean.alDoType.add(doType_detail);
                memberBean.alDoType.add(doType_purchase);
                memberBean.alDoType.add(doType_modify);
                memberBean.alDoType.add(doType_alter);
                memberBean.alDoType.add(doType_relieve);
                memberBean.alDoType.add(doType_tag);
                memberBean.alDoType.add(doType_binding);
            } else if (memberBean.do_type.equals("do_2")) {// 已绑定
                DoTypeBean doType_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
                DoTypeBean doType_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
                DoTypeBean doType_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
                DoTypeBean doType_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                DoTypeBean doType_binding = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));
                memberBean.alDoType.add(doType_detail);
                memberBean.alDoType.add(doType_purchase);
                memberBean.alDoType.add(doType_modify);
                memberBean.alDoType.add(doType_alter);
                memberBean.alDoType.add(doType_relieve);
                memberBean.alDoType.add(doType_tag);
                memberBean.alDoType.add(doType_binding);
            }
            setMemberTag(memberBean, memberBean.keyword_list);
            // 将会员添加到列表中
            alTheMember.add(memberBean);
            getCollect(memberBean);
        }
    }

    /**
     * Copies alMemberTag through a Gson round trip so each member gets its own MemberTag objects,
     * drops the copy's first entry, then marks is_in from the member's keywords. For example,
     * store tags [X, t1, t2, t3] and keywords [t2] give [t1, t2, t3] flagged false, true, false.
     */
    private void setMemberTag(MemberApplyList.MemberApplyBean memberBean, ArrayList<MemberTag> alSelectedTag) {
        if (alSelectedTag == null) {
            alSelectedTag = new ArrayList<>();
        }
        String s_store_member_keyword_list = gson.toJson(alMemberTag);
        memberBean.store_member_keyword_list = gson.fromJson(s_store_member_keyword_list, new TypeToken<List<MemberTag>>() {
        }.getType());
        if (memberBean.store_member_keyword_list == null) {
            memberBean.store_member_keyword_list = new ArrayList<>();
        } else if (memberBean.store_member_keyword_list.size() > 0) {
            memberBean.store_member_keyword_list.remove(0);
        }
        HashMap<Integer, MemberTag> hashMap = new HashMap<>();
        for (MemberTag memberTag : alSelectedTag) {
            hashMap.put(memberTag.keywordtagid, memberTag);
        }
        // 根据会员标签初始化是否在会员选中的标签列表中
        for (MemberTag memberTag : memberBean.store_member_keyword_list) {
            if (hashMap.get(memberTag.keywordtagid) != null) {
                memberTag.is_in = true;
            } else {
                memberTag.is_in = false;
            }
        }
    }

    /**
     * Delays the search: each edit cancels the pending run and schedules a new one 2000 ms later,
     * so typing "ab" and pausing triggers one reload, 2 s after the b.
     */
    final Handler keywordInputHandler = new Handler();
    TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            keywordInputHandler.removeCallbacksAndMessages(null);
            keywordInputHandler.postDelayed(userStoppedTyping, 2000);
        }

        Runnable userStoppedTyping = new Runnable() {
            @Override
            public void run() {
                isLoadMore = false;
                reGetMemberList();
            }
        };
    };

    /**
     * True until the first initMemberLevel, which alone picks the initial level.
     */
    public boolean isFirst = true;

    /**
     * 获取签名优惠券list
     */
    public void getStoreVoucherList() {
        GetStoreVoucherListRequest request = new GetStoreVoucherListRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        String s = gson.toJson(request);
        Call<GetStoreVoucherListResponse> call = mAPIService.getStoreVoucherList(sessionId, request);
        call.enqueue(new Callback<GetStoreVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
                if (response.isSuccessful()) {
                    GetStoreVoucherListResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5 || responseData.status == -1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                        } else if (responseData.status == 1) {
                            alStoreVoucher.clear();
                            alStoreVoucher.addAll(CommonUtils.getStoreVouchersItems(context, responseData));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetStoreVoucherListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 签名优惠券
     */
    public void giveUserVoucher(ArrayList<String> alGoodsId) {
        GiveUserVoucher.GiveUserVoucherRequest request = new GiveUserVoucher.GiveUserVoucherRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = selectedMember.memappid;
        request.goods_id_arr = alGoodsId;
        String s = gson.toJson(request);
        Call<GiveUserVoucher.GiveUserVoucherResponse> call = mAPIService.giveUserVoucher(sessionId, request);
        call.enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {
            @Override
            public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
                if (response.isSuccessful()) {
                    GiveUserVoucher.GiveUserVoucherResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5 || responseData.status == -1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                        } else if (responseData.status == 1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                            // 刷新用户优惠券列表
                            userVoucherFragment.getVoucherList();
                            storeVoucherDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 使用优惠券
     */
    public void useVoucher(UserVoucher theVoucher) {
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.user_voucher_id = theVoucher.user_voucher_id;
        String s = gson.toJson(request);
        Call<BaseResponse> call = mAPIService.useVoucher(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse responseData = response.body();
                    if (responseData != null) {
                        if (responseData.status == -5 || responseData.status == -1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                        } else if (responseData.status == 1) {
                            MyToast.showToastInCenter(context, responseData.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 绑定会员搜索线下员工
     */
    public void memberSearchUserid(String keyword) {
        MemberSearchUserid.MemberSearchUseridRequest request = new MemberSearchUserid.MemberSearchUseridRequest();
        request.userid = userId;
        request.memapp_userid = selectedMember.userid;
        request.memappid = selectedMember.memappid;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keyword = keyword;
        String s = gson.toJson(request);
        Call<MemberSearchUserid.MemberSearchUseridResponse> call = mAPIService.memberSearchUserid(sessionId, request);
        call.enqueue(new Callback<MemberSearchUserid.MemberSearchUseridResponse>() {
            @Override
            public void onResponse(Call<MemberSearchUserid.MemberSearchUseridResponse> call, Response<MemberSearchUserid.MemberSearchUseridResponse> response) {
                if (response.isSuccessful()) {
                    MemberSearchUserid.MemberSearchUseridResponse responseData = response.body();
                    if (responseData != null) {
                        MyToast.showToastInCenter(context, responseData.msg);
                        if (responseData.status == -5) {
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == 1) {
                            if (responseData.data != null) {
                                storganiserUserAdapter.updataData(responseData.data);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberSearchUserid.MemberSearchUseridResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 绑定或解绑微信与线下员工
     */
    public void memberUseridDo(final int position) {
        final StorganiserUser storganiserUser = alStorganiserUser.get(position);
        final MemberUseridDo.MemberUseridDoRequest request = new MemberUseridDo.MemberUseridDoRequest();
        request.userid = userId;
        request.id_user = storganiserUser.id_user;
        request.memappid = selectedMember.memappid;
        request.stores_id = CommonFileds.currentStore.stores_id;
        if (storganiserUser.type == 1) {// 已绑定
            request.type = 2;
        } else {
            request.type = 1;
        }
        String s = gson.toJson(request);
        Call<MemberUseridDo.MemberUseridDoResponse> call = mAPIService.memberUseridDo(sessionId, request);
        call.enqueue(new Callback<MemberUseridDo.MemberUseridDoResponse>() {
            @Override
            public void onResponse(Call<MemberUseridDo.MemberUseridDoResponse> call, Response<MemberUseridDo.MemberUseridDoResponse> response) {
                if (response.isSuccessful()) {
                    MemberUseridDo.MemberUseridDoResponse responseData = response.body();
                    if (responseData != null) {
                        MyToast.showToastInCenter(context, responseData.msg);
                        if (responseData.status == -5) {
                            CommonUtils.reLogin(context);
                        } else if (responseData.status == 1) {
                            changeStorganiserUser(storganiserUser, request);
                            int position = alTheMember.indexOf(selectedMember);
                            memberAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberUseridDo.MemberUseridDoResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Unbinding sets userid to "0" and do_type to do_1; binding copies the staff id and sets do_2.
     * The staff user's type becomes the sent type, so after an unbind it is 2 and the next tap
     * sends 1.
     */
    private void changeStorganiserUser(final StorganiserUser storganiserUser, final MemberUseridDo.MemberUseridDoRequest request) {
        storganiserUser.type = request.type;
        if (request.type == 2) {
            selectedMember.userid = "0";
            selectedMember.do_type = "do_1";
        } else {
            selectedMember.userid = storganiserUser.id_user;
            selectedMember.do_type = "do_2";
        }
        changeTheMemberDoType();
        storganiserUserAdapter.notifyDataSetChanged();
    }

    /**
     * Last action given to switchRight; refreshRight overrides it with the pager's current tab.
     */
    public String currentDoType = "detail";

    /**
     * 点击左方菜单
     *
     * @param doType
     */
    public void switchRight(String doType) {
        currentDoType = doType;
        ll_layout_memberinfo.setVisibility(View.GONE);
        ll_layout_bindstorganiser.setVisibility(View.GONE);
        if (doType.equals("detail")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            setBtnInfoTab();
        } else if (doType.equals("voucher")) {
            memberInfoViewPager.setCurrentItem(1);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
        } else if (doType.equals("purchase")) {
            memberInfoViewPager.setCurrentItem(2);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
        } else if (doType.equals("modify")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            context.updateOrNewMemberMDialog.showDialog(this, selectedMember);
            userInfoFragment.tv_check_edit.performClick();
        } else if (doType.equals("tag")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            context.memberTagMDialog.showDialog(this, selectedMember);
        } else if (doType.equals("refuse")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            userInfoFragment.tv_check_refuse.performClick();
        } else if (doType.equals("alter")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            userInfoFragment.tv_pass_change.performClick();
        } else if (doType.equals("relieve")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            userInfoFragment.tv_pass_remove.performClick();
        } else if (doType.equals("pass")) {
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
            userInfoFragment.tv_check_pass.performClick();
        } else if (doType.equals("binding") || doType.equals("bindinged")) {
            et_search_storganiser.setText("");
            alStorganiserUser.clear();
            storganiserUserAdapter.selectMember = selectedMember;
            storganiserUserAdapter.notifyDataSetChanged();
            // The bound staff user is looked up only when one exists: a null userid or "0" (the
            // value set on unbinding) means none.
            if (selectedMember.userid != null && !selectedMember.userid.equals("0")) {
                memberSearchUserid("");
            }
            ll_layout_bindstorganiser.setVisibility(View.VISIBLE);
        } else {// 基本资料
            memberInfoViewPager.setCurrentItem(0);
            userInfoFragment.makeMemberInfoItems(selectedMember);
            ll_layout_memberinfo.setVisibility(View.VISIBLE);
        }

        // Runs on every path: the info tab is titled with the member's name, and the voucher and
        // purchase pages are reset for the new member.
        btn_info.setText(getString(R.string.str_basic_info) + "(" + selectedMember.name + ")");
        userVoucherFragment.resetAll();
        userPucharseFragment.resetAll();
    }

    /**
     * The member-info pager has three pages, so one case always matches and currentDoType is
     * replaced by the tab in view; after doSelect the new member opens on the same tab, and an
     * action such as tag is not repeated.
     */
    public void refreshRight() {
        String doType = currentDoType;
        switch (memberInfoViewPager.getCurrentItem()) {
            case 0:
                doType = "detail";
                break;
            case 1:
                doType = "voucher";
                break;
            case 2:
                doType = "purchase";
                break;
        }
        switchRight(doType);
    }

    public void gotoLevelManageActivity() {
        Intent intent = new Intent(context, MemberLevelActivity.class);
        Bundle bundle = new Bundle();
        // Only real levels are passed; pseudo levels are not edited in MemberLevelActivity.
        bundle.putSerializable("data", alMemberLevel);
        // With no level filter (-1, or 0 for the first group after the first load), the editor
        // opens on the first real level, so alMemberLevel must not be empty.
        if (member_level_id <= 0) {
            bundle.putInt("member_level_id", alMemberLevel.get(0).memclass_id);
        } else {
            bundle.putInt("member_level_id", member_level_id);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * While the pseudo-level with id -2 is current, a member outside the first row is removed and
     * the selection moves to the row that takes its place, or to the new last row. statusid 2 is
     * then set on the member selected at that point.
     */
    public void reFreshMemberInList(MemberApplyList.MemberApplyBean memberBean) {
        int position = alTheMember.indexOf(memberBean);
        this.selectedMember = memberBean;
        if (currentLevel != null && currentLevel.memclass_id == -2 && position > 0 ) {
            alTheMember.remove(selectedMember);
            memberAdapter.notifyItemRemoved(position);
            // The index is clamped to the new last row. For example, with five rows, removing row
            // 4 selects row 3, while removing row 2 selects the row that moved up into 2.
            position = Math.min(position, alTheMember.size() - 1);
            selectedMember = alTheMember.get(position);
            selectedMember.isSelect = true;
        }
        selectedMember.statusid = 2;
        userInfoFragment.makeMemberInfoItems(selectedMember);
        memberAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Any message first dismisses the shared wait dialog, so each request's final message also
     * closes the dialog the request opened.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            context.waitDialog.dismiss();
            switch (msg.what) {
                case REFRESH_FIRST:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                case REFRESH_FIRST2:
                    xRefreshView_leveltaggroup.stopRefresh();
                    clearFooter();
                    break;
            }
        }
    };

    /**
     * Ends any load-more on the member list and clears its footer when it is an
     * XRefreshViewFooter; both message codes call this.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null) {
            if (footerView instanceof XRefreshViewFooter) {
                ((XRefreshViewFooter) footerView).clearFooter();
            }
        }
    }

    private void setTopLayoutParams() {
    }

    public void reGetAll() {
    }
}
