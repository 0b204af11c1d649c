package app.constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.common.Logger;
import app.common.NetworkType;
import app.config.TrackerConfig;
import app.state.NetworkState;
import app.tracker.Trackers;
import app.work.WorkSpec;

/**
 * Handle the class handle the constraints when the network is metered
 */
public class NetworkMeteredController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");
    
    public NetworkMeteredController(Context context,
                                    TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull NetworkState value) {
        return isMeteredUnmet(value);
    }
    
    /**
     * Checks the tracker data to determining if a requested constraint is satisfied or not.
     * <p>
     * Check if the metered trait and network type of the network satisfy the requested metered
     * constraint
     *
     * @return if the metered constraint not satisfied
     */
    boolean isMeteredUnmet(NetworkState networkState) {
        // From API 26 on, the work runs only on a connected network that is also metered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !networkState.isConnected() || !networkState.isMetered();
        } else {
            // Below API 26 the metered requirement weakens to "connected". The warning is logged
            // on every evaluation, not once.
            Logger.get().warning(TAG, "Metered network constraint is not supported before API 26, "
                    + "only checking for connected state.");
            return !networkState.isConnected();
        }
    }
}
