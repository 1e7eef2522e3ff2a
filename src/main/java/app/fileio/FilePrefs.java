/*
 * Singleton preferences holder that stores the color theme id and a capped set of recently opened
 * file paths.
 */
package app.fileio;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.core.AppContext;
import editor.prefs.EditorPreferences;
import themes.ColorTheme;
import themes.ColorThemes;

public class FilePrefs extends EditorPreferences {
    private static volatile FilePrefs instance;

    private FilePrefs() {
        super(AppContext.getContext());
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once, even with
     * concurrent callers.
     */
    public static FilePrefs getInstance() {
        if (instance == null) {
            synchronized (FilePrefs.class) {
                if (instance == null) {
                    instance = new FilePrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh set holding the new path plus at most 15 other stored paths that still exist,
     * so up to 16 entries; which older paths are kept depends on the set's iteration order.
     */
    public void addRecentFile(LocalFile file) {
        HashSet<String> recentFilesSet = new HashSet<>();
        recentFilesSet.add(file.path);
        Set<String> recentFiles = getRecentFiles();
        if (recentFiles != null) {
            int i = 0;
            for (String str : recentFiles) {
                if (!file.path.equals(str) && new File(str).exists()) {
                    recentFilesSet.add(str);
                    i++;
                    if (i >= 15) {
                        break;
                    }
                }
            }
        }
        this.prefs.edit().putStringSet("recent_files", recentFilesSet).apply();
    }

    public ColorTheme getColorTheme() {
        return ColorThemes.find(this.prefs.getString("color_theme", ColorThemes.defaultTheme.getId()));
    }

    /**
     * Returns null when nothing has been saved yet.
     */
    public Set<String> getRecentFiles() {
        return this.prefs.getStringSet("recent_files", null);
    }

    public void setColorTheme(ColorTheme colorTheme) {
        this.prefs.edit().putString("color_theme", colorTheme.getId()).apply();
    }
}
