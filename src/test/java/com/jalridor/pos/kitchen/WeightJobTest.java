/*
 * Runs the weighing page on a machine set up as a scale device. Before login the session is marked
 * with device type "weight", the AclasScale driver reports 0 kg, and labels go to a
 * NetworkPrinter. After a full data update the page lists weighed goods only. Typing a search or
 * an item number picks one item in the scale dialog, whose total follows the scale's reading and
 * the item's sale unit. Confirming prints a label only once a weight has been read.
 */
package com.jalridor.pos.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.WeightFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import aclasdriver.AclasScale;
import shopserver.NetworkPrinter;

/**
 * Weighing: on a machine set up with a scale, the back office lists the store's weighed goods,
 * finds one, takes its weight from the scale, prices it and prints its label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WeightJobTest {

    private PosHost host;
    private NetworkPrinter printer;

    @Before
    public void start() {
        KitchenSteps.forgetKitchen();
        host = new PosHost();
        printer = KitchenSteps.printer();
        KitchenSteps.usePrinter(printer);
        // The device type is set here, before openWeighing logs in.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).putSessionInfoSettings(SessionManager.DEVICE_TYPE, "weight");
        AclasScale.setWeight(0f, "kg");
    }

    @After
    public void stop() throws Exception {
        AclasScale.unplug();
        printer.stop();
        host.stop();
        KitchenSteps.forgetKitchen();
    }

    @Test
    public void weighedGoodsFoundWeighedPricedAndLabelled() {
        WeightFragment weighing = openWeighing();
        ShiftSteps.waitFor("the weighed goods", () -> PosHost.texts(weighing.getView()).contains("Almond Cookies"));
        assertTrue(PosHost.texts(weighing.getView()).contains("Walnut Brownies"));
        // Latte must be left out because the page lists weighed goods only.
        assertFalse(PosHost.texts(weighing.getView()).contains("Latte"));

        // A search matching one item opens the scale dialog for it directly, with no tap on the
        // list.
        weighing.et_search.setText("Almond");
        Dialog scale = ShiftSteps.waitForDialog("the scale", R.id.tv_scale);
        assertEquals("Almond Cookies", ((TextView) scale.findViewById(R.id.tv_name)).getText().toString());
        AclasScale.setWeight(0.75f, "kg");
        ShiftSteps.waitFor("the weight read", () -> "0.75".equals(((TextView) scale.findViewById(R.id.tv_scale)).getText().toString()));
        // At 120 per kilogram, 0.75 kg gives 0.75 × 120 = 90.00. The total text has something in
        // front of the amount, so only its ending is checked.
        assertTrue(((TextView) scale.findViewById(R.id.tv_total)).getText().toString().endsWith(" 90.00"));

        scale.findViewById(R.id.tv_sure).performClick();
        // The label code joins the item number and the weight in grams: item 4001 at 0.75 kg gives
        // C4001V750.
        ShiftSteps.waitFor("the label printed", () -> printer.text().contains("C4001V750")
                && printer.text().contains("Almond Cookies") && printer.text().contains("90.00"));
    }

    @Test
    public void priceFollowsTheSaleUnitAndNothingPrintsWithoutAWeight() {
        WeightFragment weighing = openWeighing();
        weighing.et_search.setText("Walnut");
        Dialog scale = ShiftSteps.waitForDialog("the scale", R.id.tv_scale);
        TextView total = scale.findViewById(R.id.tv_total);

        scale.findViewById(R.id.tv_sure).performClick();
        // Confirming while the scale reads 0 only shows the tip toast. The check further down
        // finds that nothing was printed.
        assertEquals(weighing.getString(R.string.str_tip), ShadowToast.getTextOfLatestToast());

        // 600 g of brownies sold by the catty (500 g) at 48.
        AclasScale.setWeight(600f, "g");
        // 600 g is 600 / 500 = 1.2 catties, and 1.2 × 48 = 57.60.
        ShiftSteps.waitFor("the catty price", () -> total.getText().toString().endsWith(" 57.60"));

        // The cookies' item number typed on the scale, sold by the kilogram at 120.
        ((EditText) scale.findViewById(R.id.et_goods_itemid)).setText("4001");
        ShiftSteps.waitFor("the cookies", () -> "Almond Cookies".equals(((TextView) scale.findViewById(R.id.tv_name)).getText().toString()));
        AclasScale.setWeight(250f, "g");
        // 250 g is 0.25 kg, and 0.25 × 120 = 30.00.
        ShiftSteps.waitFor("the kilogram price", () -> total.getText().toString().endsWith(" 30.00"));
        assertEquals("no label without a confirmed weight", 0, printer.bytes().length);

        // Confirmed: the gram reading is labelled as 250 g.
        scale.findViewById(R.id.tv_sure).performClick();
        // The label code keeps the weight in grams (C4001V250), while the label text shows it in
        // kilograms ("Weight: 0.25 Kg").
        ShiftSteps.waitFor("the label printed", () -> printer.text().contains("\"C4001V250\"") && printer.text().contains("Weight: 0.25 Kg"));
    }

    /** Logs in, brings the goods over from the shop server and opens the weighing page. */
    private WeightFragment openWeighing() {
        // The full update has to run first, because the weighing page lists goods brought over
        // from the shop server. The progress text is tapped only once it reads the completion
        // string.
        ManageActivity office = KitchenSteps.login(host);
        ShiftSteps.menu(office, R.string.str_update_data);
        office.findViewById(R.id.tv_update_all).performClick();
        Dialog progress = ShiftSteps.waitForDialog("the update", R.id.tv_update);
        String done = office.getString(R.string.str_update_complete);
        ShiftSteps.waitFor("the update to end", () -> done.equals(((TextView) progress.findViewById(R.id.tv_update)).getText().toString()));
        progress.findViewById(R.id.tv_update).performClick();
        KitchenSteps.menu(office, R.string.str_weight);
        ShiftSteps.waitFor("the weighing page", () -> office.manageFragment.weightFragment != null && office.manageFragment.weightFragment.isVisible());
        return office.manageFragment.weightFragment;
    }
}
