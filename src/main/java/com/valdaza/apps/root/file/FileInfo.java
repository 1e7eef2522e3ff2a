package com.valdaza.apps.root.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaza.apps.root.errors.PermissionException;
import com.valdaza.apps.root.shell.Shell;
import com.valdaza.apps.util.dates.DateNames;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One entry parsed from an ls or stat line, parcelable so it can cross component boundaries.
 */
public class FileInfo implements Parcelable {

	public String path;
	public String name;
	public boolean isDirectory;
	public boolean isSymlink;
	public char type;
	public String permissions;
	public int mode = 0;
	public String owner;
	public String group;
	public String linkTarget;
	public long lastModified;
	public long size;
	public File file;
	public boolean selected;

	public FileInfo() {
	}

	public FileInfo(String workingDirectory, String line, boolean isBusybox,
			boolean statOutput) {
		parseLsLine(workingDirectory, line, isBusybox, statOutput);
	}

	/**
	 * Attempts to get file information from directory listing.
	 * 
	 * @param path
	 *            Absolute path to the target file.
	 * @throws RuntimeException
	 *             if the listing output could not be parsed.
	 */
	public FileInfo(String path) {
		// Command(s) to perform
		LsCommand command = new LsCommand().setPath(path).setRoot(true);
		Shell.CommandResult result = command.execute();
		boolean isBusybox = command.usedBusybox();

		// Only read the first line
		String line = result.stdout.split("[\r\n]+")[0];

		try {
			parseLsLine(path, line, isBusybox, true);
		} catch (Exception e) {
			// Any parse failure, including a short first line, surfaces as this RuntimeException.
			throw new RuntimeException("Failed getting any file info for '"
					+ path + "'");
		}
	}

	/**
	 * Parses a date and time from a busybox listing.
	 */
	private static long parseLsDate(String date, String time)
			throws ParseException {
		Date d = LsCommand.DATE_FORMAT.parse(date + " " + time);
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);

		return cal.getTime().getTime();
	}

	/**
	 * Parses date assuming format of Mon DD hh:mm or Mon DD YYYY depending on
	 * if file date is in the current year.
	 * 
	 * @param lsParts
	 *            The {@code ls} output line split on whitespace.
	 * @return The timestamp in milliseconds.
	 */
	private static long parseLsTimestamp(String[] lsParts) {
		// Indices 5 to 7 hold month, day and time-or-year; the only caller passes lines with at
		// least 9 parts.
		final String month = lsParts[5].toLowerCase();
		final String day = lsParts[6];
		final String timeOrYear = lsParts[7];

		int m = 0;
		int d = 31;

		int h = 0;
		int min = 0;
		int y = 1969;

		boolean ko = false;
		for (m = 0; m < 12; m++) {
			if (month.startsWith(DateNames.MONTHS[m].toLowerCase())) {
				ko = true;
				break;
			}
		}
		// An unknown month leaves m at 12, which a lenient Calendar rolls into January of the next
		// year.
		if (!ko)
			m = 12;

		// A time column means the current year; otherwise the column is the year, and 1969 at
		// midnight stays when it won't parse.
		if (timeOrYear.contains(":")) {
			y = Calendar.getInstance().get(Calendar.YEAR);
			String[] time = timeOrYear.split(":");

			try {
				h = Integer.parseInt(time[0]);
				min = Integer.parseInt(time[1]);
			} catch (NumberFormatException e) {
			} catch (IndexOutOfBoundsException ie) {
			}
		} else {
			try {
				y = Integer.parseInt(timeOrYear);
			} catch (NumberFormatException e) {
			}
		}
		try {
			d = Integer.parseInt(day);
		} catch (NumberFormatException e) {
		}

		Calendar c = Calendar.getInstance();
		c.set(y, m, d, h, min, 0);
		return c.getTime().getTime();
	}

	/**
	 * Parse a {@code ls} line and add owner, group, permissions, etc. to the
	 * {@code FileInfo}.
	 * 
	 * @param workingDirectory
	 *            The absolute path to working directory for the {@code ls}
	 *            command.
	 * @param line
	 *            The {@code ls} output line returned from the system.
	 * @param isBusybox
	 *            Whether or not busybox is the source of the {@code ls} line.
	 * @param isAbsolute
	 *            Whether line contains absolute path (ls or stat).
	 */
	private void parseLsLine(String workingDirectory, String line,
			boolean isBusybox, boolean isAbsolute) {
		String[] lsParts = line.split("\\s+");
		
		type = line.charAt(0);

		switch (type) {
		case 'd':
			isDirectory = true;
			break;
		case 'l': {
			// If it's a symlink, track symlink and check if it's a directory.
			int linkSeparator = line.lastIndexOf(" -> ");
			if (linkSeparator != -1) {
				isSymlink = true;
				linkTarget = line.substring(linkSeparator + 4);

				if (!linkTarget.startsWith(File.separator)) {
					// With absolute output, workingDirectory is the link itself, so resolve against its parent.
					String baseDirectory = isAbsolute ? new File(
							workingDirectory).getParent() : workingDirectory;
					linkTarget = baseDirectory + File.separator
							+ linkTarget;
				}

				// The target is cut off so the name extraction below sees only the link name.
				line = line.substring(0, linkSeparator);
				File target = new File(linkTarget);
				if (target.isDirectory()) {
					isDirectory = true;
					break;
				}

				File parent = target.getParentFile();
				// When this process can't read the parent, an ls run as root decides whether the
				// target is a directory.
				if (parent != null && !parent.canRead()) {
					// List the symlink as root if there is no permission
					LsCommand command = new LsCommand().setRoot(true).setPath(linkTarget);
					Shell.CommandResult result = command.execute();
					if (result.success()) {
						if (result.stdout != null) {
							isDirectory = result.stdout.charAt(0) == 'd';
						}
					}
				}
			}
			break;
		}
		}

		// nameIndex points at the column just before the name: 7 for toolbox, 5 for busybox files
		// and 4 otherwise.
		int nameIndex = 7;
		boolean isFile = !isDirectory && !isSymlink && type != 's'
				&& lsParts.length != 5;

		if (isBusybox) {
			nameIndex = isFile ? 5 : 4;
		}
		try {
			// The name is everything after that column plus one space, so names with spaces stay
			// whole.
			int startIndex = line.lastIndexOf(lsParts[nameIndex]);
			name = line.substring(startIndex + lsParts[nameIndex].length() + 1);
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Bad output: " + line);
		}

		// With absolute output, workingDirectory already is the file's own path.
		if (isAbsolute) {
			path = workingDirectory;
		} else {
			if (workingDirectory.endsWith(File.separator)) {
				path = workingDirectory + name;
			} else {
				path = workingDirectory + File.separator + name;
			}
		}

		file = new File(path);

		permissions = lsParts[0];
		// The filesystem timestamp is preferred; listing columns are parsed only when it returns
		// 0.
		lastModified = file.lastModified();

		owner = lsParts[(isBusybox) ? 1 : 2];
		group = lsParts[(isBusybox) ? 2 : 3];

		size = 0;
		// Only plain files get a size; an unparsable column falls back to File.length().
		if (isFile) {
			int sizeIndex = (isBusybox) ? 3 : 4;
			try {
				size = Long.parseLong(lsParts[sizeIndex]);
			} catch (NumberFormatException e) {
				size = new File(path).length();
			}
		}

		if (lastModified == 0) {
			if (isBusybox) {
				try {
					lastModified = parseLsDate(lsParts[(isDirectory) ? 3 : 4],
							lsParts[(isDirectory) ? 4 : 5]);
				} catch (ParseException e) {
				}
			} else if (lsParts.length >= 9) {
				lastModified = parseLsTimestamp(lsParts);
			}
		}
	}

	public String getPermissions() throws PermissionException {
		return com.valdaza.apps.root.PermissionUtils.convert(permissions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeString(name);
		out.writeInt(isDirectory ? 1 : 0);
		out.writeInt(isSymlink ? 1 : 0);
		out.writeString(type + "");
		out.writeString(permissions);
		out.writeString(owner);
		out.writeString(group);
		out.writeString(linkTarget);
		out.writeLong(lastModified);
		out.writeLong(size);
		out.writeInt(mode);
		out.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {

		@Override
		public FileInfo createFromParcel(Parcel in) {
			FileInfo info = new FileInfo();

			info.path = in.readString();
			info.name = in.readString();
			info.isDirectory = in.readInt() == 1;
			info.isSymlink = in.readInt() == 1;
			info.type = in.readString().charAt(0);
			info.permissions = in.readString();
			info.owner = in.readString();
			info.group = in.readString();
			info.linkTarget = in.readString();
			info.lastModified = in.readLong();
			info.size = in.readLong();
			info.file = new File(info.path);
			info.mode = in.readInt();
			info.selected = in.readInt() == 1;
			return info;
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
