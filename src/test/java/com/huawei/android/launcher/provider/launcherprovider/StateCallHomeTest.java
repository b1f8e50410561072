/*
 * Starts the home on the standard device apps, then asks LauncherProvider.call about the state
 * behind it. For get_widget, a widget row is written straight into favorites table 1 through the
 * provider's DatabaseHelper, so the answer comes from the stored row. For getrecentapps, the
 * shadow ActivityManager is given two recent tasks, and the answer's order and titles are checked.
 */
package com.huawei.android.launcher.provider.launcherprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * R1: other apps ask LauncherProvider.call for the state of the started home: the packages of the
 * widgets on the home screen (get_widget) and the recently used apps, newest first (getrecentapps).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateCallHomeTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.huawei.android.launcher.settings");

    @Test
    public void callsAnswerTheWidgetsAndRecentAppsOfTheHome() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        LauncherApplication app = (LauncherApplication) StartRunner.startHome().getApplication();
        ContentResolver resolver = app.getContentResolver();

        DatabaseHelper db = app.getLauncherProvider().getDatabaseHelper();
        ContentValues widget = new ContentValues();
        widget.put("_id", 900);
        widget.put("container", -100);
        widget.put("itemType", 4);
        widget.put("screen", 1);
        // The component's package, com.android.deskclock, is what get_widget is expected to
        // answer, not the provider class name.
        widget.put("intent", new Intent().setComponent(
                new ComponentName("com.android.deskclock", "com.android.alarmclock.AnalogAppWidgetProvider")).toUri(0));
        // insertOrThrow throws on a failed insert instead of returning -1, so a rejected row fails
        // the test here and not later as a wrong answer.
        db.getWritableDatabase().insertOrThrow(db.getFavoriteTableName(1), null, widget);
        Bundle widgets = resolver.call(AUTHORITY, "get_widget", null, null);
        assertEquals(Arrays.asList("com.android.deskclock"), widgets.getStringArrayList("addedwidget"));

        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Gallery is given first, with lastActiveTime 1000, and Email second, with 2000. The
        // assertions expect Email first, so the answer is ordered by recency, newest first, and
        // not by input order.
        Shadows.shadowOf(am).setRecentTasks(Arrays.asList(
                task("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", 1000),
                task("com.android.email", "com.android.email.activity.Welcome", 2000)));
        Bundle recent = resolver.call(AUTHORITY, "getrecentapps", null, new Bundle());
        ArrayList<?> list = recent.getParcelableArrayList("list");
        assertEquals(2, list.size());
        // Each element is checked through its toString, where the app's label appears as mTitle.
        assertTrue(list.toString(), list.get(0).toString().contains("mTitle='Email'"));
        assertTrue(list.toString(), list.get(1).toString().contains("mTitle='Gallery'"));
    }

    /**
     * Builds a recent task whose base intent is a MAIN intent for the given component, with user 0
     * and the given last active time.
     */
    private static ActivityManager.RecentTaskInfo task(String pkg, String cls, long lastActive) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, cls));
        task.userId = 0;
        task.lastActiveTime = lastActive;
        return task;
    }
}
