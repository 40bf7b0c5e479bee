/*
 * Sends one message to Android's debug log under the tag OKSDK.
 */
package com.ok.unitycore.core;

import android.util.Log;

public class OKSDK {
    public static void log(String message){
        Log.d("OKSDK", message);
    }
}
