/*
 * Shows a list of activities that can handle an open-with intent or a share intent, and reports
 * what the user picks through SheetCallback. IntentPickerBuilder holds the intents, the preferred
 * ResolveInfos, the components and the starting mode. The sheet treats that builder as shared,
 * mutable state, and the share button rewrites its mode. setSheetView either animates from one
 * mode to the other or, when the mode already matches, calls populateList, which merges the
 * queried activities with the preferred ones into a sectioned list. A first tap on a row only
 * selects it; a second tap, a tap on a preferred row, or the always/share button reports the
 * choice.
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

import anim.ViewAnimation;

import app.util.ColorUtils;
import app.util.ContextUtils;
import app.util.PackageNames.LabelResolver;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import viewholder.CachedViewHolder;
import viewholder.ViewHolder;
import theme.ThemeColors;

/**
 * A view that displays a list of intent targets to choose from.
 */
@SuppressLint("ViewConstructor")
public class IntentPickerSheet extends FrameLayout {
  /**
   * Shared with every listener and with setSheetView; its mode field is read and rewritten here,
   * and populateList appends to its preferred lists.
   */
  final IntentPickerBuilder builder;
  /**
   * Orders both the preferred targets and the other targets by visible label, ignoring case.
   */
  private Comparator<ResolveInfo> comparator = new LabelComparator();
  /**
   * Wraps a ResolveInfoAdapter and inserts a header row between the preferred targets and the
   * rest; getBaseAdapter() returns the wrapped adapter.
   */
  final SimpleSectionedListAdapter adapter;
  /**
   * Read once in setupViews. When false, the NFC button never triggers onNfcRequested and is left
   * out of the mode-switch animations.
   */
  boolean hasNfc;

  public IntentPickerSheet(IntentPickerBuilder builder) {
    super(builder.context);
    this.builder = builder;
    inflate(getContext(), R.layout.fp_intent_picker_sheet_view, this);
    // The header row uses the small header layout, with its label in R.id.text.
    adapter = new SimpleSectionedListAdapter(getContext(), new ResolveInfoAdapter(getContext()),
        R.layout.fp_list_item_header_small, R.id.text);
    // Listeners are wired here, but the list stays empty until onAttachedToWindow calls
    // setSheetView.
    setupViews();
  }

  protected void setupViews() {
    final PinnedSectionListView listView = (PinnedSectionListView) findViewById(android.R.id.list);
    final ImageButton openAsButton = (ImageButton) findViewById(R.id.open_as_button);
    final ImageButton propertiesButton = (ImageButton) findViewById(R.id.properties_button);
    final ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);

    hasNfc = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

    listView.setAdapter(adapter);

    final ThemeColors theme = ThemeColors.from(getContext());

    listView.setPinnedBackgroundColor(theme.getBackgroundColor());
    openAsButton.setColorFilter(theme.getIconColor());
    propertiesButton.setColorFilter(theme.getIconColor());
    shareButton.setColorFilter(theme.getIconColor());

    // One listener serves all three icon buttons. The hint text depends on the mode because the
    // open-as and share buttons change meaning in share mode. Returning true consumes the long
    // press.
    OnLongClickListener longClickListener = new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        String hint;
        if (v == openAsButton) {
          hint = builder.mode == 0 ? getContext().getString(R.string.open_as_type) : getContext().getString(R.string.nfc);
        } else if (v == propertiesButton) {
          hint = getContext().getString(R.string.properties);
        } else if (v == shareButton) {
          hint = builder.mode == 0 ? getContext().getString(R.string.share) : getContext().getString(R.string.open_with);
        } else {
          return true;
        }
        showHintToast(v, hint);
        return true;
      }
    };

    openAsButton.setOnLongClickListener(longClickListener);
    propertiesButton.setOnLongClickListener(longClickListener);
    shareButton.setOnLongClickListener(longClickListener);

    openAsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // In share mode this button requests NFC, and only when the device reports the NFC
        // feature. In open-with mode it asks to open as a type. Any other mode value does nothing.
        if (builder.mode == 1) {
          if (hasNfc)
            builder.callback.onNfcRequested();
        } else if (builder.mode == 0) {
          builder.callback.onOpenAsRequested();
        }
      }
    });
    propertiesButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.callback.onPropertiesRequested();
      }
    });
    shareButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the mode: 0 goes to 1 and any other value goes to 0. This starts the animated
        // switch in setSheetView.
        setSheetView(builder.mode == 0 ? 1 : 0);
      }
    });
    findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.callback.onCancel();
      }
    });
    findViewById(R.id.button_always).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final ResolveInfoAdapter adapter = (ResolveInfoAdapter) IntentPickerSheet.this.adapter.getBaseAdapter();
        // Does nothing until a row has been selected by a first tap; in share mode this button is
        // "Share" and shares, otherwise it opens with always=true.
        if (adapter.selectedInfo != null && builder.mode == 1) {
          builder.callback.onShareTargetChosen(builder.shareIntent, adapter.selectedInfo);
        } else if (adapter.selectedInfo != null) {
          builder.callback.onOpenWithChosen(builder.openWithIntent, adapter.selectedInfo, true);
        }
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here adapter still means the sectioned field, because the local of the same name is
        // declared on the next line. The list position is therefore mapped past the header row to
        // the underlying ResolveInfo.
        final ResolveInfo info = (ResolveInfo) adapter.getItem(position);
        final ResolveInfoAdapter adapter = (ResolveInfoAdapter) IntentPickerSheet.this.adapter.getBaseAdapter();
        final SparseArray<SimpleSectionedListAdapter.Section> sections = IntentPickerSheet.this.adapter.getSections();
        // A tap reports a choice at once when its row is already selected (by identity) or sits
        // above the first header, where the preferred targets are. For example, with a header
        // keyed at 2, taps on positions 0 and 1 choose directly. Otherwise the tap only selects
        // the row, redraws the list for the highlight and enables the always button.
        if (adapter.selectedInfo == info || (sections.size() >= 1 && sections.keyAt(0) > position)) {
          // the item is already selected or is a preferred target above the header
          if (builder.mode == 0) {
            // A direct choice never sets the always flag; only the always button passes true.
            builder.callback.onOpenWithChosen(builder.openWithIntent, info, false);
          } else if (builder.mode == 1) {
            builder.callback.onShareTargetChosen(builder.shareIntent, info);
          }
        } else {
          adapter.selectedInfo = info;
          IntentPickerSheet.this.adapter.notifyDataSetChanged();
          findViewById(R.id.button_always).setEnabled(true);
        }
      }
    });
  }

  /**
   * @return A list of {@link ResolveInfo} of activities capable of performing the
   * intent action (open, send)
   */
  protected List<ResolveInfo> queryActivities(Intent intent) {
    // Returns the package manager's matches for the intent with no extra flags; populateList
    // removes entries from the returned list.
    return getContext().getPackageManager().queryIntentActivities(intent, 0);
  }

  /**
   * Builds the rows for one mode. The preferred list passed in is the builder's own list, and it
   * is modified. Any activity from this app's package, and the mode's configured component, are
   * appended unless an entry with the same package and class name is already there, so repeated
   * calls add no duplicates.
   */
  protected void populateList(Intent queryIntent, List<ResolveInfo> preferred) {
    final List<ResolveInfo> activities = queryActivities(queryIntent);
    // Mode 0 uses the open-with component and mode 1 the share component; any other mode promotes
    // only this app's own activities.
    final ComponentName component;
    if (builder.mode == 0) {
      component = builder.openWithComponent;
    } else if (builder.mode == 1) {
      component = builder.shareComponent;
    } else {
      component = null;
    }
    final String ourPackageName = getContext().getPackageName();

    // move this app's own activities and the given component into the preferred list
    for (ResolveInfo info : activities) {
      if (info.activityInfo.packageName.equals(ourPackageName)
          || (component != null && info.activityInfo.packageName.equals(component.getPackageName()) && info.activityInfo.name.equals(component.getClassName()))) {
        boolean found = false;
        for (ResolveInfo preferredInfo : preferred) {
          if (preferredInfo.activityInfo.packageName.equals(info.activityInfo.packageName)
              && preferredInfo.activityInfo.name.equals(info.activityInfo.name)) {
            found = true;
            break;
          }
        }
        if (!found) {
          preferred.add(info);
        }
      }
    }

    // drop activities that are already in the preferred list
    for (Iterator<ResolveInfo> iterator = activities.iterator(); iterator.hasNext(); ) {
      final ResolveInfo info = iterator.next();
      boolean contains = false;
      for (ResolveInfo preferredInfo : preferred) {
        if (preferredInfo.activityInfo.packageName.equals(info.activityInfo.packageName)
            && preferredInfo.activityInfo.name.equals(info.activityInfo.name)) {
          contains = true;
          break;
        }
      }
      if (contains) iterator.remove();
    }

    Collections.sort(preferred, comparator);
    Collections.sort(activities, comparator);

    // Preferred targets come first, then the header, then the rest. For example, 2 preferred and 5
    // other targets put the header after the second row. With no preferred targets, any old header
    // is cleared so the list shows no section.
    final List<ResolveInfo> result = new ArrayList<>(preferred.size() + activities.size());
    if (!preferred.isEmpty()) {
      result.addAll(preferred);
      final SimpleSectionedListAdapter.Section header = new SimpleSectionedListAdapter.Section(preferred.size(), getContext().getString(R.string.use_a_different_app));
      adapter.setSections(header);
    } else {
      adapter.getSections().clear();
    }

    result.addAll(activities);
    ((ResolveInfoAdapter) adapter.getBaseAdapter()).setItems(result);
    findViewById(R.id.empty_text).setVisibility(activities.isEmpty() ? VISIBLE : GONE);
  }

  /**
   * Shows a short toast near a button as a hint. It takes the button's center on screen. If that
   * center lies within the visible frame's height, the toast goes at the top end just below the
   * button; otherwise it is centered horizontally at the bottom, raised by the button's height.
   */
  void showHintToast(View view, String msg) {
    final int[] location = new int[2];
    final Rect rect = new Rect();
    int x, y;

    view.getLocationOnScreen(location);
    view.getWindowVisibleDisplayFrame(rect);

    final Context context = getContext();
    final int width = view.getWidth();
    final int height = view.getHeight();
    y = location[1] + height / 2;
    x = location[0] + width / 2;

    // In left-to-right layouts Gravity.END is the right edge, so x becomes a distance from the
    // screen's right edge. For example, a center at 900 on a 1080-pixel-wide screen gives an
    // offset of 180.
    if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR) {
      x = context.getResources().getDisplayMetrics().widthPixels - x;
    }

    Toast cheatSheet = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

    // location is in screen coordinates, so rect.top is subtracted to make the below-button offset
    // relative to the visible display frame.
    if (y < rect.height()) {
      // show below
      cheatSheet.setGravity(Gravity.TOP | Gravity.END, x, location[1] + height - rect.top);
    } else {
      // show above
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
    }

    cheatSheet.show();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The mode already matches here, so this fills the list, title, button text and icons for the
    // starting mode without animating.
    setSheetView(builder.mode);
  }

  /**
   * With a new mode, it stores the mode, clears the selection and disables the always and share
   * buttons. It then animates the list, title and buttons out. When the always button's zoom-out
   * ends, the listener animates them back in and calls this method again with a matching mode, so
   * the list is repopulated. With a matching mode, it fills the list and sets the title, button
   * text and icons for mode 0 (open with) or mode 1 (share); other values leave the views as they
   * are.
   */
  protected void setSheetView(final int mode) {
    if (mode != builder.mode) {

      builder.mode = mode;
      // A pick belongs to the old mode's list; the new list starts as the sheet first opens.
      ((ResolveInfoAdapter) adapter.getBaseAdapter()).selectedInfo = null;
      findViewById(R.id.button_always).setEnabled(false);

      final ViewAnimation.Listener listener = new ViewAnimation.Listener() {
        @Override
        public void onEnd(ViewAnimation.Event result) {
          ViewAnimation.FADE_IN_UP.create()
              .duration(500)
              .playOn(findViewById(android.R.id.list));
          ViewAnimation.FADE_IN.create()
              .duration(500)
              .playOn(findViewById(R.id.title));
          ViewAnimation.ZOOM_IN.create()
              .duration(500)
              .playOn(findViewById(R.id.button_always));
          if (hasNfc)
            ViewAnimation.ZOOM_IN.create()
                .duration(500)
                .playOn(findViewById(R.id.open_as_button));
          ViewAnimation.ZOOM_IN.create()
              .duration(500)
              .listener(new ViewAnimation.Listener() {
                @Override
                public void onEnd(ViewAnimation.Event result) {
                  // The share button is re-enabled only after its zoom-in ends, so it cannot
                  // toggle the mode again while the views are animating.
                  findViewById(R.id.share_button).setEnabled(true);
                }
              })
              .playOn(findViewById(R.id.share_button));
          // builder.mode now equals the requested mode, so this call takes the populate branch.
          setSheetView(builder.mode);
        }
      };
      ViewAnimation.FADE_OUT_DOWN.create()
          .duration(500)
          .playOn(findViewById(android.R.id.list));
      ViewAnimation.FADE_OUT.create()
          .duration(500)
          .playOn(findViewById(R.id.title));
      ViewAnimation.ZOOM_OUT.create()
          .duration(500)
          .listener(listener)
          .playOn(findViewById(R.id.button_always));
      ViewAnimation.ZOOM_OUT.create()
          .duration(500)
          .playOn(findViewById(R.id.share_button));

      if (hasNfc)
        ViewAnimation.ZOOM_OUT.create()
            .duration(500)
            .playOn(findViewById(R.id.open_as_button));
      findViewById(R.id.share_button).setEnabled(false);

    } else if (mode == 0) {
      populateList(builder.openWithIntent, builder.openWithInfos);
      ((TextView) findViewById(R.id.title)).setText(R.string.open_with);
      ((Button) findViewById(R.id.button_always)).setText(R.string.always);
      ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_share_variant_white_24dp);
      if (hasNfc)
        ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_open_in_new_white_24dp);
    } else if (mode == 1) {
      populateList(builder.shareIntent, builder.shareInfos);
      ((TextView) findViewById(R.id.title)).setText(R.string.share_using);
      ((Button) findViewById(R.id.button_always)).setText(R.string.share);
      ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_open_in_browser_white_24dp);
      if (hasNfc)
        ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_nfc_white_24dp);
    }
  }

  private static class LabelComparator implements Comparator<ResolveInfo> {
    private final LabelResolver labels = LabelResolver.getInstance();

    @Override
    public int compare(ResolveInfo lhs, ResolveInfo rhs) {
      // Labels are resolved through LabelResolver on each comparison, and case is ignored, so
      // "camera" and "Camera" compare equal.
      return labels.getLabel(lhs).compareToIgnoreCase(labels.getLabel(rhs));
    }
  }

  /**
   * Supplies the target rows to the sectioned adapter and remembers which target the user
   * selected.
   */
  private static class ResolveInfoAdapter extends BaseAdapter {

    private final ArrayList<ResolveInfo> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Picasso picasso;
    private PackageManager packageManager;
    /**
     * Compared by identity in getView and in the click listener. Null means nothing is selected,
     * and setSheetView resets it on each mode switch.
     */
    private ResolveInfo selectedInfo;

    ResolveInfoAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      picasso = Picasso.get();
      this.packageManager = context.getPackageManager();
    }

    @Override
    public ResolveInfo getItem(int position) {
      return items.get(position);
    }

    /**
     * Replaces all rows with the contents of the given list, then redraws.
     */
    public void setItems(List<ResolveInfo> result) {
      this.items.clear();
      this.items.addAll(result);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dp_list_item_iconic, null, false);
        holder = new CachedViewHolder(convertView);
      } else {
        // Reuses the holder stored as the recycled row's tag.
        holder = (CachedViewHolder) convertView.getTag();
      }

      ResolveInfo info = getItem(position);

      // The selected row gets the accent color at 60 percent opacity. Every other row is set back
      // to transparent, because rows are recycled.
      if (info == selectedInfo) {
        convertView.setBackgroundColor(ColorUtils.adjustAlpha(ContextUtils.getActivityHelper().getAccentColor(), 0.6F));
      } else {
        convertView.setBackgroundColor(Color.TRANSPARENT);
      }

      String label = LabelResolver.getInstance().getLabel(info);
      Uri uri = Uri.parse("cmp:" + info.activityInfo.packageName + "/" + info.activityInfo.name);
      Drawable drawable = null;
      // Uses the package manager's icon when it gives one; otherwise Picasso loads the image from
      // a cmp: URI built from the package and class name.
      if (packageManager != null) {
        drawable = info.loadIcon(packageManager);
      }
      if (drawable != null) {
        holder.findImageView(R.id.image).setImageDrawable(drawable);
      } else {
        picasso.load(uri).into(holder.findImageView(R.id.image));
      }
      holder.setText(R.id.title, label);
      return convertView;
    }
  }

  /**
   * A builder for {@link IntentPickerSheet}s
   */
  public static class IntentPickerBuilder {
    final Context context;
    private SheetCallback callback;
    /**
     * Preferred targets for each mode. They are listed above the header, and populateList appends
     * to them.
     */
    final List<ResolveInfo> openWithInfos = new ArrayList<>();
    final List<ResolveInfo> shareInfos = new ArrayList<>();
    /**
     * Added to the preferred entries in its mode when the query returns an activity with the same
     * package and class name.
     */
    ComponentName openWithComponent;
    ComponentName shareComponent;
    /**
     * Queried in open-with mode, and passed back to the callback together with the chosen target.
     */
    Intent openWithIntent;
    Intent shareIntent;
    // 0 = open with, 1 = share
    int mode;

    public IntentPickerBuilder(Context context) {
      this.context = context;
    }

    public IntentPickerBuilder addOpenWithInfos(ResolveInfo... resolveInfos) {
      openWithInfos.addAll(Arrays.asList(resolveInfos));
      return this;
    }

    public IntentPickerBuilder addShareInfos(ResolveInfo... resolveInfos) {
      shareInfos.addAll(Arrays.asList(resolveInfos));
      return this;
    }

    public IntentPickerSheet build() {
      return new IntentPickerSheet(this);
    }

    public IntentPickerBuilder setCallback(SheetCallback callback) {
      this.callback = callback;
      return this;
    }

    public IntentPickerBuilder setOpenWithComponent(ComponentName component) {
      this.openWithComponent = component;
      return this;
    }

    public IntentPickerBuilder setShareComponent(ComponentName component) {
      this.shareComponent = component;
      return this;
    }

    public IntentPickerBuilder setOpenWithIntent(Intent intent) {
      this.openWithIntent = intent;
      return this;
    }

    public IntentPickerBuilder setShareIntent(Intent intent) {
      this.shareIntent = intent;
      return this;
    }

    /**
     * Expects 0 for open with or 1 for share. The sheet starts in this mode, and the share button
     * toggles it.
     */
    public IntentPickerBuilder setMode(int mode) {
      this.mode = mode;
      return this;
    }
  }

  /**
   * An interface used to receive user actions taken with a {@link IntentPickerSheet}.
   */
  public static interface SheetCallback {
    public void onPropertiesRequested();

    public void onNfcRequested();

    /**
     * always is true only when the choice comes from the always button.
     */
    public void onOpenWithChosen(Intent baseIntent, ResolveInfo resolveInfo, boolean always);

    public void onOpenAsRequested();

    public void onShareTargetChosen(Intent baseIntent, ResolveInfo resolveInfo);

    public void onCancel();
  }
}
