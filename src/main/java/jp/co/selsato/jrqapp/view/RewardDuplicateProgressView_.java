/*
 * Adds view binding to StampProgressLayout. The first onFinishInflate inflates
 * view_reward_duplicate_progress into this view, and the notifier then calls onViewChanged, which
 * binds the stamp row, train icon, description text and background frame and calls applyStyle.
 * Those fields stay null until inflation finishes.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import jp.co.selsato.jrqapp.R;

public final class RewardDuplicateProgressView_ extends StampProgressLayout implements HasViews, OnViewChangedListener {
  private boolean initialized = false;
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  public RewardDuplicateProgressView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    injectViews();
  }

  /**
   * Registers this view with its own notifier by swapping it in as the current notifier and then
   * restoring the previous one, so other views' registrations are not affected.
   */
  private void injectViews() {
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewInjector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previous);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    stampRow = finder.internalFindViewById(R.id.duplicate_progress_ll);
    trainIcon = finder.internalFindViewById(R.id.duplicate_train_iv);
    descriptionText = finder.internalFindViewById(R.id.duplicate_tv);
    bloomFrame = finder.internalFindViewById(R.id.background_layout);
    applyStyle();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    // The initialized flag makes inflation and binding happen only once per view.
    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.view_reward_duplicate_progress, this);
      viewInjector.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
