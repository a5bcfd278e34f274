/*
 * Draws a number as a row of image digits after a fixed prefix image. setPoint turns the integer
 * into its decimal string, loads one asset bitmap per character, and stores the summed width and
 * tallest height for getW and getH. onDraw paints the prefix and then each stored digit bitmap
 * left to right at y 0. Digits appear only after setPoint has run.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import app.util.BitmapUtils;

public class DigitCounterView extends View {

    Paint paint = new Paint();
    String digitText;
    int digitWidth = 0;
    int digitHeight = 0;

    ArrayList<Bitmap> digitBitmaps = new ArrayList<Bitmap>();

    public DigitCounterView(Context context) {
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
        int xOffset = 0;
        int yOffset = 0;

        Bitmap bmp = BitmapUtils.loadAssetFit(getContext(), "checkin/map/get_no_slash.png", 0);
        canvas.drawBitmap(bmp, xOffset, yOffset, paint);
        xOffset += bmp.getWidth();

        for (int i = 0; i < digitBitmaps.size(); ++i) {
            Bitmap b = digitBitmaps.get(i);
            canvas.drawBitmap(b, xOffset, yOffset, paint);
            xOffset += b.getWidth();
        }
    }

    public void setPoint(int point) {
        digitText = String.format("%d", point);
        digitBitmaps.clear();

        Bitmap prefix = BitmapUtils.loadAssetFit(getContext(), "checkin/map/get_no_slash.png", 0);
        digitWidth = prefix.getWidth();
        digitHeight = prefix.getHeight();

        for (int i = 0; i < digitText.length(); ++i) {
            char c = digitText.charAt(i);
            // For 42 this loads the images for '4' and '2', and digitWidth ends as the prefix
            // width plus both digit widths.
            Bitmap b = BitmapUtils.loadAssetFit(getContext(), "checkin/map/get_no_s_0" + c + ".png", 0);
            digitBitmaps.add(b);

            digitWidth += b.getWidth();
            if (digitHeight < b.getHeight()) {
                digitHeight = b.getHeight();
            }
        }
    }
}
