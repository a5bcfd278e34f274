/*
 * Shows a list of saved favorites read from a file picked by the "favorite_type" extra:
 * REQUEST_CODE_1A reads FRAGMENT_ID_01 and REQUEST_CODE_2A reads FRAGMENT_ID_02. The activity is
 * the adapter's swipe listener. onCreate and onResume both reload that file and install a fresh
 * FavoriteListAdapter, so the list shows the file's contents each time the screen comes back. A
 * tap opens WebActivity with the row's "url". A delete removes the row from the adapter's items
 * and writes the whole list back to the same file. The static instance lets closeInstance end the
 * screen from outside.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.FavoriteListAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.selsato.jrqapp.R;

public class FavoriteListActivity extends BaseActivity implements FavoriteListAdapter.SwipeActionListener {
    /**
     * Set in onCreate and cleared in onDestroy or closeInstance; it holds only the most recently
     * created screen, so an older screen still open is no longer reachable through it.
     */
    private static FavoriteListActivity instance;

    //駅やジョージくんのお気に入りリスト
    int favoriteType;
    boolean isLoggedIn = false; //ログインしていたかどうかフラグ
    /**
     * Ends the tracked screen through finishActivity and drops the reference; when nothing is
     * tracked it does nothing.
     */
    public static void closeInstance() {
        if(instance != null) {
            instance.finishActivity();
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        isLoggedIn = getIntent().getBooleanExtra("isLogin", false);
        // With no extra the station list (1A) is used; a value that is neither 1A nor 2A matches
        // no branch below, so the screen shows an empty list.
        favoriteType = getIntent().getIntExtra("favorite_type", WebUrls.REQUEST_CODE_1A);

        //ヘッダー背景
        findViewById(R.id.header_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));

        //閉じるボタン
        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        LayoutUtil.setLeftTopMargin(findViewById(R.id.close_iv), 20, 0);

        TextView t = (TextView) findViewById(R.id.title_tv);
        t.setText(AppMessages.favoriteStation);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(36));
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));

        // The generic cast is unchecked; a file holding something other than an ArrayList throws
        // ClassCastException, which the catch turns into an empty list.
        ArrayList<HashMap<String, String>> favoriteList = null;
        try {
            //お気に入り領域
            if (this.favoriteType == WebUrls.REQUEST_CODE_1A) {
                favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);
            } else if(this.favoriteType == WebUrls.REQUEST_CODE_2A) {
                // Only the 2A list records this extra screen name; onResume records
                // "favoriteStationList" for both types.
                trackScreen("favorite_georgeKun");
                favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_02);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        // A missing or unreadable file leaves null here, and the adapter is given an empty list
        // instead.
        if(favoriteList == null) {
            favoriteList = new ArrayList<HashMap<String, String>>();
        }
        FavoriteListAdapter adapter = new FavoriteListAdapter(this, favoriteList);
        adapter.setListener(this);
        ((ListView) findViewById(R.id.setting_lv)).setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onResume() {
        trackScreen("favoriteStationList");
        super.onResume();

        // Repeats the onCreate load because onResume also runs after returning from another
        // screen; on first start the file is therefore read twice.
        ArrayList<HashMap<String, String>> favoriteList = null;
        try {
            //お気に入り領域
            if (this.favoriteType == WebUrls.REQUEST_CODE_1A) {
                favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_01);

            } else if(this.favoriteType == WebUrls.REQUEST_CODE_2A) {
                favoriteList = (ArrayList<HashMap<String, String>>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_02);

            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        if(favoriteList == null) {
            favoriteList = new ArrayList<HashMap<String, String>>();
        }
        FavoriteListAdapter adapter = new FavoriteListAdapter(this, favoriteList);
        adapter.setListener(this);
        ((ListView) findViewById(R.id.setting_lv)).setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        // Reads the row from whichever adapter is currently on the list, the one installed by the
        // latest onResume, so position indexes the list the user sees.
        ListView l = (ListView)findViewById(R.id.setting_lv);
        FavoriteListAdapter adapter = (FavoriteListAdapter)l.getAdapter();
        HashMap<String, String> data = adapter.getItem(position);
        // An entry without a "url" key passes null as linkURL.
        String url = data.get("url");
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("actionParam", "route");
        intent.putExtra("linkURL", url);
        // The 2A list sets three George extras for WebActivity; every other type sets only
        // "favButton".
        if(favoriteType == WebUrls.REQUEST_CODE_2A) {
            intent.putExtra("georgeFlag", 1);
            intent.putExtra("georgeFavButton", true);
            intent.putExtra("favoriteGeorgeFlag", 1);
        } else {
            intent.putExtra("favButton", true);
        }
        startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
    }

    @Override
    public void onDelete(int position) {
        // position indexes adapter.items directly. For example, deleting position 1 from [A, B, C]
        // leaves [A, C], redraws the list, then saves that two-entry list over the file for the
        // current type.
        ListView l = (ListView)findViewById(R.id.setting_lv);
        FavoriteListAdapter adapter = (FavoriteListAdapter)l.getAdapter();

        adapter.items.remove(position);
        adapter.notifyDataSetChanged();

        // Any other type removes the row on screen but writes nothing, so the row comes back on
        // the next onResume.
        if(favoriteType == WebUrls.REQUEST_CODE_1A) {
            AppUtils.writeObjectToFile(adapter.items, WebUrls.FRAGMENT_ID_01);

        } else if(favoriteType == WebUrls.REQUEST_CODE_2A) {
            AppUtils.writeObjectToFile(adapter.items, WebUrls.FRAGMENT_ID_02);

        }

   }
}
