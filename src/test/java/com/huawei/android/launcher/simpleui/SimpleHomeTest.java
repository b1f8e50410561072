package com.huawei.android.launcher.simpleui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * X2: the simple-mode home starts from the preset in its own table and shows its apps; once destroyed, it
 * follows no app's count.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleHomeTest {
    private static org.robolectric.android.controller.ActivityController<SimpleUILauncher> sHome;

    @Test
    public void simpleHomeShowsThePresetApps() {
        SimpleUILauncher home = simpleHome();
        android.os.Bundle count = new android.os.Bundle();
        count.putString("package", "com.android.camera2");
        count.putString("class", "com.android.camera.CameraLauncher");
        count.putInt("badgenumber", 2);
        android.net.Uri badges = android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge");
        home.getContentResolver().call(badges, "change_badge", null, count);
        until(home, "the preset's apps", () -> names(tiles(home.getWorkspace())).size() == 8);
        // The preset's page-1 apps and then Email and Browser, in the grid of launcher type 5 (three
        // columns), laid out, and the simple home's two folders; the dock and the preset's folder are not
        // simple tiles.
        List<String> shown = tiles(home.getWorkspace());
        assertEquals("[Camera, Gallery, Settings, Music, Email, Browser, Other apps, Downloaded apps]", names(shown).toString());
        assertEquals(24, shown.size());

        // The page dots, drawn whole in the window below the pages, the current page's as the blue bar. A swipe to the
        // left brings page 2 and the bar, whole, one dot right; another on the last page
        // changes nothing; a swipe to the right brings page 1 back.
        View dots = home.findViewById(com.huawei.android.launcher.R.id.dock_divider_simple);
        until(home, "the page dots in the window", () -> inWindow(dots) && blueDot(dots)[1] >= 0);
        int[] first = blueDot(dots);
        int space = home.getResources().getDimensionPixelSize(com.huawei.android.launcher.R.dimen.point_navigation_space_long);
        swipe(home, 620, 100);
        assertEquals(1, home.getWorkspace().getCurrentScreen());
        assertArrayEquals(new int[] {first[0] + space, first[1] + space}, blueDot(dots));
        swipe(home, 620, 100);
        assertArrayEquals(new int[] {first[0] + space, first[1] + space}, blueDot(dots));
        swipe(home, 100, 620);
        assertArrayEquals(first, blueDot(dots));

        // Edit mode (a long press on Camera): each app tile's remove mark is read as "Delete" and its title;
        // the "Add" tiles show none. A tap on Done, drawn at the foot
        // of the window, leaves edit mode and slides Done out of it; a second tap as it goes changes nothing.
        View camera = findApp(home.getWorkspace(), "Camera");
        int normalTop = top(dots);
        long now = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        camera.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_DOWN, at[0] + camera.getWidth() / 2, at[1] + camera.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        camera.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000,
                android.view.MotionEvent.ACTION_UP, at[0] + camera.getWidth() / 2, at[1] + camera.getHeight() / 2, 0));
        until(home, "edit mode's remove marks", () -> removeMarks(home.getWorkspace()).size() == 6);
        // the page dots move lower in edit mode and stay whole in the window
        until(home, "the page dots lower", () -> top(dots) > normalTop && !home.getEditAnimtor().isRunning());
        assertTrue(inWindow(dots) && blueDot(dots)[1] >= 0);
        assertEquals("[Delete Camera, Delete Gallery, Delete Settings, Delete Music, Delete Email, Delete Browser]",
                removeMarks(home.getWorkspace()).toString());
        View done = home.findViewById(com.huawei.android.launcher.R.id.edit_done_button);
        until(home, "Done in the window", () -> done.isShown() && inWindow(done));
        assertEquals("Done", String.valueOf(((TextView) done).getText()));
        HomeUser.tapInWindow(done);
        HomeUser.tapInWindow(done);
        until(home, "edit mode left", () -> removeMarks(home.getWorkspace()).isEmpty());
        until(home, "Done out of the window", () -> !inWindow(done));

        // Add: a tap on a free tile, the dialog's "app" entry, then Calculator in AddApplication.
        HomeUser.tapInWindow(find(home.getWorkspace(), 3));
        pick(home, 1);
        Intent toAdd = shadowOf(home).getNextStartedActivityForResult().intent;
        AddApplication add = Robolectric.buildActivity(AddApplication.class, toAdd).setup().get();
        until(home, "the apps to add", () -> findApp(add.getWindow().getDecorView(), "Calculator") != null);
        HomeUser.tapInWindow(findApp(add.getWindow().getDecorView(), "Calculator"));
        until(home, "the app chosen", add::isFinishing);
        shadowOf(home).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        until(home, "the added app", () -> names(tiles(home.getWorkspace())).contains("Calculator"));
        // it takes the first free tile, and its row is stored in the simple table
        assertEquals("[Camera, Gallery, Settings, Music, Calculator, Email, Browser, Other apps, Downloaded apps]",
                names(tiles(home.getWorkspace())).toString());
        until(home, "the added app's row", () -> {
            try (android.database.Cursor rows = home.getContentResolver().query(
                    SimpleLauncherSettings.SimpleFavorites.CONTENT_URI, null, "title=?", new String[]{"Calculator"}, null)) {
                return rows.getCount() == 1;
            }
        });

        // Add -> "contact": the contacts app's shortcut picker answers with the chosen contact, whose tile
        // takes the next free place and is stored; an answer without the contact's intent adds nothing.
        HomeUser.tapInWindow(find(home.getWorkspace(), 3));
        pick(home, 0);
        Intent toContacts = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.contacts", toContacts.getComponent().getPackageName());
        shadowOf(home).receiveResult(toContacts, android.app.Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Bob"));
        HomeUser.tapInWindow(find(home.getWorkspace(), 3));
        pick(home, 0);
        toContacts = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent alice = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("content://com.android.contacts/contacts/lookup/alice/1"));
        shadowOf(home).receiveResult(toContacts, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, alice).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alice"));
        until(home, "the contact's tile", () -> names(tiles(home.getWorkspace())).contains("Alice"));
        assertEquals("[Camera, Gallery, Settings, Music, Calculator, Alice, Email, Browser, Other apps, Downloaded apps]",
                names(tiles(home.getWorkspace())).toString());
        until(home, "the contact's row", () -> {
            try (android.database.Cursor rows = home.getContentResolver().query(SimpleLauncherSettings.SimpleFavorites
                    .CONTENT_URI, null, "title=? AND intent LIKE ?", new String[]{"Alice", "%lookup/alice%"}, null)) {
                return rows.getCount() == 1;
            }
        });

        // Back to standard: the standard-mode entry (first in AddApplication) on a tile, then a tap on it.
        HomeUser.tapInWindow(find(home.getWorkspace(), 3));
        pick(home, 1);
        Intent toStandard = shadowOf(home).getNextStartedActivityForResult().intent;
        AddApplication addStandard = Robolectric.buildActivity(AddApplication.class, toStandard).setup().get();
        until(home, "the standard-mode entry", () -> findNormalHome(addStandard.getWindow().getDecorView()) != null);
        HomeUser.tapInWindow(findNormalHome(addStandard.getWindow().getDecorView()));
        until(home, "the standard-mode entry chosen", addStandard::isFinishing);
        shadowOf(home).receiveResult(toStandard, shadowOf(addStandard).getResultCode(),
                shadowOf(addStandard).getResultIntent());
        until(home, "the standard-mode tile", () -> findNormalHome(home.getWorkspace()) != null
                && findNormalHome(home.getWorkspace()).getWidth() > 0);
        HomeUser.tapInWindow(findNormalHome(home.getWorkspace()));
        until(home, "the standard home started", home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LauncherConstants.UNIHOME_COMPONENT, next.getComponent());
        // the standard home is the one HOME of the package now
        assertEquals(List.of(LauncherConstants.UNIHOME_COMPONENT.getClassName()), homes(home));
        sHome.pause().stop().destroy();
        assertEquals(0, shadowOf(home.getContentResolver()).getContentObservers(android.net.Uri.withAppendedPath(
                badges, "com.android.camera2/com.android.camera.CameraLauncher/0")).size());
    }

    /**
     * X2 with twin apps: the user's phone has a twin profile (clone user 128) and no work profile: the
     * simple home starts with its apps and tells nothing of work apps.
     */
    @Test
    public void twinProfileIsNoWorkProfile() {
        android.os.UserManager users = ((android.content.Context) android.app.ActivityThread.currentActivityThread()
                .getSystemContext()).getSystemService(android.os.UserManager.class);
        shadowOf(users).addProfile(0, 128, "Twin", 0);
        users.getUserInfo(128).userType = android.os.UserManager.USER_TYPE_PROFILE_CLONE;
        simpleHome();
        org.junit.Assert.assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * X2 sync: while the simple home runs, the system's package events reach its model: Notes
     * installed (PACKAGE_ADDED) is offered in the Add picker, an event for a package not installed changes
     * nothing, Gallery uninstalled (PACKAGE_REMOVED) leaves its tile and row.
     */
    @Test
    public void packageEventsReachTheRunningSimpleHome() {
        SimpleUILauncher home = simpleHome();

        StartRunner.installApps(new String[][] {{"com.example.notes", "com.example.notes.Main", "Notes"}});
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.none");
        com.huawei.android.launcher.PackageChangesHomeTest.uninstall("com.android.gallery3d");
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.android.gallery3d");
        until(home, "Gallery's tile gone", () -> !names(tiles(home.getWorkspace())).contains("Gallery"));
        assertEquals("[Camera, Settings, Music, Email, Browser, Other apps, Downloaded apps]",
                names(tiles(home.getWorkspace())).toString());
        until(home, "Gallery's row gone", () -> {
            try (android.database.Cursor rows = home.getContentResolver().query(SimpleLauncherSettings.SimpleFavorites
                    .CONTENT_URI, null, "intent LIKE ?", new String[]{"%com.android.gallery3d%"}, null)) {
                return rows.getCount() == 0;
            }
        });

        // the Add picker offers Notes
        HomeUser.tapInWindow(find(home.getWorkspace(), 3));
        pick(home, 1);
        AddApplication add = Robolectric.buildActivity(AddApplication.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        until(home, "Notes in the picker", () -> findApp(add.getWindow().getDecorView(), "Notes") != null);
    }

    /**
     * X2 simple folders: the simple home shows its two folders after the preset's apps; a tap on
     * each opens it (SimpleFolder): "Other apps" with the standard-mode entry, "Downloaded apps" with the
     * installed apps that have no tile. The folder tiles' and the "Add" tiles' white words read on their placeholder
     * art; Back from "Other apps"
     * leaves the simple home the home; opened again, a tap on its "Standard" entry makes the standard home the
     * HOME.
     */
    @Test
    public void simpleFoldersOpenWithTheAppsThatHaveNoTile() {
        SimpleUILauncher home = simpleHome();
        swipe(home, 620, 100);
        assertEquals("[Email, Browser, Other apps, Downloaded apps]", names(tiles(home.getWorkspace().getChildAt(1))).toString());
        HomeUser.frames(home, 500);
        drawn(home, "/tmp/simple-page2.png");
        View page = home.getWorkspace().getChildAt(1);
        for (View tile : new View[] {folderTile(home, "other_apps"), find(page, 3)}) {
            TextView words = (TextView) (tile instanceof TextView ? tile : find(tile, TextView.class));
            double contrast = wordsContrast(home, words);
            assertTrue(words.getText() + " readable: " + contrast, contrast >= 4.5);
        }
        assertEquals("[Calculator, Contacts, Files, Messaging, Phone, Recorder]",
                tiles(openFolder(home, "download_apps").getWorkspace()).toString());
        SimpleFolder other = openFolder(home, "other_apps");
        assertEquals("[Standard]", tiles(other.getWorkspace()).toString());
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            other.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(action,
                    android.view.KeyEvent.KEYCODE_BACK));
        }
        until(home, "the folder closed", other::isFinishing);
        answer(home, other);
        HomeUser.frames(home, 500);
        assertEquals(false, home.isFinishing());
        assertEquals(List.of(LauncherConstants.SIMPLEHOME_COMPONENT.getClassName()), homes(home));

        SimpleFolder again = openFolder(home, "other_apps");
        HomeUser.tapInWindow(findNormalHome(again.getWindow().getDecorView()));
        until(home, "the entry chosen", again::isFinishing);
        answer(home, again);
        until(home, "the standard home started", home::isFinishing);
        assertEquals(LauncherConstants.UNIHOME_COMPONENT, shadowOf(home).getNextStartedActivity().getComponent());
        assertEquals(List.of(LauncherConstants.UNIHOME_COMPONENT.getClassName()), homes(home));
    }

    /**
     * X2 at the system's largest font size (1.45): the two folder tiles show their names whole inside the tile,
     * lines broken between words only.
     */
    @Test
    @Config(fontScale = 1.45f)
    public void simpleFolderNamesWholeAtTheLargestFont() throws Exception {
        SimpleUILauncher home = simpleHome();
        swipe(home, 620, 100);
        ViewGroup page = (ViewGroup) home.getWorkspace().getChildAt(1);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(home.getWindow().getDecorView().getWidth(),
                home.getWindow().getDecorView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        home.getWindow().getDecorView().draw(new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/i119-x2.png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        int folders = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            View tile = find(page.getChildAt(i), 2);
            if (tile == null) {
                continue;
            }
            folders++;
            android.widget.TextView name = tile.findViewById(com.huawei.android.launcher.R.id.simple_folder_title);
            String text = name.getText().toString();
            android.text.Layout layout = name.getLayout();
            int lines = layout.getLineCount();
            assertEquals(text, text.length(), layout.getLineEnd(lines - 1));
            assertEquals(text, 0, layout.getEllipsisCount(lines - 1));
            for (int line = 0; line < lines - 1; line++) {
                assertEquals(text + " broken within a word", ' ', text.charAt(layout.getLineEnd(line) - 1));
            }
            int[] at = new int[2];
            int[] tileAt = new int[2];
            name.getLocationInWindow(at);
            tile.getLocationInWindow(tileAt);
            int textBottom = at[1] + name.getTotalPaddingTop() + layout.getHeight();
            assertTrue(text + " " + layout.getHeight() + " px high in " + name.getHeight(), textBottom <= at[1]
                    + name.getHeight() && textBottom <= tileAt[1] + tile.getHeight() && at[1] + name.getTotalPaddingTop()
                    >= tileAt[1]);
        }
        assertEquals(2, folders);
    }

    /** The folder's result handed to the home that started it (its intent had no component). */
    private static void answer(SimpleUILauncher home, SimpleFolder folder) {
        shadowOf(home).receiveResult(new Intent(folder.getIntent()).setComponent(null), shadowOf(folder).getResultCode(),
                shadowOf(folder).getResultIntent());
    }

    /** The package's activities that HOME resolves to. */
    private static List<String> homes(android.app.Activity home) {
        List<String> homes = new ArrayList<>();
        for (android.content.pm.ResolveInfo resolved : home.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(home.getPackageName()), 0)) {
            homes.add(resolved.activityInfo.name);
        }
        return homes;
    }

    private static View folderTile(SimpleUILauncher home, String title) {
        View tile = null;
        for (int i = 0; i < ((ViewGroup) home.getWorkspace().getChildAt(1)).getChildCount() && tile == null; i++) {
            View found = find(((ViewGroup) home.getWorkspace().getChildAt(1)).getChildAt(i), 2);
            tile = found != null && title.equals(String.valueOf(((SimpleItemInfo) found.getTag()).title)) ? found : null;
        }
        return tile;
    }

    /** A tap on the folder's tile, and the folder's screen that it opens. */
    private static SimpleFolder openFolder(SimpleUILauncher home, String title) {
        HomeUser.tapInWindow(folderTile(home, title));
        until(home, "the folder started", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        SimpleFolder folder = Robolectric.buildActivity(SimpleFolder.class,
                new Intent(shadowOf(home).getNextStartedActivityForResult().intent)).setup().get();
        until(home, "the folder's apps", () -> !tiles(folder.getWorkspace()).isEmpty());
        return folder;
    }

    private static View find(View view, Class<?> kind) {
        if (kind.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The window drawn over a dark fill. */
    private static android.graphics.Bitmap drawn(android.app.Activity home, String png) {
        View window = home.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        if (png != null) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                drawn.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return drawn;
    }

    /** The best contrast of the words' pixels, as drawn, against the most common colour in their lines. */
    private static double wordsContrast(android.app.Activity home, TextView words) {
        android.graphics.Bitmap drawn = drawn(home, null);
        int[] at = new int[2];
        words.getLocationInWindow(at);
        android.text.Layout layout = words.getLayout();
        int left = at[0] + words.getTotalPaddingLeft() + (int) layout.getLineLeft(0);
        int right = at[0] + words.getTotalPaddingLeft() + (int) layout.getLineRight(0);
        int top = at[1] + words.getTotalPaddingTop();
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = left; x < right; x++) {
            for (int y = top; y < top + layout.getLineBottom(0); y++) {
                counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        int fill = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        double most = 1;
        for (int colour : counts.keySet()) {
            most = Math.max(most, androidx.core.graphics.ColorUtils.calculateContrast(colour, fill));
        }
        return most;
    }

    /**
     * The simple home started as the enabled home (with the system's controls theme), its preset's apps shown.
     */
    private static SimpleUILauncher simpleHome() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        // host gaps: app tracing off, as HomeUser has it (Robolectric checks trace names' length); a device
        // sets its screen density as a property, which MoreDpiAdapter scales the tiles by
        android.os.Trace.setAppTracingAllowed(false);
        android.os.SystemProperties.set("ro.sf.lcd_density", String.valueOf(android.content.res.Resources.getSystem()
                .getDisplayMetrics().densityDpi));
        // the system's controls theme, with which the simple home offers its standard-mode entry
        android.content.pm.PackageInfo theme = new android.content.pm.PackageInfo();
        theme.packageName = "androidhwext";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
        // simple mode is the enabled home, in place of the standard one
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        pm.setComponentEnabledSetting(LauncherConstants.SIMPLEHOME_COMPONENT,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        pm.setComponentEnabledSetting(LauncherConstants.UNIHOME_COMPONENT,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        sHome = Robolectric.buildActivity(SimpleUILauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        SimpleUILauncher home = sHome.get();
        until(home, "the preset's apps", () -> names(tiles(home.getWorkspace())).containsAll(
                List.of("Camera", "Gallery", "Settings", "Music", "Email", "Browser")));
        return home;
    }


    /** A package event as the system sends it. */
    private static void packageEvent(String action, String pkg) {
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, android.net.Uri.fromParts("package", pkg, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger swiped across the pages, at the window's middle height, and the time for the page to settle. */
    private static void swipe(SimpleUILauncher home, int fromX, int toX) {
        View root = home.getWindow().getDecorView();
        int y = root.getHeight() / 2;
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 8; step++) {
            HomeUser.frames(home, 16);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, toX, y, 0));
        HomeUser.frames(home, 1200);
    }

    /** A tap on the Add dialog's entry of the action (0 a contact, 1 an app), then the wait for what it starts. */
    private static void pick(SimpleUILauncher home, int actionTag) {
        until(home, "the Add dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), -1);
        until(home, "the dialog's entries", () -> list.getChildCount() == list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddAdapter.ListItem) list.getAdapter().getItem(i)).actionTag == actionTag) {
                HomeUser.tapInWindow(list.getChildAt(i));
            }
        }
        until(home, "the screen the entry starts", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
    }

    /** Runs the main thread until the condition holds (the model's worker works meanwhile). */
    private static void until(SimpleUILauncher home, String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            LockSupport.parkNanos(20_000_000L);
        }
    }

    private static List<String> names(List<String> tiles) {
        List<String> out = new ArrayList<>(tiles);
        out.removeIf("Add"::equals);
        return out;
    }

    /** The first tile of the item type, or with -1 the first list. */
    private static View find(View view, int itemType) {
        if (itemType == -1 ? view instanceof android.widget.AdapterView
                : view.getTag() instanceof SimpleItemInfo && ((SimpleItemInfo) view.getTag()).itemType == itemType) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), itemType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findApp(View view, String title) {
        if (view.getTag() instanceof SimpleApplicationInfo
                && title.equals(String.valueOf(((SimpleApplicationInfo) view.getTag()).title))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findApp(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findNormalHome(View view) {
        if (view.getTag() instanceof SimpleApplicationInfo && ((SimpleApplicationInfo) view.getTag()).isNormalHome) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findNormalHome(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The window drawn over a dark fill, and the left and right x of the blue (current) dot drawn in the view's rows (-1 right: none). */
    private static int[] blueDot(View view) {
        View root = view.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(0xFF202020);
        root.draw(canvas);
        int left = Integer.MAX_VALUE;
        int right = -1;
        for (int y = Math.max(0, top(view)); y < Math.min(root.getHeight(), top(view) + view.getHeight()); y++) {
            for (int x = 0; x < root.getWidth(); x++) {
                if (drawn.getPixel(x, y) == 0xFF007DFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return new int[] {left, right};
    }

    /** The view lies whole inside its window. */
    private static boolean inWindow(View view) {
        return view.getHeight() > 0 && top(view) >= 0 && top(view) + view.getHeight() <= view.getRootView().getHeight();
    }

    /** What TalkBack reads for each remove mark shown on the tiles. */
    private static List<String> removeMarks(View view) {
        List<String> out = new ArrayList<>();
        if (view.getId() == com.huawei.android.launcher.R.id.remove_info && view.isShown()) {
            out.add(String.valueOf(view.createAccessibilityNodeInfo().getContentDescription()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(removeMarks(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> tiles(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getWidth() > 0) {
            out.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(tiles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
