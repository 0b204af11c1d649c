package com.google.android.ump;

/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry here serves: only the
 * members that the app calls. Consent is never required, so no form is ever shown.
 */
public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    /**
     * Fixed here; the real SDK reports what the last consent info update found.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
