/*
 * Subclasses say which broadcasts mean a change and how to read the current value. The base class
 * keeps the listener set and ties receiver registration to it: it registers on the first listener
 * and unregisters when the last one leaves. The listener methods and the fan-out are synchronized
 * on the tracker.
 */
package app.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashSet;
import java.util.Set;

import app.state.ConstraintStateListener;

/**
 * Reads one platform state and pushes it to its listeners: the current state when a listener is
 * added, and every change, through a broadcast receiver registered while anyone listens.
 */
public abstract class ConstraintTracker<T> {
    protected final Context context;
    /**
     * Insertion order sets the fan-out order, and adding a listener that is already present does
     * nothing.
     */
    private final Set<ConstraintStateListener<T>> listeners = new LinkedHashSet<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setState(readState());
        }
    };

    ConstraintTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    abstract IntentFilter getIntentFilter();

    abstract T readState();

    public synchronized void addListener(ConstraintStateListener<T> listener) {
        if (listeners.add(listener)) {
            // Registers only on the zero-to-one transition, mirroring the single unregister in
            // removeListener.
            if (listeners.size() == 1) {
                context.registerReceiver(receiver, getIntentFilter());
            }
            // Only the new listener gets the current value; a duplicate add skips both this and
            // the registration.
            listener.setState(readState());
        }
    }

    public synchronized void removeListener(ConstraintStateListener<T> listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    private synchronized void setState(T state) {
        for (ConstraintStateListener<T> listener : listeners) {
            listener.setState(state);
        }
    }
}
