package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.productive.PcDesktopHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * X1: with the drawer home made the HOME (as the settings switch does), DrawerLauncher starts with the
 * preset pages and dock; a swipe up on the page opens its all-apps list, A to Z; a tap on the search
 * field and typed keys narrow it (a key too many finds nothing, the delete key mends it); a tap on a
 * result starts that app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerHomeTest {
    @Test
    public void drawerHomeShowsItsLayoutAndASwipeUpOpensTheAppsToSearch() {
        // the drawer home made the HOME, as the settings switch does
        DrawerLauncher home = (DrawerLauncher) HomeUser.start(() -> {
            PackageManager pm = ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
            pm.setComponentEnabledSetting(LauncherConstants.DRAWERHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        });
        assertEquals(StartRunner.PRESET_HOME, StartRunner.describe(home));

        // A swipe up over the empty lower half of the page.
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, 360, 1100);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, 360, 1100 - step * 70);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, 360, 400);
        HomeUser.frames(home, 1500);
        assertTrue(home.isAppsViewVisible());
        AllAppsContainerView apps = home.getAppsView();
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", shown(apps));

        View window = home.getWindow().getDecorView();
        HomeUser.tapInWindow(apps.getSearchBarView());
        PcDesktopHomeTest.type(window, "caq");
        HomeUser.frames(home, 500);
        assertEquals("", shown(apps));
        PcDesktopHomeTest.type(window, "\b");
        HomeUser.frames(home, 500);
        assertEquals("Calculator, Camera", shown(apps));

        HomeUser.tapInWindow(icon(apps, "Camera"));
        HomeUser.frames(home, 500);
        Intent startedApp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.CameraLauncher", startedApp.getComponent().getClassName());
    }

    /**
     * The titles of the icons that the list draws whole on the screen below the search field (icon and
     * label within the view), in order.
     */
    private static String shown(AllAppsContainerView apps) {
        int[] bar = new int[2];
        apps.getSearchBarView().getLocationInWindow(bar);
        List<String> titles = new ArrayList<>();
        for (TextView icon : icons(apps, new ArrayList<>())) {
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            if (at[1] >= bar[1] + apps.getSearchBarView().getHeight() && icon.getTotalPaddingTop()
                    + icon.getLayout().getHeight() + icon.getPaddingBottom() <= icon.getHeight()) {
                titles.add(icon.getText().toString());
            }
        }
        return String.join(", ", titles);
    }

    private static View icon(AllAppsContainerView apps, String title) {
        for (TextView icon : icons(apps, new ArrayList<>())) {
            if (title.equals(icon.getText().toString())) {
                return icon;
            }
        }
        throw new AssertionError("no icon " + title);
    }

    private static List<TextView> icons(View view, List<TextView> icons) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return icons;
        }
        if (view instanceof BubbleTextView) {
            icons.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), icons);
            }
        }
        return icons;
    }
}
