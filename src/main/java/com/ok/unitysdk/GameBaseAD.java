/*
 * Keeps what every ad shares in protected fields that subclasses read and change directly. The
 * stubs read mPlacementId only when a posted load runs, so a later change still affects a queued
 * load.
 */
package com.ok.unitysdk;

/**
 * Base for every ad: its placement id, the GameADSDK it reports to, and whether an ad is loaded.
 */
public abstract class GameBaseAD {
    protected String mPlacementId;
    protected GameADSDK mListener;
    protected boolean mIsLoaded;

    public GameBaseAD(String placementId, GameADSDK adsdk) {
        mPlacementId = placementId;
        mListener = adsdk;
    }

    /**
     * The game's per-frame tick. The base has nothing to count down.
     */
    public void onElpaseTime(int deltaTime){
    }
}
