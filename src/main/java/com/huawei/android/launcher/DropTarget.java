package com.huawei.android.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

import com.huawei.android.launcher.accessbilityutils.DragViewStateAnnouncer;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Interface defining an object that can receive a drag.
 * <p>
 * 拖动行为处理类。
 *
 */
public interface DropTarget {
    /**
     * A handle on the drag that is currently in progress, defining the
     * specific state of this drag.
     */
    class DragObject {
        /**
         * Where the user dropped
         */
        public int pointX = -1;
        /**
         * Both drop coordinates start at -1, which marks a position that has not been set.
         */
        public int pointY = -1;

        /**
         * Where the user clicked on the object that has been dropped.
         */
        public int xOffset = -1;
        /**
         * The click offsets likewise start at -1 until they are assigned.
         */
        public int yOffset = -1;

        /**
         * Set to true if there really is a drag in this subsystem.
         */
        public boolean isDragComplete = false;

        /**
         * The DragView that's moving around.
         */
        public DragView dragView = null;

        /**
         * The data associated with the object being dragged
         */
        public Object dragInfo = null;

        /**
         * The source of the drag
         */
        public DragSource dragSource = null;

        /**
         * Left null unless a caller assigns an announcer, so users must check it before use.
         */
        public DragViewStateAnnouncer mStateAnnouncer;

        /**
         * 标志是否拖动多个items图标
         */
        private boolean mIsDragMultiIcons;

        private boolean mIsCancelled = false;

        /**
         * A new DragObject counts as the first drag until setIsFirstDragged(false) is called.
         */
        private boolean mIsFirstDragged = true;

        public DragObject() {
            Logger.verbose("DragObject");
        }

        /**
         * getIsCancelled
         *
         * @return boolean
         */
        public boolean getIsCancelled() {
            return mIsCancelled;
        }

        /**
         * setIsDragMultiIcons
         *
         * @param isDragMultiIcons isDragMultiIcons
         */
        public void setIsDragMultiIcons(boolean isDragMultiIcons) {
            mIsDragMultiIcons = isDragMultiIcons;
        }

        /**
         * getIsDragMultiIcons
         *
         * @return boolean
         */
        public boolean getIsDragMultiIcons() {
            return mIsDragMultiIcons;
        }

        /**
         * setIsCancelled
         *
         * @param isCancelled isCancelled
         */
        public void setIsCancelled(boolean isCancelled) {
            mIsCancelled = isCancelled;
        }

        /**
         * getIsFirstDragged
         *
         * @return mIsFirstDragged
         */
        public boolean getIsFirstDragged() {
            return mIsFirstDragged;
        }

        /**
         * setIsFirstDragged
         *
         * @param isFirstDragged isFirstDragged
         */
        public void setIsFirstDragged(boolean isFirstDragged) {
            mIsFirstDragged = isFirstDragged;
        }
    }

    /**
     * onDrop
     *
     * @param target target
     */
    default void onDrop(DragObject target) {
        // The default callbacks only log, so a target needs to override just the events it reacts
        // to.
        Logger.verbose("DropTarget onDrop");
    }

    /**
     * onDragOver
     *
     * @param dragObject dragObject
     */
    default void onDragOver(DragObject dragObject) {
        Logger.verbose("DropTarget onDragOver");
    }

    /**
     * onDragExit
     *
     * @param dragObject dragObject
     */
    default void onDragExit(DragObject dragObject) {
        Logger.verbose("DropTarget onDragExit");
    }

    /**
     * onFlingToDelete
     *
     * @param dragObject dragObject
     * @param x x
     * @param y y
     * @param vec vec
     */
    default void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
        Logger.verbose("onFlingToDelete");
    }

    /**
     * Check if a drop action can occur at, or near, the requested location.
     *
     * @return True if the drop will be accepted, false otherwise.
     */
    default boolean acceptDrop(DragObject dragObject) {
        // Refuses every drop by default; a target must override this to accept one.
        return false;
    }

    /*------------------------------- interfaces methods  implements option ---------------------------------*/

    /**
     * onDragEnter
     *
     * @param dragObject dragObject
     */
    void onDragEnter(DragObject dragObject);

    /**
     * isDropEnabled
     *
     * @return boolean
     */
    boolean isDropEnabled();

    /**
     * getHitRect
     *
     * @param outRect outRect
     */
    void getHitRect(Rect outRect);

    /**
     * getLeft
     *
     * @return int
     */
    int getLeft();

    /**
     * getTop
     *
     * @return int
     */
    int getTop();

    /**
     * getLocationInDragLayer
     *
     * @param loc loc
     */
    void getLocationInDragLayer(int[] loc);

    /**
     * 落点可以移动，找到其代理
     *
     * @param d d
     * @return DropTarget
     */
    default Optional<DropTarget> getDropTargetDelegate(DragObject d) {
        // Empty by default, meaning the target names no delegate for the drop.
        return Optional.empty();
    }

}
