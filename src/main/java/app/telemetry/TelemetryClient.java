/*
 * Client that sends telemetry requests through the shared API client machinery. Each send wraps
 * the request in a TelemetryCallback and packs it into a remote request. It then hands that to
 * execute, which returns the Task to the caller.
 */
package app.telemetry;

import android.content.Context;

import androidx.annotation.NonNull;

import app.client.Api;
import app.client.ApiClient;
import app.features.Features;
import app.tasks.Task;
import app.telemetry.callbacks.RemoteRequest;
import app.telemetry.internal.ClientOptions;
import app.telemetry.internal.TelemetryApi;
import app.telemetry.internal.TelemetryRequest;

public final class TelemetryClient extends ApiClient implements TelemetryApi {
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api.ClientBuilder CLIENT_BUILDER;
    private static final Api API_INSTANCE;

    static {
        // The key and builder are created before the Api that takes them. All three are built once
        // per class load and shared by every instance.
        CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        API_INSTANCE = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, ClientOptions options) {
        super(context, API_INSTANCE, options, Settings.DEFAULT);
    }

    @Override
    public final Task send(@NonNull TelemetryRequest telemetryRequest) {
        RemoteRequest.Builder builder = RemoteRequest.builder();
        builder.setFeatures(Features.TELEMETRY);
        builder.setAutoResolve(false);
        builder.setRemoteCall(new TelemetryCallback(telemetryRequest));
        return execute(builder.build());
    }
}
