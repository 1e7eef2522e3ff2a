/*
 * Keeps the flat list of entries read from an archive file and serves directory-style listings of
 * it. open() replaces that list with whatever the subclass's readEntries() returns.
 * listEntries(path) then derives the direct children of a path, synthesizing directory entries
 * through newEntry() for deeper items, and caches each listing by normalized path. close() marks
 * the archive closed and drops both the list and the cache, so open() must be called again before
 * listing.
 */
package archive2;

import android.util.LruCache;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.LocalFile;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import archive.ArchiveException;

public abstract class Archive<Listing extends Archive, Entry extends ArchiveEntry> implements Closeable {

    /**
     * Holds up to 25 listings keyed by normalized path; a repeated path gets the same list
     * instance back until close().
     */
    private final LruCache<String, List<Entry>> cache = new LruCache<>(25);
    private final List<Entry> entries = new ArrayList<>();
    private final LocalFile file;

    private boolean opened;

    protected Archive(LocalFile zipFile) {
        this.file = zipFile;
    }

    /**
     * Turns null and "/" into "" and strips one leading slash, so "/a/b" and "a/b" share one cache
     * key.
     */
    private static String normalizePath(String path) {
        if (path == null || "/".equals(path)) {
            path = "";
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    @Override
    public void close() {
        opened = false;
        cache.evictAll();
        entries.clear();
    }

    public LocalFile getFile() {
        return file;
    }

    public boolean isOpen() {
        return opened;
    }

    public List<Entry> listEntries(String path) {
        if (!isOpen()) {
            throw new IllegalStateException("The archive must be open before listing entries");
        }
        path = normalizePath(path);
        List<Entry> cachedEntries = cache.get(path);
        if (cachedEntries != null) {
            return cachedEntries;
        }
        List<Entry> entries = new ArrayList<>();
        List<String> dirs = new ArrayList<>();
        List<String> files = new ArrayList<>();
        String[] split = path.split("/");
        int dirLength = split.length;
        // Counts the leading segments kept from a deeper entry: splitting "" yields one empty
        // segment, so the root has dirLength 1 and current 1 ("d/e.txt" becomes "d"), while "a"
        // has current 2 ("a/c/d.txt" becomes "a/c").
        int current = path.equals("") ? 1 : dirLength + 1;
        for (Entry zipEntry : this.entries) {
            if(!zipEntry.isDirectory()) {
                files.add(zipEntry.getPath());
            }
        }
        for (Entry zipEntry : this.entries) {
            String entryPath = zipEntry.getPath();
            if (!entryPath.startsWith(path)) {
                continue;
            }
            String[] entrySplit = entryPath.split("/");
            if (entrySplit.length == dirLength && !zipEntry.isDirectory()) {
                entries.add(zipEntry);
            } else if (entrySplit.length > dirLength) {
                // Deeper entries are listed through their directory one level below the path.
                String s = "";
                for (int i = 0; i < current; i++) {
                    s += entrySplit[i] + "/";
                }
                int n = s.length();
                if (n == 0) {
                    continue;
                }
                // With path "a", entry "a/c/d.txt" gives "a/c", which is no file path, so a single
                // "a/c/" directory entry is added however many entries share it; entry "a/b.txt"
                // gives "a/b.txt", found in files, so that entry itself is added.
                s = s.substring(0, n - 1);
                if (files.contains(s)) {
                    entries.add(zipEntry);
                } else if (!dirs.contains(s + "/")) {
                    entries.add(newEntry(s + "/"));
                    dirs.add(s + "/");
                }
            }
        }
        cache.put(path, entries);
        return entries;
    }

    public Listing open() throws ArchiveException {
        // Cleared before reading so that if readEntries() throws, the archive stays closed with no
        // entries.
        opened = false;
        entries.clear();
        entries.addAll(readEntries());
        opened = true;
        return (Listing) this;
    }

    protected abstract List<Entry> readEntries() throws ArchiveException;

    protected abstract Entry newEntry(String parent);

    public abstract Entry rootEntry();

}
