/*
 * Preference screen for the text editor, built from prefs_texteditor. Clicking the launcher
 * preference reads its stored boolean and enables or disables the HomeLauncherActivity component
 * to match. It then asks the ActivityManager to restart each package that answers the HOME intent
 * and shows a toast prompting the user to restart the home launcher.
 */
package editor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;

import app.settings.ThemeFragment;
import app.util.ToastUtils;
import com.valdaza.root.browserfree.R;

import java.util.List;

import launcher.HomeLauncherActivity;
import prefs.PreferenceStore;

public class TextEditorPrefsFragment extends ThemeFragment {

  @Override
  public int getPreferencesXml() {
    return R.xml.prefs_texteditor;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Preference textEditorActivity = findPreference("launcher_texteditoractivity");
    textEditorActivity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // A missing value reads as false, which disables the component.
        boolean prefValue = PreferenceStore.getInstance().getBoolean(preference.getKey(), false);
        PackageManager packageManager = getActivity().getPackageManager();

        // DONT_KILL_APP keeps this app running while its own component state changes.
        packageManager.setComponentEnabledSetting(
            new ComponentName(getActivity(), HomeLauncherActivity.class),
            prefValue ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);

        // Any failure while restarting home packages is swallowed, so the toast below is still
        // shown.
        try {
          Intent intent = new Intent(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_HOME);
          ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
          // Lists the activities able to handle the HOME intent, that is, the installed launchers.
          List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
          int size = info.size();
          for (int i = 0; i < size; i++) {
            am.restartPackage(info.get(i).activityInfo.packageName);
          }
        } catch (Exception ignore) {
        }

        ToastUtils.show(R.string.prompt_restart_home_launcher);
        // Returning true reports the click as handled.
        return true;
      }
    });
  }
}
