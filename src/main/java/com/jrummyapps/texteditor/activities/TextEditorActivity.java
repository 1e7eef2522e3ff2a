/*
 * Hosts a file editor in a navigation-drawer screen and picks which fragment fills content_frame
 * by what the loaded file contains. Opening a file makes it the current file, records it as
 * recent, shows its name as the subtitle and puts a FileReaderFragment in place; when a
 * FileLoadedEvent for the current file arrives, the handler swaps in a hex dump, code editor or
 * web editor, or an empty fragment carrying an error message. Open actions that need storage
 * access store a command code, request the permission and replay that command from
 * onRequestPermissionsResult once it is granted. Dialog callbacks are passed on to whichever
 * fragment in content_frame implements the matching listener. The current file, pending command
 * and recent files are kept in the saved-instance bundle across recreation.
 */
package com.jrummyapps.texteditor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import app.util.Logger;
import app.util.ToastUtils;

import app.navigation.DrawerActivity;

import app.dialogs.ColorThemePickerDialog;
import app.dialogs.EncodingPickerDialog;
import app.dialogs.GoToLineDialog;
import app.dialogs.LanguagePickerDialog;
import app.dialogs.SaveAsDialog;
import app.dialogs.SaveChangesDialog;
import app.dialogs.TextSizeDialog;

import app.filepicker.DirectoryPickerDialog;

import app.delegate.Refreshable;

import app.events.EventLogger;

import app.fileio.FileLoadTask;
import app.fileio.FilePrefs;
import app.fileio.HexDumpTask;

import editor.CodeEditorFragment;
import editor.EmptyEditorFragment;
import editor.FileReaderFragment;
import editor.HexDumpFragment;
import editor.WebEditorFragment;

import storage.access.StorageAccessManager;

import mg.IntentFiles;


import ui.BackHandler;

import permissions.PermissionManager;

import prefs.PreferenceStore;

import themes.ColorTheme;
import themes.ColorThemeImpl;
import themes.ColorThemes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextEditorActivity extends DrawerActivity implements
        ColorThemePickerDialog.ThemeSelectedListener,
        EncodingPickerDialog.EncodingSelectedListener,
        TextSizeDialog.TextSizeSelectedListener,
        SaveChangesDialog.SaveChoiceListener,
        GoToLineDialog.LineSelectedListener,
        DirectoryPickerDialog.FileSelectListener,
        SaveAsDialog.FileSelectedListener,
        LanguagePickerDialog.LanguageSelectedListener,
        NavigationView.OnNavigationItemSelectedListener, Refreshable {

    /**
     * Lets onRequestPermissionsResult tell this activity's storage request apart from requests
     * that PermissionManager or the superclass handle.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 87;
    private static final int REQUEST_OPEN_DOCUMENT = 32;

    // Actions to resume once the storage permission has been granted
    private static final int CMD_OPEN_FILE = 1;
    private static final int CMD_OPEN_DOCUMENT = 2;
    private static final int CMD_NEW_FILE = 3;

    private NavigationView navigationView;
    /**
     * Each file's index in this array is also its menu item id in the recent-files submenu, which
     * is how onNavigationItemSelected finds the file again.
     */
    private LocalFile[] recentFiles;
    /**
     * Compared with the file of each load and hex dump event, so results for any other file are
     * dropped.
     */
    private LocalFile currentFile;
    /**
     * One of the CMD_ values, or 0 when none has been set; it is saved in the bundle so a
     * permission result that arrives after recreation still replays the right action.
     */
    private int pendingPermissionCommand;

    /**
     * True only when there is a current file that is neither readable nor writable and
     * WRITE_EXTERNAL_STORAGE is not granted. With no current file it is false, so an untitled or
     * picker action with nothing open runs straight away.
     */
    private boolean needsStoragePermission() {
        return currentFile != null
                && !currentFile.canRead()
                && !currentFile.canWrite()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * With loadFromPrefs true, the array is rebuilt from the stored path set, or from the current
     * file alone when the set is null; with false, the array restored from the bundle is reused.
     * Either way, the submenu is then rebuilt from the array, in the set's iteration order. For
     * example, three stored paths produce items with ids 0, 1 and 2.
     */
    private void loadRecentFiles(boolean loadFromPrefs) {
        if (loadFromPrefs) {
            Set<String> recentFiles = FilePrefs.getInstance().getRecentFiles();
            if (recentFiles != null) {
                int count = recentFiles.size();
                this.recentFiles = new LocalFile[count];
                String[] paths = recentFiles.toArray(new String[count]);
                for (int i = 0; i < count; i++) {
                    this.recentFiles[i] = new LocalFile(paths[i]);
                }
            } else if (getCurrentFile() != null) {
                this.recentFiles = new LocalFile[]{getCurrentFile()};
            }
        }

        // With nothing loaded or restored, the submenu is left as it is.
        if (this.recentFiles == null) {
            return;
        }

        Menu navigationMenu = navigationView.getMenu();
        Menu recentFilesSubmenu = navigationMenu
                .findItem(R.id.item_recent_files)
                .getSubMenu();
        // Clearing first keeps repeated reloads from RecentFilesChangedEvent from adding duplicate
        // entries.
        recentFilesSubmenu.clear();
        for (int i = 0; i < this.recentFiles.length; i++) {
            recentFilesSubmenu.add(R.id.group_recent_files, i, 0, this.recentFiles[i].name)
                    .setIcon(R.drawable.ic_file_document_box_white_24dp);
        }
    }

    @Override
    public void onLanguageSelected(String language, String syntax) {
        // Picker dialogs report to the activity, which passes the choice to the fragment shown in
        // content_frame; if that fragment does not implement the listener, the choice is dropped.
        // The other listener methods below follow the same pattern.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof LanguagePickerDialog.LanguageSelectedListener) {
            ((LanguagePickerDialog.LanguageSelectedListener) fragment).onLanguageSelected(language, syntax);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.editor__fullscreen_drawerlayout;
    }

    public LocalFile getCurrentFile() {
        return currentFile;
    }

    public void openUntitled() {
        if (needsStoragePermission()) {
            pendingPermissionCommand = CMD_NEW_FILE;
            requestStoragePermission();
            return;
        }

        // Clicking untitled replaces whatever fragment is shown with an empty CodeEditorFragment.
        getSupportActionBar().setSubtitle("untitled");
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new CodeEditorFragment())
                .commit();
    }

    public void openFile(@NonNull LocalFile file) {
        // Set before the permission check so needsStoragePermission tests this file and the
        // CMD_OPEN_FILE replay reopens it.
        this.currentFile = file;
        if (needsStoragePermission()) {
            pendingPermissionCommand = CMD_OPEN_FILE;
            requestStoragePermission();
            return;
        }

        // Skipped when the permission must be requested first; the replay through openFile records
        // it then.
        FilePrefs.getInstance().addRecentFile(file);
        // The small tag renders the file name in a smaller subtitle.
        String fileNameTitle = "<small>" + file.name + "</small>";
        getSupportActionBar().setSubtitle(Html.fromHtml(fileNameTitle));
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, FileReaderFragment.newInstance(file))
                .commit();
    }

    public void openDocumentPicker() {
        if (needsStoragePermission()) {
            pendingPermissionCommand = CMD_OPEN_DOCUMENT;
            requestStoragePermission();
            return;
        }

        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
    }

    @Override
    public void onFileSelected(LocalFile file) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof DirectoryPickerDialog.FileSelectListener) {
            ((DirectoryPickerDialog.FileSelectListener) fragment).onFileSelected(file);
        }
    }

    @Override
    public void onTextSizeChanged(int newSize) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof TextSizeDialog.TextSizeSelectedListener) {
            ((TextSizeDialog.TextSizeSelectedListener) fragment).onTextSizeChanged(newSize);
        }
    }

    @Override
    public void onThemeSelected(ColorTheme theme) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ColorThemePickerDialog.ThemeSelectedListener) {
            ((ColorThemePickerDialog.ThemeSelectedListener) fragment).onThemeSelected(theme);
        }
    }

    @Override
    public void onEncodingSelected(String encoding) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof EncodingPickerDialog.EncodingSelectedListener) {
            ((EncodingPickerDialog.EncodingSelectedListener) fragment).onEncodingSelected(encoding);
        }
    }

    @Override
    public void onFileSelected(File file) {
        // The chosen save-as target becomes the current file, so later load and hex dump events
        // for it are accepted.
        currentFile = new LocalFile(file);

        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof SaveAsDialog.FileSelectedListener) {
            ((SaveAsDialog.FileSelectedListener) fragment).onFileSelected(file);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int groupId = menuItem.getGroupId();
        int itemId = menuItem.getItemId();

        // Recent files are matched by group, not by id, because their ids are array indexes rather
        // than resource ids.
        if (groupId == R.id.group_recent_files) {
            openFile(recentFiles[itemId]);
        } else if (itemId == R.id.action_open_document) {
            openDocumentPicker();
        } else if (itemId == R.id.action_settings) {
            // If starting TextEditorSettings throws, the general preference screen is opened
            // instead.
            try {
                startActivity(new Intent(this, TextEditorSettings.class));
            } catch (Exception e) {
                startActivity(new Intent(this, MainPreferenceActivity.class));
            }
        } else {
            return false;
        }
        // The drawer is toggled only for handled items; unhandled ones return false and leave it
        // as it is.
        toggleDrawer();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StorageAccessManager gets the first chance at every result; if it consumes one, nothing
        // else runs.
        if (StorageAccessManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == REQUEST_OPEN_DOCUMENT && resultCode == RESULT_OK) {
            LocalFile file = IntentFiles.getFile(data);
            if (file != null) {
                openFile(file);
                // Makes the recent-files menu reload from FilePrefs. If openFile deferred for
                // permission, the new file has not yet been added at this point.
                EventBus.getDefault().post(new RecentFilesChangedEvent());
            } else {
                ToastUtils.show(R.string.error_opening_document);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getFragmentManager().findFragmentById(R.id.content_frame);
        // The shown fragment handles back first, and the activity falls back to the default only
        // when that fragment returns false.
        if (frag instanceof BackHandler && ((BackHandler) frag).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any file is opened so load events are delivered; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        // A fresh launch takes the file from the intent; a recreation reads the keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            this.currentFile = IntentFiles.getFile(getIntent());
        } else {
            this.currentFile = savedInstanceState.getParcelable("file");
            this.pendingPermissionCommand = savedInstanceState.getInt("permission_result_command");
        }

        if (savedInstanceState != null) {
            try {
                // If getParcelableArray returns an array that cannot be cast to LocalFile[], the
                // exception is swallowed and recentFiles stays null, so loadRecentFiles(false)
                // leaves the menu unfilled.
                this.recentFiles = (LocalFile[]) savedInstanceState.getParcelableArray("recent_files");
            } catch (Exception ignored) {
            }
        }

        this.navigationView = (NavigationView) findViewById(R.id.navigation_drawer);
        this.navigationView.inflateMenu(R.menu.editor__navigation_view);
        this.navigationView.setNavigationItemSelectedListener(this);

        // Only a fresh launch reads FilePrefs; a recreation reuses the restored array.
        loadRecentFiles(savedInstanceState == null);

        // On recreation, the fragment manager restores the previous fragment, so nothing is added
        // here.
        if (savedInstanceState == null) {
            if (this.currentFile != null) openFile(this.currentFile);
            else getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, new EmptyEditorFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecentFilesChangedEvent recentFilesChangedEvent) {
        loadRecentFiles(true);
    }

    /**
     * Handle requests for runtime permissions in Android 6.0+
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager gets the first chance at every result and ends handling when it
        // consumes one.
        if (PermissionManager.getInstance().handleResult(requestCode, permissions, grantResults)) return;

        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // One permission is requested, so success needs exactly one granted result; an empty
            // result array, as for a cancelled request, goes to the denied branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (pendingPermissionCommand) {
                    case CMD_NEW_FILE:
                        openUntitled();
                        break;
                    case CMD_OPEN_FILE:
                        openFile(currentFile);
                        break;
                    case CMD_OPEN_DOCUMENT:
                        openDocumentPicker();
                        break;
                    default:
                        // Reached when no command was stored, such as a request made again from
                        // the snackbar, whose pending command is 0.
                        Logger.debug("Received invalid permission result command");
                        break;
                }
            } else {
                EventLogger.EventBuilder eventBuilder = EventLogger.newEvent("permission_denied");
                eventBuilder.putString("permissions", Arrays.toString(permissions));
                eventBuilder.putString("request_code", Integer.toString(requestCode));

                int actionTextRes;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission denied permanently. Open settings.
                    actionTextRes = R.string.settings;
                    eventBuilder.putString("denied_permanently", "true");
                } else {
                    // Permission denied. Prompt again.
                    actionTextRes = R.string.grant_permission;
                    eventBuilder.putString("denied_permanently", "false");
                }
                // A final copy is needed so the anonymous click listener can read the chosen
                // action.
                final int finalActionRes = actionTextRes;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content_frame), R.string.write_external_storage_snackbar_message, Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.setAction(actionTextRes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalActionRes == R.string.settings) {
                            // Open settings
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The settings screen is launched as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Ask for the permission again
                            ActivityCompat.requestPermissions(TextEditorActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
                snackbar.show();
                // The denial event is sent after the snackbar is shown, with the permissions,
                // request code and whether the denial was permanent.
                eventBuilder.send();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate.
        outState.putParcelable("file", this.currentFile);
        outState.putInt("permission_result_command", pendingPermissionCommand);
        outState.putParcelableArray("recent_files", recentFiles);
    }

    @Override
    public void refresh() {
        // Acts only when a CodeEditorFragment with a highlighter is shown and the saved theme's id
        // equals the id of ColorThemes.current. It then replaces the current theme with a fresh
        // ColorThemeImpl, applies its syntax colours and re-highlights at once.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof CodeEditorFragment) {
            CodeEditorFragment codeFragment = (CodeEditorFragment) currentFragment;
            CodeEditor codeEditor = (CodeEditor) codeFragment.findView(R.id.editor);
            FilePrefs filePrefs = FilePrefs.getInstance();
            if (codeEditor.getEditor().getHighlighter() != null && filePrefs.getColorTheme().getId().equals(ColorThemes.current.getId())) {
                ColorThemes.current = new ColorThemeImpl();
                codeEditor.setColorTheme(ColorThemes.current.getSyntaxColorTheme(this));
                codeEditor.getEditor().highlightNow();
            }
        }
    }

    @Override
    public void onLineSelected(int line) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof GoToLineDialog.LineSelectedListener) {
            ((GoToLineDialog.LineSelectedListener) currentFragment).onLineSelected(line);
        }
    }

    @Override
    public void onSaveChoice(boolean shouldSave) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof SaveChangesDialog.SaveChoiceListener) {
            ((SaveChangesDialog.SaveChoiceListener) currentFragment).onSaveChoice(shouldSave);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FileLoadTask.FileLoadedEvent event) {
        // Events for a file other than the current one are ignored, such as a late load of a file
        // that has since been replaced.
        if (!event.file.equals(currentFile)) return;

        if (event.isSuccess()) {
            int length = event.data.size();
            // The hex dump is chosen when the preference is on (default true), the data is at most
            // 1048576 bytes and FileLoadTask judges it binary. Other data under 17000 bytes goes
            // to the code editor, and anything else goes to the web editor. For example, 20000
            // bytes of text, or a 2 MB binary file, opens in the web editor.
            if (PreferenceStore.getInstance().getBoolean("display_hex_dump", true) &&
                    length <= 1048576 && FileLoadTask.isBinary(event.data.toByteArray())) {
                // Its result comes back as a HexDumpResultEvent, handled below.
                HexDumpTask task = new HexDumpTask(currentFile);
                // The thread pool executor lets this task run alongside other AsyncTasks rather
                // than queue behind them.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, event.data.toByteArray());
            } else if (length < 17000) {
                CodeEditorFragment codeFragment = CodeEditorFragment.newInstance(event.file, event.getText(), event.charset);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, codeFragment)
                        .commit();
            } else {
                WebEditorFragment webFragment = WebEditorFragment.newInstance(event.file, event.getText(), event.charset);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, webFragment)
                        .commit();
            }
        } else {
            // On failure, the subtitle is cleared and an empty editor is shown, which receives the
            // error message through its snackbar_message argument.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(null);
            }

            EmptyEditorFragment frag = new EmptyEditorFragment();
            Bundle args = new Bundle();
            args.putString("snackbar_message", getString(R.string.error_opening_document));
            frag.setArguments(args);

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .commit();
            Logger.error(event.error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final HexDumpTask.HexDumpResultEvent event) {
        // The same current-file check drops dumps of files that are no longer open.
        if (!event.file.equals(currentFile)) return;
        HexDumpFragment hexDumpFragment = HexDumpFragment.newInstance(currentFile, event.lines);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, hexDumpFragment)
                .commit();
    }

    /**
     * Carries no data; posting it only makes this activity reload the recent-files menu from
     * FilePrefs.
     */
    public static final class RecentFilesChangedEvent {
    }
}
