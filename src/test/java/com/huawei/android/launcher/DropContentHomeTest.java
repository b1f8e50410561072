package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.UserManager;
import android.view.DragEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;

/**
 * D11: text dropped from another app on an open folder, then on the home page: the widget whose
 * configure activity takes text/plain is put on the home page at a free cell and its configure
 * activity gets the text; a drop of a type no widget takes is declined when the drag starts.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropContentHomeTest {
    private static final String ACTION_SUPPORTS_CLIP = "com.huawei.android.launcher.action.SUPPORTS_CLIPDATA_MIMETYPE";

    @Test
    public void textDroppedOnAFolderMakesItsWidget() throws Exception {
        StartRunner.installApps(new String[][] {{"com.example.notes", "com.example.notes.Main", "Notes"}});
        android.os.Trace.setAppTracingAllowed(false);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        ComponentName configure = new ComponentName("com.example.notes", "com.example.notes.NoteConfigure");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(configure);
        IntentFilter takesText = new IntentFilter(ACTION_SUPPORTS_CLIP);
        takesText.addDataType("text/plain");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(configure, takesText);
        AppWidgetProviderInfo provider = WidgetPickerHomeTest.provider("com.example.notes", "Note",
                home.getDeviceProfile().getCellWidthPx() / 2, home.getDeviceProfile().getCellHeightPx() / 2);
        provider.configure = configure;
        WidgetPickerHomeTest.install(home, provider);
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(3);

        HomeUser.tapInWindow(HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        View folderPages = home.getWorkspace().getOpenFolder().getFolderWorkspace();
        ClipData text = ClipData.newPlainText("note", "Buy milk");
        assertTrue(drop(folderPages, text));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(configure, started.getComponent());
        assertEquals(3, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("text/plain", started.getStringExtra(Workspace.EXTRA_CONFIGURATION_DATA_MIME_TYPE));
        assertEquals("Buy milk", started.getParcelableExtra(Workspace.EXTRA_CONFIGURATION_DATA, ClipData.class)
                .getItemAt(0).getText().toString());
        // The configuration is done: the widget stays.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
        HomeSettles.settle(home);
        String page = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "  (0,1) Music\n"
                + "  (1,1) widget ComponentInfo{com.example.notes/com.example.notes.Widget}\n"
                + "Page 2\n";
        assertEquals(page, StartRunner.describe(home).substring(0, page.length()));

        // A type that no widget takes: the drag is declined when it starts, nothing is added.
        if (home.getWorkspace().getOpenFolder() == null) {
            HomeUser.tapInWindow(HomeUser.icon(home, "Tools"));
            HomeUser.idle(1000);
        }
        assertFalse(drop(home.getWorkspace().getOpenFolder().getFolderWorkspace(),
                new ClipData("song", new String[] {"audio/x-unknown"}, new ClipData.Item("x"))));
        assertNull(shadowOf(home).getNextStartedActivity());

        // On the home page itself (the folder closed), the drop goes to the window.
        home.onBackPressed();
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        shadowOf(home.getAppWidgetHost()).setAppWidgetIdToAllocate(4);
        assertTrue(drop(home.getWindow().getDecorView(), ClipData.newPlainText("note", "Call Sam")));
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(4, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Call Sam", started.getParcelableExtra(Workspace.EXTRA_CONFIGURATION_DATA, ClipData.class)
                .getItemAt(0).getText().toString());
        HomeSettles.settle(home);
        String both = page.replace("Page 2\n",
                "  (2,1) widget ComponentInfo{com.example.notes/com.example.notes.Widget}\nPage 2\n");
        assertEquals(both, StartRunner.describe(home).substring(0, both.length()));
        // The user backs out of this configuration: the widget goes again, its row with it.
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        HomeSettles.settle(home);
        assertEquals(page, StartRunner.describe(home).substring(0, page.length()));
        // Another writer changes the favorites: the observer's reload finds no row of it either.
        home.getContentResolver().notifyChange(LauncherSettings.Favorites.getFavoriteContentUri(""), null);
        HomeSettles.settle(home);
        assertEquals(page, StartRunner.describe(home).substring(0, page.length()));
    }

    /** A drag of the clip from another app, dropped on the view's middle; whether the view took the drag. */
    private static boolean drop(View target, ClipData clip) {
        float x = target.getWidth() / 2f;
        float y = target.getHeight() / 3f;
        ClipDescription description = clip.getDescription();
        boolean taken = target.dispatchDragEvent(
                DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, x, y, 0, 0, 0, null, description, null, null, null, false));
        if (taken) {
            target.dispatchDragEvent(
                    DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, null, description, clip, null, null, false));
        }
        target.dispatchDragEvent(
                DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, x, y, 0, 0, 0, null, description, null, null, null, taken));
        HomeUser.idle(1000);
        return taken;
    }
}
