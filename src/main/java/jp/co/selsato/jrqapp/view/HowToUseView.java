/*
 * Shows a full-screen overlay holding a ViewPager of four tutorial pages drawn from asset images,
 * each page with a close button. Only the BaseActivity constructor sets the metrics, activity,
 * image choice, background and pager; the XML constructors just inflate the layout. getViews reads
 * viewPager, displayMetrics and newImages, so its call has to stay after those assignments.
 * Tapping close on any page stores true under the howtouse preference and removes this overlay
 * from the activity's R.id.root FrameLayout.
 */
package jp.co.selsato.jrqapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ViewPagerAdapter;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.BaseActivity;

public class HowToUseView extends FrameLayout {

    ViewPager viewPager;

    /**
     * Number of pages getViews builds; its switch has cases for 0 to 3 only.
     */
    private int pageCount = 4;

    private DisplayMetrics displayMetrics;

    Activity activity;
    /**
     * Chooses the new or the _old image for the first three pages; page four uses one image either
     * way.
     */
    boolean newImages = false;

    public HowToUseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HowToUseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_how_to_use, this);

    }

    private List<View> getViews() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the page is not attached to any view here.
            View view = inflater.inflate(R.layout.view_how_to_use_page, null);

            Bitmap itemBitmap = null;
            switch (i) {
                case 0:
                    if(newImages)
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup1.png", displayMetrics, 0);
                    else
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup1_old.png", displayMetrics, 0);
                    break;
                case 1:
                    if(newImages)
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup2.png", displayMetrics, 0);
                    else
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup2_old.png", displayMetrics, 0);
                    break;
                case 2:
                    if(newImages)
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup3.png", displayMetrics, 0);
                    else
                        itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup3_old.png", displayMetrics, 0);
                    break;
                case 3:
                    // Same asset whatever newImages is.
                    itemBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_popup4.png", displayMetrics, 0);
                    break;
            }
            view.findViewById(R.id.item_iv).setBackground(new BitmapDrawable(getResources(), itemBitmap));

            // The close button gets its own fitted bitmap on every page.
            view.findViewById(R.id.close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_close.png", displayMetrics, 0)));

            // ButtonTouchListener is given the close image path and its _on variant along with the
            // click callback.
            view.findViewById(R.id.close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    // The flag is written before the overlay is removed, so it is stored even if
                    // removal fails.
                    AppUtils.setBooleanPreference(getContext(), "howtouse", true);

                    ((FrameLayout)activity.findViewById(R.id.root)).removeView(HowToUseView.this);

                }
            }, "home/howto/home_howtouse_close.png", "home/howto/home_howtouse_close_on.png", 0));

            // 外接のwidthとheightを処理
            if (i == 0) {
                // Only page 0's bitmap sets the pager size, in pixels, so every page shares the
                // first image's dimensions; the existing params object is changed in place.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                lp.width = itemBitmap.getWidth();
                lp.height = itemBitmap.getHeight();
            }

            views.add(view);
        }
        return views;
    }


    public HowToUseView(BaseActivity context, boolean newImages) {
        this(context, null);

        // Metrics come from the BaseActivity field and are used to fit every asset loaded here.
        this.displayMetrics = context.metrics;
        this.activity = context;
        this.newImages = newImages;

        this.findViewById(R.id.howtouse_root_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFitMetrics(getContext(), "home/howto/home_howtouse_bg.png", displayMetrics, 0)));
        // Returning true consumes every touch on the overlay background so it is not passed on to
        // views behind it.
        this.findViewById(R.id.howtouse_root_fl).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        viewPager = this.findViewById(R.id.viewPager);

        // Needs viewPager from the line above, since building page 0 reads its layout params.
        List<View> views = getViews();

        ViewPagerAdapter adapter = new ViewPagerAdapter(context, views);
        viewPager.setAdapter(adapter);

    }

}
