/*
 * Most data lives as strings in SharedPreferences: PVPC days under a yyyyMMdd key, spot days under
 * that key plus "_SPOT", and cost alarms in an '@'-joined string. The parse methods turn these
 * strings into HourPrice, PriceData and CostAlarm objects, and serializeCostAlarms writes cost
 * alarms back in the form parseCostAlarms reads. The number formatters use Locale.ROOT so the
 * decimal point is '.', which splitDecimal and the callers' swap to ',' depend on. The three
 * schedule methods share setAlarm, which picks exact or inexact wake-ups and cancels on a time of
 * 0; scheduleAlarm and scheduleWidgetAlarm both target nextFullHour.
 */
package app.chart;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.evvivan.ahorraluz.AlarmCosteReceiver;
import com.evvivan.ahorraluz.AlarmReceiver;
import com.evvivan.ahorraluz.LuzWidgetProvider;
import com.evvivan.ahorraluz.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.schedule.CostAlarm;
import app.schedule.HourPrice;
import app.schedule.PriceData;

/**
 * Static helpers shared by the screens, receivers and widget: preferences, dates and formats, the
 * stored price formats, alarms, theme, remote config and tracking.
 */
public abstract class PriceUtils {

    // Theme styles in the order of the idtemas array: AZ RJ VD LI GR AM TQ MR.
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme2, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme7, R.style.AppTheme8};

    /**
     * Orders hours by ascending price; EvolutionFragment passes it to Collections.min and max to
     * find a day's cheapest and dearest hour.
     */
    public static final Comparator<HourPrice> priceComparator = (a, b) -> a.getPrice().compareTo(b.getPrice());

    /**
     * A missing key reads as the empty string, which callers such as canCheckSpot and
     * PvpcPriceUpdater treat as not stored.
     */
    public static String getStringPref(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    /**
     * apply() writes to disk in the background but updates the in-memory value at once, so a read
     * right after sees it, as saveSpotData needs.
     */
    public static void savePreference(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void removePreference(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Calendar rolls month and year as needed, e.g. 31 January plus 1 gives 1 February; a negative
     * count goes back in time.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * A new SimpleDateFormat per call means no instance is shared between threads, since that
     * class is not thread-safe.
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * This yyyyMMdd form is the preference key of a PVPC day, and with "_SPOT" appended, of a spot
     * day.
     */
    public static String formatDateCompact(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatDateTimeSpanish(Date date) {
        return formatDate(date, "dd/MM/yyyy HH:mm");
    }

    // Numbers keep '.' as decimal point; the callers swap it for ','.
    public static String format2Decimals(double value) {
        // Locale.ROOT keeps '.' whatever the device locale, e.g. 0.125 gives "0.13".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    public static String format4Decimals(double value) {
        // Four decimals for €/kWh values, e.g. 0.12346 gives "0.1235".
        return String.format(Locale.ROOT, "%.4f", value);
    }

    public static String formatInteger(double value) {
        // No decimals, used for the percentages of the list rows, e.g. -12.6 gives "-13".
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * Minutes of the day as "HH:mm h"; past 1440 the time wraps into the next day.
     */
    public static String formatMinutes(int minutes) {
        // The remainder folds a second day back onto the clock: 1500 minutes leaves 60, giving
        // "01:00 h".
        int ofDay = minutes % 1440;
        return String.format(Locale.ROOT, "%02d:%02d h", ofDay / 60, ofDay % 60);
    }

    /**
     * Minutes of the day of an "HH" hour; null gives the current time.
     */
    public static int minutesOfDay(String hour) {
        // Null is how callers ask for the current time, as isPastEveningCutoff does.
        if (hour == null) {
            Calendar now = Calendar.getInstance();
            return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        }
        // Only the first two characters count, so "09:45" and "09" both give 540; a non-numeric
        // prefix throws NumberFormatException.
        return Integer.parseInt(hour.substring(0, 2)) * 60;
    }

    /**
     * Integer part and two decimals, e.g. 45.678 gives {"45", "68"}.
     */
    public static String[] splitDecimal(Double value) {
        // Rounding happens before the split, so 9.999 gives {"10", "00"}; a negative value keeps
        // its '-' in the integer part.
        return format2Decimals(value).split("\\.");
    }

    /**
     * A stored PVPC day ("HH;P;z1;z2;z3;z4;z5" records joined by '#') as the hourly prices of one
     * zone (Z1..Z5), each with its % against the day's average; note "1" is at least 10 % cheaper,
     * "2" at least 10 % dearer. Malformed or empty text gives an empty list.
     */
    public static List<HourPrice> buildHourlyPrices(String raw, String date, String zone) {
        List<HourPrice> prices = new ArrayList<>();
        try {
            // Fields 0 and 1 hold the hour and period, so "Z3" reads column 4; a zone outside
            // Z1..Z5 fails to parse and ends in the empty list.
            int column = 1 + Integer.parseInt(zone.substring(1));
            double sum = 0d;
            // Empty text splits into one empty record whose price column is missing, so a day with
            // nothing stored comes back as an empty list through the catch.
            for (String record : raw.split("#")) {
                String[] fields = record.split(";");
                double price = Double.parseDouble(fields[column]);
                sum += price;
                prices.add(new HourPrice(date, fields[0], null, price, fields[1], zone));
            }
            // The plain mean of all hours, e.g. prices 0.10, 0.20 and 0.30 give 0.20.
            double average = sum / prices.size();
            for (HourPrice hp : prices) {
                // With that average 0.10 gives -50 (note "1"), 0.20 gives 0 (note "0") and 0.30
                // gives +50 (note "2").
                double percentage = (hp.getPrice() / average - 1) * 100;
                hp.setPercentage(percentage);
                hp.setNote(percentage <= -10 ? "1" : percentage >= 10 ? "2" : "0");
            }
        } catch (Exception malformed) {
            // One bad record drops the whole day instead of returning some hours, so a caller can
            // test for exactly 24 entries.
            prices.clear();
        }
        return prices;
    }

    /**
     * The stored hour alerts, "date;hour;price;#..."; a malformed entry ends the list.
     */
    public static List<HourPrice> parseHourlyPrices(String notis) {
        List<HourPrice> alerts = new ArrayList<>();
        try {
            for (String entry : notis.split("#")) {
                // split already drops trailing empty pieces, so empty ones here come only from an
                // empty string or doubled '#'.
                if (entry.isEmpty()) {
                    continue;
                }
                String[] fields = entry.split(";");
                // Only date, hour and price are read; any fields after the third are ignored.
                alerts.add(new HourPrice(fields[0], fields[1], null, Double.valueOf(fields[2]), null, null));
            }
        } catch (Exception malformed) {
            // Keeps what was read so far.
        }
        return alerts;
    }

    /**
     * The stored cost alarms, "millis;label@..."; with onlyFuture the past ones are left out.
     */
    public static List<CostAlarm> parseCostAlarms(String stored, boolean onlyFuture) {
        List<CostAlarm> alarms = new ArrayList<>();
        // Read once, so every entry is compared with the same instant; an alarm at exactly now
        // still counts as future.
        long now = new Date().getTime();
        for (String entry : stored.split("@")) {
            // The limit of 2 keeps any ';' inside the label, e.g. "5;a;b" gives millis 5 and label
            // "a;b".
            String[] fields = entry.split(";", 2);
            // Pieces without ';', such as the one from an empty stored string, are skipped; a
            // non-numeric millis part throws NumberFormatException to the caller.
            if (fields.length == 2) {
                long millis = Long.parseLong(fields[0]);
                if (!onlyFuture || millis >= now) {
                    alarms.add(new CostAlarm(millis, fields[1]));
                }
            }
        }
        return alarms;
    }

    public static String serializeCostAlarms(List<CostAlarm> alarms) {
        StringBuilder stored = new StringBuilder();
        for (CostAlarm alarm : alarms) {
            // Each alarm ends with '@', the separator parseCostAlarms splits on; the final '@'
            // adds no entry on reading back because split drops trailing empty pieces.
            stored.append(alarm.getTimestamp()).append(';').append(alarm.getLabel()).append('@');
        }
        return stored.toString();
    }

    /**
     * The spot day stored under "<day>_SPOT": 24 hourly prices and 9 averages, or null.
     */
    public static PriceData loadSpotPrices(String day, SharedPreferences prefs) {
        // A missing key reads as "", which splits into a single field and so fails the length
        // test.
        String[] fields = getStringPref(prefs, day + "_SPOT").split(";");
        if (fields.length != 33) {
            return null;
        }
        try {
            Double[] values = new Double[33];
            for (int i = 0; i < 33; i++) {
                // trim lets spaces around each number pass; a non-numeric field lands in the catch
                // below.
                values[i] = Double.valueOf(fields[i].trim());
            }
            // The first 24 values become the hourly list and positions 24 to 32 the averages
            // array, in PriceData's order.
            return new PriceData(Arrays.asList(values).subList(0, 24), Arrays.copyOfRange(values, 24, 33));
        } catch (NumberFormatException malformed) {
            return null;
        }
    }

    public static void saveSpotData(String response, String day, SharedPreferences prefs) {
        // The response is saved first because loadSpotPrices reads it back from prefs; when that
        // check rejects it the key is removed, so a bad response is not kept.
        savePreference(prefs, day + "_SPOT", response);
        if (loadSpotPrices(day, prefs) == null) {
            removePreference(prefs, day + "_SPOT");
        }
    }

    /**
     * True while tomorrow's spot data is not stored yet.
     */
    public static boolean canCheckSpot(SharedPreferences prefs) {
        // The key follows tomorrow's date, so after midnight the check opens again for the new
        // tomorrow.
        return getStringPref(prefs, formatDateCompact(addDays(new Date(), 1)) + "_SPOT").isEmpty();
    }

    /**
     * True when 15 minutes have passed since "ultimoCheckSpot".
     */
    public static boolean isSpotCheckDue(SharedPreferences prefs) {
        String last = getStringPref(prefs, "ultimoCheckSpot");
        // 15 * 60000 ms is 15 minutes; a key never set makes the check due, and a non-numeric
        // stored value throws NumberFormatException.
        return last.isEmpty() || new Date().getTime() - Long.parseLong(last) >= 15 * 60000L;
    }

    /**
     * Tomorrow's PVPC is published at 20:15: true from 20:30.
     */
    public static boolean isPastEveningCutoff(SharedPreferences prefs) {
        // 20 * 60 + 30 is 1230, the minute of 20:30, compared with the current minute of the day.
        return minutesOfDay(null) >= 20 * 60 + 30;
    }

    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDarkMode(Context context) {
        // Masking uiMode keeps only the night bits, so an undefined night mode counts as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void applyTheme(Activity activity) {
        String code = PreferenceManager.getDefaultSharedPreferences(activity).getString("key_tema", "AZ");
        // indexOf gives -1 for a code not in idtemas, and Math.max turns it into 0, the first
        // theme; setTheme only takes effect when it runs before the activity creates its views.
        int index = Arrays.asList(activity.getResources().getStringArray(R.array.idtemas)).indexOf(code);
        activity.setTheme(THEMES[Math.max(index, 0)]);
    }

    public static void saveTheme(Activity activity, String code) {
        // This is the same key applyTheme reads, so the new theme shows the next time applyTheme
        // runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_tema", code).apply();
    }

    /**
     * Pads the view by the status bar, so a header is not drawn under it.
     */
    public static void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Only the top status-bar inset is applied; the left, right and bottom paddings stay
            // as they were.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name; when it is absent the id is 0 and the
        // height falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void fetchRemoteConfig(Context context) {
        Map<String, Object> defaults = new HashMap<>();
        // These defaults hold until a fetched config is activated: iva 21 and versionMinima 0.
        defaults.put("iva", 21L);
        defaults.put("versionMinima", 0L);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(defaults);
        // fetchAndActivate runs asynchronously and is not awaited, so getIva and getVersionMinima
        // can return earlier values until it completes.
        config.fetchAndActivate();
    }

    public static double getIva() {
        return FirebaseRemoteConfig.getInstance().getDouble("iva");
    }

    public static long getVersionMinima() {
        return FirebaseRemoteConfig.getInstance().getLong("versionMinima");
    }

    public static void refreshFcmToken(Context context) {
        // Lets the messaging library create its registration token automatically; the token itself
        // is not read here.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public static void trackEvent(Context context, String event) {
        // Events and screens are only written to the log under one fixed tag.
        Log.i("ahorraluz", "event " + event);
    }

    public static void trackScreen(Context context, String screen) {
        Log.i("ahorraluz", "screen " + screen);
    }

    public static void showMessageDialog(Activity activity, String message) {
        // The dialog uses AlertTheme and the app name as title; its OK button only closes it.
        new AlertDialog.Builder(activity, R.style.AlertTheme)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> { })
                .show();
    }

    /**
     * From API 33 the notification permission is asked once; request code 456.
     */
    public static void requestNotificationPermission(Activity activity, SharedPreferences prefs) {
        // The "permisoNotificaciones" flag is saved before asking, so after a refusal the request
        // is not made again; below API 33 notifications need no runtime permission and nothing is
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && getStringPref(prefs, "permisoNotificaciones").isEmpty()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            savePreference(prefs, "permisoNotificaciones", "S");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 456);
        }
    }

    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        // Below API 31 (S) exact alarms need no special access, and canScheduleExactAlarms is only
        // called from that level on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    private static PendingIntent broadcast(Context context, Class<?> receiver, String action) {
        // With request code 0 each receiver and action pair maps to one PendingIntent;
        // FLAG_UPDATE_CURRENT reuses it, so setting an alarm again replaces the pending one and
        // cancel finds it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver).setAction(action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the alarm at the given time, or cancels it when there is none (0).
     */
    private static void setAlarm(Context context, PendingIntent operation, long millis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Time 0 stands for no alarm, so cancel removes whatever alarm is pending for this
        // PendingIntent.
        if (millis == 0) {
            alarmManager.cancel(operation);
        } else if (canScheduleExactAlarms(alarmManager)) {
            // RTC_WAKEUP wakes the device at a wall-clock time and AllowWhileIdle lets it fire in
            // Doze; the inexact variant below may fire later than asked.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, operation);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, operation);
        }
    }

    /**
     * Wakes AlarmReceiver at the next full hour: alerts are whole hours, and it serves those due
     * and calls this again, so alerts added meanwhile need no other call.
     */
    public static void scheduleAlarm(Context context) {
        // A null action leaves this intent told apart from the widget one by its receiver class.
        setAlarm(context, broadcast(context, AlarmReceiver.class, null), nextFullHour());
    }

    /**
     * Wakes AlarmCosteReceiver at the next cost alarm of "alarmasCoste".
     */
    public static void scheduleCostAlarm(Context context) {
        // "GamePrefs" is the same preferences file the screens read, as EvolutionFragment does.
        SharedPreferences prefs = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // next stays 0 when no future alarm exists, which makes setAlarm cancel; otherwise the
        // earliest wins, e.g. alarms at 5000 and 3000 give 3000.
        long next = 0;
        for (CostAlarm alarm : parseCostAlarms(getStringPref(prefs, "alarmasCoste"), true)) {
            if (next == 0 || alarm.getTimestamp() < next) {
                next = alarm.getTimestamp();
            }
        }
        setAlarm(context, broadcast(context, AlarmCosteReceiver.class, null), next);
    }

    /**
     * Wakes the widget at the next full hour, to redraw it.
     */
    public static void scheduleWidgetAlarm(Context context) {
        setAlarm(context, widgetUpdate(context), nextFullHour());
    }

    private static long nextFullHour() {
        Calendar next = Calendar.getInstance();
        // Adding an hour and then zeroing minutes, seconds and milliseconds gives the start of the
        // next hour: both 14:37:12 and 14:00:00 become 15:00:00, and 23:xx rolls into the next
        // day.
        next.add(Calendar.HOUR_OF_DAY, 1);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        return next.getTimeInMillis();
    }

    public static void cancelWidgetAlarm(Context context) {
        // Time 0 makes setAlarm cancel the widget's pending wake-up.
        setAlarm(context, widgetUpdate(context), 0);
    }

    private static PendingIntent widgetUpdate(Context context) {
        // The custom action sets this PendingIntent apart from other broadcasts to the same
        // provider.
        return broadcast(context, LuzWidgetProvider.class, "com.evvivan.ahorraluz.action.UPDATEWIDGET");
    }

    /**
     * Redraws every widget on the home screen.
     */
    public static void updateWidget(Context context) {
        // All ids of this provider go out with the standard update action, so each placed widget
        // is redrawn; with none placed the array is empty.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, LuzWidgetProvider.class));
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, LuzWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
