/*
 * Hands the application context to AppContext; this must run before any code calls
 * AppContext.getContext().
 */
package startup;

import android.content.Context;

import app.core.AppContext;

/**
 * Installs what must exist before any other setup: the application context that {@link AppContext}
 * hands out. Called from the application's attachBaseContext.
 */
public final class StartupInstaller {

  private StartupInstaller() {
  }

  public static void install(Context application) {
    AppContext.init(application);
  }

}
