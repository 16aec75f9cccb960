/*
 * Decides what a back press does once a string result arrives. A "true" value ends it; otherwise
 * WebView history is walked back first, and only then does an exit dialog appear, which finishes
 * the activity via ButtonClickListener kind 4.
 */
package app.shell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.ValueCallback;

import app.granite.learning.MainActivity;

public final class ExitConfirmCallback implements ValueCallback<String> {
  public final MainActivity activity;

  public ExitConfirmCallback(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(final String result) {
    // Cleared before any early return, so the next back press can start a new check.
    activity.nativeBackPending = false;
    if (activity.destroyed || "true".equals(result)) {
      return;
    }
    if (activity.webView.canGoBack()) {
      // Сначала возвращаемся по истории WebView.
      activity.webView.goBack();
      return;
    }
    if (activity.dialog == null || !activity.dialog.isShowing()) {
      activity.dialog = new AlertDialog.Builder(activity)
          .setTitle("Выйти из Granite?")
          .setMessage("Вы сможете продолжить обучение при следующем запуске.")
          .setNegativeButton("Остаться", null)
          .setPositiveButton("Выйти", new ButtonClickListener(activity, 4))
          .show();
    }
  }
}
