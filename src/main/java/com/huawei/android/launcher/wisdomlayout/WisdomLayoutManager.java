/*
 * Keeps one process-wide instance that drives the preview, single-screen switching, applying and
 * abandoning of generated home-screen layouts. A show call picks a factory by layout type, builds
 * the workspace and dock layouts and puts them on screen; a per-screen switch can then replace
 * single screens in that list. Applying writes the chosen layouts into the in-memory launcher
 * model, rebinds the dock, saves everything to the database on a pool thread and then runs the
 * apply animation on the UI thread. Abandoning rebuilds the workspace from the current layout
 * instead. Both end paths share the reset in restoreInitialState, which clears the preview state
 * so the next session starts from type -1.
 */
package com.huawei.android.launcher.wisdomlayout;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.HatPanelAbility;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.ScreenChangedInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.model.PackageUpdatedTask;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.wisdomlayout.classify.CategoryLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.color.ColorScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutScreenCreator;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutUtil;
import com.huawei.android.launcher.wisdomlayout.original.CurrentScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.original.DbScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.original.OriginLauncherModel;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.wisdomlayout.singleswitch.SingleSwitchManager;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutDbUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;
import com.huawei.gson.Gson;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * manages all class related with wisdom layout
 */
public class WisdomLayoutManager {
    private static final String TAG = "WisdomLayoutManager ";

    /**
     * Screens of the layout being previewed; list index becomes the screen id on apply, and a
     * single-screen switch replaces entries in place.
     */
    private List<ScreenLayoutInfo> mWisdomWorkspaceLayouts;
    /**
     * Dock layout built by the same factory; null when there is none or after a reset, in which
     * case apply leaves the dock untouched.
     */
    private ScreenLayoutInfo mWisdomDockLayout;
    /**
     * Created at the start of apply but only shown from the UI callback that follows the database
     * write.
     */
    private ProgressDialog mLoaderDialog;
    /**
     * Factory that produced the current preview; kept so apply can pass it to the reporter and
     * dump can list its items.
     */
    private IScreenLayoutFactory mLayoutFactory;

    /**
     * -1 is the reset value, so the first show of any type passes the same-type check; showing
     * type 1 twice in a row rejects the second call.
     */
    private int mCurrentLayoutType = -1;

    // used in method dump
    private String mCacheDump = "";

    // wise card id list of wise layout
    private List<Integer> mAddWidgetId = new CopyOnWriteArrayList<>();

    // mIsLayoutChanged : represent all layout changes include wise switch
    // mIsWisdomLayoutMode : represent whether in wise mode
    private boolean mIsLayoutChanged = false;
    private boolean mIsWisdomLayoutMode = false;

    // flag for whether original layout is saved when apply
    private boolean mIsOriginLayoutSavedWhenApply = false;

    // flag for whether layout is changed by single switch
    private boolean isSingleLayoutChanged = false;

    /**
     * The holder class is only loaded on first call here, so the instance is created lazily by the
     * class loader.
     */
    public static synchronized WisdomLayoutManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WisdomLayoutManager() {}

    /**
     * Entering the mode refreshes usage weights once; leaving it, as restoreInitialState does,
     * only flips the flag.
     */
    public void setIsWisdomLayoutMode(boolean isWisdomLayoutMode) {
        mIsWisdomLayoutMode = isWisdomLayoutMode;
        // refresh the usage weight data when enter wise mode
        if (isWisdomLayoutMode) {
            WeightUtil.refreshUsageWeight();
        }
    }

    /**
     * shows the screens of the given wisdom layout type
     * @param workspace workspace
     * @param type the layout type
     * @param isNeedExitAnimation whether need exit animation
     */
    public void showWisdomLayoutScreen(final Workspace workspace, final int type, final boolean isNeedExitAnimation) {
        // Rejects a null workspace and a repeat of the type already shown, so no factory work or
        // screen rebuild happens for them.
        if (!canShowWisdomLayout(workspace, type)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "showWisdomLayoutScreen type:%d, current screen:%d, isNeedExitAnimation:%b", type,
                workspace.getChildCount(), isNeedExitAnimation));

        // Resets the form counter before the factory builds new screens, since building may count
        // forms it adds.
        ScreenLayoutUtil.setAddFormNum(0);
        mLayoutFactory = getLayoutFactory(type);
        mWisdomWorkspaceLayouts = mLayoutFactory.createScreenLayout();
        // Switch state is cleared before the empty check, so even a failed build drops earlier
        // per-screen switches; the type is not stored in that case, so the same type can be
        // retried.
        SingleSwitchManager.getInstance().clear();
        if (CollectionUtil.isListEmpty(mWisdomWorkspaceLayouts)) {
            Logger.err(TAG, "showWisdomLayoutScreen error empty screen");
            return;
        }

        mWisdomDockLayout = mLayoutFactory.createDockLayout();
        mCurrentLayoutType = type;
        // Runs after the type is stored; the apply button is enabled for any non-zero type or when
        // a backup already exists.
        setApplyIconState(type);
        isSingleLayoutChanged = false;
        if (isNeedExitAnimation) {
            WisdomLayoutAnimationUtil.showWisdomLayoutWithAnimation(workspace, mWisdomWorkspaceLayouts);
        } else {
            // Without the exit animation the flag is raised by hand and the screens are swapped
            // directly.
            WisdomLayoutAnimationUtil.setIsInShowScreenAnimation(true);
            WisdomLayoutAnimationUtil.changeScreens(workspace, mWisdomWorkspaceLayouts);
        }
        // Marks the session as changed so a later apply or abandon does not take the early
        // no-change exit.
        setIsLayoutChanged(true);
        Logger.info(TAG, "showWisdomLayoutScreen end");
    }

    /**
     * Returns false for a null workspace or when the requested type equals the stored current
     * type; otherwise true.
     */
    private boolean canShowWisdomLayout(Workspace workspace, int type) {
        if (workspace == null) {
            Logger.err(TAG, "canShowWisdomLayout error for workspace null");
            return false;
        }
        if (mCurrentLayoutType == type) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "canShowWisdomLayout for same type:%d", type));
            return false;
        }
        return true;
    }

    /**
     * Example: type 0 with no backup gives false and disables apply; type 2 gives true whatever
     * the backup state.
     */
    private void setApplyIconState(int type) {
        final HatPanelAbility launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // original layout saved when layout type is not DEFAULT
        boolean isSaved = WisdomBackup.getInstance().isBackupExist(Settings.getLauncherType())
                || type != 0;
        launcher.getWisdomLayoutHatBar().switchWisdomApplyButtonState(isSaved);
    }

    /**
     * Type 0 reuses the saved backup from the database if one exists for the launcher type, else
     * the live layout; 1 and 2 pick their own factories; any other value falls back to the dummy
     * factory and is logged.
     */
    private IScreenLayoutFactory getLayoutFactory(int layoutType) {
        AbsScreenLayoutFactory factory;
        switch (layoutType) {
            case 0:
                if (isBackupLayoutExist()) {
                    factory = new DbScreenLayoutFactory();
                } else {
                    factory = new CurrentScreenLayoutFactory();
                }
                break;
            case 1:
                factory = new ColorScreenLayoutFactory();
                break;
            case 2:
                factory = new CategoryLayoutFactory();
                break;
            default:
                Logger.warn(TAG,
                        String.format(Locale.ENGLISH, "getLayoutFactory invalid layout type:%d", layoutType));
                factory = new DummyLayoutFactory();
                break;
        }
        Logger.info(TAG, "getLayoutFactory layout factory " + factory + ", launcherType:" + Settings.getLauncherType());
        return factory;
    }

    private boolean isBackupLayoutExist() {
        return WisdomBackup.getInstance().isBackupExist(Settings.getLauncherType());
    }

    /**
     * Applies the previewed layout; returns early on null arguments or when nothing changed, the
     * latter also resetting all preview state.
     */
    public void applyCurrentLayout(final Launcher launcher, final Workspace workspace) {
        if (launcher == null || workspace == null) {
            Logger.err(TAG, "applyCurrentLayout error for null param");
            return;
        }
        if (isExitWhenLayoutNotChanged()) {
            Logger.info(TAG, "applyCurrentLayout exit no layout changed");
            return;
        }

        Logger.ii(TAG, "applyCurrentLayout begin");

        // Runs before reporting so the reporter sees the type already translated for single-screen
        // switching.
        checkWisdomLayoutType();

        // report exit and data message
        WisdomLayoutReporter.reportExitWisdomLayout(launcher, 0);
        WisdomLayoutReporter.reportApplyLayout(launcher, mCurrentLayoutType, mLayoutFactory, mWisdomWorkspaceLayouts);

        // force continuity card load page after wisdom layout apply
        ContinuityFolderManager.getInstance().setLoadWisdomLayout(true);

        // Computed before saveOriginalLayout because that call may delete or create the backup,
        // which changes how getDefaultPage picks the page.
        int defaultScreen = getDefaultPage(workspace);

        startLoadingWisdomLayoutDialog(launcher);
        // The model updates below rely on setScreensCoordinate, so saveWorkspaceScreens in
        // updateScreenInfo writes screen order 0..n-1 matching the ids assigned there.
        saveOriginalLayout();
        updateScreenInfo(workspace, defaultScreen);
        updateBgDataModel(launcher, mWisdomWorkspaceLayouts);

        // update dock view and bgModel if Dock Layout exists
        if (mWisdomDockLayout != null) {
            updateDockViews(mWisdomDockLayout);
            updateDockToBgDataModel(mWisdomDockLayout);
        }
        // Must run before restoreInitialState: it builds the database values and screen count
        // synchronously from the fields that the reset then clears.
        saveLayout2Db(launcher);

        WisdomLayoutUtil.saveCurrentWisdomType(mCurrentLayoutType);
        restoreInitialState();

        sendChangedScreenInfoToXiaoyi();
        Logger.info(TAG, "applyCurrentLayout end");
    }

    /**
     * Posts an update notice as JSON in a bundle to an external data ability on a pool thread, so
     * the UI thread never waits on the provider call.
     */
    private void sendChangedScreenInfoToXiaoyi() {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                Logger.info(TAG, "applyCurrentLayout sendChangedScreenInfoToXiaoyi");
                ScreenChangedInfo info = new ScreenChangedInfo();
                info.setOperationType("update");
                String screenInfo = new Gson().toJson(info);
                Bundle bundle = new Bundle();
                bundle.putString("changedScreenInfoKey", screenInfo);
                Uri uri = Uri.parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility");
                ProviderCallUtils.providerCall(Launcher.getLauncher(), uri, "notifyLauncherLayoutChanged", null, bundle);
            } catch (IllegalArgumentException exception) {
                Logger.err(TAG, "sendChangedScreenInfoToXiaoyi, Provider does not exists.");
            } catch (Exception exception) {
                Logger.err(TAG, "sendChangedScreenInfoToXiaoyi, something wrong happened.");
            }
        }, "WisdomLayoutManager.sendChangedScreenInfoToXiaoyi"));
    }

    /**
     * Only types 0 and 4 keep a saved page; other types start at page 0. Example: backup main
     * screen 6 with 4 screens falls back to 0.
     */
    private int getDefaultPage(Workspace workspace) {
        int defaultScreen = 0;
        // if not on wisdom layout setting ,choose the main screen for page index
        if (mCurrentLayoutType != 0
            && mCurrentLayoutType != 4) {
            return defaultScreen;
        }
        defaultScreen = workspace.getDefaultPageIndex();
        // if DB exists ,choose the saved main screen for page index
        if (isBackupLayoutExist()) {
            int type = Settings.getLauncherType();
            defaultScreen = WisdomBackup.getInstance().getBackupInfo(type).getMainScreen();
            if (defaultScreen >= workspace.getChildCount() || defaultScreen < 0) {
                defaultScreen = 0;
            }
        }
        return defaultScreen;
    }

    /**
     * With a backup present nothing is saved; type 0 deletes it and resets the origin model; with
     * no backup and another type a new backup is saved and its loader restarted, and only that
     * case sets the flag true.
     */
    private void saveOriginalLayout() {
        int type = Settings.getLauncherType();
        boolean isBackupLayoutExist = isBackupLayoutExist();
        Logger.info(TAG, "saveOriginalLayout for type:" + mCurrentLayoutType + " hasBackup " + isBackupLayoutExist
                + " in " + type);
        if (isBackupLayoutExist || mCurrentLayoutType == 0) {
            // already exist backup or apply type is default get into here
            if (mCurrentLayoutType == 0) {
                WisdomBackup.getInstance().deleteBackup(type);
                // reset OriginModel
                WisdomBackup.getInstance().getOriginModel().reset();
            }
        } else {
            // create original backup and restart LoadDB task
            WisdomBackup.getInstance().saveBackup(type);
            WisdomBackup.getInstance().getOriginModel().restartLoader();
            setIsOriginLayoutSavedWhenApply(true);
            return;
        }
        setIsOriginLayoutSavedWhenApply(false);
    }

    /**
     * Sets the default page on the view, persists it, then rewrites the model screen order for the
     * new screen count.
     */
    private void updateScreenInfo(final Workspace workspace, int defaultPage) {
        workspace.setDefaultPage(defaultPage);
        WisdomLayoutUtil.saveDefaultScreen(defaultPage);
        saveWorkspaceScreens();
    }

    private void saveWorkspaceScreens() {
        if (CollectionUtil.isListEmpty(mWisdomWorkspaceLayouts)) {
            return;
        }
        // Both the order and the screen map are emptied; the order is then rebuilt as 0..n-1, e.g.
        // three layouts give [0, 1, 2].
        LauncherModel.getBgScreenOrder().clear();
        LauncherModel.getBgWorkspaceScreens().clear();
        int size = mWisdomWorkspaceLayouts.size();
        for (int i = 0; i < size; i++) {
            LauncherModel.getBgScreenOrder().add(Long.valueOf(i));
        }
    }

    /**
     * Collects workspace then dock content values into one list and hands it to a pool thread
     * together with the screen count and launcher type read now.
     */
    private void saveLayout2Db(final Launcher launcher) {
        List<List<ContentValues>> valuesList = new ArrayList<>();
        // -1 when there are no workspace layouts; that value is still passed to the database
        // update if only the dock has values.
        int screenCount = (mWisdomWorkspaceLayouts == null) ? (-1) : mWisdomWorkspaceLayouts.size();

        // clear original workspace and put screens
        if (mWisdomWorkspaceLayouts != null) {
            // The highest screen id is count minus one, e.g. three screens record 2.
            ItemOperationsUtils.getDatabaseHelper().updateMaxScreenId(screenCount - 1);
            valuesList.addAll(generateScreenItemValues(mWisdomWorkspaceLayouts));
        }

        // update dock to database
        if (mWisdomDockLayout != null) {
            List<ScreenLayoutInfo> screenLayoutList = new ArrayList<>();
            screenLayoutList.add(mWisdomDockLayout);
            List<List<ContentValues>> dockValues = generateScreenItemValues(screenLayoutList);
            Logger.info(TAG, String.format(Locale.ENGLISH, "saveLayout2Db dock size:%d, mWisdomDockLayout:%s",
                    dockValues.size(), mWisdomDockLayout));
            valuesList.addAll(dockValues);
        }
        // Empty when neither the screens nor the dock produced any values, so no database task and
        // no apply animation are started.
        if (valuesList.isEmpty()) {
            Logger.warn(TAG, "saveLayout2Db no values to update");
            return;
        }
        int type = Settings.getLauncherType();

        ThreadPoolManager.executeRunnable(() -> {
            Logger.info(TAG, "saveLayout2Db begin");
            WisdomLayoutDbUtil.dbUpdateWorkspaceScreenAndFavorite(valuesList, screenCount, type);
            Logger.info(TAG, "saveLayout2Db end");

            // UI work waits for the database write so the apply animation starts from stored data.
            launcher.runOnUiThread(() -> {
                if (mLoaderDialog != null) {
                    mLoaderDialog.show();
                }
                WisdomLayoutAnimationUtil.setIsLoadWisdomLayout(true);
                WisdomLayoutAnimationUtil.startApplyLayoutWithAnimation(launcher, false, true, true);
            });
        }, "WisdomLayoutManager.saveLayout2Db");
    }

    /**
     * Screen ids come from list position, so these ids match the screen order written by
     * saveWorkspaceScreens.
     */
    private void setScreensCoordinate() {
        int size = mWisdomWorkspaceLayouts.size();
        for (int i = 0; i < size; i++) {
            // set screen id and set coordinate of all items
            ScreenLayoutInfo layout = mWisdomWorkspaceLayouts.get(i);
            layout.setScreenId(i);
            layout.setItemsCoordinate();
        }
    }

    /**
     * Screens that yield no values are skipped, so the result can be shorter than the input and
     * its positions need not match screen ids.
     */
    private List<List<ContentValues>> generateScreenItemValues(List<ScreenLayoutInfo> screenLayoutList) {
        List<List<ContentValues>> valList = new ArrayList<>(screenLayoutList.size());
        for (ScreenLayoutInfo screenLayout : screenLayoutList) {
            List<ContentValues> screenItemList = screenLayout.generateDbContentValues();
            if (CollectionUtil.isListEmpty(screenItemList)) {
                continue;
            }
            valList.add(screenItemList);
        }
        return valList;
    }

    /**
     * Replaces one screen of the preview with its next variant; the screen index comes from the
     * cell layout's position in the workspace.
     */
    public void switchWisdomLayoutScreen(final Workspace workspace, final CellLayout cellLayout,
                                         boolean isNeedExitAnimation) {
        if (workspace == null || cellLayout == null) {
            Logger.warn(TAG, "switchWisdomLayoutScreen error null");
            return;
        }
        // report click
        WisdomLayoutReporter.reportClickLayoutType(workspace.getContext(), 3);
        // Ignores the tap while a layout animation is running so the list and the views stay in
        // step.
        if (WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(isNeedExitAnimation)) {
            Logger.warn(TAG, "switchWisdomLayoutScreen in wisdom animation");
            return;
        }
        // With no preview yet, the live layout is loaded so a single screen can be switched from
        // normal mode; the type stays -1 in that case.
        if (CollectionUtil.isListEmpty(mWisdomWorkspaceLayouts)) {
            IScreenLayoutFactory layoutFactory = new CurrentScreenLayoutFactory();
            mWisdomWorkspaceLayouts = layoutFactory.createScreenLayout();
            mWisdomDockLayout = layoutFactory.createDockLayout();
        }
        int index = workspace.indexOfChild(cellLayout);
        int size = mWisdomWorkspaceLayouts.size();
        Logger.info(TAG, String.format(Locale.ENGLISH, "switchWisdomLayoutScreen index:%d, screenSize:%d", index,
                size));
        // A cell layout not in the workspace gives -1 and returns here, as does a position beyond
        // the preview list.
        if (index < 0 || index >= size) {
            return;
        }

        // mirror the index for rtl layout
        if (RtlUtil.isRtl(workspace.getResources())) {
            // Example: five screens, view position 1 maps to layout index 3.
            index = size - index - 1;
        }

        Optional<ScreenLayoutInfo> optional = SingleSwitchManager.getInstance().getNextScreen(cellLayout, mWisdomWorkspaceLayouts.get(index));
        if (!optional.isPresent()) {
            Logger.warn(TAG, "switchWisdomLayoutScreen no next screen");
            return;
        }
        mWisdomWorkspaceLayouts.set(index, optional.get());
        checkIfSingleLayoutChanged(workspace);
        setApplyStateWhenSingleSwitch();

        WisdomLayoutAnimationUtil.handleSingeSwitchWithAnimation(cellLayout, optional.get(), isNeedExitAnimation);
    }

    /**
     * Only updates the apply button when isSetApplyStateForSingleSwitch holds; the button follows
     * whether any screen differs from its first variant.
     */
    private void setApplyStateWhenSingleSwitch() {
        // when single switch mode without apply ,switch the apply button state
        if (!isSetApplyStateForSingleSwitch()) {
            return;
        }
        HatPanelAbility launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        launcher.getWisdomLayoutHatBar().switchWisdomApplyButtonState(isSingleLayoutChanged);
    }

    /**
     * True for type -1, or type 0 when no backup exists for the current launcher type; false
     * otherwise.
     */
    private boolean isSetApplyStateForSingleSwitch() {
        // the case switch from wisdom layout to normal layout
        if (mCurrentLayoutType == 0 &&
                !WisdomBackup.getInstance().isBackupExist(Settings.getLauncherType())) {
            return true;
        }
        return (mCurrentLayoutType == -1);
    }

    /**
     * Any switched index other than 0 counts as a change: [0, 2, 0] gives true, [0, 0] gives
     * false. The session flag is only ever raised here, never lowered.
     */
    private void checkIfSingleLayoutChanged(Workspace workspace) {
        List<Integer> screenIndexList = SingleSwitchManager.getInstance()
                .getSwitchScreenIndex(workspace, mWisdomWorkspaceLayouts);
        if (CollectionUtil.isListEmpty(screenIndexList)) {
            Logger.warn(TAG, "checkIfSingleLayoutChanged no screen index");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "checkIfSingleLayoutChanged screenIndex:%s",
                Arrays.toString(screenIndexList.toArray(new Integer[0]))));
        boolean isChanged = false;
        for (int index : screenIndexList) {
            if (index != 0) {
                isChanged = true;
                break;
            }
        }
        isSingleLayoutChanged = isChanged;
        setIsLayoutChanged(mIsLayoutChanged || isChanged);
    }

    /**
     * Only a session with single-screen changes gets a translated type; with type -1, the last
     * saved type is translated instead.
     */
    private void checkWisdomLayoutType() {
        // if not single layout change just return
        if (!isSingleLayoutChanged) {
            return;
        }

        // single switch mode ,type need be refactor
        int type = mCurrentLayoutType;
        if (type == -1) {
            type = WisdomLayoutUtil.getCurrentWisdomType();
        }
        mCurrentLayoutType = transSwitchLayoutType(type);
    }

    /**
     * -1 becomes 3; 0 and 4 become 4; 1 and 5 become 5; 2 and 6 become 6; any other value is
     * returned unchanged, so translating twice gives the same result.
     */
    private int transSwitchLayoutType(int type) {
        int finalLayoutType;
        switch (type) {
            case -1:
                finalLayoutType = 3;
                break;
            case 0:
            case 4:
                finalLayoutType = 4;
                break;
            case 1:
            case 5:
                finalLayoutType = 5;
                break;
            case 2:
            case 6:
                finalLayoutType = 6;
                break;
            default:
                finalLayoutType = type;
                break;
        }
        Logger.info(TAG, "transSwitchLayoutType type:" + type + ", finalLayoutType:" + finalLayoutType);
        return finalLayoutType;
    }

    /**
     * Leaves preview mode without applying; does nothing outside preview mode, and after reporting
     * the exit resets state and stops if nothing changed.
     */
    public void abandonCurrentLayout(Launcher launcher, Workspace workspace) {
        if (launcher == null || workspace == null) {
            Logger.err(TAG, "abandonCurrentLayout error for null param");
            return;
        }
        if (!mIsWisdomLayoutMode) {
            Logger.info(TAG, "abandonCurrentLayout exit not wisdom layout mode");
            return;
        }
        // remove progressbar of original layout cell
        final Object temp = launcher.getWisdomOverviewPanel();
        if (temp instanceof WisdomOverviewPanel) {
            ((WisdomOverviewPanel) temp).removeOriginalProgressbar();
        }
        // report exit not apply
        WisdomLayoutReporter.reportExitWisdomLayout(launcher, 1);
        if (isExitWhenLayoutNotChanged()) {
            Logger.info(TAG, "abandonCurrentLayout exit no layout changed");
            return;
        }

        try {
            Logger.info(TAG, "abandonCurrentLayout begin");
            // Views are rebuilt from a fresh current-layout factory rather than restored, then
            // added without animation.
            workspace.removeAllViews();
            IScreenLayoutFactory currentLayoutFactory = new CurrentScreenLayoutFactory();
            List<ScreenLayoutInfo> currentWorkspaceLayouts = currentLayoutFactory.createScreenLayout();
            List<CellLayout> cellLayouts = LayoutScreenCreator.getInstance().createLayoutScreen(currentWorkspaceLayouts,
                    workspace);
            WisdomLayoutAnimationUtil.addViews2WorkspaceWithNoAnimation(workspace, cellLayouts);

            int screenCount = workspace.getChildCount();
            // In right-to-left mode the last page is chosen; otherwise the same default page rule
            // as apply.
            if (RtlUtil.isRtl((workspace.getResources()))) {
                if (screenCount > 0) {
                    workspace.snapToPage(screenCount - 1);
                }
            } else {
                workspace.snapToPage(getDefaultPage(workspace));
            }
            // Package tasks held back during preview are queued to the model now, then the pending
            // list is cleared.
            handlePendingAddedTaskWhenExit(launcher, true);
            updateBgDataScreen(workspace, cellLayouts);
            Set<LauncherAbilityFormInfo> formInfoSet = launcher.getAbilityFormHost().getViews().keySet();
            restoreItemNormalState(formInfoSet);
            restoreInitialState();

            Logger.info(TAG, "abandonCurrentLayout end");
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "abandonCurrentLayout meets IllegalArgumentException");
        }
    }

    /**
     * Pairs model screen ids with the new cell layouts by position; if counts differ after
     * dropping the plus screen, the map is left untouched.
     */
    private void updateBgDataScreen(final Workspace workspace, List<CellLayout> cellLayouts) {
        // remove plus screen because cellLayouts not have it
        ArrayList<Long> screenOrder = new ArrayList<>(LauncherModel.getBgScreenOrder());
        screenOrder.removeIf(screenId -> workspace.isPlusScreen(screenId));
        int size = screenOrder.size();
        if (size != cellLayouts.size()) {
            Logger.err(TAG, "updateBgDataScreen size not match");
            return;
        }

        LauncherModel.getBgWorkspaceScreens().clear();
        for (int index = 0; index < size; ++index) {
            long screenId = screenOrder.get(index);
            LauncherModel.getBgWorkspaceScreens().put(screenId, cellLayouts.get(index));
        }
    }

    /**
     * Rebuilds the model from the new layouts: coordinates first, then widgets and workspace items
     * re-collected, forms the layouts no longer hold released, and original-position info cleared.
     */
    private void updateBgDataModel(Launcher launcher, List<ScreenLayoutInfo> layoutList) {
        setScreensCoordinate();

        // remove all items except those in the dock
        LauncherModel.getWorkspaceItems().removeIf(item -> item.getContainer() != -101L);

        // Receives the forms found in the new layouts; hosted forms absent from it are the ones
        // released below.
        List<LauncherAbilityFormInfo> tempWorkspaceItemList = new ArrayList<>(8);
        LauncherModel.getAppWidget().clear();
        for (ScreenLayoutInfo screenLayout : layoutList) {
            if (screenLayout == null) {
                continue;
            }
            screenLayout.collectItems(tempWorkspaceItemList, LauncherModel.getWorkspaceItems(), LauncherModel.getAppWidget());
        }

        Set<LauncherAbilityFormInfo> formInfoSet = launcher.getAbilityFormHost().getViews().keySet();

        // find and delete the forms not in new WORKSPACE layout
        Set<LauncherAbilityFormInfo> deleteFormSet = new HashSet<>(8);
        formInfoSet.stream()
                .filter((formInfo) -> !tempWorkspaceItemList.contains(formInfo))
                .forEach((formInfo) -> deleteFormSet.add(formInfo));

        // mark the forms temporarily created for wisdom layout as kept
        formInfoSet.stream()
                .filter((formInfo) -> formInfo.isTempForWisdomLayout())
                .forEach((formInfo) -> {
                    formInfo.setIsTempForWisdomLayout(false);
                    WisdomBackup.getInstance().markTempWisdomFormInfo(formInfo);
                });

        launcher.getAbilityFormHost().releaseForms(deleteFormSet);
        releaseInvalidWidgets();
        restoreItemNormalState(formInfoSet);
    }

    /**
     * Widgets added during preview but no longer in the model's widget list are released. Example:
     * added [7, 9], model holds [9], so 7 is released.
     */
    private void releaseInvalidWidgets() {
        List<Integer> widgetExisted = new CopyOnWriteArrayList<>();
        for (LauncherAppWidgetInfo appWidgetInfo : LauncherModel.getAppWidget()) {
            widgetExisted.add(appWidgetInfo.appWidgetId);
        }
        List<Integer> widgetUnused = new CopyOnWriteArrayList<>();
        for (Integer id : mAddWidgetId) {
            if (!widgetExisted.contains(id)) {
                widgetUnused.add(id);
            }
        }
        WisdomLayoutUtil.releaseWidget(widgetUnused);
    }

    /**
     * With isNeedHandle false the pending tasks are dropped rather than queued; either way the
     * list ends empty.
     */
    private void handlePendingAddedTaskWhenExit(final Launcher launcher, boolean isNeedHandle) {
        LauncherModel model = launcher.getModel();
        if (model == null) {
            return;
        }
        if (CollectionUtil.isListEmpty(model.getPendingWisdomLayoutTasks())) {
            return;
        }
        if (isNeedHandle) {
            for (PackageUpdatedTask task : model.getPendingWisdomLayoutTasks()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "handlePendingAddedTaskWhenExit task: %s", task));
                model.enqueueModelUpdateTask(task);
            }
        }
        model.getPendingWisdomLayoutTasks().clear();
    }

    /**
     * Dock items get coordinates with the container value the workspace filter above keeps, then
     * replace the model's dock list.
     */
    private void updateDockToBgDataModel(ScreenLayoutInfo layout) {
        if (layout == null) {
            return;
        }
        layout.setItemsCoordinate(-101);
        LauncherModel.getDockItems().clear();
        layout.collectDockItems(LauncherModel.getDockItems());
    }

    /**
     * Any missing launcher, hotseat or dock layout ends this quietly; otherwise the dock views are
     * cleared and rebound from the layout.
     */
    private void updateDockViews(ScreenLayoutInfo layout) {
        if (layout == null) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        final Hotseat hotSeat = launcher.getHotseat();
        if (hotSeat == null) {
            return;
        }
        final CellLayout dock = hotSeat.getLayout();
        if (dock == null) {
            return;
        }
        dock.removeAllViews();
        LayoutScreenCreator.getInstance().bindLayoutInfo2Screen(layout, dock, false);
        launcher.resetHotseatLayout(true);
        launcher.setWorkspaceShowHotseatTitle();
    }

    /**
     * Clears original-position data on hosted forms, widgets, every workspace item and the
     * children of folders, form stacks and form combinations.
     */
    private void restoreItemNormalState(Set<LauncherAbilityFormInfo> formInfoSet) {
        formInfoSet.forEach((formInfo) -> formInfo.clearOriginalInfo());
        LauncherModel.getAppWidget().forEach(
                (widget) -> widget.clearOriginalInfo());

        for (ItemInfo itemInfo : LauncherModel.getWorkspaceItems()) {
            itemInfo.clearOriginalInfo();
            if (itemInfo instanceof FolderInfo) {
                ((FolderInfo) itemInfo).getFolderShortcutList().forEach(
                        (shortcutInfo) -> shortcutInfo.clearOriginalInfo());
            } else if (itemInfo instanceof FormStackInfo) {
                ((FormStackInfo) itemInfo).getFormList().forEach(
                        (formInfo) -> formInfo.clearOriginalInfo());
            } else if (itemInfo instanceof FormCombinationInfo) {
                ((FormCombinationInfo) itemInfo).getChildList().forEach(
                        (formCombinationMember) -> formCombinationMember.clearOriginalInfo());
            }
        }
    }

    /**
     * Has a side effect: when nothing changed it also performs the full reset before returning
     * true.
     */
    private boolean isExitWhenLayoutNotChanged() {
        if (mIsLayoutChanged) {
            return false;
        }
        restoreInitialState();
        return true;
    }

    /**
     * The dump cache is built first because it reads the type, flags and layouts that the
     * following lines reset.
     */
    private void restoreInitialState() {
        updateCacheDump();
        setIsWisdomLayoutMode(false);
        setIsLayoutChanged(false);
        isSingleLayoutChanged = false;
        mCurrentLayoutType = -1;
        ScreenLayoutUtil.setAddFormNum(0);
        mAddWidgetId.clear();
        if (mWisdomWorkspaceLayouts != null) {
            mWisdomWorkspaceLayouts.clear();
        }
        mWisdomDockLayout = null;
        mLayoutFactory = null;
        SingleSwitchManager.getInstance().clear();
        WeightUtil.clearOriginPositionWeight();
        checkClearOriginFolderIcon();
    }

    private void checkClearOriginFolderIcon() {
        final OriginLauncherModel model = WisdomBackup.getInstance().getOriginModel();
        if (model == null) {
            return;
        }
        model.clearFolderIcon();
    }

    /**
     * dump method
     */
    public void dump(String prefix, PrintWriter printWriter) {
        if (prefix == null || printWriter == null) {
            return;
        }
        printWriter.println(prefix + "WisdomLayoutManager mIsWisdomLayoutMode:" + mIsWisdomLayoutMode);
        if (mLayoutFactory instanceof AbsScreenLayoutFactory) {
            printWriter.println(prefix + "\tfactory: "
                    + ((AbsScreenLayoutFactory) mLayoutFactory).getAllWorkspaceItems());
        }

        if (mWisdomWorkspaceLayouts != null) {
            printWriter.println(prefix + "layout");
            for (ScreenLayoutInfo layout : mWisdomWorkspaceLayouts) {
                printWriter.println(prefix + layout.dump());
            }
        }
        WeightUtil.dump(prefix, printWriter);
        printWriter.println(prefix + "CacheDump:" + mCacheDump);

        LauncherModel.dump(prefix, printWriter);

        PresetAppTypeUtils.getInstance().dump(prefix, printWriter);
    }

    // 对话框
    private void startLoadingWisdomLayoutDialog(Launcher launcher) {
        // A new dialog is made on each apply; it cannot be cancelled and stays until another part
        // closes it or clearLoaderDialog drops the reference.
        mLoaderDialog = new ProgressDialog(launcher);
        mLoaderDialog.setMessage(launcher.getResources().getString(R.string.wisdom_apply_waiting));
        mLoaderDialog.setIndeterminate(true);
        mLoaderDialog.setCancelable(false);
    }

    // 更新缓存
    private void updateCacheDump() {
        // With no layout list the cache becomes empty; otherwise it holds the type, the three
        // flags and each screen's dump text.
        if (mWisdomWorkspaceLayouts == null) {
            mCacheDump = "";
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("last type = " + mCurrentLayoutType + ",");
        stringBuilder.append("mIsWisdomLayoutMode = " + mIsWisdomLayoutMode + ",");
        stringBuilder.append("isSingleLayoutChanged = " + isSingleLayoutChanged + ",");
        stringBuilder.append("mIsLayoutChanged = " + mIsLayoutChanged);
        for (ScreenLayoutInfo layout : mWisdomWorkspaceLayouts) {
            if (layout != null) {
                stringBuilder.append(layout.dump());
            }
        }
        mCacheDump = stringBuilder.toString();
    }

    /**
     * Ids recorded here are candidates for release in releaseInvalidWidgets when apply keeps no
     * widget with that id.
     */
    public void addWidgetId(int id) {
        mAddWidgetId.add(id);
    }

    private void setIsLayoutChanged(boolean isLayoutChanged) {
        mIsLayoutChanged = isLayoutChanged;
    }

    public void clearLoaderDialog() {
        mLoaderDialog = null;
    }

    /**
     * Returns the live list itself, so callers see later additions and the clear done on reset.
     */
    public List<Integer> getAddWidgetId() {
        return mAddWidgetId;
    }

    public int getCurrentLayoutType() {
        return mCurrentLayoutType;
    }

    public ProgressDialog getLoaderDialog() {
        return mLoaderDialog;
    }

    public boolean isOriginLayoutSavedWhenApply() {
        return mIsOriginLayoutSavedWhenApply;
    }

    public boolean isWisdomLayoutMode() {
        return mIsWisdomLayoutMode;
    }

    public void setIsOriginLayoutSavedWhenApply(boolean isOriginLayoutSavedWhenApply) {
        mIsOriginLayoutSavedWhenApply = isOriginLayoutSavedWhenApply;
    }

    private static class SingletonHolder {
        private static final WisdomLayoutManager INSTANCE = new WisdomLayoutManager();
    }
}
