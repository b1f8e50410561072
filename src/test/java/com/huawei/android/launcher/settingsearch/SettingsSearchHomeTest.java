package com.huawei.android.launcher.settingsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;

import com.huawei.android.launcher.HomeMoreSettings;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * S4: the system's settings search asks the home's search provider, on its authority, whether a name on the
 * Home settings screen may be found; each row is found under the title the screen draws. Asked for another screen, it
 * finds none.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsSearchHomeTest {
    private static final Uri SEARCH = Uri.parse("content://com.huawei.android.launcher.settingsearch");

    @Test
    public void eachRowIsFoundUnderTheTitleTheScreenDraws() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        Context app = StartRunner.startHome().getApplication();
        HomeMoreSettings screen = Robolectric.buildActivity(HomeMoreSettings.class).setup().get();
        HomeMoreSettingsFragment settings = (HomeMoreSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.home_settings_fragment);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> notFound = new ArrayList<>();
        for (String key : new String[] {"home_layout", "auto_align", "home_icon_lock", "cycle_scroll", "icon_settings",
            "fa_settings_horizontal_bar"}) {
            String title = drawnTitle(settings, key);
            if (!found(app, title, HomeMoreSettings.class.getName())) {
                notFound.add(title);
            }
        }
        assertEquals(List.of(), notFound);
        // the same name asked for another screen: none
        assertFalse(found(app, drawnTitle(settings, "cycle_scroll"), "com.huawei.android.launcher.Launcher"));
    }

    /** The title drawn on the settings screen's row of this preference, scrolled into view. */
    private static String drawnTitle(HomeMoreSettingsFragment settings, String key) {
        int row = ((PreferenceGroup.PreferencePositionCallback) settings.getListView().getAdapter())
                .getPreferenceAdapterPosition(settings.findPreference(key));
        settings.getListView().scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = settings.getListView().findViewHolderForAdapterPosition(row).itemView
                .findViewById(android.R.id.title);
        assertTrue(key, title.isShown());
        return title.getText().toString();
    }

    /** The settings search's question: may this name of the screen (its activity's class) be found? */
    private static boolean found(Context app, String name, String screenClass) {
        Bundle extras = new Bundle();
        extras.putString("className", screenClass);
        return app.getContentResolver().call(SEARCH, "checkResIsSupportToSearch", name, extras).getBoolean("IS_SUPPORT");
    }
}
