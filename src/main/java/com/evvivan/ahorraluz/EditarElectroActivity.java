/*
 * Creates or edits a stored appliance, shows the cheapest and dearest start times with their costs
 * and a cost chart, and lets the user set a reminder alarm. onCreate loads today's and tomorrow's
 * hourly prices for the saved tariff, then either starts a blank Appliance or loads one by the
 * "ID" extra and calls refreshViews. refreshViews has ElectroUtils compute the chart data from the
 * appliance and both price lists before it reads the appliance's min and max times and costs. Save
 * and delete go through ElectroUtils and finish with RESULT_OK. Alarms are kept as one serialized
 * list under the "alarmasCoste" preference.
 */
package com.evvivan.ahorraluz;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.Appliance;
import app.schedule.CostAlarm;

import app.chart.AdManager;
import app.chart.ElectroUtils;
import app.chart.PriceUtils;

public class EditarElectroActivity extends androidx.appcompat.app.AppCompatActivity{
    SharedPreferences prefs;
    Activity activity;
    Appliance appliance;
    EditText nameField;
    EditText powerField;
    Spinner hoursSpinner;
    Spinner minutesSpinner;
    LineChart costChart;
    /**
     * Result of computeBestWindows; when it is null or empty the chart is hidden and no title or
     * series is drawn.
     */
    List chartData;
    /**
     * Hourly price lists, replaced by loadTodayPrices and loadTomorrowPrices before any
     * refreshViews call.
     */
    List todayPrices = new ArrayList<>();
    List tomorrowPrices = new ArrayList<>();
    private Dialog helpDialog;

    /**
     * Fills the form from the appliance, then picks one of three layouts by appliance type: "P",
     * "F" or any other. The hours spinner is set to the duration and the minutes spinner to the
     * delay slots, both used as positions. It is called only when an existing appliance is opened.
     */
    private void refreshViews(){
        nameField.setText(appliance.getName());
        powerField.setText("" + appliance.getPower() );
        ((Spinner) findViewById(AppIds.campo_horas)).setSelection(appliance.getDuration());
        ((Spinner) findViewById(AppIds.campo_minutos)).setSelection(appliance.getDelaySlots());

        //  Calculo el coste
        chartData = ElectroUtils.computeBestWindows( appliance, todayPrices, tomorrowPrices );
        // Tomorrow counts as published only when all 24 hourly prices were loaded; this flag is
        // passed to styleChart.
        boolean tomorrowPublished = tomorrowPrices.size() == 24;
        // For type "P" the cost panel is shown but both costs read "-- €" and no current price is
        // given; only the times and the tomorrow markers are filled.
        if (appliance.getType().equals("P")){
            findViewById(AppIds.costes).setVisibility(View.VISIBLE);
            findViewById(AppIds.nocostes).setVisibility(View.GONE);
            findViewById(AppIds.chartcoste).setVisibility(View.VISIBLE);
            findViewById(AppIds.comentario).setVisibility(View.GONE);
            findViewById(AppIds.textonopot).setVisibility(View.VISIBLE);
            ((TextView) findViewById(AppIds.costeMin)).setText("-- €");
            ((TextView) findViewById(AppIds.costeMax)).setText("-- €");
            ((TextView) findViewById(AppIds.itemHoraMax)).setText((appliance.getMaxTime() != appliance.getCurrentTime()) ? PriceUtils.formatMinutes(appliance.getMaxTime()) : "Ahora" );
            ((TextView) findViewById(AppIds.itemHoraMin)).setText((appliance.getMinTime() != appliance.getCurrentTime()) ? PriceUtils.formatMinutes(appliance.getMinTime()) : "Ahora" );
            ((TextView) findViewById(AppIds.precioahora)).setText("");
            // Times are minutes counted from the start of today, so from 1440 on they fall on
            // tomorrow; for example 1500 is 01:00 tomorrow.
            if (appliance.getMinTime() >= 1440){
                findViewById(AppIds.txtMananaBarato).setVisibility(View.VISIBLE);
            }else{
                findViewById(AppIds.txtMananaBarato).setVisibility(View.GONE);
            }
            if (appliance.getMaxTime() >= 1440){
                findViewById(AppIds.txtMananaCaro).setVisibility(View.VISIBLE);
            }else{
                findViewById(AppIds.txtMananaCaro).setVisibility(View.GONE);
            }
        }else if(appliance.getType().equals("F")){
            findViewById(AppIds.costes).setVisibility(View.GONE);
            findViewById(AppIds.nocostes).setVisibility(View.VISIBLE);
            findViewById(AppIds.chartcoste).setVisibility(View.GONE);
            findViewById(AppIds.comentario).setVisibility(View.GONE);
        }else{
            // Any other type gets the full figures: current cost, best and worst start times with
            // their costs, and the text comment.
            findViewById(AppIds.costes).setVisibility(View.VISIBLE);
            findViewById(AppIds.nocostes).setVisibility(View.GONE);
            findViewById(AppIds.chartcoste).setVisibility(View.VISIBLE);
            findViewById(AppIds.txtComentario).setVisibility(View.VISIBLE);
            findViewById(AppIds.textonopot).setVisibility(View.GONE);
            ((TextView) findViewById(AppIds.precioahora)).setText("Ahora " + ((appliance.getCost() == null) ? "--" : PriceUtils.format2Decimals(appliance.getCost())) + " €");
            ((TextView) findViewById(AppIds.itemHoraMin)).setText((appliance.getMinTime() == appliance.getCurrentTime() ) ? "Ahora" : PriceUtils.formatMinutes(appliance.getMinTime()) );
            // A null cost (no window could be worked out) is shown as "-- €" here and in the
            // comment below instead of being formatted.
            if (appliance.getMinCost() == null ){
                ((TextView) findViewById(AppIds.costeMin)).setText( "-- €" );
            }else{
                ((TextView) findViewById(AppIds.costeMin)).setText( PriceUtils.format2Decimals(appliance.getMinCost())+ " €" );
            }
            ((TextView) findViewById(AppIds.itemHoraMax)).setText((appliance.getMaxTime() != appliance.getCurrentTime() ) ?  PriceUtils.formatMinutes(appliance.getMaxTime()) : "Ahora" );
            if (appliance.getMaxCost() == null ){
                ((TextView) findViewById(AppIds.costeMax)).setText( "-- €" );
            }else{
                ((TextView) findViewById(AppIds.costeMax)).setText(PriceUtils.format2Decimals(appliance.getMaxCost()) + " €" );
            }
            if (appliance.getMinTime() >= 1440){
                findViewById(AppIds.txtMananaBarato).setVisibility(View.VISIBLE);
            }else{
                findViewById(AppIds.txtMananaBarato).setVisibility(View.GONE);
            }
            if (appliance.getMaxTime() >= 1440){
                findViewById(AppIds.txtMananaCaro).setVisibility(View.VISIBLE);
            }else{
                findViewById(AppIds.txtMananaCaro).setVisibility(View.GONE);
            }
            // Fills the eight placeholders of the electrotxt resource. The percentage is how much
            // dearer the worst start is than the best; for example a max cost of 1.50 and a min
            // cost of 1.00 give (1.50 / 1.00 - 1) * 100 = 50 %.
            String txtComm = String.format( getString(R.string.electrotxt),
                    new String[]{
                            (appliance.getMinTime() >= 1440) ?  "mañana" : "hoy"  ,
                            PriceUtils.formatMinutes(appliance.getMinTime()) ,
                            (appliance.getMinCost() == null) ? "-- €" : PriceUtils.format2Decimals(appliance.getMinCost()) + " €",
                            (appliance.getMaxTime() >= 1440) ? "mañana" : "hoy" ,
                            PriceUtils.formatMinutes(appliance.getMaxTime()),
                            (appliance.getMaxCost() == null) ? "-- €" : PriceUtils.format2Decimals(appliance.getMaxCost()) + " €",
                            (appliance.getMinCost() == null || appliance.getMaxCost() == null) ? "-- %" : PriceUtils.formatInteger(  ((appliance.getMaxCost()/appliance.getMinCost())-1)*100 ) + " %" ,
                            (appliance.getCost() == null) ? "-- €" : PriceUtils.format2Decimals(appliance.getCost()) + " €",

            });
            // The flags overload of Html.fromHtml exists only from API 24, so older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                ((TextView) findViewById(AppIds.txtComentario)).setText( Html.fromHtml(txtComm, Html.FROM_HTML_MODE_LEGACY));
            }else{
                ((TextView) findViewById(AppIds.txtComentario)).setText( Html.fromHtml(txtComm) );
            }
        }
        // This check decides chart visibility for every type and returns before styling or
        // plotting when there is nothing to draw.
        if (chartData == null || chartData.size() == 0) {
            findViewById(AppIds.chartcoste).setVisibility(View.GONE);
            return;
        }else{
            findViewById(AppIds.chartcoste).setVisibility(View.VISIBLE);
        }

        //  Titulo del cuadro
        String title = appliance.getName().length() > 25 ? appliance.getName().substring(0,25) : appliance.getName();
        title += "  " + appliance.getDuration() + "h ";
        title += (appliance.getDelaySlots() != 0) ?  (appliance.getDelaySlots() *5)+ " min" : "";
        // Preparar y estilizar chart
        ElectroUtils.styleChart(costChart, activity, tomorrowPublished, appliance.getType().equals("N") , title);

        // The type "N" flag is passed to both styleChart and plotSeries, so both treat that type
        // the same way.
        ElectroUtils.plotSeries(activity, chartData, costChart,  appliance.getType().equals("N"), appliance);

    }
    /**
     * Builds a dialog the user cannot dismiss by tapping outside it, prefilled with the appliance
     * name or "Aparato" when the name is empty. It warns about missing exact-alarm or notification
     * permission and starts the picker at the cheapest start time.
     */
    private void showAlarmDialog(){
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alarmDialog = new Dialog(EditarElectroActivity.this,R.style.AlertTheme);
        final View view = li.inflate(LayoutRes.avisarme, null);
        alarmDialog.setCancelable(false);
        if (appliance.getName().equals("")){
            ((EditText)view.findViewById(AppIds.apa)).setText("Aparato");
        }else{
            ((EditText)view.findViewById(AppIds.apa)).setText(appliance.getName());
        }
        // Without exact-alarm permission a banner is shown, and tapping it opens the system screen
        // to grant it for this package.
        if( PriceUtils.canScheduleExactAlarms((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)) ){
            view.findViewById(AppIds.avisopermiso).setVisibility(View.GONE);
        }else{
            view.findViewById(AppIds.avisopermiso).setVisibility(View.VISIBLE);
            view.findViewById(AppIds.avisopermiso).setOnClickListener( v -> {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:com.evvivan.ahorraluz"));
                activity.startActivity(intent);
            });

        }
        // From Android 13, posting notifications needs a runtime grant; the banner requests it
        // with request code 456.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
			view.findViewById(AppIds.avisopermisonot).setVisibility(View.VISIBLE);
			view.findViewById(AppIds.avisopermisonot).setOnClickListener(v -> ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 456));
		}else{
			view.findViewById(AppIds.avisopermisonot).setVisibility(View.GONE);
		}

        timePicker = view.findViewById(AppIds.time_picker);
        timePicker.setIs24HourView(true);

        // The start time text is cut into hour and minute by position, so this relies on
        // formatMinutes giving a two-digit "HH:MM" shape.
        String start = PriceUtils.formatMinutes(appliance.getMinTime());
        int startHour = Integer.parseInt(start.substring(0, 2));
        int startMinute = Integer.parseInt(start.substring(3, 5));
        ((CheckBox)view.findViewById(AppIds.dia)).setChecked((appliance.getMinTime() > 23*60 + 59));
        timePicker.setHour(startHour);
        timePicker.setMinute(startMinute);
        // The alarm time is today or tomorrow at the picked hour and minute, with seconds and
        // milliseconds zeroed so alarms at the same minute compare equal.
        view.findViewById(AppIds.btnSi).setOnClickListener( v -> {
            boolean esManana = ((CheckBox)view.findViewById(AppIds.dia)).isChecked();
            //  Fecha
            Calendar calendar = Calendar.getInstance();
            if (esManana){
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Long alarmMillis = calendar.getTimeInMillis();
            //  Si es una hora pasada no deja.
            if ( alarmMillis < new Date().getTime() ){
                PriceUtils.showMessageDialog(activity, "No es posible programar una alarma en el pasado.");
                return;
            }
            //  No programo alarmas duplicadas
            List<CostAlarm> alarmsToSet = PriceUtils.parseCostAlarms(PriceUtils.getStringPref(prefs, "alarmasCoste"), true);
            // A duplicate is an exact timestamp match; since seconds are zeroed, any two alarms on
            // the same day, hour and minute collide.
            for( CostAlarm alarm: alarmsToSet ){
                if (alarm.getTimestamp().longValue() == alarmMillis){
                    PriceUtils.showMessageDialog(activity, "Ya existe una alarma programada a esa misma hora.");
                    return;
                }
            }
            String label = ((EditText) view.findViewById(AppIds.apa)).getText().toString();
            // These two characters are replaced with spaces before the label goes into
            // serializeCostAlarms.
            label = label.replace(';', ' ');
            label = label.replace('@', ' ');
            alarmsToSet.add( new CostAlarm( alarmMillis,label  ) );
            // scheduleCostAlarm receives only the activity, not the new alarm, so the updated list
            // is saved to preferences first.
            PriceUtils.savePreference(prefs, "alarmasCoste", PriceUtils.serializeCostAlarms(alarmsToSet) );
            PriceUtils.scheduleCostAlarm(activity);
            Toast.makeText(EditarElectroActivity.this, "Alarma programada correctamente", Toast.LENGTH_LONG).show();
            alarmDialog.cancel();
        });
        view.findViewById(AppIds.btnNo).setOnClickListener( v -> alarmDialog.cancel());
        alarmDialog.setContentView(view);
        alarmDialog.show();
    }
    /**
     * Builds a new full-screen help dialog on each call and stores it in helpDialog so the close
     * button's lambda can cancel it.
     */
    private Dialog buildHelpDialog(){
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpDialog = new Dialog(EditarElectroActivity.this,R.style.AppFullScreenTheme);
        final View view = li.inflate(LayoutRes.help4, null);
        view.findViewById(AppIds.helpbt1).setOnClickListener( v -> {helpDialog.cancel();});
        helpDialog.setContentView(view);
        return helpDialog;
    }

    /**
     * Prices are looked up under today's compact date as the preference key and built for the
     * given tariff; the empty list set first is replaced at once.
     */
    public void loadTodayPrices( String tariff ){
        todayPrices = new ArrayList<>();
        String todayDate = PriceUtils.formatDateCompact(new Date());
        todayPrices = PriceUtils.buildHourlyPrices( PriceUtils.getStringPref(prefs, todayDate), todayDate, tariff );
    }

    /**
     * Same as loadTodayPrices, keyed by the date one day ahead.
     */
    public void loadTomorrowPrices( String tariff ){
        tomorrowPrices = new ArrayList<>();
        String tomDate = PriceUtils.formatDateCompact( PriceUtils.addDays( new Date(), 1 ));
        tomorrowPrices = PriceUtils.buildHourlyPrices( PriceUtils.getStringPref(prefs, tomDate), tomDate, tariff );
    }

    /**
     * The theme is applied and the preferences opened before super.onCreate so the theme takes
     * effect when the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PriceUtils.applyTheme(this);
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.detalle_electro);
        PriceUtils.applyWindowInsets(findViewById(AppIds.cabecera));
        activity = this;
        String tariff = PriceUtils.getStringPref(prefs, "tarifa");
        // An unset tariff falls back to "Z1".
        if (tariff.equals("")) { tariff = "Z1";  }
        AdManager.showBanner(this, findViewById(AppIds.publiElectro));
        loadTodayPrices( tariff );
        loadTomorrowPrices( tariff );
        Intent intent = getIntent();
        // An empty "ID" extra means a new appliance; any other value is looked up in the stored
        // list.
        String aparatoID = intent.getStringExtra("ID");

        //  Editar electrodoméstico
        nameField = findViewById(AppIds.campo_nombre);
        powerField = findViewById(AppIds.campo_potencia);
        // Drops a typed "-" so the power cannot be negative, and the length filter caps it at 5
        // characters, at most 99999.
        InputFilter minusFiltro = (source, start, end, dest, dstart, dend) -> {
            if(source.equals("-")) return "";
            return null;
        };
        powerField.setFilters(new InputFilter[] {minusFiltro, new InputFilter.LengthFilter(5)});

        hoursSpinner = findViewById(AppIds.campo_horas);
        minutesSpinner = findViewById(AppIds.campo_minutos);
        costChart = findViewById(AppIds.chartcoste);

        // A new appliance has no id, so delete is hidden, no cost views are shown and refreshViews
        // is not called.
        if (aparatoID.equals("")) {
            appliance = new Appliance(null, null, null, null, null);
            findViewById(AppIds.bt_borrar).setVisibility(View.GONE);
            findViewById(AppIds.costes).setVisibility(View.GONE);
            findViewById(AppIds.chartcoste).setVisibility(View.GONE);
            findViewById(AppIds.nocostes).setVisibility(View.GONE);
            findViewById(AppIds.comentario).setVisibility(View.GONE);
            PriceUtils.trackEvent(this, "nuevoElectro");
        } else {
            appliance = ElectroUtils.findElectro(prefs, aparatoID);
            refreshViews();
            PriceUtils.trackEvent(this, "editaElectro");
        }
        findViewById(AppIds.bt_volver).setOnClickListener( v -> activity.finish());
        findViewById(AppIds.bt_borrar).setOnClickListener( v -> {
            // Guards against deleting an appliance that was never stored.
            if (appliance.getId() == null) {
                return;
            }
            androidx.appcompat.app.AlertDialog.Builder confirmBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertTheme);
            confirmBuilder.setTitle("Borrar electrodoméstico");
            confirmBuilder.setMessage("¿Seguro que desea borrar el electrodoméstico?");
            confirmBuilder.setCancelable(false);
            // Removes the appliance and finishes with RESULT_OK so the caller knows the list
            // changed.
            confirmBuilder.setPositiveButton("Borrar", (dialog, which) -> {
                ElectroUtils.removeElectro( prefs, appliance.getId() );
                setResult(RESULT_OK, new Intent());
                activity.finish();
            });
            confirmBuilder.setNegativeButton("No", (dialog, which) -> {});
            confirmBuilder.show();

        });
        // The name and a non-zero running time are required; a missing power only warns and is
        // saved as 0.
        findViewById(AppIds.bt_guardar).setOnClickListener( v -> {
            if (nameField.getText().toString().length() == 0) {
                Toast.makeText(EditarElectroActivity.this, "Debe indicar el nombre del electrodoméstico", Toast.LENGTH_LONG).show();
                return;
            }
            if (hoursSpinner.getSelectedItemId() == 0 && minutesSpinner.getSelectedItemId() == 0) {
                Toast.makeText(EditarElectroActivity.this, "Debe indicar el tiempo de funcionamiento habitual", Toast.LENGTH_LONG).show();
                return;
            }
            if (powerField.getText().toString().length() == 0 || powerField.getText().toString().equals("0")) {
                Toast.makeText(EditarElectroActivity.this, "Si no indica la potencia del aparato no podemos calcular su coste", Toast.LENGTH_LONG).show();
            }
            String txtPot = powerField.getText().toString();
            Integer pot = 0;
            // Empty text and "0" both give a power of 0, and the minus filter keeps parseInt from
            // seeing a sign.
            if (!txtPot.equals("") && !txtPot.equals("0")){
                pot = Integer.parseInt(txtPot);
            }
            appliance.setName( nameField.getText().toString() );
            appliance.setPower(pot);
            appliance.setDuration( Long.valueOf(hoursSpinner.getSelectedItemId()).intValue() );
            appliance.setDelaySlots( Long.valueOf(minutesSpinner.getSelectedItemId()).intValue() );

            // An appliance without an id is added, otherwise the stored entry with that id is
            // updated.
            if (appliance.getId() == null) {
                ElectroUtils.addElectro( prefs, appliance );
            }else{
                ElectroUtils.updateElectro( prefs, appliance );
            }
            setResult(RESULT_OK, new Intent());
            activity.finish();
        });

        findViewById(AppIds.boton_ayuda).setOnClickListener( v -> {helpDialog = buildHelpDialog();helpDialog.show();});
        findViewById(AppIds.bt_avisarme).setOnClickListener( v -> showAlarmDialog());
        // Back finishes without setting a result, unlike save and delete.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { activity.finish(); }
        });
        // The root view takes focus so that no input field holds focus when the screen opens.
        findViewById(AppIds.pantalla).setFocusableInTouchMode(true);
        findViewById(AppIds.pantalla).requestFocus();
    }

    /**
     * Both set in showAlarmDialog and read by its button lambdas.
     */
    private Dialog alarmDialog;
    private TimePicker timePicker;

}
