/*
 * A request as the WebView hands it to AppWebViewClient.
 */
package app.granite.learning;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.HashMap;
import java.util.Map;

final class WebRequest implements WebResourceRequest {
  private final String method;
  private final String url;
  private final boolean mainFrame;

  WebRequest(final String method, final String url, final boolean mainFrame) {
    this.method = method;
    this.url = url;
    this.mainFrame = mainFrame;
  }

  @Override
  public Uri getUrl() {
    // Parsed again on each call, so a null URL only fails when the client reads it, with Uri.parse
    // throwing NullPointerException.
    return Uri.parse(url);
  }

  @Override
  public boolean isForMainFrame() {
    return mainFrame;
  }

  @Override
  public boolean isRedirect() {
    // Every request looks like a first request made without a user gesture.
    return false;
  }

  @Override
  public boolean hasGesture() {
    return false;
  }

  @Override
  public String getMethod() {
    return method;
  }

  @Override
  public Map<String, String> getRequestHeaders() {
    // A new empty map on each call, so no request carries headers.
    return new HashMap<>();
  }
}
