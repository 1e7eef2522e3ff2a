/*
 * Renders a folder list inside the picker sheet, loads each folder off the main thread, and
 * forwards button presses to a Callback2 owner. navigateTo keeps only subfolders and sorts them.
 * Unless the folder is the root, it puts a ".." entry on top, then on the main thread sets the
 * title and hands the list to FileListAdapter. currentDir is the shared state: the buttons, the
 * new-folder handler and the scroll memory all read it. The scroll position of each visited folder
 * is stored by path, so returning to a folder restores it. A NameEvent creates a folder under
 * currentDir and opens it once it exists.
 */
package app.filepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.util.ContextUtils;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mg.FileOperations;
import permissions.PermissionManager;
import sorting.FileSortComparator;
import storage.StorageUtils;
import viewholder.CachedViewHolder;
import viewholder.ViewHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class FileBrowserView extends FrameLayout {

    final FileListAdapter adapter;
    final FileIconProvider iconProvider;

    final Callback2 callback;
    /**
     * Maps a folder's path to {first visible position, top offset of the first child}. It is
     * filled when leaving a folder and read after a listing to bring back the earlier position.
     */
    final HashMap<String, Integer[]> scrollStates = new HashMap<>();
    final JazzyListView listView;
    final TextView titleView;

    /**
     * The folder being shown. navigateTo reassigns it, and the Select button hands over whatever
     * it holds at the moment of the click.
     */
    LocalFile currentDir;

    public FileBrowserView(Context context, @NonNull final Callback2 callback, @NonNull LocalFile startDir,
                           @NonNull FileIconProvider iconProvider) {
        super(context);
        this.iconProvider = iconProvider;

        this.callback = callback;
        // inflate adds the layout as children of this view, so the findViewById calls below must
        // come after it.
        inflate(context, R.layout.dp_sheet, this);
        listView = (JazzyListView) findViewById(android.R.id.list);
        titleView = (TextView) findViewById(R.id.title);

        ImageButton addFolder = (ImageButton) findViewById(R.id.add_folder);
        Button cancel = (Button) findViewById(R.id.button_cancel);
        Button select = (Button) findViewById(R.id.button_select);
        adapter = new FileListAdapter(iconProvider);

        addFolder.setColorFilter(ContextUtils.getActivityHelper().getActionIconColor());
        addFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNewFolder(currentDir);
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });

        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelect(currentDir);
            }
        });

        addFolder.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] location = new int[2];
                Rect drawingRect = new Rect();
                v.getLocationOnScreen(location);
                v.getWindowVisibleDisplayFrame(drawingRect);

                Context context = getContext();
                int width = v.getWidth();
                int height = v.getHeight();
                // The toast is placed relative to the button's centre. Example: a 96 px wide
                // button at x 980 on a 1080 px screen gives centerX 1028. In left-to-right layout
                // this becomes 1080 - 1028 = 52, because Gravity.END measures the x offset from
                // the right edge.
                int centerY = location[1] + height / 2;
                int centerX = location[0] + width / 2;

                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_LTR)
                    centerX = context.getResources().getDisplayMetrics().widthPixels - centerX;

                Toast toast = Toast.makeText(context, getContext().getString(R.string.new_folder), Toast.LENGTH_SHORT);
                // When the button's centre lies within the height of the visible frame, the toast
                // sits just below the button. Otherwise it falls back to the bottom centre.
                if (centerY < drawingRect.height()) {
                    toast.setGravity(Gravity.TOP | Gravity.END, centerX, location[1] + height - drawingRect.top);
                } else {
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
                }
                toast.show();
                return true;
            }
        });

        navigateTo(startDir);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                LocalFile newDir = adapter.getItem(position);
                // The ".." row is a child named ".." of the current folder. Its parent is the
                // current folder, and the parent of that is one level up; for example,
                // /storage/x/.. yields /storage. A null result falls back to "/".
                if (newDir.getName().equals("..")) {
                    newDir = newDir.getParentFile().getParentFile();
                    if (newDir == null) {
                        newDir = new LocalFile("/");
                    }
                }
                navigateTo(newDir);
            }
        });
    }


    void navigateTo(LocalFile directory) {
        new AsyncTask<LocalFile, Void, List<LocalFile>>() {
            @Override
            protected List<LocalFile> doInBackground(LocalFile... params) {
                currentDir = params[0];
                LocalFile dir = new LocalFile(currentDir);
                // Listing inside primary storage needs the external storage write permission, so
                // it is requested before the folder is read.
                if (StorageUtils.isPrimaryStorageRoot(dir) || StorageUtils.isInPrimaryStorage(dir)) {
                    PermissionManager.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                }
                final List<LocalFile> files = new ArrayList<>();
                final LocalFile[] sdcardFiles = dir.listFiles();
                // A null listing is treated as empty, which leaves at most the ".." row.
                if (sdcardFiles != null) {
                    for (LocalFile file : sdcardFiles) {
                        if (file.isDirectory()) {
                            files.add(file);
                        }
                    }
                }
                // Sorting happens before ".." is inserted, so that entry stays first.
                FileSortComparator.sort(files, 0, true);
                if (dir.getParent() != null) {
                    files.add(0, new LocalFile(dir, ".."));
                }
                return files;
            }


            // Swaps the storage root part of the path for the storage's display name. A storage
            // root shows just its name. For a folder inside a storage, the root prefix is
            // replaced: if the primary root /storage/emulated/0 is named S, then
            // /storage/emulated/0/DCIM becomes S/DCIM. Paths outside any storage are shown
            // unchanged.
            String getDisplayPath() {
                String path = currentDir.getAbsolutePath();
                if (StorageUtils.isPrimaryStorageRoot(currentDir) || StorageUtils.isSecondaryStorageRoot(currentDir)
                        || StorageUtils.isTertiaryStorageRoot(currentDir)) {
                    return StorageUtils.getStorageName(currentDir);
                }
                if (StorageUtils.isInPrimaryStorage(currentDir)) {
                    File parent = currentDir.getParentFile();
                    // Climbs the parent folders until it meets the primary root. If it reaches
                    // null, the method falls through to the secondary storage check.
                    while (parent != null) {
                        if (StorageUtils.isPrimaryStorageRoot(parent)) {
                            String newPath = StorageUtils.getStorageName(parent);
                            return path.replace(parent.getAbsolutePath(), newPath);
                        }
                        parent = parent.getParentFile();
                    }

                }
                if (StorageUtils.isInSecondaryStorage(currentDir)) {
                    File parent = currentDir.getParentFile();
                    while (parent != null) {
                        if (StorageUtils.isSecondaryStorageRoot(parent)) {
                            String newPath = StorageUtils.getStorageName(parent);
                            return path.replace(parent.getAbsolutePath(), newPath);
                        }
                        parent = parent.getParentFile();
                    }
                }
                if (StorageUtils.isInTertiaryStorage(currentDir)) {
                    File parent = currentDir.getParentFile();
                    while (parent != null) {
                        if (StorageUtils.isTertiaryStorageRoot(parent)) {
                            String newPath = StorageUtils.getStorageName(parent);
                            return path.replace(parent.getAbsolutePath(), newPath);
                        }
                        parent = parent.getParentFile();
                    }
                }
                return path;
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground reassigns currentDir,
                // so the scroll state saved here belongs to the folder being left.
                if (currentDir != null) {
                    // The top offset is stored only when more than one row is showing; otherwise
                    // it is 0.
                    Integer[] scrollState = new Integer[]{
                            listView.getFirstVisiblePosition(),
                            (listView.getChildCount() > 1) ? listView.getChildAt(0).getTop() : 0};
                    scrollStates.put(currentDir.path, scrollState);
                    // The list is hidden so the old rows are not shown while the new folder loads;
                    // the posted runnable in onPostExecute shows it again.
                    listView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onPostExecute(List<LocalFile> files) {
                titleView.setText(getDisplayPath());
                adapter.setItems(files);
                // Restoring the selection is posted so it runs after the adapter change has been
                // laid out. A folder with no saved state opens at the top.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] scrollState = scrollStates.get(currentDir.path);
                        if (scrollState != null) {
                            listView.setSelection(scrollState[0]);
                        } else {
                            listView.setSelection(0);
                        }
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, directory);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listView.setAdapter(adapter);
    }

    /**
     * EventBus delivers this on the main thread once the dialog has registered this view. The
     * folder is created under currentDir in the background, and the browser moves into it only
     * when mkdirs reports success; on failure the view stays unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewFolderDialogFragment.NameEvent event) {
        final LocalFile file = new LocalFile(currentDir, event.name);
        new AsyncTask<LocalFile, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(LocalFile... params) {
                return FileOperations.mkdirs(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    navigateTo(file);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    }


    public interface Callback2 {
        void onSelect(LocalFile file);

        void onNewFolder(LocalFile currentDir);

        void onCancel();
    }


    /**
     * Holds the rows for the list. setItems replaces the whole content and then notifies the list
     * view.
     */
    static final class FileListAdapter extends BaseAdapter {

        private final List<LocalFile> items = new ArrayList<>();
        private final FileIconProvider iconProvider;

        FileListAdapter(FileIconProvider iconProvider) {
            this.iconProvider = iconProvider;
        }

        private void setItems(List<LocalFile> sdcardFiles) {
            items.clear();
            items.addAll(sdcardFiles);
            notifyDataSetChanged();
        }

        @Override
        public LocalFile getItem(int position) {
            return items.get(position);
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
            LocalFile item = getItem(position);

            ViewHolder holder;
            // A new row is inflated with its folder icon and icon tint. A recycled row reuses the
            // holder read from its tag. Every row gets its title set.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dp_list_item_iconic, parent, false);
                holder = new CachedViewHolder(convertView);
                ImageView imageView = holder.findImageView(R.id.image);
                imageView.setImageResource(R.drawable.ic_folder_white_24dp);
                imageView.setImageDrawable(iconProvider.getIcon(item));
                imageView.setColorFilter(ContextUtils.getActivityHelper().getIconColor());
            } else {
                holder = (CachedViewHolder) convertView.getTag();
            }
            holder.setText(R.id.title, item.getName());
            return convertView;
        }
    }

}
