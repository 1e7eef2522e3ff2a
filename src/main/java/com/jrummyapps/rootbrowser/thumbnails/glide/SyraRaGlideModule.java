package com.jrummyapps.rootbrowser.thumbnails.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import apps.AppModel;
import apps.AppModelLoader;
import loaders.CloudFileLoader;
import loaders.PackageModel;
import loaders.PackageModelLoader;
import bitmaps.FileBitmapDecoder;
import svg.SvgDecoder;
import svg.SvgDrawableTranscoder;
import l6.a_2;
import t6.c_2;
import z5.i_2;

import java.io.File;
import java.io.InputStream;

@Keep
public class SyraRaGlideModule extends a_2 {

  @Override public void applyOptions(@NonNull Context context, GlideBuilder builder) {
    builder.b(new i_2());
  }

  /**
   * Returning false stops Glide from scanning the manifest for modules, so only the options and
   * components set in this class apply.
   */
  @Override public boolean isManifestParsingEnabled() {
    return false;
  }

  @Override public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // Each model type gets a loader factory that yields an InputStream, so Glide can load images
    // for app, package and cloud entries through the normal request path.
    registry.a(AppModel.class, InputStream.class, new AppModelLoader.Factory());
    registry.a(PackageModel.class, InputStream.class, new PackageModelLoader.Factory());
    registry.a(CloudFile.class, InputStream.class, new CloudFileLoader.Factory());
    registry.o(File.class, Bitmap.class, new FileBitmapDecoder());
    // SVG loading takes two steps: streams decode to c_2, then the transcoder below turns c_2 into
    // a PictureDrawable. Both registrations are needed.
    registry.o(InputStream.class, c_2.class, new SvgDecoder());
    registry.r(c_2.class, PictureDrawable.class, new SvgDrawableTranscoder());
  }
}
