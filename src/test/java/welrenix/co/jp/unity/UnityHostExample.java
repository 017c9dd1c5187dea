/*
 * Runs every job in a single test method and prints the results instead of asserting them. The
 * visible outputs are log lines under the tags Unity and MobileInsight, the notifications that
 * NotificationManager holds and the string set in the Config.BUNDLE_NAME preferences. printLog
 * clears the whole log after printing, so a later step shows only its own lines. Notifications are
 * switched back on after step 6, because step 9 needs the alarm to post.
 */
package welrenix.co.jp.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

/**
 * Plays Unity's part: starts the game's activity, then calls the plug-in as the C# scripts do,
 * once per job, and prints what comes back. Run: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Idles every looper, not only the main one, because IntentService handles its intent on its
     * own worker looper.
     */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** Prints the log lines of a tag, then forgets them. */
    private static void printLog(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println("  " + tag + " received " + item.msg);
        }
        // ShadowLog.clear drops the lines of every tag, not only the one just printed.
        ShadowLog.clear();
    }

    private static void printNotifications(NotificationManager manager) {
        // size counts the notifications still posted, so after clearAllNotifications it prints 0.
        System.out.println("  posted: " + shadowOf(manager).size());
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("  posted \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void playTheGame() throws Exception {
        // setupActivity runs onCreate, which sets UnityPlayer.currentActivity before any plug-in
        // call that is given no Context.
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        System.out.println("1. sendMessage");
        // Each message is logged as object.method(message); UtilTest expects the null in the next
        // call to appear as "GameManager.OnLogout()".
        Util.sendMessage("GameManager", "OnLogin", "player-42");
        Util.sendMessage("GameManager", "OnLogout", null);
        printLog("Unity");

        Util.showToast("Stamina full!");
        // The toast appears only after queued looper work has run.
        idle();
        System.out.println("2. showToast: " + ShadowToast.getTextOfLatestToast());

        System.out.println("5. isForeground: " + Util.isForeground(activity));

        System.out.println("3/6. showNotification, notificationsEnabled() = " + Util.notificationsEnabled());
        Util.showNotification(activity, "Event", "The new event has started", "New event", 1);
        printNotifications(notifications);
        System.out.println("4. clearAllNotifications");
        Util.clearAllNotifications();
        printNotifications(notifications);
        Util.notificationsEnabled(false);
        System.out.println("6. notificationsEnabled(false), then notificationsEnabled() = " + Util.notificationsEnabled());
        // Notifications are switched off, so nothing is posted and the printed count stays 0.
        Util.showNotification(activity, "Event", "Shown only when switched on", "New event", 2);
        printNotifications(notifications);
        Util.notificationsEnabled(true);

        System.out.println("7/8. register two local notifications, unregister one");
        UnityLocalNotification local = new UnityLocalNotification();
        // The fire date is read as yyyyMMddHHmmss: 20261224090000 is 24 December 2026, 09:00:00
        // local time. Entries are stored as "id||code", with codes counting from 0 in order of
        // registration.
        local.register("20261224090000", "Daily bonus", "Your daily bonus is ready", "daily");
        local.register("20261224210000", "Raid", "The raid boss appears", "raid");
        // Cancels raid's alarm and entry, leaving one alarm and the entry daily||0.
        local.unregister("raid");
        System.out.println("  stored: " + activity.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE).getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, null));
        System.out.println("  alarms: " + shadowOf(alarms).getScheduledAlarms().size()
                + " at " + new Date(shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs()));

        System.out.println("9. the alarm fires");
        // Sending the alarm's PendingIntent broadcasts to the receiver, which starts
        // UnityLocalNotificationIntentService.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        String declared = activity.getPackageManager().resolveService(started, 0).serviceInfo.name;
        // Robolectric records service starts but does not run them, so the declared class is built
        // here. startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(Class.forName(declared).asSubclass(Service.class), started).create().startCommand(0, 1);
        idle();
        // The service unregisters request code 0 and posts "Daily bonus", so the stored set
        // printed next no longer holds daily||0.
        printNotifications(notifications);
        System.out.println("  stored: " + activity.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE).getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, null));

        System.out.println("10. WebView");
        UnityWebView web = new UnityWebView();
        web.init();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // init adds a layout as the last child of the content view, and the WebView is that
        // layout's first child.
        WebView view = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        ShadowWebView shadowView = shadowOf(view);
        // Makes the WebView run its client's page-load callbacks, so each loadURL reports
        // OnURLChanged and OnProgressChanged(100) to Unity.
        shadowView.performSuccessfulPageLoadClientCallbacks();
        for (String url : new String[] {"https://example.com/news", "https://example.com/news/1"}) {
            web.loadURL(url);
            idle();
            // Robolectric's WebView keeps no history of its own; a real one records each page.
            shadowView.pushEntryToHistory(url);
        }
        web.setVisibility(true);
        printLog("Unity");
        // After two pushed entries it prints canGoBack true and canGoForward false.
        System.out.println("  canGoBack: " + web.canGoBack() + ", canGoForward: " + web.canGoForward());
        web.destroy();

        // The value is the PSS that ShadowProcessMemoryActivityManager reads for this process.
        System.out.println("11. used memory: " + GetUsedMemorySize.getUsedMemorySize() + " kB");

        System.out.println("12. install referrer broadcast");
        // setPackage delivers the broadcast to this app's receivers only.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=campaign"));
        idle();
        // Prints "com.android.vending.INSTALL_REFERRER referrer=utm_source=campaign".
        printLog("MobileInsight");
    }
}
