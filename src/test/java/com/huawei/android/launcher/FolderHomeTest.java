package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** D4: a tap on a folder opens it with its apps, the back key closes it. D5: a folder is renamed in it. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderHomeTest {
    @Test
    public void openRenameAndCloseAFolder() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        idle();
        FolderIcon icon = (FolderIcon) HomeUser.icon(home, "Tools");
        icon.performClick();
        idle();
        Folder folder = home.getWorkspace().getOpenFolder();
        assertNotNull("no open folder", folder);
        List<String> apps = new ArrayList<>();
        titles(folder, apps);
        assertEquals(List.of("Calculator", "Files", "Recorder"), apps);

        // D5: the user taps the title, types a name and presses done.
        FolderEditText name = folder.getFolderName();
        name.requestFocus();
        name.setText("Utilities");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Utilities", String.valueOf(icon.getFolderInfo().getTitle()));
        assertEquals("Utilities", String.valueOf(icon.getFolderName().getText()));
        HomeSettles.settle(home); // the row is written on the model's worker
        try (Cursor saved = home.getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"title"}, "_id=?", new String[] {String.valueOf(icon.getFolderInfo().getId())}, null)) {
            assertEquals(true, saved.moveToFirst());
            assertEquals("Utilities", saved.getString(0));
        }

        home.onBackPressed();
        idle();
        assertNull("folder still open", home.getWorkspace().getOpenFolder());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void titles(View view, List<String> out) {
        if (view.getTag() instanceof ShortcutInfo && view.isShown() && !(view instanceof FolderAddButton)) {
            out.add(String.valueOf(((ShortcutInfo) view.getTag()).getTitle()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
