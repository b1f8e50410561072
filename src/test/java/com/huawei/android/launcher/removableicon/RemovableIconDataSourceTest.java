/*
 * Stores removable-icon records through a data source built on the Robolectric application, then
 * reads them back with getInfoList. The tests check three things: an update replaces a record with
 * the same package, a removal needs only the package, and nulls or an unopenable database leave
 * the list unchanged or empty rather than throwing.
 */
package com.huawei.android.launcher.removableicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The stored state of removable preinstalled icons (R3): added, changed, removed and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableIconDataSourceTest {
    /**
     * Builds a record from package, flag bits and state, the three values the assertions read
     * back.
     */
    private static RemovableIconInfo info(String pkg, int flags, int state) {
        RemovableIconInfo info = new RemovableIconInfo(pkg);
        info.addFlags(flags);
        info.setState(state);
        return info;
    }

    @Test
    public void recordsAreStoredUpdatedAndRemoved() {
        RemovableIconDataSource source = new RemovableIconDataSource(RuntimeEnvironment.getApplication());
        RemovableIconInfo online = info("com.online", 1, 1);
        online.setLocalPackage("com.local");
        source.addInfo(online);
        source.addInfo(info("com.other", 16, 1));

        // The update carries the same package with state 2. Flags stay 1, so the record is found
        // by package and its state replaced.
        source.updateInfo(info("com.online", 1, 2));
        // The argument holds only the package name, so removal matches on the package; com.other
        // is gone afterwards.
        source.removeInfo(new RemovableIconInfo("com.other"));

        List<RemovableIconInfo> list = source.getInfoList();
        assertEquals(1, list.size());
        RemovableIconInfo read = list.get(0);
        assertEquals("com.online", read.getPackage());
        assertEquals(2, read.getState());
        assertEquals(1, read.getFlags());
    }

    @Test
    public void unknownStoredStateReadsAsTheDefaultAndNullArgumentsAreIgnored() {
        RemovableIconDataSource source = new RemovableIconDataSource(RuntimeEnvironment.getApplication());
        // State 7 is stored but read back as 2, so an unknown state falls back to 2.
        source.addInfo(info("com.a", 1, 7));
        // Null add and remove calls must neither throw nor change the single stored row.
        source.addInfo(null);
        source.removeInfo(null);

        List<RemovableIconInfo> list = source.getInfoList();
        assertEquals(1, list.size());
        assertEquals(2, list.get(0).getState());
    }

    @Test
    public void databaseThatCannotBeOpenedIsOnlyLogged() {
        Context context = RuntimeEnvironment.getApplication();
        // A folder where the database file belongs cannot be opened as a database.
        assertTrue(context.getDatabasePath("system_app_icon.db").mkdirs());
        RemovableIconDataSource source = new RemovableIconDataSource(context);
        source.addInfo(info("com.a", 1, 1));
        source.updateInfo(info("com.a", 1, 2));
        source.removeInfo(info("com.a", 1, 2));
        assertEquals(0, source.getInfoList().size());
    }
}
