/*
 * Shows and edits a local file's permission bits, owner and group, and starts background tasks
 * that apply chmod or chown. In onViewCreated, state comes from the file's FilePermission or from
 * saved state and is pushed into twelve checkboxes by applyPermissionString. From then on, each
 * box change rebuilds the symbolic and octal text from all boxes. The owner and group pickers need
 * a uid list that LoadUidsTask builds off the main thread and delivers over EventBus. The picker's
 * choice and the task results arrive the same way, so the fragment stays registered on the bus
 * from onCreate to onDestroy.
 */
package app.checksum;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.AppContext;
import app.fileinfo.BaseFileTask;
import app.fileinfo.PairedFileTask;
import app.fileinfo.SimpleFileTask;
import ui.BaseFragment2;
import app.dordera.DordeRaDialog;
import mg.UidRegistry;
import app.util.ToastUtils;
import scroll.ScrollViewHelper;

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for every permission checkbox and for all four buttons.
 * Handlers tell buttons apart by reference, so each Button field must hold the exact view that was
 * registered.
 */
public class PermissionsFragment extends BaseFragment2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private CheckBox ownerSpecialBox;
  private CheckBox ownerReadBox;
  private CheckBox ownerWriteBox;
  private CheckBox ownerExecuteBox;
  private CheckBox groupSpecialBox;
  private CheckBox groupReadBox;
  private CheckBox groupWriteBox;
  private CheckBox groupExecuteBox;
  private CheckBox othersSpecialBox;
  private CheckBox othersReadBox;
  private CheckBox othersWriteBox;
  private CheckBox othersExecuteBox;
  private CheckBox recursiveChmodBox;
  private CheckBox recursiveChownBox;
  private Button applyChmodButton;
  private Button applyChownButton;
  private Button ownerButton;
  private Button groupButton;
  private TextView octalText;
  private TextView permissionText;
  private TextView ownerText;
  private TextView groupText;

  /**
   * Symbolic string of 9 or 10 characters, set by initState and applied once in onViewCreated. Box
   * changes do not update it; onSaveInstanceState rebuilds the string from the boxes instead.
   */
  private String permissions;
  /**
   * Owner and group names are sent to the chown task as they stand. They are "-" when the file has
   * no permission info, and setOwner or setGroup replace them.
   */
  private String owner;
  private String group;
  /**
   * Read from the arguments in onViewCreated, so it stays null until then; onCheckedChanged checks
   * for that.
   */
  private LocalFile file;

  /**
   * Null until LoadUidsTask posts its list or a saved list is restored; while null, the owner and
   * group buttons do nothing.
   */
  private ArrayList<Uid> uids;

  /**
   * Builds a permission string from the selected checkboxes
   *
   * @return a permission string
   */
  private String buildPermissionString() {
    // Emits exactly nine characters as owner, group and others triplets, and a special box only
    // changes the execute slot. For example, owner read, write, execute and setuid give "rws";
    // group read plus setgid without execute gives "r-S"; others with nothing checked give "---".
    // The result is "rwsr-S---".
    StringBuilder permString = new StringBuilder();

    // check owner checkboxes
    if (ownerReadBox.isChecked())
      permString.append('r');
    else
      permString.append('-');

    if (ownerWriteBox.isChecked())
      permString.append('w');
    else
      permString.append('-');

    if (ownerExecuteBox.isChecked()) {
      /*
       * We set execute permissions, but check to see if setuid flag is set.
       * If it is, then we need to use 's' instead of 'x'
       */
      if (ownerSpecialBox.isChecked())
        permString.append('s');
      else
        permString.append('x');

    } else {
      /*
       * No execute permissions are set, so now check to see if user is trying to set
       * setuid flag without regular execute permissions. If so, use 'S'
       */
      if (ownerSpecialBox.isChecked())
        permString.append('S');
      else
        permString.append('-');

    }

    // check group checkboxes
    if (groupReadBox.isChecked())
      permString.append('r');
    else
      permString.append('-');

    if (groupWriteBox.isChecked())
      permString.append('w');
    else
      permString.append('-');

    if (groupExecuteBox.isChecked()) {
      /*
       * We set execute permissions, but check to see if setgid flag is set.
       * If it is, then we need to use 's' instead of 'x'
       */
      if (groupSpecialBox.isChecked())
        permString.append('s');
      else
        permString.append('x');

    } else {
      /*
       * No execute permissions are set, so now check to see if user is trying to set
       * setgid flag without regular execute permissions. If so, use 'S'
       */
      if (groupSpecialBox.isChecked())
        permString.append('S');
      else
        permString.append('-');

    }

    // check others checkboxes
    if (othersReadBox.isChecked())
      permString.append('r');
    else
      permString.append('-');

    if (othersWriteBox.isChecked())
      permString.append('w');
    else
      permString.append('-');

    if (othersExecuteBox.isChecked()) {
      /*
       * We set execute permissions, but check to see if sticky bit is set.
       * If it is, then we need to use 't' instead of 'x'
       */
      if (othersSpecialBox.isChecked())
        permString.append('t');
      else
        permString.append('x');

    } else {
      /*
       * No execute permissions are set, so now check to see if user is trying to set
       * sticky bit without regular execute permissions. If so, use 'T'
       */
      if (othersSpecialBox.isChecked())
        permString.append('T');
      else
        permString.append('-');

    }

    return permString.toString();
  }

  /**
   * The file goes into the arguments under "file", which onViewCreated reads back, so it survives
   * recreation of the fragment.
   */
  public static PermissionsFragment newInstance(LocalFile file) {
    final PermissionsFragment fragment = new PermissionsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sets the state of the checkboxes based on the given permission string
   *
   * @param permString the permissions string to apply
   */
  private void applyPermissionString(String permString) {
    String permission = permString;
    int length = permission.length();

    // The pattern also admits file-type letters and '?', which are expected only in a leading type
    // slot. A letter such as 'd' inside the nine positions passes this check but matches no case
    // below, so that box keeps its current state.
    if (!permission.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException(
          "Invalid characters in string " + permission);
    }

    /*
     * If length is 10, that means a file type indicator is included in the string
     * and should be removed
     */
    if (length == 10)
      permission = permission.substring(1);
    else if (length != 9)
      throw new IllegalArgumentException(
          "Invalid length. Expected 9 or 10, got " + length + " '" + permission + "'");

    // The array order matches the string positions, so indexes 2, 5 and 8 are the execute slots
    // that can carry s, S, t or T. For example, "-rwsr-xr-x" has 10 characters; its first is
    // dropped, and index 2 is 's', so the owner execute and owner special boxes are both checked.
    CheckBox[] boxes = {ownerReadBox, ownerWriteBox, ownerExecuteBox, groupReadBox,
        groupWriteBox, groupExecuteBox, othersReadBox, othersWriteBox, othersExecuteBox};

    for (int i = 0; i < 9; i++) {
      char state = permission.charAt(i);

      switch (state) {
        case 'r':
        case 'w':
        case 'x':
          boxes[i].setChecked(true);
          break;

        case '-':
          boxes[i].setChecked(false);
          break;

        case 's':
        case 't':
        case 'S':
        case 'T':
          // A lowercase s or t means execute is also set; uppercase means the special bit is set
          // without execute, so the execute box is cleared.
          boxes[i].setChecked(Character.isLowerCase(state));

          switch (i) {
            case 2:
              ownerSpecialBox.setChecked(true);
              break;
            case 5:
              groupSpecialBox.setChecked(true);
              break;
            case 8:
              othersSpecialBox.setChecked(true);
              break;
          }
          break;
      }
    }

    // The shown string gets the file-type prefix only when the file has a FilePermission, the same
    // rule onCheckedChanged uses. The octal text is derived from the nine permission characters
    // alone.
    FilePermission filePermission = file.getPermission();
    String perm = filePermission == null ? permission : filePermission.fileType + permission;
    permissionText.setText(perm);
    octalText.setText(FilePermission.toOctal(permission));
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Nothing to show without the file
    if (file == null)
      return;

    // Rebuilt from every box, not only the one that changed. The file-type character is
    // prefixed only when the file has permissions.
    String permString = buildPermissionString();
    String octal = FilePermission.toOctal(permString);
    FilePermission filePermission = file.getPermission();
    String perm = filePermission == null ? permString : filePermission.fileType + permString;

    permissionText.setText(perm);
    octalText.setText(octal);
  }

  @Override
  public void onClick(View v) {
    // 117 requests an owner change, 103 a group change
    if (v == ownerButton) {
      if (uids != null)
        DordeRaDialog.show(getActivity(), uids, 117);
    } else if (v == groupButton) {
      if (uids != null)
        DordeRaDialog.show(getActivity(), uids, 103);
    } else if (v == applyChmodButton) {
      // chmod is given the octal text as currently shown, which the last onCheckedChanged or
      // applyPermissionString call wrote from the boxes.
      String permissions = octalText.getText().toString();
      boolean recursive = recursiveChmodBox.isChecked();
      // The task runs on the shared thread pool. The fragment reacts only to FileTaskResult events
      // whose file equals this one.
      SimpleFileTask chmodTask = new SimpleFileTask(file, permissions, recursive);
      chmodTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (v == applyChownButton) {
      boolean recursive = recursiveChownBox.isChecked();
      // Owner and group are the names last set through setOwner and setGroup, not what is stored
      // on the file.
      PairedFileTask chownTask = new PairedFileTask(file, recursive, owner, group);
      chownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering here, before the view exists, lets the uid list posted by LoadUidsTask reach
    // this instance. The matching unregister is in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__permissions, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Any ArrayList of Uid posted on the bus lands here, and MAIN mode delivers it on the main
   * thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ArrayList<Uid> uids) {
    this.uids = uids;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the string rebuilt from the boxes keeps edits the user has not applied. initState
    // restores it and onViewCreated applies it again.
    outState.putString("permissions", buildPermissionString());
    outState.putString("owner", owner);
    outState.putString("group", group);
    outState.putParcelableArrayList("uids", uids);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // This must come before initState, which reads the file's permission on a fresh start.
    file = getArguments().getParcelable("file");

    initState(savedInstanceState);

    ObservableScrollView scrollView = (ObservableScrollView) view
        .findViewById(R.id.observablescrollview);

    ScrollViewHelper.setup(getActivity(), scrollView, null);

    ownerSpecialBox = (CheckBox) view.findViewById(R.id.permissions_owner_special);
    ownerReadBox = (CheckBox) view.findViewById(R.id.permissions_owner_read);
    ownerWriteBox = (CheckBox) view.findViewById(R.id.permissions_owner_write);
    ownerExecuteBox = (CheckBox) view.findViewById(R.id.permissions_owner_execute);

    groupSpecialBox = (CheckBox) view.findViewById(R.id.permissions_group_special);
    groupReadBox = (CheckBox) view.findViewById(R.id.permissions_group_read);
    groupWriteBox = (CheckBox) view.findViewById(R.id.permissions_group_write);
    groupExecuteBox = (CheckBox) view.findViewById(R.id.permissions_group_execute);

    othersSpecialBox = (CheckBox) view.findViewById(R.id.permissions_others_special);
    othersReadBox = (CheckBox) view.findViewById(R.id.permissions_others_read);
    othersWriteBox = (CheckBox) view.findViewById(R.id.permissions_others_write);
    othersExecuteBox = (CheckBox) view.findViewById(R.id.permissions_others_execute);

    recursiveChmodBox = (CheckBox) view.findViewById(R.id.cb_recursive_chmod);
    recursiveChownBox = (CheckBox) view.findViewById(R.id.cb_recursive_chown);
    applyChmodButton = (Button) view.findViewById(R.id.button_apply_chmod);
    applyChownButton = (Button) view.findViewById(R.id.button_apply_chown);
    ownerButton = (Button) view.findViewById(R.id.button_owner);
    groupButton = (Button) view.findViewById(R.id.button_group);
    octalText = (TextView) view.findViewById(R.id.text_octal);
    permissionText = (TextView) view.findViewById(R.id.text_perm);
    ownerText = (TextView) view.findViewById(R.id.text_owner);
    groupText = (TextView) view.findViewById(R.id.text_group);

    // The recursive options only make sense for directories, so they are hidden for other files.
    recursiveChmodBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
    recursiveChownBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

    // Setup our listeners
    ownerSpecialBox.setOnCheckedChangeListener(this);
    ownerReadBox.setOnCheckedChangeListener(this);
    ownerWriteBox.setOnCheckedChangeListener(this);
    ownerExecuteBox.setOnCheckedChangeListener(this);

    groupSpecialBox.setOnCheckedChangeListener(this);
    groupReadBox.setOnCheckedChangeListener(this);
    groupWriteBox.setOnCheckedChangeListener(this);
    groupExecuteBox.setOnCheckedChangeListener(this);

    othersSpecialBox.setOnCheckedChangeListener(this);
    othersReadBox.setOnCheckedChangeListener(this);
    othersWriteBox.setOnCheckedChangeListener(this);
    othersExecuteBox.setOnCheckedChangeListener(this);

    ownerButton.setOnClickListener(this);
    groupButton.setOnClickListener(this);
    applyChmodButton.setOnClickListener(this);
    applyChownButton.setOnClickListener(this);

    // Set up fonts
    permissionText.setTypeface(Typeface.MONOSPACE);
    octalText.setTypeface(Typeface.MONOSPACE);

    // This must come after the views are found and the listeners are set. Each setChecked call
    // here fires onCheckedChanged, and the final texts are then written by applyPermissionString
    // itself.
    applyPermissionString(permissions);
    setOwner(owner);
    setGroup(group);
  }

  /**
   * Only a fresh start launches LoadUidsTask and reads the file. With no FilePermission it falls
   * back to "------rw-" and "-" for owner and group. A restore takes every value from the bundle
   * and starts no new load, so uids stay null if the list was not saved.
   */
  public void initState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      // Fetch the users
      new LoadUidsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      FilePermission filePermission = file.getPermission();
      if (filePermission == null) {
        permissions = "------rw-";
        owner = "-";
        group = "-";
      } else {
        permissions = filePermission.permissions;
        owner = filePermission.getUserName();
        group = filePermission.getGroupName();
      }

    } else {
      permissions = savedInstanceState.getString("permissions");
      owner = savedInstanceState.getString("owner");
      group = savedInstanceState.getString("group");
      uids = savedInstanceState.getParcelableArrayList("uids");
    }
  }

  /**
   * setGroup and setOwner each keep the field and its label in step; they are called from
   * onViewCreated and from ownership events.
   */
  public void setGroup(String group) {
    this.group = group;
    groupText.setText(group);
  }

  public void setOwner(String owner) {
    this.owner = owner;
    ownerText.setText(owner);
  }

  /**
   * Static, so it holds no reference to the fragment; its result reaches the fragment only through
   * EventBus.
   */
  private static class LoadUidsTask extends AsyncTask<Void, Void, ArrayList<Uid>> {

    LoadUidsTask() {
    }

    @Override
    protected ArrayList<Uid> doInBackground(Void... voids) {
      ArrayList<Uid> uids = new ArrayList<>();

      // System uids are added first, in the registry's order, followed by installed apps.
      SparseArray<String> sysUids = UidRegistry.getSystemUids();
      for (int i = 0, size = sysUids.size(); i < size; i++) {
        uids.add(new Uid(sysUids.keyAt(i), sysUids.valueAt(i)));
      }

      PackageManager pm = AppContext.getContext().getPackageManager();
      List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

      // Sort the installed apps by uid
      Collections.sort(installedApps, new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo o1, ApplicationInfo o2) {
          // The comparator orders apps by ascending uid, comparing values rather than subtracting
          // them.
          if (o1.uid > o2.uid) {
            return 1;
          } else if (o1.uid < o2.uid) {
            return -1;
          }
          return 0;
        }
      });

      // Append the installed packages
      for (ApplicationInfo appInfo : installedApps) {
        // A uid already in the system table is skipped. Apps that share a uid not in that table
        // each add an entry.
        if (sysUids.get(appInfo.uid) == null) {
          String name = UidRegistry.getName(appInfo.uid);
          // The icon is referenced by a "pkg:" URI built from the package name.
          Uri iconUri = Uri.parse("pkg:" + appInfo.packageName);
          uids.add(new Uid(appInfo.uid, name, iconUri));
        }
      }

      return uids;
    }

    @Override
    protected void onPostExecute(ArrayList<Uid> uids) {
      // onPostExecute runs on the main thread. The post goes to every subscriber for ArrayList,
      // including any PermissionsFragment still registered.
      EventBus.getDefault().post(uids);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BaseFileTask.FileTaskResult result) {
    // Results for other files are ignored, so several fragments can listen at once.
    if (file.equals(result.file)) {
      if (result.success) {
        try {
          // If the view is gone or the snackbar text view is not found, the exception falls
          // through to the toast below.
          Snackbar snackbar = Snackbar.make(getView(), R.string.changes_applied_successfully, Snackbar.LENGTH_LONG);
          ((TextView) (snackbar.getView().findViewById(R.id.snackbar_text)))
              .setTextColor(Color.WHITE);
          snackbar.show();
        } catch (Exception e) {
          ToastUtils.show(R.string.changes_applied_successfully);
        }

      } else {
        try {
          // This failure path uses the same snackbar, with a toast as a fallback.
          Snackbar snackbar = Snackbar.make(getView(), R.string.error_changing_permissions, Snackbar.LENGTH_LONG);
          ((TextView) (snackbar.getView().findViewById(R.id.snackbar_text)))
              .setTextColor(Color.WHITE);
          snackbar.show();
        } catch (Exception e) {
          ToastUtils.show(R.string.error_changing_permissions);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DordeRaDialog.OwnershipChange ownershipChange) {
    int ownership = ownershipChange.ownership;
    // These codes must match the ones passed to DordeRaDialog.show in onClick. Any other code is
    // ignored.
    if (ownership == 117) {
      // Only the shown owner changes here; nothing is applied to the file until the chown button
      // is pressed.
      setOwner(ownershipChange.uid.name);
    } else if (ownership == 103) {
      setGroup(ownershipChange.uid.name);
    }
  }

}
