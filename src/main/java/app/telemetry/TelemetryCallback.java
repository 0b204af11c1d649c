/*
 * Remote call that forwards one telemetry request to the connected service and completes its task
 * right away.
 */
package app.telemetry;

import app.tasks.TaskCompletionSource;
import app.telemetry.callbacks.RemoteCall;
import app.telemetry.internal.ConnectionService;
import app.telemetry.internal.TelemetryRequest;

public final class TelemetryCallback implements RemoteCall {
    public final TelemetryRequest request;

    public TelemetryCallback(TelemetryRequest request) {
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object completionSource) {
        // The client must be a TelemetryService and the completion source a TaskCompletionSource;
        // any other type throws ClassCastException.
        ConnectionService service = (TelemetryService) client;
        TaskCompletionSource resultCompletionSource = (TaskCompletionSource) completionSource;
        ((RemoteTelemetryService) service.getService()).sendRequest(this.request);
        // The result is set to null only after sendRequest returns, and no reply is awaited.
        resultCompletionSource.setResult(null);
    }
}
