/*
 * Checks on the calling thread which of today's and tomorrow's PVPC days have no stored value,
 * then downloads each missing day on a new background thread. A body is saved under its day key
 * only when buildHourlyPrices reads 24 hours from it for zone Z1. After the downloads, whether or
 * not any of them succeeded, the time is stored in "lastcheck" and refreshTabs is posted to the
 * main thread through MainThreadExecutor.
 */
package app.chart;

import android.content.SharedPreferences;
import android.util.Log;

import com.evvivan.ahorraluz.MainActivity;
import com.evvivan.ahorraluz.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.executor.MainThreadExecutor;

/**
 * Downloads the PVPC prices of today and tomorrow that are not stored yet, on a background
 * thread, and hands the refresh of the tabs back to the main thread.
 */
public class PvpcPriceUpdater {

    private final MainActivity activity;
    private final SharedPreferences prefs;

    public PvpcPriceUpdater(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    public void updatePrices() {
        List<String> missing = new ArrayList<>();
        for (Date day : new Date[]{new Date(), PriceUtils.addDays(new Date(), 1)}) {
            String key = PriceUtils.formatDateCompact(day);
            // An empty string marks a day not stored yet; when both days are present no thread is
            // started.
            if (PriceUtils.getStringPref(prefs, key).equals("")) {
                missing.add(key);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        String baseUrl = FirebaseRemoteConfig.getInstance().getString("urlPVPC");
        // An empty remote value falls back to the URL_BASE string resource.
        if (baseUrl.length() == 0) {
            baseUrl = activity.getResources().getString(R.string.URL_BASE);
        }
        // An effectively final copy, so the thread's lambda can capture it.
        String base = baseUrl;
        new Thread(() -> {
            for (String key : missing) {
                download(base, key);
            }
            PriceUtils.savePreference(prefs, "lastcheck", "" + new Date().getTime());
            MainThreadExecutor.INSTANCE.execute(activity::refreshTabs);
        }).start();
    }

    /**
     * Stores the day's body under its key only when it parses into 24 hours.
     */
    private void download(String base, String key) {
        StringBuilder body = new StringBuilder();
        // The day key is appended to the base URL, and the lines are trimmed and joined with no
        // separator.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(base + key).openStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line.trim());
            }
        } catch (Exception e) {
            Log.e("ahorraluz", "error PVPC dataurl: " + e);
            // A failed download leaves that day unstored, so the next updatePrices call tries it
            // again.
            return;
        }
        if (PriceUtils.buildHourlyPrices(body.toString(), key, "Z1").size() == 24) {
            PriceUtils.savePreference(prefs, key, body.toString());
        }
    }
}
