// Stand-in for the JPush push client (JPushInterface). There is no push service here: the started
// and stopped states and the alias are kept in the app's SharedPreferences "jpush_client" (keys
// "started", "push_stopped", "alias", "alias_sequence"), clearAllNotifications cancels the app's
// notifications, and a push arrives as the broadcast named by the ACTION_ and EXTRA_ constants below.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	/** Custom message broadcast; EXTRA_MESSAGE holds the text. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.RECEIVE_MESSAGE";
	/** Broadcast when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "jpush_client";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The app joins the push service: the client is marked started. */
	public static void init(Context context) {
		prefs(context).edit().putBoolean("started", true).apply();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("push_stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("push_stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("push_stopped", false);
	}

	public static void setAlias(Context context, int sequence, String alias) {
		prefs(context).edit().putString("alias", alias).putInt("alias_sequence", sequence).apply();
	}

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
