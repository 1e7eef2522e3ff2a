/*
 * Stores and reads one persistent flag, whether onboarding was shown, through PreferenceStore. An
 * absent flag reads as false, and nothing here clears it once set.
 */
package startup;

import prefs.PreferenceStore;

/**
 * What earlier starts already did, kept in the default preferences.
 */
public final class StartupState {

  private static final String KEY_ONBOARDING_SHOWN = "onboarding_shown";

  private StartupState() {
  }

  public static boolean isOnboardingShown() {
    return PreferenceStore.getInstance().getBoolean(KEY_ONBOARDING_SHOWN, false);
  }

  public static void setOnboardingShown() {
    PreferenceStore.getInstance().putBoolean(KEY_ONBOARDING_SHOWN, true);
  }
}
