/*
 * The app's start. It lays the window out edge to edge, builds the WebView that shows the bundled
 * web app in rootLayout, joins the shell's clients and bridges to it and loads the index page. The
 * static helpers answer the WebView's requests for bundled files.
 */
package app.granite.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.shell.AppUrls;
import app.shell.AppWebViewClient;
import app.shell.BackDispatch;
import app.shell.BackInvokeCallback;
import app.shell.ExitConfirmCallback;
import app.shell.FileChooserClient;
import app.shell.SessionBridge;
import app.shell.SessionStore;
import app.shell.SystemBarContrast;
import app.shell.ThemeBridge;
import app.shell.WindowInsetsHelper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity {
  // The page answers true when it handled back itself.
  private static final String BACK_SCRIPT =
      "typeof window.onNativeBack === 'function' && window.onNativeBack() === true";

  // Bridges read these off the UI thread.
  public volatile boolean alive;
  public volatile boolean destroyed;
  public WebView webView;
  public FrameLayout rootLayout;
  public boolean nativeBackPending;
  public Dialog dialog;
  public ValueCallback<Uri[]> fileChooserCallback;
  public SessionStore preferenceStore;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootLayout = new FrameLayout(this);
    // The mascot shows while the WebView is hidden.
    final ImageView mascot = new ImageView(this);
    mascot.setImageResource(R.drawable.granite_mascot);
    rootLayout.addView(mascot, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    setContentView(rootLayout);
    // After setContentView, which reads the theme's contrast flags into the window.
    final Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      SystemBarContrast.disableStatusBarContrast(window);
      SystemBarContrast.disableNavigationBarContrast(window);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowInsetsHelper.disableFitsSystemWindows(window);
    applySystemBars();
    preferenceStore = new SessionStore(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      BackDispatch.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokeCallback(this));
    }
    createWebView();
    webView.loadUrl("https://appassets.androidplatform.net/assets/www/index.html");
  }

  // The WebView stays hidden until AppWebViewClient.onPageCommitVisible shows the index page.
  public void createWebView() {
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new SessionBridge(this), "SessionBridge");
    webView.addJavascriptInterface(new ThemeBridge(this), "ThemeBridge");
    webView.setWebViewClient(new AppWebViewClient(this));
    webView.setWebChromeClient(new FileChooserClient(this));
    webView.setVisibility(View.INVISIBLE);
    rootLayout.addView(webView);
  }

  // Below API 33 the system back press arrives here instead of BackInvokeCallback.
  @Override
  public void onBackPressed() {
    handleBackPress();
  }

  // The page is asked once at a time; ExitConfirmCallback clears nativeBackPending.
  public void handleBackPress() {
    if (destroyed || webView == null || nativeBackPending) return;
    nativeBackPending = true;
    webView.evaluateJavascript(BACK_SCRIPT, new ExitConfirmCallback(this));
  }

  // Dark bar icons for the light theme, light ones for the dark theme saved by ThemeApplier.
  public void applySystemBars() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
    final boolean dark = "dark".equals(
        getSharedPreferences("appearance", Context.MODE_PRIVATE).getString("theme", "light"));
    WindowInsetsHelper.applySystemBarsAppearance(getWindow().getInsetsController(), dark ? 0
        : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 4101) deliverFileChooserResult(resultCode == RESULT_OK ? data : null);
  }

  // Hands the picked file(s), or null, to the parked callback once.
  public void deliverFileChooserResult(final Intent data) {
    final ValueCallback<Uri[]> callback = fileChooserCallback;
    if (callback == null) return;
    fileChooserCallback = null;
    Uri[] result = null;
    final ClipData clip = data == null ? null : data.getClipData();
    if (clip != null) {
      result = new Uri[clip.getItemCount()];
      for (int i = 0; i < result.length; i++) result[i] = clip.getItemAt(i).getUri();
    } else if (data != null && data.getData() != null) {
      result = new Uri[] {data.getData()};
    }
    callback.onReceiveValue(result);
  }

  @Override
  protected void onDestroy() {
    destroyed = true;
    deliverFileChooserResult(null);
    if (webView != null) webView.destroy();
    super.onDestroy();
  }

  // Any HTTPS URL on the app asset host and default port; AppWebViewClient checks the path.
  public static boolean isAppAssetUrl(final Uri uri) {
    try {
      return AppUrls.matchesHttpsHost(new URI(uri.toString()), "appassets.androidplatform.net");
    } catch (final URISyntaxException | NullPointerException invalid) {
      return false;
    }
  }

  public static WebResourceResponse createPlainResponse(final int status, final String reason) {
    return new WebResourceResponse("text/plain", "UTF-8", status, reason, securityHeaders(),
        new ByteArrayInputStream(reason.getBytes(StandardCharsets.UTF_8)));
  }

  public static String guessMimeType(final String path) {
    final String name = path.toLowerCase(Locale.ROOT);
    switch (name.substring(name.lastIndexOf('.') + 1)) {
      case "html": return "text/html";
      case "js": case "mjs": return "text/javascript";
      case "css": return "text/css";
      case "json": case "map": return "application/json";
      case "txt": return "text/plain";
      case "svg": return "image/svg+xml";
      case "png": return "image/png";
      case "jpg": case "jpeg": return "image/jpeg";
      case "gif": return "image/gif";
      case "webp": return "image/webp";
      case "ico": return "image/x-icon";
      case "woff2": return "font/woff2";
      case "wasm": return "application/wasm";
      default: return "application/octet-stream";
    }
  }

  public static Map<String, String> securityHeaders() {
    final Map<String, String> headers = new HashMap<>();
    headers.put("X-Content-Type-Options", "nosniff");
    headers.put("Referrer-Policy", "no-referrer");
    headers.put("Content-Security-Policy", "object-src 'none'; base-uri 'self'; frame-ancestors 'none'");
    return headers;
  }
}
