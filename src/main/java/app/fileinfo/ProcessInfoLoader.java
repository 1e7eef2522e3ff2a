/*
 * Finds running app processes whose package name matches and posts one ProcessInfoResult per match
 * on the default EventBus. For each process it builds name/value entries from its stat, status and
 * statm data and its OOM adjustment values. Each source is read in its own try block, so a failed
 * read drops only that group of entries and leaves the rest.
 */
package app.fileinfo;

import android.os.SystemClock;
import android.text.format.Formatter;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.jaredrummler.android.processes.models.Statm;
import com.jaredrummler.android.processes.models.Status;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;

import java.text.Format;
import java.util.ArrayList;
import java.util.Locale;

import util.DateFormats;

import app.core.AppContext;
import mg.UidRegistry;
import org.greenrobot.eventbus.EventBus;

public class ProcessInfoLoader implements Runnable {

  public static class ProcessInfoResult {

    public final ArrayList<FileMeta> metas;

    public final String processName;

    public ProcessInfoResult(ArrayList<FileMeta> metas, String processName) {
      this.metas = metas;
      this.processName = processName;
    }
  }

  /**
   * Compared against each process's package name, so several processes of one package can each
   * produce a result.
   */
  private final String processName;

  public ProcessInfoLoader(String processName) {
    this.processName = processName;
  }

  private ArrayList<FileMeta> buildProcessInfo(AndroidAppProcess process) {

    final ArrayList<FileMeta> metas = new ArrayList<>();

    // STAT
    metas.add(new FileMeta(R.string.process_name, process.name));
    // Reports "fg" for a foreground process and "bg" otherwise.
    metas.add(new FileMeta(R.string.policy, process.foreground ? "fg" : "bg"));
    metas.add(new FileMeta(R.string.pid, Integer.toString(process.pid)));
    try {
      Stat stat = process.stat();

      metas.add(new FileMeta(R.string.ppid, Integer.toString(stat.ppid())));

      // Wall-clock now minus uptime gives boot time, plus stat.starttime() times 10 ms. For example, 500
      // adds 5000 ms.
      final long startTime =
          System.currentTimeMillis() - SystemClock.elapsedRealtime() + stat.starttime() * 10L;
      final Format format = DateFormats.getDateTimeFormat();
      metas.add(new FileMeta(R.string.start_time, format.format(startTime)));

      // Uses the same 10 ms tick as the start time to get whole seconds, with the remainder
      // dropped; for example 1234 ticks gives 12.
      long cpuTime = (stat.stime() + stat.utime()) / 100;
      metas.add(new FileMeta(R.string.cpu_time, Long.toString(cpuTime)));

      metas.add(new FileMeta(R.string.nice, Integer.toString(stat.nice())));

      // A priority outside 0 to 99 adds no scheduling entry.
      int schedPriority = stat.rt_priority();
      if (schedPriority == 0) {
        metas.add(new FileMeta(R.string.scheduling_priority, "non-real-time"));
      } else if (schedPriority >= 1 && schedPriority <= 99) {
        metas.add(new FileMeta(R.string.scheduling_priority, "real-time"));
      }

      long user = stat.utime();
      long kernel = stat.stime();
      long total = user + kernel;
      // The guard avoids dividing by zero. Percentages are truncated, so they may total under 100;
      // for example 2 user and 1 kernel ticks give 66% and 33%.
      if (total > 0) {
        user = 100 * user / total;
        kernel = 100 * kernel / total;
        metas.add(new FileMeta(R.string.user_mode, String.format(Locale.ENGLISH, "%d%%", user)));
        metas.add(new FileMeta(R.string.kernel_mode, String.format(Locale.ENGLISH, "%d%%", kernel)));
      }
    } catch (Exception e) {
      // no-op
    }

    // STATUS
    try {
      Status status = process.status();
      int uid = status.getUid();
      int gid = status.getGid();
      String uidName = UidRegistry.getName(uid);
      String gidName = UidRegistry.getName(gid);
      metas.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", uid, uidName)));
      metas.add(new FileMeta(R.string.gid, String.format(Locale.ENGLISH, "%d/%s", gid, gidName)));
    } catch (Exception e) {
      // no-op
    }

    // STATM
    try {
      Statm statm = process.statm();
      metas.add(new FileMeta(R.string.size,
          Formatter.formatFileSize(AppContext.getContext(), statm.getSize())));
      metas.add(new FileMeta(R.string.rss,
          Formatter.formatFileSize(AppContext.getContext(), statm.getResidentSetSize())));
    } catch (Exception e) {
      // no-op
    }

    // OOM ADJ
    try {
      // Kept in a separate try from oom_score_adj so that one failed read does not drop the other
      // value.
      metas.add(new FileMeta(R.string.oom_adj, Integer.toString(process.oom_adj())));
    } catch (Exception e) {
      // no-op
    }

    // OOM SCORE ADJ
    try {
      metas.add(new FileMeta(R.string.oom_score_adj, Integer.toString(process.oom_score_adj())));
    } catch (Exception e) {
      // no-op
    }

    return metas;
  }

  @Override
  public void run() {
    // Posts nothing when no running process matches.
    for (AndroidAppProcess appProcess : AndroidProcesses.getRunningAppProcesses()) {
      if (appProcess.getPackageName().equals(processName)) {
        ArrayList<FileMeta> metas = buildProcessInfo(appProcess);
        // The result carries the process's own name, which can differ from the package name it was
        // matched on.
        EventBus.getDefault().post(new ProcessInfoResult(metas, appProcess.name));
      }
    }
  }
}
