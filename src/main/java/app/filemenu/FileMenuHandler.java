/*
 * Turns the file listing's options menu into actions. inflateMenu picks the selection menu or the
 * browsing menu. updateMenuItems shows, hides and checks items to match the current selection or
 * folder and the listing options. handleItemClick sends each item id to a dialog, an activity
 * launch, an EventBus event or a FileListingOptions setting. All three read state through the one
 * FileListingFragment passed in, so the menu has to be inflated before it is updated.
 * SearchFilter, in the same package, is attached by the filter item to narrow the list as the user
 * types.
 */
package app.filemenu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.filepicker.OpenAsDialogFragment;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.syrara.ads.AdController;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.crosspromo.CrossPromoActivity;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.jrummyapps.rootbrowser.operations.OperationClipboard;
import com.jrummyapps.rootbrowser.operations.OperationInfo;

import archive.ArchiveDialog;

import app.core.AppContext;

import cloud.CloudFileOpener;
import cloud.CloudProvider;
import cloud.ShareLinkTask;

import bookmarks.AppComponents;
import bookmarks.BookmarkAddedEvent;

import app.browser.dualpane.DualPaneFragment;
import app.browser.dualpane.FileRemovedEvent;
import app.browser.dualpane.StorageAddedEvent;

import app.filelisting.ResizeFileListDialog;

import app.files2.ConfirmDeleteDialog;
import app.files2.RenameFileDialog;

import app.files.FileActions;

import java.util.ArrayList;
import java.util.List;

import listing.FileListingOptions;
import listing.ListStyle;

import app.newfile.CreateFileDialog;
import app.newfile.NewFileType;

import premium.PremiumState;
import premium.UpgradeLauncher;

import app.print.PrintHelper;

import app.shortcut.ShortcutHelper;

import storage.StorageUtils;

import theme.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import app.util.ToastUtils;

/**
 * Keeps no menu state of its own; every decision reads the fragment's selection, adapter and
 * presenter at the moment of the call, so one instance can serve repeated menu rebuilds.
 */
public class FileMenuHandler {

  /**
   * The listing whose selection, adapter, presenter and activity every method reads; it is set
   * once in the constructor and never replaced.
   */
  private final FileListingFragment listing;

  public FileMenuHandler(FileListingFragment listing) {
    this.listing = listing;
  }

  /**
   * Only the three cloud item ids are accepted; any other id throws IllegalArgumentException. If
   * the host activity is not a SyraRa, nothing is opened.
   */
  private void selectCloudProvider(int itemId) {
    CloudProvider cloudProvider;
    if (itemId == R.id.action_dropbox) {
      cloudProvider = CloudProvider.DROPBOX;
    } else if (itemId == R.id.action_box) {
      cloudProvider = CloudProvider.BOX;
    } else if (itemId == R.id.action_onedrive) {
      cloudProvider = CloudProvider.ONEDRIVE;
    } else {
      throw new IllegalArgumentException("invalid item id");
    }
    FragmentActivity activity = listing.getActivity();
    if (activity instanceof SyraRa) {
      ((SyraRa) activity).onCloudSelected(cloudProvider);
    }
  }

  /**
   * Inflates rb_file_actions while items are selected and rb_file_listing otherwise, so which item
   * ids exist depends on the selection state at inflation time; only the browsing branch styles
   * the search item.
   */
  public void inflateMenu(Menu menu, MenuInflater inflater, ThemeColors colors) {
    if (listing.isSelecting()) {
      inflater.inflate(R.menu.rb_file_actions, menu);
    } else {
      inflater.inflate(R.menu.rb_file_listing, menu);

      // style the search bar
      SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
      // The text field is found through the appcompat search_src_text id; if the SearchView layout
      // has no such view, styling is skipped rather than failing.
      TextView searchTextView =
          (EditText) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
      if (searchTextView != null) {
        // White on dark themes and black on light ones keeps typed text readable; the hint uses
        // the same color with alpha 127 out of 255, so it shows at about half strength.
        int color = colors.isDarkTheme() ? Color.WHITE : Color.BLACK;
        searchTextView.setHintTextColor(ColorUtils.setAlphaComponent(color, 127));
        searchTextView.setTextColor(color);
      }
    }
  }

  /**
   * Returns true when the click was consumed. Ids that match no case fall through to false, and
   * the two this-folder-only toggles also return false after acting. Many selection actions end
   * with clearSelection once the work has been handed off.
   */
  public boolean handleItemClick(final MenuItem item) {
    // Read once up front, but only the this-folder-only toggles use it.
    final FileListingOptions options = listing.getPresenter().getListingState();
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.action_adjust_size: {
        ResizeFileListDialog.show(listing.getFragmentManager(), listing.getAdapter().getListingFactor());
        return true;
      }
      case R.id.action_app_folder_icons: {
        // Toggle pattern shared by several checkable items: flip the item's check mark, then store
        // the new value through a static FileListingOptions setter rather than in this listing's
        // options object.
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        FileListingOptions.setShowAppFolderIcons(checked);
        return true;
      }
      case R.id.action_archive: {
        // The current folder's path goes to the dialog together with the selected files.
        String path = listing.getPresenter().getCurrentFile().getPath();
        List<LocalFile> files = new ArrayList<>();
        // Each selected item is cast to LocalFile; updateMenuItems hides this item when the first
        // selected item is an archive entry or a cloud file.
        for (FileProxy file : listing.getAdapter().getSelectedItems()) {
          files.add((LocalFile) file);
        }
        ArchiveDialog.show(listing.getActivity(), path, files);
        return true;
      }
      case R.id.action_bookmark: {
        // Any exception, from an empty selection to Bookmark.fromFile rejecting the file, becomes
        // a cannot-bookmark toast, and the click still counts as handled.
        try {
          FileProxy file;
          // With a selection, the first selected item is bookmarked and the selection is cleared;
          // otherwise the folder being browsed is bookmarked.
          if (listing.isSelecting()) {
            file = listing.getAdapter().getSelectedItems().get(0);
            listing.clearSelection();
          } else {
            file = listing.getPresenter().getCurrentFile();
          }
          Bookmark bookmark = Bookmark.fromFile(file);
          AppComponents.getInstance().addBookmark(bookmark);
          // The event is posted only after the bookmark has been added, so subscribers are told
          // about a bookmark that is already stored.
          EventBus.getDefault().post(new BookmarkAddedEvent(bookmark));
          return true;
        } catch (Exception e) {
          ToastUtils.show(R.string.cannot_bookmark);
          return true;
        }
      }
      // The three provider ids share one branch, and selectCloudProvider maps each one to its
      // CloudProvider.
      case R.id.action_dropbox:
      case R.id.action_box:
      case R.id.action_onedrive: {
        selectCloudProvider(itemId);
        return true;
      }
      case R.id.action_close_page: {
        // This handler only posts FileRemovedEvent; closing the page is left to whoever subscribes
        // to it.
        EventBus.getDefault().post(new FileRemovedEvent());
        return true;
      }
      case R.id.action_compact_view: {
        // Non-premium users get the upgrade flow instead, and the click is still reported as
        // handled; the same gate guards the grid, gallery and list styles and the new page action.
        if (PremiumState.isPremiumUser()) {
          listing.addDecoration(ListStyle.COMPACT);
        } else {
          UpgradeLauncher.launch();
        }
        return true;
      }
      case R.id.action_copy: {
        // Copy, cut and symlink post an OperationClipboard that carries the selection with the
        // matching operation type, then clear the selection; the operation itself runs wherever
        // that event is consumed.
        EventBus.getDefault().post(new OperationClipboard(OperationInfo.OperationType.COPY, listing.getAdapter().getSelectedItems()));
        listing.clearSelection();
        return true;
      }
      case R.id.action_create_share_link: {
        // The cast to CloudFile relies on updateMenuItems showing this item only when the first
        // selected item is a cloud file.
        CloudFile file = (CloudFile) listing.getAdapter().getSelectedItems().get(0);
        ShareLinkTask.share(listing.getActivity(), file);
        listing.clearSelection();
        return true;
      }
      case R.id.action_create_shortcut: {
        // The first selected item is used, with the drawable the adapter reports for the selection
        // as the icon; a toast reports success or failure, and the selection is cleared either
        // way.
        FileProxy file = listing.getAdapter().getSelectedItems().get(0);
        Drawable icon = listing.getAdapter().getSelectedDrawable();
        if (ShortcutHelper.addShortcut(listing.getActivity(), file, icon)) {
          ToastUtils.show(R.string.created_shortcut_message);
        } else {
          ToastUtils.show("Error creating shortcut");
        }
        listing.clearSelection();
        return true;
      }
      case R.id.action_create_symlink: {
        EventBus.getDefault().post(new OperationClipboard(OperationInfo.OperationType.SYMLINK, listing.getAdapter().getSelectedItems()));
        listing.clearSelection();
        return true;
      }
      case R.id.action_cut: {
        EventBus.getDefault().post(new OperationClipboard(OperationInfo.OperationType.MOVE, listing.getAdapter().getSelectedItems()));
        listing.clearSelection();
        return true;
      }
      case R.id.action_delete: {
        // The selection stays in place while the confirm dialog is shown; it is not cleared here.
        ConfirmDeleteDialog.showConfirmDialog(listing.getActivity(), listing.getAdapter().getSelectedItems());
        return true;
      }
      case R.id.action_exit: {
        // Finishes the activity AppContext reports as current rather than listing.getActivity().
        AppContext.currentActivity().finish();
        return true;
      }
      case R.id.action_extract: {
        // The first item decides the type: an archive entry posts EXTRACT_SELECTED and anything
        // else posts EXTRACT. A null or empty selection posts nothing, but the selection is
        // cleared in every case.
        List<FileProxy> files = listing.getAdapter().getSelectedItems();
        if (files != null && !files.isEmpty()) {
          FileProxy firstFile = files.get(0);
          if (firstFile instanceof ArchiveEntry) {
            EventBus.getDefault().post(new OperationClipboard(OperationInfo.OperationType.EXTRACT_SELECTED, files));
          } else {
            EventBus.getDefault().post(new OperationClipboard(OperationInfo.OperationType.EXTRACT, files));
          }
        }
        listing.clearSelection();
        return true;
      }
      case R.id.action_filter: {
        // Each click attaches a new SearchFilter, which takes a copy of the adapter's items at
        // that moment as the list to filter.
        SearchView mSearchView = (SearchView) item.getActionView();
        mSearchView.setOnQueryTextListener(new SearchFilter(listing, item));
        return true;
      }
      case R.id.action_folder_sizes: {
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        FileListingOptions.setShowDirectorySize(checked);
        return true;
      }
      case R.id.action_folders_first: {
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        FileListingOptions.setFoldersFirst(checked);
        return true;
      }
      case R.id.action_gallery_view: {
        if (PremiumState.isPremiumUser()) {
          listing.addDecoration(ListStyle.GALLERY);
        } else {
          UpgradeLauncher.launch();
        }
        return true;
      }
      case R.id.action_grid_view: {
        if (PremiumState.isPremiumUser()) {
          listing.addDecoration(ListStyle.GRID);
        } else {
          UpgradeLauncher.launch();
        }
        return true;
      }
      case R.id.action_list_view: {
        if (PremiumState.isPremiumUser()) {
          listing.addDecoration(ListStyle.LIST);
        } else {
          UpgradeLauncher.launch();
        }
        return true;
      }
      case R.id.action_new_excel_doc: {
        CreateFileDialog.show(listing.getActivity(), NewFileType.EXCEL);
        return true;
      }
      case R.id.action_new_file: {
        CreateFileDialog.show(listing.getActivity(), NewFileType.FILE);
        return true;
      }
      case R.id.action_new_folder: {
        CreateFileDialog.show(listing.getActivity(), NewFileType.FOLDER);
        return true;
      }
      case R.id.action_new_page: {
        // Opening another page is behind the same premium gate as the style options.
        if (PremiumState.isPremiumUser()) {
          EventBus.getDefault().post(new StorageAddedEvent());
        } else {
          UpgradeLauncher.launch();
        }
        return true;
      }
      case R.id.action_new_ppt: {
        CreateFileDialog.show(listing.getActivity(), NewFileType.POWERPOINT);
        return true;
      }
      case R.id.action_new_word_doc: {
        CreateFileDialog.show(listing.getActivity(), NewFileType.WORD);
        return true;
      }
      case R.id.action_open_as: {
        try {
          // An empty selection makes get(0) throw IndexOutOfBoundsException, which is caught so
          // the click still counts as handled.
          OpenAsDialogFragment.newInstance((LocalFile) listing.getAdapter().getSelectedItems().get(0))
                  .show(listing.getActivity().getFragmentManager(), "OpenAsDialog");
        } catch (IndexOutOfBoundsException e) {
          // ignore
        }
        return true;
      }
      case R.id.action_open_with: {
        // The picker lists the open-with apps FileActions finds for this file; updateMenuItems
        // shows this item only for a single local file that is not a directory.
        LocalFile file = (LocalFile) listing.getAdapter().getSelectedItems().get(0);
        FileIntentPickerDialog.builder(file)
            .addOpenWithApps(FileActions.getOpenWithOptions(AppContext.currentActivity(), file))
            .show(listing.getActivity());
        return true;
      }
      case R.id.action_print: {
        // updateMenuItems shows print only for a single local file that PrintHelper.isPrintable
        // accepts.
        PrintHelper.printFile(listing.getActivity(), (LocalFile) listing.getAdapter().getSelectedItems().get(0));
        listing.clearSelection();
        return true;
      }
      case R.id.action_promo_apps: {
        listing.startActivity(new Intent(listing.getActivity(), CrossPromoActivity.class));
        return true;
      }
      case R.id.action_properties: {
        // With a selection, properties describe the first selected item; while browsing, they
        // describe the current folder.
        FileProxy file =
                listing.isSelecting() ? listing.getAdapter().getSelectedItems().get(0) : listing.getPresenter().getCurrentFile();
        Intent intent = new Intent(AppContext.currentActivity(), FilePropertiesActivity.class);
        // Intent.putExtra accepts the FileProxy here only because it is Serializable or
        // Parcelable.
        intent.putExtra("com.jrummyapps.FILE", file);
        listing.startActivity(intent);
        return true;
      }
      case R.id.action_rename: {
        FileProxy file = listing.getAdapter().getSelectedItems().get(0);
        RenameFileDialog.showRenameDialog(listing.getActivity(), file);
        return true;
      }
      case R.id.action_search: {
        // Typing is consumed without effect; only a submitted query collapses the search view and
        // asks the presenter to search, while live filtering belongs to action_filter.
        SearchView mSearchView = (SearchView) item.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextChange(String s) {
            return true;
          }

          @Override
          public boolean onQueryTextSubmit(String s) {
            item.collapseActionView();
            listing.getPresenter().search(s);
            return true;
          }
        });
        // The ad controller is told about every click on the search item, whether or not a query
        // is submitted later.
        AdController.notifyToolbarSearchClicked();
        return true;
      }
      case R.id.action_select_all: {
        listing.selectAll();
        return true;
      }
      case R.id.action_select_inverse: {
        listing.invertSelection();
        return true;
      }
      case R.id.action_share: {
        // Local files go to the intent picker with mode 1, and cloud files go to CloudFileOpener
        // with its picker option on. Any other type is skipped, but the selection is cleared in
        // all cases.
        FileProxy file = listing.getAdapter().getSelectedItems().get(0);
        FragmentActivity activity = listing.getActivity();
        if (file instanceof LocalFile) {
          LocalFile localFile = (LocalFile) file;
          FileIntentPickerDialog.builder(localFile)
              .setMode(1)
              .show(activity);
        } else if (file instanceof CloudFile) {
          new CloudFileOpener((CloudFile) file).setPickerOption(true).open(listing.getActivity());
        }
        listing.clearSelection();
        return true;
      }
      case R.id.action_show_hidden_files: {
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        FileListingOptions.setShowHiddenFiles(checked);
        return true;
      }
      case R.id.action_sort_date: {
        // The value picks a slot in the pairs that updateMenuItems decodes: 3 falls in the date
        // pair 2–3, 0 in name 0–1, 5 in size 4–5 and 6 in type 6–7, so the matching item is
        // checked on the next update.
        listing.setSortOrder(3);
        return true;
      }
      case R.id.action_sort_name: {
        listing.setSortOrder(0);
        return true;
      }
      case R.id.action_sort_size: {
        listing.setSortOrder(5);
        return true;
      }
      case R.id.action_sort_this_folder_only:
      case R.id.action_style_this_folder_only: {
        // A blank View is set as a collapsible action view, and both listeners return false, which
        // under the MenuItem API refuses expanding and collapsing; the tap therefore only flips
        // the check mark.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setActionView(new View(AppContext.currentActivity()));
        item.setChecked(!item.isChecked());
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return false;
          }

          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            return false;
          }
        });
        // A checked item is stored as the inverse flag: checking the sort item calls
        // setUsesLocalSortPrefs(false), and updateMenuItems shows the mark again as
        // !isUsingLocalSortPrefs().
        if (itemId == R.id.action_sort_this_folder_only) {
          options.setUsesLocalSortPrefs(!item.isChecked());
        } else {
          options.setUsesLocalPrefs(!item.isChecked());
        }
        return false;
      }
      case R.id.action_sort_type: {
        listing.setSortOrder(6);
        return true;
      }
      case R.id.menu_new_file: {
        // Only notifies the ad controller; this branch creates no file.
        AdController.notifyToolbarAddClicked();
        return true;
      }
    }

    // Unknown ids are reported as not handled, so another handler may take them.
    return false;
  }

  /**
   * One try block covers every update. An exception, such as findItem returning null for an id
   * missing from the inflated menu, is logged, and the remaining updates are skipped.
   */
  public void updateMenuItems(Menu menu, ThemeColors colors) {
    try {
      MenuItem closePageItem = menu.findItem(R.id.action_close_page);
      if (closePageItem != null) {
        boolean visible;
        // In SyraRa, close page shows only for a dual-pane fragment with more than one page.
        // Elsewhere the listing's position must be greater than 1.
        if (listing.getActivity() instanceof SyraRa) {
          Fragment currentFragment = ((SyraRa) listing.getActivity()).getCurrentFragment();
          if (currentFragment instanceof DualPaneFragment &&
                  ((DualPaneFragment) currentFragment).getPagerAdapter().getCount() > 1) {
            visible = true;
          } else {
            visible = false;
          }
        } else {
          visible = listing.getPosition() > 1;
        }
        closePageItem.setVisible(visible);
      }
      if (listing.isSelecting()) {
        List<FileProxy> selectedFiles = listing.getAdapter().getSelectedItems();
        // During a selection, visibility is decided from the first item's type alone, and
        // numSelectedFiles limits the single-item actions; an empty list throws here and lands in
        // the catch.
        FileProxy firstFile = selectedFiles.get(0);
        int numSelectedFiles = selectedFiles.size();
        if (firstFile instanceof LocalFile) {
          LocalFile f = (LocalFile) firstFile;
          boolean isDirectory = f.isDirectory();
          // Extract shows only for one selected file whose type is one of the archive formats
          // listed; for example, two selected ZIP files hide it because numSelectedFiles is 2.
          switch (f.getFileType()) {
            case ZIP:
            case TAR:
            case APK:
            case RAR:
            case JAR:
            case SEVENZIP:
              menu.findItem(R.id.action_extract).setVisible(numSelectedFiles == 1);
              break;
            default:
              menu.findItem(R.id.action_extract).setVisible(false);
          }
          menu.findItem(R.id.action_print).setVisible(numSelectedFiles == 1 && PrintHelper.isPrintable(f));
          // Symlink creation also needs StorageUtils to report symlink support for this file.
          menu.findItem(R.id.action_create_symlink).setVisible(numSelectedFiles == 1 && StorageUtils.supportsSymlinks(f));
          menu.findItem(R.id.action_share).setVisible(!isDirectory);
          menu.findItem(R.id.action_bookmark).setVisible(numSelectedFiles == 1 && isDirectory);
          menu.findItem(R.id.action_open_as).setVisible(numSelectedFiles == 1 && !isDirectory);
          menu.findItem(R.id.action_open_with).setVisible(numSelectedFiles == 1 && !isDirectory);
          menu.findItem(R.id.action_rename).setVisible(numSelectedFiles == 1);
          menu.findItem(R.id.action_open_as).setVisible(!isDirectory && numSelectedFiles == 1);
          menu.findItem(R.id.action_open_with).setVisible(!isDirectory && numSelectedFiles == 1);
          menu.findItem(R.id.action_properties).setVisible(numSelectedFiles == 1);
          // A shortcut needs exactly one selected item and pin-shortcut support reported by
          // ShortcutManagerCompat for the application context.
          menu.findItem(R.id.action_create_shortcut)
                  .setVisible(numSelectedFiles == 1
                          && ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.currentActivity().getApplicationContext()));
          menu.findItem(R.id.action_create_share_link).setVisible(false);
        } else if (firstFile instanceof ArchiveEntry) {
          // For archive entries, extract is shown and the other file actions touched here are all
          // hidden.
          menu.findItem(R.id.action_extract).setVisible(true);
          menu.findItem(R.id.action_copy).setVisible(false);
          menu.findItem(R.id.action_cut).setVisible(false);
          menu.findItem(R.id.action_delete).setVisible(false);
          menu.findItem(R.id.action_bookmark).setVisible(false);
          menu.findItem(R.id.action_share).setVisible(false);
          menu.findItem(R.id.action_archive).setVisible(false);
          menu.findItem(R.id.action_rename).setVisible(false);
          menu.findItem(R.id.action_properties).setVisible(false);
          menu.findItem(R.id.action_print).setVisible(false);
          menu.findItem(R.id.action_create_shortcut).setVisible(false);
          menu.findItem(R.id.action_create_symlink).setVisible(false);
          menu.findItem(R.id.action_open_as).setVisible(false);
          menu.findItem(R.id.action_open_with).setVisible(false);
          menu.findItem(R.id.action_create_share_link).setVisible(false);
        } else if (firstFile instanceof CloudFile) {
          // Cloud items never offer extract, archive, properties, print, symlink or open as/with.
          // Among the three types, only cloud items show create share link.
          CloudFile f = (CloudFile) firstFile;
          boolean isDirectory = f.isDirectory();
          menu.findItem(R.id.action_share).setVisible(!isDirectory);
          menu.findItem(R.id.action_extract).setVisible(false);
          menu.findItem(R.id.action_bookmark).setVisible(numSelectedFiles == 1 && isDirectory);
          menu.findItem(R.id.action_archive).setVisible(false);
          menu.findItem(R.id.action_rename).setVisible(numSelectedFiles == 1);
          menu.findItem(R.id.action_properties).setVisible(false);
          menu.findItem(R.id.action_print).setVisible(false);
          menu.findItem(R.id.action_create_shortcut)
                  .setVisible(numSelectedFiles == 1
                          && ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.currentActivity().getApplicationContext()));
          menu.findItem(R.id.action_create_symlink).setVisible(false);
          menu.findItem(R.id.action_open_as).setVisible(false);
          menu.findItem(R.id.action_open_with).setVisible(false);
          menu.findItem(R.id.action_create_share_link).setVisible(true);
        }
      } else {
        // Without a selection, only bookmark and properties depend on the folder's type; a current
        // file of any other type leaves both as inflated.
        FileProxy currentFile = listing.getPresenter().getCurrentFile();
        if (currentFile instanceof LocalFile) {
          boolean isDirectory = currentFile.isDirectory();
          menu.findItem(R.id.action_bookmark).setVisible(isDirectory);
          menu.findItem(R.id.action_properties).setVisible(isDirectory);
        } else if (currentFile instanceof ArchiveEntry) {
          menu.findItem(R.id.action_bookmark).setVisible(false);
          menu.findItem(R.id.action_properties).setVisible(false);
        } else if (currentFile instanceof CloudFile) {
          menu.findItem(R.id.action_bookmark).setVisible(currentFile.isDirectory());
          menu.findItem(R.id.action_properties).setVisible(false);
        }

        FileListingOptions fileListingOptions = listing.getPresenter().getListingState();
        if (fileListingOptions != null) {
          // Checks the item for the current style and sets the sort-options icon to match; the
          // sort switch that runs next replaces that icon whenever the order is between 0 and 7.
          switch (fileListingOptions.getStyle()) {
            case LIST:
              menu.findItem(R.id.action_list_view).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_view_list_white_24dp);
              break;
            case GRID:
              menu.findItem(R.id.action_grid_view).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_view_module_white_24dp);
              break;
            case GALLERY:
              menu.findItem(R.id.action_gallery_view).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_image_white_24dp);
              break;
            case COMPACT:
              menu.findItem(R.id.action_compact_view).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_format_list_numbers_white_24dp);
              break;
          }
          // sort orders come in pairs: name, date, size, type
          switch (fileListingOptions.getSortOrder()) {
            case 0:
            case 1:
              menu.findItem(R.id.action_sort_name).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_sort_by_alpha_white_24dp);
              break;
            case 2:
            case 3:
              menu.findItem(R.id.action_sort_date).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_date_range_white_24dp);
              break;
            case 4:
            case 5:
              menu.findItem(R.id.action_sort_size).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_sort_white_24dp);
              break;
            case 6:
            case 7:
              menu.findItem(R.id.action_sort_type).setChecked(true);
              menu.findItem(R.id.menu_sort_options).setIcon(R.drawable.ic_file_white_24dp);
              break;
          }
          // The check marks are the inverse of the stored flags, mirroring how handleItemClick
          // writes them.
          menu.findItem(R.id.action_sort_this_folder_only).setChecked(!fileListingOptions.isUsingLocalSortPrefs());
          menu.findItem(R.id.action_style_this_folder_only)
              .setChecked(!fileListingOptions.isUsingLocalPrefs());
          // These four read the static settings that the toggle cases in handleItemClick write.
          menu.findItem(R.id.action_folders_first).setChecked(FileListingOptions.isFoldersFirst());
          menu.findItem(R.id.action_show_hidden_files).setChecked(FileListingOptions.isShowHiddenFiles());
          menu.findItem(R.id.action_app_folder_icons).setChecked(FileListingOptions.isShowAppFolderIcons());
          menu.findItem(R.id.action_folder_sizes).setChecked(FileListingOptions.isShowDirectorySize());
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }

    // This call sits outside the try block, so the app theme's menu tint is applied even when an
    // update above threw.
    listing.getAppTheme().tintMenu(menu).apply(listing.getActivity());
  }

}
