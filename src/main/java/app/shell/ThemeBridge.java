/*
 * JavaScript-callable theme setter: only "light" or "dark" pass, and any other value is silently
 * ignored.
 */
package app.shell;

import android.webkit.JavascriptInterface;

import app.granite.learning.MainActivity;

public final class ThemeBridge {
  public final MainActivity activity;

  public ThemeBridge(final MainActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public void setTheme(final String theme) {
    if (!"light".equals(theme) && !"dark".equals(theme)) return;
    // Bridge calls arrive off the UI thread, so the work is posted with runOnUiThread.
    activity.runOnUiThread(new ThemeApplier(this, theme));
  }
}
