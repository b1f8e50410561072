package com.huawei.android.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.dynamicicon.DynamicIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.TimeZone;

/**
 * L1: the calendar's icon on the home shows the date: the user moves to a time zone where it is
 * another day (the system tells the home, TIMEZONE_CHANGED), and the icon changes; a date broadcast
 * on the same day leaves it as it is.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveIconHomeTest {
    @Test
    public void theCalendarIconFollowsTheDate() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        StartRunner.installApps(new String[][] {{"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"}});
        HwLauncher home = HomeUser.start();
        DynamicIcon calendar = find(home.getWorkspace(), "Calendar");
        assertNotNull(StartRunner.describe(home), calendar);
        Bitmap today = drawn(home, calendar, Intent.ACTION_DATE_CHANGED);
        assertTrue("a date broadcast on the same day", today.sameAs(drawn(home, calendar, Intent.ACTION_DATE_CHANGED)));

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        assertFalse("another day", today.sameAs(drawn(home, calendar, Intent.ACTION_TIMEZONE_CHANGED)));
    }

    private static Bitmap drawn(HwLauncher home, DynamicIcon icon, String action) throws InterruptedException {
        home.sendBroadcast(new Intent(action));
        for (int i = 0; i < 10; i++) {
            HomeUser.idle(100);
            Thread.sleep(50);
        }
        // the icon that the view shows
        android.graphics.drawable.Drawable shown = icon.getIcon();
        Bitmap bitmap = Bitmap.createBitmap(shown.getBounds().width(), shown.getBounds().height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(20, 30, 60));
        shown.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static DynamicIcon find(View view, String title) {
        if (view instanceof DynamicIcon && title.contentEquals(((DynamicIcon) view).getText())) {
            return (DynamicIcon) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DynamicIcon found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
