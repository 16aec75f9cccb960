/*
 * Forwards each system back invocation to the held activity's handleBackPress and keeps no state
 * beyond that activity reference.
 */
package app.shell;

import android.window.OnBackInvokedCallback;

import app.granite.learning.MainActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {
  public final MainActivity activity;

  public BackInvokeCallback(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBackInvoked() {
    activity.handleBackPress();
  }
}
