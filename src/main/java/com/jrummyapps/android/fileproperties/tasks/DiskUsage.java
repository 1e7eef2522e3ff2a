/*
 * Measures the file's length and the free, total and used bytes of the filesystem it sits on, in
 * the background, then posts itself on the default EventBus. doInBackground picks a path for
 * StatFs from the file's mount point, and onPostExecute runs after it on the main thread. The
 * object is also Parcelable, so a finished result can travel in a Bundle or Intent; writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;

import org.greenrobot.eventbus.EventBus;

import storage.StorageUtils;

import app.util.Logger;

/**
 * Background task that measures the volume holding file and fills the size and space fields, then
 * posts itself on the default EventBus.
 */
public class DiskUsage extends AsyncTask<Void, Void, Void> implements Parcelable {

    public static final Parcelable.Creator<DiskUsage> CREATOR = new Parcelable.Creator<DiskUsage>() {
        @Override
        public DiskUsage createFromParcel(Parcel source) {
            return new DiskUsage(source);
        }

        @Override
        public DiskUsage[] newArray(int size) {
            return new DiskUsage[size];
        }
    };

    public final LocalFile file;
    public long freeSpace;
    public long totalSpace;
    public long usedSpace;

    public long size;

    public DiskUsage(LocalFile file) {
        this.file = file;
    }

    @Override
    public Void doInBackground(Void... nil) {
        try {
            size = file.length();
            MountPoint mountPoint = MountPoint.findMountPointOrNull(file.path);

            String systemPath;
            // No known mount point falls back to the external storage directory, and the root
            // mount "/" is replaced by "/system", so StatFs reports that partition instead of the
            // root.
            if (mountPoint == null)
                systemPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            else if (mountPoint.getPath().equals("/"))
                systemPath = "/system";
            else
                systemPath = mountPoint.getPath();

            StatFs stat = new StatFs(systemPath);
            freeSpace = StorageUtils.getAvailableBytes(stat);
            totalSpace = StorageUtils.getTotalBytes(stat);
            // Used space is derived, e.g. 32,000 total bytes minus 12,000 free gives 20,000 used.
            usedSpace = totalSpace - freeSpace;
        } catch (Exception e) {
            // Any exception is only logged, leaving the fields at 0 or partly filled; size may
            // already be set while the space fields stay 0.
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        EventBus.getDefault().post(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.file, flags);
        dest.writeLong(this.freeSpace);
        dest.writeLong(this.totalSpace);
        dest.writeLong(this.usedSpace);
        dest.writeLong(this.size);
    }

    protected DiskUsage(Parcel in) {
        this.file = in.readParcelable(LocalFile.class.getClassLoader());
        this.freeSpace = in.readLong();
        this.totalSpace = in.readLong();
        this.usedSpace = in.readLong();
        this.size = in.readLong();
    }
}
