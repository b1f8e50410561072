package com.huawei.android.launcher;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings.Global;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.launcher.lifecycle.LauncherCustomizationController;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.ability.HatPanelAbility;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.RenameFormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationResizeFrame;
import com.huawei.android.launcher.abilityform.animation.formcombination.TempEditModeAnimationController;
import com.huawei.android.launcher.abilityform.composite.core.ComposedFormOnLongClickHandleManager;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.builder.AbilityFormHostViewBuilder;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardSheet;
import com.huawei.android.launcher.abilityformmanager.view.OtherCardSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSearchSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSheet;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cloneapp.CloneAppObserver;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.hotseat.PadHotseatImpl;
import com.huawei.android.launcher.dynamicicon.DynamicBindIcon;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.decouple.click.ClickEventDispatcher;
import com.huawei.android.launcher.decouple.navigation.NavigationEventDispatcher;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.graphics.RotationMode;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.oscarwindow.HwOscarWindow;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.PopupDataProvider;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.provider.launcherprovider.uistate.IUiRefreshTask;
import com.huawei.android.launcher.provider.launcherprovider.uistate.UiTaskDispatcher;
import com.huawei.android.launcher.removableicon.RemoveIconDialog;
import com.huawei.android.launcher.righttopmark.RightTopMarkUpdaterManagerCallback;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.systemcontext.UserSwitchManager;
import com.huawei.android.launcher.unlock.UnlockAnimationManager;
import com.huawei.android.launcher.unlock.UnlockAnimationManagerFactory;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.PendingRequestArgs;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.search.AllAppsSearch;
import com.huawei.android.launcher.utils.search.LocationAppManager;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.RunnableWithId;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;
import com.huawei.android.launcher.widget.WidgetCustomizeHostView;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;
import com.huawei.android.launcher.wisdomlayout.WisdomOverviewPanel;
import com.huawei.decision.DsEngineManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The home screen. It holds the pages (workspace), the dock (hotseat), the drag layer with the
 * drag controller, the model and the widget host, made in onCreate from R.layout.launcher and handed
 * out by its getters. The model binds its pages, items, folders and widgets through the Callbacks
 * methods; a click on an icon starts its app or opens its folder; the state manager moves it between
 * the normal home, edit (spring-loaded) mode and the recents overview. EditableLauncher and
 * HwLauncher add the edit-mode panels, the uninstall flow and the vendor hooks on top of it.
 */
public abstract class Launcher extends BaseDraggingActivity implements LauncherModel.Callbacks,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, StudentModeCallback, HatPanelAbility,
        RightTopMarkUpdaterManagerCallback {
    private static final String TAG = "Launcher";

    /** Container id of the home-screen pages. */
    private static final long CONTAINER_DESKTOP = -100L;

    /** Container id of the dock. */
    private static final long CONTAINER_HOTSEAT = -101L;

    /** Handler message: show or hide the black bar over the notch (sent when the status bar hides). */
    private static final int MSG_UPDATE_NOTCH_VIEW = 1050;

    /** Handler message: the navigation mode setting changed. */
    private static final int MSG_NAVIGATION_MODE_CHANGED = 1042;

    /** Handler message: a gesture left the launcher out of its normal state; go back to it. */
    private static final int MSG_RESET_STATE_NORMAL = 2001;

    /** Handler message: end the "back home" animation status if no animation ended it. */
    private static final int MSG_RECOVER_RETURN_HOME_STATUS = 2002;

    /** Handler message: end the "from the app's bottom edge" status of a gesture. */
    private static final int MSG_RECOVER_FROM_BOTTOM_STATUS = 2003;

    /** Handler message: a self-made configuration change. */
    private static final int MSG_SELF_CONFIG_CHANGE = 2004;

    /** Handler message: leave spring-loaded mode after a delay. */
    private static final int MSG_EXIT_SPRING_LOADED = 2005;

    /** Delay after which a gesture that left the launcher half-way is reset to the normal state. */
    private static final long RESET_STATE_NORMAL_DELAY = 500L;

    /** Delay after which a "back home" or "from bottom" status no animation ended is cleared. */
    private static final long RECOVER_STATUS_DELAY = 1000L;

    /** The widget host id of the standard home screen. */
    private static final int APPWIDGET_HOST_ID = 1024;

    private static final String STATE_CURRENT_SCREEN = "launcher.current_screen";
    private static final String STATE_PENDING_REQUEST = "launcher.pending_request";

    private static WeakReference<Launcher> sLauncher = new WeakReference<>(null);

    protected Application application;
    protected LauncherApplication mApp;
    protected LauncherModel mModel;
    protected IconCache mIconCache;
    protected LayoutInflater mInflater;
    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleLauncherMessage);

    /** Holds the card and badge refreshes while the home is stopped, runs them when the main thread is idle. */
    private final UiTaskDispatcher mUiTaskDispatcher = new UiTaskDispatcher();

    protected DragLayer mDragLayer;
    protected DragController mDragController;
    protected Workspace mWorkspace;
    protected Hotseat mHotseat;
    protected QuickNavigationView mQuickNavigation;
    protected LauncherAppWidgetHost mAppWidgetHost;
    protected AppWidgetManager mAppWidgetManager;
    protected LauncherWallpaperManager mLauncherWallpaperManager;
    protected MutilSelectedIcons mMutilSelectedIcons;

    /** Follows the badge table and hands count changes to this home (made in onCreate). */
    private RightTopMarkUpdaterManager mRightTopMarkUpdaterManager;
    protected AppsBatchUninstaller mAppsBatchUninstaller;
    protected LauncherStateInfo mLauncherStateInfo;
    protected HwCustLauncher mHwCustLauncher;

    // Edit-mode views, made and torn down by EditableLauncher.
    protected OverviewPanel mOverviewPanel;
    protected EffectCustomizeContainer mEffectCustomizePane;
    protected WisdomOverviewPanel mWisdomLayoutPanel;
    protected WisdomLayoutHatBar mWisdomLayoutHatBar;
    protected HatDropTargetBar mHatDropTargetBar;
    protected WidgetCustomizeHostView mWidgetCustomizeHostView;
    protected WidgetCustomizeContainer mWidgetCustomizeContainer;
    protected FloatingIconsPanel mFloatingIconsPanel;
    protected FrameLayout mFloatingPanelHostView;
    protected LinearLayout mOriginalTimeView;
    protected View mHatTip;
    protected TextView mHatText;
    protected TextView mHatNumTipText;
    protected TextView mHatAddtionalText;
    protected final List<View> mBottomPanelViews = new ArrayList<>(8);
    protected final List<DynamicBindIcon> mDynamicBindIconList = new ArrayList<>(8);
    protected int mCellLayoutBottomY;

    // Runs of work deferred to the first idle moment after a resume or a pause (HwLauncher).
    protected final List<Runnable> mOnResumeQueueIdleCallbacks = new ArrayList<>(8);
    protected final List<Runnable> mOnPauseQueueIdleCallbacks = new ArrayList<>(8);
    protected boolean mIsQueueIdleAfterResume;
    protected boolean mIsQueueIdleAfterPause;

    protected boolean mIsPaused = true;
    protected boolean mIsUserPresent = true;
    protected boolean mIsAnimating;
    protected boolean mIsWorkspaceLoading = true;
    protected boolean mIsMultiChoiceMode;
    protected boolean mIsLockRearrange;
    protected boolean mIsToUninstallApp;
    protected boolean mIsUninstallFlag;
    protected boolean mIsHideStatusBar;
    protected boolean mEnterEditModeFlag;
    boolean mIsSpringLoaded;
    protected boolean mIsAddWidgetToDesktop;
    protected boolean mIsAddShortcutToDesktop;
    protected boolean mNeedRefreshNavigationBar;
    protected boolean mIsShowHotseatTitle;
    protected int mRefreshNavigationBarOrientation = -1;
    protected int mLastOrientation;
    protected boolean isDeviceUpgrading;
    protected View mClickedView;
    protected ShortcutInfo mUninstallShortcutInfo;
    protected RemoveIconDialog mRemoveIconDialog;

    private LauncherRootView mRootView;
    private LauncherStateManager mStateManager;
    private LauncherAppTransitionManager mAppTransitionManager;
    private RotationHelper mRotationHelper;
    private AbilityFormHost mAbilityFormHost;
    private DsEngineManager mDsEngineManager;
    private UnlockAnimationManager mUnlockAnimationManager;
    private final List<ActivityFollower> mActivityFollowers = new ArrayList<>(8);

    /** Tells the lifecycle's customizers (e.g. the tablet's dock) of each step of this activity. */
    private final LauncherCustomizationController mCustomizationController = new LauncherCustomizationController(this);
    private PopupDataProvider mPopupDataProvider;
    private ClingController mClingController;
    private CommonResource mCommonResource;
    private CloneAppObserver mCloneAppObserver;
    private LauncherInstancePool mInstancePool;
    private ImageView mBlurBackgroundView;
    private View mNotchTopBlackView;
    private OverviewContainer mOverviewContainer;
    private View mLongClickedView;
    private PendingRequestArgs mPendingRequestArgs;
    private StudentModeObserver mStudentModeObserver;
    private RestrictedAppListObserver mRestrictedAppListObserver;
    private TrustSpaceStateObserver mTrustSpaceStateObserver;
    private WallPaperChangedReceiver mWallPaperChangedReceiver;
    /** TrustSpace's add and remove reports, heard while the home (the manager's launcher) runs. */
    private final TrustSpaceReceiver mTrustSpaceReceiver = new TrustSpaceReceiver();

    private final List<OnResumeCallback> mOnResumeCallbacks = new ArrayList<>(8);
    private final List<Runnable> mOnStopCallbacks = new ArrayList<>(4);
    private final List<Runnable> mOnWindowVisibleCallbacks = new ArrayList<>(4);
    private final List<RunnableWithId> mWaitingResumeRunnables = new ArrayList<>(4);
    private Runnable mOnStopCallback;
    private final Runnable mCleanBlurAttrRunnable = UnifiedBlurUtils::cleanBlurAttr;
    private final int[] mClickIconLocation = new int[4]; // centre x, centre y, width, height (the cards write all four)

    private boolean mIsStopped = true;
    private boolean mIsLastResumed;
    private boolean mIsFinishBindItem;
    private boolean mIsLoadOnResume;
    private boolean mIsHiBoardShowing;
    private boolean mIsHanziToPinyinInited;
    private boolean mIsMovingToHiboard;
    private boolean mIsMinNavigationBar;
    private boolean mIsNavigationBarChanged;
    private boolean mIsConfigChanging;
    private boolean mIsOnlyUiModeChanged;
    private boolean mIsUiModeChanged;
    private boolean mIsOrientationChange;
    private boolean mIsSelfConfigurationChanged;
    private boolean mIsInwardFoldAnimating;
    private boolean mIsRearrangeAnimating;
    private boolean mIsSwitchHomeMoreSettings;
    private boolean mNeedCloseFolderOnSaveState;
    private boolean mNeedCloseFolderWhenGoingLazyMode = true;
    private boolean mNeedMoveDefaultScreen;
    private boolean mNeedShowShortcutsContainer = true;

    private DropTarget.DragObject mUninstallDragObject;
    private boolean mIsInTouch;
    private int mLastActivityOrientation = -1;
    private int mLastDisplayMode = -1;
    private int mCurrentScreenOnRestore = -1;
    private int mDockSizeDragBefore;
    private Configuration mLastConfiguration;

    private final Application.ActivityLifecycleCallbacks mResumeTracker =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mIsLastResumed = activity == Launcher.this;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * The launcher activity now running, or null.
     *
     * @return the launcher
     */
    public static Launcher getLauncher() {
        return sLauncher.get();
    }

    /**
     * The launcher that a context (a view's, possibly wrapped) belongs to; the running launcher
     * when the context is not one of its own.
     *
     * @param context the context
     * @return the launcher
     */
    public static Launcher getLauncher(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Launcher) {
                return (Launcher) current;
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
     * The recents view of the running launcher.
     *
     * @return the recents view, or null without a launcher
     */
    public static RecentsView getRecentsView() {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        View panel = launcher.getRecentOverviewPanel();
        return panel instanceof RecentsView ? (RecentsView) panel : null;
    }

    // ---------------------------------------------------------------------------------------
    // Creation and the views of R.layout.launcher
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (application == null) {
            application = getApplication();
        }
        if (mApp == null && application instanceof LauncherApplication) {
            mApp = (LauncherApplication) application;
        }
        setHwControls();
        super.onCreate(savedInstanceState);
        if (mApp != null && mModel == null) {
            mModel = mApp.setLauncher(this);
        }
        getApplication().registerActivityLifecycleCallbacks(mResumeTracker);
        registerActivityLifecycleCallbacks(mUiTaskDispatcher);
        initStatusAndNavBarSize(this);
        mIsMinNavigationBar = SYSTEMUI_HW_NAVI_BAR
                && Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0;
        mLastConfiguration = new Configuration(getResources().getConfiguration());
        mLastOrientation = mLastConfiguration.orientation;
        mDeviceProfile = InvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        if (CellNumCalculator.getInstance(this).getFontScale() != mLastConfiguration.fontScale) {
            // The font size changed while no home ran or made this one again: the process-wide sizes follow it.
            CellNumCalculator.getInstance(this).updateData(this);
        }
        // Set once the device profile is there: the layout code reads it from the launcher it finds.
        sLauncher = new WeakReference<>(this);
        if (getPanelCount() > 1) {
            // Pages side by side: the cells, sized before this home was there (for one page across the screen), take
            // one panel's width.
            CellNumCalculator.getInstance(this).updateData(this);
        }
        TrustSpaceAppManager.getInstance().setLauncher(this);
        registerReceiver(mTrustSpaceReceiver, new android.content.IntentFilter(
                "com.android.launcher.action.ADD_REMOVE_TRUSTSPACE"),
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null, RECEIVER_EXPORTED);
        mIconCache = mApp != null ? mApp.getIconCache() : new IconCache(this);
        mInflater = getLayoutInflater();
        mInstancePool = LauncherInstancePool.createInstancePool(this);
        mHwCustLauncher = new HwCustLauncher(this);
        mStateManager = new LauncherStateManager(this);
        mRotationHelper = new RotationHelper(this);
        mAppTransitionManager = new LauncherAppTransitionManagerImpl();
        mPopupDataProvider = new PopupDataProvider(this);
        mClingController = new ClingController(this);
        mCommonResource = new CommonResource(this);
        mCloneAppObserver = new CloneAppObserver();
        mDragController = new DragController(this);
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        if (mApp != null) {
            mApp.setAppWidgetManager(mAppWidgetManager);
        }
        mAppWidgetHost = new LauncherAppWidgetHost(this, getAppWidgetHostId());
        if (mApp != null) {
            mApp.setAppWidgetHost(mAppWidgetHost);
        }
        mLauncherWallpaperManager = new LauncherWallpaperManager(this);
        mMutilSelectedIcons = new MutilSelectedIcons(this);
        if (mModel != null) {
            mModel.addPackageUpdatedListener(mMutilSelectedIcons);
        }
        mRightTopMarkUpdaterManager = new RightTopMarkUpdaterManager(this);
        mAppsBatchUninstaller = new AppsBatchUninstaller(this);

        // The followers come first: the views of the layout ask for them while they are set up.
        createActivityFollowers();
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onCreate(this);
        }
        setContentView(R.layout.launcher);
        setupViews();
        mRotationHelper.initialize();
        HiBoardClientManager.getInstance().onCreate();
        com.huawei.android.launcher.capsule.CapsuleRootViewManager.getInstance().init();
        mStudentModeObserver = new StudentModeObserver();
        mStudentModeObserver.setCallback(this);
        mStudentModeObserver.registerUpdaterObserver(this, false);
        getContentResolver().registerContentObserver(
                android.provider.Settings.Secure.getUriFor("clone_app_list"), false, mCloneAppObserver);
        mRestrictedAppListObserver = new RestrictedAppListObserver();
        mRestrictedAppListObserver.setCallback(this::updateStudentModeRestrictAppIcon);
        mRestrictedAppListObserver.registerUpdaterObserver(this, false);
        mTrustSpaceStateObserver = new TrustSpaceStateObserver();
        mTrustSpaceStateObserver.registerUpdaterObserver(false);
        mWallPaperChangedReceiver = WallPaperChangedReceiver.createRegisteredReceiver(this);
        com.huawei.android.launcher.download.DownloadCutManager.getInstance().setLauncherExtra(this);
        com.huawei.hsl.HslAppManager.notifyHslLauncherStart();
        com.huawei.android.launcher.notification.NotificationListener.addNotificationsChangedListener(
                this, mPopupDataProvider);

        if (savedInstanceState != null) {
            mCurrentScreenOnRestore = savedInstanceState.getInt(STATE_CURRENT_SCREEN, -1);
            mPendingRequestArgs = savedInstanceState.getParcelable(STATE_PENDING_REQUEST);
        }
        checkForLocaleChange();
        if (mModel != null) {
            // Binding comes back through the Callbacks methods on the main thread.
            mModel.startLoader(true);
        }
        mCustomizationController.onPostCreate(savedInstanceState);
    }

    /**
     * Finds the views of R.layout.launcher and joins them: the drag layer gets the drag
     * controller, the workspace the controller and its drop target role, the dock its launcher.
     */
    public void setupViews() {
        mRootView = findViewById(R.id.launcher);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = mDragLayer.findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mQuickNavigation = findViewById(R.id.quick_navigation);
        mOverviewContainer = findViewById(R.id.overview_container);
        mBlurBackgroundView = findViewById(R.id.launcher_blur_background);
        mNotchTopBlackView = findViewById(R.id.notch_top_black_view);

        mDragLayer.setup();
        mWorkspace.setup(mDragController);
        mWorkspace.setOnLongClickListener(this);
        mHotseat.setup(this);
        mHotseat.setOnLongClickListener(this);
        // The page dots follow the workspace and take drags held over them (they switch pages).
        mQuickNavigation.setLauncher(this);
        mDragController.addDragListener(mQuickNavigation);
        mDragController.addDropTarget(mQuickNavigation);
        updateViewsState();
    }

    /**
     * The activity followers that share the launcher's lifecycle: each gets onCreate before the
     * views are made and every later lifecycle call.
     */
    private void createActivityFollowers() {
        mAbilityFormHost = new AbilityFormHost();
        mDsEngineManager = new DsEngineManager();
        mActivityFollowers.add(mAbilityFormHost);
        mActivityFollowers.add(mDsEngineManager);
        // The device's unlock animation: the normal one, or the soft light of a lite system.
        UnlockAnimationManagerFactory.createAnimationManager(this).ifPresent(manager -> {
            mUnlockAnimationManager = manager;
            mActivityFollowers.add(manager);
        });
        mActivityFollowers.add(FolderManager.getInstance());
        mActivityFollowers.add(HotseatManager.getInstance());
        mActivityFollowers.add(FoldAnimationManager.getInstance());
        mActivityFollowers.add(SingleHandManager.getInstance());
        mActivityFollowers.add(UserSwitchManager.getInstance());
    }

    /** Sets the window theme before the content exists (the vendor theme in HwLauncher). */
    protected void setHwControls() {
        setTheme(R.style.LauncherTheme);
    }

    /** The widget host id of this kind of home screen. */
    public int getAppWidgetHostId() {
        return APPWIDGET_HOST_ID;
    }

    /** Whether the card (service form) management is offered on this kind of home screen. */
    public boolean isSupportCardManagement() {
        return true;
    }

    /** Re-applies the sizes that depend on the device profile and the orientation. */
    protected void updateViewsState() {
        mDeviceProfile = InvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        updateMarginsForViews();
        if (mRootView != null) {
            mRootView.requestLayout();
        }
    }

    /** Moves the dock and the page indicator to their margins of the current profile. */
    public void updateMarginsForViews() {
        Rect insets = mDragLayer != null ? mDragLayer.getInsets() : new Rect();
        if (mHotseat != null) {
            mHotseat.setInsets(insets);
        }
        if (mQuickNavigation != null) {
            mQuickNavigation.initialize(this);
            // the page indicator sits on the dock (launcher.xml), whose height the home may have changed; beside a dock
            // at the side (at the right) it sits at the window's bottom, off the page, from the left to the dock
            if (Utilities.isVerticalDock(this)) {
                updateMarginLayoutParamsForView(mQuickNavigation,
                        new Rect(-1, -1, mHotseat.getLayoutParams().width, 0));
            } else if (mHotseat != null && mHotseat.getLayoutParams() != null
                    && mHotseat.getLayoutParams().height > 0) {
                updateMarginLayoutParamsForView(mQuickNavigation,
                        new Rect(-1, -1, 0, mHotseat.getLayoutParams().height));
            }
            mQuickNavigation.requestLayout();
        }
    }

    /**
     * Sets a view's margins, each side that is not -1 in the rectangle.
     *
     * @param view the view
     * @param margins the margins, -1 for a side to keep
     */
    public void updateMarginLayoutParamsForView(View view, Rect margins) {
        if (view == null || margins == null
                || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (margins.left != -1) {
            lp.leftMargin = margins.left;
        }
        if (margins.top != -1) {
            lp.topMargin = margins.top;
        }
        if (margins.right != -1) {
            lp.rightMargin = margins.right;
        }
        if (margins.bottom != -1) {
            lp.bottomMargin = margins.bottom;
        }
        view.setLayoutParams(lp);
    }

    /** Shows the dock's titles when asked (the simple home screen's hook). */
    protected void toogleHotseatTitle(boolean isShow) {
        mIsShowHotseatTitle = isShow;
        ViewUtils.updateHotseatTitle(mHotseat, !isLand(), isShow);
    }

    /** Shows the dock's titles when the device's resources ask for them. */
    public void setWorkspaceShowHotseatTitle() {
        toogleHotseatTitle(getDeviceProfile().getDeviceResource().getShowHotseatTitle());
    }

    /** Reads the stored locale and flushes the icons when it changed. */
    protected abstract void checkForLocaleChange();

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        mIsStopped = false;
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onStart();
        }
        HiBoardClientManager.getInstance().onStart();
        if (mAppWidgetHost != null) {
            startWidgetListening(isUnlock());
        }
    }

    @Override
    protected void onResume() {
        mCustomizationController.onPreResume();
        super.onResume();
        mIsPaused = false;
        mIsUserPresent = true;
        mIsLastResumed = true;
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onResume();
        }
        HiBoardClientManager.getInstance().onResume();
        DynamicIconManager.resumeUpdateDynamicIcon(this);
        // The model asked for a reload while the launcher was paused (setLoadOnResume).
        if (mIsLoadOnResume && mModel != null) {
            mIsLoadOnResume = false;
            mModel.startLoader(false);
        }
        // Callbacks run once, in the order they were added.
        List<OnResumeCallback> resumeCallbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (OnResumeCallback callback : resumeCallbacks) {
            callback.onLauncherResume();
        }
        List<RunnableWithId> waiting = new ArrayList<>(mWaitingResumeRunnables);
        mWaitingResumeRunnables.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    @Override
    protected void onPause() {
        mCustomizationController.onPrePause();
        super.onPause();
        mIsPaused = true;
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onPause();
        }
        HiBoardClientManager.getInstance().onPause();
        if (mDragController != null && mDragController.isDragging()) {
            mDragController.cancelDrag();
        }
    }

    @Override
    protected void onStop() {
        mCustomizationController.onPreStop();
        super.onStop();
        mIsStopped = true;
        mIsUserPresent = false;
        // An app now covers the home screen: the blur its launch left is cleared after a while,
        // unless a return to home starts first (removeCleanBlurAttrRunnable).
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            mHandler.removeCallbacks(mCleanBlurAttrRunnable);
            mHandler.postDelayed(mCleanBlurAttrRunnable, RECOVER_STATUS_DELAY);
        }
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onStop();
        }
        HiBoardClientManager.getInstance().onStop();
        if (mOnStopCallback != null) {
            Runnable callback = mOnStopCallback;
            mOnStopCallback = null;
            callback.run();
        }
        List<Runnable> stopCallbacks = new ArrayList<>(mOnStopCallbacks);
        mOnStopCallbacks.clear();
        for (Runnable callback : stopCallbacks) {
            callback.run();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean alreadyOnHome = hasBeenResumed() && Intent.ACTION_MAIN.equals(intent.getAction())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
        Logger.info(TAG, "onNewIntent alreadyOnHome=" + alreadyOnHome);
        if (!Intent.ACTION_MAIN.equals(intent.getAction())
                || NavigationEventDispatcher.getInstance().dispatchHomeEvent(this, intent) == 1) {
            return;
        }
        // The home key: an observer that takes it (a guide) first; else close what floats over the
        // home screen and the drawer's apps and go back to the normal state; pressed again while
        // already home, the pages go to the default one.
        AbstractFloatingView.closeAllOpenViews(this, alreadyOnHome);
        // The card picker and a combination's rename float over it too, as no floating views.
        closeAbilityFormFullSheet(alreadyOnHome);
        closeRenameFormCombinationGroupView(alreadyOnHome);
        // A folder opened from the folder app stays open across its one-hand (lazy) mode.
        if (mNeedCloseFolderWhenGoingLazyMode) {
            closeFolder(alreadyOnHome);
        }
        mNeedCloseFolderWhenGoingLazyMode = true;
        if (isInEditMode()) {
            exitEditMode(true);
        }
        showWorkspace(alreadyOnHome);
        if (alreadyOnHome && mWorkspace != null && !mWorkspace.isPageMoving()) {
            mWorkspace.moveToDefaultScreen(true);
        }
        hideSoftInputMethod();
    }

    /**
     * A key no focused view took: the page's (it takes the window's focus, and no key) go to an
     * open menu as an icon's keys do; the page keys, and the first focus of an empty page (the
     * productivity dock's desktop) go to its keyboard focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return Settings.isProductivityDockEnable() && getWindow().getDecorView().findFocus() instanceof CellLayout
                && com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities
                .handlePopupContainerKeyEvent(keyCode)
                || com.huawei.android.launcher.productivity.utilities.ProdutivityFocusSwitchUtilities
                .setDefaultFocusForEmptyScreen(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * The back key: an observer that takes it (a guide, a card sheet) first; else the topmost of
     * what floats over the home, an open folder, the drawer's apps, edit mode or a state other than
     * normal is left.
     * The home itself stays.
     */
    @Override
    public void onBackPressed() {
        if (NavigationEventDispatcher.getInstance().dispatchBackEvent(this) == 1) {
            return;
        }
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(this);
        if (topView != null) {
            topView.close(true);
        } else if (isAbilityFormFullSheetOpen()) {
            closeAbilityFormFullSheet(true);
        } else if (closeRenameFormCombinationGroupView(true)) {
            Logger.info(TAG, "onBackPressed: a combination's rename closed");
        } else if (mWorkspace != null && mWorkspace.getOpenFolder() != null) {
            closeFolder();
        } else if (isAppsViewVisible()) {
            showWorkspace(true);
        } else if (isInEditMode()) {
            exitEditMode(true);
        } else if (isInState(LauncherState.OVERVIEW) && getRecentOverviewPanel() instanceof RecentsView
                && ((RecentsView<?>) getRecentOverviewPanel()).backPress()) {
            Logger.info(TAG, "onBackPressed: recents left one app's tasks");
        } else if (mStateManager != null && !isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(LauncherState.NORMAL);
        }
    }

    @Override
    public void onDestroy() {
        mCustomizationController.onDestroy();
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(mResumeTracker);
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onDestroy(this);
        }
        mActivityFollowers.clear();
        HiBoardClientManager.getInstance().onDestroy();
        if (mStudentModeObserver != null) {
            getContentResolver().unregisterContentObserver(mStudentModeObserver);
            mCloneAppObserver.unregisterUpdaterObserver();
            getContentResolver().unregisterContentObserver(mRestrictedAppListObserver);
            getContentResolver().unregisterContentObserver(mTrustSpaceStateObserver);
            unregisterReceiver(mWallPaperChangedReceiver);
            unregisterReceiver(mTrustSpaceReceiver);
            com.huawei.android.launcher.notification.NotificationListener.removeNotificationsChangedListener(
                    mPopupDataProvider);
        }
        com.huawei.android.launcher.capsule.CapsuleRootViewManager.getInstance().clearData();
        RightTopMarkUpdaterManager.unregisterBadgeContentObsrever(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mStateManager != null) {
            mStateManager.releaseListenerOnDestroy();
        }
        if (mRotationHelper != null) {
            mRotationHelper.destroy();
        }
        stopWidgetListening();
        if (mModel != null) {
            mModel.removePackageUpdatedListener(mMutilSelectedIcons);
        }
        if (mModel != null && mModel.getCallback() == this) {
            mModel.stopLoader();
        }
        if (sLauncher.get() == this) {
            sLauncher = new WeakReference<>(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mWorkspace != null) {
            outState.putInt(STATE_CURRENT_SCREEN, mWorkspace.getCurrentScreen());
        }
        if (mPendingRequestArgs != null) {
            outState.putParcelable(STATE_PENDING_REQUEST, mPendingRequestArgs);
        }
        // A folder the user left open would be restored over a changed layout, so it is closed.
        if (mNeedCloseFolderOnSaveState) {
            closeFolder(false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mCurrentScreenOnRestore = state.getInt(STATE_CURRENT_SCREEN, mCurrentScreenOnRestore);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        HiBoardClientManager.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HiBoardClientManager.getInstance().onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mStateManager != null) {
            mStateManager.onWindowFocusChanged(hasFocus);
        }
        if (hasFocus && !mOnWindowVisibleCallbacks.isEmpty()) {
            List<Runnable> callbacks = new ArrayList<>(mOnWindowVisibleCallbacks);
            mOnWindowVisibleCallbacks.clear();
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration oldConfig = mLastConfiguration != null ? mLastConfiguration : new Configuration();
        int diff = oldConfig.diff(newConfig);
        mIsConfigChanging = true;
        mIsOrientationChange = oldConfig.orientation != newConfig.orientation;
        mIsUiModeChanged = (diff & android.content.pm.ActivityInfo.CONFIG_UI_MODE) != 0;
        mIsOnlyUiModeChanged = mIsUiModeChanged && diff == android.content.pm.ActivityInfo.CONFIG_UI_MODE;
        if (mIsOrientationChange) {
            mRefreshNavigationBarOrientation = oldConfig.orientation;
        }
        mNeedRefreshNavigationBar = isNeedRefreshNavigationBar(newConfig);
        for (ActivityFollower follower : mActivityFollowers) {
            follower.onConfigurationChanged(newConfig);
        }
        HiBoardClientManager.getInstance().onConfigurationChanged();
        // A fold or unfold changes the width: the fold animation takes the old one.
        int oldDisplayX = Math.round(oldConfig.screenWidthDp * oldConfig.densityDpi / 160f);
        FoldAnimationManager.getInstance().isNeedExecuteEndRunnerDelay(oldDisplayX);
        FoldAnimationManager.getInstance().onConfigurationChanged();
        postHandleConfigChange(newConfig, mIsUiModeChanged);
        FoldAnimationManager.getInstance().judgeDoFoldAnimation(newConfig, oldDisplayX);
        mLastConfiguration = new Configuration(newConfig);
        mLastOrientation = newConfig.orientation;
        mIsConfigChanging = false;
    }

    /**
     * Re-lays the home screen out after a configuration change (orientation, size, night mode).
     *
     * @param newConfig the new configuration
     * @param modeChange whether the UI mode changed
     */
    protected void postHandleConfigChange(Configuration newConfig, boolean modeChange) {
        LauncherState state = mStateManager != null ? mStateManager.getState() : LauncherState.NORMAL;
        doConfigChange(state, newConfig, modeChange, null, true);
    }

    /**
     * Applies a configuration change to the views: closes what floats, re-reads the device profile
     * and the bar sizes and re-lays the pages and the dock out.
     *
     * @param state the launcher's state
     * @param newConfig the new configuration
     * @param wallpaperChanged whether the wallpaper (night mode) changed
     * @param filterDeviceInfo the device the change is limited to, or null
     * @param needDismissPopupWindow whether the popups close
     * @return true when the change needed no re-layout
     */
    protected boolean doConfigChange(LauncherState state, Configuration newConfig, boolean wallpaperChanged,
            DeviceInfo filterDeviceInfo, boolean needDismissPopupWindow) {
        if (mIsConfigChanging && mLastConfiguration != null && mLastConfiguration.diff(newConfig) == 0
                && !wallpaperChanged) {
            return true;
        }
        if (needDismissPopupWindow) {
            AbstractFloatingView.closeAllOpenViews(this, false);
        }
        initStatusAndNavBarSize(this);
        mDeviceProfile = InvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        CellNumCalculator.getInstance(this).updateData(this);
        for (int i = 0; mWorkspace != null && i < mWorkspace.getChildCount(); i++) {
            if (!(mWorkspace.getChildAt(i) instanceof CellLayout)) {
                continue;
            }
            CellLayout page = (CellLayout) mWorkspace.getChildAt(i);
            page.initConfig(this);
            for (int j = 0; j < page.getShortcutsAndWidgets().getChildCount(); j++) {
                View item = page.getShortcutsAndWidgets().getChildAt(j);
                if (item instanceof FolderIcon && ((FolderIcon) item).getFolder() != null) {
                    ((FolderIcon) item).getFolder().updateChildSizeInfo();
                }
                // The items placed take the paddings and sizes of the new cells, as bindItem and addInScreen give them.
                if (item instanceof BubbleTextView) {
                    CellNumCalculator.getInstance(this).setBubbleTextSize((BubbleTextView) item);
                } else if (item instanceof FolderIcon) {
                    CellNumCalculator.getInstance(this).setFolderIconSize((FolderIcon) item);
                    if (item instanceof CardFolder) {
                        ((CardFolder) item).relayoutSize();
                    }
                } else if (item instanceof IAbilityFormContainer) {
                    CellNumCalculator.getInstance(this).setAbilityFormHostViewSize((IAbilityFormContainer) item);
                    ((IAbilityFormContainer) item).relayoutContainerView(false, false);
                }
            }
        }
        if (mWorkspace != null) {
            // The pages' next layout, at the new width, scrolls to the current page.
            mWorkspace.setNeedUpdateScrollOnlayout(true);
        }
        updateViewsState();
        if (mNeedRefreshNavigationBar) {
            refreshNavigationBar(true);
        }
        if (mStateManager != null) {
            mStateManager.reapplyState();
        }
        return false;
    }

    /**
     * Whether the navigation bar area needs a refresh after a configuration change: the bar moves
     * when the orientation changes and a bar is shown.
     *
     * @param configuration the new configuration
     * @return true when it needs one
     */
    protected boolean isNeedRefreshNavigationBar(Configuration configuration) {
        return configuration != null && SYSTEMUI_HW_NAVI_BAR && !mIsMinNavigationBar
                && mRefreshNavigationBarOrientation != -1
                && mRefreshNavigationBarOrientation != configuration.orientation;
    }

    /**
     * Applies a configuration change that the launcher made itself (a fold or a display mode).
     *
     * @param isOrientationChange whether the orientation changed
     * @param isModeChange whether the display mode changed
     */
    public void selfConfigChanged(boolean isOrientationChange, boolean isModeChange) {
        mIsSelfConfigurationChanged = true;
        Configuration config = new Configuration(getResources().getConfiguration());
        if (isOrientationChange) {
            mIsOrientationChange = true;
        }
        if (isModeChange) {
            mLastDisplayMode = config.screenLayout;
        }
        postHandleConfigChange(config, isModeChange);
        mIsSelfConfigurationChanged = false;
    }

    /**
     * Posts a self-made configuration change.
     *
     * @param isOrientationChange whether the orientation changed
     * @param isModeChange whether the display mode changed
     * @param delay delay in milliseconds
     */
    public void sendSelfConfigChangeMsg(boolean isOrientationChange, boolean isModeChange, int delay) {
        mHandler.removeMessages(MSG_SELF_CONFIG_CHANGE);
        Message msg = mHandler.obtainMessage(MSG_SELF_CONFIG_CHANGE, isOrientationChange ? 1 : 0,
                isModeChange ? 1 : 0);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Re-reads the layout configuration and applies it (a setting of the home screen changed).
     *
     * @param newConfig the configuration
     * @param isModeChange whether the display mode changed
     * @param from who asked, for the log
     */
    public void configurationChanged(Configuration newConfig, boolean isModeChange, String from) {
        Logger.info(TAG, "configurationChanged from " + from);
        postHandleConfigChange(newConfig == null ? getResources().getConfiguration() : newConfig, isModeChange);
        if (isModeChange && getModel() != null) {
            // the items' views are made again at the sizes of the new layout
            getModel().forceReload();
        }
    }

    /** Re-applies the current configuration (a home setting changed). */
    public void refreshConfig() {
        configurationChanged(getResources().getConfiguration(), false, "refreshConfig");
    }

    private boolean handleLauncherMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_NOTCH_VIEW:
                HwNotchUtils.getInstance(this).updateNotchTopBlackView(this);
                return true;
            case MSG_NAVIGATION_MODE_CHANGED:
                checkAndUpdateNavigationBar();
                return true;
            case MSG_RESET_STATE_NORMAL:
                if (mStateManager != null && !isInState(LauncherState.NORMAL)) {
                    mStateManager.goToState(LauncherState.NORMAL, false);
                }
                return true;
            case MSG_RECOVER_RETURN_HOME_STATUS:
                LauncherAnimUtils.setBackHomeAnimationStatus(false);
                return true;
            case MSG_RECOVER_FROM_BOTTOM_STATUS:
                LauncherAnimUtils.setIsFromBottomSuccess(false);
                return true;
            case MSG_SELF_CONFIG_CHANGE:
                selfConfigChanged(msg.arg1 == 1, msg.arg2 == 1);
                return true;
            case MSG_EXIT_SPRING_LOADED:
                exitSpringLoaded();
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // What the launcher holds
    // ---------------------------------------------------------------------------------------

    @Override
    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public LauncherRootView getRootView() {
        return mRootView;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public LauncherAppTransitionManager getAppTransitionManager() {
        return mAppTransitionManager;
    }

    /**
     * Options for starting an app from a view: the window animation of the app transition
     * manager (the remote animation when the system allows it).
     *
     * @param view the view the app starts from
     * @return the options
     */
    @Override
    public android.app.ActivityOptions getActivityLaunchOptions(View view) {
        return mAppTransitionManager == null ? super.getActivityLaunchOptions(view)
                : mAppTransitionManager.getActivityLaunchOptions(this, view);
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public AbilityFormHost getAbilityFormHost() {
        return mAbilityFormHost;
    }

    public DsEngineManager getDsProviderManager() {
        return mDsEngineManager;
    }

    public UnlockAnimationManager getUnlockAnimationManager() {
        return mUnlockAnimationManager;
    }

    public QuickNavigationView getQuickNaviView() {
        return mQuickNavigation;
    }

    /** The page indicator that teaches the user guide, when this kind of home screen has one. */
    public Optional<BaseQuickNavigationView> getUserGuideNaviView() {
        return Optional.empty();
    }

    public LauncherWallpaperManager getLauncherWallpaperManager() {
        return mLauncherWallpaperManager;
    }

    public MutilSelectedIcons getMutilSelectedIcons() {
        return mMutilSelectedIcons;
    }

    public AppsBatchUninstaller getAppsBatchUninstaller() {
        return mAppsBatchUninstaller;
    }

    public FloatingIconsPanel getFloatingIconsPanel() {
        return mFloatingIconsPanel;
    }

    public FrameLayout getFloatingPanelHostView() {
        return mFloatingPanelHostView;
    }

    public WidgetCustomizeHostView getWidgetCustomizeHost() {
        return mWidgetCustomizeHostView;
    }

    public WidgetCustomizeContainer getWidgetCustomizeContainer() {
        return mWidgetCustomizeContainer;
    }

    public TextView getHatText() {
        return mHatText;
    }

    public TextView getHatNumTipText() {
        return mHatNumTipText;
    }

    public TextView getHatAddtionalText() {
        return mHatAddtionalText;
    }

    public LinearLayout getOriginTimeView() {
        return mOriginalTimeView;
    }

    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    public RotationHelper getRotationHelper() {
        return mRotationHelper;
    }

    public ClingController getClingController() {
        return mClingController;
    }

    public CommonResource getCommonResource() {
        return mCommonResource;
    }

    public CloneAppObserver getCloneAppObserver() {
        return mCloneAppObserver;
    }

    public LauncherInstancePool getInstancePool() {
        return mInstancePool;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ImageView getBlurBackgroundView() {
        return mBlurBackgroundView;
    }

    public View getNotchTopBlackView() {
        return mNotchTopBlackView;
    }

    public OverviewContainer getOverviewContainer() {
        return mOverviewContainer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getRecentOverviewPanel() {
        return mOverviewContainer == null ? null : (T) mOverviewContainer.findViewById(R.id.overview_panel2);
    }

    @Override
    public View getRecentClearView() {
        return mOverviewContainer == null ? null : mOverviewContainer.findViewById(R.id.recents_clear_box);
    }

    public RecentsViewBottomNotifyView getBottomNotifyView() {
        return mOverviewContainer == null ? null : mOverviewContainer.findViewById(R.id.recents_bottom_notify);
    }

    public View getRecentDeviceListView() {
        return mOverviewContainer == null ? null : mOverviewContainer.findViewById(R.id.device_list);
    }

    public View getDeviceViewContainer() {
        return mOverviewContainer == null ? null : mOverviewContainer.findViewById(R.id.recents_device_view);
    }

    /** The floating-window layer over the home screen, when the drag layer holds one. */
    public HwOscarWindow getOscarView() {
        return mDragLayer == null ? null : mDragLayer.findViewById(R.id.oscar_window);
    }

    public int[] getClickIconLocation() {
        return mClickIconLocation;
    }

    public View.OnTouchListener getHapticFeedbackTouchListener() {
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return false;
    }

    public int getWindowFormat() {
        return getWindow().getAttributes().format;
    }

    /** The width of the launcher's window in pixels. */
    public int getWindowWidth() {
        return getWindowManager().getCurrentWindowMetrics().getBounds().width();
    }

    /** The height of the launcher's window in pixels. */
    public int getWindowHeigth() {
        return getWindowManager().getCurrentWindowMetrics().getBounds().height();
    }

    /**
     * The size of the launcher's window.
     *
     * @param launcher the launcher
     * @return width and height
     */
    public static Point getScreenSize(Launcher launcher) {
        if (launcher == null) {
            return new Point();
        }
        return new Point(launcher.getWindowWidth(), launcher.getWindowHeigth());
    }

    /** How many pages show side by side (two on a wide two-panel layout). */
    public int getPanelCount() {
        return mDeviceProfile == null ? 1 : mDeviceProfile.getPanelCount();
    }

    public boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && LauncherApplication.isNaviBarOnRightWhenLand();
    }

    public int getLastOrientation() {
        return mLastOrientation;
    }

    public int getLastActivityOrientation() {
        return mLastActivityOrientation;
    }

    public void setLastActivityOrientation(int orientation) {
        mLastActivityOrientation = orientation;
    }

    public int getLastDisplayModeWhenConfig() {
        return mLastDisplayMode;
    }

    public int getLastDisplayModeWhenAutoConfig() {
        return mLastDisplayMode;
    }

    public boolean isOrientationChange() {
        return mIsOrientationChange;
    }

    public boolean isConfigChanging() {
        return mIsConfigChanging;
    }

    public boolean isUiModeChanged() {
        return mIsUiModeChanged;
    }

    public boolean isOnlyUiModeChanged() {
        return mIsOnlyUiModeChanged;
    }

    public boolean isSelfConfigurationChanged() {
        return mIsSelfConfigurationChanged;
    }

    /** How the home screen's content is turned: sideways while the phone layout shows in a landscape window. */
    public RotationMode getRotationMode() {
        return isSupportsFakeLandscapeUI() ? RotationMode.ROTATION_LANDSCAPE
                : RotationMode.NORMAL;
    }

    /** Whether the phone layout is drawn sideways in a landscape window (no rotation of its own). */
    public boolean isSupportsFakeLandscapeUI() {
        return isLand() && !com.huawei.android.launcher.Settings.getLauncherRotate();
    }

    /**
     * Keeps the orientation the launcher has, while a drag or a panel must not rotate.
     *
     * @param from who asked, for the log
     */
    public void lockScreenOrientation(String from) {
        Logger.info(TAG, "lockScreenOrientation from " + from);
        setRequestedOrientationForce(isLand() ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Lets the launcher follow the device's orientation again.
     *
     * @param from who asked, for the log
     */
    public void unlockScreenOrientation(String from) {
        Logger.info(TAG, "unlockScreenOrientation from " + from);
        setRequestedOrientationForce(com.huawei.android.launcher.Settings.getLauncherRotate()
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void setRequestedOrientationForce(int orientation) {
        mLastActivityOrientation = orientation;
        super.setRequestedOrientationForce(orientation);
    }

    public boolean getMinNavigationBar() {
        return mIsMinNavigationBar;
    }

    public boolean isNavigationBarChanged() {
        return mIsNavigationBarChanged;
    }

    public void setNavigationBarChanged(boolean isChanged) {
        mIsNavigationBarChanged = isChanged;
    }

    /** Reads the navigation bar's state again and re-lays the home out when it changed. */
    public void checkAndUpdateNavigationBar() {
        boolean isMin = SYSTEMUI_HW_NAVI_BAR
                && Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0;
        int oldSize = getNavigationBarSize();
        initStatusAndNavBarSize(this);
        if (isMin != mIsMinNavigationBar || oldSize != getNavigationBarSize()) {
            mIsMinNavigationBar = isMin;
            mIsNavigationBarChanged = true;
            refreshNavigationBar(true);
        }
    }

    /**
     * Re-lays the views that sit above the navigation bar out.
     *
     * @param isNeedRelayout whether the pages re-lay out too
     */
    public void refreshNavigationBar(boolean isNeedRelayout) {
        updateMarginsForViews();
        if (isNeedRelayout && mWorkspace != null) {
            mWorkspace.requestLayout();
        }
    }

    /** Whether the status bar is hidden (full screen). */
    public boolean getStatusBar() {
        return mIsHideStatusBar;
    }

    /** Hides the soft keyboard of the focused view. */
    public void hideSoftInputMethod() {
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Activity state
    // ---------------------------------------------------------------------------------------

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean getPauseStatus() {
        return mIsPaused;
    }

    public boolean isActivityOnPaused() {
        return mIsPaused;
    }

    public boolean getStop() {
        return mIsStopped;
    }

    public boolean isLastResumedLauncher() {
        return mIsLastResumed;
    }

    /** Visible: started, with no reason (such as an app's launch animation) to count as hidden. */
    public boolean isLauncherVisible() {
        return isStarted() && !isForceInvisible();
    }

    /** Whether the home screen is the top window (resumed and not covered by recents). */
    public boolean isHomeOnTop() {
        return hasBeenResumed() && isInState(LauncherState.NORMAL);
    }

    /** Whether the user has unlocked the device since boot (widgets can only be bound then). */
    public boolean isUnlock() {
        android.os.UserManager userManager = getSystemService(android.os.UserManager.class);
        return userManager == null || userManager.isUserUnlocked();
    }

    public boolean isInState(LauncherState state) {
        return mStateManager != null && mStateManager.getState() == state;
    }

    /**
     * Adds a callback run once at the next resume.
     *
     * @param callback the callback
     */
    public void addOnResumeCallback(OnResumeCallback callback) {
        mOnResumeCallbacks.add(callback);
    }

    /** Drops the callbacks waiting for the next resume. */
    public void clearResumeCallbacks() {
        mOnResumeCallbacks.clear();
    }

    /**
     * Adds a callback run once at the next stop.
     *
     * @param callback the callback
     */
    public void addOnStopCallback(Runnable callback) {
        mOnStopCallbacks.add(callback);
    }

    /**
     * Sets the one callback run at the next stop, replacing the one set before.
     *
     * @param callback the callback
     */
    public void setOnStopCallback(Runnable callback) {
        mOnStopCallback = callback;
    }

    /**
     * Runs the callback when the window next gets focus (is visible), or now when it has it.
     *
     * @param callback the callback
     */
    public void addOnWindowVisibleCallback(Runnable callback) {
        if (hasWindowFocus()) {
            callback.run();
        } else {
            mOnWindowVisibleCallbacks.add(callback);
        }
    }

    /**
     * Keeps a task until the launcher is resumed, when it is not; a task with the id of one already
     * waiting replaces it.
     *
     * @param runnable the task
     * @return true when it waits, false when the launcher is resumed and the caller runs it now
     */
    public boolean waitUntilResume(RunnableWithId runnable) {
        if (hasBeenResumed()) {
            return false;
        }
        // RunnableWithId is equal by id: a task of the same kind waiting already is replaced.
        mWaitingResumeRunnables.remove(runnable);
        mWaitingResumeRunnables.add(runnable);
        return true;
    }

    /** After a gesture ends away from home, goes back to the normal state unless cancelled. */
    public void resetStateNormalDelayMsg() {
        mHandler.removeMessages(MSG_RESET_STATE_NORMAL);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_STATE_NORMAL, RESET_STATE_NORMAL_DELAY);
    }

    public void removeResetNormalMsg() {
        mHandler.removeMessages(MSG_RESET_STATE_NORMAL);
    }

    /** Ends the "back home" animation status later, unless the animation ends it first. */
    public void recoverReturnHomeAniStatus() {
        mHandler.removeMessages(MSG_RECOVER_RETURN_HOME_STATUS);
        mHandler.sendEmptyMessageDelayed(MSG_RECOVER_RETURN_HOME_STATUS, RECOVER_STATUS_DELAY);
    }

    public void removeReturnHomeAniStatus() {
        mHandler.removeMessages(MSG_RECOVER_RETURN_HOME_STATUS);
    }

    /** Ends the "from the app's bottom edge" status of a gesture later. */
    public void recoverFromAppBottomStatus() {
        mHandler.removeMessages(MSG_RECOVER_FROM_BOTTOM_STATUS);
        mHandler.sendEmptyMessageDelayed(MSG_RECOVER_FROM_BOTTOM_STATUS, RECOVER_STATUS_DELAY);
    }

    /** Drops the pending clearing of the blur left over the home screen (see onStop). */
    public void removeCleanBlurAttrRunnable() {
        mHandler.removeCallbacks(mCleanBlurAttrRunnable);
    }

    // ---------------------------------------------------------------------------------------
    // States: normal, edit (spring-loaded), all apps, overview
    // ---------------------------------------------------------------------------------------

    /**
     * Enters edit mode.
     *
     * @param enterType how it was entered (long click, pinch ...)
     */
    public abstract void enterEditMode(String enterType);

    public abstract void exitEditMode();

    public abstract void exitEditMode(boolean isFromEdit);

    public abstract boolean isInEditMode();

    /** Leaves spring-loaded mode (the edit mode a drag opened). */
    public abstract void exitSpringLoaded();

    /** Removes the edit-mode panels so that the next entry makes them anew. */
    public abstract void clearEditModeViews();

    /**
     * Enters spring-loaded mode for a drag: the pages shrink so the item can go to any of them. A drag in an open
     * folder stays in it; it enters once the folder closes during the drag (Folder's exit alarm).
     *
     * @param isFromMultiSelect whether the drag carries several selected icons (full screen)
     */
    public void enterSpringLoadedDragMode(boolean isFromMultiSelect) {
        // A tile dragged in its combination's temporary edit mode leaves the pages as they are: its
        // combination takes drops only outside edit mode.
        DropTarget.DragObject drag = mDragController == null ? null : mDragController.getDragObject();
        if (isInEditMode() || drag != null && drag.dragSource instanceof FormCombinationGroupView
                && ((FormCombinationGroupView) drag.dragSource).isTempEditMode()) {
            return;
        }
        mDockSizeDragBefore = com.huawei.android.launcher.Settings.getHotSeatCellCountX();
        if (mWorkspace.getOpenFolder() != null) {
            // the app's menu closes as edit mode's entry closes it (with a menu open the bar's Uninstall takes no drag)
            AbstractFloatingView.closeOpenViews(this, false, 2);
            return;
        }
        mIsSpringLoaded = true;
        enterSpringLoaded(isFromMultiSelect);
    }

    /**
     * The spring-loaded entry of the edit mode (EditableLauncher).
     *
     * @param isFullScreen whether the status bar hides
     */
    protected abstract void enterSpringLoaded(boolean isFullScreen);

    /** In edit mode that a drag opened (the pages clear the mark when they leave edit mode). */
    public boolean isSpringLoaded() {
        return isInEditMode() && mIsSpringLoaded;
    }

    /**
     * Leaves spring-loaded mode after a delay (a drop's animation ends first).
     *
     * @param delay delay in milliseconds
     */
    public void exitSpringLoadedDelayed(long delay) {
        mHandler.removeMessages(MSG_EXIT_SPRING_LOADED);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_SPRING_LOADED, delay);
    }

    public void exitSpringLoadedDelayed(int delay) {
        exitSpringLoadedDelayed((long) delay);
    }

    /**
     * Shows the pages in the normal state, leaving edit mode and all apps.
     *
     * @param animated whether to animate
     */
    public void showWorkspace(boolean animated) {
        shouldShowDrawerWorkSpace(animated);
        if (mStateManager != null && !isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(LauncherState.NORMAL, animated);
        }
        if (mWorkspace != null) {
            mWorkspace.setVisibility(View.VISIBLE);
        }
    }

    /** Leaves the recents overview for the normal home screen. */
    @Override
    public void exitOverView() {
        if (mStateManager != null && isInState(LauncherState.OVERVIEW)) {
            mStateManager.goToState(LauncherState.NORMAL, isStarted());
        }
    }

    /** Leaves the all-apps drawer for the pages (the drawer home screen has one). */
    public void shouldShowDrawerWorkSpace(boolean animated) {
        Logger.verbose("shouldShowDrawerWorkSpace " + animated);
    }

    /** Whether the all-apps drawer shows (the drawer home screen has one). */
    public boolean isAppsViewVisible() {
        return false;
    }

    public boolean animatingToAllApps() {
        return false;
    }

    public boolean animatingToWorkspace() {
        return false;
    }

    /** Sets the drawer's title (the drawer home screen has one). */
    public void updateTitleInDrawerLauncher(String title) {
        Logger.verbose("updateTitleInDrawerLauncher " + title);
    }

    /** The badges of the drawer's icons changed (the drawer home screen has one). */
    public void bindDrawerAppBadgeUpdated() {
        Logger.verbose("bindDrawerAppBadgeUpdated");
    }

    /**
     * Hides or shows the status bar.
     *
     * @param hide whether to hide it
     * @param from who asked, for the log
     */
    public abstract void fullScreen(boolean hide, String from);

    public abstract void exitMultiChoiceMode();

    public boolean isMultiChoiceMode() {
        return mIsMultiChoiceMode;
    }

    public boolean getEnterEditModeFlag() {
        return mEnterEditModeFlag;
    }

    public boolean getIsAnimating() {
        return mIsAnimating;
    }

    public void setIsAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }

    /** Items can be dragged: the pages are loaded, not locked, and no rearrange or fold runs. */
    public boolean isDraggingEnabled() {
        return !isWorkspaceLocked() && !mIsInwardFoldAnimating;
    }

    public boolean isWorkspaceLoading() {
        return mIsWorkspaceLoading;
    }

    /**
     * The pages take no taps or drags while they load or items move into place. The rearrange lock (an open folder,
     * FolderManager.openFolder; an app asked to be uninstalled) keeps them from being rearranged, not from touches: a
     * menu's shortcut row in the open folder starts and drags (ShortcutsItemView closes the folder).
     */
    public boolean isWorkspaceLocked() {
        return mIsWorkspaceLoading || mIsRearrangeAnimating;
    }

    /** Whether the pages wait for a layout pass after binding. */
    public boolean isWorkspacePendingLayout() {
        return mWorkspace != null && mWorkspace.isLayoutRequested();
    }

    public boolean isFinishBindItem() {
        return mIsFinishBindItem;
    }

    public void setLockRearrange(boolean isLock) {
        mIsLockRearrange = isLock;
    }

    public void setRearrangeAnimating(boolean isAnimating) {
        mIsRearrangeAnimating = isAnimating;
    }

    public void setInwardFoldAnimating(boolean isAnimating) {
        mIsInwardFoldAnimating = isAnimating;
    }

    public boolean getIsInTouch() {
        return mIsInTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsInTouch = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsInTouch = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether an app's icon is being located (shown to the user from a search). */
    public boolean isLocatingApp() {
        return LocationAppManager.isLocatingApp();
    }

    public boolean isAddWidgetToDesktop() {
        return mIsAddWidgetToDesktop;
    }

    public boolean isToUninstallApp() {
        return mIsToUninstallApp;
    }

    public void setIsToUninstallApp(boolean isToUninstallApp) {
        mIsToUninstallApp = isToUninstallApp;
    }

    public boolean isUninstallFlag() {
        return mIsUninstallFlag;
    }

    public boolean getNeedCloseFolderOnSaveState() {
        return mNeedCloseFolderOnSaveState;
    }

    public void setNeedCloseFloderOnSaveState(boolean isNeed) {
        mNeedCloseFolderOnSaveState = isNeed;
    }

    public void setNeedCloseFolderWhenGoingLazyMode(boolean isNeed) {
        mNeedCloseFolderWhenGoingLazyMode = isNeed;
    }

    public void setNeedMoveDefaultScreen(boolean isNeed) {
        mNeedMoveDefaultScreen = isNeed;
    }

    public void setNeedShowShortcutsContainer(boolean isNeed) {
        mNeedShowShortcutsContainer = isNeed;
    }

    public boolean getSwitchHomeMoreSettings() {
        return mIsSwitchHomeMoreSettings;
    }

    public void setSwitchHomeMoreSettings(boolean isSwitch) {
        mIsSwitchHomeMoreSettings = isSwitch;
    }

    public int getDockSizeDragBefore() {
        return mDockSizeDragBefore;
    }

    public void setHatTipClipChildren(boolean isClip) {
        if (mHatTip instanceof ViewGroup) {
            ((ViewGroup) mHatTip).setClipChildren(isClip);
        }
    }

    public boolean isHatTipVisible() {
        return mHatTip != null && mHatTip.getVisibility() == View.VISIBLE;
    }

    public View getLongClickedView() {
        return mLongClickedView;
    }

    public void setLongClickedView(View view) {
        mLongClickedView = view;
    }

    /**
     * Keeps the request that waits for an activity's result (a widget's bind or configuration).
     *
     * @param args the request
     */
    public void setWaitingForResult(PendingRequestArgs args) {
        mPendingRequestArgs = args;
    }

    // Edit-mode panels and tips, made by EditableLauncher.

    public abstract HatDropTargetBar getHatDropTargetBar();

    public abstract WisdomLayoutHatBar getWisdomLayoutHatBar();

    public abstract OverviewPanel getOverviewPanel();

    public abstract EffectCustomizeContainer getEffectCustomizePanel();

    @Override
    public abstract WisdomOverviewPanel getWisdomOverviewPanel();

    public abstract void setupHatViews(boolean isToEdit);

    public abstract void setupHatDropTargetBar();

    public abstract void showWidgetList();

    public abstract void showWisdomLayout();

    public abstract void showTransitions();

    public abstract void showFloatingIconsPanel();

    public abstract void showCardHatTip();

    public abstract void showDeleteHatTip(boolean isDownloading, boolean isUninstalledVisible, Object object);

    public abstract void showMultiSelectedIconTip(int multiSelectedIconsNum, boolean animationStatus);

    public abstract void dismissCardHatTip(boolean isForced);

    /** Puts the hat tips back to their state outside a multi-selection. */
    public void resetHatStatus() {
        mIsMultiChoiceMode = false;
        if (mHatTip != null && !isInEditMode()) {
            mHatTip.setVisibility(View.GONE);
        }
        if (mHatNumTipText != null) {
            mHatNumTipText.setText("");
        }
        if (mHatAddtionalText != null) {
            mHatAddtionalText.setText("");
        }
    }

    /** The bottom panel that shows in edit mode, or null. */
    public View getVisiableBottomView() {
        for (View view : mBottomPanelViews) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /** Shows the page indicator. */
    public void showQuickNavigation() {
        if (mQuickNavigation != null) {
            mQuickNavigation.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the page indicator back on the current page. */
    public void resetNaviState() {
        if (mQuickNavigation != null && mWorkspace != null) {
            mQuickNavigation.setCurrentScreen(mWorkspace.getCurrentPage());
            mQuickNavigation.invalidate();
        }
    }

    /**
     * How far the page indicator moves up for the bottom panel's height.
     *
     * @param bottomHeight the height of the panel under it
     * @return the distance in pixels
     */
    public int getQuickNaviViewDeltaY(int bottomHeight) {
        if (mQuickNavigation == null) {
            return 0;
        }
        int naviBottom = mQuickNavigation.getBottom();
        int windowHeight = getWindowHeigth();
        return Math.max(0, bottomHeight - (windowHeight - naviBottom));
    }

    /**
     * Lays the pages out for edit mode: each page gets its add and remove controls.
     */
    public void updateWorkspaceLayout() {
        if (mWorkspace != null) {
            mWorkspace.requestLayout();
        }
    }

    /** Refreshes the running state shown on the icons (apps now running). */
    public void updateRunning() {
        if (mWorkspace != null) {
            mWorkspace.invalidate();
        }
    }

    /** Plays the new-app animation on icons added while the launcher was away. */
    public void notifyChildrenAnimateForNewAppIfNeeded() {
        forEachItemView(view -> {
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).invalidate();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Floating sheets and containers over the home screen
    // ---------------------------------------------------------------------------------------

    public void closeServiceCardSheet(boolean animate, boolean isExitEditMode, boolean isAlphaExit) {
        ServiceCardSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenServiceCardSheet();
        if (sheet != null) {
            sheet.close(animate, isExitEditMode, isAlphaExit);
        }
    }

    public void closeServiceCardSearchSheet(boolean animate, boolean isExitEditMode) {
        ServiceCardSearchSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenServiceCardSearchSheet();
        if (sheet != null) {
            sheet.close(animate, false, isExitEditMode, true);
        }
    }

    public void closeOtherCardSheet(boolean animate, boolean isExitEditMode) {
        closeOtherCardSheet(animate, false, isExitEditMode);
    }

    public void closeOtherCardSheet(boolean animate, boolean forceScale, boolean isExitEditMode) {
        OtherCardSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenOtherCardSheet();
        if (sheet != null) {
            sheet.close(animate, forceScale, isExitEditMode, true);
        }
    }

    public void closeCombinationCardSheet(boolean animate, boolean forceScale, boolean isExitEditMode) {
        closeCombinationCardSheet(animate, forceScale, isExitEditMode, true);
    }

    public void closeCombinationCardSheet(boolean animate, boolean forceScale, boolean isExitEditMode,
            boolean isCompleteClosed) {
        CombinationCardSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenCombinationCardSheet();
        if (sheet != null) {
            sheet.close(animate, forceScale, isExitEditMode, isCompleteClosed);
        }
    }

    public void closeWidgetCustomizeSheet(boolean animate, boolean isExitEditMode) {
        closeWidgetCustomizeSheet(animate, false, isExitEditMode);
    }

    public void closeWidgetCustomizeSheet(boolean animate, boolean forceScale, boolean isExitEditMode) {
        WidgetCustomizeSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenWidgetCustomizeSheet();
        if (sheet != null) {
            sheet.close(animate, forceScale, isExitEditMode, true);
        }
    }

    public void closeAbilityFormFullSheet(boolean animate) {
        AbilityFormFullSheet sheet = mDragLayer == null ? null : mDragLayer.getOpenAbilityFormFullSheet();
        if (sheet != null) {
            sheet.close(animate);
        }
    }

    /** Closes a combination's rename view; true when one was open. */
    public boolean closeRenameFormCombinationGroupView(boolean animate) {
        if (mDragLayer == null) {
            return false;
        }
        boolean isOpen = false;
        for (int i = mDragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = mDragLayer.getChildAt(i);
            if (child instanceof RenameFormCombinationGroupView) {
                ((RenameFormCombinationGroupView) child).close(animate);
                isOpen = true;
            }
        }
        return isOpen;
    }

    /** Closes the container of cards of an icon (type 4). */
    public void closeAbilityFormContainer(boolean animate) {
        AbstractFloatingView.closeOpenViews(this, animate, 4);
    }

    public boolean isAbilityFormFullSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenAbilityFormFullSheet() != null;
    }

    public boolean isServiceCardSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenServiceCardSheet() != null;
    }

    public boolean isServiceCardSearchSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenServiceCardSearchSheet() != null;
    }

    public boolean isOtherCardSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenOtherCardSheet() != null;
    }

    public boolean isCombinationCardSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenCombinationCardSheet() != null;
    }

    public boolean isWidgetCustomizeSheetOpen() {
        return mDragLayer != null && mDragLayer.getOpenWidgetCustomizeSheet() != null;
    }

    /** Whether a form stack's edit sheet (type 32) is open. */
    public boolean isFormStackEditSheetOpen() {
        return AbstractFloatingView.getOpenView(this, 32) != null;
    }

    /** The open shortcuts popup (type 2), or null. */
    public PopupContainerWithArrow getOpenShortcutsContainer() {
        return AbstractFloatingView.getOpenView(this, 2);
    }

    public void closeShortcutsContainer() {
        closeShortcutsContainer(true);
    }

    public void closeShortcutsContainer(boolean animate) {
        PopupContainerWithArrow popup = getOpenShortcutsContainer();
        if (popup != null) {
            popup.close(animate);
        }
    }

    /** Dismisses the dialogs shown over the home screen (HwLauncher adds its own). */
    public abstract void closeLauncherView();

    public abstract void showForceLoadCotaDialog();

    public abstract void showCustomLayoutDialog();

    public abstract void updateThemeConfiguration();

    // ---------------------------------------------------------------------------------------
    // The negative screen (HiBoard) at the left of the pages
    // ---------------------------------------------------------------------------------------

    public boolean isHiboardShowing() {
        return mIsHiBoardShowing;
    }

    public void setHiBoardShowing(boolean isShowing) {
        mIsHiBoardShowing = isShowing;
    }

    public boolean isMovingToHiboard() {
        return mIsMovingToHiboard;
    }

    public void setMovingToHiboard(boolean isMoving) {
        mIsMovingToHiboard = isMoving;
    }

    /**
     * Closes the negative screen when it shows.
     *
     * @param delay delay before it closes, in milliseconds
     * @param reason why, for the log
     * @return true when it showed and is closing
     */
    public boolean hideHiboardIfNecessary(int delay, String reason) {
        if (!mIsHiBoardShowing && !mIsMovingToHiboard) {
            return false;
        }
        Logger.info(TAG, "hideHiboardIfNecessary reason=" + reason);
        mHandler.postDelayed(() -> {
            HiBoardClientManager.getInstance().closeOverlay(0, false);
            mIsHiBoardShowing = false;
            mIsMovingToHiboard = false;
        }, Math.max(0, delay));
        return true;
    }

    /** Closes the negative screen at once (its switch was turned off). */
    public void hideLeftmostScreen() {
        HiBoardClientManager.getInstance().closeOverlay(0, false);
        mIsHiBoardShowing = false;
        mIsMovingToHiboard = false;
    }

    /** Leaves the search view so the negative screen can open over the pages. */
    public void hideSearchViewToShowHiboard() {
        hideSoftInputMethod();
        AbstractFloatingView.closeAllOpenViews(this, false);
    }

    /** Drops the negative screen's client (its app was removed or is being rebuilt). */
    public void releaseHiboard() {
        mIsHiBoardShowing = false;
        mIsMovingToHiboard = false;
        HiBoardClientManager.getInstance().onDestroy();
    }

    /**
     * Makes the search's shared Han-to-pinyin translator, once and off the UI thread, so that the
     * first search of app names by pinyin does not wait for it.
     */
    public void initHanziToPinyinIfNeeded() {
        if (mIsHanziToPinyinInited) {
            return;
        }
        mIsHanziToPinyinInited = true;
        Executors.THREAD_POOL_EXECUTOR.execute(() -> new AllAppsSearch<>().setHanziToPinyin());
    }

    // ---------------------------------------------------------------------------------------
    // The model's callbacks: pages, items, folders and widgets bound into the pages and the dock
    // ---------------------------------------------------------------------------------------

    /** The model starts binding: the pages are emptied, their items come next. */
    @Override
    public void startBinding() {
        Logger.info(TAG, "startBinding");
        mIsWorkspaceLoading = true;
        mIsFinishBindItem = false;
        AbstractFloatingView.closeAllOpenViews(this, false);
        if (mDragController != null && mDragController.isDragging()) {
            mDragController.cancelDrag();
        }
        if (mWorkspace != null) {
            mWorkspace.removeAllWorkspaceScreens();
        }
        if (mHotseat != null) {
            mHotseat.getLayout().getShortcutsAndWidgets().removeAllViews();
            // The dock was inflated before the loader read its count (and a pad's, its maximum): it takes that count.
            resetHotseatLayout(false);
        }
    }

    /**
     * Adds the pages in their order.
     *
     * @param orderedScreenIds the page ids
     */
    @Override
    public void bindScreens(List<Long> orderedScreenIds) {
        if (mWorkspace == null || orderedScreenIds == null) {
            return;
        }
        boolean isRtl = RtlUtil.isRtl(getResources());
        for (Long screenId : orderedScreenIds) {
            // an id given twice adds no second page (addNewScreenForBind skips it), so it takes no place either;
            // right to left the first page stands last, at the right (GridPagedWorkspace.getScreenByIndex mirrors)
            mWorkspace.addNewScreenForBind(screenId, isRtl ? 0 : mWorkspace.getChildCount());
        }
        // and once they are bound the pages move to the home page (correctCurrentAndDefaultPage)
        mNeedMoveDefaultScreen |= isRtl;
    }

    /**
     * Puts one item (app, shortcut, folder, card or card group) into its page or the dock.
     *
     * @param info the item
     */
    @Override
    public void bindItem(ItemInfo info) {
        if (info == null || mWorkspace == null) {
            return;
        }
        long container = info.getContainer();
        if (container != CONTAINER_DESKTOP && container != CONTAINER_HOTSEAT) {
            // Items of a folder are bound with the folder.
            return;
        }
        ViewGroup parent = container == CONTAINER_HOTSEAT ? mHotseat.getLayout()
                : mWorkspace.getScreenById(info.getScreenId());
        if (parent == null) {
            Logger.warn(TAG, "bindItem no page for " + info);
            return;
        }
        View view = createItemView(info, parent);
        if (view == null) {
            Logger.warn(TAG, "bindItem no view for type " + info.getItemType());
            return;
        }
        // Paddings and title size of the icon in its cell, as the dock's and the drop's relayouts set them.
        if (container == CONTAINER_HOTSEAT) {
            CellNumCalculator.getInstance(this).setDockBubbleTextSize(view);
        } else if (view instanceof BubbleTextView) {
            CellNumCalculator.getInstance(this).setBubbleTextSize((BubbleTextView) view);
        }
        mWorkspace.addInScreen(view, info.getGridCell());
    }

    /**
     * The view of an item of the pages or the dock.
     *
     * @param info the item
     * @param parent the page (or dock) it goes into
     * @return the view, or null for an unknown type
     */
    View createItemView(ItemInfo info, ViewGroup parent) {
        switch (info.getItemType()) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 14:
                if (!(info instanceof ShortcutInfo)) {
                    return null;
                }
                ShortcutInfo shortcut = (ShortcutInfo) info;
                DynamicIcon dynamicIcon = tryCreateDynamiIcon(shortcut, false);
                if (dynamicIcon != null) {
                    dynamicIcon.callUpdateIcon();
                    return dynamicIcon;
                }
                return createShortcut(R.layout.application, parent, shortcut);
            case 2:
            case 3:
                return info instanceof FolderInfo
                        ? FolderIcon.fromXml(R.layout.folder_icon, this, parent, (FolderInfo) info) : null;
            case 4:
            case 5:
                return info instanceof LauncherAppWidgetInfo
                        ? createWidgetView((LauncherAppWidgetInfo) info) : null;
            case 9:
                return info instanceof LauncherAbilityFormInfo
                        ? createAbilityFormHostView(parent, (LauncherAbilityFormInfo) info) : null;
            case 10:
                return info instanceof FolderInfo
                        ? CardFolder.fromXml(R.layout.card_folder, this, parent, (FolderInfo) info) : null;
            case 11:
                return info instanceof FormStackInfo ? AbilityFormStackGroup.fromXml(parent, (FormStackInfo) info, this)
                        : null;
            case 12:
                return info instanceof FormCombinationInfo
                        ? new com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder(this,
                        parent instanceof CellLayout ? (CellLayout) parent : mWorkspace.getCurrentDropLayout(),
                        (FormCombinationInfo) info).calculateSize().initViews().setOnLongClickListener(this).build()
                        : null;
            default:
                return null;
        }
    }

    /**
     * Binds a folder that the model made or changed.
     *
     * @param folderInfo the folder
     */
    @Override
    public void bindFolder(FolderInfo folderInfo) {
        if (folderInfo == null || mWorkspace == null) {
            return;
        }
        // The model may call from its loader thread; bindItem adds the folder's view, this redraws it.
        runOnUiThread(() -> {
            View existing = findItemView(view -> view.getTag() == folderInfo);
            if (existing != null) {
                existing.invalidate();
            }
        });
    }

    /**
     * Binds the widgets of the pages.
     *
     * @param widgets the widgets
     */
    @Override
    public void bindAppWidget(List<LauncherAppWidgetInfo> widgets) {
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetInfo widget : widgets) {
            bindItem(widget);
        }
    }

    @Override
    public void bindWorkspaceWidget(LauncherAppWidgetInfo widget) {
        bindItem(widget);
    }

    @Override
    public void bindWorkspaceDownloadWidget(LauncherAppWidgetInfo widget) {
        bindItem(widget);
    }

    @Override
    public void bindWorkspaceWidgets(List<LauncherAppWidgetInfo> widgets) {
        bindAppWidget(widgets);
    }

    private View createWidgetView(LauncherAppWidgetInfo info) {
        if (mAppWidgetHost == null || info.appWidgetId < 0) {
            return null;
        }
        AppWidgetProviderInfo providerInfo = mAppWidgetManager.getAppWidgetInfo(info.appWidgetId);
        AppWidgetHostView view = mAppWidgetHost.createView(this, info.appWidgetId, providerInfo);
        view.setTag(info);
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * Removes widgets from the pages (their app went away).
     *
     * @param widgets the widgets
     */
    @Override
    public void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets) {
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetInfo widget : widgets) {
            removeAppWidget(widget);
        }
    }

    /**
     * Removes the widgets of a package from the pages.
     *
     * @param widgets the widgets of the pages
     * @param packageName the package
     */
    @Override
    public void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets, String packageName) {
        if (widgets == null || packageName == null) {
            return;
        }
        List<LauncherAppWidgetInfo> removed = new ArrayList<>(4);
        for (LauncherAppWidgetInfo widget : widgets) {
            if (widget.providerName != null && packageName.equals(widget.providerName.getPackageName())) {
                removed.add(widget);
            }
        }
        removeAppWidgetFromWorkspace(removed);
    }

    /**
     * Removes one widget's view and frees its id in the host.
     *
     * @param widget the widget
     */
    public void removeAppWidget(LauncherAppWidgetInfo widget) {
        View view = findItemView(v -> v.getTag() == widget);
        if (view != null && mWorkspace != null) {
            mWorkspace.removeViewFromCellLayout(view);
        }
        if (mAppWidgetHost != null && widget.appWidgetId >= 0) {
            mAppWidgetHost.deleteAppWidgetId(widget.appWidgetId);
        }
    }

    /**
     * Adds new apps to the pages (each into the first free cell).
     *
     * @param apps the apps
     * @param needOptimize whether the pages are tidied after
     */
    @Override
    public void bindAppsAdded(List<ShortcutInfo> apps, boolean needOptimize) {
        if (apps == null || apps.isEmpty() || mWorkspace == null) {
            return;
        }
        mWorkspace.addedAppsShortcutInfoOnWorkSpace(apps, needOptimize);
    }

    /**
     * Refreshes the icons and titles of changed apps.
     *
     * @param apps the apps
     */
    @Override
    public void bindAppsAddedOrUpdated(List<ShortcutInfo> apps) {
        if (apps == null || mWorkspace == null) {
            return;
        }
        for (ShortcutInfo app : apps) {
            View view = findItemView(v -> v.getTag() == app);
            // an app in a folder: its view in the folder, and the folder's icon drawn again
            View folderIcon = view != null ? null : findItemView(v -> v.getTag() instanceof FolderInfo
                    && ((FolderInfo) v.getTag()).getId() == app.getContainer());
            if (folderIcon instanceof FolderIcon) {
                folderIcon.invalidate();
                for (View item : ((FolderIcon) folderIcon).getFolder().getItemsInReadingOrder()) {
                    view = item.getTag() == app ? item : view;
                }
            }
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).applyFromShortcutInfo(app, mIconCache);
            } else if (view == null && app.getContainer() == CONTAINER_DESKTOP) {
                bindItem(app);
            }
        }
    }

    /**
     * Refreshes apps whose customised icon or count changed.
     *
     * @param apps the apps
     */
    @Override
    public void customizeAppsUpdated(List<ShortcutInfo> apps) {
        bindAppsAddedOrUpdated(apps);
    }

    /**
     * Removes the icons of removed apps.
     *
     * @param apps the apps
     * @param permanent whether they were uninstalled (not only made unavailable)
     * @param appChangeType how they changed
     */
    @Override
    public void bindAppsRemoved(List<ShortcutInfo> apps, boolean permanent, int appChangeType) {
        if (apps == null || mWorkspace == null) {
            return;
        }
        // the drawer home's pages, folders and dock hold the list's apps as items of another type
        // (ILauncherPolicy.isAppIconInfo): those of a removed app go with it, their rows too
        List<ShortcutInfo> removed = new ArrayList<>(apps);
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        for (ItemInfo item : new ArrayList<>(LauncherModel.getItemsIdMap().values())) {
            for (ShortcutInfo app : apps) {
                if (item instanceof ShortcutInfo && item.getItemType() != app.getItemType() && app.getComponent() != null
                        && policy.isAppIconInfo(app, false) && policy.isAppIconInfo((ShortcutInfo) item, false)
                        && app.getComponent().equals(((ShortcutInfo) item).getComponent())
                        && java.util.Objects.equals(app.getUser(), item.getUser())) {
                    removed.add((ShortcutInfo) item);
                    com.huawei.android.launcher.model.ModelWriter.deleteItemFromDatabase(this, item);
                }
            }
        }
        for (ShortcutInfo app : removed) {
            ComponentName component = app.getComponent();
            // a download named by its id alone (HSL's preset stub) is the item of that id
            String downloadId = app instanceof com.huawei.android.launcher.download.DownloadCutInfo
                    ? ((com.huawei.android.launcher.download.DownloadCutInfo) app).getDownloadAppId() : null;
            // (a menu's shortcut names its app's activity too: only an item of the same type is the same)
            View view = findItemView(v -> v.getTag() == app || (component != null
                    && v.getTag() instanceof ShortcutInfo && ((ShortcutInfo) v.getTag()).getItemType() == app.getItemType()
                    && component.equals(((ShortcutInfo) v.getTag()).getComponent())
                    && java.util.Objects.equals(app.getUser(), ((ShortcutInfo) v.getTag()).getUser()))
                    || (component == null && downloadId != null && v.getTag() instanceof ShortcutInfo
                    && downloadId.equals(com.huawei.hsl.HslAppManager.getDeepShortcutId((ShortcutInfo) v.getTag()))));
            if (view != null) {
                CellLayout layout = mWorkspace.getParentCellLayoutForView(view);
                mWorkspace.removeViewFromCellLayout(view);
                // a page's gap closes as after a removal by the user (CellLayout.rearrangeAfterRmItem: Auto-align)
                ItemInfo at = view.getTag() instanceof ItemInfo ? (ItemInfo) view.getTag() : null;
                if (layout != null && at != null && at.getContainer() == CONTAINER_DESKTOP) {
                    layout.rearrangeAfterRmItem(at.getScreenId(), at.getCellX(), at.getCellY(), at.getContainer(), null);
                }
            }
            DynamicIconManager.removeById(app);
            // an app's row goes with it (downloads and deep shortcuts: their removers delete them)
            if (app.getItemType() == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                com.huawei.android.launcher.model.ModelWriter.deleteItemFromDatabase(this, app);
            }
        }
        mWorkspace.removeItems(removed, false, 0);
        // a batch uninstall's apps leave its list as they go (isBatchUninstalling reads it)
        mAppsBatchUninstaller.findBlankScreenAndRemove(apps);
        if (permanent) {
            mWorkspace.findAndRemoveBlankScreens();
        }
    }

    /**
     * Adds an app to the dock.
     *
     * @param item the app
     */
    @Override
    public void bindAppsAddedToDock(ShortcutInfo item) {
        if (item != null) {
            item.setContainer(CONTAINER_HOTSEAT);
            bindItem(item);
        }
    }

    /**
     * Applies changed deep shortcuts (the app shortcuts of long-press menus).
     */
    @Override
    public void bindShortcutsChanged(List<ShortcutInfo> ready, List<ShortcutInfo> removed, UserHandleCompat user,
            boolean needOptimize, boolean changeShortcutIcon) {
        if (removed != null && !removed.isEmpty()) {
            bindAppsRemoved(removed, false, 0);
        }
        if (ready != null && !ready.isEmpty()) {
            bindAppsAddedOrUpdated(ready);
        }
    }

    /**
     * Keeps the map of each app's deep shortcuts for the long-press menus.
     *
     * @param deepShortcutMap the shortcuts by app
     */
    @Override
    public void bindDeepShortcutMap(com.huawei.android.launcher.utils.MultiHashMap<
            com.huawei.launcher.iconloader.util.ComponentKey, com.huawei.android.launcher.shortcuts.ShortcutInfoCompat>
            deepShortcutMap) {
        if (mPopupDataProvider != null) {
            mPopupDataProvider.setDeepShortcutMap(deepShortcutMap);
        }
    }

    /** The installed packages changed: the icons are drawn again, the widget picker reads its providers again. */
    @Override
    public void bindPackagesUpdated() {
        forEachItemView(View::invalidate);
        if (mWidgetCustomizeContainer != null) {
            mWidgetCustomizeContainer.onPackagesUpdated();
        }
    }

    /**
     * Apps installed on the SD card are available.
     *
     * @param infos the apps
     */
    @Override
    public void bindSdApps(List<ShortcutInfo> infos) {
        bindAppsAddedOrUpdated(infos);
    }

    /**
     * The app store app was installed or removed.
     *
     * @param packageName the package
     */
    @Override
    public void bindHiApkAddOrRemove(String packageName) {
        updateMarkBitmapForApps(packageName, "hiapk");
    }

    @Override
    public void bindHwReadAddOrRemove(String packageName, boolean isAdd) {
        updateMarkBitmapForApps(packageName, isAdd ? "hwread_add" : "hwread_remove");
    }

    @Override
    public void bindHwReadUpdate(String packageName) {
        updateMarkBitmapForApps(packageName, "hwread_update");
    }

    /** The student mode's restrictions are known after unlock: the icons show them. */
    @Override
    public void bindStudentModeAfterUnlock() {
        forEachItemView(View::invalidate);
    }

    /**
     * Removes the combined shortcuts of packages.
     *
     * @param packages the packages
     * @param user their user
     */
    @Override
    public void removeCombShortcut(List<String> packages, UserHandleCompat user) {
        if (packages == null || packages.isEmpty() || mWorkspace == null) {
            return;
        }
        List<View> views = new ArrayList<>(4);
        forEachItemView(view -> {
            Object tag = view.getTag();
            if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).getItemType() == 14
                    && ((ShortcutInfo) tag).getComponent() != null
                    && packages.contains(((ShortcutInfo) tag).getComponent().getPackageName())) {
                views.add(view);
            }
        });
        for (View view : views) {
            mWorkspace.removeViewFromCellLayout(view);
        }
    }

    /** Downloads of app icons started: the icons show their progress. */
    @Override
    public void setDownloadStart(List<ShortcutInfo> infos) {
        bindAppsAddedOrUpdated(infos);
        for (ShortcutInfo info : infos) {
            View view = info instanceof com.huawei.android.launcher.download.DownloadCutInfo
                    ? findItemView(v -> v.getTag() == info) : null;
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).setDownloadPercentAndLevelLine(
                        ((com.huawei.android.launcher.download.DownloadCutInfo) info).getDownloadProgress());
            }
        }
    }

    @Override
    public void setDownloadWidgetStart(List<LauncherAppWidgetInfo> widgets) {
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetInfo widget : widgets) {
            View view = findItemView(v -> v.getTag() == widget);
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /** Downloads ended without an app: their icons and rows go. */
    @Override
    public void exitDownloadThread(List<ShortcutInfo> infos) {
        bindAppsRemoved(infos, false, 0);
        com.huawei.android.launcher.model.ModelWriter.deleteItemsFromDatabase(this, new ArrayList<>(infos));
    }

    @Override
    public void exitDownloadWidgetThread(List<LauncherAppWidgetInfo> widgets) {
        removeAppWidgetFromWorkspace(widgets);
    }

    /** Puts the current and the default page right after the pages were bound. */
    @Override
    public void correctCurrentAndDefaultPage() {
        if (mWorkspace == null) {
            return;
        }
        int home = getDefaultScreenId(0);
        // the setting counts from the first page (GridPagedWorkspace.changeDefaultScreen), which right to left stands last
        mWorkspace.setDefaultPage(RtlUtil.isRtl(getResources()) ? mWorkspace.getNormalScreenCount() - 1 - home : home);
        if (mCurrentScreenOnRestore >= 0 && mCurrentScreenOnRestore < mWorkspace.getPageCount()) {
            mWorkspace.setCurrentScreen(mCurrentScreenOnRestore);
            mCurrentScreenOnRestore = -1;
        } else if (mNeedMoveDefaultScreen) {
            mWorkspace.moveToDefaultScreen(false);
            mNeedMoveDefaultScreen = false;
        } else if (mIsFinishBindItem) {
            // the loader loaded the home page first: the pages open on it
            mWorkspace.setCurrentPage(mWorkspace.getDefaultPageIndex());
        }
    }

    /** The model finished binding. */
    @Override
    public void finishBindingItems() {
        Logger.info(TAG, "finishBindingItems");
        mIsWorkspaceLoading = false;
        mIsFinishBindItem = true;
        correctCurrentAndDefaultPage();
        resetNaviState();
        startWidgetListening(isUnlock());
        mRightTopMarkUpdaterManager.registerAllObservers();
        mRightTopMarkUpdaterManager.updateIconsAfterLoadFinished();
        // the productivity dock's recent area: its saved apps, then the tasks the later refreshes compare with
        if (mHotseat != null) {
            mHotseat.getHotseatImpl().loadRecentTask();
        }
        // a reload after a smart layout's apply fades the pages back in and drops its waiting dialog
        com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil.startApplyLayoutWithAnimation(
                this, true, false, false);
    }

    /**
     * Asks the launcher to reload when it next resumes, if it is paused now.
     *
     * @return true when the reload waits for the resume
     */
    @Override
    public boolean setLoadOnResume() {
        if (mIsPaused) {
            mIsLoadOnResume = true;
            return true;
        }
        return false;
    }

    /**
     * Starts the widget host's updates once the user unlocked the device.
     *
     * @param isUserUnlock whether the user unlocked
     */
    @Override
    public void startWidgetListening(boolean isUserUnlock) {
        if (isUserUnlock && mAppWidgetHost != null) {
            mAppWidgetHost.startListening();
        }
    }

    /** Stops the widget host's updates. */
    protected void stopWidgetListening() {
        if (mAppWidgetHost != null) {
            mAppWidgetHost.stopListening();
        }
    }

    /** Cancels the drag in progress. */
    @Override
    public void cancelDrag() {
        if (mDragController != null) {
            mDragController.cancelDrag();
        }
    }

    /**
     * Marks (trust space, malicious app ...) changed for a package: its icons draw them anew.
     *
     * @param packageName the package
     * @param flag which mark
     */
    @Override
    public void updateMarkBitmapForApps(String packageName, String flag) {
        forEachItemView(view -> {
            Object tag = view.getTag();
            if (tag instanceof ShortcutInfo) {
                BadgeUtils.updateMarkBitmapForAppsView(view, (ShortcutInfo) tag, packageName, flag);
            } else if (view instanceof FolderIcon) {
                ((FolderIcon) view).updateFolder(packageName, flag);
            }
        });
    }

    /** Refreshes the badges of all icons. */
    public void updateBadge() {
        forEachItemView(view -> {
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).reloadMark();
            }
        });
    }

    private void forEachItemView(java.util.function.Consumer<View> action) {
        if (mWorkspace == null) {
            return;
        }
        for (ShortcutAndWidgetContainer container : mWorkspace.getWorkspaceAndHotseatCellLayoutChildren()) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                action.accept(container.getChildAt(i));
            }
        }
    }

    private View findItemView(java.util.function.Predicate<View> predicate) {
        if (mWorkspace == null) {
            return null;
        }
        for (ShortcutAndWidgetContainer container : mWorkspace.getWorkspaceAndHotseatCellLayoutChildren()) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (predicate.test(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The page (or dock) that holds an item's icon.
     *
     * @param info the item
     * @return its layout, or null
     */
    public CellLayout getCellLayoutOfIcon(ShortcutInfo info) {
        View view = findItemView(v -> v.getTag() == info);
        if (view == null || !(view.getParent() instanceof View)) {
            return null;
        }
        Object layout = view.getParent().getParent();
        return layout instanceof CellLayout ? (CellLayout) layout : null;
    }

    /**
     * The page of a container and screen.
     *
     * @param container the container (pages or dock)
     * @param screenId the page id
     * @return the page, or null
     */
    public CellLayout getCellLayout(long container, long screenId) {
        if (container == CONTAINER_HOTSEAT) {
            return mHotseat == null ? null : mHotseat.getLayout();
        }
        return mWorkspace == null ? null : mWorkspace.getScreenById(screenId);
    }

    /**
     * Whether a layout belongs to the dock.
     *
     * @param layout a page or dock layout
     * @return true for the dock's
     */
    public boolean isHotseatLayout(View layout) {
        return mHotseat != null && layout != null && (layout == mHotseat.getLayout()
                || layout == mHotseat.getRecentLayout() || layout == mHotseat.getMobileLayout()
                || layout == mHotseat.getCockpitControlLayout());
    }

    /**
     * Re-lays the dock out after its size changed, and saves where its items now stand.
     *
     * @param isAnimate whether to animate
     */
    public void resetHotseatLayout(boolean isAnimate) {
        resetHotseatLayout(isAnimate, false);
    }

    public void resetHotseatLayout(boolean isAnimate, boolean isForce) {
        if (mHotseat == null) {
            return;
        }
        if (isForce || mHotseat.isResetDockLayout()) {
            mHotseat.setResetDockLayout(false);
        }
        // The cells follow the items' count (a row, or a column at the side), and the items close up in them (an item
        // taken out of the dock leaves no gap).
        if (mHotseat.getLayoutChildCount() > 0) {
            com.huawei.android.launcher.Settings.setHotseatCellcountX(mHotseat.getLayoutChildCount());
        }
        mHotseat.confirmDockGridSize();
        if (Utilities.isVerticalDock(this)) {
            // A column's cells share its height anew.
            mHotseat.getLayout().setNeedUpdateCellDimensAfterMeasure();
        }
        mHotseat.getLayout().rearrangeAfterRmItem(-1L, 0, 0, CONTAINER_HOTSEAT, null);
        mHotseat.requestLayout();
        if (mWorkspace != null) {
            mWorkspace.updateItemLocationsInDatabase(mHotseat.getLayout());
        }
    }

    /**
     * The currently shown page.
     *
     * @return its index
     */
    public int getCurrentWorkspaceScreen() {
        return mWorkspace == null ? 0 : mWorkspace.getCurrentPage();
    }

    /**
     * The default (home) page's index, as the settings keep it for this kind of home screen.
     *
     * @param launcherType unused: the policy of the running kind names the setting
     * @return the index
     */
    public int getDefaultScreenId(int launcherType) {
        return com.huawei.android.launcher.Settings.getDefaultDesktopLayoutCell(
                LauncherApplication.getLauncherPolicy().getHomePageKey());
    }

    /**
     * Shows the toast that no page has room for an item.
     */
    public void showOutOfSpaceMessage() {
        Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------
    // Icons: making them, opening them
    // ---------------------------------------------------------------------------------------

    /**
     * Makes the icon view of an app or shortcut, for the current page.
     *
     * @param info the item
     * @return the view
     */
    public View createShortcut(ShortcutInfo info) {
        ViewGroup parent = mWorkspace == null ? mDragLayer : mWorkspace.getScreenByIndex(mWorkspace.getCurrentPage());
        return createShortcut(R.layout.application, parent == null ? mDragLayer : parent, info);
    }

    /**
     * Makes the icon view of an app or shortcut from a layout.
     *
     * @param layoutResId the icon's layout
     * @param parent the page it goes into (for its layout params)
     * @param info the item
     * @return the view
     */
    public View createShortcut(int layoutResId, ViewGroup parent, ShortcutInfo info) {
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(layoutResId, parent, false);
        favorite.applyFromShortcutInfo(info, mIconCache);
        favorite.setOnClickListener(this);
        favorite.setOnLongClickListener(this);
        // The mouse over an icon (a right click; the hover on the productivity desktop), as the PC dock's icons take theirs.
        favorite.setOnGenericMotionListener(com.huawei.android.launcher.productivity.LauncherGenericMotionListener.getInstance());
        if (Settings.isProductivityDockEnable()) {
            favorite.setOnKeyListener(new IconKeyEventListener());
        }
        if (info instanceof DownloadCutInfo) {
            // a placeholder keeps its view, where the installed app takes its place (AllIdleAppsList.dealDownloadInfo)
            ((DownloadCutInfo) info).setIconView(favorite);
        }
        return favorite;
    }

    /**
     * Makes a dynamic icon (clock, calendar, weather) when the item's app has one.
     *
     * @param info the item
     * @param isInFolder whether the icon goes into a folder
     * @return the icon, or null when the app has none
     */
    public DynamicIcon tryCreateDynamiIcon(ShortcutInfo info, boolean isInFolder) {
        return tryCreateDynamiIcon(info, isInFolder, info == null ? -1L : info.getId());
    }

    /**
     * Makes a dynamic icon under a key of its own (an item shown twice, on its page and in a card
     * folder, gets two keys).
     *
     * @param info the item
     * @param isInFolder whether the icon goes into a folder
     * @param ownerId the id its updater key is made of
     * @return the icon, or null when the app has none
     */
    public DynamicIcon tryCreateDynamiIcon(ShortcutInfo info, boolean isInFolder, long ownerId) {
        if (info == null || !DynamicIconManager.isDynamicIcon(info)) {
            return null;
        }
        ViewGroup parent = mWorkspace == null ? mDragLayer : mWorkspace.getCurrentDropLayout();
        DynamicIcon icon = (DynamicIcon) mInflater.inflate(R.layout.application_dynamic_icon,
                parent == null ? mDragLayer : parent, false);
        icon.applyFromShortcutInfo(info, mIconCache);
        icon.setUpdaterKey(String.valueOf(ownerId));
        if (!isInFolder) {
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this);
        }
        return icon;
    }

    /**
     * Makes the view of a card (service form) of the pages.
     *
     * @param parent the page
     * @param info the card
     * @return the view
     */
    public AbilityFormHostView createAbilityFormHostView(ViewGroup parent, LauncherAbilityFormInfo info) {
        AbilityFormHostView view = new AbilityFormHostViewBuilder(this, parent, info)
                .initCalculator(new AbilityFormCalculator(this, info)).setViewWidthAndHeight()
                .setFormHostViewDescription().setLongClickListener(this).build(true);
        // The mouse on the card as on a stack's or a combination's: a right press is its long click.
        com.huawei.android.launcher.abilityform.multimode.AbilityFormGenericMotionFocusListener listener =
                new com.huawei.android.launcher.abilityform.multimode.AbilityFormGenericMotionFocusListener();
        view.setOnGenericMotionListener(listener);
        view.setOnFocusChangeListener(listener);
        return view;
    }

    /**
     * Removes a card's view from the pages and releases it: the form manager deletes its form.
     *
     * @param info the card
     */
    public void removeAbilityFormView(LauncherAbilityFormInfo info) {
        View view = findItemView(v -> v.getTag() == info);
        if (view != null && mWorkspace != null) {
            mWorkspace.removeViewFromCellLayout(view);
        }
        if (mAbilityFormHost != null) {
            mAbilityFormHost.onAbilityHostViewRemoved(info, true);
        }
    }

    /**
     * Removes a card group's view from the pages.
     *
     * @param info the card group
     */
    public void removeAbilityFormCombination(FormCombinationInfo info) {
        View view = findItemView(v -> v.getTag() == info);
        if (view != null && mWorkspace != null) {
            mWorkspace.removeViewFromCellLayout(view);
        }
    }

    /**
     * Hands a refresh of a card or a badge to the dispatcher: the last one for each view runs when the main thread
     * is idle and no page moves, held while the home is stopped.
     *
     * @param view the card's view
     * @param task the refresh
     */
    public void runUiTask(View view, IUiRefreshTask task) {
        if (view == null || task == null) {
            return;
        }
        mUiTaskDispatcher.addTask(view, task);
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        if (isWorkspaceLocked() && !(view instanceof FolderIcon)) {
            Logger.info(TAG, "onClick ignored while the pages load");
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo) {
            onClickAppShortcut(view, (ShortcutInfo) tag);
        } else if (tag instanceof FolderInfo && view instanceof FolderIcon) {
            startOpenFolder((FolderIcon) view);
        } else if (view.getId() == R.id.single_screen_switch_layout && view.getParent() instanceof CellLayout) {
            // a page's switch in smart layout shows that page's next layout
            com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager.getInstance()
                    .switchWisdomLayoutScreen(mWorkspace, (CellLayout) view.getParent(), true);
        }
    }

    /** The open folder when it holds the item (an app's tag), else null. */
    private Folder getOpenFolderOf(Object tag) {
        Folder folder = mWorkspace == null ? null : mWorkspace.getOpenFolder();
        return folder != null && tag instanceof ItemInfo && ((ItemInfo) tag).getContainer() == folder.getInfo().getId()
                ? folder : null;
    }

    private void onClickAppShortcut(View view, ShortcutInfo info) {
        if (isInEditMode() || isMultiChoiceMode()) {
            // In edit mode a tap picks the icon, or puts a picked one back, for a move or removal of several.
            Folder folder = getOpenFolderOf(info);
            mMutilSelectedIcons.addOrRemoveIcon(view, true, folder != null ? folder : mWorkspace);
            return;
        }
        if (info instanceof DownloadCutInfo) {
            // A download's placeholder: the tap goes to the store that downloads it (the market pauses or resumes);
            // a low-frequency app's stub (type 4) starts its app unless it is downloading (then a toast).
            DownloadCutManager.startDownloadActivityInfo(this, view, info);
            if (((DownloadCutInfo) info).getDownloadAppType() != 4
                    || LowFrequencyAppManager.getInstance().isDownloading(this, info)) {
                return;
            }
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mClickIconLocation[0] = location[0] + view.getWidth() / 2;
        mClickIconLocation[1] = location[1] + view.getHeight() / 2;
        Intent intent = info.mIntent;
        if (intent == null) {
            Logger.warn(TAG, "onClickAppShortcut no intent for " + info);
            return;
        }
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        intent.setSourceBounds(bounds);
        mClickedView = view;
        startActivityByClickIcon(view, intent);
        // A menu's shortcut row closes the menu, as its other rows do.
        closeShortcutsContainer();
    }

    /**
     * Starts the activity of a clicked icon (HwLauncher adds the double-tap guard and the reverse
     * animation).
     *
     * @param view the icon
     * @param intent the activity's intent
     */
    protected void startActivityByClickIcon(View view, Intent intent) {
        ActivityUtil.startActivitySafely(this, view, intent, view.getTag());
    }

    /**
     * Starts the activity again when an icon is clicked while its app's exit animation runs.
     *
     * @param view the icon
     * @return true when the start was handled that way
     */
    public abstract boolean checkAndDoReverseStart(View view);

    /** Dials the contact of the clicked shortcut, once the dial permission is granted. */
    protected abstract void requestQuickDial();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
                && permissions.length > 0 && PermissionManager.getDialPermission().equals(permissions[0])) {
            requestQuickDial();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null || !isDraggingEnabled()) {
            return false;
        }
        // An observer may hold the default long press back (a composed card while it refreshes).
        if (ClickEventDispatcher.getInstance().dispatchLongClickEvent(view) == 1) {
            return true;
        }
        if (view instanceof CellLayout || view == mWorkspace) {
            if (!isInEditMode()) {
                enterEditMode("LONG_CLICK_ENLEM");
            }
            return true;
        }
        Object tag = view.getTag();
        if (!(tag instanceof ItemInfo) || mWorkspace == null) {
            return false;
        }
        // An app of a card folder leaves from the card's folder, its drag source, which hears where it went.
        Folder cardFolder = CardFolderUtils.getCardFolderByTextView(view).map(FolderIcon::getFolder).orElse(null);
        if (cardFolder != null) {
            return cardFolder.onLongClick(view);
        }
        // Outside edit mode a card or tile of a combination stands for its combination, which enters its
        // temporary edit mode beside the menu; there a tile pressed is dragged from its combination.
        int containerType = ((ItemInfo) tag).getContainerType();
        View group = containerType != -106 && containerType != -105 ? view : ComposedFormOnLongClickHandleManager
                .getInstance().convertChildAppViewToParentFormView(ComposedFormOnLongClickHandleManager.getInstance()
                        .convertChildFormViewToParentFormView(view));
        if (!isInEditMode() && group instanceof FormCombinationGroupView) {
            FormCombinationGroupView combination = (FormCombinationGroupView) group;
            if (combination.isTempEditMode() && group != view) {
                return combination.beginDragShared(view, tag, new com.huawei.android.launcher.dragndrop.DragOptions(),
                        new Point());
            }
            if (!combination.isTempEditMode() && group.getParent() != null
                    && group.getParent().getParent() instanceof CellLayout) {
                TempEditModeAnimationController shaking = new TempEditModeAnimationController(combination, mDragLayer);
                FormCombinationResizeFrame frame = new FormCombinationResizeFrame(this, combination,
                        (CellLayout) group.getParent().getParent(), mDragLayer, shaking);
                frame.addViewToDragLayer(mDragLayer);
                frame.post(frame::snapToFormCombination);
                shaking.startShakeAnimation();
                combination.increaseEnterTempEditCount();
            }
            view = group;
        }
        mLongClickedView = view;
        // The dock's size before the drag, restored when the drop finds no cell.
        mDockSizeDragBefore = com.huawei.android.launcher.Settings.getHotSeatCellCountX();
        // A card of a stack shows its menu and drags its whole stack.
        com.huawei.android.launcher.dragndrop.DragOptions options = showMenuForPressedIcon(view);
        view = group instanceof AbilityFormStackGroup ? group : view;
        pickPressedIcon(view, mWorkspace);
        // The bar is set up before the drag, as the other drag starters do: made inside the drag, it missed the start.
        setupHatViews(false);
        mWorkspace.onDragStartedWithItem(view);
        mWorkspace.beginDragShared(view, mWorkspace, options);
        gatherPickedIcons();
        return true;
    }

    /**
     * Outside edit mode the pressed icon's menu shows (on the pages or in the open folder), and in edit mode a card's of
     * the combinations' sheet; with the menu up, the drag waits for its condition (a move past its threshold) and the
     * menu stays.
     *
     * @param view the icon long-pressed
     * @return the options of the drag that the press starts
     */
    public com.huawei.android.launcher.dragndrop.DragOptions showMenuForPressedIcon(View view) {
        com.huawei.android.launcher.dragndrop.DragOptions options =
                new com.huawei.android.launcher.dragndrop.DragOptions();
        // The blank-area menu of the pages clears the flag while it is open.
        if (mNeedShowShortcutsContainer && view instanceof com.huawei.android.launcher.popup.Popupable
                && (!isInEditMode() || CombinationCardUtils.isCombinationManagerCard(view))) {
            PopupContainerWithArrow popup =
                    PopupContainerWithArrow.showForIcon((com.huawei.android.launcher.popup.Popupable) view);
            if (popup != null && popup.isOpen()) {
                options.setupPreCondition(popup.createPreDragCondition());
            }
        }
        mNeedShowShortcutsContainer = true;
        return options;
    }

    /**
     * The icon pressed joins the picked ones at their head; the bar's targets then know what the pick holds.
     *
     * @param view the icon long-pressed
     * @param source where it is dragged from (the pages, or the open folder that holds it)
     */
    public void pickPressedIcon(View view, DragSource source) {
        if (mMutilSelectedIcons.isInMutilSelectMode()) {
            mMutilSelectedIcons.addOrRemoveIcon(view, false, source);
            // a card folder's app, which a tap never picks (MutilSelectedIcons.addOrRemoveIcon), heads them when pressed
            if (CardFolderUtils.isInCardFolder(view) && view instanceof BubbleTextView) {
                mMutilSelectedIcons.getSelectedObjects().add(0,
                        new MutilSelectedIcons.SelectedObject(this, (BubbleTextView) view, source));
            }
            getAppsBatchUninstaller().detectUninstallable();
        }
    }

    /**
     * Once the pressed icon's drag started, the other picked icons gather under the finger and go with it. An item that
     * no tap picks (a folder, a widget: MutilSelectedIcons.addOrRemoveIcon) heads no pick: it is dragged alone.
     */
    public void gatherPickedIcons() {
        DropTarget.DragObject drag = mDragController.getDragObject();
        if (mMutilSelectedIcons.size() > 1
                && mMutilSelectedIcons.getSelectedObjects().get(0).iconView == mLongClickedView
                && drag != null && drag.dragView != null && mDragController.isDragging()) {
            // The picked icons gather under the finger and go with the drag (DragController moves them).
            drag.setIsDragMultiIcons(true);
            mMutilSelectedIcons.setDragView(drag.dragView);
            DragLayer.LayoutParams at = (DragLayer.LayoutParams) drag.dragView.getLayoutParams();
            mMutilSelectedIcons.gatherIconsWithAnimation(at.getX(), at.getY());
        }
    }

    /**
     * Puts an item that was dragged back to its place (the drag was cancelled).
     */
    public void backToOriPosition() {
        removeUninstallDragView();
        if (mLongClickedView != null) {
            mLongClickedView.setVisibility(View.VISIBLE);
        }
        if (mWorkspace != null) {
            mWorkspace.requestLayout();
        }
    }

    /**
     * Shows the pages again and the icon of the item a view came from.
     *
     * @param view the view
     */
    public void returnToView(View view) {
        showWorkspace(true);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the launcher keeps focus from its views now: not while the recents overview or the
     * negative screen covers the pages, or the card sheet is open over them.
     *
     * @param from who asks, for the log
     * @return true when the focus request is refused
     */
    public boolean shouldInterceptRequestFocus(String from) {
        boolean isIntercept = isInState(LauncherState.OVERVIEW) || mIsHiBoardShowing || isAbilityFormFullSheetOpen();
        if (isIntercept) {
            Logger.info(TAG, "shouldInterceptRequestFocus from " + from);
        }
        return isIntercept;
    }

    /**
     * The add button of a page in edit mode: a plus page becomes a normal page with new plus pages
     * beside it.
     *
     * @param addView the button
     */
    public void onClickCellLayoutAdd(ImageView addView) {
        CellLayout layout = findParentCellLayout(addView);
        if (layout != null && mWorkspace != null) {
            mWorkspace.addNewScreenByPlusScreen(layout);
            resetNaviState();
        }
    }

    /**
     * The remove button of an empty page in edit mode: the page goes, and on two panels the empty page beside it
     * (the pair's one Remove, WorkspaceCellLayout.isNeedShowRemoveButton; pages come in pairs, addNewScreen).
     *
     * @param minusView the button
     */
    public void onClickCellLayoutMinus(ImageView minusView) {
        CellLayout layout = findParentCellLayout(minusView);
        if (layout == null || mWorkspace == null || layout.getShortcutsAndWidgets().getChildCount() > 0) {
            return;
        }
        CellLayout near = mWorkspace.getNearPageViewByCurView(layout).orElse(null);
        boolean isPair = near != null && near.getShortcutsAndWidgets().getChildCount() == 0 && !near.isPlusScreen();
        for (CellLayout page : isPair ? List.of(layout, near) : List.of(layout)) {
            long screenId = mWorkspace.getScreenIdByCellLayout(page);
            // The home page stays the page it was (its index moves when a page before it goes).
            mWorkspace.reCalculateDefaultScreen(screenId);
            mWorkspace.removeView(page);
            mWorkspace.removeScreenData(screenId);
        }
        com.huawei.android.launcher.model.ModelWriter.updateWorkspaceScreenOrder(this,
                LauncherApplication.getLauncherPolicy().getLauncherType());
        // The home page's mark shows selected again, as GridPagedWorkspace.removeOneBlankScreen shows it.
        if (isInEditMode() && mWorkspace.getDefaultScreenCellLayout() != null) {
            mWorkspace.getDefaultScreenCellLayout().updateHomeImageView(true);
        }
        resetNaviState();
    }

    private static CellLayout findParentCellLayout(View view) {
        android.view.ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof CellLayout)) {
            parent = parent.getParent();
        }
        return (CellLayout) parent;
    }

    /**
     * The badges (notification counts) of apps changed: their icons show them anew.
     *
     * @param updatedBadges the apps whose badges changed
     */
    public void updateIconBadges(java.util.Set<PackageUserKey> updatedBadges) {
        if (updatedBadges == null) {
            return;
        }
        PackageUserKey tmpKey = new PackageUserKey(null, null, null);
        forEachItemView(view -> {
            if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) view.getTag();
                if (tmpKey.updateFromItemInfo(info) && updatedBadges.contains(tmpKey)) {
                    ((BubbleTextView) view).applyBadgeState(info, true);
                }
            } else if (view instanceof FolderIcon) {
                ((FolderIcon) view).reloadChildBadgeBitmap();
            }
        });
        updateDrawerIconBadges(updatedBadges);
    }

    /**
     * An app's unread count changed: its icons on the pages and in the dock read it again, and a
     * folder holding the app shows the sum of its apps' counts.
     */
    @Override
    public void unreadBadgeStateUpdate(String className, String pkgName, int unreadCount) {
        ComponentName component = new ComponentName(pkgName, className);
        forEachItemView(view -> {
            Object tag = view.getTag();
            if (tag instanceof ShortcutInfo && component.equals(((ShortcutInfo) tag).getComponent())) {
                IconHelperManager.get().getIconHelper(view, (ShortcutInfo) tag)
                        .updateUnReaderNum(java.util.Collections.singletonList((ShortcutInfo) tag), view);
            } else if (tag instanceof FolderInfo && view instanceof FolderIcon) {
                FolderInfo folder = (FolderInfo) tag;
                List<ShortcutInfo> changed = new ArrayList<>();
                for (ShortcutInfo app : folder.mContents) {
                    if (component.equals(app.getComponent())) {
                        int count = RightTopMarkUpdaterManager.getUnreadNumByComponentName(component, app.getUser());
                        app.setUnreadCount(count);
                        app.setUnReadNumBitmap(Utilities.getNum(this, count));
                        changed.add(app);
                    }
                }
                if (!changed.isEmpty()) {
                    folder.setUnreadCount(folder.getUnreadCountNoContent(true));
                    ((FolderIcon) view).updateUnReadScale(changed);
                }
            }
        });
        // the drawer's list shows the model's apps: the app's entries take the count, and the list draws it
        java.util.Set<PackageUserKey> listed = new java.util.HashSet<>();
        for (ShortcutInfo app : new ArrayList<>(mModel.getAllAppData())) {
            if (component.equals(app.getComponent())) {
                int count = RightTopMarkUpdaterManager.getUnreadNumByComponentName(component, app.getUser());
                app.setUnreadCount(count);
                app.setUnReadNumBitmap(Utilities.getNum(this, count));
                listed.add(PackageUserKey.fromItemInfo(app));
            }
        }
        updateDrawerIconBadges(listed);
    }

    /** Sets whether every app's unread count shows, then draws the icons anew. */
    @Override
    public void setAllUnreadStates(boolean state) {
        for (ShortcutInfo app : mModel.getAllShortcutInfos()) {
            ComponentName component = app.getComponent();
            if (component != null && app.getUser() != null) {
                BadgeIconSwitchPreference.setUnreadState(component.getPackageName() + "|" + component.getClassName()
                        + "|" + app.getUser().getUser().getIdentifier(), state);
            }
        }
        updateViewBadgeState();
    }

    /** The badge switch changed (notification dots or unread counts): every icon draws its marks anew. */
    @Override
    public void updateViewBadgeState() {
        forEachItemView(view -> {
            if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo) {
                ((BubbleTextView) view).applyBadgeState((ItemInfo) view.getTag(), true);
            }
            view.invalidate();
        });
    }

    /** The drawer's icons take the changed badges (the drawer home screen has one). */
    public void updateDrawerIconBadges(java.util.Set<PackageUserKey> updatedBadges) {
        Logger.verbose("updateDrawerIconBadges");
    }

    /**
     * The student (child) mode restricts other apps now: the flag of their items changes and their
     * icons are drawn anew.
     *
     * @param changedList the apps whose restriction changed
     */
    @Override
    public void updateStudentModeRestrictAppIcon(List<ShortcutInfo> changedList) {
        runOnUiThread(() -> updateAppViewsForStudentMode(changedList, mWorkspace));
    }

    /**
     * Applies the restriction of apps to their icons of the pages.
     *
     * @param restrictedApps the apps with their restriction
     * @param workspace the pages
     */
    public void updateAppViewsForStudentMode(List<ShortcutInfo> restrictedApps, Workspace workspace) {
        if (restrictedApps == null || workspace == null) {
            return;
        }
        forEachItemView(view -> {
            if (!(view.getTag() instanceof ShortcutInfo)) {
                return;
            }
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            ComponentName component = info.getTargetComponent();
            for (ShortcutInfo restricted : restrictedApps) {
                if (restricted != null && component != null && component.equals(restricted.getTargetComponent())) {
                    info.setIsRestrictedApp(restricted.isRestrictedApp());
                    if (view instanceof BubbleTextView) {
                        ((BubbleTextView) view).applyFromShortcutInfo(info, mIconCache);
                    }
                }
            }
        });
    }

    /**
     * Moves a panel of edit mode above the navigation bar: its bottom margin is the bar's height
     * in portrait, none in landscape, where the bar stands at the side.
     *
     * @param view the panel
     */
    protected void updateBottomMarginForBottomView(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = isLand() || mIsMinNavigationBar ? 0 : getNavigationBarSize();
        view.setLayoutParams(lp);
    }

    /**
     * Swaps two bottom panels of edit mode: one fades out with its animation, the other shows with
     * its own.
     *
     * @param hideView the panel that goes
     * @param hideAnimation its animation
     * @param showView the panel that comes
     * @param showAnimation its animation
     */
    protected void showAndInvisibleViews(View hideView, android.view.animation.Animation hideAnimation,
            View showView, android.view.animation.Animation showAnimation) {
        if (hideView != null) {
            if (hideAnimation != null) {
                hideView.startAnimation(hideAnimation);
            }
            hideView.setVisibility(View.INVISIBLE);
        }
        if (showView != null) {
            showView.setVisibility(View.VISIBLE);
            if (showAnimation != null) {
                showView.startAnimation(showAnimation);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Folders
    // ---------------------------------------------------------------------------------------

    /**
     * Opens a folder from its icon.
     *
     * @param folderIcon the icon
     */
    public void startOpenFolder(FolderIcon folderIcon) {
        FolderManager.getInstance().openFolder(folderIcon);
    }

    /**
     * Puts an opened folder's view into the drag layer.
     *
     * @param folder the folder
     */
    public void addFolderToView(Folder folder) {
        if (folder != null && folder.getParent() == null && mDragLayer != null) {
            mDragLayer.addView(folder);
        }
    }

    public void closeFolder() {
        closeFolder(true);
    }

    public void closeFolder(boolean isAnimated) {
        Folder folder = mWorkspace == null ? null : mWorkspace.getOpenFolder();
        if (folder != null) {
            closeFolder(folder, isAnimated);
        }
    }

    public void closeFolder(Folder folder) {
        closeFolder(folder, true);
    }

    public void closeFolder(Folder folder, boolean isAnimated) {
        FolderManager.getInstance().closeFolder(folder, isAnimated);
    }

    /**
     * The folders of the model by id.
     *
     * @return the folders
     */
    public Map<Long, FolderInfo> getFolders() {
        return LauncherModel.getFolders();
    }

    /**
     * The folder of an id.
     *
     * @param folderId the id
     * @return the folder, or null
     */
    public FolderInfo getFolder(long folderId) {
        return LauncherModel.getFolders().get(folderId);
    }

    /**
     * Redraws a folder's icon (one of its apps' dynamic icon changed).
     *
     * @param folderId the folder's id
     */
    public void updateFolder(long folderId) {
        FolderManager.getInstance().updateFolder(folderId);
    }

    /**
     * Removes a folder icon whose folder became empty, and the folder's row (as the PC home does).
     *
     * @param folderIcon the icon
     */
    public void removeEmptyFolderIcon(FolderIcon folderIcon) {
        if (folderIcon == null || mWorkspace == null) {
            return;
        }
        mWorkspace.removeViewFromCellLayout(folderIcon);
        FolderInfo info = folderIcon.getFolderInfo();
        if (info != null) {
            // its row alone: apps picked out of it keep theirs, which their drop moves
            FolderManager.removeFolderData(this, info, false);
        }
    }

    /** Forgets the icons a drag took out of the folders. */
    public void clearFolderDragIcon() {
        forEachItemView(view -> {
            if (view instanceof FolderIcon) {
                ((FolderIcon) view).forgetDragIcon();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Widgets
    // ---------------------------------------------------------------------------------------

    /**
     * An activity started for a result came back: the shortcut an app made (request 1) or the app
     * the user picked (request 6) goes to the cell that waited for it, or onto the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PendingRequestArgs requestArgs = mPendingRequestArgs;
        mPendingRequestArgs = null;
        if (requestCode == 5 && requestArgs != null) {
            // A widget's configuration ended: the picker's reserved cells are free; cancelled, the widget goes.
            if (mWidgetCustomizeContainer != null) {
                mWidgetCustomizeContainer.unLockCellsForPendingAddWidget();
            }
            View view = findItemView(v -> v.getTag() instanceof LauncherAppWidgetInfo
                    && ((LauncherAppWidgetInfo) v.getTag()).appWidgetId == requestArgs.getWidgetId());
            if (resultCode == RESULT_CANCELED && view != null) {
                removeAppWidget((LauncherAppWidgetInfo) view.getTag());
                com.huawei.android.launcher.model.ModelWriter.deleteItemFromDatabase(this, (ItemInfo) view.getTag());
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null || mWorkspace == null || (requestCode != 1 && requestCode != 6)) {
            return;
        }
        Intent target = requestCode == 1 ? data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.class) : data;
        if (target == null) {
            Logger.warn(TAG, "onActivityResult no intent to add, request " + requestCode);
            return;
        }
        PendingAddArguments args = new PendingAddArguments(requestCode, target, requestArgs);
        PendingAddItemInfo pendingInfo = new PendingAddItemInfo(args);
        pendingInfo.setItemType(requestCode == 1 ? 1 : 0);
        long container = requestArgs != null ? args.getContainer() : CONTAINER_DESKTOP;
        long screenId = requestArgs != null ? args.getScreenId()
                : mWorkspace.getScreenIdByIndex(mWorkspace.getCurrentPage());
        mIsAddShortcutToDesktop = true;
        mWorkspace.addPendingAddItemInfoToDesktop(pendingInfo, container, screenId,
                new int[] {args.getCellX(), args.getCellY()});
    }

    /**
     * Adds a widget dropped (or picked) onto a page.
     *
     * @param info the widget
     * @param container the container (pages)
     * @param screen the page's index
     * @param cell the cell, or null to use loc
     * @param span the span, or null for the widget's own
     * @param loc where it was dropped (pixels), when no cell is given
     */
    public void addAppWidgetFromDrop(PendingAddWidgetInfo info, long container, long screen, int[] cell,
            int[] span, int[] loc) {
        if (info == null || mWorkspace == null) {
            return;
        }
        Spans spans = span != null ? new Spans(span[0], span[1]) : getSpanForWidget(info);
        info.setSpanX(spans.getSpanX());
        info.setSpanY(spans.getSpanY());
        long screenId = mWorkspace.getScreenIdByIndex((int) screen);
        // loc is where the drop landed, in pixels: the widget takes the page's first cell free for its span.
        int[] target = cell != null ? cell : new int[2];
        CellLayout layout = mWorkspace.getScreenById(screenId);
        if (cell == null && (layout == null || !layout.findCellForSpan(target, spans.getSpanX(), spans.getSpanY()))) {
            showOutOfSpaceMessage();
            return;
        }
        mIsAddWidgetToDesktop = true;
        mWorkspace.addPendingAddItemInfoToDesktop(info, container, screenId, target);
    }

    /**
     * The span a widget takes: its minimum size (with the widget's padding) over the cell size.
     *
     * @param context a context
     * @param info the widget's provider
     * @return the span
     */
    public static Spans getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForSize(context, info, info.minWidth, info.minHeight);
    }

    /**
     * The span a widget takes.
     *
     * @param launcher the launcher
     * @param info the widget's provider
     * @return the span
     */
    public static Spans getMinSpanForWidget(Launcher launcher, AppWidgetProviderInfo info) {
        return getMinSpanForWidget((Context) launcher, info);
    }

    public Spans getSpanForWidget(AppWidgetProviderInfo info) {
        return getMinSpanForWidget(this, info);
    }

    public Spans getSpanForWidget(PendingAddWidgetInfo info) {
        return getSpanForWidget(info.getAppWidgetProviderInfo());
    }

    /** The smallest span a widget can be resized to. */
    public Spans getMinResizeSpanForWidget(AppWidgetProviderInfo info) {
        return getSpanForSize(this, info, info.minResizeWidth, info.minResizeHeight);
    }

    private static Spans getSpanForSize(Context context, AppWidgetProviderInfo info, int width, int height) {
        DeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(context).getDeviceProfile(context);
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, info.provider, null);
        int cellWidth = Math.max(1, profile.getCellWidthPx());
        int cellHeight = Math.max(1, profile.getCellHeightPx());
        int spanX = (int) Math.ceil((width + padding.left + padding.right) / (float) cellWidth);
        int spanY = (int) Math.ceil((height + padding.top + padding.bottom) / (float) cellHeight);
        int maxX = Math.max(1, com.huawei.android.launcher.model.ModelWriter.getCellCountX());
        int maxY = Math.max(1, com.huawei.android.launcher.model.ModelWriter.getCellCountY());
        return new Spans(Math.min(Math.max(1, spanX), maxX), Math.min(Math.max(1, spanY), maxY));
    }

    /**
     * Adds the work profile's shortcuts of new apps to the pages.
     *
     * @param shortcuts the shortcuts
     * @param context a context
     */
    public void addWorkShortcuts(List<ShortcutInfo> shortcuts, Context context) {
        if (shortcuts == null || shortcuts.isEmpty()) {
            return;
        }
        for (ShortcutInfo shortcut : shortcuts) {
            shortcut.setContainer(CONTAINER_DESKTOP);
            shortcut.setScreenId(-1L);
        }
        bindAppsAdded(shortcuts, false);
    }

    // ---------------------------------------------------------------------------------------
    // Uninstall
    // ---------------------------------------------------------------------------------------

    /**
     * Asks the user whether to uninstall an app.
     *
     * @param info the app
     * @param dialogId the kind of dialog (see HwLauncher.onCreateDialog)
     */
    public void showUninstallAppDialog(ShortcutInfo info, int dialogId) {
        mUninstallShortcutInfo = info;
        mIsToUninstallApp = true;
        showDialog(dialogId);
    }

    /**
     * Asks the user whether to uninstall an app, with the system's uninstall screen.
     *
     * @param info the app
     */
    public void showUninstallAppdialogOversea(ShortcutInfo info) {
        mUninstallShortcutInfo = info;
        mIsToUninstallApp = true;
        ActivityUtil.startApplicationUninstallActivity(this, info);
        removeUninstallDragView();
        handleUninstallResult(true);
    }

    /**
     * Asks the user whether to uninstall an app dropped on the uninstall target.
     *
     * @param info the app
     * @param dragObject the drop
     * @param dialogId the kind of dialog
     */
    public void showUninstallAppDialog(ShortcutInfo info, DropTarget.DragObject dragObject, int dialogId) {
        mUninstallDragObject = dragObject;
        showUninstallAppDialog(info, dialogId);
    }

    public void showUninstallAppdialogOversea(ShortcutInfo info, DropTarget.DragObject dragObject) {
        mUninstallDragObject = dragObject;
        showUninstallAppdialogOversea(info);
    }

    /** The drag view that an app dropped on the uninstall target left while its dialog asked goes. */
    protected void removeUninstallDragView() {
        if (mUninstallDragObject != null && mDragController != null) {
            mDragController.removeDragView(mUninstallDragObject);
        }
        mUninstallDragObject = null;
    }

    /**
     * Hands an app that the store can remove to the system's uninstall screen.
     *
     * @param info the app
     * @param dragObject the drop
     */
    public void startUninstallActivity(ShortcutInfo info, DropTarget.DragObject dragObject) {
        showUninstallAppdialogOversea(info, dragObject);
    }

    /** An app was dropped to be uninstalled: the pages stay locked until the user decides. */
    public void updateUninstallState() {
        mIsLockRearrange = true;
        mIsToUninstallApp = true;
    }

    /**
     * Asks the user whether to uninstall the selected apps.
     *
     * @param dialogId the dialog id (see HwLauncher.onCreateDialog)
     */
    public void showBatchUninstallDialog(int dialogId) {
        mIsUninstallFlag = false;
        mIsToUninstallApp = true;
        // The drop that asks (DeleteDropTarget's batch branch) leaves its drag view until the dialog ends.
        mUninstallDragObject = mDragController.getDragObject();
        // The dialog lists what the picked icons hold.
        getAppsBatchUninstaller().updateAllDragTypeLists();
        getAppsBatchUninstaller().setDialogId(dialogId);
        showDialog(dialogId);
    }

    /**
     * Whether a dragged widget belongs to another user than the current one (a work profile's),
     * as an app of another user counts as shared.
     *
     * @param dragSource where the drag started
     * @param info the dragged item
     * @return true for such a widget
     */
    public boolean isToShareWidget(DragSource dragSource, Object info) {
        if (!(info instanceof LauncherAppWidgetInfo)) {
            return false;
        }
        UserHandleCompat user = ((LauncherAppWidgetInfo) info).getUser();
        return user != null && !user.equals(UserHandleCompat.myUserHandle());
    }

    /**
     * Asks the user whether to remove an icon that can be removed (not uninstalled).
     *
     * @param dialogId the dialog id
     * @param info the icon's item
     * @param confirmTask what removes it
     */
    public void showRemoveIconDialog(int dialogId, ShortcutInfo info, Runnable confirmTask) {
        mRemoveIconDialog = new RemoveIconDialog(this, info, confirmTask);
        showDialog(dialogId);
    }

    /**
     * Uninstalls the app the user confirmed.
     *
     * @param isChecked whether the user chose to remove its data
     */
    public void startUninstall(boolean isChecked) {
        AppsBatchUninstaller batch = getAppsBatchUninstaller();
        if (batch != null && mMutilSelectedIcons.size() > 1 && !batch.getDeleteAppList().isEmpty()) {
            // The batch dialog confirmed: the delete target's swing ends in its uninstall and rearrange
            // (DeleteDropTarget.resetStateOnImageAnimationEnd, dialog 5, which hands the flag on to the uninstall)
            getHatDropTargetBar().startSwingAnimation(isChecked);
            removeUninstallDragView();
            handleUninstallResult(true);
            return;
        }
        ShortcutInfo info = mUninstallShortcutInfo;
        if (info == null || info.getComponent() == null) {
            handleUninstallResult(false);
            return;
        }
        android.os.UserHandle user = info.getUser() == null ? android.os.Process.myUserHandle()
                : info.getUser().getUser();
        PackageManagerHelper.uninstallSinglePackage(this, info.getComponent().getPackageName(), user, isChecked);
        removeUninstallDragView();
        handleUninstallResult(true);
    }

    /**
     * Ends the uninstall flow.
     *
     * @param isUninstalledFlag whether the app was uninstalled
     */
    protected abstract void handleUninstallResult(boolean isUninstalledFlag);

    /**
     * Puts apps back on the pages (a batch uninstall was cancelled).
     *
     * @param apps the apps
     */
    protected abstract void addedAppsShortcutInfoOnWorkSpace(List<ShortcutInfo> apps);

    // ---------------------------------------------------------------------------------------
    // Wallpaper, theme and the rest the callers ask for
    // ---------------------------------------------------------------------------------------

    /** The wallpaper's offsets (x, y) that follow the pages. */
    public abstract float[] getWallpaperOffset();

    /**
     * Writes the launcher's state (its model and state manager) to a file.
     *
     * @param path the file
     */
    public void dumpToOutputFile(String path) {
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(path))) {
            writer.println("Launcher state:");
            writer.println("  workspaceLoading=" + mIsWorkspaceLoading + " paused=" + mIsPaused
                    + " editMode=" + isInEditMode());
            if (mStateManager != null) {
                mStateManager.dump("  ", writer);
            }
            if (mModel != null) {
                mModel.dump("  ", writer);
            }
        } catch (IOException e) {
            Logger.err(TAG, "dumpToOutputFile failed: " + e.getMessage());
        }
    }

    /**
     * Called once when the launcher resumes.
     */
    public interface OnResumeCallback {
        void onLauncherResume();
    }

    /**
     * What an add that waits for an activity's result (a shortcut or a widget) needs.
     */
    public static class PendingAddArguments {
        private int mRequestCode;
        private Intent mIntent;
        private long mContainer;
        private long mScreenId;
        private int mCellX;
        private int mCellY;
        private int mSpanX = 1;
        private int mSpanY = 1;

        public PendingAddArguments(int requestCode, Intent intent, ItemInfo target) {
            mRequestCode = requestCode;
            mIntent = intent;
            if (target != null) {
                mContainer = target.getContainer();
                mScreenId = target.getScreenId();
                mCellX = target.getCellX();
                mCellY = target.getCellY();
                mSpanX = target.getSpanX();
                mSpanY = target.getSpanY();
            }
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public long getContainer() {
            return mContainer;
        }

        public long getScreenId() {
            return mScreenId;
        }

        public int getCellX() {
            return mCellX;
        }

        public int getCellY() {
            return mCellY;
        }

        public int getSpanX() {
            return mSpanX;
        }

        public int getSpanY() {
            return mSpanY;
        }
    }
}
