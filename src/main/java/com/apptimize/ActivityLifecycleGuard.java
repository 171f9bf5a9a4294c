/*
 * Wraps an ActivityCallback so that both handle overloads are skipped while the
 * ApptimizeStateStore reports itself disabled. When a call does go through, the guard is checked
 * again afterwards, and Diagnostics.reportDisabled runs if the delegate's work left the store
 * disabled.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleGuard
  implements ActivityCallback {
  /**
   * A null guard is allowed and means every call is forwarded to the delegate.
   */
  public ActivityLifecycleGuard(ApptimizeStateStore guard, ActivityCallback delegate) {
    this.guard = guard;
    this.delegate = delegate;
  }

  @Override
  public void handle() {
    if ((this.guard != null) && (this.guard.isDisabled())) {
      return;
    }
    this.delegate.handle();
    // This second check sees only a change made during the delegate call, because a store that was
    // disabled beforehand returned early.
    if ((this.guard != null) && (this.guard.isDisabled())) {
      Diagnostics.reportDisabled();
    }
  }

  @Override
  public void handle(Activity activity) {
    if ((this.guard != null) && (this.guard.isDisabled())) {
      return;
    }
    this.delegate.handle(activity);
    if ((this.guard != null) && (this.guard.isDisabled())) {
      Diagnostics.reportDisabled();
    }
  }

  private final ApptimizeStateStore guard;
  private final ActivityCallback delegate;
}
