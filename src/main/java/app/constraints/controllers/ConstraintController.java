package app.constraints.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.state.ConstraintStateListener;
import app.tracker.ConstraintTracker;
import app.work.WorkSpec;

/**
 * This class is a {@link ConstraintController} object subscribes to corresponding trackers and
 * return the {@link ConstraintListener} containing the work spec ids whose constraints are met.
 *
 * <p>
 * An example is {@link NetworkConnectedController}
 * </p>
 *
 * @param <T> type of the tracker that the controller is referring to
 */
public abstract class ConstraintController<T> implements ConstraintStateListener<T> {
    /**
     * Ids of the tracked specs that require this constraint. The controller is registered with the
     * tracker only while this list is non-empty; updateTrackedSpecs and clear keep that true.
     */
    private final List<String> matchingSpecIds = new ArrayList<>();
    private ConstraintListener listener;
    /**
     * Last value pushed by the tracker. It stays null until the first setState, and a null value
     * is reported as not met.
     */
    private T value;

    private ConstraintTracker<T> tracker;

    /**
     * Creates a new instance of this object
     *
     * @param tracker field store the tracker that the controller should provide
     */
    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /**
     * Checks whether the work spec requires the constraint handled by this controller
     *
     * @return true if the work spec has this constraint
     */
    abstract boolean hasConstraint(@NonNull WorkSpec workSpec);

    /**
     * Checks the constraint against the provided value of the tracker
     *
     * @return true if the constraint is not met
     */
    abstract boolean isConstraintUnmet(@NonNull T value);

    /**
     * embedded interface containing two callback functions for constraint handler
     */
    public interface ConstraintListener {
        /**
         * Notifies when constraint is met
         */
        void onConstraintMet(@NonNull List<String> workSpecIds);

        /**
         * Notifies when constraint is not met
         */
        void onConstraintNotMet(@NonNull List<String> workSpecIds);
    }

    /**
     * Sends nothing while no spec is tracked or no listener is set. A null value, or a true result
     * from isConstraintUnmet, reports every tracked id as not met.
     */
    private void notifyListener(ConstraintListener listener, T value) {
        if (matchingSpecIds.isEmpty() || listener == null) {
            return;
        }
        if ((value == null) || isConstraintUnmet(value)) {
            listener.onConstraintNotMet(matchingSpecIds);
        } else {
            listener.onConstraintMet(matchingSpecIds);
        }
    }

    @Override
    public void setState(@Nullable T value) {
        // Stored before notifying, so isConstrained already sees the new value during the
        // callback.
        this.value = value;
        notifyListener(listener, this.value);
    }

    /**
     * Checks if a workSpec contains that constraint
     *
     * @param workSpecId field store the ID of the current processing spec
     * @return true if work is blocked
     */
    public boolean isConstrained(@NonNull String workSpecId) {
        // Returns false before any value has arrived, even for a tracked id.
        return value != null && isConstraintUnmet(value) && matchingSpecIds.contains(workSpecId);
    }

    /**
     * Replaces the whole tracked set. An empty result unregisters from the tracker. The listener
     * is then told the state using the cached value.
     */
    public void updateTrackedSpecs(@NonNull Iterable<WorkSpec> workSpecs) {
        matchingSpecIds.clear();
        for (WorkSpec spec: workSpecs) {
            if (hasConstraint(spec)) matchingSpecIds.add(spec.id);
        }
        if (matchingSpecIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        notifyListener(listener, value);
    }

    /**
     * clear all of the tracked workSpec ids and stop listening to the tracker
     */
    public void clear() {
        // Does not notify the listener, and is a no-op when nothing is tracked.
        if (!matchingSpecIds.isEmpty()) {
            matchingSpecIds.clear();
            tracker.removeListener(this);
        }
    }

    /**
     * Update the listener and notify it with the current state if it changed
     *
     * @param listener updating listener
     */
    public void setListener(ConstraintListener listener) {
        // Setting the same listener again sends no repeat notification.
        if (this.listener != listener) {
            this.listener = listener;
            notifyListener(this.listener, value);
        }
    }


}
