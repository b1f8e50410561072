/*
 * Checks how SuperLauncherOrientationAdjustment merges cloud entries with its shipped defaults,
 * which parse to an empty list.
 */
package com.huawei.android.launcher.superlauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.launcher.superlauncher.entity.OrientationAdjustment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuperLauncherOrientationAdjustmentTest {
    /**
     * Version and index are fixed at 1 and 0, so only the package, options and element vary
     * between entries.
     */
    private static OrientationAdjustment entry(String pkg, String options, String element) {
        OrientationAdjustment adjustment = new OrientationAdjustment("orientation_adjustment", pkg, options);
        adjustment.setVersion(1);
        adjustment.setIndex(0);
        adjustment.setElement(element);
        return adjustment;
    }

    @Test
    public void cloudListAddsAndRemovesInOrderAndIgnoresOtherOptions() {
        SuperLauncherOrientationAdjustment manager =
            SuperLauncherOrientationAdjustment.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("the shipped defaults parse", manager.getOrientationAdjustments().isEmpty());

        // Traced in order: video with options 0 is added, map with 0 is added, video with 1
        // removes the earlier video, and game with 2 is ignored. That leaves only map.
        List<OrientationAdjustment> merged = manager.appendCloudList(Arrays.asList(
            entry("com.example.video", "0", "landscape"),
            entry("com.example.map", "0", "portrait"),
            entry("com.example.video", "1", "landscape"),
            entry("com.example.game", "2", "landscape")));

        assertEquals(1, merged.size());
        assertEquals("com.example.map", merged.get(0).getPackageName());
        // The merge hands back its own list, and the manager's stored list stays empty.
        assertTrue("a merge leaves the defaults alone", manager.getOrientationAdjustments().isEmpty());
    }
}
