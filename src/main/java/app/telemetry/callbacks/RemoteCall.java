package app.telemetry.callbacks;

/**
 * The work of a remote request: runs against the API client and completes the source it is given.
 */
public interface RemoteCall {
    /**
     * Both arguments are Object, so an implementation casts them to the types it expects.
     */
    void accept(Object client, Object completionSource);
}
