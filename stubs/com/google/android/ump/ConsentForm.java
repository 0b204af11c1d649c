package com.google.android.ump;

/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry here serves: only the
 * members that the app calls. Consent is never required, so no form is ever shown.
 */
public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
