package com.huawei.android.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** C9: in edit mode, the "Cards" button (service cards on, the default) opens the service-card sheet. */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCardSheetHomeTest {
    @Test
    public void cardsButtonOpensTheSheet() {
        HwLauncher home = HomeUser.start();
        enterEditMode(home);
        View cards = home.getOverviewPanel().findViewById(R.id.widget_button);
        cards.performClick();
        HomeUser.idle(1000);
        assertTrue("the service-card sheet is open", home.isServiceCardSheetOpen());
        // The toolbar's end icon (the search drawable) opens the card search.
        android.view.ViewGroup bar = home.findViewById(R.id.hwtoolbar);
        View search = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton && bar.getChildAt(i).hasOnClickListeners()) {
                search = bar.getChildAt(i);
            }
        }
        assertNotNull("the search icon", search);
        HomeUser.idle(1000);
        search.performClick();
        HomeUser.idle(1000);
        assertTrue("the card search is open", home.isServiceCardSearchSheetOpen());
    }

    /** A long press on the empty lowest row of the page. */
    static void enterEditMode(Launcher home) {
        HomeSettles.settle((HwLauncher) home);
        int[] at = {home.getDragLayer().getWidth() / 2, home.getDragLayer().getHeight() * 3 / 4};
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        assertTrue("edit mode", home.isInEditMode());
    }
}
