/*
 * Builds the icon views shown in the PC dock and keeps a few dock settings. createShortcutInDock
 * first tries a dynamic icon for the shortcut's component and otherwise inflates the standard
 * application layout. Both paths go through the private inflating overload, which wraps
 * initShortCutView and then binds the shortcut data, click listener and badge helper. The rest
 * reads and writes the first-start flag in the LAUNCHER_SETTINGS preferences and reads a task's
 * user id by reflection. Most steps need the static PcHomeLauncher instance and return null
 * without it.
 */
package com.huawei.android.launcher.productive.dock.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.launcher.AccessibleAction;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicUpdater;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeDialog;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcIconViewBadgeHelper;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productive.pcbubbleimpl.PcCheckAnimationChecker;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.util.Optional;

/**
 * Helper for creating dock shortcuts and dock related settings.
 *
 */
public class PcDockPhoneUtils {
    /**
     * Determine whether the first start.
     */
    private static final String PCHOME_FIRST_START = "PCHOME_FIRST_START";

    /**
     * Returns a dynamic icon when one applies, otherwise a view inflated with the current
     * workspace page as layout parent. Returns null when the launcher, home dialog or workspace is
     * missing or no view is inflated.
     */
    public static BubbleTextView createShortcutInDock(ShortcutInfo shortcutInfo, boolean isTemporary) {
        DynamicIcon icon = tryCreateDynamicIconInDock(shortcutInfo, isTemporary);
        if (icon != null) {
            return icon;
        }

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return null;
        }

        PcHomeDialog pcHomeDialog = launcher.getPcHomeDialog();
        if (pcHomeDialog == null) {
            return null;
        }

        PcWorkspace workspace = pcHomeDialog.getWorkspace();
        if (workspace == null) {
            return null;
        }

        // The current page serves only as the inflation parent for layout parameters; the new view
        // is not attached to it.
        View view = workspace.getChildAt(workspace.getCurrentPage());

        BubbleTextView textView = null;
        if (view instanceof ViewGroup || view == null) {
            textView = createShortcutInDock(com.huawei.android.launcher.productive.R.layout.pc_application, (ViewGroup) view,
                    shortcutInfo, false);
            if (textView == null) {
                Logger.warn("PcDockPhoneUtils ", "textView is null.");
                return textView;
            }
        }

        PcCellNumCalculator.getInstance(launcher).setBubbleTextSize(textView);

        // A fresh badge helper replaces the one set by the inner builder, and then the badge state
        // is applied from the shortcut.
        if (textView != null) {
            PcIconViewBadgeHelper badgeHelper = new PcIconViewBadgeHelper(textView);
            textView.setBadgeHelper(badgeHelper);
            PcWorkspace.applyBubbleTextViewBadgeState(textView, shortcutInfo, true);
            // Set check animation interface for bubble text view when create shortcut.
            textView.setCheckAnimationInterface(new PcCheckAnimationChecker(launcher));
        }
        return textView;
    }

    /**
     * Looks up a dynamic icon by a key made of class name, "#", and package name; for example,
     * class com.a.Main in package com.a gives com.a.Main#com.a. Returns null when the shortcut,
     * its component or a dynamic registration is missing.
     */
    private static DynamicIcon tryCreateDynamicIconInDock(ShortcutInfo info, boolean temp) {
        if (info == null) {
            return null;
        }
        ComponentName componentName = info.componentName;
        if (componentName == null) {
            return null;
        }
        String componentPackageName = componentName.getClassName() + "#" + componentName.getPackageName();
        if (!PcDynamicIconManager.isDynamicIcon(componentPackageName)) {
            return null;
        }
        return createDynamicInDock(info, componentPackageName, temp);
    }

    /**
     * Inflates the dynamic application layout with no parent and returns null if the result is not
     * a DynamicIcon.
     */
    private static DynamicIcon createDynamicInDock(ShortcutInfo shortcutInfo, String packageName, boolean isTemp) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null || PcHomeLauncher.getLauncher().getWorkspace() == null) {
            return null;
        }

        BubbleTextView view = createShortcutInDock(com.huawei.android.launcher.productive.R.layout.pc_dynamic_application, null, shortcutInfo, true);
        if (!(view instanceof DynamicIcon)) {
            return null;
        }

        DynamicIcon icon = (DynamicIcon) view;
        PcCellNumCalculator.getInstance(PcHomeLauncher.getLauncher()).setBubbleTextSize(icon);
        Optional<DynamicUpdater> updater = PcDynamicIconManager.getDynamicUpdater(packageName,
                PcHomeLauncher.getLauncher());
        if (updater == null) {
            return null;
        }

        // An id of -1 is replaced by the model's current maximum id, so the registration key still
        // gets a number.
        long index = shortcutInfo.getId();
        if (index == -1L) {
            index = PcModelWriter.getLauncherPolicy().getMaxId();
        }

        // Only non-temporary icons are registered with the updater, under pc_dock_ plus the
        // component key plus the id, e.g. pc_dock_com.a.Main#com.a12 for id 12. Temporary icons
        // are returned but not registered.
        if (!isTemp && updater.isPresent()) {
            updater.get().putDynamicIcon("pc_dock_" + packageName + index, icon);
        }
        return icon;
    }

    /**
     * Shared builder for both icon paths. It inflates the view, then binds the shortcut's icon
     * through the application's icon cache, the launcher as click listener, a badge helper, the
     * content description from the intent and, for downloads, a back reference to this view.
     */
    private static BubbleTextView createShortcutInDock(int layoutResId, ViewGroup group, ShortcutInfo shortcutInfo,
            boolean isTemp) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return null;
        }

        BubbleTextView textView = null;
        // While the launcher is paused, the resources' orientation is set to the last recorded
        // orientation for the inflation and restored right after. This builds the view for that
        // orientation.
        if (launcher.getPauseStatus()) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) launcher).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Configuration tempConfiguration = ((Activity) launcher).getResources().getConfiguration();
            int tempOrientation = tempConfiguration.orientation;
            int lastOrientation = launcher.getLastOrientation();
            tempConfiguration.orientation = lastOrientation;
            ((Activity) launcher).getResources().updateConfiguration(tempConfiguration, displayMetrics);
            textView = initShortCutView(layoutResId, group, isTemp, shortcutInfo);
            tempConfiguration.orientation = tempOrientation;
            ((Activity) launcher).getResources().updateConfiguration(tempConfiguration, displayMetrics);
        } else {
            textView = initShortCutView(layoutResId, group, isTemp, shortcutInfo);
        }

        // Without a LauncherApplication context the inflated view is returned without shortcut
        // data bound.
        if (!(((Activity) launcher).getApplicationContext() instanceof LauncherApplication)) {
            return textView;
        }
        if (textView == null) {
            return textView;
        }

        Context context = ((Activity)launcher).getApplicationContext();
        if (context instanceof LauncherApplication) {
            textView.applyFromShortcutInfo(shortcutInfo, ((LauncherApplication) context).getIconCache());
        }
        textView.setDetector(null);
        textView.setOnClickListener(launcher);
        PcIconViewBadgeHelper badgeHelper = new PcIconViewBadgeHelper(textView);
        textView.setBadgeHelper(badgeHelper);
        // Precondition: shortcutInfo must be a ShortcutInfo here, or the cast throws.
        Intent shortcutIntent = shortcutInfo.getIntent();
        if (shortcutIntent != null) {
            // The description is applied only when the extra is non-empty; otherwise the content
            // description is left untouched.
            String shortcutDescription = shortcutIntent.getStringExtra("EXTRA_SHORTCUT_CONTENT_DESCRIPTION");
            if (!TextUtils.isEmpty(shortcutDescription)) {
                textView.setContentDescription(shortcutDescription);
            }
        }
        // Download shortcuts get a reference to this view through setIconView.
        if (shortcutInfo instanceof DownloadCutInfo) {
            DownloadCutInfo info = (DownloadCutInfo) shortcutInfo;
            info.setIconView(textView);
        }
        return textView;
    }

    /**
     * isTemp only chooses which child id is taken from the inflated layout. The dynamic path
     * always passes true and the standard path passes false.
     */
    private static BubbleTextView initShortCutView(int pcApplication, ViewGroup viewGroup, boolean isTemp, ShortcutInfo shortcutInfo) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return null;
        }

        if (((Activity) launcher).getLayoutInflater() == null) {
            return null;
        }
        View child = ((Activity) launcher).getLayoutInflater().inflate(pcApplication, viewGroup, false);
        BubbleTextView textView = null;
        if (isTemp) {
            textView = child.findViewById(R.id.application_dynamic_icon_drag);
        } else {
            textView = child.findViewById(R.id.application_icon_drag);
        }

        PcDockController dockController = launcher.getDockController();
        // Without a dock controller the view is returned with no phone flag handling.
        if (dockController == null) {
            return textView;
        }
        // When the dock controller allows the phone flag for this shortcut, the flag view is
        // shown, scale animation is turned off and the badge is hidden. The controller then
        // records the flag as visible and this view as its animation view.
        if (dockController.canShowPhoneFlag(shortcutInfo)) {
            child.findViewById(R.id.mobile_phone_open_flag_drag).setVisibility(View.VISIBLE);
            textView.setNeedScaleAnim(false);
            textView.setNeedHideBadge(true);
            dockController.setPhoneRealVisible(shortcutInfo, true);
            dockController.setAppAnimationView(textView);
        }
        return textView;
    }

    /**
     * Set if app start for the first time.
     * @param context context
     * @param isFirstStart The first start.
     */
    public static void setFirstStartStatus(Context context, boolean isFirstStart) {
        if (context == null) {
            Logger.info("PcDockPhoneUtils ", "setFirstStartStatus context is null");
            return;
        }
        Logger.info("PcDockPhoneUtils ", "setFirstStartStatus: " + isFirstStart);
        // commit() blocks until the preference is written, so the new value is stored when the
        // method returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PCHOME_FIRST_START, isFirstStart);
        editor.commit();
    }

    /**
     * Whether the data was inited.
     * @return if app start for the first time
     */
    public synchronized static boolean isPcHomeFirstStart() {
        // Defaults to true both when no launcher exists and when the key was never written.
        boolean isFirstStart = true;
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher != null) {
            SharedPreferences sharedPreferences = ((Activity)pcHomeLauncher).getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
            isFirstStart = sharedPreferences.getBoolean(PCHOME_FIRST_START, true);
        }
        return isFirstStart;
    }

    /**
     * Get userId for HwRecentTaskInfoEx
     * @param taskInfo task info ex
     * @return user id
     */
    @SuppressWarnings("unchecked")
    public static int getUserId(HwRecentTaskInfoEx taskInfo) {
        // Returns -1 for a null task, a missing inner task object, a missing class or field, a
        // non-Integer value or an access failure.
        if (taskInfo == null) {
            return -1;
        }

        try {
            // Reads the private mRecentTaskInfo field of the wrapper after making it accessible
            // through AccessibleAction.
            Field field = HwRecentTaskInfoEx.class.getDeclaredField("mRecentTaskInfo");
            AccessController.doPrivileged(new AccessibleAction(field, true));
            Object recentTaskInfo = field.get(taskInfo);
            if (recentTaskInfo == null) {
                return -1;
            }

            // The userId field is looked up on the superclass of HwRecentTaskInfo's superclass and
            // read from the inner task object.
            Class clientRecentTaskInfo = Class.forName("android.app.HwRecentTaskInfo");
            if (clientRecentTaskInfo != null && clientRecentTaskInfo.getSuperclass() != null && clientRecentTaskInfo.getSuperclass().getSuperclass() != null) {
                Field userIdField = clientRecentTaskInfo.getSuperclass().getSuperclass().getDeclaredField("userId");
                AccessController.doPrivileged(new AccessibleAction(userIdField, true));
                Object userId = userIdField.get(recentTaskInfo);
                if (userId instanceof Integer) {
                    return (int) userId;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException exp) {
            Logger.err("PcDockPhoneUtils ", "getUserId exception: " + exp.getMessage());
        }

        return -1;
    }
}
