package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * E1: a long press on empty space of a page, or a pinch, enters edit mode (EditableLauncher), told to
 * TalkBack with the page shown; back leaves it.
 * E2: in edit mode, by taps, a page is added (plus page) and removed (its remove button), and another
 * page is made the home page (its home mark).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModeHomeTest {
    @Test
    public void editModePagesAndHomePage() {
        HwLauncher home = HomeUser.start();

        // The lowest row of the first page is empty.
        View page = home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] at = new int[2];
        int[] layer = new int[2];
        page.getLocationInWindow(at);
        home.getDragLayer().getLocationInWindow(layer);
        int x = at[0] - layer[0] + page.getWidth() / 2;
        int y = at[1] - layer[1] + page.getHeight() * 9 / 10;
        // With TalkBack on, entering edit mode is told, then the page shown.
        org.robolectric.shadows.ShadowAccessibilityManager talkBack = shadowOf(
                home.getSystemService(android.view.accessibility.AccessibilityManager.class));
        talkBack.setEnabled(true);
        touch(home, MotionEvent.ACTION_DOWN, x, y);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(home, MotionEvent.ACTION_UP, x, y);
        idle(1000);
        assertTrue("edit mode after a long press", home.isInEditMode());
        talkBack.setEnabled(false);
        assertTrue(talkBack.getSentAccessibilityEvents().stream()
                .filter(event -> event.getEventType() == android.view.accessibility.AccessibilityEvent.TYPE_ANNOUNCEMENT)
                .anyMatch(event -> "Edit mode. Screen 1 of 4".equals(String.valueOf(event.getText().get(0)))));
        Workspace pages = home.getWorkspace();
        CellLayout plus = (CellLayout) pages.getChildAt(pages.getChildCount() - 1);
        assertTrue("a plus page at the end", plus.isPlusScreen());

        // E2 by taps: the plus page, reached by swipes, becomes a page that shows its remove button at once;
        // a tap on that button takes the empty page away. A tap on the home mark of the page with Email
        // makes it the home page; a second tap on it (already the home page) changes nothing.
        int middle = pages.getHeight() / 2;
        // A tap on the last page's Remove (it is empty): the plus page in its place drawn whole, its neighbour dim.
        View last = pages.getChildAt(pages.indexOfChild(plus) - 1);
        for (int i = 0; i < 6 && pages.getCurrentPage() < pages.indexOfChild(last); i++) {
            HomeUser.swipe(home, x + page.getWidth() / 3, x - page.getWidth() / 3, middle);
        }
        CardPickerHomeTest.tap(home, ((CellLayout) last).getCellMinus());
        HomeUser.frames(home, 500);
        assertEquals(1f, plus.getAlpha(), 0.01f);
        assertEquals(0.2f, pages.getChildAt(pages.getCurrentPage() - 1).getAlpha(), 0.01f);
        int normal = pages.getNormalScreenCount();
        assertEquals(pages.indexOfChild(plus), pages.getCurrentPage());
        CardPickerHomeTest.tap(home, plus);
        idle(1000);
        assertEquals(normal + 1, pages.getNormalScreenCount());
        assertFalse(plus.isPlusScreen());
        assertEquals(View.VISIBLE, plus.getCellMinus().getVisibility());
        CardPickerHomeTest.tap(home, plus.getCellMinus());
        idle(1000);
        assertEquals(normal, pages.getNormalScreenCount());
        assertEquals(-1, pages.indexOfChild(plus));
        for (int i = 0; i < 6 && pages.getCurrentPage() > pages.getDefaultPageIndex() + 1; i++) {
            HomeUser.swipe(home, x - page.getWidth() / 3, x + page.getWidth() / 3, middle);
        }
        CellLayout second = (CellLayout) pages.getChildAt(pages.getDefaultPageIndex() + 1);
        assertEquals(pages.indexOfChild(second), pages.getCurrentPage());
        CardPickerHomeTest.tap(home, second.getHomeImageViewBg());
        idle(1000);
        assertEquals(pages.indexOfChild(second), pages.getDefaultPageIndex());
        HomeUser.frames(home, 500);
        assertEquals(1f, second.getHomeImageView().getAlpha(), 0.01f);
        CardPickerHomeTest.tap(home, second.getHomeImageViewBg());
        idle(1000);
        assertEquals(pages.indexOfChild(second), pages.getDefaultPageIndex());

        home.onBackPressed();
        idle(1000);
        assertFalse("edit mode after back", home.isInEditMode());
        assertEquals(normal, pages.getChildCount());
        assertEquals(pages.indexOfChild(second), pages.getDefaultPageIndex());
        assertEquals(1, pages.getDefaultPageIndex());
        // The home page set stays after a restart and the home opens on it, Email drawn; the page removed stays away.
        home = DockHomeTest.restart(home);
        HomeSettles.settle(home);
        assertEquals(1, home.getWorkspace().getDefaultPageIndex());
        assertEquals(1, home.getWorkspace().getCurrentPage());
        android.graphics.Rect email = new android.graphics.Rect();
        assertTrue(HomeUser.icon(home, "Email").getGlobalVisibleRect(email) && email.left >= 0
                && email.right <= home.getWindow().getDecorView().getWidth());
        assertEquals(normal, home.getWorkspace().getChildCount());

        // E1: two fingers pinched together on the pages enter edit mode too. The home page shows its home mark, the
        // other pages theirs not selected.
        pinch(home, x, pages.getHeight() * 2 / 3);
        assertTrue("edit mode after a pinch", home.isInEditMode());
        HomeUser.frames(home, 500);
        for (CellLayout shown : home.getWorkspace().getWorkspaceCellLayouts()) {
            if (!shown.isPlusScreen()) {
                float alpha = home.getWorkspace().getDefaultScreenCellLayout() == shown ? 1f
                        : CellLayout.HOME_IMAGE_NOT_SELECTED_ALPHA;
                assertTrue(shown.getHomeImageViewBg().isShown());
                assertEquals(alpha, shown.getHomeImageView().getAlpha(), 0.01f);
                assertEquals(alpha, shown.getHomeImageViewBg().getAlpha(), 0.01f);
            }
        }
        // The plus page at the end made a page, made the home page by its home mark and taken away by its Remove: the
        // page before it is the home page, its mark selected.
        pages = home.getWorkspace();
        plus = (CellLayout) pages.getChildAt(pages.getChildCount() - 1);
        for (int i = 0; i < 6 && pages.getCurrentPage() < pages.indexOfChild(plus); i++) {
            HomeUser.swipe(home, x + page.getWidth() / 3, x - page.getWidth() / 3, middle);
        }
        CardPickerHomeTest.tap(home, plus);
        idle(1000);
        CardPickerHomeTest.tap(home, plus.getHomeImageViewBg());
        idle(1000);
        assertEquals(pages.indexOfChild(plus), pages.getDefaultPageIndex());
        CellLayout before = (CellLayout) pages.getChildAt(pages.indexOfChild(plus) - 1);
        CardPickerHomeTest.tap(home, plus.getCellMinus());
        HomeUser.frames(home, 1000);
        assertEquals(-1, pages.indexOfChild(plus));
        assertEquals(pages.indexOfChild(before), pages.getDefaultPageIndex());
        assertEquals(1f, before.getHomeImageView().getAlpha(), 0.01f);
        assertEquals(1f, before.getHomeImageViewBg().getAlpha(), 0.01f);
    }

    /**
     * E2: the plus page at the left, made a page by a tap and taken away by its remove button, leaves the home page
     * where it was (Camera's), and the Home key, pressed on another page, goes back to it.
     */
    @Test
    public void leftPlusPageAddedAndRemovedKeepsTheHomePage() {
        HwLauncher home = HomeUser.start();
        Workspace pages = home.getWorkspace();
        CellLayout first = (CellLayout) pages.getPageAt(pages.getCurrentPage());
        int[] empty = HomeUser.inDragLayer(home, first, new int[] {first.getWidth() / 2, first.getHeight() * 9 / 10});
        HomeUser.longPress(home, empty);
        touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        idle(1000);
        assertTrue(home.isInEditMode());
        CellLayout plus = (CellLayout) pages.getChildAt(0);
        assertTrue("a plus page at the left", plus.isPlusScreen());
        int middle = pages.getHeight() / 2;
        for (int i = 0; i < 4 && pages.getCurrentPage() > 0; i++) {
            HomeUser.swipe(home, empty[0] - first.getWidth() / 3, empty[0] + first.getWidth() / 3, middle);
        }
        assertEquals(0, pages.getCurrentPage());
        // A tap where a page's home mark stands, on the plus page (none drawn there), changes nothing.
        CardPickerHomeTest.tap(home, plus.getHomeImageViewBg());
        idle(1000);
        assertTrue(plus.isPlusScreen());
        assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());
        CardPickerHomeTest.tap(home, plus);
        idle(1000);
        assertFalse(plus.isPlusScreen());
        assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());
        CardPickerHomeTest.tap(home, plus.getCellMinus());
        idle(1000);
        assertEquals(-1, pages.indexOfChild(plus));
        assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());

        home.onBackPressed();
        idle(1000);
        assertFalse(home.isInEditMode());
        HomeUser.swipe(home, empty[0] + first.getWidth() / 3, empty[0] - first.getWidth() / 3, middle);
        assertEquals(pages.indexOfChild(first) + 1, pages.getCurrentPage());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                StartRunner.homeIntent());
        HomeUser.frames(home, 1500);
        assertEquals(pages.indexOfChild(first), pages.getCurrentPage());
        assertEquals(pages.indexOfChild(first), pages.getDefaultPageIndex());
    }

    public static void pinch(Launcher home, int x, int y) {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            int gap = 140 - step * 11;
            int count = step == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                points[i] = new MotionEvent.PointerCoords();
                points[i].x = x;
                points[i].y = i == 0 ? y - gap : y + gap;
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, points,
                    0, 0, 1, 1, 0, 0, 0, 0);
            home.getDragLayer().dispatchTouchEvent(event);
            event.recycle();
            idle(16);
        }
        touch(home, MotionEvent.ACTION_UP, x, y - 30);
        idle(1000);
    }

    private static void touch(Launcher home, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        home.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
