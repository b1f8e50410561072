package com.huawei.android.launcher.dragndrop;

import com.huawei.android.launcher.DropTarget;

/**
 * Options of one drag: an optional condition that holds the drag back until it is met.
 */
public class DragOptions {
    private PreDragCondition mPreDragCondition;

    public void setupPreCondition(PreDragCondition preDragCondition) {
        mPreDragCondition = preDragCondition;
    }

    public PreDragCondition getPreDragCondition() {
        return mPreDragCondition;
    }

    /**
     * Decides when a pre-drag becomes a drag, and is told when the pre-drag starts and ends.
     */
    public interface PreDragCondition {
        boolean shouldStartDrag(double distanceDragged);

        void onPreDragStart(DropTarget.DragObject dragObject);

        void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted);

        /** The drag that the pre-drag became is over: what the pre-drag hid may show again. */
        void onDragStart();
    }
}
