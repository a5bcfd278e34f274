/*
 * Builds the stamp-duplicate view by inflating its layout into itself and handing the child views
 * to the parent class's fields. The constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout once and then fires that notifier,
 * which calls onViewChanged to look up each child by id and finally run applyLayout. createView
 * runs this sequence for callers that build the view in code rather than from XML.
 */
package jp.co.selsato.jrqapp.view.stampduplicate;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.selsato.jrqapp.R;

public final class StampDuplicateLayout extends StampDuplicateView implements OnViewChangedListener, HasViews {

	private boolean inflated = false;
	/**
	 * Only listeners registered while this notifier was swapped in, which here is just this view,
	 * receive its notifications.
	 */
	private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();
	public static StampDuplicateView createView(Context context) {
		StampDuplicateLayout view = new StampDuplicateLayout(context);
		// Nothing else triggers inflation for a view built in code, so skipping this call leaves
		// every child field null.
		view.onFinishInflate();
		return view;
	}
	public StampDuplicateLayout(Context context) {
		super(context);
		attachPresenter();
	}

	// Registers this view as listener on its own notifier, then restores the previous one
	private void attachPresenter() {
		// Swapping in and then restoring the previous notifier keeps this registration off
		// whatever notifier is globally current.
		OnViewChangedNotifier before = OnViewChangedNotifier.replaceNotifier(presenter);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(before);
	}

	@Override public void onViewChanged(HasViews finder) {
		this.upperFrame = finder.internalFindViewById(R.id.upper_frame);
		this.stampImage = finder.internalFindViewById(R.id.stamp_info_duplicate_stamp_iv);
		this.stampNameText = finder.internalFindViewById(R.id.stamp_info_duplicate_stamp_name_tv);
		this.countFrame = finder.internalFindViewById(R.id.stamp_info_duplicate_count_frame);
		this.countTitleText = finder.internalFindViewById(R.id.stamp_info_duplicate_count_title_tv);
		this.countText = finder.internalFindViewById(R.id.stamp_info_duplicate_count_tv);
		this.maxCountText = finder.internalFindViewById(R.id.stamp_info_duplicate_count_max_tv);
		this.lowerFrame = finder.internalFindViewById(R.id.lower_frame);
		this.descriptionText = finder.internalFindViewById(R.id.stamp_info_duplicate_description_tv);
		this.infoIcon = finder.internalFindViewById(R.id.stamp_info_duplicate_info_iv);
		// Runs only after every field is assigned, because applyLayout reads most of them.
		applyLayout();
	}

	/**
	 * Searches this view's own subtree, which is where the layout was inflated.
	 */
	@Override public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override public void onFinishInflate() {
		// The flag ensures inflation and notification happen once even if onFinishInflate is
		// called again.
		if (!inflated) {
			inflated = true;
			RelativeLayout.inflate(getContext(), R.layout.view_stamp_info_duplicate, this);
			presenter.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}
}
