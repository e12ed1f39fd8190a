/*
 * Checks the back office's store page. Its WebView must load the store URL from the shop server
 * with the user's session cookie. Its script bridge, named "showLocation", takes share fields and
 * opens ShareActivity, whose third way copies the page link. A file link on the page is caught by
 * the WebViewClient, which opens FilePreviewActivity. There the download button first saves the
 * file under external storage and then opens it, and the share row sends the same file through a
 * chooser.
 */
package com.jalridor.pos.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.StoreManageFragment;
import com.jalridor.pos.manage.fragment.manageFra.uploadfile.FilePreviewActivity;
import com.jalridor.pos.sharepopwindow.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Store manage: the store's page from the shop server in the back office, a file it offers
 * downloaded, opened and shared, and the page shared through the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StoreFilesJobTest {

    private PosHost host;

    @Before
    public void start() {
        KitchenSteps.forgetKitchen();
        host = new PosHost();
    }

    @After
    public void stop() {
        host.stop();
        KitchenSteps.forgetKitchen();
    }

    @Test
    public void storePageFileIsDownloadedOpenedAndSharedAndThePageShared() throws Exception {
        ManageActivity office = KitchenSteps.login(host);
        KitchenSteps.menu(office, R.string.str_backstage);
        ShiftSteps.waitFor("the store page", () -> office.manageFragment.storeManageFragment != null
                && office.manageFragment.storeManageFragment.isVisible());
        StoreManageFragment store = office.manageFragment.storeManageFragment;
        WebView page = store.webView;
        // The address is built from the server's base URL, so the check holds on whatever port the
        // server takes.
        String pageUrl = host.server.baseUrl() + "/statichtml/bjmovie01/estores/Mstore/Mystore/index?stores_id=1";
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());
        String session = SessionManager.getInstance(office).getUserDetails().get("session_id");
        // The cookie set for the page must carry PHPSESSID equal to the session_id that was saved
        // at login.
        assertTrue(CookieManager.getInstance().getCookie(pageUrl).contains("PHPSESSID=" + session));

        // The page's share button hands its share fields to the app's script bridge.
        Object bridge = shadowOf(page).getJavascriptInterface("showLocation");
        // Each pair names a bridge method that takes one String, followed by the value passed to
        // it, and the share URL is left empty. The methods are looked up by reflection on the
        // bridge object, so the test does not depend on the bridge's class.
        for (String[] call : new String[][]{{"getFenxiangTittle", "Harbour Cafe"}, {"getFenxiangContext", "1 Harbour Road"},
                {"getFenxiangHtmlUrl", pageUrl}, {"getFenxiangUrl", ""}}) {
            bridge.getClass().getMethod(call[0], String.class).invoke(bridge, call[1]);
        }
        ShareActivity share = KitchenSteps.started(office, ShareActivity.class);
        GridView ways = share.findViewById(R.id.shareGridView);
        // Position 2 is the third way in the grid. Clicking it puts the page URL, with
        // "&scope_id=8" added, on the clipboard.
        ways.performItemClick(ways.getChildAt(2), 2, 2);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pageUrl + "&scope_id=8", clipboard.getText().toString());

        // The page's link to one of its files.
        String link = host.server.baseUrl() + "/statichtml/bjmovie01/estores/Mstore/Mystore/file?beginappi&action=upload&title=price-list.txt&endappi";
        // A true result means the app handles the link itself instead of loading it in the
        // WebView. Here that starts the preview screen for the title given in the link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(link)));
        FilePreviewActivity preview = KitchenSteps.started(office, FilePreviewActivity.class);
        Button download = preview.findViewById(R.id.down_btn);
        download.performClick();
        // The end of the download is marked by the button's label changing to the fixed text
        // checked here, and the same button is used afterwards.
        ShiftSteps.waitFor("the download", () -> "打开文件".equals(download.getText().toString()));
        // The file lands in pos/file under external storage, named by the link's title parameter.
        // It must hold the server's stored content read as UTF-8.
        File file = new File(Environment.getExternalStorageDirectory(), "pos/file/price-list.txt");
        assertEquals(host.server.state.getAsJsonObject("kitchen").getAsJsonArray("files").get(0).getAsJsonObject().get("content").getAsString(),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A second tap on the same button now opens the saved file with ACTION_VIEW, typed
        // text/plain.
        download.performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        preview.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The share row starts a chooser that wraps an ACTION_SEND. The stream of that ACTION_SEND
        // is the same URI the view intent opened.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(open.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Builds a main-frame GET request with a user gesture and no headers, so that
     * shouldOverrideUrlLoading can read its URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }
}
