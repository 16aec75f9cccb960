/*
 * The app's start: Robolectric is the Android host. It registers the key store stand-in,
 * launches MainActivity, then plays the WebView's part once, asking the activity's WebViewClient
 * for the index page it loaded, and prints what came back. Run: mvn -q test -Dtest=Launch
 */
package app.granite.learning;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import device.AndroidKeyStoreProvider;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public final class Launch {
  static ActivityController<MainActivity> launch() {
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
    // Robolectric ignores the manifest's android:enableOnBackInvokedCallback.
    ShadowApplication.setEnableOnBackInvokedCallback(true);
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  @Test
  public void start() throws Exception {
    final MainActivity activity = launch().get();
    final String url = activity.webView.getUrl();
    final WebResourceResponse page = shadowOf(activity.webView).getWebViewClient()
        .shouldInterceptRequest(activity.webView, new WebRequest("GET", url, true));
    System.out.println("MainActivity loaded " + url + "\n" + page.getStatusCode() + " "
        + page.getReasonPhrase() + ", " + page.getMimeType() + "; charset=" + page.getEncoding()
        + "\n" + new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
  }
}
