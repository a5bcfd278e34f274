/*
 * Binds a JSON array of notice objects to list rows, reading title, start_at and new_flag from
 * each object. getView inflates a row only when none is recycled. Because rows keep no holder, it
 * looks up views and sets every field, size and margin on each call.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.checkin.constants.WebUrls;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせリスト用のアダプター
 */
public class InformationListAdapter extends BaseAdapter {

    public JSONArray items;
    LayoutInflater inflater;
    Context context;
    int deleteWidth;

    public InformationListAdapter(Context context, JSONArray items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        deleteWidth = LayoutUtil.scaleDp(130, LayoutUtil.widthRatio);
    }

    public String getItem(int position) {
        try {
            // If the element cannot be read as a string, the error is printed and an empty string
            // is returned.
            return items.getString(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // 新たにビューを作成.
            convertView = inflater.inflate(R.layout.listview_information_item, parent, false);
        }

        // A missing key or a non-object element throws inside this block. The catch prints the
        // error and returns the row as far as it was filled, so any later fields keep what the
        // recycled row last showed.
        try {
            JSONObject info = items.getJSONObject(position);
            // リストサイズ変更
            convertView.getLayoutParams().height = LayoutUtil.scaleDp(125, LayoutUtil.heightRatio);
            // タイトル
            ((TextView) convertView.findViewById(R.id.information_title_tv)).setText(info.getString("title"));
            ((TextView) convertView.findViewById(R.id.information_title_tv)).setTextSize(0, LayoutUtil.scaleFontSize(32));
            LayoutUtil.setMaxWidth(convertView.findViewById(R.id.information_title_tv), 600);
            ((TextView) convertView.findViewById(R.id.information_title_tv)).setTypeface(Typeface.DEFAULT_BOLD);
            // 日付
            ((TextView) convertView.findViewById(R.id.information_date_tv)).setText(info.getString("start_at"));
            ((TextView) convertView.findViewById(R.id.information_date_tv)).setTextSize(0, LayoutUtil.scaleFontSize(20));
            // 左辺調整
            LayoutUtil.setHorizontalMargins(convertView.findViewById(R.id.information_text_layout), 20, 0);

            // NEWアイコンに対するの操作
            if (info.getInt("new_flag") == WebUrls.FLAG_ON) {
                // The NEW icon shows only when new_flag equals WebUrls.FLAG_ON. The image
                // and margin are set again on each bind. GONE removes the icon's space when it is
                // not shown.
                convertView.findViewById(R.id.information_new_iv).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.information_new_iv).setBackground(new BitmapDrawable(context.getResources(), BitmapUtils.loadAssetFit(context, "information/osirase_new.png", 0)));
                LayoutUtil.setMargins(convertView.findViewById(R.id.information_new_iv), 0, 0, 20, 0);
            } else {
                convertView.findViewById(R.id.information_new_iv).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.information_arrow_tv)).setText(">");
            ((TextView) convertView.findViewById(R.id.information_arrow_tv)).setTextSize(0, LayoutUtil.scaleFontSize(36));
            LayoutUtil.setMargins(convertView.findViewById(R.id.information_image_layout), 0, 0, 20, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
