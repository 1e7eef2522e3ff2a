/*
 * Lists the files of a scanned directory as clickable cards, each showing its size and its share
 * of the directory total. The list is built from the DirectoryScanTask.ScanResult event for this
 * fragment's file. It is shown as soon as a view exists, or once onViewCreated runs. The list and
 * the total are saved across recreation. Tapping a card opens a dialog for opening the file with
 * other apps.
 */
package app.checksum;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import app.files.FileActions;
import app.icons2.IconManager;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.fileinfo.DirectoryScanTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import scroll.ScrollViewHelper;

import sorting.FileSortComparator;

import ui.BaseFragment2;

public class LargeFilesFragment extends BaseFragment2
{

	private LocalFile file;
	/**
	 * Null until a scan result arrives or saved state restores it.
	 */
	private ArrayList<LocalFile> largeFiles;
	private long directorySize;

	/**
	 * Same truncating rule as in the properties view. The share is taken against the scanned
	 * directory total.
	 */
	private String formatPercent(long value, long size)
	{
		if (size == 0)
		{
			return "0%";
		}
		float percent = (float) value * 1.0f / size;
		if (percent < 0.01f)
		{
			return "< 1%";
		}
		return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
	}

	/**
	 * Hides the progress view and appends one card plus an 8dp spacer per file. The layout is not
	 * cleared first, so each call adds a further set of cards.
	 */
	private void showLargeFiles()
	{
		findView(R.id.progress).setVisibility(View.GONE);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		int backgroundColor = getAppTheme().getCardBackgroundColor();
		LinearLayout layout = (LinearLayout) findView(R.id.layout);
		int dpPadding = DisplayUtils.dpToPx(48);
		for (final LocalFile file : largeFiles)
		{
			CardView cardView = new CardView(getActivity());
			Space space = new Space(getActivity());
			View itemView = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
			ImageView icon = itemView.findViewById(R.id.icon);
			TextView name = itemView.findViewById(R.id.file_name);
			TextView size = itemView.findViewById(R.id.file_info);
			TextView percent = itemView.findViewById(R.id.file_date);
			View iconBackground = itemView.findViewById(R.id.icon_layout);
			View divider = itemView.findViewById(R.id.item_divider);
			divider.setVisibility(View.GONE);
			long length = file.length();
			space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
			cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(66)));
			cardView.setCardElevation(5);
			cardView.setCardBackgroundColor(backgroundColor);
			iconBackground.setClickable(false);

			Drawable iconDrawable = IconManager.getInstance().getFileIcon(file);
			// The file is loaded as a 48dp center-cropped image, and the type icon is used when it
			// cannot be decoded.
			Picasso.get().load(file).resize(dpPadding, dpPadding).centerCrop().error(iconDrawable).into(icon);
			name.setText(file.name);
			size.setText(Formatter.formatFileSize(getActivity(), length));
			percent.setText(formatPercent(length, directorySize));

			cardView.addView(itemView);
			layout.addView(cardView);
			layout.addView(space);

			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FileIntentPickerDialog.builder(file)
							.addOpenWithApps(FileActions.getOpenWithOptions(getActivity(), file))
							.show(getActivity());
				}
			});
		}
	}

	public static LargeFilesFragment newInstance(LocalFile file)
	{
		LargeFilesFragment frag = new LargeFilesFragment();
		Bundle args = new Bundle();
		args.putParcelable("file", file);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		file = getArguments().getParcelable("file");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DirectoryScanTask.ScanResult result)
	{
		if (file.equals(result.root))
		{
			largeFiles = new ArrayList<>();
			// FileSortComparator.sort is given mode 5 and true. The selection below reads
			// result.files from the front, so that order decides which files appear.
			FileSortComparator.sort(result.files, 5, true);

			// up to 20 files; after the first 10, only those of at least 1 MiB
			int length = Math.min(result.files.size(), 20);
			// Example: with 15 files where the 12th is 512 KiB, index 11 fails both tests and the
			// loop stops, keeping 11 files.
			for (int i = 0; i < length; i++)
			{
				LocalFile file = result.files.get(i);
				if (i < 10 || file.length() >= 1024 * 1024)
				{
					largeFiles.add(file);
				}
				else
				{
					break;
				}
			}

			directorySize = result.totalSize;
			// Without a view, the list waits for onViewCreated to show it.
			if (getView() != null)
			{
				showLargeFiles();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("large-files", largeFiles);
		outState.putLong("directory-size", directorySize);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// restoreState already shows a restored list. The check below covers only a fresh creation
		// where the scan result arrived before the view.
		restoreState(savedInstanceState);
		if (savedInstanceState == null && largeFiles != null)
		{
			showLargeFiles();
		}
		ObservableScrollView scrollView = view.findViewById(R.id.observablescrollview);
		ScrollViewHelper.setup(getActivity(), scrollView, null);
	}

	public void restoreState(@Nullable Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			largeFiles = savedInstanceState.getParcelableArrayList("large-files");
			directorySize = savedInstanceState.getLong("directory-size");
			if (largeFiles != null)
			{
				showLargeFiles();
			}
		}
	}


}
