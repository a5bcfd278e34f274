/*
 * Turns each incoming FCM data message into a local notification that opens NotificationActivity.
 * onMessageReceived copies the data map into a Bundle. showNotification reads title and body from
 * a JSON string under "aps" and drops the message if its "id" was already seen, if the
 * "is_notification" preference is off, or if Android 13+ denies POST_NOTIFICATIONS. State shared
 * across messages lives in the default SharedPreferences: a running notification counter and the
 * set of received ids, both written with synchronous commits.
 */
package jp.co.selsato.jrqapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.NotificationActivity;

import org.json.JSONObject;

/**
 * FcmMessagingサービスのクラス
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        Bundle b = new Bundle();
        // Every entry is copied, so the Bundle carries "id", "aps" and "url" and later becomes the
        // notification's extras.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            b.putString(entry.getKey(), entry.getValue());
        }
        showNotification(b);
    }

    @SuppressWarnings("deprecation")
    private void showNotification(Bundle extras) {
        try {
            // If "aps" is missing or malformed, these stay empty and the notification is still
            // posted with a blank title and text.
            String title = "", message = "";
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel mChannel = new NotificationChannel("jr_kyushu_notification_channel_1", "JR九州", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(mChannel);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // For example, a stored 4 gives 5. That number is both the notification id and the
            // PendingIntent request code, so each message gets its own notification and its own
            // pending intent. It is saved back only after posting.
            int id = preferences.getInt("NOTIFICATION_ID", 0) + 1;
            String extraId = extras.getString("id");
            // Copied into a new set because the set returned by getStringSet must not be modified
            // in place.
            Set<String> ids = new HashSet<String>(preferences.getStringSet("received_notification_id", new HashSet<String>()));
            String aps = extras.getString("aps");
            try {
                // A null or non-JSON "aps", or a missing "alert", "title" or "body", throws here
                // and is caught below, leaving the empty strings.
                JSONObject parse = new JSONObject(aps);
                JSONObject alert = parse.getJSONObject("alert");
                title = alert.getString("title");
                message = alert.getString("body");
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Duplicates are detected by the "id" extra; nothing in this class removes entries, so
            // the stored set grows with every shown message.
            if (!ids.contains(extraId) && preferences.getBoolean("is_notification", false)) {
                // 13以上でパーミッションチェック
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Returning here skips recording the id and advancing the counter, so this
                        // message is not marked as received.
                        return;

                    }
                }
                // The id is committed before the notification is built, so if a later step throws,
                // the message still counts as received.
                ids.add(extraId);
                PreferenceManager.getDefaultSharedPreferences(FcmMessagingService.this)
                        .edit().putStringSet("received_notification_id", ids).commit();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("notification", true);
                intent.putExtra("notification_url", extras.getString("url"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(getApplicationContext().getPackageName(), NotificationActivity.class.getName());
                // The opened activity leaves no back-stack entry and no recents item.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        id, intent, PendingIntent.FLAG_IMMUTABLE);
                final NotificationCompat.Builder cbuilder =  new NotificationCompat.Builder(getApplicationContext());
                cbuilder.setTicker(title);
                cbuilder.setContentTitle(title);
                cbuilder.setContentText(message);
                cbuilder.setWhen(System.currentTimeMillis());
                cbuilder.setContentIntent(pendingIntent);
                cbuilder.setSmallIcon(R.drawable.small_icon);
                cbuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.large_icon));
                cbuilder.setAutoCancel(true);
                cbuilder.setChannelId("jr_kyushu_notification_channel_1");
                if (Build.VERSION.SDK_INT > 20) {
                    cbuilder.setCategory(Notification.CATEGORY_SERVICE);
                    cbuilder.setPriority(Notification.PRIORITY_HIGH);
                    cbuilder.setOngoing(false);
                    cbuilder.setExtras(extras);
                    // In a vibration pattern the first value is the delay, so this waits 60000 ms
                    // and then vibrates for 100 ms.
                    cbuilder.setVibrate(new long[]{60000, 100});
                    cbuilder.setExtras(extras);
                    cbuilder.setVibrate(new long[]{60000, 100});
                    // This runs on the main looper after 3000 ms, after the code below has already
                    // posted. It lowers priority, clears vibration on the shared builder and
                    // reposts under the same id, replacing the first notification.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cbuilder.setPriority(Notification.PRIORITY_DEFAULT);
                            cbuilder.setVibrate(null);
                            manager.notify(id, cbuilder.build());
                        }
                    }, 3000);
                }
                // Clears any notification already shown under this id before the expanded version
                // is posted.
                manager.cancel(id);
                // Attaches big-text style to the builder so long bodies can expand; style.build()
                // builds from that builder.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(cbuilder);
                style.setBigContentTitle(title);
                style.bigText(message);
                manager.notify(id, style.build());
                // If anything above throws, the counter is not saved, and the next message reuses
                // the same id.
                PreferenceManager.getDefaultSharedPreferences(FcmMessagingService.this).edit()
                        .putInt("NOTIFICATION_ID", id).commit();
            }
        } catch (Exception e) {
            // Any failure, including the notification calls, is only printed, so one bad message
            // does not crash the service.
            e.printStackTrace();
        }
    }

}
