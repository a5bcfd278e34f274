/*
 * Handles links that open the app by URI. It reads the url query parameter and opens it in
 * WebActivity if the app is already running. Otherwise it starts SplashActivity with the link, so
 * normal startup can handle it. It always finishes itself.
 */
package jp.co.selsato.jrqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.checkin.constants.WebUrls;

public class SchemeActivity extends Activity {

    /**
     * Stores requestCode under startActivityType and launches for result with the fixed code 999.
     * The transition animation is turned off for every code except REQUEST_CODE_5.
     */
    public void startActivityWithType(int requestCode, Intent intent) {
        intent.putExtra("startActivityType", requestCode);
        super.startActivityForResult(intent, 999);
        if(requestCode!= WebUrls.REQUEST_CODE_5){
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        String linkUrl = data.getQueryParameter("url");

        // A missing parameter becomes an empty string, so a running app with no url simply
        // finishes without opening anything.
        if( linkUrl == null ) {
            linkUrl = "";
        }

        // アプリを起動済みか
        if (BaseActivity.isActive) {
            // 起動済み

            if( linkUrl.length() > 0 ) {
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("linkURL", linkUrl);

                this.startActivityWithType(WebUrls.REQUEST_CODE_3, i);
            }

        } else {
            // 未起動

            Intent i = new Intent(this, SplashActivity.class);
            i.putExtra("scheme", true);
            i.putExtra("scheme_url", linkUrl);

            this.startActivity(i);

        }

        finish();
    }
}
