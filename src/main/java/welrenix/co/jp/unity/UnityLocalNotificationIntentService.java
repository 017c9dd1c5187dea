package welrenix.co.jp.unity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Delivers a due local notification. UnityLocalNotificationReceiver starts it holding a wake lock;
 * it drops the stored entry, posts the notification and always releases the lock.
 */
public class UnityLocalNotificationIntentService extends IntentService {
    public UnityLocalNotificationIntentService() {
        super("UnityLocalNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent.getBooleanExtra(Config.UNITY_LOCALNOTIFICATION, false)) {
                int requestCode = intent.getIntExtra("requestCode", 0);
                // No activity may exist when the alarm fires, so the preferences are passed in.
                UnityLocalNotification.unregister(requestCode, getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE));
                String text = intent.getStringExtra("text");
                Util.showNotification(this, intent.getStringExtra("title"), text, text, requestCode);
            }
        } finally {
            UnityLocalNotificationReceiver.completeWakefulIntent(intent);
        }
    }
}
