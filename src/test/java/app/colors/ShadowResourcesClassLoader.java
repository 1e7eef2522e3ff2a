/*
 * Robolectric shadow that takes over the Resources(ClassLoader) constructor and runs the real one
 * with a substituted loader.
 */
package app.colors;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test setup (robolectric.properties): Resources made with the public constructor, like
 * {@link ThemedResources}, load drawable classes named in XML (the framework's progress spinners)
 * through the system class loader. On a device that loader shares the framework's classes; under
 * Robolectric it is not the sandbox's, so the class is "not a Drawable". Such Resources get the
 * sandbox's loader here instead.
 */
@Implements(Resources.class)
public class ShadowResourcesClassLoader extends ShadowResources {

  /**
   * Robolectric injects the Resources instance being built.
   */
  @RealObject private Resources resources;

  @Implementation
  protected void __constructor__(ClassLoader classLoader) {
    // A null loader becomes the loader of Resources itself, which under Robolectric is the
    // sandbox's; a loader that is given is passed on unchanged.
    Shadow.invokeConstructor(Resources.class, resources, ClassParameter.from(ClassLoader.class,
        classLoader != null ? classLoader : Resources.class.getClassLoader()));
  }
}
