/*
 * Lists the commands that the busybox binary provides, as a singleton UtilityBox built for the
 * name "busybox". The set is computed once from the binary's own output and cached in the
 * inherited commands field, which parcel copies restore instead of rerunning the shell.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.report.ValidationResult;
import app.report.Shell;

public class BusyBox extends UtilityBox {

    private static final BusyBox instance = new BusyBox();

    @Override
    @NonNull
    public synchronized Set<String> getCommands() {
        // Computed only while commands is null, and any result is kept, an empty set included, so
        // a failed probe is not retried on this instance.
        if (commands == null) {
            ValidationResult listResult = Shell.SH.run(path + " --list");
            if (listResult.isOk()) {
                commands = new TreeSet<>(listResult.lines);
            } else {
                commands = new TreeSet<>();
                // This runs only when "--list" does not report ok. Every line after the first one
                // containing "currently defined functions:" (in any case) is split on commas, so "
                // ash, cat, ls" adds "ash", "cat" and "ls".
                ValidationResult helpResult = Shell.SH.run(path);
                if (helpResult.isOk()) {
                    boolean shouldAddFunction = false;

                    for (String line : helpResult.lines) {
                        if (!shouldAddFunction && line.toLowerCase(Locale.ENGLISH).contains("currently defined functions:")) {
                            shouldAddFunction = true;
                        } else if (shouldAddFunction) {
                            for (String func : line.split(",")) {
                                commands.add(func.trim());
                            }
                        }
                    }
                }
            }
        }
        return commands;
    }

    public static BusyBox getInstance() {
        return instance;
    }

    private BusyBox() {
        super("busybox");
    }

    protected BusyBox(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
        @Override
        public BusyBox createFromParcel(Parcel source) {
            return new BusyBox(source);
        }

        @Override
        public BusyBox[] newArray(int size) {
            return new BusyBox[size];
        }
    };
}
