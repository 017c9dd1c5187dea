/*
 * Schedules alarm broadcasts to UnityLocalNotificationReceiver at a given wall-clock time and
 * records each one in a string set in the Config.BUNDLE_NAME preferences. Each record is id||code,
 * pairing the caller's id with the PendingIntent request code. register picks a code one above the
 * highest stored code, and unregister finds the alarms to cancel by matching the id. The instance
 * fields are read from UnityPlayer.currentActivity when the object is built, so construction needs
 * a current activity. The static unregister drops a record by request code without cancelling any
 * alarm.
 */
package welrenix.co.jp.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class UnityLocalNotification {
    private Activity activity=UnityPlayer.currentActivity;
    private SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE);
    /**
     * The editor is created once and reused by register and unregister, and each change is
     * committed before the call returns.
     */
    private SharedPreferences.Editor editor = sharedPreferences.edit();
    private AlarmManager alarmManager=null;

    /**
     * fireDate is read by position as yyyyMMddHHmmss: characters 0-3 give the year, 4-5 the month,
     * 6-7 the day of month, 8-9 the hour, 10-11 the minute and 12-13 the second. Fewer than 14
     * characters makes substring throw.
     */
    public void register(String fireDate,String title,String body,String idString){
        Calendar calendar = Calendar.getInstance();
        // Starting from now leaves the milliseconds at their current value, because no later step
        // sets them.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, Integer.parseInt(fireDate.substring(0,4)));
        // Calendar months start at 0, so the characters 03 become MONTH 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(fireDate.substring(4,6)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fireDate.substring(6,8)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fireDate.substring(8,10)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(fireDate.substring(10,12)));
        calendar.set(Calendar.SECOND, Integer.parseInt(fireDate.substring(12,14)));

        // Any earlier alarm for this id is cancelled first, which keeps one schedule per id.
        unregister(idString);

        int register_code = -1;
        // The set that getStringSet returns must not be modified, so a copy is edited and written
        // back.
        Set<String> unity_notifications_received=new HashSet<String>(sharedPreferences.getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, new HashSet<String>()));

        if (unity_notifications_received.size() > 0) {
            for (String unityNotificationReceived : unity_notifications_received) {
                // The regex [||] is a class holding only '|', so it splits at each bar: 7||4 gives
                // {7, "", 4}, and the code sits at index 2. An id containing '|' would move the
                // code to a different index.
                String[] separatedString=unityNotificationReceived.split("[||]");
                int requestCode=Integer.valueOf(separatedString[2]);
                if (requestCode > register_code) {
                    register_code = requestCode;
                }
            }
        }

        // With stored codes 0 and 4 the new code is 5; with none it is -1 + 1 = 0.
        register_code = register_code + 1;

        Intent intent = new Intent(activity, UnityLocalNotificationReceiver.class);
        intent.putExtra(Config.UNITY_LOCALNOTIFICATION, true);
        intent.putExtra("title", title);
        intent.putExtra("text", body);
        intent.putExtra("requestCode", register_code);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, register_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.RTC fires at the wall-clock time but does not wake a sleeping device, so
        // delivery waits until the device wakes.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        unity_notifications_received.add(idString+"||"+register_code);
        editor.putStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, unity_notifications_received);
        editor.commit();
    }

    public void unregister(String keyString){
        Set<String> unity_notifications_received=new HashSet<String>(sharedPreferences.getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, new HashSet<String>()));
        if(unity_notifications_received.size() > 0){
            Intent intent = new Intent(activity, UnityLocalNotificationReceiver.class);
            // Iterating over a copy lets matched records be removed from the set inside the loop.
            ArrayList<String> unityNotificationsReceived=new ArrayList<String>(unity_notifications_received);
            for(String unityNotificationReceived:unityNotificationsReceived){
                String[] separatedString=unityNotificationReceived.split("[||]");
                // allUnregister passes the literal "", which is the same interned instance, so the
                // first test holds and every record matches.
                if(keyString=="" || separatedString[0].equals(keyString)) {
                    int registeredCode=Integer.valueOf(separatedString[2]);
                    // This intent carries no extras, but pending intents match on component and
                    // request code, so this finds the one that register scheduled.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, registeredCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (alarmManager == null) {
                        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    }
                    alarmManager.cancel(pendingIntent);
                    unity_notifications_received.remove(unityNotificationReceived);
                }
            }
            editor.putStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, unity_notifications_received);
            editor.commit();
        }
    }

    public void allUnregister(){
        unregister("");
    }

    /**
     * This method needs no instance and so no current activity; the caller supplies the
     * preferences.
     */
    public static void unregister(int registerCode,SharedPreferences sharedPreferences){
        Set<String> unity_notifications_received=new HashSet<String>(sharedPreferences.getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, new HashSet<String>()));
        for(String unityNotificationReceived:new ArrayList<String>(unity_notifications_received)){
            String[] separatedString=unityNotificationReceived.split("[||]");
            int requestCode=Integer.valueOf(separatedString[2]);
            if(requestCode==registerCode) {
                // Each match is committed at once, and the scheduled alarm itself is left in
                // place.
                unity_notifications_received.remove(unityNotificationReceived);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, unity_notifications_received);
                editor.commit();
            }
        }
    }

}
