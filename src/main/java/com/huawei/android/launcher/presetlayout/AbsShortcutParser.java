/*
 * Shared base for shortcut parsers; it adds nothing to AbsSingleInfoParser beyond passing
 * constructor arguments through.
 */
package com.huawei.android.launcher.presetlayout;

import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.DatabaseHelper;

/**
 * shortcut abstract parser
 *
 */
abstract class AbsShortcutParser extends AbsSingleInfoParser {
    AbsShortcutParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        super(databaseHelper, database, layoutInfo);
    }
}
