/*
 * Shows a modal loading dialog whose image spins once a second while it is visible. The
 * constructor loads the image and records its pixel size, and show() uses that size to pivot the
 * spin on the image centre. Both dismiss() and show() print and drop any exception, so callers
 * need no guard.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class CircleProgressDialog extends Dialog {

    /**
     * Pixel size of the loaded image, kept so show() can place the rotation pivot.
     */
    int imageWidth, imageHeight;
    public CircleProgressDialog(Context context) {
        super(context, R.style.CircleProgressDialogTheme);
        // Neither the back key nor an outside tap closes it; only dismiss() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_circle_progress);
        Bitmap bitmap = BitmapUtils.loadAssetFit(context, "loading_circle.png",0);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        findViewById(R.id.loading_iv).setBackground(new BitmapDrawable(context.getResources(), bitmap));

        ((TextView)findViewById(R.id.loading_word_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(30));

        LayoutUtil.setVerticalMargins(findViewById(R.id.loading_word_tv), 0, 30);
    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The angles 0 to -360 turn it counter-clockwise. The pivot is in absolute pixels, so
            // a 121-pixel-wide image pivots at x 60 after integer division.
            RotateAnimation rotateAnimation = new RotateAnimation(0, -360, imageWidth / 2 , imageHeight/2);
            // One full turn per 1000 ms, repeated forever at constant speed because of the linear
            // interpolator.
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            findViewById(R.id.loading_iv).startAnimation(rotateAnimation);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


}
