/*
 * Renders a home-screen widget showing the price of the current hour and the next cheaper hour,
 * read from day-keyed price strings in the "GamePrefs" preferences. Every refresh, whether from
 * the system or from the custom UPDATEWIDGET broadcast, goes through onUpdate. onUpdate calls
 * buildWidgetData once and passes the same three-element result to updateWidget for each widget
 * instance. An HourPrice with a null date marks a missing slot, which updateWidget draws as a dark
 * "no data" panel. An alarm is scheduled when the first widget is enabled, rescheduled after each
 * custom broadcast, and cancelled when the last widget is removed.
 */
package com.evvivan.ahorraluz;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.res.ColorRes;
import app.res.DimenIds;
import app.res.DrawableRes;
import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.HourPrice;

import app.chart.PriceUtils;

public class LuzWidgetProvider extends AppWidgetProvider {

    /**
     * Looks up every widget id bound to this provider class and refreshes them all, so a broadcast
     * can update the widgets without the system supplying ids.
     */
    private void updateAll(Context context){
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());
        int[] ids = awm.getAppWidgetIds(cn);
        onUpdate(context, awm, ids);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The custom action refreshes all widgets and then schedules the next alarm, so each
        // firing keeps the chain going; every other action goes to the base class, which
        // dispatches onUpdate, onEnabled and onDisabled.
        if ("com.evvivan.ahorraluz.action.UPDATEWIDGET".equals(intent.getAction())) {
            updateAll(context);
            PriceUtils.scheduleWidgetAlarm(context);
        }else{
            super.onReceive(context,intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, //
                         int[] appWidgetIds) {
        SharedPreferences sets = context.getSharedPreferences(
                "GamePrefs", Context.MODE_PRIVATE);
        // Prices are computed once per call and shared by all widget instances, since they all
        // show the same data.
        Object[] widgetData = buildWidgetData(sets);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, widgetData);
        }
    }

    /**
     * Returns index 0 as the current hour's HourPrice, index 1 as the cheapest later slot and
     * index 2 as true when that slot comes from tomorrow; updateWidget casts by these positions,
     * so the order must be kept.
     */
    public Object[] buildWidgetData(SharedPreferences sets) {
        // An empty tariff preference is first saved as "Z1", so the tariff read next is not empty.
        if (PriceUtils.getStringPref(sets, "tarifa").equals(""))
            PriceUtils.savePreference(sets, "tarifa", "Z1");
        String tarifa = PriceUtils.getStringPref(sets, "tarifa");
        //Obtenemos fecha actual
        String fecha = PriceUtils.formatDateCompact(new Date());
        List<HourPrice> preciosHoras = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(sets, fecha), fecha, tarifa);
        // The hour index below assumes one entry per hour; any other count, such as no stored
        // prices for today, yields two null-date placeholders and false.
        if (preciosHoras.size() != 24) {
            return new Object[]{
                    new HourPrice(null,null,0.,0.,"Sin datos",null),
                    new HourPrice(null,null,0.,0.,"Sin datos",null),
                    false};
        }
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23 and serves directly as the list index; at 14:30, entry 14 is
        // the current hour.
        int posAhora = cal.get(Calendar.HOUR_OF_DAY);
        HourPrice actual = preciosHoras.get(posAhora);

        //Calculamos mejor precio de hoy
        Double rawPrecioMejor = 10000.;

        HourPrice mejor = null;

        //Miramos si hay algún precio mejor a partir de ahora
        int w = 0;

        // Only hours strictly after the current one count, and strict less-than keeps the earliest
        // of equal prices; at hour 20 with 0.15, 0.12 and 0.12 for hours 21 to 23, hour 22 is
        // picked.
        for (HourPrice horaPrecio : preciosHoras) {
            if ((w > posAhora) &&
                    (horaPrecio.getPrice() < rawPrecioMejor)) {
                rawPrecioMejor = horaPrecio.getPrice();
                mejor = horaPrecio;
            }
            w++;
        }

        boolean manana = false;

        //Si no hay mejor a partir de ahora, buscamos mañana
        if (mejor == null) {
            // Reached at hour 23, or when every later hour today costs 10000 or more; tomorrow's
            // key is built the same way as today's, one day ahead.
            String fechaSigDia = PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(),1));
            List<HourPrice> preciosHorasMan = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(sets, fechaSigDia), fechaSigDia, tarifa);

            //Miramos si hay algún precio mejor mañana
            for (HourPrice horaPrecio : preciosHorasMan) {
                if (horaPrecio.getPrice() < rawPrecioMejor) {
                    rawPrecioMejor = horaPrecio.getPrice();
                    mejor = horaPrecio;
                    manana = true;
                }
            }

            if (mejor == null) {
                // Neither the rest of today nor tomorrow gave a price below the 10000 starting
                // value. The current hour keeps its price; the best slot gets the placeholder
                // whose null date updateWidget reads as "no data".
                return new Object[]{
                        actual,
                        new HourPrice(null,null,0.,0.,"Sin datos",null),
                        false};
            }
        }

        return new Object[]{actual, mejor, manana};
    }

    private void updateWidget(Context context,
                              AppWidgetManager appWidgetManager, int appWidgetId, Object[] widgetData) {

        // Tapping the widget opens MainActivity; the same fixed request code and intent are used
        // for every widget instance.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1971,
                intent, PendingIntent.FLAG_IMMUTABLE );

        RemoteViews views = new RemoteViews(context.getPackageName(), //
                LayoutRes.widget);

        views.setOnClickPendingIntent(AppIds.total, pendingIntent);
        //// Actual
        DateFormat df = new SimpleDateFormat("EEE dd MMM");
        String fecha = df.format(new Date());
        // Removes any dots that the default locale puts in abbreviated day and month names.
        fecha = fecha.replace(".", "");
        views.setTextViewText(AppIds.ahora, fecha);

        HourPrice actual = (HourPrice) widgetData[0];
        HourPrice mejor = (HourPrice) widgetData[1];
        Boolean manana = (Boolean) widgetData[2];

        // A null date marks a placeholder from buildWidgetData, so the current-hour panel is
        // blanked and shows "Sin datos".
        if (actual.getDate() == null) {
            views.setInt(AppIds.lahora, "setBackgroundColor", context.getResources().getColor(ColorRes.negrotransp));
            views.setTextViewText(AppIds.horaahora, "");
            views.setViewVisibility(AppIds.iconohoy, View.INVISIBLE);
            views.setTextViewText(AppIds.precioahora, "Sin datos");
        }else {
            // The period code picks the panel colour: "V" and "P" each have their own colour, and
            // any other value falls back to the orange-named one.
            if (actual.getPeriod().equals("V"))
                views.setInt(AppIds.lahora, "setBackgroundColor", context.getResources().getColor(ColorRes.verdeCartel));
            else if (actual.getPeriod().equals("P"))
                views.setInt(AppIds.lahora, "setBackgroundColor", context.getResources().getColor(ColorRes.rojoCartel));
            else
                views.setInt(AppIds.lahora, "setBackgroundColor", context.getResources().getColor(ColorRes.naranjaCartel));
            // Builds an hour range from the first two characters of the time, which must parse as
            // an integer; a time starting "09" gives "09 - 10 h ", and one starting "23" gives "23
            // - 24 h ".
            String hora = actual.getTime();
            String horaSig = hora.substring(0,2);
            int hs = Integer.parseInt(horaSig);
            if (hs+1 < 10)
                horaSig = "0"+(hs+1);
            else
                horaSig = ""+(hs+1);

            hora = hora.substring(0,2)+" - "+horaSig+" h ";
            views.setTextViewText(AppIds.horaahora, hora);

            String precio = PriceUtils.format4Decimals(actual.getPrice());
            // Any dot produced by format4Decimals is shown as a comma.
            views.setTextViewText(AppIds.precioahora, precio.replace(".", ","));
            views.setTextViewTextSize(AppIds.precioahora,
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(DimenIds.s10));
            // Note "1" shows the euro icon, note "2" shows the danger icon, and any other note
            // hides the icon.
            if (actual.getNote().equals("1")) {
                views.setViewVisibility(AppIds.iconohoy, View.VISIBLE);
                views.setInt(AppIds.iconohoy, "setImageResource", DrawableRes.euro);
            }else if (actual.getNote().equals("2")) {
                views.setViewVisibility(AppIds.iconohoy, View.VISIBLE);
                views.setInt(AppIds.iconohoy, "setImageResource", DrawableRes.danger);
            }else{
                views.setViewVisibility(AppIds.iconohoy, View.INVISIBLE);
            }
        }


        // When there is no best slot, the panel asks the user to tap to refresh and uses the
        // smaller s6 text size instead of s10.
        if (mejor.getDate() == null) {
            views.setInt(AppIds.lmejor, "setBackgroundColor", context.getResources().getColor(ColorRes.negrotransp));
            views.setTextViewText(AppIds.mejor,"");
            views.setTextViewText(AppIds.horamejor, "");
            views.setTextViewText(AppIds.preciomejor, "Pulse para actualizar");
            views.setTextViewTextSize(AppIds.preciomejor,
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(DimenIds.s6));
            views.setViewVisibility(AppIds.iconomanana, View.INVISIBLE);
        }else {
            if (mejor.getPeriod().equals("V"))
                views.setInt(AppIds.lmejor, "setBackgroundColor", context.getResources().getColor(ColorRes.verdeCartel));
            else if (mejor.getPeriod().equals("P"))
                views.setInt(AppIds.lmejor, "setBackgroundColor", context.getResources().getColor(ColorRes.rojoCartel));
            else
                views.setInt(AppIds.lmejor, "setBackgroundColor", context.getResources().getColor(ColorRes.naranjaCartel));
            // The heading tells whether the best slot comes from tomorrow's prices.
            if (manana)
                views.setTextViewText(AppIds.mejor,"Siguiente Mejor Mañana");
            else
                views.setTextViewText(AppIds.mejor,"Siguiente Mejor");
            // Unlike the current hour, the best slot shows its raw time string followed by " h".
            views.setTextViewText(AppIds.horamejor, mejor.getTime()+" h");
            String precio = PriceUtils.format4Decimals(mejor.getPrice());
            views.setTextViewText(AppIds.preciomejor, precio.replace(".", ","));
            views.setTextViewTextSize(AppIds.preciomejor,
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(DimenIds.s10));
            if (mejor.getNote().equals("1")) {
                views.setViewVisibility(AppIds.iconomanana, View.VISIBLE);
                views.setInt(AppIds.iconomanana, "setImageResource", DrawableRes.euro);
            }else if (mejor.getNote().equals("2")){
                views.setViewVisibility(AppIds.iconomanana, View.VISIBLE);
                views.setInt(AppIds.iconomanana, "setImageResource", DrawableRes.danger);
            }else{
                views.setViewVisibility(AppIds.iconomanana, View.INVISIBLE);
            }
        }

        // Pushes the fully built views to this widget id, replacing what it showed before.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget instance is placed, starting the alarm chain that sends the
        // custom refresh broadcast.
        PriceUtils.scheduleWidgetAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is removed, so no further refresh alarms fire.
        PriceUtils.cancelWidgetAlarm(context);
    }
}
