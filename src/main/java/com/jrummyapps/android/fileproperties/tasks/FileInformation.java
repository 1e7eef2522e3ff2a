/*
 * Gathers display rows describing a file in the background. generalInfo fills generalList, and the
 * file type picks one of the audio, image, font or video readers to fill typeList. Each reader
 * returns a fresh list and catches its own read failures, so rows read before a failure still
 * reach the lists. onPostExecute then posts the task itself on the default EventBus. The task can
 * also be written to a Parcel with both lists and the file, in a fixed order that the protected
 * constructor reads back.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.AppContext;

import org.greenrobot.eventbus.EventBus;

import storage.StorageUtils;

import app.util.FontLoader;
import app.util.BitmapUtils;
import util.DateFormats;
import app.util.Logger;
import app.util.MimeTypes;
import app.util.StringUtils;

/**
 * Background task that fills generalList for any file, and typeList for audio, bitmap, font and
 * video files, then posts itself on the default EventBus. Other types leave typeList empty.
 */
public class FileInformation extends AsyncTask<Void, Void, Void> implements Parcelable {

    /**
     * Pairs of display label and EXIF tag, read in this order by imageMetadata; altitude and
     * orientation get their own formatting there, and every other tag is shown as its raw
     * attribute string.
     */
    private static final String[][] exifTags = {
            {"Date", ExifInterface.TAG_DATETIME},
            {"Exposure", ExifInterface.TAG_EXPOSURE_TIME},
            {"Aperture", ExifInterface.TAG_APERTURE},
            {"Focal length", ExifInterface.TAG_FOCAL_LENGTH},
            {"ISO", ExifInterface.TAG_ISO_SPEED_RATINGS},
            {"Make", ExifInterface.TAG_MAKE},
            {"Model", ExifInterface.TAG_MODEL},
            {"Orientation", ExifInterface.TAG_ORIENTATION},
            {"White balance", ExifInterface.TAG_WHITE_BALANCE},
            {"Flash", ExifInterface.TAG_FLASH},
            {"GPS ALT", ExifInterface.TAG_GPS_ALTITUDE},
            {"GPS LAT", ExifInterface.TAG_GPS_LATITUDE},
            {"GPS LONG", ExifInterface.TAG_GPS_LONGITUDE},
    };

    /**
     * Recreates a task from a Parcel through the protected constructor; newArray serves Android's
     * typed array creation.
     */
    public static final Parcelable.Creator<FileInformation> CREATOR = new Parcelable.Creator<FileInformation>() {
        @Override
        public FileInformation createFromParcel(Parcel source) {
            return new FileInformation(source);
        }

        @Override
        public FileInformation[] newArray(int size) {
            return new FileInformation[size];
        }
    };

    /**
     * Both lists are final and filled in place by doInBackground, so a reference taken earlier
     * sees the new rows.
     */
    public final List<FileMeta> generalList;
    public final List<FileMeta> typeList;
    public final LocalFile file;

    public FileInformation(LocalFile file) {
        generalList = new ArrayList<>();
        typeList = new ArrayList<>();
        this.file = file;
    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds by converting and then
     * subtracting each larger unit in turn, and joins the non-zero parts with commas. Under one
     * second it returns a fixed zero text. Example with short names: 3,723,000 ms gives 0 days, 1
     * hour, 2 minutes and 3 seconds, so "1 hour, 2 mins, 3 secs". Leftover milliseconds below a
     * second are dropped.
     */
    public static String formatDuration(long durationMs, boolean longNames) {
        if (durationMs < 1000) {
            return String.format("0 %s", longNames ? "seconds" : "secs");
        }

        // Only minute and second have short forms; day and hour read the same either way, and an
        // "s" is added for quantities above one.
        final String[] units = {"day", "hour", longNames ? "minute" : "min", longNames ? "second" : "sec"};
        final long[] quantities = new long[4];

        quantities[0] = TimeUnit.DAYS.convert(durationMs, TimeUnit.MILLISECONDS);
        durationMs -= TimeUnit.MILLISECONDS.convert(quantities[0], TimeUnit.DAYS);

        quantities[1] = TimeUnit.HOURS.convert(durationMs, TimeUnit.MILLISECONDS);
        durationMs -= TimeUnit.MILLISECONDS.convert(quantities[1], TimeUnit.HOURS);

        quantities[2] = TimeUnit.MINUTES.convert(durationMs, TimeUnit.MILLISECONDS);
        durationMs -= TimeUnit.MILLISECONDS.convert(quantities[2], TimeUnit.MINUTES);

        quantities[3] = TimeUnit.SECONDS.convert(durationMs, TimeUnit.MILLISECONDS);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (quantities[i] > 0) {
                String formatted = String.format(Locale.ENGLISH, "%d %s%s, ", quantities[i], units[i], quantities[i] > 1 ? "s" : "");
                sb.append(formatted);
            }
        }
        // Cuts the trailing ", " left by the loop; any input of at least 1000 ms yields at least
        // one whole second or larger unit, so the builder is never empty here.
        return sb.toString().substring(0, sb.length() - 2);
    }

    /**
     * Reads artist, genre, bitrate, duration, year, title and album through
     * MediaMetadataRetriever. extractMetadata gives null for a missing key, so rows can carry null
     * values. A failure stops reading at that point, and the rows already added are kept.
     */
    public static List<FileMeta> audioMetadata(File file) {
        List<FileMeta> metaList = new ArrayList<>();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            metaList.add(new FileMeta(R.string.artist, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
            metaList.add(new FileMeta(R.string.genre, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
            metaList.add(new FileMeta(R.string.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
            // A missing or non-numeric duration makes Long.parseLong throw NumberFormatException,
            // which drops only the duration row and lets the later rows be read.
            try {
                String durationString = formatDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false);
                metaList.add(new FileMeta(R.string.duration, durationString));
            } catch (NumberFormatException e) {
                // Ignore
            }
            metaList.add(new FileMeta(R.string.year, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
            metaList.add(new FileMeta(R.string.title, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)));
            metaList.add(new FileMeta(R.string.album, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            // The retriever is released on every path; an IOException from release is rethrown
            // unchecked.
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return metaList;
    }

    /**
     * Builds a dimensions row from BitmapUtils, then one row per exifTags entry. If ExifInterface
     * cannot open the file, the IOException is ignored and only the dimensions row, if any, is
     * returned.
     */
    public static List<FileMeta> imageMetadata(File file) {
        List<FileMeta> metaList = new ArrayList<>();

        int[] dimensions = BitmapUtils.getImageSize(file.getAbsolutePath());
        // A zero width or height means the size could not be read, so the dimensions row is left
        // out.
        if (!(dimensions[0] == 0 || dimensions[1] == 0)) {
            metaList.add(new FileMeta("Dimensions", String.format(Locale.ENGLISH, "%d x %d", dimensions[0], dimensions[1])));
        }

        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            for (String[] tag : exifTags) {
                switch (tag[1]) {
                    case ExifInterface.TAG_GPS_ALTITUDE:
                        // -1 is the default returned when the tag is absent, so a missing altitude
                        // adds no row; a value of 120.5 shows as "120.5 meters".
                        final double altitude = exifInterface.getAttributeDouble(tag[1], -1);
                        if (altitude != -1) metaList.add(new FileMeta(tag[0], Double.toString(altitude) + " meters"));
                        break;
                    case ExifInterface.TAG_ORIENTATION:
                        // A missing orientation reads as -1, which orientationName maps to null,
                        // so the row is still added, with a null value.
                        metaList.add(new FileMeta(tag[0], orientationName(exifInterface.getAttributeInt(tag[1], -1))));
                        break;
                    default:
                        // An absent tag gives null from getAttribute and is still listed under its
                        // label.
                        metaList.add(new FileMeta(tag[0], exifInterface.getAttribute(tag[1])));
                        break;
                }
            }
        } catch (IOException e) {
            // Do nothing
        }

        return metaList;
    }

    /**
     * Gets a string representing the image orientation returned by the Android
     * constants returned by {@link android.media.ExifInterface#TAG_ORIENTATION}.
     *
     * @param orientation The image orientation from ExifInterface.
     * @return The corresponding string representing the orientation.
     */
    private static String orientationName(int orientation) {
        // Values outside the nine listed constants, including the -1 default used by
        // imageMetadata, fall through to a null result.
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                return "undefined";
            case ExifInterface.ORIENTATION_NORMAL:
                return "normal";
            case ExifInterface.ORIENTATION_ROTATE_90:
                return "rotate 90";
            case ExifInterface.ORIENTATION_ROTATE_180:
                return "rotate 180";
            case ExifInterface.ORIENTATION_ROTATE_270:
                return "rotate 270";
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return "flip horizontal";
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return "flip vertical";
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return "transpose";
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return "transverse";
        }
        // Default case (just to make sure all bases are covered)
        return null;
    }

    /**
     * Builds the common rows for any file, wrapping a plain File in LocalFile to reach its path,
     * permission and file-type helpers. Size and MIME type rows appear only for regular files, and
     * ownership rows only when getPermission returns non-null.
     */
    public static List<FileMeta> generalInfo(File file) {
        List<FileMeta> metaList = new ArrayList<>();
        LocalFile localFile = file instanceof LocalFile ? (LocalFile) file : new LocalFile(file);
        metaList.add(new FileMeta(R.string.location, storageLocation(localFile)));
        metaList.add(new FileMeta(R.string.path, localFile.path));
        // A canonical path that differs from the absolute path means the path resolves elsewhere,
        // so the resolved target is shown as a symlink row.
        if (!localFile.getCanonicalPath().equals(localFile.getAbsolutePath())) {
            metaList.add(new FileMeta(R.string.symlink, localFile.getCanonicalPath()));
        }
        final Format dateFormat = DateFormats.getDateFormat();
        final long lastModified = localFile.lastModified();
        // Timestamps at or below this fixed cutoff are shown as "N/A" rather than formatted with
        // the app's date format.
        if (lastModified > 1168473600000L) {
            metaList.add(new FileMeta(R.string.last_modified, dateFormat.format(lastModified)));
        } else {
            metaList.add(new FileMeta(R.string.last_modified, "N/A"));
        }
        if (localFile.isFile()) {
            final String filesize = Formatter.formatFileSize(AppContext.getContext(), localFile.length());
            final String mediaType = MimeTypes.getInstance().getMimeType(localFile);
            metaList.add(new FileMeta(R.string.size, filesize));
            metaList.add(new FileMeta(R.string.mime_type, mediaType));
        }
        FilePermission stat = localFile.getPermission();
        if (stat != null) {
            // An inode of -1 marks an unknown value and is skipped; permissions show as
            // symbolic/mode, and uid and gid as number/name.
            if (stat.inode != -1) {
                metaList.add(new FileMeta(R.string.inode, Long.toString(stat.inode)));
            }
            metaList.add(new FileMeta(R.string.permissions, stat.symbolic + "/" + stat.mode));
            metaList.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", stat.uid, stat.getUserName())));
            metaList.add(new FileMeta(R.string.gid, String.format(Locale.ENGLISH, "%d/%s", stat.gid, stat.getGroupName())));
        }
        return metaList;
    }

    /**
     * Names the storage area holding the file, checking in order: primary storage, secondary
     * storage, a root-level entry, then the first component of the resolved path.
     */
    public static String storageLocation(File file) {
        if (StorageUtils.isPrimaryStorageRoot(file) || StorageUtils.isInPrimaryStorage(file)) {
            return AppContext.getContext().getString(R.string.internal_storage);
        }
        if (StorageUtils.isSecondaryStorageRoot(file) || StorageUtils.isInSecondaryStorage(file)) {
            return AppContext.getContext().getString(R.string.sdcard);
        }
        File parent = file.getParentFile();
        // A null parent means the file is "/" itself; a grandparent of "/" means the file sits
        // directly inside a top-level folder, such as /system/build.prop. Both cases count as the
        // root directory.
        if (parent == null || TextUtils.equals(parent.getParent(), "/")) {
            return AppContext.getContext().getString(R.string.root_directory);
        }

        // The first component of the resolved path names the area: for /system/app/a.apk, relative
        // is "system/app/a.apk", separatorIndex is 6 and name is "system", which is returned
        // title-cased. With no separator the whole remainder is used, and "data" maps to the user
        // data string.
        final String path = StorageUtils.resolveFile(file).getAbsolutePath();
        final String relative = path.substring(1);
        int separatorIndex = relative.indexOf(File.separator);
        separatorIndex = separatorIndex == -1 ? relative.length() : separatorIndex;
        final String name = relative.substring(0, separatorIndex);
        if (name.equals("data")) {
            return AppContext.getContext().getString(R.string.user_data);
        }
        return StringUtils.toTitleCase(name);
    }

    /**
     * Reads name, PostScript name, notice, weight class and families through FontFileParser. An
     * IOException is logged, and the rows added before it are kept.
     */
    public static List<FileMeta> fontMetadata(File file) {
        List<FileMeta> metaList = new ArrayList<>();
        try {
            FontFileParser parser = FontFileParser.parse(file);
            metaList.add(new FileMeta(R.string.font_name, parser.getFontName()));
            metaList.add(new FileMeta(R.string.post_script, parser.getPostScriptName()));
            metaList.add(new FileMeta(R.string.notice, parser.getNotice()));
            String weightClass = Integer.toString(parser.getWeightClass());
            final Typeface typeface = FontLoader.getTypeface(file);
            // The italic flag comes from loading the typeface, not from the parser, and is
            // appended with no space, e.g. "400italic".
            if (typeface != null && typeface.isItalic()) {
                weightClass += "italic";
            }
            metaList.add(new FileMeta(R.string.weight_class, weightClass));
            // Families are joined with ", " and the trailing separator is cut, so ["A", "B"] gives
            // "A, B"; an empty family list adds no row.
            if (!parser.getFamilies().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String family : parser.getFamilies()) {
                    sb.append(family).append(", ");
                }
                metaList.add(new FileMeta(R.string.families, sb.toString().substring(0, sb.length() - 2)));
            }
        } catch (IOException e) {
            Log.e("FileInformation", "Error parsing font file: " + file, e);
        }
        return metaList;
    }

    /**
     * Follows the same pattern as audioMetadata, reading bitrate, duration, width and height; a
     * bad duration drops only its own row, and the retriever is released on every path.
     */
    public static List<FileMeta> videoMetadata(File file) {
        List<FileMeta> metaList = new ArrayList<>();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            metaList.add(new FileMeta(R.string.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
            try {
                String durationString = formatDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false);
                metaList.add(new FileMeta(R.string.duration, durationString));
            } catch (NumberFormatException e) {
                // Ignore
            }
            metaList.add(new FileMeta(R.string.width, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            metaList.add(new FileMeta(R.string.height, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return metaList;
    }

    @Override
    public Void doInBackground(Void... nil) {
        // Both lists are cleared first so they hold only this run's rows, then the general rows
        // are added before the type rows.
        generalList.clear();
        typeList.clear();
        generalList.addAll(generalInfo(file));
        FileType type = file.getFileType();
        if (type == FileType.AUDIO) {
            typeList.addAll(audioMetadata(file));
        } else if (type == FileType.BITMAP) {
            typeList.addAll(imageMetadata(file));
        } else if (type == FileType.FONT) {
            typeList.addAll(fontMetadata(file));
        } else if (type == FileType.VIDEO) {
            typeList.addAll(videoMetadata(file));
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onPostExecute(Void nil) {
        // Runs after doInBackground on the main thread and posts this task, so subscribers read
        // both finished lists from the event.
        EventBus.getDefault().post(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is generalList, typeList, file, and the Parcel constructor reads in the
        // same order; changing one side alone misaligns the data. The file is written with flags
        // 0, not the caller's flags.
        dest.writeTypedList(this.generalList);
        dest.writeTypedList(this.typeList);
        dest.writeParcelable(this.file, 0);
    }

    protected FileInformation(Parcel in) {
        // Each list is rebuilt as a new ArrayList through FileMeta.CREATOR, in the order it was
        // written.
        this.generalList = in.createTypedArrayList(FileMeta.CREATOR);
        this.typeList = in.createTypedArrayList(FileMeta.CREATOR);
        this.file = in.readParcelable(LocalFile.class.getClassLoader());
    }
}
