/*
 * Builds a vertical popup of image buttons in code: a title, a first button, and then one or two
 * more buttons depending on whether a list saved under WebUrls.FRAGMENT_ID_02 has entries. Each
 * button gets a ButtonTouchListener with its normal and "-on" asset and forwards its tap to the
 * single ServicePopupListener, if one is set. The saved list is read once in the constructor, so
 * the buttons do not follow later changes to the file.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;

public class ServicePopupView extends LinearLayout {

    // 運行ポップアップダイアログリスナー
    private ServicePopupListener listener;

    // 保存済みリストにデータがあるか
    public boolean hasItems = false;

    public ServicePopupView(Context context) {
        super(context);

        setOrientation(VERTICAL);

        // タイトル
        ImageView titleIv = new ImageView(getContext());
        // The title is set as image content, while the buttons use their bitmaps as backgrounds.
        titleIv.setImageBitmap(BitmapUtils.loadAssetFit(getContext(), "home/service/unkou_popup_title.png", 0));
        addView(titleIv);

        // ボタン1
        ImageView button01Iv = new ImageView(getContext());
        Bitmap button01Bmp = BitmapUtils.loadAssetFit(getContext(), "home/service/unkou_popup01_btn01.png", 0);
        button01Iv.setBackground(new BitmapDrawable(getResources(), button01Bmp));
        button01Iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFirstButtonClick();
                }
            }
        }, "home/service/unkou_popup01_btn01.png", "home/service/unkou_popup01_btn01-on.png", 0));
        addView(button01Iv);

        // 保存済みリスト
        ArrayList<String> savedList = null;
        // Any read failure, including a stored object that is not an ArrayList, is caught and
        // printed, and is then handled like a missing list.
        try {
            savedList = (ArrayList<String>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_02);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null result and a failed read both become an empty list, which shows the no-data
        // layout.
        if (savedList == null) {
            savedList = new ArrayList<String>();
        }

        // リストの有無でボタンを切り替え
        if(savedList.size() > 0){
            // データあり
            this.hasItems = true;

            ImageView button02Iv = new ImageView(getContext());
            Bitmap button02Bmp = BitmapUtils.loadAssetFit(getContext(), "home/service/unkou_popup01_btn02.png", 0);
            button02Iv.setBackground(new BitmapDrawable(getResources(), button02Bmp));
            button02Iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSecondButtonClick();
                    }
                }
            }, "home/service/unkou_popup01_btn02.png", "home/service/unkou_popup01_btn02-on.png", 0));
            addView(button02Iv);

            ImageView button03Iv = new ImageView(getContext());
            Bitmap button03Bmp = BitmapUtils.loadAssetFit(getContext(), "home/service/unkou_popup01_btn03.png", 0);
            button03Iv.setBackground(new BitmapDrawable(getResources(), button03Bmp));
            button03Iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onThirdButtonClick();
                    }
                }
            }, "home/service/unkou_popup01_btn03.png", "home/service/unkou_popup01_btn03-on.png", 0));
            addView(button03Iv);

        }else{
            // データなし
            this.hasItems = false;

            ImageView button02Iv = new ImageView(getContext());
            Bitmap button02Bmp = BitmapUtils.loadAssetFit(getContext(), "home/service/unkou_popup02_btn02.png", 0);
            button02Iv.setBackground(new BitmapDrawable(getResources(), button02Bmp));
            button02Iv.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSecondButtonClick();
                    }
                }
            }, "home/service/unkou_popup02_btn02.png", "home/service/unkou_popup02_btn02-on.png", 0));
            addView(button02Iv);

        }

    }


    /**
     * 運行ポップアップダイアログリスナー
     */
    public interface ServicePopupListener {

        /**
         * Reached only from the third button, which exists only when the saved list has entries.
         */
        void onThirdButtonClick();
        void onSecondButtonClick();
        void onFirstButtonClick();

    }

    /**
     * 運行ポップアップダイアログリスナー
     *
     * @param listener
     */
    public void setOnServicePopupDialogListener(ServicePopupListener listener) {
        // Read at tap time, so the listener may be set after construction. With none set, taps are
        // ignored.
        this.listener = listener;
    }

}
