/*
 * Represents one item of a 7-Zip archive as a FileProxy. It can be built from a 7-Zip-JBinding
 * archive item, from explicit values, as a stand-alone directory, or from a Parcel. Name, type,
 * size and time are fixed at construction. Index and archivePath can be set later through chaining
 * setters, while parent path and extras are filled in lazily on first request. Parcelling carries
 * the core fields but not archivePath, parentPath or extras.
 */
package com.jrummyapps.android.compress.entries;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.Date;

import app.util.FileHasher;

import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

/**
 * An entry within a 7-Zip archive.
 */
public class SevenZipEntry implements ArchiveEntry {

    /**
     * Stays -1 for entries built from an archive item or from a path until setIndex assigns a
     * position.
     */
    private int index = -1;
    private String archivePath;
    private final String path;
    private final String name;
    private final long lastModified;
    private final long length;
    private final boolean directory;
    /**
     * Guards the lazy creation of extras in getExtras.
     */
    private final Object extrasLock = new Object();
    private String parentPath;
    private Bundle extras;
    private boolean encrypted;

    public SevenZipEntry(int index, String path, String name, boolean directory, long length, long lastModified, boolean encrypted, String archivePath) {
        this.index = index;
        this.path = path;
        this.name = name;
        this.directory = directory;
        this.length = length;
        this.lastModified = lastModified;
        this.encrypted = encrypted;
        this.archivePath = archivePath;
    }

    /**
     * Leaves archivePath null and index -1.
     */
    public SevenZipEntry(ISimpleInArchiveItem in) throws SevenZipException {
        this.path = in.getPath();
        this.name = baseName(path);
        this.directory = in.isFolder();
        this.lastModified = getLastModifiedTime(in);
        this.encrypted = in.isEncrypted();
        this.length = getEntrySize(in);
    }

    /**
     * Builds a directory entry with no archive item behind it, zero length and no encryption;
     * archivePath stays null and index -1.
     */
    public SevenZipEntry(String path, long lastModified) {
        this.path = path;
        this.name = baseName(path);
        this.directory = true;
        this.encrypted = false;
        this.lastModified = lastModified;
        this.length = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. archivePath, extras and parentPath
     * are not carried, so archivePath is null afterwards.
     */
    protected SevenZipEntry(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.directory = in.readByte() != 0;
        this.encrypted = in.readByte() != 0;
        this.length = in.readLong();
        this.lastModified = in.readLong();
        this.index = in.readInt();
    }

    /**
     * Strips trailing separators, then keeps the text after the last one: "docs/notes/" becomes
     * "docs/notes" and then "notes". A name cut down to one character, such as "/", is returned as
     * is, and a name without a separator is unchanged.
     */
    private static String baseName(String name) {
        while (name.endsWith(File.separator)) {
            int length = name.length() - 1;
            if (length < 1) {
                return name;
            }
            name = name.substring(0, length);
        }
        int nameBegin = name.lastIndexOf(File.separator) + 1;
        if (nameBegin > 0) {
            name = name.substring(nameBegin);
        }
        return name;
    }

    /**
     * Tries last-write, then creation, then last-access time, and returns a fixed constant rather
     * than 0 when the archive records none of them.
     */
    private static long getLastModifiedTime(ISimpleInArchiveItem root) throws SevenZipException {
        Date time = root.getLastWriteTime();
        if (time != null) {
            return time.getTime();
        }
        time = root.getCreationTime();
        if (time != null) {
            return time.getTime();
        }
        time = root.getLastAccessTime();
        if (time != null) {
            return time.getTime();
        }
        return 1317427200;
    }

    private static long getEntrySize(ISimpleInArchiveItem entry) throws SevenZipException {
        // Size is preferred. Packed size is used only when size is absent or unknown (-1), and
        // otherwise 0 is given.
        Long result = entry.getSize();
        if (result != null && result != -1) {
            return result;
        }
        result = entry.getPackedSize();
        if (result != null) {
            return result;
        }
        return 0;
    }

    /**
     * Builds an entry with the item's flags, size and time, but its path and name both take the
     * string FileHasher.md5 returns for the archive, its index is 0 and its archivePath is the
     * archive's local path.
     */
    public static SevenZipEntry fromArchiveItem(LocalFile archive, ISimpleInArchiveItem item) throws SevenZipException {
        String md5sum = FileHasher.md5(archive);
        return new SevenZipEntry(
                0,
                md5sum,
                md5sum,
                item.isFolder(),
                getEntrySize(item),
                getLastModifiedTime(item),
                item.isEncrypted(),
                archive.path
        );
    }

    @Override
    public boolean isSymlink() {
        return false;
    }

    /**
     * Returns the entry's own path, since isSymlink reports no entry as a link.
     */
    @Override
    @NonNull
    public String getSymlinkTarget() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SevenZipEntry setArchivePath(String archivePath) {
        this.archivePath = archivePath;
        return this;
    }

    @Override
    @NonNull
    public FileType getFileType() {
        return FileType.fromFile(this);
    }

    @Override
    @NonNull
    public Bundle getExtras() {
        // The second null check, made while holding extrasLock, stops two callers that both saw
        // null from each creating their own Bundle.
        if (extras == null) {
            synchronized (extrasLock) {
                if (extras == null) {
                    extras = new Bundle();
                }
            }
        }
        return extras;
    }

    @Override
    @NonNull
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    public String getParent() {
        // Derived from the last '/' and cached: "a/b/c" gives "a/b" and "/c" gives "/". A path
        // without '/' leaves parentPath null, so null is returned and the search repeats on every
        // call.
        if (parentPath == null) {
            int pos = path.lastIndexOf('/');
            if (pos == 0) {
                parentPath = "/";
            } else if (pos > 0) {
                parentPath = path.substring(0, pos);
            }
        }
        return parentPath;
    }

    @Override
    @NonNull
    public String getPath() {
        return path;
    }

    public SevenZipEntry setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean isHidden() {
        return name.startsWith(".");
    }

    @Override
    public long lastModified() {
        return lastModified;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public String getCanonicalPath() {
        // Always throws, so callers that need a location rely on getPath or getArchivePath.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getArchivePath() {
        return archivePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor; changing one side alone shifts every
        // later read, so for example length would be read back as lastModified.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeByte((byte) (encrypted ? 1 : 0));
        dest.writeLong(length);
        dest.writeLong(lastModified);
        dest.writeInt(index);
    }

    /**
     * Lets Parcelable rebuild entries by delegating to the protected Parcel constructor, so
     * rebuilt entries have a null archivePath.
     */
    public static final Parcelable.Creator<SevenZipEntry> CREATOR = new Parcelable.Creator<SevenZipEntry>() {
        @Override
        public SevenZipEntry createFromParcel(Parcel source) {
            return new SevenZipEntry(source);
        }

        @Override
        public SevenZipEntry[] newArray(int size) {
            return new SevenZipEntry[size];
        }
    };
}
