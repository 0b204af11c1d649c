package com.google.firebase.messaging;

/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves: only the members that the
 * app calls. It only records the auto-init flag; no token is ever fetched.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Starts false here; the real default is true unless the manifest turns it off.
     */
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
