/*
 * Binds a list of name maps to rows that slide left to reveal a delete button, and reports deletes
 * and taps to a SwipeActionListener. getView sets each row's height, name and delete button width,
 * then attaches a touch listener to the row's front layer. That listener runs a small state
 * machine over touch events, using fields shared by every row. A down starts tracking, or only
 * closes a row if one is open. Moves slide the front layer once the finger has travelled past a
 * threshold. An up either counts as a tap or snaps the layer open or closed.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;

/**
 * お気に入りのリストアダプター
 *
 * スワイプで削除できる機能
 */
public class FavoriteListAdapter extends BaseAdapter {

    public List<HashMap<String, String>> items;
    LayoutInflater inflater;
    Context context;
    int deleteWidth; // 削除認識領域

    private SwipeActionListener listener;

    /**
     * There is one set of swipe state for the whole adapter and it is shared by every row. isOpen
     * records whether some row is slid open, and openView which one.
     */
    private boolean isOpen;
    private View openView;
    /**
     * downX and downY hold the pointer's last raw position and are updated after every move, so
     * each move adds only the step since the previous event.
     */
    private int downX;
    private int downY;
    private int touchX;
    private int touchY;
    /**
     * offsetX is the front layer's current left edge as the swipe moves it. offsetY is forced to 0
     * on each move, so rows only slide sideways.
     */
    private int offsetX;
    private int offsetY;
    /**
     * This is the sum of absolute horizontal steps in the current gesture, so moving back and
     * forth still adds up toward swipeThreshold.
     */
    private int swipeDistance;
    private int swipeThreshold; // フリックと認識する移動距離

    /**
     * Taps closer together than this are dropped: a tap 500 ms after the last accepted one does
     * nothing.
     */
    final int clickIntervalMs = 1200;
    private long lastClickTime = 0;

    public FavoriteListAdapter(Context context, List<HashMap<String, String>> items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The delete button width and the swipe threshold are scaled from 130 and 30 against
        // widthRatio, so they match the screen scale.
        deleteWidth = LayoutUtil.scaleDp(130, LayoutUtil.widthRatio);
        isOpen = false;
        swipeThreshold = LayoutUtil.scaleDp(30, LayoutUtil.widthRatio);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // 新たにビューを作成.
            convertView = inflater.inflate(R.layout.listview_favorite_item, parent, false);
        }
        // リストサイズ変更
        convertView.getLayoutParams().height = LayoutUtil.scaleDp(125, LayoutUtil.heightRatio);
        // お気に入り名称
        ((TextView) convertView.findViewById(R.id.favorite_name_tv)).setText(items.get(position).get("name"));
        // 左辺調整
        LayoutUtil.setHorizontalMargins(convertView.findViewById(R.id.favorite_name_tv), 20, 0);
        ((TextView) convertView.findViewById(R.id.favorite_name_tv)).setTextSize(0, LayoutUtil.scaleFontSize(32));
        ((TextView) convertView.findViewById(R.id.favorite_delete_tv)).setTextSize(0, LayoutUtil.scaleFontSize(34));

        // 削除ボタンの幅
        convertView.findViewById(R.id.favorite_delete_tv).getLayoutParams().width = deleteWidth;
        // 押下処理
        convertView.findViewById(R.id.favorite_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // 削除処理
                    listener.onDelete(position);
                    // isOpen is cleared only when a listener handled the delete.
                    isOpen = false;
                }
            }
        });

        // The row's position is kept in its tag and read back when a tap is reported.
        convertView.setTag(position);

        final View itemView = convertView;
        // スワイプ・タップ処理
        convertView.findViewById(R.id.front_fl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int distanceX;
                int distanceY;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a row is open, a touch on any row only closes the open one. Returning
                        // false drops the rest of that gesture, so the touch does not also count as
                        // a click.
                        if (isOpen) {
                            // 元の位置にもどす
                            openView.layout(0, 0, openView.getWidth(), openView.getHeight());
                            isOpen = false;

                            return false;
                        } else {
                            // スワイプ開始
                            itemView.findViewById(R.id.highlight_view)
                                    .setBackgroundColor(Color.argb(20, 0, 0, 0));
                            // The slide starts from the front layer's current left edge.
                            offsetX = v.getLeft();
                            offsetY = v.getTop();
                            downX = newX;
                            downY = newY;
                            touchX = newX;
                            touchY = newY;
                            swipeDistance = 0;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        distanceX = downX - newX;
                        distanceY = downY - newY;

                        // A positive distanceX means the finger moved left, and subtracting it
                        // below moves offsetX further negative.
                        swipeDistance += Math.abs(distanceX);

                        // スワイプ
                        offsetX -= distanceX;
                        offsetY -= distanceY;
                        offsetY = 0;
                        // 移動距離が認識距離より大きい場合
                        if (swipeDistance >= swipeThreshold) {
                            // 枠なし
                            itemView.findViewById(R.id.highlight_view)
                                    .setBackgroundColor(Color.argb(0, 0, 0, 0));
                            // 範囲チェック
                            if (offsetX <= 0 && offsetX >= -1 * deleteWidth) {
                                // スワイプ位置に元づいて横にずらす
                                v.layout(offsetX, offsetY, offsetX + v.getWidth(), offsetY + v.getHeight());
                            }
                        }

                        // Saving the position after each move makes the next distance a per-event
                        // step. Example with deleteWidth 130: a 40 px step left takes offsetX from
                        // 0 to -40 and the layer is drawn there. Beyond -130, or right of 0, the
                        // layer is not moved while offsetX keeps changing.
                        downX = newX;
                        downY = newY;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 枠なし
                        itemView.findViewById(R.id.highlight_view)
                                .setBackgroundColor(Color.argb(0, 0, 0, 0));
                        // キャンセル場合、スワイプ距離閾値に設定
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // This makes a cancelled gesture never count as a tap; it goes to the
                            // snap decision below instead.
                            swipeDistance = swipeThreshold;
                        }

                        // フリック判断
                        if (swipeDistance < swipeThreshold) {
                            // 移動距離が認識距離以内の場合、フリックと認識しないように
                            // ずれた位置を元の位置に変更する
                            v.layout(0, 0, v.getWidth(), v.getHeight());

                            if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                                lastClickTime = System.currentTimeMillis();
                                // 押下処理
                                if (null != listener) {
                                    listener.onItemClick((Integer) itemView.getTag());
                                }
                            }
                        } else {
                            // 移動距離が認識距離より大きい場合
                            // 削除のボタン押さずの処理
                            if (offsetX <= -1 * deleteWidth / 2) {
                                // 左にオフセットする
                                v.layout(-1 * deleteWidth, 0, v.getWidth() - deleteWidth, v.getHeight());
                                // Snap rule with deleteWidth 130: an offsetX of -65 or less snaps
                                // fully open at -130, so -80 opens and -50 closes. The opened view
                                // is remembered so that the next down on any row can close it.
                                isOpen = true;
                                openView = v;
                            } else {
                                v.layout(0, 0, v.getWidth(), v.getHeight());
                                isOpen = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, so move and up events keep arriving at this
                // listener.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Both callbacks receive a row position: onDelete comes from the delete button, and
     * onItemClick from a tap on the front layer.
     */
    public interface SwipeActionListener {
        void onDelete(int position);

        void onItemClick(int position);
    }
}
