package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.dynamicicon.DynamicIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.TimeZone;

/**
 * L1: the calendar's, the clock's and the weather's icons on the home show the date, the time and
 * the weather: the user moves to a time zone where it is another day and hour (the system tells
 * the home, TIMEZONE_CHANGED): the calendar's icon changes, and the clock's hands on its page; a
 * date broadcast on the same day leaves the calendar as it is. The weather app (its provider and
 * broadcasts played here) answers the home's first question with its weather, then tells a change;
 * a broadcast whose layers lack their places is dropped.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveIconHomeTest {
    private static final String WEATHER_CHANGE = "com.huawei.android.action.launcher_weather_icon_change";

    /** The weather app's state: the layers of its icon and their places (left, top each). */
    private static volatile Intent sWeather = weather(new String[] {"weather_sunny", "digit_2", "digit_5"},
            new int[] {0, 0, 8, 56, 48, 56});

    /** The weather app's provider: asked by the home, it sends its icon's layers. */
    public static class WeatherApp extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("IS_FROM_LAUNCHER".equals(method)) {
                getContext().sendBroadcast(sWeather);
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarClockAndWeatherIconsFollowTheDateTimeAndWeather() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        StartRunner.installApps(new String[][] {{"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.deskclock", "com.android.deskclock.AlarmsMainActivity", "Clock"},
            {"com.huawei.android.totemweather", "com.huawei.android.totemweather.WeatherHome", "Weather"}});
        // the weather app holds the permission the home asks of its broadcasts, and serves its provider
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "com.huawei.android.totemweather.permission.ACCESS_WEATHERCLOCK_PROVIDER");
        Robolectric.setupContentProvider(WeatherApp.class, "com.huawei.android.weather");
        HwLauncher home = HomeUser.start();
        DynamicIcon calendar = find(home.getWorkspace(), "Calendar");
        DynamicIcon clock = find(home.getWorkspace(), "Clock");
        DynamicIcon weather = find(home.getWorkspace(), "Weather");
        assertNotNull(StartRunner.describe(home), calendar);
        assertNotNull(StartRunner.describe(home), clock);
        assertNotNull(StartRunner.describe(home), weather);
        // the user turns to the clock's page, where its hands move
        Workspace pages = home.getWorkspace();
        for (int i = 0; i < 6 && pages.getCurrentPage() < pages.indexOfChild((View) clock.getParent().getParent()); i++) {
            HomeUser.swipe(home, 600, 100, 700);
        }
        Bitmap now = unchanged(home, clock, new Intent(Intent.ACTION_TIME_TICK));
        Bitmap today = unchanged(home, calendar, new Intent(Intent.ACTION_DATE_CHANGED));
        assertTrue("a date broadcast on the same day",
                today.sameAs(unchanged(home, calendar, new Intent(Intent.ACTION_DATE_CHANGED))));

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        changed(home, calendar, today, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        changed(home, clock, now, new Intent(Intent.ACTION_TIME_TICK));

        // the weather app answered the home's question at the start: its icon is no longer the app's
        BubbleTextView plain = (BubbleTextView) HomeUser.icon(home, "Browser");
        assertEquals("the weather's sign, not the plain icon", false,
                HomeSettles.until(home, () -> shown(weather).sameAs(shown(plain)), false));
        Bitmap sunny = shown(weather);
        Bitmap rain = changed(home, weather, sunny, weather(new String[] {"weather_rain", "digit_1", "digit_8"},
                new int[] {0, 0, 8, 56, 48, 56}));
        assertTrue("a broadcast whose layers lack places", rain.sameAs(unchanged(home, weather,
                weather(new String[] {"weather_snow", "digit_0"}, new int[] {0, 0, 8}))));
    }

    private static Intent weather(String[] layers, int[] places) {
        Bundle data = new Bundle();
        data.putStringArray("dynamic_drawables", layers);
        data.putIntArray("dynamic_positions", places);
        return new Intent(WEATHER_CHANGE).putExtra("weather", data);
    }

    /** Sends the broadcast and waits until the home has done with it; the icon then shown. */
    private static Bitmap unchanged(HwLauncher home, DynamicIcon icon, Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        HomeSettles.settle(home);
        return shown(icon);
    }

    /** Sends the broadcast and waits (time passing, as the clock's hands need) until the icon differs. */
    private static Bitmap changed(HwLauncher home, DynamicIcon icon, Bitmap before, Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (shown(icon).sameAs(before)) {
            assertTrue(broadcast.getAction() + " did not change the icon", System.currentTimeMillis() < end);
            HomeUser.idle(100);
            HomeSettles.settle(home);
        }
        return shown(icon);
    }

    /** The icon that the view shows, drawn over a dark fill. */
    static Bitmap shown(BubbleTextView icon) {
        android.graphics.drawable.Drawable drawable = icon.getIcon();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 30, 60));
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    static DynamicIcon find(View view, String title) {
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
