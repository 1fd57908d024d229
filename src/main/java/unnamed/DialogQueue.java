package unnamed;

import android.app.Activity;
import android.app.Dialog;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Handles queuing dialogs, and then showing them one by one.
 */
public class DialogQueue
{
    public final Activity activity;
    /**
     * Always null. activity is never null, so showNext always takes the activity branch.
     */
    public final Dialog dialog;
    public final Queue<DialogItem> queue;
    public DialogShower currentDialog = null;
    public boolean busy;
    public boolean cancelOnDismiss;
    public Listener listener;

    public final DialogShower.DialogCallback callback = new DialogShower.DialogCallback()
    {
        // A dismissal, such as a close by one of the dialog's buttons, is reported as closed and
        // not cancelled, and the queue moves to the next item.
        @Override
        public void onDismiss(DialogShower dialog)
        {
            super.onDismiss(dialog);

            if (cancelOnDismiss) {
                if (listener != null) {
                    listener.onDialogClosed(dialog.item, false);
                }

                showNext();
            } else {
                if (listener != null) {
                    listener.onDialogClosed(dialog.item, false);
                }

                showNext();
            }
        }

        // A cancel is always reported as closed with cancelled true, and the queue moves to the
        // next item.
        @Override
        public void onCancel(DialogShower dialog)
        {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onDialogClosed(dialog.item, true);
            }

            showNext();
        }
    };

    public interface Listener {
        void onQueueEmpty();

        /**
         * @param dialogItem The dialog that has been shown
         */
        void onDialogShown(DialogItem dialogItem);

        /**
         * @param dialogItem The dialog that was closed
         * @param cancelled True if the dialog was cancelled, false if it was dismissed
         */
        void onDialogClosed(DialogItem dialogItem, boolean cancelled);
    }

    public DialogQueue(Activity act) {
        if (act == null) {
            throw new IllegalArgumentException("Activity is null");
        }

        this.activity = act;
        this.dialog = null;
        this.queue = new LinkedList<DialogItem>();
    }

    public DialogQueue setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * An empty queue is detected through the exception from remove(). currentDialog is then
     * cleared and the listener is told the queue is empty.
     */
    public void showNext() {
        try {
            DialogItem item = this.queue.remove();
            if (this.activity != null) {
                this.currentDialog = DialogShower.show(activity, item, this.callback);
            } else {
                this.currentDialog = DialogShower.show(dialog, item, this.callback);
            }

        } catch (NoSuchElementException e) {
            this.currentDialog = null;
            if (this.listener != null) {
                this.listener.onQueueEmpty();
            }
        }
    }

    /**
     * Does nothing if the queue is empty or already started. busy is never cleared here, so a
     * queue starts at most once.
     */
    public void start() {
        if (this.queue.isEmpty() || busy) {
            return;
        }

        busy = true;
        showNext();
    }

    /**
     * Items added after start are shown only when a close advances the queue through showNext.
     */
    public DialogQueue enqueueAll(List<DialogItem> items) {
        this.queue.addAll(items);
        return this;
    }
}
