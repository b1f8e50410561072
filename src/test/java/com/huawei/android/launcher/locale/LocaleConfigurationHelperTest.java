/*
 * Round-trips a locale, mcc and mnc through the helper's file. It also checks that a missing or
 * cut-short file reads back as a null locale with -1 for both mcc and mnc.
 */
package com.huawei.android.launcher.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The saved locale, mcc and mnc that tell the launcher (H8) that the locale or carrier changed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleConfigurationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedConfigurationIsReadBack() {
        LocaleConfigurationHelper.writeConfiguration(context, new LocaleConfiguration("zh_CN", 460, 1));

        LocaleConfiguration read = LocaleConfigurationHelper.readConfiguration(context);

        assertEquals("zh_CN", read.getLocale());
        assertEquals(460, read.getMcc());
        assertEquals(1, read.getMnc());
    }

    @Test
    public void missingOrTruncatedFileGivesTheNeverReadDefaults() throws Exception {
        // Nothing has been written in this test yet, so this read finds no file.
        assertDefaults(LocaleConfigurationHelper.readConfiguration(context));

        // Writes five bytes straight into the file the helper reads, too few for a whole saved
        // configuration. Reading it must still give the defaults rather than part of a record.
        try (FileOutputStream out = context.openFileOutput("launcher.preferences", Context.MODE_PRIVATE)) {
            out.write(new byte[] {0, 2, 'e', 'n', 0});
        }
        assertDefaults(LocaleConfigurationHelper.readConfiguration(context));
    }

    private static void assertDefaults(LocaleConfiguration configuration) {
        assertNull(configuration.getLocale());
        assertEquals(-1, configuration.getMcc());
        assertEquals(-1, configuration.getMnc());
    }
}
