package app.telemetry.internal;

/**
 * One telemetry report sent to the remote end.
 */
public class TelemetryRequest {
}
