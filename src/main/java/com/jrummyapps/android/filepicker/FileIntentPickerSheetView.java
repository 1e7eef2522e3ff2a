/*
 * Shows the activities that can handle either an "open with" intent (sheet mode 0) or a "share"
 * intent (sheet mode 1), and lets the user pick one or switch modes with animated transitions. A
 * Builder collects the context, both intents, the preferred components, the pinned app lists and
 * an ActionListener, and build() hands that Builder to the view, which keeps it and mutates its
 * sheetMode and pinned lists. When the view is attached, setSheetView fills the list through
 * updateAppList. That method queries the PackageManager, lifts this app and the preferred
 * component into a top group, sorts both groups by label and feeds them to ResolveInfoAdapter
 * behind a sectioned adapter. Button and list clicks read builder.sheetMode to decide which
 * listener callback and which intent to report.
 */
package com.jrummyapps.android.filepicker;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.radiant.RadiantTheme;
import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;
import com.squareup.picasso.Picasso;

import lib.android.common.animation.AnimationTechnique;
import lib.android.common.holder.BaseViewHolder;
import lib.android.common.holder.SimpleViewHolder;
import lib.android.common.utils.ColorScheme;
import lib.android.common.utils.ColorUtil;
import lib.android.common.utils.apps.AppLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FileIntentPickerSheetView extends FrameLayout {

  /**
   * Wraps the ResolveInfoAdapter created in the constructor; getBaseAdapter() is cast back to
   * ResolveInfoAdapter wherever the selection or the items are needed.
   */
  final SimpleSectionedListAdapter sectionAdapter;
  final Builder builder;
  /**
   * Set once in setupViews and read by the click listeners and the mode-switch animation to decide
   * whether the open-as button acts as an NFC button.
   */
  boolean nfcAvailable;
  /**
   * A comparator used to sort the resolved activities
   */
  private Comparator<ResolveInfo> comparator = new ResolveInfoComparator();
  /**
   * When non-null, queryActivities drops every resolved activity this filter rejects before the
   * list is built.
   */
  private ResolveInfoFilter fileFilter;

  public FileIntentPickerSheetView(Builder builder) {
    super(builder.context);
    this.builder = builder;

    // The layout must be inflated before setupViews runs, because setupViews looks up the list and
    // buttons by id and would get null otherwise.
    inflate(getContext(), R.layout.fp_intent_picker_sheet_view, this);
    sectionAdapter = new SimpleSectionedListAdapter(getContext(), new ResolveInfoAdapter(getContext()), R.layout.fp_list_item_header_small, androidx.media.R.id.text);

    setupViews();
  }

  protected void setupViews() {
    PinnedSectionListView listView = (PinnedSectionListView) findViewById(android.R.id.list);
    final ImageButton openAsButton = (ImageButton) findViewById(R.id.open_as_button);
    final ImageButton propertiesButton = (ImageButton) findViewById(R.id.properties_button);
    final ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);

    // NFC is reported only on Jelly Bean or later and only when the device declares the NFC
    // feature.
    nfcAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

    listView.setAdapter(sectionAdapter);

    RadiantTheme theme = RadiantTheme.get(getContext());
    listView.setPinnedBackgroundColor(theme.getBackgroundColor());
    openAsButton.setColorFilter(theme.getIconColor());
    propertiesButton.setColorFilter(theme.getIconColor());
    shareButton.setColorFilter(theme.getIconColor());

    // The buttons change role with the mode, so the hint text does too. In mode 0 the open-as
    // button means "open as type" and the share button means "share". In mode 1 they mean "NFC"
    // and "open with", because the share button then switches back.
    OnLongClickListener longClickListener = new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        String toastText;
        if (v == openAsButton) {
            toastText = builder.sheetMode == 0
                    ? getContext().getString(R.string.open_as_type)
                    : getContext().getString(R.string.nfc);
        } else if (v == propertiesButton) {
          toastText = getContext().getString(R.string.properties);
        } else if (v == shareButton) {
            toastText = builder.sheetMode == 0
                    ? getContext().getString(R.string.share)
                    : getContext().getString(R.string.open_with);
        } else {
          // Any other view still consumes the long press, but no hint is shown.
          return true;
        }
        showLongPressToast(v, toastText);
        return true;
      }
    };

    openAsButton.setOnLongClickListener(longClickListener);
    propertiesButton.setOnLongClickListener(longClickListener);
    shareButton.setOnLongClickListener(longClickListener);

    // In mode 1 the button requests NFC only when it is available. In mode 0 it requests "open
    // as". Any other mode value does nothing.
    openAsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (builder.sheetMode) {
          case 1: {
              if (nfcAvailable) {
                builder.listener.onNfcRequested();
              }
            break;
          }
          case 0: {
            builder.listener.onOpenAsRequested();
            break;
          }
        }
      }
    });

    propertiesButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.listener.onPropertiesRequested();
      }
    });

    // Toggles between the modes: mode 0 becomes 1, and any other value becomes 0. The animated
    // switch happens in setSheetView.
    shareButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setSheetView(builder.sheetMode == 0
                ? 1
                : 0);
      }
    });

    findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.listener.onCancel();
      }
    });

    // Does nothing until a list row has been selected. In mode 1 it reports the share intent; in
    // every other mode it reports the open-with intent with the third argument true.
    findViewById(R.id.button_always).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ResolveInfoAdapter adapter = (ResolveInfoAdapter) sectionAdapter.getBaseAdapter();
        if (adapter.selectedItem != null) {
          if (builder.sheetMode == 1) {
            builder.listener.onAppChosen(builder.shareIntent, adapter.selectedItem);
          } else {
            builder.listener.onAppChosenAlways(builder.openWithIntent, adapter.selectedItem, true);
          }
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo item = (ResolveInfo) sectionAdapter.getItem(position);
        ResolveInfoAdapter adapter = (ResolveInfoAdapter) sectionAdapter.getBaseAdapter();
        SparseArray<SimpleSectionedListAdapter.Section> sections = sectionAdapter.getSections();

        // The first tap on an item below the first section key selects and highlights it and
        // enables the "always" button. A second tap on the same item, or a tap before the first
        // section key (the top group), reports the choice at once. When there are no sections,
        // every first tap only selects.
        if (adapter.selectedItem != item && (sections.size() < 1 || sections.keyAt(0) <= position)) {
          adapter.selectedItem = item;
          sectionAdapter.notifyDataSetChanged();
          findViewById(R.id.button_always).setEnabled(true);
        } else {
          switch (builder.sheetMode) {
            case 0: {
              builder.listener.onAppChosenAlways(builder.openWithIntent, item, false);
              break;
            }
            case 1: {
              builder.listener.onAppChosen(builder.shareIntent, item);
              break;
            }
          }
        }
      }
    });
  }

  /**
   * Queries with flags 0 and then removes rejected entries in place through the iterator, so the
   * returned list itself is what the caller receives.
   */
  protected List<ResolveInfo> queryActivities(Intent intent) {
    List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, 0);
    if (fileFilter != null) {
      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
      while (iterator.hasNext()) {
        ResolveInfo next = iterator.next();
        if (!fileFilter.accept(next)) {
          iterator.remove();
        }
      }
    }
    return resolveInfos;
  }

  /**
   * topApps is the Builder's own list and is appended to in place. Entries added here persist
   * across later calls and mode switches, which is why the duplicate check below is needed.
   */
  protected void updateAppList(Intent intent, List<ResolveInfo> topApps) {
    List<ResolveInfo> resolveInfos = queryActivities(intent);

    ComponentName preferredApp = null;
    switch (builder.sheetMode) {
      case 0: {
        preferredApp = builder.openWithComponent;
        break;
      }
      case 1: {
        preferredApp = builder.shareComponent;
        break;
      }
    }

    // this app and the preferred component go to the top section
    final String thisAppPackageName = getContext().getPackageName();
    for (ResolveInfo resolveInfo : resolveInfos) {

      // This app's activities match by package alone, while the preferred component must match
      // both package and activity class name.
      boolean addApp = resolveInfo.activityInfo.packageName.equals(thisAppPackageName);

      if (!addApp && preferredApp != null) {
        addApp = resolveInfo.activityInfo.packageName.equals(preferredApp.getPackageName()) && resolveInfo.activityInfo.name.equals(preferredApp.getClassName());
      }

      if (addApp) {
        boolean alreadyAdded = false;
        for (ResolveInfo resolveAdded : topApps) {
          if (resolveAdded.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)
                  && resolveAdded.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
            alreadyAdded = true;
            break;
          }
        }
        if (!alreadyAdded) {
          topApps.add(resolveInfo);
        }
      }
    }

    // Removes from the main list every activity already in topApps, compared by package and
    // activity name, so no app appears in both sections.
    Iterator<ResolveInfo> iterator = resolveInfos.iterator();
    while (iterator.hasNext()) {
      ResolveInfo resolveInfo = iterator.next();
      boolean exists = false;
      for (ResolveInfo topApp : topApps) {
        if (topApp.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)
                && topApp.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
          exists = true;
          break;
        }
      }
      if (exists) {
        iterator.remove();
      }
    }

    // sort apps alphabetically
    Collections.sort(topApps, comparator);
    Collections.sort(resolveInfos, comparator);

    List<ResolveInfo> itemsList = new ArrayList<>(topApps.size() + resolveInfos.size());
    if (!topApps.isEmpty()) {
      itemsList.addAll(topApps);
      // The header is keyed at topApps.size(). For example, with 2 top apps, the "use a different
      // app" header sits before the third item, separating the pinned apps from the rest.
      sectionAdapter.setSections(new SimpleSectionedListAdapter.Section(topApps.size(), getContext().getString(R.string.use_a_different_app)));
    } else {
      // Clears a header left over from the other mode when this mode has no top apps.
      sectionAdapter.getSections().clear();
    }

    itemsList.addAll(resolveInfos);

    ResolveInfoAdapter adapter = (ResolveInfoAdapter) sectionAdapter.getBaseAdapter();
    adapter.setItems(itemsList);

    View emptyTextView = findViewById(R.id.empty_text);
    // The empty text depends only on the remaining list, so it is shown even when the top group
    // has entries.
    emptyTextView.setVisibility(resolveInfos.isEmpty() ? VISIBLE : GONE);
  }

  /**
   * Places a hint toast near the pressed view. It computes the view's on-screen centre and, for
   * left-to-right layouts, mirrors the x value into an offset from the right edge. For example, on
   * a 1080-pixel-wide screen, a button centred at x=900 gives referenceX 180 for END gravity.
   */
  void showLongPressToast(View view, String toastText) {
    final int[] screenPos = new int[2];
    final Rect displayFrame = new Rect();
    view.getLocationOnScreen(screenPos);
    view.getWindowVisibleDisplayFrame(displayFrame);

    final Context context = getContext();
    final int width = view.getWidth();
    final int height = view.getHeight();
    final int midy = screenPos[1] + height / 2;
    int referenceX = screenPos[0] + width / 2;
    if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR) {
      final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      referenceX = metrics.widthPixels - referenceX; // mirror
    }
    Toast cheatSheet = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
    // If the view's vertical centre is within the visible frame height, the toast is placed just
    // below the view (view bottom minus the frame top). Otherwise it is centred along the bottom,
    // raised by the view's height.
    if (midy < displayFrame.height()) {
      // Show along the top; follow action buttons
      cheatSheet.setGravity(Gravity.TOP | Gravity.END,
              referenceX, screenPos[1] + height - displayFrame.top);
    } else {
      // Show along the bottom center
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
              0, height);
    }
    cheatSheet.show();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The mode passed equals builder.sheetMode, so this takes the non-animated branch and fills
    // the list. The list is first populated only once the view is attached.
    setSheetView(builder.sheetMode);
  }

  /**
   * With a new mode, the mode is stored and the list, title and buttons are animated out. When the
   * "always" button's zoom-out ends, the listener animates everything back in and calls this
   * method again with the now-equal mode, which rebuilds the list and texts. With the same mode,
   * only that rebuild happens.
   */
  protected void setSheetView(int sheetMode) {
    if (sheetMode != builder.sheetMode) {
      // switch mode
      builder.sheetMode = sheetMode;

      // setup animation listener
      AnimationTechnique.Listener animatorListener = new AnimationTechnique.Listener() {
        @Override
        public void onEnd(AnimationTechnique.Event animator) {
          AnimationTechnique.Composer initializer = AnimationTechnique.FADE_IN_UP.animate();
          initializer.duration(500L);
          initializer.playOn(findViewById(android.R.id.list));

          initializer = AnimationTechnique.FADE_IN.animate();
          initializer.duration(500L);
          initializer.playOn(findViewById(androidx.media.R.id.title));

          initializer = AnimationTechnique.ZOOM_IN.animate();
          initializer.duration(500L);
          initializer.playOn(findViewById(R.id.button_always));

          // The open-as button is animated back in only in mode 0 or when NFC is available;
          // otherwise it is not brought back after the zoom-out.
          if (nfcAvailable || builder.sheetMode == 0) {
            initializer = AnimationTechnique.ZOOM_IN.animate();
            initializer.duration(500L);
            initializer.playOn(findViewById(R.id.open_as_button));
          }

          initializer = AnimationTechnique.ZOOM_IN.animate();
          initializer.duration(500L);
          // The share button is re-enabled only after its zoom-in finishes, ending the block set
          // at the end of the out-animation.
          initializer.withListener(new AnimationTechnique.Listener() {
            @Override
            public void onEnd(AnimationTechnique.Event animator) {
              findViewById(R.id.share_button).setEnabled(true);
            }
          });
          initializer.playOn(findViewById(R.id.share_button));

          // Re-entry with builder.sheetMode, which now equals the argument, so this call only
          // refreshes the content for the new mode.
          setSheetView(builder.sheetMode);
        }
      };

      // perform animation
      AnimationTechnique.Composer initializer = AnimationTechnique.FADE_OUT_DOWN.animate();
      initializer.duration(500L);
      initializer.playOn(findViewById(android.R.id.list));

      initializer = AnimationTechnique.FADE_OUT.animate();
      initializer.duration(500L);
      initializer.playOn(findViewById(androidx.media.R.id.title));

      initializer = AnimationTechnique.ZOOM_OUT.animate();
      initializer.duration(500L);
      initializer.withListener(animatorListener);
      initializer.playOn(findViewById(R.id.button_always));

      initializer = AnimationTechnique.ZOOM_OUT.animate();
      initializer.duration(500L);
      initializer.playOn(findViewById(R.id.share_button));

      initializer = AnimationTechnique.ZOOM_OUT.animate();
      initializer.duration(500L);
      initializer.playOn(findViewById(R.id.open_as_button));

      // Disabling the share button during the transition keeps further toggles from starting
      // another switch mid-animation.
      findViewById(R.id.share_button).setEnabled(false);
    } else {
      // Any mode other than 0 or 1 changes nothing here.
      switch (sheetMode) {
        case 0: {
          updateAppList(builder.openWithIntent, builder.openWithApps);
          ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.open_with);
          ((Button) findViewById(R.id.button_always)).setText(R.string.always);
          ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_share_variant_white_24dp);
          // Without NFC, the open-as icon is left unchanged.
          if(nfcAvailable) {
            ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_open_in_new_white_24dp);
          }
          break;
        }
        case 1: {
          updateAppList(builder.shareIntent, builder.shareApps);
          ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.share_using);
          ((Button) findViewById(R.id.button_always)).setText(R.string.share);
          ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_open_in_browser_white_24dp);
          if(nfcAvailable) {
            ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_nfc_white_24dp);
          }
          break;
        }
      }
    }
  }

  /**
   * Lets a caller restrict which resolved activities reach the list; applied in queryActivities.
   */
  public interface ResolveInfoFilter {

    /**
     * Performs the filter check of the currently resolved intents to open a file. Only resolves
     * which return true from this method will be shown in the list.
     *
     * @return true if the activity should be shown in the list, false otherwise.
     */
    boolean accept(ResolveInfo resolveInfo);
  }

  /**
   * Callbacks fired from the sheet's buttons and list. The view calls them without a null check,
   * so a listener must be set before the user can interact.
   */
  public interface ActionListener {
    void onCancel();

    void onAppChosen(Intent sharedIntent, ResolveInfo appInfo);

    void onAppChosenAlways(Intent openWithIntent, ResolveInfo appInfo, boolean isContextSwitch);

    void onPropertiesRequested();

    void onOpenAsRequested();

    void onNfcRequested();
  }

  public static class Builder {

    /**
     * Read directly by the view's click handlers; it must be set before use.
     */
    private ActionListener listener;
    final Context context;
    /**
     * 0 selects "open with" and 1 selects "share". The view writes this field when the user
     * switches modes.
     */
    int sheetMode;
    /**
     * Apps pinned to the top section in mode 0; updateAppList appends this app and the preferred
     * component here as well.
     */
    final List<ResolveInfo> openWithApps = new ArrayList<>();
    /**
     * Apps pinned to the top section in mode 1, extended by updateAppList the same way.
     */
    final List<ResolveInfo> shareApps = new ArrayList<>();
    Intent openWithIntent;
    Intent shareIntent;
    ComponentName openWithComponent;
    ComponentName shareComponent;

    /**
     * Constructor
     *
     * @param context A Context object
     */
    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Appends as given. Entries added here are not checked for duplicates, unlike the ones
     * updateAppList adds.
     */
    public Builder addOpenWithApps(ResolveInfo... intentInfo) {
      openWithApps.addAll(Arrays.asList(intentInfo));
      return this;
    }

    public Builder addShareApps(ResolveInfo... intentInfo) {
      shareApps.addAll(Arrays.asList(intentInfo));
      return this;
    }

    /**
     * Creating the view wires the listeners, but the list stays empty until the view is attached
     * to a window.
     */
    public FileIntentPickerSheetView build() {
      return new FileIntentPickerSheetView(this);
    }

    public Builder setListener(ActionListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setOpenWithComponent(ComponentName openWithComponent) {
      this.openWithComponent = openWithComponent;
      return this;
    }

    public Builder setShareComponent(ComponentName shareComponent) {
      this.shareComponent = shareComponent;
      return this;
    }

    public Builder setOpenWithIntent(Intent openWithIntent) {
      this.openWithIntent = openWithIntent;
      return this;
    }

    public Builder setShareIntent(Intent shareIntent) {
      this.shareIntent = shareIntent;
      return this;
    }

    public Builder setSheetMode(int sheetMode) {
      this.sheetMode = sheetMode;
      return this;
    }
  }

  /**
   * Plain list adapter over ResolveInfo rows, with a single selected row tracked by object
   * identity.
   */
  private static class ResolveInfoAdapter extends BaseAdapter {

    private final ArrayList<ResolveInfo> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Picasso picasso;
    private PackageManager packageManager;
    /**
     * Written by the sheet's click handlers; the row whose object is this same instance gets the
     * highlight.
     */
    private ResolveInfo selectedItem;

    ResolveInfoAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      picasso = Picasso.get();
      packageManager = context.getPackageManager();
    }

    @Override
    public ResolveInfo getItem(int position) {
      return items.get(position);
    }

    /**
     * Replaces the whole list and refreshes. selectedItem is not cleared, so it stays highlighted
     * only if the same object is among the new items.
     */
    public void setItems(List<ResolveInfo> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      // Ids are just positions, so they are not stable across setItems calls.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      BaseViewHolder viewHolder;
      if (convertView == null) {
        // initialize a new view
        view = inflater.inflate(R.layout.dp_list_item_iconic, null, false);
        viewHolder = new SimpleViewHolder(view);
      } else {
        // reuse an old view
        view = convertView;
        // Reused rows take their holder from the view tag, so convertView must come from this
        // adapter.
        viewHolder = (SimpleViewHolder) view.getTag();
      }

      ResolveInfo info = getItem(position);
      if (info == selectedItem) {
        // The selected row uses the accent colour at 0.6 alpha; all others are cleared to
        // transparent so recycled views lose an old highlight.
        view.setBackgroundColor(ColorUtil.adjustAlpha(ColorScheme.get().getAccentColor(), 0.6f));
      } else {
        view.setBackgroundColor(Color.TRANSPARENT);
      }

      String name = AppLabels.getInstance().getLabel(info);
      // Component-style URI built from package and activity name, used only as the Picasso request
      // when no icon drawable is available.
      Uri uri = Uri.parse("cmp:" + info.activityInfo.packageName + "/" + info.activityInfo.name);

      // Prefers the icon loaded from the PackageManager and falls back to the Picasso request when
      // that yields null.
      Drawable drawable = packageManager == null ? null : info.loadIcon(packageManager);
      if (drawable != null) {
        viewHolder.getImageView(com.cloudrail.si.R.id.image).setImageDrawable(drawable);
      } else {
        picasso.load(uri).into(viewHolder.getImageView(com.cloudrail.si.R.id.image));
      }
      viewHolder.setText(androidx.media.R.id.title, name);
      return view;
    }
  }

  /**
   * A comparator to sort the {@link ResolveInfo} objects by their application name.
   */
  private static class ResolveInfoComparator implements Comparator<ResolveInfo> {

    private final AppLabels labelProvider = AppLabels.getInstance();

    ResolveInfoComparator() {
    }

    @Override
    public int compare(ResolveInfo app, ResolveInfo other) {
      // Compares the labels supplied by AppLabels without regard to case, so "camera" and "Camera"
      // sort as equal.
      return labelProvider.getLabel(app).compareToIgnoreCase(labelProvider.getLabel(other));
    }
  }
}
