/*
 * Shows a file's properties in a tabbed pager beneath a collapsing header image. onCreate reads
 * the file from the launching intent and builds the ordered list of tab title resource IDs that
 * the pager adapter consumes; the event handlers later search that same list to find or remove
 * pages. The header comes from the file itself, a wallpaper or bundled drawable, a random online
 * wallpaper on Wi-Fi, or a 15-second slideshow of large images reported by a directory scan.
 * EventBus results refresh the properties page or trim directory tabs, and the slideshow index and
 * image list survive recreation through the saved state.
 */
package com.jrummyapps.android.fileproperties.activities;

import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.delegate.BaseAppCompatActivity;
import app.checksum.FilePropertiesFragment;
import app.fileinfo.BaseFileTask;
import app.fileinfo.DirectoryScanTask;
import app.util.ArrayUtils;
import app.util.BitmapUtils;
import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtils;
import app.files.FileActions;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fileproperties.FilePropertiesPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mg.IntentFiles;

import storage.StorageUtils;

import scroll.ScrollViewHelper;

import sorting.FileSortComparator;

import theme.ThemeColors;

import wallpapers.WallpaperSource;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the file properties and information
 */
public class FilePropertiesActivity extends BaseAppCompatActivity implements MaterialViewPager.OnScrollListener {

  /**
   * Target of every header load; headerLogo is the smaller image drawn over it, which gets a
   * thumbnail or fades out.
   */
  KenBurnsView headerImage;
  ImageView headerLogo;

  /**
   * Created during construction on the main thread, so slideshow posts run there; pending posts
   * are removed in onDestroy.
   */
  private final Handler handler = new Handler();
  private MaterialViewPager materialViewPager;
  private LocalFile file;

  /**
   * Images over 300 KB collected from a directory scan, or restored from saved state;
   * imageLocation is the index the slideshow shows next.
   */
  private ArrayList<LocalFile> images = new ArrayList<>();
  /**
   * String resource IDs in tab order, shared with the pager adapter; a title's index is its page
   * position, so removing entries shifts later pages.
   */
  private List<Integer> tabTitles = new LinkedList<>();
  private int imageLocation;

  /**
   * Copies plain text, then confirms with a white-text Snackbar on the pager; if building or
   * showing it throws, a toast gives the same message instead.
   */
  private void copyToClipboard(String label, String text) {
    ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clipData = ClipData.newPlainText(label, text);
    manager.setPrimaryClip(clipData);

    try {
      Snackbar snackbar = Snackbar.make(materialViewPager.getViewPager(), R.string.copied_to_clipboard, Snackbar.LENGTH_LONG);

      TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);

      snackbar.show();
    } catch (Exception ignore) {
      ToastUtils.show(R.string.copied_to_clipboard);
    }
  }

  /**
   * Looks up a page by the tag made from the pager's view id and position, e.g. id 7 and position
   * 1 give "android:switcher:7:1"; null when no fragment carries that tag.
   */
  @SuppressWarnings("unchecked")
  private <T extends Fragment> T findFragment(FragmentManager fragmentManager, ViewPager viewPager, int position) {
    return (T) fragmentManager.findFragmentByTag(String.format(Locale.US, "android:switcher:%d:%d", viewPager.getId(), position));
  }

  private void loadHeaderImage() {
    // Saved images after recreation resume the slideshow instead of reloading a header.
    if (images.size() > 0) {
      showNextImage();
      return;
    }

    Drawable def;
    // The current wallpaper is the fallback drawable used by every load below.
    try {
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
      def = wallpaperManager.getDrawable();
    } catch (Exception | LinkageError e) {
      def = ContextCompat.getDrawable(this, R.drawable.materialviewpagerheader);
      // A SecurityException falls back silently; any other failure (also a host without the
      // wallpaper service's classes) is logged. Both cases use the bundled header drawable.
      if (!(e instanceof SecurityException)) {
        Logger.error(e);
      }
    }

    // Directories show the fallback at once; a later scan result may replace it with the
    // slideshow.
    if (file.isDirectory()) {
      headerImage.setImageDrawable(def);
      return;
    }

    Picasso picasso = Picasso.get();

    FileType type = file.getFileType();
    if (type == FileType.BITMAP) {
      int[] dim = BitmapUtils.getImageSize(file.path);
      // Only images at least 500 px on both sides fill the header; smaller ones fall through to
      // the logo path below.
      if (dim[0] >= 500 && dim[1] >= 500) {
        picasso.load(file)
            .centerCrop()
            .fit()
            .error(def)
            .into(headerImage, new Callback() {
              @Override
              public void onSuccess() {
                View view = headerImage;
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha())
                    .setDuration(400);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
                // Fades the logo out over 400 ms so it does not cover the file's own image.
                headerLogo.animate().alpha(0f).setDuration(400).start();
              }

              @Override
              public void onError(Exception e) {
              }
            });

        return;
      }
    }

    // Media and APK files get a thumbnail in the logo; a BITMAP reaching here is under 500 px on a
    // side.
    if (type == FileType.AUDIO || type == FileType.BITMAP || type == FileType.VIDEO || type == FileType.APK) {
      picasso.load(file).centerCrop().fit().into(headerLogo);
    }

    NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // Online wallpapers are fetched only on a connected Wi-Fi network; the empty-sources check
    // also keeps nextInt below from receiving 0, which would throw.
    if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI
        || WallpaperSource.values().length == 0) {
      picasso.load(R.drawable.materialviewpagerheader).error(def).into(headerImage, new Callback() {
        @Override
        public void onSuccess() {
          View view = headerImage;
          ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha())
              .setDuration(400);
          animator.setInterpolator(new AccelerateInterpolator());
          animator.start();
        }

        @Override
        public void onError(Exception e) {
        }
      });

      return;
    }

    WallpaperSource[] sources = WallpaperSource.values();
    WallpaperSource source = sources[new Random().nextInt(sources.length)];

    // Requests a square image capped at 1440: a 1080-wide screen asks for 1080x1080, a 1600-wide
    // one for 1440x1440.
    int size = Math.min(1440, DisplayUtils.getScreenWidth());
    picasso.load(source.buildUrl(WallpaperSource.getApiKey(), size, size))
        .centerCrop().fit().error(def)
        .into(headerImage, new Callback() {
          @Override
          public void onSuccess() {
            // The download may finish after the activity starts closing, so no animation is run
            // then.
            if (isFinishing()) {
              return;
            }

            View view = headerImage;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha())
                .setDuration(400);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
          }

          @Override
          public void onError(Exception e) {
          }
        });
  }

  @Override
  public int getActivityThemeResId() {
    // A dark theme takes priority; otherwise the toolbar's lightness chooses between the two light
    // styles.
    if (getThemeColors().isDarkTheme())
      return R.style.Radiant_MaterialViewPager_Dark;
    else if (getThemeColors().isLightToolbar())
      return R.style.Radiant_MaterialViewPager_Light_DarkActionBar;
    else
      return R.style.Radiant_MaterialViewPager_Light;
  }

  @SuppressWarnings("UnusedDeclaration")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BaseFileTask.FileTaskResult result) {
    // Results for other files are ignored; the properties tab is always added in onCreate and
    // never removed, so indexOf finds a real position.
    if (file.equals(result.file)) {
      // The properties page shows the changed permissions, owner and group.
      Fragment fragment = findFragment(getSupportFragmentManager(), materialViewPager.getViewPager(),
          tabTitles.indexOf(R.string.properties));
      if (fragment instanceof FilePropertiesFragment) {
        ((FilePropertiesFragment) fragment).refreshFileInformation();
      }
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryScanTask.ScanResult scanResult) {
    // An empty directory loses its large-files and file-types tabs, and the adapter is told so the
    // pager drops those pages; the guard skips a needless refresh.
    if (scanResult.fileCount == 0) {
      if ((tabTitles.contains(R.string.large_files) || tabTitles.contains(R.string.file_types))) {
        // The Integer cast selects remove(Object) by value; an int argument would remove by index
        // instead.
        tabTitles.remove((Integer) R.string.large_files);
        tabTitles.remove((Integer) R.string.file_types);
        materialViewPager.getViewPager().getAdapter().notifyDataSetChanged();
      }
    }

    // The candidate list is rebuilt from each scan, keeping only regular BITMAP or CAMERA files
    // larger than 307,200 bytes.
    images.clear();
    for (LocalFile file : scanResult.files) {
      if (!file.isFile()) {
        continue;
      }

      FileType type = file.getFileType();
      if ((type == FileType.BITMAP || type == FileType.CAMERA) && file.length() > 300 * 1024) {
        images.add(file);
      }
    }

    if (images.size() > 0) {
      // The slideshow starts only when the first image after sorting is at least 500x500;
      // otherwise the header stays as loadHeaderImage left it.
      FileSortComparator.sort(images, 5, false);
      int[] dim = BitmapUtils.getImageSize(images.get(0).path);
      if (dim[0] >= 500 && dim[1] >= 500) {
        showNextImage();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Buttons filled with the primary colour take the toolbar title's colour for their labels.
    if (getThemeColors().isLightToolbar()) {
      getTheme().applyStyle(R.style.Radiant_MaterialViewPager_OnLightPrimary, true);
    }
    // Registration comes before any work so scan and task results are not missed; onDestroy
    // unregisters even after the early finish below.
    EventBus.getDefault().register(this);
    setContentView(R.layout.fileproperties__activity);

    // Restored state lets loadHeaderImage resume the slideshow where it stopped.
    if (savedInstanceState != null) {
      imageLocation = savedInstanceState.getInt("image-location", 0);
      images = savedInstanceState.getParcelableArrayList("images");
    }

    this.file = IntentFiles.getFile(getIntent());
    // Without a file nothing else can be built, so the activity logs, tells the user and closes.
    if (file == null) {
      Logger.error(new NullPointerException("Error loading file from intent"));
      ToastUtils.show("Error loading file");
      finish();
      return;
    }

    // Tab order is details, properties, permissions, checksums, large files, file types; details
    // appear only for an APK the package manager can parse.
    if (file.getFileType() == FileType.APK &&
        getPackageManager().getPackageArchiveInfo(this.file.path, 0) != null) {
      tabTitles.add(R.string.details);
    }
    tabTitles.add(R.string.properties);

    if (StorageUtils.hasPermissions(file)) {
      tabTitles.add(R.string.permissions);
    }

    if (file.isFile()) {
      tabTitles.add(R.string.checksums);
    }

    // Directory analysis tabs appear only when the listing is not empty.
    if (file.isDirectory() && !ArrayUtils.isEmpty(file.list())) {
      tabTitles.add(R.string.large_files);
      tabTitles.add(R.string.file_types);
    }

    materialViewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);
    headerLogo = (ImageView) findViewById(R.id.materialviewpager_headerLogo);
    headerImage = (KenBurnsView) findViewById(R.id.materialviewpager_imageHeader);
    setSupportActionBar(materialViewPager.getToolbar());

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setHomeButtonEnabled(true);

      // mutate() lets the white tint apply to this toolbar's icon without changing the shared
      // drawable.
      Drawable navIcon = materialViewPager.getToolbar().getNavigationIcon().mutate();
      navIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

      boolean hasRootName = StorageUtils.isSpecialDirectory(this.file);
      hasRootName = hasRootName || StorageUtils.isStorageDirectory(this.file);
      actionBar.setTitle(hasRootName ? StorageUtils.getStorageName(this.file) : this.file.name);

      // Alpha 0 makes the title invisible until onScroll fades it in.
      materialViewPager.getToolbar().setTitleTextColor(0x00FFFFFF);
    }

    FilePropertiesPagerAdapter adapter = new FilePropertiesPagerAdapter(
        getSupportFragmentManager(), tabTitles, file);
    // The "description" extra is forwarded to the adapter as the package name.
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("description")) {
      adapter.setPackageName(getIntent().getStringExtra("description"));
    }

    materialViewPager.getViewPager().setAdapter(adapter);
    // Keeps up to three pages on each side of the current one attached.
    materialViewPager.getViewPager().setOffscreenPageLimit(3);
    materialViewPager.getPagerTitleStrip().setViewPager(materialViewPager.getViewPager());
    materialViewPager.setOnScrollListener(this);
    // On a light toolbar the strip text, indicator and title turn opaque black, overriding the
    // transparent title set above until the first scroll.
    if (getThemeColors().isLightToolbar()) {
      materialViewPager.getPagerTitleStrip().setTextColor(0xFF000000);
      materialViewPager.getPagerTitleStrip().setIndicatorColor(0xFF000000);
      materialViewPager.getToolbar().setTitleTextColor(0xFF000000);
    }
    loadHeaderImage();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.fileproperties__menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops a pending slideshow step from loading into a destroyed view.
    handler.removeCallbacks(slideshowRunnable);
    ScrollViewHelper.release(this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each handled item returns true to consume it; anything else goes to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_share:
        FileIntentPickerDialog.builder(file)
            .setMode(1)
            .show(this);
        return true;
      case R.id.action_open_with:
        FileIntentPickerDialog.builder(file)
            .addOpenWithApps(FileActions.getOpenWithOptions(this, file))
            .show(this);
        return true;
      case R.id.action_copy_name:
        copyToClipboard("filename", file.getName());
        return true;
      case R.id.action_copy_path:
        copyToClipboard("path", file.getAbsolutePath());
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the slideshow position and list so a recreated activity continues the same slideshow.
    outState.putInt("image-location", imageLocation);
    outState.putParcelableArrayList("images", images);
  }

  @Override
  public void onScroll(View view, float alpha) {
    // The title takes the indicator's colour with the alpha supplied by the scroll, so it fades in
    // and out as the header collapses.
    int color = materialViewPager.getPagerTitleStrip().getIndicatorColor();
    materialViewPager.getToolbar().setTitleTextColor(ColorUtils.adjustAlpha(color, alpha));
  }

  private final Runnable slideshowRunnable = new Runnable() {
    @Override
    public void run() {
      showNextImage();
    }
  };

  void showNextImage() {
    // Wraps the index, e.g. with three images a location of 3 restarts at 0; callers only run this
    // when the list is not empty.
    if (imageLocation >= images.size()) {
      imageLocation = 0;
    }

    Drawable default_;
    try {
      // Only a SecurityException or a linkage failure falls back to the bundled drawable here;
      // other exceptions propagate.
      default_ = WallpaperManager.getInstance(this).getDrawable();
    } catch (SecurityException | LinkageError e) {
      default_ = ContextCompat.getDrawable(this, R.drawable.materialviewpagerheader);
    }

    Picasso.get().load(images.get(imageLocation))
        .centerCrop().fit().error(default_)
        .noFade().noPlaceholder().into(headerImage);

    // A single image is shown once; with two or more the index advances and the next slide is
    // posted 15 seconds later.
    if (images.size() > 1) {
      imageLocation++;
      handler.postDelayed(slideshowRunnable, 15000);
    }
  }
}
