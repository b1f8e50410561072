/*
 * Hosts one CellViewContainer that holds the grid's child views, and keeps two GridOccupyStatus
 * maps recording which cells are taken. CellLayoutInfo supplies cell counts, sizes and padding;
 * setCellDimension pushes it to the container and padding, and refreshGridSize also rebuilds both
 * maps and requests layout. addViewToCellLayout validates the start cell, turns negative spans
 * into the full grid extent, moves the view into the container and can mark its cells in the main
 * map. The mark and unmark methods act only on views whose parent is that container. Measuring and
 * layout give every direct child the padded inner area.
 */
package com.huawei.android.launcher.abilityform.view.celllayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.Logger;

/**
 * 基础类，封装GridOccupyStatus方案，为应用程序提供控制
 */
public class BaseCellLayout extends ViewGroup {
    /**
     * 所有的配置信息
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected CellLayoutInfo mLayoutInfo = new CellLayoutInfo(1, 1);

    /**
     * 占用标记的功能
     */
    protected GridOccupyStatus mOccupyStatus;

    /**
     * 临时占用标记的功能
     */
    protected GridOccupyStatus mTempOccupyStatus;

    /**
     * 真正的存放卡片的容器
     */
    protected final CellViewContainer mCellViewContainer;

    /**
     * 两个参数的构造方法
     *
     * @param context 上下文
     * @param attrs 可设置的属性
     */
    public BaseCellLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * 三个参数的构造方法
     *
     * @param context 上下文
     * @param attrs 可设置的属性
     * @param defStyleAttr 默认的样式
     */
    public BaseCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Step order matters: initOccupyStatus and relayoutPadding read mLayoutInfo, which the
        // field initializer has already set to a 1x1 CellLayoutInfo. Until refreshGridSize or
        // setCellDimension supplies real info, the maps and padding follow that 1x1 info.
        super(context, attrs, defStyleAttr);

        // 设置需要绘制
        setWillNotDraw(false);

        // 设置clipToPadding属性
        setClipToPadding(false);

        // 初始化占位标记
        initOccupyStatus();

        // 修正padding
        relayoutPadding();

        // 初始视图容器
        mCellViewContainer = new CellViewContainer(context, CellLayoutContainerType.WORKSPACE);
        // The container is sized from the same info as this view; setCellDimension keeps the two
        // in step later.
        mCellViewContainer.setCellDimensions(mLayoutInfo);

        // 在其中添加container
        addView(mCellViewContainer);
    }

    /**
     * 根据所需要的卡片宽度高度, 通过外面传入, 增加measure的功能进行改写
     *
     * @param widthMeasureSpec 本应该测量的宽
     * @param heightMeasureSpec 本应该测量的高
     * @return int[0]: widthMeasureSpec, int[1]: heightMeasureSpec
     */
    protected int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        // By default both specs pass through unchanged. Subclasses may override this to force a
        // size, but must return an array with the width at index 0 and the height at index 1,
        // since onMeasure reads exactly those.
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are converted to local coordinates: right - left is the width. For example, left
        // 0, right 1080 and padding 24 on each side give children a horizontal range of 24 to
        // 1056.
        final int count = getChildCount();

        // 获取安全使用的区域Region的左边界的距离
        final int offsetX = getPaddingLeft();

        // 获取安全使用的区域Region的上边界的距离
        final int offsetY = getPaddingTop();

        // 子控件的右边界
        final int childRight = right - left - getPaddingRight();

        // 子控件的下边界
        final int childBottom = bottom - top - getPaddingBottom();

        // 布置所有子控件
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The container is skipped here and laid out after the loop with the same rectangle,
            // so it is placed last.
            if (child instanceof CellViewContainer) {
                continue;
            }
            // Other direct children are stretched over the whole padded area rather than placed by
            // cell.
            child.layout(offsetX, offsetY, childRight, childBottom);
        }

        // The container fills the padded area; cell positions within it are left to the container
        // itself.
        mCellViewContainer.layout(offsetX, offsetY, childRight, childBottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 修改宽度和高度
        int[] bounds = modifyMeasureWidthAndHeight(widthMeasureSpec, heightMeasureSpec);
        // Index 0 holds the width spec and index 1 the height spec, as modifyMeasureWidthAndHeight
        // returns them.
        int newWidthMeasureSpec = bounds[0];
        int newHeightMeasureSpec = bounds[1];

        // 计算实际的宽度和高度
        final int totalCellWidth = newWidthMeasureSpec - getPaddingLeft() - getPaddingRight();
        // Padding is taken off so that children measure only the area inside it, matching the
        // rectangle onLayout gives them.
        final int totalCellHeight = newHeightMeasureSpec - getPaddingTop() - getPaddingBottom();

        // 重新度量
        int newCellContainerWidthSpecSize = MeasureSpec.makeMeasureSpec(totalCellWidth, MeasureSpec.EXACTLY);
        // EXACTLY forces every child, the container included, to take this size regardless of its
        // own layout params.
        int newCellContainerHeightSpecSize = MeasureSpec.makeMeasureSpec(totalCellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(newCellContainerWidthSpecSize, newCellContainerHeightSpecSize);
        }

        // 设置总体的宽度和高度
        setMeasuredDimension(newWidthMeasureSpec, newHeightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // onDraw is reached only because the constructor calls setWillNotDraw(false); this
        // override adds nothing to the superclass drawing.
        super.onDraw(canvas);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * 将视图添加到cellLayout中
     *
     * @param cell 当前的视图
     * @param index 在container中放置的位置
     * @param viewId 设置给视图的id
     * @param layoutParams 最终调用到container的参数
     * @param shouldMarkCells 是否需要将其占位
     * @return 是否成功添加了子视图
     */
    public boolean addViewToCellLayout(View cell, int index, int viewId,
        CellLayoutParams layoutParams, boolean shouldMarkCells) {
        // Null input returns false without touching the params, the container or the occupancy
        // map.
        if ((cell == null) || (layoutParams == null)) {
            Logger.info("CellLayout ", "addViewToCellLayout failed, params null");
            return false;
        }

        // 检测addViewToCellLayout中的所需要放置的x,y是否已经超出范围了
        if ((layoutParams.getCellX() < 0) || (layoutParams.getCellX() > (mLayoutInfo.getCellNumX() - 1))
                || (layoutParams.getCellY() < 0) || (layoutParams.getCellY() > (mLayoutInfo.getCellNumY() - 1))) {
            // Only the start cell is range-checked against 0 to cellNum - 1. For example, with 4
            // columns, cellX 0 to 3 passes and 4 is rejected.
            Logger.info("CellLayout ",
                "addViewToCellLayout failed, params invalid, LayoutParams:" + layoutParams
                    + " layoutInfo:" + mLayoutInfo);
            return false;
        }

        // 如果当前的LayoutParams的spanWidth或者spanHeight小于0的话, 就代表无限制, 将他赋值为对应的maxSpanWidth或者maxSpanHeight
        if (layoutParams.getHorizontalSpan() < 0) {
            // A negative span means unbounded and becomes the full column count; in a 4x5 grid, a
            // span of -1 becomes 4. This changes the caller's params object in place.
            layoutParams.setHorizontalSpan(mLayoutInfo.getCellNumX());
        }
        // The same rule applies vertically: in a 4x5 grid, a vertical span of -1 becomes 5.
        if (layoutParams.getVerticalSpan() < 0) {
            layoutParams.setVerticalSpan(mLayoutInfo.getCellNumY());
        }

        // 设置对应控件的id并通过addView传入
        cell.setId(viewId);
        // The id is set before adding; addChildView first detaches the view from any current
        // parent.
        addChildView(cell, layoutParams, index);

        // 添加到container以后, 检测是否需要进行占位标记
        if (shouldMarkCells) {
            // Marking happens after span normalization, so a negative span is recorded as the full
            // grid extent.
            markCellsAsOccupiedForView(cell);
        }

        // True means the view was added; it does not report whether cells were marked.
        return true;
    }

    /**
     * 根据子视图的占位标记占位大区域
     *
     * @param cell 当前的视图
     */
    public void markCellsAsOccupiedForView(View cell) {
        // Uses the main map, not the temporary one.
        markCellsAsOccupiedForView(cell, mOccupyStatus);
    }

    /**
     * 根据子视图的占位标记占位大区域
     *
     * @param cell 当前的视图
     * @param occupied 当前的占位区域
     */
    public void markCellsAsOccupiedForView(View cell, GridOccupyStatus occupied) {
        // 如果传递进来的占位区域为null以及传入的cell为null, 或者当前不包含这个cell视图的话
        if ((occupied == null) || (cell == null) || (cell.getParent() != mCellViewContainer)
                || !(cell.getLayoutParams() instanceof CellLayoutParams)) {
            // Views that are null, not direct children of the container, or carrying another
            // params type are ignored silently.
            return;
        }

        // 获得LayoutParams
        CellLayoutParams lp = (CellLayoutParams) cell.getLayoutParams();
        if (lp == null) {
            Logger.warn("CellLayout ", "markCellsAsOccupiedForView getLayoutParams is null");
            return;
        }

        // 占位处理
        GridCell rect = new GridCell(lp.getCellX(), lp.getCellY(),
            new Spans(lp.getHorizontalSpan(), lp.getVerticalSpan()));
        // The rectangle starts at the view's cell and covers its horizontal and vertical spans,
        // all set to OCCUPIED.
        occupied.markGrid(rect, GridOccupyStatus.Status.OCCUPIED);
    }

    /**
     * 将子视图的占位标志去除
     *
     * @param cell 当前的视图
     */
    public void markCellsAsUnoccupiedForView(View cell) {
        // Clears the main map, matching the single-argument mark method.
        markCellsAsUnoccupiedForView(cell, mOccupyStatus);
    }

    /**
     * 将子视图的占位标志去除
     *
     * @param cell     当前的视图
     * @param occupied 当前的占位区域
     */
    public void markCellsAsUnoccupiedForView(View cell, GridOccupyStatus occupied) {
        // Null arguments and views outside the container are ignored silently.
        if ((cell == null) || (cell.getParent() != mCellViewContainer) || (occupied == null)) {
            return;
        }

        // 获得LayoutParams
        CellLayoutParams lp = (CellLayoutParams) cell.getLayoutParams();
        if (lp == null) {
            Logger.warn("CellLayout ", "markCellsAsUnoccupiedForView getLayoutParams is null");
            return;
        }

        GridCell rect = new GridCell(lp.getCellX(), lp.getCellY(),
            new Spans(lp.getHorizontalSpan(), lp.getVerticalSpan()));
        // The view's whole rectangle is set to FREE in the given map.
        occupied.markGrid(rect, GridOccupyStatus.Status.FREE);
    }

    /**
     * 初始化占位
     */
    private void initOccupyStatus() {
        // Both maps are sized from the initial 1x1 info here and are replaced in refreshGridSize.
        mOccupyStatus = new GridOccupyStatus(mLayoutInfo.getCellNumX(), mLayoutInfo.getCellNumX());
        mTempOccupyStatus = new GridOccupyStatus(mLayoutInfo.getCellNumX(), mLayoutInfo.getCellNumX());
    }

    /**
     * 重新布置Padding
     */
    private void relayoutPadding() {
        // Padding comes from the layout info and must be reapplied whenever the info object
        // changes.
        setPadding(mLayoutInfo.getPaddingLeft(), mLayoutInfo.getPaddingTop(),
            mLayoutInfo.getPaddingRight(), mLayoutInfo.getPaddingBottom());
    }

    /**
     * 将视图添加到最终的视图集合中
     *
     * @param child 子视图
     * @param lp CellLayout的LayoutParams
     * @param index 放置的位置
     */
    private void addChildView(View child, CellLayoutParams lp, int index) {
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent, so
        // the view is detached first.
        if (child.getParent() != null) {
            Logger.warn("CellLayout ", " the specified child already has a parent.");
            ((ViewGroup) child.getParent()).removeView(child);
        }

        // 将视图添加到视图集合中
        mCellViewContainer.addView(child, index, lp);
    }

    /**
     * 获取当前X轴包含的数量
     *
     * @return X轴包含的数量
     */
    public int getCountX() {
        return mLayoutInfo.getCellNumX();
    }

    /**
     * 获取当前Y轴包含的数量
     *
     * @return Y轴包含的数量
     */
    public int getCountY() {
        return mLayoutInfo.getCellNumY();
    }

    /**
     * 获取当前坑位的宽度, 不包含间隙的宽度
     *
     * @return 坑位的宽度, 不包含间隙的宽度
     */
    public float getCellWidth() {
        return mLayoutInfo.getCellWidth();
    }

    /**
     * 获取当前坑位的高度, 不包含间隙的高度
     *
     * @return 坑位的高度, 不包含间隙的高度
     */
    public float getCellHeight() {
        return mLayoutInfo.getCellHeight();
    }

    /**
     * 获得当前坑位包含间隙的宽度
     *
     * @return 坑位包含间隙的宽度
     */
    public float getCellWidthWithGap() {
        // Includes the gap, unlike getCellWidth; CellLayoutParams.setup multiplies this value by
        // the cell index to get x positions.
        return mLayoutInfo.getCellWidthWithGap();
    }

    /**
     * 获得当前坑位包含间隙的高度
     *
     * @return 坑位包含间隙的高度
     */
    public float getCellHeightWithGap() {
        return mLayoutInfo.getCellHeightWithGap();
    }

    /**
     * 根据占用的span去获得卡片的宽度
     *
     * @param spanX 占用的span跨度
     * @return 真实的宽度
     */
    public int getWholeWidth(int spanX) {
        // The width for a given span is computed by CellLayoutInfo.
        return mLayoutInfo.getWholeWidth(spanX);
    }

    /**
     * 根据占用的span去获得卡片的高度
     *
     * @param spanY 占用的span跨度
     * @return 真实的高度
     */
    public int getWholeHeight(int spanY) {
        return mLayoutInfo.getWholeHeight(spanY);
    }

    /**
     * 该点是否被占领了?
     *
     * @param cellX 当前的cell坑X
     * @param cellY 当前的cell坑Y
     * @return 是否被占领了
     */
    public boolean isCellOccupied(int cellX, int cellY) {
        // Reads only the main map; marks made in the temp map do not show up here.
        return mOccupyStatus.isOccupied(cellX, cellY);
    }

    /**
     * 复制到TempStatus中
     */
    public void copyToTempStatus() {
        // Overwrites the temp map with the main map's state, so the temp map can be changed before
        // its result is applied.
        mTempOccupyStatus.copyFrom(mOccupyStatus);
    }

    /**
     * 当前数据大小信息
     *
     * @param layoutInfo 数据大小信息
     */
    public void setCellDimension(CellLayoutInfo layoutInfo) {
        // Only the reference, the container dimensions and the padding are updated here. The
        // occupancy maps keep their old size and no layout is requested; refreshGridSize covers
        // both.
        mLayoutInfo = layoutInfo;
        mCellViewContainer.setCellDimensions(mLayoutInfo);
        relayoutPadding();
    }

    /**
     * 刷新grid的尺寸
     *
     * @param layoutInfo grid的尺寸
     */
    public void refreshGridSize(CellLayoutInfo layoutInfo) {
        // 重新赋值
        setCellDimension(layoutInfo);

        // 重新new一个GridStatus
        mOccupyStatus = new GridOccupyStatus(layoutInfo.getCellNumX(), layoutInfo.getCellNumY());
        // Both maps are new objects, so earlier marks are gone; children already in the container
        // must be marked again to be tracked.
        mTempOccupyStatus = new GridOccupyStatus(layoutInfo.getCellNumX(), layoutInfo.getCellNumY());

        // 请求更新布局
        requestLayout();
    }

    /**
     * 获取ViewContainer
     *
     * @return viewContainer
     */
    public CellViewContainer getCellViewContainer() {
        return mCellViewContainer;
    }

    /**
     * 获取占用信息
     *
     * @return 占用信息
     */
    public GridOccupyStatus getOccupyStatus() {
        // Returns the live map object. refreshGridSize replaces it, so a reference held across
        // that call goes stale.
        return mOccupyStatus;
    }

    /**
     * 获取临时占用信息
     *
     * @return 临时占用信息
     */
    public GridOccupyStatus getTempOccupyStatus() {
        // The same staleness applies to the temp map after refreshGridSize.
        return mTempOccupyStatus;
    }
}
