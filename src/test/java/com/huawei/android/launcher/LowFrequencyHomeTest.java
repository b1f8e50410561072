package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.util.Pair;

import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;


/**
 * Z4: Maps is a low-frequency app whose package on the phone is its stub: the home shows it as a
 * stub; a tap starts the app (which has the system updater bring the app back); the updater's
 * restore progress, sent under the home's STOP_LAUNCHER permission, shows on the stub, and a tap
 * while it downloads only says so; once the updater has installed the app, it takes the stub's
 * place and a tap starts it, also when the system's package-changed callback has the loader update
 * the app's icons while the app is added (the two met on the icon cache's locks).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = LowFrequencyHomeTest.LoaderMeetsMain.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LowFrequencyHomeTest {
    private static final String STOP_LAUNCHER = "com.huawei.android.launcher.permission.STOP_LAUNCHER";

    @Test
    public void aTapOnTheStubStartsItsAppAndTheRestoreShowsItsProgress() throws Exception {
        HwLauncher home = HomeUser.start(LowFrequencyHomeTest::mapsIsAStub);
        HomeUser.swipe(home, 600, 100, 700); // to page 2, where Maps takes the next free cell
        assertEquals("Maps 0", shown(home));

        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Maps"));
        HomeUser.idle(1000);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("no app started", started);
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());

        // the updater brings Maps back: 40 % downloaded (a report naming no package is dropped)
        Context updater = updater(home);
        updater.sendBroadcast(new Intent("com.huawei.hwouc.action.DOWNLOAD_STATUS").putExtra("status", 1)
                .putExtra("progress", 10));
        updater.sendBroadcast(new Intent("com.huawei.hwouc.action.DOWNLOAD_STATUS")
                .putExtra("packagename", "com.example.maps").putExtra("status", 1).putExtra("progress", 40));
        assertEquals("Downloading 40", shownUntil(home, "Downloading 40"));

        // a tap while it downloads starts nothing and says so
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Downloading"));
        HomeUser.idle(1000);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.app_downloading_toast), ShadowToast.getTextOfLatestToast());

        // the updater has installed Maps (its package is the app now, no more its stub): the stub becomes the app;
        // the system tells the home that the package changed (as Android does when a stub is replaced by its app)
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo("com.example.maps").applicationInfo.metaData = null;
        LoaderMeetsMain.sArmed = true;
        // the home's pool handles the updater's report (holding the application's lock) and hands the adding to the
        // main thread: the callback comes once it has (the loader's icon update, held below, holds that lock too)
        long handled = Executors.THREAD_POOL_EXECUTOR.getCompletedTaskCount();
        updater.sendBroadcast(new Intent("com.huawei.hwouc.action.INSTALL_STATUS")
                .putExtra("packagename", "com.example.maps").putExtra("status", 2));
        for (Pair<LauncherApps.Callback, Handler> callback : ReflectionHelpers
                .<List<Pair<LauncherApps.Callback, Handler>>>getStaticField(ShadowLauncherApps.class, "callbacks")) {
            callback.second.post(() -> {
                poolDone(handled);
                callback.first.onPackageChanged("com.example.maps", Process.myUserHandle());
            });
        }
        assertEquals("Maps", shownUntil(home, "Maps"));
        HomeUser.idle(1000);
        assertNull(LoaderMeetsMain.sFault);
        assertEquals("the loader's icon update and the app's adding met", 0,
                LoaderMeetsMain.MAIN_IN.getCount() + LoaderMeetsMain.MAIN_OUT.getCount());
        assertEquals("Maps", ((BubbleTextView) HomeUser.icon(home, "Maps")).getText().toString());
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Maps"));
        HomeUser.idle(1000);
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"),
                started == null ? null : started.getComponent());
    }

    /**
     * LauncherApps as the home has it, with the moment the hang below needs made certain: the loader, updating the
     * changed package's icons with the icon cache held (IconCache.updateIconsForPkg), reads Maps' label, which asks
     * for its activity; there it waits until the main thread, adding the installed app
     * (AllIdleAppsList.addPackageAppFromAppMarket, which asks for Maps' activities first), has gone on from there
     * and either finished the adding or stopped for the cache. Stopped while it holds the cache's shared lock
     * (S_ICON_CACHE_LOCK), which the loader asks for next, the two would wait for each other for ever: that is
     * noted, and the loader is let go by an error.
     */
    @Implements(LauncherApps.class)
    public static class LoaderMeetsMain extends HomeUser.Shortcuts {
        static volatile boolean sArmed;

        static final CountDownLatch LOADER_IN = new CountDownLatch(1);

        static final CountDownLatch MAIN_IN = new CountDownLatch(1);

        static final CountDownLatch MAIN_OUT = new CountDownLatch(1);

        static volatile String sFault;

        @Implementation
        @Override
        protected List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
            if (sArmed && MAIN_IN.getCount() > 0 && Looper.myLooper() == Looper.getMainLooper()
                    && "com.example.maps".equals(packageName) && StackWalker.getInstance().walk(frames -> frames
                            .anyMatch(frame -> frame.getMethodName().equals("addPackageAppFromAppMarket")))) {
                await(LOADER_IN);
                MAIN_IN.countDown();
                // runs once the adding is done
                new Handler(Looper.getMainLooper()).post(MAIN_OUT::countDown);
            }
            return super.getActivityList(packageName, user);
        }

        @Implementation
        @Override
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            IconCache cache = IconCache.getInstace();
            if (sArmed && LOADER_IN.getCount() > 0 && Looper.myLooper() != Looper.getMainLooper()
                    && Thread.holdsLock(cache) && intent.getComponent() != null
                    && "com.example.maps".equals(intent.getComponent().getPackageName())) {
                LOADER_IN.countDown();
                await(MAIN_IN);
                ThreadMXBean threads = ManagementFactory.getThreadMXBean();
                long main = Looper.getMainLooper().getThread().getId();
                long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
                while (MAIN_OUT.getCount() > 0 && System.currentTimeMillis() < end) {
                    ThreadInfo info = threads.getThreadInfo(new long[] {main}, true, false)[0];
                    if (info.getThreadState() == Thread.State.BLOCKED
                            && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(cache)) {
                        for (MonitorInfo held : info.getLockedMonitors()) {
                            if (held.getIdentityHashCode() == System.identityHashCode(IconCache.S_ICON_CACHE_LOCK)) {
                                sFault = "the main thread holds S_ICON_CACHE_LOCK and waits for the icon cache, which"
                                        + " the loader holds while it asks for S_ICON_CACHE_LOCK";
                                throw new IllegalStateException(sFault);
                            }
                        }
                        break;
                    }
                    LockSupport.parkNanos(1_000_000L);
                }
            }
            return super.resolveActivity(intent, user);
        }

        private static void await(CountDownLatch latch) {
            try {
                latch.await(HomeSettles.DEADLINE_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Before the start: the customisation lists Maps as a low-frequency app, and Maps' package on
     * the phone is its stub.
     */
    private static void mapsIsAStub() {
        android.os.SystemProperties.set(HwCfgFilePolicy.CFG_DIRS_PROPERTY, android.os.SystemProperties.get(
                HwCfgFilePolicy.CFG_DIRS_PROPERTY) + ":" + StartRunner.customisationFolder("/lowfrequency/xml/lfapp_list.xml"));
        StartRunner.installApps(new String[][] {{"com.example.maps", "com.example.maps.Main", "Maps"}});
        Context system = ActivityThread.currentActivityThread().getSystemContext();
        Bundle metaData = new Bundle();
        metaData.putString("apktype", "stub");
        shadowOf(system.getPackageManager()).getInternalMutablePackageInfo("com.example.maps").applicationInfo.metaData =
                metaData;
    }

    /**
     * The system updater, signed as the home: the system grants it the home's signature permission
     * STOP_LAUNCHER when the home declares it. (Host gap: Robolectric hands a registered receiver the
     * sender's context, where Android hands it the registering one; the updater's application info is
     * the home's, with its own package name, so the home's receiver finds the home's resources.)
     */
    private static Context updater(HwLauncher home) throws Exception {
        PackageInfo updater = new PackageInfo();
        updater.packageName = "com.huawei.android.hwouc";
        updater.requestedPermissions = new String[] {STOP_LAUNCHER};
        boolean declared;
        try {
            home.getPackageManager().getPermissionInfo(STOP_LAUNCHER, 0);
            declared = true;
        } catch (PackageManager.NameNotFoundException e) {
            declared = false;
        }
        updater.applicationInfo = new android.content.pm.ApplicationInfo(home.getApplicationInfo());
        updater.applicationInfo.packageName = updater.packageName;
        updater.requestedPermissionsFlags = new int[] {declared ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        shadowOf(home.getPackageManager()).installPackage(updater);
        return home.createPackageContext(updater.packageName, 0);
    }

    /**
     * Waits (DEADLINE_MS at most) until the home's pool has finished a task after the {@code before} it had
     * finished, and runs or holds no other.
     */
    private static void poolDone(long before) {
        ThreadPoolExecutor pool = Executors.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while ((pool.getCompletedTaskCount() <= before || pool.getActiveCount() + pool.getQueue().size() > 0)
                && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(1_000_000L);
        }
    }

    /** What shows once it is as expected, DEADLINE_MS at most (the stub animates while it downloads: the home never settles). */
    private static String shownUntil(HwLauncher home, String expected) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (!expected.equals(shown(home)) && System.currentTimeMillis() < end) {
            HomeUser.idle(100);
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        return shown(home);
    }

    /**
     * The stub's title and progress (in percent of the level its fill line is drawn to), or the
     * app's title once it is no stub.
     */
    private static String shown(HwLauncher home) {
        for (String title : new String[] {"Maps", "Downloading"}) {
            try {
                Object tag = HomeUser.icon(home, title).getTag();
                if (!(tag instanceof DownloadCutInfo)) {
                    return title;
                }
                DownloadCutInfo info = (DownloadCutInfo) tag;
                return info.getTitle() + " " + Math.round(info.getDownloadLastModifiedLevelline() / 100);
            } catch (AssertionError e) {
                // not shown under this title
            }
        }
        return null;
    }
}
