package com.jalridor.pos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the program run in its host, Robolectric, against the shop-server
 * stand-in. It launches WelcomeActivity, lets its delay pass, and shows the screen it reaches: the
 * activity's name and texts on standard output, and a picture in target/start-screen.png.
 * Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {

    @Test
    public void start() throws IOException {
        PosHost host = new PosHost();
        System.out.println("shop-server stand-in: " + host.server.baseUrl());
        Activity screen = host.start();
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : PosHost.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
        host.stop();
    }
}
