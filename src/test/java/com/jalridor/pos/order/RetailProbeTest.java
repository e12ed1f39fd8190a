package com.jalridor.pos.order;

import static com.jalridor.pos.order.RetailSteps.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CompoundButton;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.ShiftSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RetailProbeTest {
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
    public void probe() throws Exception {
        NetworkPrinter printer = new NetworkPrinter();
        OrderActivity selling = sell(host);
        View choose = choose(selling);
        click(choose, R.id.tv_method2);
        add(selling, "Croissant", "Egg Tart");
        toPay(selling);
        keys(selling, "5", "0");
        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("paid", () -> selling.currentBean.payFragment.isPaySuccess());
        click(pay(selling), R.id.tv_print);
        CommonFileds.manageActivity.showWifiSetDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("WIFI " + PosHost.texts(d.getWindow().getDecorView()));
        ViewGroup ip = d.findViewById(R.id.ip_et);
        String[] parts = {"127", "0", "0", "1"};
        for (int i = 0, p = 0; i < ip.getChildCount(); i++) {
            if (ip.getChildAt(i) instanceof EditText) ((EditText) ip.getChildAt(i)).setText(parts[p++]);
        }
        ((EditText) d.findViewById(R.id.et_frontport)).setText("" + printer.port());
        d.findViewById(R.id.iv_close).performClick();
        ShiftSteps.waitFor("x", () -> true);
        CommonFileds.manageActivity.showWifiSetDialog();
        ((CompoundButton) d.findViewById(R.id.sb_frontwifi)).setChecked(true);
        ShiftSteps.waitFor("connected", () -> com.jalridor.pos.print.MyPrinter.getInstance(selling).isWifiSuccess);
        d.findViewById(R.id.iv_close).performClick();
        System.out.println("INFO " + RetailSteps.text(pay(selling), R.id.tv_LocalInfo) + " toast " + ShadowToast.getTextOfLatestToast());
        com.jalridor.pos.print.MyPrinter mp = com.jalridor.pos.print.MyPrinter.getInstance(selling);
        System.out.println("STATE " + mp.conn_action_state + " canprint " + mp.isCanPrint(null) + " type " + com.jalridor.pos.common.LocalPreference.getInstance(selling).getString("printer_connect_type"));
        try { selling.currentBean.payFragment.print(); } catch (Throwable t) { t.printStackTrace(System.out); }
        click(pay(selling), R.id.tv_print);
        ShiftSteps.waitFor("printed", () -> printer.text().contains("Egg Tart"));
        Thread.sleep(500);
        System.out.println("PRINTED[" + printer.text() + "]");
    }
}
