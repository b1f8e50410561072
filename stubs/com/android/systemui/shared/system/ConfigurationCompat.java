/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.ConfigurationCompat (not
 * served by any registry): reads the window rotation that a configuration holds.
 */
package com.android.systemui.shared.system;

import android.content.res.Configuration;

public class ConfigurationCompat {
    public static int getWindowConfigurationRotation(Configuration config) {
        return config.windowConfiguration.getRotation();
    }
}
