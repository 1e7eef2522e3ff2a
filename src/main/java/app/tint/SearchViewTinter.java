/*
 * Tints the text field inside AppCompat's SearchView with the theme's accent color by handing it
 * to ViewStyler.tintSearchText; the base class's instance check selects only SearchAutoComplete
 * views.
 */
package app.tint;

import android.annotation.TargetApi;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import theme.ThemeColors;
import viewstyle.ViewStyler;

@TargetApi(23)
public class SearchViewTinter extends WidgetTinter<SearchView.SearchAutoComplete> {

    @Override
    @NonNull
    protected Class<SearchView.SearchAutoComplete> getWidgetClass() {
        return SearchView.SearchAutoComplete.class;
    }

    @Override
    public void applyTint(@NonNull SearchView.SearchAutoComplete searchAutoComplete, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        ViewStyler.tintSearchText(searchAutoComplete, colors.getAccentColor());
    }
}
