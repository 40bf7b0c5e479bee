/*
 * Holds the game's activity and listener. Ads take the activity from getGameActivity and report
 * through notifyGameADEvent, which calls the listener directly on the caller's thread.
 */
package com.ok.unitysdk;

import android.app.Activity;

/**
 * Created once by the game. Every ad reports to it, and it hands each event on to the game.
 */
public class GameADSDK {
    public enum ADType { Banner, Interstitial }
    /**
     * CallFinish is the only event, so the message string carries the outcome, as in the tests'
     * close, frequence, timeout and no fill.
     */
    public enum ADEvent { CallFinish }
    public enum ADBannerDir { Top, Bottom, Middle }

    /**
     * Implemented by the game; on a device its C# side implements it through AndroidJavaProxy.
     */
    public interface GameADListener {
        void onGameADEvent(ADType type, ADEvent event, String sdk, String id, String message);
    }

    private Activity mActivity;
    private GameADListener mListener;

    public GameADSDK(Activity activity, GameADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public Activity getGameActivity(){
        return mActivity;
    }

    public void notifyGameADEvent(ADType type, ADEvent event, String sdk, String id, String message){
        mListener.onGameADEvent(type, event, sdk, id, message);
    }
}
