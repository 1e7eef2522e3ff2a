/*
 * Holds what one file operation needs and produces: parallel per-file arrays (sources, targets,
 * existence flags, conflict actions, errors, sizes, done flags) sharing one index, plus totals,
 * timing, status and archive settings. OperationBuilder checks the required files and creates the
 * object with a fresh id. start(Activity) then checks in the background which targets exist, stops
 * at a conflict dialog for copy or move, and sends itself as a Parcelable to FileOperationService.
 * Notification text, speed and remaining time are derived from bytesDone, percent and startTime.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.jrummyapps.rootbrowser.operations;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cloudrail.si.types.CloudMetaData;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.files.FileActions;
import app.files.FileProxyParcels;
import app.files.NotificationChannels;
import app.util.BitmapUtils;
import app.util.Preconditions;
import app.util.FileHasher;
import app.util.Logger;

import archive.ArchiveFormat2;
import archive.CompressionLevel;
import archive.CompressionType;
import app.compat.PendingIntentFlags;
import app.core.AppContext;
import errors.NavigationException;

public class OperationInfo implements Parcelable {

  // Source of the unique operation ids
  private static final AtomicInteger idCounter = new AtomicInteger(100);

  /**
   * Rebuilds the object through the Parcel constructor when it is read back, such as from the
   * intent extra that start puts it in.
   */
  public static final Parcelable.Creator<OperationInfo> CREATOR = new Parcelable.Creator<OperationInfo>() {
    @Override
    public OperationInfo createFromParcel(Parcel source) {
      return new OperationInfo(source);
    }

    @Override
    public OperationInfo[] newArray(int size) {
      return new OperationInfo[size];
    }
  };

  /**
   * The source files to be copied, moved, compressed or extracted
   */
  final FileProxy[] sources;

  /**
   * The target files used from Copy, Move and Extract operations
   */
  final FileProxy[] targets;

  /**
   * Keeps track of which items exist in the target directory
   */
  final boolean[] exists;

  /**
   * Holds the conflict action for each files
   */
  final ConflictAction[] actions;

  /**
   * Errors will be stored at the same index as the source which caused the error.
   */
  final Exception[] errors;

  /**
   * Instructs how and if a notification should be shown
   */
  final NotificationMode notifyMode;

  /**
   * The type of file operation
   */
  final OperationType type;

  /**
   * The number of files involved in this process
   */
  final int fileCount;

  /**
   * The size of each progress item
   */
  final long[] itemBytes;

  /**
   * Keeps track of which items have been finished
   */
  final boolean[] done;

  /**
   * Unique ID assigned to this operation
   */
  int operationId;

  /**
   * The time this operation first started
   */
  long startTime;

  /**
   * The time this operation completed
   */
  long endTime;

  /**
   * The total number of bytes involved in this process
   */
  long totalBytes;

  /**
   * The total number of bytes completed
   */
  long bytesDone;

  /**
   * The current progress percentage
   */
  int percent;

  /**
   * Current status of ths operation
   */
  OperationStatus status;

  /**
   * A persistent, ongoing notification for this process
   */
  Notification.Builder notificationBuilder;

  /**
   * Whether or not this operation's targets have been checked for existing files
   */
  boolean checked;

  /**
   * Set by setArchiveFormat and written with writeValue, so its value must be a type
   * Parcel.writeValue accepts.
   */
  ArchiveFormat2 listener;

  /**
   * Holds the value from setCompressionLevel and is returned by getCompletionListener.
   */
  CompressionLevel completionListener;

  /**
   * Holds the value from setCompressionType and is returned by getConflictListener.
   */
  CompressionType conflictListener;

  /**
   * Extra arguments to be used in the process
   */
  String[] arguments;

  /**
   * Any FileProxy other than LocalFile or CloudFile throws NavigationException. In start's
   * background task that exception is logged, later exists flags stay false and checked stays
   * unset.
   */
  private boolean checkExists(@NonNull FileProxy file) {
    if (file instanceof LocalFile) {
      return ((LocalFile) file).exists();
    } else if (file instanceof CloudFile) {
      return ((CloudFile) file).exists();
    } else {
      throw new NavigationException();
    }
  }

  /**
   * Ids come from the shared counter, so the first operation gets 101. Every per-file array is
   * sized from sources, so sources must be non-null. Targets are stored as given.
   */
  OperationInfo(OperationBuilder builder) {
    this.operationId = idCounter.incrementAndGet();
    this.type = builder.type;
    this.sources = builder.sources;
    this.targets = builder.targets;
    this.notifyMode = builder.mode;
    this.fileCount = this.sources.length;
    this.exists = new boolean[this.fileCount];
    this.actions = new ConflictAction[this.fileCount];
    this.errors = new Exception[this.fileCount];
    this.itemBytes = new long[this.fileCount];
    this.done = new boolean[this.fileCount];
  }

  public OperationInfo setArchiveFormat(ArchiveFormat2 listener) {
    this.listener = listener;
    return this;
  }

  public OperationInfo setArguments(String... arguments) {
    this.arguments = arguments;
    return this;
  }

  public OperationInfo setCompressionType(CompressionType l) {
    this.conflictListener = l;
    return this;
  }

  public OperationInfo setCompressionLevel(CompressionLevel listener) {
    this.completionListener = listener;
    return this;
  }

  /**
   * True for NOTIFICATION and ALL; NONE and DIALOG show no notification.
   */
  public boolean showsNotification() {
    switch (this.notifyMode) {
      case ALL:
      case NOTIFICATION:
        return true;
      default:
        return false;
    }
  }

  /**
   * Builds the notification lazily. It then refreshes remaining time, a determinate progress bar
   * and the current item text on the same builder.
   */
  public Notification updateNotification(Context context) {
    if (notificationBuilder == null) {
      buildNotification(context);
    }
    notificationBuilder.setContentInfo(formatRemainingTime());
    notificationBuilder.setProgress(100, percent, false);
    notificationBuilder.setContentText(getProgressText());
    return notificationBuilder.build();
  }

  /**
   * Finds the next item that needs to be resolved by the user
   */
  int nextPending(int skip) {
    // Scanning starts at skip + 1, so -1 starts at index 0. An index is pending when its target
    // exists and no action is chosen. Example: exists {false,true,true} with actions
    // {null,null,SKIP} gives 1 for nextPending(-1) and -1 for nextPending(1).
    int index = skip;
    while (++index < fileCount) {
      if (exists[index] && actions[index] == null) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Records one item's size at its index and adds it to the running total.
   */
  void addProgress(long progress, int index) {
    itemBytes[index] = progress;
    totalBytes += progress;
  }

  /**
   * The operation id serves as both the PendingIntent request code and the notification_id extra.
   * As a result, FLAG_UPDATE_CURRENT replaces only this operation's extras.
   */
  public Notification buildNotification(Context context) {
    Intent intent = new Intent(context, FileOperationActivity.class);
    intent.putExtra("notification_id", operationId);
    PendingIntent pi = PendingIntent.getActivity(context, operationId, intent, PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT));

    // Android 8.0 and later need a channel id. The bar starts indeterminate until
    // updateNotification sets a real percent.
    notificationBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                              ? new Notification.Builder(context, NotificationChannels.getGeneralChannelId(context))
                              : new Notification.Builder(context))
                              .setSmallIcon(R.drawable.rb_stat_sys_progress)
                              .setLargeIcon(BitmapUtils.toBitmap(ContextCompat.getDrawable(context, R.mipmap.ic_launcher_file_manager)))
                              .setContentTitle(getTitle(context))
                              .setOngoing(true)
                              .setContentIntent(pi)
                              .setContentText(getProgressText())
                              .setContentInfo(formatRemainingTime())
                              .setProgress(100, percent, true);
    return notificationBuilder.build();
  }

  /**
   * Runs its checks at most once per object. Targets are checked only when they exist and match
   * sources in length. With no targets every flag stays false, so no conflict can be pending.
   * checked is set after the loop, so a throw leaves it false.
   */
  void checkSources() {
    if (checked) {
      return;
    }
    if (targets != null && sources.length == targets.length) {
      for (int i = 0; i < fileCount; i++) {
        exists[i] = checkExists(targets[i]);
      }
    }
    checked = true;
  }

  /**
   * Checks in the background which targets already exist. For a copy or move with an unresolved
   * conflict the user is asked how to handle it; otherwise the operation is handed to the
   * {@link FileOperationService}.
   */
  public void start(final Activity activity) {
    // The existence checks may hit storage or a cloud account, so they run on the thread pool.
    // onPostExecute runs on the main thread to show dialogs and start the service.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        try {
          checkSources();
        } catch (Exception e) {
          Logger.error(e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if (type == OperationType.COPY || type == OperationType.MOVE) {
          // Only the first unresolved conflict is shown; the dialog gets this object and that
          // index.
          int conflict = nextPending(-1);
          if (conflict != -1) {
            ConflictResolutionDialog.show(activity, OperationInfo.this, conflict);
            return;
          }
        }

        // The dialog is shown in addition to starting the service, not instead of it.
        if (notifyMode == NotificationMode.ALL || notifyMode == NotificationMode.DIALOG) {
          FileOperationDialog.showDialog(activity, OperationInfo.this);
        }

        Intent intent = new Intent(activity, FileOperationService.class);
        // Starting the service marshals the extra through writeToParcel, so the service works on a
        // copy rebuilt by the Parcel constructor.
        intent.putExtra("operation", OperationInfo.this);
        activity.startService(intent);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String formatRemainingTime() {
    // The remaining seconds are truncated to int before formatting.
    return FileActions.formatDuration((int) getRemainingSeconds());
  }

  /**
   * Names the first item not yet done: the target's name for types that write a target, and the
   * source's name otherwise. With several files the index and count follow, e.g. index 2 of 5
   * gives "name  2/5 items". Returns null once every item is done.
   */
  public String getProgressText() {
    String operationName;
    for (int i = 0; i < fileCount; i++) {
      if (!done[i]) {
        switch (type) {
          case COPY:
          case MOVE:
          case SYMLINK:
          case EXTRACT_SELECTED:
            operationName = targets[i].getName();
            break;
          default:
            operationName = sources[i].getName();
        }
        if (fileCount > 1) {
          return String.format(Locale.US, "%s  %d/%d items", operationName, i, fileCount);
        }
        return String.format(Locale.US, "%s", operationName);
      }
    }
    return null;
  }

  public String getTitle(Context context) {
    // SYMLINK gets an empty title. Each other type maps to a string resource.
    switch (type) {
      case COPY:
        return context.getString(R.string.copying);
      case MOVE:
        return context.getString(R.string.moving);
      case SYMLINK:
        return "";
      case EXTRACT_SELECTED:
      case EXTRACT:
        return context.getString(R.string.extracting);
      case COMPRESS:
        return context.getString(R.string.please_wait);
      case DELETE:
        return context.getString(R.string.deleting);
      default:
        throw new RuntimeException("Uknown file operation");
    }
  }

  /**
   * Returns the array itself, so writes by a caller change this operation's state.
   */
  public boolean[] getExists() {
    return exists;
  }

  public Exception[] getErrors() {
    return errors;
  }

  public int getOperationId() {
    return operationId;
  }

  /**
   * Formats bytesDone in the total's unit, taken from the first letter of the total's letters:
   * "1.50 GB" gives 'g'. If the done text equals "0" followed by those letters,
   * FileHasher.formatSize is used so small amounts still show. A total with no letters yields
   * "0/0".
   */
  public String getProgressSummary() {
    String total = Formatter.formatFileSize(AppContext.getContext(), totalBytes);
    String units = "";
    for (char c : total.toCharArray()) {
      if (Character.isLetter(c)) {
        units += c;
      }
    }
    if (units.length() == 0) {
      return "0/0";
    }

    char u = units.toLowerCase(Locale.US).charAt(0);
    String done = FileActions.formatSize(bytesDone, u, true);
    if (done.equals("0" + units)) {
      done = FileHasher.formatSize(bytesDone);
    }
    return done + "/" + total;
  }

  public int getPercent() {
    return percent;
  }

  public float getSpeed() {
    // Bytes per second since startTime: 5,000,000 bytes after 2,000 ms gives 2,500,000.
    long delta = System.currentTimeMillis() - startTime;
    return (bytesDone * 1000f) / delta;
  }

  public long getRemainingSeconds() {
    // Remaining bytes divided by speed; 10,000,000 left at 2,500,000 per second gives 4. The float
    // quotient is cast to long.
    return (long) ((totalBytes - bytesDone) / getSpeed());
  }

  public ConflictAction[] getActions() {
    return actions;
  }

  public FileProxy[] getSources() {
    return this.sources;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // fileCount goes first because the reader sizes its arrays from it. type is written as its
    // ordinal, or -1 for null, so its value depends on the enum's declaration order. checked is
    // written as 0 for true and decoded the same way. notificationBuilder is not written.
    dest.writeInt(this.fileCount);
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    FileProxyParcels.writeProxies(this.sources, dest, flags);
    FileProxyParcels.writeProxies(this.targets, dest, flags);
    dest.writeBooleanArray(this.exists);
    dest.writeSerializable(this.actions);
    dest.writeSerializable(this.errors);
    dest.writeLongArray(this.itemBytes);
    dest.writeBooleanArray(this.done);
    dest.writeInt(this.operationId);
    dest.writeLong(this.startTime);
    dest.writeLong(this.endTime);
    dest.writeLong(this.totalBytes);
    dest.writeLong(this.bytesDone);
    dest.writeInt(this.percent);
    dest.writeValue(this.status);
    dest.writeValue(this.notifyMode);
    dest.writeByte(this.checked ? (byte) 0 : (byte) 1);
    dest.writeValue(this.listener);
    dest.writeValue(this.completionListener);
    dest.writeValue(this.conflictListener);
    dest.writeStringArray(this.arguments);
  }

  public CompressionType getConflictListener() {
    return conflictListener;
  }

  public FileProxy[] getTargets() {
    return this.targets;
  }

  public CompressionLevel getCompletionListener() {
    return completionListener;
  }

  protected OperationInfo(Parcel in) {
    this.fileCount = in.readInt();
    // These arrays are allocated at fileCount before readBooleanArray and readLongArray fill them,
    // since those methods need an array of the written length. actions and errors come back as new
    // arrays from deserialization, and updateNotification builds a fresh notification later.
    this.done = new boolean[this.fileCount];
    this.exists = new boolean[this.fileCount];
    this.itemBytes = new long[this.fileCount];

    int tmpType = in.readInt();
    this.type = tmpType == -1 ? null : OperationType.values()[tmpType];
    this.sources = FileProxyParcels.readProxies(in);
    this.targets = FileProxyParcels.readProxies(in);
    in.readBooleanArray(this.exists);
    this.actions = (ConflictAction[]) in.readSerializable();
    this.errors = (Exception[]) in.readSerializable();
    in.readLongArray(this.itemBytes);
    in.readBooleanArray(this.done);
    this.operationId = in.readInt();
    this.startTime = in.readLong();
    this.endTime = in.readLong();
    this.totalBytes = in.readLong();
    this.bytesDone = in.readLong();
    this.percent = in.readInt();
    this.status = (OperationStatus) in.readValue(OperationStatus.class.getClassLoader());
    this.notifyMode = (NotificationMode) in.readValue(NotificationMode.class.getClassLoader());
    this.checked = in.readByte() == 0;
    this.listener = (ArchiveFormat2) in.readValue(ArchiveFormat2.class.getClassLoader());
    this.completionListener = (CompressionLevel) in.readValue(CompressionLevel.class.getClassLoader());
    this.conflictListener = (CompressionType) in.readValue(CompressionType.class.getClassLoader());
    this.arguments = in.createStringArray();
  }

  public enum NotificationMode {
    /**
     * Neither a notification nor a dialog is shown for this operation
     */
    NONE,

    /**
     * Only a dialog is shown for this operation
     */
    DIALOG,

    /**
     * Only a notification is shown for this operation
     */
    NOTIFICATION,

    /**
     * Both a notification and a dialog are shown for this operation
     */
    ALL
  }

  public enum OperationType {
    COPY, DELETE, MOVE, EXTRACT, EXTRACT_SELECTED, COMPRESS, SYMLINK
  }

  /**
   * Chosen for each target that already exists; nextPending treats null as still undecided.
   */
  public enum ConflictAction {
    SKIP, KEEP, OVERWRITE,
  }

  /**
   * FileOperation.finish keeps CANCELLED and PAUSED unchanged and turns any other status into
   * COMPLETE.
   */
  public enum OperationStatus {
    IDLE, PAUSED, RUNNING, CANCELLED, COMPLETE
  }

  /**
   * Sources must be set before setLocalTarget or setCloudTarget, which derive one target per
   * source. The mode defaults to ALL.
   */
  public static class OperationBuilder {

    final OperationType type;
    NotificationMode mode = NotificationMode.ALL;
    FileProxy[] sources;
    FileProxy[] targets;

    /**
     * Must set the operation type via {@link OperationType}
     */
    public OperationBuilder(OperationType type) {
      this.type = type;
    }

    public OperationInfo build() {
      // DELETE needs only sources; every other type also needs targets.
      switch (type) {
        case COPY:
        case MOVE:
        case SYMLINK:
        case EXTRACT_SELECTED:
        case EXTRACT:
        case COMPRESS:
          Preconditions.checkNotNull(sources, "You must set the source");
          Preconditions.checkNotNull(targets, "You must set the target");
          break;
        case DELETE:
          Preconditions.checkNotNull(sources, "You must set the source");
          break;
        default:
          throw new UnsupportedOperationException("unknown operation: " + type);
      }
      return new OperationInfo(this);
    }

    /**
     * Each target is a LocalFile built from root and the matching source's name, so targets keep
     * the source order.
     */
    public OperationBuilder setLocalTarget(LocalFile root) {
      Preconditions.checkNotNull(sources, "You must set the source before setting the destination");
      this.targets = new LocalFile[sources.length];
      for (int i = 0; i < this.targets.length; i++) {
        this.targets[i] = new LocalFile(root, this.sources[i].getName());
      }
      return this;
    }

    /**
     * Paths avoid a double slash at the root: "/" with "a.txt" gives "/a.txt", and "/docs" gives
     * "/docs/a.txt". Metadata copies each source's directory flag, modified time and length cast
     * to int. Every target uses root's account key.
     */
    public OperationBuilder setCloudTarget(CloudFile root) {
      Preconditions.checkNotNull(sources, "You must set the source before setting the destination");
      this.targets = new CloudFile[sources.length];
      for (int i = 0; i < this.targets.length; i++) {
        String parentPath = root.getPath();
        String fileName = this.sources[i].getName();
        String path = parentPath + ("/".equals(parentPath) ? "" : "/") + fileName;
        int size = (int) this.sources[i].length();
        CloudMetaData metadata = CloudFile.createMetaData(path, fileName, this.sources[i].isDirectory(), this.sources[i].lastModified(), size);
        this.targets[i] = new CloudFile(metadata, root.getAccountKey());
      }
      return this;
    }

    public OperationBuilder setMode(NotificationMode mode) {
      this.mode = mode;
      return this;
    }

    public OperationBuilder setSources(FileProxy... sources) {
      this.sources = sources;
      return this;
    }

    public OperationBuilder setTargets(FileProxy... targets) {
      this.targets = targets;
      return this;
    }
  }
}
