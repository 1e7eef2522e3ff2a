/*
 * Shows a dialog listing six broad file types, so that a file can be opened as one of them. A
 * static block creates an empty placeholder file for each type in the cache directory, and the
 * adapter takes each type's icon from its placeholder. Picking a row hands the file and the type's
 * MIME string to the hosting activity if it implements OnOpenAsListener; otherwise it opens
 * FileIntentPickerDialog with that MIME type. In both cases the dialog then closes.
 */
package com.jrummyapps.android.filepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.core.AppContext;
import app.icons2.IconManager;
import app.util.DisplayUtils;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import viewholder.CachedViewHolder;
import viewholder.ViewHolder;

public class OpenAsDialogFragment extends DialogFragment {

  /**
   * Shared by every instance and filled once, when the class loads; the order of adds is the order
   * of the rows.
   */
  private static final List<FileType> fileTypes = new ArrayList<>();

  static {
    final File cacheDir = AppContext.getContext().getCacheDir();
    final LocalFile file_jpg = new LocalFile(cacheDir, "temp.jpg");
    final LocalFile file_mp3 = new LocalFile(cacheDir, "temp.mp3");
    final LocalFile file_mp4 = new LocalFile(cacheDir, "temp.mp4");
    final LocalFile file_odf = new LocalFile(cacheDir, "temp.odf");
    final LocalFile file_zip = new LocalFile(cacheDir, "temp.zip");
    final LocalFile file_unknown = new LocalFile(cacheDir, "temp.unknown");
    fileTypes.add(new FileType("image/*", R.string.image, file_jpg));
    fileTypes.add(new FileType("audio/*", R.string.music, file_mp3));
    fileTypes.add(new FileType("video/*", R.string.video, file_mp4));
    fileTypes.add(new FileType("text/*", R.string.text, file_odf));
    fileTypes.add(new FileType("application/zip", R.string.archive, file_zip));
    fileTypes.add(new FileType("*/*", R.string.any, file_unknown));
    // The placeholders are created empty. A failure to create one is ignored, and the type stays
    // in the list.
    for (FileType type : fileTypes) {
      try {
        type.file.createNewFile();
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * The file is stored in the arguments bundle under the key "file", which onCreateDialog reads
   * back.
   */
  public static OpenAsDialogFragment newInstance(LocalFile file) {
    OpenAsDialogFragment f = new OpenAsDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    f.setArguments(args);
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final LocalFile file = getArguments().getParcelable("file");
    final ListView listView = new ListView(getActivity());
    // Top padding of 16 dp is converted to pixels before it is applied.
    listView.setPadding(0, DisplayUtils.dpToPx(16.0F), 0, 0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FileType mimeType = (FileType) parent.getAdapter().getItem(position);
        // The hosting activity takes precedence; the picker dialog is the fallback when the
        // activity does not implement the listener.
        if (getActivity() instanceof OnOpenAsListener) {
          ((OnOpenAsListener) getActivity()).onOpenAsType(file, mimeType.mimeType);
        } else {
          FileIntentPickerDialog.builder(file)
              .setMimeType(mimeType.mimeType)
              .show(getActivity());
        }
        // The dialog closes after either path.
        dismiss();
      }
    });
    listView.setAdapter(new FileTypeAdapter());
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.open_as_type)
        .setView(listView)
        .setNeutralButton(android.R.string.cancel, null)
        .create();
  }

  static final class FileTypeAdapter extends BaseAdapter {

    @Override
    public FileType getItem(int position) {
      return fileTypes.get(position);
    }

    @Override
    public int getCount() {
      return fileTypes.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.dp_list_item_iconic, parent, false);
        viewHolder = new CachedViewHolder(convertView);
      } else {
        viewHolder = (CachedViewHolder) convertView.getTag();
      }
      FileType type = getItem(position);
      viewHolder.setTextRes(R.id.title, type.labelResId);
      // The icon comes from the type's placeholder file, not from the file being opened.
      viewHolder.setImage(R.id.image, IconManager.getInstance().getFileIcon(type.file));
      return convertView;
    }
  }

  public static class FileType {
    public final String mimeType;
    public final int labelResId;
    public final LocalFile file;

    public FileType(String mimeType, int labelResId, LocalFile file) {
      this.mimeType = mimeType;
      this.labelResId = labelResId;
      this.file = file;
    }
  }

  public interface OnOpenAsListener {
    void onOpenAsType(File file, String mimeType);
  }
}
