/*
 * Registers a BackInvokeCallback with a dispatcher at default priority, so system back gestures
 * reach the activity's handleBackPress.
 */
package app.shell;

import android.window.OnBackInvokedDispatcher;

public abstract class BackDispatch {
  public static void registerBackCallback(
      final OnBackInvokedDispatcher dispatcher,
      final BackInvokeCallback callback) {
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
  }
}
