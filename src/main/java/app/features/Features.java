package app.features;

/**
 * Names of the features a remote request can declare.
 */
public final class Features {
    public static final String TELEMETRY = "telemetry";

    private Features() {
    }
}
