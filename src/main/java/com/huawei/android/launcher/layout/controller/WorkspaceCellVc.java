/*
 * Workspace cell controller that always allows grid resizing and keeps the default
 * onGridSizeChanged logging.
 */
package com.huawei.android.launcher.layout.controller;

import com.huawei.android.launcher.CellLayout;

public class WorkspaceCellVc extends BaseCellVc {

    public WorkspaceCellVc(CellLayout layout) {
        super(layout);
    }

    @Override
    public boolean isGridSizeModifiable() {
        return true;
    }
}
