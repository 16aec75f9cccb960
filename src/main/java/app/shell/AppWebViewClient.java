/*
 * Confines the WebView to the bundled app. Listed subresource calls to api.example go to the
 * network; every other request must be a GET or HEAD for a file under assets/www, served from the
 * APK. Navigations may land only on the index page, and other HTTPS links open in an external app.
 * A render crash or main-frame error raises a dialog whose buttons act through ButtonClickListener
 * kinds 0 to 3.
 */
package app.shell;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.granite.learning.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public final class AppWebViewClient extends WebViewClient {
  public final MainActivity activity;

  public AppWebViewClient(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    // Мост доступен только на одной загруженной штатной странице приложения.
    activity.alive = AppUrls.isAppIndexUrl(url);
  }

  @Override
  public void onPageCommitVisible(final WebView view, final String url) {
    // Visibility is only ever switched on here, and only for the index page.
    if (!activity.destroyed && AppUrls.isAppIndexUrl(url)) view.setVisibility(View.VISIBLE);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
    final Uri uri = request.getUrl();
    if (!request.isForMainFrame()) {
      // A string java.net.URI cannot parse leaves target null, so the request is treated as
      // non-API and falls through to the asset rules below.
      URI target;
      try {
        target = new URI(uri.toString());
      } catch (final URISyntaxException | NullPointerException invalid) {
        target = null;
      }
      // A request counts as API only for HTTPS api.example on the default port, without user info
      // or fragment. Query strings are outside the raw path, so "/api/config?x=1" still matches.
      final boolean isApiRequest = target != null
          && AppUrls.matchesHttpsHost(target, "api.example")
          && target.getRawFragment() == null && target.getRawPath() != null;
      // String.matches must cover the whole path, and ids must be lowercase hex UUIDs:
      // "/api/courses/<id>/revisions" passes, while a trailing slash or an uppercase id fails.
      final boolean readOnlyApi = isApiRequest && target.getRawPath().matches(
          "/api/(config|learning-preferences|auth/me|admin/(stats|courses|users(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + ")?)|recycle-bin|courses(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "(/revisions)?)?|course-jobs(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + ")?|learning-routes(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + ")?|material/chapter-segmentation/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "|graphs/jobs/[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12})");
      // These are the paths POST may reach. For example, "/api/course-jobs/<id>/resume" matches,
      // but "/api/course-jobs/<id>" alone does not, since the action suffix is required.
      boolean stateChangingApi = isApiRequest && target.getRawPath().matches(
          "/api/(auth/(register|login|logout|password|analytics|generation-recovery)"
          + "|admin/users/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "(/quota-reset)?|learning-preferences|llm/chat|courses(/generate|/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "(/(delete|edit|restore))?)?|course-jobs(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "/(dismiss|resume|regenerate|delete))?"
          + "|recycle-bin/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}/restore"
          + "|learning-routes(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"
          + "/(cancel|resume))?|material/(chapter-tools|chapter-segmentation/"
          + "(plan|step))|context/(course|material)"
          + "|graphs/(semantic|jobs(/"
          + "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}/cancel)?)"
          + "|ocr/page|events)");
      // POST на сам список курсов не пропускается.
      if (isApiRequest && "/api/courses".equals(target.getRawPath())) {
        // Bare "/api/courses" matches through the optional courses group above; GET there still
        // passes via readOnlyApi.
        stateChangingApi = false;
      }
      // Разрешённые запросы к API уходят в сеть без перехвата.
      if ("GET".equals(request.getMethod()) && readOnlyApi
          || "POST".equals(request.getMethod()) && stateChangingApi
          || "OPTIONS".equals(request.getMethod()) && (readOnlyApi || stateChangingApi)) {
        // Null hands the request to the WebView's own network stack. OPTIONS is allowed for any
        // path in either list, while PUT, DELETE or an unlisted path falls through and is answered
        // 403 below.
        return null;
      }
    }
    // Main-frame requests skip the API block entirely, so they never reach the network through the
    // API lists.
    if (!MainActivity.isAppAssetUrl(uri))
      return MainActivity.createPlainResponse(403, "Forbidden");
    // Главный фрейм может быть только главной страницей приложения.
    if (request.isForMainFrame() && !AppUrls.isAppIndexUrl(uri.toString()))
      return MainActivity.createPlainResponse(403, "Forbidden");
    if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod()))
      return MainActivity.createPlainResponse(405, "Method Not Allowed");
    final String path = uri.getPath();
    // These checks run on the decoded path from uri.getPath() and reject bad names before any
    // asset is opened.
    if (path == null || !path.startsWith("/assets/www/")
        || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0 || path.indexOf('%') >= 0)
      return MainActivity.createPlainResponse(404, "Not Found");
    for (final String segment : path.split("/")) {
      // Сегменты "." и ".." запрещены.
      if ("..".equals(segment) || ".".equals(segment))
        return MainActivity.createPlainResponse(403, "Forbidden");
    }
    // AssetManager names are relative to the assets root, so "/assets/www/app.js" becomes
    // "www/app.js".
    final String assetPath = path.substring("/assets/".length());
    try {
      InputStream input = activity.getAssets().open(assetPath);
      // HEAD still opens the file, so a missing asset yields 404, and then an empty body is
      // swapped in.
      if ("HEAD".equals(request.getMethod())) {
        input.close();
        input = new ByteArrayInputStream(new byte[0]);
      }
      final String mimeType = MainActivity.guessMimeType(assetPath);
      final String encoding = mimeType.startsWith("text/")
          || mimeType.contains("javascript") || mimeType.contains("json")
          || mimeType.contains("svg+xml") ? "UTF-8" : null;
      return new WebResourceResponse(
          mimeType, encoding, 200, "OK", MainActivity.securityHeaders(), input);
    } catch (final IOException missing) {
      // Отсутствующий файл отдаётся как 404.
      return MainActivity.createPlainResponse(404, "Not Found");
    }
  }

  @Override
  public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
    // Returning true tells the WebView the crash is handled, so the app process keeps running; if
    // the activity is already destroyed, no dialog is shown.
    if (activity.destroyed) return true;
    // Teardown order: the pending file chooser is resolved with null, the view is detached and
    // destroyed, and references are cleared, so later code such as ThemeApplier sees webView as
    // null.
    activity.deliverFileChooserResult(null);
    activity.rootLayout.removeView(view);
    view.destroy();
    activity.webView = null;
    activity.nativeBackPending = false;
    // The dialog cannot be dismissed, so the user must pick: kind 0 finishes, kind 1 builds a new
    // WebView and reloads the index page.
    new AlertDialog.Builder(activity)
        .setTitle("Открыть Granite заново?")
        .setMessage("Системный компонент показа приложения был остановлен.")
        .setCancelable(false)
        .setNegativeButton("Закрыть", new ButtonClickListener(this, 0))
        .setPositiveButton("Открыть", new ButtonClickListener(this, 1))
        .show();
    // Сбой процесса отрисовки обработан приложением.
    return true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    final Uri uri = request.getUrl();
    // Returning true cancels the WebView navigation, so within app assets only the index page may
    // load.
    if (MainActivity.isAppAssetUrl(uri))
      // Внутри приложения разрешена только главная страница.
      return !AppUrls.isAppIndexUrl(uri.toString());
    // Гиперссылка документа покидает изолированный WebView только по HTTPS.
    if (request.isForMainFrame() && "https".equalsIgnoreCase(uri.getScheme())
        && uri.getHost() != null) {
      try {
        activity.startActivity(
            new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
      } catch (final ActivityNotFoundException unsupported) {
        Toast.makeText(
                activity, "Не найден браузер для открытия ссылки", Toast.LENGTH_SHORT)
            .show();
      }
    }
    // This always returns true, so the WebView never follows external links itself; non-HTTPS or
    // subframe links are simply dropped.
    return true;
  }

  @Override
  public void onReceivedError(
      final WebView view,
      final WebResourceRequest request,
      final WebResourceError error) {
    // Subresource errors are ignored; kind 2 closes the activity and kind 3 reloads the index page
    // in the existing WebView.
    if (!request.isForMainFrame() || activity.destroyed) return;
    new AlertDialog.Builder(activity)
        .setTitle("Не удалось открыть Granite")
        .setMessage("Попробуйте открыть локальный интерфейс ещё раз.")
        .setNegativeButton("Закрыть", new ButtonClickListener(this, 2))
        .setPositiveButton("Повторить", new ButtonClickListener(this, 3))
        .show();
  }
}
