/*
 * Pager adapter that shows one file-listing fragment per entry in its directory array, with two
 * storage roots by default. Each fragment is built with its directory and its index, and
 * getItemPosition uses that index to drop pages that lie past the end of a shortened array.
 */
package com.jrummyapps.rootbrowser.dualpanel;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import app.files.StorageRoots;

public class DualBrowserAdapter extends FragmentPagerAdapter {

    /**
     * Sets the page count and each page's directory; the array is held rather than copied, so
     * changing its entries changes what newly built pages list.
     */
    private FileProxy[] directories;

    public DualBrowserAdapter(FragmentManager fm) {
        this(fm, new FileProxy[]{StorageRoots.rootDir, StorageRoots.rootDir});
    }

    public DualBrowserAdapter(FragmentManager fm, @NonNull FileProxy... directories) {
        super(fm);
        this.directories = directories;
    }

    private FileProxy getDirectoryForPosition(int position) {
        return directories[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts without a check, so every page object must be a FileListingFragment.
        container.removeView(((FileListingFragment) object).getView());
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return directories.length;
    }

    public FileProxy[] getDirectories() {
        return directories;
    }

    @Override public Fragment getItem(int position) {
        return FileListingFragment.newInstance(getDirectoryForPosition(position), position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: after the array shrinks from two directories to one, the fragment at index 1
        // gets POSITION_NONE and is removed, while index 0 keeps the default answer.
        if (((FileListingFragment) object).getPosition() >= directories.length) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void setDirectories(FileProxy[] directories) {
        // getCount sees the new length at once, but fragments that already exist keep the
        // directory they were built with.
        this.directories = directories;
    }
}
