package app.constraints.controllers;

import android.content.Context;

import androidx.annotation.NonNull;

import app.config.TrackerConfig;
import app.tracker.Trackers;
import app.work.WorkSpec;

/**
 * A true value from the storage tracker means the constraint holds. isConstraintUnmet negates it, so
 * true blocks the work.
 */
public class StorageNotLowController extends ConstraintController<Boolean> {
    public StorageNotLowController(Context context,
                                   TrackerConfig taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getStorageTracker());
    }
    
    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.isStorageNotLow();
    }
    
    @Override
    boolean isConstraintUnmet(@NonNull Boolean value) {
        return invert(value);
    }
    
    /**
     * A null Boolean would throw when unboxed. The base class filters null before calling.
     */
    boolean invert(Boolean value) {
        return !value;
    }
}
