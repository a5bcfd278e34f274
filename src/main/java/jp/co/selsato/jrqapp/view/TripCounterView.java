/*
 * Draws a percentage dial: a background dial image, digit bitmaps with a percent sign, two stroked
 * arcs whose sweep follows the value, and a needle bitmap. setAngle must run before the first
 * onDraw, since onDraw reads onesBitmap and only setAngle loads it. resizeToBitmap sizes the view
 * from the dial bitmap plus the extraWidth and extraHeight margins, and onDraw shifts the dial and
 * arcs by half those margins so the dial sits centred. Digit positions are fixed values scaled by
 * LayoutUtil.widthRatio, with separate values for xxhigh-density screens.
 */
package jp.co.selsato.jrqapp.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.activity.BaseActivity;

public class TripCounterView extends View {

    RectF arcBounds = new RectF();
    /**
     * Arc sweep in degrees; setAngle maps a value of 100 to 360, so 50 gives 180.
     */
    float sweepAngle = 180;

    boolean showBg = true;

    /**
     * Number of digits drawn, and so which of the three digit bitmaps onDraw uses.
     */
    int digitCount = 1;

    String numberText;

    Bitmap underBitmap;
    Bitmap hariBitmap;
    Bitmap percentBitmap;

    Bitmap hundredsBitmap;
    Bitmap tensBitmap;
    Bitmap onesBitmap;


    DisplayMetrics displayMetrics;

    /**
     * Space around the dial image, 50 units each way converted to pixels.
     */
    int extraWidth;
    int extraHeight;

    public TripCounterView(BaseActivity context) {
        super(context);

        displayMetrics = context.metrics;

        underBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_under.png", displayMetrics, 0);
        hariBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_hari.png", displayMetrics, 0);
        percentBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_percent.png", displayMetrics, 0);

        // ダイヤル画像の周囲の余白
        extraWidth = LayoutUtil.toPxInt(50, LayoutUtil.widthRatio);
        extraHeight = LayoutUtil.toPxInt(50, LayoutUtil.heightRatio);

    }

    /**
     * Changes the existing layout params in place, so the view must already have params; the
     * height also gets 20 scaled units beyond the image and margin.
     */
    public void resizeToBitmap() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = underBitmap.getWidth() + extraWidth;
        layoutParams.height = underBitmap.getHeight()  + LayoutUtil.toPxInt(20, LayoutUtil.heightRatio) + extraHeight;
    }

    public int getDigit() {
        return this.digitCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint outerArcPaint = new Paint();
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setColor(Color.rgb(0xca, 0x92, 0x51));
        outerArcPaint.setStrokeWidth(LayoutUtil.toPx(27, LayoutUtil.widthRatio));
        outerArcPaint.setStyle(Paint.Style.STROKE);

        // 円弧
        Paint redArcPaint = new Paint();
        redArcPaint.setAntiAlias(true);
        redArcPaint.setColor(Color.rgb(0xde, 0x32, 0x31));
        redArcPaint.setStrokeWidth(LayoutUtil.toPx(23, LayoutUtil.widthRatio));
        redArcPaint.setStyle(Paint.Style.STROKE);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        // Radius is half the dial width minus half the outer stroke, plus 8 units, e.g. width 400,
        // stroke 27 and ratio 1 give 200 - 13.5 + 8 = 194.5.
        float circleRadius = (underBitmap.getWidth()/2 - outerArcPaint.getStrokeWidth()/2) + LayoutUtil.toPx(8, LayoutUtil.widthRatio);

        // Integer division happens before the float conversion, so an odd width of 401 gives 200.
        float cx = underBitmap.getWidth() / 2;
        float cy = underBitmap.getHeight() / 2;

        // Bounds are shifted by half the margins, matching where the dial image is drawn below.
        float left = cx - circleRadius + extraWidth / 2;
        float top = cy - circleRadius + extraHeight / 2;
        float right = cx + circleRadius + extraWidth / 2;
        float bottom = cy + circleRadius + extraHeight / 2;
        arcBounds.set(left, top, right, bottom);

        // 回転かつ移動
        Matrix matrix = new Matrix();
        // Rotating 180 degrees about the origin flips the needle into negative coordinates, so the
        // translation adds half its width to centre it on the dial and places its lower edge a
        // quarter of its height plus 7 units below the dial image's height.
        matrix.postRotate(180);
        matrix.postTranslate(underBitmap.getWidth()/2 + hariBitmap.getWidth()/2 + extraWidth / 2, underBitmap.getHeight() + hariBitmap.getHeight()/4 + LayoutUtil.toPx(7, LayoutUtil.widthRatio) + extraHeight / 2);

        canvas.drawColor(Color.argb(0,0,0,0));

            // underBitmap
        if(showBg) {
            // With showBg false only the dial image is skipped; digits, arcs and the needle still
            // draw.
            canvas.drawBitmap(underBitmap, extraWidth / 2, extraHeight / 2, fillPaint);
        }

        float percentX;
        // percentX is the ones digit's left edge; more digits move it right, so tens sit 69 units
        // left of it and hundreds 118 units left.
        if(this.digitCount == 3) {
            if(LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                percentX = LayoutUtil.toPx(186, LayoutUtil.widthRatio);
            else
                percentX = LayoutUtil.toPx(200, LayoutUtil.widthRatio);
        } else if(this.digitCount == 2) {
            if(LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                percentX = LayoutUtil.toPx(176, LayoutUtil.widthRatio);
            else
                percentX = LayoutUtil.toPx(190, LayoutUtil.widthRatio);
        } else {
            if(LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
                percentX = LayoutUtil.toPx(146, LayoutUtil.widthRatio);
            else
                percentX = LayoutUtil.toPx(160, LayoutUtil.widthRatio);
        }
        // The percent sign's bottom lines up with the ones digit's bottom, since its top is the
        // digit top plus the digit height minus its own height.
        float percentY = underBitmap.getHeight() * 0.5f + onesBitmap.getHeight() - percentBitmap.getHeight();
        // The percent sign starts at the ones digit's right edge.
        canvas.drawBitmap(percentBitmap, percentX + onesBitmap.getWidth(), percentY, fillPaint);

        // i = 0, 1 and 2 draw ones, tens and hundreds, so only bitmaps setAngle loaded for the
        // current digitCount are used.
        for(int i = 0; i < this.digitCount; i++) {
            if(i == 0) {
                float noX = percentX;

                float noY = underBitmap.getHeight() * 0.5f;
                canvas.drawBitmap(onesBitmap, noX, noY, fillPaint);
            } else if(i == 1) {
                float noX = percentX - LayoutUtil.toPx(69, LayoutUtil.widthRatio);

                float noY = underBitmap.getHeight() * 0.5f;
                canvas.drawBitmap(tensBitmap, noX , noY, fillPaint);
            } else if(i == 2) {
                float noX = percentX - (LayoutUtil.toPx(69, LayoutUtil.widthRatio) + LayoutUtil.toPx(49, LayoutUtil.widthRatio));

                float noY = underBitmap.getHeight() * 0.5f;
                canvas.drawBitmap(hundredsBitmap, noX, noY, fillPaint);
            }
        }

        // 円弧を追加
        canvas.drawArc(arcBounds, 90, sweepAngle + LayoutUtil.toPx(1, LayoutUtil.widthRatio), false, outerArcPaint);
        // Both arcs start at 90 degrees, the bottom, and sweep clockwise; the wider outer arc
        // drawn first with one extra unit of sweep frames the red arc.
        canvas.drawArc(arcBounds, 90, sweepAngle, false, redArcPaint);

        // 針の回転
        canvas.drawBitmap(hariBitmap, matrix, fillPaint);

    }

    /**
     * Example: 75 gives a sweep of 270, text "75", two digits and the trip_no_7 and trip_no_5
     * images. The three-digit case loads the fixed trip_no_1 asset through loadAssetFit for
     * hundreds. Nothing is invalidated here, so the change appears on the next draw.
     */
    public void setAngle(int angle) {
        this.sweepAngle = (float) angle / 100 * 360;
        this.numberText = String.valueOf(angle);

        if(this.numberText.length() == 3) {
            this.digitCount = 3;

            hundredsBitmap = BitmapUtils.loadAssetFit(getContext(), "instant_win/trip_no_1.png", 0);
            tensBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_no_" + this.numberText.substring(1,2) + ".png", displayMetrics, 0);
            onesBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_no_" + this.numberText.substring(2,3) + ".png", displayMetrics, 0);
        } else if(this.numberText.length() == 2) {
            this.digitCount = 2;

            tensBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_no_" + this.numberText.substring(0,1) + ".png", displayMetrics, 0);
            onesBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_no_" + this.numberText.substring(1,2) + ".png", displayMetrics, 0);
        } else {
            this.digitCount = 1;
            onesBitmap = BitmapUtils.loadAssetFitMetrics(getContext(), "instant_win/trip_no_" + this.numberText.substring(0,1) + ".png", displayMetrics, 0);
        }
    }

    /**
     * Takes effect on the next draw; this call does not invalidate.
     */
    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }
}
