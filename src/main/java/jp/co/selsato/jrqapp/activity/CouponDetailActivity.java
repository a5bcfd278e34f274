/*
 * Shows one coupon's details, lets the user save or remove it as a favorite, and sends the request
 * to use it. The coupon comes either from the list screen's intent extra or from a detail fetch,
 * whose code 37 response fills the screen through bindCoupon. The use button opens a confirmation
 * dialog, which calls presenter.useCoupon. The code 38 response replaces the coupon and redraws
 * the button. Favorites are a list of ids stored through AppUtils under WebUrls.FRAGMENT_ID_03,
 * the same list the list screen's filter reads.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.dialog.ConfirmDialog;
import app.dialog.CouponUseDialog;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CategoryItem;
import jp.co.selsato.jrqapp.data.CouponData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デジタルギフト詳細画面
 */
public class CouponDetailActivity extends BaseActivity {

    private ImageView useButton;
    private TextView deadlineText;
    private ImageView couponImage;
    private TextView nameText;
    private TextView outcomeText;
    private TextView descText;
    private TextView conditionsText;
    private TextView tagText;

    private ImageView descTabIcon;
    private ImageView conditionTabIcon;
    /**
     * 0 shows the description panel and 1 the conditions panel. As an int field it starts at 0.
     */
    private int selectedTab;
    private RelativeLayout descLayout;
    private RelativeLayout conditionLayout;

    /**
     * Set from the intent extra or from a code 37 response, and replaced after a successful code
     * 38 response. bindCoupon, updateUseButton and the favorite listener all read it, so none of
     * them can run before it is set.
     */
    private CouponData coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        View header = findViewById(R.id.header_fl);
        header.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponDetailActivity.this, "webview/webview_titlebar_bg.png", 0)));
        View closeButton = findViewById(R.id.close_iv);
        closeButton.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponDetailActivity.this, "webview/webview_close.png", 0)));
        LayoutUtil.adjustLayout(closeButton, 20, 0);

        TextView titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText(AppMessages.digitalGiftDetails);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));

        findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                // result is an Intent held by the base class. One is created if none exists yet,
                // and is_reset_layout is always returned with RESULT_OK.
                if(result == null){
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                setResult(RESULT_OK, result);
                finish();
            }
        },
                "webview/webview_close.png",
                "webview/webview_close_on.png", 0));

        descTabIcon = (ImageView)findViewById(R.id.coupon_tab_desc_iv);
        descTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_gaiyou_off.png", 0));
        conditionTabIcon = (ImageView)findViewById(R.id.coupon_tab_condition_iv);
        conditionTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_riyou_off.png", 0));

        descTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the tab already shown does nothing, so images are reloaded only on a
                // real switch.
                if (selectedTab == 1) {
                    selectedTab = 0;
                    updateTabs();
                }
            }
        });
        conditionTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTab == 0) {
                    selectedTab = 1;
                    updateTabs();
                }
            }
        });

        descLayout = (RelativeLayout)findViewById(R.id.coupon_detail_description_rl);
        conditionLayout = (RelativeLayout)findViewById(R.id.coupon_detail_condition_rl);

        // Needs descLayout and conditionLayout assigned just above. Since selectedTab is still 0
        // here, the description tab starts selected.
        updateTabs();

        ImageView calendarTag = (ImageView)findViewById(R.id.coupon_detail_calendar_tag);
        calendarTag.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponDetailActivity.this, "coupon/calendartag.png", 0)));
        ImageView couponTagMark = (ImageView)findViewById(R.id.coupon_detail_tag_mark);
        couponTagMark.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponDetailActivity.this, "coupon/coupontag.png", 0)));

        this.nameText = (TextView)findViewById(R.id.coupon_detail_name);
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(50));

        this.outcomeText = (TextView)findViewById(R.id.coupon_detail_outcome);
        this.outcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(50));

        this.tagText = (TextView)findViewById(R.id.coupon_detail_tag_txt);
        this.tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(26));

        this.descText = (TextView)findViewById(R.id.coupon_detail_desc);
        this.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(30));

        this.couponImage = (ImageView) findViewById(R.id.coupon_detail_image);

        this.conditionsText = (TextView)findViewById(R.id.coupon_detail_conditions);
        this.conditionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(30));

        this.deadlineText = (TextView)findViewById(R.id.coupon_detail_use_deadline);
        this.deadlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(28));

        this.useButton = (ImageView) findViewById(R.id.coupon_use_btn);

        Intent intent = getIntent();
        CouponData coupon = (CouponData)intent.getSerializableExtra("coupon_detail");
        // A coupon passed by the list screen is shown at once. Otherwise the id extra is fetched
        // (0 when absent), and the views are filled only when the code 37 response arrives.
        if (coupon == null) {
            int couponId = intent.getIntExtra("coupon_detail_id", 0);
            presenter.fetchCouponDetail(couponId);
        } else {
            this.coupon = coupon;
            bindCoupon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * レスポンス処理
     * @param result
     * @throws JSONException
     */
    @Override
    public void handleResponse(ApiResult<String> result) throws JSONException {

        // Code 37 carries the full coupon and rebinds everything; code 38 answers the use request.
        // Any other code is ignored.
        switch(result.getRequestCode()) {
            case 37:
                JSONObject json = new JSONObject(result.getBody());
                this.coupon = new CouponData(json.getJSONObject("coupon"));
                bindCoupon();
                break;
            case 38:
                json = new JSONObject(result.getBody());
                // On success the server's copy of the coupon replaces the local one, so
                // updateUseButton sees its new flags. On failure only the message is shown and the
                // coupon stays as it was.
                if (json.getBoolean("result")) {
                    JSONObject couponJson = json.getJSONObject("coupon");
                    this.coupon = new CouponData(couponJson);
                    showMessageDialog2(json.getString("msg"));
                    updateUseButton();
                } else {
                    showMessageDialog2(json.getString("msg"));
                }
                break;
        }
    }

    /**
     * Shows the server's message in a ConfirmDialog with an empty title.
     */
    private void showMessageDialog2(String message) {
        AlertDialog.Builder builder = new ConfirmDialog(
                this, "", false, message, AppMessages.termsUpdated);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Nothing is sent until the user confirms. Only onUse calls presenter.useCoupon, whose
     * response returns as code 38. Both choices are logged.
     */
    private void showUseDialog() {
        CouponUseDialog dialog = new CouponUseDialog();
        dialog.setListener(new CouponUseDialog.CouponUseListener() {
            @Override
            public void onUse() {
                logContentWithName("coupon_detail", "pushButton", "acceptCoupon");
                presenter.useCoupon(coupon.id);
            }

            @Override
            public void onCancel() {
                logContentWithName("coupon_detail", "pushButton", "cancelCoupon");
            }
        });
        dialog.show(this.getFragmentManager(), "couponUseDialog");
    }

    /**
     * Swaps both tab images and both panels together, so one tab is lit and one panel is visible.
     * INVISIBLE keeps the hidden panel's space in the layout.
     */
    private void updateTabs() {
        if (selectedTab == 0) {
            this.descTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_gaiyou_on.png", 0));
            this.conditionTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_riyou_off.png", 0));
            this.descLayout.setVisibility(View.VISIBLE);
            this.conditionLayout.setVisibility(View.INVISIBLE);
        } else {
            this.descTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_gaiyou_off.png", 0));
            this.conditionTabIcon.setImageBitmap(BitmapUtils.loadAssetFit(this, "coupon/coupondetail_riyou_on.png", 0));
            this.descLayout.setVisibility(View.INVISIBLE);
            this.conditionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every view from the coupon field. The category tags are looked up in userData, and the
     * image is loaded through Glide.
     */
    private void bindCoupon() {
        trackScreen("coupon_detail");

        nameText.setText(this.coupon.name);
        outcomeText.setText(this.coupon.outcome);
        descText.setText(this.coupon.descriptionText);
        conditionsText.setText(this.coupon.conditionText);

        String tagStr = "";
        // Each coupon category id is matched to a userData category name followed by "、", and ids
        // with no match are skipped. Example: categories [2, 5] whose names are A and B give
        // "A、B、" before removeLastChar.
        for (int c : (List<Integer>) this.coupon.categories) {
            for (CategoryItem item : userData.getCategories().items) {
                if (item.id == c) {
                    tagStr += item.name + "、";
                    break;
                }
            }
        }
        this.tagText.setText(AppUtils.removeLastChar(tagStr));

        int screenDensity = metrics.densityDpi;
        // DENSITY_XXHIGH is 480 dpi. A 480 dpi or denser screen asks for the @3x image, and
        // anything lower asks for @2x.
        int imageSuffix = (screenDensity >= DisplayMetrics.DENSITY_XXHIGH) ? 3 : 2;
        // Pads the id to at least four digits. Example: id 7 with imageVersion 3 on a 480 dpi
        // screen gives "0007_3@3x"; an id above 9999 keeps all its digits.
        String couponId = String.format("%04d", this.coupon.id);
        String couponImageFileName = couponId + "_" + this.coupon.imageVersion;
        couponImageFileName += "@" + imageSuffix + "x";

        String couponImageUrl = "https://app.example/coupon/" + couponImageFileName + ".png";
        Glide.with(this)
                .load(couponImageUrl)
                .into(couponImage);

        deadlineText.setText(this.coupon.useStartDate + " ~ " + this.coupon.useEndDate + "まで");

        updateUseButton();
        updateFavorite();
    }

    /**
     * Reads the saved favorite ids and draws the star on or off for this coupon. It then binds a
     * listener that toggles the id and calls this method again.
     */
    private void updateFavorite() {
        List<Integer> ids = (ArrayList<Integer>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_03);
        boolean flag = false;
        if (ids != null && this.coupon != null) {
            for (int id : ids) {
                if (this.coupon.id == id) {
                    flag = true;
                    break;
                }
            }
        }

        View fav = findViewById(R.id.coupon_head_fav_iv);
        fav.setBackground(new BitmapDrawable(this.getResources(),
                flag ? BitmapUtils.loadAssetFit(this, "favorite/webview_favorite_on.png", 0)
                        : BitmapUtils.loadAssetFit(this, "favorite/webview_favorite_off.png", 0)));
        // Snapshot of the saved list, captured for the listener. Each click works on a copy and
        // then calls updateFavorite, which reads the file again and replaces the listener, so the
        // snapshot is current after every toggle.
        final List<Integer> favorites = ids;
        fav.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                List<Integer> ids = new ArrayList<>();
                if (favorites != null) {
                    ids = new ArrayList<>(favorites);
                }

                for (Integer id : ids) {
                    if (id == coupon.id) {
                        // id is an Integer, so remove(Object) is chosen and the value is removed,
                        // not the element at that index. The break ends the loop straight after
                        // the change, before the iterator can see it.
                        ids.remove(id);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    logContentWithName("coupon_detail", "pushButton", "favoriteRegistration");
                    ids.add(coupon.id);
                } else {
                    logContentWithName("coupon_detail", "pushButton", "favoriteUnRegistration");
                }
                // The whole list is written back, so the list screen's favorites filter sees the
                // change the next time it reads the file.
                AppUtils.writeObjectToFile(ids, WebUrls.FRAGMENT_ID_03);

                updateFavorite();
            }
        }, flag ? "favorite/webview_favorite_on.png" : "favorite/webview_favorite_off.png",
                flag ? "favorite/webview_favorite_off.png" : "favorite/webview_favorite_on.png", 0));
    }

    /**
     * isUsable 0 disables the button and shows the btn_usecoupon_on image. isUsable 1 with
     * usedFlag 0 enables it with a listener that opens the use dialog. isUsable 1 with any other
     * usedFlag shows the used image and disables it. Any other isUsable value leaves the button
     * unchanged.
     */
    private void updateUseButton() {
        if (coupon.isUsable == 0) {
            this.useButton.setEnabled(false);
            this.useButton.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(CouponDetailActivity.this, "coupon/btn_usecoupon_on.png", 0)));
        } else if (coupon.isUsable == 1) {
            if (coupon.usedFlag == 0) {
                this.useButton.setEnabled(true);
                this.useButton.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(CouponDetailActivity.this, "coupon/btn_usecoupon.png", 0)));
                this.useButton.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                    @Override
                    public void onClick(View view) {
                        logContentWithName("coupon_detail", "pushButton", "useCoupon");
                        showUseDialog();
                    }
                },
                        "coupon/btn_usecoupon.png", "coupon/btn_usecoupon_on.png", 0));
            } else {
                this.useButton.setBackground(new BitmapDrawable(this.getResources(), BitmapUtils.loadAssetFit(CouponDetailActivity.this, "coupon/btn_coupon_used.png", 0)));
                this.useButton.setEnabled(false);
            }
        }
    }
}
