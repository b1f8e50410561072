/*
 * Drives a started home through ItemOperationsProvider's call interface. It waits until the
 * loader, the binding and a marker posted on the worker have all finished. It then checks dock
 * membership with isAppExist, calls replaceApp for the dock, and polls the home's text description
 * until the dock lists Music first. Every membership check, before and after the replace, goes
 * through inDock, so each one asks the provider the same way.
 */
package com.huawei.android.launcher.provider.itemoperationsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;

/**
 * R5: another app asks ItemOperationsProvider whether an app is in the dock and replaces it there
 * with another installed app; the home reloads with the new app in the old one's place.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemOperationsHomeTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.huawei.android.launcher.itemoperations");
    /**
     * Sent as locationType in every call here, so the membership queries and the replace all
     * target the same location.
     */
    private static final int DOCK = 1;

    @Test
    public void anotherAppReplacesAnAppInTheDock() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        // The other app asks once the home has loaded (a loaded machine may take its time over the load): the
        // loader has run to its end and the rows it saves after binding are written (else they overwrite the replace).
        java.util.concurrent.atomic.AtomicBoolean written = new java.util.concurrent.atomic.AtomicBoolean();
        // The marker is queued on ExecutorsEx's worker from the model's worker thread, so written
        // turns true only after that hop has run.
        com.huawei.android.launcher.LauncherModel.runOnWorkerThread(() -> com.huawei.android.launcher.utils.thread
                .ExecutorsEx.getWorker().post(() -> written.set(true)));
        // If the deadline passes, the loop simply stops, and the assertions below then fail on a
        // home that never finished loading.
        long loaded = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        while ((home.getModel().isLoaderTaskRunning() || !home.isFinishBindItem() || !written.get())
                && System.currentTimeMillis() < loaded) {
            // Idling the main looper runs the bind callbacks posted to it, and the 20 ms park
            // gives the background threads time to move.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        ContentResolver resolver = home.getContentResolver();
        // These fix the starting state: Dialer in the dock and Music not there, so the later
        // checks show that the replace changed something.
        assertTrue(inDock(resolver, "com.android.dialer", "com.android.dialer.main.impl.MainActivity"));
        assertFalse(inDock(resolver, "com.android.music", "com.android.music.MusicBrowserActivity"));

        Bundle replace = new Bundle();
        replace.putString("oldPackageName", "com.android.dialer");
        replace.putString("oldClassName", "com.android.dialer.main.impl.MainActivity");
        replace.putString("newPackageName", "com.android.music");
        replace.putString("newClassName", "com.android.music.MusicBrowserActivity");
        replace.putInt("locationType", DOCK);
        assertTrue(resolver.call(AUTHORITY, "replaceApp", null, replace).getBoolean("result"));

        // The provider's answers change as soon as replaceApp returns, even though the shown home
        // may not have reloaded yet.
        assertFalse(inDock(resolver, "com.android.dialer", "com.android.dialer.main.impl.MainActivity"));
        assertTrue(inDock(resolver, "com.android.music", "com.android.music.MusicBrowserActivity"));
        // The reload is checked by polling the text description until the dock reads Music,
        // Contacts, Messaging, or the deadline passes.
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String shown;
        do {
            main.idle();
            LockSupport.parkNanos(20_000_000L);
            shown = StartRunner.describe(home);
        } while (!shown.endsWith("Dock\n  (0) Music\n  (1) Contacts\n  (2) Messaging\n")
                && System.currentTimeMillis() < end);
        assertTrue(shown, shown.endsWith("Dock\n  (0) Music\n  (1) Contacts\n  (2) Messaging\n"));
        // Everything before "Dock" is the workspace pages, so this checks that Music is shown only
        // in the dock.
        assertFalse(shown, shown.substring(0, shown.indexOf("Dock")).contains("Music"));
    }

    private static boolean inDock(ContentResolver resolver, String pkg, String cls) {
        Bundle app = new Bundle();
        app.putString("packageName", pkg);
        app.putString("className", cls);
        app.putInt("locationType", DOCK);
        return resolver.call(AUTHORITY, "isAppExist", null, app).getBoolean("isExist");
    }
}
