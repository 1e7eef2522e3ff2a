/*
 * Tints an ImageButton's background drawable with the theme colors, leaving its image drawable as
 * it is; subclasses match too through the base class instance check.
 */
package app.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

@TargetApi(Build.VERSION_CODES.M)
public class ImageButtonTinter extends WidgetTinter<ImageButton> {

    @Override
    @NonNull
    protected Class<ImageButton> getWidgetClass() {
        return ImageButton.class;
    }

    @Override
    public void applyTint(@NonNull ImageButton imageButton, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        colors.tintDrawable(imageButton.getBackground());
    }
}
