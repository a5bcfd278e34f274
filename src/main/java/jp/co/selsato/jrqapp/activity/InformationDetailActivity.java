/*
 * Shows one notice from the JSON object text in the "information_detail" extra: its title, the
 * "start_at" date, the "detail" body, and optionally a header image and a read-more button. When
 * show_image equals FLAG_ON, it loads the saved file "information/<id>_<image_version>" scaled to
 * screen width. It then pins the title and date to the image's bottom edge in white, under a
 * gradation overlay of the same size. A non-empty "url" shows a button that opens https links in
 * WebActivity unless browser_flag is 1, and uses openUrl otherwise. Closing returns RESULT_OK with
 * "is_reset_layout".
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

import org.json.JSONObject;

public class InformationDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        //ヘッダー背景
        findViewById(R.id.header_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));

        //閉じるボタン
        findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        LayoutUtil.setLeftTopMargin(findViewById(R.id.close_iv), 20, 0);

        TextView t = (TextView) findViewById(R.id.title_tv);
        t.setText(AppMessages.noticeDetails);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(36));
        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                // Kept as in the list screen, so the caller receives the same "is_reset_layout"
                // flag from either screen.
                if(result == null) {
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));

        LayoutUtil.setMargins(findViewById(R.id.information_detail_title_text_layout), 20, 20, 20, 0);
        LayoutUtil.setMargins(findViewById(R.id.information_detail_body_tv), 20, 20, 20, 0);

        ((TextView)findViewById(R.id.information_detail_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(32));
        ((TextView)findViewById(R.id.information_detail_title_tv)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView)findViewById(R.id.information_detail_date_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(20));
        ((TextView)findViewById(R.id.information_detail_body_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(28));

        // All JSON reads share one try, so a missing key stops setup at that point. For example, a
        // missing "url" still leaves the body text set, but the button keeps its layout default.
        try {
            JSONObject infomation = new JSONObject(getIntent().getStringExtra("information_detail"));
            ((TextView) findViewById(R.id.information_detail_title_tv)).setText(infomation.getString("title"));
            ((TextView) findViewById(R.id.information_detail_date_tv)).setText(infomation.getString("start_at"));

            int showImage = infomation.getInt("show_image");
            if(showImage == WebUrls.FLAG_ON) {
                // 画像表示モードの時のレイアウト変更

                // dateとtextのレイアウトを背景画像の下端に揃える
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.information_detail_title_text_layout).getLayoutParams();
                // This runs in onCreate before the first layout pass, so adding the rule to the
                // existing params object is enough to apply it.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.information_detail_title_background_layout);

                // titleとdateのテキストを白色にする
                ((TextView) findViewById(R.id.information_detail_title_tv)).setTextColor(0xffffffff);
                ((TextView) findViewById(R.id.information_detail_date_tv)).setTextColor(0xffffffff);

                // 背景画像貼り付け
                ImageView iv = (ImageView) findViewById(R.id.information_detail_title_background_iv);
                int infoId = infomation.getInt("id");
                int imgVer = infomation.getInt("image_version");
                // With id 12 and image_version 3 this gives "information/12_3", the key the list
                // screen checks before downloading.
                String key = String.format("information/%d_%d", infoId, imgVer);
                // If the image is not saved yet and the loader returns null, bm.getWidth() throws,
                // and the catch skips the body text and the button setup.
                Bitmap bm = BitmapUtils.loadFileToScreenWidth(key);
                iv.setBackground(new BitmapDrawable(getResources(), bm));
                LayoutUtil.setSize(iv, bm.getWidth(), bm.getHeight());

                // グラデーション背景貼り付け
                findViewById(R.id.information_detail_title_gradation_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "checkin/list/gpslist_gradation.png", 0)));
                // The gradation is sized to the image's own width and height, so it covers exactly
                // the area behind the white title and date.
                LayoutUtil.setSize(findViewById(R.id.information_detail_title_gradation_iv), bm.getWidth(), bm.getHeight());
            }
            ((TextView)findViewById(R.id.information_detail_body_tv)).setText(infomation.getString("detail"));

            final String url = infomation.getString("url");
            final int browserFlag = infomation.getInt("browser_flag");

            // An empty url hides the button with INVISIBLE, so it still takes up its space in the
            // layout.
            if(url.length() > 0) {
                // Show the "readmore" button
                findViewById(R.id.information_detail_show_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.information_detail_show_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "information/readmore.png", 0)));
                findViewById(R.id.information_detail_show_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View v) {
                        logContentWithName("information_detail", "pushButton", "webview");
                        if(url.startsWith("https") && browserFlag != 1) {
                            Intent intent = new Intent(InformationDetailActivity.this, WebActivity.class);
                            intent.putExtra("linkURL", url);
                            startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
                        } else {
                            openUrl(url);
                        }
                    }
                }, "information/readmore.png", "information/readmore_on.png", 0));
            } else {
                // Hide the "readmore" button
                findViewById(R.id.information_detail_show_iv).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("information_detail");
    }
}
