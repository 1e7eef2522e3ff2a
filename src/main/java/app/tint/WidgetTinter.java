/*
 * Base for per-widget tinters: each subclass names a widget class, and unless overridden, matches
 * accepts any instance of it or its subclasses, never null.
 */
package app.tint;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

public abstract class WidgetTinter<T extends View> {

    @NonNull
    protected abstract Class<T> getWidgetClass();

    public abstract void applyTint(@NonNull T widget, @Nullable AttributeSet attrs, @NonNull ThemeColors themeColors);

    public boolean matches(View widget) {
        return getWidgetClass().isInstance(widget);
    }
}
