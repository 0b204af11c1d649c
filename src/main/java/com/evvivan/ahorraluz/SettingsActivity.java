/*
 * Shows the app's settings screen. The activity records device and consent facts in static fields,
 * and a preference fragment built from R.xml.settings then reads them to drop entries that do not
 * apply. One shared change listener keeps summaries in step with values, shows the last-update
 * entry as a Spanish date and restarts the screen when the theme changes. Because the fragment and
 * listener are static, they reach the live screen only through the static activity and prefs
 * fields, which onCreate sets.
 */
package com.evvivan.ahorraluz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Date;


import app.chart.AdManager;
import app.chart.PriceUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * App-private "GamePrefs" store. The listener reads the "lastcheck" time from it, while
     * bindPreference reads values from the default preferences instead.
     */
    static SharedPreferences prefs;
    /**
     * Live settings screen, used by the static fragment and listener to start intents, show the
     * consent form and restart itself; set in onCreate and cleared in onDestroy.
     */
    static Activity activity;
    /**
     * Defaults assume an older device until onCreate checks the SDK level. onCreate only ever
     * flips these values, so they persist for later screens in the same process.
     */
    static boolean preOreo=true;
    static boolean android14Plus=false;

    static boolean consentRequired=false;

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.settings, rootKey);

            // The summary shows the label of the stored value. A value missing from the list gives
            // index -1 and an empty summary.
            ListPreference tema = (ListPreference) findPreference("key_tema");
            if (tema!=null) {
                int prefIndex = tema.findIndexOfValue(tema.getValue());
                tema.setSummary(prefIndex >=0 ? tema.getEntries()[prefIndex] : null);
                tema.setOnPreferenceChangeListener(preferenceChangeListener);
            }

            Preference ultimaAct = findPreference("keyultimaact");
            // Binding fires the listener once, so the entry opens showing the last check time
            // rather than a blank summary.
            bindPreference(ultimaAct);

            Preference adPref = findPreference("keyanuncios");
            // With no consent requirement, the ads-consent entry is removed from the "sobre"
            // category; otherwise tapping it reopens the consent form on the live screen.
            if (!consentRequired) {
                PreferenceCategory sobreCat = (PreferenceCategory) findPreference("sobre");
                sobreCat.removePreference(adPref);
            }else{
                bindPreference(adPref);
                adPref.setOnPreferenceClickListener(preference -> {
                    AdManager.showConsentForm(activity);
                    return true;
                });
            }


            Preference notificacionesOreo = findPreference("key_notifOreo");
            Preference notifications= findPreference("key_notifications");
            Preference vibrarAntesAlarma= findPreference("key_vibrate");
            PreferenceCategory catNotificaciones = (PreferenceCategory) findPreference("catnotificaciones");

            // From Android 8 on, the in-app notification and vibration switches are removed, and
            // one entry opens the system notification settings for this package; older devices
            // keep the switches and lose that entry.
            if (!preOreo) {
                catNotificaciones.removePreference(notifications);
                catNotificaciones.removePreference(vibrarAntesAlarma);
                notificacionesOreo.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    activity.startActivity(intent);
                    // Returning false leaves the click unconsumed, so the preference's own default
                    // click handling still runs after the intent starts.
                    return false;
                });
            }else{
                //Ocultar la opcion de notificaciones
                catNotificaciones.removePreference(notificacionesOreo);
            }

            Preference exactAlarms = findPreference("key_alarmasAndroid14");
            // The exact-alarm entry exists only on Android 14 and later, where it opens the system
            // screen for granting this package exact-alarm permission.
            if (!android14Plus) {
                catNotificaciones.removePreference(exactAlarms);
            }else {
                exactAlarms.setOnPreferenceClickListener(preference -> {
                    // Abre el ajuste de alarmas exactas de la app
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:com.evvivan.ahorraluz"));
                    activity.startActivity(intent);
                    return false;
                });
            }

        }
    }

    /**
     * Returns true in every case, so each change it sees is saved.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >=0 ? listPreference.getEntries()[prefIndex] : null);

                // A theme change finishes the screen and relaunches it with its own intent and no
                // transition, so the new theme is applied when the activity is created again.
                if (preference.getKey().equals("key_tema")){

                    Intent intent = activity.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.finish();

                    activity.overridePendingTransition(0, 0);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }

            } else if (!(preference instanceof EditTextPreference)) {

                preference.setSummary(stringValue);
                if (preference.getKey().equals("keyultimaact")){
                    // For the last-update entry, the raw summary is replaced by the "lastcheck"
                    // millisecond timestamp from GamePrefs. An empty or zero value keeps the raw
                    // summary, and a non-numeric one makes Long.parseLong throw.
                    String lastChecked=PriceUtils.getStringPref(prefs,"lastcheck");
                    if (!lastChecked.equals("")) {
                        long time= Long.parseLong(lastChecked);
                        if (time>0)
                            preference.setSummary(PriceUtils.formatDateTimeSpanish(new Date(time)));
                    }
                }
            }
            return true;
        }
    };

    /**
     * Attaches the shared listener and calls it once with the current value from the default
     * preferences ("" when unset). This only sets the summary; nothing is written back.
     */
    private static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        preferenceChangeListener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PriceUtils.applyTheme(this);
        prefs = this.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        activity=this;
        super.onCreate(savedInstanceState);

        // The committed transaction runs after this method returns, so the fragment reads
        // consentRequired, preOreo and android14Plus only after they are set below.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentRequired = consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            preOreo=false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            android14Plus=true;

        // Back press reports RESULT_OK with an empty intent to the caller, then closes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen is released, unless a newer one already took its place.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
