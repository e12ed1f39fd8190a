/*
 * Shows a member web page inside an AlertDialog, keyed by a type string so that only one dialog of
 * each type is open at a time. getInstance registers the type in a static map, initDialog builds
 * and shows the window, then initView binds the close button, cart badge and spinner, and loadUrl
 * sets up the WebView and loads the page for the type. Link clicks go through goActivity, which
 * parses the app parameters in the URL and then either starts FilePreviewActivity or loads the
 * link in place with the session cookie. Page scripts can ask for a cart count refresh through
 * posApi, and dismissing the dialog frees the type and refreshes other screens.
 */
package com.jalridor.pos.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.GetMlgCartNum;
import com.jalridor.pos.manage.fragment.manageFra.uploadfile.FilePreviewActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogSmallWindow {

	private String memappid;
	private String stores_id;
	private Context mContext;
	private SessionManager sessionManager;
	private String userId;
	private int table_flag;
	private MemberInfoWebViewActivity.BarInfo barInfo;
	private String default_url;
	
	public WebView webView;
	private CookieSyncManager csm;
	public AlertDialog dialog;

	private ImageView iv_progress;// 加载中布局
	public ImageButton btn_close;
	public LinearLayout ll_cart_num;
	public TextView tv_cart_num;
	
	
	private WindowManager.LayoutParams lp;
	private Window win;
	/**
	 * Window offset in pixels, copied into lp.x and lp.y by initDialog and shifted by
	 * FloatingOnTouchListener while dragging.
	 */
	private int viewX = 10, viewY = 300;
	public static DialogSmallWindow instance;
	
	private String type;
	
	/**
	 * Types with an open dialog; each key maps to itself. getInstance adds the entry and only the
	 * dismiss listener removes it, so a dialog that is never dismissed blocks later dialogs of its
	 * type.
	 */
	private static  HashMap<String, String> hmType = new HashMap<String ,String>();
	
	
	/**
	 * Returns null while a dialog of the same type is still registered, so callers must check for
	 * null. Every non-null call replaces the static instance, and getMlgCartNum reads its request
	 * fields from the dialog it is called on.
	 */
	public static DialogSmallWindow getInstance(String memappid, String stores_id,
			int table_flag, String type) {
		if (hmType.get(type)!=null) {
			return null;
		}
		instance = new DialogSmallWindow();
		instance.memappid = memappid;
		instance.stores_id = stores_id;
		instance.table_flag = table_flag;
		instance.type = type;
		hmType.put(type, type);
		return instance;
	}

	/**
	 * Closing goes through dismiss, so the dismiss listener frees the type and runs the refresh
	 * calls.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.btn_close ){
				dialog.dismiss();
			}
		}
	};

	
	/**
	 * Call once after a non-null getInstance. The order matters: the dialog is shown before its
	 * window content is set, and initView runs before loadUrl because loadUrl makes iv_progress
	 * visible.
	 */
	public void initDialog(Context ctx) {
		mContext = ctx;
		sessionManager = SessionManager.getInstance(mContext);
		userId = sessionManager.getUserDetails().get("id_user");
		dialog = new AlertDialog.Builder(ctx).create();
		win = dialog.getWindow();

		Display d = win.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		lp = win.getAttributes();

		lp.x = viewX;
		lp.y = viewY;
		// On a tablet the window is 60% wide and 95% high, so a 1280x800 display gives 768x760;
		// otherwise it takes the full display size.
		if (CommonFileds.isPad) {
			lp.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕的60%
			lp.height = (int) (d.getHeight() * 0.95); // 高度为屏幕的95%
		} else {
			lp.width = (int) (d.getWidth() * 1); // 宽度为屏幕的100%
			lp.height = (int) (d.getHeight() * 1); // 高度为屏幕的100%
		}
		win.setAttributes(lp);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Freeing the type lets getInstance create a new dialog of this type. The refresh
				// calls run on every dismiss, whether it comes from the close button or elsewhere.
				hmType.remove(type);
				if (type.equals("exchange")){
					//刷新会员兑换券列表
					CommonFileds.selectMemberActity.getVoucherList();
				}
				if (CommonFileds.dineChooseFragment != null) {
					//刷新订单详情
					CommonFileds.dineChooseFragment.doneCartDetails();
				}
			}
		});

		 dialog.show();
		 dialog.getWindow().setContentView(R.layout.activity_memberinfo_webview);
		 initView();
		 loadUrl();
	}

	private void loadUrl(){
		webView = (WebView) dialog
				.findViewById(R.id.webView);
		webView.setEnabled(true);

		this.iv_progress.setVisibility(View.VISIBLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);//设置显示webview是否支持缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Exposes JsHandler to page scripts as the global object posApi.
		webView.addJavascriptInterface(new JsHandler(), "posApi");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				Uri uri = request.getUrl();
				String url2 = uri.toString();
				Boolean ba = goActivity(url2, view);
				// A true result means goActivity handed the URL to FilePreviewActivity or
				// already called loadUrl and set the cookie itself.
				if (ba != null) {
					return ba;
				} else {
					return super.shouldOverrideUrlLoading(view, request);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				iv_progress.setVisibility(View.VISIBLE);
				// Hidden while a page loads; onPageFinished shows it again.
				webView.setVisibility(View.GONE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The cookie is set again for each finished URL, so later requests to that host
				// send the session.
				setSessionCookie(url);
				iv_progress.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
		// Shows and focuses the WebView after one second, even if onPageFinished has not run yet.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus();
			}
		}, 1000);
		// The voucher page carries its ids in the path, while the records page carries them in the
		// query string along with table_flag.
		if (type!=null){
			if (type.equals("exchange")){
				default_url = CommonFileds.baseUrl
						+ "/statichtml/bjmovie01/estores/Mstore/Member/buy_voucher/memappid/"
						+ memappid + "/stores_id/" + stores_id+"/from/app";
			}else if (type.equals("purchase_rcords")){
				default_url = CommonFileds.baseUrl
						+ "/statichtml/bjmovie01/estores/Mstore/Member/lists_pos_details2?stores_id="
						+ stores_id + "&memappid=" + memappid + "&table_flag="+table_flag;
			}

		}
		// The cookie is set before the first load so that the request to default_url sends the
		// session; the base elderly page is requested just before default_url.
		setSessionCookie(default_url);
		webView.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/elderly");
		webView.loadUrl(default_url);
	}
	private void initView() {
		btn_close=(ImageButton)dialog.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(clickListener);
		ll_cart_num=(LinearLayout)dialog.findViewById(R.id.ll_cart_num);
		tv_cart_num=(TextView)dialog.findViewById(R.id.tv_cart_num);

		iv_progress = (ImageView)dialog.findViewById(R.id.iv_progress);

	}

	/**
	 * Rebuilds barInfo from the URL on every click. An "action=upload" parameter between the app
	 * markers opens FilePreviewActivity; any other URL is loaded in view2 with the session cookie.
	 * Every path shown returns true.
	 */
	private Boolean goActivity(final String url, WebView view2) {
		this.getBarInfoFromUrl(url);


		String back_action = this.barInfo.hmAction.get("action");

		if (back_action != null && "upload".equals(back_action)) {
			return this.goUploadFilePage(url);
		}
		try {
			view2.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSessionCookie(url);

		return true;
	}

	/**
	 * 打开压缩后的在线试看页面
	 */
	private Boolean goUploadFilePage(String url) {
		String tgTittle = this.barInfo.hmAction.get("title");
		Intent itt = new Intent(mContext, FilePreviewActivity.class);
		itt.putExtra("downLoadUrl", url);
		itt.putExtra("tgTittle", tgTittle);
		mContext.startActivity(itt);
		return true;
	}

	/**
	 * 从url中解析操作栏相关信息（beginappi& 与 &endappi 之间的参数）。
	 */
	private void getBarInfoFromUrl(String url) {
		try {
			// Decoding first lets markers written as %26 match; if decoding fails, the raw URL is
			// parsed as is.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
		}
		this.barInfo = new MemberInfoWebViewActivity.BarInfo();

		// Shop home and payment URLs set only the type and return with empty action and icon
		// lists, so goActivity loads them in place.
		if (url.matches(".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$")) {
			// 如果是店铺主页面
			this.barInfo.type = "home";
			return;
		}
		if (url.contains("alipay.com") || url.contains("95516.com")
				|| url.contains("paypal.com")) {
			// 如果是支付宝、或银联等在线支付
			this.barInfo.type = "webPay";
			return;
		}

		String strBar = "beginappi&";
		String endBar = "&endappi";

		if (url.contains(strBar)) {

			// For "...?beginappi&action=upload&title=Doc&endappi", s_bar points just past
			// "beginappi&" and en_bar points at "&endappi", leaving "action=upload&title=Doc".
			// Without an end marker, the rest of the URL is taken.
			int s_bar = url.indexOf(strBar) + strBar.length();
			int en_bar = url.indexOf(endBar);
			if (en_bar == -1) {
				en_bar = url.length();
			}

			try {
				url = url.substring(s_bar, en_bar);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<String> ALurl = new ArrayList<String>();
			if (url.contains("&")) {
				String[] surl = url.split("&");
				for (int i = 0; i < surl.length; i++) {
					ALurl.add(surl[i]);
				}
			} else {
				ALurl.add(url);
			}

			for (String dataone : ALurl) {
				// "a=b=c" splits into three parts and keeps only "b" as the value; a key with no
				// value is stored as null.
				String[] ALurl_one_str = dataone.split("=");// 这里就化成了键值对 [0]为键，[1]为value
				if (ALurl_one_str[0].equals("ico")) {
					String ico_clasess = ALurl_one_str.length > 1 ? ALurl_one_str[1] : null;

					if (ico_clasess != null
							&& ico_clasess.trim().length() > 0) {
						// "ico=a-b-c" adds the icon names a, b and c in that order.
						if (ico_clasess.contains("-")) {
							String[] ico_clasessLI = ico_clasess.split("-");

							for (String icoc_str : ico_clasessLI) {
								this.barInfo.alIco.add(icoc_str); 
							}
						} else {
							this.barInfo.alIco.add(ico_clasess);
						}
					}

				} else {

					if (ALurl_one_str.length < 2) {// 只有键没有值
						this.barInfo.hmAction.put(ALurl_one_str[0], null);
						continue;
					}

					this.barInfo.hmAction.put(ALurl_one_str[0],
							ALurl_one_str[1]);
				}
			}

			// The navbar value becomes the type; without it the type is "default".
			if (this.barInfo.hmAction.get("navbar") != null) {
				this.barInfo.type = this.barInfo.hmAction
						.get("navbar");
			} else {
				this.barInfo.type = "default";
			}

			return;

		} else {

			return;

		}

	}

	/**
	 * 设置session 到cookie
	 */
	private void setSessionCookie(String url) {
		// Only URLs on the base host get the session cookie; any other URL returns before the
		// cookie handler is touched.
		if (!CommonUtils.isBaseUrlHost(url)) {
			return;
		}
		setCookieManager();
		CookieManager.getInstance().setAcceptCookie(true);
		String session_id = "PHPSESSID="
				+ sessionManager.getUserDetails().get("session_id");
		// Kept in a field; sync pushes the cookie just set.
		csm = CookieSyncManager.createInstance(mContext);
		CookieManager.getInstance().setCookie(url, session_id);
		csm.sync();
	}

	/**
	 * 使用系统默认的cookiemanager
	 */
	private void setCookieManager() {
		CookieSyncManager.createInstance(mContext);
		class MyCookieManager extends java.net.CookieManager {
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders)
					throws IOException {
				super.put(uri, responseHeaders);
			}
		}
		// Installs a new process-wide java.net.CookieHandler on each call; the local subclass only
		// delegates to java.net.CookieManager.
		CookieHandler.setDefault(new MyCookieManager());
	}

	static class BarInfo {

		public String type;

		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();

	}
	
	
	/**
	 * JavaScript interface methods run on a WebView background thread, so the request is posted
	 * here and getMlgCartNum runs on the thread that created this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				getMlgCartNum();
			}
		}
	};

	public class JsHandler {

		/**
		 * 获取购物车数字，刷新购物车：posApi.getMemberCartNum()
		 */

		@JavascriptInterface
		public void getMemberCartNum() {
			handler.sendEmptyMessage(1);
		}
	}
	
	//刷新页面
	public void refreshWebView(){
		// webView is assigned in loadUrl, so initDialog must have run first.
		webView.reload(); 
	}
	
	/**
	 * 刷新购物车数量
	 */
	public void getMlgCartNum() {
		// With no network a toast is shown and the badge is left as it is.
		if (!CommonUtils.isNetworkConnected(mContext)) {
			MyToast.showToastInCenter(mContext, CommonFileds.dineActivity.str_bad_net);
			return;
		}
		// The badge stays hidden unless a successful response reports a count above zero.
		ll_cart_num.setVisibility(View.GONE);

		GetMlgCartNum.GetMlgCartNumRequest request = new GetMlgCartNum.GetMlgCartNumRequest();
		request.stores_id = this.stores_id;
		request.userid = this.userId;
		request.table_flag = this.table_flag;
		Call<GetMlgCartNum.GetMlgCartNumResponse> call = CommonFileds.dineActivity.mAPIService
				.getMlgCartNum(CommonFileds.dineActivity.sessionId, request);
		call.enqueue(new Callback<GetMlgCartNum.GetMlgCartNumResponse>() {
			@Override
			public void onResponse(
					Call<GetMlgCartNum.GetMlgCartNumResponse> call,
					Response<GetMlgCartNum.GetMlgCartNumResponse> response) {
				if (response != null) {
					GetMlgCartNum.GetMlgCartNumResponse baseResponse = response
							.body();
					if (baseResponse != null) {
						
						// Status -5 shows the server message and sends the user to log in again.
						// Status 1 shows the count: num 3 shows "3" with the badge, and num 0
						// hides it. Any other status leaves the badge hidden.
						if (baseResponse.status == -5) {
							MyToast.showToastInCenter(
									mContext,  baseResponse.msg);
							CommonUtils.reLogin(CommonFileds.manageActivity);
						} else if (baseResponse.status == 1) {
							tv_cart_num.setText(baseResponse.num+"");
							if (baseResponse.num>0){
								ll_cart_num.setVisibility(View.VISIBLE);
							}else {
								ll_cart_num.setVisibility(View.GONE);
							}

						}
					}
				}
			}

			@Override
			public void onFailure(
					Call<GetMlgCartNum.GetMlgCartNumResponse> call,
					Throwable t) {
			}
		});

	}

	//window移动
	private class FloatingOnTouchListener implements View.OnTouchListener {
		private int x, y;
		private int downX, downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					Log.i("hc", "onTouch:ACTION_DOWN ");
					break;
				case MotionEvent.ACTION_MOVE:
					int nowX = (int) event.getRawX();
					int nowY = (int) event.getRawY();
					int movedX = nowX - x;
					int movedY = nowY - y;
					x = nowX;
					y = nowY;
					viewX += movedX;
					viewY += movedY;
					lp.x = viewX;
					lp.y = viewY;
					win.setAttributes(lp);
					dialog.show();
					Log.i("hc", "onTouch:ACTION_MOVE ");
					break;
				case MotionEvent.ACTION_UP:
					int coX= (int) event.getRawX();
					int coY= (int) event.getRawY();
					// A release at the exact press position counts as a tap and is only logged.
					if (downX==coX&&downY==coY){
						Log.i("hc", "onTouch:onClick ");
					}
					Log.i("hc", "onTouch:ACTION_UP ");
					break;
			}
			return false;
		}
	}

}
