package com.evvivan.ahorraluz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, from SplashActivity, under Robolectric: MainActivity
 * downloads today's and tomorrow's prices from the price server (see README), the summary tab's
 * texts are printed and pictures of the main screen and its drawer are saved under
 * target/screenshots. Run it with the README's start command; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Launches SplashActivity, then the MainActivity it opens, and waits up to 15 s for the tabs or
     * the end of the download.
     */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        // Robolectric only records the intent SplashActivity starts, so MainActivity is built from
        // that intent to get what it carries.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        SharedPreferences prefs = main.get().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // Stops once the empty view is hidden or a lastcheck time is stored, or after 300 rounds
        // of 50 ms. Sleeping gives the download time; idling runs what it posted to the main
        // thread.
        for (int waited = 0; waited < 15000 && main.get().findViewById(R.id.vacio).getVisibility() == View.VISIBLE
                && prefs.getString("lastcheck", "").isEmpty(); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pause and idle, so work posted just as the loop ended also runs before the
        // views are read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void png(View v, String name) throws Exception {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        // Relative to the working directory.
        File f = new File("target/screenshots", name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + f);
    }

    @Test
    public void start() throws Exception {
        try (ActivityController<MainActivity> c = launch()) {
            MainActivity main = c.get();
            System.out.println(main.getSupportActionBar().getTitle() + " - " + main.getSupportActionBar().getSubtitle());
            if (main.findViewById(R.id.vacio).getVisibility() == View.VISIBLE) {
                System.out.println(((TextView) main.findViewById(R.id.vacio)).getText());
            } else {
                View summary = main.getSummaryFragment().getView();
                for (int id : new int[]{R.id.horaahora, R.id.precioahora, R.id.mejor, R.id.horamejor,
                        R.id.preciomejor, R.id.preciomediovalor, R.id.difpreciovalor, R.id.alarmasvalor}) {
                    System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) summary.findViewById(id)).getText());
                }
            }
            View decor = main.getWindow().getDecorView();
            png(decor, "main.png");
            ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            png(decor, "main-drawer.png");
        }
    }
}
