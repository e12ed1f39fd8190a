package com.jalridor.pos.kitchen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.mycamera.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

/**
 * A member's picture taken with the camera, then one chosen from the album, from the photo options
 * of the member form: each cropped on the app's crop screen, uploaded by UploadFileTask to the shop
 * server, shown on the form, and the last one's collection saved with the member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PictureUploadJobTest {

    private PosHost host;

    @Before
    public void start() {
        host = new PosHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPictureTakenOrChosenIsCroppedUploadedAndShown() throws Exception {
        ManageActivity office = (ManageActivity) host.login();
        KitchenSteps.menu(office, R.string.str_member_manage);
        PosHost.waitUntil("a member shown", () -> CommonFileds.memberManageFragment != null
                && CommonFileds.memberManageFragment.selectedMember != null);
        tap(CommonFileds.memberManageFragment.getView(), office.getString(R.string.str_edit_profile));
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView icon = form.findViewById(R.id.iv_title_icon);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The camera saves its photo where the app asked and answers OK.
        Intent capture = chooseOption(office, icon, R.string.str_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] square = cropAndUpload(office, icon, capture, null, photo, 1);
        assertEquals(400, BitmapFactory.decodeByteArray(square, 0, square.length).getWidth());
        assertEquals("101", host.server.sessionUser(host.server.received("addCollectElem_binary.php").get(0)));

        // The album hands back the picture the user picked.
        Intent pick = chooseOption(office, icon, R.string.str_album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shop-front.png");
        byte[] shopFront = cropAndUpload(office, icon, pick, new Intent().setData(Uri.fromFile(chosen)), chosen, 2);

        form.findViewById(R.id.tv_add).performClick();
        PosHost.waitUntil("the member saved", () -> host.server.received("member_apply").size() > 0);
        assertEquals(collects().get(1).getAsJsonObject().get("collect_id").getAsInt(),
                host.server.received("member_apply").get(0).body.get("collectid").getAsInt());
        // The member list, loaded again, shows the member with the picture of its collection.
        String picture = ";base64," + Base64.getEncoder().encodeToString(shopFront);
        PosHost.waitUntil("the member's picture", () -> CommonFileds.memberManageFragment.selectedMember.icon != null
                && CommonFileds.memberManageFragment.selectedMember.icon.endsWith(picture));
    }

    private JsonArray collects() {
        return host.server.state.getAsJsonObject("kitchen").getAsJsonArray("collects");
    }

    /** Taps the member's picture, then the option with the given text; returns what the app asked for. */
    private static Intent chooseOption(ManageActivity office, ImageView icon, int option) {
        icon.performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), office.getString(option));
        return shadowOf(office).getNextStartedActivityForResult().intent;
    }

    /**
     * The camera or album answers with a picture it wrote (900x600); the crop screen the app opens
     * on it is confirmed. Returns the cropped picture, once the shop server keeps it byte for byte
     * as its collection number n and the form shows it in place of the picture before.
     */
    private byte[] cropAndUpload(ManageActivity office, ImageView icon, Intent asked, Intent answer, File picture, int n) throws Exception {
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Drawable before = icon.getDrawable();
        shadowOf(office).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent cropping = shadowOf(office).getNextStartedActivityForResult().intent;
        assertEquals(picture.getAbsolutePath(), cropping.getStringExtra("path"));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        crop.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(office).receiveResult(cropping, Activity.RESULT_OK, cropped);
        PosHost.waitUntil("the upload", () -> collects().size() == n);
        byte[] square = Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath());
        JsonObject kept = collects().get(n - 1).getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject();
        assertArrayEquals(square, Base64.getDecoder().decode(kept.get("data").getAsString()));
        PosHost.waitUntil("the picture shown", () -> icon.getDrawable() != before && icon.getDrawable() instanceof BitmapDrawable);
        return square;
    }

    /** Taps the clickable view holding the visible text. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" in " + PosHost.texts(root), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
