/*
 * Supplies the corner cells of a folder animation anchored at cell (0, 0), by overriding the
 * corner getters of FolderAnimDirectionHandler with values from its inherited folded and expanded
 * max counts. In the close animation, the start corner moves to the last X and Y indices of the
 * folded grid, or of the expanded grid for the expand corner. Each call returns a new Point.
 */
package com.huawei.android.launcher.cardfolder.anim.direction;

import android.graphics.Point;

import com.huawei.android.launcher.FolderIcon;

/**
 * fold folder animation left top derive class
 *
 */
public class FolderAnimLeftTopDirection extends FolderAnimDirectionHandler {
    /**
     * FolderAnimLeftTopDirection constructor
     *
     * @param folderIcon FolderIcon
     */
    public FolderAnimLeftTopDirection(FolderIcon folderIcon) {
        super(folderIcon);
    }

    @Override
    public Point getFolderStartCorner() {
        return new Point(0, 0);
    }

    @Override
    public Point getOpenFolderStartCornerInCloseAnimation() {
        return new Point(mFoldedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getExpandAnimFolderCorner() {
        return getExpandDirectionFolderCorner();
    }

    @Override
    public Point getExpandAnimCornerInCloseAnimation() {
        // With folded 4x4 and expanded 4x8, the X counts match, so the result is (3, 3) rather
        // than (3, 7) from the expanded Y count.
        if (mExpandedFolderCellMaxCountX == mFoldedFolderCellMaxCountX) {
            return new Point(mExpandedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
        } else {
            return new Point(mExpandedFolderCellMaxCountX - 1, mExpandedFolderCellMaxCountY - 1);
        }
    }

    @Override
    public Point getExpandDirectionFolderCorner() {
        return new Point(0, 0);
    }

    @Override
    public Point getFoldedDirectionMaxDistanceCorner() {
        // An open folder measures from the far corner (last X, last Y), while a closed one
        // measures from the start corner (0, 0).
        if (mIsOpenFolder) {
            return new Point(mFoldedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
        } else {
            return new Point(0, 0);
        }
    }
}
