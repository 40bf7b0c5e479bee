/*
 * Stand-in for an ad network's banner adapter: no ad network can be had here. A load answers later
 * on the main looper (an empty placement id gets no fill), and the ad is one plain coloured view.
 */
package com.ok.unitysdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class StubBannerAD extends GameBannerAD {
    public StubBannerAD(String placementId, GameADSDK adsdk, String sdk) {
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
        if (mBannerContainer.getChildCount() == 0) {
            View ad = new View(mBannerContainer.getContext());
            ad.setBackgroundColor(Color.rgb(255, 193, 7));
            mBannerContainer.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mBannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTriggerSDKHideAD() {
        mBannerContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onTriggerSDKDestroyAD() {
        mBannerContainer.removeAllViews();
    }
}
