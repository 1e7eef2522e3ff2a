/*
 * Shows one file as a zoomable image and offers share, print, wallpaper, properties and delete
 * actions for it. The file arrives as a parcelable argument under "file" and is read in
 * onViewCreated. loadThumbnail then picks a loader by its runtime type: local files go through
 * Glide, audio files through their cover, and cloud bitmaps through Glide. Archive entries and
 * other cloud types get a broken-image icon. For each Glide load, listeners hide the progress bar
 * whether it succeeds or fails. Taps on the image or its layout go to the host
 * ImageViewerActivity, and the wallpaper crop returns through onActivityResult with request code
 * 1.
 */
package app.imageviewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.print.PrintHelper;
import app.files2.ConfirmDeleteDialog;
import app.util.Logger;
import app.util.ToastUtils;

import audio.AudioCover;

import ui.BaseFragment2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.photoview.PhotoView;
import com.jrummyapps.android.widget.photoview.PhotoViewAttacher;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.imageviewer.ImageViewerActivity;

import mg.IntentFiles;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both tap listeners, so a tap on the photo view and a click on the surrounding layout
 * both reach onImageTapped.
 */
public class ImageViewerFragment extends BaseFragment2 implements PhotoViewAttacher.OnViewTapListener, View.OnClickListener {

  /**
   * These three fields are assigned only in onViewCreated and stay null before it.
   */
  PhotoView photoView;
  CircularProgressBar progressBar;
  FileProxy file;

  /**
   * The file is stored as a parcelable argument, so a recreated fragment gets the same file back
   * from its arguments.
   */
  public static ImageViewerFragment newInstance(FileProxy file) {
    ImageViewerFragment fragment = new ImageViewerFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rb_image_viewer, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The file is read here, not in onCreate, so getFile returns null until the view has been
    // created.
    file = getArguments().getParcelable("file");
    photoView = (PhotoView) findView(R.id.photoview);
    progressBar = (CircularProgressBar) findView(R.id.circularprogressbar);

    photoView.setOnViewTapListener(this);
    findView(R.id.layout_imageviewer).setOnClickListener(this);
    loadThumbnail(photoView, file);
  }

  public FileProxy getFile() {
    return file;
  }

  @Override
  public void onViewTap(View view, float x, float y) {
    if (getActivity() instanceof ImageViewerActivity) {
      ImageViewerActivity app = ((ImageViewerActivity) getActivity());
      app.onImageTapped();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The action items handled below come from this menu, which is inflated only for local files.
    // That is why their handlers cast the file to LocalFile.
    if (file instanceof LocalFile) {
      inflater.inflate(R.menu.rb_image_viewer, menu);
      getAppTheme().tintMenu(menu).apply(getActivity());
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_share:
        FileIntentPickerDialog.builder((LocalFile) file)
            .setMode(1)
            .setCancelable(true)
            .show(getActivity());
        return true;
      case R.id.action_print:
        PrintHelper.printFile(getActivity(), (LocalFile) file);
        return true;
      case R.id.action_wallpaper:
        // Request code 1 here matches the check in onActivityResult.
        cropWallpaper((LocalFile) file, 1);
        return true;
      case R.id.action_properties:
        Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
        intent.putExtra("com.jrummyapps.FILE", file);
        startActivity(intent);
        return true;
      case R.id.action_delete:
        // The delete confirmation takes a list, so the single file is wrapped in a one-element
        // list.
        List<FileProxy> files = new ArrayList<>();
        files.add(file);
        ConfirmDeleteDialog.showConfirmDialog(getActivity(), files);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 1 with RESULT_OK is handled here; anything else, including a cancelled
    // crop, goes to the superclass.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      Uri contentUri = data.getData();
      // Fall back to a content URI passed as the action
      if (contentUri == null && data.getAction() != null && data.getAction().startsWith("content://")) {
        contentUri = Uri.parse(data.getAction());
      }
      try {
        // Resolving the URI, opening the file and setting the wallpaper share one catch, so any
        // exception is logged and shown as one error toast.
        LocalFile localFile = IntentFiles.fromUri(contentUri);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        wallpaperManager.setStream(new FileInputStream(localFile.path));
        ToastUtils.show(R.string.wallpaper_applied);
      } catch (Exception e) {
        Logger.error(e);
        ToastUtils.show(R.string.wallpaper_error_toast);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View v) {
    if (getActivity() instanceof ImageViewerActivity) {
      ImageViewerActivity app = ((ImageViewerActivity) getActivity());
      app.onImageTapped();
    }
  }

  private void cropWallpaper(LocalFile localFile, int requestCode) {
    // Asks for output sized to the wallpaper manager's desired minimum size and uses the same pair
    // as the aspect ratio, e.g. 1080 by 1920 gives aspect 1080:1920.
    final Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(Uri.fromFile(localFile), "image/*");

    final WallpaperManager wpm = WallpaperManager.getInstance(getActivity());
    intent.putExtra("outputX", wpm.getDesiredMinimumWidth());
    intent.putExtra("outputY", wpm.getDesiredMinimumHeight());
    intent.putExtra("aspectX", wpm.getDesiredMinimumWidth());
    intent.putExtra("aspectY", wpm.getDesiredMinimumHeight());
    intent.putExtra("scale", true);

    intent.putExtra("noFaceDetection", true);
    intent.putExtra("setWallpaper", true);

    try {
      // If an activity handles the crop action, its result arrives in onActivityResult. If none
      // exists, ActivityNotFoundException is thrown and the ATTACH_DATA chooser below is used
      // instead.
      startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      // No crop activity; let the user pick an app to set the wallpaper with
      final Intent secondTry = new Intent("android.intent.action.ATTACH_DATA");
      secondTry.addCategory(Intent.CATEGORY_DEFAULT);
      secondTry.setDataAndType(Uri.fromFile(localFile), "image/*");
      secondTry.putExtra("mimeType", "image/*");
      // The default chooser title is replaced by a string looked up in the wallpaper cropper
      // package. If the package or string is missing, the lookup throws (getIdentifier gives 0 and
      // getString(0) fails) and the default stays.
      String title = "Set wallpaper";
      try {
        Resources resources = getActivity().getPackageManager().getResourcesForApplication("com.android.wallpapercropper");
        int resId = resources.getIdentifier("wallpaper_instructions", "string", "com.android.wallpapercropper");
        title = resources.getString(resId);
      } catch (Exception ignored) {
      }
      try {
        // A second catch covers devices with no app for ATTACH_DATA either, which ends with a
        // toast instead of a crash.
        startActivity(Intent.createChooser(secondTry, title));
      } catch (ActivityNotFoundException later) {
        ToastUtils.show(R.string.no_apps_can_perform_this_action);
      }
    }
  }

  /**
   * A file of any other type leaves the view as it is and the progress bar visible.
   */
  private void loadThumbnail(ImageView photoView, FileProxy file) {
    if (file instanceof LocalFile) {
      loadLocalImage(photoView, (LocalFile) file);
    } else if (file instanceof CloudFile) {
      loadCloudImage(photoView, (CloudFile) file);
    } else if (file instanceof ArchiveEntry) {
      loadBrokenImage(photoView, (ArchiveEntry) file);
    }
  }

  private void loadBrokenImage(ImageView photoView, ArchiveEntry file) {
    // Clearing first cancels any pending Glide request on this view, so it cannot later overwrite
    // the static icon.
    Glide.with(photoView.getContext()).clear(photoView);
    photoView.setImageResource(R.drawable.ic_image_broken_white_64dp);
  }

  private void loadLocalImage(ImageView photoView, LocalFile file) {
    switch (file.getFileType()) {
      case AUDIO:
        // Audio files load through an AudioCover model. Its signature becomes part of Glide's
        // cache key, so a changed signature causes a fresh load instead of a cached image.
        AudioCover cover = new AudioCover(file.path);
        Glide.with(getActivity()).load(cover)
            .error(R.drawable.ic_image_broken_white_64dp)
            .placeholder(null)
            .signature(cover.getSignature())
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves Glide's default handling in place, so the error drawable
                // or the loaded image is still set on the view; the listener only hides the
                // progress bar.
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }
            }).into(photoView);
        return;
      default:
        Glide.with(getActivity())
            .load(file)
            .placeholder(null)
            .error(R.drawable.ic_image_broken_white_64dp)
            .thumbnail(0.1f)
            .dontAnimate()
            .fitCenter()
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }
            }).into(photoView);
    }
  }

  private void loadCloudImage(ImageView photoView, CloudFile file) {
    switch (file.getFileType()) {
      // Only cloud files typed as bitmaps are fetched; other cloud types get the broken-image icon
      // without any request.
      case BITMAP:
        Glide.with(getActivity()).load(file)
            .placeholder(null)
            .error(R.drawable.ic_image_broken_white_64dp)
            .thumbnail(0.10f)
            .dontAnimate()
            .fitCenter()
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }
            }).into(photoView);
        break;
      default:
        // As in loadBrokenImage, the view's Glide request is cleared before the static icon is
        // set.
        Glide.with(photoView.getContext()).clear(photoView);
        photoView.setImageResource(R.drawable.ic_image_broken_white_64dp);
    }
  }

}
