/*
 * Shows a member's POS order list in a WebView inside an activity window set to 90% of the screen
 * size. onCreate reads memappid and stores_id from the Intent, builds the list URL, sets the
 * session cookie and loads the page. The client set up in initView sends every link click through
 * goActivity, which parses the app parameters of the URL into a BarInfo. An upload action then
 * opens FilePreviewActivity; any other link is loaded in place with the cookie. The cookie sync
 * manager kept in csm is paused in onStop and resumed in onResume.
 */
package com.jalridor.pos.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.fragment.manageFra.uploadfile.FilePreviewActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberInfoWebViewActivity extends BaseActivity implements View.OnClickListener {
	private SessionManager sessionManager;
	private String userId;
	private BarInfo barInfo;
	private String default_url;

	public WebView webView;
	private CookieSyncManager csm;

	private ImageView iv_progress;// 加载中布局
	public ImageButton btn_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_memberinfo_webview);

		sessionManager = SessionManager.getInstance(this);
		userId = sessionManager.getUserDetails().get("id_user");
		initWindow();
		initView();

		Intent itt = getIntent();
		String memappid = itt.getStringExtra("memappid");
		String stores_id = itt.getStringExtra("stores_id");

		// This list URL carries no table_flag.
		default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/lists_pos_details?stores_id=" + stores_id + "&memappid=" + memappid;

		// The cookie is set before loading so that the first request sends the session; the base
		// elderly page is requested just before default_url.
		setSessionCookie(default_url);
		webView.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/elderly");
		webView.loadUrl(default_url);
	}

	private void initWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

		// Each dimension is 90% of the display, so 1920x1080 gives 1728x972.
		p.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
		p.height = (int) (d.getHeight() * 0.9); // 高度为屏幕的90%

		window.setAttributes(p);
	}

	private void initView() {
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);

		iv_progress = (ImageView) findViewById(R.id.iv_progress);
		webView = (WebView) findViewById(R.id.webView);

		// The spinner shows and the page stays hidden until the first page finishes loading.
		iv_progress.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);//设置显示webview是否支持缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				String url2 = uri.toString();
				Boolean ba = goActivity(url2, view);
				// A true result means goActivity handled the URL itself.
				if (ba != null) {
					return ba;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				iv_progress.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Sets the cookie again for each finished URL on the base host.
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
	}

	/**
	 * "action=upload" opens FilePreviewActivity and returns true. Any other URL is loaded here
	 * with the session cookie, and true is returned so the WebView does not load it again.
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

		Intent itt = new Intent(this, FilePreviewActivity.class);
		itt.putExtra("downLoadUrl", url);
		itt.putExtra("tgTittle", tgTittle);

		startActivity(itt);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			finish();
		}
	}

	/**
	 * 从url中解析操作栏相关信息（beginappi& 与 &endappi 之间的参数）。
	 */
	private void getBarInfoFromUrl(String url) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
		}
		this.barInfo = new BarInfo();

		if (url.matches(".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$")) {
			// 如果是店铺主页面
			this.barInfo.type = "home";
			return;
		}
		if (url.contains("alipay.com") || url.contains("95516.com") || url.contains("paypal.com")) {
			// 如果是支付宝、或银联等在线支付
			this.barInfo.type = "webPay";
			return;
		}

		String strBar = "beginappi&";
		String endBar = "&endappi";

		if (url.contains(strBar)) {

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
				String[] ALurl_one_str = dataone.split("=");// 这里就化成了键值对 [0]为键，[1]为value
				if (ALurl_one_str[0].equals("ico")) {
					String ico_clasess = ALurl_one_str.length > 1 ? ALurl_one_str[1] : null;

					if (ico_clasess != null && ico_clasess.trim().length() > 0) {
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

					this.barInfo.hmAction.put(ALurl_one_str[0], ALurl_one_str[1]);
				}
			}

			if (this.barInfo.hmAction.get("navbar") != null) {
				this.barInfo.type = this.barInfo.hmAction.get("navbar");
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
		// URLs on other hosts get no cookie and leave csm unchanged.
		if (!CommonUtils.isBaseUrlHost(url)) {
			return;
		}
		setCookieManager();
		CookieManager.getInstance().setAcceptCookie(true);
		String session_id = "PHPSESSID=" + sessionManager.getUserDetails().get("session_id");
		csm = CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setCookie(url, session_id);
		csm.sync();
	}

	/**
	 * 使用系统默认的cookiemanager
	 */
	private void setCookieManager() {
		CookieSyncManager.createInstance(this);
		class MyCookieManager extends java.net.CookieManager {
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
				super.put(uri, responseHeaders);
			}
		}
		// Replaces the process-wide java.net.CookieHandler each time a cookie is set.
		CookieHandler.setDefault(new MyCookieManager());
	}

	@Override
	public void onStop() {
		// csm is created only after setSessionCookie matches the base host, so it can still be
		// null here.
		if (csm != null)
			csm.stopSync();
		super.onStop();
	}

	@Override
	public void onResume() {
		if (csm != null)
			csm.sync();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Holds the parsed app parameters of a URL. type is "home", "webPay", the navbar value or
	 * "default", and stays null when the URL has none of these. hmAction holds the key/value pairs
	 * and alIco the icon names.
	 */
	public static class BarInfo {

		public String type;

		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();

	}

	//刷新页面
	public void refreshWebView(){
		// Reloads the current page; webView is assigned in initView.
		webView.reload();
	}
}
