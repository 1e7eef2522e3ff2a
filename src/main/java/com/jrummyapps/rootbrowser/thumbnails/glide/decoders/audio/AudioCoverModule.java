/*
 * Registers audio cover loading with the image pipeline: applyOptions hands a new i_2 to the
 * builder's b, and registerComponents passes AudioCoverModel, InputStream and an AudioCoverLoader
 * factory to registry.s.
 */
package com.jrummyapps.rootbrowser.thumbnails.glide.decoders.audio;

import android.content.Context;

import androidx.annotation.Keep;

import g.b.a.g_2;
import g.b.a.h_2;
import g.b.a.p.i.n.i_2;

import java.io.InputStream;

@Keep
public class AudioCoverModule implements g.b.a.q.a_2 {

  @Override
  public void applyOptions(Context context, h_2 builder) {
    i_2 calculator = new i_2();
    builder.b(calculator);
  }

  @Override
  public void registerComponents(Context context, g_2 registry) {
    registry.s(AudioCoverModel.class, InputStream.class, new AudioCoverLoader.Factory());
  }

}
