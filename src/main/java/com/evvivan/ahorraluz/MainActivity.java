/*
 * Shows hourly electricity prices by tariff zone in a drawer-and-tabs screen. onCreate reads the
 * zone from the "GamePrefs" preferences and the theme from the default preferences, then sets up
 * ads, alarms, the toolbar and the drawer. onResume starts a PvpcPriceUpdater and calls
 * refreshTabs, which builds the tab pager once today's prices are stored and otherwise only tells
 * it to redraw. Today's and tomorrow's prices are rebuilt from preference strings keyed by a
 * compact date. Zone, theme, settings and appliance changes take effect by restarting the activity
 * with its own intent.
 */
package com.evvivan.ahorraluz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.spotprice.AboutFragment;
import app.spotprice.AppliancesFragment;
import app.spotprice.EvolutionFragment;
import app.spotprice.ListingFragment;
import app.spotprice.PriceFragment;

import app.chart.AdManager;
import app.chart.PvpcPriceUpdater;
import app.chart.PriceUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Last hourly list built for today; refreshTabs and getTodayPrices replace it with a fresh
     * list from the preferences rather than updating it in place.
     */
    List todayPrices = new ArrayList();
    /**
     * Last hourly list built for tomorrow, replaced the same way by refreshTabs and
     * getTomorrowPrices.
     */
    List tomorrowPrices = new ArrayList();
    static {
        // Turns on AppCompat support for vector drawables referenced from resources, once, when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    // tipo de tarifa: Z1=Península, Z2=Baleares, Z3=Canarias, Z4=Ceuta, Z5=Melilla
    SharedPreferences prefs;
    /**
     * Set to this activity in onCreate and used by listeners and dialog builders that need the
     * activity as a context.
     */
    Activity activity;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBar actionBar;
    /**
     * Zone code read once in onCreate; a new zone only reaches the fragments after restartActivity
     * recreates the screen.
     */
    String tariff;
    /**
     * Theme code from the "key_tema" default preference, "AZ" if unset; compared with the spinner
     * choice to decide whether to restart.
     */
    String theme;
    /**
     * Stays null until refreshTabs finds prices for today, so getSummaryFragment and
     * getTodayFragment need the pager to have been built first.
     */
    TabPagerAdapter adapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Holds the most recently built dialog; the close buttons call cancel on this field, so they
     * act on whichever dialog it holds when clicked.
     */
    private Dialog dialog;
    /**
     * Banner view passed in through setBannerAd; showExitDialog moves this same view into the exit
     * dialog.
     */
    AdView bannerAd;

    /**
     * Opens the settings screen and restarts this activity when it returns; it is registered in
     * onCreate because result launchers must be registered before the activity starts.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Builds a full-screen dialog from the help_consejos layout and records a "consejos" screen
     * view; the caller shows it.
     */
    private Dialog adviceDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(this, R.style.AppFullScreenTheme);

        View v = li.inflate(R.layout.help_consejos, null);
        PriceUtils.trackScreen(this, "consejos");

        v.findViewById(R.id.helpbt1).setOnClickListener(v1 -> dialog.cancel());
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * Same pattern as adviceDialog, using the help layout and the "ayuda_main" screen name.
     */
    private Dialog helpDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(this, R.style.AppFullScreenTheme);

        View v = li.inflate(R.layout.help, null);
        PriceUtils.trackScreen(this, "ayuda_main");

        v.findViewById(R.id.helpbt1).setOnClickListener(v1 -> dialog.cancel());
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * Full-screen dialog from the bonosocial layout, with a close button and a share button that
     * sends a fixed text through the system chooser.
     */
    private Dialog bonoSocialDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(this, R.style.AppFullScreenTheme);

        View v = li.inflate(R.layout.bonosocial, null);
        PriceUtils.trackScreen(this, "bono_social");

        ((TextView) v.findViewById(R.id.txt2)).setMovementMethod(LinkMovementMethod.getInstance());

        v.findViewById(R.id.helpbt1).setOnClickListener(v1 -> dialog.cancel());

        v.findViewById(R.id.share).setOnClickListener(v12 -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Consulta el apartado Bono Social de esta APP gratuita, te puede ayudar a reducir tu factura de la luz.\n" +
                    "\n" +
                    "https://play.google.com/store/apps/details?id=com.evvivan.ahorraluz";
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Compartir con..."));
        });
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * Replaces the up arrow with a white-tinted menu icon; tapping it reaches
     * onOptionsItemSelected as android.R.id.home, which opens the drawer.
     */
    private void setupDrawerIcon() {
        if (actionBar != null) {
            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_menu_black_24dp, getTheme());
            vectorDrawable.setTint(ResourcesCompat.getColor(getResources(), R.color.blanco, getTheme()));
            actionBar.setHomeAsUpIndicator(vectorDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Fills the drawer header, the zone and theme spinners and the item click handler, then sets
     * the toolbar title and a subtitle naming the current zone; it reads tariff and theme, so
     * onCreate must load them first.
     */
    private void setupDrawer() {
        navigationView.inflateHeaderView(R.layout.navheader);
        // Pads the header down by the status bar height so its content is not drawn under the
        // status bar.
        navigationView.getHeaderView(0).setPadding(0, PriceUtils.getStatusBarHeight(getApplicationContext()), 0, 0);

        MenuItem zonasMenuItem = navigationView.getMenu().findItem(R.id.zonas_drawer);
        Spinner zonasSpinner = (Spinner) zonasMenuItem.getActionView();
        // Spinner positions 0 to 4 stand for Z1 to Z5, so the entries of R.array.zonas must keep
        // that order.
        zonasSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.zonas)));
        // A code outside Z1 to Z5 selects nothing here, and the spinner keeps its default first
        // position.
        if (tariff.equals("Z1")) {
            zonasSpinner.setSelection(0);
        } else if (tariff.equals("Z2")) {
            zonasSpinner.setSelection(1);
        } else if (tariff.equals("Z3")) {
            zonasSpinner.setSelection(2);
        } else if (tariff.equals("Z4")) {
            zonasSpinner.setSelection(3);
        } else if (tariff.equals("Z5")) {
            zonasSpinner.setSelection(4);
        }

        // Every choice saves its code, but a restart happens only when it differs from the zone
        // loaded in onCreate; choosing Z3 while on Z1 saves "Z3" and restarts, while choosing the
        // current zone only saves it again.
        zonasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        PriceUtils.savePreference(prefs, "tarifa", "Z1");
                        if (!tariff.equals("Z1")) {
                            restartActivity();
                        }
                        break;
                    case 1:
                        PriceUtils.savePreference(prefs, "tarifa", "Z2");
                        if (!tariff.equals("Z2")) {
                            restartActivity();
                        }
                        break;
                    case 2:
                        PriceUtils.savePreference(prefs, "tarifa", "Z3");
                        if (!tariff.equals("Z3")) {
                            restartActivity();
                        }
                        break;
                    case 3:
                        PriceUtils.savePreference(prefs, "tarifa", "Z4");
                        if (!tariff.equals("Z4")) {
                            restartActivity();
                        }
                        break;
                    case 4:
                        PriceUtils.savePreference(prefs, "tarifa", "Z5");
                        if (!tariff.equals("Z5")) {
                            restartActivity();
                        }
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        MenuItem temasMenuItem = navigationView.getMenu().findItem(R.id.temas_drawer);
        Spinner temasSpinner = (Spinner) temasMenuItem.getActionView();
        // Positions 0 to 7 match the codes AZ, RJ, VD, LI, GR, AM, TQ, MR in that order, so
        // R.array.temas must list them the same way.
        temasSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.temas)));
        if (theme.equals("AZ")) {
            temasSpinner.setSelection(0);
        } else if (theme.equals("RJ")) {
            temasSpinner.setSelection(1);
        } else if (theme.equals("VD")) {
            temasSpinner.setSelection(2);
        } else if (theme.equals("LI")) {
            temasSpinner.setSelection(3);
        } else if (theme.equals("GR")) {
            temasSpinner.setSelection(4);
        } else if (theme.equals("AM")) {
            temasSpinner.setSelection(5);
        } else if (theme.equals("TQ")) {
            temasSpinner.setSelection(6);
        } else if (theme.equals("MR")) {
            temasSpinner.setSelection(7);
        }

        // Works like the zone listener: the code is always saved, and only a theme different from
        // the one read at startup restarts the activity so it is applied.
        temasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        PriceUtils.saveTheme(activity, "AZ");
                        if (!theme.equals("AZ")) {
                            restartActivity();
                        }
                        break;
                    case 1:
                        PriceUtils.saveTheme(activity, "RJ");
                        if (!theme.equals("RJ")) {
                            restartActivity();
                        }
                        break;
                    case 2:
                        PriceUtils.saveTheme(activity, "VD");
                        if (!theme.equals("VD")) {
                            restartActivity();
                        }
                        break;
                    case 3:
                        PriceUtils.saveTheme(activity, "LI");
                        if (!theme.equals("LI")) {
                            restartActivity();
                        }
                        break;
                    case 4:
                        PriceUtils.saveTheme(activity, "GR");
                        if (!theme.equals("GR")) {
                            restartActivity();
                        }
                        break;
                    case 5:
                        PriceUtils.saveTheme(activity, "AM");
                        if (!theme.equals("AM")) {
                            restartActivity();
                        }
                        break;
                    case 6:
                        PriceUtils.saveTheme(activity, "TQ");
                        if (!theme.equals("TQ")) {
                            restartActivity();
                        }
                        break;
                    case 7:
                        PriceUtils.saveTheme(activity, "MR");
                        if (!theme.equals("MR")) {
                            restartActivity();
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        navigationView.setNavigationItemSelectedListener(item -> {
            // The drawer is closed before any action so it is not left open behind a dialog or a
            // new screen.
            drawerLayout.closeDrawers();
            if (item.getItemId() == R.id.btnInstruc) {
                dialog = helpDialog();
                dialog.show();
            } else if (item.getItemId() == R.id.btnBonosocial) {
                dialog = bonoSocialDialog();
                dialog.show();
            } else if (item.getItemId() == R.id.btnAyudaAhorro) {
                dialog = adviceDialog();
                dialog.show();
            } else if (item.getItemId() == R.id.btnAutoconsumo) {
                Intent intent = new Intent(MainActivity.this, AutoconsumoActivity.class);
                startActivity(intent);
            } else if (item.getItemId() == R.id.btnLEDs) {
                Intent intent = new Intent(MainActivity.this, LedsActivity.class);
                startActivity(intent);
            } else if (item.getItemId() == R.id.btnMayoristas) {
                // si esta disponible el dato de mañana o de hoy, mostramos menu mercado mayorista

                Date tomorrow = PriceUtils.addDays(new Date(), 1);
                String tomorrowKey = PriceUtils.formatDateCompact(tomorrow);
                boolean isTomorrowDataAvailable = PriceUtils.loadSpotPrices(tomorrowKey, prefs) != null;

                boolean isTodayDataAvailable = false;
                if (!isTomorrowDataAvailable) {
                    Date today = new Date();
                    String todayKey = PriceUtils.formatDateCompact(today);
                    isTodayDataAvailable = PriceUtils.loadSpotPrices(todayKey, prefs) != null;
                }

                // Only when neither day has data does a notice appear; otherwise SpotActivity
                // opens.
                if (!isTomorrowDataAvailable && !isTodayDataAvailable) {
                    AlertDialog.Builder noDisponibles = new AlertDialog.Builder(activity, R.style.AlertTheme);
                    noDisponibles.setTitle(activity.getResources().getString(R.string.app_name));
                    noDisponibles.setMessage("Precios del mercado mayorista no disponibles.");
                    noDisponibles.setCancelable(false);
                    noDisponibles.setPositiveButton("Entendido", (dialog, id) -> {
                    });
                    noDisponibles.show();
                } else {
                    Intent intent = new Intent(activity, SpotActivity.class);
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.btnConfiguracion) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Launched through settingsLauncher rather than startActivity, so coming back from
                // settings restarts this screen.
                settingsLauncher.launch(intent);

            } else if (item.getItemId() == R.id.btnShare) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Esta APP gratuita te puede ayudar a reducir tu factura de la luz.\n" +
                        "\n" +
                        "https://play.google.com/store/apps/details?id=com.evvivan.ahorraluz";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Compartir con..."));
            } else if (item.getItemId() == R.id.btnMasApps) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/search?q=pub:simple4develop&c=apps"));
                startActivity(browserIntent);
            } else if (item.getItemId() == R.id.btnBorraElectro) {
                AlertDialog.Builder limpiar = new AlertDialog.Builder(activity, R.style.AlertTheme);
                limpiar.setTitle(activity.getResources().getString(R.string.app_name));
                limpiar.setMessage("¿Seguro que desea eliminar todos los electrodomésticos configurados?");
                limpiar.setCancelable(false);
                // Removes the saved "electros" entry, then restarts so the appliances tab is
                // rebuilt without it.
                limpiar.setPositiveButton("Si", (dialog, id) -> {
                    PriceUtils.removePreference(prefs, "electros");
                    restartActivity();
                });
                limpiar.setNegativeButton("No", (dialog, id) -> {
                });
                limpiar.show();
            }
            return true;
        });
        // The subtitle below follows the same Z1 to Z5 mapping as the spinner; any other code
        // leaves it unset.
        getSupportActionBar().setTitle("PVPC 2.0 TD");
        getSupportActionBar().setIcon(R.drawable.ic_place_black_24dp);
        if (tariff.equals("Z1")) {
            getSupportActionBar().setSubtitle("PENÍNSULA");
        } else if (tariff.equals("Z2")) {
            getSupportActionBar().setSubtitle("BALEARES");
        } else if (tariff.equals("Z3")) {
            getSupportActionBar().setSubtitle("CANARIAS");
        } else if (tariff.equals("Z4")) {
            getSupportActionBar().setSubtitle("CEUTA");
        } else if (tariff.equals("Z5")) {
            getSupportActionBar().setSubtitle("MELILLA");
        }
    }

    /**
     * Back press handler: with a banner ad present, asks for confirmation in a dialog that also
     * shows the ad; without one it finishes straight away.
     */
    private void showExitDialog() {
        if (getBannerAd() != null) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new Dialog(this, R.style.AlertTheme);
            dialog.setCancelable(false);

            View v = li.inflate(R.layout.mensaje, null);

            RelativeLayout ad = v.findViewById(R.id.publiSalir);
            // Sizes the ad slot to the banner's pixel height so the dialog keeps room for it.
            ad.getLayoutParams().height = getBannerAd().getAdSize().getHeightInPixels(activity.getApplicationContext());

            // A view can only have one parent, so the banner is detached from its current
            // container before being added to the dialog.
            if (getBannerAd().getParent() != null) {
                ((ViewGroup) getBannerAd().getParent()).removeView(getBannerAd());
            }
            ad.addView(getBannerAd());


            v.findViewById(R.id.btnNo).setOnClickListener(view -> dialog.cancel());

            v.findViewById(R.id.btnSi).setOnClickListener(view -> {
                // The dialog is cancelled before finish so it is closed before the activity goes
                // away.
                dialog.cancel();
                finish();
            });

            dialog.setContentView(v);
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Builds the six tabs in a fixed order, each with the zone in "TARIFA"; the two listing
     * fragments differ only in "MODO", "H" for today and "M" for tomorrow. Positions 0 and 1 are
     * the ones getSummaryFragment and getTodayFragment read, and the page index is what gets
     * tracked as "PES_" plus the index.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        Bundle data = null;
        Fragment fragment = null;
        // Resumen
        data = new Bundle();
        fragment = new PriceFragment();
        data.putString("TARIFA", tariff);
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Resumen");

        // Hoy
        data = new Bundle();
        fragment = new ListingFragment();
        data.putString("TARIFA", tariff);
        data.putString("MODO", "H");
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Hoy");

        // Mañana
        data = new Bundle();
        fragment = new ListingFragment();
        data.putString("TARIFA", tariff);
        data.putString("MODO", "M");
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Mañana");

        // Electrodomesticos
        data = new Bundle();
        fragment = new AppliancesFragment();
        data.putString("TARIFA", tariff);
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Mis Electrodomésticos");

        // Evolucion
        data = new Bundle();
        fragment = new EvolutionFragment();
        data.putString("TARIFA", tariff);
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Evolución");

        // Acerca de
        data = new Bundle();
        fragment = new AboutFragment();
        data.putString("TARIFA", tariff);
        fragment.setArguments(data);
        adapter.addFragment(fragment, "Acerca de");

        viewPager.setAdapter(adapter);
    }

    /**
     * Compares the constant 35 with the minimum from PriceUtils; when that minimum is higher, a
     * non-cancelable dialog offers to open the store listing or closes the activity. If reading
     * the minimum throws, no dialog appears.
     */
    private void checkVersion() {
        try {
            if (35 >= PriceUtils.getVersionMinima())
                return;
        } catch (Exception e) {
            return;
        }
        AlertDialog.Builder version = new AlertDialog.Builder(activity, R.style.AlertTheme);
        version.setTitle(activity.getResources().getString(R.string.app_name));
        version.setMessage(getResources().getString(R.string.versioncaducada));
        version.setCancelable(false);
        version.setPositiveButton("Actualizar", (dialog, id) -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("market://details?id=com.evvivan.ahorraluz"));
            // finish runs after starting the store intent, so the activity closes on both buttons.
            startActivity(browserIntent);
            finish();
        });
        version.setNegativeButton("Cancelar", (dialog, id) -> finish());
        version.show();
    }

    /**
     * The first time, with "espera1h" empty, now is stored and the difference is 0, so the result
     * is false. Later calls measure from that stored moment, which is not rewritten here: a launch
     * 6 minutes afterwards gives 360000 ms, over the 300000 limit, so the result is true.
     */
    private boolean shouldShowExitAd() {
        long now = new Date().getTime();
        String espera = PriceUtils.getStringPref(prefs, "espera1h");
        if (espera.equals("")) {
            espera = now + "";
            PriceUtils.savePreference(prefs, "espera1h", espera);
        }
        // The value is read back from the preferences instead of using the local variable; a
        // stored value that is not a whole number would make Long.valueOf throw.
        long diff = now - Long.valueOf(PriceUtils.getStringPref(prefs, "espera1h"));
        return diff > 300000; // 5 minutos
    }

    public AdView getBannerAd() {
        return bannerAd;
    }

    /**
     * Position 1 is the "Hoy" listing added second in setupViewPager; it needs adapter to exist.
     */
    public Fragment getTodayFragment() {
        return adapter.getItem(1);
    }

    /**
     * Rebuilds today's list from the preference string under today's compact date key for the
     * current zone on every call, and also stores it in todayPrices.
     */
    public List getTodayPrices() {
        todayPrices = new ArrayList();
        Date today = new Date();
        String todayKey = PriceUtils.formatDateCompact(today);
        todayPrices = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(prefs, todayKey), todayKey, tariff);
        return todayPrices;
    }

    /**
     * Same as getTodayPrices for the day after the current date, stored in tomorrowPrices.
     */
    public List getTomorrowPrices() {
        tomorrowPrices = new ArrayList();
        Date tomorrow = PriceUtils.addDays(new Date(), 1);
        String tomorrowKey = PriceUtils.formatDateCompact(tomorrow);
        tomorrowPrices = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(prefs, tomorrowKey), tomorrowKey, tariff);
        return tomorrowPrices;
    }

    /**
     * Position 0 is the "Resumen" PriceFragment; it needs adapter to exist.
     */
    public Fragment getSummaryFragment() {
        return adapter.getItem(0);
    }

    /**
     * Starts this activity again from its own intent with animations turned off, so the zone,
     * theme and stored data are read afresh. The intent keeps its extras, which is why the "NOTIF"
     * handling in onCreate is limited to once a day.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        // Passing 0 for both animations, after finish and again after startActivity, makes the
        // restart look instant.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Starts a download of the days not stored yet; the updater refreshes the tabs when data
     * arrives.
     */
    public void reloadPrices() {
        new PvpcPriceUpdater(this, prefs).updatePrices();
    }

    public void setBannerAd(AdView bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // tema seleccionado por el usuario
        PriceUtils.applyTheme(this);

        prefs = getSharedPreferences("GamePrefs", MODE_PRIVATE);

        // si la tarifa elegida está vacía le asignamos el valor de la tarifa 1
        if (PriceUtils.getStringPref(prefs, "tarifa").equals("")) {
            PriceUtils.savePreference(prefs, "tarifa", "Z1");
        }
        tariff = PriceUtils.getStringPref(prefs, "tarifa");

        theme = PreferenceManager.getDefaultSharedPreferences(this).getString("key_tema", "AZ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        activity = this;

        // anuncio de banner
        AdManager.showBanner(this, findViewById(R.id.publiMain));

        // Starts the exit banner only once more than five minutes have passed since the time
        // stored by shouldShowExitAd.
        if (shouldShowExitAd()) {
            AdManager.showExitBanner(this);
        }
        activity = this;

        // comprueba la version obsoleta
        checkVersion();

        // establecemos la alarma
        PriceUtils.scheduleAlarm(this);
        PriceUtils.scheduleCostAlarm(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.blanco));

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records each tab the user moves to under "PES_" plus its position.
                PriceUtils.trackScreen(activity, "PES_" + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.nav_view);
        actionBar = getSupportActionBar();
        // setupDrawer is called after setSupportActionBar, so its getSupportActionBar calls return
        // the toolbar's action bar.
        setupDrawer();
        setupDrawerIcon();

        Intent intent = this.getIntent();
        if (intent != null) {
            boolean notif = intent.hasExtra("NOTIF");
            if (notif) {
                // A "NOTIF" extra of "S" opens SpotActivity at most once per calendar day: the day
                // in yyyyMMdd form is saved in "LAST_HANDLED_DATE", and later launches or restarts
                // with the same intent on that day skip it.
                if (intent.getStringExtra("NOTIF").equals("S")) {

                    String LAST_HANDLED_DATE = "LAST_HANDLED_DATE";
                    String lastHandledDate = PriceUtils.getStringPref(prefs, LAST_HANDLED_DATE);

                    String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

                    if (!lastHandledDate.equals(todayDate)) {
                        PriceUtils.savePreference(prefs, LAST_HANDLED_DATE, todayDate);
                        Intent intent1 = new Intent(this, SpotActivity.class);
                        startActivity(intent1);
                    }
                }
            }
        }

        // al volver de la configuración se reinicia la actividad
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent intentBack  = getIntent();
                    intentBack .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(intentBack );
                    overridePendingTransition(0, 0);
                });

        // para cerrar la app cuando se clica botón atrás
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });

        // The first page is shown without a page-selected event, so page 0 is tracked here by
        // hand.
        PriceUtils.trackScreen(activity, "PES_0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings from the toolbar menu follow the same path as the drawer item, through
        // settingsLauncher.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            settingsLauncher.launch(intent);


            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The home button opens the drawer and then still falls through to the superclass
            // handler.
            drawerLayout.openDrawer(GravityCompat.START);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads prefs if it is null before the updater and refreshTabs use it.
        if (prefs == null) {
            prefs = getSharedPreferences("GamePrefs", MODE_PRIVATE);
        }

        // Starts a price update, then draws whatever is already stored; data that arrives later
        // reaches the tabs through the updater.
        PvpcPriceUpdater updater = new PvpcPriceUpdater(this, prefs);
        updater.updatePrices();

        refreshTabs();
    }

    /**
     * Builds the pager once, on the first call that finds prices for today, and hides the "vacio"
     * view at that point; later calls only tell the existing adapter to redraw. With no prices for
     * today, nothing is built and the widget is still refreshed.
     */
    public void refreshTabs() {
        Date today = new Date();
        String todayKey = PriceUtils.formatDateCompact(today);
        Date tomorrow = PriceUtils.addDays(new Date(), 1);
        String tomorrowKey = PriceUtils.formatDateCompact(tomorrow);

        todayPrices = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(prefs, todayKey), todayKey, tariff);
        if (todayPrices.size() > 0) {
            if (adapter == null) {
                findViewById(R.id.vacio).setVisibility(View.GONE);
                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
            }
        }

        // Tomorrow's list is rebuilt even when today is empty, so tomorrowPrices always reflects
        // the current stored data.
        tomorrowPrices = PriceUtils.buildHourlyPrices(PriceUtils.getStringPref(prefs, tomorrowKey), tomorrowKey, tariff);

        // Only notifies when a pager exists and today has data; because getItemPosition returns
        // POSITION_NONE, every page is treated as changed and rebuilt.
        if (viewPager != null && (viewPager.getAdapter() != null && todayPrices.size() > 0)) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

        PriceUtils.updateWidget(this);
    }

    /**
     * Pager adapter over two parallel lists, fragments and titles, that addFragment fills in step
     * so each index gives a page and its title.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so each page's view is recreated with current data.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        /**
         * After the activity is recreated the fragment manager shows the fragment it restored, not
         * the one built here, so that one takes its place.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments.set(position, super.instantiateItem(container, position));
            return fragments.get(position);
        }

        /**
         * Adds the fragment and title at the same index; call it only before the adapter is set on
         * the pager so getCount matches what it shows.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
