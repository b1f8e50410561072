/*
 * Checks that AnimationHelper.getScaleAnimate, called while only a plain application and no
 * launcher is running, returns an AnimatorSet with no child animations.
 */
package com.huawei.android.launcher.animutils;

import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Animations built while no launcher is running.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationHelperTest {
    @Test
    public void scaleAnimateWithoutLauncherIsEmpty() {
        View view = new View(RuntimeEnvironment.getApplication());
        AnimatorSet set = AnimationHelper.getScaleAnimate(view, 1.2f);
        // The call still returns a set rather than null; only its lack of children is checked.
        assertTrue(set.getChildAnimations().isEmpty());
    }
}
