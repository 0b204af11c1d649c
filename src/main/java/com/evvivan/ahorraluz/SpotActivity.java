/*
 * Shows the wholesale electricity price for today or tomorrow. onCreate picks the day, loads a
 * PriceData keyed by compact date from the "GamePrefs" store, and fills the header with two
 * Spanish prices, their percentage change and, for tomorrow, an estimate text. Two bar charts, one
 * of 24 hourly prices and one of eight European countries, are drawn only after LoadingTask waits
 * four seconds behind a progress dialog. refreshCharts then configures each chart before loading
 * its data, and onDestroy cancels the task. getCheapestHours feeds both the estimate text and the
 * green and red bar colors.
 */
package com.evvivan.ahorraluz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.HourPrice;
import app.schedule.PriceData;

import callback.BackCallback;

import app.chart.AdManager;
import app.chart.PowerMarkerView;
import app.chart.PriceUtils;

public class SpotActivity extends AppCompatActivity {

    static SharedPreferences prefs;

    BarChart charthoy;
    BarChart charteuropa;
    PriceData priceData;
    /**
     * "M" means tomorrow and "H" means today. The value comes from the "dia" extra or, without it,
     * from whichever day has stored data.
     */
    private String dayMode;
    private Dialog helpDialog;

    private BackCallback backCallback;
    private Activity activity;
    private LoadingTask loadingTask;

    /**
     * Configures the hourly chart before its data is set: no drag or zoom, legend off, a 3-second
     * animation on both axes, and dark-mode colors when the theme is dark. The x axis maps bar
     * indexes 0..23 to "00".."23", and both y axes start at zero with 15% headroom.
     */
    private void setupDailyChart() {

        boolean blackTheme=PriceUtils.isDarkMode(activity);

        charthoy.getDescription().setEnabled(false);
        charthoy.setDragEnabled(false);
        charthoy.setScaleEnabled(false); // no reescalable
        charthoy.setTouchEnabled(true);
        charthoy.setPinchZoom(false);
        charthoy.setDrawGridBackground(true);
        charthoy.getLegend().setEnabled(false);
        charthoy.animateXY(3000, 3000);

        if (blackTheme){
            charthoy.setBackgroundColor(0xff424242);
            charthoy.setGridBackgroundColor(0xff555555);
        }

        XAxis xaxis=charthoy.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setDrawGridLines(false);
        xaxis.setGranularity(1f);
        xaxis.setDrawLabels(true);
        xaxis.setLabelCount(priceData.getHourlyPrices().size());
        charthoy.setMaxVisibleValueCount(priceData.getHourlyPrices().size());
        xaxis.setValueFormatter(new IndexAxisValueFormatter(new String[]{"00", "01", "02", "03", "04", "05", "06",
                "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"}));
        if (blackTheme){
            xaxis.setTextColor(0xffd7ccc8);
        }

        YAxis yleft=charthoy.getAxisLeft();
        yleft.setLabelCount(8, false);
        yleft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yleft.setSpaceTop(15f);
        yleft.setAxisMinimum(0f);
        if (blackTheme){
            yleft.setTextColor(0xffd7ccc8);
        }

        YAxis yright = charthoy.getAxisRight();
        yright.setDrawGridLines(false);
        yright.setLabelCount(8, false);
        yright.setSpaceTop( 15f);
        yright.setAxisMinimum(0f);
        if (blackTheme){
            yright.setTextColor(0xffd7ccc8);
        }
    }

    /**
     * Uses the same layout as the hourly chart, for eight country bars. X indexes 0..7 map to the
     * labels here in the order loadEuropeData adds the bars, so the two lists must stay aligned.
     */
    private void setupEuropeChart() {

        boolean blackTheme=PriceUtils.isDarkMode(activity);

        charteuropa.getDescription().setEnabled(false);
        charteuropa.setDragEnabled(false);
        charteuropa.setScaleEnabled(false); // no reescalable
        charteuropa.setTouchEnabled(true);
        charteuropa.setPinchZoom(false);
        charteuropa.setDrawGridBackground(true);
        charteuropa.animateXY(3000, 3000);
        charteuropa.getLegend().setEnabled(false);

        if (blackTheme){
            charteuropa.setBackgroundColor(0xff424242);
            charteuropa.setGridBackgroundColor(0xff555555);
        }

        XAxis xaxis=charteuropa.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setDrawGridLines(false);
        xaxis.setGranularity(1f);
        xaxis.setDrawLabels(true);
        xaxis.setLabelCount(8);
        charteuropa.setMaxVisibleValueCount(priceData.getHourlyPrices().size());
        xaxis.setValueFormatter(new IndexAxisValueFormatter(new String[]{"España", "Portugal", "Francia", "Italia",
                "Alemania", "R. Unido", "P. Bajos", "Bélgica"}));
        if (blackTheme){
            xaxis.setTextColor(0xffd7ccc8);
        }

        YAxis yleft=charteuropa.getAxisLeft();
        yleft.setLabelCount(8, false);
        yleft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yleft.setSpaceTop(15f);
        yleft.setAxisMinimum(0f);
        if (blackTheme){
            yleft.setTextColor(0xffd7ccc8);
        }

        YAxis yright = charteuropa.getAxisRight();
        yright.setDrawGridLines(false);
        yright.setLabelCount(8, false);
        yright.setSpaceTop( 15f);
        yright.setAxisMinimum(0f);
        if (blackTheme){
            yright.setTextColor(0xffd7ccc8);
        }
    }

    /**
     * Builds a full-screen dialog from the help_spot layout whose floating button cancels it. A
     * new dialog is made on each tap of the help button and stored in helpDialog, which the
     * button's lambda reads.
     */
    private Dialog createHelpDialog() {

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        helpDialog = new Dialog(this, R.style.AppFullScreenTheme);
        View textEntryView = inflater.inflate(LayoutRes.help_spot, null);

        FloatingActionButton helpbt1=textEntryView.findViewById(AppIds.helpbt1);
        helpbt1.setOnClickListener(v -> helpDialog.cancel());

        helpDialog.setContentView(textEntryView);
        return helpDialog;
    }


    // Devuelve las 3 horas más baratas seguidas de las 3 más caras
    private int[] getCheapestHours(){

        // Each hour 0..23 is wrapped in an HourPrice whose time is the hour as text, so
        // getHourlyPrices needs at least 24 entries. After sorting with
        // PriceUtils.priceComparator, entries 0-2 and 21-23 are parsed back to hour numbers; if
        // hour 4 sorts first, the result starts with 4.
        List<HourPrice> preciosHora = new ArrayList<>();
        int hora;
        for (hora=0; hora<24;hora++){
            preciosHora.add(new HourPrice(null,""+hora,null,priceData.getHourlyPrices().get(hora),null,null));
        }

        Collections.sort(preciosHora, PriceUtils.priceComparator);

        return new int[] {Integer.parseInt(preciosHora.get(0).getTime()),
                Integer.parseInt(preciosHora.get(1).getTime()),
                Integer.parseInt(preciosHora.get(2).getTime()),
                Integer.parseInt(preciosHora.get(21).getTime()),
                Integer.parseInt(preciosHora.get(22).getTime()),
                Integer.parseInt(preciosHora.get(23).getTime())};
    }

    /**
     * The trend wording comes from the percentage change. Within ±5 inclusive the price is
     * "similar", above 5 it rises and below -5 it falls: 7.3 gives "suba la luz", and -5 gives the
     * similar wording.
     */
    private String buildEstimationText(Double diferencia){

        String subira="";
        if (diferencia>=-5 && diferencia<=5)
            subira="el precio sea similar al de hoy";
        else if (diferencia>5)
            subira="suba la luz";
        else
            subira="baje la luz";

        String[] params = new String[3];
        params[0]=subira;

        int[] ArryHoras=getCheapestHours();

        // Hours under 10 get a leading zero, so {3, 4, 14} becomes "03h, 04h y 14h".
        params[1]=(ArryHoras[0]<10 ? "0"+ArryHoras[0] : ""+ArryHoras[0]) + "h, "
                + (ArryHoras[1]<10 ? "0"+ArryHoras[1] : ""+ArryHoras[1]) + "h y "
                + (ArryHoras[2]<10 ? "0"+ArryHoras[2] : ""+ArryHoras[2]) + "h";

        params[2]= (ArryHoras[3]<10 ? "0"+ArryHoras[3] : ""+ArryHoras[3]) + "h, "
                + (ArryHoras[4]<10 ? "0"+ArryHoras[4] : ""+ArryHoras[4]) + "h y "
                + (ArryHoras[5]<10 ? "0"+ArryHoras[5] : ""+ArryHoras[5]) + "h";

        String format = ""+ getResources().getText(R.string.estimacion_spot);

        // The String[] is passed as the varargs array, so the format's placeholders take
        // params[0], [1] and [2] in order.
        return String.format(format, params);
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, and doInBackground
     * sleeps four seconds off it. onPostExecute then dismisses the dialog and calls refreshCharts
     * on the UI thread. Progress is never published, so updateProgress stays empty.
     */
    class LoadingTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        // Espera antes de dibujar los gráficos
        protected String delayLoad(String... params) {
            try {
                // An interrupt from cancel(true) ends the sleep early and is swallowed. A
                // cancelled task does not reach onPostExecute, so refreshCharts is skipped.
                TimeUnit.SECONDS.sleep(4);
            }catch(Exception ex) {}
            return null;
        }

        protected void onLoadFinished(String result) {
            progressDialog.dismiss();
            refreshCharts();
        }

        @Override
        protected String doInBackground(String... params) {
            return delayLoad(params);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        protected void updateProgress(String... values) {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so onDestroy can dismiss it.
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.show();
            progressDialog.setMessage("Cargando datos del gráfico.\nPor favor, espere ...");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Builds one bar per hourly price, with the hour index as x and text such as "07:00 h" for
     * hour 7 as entry data.
     */
    private void loadDailyData() {

        ArrayList<BarEntry> values = new ArrayList<>();
        int hora=0;
        for (Double valorHora:priceData.getHourlyPrices()) {

            values.add(new BarEntry(hora,valorHora.floatValue(),
                    (hora<10 ? "0"+hora : hora)+":00 h"));

            hora++;
        }

        BarDataSet set1 = new BarDataSet(values, null);
        set1.setHighlightEnabled(true);
        int color=getResources().getColor(ColorRes.colorPrimaryDark);
        // There is one color per bar, all primary dark at first. The 24 slots are indexed by the
        // hour numbers from getCheapestHours, whose first three turn verdeCartel and last three
        // rojoCartel.
        int[] colors = {color, color, color, color,
                color, color, color, color,
                color, color, color, color,
                color, color, color, color,
                color, color, color, color,
                color, color, color, color};

        int[] ArryHoras=getCheapestHours();

        colors[ArryHoras[0]] = getResources().getColor(ColorRes.verdeCartel) ;
        colors[ArryHoras[1]] = getResources().getColor(ColorRes.verdeCartel);
        colors[ArryHoras[2]] = getResources().getColor(ColorRes.verdeCartel);
        colors[ArryHoras[3]] = getResources().getColor(ColorRes.rojoCartel) ;
        colors[ArryHoras[4]] = getResources().getColor(ColorRes.rojoCartel);
        colors[ArryHoras[5]] = getResources().getColor(ColorRes.rojoCartel);

        set1.setColors(colors);
        charthoy.setTouchEnabled(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        // A value text size of zero hides the numbers over the bars. With bars one x unit apart, a
        // width of 0.8 leaves a gap between neighbours.
        data.setValueTextSize(0f);
        data.setBarWidth(0.8f);
        charthoy.setData(data);

        PowerMarkerView mv = new PowerMarkerView(this, LayoutRes.marker_grafico);
        charthoy.setMarker(mv);
    }

    /**
     * The eight bars keep a fixed x order 0..7 that must match the labels in setupEuropeChart.
     * Spain gets colorPrimaryDark and the rest hora1, and each floatValue call needs that
     * country's price to be non-null.
     */
    private void loadEuropeData() {

        ArrayList<BarEntry> values = new ArrayList<>();

        values.add(new BarEntry(0f, priceData.getSpain().floatValue(),"España"));
        values.add(new BarEntry(1f, priceData.getPortugal().floatValue(),"Portugal"));
        values.add(new BarEntry(2f, priceData.getFrance().floatValue(),"Francia"));
        values.add(new BarEntry(3f, priceData.getItaly().floatValue(),"Italia"));
        values.add(new BarEntry(4f, priceData.getGermany().floatValue(),"Alemania"));
        values.add(new BarEntry(5f, priceData.getUnitedKingdom().floatValue(),"Reino Unido"));
        values.add(new BarEntry(6f, priceData.getNetherlands().floatValue(),"Paises Bajos"));
        values.add(new BarEntry(7f, priceData.getBelgium().floatValue(),"Bélgica"));


        BarDataSet set1 = new BarDataSet(values, null);
        int color=getResources().getColor(ColorRes.hora1);
        int[] colors = {getResources().getColor(ColorRes.colorPrimaryDark), color, color, color,
                color, color, color, color};

        set1.setColors(colors);
        set1.setHighlightEnabled(true);

        charteuropa.setTouchEnabled(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(0f);
        data.setBarWidth(0.8f);
        charteuropa.setData(data);

        PowerMarkerView mv = new PowerMarkerView(this, LayoutRes.marker_grafico);
        charteuropa.setMarker(mv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the window is built with it.
        PriceUtils.applyTheme(this);
        AdManager.showInterstitial(this);

        prefs = this.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.spot);

        View root=findViewById(AppIds.cabecera);
        PriceUtils.applyWindowInsets(root);

        activity=this;

        dayMode=getIntent().getStringExtra("dia");

        // Without a "dia" extra, tomorrow's prices are tried first ("M"), then today's ("H"). If
        // neither exists, dayMode stays null, but the null check below returns before dayMode is
        // read.
        if ( dayMode==null){
            priceData = PriceUtils.loadSpotPrices(PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), 1)), prefs);

            if (priceData==null){
                priceData = PriceUtils.loadSpotPrices(PriceUtils.formatDateCompact(new Date()), prefs);
                if (priceData!=null)
                    dayMode="H";
            }else{

                dayMode="M";
            }
        }else {
            // An extra other than "H" or "M" loads nothing and leads to the error dialog.
            if (dayMode.equals("H"))
            {
                priceData = PriceUtils.loadSpotPrices(PriceUtils.formatDateCompact(new Date()), prefs);
            }else if (dayMode.equals("M")){
                priceData = PriceUtils.loadSpotPrices(PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), 1)), prefs);
            }
        }

        // Without data, a non-cancelable dialog closes the screen on OK. Returning early leaves
        // loadingTask null, which onDestroy checks.
        if (priceData==null){
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Los datos aún no están disponibles, inténtelo más tarde.")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> finish())
                    .show();

            return;
        }

        // In "M" the two header figures are today and tomorrow; in "H" they are yesterday and
        // today. In both modes getSpainPrevious fills the first figure and getSpain the second.
        if (dayMode.equals("M")){
            ((TextView)findViewById(AppIds.titulo)).setText("Precio del mercado mayorista y estimación PVPC para mañana");
            ((TextView)findViewById(AppIds.precioHoyTxt)).setText("HOY");
            ((TextView)findViewById(AppIds.precioMananaTxt)).setText("MAÑANA");
            ((TextView)findViewById(AppIds.grafTitulo)).setText("Precios mayoristas para mañana (€/MWh)");
            findViewById(AppIds.estimacion).setVisibility(View.VISIBLE);

        }else if (dayMode.equals("H")){
            ((TextView)findViewById(AppIds.titulo)).setText("Precio del mercado mayorista para hoy");
            ((TextView)findViewById(AppIds.precioHoyTxt)).setText("AYER");
            ((TextView)findViewById(AppIds.precioMananaTxt)).setText("HOY");
            ((TextView)findViewById(AppIds.grafTitulo)).setText("Precios mayoristas para hoy (€/MWh)");
            findViewById(AppIds.estimacion).setVisibility(View.GONE);
        }

        // The first element of splitDecimal is the whole part, and the second is shown after a
        // decimal comma.
        String[] precioHoy= PriceUtils.splitDecimal(priceData.getSpainPrevious());
        ((TextView)findViewById(AppIds.precioHoyEntero)).setText(precioHoy[0]);
        ((TextView)findViewById(AppIds.precioHoyDecimal)).setText("," + precioHoy[1]);

        // Percentage change from the first figure to the second: 50 then 60 gives (60/50 - 1)·100
        // = 20, shown with a rising icon in red. A negative result shows a falling icon in green,
        // and a zero previous price gives an infinite or NaN Double rather than an exception.
        final Double diferencia=(((priceData.getSpain())/priceData.getSpainPrevious())-1)*100;

        if (diferencia>=0){
            ((ImageView)findViewById(AppIds.iconodif)).setImageResource(DrawableRes.ic_sube);
            ((TextView)findViewById(AppIds.difpreciovalor)).setTextColor( 0xffc00000);
        }
        else {
            ((ImageView)findViewById(AppIds.iconodif)).setImageResource(DrawableRes.ic_baja);
            ((TextView)findViewById(AppIds.difpreciovalor)).setTextColor( 0xff00c000);
        }
        ((TextView)findViewById(AppIds.difpreciovalor)).setText(PriceUtils.formatInteger(diferencia) + "%");

        String[] precioManana= PriceUtils.splitDecimal(priceData.getSpain());
        ((TextView)findViewById(AppIds.precioMananaEntero)).setText(precioManana[0]);
        ((TextView)findViewById(AppIds.precioMananaDecimal)).setText("," + precioManana[1]);

        // The estimate is built only for tomorrow; in "H" its view is hidden.
        if (dayMode.equals("M"))
            ((TextView)findViewById(AppIds.estimacion)).setText(Html.fromHtml(buildEstimationText(diferencia)));

        View btAyuda= findViewById(AppIds.boton_ayuda);
        btAyuda.setOnClickListener(v -> {
            helpDialog = createHelpDialog();
            helpDialog.show();
        });



        charthoy = findViewById(AppIds.charthoy);
        charteuropa=findViewById(AppIds.charteuropa);

        loadingTask = new LoadingTask();
        loadingTask.execute();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (backCallback!=null)
                    backCallback.onBack(activity);
                activity.finish();
            }
        });
    }

    /**
     * A screen closed during the wait, or rebuilt on rotation, dismisses its progress dialog and
     * cancels the task, so the charts are not drawn on it; the rebuilt screen starts its own.
     */
    @Override
    protected void onDestroy() {
        if (loadingTask != null) {
            loadingTask.cancel(true);
            // execute runs onPreExecute synchronously on the UI thread, so progressDialog exists
            // once the task was started.
            loadingTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Both charts read priceData, so this runs only after onCreate has loaded it.
     */
    public void refreshCharts() {
        setupDailyChart();
        loadDailyData();
        setupEuropeChart();
        loadEuropeData();
    }

    /**
     * Optional hook run on back press before finish; if none is set, back only closes the screen.
     */
    public void setBackCallback(BackCallback backCallback) {
        this.backCallback = backCallback;
    }
}
