package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one DialogItem as an alert dialog and reports its dismissal or cancellation to a
 * DialogCallback. A cancel is reported once, as a cancel, and not again as a dismiss.
 */
public class DialogShower {
    public final DialogItem item;
    public final DialogCallback callback;
    public final AlertDialog dialog;
    public boolean cancelled;

    /**
     * Told when the shown dialog goes away. Both methods do nothing unless overridden.
     */
    public static class DialogCallback {
        public void onDismiss(DialogShower dialog) {}

        public void onCancel(DialogShower dialog) {}
    }

    public DialogShower(Context context, DialogItem item, DialogCallback callback) {
        this.item = item;
        this.callback = callback;
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(item.title)
                .setMessage(item.message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled = true;
                DialogShower.this.callback.onCancel(DialogShower.this);
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!cancelled) {
                    DialogShower.this.callback.onDismiss(DialogShower.this);
                }
            }
        });
    }

    /**
     * Shows item over the given activity.
     */
    public static DialogShower show(Activity activity, DialogItem item, DialogCallback callback) {
        DialogShower shower = new DialogShower(activity, item, callback);
        shower.dialog.show();
        return shower;
    }

    /**
     * Shows item in the context of the given dialog.
     */
    public static DialogShower show(Dialog dialog, DialogItem item, DialogCallback callback) {
        DialogShower shower = new DialogShower(dialog.getContext(), item, callback);
        shower.dialog.show();
        return shower;
    }
}
