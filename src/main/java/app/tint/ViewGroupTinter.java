/*
 * Tints any ViewGroup with the theme's primary color; list views such as ListView and GridView are
 * also tinted with the accent color through ViewStyler.
 */
package app.tint;

import android.annotation.TargetApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;
import viewstyle.ViewStyler;
import ui.ViewUtils;

@TargetApi(23)
public class ViewGroupTinter extends WidgetTinter<ViewGroup> {

    @Override
    @NonNull
    protected Class<ViewGroup> getWidgetClass() {
        return ViewGroup.class;
    }

    @Override
    public void applyTint(@NonNull ViewGroup viewGroup, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        ViewUtils.tintViewGroup(viewGroup, colors.getPrimaryColor());

        // AbsListView is a ViewGroup, so these views receive both tints, with the primary tint
        // applied first.
        if(viewGroup instanceof AbsListView) {
            AbsListView absListView = (AbsListView) viewGroup;
            ViewStyler.tintListView(absListView, colors.getAccentColor());
        }
    }
}
