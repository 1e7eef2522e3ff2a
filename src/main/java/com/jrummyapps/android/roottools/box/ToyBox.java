/*
 * Lists toybox commands by running the binary with no arguments through Shell.SH and treating its
 * output as whitespace-separated command names, caching the result on the singleton.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import app.report.ValidationResult;
import app.report.Shell;

public class ToyBox extends UtilityBox {

    private static final ToyBox instance = new ToyBox();

    public static ToyBox getInstance() {
        return instance;
    }

    private ToyBox() {
        super("toybox");
    }

    protected ToyBox(Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public synchronized Set<String> getCommands() {
        if (commands == null) {
            commands = new TreeSet<>();
            // Output is used only from a run that reports ok. Otherwise the empty set is cached,
            // and later calls return it without rerunning. A line "cat chmod ls" adds three
            // commands.
            ValidationResult r = Shell.SH.run(path);
            if (r.isOk()) {
                for (String line : r.lines) {
                    Collections.addAll(commands, line.split("\\s+"));
                }
            }
        }
        return commands;
    }

    public static final Parcelable.Creator<ToyBox> CREATOR = new Parcelable.Creator<ToyBox>() {
        @Override
        public ToyBox createFromParcel(Parcel source) {
            return new ToyBox(source);
        }

        @Override
        public ToyBox[] newArray(int size) {
            return new ToyBox[size];
        }
    };
}
