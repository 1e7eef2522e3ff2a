/*
 * Adds, attaches and detaches page fragments in one fragment transaction. instantiateItem and
 * destroyItem open it lazily and finishUpdate commits it, following the pager's
 * begin-update-finish cycle. Fragments are tagged by container id and position, so a detached page
 * is reattached rather than recreated, and getFragment runs only when no fragment has that tag.
 * Only the primary page has its menu shown and its user-visible hint set.
 */
package pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter showing one framework {@link Fragment} per page. Pages that leave the pager's
 * range are detached, not destroyed, and are found again by tag when they come back.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

  private final FragmentManager fragmentManager;
  /**
   * Open from the first page change of an update until finishUpdate, and null otherwise.
   */
  private FragmentTransaction transaction;
  private Fragment primaryItem;

  public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  /**
   * @return a new fragment for the page.
   */
  public abstract Fragment getFragment(int position);

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    String tag = "android:switcher:" + container.getId() + ":" + position;
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      transaction.attach(fragment);
    } else {
      fragment = getFragment(position);
      transaction.add(container.getId(), fragment, tag);
    }
    // A newly added or reattached page starts hidden unless it already is the primary one.
    if (fragment != primaryItem) {
      fragment.setMenuVisibility(false);
      fragment.setUserVisibleHint(false);
    }
    return fragment;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    transaction.detach((Fragment) object);
  }

  @Override
  public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != primaryItem) {
      if (primaryItem != null) {
        primaryItem.setMenuVisibility(false);
        primaryItem.setUserVisibleHint(false);
      }
      fragment.setMenuVisibility(true);
      fragment.setUserVisibleHint(true);
      primaryItem = fragment;
    }
  }

  @Override
  public void finishUpdate(@NonNull ViewGroup container) {
    if (transaction != null) {
      // State loss is allowed so that a commit after the activity saved its state does not throw.
      // Pending work then runs at once, so page views exist when the pager checks them.
      transaction.commitAllowingStateLoss();
      transaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return ((Fragment) object).getView() == view;
  }
}
