package com.jrummyapps.android.os;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

/**
 * Immutable snapshot of one file's stat fields that can be passed between components as a
 * Parcelable.
 */
public class StructStat implements Parcelable {

    /** Device ID of device containing file. */
    public final long device;

    /** File serial number. */
    public final long inode;

    /** Mode of file. */
    public final int mode;

    /** Number of hard links to the file. */
    public final long linkCount;

    /** User ID of file. */
    public final int userId;

    /** Group ID of file. */
    public final int groupId;

    /** Device ID (if file is character or block special). */
    public final long specialDevice;

    /** For regular files, the file size in bytes. */
    public final long size;

    /** Time of last access. */
    public final long accessTime;

    /** Time of last data modification. */
    public final long modifyTime;

    /** Time of last status change. */
    public final long changeTime;

    /** A file system-specific preferred I/O block size for this object. */
    public final long blockSize;

    /** Number of blocks allocated for this object. */
    public final long blockCount;

    /**
     * Copies each field of the platform struct one to one. It is only usable on Lollipop and
     * later, where android.system.Os is available.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private StructStat(android.system.StructStat stat) {
        this.device = stat.st_dev;
        this.inode = stat.st_ino;
        this.mode = stat.st_mode;
        this.linkCount = stat.st_nlink;
        this.userId = stat.st_uid;
        this.groupId = stat.st_gid;
        this.specialDevice = stat.st_rdev;
        this.size = stat.st_size;
        this.accessTime = stat.st_atime;
        this.modifyTime = stat.st_mtime;
        this.changeTime = stat.st_ctime;
        this.blockSize = stat.st_blksize;
        this.blockCount = stat.st_blocks;
    }

    /**
     * Obtains the status of a file without following symbolic links.
     *
     * @param path the file path
     * @return the status of the file or null if the status could not be retrieved
     */
    public static StructStat lstat(String path) {
        // Any failure, such as a missing path or a permission error, yields null instead of an
        // exception, so callers must check for null.
        try {
            return new StructStat(Os.lstat(path));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Labels use the POSIX st_ names rather than the Java field names, listed alphabetically.
        final StringBuilder sb = new StringBuilder();
        sb.append("StructStat{");
        sb.append("st_atime=").append(accessTime);
        sb.append(", st_blksize=").append(blockSize);
        sb.append(", st_blocks=").append(blockCount);
        sb.append(", st_ctime=").append(changeTime);
        sb.append(", st_dev=").append(device);
        sb.append(", st_gid=").append(groupId);
        sb.append(", st_ino=").append(inode);
        sb.append(", st_mode=").append(mode);
        sb.append(", st_mtime=").append(modifyTime);
        sb.append(", st_nlink=").append(linkCount);
        sb.append(", st_rdev=").append(specialDevice);
        sb.append(", st_size=").append(size);
        sb.append(", st_uid=").append(userId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. mode,
        // userId and groupId are ints and the rest are longs, so adding, removing or reordering a
        // field means changing both places.
        dest.writeLong(this.device);
        dest.writeLong(this.inode);
        dest.writeInt(this.mode);
        dest.writeLong(this.linkCount);
        dest.writeInt(this.userId);
        dest.writeInt(this.groupId);
        dest.writeLong(this.specialDevice);
        dest.writeLong(this.size);
        dest.writeLong(this.accessTime);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.changeTime);
        dest.writeLong(this.blockSize);
        dest.writeLong(this.blockCount);
    }

    public static final Creator<StructStat> CREATOR = new Creator<StructStat>() {
        @Override
        public StructStat createFromParcel(Parcel source) {
            return new StructStat(source);
        }

        @Override
        public StructStat[] newArray(int size) {
            return new StructStat[size];
        }
    };

    /**
     * Reads the fields in the same sequence and with the same widths that writeToParcel writes
     * them.
     */
    StructStat(Parcel in) {
        this.device = in.readLong();
        this.inode = in.readLong();
        this.mode = in.readInt();
        this.linkCount = in.readLong();
        this.userId = in.readInt();
        this.groupId = in.readInt();
        this.specialDevice = in.readLong();
        this.size = in.readLong();
        this.accessTime = in.readLong();
        this.modifyTime = in.readLong();
        this.changeTime = in.readLong();
        this.blockSize = in.readLong();
        this.blockCount = in.readLong();
    }
}
