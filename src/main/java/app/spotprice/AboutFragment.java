package app.spotprice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Date;

import com.evvivan.ahorraluz.R;
import app.res.AppIds;
import app.res.LayoutRes;

import app.chart.PriceUtils;

public class AboutFragment extends Fragment {

	SharedPreferences prefs;
	private Dialog helpDialog;

	/**
	 * Inflates the help layout with no parent, because a Dialog hosts it, and records the
	 * "ayuda_acerca" event each time a dialog is built. The close button's listener reads the
	 * helpDialog field when it is clicked, so it cancels whichever dialog is stored there.
	 */
	private Dialog createHelpDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		helpDialog = new Dialog(getActivity(), R.style.AppFullScreenTheme);
		View view = inflater.inflate(LayoutRes.help, null);
		PriceUtils.trackEvent(getActivity(), "ayuda_acerca");
		((FloatingActionButton) view.findViewById(AppIds.helpbt1))
				.setOnClickListener(v -> helpDialog.cancel());
		helpDialog.setContentView(view);
		return helpDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(LayoutRes.tab_acercade, container, false);
		// prefs is fetched here rather than in onCreate, so it is set before the "lastcheck" value
		// is read further down this method.
		prefs = getActivity().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

		view.findViewById(AppIds.boton_valora).setOnClickListener(v -> {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("market://details?id=com.evvivan.ahorraluz"));
			startActivity(browserIntent);
		});

		view.findViewById(AppIds.boton_ayuda).setOnClickListener(v -> {
			// Each tap builds a fresh dialog and replaces the stored reference, so the field
			// always points at the dialog being shown.
			helpDialog = createHelpDialog();
			helpDialog.show();
		});

		view.findViewById(AppIds.share).setOnClickListener(v -> {
			String link = "https://play.google.com/store/apps/details?id=com.evvivan.ahorraluz";
			String name = "Esta APP gratuita te puede ayudar a reducir tu factura de la luz.\n\n";
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, name + link);
			startActivity(Intent.createChooser(shareIntent, "Compartir con..."));
		});

		// These three buttons open other store listings and record a separate event after starting
		// the activity. The event is sent only if startActivity returns without throwing.
		view.findViewById(AppIds.casa).setOnClickListener(v -> {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("market://details?id=com.examplestudio.ahorracasa"));
			startActivity(browserIntent);
			PriceUtils.trackEvent(getContext(), "clickCasa");
		});

		view.findViewById(AppIds.gas).setOnClickListener(v -> {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("market://details?id=com.exampledev.ahorraengasolina"));
			startActivity(browserIntent);
			PriceUtils.trackEvent(getContext(), "clickGasofa");
		});

		view.findViewById(AppIds.noticias).setOnClickListener(v -> {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("market://details?id=com.examplestudio.misnoticias"));
			startActivity(browserIntent);
			PriceUtils.trackEvent(getContext(), "clickNoticias");
		});

		// "lastcheck" is parsed as epoch milliseconds. An empty string, or a value of zero or
		// below such as "0", leaves the label exactly as the layout defines it.
		String lastCheck = PriceUtils.getStringPref(prefs, "lastcheck");
		if (!lastCheck.equals("")) {
			long lastMs = Long.parseLong(lastCheck);
			if (lastMs > 0) {
				Date last = new Date(lastMs);
				((TextView) view.findViewById(AppIds.ultimaact)).setText(
						"Información actualizada: " + PriceUtils.formatDateTimeSpanish(last));
			}
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
}
