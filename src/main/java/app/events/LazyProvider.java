package app.events;

import providers.Provider;

/**
 * Provider implementation that executes the supplied provider the first time, and then caches
 * to keep the same instance for further uses, effectively making it a singleton.
 */
public class LazyProvider implements Provider {

    // Marks a value that has not been obtained yet
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider delegate;

    /**
     * A private sentinel rather than null, so a null returned by the delegate is still cached and
     * the delegate is not called again.
     */
    private volatile Object value = UNINITIALIZED;

    /**
     * Create a new LazyProvider with the given delegate provider.
     *
     * @param delegate the delegate provider to executed only once.
     */
    public LazyProvider(Provider delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the cached provider value or delegates and caches
     * the obtained value in a thread safe manner.
     *
     * @return the lazy-initialized instance
     */
    @Override
    public Object get() {
        Object valueCopy = value; // return cached, volatile copy if possible

        if (valueCopy == UNINITIALIZED) {
            // Double-checked locking: the value is re-checked under the lock
            // so the delegate is called only once.
            synchronized (this) {
                valueCopy = value;
                if (valueCopy == UNINITIALIZED) {
                    // If this throws, value stays UNINITIALIZED and the next call tries the
                    // delegate again.
                    valueCopy = delegate.get();
                    value = valueCopy;
                    // Cleared only after value is written, so later callers return at the first
                    // check and never read the null delegate.
                    delegate = null; // So we don't hold on to it.
                }
            }
        }
        return valueCopy;
    }
}
