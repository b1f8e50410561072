/*
 * A deferred step that places a pending item on the workspace desktop and then clears the drag
 * state of the target cell layout.
 */
package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.PendingAddItemInfo;

class PcWorkspaceAddPendingItemRunnable implements Runnable {
    final PendingAddItemInfo pendingInfo;
    final long container;
    final long screenId;
    final PcCellLayout cellLayout;
    final PcWorkspace workspace;

    PcWorkspaceAddPendingItemRunnable(PcWorkspace workspace, PendingAddItemInfo pendingInfo, long container,
                                      long screenId, PcCellLayout cellLayout) {
        this.workspace = workspace;
        this.pendingInfo = pendingInfo;
        this.container = container;
        this.screenId = screenId;
        this.cellLayout = cellLayout;
    }

    @Override
    public void run() {
        // mTargetCell is read when the runnable runs, not when it is built, so the item lands in
        // whatever cell the workspace holds at that moment.
        this.workspace.addPendingAddItemInfoToDesktop(pendingInfo, container, screenId, workspace.mTargetCell);
        // Drag exit runs only after the item is added, so the layout leaves drag mode once
        // placement is done.
        cellLayout.onDragExit();
    }
}
