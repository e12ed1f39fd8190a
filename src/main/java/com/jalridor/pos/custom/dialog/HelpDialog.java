/*
 * Shows a web page (by default the help URL) in a full-screen dialog, carrying the user's PHP
 * session id as a cookie so the page opens in the logged-in session. Callers use showDialog or
 * showDialogFromShare; these store the URL and call show(), whose first call runs onCreate to
 * build the views, set the cookie and load the page. A progress image covers the WebView until
 * each page finishes loading. The "share" flag, on non-pad devices, swaps which close button is
 * shown.
 */
package com.jalridor.pos.custom.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class HelpDialog extends MyDialog {

    // 对话框的宽度与高度
    private int dialogWidth,dialogHeight;
    private ImageView iv_close,iv_progress,iv_close_pref;
    private WebView webView;
    /**
     * Assigned in showDialog before show(), so onCreate on the first show already has the URL to
     * set the cookie for and load.
     */
    private String url=null;
    private Context context;
    private SessionManager sessionManager;
    /**
     * Stays null until onCreate runs setSessionCookie, which is why showDialog and dismiss check
     * it first.
     */
    private CookieSyncManager csm;//同步一下cookie
    /**
     * Not reset after use, so a "share" flag also applies to later plain showDialog calls.
     */
    private String flag;

    public HelpDialog(Context context, SessionManager sessionManager) {
        super(context);
        this.context=context;
        this.sessionManager=sessionManager;
        // Applied to the window in setWindow, so the dialog fills the screen.
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT; // 高度
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);
        initView();
        // The cookie is set before loadUrl so the first request already carries the session id;
        // onCreate runs once per instance, so the cookie is only set for the first URL shown.
        setSessionCookie(url);
        webView.loadUrl(url);
        setWindow();
    }

    private void initView() {
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close_pref = (ImageView) findViewById(R.id.iv_close_pref);

        webView = (WebView) findViewById(R.id.webView);

        // The page stays hidden behind the progress image until onPageFinished swaps them.
        iv_progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webSet();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Redirects and link clicks restart this cycle, hiding the page again until it
                // finishes.
                iv_progress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                iv_progress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // 关闭按钮设置监听
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_close_pref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webSet() {
        WebSettings webSettings = webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch the page from the network rather than reusing
        // stored content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置支持缩放
        webSettings.setSupportZoom(false);
        // 设置让网页自适应屏幕宽度
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * Creates the sync manager, enables cookies, writes the session cookie for this URL, then
     * syncs it so the WebView sees it before loading.
     */
    private void setSessionCookie(String url) {
        setCookieManager();
        CookieManager.getInstance().setAcceptCookie(true);

        String cookieString="PHPSESSID="+ sessionManager.getUserDetails().get("session_id");
        csm=CookieSyncManager.createInstance(context);
        // The cookie is stored for the given URL, so pages on other hosts do not receive it.
        CookieManager.getInstance().setCookie(url,cookieString);
        csm.sync();
    }

    private void setCookieManager() {
        CookieSyncManager.createInstance(context);
        //设置Cookie
        java.net.CookieManager cookieManager = new java.net.CookieManager(){

            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        };
        // Installs a process-wide default handler for java.net connections; it does not affect the
        // WebView's own cookie store.
        CookieHandler.setDefault(cookieManager);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Sync is only stopped if onCreate ran and created the manager.
        if (csm!=null){
            csm.stopSync();
        }
    }

    public void showDialogFromShare(String url, String flag){
        if(!CommonUtils.isCanShow(context, this)){
            return;
        }
        this.flag=flag;
        showDialog(url);
    }

    public void showDialog(String url) {
        if(!CommonUtils.isCanShow(context, this)){
            return;
        }
        // A null URL falls back to CommonFileds.URL_HELP.
        if (url == null) {
            url = CommonFileds.URL_HELP;
        }
        this.url=url;
        if (csm != null) {
            csm.sync();
        }
        // On the first call show() runs onCreate synchronously, so webView is set up and non-null
        // by the next check.
        show();
        // Each call re-applies the settings, resets the progress overlay and reloads the stored
        // URL.
        if (webView != null) {
            webSet();
            iv_progress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
        // Only when the flag is "share" and the device is not a pad does the alternate close
        // button replace the normal one.
        if ("share".equals(flag)&&!CommonFileds.isPad){
            iv_close.setVisibility(View.GONE);
            iv_close_pref.setVisibility(View.VISIBLE);
        }
    }

    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER); // 居中显示

        dialogWindow.setBackgroundDrawableResource(R.color.color_FFFFFF);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = dialogWidth;
        params.height = dialogHeight;
        dialogWindow.setAttributes(params);
        // Touching outside the window dismisses the dialog, which also stops cookie sync.
        setCanceledOnTouchOutside(true);
    }
}
