/*
 * Checks the in-app update. Before login, the server's app record is given version code 238 and a
 * file path, which makes the back office show its update flag. Tapping the flag opens the version
 * dialog. Its update button downloads the file from DownloadSite to pos/app/POS.apk, and the app
 * then starts an ACTION_VIEW through its file provider with read permission granted.
 */
package com.jalridor.pos.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import shopserver.DownloadSite;

/** The version check's download: the newer app fetched over HTTPS and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppUpdateJobTest {

    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The record is changed before login, so the version check seen after login finds the
        // newer build.
        host.server.state.getAsJsonObject("app").addProperty("version_code", 238);
        host.server.state.getAsJsonObject("app").addProperty("version_name", "2.3.8");
        host.server.state.getAsJsonObject("app").addProperty("file", "/download/pos-2.3.8.apk");
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.waitFor("the update flag", () -> office.tv_update_apk.getVisibility() == View.VISIBLE);
        office.tv_update_apk.performClick();
        Dialog version = ShiftSteps.waitForDialog("the version dialog", R.id.tv_progress);
        // The message is formatted with 237 and the new version name 2.3.8.
        assertEquals(office.getString(R.string.str_now_version1, "237", "2.3.8"), ((TextView) version.findViewById(R.id.tv_msg)).getText().toString());
        version.findViewById(R.id.tv_update).performClick();

        Intent[] install = new Intent[1];
        // Each poll takes the next started activity and keeps it only if it is an ACTION_VIEW; any
        // other started activity is used up and dropped. The one-element array lets the lambda
        // store the match.
        ShiftSteps.waitFor("the installer", () -> {
            Intent next = shadowOf(office).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        File apk = new File(Environment.getExternalStorageDirectory(), "pos/app/POS.apk");
        // The saved file must match the site's bytes exactly.
        assertArrayEquals(DownloadSite.get().file("/download/pos-2.3.8.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals("100 %", ((TextView) version.findViewById(R.id.tv_progress)).getText().toString());
        // The file is handed over as a content URI from the app's file provider, under its
        // external path, not as a file URI.
        assertEquals("content://com.jalridor.pos.fileprovider/external/pos/app/POS.apk", install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
