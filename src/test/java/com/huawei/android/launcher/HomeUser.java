package com.huawei.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The host's side of a user at the started home (for the *HomeTest classes): the home started as
 * on a phone in use (its window has the focus, the clock has run a moment since boot, no system
 * trace is being taken), finding an icon, touches on the drag layer, time passing.
 */
public final class HomeUser {
    private HomeUser() {
    }

    /**
     * Robolectric's LauncherApps holds only dynamic shortcuts and refuses queries that are not for
     * dynamic and pinned ones (the long-press menu asks for an app's manifest shortcuts too); the
     * apps of this device publish none of the others.
     */
    @Implements(LauncherApps.class)
    public static class Shortcuts extends StartRunner.ResolvingLauncherApps {
        @Implementation
        @Override
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            ReflectionHelpers.setField(query, "mQueryFlags",
                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            return super.getShortcuts(query, user);
        }
    }

    /** Installs the device's apps and starts the home, which then has the window focus. */
    public static HwLauncher start() {
        return start(() -> { });
    }

    /** The same, with what happens in the app's process (made then) before the home starts. */
    public static HwLauncher start(Runnable beforeHome) {
        return started(beforeHome).get();
    }

    /** The same, as the home activity's controller (which plays the system's configuration changes to it). */
    public static org.robolectric.android.controller.ActivityController<? extends HwLauncher> started(
            Runnable beforeHome) {
        Trace.setAppTracingAllowed(false);
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        beforeHome.run();
        org.robolectric.android.controller.ActivityController<? extends HwLauncher> home = StartRunner.startedHome();
        ((ShadowViewRootImpl) Shadow.extract(home.get().getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        idle(1000);
        return home;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view that the current page holds for an item of this title. */
    public static View icon(Launcher home, String title) {
        ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()))
                .getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).getTitle()))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no icon " + title);
    }

    /** A long press on the view, a move to the point (drag-layer coordinates) and a lift, as touches. */
    static void drag(Launcher home, View view, int[] to) {
        int[] from = centre(home, view);
        longPress(home, from);
        for (int step = 1; step <= 10; step++) {
            touch(home, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 10,
                    from[1] + (to[1] - from[1]) * step / 10);
            idle(50);
        }
        idle(1000);
        touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        idle(2000);
    }

    /** A finger held down at the point (drag-layer coordinates) past the long-press time. */
    public static void longPress(Launcher home, int[] at) {
        touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        idle(Math.max(ViewConfiguration.getLongPressTimeout(), 450) + 100);
    }

    /** A long press on the current page's empty lower middle and a lift: edit mode. */
    public static void editModeByLongPress(Launcher home) {
        CellLayout page = (CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] empty = inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 3 / 4});
        longPress(home, empty);
        touch(home, MotionEvent.ACTION_UP, empty[0], empty[1]);
        frames(home, 1000);
    }

    public static void touch(Launcher home, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        home.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the centre of a view of any window (a dialog's, a settings screen's), dispatched to its window; the click it posts runs. */
    public static void tapInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int[] centre(Launcher home, View view) {
        return inDragLayer(home, view, new int[] {view.getWidth() / 2, view.getHeight() / 2});
    }

    /** A point of the view in drag-layer coordinates. */
    static int[] inDragLayer(Launcher home, View view, int[] point) {
        int[] at = new int[2];
        int[] layer = new int[2];
        view.getLocationInWindow(at);
        home.getDragLayer().getLocationInWindow(layer);
        return new int[] {at[0] - layer[0] + point[0], at[1] - layer[1] + point[1]};
    }

    /**
     * Time passing while the window is drawn every 16 ms, as frames are (a page scroll moves in
     * dispatchDraw).
     */
    public static void frames(android.app.Activity home, long millis) {
        android.view.View decor = home.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (long passed = 0; passed < millis; passed += 16) {
            idle(16);
            decor.draw(new android.graphics.Canvas(frame));
        }
    }

    /** A horizontal swipe across the pages at height y, and the time for the page to settle. */
    public static void swipe(Launcher home, int fromX, int toX, int y) {
        touch(home, MotionEvent.ACTION_DOWN, fromX, y);
        for (int step = 1; step <= 8; step++) {
            frames(home, 16);
            touch(home, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y);
        }
        touch(home, MotionEvent.ACTION_UP, toX, y);
        frames(home, 1200);
    }

    /** A finger (already down) moved to the point in steps and held there, moving slightly. */
    public static void moveAndHold(Launcher home, int[] from, int[] to, long holdMillis) {
        for (int step = 1; step <= 10; step++) {
            touch(home, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 10,
                    from[1] + (to[1] - from[1]) * step / 10);
            frames(home, 50);
        }
        for (long held = 0; held < holdMillis; held += 50) {
            touch(home, MotionEvent.ACTION_MOVE, to[0], to[1]);
            frames(home, 50);
        }
    }
    /**
     * From a finger already down on an item: a move over the target starts the drag, the pages change to
     * edit mode, and the finger follows the target to where it shows then and lifts (drag-layer coordinates).
     */
    public static void dragTo(Launcher home, int[] from, java.util.function.Supplier<int[]> target) {
        int[] over = target.get();
        moveAndHold(home, from, over, 500);
        long end = System.currentTimeMillis() + HomeSettles.DEADLINE_MS;
        while (home.getWorkspace().isSwitchingState() && System.currentTimeMillis() < end) {
            frames(home, 50);
        }
        int[] to = target.get();
        moveAndHold(home, over, to, 1000);
        touch(home, MotionEvent.ACTION_UP, to[0], to[1]);
        idle(2000);
    }

    /** The centre of the page's cell where it shows now (edit mode shrinks the pages), in drag-layer coordinates. */
    public static int[] cellShown(Launcher home, CellLayout page, int cellX, int cellY) {
        int[] at = new int[2];
        page.cellToCenterPoint(cellX, cellY, at);
        home.getDragLayer().getDescendantCoordRelativeToSelf(page, at);
        return at;
    }
}
