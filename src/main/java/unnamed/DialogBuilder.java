/*
 * The setters only store values in fields; build reads all of them at once to assemble the views
 * and configure the Dialog made by create, and show and dismiss pass through to that Dialog.
 * Values changed after build do not reach the dialog until build runs again. Building twice gives
 * the same Dialog a new content view in place of the old one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvonia.torrentium.R;

/**
 * Fluent full-screen dialog: a panel in the dialog colour over the background colour, holding an
 * optional title and message, an optional layout and a list of buttons whose clicks go to the
 * item click listener (position = button index). Call create first and build before show.
 */
public class DialogBuilder {

    public Activity activity;
    public Dialog dialog;
    public String title = "", message = "";
    /**
     * 0 means no layout; build checks for it before inflating.
     */
    public int layout = 0;
    public boolean cancelable = true;
    /**
     * Both are colour resource ids, not colour values, because build resolves them through
     * getColor. With the transparent defaults, the panel and the area around it show nothing.
     */
    public int backgroundColor = android.R.color.transparent, dialogColor = android.R.color.transparent;
    /**
     * With the empty default, the list is still added but has no rows.
     */
    public String[] buttons = new String[0];
    public AdapterView.OnItemClickListener itemClickListener;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DialogBuilder create() {
        // The Dialog exists only from here on; build and show dereference it, so calling either
        // before create throws a NullPointerException.
        dialog = new Dialog(activity);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /** Layout resource shown between the message and the buttons. */
    public DialogBuilder setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Colour resource behind the panel. */
    public DialogBuilder setBackgroundColor(int colorRes) {
        this.backgroundColor = colorRes;
        return this;
    }

    /** Colour resource of the panel. */
    public DialogBuilder setDialogColor(int colorRes) {
        this.dialogColor = colorRes;
        return this;
    }

    public DialogBuilder setButtons(String[] buttons) {
        this.buttons = buttons;
        return this;
    }

    public DialogBuilder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public DialogBuilder build() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // These are raw pixels, so the panel's margins look smaller on denser screens.
        panel.setPadding(40, 30, 40, 30);
        panel.setBackgroundColor(activity.getResources().getColor(dialogColor));
        // title and message start as "", so each view is added only after its setter was called
        // with a non-empty text.
        if (!title.isEmpty()) {
            TextView titleView = new TextView(activity);
            titleView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            // The font is read from the app's assets on every build; if that asset is missing,
            // createFromAsset throws a RuntimeException.
            titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/title_bold.ttf"));
            titleView.setTextSize(20);
            titleView.setText(title);
            panel.addView(titleView);
        }
        if (!message.isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setTextColor(activity.getResources().getColor(R.color.text1));
            messageView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/text_regular.ttf"));
            messageView.setText(message);
            panel.addView(messageView);
        }
        // Inflating against panel without attaching gives the layout's root LinearLayout params,
        // and addView then places it after the texts.
        if (layout != 0)
            panel.addView(activity.getLayoutInflater().inflate(layout, panel, false));
        ListView buttonList = new ListView(activity);
        // Each string becomes one row in array order, so the position the listener receives is the
        // index in buttons; for example, the second label gives position 1.
        buttonList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, buttons));
        buttonList.setOnItemClickListener(itemClickListener);
        panel.addView(buttonList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The frame fills the window because of the MATCH_PARENT layout set below, so the panel
        // sits centred with the background colour showing around it.
        FrameLayout root = new FrameLayout(activity);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(backgroundColor)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With false, neither Back nor a touch outside closes the dialog; only dismiss or the
        // listener's own code does.
        dialog.setCancelable(cancelable);
        // The button list takes focus, so key navigation starts on the buttons rather than the
        // texts.
        buttonList.requestFocus();
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
