/*
 * Hands each broadcast it receives, with its context and intent unchanged, to
 * MobileInsight.onReceive and does nothing else.
 */
package jp.co.welrenix.namestalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.mobileinsight.MobileInsight;

public class MobileInsightInstallReferrerReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        MobileInsight.onReceive(context, intent);
    }
}
