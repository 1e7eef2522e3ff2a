/*
 * Builds the pages of a file properties pager from a list of string resource ids. Each id serves
 * as the tab title, resolved through the app context, and as the key that picks which fragment to
 * create for that position. The optional description goes only to the properties page.
 */
package com.jrummyapps.android.fileproperties.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.ChecksumsFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.fragments.LargeFilesFragment;
import com.jrummyapps.android.fileproperties.fragments.PermissionsFragment;
import com.jrummyapps.android.files.LocalFile;

import app.core.AppContext;

import java.util.List;

public class FilePropertiesPagerAdapter extends FragmentPagerAdapter {

  /**
   * String resource ids, one per page, in tab order; their count is the page count.
   */
  private final List<Integer> titles;
  private final LocalFile file;
  /**
   * Set through setDescription and read only when getItem creates the properties page, so a later
   * change does not reach a page that already exists.
   */
  private String description;

  public FilePropertiesPagerAdapter(FragmentManager fm, List<Integer> titles, LocalFile file) {
    super(fm);
    this.titles = titles;
    this.file = file;
  }

  @Override
  public int getCount() {
    return titles.size();
  }

  @Override
  public Fragment getItem(int position) {
    int title = titles.get(position);
    if (title == R.string.details) {
      return AppDetailsFragment.newInstance(file);
    } else if (title == R.string.properties) {
      return FilePropertiesFragment.newInstance(file, description);
    } else if (title == R.string.large_files) {
      return LargeFilesFragment.newInstance(file);
    } else if (title == R.string.file_types) {
      return FileGroupFragment.newInstance(file);
    } else if (title == R.string.permissions) {
      return PermissionsFragment.newInstance(file);
    } else if (title == R.string.checksums) {
      return ChecksumsFragment.newInstance(file);
    }

    // Any id not matched above ends here, and the message shows the resolved title text rather
    // than the raw id.
    throw new IllegalArgumentException("no fragment found for " + getPageTitle(position));
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return AppContext.getContext().getString(titles.get(position));
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
