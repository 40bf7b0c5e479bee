/*
 * Base class for banner ads. It sizes a full-width container from the design aspect ratio, pins it
 * to the top, bottom or centre of the activity's content, and drives an SDK-specific subclass
 * through abstract load, play, hide and destroy hooks. play records the design size and places the
 * container. If a load is already running, it only notes a pending show. If the ad is loaded, it
 * shows it. Otherwise it starts a load. The subclass reports back through onSDKADLoadSuccess,
 * which shows any pending request, or onSDKADLoadFail, which ends a pending request with
 * CallFinish and retries after a growing delay.
 */
package com.ok.unitysdk;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

public abstract class GameBannerAD extends GameBaseAD {
    protected String mSDKName;
    private int mDesignWidth;
    private int mDesignHeight;
    private GameADSDK.ADBannerDir mBannerDir;
    protected ViewGroup mBannerContainer;

    protected boolean mIsPlayAfterLoaded;
    protected boolean mIsLoading;
    protected int mRetryCount;

    public GameBannerAD(String placementId, GameADSDK adsdk,String sdk) {
        super(placementId, adsdk);
        mSDKName = sdk;
    }

    /**
     * The division is done in float, so 640 by 100 gives 6.4. A zero design height gives infinity
     * rather than an exception.
     */
    public float getRatio(){
        return (float) mDesignWidth / mDesignHeight;
    }

    private void initBannerContainer(GameADSDK.ADBannerDir dir){
        Activity activity = mListener.getGameActivity();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // The container is only built or moved when it is missing or the direction changes. A
        // later call with a new design size does not resize an existing container.
        if(mBannerContainer == null || mBannerDir != dir) {
            mBannerDir = dir;
            // TOP stays as the fallback when the direction matches none of the cases below.
            int gravity = Gravity.TOP;
            switch (mBannerDir){
                case Top:
                    gravity = Gravity.TOP;
                    break;
                case Bottom:
                    gravity = Gravity.BOTTOM;
                    break;
                case Middle:
                    gravity = Gravity.CENTER;
                    break;
            }

            if (mBannerContainer == null) {
                mBannerContainer = new FrameLayout(activity);
                // The width is the full screen and the height is the width divided by the ratio.
                // For example, 1080 / 6.4 = 168.75, which truncates to 168 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,getBannerHeight(screenWidth));
                params.gravity = gravity;
                activity.addContentView(mBannerContainer, params);
            } else {
                // Only the gravity is replaced here. The width and height set at creation are
                // kept.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBannerContainer.getLayoutParams();
                params.gravity = gravity;
                mBannerContainer.setLayoutParams(params);
            }
        }
    }

    protected int getBannerHeight(int screenWidth){
        return (int)(screenWidth / getRatio());
    }

    /**
     * The design size must be stored before initBannerContainer, because a newly built container
     * takes its height from getRatio. With loadonly set, this only loads and never shows.
     */
    public void play(int designWidth, int designHeight,GameADSDK.ADBannerDir dir,boolean loadonly){
        mDesignWidth = designWidth;
        mDesignHeight = designHeight;
        initBannerContainer(dir);
        // While a load is in flight, no second load starts. A show request is remembered and
        // handled by onSDKADLoadSuccess.
        if(mIsLoading){
            if(!loadonly){
                mIsPlayAfterLoaded = true;
            }
            return;
        }

        if(mIsLoaded){
            if(!loadonly) {
                onTriggerSDKPlayAD();
            }
        }
        else {
            if(!loadonly) {
                mIsPlayAfterLoaded = true;
            }
            mIsLoading = true;
            onTriggerSDKLoadAD();
        }
    }

    /**
     * Any pending show is cancelled. Hide or destroy only reaches the SDK when an ad is loaded.
     * Destroy also clears mIsLoaded, so the next play loads again.
     */
    public void removeBanner(boolean destroy){
        if(mIsPlayAfterLoaded){
            mIsPlayAfterLoaded = false;
        }

        if(mIsLoaded){
            if(destroy){
                mIsLoaded = false;
                onTriggerSDKDestroyAD();
            }else{
                onTriggerSDKHideAD();
            }
        }
    }

    protected void onSDKADLoadSuccess(){
        mIsLoaded = true;
        mRetryCount = 0;
        mIsLoading = false;
        if (mIsPlayAfterLoaded) {
            mIsPlayAfterLoaded = false;
            onTriggerSDKPlayAD();
        }
    }

    protected void onSDKADLoadFail(String message){
        mIsLoading = false;
        if (mIsPlayAfterLoaded) {
            mIsPlayAfterLoaded = false;
            // The game gets CallFinish with the failure message only when it was waiting to show.
            notifyGameADEvent(GameADSDK.ADEvent.CallFinish, message);
        }

        // exponential backoff before retrying, capped at 64 seconds
        mRetryCount += 1;
        // Retry 1 waits 2 s, retry 2 waits 4 s, and retry 6 or later waits 2^6 = 64 s. The count
        // resets on a successful load.
        long nextTime = (long)Math.pow(2,Math.min(6,mRetryCount));
        long diff = TimeUnit.SECONDS.toMillis(nextTime);
        // new Handler() binds to the calling thread's Looper, so the retry runs on that same
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry is skipped if a play call has already started a load in the meantime.
                if (!mIsLoading) {
                    mIsLoading = true;
                    onTriggerSDKLoadAD();
                }
            }
        },diff);
    }

    protected abstract void onTriggerSDKLoadAD();
    protected abstract void onTriggerSDKPlayAD();
    protected abstract void onTriggerSDKHideAD();
    protected abstract void onTriggerSDKDestroyAD();

    /**
     * Fills in this ad's SDK name and placement id.
     */
    protected void notifyGameADEvent(GameADSDK.ADEvent event, String message){
        notifyGameADEvent(event,mSDKName,mPlacementId,message);
    }

    protected void notifyGameADEvent(GameADSDK.ADEvent event, String sdk,String id, String message){
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner,event,sdk,id,message);
    }
}
