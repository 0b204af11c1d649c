package app.schedule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.chart.PriceUtils;
import app.res.AppIds;
import app.res.ColorRes;

/**
 * Rows of the hour lists: hour, €/kWh, % against the day's average and the period colour; the
 * checkbox shows whether the list has the row checked.
 */
public class ListAdapter extends ArrayAdapter<HourPrice> {

	private final int rowLayout;

	/**
	 * items is a raw List. Any element that is not a HourPrice makes getView throw
	 * ClassCastException.
	 */
	public ListAdapter(Context context, int rowLayout, List items, Activity activity, String mode) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every field below is set again, so nothing of an earlier item
		// stays.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		HourPrice item = getItem(position);
		((TextView) row.findViewById(AppIds.itemHora)).setText(item.getTime() + " h");
		((TextView) row.findViewById(AppIds.itemKwh)).setText(
				PriceUtils.format4Decimals(item.getPrice()).replace(".", ",") + " €/kWh");
		((TextView) row.findViewById(AppIds.itemPorcen)).setText(
				PriceUtils.formatInteger(item.getPercentage()) + " %");
		// Same mapping as the summary panels: "P" red, "V" green, anything else orange.
		int color = item.getPeriod().equals("P") ? ColorRes.rojoCartel
				: item.getPeriod().equals("V") ? ColorRes.verdeCartel : ColorRes.naranjaCartel;
		row.findViewById(AppIds.colortramo).setBackgroundColor(getContext().getResources().getColor(color));
		((CheckBox) row.findViewById(AppIds.itemCheckBox)).setChecked(((ListView) parent).isItemChecked(position));
		return row;
	}
}
