/*
 * Records each uncaught exception as a text report, appends it to an error log file, sends it to
 * AppLogger, and then passes the crash on to the handler that was the default before. install
 * builds the logger and makes it the process default. The constructor reads the package version
 * and captures the earlier handler. uncaughtException builds the report with appendStackTrace and
 * stores it with writeToFile. Reports are written only while external storage is mounted, but the
 * earlier handler is called every time.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogger implements Thread.UncaughtExceptionHandler  {

    private final DateFormat dateFormat = new SimpleDateFormat(
            "dd.MM.yy HH:mm");
    /**
     * These stay "0" and 0 when the package lookup fails, so the report still has a version line.
     */
    private String versionName = "0";
    private int versionCode = 0;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashLogger(Context context, boolean catchDefaultHandler) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The old default is read before install replaces it, because the argument of
        // setDefaultUncaughtExceptionHandler is evaluated first. Calling install twice would chain
        // two loggers and write each report twice.
        defaultHandler = catchDefaultHandler ? Thread.getDefaultUncaughtExceptionHandler() : null;
    }

    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(create(context));
    }

    static CrashLogger create(Context context) {
        return new CrashLogger(context, true);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String state = Environment.getExternalStorageState();
        Date now = new Date(System.currentTimeMillis());

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            StringBuilder report = new StringBuilder();
            // Three newlines separate this report from earlier ones in the same file.
            report.append("\n\n\n")
                    .append(dateFormat.format(now))
                    .append("\n")
                    .append(String.format("Version: %s (%d)\n",
                            versionName, versionCode))
                    .append(t.toString())
                    .append("\n");

            appendStackTrace(e, report);

            writeToFile(report.toString());
            AppLogger.logError(report.toString(), e);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public static void writeToFile(String text) {
        File file = new File(StoragePaths.getErrorLogPath());
        File path = file.getParentFile();
        // Creates missing parent folders; if that fails, nothing is written.
        boolean exists = path.isDirectory();
        if (!exists)
            exists = path.mkdirs();

        if (exists) {
            FileWriter writer = null;
            try {
                // true opens the file for appending, so reports pile up; write and close errors
                // are ignored.
                writer = new FileWriter(file, true);
                writer.write(text);
            } catch (IOException ignore) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    public static void appendStackTrace(Throwable e, StringBuilder result) {
        if(e == null)
            return;

        StackTraceElement[] stack = e.getStackTrace();
        result.append("Exception: ").append(e.getClass().getName())
                .append("\n")
                .append("Message: ").append(e.getMessage())
                .append("\nStacktrace:\n");
        for (StackTraceElement el : stack) {
            result.append("at ").append(el.toString())
                    .append(String.format("(line: %s)", String.valueOf(el.getLineNumber())))
                    .append("\n");
        }
        // Each cause gets its own Exception/Message/Stacktrace block after the one that wrapped
        // it, and a null cause ends the recursion.
        appendStackTrace(e.getCause(), result);
    }
}
