/*
 * Serves as the shared base for the multi-call binaries: a LocalFile located from a short name,
 * with a lazily filled command set that subclasses compute, a cached executability probe, and
 * parceling of both caches alongside the file data.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.LocalFile;

import root.RootUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.report.Shell;

public abstract class UtilityBox extends LocalFile {

    private final Object lock2 = new Object();
    /**
     * Null means not yet computed; subclasses fill it inside their synchronized getCommands.
     */
    Set<String> commands;
    private Boolean executable;

    public UtilityBox(@NonNull String name) {
        super(RootUtils.resolveFilePath(name));
    }

    @NonNull
    public abstract Set<String> getCommands();

    public String buildCommand(@NonNull String command) {
        // With a path of /system/bin/toybox and "ls -l", this yields "/system/bin/toybox ls -l".
        return String.format("%s %s", path, command);
    }

    public boolean hasCommand(String name) {
        return getCommands().contains(name);
    }

    public List<LocalFile> findSymlinks() {
        List<LocalFile> found = new ArrayList<>();
        LocalFile parent = getParentFile();
        if (parent != null && parent.canRead()) {
            LocalFile[] files = parent.listFiles();
            if (files != null) {
                for (LocalFile file : files) {
                    // Keeps entries that are not this file yet canonicalize to it, so the binary
                    // itself is skipped. A missing or unreadable parent, or a failed listing,
                    // yields an empty list.
                    if (!file.equals(this) && file.getCanonicalFile().equals(this)) {
                        found.add(file);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public boolean canExecute() {
        // The probe runs only while the cached value is null. A missing file gives false without
        // running the shell.
        if (executable == null) {
            synchronized (lock2) {
                if (executable == null) {
                    executable = exists() && Shell.SH.run(path).isOk();
                }
            }
        }
        return executable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (commands == null) {
            // -1 marks an uncomputed set, so the reader leaves commands null and getCommands
            // computes it again. An empty set writes 0 and is restored as empty.
            dest.writeInt(-1);
        } else {
            int length = commands.size();
            dest.writeInt(length);
            dest.writeStringArray(commands.toArray(new String[length]));
        }
        dest.writeValue(executable);
    }

    protected UtilityBox(Parcel in) {
        super(in);
        int length = in.readInt();
        if (length != -1) {
            String[] array = new String[length];
            in.readStringArray(array);
            commands = new TreeSet<>(Arrays.asList(array));
        }
        executable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
