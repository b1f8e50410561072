package com.huawei.android.launcher.quickstep.inputconsumers;

import java.util.StringJoiner;

/**
 * Names input consumer types for logs. A type is a set of bits, one a consumer (a consumer that
 * hands on to another carries both bits), so the name joins the names of all bits set.
 */
final class InputConsumerHelper {
    private static final int[] TYPES = {1, 2, 4, 64, 256, 512};

    private static final String[] NAMES = {
        "NO_OP", "OVERVIEW", "OTHER_ACTIVITY", "SCREEN_PINNED", "RESET_GESTURE", "THIRD_HOME_OVERVIEW"
    };

    private InputConsumerHelper() {
    }

    static String getName(int type) {
        StringJoiner name = new StringJoiner(":");
        int rest = type;
        for (int i = 0; i < TYPES.length; i++) {
            if ((type & TYPES[i]) != 0) {
                name.add(NAMES[i]);
                rest &= ~TYPES[i];
            }
        }
        if (rest != 0 || type == 0) {
            name.add("TYPE_" + rest);
        }
        return name.toString();
    }
}
