/*
 * Scans /proc and tries to build an app-process model for each directory whose name parses as a
 * pid, keeping only those the model accepts. Non-numeric names and processes that are not app
 * processes are skipped silently. Read failures are logged only when the debug flag is on.
 */
package process;

import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessLister {

  private static boolean debug = false;

  /**
   * Iterates over the /proc directory to list the running Android app processes.
   *
   * @return A list of the running app processes.
   */
  public static List<AndroidAppProcess> getRunningProcesses() {
    List<AndroidAppProcess> list = new ArrayList<>();
    File procDir = new File("/proc");
    File[] files = procDir.listFiles();
    for (File file : files) {
      if (!file.isDirectory()) {
        continue;
      }
      // Parsing happens before the constructor, so an IOException always comes after a successful
      // parse and the logged pid is the real one.
      int pid = -1;
      try {
        pid = Integer.parseInt(file.getName());
        AndroidAppProcess process = new AndroidAppProcess(pid);
        list.add(process);
      } catch (NumberFormatException ignored) {
      } catch (AndroidAppProcess.NotAndroidAppProcessException error) {
      } catch (IOException e) {
        logDebugError(e, "Error reading from /proc/%d.", pid);
      }
    }
    return list;
  }

  public static void logDebug(String text, Object... args) {
    // With no arguments the text is logged as is, so a literal '%' in it is never read as a format
    // specifier.
    if (debug) Log.d("AndroidProcesses", args.length == 0 ? text : String.format(text, args));
  }

  public static void logDebugError(Throwable error, String text, Object... args) {
    if (debug)
      Log.d("AndroidProcesses", args.length == 0 ? text : String.format(text, args), error);
  }
}
