package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * U1: an app dragged to the Uninstall target comes down with the drop-target bar, asks in its dialog and is
 * uninstalled, from the page, from an open folder and from a card folder (a cancel keeps it there); a device admin's dialog says what it is and, cancelled, puts it back; a drag that ends off target (the system takes the touch over)
 * leaves the home as it was; an app dropped on the bar's Share is shared as from its menu and goes back. The
 * system's package installer and file provider are the host's part.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class, UninstallHomeTest.GalleryAdmin.class},
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UninstallHomeTest {
    /** What the system's installer was asked to remove, and the results it sent back. */
    static final List<String> REMOVED = new ArrayList<>();
    /** For each package asked, whether the request asked its data kept (the installer's keep-data extra). */
    static final java.util.Map<String, Boolean> KEEP_DATA = new java.util.LinkedHashMap<>();

    @Test
    public void dragToUninstall() throws Exception {
        // A product for China: the home asks in its own dialogs (elsewhere the system's uninstall screen asks).
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        installer(home);

        // A drag that ends off target: over Uninstall, the system takes the touch (ACTION_CANCEL); nothing changes.
        String before = StartRunner.describe(home);
        int[] from = HomeUser.centre(home, HomeUser.icon(home, "Music"));
        HomeUser.longPress(home, from);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] + 40);
        HomeUser.idle(500);
        int[] over = HomeUser.centre(home, home.getHatDropTargetBar().getDeleteDropTarget());
        HomeUser.moveAndHold(home, new int[] {from[0], from[1] + 40}, over, 500);
        assertTrue("the drag is on", home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_CANCEL, over[0], over[1]);
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Music").getVisibility());
        assertEquals("no drag view left", 0, dragViews(home));
        assertEquals("no dialog", null, ShadowDialog.getLatestDialog());
        back(home);

        // The bar's Share: Music dropped there hands its file to the system's chooser and goes back to its cell.
        PopupHomeTest.systemFileProvider(home);
        HomeUser.longPress(home, from);
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] + 40);
        HomeUser.idle(500);
        View share = home.getHatDropTargetBar().getShareDropTarget();
        HomeUser.dragTo(home, new int[] {from[0], from[1] + 40}, () -> HomeUser.centre(home, share));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue("the chooser is started", HomeSettles.until(home, () -> app.peekNextStartedActivity() != null, true));
        Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.music", send.getStringExtra("hwreslover_apkshare_pkg_name"));
        assertEquals(before, StartRunner.describe(home));
        back(home);
        HomeSettles.settle(home); // the share's work done (the chooser's start alone was awaited)

        // Gallery holds a device admin: its dialog says so and offers to deactivate it; cancelled, Gallery stays.
        dragToDelete(home, "Gallery");
        AlertDialog dialog = asked(null);
        assertTrue(dialog.isShowing());
        assertEquals("Gallery is a device administrator. Deactivate it before uninstalling.",
                ((android.widget.TextView) dialog.findViewById(R.id.delete_item)).getText().toString());
        assertEquals("Deactivate and uninstall", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        HomeUser.tapInWindow(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeUser.idle(1000);
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Gallery").getVisibility());
        assertEquals(0, REMOVED.size());
        assertEquals("no drag view left", 0, dragViews(home));
        back(home);

        // Music dragged there and confirmed is uninstalled. It holds 2 MB of data it marks fragile: the box says what
        // its tick does; ticked, the
        // installer is asked to delete Music's data.
        appData(home, 2_000_000L, "com.android.music", "com.android.calculator2");
        dragToDelete(home, "Music");
        dialog = asked(dialog);
        android.widget.CheckBox box = dialog.findViewById(R.id.keepData);
        assertEquals("Also delete app data (2.00 MB)", box.getText().toString());
        HomeUser.tapInWindow(box);
        HomeUser.tapInWindow(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals(List.of("com.android.music"), REMOVED);
        assertEquals(false, KEEP_DATA.get("com.android.music"));
        assertEquals("no drag view left", 0, dragViews(home));
        String shown = StartRunner.describe(home);
        assertFalse(shown, shown.contains("Music"));
        assertTrue(shown, shown.contains("Gallery"));
        back(home);

        // From the open Tools, outside edit mode: the bar comes down over the folder, and Calculator dropped on its
        // Uninstall asks; cancelled (its box ticked), Calculator stays in Tools; dragged there again and confirmed, it is
        // uninstalled.
        View tools = HomeUser.icon(home, "Tools");
        dragToDelete(home, inOpenFolder(home, tools, 0, 0), "Calculator");
        dialog = asked(dialog);
        assertEquals("Uninstall \"Calculator\"?", ((android.widget.TextView) dialog.findViewById(R.id.delete_item)).getText().toString());
        box = dialog.findViewById(R.id.keepData);
        HomeUser.tapInWindow(box);
        assertTrue(box.isChecked());
        HomeUser.tapInWindow(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        assertEquals("folder \"Tools\": Calculator, Files, Recorder", StartRunner.label((ItemInfo) tools.getTag()));
        assertEquals("no drag view left", 0, dragViews(home));
        back(home);
        dragToDelete(home, inOpenFolder(home, tools, 0, 0), "Calculator");
        HomeUser.tapInWindow(asked(dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals(List.of("com.android.music", "com.android.calculator2"), REMOVED);
        assertEquals("the box unticked, its data kept", true, KEEP_DATA.get("com.android.calculator2"));
        assertEquals("folder \"Tools\": Files, Recorder", StartRunner.label((ItemInfo) tools.getTag()));
        assertEquals("no drag view left", 0, dragViews(home));

        // From Tools expanded to a card: Files dragged from the card to Uninstall, cancelled, is drawn on the card
        // again in its place.
        back(home);
        FolderManyAppsHomeTest.back(home);
        CardMenusHomeTest.tapMenu(home, tools, new int[] {tools.getWidth() / 2, tools.getHeight() / 2}, "Expand to card");
        HomeUser.frames(home, 1000);
        View card = home.getWorkspace().getViewForTag(tools.getTag());
        dragToDelete(home, CardMenusHomeTest.find(card, "Files"), "Files");
        HomeUser.tapInWindow(asked(dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeSettles.settle(home);
        List<String> onCard = new ArrayList<>();
        CloudFolderHomeTest.titles(card, onCard);
        assertEquals(List.of("Files", "Recorder"), onCard);
        assertEquals("folder \"Tools\": Files, Recorder", StartRunner.label((ItemInfo) card.getTag()));
        assertEquals("no drag view left", 0, dragViews(home));
        // Dragged there again and confirmed, Files is uninstalled; the card, left with Recorder, gives way to it.
        dragToDelete(home, CardMenusHomeTest.find(card, "Files"), "Files");
        HomeUser.tapInWindow(asked(dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        assertEquals("com.android.documentsui", REMOVED.get(2));
        shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("  (0,1) Recorder\n") && !shown.contains("Tools"));
    }

    /** The app at the cell of the folder's first page, the folder opened by a tap on its icon. */
    private static View inOpenFolder(HwLauncher home, View folderIcon, int cellX, int cellY) {
        if (home.getWorkspace().getOpenFolder() == null) {
            CardPickerHomeTest.tap(home, folderIcon);
            HomeUser.idle(1000);
        }
        return ((CellLayout) home.getWorkspace().getOpenFolder().getFolderWorkspace().getChildAt(0)).getChildAt(cellX, cellY);
    }

    /** The system's device policy service (host side): Gallery holds an active device admin. */
    @org.robolectric.annotation.Implements(android.app.admin.DevicePolicyManager.class)
    public static class GalleryAdmin extends org.robolectric.shadows.ShadowDevicePolicyManager {
        @org.robolectric.annotation.Implementation
        protected boolean packageHasActiveAdmins(String packageName, int userId) {
            return "com.android.gallery3d".equals(packageName);
        }
    }

    static void dragToDelete(HwLauncher home, String title) throws Exception {
        dragToDelete(home, HomeUser.icon(home, title), title);
    }

    static void dragToDelete(HwLauncher home, View icon, String title) throws Exception {
        int[] from = HomeUser.centre(home, icon);
        // an open folder's app is held by its picture, drawn above the finger (a page app by the finger)
        android.graphics.Rect picture = new android.graphics.Rect();
        boolean inFolder = home.getWorkspace().getOpenFolder() != null;
        if (inFolder) {
            ((BubbleTextView) icon).getIconBounds(picture);
        }
        HomeUser.longPress(home, from);
        // A move past the menu's threshold starts the drag; the bar is looked up only then (the home sets it up).
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] + 40);
        HomeUser.idle(500);
        float by = inFolder ? (picture.centerY() - icon.getHeight() / 2f) * home.getDragController().getDragView().getScaleY() : 0;
        View target = home.getHatDropTargetBar().getDeleteDropTarget();
        for (int step = 1; step <= 10; step++) {
            int[] to = onTarget(home, target, by);
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 10,
                    from[1] + (to[1] - from[1]) * step / 10);
            HomeUser.idle(50);
        }
        HomeUser.idle(500);
        PopupHomeTest.shot(home, "/tmp/i30-u1-" + title + ".png");
        if (home.getHatDropTargetBar().getDeleteDropTarget().isDropEnabled()) {
            assertTrue("the hovered target's word reads on its fill", wordContrast(home) >= 4.5);
        }
        View bar = home.getHatDropTargetBar().findViewById(R.id.drag_target_bar);
        assertEquals(View.VISIBLE, home.getHatDropTargetBar().getVisibility());
        assertEquals(1f, bar.getAlpha(), 0.01f);
        assertEquals(0f, bar.getTranslationY(), 0.01f);
        int[] to = onTarget(home, target, by);
        HomeUser.touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        HomeUser.idle(1000);
    }

    /** The finger's point that holds the picture, drawn this far below it, on the target's centre. */
    private static int[] onTarget(HwLauncher home, View target, float by) {
        int[] to = HomeUser.centre(home, target);
        return new int[] {to[0], Math.round(to[1] - by)};
    }

    /**
     * The contrast ratio (as WCAG reckons it) of the Uninstall or Remove target's word, as the target draws it, against
     * the target's fill under each of its pixels (drawn once without the word).
     */
    static double wordContrast(HwLauncher home) {
        View fill = home.getHatDropTargetBar().getDeleteDropTarget().findViewById(R.id.uninstall_bg);
        View word = fill.findViewById(R.id.uninstall_view);
        Bitmap drawn = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        fill.draw(new Canvas(drawn));
        Bitmap under = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        word.setVisibility(View.INVISIBLE);
        fill.draw(new Canvas(under));
        word.setVisibility(View.VISIBLE);
        double most = 1;
        for (int x = word.getLeft(); x < word.getRight(); x++) {
            for (int y = word.getTop(); y < word.getBottom(); y++) {
                if (Color.alpha(under.getPixel(x, y)) == 255 && drawn.getPixel(x, y) != under.getPixel(x, y)) {
                    double letter = Color.luminance(drawn.getPixel(x, y));
                    double backdrop = Color.luminance(under.getPixel(x, y));
                    most = Math.max(most, (Math.max(letter, backdrop) + 0.05) / (Math.min(letter, backdrop) + 0.05));
                }
            }
        }
        return most;
    }

    /** The dialog that the drop opened after the one given, waited for (the home may ask a worker first). */
    static AlertDialog asked(android.app.Dialog before) {
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while ((ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end) {
            HomeUser.idle(100);
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        assertTrue("no new dialog", ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static int dragViews(HwLauncher home) {
        int count = 0;
        for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
            count += home.getDragLayer().getChildAt(i) instanceof DragView ? 1 : 0;
        }
        return count;
    }

    /**
     * The dialog gone, the home's window has the focus again (Robolectric does not hand it back); back leaves
     * the edit mode that the drag opened.
     */
    static void back(HwLauncher home) {
        ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        if (home.isInEditMode()) {
            home.onBackPressed();
            HomeUser.idle(1000);
        }
    }

    /**
     * The system's package installer (host side): removes the packages that the silent-delete request names
     * and sends the result back through the request's PendingIntent.
     */
    static void installer(Context context) {
        REMOVED.clear();
        KEEP_DATA.clear();
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent request) {
                String[] pkgs = request.getStringArrayExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PKGS");
                PendingIntent back = request.getParcelableExtra(
                        "com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PENDINGTENT");
                boolean[] keep = request.getBooleanArrayExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_KEEP_DATA");
                for (int i = 0; i < pkgs.length; i++) {
                    String pkg = pkgs[i];
                    KEEP_DATA.put(pkg, keep[i]);
                    PackageChangesHomeTest.uninstall(pkg);
                    REMOVED.add(pkg);
                    try {
                        back.send(c, 0, new Intent().putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg)
                                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
                    } catch (PendingIntent.CanceledException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }, new IntentFilter("com.android.packageinstaller.intent.action.DELETE_PACKAGES_SILENT"),
                "com.android.packageinstaller.permission.REQUEST_DELETE_PACKAGES", null, Context.RECEIVER_EXPORTED);
    }

    /**
     * The system's storage (host side): these apps hold this many bytes of data on the phone's one volume, data
     * that they mark fragile (the user is asked whether it goes with them).
     */
    public static void appData(Context context, long bytes, String... pkgs) {
        android.os.storage.StorageVolume volume = new org.robolectric.shadows.StorageVolumeBuilder("primary",
                new java.io.File("/sdcard"), "Phone", android.os.Process.myUserHandle(), "mounted").build();
        shadowOf(context.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(volume);
        for (String pkg : pkgs) {
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.privateFlags
                    |= android.content.pm.ApplicationInfo.PRIVATE_FLAG_HAS_FRAGILE_USER_DATA;
            android.app.usage.StorageStats stats = new android.app.usage.StorageStats();
            stats.dataBytes = bytes;
            shadowOf(context.getSystemService(android.app.usage.StorageStatsManager.class)).addStorageStats(
                    java.util.UUID.fromString(volume.getUuid()), pkg, android.os.Process.myUserHandle(), stats);
        }
    }
}
