/*
 * Runs a promotion screen where the user picks store members as recipients of a WhatsApp mass
 * posting and then works through that recipient list. memberCate and getKeywordList fill the left
 * panel with level and tag groups. Picking a level or a tag sets currentLevel or currentTag, and
 * reGetMemberList then pages members into alTheMember through memberList or keywordMemappLis.
 * Checking or unchecking members calls emailInsert or emailDelete, which keep the server's
 * recipient entries and the right-hand list alTheMember_email in step, and doneMidMember re-checks
 * listed members after each page load. The send button walks alTheMember_email one entry at a time
 * with randomised waits, sending each through CommonUtils.sendEmail on a worker thread, while a
 * WebView shows the store's posting page under the app's session cookie.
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

public class MemberManageWhatsAppActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handler that MyThread posts each send result through, so the status update and the
	 * scheduling of the next step run on the looper this handler was created on rather than on the
	 * worker thread.
	 */
	private static Handler handler_task = new Handler();

	/**
	 * Extra distance added to marginTop when openTopView and closeTopView slide ll_top out of
	 * view.
	 */
	private int mydp;
	private int color_FFA718;
	private int color_9B9B9B;
	/**
	 * The activity itself, set first in onCreate; the anonymous listeners and Retrofit callbacks
	 * use it as their Context.
	 */
	public MemberManageWhatsAppActivity context;
	private SessionManager sessionManager;
	/**
	 * Read once in initWps from SessionManager; every request passes it to the API call and
	 * setSessionCookie puts it in the WebView cookie.
	 */
	public String sessionId;
	public String userId;
	public String userIcon;
	public APIService mAPIService;
	private Gson gson;

	private LinearLayout ll_right;
	private String str_no_data;
	private String str_no_more_data;
	/**
	 * Taken from the launching intent's "promotionid" extra; it goes into the WebView URL and into
	 * the recipient-list, insert, set-sent, update-all and email-text requests.
	 */
	private String promotionid;

	/**
	 * Selection code normally sets one of currentTag and currentLevel and clears the other;
	 * reGetMemberList queries by level whenever currentLevel is set and by tag otherwise.
	 */
	public MemberTag currentTag;
	/**
	 * Set from outside this class; the keyword add, edit, delete and sort callbacks only push
	 * their result into the tag adapter and group row when it is non-null.
	 */
	public MemberTagActivity memberTagActivity;

	public WaitDialog waitDialog;
	public ProgressBar pb_wait;
	/**
	 * Copied from CommonFileds.currentStore in initWps and sent as stores_id with every request
	 * and in the WebView URL.
	 */
	private int stores_id = 0;

	//顶部left
	RelativeLayout rl_middle;
	RelativeLayout ll_top;
	private LinearLayout ll_ll;
	public MemberLevelActivityAdapter memberLevelAdapter;
	private RecyclerView rv_level;
	private TextView tv_level_manage;
	private TextView tv_member_level;
	private TextView tv_sorttype;
	private TextView tv_hyzt;
	private EditText et_search;

	public MemberTagAdapter memberTagAdapter;
	private RecyclerView rv_tag;
	boolean direction;
	/**
	 * True while an open or close animation of ll_top runs; both openTopView and closeTopView
	 * return at once while it is set, so a second request during an animation is dropped rather
	 * than queued.
	 */
	boolean animationNow;
	/**
	 * Whether ll_top is currently shown; set only when an animation ends, and read by the scroll
	 * listener to choose between opening and closing.
	 */
	boolean toolbarShow = true;
	private LinearLayout ll_left;
	private LinearLayout ll_middle;
	private String str_set_success;
	private String str_no_empty;
	private LevelTagGroupManageAdapter levelTagGroupAdapter;
	private RecyclerView rv_leveltag_group;
	private XRefreshView xRefreshView_leveltaggroup;
	/**
	 * Rows of the left panel, rebuilt after each successful memberCate: one row per level with
	 * memclass_id of 0 or below, then a titled row holding the positive levels, then the tag row
	 * appended by initMemberTag. The code reads index 4 as the tag row and refreshes index 3 for
	 * levels, so that layout holds when the server returns three levels with memclass_id of 0 or
	 * below.
	 */
	private ArrayList<LevelTagGroupBean> alLevelTagGroup = new ArrayList<>();
	private String str_mass_posting_whatsApp;

	private WebView wv_edit;
	private String default_url;
	/**
	 * Level filter sent as memclass_id in memberList; -1 means no positive level is chosen, and it
	 * is set from the clicked level, the level popup, or the first level after a load.
	 */
	private int member_level_id = -1;
	/**
	 * Status filter picked in the third popup; holds a sortValue of 0, 1 or 2 from initSort and is
	 * sent as hyzt by both list requests.
	 */
	private int hyzt;
	/**
	 * Sort order picked in the sort popup, a sortValue of 0, 1 or 2 from initSort, sent as
	 * sort_type by both list requests.
	 */
	private int sortType;
	public MemberLevel.Level currentLevel;
	private SelectPopupWindow popupWindow_member_level;
	private SelectPopupWindow popupWindow_sorttype;
	private ArrayList<MemberSort> alSortType = new ArrayList<>();
	/**
	 * memclass_id of the selected level, sent as cate_id; unlike member_level_id it keeps
	 * non-positive ids, so for a level with id -2 cate_id is -2 while member_level_id is -1.
	 */
	private int cate_id;
	private RadioGroup rg_sort;
	private RadioGroup rg_hyzt;
	private SelectPopupWindow popupWindow_hyzt;
	private ArrayList<MemberSort> alSortHyzt = new ArrayList<>();
	/**
	 * Set only while isMemberCheckAll changes cb_select_all itself, so the checkbox listener skips
	 * setMemberCheckAll and no insert or delete request is fired for every member just to mirror
	 * the current state.
	 */
	private boolean onlyCheckBox;
	private TextView tv_title_name;
	/**
	 * The selected item's type_id: "level,<memclass_id>" for levels, as built in initMemberLevel
	 * (memclass_id 7 gives "level,7"), or the tag's own type_id.
	 */
	public String typeId;
	private TextView tv_refresh;
	private ImageButton ib_close;
	private EmailMsgDialog emailMsgDialog;
	/**
	 * Index in alTheMember_email of the entry the send loop is working on; reset to 0 before each
	 * run and advanced only by postDelayed.
	 */
	private int email_position = 0;
	private SendEmailListDialog sendEmailListDialog;
	private LinearLayout ll_send_email;
	private EditText et_time_set;
	private TextView tv_time_set;
	private LinearLayout ll_time_distance;
	/**
	 * Wait between sends in minutes, kept as text; loaded from the "send_email_time_distance"
	 * preference, falling back to time_distance (5), and parsed by getRandomNum on each valid
	 * send.
	 */
	private String str_time_distance;
	private int time_distance = 5;
	private RecyclerView rv_storeVoucher;
	private TextView tv_sender;
	private LinearLayout ll_sender;
	private String base_curr;
	/**
	 * The step of the current send run. Starting a new run replaces it, and each MyThread compares
	 * the runnable it was given with this field, so a result from an older run no longer schedules
	 * further steps.
	 */
	Runnable runnable;
	/**
	 * Used only for entries with an empty or malformed address, which set it to 1 so the next
	 * entry starts after one second; valid entries use a local of the same name instead.
	 */
	private int delay_time = 0;
	private PromptDialog promptDialog;
	private CookieSyncManager csm;
	/**
	 * True until the first initMemberLevel, which then selects the first level of the full list;
	 * later level reloads keep the current selection.
	 */
	public boolean isFirst = true;
	private StorganiserUserAdapter storganiserUserAdapter;
	private ArrayList<StorganiserUser> alStorganiserUser = new ArrayList<>();
	/**
	 * Page number for load-more, replaced by the server's page from each successful list response
	 * and reset to 1 on pull-to-refresh.
	 */
	private int page = 1;
	/**
	 * Last page reported by the server; a load-more with page above it, or with page 0, sends no
	 * request and only stops the spinner.
	 */
	private int pagenum;
	/**
	 * Running count used by setMemberCheckAll to number the requests of one batch from 1 up to the
	 * batch size.
	 */
	private int done_pos = 0;

	/**
	 * initWps must run before initNecessary, because loading the WebView and the first requests
	 * read stores_id, promotionid, the session and mAPIService it sets; the wait dialog is created
	 * first as the list requests show it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		context = this;

		initWps();
		waitDialog = new WaitDialog(this);

		initNecessary();
		sendEmailListDialog = new SendEmailListDialog(context, "whatsapp");
	}

	@Override
	protected void onDestroy() {
		// Cancels the recipient adapter's timers and any pending send step, and sets flag to 1 so
		// a MyThread result that arrives after the screen is gone does not schedule another step.
		super.onDestroy();
		memberEmailAdapter.cancelAllTimers();
		handler.removeCallbacks(runnable);
		flag = 1;
	}

	/**
	 * Reads the session, API service, store and promotion id, and copies the four SMTP settings
	 * from LocalPreference into CommonUtils' static fields only when all four are non-empty;
	 * otherwise those fields keep whatever they held before.
	 */
	private void initWps() {
		sessionManager = SessionManager.getInstance(context);
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");

		mAPIService = CommonUtils.getAPIService();

		stores_id = CommonFileds.currentStore.stores_id;

		promotionid = getIntent().getStringExtra("promotionid");

		gson = new Gson();
		String address = LocalPreference.getInstance(context).getString("email_address");
		String pwd = LocalPreference.getInstance(context).getString("email_pwd");
		String server = LocalPreference.getInstance(context).getString("email_server");
		String port = LocalPreference.getInstance(context).getString("email_port");
		if (address != null && address.length() > 0 && pwd != null && pwd.length() > 0 && server != null
				&& server.length() > 0 && port != null && port.length() > 0) {
			CommonUtils.fromAddress = address;
			CommonUtils.fromPwd = pwd;
			CommonUtils.mailServerHost = server;
			CommonUtils.serverPort = port;
		}
		// The stored minutes win; a missing or empty preference falls back to the default of 5.
		str_time_distance = LocalPreference.getInstance(context).getString("send_email_time_distance");
		if (str_time_distance == null || "".equals(str_time_distance)) {
			str_time_distance = "" + time_distance;
		}

	}

	/**
	 * Order matters: initValue supplies the strings initView uses, doLevelTagGroup creates the
	 * group adapter that memberCate's callback fills, and doMember creates the member and
	 * recipient adapters that the list callbacks notify, before emailMemappidInit loads the
	 * recipients.
	 */
	private void initNecessary() {
		initValue();
		initView();

		doLevelTagGroup();
		doMemberLevel();

		doMember();

		emailMemappidInit();
	}


	/**
	 * Sets up the left panel with pull-to-refresh only, which reloads levels through memberCate.
	 * Clicking a titled group row toggles its expansion, and clicking a row that carries a single
	 * level selects it through doAfterItemClick.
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
		LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		rv_leveltag_group.setLayoutManager(lm);
		levelTagGroupAdapter = new LevelTagGroupManageAdapter(context, alLevelTagGroup, "whatsapp");
		rv_leveltag_group.setAdapter(levelTagGroupAdapter);
		levelTagGroupAdapter.setOnItemClickListener(new LevelTagGroupManageAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				LevelTagGroupBean item = alLevelTagGroup.get(position);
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
	 * Applies a level or tag chosen from the left panel. A level with memclass_id above 0 also
	 * becomes the level filter, while one at or below 0 clears it to -1; a level reloads through
	 * memberList and shows ll_ll, a tag reloads through keywordMemappLis and hides ll_ll. Any
	 * other object only re-lays out the top area and refreshes the adapters.
	 */
	public void doAfterItemClick(Object obj) {
		if (obj instanceof MemberLevel.Level) {
			MemberLevel.Level level = (MemberLevel.Level) obj;
			currentTag = null;
			currentLevel = level;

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
		} else if (obj instanceof MemberTag) {
			MemberTag tag = (MemberTag) obj;

			currentLevel = null;
			currentTag = tag;

			typeId = tag.type_id;
			ll_ll.setVisibility(View.GONE);
			isLoadMore = false;

			keywordMemappLis(tag);
		}

		// ll_top's height is only known after layout, so it is read in a posted runnable;
		// ll_middle's top margin is then set to that height and the top view is shown with a 1 ms
		// animation.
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

	private void initValue() {
		str_no_data = context.getString(R.string.str_no_data);
		str_no_more_data = context.getString(R.string.xrefreshview_footer_hint_complete);
		str_set_success = context.getString(R.string.str_set_success);
		str_no_empty = context.getString(R.string.str_no_empty);
		str_mass_posting_whatsApp = context.getString(R.string.str_mass_posting_whatsApp);
	}

	/**
	 * Binds the top bar, search box, filter labels and popups, loads the WebView and prepares the
	 * confirmation dialog used when a recipient is removed from the right-hand list.
	 */
	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(str_mass_posting_whatsApp);
		rl_middle = (RelativeLayout) findViewById(R.id.rl_middle);
		ll_top = (RelativeLayout) findViewById(R.id.ll_top);
		ll_ll = (LinearLayout) findViewById(R.id.ll_ll);
		rv_level = (RecyclerView) findViewById(R.id.rv_level);
		tv_level_manage = (TextView) findViewById(R.id.tv_level_manage);

		et_search = (EditText) findViewById(R.id.et_search);
		// Typing does not search at once; keywordWatcher debounces and then reloads the list for
		// the current level or tag.
		et_search.addTextChangedListener(keywordWatcher);

		tv_member_level = (TextView) findViewById(R.id.tv_member_level);
		tv_member_level.setText("");
		tv_sorttype = (TextView) findViewById(R.id.tv_sorttype);
		tv_sorttype.setText("");
		tv_hyzt = (TextView) findViewById(R.id.tv_hyzt);
		tv_hyzt.setText("");

		initPopupWindow();

		tv_member_level.setOnClickListener(memberlevel_listener);
		tv_sorttype.setOnClickListener(memberlevel_listener);
		tv_hyzt.setOnClickListener(memberlevel_listener);
		tv_level_manage.setOnClickListener(memberlevel_listener);

		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

		loadUrl();

		// Confirmation for removing a recipient, opened by the right-hand list's del with flag 1
		// and the entry as obj.
		promptDialog = new PromptDialog(context, null);
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// The matching member on the loaded page, if any, is unchecked first. An entry
				// whose send_whatsapp_msg is not "1" is deleted on the server as a one-request
				// batch, so its response dismisses the wait and refreshes the lists; an entry
				// marked "1" is only dropped locally. mem may stay null when the member is not on
				// the loaded page, which emailDelete accepts.
				if (flag == 1) {
					if (promptDialog.obj != null && promptDialog.obj instanceof EmailMemAppidInit.EmailMem) {
						EmailMemAppidInit.EmailMem item = ((EmailMemAppidInit.EmailMem) promptDialog.obj);
						String send_whatsapp_msg = item.send_whatsapp_msg;
						int memappid = item.memappid;
						int id = item.id;
						MemberApplyList.MemberApplyBean mem = null;
						if (alTheMember != null && alTheMember.size() > 0) {
							for (MemberApplyList.MemberApplyBean item1 : alTheMember) {
								if (memappid == item1.memappid) {
									mem = item1;
									mem.isCheck = false;
									break;
								}
							}
						}
						if(!"1".equals(send_whatsapp_msg)){
							emailDelete(mem, 1, 1,memappid,id);
						}else {
							if (alTheMember_email != null && alTheMember_email.size() > 0) {
								alTheMember_email.remove(item);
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

	/**
	 * Creates the legacy CookieSyncManager and installs a java.net default CookieHandler whose put
	 * just forwards to CookieManager; it is installed again on every call from setSessionCookie.
	 */
	private void setCookieManager(){
		CookieSyncManager.createInstance(context);

		class MyCookieManager extends CookieManager {
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
				super.put(uri, responseHeaders);
			}
		}

		CookieHandler.setDefault(new MyCookieManager());
	}

	/**
	 * Gives the WebView the app session as a PHPSESSID cookie for url, so the page runs under the
	 * same session id as the API calls. This runs before the first load and again after each page
	 * on the app's own host finishes.
	 */
	private void setSessionCookie(String url) {
		setCookieManager();
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookieString = "PHPSESSID=" + sessionManager.getUserDetails().get("session_id");

		csm = CookieSyncManager.createInstance(context);
		cookieManager.setCookie(url, cookieString);
		// Asks the legacy CookieSyncManager to sync the cookie just set for url.
		csm.sync();
	}

	/**
	 * Configures the WebView with JavaScript on, no cache and UTF-8 text. After each page from the
	 * app's base host finishes, the session cookie is set again for that URL, and the cookie is
	 * set for default_url before the first load.
	 */
	private void loadUrl() {
		wv_edit = (WebView) findViewById(R.id.wv_edit);

		WebSettings settings = wv_edit.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("utf-8");

		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		wv_edit.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													WebResourceRequest webResourceRequest) {
				return super.shouldOverrideUrlLoading(view, webResourceRequest);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (CommonUtils.isBaseUrlHost(url)) {
					setSessionCookie(url);
				}
			}
		});

		// The posting page is addressed by store and promotion, e.g. stores_id 12 and promotionid
		// "p1" give ...qunfa_whatsapp?stores_id=12&promotionid=p1.
		default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/New1/qunfa_whatsapp?stores_id=" + stores_id + "&promotionid=" + promotionid;
		setSessionCookie(default_url);

		// Two loads are issued in this order, the second for the posting page.
		wv_edit.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/elderly");
		wv_edit.loadUrl(default_url);
	}

	/**
	 * Creates the three filter popups with empty lists; memberlevel_listener passes the data each
	 * time one opens. The level popup reloads through memberList only, while the sort and status
	 * popups reload through reGetMemberList, so they apply to a level or a tag selection alike.
	 */
	private void initPopupWindow() {
		popupWindow_member_level = new SelectPopupWindow(context, new ArrayList<Object>());
		popupWindow_member_level.setOnMyListener(new SelectPopupWindow.OnMyListener() {
			@Override
			public void onViewClick(Object object) {
				// Only Level objects are acted on; the choice becomes the level filter and the
				// list restarts at page 1.
				if (object instanceof MemberLevel.Level) {
					MemberLevel.Level level = (MemberLevel.Level) object;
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
			public void onViewClick(Object object) {
				MemberSort sort = (MemberSort) object;
				tv_sorttype.setText(sort.sortName);
				sortType = sort.sortValue;

				isLoadMore = false;
				reGetMemberList();
			}
		});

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
	 * Fills alSortHyzt or alSortType with three labelled entries whose sortValue equals their
	 * index 0, 1 and 2; that value is what the popups store and the list requests send. Any other
	 * flag leaves both lists as they are.
	 */
	private void initSort(String flag) {
		if (flag.equals("hyzt")) {
			alSortHyzt.clear();

			MemberSort memberSort = null;
			for (int i = 0; i < 3; i++) {
				switch (i) {
					case 0:
						memberSort = new MemberSort("不限", i);
						break;
					case 1:
						memberSort = new MemberSort("正常", i);
						break;
					case 2:
						memberSort = new MemberSort("过期", i);
						break;
				}
				alSortHyzt.add(memberSort);
			}
		} else if (flag.equals("sorttype")) {
			alSortType.clear();

			MemberSort memberSort = null;
			for (int i = 0; i < 3; i++) {
				switch (i) {
					case 0:
						memberSort = new MemberSort("默认", i);
						break;
					case 1:
						memberSort = new MemberSort("营业额", i);
						break;
					case 2:
						memberSort = new MemberSort("光顾次数", i);
						break;
				}
				alSortType.add(memberSort);
			}


		}
	}

	/**
	 * Builds the horizontal level list, sets ll_middle's top margin to ll_top's height once it has
	 * been laid out, and requests the levels, whose callback fills the lists and loads the first
	 * members.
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
	 * Called from both memberCate callbacks, so each level reload builds a fresh tag adapter over
	 * alMemberTag before requesting the tags. A tag marked isManageIcon opens tag management; any
	 * other tag becomes the selection and its members are loaded.
	 */
	private void doMemberTag() {
		rv_tag = (RecyclerView) findViewById(R.id.rv_tag);
		rv_tag.setHasFixedSize(true);
		FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

		memberTagAdapter = new MemberTagAdapter(context, alMemberTag);
		rv_tag.setLayoutManager(flowLayoutManager);
		rv_tag.setAdapter(memberTagAdapter);
		memberTagAdapter.setOnItemClickListener(new MemberTagAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				MemberTag item = alMemberTag.get(position);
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
	 * Hands the current tag list to the tag management screen as the Serializable extra "data".
	 */
	public void gotoTagManageActivity() {
		Intent intent = new Intent(context, MemberTagActivity.class);
		Bundle bundle = new Bundle();

		bundle.putSerializable("data", alMemberTag);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * A null list is treated as empty. Index 4 is removed first so repeated tag loads replace the
	 * tag row instead of adding another; right after memberCate has rebuilt the rows there is no
	 * index 4 yet, the removal throws and is caught, and the new row is simply appended.
	 */
	private void initMemberTag(ArrayList<MemberTag> alManageTag) {
		if (alManageTag == null) {
			alManageTag = new ArrayList<>();
		}
		memberTagAdapter.updateData(alManageTag);

		try {
			alLevelTagGroup.remove(4);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LevelTagGroupBean group = new LevelTagGroupBean();
		group.title = "标签";
		group.alTag = alManageTag;
		alLevelTagGroup.add(group);
		levelTagGroupAdapter.notifyDataSetChanged();
	}

	private void doMember() {
		initMemberXRefreshView();
	}

	/**
	 * Splits the levels: those with memclass_id above 0 go to alMemberLevel, the rest each become
	 * their own row, and all get type_id "level,<memclass_id>" and go into alMemberLevelAll. On
	 * the first call the first level of the full list is selected, so the list must not be empty
	 * then. Members are reloaded, and the row holding the positive levels is appended after the
	 * standalone rows.
	 */
	private void initMemberLevel(ArrayList<MemberLevel.Level> theAlMemberLevelAll, boolean getMemberList) {
		alMemberLevelAll.clear();
		alMemberLevel.clear();

		for (MemberLevel.Level item : theAlMemberLevelAll) {
			if (item.memclass_id > 0) {
				alMemberLevel.add(item);
			} else {
				LevelTagGroupBean group = new LevelTagGroupBean();
				group.level = item;
				alLevelTagGroup.add(group);
			}
			item.type_id = "level" + "," + item.memclass_id;
			alMemberLevelAll.add(item);
		}

		if (isFirst) {
			currentLevel = alMemberLevelAll.get(0);
			cate_id = currentLevel.memclass_id;
			member_level_id = cate_id;
			typeId = currentLevel.type_id;
		}
		isFirst = false;
		isLoadMore = false;

		reGetMemberList();

		memberLevelAdapter.notifyDataSetChanged();

		LevelTagGroupBean group = new LevelTagGroupBean();
		group.title = "等级";
		group.alLevel = alMemberLevel;
		alLevelTagGroup.add(group);
		levelTagGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds a level created elsewhere to both lists, then refreshes row 3 and reloads all levels
	 * from the server.
	 */
	public void addMemberLevel(MemberLevel.Level theLevel) {
		alMemberLevelAll.add(theLevel);
		alMemberLevel.add(theLevel);
		memberLevelAdapter.notifyDataSetChanged();

		operMemberTagGroupForLevel(theLevel, "add");
	}

	/**
	 * Keeps the levels with memclass_id of 0 or below in their order at the front and appends the
	 * new order. For example [A(0), B(-2), L1(5), L2(8)] sorted as [L2, L1] gives [A, B, L2, L1],
	 * with currentLevel A and cate_id and member_level_id 8. alMemberLevel must not be empty.
	 */
	public void sortMemberLevel(ArrayList<MemberLevel.Level> theAlMemberLevel) {
		Iterator<MemberLevel.Level> iterator = alMemberLevelAll.iterator();
		while (iterator.hasNext()) {
			MemberLevel.Level item = iterator.next();
			if (item.memclass_id > 0) {
				iterator.remove();
			}
		}
		alMemberLevelAll.addAll(theAlMemberLevel);

		alMemberLevel.clear();
		for (MemberLevel.Level item : alMemberLevelAll) {
			if (item.memclass_id > 0) {
				alMemberLevel.add(item);
			}
		}

		currentLevel = alMemberLevelAll.get(0);
		cate_id = alMemberLevel.get(0).memclass_id;
		member_level_id = cate_id;
		typeId = currentLevel.type_id;

		memberLevelAdapter.notifyDataSetChanged();
		rv_level.scrollToPosition(0);

		operMemberTagGroupForLevel(alMemberLevel, "sort");
	}

	/**
	 * Removes the first entry with the same memclass_id from each list, clears the level label and
	 * resets the selection as sortMemberLevel does, so at least one positive level must remain.
	 */
	public void removeMemberLevel(MemberLevel.Level theLevel) {
		Iterator<MemberLevel.Level> iterator = alMemberLevelAll.iterator();
		while (iterator.hasNext()) {
			MemberLevel.Level item = iterator.next();
			if (theLevel.memclass_id == item.memclass_id) {
				iterator.remove();
				break;
			}
		}
		tv_member_level.setText("");

		iterator = alMemberLevel.iterator();
		while (iterator.hasNext()) {
			MemberLevel.Level item = iterator.next();
			if (theLevel.memclass_id == item.memclass_id) {
				iterator.remove();
				break;
			}
		}

		currentLevel = alMemberLevelAll.get(0);
		cate_id = alMemberLevel.get(0).memclass_id;
		member_level_id = cate_id;
		typeId = currentLevel.type_id;

		memberLevelAdapter.notifyDataSetChanged();
		rv_level.scrollToPosition(0);

		operMemberTagGroupForLevel(theLevel, "del");
	}

	/**
	 * Copies the name, brief and description onto the first level with the same memclass_id; the
	 * label shows the new name whichever level is selected.
	 */
	public void updateMemberLevel(MemberLevel.Level theLevel) {
		for (MemberLevel.Level item : alMemberLevelAll) {
			if (theLevel.memclass_id == item.memclass_id) {
				item.memclassname = theLevel.memclassname;
				item.memclassbrief = theLevel.memclassbrief;
				item.memclassdesc = theLevel.memclassdesc;
				break;
			}
		}
		tv_member_level.setText(theLevel.memclassname);
		memberLevelAdapter.notifyDataSetChanged();

		operMemberTagGroupForLevel(theLevel, "edit");
	}

	/**
	 * Refreshes row 3 and reloads the levels with memberCate(true), whose success clears and
	 * rebuilds the whole group list and then the tag list.
	 */
	public void operMemberTagGroupForLevel(Object object, String type) {
		levelTagGroupAdapter.notifyItemChanged(3);

		memberCate(true);
	}

	/**
	 * For "sort" the tag row is refilled from memberTagActivity's list, so memberTagActivity must
	 * be set; other types only refresh row 4.
	 */
	public void operMemberTagGroupForTag(String type) {
		if (type.equals("sort")) {
			LevelTagGroupBean group = alLevelTagGroup.get(4);

			group.alTag.clear();
			group.alTag.addAll(memberTagActivity.alManageTag);
		}
		levelTagGroupAdapter.notifyItemChanged(4);
	}

	/**
	 * Clicking a level here applies it the same way as doAfterItemClick's level branch; any
	 * exception thrown while doing so is caught and printed, so the click is lost without stopping
	 * the screen.
	 */
	private void initLevelLableRecycleView() {
		LinearLayoutManager flowLayoutManager = new LinearLayoutManager(context,
				LinearLayoutManager.HORIZONTAL,
				false);
		rv_level.setLayoutManager(flowLayoutManager);

		memberLevelAdapter = new MemberLevelActivityAdapter(context, alMemberLevelAll, "whatsapp");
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

	/**
	 * Puts the pull-down layout at the top of its parent and asks for a new layout so the margin
	 * takes effect.
	 */
	private void setPullDownLayoutParams() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownLayout.getLayoutParams();
		params.topMargin = 0;
		pullDownLayout.requestLayout();
	}

	private CheckBox cb_select_all;
	private TextView tv_new_member;
	private TextView tv_current_member;
	/**
	 * Snapshots which members are checked before changing any flag, so the batch size is known in
	 * advance. Checking all sends one emailInsert for each unchecked member numbered 1..size;
	 * unchecking all sends one emailDelete for each checked one. With 5 members of which 2 are
	 * checked, checking all sends requests (1,3), (2,3) and (3,3). Responses can arrive in any
	 * order, so the refresh is tied to the request numbered last, not the last to finish.
	 */
	private void setMemberCheckAll(boolean checked) {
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
				if (checked) {
					if (!isCheck) {
						done_pos += 1;
						member.isCheck = true;
						emailInsert(member, done_pos, alTheMember_unselected.size());
					}
				} else {
					if (isCheck) {
						done_pos += 1;
						member.isCheck = false;
						emailDelete(member, done_pos, alTheMember_selected.size(),member.memappid,member.email_id);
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
	 * Puts cb_select_all in line with the members' flags without firing its listener; an empty
	 * member list counts as all checked.
	 */
	private void isMemberCheckAll() {
		boolean isCheckAll = true;
		if (alTheMember != null) {
			for (MemberApplyList.MemberApplyBean member : alTheMember) {
				if (!member.isCheck) {
					isCheckAll = false;
				}
			}
		}
		onlyCheckBox = true;
		if (isCheckAll) {
			cb_select_all.setChecked(true);
		} else {
			cb_select_all.setChecked(false);
		}
		onlyCheckBox = false;
	}

	private MingRecyclerView rv_member;
	private MingRecyclerView rv_member_email;
	public MemberAdapter1 memberAdapter;
	private MemberEmailAdapter memberEmailAdapter;
	/**
	 * Sets up the select-all box, the member list with its scroll-driven top bar and
	 * pull-to-refresh/load-more, then the right-hand recipient panel.
	 */
	private void initMemberXRefreshView() {
		initPullDownLayout();

		cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!onlyCheckBox) {
					setMemberCheckAll(isChecked);
				}
			}
		});

		tv_new_member = (TextView) findViewById(R.id.tv_new_member);
		tv_new_member.setOnClickListener(memberListListener);
		tv_current_member = (TextView) findViewById(R.id.tv_current_member);
		tv_current_member.setOnClickListener(memberListListener);

		xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
		rv_member = (MingRecyclerView) findViewById(R.id.rv_member);
		final LinearLayoutManager lm_member = new LinearLayoutManager(context);
		rv_member.setLayoutManager(lm_member);

		rv_member.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int firstVisibleItem = lm_member.findFirstVisibleItemPosition();

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动状态
					if (rv_member.canScrollVertically(1)) {//判断column是否到达底部
						rv_member.canScrollVertically(-1);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstVisibleItem = lm_member.findFirstVisibleItemPosition();

				if (dy < 0) { //正在上滑
					if (!toolbarShow && !animationNow) {
						openTopView(800);
					}
				} else if (dy > 0) { //正在下滑
					if (toolbarShow && !animationNow) {
						closeTopView();
					}
				}
			}
		});
		// The adapter holds alTheMember itself; the list is cleared and refilled in place and
		// never reassigned, so this binding stays valid.
		memberAdapter = new MemberAdapter1(context, alTheMember, "whatsapp");
		rv_member.setAdapter(memberAdapter);
		memberAdapter.setOnItemClickListener(new MemberAdapter1.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				MemberApplyList.MemberApplyBean bean = alTheMember.get(position);
				int whatsapp_num = bean.whatsapp_num;
				if (whatsapp_num > 0) {
					String sendTitle = bean.fullname;
					if (sendTitle == null || "".equals(sendTitle)) {
						String mobilenum = bean.mobilenum;
						if (mobilenum == null) {
							mobilenum = bean.e_mail;
							if (mobilenum != null) {
								sendTitle = mobilenum;
							}
						} else {
							sendTitle = mobilenum;
						}
					}
					sendEmailListDialog.showDialog(bean.memappid + "", stores_id + "", sendTitle, "" + whatsapp_num);
				}
			}

			@Override
			public void OnCheck(int position) {
				// isCheck already holds the new state. Checking sends a one-request insert batch.
				// Unchecking looks up the recipient entry by memappid: with none, the view is only
				// refreshed; one whose send_email_msg is "1" is dropped locally; otherwise it is
				// deleted on the server through the member's email_id.
				MemberApplyList.MemberApplyBean selected_mem = alTheMember.get(position);
				boolean ischeck = selected_mem.isCheck;
				if (ischeck) {
					emailInsert(selected_mem,1,1);
				} else {
					int memappid = selected_mem.memappid;
					EmailMemAppidInit.EmailMem need_email_mem = null;
                    if (alTheMember_email != null && alTheMember_email.size() > 0) {
                        for (EmailMemAppidInit.EmailMem email_mem : alTheMember_email) {
                            int memappid1 = email_mem.memappid;
                            if (memappid == memappid1) {
                                need_email_mem = email_mem;
                                break;
                            }
                        }
                    }

					if (need_email_mem == null) {
						refreshMidRight();
					} else if("1".equals(need_email_mem.send_email_msg)){
						alTheMember_email.remove(need_email_mem);
						refreshMidRight();
					}else {
						emailDelete(selected_mem, 1, 1,memappid,selected_mem.email_id);
					}
				}
			}
		});
		// Load-more is enabled, including pulling up after loading has completed; pull-to-refresh
		// restarts at page 1.
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.enableReleaseToLoadMore(true);
		xRefreshView.enableRecyclerViewPullUp(true);
		xRefreshView.enablePullUpWhenLoadCompleted(true);
		//设置Footer距离倒数第几个Item还有多少个Item时开始loadmore, 设置0表示列表滚动到底部才开始开始loadmore
		xRefreshView.setPreLoadCount(0);
		xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

		initRightView();
	}

	private View view_right;
	/**
	 * Sets up the right-hand recipient list over alTheMember_email and its controls; the send bar,
	 * sender row and interval row start hidden.
	 */
	private void initRightView() {
		view_right = findViewById(R.id.view_right);
		
		rv_member_email = (MingRecyclerView) findViewById(R.id.rv_member_email);
		LinearLayoutManager lm = new LinearLayoutManager(context);
		rv_member_email.setLayoutManager(lm);

		memberEmailAdapter = new MemberEmailAdapter(context, alTheMember_email, "whatsapp");
		rv_member_email.setAdapter(memberEmailAdapter);
		memberEmailAdapter.setOnItemClickListener(new MemberEmailAdapter.OnItemClickListener() {
			@Override
			public void del(int position) {
				// The name shown in the confirmation falls back from fullname to e_mail, mobilenum
				// and belongings_selfkeep, each step taken only when the name so far is exactly
				// "". With fullname "", e_mail "" and mobilenum "123" it shows "123"; a null
				// e_mail stops the chain at null.
				EmailMemAppidInit.EmailMem item = alTheMember_email.get(position);

				String sendTitle = item.fullname;
				if (sendTitle == null || sendTitle.length() <= 0) {
					sendTitle = "";
				}
				String e_mail = item.e_mail;
				if ("".equals(sendTitle)) {
					sendTitle = e_mail;
				}
				String mobilenum = item.mobilenum;
				if ("".equals(sendTitle)) {
					sendTitle = mobilenum;
				}
				String belongings_selfkeep = item.belongings_selfkeep;
				if ("".equals(sendTitle)) {
					sendTitle = belongings_selfkeep;
				}

				String sure_del_mem = context.getString(R.string.str_del_member, sendTitle);
				promptDialog.setUseHtml(true);
				promptDialog.showDialog(1, item, null, sure_del_mem, CommonFileds.DialogType.TYPE_CONFIRM);
			}

			@Override
			public void onClick(int position) {
			}
		});

		ll_send_email = (LinearLayout) findViewById(R.id.ll_send_email);
		ll_send_email.setVisibility(View.GONE);
		ll_send_email.setOnClickListener(this);

		ll_sender = (LinearLayout) findViewById(R.id.ll_sender);
		ll_sender.setVisibility(View.GONE);

		ll_time_distance = (LinearLayout) findViewById(R.id.ll_time_distance);
		ll_time_distance.setVisibility(View.GONE);

		tv_sender = (TextView) findViewById(R.id.tv_sender);

		et_time_set = (EditText) findViewById(R.id.et_time_set);
		// Shows the current send interval in minutes; tv_time_set saves what is typed here.
		et_time_set.setText(str_time_distance);

		tv_time_set = (TextView) findViewById(R.id.tv_time_set);
		tv_time_set.setOnClickListener(this);

		ib_close = (ImageButton) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(this);

		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
	}

	int mCurrentY;
	int mFirstY;

	MyPullDownLayout pullDownLayout;
	private XRefreshView xRefreshView;

	private FragmentAdapter fragmentAdapter_memberInfo;
	private FragmentAdapter fragmentAdapter_purchaseHistory;

	/**
	 * Height of ll_top measured after layout; ll_middle's top margin is set to it while the top
	 * bar is shown and to 0 while it is hidden.
	 */
	int marginTop;

	/**
	 * Slides ll_top from -(marginTop + mydp) down to 0 over the given milliseconds. ll_middle's
	 * margin is restored when the animation starts, so the middle panel moves at once, while the
	 * flags flip only at the end.
	 */
	private void openTopView(int millisecond) {
		if (animationNow) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(ll_top, "translationY", -(marginTop + mydp), 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(millisecond);
		animatorSet.playTogether(animator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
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
		animatorSet.start();
	}

	/**
	 * Mirror of openTopView over a fixed 800 ms: slides ll_top up by marginTop + mydp and drops
	 * ll_middle's top margin to 0 as the animation starts.
	 */
	private void closeTopView() {
		if (animationNow) {
			return;
		}

		ObjectAnimator animator = ObjectAnimator.ofFloat(ll_top, "translationY", 0, -(marginTop + mydp));

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(800);
		animatorSet.playTogether(animator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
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
		animatorSet.start();
	}

	public MemberBaseAFragment userInfoFragment;
	public MemberPurchaseFragment memberPucharseFragment;
	public MemberPurchaseAFragment userPucharseFragment;
	public MemberVoucherFragment userVoucherFragment;
	public MemberVoucherFragment memberVoucherFragment;
	public UserVoucher userStampaTitle;
	public UserVoucher userCouponTitle;
	public UserVoucher userTicketsTitle;
	public UserVoucher userCardTitle;

	View.OnClickListener memberListListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only tv_current_member acts: it scrolls the member list to the selected member's
			// position.
			switch (view.getId()) {
				case R.id.tv_current_member:
					if (alTheMember != null && selectedMember != null) {
						int position = alTheMember.indexOf(selectedMember);

						rv_member.scrollToPosition(position);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Every level including those with memclass_id of 0 or below; the horizontal level list shows
	 * this list.
	 */
	private ArrayList<MemberLevel.Level> alMemberLevelAll = new ArrayList<>();
	/**
	 * Only levels with memclass_id above 0; shown in the level popup and the titled level row, and
	 * passed to level management.
	 */
	public ArrayList<MemberLevel.Level> alMemberLevel = new ArrayList<>();
	public ArrayList<MemberTag> alMemberTag = new ArrayList<>();
	/**
	 * Members of the loaded pages; a fresh load replaces it and load-more appends to it. The
	 * member adapter holds this instance.
	 */
	private ArrayList<MemberApplyList.MemberApplyBean> alTheMember = new ArrayList<>();
	private ArrayList<MemberApplyList.MemberApplyBean> alTheMember_selected = new ArrayList<>();
	private ArrayList<MemberApplyList.MemberApplyBean> alTheMember_unselected = new ArrayList<>();
	/**
	 * Recipient entries of the right-hand list, held by the recipient adapter. Insert and delete
	 * callbacks add and remove entries, the send loop reads them by index, and each one links to a
	 * member through memappid.
	 */
	private ArrayList<EmailMemAppidInit.EmailMem> alTheMember_email = new ArrayList<>();

	/**
	 * True between onLoadMore and the list response; while it is set a list response appends
	 * instead of replacing, and keywordMemappLis clears it on success. Callers set it before each
	 * list request.
	 */
	private boolean isLoadMore;

	public MemberApplyList.MemberApplyBean selectedMember;
	public MemberApplyList.MemberApplyBean preSelectedMember;

	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			// Offline refreshes show a toast and only stop the spinner after the usual delay; a
			// refresh otherwise restarts at page 1.
			if (!CommonUtils.isNetworkConnected(context)) {
				MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
			isLoadMore = false;
			page = 1;
			reGetMemberList();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			// Load-more sends the page last returned by the server; the list methods refuse page 0
			// or a page above pagenum and only stop the spinner.
			if (!CommonUtils.isNetworkConnected(context)) {
				MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
			isLoadMore = true;
			reGetMemberList();
		}
	};

	/**
	 * Pull-to-refresh of the left panel reloads levels and tags through memberCate, which also
	 * reloads the members.
	 */
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_leveltaggroup = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			if (!CommonUtils.isNetworkConnected(context)) {
				MyToast.showToastInCenter(context, CommonFileds.manageActivity.str_bad_net);
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LEVELTAGGROUP, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
			isLoadMore = false;
			page = 1;
			memberCate(true);
		}
	};

	final Handler keywordInputHandler = new Handler();
	/**
	 * Each edit cancels any pending search and schedules a new one, so a reload runs only once the
	 * text has stopped changing.
	 */
	TextWatcher keywordWatcher = new TextWatcher() {
		Runnable userStoppedTyping = new Runnable() {
			@Override
			public void run() {
				isLoadMore = false;
				reGetMemberList();
			}
		};

		@Override
		public void afterTextChanged(Editable s) {
			// search only once typing has paused for two seconds
			keywordInputHandler.removeCallbacksAndMessages(null);
			keywordInputHandler.postDelayed(userStoppedTyping, 2000);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * With neither a level nor a tag selected, keywordMemappLis returns at once because currentTag
	 * is null, so nothing is loaded.
	 */
	public void reGetMemberList() {
		if (currentLevel != null) {
			memberList();
		} else {
			keywordMemappLis(currentTag);
		}
	}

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

	View.OnClickListener memberlevel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tv_member_level:
					// The level popup opens only while the selected level has a negative
					// memclass_id (e.g. -2 opens it, 0 or 5 do not) and lists only positive
					// levels, with member_level_id passed as the current value.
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
				default:
					break;
			}
		}
	};

	/**
	 * Batch id returned with the recipient list; insert and set-sent requests send it, so it is
	 * null until emailMemappidInit has had a response.
	 */
	private String emailbatchid;

	/**
	 * Creates the voucher dialog once; later calls return at once. Giving vouchers from it goes
	 * through giveUserVoucher for selectedMember.
	 */
	public void initPurchaseHistoryView() {
		if (storeVoucherDialog != null) {
			return;
		}
		storeVoucherDialog = new StoreVoucherDialog(context, alStoreVoucher);
		storeVoucherDialog.setListener(new StoreVoucherDialog.OnListener() {
			@Override
			public void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> alGoodsIdArr) {
				giveUserVoucher(alGoodsIdArr);
			}
		});
	}

	/**
	 * Loads the store's levels. On status 1 the group rows are cleared and rebuilt, which also
	 * reloads the members, then the tags are loaded; a failed call still loads the tags. Either
	 * way the left panel's spinner is stopped after the usual delay through handler_email, which
	 * leaves the wait dialog alone.
	 */
	public void memberCate(boolean getMemberList) {
		MemberLevel.MemberLevelRequest req = new MemberLevel.MemberLevelRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		final boolean get = getMemberList;
		Call<MemberLevel.MemberLevelResponse> mMemberCateCall = mAPIService.memberCate(sessionId, req);
		mMemberCateCall.enqueue(new Callback<MemberLevel.MemberLevelResponse>() {
			@Override
			public void onResponse(Call<MemberLevel.MemberLevelResponse> call, Response<MemberLevel.MemberLevelResponse> response) {
				if (response.isSuccessful()) {
					MemberLevel.MemberLevelResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							alLevelTagGroup.clear();
							initMemberLevel(resp.list, get);

							rv_leveltag_group.scrollToPosition(0);

							doMemberTag();
						}
					}
				}
				handler_email.sendEmptyMessageDelayed(MESSAGE_WHAT_LEVELTAGGROUP, CommonFileds.MESSAGE_DELAYED_TIME);
			}

			@Override
			public void onFailure(Call<MemberLevel.MemberLevelResponse> call, Throwable t) {
				doMemberTag();

				handler_email.sendEmptyMessageDelayed(MESSAGE_WHAT_LEVELTAGGROUP, CommonFileds.MESSAGE_DELAYED_TIME);

			}
		});
	}

	/**
	 * Loads the store's tags into the adapter and the tag row. regetAll is passed as true after a
	 * tag add, edit or delete so the member list is reloaded for the current selection; failures
	 * are ignored.
	 */
	public void getKeywordList(boolean regetAll) {
		GetKeywordList.GetKeywordListRequest req = new GetKeywordList.GetKeywordListRequest();
		req.userid = userId;
		req.stores_id = stores_id;

		final boolean need = regetAll;
		Call<GetKeywordList.GetKeywordListResponse> mGetKeywordListCall = mAPIService.getKeywordList(sessionId, req);
		mGetKeywordListCall.enqueue(new Callback<GetKeywordList.GetKeywordListResponse>() {
			@Override
			public void onResponse(Call<GetKeywordList.GetKeywordListResponse> call, Response<GetKeywordList.GetKeywordListResponse> response) {
				if (response.isSuccessful()) {
					GetKeywordList.GetKeywordListResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == 1) {
							initMemberTag(resp.list);

							if (need) {
								reGetMemberList();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<GetKeywordList.GetKeywordListResponse> call, Throwable t) {
				t.getMessage();
			}
		});
	}

	/**
	 * On status 1 the new tag with the server's new_id goes to the tag management screen when it
	 * is registered, otherwise to manageActivity's tag dialog if that is open; either way tags and
	 * members are then reloaded. Other statuses show the server message.
	 */
	public void addKeyWord(String keywordcaption) {
		AddKeyword.AddKeywordRequest req = new AddKeyword.AddKeywordRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.keywordcaption = keywordcaption;

		final String caption = keywordcaption;
		Call<AddKeyword.AddKeywordResponse> mAddKeywordCall = mAPIService.addKeyword(sessionId, req);
		mAddKeywordCall.enqueue(new Callback<AddKeyword.AddKeywordResponse>() {
			@Override
			public void onResponse(Call<AddKeyword.AddKeywordResponse> call, Response<AddKeyword.AddKeywordResponse> response) {
				if (response.isSuccessful()) {
					AddKeyword.AddKeywordResponse resp = response.body();
					if (resp != null) {
						if (resp.status == 1) {
							if (memberTagActivity != null) {
								memberTagActivity.addTag(resp.new_id, caption);
								memberTagAdapter.updateData(memberTagActivity.alManageTag);

								operMemberTagGroupForTag("add");

								getKeywordList(true);
							} else {
								if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
									CommonFileds.manageActivity.memberTagMDialog.addTag(resp.new_id, caption);
									getKeywordList(true);
								}
							}
						} else {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * On status 1 the caption is handed to the tag management screen, whose list is then pushed
	 * into the tag adapter and the tag row before tags and members are reloaded; nothing is
	 * updated here when that screen is not registered.
	 */
	public void editKeyWord(String keywordcaption, MemberTag tag) {
		EditKeyword.EditKeywordRequest req = new EditKeyword.EditKeywordRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.keywordtagid = tag.keywordtagid;
		req.keywordcaption = keywordcaption;

		final String caption = keywordcaption;
		Call<EditKeyword.EditKeywordResponse> mEidtKeywordCall = mAPIService.editKeyword(sessionId, req);
		mEidtKeywordCall.enqueue(new Callback<EditKeyword.EditKeywordResponse>() {
			@Override
			public void onResponse(Call<EditKeyword.EditKeywordResponse> call, Response<EditKeyword.EditKeywordResponse> response) {
				if (response.isSuccessful()) {
					EditKeyword.EditKeywordResponse resp = response.body();
					if (resp != null) {
						if (resp.status == 1) {
							if (memberTagActivity != null) {
								memberTagActivity.editTag(caption);
								memberTagAdapter.updateData(memberTagActivity.alManageTag);

								operMemberTagGroupForTag("edit");

								getKeywordList(true);
							}
						} else {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * pos is the tag's index in the management screen's list. On status 1 the selection switches
	 * to the first tag of row 4, so that row must hold at least one tag, and the reload with
	 * regetAll true fetches members for it.
	 */
	public void deleteKeyWord(MemberTag tag, int position) {
		DeleteKeyword.DeleteKeywordRequest req = new DeleteKeyword.DeleteKeywordRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.keywordtagid = tag.keywordtagid;

		final int pos = position;
		Call<DeleteKeyword.DeleteKeywordResponse> mDeleteKeywordeCall = mAPIService.deleteKeyword(sessionId, req);
		mDeleteKeywordeCall.enqueue(new Callback<DeleteKeyword.DeleteKeywordResponse>() {
			@Override
			public void onResponse(Call<DeleteKeyword.DeleteKeywordResponse> call, Response<DeleteKeyword.DeleteKeywordResponse> response) {
				if (response.isSuccessful()) {
					DeleteKeyword.DeleteKeywordResponse resp = response.body();
					if (resp != null) {
						if (resp.status == 1) {
							if (memberTagActivity != null) {
								memberTagActivity.deleteTag(pos);
								memberTagAdapter.updateData(memberTagActivity.alManageTag);

								currentLevel = null;
								currentTag = alLevelTagGroup.get(4).alTag.get(0);
								operMemberTagGroupForTag("del");

								getKeywordList(true);
							}
						} else {
							MyToast.showToastInCenter(context, resp.msg);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<DeleteKeyword.DeleteKeywordResponse> call, Throwable t) {
			}
		});
	}

	public void sortorderKeyword(ArrayList<MemberTag> alManageTag) {
		SortOrderKeyword.SortOrderKeywordRequest req = new SortOrderKeyword.SortOrderKeywordRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		// Ids are sent in the order of the given list.
		ArrayList<Integer> keywordtagid_arr = new ArrayList<>();
		// With tags [X(11), Y(12), Z(13)] reordered as [Z, X, Y], keywordtagid_arr is [13, 11,
		// 12].
		for (MemberTag item : alManageTag) {
			keywordtagid_arr.add(item.keywordtagid);
		}
		req.keywordtagid_arr = keywordtagid_arr;

		Call<SortOrderKeyword.SortOrderKeywordResponse> mSortorderSortKeywordCall = mAPIService.sortorderKeyword(sessionId, req);
		mSortorderSortKeywordCall.enqueue(new Callback<SortOrderKeyword.SortOrderKeywordResponse>() {
			@Override
			public void onResponse(Call<SortOrderKeyword.SortOrderKeywordResponse> call, Response<SortOrderKeyword.SortOrderKeywordResponse> response) {
				if (response.isSuccessful()) {
					SortOrderKeyword.SortOrderKeywordResponse resp = response.body();
					if (resp != null) {
						if (resp.status == 1) {
							if (memberTagActivity != null) {
								// On status 1 the adapter takes the management screen's list, that
								// screen is pointed at the adapter's items, and the tag row is
								// refilled from it.
								memberTagAdapter.updateData(memberTagActivity.alManageTag);

								memberTagActivity.alManageTag = memberTagAdapter.items;
								operMemberTagGroupForTag("sort");
							}
						} else {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * Sends the ids of the tags whose is_in is true for this member. On status 1, and only while
	 * manageActivity's tag dialog exists, the dialog closes, tags without is_in are removed from
	 * the list passed in, that list becomes the member's keyword_list and the member's tag flags
	 * and row are refreshed.
	 */
	public void giveKeyword(MemberApplyList.MemberApplyBean theMember, final ArrayList<MemberTag> alStoreMemberTag) {
		GiveKeyword.GiveKeywordRequest req = new GiveKeyword.GiveKeywordRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.memappid = theMember.memappid;
		ArrayList<Integer> keywordtagid_arr = new ArrayList<>();
		for (MemberTag item : alStoreMemberTag) {
			if (item.is_in) {
				keywordtagid_arr.add(item.keywordtagid);
			}
		}
		req.keywordtagid_arr = keywordtagid_arr;

		final MemberApplyList.MemberApplyBean member = theMember;
		Call<GiveKeyword.GiveKeywordResponse> mGiveKeywordCall = mAPIService.giveKeyword(sessionId, req);
		mGiveKeywordCall.enqueue(new Callback<GiveKeyword.GiveKeywordResponse>() {
			@Override
			public void onResponse(Call<GiveKeyword.GiveKeywordResponse> call, Response<GiveKeyword.GiveKeywordResponse> response) {
				if (response.isSuccessful()) {
					GiveKeyword.GiveKeywordResponse resp = response.body();
					if (resp != null) {
						if (resp.status == 1) {
							if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.memberTagMDialog != null) {
								CommonFileds.manageActivity.memberTagMDialog.dismiss();
								Iterator<MemberTag> iterator = alStoreMemberTag.iterator();
								while (iterator.hasNext()) {
									MemberTag tag = iterator.next();
									if (!tag.is_in) {
										iterator.remove();
									}
								}
								member.keyword_list = alStoreMemberTag;

								setMemberTag(member, member.keyword_list);

								int position = alTheMember.indexOf(member);
								memberAdapter.notifyItemChanged(position);
							}
						} else {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * selectedMember must be set and still in alTheMember, since its index is used to read
	 * preSelectedMember back from the list; the isSelect flag then moves to the given member.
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

	public void gotoLevelManageActivity() {
		Intent intent = new Intent(context, MemberLevelActivity.class);
		Bundle bundle = new Bundle();

		// The positive levels travel as the Serializable extra "data" together with the level id
		// to open on.
		bundle.putSerializable("data", alMemberLevel);
		// With no level filter (negative id, or 0 for the first group after the first load) the
		// first positive level is passed, so alMemberLevel must not be empty.
		if (member_level_id <= 0) {
			bundle.putInt("member_level_id", alMemberLevel.get(0).memclass_id);
		} else {
			bundle.putInt("member_level_id", member_level_id);
		}
		intent.putExtras(bundle);

		startActivity(intent);
	}

	public void reFreshMemberInList(MemberApplyList.MemberApplyBean theMember) {
		int position;
		position = alTheMember.indexOf(theMember);
		selectedMember = theMember;
		// While viewing level -2, a member that is not first in the list is removed, and the
		// member that moves into its index (or the new last member) becomes selected. statusid 2 is then set on the
		// selected member.
		if ((currentLevel != null && currentLevel.memclass_id == -2) && position > 0) {
			alTheMember.remove(selectedMember);
			memberAdapter.notifyItemRemoved(position);

			// Worked case at level -2: with [A, B, C] and B at index 1, B is removed, min(1, 1)
			// picks C, and C gets statusid 2; if C at index 2 is the one removed, min(2, 1) picks
			// B.
			position = Math.min(position, alTheMember.size() - 1);
			selectedMember = alTheMember.get(position);
			selectedMember.isSelect = true;
		}
		selectedMember.statusid = 2;
		memberAdapter.notifyItemChanged(position);
	}

	/**
	 * Fetches the promotion text while the wait dialog is shown. Status 1 shows the server message
	 * and, when the text is non-empty, resets email_position and flag so a run would start from
	 * the first entry; the dialog closes on every outcome.
	 */
	public void getPromotionEmailtext() {
		waitDialog.showDialog(null, false);

		EmailText.EmailTextRequest req = new EmailText.EmailTextRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.promotionid = promotionid;

		gson.toJson(req);
		Call<EmailText.EmailTextResponse> mGetPromotionEmailtextCall = mAPIService.getPromotionEmailtext(sessionId, req);
		mGetPromotionEmailtextCall.enqueue(new Callback<EmailText.EmailTextResponse>() {
			@Override
			public void onResponse(Call<EmailText.EmailTextResponse> call, Response<EmailText.EmailTextResponse> response) {
				if (response.isSuccessful()) {
					final EmailText.EmailTextResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							MyToast.showToastInCenter(context, resp.msg);

							final String emailtext = resp.emailtext;
							final String msubject = resp.msubject;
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
	 * Each step reads the entry at email_position, so alTheMember_email must not be empty. A
	 * trimmed address that passes CommonUtils.checkEmail is marked "2" and handed to a MyThread
	 * worker together with a random wait for the next entry; that worker's result schedules the
	 * next step. An empty or malformed address gets a status text and the next step after one
	 * second, directly from here.
	 */
	private void threadSendEmail() {
		runnable = new Runnable() {
			@Override
			public void run() {
				EmailMemAppidInit.EmailMem item = alTheMember_email.get(email_position);
				final String e_mail = item.e_mail;
				if (e_mail != null && e_mail.length() > 0) {
					if (CommonUtils.checkEmail(e_mail.trim())) {
						item.send_email_msg = "2";
						int random = getRandomNum();
						item.set_send_time = 0;
						memberEmailAdapter.notifyItemChanged(email_position);

						// This local shadows the field; it is the wait in seconds before the next
						// entry, carried by MyThread to the result handling.
						final int delay_time = random;

						final String msg = item.emailtext;
						final String msubject = item.msubject;
						MyThread myThread = new MyThread(item, msg, msubject, email_position, alTheMember_email.size(), delay_time, runnable);
						new Thread(myThread).start();
					} else { //邮箱格式不对
						delay_time = 1;
						item.set_send_time = 0;
						item.send_email_msg = "邮箱格式不对";
						memberEmailAdapter.notifyItemChanged(email_position);

						postDelayed(runnable, delay_time);
					}
				} else { //邮箱为空
					delay_time = 1;
					item.set_send_time = 0;
					item.send_email_msg = "邮箱为空";
					memberEmailAdapter.notifyItemChanged(email_position);

					postDelayed(runnable, delay_time);
				}
			}
		};
		// The first step runs without delay.
		handler.post(runnable);
	}

	/**
	 * Moves on only while a later entry exists; e.g. with 3 entries, position 1 becomes 2 and runs
	 * after delay_time seconds, while at position 2 flag is set to 1 and the run ends.
	 */
	private void postDelayed(Runnable runnable, int delay_time) {
		if (email_position < alTheMember_email.size() - 1) {
			email_position += 1;
			handler.postDelayed(runnable, delay_time * 1000);
		} else {
			flag = 1;
		}
	}

	// send interval in seconds: the configured minutes, randomised by up to 40 seconds either way
	private int getRandomNum() {
		int seconds = Integer.parseInt(str_time_distance) * 60;
		// With "5" minutes, seconds is 300 and nextInt(80) gives 0..79, so the wait is 260..339
		// seconds; str_time_distance must parse as an integer.
		return new Random().nextInt(80) + seconds - 40;
	}


	/**
	 * 0 while a send run may continue, 1 once the last entry has been reached or the screen is
	 * destroyed. It is reset to 0 before each run.
	 */
	private int flag = 0;

	/**
	 * One send, carrying the entry, its text and subject, its index, the wait before the next
	 * entry and the runnable of the run that started it. run() executes on a plain Thread and
	 * hands the outcome back through handler_task.
	 */
	private class MyThread implements Runnable {
		private int position;
		private EmailMemAppidInit.EmailMem item;
		private String e_mail;
		private String msg;
		private String msubject;
		private int delay_time;
		private int size;
		private Runnable runnable;

		public MyThread(EmailMemAppidInit.EmailMem item, String msg, String msubject, int email_position, int size, int delay_time, Runnable runnable) {
			this.item = item;
			this.e_mail = item.e_mail;
			this.msg = msg;
			this.msubject = msubject;
			this.position = email_position;
			this.size = size;
			this.delay_time = delay_time;
			this.runnable = runnable;
		}

		@Override
		public void run() {
			String str_email_result = "";
			String title = "";
			// The subject is the trimmed msubject when present, otherwise a greeting built from
			// fullname, otherwise a generic greeting.
			if (msubject != null && msubject.trim().length() > 0) {
				title = msubject.trim();
			} else {
				String sendTitle = item.fullname;
				if (sendTitle != null && sendTitle.trim().length() > 0) {
					title = "尊敬的" + sendTitle;
				} else {
					title = "尊敬的用戶";
				}
			}

			// Runs on the worker thread; the returned string becomes the row's status, and "1"
			// counts as success.
			str_email_result = CommonUtils.sendEmail(e_mail, title, msg, null);

			final String str_email_result_send = str_email_result;
			handler_task.post(new Runnable() {
				@Override
				public void run() {
					item.send_email_msg = str_email_result_send;
					item.set_send_time = 0;
					memberEmailAdapter.notifyItemChanged(position);

					// A success is also reported to the server through emailSetSent.
					if ("1".equals(str_email_result_send)) {
						//修改状态
						emailSetSent(item);
					}

					// Only the step for a non-last entry of the current list schedules the next
					// one, and only while flag is still 0 and no newer run replaced this one.
					// Before that, the next row gets the wait in seconds in set_send_time and an
					// empty status.
					if (position < alTheMember_email.size() - 1 && flag == 0 && runnable == MemberManageWhatsAppActivity.this.runnable) {
						EmailMemAppidInit.EmailMem item1 = alTheMember_email.get(position + 1);
						item1.set_send_time = delay_time;
						item1.send_email_msg = "";

						memberEmailAdapter.notifyItemChanged(position + 1);

						postDelayed(runnable, delay_time);
					}
				}
			});
		}
	}

	/**
	 * Focusing and then unfocusing the field takes the focus away from it after the value has been
	 * handled.
	 */
	private void clearEditText(EditText et) {
		et.requestFocus();
		et.clearFocus();
	}

	/**
	 * Ends any load-more in progress and resets the footer of the member list.
	 */
	private void clearFooter() {
		xRefreshView.stopLoadMore();
		View footerView = xRefreshView.getFooterView();
		if (footerView != null && footerView instanceof XRefreshViewFooter) {
			XRefreshViewFooter xRefreshViewFooter = (XRefreshViewFooter) footerView;
			xRefreshViewFooter.clearFooter();
		}
	}

	@Override
	public void onClick(View view) {
		String setKeyword;
		int id = view.getId();
		switch (id) {
			case R.id.ib_close:
				finish();

				break;
			case R.id.ll_send_email:
				// Sending needs all four SMTP fields set, which initWps does only from non-empty
				// preferences. Any pending step of an earlier run is removed and the run restarts
				// at entry 0; replacing runnable also stops a still-running MyThread of the old
				// run from scheduling.
				if (CommonUtils.fromAddress != null && CommonUtils.fromPwd != null && CommonUtils.mailServerHost != null && CommonUtils.serverPort != null) {
					handler.removeCallbacks(runnable);
					email_position = 0;
					flag = 0;
					threadSendEmail();
				} else {
					MyToast.showToastInCenter(context, "请设置SMTP");
				}
				break;
			case R.id.tv_refresh:
				emailUpdateAll();
				break;
			case R.id.tv_time_set:
				// The typed minutes are parsed as an integer; 0 is refused and an empty field
				// restores the old value. A saved value is read back into str_time_distance, so
				// the next wait getRandomNum computes uses it.
				setKeyword = et_time_set.getText().toString();
				if (setKeyword != null && setKeyword.length() > 0) {
					if (Integer.parseInt(setKeyword) == 0) {
						MyToast.showToastInCenter(context, "不能為0");
						et_time_set.setText(str_time_distance);
						clearEditText(et_time_set);
						return;
					}
					LocalPreference.getInstance(context).putString("send_email_time_distance", setKeyword);
					MyToast.showToastInCenter(context, str_set_success);
					clearEditText(et_time_set);

					str_time_distance = LocalPreference.getInstance(context).getString("send_email_time_distance");
				} else {
					MyToast.showToastInCenter(context, str_no_empty);
					et_time_set.setText(str_time_distance);
					clearEditText(et_time_set);
				}
				break;
			default:
				break;
		}
	}

	private void initMemberInfoXRefreshView() {
	}

	private void setBtnInfoTab() {
	}

	private void setTopLayoutParams() {
	}

	public void switchRight(String theDoType) {
	}

	public String currentDoType = "detail";

	public void reGetAll() {
	}

	public void refreshRight() {

	}

	/**
	 * Loads the recipient entries for this promotion. On status 1 the list is cleared and
	 * refilled, and the right-hand panel is shown when entries exist. emailbatchid is stored from
	 * any response that has a body, whatever its status.
	 */
	public void emailMemappidInit() {
		EmailMemAppidInit.EmailMemAppidInitRequest req = new EmailMemAppidInit.EmailMemAppidInitRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.promotionid = promotionid;

		gson.toJson(req);
		Call<EmailMemAppidInit.EmailMemAppidInitResponse> mEmailMemAppidInitCall = mAPIService.whatsAppMemappidInit(sessionId, req);
		mEmailMemAppidInitCall.enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
			@Override
			public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
				if (response.isSuccessful()) {
					EmailMemAppidInit.EmailMemAppidInitResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
						} else if (resp.status == 1) {
							ArrayList<EmailMemAppidInit.EmailMem> memappid_arr = resp.memappid_arr;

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
						}

						emailbatchid = resp.emailbatchid;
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
	 * For each recipient, members on the loaded page with the same memappid get the entry's id as
	 * email_id and are checked; members are never unchecked here, and the select-all box is then
	 * brought in line.
	 */
	private void doneMidMember(ArrayList<EmailMemAppidInit.EmailMem> alTheMember_email) {
		int memappid;
		int email_id;
		for (EmailMemAppidInit.EmailMem item : alTheMember_email) {
			email_id = item.id;
			memappid = item.memappid;
			for (MemberApplyList.MemberApplyBean item1 : alTheMember) {
				if (memappid == item1.memappid) {
					item1.email_id = email_id;
					item1.isCheck = true;
				}
			}
		}

		isMemberCheckAll();
	}

	/**
	 * Adds one member as a recipient. On status 1 the response is the new entry: its id becomes
	 * the member's email_id, which a later delete sends, and it is appended to the right-hand
	 * list. The last-numbered request refreshes the lists a second later through
	 * MESSAGE_WHAT_REFRESH_RIGHT; on failure the member stays checked locally.
	 */
	public void emailInsert(final MemberApplyList.MemberApplyBean selected_mem, final int done_pos, final int size) {
		//新增到右侧
		waitDialog.showDialog(null, false);

		EmailInsert.EmailInsertRequest req = new EmailInsert.EmailInsertRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.promotionid = promotionid;
		req.emailbatchid = emailbatchid;
		req.memappid = selected_mem.memappid;

		gson.toJson(req);
		Call<EmailMemAppidInit.EmailMem> mEmailInsertCall = mAPIService.whatsappInsert(sessionId, req);
		mEmailInsertCall.enqueue(new Callback<EmailMemAppidInit.EmailMem>() {
			@Override
			public void onResponse(Call<EmailMemAppidInit.EmailMem> call, Response<EmailMemAppidInit.EmailMem> response) {
				if (response.isSuccessful()) {
					EmailMemAppidInit.EmailMem resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
						} else if (resp.status == 1) {
							EmailMemAppidInit.EmailMem email_mem = resp;
							selected_mem.email_id = resp.id;
							alTheMember_email.add(email_mem);
						}
					}
				}

				// the last request of a batch refreshes the lists
				if (done_pos == size) {
					waitDialog.dismiss();
					int timeout = 1000;
					handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_RIGHT, timeout);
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
	 * Deletes the entry with the given id on the server. On status 1 the first local entry with
	 * the same memappid is removed and, when a member was given, its email_id goes back to 0.
	 * Status -1 shows the server message.
	 */
	public void emailDelete(final MemberApplyList.MemberApplyBean selected_mem, final int done_pos, final int size, final int memappid, int id) {
		waitDialog.showDialog(null, false);

		EmailDelRequest req = new EmailDelRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.id = id;

		gson.toJson(req);
		Call<EmailInsert.EmailInsertResponse> mEmailDeleteCall = mAPIService.whatsappDelete(sessionId, req);
		mEmailDeleteCall.enqueue(new Callback<EmailInsert.EmailInsertResponse>() {
			@Override
			public void onResponse(Call<EmailInsert.EmailInsertResponse> call, Response<EmailInsert.EmailInsertResponse> response) {
				if (response.isSuccessful()) {
					EmailInsert.EmailInsertResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							if (alTheMember_email != null && alTheMember_email.size() > 0) {
								for (EmailMemAppidInit.EmailMem item : alTheMember_email) {
									int memappid1 = item.memappid;
									if (memappid == memappid1) {
										alTheMember_email.remove(item);
										break;
									}
								}
								if(selected_mem != null){
									selected_mem.email_id = 0;
								}
							}
						}
					}
				}

				// the last request of a batch refreshes the lists
				if (done_pos == size) {
					waitDialog.dismiss();
					int timeout = 1000;
					handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_RIGHT, timeout);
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
	 * Shows the right-hand panel only while entries exist, refreshes both adapters and brings the
	 * select-all box in line.
	 */
	private void refreshMidRight() {
		if (alTheMember_email.size() > 0) {
			view_right.setVisibility(View.VISIBLE);
		} else {
			view_right.setVisibility(View.GONE);
		}
		if(memberAdapter != null){
            memberAdapter.notifyDataSetChanged();
        }
        if(memberEmailAdapter != null){
            memberEmailAdapter.notifyDataSetChanged();
        }

		isMemberCheckAll();
	}

	/**
	 * Marks one entry as sent for this promotion and batch; every status that has a message is
	 * shown as a toast.
	 */
	public void emailSetSent(EmailMemAppidInit.EmailMem item) {
		EmailSetSendRequest req = new EmailSetSendRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.promotionid = promotionid;
		req.emailbatchid = emailbatchid;
		req.id = item.id;

		gson.toJson(req);
		Call<EmailMemAppidInit.EmailMemAppidInitResponse> mEmailSetSentCall = mAPIService.whatsappSetSent(sessionId, req);
		mEmailSetSentCall.enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
			@Override
			public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
				if (response.isSuccessful()) {
					EmailMemAppidInit.EmailMemAppidInitResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 0) {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * Sends the id of every recipient entry, an empty array when there are none. On status 1, each
	 * entry in update_arr copies its img_url and msubject onto the local entries with the same id.
	 */
	public void emailUpdateAll() {
		waitDialog.showDialog(null, false);

		final EmailInsert.EmailInsertRequest req = new EmailInsert.EmailInsertRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.promotionid = promotionid;

		memappid_arr.clear();
		for (EmailMemAppidInit.EmailMem item : alTheMember_email) {
			int id = item.id;

			EmailInsert.Identity identity = new EmailInsert.Identity();
			identity.id = id;

			memappid_arr.add(identity);
		}
		req.memappid_arr = memappid_arr;

		gson.toJson(req);
		Call<EmailMemAppidInit.EmailMemAppidInitResponse> mEmailUpdateAllCall = mAPIService.whatsappUpdateAll(sessionId, req);
		mEmailUpdateAllCall.enqueue(new Callback<EmailMemAppidInit.EmailMemAppidInitResponse>() {
			@Override
			public void onResponse(Call<EmailMemAppidInit.EmailMemAppidInitResponse> call, Response<EmailMemAppidInit.EmailMemAppidInitResponse> response) {
				waitDialog.dismiss();
				if (response.isSuccessful()) {
					EmailMemAppidInit.EmailMemAppidInitResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
						} else if (resp.status == 1) {
							MyToast.showToastInCenter(context, resp.msg);
							ArrayList<EmailMemAppidInit.EmailMem> update_arr = resp.update_arr;
							if (update_arr != null && update_arr.size() > 0) {
								for (EmailMemAppidInit.EmailMem item1 : update_arr) {
									int id = item1.id;
									String img_url = item1.img_url;
									String msubject = item1.msubject;
									for (EmailMemAppidInit.EmailMem item2 : alTheMember_email) {
										if (item2.id == id) {
											item2.img_url = img_url;
											item2.msubject = msubject;
										}
									}
								}
							}
							if (memberEmailAdapter != null) {
								memberEmailAdapter.notifyDataSetChanged();
							}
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
	 * Reused buffer of entry ids for emailUpdateAll; it is cleared before each request.
	 */
	ArrayList<EmailInsert.Identity> memappid_arr = new ArrayList<>();

	/**
	 * Loads the members of the selected tag with the search text, sort and status filters. It
	 * returns early while currentTag is null, and its wait dialog is closed by handler's
	 * MESSAGE_WHAT_MEMBER, which is sent on every path. A fresh load replaces the list and selects
	 * its first member; load-more appends, and pagenum 3 with page 4 sends nothing.
	 */
	public void keywordMemappLis(MemberTag tag) {
		if (currentTag == null) {
			return;
		}

		waitDialog.showDialog(null, false);

		KeywordMemappLis.KeywordMemappLisRequest req = new KeywordMemappLis.KeywordMemappLisRequest();
		String keyword = et_search.getText().toString().trim();
		req.userid = userId;
		req.stores_id = stores_id;
		req.keywordtagid = tag.keywordtagid;
		req.keyword = keyword;
		req.sort_type = sortType;
		req.hyzt = hyzt;

		if (isLoadMore) {
			req.page = page;
			if (page == 0 || page > pagenum) {
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
		} else {
			req.page = 1;
		}

		gson.toJson(req);
		final KeywordMemappLis.KeywordMemappLisRequest request = req;
		Call<MemberListResponse> mKeywordMemappLisCall = mAPIService.keywordMemappLis(sessionId, req);
		mKeywordMemappLisCall.enqueue(new Callback<MemberListResponse>() {
			@Override
			public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
				if (request.page == 0) {
					handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
					return;
				}
				if (response.isSuccessful()) {
					MemberListResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							alTheMember.clear();
							memberAdapter.notifyDataSetChanged();

							MyToast.showToastInCenter(context, str_no_data);
						} else if (resp.status == 1) {
							base_curr = resp.base_curr;
							page = resp.page;
							pagenum = resp.pagenum;
							memberAdapter.base_curr = base_curr;

							if (!isLoadMore) {
								alTheMember.clear();
							}
							if (resp.list != null && resp.list.size() > 0) {
								addToAlTheMember(resp);

								//处理左侧会员选择状态
								doneMidMember(alTheMember_email);
								if (!isLoadMore) {
									resp.list.get(0).isSelect = true;
									selectedMember = resp.list.get(0);
									rv_member.scrollToPosition(0);
								}
							}
							isLoadMore = false;

							initPurchaseHistoryView();
							memberAdapter.notifyDataSetChanged();

							switchRight("detail");
						} else if (resp.status == 0 && (resp.list == null || resp.list.size() == 0)) {
							// Status 0 with no members means no data at all when count is 0, and
							// past the last page otherwise.
							if (resp.count == 0) {
								alTheMember.clear();
								memberAdapter.notifyDataSetChanged();

								MyToast.showToastInCenter(context, str_no_data);
							} else {
								MyToast.showToastInCenter(context, str_no_more_data);
							}
						}
					}
				}
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
			}

			@Override
			public void onFailure(Call<MemberListResponse> call, Throwable t) {
				Log.e("sss", t.getMessage());

				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
			}
		});
	}

	/**
	 * Level counterpart of keywordMemappLis, filtering by cate_id and member_level_id. It closes
	 * the wait dialog itself and stops the spinner through handler_email; a fresh load replaces
	 * the list and selects the first member, and load-more appends.
	 */
	public void memberList() {
		if (currentLevel == null) {
			return;
		}

		waitDialog.showDialog(null, false);

		MemberListRequest req = new MemberListRequest();
		String keyword = et_search.getText().toString().trim();
		req.userid = userId;
		req.stores_id = stores_id;
		req.cate_id = cate_id;
		req.memclass_id = member_level_id;
		req.keyword = keyword;
		req.hyzt = hyzt;
		req.sort_type = sortType;

		if (isLoadMore) {
			req.page = page;
			if (page == 0 || page > pagenum) {
				handler.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
		} else {
			req.page = 1;
		}

		gson.toJson(req);
		Call<MemberListResponse> mMemberListCall = mAPIService.memberList(sessionId, req);
		mMemberListCall.enqueue(new Callback<MemberListResponse>() {
			@Override
			public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
				if (response.isSuccessful()) {
					MemberListResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5) {
							MyToast.showToastInCenter(context, resp.msg);
							CommonUtils.reLogin(context);
						} else if (resp.status == -1) {
							alTheMember.clear();
							memberAdapter.notifyDataSetChanged();

							MyToast.showToastInCenter(context, str_no_data);

							waitDialog.dismiss();
						} else if (resp.status == 1) {
							base_curr = resp.base_curr;
							page = resp.page;
							pagenum = resp.pagenum;
							memberAdapter.base_curr = base_curr;

							if (!isLoadMore) {
								alTheMember.clear();
							}
							if (resp.list != null && resp.list.size() > 0) {
								addToAlTheMember(resp);

								//处理左侧会员选择状态
								doneMidMember(alTheMember_email);
								if (!isLoadMore) {
									resp.list.get(0).isSelect = true;
									selectedMember = resp.list.get(0);
									rv_member.scrollToPosition(0);
								}
							}

						} else if (resp.status == 0 && (resp.list == null || resp.list.size() == 0)) {
							if (resp.count == 0) {
								alTheMember.clear();
								memberAdapter.notifyDataSetChanged();

								MyToast.showToastInCenter(context, str_no_data);
							} else {
								MyToast.showToastInCenter(context, str_no_more_data);
							}
						}
					}
					memberAdapter.notifyDataSetChanged();
				}
				waitDialog.dismiss();
				handler_email.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
			}

			@Override
			public void onFailure(Call<MemberListResponse> call, Throwable t) {
				Log.e("sss", t.getMessage());
				waitDialog.dismiss();
				handler_email.sendEmptyMessageDelayed(MESSAGE_WHAT_MEMBER, CommonFileds.MESSAGE_DELAYED_TIME);
			}
		});
	}

	/**
	 * What codes shared by handler and handler_email; a code neither switch handles is ignored.
	 */
	private final static int MESSAGE_WHAT_MEMBER = 1;
	private final static int MESSAGE_WHAT_LEVELTAGGROUP = 2;
	private final static int MESSAGE_WHAT_MEMBER_EMAIL = 3;
	private final static int MESSAGE_WHAT_REFRESH_RIGHT = 5;

	/**
	 * Runs on the activity's main looper; every message first closes the wait dialog, then stops
	 * the matching spinner or, for MESSAGE_WHAT_REFRESH_RIGHT, refreshes both lists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();

			switch (msg.what) {
				case MESSAGE_WHAT_MEMBER:
					xRefreshView.stopRefresh();
					clearFooter();
					break;
				case MESSAGE_WHAT_LEVELTAGGROUP:
					xRefreshView_leveltaggroup.stopRefresh();

					clearFooter();
					break;
				case MESSAGE_WHAT_MEMBER_EMAIL:
					memberEmailAdapter.notifyItemChanged(email_position);
					break;
				case MESSAGE_WHAT_REFRESH_RIGHT:
					refreshMidRight();
					break;
			}
		}
	};

	/**
	 * Like handler but without closing the wait dialog; memberCate and memberList use it for their
	 * spinners.
	 */
	Handler handler_email = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_WHAT_MEMBER:
					xRefreshView.stopRefresh();

					clearFooter();
					break;
				case MESSAGE_WHAT_LEVELTAGGROUP:
					xRefreshView_leveltaggroup.stopRefresh();

					clearFooter();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Sent once for each member added to the list. The first element with a non-null url becomes
	 * the member's icon and its row is refreshed; without any url nothing changes.
	 */
	public void getCollect(final MemberApplyList.MemberApplyBean theMember) {
		Collect.CollectRequest req = new Collect.CollectRequest();
		req.collect_id = "" + theMember.collectid;

		gson.toJson(req);
		Call<Collect.CollectResponse> mCollectCall = mAPIService.getCollect(sessionId, req);
		mCollectCall.enqueue(new Callback<Collect.CollectResponse>() {
			@Override
			public void onResponse(Call<Collect.CollectResponse> call, Response<Collect.CollectResponse> response) {
				if (response.isSuccessful()) {
					Collect.CollectResponse resp = response.body();
					if (resp != null && resp.item != null && resp.item.elems != null) {
						ArrayList<String> alPics = new ArrayList<>();
						for (Collect.Element item1 : resp.item.elems) {
							if (item1.url != null) {
								alPics.add(item1.url);
							}
						}

						if (alPics.size() > 0) {
							theMember.icon = alPics.get(0);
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
				t.getMessage();
			}
		});
	}

	/**
	 * Rebuilds the selected member's action list from do_type: "do_0" gets five actions starting
	 * with pass, "do_1" seven ending with binding, "do_2" seven ending with bindinged; any other
	 * value leaves it empty.
	 */
	private void changeTheMemberDoType() {
		DoTypeBean doTypeBean = null;
		selectedMember.alDoType.clear();
		if (selectedMember.do_type.equals("do_0")) { //未审批
			doTypeBean = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
			DoTypeBean doTypeBean2 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
			DoTypeBean doTypeBean3 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
			DoTypeBean doTypeBean4 = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
			DoTypeBean doTypeBean5 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));

			selectedMember.alDoType.add(doTypeBean);
			selectedMember.alDoType.add(doTypeBean2);
			selectedMember.alDoType.add(doTypeBean3);
			selectedMember.alDoType.add(doTypeBean4);
			selectedMember.alDoType.add(doTypeBean5);
		} else if (selectedMember.do_type.equals("do_1")) {  //未绑定
			doTypeBean = new DoTypeBean("detail", context.getString(R.string.str_view_details));
			DoTypeBean doTypeBean2 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
			DoTypeBean doTypeBean3 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
			DoTypeBean doTypeBean4 = new DoTypeBean("alter", context.getString(R.string.str_change_member));
			DoTypeBean doTypeBean5 = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
			DoTypeBean doTypeBean6 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
			DoTypeBean doTypeBean7 = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));

			selectedMember.alDoType.add(doTypeBean);
			selectedMember.alDoType.add(doTypeBean2);
			selectedMember.alDoType.add(doTypeBean3);
			selectedMember.alDoType.add(doTypeBean4);
			selectedMember.alDoType.add(doTypeBean5);
			selectedMember.alDoType.add(doTypeBean6);
			selectedMember.alDoType.add(doTypeBean7);
		} else if (selectedMember.do_type.equals("do_2")) {   //已绑定
			doTypeBean = new DoTypeBean("detail", context.getString(R.string.str_view_details));
			DoTypeBean doTypeBean2 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
			DoTypeBean doTypeBean3 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
			DoTypeBean doTypeBean4 = new DoTypeBean("alter", context.getString(R.string.str_change_member));
			DoTypeBean doTypeBean5 = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
			DoTypeBean doTypeBean6 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
			DoTypeBean doTypeBean7 = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));

			selectedMember.alDoType.add(doTypeBean);
			selectedMember.alDoType.add(doTypeBean2);
			selectedMember.alDoType.add(doTypeBean3);
			selectedMember.alDoType.add(doTypeBean4);
			selectedMember.alDoType.add(doTypeBean5);
			selectedMember.alDoType.add(doTypeBean6);
			selectedMember.alDoType.add(doTypeBean7);
		}
	}

	/**
	 * For each member of the response: builds its actions with the same table as
	 * changeTheMemberDoType, sets its tag flags, appends it to alTheMember and requests its icon.
	 */
	private void addToAlTheMember(final MemberListResponse resp) {
		DoTypeBean doTypeBean = null;
		for (MemberApplyList.MemberApplyBean member : resp.list) {
			member.alDoType.clear();
			if (member.do_type.equals("do_0")) { //未审批
				doTypeBean = new DoTypeBean("pass", context.getString(R.string.str_audit_pass));
				DoTypeBean doTypeBean2 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
				DoTypeBean doTypeBean3 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
				DoTypeBean doTypeBean4 = new DoTypeBean("refuse", context.getString(R.string.str_refuse_application));
				DoTypeBean doTypeBean5 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));

				member.alDoType.add(doTypeBean);
				member.alDoType.add(doTypeBean2);
				member.alDoType.add(doTypeBean3);
				member.alDoType.add(doTypeBean4);
				member.alDoType.add(doTypeBean5);
			} else if (member.do_type.equals("do_1")) {  //未绑定
				doTypeBean = new DoTypeBean("detail", context.getString(R.string.str_view_details));
				DoTypeBean doTypeBean2 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
				DoTypeBean doTypeBean3 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
				DoTypeBean doTypeBean4 = new DoTypeBean("alter", context.getString(R.string.str_change_member));
				DoTypeBean doTypeBean5 = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
				DoTypeBean doTypeBean6 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
				DoTypeBean doTypeBean7 = new DoTypeBean("binding", context.getString(R.string.str_bind_storganiser));

				member.alDoType.add(doTypeBean);
				member.alDoType.add(doTypeBean2);
				member.alDoType.add(doTypeBean3);
				member.alDoType.add(doTypeBean4);
				member.alDoType.add(doTypeBean5);
				member.alDoType.add(doTypeBean6);
				member.alDoType.add(doTypeBean7);
			} else if (member.do_type.equals("do_2")) {   //已绑定
				doTypeBean = new DoTypeBean("detail", context.getString(R.string.str_view_details));
				DoTypeBean doTypeBean2 = new DoTypeBean("purchase", context.getString(R.string.str_purchase_rcords));
				DoTypeBean doTypeBean3 = new DoTypeBean("modify", context.getString(R.string.str_edit_profile));
				DoTypeBean doTypeBean4 = new DoTypeBean("alter", context.getString(R.string.str_change_member));
				DoTypeBean doTypeBean5 = new DoTypeBean("relieve", context.getString(R.string.str_remove_member));
				DoTypeBean doTypeBean6 = new DoTypeBean("tag", context.getString(R.string.str_tag_member));
				DoTypeBean doTypeBean7 = new DoTypeBean("bindinged", context.getString(R.string.str_binded_storganiser));

				member.alDoType.add(doTypeBean);
				member.alDoType.add(doTypeBean2);
				member.alDoType.add(doTypeBean3);
				member.alDoType.add(doTypeBean4);
				member.alDoType.add(doTypeBean5);
				member.alDoType.add(doTypeBean6);
				member.alDoType.add(doTypeBean7);
			}
			setMemberTag(member, member.keyword_list);

			alTheMember.add(member);
			getCollect(member);
		}

	}

	/**
	 * Round-trips alMemberTag through Gson so each member gets its own MemberTag objects, drops
	 * the entry at index 0, then marks is_in where the id appears in keyword_list. With store tags
	 * [first, 11, 12, 13] and keyword_list ids {12}, the member gets [11, 12, 13] flagged false,
	 * true, false.
	 */
	private void setMemberTag(MemberApplyList.MemberApplyBean theMember, ArrayList<MemberTag> keyword_list) {
		if (keyword_list == null) {
			keyword_list = new ArrayList<>();
		}
		String gson_alManageTag = gson.toJson(alMemberTag);
		theMember.store_member_keyword_list = gson.fromJson(gson_alManageTag, new TypeToken<List<MemberTag>>() {
		}.getType());
		if(theMember.store_member_keyword_list == null){
			theMember.store_member_keyword_list = new ArrayList<>();
		}else {
			if(theMember.store_member_keyword_list.size()>0){
				theMember.store_member_keyword_list.remove(0);
			}
		}

		HashMap<Integer, MemberTag> helpMap = new HashMap<>();
		for (MemberTag item : keyword_list) {
			helpMap.put(item.keywordtagid, item);
		}

		for (MemberTag tag1 : theMember.store_member_keyword_list) {
			MemberTag item = helpMap.get(tag1.keywordtagid);
			if (item != null) {
				tag1.is_in = true;
			} else {
				tag1.is_in = false;
			}
		}
	}

	private ArrayList<StoreVoucher> alStoreVoucher = new ArrayList<>();
	private StoreVoucherAdapter storeVoucherAdapter;
	public StoreVoucherDialog storeVoucherDialog;

	/**
	 * On status 1 the contents of alStoreVoucher are replaced; this is the list instance passed to
	 * StoreVoucherDialog when it was created.
	 */
	public void getStoreVoucherList() {
		GetStoreVoucherListRequest req = new GetStoreVoucherListRequest();
		req.userid = userId;
		req.stores_id = stores_id;

		gson.toJson(req);
		Call<GetStoreVoucherListResponse> mGetStoreVoucherListCall = mAPIService.getStoreVoucherList(sessionId, req);
		mGetStoreVoucherListCall.enqueue(new Callback<GetStoreVoucherListResponse>() {
			@Override
			public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
				if (response.isSuccessful()) {
					GetStoreVoucherListResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5 || resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							alStoreVoucher.clear();
							alStoreVoucher.addAll(CommonUtils.getStoreVouchersItems(context, resp));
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
	 * Gives the chosen vouchers to selectedMember. On status 1 userVoucherFragment reloads its
	 * list and the dialog closes, so both must exist by then.
	 */
	public void giveUserVoucher(ArrayList<String> goodsIdArr) {
		GiveUserVoucher.GiveUserVoucherRequest req = new GiveUserVoucher.GiveUserVoucherRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.memappid = selectedMember.memappid;
		req.goods_id_arr = goodsIdArr;

		gson.toJson(req);
		Call<GiveUserVoucher.GiveUserVoucherResponse> mGiveUserVoucherCall = mAPIService.giveUserVoucher(sessionId, req);
		mGiveUserVoucherCall.enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {
			@Override
			public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
				if (response.isSuccessful()) {
					GiveUserVoucher.GiveUserVoucherResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5 || resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							MyToast.showToastInCenter(context, resp.msg);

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
	 * Uses one of the member's vouchers by user_voucher_id; the outcome is only shown as a toast.
	 */
	public void useVoucher(UserVoucher userVoucher) {
		UseOrBackVoucherRequest req = new UseOrBackVoucherRequest();
		req.userid = userId;
		req.stores_id = stores_id;
		req.user_voucher_id = userVoucher.user_voucher_id;

		gson.toJson(req);
		Call<BaseResponse> mUseVoucherCall = mAPIService.useVoucher(sessionId, req);
		mUseVoucherCall.enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				if (response.isSuccessful()) {
					BaseResponse resp = response.body();
					if (resp != null) {
						if (resp.status == -5 || resp.status == -1) {
							MyToast.showToastInCenter(context, resp.msg);
						} else if (resp.status == 1) {
							MyToast.showToastInCenter(context, resp.msg);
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
	 * Searches by the typed keyword for the selected member; the server message is shown for any
	 * response body, and on status 1 with data the results go to storganiserUserAdapter.
	 */
	public void memberSearchUserid(String storganiser) {
		MemberSearchUserid.MemberSearchUseridRequest req = new MemberSearchUserid.MemberSearchUseridRequest();
		req.userid = userId;
		req.memapp_userid = selectedMember.userid;
		req.memappid = selectedMember.memappid;
		req.stores_id = stores_id;
		req.keyword = storganiser;

		gson.toJson(req);
		Call<MemberSearchUserid.MemberSearchUseridResponse> mMemberSearchUseridCall = mAPIService.memberSearchUserid(sessionId, req);
		mMemberSearchUseridCall.enqueue(new Callback<MemberSearchUserid.MemberSearchUseridResponse>() {
			@Override
			public void onResponse(Call<MemberSearchUserid.MemberSearchUseridResponse> call, Response<MemberSearchUserid.MemberSearchUseridResponse> response) {
				if (response.isSuccessful()) {
					MemberSearchUserid.MemberSearchUseridResponse resp = response.body();
					if (resp != null) {
						MyToast.showToastInCenter(context, resp.msg);
						if (resp.status == -5) {
							CommonUtils.reLogin(context);
						} else if (resp.status == 1) {
							if (resp.data != null) {
								storganiserUserAdapter.updataData(resp.data);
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
	 * Toggles the link: an entry with type 1 sends type 2 and any other type sends type 1. On
	 * status 1 the entry and the selected member are updated and the member's row refreshed.
	 */
	public void memberUseridDo(int position) {
		final StorganiserUser storganiserUser = alStorganiserUser.get(position);

		MemberUseridDo.MemberUseridDoRequest req = new MemberUseridDo.MemberUseridDoRequest();
		req.userid = userId;
		req.id_user = storganiserUser.id_user;
		req.memappid = selectedMember.memappid;
		req.stores_id = stores_id;
		if (storganiserUser.type == 1) {
			req.type = 2;
		} else {
			req.type = 1;
		}

		gson.toJson(req);
		final MemberUseridDo.MemberUseridDoRequest request = req;
		Call<MemberUseridDo.MemberUseridDoResponse> mMemberUseridDoCall = mAPIService.memberUseridDo(sessionId, req);
		mMemberUseridDoCall.enqueue(new Callback<MemberUseridDo.MemberUseridDoResponse>() {
			@Override
			public void onResponse(Call<MemberUseridDo.MemberUseridDoResponse> call, Response<MemberUseridDo.MemberUseridDoResponse> response) {
				if (response.isSuccessful()) {
					MemberUseridDo.MemberUseridDoResponse resp = response.body();
					if (resp != null) {
						MyToast.showToastInCenter(context, resp.msg);
						if (resp.status == -5) {
							CommonUtils.reLogin(context);
						} else if (resp.status == 1) {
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
	 * Type 2 unlinks: userid becomes "0" and do_type "do_1"; otherwise the member takes the
	 * entry's id_user and "do_2". For an entry of type 1 the request type is 2, so the entry
	 * becomes type 2 and the member's actions end with binding.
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

}
