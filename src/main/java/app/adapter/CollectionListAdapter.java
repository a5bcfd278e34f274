/*
 * Binds a list of StampCollection items to list rows, one row per collection, using the
 * view-holder pattern. When the list passes no view to recycle, getView inflates the row layout,
 * looks up its five child views once, applies the fixed images, font sizes and margins, and stores
 * the holder as the view's tag. Recycled rows skip that work and take the holder from the tag.
 * Every call then fills the row from the item at the given position: completion icon, thumbnail,
 * name, period and earned count.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.util.BitmapUtils;
import app.util.LayoutUtil;
import app.checkin.constants.WebUrls;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.StampCollection;

public class CollectionListAdapter extends BaseAdapter {

    private List<StampCollection> items; // リスト情報

    private LayoutInflater inflater;
    private Context context;

    public CollectionListAdapter(Context context, List<StampCollection> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public StampCollection getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the collection's own id field, not its position, so an id stays with its
        // item if the list order changes.
        return items.get(position).id;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionViewHolder holder;

        // Work in this branch runs only once per inflated row. Anything that differs per item must
        // be set after the branch, because a recycled row keeps whatever the previous item left.
        if (convertView == null) {
            // 新たにビューを作成.
            convertView = inflater.inflate(R.layout.listview_collection_list_item, parent, false);

            // ビューホルダーを作成、ビュー取得
            holder = new CollectionViewHolder();

            holder.completeIcon = (ImageView) convertView.findViewById(R.id.collection_complete_iv);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.collection_thumbnail_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.collection_name_tv);
            holder.periodView = (TextView) convertView.findViewById(R.id.collection_period_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.collection_count_tv);

            // 完了アイコン画像
            BitmapDrawable completeIconImg = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "stamp/list/complete_stamp_list.png", 0));
            holder.completeIcon.setImageDrawable(completeIconImg);

            // フォント設定
            holder.nameView.setTextSize(0, LayoutUtil.scaleFontSize(30));
            // The first argument 0 here and on the lines around it is TypedValue.COMPLEX_UNIT_PX,
            // so the scaled sizes are applied as raw pixels.
            holder.periodView.setTextSize(0, LayoutUtil.scaleFontSize(20));
            holder.countView.setTextSize(0, LayoutUtil.scaleFontSize(28));
            // 枠画像
            BitmapDrawable stampEarnBaseImg = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "stamp/list/stamp_earn_base.png", 0));
            convertView.findViewById(R.id.collection_count_layout).setBackground(stampEarnBaseImg);

            LayoutUtil.setMargins(convertView.findViewById(R.id.collection_count_layout), 10, 0, 20, 0);

            // Storing the holder in the tag lets the else branch below recover the child views
            // without calling findViewById again.
            convertView.setTag(holder);
        }
        else {
            // 再利用します.
            holder = (CollectionViewHolder) convertView.getTag();
        }

        StampCollection item = getItem(position);

        // コレクション完了アイコン
        if (item.completeFlag == WebUrls.FLAG_ON) {
            holder.completeIcon.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the icon's layout space, so the row's layout does not change between
            // complete and incomplete collections.
            holder.completeIcon.setVisibility(View.INVISIBLE);
        }

        // サムネイル
        Bitmap thumbnailBitmap = BitmapUtils.loadFileFit(context, "collection/" + item.stamps.get(0).fileName, 1);
        // The thumbnail comes from the first stamp's file under collection/, so every collection
        // needs at least one stamp; get(0) on an empty stamps list throws
        // IndexOutOfBoundsException.
        holder.thumbnailView.setImageBitmap(thumbnailBitmap);
        // 画像の中心をピボットに設定
        LayoutUtil.setPivot(holder.thumbnailView, thumbnailBitmap.getWidth()/2, thumbnailBitmap.getHeight()/2);
        // The pivot set just above is the bitmap's centre in pixels, for example (100, 80) for a
        // 200x160 bitmap. It is recomputed on each bind because each thumbnail can have a
        // different size.
        LayoutUtil.setMargins(holder.thumbnailView, 20, 20, 20, 20);

        // コレクション名
        holder.nameView.setText(item.name);
        // コレクション期間
        holder.periodView.setText("コレクション期間：" + item.termStr);
        // スタンプ獲得数
        holder.countView.setText(String.format("%d/%d", item.matchedStampCount, item.stampNum));

        // The count text is earned over total: matchedStampCount 3 and stampNum 10 show as "3/10".
        return convertView;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no lookups; one instance
     * lives in each inflated row's tag.
     */
    private class CollectionViewHolder {
        public ImageView completeIcon; // スタンプコレクション完了アイコン
        public ImageView thumbnailView; // サムネイル

        public TextView nameView; // コレクション名
        public TextView periodView; // コレクション期間

        public TextView countView; // 獲得数
    }

}
