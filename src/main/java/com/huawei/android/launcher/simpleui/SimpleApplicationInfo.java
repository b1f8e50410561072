/*
 * Describes one app on the simple launcher: its launch component, launch intent, install time and
 * flags. It is built either from a resolved launcher activity, which fills title and icon through
 * SimpleIconCache, or from a database row, where the component is taken from the stored intent.
 * The icon is loaded lazily on first request.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleApplicationInfo extends SimpleItemInfo {

    /**
     * The launch component of the application.
     */
    public ComponentName componentName;

    public boolean isPresetApp = false;
    public boolean isNormalHome = false;

    public long firstInstallTime;
    public int mSortFactor = -1;

    public SimpleApplicationInfo() {

    }

    public SimpleApplicationInfo(PackageManager pm, ResolveInfo info, SimpleIconCache iconCache,
                                 HashMap<Object, CharSequence> labelCache) {
        String packageName = info.activityInfo.applicationInfo.packageName;
        // componentName and the intent's component are equal but separate objects.
        componentName = new ComponentName(packageName, info.activityInfo.name);

        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        iconCache.getTitleAndIcon(this, info, labelCache);

        // Falls back to 0 when the package manager returns no package info.
        firstInstallTime = PackageManagerHelper.getPackageInfo(pm, packageName, 0)
                                .map(pi -> pi.firstInstallTime)
                                .orElse(0L);

        // The SimpleFolder activity is flagged isNormalHome and given Long.MAX_VALUE, above any
        // real install time; updatePackage's no-activity branch keeps such entries.
        if (SimpleFolder.CLASS_NAME.equals(info.activityInfo.name)) {
           isNormalHome = true;
           firstInstallTime = Long.MAX_VALUE;
        }
    }

    public Bitmap getIcon(SimpleIconCache iconCache) {
        // Loads only once; with a null cache the icon stays null and null is returned.
        if (mIcon == null) {
            updateIcon(iconCache);
        }

        return mIcon;
    }

    public void updateIcon(SimpleIconCache iconCache) {
        if (iconCache == null) {
            return;
        }

        mIcon = iconCache.getIcon(intent);
        iconCache.isDefaultIcon(mIcon);
    }

    @Override
    public ComponentName getComponentName() {
        return componentName;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void copyFromContentValues(ContentValues values) {
        super.copyFromContentValues(values);

        // Runs after the base class has filled intent, so the component follows the stored intent,
        // or is null when there is none.
        componentName = intent != null ? intent.getComponent() : null ;
    }

    @SuppressLint("PreferForInList")
    public static ArrayList<SimpleApplicationInfo> copyFromContentValues(List<ContentValues> cvs) {
        ArrayList<SimpleApplicationInfo> si = new ArrayList<SimpleApplicationInfo>();
        // A null list gives an empty result; otherwise each row becomes one new entry.
        if (cvs == null) {
            return si;
        }

        for (ContentValues cv : cvs) {
            SimpleApplicationInfo addedshortcutInfo = new SimpleApplicationInfo();
            addedshortcutInfo.copyFromContentValues(cv);

            si.add(addedshortcutInfo);
        }
        return si;
    }

}
