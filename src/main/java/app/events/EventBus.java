package app.events;

import pubsub.Event;
import pubsub.Publisher;
import pubsub.Registry;
import pubsub.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Dispatches events to listeners, and provides ways for consumers to register
 * themselves.
 *
 * @see Event
 * @see Subscriber
 * @see Registry
 */
class EventBus implements Registry, Publisher {
  // Event type -> (listener -> executor used to deliver to that listener).
  private final Map listeners = new HashMap();
  /**
   * Default executor, used for every listener added through register(Class, Subscriber).
   */
  private final Executor executor;
  // Events posted before flushPending() runs; null once flushed.
  private Queue pendingQueue = new ArrayDeque();

  /**
   * Creates a new EventBus with the given Executor.
   *
   * @param executor Executor to use to dispatch events.
   */
  EventBus(Executor executor) {
    // Not checked here; a null executor only reaches checkNotNull later, when register(...) passes
    // it on.
    this.executor = executor;
  }

  @Override public void register(Class eventType, Subscriber listener) {
    registerWithExecutor(eventType, executor, listener);
  }

  /**
   * Synchronized because the check-then-put on the plain HashMap must be atomic. Registering an
   * equal listener again for the same type replaces its executor rather than adding a second
   * delivery.
   */
  @Override public synchronized void registerWithExecutor(Class eventType,
      Executor listenerExecutor, Subscriber listener) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(listener);
    Preconditions.checkNotNull(listenerExecutor);

    if (!listeners.containsKey(eventType)) {
      listeners.put(eventType, new ConcurrentHashMap());
    }

    ((ConcurrentHashMap) listeners.get(eventType)).put(listener, listenerExecutor);
  }

  /**
   * The (listener -> executor) entries registered for the event's type, empty when none.
   */
  @SuppressWarnings("unchecked")
  private synchronized Set subscribersOf(Event event) {
    Map handlers = (Map) listeners.get(event.getType());
    return handlers == null ? Collections.emptySet() : handlers.entrySet();
  }

  /**
   * Posts every queued event and stops queueing further ones.
   */
  void flushPending() {
    Iterable _pending = null;
    // Swap the queue out under the lock, then post outside it so handlers never run while this
    // monitor is held. A second call finds null and does nothing.
    synchronized (this) {
      if (pendingQueue != null) {
        _pending = pendingQueue;
        pendingQueue = null;
      }
    }
    if (_pending != null) {
      // ArrayDeque iterates in insertion order. Events posted by other threads after the swap go
      // straight to delivery and may overtake the queued ones.
      for (Object element : _pending) {
        post((Event) element);
      }
    }
  }

  public void post(Event event) {
    Preconditions.checkNotNull(event);
    // Until flushPending() runs, events are only stored and post returns without delivering
    // anything.
    synchronized (this) {
      if (pendingQueue != null) {
        pendingQueue.add(event);
        return;
      }
    }

    @SuppressWarnings("unchecked") Iterable<Map.Entry> entries =
        subscribersOf(event);
    for (Map.Entry entry : entries) {
      @SuppressWarnings("unchecked") Executor executor = (Executor) entry.getValue();
      // Each listener gets its own task on its own executor, so delivery order across listeners is
      // up to those executors.
      executor.execute(() -> dispatch(entry, event));
    }
  }

  @SuppressWarnings("unchecked")
  public static void dispatch(Map.Entry entry,
      Event event) {
    ((Subscriber) entry.getKey()).handle(event);
  }
}
