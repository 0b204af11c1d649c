package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members that the app
 * calls. No ad is ever loaded or served.
 */
public final class InterstitialAd {

    private InterstitialAd() {
    }

    /** No ad is served: the callback always hears that loading failed. */
    public static void load(Context context, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError());
    }

    /**
     * Does nothing here; the real ad opens full screen.
     */
    public void show(Activity activity) {
    }
}
