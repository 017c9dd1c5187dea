/*
 * Sends each alarm broadcast on to UnityLocalNotificationIntentService as a wakeful service start,
 * so a wake lock is held while that service starts. The intent keeps its title, text and
 * request-code extras.
 */
package welrenix.co.jp.unity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UnityLocalNotificationReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), UnityLocalNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
