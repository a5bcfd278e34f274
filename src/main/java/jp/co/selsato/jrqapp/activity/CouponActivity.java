/*
 * Shows the coupon list, filtered by a category spinner and reloaded by swipe, by the sort button
 * and whenever the screen resumes. Each fetch goes through presenter, and its response comes back
 * to handleResponse. handleResponse replaces the coupons list, and showCoupons builds a new
 * adapter from filterCoupons(). The spinner sets categoryFilter and pushes a newly filtered list
 * into that existing adapter. categoryFilter and sortByDeadline are shared by the listeners, by
 * filterCoupons and by updateSortButton. Tapping a coupon opens CouponDetailActivity with the
 * coupon attached.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CouponListAdapter;
import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.dialog.HowToDialog;
import app.net.ApiResult;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CategoryItem;
import jp.co.selsato.jrqapp.data.CouponData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * デジタルギフト一覧画面
 */
public class CouponActivity extends BaseActivity {

    /**
     * Kept as a field so showCoupons can stop the refresh indicator once the list response has
     * arrived.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Unfiltered coupons from the latest list response. It starts empty, so filtering before the
     * first response yields nothing. handleResponse replaces the list rather than changing it.
     */
    List<CouponData> coupons = new ArrayList<>();

    /**
     * false pairs with sort code 1 and the gift_sort_new image; true pairs with code 2 and the
     * gift_sort_deadline image.
     */
    private boolean sortByDeadline;
    /**
     * 0 keeps every coupon, -1 keeps only saved favorites, and any other value is a category id
     * matched against each coupon's categories.
     */
    private int categoryFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new screen starts unsorted and unfiltered, which matches spinner position 0.
        this.sortByDeadline = false;
        this.categoryFilter = 0;

        setContentView(R.layout.activity_coupon);

        View couponHead = findViewById(R.id.coupon_head_fl);
        couponHead.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponActivity.this, "webview/webview_titlebar_bg.png", 0)));

        View couponCloselIv = findViewById(R.id.coupon_head_close_iv);
        couponCloselIv.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponActivity.this, "webview/webview_close.png", 0)));
        couponCloselIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                finish();
            }
        },
                "webview/webview_close.png",
                "webview/webview_close_on.png", 0));

        View helpIv = findViewById(R.id.coupon_head_help_iv);
        helpIv.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponActivity.this, "stamp/complete_hatena.png", 0)));
        helpIv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                HowToDialog dialog = new HowToDialog();
                View view = new ImageView(CouponActivity.this);
                ((ImageView)view).setImageBitmap(BitmapUtils.loadAssetFit(CouponActivity.this, "coupon/gift_help_popup.png", 0));
                dialog.setView(view);
                dialog.setCloseListener(new HowToDialog.CloseListener() {
                    @Override
                    public void onClose() {
                    }
                });
                dialog.show(getFragmentManager(), "couponHelp");
            }
        }, "stamp/complete_hatena.png", "stamp/complete_hatena_on.png", 0));

        View couponSpinner = findViewById(R.id.coupon_duration_fl);
        couponSpinner.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponActivity.this, "coupon/pulldown_bg.png", 0)));

        TextView titleTv = (TextView)findViewById(R.id.coupon_head_title_tv);
        titleTv.setText(AppMessages.digitalGift);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));

        MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spinner);
        // Positions are fixed: two fixed labels at 0 and 1, then one entry per category in
        // userData order. This is why the handler subtracts 2 to find the category.
        List<String> items = new ArrayList<>();

        items.add("\u3059\u3079\u3066\u306e\u30c7\u30b8\u30bf\u30eb\u30ae\u30d5\u30c8");

        items.add("\u304a\u6c17\u306b\u5165\u308a");

        // Without categories only the two fixed entries exist, so positions 2 and up cannot be
        // selected.
        if (userData.getCategories() != null) {
            for (int i = 0; i < userData.getCategories().items.size(); i++) {
                items.add(userData.getCategories().items.get(i).name);
            }
        }
        spinner.setItems(items);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Example: position 3 maps to userData.getCategories().items.get(1).id. A category
                // whose id is 0 or -1 would act like the all or favorites choice.
                if (position == 0) {
                    categoryFilter = 0;
                } else if (position == 1) {
                    categoryFilter = -1;
                } else {
                    CategoryItem categoryItem = userData.getCategories().items.get(position - 2);
                    categoryFilter = categoryItem.id;
                }
                // Before the first coupon response the list is empty, so the empty state shows;
                // the list adapter is set in showCoupons.
                List<CouponData> filteredCoupons = filterCoupons();
                if (filteredCoupons.size() > 0) {
                    findViewById(R.id.coupon_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.coupon_nothing_tag).setVisibility(View.INVISIBLE);

                    ListView couponList = (ListView) findViewById(R.id.coupon_list);
                    CouponListAdapter couponAdapter = (CouponListAdapter) couponList.getAdapter();
                    couponAdapter.updateItems(filteredCoupons);
                    couponAdapter.notifyDataSetChanged();
                } else {
                    findViewById(R.id.coupon_list).setVisibility(View.GONE);
                    findViewById(R.id.coupon_nothing_tag).setVisibility(View.VISIBLE);
                }
            }
        });

        View couponNothing = findViewById(R.id.coupon_nothing_tag);
        couponNothing.setBackground(new BitmapDrawable(this.getResources(),
                BitmapUtils.loadAssetFit(CouponActivity.this, "coupon/gift_nodate.png", 0)));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A pull reloads the list in its current server order; the filter is applied again when
        // showCoupons runs.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                presenter.fetchCoupons();
            }
        });

        updateSortButton();
    }

    /**
     * Returns a new list, so the coupons field itself is never narrowed. An empty coupons list
     * gives an empty result whatever the filter is.
     */
    private List<CouponData> filterCoupons() {
        List<CouponData> filteredCoupons = new ArrayList<>();
        for (CouponData coupon : coupons) {
            if (this.categoryFilter == 0) {
                filteredCoupons.add(coupon);
            } else if (this.categoryFilter == -1) {
                // お気に入り登録済みのクーポンのみ
                List<Integer> ids = (ArrayList<Integer>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_03);
                if (ids != null) {
                    for (Integer id : ids) {
                        if (coupon.id == id) {
                            filteredCoupons.add(coupon);
                            break;
                        }
                    }
                }
            } else {
                // A coupon passes when any of its category ids equals the filter. The break keeps
                // a coupon from being added twice when it matches more than once.
                for (int c : (List<Integer>) coupon.categories) {
                    if (this.categoryFilter == c) {
                        filteredCoupons.add(coupon);
                        break;
                    }
                }
            }
        }
        return filteredCoupons;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes to the front, including on return from the detail
        // screen, so changes made there are picked up.
        presenter.fetchCoupons();
    }

    @Override
    public void onStop() {
        super.onStop();
        super.finishActivity();
    }

    @Override
    protected void onEnterAnimationEnd() {

    }

    /**
     * レスポンス処理
     *
     * @param result
     * @throws JSONException
     */
    @Override
    public void handleResponse(ApiResult<String> result) throws JSONException {
        // Only request code 36 is handled here; other codes are ignored. If the body has no
        // "coupons" array, getJSONArray throws before the current list is replaced.
        if (result.getRequestCode() == 36) {
            JSONObject json = new JSONObject(result.getBody());
            JSONArray jsonCoupons = json.getJSONArray("coupons");
            // A new list is built and then handed to showCoupons, which builds a fresh adapter
            // from it.
            this.coupons = new ArrayList<>();
            for (int i = 0; i < jsonCoupons.length(); i++) {
                CouponData coupon = new CouponData(jsonCoupons.getJSONObject(i));
                this.coupons.add(coupon);
            }
            showCoupons();
        }
    }

    private void showCoupons() {
        // Stops the indicator started by a pull; this has no effect when the fetch came from
        // onResume or from the sort button.
        swipeRefresh.setRefreshing(false);

        trackScreen("coupon_list");

        // The sort click flips sortByDeadline at once, but the button's image and listener are
        // redrawn only here, once the sorted response is back.
        updateSortButton();

        // A new adapter is made for each response, from the filtered list. The spinner handler
        // later reuses it through getAdapter and updateItems.
        CouponListAdapter couponAdapter = new CouponListAdapter(
                this,
                filterCoupons(),
                userData.getCategories());
        couponAdapter.setOnCouponSelectedListener(new CouponListAdapter.OnCouponSelectedListener() {
            @Override
            public void onCouponSelected(CouponData coupon) {
                logContentWithName("coupon_list", "pushButton", "couponList");
                Intent intent = new Intent(CouponActivity.this, CouponDetailActivity.class);
                // Sends the whole coupon under "coupon_detail", the key the detail screen reads
                // first, so that screen can skip its own detail fetch.
                intent.putExtra("coupon_detail", coupon);
                startActivityWithType(WebUrls.REQUEST_CODE_1D, intent);
            }
        });
        ListView couponList = (ListView) findViewById(R.id.coupon_list);
        couponList.setAdapter(couponAdapter);

        // Visibility follows the filtered count, as in the spinner handler.
        if (couponAdapter.getCount() > 0) {
            findViewById(R.id.coupon_list).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_nothing_tag).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.coupon_list).setVisibility(View.GONE);
            findViewById(R.id.coupon_nothing_tag).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the button image and replaces its touch listener so both match the current
     * sortByDeadline value.
     */
    private void updateSortButton() {
        View couponSort = findViewById(R.id.coupon_list_sort);

        couponSort.setBackground(new BitmapDrawable(this.getResources(),
                this.sortByDeadline ? BitmapUtils.loadAssetFit(CouponActivity.this, "coupon/gift_sort_deadline.png", 0) : BitmapUtils.loadAssetFit(this, "coupon/gift_sort_new.png", 0)));
        couponSort.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first so the request matches the new state: false becoming
                // true sends 2, and true becoming false sends 1.
                sortByDeadline = !sortByDeadline;
                if (sortByDeadline) {
                    presenter.fetchCouponsSorted(2);
                } else {
                    presenter.fetchCouponsSorted(1);
                }
            }
        }, sortByDeadline ? "coupon/gift_sort_deadline.png" : "coupon/gift_sort_new.png",
                sortByDeadline ? "coupon/gift_sort_deadline.png" : "coupon/gift_sort_new.png", 0));
    }
}
