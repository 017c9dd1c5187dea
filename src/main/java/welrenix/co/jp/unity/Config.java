/*
 * Shared keys: an Intent extra, the stored notification set, and the preferences file name.
 */
package welrenix.co.jp.unity;

public final class Config {
	public static final String UNITY_LOCALNOTIFICATION="UnityLocalNotification";
	public static final String UNITY_LOCALNOTIFICATION_RECEIVED="LocalNotificationReceived";
	public static final String BUNDLE_NAME="welrenix";
}
