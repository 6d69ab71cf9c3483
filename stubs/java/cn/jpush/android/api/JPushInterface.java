// Stand-in for the JPush push SDK, which no registry serves: only the members the app calls, and
// no push service behind them. Notifications reach PushMessageService as broadcasts with these
// actions and extras.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_ALERT = "alert";

	/**
	 * Empty here, unlike JPush, whose init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setPushNotificationBuilder(int id, BasicPushNotificationBuilder builder) {
	}

	public static void resumePush(Context context) {
	}
}
