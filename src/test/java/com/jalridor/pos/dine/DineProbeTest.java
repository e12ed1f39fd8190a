package com.jalridor.pos.dine;

import com.jalridor.pos.PosHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

import shopserver.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DineProbeTest {
    private PosHost host;
    private NetworkPrinter printer;

    @Before
    public void startServer() {
        host = new PosHost();
        printer = DineSteps.printer();
    }

    @After
    public void stopServer() throws Exception {
        host.stop();
        printer.stop();
    }

    void dump(String what, DineActivity a) {
        DineSteps.pass(1000);
        System.out.println("=== " + what);
        System.out.println("TEXTS " + PosHost.texts(a.getWindow().getDecorView()));
        System.out.println("TOP " + PosHost.texts(DineSteps.top(a)));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Set<String> paths = new LinkedHashSet<>();
        for (Object r : host.server.received("")) paths.add(r.toString().split(" ")[0].replace("/statichtml/bjmovie01/estores/Home/", ""));
        System.out.println("PATHS " + paths);
    }

    @Test
    public void probe() {
        DineActivity dine = DineSteps.open(host, printer);
        DineSteps.click(dine, "Take-out");
        dump("takeout", dine);
        DineSteps.shown(dine, com.jalridor.pos.R.id.iv_add).performClick();
        dump("add", dine);
    }
}
