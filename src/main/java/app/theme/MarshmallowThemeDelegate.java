/*
 * Extends the Lollipop delegate for API 23 and up. After the base onCreate, and only with theming
 * enabled, it loads a fixed set of colour state lists and drawables against the activity theme. It
 * also appends more widget tinters to the default handler list. The Theme-taking getColorStateList
 * and getDrawable overloads it calls exist only from API 23.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tint.CompoundButtonTinter;
import app.tint.ImageButtonTinter;
import app.tint.ListMenuItemTinter;
import app.tint.SearchViewTinter;
import app.tint.SwitchTinter;
import app.tint.TextViewTinter;
import app.tint.ViewGroupTinter;
import app.tint.ViewTinter;
import app.tint.WidgetTinter;

import com.valdaza.root.browserfree.R;

import java.util.List;

import theme.ThemeColors;

@TargetApi(Build.VERSION_CODES.M)
class MarshmallowThemeDelegate extends LollipopThemeDelegate {

  /**
   * Resource ids loaded in onCreate; the lint suppression covers references to library-private
   * resources.
   */
  @SuppressLint("PrivateResource")
  private static final int[] colorResIds = {
      R.color.c, R.color.d, R.color.e, R.color.f, R.color.g, R.color.h, R.color.j,
      R.color.k, R.color.m, R.color.p, R.color.q, R.color.r, R.color.s, R.color.t,
      R.color.u, R.color.y, R.color.z, R.color.B
  };

  private static final int[] drawableResIds = {
      R.drawable.j, R.drawable.k, R.drawable.c, R.drawable.g, R.drawable.d, R.drawable.f,
      R.drawable.e, R.drawable.i, R.drawable.h, R.drawable.b, R.drawable.a
  };

  MarshmallowThemeDelegate(@NonNull Activity activity, @NonNull ThemeColors settings, int themeResId) {
    super(activity, settings, themeResId);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Runs first so that the theme set by the base onCreate is the one these resources are
    // resolved against.
    super.onCreate(savedInstanceState);
    if (themeEnabled) {
      // prefetch the color and drawable resources
      for (int colorResId : colorResIds)
        activity.getResources().getColorStateList(colorResId, activity.getTheme());
      for (int drawableResId : drawableResIds)
        activity.getResources().getDrawable(drawableResId, activity.getTheme());
    }
  }

  /**
   * Appends additional handlers for Marshmallow support.
   */
  @Override
  protected List<WidgetTinter> createDefaultHandlers() {
    // The list starts with the base handlers, and these are added after them in this order.
    // collectHandlers therefore places them ahead of any activity or application tinters.
    List<WidgetTinter> handlers = super.createDefaultHandlers();
    handlers.add(new ListMenuItemTinter());
    handlers.add(new ViewTinter());
    handlers.add(new TextViewTinter());
    handlers.add(new SearchViewTinter());
    handlers.add(new SwitchTinter());
    handlers.add(new CompoundButtonTinter());
    handlers.add(new ImageButtonTinter());
    handlers.add(new ViewGroupTinter());
    return handlers;
  }
}
