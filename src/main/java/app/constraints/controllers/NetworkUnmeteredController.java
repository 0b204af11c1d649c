package app.constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.common.NetworkType;
import app.config.TrackerConfig;
import app.state.NetworkState;
import app.tracker.Trackers;
import app.work.WorkSpec;

/**
 * Checks availability of unmetered networks.
 */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {
    
    public NetworkUnmeteredController(Context context,
                                      TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // && binds tighter than ||, so TEMPORARILY_UNMETERED specs are tracked here only on API 30
        // and above. UNMETERED specs are tracked on every level.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED;
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull NetworkState value) {
        return isMeteredOrOffline(value);
    }
    
    /**
     * Checks the tracker data to determining if a requested constraint is satisfied or not.
     *
     * @return true if the device is offline or the network is metered
     */
    boolean isMeteredOrOffline(NetworkState networkState) {
        // Blocks when offline or when the network is metered. No API level check applies here.
        return !networkState.isConnected() || networkState.isMetered();
    }
}
