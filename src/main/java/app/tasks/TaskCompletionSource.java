/*
 * Owns one Task for its lifetime and completes it through setResult.
 */
package app.tasks;

public final class TaskCompletionSource {
    private final Task task = new Task();

    public Task getTask() {
        return task;
    }

    public void setResult(Object result) {
        task.complete(result);
    }
}
