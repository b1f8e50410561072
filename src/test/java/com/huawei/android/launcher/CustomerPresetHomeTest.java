package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowUserManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A3: a customer preset in a customisation folder over the phone's own (a folder, a widget, an app
 * outside the grid and a folder outside it) is what a first start shows, each app with its label:
 * the rows as the file gives them, the entries beyond the grid's columns left out; an app whose
 * place is no number is refused where its row puts it and shown in a free cell, also when the home
 * loads again.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {HomeUser.Shortcuts.class, CustomerPresetHomeTest.OneWidgetService.class,
                CustomerPresetHomeTest.WidgetIds.class},
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerPresetHomeTest {
    /**
     * The widget service as Android has it, one for all contexts: Robolectric keeps the bound
     * widgets per AppWidgetManager instance, and each context has its own.
     */
    @Implements(AppWidgetManager.class)
    public static class OneWidgetService extends ShadowAppWidgetManager {
        static final Map<Integer, AppWidgetProviderInfo> BOUND = new HashMap<>();
        static final List<AppWidgetProviderInfo> INSTALLED = new ArrayList<>();

        /** Installs a widget provider (its receiver and its widget). */
        static ComponentName install(String packageName, String className) {
            ComponentName provider = new ComponentName(packageName, className);
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = packageName;
            receiver.name = className;
            Context system = ActivityThread.currentActivityThread().getSystemContext();
            shadowOf(system.getPackageManager()).addOrUpdateReceiver(receiver);
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = provider;
            info.providerInfo = receiver;
            INSTALLED.add(info);
            return provider;
        }

        @Implementation
        @Override
        protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider) {
            for (AppWidgetProviderInfo info : INSTALLED) {
                if (info.provider.equals(provider)) {
                    BOUND.put(appWidgetId, info);
                    return true;
                }
            }
            return false;
        }

        @Implementation
        @Override
        protected AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
            return BOUND.get(appWidgetId);
        }

        @Implementation
        @Override
        protected List<AppWidgetProviderInfo> getInstalledProvidersForProfile(UserHandle user) {
            return new ArrayList<>(INSTALLED);
        }
    }

    /** The widget ids as Android allocates them, from 1 on (Robolectric gives 0, the invalid id, each time). */
    @Implements(AppWidgetHost.class)
    public static class WidgetIds extends ShadowAppWidgetHost {
        private static int sLast;

        @Implementation
        @Override
        protected int allocateAppWidgetId() {
            return ++sLast;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void customerPresetShowsItsFolderAndWidgetAndLeavesOutWhatIsOffTheGrid() throws Exception {
        File preset = new File(folder.getRoot(), "xml/hw_launcher_default_workspace_4x4.xml");
        preset.getParentFile().mkdirs();
        Files.write(preset.toPath(), ("<favorites>"
                + "<favorite packageName=\"com.android.camera2\" className=\"com.android.camera.CameraLauncher\""
                + " screen=\"0\" x=\"0\" y=\"0\"/>"
                + "<favorite packageName=\"com.android.email\" className=\"com.android.email.activity.Welcome\""
                + " screen=\"0\" x=\"abc\" y=\"0\"/>"
                + "<folder title=\"Cust\" screen=\"0\" x=\"abc\" y=\"0\">"
                + "<favorite packageName=\"com.android.settings\" className=\"com.android.settings.Settings\"/>"
                + "<favorite packageName=\"com.android.messaging\" className=\"com.android.messaging.ui.conversationlist.ConversationListActivity\"/>"
                + "</folder>"
                + "<favorite packageName=\"com.android.gallery3d\" className=\"com.android.gallery3d.app.GalleryActivity\""
                + " screen=\"0\" x=\"9\" y=\"0\"/>"
                + "<folder title=\"Tools\" screen=\"0\" x=\"3\" y=\"0\">"
                + "<favorite packageName=\"com.android.calculator2\" className=\"com.android.calculator2.Calculator\"/>"
                + "<favorite packageName=\"com.android.documentsui\" className=\"com.android.documentsui.LauncherActivity\"/>"
                + "</folder>"
                + "<folder title=\"Far\" screen=\"0\" x=\"7\" y=\"2\">"
                + "<favorite packageName=\"com.android.soundrecorder\" className=\"com.android.soundrecorder.SoundRecorder\"/>"
                + "</folder>"
                + "<appwidget packageName=\"com.android.music\" className=\"com.android.music.MediaAppWidgetProvider\""
                + " screen=\"0\" x=\"0\" y=\"1\" spanX=\"4\" spanY=\"2\"/>"
                + "<favorite packageName=\"com.android.browser\" className=\"com.android.browser.BrowserActivity\""
                + " screen=\"1\" x=\"0\" y=\"0\"/>"
                + "<favorite packageName=\"com.android.dialer\" className=\"com.android.dialer.main.impl.MainActivity\""
                + " container=\"-101\" screen=\"0\" x=\"0\" y=\"0\"/>"
                + "<favorite packageName=\"com.android.contacts\" className=\"com.android.contacts.activities.PeopleActivity\""
                + " container=\"-101\" screen=\"1\" x=\"1\" y=\"0\"/>"
                + "</favorites>").getBytes(StandardCharsets.UTF_8));
        // The customer's folder over the phone's own, whose config gives the icons' title size.
        HwCfgFilePolicy.sCfgDirs = new String[] {
                StartRunner.customisationFolder("/device/xml/hw_launcher_default_config.xml"), folder.getRoot().getPath()};
        // Music's widget is installed and the home may bind widgets; the user is still locked (the home starts
        // before the first unlock, directBootAware).
        Context system = ActivityThread.currentActivityThread().getSystemContext();
        ComponentName provider = OneWidgetService.install("com.android.music", "com.android.music.MediaAppWidgetProvider");

        HwLauncher home = HomeUser.start();

        // Gallery (x=9) and the folder at x=7 lie beyond the four columns: left out of the preset, the
        // folder's apps with it; like every installed app the preset doesn't place, they then take the
        // next free cells. Email's x is no number: its row names (0,0), Camera's cell; the load refuses it
        // there and it takes the next free cell too, its row with it. So does the folder Cust, whose x is no
        // number either, with its apps.
        String shown = "Page 1\n"
                + "  (0,0) Camera\n"
                + "  (3,0) folder \"Tools\": Calculator, Files\n"
                + "  (0,1) widget " + provider + "\n"
                + "Page 2\n"
                + "  (0,0) Browser\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Music\n"
                + "  (3,0) Recorder\n"
                + "  (0,1) Email\n"
                + "  (1,1) folder \"Cust\": Settings, Messaging\n"
                + "Page 3\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n";
        // H1: the widget, written without an id while locked, waits; at the unlock it gets its id and its place.
        assertEquals(shown.replace("  (0,1) widget " + provider + "\n", ""), StartRunner.describe(home));
        shadowOf(system.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        home.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));
        assertEquals("1 (0,1)", rows(home, "email"));
        // A swipe that starts on Music's widget shows page 2, in normal mode with no drag, Email with its label under
        // its icon.
        CellLayout first = (CellLayout) home.getWorkspace().getPageAt(0);
        int row = HomeUser.cellShown(home, first, 0, 1)[1];
        HomeUser.swipe(home, first.getWidth() * 4 / 5, first.getWidth() / 5, row);
        assertEquals(1, home.getWorkspace().getCurrentPage());
        assertFalse(home.isInEditMode() || home.getDragController().isDragging());
        BubbleTextView email = (BubbleTextView) HomeUser.icon(home, "Email");
        assertEquals("Email", String.valueOf(email.getText()));
        assertTrue(email.getTextSize() > 0
                && email.getHeight() >= email.getPaddingTop() + email.getIconSize() + email.getLineHeight());
        // loaded again (a theme change reloads the home, as a restart does): the same, each app of Cust in one row
        home.sendBroadcast(new Intent("android.intent.action.OVERLAY_CHANGED", Uri.parse("package:android")));
        HomeUser.idle(1000);
        HomeSettles.settle(home);
        assertEquals(shown, StartRunner.describe(home));
        assertEquals("1 (0,1)", rows(home, "email"));
        assertEquals("1 (0,0)", rows(home, "settings"));
    }

    /** An app's rows in the favorites: their count and the cell of the last. */
    private static String rows(HwLauncher home, String pkg) {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        try (Cursor rows = home.getContentResolver().query(favorites, new String[] {"cellX", "cellY"},
                "intent like ?", new String[] {"%com.android." + pkg + "/%"}, null)) {
            String cell = "";
            while (rows.moveToNext()) {
                cell = " (" + rows.getInt(0) + "," + rows.getInt(1) + ")";
            }
            return rows.getCount() + cell;
        }
    }
}
