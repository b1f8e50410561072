package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Process;
import android.os.Trace;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.WorkProfileHomeTest;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowUserManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A work profile on the PC home (one PC desktop a process, as PcTwinHomeTest's). */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = {PcDesktopHomeTest.Shortcuts.class, PcSystemHomeTest.Wallpapers.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcWorkHomeTest {
    /**
     * PC1, PC2: the managed profile 10 with Chat, Docs and Email, there before PC mode starts: the PC
     * desktop loads and shows a Work folder of its own on its first free cell, its rows in the PC's table, the
     * phone's rows of user 10 one an app. Notes installed for user 10 while the
     * desktop shows joins the PC's Work, shown in it when opened; the system telling of Docs again (already there)
     * adds nothing; Docs removed from the profile leaves it with its PC row; PC mode started again shows the same desktop from the same rows.
     * PC1, PC5: the profile removed, with the desktop showing and with PC mode off, takes Work and the PC's rows away.
     */
    @Test
    public void workAppsOnThePcDesktop() throws Exception {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        WorkProfileHomeTest.addWorkProfile();
        PcHost.installProductiveSplit();
        StartRunner.startHome();
        PcHost.bindPcHomeService(ShadowDisplayManager.addDisplay("w3840dp-h2160dp-mdpi"));
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        // the start of the PC home itself
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(pcHome.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        String desktop = "Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n  (4,0) Music\n"
                + "  (5,0) folder \"Work\": Chat, Docs, Email\nPage 2\n  (0,0) Email\n  (1,0) Browser\n";
        assertEquals(desktop, PcHost.describe(pcHome));
        assertEquals(List.of("Chat Work p10", "Docs Work p10", "Email Work p10", "Work -100 0 5,0 p0"), workRows(6));
        assertEquals(List.of("Chat Work p10", "Docs Work p10", "Email Work p10"), appRows(1));

        // Notes installed for user 10 while the desktop shows joins the PC's Work, drawn in it when opened; the
        // system telling of Docs again changes nothing
        WorkProfileHomeTest.installWork(new String[] {"com.example.notes", "com.example.notes.NotesActivity", "Notes"});
        WorkProfileHomeTest.tell(callback -> callback.onPackageAdded("com.example.notes", WorkProfileHomeTest.WORK));
        WorkProfileHomeTest.tell(callback -> callback.onPackageAdded("com.example.docs", WorkProfileHomeTest.WORK));
        desktop = desktop.replace("Chat, Docs, Email", "Chat, Docs, Email, Notes");
        HostTasks.settleUntil(() -> PcHost.describe(pcHome).contains("Email, Notes"));
        PcHost.waitForDesktop(pcHome);
        assertEquals(desktop, PcHost.describe(pcHome));
        List<String> rows = List.of("Chat Work p10", "Docs Work p10", "Email Work p10", "Notes Work p10",
                "Work -100 0 5,0 p0");
        assertEquals(rows, workRows(6));
        assertEquals(List.of("Chat Work p10", "Docs Work p10", "Email Work p10", "Notes Work p10"), appRows(1));
        // Docs removed from the profile while the desktop shows leaves the PC's Work with its row in the PC's table;
        // the phone's row goes by the phone's own path
        WorkProfileHomeTest.gone("com.example.docs", WorkProfileHomeTest.WORK);
        WorkProfileHomeTest.tell(callback -> callback.onPackageRemoved("com.example.docs", WorkProfileHomeTest.WORK));
        desktop = desktop.replace("Docs, ", "");
        HostTasks.settleUntil(() -> !PcHost.describe(pcHome).contains("Docs"));
        PcHost.waitForDesktop(pcHome);
        assertEquals(desktop, PcHost.describe(pcHome));
        rows = List.of("Chat Work p10", "Email Work p10", "Notes Work p10", "Work -100 0 5,0 p0");
        assertEquals(rows, workRows(6));
        assertEquals(List.of("Chat Work p10", "Email Work p10", "Notes Work p10"), appRows(1));
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        PcFolderIcon work = (PcFolderIcon) PcHost.findIcon(pcHome, "Work");
        PcDragHomeTest.click(window, PcDragHomeTest.iconAt(work));
        shot(window, "/tmp/pc-work.png");
        assertEquals(List.of("Chat", "Email", "Notes"), shown(work));

        // PC mode started again
        PcHomeLauncher restarted = PcDragHomeTest.restart(pcHome.getDisplay().getDisplayId());
        assertEquals(desktop, PcHost.describe(restarted));
        assertEquals(rows, workRows(6));

        // PC1, PC5: a profile's removal told without its user changes nothing; the profile removed while
        // the desktop shows: Work leaves it with its apps' rows and its own
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED));
        PcHost.waitForDesktop(restarted);
        assertEquals(desktop, PcHost.describe(restarted));
        removeWorkProfile("com.example.chat", "com.android.email", "com.example.notes");
        PcHomeLauncher shown = restarted;
        HostTasks.settleUntil(() -> !PcHost.describe(shown).contains("Work"));
        PcHost.waitForDesktop(restarted);
        String home = desktop.replace("  (5,0) folder \"Work\": Chat, Email, Notes\n", "");
        assertEquals(home, PcHost.describe(restarted));
        HostTasks.settleUntil(() -> workRows(6).isEmpty()); // the emptied Work gives its place once the desktop is bound
        assertEquals(List.of(), workRows(6));
        shot(restarted.getPcHomeDialog().getWindow().getDecorView(), "/tmp/pc-work-removed.png");

        // the profile back (PC mode off), shown by the next PC start; removed again while PC mode is off: the next
        // start shows no Work and its rows go
        PcHost.endDesktop();
        WorkProfileHomeTest.addWorkProfile();
        restarted = PcDragHomeTest.start(pcHome.getDisplay().getDisplayId());
        assertEquals(desktop.replace("Chat, Email, Notes", "Chat, Docs, Email"), PcHost.describe(restarted));
        PcHost.endDesktop();
        removeWorkProfile("com.example.chat", "com.example.docs", "com.android.email");
        restarted = PcDragHomeTest.start(pcHome.getDisplay().getDisplayId());
        assertEquals(home, PcHost.describe(restarted));
        HostTasks.settleUntil(() -> workRows(6).isEmpty()); // the emptied Work gives its place once the desktop is bound
        assertEquals(List.of(), workRows(6));
    }

    /** The system removes the managed profile 10 and its apps, and tells of it. */
    private static void removeWorkProfile(String... packages) {
        for (String pkg : packages) {
            WorkProfileHomeTest.gone(pkg, WorkProfileHomeTest.WORK);
        }
        RuntimeEnvironment.getApplication().getSystemService(UserManager.class).removeUser(WorkProfileHomeTest.WORK);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED)
                .putExtra(Intent.EXTRA_USER, WorkProfileHomeTest.WORK));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED)
                .putExtra(Intent.EXTRA_USER_HANDLE, 10).putExtra(Intent.EXTRA_USER, WorkProfileHomeTest.WORK));
    }

    /** The titles of the apps shown in the opened folder's first page, in name order. */
    private static List<String> shown(PcFolderIcon folder) {
        ViewGroup icons = ((PcCellLayout) folder.getFolder().getAllFolderWorkspace().getPageAt(0)).getShortcutsAndWidgets();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i).isShown()) {
                titles.add(String.valueOf(((ItemInfo) icons.getChildAt(i).getTag()).getTitle()));
            }
        }
        titles.sort(null);
        return titles;
    }

    /** The rows of user 10 and of Work in the table of the launcher type (6 the PC's), by a query on the provider. */
    private static List<String> workRows(int type) {
        List<String> rows = new ArrayList<>();
        long work = -1;
        try (Cursor row = query(type, "profileId = ? or title = ?", "10", "Work")) {
            while (row.moveToNext()) {
                if ("Work".equals(row.getString(0))) {
                    work = row.getLong(6);
                    rows.add("Work " + row.getLong(2) + " " + row.getLong(3) + " " + row.getInt(4) + "," + row.getInt(5)
                            + " p" + row.getLong(1));
                } else {
                    rows.add(row.getString(0) + " " + row.getLong(2) + " p" + row.getLong(1));
                }
            }
        }
        List<String> named = new ArrayList<>();
        for (String row : rows) {
            named.add(row.replace(" " + work + " p", " Work p"));
        }
        named.sort(null);
        return named;
    }

    /** The rows of user 10's apps in the table of the launcher type (1 the phone's), the folder they stand in named. */
    private static List<String> appRows(int type) {
        List<String> rows = workRows(type);
        rows.removeIf(row -> row.startsWith("Work "));
        return rows;
    }

    private static Cursor query(int type, String selection, String... args) {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(type)).build();
        return app.getContentResolver().query(favorites,
                new String[] {"title", "profileId", "container", "screen", "cellX", "cellY", "_id"}, selection, args, "_id");
    }

    /** The PC desktop's window drawn into a PNG. */
    private static void shot(View window, String path) throws Exception {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(android.graphics.Color.rgb(20, 30, 60));
        window.draw(new Canvas(drawn));
        try (FileOutputStream out = new FileOutputStream(path)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
