/*
 * Pages through a fixed list of prebuilt views: each page's view is added to the pager when the
 * page is created and removed when it is destroyed, and the view itself serves as the page key.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPagerのアダプタ。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages;
    private Context context;

    public ViewPagerAdapter(Context context, List<View> pages) {
        this.pages = pages;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        View view = pages.get(position);
        // A view can have only one parent, so the removal in destroyItem is what lets the same
        // view be added here again later.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
