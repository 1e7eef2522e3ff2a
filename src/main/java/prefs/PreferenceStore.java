/*
 * Wraps one SharedPreferences with typed getters and setters that supply fixed defaults.
 * getInstance builds a new wrapper over the default preferences on every call, while the builder
 * picks either the default preferences or a private named file. Each setter opens its own editor
 * and applies it, so a group of puts is saved as separate edits. Doubles are stored as long bits
 * under the same key.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import app.core.AppContext;

/**
 * Reads and writes the app's settings. {@link #getInstance()} is the default SharedPreferences,
 * which the preference screens write; {@code from(context).named(name).build()} is a named store.
 * Writes are applied at once in memory and saved in the background.
 */
public class PreferenceStore {

  private final SharedPreferences preferences;

  private PreferenceStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /** @return the store over the default SharedPreferences. */
  public static PreferenceStore getInstance() {
    return new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()));
  }

  public static Builder from(Context context) {
    return new Builder(context);
  }

  public boolean contains(String key) {
    return preferences.contains(key);
  }

  public String getString(String key) {
    // Missing keys read as null here, as false in getBoolean(key) and as 0 in getInt(key).
    return getString(key, null);
  }

  public String getString(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  /** @return true the first time it is asked for the key, so a one-time hint shows once. */
  public boolean shouldShow(String key) {
    // The default true covers an unset key. Writing false right after means a second call returns
    // false, giving true, then false, then false.
    boolean show = getBoolean(key, true);
    putBoolean(key, false);
    return show;
  }

  public int getInt(String key) {
    return getInt(key, 0);
  }

  public int getInt(String key, int defValue) {
    return preferences.getInt(key, defValue);
  }

  /** Doubles are kept as the bits of a long. */
  public double getDouble(String key, double defValue) {
    // Needed because a missing key would otherwise read as long bits 0, which decode to 0.0 rather
    // than the default.
    if (!preferences.contains(key)) {
      return defValue;
    }
    // The key must have been written by putDouble. SharedPreferences throws ClassCastException
    // when the stored value has another type.
    return Double.longBitsToDouble(preferences.getLong(key, 0));
  }

  public Set<String> getStringSet(String key, Set<String> defValues) {
    return preferences.getStringSet(key, defValues);
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public void putDouble(String key, double value) {
    // Raw bits keep the exact value, so 1.5 stored here reads back as exactly 1.5, NaNs included.
    preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
  }

  public void putStringSet(String key, Set<String> values) {
    preferences.edit().putStringSet(key, values).apply();
  }

  public void remove(String key) {
    preferences.edit().remove(key).apply();
  }

  /** Builds a store: the default SharedPreferences, or the named file. */
  public static class Builder {

    private final Context context;
    private String name;

    Builder(Context context) {
      this.context = context;
    }

    public Builder named(String name) {
      this.name = name;
      return this;
    }

    public PreferenceStore build() {
      // Without a name, the store is the same default preferences that getInstance uses. A named
      // file is opened private to the app.
      return new PreferenceStore(name == null
          ? PreferenceManager.getDefaultSharedPreferences(context)
          : context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
  }

}
