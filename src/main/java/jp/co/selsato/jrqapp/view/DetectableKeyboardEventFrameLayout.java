/*
 * Detects the soft keyboard by comparing the current height with each newly proposed height in
 * onMeasure. The difference is passed to a registered listener, and nothing is checked while no
 * listener is set.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util.LayoutUtil;

public class DetectableKeyboardEventFrameLayout extends FrameLayout {
    public DetectableKeyboardEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int gap);
        void onKeyboardHidden(int gap);
    }

    private KeyboardListener keyboardListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (keyboardListener == null) {
            return;
        }
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Positive when the layout shrinks: 1800 px tall with 1000 proposed gives 800 and
        // onKeyboardShown(800), and growing back gives -800 and onKeyboardHidden(-800). Any
        // difference of at least the screen height is ignored.
        int heightDiff = getHeight() - proposedHeight;
        if (heightDiff == 0) {
            return;
        }

        if (Math.abs(heightDiff) >= LayoutUtil.screenHeight) {
            return;
        }

        // Posted so the listener runs after the measure pass rather than inside it; changes within
        // ±10 px fire neither callback.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 差が10を超えればキーボード表示、-10未満なら非表示とみなす
                if (heightDiff > 10)  {
                    keyboardListener.onKeyboardShown(heightDiff);
                }
                else if (heightDiff < -10) {
                    keyboardListener.onKeyboardHidden(heightDiff);
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }
}
