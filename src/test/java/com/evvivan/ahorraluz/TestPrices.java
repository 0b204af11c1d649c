package com.evvivan.ahorraluz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.chart.PriceUtils;

/**
 * Day files in the price server's format, a local server for them, and the app's preferences
 * seeded with them.
 */
final class TestPrices {

    /**
     * Computed once when the class loads, so a run crossing midnight keeps the earlier day's keys.
     */
    static final String TODAY = PriceUtils.formatDateCompact(new Date());
    static final String TOMORROW = PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), 1));

    private TestPrices() {
    }

    /**
     * A PVPC day: valle until 08, punta 10-13 and 18-21, llano else; the price of hour h in zone
     * Zn is base + h/1000 + (n-1)/100.
     */
    static String day(double base) {
        StringBuilder body = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            // Hours 0-7 are V, 10-13 and 18-21 are P, and 8, 9, 14-17, 22 and 23 are L.
            String period = h < 8 ? "V" : (h >= 10 && h <= 13) || (h >= 18 && h <= 21) ? "P" : "L";
            // Hours are joined by '#', fields by ';'. Hour 5 with base 0.1 reads
            // 05;V;0.105;0.115;0.125;0.135;0.145.
            body.append(h == 0 ? "" : "#").append(String.format(Locale.ROOT, "%02d;%s", h, period));
            for (int zone = 0; zone < 5; zone++) {
                // Locale.ROOT keeps the point as decimal separator whatever the default locale is.
                body.append(String.format(Locale.ROOT, ";%.3f", base + h / 1000d + zone / 100d));
            }
        }
        return body.toString();
    }

    /**
     * A spot day: hour h costs 50 + h €/MWh; averages ES 60, PT 61 ... BE 67, ES the day before 50.
     */
    static String spot() {
        StringBuilder line = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            // 24 hourly prices 50 to 73, then 8 averages 60 to 67, then 50: 33 fields with no
            // trailing ';'.
            line.append(50 + h).append(';');
        }
        for (int country = 0; country < 8; country++) {
            line.append(60 + country).append(';');
        }
        return line.append(50).toString();
    }

    static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static long nextHour() {
        // Start of the next full hour in the default zone, in epoch milliseconds: at 14:37 it is
        // 15:00.
        return java.time.ZonedDateTime.now().truncatedTo(java.time.temporal.ChronoUnit.HOURS).plusHours(1).toInstant().toEpochMilli();
    }

    static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
    }

    /**
     * Serves the files of the map (path to body) on a free port of this machine, and points the
     * app's price and spot addresses at it.
     */
    static HttpServer serve(Map<String, String> files) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so unknown paths get a bare 404 and an empty file a
            // bare 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        // Both addresses end in '/', so paths in the map start with /pvpc/ or /spot/.
        setRemote("urlPVPC", base + "/pvpc/");
        setRemote("urlSPOT", base + "/spot/");
        return server;
    }

    static void stop(HttpServer server) {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
        setRemote("urlPVPC", "");
        setRemote("urlSPOT", "");
    }

    static void setRemote(String key, Object value) {
        // Sets only a default; a fetched remote value for the key takes precedence over it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key, value));
    }

    /**
     * MainActivity on stored prices for today (base 0.1) and tomorrow (base 0.2) in the zone.
     */
    static ActivityController<MainActivity> main(String tariff) {
        // commit writes before returning, so MainActivity reads these prices on its first start.
        prefs().edit().putString(TODAY, day(0.1)).putString(TOMORROW, day(0.2)).putString("tarifa", tariff).commit();
        PriceUtils.fetchRemoteConfig(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 10 s for background work to hand its result to the main thread.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 10000 ms in 20 ms steps; on timeout it returns quietly, so callers check the result
        // themselves.
        for (int waited = 0; waited < 10000 && !done.getAsBoolean(); waited += 20) {
            Thread.sleep(20);
            idle();
        }
    }
}
