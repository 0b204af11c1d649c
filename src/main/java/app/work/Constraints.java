/*
 * Immutable record of what one work item needs, fixed in the constructor and only read afterwards.
 */
package app.work;

import app.common.NetworkType;

/**
 * What a piece of work needs before it may run.
 */
public class Constraints {
    /**
     * May be null; the tests pass null for specs that need no network type.
     */
    private final NetworkType requiredNetworkType;
    private final boolean batteryNotLow;
    private final boolean storageNotLow;

    public Constraints(NetworkType requiredNetworkType, boolean batteryNotLow, boolean storageNotLow) {
        this.requiredNetworkType = requiredNetworkType;
        this.batteryNotLow = batteryNotLow;
        this.storageNotLow = storageNotLow;
    }

    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public boolean isBatteryNotLow() {
        return batteryNotLow;
    }

    public boolean isStorageNotLow() {
        return storageNotLow;
    }
}
