/*
 * Checks the picker's name ordering by sorting one mixed list, including an empty string and a
 * null, with WidgetNameComparator.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order of widget and card names in the picker (W1, C9).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetNameComparatorTest {
    @Test
    public void namesSortBySectionThenLettersFirstAndEmptyLast() {
        List<String> names = new ArrayList<>(Arrays.asList("", "weather", "Clock", "2048", null, "calendar", "Alarm"));

        names.sort(new WidgetNameComparator());

        // Expected order: the digit-led name first, then names by letter ignoring case, then the
        // empty string and null last.
        assertEquals(Arrays.asList("2048", "Alarm", "calendar", "Clock", "weather", "", null), names);
    }
}
