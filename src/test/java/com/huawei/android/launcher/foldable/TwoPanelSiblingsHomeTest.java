package com.huawei.android.launcher.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FormServices;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.util.LauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The two-panel fold (a class of its own: the device's fold_two_panels_enable is read once, when the launcher's
 * switches load) with the other paths on the two pages shown side by side.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, FormServices.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPanelSiblingsHomeTest {
    /**
     * C1: on the two-panel fold with the dual layout on, started folded and unfolded, pages 1 and 2 side
     * by side: a swipe up on Gallery (left page) opens its card in the left half, a swipe up on Browser (right page,
     * no card) opens none and leaves the home as it is, a swipe up on Email (right page) opens its card in the right
     * half.
     */
    @Test
    public void swipeUpOnTheRightPageOpensItsCard() {
        FormServices.BUNDLES.installForm("com.android.gallery3d", "entry", "com.android.gallery3d.FormAbility",
                "photos", "Photos", true, 2);
        FormServices.BUNDLES.installForm("com.android.email", "entry", "com.android.email.FormAbility", "mail", "Mail",
                true, 2);
        HwLauncher home = unfoldedFromFolded();
        CellLayout right = (CellLayout) home.getWorkspace().getPageAt(1);
        assertEquals("0-720 720-1440", at(home, home.getWorkspace().getPageAt(0)) + " " + at(home, right));

        assertEquals("photos 0-720", swipeUp(home, item(home, 0, "Gallery")));
        FoldHomeTest.back(home);
        assertEquals("none", swipeUp(home, item(home, 1, "Browser")));
        assertTrue(home.isInState(LauncherState.NORMAL));
        assertEquals("mail 720-1440", swipeUp(home, item(home, 1, "Email")));
    }

    /**
     * The two-panel fold (its screens and two-panel property given before the home's classes load) with the user's
     * dual layout on, started folded and unfolded.
     */
    static HwLauncher unfoldedFromFolded() {
        FoldHomeTest.newProcess();
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "1560,0,720,1560,1440,1560");
        ShadowSystemProperties.override("hw_mc.launcher.fold_two_panels_enable", "true");
        HwFoldScreenManagerEx.setDisplayMode(2);
        HwLauncher home = HomeUser.start(() -> android.provider.Settings.Secure.putString(
                ((Context) ActivityThread.currentActivityThread().getSystemContext()).getContentResolver(),
                "dual_screen_layout_enable", "1"));
        FoldHomeTest.change(home, 1, "w720dp-h780dp-xhdpi");
        HostTasks.settleUntil(() -> home.getDragLayer().getVisibility() == View.VISIBLE);
        HomeUser.frames(home, 500);
        return home;
    }

    /** The page's item of this title. */
    private static View item(HwLauncher home, int page, String title) {
        ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(String.valueOf(((ItemInfo) items.getChildAt(i).getTag()).getTitle()))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no " + title + " on page " + page);
    }

    /**
     * A slow swipe up from the item's centre and a lift; answers the form of the card opened and the half of the
     * window (0-720 or 720-1440) that it lies in whole, or "none".
     */
    private static String swipeUp(HwLauncher home, View item) {
        int[] from = HomeUser.centre(home, item);
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 6; i++) {
            HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] - i * 25);
            HomeUser.frames(home, 60);
        }
        HomeUser.touch(home, MotionEvent.ACTION_MOVE, from[0], from[1] - 160);
        HomeUser.touch(home, MotionEvent.ACTION_UP, from[0], from[1] - 160);
        AbilityFormContainer card = find(home.getDragLayer());
        if (card == null) {
            HomeUser.frames(home, 1000);
            assertNull(find(home.getDragLayer()));
            return "none";
        }
        HostTasks.settleUntil(() -> !card.isReadyOpenAnimation());
        View form = card.findViewById(R.id.ability_form_view);
        HostTasks.settleUntil(() -> form.getTag() instanceof LauncherAbilityFormInfo);
        HomeUser.frames(home, 500);
        int[] shown = FoldHomeTest.shownAt(home, form);
        int half = shown[0] >= 720 ? 720 : 0;
        assertTrue(at(home, form), form.isShown() && shown[0] >= half && shown[1] <= half + 720);
        return FormServices.FORMS.getForms().get(((LauncherAbilityFormInfo) form.getTag()).getFormId()).getFormName()
                + " " + half + "-" + (half + 720);
    }

    private static String at(HwLauncher home, View view) {
        int[] shown = FoldHomeTest.shownAt(home, view);
        return shown[0] + "-" + shown[1];
    }

    private static AbilityFormContainer find(View view) {
        if (view instanceof AbilityFormContainer) {
            return (AbilityFormContainer) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbilityFormContainer found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
