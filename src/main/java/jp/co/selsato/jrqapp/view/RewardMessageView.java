/*
 * A FrameLayout that shows a message over a balloon background; applyTextStyle loads that
 * background and sets the scaled text size, and setMessage replaces the text.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.BitmapUtils;
import app.util.LayoutUtil;

public class RewardMessageView extends FrameLayout {

    /**
     * Both applyTextStyle and setMessage dereference this field, so it must be assigned before
     * either is called.
     */
    TextView messageText;

    public RewardMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    void applyTextStyle() {
        setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "reward/wstamp_getbaloom_small.png", 0)));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(28));
	}

    public void setMessage(String message) {
        messageText.setText(message);
    }

}
