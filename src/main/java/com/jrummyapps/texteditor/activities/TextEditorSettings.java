package com.jrummyapps.texteditor.activities;

import android.app.Fragment;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.texteditor.fragments.SettingsFragment;
import com.tapjoy.sdk.R;

public class TextEditorSettings extends MainPreferenceActivity {

  @Override
  protected Fragment getFragment(int index) {
    // Only the settings entry gets the editor's own fragment; every other index keeps the base
    // activity's choice.
    if (getStringId(index) == R.string.settings) {
      return new SettingsFragment();
    }
    return super.getFragment(index);
  }
}
