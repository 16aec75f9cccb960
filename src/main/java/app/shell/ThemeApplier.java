/*
 * Runnable posted to the UI thread. While the activity is live and showing an app asset page, it
 * saves the chosen theme and reapplies the system bar styling.
 */
package app.shell;

import android.content.Context;
import android.net.Uri;

import app.granite.learning.MainActivity;

public final class ThemeApplier implements Runnable {
  public final ThemeBridge bridge;
  public final String theme;

  public ThemeApplier(final ThemeBridge bridge, final String theme) {
    this.bridge = bridge;
    this.theme = theme;
  }

  @Override
  public void run() {
    final MainActivity activity = bridge.activity;
    // webView is null after a render process crash, so that check must come before getUrl.
    if (activity.destroyed || activity.webView == null || !MainActivity.isAppAssetUrl(
        Uri.parse(activity.webView.getUrl() == null ? "" : activity.webView.getUrl()))) return;
    // Сохраняем выбранную тему в настройках приложения.
    activity.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        .edit().putString("theme", theme).apply();
    // Обновляем системные панели под новую тему.
    activity.applySystemBars();
  }
}
