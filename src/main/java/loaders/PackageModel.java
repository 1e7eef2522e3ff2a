/*
 * Carries only a package name, which PackageModelLoader turns into a cache key and an icon lookup.
 */
package loaders;

/**
 * Glide model for the icon of an installed package.
 */
public class PackageModel {

  public final String packageName;

  public PackageModel(String packageName) {
    this.packageName = packageName;
  }
}
