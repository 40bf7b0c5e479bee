/*
 * Drives the stub banner and interstitial through GameADSDK on a Robolectric activity and checks
 * the views, the load counts and the events the game receives. Stub loads and closes are posted to
 * the main looper, so each test moves that looper's clock to let them run, and the backoff and
 * timeout figures are read off that clock. Each event is recorded as type, event, id and message
 * joined by single spaces, so an empty id leaves two spaces together.
 */
package com.ok.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * At xxhdpi a pixel is not a dp, so the banner sizes checked in pixels cannot match by accident.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class GameADTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, event list
     * and GameADSDK.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final GameADSDK adsdk = new GameADSDK(activity,
            (type, event, sdk, id, message) -> events.add(type + " " + event + " " + id + " " + message));

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerShowsAtItsPlaceInOneContainer() {
        StubBanner ad = new StubBanner("b", adsdk);
        // The two plays together cause a single load: ad.loads is 1 after both.
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, true);
        idle(0);
        assertEquals(0, ad.mBannerContainer.getChildCount());
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        idle(0);
        assertEquals(1, ad.loads);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertSame(ad.mBannerContainer, content.getChildAt(0));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.mBannerContainer.getLayoutParams();
        assertEquals(width, params.width);
        // The height keeps the 320 by 50 ratio across the full width; e.g. a 1080-pixel-wide
        // screen gives 1080 * 50 / 320 = 168 pixels by integer division.
        assertEquals(width * 50 / 320, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(View.VISIBLE, ad.mBannerContainer.getVisibility());
        assertEquals(1, ad.mBannerContainer.getChildCount());

        // Playing again with Top moves the same container rather than adding a second one to the
        // content view.
        ad.play(320, 50, GameADSDK.ADBannerDir.Top, false);
        assertEquals(1, content.getChildCount());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.mBannerContainer.getLayoutParams()).gravity);
    }

    @Test
    public void bannerHidesAndDestroys() {
        StubBanner ad = new StubBanner("b", adsdk);
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        idle(0);
        // Hiding sets GONE and keeps the loaded ad, so the next play shows it without another
        // load.
        ad.removeBanner(false);
        assertEquals(View.GONE, ad.mBannerContainer.getVisibility());
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        assertEquals(View.VISIBLE, ad.mBannerContainer.getVisibility());
        assertEquals(1, ad.loads);

        // Destroying removes the ad views, so the next play needs a second load and builds the
        // view again.
        ad.removeBanner(true);
        assertEquals(0, ad.mBannerContainer.getChildCount());
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        idle(0);
        assertEquals(2, ad.loads);
        assertEquals(1, ad.mBannerContainer.getChildCount());
    }

    @Test
    public void bannerLoadFailureTellsThePlayAndRetriesAfterBackoff() {
        StubBanner ad = new StubBanner("", adsdk);
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        idle(0);
        assertEquals(List.of("Banner CallFinish  no fill"), events);
        // The retry comes exactly 2000 ms after the failure: no new load at 1999 ms, a second load
        // at 2000 ms.
        idle(1999);
        assertEquals(1, ad.loads);
        idle(1);
        assertEquals(2, ad.loads);

        // Only the first failure, which a play was waiting on, reaches the game: neither the
        // retried failure nor this play with true and its third load adds an event.
        ad.play(320, 50, GameADSDK.ADBannerDir.Bottom, true);
        idle(0);
        assertEquals(3, ad.loads);
        assertEquals(1, events.size());
    }

    @Test
    public void interstitialShowsClosesAndKeepsItsGap() {
        StubInterstitial ad = new StubInterstitial("i", adsdk);
        ad.play(false);
        idle(0);
        // idle(0) was enough for the load, the show and the posted close, so the dialog is already
        // dismissed, and two loads have been asked for by then.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Interstitial CallFinish i close"), events);
        assertEquals(2, ad.loads);

        // A play right after the close is refused with frequence; after 30 s of clock the next
        // play shows again.
        ad.play(false);
        assertEquals("Interstitial CallFinish i frequence", events.get(1));
        idle(30000);
        ad.play(false);
        // Runs main-looper tasks one at a time, without moving the clock, until the close arrives
        // as the third event.
        while (events.size() < 3) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(List.of("Interstitial CallFinish i close", "Interstitial CallFinish i frequence",
                "Interstitial CallFinish i close"), events);

        // The ad that was shown is used up: with the reload failed, a play loads again.
        ad.mPlacementId = "";
        idle(30000);
        ad.play(false);
        idle(0);
        assertEquals("Interstitial CallFinish  no fill", events.get(3));
    }

    @Test
    public void interstitialWaitTimesOutAndKeepsTheLateAd() {
        StubInterstitial ad = new StubInterstitial("i", adsdk);
        ad.play(false);
        // The elapsed times add up to 1000 + 1999 = 2999 ms with no event; one more ms reaches
        // 3000 and ends the wait with timeout. The load is still queued because the looper has not
        // run.
        ad.onElpaseTime(1000);
        ad.onElpaseTime(1999);
        assertTrue(events.isEmpty());
        ad.onElpaseTime(1);
        assertEquals(List.of("Interstitial CallFinish i timeout"), events);
        // Running the load now marks the ad loaded but shows no dialog, so the late ad is kept for
        // a later play.
        idle(0);
        assertTrue(ad.mIsLoaded);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialLoadFailureTellsThePlayAndRetriesAfterBackoff() {
        StubInterstitial ad = new StubInterstitial("", adsdk);
        ad.play(false);
        idle(0);
        assertEquals(List.of("Interstitial CallFinish  no fill"), events);
        idle(1999);
        assertEquals(1, ad.loads);
        idle(1);
        assertEquals(2, ad.loads);
    }

    /** Counts the loads that the ad asks of the stand-in network. */
    static class StubBanner extends StubBannerAD {
        int loads;

        StubBanner(String id, GameADSDK adsdk) {
            super(id, adsdk, "stub");
        }

        /**
         * Calls super so the stub still posts its answer; the counter only records the request.
         */
        @Override
        protected void onTriggerSDKLoadAD() {
            loads++;
            super.onTriggerSDKLoadAD();
        }
    }

    static class StubInterstitial extends StubInterstitialAD {
        int loads;

        StubInterstitial(String id, GameADSDK adsdk) {
            super(id, adsdk, "stub");
        }

        @Override
        protected void onTriggerSDKLoadAD() {
            loads++;
            super.onTriggerSDKLoadAD();
        }
    }
}
