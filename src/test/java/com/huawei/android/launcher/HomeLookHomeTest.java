package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.widget.WidgetCustomizeHostView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * H1 as a user sees it on a phone: the first start with an app the preset doesn't name (Clock) gives
 * it a place; each icon shows its label under it; the "Tools" folder draws its apps in its preview;
 * the dock shows its three icons inside it, centred; the page dots are drawn; the widget picker of edit mode
 * is not shown.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeLookHomeTest {
    @Test
    public void theFirstStartShowsLabelsFolderPreviewsTheDockAndThePageDots() {
        StartRunner.installApps(new String[][] {{"com.example.clock", "com.example.clock.Main", "Clock"}});
        HwLauncher home = HomeUser.start();
        assertTrue(StartRunner.describe(home).contains(") Clock\n"));

        BubbleTextView camera = (BubbleTextView) HomeUser.icon(home, "Camera");
        assertTrue(camera.getTextSize() >= 20);
        assertEquals(1, camera.getLayout().getLineCount());
        assertTrue(camera.getHeight() >= camera.getPaddingTop() + camera.getIconSize() + camera.getLineHeight());

        FolderIcon tools = (FolderIcon) HomeUser.icon(home, "Tools");
        View title = tools.findViewById(R.id.folder_icon_name);
        assertTrue(title.getTop() >= tools.findViewById(R.id.preview_background).getBottom());
        assertTrue(bluePixels(tools) > 500);
        assertEquals(0, appPixelsOutside(tools, tools.findViewById(R.id.preview_background)));

        ViewGroup dock = home.getHotseat().getLayout().getShortcutsAndWidgets();
        assertEquals(3, dock.getChildCount());
        int left = dock.getWidth();
        int right = 0;
        for (int i = 0; i < dock.getChildCount(); i++) {
            View icon = dock.getChildAt(i);
            left = Math.min(left, icon.getLeft());
            right = Math.max(right, icon.getRight());
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(icon.getHeight() > 0 && icon.getRight() <= dock.getWidth() && icon.getBottom() <= dock.getHeight());
        }
        // The dock has a cell for each of its icons: they stand as far from its one end as from its other.
        assertEquals(left, dock.getWidth() - right);
        assertTrue(drawnPixels(home.getQuickNaviView()) > 0);

        for (int i = 0; i < home.getDragLayer().getChildCount(); i++) {
            if (home.getDragLayer().getChildAt(i) instanceof WidgetCustomizeHostView) {
                assertNotEquals(View.VISIBLE, home.getDragLayer().getChildAt(i).getVisibility());
            }
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the apps' (blue) icons drawn in the folder's preview. */
    private static int bluePixels(View view) {
        Bitmap bitmap = draw(view);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                count += Color.blue(pixel) > Color.red(pixel) + 40 ? 1 : 0;
            }
        }
        return count;
    }

    /** Pixels of the apps drawn in the folder's preview where its background (a child view) draws nothing. */
    private static int appPixelsOutside(View folder, View background) {
        Bitmap drawn = draw(folder);
        Bitmap behind = draw(background);
        int count = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                int bx = x - background.getLeft();
                int by = y - background.getTop();
                boolean covered = bx >= 0 && by >= 0 && bx < behind.getWidth() && by < behind.getHeight()
                        && Color.alpha(behind.getPixel(bx, by)) > 0;
                count += Color.blue(pixel) > Color.red(pixel) + 40 && !covered ? 1 : 0;
            }
        }
        return count;
    }

    private static int drawnPixels(View view) {
        Bitmap bitmap = draw(view);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }
}
