package prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.jrummyapps.syrara.settings.SettingsFragment;
import com.jrummyapps.syrara.settings.SyraRaSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

  @Test
  public void switchTurnedOnInSettingsIsReadBackByTheBrowser() {
    SyraRaSettings activity = Robolectric.buildActivity(SyraRaSettings.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    SettingsFragment settings = null;
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof SettingsFragment) {
        settings = (SettingsFragment) fragment;
      }
    }
    assertFalse(PreferenceStore.getInstance().getBoolean("rb_hide_navigation_bar", false));

    // The user taps the "Hide the path bar" switch.
    Preference hidePathBar = settings.findPreference("rb_hide_navigation_bar");
    ListView list = settings.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == hidePathBar) {
        list.performItemClick(null, i, i);
      }
    }

    // As FileListingFragment reads it.
    assertTrue(PreferenceStore.getInstance().getBoolean("rb_hide_navigation_bar", false));
  }
}
