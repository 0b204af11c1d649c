package pubsub;

/**
 * An event delivered by a Publisher to the subscribers registered for its type.
 */
public interface Event {
    /**
     * The class that subscribers registered with must match this for them to receive the event.
     */
    Class getType();
}
