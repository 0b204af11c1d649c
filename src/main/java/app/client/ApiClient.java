package app.client;

import android.content.Context;

import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.telemetry.callbacks.RemoteRequest;
import app.telemetry.internal.ClientSettings;

/**
 * Runs remote requests against the client of one Api. The client is created on the first request
 * and reused afterwards.
 */
public abstract class ApiClient {

    public static final class Settings {
        public static final Settings DEFAULT = new Settings();
    }

    private final Context context;
    private final Api api;
    private final Object options;
    private Api.Client client;

    protected ApiClient(Context context, Api api, Object options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /**
     * The returned task completes when the request's remote call sets its result.
     */
    protected Task execute(RemoteRequest request) {
        // The lock keeps concurrent first requests from creating two clients.
        synchronized (this) {
            if (client == null) {
                client = api.getClientBuilder().createClient(context, context.getMainLooper(),
                        new ClientSettings(), options, null, null);
            }
        }
        TaskCompletionSource completionSource = new TaskCompletionSource();
        // Runs on the caller's thread, outside the lock. The task completes only when the remote
        // call sets a result on the source.
        request.getRemoteCall().accept(client, completionSource);
        return completionSource.getTask();
    }
}
