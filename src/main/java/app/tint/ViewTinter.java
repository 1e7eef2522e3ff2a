/*
 * Sets the theme background color on alert dialog layouts only, because matches narrows the check
 * from every View to those layouts.
 */
package app.tint;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AlertDialogLayout;

import theme.ThemeColors;

public class ViewTinter extends WidgetTinter<View> {

    @Override
    @NonNull
    protected Class<View> getWidgetClass() {
        return View.class;
    }

    @Override
    public void applyTint(@NonNull View view, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        view.setBackgroundColor(colors.getBackgroundColor());
    }

    @Override
    public boolean matches(View view) {
        // The platform's internal layout class is not a public type, so it is recognized by its
        // class name rather than by instanceof.
        return view instanceof AlertDialogLayout ||
                "com.android.internal.widget.AlertDialogLayout".equals(view.getClass().getName());
    }
}
