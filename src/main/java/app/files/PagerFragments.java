/*
 * Finds fragments held by a ViewPager through a tag built from the pager's view id and the page
 * position.
 */
package app.files;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

public class PagerFragments {

  /**
   * Looks up a pager's fragment by the tag "android:switcher:&lt;pager id&gt;:&lt;position&gt;".
   */
  @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
  public static <T extends Fragment> T findFragmentAt(FragmentManager fragmentManager, ViewPager viewPager, int position) {
    String tag = String.format(Locale.ENGLISH, "android:switcher:%d:%d", viewPager.getId(), position);
    // The cast is unchecked. A null comes back when no fragment has that tag, and a wrong T fails
    // only where the caller uses the result.
    return (T) fragmentManager.findFragmentByTag(tag);
  }

  public static <T extends Fragment> T findCurrentFragment(FragmentManager fragmentManager, ViewPager viewPager) {
    return findFragmentAt(fragmentManager, viewPager, viewPager.getCurrentItem());
  }
}
