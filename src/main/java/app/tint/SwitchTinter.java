/*
 * Colors platform Switch widgets: the thumb drawable through ThemeColors, and on API 23 and later
 * the track from a color state list resource.
 */
package app.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

import theme.ThemeColors;

@TargetApi(23)
public class SwitchTinter extends WidgetTinter<Switch> {

    @Override
    @NonNull
    protected Class<Switch> getWidgetClass() {
        return Switch.class;
    }

    @Override
    public void applyTint(@NonNull Switch widget, @Nullable AttributeSet attrs, @NonNull ThemeColors colors) {
        colors.tintDrawable(widget.getThumbDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The track list is set as loaded, without passing through ThemeColors the way the
            // thumb does.
            widget.setTrackTintList(ContextCompat.getColorStateList(
                    widget.getContext(), R.color.b));
        }
    }
}
