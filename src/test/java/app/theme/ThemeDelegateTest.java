/*
 * Checks that theme colours chosen in settings, or a preset applied from the presets screen, reach
 * the windows of preference screens. Colours are picked through the real UI: the preference row is
 * clicked, then the colour is clicked in the grid of the dialog that opens.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.theming.RadiantThemesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.settings.ThemeFragment;
import app.util.ColorUtils;
import radiant.RadiantTheme;

@RunWith(RobolectricTestRunner.class)
public class ThemeDelegateTest {

  private static final int TEAL = 0xFF009688;
  private static final int DARK_GREY = 0xFF212121;

  private static void idle() {
    // Half a second of looper time lets posted and delayed UI work run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static ThemeFragment findThemeFragment(MainPreferenceActivity activity) {
    // The settings screen uses framework fragments, so the framework fragment manager is searched.
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (fragment instanceof ThemeFragment) {
        return (ThemeFragment) fragment;
      }
    }
    throw new AssertionError("no theme settings");
  }

  /** Taps the colour preference's row, then the colour in the dialog, as a user does. */
  private static void chooseColor(ThemeFragment fragment, String key, int color) {
    Preference preference = fragment.findPreference(key);
    ListView list = fragment.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Compared by identity, as the list adapter's items are the Preference objects themselves.
      if (list.getAdapter().getItem(i) == preference) {
        list.performItemClick(null, i, i);
      }
    }
    // The row click is expected to have opened this dialog.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    GridView grid = findGrid(dialog.getWindow().getDecorView());
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      // Grid items are ARGB ints. The first equal one is clicked, and a colour that isn't offered
      // fails the test.
      if ((Integer) grid.getAdapter().getItem(i) == color) {
        grid.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("colour not offered");
  }

  /**
   * Depth-first search of the dialog's views for the first GridView; returns null if there is
   * none.
   */
  private static GridView findGrid(View view) {
    if (view instanceof GridView) {
      return (GridView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
        if (grid != null) {
          return grid;
        }
      }
    }
    return null;
  }

  @Test
  public void screenStartsWithTheColorsChosenInSettings() {
    MainPreferenceActivity settings =
        Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
    idle();
    chooseColor(findThemeFragment(settings), "primary_color", TEAL);
    chooseColor(findThemeFragment(settings), "background_color", DARK_GREY);
    idle();

    // A fresh activity has to read the stored choices when it starts.
    MainPreferenceActivity activity =
        Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
    idle();

    Window window = activity.getWindow();
    // The status bar takes the primary colour passed through ColorUtils.darken with 0.85.
    assertEquals(ColorUtils.darken(TEAL, 0.85F), window.getStatusBarColor());
    assertEquals(DARK_GREY, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
    // The dark screen's navigation bar stays black, with light icons.
    assertEquals(Color.BLACK, window.getNavigationBarColor());
    // The masked flag being 0 means the navigation bar's dark icons are off.
    assertEquals(0, window.getDecorView().getSystemUiVisibility()
        & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
  }

  @Test
  public void openScreenIsRecreatedWhenAPresetWasAppliedMeanwhile() {
    ActivityController<MainPreferenceActivity> settings =
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
    MainPreferenceActivity before = settings.get();
    // Stopped, as when the user leaves it to open the presets.
    settings.pause().stop();

    RadiantThemesActivity presets = Robolectric.buildActivity(RadiantThemesActivity.class).setup().get();
    GridView grid = presets.findViewById(android.R.id.list);
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      // Rows are RadiantTheme objects, matched here by name.
      if ("Dark".equals(((RadiantTheme) grid.getAdapter().getItem(i)).name)) {
        grid.performItemClick(null, i, i);
      }
    }
    // Restarting after a preset change is expected to give a new activity instance with the
    // preset's background.
    settings.restart().resume();
    idle();

    // assertNotSame fails if the stopped instance was merely resumed.
    assertNotSame(before, settings.get());
    assertEquals(0xFF303030,
        ((ColorDrawable) settings.get().getWindow().getDecorView().getBackground()).getColor());
  }
}
