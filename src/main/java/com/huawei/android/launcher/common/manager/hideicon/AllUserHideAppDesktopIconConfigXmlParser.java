/*
 * Names the hide-icon config file that is read for every user, the primary user included. File
 * lookup and parsing come from AbsBaseHideAppDesktopIconConfigXmlParser, which this class only
 * supplies with its file name.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import java.util.List;
import java.util.Map;

class AllUserHideAppDesktopIconConfigXmlParser extends AbsBaseHideAppDesktopIconConfigXmlParser {
    private static final String CONFIG_FILE_NAME = "hw_launcher_hide_icons_config.xml";

    public AllUserHideAppDesktopIconConfigXmlParser(Map<String, List<String>> hiddenComponents,
            Map<String, List<String>> needShowComponentsForAfwUser,
            Map<String, List<String>> hiddenComponentsForOta) {
        super(hiddenComponents, needShowComponentsForAfwUser, hiddenComponentsForOta);
    }

    @Override
    public String getXmlFileName() {
        return CONFIG_FILE_NAME;
    }
}
