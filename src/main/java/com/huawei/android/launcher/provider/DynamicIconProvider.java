/*
 * Content provider that answers the getDynamicIconRes call with three calendar icon colors read
 * from the current theme, and hands every other method name to the base provider.
 */
package com.huawei.android.launcher.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.Themes;

public class DynamicIconProvider extends BaseContentProvider {
    private static final String TAG = "DynamicIconProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, "call method = " + method + " arg = " + arg + " extras = " + extras);
        // A null method gets an empty Bundle, so it never reaches the string comparison or the
        // base class.
        if (method == null) {
            return new Bundle();
        }

        if (method.equals("getDynamicIconRes")) {
            return getDynamicIconRes();
        } else {
            return super.call(method, arg, extras);
        }
    }

    private Bundle getDynamicIconRes() {
        Bundle bundle = new Bundle();
        Context context = getContext();
        if (context == null || context.getResources() == null) {
            return bundle;
        }
        Drawable background = Themes.getCalendarBackground(context);
        if (background == null) {
            Logger.info(TAG, "background is null!");
        }
        int[] calendarIconColors = Themes.getCalendarIconColors(context, background);
        // The colors are read by fixed index 0, 1 and 2 as shadow, body and date, so a shorter
        // array yields an empty Bundle instead of an index error; a null background is only logged
        // and still passed on.
        if (calendarIconColors.length < 3) {
            Logger.info(TAG, "getDynamicIconRes calendarIconColors is less 3");
            return bundle;
        }
        bundle.putInt("calendar_dynamic_shadow", calendarIconColors[0]);
        bundle.putInt("calendar_dynamic", calendarIconColors[1]);
        bundle.putInt("calendar_dynamic_date", calendarIconColors[2]);
        return bundle;
    }
}
