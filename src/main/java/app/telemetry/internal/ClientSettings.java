/*
 * Holds no state; TelemetryService's constructor takes it as its settings argument.
 */
package app.telemetry.internal;

public class ClientSettings {
}
