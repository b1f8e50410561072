package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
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
 * field and typed keys narrow it (a key too many finds nothing, the delete key mends it), the typed
 * query drawn readable on the dark window; a tap on a result starts that app. Back closes the list (a
 * second Back leaves the home as it is); opened again, the Home key closes it.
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

        swipeUp(home);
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
        assertTrue(queryContrast(window, apps) >= 4.5);

        HomeUser.tapInWindow(icon(apps, "Camera"));
        HomeUser.frames(home, 500);
        Intent startedApp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.CameraLauncher", startedApp.getComponent().getClassName());

        // Back closes the list; a second Back, on the pages, changes nothing.
        for (int press = 0; press < 2; press++) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            HomeUser.frames(home, 1000);
            assertFalse(home.isAppsViewVisible());
            assertEquals("", shown(apps));
            assertEquals(1f, home.getWorkspace().getAlpha(), 0f);
        }
        assertFalse(home.isFinishing());

        // Opened again (the query cleared), the Home key closes it: the system delivers the HOME intent
        // to the running home.
        swipeUp(home);
        assertEquals("Browser, Calculator, Camera, Contacts, Email, Files, Gallery, Messaging, Music, Phone, "
                + "Recorder, Settings", shown(apps));
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        HomeUser.frames(home, 1000);
        assertFalse(home.isAppsViewVisible());
        assertEquals("", shown(apps));
        assertEquals(1f, home.getWorkspace().getAlpha(), 0f);
    }

    /** A swipe up over the empty lower half of the page, and the time for the list to open. */
    private static void swipeUp(DrawerLauncher home) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, 360, 1100);
        for (int step = 1; step <= 10; step++) {
            HomeUser.frames(home, 16);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, 360, 1100 - step * 70);
        }
        HomeUser.touch(home, MotionEvent.ACTION_UP, 360, 400);
        HomeUser.frames(home, 1500);
        assertTrue(home.isAppsViewVisible());
    }

    /**
     * The contrast ratio (as WCAG reckons it) of the search field's first typed letter, as the window
     * draws it over a dark wallpaper, against the field's backdrop beside the text.
     */
    private static double queryContrast(View window, AllAppsContainerView apps) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        TextView field = apps.getSearchBarView().findViewById(
                window.getResources().getIdentifier("android:id/search_src_text", null, null));
        int[] at = new int[2];
        field.getLocationInWindow(at);
        double backdrop = Color.luminance(drawn.getPixel(at[0] + field.getWidth() - 8, at[1] + field.getHeight() / 2));
        int left = at[0] + field.getTotalPaddingLeft();
        int top = at[1] + field.getTotalPaddingTop();
        double most = 1;
        for (int x = left; x < left + (int) field.getLayout().getPrimaryHorizontal(1); x++) {
            for (int y = top; y < top + field.getLayout().getLineBottom(0); y++) {
                double letter = Color.luminance(drawn.getPixel(x, y));
                most = Math.max(most, (Math.max(letter, backdrop) + 0.05) / (Math.min(letter, backdrop) + 0.05));
            }
        }
        return most;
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
