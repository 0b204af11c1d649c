/*
 * Decides whether work that needs a connected network is blocked, using the shared network
 * tracker's state. Only specs whose required network type is CONNECTED are tracked. The base
 * controller passes each new network state to isConstraintUnmet and notifies its listener.
 */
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
 * Constraint handler of networkConnectedConstraint
 */
public class NetworkConnectedController extends ConstraintController<NetworkState> {
    
    public NetworkConnectedController(Context context,
                                      TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // Other required types, such as METERED or NOT_ROAMING, are left to the sibling
        // controllers.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull NetworkState value) {
        return isNetworkUnmet(value);
    }
    
    boolean isNetworkUnmet(NetworkState networkState) {
        // From API 26 on, a connected but unvalidated network still blocks: connected true and
        // validated false gives true. Older versions check only the connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !networkState.isConnected() || !networkState.isValidated();
        } else {
            return !networkState.isConnected();
        }
    }
}
