/*
 * Lays out and refreshes the launcher dock. The dock is a single row of cells in portrait and a
 * single column in landscape, with the cell count taken from the launcher policy. init records the
 * launcher, the hotseat and the orientation, and setup adjusts the hotseat's own view;
 * onFinishInflateImpl then finds the inner CellLayout and gives it a first layout pass.
 * setInsetsImpl and relayoutHotseat re-read orientation or sizes and redo the grid, size, padding
 * and icons. During an icon relayout, items whose stored cell lies off the dock line are mirrored
 * back onto it and written to the database; the shared mIsViewDiffFromData flag switches this on
 * only for that pass.
 */
package com.huawei.android.launcher.hotseat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FocusHelper;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.controller.HotseatCellVc;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NormalHotseatImpl implements HotseatImpl, View.OnKeyListener {
    private static final String TAG = "Hotseat ";

    protected Launcher mLauncher;

    protected Hotseat mHotseat;

    protected CellLayout mContent;

    /**
     * Columns of the dock grid; equals the policy dock cell count in portrait and 1 in landscape
     * once setHotseatGrid has run.
     */
    private int mCellCountX;

    /**
     * Rows of the dock grid; equals the policy dock cell count in landscape and 1 in portrait once
     * setHotseatGrid has run.
     */
    private int mCellCountY;

    private boolean mIsLandscape;

    /**
     * True only while relayoutHotseatIcon runs and at least one child sits off the dock line;
     * relayoutChild reads it to decide whether to sync cell data.
     */
    private boolean mIsViewDiffFromData;

    /**
     * Flag kept for callers through isResetDockLayout and setResetDockLayout; it is cleared at the
     * end of onFinishInflateImpl.
     */
    private boolean mIsResetDockLayout;

    /**
     * Prepares the hotseat view but does not set mLauncher, which comes only from init. In
     * portrait the height is scaled by the dpi ratio, for example 200 px at scale 1.1 becomes 220
     * px; in landscape, or with a null launcher, the height is written back unchanged.
     */
    @Override
    public void setup(Launcher launcher, Hotseat hotseat) {
        if (hotseat == null) {
            return;
        }
        ViewGroup.LayoutParams lp = hotseat.getLayoutParams();
        if (launcher != null && !launcher.isLand()) {
            lp.height = (int) (lp.height * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        }
        hotseat.setLayoutParams(lp);
        hotseat.setOnKeyListener(this);
        hotseat.setBackgroundResource(R.drawable.hotseat_bg_panel);
        hotseat.setVisibility(View.VISIBLE);

        mHotseat = hotseat;
    }

    /**
     * Hands every key event on the hotseat to the shared focus helper, which decides dock focus
     * movement.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return FocusHelper.handleHotseatButtonKeyEvent(v, keyCode, event);
    }

    /**
     * Recomputes the cell counts with the orientation already stored, without re-reading it, and
     * pushes them to the CellLayout.
     */
    @Override
    public void confirmDockGridSize() {
        setHotseatGrid();
        mContent.setGridSize(mCellCountX, mCellCountY, true);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "confirmDockGridSize mCellCountX:%d, mCellCountY:%d", mCellCountX, mCellCountY));
    }

    /**
     * Needs mLauncher from init, because doInit casts it to Launcher and the relayout reads its
     * device profile.
     */
    @Override
    public void setInsetsImpl(Rect insets) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "setInsets:%s, mCellCountX:%d", insets, mCellCountX));
        InsettableFrameLayout.dispatchInsets(mHotseat, insets);

        // The layout must change when insets is update
        doInit(mLauncher);

        // Re-layout hotseat
        relayoutHotseat(true);
        relayoutHotseatIcon();
    }

    @Override
    public void onMeasureImpl(int widthMeasureSpec, int heightMeasureSpec) {

    }

    /**
     * Counts set earlier through setCellCount that exceed the dock maximum fall back to the
     * default dock icon count. mHotseat must already be set by init or setup.
     */
    @Override
    public void onFinishInflateImpl() {
        if (LauncherApplication.getDockMaxIconNum() < mCellCountX) {
            mCellCountX = LauncherApplication.getDockDefaultIconNum();
        }
        if (LauncherApplication.getDockMaxIconNum() < mCellCountY) {
            mCellCountY = LauncherApplication.getDockDefaultIconNum();
        }
        mContent = mHotseat.findViewById(R.id.layout);
        mContent.setIsHotseat(true);
        mContent.setViewController(new HotseatCellVc(mContent));
        mContent.setClickable(true);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "onFinishInflate mCellCountX:%d, max num:%d, default num:%d", mCellCountX,
            LauncherApplication.getDockMaxIconNum(), LauncherApplication.getDockDefaultIconNum()));
        // A non-forced pass: the dock cells are not rebuilt, and the hotseat size changes only on
        // foldable devices.
        relayoutHotseat(false);
        mIsResetDockLayout = false;
    }

    /**
     * The context must be a Launcher, since doInit casts it. doInit runs before the fields are
     * assigned, so it reads orientation from the context itself.
     */
    @Override
    public void init(Context context, Hotseat hotseat) {
        if (context == null || hotseat == null) {
            Logger.warn(TAG, "Init with null param.");
            return;
        }
        doInit(context);
        mLauncher = Launcher.getLauncher(context);
        mHotseat = hotseat;
    }

    @Override
    public int getHotSeatCellCount() {
        // In landscape the cells are stacked vertically, so the row count holds the usable number
        // of slots.
        return mIsLandscape ? mCellCountY : mCellCountX;
    }

    @Override
    public CellLayout getLayout() {
        return mContent;
    }

    @Override
    public int getLayoutChildCount() {
        return mContent.getShortcutsAndWidgets().getChildCount();
    }

    /**
     * removeAllViewsInLayout drops the children without requesting a layout pass; the caller is
     * expected to trigger one.
     */
    @Override
    public void resetLayout() {
        mContent.removeAllViewsInLayout();
    }

    /**
     * Landscape order counts from the bottom of the column: with 5 rows, y 4 gives order 0 and y 0
     * gives order 4. Portrait order is the column.
     */
    @Override
    public int getOrderInHotseat(int x, int y) {
        return (mIsLandscape) ? (mCellCountY - 1 - y) : x;
    }

    /**
     * In landscape every dock item sits in column 0.
     */
    @Override
    public int indexToCellX(int index) {
        return (mIsLandscape) ? 0 : index;
    }

    /**
     * Reverse of getOrderInHotseat in landscape: with 5 rows, index 0 maps to y 4 and index 4 maps
     * to y 0; portrait always uses row 0.
     */
    @Override
    public int indexToCellY(int index) {
        return (mIsLandscape) ? (mCellCountY - 1 - index) : 0;
    }

    /**
     * Needs mLauncher from init. The animation is attached before the visibility change so that it
     * plays on that change.
     */
    @Override
    public void notifyVisibilityChange(boolean isVisible) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "NormalHotseatImpl notifyVisibilityChange : %b", isVisible));
        View hotseat = mLauncher.getHotseat();
        if (hotseat == null) {
            Logger.warn(TAG, "Null hotseat when notify visibility.");
            return;
        }

        // Add slide animation
        if (isVisible) {
            // Landscape slides horizontally over the view width, coming in from the side; portrait
            // slides vertically over the height.
            if (mLauncher.isLand()) {
                hotseat.setAnimation(AnimationHelper.getSlideLeftAnimation(hotseat.getWidth()));
                hotseat.setVisibility(View.VISIBLE);
            } else {
                hotseat.setAnimation(AnimationHelper.getSlideUpAnimation(hotseat.getHeight()));
                hotseat.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding runs the opposite slide and sets GONE, so the dock also gives up its layout
            // space.
            if (mLauncher.isLand()) {
                hotseat.setAnimation(AnimationHelper.getSlideRightAnimation(hotseat.getWidth()));
                hotseat.setVisibility(View.GONE);
            } else {
                hotseat.setAnimation(AnimationHelper.getSlideDownAnimation(hotseat.getHeight()));
                hotseat.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLayoutImpl(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Sets the counts without touching the CellLayout; they take effect on the next grid push, and
     * onFinishInflateImpl may clamp them.
     */
    @Override
    public void setCellCount(int cellCountX, int cellCountY) {
        this.mCellCountX = cellCountX;
        this.mCellCountY = cellCountY;
    }

    @Override
    public boolean isResetDockLayout() {
        return mIsResetDockLayout;
    }

    @Override
    public void setResetDockLayout(boolean isResetDockLayout) {
        this.mIsResetDockLayout = isResetDockLayout;
    }

    /**
     * Resets the sync flag and recomputes the grid so that counts and orientation always match one
     * another.
     */
    private void doInit(Context context) {
        mIsLandscape = ((Launcher) context).isLand();
        mIsViewDiffFromData = false;
        setHotseatGrid();
    }

    /**
     * Skips the work until both the CellLayout from inflation and the launcher from init exist.
     */
    @Override
    public void relayoutHotseat() {
        if (mContent == null || mLauncher == null) {
            return;
        }
        relayoutHotseat(true);
        relayoutHotseatIcon();
    }

    /**
     * Order matters: the grid size must be set before makeDockCellsForView builds the slots, and
     * padding and cell sizes come last so the CellLayout recomputes its dimensions after
     * measuring.
     */
    private void relayoutHotseat(boolean forceReset) {
        mContent.initConfig(mHotseat.getContext());
        mContent.setGridSize(mCellCountX, mCellCountY, true);
        if (forceReset) {
            mContent.makeDockCellsForView(getHotSeatCellCount(), true, mIsLandscape);
        }
        updateSize(forceReset);
        setPadding();
        mContent.setNeedUpdateCellDimensAfterMeasure();
    }

    /**
     * Returns early when init has not supplied the launcher, since icon reloads need its icon
     * cache.
     */
    private void relayoutHotseatIcon() {
        if (mLauncher == null) {
            return;
        }
        ShortcutAndWidgetContainer layout = mContent.getShortcutsAndWidgets();
        // If a child's position differs from its data, sync the child's cell data
        mIsViewDiffFromData = checkIfViewDiffFromData(layout);
        // Both lists are filled by relayoutChild and are not read afterwards in this method.
        List<BubbleTextView> relayoutTextViews = new ArrayList<>(32);
        List<FolderIcon> relayoutFolderIcons = new ArrayList<>(16);
        relayoutChild(
            layout, relayoutTextViews, relayoutFolderIcons, mLauncher.isUiModeChanged());
        // Cleared again so that a later direct call to the public relayoutChild does not rewrite
        // cell data.
        mIsViewDiffFromData = false;
        // Layouts are requested from the inner container outward so the new icon sizes and cell
        // sizes show on the next frame.
        layout.requestLayout();
        mContent.releaseBlurOuterRings();
        mContent.requestLayout();
        mHotseat.requestLayout();
    }

    /**
     * Works through every child of the container, skipping null ones. If the sync flag is set,
     * each child's cell data is first mirrored onto the dock line. Folders and app icons each get
     * their own resize and badge refresh and are added to the matching list; any other child is
     * only logged. Every non-null child then gets a layout request.
     */
    public void relayoutChild(ShortcutAndWidgetContainer layout,
        List<BubbleTextView> relayoutTextViews, List<FolderIcon> relayoutFolderIcons, boolean isUiModeChanged) {
        // Tag of each child must be an ItemInfo when syncing, since it is cast without a check.
        CellNumCalculator cnc = CellNumCalculator.getInstance(mHotseat.getContext());
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Null child in hotseat. index:%d", i));
                continue;
            }

            if (mIsViewDiffFromData) {
                syncCellData((ItemInfo) child.getTag(), child, getHotSeatCellCount());
            }

            // Icon size is taken from the calculator in dock mode, which the true argument passes.
            int iconSize = (int) cnc.getIconSize(true);
            if (child instanceof FolderIcon) {
                FolderIcon folder = (FolderIcon) child;
                relayoutFolderIcons.add(folder);
                folder.relayoutFolder(isUiModeChanged);
                // badgenumber
                folder.reloadChildBadgeBitmap();
                cnc.setDockBubbleTextSize(folder);
                // Folders pass 1 where app icons pass 0 to the shared text-property call.
                IconUtil.custUnifyTextViewProp(folder.mFolderName, 1, -101L);
            } else if (child instanceof BubbleTextView) {
                BubbleTextView appIcon = (BubbleTextView) child;
                relayoutTextViews.add(appIcon);
                relayoutAppIcon(cnc, appIcon, iconSize);

                appIcon.reloadBadgeBitmap();
            } else {
                Logger.dbg(TAG, String.format(Locale.ENGLISH,
                    "Unknow child in hotseat. Child:%s", child));
            }

            child.requestLayout();
        }
    }

    /**
     * Applies the new icon size first, then lets dynamic icons redraw their live content.
     */
    private void relayoutAppIcon(CellNumCalculator cnc, BubbleTextView appIcon, int iconSize) {
        if (cnc == null || appIcon == null) {
            return;
        }
        appIcon.requestIconSizeChange(iconSize);
        if (appIcon instanceof DynamicIcon) {
            ((DynamicIcon) appIcon).callUpdateIcon();
        }
        ShortcutInfo info = appIcon.getInfo();
        // When only the UI mode changed, the cached bitmap is kept, except for combination
        // shortcuts, which are always reloaded from the icon cache.
        if (!mLauncher.isOnlyUiModeChanged() || (info instanceof CombinationShortcutInfo)) {
            appIcon.reloadIcon(
                ((LauncherApplication)mLauncher.getApplicationContext()).getIconCache(), null);
        }

        cnc.setDockBubbleTextSize(appIcon);
        IconUtil.custUnifyTextViewProp(appIcon, 0, -101L);
    }

    /**
     * Stops at the first child whose position fails checkIfCellPositionValid; an empty container,
     * or one with only null children, gives false.
     */
    private boolean checkIfViewDiffFromData(ShortcutAndWidgetContainer layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Null child in hotseat. index:%d", i));
                continue;
            }

            ItemInfo info = (ItemInfo) child.getTag();
            if (checkIfCellPositionValid(info)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when an item lies off the dock line: in landscape any column above 0, in portrait any
     * row above 0. Portrait example: cellY 1 gives true, cellY 0 gives false.
     */
    private boolean checkIfCellPositionValid(ItemInfo info) {
        return (mIsLandscape && info.getCellX() > 0) || (!mIsLandscape && info.getCellY() > 0);
    }

    /**
     * Moves an item that sits off the dock's single row or column back onto it and mirrors its
     * index. Portrait example: 5 cells, cellY 1 gives cellX 5 - 1 - 1 = 3. The dock cell count
     * is the range here, and the change is written to the database.
     */
    private void syncCellData(ItemInfo info, View view, int iconCount) {
        // Landscape example: 5 cells and cellX 1 give cellY 5 - 1 - 1 = 3 in column 0.
        int swapToValue = 0;
        if (mIsLandscape) {
            swapToValue = iconCount - 1 - info.getCellX();
            info.setCellX(0).setCellY(swapToValue);
        } else {
            swapToValue = iconCount - 1 - info.getCellY();
            info.setCellY(0).setCellX(swapToValue);
        }
        Logger.info(TAG, String.format(Locale.ROOT,
            "syncCellData iconCount:%s swapToValue:%s", iconCount, swapToValue));

        // The view's layout params are moved too, so the view sits where the updated data says
        // without being re-added.
        if (view.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lps = (CellLayout.LayoutParams) view.getLayoutParams();
            if (mIsLandscape) {
                lps.cellX = 0;
                lps.cellY = swapToValue;
            } else {
                lps.cellY = 0;
                lps.cellX = swapToValue;
            }
        }
        ModelWriter.updateItemInDatabase(mLauncher, info);
    }

    /**
     * The dock uses only one line: the policy cell count goes along that line and the other
     * dimension is fixed at 1.
     */
    private void setHotseatGrid() {
        if (mIsLandscape) {
            mCellCountY = LauncherApplication.getLauncherPolicy().getDockCellNum();
            mCellCountX = 1;
        } else {
            mCellCountX = LauncherApplication.getLauncherPolicy().getDockCellNum();
            mCellCountY = 1;
        }
    }

    /**
     * Padding is applied before the cell sizes. On non-pad devices the layout info cell height is
     * then adjusted separately; that value is stored on the layout info, not applied through
     * setCellHeight.
     */
    protected void setPadding() {
        setPaddingForCellLayout();
        int dockCellHeight = IconSettingsHelper.getDockHeight(
            mLauncher.getDeviceProfile().getDeviceResource().getDockCellHeight(
                MoreDpiAdapter.getInstance().getSrctoRealDpiScale(), false));
        mContent.setCellHeight(dockCellHeight);
        if (!Utilities.isPad()) {
            resetHotseatHeightIfMayToggleTitle();
        }

        mContent.setCellWidth((int) LauncherLayoutManager.getInstance()
            .getCurrentLayoutModel().getDocker().getCellWidth());
        Logger.info(TAG, String.format(Locale.ENGLISH,"mContent.mCellWidth = %d,"
            + "mContent.mCellHeight = %d",mContent.getCellWidth(),mContent.getCellHeight()));
    }

    /**
     * Unless a forced pass, the size is changed only on foldable devices. Landscape docks take the
     * dock height as width and stick to the right edge; portrait docks take it as height and stick
     * to the bottom.
     */
    private void updateSize(boolean forceReset) {
        if (!forceReset && !FoldDeviceManager.isFoldable()) {
            return;
        }
        // Assumes the hotseat sits in a FrameLayout; a missing params object leaves the size
        // unchanged.
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) mHotseat.getLayoutParams();
        if (lps == null) {
            return;
        }
        if (mIsLandscape) {
            lps.width = (int) mLauncher.getDeviceProfile().getDeviceResource().getDockHeight();
            lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lps.gravity = Gravity.RIGHT;
        } else {
            lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lps.height = (int) mLauncher.getDeviceProfile().getDeviceResource().getDockHeight();
            lps.gravity = Gravity.BOTTOM;
        }
        mHotseat.setLayoutParams(lps);
    }

    /**
     * Orientation here comes from the cell calculator, not from mIsLandscape. Landscape gets only
     * bottom padding, portrait gets top and bottom padding, and the main display mode of the fold
     * device clears the bottom padding. Both horizontal sides use the same docker padding.
     */
    private void setPaddingForCellLayout() {
        Resources res = mHotseat.getContext().getResources();
        int topPadding = 0;
        int bottomPadding = 0;
        boolean isLand = CellNumCalculator.getInstance(mLauncher).isLand();
        if (isLand) {
            bottomPadding = res.getDimensionPixelSize(R.dimen.celllayout_vertical_padding_bottom);
        } else {
            topPadding = res.getDimensionPixelSize(R.dimen.button_bar_height_top_padding);
            bottomPadding = res.getDimensionPixelSize(R.dimen.button_bar_height_bottom_padding);
        }
        if (FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            bottomPadding = 0;
        }
        int horizontralPadding = (int) LauncherLayoutManager.getInstance()
            .getCurrentLayoutModel().getDocker().getHorizonPadding();
        mContent.setPadding(horizontralPadding, topPadding, horizontralPadding, bottomPadding);
    }

    /**
     * Picks a cell height for the dock layout info. When gesture navigation is off and virtual
     * navigation hiding is on, the icon's real height is used, raised to at least the current cell
     * height; otherwise the docker's hotseat height is used.
     */
    private void resetHotseatHeightIfMayToggleTitle() {
        LauncherLayoutInfo layoutInfo = LauncherLayoutManager.getInstance().getCurrentLayoutModel();
        if (layoutInfo == null) {
            return;
        }

        BasicCellLayoutInfo dockLayoutInfo = mContent.getLayoutInfo();
        float smoothHeight;
        if (!GestureUtil.isGestureNav()
            && Utilities.isHideVirtualNavigationEnable(mLauncher)) {
            if (layoutInfo.getIcon() != null) {
                smoothHeight = layoutInfo.getIcon().getRealHeight();
                Logger.info(TAG, "realHeight: " + smoothHeight);
            } else {
                smoothHeight = 0.0f;
            }
            if (smoothHeight <= dockLayoutInfo.getCellHeight()) {
                smoothHeight = dockLayoutInfo.getCellHeight();
            }
        } else {
            smoothHeight = layoutInfo.getDocker().getHotseatHeight();
            Logger.info(TAG, "hotseatHeight: " + smoothHeight);
        }

        // Only a positive height is applied: if the icon is missing and the current cell height is
        // 0, the chosen height stays 0 and nothing is written.
        if (Float.compare(smoothHeight, 0.0f) > 0) {
            float hotseatCellLayoutHeight = IconSettingsHelper.getDockHeight((int)smoothHeight);
            Logger.info(TAG, "hotseatCellLayoutHeight: " + hotseatCellLayoutHeight);
            dockLayoutInfo.setCellHeight(hotseatCellLayoutHeight);
        }
    }

    /**
     * Releases the blur on the CellLayout's outer rings and then on each folder child; app icons
     * and other children are only logged.
     */
    @Override
    public void releaseHotseatBlurBackground() {
        if (mContent == null) {
            return;
        }
        mContent.releaseBlurOuterRings();
        ViewGroup hotSeatViewGroup = (ViewGroup) mContent.getShortcutsAndWidgets();
        if (hotSeatViewGroup == null) {
            return;
        }
        int childCount = hotSeatViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = hotSeatViewGroup.getChildAt(i);
            if (child == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Null child in hotseat. index:%d", i));
                continue;
            }
            if (child instanceof FolderIcon) {
                ((FolderIcon) child).releaseBlurBackground();
            } else {
                Logger.dbg(TAG, String.format(Locale.ENGLISH, "Other child in hotseat. Child:%s", child));
            }
        }
    }
}
