/*
 * Drives the app's start-up routing with Robolectric. MainActivity sends the user to the welcome
 * pager, the disclaimer or the library, depending on two boolean preferences. The welcome pager
 * moves through its pages by its Next buttons and the back key, and the disclaimer either stores
 * acceptance and opens the library or just finishes. Each activity is built with setup(), which
 * takes it to the resumed state. The tests then read what it started from the shadow's queue of
 * started intents.
 */
package com.evvonia.torrentium;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TorrentiumUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the welcome pager and the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the class name of the next queued start intent, or null when nothing was started.
     * getNextStartedActivity removes the intent from the queue, so each call sees the following
     * one.
     */
    private static String startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Writes through the application context, so activities built later in the same test read the
     * value.
     */
    private static void setPreference(String key, boolean value) {
        TorrentiumUtils.setBooleanPreference(key, value, RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchOpensWelcomeThenDisclaimerThenLibrary() {
        // With no preferences stored, the launch goes to the welcome screen and MainActivity
        // finishes itself.
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(welcomeActivity.class.getName(), startedBy(first));
        assertTrue(first.isFinishing());

        // Marking welcome as seen moves the routing on to the disclaimer, since disclaimer_1 is
        // still unset here.
        setPreference("welcome", false);
        Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(disclaimerActivity.class.getName(), startedBy(later));

        // Once disclaimer_1 is true, the launch goes straight to the library.
        setPreference("disclaimer_1", true);
        Activity accepted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LibraryActivity.class.getName(), startedBy(accepted));
    }

    @Test
    public void welcomeButtonsAndBackMoveThePagerAndTheLastPageEndsIt() {
        welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        ViewPager pager = welcome.viewPager;
        // The indicator is one filled dot among six for the current page. After three Next clicks
        // the pager is on page 3 (zero-based), so the fourth dot is filled.
        assertEquals("● ○ ○ ○ ○ ○", welcome.dotIndicator.getText().toString());
        for (int page = 0; page < 3; page++) {
            clickNext(welcome, pager);
            assertEquals(page + 1, pager.getCurrentItem());
        }
        assertEquals("○ ○ ○ ● ○ ○", welcome.dotIndicator.getText().toString());

        // Past page 0, back steps one page instead of closing. The looper is idled so the page
        // change is applied before it is read.
        welcome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(welcome.isFinishing());

        // Jumps to page 3 without animation. Next there stores welcome as false, starts
        // MainActivity again and finishes the welcome screen.
        pager.setCurrentItem(3, false);
        clickNext(welcome, pager);
        assertFalse(TorrentiumUtils.getBooleanPreference("welcome", true, welcome));
        assertEquals(MainActivity.class.getName(), startedBy(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOnTheFirstWelcomePageCloses() {
        welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // Both the down and the up event are sent, so the key is handled as a full back press.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
    }

    /**
     * Clicks the Next button inside the current page's fragment. The fragment is found by the
     * "android:switcher:<pager id>:<position>" tag form that FragmentPagerAdapter gives its pages.
     * Idling first makes sure the page's view exists, and idling after lets the click's page
     * change run.
     */
    private static void clickNext(welcomeActivity welcome, ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        welcome.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).requireView().findViewById(R.id.welcomeNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disclaimerShowsTermsAndAcceptOpensTheLibrary() {
        Activity disclaimer = Robolectric.buildActivity(disclaimerActivity.class).setup().get();
        // The shown terms must equal the asset text read directly. The non-empty check keeps two
        // empty strings from passing as equal.
        String terms = ((TextView) disclaimer.findViewById(R.id.tosContent)).getText().toString();
        assertEquals(TorrentiumUtils.StorageUtils.readAssetText(disclaimer, "files/terms_conditions"), terms);
        assertFalse(terms.isEmpty());

        ((Button) disclaimer.findViewById(R.id.buttonDisclaimerAccept2)).performClick();
        // Accepting stores disclaimer_1 as true and opens the library.
        assertTrue(TorrentiumUtils.getBooleanPreference("disclaimer_1", false, disclaimer));
        assertEquals(LibraryActivity.class.getName(), startedBy(disclaimer));
    }

    @Test
    public void refusingTheDisclaimerClosesItAndStoresNothing() {
        Activity disclaimer = Robolectric.buildActivity(disclaimerActivity.class).setup().get();
        ((Button) disclaimer.findViewById(R.id.buttonDisclaimerRefuse)).performClick();
        // Refusing finishes the screen, starts nothing and leaves disclaimer_1 at its default of
        // false.
        assertTrue(disclaimer.isFinishing());
        assertNull(startedBy(disclaimer));
        assertFalse(TorrentiumUtils.getBooleanPreference("disclaimer_1", false, disclaimer));
    }
}
