/*
 * Static informational screen whose onCreate does all the setup.
 */
package com.evvivan.ahorraluz;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.chart.AdManager;
import app.chart.PriceUtils;
import app.res.AppIds;
import app.res.LayoutRes;

/**
 * What self-consumption is: text only, with its banner.
 */
public class AutoconsumoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in effect when the window and content view
        // are created.
        PriceUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.autoconsumo);
        AdManager.showBanner(this, findViewById(AppIds.publiAutoconsumo));
        PriceUtils.applyWindowInsets(findViewById(AppIds.cabecera));
        // Bound to this activity's lifecycle and enabled from the start, so every back press
        // simply finishes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { finish(); }
        });
    }
}
