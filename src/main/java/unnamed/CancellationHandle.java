package unnamed;

import android.os.CancellationSignal;

/**
 * Allows to cancel operation that is in progress.
 */
public final class CancellationHandle {

    public interface OnCancelListener {
        /**
         * Invoked automatically when the operation has been canceled.
         */
        void onCancel();

    }

    /**
     * Held as Object. CancellationSignalCompat.cancel casts it to CancellationSignal, so any other
     * type throws ClassCastException.
     */
    public Object cancellationSignal;
    public boolean cancelled;
    public OnCancelListener listener;
    public boolean executing;

    /**
     * Runs at most once. The flag and the callbacks are captured under the lock, then invoked
     * outside it.
     */
    public void cancel() {
        OnCancelListener listener;
        Object cancellationSignal;
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            // While this is set, setListener waits until the callbacks below have finished.
            this.executing = true;
            listener = this.listener;
            cancellationSignal = this.cancellationSignal;
        }
        try {
            // Execute cancellation callbacks.
            if (listener != null) {
                listener.onCancel();
            }
            if (cancellationSignal != null) {
                CancellationSignalCompat.cancel(cancellationSignal);
            }
        } finally {
            // Cleared in finally, so waiters wake even if a callback throws.
            synchronized (this) {
                this.executing = false;
                notifyAll();
            }
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    /**
     * Sets a listener that will be called when the operation is canceled.
     *
     * If the operation is already canceled, the new listener is invoked right away.
     */
    public void setListener(OnCancelListener listener) {
        // Setting the same listener again does not invoke it twice. A listener set after
        // cancellation runs here, on the caller's thread, outside the lock.
        synchronized (this) {
            awaitNotExecuting();
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!cancelled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    /**
     * The caller must hold this monitor. Interrupts are swallowed and waiting continues.
     */
    public final void awaitNotExecuting() {
        while (executing) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
    }

    public static class CancellationSignalCompat {
        public static CancellationSignal create() {
            return new CancellationSignal();
        }

        public static void cancel(Object cancellationSignalObj) {
            ((CancellationSignal)cancellationSignalObj).cancel();
        }
    }


}
