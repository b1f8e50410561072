/*
 * Drives the home settings screen as a user would. It taps the icon-lock row and checks that the
 * preference, the launcher's in-memory flag and the stored LAUNCHER_SETTINGS value all turn on. It
 * then sends the restore-defaults broadcast and checks that the flag and the stored value turn
 * off. Finally it registers a Tips activity with a matching intent filter, opens a fresh settings
 * screen, taps Learn more and checks the started intent. Idling the main looper after each step
 * lets preference binding, clicks and broadcasts run before the asserts.
 */
package com.huawei.android.launcher.homemoresettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.huawei.android.launcher.HomeMoreSettings;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * S1: on the home settings screen, a tap on the icon-lock switch locks the home layout that the
 * home reads, and keeps it for the next start. S2: the system's restore-defaults broadcast
 * unlocks it again. S1's "Learn more": without a Tips app the row is not shown; with one, a tap on it
 * opens Tips.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettingsHomeTest {
    @Test
    public void theIconLockSwitchLocksTheHomeAndRestoringDefaultsUnlocksIt() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        LauncherApplication app = (LauncherApplication) StartRunner.startHome().getApplication();
        // The home starts unlocked, so the true values checked later come from the tap.
        assertFalse(Settings.isHomeLock());

        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        HomeMoreSettingsFragment settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        SwitchPreference lock = settings.findPreference("home_icon_lock");
        // Idling lets the preference list bind its rows, so the lock's row has a view holder to
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the switch's row (its title)
        int row = ((PreferenceGroup.PreferencePositionCallback) settings.getListView().getAdapter())
                .getPreferenceAdapterPosition(lock);
        HomeUser.tapInWindow(settings.getListView().findViewHolderForAdapterPosition(row).itemView
                .findViewById(android.R.id.title));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lock.isChecked());
        assertTrue(Settings.isHomeLock());
        // The value is read with false as its default, so the check passes only if true was
        // written.
        assertTrue(app.getSharedPreferences("LAUNCHER_SETTINGS", 0).getBoolean("HOME_LOCK_SWITCH", false));

        app.sendBroadcast(new Intent("com.android.huawei.RESTORE_DEFAULT_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.isHomeLock());
        // The value is read with true as its default, so this passes only if the key is stored as
        // false, not merely removed.
        assertFalse(app.getSharedPreferences("LAUNCHER_SETTINGS", 0).getBoolean("HOME_LOCK_SWITCH", true));

        // The first screen was built before any Tips activity existed, so it has no Learn more
        // preference.
        assertNull("no Tips, no Learn more", settings.findPreference("learn_more"));
        // A Tips app (com.huawei.tips, which the settings look for and the jump falls back to) is installed;
        // the settings are opened again.
        ComponentName tips = new ComponentName("com.huawei.tips", "com.huawei.tips.TipsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tips);
        IntentFilter jump = new IntentFilter("com.huawei.tips.JUMP_TO_TIPS");
        // Activities match implicit intents only through filters that carry the default category,
        // so without it the jump intent would resolve to nothing.
        jump.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tips, jump);
        screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        shadowOf(Looper.getMainLooper()).idle();
        int learnMore = ((PreferenceGroup.PreferencePositionCallback) settings.getListView().getAdapter())
                .getPreferenceAdapterPosition(settings.findPreference("learn_more"));
        // The row may lie below the visible part of the list. Scrolling and idling make the
        // RecyclerView lay it out, since off-screen positions have no view holder.
        settings.getListView().scrollToPosition(learnMore);
        shadowOf(Looper.getMainLooper()).idle();
        TextView link = settings.getListView().findViewHolderForAdapterPosition(learnMore).itemView
                .findViewById(R.id.setting_learn_more_title);
        assertEquals("Learn more", link.getText().toString());
        HomeUser.tapInWindow(link);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("a tap on Learn more starts Tips", started);
        // Resolving the started intent against the package manager must give the Tips activity
        // registered above.
        assertEquals(tips, started.resolveActivity(app.getPackageManager()));
        assertEquals("SF-10044757_f109", started.getStringExtra("featureID"));
    }
}
