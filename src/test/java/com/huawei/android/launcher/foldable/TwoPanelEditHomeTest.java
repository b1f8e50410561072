package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Edit mode on the two-panel fold (a class of its own: the device's fold_two_panels_enable is read once, when the
 * launcher's switches load).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPanelEditHomeTest {
    /**
     * E1, E2: on the two-panel fold with the dual layout on, started folded and unfolded, a long press on
     * the left page's empty lower middle shows the pages in pairs; swiped to the plus pair, a tap on it makes a page
     * pair; a tap on the pair's Remove takes both its pages away, the page count stays even and the plus pair after it
     * is drawn in its place; Back leaves edit mode, and
     * after a restart the pair stays gone.
     */
    @Test
    public void pagePairMadeAndRemovedInEditMode() {
        HwLauncher home = TwoPanelSiblingsHomeTest.unfoldedFromFolded();
        Workspace pages = home.getWorkspace();
        int normal = pages.getNormalScreenCount();

        HomeUser.editModeByLongPress(home);
        assertTrue(home.isInEditMode());
        assertEquals("576 576 side by side", pair(home));
        // The pair's one home mark, at the seam.
        CellLayout left = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int[] mark = FoldHomeTest.shownAt(home, left.getHomeImageViewBg());
        View second = ((CellLayout) pages.getPageAt(pages.getCurrentPage() + 1)).getHomeImageViewBg();
        int[] far = FoldHomeTest.shownAt(home, second);
        int y = HomeUser.centre(home, second)[1];
        Bitmap marks = com.huawei.android.launcher.CardGroupsHomeTest.draw(home);
        assertEquals(720, (mark[0] + mark[1]) / 2);
        assertEquals(marks.getPixel(far[0] - 4, y), marks.getPixel((far[0] + far[1]) / 2, y));
        // One plate under the pair.
        int middle = pages.getHeight() / 2;
        assertEquals(marks.getPixel(720 - 288, middle), marks.getPixel(720 + 288, middle));
        assertNotEquals(marks.getPixel(720 - 288, marks.getHeight() * 3 / 4), marks.getPixel(720 - 288, middle));
        HomeUser.swipe(home, 1080, 360, pages.getHeight() / 2);
        HomeUser.swipe(home, 1080, 360, pages.getHeight() / 2);
        CellLayout plus = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        assertTrue(plus.isPlusScreen());
        int[] at = HomeUser.centre(home, plus);
        tap(home, at[0], at[1]);
        assertEquals(normal + 2, pages.getNormalScreenCount());
        CellLayout made = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        assertFalse(made.isPlusScreen());
        View remove = made.getCellMinus();
        assertTrue(remove.isShown());

        // The Remove, drawn at the pair's middle, the window's centre, tapped at its centre.
        at = HomeUser.centre(home, remove);
        // Drawn whole across the seam over one plate under both pages.
        Bitmap drawn = com.huawei.android.launcher.CardGroupsHomeTest.draw(home);
        int[] ends = FoldHomeTest.shownAt(home, remove);
        assertEquals(drawn.getPixel(ends[0] + 4, at[1]), drawn.getPixel(ends[1] - 4, at[1]));
        assertEquals(drawn.getPixel(at[0] - 288, middle), drawn.getPixel(at[0] + 288, middle));
        assertNotEquals(drawn.getPixel(60, middle), drawn.getPixel(at[0] - 288, middle));
        int children = pages.getChildCount();
        View partner = pages.getPageAt(pages.getCurrentPage() + 1);
        tap(home, at[0], at[1]);
        assertEquals(children - 2, pages.getChildCount());
        assertEquals(-1, pages.indexOfChild(made));
        assertEquals(-1, pages.indexOfChild(partner));
        assertEquals(0, pages.getChildCount() % 2);
        // The pages after the pair are drawn in its place, the plus pair, in the window.
        View next = pages.getPageAt(pages.getCurrentPage());
        int[] shown = FoldHomeTest.shownAt(home, next);
        assertTrue(shown[0] + "-" + shown[1], next.isShown() && shown[0] >= 0 && shown[1] <= 1440);
        assertTrue(((CellLayout) next).isPlusScreen());
        assertEquals("drawn whole, not dim (issue 224)", 1f, next.getAlpha(), 0.01f);
        FoldHomeTest.back(home);
        HomeUser.frames(home, 1000);
        assertFalse(home.isInEditMode());
        assertEquals(normal, pages.getNormalScreenCount());

        // Started again, the pair stays gone.
        HwLauncher again = com.huawei.android.launcher.DockHomeTest.restart(home);
        HomeUser.frames(again, 500);
        assertEquals(normal, again.getWorkspace().getNormalScreenCount());
        assertEquals(normal, again.getWorkspace().getChildCount());
    }

    /** The current pair's widths as drawn, and whether the right page begins where the left one ends. */
    private static String pair(HwLauncher home) {
        Workspace pages = home.getWorkspace();
        int[] left = FoldHomeTest.shownAt(home, pages.getPageAt(pages.getCurrentPage()));
        int[] right = FoldHomeTest.shownAt(home, pages.getPageAt(pages.getCurrentPage() + 1));
        return (left[1] - left[0]) + " " + (right[1] - right[0]) + (left[1] == right[0] ? " side by side" : " apart");
    }

    private static void tap(HwLauncher home, int x, int y) {
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, x, y);
        HomeUser.frames(home, 100);
        HomeUser.touch(home, MotionEvent.ACTION_UP, x, y);
        HomeUser.frames(home, 1000);
    }
}
