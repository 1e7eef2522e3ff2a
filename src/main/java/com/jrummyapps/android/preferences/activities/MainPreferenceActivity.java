/*
 * Builds a three-tab settings screen (theme, about, support) by giving the tab-pager base class
 * parallel title and icon arrays, per-position strip and tab colors, and a factory for each tab's
 * fragment. Positions 0 to 2 in the color methods match the entries of titleIds and iconIds, and
 * any other position throws. An analytics event is logged only on a fresh start.
 */
package com.jrummyapps.android.preferences.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

import app.events.EventLogger;
import app.navigation.TabPagerActivity;
import app.settings.AboutFragment;
import app.settings.SupportFragment;
import app.settings.ThemeFragment;
import theme.ThemeColors;

public class MainPreferenceActivity extends TabPagerActivity {
    /**
     * Index in this array is the tab position, so its order must match iconIds and the position
     * cases in getStripColor and getTabColor.
     */
    private static final int[] titleIds = new int[]{
            R.string.tab_theme,
            R.string.tab_about,
            R.string.tab_support,
    };
    private static final int[] iconIds = new int[]{
            R.drawable.ic_tab_theme,
            R.drawable.ic_tab_about,
            R.drawable.ic_tab_support,
    };

    @Override
    protected int getStripColor(int position) {
        switch (position) {
            case 0:
                ThemeColors themeColors = getThemeColors();
                // Tab 0 is colored with the primary color, so an accent equal to primary would
                // hide the strip; white is used then to keep it visible.
                return themeColors.getPrimaryColor() == themeColors.getAccentColor() ? Color.WHITE :
                        themeColors.getAccentColor();
            case 1:
                return ContextCompat.getColor(this, R.color.tab_strip_about);
            case 2:
                return ContextCompat.getColor(this, R.color.tab_strip_support);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    @Override
    protected Fragment createFragment(int tabPosition) {
        // Dispatches on the title resource returned for the position rather than on the position
        // itself, so an unknown title fails loudly below.
        int id = getTabTitleRes(tabPosition);

        if (id == R.string.tab_theme) {
            return new ThemeFragment();
        } else if (id == R.string.tab_about) {
            return new AboutFragment();
        } else if (id == R.string.tab_support) {
            return new SupportFragment();
        }

        throw new RuntimeException("Unknown id");
    }

    @Override
    protected int[] getTabIconResIds() {
        return iconIds;
    }

    @Override
    protected int getTabColor(int tabPosition) {
        switch (tabPosition) {
            case 0:
                return getThemeColors().getPrimaryColor();
            case 1:
                return ContextCompat.getColor(this, R.color.tab_about);
            case 2:
                return ContextCompat.getColor(this, R.color.tab_support);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    @Override
    protected int[] getTabTitleResIds() {
        return titleIds;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A non-null bundle means recreation, such as after rotation, so the event is not logged
        // twice for one visit.
        if (icicle == null) {
            EventLogger.logEvent("opened_main_preferences");
        }
    }

}
