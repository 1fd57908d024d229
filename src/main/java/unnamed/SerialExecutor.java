package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Helper class for controlling tasks execution order. Given {@link Executor}
 * is stuffed with {@link Runnable Runnables} because in this case you are sure that
 * your next task won't start until the previous was ended.
 */
public class SerialExecutor implements Executor {
	public final ArrayDeque<SerialTask> tasks;
	public final Executor delegate;
	public final Object lock;
	/**
	 * Non-null while a task is queued on or running in the delegate; execute starts the chain only
	 * when this is null.
	 */
	public volatile Runnable active;


	public static class SerialTask implements Runnable {
		public final SerialExecutor owner;
		public final Runnable task;


		public SerialTask(SerialExecutor owner, Runnable task) {
			this.owner = owner;
			this.task = task;
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// Runs in finally so that the next task still starts when this one throws.
				owner.runNext();
			}
		}
	}


	public SerialExecutor(Executor delegate) {
		this.delegate = delegate;
		this.tasks = new ArrayDeque<>();
		this.lock = new Object();
	}

	/**
	 * Check whether there is any task to perform
	 *
	 * @return true if there is any task to perform
	 */
	public boolean hasPending() {
		synchronized (lock) {
			return !tasks.isEmpty();
		}
	}

	/**
	 * Pick up the next task in assigned order.
	 */
	public void runNext() {
		synchronized (lock) {
			// poll returns null on an empty queue, which clears active so the next execute
			// restarts the chain.
			active = tasks.poll();
			if (active != null) {
				delegate.execute(active);
			}
		}
	}

	@Override
	public void execute(final Runnable command) {
		synchronized (lock) {
			tasks.add(new SerialTask(this, command));
			if (active == null) {
				runNext();
			}
		}
	}

}
