package com.huawei.android.launcher.drawer;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PadHomeTest;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.productive.PcSystemHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * D2, D3, D10 on the drawer home of the smaller tablet held upright (w600dp), the productivity dock off:
 * PadHomeTest's dock steps (a class of its own: the home's kind and the grid's sizes are the process's, kept from the
 * first home a JVM starts).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w600dp-h960dp-port-xhdpi",
        shadows = {StartRunner.ResolvingLauncherApps.class, PcSystemHomeTest.Wallpapers.class, HomeUser.Shortcuts.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerPadHomeTest {
    @Test
    public void foldersInTheUprightTabletsDock() throws Exception {
        PadHomeTest.tabletsDockAsSet(List.of("Folder 2", "Folder 1", "Messaging", "Music"),
                "/tmp/dockfolder-drawer600.png", () -> DrawerHomeTest.drawerHome(() -> { }));
    }
}
