/*
 * Creates mobile ad views and requests: a standard banner added to a given layout, a medium
 * rectangle handed to MainActivity for its exit dialog, an interstitial shown as soon as it loads,
 * and the privacy options form of the User Messaging Platform. Each call builds a fresh AdRequest,
 * and no ad view or loaded ad is kept between calls.
 */
package app.chart;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evvivan.ahorraluz.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Banners, the exit banner, interstitials and the consent form.
 */
public abstract class AdManager {

    /**
     * The view starts loading as soon as it is created, so callers can attach it before the ad
     * arrives.
     */
    private static AdView loadAd(Activity activity, AdSize adSize) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void showBanner(Activity activity, RelativeLayout container) {
        container.addView(loadAd(activity, AdSize.BANNER));
    }

    /**
     * The medium rectangle that the exit dialog shows.
     */
    public static void showExitBanner(MainActivity activity) {
        activity.setBannerAd(loadAd(activity, AdSize.MEDIUM_RECTANGLE));
    }

    public static void showInterstitial(Activity activity) {
        InterstitialAd.load(activity, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad is shown only from the load callback; a failed load goes to the
                // callback's default handling, so nothing appears.
                ad.show(activity);
            }
        });
    }

    public static void showConsentForm(Activity activity) {
        // The empty lambda discards any form error.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> { });
    }
}
