/*
 * Lists toolbox commands as the names of directory entries that resolve to the toolbox binary
 * itself, found through the shared findSymlinks scan, and caches the set after the first call.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.LocalFile;

import java.util.Set;
import java.util.TreeSet;

public class ToolBox extends UtilityBox {

    private static final ToolBox instance = new ToolBox();

    @Override
    @NonNull
    public synchronized Set<String> getCommands() {
        // For example, an entry "ls" beside the binary whose canonical file is the toolbox binary
        // adds "ls". If no entry resolves there, an empty set is cached.
        if (commands == null) {
            commands = new TreeSet<>();
            for (LocalFile file : findSymlinks()) {
                commands.add(file.name);
            }
        }
        return commands;
    }

    public static ToolBox getInstance() {
        return instance;
    }

    private ToolBox() {
        super("toolbox");
    }

    protected ToolBox(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {
        @Override
        public ToolBox createFromParcel(Parcel source) {
            return new ToolBox(source);
        }

        @Override
        public ToolBox[] newArray(int size) {
            return new ToolBox[size];
        }
    };
}
