/*
 * Re-colors a TextView's text and background drawable with ThemeColors; subclasses such as Button
 * and EditText also pass the base instance check.
 */
package app.tint;

import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

public class TextViewTinter extends WidgetTinter<TextView> {

    @Override
    @NonNull
    protected Class<TextView> getWidgetClass() {
        return TextView.class;
    }

    @Override
    public void applyTint(@NonNull TextView textView, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        // The current text color state list goes through ThemeColors, and the result is set back
        // as the text colors.
        textView.setTextColor(colors.tintColorStateList(textView.getTextColors()));

        colors.tintColorStateList(textView.getBackgroundTintList());

        colors.tintDrawable(textView.getBackground());
    }
}
