/*
 * Supplies the corner cells of a folder animation anchored at the last X index and row 0, by
 * overriding the corner getters of FolderAnimDirectionHandler with values from the inherited max
 * counts. In the close animation the corners move to column 0 and the last Y index, folded or
 * expanded, and each call returns a new Point.
 */
package com.huawei.android.launcher.cardfolder.anim.direction;

import android.graphics.Point;

import com.huawei.android.launcher.FolderIcon;

/**
 * fold folder animation right top derive class
 *
 */
public class FolderAnimRightTopDirection extends FolderAnimDirectionHandler {
    /**
     * FolderAnimRightTopDirection constructor
     *
     * @param folderIcon FolderIcon
     */
    public FolderAnimRightTopDirection(FolderIcon folderIcon) {
        super(folderIcon);
    }

    @Override
    public Point getFolderStartCorner() {
        return new Point(mFoldedFolderCellMaxCountX - 1, 0);
    }

    @Override
    public Point getOpenFolderStartCornerInCloseAnimation() {
        return new Point(0, mFoldedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getExpandAnimFolderCorner() {
        return getExpandDirectionFolderCorner();
    }

    @Override
    public Point getExpandAnimCornerInCloseAnimation() {
        // With folded 4x4 and expanded 4x8, the X counts match, so the result is (0, 3) rather
        // than (0, 7) from the expanded Y count.
        if (mExpandedFolderCellMaxCountX == mFoldedFolderCellMaxCountX) {
            return new Point(0, mFoldedFolderCellMaxCountY - 1);
        } else {
            return new Point(0, mExpandedFolderCellMaxCountY - 1);
        }
    }

    @Override
    public Point getExpandDirectionFolderCorner() {
        return new Point(mExpandedFolderCellMaxCountX - 1, 0);
    }

    @Override
    public Point getFoldedDirectionMaxDistanceCorner() {
        // An open folder measures from (0, last Y), opposite the start corner, while a closed one
        // measures from the start corner.
        if (mIsOpenFolder) {
            return new Point(0, mFoldedFolderCellMaxCountY - 1);
        } else {
            return new Point(mFoldedFolderCellMaxCountX - 1, 0);
        }
    }
}
