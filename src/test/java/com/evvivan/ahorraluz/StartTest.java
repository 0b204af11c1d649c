package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.chart.PriceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDownloadsBothDaysAndShowsTodaysPriceInTheSummary() throws Exception {
        String today = PriceUtils.formatDateCompact(new Date());
        String tomorrow = PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), 1));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pvpc/", exchange -> {
            byte[] body = TestPrices.day(exchange.getRequestURI().getPath().endsWith(today) ? 0.1 : 0.2)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("urlPVPC",
                "http://localhost:" + server.getAddress().getPort() + "/pvpc/"));
        try (ActivityController<MainActivity> c = StartApp.launch()) {
            SharedPreferences prefs = c.get().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
            assertEquals(TestPrices.day(0.1), prefs.getString(today, ""));
            assertEquals(TestPrices.day(0.2), prefs.getString(tomorrow, ""));
            double now = 0.1 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 1000d;
            TextView price = c.get().getSummaryFragment().getView().findViewById(R.id.precioahora);
            assertEquals(PriceUtils.format4Decimals(now).replace(".", ","), price.getText().toString());
        } finally {
            server.stop(0);
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("urlPVPC", ""));
        }
    }
}
