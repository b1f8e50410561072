package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A1: in edit mode the smart-layout button opens the layouts; a page's switch shows that page laid
 * out anew; "classify" previews the apps sorted into a card folder, neither touching the saved
 * layout; apply keeps it, saves the original layout for later and reloads the home, which shows the
 * card folder.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartLayoutHomeTest {
    private static List<String> rows(HwLauncher home) {
        DatabaseHelper helper = ((LauncherApplication) home.getApplication()).getLauncherProvider().getDatabaseHelper();
        List<String> rows = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT title, container, screen, cellX, cellY FROM "
                + helper.getFavoriteTableName(1) + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + "," + c.getInt(4));
            }
        }
        return rows;
    }

    /** The titles of the apps on the first page, in folders or not, sorted. */
    private static List<String> appsOfFirstPage(HwLauncher home) {
        List<String> apps = new ArrayList<>();
        ViewGroup items = ((CellLayout) home.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof FolderInfo) {
                for (ShortcutInfo app : ((FolderInfo) tag).getFolderShortcutList()) {
                    apps.add(String.valueOf(app.getTitle()));
                }
            } else if (tag instanceof ShortcutInfo) {
                apps.add(String.valueOf(((ShortcutInfo) tag).getTitle()));
            }
        }
        Collections.sort(apps);
        return apps;
    }

    @Test
    public void switchOnePageClassifyAndApply() {
        // Smart layout is offered on devices of the China region.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        List<String> saved = rows(home);
        View page = home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] at = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 9 / 10});
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        home.getOverviewPanel().findViewById(R.id.wisdom_layout_button).performClick();
        HomeUser.idle(1000);
        assertTrue(WisdomLayoutManager.getInstance().isWisdomLayoutMode());

        // The switch on the first page shows that page laid out anew: the same items; nothing saved.
        List<String> firstPage = appsOfFirstPage(home);
        View pageSwitch = ((CellLayout) home.getWorkspace().getChildAt(0)).getSingleScreenSwitchLayout();
        assertEquals(View.VISIBLE, pageSwitch.getVisibility());
        pageSwitch.performClick();
        HomeUser.idle(2000);
        assertEquals(firstPage, appsOfFirstPage(home));
        assertEquals(saved, rows(home));

        // The preview shows the classified page; the saved layout is not changed by it.
        home.findViewById(R.id.classify_layout_button).performClick();
        HomeUser.idle(2000);
        assertEquals(saved, rows(home));
        assertFalse(WisdomBackup.getInstance().isBackupExist(1));

        home.findViewById(R.id.apply_layout).performClick();
        HomeUser.idle(2000);
        HomeSettles.settle(home);
        assertFalse(home.isInEditMode());
        assertTrue("the original layout is kept", WisdomBackup.getInstance().isBackupExist(1));
        // One page holds the apps of pages 1 and 2, five of them in the card folder "Other".
        assertEquals(List.of("Browser", "Calculator", "Camera", "Email", "Files", "Gallery", "Music", "Recorder",
                "Settings"), appsOfFirstPage(home));
        assertEquals(1, home.getWorkspace().getChildCount());
        FolderInfo other = null;
        ViewGroup items = ((CellLayout) home.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof FolderInfo) {
                other = (FolderInfo) items.getChildAt(i).getTag();
            }
        }
        assertEquals("Other", String.valueOf(other.getTitle()));
        assertEquals(10, other.getItemType());
        assertEquals(5, other.getFolderShortcutList().size());
    }
}
