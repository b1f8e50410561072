package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * H3: other apps read and change the favorites through the ContentResolver after the first run;
 * a change notifies observers unless notify=false, and the home reloads from the changed table.
 * H6: other apps lock and unlock the home layout through LayoutProvider.call lockHomeLayout, and set
 * it through resetHomeLayout (a cell off the grid is refused): the launcher's process ends, and the
 * home started again shows the layout given.
 * H4: the backup side asks LauncherProvider.call backup_query what it can restore; a restore from a
 * newer database version is refused. Another app asks the grid options provider whether a widget is on the home,
 * adds it (shown on its page once the user is unlocked) and takes the home's preview.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, CustomerPresetHomeTest.OneWidgetService.class,
                CustomerPresetHomeTest.WidgetIds.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherProviderHomeTest {
    private ContentResolver resolver;
    private Uri favorites;

    private List<String> titles(String where) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver.query(favorites, new String[] {"title"}, where, null, "_id")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private int isUpdate(Uri widget) {
        try (Cursor cursor = resolver.query(widget, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("is_update"));
        }
    }

    @Test
    public void presetFavoritesFollowChangesAndNotifyUnlessAskedNot() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        CustomerPresetHomeTest.OneWidgetService.install("com.android.music", "com.android.music.MediaAppWidgetProvider");
        HwLauncher home = StartRunner.startHome();
        LauncherApplication app = (LauncherApplication) home.getApplication();
        resolver = app.getContentResolver();
        favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        List<String> preset = titles(null);
        assertEquals(13, preset.size());
        assertTrue(preset.containsAll(List.of("Camera", "Tools", "Calculator", "Browser", "Messaging")));
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(favorites, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        ContentValues values = new ContentValues();
        values.put("_id", 500);
        values.put("title", "Notes");
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", 2);
        values.put("cellY", 0);
        values.put("itemType", 0);
        Uri row = resolver.insert(favorites, values);
        assertEquals(List.of("Notes"), titles("_id=500"));

        values.clear();
        values.put("title", "Diary");
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals(List.of("Diary"), titles("_id=500"));
        assertEquals(2, changes.size());

        // notify=false: the change is made, no observer hears of it.
        values.put("title", "Journal");
        Uri quiet = row.buildUpon().appendQueryParameter("notify", "false").build();
        assertEquals(1, resolver.update(quiet, values, null, null));
        assertEquals(List.of("Journal"), titles("_id=500"));
        assertEquals(2, changes.size());

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(List.of(), titles("_id=500"));
        assertEquals(preset, titles(null));
        assertEquals(3, changes.size());

        // The home reloads from the table it was told of and shows the same layout again.
        HomeSettles.settle(home);
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(home));

        Uri layout = Uri.parse("content://com.huawei.android.launcher.layout");
        Bundle lock = new Bundle();
        lock.putBoolean("isLocked", true);
        assertTrue(resolver.call(layout, "lockHomeLayout", null, lock).getBoolean("result"));
        assertTrue(Settings.isHomeLock(1));
        lock.putBoolean("isLocked", false);
        assertTrue(resolver.call(layout, "lockHomeLayout", null, lock).getBoolean("result"));
        assertFalse(Settings.isHomeLock(1));
        assertFalse(resolver.call(layout, "lockHomeLayout", null, new Bundle()).getBoolean("result"));

        // H4: another app asks the grid options provider whether Music's widget is on the home (is_update 1: no),
        // where the preset puts it (this phone's has no customer layout: nowhere), and adds it to page 1's first row,
        // over its icons; a call without its class is refused.
        Uri grid = Uri.parse("content://com.huawei.launcher.provider.gridoptionsprovider.GridOptionsProvider");
        Uri music = grid.buildUpon().appendPath("queryIsWidgetExist").appendPath("com.android.music")
                .appendPath("com.android.music.MediaAppWidgetProvider").build();
        assertEquals(1, isUpdate(music));
        Bundle widget = new Bundle();
        widget.putString("packageName", "com.android.music");
        Bundle noClass = resolver.call(grid, "addWidget", null, widget);
        assertFalse(noClass.getBoolean("result", true));
        assertEquals("11", noClass.getString("resultType"));
        widget.putString("className", "com.android.music.MediaAppWidgetProvider");
        widget.putString("itemType", "4");
        assertFalse(resolver.call(grid, "getLocation", null, widget).getBoolean("result", true));
        for (String[] place : new String[][] {{"screenId", "0"}, {"x", "0"}, {"y", "0"}, {"spanX", "4"}, {"spanY", "1"}}) {
            widget.putString(place[0], place[1]);
        }
        widget.putBoolean("isUpdateAll", false);
        Bundle added = resolver.call(grid, "addWidget", null, widget);
        assertTrue(added.getBoolean("result"));
        assertEquals(0, isUpdate(music));
        // the icons there move to a new page after page 1, under a page id of its own
        try (Cursor pages = app.getLauncherProvider().getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT COUNT(_id), COUNT(DISTINCT _id) FROM workspace_screens WHERE launcherType = 1", null)) {
            pages.moveToFirst();
            assertEquals("5 5", pages.getInt(0) + " " + pages.getInt(1));
        }
        HomeSettles.settle(home);
        shadowOf(home.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        home.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        HomeSettles.settle(home);
        // the home loads again; at the user's unlock the widget is on page 1, its icons on page 2
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).startsWith("Page 1\n"
                + "  (0,0) widget ComponentInfo{com.android.music/com.android.music.MediaAppWidgetProvider}\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "Page 3\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n"));
        // the home's preview, drawn at the window's size
        android.graphics.Bitmap preview = resolver.call(grid, "getPreview", null, null).getParcelable("preview");
        android.view.View window = home.getWindow().getDecorView();
        assertEquals(window.getWidth() + "x" + window.getHeight(), preview.getWidth() + "x" + preview.getHeight());

        Bundle backup = resolver.call(LauncherProvider.AUTHORITY_URI, "backup_query", null, null);
        assertEquals(36, backup.getInt("version"));
        assertTrue(backup.getStringArrayList("uri_list").stream().anyMatch(uri -> uri.startsWith(favorites + "?")));
        Bundle newer = new Bundle();
        newer.putInt("version", 37);
        newer.putStringArrayList("uri_list", new ArrayList<>(List.of(favorites.toString())));
        newer.putIntegerArrayList("count_list", new ArrayList<>(List.of(13)));
        assertFalse(resolver.call(LauncherProvider.AUTHORITY_URI, "backup_recover_start", null, newer)
                .getBoolean("permit", true));

        // The host has no /data/user_de/<user>/<package>: the app's device-protected folder stands for it.
        LauncherProvider.setTempFileDir(app.createDeviceProtectedStorageContext().getDataDir().getPath());
        Bundle reset = new Bundle();
        // a cell beyond the grid's four columns: refused, nothing changes
        reset.putStringArrayList("config_4x4", new ArrayList<>(List.of(
                "com.android.music|com.android.music.MusicBrowserActivity|-100|0|4|0|1|1|insertinto")));
        Bundle refused = resolver.call(layout, "resetHomeLayout", null, reset);
        assertFalse(refused.getBoolean("result"));
        assertEquals(2, refused.getInt("resultcode"));
        SharedPreferences flags = app.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        assertNull(flags.getString("resetLayoutConfig", null));
        reset.putStringArrayList("config_4x4", new ArrayList<>(List.of(
                "com.android.music|com.android.music.MusicBrowserActivity|-100|0|0|0|1|1|insertinto",
                "com.android.email|com.android.email.activity.Welcome|-100|0|1|0|1|1|insertinto",
                "com.android.browser|com.android.browser.BrowserActivity|-100|0|0|1|1|1|insertinto",
                "com.android.dialer|com.android.dialer.main.impl.MainActivity|-101|0|0|0|1|1|insertinto")));
        assertTrue(resolver.call(layout, "resetHomeLayout", null, reset).getBoolean("result"));
        HomeUser.idle(100);
        HomeSettles.settle(home);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the system starts the home again: the layout given, the apps it leaves out on a page after it
        home.finish();
        HwLauncher again = StartRunner.startHome();
        assertEquals("Page 1\n"
                + "  (0,0) Music\n"
                + "  (1,0) Email\n"
                + "  (0,1) Browser\n"
                + "Page 2\n"
                + "  (0,0) Calculator\n"
                + "  (1,0) Camera\n"
                + "  (2,0) Contacts\n"
                + "  (3,0) Files\n"
                + "  (0,1) Gallery\n"
                + "  (1,1) Messaging\n"
                + "  (2,1) Recorder\n"
                + "  (3,1) Settings\n"
                + "Dock\n"
                + "  (0) Phone\n", StartRunner.describe(again));
        assertNull(flags.getString("resetLayoutConfig", null));
    }
}
