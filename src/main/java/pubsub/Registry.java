package pubsub;

import java.util.concurrent.Executor;

/**
 * Lets subscribers register for the events of one type.
 */
public interface Registry {
    void register(Class eventType, Subscriber listener);

    /**
     * Like register, but the listener is run on the given executor.
     */
    void registerWithExecutor(Class eventType, Executor listenerExecutor, Subscriber listener);
}
