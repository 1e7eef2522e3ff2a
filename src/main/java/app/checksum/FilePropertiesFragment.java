/*
 * Shows the properties of one file or folder: a pie chart of the file's size against the free and
 * other used space on its storage, plus two tables of name/value rows. onViewCreated starts the
 * DiskUsage and FileInformation tasks, and for a folder also a DirectoryScanTask. Results come
 * back as EventBus events on the main thread, and each handler ignores events for other files. The
 * fields hold the latest DiskUsage, FileInformation and ScanResult, so whichever result arrives
 * last can still be merged with the others. The scan's running and final totals overwrite the size
 * in diskUsage and refresh the folder rows and the chart.
 */
package app.checksum;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.DiskUsage;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.SimpleDivider;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import app.icons2.CircleIconDrawable;
import app.util.ColorUtils;
import app.util.DisplayUtils;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.fileinfo.DirectoryScanTask;

import com.jrummyapps.android.charts.PieSlice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import scroll.ScrollViewHelper;

import texticon.TextIconBuilder;

import theme.ThemeColors;

import ui.BaseFragment2;

public class FilePropertiesFragment extends BaseFragment2
{

	private TextView fileSizeText;
	private TextView freeText;
	private TextView usedText;
	private PieChart pieChart;

	private TableLayout propertiesTable;
	private TableLayout fileInfoTable;
	private SimpleDivider fileInfoDivider;
	private TextView sizeText;
	private TextView foldersText;
	private TextView filesText;

	/**
	 * The three slices are created once per chart, and later updates only change their values.
	 * They are reset to null in onViewCreated, because a newly inflated chart holds none of them.
	 */
	private PieSlice fileSlice;
	private PieSlice freeSlice;
	private PieSlice otherSlice;

	private LocalFile file;
	private FileInformation fileInformation;
	private DiskUsage diskUsage;
	/**
	 * Set only when the file is a directory, and cleared when its ScanResult arrives.
	 */
	private DirectoryScanTask sizeTask;
	/**
	 * The folder scan's totals, kept for the DiskUsage and FileInformation results that arrive
	 * after it.
	 */
	private DirectoryScanTask.ScanResult scanResult;
	/**
	 * Optional text from the arguments; when it is not empty, it becomes the first row of the type
	 * table.
	 */
	private String description;

	/**
	 * Rebuilds a table with one row per entry that has a non-empty value, and removes the empty
	 * entries from the caller's list. It returns false, leaving the table as it was, when the list
	 * is null or nothing remains.
	 */
	private boolean fillTable(TableLayout table, List<FileMeta> meta)
	{
		if (meta == null)
		{
			return false;
		}
		Iterator<FileMeta> it = meta.iterator();
		while (it.hasNext())
		{
			if (TextUtils.isEmpty(it.next().value))
			{
				it.remove();
			}
		}
		if (meta.isEmpty())
		{
			return false;
		}
		// Rows are rebuilt from scratch, so calling this again with a longer list replaces the old
		// rows instead of adding to them.
		table.removeAllViews();
		if (table == propertiesTable)
		{
			// the old value views leave with the old rows
			sizeText = foldersText = filesText = null;
		}
		int titleWidth = DisplayUtils.dpToPx(120);
		int infoStartPadding = DisplayUtils.dpToPx(16);
		int padding = DisplayUtils.dpToPx(6);
		for (FileMeta fileMeta : meta)
		{
			TableRow row = new TableRow(getActivity());

			TextView title = new TextView(getActivity());
			TableRow.LayoutParams titleLayoutParams = new TableRow.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(titleLayoutParams);
			title.setSingleLine(true);
			title.setText(fileMeta.originalTitle);
			title.setPadding(0, padding, 0, padding);
			row.addView(title);

			TextView info = new TextView(getActivity());
			info.setPadding(infoStartPadding, padding, 0, padding);
			// Values may contain HTML markup, which is rendered rather than shown as text.
			info.setText(Html.fromHtml(fileMeta.value));
			row.addView(info);

			String originalTitle = fileMeta.originalTitle;
			table.addView(row);

			// remember the value views that folder scan updates refresh later
			if (originalTitle.equals(getString(R.string.size)))
			{
				sizeText = info;
			}
			else if (originalTitle.equals(getString(R.string.folders)))
			{
				foldersText = info;
			}
			else if (originalTitle.equals(getString(R.string.files)))
			{
				filesText = info;
			}
		}
		// A table becomes visible only once it has rows, and the file-information divider appears
		// together with its table.
		if (table.getVisibility() != View.VISIBLE)
		{
			table.setVisibility(View.VISIBLE);
			if (table == fileInfoTable)
			{
				fileInfoDivider.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	/**
	 * Percentages are truncated, and any nonzero share below 1% reads "< 1%". For example, 257 of
	 * 1000 gives 0.257 and "25%", while 5 of 1000 gives "< 1%".
	 */
	private String formatPercent(long value, long max)
	{
		if (max == 0)
		{
			return "0%";
		}
		float percent = (float) value * 1.0f / max;
		if (percent < 0.01f)
		{
			return "< 1%";
		}
		return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
	}

	/**
	 * These argument keys are read back in onViewCreated.
	 */
	public static FilePropertiesFragment newInstance(LocalFile file, String description)
	{
		FilePropertiesFragment frag = new FilePropertiesFragment();
		Bundle args = new Bundle();
		args.putParcelable("file", file);
		args.putString("description", description);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Updates the three folder rows in place when their value views exist. Otherwise it inserts
	 * the rows into the general list and rebuilds the table, which captures the new views, so
	 * later calls take the first branch. When neither exists, the call does nothing.
	 */
	private void updateFolderStats(long size, int fileCount, int dirCount)
	{
		if (sizeText != null && filesText != null && foldersText != null)
		{
			sizeText.setText(Formatter.formatFileSize(getActivity(), size));
			filesText.setText(NumberFormat.getInstance().format(fileCount));
			foldersText.setText(NumberFormat.getInstance().format(dirCount));
		}
		else if (fileInformation != null)
		{
			// insert the folder stats right before the inode row
			int i = 0;
			for (FileMeta data : fileInformation.generalList)
			{
				if (data.originalTitle.equals(getString(R.string.inode)))
				{
					break;
				}
				i++;
			}
			fileInformation.generalList.add(i, new FileMeta(R.string.size, Formatter.formatFileSize(getActivity(), size)));
			fileInformation.generalList.add(++i, new FileMeta(R.string.files, NumberFormat.getInstance().format(fileCount)));
			fileInformation.generalList.add(++i, new FileMeta(R.string.folders, NumberFormat.getInstance().format(dirCount)));
			fillTable(propertiesTable, fileInformation.generalList);
		}
	}

	/**
	 * Draws or refreshes the chart and the three legend texts from diskUsage. Calls made before a
	 * DiskUsage result exists are only logged.
	 */
	private void updateDiskUsagePieChart2()
	{
		if (diskUsage == null)
		{
			Log.d("FilePropertiesFragment", "updateDiskUsagePieChart() called when disk usage isn't ready");
			return;
		}
		ThemeColors colors = getAppTheme();
		int fileSizeColor = colors.getPrimaryColor();
		int freeColor = colors.getAccentColor();
		int usedColor = colors.getTertiary();
		// Primary is darkened when it equals accent, so the file slice and the free slice stay
		// distinguishable.
		if (fileSizeColor == freeColor)
		{
			fileSizeColor = ColorUtils.darken(fileSizeColor);
		}
		if (fileSlice != null && freeSlice != null && otherSlice != null)
		{
			fileSlice.setValue(diskUsage.size);
			freeSlice.setValue(diskUsage.freeSpace);
			// The "other" share is the used space minus this file's size. For example, 40 GB used
			// with a 5 GB file gives 35 GB.
			otherSlice.setValue(diskUsage.usedSpace - diskUsage.size);
			pieChart.refresh();
		}
		else
		{
			fileSlice = new PieSlice(diskUsage.size, fileSizeColor);
			freeSlice = new PieSlice(diskUsage.freeSpace, freeColor);
			otherSlice = new PieSlice(diskUsage.usedSpace - diskUsage.size, usedColor);
			pieChart.addPieSlice(fileSlice);
			pieChart.addPieSlice(freeSlice);
			pieChart.addPieSlice(otherSlice);
		}

		fileSizeText.setText(Html.fromHtml("<strong>" + getString(R.string.file_size) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.size) + "</small>"));
		freeText.setText(Html.fromHtml("<strong>" + getString(R.string.free) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.freeSpace) + "</small>"));
		usedText.setText(Html.fromHtml("<strong>" + getString(R.string.other) + "</strong> <small>" + Formatter.formatFileSize(getActivity(),
				diskUsage.usedSpace - diskUsage.size) + "</small>"));

		// Each legend icon shows a percentage of totalSpace drawn in a coloured circle that
		// matches its slice.
		Drawable fileSizeIcon = new CircleIconDrawable(new TextIconBuilder(getActivity(), formatPercent(diskUsage.size,
				diskUsage.totalSpace)).build(0), fileSizeColor, Color.WHITE);
		Drawable freeIcon = new CircleIconDrawable(new TextIconBuilder(getActivity(), formatPercent(diskUsage.freeSpace,
				diskUsage.totalSpace)).build(0), freeColor, Color.WHITE);
		Drawable otherIcon = new CircleIconDrawable(new TextIconBuilder(getActivity(), formatPercent(diskUsage.totalSpace - diskUsage.freeSpace - diskUsage.size,
				diskUsage.totalSpace)).build(0), usedColor, Color.WHITE);

		// setCompoundDrawables uses each drawable's existing bounds, so the icons get 32dp square
		// bounds first.
		int paddingPx = DisplayUtils.dpToPx(32);
		fileSizeIcon.setBounds(0, 0, paddingPx, paddingPx);
		freeIcon.setBounds(0, 0, paddingPx, paddingPx);
		otherIcon.setBounds(0, 0, paddingPx, paddingPx);

		fileSizeText.setCompoundDrawables(fileSizeIcon, null, null, null);
		freeText.setCompoundDrawables(freeIcon, null, null, null);
		usedText.setCompoundDrawables(otherIcon, null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment stays registered from onCreate to onDestroy, so results keep arriving
		// across view recreation while the fragment lives.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fileproperties__fragment_properties, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The scan is cancelled only when the activity is finishing. A destroy for any other
		// reason leaves it running.
		if (getActivity() != null && getActivity().isFinishing() && sizeTask != null)
		{
			sizeTask.cancel(true);
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DiskUsage result)
	{
		// Several fragments can share the default bus, so results are matched to this fragment's
		// file.
		if (file.equals(result.file))
		{
			diskUsage = result;
			if (scanResult != null)
			{
				// A completed scan's total takes precedence over the size that DiskUsage reports.
				diskUsage.size = scanResult.totalSize;
			}
			updateDiskUsagePieChart2();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the disk usage and the file information are saved. The scan result is not saved,
		// and no task is restarted when saved state exists.
		outState.putParcelable("disk-usage", diskUsage);
		outState.putParcelable("file-information", fileInformation);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		// This runs before the arguments are read so that the restored results are in place for
		// the redraw below.
		restoreState(savedInstanceState);
		description = getArguments().getString("description", null);
		file = getArguments().getParcelable("file");
		ObservableScrollView scrollView = view.findViewById(R.id.layout_fileproperties);
		pieChart = view.findViewById(R.id.piechart);
		// a newly inflated chart has no slices yet
		fileSlice = freeSlice = otherSlice = null;
		fileSizeText = view.findViewById(R.id.text_item);
		freeText = view.findViewById(R.id.text_free);
		usedText = view.findViewById(R.id.text_used);
		propertiesTable = view.findViewById(R.id.table_properties);
		fileInfoTable = view.findViewById(R.id.table_file_information);
		fileInfoDivider = view.findViewById(R.id.divider_file_information);

		ScrollViewHelper.setup(getActivity(), scrollView, null);
		// The tasks start only on a fresh creation. After a restore, the chart and tables are
		// redrawn from the saved results.
		if (savedInstanceState == null)
		{
			new DiskUsage(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			if (file.isDirectory())
			{
				sizeTask = new DirectoryScanTask(file);
				sizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		if (diskUsage != null)
		{
			updateDiskUsagePieChart2();
		}
		if (fileInformation != null)
		{
			fillTable(propertiesTable, fileInformation.generalList);
			fillTable(fileInfoTable, fileInformation.typeList);
		}
	}

	public void restoreState(@Nullable Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			diskUsage = savedInstanceState.getParcelable("disk-usage");
			fileInformation = savedInstanceState.getParcelable("file-information");
		}
	}

	public void refreshFileInformation()
	{
		// Clears the file's extras and reruns FileInformation. The new result replaces the tables
		// through onEvent(FileInformation).
		file.getExtras().clear();
		new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FileInformation result)
	{
		if (file.equals(result.file))
		{
			if (!TextUtils.isEmpty(description))
			{
				// The description is prepended each time a result arrives, so every new result
				// starts with it.
				result.typeList.add(0, new FileMeta(R.string.description, description));
			}
			fileInformation = result;
			fillTable(propertiesTable, result.generalList);
			fillTable(fileInfoTable, result.typeList);
			// The new general list may lack the folder rows, so the scan totals are applied again
			// after the rebuild.
			if (scanResult != null)
			{
				updateFolderStats(scanResult.totalSize, scanResult.fileCount, scanResult.dirCount);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DirectoryScanTask.ProgressUpdate update)
	{
		if (file.equals(update.root))
		{
			// The scanned size replaces the size from DiskUsage, so the file slice grows while the
			// scan runs. A DiskUsage or FileInformation result that comes later takes the final
			// totals from the ScanResult.
			if (diskUsage != null)
			{
				// Progress updates also reach the chart, so the file slice grows as the scan
				// counts more data.
				diskUsage.size = update.size;
			}
			updateFolderStats(update.size, update.fileCount, update.dirCount);
			updateDiskUsagePieChart2();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DirectoryScanTask.ScanResult result)
	{
		if (file.equals(result.root))
		{
			// Clearing the task stops onDestroy from cancelling a scan that has already finished.
			sizeTask = null;
			scanResult = result;
			if (diskUsage != null)
			{
				diskUsage.size = result.totalSize;
			}
			updateFolderStats(result.totalSize, result.fileCount, result.dirCount);
			updateDiskUsagePieChart2();
		}
	}
}
