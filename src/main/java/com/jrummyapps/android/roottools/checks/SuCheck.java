/*
 * Records what was found about the su binary. detect locates it via StorageUtils, asks Shell.SU
 * for a version string, reads its permissions and judges whether it can run. getDefault returns
 * one result, computed by the holder class on first use, and RootCheck reads its executable and
 * suOutput fields. The result is immutable and parcels field by field.
 */
package com.jrummyapps.android.roottools.checks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;

import app.report.Shell;
import storage.StorageUtils;

public class SuCheck implements Parcelable {

    /**
     * Get the currently known {@link SuCheck}. This object is cached internally and will be populated automatically when
     * it is first referenced.
     *
     * @return the currently known {@link SuCheck}
     */
    public static SuCheck getDefault() {
        return SuCheckHolder.instance;
    }

    public static SuCheck detect() {
        try {
            // A missing binary, or an IOException from this block, yields a result with null
            // binary, permission and output and both flags false.
            File binary = StorageUtils.findBinary("su");
            if (binary != null) {
                LocalFile file = new LocalFile(binary);
                String suOutput = Shell.SU.version(false);
                FilePermission perm = FilePermission.fromPath(file.path);
                boolean found = true;
                // Counts as executable when su returned version output, even if the file check
                // would fail. The file check is tried only when that output is null.
                boolean canExecute = suOutput != null || file.canExecute();
                return new SuCheck(file, perm, found, canExecute, suOutput);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new SuCheck(null, null, false, false, null);
    }

    @Nullable public final LocalFile binary;
    @Nullable public final FilePermission permission;
    @Nullable public final boolean found;
    public final boolean executable;
    public final String suOutput;

    private SuCheck(LocalFile binary, FilePermission permission, boolean found, boolean executable,
            String suOutput) {
        this.binary = binary;
        this.permission = permission;
        this.found = found;
        this.executable = executable;
        this.suOutput = suOutput;
    }

    private static final class SuCheckHolder {
        /**
         * Built on the first getDefault call, including the shell call for the version string.
         */
        static final SuCheck instance = SuCheck.detect();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.binary, flags);
        dest.writeParcelable(this.permission, flags);
        dest.writeByte(this.found ? (byte) 1 : (byte) 0);
        dest.writeByte(this.executable ? (byte) 1 : (byte) 0);
        dest.writeString(this.suOutput);
    }

    SuCheck(Parcel in) {
        // Must read in the same order writeToParcel writes: binary, permission, the two flag
        // bytes, then the output string.
        this.binary = in.readParcelable(LocalFile.class.getClassLoader());
        this.permission = in.readParcelable(FilePermission.class.getClassLoader());
        this.found = in.readByte() != 0;
        this.executable = in.readByte() != 0;
        this.suOutput = in.readString();
    }

    public static final Parcelable.Creator<SuCheck> CREATOR = new Parcelable.Creator<SuCheck>() {
        @Override
        public SuCheck createFromParcel(Parcel source) {
            return new SuCheck(source);
        }

        @Override
        public SuCheck[] newArray(int size) {
            return new SuCheck[size];
        }
    };
}
