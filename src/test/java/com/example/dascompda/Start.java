package com.example.dascompda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric, the app's host, launches the app from its manifest
 * on the device model given with -Dmodel (R10 when none is given), answers the storage-access
 * request as granted, runs the main looper and prints the screen's texts and the toasts, then
 * saves a PNG of the screen. It is not part of the test run and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String model = System.getProperty("model", "R10");
        Device.setUp(model);
        Activity activity = Device.launchMain();
        Device.idle(500);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + model + " screen: " + String.join(" | ", Device.texts(decor)));
        System.out.println("== toasts: " + String.join(" | ", Device.toasts()));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/start-" + model + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png);
    }
}
