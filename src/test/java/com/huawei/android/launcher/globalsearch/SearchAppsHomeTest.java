/*
 * Checks app search end to end on a started home. A query to the search provider with the key "ca"
 * must list exactly the matching installed apps. The intent string the provider gives for
 * Calculator, passed to the local-apps activity, must then start the Calculator activity. The
 * cursor walk collects every row's title and keeps the intent data of the Calculator row, so the
 * second half depends on the first half having found that row.
 */
package com.huawei.android.launcher.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * R2: global search queries AllAppsProvider for the local apps whose names match its key, and
 * SearchLocalAppsActivity, handed a result's intent, opens that app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAppsHomeTest {
    @Test
    public void searchFindsTheMatchingAppsAndOpensOne() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();

        String intent;
        // The key goes in as the only selection argument, and projection, selection and sort order
        // are all null, so the provider's own columns and row order decide the result.
        try (Cursor cursor = home.getContentResolver().query(
                Uri.parse("content://com.huawei.android.launcher.globalsearch.AllAppsProvider/search"),
                null, null, new String[] {"ca"}, null)) {
            StringBuilder titles = new StringBuilder();
            intent = null;
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1"))).append(' ');
                if ("Calculator".equals(cursor.getString(1))) {
                    intent = cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_data"));
                }
            }
            // Each title is followed by a space, so two matches end in this trailing space, and
            // the order checked is the cursor's order.
            assertEquals("Calculator Camera ", titles.toString());
        }

        Robolectric.buildActivity(SearchLocalAppsActivity.class,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)).create();
        // The start is read back through the home activity's shadow after only create() has run on
        // the search activity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("no app started", started);
        assertEquals(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"),
                started.getComponent());
    }
}
