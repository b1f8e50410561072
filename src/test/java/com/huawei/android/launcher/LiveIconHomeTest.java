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
 * L1: the calendar's and the clock's icons on the home show the date and the time: the user moves
 * to a time zone where it is another day and hour (the system tells the home, TIMEZONE_CHANGED):
 * the calendar's icon changes, and the clock's hands on its page; a date broadcast on the same day
 * leaves the calendar as it is.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveIconHomeTest {
    @Test
    public void calendarAndClockIconsFollowTheDateAndTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        StartRunner.installApps(new String[][] {{"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.deskclock", "com.android.deskclock.AlarmsMainActivity", "Clock"}});
        HwLauncher home = HomeUser.start();
        DynamicIcon calendar = find(home.getWorkspace(), "Calendar");
        DynamicIcon clock = find(home.getWorkspace(), "Clock");
        assertNotNull(StartRunner.describe(home), calendar);
        assertNotNull(StartRunner.describe(home), clock);
        // the user turns to the clock's page, where its hands move
        Workspace pages = home.getWorkspace();
        for (int i = 0; i < 6 && pages.getCurrentPage() < pages.indexOfChild((View) clock.getParent().getParent()); i++) {
            HomeUser.swipe(home, 600, 100, 700);
        }
        Bitmap now = drawn(home, clock, Intent.ACTION_TIME_TICK);
        Bitmap today = drawn(home, calendar, Intent.ACTION_DATE_CHANGED);
        assertTrue("a date broadcast on the same day", today.sameAs(drawn(home, calendar, Intent.ACTION_DATE_CHANGED)));

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        assertFalse("another day", today.sameAs(drawn(home, calendar, Intent.ACTION_TIMEZONE_CHANGED)));
        assertFalse("another hour", now.sameAs(drawn(home, clock, Intent.ACTION_TIME_TICK)));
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
