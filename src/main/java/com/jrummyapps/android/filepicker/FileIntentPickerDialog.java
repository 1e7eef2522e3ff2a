/*
 * Lets the user pick an app to open or share a LocalFile, after first trying the remembered
 * default. Builder.show asks FileAppLauncher to launch directly, sharing for mode 1 and opening
 * otherwise. Only when that fails does it call showFragment, which packs the file, the grant flag,
 * the optional mime, the optional mode and the top-app lists into fragment arguments.
 * onCreateDialog unpacks them, builds view and send intents for the file's share URI, and passes
 * them with the last-used components to an IntentPickerSheet inside a SlidingSheetDialog. The
 * sheet reports choices through the SheetCallback methods, which record the choice, launch the
 * intent and dismiss.
 */
package com.jrummyapps.android.filepicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import app.filepicker.SlidingSheetDialog;
import app.util.MimeTypes;
import app.util.ToastUtils;
import premium.PremiumState;
import premium.UpgradeLauncher;
import theme.ThemeColors;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.syrara.sqliteeditor.SQLiteTableActivity;

import java.util.ArrayList;
import java.util.List;

public class FileIntentPickerDialog extends DialogFragment implements IntentPickerSheet.SheetCallback {

  /**
   * Both fields are filled in onCreateDialog from the arguments, and every callback relies on
   * them.
   */
  private LocalFile file;
  private boolean createGrantUri;

  public static Builder builder(LocalFile file) {
    return new Builder(file);
  }

  @Override
  public void onShareTargetChosen(Intent intent, ResolveInfo resolveInfo) {
    ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    // Recorded so the next sheet receives it through setShareComponent. The URI grant is attempted
    // only when the builder requested it.
    FileAppLauncher.getInstance().setLastSharedUsing(file, component);

    if (createGrantUri) {
      try {
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, file.getShareUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception ignore) {
      }
    }
    intent.setComponent(component);
    try {
      // A target that is gone by now is ignored silently, and the dialog is dismissed either way.
      startActivity(intent);
    } catch (ActivityNotFoundException ignore) {
    }
    FileIntentPickerDialog.this.dismiss();
  }

  @Override
  public void onOpenAsRequested() {
    OpenAsDialogFragment.newInstance(file).show(getFragmentManager(), "OpenAsDialog");
    dismiss();
  }

  @Override
  public void onPropertiesRequested() {
    try {
      Intent propertiesIntent = new Intent("com.jrummyapps.intent.FILE_PROPERTIES");
      // Made explicit to this app's own package, so only its own properties screen receives the
      // file.
      propertiesIntent.setPackage(getActivity().getPackageName());
      propertiesIntent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivity(propertiesIntent);
    } catch (ActivityNotFoundException ignored) {
      ToastUtils.show(R.string.no_apps_can_perform_this_action);
    }
    dismiss();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void onNfcRequested() {
  }

  @Override
  public void dismiss() {
    // A sliding sheet is animated out; any other dialog is dismissed directly.
    if (getDialog() instanceof SlidingSheetDialog) {
      ((SlidingSheetDialog) getDialog()).slideOutAndDismiss();
    } else {
      super.dismiss();
    }
  }

  @Override
  public void onOpenWithChosen(Intent intent, ResolveInfo resolveInfo, boolean always) {
    // && binds tighter than ||, so the APK check applies only to the properties activity. The
    // SQLite table viewer is gated for every file, and the properties activity only for APKs. Both
    // gates apply only to non-premium users, who are sent to the upgrade flow without anything
    // being launched or recorded.
    if ((resolveInfo.activityInfo.name.equals(SQLiteTableActivity.class.getName())
            || file.getFileType() == FileType.APK && resolveInfo.activityInfo.name
            .equals(FilePropertiesActivity.class.getName()))
            && !PremiumState.isPremiumUser()) {
      UpgradeLauncher.launch();
      return;
    }
    ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

    if (createGrantUri) {
      try {
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, file.getShareUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception ignore) {
      }
    }

    // A choice marked always becomes the default that openFile uses next time. The last-opened
    // entry is recorded for every choice.
    if (always) {
      FileAppLauncher.getInstance().setDefault(file, component);
    }
    FileAppLauncher.getInstance().setLastOpenedWith(file, component);

    intent.setComponent(component);
      try {
          startActivity(intent);
      } catch (ActivityNotFoundException ignore) {
      }
    FileIntentPickerDialog.this.dismiss();
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final SlidingSheetDialog sheetDialog;
    ThemeColors t = ThemeColors.from(getActivity());
    final int theme =
        t.isDarkTheme() ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog : R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

    Bundle args = getArguments();
    file = args.getParcelable("file");
      createGrantUri = args.getBoolean("create_grant_uri", false);
    // The builder writes no mode when its value is -1, and the sheet then gets 0.
    int sheetView = args.getInt("sheet_view", 0);

    String mime = "text/plain";
    // A mime passed from the builder wins. Otherwise MimeTypes derives one from the file, with
    // text/plain as the fallback.
    mime = args.getString("mime", MimeTypes.getInstance().getMimeType(file, mime));

    Uri uri = file.getShareUri();

    // showFragment always writes both lists, possibly empty, so the toArray calls below get
    // non-null lists when the arguments come from the builder.
    ArrayList<ResolveInfo> openWithTopApps = args.getParcelableArrayList("openWithTopApps");
    ArrayList<ResolveInfo> shareWithTopApps = args.getParcelableArrayList("shareWithTopApps");
    final Intent openWith = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime);

    final Intent shareWith = new Intent(Intent.ACTION_SEND);
    shareWith.setAction(Intent.ACTION_SEND);
    shareWith.putExtra(Intent.EXTRA_STREAM, uri);
    shareWith.setType(mime);

    IntentPickerSheet sheet = new IntentPickerSheet.IntentPickerBuilder(getActivity())
        .setShareComponent(FileAppLauncher.getInstance().getLastSharedUsing(file))
        .setOpenWithComponent(FileAppLauncher.getInstance().getLastOpenedWith(file))
        .addOpenWithInfos(openWithTopApps.toArray(new ResolveInfo[openWithTopApps.size()]))
        .addShareInfos(shareWithTopApps.toArray(new ResolveInfo[shareWithTopApps.size()]))
        .setOpenWithIntent(openWith)
        .setShareIntent(shareWith)
        .setCallback(this)
        .setMode(sheetView)
        .build();

    sheetDialog = new SlidingSheetDialog(getActivity(), theme);
    sheetDialog.setContentView(sheet);
    return sheetDialog;
  }

  public static final class Builder {

    private final LocalFile file;
    /**
     * URI grants are on by default from API 24.
     */
    private boolean createGrantUri = Build.VERSION.SDK_INT >= 24;
    private String mimeType;
    /**
     * -1 means no mode was set. show then opens the file, and showFragment leaves the mode
     * argument out.
     */
    private int sheetView = -1;
    private boolean cancelable = true;
    final ArrayList<ResolveInfo> openWithTopApps = new ArrayList<>();
    final ArrayList<ResolveInfo> shareWithTopApps = new ArrayList<>();

    Builder(LocalFile file) {
      this.file = file;
    }

    public Builder addOpenWithApps(List<ResolveInfo> apps) {
      openWithTopApps.addAll(apps);
      return this;
    }

    public Builder setCreateGrantUri(boolean createGrantUri) {
      this.createGrantUri = createGrantUri;
      return this;
    }

    public void show(Activity activity) {
      // sheet view 1 shares the file, any other value opens it
      if (sheetView == 1 ?
              FileAppLauncher.getInstance().shareFile(activity, file) :
              FileAppLauncher.getInstance().openFile(activity, file)) {
        // The remembered default app handled the file, so no picker is shown.
        return;
      }

      showFragment(activity);
    }

    public Builder setMimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public Builder setMode(int sheetView) {
      this.sheetView = sheetView;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    /**
     * Skips the direct launch and always shows the picker, using a new dialog instance on each
     * call.
     */
    public void showFragment(Activity activity) {
      FileIntentPickerDialog dialog = new FileIntentPickerDialog();
      Bundle args = new Bundle();
      args.putSerializable("file", file);
      args.putBoolean("create_grant_uri", createGrantUri);
      if (mimeType != null) {
        args.putString("mime", mimeType);
      }
      if (sheetView != -1) {
        args.putInt("sheet_view", sheetView);
      }
      args.putParcelableArrayList("openWithTopApps", openWithTopApps);
      args.putParcelableArrayList("shareWithTopApps", shareWithTopApps);
      dialog.setArguments(args);
      // When false, the sheet cannot be cancelled by back press or by an outside touch.
      dialog.setCancelable(cancelable);
      dialog.show(activity.getFragmentManager(), "FileIntentPickerDialog");
    }
  }
}
