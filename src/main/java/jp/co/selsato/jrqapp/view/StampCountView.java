/*
 * Shows a stamp count as centred text between a left and a right icon, choosing pending or
 * completed images by comparing the count with a clear count and a maximum.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LayoutUtil;

public class StampCountView extends RelativeLayout {

	TextView countText;
	ImageView rightIcon;
	ImageView leftIcon;
	
	public StampCountView(Context context) {
		super(context);
	}

	/**
	 * setCount only ever shrinks the text, so this restores the base size.
	 */
	void resetTextSize() {
		countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(20));
	}

	public void setCount(int count, int clearCount, int maxCount, Bitmap completed, Bitmap pendingLeft, Bitmap completedRight, Bitmap pendingRight) {
		this.countText.setText(String.valueOf(count));
		
		// テキストサイズ補正;
		int textWidth = (int) Layout.getDesiredWidth(countText.getText(), countText.getPaint());
		// Shrinks by 1 px until the text is strictly narrower than the completed bitmap; a 46 px
		// number over a 40 px bitmap stops at 39 px or less.
		if(textWidth > completed.getWidth()) {
			do {
				countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countText.getTextSize() - 1);
			}while ((int) Layout.getDesiredWidth(countText.getText(), countText.getPaint()) >= completed.getWidth());
		}
		textWidth = (int) Layout.getDesiredWidth(countText.getText(), countText.getPaint());
		// Integer halves centre the text: a 40 px bitmap and 30 px text give an offset of 20 - 15
		// = 5.
		LayoutUtil.setOffset(countText, completed.getWidth()/2 - textWidth/2, 0);
		
		if(count < clearCount) {
			leftIcon.setImageBitmap(pendingLeft);
			rightIcon.setImageBitmap(pendingRight);
		}else{
			// At exactly clearCount, the left icon is made invisible but keeps its space.
			if(count == clearCount) {
				leftIcon.setVisibility(INVISIBLE);
				leftIcon.setImageBitmap(completed);
				rightIcon.setImageBitmap(completedRight);
			} else {
				leftIcon.setImageBitmap(completed);
				rightIcon.setImageBitmap(completedRight);
			}
		}
		
		if(count == maxCount)
			rightIcon.setVisibility(GONE);
	}
	
}
