/*
 * Stand-in for Unity's player (the host engine, not rebuilt here): only the members the plug-in
 * calls. A message that would reach a Unity object is written to the log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity Unity runs in; set by UnityPlayerActivity. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String objName, String methodName, String message) {
        Log.i("Unity", objName + "." + methodName + "(" + message + ")");
    }
}
