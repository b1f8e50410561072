/*
 * Copies a system widget provider and adds the grid cells its widget takes. The provider is
 * written to a parcel and read back through the superclass's parcel constructor. The launcher then
 * gives the default span and the smallest resizable span, and the smallest is clamped so it never
 * exceeds the default on either axis.
 */
package com.huawei.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Parcel;
import android.os.UserHandle;

import com.huawei.android.launcher.layout.model.Spans;

/**
 * A widget provider with the cells its widget takes on the home screen's grid, by default and at
 * its smallest.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    private final int mSpanX;
    private final int mSpanY;
    private final int mMinSpanX;
    private final int mMinSpanY;

    /**
     * The parcel copy is made as the argument, so it is filled before the private constructor
     * hands it to super, which Java requires to run first.
     */
    public LauncherAppWidgetProviderInfo(Launcher launcher, AppWidgetProviderInfo info) {
        this(launcher, info, copy(info));
    }

    private LauncherAppWidgetProviderInfo(Launcher launcher, AppWidgetProviderInfo info,
            Parcel parcel) {
        super(parcel);
        // The parcel is needed only by super's read, so it goes back to the pool right after.
        parcel.recycle();
        Spans spans = launcher.getSpanForWidget(info);
        Spans minSpans = launcher.getMinResizeSpanForWidget(info);
        mSpanX = spans.getSpanX();
        mSpanY = spans.getSpanY();
        // For example, a default span of 4 by 2 and a minimum of 2 by 3 give a minimum of 2 by 2.
        mMinSpanX = Math.min(mSpanX, minSpans.getSpanX());
        mMinSpanY = Math.min(mSpanY, minSpans.getSpanY());
    }

    private static Parcel copy(AppWidgetProviderInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start so the superclass reads from the first byte written.
        parcel.setDataPosition(0);
        return parcel;
    }

    public UserHandle getUser() {
        return getProfile();
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public int getMinSpanX() {
        return mMinSpanX;
    }

    public int getMinSpanY() {
        return mMinSpanY;
    }
}
