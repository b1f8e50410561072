/*
 * Runs the home with a Resources shadow that reports config_uninstall_visible as true, and with
 * the customisation directories pointed at a temporary folder whose package list names Music.
 * Music is then flagged as a system app. A long press on the page's lower part enters edit mode,
 * and Music is dragged to Remove twice. The first time the dialog is cancelled and the app's
 * enabled setting stays at its default; the second time it is confirmed and the app ends up
 * disabled by the user. The teardown clears the static config directories the test set.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;

import com.huawei.cust.HwCfgFilePolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * U4: on a device whose carrier turns config_uninstall_visible on (the carrier's overlay, host side) and lists
 * an app in its customisation folder, that system app dragged to Remove asks to be disabled; cancelled it stays,
 * confirmed it is disabled.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, DisableAppHomeTest.CarrierResources.class},
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisableAppHomeTest {
    /** The carrier's resource overlay: it turns the disable dialog on. */
    @Implements(Resources.class)
    public static class CarrierResources extends ShadowResources {
        @RealObject
        private Resources mReal;

        @Implementation
        protected boolean getBoolean(int id) {
            // The configured flag answers true whatever the resources hold. Every other id goes to
            // the real Resources through the reflector's direct call, which bypasses this shadow
            // and so does not recurse into it.
            return id == R.bool.config_uninstall_visible || reflector(Direct.class, mReal).getBoolean(id);
        }

        /**
         * Binds the real Resources.getBoolean; the Direct annotation marks the call as one that
         * skips shadows.
         */
        @ForType(Resources.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean getBoolean(int id);
        }
    }

    @After
    public void tearDown() {
        // sCfgDirs is static, so without this reset it would keep naming this test's temporary
        // folder for later tests in the same run.
        HwCfgFilePolicy.sCfgDirs = null;
    }

    @Test
    public void carrierListedSystemAppIsDisabled() throws Exception {
        File folder = Files.createTempDirectory("carrier").toFile();
        File list = new File(folder, "xml/launcher_3rdparty_pkgname_whitelist.xml");
        // The list must sit under an xml subfolder of the customisation directory, so that
        // subfolder is created before writing.
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "<list><package name=\"com.android.music\"/></list>".getBytes(StandardCharsets.UTF_8));
        // sCfgDirs holds just this one folder, so the package list is looked up here.
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getPath()};
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        // Music came with the phone (a system app).
        PackageManager pm = home.getPackageManager();
        // The flag is set on the package manager's stored info, so later queries report Music as a
        // system app.
        shadowOf(pm).getInternalMutablePackageInfo("com.android.music").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;

        // In edit mode (a long press on the empty lower part of the page), Music goes to Remove; cancelled, it
        // stays enabled where it was.
        View page = home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage());
        int[] empty = HomeUser.inDragLayer(home, page, new int[] {page.getWidth() / 2, page.getHeight() * 9 / 10});
        HomeUser.longPress(home, empty);
        HomeUser.touch(home, android.view.MotionEvent.ACTION_UP, empty[0], empty[1]);
        HomeUser.idle(1000);
        assertTrue(home.isInEditMode());
        UninstallHomeTest.dragToDelete(home, "Music");
        AlertDialog dialog = UninstallHomeTest.asked(null);
        PopupHomeTest.shot(home, "/tmp/i30-u4.png");
        assertTrue(dialog.isShowing());
        HomeUser.tapInWindow(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        HomeUser.idle(1000);
        assertEquals(View.VISIBLE, HomeUser.icon(home, "Music").getVisibility());
        // DEFAULT means the enabled setting was never changed, so the cancel disabled nothing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting("com.android.music"));
        UninstallHomeTest.back(home);

        UninstallHomeTest.dragToDelete(home, "Music");
        HomeUser.tapInWindow(UninstallHomeTest.asked(dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        HomeSettles.settle(home);
        // DISABLED_USER is the state after the confirm. A drag-view count of 0 shows the drop left
        // no dragged view behind.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.android.music"));
        assertEquals(0, UninstallHomeTest.dragViews(home));
    }
}
