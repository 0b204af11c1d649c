package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry here serves: only the
 * members that the app calls. Consent is never required, so no form is ever shown.
 */
public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** Nothing to show: the form is dismissed at once. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
