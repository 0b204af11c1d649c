/*
 * Declares no methods; TelemetryService's constructor receives one alongside the connection
 * callbacks.
 */
package app.telemetry.callbacks;

public interface ConnectionFailedListener {
}
