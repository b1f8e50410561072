package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * L4: the user sets a light wallpaper, then a dark one; the system tells the home (WALLPAPER_CHANGED),
 * and the labels' colour follows: dark on the light wallpaper, light on the dark one.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class, WallpaperHomeTest.WallpaperBitmap.class,
            WallpaperHomeTest.ActivityDisplay.class},
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHomeTest {
    /** Host gap: Robolectric's WallpaperManager keeps the bitmap set but answers null when asked for it. */
    @org.robolectric.annotation.Implements(WallpaperManager.class)
    public static class WallpaperBitmap extends org.robolectric.shadows.ShadowWallpaperManager {
        @org.robolectric.annotation.Implementation
        protected Bitmap getBitmap() {
            return getBitmap(WallpaperManager.FLAG_SYSTEM);
        }
    }

    /**
     * Host gap: Android's activity context is on a display; Robolectric's context of the home is not
     * associated with one, and its getDisplay throws.
     */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl")
    public static class ActivityDisplay extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.Implementation
        protected android.view.Display getDisplay() {
            return org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
        }
    }

    @Test
    public void labelsFollowTheWallpaper() throws Exception {
        HwLauncher home = HomeUser.start();
        // the system sends the wallpaper broadcast with its rights
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.gallery.wallpaper.permission");
        setWallpaper(home, Color.WHITE);
        assertEquals("dark labels on a light wallpaper", true,
                HomeSettles.until(home, () -> Color.luminance(label(home)) < 0.5f, true));
        setWallpaper(home, Color.BLACK);
        assertEquals(Color.WHITE, (int) HomeSettles.until(home, () -> label(home), Color.WHITE));
    }

    private static void setWallpaper(HwLauncher home, int colour) throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(720, 1560, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(colour);
        WallpaperManager.getInstance(home).setBitmap(wallpaper);
        home.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    /** The colour of Camera's label (the colour is worked out from the wallpaper on a background thread). */
    private static int label(HwLauncher home) {
        // a label takes the wallpaper's text colour when it is drawn
        TextView camera = (TextView) HomeUser.icon(home, "Camera");
        camera.draw(new android.graphics.Canvas(Bitmap.createBitmap(camera.getWidth(), camera.getHeight(),
                Bitmap.Config.ARGB_8888)));
        return camera.getCurrentTextColor();
    }
}
