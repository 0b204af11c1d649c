/*
 * Drives MainActivity under Robolectric through its navigation drawer, summary fragment, chart
 * dialog, hour lists and back handling, checking preferences, started intents, dialogs and view
 * state. The static helpers act on the live screen. They pick spinner positions inside drawer menu
 * items, fire drawer actions, switch ViewPager pages and find the list fragment shown, and each
 * one idles the main looper afterwards so posted work has run before assertions. Prices come from
 * TestPrices. Zone "Z1" reads 0.1 plus a thousandth per hour today and, judging by the dialog
 * averages, 0.2 plus the same tomorrow. Many expected values are therefore derived from the
 * current hour.
 */
package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.PriceUtils;
import app.spotprice.ListingFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Formats with four decimals and a comma, as the screens display prices. For example, 0.1
     * becomes "0,1000".
     */
    private static String price(double value) {
        return PriceUtils.format4Decimals(value).replace(".", ",");
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Assumes the view's background is a plain ColorDrawable; any other drawable would throw
     * ClassCastException here.
     */
    private static int background(View root, int id) {
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The zone and theme spinners are the action views of drawer menu items, so selection goes
     * through the menu rather than a layout id.
     */
    private static void pick(MainActivity activity, int item, int position) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((Spinner) nav.getMenu().findItem(item).getActionView()).setSelection(position);
        TestPrices.idle();
    }

    private static void drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestPrices.idle();
    }

    private static Fragment page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        TestPrices.idle();
        // Position 1 is today's list (MODO "H") and any other position is matched as tomorrow's
        // (MODO "M"). get() throws if that fragment has not been attached yet.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListingFragment && f.getArguments().getString("MODO").equals(position == 1 ? "H" : "M"))
                .findFirst().get();
    }

    @Test
    public void theStoredZoneNamesTheSubtitleAndPicksItsPriceColumnAndTheSpinnerSwitchesIt() {
        MainActivity main = TestPrices.main("Z3").get();
        // Zone "Z3" is named CANARIAS. Its price column reads 0.12 plus a thousandth per hour,
        // against 0.1 for "Z1".
        assertEquals("CANARIAS", main.getSupportActionBar().getSubtitle());
        View summary = main.getSummaryFragment().getView();
        assertEquals(price(0.12 + TestPrices.hour() / 1000d), TestPrices.text(summary, R.id.precioahora));

        pick(main, R.id.zonas_drawer, 1);
        // Switching zones stores the new code and restarts the screen by finishing it and starting
        // a fresh MainActivity.
        assertEquals("Z2", TestPrices.prefs().getString("tarifa", ""));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void theThemeSpinnerSavesTheThemeThatTheRestartedScreenUses() {
        MainActivity main = TestPrices.main("Z1").get();
        pick(main, R.id.temas_drawer, 1);
        assertTrue(main.isFinishing());

        // The restart is built from the intent the finished screen started, so it reads the saved
        // theme as a real relaunch would.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
        TypedValue primary = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // Theme position 1 must resolve colorPrimary to colorPrimary2.
        assertEquals(color(restarted, R.color.colorPrimary2), primary.data);
    }

    @Test
    public void theSummaryShowsNowTheNextBestHourTheAverageTheSpreadAndTheAlerts() {
        TestPrices.prefs().edit().putString("notis", TestPrices.TODAY + ";23;0;#" + TestPrices.TOMORROW + ";05;0;#").commit();
        ActivityController<MainActivity> c = TestPrices.main("Z1");
        MainActivity main = c.get();
        View summary = main.getSummaryFragment().getView();
        int hour = TestPrices.hour();
        // Expected period colour: before 08 h green, 10–13 h and 18–21 h red, otherwise orange.
        // For example, 09 h gives orange and 19 h gives red.
        int period = hour < 8 ? R.color.verdeCartel : (hour >= 10 && hour <= 13) || (hour >= 18 && hour <= 21)
                ? R.color.rojoCartel : R.color.naranjaCartel;

        assertEquals(price(0.1 + hour / 1000d), TestPrices.text(summary, R.id.precioahora));
        assertEquals(color(main, period), background(summary, R.id.lahora));
        assertEquals(hour < 23 ? "Siguiente Mejor" : "Siguiente Mejor Mañana", TestPrices.text(summary, R.id.mejor));
        assertEquals(hour < 23 ? String.format("%02d h", hour + 1) : "00 h", TestPrices.text(summary, R.id.horamejor));
        // Mean of 0.1 + h/1000 over h = 0..23 is 0.1 + 11.5/1000 = 0.1115.
        assertEquals("0,1115", TestPrices.text(summary, R.id.preciomediovalor));
        // Spread between the dearest (0.123) and cheapest (0.100) hour is 0.023/0.100 = 23 %.
        assertEquals("23 %", TestPrices.text(summary, R.id.difpreciovalor));
        // Each stored alert appears under its day as its hour.
        assertEquals("Hoy: 23\nMañana: 05", TestPrices.text(summary, R.id.alarmasvalor));

        // Rebuilt on a day whose prices are not stored yet, the screen keeps its empty view.
        TestPrices.prefs().edit().remove(TestPrices.TODAY).commit();
        // Recreating the activity re-reads preferences, and with today's prices gone the empty
        // view is shown.
        c.recreate();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.vacio).getVisibility());
    }

    @Test
    public void theBestPanelAddsOneAlertInDateAndHourOrderAndTheBellDeletesThemAll() {
        // Today's later hours cost more than the search's starting value: the best hour is tomorrow at 00.
        TestPrices.prefs().edit().putString("notis", TestPrices.TODAY + ";23;0;#" + TestPrices.TOMORROW + ";05;0;#").commit();
        ActivityController<MainActivity> c = TestPrices.main("Z1");
        // Rebuilt, as on rotation, the screen works on the tabs it shows.
        c.recreate();
        // With today's remaining hours at this base the next best hour falls on tomorrow.
        // refreshTabs plus idle makes the summary show that.
        TestPrices.prefs().edit().putString(TestPrices.TODAY, TestPrices.day(20000)).commit();
        c.get().refreshTabs();
        TestPrices.idle();
        View summary = c.get().getSummaryFragment().getView();
        assertEquals("Siguiente Mejor Mañana", TestPrices.text(summary, R.id.mejor));

        summary.findViewById(R.id.lmejor).performClick();
        // The new tomorrow 00 h alert is inserted between today 23 h and tomorrow 05 h, not
        // appended.
        String ordered = TestPrices.TODAY + ";23;0;#" + TestPrices.TOMORROW + ";00;0;#" + TestPrices.TOMORROW + ";05;0;#";
        assertEquals(ordered, TestPrices.prefs().getString("notis", ""));
        // A second tap must not duplicate the alert, and it shows the "already created" toast
        // instead.
        summary.findViewById(R.id.lmejor).performClick();
        assertEquals(ordered, TestPrices.prefs().getString("notis", ""));
        assertEquals("Ya tiene un AVISO creado para mañana 00 h", ShadowToast.getTextOfLatestToast());

        ListView today = ((ListingFragment) page(c.get(), 1)).getListView();
        // Today's list checks row 23 because of the stored today 23 h alert.
        assertTrue(today.isItemChecked(23));
        // Deleting every alert clears "notis", hides the alerts panel and unchecks the list row.
        summary.findViewById(R.id.eliminaravisos).performClick();
        assertEquals("", TestPrices.prefs().getString("notis", ""));
        assertEquals(View.GONE, summary.findViewById(R.id.lalarmas).getVisibility());
        assertFalse(today.isItemChecked(23));
    }

    @Test
    public void theChartDialogColoursTodaysAndTomorrowsBarsByPeriodAndItsMarkerAddsIva() {
        MainActivity main = TestPrices.main("Z1").get();
        main.getSummaryFragment().getView().findViewById(R.id.grafHoy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Today's average is 0.1115 and tomorrow's is 0.2115, each a 0.1 step above the other.
        assertEquals("0,1115", ((TextView) dialog.findViewById(R.id.preciomediovalor)).getText().toString());
        assertEquals("0,2115", ((TextView) dialog.findViewById(R.id.preciomediomanvalor)).getText().toString());

        for (int chartId : new int[]{R.id.charthoy, R.id.chartmanana}) {
            BarChart chart = dialog.findViewById(chartId);
            assertEquals(24, chart.getData().getDataSets().get(0).getEntries().size());
            // Indexes 0, 8 and 10 sample the green, orange and red periods used in the summary.
            assertEquals(color(main, R.color.verdeCartel), chart.getData().getDataSets().get(0).getColor(0));
            assertEquals(color(main, R.color.naranjaCartel), chart.getData().getDataSets().get(0).getColor(8));
            assertEquals(color(main, R.color.rojoCartel), chart.getData().getDataSets().get(0).getColor(10));
        }
        MarkerView marker = ((BarChart) dialog.findViewById(R.id.charthoy)).getMarker();
        // Entry 7 is 07:00, priced 0.1 + 7/1000 = 0.1070. With 21 % IVA, 0.107 × 1.21 = 0.12947,
        // shown as 0.1295. The marker uses a dot rather than a comma.
        marker.refreshContent(((BarChart) dialog.findViewById(R.id.charthoy)).getData().getDataSets().get(0).getEntries().get(7), null);
        assertEquals("07:00 h", TestPrices.text(marker, R.id.tvContent1));
        assertEquals("0.1070 €/kWh", TestPrices.text(marker, R.id.tvContent2));
        assertEquals("0.1295 €/kWh con IVA", TestPrices.text(marker, R.id.tvContent3));

        dialog.findViewById(R.id.volver).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theWholesaleButtonsFollowTheStoredSpotDaysAndTomorrowsIsDownloaded() throws Exception {
        // Today's wholesale data is stored up front. Tomorrow's is only served by the local HTTP
        // server, so its button turns on only after a download.
        TestPrices.prefs().edit().putString(TestPrices.TODAY + "_SPOT", TestPrices.spot()).commit();
        HttpServer server = TestPrices.serve(Collections.singletonMap("/spot/" + TestPrices.TOMORROW, TestPrices.spot()));
        try {
            MainActivity main = TestPrices.main("Z1").get();
            View summary = main.getSummaryFragment().getView();
            assertTrue(summary.findViewById(R.id.spotHoy).isEnabled());
            // The download runs off the main thread, so the test polls until the button is
            // enabled.
            TestPrices.await(() -> summary.findViewById(R.id.spotManana).isEnabled());
            assertEquals(TestPrices.spot(), TestPrices.prefs().getString(TestPrices.TOMORROW + "_SPOT", ""));
            assertTrue(summary.findViewById(R.id.spotManana).isEnabled());

            summary.findViewById(R.id.spotManana).performClick();
            Intent spot = started(main);
            assertEquals(SpotActivity.class.getName(), spot.getComponent().getClassName());
            // The tomorrow button passes "M" as the day extra.
            assertEquals("M", spot.getStringExtra("dia"));
        } finally {
            // The server is stopped even when an assertion fails, so a later test can serve again.
            TestPrices.stop(server);
        }
    }

    @Test
    public void theHourListsShowEveryHourAndSaveTheCheckedOnesThatAreStillAhead() {
        MainActivity main = TestPrices.main("Z1").get();
        ListView today = ((ListingFragment) page(main, 1)).getListView();
        assertEquals(24, today.getCount());
        View row = today.getAdapter().getView(0, null, today);
        assertEquals("0,1000 €/kWh", TestPrices.text(row, R.id.itemKwh));
        // "-10 %" fits 0.1000 measured against the 0.1115 day average, which is -10.3 % rounded.
        assertEquals("-10 %", TestPrices.text(row, R.id.itemPorcen));
        assertEquals(color(main, R.color.verdeCartel), background(row, R.id.colortramo));
        today.performItemClick(today, 0, 0);
        // Hour 0 of today is not ahead, so tapping it saves no alert.
        assertEquals("", TestPrices.prefs().getString("notis", ""));

        ListingFragment tomorrowList = (ListingFragment) page(main, 2);
        ListView tomorrow = tomorrowList.getListView();
        View fourth = tomorrow.getChildAt(4);
        tomorrow.performItemClick(fourth, 4, 4);
        // Tomorrow's hour 4 is saved with value 0 and the row's checkbox is ticked.
        assertEquals(TestPrices.TOMORROW + ";04;0;#", TestPrices.prefs().getString("notis", ""));
        assertTrue(((CheckBox) fourth.findViewById(R.id.itemCheckBox)).isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Saving an alert schedules the AlarmReceiver for the start of the next hour.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(TestPrices.nextHour(), alarm.getTriggerAtMs());
        tomorrow.setItemChecked(4, false);
        // On resume the list re-checks its rows from the stored alerts, undoing the manual
        // uncheck.
        tomorrowList.onResume();
        assertTrue(tomorrow.isItemChecked(4));

        tomorrowList.getView().findViewById(R.id.compartirlo).performClick();
        // Sharing goes through a chooser whose wrapped intent carries the text.
        String shared = ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Esta APP") && shared.endsWith("id=com.evvivan.ahorraluz"));
    }

    @Test
    public void tomorrowsEmptyListOffersARefreshOnlyAfterTheEveningCutoff() {
        TestPrices.prefs().edit().putString(TestPrices.TOMORROW, "").commit();
        ActivityController<MainActivity> c = TestPrices.main("Z1");
        // Written again after the screen is built, so the tabs refreshed next see an empty
        // tomorrow whatever the setup stored.
        TestPrices.prefs().edit().putString(TestPrices.TOMORROW, "").commit();
        c.get().refreshTabs();
        TestPrices.idle();
        ListingFragment tomorrow = (ListingFragment) page(c.get(), 2);
        View refresh = tomorrow.getView().findViewById(R.id.refrescar);
        // The refresh button is visible only when PriceUtils says the evening cutoff has passed.
        // The operator view is always visible on the empty list.
        assertEquals(PriceUtils.isPastEveningCutoff(TestPrices.prefs()) ? View.VISIBLE : View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.getView().findViewById(R.id.operador).getVisibility());
    }

    @Test
    public void theDrawersDialogsOpenAndClose() {
        MainActivity main = TestPrices.main("Z1").get();
        for (int item : new int[]{R.id.btnInstruc, R.id.btnBonosocial, R.id.btnAyudaAhorro}) {
            drawer(main, item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Only the bono social dialog has a share button, and it opens a chooser.
            if (item == R.id.btnBonosocial) {
                dialog.findViewById(R.id.share).performClick();
                assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());
            }
            // helpbt1 closes each of these dialogs.
            dialog.findViewById(R.id.helpbt1).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theDrawerOpensTheOtherScreensAndSendsItsIntents() {
        MainActivity main = TestPrices.main("Z1").get();
        drawer(main, R.id.btnAutoconsumo);
        assertEquals(AutoconsumoActivity.class.getName(), started(main).getComponent().getClassName());
        drawer(main, R.id.btnLEDs);
        assertEquals(LedsActivity.class.getName(), started(main).getComponent().getClassName());
        drawer(main, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());
        drawer(main, R.id.btnMasApps);
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());

        drawer(main, R.id.btnMayoristas);
        // Without any stored wholesale data the drawer item starts nothing and shows an
        // explanatory alert. Once today's data is stored it opens SpotActivity.
        assertNull(started(main));
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Precios del mercado mayorista no disponibles.", ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPrices.prefs().edit().putString(TestPrices.TODAY + "_SPOT", TestPrices.spot()).commit();
        drawer(main, R.id.btnMayoristas);
        assertEquals(SpotActivity.class.getName(), started(main).getComponent().getClassName());

        drawer(main, R.id.btnConfiguracion);
        Intent settings = started(main);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // An OK result from settings makes the main screen finish so that it can restart with the
        // new options.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deletingTheAppliancesAsksFirst() {
        // The appliance entry is test data whose fields the screen does not display here. Only the
        // key's presence matters below.
        TestPrices.prefs().edit().putString("electros", "1000000001##Horno##2000##1##0@@").commit();
        MainActivity main = TestPrices.main("Z1").get();
        drawer(main, R.id.btnBorraElectro);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The key survives until the confirm button is pressed.
        assertTrue(TestPrices.prefs().contains("electros"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPrices.idle();
        assertFalse(TestPrices.prefs().contains("electros"));
    }

    @Test
    public void backFinishesAtOnceInTheFirstFiveMinutesAndThenAsksWithTheExitBanner() {
        MainActivity fresh = TestPrices.main("Z1").get();
        fresh.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(fresh.isFinishing());

        // The timestamp is ten minutes old, past the five-minute grace period in which back
        // finishes at once.
        TestPrices.prefs().edit().putString("espera1h", "" + (new Date().getTime() - 600000)).commit();
        MainActivity later = TestPrices.main("Z1").get();
        later.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The banner ad is moved into the exit dialog, so it has a parent.
        assertNotNull(later.getBannerAd().getParent());
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(later.isFinishing());
        later.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        assertTrue(later.isFinishing());
    }

    @Test
    public void aMinimumVersionAboveThisOneAsksForTheUpdateAndCannotBeDismissed() {
        // Remote config is loaded first, so the minimum version set next is the value the screen
        // reads.
        PriceUtils.fetchRemoteConfig(null);
        // A minimum of 36 makes the screen show the update notice.
        TestPrices.setRemote("versionMinima", 36L);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals(main.getString(R.string.versioncaducada), ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            // Back does not dismiss the update dialog.
            update.onBackPressed();
            assertTrue(update.isShowing());
        } finally {
            // Reset in finally so that later tests start without the update dialog.
            TestPrices.setRemote("versionMinima", 0L);
        }
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the minimum back at 0, a new screen shows no further dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aWholesaleNotificationOpensTheWholesaleScreenOncePerDay() {
        // The splash forwards the "NOTIF" extra in the intent it starts for MainActivity.
        Intent notification = started(Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("NOTIF", "S")).setup().get());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        assertEquals(SpotActivity.class.getName(), started(first).getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        // The same notification intent on a second launch starts nothing.
        assertNull(started(second));
    }
}
