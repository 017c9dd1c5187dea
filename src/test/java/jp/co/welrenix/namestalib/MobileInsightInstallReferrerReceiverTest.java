/*
 * Checks that an install-referrer broadcast sent to this package reaches MobileInsight.onReceive,
 * which logs the action, then "referrer=" and the extra, under the tag MobileInsight.
 */
package jp.co.welrenix.namestalib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileInsightInstallReferrerReceiverTest {
    @Test
    public void installReferrerBroadcastReachesMobileInsight() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
        // Broadcast delivery is queued on the main looper, so without idling it the log would
        // still be empty and get(0) would throw.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.android.vending.INSTALL_REFERRER referrer=utm_source=store",
                ShadowLog.getLogsForTag("MobileInsight").get(0).msg);
    }
}
