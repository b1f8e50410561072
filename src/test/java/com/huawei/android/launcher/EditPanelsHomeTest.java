package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * E4: in edit mode's transitions panel "Box", then "Depth" is chosen: the effect is stored, shown
 * selected and kept for paging after edit mode. E3: after smart layout, back leaves edit mode with
 * the smart-layout panel hidden, and a long press enters edit mode again, where the panels stand at
 * the bottom: a long press on a top-row icon lifts it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPanelsHomeTest {
    @Test
    public void transitionEffectAndSmartLayoutPanel() {
        // Smart layout is offered on devices of the region CN.
        SystemProperties.set("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        ServiceCardSheetHomeTest.enterEditMode(home);
        HomeUser.tapInWindow(home.getOverviewPanel().findViewById(R.id.transition_button));
        HomeUser.idle(1000);
        View effects = home.getEffectCustomizePanel();
        assertEquals(View.VISIBLE, effects.getVisibility());
        HomeUser.tapInWindow(effect(effects, "TRANS_TYPE_BOX"));
        HomeUser.idle(1000);
        HomeUser.tapInWindow(effect(effects, "TRANS_TYPE_DEPTH"));
        HomeUser.idle(1000);
        assertEquals(1, home.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE).getInt("EFFECT_IDEX", 0));
        assertTrue(effect(effects, "TRANS_TYPE_DEPTH").isSelected());
        assertFalse(effect(effects, "TRANS_TYPE_BOX").isSelected());
        home.onBackPressed();
        HomeUser.idle(1000);
        assertFalse(home.isInEditMode());
        assertNotEquals(View.VISIBLE, effects.getVisibility());
        assertEquals("Depth", home.getWorkspace().getHwTransition().getTransitionType());

        // E3: smart layout, then back; the labels of both panels are drawn whole, each on one line.
        ServiceCardSheetHomeTest.enterEditMode(home);
        View panel = home.getOverviewPanel();
        wholeLabels(panel, R.id.wallpaper_button, R.id.widget_button, R.id.wisdom_layout_button,
                R.id.transition_button, R.id.more_settings_button);
        HomeUser.tapInWindow(panel.findViewById(R.id.wisdom_layout_button));
        HomeUser.idle(1000);
        View smart = home.getWisdomOverviewPanel();
        assertEquals(View.VISIBLE, smart.getVisibility());
        wholeLabels(smart, R.id.initial_layout_button, R.id.color_layout_button, R.id.classify_layout_button);
        home.onBackPressed();
        HomeUser.idle(1000);
        assertFalse(home.isInEditMode());
        assertNotEquals(View.VISIBLE, smart.getVisibility());
        assertNotEquals(View.VISIBLE, home.getOverviewPanel().getVisibility());
        ServiceCardSheetHomeTest.enterEditMode(home);
        // The panel stands at the bottom: a long press on a top-row icon reaches the page and lifts it.
        int[] at = HomeUser.centre(home, HomeUser.icon(home, "Gallery"));
        HomeUser.longPress(home, at);
        assertTrue(home.getDragController().isDragging());
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    private static void wholeLabels(View panel, int... ids) {
        for (int id : ids) {
            TextView label = panel.findViewById(id);
            assertEquals(label.getText() + " on one line", 1, label.getLayout().getLineCount());
            assertEquals(label.getText() + " not cut", 0, label.getLayout().getEllipsisCount(0));
        }
    }

    static TextView effect(View view, String type) {
        if (view instanceof TextView && view.getTag() instanceof TransitionEffectItem
                && type.equals(((TransitionEffectItem) view.getTag()).getTypeName())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = effect(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
