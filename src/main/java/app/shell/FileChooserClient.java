/*
 * Handles web file inputs by launching the system document picker. The page's accept list is
 * turned into a MIME filter, and the WebView callback is parked on activity.fileChooserCallback
 * until a result is delivered. Save mode, or a page outside the app assets, gets null at once.
 */
package app.shell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import app.granite.learning.MainActivity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class FileChooserClient extends WebChromeClient {
  public final MainActivity activity;

  public FileChooserClient(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onShowFileChooser(
      final WebView webView,
      final ValueCallback<Uri[]> callback,
      final FileChooserParams params) {
    // Перед новым выбором завершаем предыдущий запрос.
    activity.deliverFileChooserResult(null);
    // Returning true after delivering null tells the WebView the request is handled, so no
    // fallback chooser appears.
    if (params.getMode() == FileChooserParams.MODE_SAVE
        || !MainActivity.isAppAssetUrl(Uri.parse(webView.getUrl() == null ? "" : webView.getUrl()))) {
      callback.onReceiveValue(null);
      return true;
    }
    activity.fileChooserCallback = callback;
    final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    final String[] accept = params.getAcceptTypes();
    final Set<String> mimeTypes = new LinkedHashSet<>();
    if (accept != null) {
      for (final String part : accept) {
        for (final String item : part.split(",")) {
          final String value = item.trim().toLowerCase(Locale.ROOT);
          final String mime;
          switch (value) {
            case ".pdf": mime = "application/pdf"; break;
            case ".docx": mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; break;
            case ".txt": mime = "text/plain"; break;
            case ".md":
            case ".markdown": mime = "text/markdown"; mimeTypes.add("text/plain"); break;
            case ".zip": mime = "application/zip"; mimeTypes.add("application/x-zip-compressed"); break;
            // Unknown extensions such as ".rtf" contain no slash and are dropped by the check
            // below.
            default: mime = value;
          }
          // Оставляем только конкретные MIME-типы.
          if (mime.contains("/") && !mime.equals("*/*")) mimeTypes.add(mime);
        }
      }
    }
    // When nothing specific is left, the picker opens unfiltered.
    if (mimeTypes.isEmpty()) mimeTypes.add("*/*");
    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
    intent.putExtra(
        Intent.EXTRA_ALLOW_MULTIPLE,
        params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
    // Разрешаем чтение выбранных файлов.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      activity.startActivityForResult(intent, 4101);
    } catch (final ActivityNotFoundException ignored) {
      // With no picker app, the callback parked above is handed to deliverFileChooserResult with
      // null before the user is told.
      activity.deliverFileChooserResult(null);
      Toast.makeText(activity, "На устройстве нет приложения для выбора файлов", Toast.LENGTH_LONG).show();
    }
    return true;
  }
}
