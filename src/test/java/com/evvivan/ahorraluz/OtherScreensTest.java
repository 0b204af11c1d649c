/*
 * Covers the screens outside the main summary: the LED savings calculator, the wholesale price
 * screen, settings, the evolution and about tabs of MainActivity, and the autoconsumo screen. Each
 * test seeds preferences through TestPrices, builds the activity with Robolectric, and reads text
 * views, chart datasets, toasts, dialogs and started intents. The tab helper switches the
 * ViewPager and finds the fragment by class simple name. The calculate helper presses the LED
 * button and checks the latest toast, so validation runs one field at a time, in the calculator's
 * own order.
 */
package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.PriceUtils;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        TestPrices.idle();
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals(position == 4 ? "EvolutionFragment" : "AboutFragment"))
                .findFirst().get().getView();
    }

    private static void calculate(LedsActivity leds, String expectedToast) {
        leds.findViewById(R.id.boton_calcular).performClick();
        // Each call overwrites the latest toast, so only the first failing validation message is
        // checked.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLedCalculatorValidatesItsFieldsAndWorksOutSavingAndPayback() {
        TestPrices.prefs().edit().putString(TestPrices.TODAY, TestPrices.day(0.1)).commit();
        PriceUtils.fetchRemoteConfig(null);
        LedsActivity leds = Robolectric.buildActivity(LedsActivity.class).setup().visible().get();
        // 0,1349 matches the day's 0.1115 mean with 21 % IVA added: 0.1115 × 1.21 = 0.13492.
        assertEquals("0,1349 €/Kwh", text(leds, R.id.precioluz));
        calculate(leds, "Debe seleccionar la bombilla a sustituir");
        ((Spinner) leds.findViewById(R.id.origen)).setSelection(5);
        TestPrices.idle();
        assertEquals("10", text(leds, R.id.watiosled));
        calculate(leds, "Debe indicar las horas de uso");
        ((Spinner) leds.findViewById(R.id.txtUso)).setSelection(4);
        ((EditText) leds.findViewById(R.id.txtPrecioLED)).setText("");
        calculate(leds, "Debe indicar el precio de la bombilla LED");
        ((EditText) leds.findViewById(R.id.txtPrecioLED)).setText("8.95");
        ((EditText) leds.findViewById(R.id.watiosled)).setText("0");
        calculate(leds, "Debe indicar la potencia de la bombilla LED");
        ((EditText) leds.findViewById(R.id.watiosled)).setText("10");
        calculate(leds, "Debe indicar el número de bombillas a sustituir");
        ((EditText) leds.findViewById(R.id.numbombillas)).setText("10");
        ((EditText) leds.findViewById(R.id.watiosled)).setText("100");
        // The LED wattage may not exceed the wattage of the bulb it replaces.
        calculate(leds, "La potencia del LED de sustitución no puede ser mayor que la de la bombilla a sustituir");

        ((EditText) leds.findViewById(R.id.watiosled)).setText("10");
        leds.findViewById(R.id.boton_calcular).performClick();
        assertEquals("49,24 €", text(leds, R.id.ahorroanual));
        assertEquals("365 kWh", text(leds, R.id.ahorroanualw));
        // Investment is 10 bulbs × 8.95 = 89.50.
        assertEquals("89,50 €", text(leds, R.id.inversion));
        // Payback is 89.50 / 49.24 = 1.818 years, shown as 1,82.
        assertEquals("1,82 Años", text(leds, R.id.amortizacion));
        ((EditText) leds.findViewById(R.id.txtPrecioLED)).setText("1");
        leds.findViewById(R.id.boton_calcular).performClick();
        // At 10 / 49.24 = 0.20 years (about 2.4 months) the payback is shown in whole months.
        assertEquals("2 Meses", text(leds, R.id.amortizacion));
        ((EditText) leds.findViewById(R.id.watiosled)).setText("9,5");
        leds.findViewById(R.id.boton_calcular).performClick();
        // A comma decimal is accepted, and half a watt less per LED raises the yearly saving by 4
        // kWh.
        assertEquals("369 kWh", text(leds, R.id.ahorroanualw));
    }

    @Test
    public void theWholesaleScreenComparesTheDaysEstimatesTomorrowAndColoursItsCharts() throws Exception {
        TestPrices.prefs().edit().putString(TestPrices.TOMORROW + "_SPOT", TestPrices.spot()).commit();
        // With "M" the screen compares tomorrow against today, labelling the earlier day "HOY" and
        // splitting each price into integer and decimal parts.
        SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, new Intent().putExtra("dia", "M")).setup().visible().get();
        assertEquals("HOY", text(spot, R.id.precioHoyTxt));
        assertEquals("50", text(spot, R.id.precioHoyEntero));
        assertEquals(",00", text(spot, R.id.precioMananaDecimal));
        assertEquals("20%", text(spot, R.id.difpreciovalor));
        assertEquals(0xffc00000, ((TextView) spot.findViewById(R.id.difpreciovalor)).getCurrentTextColor());
        assertEquals(R.drawable.ic_sube, shadowOf(((ImageView) spot.findViewById(R.id.iconodif)).getDrawable()).getCreatedFromResId());
        assertTrue(text(spot, R.id.estimacion).contains("suba la luz"));
        assertTrue(text(spot, R.id.estimacion).contains("00h, 01h y 02h"));
        assertTrue(text(spot, R.id.estimacion).contains("21h, 22h y 23h"));

        BarChart hourly = spot.findViewById(R.id.charthoy);
        // Chart data arrives asynchronously, so the test polls until it is set.
        TestPrices.await(() -> hourly.getData() != null);
        IDataSet hours = hourly.getData().getDataSets().get(0);
        assertEquals(spot.getResources().getColor(R.color.verdeCartel), hours.getColor(2));
        assertEquals(spot.getResources().getColor(R.color.colorPrimaryDark), hours.getColor(3));
        assertEquals(spot.getResources().getColor(R.color.rojoCartel), hours.getColor(21));
        // The Europe chart holds 8 entries.
        assertEquals(8, ((BarChart) spot.findViewById(R.id.charteuropa)).getData().getDataSets().get(0).getEntries().size());

        spot.findViewById(R.id.boton_ayuda).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.helpbt1).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void todaysWholesaleScreenHasNoEstimateAndWithoutDataItsErrorClosesIt() {
        TestPrices.prefs().edit().putString(TestPrices.TODAY + "_SPOT", TestPrices.spot()).commit();
        ActivityController<SpotActivity> c = Robolectric.buildActivity(SpotActivity.class, new Intent().putExtra("dia", "H")).setup();
        SpotActivity today = c.get();
        // For "H" the comparison day is labelled "AYER" and no estimate is shown.
        assertEquals("AYER", text(today, R.id.precioHoyTxt));
        assertEquals(View.GONE, today.findViewById(R.id.estimacion).getVisibility());
        // Closed during the wait, the screen takes its progress dialog with it.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Destroying the screen while loading must dismiss its progress dialog.
        c.pause().stop().destroy();
        assertFalse(loading.isShowing());

        SpotActivity none = Robolectric.buildActivity(SpotActivity.class, new Intent().putExtra("dia", "M")).setup().get();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no stored data for tomorrow, confirming the error alert closes the screen.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPrices.idle();
        assertTrue(none.isFinishing());
    }

    @Test
    public void settingsSummariseThemeAndLastUpdateKeepTheEntriesThisDeviceUsesAndReturnOk() {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("key_tema", "VD").commit();
        long last = new Date().getTime();
        TestPrices.prefs().edit().putString("lastcheck", "" + last).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestPrices.idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        ListPreference theme = fragment.findPreference("key_tema");
        // Theme code "VD" is summarised as "Verde", and the last update shows the "lastcheck" time
        // in Spanish format.
        assertEquals("Verde", theme.getSummary());
        assertEquals(PriceUtils.formatDateTimeSpanish(new Date(last)), fragment.findPreference("keyultimaact").getSummary());
        // Some preferences are removed on this device while others stay.
        assertNull(fragment.findPreference("keyanuncios"));
        assertNull(fragment.findPreference("key_notifications"));
        assertNotNull(fragment.findPreference("key_notifOreo"));
        assertNotNull(fragment.findPreference("key_alarmasAndroid14"));

        // Changing the theme finishes settings. Back on a fresh settings screen returns RESULT_OK.
        theme.callChangeListener("RJ");
        assertTrue(settings.isFinishing());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void theEvolutionTabDrawsEachStoredDaysCheapestAndDearestHour() {
        TestPrices.prefs().edit().putString(PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), -1)), TestPrices.day(0.3)).commit();
        LineChart chart = tab(TestPrices.main("Z1").get(), 4).findViewById(R.id.chartdiario);
        IDataSet min = chart.getData().getDataSets().get(0);
        // Yesterday at 0.3 and today give two days. The first minimum is 0.3, and today's maximum
        // is 0.1 + 23/1000 = 0.123.
        assertEquals(2, min.getEntries().size());
        assertEquals(0.3f, min.getEntries().get(0).getY(), 1e-6);
        assertEquals(0.123f, chart.getData().getDataSets().get(1).getEntries().get(1).getY(), 1e-6);

        MarkerView marker = chart.getMarker();
        marker.refreshContent(min.getEntries().get(1), null);
        assertEquals(PriceUtils.formatDate(new Date(), "dd/MM/yyyy"), TestPrices.text(marker, R.id.tvContent1));
        assertEquals("0.1000 €/kWh", TestPrices.text(marker, R.id.tvContent2));
        // The marker for today shows its date, its 0.1000 minimum and the zone name for "Z1".
        assertEquals("Península", TestPrices.text(marker, R.id.tvContent3));
    }

    @Test
    public void theAboutTabShowsTheLastUpdateAndSendsItsIntents() {
        long last = new Date().getTime();
        TestPrices.prefs().edit().putString("lastcheck", "" + last).commit();
        MainActivity main = TestPrices.main("Z1").get();
        View about = tab(main, 5);
        assertEquals("Información actualizada: " + PriceUtils.formatDateTimeSpanish(new Date(last)), TestPrices.text(about, R.id.ultimaact));
        about.findViewById(R.id.boton_valora).performClick();
        // Rating opens the store link, and the three buttons each fire a view intent.
        assertEquals("market://details?id=com.evvivan.ahorraluz", shadowOf(main).getNextStartedActivity().getDataString());
        for (int button : new int[]{R.id.casa, R.id.gas, R.id.noticias}) {
            about.findViewById(button).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        }
        about.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.evvivan.ahorraluz"));
        about.findViewById(R.id.boton_ayuda).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAutoconsumoScreenShowsItsBannerAndBackClosesIt() {
        AutoconsumoActivity autoconsumo = Robolectric.buildActivity(AutoconsumoActivity.class).setup().get();
        // The banner container holds one child, the ad view.
        assertEquals(1, ((ViewGroup) autoconsumo.findViewById(R.id.publiAutoconsumo)).getChildCount());
        autoconsumo.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(autoconsumo.isFinishing());
    }
}
