/*
 * Walks through pageCount swipeable intro pages in a ViewPager, each an inflated
 * fragment_introduction view with an image, a title and body text from AppMessages, above a row of
 * dot indicators. createPages builds every page view up front, and createIndicators adds one dot
 * ImageView per page, tagged with its index. The page-change listener calls updateIndicator to
 * light the dot of the selected page. Only the last page shows a close button. When the screen was
 * not opened with "is_setting", closing it stores the "introduction" preference and starts
 * AgreementActivity before finishing.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ViewPagerAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.selsato.jrqapp.R;

/**
 * アプリ紹介画面
 */

public class IntroductionActivity extends BaseActivity {

    /**
     * Must stay at most 5: createPages has images only for indices 0 to 4, and any other index
     * leaves bm null before bm.getWidth() is called.
     */
    public int pageCount = 5;
    /**
     * Set from the "is_setting" extra; it decides whether closing continues to the agreement
     * screen and whether onResume records a screen view.
     */
    boolean isFromSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        boolean isSetting = getIntent().getBooleanExtra("is_setting", false);
        if(isSetting) {
            isFromSettings = true;
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<View> pages = createPages();
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        // ページが変わったときのイベントをつかむ
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        // Dot 0 is drawn as on inside createIndicators, because the listener only reacts to later
        // page changes.
        createIndicators();
    }

    /** ページインジケータ（丸ドッツ）の生成 */
    private void createIndicators() {
        // レイアウトとバックグランドを設定する
        for(int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Loads the on image for every dot, then swaps in the off image for every index but 0,
            // so dots 1 to 4 each decode two bitmaps.
            Bitmap b = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_ellipse_on.png", metrics, 0);
            if(i != 0) {
                b = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_ellipse_off.png", metrics, 0);
            }
            imageView.setImageBitmap(b);
            // updateIndicator finds dots with findViewWithTag(i), which compares by equals, so
            // each tag must stay the Integer page index.
            imageView.setTag(i);
            ((LinearLayout)findViewById(R.id.indicator_ll)).addView(imageView);
            // マージンを設定
            LayoutUtil.setMargins(imageView, 5, 0, 5, 0);
            LayoutUtil.setMargins(findViewById(R.id.indicator_ll), 0, 0, 0, 80);
        }
    }

    /** ドットインジケータの更新 */
    private void updateIndicator(int idx) {
        // すべてのオン・オフを切り替える
        for(int i = 0; i < pageCount; i++) {
            // Selecting page 2, for example, sets dots 0, 1, 3 and 4 to off and dot 2 to on; each
            // call decodes pageCount plus one bitmaps.
            ImageView iv = (ImageView)((LinearLayout)findViewById(R.id.indicator_ll)).findViewWithTag(i);

            Bitmap b = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_ellipse_off.png", metrics, 0);

            if(idx == i) {
                b = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_ellipse_on.png", metrics, 0);
            }
            iv.setImageBitmap(b);
        }
    }

    /** 各ページレイアウトの作成と設定 */
    private List<View> createPages() {
        List<View> pageViews = new ArrayList<>();
        for(int i = 0; i < pageCount; i++) {
            LayoutInflater inflate = LayoutInflater.from(this);
            // Inflated with a null parent, so the root view's layout_ attributes from the XML are
            // not applied here.
            View pageView = inflate.inflate(R.layout.fragment_introduction, null);

            Bitmap bm = null;
            String title = "";
            String body  = "";
            // 各ページの画像・テキストを設定する
            switch (i) {
                case 0:
                    bm = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_1.jpg", metrics, 0);
                    title = AppMessages.appFeatures;
                    body  = AppMessages.checkinStamp;
                    break;
                case 1:
                    bm = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_2.jpg", metrics, 0);
                    title = AppMessages.collectStamps;
                    body  = AppMessages.stampRewards;
                    break;
                case 2:
                    bm = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_3.jpg", metrics, 0);
                    title = AppMessages.runCheckin;
                    body  = AppMessages.checkinAreaInfo;
                    break;
                case 3:
                    bm = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_4.jpg", metrics, 0);
                    title = AppMessages.targetPremium;
                    body  = AppMessages.premiumLottery;
                    break;
                case 4:
                    bm = BitmapUtils.loadAssetFitMetrics(this, "introduction/app_introduction_5.png", metrics, 0);
                    title = AppMessages.getDigitalGift;
                    body  = AppMessages.stampCouponInfo;
                    break;

            }

            pageView.findViewById(R.id.introductionIv).setBackground(new BitmapDrawable(getResources(), bm));
            FrameLayout.LayoutParams pageViewLayoutParams = new FrameLayout.LayoutParams(bm.getWidth(), bm.getHeight());
            // The top margin moves the image up by half its overflow past the screen height, plus
            // 55 times LayoutUtil.density. The difference is an int, so it is halved with integer
            // division. For example, an image 2001 high on a 1920 screen with density 3 gives 81/2
            // = 40, then -40 - 165 = -205.
            pageViewLayoutParams.setMargins(0, (int) ((bm.getHeight() - metrics.heightPixels) / 2 * -1 - LayoutUtil.density * 55.0F), 0, 0);
            pageView.findViewById(R.id.introductionIv).setLayoutParams(pageViewLayoutParams);

            TextView tv = (TextView)pageView.findViewById(R.id.introductionTv);
            TextView tv2 = (TextView)pageView.findViewById(R.id.introductionTv2);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toFontPixels(34));
            LayoutUtil.setLeftTopMargin(tv, 0, 80);
            tv2.setText(body);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.toPixels(28));
            LayoutUtil.setMargins(tv2, 40, 140, 40, 0);

            // Only the last page gets a working close button; on the others it is GONE and takes
            // up no space.
            if(i == pageCount - 1) {
                ImageView closeButton = (ImageView) pageView.findViewById(R.id.close_iv);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "introduction/app_introduction_close.png", 1)));
                LayoutUtil.setMargins(closeButton, 0, 0, 0, 20);
                closeButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View v) {
                        // 設定画面から開いたのでなければ、表示済みフラグを立てて同意画面へ進む
                        if(isFromSettings == false) {
                            // The preference is written before AgreementActivity starts, so it is
                            // already set even if the agreement flow is left early.
                            AppUtils.setBooleanPreference(IntroductionActivity.this, "introduction", true);
                            Intent intent = new Intent(IntroductionActivity.this, AgreementActivity.class);
                            startActivityWithType(WebUrls.REQUEST_CODE_5, intent);
                        }
                        // finish runs in both branches, so when the screen was opened from
                        // settings, the close button only ends this screen.
                        finish();
                    }
                }, "introduction/app_introduction_close.png", "introduction/app_introduction_close_on.png", 1));
            } else {
                pageView.findViewById(R.id.close_iv).setVisibility(View.GONE);
            }

            pageViews.add(pageView);
        }

        return pageViews;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the settings entry records a screen view; the first-run path records none here.
        if(isFromSettings) {
            trackScreen("introduction");
        }
    }
}
