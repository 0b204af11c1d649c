/*
 * Posts an event for delivery to the subscribers of its type.
 */
package pubsub;

public interface Publisher {
    void post(Event event);
}
