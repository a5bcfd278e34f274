/*
 * Builds a row of dot images in a LinearLayout, one per pager page, and on each page change
 * restyles the dots and toggles arrows and header panels in the host HomeActivity. The last
 * prPageCount pages count as PR pages and use the pr_ drawables, while earlier pages use the
 * reverse_ drawables. The constructor creates the dots in page order, and addDot relies on
 * dotIndex counting up from zero to decide each dot's style. With one page or none, no dots are
 * built, and onPageSelected then only hides both arrows.
 */
package jp.co.selsato.jrqapp.view;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.HomeActivity;

public class DotPageIndicator implements ViewPager.OnPageChangeListener {

    /**
     * Dots in page order; onPageSelected indexes this list by pager position, so when it is not
     * empty its size equals pageCount.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();

    private HomeActivity activity;

    private LinearLayout container;

    private int pageCount;

    /**
     * Number of trailing pages treated as PR pages; the first PR index is pageCount - prPageCount,
     * e.g. 5 pages with 2 PR makes pages 3 and 4 PR.
     */
    private int prPageCount;

    // 現在のアイテムの位置
    private int currentPosition;

    /**
     * Index the next addDot call will use; it starts at the int default of 0 so the first dot
     * built is index 0.
     */
    private int dotIndex;

    public DotPageIndicator(HomeActivity activity, LinearLayout container, int itemCount, int prCount) {
        this.container = container;
        this.activity = activity;

        pageCount = itemCount;
        prPageCount = prCount;

        // A single page gets no dots, which sends onPageSelected into its early-return branch.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                // Only dot 0 starts selected, matching the pager's initial page.
                if (i == 0) {
                    addDot(true);
                } else {
                    addDot(false);
                }
            }
        }

        dotIndex = 0;
    }

    private void addDot(boolean selected) {
        ImageView dot = new ImageView(activity);

        // The selected flag picks the reverse_ drawable first, and the PR range below may replace
        // it, e.g. 4 pages with 1 PR gives dots 0 to 2 reverse_ and dot 3 pr_.
        int dotDrawable = R.drawable.reverse_un_selected_dot;

        if (selected) {
            dotDrawable = R.drawable.reverse_selected_dot;
        }

        // 通常処理
        if(dotIndex < pageCount - prPageCount) {

        } else {
            // Reached for dots at index pageCount - prPageCount or later.
            if(selected) {
                dotDrawable = R.drawable.pr_selected_dot;
            } else {
                dotDrawable = R.drawable.pr_un_selected_dot;
            }
        }

        dot.setImageDrawable(ContextCompat.getDrawable(activity, dotDrawable));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // One dimen value is used for all four margins.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_2dp);
        layoutParams.setMargins(margin, margin, margin, margin);

        dots.add(dot);

        container.addView(dot, layoutParams);

        // Must advance after every dot, because the PR test above compares against this counter,
        // not the list size.
        dotIndex++;

    }

    /**
     * Chooses the PR variant from currentPosition, not from the view passed in, so currentPosition
     * must be set before this is called.
     */
    private void updateDot(ImageView imageView) {
        imageView.setImageResource(R.drawable.reverse_selected_dot);
        if(currentPosition >= pageCount - prPageCount)
            imageView.setImageResource(R.drawable.pr_selected_dot);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Empty only when pageCount was 1 or less at construction.
        if (dots.size() == 0) {
            activity.findViewById(R.id.reserve_next_iv).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.reserve_forword_iv).setVisibility(View.INVISIBLE);
            return;
        }

        this.currentPosition = position;

        int index = 0;
        // Resets every dot to its unselected look, using the pr_ variant from index pageCount -
        // prPageCount on, before the selected one is restyled.
        for (ImageView dot : dots) {
            dot.setImageResource(R.drawable.reverse_un_selected_dot);
            if(index >= pageCount - prPageCount)
                dot.setImageResource(R.drawable.pr_un_selected_dot);
            index++;
        }

        // position must be below dots.size(), or get throws.
        updateDot(dots.get(position));

        // The forward arrow hides on the last page and the back arrow on the first, so on page 0
        // of 3 only the forward arrow shows.
        if (position == pageCount - 1) {
            activity.findViewById(R.id.reserve_next_iv).setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.reserve_next_iv).setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            activity.findViewById(R.id.reserve_forword_iv).setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.reserve_forword_iv).setVisibility(View.VISIBLE);
        }

        // スライドしたときにリザーブとPR情報が表情を切り替わる
        if(position < pageCount - prPageCount) {
            // On reservation pages the reservation header shows, the PR header hides, and
            // goto_reserve_info is set GONE while its hide animation runs.
            activity.findViewById(R.id.reserve_info_up).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.pr_info_up).setVisibility(View.INVISIBLE);

            activity.findViewById(R.id.goto_reserve_info).setVisibility(View.GONE);

            Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.view_from_right_to_left_hide);
            activity.findViewById(R.id.goto_reserve_info).startAnimation(showAnim);

        } else {
            // On PR pages the PR header shows; the block below runs only when reservation pages
            // also exist, so with all pages PR goto_reserve_info stays as it was.
            activity.findViewById(R.id.reserve_info_up).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.pr_info_up).setVisibility(View.VISIBLE);

            // 予約情報のページもある場合
            if(pageCount > prPageCount) {
                // Gives the PR header new pixel margins through LayoutUtil.setMarginsPx before
                // goto_reserve_info is shown with its slide-in animation.
                LayoutUtil.setMarginsPx(activity.findViewById(R.id.pr_info_up), 100, 0, 10, 0);

                Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.view_from_left_to_right_show);
                activity.findViewById(R.id.goto_reserve_info).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.goto_reserve_info).startAnimation(showAnim);
            }
        }

        // ページが1つの場合
        if(pageCount == 1) {
            activity.findViewById(R.id.reserve_next_iv).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.reserve_forword_iv).setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
