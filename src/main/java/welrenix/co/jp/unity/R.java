package welrenix.co.jp.unity;

public final class R {
	public static final class string {
		public static final int app_name = 2130968607;
        public static final int notification_alarm = 2130968637;
	}
}
