package com.huawei.android.launcher;

import android.view.View;

import com.huawei.android.launcher.utils.Logger;

/**
 * Interface defining an object that can originate a drag.
 *
 */
public interface DragSource {
    /**
     * Called after a drop has completed.
     *
     * @param target The object that received the dragged item.
     * @param d      The DragObject identifying the item that was dropped.
     * @param success Indicates whether the drop was, in fact, accepted
     * @param isFlingToDelete true if the drag ended with a fling-to-delete
     */
    void onDropCompleted(final View target, final DropTarget.DragObject d, final boolean success,
                         boolean isFlingToDelete);

    /**
     * Check whether we should allow the object to be flung for delete. Items can only be flung for delete if the
     * DragSource contract guarantees it will remove the view, and not change the view's state otherwise.
     *
     * @return True if the object should be flung for delete.
     * @see #removeViewFromLayout(View)
     */
    default boolean supportsFlingToDelete() {
        // By default a source opts out of fling-to-delete.
        return false;
    }

    /**
     * 是否需要隐藏.
     *
     * @return true 隐藏
     */
    default boolean isNeedHideSourceItem() {
        // By default the source item is hidden while dragged.
        return true;
    }

    /**
     * drop时，是否需要删除dragView.
     *
     * @return true 删除
     */
    default boolean isRemoveDragViewOnDragEnd() {
        // By default the drag view is removed when the drag ends.
        return true;
    }

    /**
     * The default only logs and leaves the view in place. A source that returns true from
     * supportsFlingToDelete must override it to remove the view.
     */
    default void removeViewFromLayout(View view) {
        Logger.verbose("removeViewFromLayout");
    }

    default void removeViewFromLayoutNotRefreshCardFoldewrWorkspace(View view) {
        Logger.verbose("removeViewFromLayoutNotRefreshCardFoldewrWorkspace");
    }
}
