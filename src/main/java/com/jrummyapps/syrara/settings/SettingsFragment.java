/*
 * Builds the main settings screen from prefs_root_browser and registers this fragment as the
 * listener for chosen rows. Changes to those rows become EventBus events that other screens react
 * to. The animation row's summary follows its stored value, and the icon pack row opens
 * IconPackPicker. The launcher icon row is removed unless show_root_browser_launcher_icon has been
 * set. Rows not handled here fall through to ThemeFragment.
 */
package com.jrummyapps.syrara.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import com.valdaza.root.browserfree.R;

import prefs.PreferenceStore;
import app.settings.ThemeFragment;
import org.greenrobot.eventbus.EventBus;
import app.util.StringUtils;

public class SettingsFragment extends ThemeFragment {

  private IconPackPreference iconPackPref;
  private ListPreference animationPref;
  private Preference navBarPref2;
  private SwitchPreference classicButtonPref;

  /**
   * Initialize summary for animation
   */
  private void initAnimationSummary() {
    // 14 is the fallback when nothing is stored, and it matches the grid transition used by
    // IconPackPicker.
    String animation = PreferenceStore.getInstance().getString("rb_filelist_animation", String.valueOf(14));
    setAnimationSummary(animation);
  }

  private void setAnimationSummary(String animation) {
    String[] entries = getResources().getStringArray(R.array.filelist_animation_entries);
    String[] values = getResources().getStringArray(R.array.filelist_animation_values);
    try {
      // position starts at 0, so an unknown value shows the first entry. entries and values are
      // parallel arrays: a value found at index 3 shows entries[3]. If entries is shorter than
      // values, the lookup throws and the old summary stays.
      int position = 0;
      for (int i = 0; i < values.length; i++) {
        if (values[i].equals(animation)) {
          position = i;
          break;
        }
      }

      animationPref.setSummary(entries[position]);
    } catch (Exception ignored) {
    }
  }

  @Override
  protected int getPreferencesXml() {
    return R.xml.prefs_root_browser;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    iconPackPref = (IconPackPreference) findPreference("rb_icon_pack");
    animationPref = (ListPreference) findPreference("rb_filelist_animation");
    navBarPref2 = findPreference("rb_hide_navigation_bar");
    classicButtonPref = (SwitchPreference) findPreference("rb_show_classic_button");

    classicButtonPref.setOnPreferenceChangeListener(this);
    iconPackPref.setOnPreferenceClickListener(this);
    // The summary comes from the stored key and defaults to circle, the same default
    // SyraRaSettings.getIconProvider uses.
    iconPackPref.setSummary(StringUtils.toTitleCase(PreferenceStore.getInstance().getString("rb_icon_pack", "circle")));
    navBarPref2.setOnPreferenceChangeListener(this);
    animationPref.setOnPreferenceChangeListener(this);
    initAnimationSummary();

    if (!PreferenceStore.getInstance().getBoolean("show_root_browser_launcher_icon", false)) {
      // Hide the launcher icon preference if the user has not activated the secret Easter egg
      try {
        PreferenceCategory appearanceCategory = (PreferenceCategory) findPreference("appearance");
        Preference launcherIconPref = findPreference("root_browser_launcher_icon");
        // Failures, such as a missing category, are swallowed so the screen still opens.
        appearanceCategory.removePreference(launcherIconPref);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Each handled branch returns true, which lets the framework store the value. The event is
    // posted before that store happens.
    if (preference == animationPref) {
      String value = (String) newValue;
      setAnimationSummary(value);
      EventBus.getDefault().post(new SyraRaSettings.AnimationEvent(value));
      return true;
    }

    if (preference == navBarPref2) {
      EventBus.getDefault().post(new SyraRaSettings.QuickReturnEvent((Boolean) newValue));
      return true;
    }

    if (preference == classicButtonPref) {
      EventBus.getDefault().post(new SyraRaSettings.ClassicButtonEvent((Boolean) newValue));
      return true;
    }

    return super.onPreferenceChange(preference, newValue);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference == iconPackPref) {
      startActivity(new Intent(getActivity(), IconPackPicker.class));
      return true;
    }
    return super.onPreferenceClick(preference);
  }
}
