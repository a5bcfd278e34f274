/*
 * Handles a notification launch and shows nothing: when BaseActivity.isActive is false it passes
 * the notification flag and URL extras on to SplashActivity, and in every case it finishes at
 * once.
 */
package jp.co.selsato.jrqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNotification = getIntent().getBooleanExtra("notification", false);
        String url = getIntent().getStringExtra("notification_url");
        if (!BaseActivity.isActive) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("notification", isNotification);
            intent.putExtra("notification_url", url);
            startActivity(intent);
        }
        finish();
    }
}
