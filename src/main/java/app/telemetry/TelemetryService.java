/*
 * Adapts the Play services telemetry service to the app's client interfaces. It is built with the
 * usual client arguments and keeps the context, and getService resolves the service from that
 * context whenever it is asked.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.service.PlayTelemetryService;

import app.client.Api;
import app.telemetry.callbacks.ConnectionCallbacks;
import app.telemetry.callbacks.ConnectionFailedListener;
import app.telemetry.internal.ClientOptions;
import app.telemetry.internal.ClientSettings;
import app.telemetry.internal.ConnectionService;

/**
 * The telemetry client: its service is the telemetry end of Google Play services.
 */
final class TelemetryService implements Api.Client, ConnectionService {
    private final Context context;

    TelemetryService(Context context, Looper looper, ClientSettings settings, ClientOptions options,
                     ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        this.context = context;
    }

    @Override
    public Object getService() {
        // Nothing is cached in this class; each call goes back to getInstance.
        return PlayTelemetryService.getInstance(context);
    }
}
