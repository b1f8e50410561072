/*
 * Provides a layout factory that builds no screens: createScreenLayout always yields an empty
 * list.
 */
package com.huawei.android.launcher.wisdomlayout;

import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;

import java.util.Collections;
import java.util.List;

public class DummyLayoutFactory extends AbsScreenLayoutFactory {
    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // The returned list is immutable, so callers must not add screens to it.
        return Collections.emptyList();
    }
}
