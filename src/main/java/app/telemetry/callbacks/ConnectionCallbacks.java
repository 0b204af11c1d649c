/*
 * Declares no methods; TelemetryService's constructor receives one among its connection arguments.
 */
package app.telemetry.callbacks;

public interface ConnectionCallbacks {
}
