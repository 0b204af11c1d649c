/*
 * Runs the app's broadcast receivers, home-screen widget and splash screen under Robolectric and
 * checks what they store, post and schedule. Each test seeds the preferences that TestPrices
 * exposes, such as hour alerts in "notis" (date;hour;value;# entries) and cost alarms in
 * "alarmasCoste" (time;name@ entries). It then calls a receiver's onReceive or a widget callback
 * directly and reads the outcome back through the shadow alarm and notification managers. Expected
 * values come from the real clock, so several assertions branch on the current hour or minute
 * instead of fixing the time.
 */
package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.chart.PriceUtils;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The alarm and notification services fetched from this application context are the ones the
     * receivers use, so their shadows show what the code under test did.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theHourAlarmNotifiesTheAlertsDueNowDropsThePastOnesAndSchedulesTheNext() {
        Calendar now = Calendar.getInstance();
        String hour = String.format(Locale.ROOT, "%02d", now.get(Calendar.HOUR_OF_DAY));
        String yesterday = PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), -1));
        String later = TestPrices.TOMORROW + ";05;0;#";
        // Three alerts: yesterday at 10, today at the current hour, and tomorrow at 05.
        // Yesterday's is past and must disappear, while tomorrow's must survive.
        TestPrices.prefs().edit().putString("notis", yesterday + ";10;0;#" + TestPrices.TODAY + ";" + hour + ";0;#" + later).commit();

        new AlarmReceiver().onReceive(context, new Intent());

        // The alert of this hour is due within 20 minutes of its start, dropped past 30.
        int minute = now.get(Calendar.MINUTE);
        boolean kept = minute > 20 && minute <= 30;
        // The receiver writes the value field back as a double, so "0" returns as "0.0". At 10:10
        // it posts one notification and drops today's entry. At 10:25 it keeps the entry and posts
        // nothing. At 10:40 it drops the entry without posting.
        assertEquals((kept ? TestPrices.TODAY + ";" + hour + ";0.0;#" : "") + TestPrices.TOMORROW + ";05;0.0;#",
                TestPrices.prefs().getString("notis", ""));
        assertEquals(minute <= 20 ? 1 : 0, shadowOf(notifications()).size());
        // In every one of these cases the next alarm is set for the start of the next hour.
        assertEquals(TestPrices.nextHour(), alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theCostAlarmNotifiesTheAlarmWithinAMinuteDropsItAndSchedulesTheNext() {
        long now = new Date().getTime();
        // The "Horno" alarm is 30 s ahead, inside the one-minute window. The "Lavadora" alarm is
        // an hour ahead, outside it.
        TestPrices.prefs().edit().putString("alarmasCoste", (now + 30000) + ";Horno@" + (now + 3600000) + ";Lavadora@").commit();

        new AlarmCosteReceiver().onReceive(context, new Intent());

        assertEquals((now + 3600000) + ";Lavadora@", TestPrices.prefs().getString("alarmasCoste", ""));
        // The posted text ends with the alarm's name in upper case.
        assertTrue(shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentText().toString().endsWith("HORNO"));
        // Once the due entry is removed, the next alarm is the remaining entry's stored time.
        assertEquals(now + 3600000, alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void afterBootBothAlarmsAreScheduledAgain() throws Exception {
        long cost = new Date().getTime() + 7200000;
        TestPrices.prefs().edit().putString("notis", TestPrices.TOMORROW + ";05;0;#").putString("alarmasCoste", cost + ";Horno@").commit();
        new BootCompletadoReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The hour alarm and the cost alarm are both scheduled, and the later trigger must be the
        // cost entry two hours ahead.
        assertEquals(cost, alarms().getScheduledAlarms().stream().mapToLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).max().getAsLong());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theWidgetShowsNowAndTheNextBestHourOrAsksForATapAndKeepsItsHourlyAlarm() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(LuzWidgetProvider.class, R.layout.widget);
        View widget = shadowOf(manager).getViewFor(id);
        // With no prices stored, the widget shows placeholders and asks for a tap.
        assertEquals("Sin datos", ((TextView) widget.findViewById(R.id.precioahora)).getText().toString());
        assertEquals("Pulse para actualizar", ((TextView) widget.findViewById(R.id.preciomejor)).getText().toString());

        // From the assertion below, today's hours read 0.1 plus a thousandth per hour. Prices
        // therefore rise through the day, and the next best hour is the following one, or
        // tomorrow's 00 h at 23 h.
        TestPrices.prefs().edit().putString(TestPrices.TODAY, TestPrices.day(0.1)).putString(TestPrices.TOMORROW, TestPrices.day(0.2)).commit();
        new LuzWidgetProvider().onReceive(context, new Intent("com.evvivan.ahorraluz.action.UPDATEWIDGET"));
        widget = shadowOf(manager).getViewFor(id);
        int hour = TestPrices.hour();
        assertEquals(PriceUtils.format4Decimals(0.1 + hour / 1000d).replace(".", ","), ((TextView) widget.findViewById(R.id.precioahora)).getText().toString());
        // Under the xhdpi qualifier the price text must match the s10 dimension.
        assertEquals(context.getResources().getDimension(R.dimen.s10), ((TextView) widget.findViewById(R.id.precioahora)).getTextSize(), 0.01);
        assertEquals(hour < 23 ? "Siguiente Mejor" : "Siguiente Mejor Mañana", ((TextView) widget.findViewById(R.id.mejor)).getText().toString());
        assertEquals(hour < 23 ? String.format(Locale.ROOT, "%02d h", hour + 1) : "00 h", ((TextView) widget.findViewById(R.id.horamejor)).getText().toString());

        // Enabling schedules exactly one hourly alarm, and disabling leaves none pending.
        new LuzWidgetProvider().onEnabled(context);
        assertEquals(1, alarms().getScheduledAlarms().size());
        new LuzWidgetProvider().onDisabled(context);
        assertNull(alarms().getNextScheduledAlarm());

        // At 23 h, before tomorrow's prices are out, the current hour keeps its price.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks an offset that makes local time 23 h. At 00 UTC: (35-0)%24-12 = -1, so local
            // is 23. At 12 UTC: 23-12 = 11, so local is 23 again. The offset stays between -12 and
            // +11, which ZoneOffset accepts.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((35 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
            // Only the local day's prices are stored, so tomorrow's are absent at 23 h.
            TestPrices.prefs().edit().clear().putString(PriceUtils.formatDateCompact(new Date()), TestPrices.day(0.1)).commit();
            new LuzWidgetProvider().onReceive(context, new Intent("com.evvivan.ahorraluz.action.UPDATEWIDGET"));
            widget = shadowOf(manager).getViewFor(id);
            // 0.1 + 23/1000 = 0.123, shown with a comma and four decimals.
            assertEquals("0,1230", ((TextView) widget.findViewById(R.id.precioahora)).getText().toString());
            assertEquals("Pulse para actualizar", ((TextView) widget.findViewById(R.id.preciomejor)).getText().toString());
        } finally {
            // Restoring the default zone keeps the change from reaching other tests in the same
            // JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theSplashSetsUpChannelsConfigAdsAndMessagingThenOpensTheMainScreen() {
        // An empty remote "iva" must fall back to 21.
        TestPrices.setRemote("iva", "");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must create three notification channels, cap ad content at "G", enable
        // messaging auto-init, then hand over to MainActivity and finish itself.
        assertEquals(3, notifications().getNotificationChannels().size());
        assertEquals(21d, PriceUtils.getIva(), 0);
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
