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
 * Handle the class handle the constraints when the network is not roaming
 */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");
    
    public NetworkNotRoamingController(Context context,
                                       TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull NetworkState value) {
        return isNotRoamingUnmet(value);
    }
    
    /**
     * Checks the tracker data to determining if a requested constraint is satisfied or not.
     * <p>
     * Check if the not-roaming trait and network type of the network satisfy the requested
     * not-roaming
     * constraint
     *
     * @return if the not-roaming constraint not satisfied
     */
    boolean isNotRoamingUnmet(NetworkState networkState) {
        // From API 24 on, the work runs only on a connected network that is also reported as not
        // roaming.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !networkState.isConnected() || !networkState.isNotRoaming();
        } else {
            // Below API 24 the not-roaming requirement weakens to "connected". The warning is
            // logged on every evaluation.
            Logger.get().warning(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            return !networkState.isConnected();
        }
    }
}
