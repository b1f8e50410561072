package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.download.DownloadCutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * L3: the market downloads apps and reports their progress: the home shows a placeholder for each
 * in the next free cell, with its progress, and keeps showing it downloading when another starts;
 * 100 % fills the progress; a download the market deletes goes with its row (these broadcasts and
 * the home's own go under the market's permission, which the home's manifest asks for); the
 * placeholder is drawn as its icon under a translucent mask; once the market has installed an app,
 * its placeholder goes and the app shows. A preset app that the Play store is installing when the
 * phone first starts shows as its placeholder, with the install session's label and progress, and
 * once the install ends, as the app in its place (its label drawn, a tap starts it); a preset app
 * that no store installs stays out.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadHomeTest {
    @Test
    public void aDownloadShowsAPlaceholderWithItsProgress() throws Exception {
        int[] session = new int[1];
        HwLauncher home = HomeUser.start(() -> session[0] = playInstallsAPresetApp());
        // the preset's Play app shows as its placeholder with the session's label; the app that no store installs stays out
        assertEquals("com.example.play Play Game 0", shown(home, 0, 2));
        assertEquals(null, shown(home, 1, 2));
        progress(home, "com.example.game", 30, 2);
        assertEquals("com.example.game Downloading 30", shownUntil(home, 1, "com.example.game Downloading 30"));
        progress(home, "com.example.maps", 30, 2);
        assertEquals("com.example.maps Downloading 30", shownUntil(home, 2, "com.example.maps Downloading 30"));
        assertEquals("com.example.game Downloading 30", shown(home, 1));
        progress(home, "com.example.game", 60, 2);
        assertEquals("com.example.game Downloading 60", shownUntil(home, 1, "com.example.game Downloading 60"));
        progress(home, "com.example.game", 100, 2);
        assertEquals("com.example.game Downloading 100", shownUntil(home, 1, "com.example.game Downloading 100"));
        // a download the market has finished takes no tap (it waits for the install)
        tap(home, 1);
        assertEquals("com.example.game Downloading 100", shown(home, 1));
        assertEquals(null, marketCommand(home));
        // a tap on the maps placeholder pauses its download at the market; another tap resumes it (its
        // animation runs then until the placeholder goes)
        tap(home, 2);
        assertEquals("com.example.maps Paused 30", shown(home, 2));
        assertEquals("Paused", ((BubbleTextView) page(home).getChildAt(2, 1)).getText().toString());
        assertEquals("com.example.maps 1", marketCommand(home));
        tap(home, 2);
        assertEquals("com.example.maps Downloading 30", shown(home, 2));
        assertEquals("com.example.maps 2", marketCommand(home));

        // the market deletes the maps download (a delete naming no package is dropped)
        home.sendBroadcast(new Intent("com.huawei.appmarket.intent.action.downloadmanager").putExtra("command", 3));
        home.sendBroadcast(new Intent("com.huawei.appmarket.intent.action.downloadmanager")
                .putExtra("command", 3).putExtra("packagename", "com.example.maps"));
        assertEquals(null, shownUntil(home, 2, null));
        assertEquals(Integer.valueOf(0), HomeSettles.until(home, () -> rows("com.example.maps"), 0));
        assertEquals(Integer.valueOf(1), rows("com.example.game"));

        // drawn: the game's icon shows through its progress mask (a translucent dark veil), not a black square
        int shown = iconUnderMask((BubbleTextView) ((CellLayout) home.getWorkspace().getPageAt(0)).getChildAt(1, 1));
        assertTrue("the icon shows under the mask: " + shown, shown > 500);

        // the market installs the game
        org.robolectric.shadows.ShadowUserManager users = org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.os.UserManager.class));
        users.setUserState(android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        installed(home, "com.example.game", "Game");
        // (the placeholder going and the app's add run on two threads: the app takes the first free cell)
        assertEquals(List.of("Music", "Game"), HomeSettles.until(home, () -> row(home), List.of("Music", "Game")));

        // Play's install session goes on (the installer's 0.45 of 0.9): the preset's placeholder shows the progress
        org.robolectric.shadows.ShadowPackageInstaller installer = org.robolectric.Shadows.shadowOf(
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller());
        installer.setSessionProgress(session[0], 0.45f);
        assertEquals("com.example.play Play Game 50",
                HomeSettles.until(home, () -> shown(home, 0, 2), "com.example.play Play Game 50"));

        // Play's install ends (the session committed and succeeded, the package added): the placeholder becomes the app
        android.content.pm.PackageInstaller.Session play = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInstaller().openSession(session[0]);
        play.commit(android.app.PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.example.play.INSTALLED"), android.app.PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        installer.setSessionSucceeds(session[0]);
        installed(home, "com.example.play", "Play");
        // the install's updates run on the launcher's pool and post their binds to the main thread: the
        // tap waits until the pool has done them all, the main thread has bound what they posted and no
        // rebind of the pages still locks them (a slow machine's reload: the home ignores taps till it ends)
        java.util.concurrent.ThreadPoolExecutor pool =
                com.huawei.android.launcher.utils.thread.Executors.THREAD_POOL_EXECUTOR;
        assertEquals("Play", HomeSettles.until(home, () -> pool.getActiveCount() + pool.getQueue().size() == 0
                && org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()
                && !home.isWorkspaceLocked() ? shown(home, 0, 2) : null, "Play"));
        assertEquals("Play", ((BubbleTextView) page(home).getChildAt(0, 2)).getText().toString());
        org.robolectric.Shadows.shadowOf(home).clearNextStartedActivities();
        tap(home, 0, 2);
        Intent started = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(new android.content.ComponentName("com.example.play", "com.example.play.Main"),
                started == null ? null : started.getComponent());
    }

    /** A finger's tap on the item in a cell of the second row. */
    private static void tap(HwLauncher home, int cellX) {
        tap(home, cellX, 1);
    }

    private static void tap(HwLauncher home, int cellX, int cellY) {
        int[] at = HomeUser.centre(home, page(home).getChildAt(cellX, cellY));
        HomeUser.touch(home, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(500);
    }

    /** The app is installed: the system tells the home (PACKAGE_ADDED, LauncherApps' callback). */
    private static void installed(HwLauncher home, String app, String label) {
        StartRunner.installApps(new String[][] {{app, app + ".Main", label}});
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + app)));
        ((org.robolectric.shadows.ShadowLauncherApps) org.robolectric.shadow.api.Shadow.extract(
                home.getSystemService(android.content.pm.LauncherApps.class))).notifyPackageAdded(app);
    }

    /** The package and command of the next request the home sent the market's download service. */
    private static String marketCommand(HwLauncher home) {
        Intent sent = org.robolectric.Shadows.shadowOf(home).getNextStartedService();
        return sent == null ? null : sent.getStringExtra("packagename") + " " + sent.getIntExtra("command", -1);
    }

    private static CellLayout page(HwLauncher home) {
        return (CellLayout) home.getWorkspace().getPageAt(0);
    }

    /** What the second row shows, left to right. */
    private static List<String> row(HwLauncher home) {
        List<String> shown = new ArrayList<>();
        for (int cellX = 0; cellX < 4; cellX++) {
            if (shown(home, cellX) != null) {
                shown.add(shown(home, cellX));
            }
        }
        return shown;
    }

    /**
     * The pixels of the placeholder's icon square, outside the mask's round window, where the window
     * draws the icon's green through the mask.
     */
    private static int iconUnderMask(BubbleTextView view) {
        android.view.View window = view.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        android.graphics.Rect icon = new android.graphics.Rect();
        view.getIconBounds(icon);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int shown = 0;
        for (int x = icon.left; x < icon.right; x++) {
            for (int y = icon.top; y < icon.bottom; y++) {
                int pixel = drawn.getPixel(at[0] + x, at[1] + y);
                if (Math.hypot(x - icon.exactCenterX(), y - icon.exactCenterY()) > icon.width() * 0.4
                        && android.graphics.Color.green(pixel) > android.graphics.Color.red(pixel) + 16) {
                    shown++;
                }
            }
        }
        return shown;
    }

    private static String shownUntil(HwLauncher home, int cellX, String expected) {
        return HomeSettles.until(home, () -> shown(home, cellX), expected);
    }

    /** The favorites rows of a download, as the launcher's provider answers. */
    private static Integer rows(String downloadAppId) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.getFavoriteContentUri(""), null, "downloadAppId = ?",
                new String[] {downloadAppId}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * What a cell of the second row shows: a placeholder's app, title and progress (in percent of
     * the level its fill line is drawn to), or an item's title.
     */
    private static String shown(HwLauncher home, int cellX) {
        return shown(home, cellX, 1);
    }

    private static String shown(HwLauncher home, int cellX, int cellY) {
        android.view.View view = ((CellLayout) home.getWorkspace().getPageAt(0)).getChildAt(cellX, cellY);
        Object tag = view == null ? null : view.getTag();
        if (tag instanceof DownloadCutInfo) {
            DownloadCutInfo info = (DownloadCutInfo) tag;
            return info.getDownloadAppId() + " " + info.getTitle() + " "
                    + Math.round(info.getDownloadLastModifiedLevelline() / 100);
        }
        return tag instanceof ItemInfo ? StartRunner.label((ItemInfo) tag) : null;
    }

    /**
     * Before the first start of a phone with COTA and Google's services: the customer's layout holds
     * com.example.play, which the Play store (another app) has begun to install.
     *
     * @return the install session's id
     */
    private static int playInstallsAPresetApp() {
        android.os.SystemProperties.set("ro.config.hw_cota", "true");
        android.os.SystemProperties.set("ro.com.google.gmsversion", "14_202405");
        android.os.SystemProperties.set(com.huawei.cust.HwCfgFilePolicy.CFG_DIRS_PROPERTY, android.os.SystemProperties
                .get(com.huawei.cust.HwCfgFilePolicy.CFG_DIRS_PROPERTY) + ":"
                + StartRunner.customisationFolder("/playpreset/xml/hw_launcher_default_workspace_4x4.xml"));
        android.content.pm.PackageInstaller.SessionParams params = new android.content.pm.PackageInstaller.SessionParams(
                android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("com.example.play");
        params.setAppLabel("Play Game");
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(192, 192, android.graphics.Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF3060E0);
        params.setAppIcon(icon);
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().createSession(params);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void progress(HwLauncher home, String app, int percent, int status) {
        Bundle task = new Bundle();
        task.putString("packageName_", app);
        task.putString("name_", app);
        task.putInt("status_", status);
        task.putInt("progress_", percent);
        home.sendBroadcast(new Intent("com.huawei.appmarket.service.downloadservice.progress.Receiver")
                .putExtra("downloadtask.all", task).putExtra("downloadtask.status", status));
    }
}
