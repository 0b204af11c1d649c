/*
 * Holds no state; TelemetryService and TelemetryClient each take one when they are constructed.
 */
package app.telemetry.internal;

public class ClientOptions {
}
