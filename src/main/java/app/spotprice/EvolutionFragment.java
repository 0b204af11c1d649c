/*
 * Builds a two-line chart from the stored PVPC days of the last 30 days, for the zone given in the
 * "TARIFA" argument. Each day is parsed with buildHourlyPrices, and a day with nothing stored or a
 * malformed record gives an empty list and is skipped. For the other days the cheapest and dearest
 * hours become one point on the minimum and the maximum line. Each entry carries a
 * ConsumptionPoint with the date, both prices and the zone name as its data for the marker view.
 */
package app.spotprice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvivan.ahorraluz.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.chart.EnergyMarkerView;
import app.chart.PriceUtils;
import app.res.AppIds;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.schedule.ConsumptionPoint;
import app.schedule.HourPrice;

/**
 * The cheapest and the dearest hour of each of the last 30 days that have stored prices.
 */
public class EvolutionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.tab_evolucion, container, false);
		SharedPreferences prefs = getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		String tariff = getArguments().getString("TARIFA");
		// "Z3" picks index 2 of the zonas array; a tariff outside the array's range throws.
		String zoneName = getResources().getStringArray(R.array.zonas)[Integer.parseInt(tariff.substring(1)) - 1];

		List<Entry> minValues = new ArrayList<>();
		List<Entry> maxValues = new ArrayList<>();
		// i runs from 29 down to 0, from 29 days ago to today, so the points come in date order.
		for (int i = 29; i >= 0; i--) {
			Date day = PriceUtils.addDays(new Date(), -i);
			String key = PriceUtils.formatDateCompact(day);
			List<HourPrice> prices = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(prefs, key), key, tariff);
			if (prices.isEmpty()) {
				continue;
			}
			HourPrice min = Collections.min(prices, PriceUtils.priceComparator);
			HourPrice max = Collections.max(prices, PriceUtils.priceComparator);
			ConsumptionPoint point = new ConsumptionPoint(PriceUtils.formatDate(day, "dd/MM/yyyy"),
					min.getPrice(), max.getPrice(), zoneName);
			// x is the number of points added so far, not the day offset, so skipped days leave no
			// gap on the axis.
			minValues.add(new Entry(minValues.size(), point.getMinPrice().floatValue(), point));
			maxValues.add(new Entry(maxValues.size(), point.getMaxPrice().floatValue(), point));
		}

		List<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(line(minValues, "Mínimo", ColorRes.verdeCartel));
		dataSets.add(line(maxValues, "Máximo", ColorRes.rojoCartel));
		LineChart chart = view.findViewById(AppIds.chartdiario);
		chart.getDescription().setEnabled(false);
		chart.setData(new LineData(dataSets));
		chart.setMarker(new EnergyMarkerView(getContext(), LayoutRes.marker_grafico));
		return view;
	}

	private LineDataSet line(List<Entry> values, String label, int colorId) {
		LineDataSet dataSet = new LineDataSet(values, label);
		// Resources.getColor turns the colour resource id into an ARGB value.
		dataSet.setColor(getResources().getColor(colorId));
		dataSet.setLineWidth(2f);
		dataSet.setDrawValues(false);
		return dataSet;
	}
}
