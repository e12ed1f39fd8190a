/*
 * Runs a store's member-management screen. It loads member levels and keyword tags from the
 * server, lists the members under the chosen level or tag, and lets the user pick members as
 * recipients of a promotion email. Choosing a level or tag sets currentLevel or currentTag and
 * clears the other, and reGetMemberList then pages through memberList or keywordMemappLis.
 * Checking or unchecking a member calls emailInsert or emailDelete, and the right panel in
 * alTheMember_email mirrors those server records. Sending walks the panel row by row: a runnable
 * posted on the main handler checks each address, MyThread sends the mail off the main thread, and
 * its result schedules the next row after a randomised delay. A WebView on the same screen shows a
 * promotion page that gets the session id as a cookie.
 */
package com.jalridor.pos.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FlowLayoutManager;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MingRecyclerView;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.MyPullDownLayout;
import com.jalridor.pos.custom.dialog.EmailMsgDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SendEmailListDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.dine.dinebean.Collect;
import com.jalridor.pos.dine.dinebean.EmailDelRequest;
import com.jalridor.pos.dine.dinebean.EmailInsert;
import com.jalridor.pos.dine.dinebean.EmailMemAppidInit;
import com.jalridor.pos.dine.dinebean.EmailSetSendRequest;
import com.jalridor.pos.dine.dinebean.EmailText;
import com.jalridor.pos.manage.adapter.FragmentAdapter;
import com.jalridor.pos.manage.adapter.LevelTagGroupManageAdapter;
import com.jalridor.pos.manage.adapter.MemberAdapter1;
import com.jalridor.pos.manage.adapter.MemberEmailAdapter;
import com.jalridor.pos.manage.adapter.MemberLevelActivityAdapter;
import com.jalridor.pos.manage.adapter.MemberTagAdapter;
import com.jalridor.pos.manage.adapter.StoreVoucherAdapter;
import com.jalridor.pos.manage.adapter.StorganiserUserAdapter;
import com.jalridor.pos.manage.bean.AddKeyword;
import com.jalridor.pos.manage.bean.BaseResponse;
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
import com.jalridor.pos.manage.fragment.MemberBaseAFragment;
import com.jalridor.pos.manage.fragment.MemberPurchaseAFragment;
import com.jalridor.pos.manage.fragment.MemberPurchaseFragment;
import com.jalridor.pos.manage.fragment.MemberVoucherFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员管理
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity at the start of onCreate. initWps, the dialogs and every adapter take
     * it as their Context, so it must be assigned before any of them is built.
     */
    public MemberManageActivity context;

    /**
     * Retrofit service from CommonUtils. Each call in this class passes sessionId first and a
     * request carrying userId and stores_id. Its callbacks run on the main thread, where they
     * touch views and adapters directly.
     */
    public APIService mAPIService;
    private Gson gson;
    private SessionManager sessionManager;
    /**
     * sessionId and userId are read once in initWps from the SessionManager's user details and
     * reused by every request.
     */
    public String sessionId;
    public String userId;

    private ImageButton ib_close;
    RelativeLayout rl_middle;
    RelativeLayout ll_top;

    private LinearLayout ll_middle;

    private TextView tv_level_manage;

    private RecyclerView rv_tag;
    private RecyclerView rv_level;
    public MemberTagAdapter memberTagAdapter;
    public MemberLevelActivityAdapter memberLevelAdapter;

    private EditText et_search;

    /**
     * initSort fills each list with three options whose sortValue equals their index, so the
     * values are 0, 1 and 2. sortType and hyzt start at 0, which is the first option, before any
     * choice is made.
     */
    private ArrayList<MemberSort> alSortType = new ArrayList<>();
    private ArrayList<MemberSort> alSortHyzt = new ArrayList<>();

    private SelectPopupWindow popupWindow_hyzt;
    private SelectPopupWindow popupWindow_member_level;
    private SelectPopupWindow popupWindow_sorttype;

    /**
     * Copied from CommonFileds.currentStore in initWps. It is sent as stores_id with every request
     * and added as a query parameter of the WebView URL.
     */
    private int stores_id = 0;
    /**
     * The memclass_id sent with member list queries; -1 stands for no positive level. A level
     * click sets it to the level id when that id is above 0 and to -1 otherwise, and the level
     * popup sets it to the level chosen there.
     */
    private int member_level_id = -1;
    private TextView tv_member_level;
    /**
     * The memclass_id of the level last clicked, kept even when zero or negative. For example,
     * clicking a level with memclass_id -2 leaves cate_id at -2 while member_level_id becomes -1,
     * and a later popup choice changes only member_level_id.
     */
    private int cate_id;
    private TextView tv_sorttype;
    /**
     * sortType and hyzt hold a sortValue taken from alSortType and alSortHyzt. Both the level
     * query and the tag query send them.
     */
    private int sortType;
    private TextView tv_hyzt;
    private int hyzt;
    private RadioGroup rg_hyzt;
    private RadioGroup rg_sort;

    /**
     * Every level from the server in server order, each with type_id set to "level,<memclass_id>".
     * It backs the horizontal level row, so a row position is an index into this list.
     */
    private ArrayList<MemberLevel.Level> alMemberLevelAll = new ArrayList<>();
    /**
     * Only the levels with memclass_id above 0, holding the same objects as alMemberLevelAll. It
     * feeds the level popup, the level group row and the level manage screen; several methods read
     * its element 0, so it must not be empty when they run.
     */
    public ArrayList<MemberLevel.Level> alMemberLevel = new ArrayList<>();
    public ArrayList<MemberTag> alMemberTag = new ArrayList<>();
    /**
     * The click handlers set one of currentLevel and currentTag and null the other.
     * reGetMemberList queries by level when currentLevel is set and by tag otherwise.
     */
    public MemberLevel.Level currentLevel;
    public MemberTag currentTag;
    /**
     * Set together with currentLevel or currentTag from that item's type_id.
     */
    public String typeId;

    /**
     * When false, the next query asks for page 1 and replaces alTheMember; when true, it asks for
     * the stored page and appends. Every filter change sets it to false before querying.
     */
    private boolean isLoadMore;
    public MemberAdapter1 memberAdapter;
    /**
     * The members shown in the middle list. isCheck marks a member that is in the email recipient
     * list, and isSelect marks selectedMember.
     */
    private ArrayList<MemberApplyList.MemberApplyBean> alTheMember = new ArrayList<>();
    /**
     * Snapshots that setMemberCheckAll takes before it flips any flag. Their sizes give the number
     * of insert or delete requests that pass will send.
     */
    private ArrayList<MemberApplyList.MemberApplyBean> alTheMember_selected = new ArrayList<>();
    private ArrayList<MemberApplyList.MemberApplyBean> alTheMember_unselected = new ArrayList<>();
    /**
     * page holds the page number from the last successful response, and pagenum the page count. A
     * load-more request sends page and is skipped when page is 0 or above pagenum.
     */
    private int page = 1;
    private WebView wv_edit;
    private String default_url;
    private CookieSyncManager csm;
    public MemberApplyList.MemberApplyBean selectedMember;
    private MingRecyclerView rv_member;
    private LevelTagGroupManageAdapter levelTagGroupAdapter;
    private int pagenum;
    private String str_no_data;
    public WaitDialog waitDialog;
    public ProgressBar pb_wait;
    private String str_no_more_data;

    private ArrayList<StoreVoucher> alStoreVoucher = new ArrayList<>();
    public StoreVoucherDialog storeVoucherDialog;
    private RecyclerView rv_storeVoucher;
    private StoreVoucherAdapter storeVoucherAdapter;

    public UserVoucher userCardTitle;
    public UserVoucher userCouponTitle;
    public UserVoucher userTicketsTitle;
    public UserVoucher userStampaTitle;

    private String base_curr;
    public String userIcon;
    public MemberPurchaseAFragment userPucharseFragment;
    public MemberVoucherFragment userVoucherFragment;
    public MemberBaseAFragment userInfoFragment;
    private FragmentAdapter fragmentAdapter_memberInfo;
    private FragmentAdapter fragmentAdapter_purchaseHistory;

    private StorganiserUserAdapter storganiserUserAdapter;
    private ArrayList<StorganiserUser> alStorganiserUser = new ArrayList<>();
    private RecyclerView rv_leveltag_group;
    public MemberPurchaseFragment memberPucharseFragment;
    public MemberVoucherFragment memberVoucherFragment;
    public MemberTagActivity memberTagActivity;
    private ArrayList<LevelTagGroupBean> alLevelTagGroup = new ArrayList<>();
    private PromptDialog promptDialog;
    /**
     * Running count of the requests sent by one setMemberCheckAll pass. The request whose count
     * equals the pass size closes the wait dialog and posts the refresh.
     */
    private int done_pos = 0;

    private LinearLayout ll_left;
    private LinearLayout ll_right;
    private TextView tv_new_member;
    private TextView tv_current_member;
    MyPullDownLayout pullDownLayout;

    /**
     * True while openTopView or closeTopView runs; both return at once when it is set. toolbarShow
     * records whether ll_top is shown and decides which of the two a scroll calls.
     */
    boolean animationNow;
    private LinearLayout ll_ll;
    /**
     * Measured height of ll_top, read in a post after layout. The top view slides by marginTop
     * plus mydp, and ll_middle's top margin switches between marginTop and 0.
     */
    int marginTop;
    private int mydp;

    boolean toolbarShow = true;
    private View view_right;
    private LinearLayout ll_send_email;
    boolean direction;
    int mFirstY;
    int mCurrentY;
    private MingRecyclerView rv_member_email;
    private MemberEmailAdapter memberEmailAdapter;
    /**
     * Rows of the email recipient panel. Each row holds the server record id, the member's
     * memappid and a send_email_msg status: "2" is written when its send starts, and "1" is the
     * result that MyThread reports to the server as sent.
     */
    private ArrayList<EmailMemAppidInit.EmailMem> alTheMember_email = new ArrayList<>();
    private LinearLayout ll_sender;
    private TextView tv_sender;
    private EditText et_time_set;
    private TextView tv_time_set;
    /**
     * Batch id returned by emailMemappidInit and sent with each emailInsert and emailSetSent. It
     * stays null until that response arrives.
     */
    private String emailbatchid;
    private TextView tv_refresh;
    private String str_set_success;
    private SendEmailListDialog sendEmailListDialog;
    private EmailMsgDialog emailMsgDialog;
    /**
     * Default minutes between sends, used when the stored preference is missing or empty.
     * getRandomNum turns the minutes string into seconds.
     */
    private int time_distance = 5;
    private String str_time_distance;
    private String str_no_empty;
    private CheckBox cb_select_all;
    /**
     * Raised by isMemberCheckAll while it sets cb_select_all in code. This keeps the checkbox
     * listener from treating that change as a user's select-all and sending requests.
     */
    private boolean onlyCheckBox;

    /**
     * The order matters. initWps sets the session, API service, store and promotion id that every
     * request reads, and waitDialog must exist before initNecessary because memberList shows it.
     * The two email dialogs are only opened from later clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);
        context = this;

        initWps();
        waitDialog = new WaitDialog(context);

        initNecessary();

        emailMsgDialog = new EmailMsgDialog(context);
        sendEmailListDialog = new SendEmailListDialog(context, "");
    }

    /**
     * Stops the send loop: it cancels the adapter's timers and drops a pending row runnable from
     * handler. Setting flag to 1 keeps a MyThread result that still arrives from scheduling
     * another row.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        memberEmailAdapter.cancelAllTimers();
        handler.removeCallbacks(runnable);
        flag = 1;
    }

    /**
     * Loads per-session values and the stored mail settings before any view or request is built.
     */
    private void initWps() {
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        mAPIService = CommonUtils.getAPIService();
        stores_id = CommonFileds.currentStore.stores_id;
        promotionid = getIntent().getStringExtra("promotionid");
        gson = new Gson();

        String email_address = LocalPreference.getInstance(context).getString("email_address");
        String email_pwd = LocalPreference.getInstance(context).getString("email_pwd");
        String email_server = LocalPreference.getInstance(context).getString("email_server");
        String email_port = LocalPreference.getInstance(context).getString("email_port");
        // The four SMTP values are copied into the static CommonUtils fields only when all four
        // are non-empty. Otherwise those fields keep whatever they held, and the send button
        // checks them for null.
        if ((email_address != null && email_address.length() > 0) && (email_pwd != null && email_pwd.length() > 0) && (email_server != null && email_server.length() > 0) && (email_port != null && email_port.length() > 0)) {
            CommonUtils.fromAddress = email_address;
            CommonUtils.fromPwd = email_pwd;
            CommonUtils.mailServerHost = email_server;
            CommonUtils.serverPort = email_port;
        }

        // A missing or empty preference falls back to time_distance, giving "5".
        str_time_distance = LocalPreference.getInstance(context).getString("send_email_time_distance");
        if (str_time_distance == null || "".equals(str_time_distance)) {
            str_time_distance = time_distance + "";
        }

    }

    /**
     * Strings, views and adapters are built before the requests. doLevelTagGroup creates
     * levelTagGroupAdapter, doMemberLevel creates memberLevelAdapter and starts memberCate, and
     * doMember creates memberAdapter and memberEmailAdapter. The Retrofit callbacks run on the
     * main thread after onCreate returns, so every adapter they notify exists by then.
     */
    private void initNecessary() {
        initValue();
        initView();
        doLevelTagGroup();
        doMemberLevel();
        doMember();
        getStoreVoucherList();
        emailMemappidInit();
    }

    /**
     * Sets up the left column of level and tag groups. Pull to refresh calls memberCate through
     * simpleXRefreshListener_leveltaggroup, and load-more is off.
     */
    private void doLevelTagGroup() {
        xRefreshView_leveltaggroup = (XRefreshView) findViewById(R.id.xRefreshView_leveltaggroup);
        xRefreshView_leveltaggroup.setPullRefreshEnable(true);
        xRefreshView_leveltaggroup.setPullLoadEnable(false);
        xRefreshView_leveltaggroup.setMoveForHorizontal(false);
        xRefreshView_leveltaggroup.setAutoLoadMore(false);
        xRefreshView_leveltaggroup.setPinnedTime(1000);
        xRefreshView_leveltaggroup.setXRefreshViewListener(simpleXRefreshListener_leveltaggroup);
        rv_leveltag_group = (RecyclerView) findViewById(R.id.rv_leveltag_group);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_leveltag_group.setLayoutManager(manager);
        levelTagGroupAdapter = new LevelTagGroupManageAdapter(context, alLevelTagGroup, "");
        rv_leveltag_group.setAdapter(levelTagGroupAdapter);

        levelTagGroupAdapter.setOnItemClickListener(new LevelTagGroupManageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LevelTagGroupBean item = alLevelTagGroup.get(position);
                // A group row with a title toggles its expanded state, and a row that holds a
                // single level selects that level. A row with neither does nothing.
                if (item.title != null) {
                    item.isExpand = !item.isExpand;
                    levelTagGroupAdapter.notifyDataSetChanged();
                } else if (item.level != null) {
                    doAfterItemClick(item.level);
                }
            }
        });

    }

    /**
     * Applies a level or tag chosen from the group list and reloads members. A level follows the
     * same positive-id rule as the level row and shows the filter bar ll_ll. A tag hides the
     * filter bar and runs keywordMemappLis. Any other object only refreshes the adapters.
     */
    public void doAfterItemClick(Object item) {
        if (item instanceof MemberLevel.Level) {
            MemberLevel.Level level = (MemberLevel.Level) item;
            currentTag = null;
            currentLevel = level;
            // Example: memclass_id 5 shows the level name and filters by 5. memclass_id 0 or -2
            // clears the label and sends -1 as memclass_id, while cate_id carries the original id.
            if (currentLevel.memclass_id > 0) {
                tv_member_level.setText(currentLevel.memclassname);
                member_level_id = currentLevel.memclass_id;
            } else {
                tv_member_level.setText("");
                member_level_id = -1;
            }
            cate_id = currentLevel.memclass_id;
            typeId = currentLevel.type_id;

            ll_ll.setVisibility(View.VISIBLE);
            isLoadMore = false;
            memberList();
        } else if (item instanceof MemberTag) {
            MemberTag tag = (MemberTag) item;
            currentLevel = null;
            currentTag = tag;
            typeId = tag.type_id;
            ll_ll.setVisibility(View.GONE);
            isLoadMore = false;
            keywordMemappLis(tag);
        }
        // Posted so it runs after the next layout pass, once ll_top has its height. ll_middle is
        // pushed below the bar, and the bar is reopened with a 1 ms animation in case a scroll had
        // hidden it. openTopView returns without change if an animation is still running.
        ll_top.post(new Runnable() {
            @Override
            public void run() {
                marginTop = ll_top.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                params.topMargin = marginTop;
                openTopView(1);
                ll_middle.setLayoutParams(params);
            }
        });
        levelTagGroupAdapter.notifyDataSetChanged();
        memberLevelAdapter.notifyDataSetChanged();
        memberTagAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the display strings once; the list callbacks toast these for empty and exhausted
     * results.
     */
    private void initValue() {
        str_no_data = context.getString(R.string.str_no_data);
        str_no_more_data = context.getString(R.string.xrefreshview_footer_hint_complete);
        str_set_success = context.getString(R.string.str_set_success);
        str_no_empty = context.getString(R.string.str_no_empty);
    }

    /**
     * Finds the views, attaches the search watcher and the filter listeners, loads the WebView,
     * and prepares the confirm dialog used to remove recipient rows.
     */
    private void initView() {
        rl_middle = (RelativeLayout) findViewById(R.id.rl_middle);
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        ll_ll = (LinearLayout) findViewById(R.id.ll_ll);
        rv_level = (RecyclerView) findViewById(R.id.rv_level);
        tv_level_manage = (TextView) findViewById(R.id.tv_level_manage);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(keywordWatcher);
        tv_member_level = (TextView) findViewById(R.id.tv_member_level);
        tv_member_level.setText("");
        tv_sorttype = (TextView) findViewById(R.id.tv_sorttype);
        tv_sorttype.setText("");
        tv_hyzt = (TextView) findViewById(R.id.tv_hyzt);
        tv_hyzt.setText("");
        // The popups must exist before memberlevel_listener can show them on a click.
        initPopupWindow();
        tv_member_level.setOnClickListener(memberlevel_listener);
        tv_sorttype.setOnClickListener(memberlevel_listener);
        tv_hyzt.setOnClickListener(memberlevel_listener);
        tv_level_manage.setOnClickListener(memberlevel_listener);

        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        loadUrl();

        // The recipient row's delete action shows this dialog with type 1 and the row as obj.
        // confirm handles only that case, and cancel does nothing.
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int type) {
                if (type == 1) {
                    if (promptDialog.obj != null && promptDialog.obj instanceof EmailMemAppidInit.EmailMem) {
                        EmailMemAppidInit.EmailMem theItem = (EmailMemAppidInit.EmailMem) promptDialog.obj;
                        String send_email_msg = theItem.send_email_msg;
                        int memappid = theItem.memappid;
                        int id = theItem.id;

                        // The first member with the same memappid is unchecked, so the middle list
                        // and the select-all box stop showing it as a recipient.
                        MemberApplyList.MemberApplyBean temp_selected = null;
                        if (alTheMember != null && alTheMember.size() > 0) {
                            Iterator<MemberApplyList.MemberApplyBean> it = alTheMember.iterator();
                            while (it.hasNext()) {
                                MemberApplyList.MemberApplyBean member = it.next();
                                if (memappid == member.memappid) {
                                    temp_selected = member;
                                    member.isCheck = false;
                                    break;
                                }
                            }
                        }

                        // A row whose status is "1" has already been sent and is only dropped from
                        // the panel. Any other status deletes the server record first, passing 1
                        // of 1 so its response closes the wait dialog and refreshes both lists.
                        // temp_selected is null when the member is not on the current page, and
                        // emailDelete then skips resetting its email_id.
                        if (!"1".equals(send_email_msg)) {
                            emailDelete(temp_selected, 1, 1, memappid, id);
                        } else {
                            if (alTheMember_email != null && alTheMember_email.size() > 0) {
                                alTheMember_email.remove(theItem);
                            }
                            refreshMidRight();
                        }
                    }
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {
            }
        });

    }

    private String promotionid;
    private int email_position = 0;
    /**
     * Set to 1 once the send run reaches the last row or the screen is destroyed; MyThread
     * schedules the next row only while it is 0.
     */
    private int flag = 0;

    /**
     * Creates the WebView cookie sync manager and installs a java.net CookieManager as the
     * process-wide default CookieHandler. The subclass's put only calls the parent, so it stores
     * cookies the way the standard class does.
     */
    private void setCookieManager() {
        CookieSyncManager.createInstance(context);
        class MyCookieManager extends CookieManager {
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        }
        CookieManager msCookieManager = new MyCookieManager();
        CookieHandler.setDefault(msCookieManager);
    }

    /**
     * Puts PHPSESSID with the session id into the WebView cookie store for this URL, then syncs.
     * It runs before the first load and again on every finished page on the base URL's host, so
     * each such page gets the cookie.
     */
    private void setSessionCookie(String url_text) {
        setCookieManager();
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        String session_id = sessionManager.getUserDetails().get("session_id");
        session_id = "PHPSESSID=" + session_id;
        csm = CookieSyncManager.createInstance(context);
        android.webkit.CookieManager.getInstance().setCookie(url_text, session_id);
        csm.sync();
    }

    /**
     * Configures the WebView with JavaScript on, no cache and no zoom. It then sets the session
     * cookie for the page URL and loads the page.
     */
    private void loadUrl() {
        wv_edit = (WebView) findViewById(R.id.wv_edit);
        WebSettings webSettings = wv_edit.getSettings();
        webSettings.setJavaScriptEnabled(true);  //设置支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //设置是否支持多窗口

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不从缓存中读取文件
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        /**
         * WebViewClient用于处理WebView加载阶段的页面信息。
         */
        wv_edit.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The host check limits the session cookie to pages on the app's base URL host.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (CommonUtils.isBaseUrlHost(url)) {
                    setSessionCookie(url);
                }
            }
        });

        // The page gets the promotion id from the intent and the current store id as query
        // parameters.
        String url_txt = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/New1/qunfa_email?promotionid=" + promotionid + "&stores_id=" + stores_id;
        setSessionCookie(url_txt);

        default_url = url_txt;
        // Two loads are started back to back; the call for default_url is issued last.
        wv_edit.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/elderly");
        wv_edit.loadUrl(default_url);

    }

    private int color_FFA718;
    private int color_9B9B9B;

    /**
     * Shared by the level label, both sort labels and the level-manage link, which it tells apart
     * by view id.
     */
    View.OnClickListener memberlevel_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_level_manage:
                    gotoLevelManageActivity();
                    break;
                case R.id.tv_member_level:
                    // The level popup opens only under a level with a negative memclass_id,
                    // letting the user narrow it to one positive level. Under a positive level or
                    // a tag, the label click does nothing. The current selection is passed along
                    // with the list.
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
            }
        }
    };

    /**
     * tv_current_member scrolls the list back to selectedMember. tv_new_member is registered here
     * but has no case, so its click does nothing.
     */
    View.OnClickListener memberListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_current_member:
                    if (alTheMember != null && selectedMember != null) {
                        int pos = alTheMember.indexOf(selectedMember);
                        rv_member.scrollToPosition(pos);
                    }
                    break;
            }
        }
    };

    View.OnClickListener bindStorganiser_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    View.OnClickListener memberinfo_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    /**
     * Builds the three filter popups. A choice in the level popup changes member_level_id, leaves
     * cate_id on the clicked level group and calls memberList directly. The two sort popups call
     * reGetMemberList, so they also apply to a tag query.
     */
    private void initPopupWindow() {
        popupWindow_member_level = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_member_level.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                if (obj instanceof MemberLevel.Level) {
                    MemberLevel.Level level = (MemberLevel.Level) obj;
                    tv_member_level.setText(level.memclassname);
                    member_level_id = level.memclass_id;
                    isLoadMore = false;
                    memberList();
                }
            }
        });

        initSort("sorttype");
        popupWindow_sorttype = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_sorttype.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                // The sort popups are filled only with MemberSort items, which this cast relies
                // on.
                MemberSort theSort = (MemberSort) obj;
                tv_sorttype.setText(theSort.sortName);
                sortType = theSort.sortValue;
                isLoadMore = false;
                reGetMemberList();
            }
        });

        initSort("hyzt");
        popupWindow_hyzt = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_hyzt.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                MemberSort theSort = (MemberSort) obj;
                tv_hyzt.setText(theSort.sortName);
                hyzt = theSort.sortValue;
                isLoadMore = false;
                reGetMemberList();
            }
        });
    }

    /**
     * Rebuilds the named option list from scratch, so calling it again does not duplicate entries.
     * An unknown type changes nothing.
     */
    private void initSort(String type) {
        if (type.equals("hyzt")) {
            alSortHyzt.clear();
            MemberSort sort = null;
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        sort = new MemberSort("不限", i);
                        break;
                    case 1:
                        sort = new MemberSort("正常", i);
                        break;
                    case 2:
                        sort = new MemberSort("过期", i);
                        break;
                }
                alSortHyzt.add(sort);
            }
        } else if (type.equals("sorttype")) {
            alSortType.clear();
            MemberSort sort = null;
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        sort = new MemberSort("默认", i);
                        break;
                    case 1:
                        sort = new MemberSort("营业额", i);
                        break;
                    case 2:
                        sort = new MemberSort("光顾次数", i);
                        break;
                }
                alSortType.add(sort);
            }
        }
    }

    /**
     * Attaches the level row, offsets ll_middle below ll_top after layout, and starts memberCate,
     * whose response fills the levels and then loads the tags.
     */
    private void doMemberLevel() {
        initLevelLableRecycleView();
        ll_top.post(new Runnable() {
            @Override
            public void run() {
                marginTop = ll_top.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                params.topMargin = marginTop;
                ll_middle.setLayoutParams(params);
            }
        });
        memberCate(true);
    }

    /**
     * Called from every memberCate response and from its failure, so the tag row gets a new
     * adapter each time. The tags arrive through getKeywordList(false), which does not reload
     * members.
     */
    private void doMemberTag() {
        rv_tag = (RecyclerView) findViewById(R.id.rv_tag);
        rv_tag.setHasFixedSize(true);
        FlowLayoutManager manager = new FlowLayoutManager();
        memberTagAdapter = new MemberTagAdapter(context, alMemberTag);
        rv_tag.setLayoutManager(manager);
        rv_tag.setAdapter(memberTagAdapter);

        memberTagAdapter.setOnItemClickListener(new MemberTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                MemberTag item = alMemberTag.get(position);
                // A tag flagged isManageIcon opens tag management instead of filtering. Any other
                // tag becomes the current filter, and its members are fetched from page 1.
                if (item.isManageIcon) {
                    gotoTagManageActivity();
                    setTopLayoutParams();
                } else {
                    isLoadMore = false;
                    currentLevel = null;
                    currentTag = item;
                    typeId = item.type_id;
                    memberLevelAdapter.notifyDataSetChanged();
                    memberTagAdapter.notifyDataSetChanged();
                    keywordMemappLis(item);
                    setTopLayoutParams();
                }
            }
        });

        getKeywordList(false);
    }

    /**
     * Hands the current tag list to the tag screen under the key "data".
     */
    public void gotoTagManageActivity() {
        Intent intent = new Intent(context, MemberTagActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", alMemberTag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setTopLayoutParams() {
    }

    /**
     * Puts the tag list into the tag row and rebuilds the tag group. The group list holds the
     * non-positive level rows, then the level group, then the tag group. With three non-positive
     * levels at indexes 0 to 2 and the level group at 3, the old tag group sits at 4 and is
     * removed before the new one is appended. When index 4 does not exist, as right after
     * memberCate rebuilds the list, remove throws and the exception is only printed.
     */
    private void initMemberTag(ArrayList<MemberTag> alMemberTag) {
        if (alMemberTag == null) {
            alMemberTag = new ArrayList<>();
        }
        memberTagAdapter.updateData(alMemberTag);
        try {
            alLevelTagGroup.remove(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LevelTagGroupBean itemBean = new LevelTagGroupBean();
        itemBean.title = "标签";
        itemBean.alTag = alMemberTag;
        alLevelTagGroup.add(itemBean);
        levelTagGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the member list, the select-all box, the recipient panel and their adapters.
     */
    private void doMember() {
        initMemberXRefreshView();
    }

    /**
     * Splits the server's levels. A memclass_id above 0 goes to alMemberLevel, and any other
     * becomes its own row in the group list. Every level goes to alMemberLevelAll with type_id
     * "level,<id>", so memclass_id 7 gives "level,7". The group list is not cleared here;
     * memberCate clears it first.
     */
    private void initMemberLevel(ArrayList<MemberLevel.Level> alMbLevel, boolean getMemberList) {
        alMemberLevelAll.clear();
        alMemberLevel.clear();
        for (MemberLevel.Level item : alMbLevel) {
            if (item.memclass_id > 0) {
                alMemberLevel.add(item);
            } else {
                LevelTagGroupBean itemBean = new LevelTagGroupBean();
                itemBean.level = item;
                alLevelTagGroup.add(itemBean);
            }
            item.type_id = "level," + item.memclass_id;
            alMemberLevelAll.add(item);
        }

        // On the first load only, the first level in the server's list becomes the selection. Both
        // cate_id and member_level_id take its id as it is, even when it is not positive; later
        // loads keep the user's selection. The member list is then fetched from page 1.
        if (isFirst) {
            currentLevel = alMemberLevelAll.get(0);
            cate_id = member_level_id = currentLevel.memclass_id;
            typeId = currentLevel.type_id;
        }

        isFirst = false;
        isLoadMore = false;
        reGetMemberList();

        memberLevelAdapter.notifyDataSetChanged();

        // The level group row goes after the single-level rows, the position that
        // operMemberTagGroupForLevel refreshes.
        LevelTagGroupBean itemBean = new LevelTagGroupBean();
        itemBean.title = "等级";
        itemBean.alLevel = alMemberLevel;
        alLevelTagGroup.add(itemBean);

        levelTagGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a level created on the level manage screen, then reloads all levels from the server
     * through operMemberTagGroupForLevel.
     */
    public void addMemberLevel(MemberLevel.Level thelevel) {
        alMemberLevelAll.add(thelevel);
        alMemberLevel.add(thelevel);
        memberLevelAdapter.notifyDataSetChanged();
        operMemberTagGroupForLevel(thelevel, "add");
    }

    /**
     * Applies a new order of positive levels: they are removed from alMemberLevelAll and the given
     * list is appended after the non-positive ones. Example: [-2, -1, 3, 5] with new order [5, 3]
     * becomes [-2, -1, 5, 3], and alMemberLevel becomes [5, 3].
     */
    public void sortMemberLevel(ArrayList<MemberLevel.Level> alMemberLevelTemp) {
        Iterator<MemberLevel.Level> me = alMemberLevelAll.iterator();
        while (me.hasNext()) {
            MemberLevel.Level item1 = me.next();
            if (item1.memclass_id > 0) {
                me.remove();
            }
        }
        alMemberLevelAll.addAll(alMemberLevelTemp);

        alMemberLevel.clear();
        for (MemberLevel.Level item : alMemberLevelAll) {
            if (item.memclass_id > 0) {
                alMemberLevel.add(item);
            }
        }

        // currentLevel becomes the first level overall, while both filters take the id of the
        // first positive level, so alMemberLevel must not be empty here.
        currentLevel = alMemberLevelAll.get(0);
        cate_id = member_level_id = alMemberLevel.get(0).memclass_id;
        typeId = currentLevel.type_id;

        memberLevelAdapter.notifyDataSetChanged();
        rv_level.scrollToPosition(0);
        operMemberTagGroupForLevel(alMemberLevel, "sort");
    }

    /**
     * Removes the first level with a matching memclass_id from both lists, clears the level label,
     * and resets the selection as sortMemberLevel does.
     */
    public void removeMemberLevel(MemberLevel.Level thelevel) {
        Iterator<MemberLevel.Level> me = alMemberLevelAll.iterator();
        while (me.hasNext()) {
            MemberLevel.Level item1 = me.next();
            if (thelevel.memclass_id == item1.memclass_id) {
                me.remove();
                break;
            }
        }
        tv_member_level.setText("");

        me = alMemberLevel.iterator();
        while (me.hasNext()) {
            MemberLevel.Level item1 = me.next();
            if (thelevel.memclass_id == item1.memclass_id) {
                me.remove();
                break;
            }
        }

        currentLevel = alMemberLevelAll.get(0);
        cate_id = member_level_id = alMemberLevel.get(0).memclass_id;
        typeId = currentLevel.type_id;

        memberLevelAdapter.notifyDataSetChanged();
        rv_level.scrollToPosition(0);
        operMemberTagGroupForLevel(thelevel, "del");
    }

    /**
     * Both level lists hold the same objects, so updating the match in alMemberLevelAll also
     * updates alMemberLevel. Only the name, brief and description are copied.
     */
    public void updateMemberLevel(MemberLevel.Level thelevel) {
        for (MemberLevel.Level item : alMemberLevelAll) {
            if (thelevel.memclass_id == item.memclass_id) {
                item.memclassname = (thelevel.memclassname);
                item.memclassbrief = (thelevel.memclassbrief);
                item.memclassdesc = (thelevel.memclassdesc);
                break;
            }
        }
        tv_member_level.setText(thelevel.memclassname);
        memberLevelAdapter.notifyDataSetChanged();
        operMemberTagGroupForLevel(thelevel, "edit");
    }

    /**
     * The arguments are not read. It refreshes group row 3 and reloads all levels with memberCate,
     * which rebuilds the whole group list.
     */
    public void operMemberTagGroupForLevel(Object obj, String operType) {
        levelTagGroupAdapter.notifyItemChanged(3);
        memberCate(true);
    }

    /**
     * For a sort, the tag list of group 4 is refilled from memberTagActivity, which must be
     * registered. Every case then redraws row 4.
     */
    public void operMemberTagGroupForTag(String operType) {
        if (operType.equals("sort")) {
            LevelTagGroupBean item = alLevelTagGroup.get(4);
            item.alTag.clear();
            item.alTag.addAll(memberTagActivity.alManageTag);
        }
        levelTagGroupAdapter.notifyItemChanged(4);
    }

    /**
     * Builds the horizontal row over alMemberLevelAll. A tap selects that level by the same rules
     * as doAfterItemClick, without moving the top view. Anything thrown inside, such as for a
     * position outside the list, is printed and the tap is dropped.
     */
    private void initLevelLableRecycleView() {
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_level.setLayoutManager(manager);
        memberLevelAdapter = new MemberLevelActivityAdapter(context, alMemberLevelAll, "");
        memberLevelAdapter.notifyDataSetChanged();
        rv_level.setAdapter(memberLevelAdapter);
        rv_level.addOnItemTouchListener(new RecyclerItemClickListener(context, rv_level, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void initPullDownLayout() {
        pullDownLayout = (MyPullDownLayout) findViewById(R.id.pulldown_layout);
    }

    private void setPullDownLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownLayout.getLayoutParams();
        params.topMargin = 0;
        pullDownLayout.requestLayout();
    }

    /**
     * Brings every member on the current page to the box's state and syncs the server. Members
     * whose flag already matches are skipped; each other one is flipped and gets an emailInsert or
     * emailDelete numbered by done_pos. Example: with 5 members, 2 of them checked, turning the
     * box on sends 3 inserts numbered 1, 2 and 3 with size 3, and the one numbered 3 closes the
     * wait dialog and posts the panel refresh. An empty page sends nothing.
     */
    private void setMemberCheckAll(boolean isAllCheck) {
        if (alTheMember != null) {
            alTheMember_selected.clear();
            alTheMember_unselected.clear();
            for (MemberApplyList.MemberApplyBean member : alTheMember) {
                if (member.isCheck) {
                    alTheMember_selected.add(member);
                } else {
                    alTheMember_unselected.add(member);
                }
            }
            done_pos = 0;
            for (MemberApplyList.MemberApplyBean member : alTheMember) {
                boolean isCheck = member.isCheck;
                if (isAllCheck) {
                    if (!isCheck) {
                        done_pos++;
                        member.isCheck = true;
                        emailInsert(member, done_pos, alTheMember_unselected.size());
                    }
                } else {
                    if (isCheck) {
                        done_pos++;
                        member.isCheck = false;
                        emailDelete(member, done_pos, alTheMember_selected.size(), member.memappid, member.email_id);
                    }
                }
            }
        }
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        if (memberEmailAdapter != null) {
            memberEmailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Checks the select-all box when every member on the page is checked, including when the page
     * is empty, and unchecks it otherwise. onlyCheckBox is raised meanwhile, so no requests
     * follow.
     */
    private void isMemberCheckAll() {
        boolean isAllCheck = true;
        if (alTheMember != null) {
            for (MemberApplyList.MemberApplyBean member : alTheMember) {
                if (!member.isCheck) {
                    isAllCheck = false;
                }
            }
        }
        onlyCheckBox = true;
        if (isAllCheck) {
            cb_select_all.setChecked(true);
        } else {
            cb_select_all.setChecked(false);
        }
        onlyCheckBox = false;

    }

    /**
     * Builds the middle member list: the select-all box, the scroll handler that hides and shows
     * the top bar, the adapter with its row and check callbacks, and the pull-to-refresh setup. It
     * then builds the right panel.
     */
    private void initMemberXRefreshView() {
        initPullDownLayout();

        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!onlyCheckBox) {
                    setMemberCheckAll(b);
                }
            }
        });

        tv_new_member = (TextView) findViewById(R.id.tv_new_member);
        tv_new_member.setOnClickListener(memberListListener);
        tv_current_member = (TextView) findViewById(R.id.tv_current_member);
        tv_current_member.setOnClickListener(memberListListener);

        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        rv_member = (MingRecyclerView) findViewById(R.id.rv_member);
        LinearLayoutManager lm_member = new LinearLayoutManager(context);
        rv_member.setLayoutManager(lm_member);
        rv_member.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                lm_member.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv_member.canScrollVertically(1)) {
                    rv_member.canScrollVertically(-1);
                }
            }

            // Scrolling the content down (dy above 0) hides the top bar, and scrolling back (dy
            // below 0) shows it, each over 800 ms. The toolbarShow and animationNow checks stop a
            // new animation when one is running or the bar is already in that state.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lm_member.findFirstVisibleItemPosition();
                if (dy < 0) {
                    if (!toolbarShow) {
                        if (!animationNow) {
                            openTopView(800);
                        }
                    }
                } else if (dy > 0) {
                    if (toolbarShow) {
                        if (!animationNow) {
                            closeTopView();
                        }
                    }
                }
            }
        });

        memberAdapter = new MemberAdapter1(context, alTheMember, "");
        rv_member.setAdapter(memberAdapter);
        // A row tap opens the list of emails sent to that member, but only when its email_num is
        // above 0.
        memberAdapter.setOnItemClickListener(new MemberAdapter1.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                MemberApplyList.MemberApplyBean member = alTheMember.get(position);
                int email_num = member.email_num;
                if (email_num >0){
                    sendEmailListDialog.showDialog(""+member.memappid,""+stores_id, member.fullname,""+email_num);
                }
            }

            // Reads isCheck as the adapter left it. Checking inserts a recipient record.
            // Unchecking looks up the member's panel row by memappid: with no row, or a row whose
            // status is not "1", the server record with the member's email_id is deleted; a sent
            // row is only removed from the panel. Each call passes 1 of 1, so its own response
            // closes the wait dialog.
            @Override
            public void OnCheck(int position) {
                MemberApplyList.MemberApplyBean member = alTheMember.get(position);
                if (member.isCheck) {
                    emailInsert(member, 1, 1);
                } else {
                    int memappid = member.memappid;
                    EmailMemAppidInit.EmailMem temp_selected = null;
                    if (alTheMember_email != null && alTheMember_email.size() > 0) {
                        Iterator<EmailMemAppidInit.EmailMem> it = alTheMember_email.iterator();
                        while (it.hasNext()) {
                            EmailMemAppidInit.EmailMem email = it.next();
                            if (email.memappid == memappid) {
                                temp_selected = email;
                                break;
                            }
                        }
                    }

                    if (temp_selected == null || !"1".equals(temp_selected.send_email_msg)) {
                        emailDelete(member, 1, 1, memappid, member.email_id);
                    } else {
                        alTheMember_email.remove(temp_selected);
                        refreshMidRight();
                    }
                }
            }
        });

        // Pull-up loading is on with no preloading, so onLoadMore fires only when the user pulls
        // past the end.
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        initRightView();
    }

    /**
     * Builds the right panel: recipient rows, the sender summary, the send-interval field, and the
     * close, send and refresh buttons, all handled by this activity's onClick.
     */
    private void initRightView() {
        view_right = findViewById(R.id.view_right);

        rv_member_email = (MingRecyclerView) findViewById(R.id.rv_member_email);
        LinearLayoutManager lm_member_email = new LinearLayoutManager(context);
        rv_member_email.setLayoutManager(lm_member_email);

        memberEmailAdapter = new MemberEmailAdapter(context, alTheMember_email, "");
        rv_member_email.setAdapter(memberEmailAdapter);
        memberEmailAdapter.setOnItemClickListener(new MemberEmailAdapter.OnItemClickListener() {
            // The dialog title falls back from fullname to e_mail to mobilenum. Each fallback
            // applies only while the name is the empty string, so a null address stops the chain
            // there.
            @Override
            public void onClick(int position) {
                EmailMemAppidInit.EmailMem item = alTheMember_email.get(position);
                String fullname = item.fullname;
                if (fullname == null || fullname.length() <= 0) {
                    fullname = "";
                }
                String mail = item.e_mail;
                if ("".equals(fullname)) {
                    fullname = mail;
                }
                String tel = item.mobilenum;
                if ("".equals(fullname)) {
                    fullname = tel;
                }
                String subject = item.msubject;
                String msg = item.emailtext;
                emailMsgDialog.showDialog(fullname, mail, subject, msg);
            }

            // Builds the name the same way, with belongings_selfkeep as a last fallback, and asks
            // for confirmation. The confirm handler set up in initView does the removal.
            @Override
            public void del(int position) {
                EmailMemAppidInit.EmailMem item = alTheMember_email.get(position);
                String fullname = item.fullname;
                if (fullname == null || fullname.length() <= 0) {
                    fullname = "";
                }
                String mail = item.e_mail;
                if ("".equals(fullname)) {
                    fullname = mail;
                }
                String tel = item.mobilenum;
                if ("".equals(fullname)) {
                    fullname = tel;
                }
                String remark_name = item.belongings_selfkeep;
                if ("".equals(fullname)) {
                    fullname = remark_name;
                }

                String content = context.getString(R.string.str_del_member, fullname);
                promptDialog.setUseHtml(true);
                promptDialog.showDialog(1,item, null, content, CommonFileds.DialogType.TYPE_CONFIRM);
            }
        });

        ll_send_email = (LinearLayout) findViewById(R.id.ll_send_email);
        ll_send_email.setOnClickListener(this);
        ll_sender = (LinearLayout) findViewById(R.id.ll_sender);
        tv_sender = (TextView) findViewById(R.id.tv_sender);
        // Shown only when a sender address is stored; the password appears only as asterisks.
        if (CommonUtils.fromAddress != null && CommonUtils.fromAddress.length() > 0) {
            ll_sender.setVisibility(View.VISIBLE);
            tv_sender.setText("發件方：" + CommonUtils.fromAddress
                    + " 密碼：" + "******"
                    + " 服務器：" + CommonUtils.mailServerHost
                    + " 端口：" + CommonUtils.serverPort);
        } else {
            ll_sender.setVisibility(View.GONE);
            tv_sender.setText("");
        }
        et_time_set = (EditText) findViewById(R.id.et_time_set);
        et_time_set.setText(str_time_distance);
        tv_time_set = (TextView) findViewById(R.id.tv_time_set);
        tv_time_set.setOnClickListener(this);
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(this);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(this);
    }

    /**
     * Slides ll_top from above the screen down to 0 over the given milliseconds. ll_middle's top
     * margin is set when the animation starts, so the middle content moves down at once while the
     * bar slides in.
     */
    private void openTopView(int time) {
        if (animationNow) {
            return;
        }
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ll_top, "translationY",
                -(marginTop + mydp), 0);
        AnimatorSet anim = new AnimatorSet();
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(time);
        anim.playTogether(translationY);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationNow = false;
                toolbarShow = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationNow = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                params.topMargin = marginTop;
                ll_middle.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * The reverse of openTopView over 800 ms. ll_middle's margin drops to 0 as the bar starts
     * sliding up by marginTop plus mydp.
     */
    private void closeTopView() {
        if (animationNow) {
            return;
        }
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ll_top, "translationY",
                0, -(marginTop + mydp));
        AnimatorSet anim = new AnimatorSet();
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(800);
        anim.playTogether(translationY);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationNow = false;
                toolbarShow = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationNow = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_middle.getLayoutParams();
                params.topMargin = 0;
                ll_middle.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * True until the first initMemberLevel run, which uses it to select the first level.
     */
    public boolean isFirst = true;

    /**
     * Queries by level when currentLevel is set, and by currentTag otherwise. With both null, the
     * tag query returns at once.
     */
    public void reGetMemberList() {
        if (currentLevel != null) {
            memberList();
        } else {
            keywordMemappLis(currentTag);
        }
    }

    /**
     * Refresh resets to page 1. Load more reuses page, the number the last response returned, and
     * the query methods skip the request once page passes pagenum. Without a network, a toast is
     * shown and message 1 is posted so the spinner stops.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            if (CommonUtils.isNetworkConnected(context)) {
                isLoadMore = false;
                page = 1;
                reGetMemberList();
            } else {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (CommonUtils.isNetworkConnected(context)) {
                isLoadMore = true;
                reGetMemberList();
            } else {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        }
    };

    public void reGetAll() {

    }

    /**
     * Ends a load-more and resets the footer when it is the library's own footer type.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footView = xRefreshView.getFooterView();
        if (footView != null) {
            if (footView instanceof XRefreshViewFooter) {
                ((XRefreshViewFooter) footView).clearFooter();
            }
        }
    }

    private XRefreshView xRefreshView;
    private XRefreshView xRefreshView_leveltaggroup;
    /**
     * Pull to refresh on the group column reloads the levels, and through them the tags. Offline,
     * it posts message 2 to stop the spinner.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_leveltaggroup = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            if (CommonUtils.isNetworkConnected(context)) {
                isLoadMore = false;
                page = 1;
                memberCate(true);
            } else {
                MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        }
    };

    /**
     * Main-thread handler; every message first dismisses the wait dialog. Message 1 stops the
     * member list's refresh, 2 stops the group column's refresh, 3 redraws the row at
     * email_position, and 5 redraws the middle and right lists. The send loop's row runnables are
     * also posted here, which is why onDestroy and the send button remove runnable from it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitDialog.dismiss();
            switch (msg.what) {
                case 1:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                case 2:
                    xRefreshView_leveltaggroup.stopRefresh();
                    clearFooter();
                    break;
                case 3:
                    memberEmailAdapter.notifyItemChanged(email_position);
                    break;
                case 5:
                    refreshMidRight();
                    break;
            }
        }
    };

    /**
     * Handles the same stop-refresh messages 1 and 2 as handler, but does not dismiss the wait
     * dialog.
     */
    Handler handler_email = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                case 2:
                    xRefreshView_leveltaggroup.stopRefresh();
                    clearFooter();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Loads the store's member levels. Status -5 forces a new login, and -1 shows the server
     * message. Status 1 clears the group list, rebuilds the levels, scrolls the column to the top
     * and loads tags through doMemberTag. A failed call still loads tags. In every case the
     * column's refresh spinner is stopped after a delay.
     */
    public void memberCate(final boolean getMemberList) {
        MemberLevel.MemberLevelRequest request = new MemberLevel.MemberLevelRequest();
        request.userid = userId;
        request.stores_id = stores_id;

        mAPIService.memberCate(sessionId, request).enqueue(new Callback<MemberLevel.MemberLevelResponse>() {
            @Override
            public void onResponse(Call<MemberLevel.MemberLevelResponse> call, Response<MemberLevel.MemberLevelResponse> response) {
                if (response.isSuccessful()) {
                    MemberLevel.MemberLevelResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            alLevelTagGroup.clear();
                            initMemberLevel(body.list, getMemberList);
                            rv_leveltag_group.scrollToPosition(0);
                            doMemberTag();
                        }
                    }
                }
                handler_email.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberLevel.MemberLevelResponse> call, Throwable t) {
                doMemberTag();
                handler_email.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * Loads the store's tags into the tag row and tag group. regetAll also reloads the member
     * list, which the add, edit and delete callbacks use so members' tag flags follow the new
     * tags.
     */
    public void getKeywordList(final boolean regetAll) {
        GetKeywordList.GetKeywordListRequest request = new GetKeywordList.GetKeywordListRequest();
        request.userid = userId;
        request.stores_id = stores_id;

        mAPIService.getKeywordList(sessionId, request).enqueue(new Callback<GetKeywordList.GetKeywordListResponse>() {
            @Override
            public void onResponse(Call<GetKeywordList.GetKeywordListResponse> call, Response<GetKeywordList.GetKeywordListResponse> response) {
                if (response.isSuccessful()) {
                    GetKeywordList.GetKeywordListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            initMemberTag(body.list);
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
     * Creates a tag. On success, the new id and caption go to whichever editor is open:
     * MemberTagActivity when it is registered here, otherwise the manage activity's tag dialog.
     * With neither open, nothing is refreshed. Any status other than 1 shows the server message.
     */
    public void addKeyWord(final String keywordcaption) {
        AddKeyword.AddKeywordRequest request = new AddKeyword.AddKeywordRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.keywordcaption = keywordcaption;

        mAPIService.addKeyword(sessionId, request).enqueue(new Callback<AddKeyword.AddKeywordResponse>() {
            @Override
            public void onResponse(Call<AddKeyword.AddKeywordResponse> call, Response<AddKeyword.AddKeywordResponse> response) {
                if (response.isSuccessful()) {
                    AddKeyword.AddKeywordResponse body = response.body();
                    if (body != null) {
                        if (body.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.addTag(body.new_id, keywordcaption);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                operMemberTagGroupForTag("add");
                                getKeywordList(true);
                            } else if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
                                CommonFileds.manageActivity.memberTagMDialog.addTag(body.new_id, keywordcaption);
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Renames the tag on the server. The tag screen and local lists are updated only when
     * memberTagActivity is registered.
     */
    public void editKeyWord(final String keywordcaption, MemberTag mMemTag) {
        EditKeyword.EditKeywordRequest request = new EditKeyword.EditKeywordRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.keywordtagid = mMemTag.keywordtagid;
        request.keywordcaption = keywordcaption;

        mAPIService.editKeyword(sessionId, request).enqueue(new Callback<EditKeyword.EditKeywordResponse>() {
            @Override
            public void onResponse(Call<EditKeyword.EditKeywordResponse> call, Response<EditKeyword.EditKeywordResponse> response) {
                if (response.isSuccessful()) {
                    EditKeyword.EditKeywordResponse body = response.body();
                    if (body != null) {
                        if (body.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.editTag(keywordcaption);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                operMemberTagGroupForTag("edit");
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Deletes the tag. On success, the tag screen drops the item at position, and the first tag of
     * the group at index 4 becomes the current filter, so that group must exist with at least one
     * tag. The reload that follows queries by that tag.
     */
    public void deleteKeyWord(MemberTag mMemTag, final int position) {
        DeleteKeyword.DeleteKeywordRequest request = new DeleteKeyword.DeleteKeywordRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.keywordtagid = mMemTag.keywordtagid;

        mAPIService.deleteKeyword(sessionId, request).enqueue(new Callback<DeleteKeyword.DeleteKeywordResponse>() {
            @Override
            public void onResponse(Call<DeleteKeyword.DeleteKeywordResponse> call, Response<DeleteKeyword.DeleteKeywordResponse> response) {
                if (response.isSuccessful()) {
                    DeleteKeyword.DeleteKeywordResponse body = response.body();
                    if (body != null) {
                        if (body.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagActivity.deleteTag(position);
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                currentLevel = null;
                                currentTag = alLevelTagGroup.get(4).alTag.get(0);
                                operMemberTagGroupForTag("del");
                                getKeywordList(true);
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Sends the tag order. On success, the tag row takes the tag screen's list, and the screen
     * then shares the adapter's item list.
     */
    public void sortorderKeyword(ArrayList<MemberTag> list) {
        SortOrderKeyword.SortOrderKeywordRequest request = new SortOrderKeyword.SortOrderKeywordRequest();
        request.userid = userId;
        request.stores_id = stores_id;

        // The order sent to the server is the given list's order.
        ArrayList<Integer> keywordtagid_arr = new ArrayList<>();
        for (MemberTag memberTag : list) {
            keywordtagid_arr.add(memberTag.keywordtagid);
        }
        request.keywordtagid_arr = keywordtagid_arr;

        mAPIService.sortorderKeyword(sessionId, request).enqueue(new Callback<SortOrderKeyword.SortOrderKeywordResponse>() {
            @Override
            public void onResponse(Call<SortOrderKeyword.SortOrderKeywordResponse> call, Response<SortOrderKeyword.SortOrderKeywordResponse> response) {
                if (response.isSuccessful()) {
                    SortOrderKeyword.SortOrderKeywordResponse body = response.body();
                    if (body != null) {
                        if (body.status == 1) {
                            if (memberTagActivity != null) {
                                memberTagAdapter.updateData(memberTagActivity.alManageTag);
                                memberTagActivity.alManageTag = memberTagAdapter.items;
                                operMemberTagGroupForTag("sort");
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Sends only the ids of tags with is_in set, as the member's new tag set.
     */
    public void giveKeyword(final MemberApplyList.MemberApplyBean theMember, final ArrayList<MemberTag> store_member_keyword_list) {
        GiveKeyword.GiveKeywordRequest request = new GiveKeyword.GiveKeywordRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.memappid = theMember.memappid;

        ArrayList<Integer> keywordtagid_arr = new ArrayList<>();
        for (MemberTag memberTag : store_member_keyword_list) {
            if (memberTag.is_in) {
                keywordtagid_arr.add(memberTag.keywordtagid);
            }
        }
        request.keywordtagid_arr = keywordtagid_arr;

        mAPIService.giveKeyword(sessionId, request).enqueue(new Callback<GiveKeyword.GiveKeywordResponse>() {
            @Override
            public void onResponse(Call<GiveKeyword.GiveKeywordResponse> call, Response<GiveKeyword.GiveKeywordResponse> response) {
                if (response.isSuccessful()) {
                    GiveKeyword.GiveKeywordResponse body = response.body();
                    if (body != null) {
                        if (body.status == 1) {
                            // The local update runs only while the manage activity's tag dialog is
                            // open. The dialog is closed, tags without is_in are dropped from the
                            // passed list, that list becomes the member's keyword_list, and the
                            // member's tag copy and row are rebuilt.
                            if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
                                CommonFileds.manageActivity.memberTagMDialog.dismiss();
                                Iterator<MemberTag> it = store_member_keyword_list.iterator();
                                while (it.hasNext()) {
                                    MemberTag item = it.next();
                                    if (!item.is_in) {
                                        it.remove();
                                    }
                                }
                                theMember.keyword_list = store_member_keyword_list;
                                setMemberTag(theMember, theMember.keyword_list);

                                int pos = alTheMember.indexOf(theMember);
                                memberAdapter.notifyItemChanged(pos);
                            }
                        } else {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Moves the selection from selectedMember to theMember and keeps the old member in
     * preSelectedMember. selectedMember must be non-null and still in alTheMember, since its index
     * is used to read it back.
     */
    public void doSelect(MemberApplyList.MemberApplyBean theMember) {
        selectedMember.isSelect = false;
        int pos = alTheMember.indexOf(selectedMember);
        preSelectedMember = alTheMember.get(pos);
        theMember.isSelect = true;
        selectedMember = theMember;
        memberAdapter.notifyDataSetChanged();
        refreshRight();
    }

    public void refreshRight() {
    }

    public MemberApplyList.MemberApplyBean preSelectedMember;

    public void switchRight(String type) {

    }

    /**
     * Loads one page of members under the current level, filtered by the search box text, the
     * level ids, status and sort. A new query (isLoadMore false) asks for page 1 and replaces the
     * list; load more asks for the stored page and appends.
     */
    public void memberList() {
        if (currentLevel == null) return;

        waitDialog.showDialog(null, false);

        MemberListRequest request = new MemberListRequest();
        String keyword = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = stores_id;
        request.cate_id = cate_id;
        request.memclass_id = member_level_id;
        request.keyword = keyword;
        request.hyzt = hyzt;
        request.sort_type = sortType;
        if (isLoadMore) {
            request.page = this.page;
            // Example: with pagenum 3 and page 4 nothing is sent. Message 1 stops the spinner and
            // also closes the wait dialog opened above.
            if (page == 0 || page > pagenum) {
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
        } else {
            request.page = 1;
        }
        String str = gson.toJson(request);

        mAPIService.memberList(sessionId, request).enqueue(new Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                if (response.isSuccessful()) {
                    MemberListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            alTheMember.clear();
                            memberAdapter.notifyDataSetChanged();
                            MyToast.showToastInCenter(context, str_no_data);
                            waitDialog.dismiss();
                        } else if (body.status == 1) {
                            base_curr = body.base_curr;
                            page = body.page;
                            pagenum = body.pagenum;
                            memberAdapter.base_curr = base_curr;

                            if (!isLoadMore) {
                                alTheMember.clear();
                            }

                            if (body.list != null && body.list.size() > 0) {
                                addToAlTheMember(body);
                                doneMidMember(alTheMember_email);

                                if (!isLoadMore) {
                                    body.list.get(0).isSelect = true;
                                    selectedMember = body.list.get(0);
                                    rv_member.scrollToPosition(0);
                                }

                            }
                        } else if (body.status == 0) {
                            // Status 0 with no rows: a count of 0 means the filter matches nobody,
                            // so the list is emptied. A positive count means there are no further
                            // pages, and the list is kept.
                            if (body.list == null || body.list.size() == 0) {
                                if (body.count == 0) {
                                    alTheMember.clear();
                                    memberAdapter.notifyDataSetChanged();
                                    MyToast.showToastInCenter(context, str_no_data);
                                } else {
                                    MyToast.showToastInCenter(context, str_no_more_data);
                                }
                            }
                        }
                    }
                    memberAdapter.notifyDataSetChanged();
                }
                // The wait dialog is closed and the refresh spinner stopped whatever the outcome.
                waitDialog.dismiss();
                handler_email.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                Log.e("sss", t.getMessage());
                waitDialog.dismiss();
                handler_email.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * Loads the recipient rows already stored for this promotion, along with the batch id. On
     * status 1 the panel list is replaced. emailbatchid is taken from any non-null body, whatever
     * its status.
     */
    public void emailMemappidInit() {
        EmailMemAppidInit.EmailMemAppidInitRequest request = new EmailMemAppidInit.EmailMemAppidInitRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.promotionid = promotionid;
        String str = gson.toJson(request);
        mAPIService.emailMemappidInit(sessionId, request).enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
            @Override
            public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
                if (response.isSuccessful()) {
                    EmailMemAppidInit.EmailMemAppidInitResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                        } else if (body.status == 1) {
                            ArrayList<EmailMemAppidInit.EmailMem> memappid_arr = body.memappid_arr;
                            alTheMember_email.clear();
                            if (memappid_arr != null && memappid_arr.size() > 0) {
                                alTheMember_email.addAll(memappid_arr);
                                if (alTheMember_email.size() > 0) {
                                    view_right.setVisibility(View.VISIBLE);
                                } else {
                                    view_right.setVisibility(View.GONE);
                                }
                                memberEmailAdapter.notifyDataSetChanged();
                            }
                        } else {

                        }
                        emailbatchid = body.emailbatchid;
                    }
                }
            }

            @Override
            public void onFailure(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Throwable t) {
                Log.e("sss", t.getMessage());
            }
        });

    }

    /**
     * Marks each member on the page that has a recipient row: the member gets the row's id as
     * email_id and isCheck true. Members without a row are left as they are, and then the
     * select-all box is synced.
     */
    private void doneMidMember(ArrayList<EmailMemAppidInit.EmailMem> alTheMember_email) {
        for (EmailMemAppidInit.EmailMem email_mem : alTheMember_email) {
            int email_id = email_mem.id;
            int memappid = email_mem.memappid;
            for (MemberApplyList.MemberApplyBean member : alTheMember) {
                if (memappid == member.memappid) {
                    member.email_id = email_id;
                    member.isCheck = true;
                }
            }
        }
        isMemberCheckAll();
    }

    ArrayList<EmailInsert.Identity> memappid_arr = new ArrayList<>();

    /**
     * Adds one member to the recipient list on the server. The returned row is appended to the
     * panel, and its id is stored as the member's email_id, which emailDelete later sends.
     * done_pos and size come from the caller; only the request where they are equal closes the
     * wait dialog and posts message 5, which redraws both lists a second later.
     */
    public void emailInsert(final MemberApplyList.MemberApplyBean selected_mem, final int done_pos, final int size) {
        waitDialog.showDialog(null, false);

        EmailInsert.EmailInsertRequest request = new EmailInsert.EmailInsertRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.promotionid = promotionid;
        request.emailbatchid = emailbatchid;
        request.memappid = selected_mem.memappid;
        String str = gson.toJson(request);
        mAPIService.emailInsert(sessionId, request).enqueue(new Callback<EmailMemAppidInit.EmailMem>() {
            @Override
            public void onResponse(Call<EmailMemAppidInit.EmailMem> call, Response<EmailMemAppidInit.EmailMem> response) {
                if (response.isSuccessful()) {
                    EmailMemAppidInit.EmailMem body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                        } else if (body.status == 1) {
                            selected_mem.email_id = body.id;
                            alTheMember_email.add(body);
                        } else {

                        }
                    }
                }
                if (done_pos == size) {
                    waitDialog.dismiss();
                    handler.sendEmptyMessageDelayed(5, 1000);
                }
            }

            @Override
            public void onFailure(Call<EmailMemAppidInit.EmailMem> call, Throwable t) {
                Log.e("sss", t.getMessage());
                if (done_pos == size) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Removes one recipient record by its id. On status 1, the first panel row with the same
     * memappid is removed and the member's email_id is reset to 0. Breaking right after the
     * removal keeps the iterator from being used on the changed list. done_pos works as in
     * emailInsert.
     */
    public void emailDelete(final MemberApplyList.MemberApplyBean selected_mem, final int done_pos, final int size, final int memappid, int id) {
        waitDialog.showDialog(null, false);
        EmailDelRequest request = new EmailDelRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.id = id;
        String str = gson.toJson(request);
        mAPIService.emailDeleteNew(sessionId, request).enqueue(new Callback<EmailInsert.EmailInsertResponse>() {
            @Override
            public void onResponse(Call<EmailInsert.EmailInsertResponse> call, Response<EmailInsert.EmailInsertResponse> response) {
                if (response.isSuccessful()) {
                    EmailInsert.EmailInsertResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            if (alTheMember_email != null && alTheMember_email.size() > 0) {
                                Iterator<EmailMemAppidInit.EmailMem> it = alTheMember_email.iterator();
                                while (it.hasNext()) {
                                    EmailMemAppidInit.EmailMem email = it.next();
                                    if (memappid == email.memappid) {
                                        alTheMember_email.remove(email);
                                        break;
                                    }
                                }
                                if (selected_mem != null) {
                                    selected_mem.email_id = 0;
                                }
                            }
                        } else {
                        }

                    }
                }
                if (done_pos == size) {
                    waitDialog.dismiss();
                    handler.sendEmptyMessageDelayed(5, 1000);
                }
            }

            @Override
            public void onFailure(Call<EmailInsert.EmailInsertResponse> call, Throwable t) {
                if (done_pos == size) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the right panel only while it has rows, redraws both lists and resyncs the select-all
     * box.
     */
    private void refreshMidRight() {
        if (alTheMember_email.size() > 0) {
            view_right.setVisibility(View.VISIBLE);
        } else {
            view_right.setVisibility(View.GONE);
        }
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        if (memberEmailAdapter != null) {
            memberEmailAdapter.notifyDataSetChanged();
        }
        isMemberCheckAll();
    }

    /**
     * Tells the server a row was sent, by its record id together with the promotion and batch id.
     * Each known status just shows the server message.
     */
    public void emailSetSent(EmailMemAppidInit.EmailMem selected_mem) {
        EmailSetSendRequest request = new EmailSetSendRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.promotionid = promotionid;
        request.emailbatchid = emailbatchid;
        request.id = selected_mem.id;
        String str = gson.toJson(request);
        mAPIService.emailSetSent(sessionId, request).enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
            @Override
            public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
                if (response.isSuccessful()) {
                    EmailMemAppidInit.EmailMemAppidInitResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 0) {
                            MyToast.showToastInCenter(context, body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Throwable t) {
                Log.e("sss", t.getMessage());
            }
        });
    }

    /**
     * Sends the ids of all panel rows. The subject and text the server returns in update_arr are
     * copied into the rows with matching ids. memappid_arr is a field, so it is cleared first to
     * keep ids from an earlier call from repeating.
     */
    public void emailUpdateAll() {
        waitDialog.showDialog(null, false);

        EmailInsert.EmailInsertRequest request = new EmailInsert.EmailInsertRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.promotionid = promotionid;
        memappid_arr.clear();
        for (EmailMemAppidInit.EmailMem email_mem : alTheMember_email) {
            int id = email_mem.id;
            EmailInsert.Identity item = new EmailInsert.Identity();
            item.id = id;
            memappid_arr.add(item);
        }
        request.memappid_arr = memappid_arr;
        String str = gson.toJson(request);
        mAPIService.emailUpdateAll(sessionId, request).enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
            @Override
            public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful()) {
                    EmailMemAppidInit.EmailMemAppidInitResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);
                            ArrayList<EmailMemAppidInit.EmailMem> update_arr = body.update_arr;
                            if (update_arr != null && update_arr.size() > 0) {
                                for (EmailMemAppidInit.EmailMem email_mem1 : update_arr) {
                                    int id = email_mem1.id;
                                    String temp_msg = email_mem1.emailtext;
                                    String temp_subject = email_mem1.msubject;
                                    for (EmailMemAppidInit.EmailMem email_mem : alTheMember_email) {
                                        if (email_mem.id == id) {
                                            email_mem.emailtext = temp_msg;
                                            email_mem.msubject = temp_subject;
                                        }
                                    }
                                }
                            }
                            if (memberEmailAdapter != null) {
                                memberEmailAdapter.notifyDataSetChanged();
                            }
                        } else {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Throwable t) {
                Log.e("sss", t.getMessage());
                waitDialog.dismiss();
            }
        });

    }

    /**
     * The tag counterpart of memberList, with the same paging guard and status handling. It needs
     * currentTag set but queries with theTag's id. On status 1 it also clears isLoadMore, makes
     * sure the voucher dialog exists and calls switchRight. Message 1 on handler both stops the
     * spinner and closes the wait dialog.
     */
    public void keywordMemappLis(MemberTag theTag) {
        if (currentTag == null) return;

        waitDialog.showDialog(null, false);
        KeywordMemappLis.KeywordMemappLisRequest request = new KeywordMemappLis.KeywordMemappLisRequest();
        String keyword = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = stores_id;
        request.keywordtagid = theTag.keywordtagid;
        request.keyword = keyword;
        request.sort_type = sortType;
        request.hyzt = hyzt;
        if (isLoadMore) {
            request.page = this.page;
            if (page == 0 || page > pagenum) {
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
        } else {
            request.page = 1;
        }
        String str = gson.toJson(request);
        mAPIService.keywordMemappLis(sessionId, request).enqueue(new Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                if (request.page == 0) {
                    handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                    return;
                }
                if (response.isSuccessful()) {
                    MemberListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            alTheMember.clear();
                            memberAdapter.notifyDataSetChanged();
                            MyToast.showToastInCenter(context, str_no_data);
                        } else if (body.status == 1) {
                            base_curr = body.base_curr;
                            page = body.page;
                            pagenum = body.pagenum;
                            memberAdapter.base_curr = base_curr;

                            if (!isLoadMore) {
                                alTheMember.clear();
                            }

                            if (body.list != null && body.list.size() > 0) {
                                addToAlTheMember(body);
                                doneMidMember(alTheMember_email);

                                if (!isLoadMore) {
                                    body.list.get(0).isSelect = true;
                                    selectedMember = body.list.get(0);
                                    rv_member.scrollToPosition(0);
                                }

                            }

                            isLoadMore = false;

                            initPurchaseHistoryView();
                            memberAdapter.notifyDataSetChanged();

                            switchRight("detail");

                        } else if (body.status == 0) {
                            if (body.list == null || body.list.size() == 0) {
                                if (body.count == 0) {
                                    alTheMember.clear();
                                    memberAdapter.notifyDataSetChanged();
                                    MyToast.showToastInCenter(context, str_no_data);
                                } else {
                                    MyToast.showToastInCenter(context, str_no_more_data);
                                }
                            }
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                Log.e("sss", t.getMessage());
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * Builds each member's action list from do_type: "do_0" gets five actions including pass and
     * refuse, "do_1" seven ending in binding, and "do_2" seven ending in bindinged. Any other
     * value leaves the list empty. Each member then gets its tag flags, is appended, and has its
     * icon requested, one request per member.
     */
    private void addToAlTheMember(final MemberListResponse data) {
        for (MemberApplyList.MemberApplyBean theMember : data.list) {
            theMember.alDoType.clear();
            if (theMember.do_type.equals("do_0")) {
                DoTypeBean doType_0_pass = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
                DoTypeBean doType_0_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_0_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_0_refuse = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
                DoTypeBean doType_0_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                theMember.alDoType.add(doType_0_pass);
                theMember.alDoType.add(doType_0_modify);
                theMember.alDoType.add(doType_0_purchase);
                theMember.alDoType.add(doType_0_refuse);
                theMember.alDoType.add(doType_0_tag);
            } else if (theMember.do_type.equals("do_1")) {
                DoTypeBean doType_1_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
                DoTypeBean doType_1_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_1_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_1_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
                DoTypeBean doType_1_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
                DoTypeBean doType_1_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                DoTypeBean doType_1_binding = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));
                theMember.alDoType.add(doType_1_detail);
                theMember.alDoType.add(doType_1_purchase);
                theMember.alDoType.add(doType_1_modify);
                theMember.alDoType.add(doType_1_alter);
                theMember.alDoType.add(doType_1_relieve);
                theMember.alDoType.add(doType_1_tag);
                theMember.alDoType.add(doType_1_binding);
            } else if (theMember.do_type.equals("do_2")) {
                DoTypeBean doType_2_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
                DoTypeBean doType_2_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
                DoTypeBean doType_2_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
                DoTypeBean doType_2_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
                DoTypeBean doType_2_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
                DoTypeBean doType_2_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
                DoTypeBean doType_2_bindinged = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));
                theMember.alDoType.add(doType_2_detail);
                theMember.alDoType.add(doType_2_purchase);
                theMember.alDoType.add(doType_2_modify);
                theMember.alDoType.add(doType_2_alter);
                theMember.alDoType.add(doType_2_relieve);
                theMember.alDoType.add(doType_2_tag);
                theMember.alDoType.add(doType_2_bindinged);
            }

            setMemberTag(theMember, theMember.keyword_list);

            alTheMember.add(theMember);

            getCollect(theMember);
        }
    }

    /**
     * Gives the member its own copy of the store tags with is_in flags. The Gson round trip makes
     * new MemberTag objects, so flags set here do not touch alMemberTag, and the copy's first
     * entry is dropped. Example: store tags A, 10, 11, 12 and member tags [11] give copies 10, 11,
     * 12 with is_in set only on 11.
     */
    private void setMemberTag(MemberApplyList.MemberApplyBean theMember, ArrayList<MemberTag> keyword_list) {
        if (keyword_list == null) {
            keyword_list = new ArrayList<>();
        }

        String element_list = gson.toJson(alMemberTag);
        theMember.store_member_keyword_list = gson.fromJson(element_list, new TypeToken<List<MemberTag>>() {}.getType());
        if (theMember.store_member_keyword_list == null) {
            theMember.store_member_keyword_list = new ArrayList<>();
        } else if (theMember.store_member_keyword_list.size() > 0) {
            theMember.store_member_keyword_list.remove(0);
        }

        HashMap<Integer, MemberTag> map = new HashMap<>();
        for (MemberTag keyword : keyword_list) {
            map.put(keyword.keywordtagid, keyword);
        }

        for (MemberTag keyword : theMember.store_member_keyword_list) {
            if (map.get(keyword.keywordtagid) != null) {
                keyword.is_in = true;
            } else {
                keyword.is_in = false;
            }
        }
    }

    /**
     * Fetches the member's collect record and uses the first element with a non-null url as the
     * member's icon, then redraws that row. A record with no urls leaves the icon unchanged.
     */
    public void getCollect(final MemberApplyList.MemberApplyBean theMember) {
        Collect.CollectRequest request = new Collect.CollectRequest();
        request.collect_id = theMember.collectid + "";
        String str = gson.toJson(request);
        mAPIService.getCollect(sessionId, request).enqueue(new Callback<Collect.CollectResponse>() {
            @Override
            public void onResponse(Call<Collect.CollectResponse> call, Response<Collect.CollectResponse> response) {
                if (response.isSuccessful()) {
                    Collect.CollectResponse body = response.body();
                    if (body != null && body.item != null && body.item.elems != null) {
                        ArrayList<String> urls = new ArrayList<>();

                        for (Collect.Element element : body.item.elems) {
                            if (element.url != null) {
                                urls.add(element.url);
                            }
                        }
                        if (urls.size() > 0) {
                            theMember.icon = urls.get(0);
                            int position = alTheMember.indexOf(theMember);
                            memberAdapter.notifyItemChanged(position);
                            if (theMember.equals(selectedMember)) {
                                selectedMember.icon = theMember.icon;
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

    /**
     * Rebuilds selectedMember's action list by the same do_type rules as addToAlTheMember, after a
     * binding change has switched its do_type.
     */
    private void changeTheMemberDoType() {
        selectedMember.alDoType.clear();
        if (selectedMember.do_type.equals("do_0")) {
            DoTypeBean doType_0_pass = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
            DoTypeBean doType_0_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_0_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_0_refuse = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
            DoTypeBean doType_0_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            selectedMember.alDoType.add(doType_0_pass);
            selectedMember.alDoType.add(doType_0_modify);
            selectedMember.alDoType.add(doType_0_purchase);
            selectedMember.alDoType.add(doType_0_refuse);
            selectedMember.alDoType.add(doType_0_tag);
        } else if (selectedMember.do_type.equals("do_1")) {
            DoTypeBean doType_1_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
            DoTypeBean doType_1_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_1_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_1_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
            DoTypeBean doType_1_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
            DoTypeBean doType_1_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            DoTypeBean doType_1_binding = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));
            selectedMember.alDoType.add(doType_1_detail);
            selectedMember.alDoType.add(doType_1_purchase);
            selectedMember.alDoType.add(doType_1_modify);
            selectedMember.alDoType.add(doType_1_alter);
            selectedMember.alDoType.add(doType_1_relieve);
            selectedMember.alDoType.add(doType_1_tag);
            selectedMember.alDoType.add(doType_1_binding);
        } else if (selectedMember.do_type.equals("do_2")) {
            DoTypeBean doType_2_detail = new DoTypeBean("detail", context.getString(R.string.str_view_details));
            DoTypeBean doType_2_purchase = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
            DoTypeBean doType_2_modify = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
            DoTypeBean doType_2_alter = new DoTypeBean("alter", context.getString(R.string.str_change_member));
            DoTypeBean doType_2_relieve = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
            DoTypeBean doType_2_tag = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
            DoTypeBean doType_2_bindinged = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));
            selectedMember.alDoType.add(doType_2_detail);
            selectedMember.alDoType.add(doType_2_purchase);
            selectedMember.alDoType.add(doType_2_modify);
            selectedMember.alDoType.add(doType_2_alter);
            selectedMember.alDoType.add(doType_2_relieve);
            selectedMember.alDoType.add(doType_2_tag);
            selectedMember.alDoType.add(doType_2_bindinged);
        }
    }

    /**
     * Builds the voucher dialog over alStoreVoucher once; later calls return at once. Giving
     * vouchers from the dialog calls giveUserVoucher with the chosen goods ids.
     */
    public void initPurchaseHistoryView() {
        if (storeVoucherDialog != null) return;
        storeVoucherDialog = new StoreVoucherDialog(context, alStoreVoucher);
        storeVoucherDialog.setListener(new StoreVoucherDialog.OnListener() {
            @Override
            public void doGiveUserVoucher(OrderHistoryResponse.OrderBean purchaseRecord, ArrayList<String> goods_id_arr) {
                giveUserVoucher(goods_id_arr);
            }
        });
    }

    /**
     * Refills alStoreVoucher in place with the items CommonUtils builds from the response, keeping
     * the list object the voucher dialog was given.
     */
    public void getStoreVoucherList() {
        GetStoreVoucherListRequest request = new GetStoreVoucherListRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        String str = gson.toJson(request);
        mAPIService.getStoreVoucherList(sessionId, request).enqueue(new Callback<GetStoreVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
                if (response.isSuccessful()) {
                    GetStoreVoucherListResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5 || body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            alStoreVoucher.clear();
                            alStoreVoucher.addAll(CommonUtils.getStoreVouchersItems(context, body));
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
     * Gives vouchers to selectedMember. On success the voucher fragment reloads its list and the
     * dialog closes, so userVoucherFragment must be set by then.
     */
    public void giveUserVoucher(ArrayList<String> goods_id_arr) {
        GiveUserVoucher.GiveUserVoucherRequest request = new GiveUserVoucher.GiveUserVoucherRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.memappid = selectedMember.memappid;
        request.goods_id_arr = goods_id_arr;
        String str = gson.toJson(request);
        mAPIService.giveUserVoucher(sessionId, request).enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {
            @Override
            public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
                if (response.isSuccessful()) {
                    GiveUserVoucher.GiveUserVoucherResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5 || body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);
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
     * Uses one of the member's vouchers by its id; the result is only shown as a toast.
     */
    public void useVoucher(UserVoucher item) {
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.user_voucher_id = item.user_voucher_id;
        String str = gson.toJson(request);
        mAPIService.useVoucher(sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5 || body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });

    }

    private void initMemberInfoXRefreshView() {
    }

    private void setBtnInfoTab() {
    }

    /**
     * Searches users by keyword to bind to selectedMember. The server message is shown for every
     * response, and status 1 with data fills the user list adapter.
     */
    public void memberSearchUserid(String s) {
        MemberSearchUserid.MemberSearchUseridRequest request = new MemberSearchUserid.MemberSearchUseridRequest();
        request.userid = userId;
        request.memapp_userid = selectedMember.userid;
        request.memappid = selectedMember.memappid;
        request.stores_id = stores_id;
        request.keyword = s;
        String str = gson.toJson(request);
        mAPIService.memberSearchUserid(sessionId, request).enqueue(new Callback<MemberSearchUserid.MemberSearchUseridResponse>() {
            @Override
            public void onResponse(Call<MemberSearchUserid.MemberSearchUseridResponse> call, Response<MemberSearchUserid.MemberSearchUseridResponse> response) {
                if (response.isSuccessful()) {
                    MemberSearchUserid.MemberSearchUseridResponse body = response.body();
                    if (body != null) {
                        MyToast.showToastInCenter(context, body.msg);
                        if (body.status == -5) {
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            if (body.data != null) {
                                storganiserUserAdapter.updataData(body.data);
                            }
                        } else {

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
     * Toggles the binding between selectedMember and the user at position: a user of type 1 is
     * sent type 2, and any other user is sent type 1.
     */
    public void memberUseridDo(int position) {
        final StorganiserUser data = alStorganiserUser.get(position);

        MemberUseridDo.MemberUseridDoRequest request = new MemberUseridDo.MemberUseridDoRequest();
        request.userid = userId;
        request.id_user = data.id_user;
        request.memappid = selectedMember.memappid;
        request.stores_id = stores_id;
        if (data.type == 1) {
            request.type = 2;
        } else {
            request.type = 1;
        }
        String str = gson.toJson(request);
        mAPIService.memberUseridDo(sessionId, request).enqueue(new Callback<MemberUseridDo.MemberUseridDoResponse>() {
            @Override
            public void onResponse(Call<MemberUseridDo.MemberUseridDoResponse> call, Response<MemberUseridDo.MemberUseridDoResponse> response) {
                if (response.isSuccessful()) {
                    MemberUseridDo.MemberUseridDoResponse body = response.body();
                    if (body != null) {
                        MyToast.showToastInCenter(context, body.msg);
                        if (body.status == -5) {
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            changeStorganiserUser(data, request);

                            int pos = alTheMember.indexOf(selectedMember);
                            memberAdapter.notifyItemChanged(pos);
                        } else {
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
     * Type 2 unbinds: the member's userid is reset to "0" and do_type to "do_1", which offers the
     * bind action. Type 1 binds: it stores the user's id and switches to "do_2". The user's type
     * is updated too, so the next tap sends the opposite.
     */
    private void changeStorganiserUser(final StorganiserUser data, final MemberUseridDo.MemberUseridDoRequest request) {
        data.type = request.type;
        if (request.type == 2) {
            selectedMember.userid = "0";
            selectedMember.do_type = "do_1";
        } else {
            selectedMember.userid = data.id_user;
            selectedMember.do_type = "do_2";
        }
        changeTheMemberDoType();
        storganiserUserAdapter.notifyDataSetChanged();
    }

    public void gotoLevelManageActivity() {
        Intent intent = new Intent(context, MemberLevelActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("data", alMemberLevel);
        // With no positive level filter (-1, or 0 for the first group after the first load), the
        // manage screen opens on the first positive level; alMemberLevel must not be empty then.
        if (member_level_id <= 0) {
            data.putInt("member_level_id", alMemberLevel.get(0).memclass_id);
        } else {
            data.putInt("member_level_id", member_level_id);
        }
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Example of the level -2 rule: with three members, refreshing the last one (pos 2) removes
     * it, pos becomes 1, and the new last member is selected. Whichever member ends up selected
     * gets statusid 2 and its row redrawn. At pos 0 the member stays in the list and stays
     * selected.
     */
    public void reFreshMemberInList(MemberApplyList.MemberApplyBean theMember) {
        int pos = alTheMember.indexOf(theMember);
        selectedMember = theMember;

        // Under level -2, a member at a position above 0 is taken out of the list, and the member
        // that moves into that position becomes selected, or the new last member if it was last.
        if (currentLevel != null && currentLevel.memclass_id == -2) {
            if (pos > 0) {
                alTheMember.remove(selectedMember);
                memberAdapter.notifyItemRemoved(pos);
                if (pos >= alTheMember.size()) {
                    pos = alTheMember.size() - 1;
                }
                selectedMember = alTheMember.get(pos);
                selectedMember.isSelect = true;
            }
        }
        selectedMember.statusid = 2;
        memberAdapter.notifyItemChanged(pos);
    }

    /**
     * Loads the promotion's email text. When the text is non-empty, the send position and flag are
     * reset for a fresh run.
     */
    public void getPromotionEmailtext() {
        waitDialog.showDialog(null, false);

        EmailText.EmailTextRequest request = new EmailText.EmailTextRequest();
        request.userid = userId;
        request.stores_id = stores_id;
        request.promotionid = promotionid;
        String str = gson.toJson(request);
        mAPIService.getPromotionEmailtext(sessionId, request).enqueue(new Callback<EmailText.EmailTextResponse>() {
            @Override
            public void onResponse(Call<EmailText.EmailTextResponse> call, Response<EmailText.EmailTextResponse> response) {
                if (response.isSuccessful()) {
                    EmailText.EmailTextResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == -1) {
                            MyToast.showToastInCenter(context, body.msg);
                        } else if (body.status == 1) {
                            MyToast.showToastInCenter(context, body.msg);
                            String emailtext = body.emailtext;
                            String msubject = body.msubject;
                            if (emailtext != null && emailtext.length() > 0) {
                                email_position = 0;
                                flag = 0;
                            }
                        }
                    }
                }
                waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<EmailText.EmailTextResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * initialises the class. MyThread uses it to bring each send result back to that thread.
     */
    private static Handler handler_task = new Handler();
    /**
     * The row runnable of the current send run. A new run replaces it, and MyThread compares
     * against it to check that its run is still current.
     */
    Runnable runnable;
    /**
     * Seconds to wait before the next row when the current row is skipped for a bad or empty
     * address.
     */
    private int delay_time = 0;

    /**
     * Creates the row runnable and posts it on handler. Each run handles the row at
     * email_position. A valid address is marked "2", its waiting time is cleared, and a MyThread
     * is started with a random delay for the next row. An empty or invalid address gets an error
     * status, and the next row follows after 1 second. The first run reads index 0, so the panel
     * needs at least one row.
     */
    private void threadSendEmail() {
        runnable = new Runnable() {
            @Override
            public void run() {
                EmailMemAppidInit.EmailMem theItem = alTheMember_email.get(email_position);
                String e_mail = theItem.e_mail;
                if (e_mail != null && e_mail.length() > 0) {
                    if (CommonUtils.checkEmail(e_mail.trim())) {
                        theItem.send_email_msg = "2";

                        int delay_time = getRandomNum();
                        theItem.set_send_time = 0;
                        memberEmailAdapter.notifyItemChanged(email_position);

                        String msg = theItem.emailtext;
                        String temp_subject = theItem.msubject;
                        // The list size is captured here, but MyThread compares its position with
                        // the current list size when deciding whether to schedule the next row.
                        MyThread myThread = new MyThread(theItem, msg, temp_subject, email_position, alTheMember_email.size(), delay_time, runnable);
                        new Thread(myThread).start();
                    } else {
                        delay_time = 1;
                        theItem.set_send_time = 0;
                        theItem.send_email_msg = "邮箱格式不对";
                        memberEmailAdapter.notifyItemChanged(email_position);
                        postDelayed(this, delay_time);
                    }
                } else {
                    delay_time = 1;
                    theItem.set_send_time = 0;
                    theItem.send_email_msg = "邮箱为空";
                    memberEmailAdapter.notifyItemChanged(email_position);
                    postDelayed(this, delay_time);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Moves to the next row and reposts, turning seconds into milliseconds; at the last row it
     * sets flag to 1 instead. Example: with three rows, position 1 becomes 2 and is posted, and at
     * position 2 the run ends.
     */
    private void postDelayed(Runnable runnable, int delay_time) {
        if (email_position < (alTheMember_email.size() - 1)) {
            email_position++;
            handler.postDelayed(runnable, delay_time * 1000);
        } else {
            flag = 1;
        }
    }

    /**
     * Delay in seconds with jitter: minutes × 60 plus a value from -40 to 39. Example: "5" gives
     * 300 plus -40 to 39, so 260 to 339 seconds.
     */
    private int getRandomNum() {
        int dis_time_0 = Integer.parseInt(str_time_distance) * 60;
        Random random = new Random();
        int dis_time_1 = random.nextInt(80);
        int dis_time = dis_time_0 + dis_time_1 - 40;
        return dis_time;
    }

    /**
     * Sends one email on a worker thread, since the send blocks, and posts the outcome back
     * through handler_task. It carries the row, its position and the delay before the next row.
     */
    private class MyThread implements Runnable {

        private EmailMemAppidInit.EmailMem item;
        private String e_mail;
        private String msg;
        private String msubject;
        private int position;
        private int size;
        private int delay_time;
        private Runnable runnable;

        public MyThread(EmailMemAppidInit.EmailMem theItem, String msg, String temp_subject, int email_position, int size, int delay_time, Runnable runnable) {
            this.item = theItem;
            this.e_mail = theItem.e_mail;
            this.msg = msg;
            this.msubject = temp_subject;
            this.position = email_position;
            this.size = size;
            this.delay_time = delay_time;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // The subject is the trimmed msubject when present, else a greeting with the member's
            // full name, else a generic greeting.
            String subject = "";
            if (msubject != null && msubject.trim().length() > 0) {
                subject = msubject.trim();
            } else {
                String fullname = item.fullname;
                if (fullname != null && fullname.trim().length() > 0) {
                    subject = "尊敬的" + fullname;
                } else {
                    subject = "尊敬的用戶";
                }
            }

            final String str_email_result = CommonUtils.sendEmail(e_mail, subject, msg, null);
            handler_task.post(new Runnable() {
                @Override
                public void run() {
                    item.send_email_msg = str_email_result;
                    item.set_send_time = 0;
                    memberEmailAdapter.notifyItemChanged(position);
                    // The result "1" counts as sent and is reported to the server; any other
                    // string is shown as the row's status.
                    if ("1".equals(str_email_result)) {
                        emailSetSent(item);
                    }
                    // The next row is scheduled only when this is not the last row of the list,
                    // flag is still 0 and no newer run has replaced this one. Before the wait
                    // begins, the next row gets the coming delay in set_send_time and an empty status.
                    if (position < (alTheMember_email.size() - 1) && flag == 0 && runnable == MemberManageActivity.this.runnable) {
                        EmailMemAppidInit.EmailMem thenext_item = alTheMember_email.get(position + 1);
                        thenext_item.set_send_time = delay_time;
                        thenext_item.send_email_msg = "";
                        memberEmailAdapter.notifyItemChanged(position + 1);
                        postDelayed(runnable, delay_time);
                    }
                }
            });
        }
    }

    /**
     * Debounces the search box. Each edit cancels the pending reload and schedules a new one 2
     * seconds later, so typing "abc" quickly sends a single page-1 query, by level or tag, 2
     * seconds after the last key.
     */
    TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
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
    final Handler keywordInputHandler = new Handler();

    /**
     * Handles the close, send, interval and refresh buttons registered in initRightView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                finish();
                break;
            case R.id.ll_send_email:
                // Sending needs all four SMTP fields set. A new run first removes any pending row
                // runnable and restarts at row 0. Results from an earlier run then fail MyThread's
                // runnable check and stop scheduling.
                if (CommonUtils.fromAddress == null || CommonUtils.fromPwd == null || CommonUtils.mailServerHost == null || CommonUtils.serverPort == null) {
                    MyToast.showToastInCenter(context, "请设置SMTP");
                } else {
                    handler.removeCallbacks(runnable);
                    email_position = 0;
                    flag = 0;
                    threadSendEmail();
                }
                break;
            case R.id.tv_time_set:
                // The minutes value is saved only when it is non-empty and not 0; otherwise a
                // toast is shown and the field goes back to the stored value. The saved text is
                // read back, so getRandomNum uses it for the next delay.
                String s = et_time_set.getText().toString();
                if (s != null && s.length() > 0) {
                    int temp_distance = Integer.parseInt(s);
                    if (temp_distance == 0) {
                        MyToast.showToastInCenter(context,"不能為0");
                        et_time_set.setText(str_time_distance);
                        clearEditText(et_time_set);
                    } else {
                        LocalPreference.getInstance(context).putString("send_email_time_distance", s);
                        MyToast.showToastInCenter(context, str_set_success);
                        clearEditText(et_time_set);
                        str_time_distance = LocalPreference.getInstance(context).getString("send_email_time_distance");
                    }
                } else {
                    MyToast.showToastInCenter(context, str_no_empty);
                    et_time_set.setText(str_time_distance);
                    clearEditText(et_time_set);
                }
                break;
            case R.id.tv_refresh:
                emailUpdateAll();
                break;
        }
    }

    /**
     * Requests and then clears focus, so the field gives up focus after its text is set.
     */
    private void clearEditText(EditText et) {
        et.requestFocus();
        et.clearFocus();
        return;
    }

}
