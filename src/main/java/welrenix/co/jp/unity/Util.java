/*
 * Static helpers shared by the Unity-facing code. They send messages to Unity objects, show
 * toasts, post and clear status-bar notifications, check whether the app is in the foreground, and
 * read or write the notificationEnabled switch in the Config.BUNDLE_NAME preferences.
 * showNotification checks that same switch, so notificationsEnabled(false) stops later
 * notifications from being posted. showToast, clearAllNotifications and the notificationsEnabled
 * pair use UnityPlayer.currentActivity, which must be set when they are called.
 */
package welrenix.co.jp.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public class Util {
    /**
     * Unityにメッセージを送信します。
     *
     * @param objName オブジェクト名
     * @param methodName メソッド名
     * @param message メッセージ
     */
    public static void sendMessage(String objName, String methodName, String message) {
        try {
            // Both null and empty become "", so Unity always receives a string.
            message = TextUtils.isEmpty(message) ? "" : message;
            UnityPlayer.UnitySendMessage(objName, methodName, message);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Toastを表示します。
     *
     * @param message メッセージ内容
     */
    public static void showToast(final String message) {
        Activity activity = UnityPlayer.currentActivity;
        // A toast must be created on the UI thread, so the work is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 通知をだします。
     * @param context
     * @param title 通知タイトル
     * @param text 通知メッセージ
     * @param ticker tickerメッセージ
     */

    public static void showNotification(Context context, String title, String text, String ticker, int notificationId) {
        // The switch defaults to true, so notifications show until it has been turned off.
        boolean notificationsEnabled = context.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE).getBoolean("notificationEnabled", true);
        if (notificationsEnabled) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Without its own package info there is no icon, so nothing is posted.
                return;
            }
            //アプリケーション情報からアイコン情報を取得
            int appIconResId = applicationInfo.icon;
            // The app icon serves as the small icon and, decoded to a bitmap, as the large one.
            Bitmap appIconBitmap = BitmapFactory.decodeResource(context.getResources(), appIconResId);
            // Notificationの生成
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(appIconResId).setLargeIcon(appIconBitmap)//アイコンを取得したアイコンに変更
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
            // 通知バーのメッセージを押したときに起動するインテント
            Intent resultIntent = new Intent(context, UnityPlayerActivity.class);
            // PendingIntentの作成
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId+1002, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // In the builder, the second setDefaults replaces the first, so DEFAULT_ALL applies.
            // Tapping the notification opens UnityPlayerActivity. The request code notificationId
            // + 1002 (for example 1005 for id 3) keeps one pending intent per id. Calling notify
            // again with the same id replaces that notification.
            builder.setContentIntent(resultPendingIntent);
            // 通知範囲の作成
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // IDで区別して通知
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * これまでにAndroid OSの通知バーに表示された通知をすべて削除します。
     */
    public static void clearAllNotifications() {
        // Removes only the notifications this app posted, whichever method posted them.
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * アプリがフォアグランドか否かを返します。
     *
     * @return アプリがフォアグランドかの判定
     */
    public static boolean isForeground(Context context) {
        // Unity keeps its activity while the app is paused in the background, so this process's
        // importance is checked as well.
        Activity activity = UnityPlayer.currentActivity;
        // Returns false as soon as this process is listed with any importance other than
        // foreground. If the list is null or lacks this process, the answer depends on whether
        // Unity has a current activity.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid() && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
       return activity != null;
    }

    /**
     * Uses the same key and default as the check in showNotification.
     */
    public static boolean notificationsEnabled(){
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("notificationEnabled", true);
    }
    public static void notificationsEnabled(boolean val){
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notificationEnabled",val);
        // commit writes synchronously, so the next showNotification sees the new value.
        editor.commit();
    }
}
