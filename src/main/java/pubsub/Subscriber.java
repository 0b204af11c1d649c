/*
 * Handles one delivered event; it is registered per event type in a Registry.
 */
package pubsub;

public interface Subscriber {
    void handle(Event event);
}
