/*
 * Calls the private initRepeatClickAnimation twice on the singleton manager through reflection. It
 * then reads the private mRepeatAnimatorSet and checks that the second round's set holds four
 * child animators, not the first round's as well.
 */
package com.huawei.android.launcher.cardfolder;

import static org.junit.Assert.assertEquals;

import android.animation.AnimatorSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The repeat-click rounds of the card folder guide.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFolderGuideAnimationManagerTest {
    @Test
    public void secondRepeatRoundPlaysOnlyItsOwnAnimators() throws Exception {
        CardFolderGuideAnimationManager manager = CardFolderGuideAnimationManager.getInstance();
        CardFolderGuideView guide = new CardFolderGuideView(RuntimeEnvironment.getApplication(), null);
        // getDeclaredMethod needs the exact parameter type, and setAccessible is what lets a
        // private method be invoked.
        Method round = CardFolderGuideAnimationManager.class.getDeclaredMethod("initRepeatClickAnimation",
                CardFolderGuideView.class);
        round.setAccessible(true);
        round.invoke(manager, guide);
        // The second round is built on the same guide while the first round's set still exists.
        round.invoke(manager, guide);

        Field set = CardFolderGuideAnimationManager.class.getDeclaredField("mRepeatAnimatorSet");
        set.setAccessible(true);
        AnimatorSet repeat = (AnimatorSet) set.get(manager);
        repeat.cancel();
        assertEquals(4, repeat.getChildAnimations().size());
    }
}
