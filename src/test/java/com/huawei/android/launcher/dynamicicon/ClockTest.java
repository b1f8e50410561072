package com.huawei.android.launcher.dynamicicon;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The time text of the live clock icon with a second hand (L1): 12 or 24 hours as set, and never an
 * AM/PM mark.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String time(String hourSetting) {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, hourSetting);
        return new Clock(context, true).getSmallTime().toString().trim();
    }

    @Test
    public void timeFollowsTheHourSettingWithoutAmPm() {
        String with24 = time("24");
        assertTrue(with24, with24.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));

        String with12 = time("12");
        assertTrue(with12, with12.matches("(1[0-2]|[1-9]):[0-5]\\d:[0-5]\\d"));
    }
}
