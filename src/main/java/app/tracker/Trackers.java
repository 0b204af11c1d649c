/*
 * The constructor builds the three trackers together, each an anonymous ConstraintTracker whose
 * readState queries the system on demand. Battery and storage come from their last sticky
 * broadcasts, and network comes from ConnectivityManager. The first getInstance call's context
 * builds them, and every later call returns that same instance whatever context or config it
 * passes.
 */
package app.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import app.config.TrackerConfig;
import app.state.NetworkState;

/**
 * Hands out one tracker per platform state: battery not low, network state and storage not low.
 */
public class Trackers {
    private static Trackers instance;

    private final ConstraintTracker<Boolean> batteryTracker;
    private final ConstraintTracker<NetworkState> networkTracker;
    private final ConstraintTracker<Boolean> storageTracker;

    private Trackers(Context context) {
        batteryTracker = new ConstraintTracker<Boolean>(context) {
            @Override
            IntentFilter getIntentFilter() {
                // Any of the three actions triggers a fresh readState; the extras of the broadcast
                // that fired are not read directly.
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
                filter.addAction(Intent.ACTION_BATTERY_LOW);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                return filter;
            }

            // Charging, or above 15 %, counts as not low; no battery report yet is unknown (null).
            @Override
            Boolean readState() {
                // A null receiver makes registerReceiver return the last sticky battery intent
                // without registering anything.
                Intent battery = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery == null) {
                    return null;
                }
                int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // The float cast avoids integer division: level 80 over scale 100 gives 0.8, not
                // 0. Missing extras read as -1, so with both absent the ratio is -1/-1 = 1.0.
                float level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                        / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // An unknown status also counts as not low. Level 5 of 100 while discharging gives
                // 0.05, which is not above 0.15, so the result is false.
                return status == BatteryManager.BATTERY_STATUS_UNKNOWN || status == BatteryManager.BATTERY_STATUS_CHARGING
                        || level > 0.15f;
            }
        };
        networkTracker = new ConstraintTracker<NetworkState>(context) {
            @Override
            IntentFilter getIntentFilter() {
                return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            }

            @Override
            NetworkState readState() {
                ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                boolean connected = info != null && info.isConnected();
                boolean validated = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                // A null capabilities object makes validated false. The last argument is true only
                // when active network info exists and reports no roaming, so it is false when
                // there is no active network info.
                return new NetworkState(connected, validated, manager.isActiveNetworkMetered(),
                        info != null && !info.isRoaming());
            }
        };
        storageTracker = new ConstraintTracker<Boolean>(context) {
            @Override
            IntentFilter getIntentFilter() {
                IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
                filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
                return filter;
            }

            // The last sticky storage broadcast tells the state; none means storage is not low.
            @Override
            Boolean readState() {
                // Reuses the tracker's own filter with a null receiver to get a sticky storage
                // broadcast, if one exists.
                Intent storage = this.context.registerReceiver(null, getIntentFilter());
                return storage == null || !Intent.ACTION_DEVICE_STORAGE_LOW.equals(storage.getAction());
            }
        };
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized Trackers getInstance(Context context, TrackerConfig config) {
        if (instance == null) {
            instance = new Trackers(context);
        }
        return instance;
    }

    public ConstraintTracker<Boolean> getBatteryTracker() {
        return batteryTracker;
    }

    public ConstraintTracker<NetworkState> getNetworkTracker() {
        return networkTracker;
    }

    public ConstraintTracker<Boolean> getStorageTracker() {
        return storageTracker;
    }
}
