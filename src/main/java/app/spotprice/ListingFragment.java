/*
 * Shows one day's hourly prices as a checkable list, today's when the "MODO" argument is "H" and
 * tomorrow's otherwise, and keeps checked hours in the "notis" preference. onCreate reads the
 * arguments, onViewCreated picks the price list from MainActivity and binds ListAdapter, and
 * onResume re-checks rows from "notis". Each row tap rewrites the shown day's entries; for today
 * it also refreshes PriceFragment's alarm list. Tomorrow's list can offer a refresh through
 * PvpcPriceUpdater and a banner ad when empty.
 */
package app.spotprice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorraluz.MainActivity;
import com.evvivan.ahorraluz.SpotActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import com.evvivan.ahorraluz.R;
import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.HourPrice;
import app.schedule.ListAdapter;

import app.chart.PvpcPriceUpdater;
import app.chart.PriceUtils;

public class ListingFragment  extends ListFragment {

	String tariff;
	String mode;
	SharedPreferences prefs;
	List items=new ArrayList<>();
	ListAdapter adapter;
	MainActivity mainActivity;
	ListView lv;
	FloatingActionButton fabShare, refreshButton;
	Button tomorrowButton;
	/**
	 * Compact date of the listed day, used as the prefix that marks which "notis" entries belong
	 * to this list. It is set in onViewCreated.
	 */
	String shownDay="";
	RelativeLayout primeraPubli;

	// Stores the checked hours as "day;hour;price;#" entries, replacing the ones of the shown day.
	private void saveSelectedNotifications() {
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		int itemCount = checked.size();
		String newEntries = "";
		// The shown day's entries are dropped and rebuilt from the current checks; entries of
		// other days are kept unchanged in otherDays.
		String oldList = "" + PriceUtils.getStringPref(prefs, "notis");
		StringTokenizer st = new StringTokenizer(oldList, "#");
		String otherDays = "";
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// Matching is by prefix, so an entry is treated as the shown day's only when its text
			// starts with the compact date in shownDay.
			if (!token.startsWith(shownDay))
				otherDays += token + "#";
		}

		// currentMin and each item's time are compared through the same minutesOfDay helper. In
		// today's list a checked hour is stored only when its value is above currentMin; in
		// tomorrow's list every checked hour is stored.
		int currentMin = PriceUtils.minutesOfDay(null);
		for (int j = 0; j < itemCount; j++) {

			int key = checked.keyAt(j);
			HourPrice item = (HourPrice) items.get(key);
			String linea = "";
			boolean saveable = PriceUtils.minutesOfDay(item.getTime()) > currentMin || mode.equals("M");

			if (checked.valueAt(j) && saveable) {
				Double price = item.getPrice();
				// The price is truncated by intValue, so 123.9 becomes 123 and an entry reads
				// date;time;123;#.
				linea += item.getDate() + ";" + item.getTime() + ";" + price.intValue() + ";#";
				newEntries += linea;
			}
		}
		// Today's entries are written before the kept entries of other days, and tomorrow's
		// entries after them.
		if (mode.equals("H"))
			PriceUtils.savePreference(prefs, "notis", newEntries + otherDays);
		else
			PriceUtils.savePreference(prefs, "notis", otherDays + newEntries);

		// Only today's list refreshes PriceFragment. The call casts whatever getSummaryFragment
		// returns.
		if (mode.equals("H")) {
			MainActivity ml = (MainActivity) getActivity();
			if (ml != null) {
				PriceFragment priceFragment = (PriceFragment) ml.getSummaryFragment();
				priceFragment.updateAlarmList();
			}
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		// Both arguments are read unguarded, so the fragment must be created with a "TARIFA" and
		// "MODO" bundle.
		tariff=getArguments().getString("TARIFA");
		mode=getArguments().getString("MODO");
		mainActivity=(MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(LayoutRes.tab_listados, null, false);
		return v;


	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		if (visible) {
			try {
				if (isResumed()) {
					refreshAdView();
				}
			} catch (Exception e) {
				// Ignore.
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 456 is handled. Empty results or a refusal both show the explanatory
		// message.
		if (requestCode == 456) {
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				PriceUtils.showMessageDialog(mainActivity, getResources().getString(R.string.noquierepermisonotificacion));
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (isAdded()) {
			refreshAdView();
		}
		// The checks are rebuilt from "notis" on every resume, so they reflect changes made while
		// the fragment was away.
		restoreCheckedItems();
		if (mode != null && mode.equals("M")) {
			// The tomorrow button is visible only when the preference keyed by tomorrow's compact
			// date plus "_SPOT" is non-empty. tomorrowButton is set in onViewCreated, which runs
			// before onResume.
			String manana = PriceUtils.formatDateCompact(PriceUtils.addDays(new Date(), 1));
			String spotManana = PriceUtils.getStringPref(prefs, manana + "_SPOT");
			if (spotManana == null || spotManana.isEmpty()) {
				tomorrowButton.setVisibility(View.GONE);
			} else {
				tomorrowButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		Date d=new Date();

		fabShare = rootView.findViewById(AppIds.compartirlo);
		fabShare.setOnClickListener(v -> {
			String link = "https://play.google.com/store/apps/details?id=com.evvivan.ahorraluz";
			String name = "Esta APP gratuita te puede ayudar a reducir tu factura de la luz.\n\n";
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, name + link);
			startActivity(Intent.createChooser(shareIntent, "Compartir con..."));
		});

		refreshButton = rootView.findViewById(AppIds.refrescar);
		// Hidden by default and shown only for tomorrow's list when the evening cutoff has passed
		// and there are no prices. A tap hides it again before starting the update.
		refreshButton.setVisibility(View.GONE);
		refreshButton.setOnClickListener(v -> {
			refreshButton.setVisibility(View.GONE);
			PvpcPriceUpdater updater = new PvpcPriceUpdater(mainActivity, prefs);
			updater.updatePrices();
		});

		tomorrowButton = rootView.findViewById(AppIds.spotManana);
		tomorrowButton.setVisibility(View.GONE);
		tomorrowButton.setOnClickListener(v -> {
			Intent i = new Intent(mainActivity, SpotActivity.class);
			i.putExtra("dia", "M");
			startActivity(i);
		});

		if (mode.equals("H")){
			items=mainActivity.getTodayPrices();
			shownDay=PriceUtils.formatDateCompact(d);
			// Returning here leaves lv null and no adapter bound, which restoreCheckedItems guards
			// against.
			if (items.size()==0)
				return;
		}
		else {
			items=mainActivity.getTomorrowPrices();
			if (PriceUtils.isPastEveningCutoff(prefs) && items.size() == 0)
				refreshButton.setVisibility(View.VISIBLE);
			// For tomorrow's list shownDay holds tomorrow's date, because it is the prefix used to
			// replace that day's saved entries.
			shownDay=PriceUtils.formatDateCompact(PriceUtils.addDays(d, 1));
		}

		adapter=new ListAdapter(getActivity(), LayoutRes.elemento_lista,items, getActivity(), mode);
		setListAdapter(adapter);
		lv=getListView();
		
		if (mode.equals("H")) {
			int h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Scrolls so the current hour's row is at the top; at 15:xx that is position 15.
			lv.setSelection(h);
		}
		// With no prices, the list is hidden and the noinfo text is shown in its place.
		if (items.size()==0){
			getView().findViewById(AppIds.operador).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(AppIds.operadortxt1)).setText(R.string.noinfo);
			lv.setVisibility(View.GONE);
		}
		else {
			getView().findViewById(AppIds.operador).setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			lv.setOnItemClickListener((parent, view, position, id) -> {
				((CheckBox) view.findViewById(AppIds.itemCheckBox)).setChecked(lv.isItemChecked(position));
				saveSelectedNotifications();
			});
		}

		if (!mode.equals("H") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PriceUtils.requestNotificationPermission(mainActivity, prefs);
		}

	}


	public void refreshAdView() {
		// Only tomorrow's list with no prices gets the banner; otherwise nothing changes. The
		// container is made INVISIBLE first and shown only if MainActivity returns an ad, sized to
		// the ad's pixel height.
		if (!mode.equals("H") && (items == null || items.isEmpty())) {
			primeraPubli = getView().findViewById(AppIds.publiManana);
			primeraPubli.setVisibility(View.INVISIBLE);
			AdView createdAdView = ((MainActivity) getActivity()).getBannerAd();
			if (createdAdView != null) {
				primeraPubli.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = primeraPubli.getLayoutParams();
				int heightInPixel = createdAdView.getAdSize().getHeightInPixels(getContext());
				params.height = heightInPixel;
				// The banner is detached from any current parent first, because addView throws
				// when a view already has a parent.
				if (createdAdView.getParent() != null) {
					((ViewGroup) createdAdView.getParent()).removeView(createdAdView);
				}
				primeraPubli.addView(createdAdView);
			}
		}
	}


	/**
	 * Every row is unchecked, then checked again if any saved "notis" entry has the same date and
	 * time. Rows with no match stay unchecked.
	 */
	public void restoreCheckedItems() {
		if (lv != null && prefs != null) {
			String notis = PriceUtils.getStringPref(prefs, "notis");
			List savedItems = PriceUtils.parseHourlyPrices(notis);
			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, false);
				HourPrice item = (HourPrice) lv.getItemAtPosition(i);
				for (int j = 0; j < savedItems.size(); j++) {
					HourPrice sItem = (HourPrice) savedItems.get(j);
					if (item.getDate().equals(sItem.getDate())
							&& item.getTime().equals(sItem.getTime())) {
						lv.setItemChecked(i, true);
						break;
					}
				}
			}
		}
	}

}
