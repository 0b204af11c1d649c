/*
 * Factory the Api uses to create the connection-side client: it builds a TelemetryService from the
 * context, looper, settings, options and callbacks it is given.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import app.client.Api;
import app.telemetry.callbacks.ConnectionCallbacks;
import app.telemetry.callbacks.ConnectionFailedListener;
import app.telemetry.internal.ClientOptions;
import app.telemetry.internal.ClientSettings;

final class TelemetryClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings client, Object clientOptions, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        // clientOptions must be a ClientOptions or null; otherwise the cast throws.
        return new TelemetryService(context, looper, client, (ClientOptions)clientOptions, callbacks, failedListener);
    }
}
