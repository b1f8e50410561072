/*
 * Provides a RecyclerView for the folder add dialog that handles touch selection itself. It
 * toggles a row on a tap, or on each new row crossed by a mostly horizontal slide. setInitData,
 * setList and setChangeTitleListener must all be called before touches arrive. checkScrollSelect
 * shares the BitSet and index list with FolderDialogAdapter. It refuses to add an item once the
 * folder limit is reached, skips items matching isCouldFolderUninstalledInfo, and otherwise calls
 * the adapter's changeState and reports the count to ChangeTitleListener.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class FolderDialogGridView extends RecyclerView {
    private ArrayList<ItemInfo> mApps;
    private FolderInfo mFolderInfo;
    private ArrayList<Integer> mExistShortcutIndexs;
    private BitSet mSelectedRecords;
    /**
     * This is the position handled last in the current gesture, so one row is not toggled again
     * while the finger stays on it. It resets to -1 when the gesture ends.
     */
    private int mLastPosition = -1;
    private int mDownX;
    private int mDownY;
    private FolderAdd mFolderAdd;
    private int mListType;
    private boolean mIsOnlySameTypeDialog;
    private ChangeTitleListener mChangeTitleListener;

    public FolderDialogGridView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * set the initial data of this grid view.
     *
     * @param folderAdd                 FolderAdd
     * @param isOnlySameTypeDialog      true is only same type dialog
     * @param listType                  list type
     * @param selectedRecords           selected records
     * @param existShortcutIndexs       exist shortcut index
     */
    public void setInitData(FolderAdd folderAdd, boolean isOnlySameTypeDialog, int listType,
                            BitSet selectedRecords, ArrayList<Integer> existShortcutIndexs) {
        this.mFolderAdd = folderAdd;
        this.mFolderInfo = folderAdd.mInfo;
        this.mIsOnlySameTypeDialog = isOnlySameTypeDialog;
        this.mListType = listType;
        this.mSelectedRecords = selectedRecords;
        this.mExistShortcutIndexs = existShortcutIndexs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the list take its full height
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // A release counts as a tap only at exactly the down coordinates; any drift,
                // including a vertical one, toggles nothing on release.
                if (mDownX == currentX && mDownY == currentY) {
                    checkScrollSelect(currentX, currentY);
                }
                mLastPosition = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                // select by sliding only when the move is mostly horizontal
                if (Math.abs(currentX - mDownX) > Math.abs(currentY - mDownY)) {
                    checkScrollSelect(currentX, currentY);
                }
                break;
            default:
                break;
        }
        // The event is never passed to super, so this method alone does selection, and
        // RecyclerView's own touch handling does not run.
        return true;
    }

    private void checkScrollSelect(int x, int y) {
        View view = findChildViewUnder(x, y);
        // Only rows whose tag is an Integer position, as set by the adapter, can be toggled.
        if (view == null || !(view.getTag() instanceof Integer)) {
            return;
        }

        int position = (Integer) view.getTag();
        if (mLastPosition == position) {
            return;
        }
        boolean isSelect = mSelectedRecords.get(position);
        List<Integer> existShortcutIndex = mExistShortcutIndexs;
        // The count starts from the positions already chosen. A same-type dialog also counts the
        // items already in the folder.
        int numApps = existShortcutIndex.size();
        if (mIsOnlySameTypeDialog) {
            numApps += mFolderInfo.mContents.size();
        }
        // Adding stops at the limit, but removing is always allowed. Example: with a maximum of 9,
        // 1 cloud app and 8 counted, 9 - 1 <= 8, so tapping an unselected row shows the toast and
        // changes nothing.
        if (mFolderAdd.getFolderMaxItems() - mFolderAdd.getCloudAppCountInFolder() <= numApps && !isSelect) {
            LauncherApplication.showToast(getResources().getString(R.string.folder_items_limit_toast), Toast.LENGTH_SHORT);
        } else {
            ItemInfo itemInfo = mApps.get(position);
            if (!(itemInfo instanceof ShortcutInfo)) {
                return;
            }
            // Rows matching isCouldFolderUninstalledInfo return before mLastPosition is set, so
            // they are checked again on each move.
            boolean isCouldFolderUninstalledInfo = FolderAdd.isCouldFolderUninstalledInfo((ShortcutInfo) itemInfo, mFolderInfo);
            if (isCouldFolderUninstalledInfo) {
                return;
            }
            // The count is predicted before the rebind: a position already in the list is being
            // removed, so the count drops by one; otherwise it rises by one.
            if (existShortcutIndex.indexOf(position) != -1) {
                numApps--;
            } else {
                numApps++;
            }
            ViewHolder holder = findViewHolderForLayoutPosition(position);
            // A toggle only happens when the row's holder is currently laid out and the adapter is
            // a FolderDialogAdapter.
            if (holder instanceof FolderDialogAdapter.ViewHolder && getAdapter() instanceof FolderDialogAdapter) {
                ((FolderDialogAdapter) getAdapter()).changeState((FolderDialogAdapter.ViewHolder) holder, position);
                mChangeTitleListener.changeTitle(mListType, numApps, mIsOnlySameTypeDialog);
            }
        }
        // This is also set after the limit toast, so sliding within the same row does not repeat
        // the toast.
        mLastPosition = position;
    }

    public void setChangeTitleListener(ChangeTitleListener changeTitleListener) {
        this.mChangeTitleListener = changeTitleListener;
    }

    public void setList(ArrayList<ItemInfo> apps) {
        this.mApps = apps;
    }
}
