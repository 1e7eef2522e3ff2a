/*
 * Runs a shell command through the b_2.a_2 builder chain and republishes its output as objects
 * handed to c_2.c().j. create() picks "su" or "sh" as the shell, fills a Builder and returns a
 * command that does nothing yet. run() passes the command, timeout, listeners, handler and shell
 * path to the chain and keeps what it returns as job, which cancel() later uses. Each output line
 * becomes a LineEvent flagged by stream, and completion becomes an ExitEvent.
 */
package app.shell2;

import android.os.Handler;

import java.util.List;

import app.core.AppContext;
import app.report.b_2;
import zp.c_2;

public class RootCommand implements Runnable {

    /**
     * Read by both line listeners, which copy it into each LineEvent's token field.
     */
    final int timeout;

    private final Handler handler;
    private final String[] command;
    private final String shellPath;
    private final b_2.f_2 finishListener = new b_2.f_2() {
        @Override
        public void a(int returnCode, int event, List<String> lines) {
            // The event value from the finish callback becomes the ExitEvent's token.
            c_2.c().j(new ExitEvent(returnCode, event, lines));
        }
    };
    private final b_2.e_2 stdoutListener = new b_2.e_2() {
        @Override
        public void a(String line) {
            // Stdout lines have isError false, and stderr lines below have isError true.
            c_2.c().j(new LineEvent(line, false, timeout));
        }

        @Override
        public void b(int error, int event) {

        }
    };
    private final b_2.e_2 stderrListener = new b_2.e_2() {

        @Override
        public void a(String line) {
            c_2.c().j(new LineEvent(line, true, timeout));
        }

        @Override
        public void b(int error, int event) {
        }
    };
    private b_2.d_2 job;

    /**
     * runAsRoot only chooses the shell name, "su" when true and "sh" otherwise. The handler always
     * comes from AppContext.
     */
    public static RootCommand create(boolean runAsRoot, int timeout, String... command) {
        Builder builder = new Builder();
        builder.handler(AppContext.getHandler());
        builder.shellPath(runAsRoot ? "su" : "sh");
        builder.timeout(timeout);
        builder.command(command);
        return builder.build();
    }

    public void cancel() {
        // Before run() has been called, job is null and cancel() does nothing.
        if (job != null) {
            job.h();
        }
    }

    @Override
    public void run() {
        b_2.a_2 builder = new b_2.a_2();
        // job is reassigned on every run(), so cancel() reaches only the most recent one.
        job = builder
                .j(command, timeout, finishListener)
                .p(stdoutListener)
                .o(stderrListener)
                .n(handler)
                .r(true)
                .q(shellPath)
                .l();
    }

    /**
     * The command array is kept by reference, so the varargs array passed to create() is the one
     * used by run().
     */
    private RootCommand(Builder builder) {
        handler = builder.handler;
        command = builder.command;
        shellPath = builder.shellPath;
        timeout = builder.timeout;
    }

    public static final class ExitEvent {
        public final int exitCode;
        public final int token;
        public final List<String> lines;

        public ExitEvent(int exitCode, int token, List<String> lines) {
            this.lines = lines;
            this.token = token;
            this.exitCode = exitCode;
        }
    }

    public static final class LineEvent {
        public final String line;
        public final boolean isError;
        public final int token;

        public LineEvent(String line, boolean isError, int token) {
            this.line = line;
            this.isError = isError;
            this.token = token;
        }
    }

    /**
     * The constructor is package-private, so outside this package create() is the way to get a
     * RootCommand. build() checks nothing, so any field not set stays null or 0.
     */
    public static final class Builder {

        Handler handler;
        String shellPath;
        int timeout;
        String[] command;

        Builder() {
        }

        public RootCommand build() {
            return new RootCommand(this);
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder command(String... command) {
            this.command = command;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder shellPath(String shellPath) {
            this.shellPath = shellPath;
            return this;
        }
    }
}
