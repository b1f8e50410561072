/*
 * Holds the pixel sizes and device flags that launcher layout reads for one screen configuration.
 * The full constructor takes the screen size, orientation, multi-window and panel state, and works
 * out the available size and the aspect ratio. It then reads the current layout config and fills
 * icon, cell, padding, gap and hotseat sizes from the layout model and from resources resolved for
 * this profile's orientation. Insets, navigation sizes, side width and the point maps are filled
 * in afterwards through setters. The one-argument constructor gives a bare profile with only the
 * tablet flag and the default ratio.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

public class DeviceProfile {
    /**
     * Ratio of long side to short side at or above which a device counts as tall; also the fixed
     * ratio of the bare profile.
     */
    private static final float DEFAULT_ASPECT_RATIO = 2.0f;

    /**
     * These three stay -1 until initDockFromHwModel or initMemberFromHwModel reads resources, and
     * keep -1 when no layout model is found.
     */
    private int mButtonBarHeightBottomPadding = -1;
    private int mButtonBarHeightTopPadding = -1;
    private float mButtonBarHeightPlusPadding4Docker = -1;

    private int mHotseatCellHeight;

    /**
     * Gap values from resources, each passed through DeviceResource before being stored; left at 0
     * when no layout model is found.
     */
    private int mOriginalWidthGapWorkspace;
    private int mOriginalHeightGapWorkspace;
    private int mOriginalWidthGapHotseat;
    private int mOriginalHeightGapHotseat;
    private int mMaxGapWorkspace;
    private int mMaxGapHotseat;

    // Workspace
    private int mWidthPx;
    private int mHeightPx;
    /**
     * Chosen from minSize or maxSize by orientation in the full constructor.
     */
    private int mAvailableWidthPx;
    private int mAvailableHeightPx;
    private int mIconSizePx;
    private int mIconTextSizePx;
    private int mCellWidthPx;
    private int mCellHeightPx;

    /**
     * Only one of these two is non-zero: left/right in portrait, bottom in landscape.
     */
    private int mCellLayoutPaddingLeftRightPx;
    private int mCellLayoutBottomPaddingPx;

    /**
     * Halved when the profile spans two panels.
     */
    private int mCellLayoutHorizonPadding;
    private int mAppIconDrawablePadding;
    // hotseat

    private final Rect mInsets = new Rect();

    private final Rect mWorkspacePadding = new Rect();

    private final Rect mHotseatPadding = new Rect();
    /**
     * Docker cell height from the layout model, kept apart from mHotseatCellHeight, which comes
     * from resources.
     */
    private int mHotseatCellHeightPx;

    /**
     * Null for a profile built by the one-argument constructor, so getInv can return null.
     */
    private final InvariantDeviceProfile inv;

    // Device properties
    private final boolean mIsTablet;

    private final boolean mIsLargeTablet;

    private final boolean mIsPhone;

    private final float mAspectRatio;

    private final boolean mIsTallDevice;

    private boolean mIsMultiWindowMode;

    private boolean mIsLandscape;

    /**
     * [false, true] represents screen is a single panel or a two panel
     */
    private boolean mIsTwoPanels;

    private DeviceResource mDeviceResource;

    /**
     * Positions of the fish eye layout.
     */
    private SparseIntArray mFishEyePointPosMap = new SparseIntArray();

    /**
     * Positions of the equidistant layout.
     */
    private SparseIntArray mEquidistantPointPosMap = new SparseIntArray();

    /**
     * -1 until setDisplaySideWidth is called.
     */
    private int mDisplaySideWidth = -1;

    private Context mContext;

    private int mNavigationHeight;

    private int mNavigationWidth;

    private int mHotseatBubbleWidth;

    private int mHotseatBubbleHeight;

    private boolean mIsSeascape;

    private int mNavigationMarginBottom;

    private LauncherLayoutInfo mLayoutInfo;

    /**
     * Creates a profile with default values, without reading a layout.
     *
     * @param context    context
     */
    public DeviceProfile(Context context) {
        // Null resources give a non-tablet, and so a phone.
        this.mIsTablet = context.getResources() != null && context.getResources().getBoolean(R.bool.ispad);
        this.inv = null;
        this.mIsLargeTablet = false;
        this.mIsPhone = !mIsTablet;
        this.mAspectRatio = DEFAULT_ASPECT_RATIO;
        // The ratio is the default here, so the compare yields 0 and the bare profile always
        // reports a tall device.
        this.mIsTallDevice = Float.compare(mAspectRatio, DEFAULT_ASPECT_RATIO) >= 0;
        mContext = context;
    }

    public DeviceProfile(Context context, InvariantDeviceProfile inv,
                         Point minSize, Point maxSize,
                         int width, int height,
                         boolean isLandscape, boolean isMultiWindowMode, boolean isTwoPanels) {

        this.inv = inv;
        this.mIsLandscape = isLandscape;
        this.mIsMultiWindowMode = isMultiWindowMode;
        this.mIsTwoPanels = isTwoPanels;

        // Constant properties of the device
        this.mWidthPx = width;
        this.mHeightPx = height;

        // Landscape takes the width from maxSize and the height from minSize; portrait does the
        // reverse. Example: minSize (1000, 900), maxSize (2000, 1900) gives 2000×900 in landscape
        // and 1000×1900 in portrait.
        if (isLandscape) {
            this.mAvailableWidthPx = maxSize.x;
            this.mAvailableHeightPx = minSize.y;
        } else {
            this.mAvailableWidthPx = minSize.x;
            this.mAvailableHeightPx = maxSize.y;
        }

        this.mIsTablet = context.getResources().getBoolean(R.bool.ispad);
        this.mIsLargeTablet = false;
        this.mIsPhone = !mIsTablet;


        // Long side over short side, whatever the orientation: 1080×2340 gives about 2.17, a tall
        // device; 1600×2560 gives 1.6, not tall. A zero short side gives Infinity (NaN for 0×0),
        // and Float.compare ranks both above 2.0.
        this.mAspectRatio = (float) (DataProcessUtil.getMaxValue(mWidthPx, mHeightPx))
                / (float) (DataProcessUtil.getMinValue(mWidthPx, mHeightPx));
        this.mIsTallDevice = Float.compare(mAspectRatio, DEFAULT_ASPECT_RATIO) >= 0;

        mContext = context;
        // Must be set before initMemberFromHwModel, which reads the gaps through
        // getDeviceResource.
        mDeviceResource = DeviceResourceManager.getDeviceResource(context);

        LayoutConfig layoutConfig = LayoutConfigFactory.readCurrentConfig(context, -1, -1);

        // The display info is rebuilt from this profile's width and height when the config has no
        // screen width, or when the device is neither in full-display mode nor matched by
        // isFoldDevice2.
        if (layoutConfig.getDisplayInfo().getScreenWidth() == 0
                || (!FoldDeviceManager.isFullDisplayMode() && !FoldableState.isFoldDevice2())) {
            layoutConfig.buildDisplayInfo(mWidthPx, mHeightPx);
        }

        // Set before either layout model lookup, so both see the multi-window state.
        layoutConfig.setIsMultiWindow(mIsMultiWindowMode);
        initMemberFromHwModel(context, layoutConfig);
        // The same config is resolved again here to keep the model; initMemberFromHwModel resolves
        // its own copy.
        mLayoutInfo = LauncherLayoutManager.getInstance().switch2LayoutModel(layoutConfig, context, null);
    }

    /**
     * Returns early on a null model, leaving the sizes at 0 and the button-bar paddings at -1.
     * Dimensions are read through a context forced to this profile's orientation, so
     * orientation-qualified values match mIsLandscape and not the current configuration.
     */
    private void initMemberFromHwModel(Context context, LayoutConfig layoutConfig) {
        LauncherLayoutInfo layoutModel = LauncherLayoutManager.getInstance()
                .switch2LayoutModel(layoutConfig, context, null);
        Logger.info("DP ", "initMemberFromHwModel layoutModel:" + layoutModel);
        if (layoutModel == null) {
            return;
        }
        int cellPadding = (int) layoutModel.getWorkspace().getHorizonPadding();
        // Example: a model padding of 24 gives left/right 24 and bottom 0 in portrait, and
        // left/right 0 and bottom 24 in landscape.
        this.mCellLayoutPaddingLeftRightPx = mIsLandscape ? 0 : cellPadding;
        this.mCellLayoutBottomPaddingPx = mIsLandscape ? cellPadding : 0;
        this.mIconSizePx = (int) layoutModel.getConfig().getIconSize();
        // The model gives the font size in sp, which is converted to pixels for the current
        // density.
        this.mIconTextSizePx = (int) LayoutUtil.spToPx(context, layoutModel.getConfig().getIconFontSize());
        this.mCellWidthPx = (int) layoutModel.getWorkspace().getCellWidth();
        this.mCellHeightPx = (int) layoutModel.getWorkspace().getCellHeight();
        Context widgetContext = getContext(context, mIsLandscape ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);
        Resources res = widgetContext.getResources();
        mOriginalWidthGapWorkspace = getDeviceResource().getWorkspaceWidthGap(
                res.getDimensionPixelSize(R.dimen.workspace_width_gap));
        mOriginalHeightGapWorkspace = getDeviceResource().getWorkspaceHeightGap(
                res.getDimensionPixelSize(R.dimen.workspace_height_gap));
        mMaxGapWorkspace = res.getDimensionPixelSize(R.dimen.workspace_max_gap);
        mButtonBarHeightTopPadding = res.getDimensionPixelSize(R.dimen.button_bar_height_top_padding);
        mButtonBarHeightBottomPadding = res.getDimensionPixelSize(R.dimen.button_bar_height_bottom_padding);
        this.mCellLayoutHorizonPadding = res.getDimensionPixelSize(R.dimen.celllayout_horizon_padding);
        // Integer halving for two panels: 40 becomes 20, and 41 also becomes 20.
        this.mCellLayoutHorizonPadding = mIsTwoPanels ? mCellLayoutHorizonPadding / 2 : mCellLayoutHorizonPadding;
        initDockFromHwModel(res, layoutModel);
        this.mAppIconDrawablePadding = res.getDimensionPixelSize(R.dimen.app_icon_drawable_padding);
    }

    /**
     * Fills the hotseat sizes. Launcher type 5 takes the newsimple dimensions. Otherwise a
     * foldable device takes one fold dimension for both values, and any other device takes the
     * default ones.
     */
    private void initDockFromHwModel(Resources res, LauncherLayoutInfo layoutModel) {
        this.mHotseatCellHeightPx = (int) (layoutModel.getDocker().getCellHeight());
        mOriginalWidthGapHotseat = getDeviceResource()
                .getWorkspaceWidthGap(res.getDimensionPixelSize(R.dimen.hotseat_width_gap));
        mOriginalHeightGapHotseat = getDeviceResource()
                .getWorkspaceHeightGap(res.getDimensionPixelSize(R.dimen.hotseat_height_gap));
        // Reuses the workspace max-gap dimension for the hotseat.
        mMaxGapHotseat = res.getDimensionPixelSize(R.dimen.workspace_max_gap);
        if (Settings.getLauncherType() == 5) {
            mHotseatCellHeight = res.getDimensionPixelSize(R.dimen.newsimpleui_hotseat_cell_height);
            mButtonBarHeightPlusPadding4Docker = res.getDimension(R.dimen.newsimple_button_bar_height_plus_padding);
        } else if (FoldDeviceManager.isFoldable()) {
            // getDimension is truncated to int before the chained assignment, so both fields hold
            // the same whole value: 72.6 becomes 72 in each. getDimensionPixelSize would round
            // instead.
            mButtonBarHeightPlusPadding4Docker = mHotseatCellHeight = (int) res.
                    getDimension(R.dimen.hotseat_cell_height_fold);
        } else {
            mHotseatCellHeight = res.getDimensionPixelSize(R.dimen.hotseat_cell_height);
            mButtonBarHeightPlusPadding4Docker = res.getDimension(R.dimen.button_bar_height_plus_padding);
        }
    }

    /**
     * Builds a new profile instead of copying fields. Passing the available size as both minSize
     * and maxSize makes the constructor pick the same width and height in either orientation. The
     * layout config and resources are read again through the given context. Insets, navigation
     * sizes, side width and point maps start over at their defaults.
     */
    public DeviceProfile copy(Context context) {
        return new DeviceProfile(context, inv,
                new Point(mAvailableWidthPx, mAvailableHeightPx),
                new Point(mAvailableWidthPx, mAvailableHeightPx),
                mWidthPx, mHeightPx,
                mIsLandscape, mIsMultiWindowMode, mIsTwoPanels);
    }

    public void updateInsets(Rect insets) {
        // Copies the values into the profile's own Rect, so the caller may reuse its argument.
        this.mInsets.set(insets);
    }

    public boolean isVerticalBarLayout() {
        // Reads only the context through Utilities, not any state of this profile.
        return Utilities.isVerticalDock(mContext);
    }

    /**
     * 方向发生变化时,调用该方法更新是否是seascape
     */
    public boolean updateIsSeascape(WindowManager wm) {
        // Without a window manager the rotation stays 0, so the flag is unchanged and the result
        // is false. True is returned only in landscape at 90 or 270 when the flag flips; 270 means
        // seascape. Example: flag false, rotation 270 sets it true and returns true, and a second
        // call at 270 returns false.
        int rotation = Surface.ROTATION_0;
        if (wm != null) {
            rotation = DisplayRotationListener.changeRotation(wm.getDefaultDisplay().getRotation());
        }
        if (isLandscape() && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            boolean isNewLandscape = rotation == Surface.ROTATION_270;
            if (mIsSeascape != isNewLandscape) {
                mIsSeascape = isNewLandscape;
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a copy of the configuration, so the given context keeps its own orientation.
     */
    private static Context getContext(Context c, int orientation) {
        Configuration config = new Configuration(c.getResources().getConfiguration());
        config.orientation = orientation;
        return c.createConfigurationContext(config);
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
                .append("DP:[WidthPx:").append(getWidthPx())
                .append(",HeightPx:").append(getHeightPx())
                .append(",IconSizePx:").append(getIconSizePx())
                .append(",IconTextSizePx:").append(getIconTextSizePx())
                .append(",CellWidthPx:").append(getCellWidthPx())
                .append(",CellHeightPx:").append(getCellHeightPx())
                .append(",AvailableWidthPx:").append(getAvailableWidthPx())
                .append(",AvailableHeightPx:").append(getAvailableHeightPx())
                .append(",AspectRatio:").append(getAspectRatio())
                .append(",CellLayoutPaddingLeftRightPx:").append(getCellLayoutPaddingLeftRightPx())
                .append(",CellLayoutBottomPaddingPx:").append(getCellLayoutBottomPaddingPx())
                .append(",HotseatCellHeightPx:").append(getHotseatCellHeightPx())
                .append(",isTablet:").append(isTablet())
                .append(",isLargeTablet:").append(isLargeTablet())
                .append(",isPhone:").append(isPhone())
                .append(",isTallDevice:").append(isTallDevice())
                .append(",isLandscape:").append(isLandscape())
                .append(",isMultiWindowMode:").append(isMultiWindowMode())
                .append(",isTwoPanels:").append(mIsTwoPanels)
                .append(']').toString();
    }

    /**
     * Set the equidistant point position map
     *
     * @param equidistantPointPosMap the equidistant point position map
     */
    public void setEquidistantPointPosMap(SparseIntArray equidistantPointPosMap) {
        // Stores a clone, so later edits to the caller's array do not reach this profile. Null
        // clears the map, and the getter then returns null instead of the initial empty array.
        if (equidistantPointPosMap != null) {
            this.mEquidistantPointPosMap = equidistantPointPosMap.clone();
        } else {
            this.mEquidistantPointPosMap = null;
        }
    }

    /**
     * Set the position with separate value of fish eye.
     *
     * @param fishEyePointPosMap the point with scale for fish eye layout
     */
    public void setFishEyePointScaleMap(SparseIntArray fishEyePointPosMap) {
        // Same clone-or-null rule as the equidistant map.
        if (fishEyePointPosMap != null) {
            this.mFishEyePointPosMap = fishEyePointPosMap.clone();
        } else {
            this.mFishEyePointPosMap = null;
        }
    }

    public int getAppIconDrawablePadding() {
        return mAppIconDrawablePadding;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public int getAvailableHeightPx() {
        return mAvailableHeightPx;
    }

    public int getAvailableWidthPx() {
        return mAvailableWidthPx;
    }

    public int getCellHeightPx() {
        return mCellHeightPx;
    }

    public int getCellLayoutBottomPaddingPx() {
        return mCellLayoutBottomPaddingPx;
    }

    public int getCellLayoutPaddingLeftRightPx() {
        return mCellLayoutPaddingLeftRightPx;
    }

    public int getCellWidthPx() {
        return mCellWidthPx;
    }

    public DeviceResource getDeviceResource() {
        return mDeviceResource;
    }

    public int getDisplaySideWidth() {
        return mDisplaySideWidth;
    }

    public SparseIntArray getEquidistantPointPosMap() {
        return mEquidistantPointPosMap;
    }

    public int getHeightPx() {
        return mHeightPx;
    }

    public int getHotseatCellHeightPx() {
        return mHotseatCellHeightPx;
    }

    public int getIconSizePx() {
        return mIconSizePx;
    }

    public int getIconTextSizePx() {
        return mIconTextSizePx;
    }

    public Rect getInsets() {
        // Returns the live Rect, so changes made through it alter this profile.
        return mInsets;
    }

    public InvariantDeviceProfile getInv() {
        return inv;
    }

    public LauncherLayoutInfo getLayoutInfo() {
        return mLayoutInfo;
    }

    public int getNavigationHeight() {
        return mNavigationHeight;
    }

    public int getNavigationWidth() {
        return mNavigationWidth;
    }

    public int getPanelCount() {
        return mIsTwoPanels ? 2 : 1;
    }

    public int getWidthPx() {
        return mWidthPx;
    }

    public Rect getWorkspacePadding() {
        return mWorkspacePadding;
    }

    /**
     * is landscape ?
     *
     * @return true if landscape,false if portrait
     */
    public boolean isLandscape() {
        return mIsLandscape;
    }

    public boolean isLargeTablet() {
        return mIsLargeTablet;
    }

    public boolean isMultiWindowMode() {
        return mIsMultiWindowMode;
    }

    public boolean isPhone() {
        return mIsPhone;
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    public boolean isTallDevice() {
        return mIsTallDevice;
    }

    public void setDisplaySideWidth(int displaySideWidth) {
        this.mDisplaySideWidth = displaySideWidth;
    }

    public void setHotseatBubbleHeight(int hotseatBubbleHeight) {
        this.mHotseatBubbleHeight = hotseatBubbleHeight;
    }

    public void setHotseatBubbleWidth(int hotseatBubbleWidth) {
        this.mHotseatBubbleWidth = hotseatBubbleWidth;
    }

    public void setIsTwoPanels(boolean isTwoPanels) {
        // Changes only the flag; sizes derived from it at construction, such as the halved
        // horizontal padding, are not recomputed.
        this.mIsTwoPanels = isTwoPanels;
    }

    public void setNavigationHeight(int navigationHeight) {
        this.mNavigationHeight = navigationHeight;
    }

    public void setNavigationMarginBottom(int navigationMarginBottom) {
        this.mNavigationMarginBottom = navigationMarginBottom;
    }

    public void setNavigationWidth(int navigationWidth) {
        this.mNavigationWidth = navigationWidth;
    }

    /**
     * Callback that receives the new profile when it changes.
     */
    public interface OnDeviceProfileChangeListener {
        void onDeviceProfileChanged(DeviceProfile dp);
    }
}
