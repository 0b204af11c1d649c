/*
 * Checks that the event bus holds posts until a flush, and that both provider wrappers resolve
 * their delegates only once.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import providers.Provider;
import pubsub.Event;

public class EventsTest {

    @Test
    public void eventBusDeliversPostedEventsOnlyAfterFlush() {
        // Runnable::run delivers on the calling thread, so results are visible right after each
        // call.
        EventBus bus = new EventBus(Runnable::run);
        List<Event> received = new ArrayList<>();
        Event event = () -> String.class;
        bus.register(String.class, received::add);
        bus.register(Integer.class, e -> received.add(null));

        bus.post(event);
        assertTrue(received.isEmpty());

        bus.flushPending();
        assertEquals(Arrays.asList(event), received);
        bus.post(event);
        // After the flush a post is delivered at once; the Integer subscriber never adds its null,
        // or the list would be longer.
        assertEquals(2, received.size());
    }

    @Test
    public void lazyProviderCallsItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        LazyProvider provider = new LazyProvider(() -> {
            calls.incrementAndGet();
            return null;
        });
        provider.get();
        provider.get();
        assertEquals(1, calls.get());
    }

    @Test
    public void providerSetResolvesOnceAndAddsLaterProviders() {
        AtomicInteger calls = new AtomicInteger();
        // Each call returns a new string, a1 then a2, so the set's contents show how many times it
        // resolved.
        Provider counted = () -> "a" + calls.incrementAndGet();
        ProviderSet set = ProviderSet.of(new HashSet<>(Arrays.asList(counted)));

        assertEquals(new HashSet<>(Arrays.asList("a1")), set.get());
        set.get();
        set.add(() -> "b");
        // Still a1 rather than a2: adding a provider keeps the resolved value and resolves only
        // the newcomer.
        assertEquals(new HashSet<>(Arrays.asList("a1", "b")), set.get());
        assertEquals(1, calls.get());
    }
}
