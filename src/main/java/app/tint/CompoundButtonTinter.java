/*
 * Re-colors CompoundButtons such as check boxes and radio buttons for the current theme: the
 * button tint list always, and the ripple background when the background is a RippleDrawable.
 */
package app.tint;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

import app.util.ColorUtils;
import theme.ThemeColors;

public class CompoundButtonTinter extends WidgetTinter<CompoundButton> {

    @Override
    @NonNull
    protected Class<CompoundButton> getWidgetClass() {
        return CompoundButton.class;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void applyTint(@NonNull CompoundButton compoundButton, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        ColorStateList buttonTint = compoundButton.getButtonTintList();
        // An existing tint list is run through ThemeColors; without one, the fallback list loaded
        // from resources is tinted and set instead.
        if (buttonTint != null) {
            compoundButton.setButtonTintList(colors.tintColorStateList(buttonTint));
        } else {
            ColorStateList fallback = compoundButton.getContext()
                    .getColorStateList(R.color.a);
            compoundButton.setButtonTintList(colors.tintColorStateList(fallback));
        }

        if (compoundButton.getBackground() instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) compoundButton.getBackground();

            // The normal ripple color depends only on whether the theme is dark.
            int normalColor = ContextCompat.getColor(compoundButton.getContext(),
                    colors.isDarkTheme() ? R.color.E : R.color.F);

            int activatedColor = ColorUtils.adjustAlpha(colors.getAccentColor(), .4F);

            // ColorStateList uses the first matching row. A view neither activated nor checked
            // gets the normal color. Activated, checked or both gets the accent passed through
            // adjustAlpha with 0.4. For example, checked but not activated fails row one and row
            // two and matches row three.
            ColorStateList stateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_activated, -android.R.attr.state_checked},
                            new int[]{android.R.attr.state_activated},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{normalColor, activatedColor, activatedColor}
            );

            rippleDrawable.setColor(stateList);
        }
    }
}
