package com.huawei.android.launcher.provider.gridoptionsprovider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BaseIconAndWidgetContainer;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DeviceProfile;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.DynamicLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Simulate the outside view of the Launcher, view tree and a set of draw methods
 */
class FakeViewRenderer {
    private static final String TAG = "FakeViewRenderer ";
    /**
     * Paint alpha for the hotseat in "R0" mode; 0 draws the hotseat fully transparent.
     */
    private static final int ALPHA_R0 = 0;
    /**
     * Paint alpha for the hotseat in the default draw path, out of 255.
     */
    private static final int ALPHA_OTHER = 10;
    private static final int LINE_TWO = 2;

    /**
     * Set only in getDesktopAndHotseatItems, and only when the workspace lays out right to left;
     * true when the default screen id is even. needChange reads it, so items must be collected
     * before icons are added.
     */
    private boolean mIsDoublePanel = false;

    private final FrameLayout mWorkspaceContainer;
    private final FrameLayout mHotseatContainer;
    private final BaseIconAndWidgetContainer mWorkspace;
    private final BaseIconAndWidgetContainer mHotseat;

    private final InsettableFrameLayout mRootView;

    private final Context mContext;

    private final DeviceProfile mDp;
    private final String mMode;

    /**
     * Left padding of the workspace container; stays 0 unless setFold2WorkSpaceHorPadding
     * overwrites it, and setWorkspaceCellDimension subtracts it twice from the width.
     */
    private int mPaddingHor;

    /**
     * Starts as workspace top padding plus status bar height; setFold2WorkSpacePadding may replace
     * it before setWorkspaceContainerPadding applies it.
     */
    private int mPaddingTop;

    private final boolean mIsDisplayPortrait;

    /**
     * Row height used for workspace cells and for centring icons in resetBubbleTextSize; on the
     * second foldable type it becomes icon size plus line space.
     */
    private int mCellHeight;

    FakeViewRenderer(Context context, DeviceProfile deviceProfile, String mode) {
        mContext = context;
        mDp = deviceProfile;
        mMode = mode;

        mRootView = (InsettableFrameLayout)LayoutInflater.from(context)
            .inflate(R.layout.fake_launcher_view, null, false);

        mRootView.setInsets(mDp.getInsets());
        // The first measure gives the inflated tree real sizes before the containers are
        // configured; renderScreenShot measures again once icons have been added.
        LauncherPreviewRenderer.measureView(mRootView, mDp.getWidthPx(), mDp.getHeightPx());

        mWorkspaceContainer = mRootView.findViewById(R.id.fake_workspace_container);
        mHotseatContainer = mRootView.findViewById(R.id.fake_hotseat_container);
        mWorkspace = mRootView.findViewById(R.id.fake_workspace);
        mHotseat = mRootView.findViewById(R.id.fake_hotseat);
        mIsDisplayPortrait = DisplayRotationListener.isPortrait();

        mPaddingHor = 0;
        mCellHeight = mDp.getCellHeightPx();
        mPaddingTop = (int)mDp.getLayoutInfo().getWorkspace().getVPaddingTop()
            + (int) CellNumCalculator.getInstance(context).getStatusBarHeight();
        // Workspace setup must come first: setFold2WorkSpacePadding rewrites mPaddingTop,
        // mCellHeight and mPaddingHor, and the container padding and cell width are computed from
        // them right after.
        setWorkspaceLayoutParams(context);
        setHotseatLayoutParams(context);
        Logger.info(TAG, String.format(Locale.ENGLISH, "workspace parameters:%s hotseat parameters:%s",
                mWorkspace, mHotseat));
    }

    /**
     * draw screenshot to canvas
     *
     * @param canvas Canvas
     */
    void renderScreenShot(Canvas canvas) {
        // add item
        List<ItemInfo> desktopItems = new ArrayList<>(8);
        List<ItemInfo> hotseatItems = new ArrayList<>(8);
        // Both lists are filled in one pass over the model items; the hotseat is filled before the
        // desktop, though each container is sized on its own.
        getDesktopAndHotseatItems(hotseatItems, desktopItems);
        addHotseatIcons(hotseatItems);
        addDesktopIcons(desktopItems);

        // measure subviews
        LauncherPreviewRenderer.measureView(mRootView, mDp.getWidthPx(), mDp.getHeightPx());

        // draw subviews
        LauncherPreviewRenderer.drawViewToCanvas(canvas, mWorkspace, mDp.getWidthPx());
        // "R0" mode draws the hotseat invisible, a landscape screen with the navigation bar on the
        // right draws it at full opacity, and every other case draws it at alpha 10.
        if ("R0".equals(mMode)) {
            Paint paint = new Paint();
            paint.setAlpha(ALPHA_R0);
            LauncherPreviewRenderer.drawViewToCanvas(canvas, mHotseat, mDp.getWidthPx(), paint);
        } else if (LauncherApplication.isNaviBarOnRightWhenLand() && !mIsDisplayPortrait) {
            LauncherPreviewRenderer.drawViewToCanvas(canvas, mHotseat, mDp.getWidthPx());
        } else {
            Paint paint = new Paint();
            paint.setAlpha(ALPHA_OTHER);
            LauncherPreviewRenderer.drawViewToCanvas(canvas, mHotseat, mDp.getWidthPx(), paint);
        }
    }

    private void setWorkspaceLayoutParams(Context context) {
        setFold2WorkSpacePadding(context);
        setWorkspaceContainerPadding(context);
        setWorkspaceCellDimension();
    }

    /**
     * Cell sizes are set before the landscape branch so that branch can override the grid to one
     * column with the dock count as rows.
     */
    private void setHotseatLayoutParams(Context context) {
        setHotseatContainerPadding(context);
        setHotseatCellDimension();
        if (mIsDisplayPortrait) {
            Logger.info(TAG, "isDispalyPortrait, hotseat in the bottom");
        } else if (LauncherApplication.isNaviBarOnRightWhenLand()) {
            // If the hotseat's params are not FrameLayout params, gravity cannot be set, so the
            // method returns and keeps the horizontal grid from setHotseatCellDimension.
            ViewGroup.LayoutParams layoutParams = mHotseat.getLayoutParams();
            if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            mHotseat.setLayoutParams(lp);
            // The dock count is used as the row count, turning the hotseat into one vertical
            // column; addHotseatIcons detects this by rows exceeding columns.
            int cellXCount = LauncherApplication.getLauncherPolicy().getDockCellNum();
            mHotseat.setMaxCellYcount(cellXCount);
            mHotseat.setMaxCellXcount(1);
        }
    }

    private void setWorkspaceCellDimension() {
        // Number of screens shown side by side; the column count is this times the per-screen cell
        // count, so two panels split the width in half again.
        int itemPerCount = 1;
        if (TwoPanelSettings.isFoldScreenDualScreenDisplay() && FoldDeviceManager.isFullDisplayMode()) {
            itemPerCount = 2;
        }
        if (FoldableState.isFoldDevice2()) {
            // On the second foldable type, preview display mode 2 shows one screen and any other
            // mode shows two. Mode -100 falls back to the device's current display mode, where 2
            // again means one screen.
            itemPerCount = FakeLayoutUtil.getPreviewDispalyMode() == 2
                    ? 1 : 2;
            if (FakeLayoutUtil.getPreviewDispalyMode() == -100
                    && FoldDeviceManager.getCurrentDisPlayMode() == 2) {
                itemPerCount = 1;
            }
        }

        int columnCount = itemPerCount * ModelWriter.getCellCountX();
        // Example: width 2200 px, padding 100, 4 cells per screen and two panels give (2200 - 200)
        // / 8 = 250 px per cell. Integer division drops any remainder.
        int cellWidth = (mDp.getWidthPx() - mPaddingHor * 2) / columnCount;
        mWorkspace.setCellDimensions(cellWidth, mCellHeight, 0, 0);
        int cellCountX = ModelWriter.getCellCountX();
        int cellCountY = ModelWriter.getCellCountY();
        mWorkspace.setMaxCellXcount(cellCountX);
        mWorkspace.setMaxCellYcount(cellCountY);
    }

    /**
     * the preview width of G mode should match the real scene
     *
     * @param context Context
     * @param layoutInfo DynamicLayoutInfo
     */
    private void setFold2WorkSpaceHorPadding(Context context, DynamicLayoutInfo layoutInfo) {
        // the column space is modified for landscape
        int columnSpace = layoutInfo.getColumnSpace();
        if (FakeLayoutUtil.getPreviewRotation() == 0) {
            Logger.info(TAG, "reset column space for G mode landscape");
            int dimenId = ModelWriter.getCellCountX() == 4 ? R.dimen.fold_device2_g_columnspace_normal_fix_4
                : R.dimen.fold_device2_g_columnspace_fix_5;
            columnSpace += context.getResources().getDimensionPixelSize(dimenId);
        }
        if (FakeLayoutUtil.getPreviewDispalyMode() == 7
            || (FakeLayoutUtil.getPreviewDispalyMode() == -100
            && FoldDeviceManager.getCurrentDisPlayMode() == 7)) {
            Logger.info(TAG, "calculate G mode preview horizontal padding");
            int workSpaceWidth = mDp.getWidthPx();
            float leftSpace = DynamicLayoutUtil.getFold2GlobalWorkSpaceConstant(context,
                ModelWriter.getCellCountX(), 0);
            // Total width of both panels' icons, each icon taking its size plus one column space.
            float rightWidth = ModelWriter.getCellCountX() * 2 * (layoutInfo.getIconSize() + columnSpace);
            // we need to take the column spacing into planning between icons
            float freeSpace = workSpaceWidth + columnSpace * 2 - leftSpace - rightWidth;
            // The free space is split in three and clamped at 0. In the example 740 / 3 = 246.67,
            // which becomes 246, and mPaddingHor is 246 - 20 / 2 = 236. When the clamp applies,
            // the result is minus half a column space.
            float paddingWidth = Math.max(freeSpace / 3.0F, 0.0F);
            mPaddingHor = (int) paddingWidth - columnSpace / 2;
        }
    }

    /**
     * calculate unfolded state workspace padding
     *
     * @param context fake context
     */
    private void setFold2WorkSpacePadding(Context context) {
        // Only the second foldable type replaces the default padding and cell height; every other
        // device keeps the constructor values.
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        LauncherLayoutInfo layoutInfo = mDp.getLayoutInfo();
        if (layoutInfo == null || context == null) {
            Logger.err(TAG, "layoutInfo or context is null");
            return;
        }
        Optional<DynamicLayoutInfo> infoOptional =
            DynamicLayoutUtil.getDynamicLayoutFakeInfo(context, layoutInfo.getConfig());
        // Prefers the fake dynamic layout built for the current config, falling back to the
        // profile's own dynamic layout info; if both are absent, all defaults stay.
        DynamicLayoutInfo layoutInfo1 = infoOptional.orElse(layoutInfo.getDynamicLayoutInfo());
        if (layoutInfo1 == null) {
            Logger.err(TAG, "info is null");
            return;
        }
        int lineSpace = DynamicLayoutUtil.getFakeLineSpace(context, layoutInfo1.getLineSpace(),
            ModelWriter.getCellCountX());
        mCellHeight = layoutInfo1.getIconSize() + lineSpace;
        // Fraction of the leftover vertical space used as top margin: 0.5 for a global full
        // display previewed in mode 7 or -100 at rotation 0, otherwise 0.4.
        float percentWidth = FoldDeviceManager.isGlobalFullDisplayMode()
            && (FakeLayoutUtil.getPreviewDispalyMode() == 7
            || FakeLayoutUtil.getPreviewDispalyMode() == -100)
            && FakeLayoutUtil.getPreviewRotation() == 0 ? 0.5F : 0.4F;
        // Outside two-panel mode a fixed dock top padding is used. In two-panel mode it is half of
        // what the dock height leaves after one dock cell width.
        float dockIconTopPadding = !FoldDeviceManager.isTwoPanels() ? DynamicLayoutUtil.getDockIconTopPadding(context)
            : (layoutInfo1.getDockHeight() - DynamicLayoutUtil.calculateDockCellWidth(context)) / 2.0F;
        final int screenHeight = mDp.getHeightPx();
        int navHeight = DynamicLayoutUtil.reCalculateBottomMargin(DynamicLayoutUtil
                .calculateRealHotSeatBottom(Launcher.getLauncher()), context);
        // The bottom navigation height only counts when the navigation bar is shown.
        int navBarMargin = DynamicLayoutUtil.isNavigationBarShown() ? navHeight : 0;
        int bubblePaddingTop = (int)CellNumCalculator.getInstance(context).getBubblePaddingTop(layoutInfo);
        // Leftover height is the screen minus the dock's visible part, the status bar less 12 dp,
        // all icon rows less the bubble top padding, and the navigation bar.
        float bottomMargin = screenHeight - (layoutInfo1.getDockHeight() - dockIconTopPadding)
            - (BaseActivity.getStatusBarHeight() - LayoutUtil.dpToPx(context, 12.0F))
            - (ModelWriter.getCellCountY() * (layoutInfo1.getIconSize() + lineSpace) - bubblePaddingTop)
            - navBarMargin;
        bottomMargin = bottomMargin * percentWidth;
        // The top padding is the status bar plus the scaled leftover, minus the bubble top padding
        // and the same 12 dp taken off the status bar above.
        mPaddingTop = BaseActivity.getStatusBarHeight() + (int) bottomMargin - bubblePaddingTop
                - (int) LayoutUtil.dpToPx(context, 12.0F);
        // Runs last because it needs the resolved dynamic layout info, and it may overwrite
        // mPaddingHor before the container padding is applied.
        setFold2WorkSpaceHorPadding(context, layoutInfo1);
    }

    private void setWorkspaceContainerPadding(Context context) {
        // Only left and top are computed; right is 0, and bottom comes from the layout info's
        // workspace bottom padding.
        mWorkspaceContainer.setPadding(mPaddingHor, mPaddingTop, 0, (int)mDp.getLayoutInfo().getWorkspace().getVPaddingBottom());
    }

    private void setHotseatContainerPadding(Context context) {
        // Equal dock horizontal padding on both sides, status bar height on top, and the workspace
        // bottom padding below.
        mHotseatContainer.setPadding((int)mDp.getLayoutInfo().getDocker().getHorizonPadding(),
            (int)CellNumCalculator.getInstance(context).getStatusBarHeight(),
            (int)mDp.getLayoutInfo().getDocker().getHorizonPadding(),
            (int)mDp.getLayoutInfo().getWorkspace().getVPaddingBottom());
    }

    private void setHotseatCellDimension() {
        // The hotseat starts as one row with the dock cell count as columns; addHotseatIcons later
        // resizes that axis to the real item count.
        int cellCountX = LauncherApplication.getLauncherPolicy().getDockCellNum();
        int cellWidth = (int)mDp.getLayoutInfo().getDocker().getCellWidth();
        int cellHeight = (int)mDp.getLayoutInfo().getDocker().getCellHeight();
        mHotseat.setCellDimensions(cellWidth, cellHeight, 0, 0);
        mHotseat.setMaxCellXcount(cellCountX);
    }

    /**
     * Picks the screen shown next to the default page. On the second foldable type, display mode 2
     * yields -1, and other modes except -100 pick the paired index. Even indices pair with the
     * next page and odd indices with the previous one, so index 4 gives page 5 and index 5 gives
     * page 4.
     */
    private long getScreenId(Workspace workspace, int curIndex) {
        long screenId = Utilities.getAnotherScreenIdByCurrentIndex(workspace, curIndex);
        if (FoldableState.isFoldDevice2()) {
            if (FakeLayoutUtil.getPreviewDispalyMode() == 2) {
                screenId = -1;
            } else if (FakeLayoutUtil.getPreviewDispalyMode() != -100) {
                screenId = curIndex % 2 == 0 ? workspace.getScreenIdByIndexAdaptRtl(curIndex + 1)
                    : workspace.getScreenIdByIndexAdaptRtl(curIndex - 1);
            }
        }
        return screenId;
    }

    private void getDesktopAndHotseatItems(List<ItemInfo> hotseatItems, List<ItemInfo> desktopItems) {
        Launcher launcher = Launcher.getLauncher();
        // Defaults used when no launcher or workspace exists: screen 0 as the default, and -1 as
        // the neighbour.
        long defaultScreenId = 0;
        long nearScreenId = -1;
        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                int currentIndex = workspace.getDefaultPageIndex();
                defaultScreenId = workspace.getScreenIdByIndexAdaptRtl(currentIndex);
                nearScreenId = getScreenId(workspace, currentIndex);
            }
        }
        if (launcher != null && launcher.getWorkspace() != null
            && RtlUtil.isLayoutRtl(launcher.getWorkspace())) {
            boolean isOtherAtMain = FakeLayoutUtil.previewNotMainDisplayMode()
                || FakeLayoutUtil.previewOtherAtMain();
            if (defaultScreenId == -1) {
                defaultScreenId = 0;
                if (isOtherAtMain) {
                    nearScreenId = 1;
                }
            } else {
                if (isOtherAtMain) {
                    nearScreenId = defaultScreenId % 2 != 0 ? defaultScreenId - 1 : defaultScreenId + 1;
                }
            }
            mIsDoublePanel = defaultScreenId % 2 == 0;
            Logger.info(TAG, "fake preview defaultScreenId:" + defaultScreenId
                + ",nearScreenId:" + nearScreenId + ",mIsDoublePanel:" + mIsDoublePanel);
        }
        List<ItemInfo> items = LauncherModel.getWorkspaceItems();
        // Items in container -101 all go to the hotseat list, in any screen. Container -100 items
        // are kept only when on the default or neighbour screen; items in other containers are
        // dropped.
        for (ItemInfo item : items) {
            if (item.getContainer() == -101L) {
                hotseatItems.add(item);
            } else if (item.getContainer() == -100L) {
                if (item.getScreenId() == defaultScreenId || item.getScreenId() == nearScreenId) {
                    desktopItems.add(item);
                }
            }
        }
    }

    /**
     * True only for a right-to-left workspace previewed outside the main display mode, on a device
     * other than the second foldable type, with an even default screen. addDesktopIcons then swaps
     * each item's screen parity.
     */
    private boolean needChange() {
        return Launcher.getLauncher() != null
                && Launcher.getLauncher().getWorkspace() != null
                && RtlUtil.isLayoutRtl(Launcher.getLauncher().getWorkspace())
                && FakeLayoutUtil.previewNotMainDisplayMode()
                && !FoldableState.isFoldDevice2() && mIsDoublePanel;
    }

    private void addHotseatIcons(List<ItemInfo> hotseatItems) {
        // Sorting fixes the slot order, since each item's cell comes from its position in the
        // sorted list.
        hotseatItems.sort(new LauncherModel.HotseatScreenCompare());
        int itemCount = hotseatItems.size();
        // Rows exceeding columns means the landscape layout made the hotseat a single column, so
        // the item count is applied to rows instead of columns.
        boolean isSideways = mHotseat.getMaxCellYcount() > mHotseat.getMaxCellXcount();
        if (isSideways) {
            mHotseat.setMaxCellYcount(itemCount);
        } else {
            mHotseat.setMaxCellXcount(itemCount);
        }
        // The bound equals the item count just set, so the loop visits every sorted item once.
        int bound = isSideways ? mHotseat.getMaxCellYcount() : mHotseat.getMaxCellXcount();
        for (int index = 0; index < bound; ++index) {
            ItemInfo item = hotseatItems.get(index);
            ShortcutInfo info = new ShortcutInfo();
            // Only shortcuts and folders with an icon get an icon and title. Any other item, or a
            // folder without an icon, is still added as a blank cell with only the intent copied.
            if (item instanceof ShortcutInfo) {
                ShortcutInfo temp = (ShortcutInfo)item;
                info.setIcon(temp.getIcon());
                info.setTitle(item.getTitle());
            } else if (item instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo)item;
                if (folderInfo.getFolderIcon() != null) {
                    info.setIcon(folderInfo.getFolderIcon().getFolderPreviewIcon());
                    info.setTitle(item.getTitle());
                }
            }
            info.mIntent = item.getIntent();
            // A vertical hotseat puts item n at cell (0, n); a horizontal one puts it at (n, 0).
            GridCellIndex cellIndex = isSideways ? new GridCellIndex(-101L,
                index, 0, index)
                : new GridCellIndex(-101L,
                index, index, 0);
            setGridInfo(info, cellIndex);
            inflateAndAddIcon(info);
        }
    }

    private void addDesktopIcons(List<ItemInfo> desktopItems) {
        // When true, each item's screen id has its lowest bit flipped so the two panels trade
        // places: 0 and 1 swap, as do 2 and 3.
        boolean isOtherToMain = needChange() ||
            FakeLayoutUtil.previewOtherAtMain();
        for (ItemInfo item : desktopItems) {
            ShortcutInfo info = new ShortcutInfo();
            if (item instanceof ShortcutInfo) {
                ShortcutInfo temp = (ShortcutInfo)item;
                info.setIcon(temp.getIcon());
                info.setTitle(item.getTitle());
            } else if (item instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo)item;
                // Folders of item type 10, or without a folder icon, keep an empty ShortcutInfo
                // but are still placed in their cell.
                if (folderInfo.getFolderIcon() != null
                        && folderInfo.getItemType() != 10) {
                    info.setIcon(folderInfo.getFolderIcon().getFolderPreviewIcon());
                    info.setTitle(folderInfo.getTitle());
                }
            } else {
                Logger.info(TAG, "not add to desktop");
            }
            // Cell position is copied from the source item; the screen id is set on the next
            // lines, before setGridInfo copies it into the shortcut.
            GridCellIndex cellIndex =
                new GridCellIndex(-100L, 0L, item.getCellX(),
                    item.getCellY());
            if (isOtherToMain) {
                cellIndex.setScreenId(item.getScreenId() ^ 1L);
            } else {
                cellIndex.setScreenId(item.getScreenId());
            }
            setGridInfo(info, cellIndex);
            inflateAndAddIcon(info);
        }
    }

    private void inflateAndAddIcon(ShortcutInfo shortcutInfo) {
        // Label style follows the display orientation captured in the constructor.
        int textStyle = mIsDisplayPortrait ? R.style.WorkspaceIcon_Portrait
            : R.style.WorkspaceIcon_Landscape;
        BubbleTextView textView = new BubbleTextView(mContext, null, textStyle);
        float iconScale = mDp.getLayoutInfo().getIcon().getIconScale();
        int iconSize = (int) (CellNumCalculator.getInstance(mContext).getIconSize(false) * iconScale);
        // The icon size request comes after applying the shortcut so the scaled size is used for
        // the icon just set.
        textView.applyFromShortcutInfo(shortcutInfo);
        textView.requestIconSizeChange(iconSize);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        setBubbleTextSizeAccordingContainer(shortcutInfo, textView);
        setBubbleTextColor(textView);
        setIconTextLines(textView);
        // Adding to a container happens last, after size, text and line settings are applied to
        // the view.
        addToScreen(textView, shortcutInfo);
    }

    private void resetBubbleTextSize(BubbleTextView textView, LauncherLayoutInfo layoutInfo) {
        // Top padding centres the icon in the row but is never smaller than the scaled extra mark
        // icon size. Example: cell 200, icon height 150 gives 25; mark 20 at scale 1.5 gives 30,
        // so 30 wins.
        int originalPaddingTop = (int) ((mCellHeight - layoutInfo.getIcon().getRealHeight()) / 2.0F);
        int paddingTop = Math
            .max(originalPaddingTop, Math.round(layoutInfo.getIcon().getExtraMarkIconSize() *
                layoutInfo.getIcon().getIconScale()));

        int paddingGap = (int) layoutInfo.getIcon().getIconToTitlePadding();
        // The icon-to-title gap is only passed to the offset calculation when the workspace has 4
        // columns; otherwise it is 0.
        if (mWorkspace.getMaxCellXcount() != 4) {
            paddingGap = 0;
        }
        // With dynamic layout on, a calculated offset is subtracted from the top padding; a zero
        // padding is left as is.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()
            && paddingTop != 0) {
            paddingTop = (int) (paddingTop -
                DynamicLayoutUtil.calPaddingTopOffset((int)layoutInfo.getIcon().getIconSize(),
                layoutInfo, paddingTop, paddingGap));
        }
        // Only the top padding changes; the other sides keep the view's existing values.
        textView.setPadding(textView.getPaddingLeft(), paddingTop,
                textView.getPaddingRight(), textView.getPaddingBottom());
    }

    private void setBubbleTextSizeAccordingContainer(ShortcutInfo shortcutInfo, BubbleTextView textView) {
        // Workspace and hotseat labels are sized by separate calculator methods. Workspace labels
        // get the padding reset only on the second foldable type in display mode 7.
        if (shortcutInfo.getContainer() == -100L) {
            CellNumCalculator.getInstance(mContext).setBubbleTextSize(textView, mDp.getLayoutInfo());
            if (FoldableState.isFoldDevice2() && FoldDeviceManager
                    .getCurrentDisPlayMode() == 7) {
                resetBubbleTextSize(textView, mDp.getLayoutInfo());
            }
        } else if (shortcutInfo.getContainer() == -101L) {
            CellNumCalculator.getInstance(mContext).setDockBubbleTextSize(textView, mDp.getLayoutInfo());
        }
        // In landscape with the navigation bar on the right, label text size is set to 0 in both
        // containers.
        if (!mIsDisplayPortrait && LauncherApplication.isNaviBarOnRightWhenLand()) {
            textView.setTextSize(0);
        }
    }

    private void setBubbleTextColor(BubbleTextView textView) {
        // Text color comes from the wallpaper manager only when the context is a Launcher with a
        // wallpaper manager; otherwise the style's color stays.
        if (mContext instanceof Launcher) {
            if (((Launcher) mContext).getLauncherWallpaperManager() != null) {
                textView.setTextViewColor(((Launcher) mContext).getLauncherWallpaperManager().getTextColor());
            }
        }
    }

    private void setGridInfo(ShortcutInfo shortcutInfo, GridCellIndex index) {
        // Every preview icon spans exactly one cell; position, container and screen come from the
        // given index.
        shortcutInfo.setCellX(index.getCellX())
            .setCellY(index.getCellY())
            .setContainer(index.getContainer())
            .setScreenId(index.getScreenId())
            .setSpanX(1)
            .setSpanY(1);
    }

    private void addToScreen(final View view, ShortcutInfo shortcutInfo) {
        ViewGroup parent;
        // The container id picks the parent grid; any value other than -101 or -100 is logged and
        // the view is dropped.
        if (shortcutInfo.getContainer() == -101L) {
            parent = mHotseat;
        } else if (shortcutInfo.getContainer() == -100L) {
            parent = mWorkspace;
        } else {
            Logger.warn(TAG, " fake workspace item container invalid!");
            return;
        }
        // Index -1 appends the view; the cell layout params carry the cell position and the 1×1
        // span from setGridInfo.
        parent.addView(view, -1, new CellLayout.LayoutParams(shortcutInfo.getCellX(),
            shortcutInfo.getCellY(), shortcutInfo.getSpanX(), shortcutInfo.getSpanY()));
    }

    private void setIconTextLines(BubbleTextView textView) {
        // Line count comes from the calculator of the active application instance, not from
        // mContext.
        CellNumCalculator calculator = CellNumCalculator
            .getInstance(LauncherApplication.getActiveInstance());
        int line = calculator.calculateOptimizeTextLines();
        if (line == LINE_TWO) {
            // Two-line labels end with an ellipsis when cut; any other result forces exactly one
            // line.
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setMaxLines(LINE_TWO);
        } else {
            textView.setLines(1);
        }
    }
}
