/*
 * Supplies the corner cells of a folder animation that starts at column 0 and the last Y index
 * (mFoldedFolderCellMaxCountY - 1), by overriding the corner getters of
 * FolderAnimDirectionHandler. Each getter builds a new Point from the folded or expanded max
 * counts it inherits, so a caller can change the result without affecting later calls. The
 * close-animation corners sit at the opposite corner: the last X index and row 0.
 */
package com.huawei.android.launcher.cardfolder.anim.direction;

import android.graphics.Point;

import com.huawei.android.launcher.FolderIcon;

/**
 * fold folder animation left down derive class
 *
 */
public class FolderAnimLeftBottomDirection extends FolderAnimDirectionHandler {
    /**
     * FolderAnimLeftBottomDirection constructor
     *
     * @param folderIcon FolderIcon
     */
    public FolderAnimLeftBottomDirection(FolderIcon folderIcon) {
        super(folderIcon);
    }

    @Override
    public Point getFolderStartCorner() {
        return new Point(0, mFoldedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getOpenFolderStartCornerInCloseAnimation() {
        return new Point(mFoldedFolderCellMaxCountX - 1, 0);
    }

    @Override
    public Point getExpandAnimFolderCorner() {
        // Equal X counts keep the folded Y index: folded 4x4 and expanded 4x8 give (0, 3) here,
        // while the other branch gives (0, 7).
        if (mExpandedFolderCellMaxCountX == mFoldedFolderCellMaxCountX) {
            return new Point(0, mFoldedFolderCellMaxCountY - 1);
        } else {
            return getExpandDirectionFolderCorner();
        }
    }

    @Override
    public Point getExpandAnimCornerInCloseAnimation() {
        return new Point(mExpandedFolderCellMaxCountX - 1, 0);
    }

    @Override
    public Point getExpandDirectionFolderCorner() {
        return new Point(0, mExpandedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getFoldedDirectionMaxDistanceCorner() {
        // An open folder measures distance from the corner opposite the start corner, while a
        // closed one measures it from the start corner itself.
        if (mIsOpenFolder) {
            return new Point(mFoldedFolderCellMaxCountX - 1, 0);
        } else {
            return new Point(0, mFoldedFolderCellMaxCountY - 1);
        }
    }
}
