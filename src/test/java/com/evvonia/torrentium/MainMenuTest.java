/*
 * Builds the library screen with Robolectric and takes the main menu fragment from its layout,
 * then checks two behaviours: clicking each menu button starts that button's screen and sets the
 * static selection index, and focusing a button writes its content description into the first
 * label of the library's tags row.
 */
package com.evvonia.torrentium;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvonia.torrentium.Fragments.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu beside the library opens each screen and records the last choice. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachButtonOpensItsScreen() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        MainMenuFragment menu = (MainMenuFragment) library.getFragmentManager().findFragmentById(R.id.fragment);
        // The three arrays line up by index: after each click the index reads 1, then 2, stays 2
        // after the donate button, and returns to 0 for the library.
        View[] buttons = {menu.realDebridButton, menu.settingsButton, menu.donateButton, menu.libraryButton};
        Class<?>[] screens = {DebridActivity.class, SettingsActivity.class, BilladsActivity.class, LibraryActivity.class};
        int[] selected = {1, 2, 2, 0};
        // Drops activities started during setup, so each getNextStartedActivity below returns the
        // intent of the click just made.
        shadowOf(library).clearNextStartedActivities();
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent started = shadowOf(library).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(selected[i], MainMenuFragment.selectedIndex);
        }
    }

    @Test
    public void focusReportsTheButtonToTheLibraryTags() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        MainMenuFragment menu = (MainMenuFragment) library.getFragmentManager().findFragmentById(R.id.fragment);
        // A view that is not focusable in touch mode ignores requestFocus while the window is in
        // touch mode, so the flag is set first.
        menu.settingsButton.setFocusableInTouchMode(true);
        menu.settingsButton.requestFocus();
        LinearLayout tags = library.findViewById(R.id.tags8);
        assertEquals(menu.settingsButton.getContentDescription().toString(),
                ((TextView) tags.getChildAt(0)).getText().toString());
    }
}
