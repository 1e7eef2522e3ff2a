/*
 * A list preference that lets the user pick one of three launcher icons, each tied to its own
 * launcher component. Its dialog uses a custom adapter whose rows handle their own clicks. A click
 * stores the key, enables only the matching component, kills the background processes of home apps
 * and closes the dialog. The row widget shows the current icon from FileActions and refreshes it
 * on bind and when the dialog closes.
 */
package com.jrummyapps.syrara.settings;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valdaza.root.browserfree.R;

import java.util.List;

import app.core.AppContext;
import app.events.EventLogger;
import app.files.FileActions;
import prefs.PreferenceStore;
import viewholder.CachedViewHolder;
import viewholder.ViewHolder;

public class LauncherIconPreference extends ListPreference {

  /**
   * Each constant pairs a stored key, a mipmap and a label with the component to enable. The keys
   * are strings compared with the value saved under root_browser_launcher_icon.
   */
  public enum LauncherIcon {
    DEFAULT("0", R.mipmap.ic_launcher_root_browser, R.string.launcher_icon_default) {
      @Override
      ComponentName getComponentName() {
        return new ComponentName(AppContext.getContext(), "com.valdaza.apps.root.browser.activities.SyraRaActivity");
      }
    },
    CABINET("1", R.mipmap.ic_launcher_file_manager, R.string.launcher_icon_cabinet) {
      @Override
      ComponentName getComponentName() {
        return new ComponentName(AppContext.getContext(), "com.jrummyapps.syrara.SyraRaCabinet");
      }
    },
    CLASSIC("2", R.mipmap.ic_launcher_root_browser_classic, R.string.launcher_icon_classic) {
      @Override
      ComponentName getComponentName() {
        return new ComponentName(AppContext.getContext(), "com.jrummyapps.syrara.SyraRaClassic");
      }
    };

    public final String key;
    final int iconRes;
    final int labelRes;

    LauncherIcon(String key, int iconRes, int labelRes) {
      this.key = key;
      this.iconRes = iconRes;
      this.labelRes = labelRes;
    }

    /**
     * PreferenceStore is read on every call. If nothing is saved, equals gets null and returns
     * false, so no radio button is checked.
     */
    boolean isSelected() {
      return key.equals(PreferenceStore.getInstance().getString("root_browser_launcher_icon"));
    }

    abstract ComponentName getComponentName();
  }

  private ImageView iconView;

  public LauncherIconPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    initLayout();
  }

  public LauncherIconPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initLayout();
  }

  public LauncherIconPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout();
  }

  public LauncherIconPreference(Context context) {
    super(context);
    initLayout();
  }

  private void initLayout() {
    setWidgetLayoutResource(R.layout.rb_file_icon_preference);
  }

  /**
   * Every icon is visited, so exactly one component is left enabled when the key matches a
   * constant, and an unknown key disables all three. DONT_KILL_APP keeps this app's process alive
   * while its components change.
   */
  private void updateLauncherIcon(String key) {
    PackageManager packageManager = AppContext.getContext().getPackageManager();
    ActivityManager activityManager = (ActivityManager) AppContext.getContext()
        .getSystemService(Context.ACTIVITY_SERVICE);

    for (LauncherIcon icon : LauncherIcon.values()) {
      if (key.equals(icon.key)) {
        packageManager.setComponentEnabledSetting(
            icon.getComponentName(),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
      } else {
        packageManager.setComponentEnabledSetting(
            icon.getComponentName(),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
      }
    }

    // Restart the home screen apps so they pick up the new launcher icon
    Intent selector = new Intent(Intent.ACTION_MAIN);
    selector.addCategory(Intent.CATEGORY_HOME);
    selector.addCategory(Intent.CATEGORY_DEFAULT);

    // Finds every activity that answers the home intent and asks the system to kill its background
    // processes. Foreground processes are not killed.
    List<ResolveInfo> launchers = packageManager.queryIntentActivities(selector, 0);
    for (ResolveInfo info : launchers) {
      if (info.activityInfo != null) {
        activityManager.killBackgroundProcesses(info.activityInfo.packageName);
      }
    }
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // Kept in a field so onDialogClosed can refresh the same view. It is set only after the row
    // has been bound.
    iconView = (ImageView) view.findViewById(R.id.image);
    Drawable drawable = FileActions.getLauncherIcon(getContext());
    iconView.setImageDrawable(drawable);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    Drawable drawable = FileActions.getLauncherIcon(getContext());
    iconView.setImageDrawable(drawable);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // There is no positive button and the adapter listener is null. Each row's own click listener
    // handles the selection and dismisses the dialog.
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(null, null);
    builder.setAdapter(new IconArrayAdapter(getContext()), null);
  }

  private class IconArrayAdapter extends ArrayAdapter<LauncherIcon> {

    IconArrayAdapter(Context context) {
      super(context, R.layout.preference_list_icon_picker, LauncherIcon.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final LauncherIcon icon = getItem(position);

      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.preference_list_icon_picker, parent, false);
        // Recycled rows read the holder back from getTag, so this holder must end up as the tag of
        // the view it wraps.
        holder = new CachedViewHolder(convertView);
      } else {
        holder = (CachedViewHolder) convertView.getTag();
      }

      holder.findTextView(R.id.iconName).setText(icon.labelRes);
      holder.findImageView(R.id.iconImage).setImageResource(icon.iconRes);
      holder.findCompoundButton(R.id.iconRadio).setChecked(icon.isSelected());
      // A new listener is set on every getView call, so a recycled row always acts for the icon at
      // its current position.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventLogger.newEvent("changed_launcher_icon")
              .putObject("name", icon.name())
              .send();

          // The key is written to PreferenceStore, which isSelected reads, and to this
          // preference's own storage through persistString. Both writes happen before the
          // components are switched.
          PreferenceStore.getInstance().putString("root_browser_launcher_icon", icon.key);
          persistString(icon.key);
          updateLauncherIcon(icon.key);
          getDialog().dismiss();
        }
      });

      return convertView;
    }
  }
}
