/*
 * Throws NullPointerException for null, otherwise returns the reference unchanged for chaining.
 */
package app.events;

final class Preconditions {

    private Preconditions() {
    }

    static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
