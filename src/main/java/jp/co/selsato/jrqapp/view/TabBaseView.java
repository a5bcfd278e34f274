/*
 * Base frame for tab screens. It inflates a shared layout with a header frame, a body and a black
 * overlay, and subclasses reach these through the protected fields. The overlay is shown and
 * cleared through showBlackScreen and hideBlackScreen.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.activity.HomeActivity;

public class TabBaseView extends FrameLayout {

    public boolean selected = false;
    protected FrameLayout headFrame;
    protected FrameLayout tabBody;
    protected FrameLayout blackScreen;
    TabEventListener tabListener;

    public TabBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBaseView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        LayoutInflater.from(context).inflate(R.layout.view_stamp_base, this);


        // The body consumes every touch so taps don't fall through to views beneath it.
        findViewById(R.id.tab_base_body_fl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        findViewById(R.id.tab_shadow_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/tabshdow.png", 1)));

        headFrame = findViewById(R.id.head_fl);
        LayoutUtil.setMarginsLeftTop(headFrame, 0, 7);

        tabBody = findViewById(R.id.tab_base_body_fl);

        blackScreen = findViewById(R.id.black_screen);
        blackScreen.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/howto/home_howtouse_bg.png", 0)));
    }

    /**
     * Hiding also drops any child views added to the overlay, so a later showBlackScreen shows
     * only the background image until new children are added.
     */
    public void hideBlackScreen() {
        blackScreen.setVisibility(GONE);

        blackScreen.removeAllViews();
    }

    public void showBlackScreen() {
        blackScreen.setVisibility(VISIBLE);
    }

    /**
     * The assignment compiles only because HomeActivity is a TabEventListener; the parameter type
     * limits callers to HomeActivity.
     */
    public void setOnTabHeaderClickEvent(HomeActivity listener) {
        this.tabListener = listener;
    }

    public interface TabEventListener {
        void onTabChanged(final int tabIndex, boolean resetBlackScreen);

        void onHeaderClicked();
    }

}
