/*
 * Tests the settings screen: a ViewPager with Settings and About tabs backed by framework
 * preference fragments. A list-animation choice made there must reach the file listing of an open
 * main activity, and an About entry opens PrivacyCenterActivity. Fragments are found by class in
 * the activity's framework FragmentManager, and taps go through the preference list's rows as a
 * user's would. The privacy centre uses the AndroidX fragment manager and a dialog tagged
 * "privacy_center", which the last test counts across a recreate.
 */
package com.jrummyapps.syrara.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.rootbrowser.SyraRa;
import com.valdaza.root.browserfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.ui.AboutFragment;

@RunWith(RobolectricTestRunner.class)
public class SyraRaSettingsTest {

  /**
   * Returns the first framework fragment of the type; an AssertionError names the missing type in
   * place of a later NullPointerException.
   */
  private static <T extends Fragment> T findFragment(SyraRaSettings activity, Class<T> type) {
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  /** Taps a preference's row in the fragment's list, as a user does. */
  private static void tap(PreferenceFragment fragment, Preference preference) {
    // Rows are matched by identity, since the adapter's items are the Preference objects
    // themselves. A click by position reaches the fragment's click handling with no row view
    // passed.
    ListView list = fragment.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == preference) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no row for " + preference.getKey());
  }

  @Test
  public void showsSettingsAndAboutTabs() {
    SyraRaSettings activity = Robolectric.buildActivity(SyraRaSettings.class).setup().get();
    // Lets the pager attach its fragments before they are looked up.
    shadowOf(Looper.getMainLooper()).idle();

    ViewPager pager = activity.findViewById(R.id.view_pager);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals("Settings", pager.getAdapter().getPageTitle(0));
    assertEquals("About", pager.getAdapter().getPageTitle(1));
    SettingsFragment settings = findFragment(activity, SettingsFragment.class);
    assertTrue(settings.findPreference("rb_filelist_animation") != null);
    AboutFragment about = findFragment(activity, AboutFragment.class);
    assertTrue(about.findPreference("privacy_center") != null);
  }

  @Test
  public void listAnimationChangeReachesTheFileListing() {
    // The main activity is set up first so a file listing exists whose grid the settings change
    // can reach.
    SyraRa main = Robolectric.buildActivity(SyraRa.class).setup().get();
    SyraRaSettings activity = Robolectric.buildActivity(SyraRaSettings.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ListPreference animation =
        (ListPreference) findFragment(activity, SettingsFragment.class).findPreference("rb_filelist_animation");

    // What the list dialog hands on when an entry is chosen.
    animation.getOnPreferenceChangeListener().onPreferenceChange(animation, "3");

    // The value "3" is shown as "Curl", and the same number arrives in the grid's transitionEffect
    // field, read here by reflection.
    assertEquals("Curl", animation.getSummary());
    GridView grid = main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
    assertEquals(3, (int) ReflectionHelpers.getField(grid, "transitionEffect"));
  }

  /** Taps the privacy centre on the About screen and starts the activity the tap asks for. */
  private static ActivityController<PrivacyCenterActivity> openPrivacyCenter() {
    SyraRaSettings activity = Robolectric.buildActivity(SyraRaSettings.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    AboutFragment about = findFragment(activity, AboutFragment.class);

    tap(about, about.findPreference("privacy_center"));

    // The tap only records the request; the activity is built below from the recorded intent once
    // its target is checked.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PrivacyCenterActivity.class.getName(), started.getComponent().getClassName());

    ActivityController<PrivacyCenterActivity> center =
        Robolectric.buildActivity(PrivacyCenterActivity.class, started).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return center;
  }

  @Test
  public void aboutOpensThePrivacyCenter() {
    PrivacyCenterActivity center = openPrivacyCenter().get();
    // The centre shows as a dialog fragment tagged "privacy_center" in the AndroidX fragment
    // manager.
    DialogFragment fragment = (DialogFragment) center.getSupportFragmentManager().findFragmentByTag("privacy_center");
    View content = fragment.getView();
    assertEquals("Privacy center", ((TextView) content.findViewById(R.id.textTitle)).getText().toString());
    // Terms, privacy policy, "do not sell" (consents are not ready) and privacy requests.
    ViewGroup rows = content.findViewById(R.id.layoutButtons);
    assertEquals(4, rows.getChildCount());
    // The third row, index 2, is the "do not sell" entry.
    assertEquals("Do not sell or share my personal information",
        ((TextView) rows.getChildAt(2).findViewById(R.id.text)).getText().toString());

    // Closing the dialog finishes the whole activity.
    content.findViewById(R.id.buttonClose).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(center.isFinishing());
  }

  @Test
  public void privacyCenterShowsOnceAfterRotation() {
    ActivityController<PrivacyCenterActivity> center = openPrivacyCenter();
    // recreate saves the dialog fragment and restores it; counting by tag checks that the activity
    // does not add a second copy on top.
    center.recreate();
    shadowOf(Looper.getMainLooper()).idle();

    int shown = 0;
    for (androidx.fragment.app.Fragment fragment : center.get().getSupportFragmentManager().getFragments()) {
      if ("privacy_center".equals(fragment.getTag())) {
        shown++;
      }
    }
    assertEquals(1, shown);
  }
}
