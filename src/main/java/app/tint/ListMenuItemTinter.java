/*
 * Gives AppCompat menu item rows a theme-dependent background color with the theme's
 * selectable-item drawable over it. The work is posted to the view and runs 100 ms after applyTint
 * returns.
 */
package app.tint;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.valdaza.root.browserfree.R;

import theme.ThemeColors;

public class ListMenuItemTinter extends WidgetTinter<ListMenuItemView> {

    @Override
    @NonNull
    protected Class<ListMenuItemView> getWidgetClass() {
        return ListMenuItemView.class;
    }

    @Override
    public void applyTint(@NonNull final ListMenuItemView view, @Nullable AttributeSet attrs, @NonNull final ThemeColors colors) {
        // The Runnable captures the final view and colors; the theme and resources are read when
        // it runs, not when applyTint is called.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int color = colors.isDarkTheme() ? ContextCompat.getColor(view.getContext(), R.color.e)
                        : ContextCompat.getColor(view.getContext(), R.color.h);

                try {
                    TypedValue outValue = new TypedValue();
                    Resources.Theme theme = view.getContext().getTheme();
                    theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    Drawable ripple = ResourcesCompat.getDrawable(view.getResources(), outValue.resourceId, view.getContext().getTheme());
                    // From API 23 any View accepts a foreground, so the drawable sits over a plain
                    // color background. Older versions stack the color below it in a
                    // LayerDrawable, whose last layer is drawn on top.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        view.setBackgroundColor(color);
                        view.setForeground(ripple);
                    } else {
                        Drawable[] layerDrawables = {new ColorDrawable(color), ripple};
                        LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);
                        view.setBackground(layerDrawable);
                    }
                } catch (Exception e) {
                    view.setBackgroundColor(color);
                }
            }
        }, 100);
    }
}
