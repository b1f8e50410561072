/*
 * Drives the home through Robolectric: a folder that holds apps is dragged to Remove and stays on
 * its page and in the favorites table, then a shortcut pinned through PinItemConfirmActivity is
 * dragged to Remove and leaves both. A widget is then pinned the same way and removed. pinWidget
 * registers the clean widget's provider and starts the confirmation activity with a PinRequest
 * built for it. widget finds the pinned widget's view on the shown page, and rows counts favorites
 * rows matching a SQL condition, so each step is checked on screen and in the database.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.view.View;

import com.huawei.android.launcher.widget.OneKeyCleanWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;


/**
 * U3: a pinned shortcut dragged to Remove leaves the page and the database, and its app stays; a folder that
 * holds apps stays where it was.
 * W3: a widget dragged to Remove leaves its page and the database.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PinShortcutHomeTest.PinningLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveHomeTest {
    @Test
    public void folderAndPinnedShortcutAreRemoved() throws Exception {
        // Set before HomeUser.start, so the home reads this region value from its first start.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        HwLauncher home = HomeUser.start();
        UninstallHomeTest.installer(home);

        // The phone's home keeps a folder that holds apps (its policy lets only an empty one go to Remove).
        UninstallHomeTest.dragToDelete(home, "Tools");
        HomeSettles.settle(home);
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains("folder \"Tools\": Calculator, Files, Recorder"));
        // Counts the folder's own row in the favorites table, so it still counts 1 after the drag.
        assertEquals(1, rows(home, "title = 'Tools'"));
        assertEquals(0, UninstallHomeTest.REMOVED.size());
        UninstallHomeTest.back(home);

        // Another app pins a shortcut (W5's path); dragged to Remove, it goes and its app stays.
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // The home has to settle after the user state change before the pin request is built and
        // confirmed.
        HomeSettles.settle(home);
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(home, "inbox")
                .setShortLabel("Inbox")
                .setActivity(new ComponentName("com.android.email", "com.android.email.activity.Welcome"))
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage("com.android.email"))
                .build();
        // Adds the shortcut to the list kept by the PinningLauncherApps shadow, so the home can
        // look it up once the pin is accepted.
        PinShortcutHomeTest.PinningLauncherApps.APP_SHORTCUTS.add(shortcut);
        // Wraps the stub request in the framework's PinItemRequest with the shortcut type, so the
        // confirmation activity reads it through getShortcutInfo.
        Intent confirm = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(new PinRequest(shortcut), LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
        Robolectric.buildActivity(PinItemConfirmActivity.class, confirm).setup();
        // Runs the work the confirmation activity posted to the main looper before the home
        // settles.
        shadowOf(Looper.getMainLooper()).idle();
        HomeSettles.settle(home);
        // Matching ") Inbox\n" finds the shortcut whatever cell or dock slot it landed in.
        assertTrue(StartRunner.describe(home), StartRunner.describe(home).contains(") Inbox\n"));
        assertEquals(1, rows(home, "title = 'Inbox'"));
        UninstallHomeTest.back(home);

        UninstallHomeTest.dragToDelete(home, "Inbox");
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i30-u3-inbox.png");
        shown = StartRunner.describe(home);
        assertFalse(shown, shown.contains("Inbox"));
        assertEquals(0, rows(home, "title = 'Inbox'"));
        // The list is expected to stay empty, so removing the shortcut must not also remove its
        // app.
        assertEquals(0, UninstallHomeTest.REMOVED.size());
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
        UninstallHomeTest.back(home);

        // W3: a widget that another app pinned, dragged to Remove, leaves its page and the database.
        pinWidget(home);
        UninstallHomeTest.back(home);
        // Exactly one row with itemType 4 is expected once the pin is confirmed, and none after
        // the drag.
        assertEquals(1, rows(home, "itemType = 4"));
        View widget = widget(home);
        UninstallHomeTest.dragToDelete(home, widget, "widget");
        HomeSettles.settle(home);
        PopupHomeTest.shot(home, "/tmp/i30-w3.png");
        assertFalse(StartRunner.describe(home), StartRunner.describe(home).contains("widget"));
        assertEquals(0, rows(home, "itemType = 4"));
        assertEquals("no drag view left", 0, UninstallHomeTest.dragViews(home));
    }

    /** Another app asks to pin the clean widget: the system starts the home's pin confirmation with the request. */
    static void pinWidget(HwLauncher home) {
        // Only the fields below are filled in; the 40 by 40 minimum size is the size the provider
        // offers.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(home, OneKeyCleanWidget.class);
        provider.initialLayout = R.layout.onekey_scan_widget_layout;
        provider.minWidth = 40;
        provider.minHeight = 40;
        provider.providerInfo = new android.content.pm.ActivityInfo();
        provider.providerInfo.packageName = home.getPackageName();
        provider.providerInfo.name = OneKeyCleanWidget.class.getName();
        provider.providerInfo.applicationInfo = home.getApplicationInfo();
        shadowOf(AppWidgetManager.getInstance(home)).addInstalledProvider(provider);
        // The default home may bind widgets (Android grants it BIND_APPWIDGET).
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        // The same confirmation path as the shortcut, with the widget request type and a
        // PinRequest that only returns a provider.
        Intent confirm = new Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(new PinRequest(provider), LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET));
        Robolectric.buildActivity(PinItemConfirmActivity.class, confirm).setup();
        HomeSettles.settle(home);
    }

    /** The widget on the current page. */
    static View widget(HwLauncher home) {
        // Only the currently shown page is searched, so the pinned widget must be placed on that
        // page.
        android.view.ViewGroup items = ((CellLayout) home.getWorkspace().getPageAt(home.getWorkspace().getCurrentPage()))
                .getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo) {
                return items.getChildAt(i);
            }
        }
        // The message carries the whole home description, so a failing run shows where the items
        // actually are.
        throw new AssertionError("no widget: " + StartRunner.describe(home));
    }

    /**
     * Counts favorites rows matching the where clause, for example "title = 'Inbox'", through the
     * launcher's content provider.
     */
    static int rows(HwLauncher home, String where) {
        LauncherApplication app = (LauncherApplication) home.getApplication();
        // Builds the favorites table URI from the table name the database helper gives for
        // argument 1.
        android.net.Uri favorites = LauncherProvider.AUTHORITY_URI.buildUpon()
                .appendPath(app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build();
        // The try-with-resources block closes the cursor after it is counted.
        try (Cursor cursor = home.getContentResolver().query(favorites, null, where, null, null)) {
            return cursor.getCount();
        }
    }

    /** Another app's pin request for one shortcut. */
    static final class PinRequest extends android.content.pm.IPinItemRequest.Stub {
        /**
         * Exactly one of these two fields is non-null, depending on which constructor made the
         * request.
         */
        private final android.content.pm.ShortcutInfo mShortcut;
        private final AppWidgetProviderInfo mWidget;
        /**
         * Starts false; once accept has run, isValid reports the request as no longer valid.
         */
        private boolean mIsAccepted;

        PinRequest(android.content.pm.ShortcutInfo shortcut) {
            mShortcut = shortcut;
            mWidget = null;
        }

        PinRequest(AppWidgetProviderInfo widget) {
            mShortcut = null;
            mWidget = widget;
        }

        @Override
        public boolean isValid() {
            return !mIsAccepted;
        }

        @Override
        public boolean accept(android.os.Bundle options) {
            // The options are ignored, and every call reports success.
            mIsAccepted = true;
            return true;
        }

        @Override
        public android.content.pm.ShortcutInfo getShortcutInfo() {
            return mShortcut;
        }

        @Override
        public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() {
            return mWidget;
        }

        @Override
        public android.os.Bundle getExtras() {
            // The request carries no extras.
            return null;
        }
    }
}
