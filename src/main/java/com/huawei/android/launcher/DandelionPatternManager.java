/*
 * Tracks the device's satellite mode switch and marks shortcuts of the messaging and dialer apps
 * with a satellite badge. The raw switch value comes from Settings.Global "satellite_mode_switch",
 * with -1 when unset. It is read when the singleton is built and again in
 * updateSatelliteModeSwitch, and only the value 1 counts as on. An update walks every shortcut in
 * the launcher model, sets or clears a mark flag on matching ones and hands those to the workspace
 * to redraw. The badge bitmap is built lazily and freed by release.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DandelionPatternManager {
    /**
     * Read once at class load, defaulting to false. While it is false, addSatelliteModeMark
     * changes nothing and returns false.
     */
    public static final boolean IS_SUPPORT_DANDELION = SystemPropertiesEx
            .getBoolean("hw_sc.is_support_dandelion", false);
    private static final ComponentName CALL_COMPONENTNAME = new ComponentName("com.android.contacts",
            "com.android.contacts.activities.DialtactsActivity");
    private static final ComponentName CALL_COMPONENTNAME_NEW = new ComponentName("com.huawei.contacts",
            "com.android.contacts.activities.DialtactsActivity");
    /**
     * Dialer shortcuts match only on the full package and class pair of one of these two entries.
     */
    private static List<ComponentName> sCallAppComponentNameList = Arrays
            .asList(new ComponentName[] {CALL_COMPONENTNAME, CALL_COMPONENTNAME_NEW});
    private volatile Bitmap mSatelliteMarkBitmap;
    private AtomicInteger mIsDandelionMode;

    private DandelionPatternManager() {
        mIsDandelionMode = new AtomicInteger(0);
        // The initial 0 is overwritten at once by the setting. The application instance must
        // already be active when getInstance is first called.
        mIsDandelionMode.set(android.provider.Settings.Global.getInt(
            LauncherApplication.getActiveInstance().getContentResolver(), "satellite_mode_switch", -1));
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and exactly once under the JVM's class-initialization guarantees.
     */
    private static class SingletonHolder {
        private static final DandelionPatternManager INSTANCE = new DandelionPatternManager();
    }

    public static DandelionPatternManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Bitmap getSatelliteMarkBitmap() {
        // Built on the first request, and again after release has cleared it.
        if (mSatelliteMarkBitmap == null) {
            mSatelliteMarkBitmap = MarkBitmapUtils.getIconForMarkContainer(LauncherApplication.getActiveInstance(),
                R.drawable.ic_satellite_mark);
        }
        return mSatelliteMarkBitmap;
    }

    public void release() {
        if (mSatelliteMarkBitmap != null) {
            // Recycling frees the pixel memory. Nulling the field makes the next
            // getSatelliteMarkBitmap call build a new bitmap instead of returning a recycled one.
            mSatelliteMarkBitmap.recycle();
            mSatelliteMarkBitmap = null;
        }
    }

    /**
     * check is supporting dandelion pattern
     *
     * @param componentName componentName
     * @return boolean
     */
    public boolean isSupportDandelionMode(ComponentName componentName) {
        // Unlike addSatelliteModeMark, this check ignores IS_SUPPORT_DANDELION and depends only on
        // the switch value being 1.
        if (componentName == null || mIsDandelionMode.get() != 1) {
            return false;
        }
        return isDandelionApp(componentName);
    }

    private static boolean isDandelionApp(ComponentName componentName) {
        // Any component in the messaging package matches regardless of class name.
        return componentName != null && (TextUtils.equals("com.android.mms", componentName.getPackageName())
                || sCallAppComponentNameList.contains(componentName));
    }

    /**
     * update Satellite Mode Switch
     */
    public void updateSatelliteModeSwitch() {
        // The mode is refreshed before the null checks, so later queries see the new value even
        // when no shortcut redraw can happen.
        mIsDandelionMode.set(android.provider.Settings.Global.getInt(
                LauncherApplication.getActiveInstance().getContentResolver(), "satellite_mode_switch", -1));
        // launcher or model or workspace is null
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getModel() == null || Launcher.getLauncher()
            .getWorkspace() == null) {
            Logger.warn("DandelionPatternManager", "model or workspace is null");
            return;
        }
        Logger.info("DandelionPatternManager", "updateSatelliteModeSwitch: " + mIsDandelionMode.get());
        List<ShortcutInfo> allShortcutList = Launcher.getLauncher().getModel()
                .getAllShortcutInfos();
        // Collects only the shortcuts whose flag was set or cleared, so the workspace redraws just
        // those.
        List<ShortcutInfo> res = new CopyOnWriteArrayList<>();
        for (ShortcutInfo shortcutInfo : allShortcutList) {
            if (addSatelliteModeMark(shortcutInfo)) {
                res.add(shortcutInfo);
            }
        }
        Launcher.getLauncher().getWorkspace().updateCustomizeShortcuts(res);
    }

    /**
     * add Satellite Mode Mark
     *
     * @param shortcutInfo shortcutInfo
     * @return boolean
     */
    public boolean addSatelliteModeMark(ShortcutInfo shortcutInfo) {
        // Returns true for every matching app once the feature is supported, whether the flag was
        // added or removed, so switching the mode off also triggers a redraw.
        if (!IS_SUPPORT_DANDELION || shortcutInfo == null) {
            return false;
        }
        if (isDandelionApp(shortcutInfo.getComponent())) {
            if (mIsDandelionMode.get() == 1) {
                shortcutInfo.mBitmaps.add("add_satellite_mode_mark_flag");
            } else {
                shortcutInfo.mBitmaps.remove("add_satellite_mode_mark_flag");
            }
            // The shortcut's mark container bitmap is recomposed after the flag change in either
            // direction.
            MarkBitmapUtils.compoundMarkContainerBitmap(shortcutInfo);
            return true;
        }
        return false;
    }
}
