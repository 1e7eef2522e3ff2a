/*
 * Builds the text editor's settings screen as a preference activity with three tabs. The settings
 * tab gets the editor's own preference fragment, and the about and support tabs come from the
 * parent activity.
 */
package com.jrummyapps.texteditor.activities;

import android.app.Fragment;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.valdaza.root.browserfree.R;

import editor.TextEditorPrefsFragment;

public class TextEditorSettings extends MainPreferenceActivity {

  @Override
  protected int[] getTabTitleResIds() {
    return new int[]{R.string.settings, R.string.tab_about, R.string.tab_support};
  }

  @Override
  protected Fragment createFragment(int index) {
    // Tabs are matched by their title resource, not their position, so reordering the array above
    // keeps the right fragment on the settings tab.
    if (getTabTitleRes(index) == R.string.settings) {
      return new TextEditorPrefsFragment();
    }
    return super.createFragment(index);
  }
}
