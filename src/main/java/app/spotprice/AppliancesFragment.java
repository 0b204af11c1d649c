/*
 * Lists the user's appliances with their cheapest time windows for today's and tomorrow's prices
 * taken from MainActivity. Appliances are added or edited in EditarElectroActivity, and saved cost
 * alarms can be viewed or cleared. onCreate caches prefs and activity, onCreateView loads and
 * prepares the list, and onViewCreated then builds the adapter on that list. Both view callbacks
 * stop early when today has no prices, so in that case no list, adapter or launcher is set up.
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
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorraluz.EditarElectroActivity;
import com.evvivan.ahorraluz.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.evvivan.ahorraluz.R;
import app.res.AppIds;
import app.res.DrawableRes;
import app.res.LayoutRes;

import app.schedule.Appliance;
import app.schedule.ApplianceAdapter;
import app.schedule.CostAlarm;

import app.chart.ElectroUtils;
import app.chart.PriceUtils;

public class AppliancesFragment extends Fragment {

	SharedPreferences prefs;
	ApplianceAdapter adapter;
	List todayPrices = new ArrayList<>();
	RecyclerView recicle;
	List tomorrowPrices = new ArrayList<>();
	List electrosList = new ArrayList<>();
	private Dialog alarmsDialog;
	private ActivityResultLauncher<Intent> resultadoEditar;
	/**
	 * Alarm text built by updateAlarmsButton and shown by showAlarmsDialog. The button must be
	 * refreshed first so the dialog shows current alarms; an empty string means there are none.
	 */
	private String alarmas = "";
	private Activity activity;

	/**
	 * Joins each alarm's label and display time, one alarm per line. For example, two alarms give
	 * two lines separated by one newline with no trailing newline. The alarms button is hidden
	 * when the joined text is empty.
	 */
	private void updateAlarmsButton(View v) {
		List alarmList = PriceUtils.parseCostAlarms(
				PriceUtils.getStringPref(prefs, "alarmasCoste"), true);
		if (alarmList.size() == 0)
			alarmas = "";
		else {
			String latemp = "";
			for (int j = 0; j < alarmList.size(); j++) {
				CostAlarm al = (CostAlarm) alarmList.get(j);
				latemp += (latemp.length() > 0 ? "\n" : "") + al.getLabel() + " " + al.getDisplayTime();
			}
			alarmas = latemp;
		}
		if (alarmas.equals("")) {
			v.findViewById(AppIds.bt_alarmas).setVisibility(View.GONE);
			return;
		} else {
			v.findViewById(AppIds.bt_alarmas).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is cached here and used later by dialogs, intents and permission requests
		// inside click listeners.
		prefs = getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
		activity = getActivity();
	}

	// Migrates the old per-device settings, or falls back to a default set of appliances.
	private void createDefaultAppliances() {
		List initialList = new ArrayList<>();
		try {
			String nombresElec[] = { "Aparato", "Lavadora", "Lavavajillas", "Secadora",
					"Horno", "Vitro", "Inducción", "Termo", "Plancha", "Aire Acondicionado",
					"Calefactor", "Otro" };
			// The loop starts at 1, so old keys "aquehora1" to "aquehora11" map to the names from
			// "Lavadora" to "Otro", and the first name is never used.
			int indexDefault = 1;
			while (indexDefault <= 11) {
				String antigua = PriceUtils.getStringPref(prefs, "aquehora" + indexDefault);
				if (!antigua.equals("")) {
					// Each old value is "consumption,field1,field2"; an empty consumption counts
					// as 0 and the second field is stored plus one. A malformed value is skipped
					// and the other settings are still migrated.
					try {
						String[] partes = antigua.split(",");
						String consumo = partes[0];
						if (consumo.equals(""))
							consumo = "0";
						// Example: "aquehora3" = "1200,2,5" gives "Secadora" with 1200, 3 and 5,
						// and ",0,4" gives 0, 1 and 4. A value with fewer than three fields throws
						// and is skipped.
						Appliance appliance = new Appliance(ElectroUtils.randomId(), nombresElec[indexDefault],
								Integer.parseInt(consumo), 1 + Integer.parseInt(partes[1]),
								Integer.parseInt(partes[2]));
						initialList.add(appliance);
					} catch (Exception malformed) {
						// Ignore.
					}
				}
				indexDefault++;
			}
		} catch (Exception ex) {
			// Ignore.
		}
		// The fixed set of five appliances is used only when no old setting was migrated. Either
		// way, the resulting list is passed to saveElectros.
		if (initialList.isEmpty()) {
			Integer defaultDuration;
			defaultDuration = 1;
			initialList.add(new Appliance(ElectroUtils.randomId(), "Lavadora modo Normal",
					1500, defaultDuration, 9));
			defaultDuration = 2;
			initialList.add(new Appliance(ElectroUtils.randomId(), "Lavadora modo ECO",
					1000, defaultDuration, 3));
			defaultDuration = 1;
			initialList.add(new Appliance(ElectroUtils.randomId(), "Lavavajillas Normal",
					1300, defaultDuration, 6));
			defaultDuration = 5;
			initialList.add(new Appliance(ElectroUtils.randomId(), "Vehículo eléctrico",
					7400, defaultDuration, 6));
			defaultDuration = 2;
			initialList.add(new Appliance(ElectroUtils.randomId(), "Secadora",
					1900, defaultDuration, 2));
		}
		ElectroUtils.saveElectros(initialList, prefs);
	}

	/**
	 * Shown only while "primeraElectro" is empty. The dialog cannot be cancelled, so the button is
	 * the only way out, and it stores "S". That value also stops onCreateView from seeding default
	 * appliances again.
	 */
	private void showFirstTimeDialog() {
		String latemp = PriceUtils.getStringPref(prefs, "primeraElectro");
		if (latemp.equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,
					R.style.AlertTheme);
			alertDialogBuilder.setTitle("Mis electrodomésticos");
			alertDialogBuilder.setMessage(getResources().getString(R.string.electronuevo));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton("Entendido",
					(dialog, which) -> PriceUtils.savePreference(prefs, "primeraElectro", "S"));
			alertDialogBuilder.show();
		}
	}

	/**
	 * view is the fragment's root, passed in so that clearing alarms can refresh the alarms button
	 * on the main layout rather than in the dialog.
	 */
	private void showAlarmsDialog(View view) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		alarmsDialog = new Dialog(activity, R.style.AlertTheme);
		alarmsDialog.setCancelable(false);

		View view1 = inflater.inflate(LayoutRes.veralarmas, null);
		((TextView) view1.findViewById(AppIds.listaalarmas)).setText(alarmas);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// When exact alarms cannot be scheduled, a tappable notice opens the system screen for
		// granting that permission to this package.
		boolean canSchedule = PriceUtils.canScheduleExactAlarms(alarmManager);
		if (!canSchedule) {
			view1.findViewById(AppIds.avisopermiso).setVisibility(View.VISIBLE);
			view1.findViewById(AppIds.avisopermiso).setOnClickListener(v -> {
				Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
				Uri uri = Uri.parse("package:" + "com.evvivan.ahorraluz");
				intent.setData(uri);
				activity.startActivity(intent);
			});
		} else
			view1.findViewById(AppIds.avisopermiso).setVisibility(View.GONE);

		// The notification permission is checked only on API 33 and above. 456 is the request code
		// that ListingFragment's onRequestPermissionsResult checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			view1.findViewById(AppIds.avisopermisonot).setVisibility(View.VISIBLE);
			view1.findViewById(AppIds.avisopermisonot).setOnClickListener(v ->
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 456));
		} else
			view1.findViewById(AppIds.avisopermisonot).setVisibility(View.GONE);

		view1.findViewById(AppIds.btnOK).setOnClickListener(v -> alarmsDialog.cancel());
		view1.findViewById(AppIds.btnBorrar).setOnClickListener(v -> {
			// Clearing writes an empty "alarmasCoste", so the updateAlarmsButton call that follows
			// finds no alarms and hides the button.
			PriceUtils.savePreference(prefs, "alarmasCoste", "");
			updateAlarmsButton(view);
			Toast.makeText(activity, "Todos las alarmas eliminadas", Toast.LENGTH_LONG).show();
			alarmsDialog.cancel();
		});
		alarmsDialog.setContentView(view1);
		alarmsDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.tab_electro, container, false);
		todayPrices = ((MainActivity) getActivity()).getTodayPrices();
		tomorrowPrices = ((MainActivity) getActivity()).getTomorrowPrices();
		// With no prices for today, the fragment asks MainActivity to reload and returns the bare
		// layout. onViewCreated checks the same condition and skips the adapter.
		if (todayPrices.size() == 0) {
			((MainActivity) getActivity()).reloadPrices();
			return v;
		}
		recicle = v.findViewById(AppIds.recicle);

		String electrosStr = PriceUtils.getStringPref(prefs, "electros");
		String firstTime = PriceUtils.getStringPref(prefs, "primeraElectro");
		// Seeding happens only when both values are empty. A user who has seen the first-time
		// dialog and then removed every appliance keeps an empty list.
		if (electrosStr.equals("") && firstTime.equals("")) {
			createDefaultAppliances();
		}

		electrosList = ElectroUtils.loadElectros(prefs);

		// Each appliance's best windows are computed in place from both days' prices before the
		// list reaches the adapter.
		Iterator<Appliance> electroIterator = electrosList.iterator();
		while (electroIterator.hasNext()) {
			Appliance appliance = electroIterator.next();
			ElectroUtils.computeBestWindows(appliance, todayPrices, tomorrowPrices);
		}

		if (electrosList.isEmpty()) {
			recicle.setVisibility(View.GONE);
			v.findViewById(AppIds.mensanoalectro).setVisibility(View.VISIBLE);
		} else {
			recicle.setVisibility(View.VISIBLE);
			v.findViewById(AppIds.mensanoalectro).setVisibility(View.GONE);
		}

		((FloatingActionButton) v.findViewById(AppIds.nuevoelectro)).setOnClickListener(v1 -> {
			Intent intent = new Intent(activity, EditarElectroActivity.class);
			// An empty ID asks for a new appliance, while item clicks in onViewCreated pass the
			// existing appliance's id.
			intent.putExtra("ID", "");
			resultadoEditar.launch(intent);
		});

		// The launcher is registered before any click can use it; a successful edit reloads the
		// whole list from preferences and computes each appliance's best windows again.
		resultadoEditar = registerForActivityResult(new StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK) {
						electrosList = ElectroUtils.loadElectros(prefs);
						for (Object appliance : electrosList)
							ElectroUtils.computeBestWindows((Appliance) appliance, todayPrices, tomorrowPrices);
						adapter.setItems(electrosList);
						adapter.notifyDataSetChanged();
					}
				});

		recicle.setLayoutManager(new LinearLayoutManager(getActivity()));
		recicle.setItemAnimator(new DefaultItemAnimator());
		recicle.setHasFixedSize(true);
		DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		Drawable verticalDivider = ContextCompat.getDrawable(activity, DrawableRes.divider_green);
		divider.setDrawable(verticalDivider);
		recicle.addItemDecoration(divider);

		// The first-time dialog is shown before the alarms button is set up. The button's listener
		// passes the root view so the dialog can refresh the button later.
		showFirstTimeDialog();
		updateAlarmsButton(v);
		v.findViewById(AppIds.bt_alarmas).setOnClickListener(v1 -> showAlarmsDialog(v));

		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (todayPrices.size() == 0)
			return;

		// The adapter wraps the list loaded in onCreateView. The click listener reads the
		// electrosList field when clicked, so after an edit reloads the list, positions refer to
		// the new list.
		adapter = new ApplianceAdapter(electrosList, getActivity());
		adapter.setOnItemClickListener(position -> {
			Appliance appliance = (Appliance) electrosList.get(position);
			Intent intent = new Intent(activity, EditarElectroActivity.class);
			intent.putExtra("ID", appliance.getId());
			resultadoEditar.launch(intent);
		});
		recicle.setAdapter(adapter);


	}

}
