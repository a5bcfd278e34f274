/*
 * Shows a non-cancelable download counter laid out as count, partition and total, with text sizes
 * and margins scaled through LayoutUtil. setTotal starts a run on the UI thread. setCount can then
 * be called from other threads because it posts each update through a Handler.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.TextView;

import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class DownloadProgressDialog extends Dialog {

    Handler handler;
    public DownloadProgressDialog(Context context) {
        super(context, R.style.CircleProgressDialogTheme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_download_progress);
        // The no-argument Handler binds to the looper of the constructing thread, so build this
        // dialog on the UI thread for setCount's posts to land there.
        handler = new Handler();
        ((TextView)findViewById(R.id.count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(90));
        ((TextView)findViewById(R.id.partition)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(50));
        ((TextView)findViewById(R.id.total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(50));

        ((TextView)findViewById(R.id.update_word_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleFontSize(30));

        LayoutUtil.setMargins(findViewById(R.id.partition), 10, 0, 10, 0);
        LayoutUtil.setVerticalMargins(findViewById(R.id.update_word_tv), 0, 20);
    }


    public void setCount(final String count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.count)).setText(count);
            }
        });

    }

    /**
     * Touches the views directly, so call it on the UI thread. It also resets the count to 0 for a
     * new run.
     */
    public void setTotal(String total) {
        ((TextView)findViewById(R.id.count)).setText("0");
        ((TextView)findViewById(R.id.total)).setText(total);
    }


}
