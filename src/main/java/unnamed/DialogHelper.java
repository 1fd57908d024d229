/*
 * Builds styled alert dialogs from one reusable AlertDialog.Builder and two shared text views. The
 * constructor styles a custom title view and a message view for the UI mode and themes the
 * builder. Each show* method loads content into the builder, creates a new dialog and runs
 * configureWindow, and show() then displays whichever dialog was created last. Because the builder
 * and views are reused, buttons, views and text from one show* call carry into the next unless
 * overwritten. Button icons are applied from show listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvonia.torrentium.R;

public class DialogHelper
{
    public Context context;
    public AlertDialog.Builder builder;
    /**
     * Null until one of the show* methods creates a dialog, so isShowing and show must not run
     * before one of them.
     */
    public AlertDialog dialog;
    public ArrayAdapter<String> adapter;
    /**
     * Created once and handed to every dialog this helper builds, so changing their text or style
     * affects whichever dialog currently holds them.
     */
    public TextView titleView;
    public TextView messageView;

    public DialogHelper(Context context, String title, boolean cancelable) {
        this.context = context;

        //Initialize Title
        //---------------
        this.titleView = new TextView(context);
        this.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        Typeface titleFont = Typeface.createFromAsset(context.getAssets(),"fonts/title_bold.ttf");
        this.titleView.setTypeface(titleFont);
        this.titleView.setPadding(30,30,30,30);
        // A "TV" UI mode uses text_10 for the title and text_8 for the body with 30-pixel side
        // padding on both; any other mode uses text_8 and text_6, a 50-pixel left inset on the
        // title and 50-pixel side insets on the body.
        if (TorrentiumUtils.getUiModeName(context).equals("TV")) {
            titleView.setTextSize(context.getResources().getDimension(R.dimen.text_10));
            titleView.setPadding(30,30,30,30);
        } else {
            titleView.setPadding(50,30,30,30);
            titleView.setTextSize(context.getResources().getDimension(R.dimen.text_8));
        }
        titleView.setText(title);

        //Initialize Body MessageView
        //---------------------------
        this.messageView = new TextView(context);
        this.messageView.setTextColor(context.getResources().getColor(R.color.text1));
        this.messageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        Typeface messageFont = Typeface.createFromAsset(context.getAssets(),"fonts/text_regular.ttf");
        this.messageView.setTypeface(messageFont);
        this.messageView.setPadding(30,0,30,0);
        if (TorrentiumUtils.getUiModeName(context).equals("TV")) {
            this.messageView.setTextSize(context.getResources().getDimension(R.dimen.text_8));
        } else {
            this.messageView.setPadding(50,0,50,0);
            this.messageView.setTextSize(context.getResources().getDimension(R.dimen.text_6));
        }

        //Initialize AlertDialog Builder
        //------------------------------
        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogDarkBlue));
        // The theme wrapper gives every dialog this builder creates the DialogDarkBlue style; the
        // cancelable flag and custom title set here stay on the builder for all later show* calls.
        builder.setCancelable(cancelable).setCustomTitle(titleView);

        //Initialize Adapter
        //---------------
        adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
    }

    /**
     * Refills whichever adapter is current in place and notifies it, so a list already bound to
     * that adapter redraws; an empty array leaves it empty.
     */
    public void updateAdapter(String[] list){
        adapter.clear();
        adapter.addAll(list);
        TorrentiumUtils.printDisabledLogBanner("ADAPTER "+adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after create() and before show(), because Window.requestFeature is rejected once
     * the window's content has been added. The shared title and message views leave the dialog
     * an earlier show* call built, so the new dialog can take them.
     */
    public final void configureWindow() {
        for (View view : new View[]{titleView, messageView})
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showItems(String[] items, DialogInterface.OnClickListener clickListener)
    {
        // A fresh adapter is made for every call, so the builder is bound to a new list object and
        // a later updateAdapter works on this one.
        adapter = new ArrayAdapter<>(context,android.R.layout.select_dialog_item);
        adapter.clear();
        adapter.addAll(items);
        builder.setAdapter(adapter, clickListener);
        dialog = builder.create();
        configureWindow();
    }

    public void showWithIcon(String msg, String positiveButton, final int drawable, DialogInterface.OnClickListener clickListener) {
        this.messageView.setText(msg);
        builder.setView(messageView);
        builder.setPositiveButton(positiveButton, clickListener);
        this.dialog = builder.create();
        configureWindow();
        // A negative drawable id skips the icon. The icon is set from a show listener because the
        // positive button is only available once the dialog is shown.
        if (drawable > -1) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(DialogInterface dialogInterface)
                {
                    Drawable dr = context.getResources().getDrawable(drawable);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                }
            });
        }
    }

    public void showWithTwoIcons(String msg, String button1, final int drawable1, DialogInterface.OnClickListener clickListener1,
                                 String button2, final int drawable2,DialogInterface.OnClickListener clickListener2) {
        this.messageView.setText(msg);
        builder.setView(messageView);
        builder.setPositiveButton(button1, clickListener1);
        builder.setNegativeButton(button2, clickListener2);
        this.dialog = builder.create();
        configureWindow();
        // Icons are set only when both ids are zero or more; if either is negative, neither button
        // gets one.
        if (drawable2 > -1 && drawable1 > -1) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(DialogInterface dialogInterface)
                {
                    Drawable positive_drawable = context.getResources().getDrawable(drawable1);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(positive_drawable, null, null, null);
                    Drawable negative_drawable = context.getResources().getDrawable(drawable2);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setCompoundDrawablesWithIntrinsicBounds(negative_drawable, null, null, null);
                }
            });
        }
    }

    public void showSingleChoice(String[] items, int start, DialogInterface.OnClickListener clickListener)
    {
        adapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_single_choice);
        adapter.clear();
        adapter.addAll(items);
        // start marks the row checked at first; -1 checks none, as AlertDialog.Builder defines.
        builder.setSingleChoiceItems(adapter, start, clickListener);
        dialog = builder.create();
        configureWindow();
    }

    public void show()
    {
        TorrentiumUtils.printDisabledLogBanner("CUSTOM DIALOG SHOW");
        dialog.dismiss();
        dialog.show();
        // getButton returns the buttons only once the dialog has been shown, so the accent colour
        // has to be applied after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * Changes the text of the shared message view, which updates a dialog currently displaying it
     * without rebuilding that dialog.
     */
    public void setMessage(String message) {
        this.messageView.setText(message);
    }
}
