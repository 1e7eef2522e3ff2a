/*
 * Layer drawable holding the app's launcher icon as its only layer, so setColor can tint the whole
 * icon with one colour.
 */
package drawable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The app's icon, drawn in one colour.
 */
public class IconDrawable extends LayerDrawable {

  public IconDrawable(Context context) {
    // mutate gives this icon its own state, so the colour filter does not change other drawables
    // loaded from the same icon.
    super(new Drawable[] {context.getApplicationInfo().loadIcon(context.getPackageManager()).mutate()});
  }

  public void setColor(int color) {
    // SRC_IN keeps the icon's alpha and fills every visible pixel with the colour.
    setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
  }
}
