package android.app.wallpaper;

/**
 * Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its
 * members, and SDK 35 lacks it, so the first use of WallpaperManager (the home's wallpaper
 * manager at start) fails with NoClassDefFoundError while Robolectric reads the shadow. Nothing
 * uses this class; it only lets the shadow load.
 */
public final class WallpaperDescription {
}
