/*
 * Builds the check-in station detail popup from one CheckinStation. It inflates
 * dialog_checkin_point_detail and paints the title and body backgrounds from asset bitmaps. It
 * then fills in the station name, a fixed checked-in message and a list of that station's
 * campaigns. The view takes its size from those two background bitmaps rather than from its
 * parent, so measuredWidth and measuredHeight must be set in the constructor before the first
 * layout pass. startAnimations and stopAnimations drive the spinning map marker and the adapter's
 * check animations together.
 */
package jp.co.selsato.jrqapp.view;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CheckInPointAdapter;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.CheckinStation;

/**
 * チェックイン情報詳細ポップアップ
 */
public class CheckinPointDetailView2 extends RelativeLayout {

	CheckinStation pointDetail;
	/**
	 * Width of the title background bitmap, which onMeasure reports as this view's own width.
	 */
	int measuredWidth;
	/**
	 * Sum of the title and body background heights; a 100 px title and an 800 px body give 900.
	 */
	int measuredHeight;
	/**
	 * Kept after construction so that the animation methods can reach the list's check animations.
	 */
	CheckInPointAdapter campaignAdapter;
	
	public CheckinPointDetailView2(Context context, FragmentManager fragmentManager, CheckinStation pointDetail) {
		super(context);
		
		this.pointDetail = pointDetail;
		
		LayoutInflater.from(context).inflate(R.layout.dialog_checkin_point_detail, this);
		
		Bitmap titleBitmap = BitmapUtils.loadAssetFit(context, "checkin/popup/camdetail_title_back.png", 0);
		View titleView = findViewById(R.id.dialog_checkin_point_detail_title_fl);
		titleView.setBackground(new BitmapDrawable(getResources(), titleBitmap));
		LayoutUtil.setSize(titleView, titleBitmap.getWidth(), titleBitmap.getHeight());
		// Each section is resized to exactly its background bitmap, so these dimensions are the
		// space the popup occupies.
		measuredWidth = titleBitmap.getWidth();
		measuredHeight = titleBitmap.getHeight();

		Bitmap bodyBitmap = BitmapUtils.loadAssetFit(context, "checkin/popup/camdetail_body_back.png", 0);
		View bodyView = findViewById(R.id.dialog_checkin_point_detail_body_rl);
		bodyView.setBackground(new BitmapDrawable(getResources(), bodyBitmap));
		LayoutUtil.setSize(bodyView, bodyBitmap.getWidth(), bodyBitmap.getHeight());
		measuredHeight += bodyBitmap.getHeight();

		// タイトル;
		TextView nameText = (TextView) findViewById(R.id.dialog_checkin_point_detail_title_tv);
		nameText.setText(pointDetail.name);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(32));
		LayoutUtil.setMargins(nameText, 0, 0, 0, 27);
		// After the base size is applied, the name is refitted to 70% of the title width; a 600 px
		// wide title gives a limit of (int)(600*0.7) = 420 px.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.fitTextSize(nameText, pointDetail.name, (int)(measuredWidth*0.7)));

		// 本文
		// 地図;
		findViewById(R.id.dialog_checkin_point_detail_body_map_image_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(context, "checkin/map/map_illust.png", 0)));
		LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_point_detail_body_checkin_fl), 0, 40, 0, 40);

		// チェックインしました;
		TextView checkText = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_already_checkin_tv);
		checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(28));
		checkText.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
		checkText.setText("チェックインしました！");
		checkText.setVisibility(View.VISIBLE);

		LayoutUtil.setMargins(findViewById(R.id.dialog_checkin_point_detail_body_border_view), 25, 0, 25, 0);
		View campaignTitleView = findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_fl);
		campaignTitleView.setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(getContext(), "checkin/map/camlist_label.png", 0)));
		LayoutUtil.setMargins(campaignTitleView, 0, 30, 0, 0);

		TextView campaignTitleText = (TextView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_title_tv);
		campaignTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledTextSize(18));
		campaignTitleText.setText("チェックインしたキャンペーン");

		// チェックイン済みキャンペーンリスト;
		ListView campaignListView = (ListView) findViewById(R.id.dialog_checkin_point_detail_body_campaign_lv);
		LayoutUtil.setMargins(campaignListView, 70, 30, 70, 50);
		campaignAdapter = new CheckInPointAdapter(getContext(), pointDetail.campaigns);
		campaignListView.setAdapter(campaignAdapter);

	}
	
	/**
	 * stopAnimations stops the marker spin and resets the check animations. startAnimations starts
	 * the spin at 1.6 and starts the check animations.
	 */
	public void stopAnimations() {
		((CheckinSpinMarkerView) findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv)).stopSpin();
		
		if(campaignAdapter != null) 
			campaignAdapter.resetCheckAnimations();
	}
	
	public void startAnimations() {
		((CheckinSpinMarkerView) findViewById(R.id.dialog_checkin_point_detail_body_map_image_iv)).startSpin(1.6f);
		campaignAdapter.startCheckAnimations();
	}

	/**
	 * super.onMeasure still measures the children. The view's own size is then overwritten with
	 * the bitmap-derived totals, so the parent's width and height specs have no effect on it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
}
