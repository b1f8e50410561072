/*
 * Builds an in-memory favorites table and fills it with rows for three package names, each placed
 * in folder container 7 and in container -100 on screen 0. The test then looks up one component
 * through both DbHelperUtil queries and checks that the row returned is that app's own.
 */
package com.huawei.launcher.cust.layoutparser.util;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's row found by its package name, in a folder and on a home page, beside apps whose names contain it or
 * match it but for an underscore.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperUtilTest {
    @Test
    public void theQueriedAppsOwnRowIsFound() {
        // Passing null creates a database in memory, discarded when the test ends.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
                + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER)");
        // "com.my_app.pro" begins with the queried package, and "com.myXapp" would match it under
        // a LIKE pattern where _ stands for any one character. "Mine" is inserted last, so a
        // lookup that returned the first near match would give another title.
        String[][] apps = {{"Pro", "com.my_app.pro"}, {"Look-alike", "com.myXapp"}, {"Mine", "com.my_app"}};
        for (String[] app : apps) {
            // Each app gets one row in container -100 and one in container 7, so both lookups have
            // three candidates.
            for (int container : new int[] {-100, 7}) {
                // Intents are stored in the URI form "#Intent;component=package/.Main;end", which
                // the lookups search by package.
                db.execSQL("INSERT INTO favorites (title, intent, container, screen) VALUES (?, ?, ?, 0)",
                        new Object[] {app[0], "#Intent;component=" + app[1] + "/.Main;end", container});
            }
        }
        ComponentName mine = new ComponentName("com.my_app", "com.my_app.Main");

        // Container and screen are passed as strings, "7" for the folder and "0" for the home
        // page.
        assertEquals("Mine", DbHelperUtil.dbGetItemInContainer(db, "favorites", mine, "7").getAsString("title"));
        assertEquals("Mine", DbHelperUtil.dbGetItemInDesktopScreen(db, "favorites", mine, "0").getAsString("title"));
    }
}
