package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;

import ohos.sysability.samgr.FormManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * C1: a swipe up on an app with cards opens its card (the pages do not take the steep move, the icon's
 * swipe detector does).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardSwipeHomeTest {
    private static final String GALLERY = "com.android.gallery3d";

    private static AbilityFormContainer find(View view) {
        if (view instanceof AbilityFormContainer) {
            return (AbilityFormContainer) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            AbilityFormContainer found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void swipeUpOnAnAppOpensItsCard() {
        FormServices.BUNDLES.installForm(GALLERY, "entry", GALLERY + ".FormAbility", "photos", "Photos", true, 2);
        HwLauncher home = HomeUser.start();
        View icon = HomeUser.icon(home, "Gallery");
        int[] at = HomeUser.centre(home, icon);
        // The finger goes down on Gallery and slowly up, still held.
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= 6; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1] - i * 25);
            HomeUser.idle(60);
        }
        HomeUser.idle(800);
        AbilityFormContainer container = find(home.getWindow().getDecorView());
        // The app's card opens over the page: the form manager hands the home its default card.
        assertTrue("no card opened", container != null && container.getParent() == home.getDragLayer());
        assertEquals(1, FormServices.FORMS.getForms().size());
        FormManagerService.Card card = FormServices.FORMS.getForms().values().iterator().next();
        assertEquals("photos", card.getFormName());
        assertTrue(card.isAcquired());
    }
}
