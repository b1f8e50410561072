package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * C8: a combination's "Edit combination" opens its edit page laid out over the window; the user removes
 * one of its two switches and confirms: the combination and the database keep the other.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombinationEditHomeTest {
    @Test
    public void editCombination() {
        HwLauncher home = HomeUser.start();
        HomeSettles.settle(home);
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        ContentValues switches = row(720, 12, -100, 0);
        switches.put("title", "Switches");
        app.getContentResolver().insert(favorites, switches);
        for (int i = 0; i < 2; i++) {
            ContentValues toggle = row(721 + i, 13, 720, i);
            toggle.put("intent", "#Intent;i.system_switch_type=2;end");
            toggle.put("extendInfo_1", "#Intent;i.workspace_container=-106;end");
            app.getContentResolver().insert(favorites, toggle);
        }
        HomeSettles.settle(home);
        home.getWorkspace().snapToPage(2);
        HomeUser.frames(home, 800);

        View combination = home.getWorkspace().getViewForTag(LauncherModel.getItemsIdMap().get(720L));
        int[] at = HomeUser.inDragLayer(home, combination, new int[] {combination.getWidth() / 2, 100});
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeUser.idle(1000);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(home);
        assertNotNull("a menu for the combination", popup);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(popup, "Edit combination"));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        FormCombinationFloatingView edit =
                CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class);
        assertNotNull("the edit page", edit);
        View sheet = CardMenusHomeTest.find(edit, FormCombinationParentEditSheet.class);
        assertEquals("the edit page fills the window", home.getDragLayer().getWidth(), sheet.getWidth());

        // The first switch's delete badge, then the confirm button.
        View firstSwitch = CardMenusHomeTest.find(edit, PreviewItemWrapperView.class);
        CardPickerHomeTest.tap(home, CardMenusHomeTest.find(firstSwitch, ImageButton.class));
        HomeUser.frames(home, 800);
        CardPickerHomeTest.tap(home, edit.findViewById(R.id.form_combination_confirm));
        HomeSettles.settle(home);
        HomeUser.frames(home, 800);
        HomeSettles.settle(home);
        assertNull("the edit page closed",
                CardMenusHomeTest.find(home.getDragLayer(), FormCombinationFloatingView.class));
        FormCombinationInfo info = (FormCombinationInfo) LauncherModel.getItemsIdMap().get(720L);
        assertEquals(1, info.getChildList().size());
        try (Cursor cursor = app.getContentResolver().query(favorites, new String[] {"_id"}, "container=720",
                null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(info.getChildList().get(0).getId(), cursor.getLong(0));
        }
    }

    /** A row on page 3 (screen 2): the combination 2x2 at (0,0), a switch 1x1 at (cellX,0) in it. */
    private static ContentValues row(long id, int type, long container, int cellX) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", 2);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("spanX", type == 12 ? 2 : 1);
        values.put("spanY", type == 12 ? 2 : 1);
        return values;
    }
}
