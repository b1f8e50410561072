package com.huawei.android.launcher.productive;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ClingController;
import com.huawei.android.launcher.FloatingIconsPanel;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.productive.config.PcConfig;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.download.PcDownloadCutManager;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIcon;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productive.hisearch.PcSearchBarView;
import com.huawei.android.launcher.productive.lifecycle.PcLauncherCustomizationSet;
import com.huawei.android.launcher.productive.lifecycle.PcLifecycle;
import com.huawei.android.launcher.productive.remote.PcWindowSwitch;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.uninstall.PcUninstallAppDialog;
import com.huawei.android.launcher.productive.utils.PcDatabaseHelper;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.productive.wallpaper.PcLauncherWallpaperManager;
import com.huawei.android.launcher.productive.wallpaper.PcWallPaperChangedReceiver;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.hwtransition.HwTransition;
import com.huawei.launcher.cust.EnterpriseManager;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The activity of the PC-style desktop (productive mode). The desktop itself (workspace, quick
 * navigation, drag layer) is shown in a PcHomeDialog and the recents in a PcRecentDialog, both
 * full-screen windows of this activity; the activity owns the PC model, the drag controller, the
 * state manager (desktop / overview), the dock and the helpers that those windows reach through it.
 * The PC model binds the desktop's items through the LauncherModel.Callbacks this activity is.
 */
public class PcHomeLauncher extends BaseDraggingActivity implements LauncherModel.Callbacks, View.OnClickListener {
    public static final String TAG = "PcHomeLauncher";

    /** Back to the desktop state a while after the activity stops, unless it comes back first. */
    private static final int MSG_RESET_NORMAL = 3001;

    private static final long RESET_NORMAL_DELAY = 500L;

    /** The broadcasts that the PC model follows (see PcLauncherModel.onReceive). */
    private static final String[] MODEL_ACTIONS = {
        Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_LOCALE_CHANGED,
        Intent.ACTION_MANAGED_PROFILE_AVAILABLE, Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE,
        Intent.ACTION_MANAGED_PROFILE_UNLOCKED, Intent.ACTION_MANAGED_PROFILE_REMOVED, Intent.ACTION_USER_ADDED,
        Intent.ACTION_USER_REMOVED,
        Intent.ACTION_USER_UNLOCKED, "com.android.stk.status_change", "android.intent.action.appname.change.stk",
        "com.huawei.android.thememanager.applytheme", "com.huawei.intent.action.UPDATING_PACKAGES_STATUS"
    };

    private static WeakReference<PcHomeLauncher> sLauncher = new WeakReference<>(null);

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESET_NORMAL && mStateManager != null) {
                mStateManager.goToState(PcLauncherState.NORMAL, false);
            }
        }
    };

    private final List<Runnable> mOnResumeCallbacks = new ArrayList<>();

    private static final Uri NEW_BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/newbadge");

    /** Follows the new badge's row as the rows found at binding, and shows its count at once. */
    private final ContentObserver mNewBadgeObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            List<String> segments = uri == null ? null : uri.getPathSegments();
            if (segments == null || segments.size() != 4) {
                return;
            }
            PcRightTopMarkUpdaterManager.registerBadgeObserversByQuery(PcHomeLauncher.this);
            PcRightTopMarkUpdaterManager.updateCustomizeAppIcon(PcHomeLauncher.this, new BadgeComWrapper(
                    new ComponentName(segments.get(1), segments.get(2)), Integer.parseInt(segments.get(3))));
        }
    };

    /** TrustSpace's notices of an app added to or removed from its protection, heard while the desktop runs. */
    private final PcTrustSpaceReceiver mTrustSpaceReceiver = new PcTrustSpaceReceiver();

    /** TrustSpace's switch and mark settings, followed while the desktop runs (as the phone's home does). */
    private PcTrustSpaceStateObserver mTrustSpaceStateObserver;

    private PcLauncherModel mModel;

    private PcDragController mDragController;

    private PcLauncherStateManager mStateManager;

    private PcHomeDialog mPcHomeDialog;

    private PcRecentDialog mPcRecentDialog;

    private PcDockController mDockController;

    private PcConfig mPcConfig;

    private PcWindowSwitch mPcWindowSwitch;

    private PcPopupDataProvider mPopupDataProvider;

    private PcWallPaperChangedReceiver mWallPaperChangedReceiver;

    private PcLauncherWallpaperManager mWallpaperManager;

    private PcEditCompat mEditCompat;

    private PcDatabaseHelper mPcDatabaseHelper;

    private PcSearchBarView mPcSearchBarView;

    private View mRootView;

    private boolean mIsAlive;

    private boolean mIsPaused;

    private boolean mIsStopped;

    private boolean mIsConfigChanging;

    private boolean mIsInAnimating;

    private boolean mIsWorkspaceLoading = true;

    private boolean mIsLockRearrange;

    private boolean mIsNeedCloseFolderOnSaveState;

    private boolean mIsUninstallDialogShowing;

    private boolean mIsMultiChoiceMode;

    private boolean mIsInEditMode;

    private boolean mIsSpringLoaded;

    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;

    private int mCurrentScreen;

    private int mUiMode;

    private boolean mIsUiModeChanged;

    /** The task of this activity, as the recent tasks report it. */
    private int mHomeLauncherTaskId = -1;

    /**
     * The PC desktop now running, or null.
     */
    public static PcHomeLauncher getLauncher() {
        return sLauncher.get();
    }

    /**
     * The PC desktop that a context (a view's, possibly wrapped) belongs to; the running one when
     * the context is not one of its own.
     */
    public static PcHomeLauncher getLauncher(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof PcHomeLauncher) {
                return (PcHomeLauncher) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return getLauncher();
    }

    /**
     * The size of the desktop's window.
     */
    public static Point getScreenSize(PcHomeLauncher launcher) {
        if (launcher == null) {
            return new Point();
        }
        return new Point(launcher.getWindowWidth(), launcher.getWindowHeigth());
    }

    /**
     * The cells that a widget takes at its smallest size.
     */
    public static Spans getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return Launcher.getMinSpanForWidget(context, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPreCreate(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // The profile exists before this desktop is handed out (the layout config reads it from there).
        mDeviceProfile = PcInvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        sLauncher = new WeakReference<>(this);
        mIsAlive = true;
        LauncherApplication app = LauncherApplication.getActiveInstance();
        // The PC data (pchome_ tables, launcher type 6) that PcModelWriter and the PC loader use.
        PcModelWriter.setLauncherPolicy(new PcLauncherPolicy(this));
        mModel = new PcLauncherModel(app, app.getIconCache(), DeepShortcutManager.getInstance(this));
        mModel.initialize(this);
        registerModel();
        if (app.getModel() != null) {
            app.getModel().setProductiveCallback(new ProductiveCallbackImpl());
        }
        mPcDatabaseHelper = new PcDatabaseHelper(app.getLauncherProvider().getDatabaseHelper(), this);
        mDragController = new PcDragController(this);
        mStateManager = new PcLauncherStateManager(this);
        mPcConfig = new PcConfig(this);
        // The recents' cards are sized from the PC display's size.
        PcLayoutUtils.refreshTaskHeaderDimens(this);
        mPcWindowSwitch = new PcWindowSwitch(this);
        mPopupDataProvider = new PcPopupDataProvider(this);
        addNotificationListener();
        mWallpaperManager = new PcLauncherWallpaperManager(this);
        mWallPaperChangedReceiver = PcWallPaperChangedReceiver.createRegisteredReceiver(this);
        mEditCompat = new PcEditCompat(this);
        mRootView = LayoutInflater.from(this).inflate(R.layout.pc_home_launcher, null);
        setContentView(mRootView);
        mPcSearchBarView = mRootView.findViewById(R.id.pc_search_bar);
        mPcHomeDialog = new PcHomeDialog(this);
        HomeScreenManager.getInstance().setPcHomeDialog(mPcHomeDialog);
        mPcRecentDialog = new PcRecentDialog(this);
        PcDragLayer dragLayer = mPcHomeDialog.getDragLayer();
        if (dragLayer != null) {
            dragLayer.setup(this, mDragController);
            // The pages and the dots under them take the drops of the desktop's drags.
            mPcHomeDialog.getQuickNavigation().setLauncher(this);
            mDragController.addDropTarget(mPcHomeDialog.getWorkspace());
            mDragController.addDropTarget(mPcHomeDialog.getQuickNavigation());
            mDragController.addDragListener(mPcHomeDialog.getQuickNavigation());
        }
        mDockController = new PcDockController(this);
        // The page dots stand above the dock's window (as high as its dock and the room below it).
        ((FrameLayout.LayoutParams) mPcHomeDialog.getQuickNavigation().getLayoutParams()).bottomMargin =
                PcDockLayoutInfo.getDockHeight() + PcDockLayoutInfo.getDockBottomHeight();
        PcFolderManager.getInstance().onCreate(this);
        mLastOrientation = getResources().getConfiguration().orientation;
        mUiMode = getResources().getConfiguration().uiMode;
        updateUsableSize();
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPostCreate(this, savedInstanceState);
        }
        mModel.startLoader(true);
    }

    /** The PC model hears of the apps that change and of the broadcasts it handles. */
    private void registerModel() {
        LauncherAppsCompat.getInstance(this).addOnAppsChangedCallback(mModel);
        IntentFilter filter = new IntentFilter();
        for (String action : MODEL_ACTIONS) {
            filter.addAction(action);
        }
        registerReceiver(mModel, filter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addDataScheme("package");
        registerReceiver(mModel, packageFilter);
        PcTrustSpaceAppManager.getInstance().setLauncher(this);
        registerReceiver(mTrustSpaceReceiver, new IntentFilter("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE"),
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        mTrustSpaceStateObserver = new PcTrustSpaceStateObserver();
        mTrustSpaceStateObserver.registerUpdaterObserver(false);
        // The app market's notices of its downloads (placeholders with their progress on the desktop).
        PcDownloadCutManager.getInstance().initialize(LauncherApplication.getActiveInstance(),
                LauncherApplication.getActiveInstance().getIconCache(), mModel);
        PcDownloadCutManager.getInstance().setLauncherExtra(this);
    }

    private void updateUsableSize() {
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        int width = decor != null && decor.getWidth() > 0 ? decor.getWidth() : getWindowWidth();
        int height = decor != null && decor.getHeight() > 0 ? decor.getHeight() : getWindowHeigth();
        HomeScreenManager.getInstance().updateUsableSize(width, height,
                getResources().getConfiguration().densityDpi, isInMultiWindowMode());
    }

    @Override
    protected void onStart() {
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPreStart(this);
        }
        super.onStart();
        mIsStopped = false;
        removeResetNormalMsg();
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPostStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        List<Runnable> callbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
        if (mPcHomeDialog != null && !mPcHomeDialog.isShowing() && !isFinishing()) {
            mPcHomeDialog.show();
        }
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPostResume(this);
        }
    }

    @Override
    protected void onPause() {
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPrePause(this);
        }
        super.onPause();
        mIsPaused = true;
        closeShortcutsContainer(false);
    }

    @Override
    protected void onStop() {
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPreStop(this);
        }
        super.onStop();
        mIsStopped = true;
        mHandler.sendEmptyMessageDelayed(MSG_RESET_NORMAL, RESET_NORMAL_DELAY);
    }

    @Override
    protected void onDestroy() {
        mIsAlive = false;
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onDestroy(this);
        }
        mHandler.removeCallbacksAndMessages(null);
        PcFolderManager.getInstance().onDestroy(this);
        PcRightTopMarkUpdaterManager.unregisterAllBadgeObservers();
        getContentResolver().unregisterContentObserver(mNewBadgeObserver);
        removeNotificationListener();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app != null && app.getModel() != null) {
            app.getModel().setProductiveCallback(null);
        }
        if (mModel != null) {
            unregisterReceiver(mModel);
            unregisterReceiver(mTrustSpaceReceiver);
            getContentResolver().unregisterContentObserver(mTrustSpaceStateObserver);
            mWallPaperChangedReceiver.clearCallback();
            unregisterReceiver(mWallPaperChangedReceiver);
            PcDownloadCutManager.getInstance().unRegisterHwAppMarketDownBroadcast(mModel);
            LauncherAppsCompat.getInstance(this).removeOnAppsChangedCallback(mModel);
            mModel.stopLoader();
            mModel.clearResourcesOnDestroy();
        }
        if (mStateManager != null) {
            mStateManager.releaseListenerOnDestroy();
        }
        if (mPcConfig != null) {
            mPcConfig.releaseResourcesOnDestroy();
        }
        if (mPcWindowSwitch != null) {
            mPcWindowSwitch.unRegisterReceiver(this);
        }
        if (mPcSearchBarView != null) {
            mPcSearchBarView.unRegisterReceiver();
        }
        if (mPcHomeDialog != null && mPcHomeDialog.isShowing()) {
            mPcHomeDialog.dismiss();
        }
        if (mPcRecentDialog != null && mPcRecentDialog.isShowing()) {
            mPcRecentDialog.dismiss();
        }
        if (sLauncher.get() == this) {
            sLauncher = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mIsConfigChanging = true;
        super.onConfigurationChanged(newConfig);
        mIsUiModeChanged = newConfig.uiMode != mUiMode;
        mUiMode = newConfig.uiMode;
        updateUsableSize();
        mHandler.post(new PcHomeLauncher$1());
        mIsConfigChanging = false;
    }

    // ------------------------------------------------------------------ the windows and helpers

    /** The activity's own content: the search bar over the wallpaper, under the desktop's window. */
    @Override
    public View getRootView() {
        return mRootView;
    }

    public PcLauncherModel getModel() {
        return mModel;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public PcDragController getDragController() {
        return mDragController;
    }

    public PcLauncherStateManager getStateManager() {
        return mStateManager;
    }

    public boolean isInState(PcLauncherState state) {
        return mStateManager != null && mStateManager.getState() == state;
    }

    public PcHomeDialog getPcHomeDialog() {
        return mPcHomeDialog;
    }

    public PcRecentDialog getPcRecentDialog() {
        return mPcRecentDialog;
    }

    public PcWorkspace getWorkspace() {
        return mPcHomeDialog == null ? null : mPcHomeDialog.getWorkspace();
    }

    public PcDragLayer getPcDragLayer() {
        return mPcHomeDialog == null ? null : mPcHomeDialog.getDragLayer();
    }

    /** The drag layer of the desktop, which the drag views and the blur use. */
    public PcDragLayer getDragLayer() {
        return getPcDragLayer();
    }

    public PcEditCompat getEditCompat() {
        return mEditCompat;
    }

    public PcDockController getDockController() {
        return mDockController;
    }

    public PcConfig getPcConfig() {
        return mPcConfig;
    }

    public PcWindowSwitch getPcWindowSwitch() {
        return mPcWindowSwitch;
    }

    public PcPopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    public PcLauncherWallpaperManager getLauncherWallpaperManager() {
        return mWallpaperManager;
    }

    /** The wallpaper's offsets (x, y), as fractions of the part of it that is not shown. */
    public float[] getWallpaperOffset() {
        return new float[] {mWallpaperManager == null ? 0f : mWallpaperManager.getWallpaperOffset(), 0f};
    }

    public PcDatabaseHelper getPcDatabaseHelper() {
        return mPcDatabaseHelper;
    }

    /** The tips are the phone home's (a ClingController shows them on a Launcher). */
    public ClingController getClingController() {
        Launcher phone = Launcher.getLauncher();
        return phone == null ? null : phone.getClingController();
    }

    public PcSearchBarView getPcSearchBarView() {
        return mPcSearchBarView;
    }

    /** The apps view of the desktop's window. */
    public PcAllAppsContainerView getAppsView() {
        PcDragLayer dragLayer = getPcDragLayer();
        return dragLayer == null ? null : dragLayer.findViewById(R.id.pc_apps_view);
    }

    public boolean isAppsViewVisible() {
        PcAllAppsContainerView appsView = getAppsView();
        // The view stays for its search field; it shows its apps over the pages while it searches.
        return appsView != null && appsView.getVisibility() == View.VISIBLE && appsView.isSearchingState();
    }

    /** The dock of the desktop's window. */
    public Hotseat getHotseat() {
        PcDragLayer dragLayer = getPcDragLayer();
        return dragLayer == null ? null : dragLayer.findViewById(R.id.hotseat);
    }

    /** The panel of floating icons of the desktop's window. */
    public FloatingIconsPanel getFloatingIconsPanel() {
        PcDragLayer dragLayer = getPcDragLayer();
        return dragLayer == null ? null : dragLayer.findViewById(R.id.floating_icons_panel);
    }

    /** The container of the recents, in the recents' window. */
    public FrameLayout getOverviewContainer() {
        return mPcRecentDialog == null ? null : mPcRecentDialog.getOverviewContainer();
    }

    /** The page transition of the desktop's workspace. */
    public HwTransition getHwTransionObj() {
        PcWorkspace workspace = getWorkspace();
        return workspace == null ? null : workspace.getHwTransition();
    }

    public PcPopupContainerWithArrow getOpenShortcutsContainer() {
        return PcPopupContainerWithArrow.getOpen(this);
    }

    public void closeShortcutsContainer() {
        closeShortcutsContainer(true);
    }

    /** Closes the open popup of an icon, with its animation or at once. */
    public void closeShortcutsContainer(boolean isAnimate) {
        PcPopupContainerWithArrow container = getOpenShortcutsContainer();
        if (container != null) {
            container.close(isAnimate);
        }
    }

    public void addNotificationListener() {
        NotificationListener.addNotificationsChangedListener(this, mPopupDataProvider);
    }

    public void removeNotificationListener() {
        NotificationListener.removeNotificationsChangedListener(mPopupDataProvider);
    }

    public void updateIconBadges(Set<PackageUserKey> updatedBadges) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.updateIconBadges(updatedBadges);
        }
    }

    public void updateInsets(Rect insets) {
        PcDragLayer dragLayer = getPcDragLayer();
        if (dragLayer != null) {
            dragLayer.setInsets(insets);
        }
    }

    public void initSearchBarStatus() {
        if (mPcSearchBarView != null) {
            mPcSearchBarView.showOrHideSameAsDock(View.VISIBLE);
        }
    }

    public void resetSearchBarStatus() {
        if (mPcSearchBarView != null) {
            mPcSearchBarView.showOrHideSameAsDock(View.GONE);
        }
    }

    public void fullScreen(boolean isEnable) {
        PcUtils.fullScreen(isEnable);
    }

    // ------------------------------------------------------------------ window and orientation

    public int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getWindowHeigth() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getLastOrientation() {
        return mLastOrientation;
    }

    /** Forgets the orientation seen last, so that the next change is taken as new. */
    public void cleanLastOrientationState() {
        mLastOrientation = Configuration.ORIENTATION_UNDEFINED;
    }

    /** Keeps the desktop in its current orientation, e.g. while the model loads. */
    public void lockScreenOrientation(String from) {
        Logger.info(TAG, "lockScreenOrientation from " + from);
        setRequestedOrientationForce(isLand() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isConfigChanging() {
        return mIsConfigChanging;
    }

    /** Whether the last change of the configuration changed the UI mode (e.g. dark mode). */
    public boolean isUiModeChanged() {
        return mIsUiModeChanged;
    }

    public void setHomeLauncherTaskId(int taskId) {
        mHomeLauncherTaskId = taskId;
    }

    // ------------------------------------------------------------------ states

    public boolean getIsPcHomeLauncherAlive() {
        return mIsAlive;
    }

    public boolean getPauseStatus() {
        return mIsPaused;
    }

    public boolean getStop() {
        return mIsStopped;
    }

    public void removeResetNormalMsg() {
        mHandler.removeMessages(MSG_RESET_NORMAL);
    }

    public boolean getInAnimating() {
        return mIsInAnimating;
    }

    public void setInAnimating(boolean isInAnimating) {
        mIsInAnimating = isInAnimating;
    }

    /** The desktop's layout is locked while its model loads and while a folder is open, as the phone's. */
    public boolean isWorkspaceLocked() {
        return mIsWorkspaceLoading || mIsLockRearrange || (mModel != null && mModel.isLoadingWorkspace());
    }

    public boolean isDraggingEnabled() {
        return !isWorkspaceLocked();
    }

    public void setLockRearrange(boolean isLock) {
        mIsLockRearrange = isLock;
    }

    /**
     * Whether items are moved into place after an uninstall (the phone's DeleteDropTarget moves them;
     * nothing on the PC desktop does). An open folder locks rearranging but takes touches.
     */
    public boolean isRearrangeAnimating() {
        return false;
    }

    public boolean isLocatingApp() {
        PcWorkspace workspace = getWorkspace();
        return workspace != null && workspace.isLocatingApp();
    }

    public void setNeedCloseFloderOnSaveState(boolean isNeed) {
        mIsNeedCloseFolderOnSaveState = isNeed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mIsNeedCloseFolderOnSaveState) {
            closeFolder();
            mIsNeedCloseFolderOnSaveState = false;
        }
        super.onSaveInstanceState(outState);
    }

    public boolean isUninstallDialogShowingStatus() {
        return mIsUninstallDialogShowing;
    }

    public void setUninstallDialogShowingStatus(boolean isShowing) {
        mIsUninstallDialogShowing = isShowing;
    }

    public boolean isMultiChoiceMode() {
        return mIsMultiChoiceMode;
    }

    @Override
    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    public void exitEditMode() {
        mIsInEditMode = false;
    }

    public boolean isSpringLoaded() {
        return mIsSpringLoaded;
    }

    public void exitSpringLoaded() {
        mIsSpringLoaded = false;
    }

    public void exitSpringLoadedDelayed(long delay) {
        mHandler.postDelayed(this::exitSpringLoaded, delay);
    }

    public void clearResumeCallbacks() {
        mOnResumeCallbacks.clear();
    }

    // ------------------------------------------------------------------ folders and icons

    public void addFolderToView(PcFolder folder) {
        PcDragLayer dragLayer = getPcDragLayer();
        if (dragLayer != null && folder.getParent() == null) {
            dragLayer.addView(folder);
        }
    }

    public void closeFolder() {
        closeFolder(true);
    }

    public void closeFolder(boolean isAnimate) {
        PcWorkspace workspace = getWorkspace();
        PcFolder folder = workspace == null ? null : workspace.getOpenFolder();
        if (folder != null) {
            if (isAnimate) {
                closeFolder(folder);
            } else {
                folder.animateClosed(false);
            }
        }
    }

    public void closeFolder(PcFolder folder) {
        PcFolderManager.getInstance().closeFolder(folder, true);
    }

    /**
     * A click on an icon of the desktop, the dock or a menu: an app or shortcut starts, a download's
     * placeholder goes to the market (pause or resume), a folder opens.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof DownloadCutInfo) {
            PcDownloadCutManager.startDownloadActivityInfo(this, view, tag);
        } else if (tag instanceof ShortcutInfo) {
            startActivityByClickIcon(view, ((ShortcutInfo) tag).getIntent());
            // A menu's shortcut row closes the menu, as its other rows do.
            closeShortcutsContainer(true);
        } else if (view instanceof PcFolderIcon) {
            PcFolderManager.getInstance().handleFolderClick((PcFolderIcon) view);
        }
    }

    /** Removes the icon of a folder left without apps, and the folder. */
    public void removeEmptyFolderIcon(PcFolderIcon icon) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.removeViewFromCellLayout(icon);
        }
        PcFolderInfo info = icon.getInfo();
        if (info != null) {
            PcFolderManager.removeFolderData(this, info, true);
        }
    }

    public void updateFolder(long folderId) {
        PcFolderManager.getInstance().updateFolder(folderId);
    }

    /**
     * Makes the icon view of an app for a page of the desktop.
     *
     * @param layoutId the layout of the icon
     */
    public View createShortcut(int layoutId, PcCellLayout parent, ShortcutInfo info) {
        // The calendar's, the clock's and the weather's icons follow their PC updaters.
        boolean isDynamic = PcDynamicIconManager.isDynamicIcon(info);
        BubbleTextView favorite = (BubbleTextView) LayoutInflater.from(this).inflate(
                isDynamic ? R.layout.pc_application_dynamic_icon : layoutId, parent, false);
        // The notification dot from the PC's own popup data, as on the dock's icons.
        favorite.setBadgeHelper(new PcIconViewBadgeHelper(favorite));
        favorite.applyFromShortcutInfo(info);
        favorite.setTag(info);
        // The PC icon size and the PC checkers (the icon's info is needed for the size).
        PcUtils.initPcBubbleTextView(this, favorite);
        // The PC label size and top padding, as the dock's icons and the folders have them.
        PcCellNumCalculator.getInstance(this).setBubbleTextSize(favorite);
        if (isDynamic) {
            // The app's PC updater (made once, with the desktop's context) takes the icon when it is shown.
            PcDynamicIconManager.getDynamicUpdater(
                    info.getComponent().getClassName() + "#" + info.getComponent().getPackageName(), this);
            ((PcDynamicIcon) favorite).setUpdaterKey(String.valueOf(info.getId()));
        }
        PcWorkspace.applyBubbleTextViewBadgeState(favorite, info, false);
        favorite.setOnClickListener(this);
        // The mouse: a right click opens the icon's menu, as on the dock's icons.
        favorite.setOnGenericMotionListener(PcRightMenuListener.getInstance());
        // A long press (finger or mouse) drags a desktop icon to another cell or onto another icon.
        favorite.setOnLongClickListener(view -> getWorkspace() != null && getWorkspace().startDrag(view));
        if (info instanceof DownloadCutInfo) {
            // a placeholder keeps its view, where the installed app takes its place
            // (PcAllIdleAppsList.addPackageAppFromAppMarket)
            ((DownloadCutInfo) info).setIconView(favorite);
        }
        return favorite;
    }

    /** The page of the desktop that holds the item. */
    public PcCellLayout getCellLayoutOfIcon(ItemInfo info) {
        PcWorkspace workspace = getWorkspace();
        return workspace == null || info == null ? null : workspace.getScreenById(info.getScreenId());
    }

    public int getCurrentWorkspaceScreen() {
        PcWorkspace workspace = getWorkspace();
        return workspace == null ? mCurrentScreen : workspace.getCurrentPage();
    }

    public Spans getSpanForWidget(PendingAddWidgetInfo info) {
        return getMinSpanForWidget(this, info.getAppWidgetProviderInfo());
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return LauncherApplication.getActiveInstance().getAppWidgetHost();
    }

    public void startActivityByClickIcon(View view, Intent intent) {
        startActivityByClickIcon(view, intent, -1);
    }

    /** Starts the app of an icon, in its running task when it has one. */
    public void startActivityByClickIcon(View view, Intent intent, int taskId) {
        PcUtils.startActivitySafely(this, view, intent, view == null ? null : view.getTag(), taskId);
    }

    public void showUninstallAppDialog(ShortcutInfo info, int dialogId) {
        PcUninstallAppDialog dialog = new PcUninstallAppDialog();
        // Each dialog's words and buttons, as the phone's HwLauncher.realDialogDealWith sets them out: 1 asks to
        // uninstall, 4 to deactivate the device admin first, 7 to disable a twin; 6, 10, 11 and 12 refuse, with one
        // button.
        dialog.setIsUninstall(dialogId == 1);
        dialog.setIsAdminActive(dialogId == 4);
        switch (dialogId) {
            case 1:
                dialog.setTextCharSequence(getString(R.string.uninstallchecked, "\"" + info.getTitle() + "\""));
                break;
            case 4:
                dialog.setTextCharSequence(getString(R.string.uninstall_deactivated_app, info.getTitle()));
                break;
            case 6:
                dialog.setTextCharSequence(getString(R.string.uninstall_blocked_device_policy_manager));
                break;
            case 7:
                dialog.setTextCharSequence(getString(R.string.clear_clone_app_data));
                break;
            case 10:
                dialog.setTextCharSequence(getString(R.string.uninstall_failed_user_restriction));
                break;
            case 11:
                dialog.setTextCharSequence(getString(R.string.no_pop_textview_uninstalled));
                break;
            case 12:
                dialog.setTextCharSequence(EnterpriseManager.getIndustryEnterpriseTxt(getApplicationContext()));
                break;
            default:
                break;
        }
        // Action codes of the dialog: 1 uninstall, 2 uninstall after the device admin is given
        // up, 3 dismissed.
        dialog.setCallbackFunc((action, apps, isChecked) -> {
            if (action == 1 && dialogId == 1) {
                // As the phone's dialog (Launcher.startUninstall): the installer is asked, the tick deleting the data
                PackageManagerHelper.uninstallSinglePackage(this, info.componentName.getPackageName(),
                        info.getUser() == null ? android.os.Process.myUserHandle() : info.getUser().getUser(), isChecked);
            } else if (action == 1 || action == 2) {
                PcUtils.startApplicationUninstallActivity(this, info);
            } else if (action == 3) {
                mIsUninstallDialogShowing = false;
            }
        });
        android.app.Dialog uninstallDialog = dialog.createDialog(this, info, CloneAppManager.getInstance(), false);
        if (uninstallDialog != null) {
            mIsUninstallDialogShowing = true;
            uninstallDialog.show();
        }
    }

    public void showUninstallAppdialogOversea(ShortcutInfo info) {
        PcUtils.startApplicationUninstallActivity(this, info);
    }

    public void updatTitleInDrawerLauncher(String packageName) {
        PcAllAppsContainerView appsView = getAppsView();
        if (appsView != null) {
            appsView.updateTitle(packageName);
        }
    }

    // ------------------------------------------------------------------ BaseActivity

    @Override
    public void exitOverView() {
        if (mStateManager != null) {
            mStateManager.goToState(PcLauncherState.NORMAL);
        }
    }

    /** Back in recents (Esc, Alt released over no card) goes to the desktop, unless the cards left one app's tasks. */
    @Override
    public void onBackPressed() {
        PcRecentsView recentsView = getRecentOverviewPanel();
        if (isInState(PcLauncherState.OVERVIEW) && (recentsView == null || !recentsView.backPress())) {
            mStateManager.goToState(PcLauncherState.NORMAL);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getRecentOverviewPanel() {
        return mPcRecentDialog == null ? null : (T) mPcRecentDialog.getRecentsView();
    }

    @Override
    public View getRecentClearView() {
        return mPcRecentDialog == null ? null : mPcRecentDialog.getClearView();
    }

    /** The PC desktop has no wisdom panel in its overview. */
    @Override
    public View getWisdomOverviewPanel() {
        return null;
    }

    // ------------------------------------------------------------------ LauncherModel.Callbacks

    @Override
    public boolean setLoadOnResume() {
        if (mIsPaused) {
            mOnResumeCallbacks.add(() -> mModel.startLoader(false));
            return true;
        }
        return false;
    }

    @Override
    public void startBinding() {
        mIsWorkspaceLoading = true;
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.removeAllWorkspaceScreens();
        }
    }

    @Override
    public void bindScreens(List<Long> orderedScreenIds) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            for (Long screenId : orderedScreenIds) {
                workspace.insertNewWorkspaceScreen(screenId);
            }
        }
    }

    @Override
    public void bindItem(ItemInfo item) {
        PcWorkspace workspace = getWorkspace();
        if (workspace == null || item == null) {
            return;
        }
        if (item instanceof PcFolderInfo) {
            bindFolder((FolderInfo) item);
            return;
        }
        if (item instanceof ShortcutInfo) {
            PcCellLayout layout = workspace.getScreenById(item.getScreenId());
            if (layout != null) {
                View view = createShortcut(R.layout.application, layout, (ShortcutInfo) item);
                workspace.addInScreen(view, item);
            }
        }
    }

    @Override
    public void bindFolder(FolderInfo folder) {
        PcWorkspace workspace = getWorkspace();
        PcCellLayout layout = workspace == null ? null : workspace.getScreenById(folder.getScreenId());
        if (layout == null || !(folder instanceof PcFolderInfo)) {
            return;
        }
        // As the phone home: a folder already on the desktop is only redrawn.
        PcFolderIcon existing = ((PcFolderInfo) folder).getPcHomeFolderIcon();
        if (existing != null && existing.getParent() != null) {
            existing.invalidate();
            return;
        }
        PcFolderManager.bindFolder(folder);
        // The folder icon is a layout of the split "productive" (its title has an id of package 0x80).
        PcFolderIcon icon = PcFolderIcon.fromXml(com.huawei.android.launcher.productive.R.layout.pc_folder_icon,
                this, layout, (PcFolderInfo) folder);
        workspace.addInScreen(icon, folder);
    }

    @Override
    public void bindAppWidget(List<LauncherAppWidgetInfo> widgets) {
        bindWorkspaceWidgets(widgets);
    }

    @Override
    public void bindWorkspaceWidget(LauncherAppWidgetInfo widget) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.addWidget(widget);
        }
    }

    @Override
    public void bindWorkspaceDownloadWidget(LauncherAppWidgetInfo widget) {
        bindWorkspaceWidget(widget);
    }

    @Override
    public void bindWorkspaceWidgets(List<LauncherAppWidgetInfo> widgets) {
        for (LauncherAppWidgetInfo widget : widgets) {
            bindWorkspaceWidget(widget);
        }
    }

    @Override
    public void finishBindingItems() {
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPreFinishBindingItems();
        }
        mIsWorkspaceLoading = false;
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.findAndRemoveBlankScreens();
        }
        updatTitleInDrawerLauncher(null);
        PcRightTopMarkUpdaterManager.registerBadgeObserversByQuery(this);
        // A badge of an app that had none (the provider tells of it under newbadge/package/class/user).
        getContentResolver().unregisterContentObserver(mNewBadgeObserver);
        getContentResolver().registerContentObserver(NEW_BADGE_URI, true, mNewBadgeObserver);
        // The dock loads its icons and tasks in PcLauncherLifecle.onPostFinishBindingItems.
        for (PcLifecycle lifecycle : PcLauncherCustomizationSet.getInstance().getCustomizers()) {
            lifecycle.onPostFinishBindingItems();
        }
    }

    @Override
    public void correctCurrentAndDefaultPage() {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null && workspace.getCurrentPage() >= workspace.getChildCount()) {
            workspace.snapToPage(Math.max(0, workspace.getChildCount() - 1));
        }
    }

    @Override
    public void setupCustomizeView() {
        if (mDockController != null) {
            mDockController.startLoadTask();
        }
    }

    @Override
    public void bindSdApps(List<ShortcutInfo> apps) {
        bindAppsAddedOrUpdated(apps);
    }

    @Override
    public void bindAppsAdded(List<ShortcutInfo> apps, boolean needOptimize) {
        PcWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        for (ShortcutInfo app : apps) {
            workspace.addAppToDesktop(app, needOptimize);
        }
    }

    @Override
    public void bindAppsAddedOrUpdated(List<ShortcutInfo> apps) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.updateShortcuts(apps);
        }
    }

    @Override
    public void bindAppsAddedToDock(ShortcutInfo app) {
        List<ShortcutInfo> apps = new ArrayList<>();
        apps.add(app);
        if (mDockController != null) {
            mDockController.updateCustomizeShortcuts(apps);
        }
    }

    @Override
    public void bindAppsRemoved(List<ShortcutInfo> apps, boolean permanent, int appChangeType) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.removeItems(apps);
        }
        if (mDockController != null) {
            mDockController.removeDockIconListByUninstall(apps);
        }
    }

    @Override
    public void customizeAppsUpdated(List<ShortcutInfo> apps) {
        if (mDockController != null) {
            mDockController.updateCustomizeShortcuts(apps);
        }
    }

    @Override
    public void bindShortcutsChanged(List<ShortcutInfo> updated, List<ShortcutInfo> removed, UserHandleCompat user,
            boolean needOptimize, boolean changeShortcutIcon) {
        bindAppsAddedOrUpdated(updated);
        bindAppsRemoved(removed, true, 0);
    }

    @Override
    public void bindDeepShortcutMap(MultiHashMap<ComponentKey, ShortcutInfoCompat> deepShortcutMap) {
        mPopupDataProvider.setDeepShortcutMap(deepShortcutMap);
    }

    @Override
    public void bindPackagesUpdated() {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.updateShortcuts(mModel.getAllShortcutInfos());
        }
    }

    @Override
    public void bindDrawerAppBadgeUpdated() {
        PcAllAppsContainerView appsView = getAppsView();
        if (appsView != null) {
            appsView.invalidate();
        }
    }

    @Override
    public void updateMarkBitmapForApps(String packageName, String flag) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.updateShortcutsMark(packageName, flag);
        }
    }

    @Override
    public void bindHwReadUpdate(String packageName) {
        updatTitleInDrawerLauncher(packageName);
    }

    @Override
    public void bindHwReadAddOrRemove(String packageName, boolean isAdd) {
        updatTitleInDrawerLauncher(packageName);
    }

    @Override
    public void bindHiApkAddOrRemove(String packageName) {
        updatTitleInDrawerLauncher(packageName);
    }

    @Override
    public void bindStudentModeAfterUnlock() {
        bindPackagesUpdated();
    }

    @Override
    public void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets) {
        PcWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        for (LauncherAppWidgetInfo widget : widgets) {
            if (widget.providerName != null) {
                workspace.removeWidgetItems(widget.providerName.getPackageName());
            }
        }
    }

    @Override
    public void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets, String packageName) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.removeWidgetItems(packageName);
        }
    }

    @Override
    public void removeCombShortcut(List<String> packageNames, UserHandleCompat user) {
        PcWorkspace workspace = getWorkspace();
        if (workspace != null) {
            workspace.removeItemsByPackageName(packageNames, user);
        }
    }

    @Override
    public void setDownloadStart(List<ShortcutInfo> apps) {
        bindAppsAddedOrUpdated(apps);
    }

    @Override
    public void setDownloadWidgetStart(List<LauncherAppWidgetInfo> widgets) {
        bindWorkspaceWidgets(widgets);
    }

    @Override
    public void exitDownloadThread(List<ShortcutInfo> apps) {
        bindAppsAddedOrUpdated(apps);
    }

    @Override
    public void exitDownloadWidgetThread(List<LauncherAppWidgetInfo> widgets) {
        removeAppWidgetFromWorkspace(widgets);
    }

    @Override
    public void startWidgetListening(boolean isUserUnlock) {
        if (isUserUnlock) {
            LauncherApplication.getActiveInstance().getAppWidgetHost().startListening();
        }
    }

    @Override
    public void cancelDrag() {
        if (mDragController != null) {
            mDragController.cancelDrag();
        }
    }
}
