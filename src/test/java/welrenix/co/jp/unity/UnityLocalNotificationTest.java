/*
 * Tests how UnityLocalNotification schedules and delivers local notifications. register sets an
 * RTC alarm at the fire date and adds "id||code" to a string set in the Config.BUNDLE_NAME
 * preferences, with codes counting up from 0. unregister by id cancels that alarm and entry,
 * unregister by request code drops only the entry, and allUnregister clears both. The delivery
 * test follows the alarm through the manifest's service, then checks the posted notification, the
 * emptied set and the wake lock. onDisk reads the preferences XML file itself, so the checks see
 * only changes written to storage.
 */
package welrenix.co.jp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityLocalNotificationTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void startUnity() {
        // A fresh activity per test sets UnityPlayer.currentActivity, which register and
        // unregister run after, since they are given no Context.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private HashSet<String> stored() {
        // Copies the set, with an empty default when the key is missing, so tests compare a plain
        // HashSet and never touch the instance the preferences returned.
        return new HashSet<String>(app.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE)
                .getStringSet(Config.UNITY_LOCALNOTIFICATION_RECEIVED, new HashSet<String>()));
    }

    /** The preferences file as a restart would read it. */
    private String onDisk() throws Exception {
        // Reads the raw file, so the check passes only once the change has been written, not just
        // held in memory.
        return new String(Files.readAllBytes(app.getSharedPreferencesPath(Config.BUNDLE_NAME).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void dueAlarmIsDeliveredAsNotification() throws Exception {
        new UnityLocalNotification().register("20261216235959", "Title", "Body", "daily");
        // Sends the alarm at once instead of waiting until its fire date.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Runs the queued broadcast, so the receiver starts the service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // Android starts the service that the manifest declares for the intent.
        String declared = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(declared).asSubclass(Service.class), started).create().startCommand(0, 1);
        // onHandleIntent runs on IntentService's worker looper, which idling only the main looper
        // would skip.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the request code of the first registration; the service passes that code to
        // showNotification as the notification id.
        Notification posted = shadowOf(nm).getNotification(0);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
        // The service calls unregister(requestCode, preferences), which empties the set.
        assertTrue(stored().isEmpty());
        // The finally block in onHandleIntent calls completeWakefulIntent, which releases the
        // lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void registerSetsRtcAlarmAtFireDateAndStoresNextCode() {
        UnityLocalNotification notification = new UnityLocalNotification();
        // "20990220073005" splits into 2099, 02, 20, 07, 30, 05. The asserts read local Calendar
        // fields, so the time zone does not change the result.
        notification.register("20990220073005", "Title", "Body", "a");
        notification.register("20990221080000", "Title", "Body", "b");

        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, first.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first.getTriggerAtMs());
        assertEquals(2099, at.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, at.get(Calendar.MONTH));
        assertEquals(20, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(5, at.get(Calendar.SECOND));
        // The second registration took code 1.
        assertEquals(new HashSet<String>(Arrays.asList("a||0", "b||1")), stored());
    }

    @Test
    public void storedEntriesReachTheFileAsTheyChange() throws Exception {
        UnityLocalNotification notification = new UnityLocalNotification();
        notification.register("20261220073005", "Title", "Body", "a");
        notification.register("20261221080000", "Title", "Body", "b");
        // Both entries reach the file, including the second one, b||1.
        assertTrue(onDisk().contains("b||1"));

        notification.unregister("a");
        assertFalse(onDisk().contains("a||0"));

        // Removes by request code, as the delivery service does, and that change also reaches the
        // file.
        UnityLocalNotification.unregister(1, app.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE));
        assertFalse(onDisk().contains("b||1"));
    }

    @Test
    public void registeringAnIdAgainLeavesOneAlarm() {
        UnityLocalNotification notification = new UnityLocalNotification();
        notification.register("20261220073005", "Title", "Body", "a");
        notification.register("20261220090000", "Title", "Later", "a");

        // The second register for "a" replaces the first: one alarm and one stored entry.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(1, stored().size());
    }

    @Test
    public void unregisterCancelsOnlyThatIdAndAllUnregisterCancelsAll() {
        UnityLocalNotification notification = new UnityLocalNotification();
        notification.register("20261220073005", "Title", "Body", "a");
        notification.register("20261221080000", "Title", "Body", "b");

        notification.unregister("a");
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        // The alarm that remains is b's, request code 1.
        assertEquals(1, shadowOf(left.get(0).operation).getRequestCode());
        assertEquals(Collections.singleton("b||1"), stored());

        notification.allUnregister();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void unregisterByCodeDropsOnlyThatEntryAndKeepsAlarms() {
        UnityLocalNotification notification = new UnityLocalNotification();
        notification.register("20261220073005", "Title", "Body", "a");
        notification.register("20261221080000", "Title", "Body", "b");

        // Dropping by code edits only the stored set, so both alarms remain scheduled.
        UnityLocalNotification.unregister(0, app.getSharedPreferences(Config.BUNDLE_NAME, Context.MODE_PRIVATE));
        assertEquals(Collections.singleton("b||1"), stored());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
