/*
 * Drives the void-password dialog on the back office screen the way a user would. The dialog is
 * given one paid order, and its keypad is pressed through its RecyclerView. A listener stores
 * whatever order the dialog hands back in a one-slot array, so the test can check both a refused
 * password and an accepted one.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.InputVoidPWDDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The void password: the last four digits of the paid order's number, anything else refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VoidPasswordTest {

    private PosHost host;

    @Before
    public void startServer() {
        // A fresh host is made for each test, and stopServer stops it again afterwards.
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void aWrongVoidPasswordIsRefusedAndTheRightOneVoids() {
        ManageActivity office = (ManageActivity) host.login();
        GlobalPayJson paid = new GlobalPayJson();
        paid.table_flag_sn = "T00012345";
        // A one-element array lets the listener lambda write back the order it receives.
        GlobalPayJson[] voided = new GlobalPayJson[1];
        InputVoidPWDDialog dialog = new InputVoidPWDDialog(office, null);
        dialog.setOnListener(bean -> voided[0] = bean);
        dialog.showDialog(Collections.singletonList(paid));
        // The dialog's keypad only exists once the dialog is laid out, so the test waits for it
        // before looking it up.
        ShiftSteps.waitFor("the keypad", () -> dialog.findViewById(R.id.rv_counter) != null);
        RecyclerView keys = dialog.findViewById(R.id.rv_counter);

        // The keys 1234 do not match 2345, the last four digits of T00012345, so the dialog must
        // refuse them.
        type(keys, 1, 2, 3, 4);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(office.getString(R.string.str_pwd_wrong), ShadowToast.getTextOfLatestToast());
        // After a refusal the listener is never called, so the slot stays null.
        assertNull(voided[0]);

        // The keys 2345 are the last four digits of T00012345, so the dialog hands back the very
        // same order object and closes.
        type(keys, 2, 3, 4, 5);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertSame(paid, voided[0]);
        assertFalse(dialog.isShowing());
    }

    /** Presses the digit keys 1-9 of the keypad. */
    private static void type(RecyclerView keys, int... digits) {
        // The keypad's adapter positions start at zero, so digit d sits at position d - 1. For
        // example, 2 is pressed at position 1.
        for (int d : digits) {
            keys.findViewHolderForAdapterPosition(d - 1).itemView.performClick();
        }
    }
}
