/*
 * Reads and writes editor display settings in a private SharedPreferences file, pairing each
 * getter with a fixed key and a default that is returned until a value has been stored. Setters
 * use apply(), so the in-memory value is visible to the getters at once while the disk write is
 * queued asynchronously.
 */
package editor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class EditorPreferences {

    protected final SharedPreferences prefs;

    public EditorPreferences(Context context) {
        prefs = context.getSharedPreferences("bamboo_editor_preferences", Context.MODE_PRIVATE);
    }


    public String getFontFamily() {
        return prefs.getString("font_family", "sans-serif");
    }


    /**
     * Reads the same key as getFontFamily, but the caller picks the fallback used when no family
     * has been stored yet.
     */
    public String getFontFamilyOr(String family) {
        return prefs.getString("font_family", family);
    }


    public int getTextSize() {
        return prefs.getInt("text_size", 16);
    }


    public int getWebViewTextSize() {
        // Kept under its own key, separate from text_size, with a smaller default of 11.
        return prefs.getInt("webview_text_size", 11);
    }


    public boolean isSyntaxHighlight() {
        return prefs.getBoolean("syntax_highlight", true);
    }


    public boolean isLineNumbers() {
        return prefs.getBoolean("line_numbers", true);
    }


    public boolean isLineWrap() {
        return prefs.getBoolean("line_wrap", true);
    }


    public void setFontFamily(String family) {
        prefs.edit().putString("font_family", family).apply();
    }


    public void setLineWrap(boolean b) {
        prefs.edit().putBoolean("line_wrap", b).apply();
    }


    public void setLineNumbers(boolean b) {
        prefs.edit().putBoolean("line_numbers", b).apply();
    }


    public void setTextSize(int size) {
        prefs.edit().putInt("text_size", size).apply();
    }


    public void setWebViewTextSize(int size) {
        prefs.edit().putInt("webview_text_size", size).apply();
    }
}
