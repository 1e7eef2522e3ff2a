/*
 * Builds the theme settings screen from the XML returned by getPreferencesXml, which a subclass
 * may override. onCreate reads the current ThemeColors, adds primary-based shades to the
 * background presets, seeds the three color pickers, and decides whether the navigation-bar toggle
 * is usable. A change writes the new value through the ThemeColors editor of the hosting activity,
 * which must implement ConfigProvider, then recreates the activity after 200 ms so the new colors
 * take effect. The theme entry opens a separate theme-picking activity.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import androidx.core.graphics.ColorUtils;

import com.jrummyapps.android.colorpicker.ColorPreference;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.theming.RadiantThemesActivity;

import java.util.Arrays;

import app.delegate.ConfigProvider;
import app.events.EventLogger;
import theme.ThemeColors;
import app.statusbar.StatusBarTinter;

/**
 * The theme customization settings screen.
 *
 */
public class ThemeFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private Preference applicationThemePref;
    private ColorPreference primaryColorPref;
    private ColorPreference accentColorPref;
    private ColorPreference backgroundColorPref;
    private TwoStatePreference navBarPref;

    /**
     * Runs only when the primary color's luminance is above 0.1. The array from getPresets() is
     * copied with 5 extra slots, and the loop fills them with shades of the primary color, starting
     * at factor 0.3 and stepping down by 0.05 while the factor stays at or above 0.1.
     */
    private void addBackgroundShades(ThemeColors colors) {
        if (ColorUtils.calculateLuminance(colors.getPrimaryColor()) > 0.1) {
            int[] colorsArray = backgroundColorPref.getPresets();
            int[] shades = Arrays.copyOf(colorsArray, colorsArray.length + 5);
            int length = colorsArray.length;
            for (float x = 0.3f; x >= 0.1f; x -= 0.05f, length++) {
                shades[length] = ThemeColors.shade(colors.getPrimaryColor(), x);
            }
            // The longer array replaces the picker's presets, so the added shades appear after the
            // standard choices.
            backgroundColorPref.setPresets(shades);
        }
    }

    protected int getPreferencesXml() {
        return R.xml.theme_preferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesXml());
        applicationThemePref = findPreference("application_theme");
        primaryColorPref = (ColorPreference) findPreference("primary_color");
        accentColorPref = (ColorPreference) findPreference("accent_color");
        backgroundColorPref = (ColorPreference) findPreference("background_color");
        navBarPref = (TwoStatePreference) findPreference("color_navigation_bar");

        ThemeColors colors = ThemeColors.from(getActivity());

        addBackgroundShades(colors);

        // Seeding each picker with the active color makes the picker open on the theme in use, not
        // a stored default.
        primaryColorPref.saveValue(colors.getPrimaryColor());
        accentColorPref.saveValue(colors.getAccentColor());
        backgroundColorPref.saveValue(colors.getBackgroundColor());

        primaryColorPref.setOnPreferenceChangeListener(this);
        accentColorPref.setOnPreferenceChangeListener(this);
        backgroundColorPref.setOnPreferenceChangeListener(this);
        applicationThemePref.setOnPreferenceClickListener(this);

        StatusBarTinter tinter = new StatusBarTinter(getActivity());

        // With a navigation bar, the toggle works only when the primary color passes isDark at
        // 0.75; otherwise it stays disabled. Without a bar, it is disabled and also removed from
        // the appearance category.
        if (tinter.getConfig().hasNavigationBar()) {
            if (ThemeColors.isDark(colors.getPrimaryColor(), 0.75D)) {
                navBarPref.setOnPreferenceChangeListener(this);
            } else {
                navBarPref.setEnabled(false);
            }
        } else {
            navBarPref.setEnabled(false);
            PreferenceCategory appearanceCategory = (PreferenceCategory) findPreference("appearance");

            // The category is looked up by key and may be absent, so removal is skipped then.
            if (appearanceCategory != null) {
                appearanceCategory.removePreference(navBarPref);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The cast throws ClassCastException if the host activity does not implement
        // ConfigProvider.
        ConfigProvider configProvider = (ConfigProvider) getActivity();
        ThemeColors colors = configProvider.getThemeColors();

        if (preference == navBarPref) {
            EventLogger.logEvent("preference_color_navigation_bar");
            // The new value is a Boolean for the toggle and an Integer color for the three
            // pickers; the casts rely on that.
            colors.edit().setColorNavigationBar((Boolean) o).apply();
        } else if (preference == primaryColorPref) {
            EventLogger.logEvent("preference_primary_color");
            colors.edit().setPrimaryColor((Integer) o).apply();
        } else if (preference == accentColorPref) {
            EventLogger.logEvent("preference_accent_color");
            colors.edit().setAccentColor((Integer) o).apply();
        } else if (preference == backgroundColorPref) {
            EventLogger.logEvent("preference_background_color");
            colors.edit().setBackgroundColor((Integer) o).apply();
        } else {
            // Unknown preferences return false, which rejects the change and skips the recreate
            // below.
            return false;
        }

        // The delay lets the handler return true first, so the preference stores its new value
        // before the activity is rebuilt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().recreate();
            }
        }, 200);

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the theme entry is handled; other clicks return false.
        if (preference == applicationThemePref) {
            startActivity(new Intent(getActivity(), RadiantThemesActivity.class));
        } else {
            return false;
        }
        return true;
    }
}
