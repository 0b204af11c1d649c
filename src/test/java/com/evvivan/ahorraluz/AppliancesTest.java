/*
 * Drives the appliances tab of MainActivity and the EditarElectroActivity editor under
 * Robolectric. Each test seeds shared preferences through TestPrices before an activity starts,
 * then reads results back from views, toasts, dialogs, preferences and the alarm shadow.
 * Appliances are stored as records joined by @@ with ## between fields, the first field being a
 * ten-digit id. Comparisons drop that id with substring(12): ten digits plus the two separator
 * characters.
 */
package com.evvivan.ahorraluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.ElectroUtils;
import app.chart.PriceUtils;
import app.schedule.Appliance;

@RunWith(RobolectricTestRunner.class)
public class AppliancesTest {

    // Prices rise hour by hour from today into tomorrow: the cheapest start is now, the dearest the last one.
    private static final String ELECTROS = "1000000001##Horno##2000##1##0@@1000000002##Sin potencia##0##1##0@@"
            + "1000000003##Largo##1000##48##0@@";

    /**
     * Switches to page index 3 without animation; idling lets the tab build its list before the
     * RecyclerView is looked up.
     */
    private static RecyclerView appliancesTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        TestPrices.idle();
        return main.findViewById(R.id.recicle);
    }

    /**
     * Creates and binds a holder directly, so any position can be checked without laying out or
     * scrolling the list.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * commit writes synchronously, so the editor sees these prices and appliances when it is
     * created. The ID extra picks the appliance, and an empty ID opens a new one.
     */
    private static EditarElectroActivity editor(String id) {
        TestPrices.prefs().edit().putString(TestPrices.TODAY, TestPrices.day(0.1))
                .putString(TestPrices.TOMORROW, TestPrices.day(0.2)).putString("electros", ELECTROS).commit();
        PriceUtils.fetchRemoteConfig(null);
        EditarElectroActivity editor = Robolectric.buildActivity(EditarElectroActivity.class,
                new Intent().putExtra("ID", id)).setup().visible().get();
        TestPrices.idle();
        return editor;
    }

    @Test
    public void aFirstRunStoresTheFiveDefaultsOrMigratesTheOldSettings() {
        // An old-style setting present on first run is expected to become a single appliance
        // instead of the defaults.
        TestPrices.prefs().edit().putString("aquehora2", "1200,1,3").commit();
        appliancesTab(TestPrices.main("Z1").get());
        List<Appliance> migrated = ElectroUtils.loadElectros(TestPrices.prefs());
        assertEquals(1, migrated.size());
        assertEquals("Lavavajillas##1200##2##3@@", migrated.get(0).toString().substring(12));

        // With everything cleared, the second run has nothing to migrate, so it stores the five
        // defaults and asks once through a dialog.
        TestPrices.prefs().edit().clear().commit();
        appliancesTab(TestPrices.main("Z1").get());
        assertEquals(5, ElectroUtils.loadElectros(TestPrices.prefs()).size());
        AlertDialog firstTime = (AlertDialog) ShadowDialog.getLatestDialog();
        firstTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPrices.idle();
        // Confirming the dialog records S under primeraElectro, the value the other tests preset.
        assertEquals("S", TestPrices.prefs().getString("primeraElectro", ""));
    }

    @Test
    public void eachRowShowsTheCheapestAndDearestStartWithCostsTimesOnlyOrPlaceholders() {
        TestPrices.prefs().edit().putString("electros", ELECTROS).putString("primeraElectro", "S").commit();
        MainActivity main = TestPrices.main("Z1").get();
        RecyclerView list = appliancesTab(main);

        // The oven draws 2000 W for one hour; its cheapest start is now and its dearest is
        // tomorrow at 23:00, so the tomorrow label shows.
        View oven = row(list, 0);
        assertEquals("Ahora", TestPrices.text(oven, R.id.horaMin));
        assertEquals("23:00 h", TestPrices.text(oven, R.id.horaMax));
        assertEquals(View.VISIBLE, oven.findViewById(R.id.txtMananaMax).getVisibility());
        assertEquals("0.54 €", TestPrices.text(oven, R.id.costeMax));
        assertEquals("2000 W", TestPrices.text(oven, R.id.potencia));

        // Zero power leaves the costs as placeholders but still shows the start times.
        View noPower = row(list, 1);
        assertEquals("Falta indicar la potencia", TestPrices.text(noPower, R.id.potencia));
        assertEquals("-- €", TestPrices.text(noPower, R.id.costeMin));
        assertEquals("23:00 h", TestPrices.text(noPower, R.id.horaMax));

        // A 48-hour run is expected to get neither times nor costs.
        View tooLong = row(list, 2);
        assertEquals("--:-- h", TestPrices.text(tooLong, R.id.horaMin));
        assertEquals("-- €", TestPrices.text(tooLong, R.id.costeMax));

        // Back from the editor the reloaded rows still show their windows.
        main.findViewById(R.id.nuevoelectro).performClick();
        // Feeds the editor's RESULT_OK back to the activity that started it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("Ahora", TestPrices.text(row(list, 0), R.id.horaMin));
    }

    @Test
    public void theAlarmsButtonListsTheCostAlarmsAndItsDialogDeletesThem() {
        // 3600000 ms is one hour ahead, so the stored alarm lies in the future and is listed;
        // entries take the form millis;name@.
        long soon = new Date().getTime() + 3600000;
        TestPrices.prefs().edit().putString("primeraElectro", "S").putString("alarmasCoste", soon + ";Horno@").commit();
        MainActivity main = TestPrices.main("Z1").get();
        appliancesTab(main);
        View button = main.findViewById(R.id.bt_alarmas);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Dialog alarms = ShadowDialog.getLatestDialog();
        assertTrue(TestPrices.text(alarms.getWindow().getDecorView(), R.id.listaalarmas).startsWith("Horno "));
        // The permission notice opens the settings for this app, identified by a package: URI.
        alarms.findViewById(R.id.avisopermiso).performClick();
        assertEquals("package:com.evvivan.ahorraluz", shadowOf(main).getNextStartedActivity().getDataString());
        // Deleting empties the stored string and hides the button, since no alarms remain.
        alarms.findViewById(R.id.btnBorrar).performClick();
        assertEquals("", TestPrices.prefs().getString("alarmasCoste", null));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void aNewApplianceNeedsANameAndATimeIsWarnedWithoutPowerAndGetsAFreshId() {
        // An empty ID opens a blank editor in which the alarm button is hidden.
        EditarElectroActivity editor = editor("");
        assertFalse(editor.findViewById(R.id.bt_avisarme).isShown());
        // Each save attempt must fail with the toast for the first missing field, the name before
        // the time.
        editor.findViewById(R.id.bt_guardar).performClick();
        assertEquals("Debe indicar el nombre del electrodoméstico", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.campo_nombre)).setText("Plancha");
        editor.findViewById(R.id.bt_guardar).performClick();
        assertEquals("Debe indicar el tiempo de funcionamiento habitual", ShadowToast.getTextOfLatestToast());

        ((Spinner) editor.findViewById(R.id.campo_horas)).setSelection(2);
        // Spinner position 2 stores two hours; saving now succeeds with a power warning, stores 0
        // W and closes the editor.
        editor.findViewById(R.id.bt_guardar).performClick();
        assertEquals("Si no indica la potencia del aparato no podemos calcular su coste", ShadowToast.getTextOfLatestToast());
        List<Appliance> stored = ElectroUtils.loadElectros(TestPrices.prefs());
        Appliance added = stored.get(stored.size() - 1);
        assertEquals("Plancha##0##2##0@@", added.toString().substring(12));
        // A fresh id is ten digits without a leading zero.
        assertTrue(added.getId().matches("[1-9][0-9]{9}"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anExistingApplianceOpensByIdWithItsCostsAndIsRenamedOrDeleted() {
        // Opening by id fills the form and the cost panel, and draws a cost chart with more than
        // one point.
        EditarElectroActivity editor = editor("1000000001");
        assertEquals("Horno", ((EditText) editor.findViewById(R.id.campo_nombre)).getText().toString());
        assertEquals("0.54 €", TestPrices.text(editor.findViewById(R.id.pantalla), R.id.costeMax));
        assertTrue(TestPrices.text(editor.findViewById(R.id.pantalla), R.id.txtComentario).contains("mañana a las 23:00 h (0.54 €)"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.chartcoste).getVisibility());
        assertTrue(((LineChart) editor.findViewById(R.id.chartcoste)).getData().getDataSets().get(0).getEntries().size() > 1);

        editor.findViewById(R.id.boton_ayuda).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // helpbt1 closes the help dialog.
        help.findViewById(R.id.helpbt1).performClick();
        assertFalse(help.isShowing());

        ((EditText) editor.findViewById(R.id.campo_nombre)).setText("Horno grande");
        // Saving an existing id renames that record in place.
        editor.findViewById(R.id.bt_guardar).performClick();
        assertEquals("Horno grande", ElectroUtils.findElectro(TestPrices.prefs(), "1000000001").getName());

        EditarElectroActivity again = editor("1000000002");
        // A malformed record is prepended after the editor has opened, so deletion has to cope
        // with it; only the two other valid appliances remain.
        TestPrices.prefs().edit().putString("electros", "roto@@" + ELECTROS).commit();
        again.findViewById(R.id.bt_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPrices.idle();
        assertEquals(2, ElectroUtils.loadElectros(TestPrices.prefs()).size());
        // findElectro is expected to return an appliance with a null id, not null itself, when the
        // id is absent.
        assertEquals(null, ElectroUtils.findElectro(TestPrices.prefs(), "1000000002").getId());

        // A day without its 02 h (the change to summer time) leaves the costs unknown.
        TestPrices.prefs().edit().putString(TestPrices.TODAY, TestPrices.day(0.1).replaceFirst("#02;[^#]*", "")).commit();
        // The regex above removed the first #02; entry up to the next #. Only setup runs for this
        // editor, and its cost shows the placeholder.
        EditarElectroActivity unknown = Robolectric.buildActivity(EditarElectroActivity.class,
                new Intent().putExtra("ID", "1000000001")).setup().get();
        assertEquals("-- €", TestPrices.text(unknown.findViewById(R.id.pantalla), R.id.costeMin));
    }

    @Test
    public void aCostAlarmInThePastOrAtATakenTimeIsRefusedAndAValidOneIsStoredAndScheduled() {
        EditarElectroActivity editor = editor("1000000001");
        editor.findViewById(R.id.bt_avisarme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        ((CheckBox) dialog.findViewById(R.id.dia)).setChecked(false);
        // With dia unchecked, a 00:00 start is expected to be refused as lying in the past.
        picker.setHour(0);
        picker.setMinute(0);
        dialog.findViewById(R.id.btnSi).performClick();
        assertEquals("No es posible programar una alarma en el pasado.", messageOfLatestDialog());

        ((CheckBox) dialog.findViewById(R.id.dia)).setChecked(true);
        // The minute stays 0 from the first attempt, so this asks for 12:00 with dia checked.
        picker.setHour(12);
        dialog.findViewById(R.id.btnSi).performClick();
        String stored = TestPrices.prefs().getString("alarmasCoste", "");
        assertTrue(stored.endsWith(";Horno@"));
        // The stored millis must equal the trigger time of the alarm scheduled with AlarmManager.
        long millis = Long.parseLong(stored.substring(0, stored.indexOf(';')));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(millis, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        editor.findViewById(R.id.bt_avisarme).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((CheckBox) second.findViewById(R.id.dia)).setChecked(true);
        ((TimePicker) second.findViewById(R.id.time_picker)).setHour(12);
        ((TimePicker) second.findViewById(R.id.time_picker)).setMinute(0);
        // The same time again is refused, and the stored alarms string stays unchanged.
        second.findViewById(R.id.btnSi).performClick();
        assertEquals("Ya existe una alarma programada a esa misma hora.", messageOfLatestDialog());
        assertEquals(stored, TestPrices.prefs().getString("alarmasCoste", ""));
    }

    /**
     * Reads the message text view of the newest dialog, which holds the refusal notices.
     */
    private static String messageOfLatestDialog() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
