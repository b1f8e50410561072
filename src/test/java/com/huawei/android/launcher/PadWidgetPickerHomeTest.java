package com.huawei.android.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * W1 on the tablet held upright, service cards off (a class of its own: the cards switch is read once a
 * process): Notes, alone in the picker, dragged by its picture to the page's right columns lands there.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = "w800dp-h1280dp-port-xhdpi", application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadWidgetPickerHomeTest {
    @Test
    public void pictureDraggedToTheRightColumns() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        ShadowSystemProperties.override("hw_mc.launcher.ability_form_enable", "false");
        HwLauncher home = HomeUser.start();
        WidgetPickerHomeTest.notesLandsUnderItsPicture(home,
                home.getWorkspace().getScreenById(0L).getCountX() - 2);
    }
}
