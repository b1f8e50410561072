/*
 * Grid layout inside a card folder. It sizes itself from its layout info, takes its padding and
 * icon gaps from the calculator of the CardFolder three parents up, and sorts touches into empty
 * space or icons. Every intercepted event clears both touch flags. touchInEmptySpace then finds
 * the last filled cell and sets the flags from where the point lands. onTouchEvent declines the
 * event while the empty-space flag is set. With no CardFolder ancestor, the padding is left as it
 * is, the gaps are zero and no flag is set.
 */
package com.huawei.android.launcher.cardfolder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderCellLayout;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;

public class CardFolderCellLayout extends FolderCellLayout {
    /**
     *  mIsTouchCardFolderEmptySpace 是否是空白区域
     */
    private boolean mIsTouchCardFolderEmptySpace = false;

    /**
     * mIsTouchCardFolderIconSpace 是否是icon间隙
     */
    private boolean mIsTouchCardFolderIconSpace = false;

    /**
     * 卡片叠加层
     * @param context 上下文
     * @param attrs 属性
     */
    public CardFolderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 修改卡片叠加层的宽高
     * @param widthMeasureSpec 测量宽度
     * @param heightMeasureSpec 测量高度
     * @return int[] 修改后的宽度和长度
     */
    @Override
    public int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the width mode is checked. Under AT_MOST, both dimensions become padding plus the
        // whole size from mLayoutInfo: left and right padding of 12 with a whole width of 300 give
        // 324. In other modes the spec sizes pass through unchanged.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = getPaddingLeft() + getPaddingRight() + mLayoutInfo.getWholeWidth();
            heightSpecSize = getPaddingTop() + getPaddingBottom() + mLayoutInfo.getWholeHeight();
        }

        return new int[] {widthSpecSize, heightSpecSize};
    }

    /**
     * 更新CellLayout的基本信息
     * @param cellWidth icon的宽度
     * @param cellHeight icon的高度
     */
    public void updateCellLayoutInfo(float cellWidth, float cellHeight) {
        mLayoutInfo.setCellWidth(cellWidth).setCellHeight(cellHeight);
    }

    /**
     * 重新布局内边距
     */
    @Override
    public void relayoutPadding() {
        // The CardFolder sits three levels up the parent chain; until this view is attached that
        // deep, the current padding is kept.
        if (getParent() == null || getParent().getParent() == null
                || !(getParent().getParent().getParent() instanceof CardFolder)) {
            return;
        }

        CardFolder mCardFolder = (CardFolder) getParent().getParent().getParent();
        int hor = mCardFolder.getCardFolderCalculator().getCardFolderCellLayoutPaddingHor();
        int ver = mCardFolder.getCardFolderCalculator().getCardFolderCellLayoutPaddingVer();
        // Left and right share one value and top and bottom another, so the padding is symmetric
        // on each axis.
        setPadding(hor, ver, hor, ver);
    }

    /**
     * 是否点击在空单元格
     * @param touchHotPoint 触摸点的坐标
     */
    @Override
    public void touchInEmptySpace(Point touchHotPoint) {
        ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
        // A missing child container or CardFolder ancestor returns before either flag is touched.
        if (parent == null) {
            return;
        }

        if (getParent() == null || getParent().getParent() == null
                || !(getParent().getParent().getParent() instanceof CardFolder)) {
            return;
        }
        CardFolder mCardFolder = (CardFolder) getParent().getParent().getParent();

        touchInEmptySpace(touchHotPoint, parent, mCardFolder);
    }

    /**
     * 判断touch是否在空ICON区域
     * @param touchHotPoint touch点
     * @param parent 窗口对象
     * @param cardFolder 卡片文件夹对象
     */
    private void touchInEmptySpace(Point touchHotPoint, ShortcutAndWidgetContainer parent, CardFolder cardFolder) {
        int maxX = cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
        int maxY = cardFolder.getCardFolderCalculator().getCardFolderMaxCountY();
        int[] emptyCell = new int[2];
        // Rows are scanned top to bottom and columns left to right for the first cell without a
        // BubbleTextView. The break leaves the inner loop and the done flag stops the outer one.
        boolean done = true;
        for (int y = 0; y < maxY && done; y++) {
            for (int x = 0; x < maxX; x++) {
                if (!(parent.getChildAt(x, y) instanceof BubbleTextView)) {
                    done = false;
                    emptyCell[0] = x;
                    emptyCell[1] = y;
                    break;
                }
            }
        }
        // (0,0) means either the first cell is empty or a full grid held no empty cell; both cases
        // set both flags and stop here.
        if (emptyCell[0] == 0 && emptyCell[1] == 0) {
            mIsTouchCardFolderEmptySpace = true;
            mIsTouchCardFolderIconSpace = true;
            return;
        }
        // Steps back one cell in reading order to the last icon. With maxX 4, a first gap at (0,1)
        // gives (3,0) and a gap at (2,1) gives (1,1).
        if (emptyCell[0] == 0) {
            emptyCell[0] = maxX - 1;
            emptyCell[1] = emptyCell[1] - 1;
        } else {
            emptyCell[0] = emptyCell[0] - 1;
        }
        View view = parent.getChildAt(emptyCell[0], emptyCell[1]);
        if (view == null) {
            return;
        }

        // When the last icon is not in the final column, the rest of its row is a candidate empty
        // area.
        if (emptyCell[0] != maxX - 1) {
            Rect iconLastRowEmptySpaceRect = getLastIconRowEmptySpaceRect(view);
            touchInRectArea(iconLastRowEmptySpaceRect, touchHotPoint);
        }
        // When it is not in the final row, everything from its bottom edge to this layout's bottom
        // is another candidate; both checks can run for one touch.
        if (emptyCell[1] != maxY - 1) {
            Rect iconOtherRowEmptySpaceRect = new Rect(this.getLeft(), view.getBottom(), this.getRight(),
                    this.getBottom());
            touchInRectArea(iconOtherRowEmptySpaceRect, touchHotPoint);
        }
    }

    /**
     * 计算最后一行图标旁的空白区域
     * @param view 最后一个图标
     * @return 空白区域
     */
    private Rect getLastIconRowEmptySpaceRect(View view) {
        Rect iconLastRowEmptySpaceRect;
        if (getParent() == null || getParent().getParent() == null
                || !(getParent().getParent().getParent() instanceof CardFolder)) {
            // An empty rectangle contains no point, so the caller records no icon-space hit.
            return new Rect(0, 0, 0, 0);
        }
        CardFolder cardFolder = (CardFolder) getParent().getParent().getParent();
        // The area starts one calculator cell height above the icon's bottom and runs to this
        // layout's bottom. It spans from the icon to the layout's right edge in left-to-right
        // layouts and to the left edge under RTL.
        if (isRtl) {
            iconLastRowEmptySpaceRect = new Rect(this.getLeft(),
                    view.getBottom() - cardFolder.getCardFolderCalculator().getCardFolderCellHeight(),
                    view.getLeft(), this.getBottom());
        } else {
            iconLastRowEmptySpaceRect = new Rect(view.getRight(),
                    view.getBottom() - cardFolder.getCardFolderCalculator().getCardFolderCellHeight(),
                    this.getRight(), this.getBottom());
        }
        return iconLastRowEmptySpaceRect;
    }

    /**
     * 标记触摸在空白区域，并判断触摸点是否落在指定区域内
     * @param area 空白区域
     * @param touchHotPoint 点击的点坐标
     */
    public void touchInRectArea(Rect area, Point touchHotPoint) {
        // The empty-space flag is set even when the point falls outside the area, so
        // isTouchCardFolderGapSpace then reports true; mTouchInHotArea is cleared in both cases.
        mIsTouchCardFolderEmptySpace = true;
        mTouchInHotArea = false;
        if (area != null && area.contains(touchHotPoint.x, touchHotPoint.y)) {
            mIsTouchCardFolderIconSpace = true;
        }
    }

    /**
     * 拦截到触摸事件
     * @param ev 事件
     * @return true 表示处理触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Clearing both flags first means values from an earlier event never carry over.
        mIsTouchCardFolderEmptySpace = false;
        mIsTouchCardFolderIconSpace = false;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 点击事件处理
     * @param event 事件
     * @return true 表示处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsTouchCardFolderEmptySpace) {
            // Returning false leaves the event unconsumed, so it goes back to the parent views.
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取每个ICON之间的间隙
     * @param measureWidth spec测量的宽度
     * @param measureHeight spec测量的高度
     * @return int[] 宽度和高度方向的间隙
     */
    @Override
    public int[] getGap(int measureWidth, int measureHeight) {
        if (getParent() == null || getParent().getParent() == null
                || !(getParent().getParent().getParent() instanceof CardFolder)) {
            // Without a CardFolder ancestor there is no calculator, so both gaps are 0.
            return new int[] {0, 0};
        }
        CardFolder cardFolder = (CardFolder) getParent().getParent().getParent();
        return cardFolder.getCardFolderCalculator().getWidthAndHeightGapsData();
    }

    /**
     * 判断触屏事件是否是空屏事件
     * @return true:点击空屏 false:非空屏事件
     */
    protected boolean isTouchCardFolderEmptySpace() {
        return mIsTouchCardFolderEmptySpace;
    }

    /**
     * 是否是ICON间隙
     * @return true:间隙事件 false：ICON事件
     */
    protected boolean isTouchCardFolderGapSpace() {
        // Inverted: true whenever the icon-space flag was not set by a hit inside a checked
        // rectangle.
        return !mIsTouchCardFolderIconSpace;
    }

    /**
     * Sets both flags to the given value. The parameter shadows the empty-space field, so the
     * chained assignment writes the icon-space field first and then copies the value into the
     * empty-space field.
     */
    public void setTouchCardFolderEmptySpaceValue(boolean mIsTouchCardFolderEmptySpace) {
        this.mIsTouchCardFolderEmptySpace = mIsTouchCardFolderIconSpace = mIsTouchCardFolderEmptySpace;
    }
}
