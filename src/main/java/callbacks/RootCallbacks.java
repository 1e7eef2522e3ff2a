/*
 * Lets other code ask the main screen for these app-wide actions without depending on the screen's
 * class.
 */
package callbacks;

/**
 * Implemented by the main screen for app-wide requests: premium changes, the icon cache and the
 * cross-promotion list.
 */
public interface RootCallbacks {

  void postPremiumChanged();

  void clearIconCache();

  void onCrossPromoClicked(String packageName);
}
