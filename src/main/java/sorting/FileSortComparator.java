/*
 * Orders file entries for a listing by a numeric sort mode, with an optional rule that puts
 * directories before files. The static sort builds a configured comparator and sorts the given
 * list in place; compare applies the directory rule first and only falls through to the mode when
 * it does not decide. Names are compared with NaturalOrder, so embedded numbers order by value.
 */
package sorting;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.FileHasher;

public class FileSortComparator implements Comparator<FileProxy> {

    public int sortMode = 0;
    public boolean foldersFirst = true;

    public static void sort(@NonNull List<? extends FileProxy> files, int mode, boolean dirsFirst) {
        // Collections.sort is stable and modifies the list, so it must be mutable and entries that
        // compare equal keep their input order.
        FileSortComparator comparator = new FileSortComparator().setSortMode(mode).setFoldersFirst(dirsFirst);
        Collections.sort(files, comparator);
    }

    @Override
    public int compare(FileProxy f1, FileProxy f2) {

        if (foldersFirst) {
            boolean d1 = f1.isDirectory();
            boolean d2 = f2.isDirectory();

            // A directory beats a file here; two directories or two files go on to the sort mode.
            if (d1 || d2) {
                if (d1 && d2) {
                    // Both are directories: fall through to the sort mode
                } else {
                    return d1 ? -1 : 1;
                }
            }
        }

        // Modes: 0 name ascending, 1 name descending, 2 oldest first, 3 newest first, 4 and 5
        // size, 6 and 7 directories first then normalized name; any other value sorts by name
        // ascending.
        switch (sortMode) {
            case 0:
                return NaturalOrder.compare(f1.getName(), f2.getName());
            case 1:
                return NaturalOrder.compare(f2.getName(), f1.getName());
            case 2:
                if (f1.lastModified() > f2.lastModified()) {
                    return 1;
                }
                if (f1.lastModified() < f2.lastModified()) {
                    return -1;
                }
                return 0;
            case 3:
                if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                }
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                }
                return 0;
            // Without folders-first a directory and a file are compared by length here; with it
            // that pair was already decided above.
            case 4: {
                // Compare names if both are directories
                if (f1.isDirectory() && f2.isDirectory()) {
                    return NaturalOrder.compare(f1.getName(), f2.getName());
                }
                // One of them is a file, so compare file sizes
                long len1 = f1.length();
                long len2 = f2.length();
                // Smaller first; equal sizes fall back to names, so 10-byte files a2 and a10 give
                // a2 first.
                if (len1 > len2) {
                    return 1;
                }
                if (len1 < len2) {
                    return -1;
                }
                // If they have the same size, compare names
                return NaturalOrder.compare(f1.getName(), f2.getName());
            }
            case 5: {
                // Compare names if both are directories
                if (f1.isDirectory() && f2.isDirectory()) {
                    return NaturalOrder.compare(f1.getName(), f2.getName());
                }
                // One of them is a file, so compare file sizes
                long len1 = f1.length();
                long len2 = f2.length();
                if (len1 < len2) {
                    return 1;
                }
                if (len1 > len2) {
                    return -1;
                }
                // Larger first; equal sizes return 0 and keep their input order.
                return 0;
            }
            case 6:
                if (f2.isDirectory() && !f1.isDirectory()) {
                    return 1;
                }
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                }
                // Names pass through FileHasher.normalize before the natural comparison.
                return NaturalOrder.compare(FileHasher.normalize(f1.getName()), FileHasher.normalize(f2.getName()));
            case 7:
                if (f2.isDirectory() && !f1.isDirectory()) {
                    return 1;
                }
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                }
                return NaturalOrder.compare(FileHasher.normalize(f1.getName()), FileHasher.normalize(f2.getName()));
            default:
                return NaturalOrder.compare(f1.getName(), f2.getName());
        }
    }

    public FileSortComparator setFoldersFirst(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
        return this;
    }

    public FileSortComparator setSortMode(int sortMode) {
        this.sortMode = sortMode;
        return this;
    }

}
