/*
 * Two static calls, each applied to a given Window; status bar and navigation bar contrast are
 * switched off independently and never back on.
 */
package app.shell;

import android.view.Window;

/*
 * Отключает принудительный контраст строки состояния и навигационной панели.
 */
public abstract class SystemBarContrast {
  public static void disableStatusBarContrast(final Window window) {
    window.setStatusBarContrastEnforced(false);
  }

  public static void disableNavigationBarContrast(final Window window) {
    window.setNavigationBarContrastEnforced(false);
  }
}
