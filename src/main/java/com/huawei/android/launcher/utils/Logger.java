/*
 * Sends log calls to android.util.Log under one fixed tag, with a set of methods for each level
 * that join message pieces, drop the stack trace of selected exception types, and gate verbose,
 * debug and info output behind static switches. The switches start as true in the first static
 * block. The second static block then overwrites them from three boolean fields of Log read by
 * reflection; Java runs the two blocks in text order, so the reflected values win whenever those
 * reads succeed. Info output also passes on TV builds or once remote diagnostics is enabled, while
 * the warn, err and ii methods print with no gate. Stack helpers turn a few caller frames into one
 * short line.
 */
package com.huawei.android.launcher.utils;

import android.util.Log;

import androidx.annotation.Keep;

import com.huawei.android.os.SystemPropertiesEx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.BindException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.function.Supplier;
import java.util.jar.JarException;

/**
 * Unified log presentation.
 */
@Keep
public class Logger {
    /**
     * All Log calls in this class use this one tag, and isLoggable checks it too.
     */
    private static final String TAG = "HwLauncher";

    /**
     * verbose
     */
    public static final int VERBOSE = 2;

    /**
     * debug
     */
    public static final int DEBUG = 3;

    /**
     * information
     */
    public static final int INFO = 4;

    /**
     * default log length
     */
    private static final int DEFAULT_LOG_LENGTH = 256;

    /**
     * normal exception stack depth
     */
    private static final int DEPTH_NORMAL = 5;

    /**
     * Space
     */
    private static final String SPACE = " ";

    /**
     * is log switch open or not
     */
    public static final boolean IS_LOG_SWITCH_OPEN = true;

    /**
     * is tv
     */
    private static final boolean IS_TV = "tv".equals(SystemPropertiesEx.get("ro.build.characteristics",
            "default"));
    private static final int[] DOMAIN;
    /**
     * Gates both the verbose and the dbg methods; the second static block sets it from the
     * reflected debug fields.
     */
    private static boolean sIsDebugLogEnable;
    /**
     * Gates the info methods through canPrintInfoLog, together with IS_TV and
     * sRemoteDiagnosticsEnable.
     */
    private static boolean sIsInfoLogEnable;
    /**
     * Changed only through setsRemoteDiagnosticsEnable; when true it forces info output on but
     * leaves verbose and dbg as they are.
     */
    private static boolean sRemoteDiagnosticsEnable;

    static {
        sRemoteDiagnosticsEnable = false;
        // These defaults stay in force when the reflective reads in the later static block fail
        // before they assign anything.
        sIsDebugLogEnable = true;
        sIsInfoLogEnable = true;
        DOMAIN = new int[]{
                218105344, 218105600, 218104320, 218104576, 218104832, 218106368
        };
    }

    /**
     * current domain index
     */
    private static int sDomainIndexInfo = 0;

    /**
     * current domain index
     */
    private static int sDomainIndexWarn = 0;

    private Logger() {
    }

    public static void verbose(String str) {
        if (sIsDebugLogEnable) {
            Log.v(TAG, str);
        }
    }

    /**
     * assembleLog joins the two strings with a single space, and no Throwable reaches Log.
     */
    public static void verbose(String message, String throwableMessage) {
        if (sIsDebugLogEnable) {
            Log.v(TAG, assembleLog(message, throwableMessage));
        }
    }

    /**
     * For types picked by isSensitiveException only the message is logged and the trace is
     * dropped; th must be non-null, since that check calls th.getClass().
     */
    public static void verbose(String str, Throwable th) {
        if (sIsDebugLogEnable) {
            if (isSensitiveException(th)) {
                Log.v(TAG, str);
            } else {
                Log.v(TAG, str, th);
            }
        }
    }

    /**
     * appendString joins the pieces, e.g. (th, "load", "failed") logs "load failed".
     */
    public static void verbose(Throwable th, String... message) {
        if (sIsDebugLogEnable) {
            if (isSensitiveException(th)) {
                Log.v(TAG, appendString(message));
            } else {
                Log.v(TAG, appendString(message), th);
            }
        }
    }

    /**
     * Uses the same debug switch as verbose, only at the Log.d level.
     */
    public static void dbg(String message) {
        if (sIsDebugLogEnable) {
            Log.d(TAG, message);
        }
    }

    public static void dbg(String message, String throwableMessage) {
        if (sIsDebugLogEnable) {
            Log.d(TAG, assembleLog(message, throwableMessage));
        }
    }

    public static void dbg(String message, Throwable th) {
        if (sIsDebugLogEnable) {
            if (isSensitiveException(th)) {
                Log.d(TAG, message);
            } else {
                Log.d(TAG, message, th);
            }
        }
    }

    public static void dbg(Throwable th, String... message) {
        if (sIsDebugLogEnable) {
            if (isSensitiveException(th)) {
                Log.d(TAG, appendString(message));
            } else {
                Log.d(TAG, appendString(message), th);
            }
        }
    }

    /**
     * Prints only when canPrintInfoLog is true, that is when the info switch is on, the build is a
     * TV build, or remote diagnostics is enabled.
     */
    public static void info(String message) {
        if (canPrintInfoLog()) {
            Log.i(TAG, message);
        }
    }

    public static void info(String message, String throwableMessage) {
        if (canPrintInfoLog()) {
            Log.i(TAG, assembleLog(message, throwableMessage));
        }
    }

    public static void info(String message, Throwable th) {
        if (canPrintInfoLog()) {
            if (isSensitiveException(th)) {
                Log.i(TAG, message);
            } else {
                Log.i(TAG, message, th);
            }
        }
    }

    public static void info(Throwable th, String... msg) {
        if (canPrintInfoLog()) {
            if (isSensitiveException(th)) {
                Log.i(TAG, appendString(msg));
            } else {
                Log.i(TAG, appendString(msg), th);
            }
        }
    }

    /**
     * Delayed printing of information
     */
    public static void info(Supplier<String> message) {
        // The supplier runs only after the gate passes, so a costly message is never built while
        // info output is off.
        if (canPrintInfoLog()) {
            Log.i(TAG, message.get());
        }
    }

    /**
     * Prints a label followed by a formatted message
     */
    public static void info(String logLable, String logFormat, Object... args) {
        // Formatting happens only when the gate passes; Locale.ROOT keeps numbers the same on
        // every device locale, e.g. ("Load", "%d items", 3) logs "Load 3 items".
        if (canPrintInfoLog()) {
            Log.i(TAG, logLable + SPACE + String.format(Locale.ROOT, logFormat, args));
        }
    }

    /**
     * Prints info log regardless of the info switch
     *
     * @param message info message
     */
    public static void ii(String message) {
        // Unlike info, this skips canPrintInfoLog and prints whatever the switches say.
        Log.i(TAG, message);
    }

    /**
     * Prints info log regardless of the info switch
     *
     * @param message          info message
     * @param infoMessage      info message
     */
    public static void ii(String message, String infoMessage) {
        Log.i(TAG, assembleLog(message, infoMessage));
    }

    /**
     * Prints info log regardless of the info switch
     *
     * @param msg info message
     * @param th  exception
     */
    public static void ii(Throwable th, String... msg) {
        // Filters exceptions the same way as the gated variants.
        if (isSensitiveException(th)) {
            Log.i(TAG, appendString(msg));
        } else {
            Log.i(TAG, appendString(msg), th);
        }
    }

    /**
     * Prints info log regardless of the info switch
     *
     * @param messge logs
     * @param th     exception
     */
    public static void ii(String messge, Throwable th) {
        if (isSensitiveException(th)) {
            Log.i(TAG, messge);
        } else {
            Log.i(TAG, messge, th);
        }
    }

    /**
     * The warn methods have no switch.
     */
    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, String throwableMessage) {
        Log.w(TAG, assembleLog(message, throwableMessage));
    }

    public static void warn(String message, Throwable th) {
        if (isSensitiveException(th)) {
            Log.w(TAG, message);
        } else {
            Log.w(TAG, message, th);
        }
    }

    public static void warn(Throwable th, String... msg) {
        if (isSensitiveException(th)) {
            Log.w(TAG, appendString(msg));
        } else {
            Log.w(TAG, appendString(msg), th);
        }
    }

    /**
     * For a type picked by isSensitiveException the trace is dropped, but the joined message pair
     * is still logged.
     */
    public static void warn(String message, String throwableMessage, Throwable th) {
        if (isSensitiveException(th)) {
            Log.w(TAG, assembleLog(message, throwableMessage));
        } else {
            Log.w(TAG, assembleLog(message, throwableMessage), th);
        }
    }

    /**
     * Prints a label followed by a formatted message
     */
    public static void warn(String logLable, String logFormat, Object... args) {
        // String.format runs on every call because no gate applies, so a format that does not
        // match its arguments throws here.
        Log.w(TAG, logLable + SPACE + String.format(Locale.ROOT, logFormat, args));
    }

    public static void warn(Throwable th) {
        if (isSensitiveException(th)) {
            // For a type picked by isSensitiveException neither its message nor its trace is
            // printed, only this fixed text.
            Log.w(TAG, "Hide Sensitive Exception Log.");
        } else {
            Log.w(TAG, th);
        }
    }

    /**
     * Print the warning log if the condition is satisfied
     *
     * @param message log message
     * @param mark log detail
     * @param condition condition to hit
     */
    public static void warnIf(String message, String mark, boolean condition) {
        // Goes through warn(message, mark), so when condition is true the two strings are joined
        // with one space.
        if (condition) {
            warn(message, mark);
        }
    }

    /**
     * The err methods, like warn, have no switch.
     */
    public static void err(String message) {
        Log.e(TAG, message);
    }

    public static void err(String message, String throwableMessage) {
        Log.e(TAG, assembleLog(message, throwableMessage));
    }

    public static void err(String message, String logFormat, Object... args) {
        Log.e(TAG, message + SPACE + String.format(Locale.ROOT, logFormat, args));
    }

    public static void err(String mark, Throwable th) {
        if (isSensitiveException(th)) {
            Log.e(TAG, mark);
        } else {
            Log.e(TAG, mark, th);
        }
    }

    public static void err(String message, String throwableMessage, Throwable th) {
        if (isSensitiveException(th)) {
            // The trace is dropped but the exception's simple class name is added, e.g. ("load",
            // "failed", new IllegalStateException()) logs "load failed IllegalStateException".
            Log.e(TAG, assembleLog(message, throwableMessage + SPACE + th.getClass().getSimpleName()));
        } else {
            Log.e(TAG, assembleLog(message, throwableMessage), th);
        }
    }

    private static String appendString(String... logs) {
        // Each piece is followed by a space and the result is trimmed, so ("a", "b") gives "a b",
        // no pieces give "", and a null piece shows as "null".
        StringBuilder sb = new StringBuilder(DEFAULT_LOG_LENGTH);
        for (String log : logs) {
            sb.append(log).append(SPACE);
        }
        return sb.toString().trim();
    }

    /**
     * Checks to see whether or not a log for the specified tag is loggable at the specified level.
     *
     * @param level int
     * @return result
     */
    public static boolean isLoggable(int level) {
        // Asks the platform about TAG at the given level; the debug and info switches play no part
        // here.
        return Log.isLoggable(TAG, level);
    }

    private static String assembleLog(String userLog, String detail) {
        // Keeps a single space between the parts: ("a ", "b") and ("a", "b") both give "a b",
        // while a null userLog becomes "null b" through string concatenation.
        if (userLog != null && userLog.endsWith(SPACE)) {
            return userLog + detail;
        } else {
            return userLog + SPACE + detail;
        }
    }

    /**
     * Sensitive exception filter
     */
    private static boolean isSensitiveException(Throwable th) {
        // Each instanceof test also matches subclasses; a null th fails all of them until the
        // class-name test, where getClass() throws NullPointerException.
        if (th instanceof FileNotFoundException) {
            return true;
        }

        if (th instanceof JarException) {
            return true;
        }

        if (th instanceof MissingResourceException) {
            return true;
        }

        // Compared by exact class name rather than instanceof, so subclasses of this type do not
        // match.
        if ("java.security.acl.NotOwnerException".equals(th.getClass().getName())) {
            return true;
        }

        if (th instanceof ConcurrentModificationException) {
            return true;
        }

        if (th instanceof BindException) {
            return true;
        }

        if (th instanceof OutOfMemoryError) {
            return true;
        }

        if (th instanceof StackOverflowError) {
            return true;
        }

        if (th instanceof SQLException) {
            return true;
        }

        if (th instanceof SecurityException) {
            return true;
        }

        if (th instanceof IllegalStateException) {
            return true;
        }

        return false;
    }

    /**
     * Obtains the stack information of the current call, limited to the normal depth
     *
     * @return String
     */
    public static String getStackTraceStringNormal() {
        // The top frame of the new Throwable is this method, which getStackTraceString skips, so
        // the result starts at the caller.
        return getStackTraceString(new Throwable(), DEPTH_NORMAL);
    }

    /**
     * Obtains the stack information of the throwable, limited to the normal depth
     * Null returns empty
     *
     * @param th Throwable
     * @return String
     */
    public static String getStackTraceStringNormal(Throwable th) {
        // A null throwable gives an empty string instead of a trace.
        if (th == null) {
            return "";
        }

        return getStackTraceString(th, DEPTH_NORMAL);
    }

    private static String getStackTraceString(Throwable th, int depth) {
        try (StringWriter sw = new StringWriter();
             PrintWriter pw = new PrintWriter(sw)) {
            // skip(1) drops the top frame and limit(depth) keeps at most depth frames after it,
            // all printed on one line.
            Arrays.stream(th.getStackTrace()).skip(1).limit(depth).map(Logger::toStackTraceElementString)
                    .forEach(pw::print);
            pw.println();
            return sw.toString();
        } catch (IOException ex) {
            // StringWriter.close declares IOException, so try-with-resources needs this catch; an
            // empty string is returned in that case.
            Log.e(TAG, "getStackTraceString error");
            return "";
        }
    }

    private static String toStackTraceElementString(StackTraceElement ste) {
        String className = ste.getClassName();
        return className.substring(className.lastIndexOf(".") + 1) + "." + ste.getMethodName()
                + "#" + ste.getLineNumber() + " ";
    }

    private static boolean canPrintInfoLog() {
        // TV builds and remote diagnostics force info output even while the info switch is off.
        return sIsInfoLogEnable || IS_TV || sRemoteDiagnosticsEnable;
    }

    public static boolean isHwDebugEnable() {
        return sIsDebugLogEnable;
    }

    public static boolean isHwInfoEnable() {
        return sIsInfoLogEnable;
    }

    public static void setsRemoteDiagnosticsEnable(boolean sRemoteDiagnosticsEnable) {
        // Changes only the info methods, through canPrintInfoLog.
        Logger.sRemoteDiagnosticsEnable = sRemoteDiagnosticsEnable;
    }

    static {
        try {
            // getField throws NoSuchFieldException when Log lacks one of these public fields, and
            // the last catch takes it; all three lookups run before any switch is set, so a
            // missing field leaves both defaults true.
            Field fieldHwLog = Log.class.getField("HWLog");
            Field fieldHwModuleLog = Log.class.getField("HWModuleLog");
            Field fieldHwInfo = Log.class.getField("HWINFO");
            sIsDebugLogEnable = fieldHwLog.getBoolean(null);
            // If this read throws, the debug switch has already been replaced on the line above
            // while the info switch keeps its default.
            sIsInfoLogEnable = fieldHwInfo.getBoolean(null);
            boolean moduleLog = fieldHwModuleLog.getBoolean(null);
            // Module logging can only turn a switch on, when Log.isLoggable allows that level for
            // TAG, and never turns one off.
            sIsDebugLogEnable = sIsDebugLogEnable || (moduleLog && Log.isLoggable(TAG, Log.DEBUG));
            sIsInfoLogEnable = sIsInfoLogEnable || (moduleLog && Log.isLoggable(TAG, Log.INFO));
            // Goes through info, so it appears only if canPrintInfoLog passes with the switch just
            // computed.
            Logger.info(" sHwDebug:" + sIsDebugLogEnable + " ; sHwInfo:" + sIsInfoLogEnable
                    + " ; hwModuleLog:" + moduleLog);
        } catch (IllegalAccessException e1) {
            Logger.info("Logger.init has occur IllegalAccessException");
        } catch (IllegalArgumentException e2) {
            Logger.info("Logger.init has occur IllegalArgumentException");
        } catch (Exception ex) {
            Logger.info("Logger.init has occur other Exception");
        }
    }

}
