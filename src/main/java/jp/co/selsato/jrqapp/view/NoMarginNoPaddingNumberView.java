/*
 * Draws a number string cropped tightly to its glyphs, starting as "0" at scaled size 64. The
 * baseline sits at the glyph-bounds height and the measured size comes from the same bounds, so
 * setNumber must refresh them before drawing.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;

public class NoMarginNoPaddingNumberView extends View {
    Paint paint;
    Rect textBounds;
    String number = "0";

    public NoMarginNoPaddingNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(
                ContextCompat.getColor(
                        context,
                        R.color.defaultTextColor
                )
        );
        paint.setTextSize(
                LayoutUtil.scaledTextSize(64)
        );
        textBounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), textBounds);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.argb(0, 0, 0, 0));
        // For glyphs that rest on the baseline, such as digits, the bounds height equals their
        // height above it, so their tops land at y = 0.
        canvas.drawText(number, 0, textBounds.height(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float descentOver = paint.getFontMetrics().bottom - paint.getFontMetrics().descent;
        // Height adds the font's extra depth below descent (bottom minus descent) to the glyph
        // height, where the kanji view subtracts it; width is the text's advance.
        setMeasuredDimension((int) (paint.measureText(number)), (int) (textBounds.height() + descentOver));
    }

    /**
     * Recomputes the bounds used by onDraw and onMeasure; invalidate redraws, and the measured
     * size follows on the next layout pass.
     */
    public void setNumber(String newNumber) {
        number = newNumber;
        paint.getTextBounds(number, 0, number.length(), textBounds);

        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(LayoutUtil.scaledTextSize(textSize));
        invalidate();
    }
}
