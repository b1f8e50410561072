package com.huawei.android.launcher;

import com.huawei.android.launcher.utils.Logger;

/**
 * Implemented by views that scroll while an item is dragged into their edge zones.
 */
public interface DragScroller {
    /**
     * This method is called when you enter a scroll area. This should be used to start scrolling left or right.
     *
     * @return True if we should recurse to our parent.
     */
    boolean onEnterScrollArea(int localCardFoldWorkspaceX, int localCardFoldWorkspaceY, int direction);

    /**
     * The vertical defaults only log; implementers that scroll vertically override them.
     */
    default void scrollTop() {
        Logger.verbose("scrollTop");
    }

    default void scrollBottom() {
        Logger.verbose("scrollBottom");
    }

    /**
     * This method is called when you exit a scroll area. This should be used to stop scrolling left or right.
     *
     * @return True if we should recurse to our parent.
     */
    boolean onExitScrollArea();

    /**
     * This method should be implemented to scroll left. This may just be paging left or may be implemented as a
     * marquee, etc.
     */
    void scrollLeft();

    /**
     * This method should be implemented to scroll right. This may just be paging right or may be implemented as a
     * marquee, etc.
     */
    void scrollRight();

    /**
     * 更新屏幕两侧滚动区域宽度.
     *
     * @param direction direction
     * @return 滚动区域范围
     */
    default int[] updateScrollZone(int direction) {
        // The default is an empty array, so callers must handle a zero-length result.
        return new int[]{};
    }
}
