/*
 * Tests Util's helpers against a started UnityPlayerActivity. sendMessage goes through
 * UnityPlayer.UnitySendMessage, which logs under the tag "Unity". showNotification posts under the
 * given id with the app icon and an intent that opens UnityPlayerActivity, and
 * clearAllNotifications removes what was posted. A switch blocks posting. isForeground needs both
 * UnityPlayer.currentActivity and this process to be in the foreground.
 */
package welrenix.co.jp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Activity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void startUnity() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void sendMessageTurnsNullIntoEmpty() {
        Util.sendMessage("GameManager", "OnMessage", null);
        // UnityPlayer would write a null as "null", so the empty parentheses show that Util turned
        // it into an empty string.
        assertEquals("GameManager.OnMessage()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void showToastShowsText() {
        Util.showToast("Saved");
        // The toast appears only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationHasAppIconAndOpensUnityUntilCleared() {
        Util.showNotification(activity, "Title", "Text", "Ticker", 5);

        Notification posted = notifications.getNotification(5);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
        // A non-zero icon stops the next comparison from passing as 0 == 0.
        assertNotEquals(0, activity.getApplicationInfo().icon);
        assertEquals(activity.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        Util.clearAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void switchedOffPostsNothing() {
        // Switched on by default.
        assertTrue(Util.notificationsEnabled());
        Util.notificationsEnabled(false);
        assertFalse(Util.notificationsEnabled());
        Util.showNotification(activity, "Title", "Text", "Ticker", 1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void isForegroundFollowsCurrentActivityAndProcess() {
        assertTrue(Util.isForeground(activity));
        // Without a current Unity activity the answer is false, even though the activity is still
        // resumed.
        UnityPlayer.currentActivity = null;
        assertFalse(Util.isForeground(activity));

        UnityPlayer.currentActivity = activity;
        // Android's report for this process once the app is paused in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED marks this process as in the background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list with this one background entry, so isForeground sees only it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        assertFalse(Util.isForeground(activity));
    }
}
