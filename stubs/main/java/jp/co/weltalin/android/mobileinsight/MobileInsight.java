/*
 * Stand-in for the MobileInsight install-attribution SDK, which can't be had here: only the member
 * the plug-in calls. It logs the broadcast's action and its "referrer" extra under the tag
 * "MobileInsight".
 */
package jp.co.weltalin.android.mobileinsight;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MobileInsight {
    public static void onReceive(Context context, Intent intent) {
        Log.i("MobileInsight", intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
    }
}
