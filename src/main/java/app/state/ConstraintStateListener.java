package app.state;

/**
 * Receives the state a constraint tracker reads.
 */
public interface ConstraintStateListener<T> {
    /**
     * Called with each state the tracker reads.
     */
    void setState(T value);
}
