/*
 * Keeps a list of appliances in shared preferences as one delimited string, works out what running
 * an appliance would cost at each possible start minute from hourly prices, and draws those costs
 * on a line chart. The stored string is the only shared state: each add, update and remove loads
 * the whole list, builds a changed copy and writes it all back through saveElectros.
 * computeBestWindows returns {start minute, taxed cost} string pairs and sets the appliance's
 * cheapest, dearest and current fields. plotSeries places the first pair at the appliance's
 * current time, so computeBestWindows must run on the same appliance first.
 */
package app.chart;

import android.app.Activity;
import android.content.SharedPreferences;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;

import app.schedule.Appliance;
import app.schedule.HourPrice;

public abstract class ElectroUtils {

    /**
     * X values are minute indices; they are rounded to the nearest whole minute before formatting,
     * so 1500.4 is shown as minute 1500.
     */
    static class HourAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return PriceUtils.formatMinutes(Math.round(value));
        }
    }

    /**
     * Uses the default locale with two decimals, so the decimal mark follows the device, for
     * example 0,15€ or 0.15€.
     */
    static class EuroAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%.2f€", value);
        }
    }

    /**
     * Replaces every stored appliance with the given one's id by the given one; if none matches,
     * nothing is added.
     */
    public static void updateElectro(SharedPreferences sharedPref, Appliance electro) {
        List<Appliance> electros = loadElectros(sharedPref);
        List<Appliance> newElectros = new ArrayList<>();
        for (Appliance appliance : electros) {
            // Matching keeps the replacement in the old appliance's position, so the saved order
            // does not change.
            if (appliance.getId().equals(electro.getId())) {
                newElectros.add(electro);
            } else {
                newElectros.add(appliance);
            }
        }
        saveElectros(newElectros, sharedPref);
    }

    /**
     * Drops all appliances with this id, including duplicates.
     */
    public static void removeElectro(SharedPreferences sharedPref, String id) {
        List<Appliance> electros = loadElectros(sharedPref);
        List<Appliance> newElectros = new ArrayList<>();
        for (Appliance appliance : electros) {
            if (!appliance.getId().equals(id)) {
                newElectros.add(appliance);
            }
        }
        // An id that is not stored leaves the list as it was, and it is still written back.
        saveElectros(newElectros, sharedPref);
    }

    /**
     * Records are split on "@@" and fields on "##": id, name, then three integers. A
     * malformed record is skipped; the others are still loaded and sorted.
     */
    public static List loadElectros(SharedPreferences sharedPref) {
        List<Appliance> electros = new ArrayList<>();
        // An empty stored string means no appliances, and an empty list is returned.
        String stored = PriceUtils.getStringPref(sharedPref, "electros");
        if (!stored.equals("")) {
            try {
                // String.split drops trailing empty pieces, so a closing "@@" adds no record; a
                // record with fewer than five fields throws on indexing and is skipped by the
                // inner catch.
                String[] splitted = stored.split("@@");
                for (int i = 0; i < splitted.length; i++) {
                    try {
                        String[] parts = splitted[i].split("##");
                        // The third to fifth fields go to the constructor as integers in stored
                        // order; any non-numeric field throws NumberFormatException and only that
                        // record is lost.
                        Appliance appliance = new Appliance(parts[0], parts[1],Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                        electros.add(appliance);
                    } catch (Exception malformed) {}
                }
                // The list is sorted by id on every load, so an appliance that addElectro appended
                // at the end takes its sorted place on the next load.
                Collections.sort(electros, idComparator);
            } catch (Exception ignored) {}
        }
        return electros;
    }

    /**
     * Applies fixed styling; markMidnight adds a dashed line at minute 1440, the boundary
     * between today and tomorrow.
     */
    public static void styleChart(LineChart lineChart, Activity activity, boolean markMidnight, boolean showValues, String title) {

        // Dark mode only darkens the backgrounds and lightens the text; the rest of the styling is
        // the same in both modes.
        boolean isDark = PriceUtils.isDarkMode(activity);

        // fitScreen clears any zoom or pan left from an earlier plot before the chart is styled
        // again.
        lineChart.fitScreen();
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setDrawGridBackground(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        if (isDark) {
            lineChart.setBackgroundColor(0xff424242);
            lineChart.setGridBackgroundColor(0xff555555);
        }

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new HourAxisFormatter());
        // Passing true forces exactly seven evenly spaced labels, whatever minute range is shown.
        xAxis.setLabelCount(7, true);

        if (markMidnight) {

            LimitLine zeroLine = new LimitLine(1440f, "");
            zeroLine.setLineWidth(2f);
            zeroLine.enableDashedLine(10f, 10f, 0f);
            zeroLine.setLineColor(0xff5d4037);
            xAxis.addLimitLine(zeroLine);
        }

        if (isDark) {
            xAxis.setTextColor(0xffd7ccc8);
        }

        YAxis yAxis = lineChart.getAxisLeft();

        yAxis.setLabelCount(8, false);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setSpaceTop(15f);
        yAxis.setTextSize(14f);
        // showValues hides or shows the euro labels on both the left and the right axis.
        yAxis.setDrawLabels(showValues);
        yAxis.setValueFormatter(new EuroAxisFormatter());
        if (isDark) {
            yAxis.setTextColor(0xffd7ccc8);
        }
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextSize(14f);
        rightAxis.setDrawLabels(showValues);
        rightAxis.setValueFormatter(new EuroAxisFormatter());
        if (isDark) {
            rightAxis.setTextColor(0xffd7ccc8);
        }

        // The custom legend replaces the generated one, so only this entry shows even though
        // plotSeries gives its data set no label.
        LegendEntry costs = new LegendEntry("Coste " + title, Legend.LegendForm.SQUARE, 15f, 2f, null, activity.getResources().getColor(ColorRes.rojo));

        lineChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        lineChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        lineChart.getLegend().setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineChart.getLegend().setDrawInside(false);
        lineChart.getLegend().setCustom(new LegendEntry[]{costs});
        lineChart.getLegend().setEnabled(true);
        lineChart.getLegend().setTextSize(15f);
        if (isDark) {
            lineChart.getLegend().setTextColor(0xffd7ccc8);
        }

    }

    /**
     * Returns null when the run cannot fit (type "F") or when any exception is thrown; otherwise
     * it returns one pair per start minute that fits and sets type "P" for zero power or "N"
     * otherwise.
     */
    public static List computeBestWindows(Appliance appliance, List todayPrices, List tomorrowPrices) {
        List<String[]> computed = new ArrayList<>();
        try {
            double powerWatts;
            // Start minutes are counted from PriceUtils.minutesOfDay(null) plus one, and each
            // candidate start is one minute apart.
            int offset = PriceUtils.minutesOfDay(null) + 1;
            int durationMinutes;
            double timePrice, cost, iva;
            boolean tomorrowNotPublished = false;
            // Tomorrow counts as published only with exactly 24 hourly prices; any other size is
            // treated as unpublished for the fit check.
            if (tomorrowPrices.size() == 24) {
                tomorrowNotPublished = false;
            } else {
                tomorrowNotPublished = true;
            }
            // Duration is counted in hours and each delay slot as five minutes: 2 hours with 3
            // slots gives 135 minutes.
            durationMinutes = (appliance.getDuration() * 60) + (appliance.getDelaySlots() * 5);
            // Rejects a run that would end past minute 1439 without tomorrow's prices, or past
            // 2879 with them; a run from offset ends at offset + durationMinutes - 1.
            if ((tomorrowNotPublished && offset + durationMinutes > 1440) || (!tomorrowNotPublished && offset + durationMinutes > 2880))  {
                // Type "F" is set only here, so a caller can tell this null apart from the null
                // returned on an exception.
                appliance.setType("F");
                return null;
            }
            iva = PriceUtils.getIva();
            powerWatts = Double.parseDouble("" + appliance.getPower());
            // With zero power the search uses a one-watt load; costs scale linearly with power, so
            // the ranking of starts does not change.
            if (powerWatts == 0) {
                appliance.setType("P");
                powerWatts = 1d;
            } else {
                appliance.setType("N");
            }
            // One price per minute: today at 0..1439, tomorrow at 1440..2879
            List<Double> dailyPrices = new ArrayList<>();

            for (int i = 0; i < todayPrices.size(); i++) {
                // The hour is read from the first two characters, so "13:00" starts at minute 780.
                // add(index, value) needs the index to be no greater than the size, so the hours
                // must arrive in order from 00 with none missing; otherwise the exception leads to
                // a null result.
                int pricefrom = (Integer.parseInt(((HourPrice) todayPrices.get(i)).getTime().substring(0, 2)) * 60);
                for (int j = 0; j < 60; j++) {
                    dailyPrices.add(pricefrom + j, ((HourPrice) todayPrices.get(i)).getPrice());
                }
            }
            for (int i = 0; i < tomorrowPrices.size(); i++) {
                // Tomorrow's minutes only land at 1440 onward if today filled exactly 1440 entries
                // before this loop.
                int pricefrom = (Integer.parseInt(((HourPrice) tomorrowPrices.get(i)).getTime().substring(0, 2)) * 60) + 1440;
                for (int j = 0; j < 60; j++) {
                    dailyPrices.add(pricefrom + j, ((HourPrice) tomorrowPrices.get(i)).getPrice());
                }
            }

            String[] best = {"0", "0"};
            String[] worst = {"0", "0"};
            // The starting values are passed on the first window, so best and worst are set at
            // once; strict comparisons keep the earliest start when costs tie.
            double bcost = 1000000d;
            double wcost = -1d;

            // Each start is tried up to the last one whose run still fits: with 2880 minutes and a
            // 135-minute run, the last start is 2745, running through minute 2879.
            for (int i = offset; i <= dailyPrices.size() - durationMinutes; i++) {
                cost = 0d;
                for (int j = i; j < i + durationMinutes; j++) {
                    timePrice = dailyPrices.get(j);
                    // Each minute adds price times kilowatts divided by 60: a price of 0.15 at
                    // 2000 W adds 0.15 × 2 / 60 = 0.005.
                    cost += timePrice * (powerWatts / 1000d) / 60d;
                }
                // Tax is applied once to the summed cost, so an IVA of 21 multiplies it by 1.21;
                // best and worst are ranked on the untaxed cost.
                Double computedCost   = (iva / 100d + 1d) * cost;
                String[] currentCost = {"" + i, "" + computedCost};
                computed.add(currentCost);
                if (cost < bcost) {
                    best = currentCost;
                    bcost = cost;
                }
                if (cost > wcost) {
                    worst = currentCost;
                    wcost = cost;
                }
            }
            // If no start fitted, best and worst stay {"0","0"}, so both times and both costs are
            // set to zero.
            appliance.setMinTime(Integer.parseInt(best[0]));
            appliance.setMinCost(Double.parseDouble(best[1]));
            appliance.setMaxTime(Integer.parseInt(worst[0]));
            appliance.setMaxCost(Double.parseDouble(worst[1]));
            // The current cost is the window that starts at offset, that is, a run started one
            // minute after the current minute; it is zero when no window fitted.
            appliance.setCost(computed.isEmpty() ? 0.0d : Double.parseDouble(computed.get(0)[1]));
            // plotSeries uses this value as the x of the first entry, so it must match the first
            // start in the returned list.
            appliance.setCurrentTime(offset);
        } catch (Exception none) {
            return null;
        }
        return computed;
    }

    public static void addElectro(SharedPreferences sharedPref, Appliance electro) {

        List<Appliance> electros = loadElectros(sharedPref);
        // The id is always set here, replacing any id the caller gave the appliance.
        electro.setId(randomId());

        electros.add(electro);
        saveElectros(electros, sharedPref);
    }

    public static String randomId() {
        // nextDouble lies in [0,1), so the result runs from 1000000000 to 9999999998 and always
        // has ten digits.
        long randomId = (long)(new Random().nextDouble()*(9999999999L-1000000000L)) + 1000000000L;
        return "" + randomId;
    }

    public static Appliance findElectro(SharedPreferences sharedPref, String id) {

        Appliance electro;
        List<Appliance> electros = loadElectros(sharedPref);
        // Because the list is loaded sorted, the first match in id order is returned if ids
        // repeat.
        for (Appliance appliance : electros) {
            if (appliance.getId().equals(id)) {
                electro = appliance;
                return electro;
            }
        }
        // A blank Appliance, not null, is returned when no id matches.
        return new Appliance();
    }

    public static void saveElectros(List electros, SharedPreferences sharedPref) {

        StringBuilder stored = new StringBuilder();
        for (Appliance electro: (List<Appliance>) electros) {
            // No separator is added here, so the "@@" and "##" delimiters that loadElectros splits
            // on must come from each appliance's toString().
            stored.append(electro.toString());
        }
        // An empty list saves an empty string, which loadElectros reads back as no appliances.
        PriceUtils.savePreference(sharedPref, "electros", stored.toString());
    }

    /**
     * Ids are compared as strings; ids from randomId all have ten digits, so for them this order
     * matches numeric order.
     */
    public static final Comparator idComparator = (Comparator<Appliance>) (e1, e2) -> e1.getId().compareTo(e2.getId());

    public static void plotSeries(Activity activity, List costs, LineChart chart, boolean showCost, Appliance electro) {

        boolean isDark = PriceUtils.isDarkMode(activity);

        ArrayList<com.github.mikephil.charting.data.Entry> aggregateValues = new ArrayList<>();

        // Entries start at the current time set by computeBestWindows and go up by one per window,
        // so each entry's x equals its start minute.
        int i = electro.getCurrentTime();
        for (String[] window : (List<String[]>) costs) {
            Double price = Double.parseDouble(window[1]);
            // The {start minute, taxed cost} pair is attached to the entry, and TimeMarkerView
            // reads the time back from it.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(i, price.floatValue(), window);
            aggregateValues.add(entry);
            i++;
        }

        // Aggregate series
        LineDataSet aggregateDataSet = new com.github.mikephil.charting.data.LineDataSet(aggregateValues, null);
        aggregateDataSet.setDrawCircles(false);
        aggregateDataSet.setLineWidth(2f);
        aggregateDataSet.setColor(activity.getResources().getColor(ColorRes.naranja));
        aggregateDataSet.setDrawValues(false);
        aggregateDataSet.setDrawHorizontalHighlightIndicator(true);
        aggregateDataSet.setHighlightEnabled(true);
        // The drawable fills the area under the cost line.
        aggregateDataSet.setFillDrawable(ContextCompat.getDrawable(activity, DrawableRes.gradient_autoconsumo));
        aggregateDataSet.setDrawFilled(true);
        if (isDark) {
            aggregateDataSet.setHighLightColor(activity.getResources().getColor(ColorRes.azul2));
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(aggregateDataSet);

        LineData lineData = new com.github.mikephil.charting.data.LineData(dataSets);

        // setData replaces any series plotted earlier, and invalidate then forces a redraw.
        chart.setData(lineData);
        // A new marker is created on every plot; showCost controls whether the cost line shows.
        com.github.mikephil.charting.components.MarkerView mv = new TimeMarkerView(activity, LayoutRes.marker_grafico, showCost);

        chart.setMarker(mv);
        chart.invalidate();

    }
}
