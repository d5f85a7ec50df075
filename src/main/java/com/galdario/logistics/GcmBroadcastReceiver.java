/*
 * Reads the broadcast's message and url extras, logs them, and packs them with a true "flag" into
 * an intent for WebviewActivity; a PendingIntent around it becomes the tap action of an
 * auto-cancelling notification titled with the app name.
 */
package com.galdario.logistics;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// A GCM message becomes a notification that opens WebviewActivity on its url.
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String url = intent.getStringExtra("url");
		Log.i("GcmBroadcastReceiver", message + " " + url);

		Intent notificationIntent = new Intent(context, WebviewActivity.class);
		notificationIntent.putExtra("flag", true);
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("message", message);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so after two messages a tap opens the second url.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each message replace the previous notification instead of adding
		// another.
		manager.notify(1, notification);
	}
}
