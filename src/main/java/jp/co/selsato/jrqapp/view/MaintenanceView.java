/*
 * Inflates a maintenance screen with a title, a message and two image buttons, and forwards button
 * taps to a MaintenanceListener given through set(). Both text views are sized in raw pixels from
 * LayoutUtil.scaledSize(30), and each button uses an asset image plus an _on variant. Taps before
 * a listener is set do nothing, because each callback checks for null.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;

public class MaintenanceView extends RelativeLayout {

    /**
     * One callback for each of the two image buttons.
     */
    public interface MaintenanceListener {
        void onServiceClick();
        void onTimetableClick();
    }

    TextView titleView;
    TextView messageView;

    ImageView serviceImage;
    ImageView timetableImage;

    MaintenanceListener listener;

    public MaintenanceView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.view_maintenance, this);

        titleView = findViewById(R.id.maintenance_title_tv);
        // COMPLEX_UNIT_PX makes the scaledSize result a pixel size, not sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledSize(30));

        messageView = findViewById(R.id.maintenance_message_tv);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledSize(30));

        serviceImage = findViewById(R.id.maintenance_service_iv);
        timetableImage = findViewById(R.id.maintenance_timetable_iv);


        // Backgrounds load with the same last argument of 1 that the touch listeners below receive
        // for their images.
        serviceImage.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/top_unkou.png", 1)));
        timetableImage.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "home/top_jikoku.png", 1)));

        serviceImage.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so a listener set later still receives taps.
                if(MaintenanceView.this.listener != null) {
                    MaintenanceView.this.listener.onServiceClick();
                }
            }
        }, "home/top_unkou.png", "home/top_unkou_on.png", 1));

        timetableImage.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                if(MaintenanceView.this.listener != null) {
                    MaintenanceView.this.listener.onTimetableClick();
                }
            }
        }, "home/top_jikoku.png", "home/top_jikoku_on.png", 1));
    }

    /**
     * Safe to call any time after construction, since both views are found in the constructor.
     */
    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void set(MaintenanceListener listener) {
        this.listener = listener;
    }
}
