/*
 * Checks, through a recording listener, the order and size of the callbacks a vertical swipe
 * detector gives over two gestures. Between them the scroll conditions are set again with the
 * second argument true. The assertion shows the second touch is then followed at once: its 4 px
 * move is reported in full, while the first 50 px move was reported as 40.
 */
package com.huawei.android.launcher.quickstep.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipe detector follows a finger along one axis.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeDetectorTest {
    /**
     * Only y varies; down time, event time and x are all zero, which is enough for a detector
     * built with VERTICAL.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0L, 0L, action, 0f, y, 0);
    }

    @Test
    public void touchDuringTheSettleTakesItUpWithoutTheSlop() {
        List<String> heard = new ArrayList<>();
        // Each callback appends a tag to heard, so one list assertion checks both the callbacks
        // and their order.
        SwipeDetector detector = new SwipeDetector(10f, new SwipeDetector.Listener() {
            @Override
            public void onDragStart(boolean start) {
                heard.add("start");
            }

            @Override
            public boolean onDrag(float displacement) {
                heard.add("drag " + displacement);
                return true;
            }

            @Override
            public void onDragEnd(float velocity) {
                heard.add("end");
            }
        }, SwipeDetector.VERTICAL, 0.0);
        // A swipe up is let go; a finger put down while it settles moves it 4 px at once.
        detector.setDetectableScrollConditions(SwipeDetector.DIRECTION_POSITIVE, false);
        // First gesture: 500 to 450, so a 50 px move upward, then a release.
        detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500f));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 450f));
        detector.onTouchEvent(touch(MotionEvent.ACTION_UP, 450f));
        // Set again before the new DOWN, with true, so the next touch starts from this condition.
        detector.setDetectableScrollConditions(SwipeDetector.DIRECTION_POSITIVE, true);
        detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300f));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 296f));
        // The first drag is -40.0, the 50 px move less 10 at the start; the second is -4.0, all 4
        // px, although 4 is below 10.
        assertEquals(List.of("start", "drag -40.0", "end", "start", "drag -4.0"), heard);
    }
}
