/*
 * Robolectric tests that drive the donate and Prepare screens through their real activity
 * lifecycles, with billing purchases and a cast session injected through static hooks.
 * prepareWithLink and donateStatus build an activity and idle the main looper so posted work runs.
 * They then return the screen or the status text that the tests check. Purchases and the media
 * router both live in statics, so each test resets them: the router before the test and the
 * purchases after it.
 */
package com.evvonia.torrentium;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The donate screen, the purchase check, the ad banner, and casting from Prepare. */
@RunWith(RobolectricTestRunner.class)
public class DonateCastTest {

    /**
     * Handed to onLink; the cast test expects this exact string back as the media content id.
     */
    static final String LINK = "http://127.0.0.1:8000/Sintel.2010.1080p.mp4";
    /**
     * Sent as the poster extra; the cast test expects it back as the first metadata image URL.
     */
    static final String POSTER = "http://127.0.0.1:8000/tmdb/images/w342/sintel.jpg";

    /**
     * androidx's media router is a static that keeps the framework router of the first test's
     * application, which Robolectric resets between tests: each test starts a fresh one.
     */
    @Before
    public void freshMediaRouter() {
        // The field is set by name through reflection, so it must match the library's private
        // field or the call throws.
        ReflectionHelpers.setStaticField(androidx.mediarouter.media.MediaRouter.class, "sGlobal", null);
    }

    @After
    public void unpaid() {
        // Without this reset, a paid purchase set by one test would make the next donate screen
        // show thanks.
        BillingClient.setPurchasesForTest(null);
    }

    /** Prepare as the torrent screen opens it, once the debrid flow has handed it the link. */
    static PrepareActivity prepareWithLink() {
        // The title and poster extras set here are what the cast test later reads back from the
        // media metadata.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepareActivity.class)
                .putExtra("title", "Sintel").putExtra("poster", POSTER);
        // setup() runs create, start and resume, so the screen is visible before the link arrives.
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class, intent).setup().get();
        // onLink is called directly, so no conversion step runs before the link is set.
        prepare.onLink(LINK);
        // Runs any main-thread work that onLink queued before callers inspect the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return prepare;
    }

    static String donateStatus() {
        // A new screen is built on each call, so it sees the purchase list as it stands at that
        // moment.
        BilladsActivity donate = Robolectric.buildActivity(BilladsActivity.class).setup().get();
        // Runs queued main-thread work before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) donate.findViewById(R.id.billads_status)).getText().toString();
    }

    @Test
    public void donateScreenAnswersUnpaidUnlessAPaidPurchaseIsOwned() throws Exception {
        BilladsActivity donate = Robolectric.buildActivity(BilladsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no purchases injected, the status must be the unpaid text.
        assertEquals(donate.getString(R.string.donate_unpaid), ((TextView) donate.findViewById(R.id.billads_status)).getText().toString());
        donate.findViewById(R.id.billads_back).performClick();
        // The back button only has to finish the activity.
        assertTrue(donate.isFinishing());

        // Only purchaseState varies between the two cases: 4 must still show unpaid and 0 must
        // show thanks, each read on a freshly built screen.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"purchaseState\": 4}", "")));
        assertEquals(donate.getString(R.string.donate_unpaid), donateStatus());
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"purchaseState\": 0}", "")));
        assertEquals(donate.getString(R.string.donate_thanks), donateStatus());
    }

    @Test
    public void prepareShowsTheAdPlaceholderAndOpensTheDonateScreen() {
        PrepareActivity prepare = prepareWithLink();
        LinearLayout ads = prepare.findViewById(R.id.adsContainer1);
        // Exactly one AdView goes into the container, and that banner in turn holds one child
        // view.
        assertEquals(1, ads.getChildCount());
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals(1, banner.getChildCount());
        prepare.findViewById(R.id.button_donate1).performClick();
        // getNextStartedActivity reads the intent that Robolectric recorded, without launching it,
        // so the test can check that the donate screen was the one started.
        assertEquals(BilladsActivity.class.getName(), shadowOf(prepare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void castButtonLoadsTheLinkIntoTheConnectedSession() {
        CastContext cast = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        // The session starts before the screen opens, so the cast button finds a connected session
        // and loads media instead of opening the route chooser, as the last test does.
        cast.getSessionManager().startSession(null);
        PrepareActivity prepare = prepareWithLink();
        prepare.castButton.performClick();
        MediaInfo media = cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        // The loaded media must carry the link as content id, the mp4 content type, the intent's
        // title, media type 1 and the poster as its first image.
        assertEquals(LINK, media.getContentId());
        assertEquals("video/mp4", media.getContentType());
        assertEquals("Sintel", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, media.getMetadata().getMediaType());
        assertEquals(POSTER, media.getMetadata().getImages().get(0).getUrl().toString());
    }

    @Test
    public void aClosedPrepareScreenCastsNothingWhenASessionConnects() {
        // Only a title extra is set, with no poster.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepareActivity.class).putExtra("title", "Sintel");
        ActivityController<PrepareActivity> closed = Robolectric.buildActivity(PrepareActivity.class, intent).setup();
        closed.get().onLink(LINK);
        // The first screen gets a link and is then destroyed; a session that connects later must
        // not load that link.
        closed.pause().stop().destroy();
        // This second screen is never given a link, so a live Prepare screen exists that has
        // nothing to cast.
        Robolectric.buildActivity(PrepareActivity.class, intent).setup();   // still converting
        CastContext cast = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        cast.getSessionManager().startSession(null);
        // The session connects only after both screens exist, and the looper is then idled, so any
        // listener left by the closed screen would have run; the null MediaInfo shows that nothing
        // was loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo());
    }

    @Test
    public void castButtonWithoutASessionOpensTheRouteChooser() {
        PrepareActivity prepare = prepareWithLink();
        prepare.castButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no session, the click must add the chooser dialog fragment under this tag and leave
        // no cast session open.
        assertNotNull(prepare.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment"));
        assertNull(CastContext.getSharedInstance(prepare).getSessionManager().getCurrentCastSession());
    }
}
