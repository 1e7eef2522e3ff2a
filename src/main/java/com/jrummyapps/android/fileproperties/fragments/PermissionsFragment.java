/*
 * Shows and edits a file's mode bits, owner and group, and runs chmod or chown tasks in the
 * background. The permission string, taken from the file or from saved state, is spread over
 * twelve checkboxes by setPermissions; each toggle rebuilds the symbolic string with
 * getPermissions and refreshes the symbolic and octal texts, and the chmod button sends that octal
 * text. Owner and group are picked from a uid list that UidLoadTask builds off the main thread and
 * posts on the event bus, and the pickers do nothing until it arrives. onViewCreated must read the
 * file argument and restore state before binding views and applying values, and task outcomes come
 * back as PermissionChangeResult events shown in a snackbar.
 */
package com.jrummyapps.android.fileproperties.fragments;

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

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.fileproperties.tasks.ChmodTask;
import com.jrummyapps.android.fileproperties.tasks.ChownTask;
import com.jrummyapps.android.fileproperties.tasks.PermissionChangeTask;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.UidNames;
import com.jrummyapps.android.materialviewpager.ViewPagerScrollHelper;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import common.shared.core.app.ContextHolder;
import common.shared.core.dialogs.uid.UidPickerDialog;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionsFragment extends RadiantSupportFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  private String owner;
  private String group;
  private LocalFile file;
  private ArrayList<Uid> uids;
  private String permissions;
  private Button buttonChmod;
  private Button buttonChown;
  private Button buttonSelectOwner, buttonSelectGroup;
  private TextView textOctal, textPerm, textOwner, textGroup;
  private CheckBox checkChmodRecursive, checkChownRecursive;
  private CheckBox checkOwnerSpecial, checkOwnerRead, checkOwnerWrite, checkOwnerExecute;
  private CheckBox checkGroupSpecial, checkGroupRead, checkGroupWrite, checkGroupExecute;
  private CheckBox checkOtherSpecial, checkOtherRead, checkOtherWrite, checkOtherExecute;

  /**
   * Builds nine characters, three each for owner, group and other, in read, write, execute order.
   * The execute slot also carries the special bit: s or t with execute set, S or T without it,
   * with t/T used for the other class. For example, owner read, write, execute and special, group
   * read and execute, and other read only gives "rwsr-xr--".
   */
  private String getPermissions() {
    StringBuilder perm = new StringBuilder();
    if (checkOwnerRead.isChecked()) {
      perm.append('r');
    } else {
      perm.append('-');
    }
    if (checkOwnerWrite.isChecked()) {
      perm.append('w');
    } else {
      perm.append('-');
    }
    if (checkOwnerExecute.isChecked()) {
      if (checkOwnerSpecial.isChecked()) {
        perm.append('s');
      } else {
        perm.append('x');
      }
    } else {
      if (checkOwnerSpecial.isChecked()) {
        perm.append('S');
      } else {
        perm.append('-');
      }
    }

    if (checkGroupRead.isChecked()) {
      perm.append('r');
    } else {
      perm.append('-');
    }
    if (checkGroupWrite.isChecked()) {
      perm.append('w');
    } else {
      perm.append('-');
    }
    if (checkGroupExecute.isChecked()) {
      if (checkGroupSpecial.isChecked()) {
        perm.append('s');
      } else {
        perm.append('x');
      }
    } else {
      if (checkGroupSpecial.isChecked()) {
        perm.append('S');
      } else {
        perm.append('-');
      }
    }

    if (checkOtherRead.isChecked()) {
      perm.append('r');
    } else {
      perm.append('-');
    }
    if (checkOtherWrite.isChecked()) {
      perm.append('w');
    } else {
      perm.append('-');
    }
    if (checkOtherExecute.isChecked()) {
      if (checkOtherSpecial.isChecked()) {
        perm.append('t');
      } else {
        perm.append('x');
      }
    } else {
      if (checkOtherSpecial.isChecked()) {
        perm.append('T');
      } else {
        perm.append('-');
      }
    }

    return perm.toString();
  }

  public static PermissionsFragment newInstance(LocalFile file) {
    PermissionsFragment fragment = new PermissionsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sets the permissions in the UI based on the given permission string.
   *
   * @param perm the permission string
   */
  private void setPermissions(String perm) {
    // Accepts only the listed characters and a length of 9 or 10, throwing
    // IllegalArgumentException otherwise; a tenth leading character is dropped as the type prefix.
    if (!perm.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + perm);
    }
    int length = perm.length();
    if (length == 10) {
      perm = perm.substring(1);
    } else if (length != 9) {
      throw new IllegalArgumentException("Invalid length. Expected 9 or 10, got "
          + length + " '" + perm + "'");
    }
    // Ordered like the string, so position i maps to boxes[i].
    CheckBox[] boxes = new CheckBox[]{checkOwnerRead, checkOwnerWrite, checkOwnerExecute,
        checkGroupRead, checkGroupWrite, checkGroupExecute,
        checkOtherRead, checkOtherWrite, checkOtherExecute};
    // Once listeners are attached, each setChecked call fires onCheckedChanged, which rewrites the
    // texts; the texts are set again at the end from the parsed string. Letters such as d, l or p
    // in these nine positions leave their box unchanged.
    for (int i = 0; i < 9; i++) {
      char c = perm.charAt(i);
      switch (c) {
        case 'r':
          boxes[i].setChecked(true);
          break;
        case 'w':
        case 'x':
          boxes[i].setChecked(true);
          break;
        case 's':
        case 't':
        case 'S':
        case 'T':
          // Lowercase means execute is set too and uppercase means the special bit without
          // execute. For example, "rwSr--r--" at i=2 clears owner execute and checks owner
          // special.
          boxes[i].setChecked(Character.isLowerCase(c));
          switch (i) {
            case 2:
              checkOwnerSpecial.setChecked(true);
              break;
            case 5:
              checkGroupSpecial.setChecked(true);
              break;
            case 8:
              checkOtherSpecial.setChecked(true);
              break;
          }
          break;
        case '-':
          boxes[i].setChecked(false);
          break;
        default:
          break;
      }
    }

    FilePermission filePermission = file.getPermission();
    // The type prefix appears only in the symbolic text; the octal form is computed from the nine
    // mode characters.
    String string = (filePermission != null ? filePermission.fileType : "") + perm;
    textPerm.setText(string);
    textOctal.setText(FilePermission.toOctal(perm));
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // With no file, toggling a box does not update the texts. Without a parsed permission, the
    // file-type prefix is left off.
    if (file != null) {
      String perm = getPermissions();
      String octal = FilePermission.toOctal(perm);
      FilePermission filePermission = file.getPermission();
      textPerm.setText((filePermission != null ? filePermission.fileType : "") + perm);
      textOctal.setText(octal);
    }
  }

  @Override
  public void onClick(View view) {
    // The same request codes are checked in the UidSelectedEvent handler to decide whether the
    // pick sets the owner or the group.
    if (view == buttonSelectOwner) {
      if (uids != null) {
        UidPickerDialog.show(getActivity(), uids, 117);
      }
    } else if (view == buttonSelectGroup) {
      if (uids != null) {
        UidPickerDialog.show(getActivity(), uids, 103);
      }
    } else if (view == buttonChmod) {
      // The octal text stays in step with the boxes through onCheckedChanged and setPermissions,
      // so it reflects the current selection.
      String octal = textOctal.getText().toString();
      boolean isRecursive = checkChmodRecursive.isChecked();
      new ChmodTask(file, octal, isRecursive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (view == buttonChown) {
      boolean isRecursive = checkChownRecursive.isChecked();
      // Sends the current owner and group names, which are "-" when the file had no permission
      // data.
      new ChownTask(file, isRecursive, owner, group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    // Registered until onDestroy so that uid lists and task results reach this fragment.
    EventBus.getDefault().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__permissions, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PermissionChangeTask.PermissionChangeResult result) {
    // Only results for this fragment's file are shown.
    if (file.equals(result.file)) {
      if (result.success) {
        // If the snackbar can't be built or styled, a toast shows the same message instead.
        try {
          Snackbar snackbar = Snackbar.make(getView(), R.string.changes_applied_successfully, Snackbar.LENGTH_LONG);
          ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
          snackbar.show();
        } catch (Exception e) {
          ToastUtils.show(R.string.changes_applied_successfully);
        }
      } else {
        try {
          Snackbar snackbar = Snackbar.make(getView(), R.string.error_changing_permissions, Snackbar.LENGTH_LONG);
          ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
          snackbar.show();
        } catch (Exception e) {
          ToastUtils.show(R.string.error_changing_permissions);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UidPickerDialog.UidSelectedEvent event) {
    switch (event.requestCode) {
      case 103:
        setGroup(event.uid.name);
        break;
      case 117:
        setOwner(event.uid.name);
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ArrayList<Uid> uids) {
    this.uids = uids;
  }

  /**
   * Without saved state it starts loading uids and takes the mode, owner and group from the file,
   * or from defaults when the file has none. With saved state, the uid list is restored as well,
   * so the load task is not run again. file must already be set, as onViewCreated does.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      new UidLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      FilePermission perm = file.getPermission();
      if (perm == null) {
        // Nine characters, so it passes the length check in setPermissions.
        permissions = "------rw-";
        owner = "-";
        group = "-";
      } else {
        permissions = perm.permissions;
        owner = perm.getOwner();
        group = perm.getGroup();
      }
    } else {
      permissions = savedInstanceState.getString("permissions");
      owner = savedInstanceState.getString("owner");
      group = savedInstanceState.getString("group");
      uids = savedInstanceState.getParcelableArrayList("uids");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current checkbox state rather than the starting string, so edits not yet applied
    // survive recreation.
    outState.putString("permissions", getPermissions());
    outState.putString("owner", owner);
    outState.putString("group", group);
    outState.putParcelableArrayList("uids", uids);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Read before onRestoreInstanceState, which calls file.getPermission.
    file = getArguments().getParcelable("file");
    onRestoreInstanceState(savedInstanceState);

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    ViewPagerScrollHelper.registerScrollView(getActivity(), scrollView, null);

    checkOwnerSpecial = (CheckBox) view.findViewById(R.id.permissions_owner_special);
    checkOwnerRead = (CheckBox) view.findViewById(R.id.permissions_owner_read);
    checkOwnerWrite = (CheckBox) view.findViewById(R.id.permissions_owner_write);
    checkOwnerExecute = (CheckBox) view.findViewById(R.id.permissions_owner_execute);
    checkGroupSpecial = (CheckBox) view.findViewById(R.id.permissions_group_special);
    checkGroupRead = (CheckBox) view.findViewById(R.id.permissions_group_read);
    checkGroupWrite = (CheckBox) view.findViewById(R.id.permissions_group_write);
    checkGroupExecute = (CheckBox) view.findViewById(R.id.permissions_group_execute);
    checkOtherSpecial = (CheckBox) view.findViewById(R.id.permissions_others_special);
    checkOtherRead = (CheckBox) view.findViewById(R.id.permissions_others_read);
    checkOtherWrite = (CheckBox) view.findViewById(R.id.permissions_others_write);
    checkOtherExecute = (CheckBox) view.findViewById(R.id.permissions_others_execute);

    checkChmodRecursive = (CheckBox) view.findViewById(R.id.cb_recursive_chmod);
    checkChownRecursive = (CheckBox) view.findViewById(R.id.cb_recursive_chown);
    buttonChmod = (Button) view.findViewById(R.id.button_apply_chmod);
    buttonChown = (Button) view.findViewById(R.id.button_apply_chown);
    buttonSelectOwner = (Button) view.findViewById(R.id.button_owner);
    buttonSelectGroup = (Button) view.findViewById(R.id.button_group);
    textOctal = (TextView) view.findViewById(R.id.text_octal);
    textPerm = (TextView) view.findViewById(R.id.text_perm);
    textOwner = (TextView) view.findViewById(R.id.text_owner);
    textGroup = (TextView) view.findViewById(R.id.text_group);

    // Recursive changes are offered only for directories.
    checkChmodRecursive.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
    checkChownRecursive.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

    // Attached before setPermissions below, so the texts follow every box change from then on.
    checkOwnerSpecial.setOnCheckedChangeListener(this);
    checkOwnerRead.setOnCheckedChangeListener(this);
    checkOwnerWrite.setOnCheckedChangeListener(this);
    checkOwnerExecute.setOnCheckedChangeListener(this);
    checkGroupSpecial.setOnCheckedChangeListener(this);
    checkGroupRead.setOnCheckedChangeListener(this);
    checkGroupWrite.setOnCheckedChangeListener(this);
    checkGroupExecute.setOnCheckedChangeListener(this);
    checkOtherSpecial.setOnCheckedChangeListener(this);
    checkOtherRead.setOnCheckedChangeListener(this);
    checkOtherWrite.setOnCheckedChangeListener(this);
    checkOtherExecute.setOnCheckedChangeListener(this);
    buttonSelectOwner.setOnClickListener(this);
    buttonSelectGroup.setOnClickListener(this);
    buttonChmod.setOnClickListener(this);
    buttonChown.setOnClickListener(this);

    textPerm.setTypeface(Typeface.MONOSPACE);
    textOctal.setTypeface(Typeface.MONOSPACE);

    // Runs after all views are bound, since these setters write into them.
    setPermissions(permissions);
    setOwner(owner);
    setGroup(group);
  }

  public void setGroup(String group) {
    this.group = group;
    textGroup.setText(group);
  }

  public void setOwner(String owner) {
    this.owner = owner;
    textOwner.setText(owner);
  }

  /**
   * Static, so it holds no reference to the fragment; the result goes back through the bus
   * instead. Known names come first in the SparseArray's key order, then installed apps by
   * ascending uid, and apps that share a uid each get their own entry.
   */
  private static class UidLoadTask extends AsyncTask<Void, Void, ArrayList<Uid>> {

    @Override
    protected ArrayList<Uid> doInBackground(Void... voids) {
      ArrayList<Uid> uids = new ArrayList<>();
      SparseArray<String> uidNames = UidNames.getKnownNames();
      int uidCount = uidNames.size();
      for (int i = 0; i < uidCount; i++) {
        uids.add(new Uid(uidNames.keyAt(i), uidNames.valueAt(i)));
      }

      PackageManager packageManager = ContextHolder.getContext().getPackageManager();
      List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);
      Collections.sort(applications, new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo info1, ApplicationInfo info2) {
          // Compares rather than subtracts, so the result sign is always correct.
          return info1.uid > info2.uid ? 1 : (info1.uid < info2.uid ? -1 : 0);
        }
      });

      for (ApplicationInfo application : applications) {
        if (uidNames.get(application.uid) == null) {
          // skip apps whose uid already has a known name
          String name = UidNames.getName(application.uid);
          // The logo is a "pkg:" URI built from the package name.
          Uri logo = Uri.parse("pkg:" + application.packageName);
          uids.add(new Uid(application.uid, name, logo));
        }
      }
      return uids;
    }

    @Override
    protected void onPostExecute(ArrayList<Uid> uids) {
      // onPostExecute runs on the main thread, and the ArrayList subscriber also receives on MAIN.
      EventBus.getDefault().post(uids);
    }

  }

}
