/*
 * Holds one shared instance of the app click API.
 */
package com.huawei.hifolder.api.ui;

import com.huawei.hifolder.api.ui.impl.UiSkipImpl;

public class HiFolderUiSkip {

    public static final UiSkip UI_SKIP_API = new UiSkipImpl();
}
