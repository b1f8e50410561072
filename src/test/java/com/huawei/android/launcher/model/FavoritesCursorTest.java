/*
 * Tests FavoritesCursor by wrapping a MatrixCursor that has the favorites columns and stepping
 * through two rows with moveToNext. The first row's values come back unchanged, and its intent
 * string parses to an Intent with a component. The second row's null title comes back as an empty
 * string. Its intent string, which lacks ";end", and an empty string both parse to null.
 */
package com.huawei.android.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading home-screen items from the favorites table, as the loader does.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesCursorTest {
    private static final String[] COLUMNS = {"_id", "intent", "title", "iconType", "icon", "iconPackage",
        "iconResource", "container", "itemType", "appWidgetId", "screen", "cellX", "cellY", "spanX", "spanY",
        "isNewInstalled", "sdAppStatus", "profileId", "downloadAppId", "downloadProgress", "downloadIcon",
        "downloadStatus", "downloadAppType", "downloadLastModified", "appId", "extendInfo_1"};

    /**
     * Builds a row in COLUMNS order with only id, intent, title, itemType, cellX and spanX
     * varying; container is fixed at -100L, screen at 3 and cellY and spanY at 1. For example,
     * row(7L, ..., 0, 2, 1) puts 2 in cellX, the twelfth column.
     */
    private static Object[] row(long id, String intent, String title, int itemType, int cellX, int spanX) {
        return new Object[] {id, intent, title, 0, null, null, null, -100L, itemType, -1, 3, cellX, 1, spanX, 1,
            0, 0, 0, null, 0f, null, 0, 0, 0L, null, null};
    }

    @Test
    public void rowsAreReadInTurnAndBadValuesGiveDefaults() {
        MatrixCursor matrix = new MatrixCursor(COLUMNS);
        String mailIntent = "#Intent;action=android.intent.action.MAIN;component=com.example.mail/.Main;end";
        matrix.addRow(row(7L, mailIntent, "Mail", 0, 2, 1));
        // The second row carries a null title and an intent string without ";end", the inputs that
        // should come back as defaults.
        matrix.addRow(row(8L, "#Intent;component=com.example.broken/.Main", null, 2, 0, 2));
        FavoritesCursor cursor = new FavoritesCursor(matrix);

        assertTrue(cursor.moveToNext());
        assertEquals("Mail", cursor.getTitle());
        assertEquals(2, cursor.getCellX());
        assertEquals(-100L, cursor.getContainer());
        assertEquals("com.example.mail", cursor.parseIntent(mailIntent).getComponent().getPackageName());

        assertTrue(cursor.moveToNext());
        assertEquals("", cursor.getTitle());
        assertNull(cursor.parseIntent("#Intent;component=com.example.broken/.Main"));
        assertNull(cursor.parseIntent(""));

        // Past the last row the fields keep the last row's values.
        assertFalse(cursor.moveToNext());
        // 0 is the second row's cellX, so the failed move left the fields holding that row's
        // values.
        assertEquals(0, cursor.getCellX());
        cursor.close();
    }
}
