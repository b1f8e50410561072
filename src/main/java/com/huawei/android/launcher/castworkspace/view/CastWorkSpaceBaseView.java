/*
 * Shows a cast workspace made of a pager of page layouts above a dock area, placing both from the
 * margins and widths in CastCellLayoutInfo. updateLayoutParams stores the workspace and dock info
 * and applies them. updateWorkspace then rebuilds the pages through the overridable
 * updateWorkspaceLayout, refreshes the adapter, and calls dock and cache hooks that only log here.
 * The page list is shared by reference with the adapter, so each change to it is followed by the
 * adapter's update(). releaseResource either just detaches children or also clears the list and
 * nulls every view and info field.
 */
package com.huawei.android.launcher.castworkspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.manager.BadgeUpdaterManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 投屏工作区的基础视图：包含ViewPager页面区域和dock栏区域。
 */
public class CastWorkSpaceBaseView extends FrameLayout {
    private static final String TAG = "CastWorkSpaceBaseView";
    /**
     * initViews hands this same instance to the adapter, so the pager shows whatever the list
     * holds after the adapter's update().
     */
    private final List<CastPageLayout> mCastPageLayoutList = new ArrayList<>();
    /**
     * Read once from resources at construction and given to every cell container that
     * getEmptyCellLayout inflates.
     */
    private final boolean isRtl;
    private CastViewPager mCastViewPager;
    private CastViewPagerAdapter<CastPageLayout> mCastViewPagerAdapter;
    private FrameLayout mDockArea;
    /**
     * Stays null until updateLayoutParams runs, and releaseResource(true) resets it to null.
     */
    protected CastCellLayoutInfo mWorkspaceLayoutInfo;
    private CastCellLayoutInfo mDockLayoutInfo;

    public CastWorkSpaceBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isRtl = CastUtil.isRtl(context.getResources());
    }

    public CastWorkSpaceBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only after inflation finishes, because findViewById needs them to
        // exist.
        initViews(getContext());
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    protected void initViews(Context context) {
        mCastViewPager = findViewById(R.id.cast_view_pager);
        mCastViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // A second finger's touch goes to the child that got the first pointer instead of being
        // split across pages.
        mCastViewPager.setMotionEventSplittingEnabled(false);
        // The adapter gets the live list rather than a copy.
        mCastViewPagerAdapter = new CastViewPagerAdapter<>(mCastPageLayoutList);
        mCastViewPager.setAdapter(mCastViewPagerAdapter);
        mDockArea = findViewById(R.id.dock_area);
    }

    /**
     * 更新所有的cellLayout的位置信息和dock栏的位置信息
     *
     * @param workspaceCellLayoutInfo 工作区cellLayout的位置信息
     * @param dockCellLayoutInfo dock栏cellLayout的位置信息
     */
    public void updateLayoutParams(CastCellLayoutInfo workspaceCellLayoutInfo, CastCellLayoutInfo dockCellLayoutInfo) {
        mWorkspaceLayoutInfo = workspaceCellLayoutInfo;
        mDockLayoutInfo = dockCellLayoutInfo;
        // Each step checks its own fields for null, so a missing dock info does not stop the pager
        // update.
        updateVpLayoutParams();
        updateDockLayoutParams();
    }

    /**
     * 更新ViewPager的layoutParams
     */
    protected void updateVpLayoutParams() {
        // Before initViews has run, or after releaseResource(true), this logs and returns.
        if (mWorkspaceLayoutInfo == null || mCastViewPager == null || mCastViewPagerAdapter == null) {
            Logger.warn(TAG, "updateVpLayoutParams: mWorkspaceLayoutInfo or mCastViewPager is null");
            return;
        }
        ViewGroup.LayoutParams param = mCastViewPager.getLayoutParams();
        if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) param;
            mCastViewPager.setPageMargin(mWorkspaceLayoutInfo.getLayoutWidthGap());
            layoutParam.setMargins(mWorkspaceLayoutInfo.getMarginLeft(), mWorkspaceLayoutInfo.getMarginTop(),
                    mWorkspaceLayoutInfo.getMarginRight(), mWorkspaceLayoutInfo.getMargitBottom());
            float pageWidthRatio;
            // A zero or negative page width falls back to a ratio of 1 instead of dividing by it;
            // for example, a width of 800 with a page width of 800 gives 1.
            if (mWorkspaceLayoutInfo.getVpPageWidth() > 0) {
                pageWidthRatio = mWorkspaceLayoutInfo.getWidth() / mWorkspaceLayoutInfo.getVpPageWidth();
            } else {
                pageWidthRatio = 1;
            }
            mCastViewPagerAdapter.setDiyPageWidth(pageWidthRatio);
        }
    }

    /**
     * 更新dock栏的layoutParams
     */
    protected void updateDockLayoutParams() {
        if (mDockLayoutInfo == null || mDockArea == null) {
            Logger.warn(TAG, "updateDockLayoutParams: mDockLayoutInfo or mDockArea is null");
            return;
        }
        // The old dock layout is removed first so repeated calls do not stack copies. If the
        // params are not FrameLayout params, the dock stays empty.
        mDockArea.removeAllViews();
        CastCellLayoutInfo dockLayoutInfo = mDockLayoutInfo;
        ViewGroup.LayoutParams param = mDockArea.getLayoutParams();
        if (param instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) param;
            layoutParam.setMargins(dockLayoutInfo.getMarginLeft(), dockLayoutInfo.getMarginTop(),
                    dockLayoutInfo.getMarginRight(), dockLayoutInfo.getMargitBottom());
            layoutParam.gravity = Gravity.START;
            // The dock is sized to the pager page width from its own info and anchored at the
            // start edge.
            layoutParam.width = dockLayoutInfo.getVpPageWidth();
            // Subclasses pick the layout by overriding getDockCellLayoutId. Nothing is added if
            // inflation or validation fails.
            this.getEmptyCellLayout(getContext(), getDockCellLayoutId())
                    .ifPresent(cellLayout -> mDockArea.addView(cellLayout));
        }
    }


    /**
     * 更新Workspace的layout
     */
    public void updateWorkspace() {
        // 仅CastWorkSpaceContainerView在此重新获取位置信息
        if (this instanceof CastWorkSpaceContainerView) {
            // Only the container subclass fetches fresh info from the config singleton; other
            // instances reuse what updateLayoutParams stored earlier.
            this.updateLayoutParams(CastLayoutConfig.getInstance().getWorkspaceLayoutInfo(),
                    CastLayoutConfig.getInstance().getDockLayoutInfo());
        }
        updateViewPager(getContext());
        updateDockLayout(getContext());
        cacheContainerView();
        // Runs after the pages and dock have been rebuilt.
        BadgeUpdaterManager.getInstance().refreshCustomizeAppIcon();
    }

    /**
     * 获取一个空的CellLayout
     *
     * @param context 上下文
     * @param  layoutId 布局资源Id
     * @return 返回相应layout
     */
    protected Optional<AbsCastCellLayout> getEmptyCellLayout(Context context, int layoutId) {
        // A layout id of 0 is treated as no resource.
        if (context == null || layoutId == 0) {
            Logger.warn(TAG, "getEmptyCellLayout invalid params");
            return Optional.empty();
        }
        // This view is passed as parent only to build fitting layout params; attachToRoot is
        // false, so the caller attaches the result.
        View cellLayout = (LayoutInflater.from(context)).inflate(layoutId, this, false);
        if (!(cellLayout instanceof AbsCastCellLayout)) {
            Logger.warn(TAG, "loadPageView cellLayout is not CastCellLayout");
            return Optional.empty();
        }
        AbsCastCellLayout absCastCellLayout = (AbsCastCellLayout) cellLayout;
        CellViewContainer cellViewContainer = absCastCellLayout.getCellViewContainer();
        if (cellViewContainer == null) {
            Logger.warn(TAG, "cellViewContainer is null");
            return Optional.empty();
        }
        cellViewContainer.setInvertIfRtl(isRtl);
        return Optional.of(absCastCellLayout);
    }


    /**
     * Workspace数据发生变化刷新ViewPager界面的数据
     *
     * @param context 应用上下文
     */
    protected void updateViewPager(Context context) {
        if (context == null) {
            Logger.warn(TAG, "updateViewPager context is null");
            return;
        }
        // Each page's first-child container is emptied before the list is dropped. An Android view
        // that still has a parent cannot be added to another.
        for (CastPageLayout castPageLayout : mCastPageLayoutList) {
            if (castPageLayout == null) {
                continue;
            }
            if (castPageLayout.getChildCount() > 0 && castPageLayout.getChildAt(0) instanceof CellViewContainer) {
               ((CellViewContainer)castPageLayout.getChildAt(0)).removeAllViews(); 
            }
        }
        mCastPageLayoutList.clear();
        // The base version only logs, so the list stays empty unless a subclass refills it here.
        updateWorkspaceLayout(context);
        // Checked after the refill; the adapter is null after releaseResource(true).
        if (mCastViewPagerAdapter == null) {
            Logger.warn(TAG, "updateViewPager mCastViewPagerAdapter is null");
            return;
        }
        mCastViewPagerAdapter.update();
    }

    /**
     * 更新dock栏的数据
     *
     * @param context 上下文
     */
    public void updateDockLayout(Context context) {
        // Base hook that only logs; subclasses supply the dock contents.
        Logger.info(TAG, "CastWorkSpaceBaseView updateDockLayout");
    }

    /**
     * 缓存容器的gridView
     */
    public void cacheContainerView() {
        // Base hook that only logs; called last in the updateWorkspace rebuild.
        Logger.info(TAG, "CastWorkSpaceBaseView cacheContainerView");
    }

    /**
     * 重写的方法有实现
     *
     * @param context 上下文
     */
    protected void updateWorkspaceLayout(Context context) {
        // Base hook that only logs; updateViewPager expects overrides to fill the page list.
        Logger.info(TAG, "CastWorkSpaceBaseView updateWorkspaceLayout");
    }

    /**
     * 获取dock栏的cellLayout
     *
     * @return 返回dock栏cellLayout
     */
    protected Optional<CastDockLayout> getDockCellLayout() {
        if (mDockArea == null) {
            Logger.warn(TAG, "getDockCellLayout mDockArea is null");
            return Optional.empty();
        }
        // Searches only inside the dock area and yields empty when no view has that id.
        return Optional.ofNullable((CastDockLayout) mDockArea.findViewById(R.id.dock_cell_layout));
    }

    /**
     * 释放资源
     *
     * @param isClearLayout 是否清除资源
     */
    public void releaseResource(boolean isClearLayout) {
        // The adapter is updated while it is still set, before resetResourceOnDestroy nulls it.
        // With false, only children are detached and all fields keep their references.
        if (isClearLayout) {
            mCastPageLayoutList.clear();
            mCastViewPagerAdapter.update();
            removeAllViews();
            resetResourceOnDestroy();
        } else {
            removeAllViews();
        }
    }

    /**
     * Afterwards the layout updates hit their null checks and return.
     */
    private void resetResourceOnDestroy() {
        mWorkspaceLayoutInfo = null;
        mDockLayoutInfo = null;
        mCastViewPager = null;
        mCastViewPagerAdapter = null;
        mDockArea = null;
    }

    public CastViewPager getCastViewPager() {
        return mCastViewPager;
    }

    /**
     * Subclasses may override this to inflate a different dock layout.
     */
    protected int getDockCellLayoutId() {
        return R.layout.cast_dock_cell_layout;
    }

    /**
     * Subclasses may override this to inflate a different page layout.
     */
    protected int getWorkspaceCellLayoutId() {
        return R.layout.cast_workspace_cell_layout;
    }

    /**
     * Returns the live list shared with the adapter, not a copy.
     */
    public List<CastPageLayout> getPageLayoutList() {
        return mCastPageLayoutList;
    }
}
