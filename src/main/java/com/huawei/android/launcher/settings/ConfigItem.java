package com.huawei.android.launcher.settings;

/**
 * Holds one configuration name, its preference key and the setter that applies it. Fields are
 * final and set only here, with no null checks.
 */
class ConfigItem {
    /**
     * The name of the configuration.
     */
    public final String configName;

    /**
     * The name of the preference.
     */
    public final String prefName;

    /**
     * To set the value for this feature.
     */
    public final ConfigSettings.SettingSetter setter;

    /**
     * Constructors.Init configName , prefName , setter.
     *
     * @param configName the name of the configuration
     * @param prefName the name of the preference
     * @param setter to set value for this feature
     */
    public ConfigItem(String configName, String prefName, ConfigSettings.SettingSetter setter) {
        this.configName = configName;
        this.prefName = prefName;
        this.setter = setter;
    }
}
