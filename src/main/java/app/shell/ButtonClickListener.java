/*
 * One dialog click listener whose kind picks the action: kinds 0 and 2 finish, kind 1 recreates
 * the WebView and loads the index page, kind 3 reloads it, and any other kind finishes.
 */
package app.shell;

import android.content.DialogInterface;

import app.granite.learning.MainActivity;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object target;

  /**
   * Kinds 0 to 3 require an AppWebViewClient target and any other kind requires a MainActivity;
   * otherwise the cast in onClick fails.
   */
  public ButtonClickListener(final Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(final DialogInterface d, final int which) {
    switch (kind) {
      case 0:
        ((AppWebViewClient) target).activity.finish();
        break;
      case 1: {
        final MainActivity activity = ((AppWebViewClient) target).activity;
        activity.createWebView();
        activity.webView.loadUrl(
            "https://appassets.androidplatform.net/assets/www/index.html");
        break;
      }
      case 2:
        ((AppWebViewClient) target).activity.finish();
        break;
      case 3:
        ((AppWebViewClient) target).activity.webView.loadUrl(
            "https://appassets.androidplatform.net/assets/www/index.html");
        break;
      default:
        ((MainActivity) target).finish();
        break;
    }
  }
}
