package app.tasks;

/**
 * The result of an asynchronous operation, set once through its TaskCompletionSource.
 */
public final class Task {
    private volatile boolean complete;
    private volatile Object result;

    Task() {
    }

    /**
     * The result is written before complete. A reader that sees complete as true also sees the
     * result.
     */
    void complete(Object result) {
        this.result = result;
        this.complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public Object getResult() {
        return result;
    }
}
