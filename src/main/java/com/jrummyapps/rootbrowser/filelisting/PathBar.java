/*
 * Builds a breadcrumb bar inside a LinearLayout, with one tappable button per path segment and an
 * animated separator between buttons. navigateTo picks showLocalFile, showArchiveEntry or
 * showCloudFile by the file's type. Each of these counts the labels already shown, clears the
 * container and rebuilds it. It then dims every child except the last and scrolls to the right
 * end. The earlier label count decides whether the separator before the newest segment animates
 * in, which happens when the path got deeper. Taps go to the listener from setListener, and long
 * presses open a copy-path or copy-name menu.
 */
package com.jrummyapps.rootbrowser.filelisting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import errors.NavigationException;
import menus.MenuTinter;
import storage.StorageUtils;
import theme.ThemeColors;
import app.util.ContextUtils;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtils;

import java.util.Arrays;

/**
 * The container must sit directly inside a HorizontalScrollView, because scrollToEnd casts its
 * parent to that type.
 */
public class PathBar {

  public interface PathClickListener {
    void onPathClick(View v, FileProxy f);
  }

  private final LinearLayout container;
  /**
   * The listener is read when a click happens, not when a button is built, so a listener set after
   * navigation still receives clicks, and a null listener means clicks are ignored.
   */
  PathClickListener listener;

  public PathBar(LinearLayout container) {
    this.container = container;
  }

  /**
   * Draws the archive's own location as a local path, then appends one label for each entry
   * segment inside the archive.
   */
  private void showArchiveEntry(ArchiveEntry file) {

    int prevVisibleChildCount = countChildrenOfType(TextView.class);
    String[] names = file.getPath().split("/");
    container.removeAllViews();
    // Show the archive's own location first, then the entries inside it
    showLocalFile(new LocalFile(file.getArchivePath()));
    // After this line the count is the earlier label total minus the labels the archive's local
    // path now uses. For example, 5 earlier labels and 3 local labels leave 2.
    prevVisibleChildCount -= countChildrenOfType(TextView.class);
    if (names.length > 0) {
      AnimatedSvgView separator = createSeparator();
      container.addView(separator);
      // The separator animates only for a single-segment entry path when fewer labels than that
      // were left over, and otherwise appears already drawn.
      if (names.length == 1 && prevVisibleChildCount < names.length) {
        separator.start();
      } else {
        separator.setToFinishedFrame();
      }
      addSegmentViews(names, prevVisibleChildCount);
    }

    dimChildren();
    scrollToEnd();
  }

  private void showLocalFile(LocalFile file) {
    int prevVisibleChildCount = countChildrenOfType(TextView.class);
    // For "/sdcard/Download" this gives ["", "sdcard", "Download"]. Java's split drops trailing
    // empty strings, so "/" gives an empty array and takes the root-label branch.
    String[] segments = file.path.split("/");
    container.removeAllViews();
    if (segments.length == 0) {
      TextView root = createPathButton(new LocalFile("/"), container.getContext().getString(R.string.root_directory));
      container.addView(root);
    } else {
      // Replaces the empty piece before the leading slash with "/" so that toLocalFiles maps it to
      // the filesystem root.
      segments[0] = "/";
      addSegmentViews(segments, prevVisibleChildCount);
    }
    dimChildren();
    scrollToEnd();
  }

  private void showCloudFile(CloudFile file) {
    int prevVisibleChildCount = countChildrenOfType(TextView.class);
    String[] segments = file.getPath().split("/");
    container.removeAllViews();
    // An empty split means the cloud root, so a one-element array is made to hold "/".
    if (segments.length == 0) {
      segments = new String[1];
    }
    segments[0] = "/";

    CloudFile[] cloudFiles = new CloudFile[segments.length];
    boolean isDir, scrollFreshLabel;
    StringBuilder path = new StringBuilder();
    for (int i = 0; i < segments.length; i++) {
      // Every parent segment is a directory; the last one is a directory only when the target is.
      isDir = i < segments.length - 1 || file.isDirectory();
      if (segments[i].equals("/")) {
        // The root entry gets an empty name and path "/". Every other entry gets the running path
        // from the root, for example "/a" and then "/a/b", each tied to the same account key.
        cloudFiles[i] = new CloudFile(CloudFile.createMetaData("/", "", isDir, 0, 0), file.getAccountKey());
      } else {
        path.append('/').append(segments[i]);
        cloudFiles[i] = new CloudFile(CloudFile.createMetaData(path.toString(), segments[i], isDir, 0, 0), file.getAccountKey());
      }
    }

    String[] fSegments = segments;
    CloudFile[] smbFiles = cloudFiles;
    // Animation happens only when a bar was already shown and the new path has more segments,
    // meaning the user moved deeper. A fresh bar with 0 earlier labels shows every separator
    // already drawn.
    scrollFreshLabel = prevVisibleChildCount > 0 && prevVisibleChildCount < segments.length;
    for (int i = 0; i < smbFiles.length; i++) {
      // The cloud root is shown as the provider's icon rather than as a text label.
      View child = fSegments[i].equals("/")
          ? createRootButton(smbFiles[i])
          : createPathButton(smbFiles[i], fSegments[i]);
      container.addView(child);
      if (i < smbFiles.length - 1) {
        AnimatedSvgView separator = createSeparator();
        container.addView(separator);
        // Only the separator just before the last segment animates. For example, going from 3
        // labels to 4 animates the separator between the third and fourth labels.
        if (scrollFreshLabel && i == smbFiles.length - 2) {
          separator.start();
        } else {
          separator.setToFinishedFrame();
        }
      }
    }
    dimChildren();
    scrollToEnd();
  }

  /**
   * Turns the segments into cumulative local paths and adds the buttons and separators for them.
   */
  private void addSegmentViews(String[] segments, int prevVisibleChildCount) {
    LocalFile[] files = toLocalFiles(segments);
    // Start the path at the first storage root, labelled with the storage's name
    for (int i = 0; i < files.length; i++) {
      // If StorageUtils reports any prefix as a storage root, the segments before it are dropped.
      // The root's label is replaced by the storage name, so "/storage/emulated/0/Download" can
      // show as two buttons instead of five.
      if (StorageUtils.isPrimaryStorageRoot(files[i]) || StorageUtils.isSecondaryStorageRoot(files[i])
          || StorageUtils.isTertiaryStorageRoot(files[i])) {
        String label = StorageUtils.getStorageName(files[i]);
        files = Arrays.copyOfRange(files, i, files.length);
        segments = Arrays.copyOfRange(segments, i, segments.length);
        segments[0] = label;
        break;
      }
    }

    String[] fSegments = segments;
    LocalFile[] localFiles = files;
    boolean scrollFreshLabel = prevVisibleChildCount > 0 && prevVisibleChildCount < segments.length;
    for (int i = 0; i < localFiles.length; i++) {
      TextView child = createPathButton(localFiles[i], fSegments[i]);
      container.addView(child);
      if (i < localFiles.length - 1) {
        AnimatedSvgView separator = createSeparator();
        container.addView(separator);
        if (scrollFreshLabel && i == localFiles.length - 2) {
          separator.start();
        } else {
          separator.setToFinishedFrame();
        }
      }
    }
  }

  /**
   * Builds the clickable root button for a cloud path, showing the provider's icon tinted white on
   * the themed button background.
   */
  private ImageView createRootButton(CloudFile smbFile) {
    Context context = container.getContext();
    ImageView root = new ImageView(context);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    root.setPadding(DisplayUtils.dpToPx(16.0f), 0, DisplayUtils.dpToPx(16.0f), 0);
    root.setLayoutParams(lp);
    root.setImageResource(smbFile.getProvider().getIconResId());
    root.setColorFilter(Color.WHITE);
    root.setOnClickListener(createClickListener(smbFile));
    root.setOnLongClickListener(createLongClickListener(smbFile));
    Drawable background = ContextCompat.getDrawable(container.getContext(), R.drawable.bg_button_primary);
    ThemeColors colors = ContextUtils.getActivityHelper();
    colors.tintDrawable(background);
    root.setBackground(background);
    return root;
  }

  /**
   * Used to count label buttons, so that separators and icons are excluded.
   */
  private int countChildrenOfType(Class<? extends View> clazz) {
    int count = 0;
    for (int i = 0, len = container.getChildCount(); i < len; i++) {
      if (clazz.isInstance(container.getChildAt(i))) {
        count++;
      }
    }
    return count;
  }

  /**
   * Builds each path from the non-root segments seen so far, and "/" maps to the root itself. For
   * example, ["/", "a", "b"] becomes "/", "/a" and "/a/b".
   */
  private LocalFile[] toLocalFiles(String[] segments) {
    LocalFile[] files = new LocalFile[segments.length];
    StringBuilder path = new StringBuilder();
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].equals("/")) {
        files[i] = new LocalFile("/");
      } else {
        path.append('/').append(segments[i]);
        files[i] = new LocalFile(path.toString());
      }
    }
    return files;
  }

  private View.OnClickListener createClickListener(final FileProxy proxy) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onPathClick(v, proxy);
        }
      }
    };
  }

  private View.OnLongClickListener createLongClickListener(final FileProxy proxy) {
    return new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        final Context context = container.getContext();
        PopupMenu popup = new PopupMenu(context, v);
        Menu menu = popup.getMenu();
        // Item ids 1 and 2 are matched in the switch below, and any other id leaves the clipboard
        // unchanged.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.copy_path)
            .setIcon(R.drawable.ic_content_copy_white_24dp);
        menu.add(Menu.NONE, 2, 0, R.string.copy_name)
            .setIcon(R.drawable.ic_content_copy_white_24dp);
        MenuTinter.prepare(menu);
        ContextUtils.getActivityHelper().tintMenu(menu).apply(container.getContext());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            String copied = null;
            switch (item.getItemId()) {
              case 1:
                copied = proxy.getPath();
                break;
              case 2:
                copied = proxy.getName();
                break;
              default:
                return false;
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied string is used as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(copied, copied));
            ToastUtils.show(R.string.copied_to_clipboard);
            return true;
          }
        });
        popup.show();
        return true;
      }
    };
  }

  /**
   * Posting delays the scroll until after the newly added children are laid out, so the scroll
   * reaches the true right end.
   */
  private void scrollToEnd() {
    final HorizontalScrollView scrollView = (HorizontalScrollView) container.getParent();
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
      }
    });
  }

  private void dimChildren() {
    // Stops one short of the child count, so the last child (the current segment) keeps full
    // opacity while earlier views fade to 70%.
    for (int i = 0, len = container.getChildCount() - 1; i < len; i++) {
      View child = container.getChildAt(i);
      if (child != null) {
        child.setAlpha(0.7f);
      }
    }
  }

  /**
   * Creates a 16dp square separator glyph coloured for the theme. Its outline traces over 500 ms,
   * and the fill starts at 250 ms and lasts 500 ms.
   */
  AnimatedSvgView createSeparator() {
    final ThemeColors colors = ThemeColors.from(container.getContext());
    final int color = colors.isDarkTheme() ? Color.WHITE : Color.BLACK;
    int size = DisplayUtils.dpToPx(16.0f);
    AnimatedSvgView separator = new AnimatedSvgView(container.getContext());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
    lp.gravity = Gravity.CENTER_VERTICAL;
    separator.setLayoutParams(lp);
    separator.setGlyphStrings("M42,65.57a1.32,1.32,0,0,1-1.06-.45A1.55,1.55,0,0,1,40.95,63L60.6,45l-19.66-18a1.49,1.49,0,0,1-.06-2.07,1.42,1.42,0,0,1,2-.11L63.74,43.9a1.49,1.49,0,0,1,0,2.13L42.91,65.24A1.52,1.52,0,0,1,42,65.57Z");
    separator.setViewportSize(95.0f, 95.0f);
    separator.setFillColor(color);
    separator.setTraceColor(color);
    separator.setTraceResidueColor(color);
    separator.setTraceTime(500);
    separator.setTraceTimePerGlyph(500);
    separator.setFillStart(250);
    separator.setFillTime(500);
    return separator;
  }

  /**
   * Every segment label shares this styling, with 16dp side padding, a 56dp minimum width,
   * theme-based text colour and the tinted button background.
   */
  TextView createPathButton(FileProxy proxy, String label) {
    ThemeColors colors = ContextUtils.getActivityHelper();
    TextView button = new TextView(container.getContext());
    button.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    button.setGravity(Gravity.CENTER);
    button.setText(label);
    button.setPadding(DisplayUtils.dpToPx(16.0f), 0, DisplayUtils.dpToPx(16.0f), 0);
    button.setMinWidth(DisplayUtils.dpToPx(56.0f));
    button.setTextColor(colors.isDarkTheme() ? Color.WHITE : Color.BLACK);
    Drawable background = ContextCompat.getDrawable(container.getContext(), R.drawable.bg_button_primary);
    colors.tintDrawable(background);
    button.setBackground(background);
    button.setOnClickListener(createClickListener(proxy));
    button.setOnLongClickListener(createLongClickListener(proxy));
    return button;
  }

  /**
   * A proxy of any other type is only logged, and the bar keeps its current contents.
   */
  public void navigateTo(FileProxy fileProxy) {
    if (fileProxy instanceof LocalFile) {
      showLocalFile((LocalFile) fileProxy);
    } else if (fileProxy instanceof ArchiveEntry) {
      showArchiveEntry((ArchiveEntry) fileProxy);
    } else if (fileProxy instanceof CloudFile) {
      showCloudFile((CloudFile) fileProxy);
    } else {
      Logger.error(new NavigationException(), "Cannot set navigation for " + fileProxy);
    }
  }

  public void setListener(PathClickListener listener) {
    this.listener = listener;
  }

  /**
   * Draws the bar for the directory first, then appends an animated icon and a message label after
   * it. The new views are added after dimming has run, so they stay at full opacity. The message
   * label has no click handlers.
   */
  public void showEmptyState(FileProxy directory, String message) {
    navigateTo(directory);
    final ThemeColors colors = ContextUtils.getActivityHelper();
    final int color = colors.isDarkTheme() ? Color.WHITE : Color.BLACK;
    int size = DisplayUtils.dpToPx(16.0f);
    AnimatedSvgView icon = new AnimatedSvgView(container.getContext());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
    lp.gravity = Gravity.CENTER_VERTICAL;
    icon.setLayoutParams(lp);
    icon.setGlyphStrings("M80.2,77.4L65.6,62.8c3.9-4.6,6.3-10.5,6.3-16.9c0-14.4-11.7-26-26-26c-14.4,0-26,11.7-26,26c0,14.4,11.7,26,26,26  c6.5,0,12.4-2.4,16.9-6.3l14.6,14.6L80.2,77.4z M23.8,45.9c0-12.2,9.9-22,22-22c12.2,0,22,9.9,22,22s-9.9,22-22,22  C33.7,67.9,23.8,58,23.8,45.9z");
    icon.setViewportSize(100.0f, 100.0f);
    icon.setFillColor(color);
    icon.setTraceColor(color);
    icon.setTraceResidueColor(color);
    icon.setTraceTime(500);
    icon.setTraceTimePerGlyph(500);
    icon.setFillStart(250);
    icon.setFillTime(500);
    container.addView(icon);
    icon.start();

    TextView button = new TextView(container.getContext());
    button.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    button.setGravity(Gravity.CENTER);
    button.setText(message);
    button.setPadding(DisplayUtils.dpToPx(16.0f), 0, DisplayUtils.dpToPx(16.0f), 0);
    button.setMinWidth(DisplayUtils.dpToPx(56.0f));
    button.setTextColor(colors.isDarkTheme() ? Color.WHITE : Color.BLACK);
    Drawable background = ContextCompat.getDrawable(container.getContext(), R.drawable.bg_button_primary);
    colors.tintDrawable(background);
    button.setBackground(background);
    container.addView(button);
  }
}
