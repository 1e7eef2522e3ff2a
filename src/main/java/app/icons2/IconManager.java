/*
 * Routes icon requests to a swappable IconProvider, with a shared instance that starts with
 * circular icons.
 */
package app.icons2;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public class IconManager {

  private IconProvider provider;

  /**
   * INSTANCE is built once, on the first getInstance call, when the JVM initialises this holder
   * class.
   */
  private static final class SingletonHolder {
    static final IconManager INSTANCE = new IconManager(new CircleIconProvider());
  }

  public IconManager(IconProvider provider) {
    this.provider = provider;
  }

  public static IconManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void clearCache() {
    getProvider().clearCache();
  }

  public Drawable getFileIcon(FileProxy file) {
    return getProvider().forFile(file);
  }

  public Drawable getTypeIcon(FileType type) {
    return getProvider().forType(type);
  }

  public IconProvider getProvider() {
    return provider;
  }

  /**
   * Replacing the provider leaves the old provider's cache uncleared; returning this allows
   * chained calls.
   */
  public IconManager setProvider(IconProvider provider) {
    this.provider = provider;
    return this;
  }
}
