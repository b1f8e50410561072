/*
 * Checks two ways of listening to a bit mask of states on MultiStateCallback. A callback added for
 * a mask runs once, when the last of its bits is set. A change handler hears true when the whole
 * mask becomes set. Each test builds its own instance, so no state is shared.
 */
package com.huawei.android.launcher.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiStateCallbackTest {
    /**
     * Two state bits joined by OR, so a listener on this mask waits for both.
     */
    private static final int BOTH = MultiStateCallback.STATE_LAUNCHER_PRESENT
            | MultiStateCallback.STATE_GESTURE_COMPLETED;

    @Test
    public void callbackRunsOnceWhenAllOfItsStatesAreSet() {
        MultiStateCallback callback = new MultiStateCallback();
        // A one-element array lets the lambda count runs, since a captured local must be
        // effectively final.
        int[] runs = new int[1];
        callback.addCallback(BOTH, () -> runs[0]++);

        callback.setState(MultiStateCallback.STATE_LAUNCHER_PRESENT);
        assertEquals(0, runs[0]);
        callback.setState(MultiStateCallback.STATE_GESTURE_COMPLETED);
        assertEquals(1, runs[0]);
        // An unrelated third state must not rerun a callback that has already fired.
        callback.setState(MultiStateCallback.STATE_LAUNCHER_DRAWN);
        assertEquals(1, runs[0]);
        assertTrue(callback.hasStates(BOTH | MultiStateCallback.STATE_LAUNCHER_DRAWN));
    }

    @Test
    public void changeHandlerHearsOnlyWhenItsWholeMaskFlips() {
        MultiStateCallback callback = new MultiStateCallback();
        List<Boolean> heard = new ArrayList<>();
        callback.addChangeHandler(BOTH, heard::add);

        callback.setState(MultiStateCallback.STATE_LAUNCHER_PRESENT);
        callback.setState(MultiStateCallback.STATE_GESTURE_COMPLETED);
        // Setting an already set state again must not report a second change, so the list holds
        // one true.
        callback.setState(MultiStateCallback.STATE_GESTURE_COMPLETED);

        assertEquals(List.of(true), heard);
    }
}
