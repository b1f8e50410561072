/*
 * Shows an opened folder as pages in a view pager, filled from a CastFolderDataProvider.
 * updateDataSource stores the provider and the source folder view and then calls updateWorkspace.
 * updateWorkspaceLayout cuts the provider's parallel view and metadata lists into page-sized
 * slices, and addCastCellLayout turns each slice into a titled CastFolderCellLayout page. A click
 * on a page or a touch release on this view asks CastFolderController to animate the folder
 * closed, unless an animation is running. doCloseAnimationEnd then detaches the view, drops the
 * provider and unregisters the refresh callback that initViews registered.
 */
package com.huawei.android.launcher.castworkspace.component.castfolderworkspace;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.CastLauncherActivity;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.manager.BadgeUpdaterManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.AbsCastCellLayout;
import com.huawei.android.launcher.castworkspace.view.CastPageLayout;
import com.huawei.android.launcher.castworkspace.view.CastViewPagerAdapter;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceBaseView;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * cast workspace view
 */

public class CastFolderWorkspaceView extends CastWorkSpaceBaseView implements IRefreshLayout {
    private HwDotsPageIndicator mCastViewPagerIndicator;

    /**
     * While true, a touch release does not start a close; it is cleared by both animation-end
     * callbacks and by setAnimatingStatus.
     */
    private boolean mIsAnimating = false;

    /**
     * The folder view this workspace was opened from; it is passed to animateClose so the close
     * animation can target it.
     */
    private ViewGroup mSrcFolderView;

    /**
     * Set by updateDataSource and cleared in doCloseAnimationEnd, so getDataProvider returns null
     * after a close.
     */
    private CastFolderDataProvider mFolderDataProvider;

    public CastFolderWorkspaceView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CastFolderWorkspaceView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    /**
     * update Folder data source and source view
     *
     * @param srcFolderView folder view
     * @param folderDataProvider folder data provider
     */
    public void updateDataSource(ViewGroup srcFolderView, CastFolderDataProvider folderDataProvider) {
        // When either argument is null, the previously stored view and provider stay as they were
        // and nothing is rebuilt.
        if (srcFolderView == null || folderDataProvider == null) {
            Logger.warn("CastFolderWorkspace", "srcView or data provider is null");
            return;
        }
        mSrcFolderView = srcFolderView;
        mFolderDataProvider = folderDataProvider;
        updateWorkspace();
    }

    /**
     * init views
     *
     * @param context context
     */
    @Override
    protected void initViews(Context context) {
        Logger.info("CastFolderWorkspace", "init CastFolderView");
        if (context == null) {
            Logger.warn("CastFolderWorkspace", "initViews context is null");
            return;
        }
        super.initViews(context);
        mCastViewPagerIndicator = findViewById(R.id.cast_view_pager_indicator);

        // init dot setting
        Resources resources = context.getResources();
        mCastViewPagerIndicator.setDotColor(resources.getColor(R.color.cast_indicator_normal, context.getTheme()));
        mCastViewPagerIndicator.setFocusDotColor(
            resources.getColor(R.color.cast_indicator_current, context.getTheme()));
        // Binds the dots to this workspace's pager; the dots stay hidden until doOpenAnimationEnd
        // finds more than one page.
        mCastViewPagerIndicator.setViewPager(getCastViewPager());
        updateLayoutParams(CastLayoutConfig.getInstance().getFolderLayoutInfo(),
            CastLayoutConfig.getInstance().getDockLayoutInfo());
        // Registered here and unregistered in doCloseAnimationEnd, so onRefresh can reach this
        // view only while it is open.
        if (context instanceof CastLauncherActivity) {
            ((CastLauncherActivity) context).registerRefreshCallback(this);
        }
    }

    @Override
    public void updateLayoutParams(CastCellLayoutInfo layoutInfo, CastCellLayoutInfo dockLayoutInfo) {
        super.updateLayoutParams(layoutInfo, dockLayoutInfo);
        // After the base class applies the layout info, passes 1.0f to the pager adapter's
        // setDiyPageWidth, but only when the adapter is a CastViewPagerAdapter.
        Optional.ofNullable(getCastViewPager())
            .map(HwViewPager::getAdapter)
            .filter(adapter -> adapter instanceof CastViewPagerAdapter)
            .ifPresent(adapter -> ((CastViewPagerAdapter) adapter).setDiyPageWidth(1.0f));
    }

    @Override
    protected void updateWorkspaceLayout(Context context) {
        if (mWorkspaceLayoutInfo == null || mFolderDataProvider == null) {
            Logger.warn("CastFolderWorkspace", "updateWorkspaceLayout check params is null");
            return;
        }
        final int columns = mWorkspaceLayoutInfo.getCellNumX();
        final int rows = mWorkspaceLayoutInfo.getCellNumY();
        Logger.info("CastFolderWorkspace", "loadCastCellLayout " + rows + "*" + columns);

        int maxPerScreen = columns * rows;
        int appNumber = mFolderDataProvider.getFolderAppNum();
        // This guard keeps the page division below from dividing by zero.
        if (maxPerScreen <= 0) {
            Logger.err("CastFolderWorkspace", "layout info is wrong");
            return;
        }
        List<FrameLayout> appLayoutListSorted = mFolderDataProvider.getAllSortedApplicationLayoutList();
        List<CastMetaData> metaDataListSorted = mFolderDataProvider.getSortedFolderAppList();
        // The view list and the metadata list are sliced with the same indices, so both must match
        // appNumber; a provider that dropped an item view fails this check and no pages are built.
        if (appLayoutListSorted == null
            || metaDataListSorted == null
            || appLayoutListSorted.size() != appNumber
            || metaDataListSorted.size() != appNumber) {
            Logger.warn("CastFolderWorkspace", "app data is wrong");
            return;
        }
        // Example: in a 4x3 grid (12 per page) with 25 apps, toScreen = 24/12 = 2, giving the
        // slices [0,12), [12,24) and [24,25). With 0 apps, -1/12 truncates to 0, so one empty page
        // is still added.
        int toScreen = (appNumber - 1) / maxPerScreen;
        int start = 0;
        int end = 0;
        for (int i = 0; i <= toScreen; i++) {
            start = maxPerScreen * i;
            // Only the last page takes the remainder; every earlier page takes a full maxPerScreen
            // slice.
            end = i == toScreen ? appNumber : start + maxPerScreen;
            addCastCellLayout(appLayoutListSorted.subList(start, end), metaDataListSorted.subList(start, end));
        }
    }

    private void addCastCellLayout(List<FrameLayout> appLayoutList, List<CastMetaData> metaDataList) {
        Context context = this.getContext();
        if (context == null) {
            Logger.warn("CastFolderWorkspace", "addCastCellLayout context is null");
            return;
        }
        int cellLayoutId = getWorkspaceCellLayoutId();
        // If the base class cannot supply an empty page, this slice is skipped and no page is
        // added for it.
        Optional<AbsCastCellLayout> pageLayout = getEmptyCellLayout(context, cellLayoutId);
        if (!pageLayout.isPresent()) {
            return;
        }
        View pageLayoutView = pageLayout.get();
        // Only a CastFolderCellLayout page gets a title, apps and a close handler; a page of any
        // other type is dropped without being added.
        if (pageLayoutView instanceof CastFolderCellLayout) {
            CastFolderCellLayout folderCellLayout = (CastFolderCellLayout) pageLayoutView;
            // A tap on a page's empty area closes the folder in the same way as onTouchEvent, but
            // without checking mIsAnimating.
            pageLayoutView.setOnClickListener(v -> {
                BadgeUpdaterManager.getInstance().removeCastFolderWorkspaceView();
                CastFolderController.getInstance().animateClose(this, mSrcFolderView);
            });
            CellViewContainer viewContainer = folderCellLayout.getCellViewContainer();
            if (viewContainer == null) {
                Logger.err("CastFolderWorkspace", "can not get cellViewContainer");
                return;
            }
            // Mirrors the cell order when the resources are right-to-left.
            viewContainer.setInvertIfRtl(CastUtil.isRtl(context.getResources()));

            TextView titleTextView = folderCellLayout.findViewById(R.id.all_app_title);
            titleTextView.setTextColor(
                ResourcesCompat.getColor(getResources(), CastUtil.getTitleTextColor(getContext()), null));
            titleTextView.setText(mFolderDataProvider.getTitle());
            CastFolderController.getInstance().addAppToCellLayout(folderCellLayout, appLayoutList, metaDataList);
            // The page is added to the list only after it is filled, so a failure above leaves no
            // half-built page in it.
            if (getPageLayoutList() == null) {
                return;
            }
            getPageLayoutList().add(folderCellLayout);
            // Runs again for every page added; each call passes the same view.
            BadgeUpdaterManager.getInstance().setCastFolderWorkspaceView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event so that none reaches the views behind the folder; only a
        // release outside an animation starts the close.
        if (event.getAction() == MotionEvent.ACTION_UP && !mIsAnimating) {
            BadgeUpdaterManager.getInstance().removeCastFolderWorkspaceView();
            CastFolderController.getInstance().animateClose(this, mSrcFolderView);
        }
        return true;
    }

    /**
     * get all applications view
     *
     * @return a list of applications view
     */
    public List<CastBubbleTextViewLayout> getAllApplicationView() {
        List<CastPageLayout> pageLayoutList = getPageLayoutList();
        if (pageLayoutList == null) {
            return Collections.emptyList();
        }
        List<CastBubbleTextViewLayout> viewList = new ArrayList<>();
        // Collects the CastBubbleTextViewLayout children of every page, in page order.
        pageLayoutList.forEach(pageLayout -> viewList.addAll(getPageApplicationView(pageLayout)));
        return viewList;
    }

    private List<CastBubbleTextViewLayout> getPageApplicationView(AbsCastCellLayout pageLayout) {
        if (pageLayout == null) {
            return Collections.emptyList();
        }
        Collection<View> allChildrenView = pageLayout.getAllChildrenView();
        if (allChildrenView == null) {
            return Collections.emptyList();
        }
        return allChildrenView.stream()
            .filter(view -> view instanceof CastBubbleTextViewLayout)
            .map(view -> (CastBubbleTextViewLayout) view)
            .collect(Collectors.toList());
    }

    /**
     * doCloseAnimationEnd end
     */
    public void doCloseAnimationEnd() {
        mIsAnimating = false;
        // After this, updateWorkspaceLayout exits early until updateDataSource supplies a new
        // provider.
        mFolderDataProvider = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (getContext() instanceof CastLauncherActivity) {
            ((CastLauncherActivity) getContext()).unregisterRefreshCallback(this);
        }
        releaseResource(false);
    }

    /**
     * doOpenAnimationEnd end
     */
    public void doOpenAnimationEnd() {
        mIsAnimating = false;
        // The dots are shown only when the folder spans two or more pages.
        if (getPageLayoutList().size() > 1) {
            mCastViewPagerIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * folder closed reset indicator
     */
    public void doCloseIndicator() {
        mCastViewPagerIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void onRefresh() {
        // execute close animation
        CastFolderController.getInstance().animateClose(this);
        doCloseAnimationEnd();
    }

    public CastFolderDataProvider getDataProvider() {
        return mFolderDataProvider;
    }

    @Override
    protected int getWorkspaceCellLayoutId() {
        return R.layout.cast_folder_cell_layout;
    }

    public void setAnimatingStatus(boolean status) {
        mIsAnimating = status;
    }
}
