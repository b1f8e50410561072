/*
 * Checks AdaptiveDurationUtil under Robolectric. Each call takes the application context, an
 * animation type code and a start and an end rectangle; rejected input comes back as -1.
 */
package com.huawei.adaptiveparameter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveDurationUtilTest {
    /**
     * Type codes passed as the second argument of both calculation methods.
     */
    private static final int POSITION_TRANSLATION = 1;
    private static final int SCALE_DOWN_THUMBNAIL = 4;
    private static final int VERTICAL_MOVEMENT = 5;

    @Test
    public void invalidRectanglesAndUnsupportedTypesGiveNoDuration() {
        Context context = RuntimeEnvironment.getApplication();
        Rect rect = new Rect(0, 0, 100, 100);
        // Start and end are equal rectangles, so nothing moves.
        assertEquals(-1, AdaptiveDurationUtil.calcAdaptiveAnimationDuration(context, POSITION_TRANSLATION,
                rect, new Rect(rect)));
        // An empty start rectangle is rejected even though the end is valid.
        assertEquals(-1, AdaptiveDurationUtil.calcAdaptiveAnimationDuration(context, POSITION_TRANSLATION,
                new Rect(), rect));
        assertEquals(-1, AdaptiveDurationUtil.calcAdaptiveAnimationDuration(context, SCALE_DOWN_THUMBNAIL,
                rect, new Rect(0, 0, 50, 50)));
        // The upper-limit variant rejects the same type that the plain method is first checked
        // with.
        assertEquals(-1, AdaptiveDurationUtil.calcAdaptiveAnimationDurationUpperLimit(context,
                POSITION_TRANSLATION, rect, new Rect(0, 0, 50, 50)));
    }

    @Test
    public void aShortVerticalMoveLastsTheMinimumDuration() {
        // The end rectangle is the start shifted down by 10 pixels, keeping its 100x100 size.
        long duration = AdaptiveDurationUtil.calcAdaptiveAnimationDuration(RuntimeEnvironment.getApplication(),
                VERTICAL_MOVEMENT, new Rect(0, 0, 100, 100), new Rect(0, 10, 100, 110));
        assertEquals(300, duration);
    }
}
