/*
 * Stand-in for wallpapers.WallpaperSource, the remote wallpaper services (a web API with a key)
 * that the file properties header picks a random picture from. The services can't be reached
 * from here, so there are no sources and no key: the header keeps the bundled picture.
 */
package wallpapers;

public enum WallpaperSource {
  ;

  /** @return the address of a width x height picture of this source */
  public String buildUrl(String apiKey, int width, int height) {
    throw new UnsupportedOperationException(name());
  }

  public static String getApiKey() {
    return null;
  }
}
