/*
 * The game's part, as a Unity game plays the plug-in, hosted by Robolectric:
 * mvn -B test -Dtest=GameExample
 * StubBannerAD and StubInterstitialAD (stubs/) stand in for an ad network.
 */
package com.ok.unitysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.StubBannerAD;
import com.ok.unitysdk.StubInterstitialAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs the ad flow once under Robolectric and prints what the game receives and how the banner
 * container ends up.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameADSDK adsdk = new GameADSDK(activity, (type, event, sdk, id, message) ->
                System.out.println("game got: " + type + " " + event + " " + sdk + " " + id + " " + message));

        StubBannerAD banner = new StubBannerAD("banner-1", adsdk, "stub");
        // Asks for a 320 by 50 banner at the bottom; with the last argument false, the ad view is
        // built and shown once the posted load answers.
        banner.play(320, 50, GameADSDK.ADBannerDir.Bottom, false);
        StubInterstitialAD interstitial = new StubInterstitialAD("interstitial-1", adsdk, "stub");
        interstitial.play(false);
        // One second of frames at 60 per second.
        for (int frame = 0; frame < 60; frame++) {
            // Each frame passes 16 ms to both ads' wait counters and runs the main-looper tasks
            // due in those 16 ms, so loads and the dialog close happen inside the loop. 60 frames
            // make 960 ms, short of the 3000 ms wait limit seen in the tests.
            banner.onElpaseTime(16);
            interstitial.onElpaseTime(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        printBanner(activity);
        // Destroying empties the container, so the second print shows 0 ad views.
        banner.removeBanner(true);
        printBanner(activity);
    }

    private static void printBanner(Activity activity) {
        // The banner container is the content view's first child, since nothing else is added to
        // this activity.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        System.out.println("banner container: " + params.width + "x" + params.height + ", gravity " + params.gravity
                + (container.getVisibility() == View.VISIBLE ? ", visible" : ", hidden")
                + ", ad views " + container.getChildCount());
    }
}
