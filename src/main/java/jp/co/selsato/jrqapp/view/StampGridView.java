/*
 * Draws a grid of stamps, one row per inner list, each stamp a square bitmap with its name
 * centered beneath it. A stamp shows its own stored image when its has flag equals
 * WebUrls.FLAG_ON, and a shared placeholder asset otherwise. Positions come from LayoutUtil scale
 * factors at draw time, and setStampList must be called before the first draw.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import jp.co.selsato.jrqapp.data.StampData;

import app.checkin.constants.WebUrls;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

public class StampGridView extends View {

    /**
     * スタンプ画像サイズ
     */
    int stampSize = 190;

    /**
     * スタンプリスト
     */
    List<List<StampData>> stampRows;

    /**
     * ビットマップ
     */
    HashMap<String, Bitmap> bitmapCache;

    public StampGridView(Context context) {
        super(context);
    }

    /**
     * 描画処理。
     *
     */
    @Override
    public void onDraw(Canvas canvas) {

        // The cache is rebuilt on every draw and keyed by fileName. Each distinct file is
        // therefore loaded once per draw, and when two stamps share a fileName, the first one's
        // has flag picks the image for both.
        bitmapCache = new HashMap<String, Bitmap>();

        float textSize = LayoutUtil.textSize(18);
        // 高密度端末では拡大して表示
        float imageWidth = (LayoutUtil.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? stampSize * LayoutUtil.highDensityScale : stampSize) * LayoutUtil.baseScale;

        float h = LayoutUtil.scale(180, LayoutUtil.widthRatio);
        // The gap between the scaled 180 cell and the stamp, split half on each side. A 200 cell
        // with a 190 stamp leaves 5 px on each side.
        float bw = (h - imageWidth);
        for (List<StampData> stampDataList : stampRows) {
            for (StampData stampData : stampDataList) {

                if (bitmapCache.containsKey(stampData.fileName))
                    continue;

                String fileName = "collection/" + stampData.fileName;
                Bitmap bitmap = null;
                // Only stamps whose has equals FLAG_ON draw their own file. All others
                // draw the stamp_maru_non asset.
                if (stampData.has == WebUrls.FLAG_ON) {
                    bitmap = BitmapUtils.loadFileFit(getContext(), fileName, 1);
                } else {
                    bitmap = BitmapUtils.loadAssetFit(getContext(), "stamp/stamp_maru_non.png", 1);
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)imageWidth, (int)imageWidth, true);

                bitmapCache.put(stampData.fileName, bitmap);
            }
        }
        Paint paint = new Paint();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setStrokeWidth(LayoutUtil.scaleExact(4f, LayoutUtil.widthRatio));
        textPaint.setColor(Color.rgb(0x63, 0x3e, 0x2b));
        textPaint.setAntiAlias(true);

        for (int i = 0; i < stampRows.size(); i++) {
            // Rows step by the stamp height plus a scaled 7 + 40 + 19. Columns step by the stamp
            // width plus the full gap bw and a scaled 47.
            float y = LayoutUtil.scale(7, LayoutUtil.heightRatio) + bw / 2 + (LayoutUtil.scale(7, LayoutUtil.heightRatio) + imageWidth + LayoutUtil.scale(40, LayoutUtil.heightRatio) + LayoutUtil.scale(19, LayoutUtil.heightRatio) ) * i;
            for (int j = 0; j < stampRows.get(i).size(); j++) {
                StampData stampData = stampRows.get(i).get(j);
                float x = LayoutUtil.scale(33, LayoutUtil.widthRatio) + bw / 2 + (imageWidth + bw / 2 + LayoutUtil.scale(47, LayoutUtil.widthRatio) + bw / 2) * j;
                canvas.drawBitmap(bitmapCache.get(stampData.fileName), x, y, paint);

                String name = stampData.name;
                // Names over 12 characters keep their first 11 plus "...", so a 13-character name
                // is drawn as 14 characters.
                if (name.length() > 12) {
                    name = name.substring(0, 11) + "...";
                }
                // The name is centered by measuring its text, with the baseline a scaled 33 below
                // the stamp's bottom edge.
                canvas.drawText(name, x + imageWidth / 2 - textPaint.measureText(name) / 2, y + imageWidth + LayoutUtil.scale(33, LayoutUtil.heightRatio), textPaint);
            }
        }
    }

    /**
     * スタンプリストセッター
     *
     * @param stampRows
     */
    public void setStampList(List<List<StampData>> stampRows) {
        this.stampRows = stampRows;
    }

}
