/*
 * Supplies the corner cells of a folder animation anchored at the last X and Y indices, by
 * overriding the corner getters of FolderAnimDirectionHandler. The values come from the inherited
 * folded and expanded max counts, and each call returns a new Point. In the close animation both
 * corners move to (0, 0), the cell opposite the start.
 */
package com.huawei.android.launcher.cardfolder.anim.direction;

import android.graphics.Point;

import com.huawei.android.launcher.FolderIcon;

/**
 * fold folder animation right down derive class
 *
 */
public class FolderAnimRightBottomDirection extends FolderAnimDirectionHandler {

    /**
     * FolderAnimRightBottomDirection constructor
     *
     * @param folderIcon FolderIcon
     */
    public FolderAnimRightBottomDirection(FolderIcon folderIcon) {
        super(folderIcon);
    }

    @Override
    public Point getFolderStartCorner() {
        return new Point(mFoldedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getOpenFolderStartCornerInCloseAnimation() {
        return new Point(0, 0);
    }

    @Override
    public Point getExpandAnimFolderCorner() {
        // Equal X counts keep the folded Y index: folded 4x4 and expanded 4x6 give (3, 3), while
        // getExpandDirectionFolderCorner would give (3, 5).
        if (mExpandedFolderCellMaxCountX == mFoldedFolderCellMaxCountX) {
            return new Point(mExpandedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
        } else {
            return getExpandDirectionFolderCorner();
        }
    }

    @Override
    public Point getExpandAnimCornerInCloseAnimation() {
        return new Point(0, 0);
    }

    @Override
    public Point getExpandDirectionFolderCorner() {
        return new Point(mExpandedFolderCellMaxCountX - 1, mExpandedFolderCellMaxCountY - 1);
    }

    @Override
    public Point getFoldedDirectionMaxDistanceCorner() {
        // An open folder measures distance from (0, 0), opposite the start corner, while a closed
        // folder measures from the start corner.
        if (mIsOpenFolder) {
            return new Point(0, 0);
        } else {
            return new Point(mFoldedFolderCellMaxCountX - 1, mFoldedFolderCellMaxCountY - 1);
        }
    }
}
