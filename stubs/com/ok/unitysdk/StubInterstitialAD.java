/*
 * Stand-in for an ad network's interstitial adapter: no ad network can be had here. A load answers
 * later on the main looper (an empty placement id gets no fill); the ad is a full-screen dialog of
 * one plain colour, which the player closes later on the main looper.
 */
package com.ok.unitysdk;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class StubInterstitialAD extends GameInterstitialAD {
    public StubInterstitialAD(String placementId, GameADSDK adsdk, String sdk) {
        super(placementId, adsdk, sdk);
    }

    @Override
    protected void onTriggerSDKLoadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId.isEmpty()) {
                    onSDKADLoadFail("no fill");
                } else {
                    onSDKADLoadSuccess();
                }
            }
        });
    }

    @Override
    protected void onTriggerSDKPlayAD() {
        final Dialog dialog = new Dialog(mListener.getGameActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = new View(dialog.getContext());
        ad.setBackgroundColor(Color.rgb(33, 150, 243));
        dialog.setContentView(ad);
        dialog.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                onSDKADFinished("close");
            }
        });
    }
}
