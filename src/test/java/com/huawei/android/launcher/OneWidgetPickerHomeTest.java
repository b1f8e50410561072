package com.huawei.android.launcher;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * W1 on the phone, service cards off: Notes, alone in the picker, dragged by its picture to (2,2) lands
 * there (a class of its own: WidgetPickerHomeTest's home, started in the same process, would find the picker's lists
 * of this one).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = HomeUser.Shortcuts.class, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneWidgetPickerHomeTest {
    @Test
    public void pictureDraggedToTheMiddleRows() {
        HwLauncher home = HomeUser.start(() -> SystemProperties.set("hw_mc.launcher.ability_form_enable", "false"));
        WidgetPickerHomeTest.notesLandsUnderItsPicture(home, 2);
    }
}
