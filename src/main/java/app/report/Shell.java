/*
 * Runs commands through an sh or su process. run writes every command plus exit to the process's
 * stdin, reads stdout on the calling thread while a helper thread drains stderr, and returns both
 * lists with the exit code in a ValidationResult. SH and SU wrap run for each shell, and SU also
 * checks for su and reads its version. ShellSession keeps one process open and marks the end of
 * each command's output with a marker echoed to both streams, so execute calls must not overlap;
 * its synchronized modifier ensures that.
 */
package app.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs commands in a shell ("sh") or a root shell ("su") and collects their output.
 */
public class Shell {

  /**
   * Starts the shell, writes the commands to its input, and waits for it to exit.
   *
   * @return stdout lines, stderr lines and the exit code (-1 if the shell can't be started)
   */
  @NonNull
  public static ValidationResult run(@NonNull String shell, @NonNull String... commands) {
    List<String> lines = new ArrayList<>();
    // Synchronized because the stderr thread adds to it while this thread may also add an error
    // message.
    List<String> notes = Collections.synchronizedList(new ArrayList<String>());
    Process process;
    try {
      process = new ProcessBuilder(shell).start();
    } catch (IOException e) {
      notes.add(String.valueOf(e.getMessage()));
      return new ValidationResult(lines, notes, -1);
    }
    // Stderr is drained on its own thread, so a shell that fills that pipe can't stall while this
    // thread waits on stdout.
    Thread errReader = readLines(process.getErrorStream(), notes);
    try {
      OutputStream in = process.getOutputStream();
      for (String command : commands) {
        in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
      }
      // The trailing exit, and closing stdin after it, make the shell end after the last command,
      // so the stdout loop below reaches end of stream.
      in.write("exit\n".getBytes(StandardCharsets.UTF_8));
      in.close();
    } catch (IOException e) {
      // the shell ended early; its output and exit code tell why
    }
    try {
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
      String line;
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
      // Joined before waitFor, so every stderr line is in notes when the result is built.
      errReader.join();
      return new ValidationResult(lines, notes, process.waitFor());
    } catch (IOException | InterruptedException e) {
      // On a read error or interruption the process is killed, and -1 marks the result as having
      // no real exit code.
      process.destroy();
      notes.add(String.valueOf(e.getMessage()));
      return new ValidationResult(lines, notes, -1);
    }
  }

  private static Thread readLines(final InputStream stream, final Collection<String> out) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          BufferedReader reader = new BufferedReader(
              new InputStreamReader(stream, StandardCharsets.UTF_8));
          String line;
          while ((line = reader.readLine()) != null) {
            out.add(line);
          }
        } catch (IOException ignored) {
          // stream closed
        }
      }
    });
    thread.start();
    return thread;
  }

  /** The normal shell. */
  public static class SH {

    @NonNull
    public static ValidationResult run(@NonNull String... commands) {
      return Shell.run("sh", commands);
    }
  }

  /** The root shell. */
  public static class SU {

    @NonNull
    public static ValidationResult run(@NonNull String... commands) {
      return Shell.run("su", commands);
    }

    /**
     * @return true if su runs commands
     */
    public static boolean available() {
      // Runs id through su and reports whether that result isOk.
      return run("id").isOk();
    }

    /**
     * @param internal true for the internal version number ("su -V"), false for the version name
     *                 ("su -v")
     * @return the version, or null if su gave none
     */
    @Nullable
    public static String version(boolean internal) {
      // Run through sh rather than su, so the su binary itself is invoked with the version flag.
      ValidationResult result = SH.run(internal ? "su -V" : "su -v");
      // Only the first stdout line, trimmed, is taken, and only when it is not blank.
      if (result.isOk() && !result.lines.isEmpty() && !result.lines.get(0).trim().isEmpty()) {
        return result.lines.get(0).trim();
      }
      return null;
    }
  }

  /**
   * A shell kept open for several commands, each run to its end by {@link #execute(String)}.
   */
  public static class ShellSession {

    private static final String MARKER = "--SHELL-SESSION-END--";

    private final Process process;
    private final OutputStream in;
    private final BufferedReader out;
    private final BlockingQueue<String> err = new LinkedBlockingQueue<>();

    /**
     * Package-private, so sessions are made through Builder.
     */
    ShellSession(String shell) throws IOException {
      process = new ProcessBuilder(shell).start();
      in = process.getOutputStream();
      out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
      // The stderr reader feeds a blocking queue that execute drains up to its marker line.
      readLines(process.getErrorStream(), err);
    }

    /**
     * Runs one command and waits for it to finish.
     *
     * @throws IOException if the shell has ended
     */
    @NonNull
    public synchronized ValidationResult execute(@NonNull String command) throws IOException {
      // After the command, the marker is echoed to stdout followed by $?, the command's exit
      // status, and on its own to stderr; an exit status of 1 yields the stdout line
      // "--SHELL-SESSION-END-- 1".
      in.write((command + "\necho " + MARKER + " $?\necho " + MARKER + " >&2\n")
          .getBytes(StandardCharsets.UTF_8));
      in.flush();
      List<String> lines = new ArrayList<>();
      String line;
      while ((line = out.readLine()) != null) {
        int marker = line.indexOf(MARKER);
        if (marker != -1) {
          // Output without a final newline leaves text before the marker on the same line, and
          // that text is kept as an output line.
          if (marker > 0) {
            lines.add(line.substring(0, marker));
          }
          List<String> notes = new ArrayList<>();
          try {
            String note;
            // Stderr lines are taken, blocking, until the one ending in the marker, which keeps
            // this command's errors apart from those of the next command.
            while (!(note = err.take()).endsWith(MARKER)) {
              notes.add(note);
            }
          } catch (InterruptedException e) {
            throw new IOException(e);
          }
          // The text after the marker is the exit status: " 1" trims and parses to 1.
          int code = Integer.parseInt(line.substring(marker + MARKER.length()).trim());
          return new ValidationResult(lines, notes, code);
        }
        lines.add(line);
      }
      // Stdout ending before any marker means the shell exited, for instance because the command
      // was exit.
      throw new IOException("The shell has ended");
    }

    /** Lets the shell end once the command running in it (if any) has finished. */
    public void close() {
      try {
        // The exit is queued behind any command still running, so the shell ends only once that
        // command finishes.
        in.write("exit\n".getBytes(StandardCharsets.UTF_8));
        in.close();
      } catch (IOException ignored) {
        // already ended
      }
    }

    public static class Builder {

      /**
       * Defaults to the normal shell; asRoot switches to su.
       */
      private String shell = "sh";

      public Builder asRoot() {
        shell = "su";
        return this;
      }

      /**
       * @throws IOException if the shell can't be started
       */
      public ShellSession build() throws IOException {
        return new ShellSession(shell);
      }
    }
  }
}
