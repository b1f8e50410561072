/*
 * Reads the multi-user hide-icon config file, but only when the process runs as a user other than
 * user id 0. For user id 0 the file list is empty, so no file is offered for parsing. Otherwise
 * file lookup and parsing come from AbsBaseHideAppDesktopIconConfigXmlParser.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import android.system.Os;

import com.huawei.android.os.UserHandleEx;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class MultiUserHideAppDesktopIconConfigXmlParser extends AbsBaseHideAppDesktopIconConfigXmlParser {
    private static final String CONFIG_FILE_NAME = "hw_launcher_multi_user_hide_icons_config.xml";

    public MultiUserHideAppDesktopIconConfigXmlParser(Map<String, List<String>> hiddenComponents,
            Map<String, List<String>> needShowComponentsForAfwUser,
            Map<String, List<String>> hiddenComponentsForOta) {
        super(hiddenComponents, needShowComponentsForAfwUser, hiddenComponentsForOta);
    }

    /**
     * 通过重写父类的方法，使主用户下不读取此xml配置文件，只在其他用户下读取。
     */
    @Override
    protected List<File> getPresetXmlFileList() {
        // The user id comes from this process's uid.
        if (UserHandleEx.getUserId(Os.getuid()) == 0) {
            return Collections.emptyList();
        }
        return super.getPresetXmlFileList();
    }

    @Override
    public String getXmlFileName() {
        return CONFIG_FILE_NAME;
    }
}
