package com.huawei.android.launcher.cardfolder.anim.direction;

import android.graphics.Point;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.cardfolder.anim.CellAnimItem.ItemAnimParam;

import java.util.Collections;
import java.util.Set;

/**
 * Where the items of a card folder go when it opens into its folder and back. The folded grid (the
 * card) and the expanded grid (a folder page) are laid on each other at one corner, the one the
 * subclass names for the icon's quarter of the screen; an item moves between the cells that lie
 * on each other, and the items start one after another, in rings around the corner the animation
 * spreads from. Points are (column, row).
 */
public abstract class FolderAnimDirectionHandler {
    /** Delay between two rings of items, in ms. */
    private static final long RING_DELAY = 30L;
    private static final long TRANSLATION_TIME = 350L;
    private static final long ALPHA_TIME = 150L;

    protected final FolderIcon mFolderIcon;
    protected final int mFoldedFolderCellMaxCountX;
    protected final int mFoldedFolderCellMaxCountY;
    protected final int mExpandedFolderCellMaxCountX;
    protected final int mExpandedFolderCellMaxCountY;
    protected boolean mIsOpenFolder;

    public FolderAnimDirectionHandler(FolderIcon folderIcon) {
        mFolderIcon = folderIcon;
        mFoldedFolderCellMaxCountX = Math.max(folderIcon.getCardFolderMaxCountX(), 1);
        mFoldedFolderCellMaxCountY = Math.max(folderIcon.getCardFolderMaxCountY(), 1);
        CellLayout page = folderIcon.getFolder() == null || folderIcon.getFolder().getFolderWorkspace() == null
                ? null : folderIcon.getFolder().getFolderWorkspace().getLastChild();
        mExpandedFolderCellMaxCountX = page == null ? mFoldedFolderCellMaxCountX : page.getCountX();
        mExpandedFolderCellMaxCountY = page == null ? mFoldedFolderCellMaxCountY : page.getCountY();
    }

    /** The cell of the folded grid that lies on the expanded grid's corner. */
    public abstract Point getFolderStartCorner();

    public abstract Point getOpenFolderStartCornerInCloseAnimation();

    /** The cell of the expanded grid the opening spreads from. */
    public abstract Point getExpandAnimFolderCorner();

    /** The cell of the expanded grid the closing spreads from. */
    public abstract Point getExpandAnimCornerInCloseAnimation();

    /** The cell of the expanded grid that lies on the folded grid's start corner. */
    public abstract Point getExpandDirectionFolderCorner();

    /** The folded cell that items without a folded icon come from (or go to). */
    public abstract Point getFoldedDirectionMaxDistanceCorner();

    public void setIsOpenFolder(boolean isOpenFolder) {
        mIsOpenFolder = isOpenFolder;
    }

    /** The expanded cell on the folded one; -1 when it lies outside the expanded grid. */
    public Set<Integer> getExpandedIndexByFoldedIndex(int foldedIndex) {
        Point start = getFolderStartCorner();
        Point expandCorner = getExpandDirectionFolderCorner();
        int column = foldedIndex % mFoldedFolderCellMaxCountX + expandCorner.x - start.x;
        int row = foldedIndex / mFoldedFolderCellMaxCountX + expandCorner.y - start.y;
        boolean isInside = column >= 0 && column < mExpandedFolderCellMaxCountX
                && row >= 0 && row < mExpandedFolderCellMaxCountY;
        return Collections.singleton(isInside ? row * mExpandedFolderCellMaxCountX + column : -1);
    }

    /** The folded index an item without a folded icon comes from. */
    public int getStartNoIconIndex(int expandedIndex) {
        Point corner = getFolderCardIndexPoint(expandedIndex);
        return corner.y * mFoldedFolderCellMaxCountX + corner.x;
    }

    public Point getFolderCardIndexPoint(int expandedIndex) {
        return getFoldedDirectionMaxDistanceCorner();
    }

    /** The item starts after the rings between its cell and the corner the animation spreads from. */
    public void setTranslationAlphaTime(int expandedIndex, ItemAnimParam itemAnimParam) {
        Point corner = mIsOpenFolder ? getExpandAnimFolderCorner() : getExpandAnimCornerInCloseAnimation();
        int column = expandedIndex % mExpandedFolderCellMaxCountX;
        int row = expandedIndex / mExpandedFolderCellMaxCountX;
        long delay = Math.max(Math.abs(column - corner.x), Math.abs(row - corner.y)) * RING_DELAY;
        itemAnimParam.setDelayTime(delay);
        itemAnimParam.setTranlationTime(TRANSLATION_TIME);
        // Opening fades at the start of the move, closing at its end.
        itemAnimParam.setAlphaDelayTime(mIsOpenFolder ? delay : delay + TRANSLATION_TIME - ALPHA_TIME);
        itemAnimParam.setAlphaTime(ALPHA_TIME);
    }
}
