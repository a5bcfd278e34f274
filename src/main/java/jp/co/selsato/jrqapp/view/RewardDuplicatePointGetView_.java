/*
 * Adds view binding to RewardMessageView. The first onFinishInflate inflates
 * view_reward_duplicate_point_get into this view, and the notifier then calls onViewChanged, which
 * binds messageText and applies the text style.
 */
package jp.co.selsato.jrqapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import jp.co.selsato.jrqapp.R;

public final class RewardDuplicatePointGetView_ extends RewardMessageView implements HasViews, OnViewChangedListener {
  private boolean initialized = false;
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  public RewardDuplicatePointGetView_(Context context, AttributeSet attrs) {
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
    messageText = finder.internalFindViewById(R.id.duplicate_point_get_tv);
    applyTextStyle();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    // The initialized flag makes inflation and binding happen only once.
    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.view_reward_duplicate_point_get, this);
      viewInjector.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
