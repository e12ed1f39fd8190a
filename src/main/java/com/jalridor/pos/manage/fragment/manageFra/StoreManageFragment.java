/*
 * Hosts the store-management web page in a WebView and connects it to native screens. The page
 * calls into the JsHandler object, registered as both "posApi" and "showLocation"; most calls post
 * a Message to the handler so that dialogs and activities start on the thread that created the
 * fragment. Each navigation is parsed by getBarInfoFromUrl into a BarInfo, which decides whether
 * goActivity opens the file upload screen or reloads the URL itself. A PHPSESSID cookie built from
 * the stored session is set before the first load, on each navigation and after each page
 * finishes, so the page keeps the app user's server session.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.dine.dinebean.EmailInsert;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.bean.Member;
import com.jalridor.pos.manage.fragment.manageFra.uploadfile.FilePreviewActivity;
import com.jalridor.pos.sharepopwindow.ShareActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store页面
 *
 */
public class StoreManageFragment extends BasePosFragment {
    private ManageActivity context;
    private String default_url;
    private String from;

    //share
    private CookieSyncManager csm;
    private SessionManager sessionManager;
    private String userId;
    private ShareDialog shareDialog;

    /**
     * Page-supplied share title, set by getAppShare and passed unchanged to ShareActivity.
     */
    private String shareTittle;
    private String htmlTittle;
    private String htmlContext;
    private String htmlImageUrl;
    private String jsCallBackType;
    private String htmlFenXiangurl;
    /**
     * URL of the page that last started loading, used by showShare as the share link when the page
     * gave none.
     */
    private String oldUrl;

    /**
     * Parse result of the most recent navigation URL, replaced with a new object on every
     * getBarInfoFromUrl call.
     */
    private BarInfo barInfo;
    //内置加载网页
    public WebView webView;
    private ImageView iv_progress;

    /**
     * Holds what getBarInfoFromUrl extracts from a URL: type is "home", "webPay", the navbar
     * action value or "default", and stays null when none of the URL rules match; hmAction maps
     * action keys to values (null when a key has no '='); alIco lists icon names.
     */
    static class BarInfo {
        public String type;

        public HashMap<String, String> hmAction = new HashMap<String, String>();
        public ArrayList<String> alIco = new ArrayList<String>();
    }

    /**
     * Runs on the thread that created the fragment, so the JsHandler methods reach dialogs and
     * activities through it. Each message code is matched with the JsHandler method that sends it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch(msg.what){
                // Sent by getPosVoucherShare; unlike case 1, the share dialog also receives the
                // voucher share URL.
                case 10:
                    if(msg.obj instanceof Member) {
                        Member member = (Member) msg.obj;
                        //画分享面板
                        shareDialog.showDialog(member.shareurl,null,null,member.member_email,member.member_phone,null,member.memappid);
                    }
                    break;
                // Sent by getAppShare. The four fields are cleared first so values from an earlier
                // share are not reused. Each script reads a page element and calls back into
                // JsHandler. The last call, getFenxiangUrl, also opens the share screen, so it
                // must stay last. If an element id is missing, its script fails and that callback
                // never runs.
                case 8:
                    //get h5 share json
                    htmlFenXiangurl="";
                    htmlTittle="";
                    htmlContext="";
                    htmlImageUrl="";
                    webView.loadUrl("javascript:window.showLocation.getFenxiangTittle(document.getElementById(\"getDomTitle\").value);");
                    webView.loadUrl("javascript:window.showLocation.getFenxiangContext(document.getElementById(\"getDomSubtitle\").value);");
                    webView.loadUrl("javascript:window.showLocation.getFenxiangHtmlUrl(document.getElementById(\"getDomUrl\").value);");
                    webView.loadUrl("javascript:window.showLocation.getFenxiangUrl(document.getElementById(\"getDomImg\").value);");
                    break;
                // Sent by getPosMemberShare: opens the share dialog with the member's email, phone
                // and app id and no share URL.
                case 1:
                    if(msg.obj instanceof Member){
                        Member member=(Member)msg.obj;
                        //画分享面板
                        shareDialog.showDialog(null,null,null,member.member_email,member.member_phone,null,member.memappid);
                    }
                    break;
                // Sent by setMassEmail; msg.obj is the boxed promotion id, passed on as a string
                // extra.
                case 2:
                    //Email页面
                    Integer promotionid2=(Integer) msg.obj;
                    Intent intent = new Intent(context,MemberManageActivity.class);
                    intent.putExtra("promotionid",promotionid2+"");
                    context.startActivity(intent);
                    break;
                // Sent by setMassWhatsApp; the store id stays an int extra, while the promotion id
                // is already a string.
                case 3:
                    //WhatsApp页面
                    if(msg.obj instanceof EmailInsert.EmailInsertRequest) {
                        EmailInsert.EmailInsertRequest likeClick = (EmailInsert.EmailInsertRequest) msg.obj;
                        int stores_id = likeClick.stores_id;
                        String promotionid = likeClick.promotionid;
                        Intent intent1 = new Intent(context, MemberManageWhatsAppActivity.class);
                        intent1.putExtra("promotionid", promotionid);
                        intent1.putExtra("stores_id", stores_id);
                        context.startActivity(intent1);
                    }
                    break;
            }
        }
    };

    /**
     * Leaves context and the session fields unset; onCreateView fills them in from the hosting
     * activity.
     */
    public StoreManageFragment() {

    }


    public StoreManageFragment(ManageActivity context) {
        this.context = context;
        sessionManager = SessionManager.getInstance(context);
        userId = sessionManager.getUserDetails().get("id_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reached when the fragment was built with the no-arg constructor; the host activity must
        // be a ManageActivity or the cast throws.
        if (context == null) {
            context = (ManageActivity) getActivity();
            sessionManager = SessionManager.getInstance(context);
            userId = sessionManager.getUserDetails().get("id_user");
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store_manage, container, false);
        initView(view);

        // Store page for the currently selected store; its cookie is set before loading so the
        // first request already carries the session id.
        default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Mystore/index?stores_id=" + CommonFileds.currentStore.stores_id;
        //设置 cookie
        setSessionCookie(default_url);
        webView.loadUrl(CommonFileds.baseUrl+"/statichtml/bjmovie01/elderly");
        webView.loadUrl(default_url);
        webView.addJavascriptInterface(new JsHandler(), "posApi");
        webView.addJavascriptInterface(new JsHandler(), "showLocation");
        shareDialog=new ShareDialog(context);

        return view;
    }

    /**
     * Starts ShareActivity with the collected share fields. Example: if the page's share URL
     * element was empty, htmlFenXiangurl is "", so the link falls back to oldUrl, the current
     * page.
     */
    public void showShare() {
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("shareTittle",shareTittle);
        intent.putExtra("htmlTittle",htmlTittle);
        intent.putExtra("htmlContext",htmlContext);
        intent.putExtra("htmlImageUrl",htmlImageUrl);
        if(htmlFenXiangurl == null || "".equals(htmlFenXiangurl)) {
            intent.putExtra("htmlurl",oldUrl);
        } else {
            intent.putExtra("htmlurl",htmlFenXiangurl);
        }
        startActivity(intent);
    }

    /**
     * Shows the progress image and hides the WebView until the first page finishes; the client set
     * here toggles the two on every page load.
     */
    private void initView(View viewq) {
        iv_progress=(ImageView) viewq.findViewById(R.id.iv_progress);
        webView= (WebView)viewq.findViewById(R.id.webView);
        iv_progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //获取多窗口  弹出不同窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setSupportZoom(false);  // 不支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // goActivity returns true on both of its paths, so every navigation is handled here:
        // either the upload screen opens, or the URL is loaded by hand after its cookie is reset.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                String url=request.getUrl().toString();
                Boolean result = goActivity(url, view);
                if(result !=null) {
                    return result;
                }

                return super.shouldOverrideUrlLoading(view ,request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                oldUrl=url;
                super.onPageStarted(view, url, favicon);
                iv_progress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //设置 cookie
                setSessionCookie(url);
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
    }

    /**
     * Parses the URL into barInfo, then branches on its "action" value. Example:
     * ".../page?beginappi&action=upload&title=Doc&endappi" gives action "upload" and opens
     * FilePreviewActivity; any other URL is loaded in the same WebView. Returns true on both
     * paths.
     */
    private Boolean goActivity(final String url, final WebView view) {
        getBarInfoFromUrl(url);
        // 获取action参数
        String _action = barInfo.hmAction.get("action");
        // 如果是文件上传的二级调用
        if (_action != null && "upload".equals(_action)) {
            return goUploadFilePage(url);
        }else{
            //重设 cookie
            setSessionCookie(url);
            try{
                view.loadUrl(url);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Uses the title from the barInfo that goActivity just filled. The download URL passed on is
     * the URL as received, not the decoded form used for parsing.
     */
    private Boolean goUploadFilePage(String url) {
        String _title = barInfo.hmAction.get("title");
        Intent uploadIntent = new Intent(context,FilePreviewActivity.class);
        uploadIntent.putExtra("downLoadUrl",url);
        uploadIntent.putExtra("tgTittle",_title);
        startActivity(uploadIntent);
        return true;
    }

    private boolean goBoardActivity( ) {
            return true;
    }

    //网页通过 posApi / showLocation 调用的接口
    public class JsHandler {
        @JavascriptInterface
        public void getPosMemberShare(String memappid, String member_email, String member_phone) {
            Message message = Message.obtain();
            Member member = new Member();
            member.memappid = memappid;
            member.member_email = member_email;
            member.member_phone = member_phone;

            message.what = 1;
            message.obj = member;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void setMassEmail(int promotionid)  {
            Message message = Message.obtain();
            message.what=2;
            message.obj = promotionid;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void setMassWhatsApp(String stores_id, int promotionid)  {
            Message message = Message.obtain();
            EmailInsert.EmailInsertRequest emailMessage = new EmailInsert.EmailInsertRequest();
            emailMessage.stores_id = Integer.parseInt(stores_id);
            emailMessage.promotionid = promotionid+"";
            message.what = 3;
            message.obj = emailMessage;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void getAppShare(String html,String type) {
            shareTittle=html;
            jsCallBackType=type;
            Message message =new Message();
            message.what=8;
            handler.sendMessage(message);
        }

        //分享
        @JavascriptInterface
        public void getFenxiangTittle(String html){
            htmlTittle=html;
        }

        @JavascriptInterface
        public void getFenxiangContext(String html){
            htmlContext=html;
        }

        @JavascriptInterface
        public void getFenxiangHtmlUrl(String html){
            htmlFenXiangurl=html;
        }

        @JavascriptInterface
        public void getFenxiangUrl(String html){
            htmlImageUrl=html;
            showShare();
        }

        @JavascriptInterface
        public void getPosVoucherShare(String memappid, String eamil, String phone,String shareurl,String img, String title, String content) {
            Message message = Message.obtain();
            Member member = new Member();
            member.memappid = memappid;
            member.member_email = eamil;
            member.member_phone = phone;
            member.shareurl = shareurl;
            member.img = img;
            member.title = title;
            member.content = content;
            message.what = 10;
            message.obj = member;
            handler.sendMessage(message);
        }
    }

    //初始化 cookie
    private void setSessionCookie(String url) {
        if (!CommonUtils.isBaseUrlHost(url)) {
            return;
        }
        String sessionIdName = "PHPSESSID";
        setCookieManager();
        CookieManager.getInstance().setAcceptCookie(true);

        final String cookieString = sessionIdName + "=" + sessionManager.getUserDetails().get("session_id");
        this.csm = CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setCookie(url, cookieString);
        csm.sync();
    }

    /**
     * Decodes the URL before matching; if decoding throws, the raw URL is used. Home and
     * payment-site URLs only set the type. For others, the text between "beginappi&" and
     * "&endappi" (or the end of the URL) is split on '&' and then on '='. Example:
     * "beginappi&navbar=top&ico=a-b&endappi" gives type "top" and alIco [a, b].
     */
    private void getBarInfoFromUrl(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
        }

        barInfo = new BarInfo();

        // Matches URLs ending in /estores/mall, optionally followed by a slash or /index.html, a
        // query and a fragment; for example ".../estores/mall/index.html?x=1" is home.
        String pattern_home = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
        if (url.matches(pattern_home)) {
            barInfo.type = "home";
        } else if (url.contains("alipay.com") || url.contains("95516.com") || url.contains("paypal.com")) {
            barInfo.type = "webPay";
        } else {
            String prefix = "beginappi&";
            String subfix = "&endappi";
            if (url.contains(prefix)) {
                int beginindex = url.indexOf(prefix) + prefix.length();
                int endindex = url.indexOf(subfix);
                // With no closing marker, everything after the opening marker is parsed.
                if (endindex == -1) {
                    endindex = url.length();
                }
                // If "&endappi" appears before the opening marker, substring throws, the exception
                // is printed and the whole decoded URL is parsed instead.
                try {
                    url = url.substring(beginindex, endindex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<String> actions = new ArrayList<String>();
                if (url.contains("&")) {
                    String parts[] = url.split("&");
                    for (String a : parts) {
                        actions.add(a);
                    }
                } else {
                    actions.add(url);
                }

                for (String action : actions) {
                    // Only the text up to a second '=' is kept as the value, so "title=a=b" stores
                    // "a".
                    String parts[] = action.split("=");
                    if (parts[0].equals("ico")) {
                        // An "ico" entry without a value, or with only spaces, adds nothing; a
                        // value joined by '-' adds one icon per piece.
                        String _ico = parts.length > 1 ? parts[1] : null;
                        if (_ico != null && _ico.trim().length() > 0) {
                            if (_ico.contains("-")) {
                                String[] _ico3 = _ico.split("-");
                                for(String ic:_ico3) {
                                    barInfo.alIco.add(ic);
                                }
                            } else {
                                barInfo.alIco.add(_ico);
                            }
                        }
                    } else {
                        if (parts.length < 2) {
                            barInfo.hmAction.put(parts[0], null);
                        } else {
                            barInfo.hmAction.put(parts[0], parts[1]);
                        }
                    }
                }

                // The "navbar" action, when present with a value, becomes the bar type; otherwise
                // the type is "default".
                if (barInfo.hmAction.get("navbar") != null) {
                    barInfo.type = barInfo.hmAction.get("navbar");
                } else {
                    barInfo.type = "default";
                }
            }
        }
    }

    //设置默认的 CookieHandler
    private void setCookieManager() {
        CookieSyncManager.createInstance(context);
        class MyCookieManager extends java.net.CookieManager {

            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        }
        MyCookieManager myCookieManager = new MyCookieManager();
        CookieHandler.setDefault(myCookieManager);

    }

    @Override
    public void onStop() {
        // csm stays null until setSessionCookie has handled a base-host URL, so there is nothing
        // to pause before then.
        if(csm!=null) {
            csm.stopSync();
        }
        super.onStop();
    }

    @Override
    public void onResume(){
        if(csm!=null) {
            csm.sync();
        }
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Reloads the current page; it needs onCreateView to have run first, since webView is assigned
     * there.
     */
    public void refreshWebView(){
        webView.reload();
    }
}
