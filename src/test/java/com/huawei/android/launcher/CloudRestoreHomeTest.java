package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * H4: a restore from the cloud backup while the phone is set up, before the home's first start: the
 * cloud app (another app, its provider played here) sets the cloud restore state, starts the restore,
 * writes the backed-up favorites and completes it; then it asks the home (callDownloadAppOrder) in
 * which order to download the apps still missing. The home then starts with the restored layout. C5: it starts
 * before the card service, so the restored card loads as a preview, and gets its form at the service's start.
 * R8: a later restore, from a backup without the search widget that the home then has, puts it back where the
 * phone's preset puts it.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {StartRunner.ResolvingLauncherApps.class, FormServices.class,
        CustomerPresetHomeTest.OneWidgetService.class, CustomerPresetHomeTest.WidgetIds.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudRestoreHomeTest {
    /** The cloud app's list of the backed-up apps to download. */
    public static class CloudApps extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor apps = new MatrixCursor(new String[] {"packageName", "iconUrl"});
            apps.addRow(new Object[] {"com.example.game", "/icon/game"});
            apps.addRow(new Object[] {"com.example.maps", "/icon/maps"});
            apps.addRow(new Object[] {"", "/icon/none"});
            return apps;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theRestoreBeforeTheFirstStartShowsTheRestoredHome() throws Exception {
        // the restore runs while the phone is set up, before the home's first start
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.installApps(new String[][] {{"com.example.weather", "com.example.weather.MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm("com.example.weather", "entry", "com.example.weather.FormAbility", "today",
                "Sunny 21", true, 2);
        FormServices.formsReady = false;
        // the phone's preset puts the search app's widget on page 2's last row
        java.io.File preset = new java.io.File(folder.newFolder("xml"), "hw_launcher_default_workspace_4x4.xml");
        java.nio.file.Files.writeString(preset.toPath(), "<favorites><appwidget packageName=\"" + SEARCH[0]
                + "\" className=\"" + SEARCH[1] + "\" container=\"-100\" screen=\"1\" x=\"0\" y=\"3\" spanX=\"4\" spanY=\"1\"/></favorites>");
        com.huawei.cust.HwCfgFilePolicy.sCfgDirs = new String[] {
                StartRunner.customisationFolder("/device/xml/hw_launcher_default_config.xml"), folder.getRoot().getPath()};
        CustomerPresetHomeTest.OneWidgetService.install(SEARCH[0], SEARCH[1]);
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CloudApps.class, "com.huawei.hidisk.cloudbackup.apprestore");
        ContentResolver resolver = app.getContentResolver();
        Uri home = LauncherProvider.AUTHORITY_URI;
        Bundle state = new Bundle();
        state.putBoolean("cloudRestoreState", true);
        resolver.call(home, "callSetCloudRestoreState", null, state);

        String table = app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1);
        Uri restore = startRestore(resolver, table, 8);
        resolver.insert(restore, app("com.android.browser/com.android.browser.BrowserActivity", "Browser", -100, 0, 0, 0));
        resolver.insert(restore, app("com.android.gallery3d/com.android.gallery3d.app.GalleryActivity", "Gallery",
                -100, 0, 1, 0));
        resolver.insert(restore, app("com.android.music/com.android.music.MusicBrowserActivity", "Music", -100, 1, 0, 0));
        resolver.insert(restore, app("com.example.game", "Game", -100, 1, 2, 1));
        resolver.insert(restore, app("com.android.email/com.android.email.activity.Welcome", "Email", -100, 2, 0, 0));
        resolver.insert(restore, app("com.android.camera2/com.android.camera.CameraLauncher", "Camera", -101, 0, 0, 0));
        resolver.insert(restore, app("com.example.maps", "Maps", -101, 1, 1, 0));
        // an app that is neither here nor in the cloud's list
        resolver.insert(restore, app("com.example.gone", "Gone", -100, 0, 2, 0));
        ContentValues card = app("com.example.weather/com.example.weather.FormAbility", "", -100, 2, 2, 0);
        Intent form = Intent.parseUri(card.getAsString("intent"), 0);
        form.putExtra("original_bundle_name", "com.example.weather").putExtra("ohos.extra.param.key.module_name", "entry").putExtra("ohos.extra.param.key.form_name", "today")
                .putExtra("ohos.extra.param.key.form_dimension", 2);
        card.put("intent", form.toUri(0));
        card.put("itemType", 9);
        card.put("appWidgetId", 0);
        card.put("spanX", 2);
        card.put("spanY", 2);
        resolver.insert(restore, card);
        resolver.call(home, "backup_recover_complete", null, new Bundle());

        assertEquals(List.of("com.example.maps", "com.example.game"),
                resolver.call(home, "callDownloadAppOrder", null, null).getStringArrayList("orderApps"));
        // the home starts: the restored apps on their pages and in the dock, each once; the device's other apps added
        HwLauncher started = StartRunner.startHome();
        assertEquals("Page 1\n"
                + "  (0,0) Browser\n"
                + "  (1,0) Gallery\n"
                + "Page 2\n"
                + "  (0,0) Music\n"
                + "  (1,0) Calculator\n"
                + "  (2,0) Contacts\n"
                + "  (3,0) Files\n"
                + "  (0,1) Messaging\n"
                + "  (1,1) Phone\n"
                + "  (2,1) Recorder\n"
                + "  (3,1) Settings\n"
                + "  (0,2) Weather\n"
                + "Page 3\n"
                + "  (0,0) Email\n"
                + "  (2,0) com.example.weather\n"
                + "Dock\n"
                + "  (0) Camera\n", StartRunner.describe(started));
        try (Cursor rows = resolver.query(home.buildUpon().appendPath(table).build(), null, null, null, null)) {
            assertEquals(14, rows.getCount());
        }
        // C5: Weather's card, restored, loads before the card service has started: a preview, no form; once the
        // service is ready (common.event.CORE_SA_READY) it gets its form and shows it
        HomeSettles.settle(started);
        assertEquals("0 \"com.example.weather\"", card(started));
        // the service's event while it is still unreachable: the preview stays
        started.sendBroadcast(new Intent("common.event.CORE_SA_READY"));
        HomeSettles.settle(started);
        assertEquals("0 \"com.example.weather\"", card(started));
        FormServices.formsReady = true;
        started.sendBroadcast(new Intent("common.event.CORE_SA_READY"));
        HomeSettles.settle(started);
        // its form comes from the card helper's thread, which settle does not watch
        assertEquals("1 \"Sunny 21\"", HomeSettles.until(started, () -> card(started), "1 \"Sunny 21\""));
        assertEquals(List.of(1L), new ArrayList<>(FormServices.FORMS.getForms().keySet()));

        // R8: the search app has its widget added where the preset puts it; a restore from a backup without it
        Uri grid = Uri.parse("content://com.huawei.launcher.provider.gridoptionsprovider.GridOptionsProvider");
        Bundle search = new Bundle();
        search.putString("packageName", SEARCH[0]);
        search.putString("className", SEARCH[1]);
        search.putBoolean("isUpdateAll", false);
        assertTrue(resolver.call(grid, "addWidget", null, search).getBoolean("result"));
        HomeSettles.settle(started);
        restore = startRestore(resolver, table, 2);
        resolver.insert(restore, app("com.android.browser/com.android.browser.BrowserActivity", "Browser", -100, 0, 0, 0));
        resolver.insert(restore, app("com.android.music/com.android.music.MusicBrowserActivity", "Music", -100, 1, 0, 0));
        resolver.call(home, "backup_recover_complete", null, new Bundle());
        try (Cursor rows = resolver.query(home.buildUpon().appendPath(table).build(), new String[] {"screen", "cellX",
                "cellY", "spanX", "spanY"}, "itemType=4", null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("1 0 3 4 1", rows.getInt(0) + " " + rows.getInt(1) + " " + rows.getInt(2) + " "
                    + rows.getInt(3) + " " + rows.getInt(4));
        }
        started.finish();
        HwLauncher again = StartRunner.startHome();
        String widget = "widget ComponentInfo{" + SEARCH[0] + "/" + SEARCH[1] + "}";
        shadowOf(again.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        again.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        HomeSettles.settle(again);
        // the home the system starts again: the widget on page 2's last row
        assertTrue(StartRunner.describe(again).contains("  (0,3) " + widget + "\nPage 3\n"));
    }

    private static final String[] SEARCH = {"com.huawei.hwsearch", "com.huawei.hwsearch.base.view.widget.SparkleWidgetProvider"};

    /** The backup side asks what the home can restore and starts the restore of its favorites: their uri. */
    private static Uri startRestore(ContentResolver resolver, String table, int count) {
        Uri home = LauncherProvider.AUTHORITY_URI;
        String favorites = resolver.call(home, "backup_query", null, null).getStringArrayList("uri_list").stream()
                .filter(uri -> uri.startsWith(home + "/" + table + "?")).findFirst().get();
        Bundle start = new Bundle();
        start.putInt("version", 36);
        start.putStringArrayList("uri_list", new ArrayList<>(List.of(favorites)));
        start.putIntegerArrayList("count_list", new ArrayList<>(List.of(count)));
        assertTrue(resolver.call(home, "backup_recover_start", null, start).getBoolean("permit"));
        return Uri.parse(favorites);
    }

    /** The restored card on the pages: its form id and the text its view shows. */
    private static String card(HwLauncher home) {
        for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
            ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i).getTag() instanceof LauncherAbilityFormInfo) {
                    return ((LauncherAbilityFormInfo) items.getChildAt(i).getTag()).getFormId() + " \""
                            + ServiceCardHomeTest.text(items.getChildAt(i)) + "\"";
                }
            }
        }
        return null;
    }

    private int mBackedUpId = 100;

    private ContentValues app(String component, String title, int container, int screen, int x, int y) {
        if (!component.contains("/")) {
            component = component + "/.Main";
        }
        ContentValues item = new ContentValues();
        item.put("_id", ++mBackedUpId);
        item.put("title", title);
        item.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(android.content.ComponentName.unflattenFromString(component)).toUri(0));
        item.put("itemType", 0);
        item.put("container", container);
        item.put("screen", screen);
        item.put("cellX", x);
        item.put("cellY", y);
        item.put("spanX", 1);
        item.put("spanY", 1);
        return item;
    }
}
