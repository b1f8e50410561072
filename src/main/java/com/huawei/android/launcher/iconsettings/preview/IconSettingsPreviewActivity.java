/*
 * Builds a live preview of the home screen with a seek bar that resizes app icons and titles, and
 * saves the chosen progress through IconSettingsHelper when the user leaves. onCreate checks icon
 * zoom support and inflates the views. Each onResume paints the wallpaper as the window
 * background, snapshots the launcher model's desktop and hotseat items into bitmaps in mIconItems
 * and mHotSeatIconItems, and posts rendering to the main handler. show turns those lists into cell
 * views, and onProgressChanged resizes the views kept in mScaleViews. A navigation-bar settings
 * observer and a fold display-mode listener trigger a re-render or a new orientation request.
 */
package com.huawei.android.launcher.iconsettings.preview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.iconsettings.IconZoomUtils;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.quickstep.SysUiNavigationMode;
import com.huawei.android.launcher.report.HomeMoreSettingsReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.HwAnimationReflection;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwseekbar.widget.HwSeekBar;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IconSettings Preview Activity
 *
 */
public class IconSettingsPreviewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Tips picked by progress / 25 modulo the array length; for example, progress 60 gives 60 / 25
     * = 2, the third tip, and progress 125 wraps to 5 % 5 = 0, the first tip.
     */
    private static final int[] SCALE_TIP = new int[] {R.string.icon_settings_preview_scale_tip1, R.string.icon_settings_preview_scale_tip2, R.string.icon_settings_preview_scale_tip3, R.string.icon_settings_preview_scale_tip4, R.string.icon_settings_preview_scale_tip5};
    /**
     * Views resized by onProgressChanged, refilled by each show call: the icon-style workspace
     * items plus every hotseat item, but never widget previews.
     */
    private List<View> mScaleViews = new ArrayList<>();
    /**
     * Workspace snapshot for the preview page or pages, cleared and refilled by prepareData; being
     * copy-on-write, the loop in show iterates a fixed snapshot even if the list is modified
     * meanwhile.
     */
    private List<IconSettingsItemInfo> mIconItems = new CopyOnWriteArrayList<>();
    private List<IconSettingsItemInfo> mHotSeatIconItems = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private HotseatCellLayout mHotSeat;
    private WorkspaceCellLayout mWorkspace;
    private TextView mScaleTip;
    private HwSeekBar mSeekIcon;

    /**
     * Main-looper handler: mNavBarHideObserver delivers onChange here, and
     * updateIconSettingsPreview posts rendering here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Global setting watched only when the system navigation is in three-button mode; see onCreate
     * and onDestroy.
     */
    private final Uri mNavigationUri = Settings.Global.getUriFor("navigationbar_is_min");
    private SysUiNavigationMode.Mode mSysNavMode;

    /**
     * When true, show gives hotseat items visible titles; otherwise their titles are GONE.
     */
    private boolean mIsMinNavigationBar = false;
    /**
     * Loaded from IconSettingsHelper in onCreate, updated on every seek-bar change and written
     * back by exit.
     */
    private int mSeekBarProgress;

    /**
     * Set by getScreenIdForPreview; mMainScreenIndex is the page's position in the background
     * screen order, and prepareDataForDual uses it to pick the side and the neighbour page.
     */
    private long mMainScreenId;
    private int mMainScreenIndex;

    private WorkspaceCellLayout mWorkspaceRight;
    private IconScaleCalculator mIconScaleCalculator;
    /**
     * Stays -1 unless the fold screen uses dual-screen display; it is tested for full display in
     * initViews and prepareDataForDual and for mode 7 in updateWorkSpace.
     */
    private int mCurrentDisplayMode = -1;
    /**
     * Recomputed only on a dual full display; getWorkspace4Add uses it to choose which of the two
     * layouts holds the main page's items.
     */
    private boolean mIsMainScreenLeft = true;
    /**
     * Adds 100 px to the workspace top padding in updateWorkSpace; updateOrientation resets it on
     * every call.
     */
    private boolean mFoldDevice2Land = false;

    /**
     * ContentObserver on the main handler, so onChange is posted to the main Looper. It rereads
     * the minimized-bar flag, rebuilds the preview and, under dynamic layout, resizes the dock
     * cell height to match.
     */
    private final ContentObserver mNavBarHideObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            mIsMinNavigationBar = Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0;
            showWithProgress();
            if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                Context context = LauncherApplication.getActiveInstance();
                int cellHeight = DynamicLayoutUtil.calDockHeightByNaviBar(!mIsMinNavigationBar, context.getResources());
                mHotSeat.setCellHeight(cellHeight);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private final FoldDeviceManager.FoldDisplayChangeListener mFoldDisplayChangeListener = (oldMode, newMode) -> {
        onFoldDeviceDisplayModeChanged(oldMode, newMode);
    };

    private void onFoldDeviceDisplayModeChanged(int oldMode, int newMode) {
        // Equal modes are ignored, so no new orientation request is made.
        if (oldMode == newMode) {
            return;
        }
        updateOrientation();
    }

    /**
     * Forces portrait unless launcher orientation is enabled and the device is the second fold
     * type outside its main display mode. Only that case leaves orientation unspecified and, when
     * currently landscape, sets mFoldDevice2Land. It is called from initViews, onResume,
     * onConfigurationChanged and fold display changes.
     */
    private void updateOrientation() {
        // Reset first so the flag never outlives a switch to portrait or to the main display mode.
        setFoldDevice2Land(false);
        if (!com.huawei.android.launcher.Settings.getOrientationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        if (FoldableState.isFoldDevice2() && !FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFoldDevice2Land(true);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview reads the launcher's model, workspace and resources, so without a launcher,
        // or without icon zoom support, the activity finishes before any view is inflated.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !checkSupportIconZoom()) {
            Logger.warn("IconSettingsPreviewActivity", "checkSupportIconZoom is false or launcher is null");
            finish();
            return;
        }
        initViews(launcher);
        // Only stored here; the seek bar gets this value later, in showWithProgress, after
        // onResume posts rendering.
        mSeekBarProgress = IconSettingsHelper.getCurrentProgress();
        mIconScaleCalculator = new IconScaleCalculator(this);
        mSysNavMode = SysUiNavigationMode.getMode(getApplication());
        // The observer is registered, and the flag read, only in three-button mode. onDestroy
        // unregisters under the same test, and mSysNavMode is not reassigned elsewhere, so the two
        // stay paired.
        if (mSysNavMode == SysUiNavigationMode.Mode.THREE_BUTTONS) {
            ContentObserverUtil.registerContentObserverWithUser(getContentResolver(), mNavigationUri, false, mNavBarHideObserver, -1);
            mIsMinNavigationBar = Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0;
        }

        FoldDeviceManager.addDisplayModeListener(mFoldDisplayChangeListener);
    }

    private boolean checkSupportIconZoom() {
        // The transition override runs before the support check, so it runs even when the activity
        // then finishes.
        new HwAnimationReflection(this).overrideTransition(1);
        return IconZoomUtils.isSupportIconZoom();
    }

    /**
     * Runs the setup in this order: orientation, report, window side mode, possible data reload,
     * display mode update, inflation, then toolbar, window and view lookups.
     * changeViewByOrientation reruns it, replacing the content view and every view field.
     */
    private void initViews(Launcher launcher) {
        updateOrientation();
        HomeMoreSettingsReporter.reportEnterIconPreview(this);
        DeviceProfileCompat.getInstance().setDisplaySideModeAlways(getWindow().getAttributes());
        checkUpdateData(launcher);
        FoldDeviceManager.updateDisplayMode(this);
        // Inflating from the launcher means the preview's cell layouts are created with the
        // launcher's context rather than this activity's.
        mLayoutInflater = LayoutInflater.from(launcher);
        View view = mLayoutInflater.inflate(R.layout.activity_icon_settings_preview, null, false);
        setContentView(view);
        initToolBar();
        setWindow();
        initViews();
    }

    private void checkUpdateData(Launcher launcher) {
        // Configuration.diff sets CONFIG_ORIENTATION when the launcher and this activity differ in
        // orientation; only then are cell counts recomputed and a reload flagged.
        int diff = launcher.getResources().getConfiguration().diff(getResources().getConfiguration());
        if ((diff & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            CellNumCalculator calculator = CellNumCalculator.getInstance(this);
            calculator.updateData(this);
            IconSettingsHelper.setIsNeedReload(true);
        }
    }

    private void initViews() {
        mScaleTip = (TextView) findViewById(R.id.scale_tip);
        mSeekIcon = (HwSeekBar) findViewById(R.id.seek_app_icon);
        mSeekIcon.setOnSeekBarChangeListener(this);

        mWorkspace = (WorkspaceCellLayout) findViewById(R.id.preview_list);
        mWorkspaceRight = (WorkspaceCellLayout) findViewById(R.id.preview_list_right);
        mCurrentDisplayMode = TwoPanelSettings.isFoldScreenDualScreenDisplay() ? FoldDeviceManager.getCurrentDisPlayMode() : -1;
        Logger.info("IconSettingsPreviewActivity", "initViews, mLastDisplayMode:" + mCurrentDisplayMode);
        // The right-hand page is shown only in the full display state; otherwise only mWorkspace
        // holds items.
        mWorkspaceRight.setVisibility(FoldDeviceManager.isFullDisplayState(mCurrentDisplayMode) ? View.VISIBLE : View.GONE);

        mHotSeat = (HotseatCellLayout) findViewById(R.id.layout);
        mHotSeat.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // INVISIBLE rather than GONE, so the hotseat still takes its space in the layout on
        // foldables.
        if (FoldDeviceManager.isFoldable()) {
            mHotSeat.setVisibility(View.INVISIBLE);
        }
    }

    private void initToolBar() {
        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        if (hwToolbar == null) {
            Logger.warn("IconSettingsPreviewActivity", "useHwToolBar mHwToolbar is null");
            return;
        }
        hwToolbar.setBackgroundColor(Color.TRANSPARENT);
        // Black text over a wallpaper flagged as black-colored, white otherwise; show makes the
        // same choice for item titles.
        int textColor = WallpaperResolver.getIsBlackColor() ? Color.BLACK : Color.WHITE;
        hwToolbar.setTitleTextColor(textColor);
        setActionBar(hwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.icon_settings_preview_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable invertDrawable = hwToolbar.getNavigationIcon();
            if (invertDrawable != null) {
                // SRC_IN repaints the up arrow's opaque pixels in the title color.
                invertDrawable.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private void setWindow() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View view = window.getDecorView();
        if (view == null) {
            return;
        }
        int systemUiVisibilityNew;
        // Light-status-bar is set for a black-colored wallpaper and cleared otherwise, keeping all
        // other visibility bits.
        if (WallpaperResolver.getIsBlackColor()) {
            systemUiVisibilityNew = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibilityNew = view.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        view.setSystemUiVisibility(systemUiVisibilityNew);
    }

    private void prepareData() {
        // Must run before prepareDataForDual, because it sets mMainScreenIndex, which that method
        // reads.
        mMainScreenId = getScreenIdForPreview();
        Logger.info("IconSettingsPreviewActivity", "show items in screen " + mMainScreenId);
        mIconItems.clear();
        mHotSeatIconItems.clear();
        prepareDataByScreenId(mMainScreenId);

        //fold screen
        prepareDataForDual();
    }

    private void prepareDataForDual() {
        // A second page exists only for dual-screen display in full display mode.
        if (!TwoPanelSettings.isFoldScreenDualScreenDisplay() || !FoldDeviceManager.isFullDisplayMode(mCurrentDisplayMode)) {
            return;
        }
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null) {
            Workspace workspace = Launcher.getLauncher().getWorkspace();
            // An even index puts the main page on the left; for example, index 3 puts the main
            // page's items into mWorkspaceRight.
            mIsMainScreenLeft = (mMainScreenIndex % 2) == 0;
            int nearPage = workspace.getNearPage(mMainScreenIndex);
            // -1 means there is no neighbour page, and the other layout stays empty.
            if (nearPage != -1) {
                prepareDataByScreenId(workspace.getScreenIdByIndex(nearPage));
            }
        }
    }

    private void prepareDataByScreenId(long screenId) {
        // Hotseat items are collected on each call whatever screenId is; desktop items are taken
        // only from screenId, and item type 9 is skipped throughout.
        for (ItemInfo info : LauncherModel.getWorkspaceItems()) {
            if (info != null && info.getItemType() != 9) {
                // -101: hotseat, -100: desktop
                if (info.getContainer() == -101L) {
                    if (info instanceof ShortcutInfo) {
                        handleShortcut((ShortcutInfo) info);
                    }
                    if (info instanceof FolderInfo) {
                        handleFolder((FolderInfo) info, true);
                    }
                } else {
                    if (info.getScreenId() == screenId && info.getContainer() == -100L) {
                        if (info instanceof ShortcutInfo && ((ShortcutInfo) info).mIcon != null) {
                            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                            IconSettingsItemInfo iconSettingsItemInfo = new IconSettingsItemInfo();
                            iconSettingsItemInfo.setData(Bitmap.createBitmap(shortcutInfo.mIcon), info.getTitle(), info);
                            mIconItems.add(iconSettingsItemInfo);
                        }
                        if (info instanceof FolderInfo) {
                            handleFolder((FolderInfo) info, false);
                        }
                    }
                }
            }
        }
        // On a single-panel foldable, only shortcuts and folders are previewed; widgets, cards,
        // combinations and stacks are not.
        if (isFoldableAndOnePanel()) {
            return;
        }
        prepareWidgetDataByScreenId(screenId);
        prepareAbilityCardDataByScreenId(screenId);
        prepareFormCombinationDataByScreenId(screenId);
        prepareFormStackDataByScreenId(screenId);
    }

    private boolean isFoldableAndOnePanel() {
        return FoldDeviceManager.isFoldable() && !TwoPanelSettings.isFoldScreenDualScreenDisplay();
    }

    private void handleShortcut(ShortcutInfo info) {
        if (info.mIcon != null) {
            IconSettingsItemInfo iconSettingsItemInfo = new IconSettingsItemInfo();
            iconSettingsItemInfo.setData(Bitmap.createBitmap(info.mIcon), info.getTitle(), info);
            mHotSeatIconItems.add(iconSettingsItemInfo);
        }
    }

    private void prepareFormStackDataByScreenId(long screenId) {
        for (FormStackInfo stackInfo : LauncherModel.getAbilityFormStacks().values()) {
            if (stackInfo == null || stackInfo.getScreenId() != screenId) {
                continue;
            }
            handleFormStackView(stackInfo);
        }
    }

    /**
     * Renders a stack from its live view in the background cell layout. It returns with nothing
     * added when the screen, the view at the stack's cell or its stack view is missing, or when
     * fewer than 2 children are displayed.
     */
    private void handleFormStackView(FormStackInfo info) {
        if (info == null) {
            return;
        }
        CellLayout cellLayout = LauncherModel.getBgWorkspaceScreens().get(info.getScreenId());
        if (cellLayout == null) {
            return;
        }
        View view = cellLayout.getChildAt(info.getCellX(), info.getCellY());
        if (!(view instanceof AbilityFormStackGroup)) {
            return;
        }
        AbilityFormStackGroup stackGroup = (AbilityFormStackGroup) view;
        AbilityFormStackView stackView = stackGroup.getFormStackView();
        if (stackView == null || CollectionUtil.isListEmpty(stackView.getDisplayChildList())
            || stackView.getDisplayChildList().size() < 2) {
            return;
        }
        Canvas canvas = new Canvas();
        Bitmap mBitmap = stackGroup.createDragBitmap(0, 0);
        canvas.setBitmap(mBitmap);
        // Anti-alias and bitmap filtering are added to every draw, then the canvas is detached so
        // only the bitmap is kept.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        stackGroup.drawDragPreview(canvas, 0, 0, false);
        canvas.setBitmap(null);

        IconSettingsItemInfo itemInfo = new IconSettingsItemInfo(1);
        // Prefers the visible title text over the model title when the group has a title view.
        itemInfo.setData(mBitmap, stackGroup.getTitleView() == null ?
            info.getTitle() : stackGroup.getTitleView().getText(), info);
        mIconItems.add(itemInfo);
        Logger.info("IconSettingsPreviewActivity", String.format(Locale.ENGLISH, "add form stack data %s", info));
    }

    private void prepareFormCombinationDataByScreenId(long screenId) {
        for (FormCombinationInfo combinationInfo : LauncherModel.getFormCombinations().values()) {
            if (combinationInfo.getScreenId() != screenId) {
                continue;
            }
            handleFormCombination(combinationInfo);
        }
    }

    /**
     * Snapshots the combination view at its cell in the launcher's cell layout; nothing is added
     * when the layout or a matching view is missing.
     */
    private void handleFormCombination(FormCombinationInfo df) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        CellLayout layout = launcher.getCellLayout(df.getContainer(), df.getScreenId());
        if (layout == null) {
            return;
        }
        View view = layout.getChildAt(df.getCellX(), df.getCellY());
        if (!(view instanceof FormCombinationGroupView)) {
            return;
        }
        // An empty Optional becomes a null bitmap, and the item is still added.
        Bitmap bitmap = getBitmapFromViewNoTitle((FormCombinationGroupView) view).orElse(null);
        IconSettingsItemInfo itemInfo = new IconSettingsItemInfo(4);
        itemInfo.setData(bitmap, df.getTitle(), df);
        mIconItems.add(itemInfo);
        Logger.info("IconSettingsPreviewActivity", String.format(Locale.ENGLISH, "add FormCombination data=%s", df));
    }

    /**
     * Widgets get type 3 and no title; a host view that is null or not laid out (zero width or
     * height) yields a null bitmap, and the widget is still added.
     */
    private void prepareWidgetDataByScreenId(long screenId) {
        List<LauncherAppWidgetInfo> widgets = LauncherModel.getAppWidget();
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetInfo awi : widgets) {
            if (awi.getScreenId() != screenId) {
                continue;
            }
            IconSettingsItemInfo itemInfo = new IconSettingsItemInfo(3);
            Bitmap bitmap = getBitmapFromView(awi.getAppWidgetHostView()).orElse(null);
            itemInfo.setData(bitmap, null, awi);
            mIconItems.add(itemInfo);
        }
    }

    private void prepareAbilityCardDataByScreenId(long screenId) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> host = abilityFormHost.getViews();
        if (host == null) {
            return;
        }
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> formHostViews : host.entrySet()) {
            LauncherAbilityFormInfo ai = formHostViews.getKey();
            if (ai == null) {
                continue;
            }
            // Cards on other screens, and those with info type 2, are skipped.
            if (ai.getScreenId() != screenId || ai.getInfoType() == 2) {
                continue;
            }
            handleAbilityCard(ai);
        }
    }

    /**
     * get contain maximum icons screen
     *
     * @return global screen id
     */
    private long getScreenIdForPreview() {
        // The stored default index shifts by one when the first ordered screen is the left screen,
        // so it indexes screenOrder correctly.
        mMainScreenIndex = com.huawei.android.launcher.Settings.getDefaultDesktopLayoutCell("DESKTOP_DEFAULT");
        List<Long> screenOrder = LauncherModel.getBgScreenOrder();
        if (GridPagedWorkspace.isLeftScreen(screenOrder.get(0))) {
            mMainScreenIndex++;
        }
        long defaultScreen = screenOrder.get(mMainScreenIndex);

        // Counts shortcuts and folders per screen, leaving out hotseat entries and item type 10.
        LongSparseArray<Integer> pageCountArray = new LongSparseArray<>();
        for (ItemInfo item : LauncherModel.getWorkspaceItems()) {
            if (!(item instanceof ShortcutInfo) && !(item instanceof FolderInfo)) {
                continue;
            }
            long screenId = item.getScreenId();
            if (item.getContainer() == -101L) {
                continue;
            }
            if (item.getItemType() == 10) {
                continue;
            }
            if (pageCountArray.containsKey(screenId)) {
                Integer count = pageCountArray.get(screenId);
                if (count == null) {
                    pageCountArray.put(screenId, 1);
                } else if (count.intValue() + 1 >= 5 && screenId == defaultScreen) {
                    return defaultScreen;
                } else {
                    pageCountArray.put(screenId, count.intValue() + 1);
                }
            } else {
                pageCountArray.put(screenId, 1);
            }
        }

        int screenSize = screenOrder.size();
        // Otherwise takes the first other screen, in order, holding at least 5 items, and moves
        // mMainScreenIndex to it. For example, a default page with 3 items and screen 0 with 6
        // items yields index 0.
        for (int i = 0; i < screenSize; i++) {
            if (i == mMainScreenIndex) {
                continue;
            }
            long screenId = screenOrder.get(i);
            if (checkScreen(pageCountArray, screenId)) {
                mMainScreenIndex = i;
                return screenId;
            }
        }

        // No screen reached 5, so the default screen is used.
        return defaultScreen;
    }

    /**
     * True only for a recorded count of 5 or more; a screen with no entry gives false.
     */
    private boolean checkScreen(LongSparseArray<Integer> pageCountArray, long screenId) {
        Integer count = pageCountArray.get(screenId);
        if (count == null) {
            return false;
        }

        return count.intValue() >= 5;
    }

    private void handleAbilityCard(LauncherAbilityFormInfo ai) {
        // Only cards whose container is zero or negative are previewed.
        if (ai.getContainer() > 0) {
            return;
        }
        IconSettingsItemInfo iconSettingsItemInfo = new IconSettingsItemInfo(1);
        Bitmap bitmap = getBitmapFromViewNoTitle(ai.getAbilityFormHostView()).orElse(null);
        iconSettingsItemInfo.setData(bitmap, ai.getTitle(), ai);
        mIconItems.add(iconSettingsItemInfo);
        Logger.info("IconSettingsPreviewActivity", String.format(Locale.ENGLISH, "add AbilityCard data=%s", ai));
    }

    private void handleFolder(FolderInfo info, boolean isHotSeat) {
        IconSettingsItemInfo iconSettingsItemInfo = new IconSettingsItemInfo();
        FolderIcon folderIcon = info.getFolderIcon();
        Bitmap bitmap = null;

        // Type 10 folders are drawn from their content view with the preview-draw flag on, and get
        // type 2. Others use the folder's own preview icon and keep the default type.
        if (info.getItemType() == 10) {
            //屏幕拆分模式下，外屏不显示折叠卡片
            if (isFoldableAndOnePanel()) {
                return;
            }
            // The flag is set only for this draw and cleared at once afterwards.
            IconSettingsHelper.setIsOnPreviewDrawBitmap(true);
            bitmap = getBitmapFromViewNoTitle(folderIcon).orElse(null);
            IconSettingsHelper.setIsOnPreviewDrawBitmap(false);
            iconSettingsItemInfo.setItemInfo(info);
            iconSettingsItemInfo.setType(2);
        } else {
            bitmap = folderIcon != null ? folderIcon.getFolderPreviewIcon() : null;
        }
        // A null bitmap is only logged; the item is still added with no image.
        if (bitmap == null) {
            Logger.warn("IconSettingsPreviewActivity", "IconSettingsPreviewActivity.handleFolder bitmap is null. info = " + info);
        }
        iconSettingsItemInfo.setData(bitmap, info.getTitle(), info);

        if (isHotSeat) {
            mHotSeatIconItems.add(iconSettingsItemInfo);
        } else {
            mIconItems.add(iconSettingsItemInfo);
        }
    }

    private void show() {
        // All three layouts and mScaleViews are emptied first, so repeated calls from onResume or
        // the navigation-bar observer do not stack duplicate views.
        mWorkspace.removeAllViews();
        mWorkspaceRight.removeAllViews();
        mHotSeat.removeAllViews();
        mScaleViews.clear();

        for (IconSettingsItemInfo info : mIconItems) {
            WorkspaceCellLayout workspace;
            View mLayout;
            // Types 0, 1, 2 and 4 get an icon with a title and join mScaleViews; others get an
            // image-only layout that the seek bar never resizes.
            if (isScaleType(info.getType())) {
                mLayout = mLayoutInflater.inflate(R.layout.item_icon_settings_preview, null, false);
                ImageView icon = (ImageView) mLayout.findViewById(R.id.preview_app_icon);
                TextView title = (TextView) mLayout.findViewById(R.id.preview_app_name);
                fixPaddingForSpecifiedView(info, mLayout, title);

                icon.setImageBitmap(info.getIcon());
                title.setText(info.getTitle());
                int textColor = WallpaperResolver.getIsBlackColor() ? Color.BLACK : Color.WHITE;
                title.setTextColor(textColor);
                // valueOf looks the constant up by name at run time and throws
                // IllegalArgumentException if the platform's TruncateAt has no END_SMALL.
                title.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
                mScaleViews.add(mLayout);
            } else {
                mLayout = mLayoutInflater.inflate(R.layout.item_icon_settings_preview_widget, null, false);
                ImageView icon = (ImageView) mLayout.findViewById(R.id.preview_widget);
                icon.setImageBitmap(info.getIcon());
            }
            mLayout.setTag(info);
            workspace = getWorkspace4Add(info);
            // The child's view id is the item id cast to int, and its cell position and span come
            // from the item's model info.
            workspace.addViewToCellLayout(mLayout, -1, (int) info.getId(),
                getCellLayoutParams(info.getItemInfo()), true);

            if (info.getType() == 1 && info.getItemInfo() != null) {
                Logger.info("IconSettingsPreviewActivity", "add AbilityCard view " + info.getItemInfo().toString());
            }
        }

        // 添加hotSeat数据
        for (IconSettingsItemInfo info : mHotSeatIconItems) {
            // Hotseat items always use the icon layout and all join mScaleViews; their titles show
            // only with a minimized navigation bar.
            View mLayout = mLayoutInflater.inflate(R.layout.item_icon_settings_preview, null, false);
            ImageView icon = (ImageView) mLayout.findViewById(R.id.preview_app_icon);
            TextView title = (TextView) mLayout.findViewById(R.id.preview_app_name);

            icon.setImageBitmap(info.getIcon());
            if (mIsMinNavigationBar) {
                title.setVisibility(View.VISIBLE);
                title.setText(info.getTitle());
                int textColor = WallpaperResolver.getIsBlackColor() ? Color.BLACK : Color.WHITE;
                title.setTextColor(textColor);
                title.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
            } else {
                title.setVisibility(View.GONE);
            }
            mLayout.setTag(info);
            mScaleViews.add(mLayout);
            mHotSeat.addViewToCellLayout(mLayout, -1, (int) info.getId(),
                getCellLayoutParams(info.getItemInfo()), true);
        }
    }

    /**
     * Main-page items go to the main side and items from the neighbour page go to the other
     * layout; when the main page is on the left, the main page's items land in mWorkspace.
     */
    private WorkspaceCellLayout getWorkspace4Add(IconSettingsItemInfo info) {
        if (mIsMainScreenLeft) {
            return info.getItemInfo().getScreenId() == mMainScreenId ? mWorkspace : mWorkspaceRight;
        } else {
            return info.getItemInfo().getScreenId() == mMainScreenId ? mWorkspaceRight : mWorkspace;
        }
    }

    /**
     * For types 1, 2 and 4, lowers the cell by half the hyaline size and the title by the full
     * size. For example, a size of 9.0 adds round(4.5) = 5 px to the cell top and 9 px to the
     * title top.
     */
    private void fixPaddingForSpecifiedView(IconSettingsItemInfo itemInfo, View mLayout, TextView title) {
        int type = itemInfo.getType();
        if (type == 1 || type == 2 || type == 4) {
            CellNumCalculator calculator = CellNumCalculator.getInstance(this);
            float hyalineSize = calculator.getIconHyalineSize();
            mLayout.setPadding(mLayout.getPaddingLeft(), mLayout.getPaddingTop() + Math.round(hyalineSize / 2.0f),
                mLayout.getPaddingRight(), mLayout.getPaddingBottom());
            title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + Math.round(hyalineSize),
                title.getPaddingRight(), title.getPaddingBottom());
        }
    }

    private CellLayout.LayoutParams getCellLayoutParams(ItemInfo info) {
        return new CellLayout.LayoutParams(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY());
    }

    /**
     * Returns empty for a null or unlaid-out view; otherwise draws the view into an ARGB_8888
     * bitmap of its current size, with the card preview flag set only during the draw.
     */
    private Optional<Bitmap> getBitmapFromView(View inFlate) {
        Bitmap loadBitmap = null;
        if (inFlate == null || inFlate.getWidth() <= 0 || inFlate.getHeight() <= 0) {
            return Optional.empty();
        }

        boolean isAbilityFormCard = inFlate instanceof AbilityFormCardView;
        if (isAbilityFormCard) {
            AbilityFormCardView.setIsOnPreviewDrawBitmap(true);
        }
        loadBitmap = Bitmap.createBitmap(inFlate.getWidth(), inFlate.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas loadCanvas = new Canvas(loadBitmap);
        inFlate.draw(loadCanvas);
        if (isAbilityFormCard) {
            AbilityFormCardView.setIsOnPreviewDrawBitmap(false);
        }
        return Optional.ofNullable(loadBitmap);
    }

    /**
     * Host views and folders are replaced by their inner content child, so their title is left
     * out; a missing child gives an empty result. Combinations and stacks supply their own bitmap.
     */
    private Optional<Bitmap> getBitmapFromViewNoTitle(View view) {
        View cloneView = view;
        if (view instanceof AbilityFormHostView) {
            cloneView = view.findViewById(R.id.ability_form_host_view_content);
        } else if (view instanceof FolderIcon) {
            cloneView = view.findViewById(R.id.folder_content);
        } else if (view instanceof FormCombinationGroupView) {
            return ((FormCombinationGroupView) view).getViewBitmap();
        } else if (view instanceof AbilityFormStackGroup) {
            return ((AbilityFormStackGroup) view).getViewBitmap();
        }
        return getBitmapFromView(cloneView);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Also called directly by showWithProgress with fromUser false, so freshly built views get
        // sized even when the progress value is unchanged.
        mScaleTip.setText(SCALE_TIP[progress / 25 % SCALE_TIP.length]);
        mSeekBarProgress = progress;
        int iconSize = (int) IconSettingsHelper.getIconSize(progress);
        float textSize = IconSettingsHelper.getTextSize(progress);
        for (View item : mScaleViews) {
            ImageView icon = (ImageView) item.findViewById(R.id.preview_app_icon);
            TextView title = (TextView) item.findViewById(R.id.preview_app_name);
            IconSettingsItemInfo itemInfo = item.getTag() instanceof IconSettingsItemInfo ?
                    (IconSettingsItemInfo) item.getTag() : null;
            if (itemInfo != null) {
                setIconLayoutParams(iconSize, icon, itemInfo);
            }

            // A text size of zero leaves each title's size as it is.
            if (Float.compare(textSize, 0f) != 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Type 0 becomes a square iconSize box. Types 1, 4 and 2 take width and height from
     * mIconScaleCalculator's two-element result, and other types are not touched.
     */
    private void setIconLayoutParams(int iconSize, ImageView icon, IconSettingsItemInfo itemInfo) {
        // AbilityCard change together with icon
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        if (itemInfo.getType() == 0) {
            // An icon item without a bitmap keeps its inflated size.
            if (itemInfo.getIcon() != null) {
                layoutParams.width = iconSize;
                layoutParams.height = iconSize;
                icon.setLayoutParams(layoutParams);
            }
        } else if (itemInfo.getType() == 1) {
            int[] sp = mIconScaleCalculator.getAbilityFormSize(iconSize, itemInfo.getItemInfo());
            layoutParams.width = (int) (1.0f * sp[0]);
            layoutParams.height = sp[1];
            icon.setLayoutParams(layoutParams);
        } else if (itemInfo.getType() == 4) {
            int[] sp = mIconScaleCalculator.getFormCombSize(iconSize, itemInfo.getItemInfo());
            layoutParams.width = (int) (1.0f * sp[0]);
            layoutParams.height = sp[1];
            icon.setLayoutParams(layoutParams);
        } else if (itemInfo.getType() == 2) {
            int[] sp = mIconScaleCalculator.getCardFolderSize(iconSize, itemInfo.getItemInfo());
            layoutParams.width = (int) (1.0f * sp[0]);
            layoutParams.height = sp[1];
            icon.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) { }

    @Override
    public void onStopTrackingTouch(SeekBar bar) { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation saves the progress and finishes, the same as Back.
            case android.R.id.home:
                exit(true);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        exit(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the progress on every pause, but finishes only when the save reports success.
        exit(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, and on every finish, so each exit path gets the closing
        // transition.
        new HwAnimationReflection(this).overrideTransition(2);
    }

    private void exit(boolean isExit) {
        // The progress is saved first in both cases; isExit only decides whether finishing depends
        // on the save result.
        boolean isUpdateOk = IconSettingsHelper.setCurrentProgress(mSeekBarProgress);
        if (isExit) {
            finish();
        } else if (isUpdateOk) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is unregistered under the same three-button test used when registering it.
        mIconItems.clear();
        mHotSeatIconItems.clear();
        if (mSysNavMode == SysUiNavigationMode.Mode.THREE_BUTTONS) {
            getContentResolver().unregisterContentObserver(mNavBarHideObserver);
        }
        FoldDeviceManager.removeDisplayModeListener(mFoldDisplayChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复橫竖屏设置
        updateOrientation();
        // Each resume rereads the wallpaper and the launcher model, so the preview reflects
        // changes made while the activity was paused.
        setBgDataAndView();
    }

    private void setBgDataAndView() {
        // Wallpaper first, then the data snapshot, then rendering posted to the main handler.
        setWallpaperToBackground();
        prepareData();
        updateIconSettingsPreview();
    }

    private void updateIconSettingsPreview() {
        // Posting defers rendering and the padding update until the current callback has returned.
        mHandler.post(() -> {
            showWithProgress();
            updateWorkSpace();
        });
    }

    private void showWithProgress() {
        show();
        // setProgress fires onProgressChanged only when the value actually changes, so an equal
        // value calls it directly and the new views still get sized.
        if (mSeekIcon.getProgress() != mSeekBarProgress) {
            mSeekIcon.setProgress(mSeekBarProgress);
        } else {
            onProgressChanged(mSeekIcon, mSeekBarProgress, false);
        }
    }

    private void updateWorkSpace() {
        // Acts only in display mode 7 with both pages visible; the work is posted to the tip's
        // parent so screen locations are read after layout.
        if (mCurrentDisplayMode == 7) {
            ViewParent parent = mScaleTip.getParent();
            HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
            if (hwToolbar != null && parent instanceof View && mWorkspace.getVisibility() == View.VISIBLE
                && mWorkspaceRight.getVisibility() == View.VISIBLE) {
                ((View) parent).post(() -> {
                    updateWorkSpace((View) parent, hwToolbar);
                });
            }
        }
    }

    /**
     * Centers the grid vertically in the gap between the toolbar bottom and the tip's parent top.
     * For example, a parent at y 1800 and a toolbar at y 100 with height 150 leave a 1550 px gap;
     * six rows of 120 px take 720, so top = (1550 − 720) / 2 = 415.
     */
    private void updateWorkSpace(View view, HwToolbar hwToolbar) {
        int[] scaleTipScreenLocations = new int[2];
        view.getLocationOnScreen(scaleTipScreenLocations);
        int top = scaleTipScreenLocations[1];
        hwToolbar.getLocationOnScreen(scaleTipScreenLocations);
        top -= (scaleTipScreenLocations[1] + hwToolbar.getHeight());

        CellNumCalculator calculator = CellNumCalculator.getInstance(this);
        top = (int)((top - calculator.getCellHeight() * calculator.getCellNumY()) / 2.0f);
        RectF rectF = calculator.getCellLayoutHorizonPaddingRectF();

        if (mFoldDevice2Land) {
            top += 100;
        }

        Logger.info("IconSettingsPreviewActivity", "updateWorkSpace setPadding top = " + top);
        mWorkspace.setPadding((int) rectF.left, top, (int) rectF.right, 0);
        // Horizontal padding is mirrored between the two pages, so each keeps its outer margin on
        // the outer side.
        mWorkspaceRight.setPadding((int) rectF.right, top, (int) rectF.left, 0);
    }

    /**
     * A static wallpaper is center-cropped to the screen. A live wallpaper uses its preview
     * bitmap, cropped the same way, or else the static drawable uncropped; any missing drawable
     * leaves the background unchanged.
     */
    private void setWallpaperToBackground() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        if (wallpaperManager == null) {
            return;
        }
        Drawable wallpaper = null;
        Drawable realWallpaper = null;
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo == null) {
            wallpaper = wallpaperManager.getDrawable();
            // Releases WallpaperManager's cached copy once the drawable is held.
            wallpaperManager.forgetLoadedWallpaper();
            if (wallpaper == null) {
                return;
            }
            realWallpaper = getWallpaperDrawable(wallpaper);
        } else {
            // 获取动态壁纸预览图
            Bitmap livePreview = WallpaperUtil.pickValidLiveWpPreview(Launcher.getLauncher(), wallpaperInfo);
            if (livePreview == null) {
                wallpaper = wallpaperManager.getDrawable();
                wallpaperManager.forgetLoadedWallpaper();
                if (wallpaper == null) {
                    return;
                }
                realWallpaper = wallpaper;
            } else {
                realWallpaper = getWallpaperDrawable(new BitmapDrawable(getResources(), livePreview));
            }
        }

        if (realWallpaper != null) {
            window.setBackgroundDrawable(realWallpaper);
        } else {
            window.setBackgroundDrawable(wallpaper);
        }
    }

    /**
     * Center-crops a bitmap wallpaper to the screen size, and returns the input unchanged when
     * sizes already match, the size is unknown or invalid, or it is not a bitmap. For example,
     * 2160×2400 on a 1080×2400 screen crops from x 540, y 0; a smaller dimension keeps its full
     * extent from offset 0.
     */
    private Drawable getWallpaperDrawable(Drawable drawable) {
        Point point = CellNumCalculator.getScreenSize(this);
        if (point == null) {
            return drawable;
        }
        int width = point.x;
        int height = point.y;
        if (width == drawable.getIntrinsicWidth() && height == drawable.getIntrinsicHeight()) {
            return drawable;
        }
        if (width <= 0 || height <= 0) {
            Logger.warn("IconSettingsPreviewActivity", "X or Y must be > 0");
            return drawable;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return drawable;
        }
        long beginTime = System.currentTimeMillis();
        bitmap = Bitmap.createBitmap(bitmap, Math.max((bitmap.getWidth() - width) / 2, 0),
                Math.max((bitmap.getHeight() - height) / 2, 0),
                Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
        Logger.info("IconSettingsPreviewActivity",
                String.format(Locale.ENGLISH, "get wallpaper drawable cost=%d", System.currentTimeMillis() - beginTime));
        return bitmap == null ? drawable : new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("IconSettingsPreviewActivity", "onConfigurationChanged launcher is null");
            return;
        }
        // Passes the launcher's own configuration to the launcher, then rebuilds this preview for
        // the new orientation.
        launcher.configurationChanged(launcher.getResources().getConfiguration(), true, "onConfigurationChanged");
        updateOrientation();
        changeViewByOrientation(launcher);
    }

    private void changeViewByOrientation(Launcher launcher) {
        if (!checkSupportIconZoom()) {
            Logger.warn("IconSettingsPreviewActivity", "checkSupportIconZoom is false");
            finish();
            return;
        }
        // Inflates a new content view, recreates the scale calculator for the new cell metrics,
        // and reloads background, data and views.
        initViews(launcher);
        mIconScaleCalculator = new IconScaleCalculator(this);
        setBgDataAndView();
    }

    private boolean isScaleType(int type) {
        // Type 3, used for widget previews, is the type excluded here, so widgets keep their
        // snapshot size.
        return type == 0 || type == 1 || type == 4 || type == 2;
    }

    private void setFoldDevice2Land(boolean foldDevice2Land) {
        mFoldDevice2Land = foldDevice2Land;
    }
}
