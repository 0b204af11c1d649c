package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Firebase Remote Config, which no registry here serves: only the members that the app
 * calls. There is no server: it answers the defaults set through setDefaultsAsync.
 */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Applied at once here; the real call finishes later and returns a Task.
     */
    public synchronized void setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
    }

    /** No server to fetch from: the defaults stay active. */
    public void fetchAndActivate() {
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public double getDouble(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0d : Double.parseDouble(value);
    }
}
