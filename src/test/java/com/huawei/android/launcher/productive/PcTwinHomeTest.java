package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.os.Trace;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowUserManager;

/**
 * Twins on the PC home, on a product for China (its region is read once a process, so apart from PcDesktopHomeTest's
 * oversea product).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = {PcDesktopHomeTest.Shortcuts.class, PcSystemHomeTest.Wallpapers.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcTwinHomeTest {
    /**
     * X1, P2 on the PC home: while the PC desktop shows, the system makes a twin of Gallery (clone user 128: the
     * LauncherApps callback, clone_app_list): the desktop shows it beside Gallery, drawn with the twin mark; a right
     * click on it offers "Disable app twin", whose dialog asks to disable the twin, once cancelled (the list stays),
     * then confirmed: Gallery leaves the twin list and the system is asked to uninstall Gallery for user 128. U1:
     * blocked by the user's restriction, Uninstall shows
     * its refusal with one button and asks nothing; the plain dialog names the app.
     */
    @Test
    public void twinOnThePcDesktop() throws Exception {
        PcHomeLauncher pcHome = pcHome(false);
        // U1: with uninstalls disallowed for the user (DISALLOW_UNINSTALL_APPS, the device's policy),
        // Uninstall in Settings' and Music's menus refuses in words, with one button, and asks nothing of the system;
        // allowed again, Settings' dialog names it:
        // CANCEL asks nothing, REMOVE asks the installer to uninstall Settings.
        ShadowUserManager policy = shadowOf(pcHome.getSystemService(UserManager.class));
        policy.setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_UNINSTALL_APPS, true);
        for (String title : new String[] {"Settings", "Music"}) {
            android.app.AlertDialog refused = menuDialog(pcHome, PcHost.findIcon(pcHome, title), 1, "Uninstall");
            assertEquals("This app cannot be uninstalled", message(refused));
            assertFalse(refused.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).isShown());
            answer(refused, android.app.AlertDialog.BUTTON_POSITIVE);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        policy.setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_UNINSTALL_APPS, false);
        for (int button : new int[] {android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_POSITIVE}) {
            android.app.AlertDialog asked = menuDialog(pcHome, PcHost.findIcon(pcHome, "Settings"), 1, "Uninstall");
            assertEquals("Uninstall \"Settings\"?", message(asked));
            answer(asked, button);
        }
        // Settings holds no data the user may keep: no box, and nothing kept (UninstallDialogHelper.getCheckBoxStatus)
        assertEquals("[com.android.settings] keep [false]", PcDesktopHomeTest.uninstallRequest());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        if (com.huawei.android.launcher.CloneAppHomeTest.installTwin(StartRunner.DEVICE_APPS[1])) {
            com.huawei.android.launcher.CloneAppHomeTest.twinAdded("com.android.gallery3d");
        }
        android.provider.Settings.Secure.putString(pcHome.getContentResolver(), "clone_app_list", "com.android.gallery3d");
        HostTasks.settleUntil(() -> PcHost.describe(pcHome).contains("(5,0) Gallery"));
        View twin = ((PcCellLayout) pcHome.getWorkspace().getPageAt(0)).getChildAt(5, 0);
        assertEquals(128, ((ItemInfo) twin.getTag()).getUser().getUser().getIdentifier());
        Bitmap twinDrawn = Bitmap.createBitmap(twin.getWidth(), twin.getHeight(), Bitmap.Config.ARGB_8888);
        twin.draw(new Canvas(twinDrawn));
        View gallery = PcHost.findIcon(pcHome, "Gallery");
        Bitmap galleryDrawn = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(galleryDrawn));
        assertFalse("the twin mark drawn", twinDrawn.sameAs(galleryDrawn));
        for (int button : new int[] {android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_POSITIVE}) {
            android.app.AlertDialog asked = menuDialog(pcHome, twin, 1, "Disable app twin");
            assertEquals("Disable the twin app? Its data will be deleted.", message(asked));
            answer(asked, button);
            if (button == android.app.AlertDialog.BUTTON_NEGATIVE) {
                assertEquals("com.android.gallery3d", android.provider.Settings.Secure.getString(
                        pcHome.getContentResolver(), "clone_app_list"));
            }
        }
        HostTasks.settleUntil(() -> "".equals(android.provider.Settings.Secure.getString(pcHome.getContentResolver(),
                "clone_app_list")));
        assertEquals("", android.provider.Settings.Secure.getString(pcHome.getContentResolver(), "clone_app_list"));
        android.content.Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the system's uninstall asked", uninstall);
        android.os.UserHandle user = uninstall.getParcelableExtra(android.content.Intent.EXTRA_USER);
        assertEquals("android.intent.action.DELETE com.android.gallery3d 128", uninstall.getAction() + " "
                + uninstall.getData().getSchemeSpecificPart() + " " + user.getIdentifier());
    }

    /** A right click on the icon, then a click on its menu's row of these words: the dialog that the row opens. */
    static android.app.AlertDialog menuDialog(PcHomeLauncher pcHome, View icon, int row, String words) {
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        PcDesktopHomeTest.rightClick(pcHome.getPcHomeDialog().getWindow().getDecorView(), at[0] + icon.getWidth() / 2,
                at[1] + icon.getPaddingTop() + 10);
        ViewGroup menu = PcDesktopHomeTest.openMenu();
        assertEquals(words, PcDesktopHomeTest.rowName(menu, row));
        PcDesktopHomeTest.clickRow(menu, row);
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The words the uninstall dialog shows. */
    static String message(android.app.AlertDialog dialog) {
        return String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.delete_dialog_msg)).getText());
    }

    /** A click on the dialog's button, which closes it. */
    static void answer(android.app.AlertDialog dialog, int button) {
        View answer = dialog.getButton(button);
        int[] at = new int[2];
        answer.getLocationInWindow(at);
        PcDesktopHomeTest.tap(answer.getRootView(), at[0] + answer.getWidth() / 2, at[1] + answer.getHeight() / 2);
        HostTasks.settleUntil(() -> !dialog.isShowing());
    }

    /** The phone's home, then the PC home on a 4K monitor, a product for China with a clone profile 128. */
    static PcHomeLauncher pcHome(boolean twinFirst) throws Exception {
        Trace.setAppTracingAllowed(false);
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        android.os.SystemProperties.set("ro.config.hw_support_clone_app", "true");
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        UserManager users = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        ((ShadowUserManager) Shadow.extract(users)).addProfile(0, 128, "Twin", 0);
        users.getUserInfo(128).userType = UserManager.USER_TYPE_PROFILE_CLONE;
        // the split installed with the app (host gap: a split applied while the phone's home runs leaves its theme
        // on the old assets)
        PcHost.installProductiveSplit();
        StartRunner.startHome();
        if (twinFirst && com.huawei.android.launcher.CloneAppHomeTest.installTwin(StartRunner.DEVICE_APPS[1])) {
            com.huawei.android.launcher.CloneAppHomeTest.twinAdded("com.android.gallery3d");
        }
        PcHost.bindPcHomeService(ShadowDisplayManager.addDisplay("w3840dp-h2160dp-mdpi"));
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        // the start of the PC home itself
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(users).setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        return pcHome;
    }
}
