/*
 * Shows a present campaign: a header with close and help buttons, a points summary and a list of
 * present items. After the enter animation ends it calls presenter.fetchPresents. handleResponse
 * then binds the JSON of request code 4 and calls presenter.downloadPresents, rebuilds the list on
 * code 19, and on code 6 patches one item and rebuilds the list. The summary field set by
 * bindSummary is shared by updateItem and showList, so both need a code 4 result first. Tapping an
 * item opens a detail popup, and tapping entry sends the item id to presenter.applyPresent.
 */
package jp.co.selsato.jrqapp.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.PresentAdapter;
import app.checkin.constants.AppMessages;
import app.dialog.HowToDialog;
import app.net.ApiResult;
import app.checkin.touch.ButtonTouchListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.text.ParseException;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.PresentCampaign;
import jp.co.selsato.jrqapp.data.PresentItem;
import jp.co.selsato.jrqapp.view.PresentPopupView;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentActivity extends BaseActivity {

    /**
     * Set by bindSummary and null until then; updateItem and showList read it directly.
     */
    PresentCampaign summary;

    /**
     * 応募結果の JSON で該当するプレゼントの内容を更新する。
     * @param result JSON データ
     * @throws JSONException JSON 文法エラー
     */
    public void updateItem(JSONObject result) throws JSONException {
        // All fields are read before the search, so a missing key throws JSONException before any
        // item is changed.
        int id = result.getInt("id");
        String title = result.getString("title");
        int points = result.getInt("points_required1");
        String number = result.getString("winning_number");
        String detail = result.getString("description");
        // A linear search by id updates only the first matching item, and an id with no match
        // leaves the list unchanged. The matched item's applicationAvailability is set to 2
        // whatever the JSON holds.
        for (int i = 0; i < summary.presents.size(); i++) {
            PresentItem item = summary.presents.get(i);
            if (item.id == id) {
                item.title = title;
                item.pointsRequired = points;
                item.winningNumber = number;
                item.applicationAvailability = 2;
                item.description = detail;
                break;
            }
        }
    }

    public void bindSummary(PresentCampaign data) {
        summary = data;
        TextView dateTv = (TextView) findViewById(R.id.present_duration_tv);
        dateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(24));
        TextView titleTv = (TextView) findViewById(R.id.present_point_title_tv);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(28));
        TextView pointsTv = (TextView) findViewById(R.id.present_point_num_tv);
        pointsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(57));
        TextView unitTv = (TextView) findViewById(R.id.present_point_unit_tv);
        unitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(20));
        TextView annotationTv = (TextView) findViewById(R.id.present_point_annotation_tv);
        annotationTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(16));
        // The period text is the start and end date strings joined by a single separator
        // character.
        dateTv.setText("応募期間：" + summary.startDateText + "\u301c" + summary.endDateText);
        titleTv.setText(AppMessages.campaignPoints);
        // %1$,3d groups digits by the default locale and pads to at least three characters. Where
        // commas group, 12345 becomes "12,345" and 5 becomes two spaces followed by 5.
        pointsTv.setText(String.format("%1$,3d", summary.usablePoint));
        unitTv.setText(AppMessages.points);
        annotationTv.setText(AppMessages.reservationPoints);
    }

    public void showList() {
        List<PresentItem> list = summary.presents;
        // Each call creates a new adapter, so the ListView gets fresh state rather than a change
        // notice. The user rank is read at that moment.
        PresentAdapter listAdapter = new PresentAdapter(this, list, userData.getUserRank());
        listAdapter.setOnPresentClickListener(new PresentAdapter.OnPresentClickListener() {
            @Override
            public void onPresentClick(final PresentItem item) {
                logContentWithValue("present0002", "pushButton", "presentDtail", item.id);
                // The popup background is loaded from a path built as "present/" plus the item's
                // fileName.
                Bitmap background = BitmapUtils.loadFileFit(PresentActivity.this, "present/" + item.fileName, 0);
                PresentPopupView view = new PresentPopupView(PresentActivity.this, background, item, userData.getUserRank());
                HowToDialog dialog = new HowToDialog();
                dialog.setView(view);
                dialog.setCloseListener(new HowToDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        logContentWithName("dialog_presentDetail", "pushButton", "close");
                    }
                });
                dialog.show(getFragmentManager(), "presentDetail");
            }

            @Override
            public void onEntryClick(PresentItem item) {
                logContentWithValue("present0002", "pushButton", "entry", item.id);
                // Only the id goes to the presenter, as a string; the item itself is not changed
                // here.
                presenter.applyPresent(String.valueOf(item.id));
            }
        });
        ListView listView = (ListView) findViewById(R.id.present_list);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);
        findViewById(R.id.present_head_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        View view = findViewById(R.id.present_head_close_iv);
        view.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        view.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                PresentActivity.this.finish();
            }
        }, "webview/webview_close.png", "webview/webview_close_on.png", 0));
        view = findViewById(R.id.present_head_help_iv);
        view.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "stamp/complete_hatena.png", 0)));
        view.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View view) {
                logContentWithName("present0002", "pushButton", "help");
                HowToDialog dialog = new HowToDialog();
                ImageView helpImage = new ImageView(PresentActivity.this);
                helpImage.setImageBitmap(BitmapUtils.loadAssetFit(PresentActivity.this, "present/present_help_popup.png", 0));
                dialog.setView(helpImage);
                dialog.setCloseListener(new HowToDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        logContentWithName("dialog_presentHelp", "pushButton", "close");
                    }
                });
                dialog.show(getFragmentManager(), "presentHelp");
            }
        }, "stamp/complete_hatena.png", "stamp/complete_hatena_on.png", 0));
        findViewById(R.id.present_duration_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "present/present_duration_back.png", 0)));
        findViewById(R.id.present_point_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "present/present_point_back.png", 0)));
        TextView titleTv = (TextView) findViewById(R.id.present_head_title_tv);
        titleTv.setText(AppMessages.premium);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaleSize(36));
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreen("present0002");
    }

    @Override
    public void onStop() {
        super.onStop();
        super.finishActivity();
    }

    /**
     * processor の結果を受け取り、結果に応じた処理を行う。
     * @param result 取得結果のデータ
     */
    @Override
    public void handleResponse(ApiResult<String> result) throws ParseException, JSONException {
        switch (result.getRequestCode()) {
            case 4:
                JSONObject response = new JSONObject(result.getBody());
                // This local variable shadows the field. bindSummary assigns the field before
                // downloadPresents is called with the same object.
                PresentCampaign summary = PresentCampaign.fromJson(response);
                bindSummary(summary);
                presenter.downloadPresents(summary);
                break;

            case 19:
                // Rebuilds the list from the summary bound by an earlier code 4 result.
                showList();
                break;

            case 6:
                // The response variable declared in case 4 is in scope across the whole switch but
                // is unassigned when control jumps here, so it is assigned again.
                response = new JSONObject(result.getBody());
                updateItem(response);
                // Rebuilding the list makes the patched item show.
                showList();
                break;
        }
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The fetch starts here rather than in onCreate, so it begins only after the enter
        // animation has ended.
        presenter.fetchPresents();
    }
}
