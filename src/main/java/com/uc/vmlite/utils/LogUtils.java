/*
 * Sends every log call through the static methods of the nested Logger, so its static state is the
 * only state involved. Each public method ends in write, which resolves the tag, prints to logcat
 * when console is set, and hands the line to writeFile when a path is set and the file level
 * admits the priority. writeFile opens, rotates and prunes log files under the class lock.
 * Builder.build replaces all settings under the same lock and closes any open file, so the next
 * message goes to a fresh file with the new settings.
 */
package com.uc.vmlite.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. {@link Logger} prints to logcat (when the console is on) and appends to a log
 * file under the path given to its {@link Logger.Builder}; debug, info and log messages pass only
 * in debug mode, warnings and errors always.
 */
public class LogUtils {

    /** How much goes to the log file: NONE writes nothing, FULL every level. */
    public enum LogLevel {
        /**
         * fileAccepts names each level except NONE, which falls to its default branch and rejects
         * everything.
         */
        NONE, ERROR, WARN, INFO, FULL
    }

    /**
     * These statics forward to Logger, so the debugEnabled gate also applies to the debug, info
     * and log calls made here.
     */
    public static void debug(String msg) {
        Logger.debug(msg);
    }

    public static void debug(Object tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(Object tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void log(Object tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void error(Throwable e, String msg) {
        // An empty args array makes format keep msg as it is, so a '%' in it needs no escaping.
        Logger.error(e, msg, new Object[0]);
    }

    public static void error(Object tag, String msg) {
        Logger.error(tag, msg);
    }

    public static class Logger {
        private static final String DEFAULT_TAG = "VMLite";
        /**
         * 1 MiB, checked before each write, so a file can pass it by up to one message before the
         * next message opens a new file.
         */
        private static final long MAX_FILE_SIZE = 1024 * 1024;

        /** Debug mode: debug, info and log messages pass only while this is set. */
        public static boolean debugEnabled = false;
        /**
         * enabled and DEBUG are set together with debugEnabled by build; the gates in this class
         * read only debugEnabled.
         */
        public static boolean enabled = false;
        public static boolean DEBUG = false;

        /**
         * console starts on, but Builder's console defaults to false, so any build without
         * setConsole(true) turns logcat output off.
         */
        private static boolean console = true;
        private static LogLevel level = LogLevel.FULL;
        /**
         * Null until a build supplies a path; while it is null nothing goes to a file.
         */
        private static String path;
        private static int maxFiles = 1;
        private static Writer writer;
        private static File currentFile;

        public static void d(String msg) {
            debug(DEFAULT_TAG, msg);
        }

        public static void d(Object tag, String msg) {
            debug(tag, msg);
        }

        public static void debug(String msg) {
            debug(DEFAULT_TAG, msg);
        }

        public static void debug(String msg, Throwable e) {
            debug(DEFAULT_TAG, msg + '\n' + Log.getStackTraceString(e));
        }

        public static void debug(Object tag, String msg) {
            if (debugEnabled) {
                write(Log.DEBUG, tag, msg);
            }
        }

        public static void info(Object tag, String msg) {
            if (debugEnabled) {
                write(Log.INFO, tag, msg);
            }
        }

        public static void log(String msg) {
            debug(DEFAULT_TAG, msg);
        }

        public static void log(Object tag, String msg) {
            debug(tag, msg);
        }

        /**
         * Even with a throwable, this goes through debug and is dropped when debugEnabled is off,
         * unlike the error overloads.
         */
        public static void log(Object tag, String msg, Throwable e, Object... args) {
            debug(tag, format(msg, args) + '\n' + Log.getStackTraceString(e));
        }

        public static void logDebug(Object tag, String msg) {
            debug(tag, msg);
        }

        public static void w(Object tag, String msg) {
            warn(tag, msg);
        }

        public static void warn(Object tag, String msg) {
            write(Log.WARN, tag, msg);
        }

        /** The message is a format when args are given, as in String.format. */
        public static void error(String msg, Object... args) {
            // With args, a pattern that does not match them makes String.format throw to the
            // caller.
            write(Log.ERROR, DEFAULT_TAG, format(msg, args));
        }

        public static void error(Object tag, String msg) {
            write(Log.ERROR, tag, msg);
        }

        public static void error(Object tag, String msg, Throwable e) {
            write(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(e));
        }

        public static void error(Throwable e, String msg, Object... args) {
            error(DEFAULT_TAG, format(msg, args), e);
        }

        public static void error(Object tag, String msg, Throwable e, Object... args) {
            error(tag, format(msg, args), e);
        }

        public static void error(Object tag, Throwable e, String msg, Object... args) {
            error(tag, format(msg, args), e);
        }

        public static void logError(Object tag, String msg, Throwable e) {
            error(tag, msg, e);
        }

        public static void logError(Object tag, Throwable e, String msg) {
            error(tag, msg, e);
        }

        private static String format(String msg, Object... args) {
            if (msg == null) {
                return "";
            }
            // Locale.US keeps ASCII digits and '.' decimals whatever the device locale: %.1f of
            // 1.5 gives "1.5", never "1,5".
            return args == null || args.length == 0 ? msg : String.format(Locale.US, msg, args);
        }

        private static String tagOf(Object tag) {
            // A non-empty String is used as it is; null or an empty String gives the default tag;
            // any other object gives its class's simple name, e.g. an activity passing this is
            // tagged with its class name.
            if (tag instanceof String && !TextUtils.isEmpty((String) tag)) {
                return (String) tag;
            }
            return tag == null || tag instanceof String ? DEFAULT_TAG : tag.getClass().getSimpleName();
        }

        private static boolean fileAccepts(int priority) {
            // Android priorities rise from DEBUG 3 to INFO 4, WARN 5 and ERROR 6: at level WARN, a
            // warning (5) or an error (6) passes and an info (4) does not.
            switch (level) {
                case FULL:
                    return true;
                case INFO:
                    return priority >= Log.INFO;
                case WARN:
                    return priority >= Log.WARN;
                case ERROR:
                    return priority >= Log.ERROR;
                default:
                    return false;
            }
        }

        private static void write(int priority, Object tagSource, String msg) {
            String tag = tagOf(tagSource);
            String text = msg == null ? "" : msg;
            // logcat output does not depend on level, which filters the file only.
            if (console) {
                Log.println(priority, tag, text);
            }
            if (path != null && fileAccepts(priority)) {
                writeFile(tag, text);
            }
        }

        private static synchronized void writeFile(String tag, String msg) {
            try {
                // A null writer means no file is open yet, or the last one was closed by an error
                // or a build; either way a fresh file is opened rather than the old one reopened.
                if (writer == null || currentFile.length() > MAX_FILE_SIZE) {
                    openFile();
                }
                // Each line reads time, tag, a colon and the message, with the time in the
                // device's default time zone.
                String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + tag + ": " + msg + "\n");
                // Flushing each message keeps the file current if the process dies.
                writer.flush();
            } catch (IOException e) {
                // A failure to open or write drops this message and closes the writer, so the next
                // message tries a new file.
                close();
            }
        }

        /**
         * Starts a new file, named by its start time, and deletes the oldest ones beyond
         * maxFiles.
         */
        private static void openFile() throws IOException {
            // The old writer is closed first, so at most one file is open at a time.
            close();
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + path);
            }
            // Names are millisecond times of equal digit count, so sorting by name orders the
            // files from oldest to newest.
            currentFile = new File(dir, System.currentTimeMillis() + ".log");
            writer = new FileWriter(currentFile, true);
            File[] files = dir.listFiles();
            // Every file in the directory counts, the one just created included: with maxFiles 3
            // and 5 files present, the 2 oldest are deleted and the newest 3 remain.
            if (files != null && files.length > maxFiles) {
                Arrays.sort(files);
                for (int i = 0; i < files.length - maxFiles; i++) {
                    files[i].delete();
                }
            }
        }

        /** Closes the log file; the next message opens a new one. */
        public static synchronized void close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
                // A null writer is what makes writeFile open a new file; currentFile still points
                // at the old one until then.
                writer = null;
            }
        }

        public static class Builder {
            private boolean debug;
            private String path;
            /**
             * These defaults match Logger's, except console, which is false here.
             */
            private int maxFiles = 1;
            private LogLevel level = LogLevel.FULL;
            private boolean console;

            public Builder setDebug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public Builder setPath(String path) {
                this.path = path;
                return this;
            }

            public Builder setMaxFiles(int maxFiles) {
                this.maxFiles = maxFiles;
                return this;
            }

            public Builder setLevel(LogLevel level) {
                this.level = level;
                return this;
            }

            public Builder setConsole(boolean console) {
                this.console = console;
                return this;
            }

            /** Applies the settings to the Logger. */
            public void build() {
                synchronized (Logger.class) {
                    // Closing first means a changed path takes effect with a new file on the next
                    // message.
                    close();
                    // One debug flag sets all three debug fields.
                    debugEnabled = enabled = DEBUG = debug;
                    Logger.path = path;
                    // A maxFiles below 1 becomes 1, so pruning always keeps the file being
                    // written.
                    Logger.maxFiles = Math.max(1, maxFiles);
                    Logger.level = level;
                    Logger.console = console;
                }
            }
        }
    }
}
