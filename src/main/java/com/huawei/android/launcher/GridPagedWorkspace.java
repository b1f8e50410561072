/*
 * Manages the pages of a launcher workspace by adding, padding and removing CellLayout screens.
 * Each change keeps three things in step: the view children, the shared page map and order in
 * LauncherModel, and the records and default-page setting persisted through ModelWriter and
 * Settings. Four negative ids mark side "plus" pages used in edit mode; addPlusScreen adds them as
 * a set, removeSideScreens drops them, and normal-page counts leave them out. With RTL support,
 * model order runs opposite to child order, so many index conversions mirror against the child
 * count. mDefaultScreenIndex is a child index that changeDefaultScreen converts and saves after
 * each shift.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormViewRefreshUtils;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * This view is about workspace.
 */
public abstract class GridPagedWorkspace extends SmoothPagedView implements View.OnClickListener {

    /**
     * Key id: left plus screen view.
     */
    public static final long LEFT_PLUS_SCREEN_ID = -201L;

    /**
     * Key id: left screen view.
     */
    public static final long LEFT_SCREEN_ID = -202L;

    /**
     * Key id: right plus screen view.
     */
    public static final long RIGHT_PLUS_SCREEN_ID = -301L;

    /**
     * Key id: right screen view.
     */
    public static final long RIGHT_SCREEN_ID = -302L;

    /**
     * Invalid screen id.
     */
    public static final long INVALID_SCREEN_ID = -1L;

    /**
     * constant: Workspace: Minimum time interval for returning to the main screen
     */
    private static final long MIN_DELTA_SNAP_TO_DEFSCREEN = 100;

    /**
     * constant: Workspace: Duration of the fix animation
     */
    private static final int PAGE_SNAP_DURATION = 250;

    /**
     * Screen locks to prevent concurrent additions and deletions.
     */
    protected static final Object S_SCREEN_LOCK = new Object();

    /**
     * Tag.
     */
    protected static final String TAG = "Workspace";

    /**
     * Min screen count.
     */
    private static final int MIN_SCREEN_COUNT = 1;

    /**
     * Min screen count in edit mode.
     */
    private static final int MIN_SCREEN_COUNT_IN_EDIT_MODE = 3;

    /**
     * Max screen.
     */
    private static int sMaxScreen = 0;

    /**
     * Launcher of activity.
     */
    protected Launcher mLauncher;

    /**
     * used to indicate the workspace state.
     */
    protected State mState = State.NORMAL_MODE;

    /**
     * Navigation View.
     */
    protected QuickNavigationView mNavigation;

    /**
     * Default screen pageIndex.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected int mDefaultScreenIndex;

    /**
     * Workspace: Id of the default page.
     */
    protected long mTempDefaultPageId;

    /**
     * Shrink factor of the screens in edit mode.
     */
    protected float mEditModeShrinkFactor;

    /**
     * Final scale factor: shrink factor.
     */
    protected float mFinalScaleFactor;

    /**
     * Time of the last move to the default screen.
     */
    protected long mTempTimeToDefScreen;

    /**
     * Translation Y of the screens in edit mode.
     */
    protected float mEditModeTranslateY;

    /**
     * The Launcher is taken from the context once and kept in mLauncher; several methods below use
     * it without a null check.
     */
    public GridPagedWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
    }

    /**
     * Delegates with a default style of 0.
     */
    public GridPagedWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
      * @param id id of the screen to add while binding
      * @param index add into the given index
      */
    public void addNewScreenForBind(long id, int index) {
        // Binding skips an id already in the model map, so the existing page stays. Unlike
        // addWorkspaceScreen, nothing is persisted here and the default index is not shifted.
        if (LauncherModel.getBgWorkspaceScreens().containsKey(id)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Screen id %d already exists! No need add for bind.", id));
            return;
        }
        // Inflated without a parent; the addView below attaches it at the given raw child index,
        // with no RTL mirroring.
        CellLayout newScreen = (CellLayout) LayoutInflater.from(mLauncher).inflate(R.layout.workspace_screen, null);
        newScreen.setClickable(true);
        // Only in edit mode do taps on the page reach this workspace's onClick; otherwise any
        // earlier click listener is cleared.
        if (mState == State.EDIT_MODE) {
            newScreen.setOnClickListener(this);
        } else {
            newScreen.setOnClickListener(null);
        }
        newScreen.setOnLongClickListener(mLauncher);

        // The page is registered in the model map before addView, so lookups by id work as soon as
        // it is a child.
        LauncherModel.getBgWorkspaceScreens().put(id, newScreen);
        addView(newScreen, index);
        newScreen.setOperationalViewsRes();
        if (isPlusScreen(id)) {
            newScreen.setPlusScreen(true);
        }
        setHomeIconParams(newScreen);
    }

    /**
      * @param cellLayout update home icon params
      */
    public void setHomeIconParams(CellLayout cellLayout) {
        // Skipped while the shrink factor is 0, so calls made before edit-mode scaling is known
        // leave the params untouched. Sizes are divided by the factor because the whole page is
        // drawn scaled by it: a 60 px dimension with factor 0.75 becomes 80 px, which renders back
        // at 60 px.
        if (Float.compare(mEditModeShrinkFactor, 0) != 0 && cellLayout != null) {
            int iconWidth;
            int iconHeight;
            int bgWidth;
            int bgHeight;
            // Launcher type 5 reads its own set of dimensions; every other type uses the default
            // set.
            if (Settings.getLauncherType() == 5) {
                iconWidth = (int) (getResources().getDimensionPixelSize(
                        R.dimen.newsimpleui_home_bg_w) / mEditModeShrinkFactor);
                iconHeight = (int) (getResources().getDimensionPixelSize(
                    R.dimen.newsimpleui_home_bg_h) / mEditModeShrinkFactor);
                bgWidth = (int) (getResources().getDimensionPixelSize(
                    R.dimen.newsimpleui_home_view_bg_w) / mEditModeShrinkFactor);
                bgHeight = (int) (getResources().getDimensionPixelSize(
                    R.dimen.newsimpleui_home_view_bg_w) / mEditModeShrinkFactor);
            } else {
                iconWidth = (int) (getResources().getDimensionPixelSize(
                    R.dimen.home_bg_w) / mEditModeShrinkFactor);
                iconHeight = (int) (getResources().getDimensionPixelSize(
                    R.dimen.home_bg_h) / mEditModeShrinkFactor);
                bgWidth = (int) (getResources().getDimensionPixelSize(
                    R.dimen.default_screen_home_bg_width) / mEditModeShrinkFactor);
                bgHeight = (int) (getResources().getDimensionPixelSize(
                    R.dimen.default_screen_home_bg_height) / mEditModeShrinkFactor);
            }
            Logger.info(TAG, "setHomeIconParams, mEditModeShrinkFactor:" + mEditModeShrinkFactor);
            ImageView imageView = cellLayout.findViewById(R.id.default_screen_home_icon);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.CENTER_HORIZONTAL);
            // Extra top offset from adjustHomeIconInEditModeByDevice, nonzero only on fold devices
            // laid out like a pad in landscape; it is added to both the icon and background
            // margins.
            int deviceAdjustHeight = adjustHomeIconInEditModeByDevice();
            int topMargin = (int) (getResources().getDimensionPixelSize(
                Settings.getLauncherType() == 5 ? R.dimen.newsimpleui_home_margins_top
                : R.dimen.home_margins_top) / mEditModeShrinkFactor) + deviceAdjustHeight;
            lp.setMargins(imageView.getPaddingLeft(), topMargin, imageView.getPaddingRight(),
                    imageView.getPaddingBottom());
            imageView.setLayoutParams(lp);

            ImageView bgImageView = cellLayout.findViewById(R.id.default_screen_home_bg);
            FrameLayout.LayoutParams lpBg = new FrameLayout.LayoutParams(bgWidth, bgHeight, Gravity.CENTER_HORIZONTAL);
            // The background is centred vertically on the icon by raising its top by half the
            // height difference: with bgHeight 100 and iconHeight 80, it starts 10 px above the
            // icon's top margin.
            topMargin =
                (int) (getResources().getDimensionPixelSize(
                    Settings.getLauncherType() == 5 ? R.dimen.newsimpleui_home_margins_top
                    : R.dimen.home_margins_top) / mEditModeShrinkFactor) - (bgHeight - iconHeight) / 2
                + deviceAdjustHeight;
            lpBg.setMargins(bgImageView.getPaddingLeft(), topMargin, bgImageView.getPaddingRight(),
                    bgImageView.getPaddingBottom());
            bgImageView.setLayoutParams(lpBg);
        }
    }

    /**
     * add a new CellLayout.
     */
    @Override
    public void addNewScreen() {
        // add a new screen
        if (getNormalScreenCount() >= sMaxScreen) {
            // Only non-plus pages count toward the limit, so the side pages of edit mode do not
            // block an add.
            Logger.warn(TAG, "addNewScreen cancel,Exceeded the maximum number of screens.");
            return;
        }
        // A fresh id comes from the provider, and the single-id overload then picks the position.
        addNewScreen(LauncherApplication.getActiveInstance()
                .getLauncherProvider().generateNewScreenId());
    }

    /**
     * @param insertIndex add into the given index first
     */
    public void addNewScreen(int insertIndex) {
        // add a new screen
        addNewScreen(LauncherApplication.getActiveInstance().getLauncherProvider().generateNewScreenId(), insertIndex);
    }

    /**
     * @param screenId id of the screen to add
     */
    public void addNewScreen(long screenId) {
        // add a new screen
        if (isLeftScreen(screenId)) {
            // In this overload left side ids go to model index 0.
            addNewScreen(screenId, 0);
        } else {
            // Other ids go just before the first right side page so those stay last; when that
            // lookup gives -1, the id is appended at the end of the model order.
            int screenIndex = getLeastRightEditPageIndex();
            if (screenIndex == -1) {
                screenIndex = LauncherModel.getBgScreenOrder().size();
            }
            addNewScreen(screenId, screenIndex);
        }
    }

    /**
     * @param screenId id of the screen to add
     * @param insertIndex add into the given index first
     */
    public void addNewScreen(long screenId, int insertIndex) {
        // The first page recomputes the edit-mode scale; plus pages return right after, so they
        // never get a companion page.
        addScreen(screenId, insertIndex, true);
        if (isPlusScreen(screenId)) {
            return;
        }
        // A companion page is added only when insertIndex equals its own leftmost visible page and
        // more than one panel is shown, so multi-panel layouts gain pages in pairs. The companion
        // gets a fresh id at insertIndex + 1 and skips the scale recalculation already done for
        // the first page.
        if (insertIndex != getLeftmostVisiblePageForIndex(insertIndex)) {
            return;
        }
        if (insertIndex >= 0 && getPanelCount() > 1) {
            addScreen(LauncherApplication
                .getActiveInstance().getLauncherProvider().generateNewScreenId(), insertIndex + 1, false);
        }
    }

    private void addScreen(long screenId, int insertIndex, boolean isCalculateScale) {
        // adjust orientation
        boolean pauseStatus = mLauncher.getPauseStatus();
        // Inflated through LayoutUtil according to the launcher's last orientation and pause
        // status.
        View newView = LayoutUtil.inflateViewWithOwnerOrientation(pauseStatus, mLauncher,
            mLauncher.getLastOrientation(), R.layout.workspace_screen);
        // Any other view type is logged and dropped without touching the model.
        if (!(newView instanceof CellLayout)) {
            Logger.warn(TAG, "addNewScreen cellLayout is null");
            return;
        }
        CellLayout newScreen = (CellLayout) newView;
        // In edit mode the new page must match the already shrunk pages: same scale and
        // translation Y, opaque background, visible home controls, and clicks routed to this
        // workspace.
        if (mState == State.EDIT_MODE) {
            newScreen.setClickable(true);
            newScreen.setOnClickListener(this);
            View firstCellLayout;
            updateCurrentPageScroll();
            // Only the first page of a companion pair recomputes the shared layout scale; the
            // second reuses mFinalScaleFactor as it stands.
            if (isCalculateScale) {
                setLayoutScale(mFinalScaleFactor);
            }
            firstCellLayout = getChildAt(0);
            // The width of child 0 feeds the pivot; when that child is not a CellLayout, the
            // method returns before the page is added to the view or the model.
            if (!(firstCellLayout instanceof CellLayout)) {
                return;
            }
            float cellLayoutWidth = ((CellLayout) firstCellLayout).getWidth();
            newScreen.setPivotY(EditModeUtil.adjustPivotYIfNeeded(getContext()));
            // Pivot X decides which edge the page scales toward, as worked out in
            // calAddScreenPivotX.
            newScreen.setPivotX(calAddScreenPivotX(insertIndex, cellLayoutWidth));
            newScreen.setTranslationX(0);
            newScreen.setTranslationY(mEditModeTranslateY);
            newScreen.setBackgroundAlpha(1);
            newScreen.setBackgroundAlphaMultiplier(1);
            newScreen.setAlpha(1);
            newScreen.setScaleX(mFinalScaleFactor);
            newScreen.setScaleY(mFinalScaleFactor);
            newScreen.getHomeImageView().setAlpha(1);
            newScreen.getHomeImageViewBg().setAlpha(1);
            if (mLauncher != null && mLauncher.getWorkspace() != null) {
                mLauncher.getWorkspace().setNotSelectedHomeImage(newScreen);
            }
            newScreen.getDefaultScreenLayout().setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode the page is flagged removable, so a later blank-page sweep with
            // the removable check may delete it while it stays empty.
            newScreen.setRemovableBlankScreen(true);
        }
        setHomeIconParams(newScreen);
        newScreen.setOnLongClickListener(mLauncher);
        // Attaching and persisting come last, after all view setup is done.
        addWorkspaceScreen(newScreen, screenId, insertIndex);
    }

    /**
     * 计算添加屏幕的中心点
     */
    private float calAddScreenPivotX(int index, float cellLayoutWidth) {
        // With one panel the pivot is the centre. With 2 panels and width 1000, index 2 or 4
        // starts a group and gets 1000, index 3 gets 0; index 0 uses the child count instead, 0
        // for an even count and 1000 for an odd one. In RTL the result is mirrored, so 1000
        // becomes 0.
        if (getPanelCount() <= 1) {
            return cellLayoutWidth / 2;
        }

        float pivoX = 0f;
        if (index % getPanelCount() == 0) {
            pivoX = cellLayoutWidth;
        }

        if (index == 0) {
            if (getChildCount() % getPanelCount() == 0) {
                pivoX = 0f;
            } else {
                pivoX = cellLayoutWidth;
            }
        }

        if (mIsRtl) {
            pivoX = cellLayoutWidth - pivoX;
        }
        return pivoX;
    }

    /**
     * add Plus screen
     */
    public void addPlusScreen() {
        // With two panels the left page is also inserted at model index 0, ahead of the left plus
        // page. The right page is appended after the right plus page, since
        // getLeastRightEditPageIndex is still -1 while its id is absent. The order ends as left,
        // left plus, ..., right plus, right.
        addNewScreen(LEFT_PLUS_SCREEN_ID);
        if (getPanelCount() > 1) {
            addNewScreen(LEFT_SCREEN_ID);
        }
        addNewScreen(RIGHT_PLUS_SCREEN_ID);
        if (getPanelCount() > 1) {
            addNewScreen(RIGHT_SCREEN_ID);
        }
    }

    /**
     * Add a blank screen, if necessary, to adapt to the dual-screen effect
     */
    public void addTmpBlankScreenIfNeed() {
        // With more than one panel, an odd child count leaves a panel group half filled, so one
        // page is added to make it even, turning 5 children into 6. It goes before the right side
        // pages when they exist, else at the end. Nothing happens while the workspace loads or
        // when the application or provider is missing.
        int currentCount = getChildCount();
        LauncherApplication launcherApp = LauncherApplication.getActiveInstance();
        if (launcherApp == null) {
            return;
        }
        LauncherProvider launcherProvider = launcherApp.getLauncherProvider();
        if (launcherProvider == null) {
            return;
        }
        if (getPanelCount() > 1 && currentCount % 2 != 0 && !mLauncher.isWorkspaceLoading()) {
            int screenIndex = getLeastRightEditPageIndex();
            int index = (screenIndex != -1) ? screenIndex : currentCount;
            long screenId = launcherProvider.generateNewScreenId();
            addNewScreen(screenId, index);
            // The page is looked up by id after the add and is null when the add did not register
            // it; only a page that was found gets the temporary-blank flag that
            // removeTmpBlankScreenIfNeed checks.
            CellLayout newScreen = (CellLayout) LauncherModel.getBgWorkspaceScreens().get(screenId);
            if (newScreen != null) {
                newScreen.setIsTmpBlankScreen(true);
            }
            // In RTL the new page shifts the children, so the scroll is reset to the offset of the
            // current page's panel group.
            if (mIsRtl) {
                int currentPage = getLeftmostVisiblePageForIndex(mCurrentPage);
                scrollTo(getChildOffset(currentPage) - getRelativeChildOffset(currentPage), 0);
            }
        }
    }

    /**
     * @param newScreen screen to add
     * @param screenId id of the screen to add
     * @param insertIndex add into the given index first
     */
    public void addWorkspaceScreen(CellLayout newScreen, long screenId, int insertIndex) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "addWorkspaceScreen screenId = %d", screenId));
        if (newScreen == null) {
            return;
        }
        boolean screenIsRemoved = false;
        // Runs before the duplicate check: while side pages exist, any stored data for this id is
        // removed first.
        checkScreenId(screenId);
        // A duplicate id is refused, so the same id never gets two views.
        if (LauncherModel.getBgWorkspaceScreens().containsKey(screenId)) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "Screen id %d already exists!", screenId));
            return;
        }
        // insertIndex counts in the model's order, which runs opposite to the children's with RTL support
        addView(newScreen, mIsSupportedRtl ? getChildCount() - insertIndex : insertIndex);
        if (isPlusScreen(screenId)) {
            newScreen.setPlusScreen(true);
            // A plus page that lands at child index 0 shifts every page one step right. That
            // happens for right pages in RTL and left pages otherwise. The current page is bumped
            // by one and mNextPage pinned to it, so the same page stays in view; the forced
            // measure and layout then give fresh offsets.
            if (mIsSupportedRtl) {
                if (isRightScreen(screenId)) {
                    mNeedUpdateScrollonLayout = true;
                    setCurrentScreen(mCurrentPage + 1);
                    mNextPage = mCurrentPage;
                }
            } else if (isLeftScreen(screenId)) {
                mNeedUpdateScrollonLayout = true;
                setCurrentScreen(mCurrentPage + 1);
                mNextPage = mCurrentPage;
            }

            updateLocationOfScreens();
            // While getIsRecordering is true, the new plus page is hidden.
            if (getIsRecordering()) {
                newScreen.hide();
            }
        } else {
            // A normal page that brings the count to the maximum while side pages exist removes
            // all side pages. Its model index is then recomputed from the view position when saved
            // (addScreenDataSideScreenRemove).
            if (getNormalScreenCount() == sMaxScreen && isScreenAdded()) {
                removeSideScreens();
                screenIsRemoved = true;
            } else {
                // In RTL the new page sits at child getChildCount() - 1 - insertIndex; when that
                // is at or before the current page, the current page is bumped after a fresh
                // layout so the same page stays shown.
                if (mIsSupportedRtl && mCurrentPage >= (getChildCount() - 1 - insertIndex)) {
                    updateLocationOfScreens();
                    setCurrentScreen(mCurrentPage + 1);
                }
            }
        }
        // The default index follows the insert. Without RTL support it moves when the default is
        // at or after insertIndex: default 2 with an insert at 1 becomes 3. With RTL support it
        // moves when the default is below insertIndex. changeDefaultScreen also saves the value.
        if ((mIsSupportedRtl && mDefaultScreenIndex < insertIndex)
            || (!mIsSupportedRtl && mDefaultScreenIndex >= insertIndex)) {
            changeDefaultScreen(mDefaultScreenIndex + 1);
        }
        // Navigation views redraw to show the new page count.
        invalidateNavi();
        newScreen.setOperationalViewsRes();
        // Model data and the page order are written after the view state is settled.
        addScreenDataAndWriterDatabase(newScreen, screenId, insertIndex, screenIsRemoved);
        announceAddScreenIfNeed(screenId);
    }

    private int adjustHomeIconInEditModeByDevice() {
        // Offset added to the home icon top margin in edit mode; 0 on other devices or
        // orientations.
        if (FoldDeviceManager.isDisplayLikePad() && Utilities.isLandscape(getContext())) {
            return getResources().getDimensionPixelSize(R.dimen.adjust_home_icon_in_fold_device_land);
        }
        return 0;
    }

    private void addScreenDataAndWriterDatabase(CellLayout newScreen, long screenId, int insertIndex,
        boolean screenIsRemoved) {
        // add into database
        if (screenIsRemoved) {
            // Picks the index to persist: recomputed from the child position after a side-page
            // removal, otherwise insertIndex as given.
            addScreenDataSideScreenRemove(screenId, newScreen, insertIndex);
        } else {
            addScreenData(screenId, newScreen, insertIndex);
        }
        // The page order is written after every add, for the current launcher type.
        ModelWriter.updateWorkspaceScreenOrder(mLauncher, LauncherApplication.getLauncherPolicy().getLauncherType());
    }

    private void addScreenDataSideScreenRemove(Long screenId, CellLayout newScreen, int insertIndex) {
        // Removing side pages shifts children, so the caller's insertIndex may no longer match.
        // The index is read from the view's real position, mirrored in RTL: with 5 children and
        // the page at child 1, the model index is 5 - 1 - 1 = 3. A null page keeps the given
        // index.
        int correctedInsertIndex = insertIndex;
        if (newScreen != null) {
            if (mIsSupportedRtl) {
                correctedInsertIndex = getChildCount() - 1 - indexOfChild(newScreen);
            } else {
                correctedInsertIndex = indexOfChild(newScreen);
            }
        }
        Logger.info(TAG, "addScreenDataSideScreenRemove correctedInsertIndex:" + correctedInsertIndex + ",insertIndex:"
            + insertIndex);
        ModelWriter.addScreenData(screenId, newScreen, correctedInsertIndex);
        // In RTL the default is recomputed from the page id in mTempDefaultPageId rather than the
        // stored child index.
        if (mIsSupportedRtl && !isPlusScreen(screenId)) {
            updateDefaultScreen();
        }
    }

    /**
      *invalidateNavi
      */
    protected void invalidateNavi() {
        // The navigation view is fetched anew on each call, so the field follows what the launcher
        // holds now; either view may be absent.
        mNavigation = mLauncher.getQuickNaviView();
        if (mNavigation != null) {
            mNavigation.invalidate();
        }
        if (mLauncher.getUserGuideNaviView().isPresent()) {
            mLauncher.getUserGuideNaviView().get().invalidate();
        }
    }

    /**
      * @param screenId screen
      */
    private void announceAddScreenIfNeed(Long screenId) {
        // Only normal pages are announced; without a launcher the event text is an empty string.
        if (!isPlusScreen(screenId)) {
            Utilities.sendAccessibilityEvent(Optional.ofNullable(mLauncher).map(ContextThemeWrapper::getResources)
                .map(resource -> resource.getString(R.string.accessibility_add_more_screen)).orElse(""));
        }
    }

    /**
     * @param screenId id of the screen
     * @param newScreen screen to add
     * @param insertIndex add into the given index first
     */
    private void addScreenData(Long screenId, CellLayout newScreen, int insertIndex) {
        // add into database
        ModelWriter.addScreenData(screenId, newScreen, insertIndex);
        // In RTL the saved default is derived from the model size, so it is re-saved after the add
        // changes that size.
        if (mIsSupportedRtl && !isPlusScreen(screenId)) {
            changeDefaultScreen(mDefaultScreenIndex);
        }
    }

    private void checkScreenId(long screenId) {
        // Acts only while a plus id is in the order; the id about to be added is then cleared from
        // stored data.
        if (isScreenAdded()) {
            long removeScreenScreenId = screenId;
            removeScreenData(removeScreenScreenId);
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "checkScreenId removeScreenScreenId=%d", removeScreenScreenId));
        }
    }

    /**
     * @return true： ADD screens exist
     */
    public boolean isScreenAdded() {
        // Only the two plus ids are checked, not the other two side ids.
        return LauncherModel.getBgScreenOrder().contains(LEFT_PLUS_SCREEN_ID)
                || LauncherModel.getBgScreenOrder().contains(RIGHT_PLUS_SCREEN_ID);
    }

    /**
     * Changes the default screen to the index of the temporary default page id.
     */
    @Override
    public void updateDefaultScreen() {
        // Maps the remembered default page id to its current child position and saves it.
        changeDefaultScreen(getScreenIndexById(mTempDefaultPageId));
    }

    /**
     * @param tempDefault the page to change
     */
    public void changeDefaultScreen(int tempDefault) {
        // The field is set first, so even when child 0 is not a CellLayout and nothing is saved,
        // mDefaultScreenIndex already holds the new index.
        mDefaultScreenIndex = tempDefault;
        View firstScreen = getChildAt(0);
        if (!(firstScreen instanceof CellLayout)) {
            return;
        }
        // Without RTL, the saved value skips a leading plus page: children [plus, A, B] with
        // default child 2 save 1. A default of 0 is saved unchanged.
        if (((CellLayout) firstScreen).isPlusScreen() && tempDefault > 0 && !mIsSupportedRtl) {
            tempDefault -= 1;
        }
        // In RTL the index is mirrored against the normal pages in the model. With 5 ids of which
        // 2 are plus ids there are 3 normal pages, and a default of 0 is saved as 3 - 0 - 1 = 2.
        // The index is first lowered by one when the edit-mode flag is set, the normal count is
        // under the maximum and wisdom layout mode is off.
        if (mIsSupportedRtl && LauncherModel.getBgScreenOrder().size() >= tempDefault) {
            int plusScreenNumInBgScreenOrder = plusScreenNumInBgScreenOrder();
            int notPlusScreenSize = LauncherModel.getBgScreenOrder().size() - plusScreenNumInBgScreenOrder;
            if (mLauncher.getEnterEditModeFlag() && notPlusScreenSize < getMaxScreen()
                    && !WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                tempDefault -= 1;
            }
            tempDefault = notPlusScreenSize - tempDefault - 1;
            tempDefault = DataProcessUtil.getMaxValue(tempDefault, 0);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "changeDefaultScreen tempDefault: %d, mDefaultPage: %d",
                tempDefault, mDefaultScreenIndex));
        // Stored under the launcher policy's home page key; without a Settings instance the value
        // is set but not saved, and no report is sent.
        Settings.setDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey(), tempDefault);
        Settings settings = LauncherApplication.getActiveInstance().getSettings();
        if (settings == null) {
            Logger.warn(TAG, "launcher.Settings is null");
            return;
        }
        settings.save();
        reportChangeDefaultScreen();
    }

    private void reportChangeDefaultScreen() {
        // Reports the child index held in mDefaultScreenIndex, not the converted value that was
        // saved.
        LauncherReporter.reportData(getContext(), 1122, "{\"screenIndex\":%d}", mDefaultScreenIndex);
    }

    private boolean hasNotMoreScreen() {
        if (mLauncher.isInEditMode()) {
            // Edit mode uses a floor of 3 model pages instead of 1; only an exact match stops
            // removal.
            return LauncherModel.getBgWorkspaceScreens().size() == MIN_SCREEN_COUNT_IN_EDIT_MODE;
        } else {
            return LauncherModel.getBgWorkspaceScreens().size() == MIN_SCREEN_COUNT;
        }
    }

    /**
     * @param blankScreenIds blank id
     * @param isCheckRemovable true: remove
     */
    private void removeBlankScreens(List<Long> blankScreenIds, boolean isCheckRemovable) {
        // An empty list or a single remaining page does nothing.
        if (blankScreenIds == null || blankScreenIds.size() == 0) {
            return;
        }
        if (LauncherModel.getBgWorkspaceScreens().size() == MIN_SCREEN_COUNT) {
            Logger.info(TAG, "only one screen does not need to be deleted");
            return;
        }
        // The loop stops at the first id removeOneBlankScreen refuses, which happens once the
        // floor is reached; later ids stay.
        for (Long screenId : blankScreenIds) {
            if (!removeOneBlankScreen(screenId, isCheckRemovable)) {
                break;
            }
        }
        // After removals the current page is aligned to the start of its panel group; then forms,
        // dial-style dynamic icons and the blur background are refreshed.
        setCurrentPage(getLeftmostVisiblePageForIndex(mCurrentPage));
        AbilityFormViewRefreshUtils.getInstance().notifyAbilityFormsVisible();
        Logger.info(TAG, String.format(Locale.ENGLISH, "removeBlankScreens mNextPage: %d, mCurrentPage: %d", mNextPage,
                mCurrentPage));
        // update dynamic icon
        if (DynamicIconManager.isDialStyle(mLauncher)) {
            DynamicIconManager.resumeUpdateDynamicIcon(mLauncher);
        }

        refreshLauncherChildBlurViewIfNeeded();
    }

    private void refreshLauncherChildBlurViewIfNeeded() {
        // The blur refresh applies only when realtime blur is in use.
        if (!WallpaperUtil.isUseRealtimeBlur()) {
            return;
        }
        BlurBackground.refreshCurrentPageBlurBackground(mLauncher);
    }

    /**
     * @param screenId id of screen
     */
    void reCalculateDefaultScreen(long screenId) {
        // Moves the default down when the removed page sits at or before it: default 3 with index
        // 1 removed becomes 2, floored at 0. When the default is the removed page at index 1
        // behind a leading plus page, it stays at 1 and is only re-saved. It requires a CellLayout
        // at child 0.
        View currentView = getChildAt(0);
        if (!(currentView instanceof CellLayout)) {
            return;
        }
        if (mDefaultScreenIndex >= getScreenIndexById(screenId)) {
            if (mDefaultScreenIndex == getScreenIndexById(screenId) && mDefaultScreenIndex == 1
                    && ((CellLayout) currentView).isPlusScreen()) {
                changeDefaultScreen(mDefaultScreenIndex);
            } else {
                int tempDefaultPage = mDefaultScreenIndex;
                if (tempDefaultPage > 0) {
                    tempDefaultPage -= 1;
                }
                changeDefaultScreen(tempDefaultPage);
            }
        }
    }

    /**
     * @param screenId screen id to be removed
     * @param isCheckRemovableScreen true: check Removable Screen
     * @return true  ： continue
     */
    private boolean removeOneBlankScreen(Long screenId, boolean isCheckRemovableScreen) {
        // Returns true to go on and false to stop. A null id is skipped, reaching the floor stops
        // the loop, and a page that fails the removable check is kept while the loop continues.
        if (screenId == null) {
            return true;
        }
        if (hasNotMoreScreen()) {
            return false;
        }
        // Runs while the page is still a child, so getScreenIndexById finds its position.
        reCalculateDefaultScreen(screenId);
        CellLayout currentScreen = getScreenById(screenId);
        if (currentScreen != null && isCheckRemovableScreen && !currentScreen.isRemovableBlankScreen()) {
            Logger.info(TAG, "removeBlankScreens not removable for " + screenId);
            return true;
        }
        // deleteIndex stays -1 when the id has no page; its data and the order are still updated.
        int deleteIndex = -1;
        if (currentScreen != null) {
            deleteIndex = indexOfChild(currentScreen);
            removeView(currentScreen);
        }

        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "removeBlankScreens deleteIndex: %d, screenId: %d, mNextPage: %d, mCurrentPage: %d", deleteIndex,
                        screenId, mNextPage, mCurrentPage));

        // Remove from persistent database
        removeScreenData(screenId);
        ModelWriter.updateWorkspaceScreenOrder(mLauncher, LauncherApplication.getLauncherPolicy().getLauncherType());
        // Pages after the deleted one move down. A pending mNextPage is shifted first, otherwise
        // mCurrentPage: with current page 3 and index 1 deleted, the current page becomes 2. The
        // page is then clamped to the last child.
        if (mNextPage != -1) {
            if (mNextPage > 0 && mNextPage > deleteIndex) {
                mNextPage -= 1;
            }
            setCurrentPageDirectly(mNextPage);
        } else {
            if (mCurrentPage > 0 && mCurrentPage > deleteIndex) {
                setCurrentPageDirectly(mCurrentPage - 1);
            }
        }
        if (mCurrentPage > 0 && mCurrentPage >= getChildCount()) {
            setCurrentPageDirectly(getChildCount() - 1);
        }
        // In edit mode the default page's home image is refreshed, since the default may have
        // moved.
        if (mLauncher.isInEditMode() && getDefaultScreenCellLayout() != null) {
            getDefaultScreenCellLayout().updateHomeImageView(true);
        }
        return true;
    }

    /**
     * @param screenId id of the screen to be removed
     */
    public void removeScreenData(Long screenId) {
        // In RTL the saved default depends on the model size, so it is re-saved after the removal.
        ModelWriter.removeScreenData(screenId);
        if (mIsSupportedRtl && !isPlusScreen(screenId)) {
            changeDefaultScreen(mDefaultScreenIndex);
        }
    }

    public void removeSideScreens() {
        // Runs under S_SCREEN_LOCK. The left side goes first, then the right; afterwards a current
        // page at or past the last child snaps to that child's panel group, and layout is forced.
        synchronized (S_SCREEN_LOCK) {
            removeLeftSideScreen();
            removeRightSideScreen();
            if (mCurrentPage >= getChildCount() - 1) {
                setCurrentPage(getLeftmostVisiblePageForIndex(getChildCount() - 1));
            }
            updateLocationOfScreens();
        }
    }

    private void removeLeftSideScreen() {
        // Checks the two outermost children at each end; an iteration is skipped unless both are
        // CellLayouts. Left pages are the first children without RTL support and the last with it.
        // Only those flagged plus are collected, so at most two views are removed.
        List<View> removeViewList = new ArrayList<View>(2);
        for (int i = 0; i < 2; i++) {
            View right = getChildAt(getChildCount() - 1 - i);
            View left = getChildAt(i);
            if (!(right instanceof CellLayout) || !(left instanceof CellLayout)) {
                continue;
            }
            CellLayout cellLayout = null;
            if (mIsSupportedRtl) {
                cellLayout = (CellLayout) right;
            } else {
                cellLayout = (CellLayout) left;
            }
            if (cellLayout != null && cellLayout.isPlusScreen()) {
                removeViewList.add(cellLayout);
            }
        }
        for (View removeView : removeViewList) {
            removeView(removeView);
            invalidateCachedOffsets();
            mNeedUpdateScrollonLayout = true;
            // Each removal moves the current page and the default index down by one, floored at 0.
            // A pending mNextPage moves too, with 0 turning into -1 (the left plus page's add leaves one pending; left
            // unmoved, a drop before the next frame ended edit mode on the page after the one shown).
            int currentPage = mCurrentPage;
            if (currentPage > 0) {
                currentPage--;
            }
            setCurrentScreen(currentPage);

            int nextPage = mNextPage;
            if (nextPage > 0) {
                nextPage--;
            } else {
                nextPage = -1;
            }
            mNextPage = nextPage;
            int incResult = mDefaultScreenIndex;
            if (incResult > 0) {
                incResult--;
            }
            changeDefaultScreen(incResult);

        }

        // The left side ids leave both the model map and the order even when no matching view was
        // found.
        LauncherModel.getBgWorkspaceScreens().remove(LEFT_PLUS_SCREEN_ID);
        LauncherModel.getBgScreenOrder().remove(LEFT_PLUS_SCREEN_ID);
        LauncherModel.getBgWorkspaceScreens().remove(LEFT_SCREEN_ID);
        LauncherModel.getBgScreenOrder().remove(LEFT_SCREEN_ID);
    }

    private void removeRightSideScreen() {
        // Mirror of the left pass: right pages are the last children without RTL support and the
        // first with it. Only the views and cached offsets change here; page indices are left to
        // removeSideScreens.
        List<View> removeViewList = new ArrayList<View>(2);
        for (int i = 0; i < 2; i++) {
            View right = getChildAt(getChildCount() - 1 - i);
            View left = getChildAt(i);
            if (!(left instanceof CellLayout) || !(right instanceof CellLayout)) {
                continue;
            }
            CellLayout cellLayout = null;
            if (mIsSupportedRtl) {
                cellLayout = (CellLayout) left;
            } else {
                cellLayout = (CellLayout) right;
            }
            if (cellLayout != null && cellLayout.isPlusScreen()) {
                removeViewList.add(cellLayout);
            }
        }
        for (View removeView : removeViewList) {
            removeView(removeView);
            invalidateCachedOffsets();
        }

        LauncherModel.getBgWorkspaceScreens().remove(RIGHT_PLUS_SCREEN_ID);
        LauncherModel.getBgScreenOrder().remove(RIGHT_PLUS_SCREEN_ID);
        LauncherModel.getBgWorkspaceScreens().remove(RIGHT_SCREEN_ID);
        LauncherModel.getBgScreenOrder().remove(RIGHT_SCREEN_ID);
    }

    /**
     * Removes the temporary blank screen at the edge if it is empty and removable.
     */
    public void removeTmpBlankScreenIfNeed() {
        // The candidate is the last child, or the one before the first right side page; in RTL it
        // is child 0, or the one after getMostLeftEditPageIndex. Both edit-page lookups return
        // model indices.
        int index = 0;
        if (mIsSupportedRtl) {
            index = 0;
        } else {
            index = getChildCount() - 1;
        }
        int pageIndex = getLeastRightEditPageIndex();
        if (!mIsSupportedRtl && pageIndex != -1) {
            index = pageIndex - 1;
        }
        int mostLeftEditPageIndex = getMostLeftEditPageIndex();
        if (mIsSupportedRtl && mostLeftEditPageIndex != -1) {
            index = mostLeftEditPageIndex + 1;
        }
        long screenId = -1;
        // Nothing is removed in two-panel mode.
        if (getChildAt(index) instanceof CellLayout && !FoldDeviceManager.isTwoPanels()) {
            CellLayout cellLayout = (CellLayout) getChildAt(index);
            if (mIsSupportedRtl) {
                // The id comes from the model order, mirrored in RTL because the children run the
                // other way.
                screenId = getScreenIdByIndex(getChildCount() - 1 - index);
            } else {
                screenId = getScreenIdByIndex(index);
            }
            boolean isWorkspaceLoading = true;
            if (mLauncher == null || !mLauncher.isWorkspaceLoading()) {
                isWorkspaceLoading = false;
            }
            // Removal needs an empty page with no inner children and no occupied cell, and a
            // workspace that is not loading. It also needs more than one child, plus either a fold
            // dual-screen display or the temporary-blank flag set by addTmpBlankScreenIfNeed.
            boolean isBlankCanRemove = (TwoPanelSettings.isFoldScreenDualScreenDisplay()
                    || cellLayout.isTmpBlankScreen()) && getChildCount() > 1;
            boolean hasAnyOcuppy = cellLayout.getOccupy().isAnyOccupied();
            if (cellLayout.getInnerChildCount() == 0 && isBlankCanRemove && !isWorkspaceLoading && !hasAnyOcuppy) {
                removeView(cellLayout);
                // In RTL the removed page sits before the current one, so the current page moves
                // down by one.
                if (mIsSupportedRtl && mCurrentPage > 0) {
                    setCurrentScreen(mCurrentPage - 1);
                }
                invalidateCachedOffsets();
                removeScreenData(screenId);
                ModelWriter.updateWorkspaceScreenOrder(mLauncher,
                        LauncherApplication.getLauncherPolicy().getLauncherType());
                Logger.info(TAG, "removeTmpBlankScreenIfNeed " + screenId);
            }
        }
    }

    /**
     * @return index of the first blank screen, or -1
     */
    public int findBlankScreenIndex() {
        // Steps through model indices one panel group at a time. It returns the first index whose
        // page, or its near page, has no inner children; with 2 panels it checks 0 and its
        // neighbour, then 2 and its neighbour. Missing pages are passed over, and -1 means none
        // was found.
        int numScreens = LauncherModel.getBgWorkspaceScreens().size();
        int panelCount = getPanelCount();
        for (int i = 0; i < numScreens; i += panelCount) {
            long screenId = getScreenIdByIndex(i);
            CellLayout compareLayout = LauncherModel.getBgWorkspaceScreens().get(screenId);
            if (compareLayout != null && compareLayout.getInnerChildCount() == 0) {
                return i;
            }
            int adjacentIndex = getNearPage(i);
            long adjacentScreenId = getScreenIdByIndex(adjacentIndex);
            CellLayout adjacentLayout = LauncherModel.getBgWorkspaceScreens().get(adjacentScreenId);
            if (adjacentLayout != null && adjacentLayout.getInnerChildCount() == 0) {
                return adjacentIndex;
            }
        }
        return -1;
    }

    /**
     * delete screen and Update screen information.
     */
    public void findAndRemoveBlankScreens() {
        // Defaults: removable check on, all pages considered.
        findAndRemoveBlankScreens(true);
    }

    /**
     * @param isCheckRemovable true: check Removable
     */
    public void findAndRemoveBlankScreens(boolean isCheckRemovable) {
        findAndRemoveBlankScreens(isCheckRemovable, false);
    }

    /**
     * @param isCheckRemovable check Removable Screen
     * @param isOnlyLastScreen check the last screen
     */
    public void findAndRemoveBlankScreens(boolean isCheckRemovable, boolean isOnlyLastScreen) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "findAndRemoveBlankScreens isCheckRemovable = %b, isOnlyLastScreen = %b", isCheckRemovable,
                isOnlyLastScreen));
        // The removal itself happens inside getBlankScreenIds; the returned ids only decide
        // whether side pages are added back.
        checkNotifyPlusScreen(getBlankScreenIds(isCheckRemovable, isOnlyLastScreen));
    }

    /**
     * @param isCheckRemovable Remove Screen check
     * @return list of blank
     */
    private List<Long> getBlankScreenIds(boolean isCheckRemovable) {
        return getBlankScreenIds(isCheckRemovable, false);
    }

    /**
     * @param isCheckRemovable Removable Screen
     * @param isOnlyLastScreen check the last screen
     * @return list of blank
     */
    private List<Long> getBlankScreenIds(boolean isCheckRemovable, boolean isOnlyLastScreen) {
        // This is not a pure query: it removes the collected pages before returning their ids.
        // Until item binding has finished, it returns an empty list and removes nothing.
        List<Long> blankScreenIds = new ArrayList<Long>(8);
        if (mLauncher != null && mLauncher.isFinishBindItem()) {
            int numScreens = LauncherModel.getBgWorkspaceScreens().size();
            int panelCount = getPanelCount();
            for (int i = 0; i < numScreens; i += panelCount) {
                // With isOnlyLastScreen only the last group counts: 6 pages and 2 panels visit i =
                // 0, 2 and 4, and only 4 passes i + 2 >= 6.
                if (isOnlyLastScreen) {
                    if ((i + panelCount) >= numScreens) {
                        addRemoveScreen(i, isCheckRemovable, blankScreenIds);
                    }
                } else {
                    addRemoveScreen(i, isCheckRemovable, blankScreenIds);
                }
            }
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "findAndRemoveBlankScreens start removing : %s", blankScreenIds));
            // Removability was already judged in addRemoveScreen, so the removal runs without the
            // check.
            removeBlankScreens(blankScreenIds, false);
        } else {
            Logger.warn(TAG, "isFinishBind is false, return empty list.");
        }
        return blankScreenIds;
    }

    /**
     * @param isCheckRemovable remove used for FA card blank screens
     */
    public void removeWidgetBlankScreens(boolean isCheckRemovable) {
        Logger.info(TAG, "findAndRemoveServiceCardBlankScreens isCheckRemovable: " + isCheckRemovable);
        // The pages are already removed when this list returns.
        List<Long> delScreensIds = getBlankScreenIds(isCheckRemovable);
        if (!CollectionUtil.isListEmpty(delScreensIds)) {
            // After any removal the page moves back one without RTL support; with RTL support the
            // current page is only re-applied.
            setCurrentPage(mIsSupportedRtl ? mCurrentPage : mCurrentPage - 1);
            AbilityFormViewRefreshUtils.getInstance().notifyAbilityFormsVisible();
            if (DynamicIconManager.isDialStyle(mLauncher)) {
                DynamicIconManager.resumeUpdateDynamicIcon(mLauncher);
            }
        }
        checkNotifyPlusScreen(delScreensIds);
    }

    private void checkNotifyPlusScreen(List<Long> delScreensIds) {
        // Side pages come back only in edit mode, outside wisdom layout mode, when no plus id is
        // in the order and the normal count is below the maximum.
        if (CollectionUtil.isListEmpty(delScreensIds)) {
            return;
        }
        if (mLauncher != null && mLauncher.isInEditMode()) {
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                return;
            }
            if (isScreenAdded()) {
                return;
            }
            if (getMaxScreen() <= getNormalScreenCount()) {
                return;
            }
            // Posting defers addPlusScreen to a later pass of the message queue, after the current
            // removal has finished.
            post(() -> {
                addPlusScreen();
            });
        }
    }

    /**
     * @param curPage current page
     * @param isCheckRemovable avoid delete
     * @param blankScreenIds blank id
     */
    private void addRemoveScreen(int curPage, boolean isCheckRemovable, List<Long> blankScreenIds) {
        // Works on whole panel groups: curPage is aligned to its group's first page, and a missing
        // page or a plus page is skipped.
        int page = getLeftmostVisiblePageForIndex(curPage);
        long screenId = getScreenIdByIndex(page);
        // Exclude the blank page of widget plus
        CellLayout temp = LauncherModel.getBgWorkspaceScreens().get(screenId);
        if (temp == null || isPlusScreen(screenId)) {
            return;
        }
        int anotherPage = getNearPage(page);
        long anotherScreenId = getScreenIdByIndex(anotherPage);
        CellLayout another = LauncherModel.getBgWorkspaceScreens().get(anotherScreenId);
        // A page is blank when it has no inner children and, with the check on, is also flagged
        // removable.
        boolean curBlank =
                temp.getInnerChildCount() == 0 && (!isCheckRemovable ? true : temp.isRemovableBlankScreen());
    
        // With no usable neighbour (none, a right side id, or no page for it), the page is judged
        // on its own.
        if (anotherPage == -1 || isRightScreen(anotherScreenId) || another == null) {
            if (curBlank) {
                blankScreenIds.add(screenId);
            }
        } else {
            // A group whose neighbour is a left side id is skipped entirely.
            if (isLeftScreen(anotherScreenId)) {
                return;
            }
            // The pair is removed when both pages are empty and the neighbour passes its own test:
            // no check, its removable flag, or curBlank. Example with the check on: both pages
            // empty and only the neighbour flagged removable, so both ids are added.
            boolean anotherBlank = another.getInnerChildCount() == 0
                    && (!isCheckRemovable ? true : another.isRemovableBlankScreen() || curBlank);
            if ((anotherBlank && !curBlank ? temp.getInnerChildCount() == 0 : curBlank) && anotherBlank) {
                blankScreenIds.add(screenId);
                blankScreenIds.add(anotherScreenId);
            } else { // Not an empty screen
                // Otherwise each page's removable flag is reset from its content: true for a page
                // with inner children, false for an empty one.
                temp.setRemovableBlankScreen(temp.getInnerChildCount() != 0);
                another.setRemovableBlankScreen(another.getInnerChildCount() != 0);
            }
        }
    }
    
    @Override
    protected int getFixAnimDuration() {
        return PAGE_SNAP_DURATION;
    }

    /**
     * @param whichPage destination page
     */
    public void snapToScreen(int whichPage) {
        // The snapToScreen overloads forward to the inherited snapToPage with the same arguments.
        snapToPage(whichPage);
    }

    /**
     * @param whichPage destination page
     * @param duration snap duration
     */
    public void snapToScreen(int whichPage, int duration) {
        snapToPage(whichPage, duration);
    }

    /**
     * @param whichPage destination page
     * @param duration snap duration
     * @param needfiled flag passed to snapToPage
     */
    public void snapToScreen(int whichPage, int duration, boolean needfiled) {
        snapToPage(whichPage, duration, needfiled);
    }

    /**
     * @param animationEnds whether to move with animation
     */
    public void moveToDefaultScreen(boolean animationEnds) {
        moveToDefaultScreen(animationEnds, false);
    }

    /**
     * @param animationEnds whether to move with animation
     * @param delayEnd use the snap duration of the default screen
     */
    public void moveToDefaultScreen(boolean animationEnds, boolean delayEnd) {
        // Targets the current default child index.
        moveToDefaultScreen(animationEnds, delayEnd, mDefaultScreenIndex);
    }

    /**
     * @param animationEnds whether to move with animation
     * @param delayEnd use the snap duration of the default screen
     * @param defaultPageIndex default
     */
    public void moveToDefaultScreen(boolean animationEnds, boolean delayEnd, int defaultPageIndex) {
        long curTime = SystemClock.uptimeMillis();
        // Calls closer together than 100 ms plus the page snap duration are ignored: with a 300 ms
        // snap, a second call within 400 ms of the last accepted one does nothing. The timestamp
        // is stored only for accepted calls.
        if ((curTime - mTempTimeToDefScreen) <= (MIN_DELTA_SNAP_TO_DEFSCREEN + mPageSnapAnimDuration)) {
            return;
        }
        mTempTimeToDefScreen = curTime;

        if (animationEnds) {
            // delayEnd snaps with getSnapDuration, a share of the full duration that grows with
            // the default index; otherwise the workspace zoom-out interpolator is set on the
            // scroller before a default snap. Quick navigation is refreshed only on the animated
            // path.
            if (delayEnd) {
                snapToPage(defaultPageIndex, getSnapDuration());
            } else {
                mScroller.setInterpolator(Interpolators.ZOOM_OUT_FOR_WORKSPACE);
                snapToPage(defaultPageIndex);
            }
            updateQuickNavigation(defaultPageIndex);
        } else {
            setCurrentPage(defaultPageIndex);
        }

        // Focus moves to the target page when that child exists.
        if (getChildAt(defaultPageIndex) != null) {
            getChildAt(defaultPageIndex).requestFocus();
        }
    }

    /**
     * @param whichPage destination page
     */
    protected void updateQuickNavigation(int whichPage) {
        // Quick navigation is refreshed only when the launcher is an HwLauncher; other launchers
        // skip it. The same guard applies to the methods that follow.
        if (mLauncher instanceof HwLauncher) {
            HwLauncher hwLauncher = (HwLauncher) mLauncher;
            hwLauncher.refreshQuickNavView(whichPage);
        }
    }

    /**
     * @param whichPage destination page as a fractional position
     */
    protected void updateQuickNavigation(float whichPage) {
        // Fractional overload, so the indicator can track a position between pages.
        if (mLauncher instanceof HwLauncher) {
            HwLauncher hwLauncher = (HwLauncher) mLauncher;
            hwLauncher.refreshQuickNavView(whichPage);
        }
    }

    /**
     * @param animate animation
     */
    @Override
    protected void setScrollNaviDirectlyWithAnim(boolean animate) {
        if (mLauncher instanceof HwLauncher) {
            HwLauncher hwLauncher = (HwLauncher) mLauncher;
            hwLauncher.setScrollNaviDirectly(animate);
        }
    }

    /**
     * @param isNavMouseScrolling navigation scroll
     */
    @Override
    protected void setIsNavMouseScrolling(boolean isNavMouseScrolling) {
        if (mLauncher instanceof HwLauncher) {
            HwLauncher hwLauncher = (HwLauncher) mLauncher;
            hwLauncher.setIsNavMouseScroll(isNavMouseScrolling);
        }
    }

    /**
     * @return ratio
     */
    @Override
    protected float getPageSnapFactorForSmartSlide() {
        // The factor comes from the device resources for this context.
        return DeviceResourceManager.getDeviceResource(getContext()).getPageSnapFactorForSmartSlide();
    }

    /**
     * @return duration
     */
    private int getSnapDuration() {
        // Uses the current default child index.
        return getSnapDuration(mDefaultScreenIndex);
    }

    public int getSnapDurationDelayed() {
        return getSnapDurationDelayed(mDefaultScreenIndex);
    }

    public int getSnapDurationDelayed(int defaultScreen) {
        // The delay is the rest of the full snap duration: with 600 ms and default 2 the snap
        // takes 400 ms, leaving 200 ms.
        return mPageSnapAnimDuration - getSnapDuration(defaultScreen);
    }

    /**
     * @return current screen
     */
    public int getCurrentScreen() {
        return getCurrentPage();
    }

    /**
     * @param index current screen
     */
    public void setCurrentScreen(int index) {
        // Jumps without animation, then updates the quick navigation indicator to the same index.
        setCurrentPageDirectly(index);
        if (mLauncher instanceof HwLauncher) {
            HwLauncher hwLauncher = (HwLauncher) mLauncher;
            hwLauncher.refreshQuickNavView(index);
        }
    }

    private void updateLocationOfScreens() {
        // Re-measures at the current measured size and lays out at the current bounds at once, so
        // child positions reflect an added or removed page before scroll values are taken from
        // them.
        final int widthMesureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int heightMesureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        measure(widthMesureSpec, heightMesureSpec);
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * @return homeCellLayout
     */
    public CellLayout getDefaultScreenCellLayout() {
        // Casts the child at the default index; getChildAt gives null when the index is out of
        // range.
        return (CellLayout) getChildAt(mDefaultScreenIndex);
    }

    /**
     * @param activeView current screen
     */
    public void addNewScreenByPlusScreen(CellLayout activeView) {
        // Only a plus page in edit mode triggers this. That page and its near neighbour become
        // normal pages under fresh ids at the same model position. Their old side ids then go to
        // addNewPlus, which recreates a side page with each id or, at the maximum, removes the
        // remaining side pages.
        if (activeView != null && activeView.isPlusScreen() && getState() == State.EDIT_MODE) {
            // The neighbour may be absent or not a plus page; updatePlus then returns -1, and
            // addNewPlus ignores it.
            CellLayout activeNeighbourView = (CellLayout) getNearPageViewByCurView(activeView).orElse(null);

            long activeScreenId = updatePlus(activeView);
            long activeNeighbourScreenId = updatePlus(activeNeighbourView);

            addNewPlus(activeScreenId);
            addNewPlus(activeNeighbourScreenId);
        }
    }

    /**
     * @param activeView current screen
     * @return activeScreenId
     */
    private long updatePlus(CellLayout activeView) {
        // The plus flag is cleared first, so the page no longer reports itself as a plus page.
        if (activeView != null && activeView.isPlusScreen()) {
            long activeScreenId = getScreenIdByCellLayout(activeView);
            activeView.setPlusScreen(false);
            int activeTempPage = getScreenIndexById(activeScreenId);
            int tempPageIndexInBgOrder;
            // With RTL support the position comes from the model order, which runs opposite to the
            // children; otherwise the child index is the model index.
            if (mIsSupportedRtl) {
                tempPageIndexInBgOrder = LauncherModel.getBgScreenOrder().indexOf(activeScreenId);
            } else {
                tempPageIndexInBgOrder = activeTempPage;
            }
            // The old id's data is dropped and the same view is stored again under a new id at
            // that position; the old id is returned for reuse.
            removeScreenData(activeScreenId);
            addScreenData(LauncherApplication.getActiveInstance().getLauncherProvider().generateNewScreenId(),
                activeView, tempPageIndexInBgOrder);
            return activeScreenId;
        }
        return -1;
    }

    private void addNewPlus(long screenId) {
        // -1 means updatePlus had no plus page to convert.
        if (screenId == -1) {
            return;
        }
        // Below the maximum, a side page with the old id is re-added by addNewScreen: left ids at
        // the start, right ids before the right side pages or at the end.
        if (getNormalScreenCount() < getMaxScreen()) {
            addNewScreen(screenId);
        } else {
            // At the maximum no side page is re-added. The default is adjusted by direction: a
            // left id lowers it by one in RTL and only re-saves it otherwise, and a right id
            // raises it by one in RTL. All side pages are then removed and the order written.
            if (isLeftScreen(screenId)) {
                if (mIsSupportedRtl) {
                    changeDefaultScreen(mDefaultScreenIndex - 1);
                } else {
                    changeDefaultScreen(mDefaultScreenIndex);
                }
            } else {
                if (mIsSupportedRtl) {
                    changeDefaultScreen(mDefaultScreenIndex + 1);
                }
            }
            removeSideScreens();
            ModelWriter.updateWorkspaceScreenOrder(mLauncher,
                LauncherApplication.getLauncherPolicy().getLauncherType());
        }
    }

    /**
      * @param screenId screen
      * @return true：Plus Screen
      */
    public boolean isPlusScreen(Long screenId) {
        // True for all four side ids.
        return isLeftScreen(screenId) || isRightScreen(screenId);
    }

    /**
     * @return the max screen count
     */
    public static int getMaxScreen() {
        // Computed once and cached in the static field while it is 0. The low-RAM system property
        // gives a fixed 6; otherwise the max_screens resource of the active application instance
        // is used.
        if (sMaxScreen == 0) {
            boolean isLowRam = SystemPropertiesEx.getBoolean("ro.config.low_ram", false);
            Integer screenNum = 0;
            if (isLowRam) {
                screenNum = Integer.valueOf("6");
            } else {
                screenNum = LauncherApplication.getActiveInstance().getResources().getInteger(R.integer.max_screens);
            }
            setMaxScreen(screenNum);
        }
        return sMaxScreen;
    }

    /**
     * @param cellLayout layout which is
     * @return screenId
     */
    public long getScreenIdByCellLayout(CellLayout cellLayout) {
        // Linear identity search over the model map; a null or unknown page gives -1.
        if (cellLayout == null) {
            return -1;
        }
        for (Long screenId : LauncherModel.getBgWorkspaceScreens().keySet()) {
            if (LauncherModel.getBgWorkspaceScreens().get(screenId) == cellLayout) {
                return screenId;
            }
        }
        return -1;
    }

    /**
     * @param screenId the Id of the screen
     * @return layout
     */
    public CellLayout getScreenById(long screenId) {
        return LauncherModel.getBgWorkspaceScreens().get(screenId);
    }

    /**
     * @param index the index of screen id
     * @return layout
     */
    public CellLayout getScreenByIndex(int index) {
        // The index is a child position; with mIsRtl it is mirrored against the page count before
        // the model lookup, so with 5 pages index 0 reads model index 4.
        int screenIndex = index;
        if (mIsRtl) {
            screenIndex = getPageCount() - 1 - index;
        }
        long screenId = getScreenIdByIndex(screenIndex);
        return LauncherModel.getBgWorkspaceScreens().get(screenId);
    }

    /**
     * @param id the Id of the screen
     * @return index of the screen
     */
    public int getScreenIndexById(long id) {
        // Child position of the page registered under the id.
        return indexOfChild(LauncherModel.getBgWorkspaceScreens().get(id));
    }

    /**
     * @param index the index of screen
     * @return screen Id
     */
    public long getScreenIdByIndex(int index) {
        // Copies the order into a list before indexing; indices out of range, including negative
        // ones, give -1.
        List<Long> screenIds = new ArrayList<>(LauncherModel.getBgScreenOrder());
        if (index >= 0 && index < screenIds.size()) {
            return screenIds.get(index);
        }
        return -1;
    }

    public long getScreenIdByIndexAdaptRtl(int screenIndex) {
        // Goes through the child at that position, so it follows display order without mirroring;
        // a missing child gives -1.
        return getScreenIdByCellLayout((CellLayout) getChildAt(screenIndex));
    }

    private int plusScreenNumInBgScreenOrder() {
        // Counts the side ids currently in the model order.
        int plusScreenNum = 0;
        for (Long screenId : LauncherModel.getBgScreenOrder()) {
            if (isPlusScreen(screenId)) {
                plusScreenNum++;
            }
        }
        return plusScreenNum;
    }

    /**
     * Get children page count without plus screens.
     *
     * @return number of screens that are not plus screens
     */
    public int getNormalScreenCount() {
        // Checks the first and last panelCount children for the plus flag: with 6 children, 2
        // panels and children 0, 1, 4 and 5 flagged, the count is 6 - 4 = 2. The result is floored
        // at 0.
        int childCount = getChildCount();
        int panelCount = getPanelCount();
        int plusCount = 0;
        for (int i = 0; i < panelCount; i++) {
            if (getChildAt(i) instanceof CellLayout && ((CellLayout) getChildAt(i)).isPlusScreen()) {
                plusCount++;
            }
            int index = childCount - 1 - i;
            if (getChildAt(index) instanceof CellLayout && ((CellLayout) getChildAt(index)).isPlusScreen()) {
                plusCount++;
            }
        }
        return Math.max(0, childCount - plusCount);
    }

    /**
     * show single screen switch button layout.
     */
    public void showSingleScreenSwitch() {
        // The target is the near page of the current group's first page, falling back to the
        // current page when that lookup returns -1.
        int targetIndex = getNearPage(getLeftmostVisiblePageForIndex(getCurrentScreen()));
        View cellLayout;
        // if targetIndex is invalid, use the current screen.
        if (targetIndex != INVALID_SCREEN_ID) {
            cellLayout = getChildAt(targetIndex);
        } else {
            cellLayout = getChildAt(getCurrentScreen());
        }

        if (cellLayout instanceof WorkspaceCellLayout) {
            WorkspaceCellLayout workspaceCellLayout = (WorkspaceCellLayout) cellLayout;
            // The view stub is inflated first so the switch layout exists; its clicks go to the
            // launcher.
            workspaceCellLayout.inflateViewStub();
            View singleSwitchView = workspaceCellLayout.getSingleScreenSwitchLayout();
            if (singleSwitchView != null) {
                singleSwitchView.setVisibility(View.VISIBLE);
                singleSwitchView.setOnClickListener(Launcher.getLauncher());
            }
        }
    }

    /**
     * hide single screen switch button layout.
     */
    public void hideSingleScreenSwitch() {
        // Hides the switch on every page in the model map that has one; pages without it are left
        // alone.
        Collection<CellLayout> cellLayoutList = LauncherModel.getBgWorkspaceScreens().values();
        for (CellLayout cellLayout : cellLayoutList) {
            if (cellLayout.getSingleScreenSwitchLayout() != null) {
                cellLayout.getSingleScreenSwitchLayout().setVisibility(View.GONE);
            }
        }
    }

    /**
      *getLeastRightEditPageIndex
      *@return index of LeastRightEditPage
      */
    public static int getLeastRightEditPageIndex() {
        // Takes the smaller of the two positions: order [L, L+, A, B, R+, R] gives min(4, 5) = 4.
        // If either id is absent, indexOf returns -1, and so does the result.
        int leftIndex = LauncherModel.getBgScreenOrder().indexOf(RIGHT_PLUS_SCREEN_ID);
        int rightIndex = LauncherModel.getBgScreenOrder().indexOf(RIGHT_SCREEN_ID);
        return Math.min(rightIndex, leftIndex);
    }

    /**
      *getMostLeftEditPageIndex
      *@return index of LeastLeftEditPage
      */
    public static int getMostLeftEditPageIndex() {
        // Takes the larger of the two positions: the same order gives max(1, 0) = 1, and the
        // result is -1 only when both ids are absent.
        int leftIndex = LauncherModel.getBgScreenOrder().indexOf(LEFT_PLUS_SCREEN_ID);
        int rightIndex = LauncherModel.getBgScreenOrder().indexOf(LEFT_SCREEN_ID);
        return Math.max(leftIndex, rightIndex);
    }

    /**
     * @param screenId screenId
     * @return true/false
     */
    public static boolean isLeftScreen(long screenId) {
        return screenId == LEFT_SCREEN_ID || screenId == LEFT_PLUS_SCREEN_ID;
    }

    /**
     * @param screenId screenId
     * @return true/false
     */
    public static boolean isRightScreen(long screenId) {
        return screenId == RIGHT_SCREEN_ID || screenId == RIGHT_PLUS_SCREEN_ID;
    }

    static void setMaxScreen(int max) {
        // Overrides the cached value; setting 0 makes the next getMaxScreen call compute it again.
        sMaxScreen = max;
    }

    public int getSnapDuration(int defaultScreen) {
        // A share d / (d + 1) of the full snap duration, truncated to int: with 600 ms and default
        // 2 it is 400 ms, and default 0 gives 0.
        return (int) ((float) defaultScreen / (defaultScreen + 1f) * mPageSnapAnimDuration);
    }

    public State getState() {
        return mState;
    }

    /**
     * Page syncing is a no-op for this workspace.
     */
    @Override
    public void syncPages() {

    }

    @Override
    public void syncPageItems(int page, boolean immediate) {

    }

    public void setDefaultPage(int index) {
        // Sets the field only; unlike changeDefaultScreen, nothing is converted or saved.
        mDefaultScreenIndex = index;
    }

    /**
     * WorkSpace State.
     */
    public enum State {
        /**
         * EDIT_MODE decides whether new pages get this workspace as click listener and the scaled
         * setup in addScreen.
         */
        NORMAL_MODE, EDIT_MODE
    }

}
