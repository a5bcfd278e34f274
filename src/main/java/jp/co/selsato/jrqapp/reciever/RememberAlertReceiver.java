/*
 * Posts a reminder notification when this broadcast arrives, and tapping it opens
 * NotificationActivity. The alarm id from the intent becomes the PendingIntent request code. On
 * API 26+ the notification channel is registered before anything is posted. Posting happens only
 * when a boolean in the default SharedPreferences is true.
 */
package jp.co.selsato.jrqapp.reciever;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import app.checkin.constants.WebUrls;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.NotificationActivity;

/**
 * 覚え方アラートを受け取るレシーバークラス
 */
public class RememberAlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0. Distinct alarm ids give distinct PendingIntents, but every
		// reminder is posted under notification id 0, so a newer one replaces the one on screen.
		int alarmId = intent.getIntExtra("intent_alarm_id_key", 0);
		// アプリ起動のIntent定義
		Intent notificationIntent = new Intent(context,NotificationActivity.class);
		notificationIntent.setAction("intent_action"); // 任意の文字列
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// PendingIntent の生成
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("JR九州");
		builder.setContentText("JR九州アプリを起動しましょう");

		// アイコン
		builder.setSmallIcon(R.drawable.small_icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.large_icon));
		builder.setTicker("JR九州アプリを起動しましょう");

		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pendingIntent);

		// This id must match the channel created below. FcmMessagingService uses the same id with
		// different settings, and on API 26+ whichever creates the channel first fixes its
		// importance and lock-screen visibility.
		builder.setChannelId("jr_kyushu_notification_channel_1");

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel mChannel = new NotificationChannel("jr_kyushu_notification_channel_1", "JR九州", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			manager.createNotificationChannel(mChannel);
		}


		// プッシュ通知OFFの場合は、通知を出さない
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When the key is absent this is false, so nothing is shown until the setting is stored as
		// true; the channel is still created either way.
		boolean isNotification = sharedPreferences.getBoolean(WebUrls.PREF_KEY_SPRAE, false);
		if(isNotification){
			// 通知の実行
			manager.notify(0, builder.build());
		}
	}
}
