/*
 * Computes where and how large a form card should be drawn when it grows out of a launcher icon,
 * and maps span sizes to numbered layout types through static helpers. The constructors run
 * updateData(context) first, which reads cell metrics and sets mContext, mIsLandscape and
 * mIsInFolder, then set the spans, and only then run updateData(icon), which depends on those
 * fields. updateData(icon) records the icon's position relative to the drag layer in mOutLocations
 * and mOutBounds. getLocation starts from that position, steps the card back inside the screen,
 * and then applies the center, coverage and safe-distance rules in that order. Right-to-left
 * results are returned as negative offsets from the right edge.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.abilityform.calculator.AbsFormCalculator;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Arrays;
import java.util.Locale;

/**
 * Class for calculation relational data
 *
 */
public class AbilityFormCalculator extends AbsFormCalculator {
    private static final String TAG = "AbilityFormCalculator ";

    /**
     * Border safe distance in dp, used instead of SAFE_DIST_TO_BORDER on a pad in landscape.
     */
    private static final int LAND_LEFT_PAGE_OFFSET = 50;

    /**
     * Returned by getFormLayout and getCombinationFormLayout when no layout applies.
     */
    private static final int INVALID_LAYOUT = -1;

    /**
     * Border safe distance in dp; updateData(icon) converts it to pixels.
     */
    private static final int SAFE_DIST_TO_BORDER = 6;

    /**
     * Gap in dp below the status bar; the minimum top of the card is the status bar height plus
     * this value in pixels.
     */
    private static final int SAFE_DIST_TO_STATUS_BAR = 32;

    /**
     * The width of the launcher.
     */
    private int mLayoutWidth = 0;

    /**
     * Set only by updateData(icon); it stays zero when the calculator is built without an icon.
     */
    private int mStatusBarHeight = 0;

    private int mSafeDistToStatusBar = 0;

    private int mSafeDistToBorder = 0;

    /**
     * Icon position in the drag layer, with x folded onto one layout width. getLocation, the rules
     * and getIconLocation all build on it.
     */
    private final int[] mOutLocations = new int[2];

    /**
     * Icon bounds inside the BubbleTextView, filled by getIconBounds; left and top are added to
     * mOutLocations to reach the drawn icon.
     */
    private final Rect mOutBounds = new Rect();

    /**
     * Horizontal distance getLocation moves the card on each step while pushing it back on screen:
     * the icon view's width, or the cell width if the view is not measured yet.
     */
    private int mStepWidth = 0;

    /**
     * Vertical counterpart of mStepWidth: the icon view's height, or the cell height.
     */
    private int mStepHeight = 0;

    /**
     * Icon size including transparent padding; it is the base of the card width and of multi-row
     * heights.
     */
    private int mIconSize = 0;

    /**
     * Workspace cell width from CellNumCalculator; each extra column adds this much to the card
     * width.
     */
    private int mViewWidth = 0;

    /**
     * Workspace cell height; each extra row adds this much to the card height and moves the card
     * up by this much.
     */
    private int mViewHeight = 0;

    /**
     * Half the value of the width of each side of the AbilityForm width deviation value from the corresponding height
     * and width of the roconf of the AbilityForm.
     */
    private int mHorzCompValue = 0;

    /**
     * Null when built without an icon; getLocation then returns {0, 0} and updateInfo leaves the
     * cell position unchanged.
     */
    private BubbleTextView mOriginalIcon;

    /**
     * Transparent margin on each side of the icon, taken from the icon's info.
     */
    private int mIconHyaline;

    /**
     * mIconSize minus the margin on both sides, e.g. 144 - 2 * 12 = 120.
     */
    private int mIconSizeWithoutHyaline;

    /**
     * Read from the icon view; it selects the mirrored branch in getLocation and getIconLocation.
     */
    private boolean mIsRtl = false;

    /**
     * Whether the icon's transparent padding is subtracted from the form height.
     */
    private boolean mIsHyaline = true;

    /**
     * Captured in updateData(context), so it is already set when updateData(icon) chooses how to
     * walk up to the drag layer.
     */
    private boolean mIsInFolder = false;

    /**
     * Taken from the layout config; with a pad it selects the wider border distance.
     */
    private boolean mIsLandscape = false;

    /**
     * Creates a calculator for a form of the given size type.
     *
     * @param context Context
     * @param cellX the form size type
     */
    public AbilityFormCalculator(Context context, int cellX) {
        // Context data must come first, because it sets mContext, which getSpanSizeByConfig reads.
        updateData(context);
        updateSpanXy(cellX);
    }

    /**
     * Creates a calculator for a form of the given size type placed at the given icon.
     *
     * @param context Context
     * @param originalIcon bubbleTextView
     * @param cellX the form size type
     */
    public AbilityFormCalculator(Context context, BubbleTextView originalIcon, int cellX) {
        updateData(context);
        updateSpanXy(cellX);
        // Needs mContext, mIsLandscape, mIsInFolder and mIconSize from the first step.
        updateData(originalIcon);
    }

    /**
     * Takes the size from the layout number of an existing form; without an icon, getLocation
     * yields {0, 0}.
     */
    public AbilityFormCalculator(Context context, IFormLayout iFormLayout) {
        updateData(context);
        updateSpanXy(iFormLayout);
    }

    private void updateData(Context context) {
        // The config of the profile in use (the manager's is the last profile built, the upright one on a tablet held
        // in landscape).
        Launcher launcher = Launcher.getLauncher();
        // Prefers the config of the running Launcher's device profile, and falls back to the
        // manager's current config when there is no launcher or it has no layout info.
        LayoutConfig currentLayoutConfig = launcher != null && launcher.getDeviceProfile().getLayoutInfo() != null
                ? launcher.getDeviceProfile().getLayoutInfo().getConfig()
                : LauncherLayoutManager.getInstance().getCurrentConfig(context, false);
        mLayoutWidth = currentLayoutConfig.getDisplayInfo().getScreenWidth();
        mIsLandscape = currentLayoutConfig.isLand();
        // Item icon width, used to calculate card scaling.
        mIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        // The workspace's own cells, as CardFolderCalculator reads them (the manager's model is the last profile
        // built, the upright one on a tablet held in landscape).
        mViewWidth = (int) CellNumCalculator.getInstance(context).getCellWidth();
        mViewHeight = (int) CellNumCalculator.getInstance(context).getCellHeight();
        // The value used to calculate the width compensation of AbilityForm.
        mHorzCompValue = getCompValue(context);
        // Assigned after the metric reads above, which use the context parameter directly.
        mContext = context;
        mIsInFolder = isInFolder();
    }

    /**
     * Records the icon's position and metrics; it must run after updateData(context).
     */
    private void updateData(BubbleTextView originalIcon) {
        mOriginalIcon = originalIcon;
        mStatusBarHeight = (int) CellNumCalculator.getInstance(mContext).getStatusBarHeight();
        mSafeDistToStatusBar = (int) LayoutUtil.dpToPx(mContext, SAFE_DIST_TO_STATUS_BAR);
        int safeDistToBorder = SAFE_DIST_TO_BORDER;
        // On a pad in landscape the border distance is 50 dp instead of 6 dp.
        if (mIsLandscape && Utilities.isPad()) {
            safeDistToBorder = LAND_LEFT_PAGE_OFFSET;
        }
        mSafeDistToBorder = (int) LayoutUtil.dpToPx(mContext, safeDistToBorder);
        mOriginalIcon.getIconBounds(mOutBounds);

        // With no ViewGroup parent, the location, step and hyaline fields keep their default
        // values.
        if (!(mOriginalIcon.getParent() instanceof ViewGroup)) {
            Logger.err(TAG, "updateData parent is not ViewGroup");
            return;
        }
        int[] dragLayerOutCoords = new int[2];
        getViewLocationToDragLayer((ViewGroup) mOriginalIcon.getParent(), dragLayerOutCoords);

        // If the config reported no width, the display metrics are used, then a fixed width, so
        // the modulo below never divides by zero.
        if (mLayoutWidth == 0) {
            mLayoutWidth = LayoutUtil.getDisplayMetrics(mContext).widthPixels;
            Logger.info(TAG, "updateData zero getSystem mLayoutWidth = " + mLayoutWidth);
        }
        if (mLayoutWidth == 0) {
            mLayoutWidth = 768;
            Logger.info(TAG, "updateData mLayoutWidth zero");
        }
        // The parent's x is taken modulo the layout width before the icon's own x is added, which
        // folds a later page onto the first screen. For example, width 1080, parent at 2200 and
        // icon x 40 give 2200 % 1080 + 40 = 80.
        mOutLocations[0] = dragLayerOutCoords[0] % mLayoutWidth + (int) mOriginalIcon.getX();
        mOutLocations[1] = dragLayerOutCoords[1] + (int) mOriginalIcon.getY();
        // Applied after the raw location is set, because it corrects that location.
        correctOutBoundsLoc();
        mStepWidth = originalIcon.getWidth() != 0
                ? originalIcon.getWidth()
                : mViewWidth;
        mStepHeight = originalIcon.getHeight() != 0
                ? originalIcon.getHeight()
                : mViewHeight;
        mIsRtl = RtlUtil.isLayoutRtl(mOriginalIcon);

        mIconHyaline = LauncherAnimUtils.getIconHyalineWidth(mOriginalIcon.getInfo());
        // Uses mIconSize, which updateData(context) set before this.
        mIconSizeWithoutHyaline = mIconSize - 2 * mIconHyaline;

    }

    /**
     * True only when the launcher and its workspace exist and a folder is open.
     */
    private boolean isInFolder() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        return workspace.getOpenFolder() != null;
    }

    /**
     * Half the value of the width of each side of the AbilityForm roconf width deviation value from the corresponding
     * height and width of the AbilityForm roconf.
     *
     * @param context Context
     * @return compensation value
     */
    public static int getCompValue(Context context) {
        // Returns the horizontal width compensation from the device resources, truncated to int;
        // getSize adds it twice to the card width.
        return (int) DeviceResourceManager.getDeviceResource(context).getFormWidthCompValue();
    }

    /**
     * Passes the form's layout number to updateSpanXy(int).
     */
    private void updateSpanXy(IFormLayout iFormLayout) {
        int formLayout = iFormLayout.getFormLayout();
        updateSpanXy(formLayout);
    }

    @Override
    protected int[] getSpanSizeByConfig(int formId) {
        // Looks up the span pair for the given id in the device resources.
        return DeviceResourceManager.getDeviceResource(mContext).getAbilityFormSize(formId);
    }

    /**
     * Get initial default layout.
     *
     * @param spanSize the size of the AbilityForm card
     * @return the initial default layout
     */
    public static int getFormLayout(int[] spanSize) {
        // Maps spans to a layout number. With spanY 1: spanX 2 gives 1, anything else gives 6.
        // With spanY 2: spanX 2 gives 2, spanX 1 gives 5, anything else gives 3. Any other spanY,
        // including 0, gives 4. For example, {4, 2} gives 3.
        if (spanSize == null || spanSize.length != 2) {
            return INVALID_LAYOUT;
        }

        final int spanX = spanSize[0];
        final int spanY = spanSize[1];
        if (spanY == 1) {
            if (spanX == 2) {
                return 1;
            }
            return 6;
        } else if (spanY == 2) {
            if (spanX == 2) {
                return 2;
            } else if (spanX == 1) {
                return 5;
            }
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns 0, not INVALID_LAYOUT, when the view is null or its tag is not an ItemInfo.
     */
    public static int getLayoutTypeByView(View view) {
        if (view != null && view.getTag() instanceof ItemInfo) {
            int[] spanSize = new int[2];
            ItemInfo tag = (ItemInfo) view.getTag();
            spanSize[0] = tag.getSpanX();
            spanSize[1] = tag.getSpanY();
            return AbilityFormCalculator.getFormLayout(spanSize);
        }
        return 0;
    }

    /**
     * Get combination matched layout.
     *
     * @param initFormInfo abilityFormInfo
     * @param shortCutInfo shortCutInfo
     * @return the combination layout, or -1 if no combination form can be generated
     */
    public static int getCombinationFormLayout(IFormLayout initFormInfo, ItemInfo shortCutInfo) {
        if (initFormInfo == null || shortCutInfo == null) {
            return INVALID_LAYOUT;
        }
        // Either side being a LauncherAbilityFormInfo that does not support combination yields -1.
        if (initFormInfo instanceof LauncherAbilityFormInfo
                && !((LauncherAbilityFormInfo) initFormInfo).isSupportCombination()) {
            return INVALID_LAYOUT;
        }
        if (shortCutInfo instanceof IFormLayout) {
            if (shortCutInfo instanceof LauncherAbilityFormInfo
                    && !((LauncherAbilityFormInfo) shortCutInfo).isSupportCombination()) {
                return INVALID_LAYOUT;
            }
            IFormLayout shortCutFormLayout = (IFormLayout) shortCutInfo;
            // When both items are forms, the checks run in priority order: either layout 3 gives
            // 4, otherwise either layout 2 gives 3, otherwise differing layouts give 3 and equal
            // ones give 2. For example, layouts 1 and 5 give 3, and 1 and 1 give 2.
            if (shortCutFormLayout.getFormLayout() == 3
                    || initFormInfo.getFormLayout() == 3) {
                return 4;
            } else if (shortCutFormLayout.getFormLayout() == 2
                    || initFormInfo.getFormLayout() == 2) {
                return 3;
            } else if (shortCutFormLayout.getFormLayout() != initFormInfo.getFormLayout()) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // For a plain shortcut, the result depends only on the form: 1 or 5 gives 2, 2 gives
            // 3, 3 gives 4, and any other layout, including 4 and 6, gives -1.
            int initLayout = initFormInfo.getFormLayout();
            switch (initLayout) {
                case 1:
                case 5:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    return INVALID_LAYOUT;
            }
        }
    }

    /**
     * Adjust to the correct size when the launcher specifies the size of the card.
     *
     * @param info AbilityFormInfo
     */
    public void updateInfo(LauncherAbilityFormInfo info) {
        // A null info is ignored.
        if (info == null) {
            return;
        }
        // Launcher determines the size of the card.
        info.setSpanX(mSpanX);
        // The minimum spans are set equal to the spans.
        info.setSpanY(mSpanY);
        info.setMinSpanX(mSpanX);
        info.setMinSpanY(mSpanY);

        // The cell position is copied only when an icon with info is present.
        ItemInfo mOriginalIconInfo = mOriginalIcon == null ? null : mOriginalIcon.getInfo();
        if (mOriginalIconInfo != null) {
            info.setCellX(mOriginalIconInfo.getCellX());
            info.setCellY(mOriginalIconInfo.getCellY());
        }
    }

    /**
     * When an open folder shows a page other than the first, shift the location back onto the visible screen.
     */
    private void correctOutBoundsLoc() {
        // Acts only when an open folder shows a screen other than 0.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getOpenFolder() == null) {
            return;
        }
        FolderWorkspace folderWorkspace = workspace.getOpenFolder().getFolderWorkspace();
        if (folderWorkspace == null || folderWorkspace.getCurrentScreen() == 0) {
            return;
        }
        int currentScreen = folderWorkspace.getCurrentScreen();
        int width = folderWorkspace.getCurrentDropLayout().getWidth();
        // Removes the folder pages scrolled past. For example, with screen 2, a drop layout 1000
        // wide and a layout width of 1080, x drops by 2 * 1000 - 1 * 1080 = 920.
        mOutLocations[0] -= width * currentScreen - (currentScreen - 1) * mLayoutWidth;

        // Strictly greater, so an x equal to the layout width is kept as it is.
        if (mOutLocations[0] > mLayoutWidth) {
            mOutLocations[0] = mOutLocations[0] % mLayoutWidth;
        }
    }

    /**
     * Computes the card size from the cell metrics and the spans.
     */
    public int[] getSize() {
        int abilityFormHeight;
        // A single row that is not 2 columns wide takes one full cell height. Other shapes take
        // the icon height plus (spanY - 1) cell heights, minus the fixed transparent padding on
        // both sides while mIsHyaline holds; it is initialized true and never cleared in this
        // class.
        if (mSpanY == 1 && mSpanX != 2) {
            abilityFormHeight = mViewHeight * mSpanY;
        } else {
            abilityFormHeight = mIconSize + mViewHeight * (mSpanY - 1);
            int iconHyalineSize = CellNumCalculator.getInstance(mContext).getFixedIconHyalineSize();
            if (mIsHyaline) {
                abilityFormHeight -= 2 * iconHyalineSize;
            }
        }
        // Width is icon + (spanX - 1) * cell width + 2 * compensation, scaled and truncated. For
        // example, 144 + 200 + 20 = 364 at scale 1.0.
        return new int[]{(int) ((mIconSize + mViewWidth * (mSpanX - 1) + 2 * mHorzCompValue)
                * IconSettingsHelper.getCardCorrectionsScale()), abilityFormHeight};
    }

    /**
     * Same formula as getSize(), but without an icon; the padding subtraction here does not depend
     * on a flag.
     */
    public static int[] getSize(Context context, int spanX, int spanY) {
        // Returns {0, 0} when the context or calculator is missing, or when the workspace layout
        // is null.
        if (context == null || CellNumCalculator.getInstance(context) == null) {
            Logger.warn(TAG, "getSize, context is error");
            return new int[] {0, 0};
        }

        BasicCellLayoutInfo workspaceLayout = LauncherLayoutManager.getInstance().getCurrentLayoutModel().getWorkspace();
        if (workspaceLayout == null) {
            Logger.warn(TAG, "getSize, workspaceLayout is null");
            return new int[] {0, 0};
        }
        final int viewHeight = (int) CellNumCalculator.getInstance(context).getCellHeight();
        int iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        int abilityFormHeight;
        if (spanY == 1 && spanX != 2) {
            abilityFormHeight = viewHeight * spanY;
        } else {
            abilityFormHeight = iconSize
                    + viewHeight * (spanY - 1)
                    - 2 * CellNumCalculator.getInstance(context).getFixedIconHyalineSize();
        }
        int viewWidth = (int) CellNumCalculator.getInstance(context).getCellWidth();
        int horzCompValue = (int) DeviceResourceManager.getDeviceResource(context).getFormWidthCompValue();
        final int abilityFormWidth = (int) ((iconSize
                + viewWidth * (spanX - 1)
                + 2 * horzCompValue)
                * IconSettingsHelper.getCardCorrectionsScale());
        Logger.dbg(TAG, String.format(Locale.ROOT, "getSize, abilityFormWidth:%d abilityFormHeight:%d",
                abilityFormWidth,
                abilityFormHeight));
        return new int[] {abilityFormWidth, abilityFormHeight};
    }

    /**
     * Without an icon there is nothing to anchor to, so the result is {0, 0}.
     */
    public int[] getLocation() {
        if (mOriginalIcon == null) {
            Logger.warn(TAG, "OriginalIcon not found!");
            return new int[] {0, 0};
        }
        int abilityFormLocX;
        int abilityFormLocY;
        int[] ret;

        final int limitX = getFormLocLimitX();

        if (!mIsRtl) {
            // Starts left of the icon by the compensation value, so the card's icon-sized column
            // sits over the icon.
            abilityFormLocX = mOutLocations[0] + mOutBounds.left - mHorzCompValue;
            // Shift up so that the form's bottom row lines up with the icon's row.
            abilityFormLocY = mOutLocations[1] + mOutBounds.top - (mSpanY - 1) * mViewHeight;

            // Steps left one icon width at a time until the right edge is within limitX; getSize()
            // is recomputed on each pass.
            while (abilityFormLocX + getSize()[0] > limitX) {
                abilityFormLocX -= mStepWidth;
            }
            // Steps down until the top is not above 0.
            while (abilityFormLocY < 0) {
                abilityFormLocY += mStepHeight;
            }

            ret = modifyCoordByRules(abilityFormLocX, abilityFormLocY);
        } else {
            // Mirrored start: the card begins spanX - 1 columns left of the icon, then steps right
            // until x reaches limitX.
            abilityFormLocX = mOutLocations[0] + mOutBounds.left - (mSpanX - 1) * mViewWidth - mHorzCompValue;
            abilityFormLocY = mOutLocations[1] + mOutBounds.top - (mSpanY - 1) * mViewHeight;
            while (abilityFormLocX < limitX) {
                abilityFormLocX += mStepWidth;
            }
            while (abilityFormLocY < 0) {
                abilityFormLocY += mStepHeight;
            }

            ret = modifyCoordByRules(abilityFormLocX, abilityFormLocY);
            // Moves x to the card's right edge using the unscaled width; convertToRtl then turns
            // it into a negative offset from the right of the layout.
            ret[0] += (mSpanX - 1) * mViewWidth + mIconSize + 2 * mHorzCompValue;
            ret = convertToRtl(ret);
        }
        // Shifts the card down by the icon's fixed transparent padding, the same amount getSize
        // subtracts from the height.
        if (mIsHyaline) {
            int iconHyalineSize = CellNumCalculator.getInstance(mContext).getFixedIconHyalineSize();
            ret[1] += iconHyalineSize;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "getLocation -> abilityFormLocX:%d abilityFormLocY:%d", ret[0],
                ret[1]));
        return ret;
    }

    /**
     * Returns the x bound that getLocation steps against: the right boundary for left-to-right
     * layouts and the left boundary for right-to-left ones.
     */
    private int getFormLocLimitX() {
        int limitX = mLayoutWidth;
        if (mIsRtl) {
            limitX = 0;
        }

        ItemInfo launcherInfo = mOriginalIcon.getInfo();
        // Only items whose container type is -100 get a page-dependent limit. On the leftmost
        // visible page the limit is divided by the panel count: 2400 / 2 = 1200 for left-to-right,
        // and 0 / 2 = 0 for right-to-left. On other pages, right-to-left uses width / panels and
        // left-to-right uses the full width.
        if (launcherInfo != null && launcherInfo.getContainerType() == -100) {
            long screenId = launcherInfo.getScreenId();
            Launcher launcher = Launcher.getLauncher();
            Workspace workspace =
                    (launcher == null || launcher.getWorkspace() == null ? null : launcher.getWorkspace());
            if (workspace != null) {
                int screenIndex = workspace.getScreenIndexById(screenId);
                int leftPanel = workspace.getLeftmostVisiblePageForIndex(screenIndex);

                if (screenIndex == leftPanel) {
                    limitX = limitX / workspace.getPanelCount();
                } else {
                    if (mIsRtl) {
                        limitX = mLayoutWidth / workspace.getPanelCount();
                    } else {
                        limitX = mLayoutWidth;
                    }
                }
            }
        }
        return limitX;
    }

    private int[] modifyCoordByRules(int abilityFormLocX, int abilityFormLocY) {
        int[] ret = new int[2];
        ret[0] = abilityFormLocX;
        ret[1] = abilityFormLocY;
        // Order matters: coverage may still move a centered x, and safeDistRule skips its
        // horizontal rules when centering was applied.
        boolean centerAligned = centerAlignedRule(ret);
        coverageRule(ret);
        safeDistRule(ret, centerAligned);

        return ret;
    }

    private boolean centerAlignedRule(int[] ret) {
        int abilityFormWidth = getSize()[0];
        // Centers only when the card is at least half as wide as the layout and no wider than it.
        // For example, width 700 on 1080 gives x = 190.
        if (mLayoutWidth >= abilityFormWidth * 2 || mLayoutWidth < abilityFormWidth) {
            return false;
        }

        Logger.info(TAG, "Apply center aligned rule.");
        ret[0] = (mLayoutWidth - abilityFormWidth) / 2;

        return true;
    }

    private void coverageRule(int[] ret) {
        int abilityFormWidth = getSize()[0];
        // Clamps x so the card covers the icon: x may not exceed the icon left minus compensation,
        // nor fall below the position where the right edge meets the icon's right plus
        // compensation. Max is applied last, so it wins if the bounds cross. For example, left
        // 100, comp 10, icon 144, width 364 and x 300 give 90.
        int maxLocX = mOutLocations[0] + mOutBounds.left + mHorzCompValue + mIconSize - abilityFormWidth;
        int minLocX = mOutLocations[0] + mOutBounds.left - mHorzCompValue;
        ret[0] = Math.max(maxLocX, Math.min(ret[0], minLocX));
    }

    /**
     * Returns without change when the icon or its info is missing.
     */
    private void safeDistRule(int[] ret, boolean centerAligned) {
        if (mOriginalIcon == null || mOriginalIcon.getInfo() == null) {
            return;
        }
        int safeDistMinY = mStatusBarHeight + mSafeDistToStatusBar;

        // When the card is above the status bar gap outside a folder, y moves to the icon's top
        // minus cellY rows, the top of its cell grid. Inside a folder, y moves to the status bar
        // height plus the gap.
        if (ret[1] < safeDistMinY) {
            if (!mIsInFolder) {
                int cellY = mOriginalIcon.getInfo().getCellY();
                safeDistMinY = mOutLocations[1] + mOutBounds.top - mViewHeight * cellY;

                Logger.info(TAG, String.format(Locale.ROOT, "Apply TOP safe distance rule,"
                                + " safe distance to status bar = %d",
                        safeDistMinY));
                ret[1] = safeDistMinY;
            } else {
                Logger.info(TAG, String.format(Locale.ROOT, "Apply TOP safe distance rule,"
                                + " safe distance to status bar = %d",
                        safeDistMinY));
                ret[1] = safeDistMinY;
            }
        }

        if (centerAligned) {
            return;
        }

        // The horizontal margin is the config side width plus the border distance.
        int leftPageOffset = LayoutConfigFactory.getMaterial().getRoConfSideWidth() + mSafeDistToBorder;

        int abilityFormWidth = getSize()[0];
        int leftDist = ret[0];
        int rightDist = mLayoutWidth - ret[0] - abilityFormWidth;
        // The left check comes first: if too close to the left, the card aligns with the icon's
        // left; otherwise, if too close to the right, it aligns its right edge with the icon's
        // right.
        if (leftDist <= leftPageOffset) {
            Logger.info(TAG, String.format(Locale.ROOT, "Apply LEFT safe distance rule,"
                    + " safe distance to border = %d", mSafeDistToBorder));
            ret[0] = mOutLocations[0] + mOutBounds.left - mHorzCompValue;
        } else if (rightDist <= leftPageOffset) {
            Logger.info(TAG, String.format(Locale.ROOT, "Apply RIGHT safe distance rule,"
                    + " safe distance to border = %d", mSafeDistToBorder));
            ret[0] = mOutLocations[0] + mOutBounds.left + mHorzCompValue + mIconSize - abilityFormWidth;
        }
    }

    /**
     * Get card related content offset.
     *
     * @param context Context
     * @param spanX spanX
     * @param spanY spanY
     * @return content offset
     */
    public static int[] getContentOffset(Context context, int spanX, int spanY) {
        // The x offset centers the form inside its spanX cells, e.g. (2 * 200 - 364) / 2 = 18; the
        // y offset is bubble top padding plus icon transparent padding.
        int[] offset = new int[2];
        CellNumCalculator instance = CellNumCalculator.getInstance(context);
        int[] formSize = AbilityFormCalculator.getSize(context, spanX, spanY);
        offset[0] = (int) ((instance.getCellWidth() * spanX - formSize[0]) / 2.0f);
        offset[1] = (int) (instance.getBubblePaddingTop() + instance.getIconHyalineSize());
        Logger.info(TAG, String.format(Locale.ROOT, "getContentOffset -> offsetX:%d offsetY:%d", offset[0],
                offset[1]));
        return offset;
    }

    /**
     * Turns x into x - layoutWidth, the negative distance from the right edge. For example, 900 on
     * 1080 gives -180. The array is changed in place and returned.
     */
    private int[] convertToRtl(int[] ret) {
        int tmp = mLayoutWidth - ret[0];
        ret[0] = -tmp;

        return ret;
    }

    /**
     * Adds up the x and y of each ancestor below the DragLayer into out_groups, which starts at
     * zero. Vertical-dock pads outside a folder use the landscape walk.
     */
    private void getViewLocationToDragLayer(ViewGroup view, int[] out_groups) {
        if (view == null || out_groups == null || out_groups.length < 2) {
            return;
        }
        if (Utilities.isPad() && Utilities.isVerticalDock(view.getContext()) && !mIsInFolder) {
            Logger.info(TAG, "getViewLocationToDragLayer, vertical-dock devices.");
            getViewLocationToDragLayerInLand(view, out_groups);
        } else {
            getViewLocationToDragLayerNormal(view, out_groups);
        }
    }

    private void getViewLocationToDragLayerNormal(ViewGroup view, int[] out_groups) {
        // Stops at the DragLayer without adding its own offset.
        if (view instanceof DragLayer || view == null) {
            return;
        }

        // offset x and y
        out_groups[0] += (int) view.getX();
        out_groups[1] += (int) view.getY();

        if (!(view.getParent() instanceof ViewGroup)) {
            Logger.err(TAG, "getViewLocationToDragLayer view parent is not ViewGroup");
            return;
        }
        // Recurses upward, and stops early when a parent is not a ViewGroup.
        getViewLocationToDragLayerNormal((ViewGroup) view.getParent(), out_groups);
    }

    private void getViewLocationToDragLayerInLand(ViewGroup view, int[] out_groups) {
        if (view instanceof DragLayer || view == null) {
            return;
        }

        // At the WorkspaceCellLayout only its y is added and the walk stops, so neither its x nor
        // the x of anything above it is counted.
        if (view instanceof WorkspaceCellLayout) {
            out_groups[1] += (int) view.getY();
            return;
        }

        // offset x and y
        out_groups[0] += (int) view.getX();
        out_groups[1] += (int) view.getY();

        if (!(view.getParent() instanceof ViewGroup)) {
            Logger.err(TAG, "getViewLocationToDragLayer view parent is not ViewGroup");
            return;
        }
        getViewLocationToDragLayerInLand((ViewGroup) view.getParent(), out_groups);
    }

    /**
     * Get icon location.
     *
     * @return icon location x and y
     */
    public int[] getIconLocation() {
        // Returns the top-left of the visible icon inside its transparent margin.
        int iconLocX = mOutLocations[0] + mOutBounds.left + mIconHyaline;
        int iconLocY = mOutLocations[1] + mOutBounds.top + mIconHyaline;
        if (mIsRtl) {
            // Right-to-left moves to the visible right edge before converting to a negative
            // offset.
            iconLocX += mIconSizeWithoutHyaline;
            int[] ret = new int[] {iconLocX, iconLocY};
            ret = convertToRtl(ret);
            return ret;
        }

        return new int[] {iconLocX, iconLocY};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(String.format(Locale.ENGLISH, "AbilityFormCalculator{"
                        + "OriginalIcon=%s, FormSize=(%d, %d), IconHyaline=%d, Context=%s,"
                        + "HorzCompValue=%d, IconSize=%d, IconSizeWithoutHyaline=%d, ViewWidth=%d, ViewHeight=%d,"
                        + "StepWidth=%d, StepHeight=%d, SpanX=%d, SpanY=%d, LayoutWidth=%d, StatusBarHeight=%d,"
                        + "SafeDistToStatusBar=%d, SafeDistToBorder=%d, IsRtl=%b, OutLocations=%s, OutBounds=%s,"
                        + "MaxDegree=%f",
                mOriginalIcon, getSize()[0], getSize()[1], mIconHyaline, mContext,
                mHorzCompValue, mIconSize, mIconSizeWithoutHyaline,
                mViewWidth, mViewHeight, mStepWidth, mStepHeight, mSpanX, mSpanY,
                mLayoutWidth, mStatusBarHeight,
                mSafeDistToStatusBar, mSafeDistToBorder, mIsRtl, Arrays.toString(mOutLocations), mOutBounds,
                mMaxDegree));

        if (mOriginalIcon != null) {
            // Calls getLocation twice, and each call recomputes the location and logs it.
            sb.append(String.format(Locale.ENGLISH, ", FormLocation=(%d, %d)", getLocation()[0], getLocation()[1]));
        }
        sb.append("}");

        return sb.toString();
    }

    public int getIconHyaline() {
        return mIconHyaline;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public int getIconSizeWithoutHyaline() {
        return mIconSizeWithoutHyaline;
    }

    public float getMaxDegree() {
        return mMaxDegree;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public boolean isTinySizeForm() {
        // True only when mMaxDegree is exactly 6.0.
        return mMaxDegree == 6.0F;
    }

    /**
     * Get the wrap form layout type for the given span size.
     */
    public static int getWrapFormLayout(int spanX, int spanY, boolean isTinyPandecor) {
        int formLayout;
        // spanY above 2 gives 4. spanY 2 gives 3 when wider than 2, else 2. Smaller spanY gives 3
        // when wider than 2, else 1.
        if (spanY > 2) {
            formLayout = 4;
        } else if (spanY == 2) {
            if (spanX > 2) {
                formLayout = 3;
            } else {
                formLayout = 2;
            }
        } else {
            if (spanX > 2) {
                formLayout = 3;
            } else {
                formLayout = 1;
            }
        }
        // With the flag set, layout 1 becomes 2, e.g. (2, 1, true) gives 2.
        if (isTinyPandecor && formLayout == 1) {
            formLayout = 2;
        }
        return formLayout;
    }
}
