/*
 * Drives the opening and closing animations of the cast folder workspace over the launcher
 * workspace, through a lazily created singleton. animateOpen records the folder card's screen
 * position and decides whether the card sits in the dock. It then picks the dock or the workspace
 * cell layout under the card, places the pager, dots and blur there, and starts the popup, dock
 * fade and optional workspace slide. The close overloads read the workspace, position and dock
 * flag that the open saved, so a close only acts after an open. releaseResource then clears that
 * state and drops the singleton.
 */
package com.huawei.android.launcher.castworkspace.component.castfolderworkspace;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.folderanim.FadeInOutAnimation;
import com.huawei.android.launcher.castworkspace.component.folderanim.PopupFolderAnimation;
import com.huawei.android.launcher.castworkspace.component.folderanim.TranslationAnimation;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.manager.BadgeUpdaterManager;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.AbsCastCellLayout;
import com.huawei.android.launcher.castworkspace.view.CastViewPager;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import huawei.android.widget.ImageView;

import java.util.List;

/**
 * 文件夹动画控制类
 *
 */
public class CastFolderController {
    /**
     * Workspace passed to the last animateOpen; the close methods do nothing while it is null, and
     * releaseResource clears it.
     */
    private CastWorkSpaceContainerView mWorkspace;
    /**
     * Screen position of the folder card at open time, reused as the end point of the closing
     * popup animation.
     */
    private int[] mSaveLocationData = {0, 0};

    /**
     * True when the card's x lies left of the dock's right edge; it selects the dock background
     * for the pager, the workspace slide, and hiding the separate blur image.
     */
    private boolean mIsInDock = false;

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unsynchronized first check.
     */
    private static volatile CastFolderController sInstance;

    /**
     * 单例
     *
     * @return Instance
     */
    public static CastFolderController getInstance() {
        // Double-checked creation; because releaseResource resets sInstance, a call after a close
        // builds a fresh controller with default state.
        if (sInstance == null) {
            synchronized (CastFolderController.class) {
                if (sInstance == null) {
                    sInstance = new CastFolderController();
                }
            }
        }
        return sInstance;
    }

    /**
     * 向云桌面文件夹添加一系列应用
     *
     * @param castFolderWorkspace 云桌面文件夹布局
     * @param bubbleTextViewList 图标
     * @param metaDataList 应用数据
     */
    public void addAppToCellLayout(AbsCastCellLayout castFolderWorkspace, List<FrameLayout> bubbleTextViewList,
        List<CastMetaData> metaDataList) {
        // Only CastFolderCellLayout targets are accepted, and an empty list of either kind adds
        // nothing.
        if (!(castFolderWorkspace instanceof CastFolderCellLayout)) {
            Logger.warn("CastFolderController", "[addAppToCellLayout] cellLayout is not CastFolderCellLayout");
            return;
        }
        if (CollectionUtil.isListEmpty(bubbleTextViewList) || CollectionUtil.isListEmpty(metaDataList)) {
            Logger.warn("CastFolderController", "[addAppToCellLayout] bubbleTextViewList or metaDataList is empty.");
            return;
        }

        // Icons and metadata are paired by index up to the shorter list, so with 5 icons and 3
        // entries only the first 3 icons are placed.
        int minSize = Math.min(bubbleTextViewList.size(), metaDataList.size());
        for (int index = 0; index < minSize; index++) {
            FrameLayout itemIcon = bubbleTextViewList.get(index);
            // Haptic feedback is turned off even on icons whose metadata is null and which are
            // then skipped.
            itemIcon.setHapticFeedbackEnabled(false);
            CastMetaData metaData = metaDataList.get(index);
            if (metaData == null) {
                Logger.warn("CastFolderController", "[addAppToCellLayout] metadata is null. index: " + index);
                continue;
            }
            // Cell position and span come from the metadata; the list index and cellY are passed
            // alongside them.
            CellLayoutParams cellLayoutParams = new CellLayoutParams(metaData.getCellX(), metaData.getCellY(),
                metaData.getSpanX(), metaData.getSpanY());
            castFolderWorkspace.addViewToCellLayout(itemIcon, index, metaData.getCellY(), cellLayoutParams, true);
        }
    }

    /**
     * 云桌面文件夹打开
     *
     * @param folderView srcFolderView
     * @param startView folderIcon
     * @param workspace 工作区域
     */
    public void animateOpen(CastFolderWorkspaceView folderView, ViewGroup startView,
        CastWorkSpaceContainerView workspace) {
        if (folderView == null || startView == null || workspace == null) {
            Logger.info("CastFolderController", "[animateOpen] folderAppView or startView or workspaceView is null");
            return;
        }
        CastCellLayoutInfo workspaceCellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        CastCellLayoutInfo dockCellLayoutInfo = CastLayoutConfig.getInstance().getDockLayoutInfo();
        if (workspaceCellLayoutInfo == null || dockCellLayoutInfo == null) {
            Logger.warn("CastFolderController", "animateOpen: workspaceLayoutInfo or dockLayoutInfo is null.");
            return;
        }
        // Badge registration and refresh run before the folder view is attached to the workspace.
        showInformIcon(folderView);
        mWorkspace = workspace;
        workspace.addView(folderView);

        CastViewPager castViewPager = folderView.getCastViewPager();
        CastViewPager workspaceViewPager = mWorkspace.getCastViewPager();
        FrameLayout dock = mWorkspace.findViewById(R.id.dock_area);
        if (castViewPager == null || workspaceViewPager == null || dock == null) {
            Logger.err("CastFolderController", "cannot get folder viewpager or workspace viewpager or dock");
            return;
        }

        int[] startLocation = new int[2];
        // These are screen coordinates of the card, and x is compared with the dock width plus its
        // left margin: with a dock 200 wide and a margin of 24, a card at x 180 counts as in the
        // dock and a card at x 300 does not.
        startView.getLocationOnScreen(startLocation);
        mSaveLocationData = startLocation;
        // mIsInDock is only ever set to true here; it becomes false again only in the close
        // methods and releaseResource.
        if (mSaveLocationData[0] < dockCellLayoutInfo.getWidth() + dockCellLayoutInfo.getMarginLeft()) {
            mIsInDock = true;
        }

        // The target area is either the dock itself or the workspace cell layout found at the
        // card's x; without one the open stops here.
        View realLayout = getRealLayout(dock, castViewPager, workspaceViewPager, mSaveLocationData);
        if (realLayout == null) {
            Logger.err("CastFolderController", "cannot get realLayout");
            return;
        }
        int[] nullFolderLocation = new int[2];
        realLayout.getLocationOnScreen(nullFolderLocation);
        // Only x is corrected, for a target layout that would run past the workspace's right edge;
        // y stays as measured.
        nullFolderLocation[0] =
            transLeft(nullFolderLocation[0], workspaceViewPager, workspaceCellLayoutInfo, realLayout);

        adjustFolderWorkspace(folderView, nullFolderLocation, realLayout, castViewPager);

        // The popup runs from the card to the corrected target position and is given the folder
        // view's doOpenAnimationEnd as its end callback.
        PopupFolderAnimation folderAnimation =
            new PopupFolderAnimation(folderView, startView, nullFolderLocation, folderView::doOpenAnimationEnd, true);

        doAnimation(workspaceCellLayoutInfo, dockCellLayoutInfo, workspaceViewPager, dock, folderAnimation);
    }

    /**
     * Returns the view that the opened folder will cover. In the dock case it also gives the
     * folder pager a background: the workspace blur bitmap, tinted when the sink supports
     * wallpaper blur, or a fallback drawable when no blur bitmap exists.
     */
    private View getRealLayout(FrameLayout dock, CastViewPager folderViewPager, CastViewPager workspaceViewPager,
        int[] blankFolderLocation) {
        View tempRealLayout;
        if (mIsInDock) {
            tempRealLayout = dock;
            Bitmap blurBitmap = mWorkspace.getWorkspaceBlurBitmap();
            if (blurBitmap == null) {
                folderViewPager.setBackground(ResourcesCompat.getDrawable(mWorkspace.getResources(),
                    R.drawable.cast_folder_work_cell, null));
            } else {
                BitmapDrawable drawable = new BitmapDrawable(mWorkspace.getResources(), blurBitmap);
                if (CastUtil.isSinkSupportWallpaperBlur()) {
                    drawable.setColorFilter(getColorFilter(folderViewPager.getResources()));
                }
                folderViewPager.setBackground(drawable);
            }
        } else {
            // The workspace pager looks up the cell layout under the given screen x, and an empty
            // result becomes null.
            tempRealLayout = workspaceViewPager.getCellLayout(blankFolderLocation[0]).orElse(null);
        }
        return tempRealLayout;
    }

    /**
     * SRC_ATOP paints the day or night colour only over the bitmap's opaque pixels and keeps its
     * transparency.
     */
    private PorterDuffColorFilter getColorFilter(Resources resources) {
        int resId = getColorFilterResId();
        return new PorterDuffColorFilter(ResourcesCompat.getColor(resources, resId, null),
            PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Night mode is read each time a filter is built, so the tint follows the mode in effect at
     * open time.
     */
    private int getColorFilterResId() {
        boolean isNightMode = SuperLauncherUiModeManager.getInstance().isNightMode();
        return isNightMode
            ? R.color.cast_folder_page_layout_background_dark
            : R.color.cast_folder_page_layout_background_light;
    }

    /**
     * The folder is registered with the badge manager and its icon badges are refreshed only when
     * the first page is a CastFolderCellLayout; otherwise badges are left untouched.
     */
    private void showInformIcon(CastFolderWorkspaceView folderView) {
        if (folderView.getPageLayoutList() == null || folderView.getPageLayoutList().isEmpty()) {
            Logger.warn("CastFolderController", "page layout list is null");
            return;
        }

        View pageLayout = folderView.getPageLayoutList().get(0);
        if (!(pageLayout instanceof CastFolderCellLayout )) {
            Logger.warn("CastFolderController", "page layout is invalid");
            return;
        }
        CastFolderCellLayout folderCellLayout = (CastFolderCellLayout) pageLayout;
        if (folderCellLayout == null) {
            Logger.warn("CastFolderController", "cannot get folder layout");
            return;
        }
        BadgeUpdaterManager.getInstance().setCastFolderWorkspaceView(folderView);
        BadgeUpdaterManager.getInstance().refreshFolderWorkspaceIcon();
    }

    /**
     * Keeps the measured left edge if the layout, less a 2 pixel tolerance, ends left of the
     * workspace's right edge. Otherwise it pages the workspace forward and moves the edge: to the
     * right edge minus the layout width if the layout is the pager's last child, or else one
     * layout width plus the width gap further left. For left 1000, width 600 and right 1500, 1598
     * is not below 1500, so a last child gives 900; any other child with a gap of 20 gives 380.
     */
    private int transLeft(int nullFolderLeft, CastViewPager workspaceViewPager, CastCellLayoutInfo workspaceLayoutInfo,
        View celllayout) {
        if ((nullFolderLeft + celllayout.getWidth() - 2) < mWorkspace.getRight()) {
            return nullFolderLeft;
        }
        workspaceViewPager.nextPage(true);
        if (workspaceViewPager.getChildAt(workspaceViewPager.getChildCount() - 1) == celllayout) {
            nullFolderLeft = mWorkspace.getRight() - celllayout.getWidth();
        } else {
            nullFolderLeft = nullFolderLeft - celllayout.getWidth() - workspaceLayoutInfo.getLayoutWidthGap();
        }

        return nullFolderLeft;
    }

    /**
     * In the dock case the workspace pager slide is handed to the popup animation before it
     * starts; the dock fade and the child alpha change are started separately afterwards.
     */
    private void doAnimation(CastCellLayoutInfo workspaceLayoutInfo, CastCellLayoutInfo dockLayoutInfo,
        CastViewPager vpWorkspace, FrameLayout dock, PopupFolderAnimation folderAnimation) {
        if (mIsInDock) {
            // Slide start offset is the workspace width plus the gap between layouts, minus the
            // workspace left margin, plus the dock left margin; for 1200, 40, 60 and 20 that is
            // 1200.
            float transXStart = workspaceLayoutInfo.getWidth() + workspaceLayoutInfo.getLayoutWidthGap()
                - workspaceLayoutInfo.getMarginLeft() + dockLayoutInfo.getMarginLeft();
            TranslationAnimation translationAnimation = new TranslationAnimation(vpWorkspace, transXStart);
            folderAnimation.addAnimation(translationAnimation.getAnim());
        }

        folderAnimation.startAnimation();

        FadeInOutAnimation dockFadeInOutAnimation = new FadeInOutAnimation(dock, true, false);
        dockFadeInOutAnimation.startAnimation();

        // The close methods make the matching call with false.
        vpWorkspace.changeChildAlpha(true);
    }

    /**
     * Sizes the folder pager to the workspace layout dimensions and moves the page dots to the
     * target x with the same width. Off the dock, it also places the blur image exactly over the
     * target layout and fades it in.
     */
    private void adjustFolderWorkspace(CastFolderWorkspaceView folderWorkspaceView, int[] nullFolderLocation,
        View realLayout, CastViewPager folderViewPager) {
        BasicCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (cellLayoutInfo == null) {
            Logger.warn("CastFolderController", "adjustFolderWorkspace: workspaceLayoutInfo is null.");
            return;
        }
        // The target's size is captured before any layout params change, for sizing the blur image
        // below.
        int[] folderCellSize = {realLayout.getWidth(), realLayout.getHeight()};
        ViewGroup.LayoutParams layoutParams = folderViewPager.getLayoutParams();
        layoutParams.width = (int) cellLayoutInfo.getWidth();
        layoutParams.height = (int) cellLayoutInfo.getHeight();
        folderViewPager.setLayoutParams(layoutParams);

        View dotsLocation = folderWorkspaceView.findViewById(R.id.dots_location);
        if (dotsLocation == null) {
            Logger.warn("CastFolderController", "cannot get dots Location");
            return;
        }
        dotsLocation.setX(nullFolderLocation[0]);
        ViewGroup.LayoutParams params2 = dotsLocation.getLayoutParams();
        params2.width = (int) cellLayoutInfo.getWidth();
        dotsLocation.setLayoutParams(params2);

        ImageView imageView = mWorkspace.findViewById(R.id.cast_folder_workspace_blur_background);

        // 文件夹在dock边缘的时候，直接使用dock模糊原图，不用再做动画
        if (mIsInDock) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // With no blur bitmap the fallback drawable becomes the background; with one, the bitmap
        // becomes the image content, tinted when the sink supports wallpaper blur.
        Bitmap bitmap = mWorkspace.getWorkspaceBlurBitmap();
        if (bitmap == null) {
            imageView.setBackground(ResourcesCompat.getDrawable(mWorkspace.getResources(),
                R.drawable.cast_folder_work_cell, null));
        } else {
            if (CastUtil.isSinkSupportWallpaperBlur()) {
                imageView.setColorFilter(getColorFilter(mWorkspace.getResources()));
            }
            imageView.setImageBitmap(bitmap);
        }
        realLayout.setDrawingCacheEnabled(false);
        imageView.setVisibility(View.VISIBLE);
        imageView.getLayoutParams().width = folderCellSize[0];
        imageView.getLayoutParams().height = folderCellSize[1];
        // The target layout's screen coordinates are used directly as the image position.
        imageView.setX(nullFolderLocation[0]);
        imageView.setY(nullFolderLocation[1]);

        FadeInOutAnimation blurFadeInOutAnimation = new FadeInOutAnimation(imageView, true, true);
        blurFadeInOutAnimation.startAnimation();

        folderWorkspaceView.setAnimatingStatus(true);
    }

    /**
     * 关闭云桌面文件夹
     *
     * @param folderView folderView
     * @param endView srcFolder
     */
    public void animateClose(CastFolderWorkspaceView folderView, ViewGroup endView) {
        // Needs the workspace saved by animateOpen; after a close, or before any open, it returns
        // at once.
        if (folderView == null || endView == null || mWorkspace == null) {
            Logger.warn("CastFolderController",
                "animateClose: folderWorkspace or srcFolderView or workspace is null.");
            return;
        }
        CastViewPager castViewPager = mWorkspace.getCastViewPager();
        FrameLayout dock = mWorkspace.findViewById(R.id.dock_area);
        if (castViewPager == null || dock == null) {
            Logger.err("CastFolderController", "cannot get workspace viewpager or dock");
            return;
        }

        // Reverses the open: the dock fades with the opposite first flag, the workspace pager gets
        // changeChildAlpha(false), and in dock mode a slide returns the pager to offset 0.
        FadeInOutAnimation dockFadeInOutAnimation = new FadeInOutAnimation(dock, false, false);
        dockFadeInOutAnimation.startAnimation();
        castViewPager.changeChildAlpha(false);

        if (mIsInDock) {
            mIsInDock = false;
            TranslationAnimation translationAnimation = new TranslationAnimation(castViewPager, 0);
            translationAnimation.startAnimation();
        }

        ImageView imageView = mWorkspace.findViewById(R.id.cast_folder_workspace_blur_background);
        if (imageView == null) {
            Logger.warn("CastFolderController", "cannot get image background");
            return;
        }
        FadeInOutAnimation blurFadeInOutAnimation = new FadeInOutAnimation(imageView, false, true);
        blurFadeInOutAnimation.startAnimation();

        // The popup runs back to the saved card position; it receives the array itself, so
        // clearing the field in releaseResource afterwards leaves the array it holds untouched.
        PopupFolderAnimation popupFolderAnimation =
            new PopupFolderAnimation(folderView, endView, mSaveLocationData, folderView::doCloseAnimationEnd,
                false);
        folderView.setAnimatingStatus(true);
        folderView.doCloseIndicator();
        popupFolderAnimation.startAnimation();

        // State is released as soon as the animations start, not when they end; the folder view
        // finishes through its doCloseAnimationEnd callback.
        releaseResource();
    }

    /**
     * 关闭云桌面文件夹
     *
     * @param folderView folderView
     */
    public void animateClose(CastFolderWorkspaceView folderView) {
        // Closes without animating the folder. It still fades the dock and slides the pager back,
        // but it hides the blur image by setting alpha 0 and the folder view by making it GONE at
        // once.
        if (folderView == null || mWorkspace == null) {
            Logger.warn("CastFolderController", "animateClose: folderWorkspace or workspace is null.");
            return;
        }
        CastViewPager castViewPager = mWorkspace.getCastViewPager();
        FrameLayout dock = mWorkspace.findViewById(R.id.dock_area);
        if (castViewPager == null || dock == null) {
            Logger.err("CastFolderController", "cannot get workspace viewpager or dock");
            return;
        }

        FadeInOutAnimation dockFadeInOutAnimation = new FadeInOutAnimation(dock, false, false);
        dockFadeInOutAnimation.startAnimation();
        castViewPager.changeChildAlpha(false);

        if (mIsInDock) {
            mIsInDock = false;
            TranslationAnimation translationAnimation = new TranslationAnimation(castViewPager, 0);
            translationAnimation.startAnimation();
        }

        ImageView imageView = mWorkspace.findViewById(R.id.cast_folder_workspace_blur_background);
        if (imageView == null) {
            Logger.warn("CastFolderController", "cannot get image background");
            return;
        }
        imageView.setAlpha(0f);
        folderView.setVisibility(View.GONE);

        releaseResource();
    }

    /**
     * 处理关闭文件夹的资源释放
     */
    public void releaseResource() {
        // Resets all shared state and drops the singleton, so the next getInstance returns a new
        // controller; an animateClose after this returns early because the new instance has no
        // workspace.
        mIsInDock = false;
        mWorkspace = null;
        mSaveLocationData = null;
        sInstance = null;
    }
}
