/*
 * Binds coupon data to rows of a coupon list, using the view-holder pattern and the category list
 * passed in to turn each coupon's category ids into names. The adapter keeps its own copy of the
 * coupon list, and updateItems replaces that copy. On each getView it picks an acquired or
 * unacquired background and attaches a touch listener that reports the row's coupon to
 * OnCouponSelectedListener. It also loads the coupon image from a remote address with Glide, marks
 * coupons found in a stored follow list, and shows an overlay naming why a coupon cannot be used.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CategoryItem;
import jp.co.selsato.jrqapp.data.CategoryList;
import jp.co.selsato.jrqapp.data.CouponData;

public class CouponListAdapter extends BaseAdapter {

    List<CouponData> items; // クーポン一覧表示内容
    List<CategoryItem> categories; // カテゴリ一覧
    LayoutInflater inflater;
    Context context;
    OnCouponSelectedListener listener;

    public CouponListAdapter(Context context, List<CouponData> list, CategoryList categories) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // updateItems is called.
        this.items = new ArrayList<>(list);
        // The category list is kept by reference and is searched on every bind to turn tag ids
        // into names.
        this.categories = categories.items;
    }

    public CouponData getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a coupon when the list changes.
        return position;
    }

    // クーポン一覧の更新
    public void updateItems(List<CouponData> list) {
        items.clear();
        // This method does not call notifyDataSetChanged, so the list redraws only after the
        // caller does.
        items = new ArrayList<>(list);
    }

    public void setOnCouponSelectedListener(OnCouponSelectedListener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        CouponData couponData;
        CouponViewHolder holder;
        String background;

        // The name, discount, period and tag texts set in this branch are overwritten on every
        // bind below. The lasting one-time work here is the view lookups, the font sizes and the
        // fixed tag images.
        if (convertView == null) {
            // 新たにビューを作成.
            convertView = inflater.inflate(R.layout.listview_coupon_item, parent, false);

            // ビューホルダーを作成、ビュー取得
            holder = new CouponViewHolder();

            holder.background = (ImageView) convertView.findViewById(R.id.background);

            // 獲得条件・獲得済み
            TextView itemConditionTv = (TextView) convertView.findViewById(R.id.item_condition_tv);
            itemConditionTv.setText("獲得条件：");
            itemConditionTv.setTextSize(0, LayoutUtil.scaleFontSize(28));
            holder.conditionLabel = itemConditionTv;
            TextView itemConditionStatusTv = (TextView) convertView.findViewById(R.id.item_condition_status);
            itemConditionStatusTv.setText("｜獲得済");
            itemConditionStatusTv.setTextSize(0, LayoutUtil.scaleFontSize(28));
            holder.conditionStatus = itemConditionStatusTv;
            // クーポン名称
            TextView itemNameTv = (TextView) convertView.findViewById(R.id.item_name);
            itemNameTv.setText("名前");
            itemNameTv.setTextSize(0, LayoutUtil.scaleFontSize(36));
            holder.nameView = itemNameTv;
            // 割引
            TextView itemOutcomeTv = (TextView) convertView.findViewById(R.id.item_outcome);
            itemOutcomeTv.setText("10%");
            itemOutcomeTv.setTextSize(0, LayoutUtil.scaleFontSize(36));
            holder.outcomeView = itemOutcomeTv;
            // 表示期間
            TextView itemDateDescTv = (TextView) convertView.findViewById(R.id.item_date_desc);
            itemDateDescTv.setText("まで");
            itemDateDescTv.setTextSize(0, LayoutUtil.scaleFontSize(28));
            holder.dateDescView = itemDateDescTv;
            // タグ
            TextView itemTagDescTv = (TextView) convertView.findViewById(R.id.item_tag_desc);
            itemTagDescTv.setText("タグ");
            itemTagDescTv.setTextSize(0, LayoutUtil.scaleFontSize(28));
            holder.tagDescView = itemTagDescTv;
            // 画像
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            // フォローマーク
            ImageView favMark = (ImageView) convertView.findViewById(R.id.coupon_fav_mark);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "coupon/giftfavorite_off.png", 0));
            favMark.setBackground(drawable);
            holder.favMark = favMark;
            // 使用済・期間外など表示
            holder.usedEffect = (FrameLayout) convertView.findViewById(R.id.coupon_used_effect);
            TextView couponUsedTv = (TextView) convertView.findViewById(R.id.coupon_used_tv);
            couponUsedTv.setTextSize(0, LayoutUtil.scaleFontSize(36));
            holder.usedView = couponUsedTv;

            // カレンダータグ
            ImageView itemCalendarMark = (ImageView) convertView.findViewById(R.id.item_calendar_mark);
            BitmapDrawable markDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "coupon/calendartag.png", 0));
            itemCalendarMark.setBackground(markDrawable);
            // タグ
            ImageView itemTagMark = (ImageView) convertView.findViewById(R.id.item_tag_mark);
            markDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "coupon/coupontag.png", 0));
            itemTagMark.setBackground(markDrawable);

            convertView.setTag(holder);
        }
        else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        // From here on every per-item view state is set again, because a recycled row still shows
        // the last coupon it held.
        couponData = items.get(position);
        // 使用済みマーク非表示にする
        holder.usedEffect.setVisibility(View.INVISIBLE);

        // 背景
        if (couponData.myCouponId > 0) {
            background = "coupon/acquired_cell.png";
        }
        else {
            background = "coupon/unacquired_cell.png";
        }
        // The background asset depends on acquisition: a positive myCouponId means acquired, and
        // the same test drives the status label and the text colours below.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, background, 0));
        holder.background.setBackground(drawable);
        // クーポンの押下処理
        holder.background.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                // A new listener is created on each bind, so position refers to this row's current
                // item. setOnCouponSelectedListener must be called before any tap, because
                // listener is used here without a null check.
                listener.onCouponSelected(getItem(position));
            }
        }, background, background, 0));

        // 獲得条件
        holder.conditionStatus.setVisibility(View.INVISIBLE); // 初期状態では表示しない
        if (couponData.myCouponId > 0) { // 取得済みの場合、表示切り替えする＆文字は白色
            holder.conditionStatus.setVisibility(View.VISIBLE);
            holder.conditionStatus.setTextColor(Color.WHITE);
        }
        // Line breaks in the condition are removed so that the condition joins the prefix as one
        // run of text.
        holder.conditionLabel.setText("獲得条件：" + couponData.getCondition.replace("\n", ""));
        if (couponData.myCouponId > 0) { // 取得済みの場合、文字は白色
            holder.conditionLabel.setTextColor(Color.WHITE);
        }
        else {
            // Both branches set the colour, because a recycled row that showed an acquired coupon
            // would otherwise keep its white text.
            holder.conditionLabel.setTextColor(context.getResources().getColor(R.color.defaultTextColor));
        }

        // 画像
        // ファイル名に画像バージョンを含める
        String fileName = String.format("t%04d", couponData.id) + "_" + couponData.imageVersion;
        // %04d pads the id to four digits, so id 7 with imageVersion 3 gives t0007_3 and the file
        // t0007_3.png. A new imageVersion changes the name and therefore the address Glide loads.
        String imagePath = "https://coupons.example/coupon/" + fileName + ".png";
        Glide.with(context).load(imagePath).into(holder.iconView); // 画像を読込・描画
        // クーポン名称
        holder.nameView.setText(couponData.name);
        // 割引
        holder.outcomeView.setText(couponData.outcome);
        // 表示期間
        holder.dateDescView.setText(couponData.useEndDate + "まで");
        // カテゴリ
        String tagName = "";
        // "continue nextTag" moves on to the next tag after the first matching category, so each tag
        // adds at most one name. Tags with no matching category add nothing. Example: tags [2, 5]
        // matching "A" and "B" build "A、B、", which is trimmed to "A、B" below.
        nextTag:
        for (int tag : (List<Integer>) couponData.categories) {

            for (CategoryItem category : categories) {

                // Idは同じの場合、カテゴリ名称を連結する
                if (category.id == tag) {
                    tagName += category.name + "、";
                    continue nextTag;
                }
            }
        }
        holder.tagDescView.setText(AppUtils.removeLastChar(tagName));

        // フォローマークの設定
        boolean followed = false;
        // The followed ids are read from storage on every bind, so a change to the stored list
        // shows on the next redraw. A null result, when nothing is stored, leaves the coupon
        // unfollowed.
        List<Integer> followIds = (ArrayList<Integer>) AppUtils.readObjectFromFile(WebUrls.FRAGMENT_ID_03);
        // ファイル存在チェック
        if (followIds != null) {
            // データが存在する場合
            for (int id : followIds) {
                if (couponData.id == id) {
                    followed = true;
                    break;
                }
            }
        }
        if (followed == true) {
            background = "coupon/gift_favorite_on.png";
        } else {
            background = "coupon/giftfavorite_off.png";
        }
        drawable = new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, background, 0));
        // The mark is set in both cases, because a recycled row may still show the previous
        // coupon's follow state.
        holder.favMark.setBackground(drawable);

        // unusable decides whether the overlay is shown. Later checks overwrite usedReason, so 使用済
        // wins over 会員限定, which wins over 期間外.
        boolean unusable = false;
        String usedReason = "";
        // Both dates use the same pattern. If either one fails to parse to a Date, the period
        // check is skipped and the coupon is never marked out of period.
        Date startDate = AppUtils.parseDate(couponData.useStartDate, "yyyy-MM-dd HH:mm:ss");
        Date endDate = AppUtils.parseDate(couponData.useEndDate, "yyyy-MM-dd HH:mm:ss");
        if(startDate != null && endDate != null) {
            // before and after are strict comparisons, so at exactly the start or end instant the
            // coupon still counts as inside its period.
            Date today = new Date();
            // 表示期間
            if (today.before(startDate) || today.after(endDate)) {
                // 今日の日付が有効期間外の場合、期間外と表示する
                unusable = true;
                usedReason = "期間外";
            }
        }

        // Example: isUsable 0 with isMemberOnly 1 shows 会員限定 even inside the period, and if
        // usedFlag is also 1 the label ends as 使用済.
        if(couponData.isUsable == 0 && couponData.isMemberOnly == 1){
            // 使用不可の会員限定クーポンの場合、会員限定と表示する
            unusable = true;
            usedReason = "会員限定";
        }

        // 使用済み判定
        if (couponData.usedFlag == 1) {
            // 使用済み
            unusable = true;
            usedReason = "使用済";
        }
        // 使用不可表示の切り替え
        if (unusable == true) {
            holder.usedView.setText(usedReason);
            // No else branch is needed, because the overlay was already hidden near the top of
            // this bind.
            holder.usedEffect.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so that a recycled row needs no lookups.
     */
    private class CouponViewHolder {
        ImageView background; // 背景
        TextView conditionLabel; // 獲得条件
        TextView conditionStatus; // 獲得済
        TextView nameView; // クーポン名称
        TextView outcomeView; // 割引
        TextView dateDescView; // 表示期間
        TextView tagDescView; // タグ
        ImageView iconView; // 画像
        ImageView favMark; // フォローマーク

        FrameLayout usedEffect; // 使用済みマーク
        TextView usedView; // 使用済

    }

    /**
     * This callback is set through setOnCouponSelectedListener and is called with the tapped row's
     * coupon.
     */
    public interface OnCouponSelectedListener {
        public void onCouponSelected(CouponData item);
    }
}
