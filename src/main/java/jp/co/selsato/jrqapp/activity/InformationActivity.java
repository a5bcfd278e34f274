/*
 * Lists notices parsed from the JSON text in the "information" extra, whose "information" array
 * feeds InformationListAdapter. While loading, it stores the first entry's "start_at" in prefs as
 * "latest_release_date". A tap on a row opens InformationDetailActivity with that row's item.
 * Closing by button or back key returns RESULT_OK with "is_reset_layout" set. After the enter
 * animation ends, the activity collects the keys of notice images not yet on disk and passes them
 * to presenter.downloadInformation.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.InformationListAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.selsato.jrqapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity {
    /**
     * Never null once onCreate has run: a parse failure is replaced with an empty JSONArray, so
     * the loop in onEnterAnimationEnd needs no null check.
     */
    private JSONArray informations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //ヘッダー背景
        findViewById(R.id.header_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));

        //閉じるボタン
        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        LayoutUtil.setLeftTopMargin(findViewById(R.id.close_iv), 20, 0);

        TextView t = (TextView) findViewById(R.id.title_tv);
        t.setText(AppMessages.notice);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(36));
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                logContentWithName("information_list", "pushButton", "close");
                // result belongs to BaseActivity and may already carry extras; a new Intent is
                // made only when none exists, so those extras are kept.
                if(result == null) {
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));

        String strInformation = getIntent().getStringExtra("information");
        informations = null;
        try {
            // A missing extra, bad JSON or a missing "information" key all end in the catch, which
            // leaves an empty list rather than failing the screen.
            JSONObject information = new JSONObject(strInformation);
            informations = information.getJSONArray("information");
            // Entry 0 is taken as the latest notice, in the order the JSON gives. commit writes
            // the preference synchronously, before the list is built.
            if(informations.length() > 0) {
                JSONObject latestInformation = informations.getJSONObject(0);
                prefs.edit().putString("latest_release_date", latestInformation.getString("start_at")).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            informations = null;
        }

        if (informations == null) {
            // 空のJSONArrayで初期化
            informations = new JSONArray();
        }

        final InformationListAdapter adapter = new InformationListAdapter(this, informations);
        ((ListView) findViewById(R.id.setting_lv)).setAdapter(adapter);

        ((ListView) findViewById(R.id.setting_lv)).setOnItemClickListener(new DebouncedClickListener(new DebouncedClickListener.ItemClickCallback() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                logContentWithName("information_list", "pushButton", "detail");
                Intent intent = new Intent(InformationActivity.this, InformationDetailActivity.class);
                // The detail screen reads this extra with getStringExtra and parses it as a JSON
                // object, so the item must be the entry's JSON text.
                intent.putExtra("information_detail", adapter.getItem(position));
                startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
            }
        }));
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Back does what the close button does, without the log event, and the key is still passed
        // on to super.onKeyDown.
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                if(result == null) {
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                setResult(RESULT_OK, result);
                finish();
                break;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("information_list");
    }

    @Override
    public void onEnterAnimationEnd() {
        // お知らせに画像があるもので、まだ保存されていない画像をダウンロードする
        List<String> keys = new ArrayList<String>();
        // Each entry has its own try: one missing id, image_version or show_image skips only that
        // entry, and the others are still checked.
        for(int i = 0; i < informations.length(); i++) {
            try {
                JSONObject information = informations.getJSONObject(i);
                int id = information.getInt("id");
                int imageVersion = information.getInt("image_version");
                int showImage = information.getInt("show_image");
                // For example, id 12 with image_version 3 gives "12_3". The check uses
                // "information/12_3", the same path the detail screen loads its image from.
                String key = String.format("%d_%d", id, imageVersion);
                if(showImage == WebUrls.FLAG_ON && BitmapUtils.fileExists("information/" + key) == false) {
                    if(showImage == WebUrls.FLAG_ON) {
                        keys.add(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called even when keys is empty, for example when every image is already saved or no
        // entry shows an image.
        presenter.downloadInformation(keys);
    }
}
