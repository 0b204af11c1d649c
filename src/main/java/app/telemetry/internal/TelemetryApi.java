/*
 * Sends one telemetry request and returns a Task that signals when it finishes.
 */
package app.telemetry.internal;

import app.tasks.Task;

public interface TelemetryApi {
    Task send(TelemetryRequest telemetryRequest);
}
