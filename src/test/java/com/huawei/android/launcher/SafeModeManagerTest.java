/*
 * Tests how SafeModeManager keeps the launcher database across a safe-mode boot. Robolectric's
 * package-manager shadow switches safe mode on and off between calls to excuteSafeMode, and plain
 * text files stand in for the database files so their contents can be compared after each call.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The home layout database kept through a safe-mode boot (H5).
 */
@RunWith(RobolectricTestRunner.class)
public class SafeModeManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the text as UTF-8 under the app's database path, creating the directory first in case
     * it does not exist yet, and returns the file so the test can overwrite it later.
     */
    private File db(String name, String content) throws Exception {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void layoutFromBeforeSafeModeComesBackAfterIt() throws Exception {
        File launcherDb = db("launcher.db", "normal layout");
        db("launcher.db-wal", "normal journal");
        shadowOf(context.getPackageManager()).setSafeMode(true);

        // Runs in safe mode before the layout is overwritten; the later check that "normal layout"
        // comes back relies on this order.
        SafeModeManager.excuteSafeMode(context);
        Files.write(launcherDb.toPath(), "safe mode layout".getBytes(StandardCharsets.UTF_8));
        db("launcher.db-shm", "safe mode shm");

        shadowOf(context.getPackageManager()).setSafeMode(false);
        // Out of safe mode, the main file and the WAL are expected back, the shm written in safe
        // mode gone, and the backup deleted.
        SafeModeManager.excuteSafeMode(context);

        assertEquals("normal layout", read(launcherDb));
        assertEquals("normal journal", read(context.getDatabasePath("launcher.db-wal")));
        assertFalse(context.getDatabasePath("launcher.db-shm").exists());
        assertFalse(context.getDatabasePath("launcherbak.db").exists());

        // The backup is used once: a second normal start leaves the database alone.
        Files.write(launcherDb.toPath(), "edited later".getBytes(StandardCharsets.UTF_8));
        SafeModeManager.excuteSafeMode(context);
        assertEquals("edited later", read(launcherDb));
    }

    @Test
    public void databaseMadeInSafeModeIsNotBackedUp() throws Exception {
        db("launcher.db", "safe mode layout");
        shadowOf(context.getPackageManager()).setSafeMode(true);
        // Marks the database as one made in safe mode, so the next safe-mode call keeps no backup
        // of it.
        SafeModeManager.storeLauncherDBState(context);

        SafeModeManager.excuteSafeMode(context);

        assertFalse(context.getDatabasePath("launcherbak.db").exists());
    }
}
