/*
 * Runs the back office's update-all job against the host's server and compares the local database
 * tables with the server's state. updateAll opens the update page from the left menu, starts the
 * job and waits until the dialog's button shows the end text the caller expects. served counts the
 * server rows that belong to store 1 or name no store, and local counts the rows in the matching
 * local table, so each equality shows that the download kept exactly the logged-in store's rows.
 */
package com.jalridor.pos.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.order.bean.AttrGoodsBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.VoucherBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The data update job: the store's data downloaded from the server into the local tables. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DataUpdateJobTest {

    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private Dialog updateAll(ManageActivity office, int endText) {
        ShiftSteps.menu(office, R.string.str_update_data);
        office.findViewById(R.id.tv_update_all).performClick();
        Dialog progress = ShiftSteps.waitForDialog("the update dialog", R.id.tv1);
        String end = office.getString(endText);
        TextView button = progress.findViewById(R.id.tv_update);
        // The button's text signals that the whole job has finished, with either the complete text
        // or the try-again text, so the caller says which one to wait for.
        ShiftSteps.waitFor("the update to end", () -> end.equals(button.getText().toString()));
        return progress;
    }

    private long local(ManageActivity office, Class<?> table) throws SQLException {
        // Counts rows through the helper's DAO for the given bean class.
        return DataBaseHelper.getInstance(office).getLastDao(table).countOf();
    }

    private long served(String key) {
        long n = 0;
        for (JsonElement e : host.server.state.getAsJsonArray(key)) {
            JsonElement store = e.getAsJsonObject().get("stores_id");
            // Rows with no stores_id, or with stores_id 1, count toward the logged-in store; the
            // Kowloon Hall category added below has stores_id 2, so it is left out here and must
            // be left out of the local table too.
            n += store == null || store.getAsInt() == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fullUpdateCopiesTheStoresDataIntoTheLocalTables() throws SQLException {
        JsonObject otherStore = new JsonObject();
        otherStore.addProperty("table_cate_id", 8);
        otherStore.addProperty("stores_id", 2);
        otherStore.addProperty("category_name", "Kowloon Hall");
        // Added before login so the download sees it; the count check then shows that another
        // store's category is not stored locally.
        host.server.state.getAsJsonArray("table_categories").add(otherStore);
        ManageActivity office = (ManageActivity) host.login();
        Dialog progress = updateAll(office, R.string.str_update_complete);

        assertEquals(served("table_categories"), local(office, TableCategoryBean.class));
        assertEquals(served("goods_categories"), local(office, GoodsCategoryBean.class));
        assertEquals(served("goods"), local(office, GoodsBean.class));
        assertEquals(2, local(office, AttrGoodsBean.class)); // the latte's two sizes
        assertEquals(served("checkers"), local(office, CheckerBean.class));
        assertEquals(served("vouchers"), local(office, VoucherBean.class));
        ShiftSteps.waitFor("the dialog to close", () -> !progress.isShowing());
        // The last-success time is checked only by its date prefix, in yyyy-MM-dd form, against
        // the device's current date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(((TextView) office.findViewById(R.id.tv_last_update_success_time)).getText().toString().startsWith(today));
    }

    @Test
    public void aFailedGroupShowsTheServersMessageAndTheOthersStillLoad() {
        // Replacing goods_categories with an empty array makes that group fail; the test expects
        // the server's message on the first row while the next two rows still report complete.
        host.server.state.add("goods_categories", new JsonArray());
        ManageActivity office = (ManageActivity) host.login();
        // Because a group failed, the job ends with the try-again text rather than the complete
        // text.
        Dialog progress = updateAll(office, R.string.str_try_again);

        assertTrue(((TextView) progress.findViewById(R.id.tv1)).getText().toString().contains("No goods categories set up for this store"));
        assertTrue(((TextView) progress.findViewById(R.id.tv2)).getText().toString().contains(office.getString(R.string.str_complete)));
        assertTrue(((TextView) progress.findViewById(R.id.tv3)).getText().toString().contains(office.getString(R.string.str_complete)));
    }
}
