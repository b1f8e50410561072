package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.model.bean.CellAndSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * Pushing cards aside while one is dragged over a card grid (C7, D1): the cluster of pushed views,
 * the views it touches, and the undo of a failed push.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewClusterTest {
    private static final int LEFT = 1;

    private static final int RIGHT = 4;

    private final View a = new View(RuntimeEnvironment.getApplication());
    private final View b = new View(RuntimeEnvironment.getApplication());
    private final View c = new View(RuntimeEnvironment.getApplication());

    private ItemConfiguration grid() {
        ItemConfiguration config = new ItemConfiguration();
        config.add(a, new CellAndSpan(0, 0, 2, 2));
        config.add(b, new CellAndSpan(2, 1, 1, 1));
        config.add(c, new CellAndSpan(3, 0, 1, 1));
        return config;
    }

    @Test
    public void pushRightTakesAlongTheViewsItTouchesAndAFailedPushIsUndone() {
        ItemConfiguration config = grid();
        config.save();
        ViewCluster cluster = new ViewCluster(Collections.singletonList(a), config, 4, 4);

        assertTrue(cluster.isViewTouchingEdge(b, RIGHT));
        assertFalse(cluster.isViewTouchingEdge(c, RIGHT));
        cluster.addView(b);
        cluster.shift(RIGHT);

        assertEquals(1, config.getCellAndSpan(a).getCellX());
        assertEquals(3, config.getCellAndSpan(b).getCellX());
        assertEquals(new Rect(1, 0, 4, 2), cluster.getBoundingRect());
        // The moved edge now meets c, which the next shift takes along.
        assertTrue(cluster.isViewTouchingEdge(c, RIGHT));
        // A push to the left visits the views whose right end is farthest right first.
        cluster.sortConfigurationForEdgePush(LEFT);
        assertEquals(Arrays.asList(b, c, a), config.getSortedViews());

        // A push past the grid's edge fails, and the arrangement from before it comes back.
        cluster.shift(RIGHT);
        assertEquals(new Rect(2, 0, 5, 2), cluster.getBoundingRect());
        config.restore();
        assertEquals(0, config.getCellAndSpan(a).getCellX());
        assertEquals(2, config.getCellAndSpan(b).getCellX());
    }
}
