/*
 * Builds in code a popup for naming a favourite. A FrameLayout sized to its background bitmap
 * holds a close button, a one-line text field, and Cancel and OK buttons, each sized from its own
 * asset. Close and Cancel call listener.cancel() and then dismiss. OK with a non-empty name calls
 * onSubmit with the text, shows a success ConfirmDialog and dismisses. With an empty field it
 * shows an error ConfirmDialog instead and leaves the popup open for another try.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class FavoriteNameDialog extends DialogFragment {

    public interface FavoriteNameListener{
        void onSubmit(String favoriteName);
        void cancel();
    }

    public void setListener(FavoriteNameListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; with null, the buttons still close the popup or show the messages.
     */
    FavoriteNameListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout dialogView = null;
        Bitmap bitmap = null;

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        // Must run before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 背景を一旦透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // FLAG_FULLSCREEN keeps the status bar hidden while this window is shown.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(false);


        // メインView
        dialogView = new FrameLayout(getActivity());
        bitmap = BitmapUtils.loadAssetFit(getActivity(), "favorite/shortcut_name_popup.png", 0);
        dialogView.setBackground(new BitmapDrawable(getResources(), bitmap));
        // The content view takes the popup bitmap's exact pixel size, so every child gravity and
        // margin below is placed within that image.
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));


        // バツボタン
        View exitButton = new View(getActivity());
        Bitmap exitBitmap = BitmapUtils.loadAssetFit(getActivity(), "home/howto/home_howtouse_close.png", 0);
        exitButton.setBackground(new BitmapDrawable(getResources(), exitBitmap));
        // No gravity is given, so FrameLayout puts the close button at the top-left corner of the
        // popup.
        dialogView.addView(exitButton, new FrameLayout.LayoutParams(exitBitmap.getWidth(), exitBitmap.getHeight()));
        exitButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        }));



        // テキストEdit部分
        EditText editText = new EditText(getActivity());
        // bitmap is reused here. From now on it holds the text-area image, whose size sets the
        // field's size.
        bitmap = BitmapUtils.loadAssetFit(getActivity(), "favorite/text_area.png", 0);
        editText.setBackground(new BitmapDrawable(getResources(), bitmap));
        dialogView.addView(editText, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        LayoutUtil.setMargins(editText, 0, 0, 0, 200);
        // Input beyond 20 characters is dropped as it is typed or pasted, which matches the hint.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20) });
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setHint("20文字以内に入力");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(26));
        // Padding is left 10, top 5, right 0 and bottom 10, each scaled by LayoutUtil.scaleSize
        // with widthRatio.
        editText.setPadding(LayoutUtil.scaleSize(10, LayoutUtil.widthRatio), LayoutUtil.scaleSize(5, LayoutUtil.widthRatio), 0, LayoutUtil.scaleSize(10, LayoutUtil.widthRatio));


        // Cancelボタン
        View cancelButton = new View(getActivity());
        Bitmap cancelBitmap = BitmapUtils.loadAssetFit(getActivity(), "favorite/cancel.png", 0);
        cancelButton.setBackground(new BitmapDrawable(getResources(), cancelBitmap));
        dialogView.addView(cancelButton, new FrameLayout.LayoutParams(cancelBitmap.getWidth(), cancelBitmap.getHeight(), Gravity.LEFT | Gravity.BOTTOM));
        // Cancel sits at the bottom-left and OK at the bottom-right, with mirrored margins of 50
        // from the side and 65 from the bottom.
        LayoutUtil.setMargins(cancelButton, 50, 0, 0, 65);
        cancelButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        }));

        // OKボタン
        View okButton = new View(getActivity());
        Bitmap okBitmap = BitmapUtils.loadAssetFit(getActivity(), "favorite/ok.png", 0);
        okButton.setBackground(new BitmapDrawable(getResources(), okBitmap));
        dialogView.addView(okButton, new FrameLayout.LayoutParams(okBitmap.getWidth(), okBitmap.getHeight(), Gravity.RIGHT | Gravity.BOTTOM));
        LayoutUtil.setMargins(okButton, 0, 0, 50, 65);

        okButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                // Only emptiness is checked: a single space has length 1 and is accepted as a
                // name.
                if (editText.getText().length() > 0) {
                    if (listener != null) {
                        listener.onSubmit(editText.getText().toString());
                    }

                    // The listener gets the name before the success message appears and the popup
                    // is dismissed.
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), "駅別時刻表 お気に入り駅登録", false, "追加しました。");
                    dialog.show();
                    dismiss();
                }
                else {
                    // On empty input the popup stays open behind the message, so the user can type
                    // again.
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), "", false, "お気に入り名を入力してください。");
                    dialog.show();
                }
            }
        }));

        return dialog;
    }


}
