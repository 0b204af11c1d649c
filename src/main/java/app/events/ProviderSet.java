package app.events;

import providers.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe provider for a set of objects, resolving individual providers
 * only the first time and holding a cached copy for later.
 */
class ProviderSet implements Provider {

    private volatile Set resolved = null;
    /**
     * Backed by ConcurrentHashMap, so equal providers collapse into one and a null element makes
     * addAll throw NullPointerException.
     */
    private volatile Set pending = Collections.newSetFromMap(new ConcurrentHashMap());

    ProviderSet(Collection providers) {
        pending.addAll(providers);
    }

    /**
     * Create a new ProviderSet instance from the given collection of providers.
     *
     * @param providers The collection of initial providers, which must be a set.
     * @return The newly created provider set.
     */
    static ProviderSet of(Collection providers) {
        // The argument must really be a Set, or this cast throws ClassCastException.
        return new ProviderSet((Set) providers);
    }

    private synchronized void resolvePending() {
        for (Provider object : (Set<Provider>) pending) {
            resolved.add(object.get());
        }
        // After this, add() always takes the resolved branch, because both run under the same lock
        // after resolved is set.
        pending = null;
    }

    /**
     * Adds the given provider to the provider set.
     *
     * @param provider The provider to add.
     */
    synchronized void add(Provider provider) {
        if (resolved == null) {
            pending.add(provider);
        } else {
            resolved.add(provider.get());
        }
    }

    /**
     * Executes all providers that have not yet been instantiated and
     * returns an unmodifiable set with the instances of this provider set's elements,
     * using the cached instances so each provider is executed only once.
     *
     * @return An unmodifiable set of all elements.
     */
    @SuppressWarnings("unchecked")
    @Override public Set get() {
        // Lazy initialization (double-checked locking)
        if (resolved == null) {
            synchronized (this) {
                if (resolved == null) {
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap());
                    resolvePending();
                }
            }
        }
        // A read-only view of the live set, so values added later through add() also appear in
        // views returned earlier.
        return Collections.unmodifiableSet(resolved);
    }
}
