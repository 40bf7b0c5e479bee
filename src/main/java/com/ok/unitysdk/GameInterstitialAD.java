/*
 * Base class for interstitial ads. It loads on demand, shows when loaded, and enforces a 30-second
 * minimum gap between shows. A show requested before the ad is ready is held as pending, with a
 * 3-second limit that onElpaseTime counts down; expiry, load failure, a rejected show and the end
 * of a shown ad all report CallFinish to the game. After an ad finishes, the next one is loaded at
 * once, and failed loads retry with the same 2 to 64 second backoff.
 */
package com.ok.unitysdk;

import android.os.Handler;
import android.os.SystemClock;

import com.ok.unitycore.core.OKSDK;

import java.util.concurrent.TimeUnit;

public abstract class GameInterstitialAD extends GameBaseAD {
    protected String mSDKName;
    protected boolean mIsPlayAfterLoaded;
    protected boolean mIsLoading;

    protected int mRetryCount;
    protected int mWaitLoadTime;
    private long mLastTime;
    private int mSpaceTime;

    public GameInterstitialAD(String placementId, GameADSDK adsdk, String sdk) {
        super(placementId, adsdk);
        mSDKName = sdk;
        // A value of -1 means nothing has been shown yet, so the first checkSpaceTime passes.
        mLastTime = -1;
        // This is the minimum gap between shows, in milliseconds.
        mSpaceTime = 30000;
    }

    public void play(boolean onlyLoad){
        if(mIsLoading){
            if(!onlyLoad) {
                mIsPlayAfterLoaded = true;
            }
            return;
        }

        if(mIsLoaded) {
            // checkSpaceTime also stamps the show time when it passes, so it is evaluated only
            // when a show is actually attempted.
            if(!onlyLoad && checkSpaceTime()) {
                OKSDK.log("onTriggerSDKPlayAD");
                onTriggerSDKPlayAD();
            }
        }
        else
        {
            if(!onlyLoad) {
                // A 3000 ms wait starts only for a real show request, not for preloads.
                mWaitLoadTime = 3000;
                mIsPlayAfterLoaded = true;
            }

            if(!mIsLoading) {
                mIsLoading = true;
                OKSDK.log("onTriggerSDKLoadAD");
                onTriggerSDKLoadAD();
            }
        }
    }

    @Override
    public void onElpaseTime(int deltaTime) {
        super.onElpaseTime(deltaTime);
        // Load callbacks set this to -1 to disarm the wait. Ticks of 1000 ms take 3000 down to 0
        // on the third call, which fires the timeout.
        if(mWaitLoadTime > 0){
            mWaitLoadTime -= deltaTime;
            if(mWaitLoadTime <= 0){
                OKSDK.log("time out");
                if (mIsPlayAfterLoaded) {
                    mIsPlayAfterLoaded = false;
                    notifyGameADEvent(GameADSDK.ADEvent.CallFinish, "timeout");
                }
            }
        }
    }

    protected void onSDKADLoadSuccess(){
        mIsLoaded = true;
        mWaitLoadTime = -1;
        mRetryCount = 0;
        mIsLoading = false;
        if (mIsPlayAfterLoaded) {
            mIsPlayAfterLoaded = false;
            if(checkSpaceTime()) {
                OKSDK.log("onTriggerSDKPlayAD");
                onTriggerSDKPlayAD();
            }
        }
    }

    protected void onSDKADLoadFail(String message){
        // The wait is disarmed so the timer cannot report a second CallFinish for the same
        // request.
        mWaitLoadTime = -1;
        mIsLoading = false;
        if (mIsPlayAfterLoaded) {
            mIsPlayAfterLoaded = false;
            notifyGameADEvent(GameADSDK.ADEvent.CallFinish, message);
        }

        // exponential backoff before retrying, capped at 64 seconds
        mRetryCount += 1;
        // Retry n waits 2^min(6,n) seconds: 2 s, 4 s and so on, up to 64 s.
        long nextTime = (long)Math.pow(2,Math.min(6,mRetryCount));
        long diff = TimeUnit.SECONDS.toMillis(nextTime);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading) {
                    mIsLoading = true;
                    OKSDK.log("onTriggerSDKLoadAD");
                    onTriggerSDKLoadAD();
                }
            }
        },diff);
    }

    protected void onSDKADFinished(String message){
        // The shown ad is used up.
        mIsLoaded = false;
        // The reload starts before CallFinish is reported, so the next ad is already loading when
        // the game hears of it.
        if (!mIsLoading) {
            mIsLoading = true;
            OKSDK.log("onTriggerSDKLoadAD");
            onTriggerSDKLoadAD();
        }
        notifyGameADEvent(GameADSDK.ADEvent.CallFinish, message);
    }

    protected abstract void onTriggerSDKLoadAD();
    protected abstract void onTriggerSDKPlayAD();

    private boolean checkSpaceTime(){
        if(mLastTime > 0){
            // For example, a last show at 100000 ms and a current time of 115000 ms gives 15000 <
            // 30000. The show is then refused with "frequence" and mLastTime stays unchanged.
            long diff = Math.abs(SystemClock.elapsedRealtime() - mLastTime);
            if(diff < mSpaceTime){
                notifyGameADEvent(GameADSDK.ADEvent.CallFinish, "frequence");
                return false;
            }
        }

        mLastTime = SystemClock.elapsedRealtime();
        return true;
    }

    protected void notifyGameADEvent(GameADSDK.ADEvent event, String message){
        notifyGameADEvent(event,mSDKName,mPlacementId,message);
    }

    protected void notifyGameADEvent(GameADSDK.ADEvent event, String sdk, String id, String message){
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial,event,sdk,id,message);
    }
}
