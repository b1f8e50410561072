package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.view.View;

import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A4: the grid chosen on the home settings screen. A tap on "Home screen layout" opens the list of
 * grids; choosing the grid in use changes nothing; 4×5 has the home restarted (the system starts it
 * again), and the restarted home has pages of four columns and five rows and still its dock, at the
 * dock's height, with its three icons in it. The device has the card grid on
 * (hw_mc.launcher.ability_form_grid_layout), which the relayout made with the home there takes: its
 * rows are drawn at the card grid's cell height.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridChangeHomeTest {
    @Test
    public void anotherGridKeepsTheDock() {
        SystemProperties.set("hw_mc.launcher.ability_form_grid_layout", "true");
        HwLauncher home = HomeUser.start();
        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class,
                new Intent(home, HomeMoreSettings.class)).setup().get();
        choose(screen, "4×4");
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

        choose(screen, "4×5");
        Intent restart = shadowOf(home.getApplication()).getNextStartedActivity();
        assertTrue(restart.hasCategory(Intent.CATEGORY_HOME));
        screen.finish();
        HwLauncher again = StartRunner.startHome();

        CellLayout page = (CellLayout) again.getWorkspace().getPageAt(0);
        assertEquals("4x5", page.getCountX() + "x" + page.getCountY());
        Hotseat dock = again.getHotseat();
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertEquals((int) again.getDeviceProfile().getDeviceResource().getDockHeight(), dock.getHeight());
        View icons = dock.getLayout().getShortcutsAndWidgets();
        assertEquals(3, dock.getLayout().getShortcutsAndWidgets().getChildCount());
        for (int i = 0; i < 3; i++) {
            View icon = dock.getLayout().getShortcutsAndWidgets().getChildAt(i);
            assertTrue(icon.getHeight() > 0 && icon.getLeft() >= 0 && icon.getRight() <= icons.getWidth());
        }

        // The card grid's cells are the cell width × 1.2 high unless five such rows take less than
        // 0.95 of the height left by the fixed bars (168 × 1.2 × 5 = 1008 < 0.95 × 1240 here), then
        // that share; Camera (row 0) and Music (row 1) are drawn one such cell apart.
        LauncherLayoutInfo model = LauncherLayoutManager.getInstance().getCurrentLayoutModel();
        LayoutConfig config = LauncherLayoutManager.getInstance().getCurrentUsedConfig();
        float free = config.getDisplayInfo().getScreenHeight()
                - CellLayoutCalculator.getFixedHeightInScreen(model, config, again);
        int cellHeight = (int) Math.max(page.getCellWidth() * 1.2f, 0.95f * free / 5);
        BubbleTextView camera = (BubbleTextView) HomeUser.icon(again, "Camera");
        Rect art = new Rect();
        camera.getIconBounds(art);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        List<Integer> tops = iconTops(camera.getRootView(), at[0] + art.left + art.width() / 8);
        assertEquals(cellHeight, tops.get(1) - tops.get(0));
    }

    /**
     * The tops of the icon squares drawn down the window's line x (near their left edge): their
     * blue art over a dark fill, after a stretch of 20 pixels without it.
     */
    private static List<Integer> iconTops(View window, int x) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(0xFF202020);
        window.draw(canvas);
        List<Integer> tops = new ArrayList<>();
        int lastBlue = -20;
        for (int y = 0; y < drawn.getHeight(); y++) {
            int pixel = drawn.getPixel(x, y);
            if (Color.blue(pixel) > Color.red(pixel) + 40) {
                if (y - lastBlue >= 20) {
                    tops.add(y);
                }
                lastBlue = y;
            }
        }
        return tops;
    }

    /** A tap on the "Home screen layout" row, then on the grid in the list dialog it opens. */
    private static void choose(HomeMoreSettings screen, String grid) {
        HomeUser.idle(1000);
        HomeUser.tapInWindow(CardMenusHomeTest.find(screen.getWindow().getDecorView(), "Home screen layout"));
        HomeUser.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the list of grids", dialog.isShowing());
        HomeUser.tapInWindow(CardMenusHomeTest.find(dialog.getWindow().getDecorView(), grid));
        HomeUser.idle(1000);
    }
}
