/*
 * Colours menu icons in one pass. Build it with the menu and the action colour, optionally call
 * forceIcons, then call apply with a themed context. apply reads the theme's secondary text colour
 * for non-action items and walks the menu and its submenus, tinting every icon.
 */
package menus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Tints the icons of a menu. Items shown as actions take the toolbar icon colour; items in the
 * overflow or a popup take the secondary text colour of the context's theme.
 */
public class MenuTinter {

  private final Menu menu;
  private final int actionIconColor;
  /**
   * Set by forceIcons. It makes apply call prepare before tinting.
   */
  private boolean forceIcons;

  public MenuTinter(@NonNull Menu menu, int actionIconColor) {
    this.menu = menu;
    this.actionIconColor = actionIconColor;
  }

  /**
   * Makes overflow and popup items show their icons, which menus hide by default.
   */
  public static void prepare(@NonNull Menu menu) {
    // Only the AppCompat MenuBuilder has this switch. Other Menu types are left unchanged.
    if (menu instanceof MenuBuilder) {
      ((MenuBuilder) menu).setOptionalIconsVisible(true);
    }
  }

  /**
   * Also shows the icons of overflow and popup items when applied.
   */
  public MenuTinter forceIcons() {
    forceIcons = true;
    return this;
  }

  public void apply(@NonNull Context context) {
    if (forceIcons) {
      prepare(menu);
    }
    TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
    // Falls back to the action colour when the theme defines no secondary text colour.
    int overflowIconColor = a.getColor(0, actionIconColor);
    // The TypedArray must not be read after recycle.
    a.recycle();
    tint(menu, overflowIconColor);
  }

  private void tint(Menu menu, int overflowIconColor) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Drawable icon = item.getIcon();
      if (icon != null) {
        // mutate gives the icon its own state, so the filter does not tint other users of the same
        // drawable. SRC_IN keeps the icon's shape and alpha and replaces its colour.
        icon.mutate().setColorFilter(isAction(item) ? actionIconColor : overflowIconColor,
            PorterDuff.Mode.SRC_IN);
      }
      if (item.hasSubMenu()) {
        // Recurses with the same overflow colour, so nested items are tinted too.
        tint(item.getSubMenu(), overflowIconColor);
      }
    }
  }

  /**
   * Any item that is not a MenuItemImpl counts as an overflow item.
   */
  private static boolean isAction(MenuItem item) {
    return item instanceof MenuItemImpl && (((MenuItemImpl) item).requiresActionButton()
        || ((MenuItemImpl) item).requestsActionButton());
  }
}
