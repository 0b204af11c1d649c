/*
 * Holds a remote API's name, the builder that makes its client and the key for that client.
 * ApiClient reaches the builder through the package-private getter and creates the client from it
 * on first use.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import app.telemetry.callbacks.ConnectionCallbacks;
import app.telemetry.callbacks.ConnectionFailedListener;
import app.telemetry.internal.ClientSettings;

/**
 * Describes a remote API: its name, the builder that creates its client and the key that
 * identifies that client.
 */
public final class Api {
    private final String name;
    private final ClientBuilder clientBuilder;
    private final ClientKey clientKey;

    public Api(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    /**
     * Package-private, so only classes in app.client can get the builder.
     */
    ClientBuilder getClientBuilder() {
        return clientBuilder;
    }

    public static final class ClientKey {
    }

    public interface Client {
    }

    /**
     * ApiClient calls this with the main looper, new ClientSettings and null for both the
     * connection callbacks and the failure listener.
     */
    public abstract static class ClientBuilder {
        public abstract Client createClient(Context context, Looper looper, ClientSettings client, Object clientOptions, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener);
    }
}
