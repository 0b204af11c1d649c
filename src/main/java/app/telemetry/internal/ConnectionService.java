package app.telemetry.internal;

/**
 * A client connected to a service; getService returns that service's interface.
 */
public interface ConnectionService {
    /**
     * The return type is Object, so callers cast to the interface they expect.
     */
    Object getService();
}
