package unnamed;

import android.widget.ListView;

/** Interface for displaying popup window containing dropdown list. */
public interface ListPopup {

  /** Dismisses the popup window. */
  void dismiss();

  /** Returns if the popup window is showing. */
  boolean isShowing();

  /** Shows the popup window. */
  void show();

  /** Returns the listView of popup window. */
  ListView getListView();
}
