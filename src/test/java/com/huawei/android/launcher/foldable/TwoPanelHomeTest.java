package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DockHomeTest;
import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.quickstep.HostTasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * S1, X3, G9, D10: the inward fold with two panels (a class of its own: the device's two-panel property is
 * read once a process), the user's dual layout on, started unfolded.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w720dp-h780dp-xhdpi",
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPanelHomeTest {
    /**
     * Unfolded, pages 1 and 2 side by side fill the window, each whole with its apps; a swipe turns two pages and
     * back; a tap on Settings starts it; folded, one page at a time; unfolded again, two side by side. The dock's apps
     * whole in the window and the page dots in one row, apart, at each.
     */
    @Test
    public void twoPagesSideBySideUnfoldedOneFolded() {
        HwLauncher home = twoPanelStart();
        String sideBySide = "page 1 0-720: Camera Gallery Settings Tools Music, page 2 720-1440: Email Browser";
        assertEquals(sideBySide + " / Phone Contacts Messaging / dots in one row, apart",
                shown(home, 1440) + " / " + FoldHomeTest.dock(home, 1440) + " / " + dots(home));
        Workspace pages = home.getWorkspace();
        int y = pages.getHeight() * 3 / 4;
        HomeUser.swipe(home, 1100, 300, y);
        assertEquals("page 3 0-720:, page 4 720-1440:", shown(home, 1440));
        HomeUser.swipe(home, 300, 1100, y);
        assertEquals(sideBySide, shown(home, 1440));
        HomeUser.tapInWindow(HomeUser.icon(home, "Settings"));
        assertEquals("com.android.settings", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        StringBuilder seen = new StringBuilder();
        for (int mode : new int[] {2, 1}) {
            int width = mode == 1 ? 1440 : 720;
            ConfigurationEx.setExtFlag(4);
            FoldHomeTest.change(home, mode, mode == 1 ? "w720dp-h780dp-xhdpi" : "w360dp-h780dp-xhdpi");
            HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
            HomeUser.frames(home, 500);
            seen.append(shown(home, width)).append(" / ").append(FoldHomeTest.dock(home, width)).append(" / ")
                    .append(dots(home)).append('\n');
            ViewGroup dock = home.getHotseat().getLayout().getShortcutsAndWidgets();
            for (int i = 0; mode == 2 && i < dock.getChildCount(); i++) {
                seen.append(FoldHomeTest.shownAt(home, dock.getChildAt(i))[0]).append(i < 2 ? " " : "\n");
            }
        }
        // Folded, the dock's apps at a fold started folded's places, 160 px apart.
        assertEquals("page 1 0-720: Camera Gallery Settings Tools Music / Phone Contacts Messaging"
                + " / dots in one row, apart\n120 280 440\n" + sideBySide + " / Phone Contacts Messaging / dots in one row, apart\n",
                seen.toString());
    }

    /**
     * D1, D2 on two panels: Camera long-pressed on the left page and moved onto an empty cell of the right page; as the
     * drag starts, the pages shrink to edit mode's pair, centred in the window; Camera lands in that cell, drawn in the
     * right half, and stays there after a restart. A mistake: Gallery held on Email's picture does not stack over it: the
     * two make a folder in Email's cell.
     */
    @Test
    public void appDraggedFromTheLeftPageOntoTheRightKeptAfterARestart() {
        HwLauncher first = twoPanelStart();
        CellLayout left = (CellLayout) first.getWorkspace().getPageAt(0);
        CellLayout right = (CellLayout) first.getWorkspace().getPageAt(1);
        int[] camera = HomeUser.centre(first, HomeUser.icon(first, "Camera"));
        HomeUser.longPress(first, camera);
        StringBuilder pair = new StringBuilder();
        HomeUser.dragTo(first, camera, () -> {
            pair.setLength(0);
            pair.append(span(first, left)).append(' ').append(span(first, right));
            return HomeUser.cellShown(first, right, 2, 1);
        });
        assertEquals("the pair as the drag shows it", "144-720 720-1296", pair.toString());
        HomeSettles.settle(first);
        HomeUser.frames(first, 500);
        assertEquals("page 1 0-720: Gallery Settings Tools Music, page 2 720-1440: Email Browser Camera",
                shown(first, 1440));
        HwLauncher home = DockHomeTest.restart(first);
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        assertEquals("page 1 0-720: Gallery Settings Tools Music, page 2 720-1440: Camera Email Browser / Page 2\n"
                + "  (0,0) Email\n  (1,0) Browser\n  (2,1) Camera\n", shown(home, 1440) + " / " + pageTwo(home));

        // Gallery moved a little in its own cell while the pages shrink, then held on Email's picture and lifted.
        View email = ((CellLayout) home.getWorkspace().getPageAt(1)).getChildAt(0, 0);
        int[] gallery = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        int[] beside = {gallery[0] + 40, gallery[1]};
        HomeUser.longPress(home, gallery);
        HomeUser.moveAndHold(home, gallery, beside, 500);
        int[] onEmail = DockHomeTest.onPicture(home, email, new int[2]);
        HomeUser.moveAndHold(home, beside, onEmail, 1000);
        HomeUser.touch(home, MotionEvent.ACTION_UP, onEmail[0], onEmail[1]);
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        assertEquals("page 1 0-720: Settings Tools Music, page 2 720-1440: Camera Browser Folder 1 / Page 2\n"
                + "  (0,0) folder \"Folder 1\": Email, Gallery\n  (1,0) Browser\n  (2,1) Camera\n",
                shown(home, 1440) + " / " + pageTwo(home));
    }

    /** In edit mode (a long press), the first pair's home mark, which the left page places at the seam, is drawn whole. */
    @Test
    public void homeMarkWholeAtTheSeamInEditMode() {
        HwLauncher home = twoPanelStart();
        HomeUser.editModeByLongPress(home);
        Workspace pages = home.getWorkspace();
        View mark = ((CellLayout) pages.getPageAt(pages.getCurrentPage())).getHomeImageViewBg();
        int[] ends = FoldHomeTest.shownAt(home, mark);
        int y = HomeUser.centre(home, mark)[1];
        Bitmap drawn = com.huawei.android.launcher.CardGroupsHomeTest.draw(home);
        int inside = drawn.getPixel(ends[1] - 8, y);
        assertEquals(720, (ends[0] + ends[1]) / 2);
        assertEquals(drawn.getPixel(ends[0] + 8, y), inside);
        assertNotEquals(drawn.getPixel(ends[0] - 4, y), inside);
    }

    private static String pageTwo(HwLauncher home) {
        String all = StartRunner.describe(home);
        return all.substring(all.indexOf("Page 2"), all.indexOf("Page 3"));
    }

    /** Where the page is drawn in the window: its left and right edge. */
    private static String span(HwLauncher home, View page) {
        int[] at = FoldHomeTest.shownAt(home, page);
        return at[0] + "-" + at[1];
    }

    /** The device: the fold's screens and its two panels; the system's settings: the user's dual layout on; unfolded. */
    static HwLauncher twoPanelStart() {
        FoldHomeTest.newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        ShadowSystemProperties.override("hw_mc.launcher.fold_two_panels_enable", "true");
        android.provider.Settings.Secure.putString(((android.content.Context) android.app.ActivityThread
                .currentActivityThread().getSystemContext()).getContentResolver(), "dual_screen_layout_enable", "1");
        HwFoldScreenManagerEx.setDisplayMode(1);
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        HomeUser.frames(home, 500);
        return home;
    }

    /** The pages drawn in the window of this width, where, each with its apps whose pictures are whole in it. */
    private static String shown(HwLauncher home, int width) {
        StringBuilder seen = new StringBuilder();
        Workspace pages = home.getWorkspace();
        for (int index = 0; index < pages.getPageCount(); index++) {
            View page = pages.getPageAt(index);
            int[] at = FoldHomeTest.shownAt(home, page);
            if (!page.isShown() || page.getAlpha() == 0 || at[1] <= 0 || at[0] >= width) {
                continue;
            }
            seen.append(seen.length() > 0 ? ", " : "").append("page ").append(index + 1).append(' ')
                    .append(at[0]).append('-').append(at[1]).append(':');
            ViewGroup items = ((com.huawei.android.launcher.CellLayout) page).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                int[] itemAt = FoldHomeTest.shownAt(home, item);
                int picture = item instanceof BubbleTextView ? ((BubbleTextView) item).getIconSize() : item.getWidth();
                int left = itemAt[0] + (item.getWidth() - picture) / 2;
                if (item.isShown() && left >= Math.max(0, at[0]) && left + picture <= Math.min(width, at[1])) {
                    seen.append(' ').append(((ItemInfo) item.getTag()).getTitle());
                }
            }
        }
        return seen.toString();
    }

    /**
     * The page dots as drawn in the window over a dark fill: bright spots, each on the row (the middle one's) and more
     * than half a dot from the one before.
     */
    private static String dots(HwLauncher home) {
        View decor = home.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(0xff102030);
        decor.draw(canvas);
        View bar = home.getQuickNaviView();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int left = Math.max(0, at[0]);
        int top = Math.max(0, at[1]);
        int right = Math.min(drawn.getWidth(), at[0] + bar.getWidth());
        int bottom = Math.min(drawn.getHeight(), at[1] + bar.getHeight());
        boolean[][] taken = new boolean[right - left][bottom - top];
        java.util.List<int[]> spots = new java.util.ArrayList<>();
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (taken[x - left][y - top] || !bright(drawn.getPixel(x, y))) {
                    continue;
                }
                // One spot: its bounds (left, top, right, bottom), filled from here.
                int[] spot = {x, y, x, y};
                java.util.ArrayDeque<int[]> next = new java.util.ArrayDeque<>();
                next.add(new int[] {x, y});
                taken[x - left][y - top] = true;
                while (!next.isEmpty()) {
                    int[] p = next.poll();
                    spot[0] = Math.min(spot[0], p[0]);
                    spot[1] = Math.min(spot[1], p[1]);
                    spot[2] = Math.max(spot[2], p[0]);
                    spot[3] = Math.max(spot[3], p[1]);
                    for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        int nx = p[0] + d[0];
                        int ny = p[1] + d[1];
                        if (nx >= left && nx < right && ny >= top && ny < bottom && !taken[nx - left][ny - top]
                                && bright(drawn.getPixel(nx, ny))) {
                            taken[nx - left][ny - top] = true;
                            next.add(new int[] {nx, ny});
                        }
                    }
                }
                spots.add(spot);
            }
        }
        java.util.List<Integer> centres = new java.util.ArrayList<>();
        for (int[] spot : spots) {
            centres.add((spot[1] + spot[3]) / 2);
        }
        java.util.Collections.sort(centres);
        int row = centres.isEmpty() ? 0 : centres.get(centres.size() / 2);
        StringBuilder seen = new StringBuilder();
        int[] before = null;
        for (int[] spot : spots) {
            if (Math.abs((spot[1] + spot[3]) / 2 - row) > 1) {
                seen.append(" off the row at x ").append(spot[0]).append(" y ").append((spot[1] + spot[3]) / 2);
                continue;
            }
            if (before != null && spot[0] - before[2] <= (spot[2] - spot[0]) / 2) {
                seen.append(" touching at x ").append(spot[0]);
            }
            before = spot;
        }
        return spots.isEmpty() ? "no dots"
                : seen.length() == 0 ? "dots in one row, apart" : spots.size() + " dots:" + seen;
    }

    private static boolean bright(int color) {
        return ((color >> 16) & 0xff) + ((color >> 8) & 0xff) + (color & 0xff) > 3 * 0x60;
    }
}
