package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicIconData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * L1: the home starts again (the phone restarted) and the weather app does not answer its question:
 * the weather's icon shows the weather the home saved when it last drew it, not the app's plain icon.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveIconSavedHomeTest {
    @Test
    public void weatherIconShowsTheSavedWeatherAfterARestart() {
        StartRunner.installApps(new String[][] {
            {"com.huawei.android.totemweather", "com.huawei.android.totemweather.WeatherHome", "Weather"}});
        // what the home saved when it last drew the weather's icon: its layers and their places
        HwLauncher home = HomeUser.start(() -> DynamicIconData.saveDrawingData(RuntimeEnvironment.getApplication(),
            new DynamicIconData[] {new DynamicIconData("weather_sunny", 0, 0),
                new DynamicIconData("digit_2", 8, 56), new DynamicIconData("digit_5", 48, 56)},
            "weather_icon.ojb"));
        DynamicIcon weather = LiveIconHomeTest.find(home.getWorkspace(), "Weather");
        assertNotNull(StartRunner.describe(home), weather);
        // an app without a sign of its own: the plain icon
        BubbleTextView plain = plain(home.getWorkspace(), "Browser");
        assertNotNull(StartRunner.describe(home), plain);
        assertEquals("the saved weather's sign, not the plain icon", false,
                HomeSettles.until(home, () -> LiveIconHomeTest.shown(weather).sameAs(LiveIconHomeTest.shown(plain)),
                    false));
    }

    private static BubbleTextView plain(android.view.View view, String title) {
        if (view instanceof BubbleTextView && title.contentEquals(((BubbleTextView) view).getText())) {
            return (BubbleTextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            BubbleTextView found = plain(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
