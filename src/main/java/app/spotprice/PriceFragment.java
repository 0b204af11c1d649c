/*
 * Shows a summary of today's hourly prices, with the current hour, the next cheapest hour and the
 * price spread, and lets the user set an alert on that cheapest hour. onCreate reads the
 * preferences and the arguments. onCreateView takes the HourPrice lists from the host MainActivity
 * and computes the current slot, the average, the extremes and the best slot. onViewCreated fills
 * the panels and wires the spot buttons, which onResume later refreshes. Alerts live in the
 * "notis" preference as an ordered string that updateAlarmList renders. Spot data is stored per
 * day under "<date>_SPOT": SpotFetchTask downloads tomorrow's and enableSpotButton updates the
 * button on the main thread.
 */
package app.spotprice;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evvivan.ahorraluz.MainActivity;
import com.evvivan.ahorraluz.SpotActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import com.evvivan.ahorraluz.R;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.HourPrice;

import app.chart.AdManager;
import app.chart.PriceUtils;
import app.chart.TaxedMarkerView;

public class PriceFragment extends Fragment {
	/**
	 * Cheapest slot after the current hour today; if none exists, tomorrow's cheapest slot, with
	 * bestIsTomorrow set.
	 */
	HourPrice bestSlot = null;
	/**
	 * Entry of todayPrices at the index equal to the current hour of the day.
	 */
	HourPrice currentSlot = null; 
	String tariff;
	Double averagePrice = 0.0;
	Double maxPrice = 0.0;
	/**
	 * Starts at 10000 so the first real price, if lower, replaces it; onCreateView resets all
	 * these aggregates on each view creation so sums do not build up.
	 */
	Double minPrice = 10000.0;
	boolean bestIsTomorrow = false;
	/**
	 * Raw lists of HourPrice, replaced by the host activity's lists in onCreateView.
	 */
	List todayPrices = new ArrayList();
	List tomorrowPrices = new ArrayList();
	SharedPreferences prefs;
	Button spotTodayButton;
	Button spotTomorrowButton;

	
	/**
	 * Sets up a 24-bar chart with fixed axes and no interaction. Touch is switched off here, and
	 * populateChart switches it back on afterwards, so styleChart must run first or the marker
	 * never shows.
	 */
	private void styleChart(BarChart chart, Double average) {
		boolean isDarkMode = PriceUtils.isDarkMode(activity);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setMaxVisibleValueCount(60);
        if (isDarkMode) {
            chart.setBackgroundColor(0xFF424242);
            chart.setGridBackgroundColor(0xFF555555);
        }
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); //one value per row
        xAxis.setDrawLabels(true);
		 if (isDarkMode) {
		   	   xAxis.setTextColor(0xFFD7CCC8);
	   }

        // Bars are placed at x = 0..23, so the formatter maps each index to its two-digit hour
        // label, e.g. x = 7 shows "07".
        xAxis.setLabelCount(24);
        String[] labels = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
                "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));


                YAxis leftAxis = chart.getAxisLeft();
                leftAxis.setLabelCount(8, false);


        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(10f);
                // Both axes start at zero so bar heights stay proportional to price.
                leftAxis.setAxisMinimum(0f);

        if (isDarkMode) {
          	   leftAxis.setTextColor(0xFFD7CCC8);
       }

        // Dashed horizontal line at the day's average price, with an empty label.
        LimitLine ll = new LimitLine(average.floatValue(),  "");
		  ll.setLineWidth(2f);
		  ll.enableDashedLine(10f, 10f, 0f);
		  ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
		  ll.setTextSize(10f);
                ll.setYOffset(5);
                
              if (isDarkMode) {
                 ll.setLineColor(0xFFD7CCC8);
                 ll.setTextColor(0xFFD7CCC8);
              } else {
                 ll.setLineColor(0xFF0F154E);
                 ll.setTextColor(0xFF0F154E);
              }
              
                leftAxis.addLimitLine(ll);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(10f);
                rightAxis.setAxisMinimum(0f);

        if (isDarkMode) {
          	   rightAxis.setTextColor(0xFFD7CCC8);
       }
        Legend l = chart.getLegend();
        // Single dataset with a null label, so the legend is hidden.
        l.setEnabled(false);
	}

	/**
	 * Builds a new full-screen dialog with today's chart and, when data exists, tomorrow's. Each
	 * bar's colour comes from its period: "P" gives the red resource, "V" gives green, and
	 * anything else gives orange. The average is the plain sum divided by the number of hours.
	 */
	private Dialog createChartDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		chartDialog = new Dialog(getActivity(), R.style.AppFullScreenTheme);
  		View view = inflater.inflate(LayoutRes.grafico, null);
      	RelativeLayout contenedorpublicidad = view.findViewById(AppIds.publiGrafico);
      	AdManager.showBanner(getActivity(), contenedorpublicidad);

		BarChart chartHoy = view.findViewById(AppIds.charthoy);
		BarChart chartMañana = view.findViewById(AppIds.chartmanana);
		FloatingActionButton fab = view.findViewById(AppIds.volver);
		List data = new ArrayList();
		List dataMañana = new ArrayList();
		int[] colors = new int[24];
		int[] colorsMañana = new int[24];
		Double average = 0.0;
		double averageMañana = 0;
		int i = 0;
		// The colour arrays hold 24 slots, and i advances once per entry, keeping colors aligned
		// with data.
		for(Iterator it = todayPrices.iterator(); it.hasNext();) {
			HourPrice hourPrice = (HourPrice) it.next();
			average = average + hourPrice.getPrice();
			data.add(hourPrice.getPrice());
				if (hourPrice.getPeriod().equals("P"))
					colors[i] = ColorRes.rojoCartel;
				else if (hourPrice.getPeriod().equals("V"))
					colors[i] = ColorRes.verdeCartel;
				else
					colors[i] = ColorRes.naranjaCartel;
			i++;
		}
		int totalhours = todayPrices.size();
		// Guards against dividing by zero on an empty list; the average then stays 0.0.
		if (todayPrices.size() > 0)
			average = average / totalhours;

		TextView preciomedioValorText = view.findViewById(AppIds.preciomediovalor);
		// Prices are shown with a decimal comma, e.g. "0.1234" becomes "0,1234".
		setTextIfNotNull(preciomedioValorText, PriceUtils.format4Decimals(average).replace(".", ","));

		if (tomorrowPrices.size() > 0) {
			i = 0;
			for(Iterator it = tomorrowPrices.iterator(); it.hasNext();) {
				HourPrice hourPriceMañana = (HourPrice) it.next();
				averageMañana = averageMañana + hourPriceMañana.getPrice();
				dataMañana.add(hourPriceMañana.getPrice());
				if (hourPriceMañana.getPeriod().equals("P"))
					colorsMañana[i] = ColorRes.rojoCartel;
				else if (hourPriceMañana.getPeriod().equals("V"))
					colorsMañana[i] = ColorRes.verdeCartel;
				else
					colorsMañana[i] = ColorRes.naranjaCartel;
				i++;
				}
				int totalhoursMañana = tomorrowPrices.size();
				if (tomorrowPrices.size() > 0)
					averageMañana = averageMañana/ totalhoursMañana;

			TextView preciomedioValorMañanaText = view.findViewById(AppIds.preciomediomanvalor);
			setTextIfNotNull(preciomedioValorMañanaText, PriceUtils.format4Decimals(averageMañana).replace(".", ","));
		}
		else {
			// With no prices for tomorrow, its whole section is hidden.
			View layout = view.findViewById(AppIds.linearmanana);
			layout.setVisibility(View.GONE);
		}

		styleChart(chartHoy, average);
		populateChart(chartHoy, data, colors,false);
		if (averageMañana!= 0) { // only show tomorrow's chart when its prices are available
			styleChart(chartMañana, averageMañana);
			populateChart(chartMañana, dataMañana, colorsMañana,true);
		}

		
		// The lambda reads the chartDialog field assigned above, so the button closes this dialog.
		fab.setOnClickListener(v -> chartDialog.cancel());
		chartDialog.setContentView(view);
		return chartDialog;
	}
	
	/**
	 * Set by createChartDialog on each chart-button click.
	 */
	private Dialog chartDialog;
	/**
	 * Host activity captured in onCreate; styleChart, the fetch task and onViewCreated rely on it
	 * being set.
	 */
	private Activity activity;

	/**
	 * Turns each price into a bar at x = index, carrying an hour label as the entry's data, e.g.
	 * index 7 gives "07:00 h" and index 14 gives "14:00 h". The colors are passed with a Context,
	 * which the chart library reads as colour resource ids and resolves.
	 */
	private void populateChart(BarChart chart, List data, int[] colors, boolean isTomorrow) {
		ArrayList chartEntries = new ArrayList();
		Integer i = 0;
		// Read once, so every bar is compared against the same hour.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (Iterator it = data.iterator(); it.hasNext(); i++) {
			Double price = (Double) it.next();
			if (i == hour && !isTomorrow) {
				// only the current hour of today gets the arrow icon
				Drawable d = getResources().getDrawable(DrawableRes.ic_keyboard_arrow_down_black_24dp);
				chartEntries.add(new BarEntry(i, price.floatValue(), d, ""+((i<10) ? ("0"+i) :i)+":00 h"));
			}
			else
				chartEntries.add(new BarEntry(i, price.floatValue(), ""+((i<10) ? ("0"+i) :i)+":00 h"));
		}

		BarDataSet datos = new BarDataSet(chartEntries,null);
		datos.setDrawIcons(true);
		datos.setColors(colors, getContext());
		datos.setHighlightEnabled(true);
		chart.setTouchEnabled(true);
		ArrayList datasets = new ArrayList();
		datasets.add(datos);
		BarData barData = new BarData(datasets);
		// Zero text size hides the value printed on each bar.
		barData.setValueTextSize(0f);
		barData.setBarWidth(0.8f);
		chart.setData(barData);
		// The marker shows on the highlighted bar, which is why highlighting and touch are enabled
		// just above.
		TaxedMarkerView mv = new TaxedMarkerView(getContext(), LayoutRes.marker_grafico);
		chart.setMarker(mv);
	}

    /**
     * A null value leaves the text from the layout in place, so the calls below that pass null
     * change nothing. The field itself must not be null.
     */
    private void setTextIfNotNull(TextView field, String val) {
		if (val != null)
			field.setText(val);
		return;
	}
 
	/**
	 * Each button is first disabled, then enabled only if stored spot data exists for its date.
	 * When online and both preference checks pass, the check time is saved before the fetch
	 * starts, and only tomorrow's data is requested.
	 */
	private void refreshSpotButtons() {
		spotTodayButton.setEnabled(false);
	   	if (hasSpotData(PriceUtils.formatDateCompact(new Date()), prefs) )
		 	spotTodayButton.setEnabled(true);
		spotTomorrowButton.setEnabled(false);
		if (hasSpotData(PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(),1)), prefs) )
			spotTomorrowButton.setEnabled(true);
		if (PriceUtils.isOnline(activity)) {
			if (PriceUtils.canCheckSpot(prefs) && PriceUtils.isSpotCheckDue(prefs)) {
				PriceUtils.savePreference(prefs,"ultimoCheckSpot",""+new Date().getTime());
				String[] values = {PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(),1))};
				new SpotFetchTask().execute(values);
			}
		}
	}
	

	/**
	 * Downloads one day's spot data in the background. The reply is handed to onPostExecute
	 * through the response field, not through the return value, which is always null.
	 */
	class SpotFetchTask extends AsyncTask<String, String, String> {
	    String day = "";
		String response  = "";
	    @Override
	    protected String doInBackground(String... values) {
	       day = values[0];
			// An empty day leaves response empty, so nothing is saved, though onPostExecute still
			// runs.
			if (day.equals("")) return null;
	    	try {
	    		URL url;
				String finalurl;
	    		// A non-empty remote config value wins; otherwise the URL base comes from the
	    		// string resource. The compact date is appended to it.
	    		String baseurl = FirebaseRemoteConfig.getInstance().getString("urlSPOT");
				if ((baseurl == null)||(baseurl.length() == 0))
					baseurl = activity.getResources().getString(R.string.URL_BASE_SPOT);
				finalurl = baseurl+day;
	    		url = new URL(finalurl);
	    		// Only the first line of the reply is kept. If the stream is empty, readLine
	    		// returns null and the text "null" is appended, which onPostExecute then ignores.
	    		// The reader is closed even when the read fails.
	    		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
	    			response+=reader.readLine();
	    		}
	    	} catch(Exception e) {
	    		Log.e("ahorraluz","error Spot dataurl: "+e.toString());
				PriceUtils.removePreference(prefs,day+"_SPOT");
	    	}
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String s) {
			// Saves only a real first line, skipping an empty reply and the "null" text appended
			// for an empty stream.
			if (response.length() > 0) {
				if (!response.equals("null"))
					PriceUtils.saveSpotData(response,day, prefs);
			}
			enableSpotButton(day);
	    }

	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(LayoutRes.tab_resumen, container, false);

		bestSlot = null;
		currentSlot = null;
		averagePrice = 0.0;
		maxPrice = 0.0;
		minPrice = 10000.0;
		bestIsTomorrow = false;

		// The host must be a MainActivity; the fragment shares its lists rather than keeping its
		// own.
		todayPrices = ((MainActivity)getActivity()).getTodayPrices();
		tomorrowPrices = ((MainActivity)getActivity()).getTomorrowPrices();
		if (todayPrices.size() == 0) { // no prices loaded yet
			((MainActivity) getActivity()).reloadPrices();
			return v;
		}
		Calendar rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int index = 0;
		Double bestPrice = 10000.0;
		// Assumes the list is indexed by hour, with one entry per hour starting at 00.
		currentSlot = (HourPrice)todayPrices.get(hour);
		for(Iterator it = todayPrices.iterator(); it.hasNext();) {
			HourPrice hp = (HourPrice)it.next();
			averagePrice = averagePrice + hp.getPrice();
			// Only hours strictly after the current one count, and a strict < keeps the earliest
			// of equal prices. E.g. at hour 14, indexes 15..23 are compared; at hour 23 none
			// qualify, so the search moves to tomorrow.
			if (index> hour && hp.getPrice() < bestPrice) {
				bestPrice = hp.getPrice();
				bestSlot = hp;
			}
			if (hp.getPrice() > maxPrice)
				maxPrice = hp.getPrice();
			if (hp.getPrice() < minPrice)
				minPrice = hp.getPrice();
			index++;
		}

		if (todayPrices.size() > 0)
			averagePrice = averagePrice / todayPrices.size();

		if (bestSlot == null) {
			// If in the remaining day there is no offer, look for tomorrow's minimum.
			for(Iterator it = tomorrowPrices.iterator(); it.hasNext();) {
				HourPrice hp = (HourPrice)it.next();
				if (hp.getPrice() < bestPrice) {
					bestPrice = hp.getPrice();
					bestSlot = hp;
					bestIsTomorrow = true;
				}
			}
		}

		FloatingActionButton fab = v.findViewById(AppIds.grafHoy);
		fab.setOnClickListener(view1 -> {
        		// A new dialog is built on every click, so it reflects the current lists.
        		chartDialog = createChartDialog();
        		chartDialog.show();
      		}
		);

		ImageView eliminarAvisos = v.findViewById(AppIds.eliminaravisos);
		eliminarAvisos.setOnClickListener(view -> {
				// Clearing "notis" removes every alert, then the list fragment's checks and the
				// alarm section are refreshed to match.
				PriceUtils.savePreference(prefs,"notis","");
				ListingFragment listingFragment = (ListingFragment)  ((MainActivity) getActivity()).getTodayFragment();
        		if (listingFragment!=null) listingFragment.restoreCheckedItems();
				Toast.makeText(getActivity(), "Todos los avisos eliminados",  Toast.LENGTH_LONG).show();
				updateAlarmList();
		});

		RelativeLayout espanelMejor = v.findViewById(AppIds.lmejor);
		espanelMejor.setOnClickListener(view -> {
			if (bestSlot != null) {
				// "notis" holds entries split by "#", each "date;time;price;", with the date as a
				// number and the time starting with a two-digit hour.
				String notis = ""+PriceUtils.getStringPref(prefs, "notis");
				boolean cargado = false;
				StringTokenizer cadenanot = new StringTokenizer(notis, "#");
				Double precio = bestSlot.getPrice();
				// The "date;time;" prefix is the key for spotting an existing alert for this slot.
				String fecha = bestSlot.getDate() + ";" + bestSlot.getTime() + ";";
				long fechamejorlong = Long.parseLong(bestSlot.getDate());
				// Hour from the first two characters of the time, e.g. "09:00" gives 9.
				int horamejor = Integer.parseInt(bestSlot.getTime().substring(0, 2));
				if (!notis.contains(fecha)) { // no alert yet for this slot
					String notisfinal = "";
					while (cadenanot.hasMoreTokens()) {
						// alerts are kept ordered by date and hour
						String tramo = cadenanot.nextToken();
						StringTokenizer precios = new StringTokenizer(tramo, ";");
						long fechatramolong = Long.parseLong(precios.nextToken());
						int horatramo = Integer.parseInt(precios.nextToken().substring(0, 2));
						// Dates compare as numbers, then hours. E.g. existing same-day entries at
						// 08 and 20 with a new one at 15: 08 is copied, and at 20 the new entry is
						// written first, then 20.
						if ( (fechatramolong> fechamejorlong) || ((fechatramolong == fechamejorlong) && (horatramo > horamejor) ) ) {
							// insert the new alert before the first later one
							if (cargado==false) {
								// The price is stored truncated to an int, e.g. 12.7 becomes 12.
								notisfinal += fecha + precio.intValue() + ";";
								notisfinal += "#";
								cargado = true;
							}
							notisfinal += tramo + "#";
						} else {
							notisfinal += tramo + "#";
						}
					}
					if (cargado==false) { 
						// later than every existing alert: append it at the end
						notisfinal += fecha + precio.intValue()+";";
						notisfinal += "#";
						cargado = true;
					}
					notis = notisfinal;
					Toast.makeText(getActivity(), ""+"AVISO creado para "+((bestIsTomorrow == false)? "hoy":"mañana")+" "+bestSlot.getTime()+" h",  Toast.LENGTH_LONG).show();
					PriceUtils.savePreference(prefs, "notis",notis);
					MainActivity mainActivity = ((MainActivity) getActivity());
					// Only today's alerts appear in the today list fragment, so it is refreshed
					// only then.
					if ((mainActivity!=null)&&(!bestIsTomorrow)) {
						ListingFragment listingFragment = (ListingFragment) mainActivity.getTodayFragment();
	    				if (listingFragment!=null) listingFragment.restoreCheckedItems();
					}
					
					updateAlarmList();
				} else {
					Toast.makeText(getActivity(), ""+"Ya tiene un AVISO creado para "+((bestIsTomorrow == false)? "hoy":"mañana")+" "+bestSlot.getTime()+" h",  Toast.LENGTH_LONG).show();
				}
			}
		}); // SetOnclick mejor

		return v;
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		 // Without prices the view has no spot buttons to refresh.
		 if (spotTodayButton != null)
			 refreshSpotButtons();
		}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// With no prices, nothing is filled and the spot buttons stay null.
		if (todayPrices.size() == 0) 
  		return;

		RelativeLayout espanelAhora = getView().findViewById(AppIds.lahora);
		// Panel colour follows the same period mapping as the chart: "V" green, "P" red, anything
		// else orange.
		if (currentSlot.getPeriod().equals("V"))
			espanelAhora.setBackgroundColor(activity.getResources().getColor(ColorRes.verdeCartel));
		else if (currentSlot.getPeriod().equals("P"))
			espanelAhora.setBackgroundColor(activity.getResources().getColor(ColorRes.rojoCartel));
		else
			espanelAhora.setBackgroundColor(activity.getResources().getColor(ColorRes.naranjaCartel));


		TextView ahoratexto = getView().findViewById(AppIds.ahora);
		setTextIfNotNull(ahoratexto, null);
		
		TextView horaahora = getView().findViewById(AppIds.horaahora);
		setTextIfNotNull(horaahora, PriceUtils.formatDate(new Date(),"HH:mm")+ " h");
		
		TextView preciotexto = getView().findViewById(AppIds.precioahora);
		setTextIfNotNull(preciotexto,PriceUtils.format4Decimals(currentSlot.getPrice()).replace(".", ","));
		ImageView images = getView().findViewById(AppIds.iconohoy);
		// Note "1" shows the euro icon and "2" the danger icon; any other value hides the image.
		if (currentSlot.getNote().equals("1"))
			images.setBackgroundResource(DrawableRes.euro);
		else if (currentSlot.getNote().equals("2"))
			images.setBackgroundResource(DrawableRes.danger);
			else
			images.setVisibility(View.INVISIBLE);

		// With no best slot, the panel keeps its layout defaults.
		if (bestSlot != null) {
			RelativeLayout espanelMejor = getView().findViewById(AppIds.lmejor);
			if (bestSlot.getPeriod().equals("V"))
				espanelMejor.setBackgroundColor(activity.getResources().getColor(ColorRes.verdeCartel));
			else if (bestSlot.getPeriod().equals("P"))
				espanelMejor.setBackgroundColor(activity.getResources().getColor(ColorRes.rojoCartel));
			else
				espanelMejor.setBackgroundColor(activity.getResources().getColor(ColorRes.naranjaCartel));
			if (bestIsTomorrow)
				setTextIfNotNull((TextView) getView().findViewById(AppIds.mejor),  "Siguiente Mejor Mañana");
			else
		 		setTextIfNotNull((TextView) getView().findViewById(AppIds.mejor),  "Siguiente Mejor");
			TextView horamejor = getView().findViewById(AppIds.horamejor);
			setTextIfNotNull(horamejor, bestSlot.getTime()+" h");
			TextView preciomejor = getView().findViewById(AppIds.preciomejor);
			setTextIfNotNull(preciomejor, PriceUtils.format4Decimals(bestSlot.getPrice()).replace(".", ","));
			ImageView imagesmejor = getView().findViewById(AppIds.iconomanana);
			if (bestSlot.getNote().equals("1"))
				imagesmejor.setBackgroundResource(DrawableRes.euro);
			else if (bestSlot.getNote().equals("2"))
				imagesmejor.setBackgroundResource(DrawableRes.danger);
			else
				imagesmejor.setVisibility(View.INVISIBLE);
		}

		TextView preciomediotextovalor = getView().findViewById(AppIds.preciomedio);
		setTextIfNotNull(preciomediotextovalor, null);
		
		TextView preciomediovalor = getView().findViewById(AppIds.preciomediovalor);
		setTextIfNotNull(preciomediovalor, PriceUtils.format4Decimals(averagePrice).replace(".", ","));

		TextView difpreciotextovalor = getView().findViewById(AppIds.difprecio);
		setTextIfNotNull(difpreciotextovalor, null);

		TextView difpreciovalor = getView().findViewById(AppIds.difpreciovalor);
		// Spread as a percentage of the minimum, e.g. max 0.30 and min 0.12 give (2.5 − 1) × 100 =
		// 150 %.
		setTextIfNotNull(difpreciovalor, PriceUtils.formatInteger((((maxPrice/ minPrice)-1)*100)).replace(".", ",")+" %");
		updateAlarmList();

		// Spot buttons are assigned only when prices exist; onResume refreshes them only then.
		spotTodayButton = v.findViewById(AppIds.spotHoy);
		spotTodayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasSpotData(PriceUtils.formatDateCompact(new Date()),prefs) ) {
					Intent intent = new Intent(activity,SpotActivity.class);
					intent.putExtra("dia","H");
					startActivity(intent);
				}
			}
		});

		spotTomorrowButton = v.findViewById(AppIds.spotManana);
		spotTomorrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasSpotData(PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(),1)),prefs) ) {
					Intent intent = new Intent(activity,SpotActivity.class);
					intent.putExtra("dia","M");
					startActivity(intent);
				}
			}
		});

		// The notice for exact-alarm permission shows only while such alarms cannot be scheduled;
		// tapping it opens the system screen to grant it.
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		if (PriceUtils.canScheduleExactAlarms(alarmManager)) {
			v.findViewById(AppIds.avisopermiso).setVisibility(View.GONE);
		} else {
			v.findViewById(AppIds.avisopermiso).setVisibility(View.VISIBLE);
			v.findViewById(AppIds.avisopermiso).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",  Uri.parse("package:com.evvivan.ahorraluz"));
					activity.startActivity(intent);
				}
			});
		}

		// The notification permission exists from Android 13, so older versions always hide its
		// notice.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				v.findViewById(AppIds.avisopermisonot).setVisibility(View.VISIBLE);
				v.findViewById(AppIds.avisopermisonot).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},456);
					}
				});
			} else {
				v.findViewById(AppIds.avisopermisonot).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(AppIds.avisopermisonot).setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the alerts section from "notis", showing today's and tomorrow's alert times on
	 * separate lines. It returns early when detached. It loads the preferences itself if onCreate
	 * has not set them yet, and hides the section when there are no alerts.
	 */
	public void updateAlarmList() {
		if ( getActivity() == null ) return;
		if (prefs == null)
			prefs =  getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		String notis = PriceUtils.getStringPref(prefs, "notis");
		List l =  PriceUtils.parseHourlyPrices(notis);
		if (l.size() == 0) {
			getView().findViewById(AppIds.lalarmas).setVisibility(View.GONE);
			return;
		}
		getView().findViewById(AppIds.lalarmas).setVisibility(View.VISIBLE);
		Date hoy = new Date();
		Date mañana = PriceUtils.addDays(hoy, 1);
		String fccia = PriceUtils.formatDateCompact(hoy);
		String fcciaman = PriceUtils.formatDateCompact(mañana);
		String horareshoy = "";
		String horaresman = "";
		String presentacion = "";

		for(Iterator it = l.iterator(); it.hasNext();) {
			HourPrice hp = (HourPrice)it.next();
			// Alerts for any other day are left out of the text.
			if (hp.getDate().equals(fccia))
				horareshoy += hp.getTime() + ", ";
			if (hp.getDate().equals(fcciaman))
				horaresman += hp.getTime() + ", ";
		}
		
		if (horareshoy.length()>0) {
			// Drops the trailing ", ", e.g. "08, 15, " becomes "08, 15".
			presentacion = "Hoy: "+horareshoy.substring(0, horareshoy.length() -2);
		}
		// The line break is added only when both days have alerts.
		if (horareshoy.length()>0 && horaresman.length()>0) {
			presentacion += "\n";
		}
		if (horaresman.length()>0) {
			presentacion += "Mañana: "+horaresman.substring(0, horaresman.length() -2);
		}

		((TextView) getView().findViewById(AppIds.alarmasvalor)).setText(presentacion);
		TextView tv = getView().findViewById(AppIds.alarmas);
		setTextIfNotNull(tv, null);
		
		TextView tv0 = getView().findViewById(AppIds.alarmasvalor);
		setTextIfNotNull(tv0, presentacion);
	}


	/**
	 * Posts to the main looper because it changes a view. Whatever day is passed, only the
	 * tomorrow button is updated from that day's stored data.
	 */
	public void enableSpotButton(String day) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				String s = PriceUtils.getStringPref(prefs, day+"_SPOT");
				if (s == null || s.length() == 0)
					spotTomorrowButton.setEnabled(false);
				else
					spotTomorrowButton.setEnabled(true);
			}
		});

	}

	/**
	 * True only when a non-empty value is stored under the date followed by "_SPOT".
	 */
	public boolean hasSpotData(String date, SharedPreferences prefs) {
		String s = PriceUtils.getStringPref(prefs, date+"_SPOT");
		return (s != null && !s.isEmpty());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preference file that updateAlarmList opens when prefs is still null.
		prefs =  getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		Bundle bundle = this.getArguments();
		// The fragment must be created with arguments; without them getArguments returns null and
		// this call throws.
		tariff = bundle.getString("TARIFA");
		activity = getActivity();
	}

	}
