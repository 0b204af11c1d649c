package app.constraints.controllers;

import android.content.Context;

import androidx.annotation.NonNull;

import app.config.TrackerConfig;
import app.tracker.Trackers;
import app.work.WorkSpec;

/**
 * A true value from the battery tracker means the constraint holds. isConstraintUnmet returns the
 * opposite, so true blocks the work.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {
    
    public BatteryNotLowController(Context context,
                                   TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.isBatteryNotLow();
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull Boolean value) {
        return invert(value);
    }
    
    /**
     * A null Boolean would throw when unboxed here. The base class never passes null.
     */
    boolean invert(Boolean value) {
        return !value;
    }
}
