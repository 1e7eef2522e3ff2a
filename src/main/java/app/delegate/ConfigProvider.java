/*
 * Supplies non-null ThemeColors; both base activity classes implement it.
 */
package app.delegate;

import androidx.annotation.NonNull;

import theme.ThemeColors;

public interface ConfigProvider {
    @NonNull ThemeColors getThemeColors();
}
