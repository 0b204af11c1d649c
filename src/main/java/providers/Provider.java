/*
 * Supplies an object on demand; the event tests wrap it lazily and in sets.
 */
package providers;

public interface Provider {
    Object get();
}
