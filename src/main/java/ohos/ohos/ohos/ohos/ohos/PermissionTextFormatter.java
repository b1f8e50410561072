/*
 * Builds localized permission-list text and prepares dialog windows for a permission prompt.
 * buildSpannablePermissionList styles each permission name with the given typeface and color,
 * picks a string resource by count, and fills its numbered placeholders through
 * formatPlaceholders, which keeps the spans of the inserted text. formatPhonePermissionList does
 * the same for plain strings with String.format and the locale from getLocale.
 * configureDialogWindow removes the title and sets focus flags on a dialog window, clearing one of
 * them once the dialog is shown.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.LocaleList;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.ohos.localability.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionTextFormatter {
    /**
     * Matches positional placeholders such as %1$s or %12$s; group 1 is the 1-based argument
     * number that formatPlaceholders turns into an index.
     */
    public static final Pattern placeholderPattern = Pattern.compile("%([0-9]+)\\$s");

    /**
     * Returns null for an empty list or more than eleven permissions; otherwise fills the template
     * for that exact count, with appName as %1$s and the permissions in list order from %2$s on,
     * since formatPlaceholders maps %n$s to args[n-1].
     */
    public static SpannableStringBuilder buildSpannablePermissionList(Context context, List<String> permissions, SpannableStringBuilder appName, TypefaceSpan textStyle, ForegroundColorSpan color) {
        int permissionCount = permissions.size();
        if (permissionCount > 11) {
            return null;
        }

        List<SpannableStringBuilder> formatedPermissions = new ArrayList<>();
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            SpannableStringBuilder permission = new SpannableStringBuilder(it.next());
            // wrap gives a fresh span object for each region, because one CharacterStyle instance
            // can be attached to only one region of a Spanned; sharing the same object would leave
            // the style only on the last permission it was set on.
            permission.setSpan(CharacterStyle.wrap(textStyle), 0, permission.length(), 33);
            permission.setSpan(CharacterStyle.wrap(color), 0, permission.length(), 33);
            formatedPermissions.add(permission);
        }

        // Reached only for an empty input list, which also keeps a count of zero away from the
        // switch.
        if (formatedPermissions.isEmpty()) {
            return null;
        }

        // Each case passes exactly count + 1 arguments, so a template must not use placeholder
        // numbers above count + 1; for two permissions that means %1$s to %3$s at most.
        switch (permissionCount) {
            case 1:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_1), appName, formatedPermissions.get(0));
            case 2:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_2), appName, formatedPermissions.get(0), formatedPermissions.get(1));
            case 3:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_3), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2));
            case 4:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_4), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3));
            case 5:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_5), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4));
            case 6:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_6), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5));
            case 7:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_7), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5), formatedPermissions.get(6));
            case 8:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_8), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5), formatedPermissions.get(6), formatedPermissions.get(7));
            case 9:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_9), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5), formatedPermissions.get(6), formatedPermissions.get(7), formatedPermissions.get(8));
            case 10:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_10), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5), formatedPermissions.get(6), formatedPermissions.get(7), formatedPermissions.get(8), formatedPermissions.get(9));
            case 11:
                return formatPlaceholders(context.getResources().getString(R.string.permission_list_11), appName, formatedPermissions.get(0), formatedPermissions.get(1), formatedPermissions.get(2), formatedPermissions.get(3), formatedPermissions.get(4), formatedPermissions.get(5), formatedPermissions.get(6), formatedPermissions.get(7), formatedPermissions.get(8), formatedPermissions.get(9), formatedPermissions.get(10));
            default:
                return null;
        }
    }

    /**
     * Replaces each %n$s in text with args[n-1], left to right, in a new builder that keeps the
     * spans of text and of spanned arguments. Example: for "%1$s uses %2$s" with args ("Cam",
     * "camera"), the match at 0..4 becomes "Cam" and search resumes at 3, then %2$s becomes
     * "camera", giving "Cam uses camera".
     */
    public static SpannableStringBuilder formatPlaceholders(CharSequence text, Object... args) {
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        CharSequence replacement;
        int searchStart = 0;
        while (searchStart < spanned.length()) {
            // A new matcher is made on each pass because the previous replacement changed the text
            // the old matcher was reading.
            Matcher matcher = placeholderPattern.matcher(spanned);
            if (!matcher.find(searchStart)) {
                break;
            }
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            // Placeholder numbers are 1-based; %0$s or a number above args.length makes this index
            // throw an out-of-bounds exception.
            Object obj = args[Integer.parseInt(matcher.group(1)) - 1];
            if (obj instanceof SpannableStringBuilder) {
                replacement = (SpannableStringBuilder) obj;
            } else {
                replacement = (CharSequence) obj;
            }
            // Replacing with a Spanned copies its spans into the result, which is how the styled
            // permission names keep their typeface and color.
            spanned.replace(matchStart, matchEnd, replacement);
            // Resuming after the inserted text means a placeholder-like sequence inside an
            // argument is never expanded again.
            searchStart = matchStart + replacement.length();
        }
        return spanned;
    }

    /**
     * Plain-string counterpart for one to five permissions; an empty list or more than five gives
     * null.
     */
    public static String formatPhonePermissionList(Context context, List<String> permissions) {
        int permissionCount = permissions.size();
        if (permissionCount > 5) {
            return null;
        }

        // The chosen locale drives any locale-sensitive conversions inside the format templates.
        Locale locale = getLocale(context);
        if (permissionCount == 1) {
            return String.format(locale, context.getResources().getString(R.string.phone_permission_list_1), new Object[]{permissions.get(0)});
        }
        if (permissionCount == 2) {
            return String.format(locale, context.getResources().getString(R.string.phone_permission_list_2), new Object[]{permissions.get(0), permissions.get(1)});
        }
        if (permissionCount == 3) {
            return String.format(locale, context.getResources().getString(R.string.phone_permission_list_3), new Object[]{permissions.get(0), permissions.get(1), permissions.get(2)});
        }
        if (permissionCount == 4) {
            return String.format(locale, context.getResources().getString(R.string.phone_permission_list_4), new Object[]{permissions.get(0), permissions.get(1), permissions.get(2), permissions.get(3)});
        }
        // Only a count of zero reaches this check, since counts one to four returned above and
        // counts above five returned at the start.
        if (permissionCount != 5) {
            return null;
        }
        return String.format(locale, context.getResources().getString(R.string.phone_permission_list_5), new Object[]{permissions.get(0), permissions.get(1), permissions.get(2), permissions.get(3), permissions.get(4)});
    }

    /**
     * The context is only tested for null: with one, the first entry of the default LocaleList is
     * returned, and without one, Locale.getDefault().
     */
    public static Locale getLocale(Context ctx) {
        if (ctx != null) {
            return LocaleList.getDefault().get(0);
        }
        return Locale.getDefault();
    }

    public static void configureDialogWindow(Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog's content view is installed, so this
            // method must be called before the dialog gets its content or is shown.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Passing the flag as both value and mask sets it without touching any other window
            // flag.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // FLAG_NOT_FOCUSABLE is held only until the dialog is shown and is cleared in the show listener.
            // Setting this listener replaces any show listener set on the dialog earlier.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override // android.content.DialogInterface.OnShowListener
                public void onShow(DialogInterface dialog) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
        }
    }
}
