/*
 * Draws four meter background bitmaps side by side as one wide strip. It reports the first
 * bitmap's size so a parent can make the view four panels wide and one panel tall.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.util.BitmapUtils;

public class TrainMeterView extends View {

    Bitmap meterBackground0;
    Bitmap meterBackground1;
    Bitmap meterBackground2;
    Bitmap meterBackground3;

    public TrainMeterView(Context context) {
        super(context);

        meterBackground0 = BitmapUtils.loadAssetFit(context, "instant_win/meter_background_00.png", 0);
        meterBackground1 = BitmapUtils.loadAssetFit(context, "instant_win/meter_background_01.png", 0);
        meterBackground2 = BitmapUtils.loadAssetFit(context, "instant_win/meter_background_02.png", 0);
        meterBackground3 = BitmapUtils.loadAssetFit(context, "instant_win/meter_background_03.png", 0);
    }

    /**
     * 列車背景の高さを取得する.
     */
    public int getTrainBackBitmapHeight() {
        return meterBackground0.getHeight();
    }

    /**
     * 列車背景の幅を取得する.
     */
    public int getTrainBackBitmapWidth() {
        // Width and height come from panel 0 only, so all four panels are taken to share its size.
        return meterBackground0.getWidth();
    }

    @Override
    public void onDraw(final Canvas canvas) {

        Paint paint = new Paint();

        // Panels sit at x = 0, w, 2w and 3w, where w is the first panel's width; w = 1080 puts
        // them at 0, 1080, 2160 and 3240.
        canvas.drawBitmap(meterBackground0, 0, 0, paint);
        canvas.drawBitmap(meterBackground1, meterBackground0.getWidth(), 0, paint);
        canvas.drawBitmap(meterBackground2, meterBackground0.getWidth() *2, 0, paint);
        canvas.drawBitmap(meterBackground3, meterBackground0.getWidth() *3, 0, paint);
    }
}
