/*
 * Stand-in for HarmonyOS ohos.hiviewdfx.HiLog: writes to android.util.Log under the label's tag.
 * Format specifiers may carry a {public} or {private} mark, as in "%{public}d"; a private argument
 * is printed as "<private>".
 */
package ohos.hiviewdfx;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each specifier except %% takes the next argument. A specifier with no argument left is printed
 * as written, and one that String.format rejects prints the argument itself. Unmarked specifiers
 * print in full here, whereas HarmonyOS HiLog treats them as private. The label's type and domain
 * are ignored.
 */
public final class HiLog {
    private static final Pattern SPECIFIER =
            Pattern.compile("%(\\{(public|private)\\})?([-#+ 0,(]*\\d*(?:\\.\\d+)?[a-zA-Z%])");

    private HiLog() {
    }

    public static int debug(HiLogLabel label, String format, Object... args) {
        return print(Log.DEBUG, label, format, args);
    }

    public static int info(HiLogLabel label, String format, Object... args) {
        return print(Log.INFO, label, format, args);
    }

    public static int warn(HiLogLabel label, String format, Object... args) {
        return print(Log.WARN, label, format, args);
    }

    public static int error(HiLogLabel label, String format, Object... args) {
        return print(Log.ERROR, label, format, args);
    }

    private static int print(int priority, HiLogLabel label, String format, Object... args) {
        return Log.println(priority, label == null ? "HiLog" : label.tag, format(format, args));
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = SPECIFIER.matcher(format);
        int last = 0;
        int argIndex = 0;
        while (matcher.find()) {
            out.append(format, last, matcher.start());
            last = matcher.end();
            String conversion = matcher.group(3);
            if ("%".equals(conversion)) {
                out.append('%');
                continue;
            }
            if (args == null || argIndex >= args.length) {
                out.append(matcher.group());
                continue;
            }
            Object arg = args[argIndex++];
            if ("private".equals(matcher.group(2))) {
                out.append("<private>");
                continue;
            }
            try {
                out.append(String.format(Locale.ROOT, "%" + conversion, arg));
            } catch (IllegalFormatException e) {
                out.append(arg);
            }
        }
        out.append(format.substring(last));
        return out.toString();
    }
}
