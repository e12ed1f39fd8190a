/*
 * Robolectric tests of the kiosk's selling screen in a 1280x800 dp landscape configuration. Each
 * test starts a fresh PosHost and opens the kiosk. It clicks tv_en and waits until the machine's
 * stock marks Egg Tart sold out. The checks then read item labels, the meal detail, the countdown
 * and the requests recorded by the host's server. Teardown unplugs the kiosk before the host
 * stops.
 */
package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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

import java.time.Duration;

/** Kiosk selling: goods and a meal set with the machine's stock, a meal chosen, the idle timers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KioskSellingJobTest {

    /**
     * A new host for each test, stopped in stopServer only after the kiosk is unplugged.
     */
    private PosHost host;
    private Activity kiosk;

    @Before
    public void openKiosk() {
        host = new PosHost();
        kiosk = Kiosk.open(host, Kiosk.KIOSK);
        // This click comes before the wait, because the wait and every assertion below match
        // English texts.
        kiosk.findViewById(R.id.tv_en).performClick();
        // Egg Tart reading Sold Out is taken as the sign that the machine's stock has been
        // applied, so the other labels are read only after it.
        PosHost.waitUntil("the machine's stock", () -> label("Egg Tart").equals("Sold Out"));
    }

    @After
    public void stopServer() {
        Kiosk.unplug();
        host.stop();
    }

    private RecyclerView goods() {
        return kiosk.findViewById(R.id.rv_goods);
    }

    /**
     * The text of the sell_out view on the named goods' row. An empty string means nothing marks
     * the goods, as Americano expects.
     */
    private String label(String goodsName) {
        return ((TextView) Kiosk.item(goods(), goodsName).findViewById(R.id.sell_out)).getText().toString();
    }

    private String selected() {
        return ((TextView) kiosk.findViewById(R.id.tv_had_selected)).getText().toString();
    }

    @Test
    public void mealSetChosenWithTheMachinesStockThenIdleReturnsToTheGoods() {
        assertEquals("", label("Americano"));
        assertEquals("Not Online", label("Latte"));
        // The first recorded sell-out request must name POS 13.
        assertEquals("13", host.server.received("tangshi_get_sell_out_goods_vm").get(0).str("pos_id"));

        Kiosk.item(goods(), "Breakfast Set").findViewById(R.id.ll_main).performClick();
        PosHost.waitUntil("the meal's rules", () -> kiosk.findViewById(R.id.ll_goods_detail).getVisibility() == View.VISIBLE);
        RecyclerView rules = kiosk.findViewById(R.id.rv_meal_list);
        assertTrue(PosHost.texts(rules).containsAll(java.util.Arrays.asList("Drink", "Pastry", "Americano", "Croissant")));
        // The set opens at $30.00 with its default parts chosen.
        assertEquals("Selected   $30.00", selected());

        // Orange juice (+4) instead of the default drink; a second croissant; the egg tart is sold out.
        Kiosk.near(rules, "Orange Juice", R.id.ll_radio_item).performClick();
        Kiosk.idle(Duration.ofMillis(20));
        Kiosk.near(rules, "Croissant", R.id.iv_meal_cart_add).performClick();
        Kiosk.idle(Duration.ofMillis(20));
        // Traced: 30 plus 4 for orange juice gives 34. The second croissant leaves the total
        // unchanged.
        assertEquals("Selected   $34.00", selected());
        assertEquals("2", ((TextView) Kiosk.near(rules, "Croissant", R.id.tv_meal_cart_num)).getText().toString());
        // The return value is unused; finding the egg tart row with the sold-out suffix is the
        // check.
        Kiosk.withText(rules, "Egg Tart(" + kiosk.getString(R.string.str_sold_out) + ")");

        // Thirty seconds untouched on the detail: back to the goods.
        TextView countDown = kiosk.findViewById(R.id.tv_countDown);
        int left = Integer.parseInt(countDown.getText().toString());
        // The countdown starts at no more than 30 and has run for less than ten seconds by now.
        assertTrue(left > 20 && left <= 30);
        // With left = 28, for example, 26 seconds keep the detail open, and 3 more (29 in all)
        // pass its end.
        Kiosk.idle(Duration.ofSeconds(left - 2));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.ll_goods_detail).getVisibility());
        Kiosk.idle(Duration.ofSeconds(3));
        assertEquals(View.GONE, kiosk.findViewById(R.id.ll_goods_detail).getVisibility());
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.ll_goods_main).getVisibility());

        // The meal paid by member card: the thank-you screen lists its parts by their English names.
        Activity thanks = Kiosk.buyWithCard(kiosk, "Breakfast Set", "G0501").get();
        RecyclerView parts = thanks.findViewById(R.id.rv_goods_take_out);
        // Waits for exactly two rows before their texts are read.
        PosHost.waitUntil("the parts listed", () -> parts.getChildCount() == 2);
        // The collected texts serve as the failure message.
        assertTrue(PosHost.texts(parts).toString(), PosHost.texts(parts).containsAll(java.util.Arrays.asList("Americano", "Croissant")));
    }

    @Test
    public void aChosenCategoryGoesBackToAllGoodsAfterAnIdleMinute() {
        Kiosk.withText(kiosk.findViewById(R.id.rv_category), "Bakery").performClick();
        Kiosk.idle(Duration.ofSeconds(1));
        TextView all = kiosk.findViewById(R.id.tv_all);
        // One second after the click the label reads All(59), and after 59 more it reads plain
        // All, so the bracket counts down the seconds left of the minute.
        assertEquals("All(59)", all.getText().toString());
        assertTrue(PosHost.texts(goods()).contains("Croissant"));
        assertFalse(PosHost.texts(goods()).contains("Americano"));
        // Takes the last sell-out request, because the first one came from setup. Its pos_cate_id
        // must be 2.
        PosHost.waitUntil("the category's sold-out goods asked for",
                () -> "2".equals(host.server.received("tangshi_get_sell_out_goods_vm").stream().reduce((a, b) -> b).get().str("pos_cate_id")));

        Kiosk.idle(Duration.ofSeconds(59));
        assertEquals("All", all.getText().toString());
        // The label resets first. The extra 400 ms lets the full goods list, with Americano, come
        // back.
        Kiosk.idle(Duration.ofMillis(400));
        assertTrue(PosHost.texts(goods()).contains("Americano"));
    }
}
