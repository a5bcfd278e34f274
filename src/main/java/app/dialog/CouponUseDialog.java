/*
 * Builds a confirmation dialog for using a coupon, with a fixed title and message over an asset
 * background. It reports the user's choice through a CouponUseListener that is set beforehand.
 * Each button first dismisses the dialog and then calls onUse or onCancel, if a listener is
 * present.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;

import jp.co.selsato.jrqapp.R;

public class CouponUseDialog extends DialogFragment {

    public interface CouponUseListener {
        void onUse();
        void onCancel();
    }

    public void setListener(CouponUseListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; the buttons then only close the dialog.
     */
    CouponUseListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before setContentView on the next line, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_coupon_use);
        // Uses the full screen width, with the height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // ダイアログ以外の部分を触れば閉じるのを無効にする。
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.coupon_use_bg).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(dialog.getContext(), "coupon/use_coupondialog_bg.png", 0)));
        ((TextView)dialog.findViewById(R.id.coupon_use_title)).setText("クーポン利用");
        ((TextView)dialog.findViewById(R.id.coupon_use_message)).setText("利用するを選ぶと対象デジタルギフトは利用済みとなり元にもどせません。\n※スタッフに画面を見せながら操作をお願いします。");

        // 閉じるボタン
        dialog.findViewById(R.id.use_cancel_button).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }));


        // This button is the only path to onUse. The back key is not blocked here, and it calls
        // neither listener method.
        dialog.findViewById(R.id.use_button).setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onUse();
                }
            }
        }));
        return dialog;
    }


}
