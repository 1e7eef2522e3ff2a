/*
 * Registers the app-wide activity tracker when the application is created, after the platform's
 * own onCreate work has run.
 */
package base;

import android.app.Application;

import app.core.ActivityTracker;

/**
 * The application's base: tracks the activity in front. The application context is installed
 * before this, by startup.StartupInstaller from attachBaseContext.
 */
public class BaseApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    ActivityTracker.register(this);
  }

}
