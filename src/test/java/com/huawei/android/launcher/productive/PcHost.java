package com.huawei.android.launcher.productive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.ResourcesManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

/**
 * The host's part of PC mode: what the package manager and the system do, not the app. Installs the
 * app's split "productive" (its PC resources, package 0x80, built by tools/android-prepare.sh) as
 * Android applies a split installed while the app runs; binds PcHomeService as the system does when a
 * PC display comes; launches the activity the app started on that display; waits for the PC loader;
 * reads the PC desktop.
 */
final class PcHost {
    private static final long LOAD_TIMEOUT_MS = com.huawei.android.launcher.HomeSettles.DEADLINE_MS;

    /** The PC home's activity last started. */
    private static ActivityController<? extends Activity> sDesktop;

    private PcHost() {
    }

    /** PC mode ends: the system finishes the PC home's activity (destroyed). */
    static void endDesktop() {
        sDesktop.pause().stop().destroy();
    }

    /** The split's path joins the app's info and every Resources of the app (no code: no class loader). */
    static void installProductiveSplit() throws Exception {
        Properties config = new Properties();
        try (InputStream in = PcHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo(app.getApplicationInfo());
        info.splitNames = new String[] {"productive"};
        info.splitSourceDirs = new String[] {config.getProperty("android_split_productive")};
        info.splitPublicSourceDirs = info.splitSourceDirs;
        Object loadedApk = ReflectionHelpers.getField(app, "mLoadedApk");
        ReflectionHelpers.callInstanceMethod(loadedApk, "setApplicationInfo",
                ClassParameter.from(ApplicationInfo.class, info));
        ResourcesManager.getInstance().appendPendingAppInfoUpdate(new String[] {info.sourceDir}, info);
        ResourcesManager.getInstance().applyAllPendingAppInfoUpdates();
    }

    /**
     * The phone shows the app when PC mode starts: its task, the one in recents, is the visible task
     * on the phone's display (ids as the system fills them).
     */
    static void phoneShows(String[] app) {
        HostTasks.give(new ComponentName(app[0], app[1]), app);
        ActivityManager.RunningTaskInfo shown = RuntimeEnvironment.getApplication()
                .getSystemService(ActivityManager.class).getRunningTasks(1).get(0);
        shown.taskId = 1;
        shown.id = 1;
    }

    /** The PC mode tells the desktop that the window of the phone's app of the package has closed. */
    static void phoneWindowCloses(String packageName) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.huawei.intent.action.CLICK_PC_RELAUNCH_WINDOW")
                .putExtra("pkg_name", packageName).putExtra("window_status", 0));
        HostTasks.settleUntil(() -> true);
    }

    /**
     * A monitor added as the PC display: its size in pixels (qualifiers) and its physical dots per
     * inch (Robolectric gives a display its density's: 1920 px at 160 would be a 12-inch monitor).
     */
    static int addMonitor(String qualifiers, float dpi) {
        int id = ShadowDisplayManager.addDisplay(qualifiers);
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(id);
        shadowOf(display).setXdpi(dpi);
        shadowOf(display).setYdpi(dpi);
        return id;
    }

    /** The system binds the PC home service with the PC display's id. */
    static void bindPcHomeService(int displayId) {
        Intent bind = new Intent().putExtra("key_pc_displayid", displayId);
        Robolectric.buildService(PcHomeService.class, bind).create().bind();
    }

    /** The activity the app asked to start, created and shown with the options it gave (its display). */
    static Activity launchStartedActivity() throws Exception {
        IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity was started");
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Bundle options = started.options;
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, started.intent, options);
        // Host gap: Robolectric gives the activity the app's configuration, Android that of its display.
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(ActivityOptions.fromBundle(options).getLaunchDisplayId());
        ReflectionHelpers.setField(android.view.ContextThemeWrapper.class, activity.get(), "mResources", null);
        Configuration config = new Configuration(
                RuntimeEnvironment.getApplication().createDisplayContext(display).getResources().getConfiguration());
        // Its window (bounds) too: Android gives a full-screen activity the display's whole size.
        Point size = new Point();
        display.getRealSize(size);
        config.windowConfiguration.setBounds(new Rect(0, 0, size.x, size.y));
        config.windowConfiguration.setAppBounds(new Rect(0, 0, size.x, size.y));
        config.windowConfiguration.setMaxBounds(new Rect(0, 0, size.x, size.y));
        activity.get().applyOverrideConfiguration(config);
        sDesktop = activity;
        return activity.setup().get();
    }

    /** Runs the main looper until the PC desktop has bound what its loader loaded. */
    static void waitForDesktop(PcHomeLauncher launcher) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + LOAD_TIMEOUT_MS;
        while (true) {
            main.idle();
            if (!launcher.isWorkspaceLocked() && !launcher.getModel().isLoaderTaskRunning()
                    && shadowOf(LauncherModel.getWorkerLooper()).isIdle() && main.isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the PC desktop did not finish binding in " + LOAD_TIMEOUT_MS + " ms");
            }
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /** Each page of the PC desktop with the title and cell of each item. */
    static String describe(PcHomeLauncher launcher) {
        StringBuilder out = new StringBuilder();
        PcWorkspace workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            View page = workspace.getPageAt(i);
            if (!(page instanceof CellLayout)) {
                continue;
            }
            out.append("Page ").append(i + 1).append('\n');
            List<ItemInfo> items = new ArrayList<>();
            CellLayout cells = (CellLayout) page;
            for (int j = 0; j < cells.getShortcutsAndWidgets().getChildCount(); j++) {
                Object tag = cells.getShortcutsAndWidgets().getChildAt(j).getTag();
                if (tag instanceof ItemInfo) {
                    items.add((ItemInfo) tag);
                }
            }
            items.sort(Comparator.comparingInt(ItemInfo::getCellY).thenComparingInt(ItemInfo::getCellX));
            for (ItemInfo item : items) {
                out.append("  (").append(item.getCellX()).append(',').append(item.getCellY()).append(") ")
                        .append(StartRunner.label(item)).append('\n');
            }
        }
        return out.toString();
    }

    /** The icon on the PC desktop whose item has the title. */
    static View findIcon(PcHomeLauncher launcher, String title) {
        PcWorkspace workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            View page = workspace.getPageAt(i);
            if (page instanceof CellLayout) {
                ViewGroup icons = ((CellLayout) page).getShortcutsAndWidgets();
                for (int j = 0; j < icons.getChildCount(); j++) {
                    Object tag = icons.getChildAt(j).getTag();
                    if (tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).getTitle()))) {
                        return icons.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no icon " + title + " on the PC desktop");
    }
}
