/*
 * URL checks shared by the WebView callbacks: one matches the exact HTTPS index page on the app
 * asset host, the other matches an HTTPS host on the default port. Both return false rather than
 * throw.
 */
package app.shell;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class AppUrls {
  public static boolean isAppIndexUrl(final String url) {
    try {
      final URI uri = new URI(url);
      // Only the raw path is compared, so a query or fragment on index.html still passes.
      return matchesHttpsHost(uri, "appassets.androidplatform.net")
          && "/assets/www/index.html".equals(uri.getRawPath());
    } catch (final URISyntaxException | NullPointerException invalid) {
      // Отклоняем не URI вместо аварийного завершения во время обратного вызова WebView.
      return false;
    }
  }

  public static boolean matchesHttpsHost(final URI uri, final String host) {
    // A URI without an explicit port has port -1; URIs with user info are rejected.
    return "https".equalsIgnoreCase(uri.getScheme())
        && host.equalsIgnoreCase(uri.getHost())
        && (uri.getPort() == -1 || uri.getPort() == 443)
        && uri.getRawUserInfo() == null;
  }
}
