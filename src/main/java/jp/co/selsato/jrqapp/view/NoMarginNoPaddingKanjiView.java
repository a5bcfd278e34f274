/*
 * Draws one line of text cropped tightly to its glyphs, with no gap above them, using a scaled
 * size and the default text colour. setText recomputes the glyph bounds that both onDraw and
 * onMeasure rely on.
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

public class NoMarginNoPaddingKanjiView extends View {
    Paint paint;
    Rect textBounds;
    /**
     * Starts empty, so the first bounds and measured width are zero.
     */
    String text = "";

    public NoMarginNoPaddingKanjiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(
                ContextCompat.getColor(
                        context,
                        R.color.defaultTextColor
                )
        );
        paint.setTextSize(
                LayoutUtil.scaledTextSize(32)
        );
        textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        // 謎オフセット
        float ascentOver = paint.getFontMetrics().ascent - paint.getFontMetrics().top;
        canvas.drawText(text, 0, textBounds.height() - ascentOver + 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float descentOver = paint.getFontMetrics().bottom - paint.getFontMetrics().descent;
        // Width is the text's advance; height is the glyph bounds height minus the font's extra
        // depth below descent, plus one pixel.
        setMeasuredDimension((int) (paint.measureText(text)), (int) (textBounds.height() - descentOver + 1));
    }

    public void setText(String newText) {
        text = newText;
        paint.getTextBounds(text, 0, text.length(), textBounds);

        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /**
     * Changes the paint only; textBounds keeps the values from the last setText.
     */
    public void setTextSize(int textSize) {
        paint.setTextSize(LayoutUtil.scaledTextSize(textSize));
        invalidate();
    }
}
