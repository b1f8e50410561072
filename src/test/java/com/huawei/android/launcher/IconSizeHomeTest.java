package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.iconsettings.preview.IconSettingsPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * L2: the icon size screen shows the home's page and dock, the size's name and the seek bar within its
 * window; the user drags the bar past its right end (it stops at the largest size) and goes back: the
 * home's icons take that size.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconSizeHomeTest {
    @Test
    public void theSizeChosenIsTheHomesAfterBack() throws Exception {
        HwLauncher home = HomeUser.start();
        int before = ((BubbleTextView) HomeUser.icon(home, "Camera")).getIconSize();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        ActivityController<IconSettingsPreviewActivity> preview =
                Robolectric.buildActivity(IconSettingsPreviewActivity.class).setup();
        HomeUser.idle(500);
        View window = preview.get().getWindow().getDecorView();
        TextView tip = preview.get().findViewById(R.id.scale_tip);
        View bar = preview.get().findViewById(R.id.seek_app_icon);
        assertEquals("Default", String.valueOf(tip.getText()));
        // the page's preview, the tip and the bar are shown inside the window
        assertTrue(preview.get().findViewById(R.id.preview_list).getHeight() > 0);
        assertTrue(tip.getBottom() <= bar.getTop() && shownTop(bar) + bar.getHeight() <= window.getHeight());

        // the user puts a finger on the bar's thumb and drags it past the bar's right end
        int y = shownTop(bar) + bar.getHeight() / 2;
        int x = bar.getLeft() + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4;
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            touch(window, MotionEvent.ACTION_MOVE, x + (window.getWidth() - x) * step / 10, y);
            HomeUser.idle(20);
        }
        touch(window, MotionEvent.ACTION_UP, window.getWidth() - 1, y);
        HomeUser.idle(100);
        assertEquals("Largest", String.valueOf(tip.getText()));
        // and presses Back
        preview.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.get().isFinishing());
        preview.pause().stop().destroy();
        system.callActivityOnResume(home);
        // the home's items are loaded and bound again
        int size = HomeSettles.until(home, () -> ((BubbleTextView) HomeUser.icon(home, "Camera")).getIconSize(),
                (int) IconSettingsHelper.getIconSize(100));
        assertEquals(100, IconSettingsHelper.getCurrentProgress());
        assertTrue(before + " -> " + size, size > before);
        assertEquals((int) IconSettingsHelper.getIconSize(100), size);
    }

    private static int shownTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static void touch(View window, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
