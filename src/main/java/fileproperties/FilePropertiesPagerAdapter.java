/*
 * Supplies the pages of a file-properties screen: each position maps through a list of string
 * resource ids, and that id picks both the tab title and the fragment built for the file. The list
 * is stored as given, not copied, so removing an id from it in the caller shrinks getCount.
 * Returning POSITION_NONE from getItemPosition then makes the pager rebuild every page.
 */
package fileproperties;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.files.LocalFile;

import java.util.List;

import app.core.AppContext;
import app.checksum.ChecksumFragment;
import app.checksum.FilePropertiesFragment;
import app.checksum.LargeFilesFragment;
import app.checksum.PermissionsFragment;

public class FilePropertiesPagerAdapter extends FragmentPagerAdapter {

  private final List<Integer> tabTitleIds;
  private final LocalFile file;
  /**
   * Only passed to the properties fragment; stays null unless setPackageName is called before that
   * page is created.
   */
  private String packageName;

  public FilePropertiesPagerAdapter(FragmentManager fm, List<Integer> tabTitleIds, LocalFile file) {
    super(fm);
    this.tabTitleIds = tabTitleIds;
    this.file = file;
  }

  @Override
  public Fragment getItem(int position) {
    // The id is the selector: any id other than the six checked below falls through to the
    // exception.
    int res_id = tabTitleIds.get(position);
    if (res_id == R.string.details) {
      return AppDetailsFragment.newInstance(file);
    } else if (res_id == R.string.properties) {
      return FilePropertiesFragment.newInstance(file, packageName);
    } else if (res_id == R.string.large_files) {
      return LargeFilesFragment.newInstance(file);
    } else if (res_id == R.string.file_types) {
      return FileGroupFragment.newInstance(file);
    } else if (res_id == R.string.permissions) {
      return PermissionsFragment.newInstance(file);
    } else if (res_id == R.string.checksums) {
      return ChecksumFragment.newInstance(file);
    }
    // getPageTitle resolves the same id to its text, so the message names the tab rather than a
    // bare number.
    throw new IllegalArgumentException("no fragment found for " + getPageTitle(position));
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public int getCount() {
    return tabTitleIds.size();
  }

  /**
   * Tabs are removed from the list when a scan finds no files, so every page is placed again.
   */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Strings come from the context held by AppContext rather than one passed to the adapter.
    return AppContext.getContext().getString(tabTitleIds.get(position));
  }
}
