/*
 * Abstract hooks for running tasks, including on the main thread.
 */
package unnamed;

public abstract class TaskExecutor {
    public abstract void postToMainThread(Runnable task);

    public abstract void execute(Runnable task);

    public abstract boolean isMainThread();
}
