/*
 * One test a job of JOBS.md, then the rules the jobs rest on, through MainActivity as Launch starts
 * it. Robolectric's WebView runs no page, so the tests call the client, chrome client, bridges and
 * callbacks the activity set, as the WebView would.
 */
package app.granite.learning;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.shell.AppUrls;
import app.shell.FileChooserClient;
import app.shell.SessionBridge;
import app.shell.ThemeBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh activity from Launch.launch through start, then drives it by hand. The
 * helpers reach the registered clients and bridges through Robolectric's WebView shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Same URL that onCreate loads. Tests build variants of it with replace, and compare the
   * shadow's last loaded URL against it.
   */
  static final String INDEX = "https://appassets.androidplatform.net/assets/www/index.html";
  /**
   * 34 characters using lowercase letters, digits, '-' and '_'. That length lies between the 31
   * refused and the 128 accepted in sessionRefusesBadTokensAndErasesDamagedValue.
   */
  static final String TOKEN = "abcdefghijklmnopqrstuvwxyz012345-_";

  ActivityController<MainActivity> controller;
  MainActivity activity;
  WebView webView;
  /**
   * Each answer from the chrome client is appended here, a null included. So the list size counts
   * the answers and its order follows the calls.
   */
  final List<Uri[]> picked = new ArrayList<>();

  @Before
  public void start() {
    // Launch installs the in-memory key store and runs the activity through setup, so the index
    // load has already been issued when a test begins.
    controller = Launch.launch();
    activity = controller.get();
    // Keeps the first WebView even after a renderer crash replaces activity.webView. client()
    // reads activity.webView each time, so it follows the replacement.
    webView = activity.webView;
  }

  WebViewClient client() {
    return shadowOf(activity.webView).getWebViewClient();
  }

  WebResourceResponse intercept(final String method, final String url, final boolean mainFrame) {
    // A null result means the client leaves the request to the WebView's normal loading, which the
    // API tests read as "allowed". A response means the client answered the request itself.
    return client().shouldInterceptRequest(webView, new WebRequest(method, url, mainFrame));
  }

  SessionBridge session() {
    // Returns the object createWebView registered under that JavaScript name.
    return (SessionBridge) shadowOf(webView).getJavascriptInterface("SessionBridge");
  }

  SharedPreferences prefs(final String name) {
    // Same name and mode that applySystemBars reads for the "appearance" file.
    return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  boolean chooseFile(final int mode, final String... accept) {
    // picked::add stands in for the WebView's ValueCallback. The boolean returned is the chrome
    // client's own answer to the request.
    return shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add,
        new WebChromeClient.FileChooserParams() {
          @Override public int getMode() { return mode; }
          @Override public String[] getAcceptTypes() { return accept; }
          @Override public boolean isCaptureEnabled() { return false; }
          @Override public CharSequence getTitle() { return null; }
          @Override public String getFilenameHint() { return null; }
          // Returning null here means the picker intent the tests inspect must be built by the
          // chrome client, not taken from these params.
          @Override public Intent createIntent() { return null; }
        });
  }

  void pressBack() {
    controller.windowFocusChanged(true);
    final long now = SystemClock.uptimeMillis();
    // A DOWN then UP of KEYCODE_BACK with the same timestamps makes one back press. Launch enabled
    // the back-invoked callback, so on API 33 and later the press goes to the registered
    // dispatcher callback.
    for (final int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(
          new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0));
    }
    // Runs work queued on the main looper, so anything the press posted has happened before the
    // test checks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Clicks a button on the latest AlertDialog. With no dialog shown, the cast gives null and
   * getButton throws NullPointerException.
   */
  static void click(final int button) {
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launchBuildsHiddenWebViewAndLoadsIndex() {
    assertEquals(R.style.Theme_Granite, activity.getApplicationInfo().theme);
    assertFalse(activity.getWindow().isNavigationBarContrastEnforced());
    assertSame(activity.rootLayout, webView.getParent());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(shadowOf(webView).getJavascriptInterface("ThemeBridge") instanceof ThemeBridge);
    assertTrue(shadowOf(webView).getWebChromeClient() instanceof FileChooserClient);
    assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
    // The shadow never calls the client on its own, so the test calls onPageCommitVisible itself
    // to make the WebView visible.
    assertEquals(View.INVISIBLE, webView.getVisibility());
    client().onPageCommitVisible(webView, INDEX);
    assertEquals(View.VISIBLE, webView.getVisibility());
  }

  @Test
  public void bundledFileIsServedWithTypeAndHeaders() throws Exception {
    // A main-frame GET for the index is served from the bundle, with the type from guessMimeType
    // and a UTF-8 encoding.
    final WebResourceResponse page = intercept("GET", INDEX, true);
    assertEquals(200, page.getStatusCode());
    assertEquals("text/html", page.getMimeType());
    assertEquals("UTF-8", page.getEncoding());
    assertEquals("nosniff", page.getResponseHeaders().get("X-Content-Type-Options"));
    assertTrue(new String(page.getData().readAllBytes(), UTF_8).contains("<h1>Granite</h1>"));
  }

  @Test
  public void listedApiCallsPassAndOthersAreForbidden() {
    // GET config and POST auth/login pass through untouched, while a PUT on the same config path
    // is refused with 403.
    assertNull(intercept("GET", "https://api.example/api/config", false));
    assertNull(intercept("POST", "https://api.example/api/auth/login", false));
    assertEquals(403, intercept("PUT", "https://api.example/api/config", false).getStatusCode());
  }

  @Test
  public void linksStayOnIndexOrOpenBrowser() {
    // false keeps the index inside the WebView. For a foreign HTTPS main frame, true means the
    // client handled it by starting an ACTION_VIEW intent.
    assertFalse(client().shouldOverrideUrlLoading(webView, new WebRequest("GET", INDEX, true)));
    assertTrue(client().shouldOverrideUrlLoading(
        webView, new WebRequest("GET", "https://example.org/a", true)));
    final Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.org/a", browser.getDataString());
    // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing resolves
    // the intent. The client is expected to turn that into this toast.
    shadowOf(activity.getApplication()).checkActivities(true);
    client().shouldOverrideUrlLoading(webView, new WebRequest("GET", "https://example.org/a", true));
    assertEquals("Не найден браузер для открытия ссылки", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sessionBridgeSealsTokenOnlyWhileIndexIsLoaded() {
    // Before the client has seen the index page start, the bridge refuses to store anything.
    assertFalse(session().setSession(TOKEN));
    client().onPageStarted(webView, INDEX, null);
    assertTrue(session().setSession(TOKEN));
    final String sealed = prefs("sealed_session").getString("session", "");
    // The stored form is "v1", then two Base64 parts joined by colons, and the plain token appears
    // nowhere in it.
    assertTrue(sealed.matches("v1:[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+") && !sealed.contains(TOKEN));
    assertEquals(TOKEN, session().getSession());
    session().clearSession();
    assertEquals("", session().getSession());
    assertTrue(session().setSession(TOKEN));
    // After the activity is destroyed, the bridge answers an empty string even though a token was
    // stored.
    controller.pause().stop().destroy();
    assertEquals("", session().getSession());
  }

  @Test
  public void themeBridgeSavesChoiceRestylesBarsAndKeepsItForNextLaunch() {
    final ThemeBridge bridge = (ThemeBridge) shadowOf(webView).getJavascriptInterface("ThemeBridge");
    // With no saved theme, the preference defaults to "light", so applySystemBars sets the
    // light-status-bar bit for dark icons.
    assertEquals(APPEARANCE_LIGHT_STATUS_BARS,
        activity.getWindow().getInsetsController().getSystemBarsAppearance() & APPEARANCE_LIGHT_STATUS_BARS);
    bridge.setTheme("dark");
    // An unknown value such as "blue" leaves the saved "dark" unchanged.
    bridge.setTheme("blue");
    assertEquals("dark", prefs("appearance").getString("theme", null));
    assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance());
    // A new launch reads the saved "dark" in onCreate and starts with appearance 0.
    final MainActivity next = Launch.launch().get();
    assertEquals(0, next.getWindow().getInsetsController().getSystemBarsAppearance());
  }

  @Test
  public void backAsksPageThenExitDialogFinishes() {
    pressBack();
    assertTrue(activity.nativeBackPending);
    // evaluateJavascript delivers its result as JSON text, so the page's refusal arrives as the
    // string "false". That answer clears nativeBackPending and, with no history, the exit dialog
    // appears.
    shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
    assertFalse(activity.nativeBackPending);
    click(BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void fileChooserOpensPickerAndDeliversPick() {
    assertTrue(chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, ".pdf"));
    final ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    // 4101 is the request code onActivityResult checks before handing the result on.
    assertEquals(4101, picker.requestCode);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
    assertArrayEquals(new String[] {"application/pdf"},
        picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    final Uri file = Uri.parse("content://docs/1");
    // The result carries only setData and no ClipData, so deliverFileChooserResult takes its
    // single-Uri branch.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    assertArrayEquals(new Uri[] {file}, picked.get(0));
  }

  @Test
  public void rendererCrashAsksThenReopensIndex() {
    // true tells the WebView the crash was handled. The old WebView is destroyed and detached, and
    // the positive button rebuilds it through createWebView and loads the index again.
    assertTrue(client().onRenderProcessGone(webView, null));
    assertTrue(shadowOf(webView).wasDestroyCalled());
    assertNull(webView.getParent());
    click(BUTTON_POSITIVE);
    assertNotSame(webView, activity.webView);
    assertSame(activity.rootLayout, activity.webView.getParent());
    assertEquals(INDEX, shadowOf(activity.webView).getLastLoadedUrl());
  }

  @Test
  public void mainFrameErrorAsksThenReloadsIndex() {
    // Loading another URL first shows that the index was loaded again by the dialog, not left over
    // from launch.
    webView.loadUrl("about:blank");
    client().onReceivedError(webView, new WebRequest("GET", INDEX, true), null);
    click(BUTTON_POSITIVE);
    assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void destroyAnswersPendingChooserAndDestroysWebView() {
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN);
    // onDestroy calls deliverFileChooserResult(null), so the parked chooser gets exactly one null
    // answer.
    controller.pause().stop().destroy();
    assertTrue(activity.destroyed);
    assertEquals(1, picked.size());
    assertNull(picked.get(0));
    assertTrue(shadowOf(webView).wasDestroyCalled());
    // After destroy, the client still reports the crash as handled but shows no dialog.
    assertTrue(client().onRenderProcessGone(webView, null));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  // The rules the jobs rest on.

  @Test
  public void apiListsPassOnlyListedPathsAndMethods() {
    // Lowercase UUID. The same id in uppercase is refused below.
    final String id = "0123abcd-0123-4567-89ab-0123456789ab";
    final String api = "https://api.example/api/";
    assertNull(intercept("GET", api + "courses/" + id + "/revisions", false));
    // A query string is allowed on a listed path.
    assertNull(intercept("GET", api + "courses?page=2", false));
    assertNull(intercept("POST", api + "course-jobs/" + id + "/resume", false));
    // OPTIONS to llm/chat passes, while GET on the same path is refused.
    assertNull(intercept("OPTIONS", api + "llm/chat", false));
    // Each URL breaks one rule: uppercase id, trailing slash, wrong method, http scheme,
    // non-default port, user info or fragment.
    for (final String[] refused : new String[][] {
        {"GET", api + "courses/" + id.toUpperCase()}, {"GET", api + "config/"},
        {"GET", api + "llm/chat"}, {"POST", api + "config"}, {"POST", api + "courses"},
        {"POST", api + "course-jobs/" + id}, {"DELETE", api + "courses/" + id},
        {"GET", "http://api.example/api/config"}, {"GET", "https://api.example:8443/api/config"},
        {"GET", "https://user@api.example/api/config"}, {"GET", api + "config#top"}}) {
      // The URL is the assertion message, so a failure names which request slipped through.
      assertEquals(refused[1], 403, intercept(refused[0], refused[1], false).getStatusCode());
    }
    // A main frame never reaches the network.
    assertEquals(403, intercept("GET", api + "config", true).getStatusCode());
  }

  @Test
  public void assetRequestsAreCheckedBeforeAnyFileOpens() throws Exception {
    final String www = "https://appassets.androidplatform.net/assets/www/";
    // A main-frame request for any asset other than the index gets 403.
    assertEquals(403, intercept("GET", www + "app.js", true).getStatusCode());
    assertEquals(403, intercept("GET", "https://example.org/app.js", false).getStatusCode());
    assertEquals(405, intercept("POST", www + "index.html", false).getStatusCode());
    // The replace gives ".../assets/index.html", which lies outside www, so it answers 404.
    assertEquals(404, intercept("GET", www.replace("www/", "index.html"), false).getStatusCode());
    // Encoded dot segments and "./" are refused with 403 before any file is opened.
    assertEquals(403, intercept("GET", www + "%2E%2E/www/index.html", false).getStatusCode());
    assertEquals(403, intercept("GET", www + "./index.html", false).getStatusCode());
    final WebResourceResponse missing = intercept("GET", www + "missing.js", false);
    assertEquals(404, missing.getStatusCode());
    // The body of the 404 is its reason phrase, as createPlainResponse writes it.
    assertEquals("Not Found", new String(missing.getData().readAllBytes(), UTF_8));
    final WebResourceResponse head = intercept("HEAD", www + "index.html", false);
    assertEquals(200, head.getStatusCode());
    // HEAD gets the GET status with an empty body.
    assertEquals(0, head.getData().readAllBytes().length);
    // guessMimeType lowercases the path and takes the text after the last dot. "www/app.JS" gives
    // "js", but "www/v1.0/data" gives "0/data", which matches no case and falls to octet-stream.
    assertEquals("text/javascript", MainActivity.guessMimeType("www/app.JS"));
    assertEquals("image/svg+xml", MainActivity.guessMimeType("www/logo.svg"));
    assertEquals("application/octet-stream", MainActivity.guessMimeType("www/v1.0/data"));
  }

  @Test
  public void indexUrlIsOnlyHttpsIndexOnDefaultPort() {
    // Query and fragment are ignored, and an explicit :443 counts as the default port.
    assertTrue(AppUrls.isAppIndexUrl(INDEX + "?v=2#top"));
    assertTrue(AppUrls.isAppIndexUrl(INDEX.replace(".net/", ".net:443/")));
    // http, port 8443, user info, another page, a host with a space and null are all rejected.
    for (final String url : new String[] {INDEX.replace("https", "http"),
        INDEX.replace(".net/", ".net:8443/"), INDEX.replace("https://", "https://user@"),
        INDEX.replace("index", "other"), "https://app assets/", null}) {
      assertFalse(url, AppUrls.isAppIndexUrl(url));
    }
  }

  @Test
  public void linksOtherThanIndexOrHttpsMainFrameAreDropped() {
    for (final String url : new String[] {INDEX.replace("index", "other"), "http://example.org/"}) {
      // These main frames are reported as handled (true) yet open nothing, as the final check
      // shows.
      assertTrue(client().shouldOverrideUrlLoading(webView, new WebRequest("GET", url, true)));
    }
    // A foreign HTTPS request that is not a main frame is dropped too.
    assertTrue(client().shouldOverrideUrlLoading(
        webView, new WebRequest("GET", "https://example.org/", false)));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void sessionRefusesBadTokensAndErasesDamagedValue() {
    // Once a foreign page has started, the bridge refuses the token.
    client().onPageStarted(webView, "https://example.org/", null);
    assertFalse(session().setSession(TOKEN));
    client().onPageStarted(webView, INDEX, null);
    final String longest = "a".repeat(128);
    assertTrue(session().setSession(longest));
    // null, 31 characters, 129 characters and a '=' are each refused. The stored 128-character
    // value survives them all.
    for (final String bad : new String[] {null, "a".repeat(31), longest + "a", TOKEN + "="}) {
      assertFalse(session().setSession(bad));
    }
    assertEquals(longest, session().getSession());
    final String sealed = prefs("sealed_session").getString("session", "");
    // Damaged forms: the version changed to "v2", the last four characters overwritten with
    // "AAAA", and a trailing colon added.
    for (final String damaged : new String[] {"v2" + sealed.substring(2),
        sealed.substring(0, sealed.length() - 4) + "AAAA", sealed + ":"}) {
      prefs("sealed_session").edit().putString("session", damaged).commit();
      assertEquals("", session().getSession());
      // A value that fails to open is answered as empty and removed from storage.
      assertFalse(prefs("sealed_session").contains("session"));
    }
  }

  @Test
  public void themeIsIgnoredOffTheAppPage() {
    // The shadow's loadUrl moves the WebView's current URL off the app page, so setTheme saves
    // nothing.
    webView.loadUrl("https://example.org/");
    ((ThemeBridge) shadowOf(webView).getJavascriptInterface("ThemeBridge")).setTheme("dark");
    assertFalse(prefs("appearance").contains("theme"));
  }

  @Test
  public void acceptListBecomesPickerMimeFilter() {
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
        ".PDF, .md", "image/*", "*/*", ".rtf", ".zip");
    final Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertArrayEquals(new String[] {"application/pdf", "text/plain", "text/markdown", "image/*",
        "application/x-zip-compressed", "application/zip"},
        picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    final Uri[] files = {Uri.parse("content://docs/1"), Uri.parse("content://docs/2")};
    final ClipData clip = ClipData.newRawUri(null, files[0]);
    clip.addItem(new ClipData.Item(files[1]));
    final Intent result = new Intent();
    result.setClipData(clip);
    // Two URIs come back as ClipData, so deliverFileChooserResult copies each item in order.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    assertArrayEquals(files, picked.get(0));
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN, ".rtf");
    assertArrayEquals(new String[] {"*/*"}, shadowOf(activity).getNextStartedActivityForResult()
        .intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
  }

  @Test
  public void fileChooserAnswersNullOnSaveForeignPageRepeatCancelAndNoPicker() {
    // Five requests each get a null answer: save mode, foreign page, a second request while one is
    // parked, a cancelled picker, and no picker app.
    chooseFile(WebChromeClient.FileChooserParams.MODE_SAVE);
    webView.loadUrl("https://example.org/");
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    webView.loadUrl(INDEX);
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN);
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN);
    shadowOf(activity).receiveResult(
        shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    shadowOf(activity.getApplication()).checkActivities(true);
    chooseFile(WebChromeClient.FileChooserParams.MODE_OPEN);
    assertEquals("На устройстве нет приложения для выбора файлов", ShadowToast.getTextOfLatestToast());
    // new Uri[5][] holds five nulls, matching the five answers in order.
    assertArrayEquals(new Uri[5][], picked.toArray());
  }

  @Test
  public void backAsksOnceThenPageThenHistoryThenOneExitDialog() {
    pressBack();
    final ValueCallback<String> answer = shadowOf(webView).getLastEvaluatedJavascriptCallback();
    pressBack();
    // A press while the page's answer is pending evaluates nothing new.
    assertSame(answer, shadowOf(webView).getLastEvaluatedJavascriptCallback());
    answer.onReceiveValue("true");
    shadowOf(webView).setCanGoBack(true);
    pressBack();
    // The page declined and history exists, so the WebView goes back once and no dialog is shown.
    shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    shadowOf(webView).setCanGoBack(false);
    for (int i = 0; i < 2; i++) {
      pressBack();
      // "null" is treated like a refusal. Two presses still show only one exit dialog.
      shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
    }
    assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    click(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(activity.isFinishing());
  }

  @Test
  public void closeButtonsFinishAfterErrorAndCrash() {
    // A non-main-frame error shows no dialog.
    client().onReceivedError(webView, new WebRequest("GET", INDEX, false), null);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    client().onReceivedError(webView, new WebRequest("GET", INDEX, true), null);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
    // A second activity is launched for the crash path because the first is already finishing.
    final MainActivity other = Launch.launch().get();
    shadowOf(other.webView).getWebViewClient().onRenderProcessGone(other.webView, null);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(other.isFinishing());
  }
}
