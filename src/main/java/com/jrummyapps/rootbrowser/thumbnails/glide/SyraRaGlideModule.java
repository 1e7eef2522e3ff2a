/*
 * Configures Glide for the app: it swaps in an LRU array pool, turns off manifest module parsing,
 * and registers loaders that turn app, package, cloud file and audio cover models into input
 * streams. It also registers a decoder from files to bitmaps and an SVG decode-then-transcode
 * chain. Glide calls applyOptions and registerComponents itself when it builds its singleton, and
 * @Keep stops shrinking from removing the class that the generated module code refers to.
 */
package com.jrummyapps.rootbrowser.thumbnails.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import apps.AppModel;
import audio.AudioCover;
import audio.AudioCoverLoader;
import apps.AppModelLoader;
import loaders.CloudFileLoader;
import loaders.PackageModel;
import loaders.PackageModelLoader;
import bitmaps.FileBitmapDecoder;
import svg.SvgDecoder;
import svg.SvgDrawableTranscoder;

import java.io.File;
import java.io.InputStream;

@Keep
@GlideModule
public class SyraRaGlideModule extends AppGlideModule {

  @Override public void applyOptions(@NonNull Context context, GlideBuilder builder) {
    // A fresh LruArrayPool with its default size replaces the array pool Glide would otherwise
    // build.
    builder.setArrayPool(new LruArrayPool());
  }

  @Override public boolean isManifestParsingEnabled() {
    // Returning false stops Glide from reading modules declared in the app manifest.
    return false;
  }

  @Override public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // append places each loader after Glide's built-in ones for the same model and data types, so
    // each of these models resolves to an InputStream through its own factory.
    registry.append(AppModel.class, InputStream.class, new AppModelLoader.Factory());
    registry.append(PackageModel.class, InputStream.class, new PackageModelLoader.Factory());
    registry.append(CloudFile.class, InputStream.class, new CloudFileLoader.Factory());
    registry.append(AudioCover.class, InputStream.class, new AudioCoverLoader.Factory());
    // A File source can decode straight to a Bitmap through this decoder.
    registry.append(File.class, Bitmap.class, new FileBitmapDecoder());
    // SVG loading takes two steps: streams decode to SVG, then the transcoder below turns SVG into
    // a PictureDrawable. Both registrations are needed.
    registry.append(InputStream.class, SVG.class, new SvgDecoder());
    // This call registers a transcoder, which tells Glide how to turn a decoded SVG into the
    // PictureDrawable a request asks for.
    registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder());
  }
}
