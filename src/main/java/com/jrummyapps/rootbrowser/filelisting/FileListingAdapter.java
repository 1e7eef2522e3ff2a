/*
 * Turns a list of FileProxy items into rows for an AbsListView in one of four styles (LIST,
 * COMPACT, GRID, GALLERY), with sizes scaled by a zoom factor. getView reuses a recycled row only
 * when the factor and style recorded on its holder still match. Otherwise it inflates the style's
 * layout, scales its views in sizeViews and tags the holder. Content, the icon touch listener and
 * the selection background are bound on every call. Selection lives in each file's extras as
 * "is_selected", and toggling it notifies the SelectionListener. The adapter also feeds Glide's
 * ListPreloader one item per position, with cachedSize as the preload size.
 */
package com.jrummyapps.rootbrowser.filelisting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;

import animation.ViewFader;
import app.icons.AppIconProvider;
import fileicons.IconBinder;
import fileicons.IconLoader;
import listing.ListStyle;
import theme.ThemeColors;
import thumbs.ThumbnailLoader;
import thumbs.ThumbnailProvider;
import touch.TouchFeedbackListener;
import app.util.ColorUtils;
import app.util.ContextUtils;
import viewholder.CachedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FileListingAdapter extends BaseAdapter
    implements ListPreloader.PreloadModelProvider<FileProxy>, ListPreloader.PreloadSizeProvider<FileProxy> {

  /**
   * Primary-icon drawable captured when a file is selected; set back to null only once no item
   * remains selected.
   */
  @Nullable private Drawable selectedDrawable;
  private final IconLoader iconLoader = new ThumbnailLoader();
  private final ThumbnailProvider thumbnails = new ThumbnailProvider();
  /**
   * Backing list, public and also returned as-is by getItems, so changes made through either reach
   * getCount, getItem and getView directly.
   */
  public final List<FileProxy> items = new ArrayList<>();
  /**
   * Zoom multiplier applied in sizeViews to dimension resources and text sizes; 1.0 leaves the
   * resource sizes unchanged.
   */
  private double listingFactor = 1.0d;
  private ListStyle style = ListStyle.LIST;
  /**
   * Computed once at construction from the activity helper's accent color passed through
   * adjustAlpha with 0.55, so that helper must be available before the adapter is created.
   */
  final int selectedColor = ColorUtils.adjustAlpha(ContextUtils.getActivityHelper().getAccentColor(), 0.55f);

  /**
   * The width and height that images in the list will have, used as the preload size.
   */
  int[] cachedSize;

  public interface SelectionListener {
    void onSelectionChanged(FileListingAdapter adapter, FileProxy file, boolean isSelected);
  }

  /**
   * Called by toggleSelection on every toggle without a null check, so it must be non-null.
   */
  private final SelectionListener selectionListener;

  public FileListingAdapter(SelectionListener listener) {
    selectionListener = listener;
  }

  /**
   * LIST and COMPACT set the name, both icons and the symlink arrow, and LIST also sets the two
   * info lines. GRID sets only the name and icons. GALLERY hands the small icon and the large
   * image to iconLoader instead of IconBinder.
   */
  private void bindContent(Context context, final CachedViewHolder holder, FileProxy file) {

    if (style == ListStyle.LIST || style == ListStyle.COMPACT) {
      holder.findTextView(R.id.file_name).setText(file.getName());

      IconBinder.bind(holder.findImageView(R.id.primary_icon), file);
      // Bundle.getParcelable returns null when the key is absent, and that null is passed to
      // loadIcon unchanged.
      Uri appFolderUri = file.getExtras().getParcelable("app_folder_uri");
      AppIconProvider.getInstance().loadIcon(holder.findImageView(R.id.secondary_icon), appFolderUri);

      if (file.getExtras().containsKey("SYMLINK")) {
        Drawable shortcutArrow = ContextCompat.getDrawable(context, R.drawable.symbolic_link_12dp);
        // Tints the arrow with the theme's icon color so it matches the other icons.
        shortcutArrow.setColorFilter(ThemeColors.from(context).getIconColor(), PorterDuff.Mode.SRC_IN);
        holder.findTextView(R.id.file_name).setCompoundDrawablesWithIntrinsicBounds(null, null, shortcutArrow, null);
      } else {
        // Cleared explicitly because a recycled row may still carry the arrow from an earlier
        // symlink.
        holder.findTextView(R.id.file_name).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }

      if (style == ListStyle.LIST) {
        holder.setText(R.id.primary_info, file.getExtras().getString("primary_info"));
        holder.setText(R.id.secondary_info, file.getExtras().getString("secondary_info"));
      }
    } else if (style == ListStyle.GRID) {
      holder.findTextView(R.id.file_name).setText(file.getName());
      IconBinder.bind(holder.findImageView(R.id.primary_icon), file);
      Uri appFolderUri = file.getExtras().getParcelable("app_folder_uri");
      AppIconProvider.getInstance().loadIcon(holder.findImageView(R.id.secondary_icon), appFolderUri);
    } else if (style == ListStyle.GALLERY) {
      holder.findTextView(R.id.file_name).setText(file.getName());
      View iconView = holder.findImageView(R.id.primary_icon);
      Uri appFolderUri = file.getExtras().getParcelable("app_folder_uri");
      AppIconProvider.getInstance().loadIcon(holder.findImageView(R.id.secondary_icon), appFolderUri);
      View imageView = holder.findImageView(R.id.large_image);
      iconLoader.load((ImageView) iconView, (ImageView) imageView, file);
    }
  }

  /**
   * Runs only on freshly inflated rows, because text sizes are multiplied from the view's current
   * size and a second pass would compound. Each int *= double truncates: a 45px dimension at
   * factor 1.5 gives 67.5, stored as 67.
   */
  private void sizeViews(CachedViewHolder holder) {
    if (style == ListStyle.LIST || style == ListStyle.COMPACT) {
      ViewGroup layout = (ViewGroup) holder.findView(R.id.file_item);
      View primaryIcon = holder.findImageView(R.id.primary_icon);
      View secondaryIcon = holder.findImageView(R.id.secondary_icon);
      TextView fileName = holder.findTextView(R.id.file_name);

      Resources resources = holder.getView().getContext().getResources();
      int primaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_thumbnail_list_size);
      int secondaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_appfolder_list_size);
      // COMPACT rows use the single-line-with-avatar height, and LIST rows use the double-line
      // height.
      int groupHeight = resources.getDimensionPixelSize(style == ListStyle.COMPACT ? R.dimen.mtrl_single_list_item_with_avatar_height : R.dimen.mtrl_double_list_item_height);

      primaryIconSize *= listingFactor;
      secondaryIconSize *= listingFactor;
      groupHeight *= listingFactor;
      // The cast holds because inflate with the parent yields the parent's LayoutParams, so the
      // parent must be an AbsListView.
      LayoutParams previewParam = (LayoutParams) layout.getLayoutParams();
      RelativeLayout.LayoutParams primaryParam = (RelativeLayout.LayoutParams) primaryIcon.getLayoutParams();
      previewParam.height = groupHeight;
      primaryParam.width = primaryIconSize;
      primaryParam.height = primaryIconSize;
      secondaryIcon.getLayoutParams().width = secondaryIconSize;
      secondaryIcon.getLayoutParams().height = secondaryIconSize;
      fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fileName.getTextSize() * listingFactor));

      if (style == ListStyle.LIST) {
        TextView primaryInfo = holder.findTextView(R.id.primary_info);
        TextView secondaryInfo = holder.findTextView(R.id.secondary_info);

        primaryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (primaryInfo.getTextSize() * listingFactor));
        secondaryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (secondaryInfo.getTextSize() * listingFactor));
      }
      // Only the first row sized after a reset fills cachedSize, as a square of the scaled icon
      // size. It stays until setStyle or setListingFactor clears it.
      if (cachedSize == null) {
        cachedSize = new int[]{primaryIconSize, primaryIconSize};
      }

    } else if (style == ListStyle.GRID) {
      View primaryIcon = holder.findImageView(R.id.primary_icon);
      View secondaryIcon = holder.findImageView(R.id.secondary_icon);
      TextView fileName = holder.findTextView(R.id.file_name);

      Resources resources = holder.getView().getContext().getResources();
      int primaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_thumbnail_iconic_size);
      int secondaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_appfolder_iconic_size);

      primaryIconSize *= listingFactor;
      secondaryIconSize *= listingFactor;
      RelativeLayout.LayoutParams primaryParam = (RelativeLayout.LayoutParams) primaryIcon.getLayoutParams();
      primaryParam.width = primaryIconSize;
      primaryParam.height = primaryIconSize;
      secondaryIcon.getLayoutParams().width = secondaryIconSize;
      secondaryIcon.getLayoutParams().height = secondaryIconSize;
      fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fileName.getTextSize() * listingFactor));
      if (cachedSize == null) {
        cachedSize = new int[]{primaryIconSize, primaryIconSize};
      }

    } else if (style == ListStyle.GALLERY) {
      Resources resources = holder.getView().getResources();
      final ViewGroup layout = (ViewGroup) holder.findView(R.id.file_item);

      int height = resources.getDimensionPixelSize(R.dimen.rb_file_item_gallery_height);
      height *= listingFactor;
      LayoutParams previewParam = (LayoutParams) layout.getLayoutParams();
      previewParam.height = height;
      View primaryIcon = holder.findImageView(R.id.primary_icon);
      View secondaryIcon = holder.findImageView(R.id.secondary_icon);
      TextView fileName = holder.findTextView(R.id.file_name);

      int primaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_thumbnail_gallery_size);
      int secondaryIconSize = resources.getDimensionPixelSize(R.dimen.rb_file_appfolder_gallery_size);
      primaryIconSize *= listingFactor;
      secondaryIconSize *= listingFactor;
      RelativeLayout.LayoutParams primaryParam = (RelativeLayout.LayoutParams) primaryIcon.getLayoutParams();
      primaryParam.width = primaryIconSize;
      primaryParam.height = primaryIconSize;
      secondaryIcon.getLayoutParams().width = secondaryIconSize;
      secondaryIcon.getLayoutParams().height = secondaryIconSize;
      fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fileName.getTextSize() * listingFactor));

      int labelSize = resources.getDimensionPixelSize(R.dimen.rb_file_item_gallery_text_size);
      labelSize *= listingFactor;
      // The label height is fixed to the scaled gallery text-size dimension.
      fileName.getLayoutParams().height = labelSize;

      // Measure the whole item once it has been laid out
      if (cachedSize == null) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // The listener removes itself first so it measures only once. Until the first layout,
            // cachedSize stays null. If several rows register before layout, the last listener to
            // run wins.
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            cachedSize = new int[]{layout.getWidth(), layout.getHeight()};
          }
        });
      }
    }
    // Records the factor these sizes were built with, so needsRebuild can spot stale rows.
    holder.setTag(R.id.rb_listing_factor, listingFactor);
  }

  /**
   * Only LIST and COMPACT icons get a listener. It is replaced on each bind, so its closure always
   * refers to the file currently shown.
   */
  private void attachTouchListener(final CachedViewHolder holder, final FileProxy file) {
    if (style == ListStyle.LIST || style == ListStyle.COMPACT) {
      View primaryIcon = holder.findImageView(R.id.primary_icon);
      primaryIcon.setOnTouchListener(new TouchFeedbackListener() {

        @Override
        public void onRelease(View view, boolean longPress) {
          ViewFader.fadeTo(0, view);
          // A long press on the icon toggles this file's selection, with haptic feedback and a
          // click sound.
          if (longPress) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            view.playSoundEffect(SoundEffectConstants.CLICK);
            toggleSelection(holder.getView(), file);
          }
        }

        @Override
        public void onPress(View view) {
          ViewFader.fadeTo(0.35f, view);
        }
      });
    }
  }

  /**
   * Returns true for a null view or when a recorded factor or style differs from the current one.
   * A missing tag counts as a match. For example, a tag of 1.0 against a current factor of 1.25
   * forces an inflate.
   */
  private boolean needsRebuild(View view) {
    if (view == null) {
      return true;
    }
    // The view's tag must hold its CachedViewHolder; getView reads the same tag when reusing a
    // row.
    CachedViewHolder holder = (CachedViewHolder) view.getTag();
    Double factor = (Double) holder.getTag(R.id.rb_listing_factor);
    if (factor != null && listingFactor != factor) {
      return true;
    }
    ListStyle listStyle = (ListStyle) holder.getTag(R.id.rb_listing_style);
    if (listStyle != null && style != listStyle) {
      return true;
    }
    return false;
  }

  @NonNull
  @Override
  public List<FileProxy> getPreloadItems(int position) {
    // A one-element view of items. The position must be below the current size, or subList throws.
    return (items.subList(position, position + 1));
  }

  public double getListingFactor() {
    return listingFactor;
  }

  public List<FileProxy> getItems() {
    return items;
  }

  @Override
  public FileProxy getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions, so they are not stable when items change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FileProxy file = getItem(position);
    Context context = parent.getContext();
    CachedViewHolder holder;
    if (needsRebuild(convertView)) {
      // attachToRoot is false, so the row gets the parent's LayoutParams without being added to
      // it, as sizeViews requires.
      convertView = LayoutInflater.from(context).inflate(getStyle().getLayoutRes(), parent, false);
      holder = new CachedViewHolder(convertView);
      sizeViews(holder);
      // The style tag is set here; the factor tag is set inside sizeViews.
      holder.setTag(R.id.rb_listing_style, getStyle());
    } else {
      holder = (CachedViewHolder) convertView.getTag();
    }
    bindContent(context, holder, file);
    attachTouchListener(holder, file);
    updateSelectionBackground(holder, file);
    return convertView;
  }

  @Override
  public RequestBuilder<?> getPreloadRequestBuilder(FileProxy file) {
    return thumbnails.requestFor(file);
  }

  @Override
  public int[] getPreloadSize(FileProxy item, int adapterPosition, int perItemPosition) {
    // Returns null before any row has been sized, after a reset, or in GALLERY before the first
    // layout.
    return cachedSize;
  }

  @Nullable
  public Drawable getSelectedDrawable() {
    return selectedDrawable;
  }

  /**
   * A linear scan that keeps the order of items.
   */
  public List<FileProxy> getSelectedItems() {
    List<FileProxy> selectedItems = new ArrayList<>();
    for (FileProxy item : items) {
      if (item.getExtras().getBoolean("is_selected", false)) {
        selectedItems.add(item);
      }
    }
    return selectedItems;
  }

  public ListStyle getStyle() {
    return style;
  }

  /**
   * Sets the percent to multiply-by for the size of certain elements in the listing.
   *
   * @param listingFactor the factor for list zoom.
   */
  public void setListingFactor(double listingFactor) {
    // A new value clears cachedSize. Existing rows are rebuilt on their next getView because their
    // factor tag no longer matches.
    if (listingFactor == this.listingFactor) {
      return;
    }
    this.listingFactor = listingFactor;
    this.cachedSize = null;
  }

  /**
   * Used by getView so recycled rows do not keep another file's highlight.
   */
  void updateSelectionBackground(CachedViewHolder holder, FileProxy file) {
    boolean isSelected = file.getExtras().getBoolean("is_selected", false);
    holder.getView().setBackgroundColor(isSelected ? selectedColor : Color.TRANSPARENT);
  }

  public void setStyle(ListStyle style) {
    if (style == this.style) {
      return;
    }
    this.style = style;
    this.cachedSize = null;
  }

  /**
   * The position indexes into items, the same list getItem reads.
   */
  public void toggleAt(View boundView, int position) {
    toggleSelection(boundView, getItem(position));
  }

  /**
   * Flips the flag in the file's extras and notifies the listener before repainting boundView. On
   * select, it captures the drawable of boundView's primary_icon. On deselect, it clears
   * selectedDrawable only if nothing else is selected, otherwise leaving the earlier drawable in
   * place.
   */
  public void toggleSelection(View boundView, FileProxy file) {
    boolean selected = !file.getExtras().getBoolean("is_selected", false);
    file.getExtras().putBoolean("is_selected", selected);
    selectionListener.onSelectionChanged(this, file, selected);
    boundView.setBackgroundColor(selected ? selectedColor : Color.TRANSPARENT);
    if (selected) {
      ImageView icon = (ImageView) boundView.findViewById(R.id.primary_icon);
      selectedDrawable = icon.getDrawable();
    } else if (getSelectedItems().isEmpty()) {
      selectedDrawable = null;
    }
  }
}
