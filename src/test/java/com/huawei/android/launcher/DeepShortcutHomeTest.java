package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;

/**
 * P3: a shortcut of the app's menu, dragged out of the menu and lifted over an empty cell, lands there.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepShortcutHomeTest {
    @Test
    public void shortcutDraggedOutOfTheMenuLands() throws Exception {
        HwLauncher home = HomeUser.start();
        // Gallery publishes a shortcut; the user has unlocked the phone, and the home has read it.
        ShadowLauncherApps apps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class));
        // The default home may read other apps' shortcuts (Android gives it the shortcut host permission).
        apps.setHasShortcutHostPermission(true);
        android.content.pm.ShortcutInfo album = new android.content.pm.ShortcutInfo.Builder(
                home.createPackageContext("com.android.gallery3d", 0), "album")
                .setShortLabel("New album")
                .setActivity(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"))
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage("com.android.gallery3d"))
                .setRank(0)
                .build();
        // As Android hands it to the home: a published (dynamic) shortcut.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(album, "addFlags",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class,
                        android.content.pm.ShortcutInfo.FLAG_DYNAMIC));
        apps.addDynamicShortcut(album);
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(home);
        UninstallHomeTest.back(home);

        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull(popup);
        DeepShortcutView row = find(popup);
        assertNotNull("a shortcut row in the menu", row);
        PopupHomeTest.shot(home, "/tmp/i30-p3-menu.png");

        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] from = HomeUser.centre(home, row.getBubbleText());
        HomeUser.longPress(home, from);
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 2, 2)); // row 3's centre lies on the page dots, a drop target
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i30-p3.png");
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("(2,2) New album\n"));
        assertEquals(0, UninstallHomeTest.dragViews(home));
    }

    private static DeepShortcutView find(View view) {
        if (view instanceof DeepShortcutView && view.getVisibility() == View.VISIBLE) {
            return (DeepShortcutView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                DeepShortcutView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
