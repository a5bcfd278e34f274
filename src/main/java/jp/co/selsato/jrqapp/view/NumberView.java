/*
 * Shows an integer as a row of digit images loaded from assets, one per character of its decimal
 * text, and sizes itself to fit them exactly.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import app.util.BitmapUtils;

public class NumberView extends View {

    String numberText;
    Paint paint = new Paint();
    int digitWidth = 0;
    int digitHeight = 0;
    ArrayList<Bitmap> digitBitmaps = new ArrayList<Bitmap>();

    public NumberView(Context context) {
        super(context);
    }

    public int getH() {
        return digitHeight;
    }
    public int getW() {
        return digitWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // 透明に初期化
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        int dX = 0;
        for (int i = 0; i < digitBitmaps.size(); i++) {
            // Digits are drawn left to right and top-aligned, each one starting where the previous
            // one's width ended.
            canvas.drawBitmap(digitBitmaps.get(i), dX, 0, paint);

            dX = dX + digitBitmaps.get(i).getWidth();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(digitWidth, digitHeight);
    }

    /**
     * Only updates fields, so the new digits and size appear at the next measure and draw. Width
     * is the sum of the digit widths and height is the tallest digit: 42 with 30×50 and 28×48
     * images gives 58×50.
     */
    public void setNumber(int number) {
        digitWidth = 0;
        digitHeight = 0;

        digitBitmaps = new ArrayList<Bitmap>();

        numberText = String.format("%d", number);
        for (int i = 0; i < numberText.length(); i++) {

            // Each character is put into the asset name, so the digit 4 loads
            // checkin/map/get_no_l_04.png.
            Bitmap b = BitmapUtils.loadAssetFit(getContext(), "checkin/map/get_no_l_0" + numberText.charAt(i) + ".png", 0);

            digitBitmaps.add(b);

            digitWidth = digitWidth + b.getWidth();

            if (digitHeight < b.getHeight()) {
                digitHeight = b.getHeight();
            }
        }
    }

}
