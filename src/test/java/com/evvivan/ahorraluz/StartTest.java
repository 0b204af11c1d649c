/*
 * Serves day files from a local HTTP server via TestPrices.serve, starts the app with
 * StartApp.launch and checks what the download left in the preferences and views: good days are
 * stored as sent and shown, short or malformed ones are not stored. Each server is stopped in
 * finally, which also empties the remote price addresses.
 */
package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.chart.PriceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDownloadsBothDaysAndShowsTodaysPriceInTheSummary() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("/pvpc/" + TestPrices.TODAY, TestPrices.day(0.1));
        files.put("/pvpc/" + TestPrices.TOMORROW, TestPrices.day(0.2));
        HttpServer server = TestPrices.serve(files);
        try (ActivityController<MainActivity> c = StartApp.launch()) {
            assertEquals(TestPrices.day(0.1), TestPrices.prefs().getString(TestPrices.TODAY, ""));
            assertEquals(TestPrices.day(0.2), TestPrices.prefs().getString(TestPrices.TOMORROW, ""));
            assertTrue(Long.parseLong(TestPrices.prefs().getString("lastcheck", "")) > 0);
            TextView price = c.get().getSummaryFragment().getView().findViewById(R.id.precioahora);
            // The zone-0 price for the current hour is base + hour/1000, so at 14 h it is 0.1 +
            // 0.014 = 0.114, formatted by format4Decimals with a decimal comma.
            assertEquals(PriceUtils.format4Decimals(0.1 + TestPrices.hour() / 1000d).replace(".", ","), price.getText().toString());
        } finally {
            TestPrices.stop(server);
        }
    }

    @Test
    public void aShortOrMalformedDayIsNotStoredAndTheEmptyViewStays() throws Exception {
        Map<String, String> files = new HashMap<>();
        // Cutting at the last '#' drops hour 23, leaving 23 hours.
        files.put("/pvpc/" + TestPrices.TODAY, TestPrices.day(0.1).substring(0, TestPrices.day(0.1).lastIndexOf('#')));
        // Every price of this day starts with 0.2 (0.200 to 0.263), so each becomes non-numeric,
        // e.g. x00.
        files.put("/pvpc/" + TestPrices.TOMORROW, TestPrices.day(0.2).replace("0.2", "x"));
        HttpServer server = TestPrices.serve(files);
        try (ActivityController<MainActivity> c = StartApp.launch()) {
            assertEquals("", TestPrices.prefs().getString(TestPrices.TODAY, ""));
            assertEquals("", TestPrices.prefs().getString(TestPrices.TOMORROW, ""));
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.vacio).getVisibility());
        } finally {
            TestPrices.stop(server);
        }
    }
}
