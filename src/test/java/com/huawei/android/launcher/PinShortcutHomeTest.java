package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * W5: another app asks to pin a shortcut; the system starts the home's pin confirmation, the
 * shortcut's icon is added to the started home and the request is accepted once it is there. The app's second
 * shortcut is added too; the first asked again is refused.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = PinShortcutHomeTest.PinningLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinShortcutHomeTest {
    /**
     * Robolectric's LauncherApps refuses queries for pinned shortcuts; this device keeps the ids
     * that the home pins and answers with the app's shortcuts of those ids, as Android does.
     */
    @Implements(LauncherApps.class)
    public static class PinningLauncherApps extends HomeUser.Shortcuts {
        static final List<android.content.pm.ShortcutInfo> APP_SHORTCUTS = new ArrayList<>();
        private static final List<String> PINNED = new ArrayList<>();

        @Implementation
        @Override
        protected void pinShortcuts(String packageName, List<String> ids, UserHandle user) {
            PINNED.clear();
            PINNED.addAll(ids);
        }

        @Implementation
        @Override
        protected List<android.content.pm.ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query,
                UserHandle user) {
            int flags = ReflectionHelpers.getField(query, "mQueryFlags");
            if (flags != LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) {
                return super.getShortcuts(query, user);
            }
            List<android.content.pm.ShortcutInfo> pinned = new ArrayList<>();
            for (android.content.pm.ShortcutInfo shortcut : APP_SHORTCUTS) {
                if (PINNED.contains(shortcut.getId())) {
                    pinned.add(shortcut);
                }
            }
            return pinned;
        }

        /** Android starts the shortcut's intent for the home (Robolectric refuses). */
        @Implementation
        @Override
        protected void startShortcut(String packageName, String id, android.graphics.Rect bounds, Bundle options,
                UserHandle user) {
            for (android.content.pm.ShortcutInfo shortcut : APP_SHORTCUTS) {
                if (shortcut.getPackage().equals(packageName) && shortcut.getId().equals(id)) {
                    RuntimeEnvironment.getApplication().startActivity(
                            new Intent(shortcut.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    @Test
    public void aPinnedShortcutIsAddedToTheHomeAndAccepted() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        // the device is unlocked, so the home loads pinned shortcuts when it reloads its items
        shadowOf(home.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // Email's two shortcuts (their intents differ only in the shortcut's id), then the first again: refused.
        assertTrue(pin(home, "inbox", "Inbox"));
        assertTrue(pin(home, "compose", "Compose"));
        assertFalse(pin(home, "inbox", "Inbox"));
        String shown = StartRunner.describe(home);
        assertTrue(shown, shown.contains(") Inbox\n") && shown.contains(") Compose\n"));
        assertEquals(shown.indexOf(") Inbox\n"), shown.lastIndexOf(") Inbox\n"));
    }

    /** Email asks to pin its shortcut. Whether the home accepted it. */
    private static boolean pin(HwLauncher home, String id, String label) {
        return pin(home, new android.content.pm.ShortcutInfo.Builder(home, id)
                .setShortLabel(label)
                .setActivity(new ComponentName("com.android.email", "com.android.email.activity.Welcome"))
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage("com.android.email"))
                .build());
    }

    /**
     * An app asks to pin its shortcut: the system starts the home's pin confirmation with the request. Whether the
     * home accepted it.
     */
    static boolean pin(HwLauncher home, android.content.pm.ShortcutInfo shortcut) {
        PinningLauncherApps.APP_SHORTCUTS.add(shortcut);
        List<Bundle> accepted = new ArrayList<>();
        IPinItemRequest.Stub request = new IPinItemRequest.Stub() {
            @Override
            public boolean isValid() {
                return accepted.isEmpty();
            }

            @Override
            public boolean accept(Bundle options) {
                accepted.add(options == null ? new Bundle() : options);
                return true;
            }

            @Override
            public android.content.pm.ShortcutInfo getShortcutInfo() {
                return shortcut;
            }

            @Override
            public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() {
                return null;
            }

            @Override
            public Bundle getExtras() {
                return null;
            }
        };
        Intent confirm = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(request, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));

        Robolectric.buildActivity(PinItemConfirmActivity.class, confirm).setup();
        HomeSettles.settle(home);
        return accepted.size() == 1;
    }
}
