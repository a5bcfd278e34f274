/*
 * Converts design numbers to screen pixels through static ratios and writes the results into
 * views' layout parameters, margins, padding and transforms. All state lives in static fields that
 * applyWindowMetrics fills from one DisplayMetrics, so any call using widthRatio or heightRatio
 * before that multiplies by zero and yields 0. Every scaling helper ends in scale(float, float),
 * which multiplies and truncates, and the view setters end in setMarginsPx or setSize, which edit
 * the view's current params and hand them back with setLayoutParams. The many one-line aliases add
 * no behaviour of their own.
 */
package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Scales the layout numbers written in the code to the screen. They are pixels of the 750 x 1334
 * design (the 2x set BitmapUtils loads), at every density: a value v becomes v * widthRatio, or
 * v * heightRatio on the vertical axis. baseScale is BitmapUtils' own asset ratio (the 3x assets
 * are 1242 wide at 480 dpi and over) and highDensityScale turns a 2x number into a 3x one.
 * applyWindowMetrics must run first; BaseActivity.onCreate calls it with the display metrics.
 *
 * The margin setters and the two-number setPadding take design numbers and scale them, except
 * setMarginsPx and setMarginsScaled. Sizes, positions, offsets, translations and the four-number
 * setPadding are set as the pixels they are given, since callers pass bitmap sizes, screen
 * coordinates or values already scaled. screenWidth and screenHeight are pixels; the helpers
 * taking a density or DisplayMetrics turn dp into pixels.
 */
public class LayoutUtil {

    /**
     * Axis selectors for scale(float, int); any value other than VERTICAL, not only HORIZONTAL,
     * picks widthRatio.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Set only by applyWindowMetrics and null until then.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * Pixel size of the display from the last applyWindowMetrics call; 0 until then.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float density;

    /**
     * Pixels per design unit on each axis: a 1080 x 1920 screen gives 1080 / 750 = 1.44 and 1920 /
     * 1334 ≈ 1.439.
     */
    public static float widthRatio;
    public static float heightRatio;
    public static float baseScale;
    /**
     * Fixed at 1242 / 750 = 1.656 and never changed by applyWindowMetrics, so it does not depend
     * on the current screen.
     */
    public static float highDensityScale = 1242f / 750f;

    /**
     * Must run before any scaling; a second call overwrites every derived field together, so all
     * later calls use the new screen.
     */
    public static void applyWindowMetrics(Activity activity, Window window, DisplayMetrics windowMetrics) {
        displayMetrics = windowMetrics;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        // Floating division, so a 1080-pixel width gives 1.44 rather than an integer 1.
        widthRatio = screenWidth / 750f;
        heightRatio = screenHeight / 1334f;
        // At 480 dpi or more the divisor is 1242, otherwise 750: a 1080-wide screen gives 1080 /
        // 1242 ≈ 0.87 at 480 dpi but 1.44 at 320 dpi.
        baseScale = screenWidth / (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1242f : 750f);
    }

    public static float scaleExact(float value, float ratio) {
        return value * ratio;
    }

    /**
     * The cast truncates toward zero with no rounding, so 13 * 1.44 = 18.72 becomes 18 and -13 *
     * 1.44 becomes -18.
     */
    public static int scale(float value, float ratio) {
        return (int) scaleExact(value, ratio);
    }

    /**
     * On a 1920-high screen scale(10, VERTICAL) gives (int) (10 * 1.439) = 14.
     */
    public static int scale(float value, int axis) {
        return scale(value, axis == VERTICAL ? heightRatio : widthRatio);
    }

    /**
     * The one-argument form always uses the width ratio, even for heights.
     */
    public static int scale(float value) {
        return scale(value, widthRatio);
    }

    /**
     * Each alias forwards unchanged; the text-size names do not change the ratio, so font sizes
     * scale by width like any other length.
     */
    public static int scaleSize(float value) { return scale(value); }
    public static int scaledTextSize(float value) { return scale(value); }
    public static int scaleFontSize(float value) { return scale(value); }
    public static int textSize(float value) { return scale(value); }
    public static int scaleText(float value) { return scale(value); }
    public static int toFontPixels(float value) { return scale(value); }
    public static int scaledTextPx(float value) { return scale(value); }
    public static int scaledText(float value) { return scale(value); }
    public static int scaledSize(float value) { return scale(value); }
    public static int scaleFont(float value) { return scale(value); }
    public static int scaled(float value) { return scale(value); }
    public static int toPixels(float value) { return scale(value); }

    /**
     * These take the ratio from the caller and read no screen state, so they give correct results
     * even before applyWindowMetrics.
     */
    public static int scaleSize(float value, float ratio) { return scale(value, ratio); }
    public static int toPixels(float value, float ratio) { return scale(value, ratio); }
    public static int toPx(float value, float ratio) { return scale(value, ratio); }
    public static int toPxInt(float value, float ratio) { return scale(value, ratio); }
    public static int scaleToInt(float value, float ratio) { return scale(value, ratio); }
    public static int scaleValue(float value, float ratio) { return scale(value, ratio); }
    public static int scaleDp(float value, float ratio) { return scale(value, ratio); }
    public static int scaledDp(float value, float ratio) { return scale(value, ratio); }
    public static int scaleRelative(float value, float ratio) { return scale(value, ratio); }
    public static int scaleDimension(float value, float ratio) { return scale(value, ratio); }

    /**
     * Multiplies by the metrics' density and truncates: 16 dp at density 2.625 is 42 pixels, and 1
     * dp at 0.75 is 0.
     */
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return scale(dp, metrics.density);
    }

    public static int dipToPix(float dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    /**
     * The view's current text size, made smaller in proportion when the text would be wider than
     * width.
     */
    public static float fitTextSize(TextView view, String text, int width) {
        // Measures with the view's current paint, so the result is relative to the size already
        // set: text 300 wide at size 40 in a width of 240 gives 40 * 240 / 300 = 32, and a width
        // of 0 gives 0.
        float textWidth = view.getPaint().measureText(text);
        return textWidth > width ? view.getTextSize() * width / textWidth : view.getTextSize();
    }

    /**
     * Casts without a check, so params of another type throw ClassCastException, and a view with
     * no params yet passes null on to fail at the first field access.
     */
    private static ViewGroup.MarginLayoutParams margins(View view) {
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    public static void setMarginsPx(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = margins(view);
        // Edits the current params object in place, then passes it back through setLayoutParams so
        // the view requests a new layout.
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static void setMarginsScaled(View view, int left, int top, int right, int bottom) {
        setMarginsPx(view, left, top, right, bottom);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Each side is scaled and truncated on its own, so at 1.44 two 13s become 18 each, 36 in
        // all, while 26 becomes 37.
        setMarginsPx(view, scale(left), scale(top), scale(right), scale(bottom));
    }

    public static void setScaledMargins(View view, int left, int top, int right, int bottom) { setMargins(view, left, top, right, bottom); }
    public static void setViewMargins(View view, int left, int top, int right, int bottom) { setMargins(view, left, top, right, bottom); }
    public static void setTextMargins(View view, int left, int top, int right, int bottom) { setMargins(view, left, top, right, bottom); }

    public static void setVerticalMargins(View view, int top, int bottom) {
        // Left and right are read back from the current params, already in pixels, and kept, so
        // only top and bottom change.
        setMarginsPx(view, margins(view).leftMargin, scale(top), margins(view).rightMargin, scale(bottom));
    }

    public static void setMarginsVertical(View view, int top, int bottom) { setVerticalMargins(view, top, bottom); }

    public static void setHorizontalMargins(View view, int left, int right) {
        // Top and bottom keep the pixels already set; only left and right are scaled.
        setMarginsPx(view, scale(left), margins(view).topMargin, scale(right), margins(view).bottomMargin);
    }

    /**
     * Places the view by its left and top margins, in pixels.
     */
    public static void setPosition(View view, int x, int y) {
        // Right and bottom margins are kept, so a view placed here still carries whatever end
        // margins it had.
        setMarginsPx(view, x, y, margins(view).rightMargin, margins(view).bottomMargin);
    }

    public static void setOffset(View view, int x, int y) { setPosition(view, x, y); }
    public static void setViewOffset(View view, int x, int y) { setPosition(view, x, y); }
    public static void setTextOffset(View view, int x, int y) { setPosition(view, x, y); }

    public static void setMargin(View view, int left, int top) {
        // Scales first, then places: setMargin(view, 100, 50) at ratio 1.44 sets left 144 and top
        // 72.
        setPosition(view, scale(left), scale(top));
    }

    public static void setLeftTopMargin(View view, int left, int top) { setMargin(view, left, top); }
    public static void setMarginsLeftTop(View view, int left, int top) { setMargin(view, left, top); }
    public static void setScaledPosition(View view, int left, int top) { setMargin(view, left, top); }
    public static void adjustPosition(View view, int left, int top) { setMargin(view, left, top); }
    public static void adjustLayout(View view, int left, int top) { setMargin(view, left, top); }

    public static void setSize(View view, int width, int height) {
        // Values go in as given, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
        // unchanged.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setViewSize(View view, int width, int height) { setSize(view, width, height); }

    public static void setWidth(View view, int width) {
        // Keeps the current height from the params, so the view must already have params.
        setSize(view, width, view.getLayoutParams().height);
    }

    public static void setHeight(View view, int height) {
        setSize(view, view.getLayoutParams().width, height);
    }

    public static void setViewHeight(View view, int height) { setHeight(view, height); }

    public static void setScaledWidth(View view, int width) {
        setWidth(view, scale(width));
    }

    public static void setScaledHeight(View view, int height) {
        // Heights here are scaled by widthRatio, because scale(float) always uses the width axis.
        setHeight(view, scale(height));
    }

    public static void setMaxWidth(TextView view, int width) {
        // Goes straight to TextView.setMaxWidth, which takes pixels; no layout params are touched.
        view.setMaxWidth(scale(width));
    }

    public static void setTranslation(View view, int x, int y) {
        // Translations are offsets from the laid-out position and leave layout params and margins
        // unchanged.
        view.setTranslationX(x);
        view.setTranslationY(y);
    }

    public static void setPivot(View view, int x, int y) {
        // The pivot is in the view's own coordinates and is the centre later rotation and scaling
        // use.
        view.setPivotX(x);
        view.setPivotY(y);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public static void setPadding(View view, int horizontal, int vertical) {
        // Each value is scaled once per side: horizontal 20 at 1.44 gives 28 on both left and
        // right.
        setPadding(view, scale(horizontal), scale(vertical), scale(horizontal), scale(vertical));
    }

    /**
     * The gravity of the view in its FrameLayout parent.
     */
    public static void setGravity(View view, int gravity) {
        // Requires FrameLayout params; any other params type throws ClassCastException on this
        // cast.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        view.setLayoutParams(params);
    }
}
