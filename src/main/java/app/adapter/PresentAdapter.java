/*
 * Turns a list of present items into rows showing a background image, a points threshold, a title,
 * a winning number and an entry icon, and reports taps to an OnPresentClickListener. Each row's
 * holder is stored in its tag, and holder.position is rewritten on every bind. This lets the row
 * touch listener, built once per row, find the item the row shows now. pointKind, fixed at
 * construction, picks which threshold field every row displays. When enabled is false, each call
 * inflates a bare row with no data or handlers.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.PresentItem;

/**
 * Adapter for the present list. Layout sizes, fonts and the row's touch handler are set up only
 * when a row is first inflated. Text, images, the entry icon and its touch handler are rebound on
 * every call.
 */
public class PresentAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<PresentItem> items;
    /**
     * This class only ever sets it to true; when false, getView returns bare rows.
     */
    boolean enabled = true;
    /**
     * The default 1 is always replaced by the constructor's argument.
     */
    int pointKind = 1;
    /**
     * Must be set before any tap, since both the row handler and the entry handler call it
     * directly.
     */
    OnPresentClickListener listener;

    public PresentAdapter(Context context, List<PresentItem> items, int pointKind) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.enabled = true;
        this.pointKind = pointKind;
    }

    public void setOnPresentClickListener(OnPresentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PresentItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        // The convertView is ignored here and a fresh row is inflated each call, with the overlay
        // hidden and no holder, text or touch handler attached.
        if (!enabled) {
            convertView = inflater.inflate(R.layout.listview_present_item, group, false);
            convertView.findViewById(R.id.black_out_view).setVisibility(View.GONE);
            return convertView;
        }

        PresentViewHolder holder;
        // Everything in this branch runs once per inflated row. A recycled row keeps the listener
        // attached here, which reads the row's current position from its holder.
        if (null == convertView) {

            convertView = inflater.inflate(R.layout.listview_present_item, group, false);
            holder = new PresentViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.root_rl);
            holder.background = (ImageView) convertView.findViewById(R.id.background);
            holder.conditionFrame = (FrameLayout) convertView.findViewById(R.id.item_condition);
            holder.conditionText = (TextView) convertView.findViewById(R.id.item_condition_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.winningText = (TextView) convertView.findViewById(R.id.winning_tv);
            holder.entryIcon = (ImageView) convertView.findViewById(R.id.entry_iv);

            // The overlay starts visible; the row touch listener then switches its alpha between
            // 0.7 while pressed and 0.4 otherwise.
            convertView.findViewById(R.id.black_out_view).setVisibility(View.VISIBLE);

            // Background and overlay both get a height of 266 scaled by LayoutUtil.heightRatio, so
            // the overlay matches the image height.
            LayoutUtil.setSize(holder.background, ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtil.scale(266.0F, LayoutUtil.heightRatio));
            LayoutUtil.setHeight(convertView.findViewById(R.id.black_out_view), LayoutUtil.scale(266.0F, LayoutUtil.heightRatio));

            Bitmap backBmp = BitmapUtils.loadAssetFit(context, "present/Present_back3.png", 1);
            // The condition frame takes the loaded bitmap's own width and height, so its size
            // follows whatever loadAssetFit returns for that asset.
            LayoutUtil.setSize(holder.conditionFrame, backBmp.getWidth(), backBmp.getHeight());
            holder.conditionFrame.setBackground(new BitmapDrawable(context.getResources(), backBmp));
            LayoutUtil.setOffset(holder.conditionFrame, 10, 40);
            holder.conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(20));

            LayoutUtil.setMargins(holder.titleText, 10, 0, 10, 0);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(26));
            LayoutUtil.setOffset(holder.winningText, 10, 220);
            holder.winningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleText(26));
            LayoutUtil.setMargins(holder.entryIcon, 0, 0, 10, 0);

            // タップ動作
            convertView.setOnTouchListener(new View.OnTouchListener() {

                // Each inflated row gets its own listener instance, so the debounce time, last
                // view and pressed flag are per row and not shared between rows.
                final int clickIntervalMs = 1500;
                long lastClickTime = System.currentTimeMillis();
                View touchedView;
                boolean pressed = false;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Because touchedView starts null, the first press is always accepted.
                            // After an accepted click at time t, a press at t+900 ms is dropped
                            // (900 < 1500): it neither sets pressed nor dims the overlay. A press
                            // at t+1600 is accepted.
                            if (System.currentTimeMillis() - lastClickTime < clickIntervalMs && touchedView == view) {
                                break;
                            }
                            pressed = true;
                            view.findViewById(R.id.black_out_view).setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // ボタンから指がはみ出した時に解除
                            if (motionEvent.getX() < 0 || motionEvent.getY() < 0 || motionEvent.getX() > view.getWidth() || motionEvent.getY() > view.getHeight()) {
                                // Leaving the row's bounds clears pressed, and only ACTION_DOWN
                                // sets it again, so moving back in and lifting does not fire a
                                // click.
                                pressed = false;
                                view.findViewById(R.id.black_out_view).setAlpha(0.4f);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The overlay is restored on every lift; a click is reported only if
                            // pressed survived from the accepted press.
                            view.findViewById(R.id.black_out_view).setAlpha(0.4f);
                            if (pressed) {
                                pressed = false;
                                // Time and view are recorded before calling the listener, which
                                // arms the 1500 ms guard for this row.
                                lastClickTime = System.currentTimeMillis();
                                touchedView = view;
                                // The item comes from the position in the tag holder, not from the
                                // one at creation, because the row may have been recycled for
                                // another item since.
                                listener.onPresentClick(getItem(((PresentViewHolder) view.getTag()).position));
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL: {
                            view.findViewById(R.id.black_out_view).setAlpha(0.4f);
                            break;
                        }
                        default:
                            break;
                    }
                    // Returning true consumes every event, so this listener keeps receiving MOVE
                    // and UP after DOWN, and the row's own click handling does not run.
                    return true;
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (PresentViewHolder) convertView.getTag();
        }
        // Rewritten on every bind, new or recycled, so the row touch listener always resolves the
        // current item.
        holder.position = position;

        // ENTRYボタンタップ
        if (getItem(position).applicationAvailability == 1) {
            // A new ButtonTouchListener is attached on each bind because its callback captures
            // this call's position; it gets the normal and pressed entry images.
            holder.entryIcon.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View view) {
                    listener.onEntryClick(getItem(position));
                }
            }, "present/Present_entry.png", "present/Present_entry_on.png", 1));
        } else {
            // Any other availability removes both touch and click listeners, so a recycled row
            // that last showed an available item cannot fire onEntryClick.
            holder.entryIcon.setOnTouchListener(null);
            holder.entryIcon.setOnClickListener(null);
        }

        // The background comes from the item's fileName under the present folder and is reloaded
        // on every bind, new or recycled.
        Bitmap bitmap = BitmapUtils.loadFileFit(context, "present/" + getItem(position).fileName, 0);
        holder.background.setImageBitmap(bitmap);

        // pointKind chooses the threshold field. 1 uses pointsRequired, 2 to 5 use pointsRequired2 to
        // pointsRequired5, and any other value uses pointsRequired6.
        if (pointKind == 1) {
            // Example: with pointKind 3 and pointsRequired3 of 500, the text shows 500 between the
            // fixed prefix and the 以上 suffix.
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired + "以上");
        } else if (pointKind == 2) {
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired2 + "以上");
        } else if (pointKind == 3) {
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired3 + "以上");
        } else if (pointKind == 4) {
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired4 + "以上");
        } else if (pointKind == 5) {
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired5 + "以上");
        } else {
            holder.conditionText.setText("期間内獲得ポイント：" + getItem(position).pointsRequired6 + "以上");
        }


        holder.titleText.setText(getItem(position).title);
        holder.winningText.setText(getItem(position).winningNumber);

        Bitmap entryBmp;

        // Availability 1 and 2 each have their own image; any other value, such as 0 or 3, gets
        // the third; only 1 also has a tap handler.
        if (getItem(position).applicationAvailability == 1) {
            entryBmp = BitmapUtils.loadAssetFit(context, "present/Present_entry.png", 1);
        } else if (getItem(position).applicationAvailability == 2) {
            entryBmp = BitmapUtils.loadAssetFit(context, "present/Present_entry2.png", 1);
        } else {
            entryBmp = BitmapUtils.loadAssetFit(context, "present/Present_entry3.png", 1);
        }
        // Set on every bind, so a recycled row never keeps the previous item's entry image.
        holder.entryIcon.setBackground(new BitmapDrawable(context.getResources(), entryBmp));

        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag; position is the only field that changes after
     * the row is built.
     */
    private class PresentViewHolder {
        RelativeLayout root;
        ImageView background;
        FrameLayout conditionFrame;
        TextView conditionText;
        TextView titleText;
        TextView winningText;
        ImageView entryIcon;
        int position;
    }

    /**
     * onPresentClick comes from the row's touch listener; onEntryClick comes from the entry icon,
     * only for items whose applicationAvailability is 1.
     */
    public interface OnPresentClickListener {
        void onPresentClick(PresentItem data);

        void onEntryClick(PresentItem data);
    }
}
