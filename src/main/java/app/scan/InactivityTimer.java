/*
 * Finishes an activity after 300 seconds without activity. Construction starts the countdown. Each
 * onActivity call cancels the pending finish and schedules a new 300-second one on a single daemon
 * thread. shutdown cancels the pending finish and stops the executor.
 */
package app.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

  private final Activity activity;
  private final ScheduledExecutorService executor;
  private ScheduledFuture<?> inactivityFuture = null;

  public InactivityTimer(Activity activity) {
    this.activity = activity;
    // One thread serves every scheduled finish, and onActivity cancels before scheduling, so at
    // most one finish is pending.
    executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    onActivity();
  }

  public void onActivity() {
    cancel();
    inactivityFuture = executor.schedule(new FinishListener(activity),
                                         300L,
                                         TimeUnit.SECONDS);
  }

  private void cancel() {
    if (inactivityFuture != null) {
      // Passing true interrupts the finish if it is already running.
      inactivityFuture.cancel(true);
      inactivityFuture = null;
    }
  }

  public void shutdown() {
    cancel();
    // After this, a later onActivity call makes schedule throw RejectedExecutionException, so
    // shutdown must be the last call.
    executor.shutdown();
  }

  /**
   * Creates daemon threads so a pending timeout does not keep the process alive.
   */
  private static final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      return thread;
    }
  }
}
