/*
 * Registers cloud gallery loading with the image pipeline: applyOptions hands a new i_2 to the
 * builder's b, and registerComponents passes CloudGalleryItem, InputStream and a
 * CloudGalleryLoader factory to registry.s.
 */
package com.jrummyapps.rootbrowser.thumbnails.glide.decoders.cloud;

import android.content.Context;

import androidx.annotation.Keep;

import g.b.a.g_2;
import g.b.a.h_2;
import g.b.a.p.i.n.i_2;

import java.io.InputStream;

@Keep
public class CloudGalleryModule implements g.b.a.q.a_2 {

  @Override
  public void applyOptions(Context context, h_2 builder) {
    i_2 calculator = new i_2();
    builder.b(calculator);
  }

  @Override
  public void registerComponents(Context context, g_2 registry) {
    registry.s(CloudGalleryItem.class, InputStream.class, new CloudGalleryLoader.Factory());
  }

}
