package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.common.collect.Multimap;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * P1: a long press on an icon leaves its menu up, back closes it (five in a row take the same time); a drag past the
 * menu's threshold then moves the icon.
 * P2: the menu's Uninstall asks in its dialog and uninstalls; its Share offers the app's file to the
 * system's share chooser, through the system's file provider (the host plays the system).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupHomeTest {
    @Test
    public void longPressMenuThenDrag() throws Exception {
        // A product for China: the menu offers Share and the home asks in its own dialogs.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        UninstallHomeTest.installer(home);
        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        // Five menus in a row, each closed by back: a closed menu leaves nothing running, so each takes the phone the
        // same time (its animations), not longer than the one before.
        long[] took = new long[5];
        for (int i = 0; i < took.length; i++) {
            long start = android.os.SystemClock.uptimeMillis();
            HomeUser.longPress(home, at);
            HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
            HomeUser.idle(1000);
            assertNotNull(PopupContainerWithArrow.getOpen(home));
            home.onBackPressed();
            HomeUser.idle(1000);
            assertEquals(null, PopupContainerWithArrow.getOpen(home));
            took[i] = android.os.SystemClock.uptimeMillis() - start;
        }
        assertTrue(java.util.Arrays.toString(took), java.util.Arrays.stream(took).max().getAsLong() < took[0] + 500);
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        shot(home, "/tmp/i30-p1.png");
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("the menu stays up", popup);
        assertFalse(home.isInEditMode());
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Gallery").getVisibility());

        // Back closes the menu.
        home.onBackPressed();
        HomeUser.idle(1000);
        assertEquals(null, PopupContainerWithArrow.getOpen(home));

        // P1 right of the page's middle: the rows of Tools' menu fill the menu, drawn to its end at Tools.
        View folder = HomeUser.icon(home, "Tools");
        int[] onTools = HomeUser.centre(home, folder);
        HomeUser.longPress(home, onTools);
        HomeUser.touch(home, MotionEvent.ACTION_UP, onTools[0], onTools[1]);
        HomeUser.idle(1000);
        Bitmap drawn = shot(home, "/tmp/i225-tools.png");
        for (String label : new String[] {"Expand to card", "Rename"}) {
            View row = (View) find(PopupContainerWithArrow.getOpen(home), label).getParent();
            int[] left = HomeUser.inDragLayer(home, row, new int[] {4, row.getHeight() / 2});
            int right = left[0] - 4 + row.getWidth();
            assertTrue(label + " ends at " + right, right > onTools[0] && right <= onTools[0] + folder.getWidth() / 2);
            assertEquals(label, Color.luminance(drawn.getPixel(left[0], left[1])),
                    Color.luminance(drawn.getPixel(right - 4, left[1])), 0.05);
        }
        home.onBackPressed();
        HomeUser.idle(1000);

        // P2, Share: Camera's launchable activity goes while its menu is up (the home not told yet): nothing
        // is shared; Gallery's Share hands its file to the system's chooser as a content URI.
        systemFileProvider(home);
        int[] camera = HomeUser.centre(home, HomeUser.icon(home, "Camera"));
        HomeUser.longPress(home, camera);
        HomeUser.touch(home, MotionEvent.ACTION_UP, camera[0], camera[1]);
        HomeUser.idle(1000);
        Multimap<UserHandle, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(info -> info.getComponentName().getPackageName().equals("com.android.camera2"));
        tapRow(home, "Share");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(null, app.getNextStartedActivity());
        tapMenu(home, "Gallery", "Share");
        assertTrue("the chooser is started", HomeSettles.until(home, () -> app.peekNextStartedActivity() != null, true));
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.gallery3d", send.getStringExtra("hwreslover_apkshare_pkg_name"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        assertEquals("com.huawei.internal.app.fileprovider", stream.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertEquals("com.android.gallery3d", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // P2: the menu's Uninstall asks and uninstalls.
        HomeUser.idle(1000);
        tapMenu(home, "Music", "Uninstall");
        shot(home, "/tmp/i30-p2.png");
        HomeUser.tapInWindow(UninstallHomeTest.asked(null).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals(java.util.List.of("com.android.music"), UninstallHomeTest.REMOVED);
        assertFalse(StartRunner.describe(home).contains("Music"));

        // A long press and a drag past the menu's threshold move the icon.
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, from);
        HomeUser.idle(1000);
        assertNotNull("the menu is up while the finger stays", PopupContainerWithArrow.getOpen(home));
        HomeUser.dragTo(home, from, () -> HomeUser.cellShown(home, page, 3, 2)); // row 3's centre lies on the page dots, a drop target
        shot(home, "/tmp/i30-p1b.png");
        assertEquals(null, PopupContainerWithArrow.getOpen(home));
        assertEquals("(3,2)", cellOf(page, "Gallery"));

        // U1: outside edit mode, Calculator long-pressed in the open Tools and lifted shows its menu too; back closes
        // the menu and leaves Calculator shown in its cell of the still open folder.
        CardPickerHomeTest.tap(home, HomeUser.icon(home, "Tools"));
        HomeUser.idle(1000);
        Folder tools = home.getWorkspace().getOpenFolder();
        CellLayout inFolder = (CellLayout) tools.getFolderWorkspace().getChildAt(0);
        int[] calculator = HomeUser.centre(home, inFolder.getChildAt(0, 0));
        HomeUser.longPress(home, calculator);
        HomeUser.touch(home, MotionEvent.ACTION_UP, calculator[0], calculator[1]);
        HomeUser.idle(1000);
        shot(home, "/tmp/i74-u1-menu.png");
        popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("the menu of an app in a folder", popup);
        assertNotNull(find(popup, "Uninstall"));
        assertFalse(home.isInEditMode());
        FolderManyAppsHomeTest.back(home);
        assertEquals(null, PopupContainerWithArrow.getOpen(home));
        assertSame(tools, home.getWorkspace().getOpenFolder());
        assertEquals("Calculator", StartRunner.label((ItemInfo) inFolder.getChildAt(0, 0).getTag()));
        assertEquals(View.VISIBLE, inFolder.getChildAt(0, 0).getVisibility());
        FolderManyAppsHomeTest.back(home);

        // P1 on a widget: one that another app pinned, long-pressed and lifted (its drag opens edit mode and the lift
        // ends it), then back: the dots mark page 1 and a swipe shows page 2 with Email and Browser.
        RemoveHomeTest.pinWidget(home);
        UninstallHomeTest.back(home);
        int[] widget = HomeUser.centre(home, RemoveHomeTest.widget(home));
        HomeUser.longPress(home, widget);
        HomeUser.touch(home, MotionEvent.ACTION_UP, widget[0], widget[1]);
        HomeUser.frames(home, 1000);
        FolderManyAppsHomeTest.back(home);
        Workspace pages = home.getWorkspace();
        assertEquals(0, home.getQuickNaviView().getCurrentScreen(false));
        HomeUser.swipe(home, 600, 100, pages.getHeight() / 2);
        assertEquals(1, home.getQuickNaviView().getCurrentScreen(false));
        CellLayout second = (CellLayout) pages.getPageAt(1);
        assertEquals(0, HomeUser.inDragLayer(home, second, new int[2])[0]);
        assertSame(second, HomeUser.icon(home, "Email").getParent().getParent());
        assertSame(second, HomeUser.icon(home, "Browser").getParent().getParent());
        shot(home, "/tmp/i74-p1-page2.png");
    }

    /** The cell of the page that holds the title (the edit mode's plus page may be the current one a moment). */
    private static String cellOf(CellLayout page, String title) {
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            Object tag = page.getShortcutsAndWidgets().getChildAt(i).getTag();
            if (tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).getTitle()))) {
                return "(" + ((ItemInfo) tag).getCellX() + "," + ((ItemInfo) tag).getCellY() + ")";
            }
        }
        return "none";
    }

    /**
     * The system as it stands on a device (host side): each installed app has its file (sourceDir), and the
     * system package serves them through its file provider "com.huawei.internal.app.fileprovider", whose
     * paths its FILE_PROVIDER_PATHS meta-data names (test resource system/xml/apk_share_paths.xml).
     */
    static void systemFileProvider(HwLauncher home) throws Exception {
        for (String[] app : StartRunner.DEVICE_APPS) {
            File file = RuntimeEnvironment.getTempDirectory().create(app[0]).resolve("base.apk").toFile();
            Files.write(file.toPath(), app[0].getBytes(StandardCharsets.UTF_8));
            for (LauncherActivityInfo info : home.getSystemService(LauncherApps.class).getActivityList(app[0],
                    android.os.Process.myUserHandle())) {
                info.getApplicationInfo().sourceDir = file.getPath();
            }
        }
        PackageInfo system = new PackageInfo();
        system.packageName = "android";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = "android";
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "android";
        provider.name = FileProvider.class.getName();
        provider.authority = "com.huawei.internal.app.fileprovider";
        provider.grantUriPermissions = true;
        provider.applicationInfo = system.applicationInfo;
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", 1);
        system.providers = new ProviderInfo[] {provider};
        shadowOf(home.getPackageManager()).installPackage(system);
        Resources resources = home.getResources();
        ShadowPackageManager.resources.put("android", new Resources(resources.getAssets(),
                resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser plain = Xml.newPullParser();
                    plain.setInput(PopupHomeTest.class.getResourceAsStream("/system/xml/apk_share_paths.xml"), "UTF-8");
                    return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) ->
                                    "close".equals(method.getName()) ? null : XmlPullParser.class
                                            .getMethod(method.getName(), method.getParameterTypes()).invoke(plain, args));
                } catch (XmlPullParserException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
    }

    /** A long press on the icon, a lift, and a tap on the menu's row of that label. */
    static void tapMenu(HwLauncher home, String title, String label) {
        int[] at = HomeUser.centre(home, HomeUser.icon(home, title));
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        tapRow(home, label);
    }

    /** A tap on the open menu's row of that label. */
    static void tapRow(HwLauncher home, String label) {
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("a menu", popup);
        View row = find(popup, label);
        assertNotNull(label + " in the menu", row);
        int[] tap = HomeUser.centre(home, row);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.idle(100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeUser.idle(1000);
    }

    private static View find(View view, String label) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Bitmap shot(Launcher home, String path) throws Exception {
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(20, 30, 50));
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
