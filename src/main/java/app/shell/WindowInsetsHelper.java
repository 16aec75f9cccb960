/*
 * Static window helpers: one lets content extend under the system bars, the other sets only the
 * light status and navigation bar flags and leaves every other appearance bit untouched.
 */
package app.shell;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
  public static void disableFitsSystemWindows(final Window window) {
    window.setDecorFitsSystemWindows(false);
  }

  public static void applySystemBarsAppearance(final WindowInsetsController controller, final int appearance) {
    controller.setSystemBarsAppearance(appearance,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }
}
