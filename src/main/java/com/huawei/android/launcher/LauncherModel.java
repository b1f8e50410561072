/*
 * Keeps the home screen's model, the static BG_DATA_MODEL, in step with the system. Broadcasts,
 * package, shortcut and icon callbacks become model update tasks, which run in post order on the
 * single "launcher-loader" worker thread. Loading is a LoaderTask posted to that worker. Results
 * reach the launcher activity through Callbacks, held by a soft reference and mostly posted to the
 * main thread through sHandler. Work that needs the user unlocked (deep shortcuts, widgets,
 * pending package updates) is deferred until USER_UNLOCKED. The class also builds ShortcutInfo
 * items from intents, database cursors and pin requests, resolving components that have moved.
 */
package com.huawei.android.launcher;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.CameraUtils;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.HwCustLauncherModel;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.MaliciousAppHelper;
import com.huawei.android.launcher.OTAHelperForAppClone;
import com.huawei.android.launcher.SafeModeManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormLoadRunnable;
import com.huawei.android.launcher.abilityform.AbilityFormPollingRunnable;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.AbilityUpdateInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderInfo;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.productivity.ProductiveCallback;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import java.io.PrintWriter;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.PinItemRequestCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.drawer.DrawerUtils;
import com.huawei.android.launcher.globalsearch.AllAppsProvider;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.hiboard.IntelligentManager;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.BaseModelUpdateTask;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.CacheDataUpdatedTask;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.PackageUpdatedTask;
import com.huawei.android.launcher.model.PendingPackageUpdatedTask;
import com.huawei.android.launcher.model.SuggestionDataClearTask;
import com.huawei.android.launcher.model.UserLockStateChangedTask;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconListener;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.PinCount;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ComponentChangeOta;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.Provider;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Serves as a broadcast receiver and as the listener for app changes, dynamic icons and removable
 * icons. Most of its entry points only enqueue work on the worker.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class LauncherModel extends BroadcastReceiver
        implements LauncherAppsCompat.OnAppsChangedCallbackCompat, DynamicIconManager.UpdateDynamicIconCallback,
        RemovableIconListener {
    private static final String TAG = "LauncherModel ";
    /** The card service's broadcasts of an app's cards, and the operation each is to onPackageChanged. */
    private static final Map<String, Integer> FORM_OPERATIONS = Map.of("common.event.ABILITY_ADDED", 1,
            "common.event.ABILITY_UPDATED", 2, "common.event.ABILITY_REMOVED", 3,
            "common.event.COMMON_EVENT_BUNDLE_ASSOCIATED", 11, "common.event.COMMON_EVENT_BUNDLE_DISASSOCIATED", 12);
    /**
     * Read once, at class load. When false, installing an app does not move its cloud placeholder
     * out of a folder (see onPackageAdded).
     */
    private static final boolean CLOUNDAPP_MOVE_ONOFF =
            SystemPropertiesEx.getBoolean("ro.config.hw_cloudapp_move", true);
    /**
     * One worker thread runs the loader, the update tasks and the database writes one after
     * another in post order. Code already on it runs work inline (see runOnWorkerThread), so the
     * order is kept.
     */
    private static final HandlerThread WORKER_THREAD = new HandlerThread("launcher-loader");
    private static final Handler WORKER;
    /**
     * The model shared by the whole class. The static getters below only delegate to it.
     */
    public static final BgDataModel BG_DATA_MODEL = new BgDataModel();
    /**
     * A main-thread handler. Binds are posted here, and postIdle defers a task until the main
     * queue is idle.
     */
    private static LauncherDeferredHandler sHandler = new LauncherDeferredHandler(Looper.getMainLooper());
    /**
     * Called in registration order when the SIM data broadcast arrives. addSimDataChangeCallback
     * refuses duplicates and null.
     */
    private static List<ISimDataChangeCallback> sSimDataChangeCallbacks = new ArrayList<>();
    /**
     * Set when widgets must be loaded once the user unlocks. loadWidgetsAfterUserUnlockIfNeeded
     * clears it before starting the load, so the load happens once per request.
     */
    private static boolean sLoadWidgetOnResume = false;
    private final LauncherApplication mApp;
    private final LauncherAppsCompat mLauncherApps;
    private final UserManagerCompat mUserManager;
    /**
     * Guards mCallbacks, the replacement and stopping of mLoaderTask, and the
     * deep-shortcuts-loaded flag of the model.
     */
    private final Object mLock = new Object();
    /**
     * Keyed by user serial number. DeepShortcutLoadManager.initUserInfo clears and refills it.
     */
    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>();
    /**
     * Same keys as mQuietMode. A user is also stored as false when the pinned-shortcut query
     * failed, so that user's deep shortcuts stay deferred.
     */
    private final LongSparseArray<Boolean> mUnlockedUsers = new LongSparseArray<>();
    /**
     * The pinned deep shortcuts of all unlocked users, refilled by initUserInfo and looked up by
     * key in loadDeepShortcut.
     */
    private Map<ShortcutKey, ShortcutInfoCompat> mShortcutKeyToPinnedShortcuts = new HashMap<>();
    private IconCache mIconCache;
    private DeepShortcutManager mDeepShortcutManager;
    /**
     * A soft reference, so the model does not keep the activity alive; every reader checks for a
     * cleared reference.
     */
    private SoftReference<Callbacks> mCallbacks;
    private LoaderTask mLoaderTask;
    /**
     * The mcc at the last configuration change, compared against the new configuration in
     * onReceive.
     */
    private int mPreviousConfigMcc;
    /**
     * Packages that became available before the workspace was loaded. checkSdInfo replays them
     * once, guarded by mHasSDInfo.
     */
    private String[] mSDpackages;
    private final List<PackageUpdatedListener> mPackageUpdatedListeners = new CopyOnWriteArrayList<>();
    private boolean mHasSDInfo = false;
    /**
     * Made once by registerCloneUserUnlock and reused on every later registration.
     */
    private BroadcastReceiver mCloneUserUnLockReceiver;
    private boolean mIsCloneAppNeedUnRegister = true;
    /**
     * The all-apps list. Update tasks receive it in init and record their changes in it.
     */
    private AllIdleAppsList mAllIdleAppsList;
    /**
     * Package updates waiting to be bound. completePendingUpdate posts one main-thread pass per
     * entry, and each pass pops at most one.
     */
    private LinkedList<PendingPackageUpdatedTask> mPendingUpdate = new LinkedList<>();
    /**
     * Kept while posted so that startLoader can remove it before it runs
     * (clearShortcutAndWidgetRunnable). Each runnable sets its field back to null when it
     * finishes.
     */
    private Runnable mShortcutLoadRunnable;
    private Runnable mWidgetLoadRunnable;
    /**
     * Whether the database translation check after unlock has run.
     * loadWidgetsAfterUserUnlockIfNeeded runs that check only while this is false.
     */
    private boolean mHasTranslateFile = false;
    private DeepShortcutLoadManager deepShortcutLoad = new DeepShortcutLoadManager();
    private Context mContext;
    /**
     * Package tasks held back while a smart layout is shown.
     */
    private final List<PackageUpdatedTask> mPendingWisdomLayoutTasks = new CopyOnWriteArrayList<>();
    private final AbilityFormDataProvider mAbilityFormDataProvider;
    /**
     * Written and read from different threads, hence volatile.
     */
    private volatile boolean mIsAbilityReady;
    /**
     * Set only while the PC home runs; see setProductiveCallback.
     */
    private ProductiveCallback mProductiveCallback;

    static {
        // the loader thread must be running before its looper can be used
        WORKER_THREAD.start();
        // getLooper blocks until the thread has made its looper, so the handler is usable once the
        // class is initialized.
        WORKER = new Handler(WORKER_THREAD.getLooper());
    }

    /**
     * Only stores collaborators and reads the current mcc. Nothing is loaded until startLoader,
     * and nothing is bound until initialize supplies the callbacks.
     */
    public LauncherModel(LauncherApplication app, IconCache iconCache, DeepShortcutManager manager) {
        mApp = app;
        mAllIdleAppsList = new AllIdleAppsList(iconCache);
        mIconCache = iconCache;
        mDeepShortcutManager = manager;
        // The baseline for the mcc comparison in onReceive's configuration branch.
        mPreviousConfigMcc = app.getResources().getConfiguration().mcc;
        mContext = app.getApplicationContext();
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
        mUserManager = UserManagerCompat.getInstance(mContext);
        CloneAppManager.getInstance().initCloneAppUserId(mContext);
        mAbilityFormDataProvider = new AbilityFormDataProvider(this);
        DynamicIconManager.setDynamicCallBack(this);

    }

    /**
     * With no loader task yet, the workspace counts as loaded, so a package that becomes available
     * is handled at once rather than kept for checkSdInfo.
     */
    public boolean hasLoadWorkspace() {
        if (mLoaderTask == null) {
            return true;
        }

        return mLoaderTask.hasLoadWorkspace();
    }

    public static Handler getWorker() {
        return WORKER;
    }

    /**
     * mark item as removed.
     */
    public static void markSdAppAsRemoved(final Context context, final ItemInfo item) {
        // Status 1 drops the item from the in-memory model and writes 1 to its sdAppStatus column.
        final int operation = 1;
        updateSdAppStatus(context, item, operation);
    }

    /**
     * enqueue task to worker thread.
     */
    public static void updateSdAppStatus(final Context context, final ItemInfo item, final int status) {
        // Works in two parts. The in-memory model changes at once on the calling thread, and the
        // sdAppStatus column is then written on the worker. Status 1 removes the item from the
        // collections of its type, the id map and the database icon cache. Any other status only
        // puts the item back in the id map; the lists are not touched.
        if (context == null) {
            return;
        }
        List<ItemInfo> workspaceItemsBased = getWorkspaceItems();
        if (status == 1) {
            // Types 0, 1, 6 and 7 leave only the workspace list. Types 2 and 3 also leave the
            // folder map by id, and type 4 also leaves the widget list (when it is a
            // LauncherAppWidgetInfo). Any other type stays in the lists but still leaves the id
            // map and the icon cache.
            switch (item.getItemType()) {
                case 0:
                case 1:
                    workspaceItemsBased.remove(item);
                    break;
                case 2:
                case 3:
                    getFolders().remove(item.getId());
                    workspaceItemsBased.remove(item);
                    break;
                case 4:
                    if (item instanceof LauncherAppWidgetInfo) {
                        getAppWidget().remove((LauncherAppWidgetInfo) item);
                    }
                    workspaceItemsBased.remove(item);
                    break;
                case 6:
                case 7:
                    workspaceItemsBased.remove(item);
                    break;
                default:
                    break;
            }
            getItemsIdMap().remove(item.getId());
            getDbIconCache().remove(item);
        } else {
            if (!getItemsIdMap().containsKey(item.getId())) {
                // restore the item to launcher's data when adding it.
                getItemsIdMap().put(item.getId(), item);
            }
        }
        ContentResolver cResolver = context.getContentResolver();
        // The URI and the resolver are taken here, so the worker only has to write.
        Uri uri = ModelWriter.getContentUri(item.getId(), false);
        final Runnable updateRunnable = () -> updateSdAppStatusOnWorker(status, cResolver, uri);
        // Already on the worker, the write runs now and keeps its place relative to the calling
        // task. From any other thread it is posted.
        if (WORKER_THREAD.getThreadId() == android.os.Process.myTid()) {
            updateRunnable.run();
        } else {
            WORKER.post(updateRunnable);
        }
    }

    /**
     * only on worker thread.
     */
    static void updateSdAppStatusOnWorker(final int status, ContentResolver cResolver, Uri uri) {
        // Writes only the sdAppStatus column of the one row the URI names.
        ContentValues values = new ContentValues();
        values.put("sdAppStatus", status);
        cResolver.update(uri, values, null, null);
    }

    public LoaderTask getLoaderTask() {
        return mLoaderTask;
    }

    public void setLoaderTask(LoaderTask loaderTask) {
        mLoaderTask = loaderTask;
    }

    /**
     * Must come before startLoader, which posts nothing while the callbacks are missing. An
     * activity that is not a Callbacks is stored as an empty reference.
     */
    public void initialize(Activity activity) {
        synchronized (mLock) {
            // the launcher activity is what binds the model; a soft reference lets it go
            mCallbacks = new SoftReference<>(activity instanceof Callbacks ? (Callbacks) activity : null);
        }
    }

    /**
     * Dispatches by action. Camera intents are tried first, and the unlock branch returns on its
     * own. Every other branch acts for the launcher's own user and mostly enqueues model tasks or
     * posts to the main thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            Logger.warn(TAG + "The onReceive intent is null");
            return;
        }

        Logger.ii(TAG + " onReceive intent=" + intent);

        // An intent the camera helper handles stops here and never reaches the action checks.
        if (CameraUtils.handleCameraAction(context, intent)) {
            return;
        }

        String action = intent.getAction();
        Logger.ii(TAG + " onReceive action=" + action);

        // The theme-apply broadcast is ignored.
        if ("com.huawei.android.thememanager.applytheme".equals(action)) {
            return;
        }
        // Only handle user-handle-dependent receivers when the user is unlocked
        if ("android.intent.action.USER_UNLOCKED".equals(action)) {
            // The order after unlock: widgets listen again, deep shortcuts and multi-app info are
            // loaded on the worker, and then the default-launcher check decides whether this
            // process goes on.
            startWidgetListeningAfterUnlock();
            bindDeepShortcutAfterUnlock();
            updateAppMultiInfoAfterUnlock();

            // Sampled before and after the unlock check, so a change from not-default to default
            // is noticed and the drag layer fades in.
            boolean isDefaultLauncherOld = TranslateLauncherDatabases.getIsDefaultLauncher();
            TranslateLauncherDatabases.checkIsDefaultLauncherWhenUnlock(context);
            boolean isDefaultLauncherNew = TranslateLauncherDatabases.getIsDefaultLauncher();
            Logger.info(TAG + " isDefaultLauncherOld:" + isDefaultLauncherOld +
                    " isDefaultLauncherNew:" + isDefaultLauncherNew);

            // When the launcher is not the default home after unlock, the process ends and nothing
            // else in this branch runs.
            if (isDefaultLauncherNew == false) {
                Logger
                        .info(TAG + " Hwlauncher is not default launcher, kill self!");
                TranslateLauncherDatabases.killMyself();
                return;
            }

            if (isDefaultLauncherOld == false && isDefaultLauncherNew == true) {
                showDraglayer();
            }
            // Set before loadWidgetsAfterUserUnlockIfNeeded, so that method skips its own kill
            // check; the check runs just below instead, once.
            mHasTranslateFile = true;
            loadWidgetsAfterUserUnlockIfNeeded();
            // When no kill is needed, the drag layer is shown and the clone-app data is migrated.
            // After a kill, nothing more runs.
            if (!TranslateLauncherDatabases.killProcessIfNeeded(context)) {
                setDragLayerVisibility(View.VISIBLE);
                OTAHelperForAppClone
                        .getInstance(context).handOtaForCloneAppifNeeded();
                // the continuity folders' work that the binding left for the first unlock
                if (ContinuityFolderManager.getInstance().isNeedExcWhenFirstUnLock()) {
                    ContinuityFolderManager.getInstance().finishBindingItems();
                }
            }
            return;
        }
        // Every branch below acts for the launcher's own user.
        final UserHandleCompat user = UserHandleCompat
                .myUserHandle();
        Logger.ii(TAG + " onReceive user=" + user);
        if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            // A date change stores the home-gesture count of the day; see
            // calculateGestureHomeTimes.
            calculateGestureHomeTimes(context);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            if (intent.getData() == null) {
                Logger.warn(TAG, "input param intent getData is null.");
                return;
            }
            String pkgName = intent.getData().getSchemeSpecificPart();
            // A missing or empty package name is dropped without any action.
            if (pkgName == null || pkgName.length() == 0) {
                return;
            }
            Logger.ii(TAG + " ACTION_PACKAGE_DATA_CLEARED pkg = " + pkgName + ", op = "
                    + 0);
            // the assistant's data cleared: its recommended cards are asked for again or removed
            if ("com.huawei.ohos.suggestion".equals(pkgName)) {
                enqueueModelUpdateTask(new SuggestionDataClearTask());
            }
            int userId = UserHandleEx.getIdentifier(user.getUser());
            // Only packages with a registered badge observer are refreshed: the observer is
            // removed and a PackageUpdatedTask with operation 6 reloads the package's items.
            if (RightTopMarkUpdaterManager.isPackageExistInHashMap(pkgName, userId)) {
                RightTopMarkUpdaterManager.deleteBadgeObserver(pkgName, userId);
                enqueueModelUpdateTask(new PackageUpdatedTask(6, user, true, new String[]{pkgName}));
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            Utilities.reloadStaticResources(context);
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            Configuration configuration = context.getResources().getConfiguration();
            // A change of mcc is only logged. Resources reload either way, and the new mcc becomes
            // the baseline.
            if (mPreviousConfigMcc != configuration.mcc) {
                Logger.info(TAG + "Reload apps on config change." + " curr_mcc:"
                        + configuration.mcc + " prevmcc:" + mPreviousConfigMcc);
            }
            Utilities.reloadStaticResources(context);
            mPreviousConfigMcc = configuration.mcc;
        } else if (LauncherApplication.getActiveInstance().isReadDataFromSim()
                && "android.intent.action.appname.change.stk".equals(action)) {

            // The rename carries its name map in an extra, which goes to an operation-2 task as
            // the only entry of its package array.
            final String stkNamesMap = IntentUtils
                    .getIntentStringExtra(intent, "com.android.stk.intent.extra.STK_NAME", "");
            enqueueModelUpdateTask(
                    new PackageUpdatedTask(2, user, new String[]{stkNamesMap}));
            Logger.info(TAG + "STK reName intent is received.");
        } else if ("android.intent.action.MANAGED_PROFILE_AVAILABLE".equals(action)
                || "android.intent.action.MANAGED_PROFILE_UNAVAILABLE".equals(action)
                || "android.intent.action.MANAGED_PROFILE_UNLOCKED".equals(action)) {
            // Profile availability, unavailability and unlock are handled in
            // doActionManagedProfile.
            doActionManagedProfile(intent, action);
        } else if ("android.intent.action.USER_ADDED".equals(action)) {
            // This read defaults to -1, while handerUserAddAction reads the same extra with -10101
            // as its default. The component disabling runs on the thread pool.
            int newUserIdentifier = IntentUtils
                    .getIntentIntExtra(intent, "android.intent.extra.user_handle", -1);
            Logger.ii(TAG + "EXTRA_USER_HANDLE = " + newUserIdentifier);
            ThreadPoolManager.executeRunnable(() -> disableAfwBannedComponent(context, newUserIdentifier),
                    "LauncherModel.onReceive");
            handerUserAddAction(intent);
        } else if ("android.intent.action.USER_REMOVED".equals(action)) {
            handerUserRemovedAction();
        } else if (Intent.ACTION_MANAGED_PROFILE_REMOVED.equals(action)) {
            // the work profile's apps leave the home with their rows, and the drawer's tabs drop the work user
            UserHandleCompat removedUser = UserHandleCompat.fromIntent(intent);
            // A copy is iterated, so the loop is not disturbed if the removals change the app
            // list.
            for (ShortcutInfo app : new ArrayList<>(mAllIdleAppsList.getAllAppData())) {
                if (removedUser != null && removedUser.equals(app.getUser()) && app.componentName != null) {
                    onPackageRemoved(new UserAppPackage(app.componentName.getPackageName(), removedUser));
                }
            }
            // true marks a deletion; on launcher type 4 it can end the process (see
            // updateWorkUser).
            updateWorkUser(true);
        } else if ("com.huawei.settingsprovider.sim_data_changed".equals(action)) {
            // Each registered callback runs in turn on this thread; null entries are skipped.
            for (ISimDataChangeCallback callback : sSimDataChangeCallbacks) {
                if (callback != null) {
                    callback.doAction(context);
                }
            }
        } else if ("com.android.stk.status_change".equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)) {

            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                Logger.info(TAG, "onReceive: ACTION_BOOT_COMPLETED.");
            }
            // refresh the shortcut title of the STK app
            if (!LauncherApplication.getActiveInstance().isReadDataFromSim()) {
                Logger.info(TAG, "onReceive: CHANGE_STK_NAME, showSimNameIsOpen:" + false);
                return;
            }

            // Posted to the main handler. The broadcast is limited to this package, and its action
            // is the one the STK-rename branch above handles.
            Runnable stkNameChangeRunnable = () -> sendStkNameChangeBroadcast();
            sHandler.post(stkNameChangeRunnable);
        } else if ("com.huawei.intent.action.UPDATING_PACKAGES_STATUS".equals(action)) {
            // Start and end of a package update; see packageUpdate.
            packageUpdate(intent);
        } else if ("com.huawei.android.launcher.HIDE_APPS".equals(action)) {
            // Device-management actions refresh the hidden-icon list and the cloud folders against
            // the policy.
            MdmManager.getInstance().updateMdmHiddenIconList(this);
        } else if ("com.huawei.android.launcher.DISABLE_CLOUD_FOLDERS".equals(action)) {
            MdmManager.getInstance().updateCloudFoldersForMdm(this);
        } else if ("android.intent.action.OVERLAY_CHANGED".equals(action)) {
            // a theme overlay changes the icons: they are made again and the home reloaded
            Utilities.reloadStaticResources(context);
            // The cache is flushed before the reload, so the icons are made again under the new
            // overlay.
            mIconCache.flush();
            forceReload();
        } else if ("common.event.CORE_SA_READY".equals(action)) {
            // the card service is ready: the cards loaded as previews load (only once it answers, else each would be
            // taken as invalid and deleted), and every card is asked for again
            if (AbilityFormUtil.isAbilityFormReady()) {
                // The load runnable and the polling runnable both go to the worker, the load first
                // when it is posted.
                runOnWorkerThread(new AbilityFormLoadRunnable(getCallback(), this));
            }
            runOnWorkerThread(new AbilityFormPollingRunnable(this));
        } else if (action != null && FORM_OPERATIONS.containsKey(action)) {
            // an app's cards were added, updated or removed, or its bundle (dis)associated: the app named in the intent
            mAbilityFormDataProvider.onPackageChanged(Collections.singletonList(new AbilityUpdateInfo(
                    intent.getStringExtra("relatedBundleName"), intent.getStringExtra("bundleName"))),
                    FORM_OPERATIONS.get(action));
        } else {
            // Any other action goes to the customization hook, when one is installed.
            HwCustLauncherModel model = (HwCustLauncherModel) HwCustManager.getInstance()
                    .getHwCustObj(HwCustLauncherModel.class, new Object[0]);
            if (model != null) {
                model.onReceive(context, intent);
            }
        }
    }

    static void disableAfwBannedComponent(Context context, int userId) {
        WorkUtilities.disableAfwBannedComponent(context, userId);
    }

    /**
     * Only this package receives the broadcast, because of setPackage.
     */
    private void sendStkNameChangeBroadcast() {
        Intent stkIntent = new Intent("android.intent.action.appname.change.stk");
        stkIntent.putExtra("com.android.stk.intent.extra.STK_NAME", "com.android.stk");
        stkIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(stkIntent);
    }

    /**
     * Unlock reloads the deep shortcuts. Available or unavailable clears the cached quiet-mode
     * info and enqueues an operation-9 task. Then unavailable enqueues a locked state (true), and
     * unlocked or available an unlocked one (false). A missing user ends the handling.
     */
    private void doActionManagedProfile(Intent intent, String action) {
        UserHandleCompat user = UserHandleCompat.fromIntent(intent);
        if (user == null) {
            Logger.info(TAG, "doActionManagedProfile, user is null");
            return;
        }

        if ("android.intent.action.MANAGED_PROFILE_UNLOCKED".equals(action)) {
            bindDeepShortcutAfterUnlock();
        }

        if ("android.intent.action.MANAGED_PROFILE_AVAILABLE".equals(action) ||
                "android.intent.action.MANAGED_PROFILE_UNAVAILABLE".equals(action)) {
            // The cache is cleared before the tasks are enqueued, so the task, which runs later on
            // the worker, reads fresh quiet-mode state.
            UserInfoCache.getInstance().clearQuietModeAndUserInfoEx();
            enqueueModelUpdateTask(new PackageUpdatedTask(9, user, new String[0]));
        }

        if ("android.intent.action.MANAGED_PROFILE_UNAVAILABLE".equals(action)) {
            enqueueModelUpdateTask(new UserLockStateChangedTask(user, true));
        } else if ("android.intent.action.MANAGED_PROFILE_UNLOCKED".equals(action) ||
                "android.intent.action.MANAGED_PROFILE_AVAILABLE".equals(action)) {
            enqueueModelUpdateTask(new UserLockStateChangedTask(user, false));
        }
    }

    /**
     * Status 0 starts an update: the package joins the update list and a 120 s timer is set to
     * clear it if the end broadcast never comes. Status 1 ends it: the timers are cancelled and
     * every copy is removed from the list. Any other status only logs. In each case the titles of
     * the package's items on the workspace are refreshed.
     */
    private void packageUpdate(Intent intent) {
        String updatePackageName = IntentUtils.getIntentStringExtra(intent,
                "updatePackageName", "");
        int status = IntentUtils.getIntentIntExtra(intent,
                "status", 1);
        Logger.info(TAG, "package update " + updatePackageName + " status " + status);
        if (status == 0) {
            // 120 000 ms, that is 2 minutes.
            int maxTime = 120000;
            // Added once; this path adds no duplicate.
            if (ActivityUtil.getUpdatePackageList().contains(updatePackageName) == false) {
                ActivityUtil.getUpdatePackageList().add(updatePackageName);
            }

            if (getLauncher() != null && getLauncher().getHandler() != null) {
                // The interned name is the message token. Handler matches tokens by identity, and
                // interning makes equal names the same object, so the end broadcast can cancel
                // exactly these callbacks.
                getLauncher().getHandler().postDelayed(() -> clearUpdatePackageAndRefresh(updatePackageName),
                        updatePackageName.intern(), maxTime);
            } else {
                // Without a launcher handler the timer runs on the worker and only clears the
                // list, with no title refresh.
                WORKER.postDelayed(() -> clearUpdatePackage(updatePackageName), updatePackageName.intern(), maxTime);
            }
        } else if (status == 1) {
            // The end drops this update's pending timer, so it cannot clear a later update of the
            // package early.
            WORKER.removeCallbacksAndMessages(updatePackageName.intern());
            if (getLauncher() != null && getLauncher().getHandler() != null) {
                getLauncher().getHandler().removeCallbacksAndMessages(updatePackageName.intern());
            }
            // The loop removes every copy, since remove(Object) takes only the first.
            while (ActivityUtil.getUpdatePackageList().contains(updatePackageName)) {
                ActivityUtil.getUpdatePackageList().remove(updatePackageName);
            }
        } else {
            Logger.ii("do nothing");
        }
        setIconTitleAndRecentsView(updatePackageName);
    }

    /**
     * Runs when the timer fires. A package still listed means the end broadcast never arrived: it
     * is dropped and the titles refresh. A package already removed is left alone.
     */
    private void clearUpdatePackageAndRefresh(String updatePackageName) {
        if (ActivityUtil.getUpdatePackageList().contains(updatePackageName) == false) {
            return;
        }
        Logger.warn(TAG, "package update brodcast maybe wrong: " + updatePackageName);
        while (ActivityUtil.getUpdatePackageList().contains(updatePackageName)) {
            ActivityUtil.getUpdatePackageList().remove(updatePackageName);
        }
        setIconTitleAndRecentsView(updatePackageName);
    }

    /**
     * The worker variant of the timer: it clears the list the same way but refreshes no title.
     */
    static void clearUpdatePackage(String updatePackageName) {
        if (ActivityUtil.getUpdatePackageList().contains(updatePackageName) == false) {
            return;
        }
        Logger.warn(TAG, "package update brodcast maybe wrong: " + updatePackageName);
        while (ActivityUtil.getUpdatePackageList().contains(updatePackageName)) {
            ActivityUtil.getUpdatePackageList().remove(updatePackageName);
        }
    }

    private void setIconTitleAndRecentsView(String packageName) {
        if (getLauncher() != null && getLauncher().getWorkspace() != null) {
            getLauncher().getWorkspace().updateShortcutsTitle(packageName);
        }
    }

    /**
     * Runs once per date change. The home-gesture count is stored in secure settings only when
     * back gestures are under 30, and the in-memory count resets to 0 either way. With a count of
     * 0 nothing happens, not even the reset.
     */
    private void calculateGestureHomeTimes(Context context) {
        int currentHomeGestureTimes = GestureUtil.getHomeGestureTimes();
        if (currentHomeGestureTimes != 0 && context != null) {
            final int backTimesDefault = 0;
            int backTimes = Settings.Secure.getInt(context.getContentResolver(),
                    "back_gesture_times", backTimesDefault);
            final int thresholdOfBackTimes = 30;
            // For example, 12 back gestures store the count; 30 or more leave the stored value as
            // it was. The reset below follows in both cases.
            if (backTimes < thresholdOfBackTimes) {
                Settings.Secure.putInt(context.getContentResolver(),
                        "home_gesture_times", GestureUtil.getHomeGestureTimes());
            }
            Logger
                    .info(TAG + " calculateGestureHomeTimes backTimes:" + backTimes +
                            " HomeGestureTimes :" + GestureUtil.getHomeGestureTimes());
            GestureUtil.setHomeGestureTimes(0);
        }
    }

    /**
     * If the new user is a clone profile, a clone recorded earlier is removed first (its apps
     * leave the model), and then the new id is recorded. -10101 is the value the removal sets when
     * no clone is recorded. The work user is refreshed in any case unless the user manager is
     * missing.
     */
    private void handerUserAddAction(Intent intent) {
        int newUserIdentifier = IntentUtils
                .getIntentIntExtra(intent, "android.intent.extra.user_handle", -10101);

        UserManager userManager = mApp.getSystemService(UserManager.class);
        // Without the user manager nothing changes, not even the work user.
        if (userManager == null) {
            Logger.warn(TAG + "handerUserAddAction, userManager is null.");
            return;
        }

        UserInfoEx userInfo = UserManagerEx.getUserInfoEx(userManager, newUserIdentifier);
        if (userInfo != null && userInfo.isClonedProfile()) {
            if (LauncherApplication.getCloneUid() != -10101) {
                Logger.warn(TAG, "handerUserAddAction() Clone user has added, remove it first.");
                handerUserRemovedAction();
            }
            LauncherApplication.setCloneUid(newUserIdentifier);
            Logger.info(TAG + "handerUserAddAction, mCloneUid =" + newUserIdentifier);
        }
        updateWorkUser(false);
    }

    /**
     * Every clone app in the all-apps list goes through onPackageRemoved, and then the recorded
     * clone id resets to -10101. This runs for any USER_REMOVED, whichever user it names.
     */
    private void handerUserRemovedAction() {
        Iterator<ShortcutInfo> itr = mAllIdleAppsList.getAllAppData().iterator();
        while (itr.hasNext()) {
            ShortcutInfo shortcuInfo = itr.next();
            ComponentName shortComponentName;
            if (shortcuInfo.isCloneApp && (shortComponentName = shortcuInfo.componentName) != null) {
                UserAppPackage userApp = new UserAppPackage(shortComponentName.getPackageName(), shortcuInfo.getUser());
                onPackageRemoved(userApp);
            }
        }
        LauncherApplication.setCloneUid(-10101);
        Logger.info(TAG + " handerUserRemovedAction, mCloneUid =" + -10101);
    }

    /**
     * Null when no activity was given or when it has been collected.
     */
    public Callbacks getCallback() {
        return (null != mCallbacks) ? mCallbacks.get() : null;
    }

    /**
     * The work user is always stored. Only on launcher type 4 does the process end: when a work
     * user appears during an add, or disappears during a delete.
     */
    private void updateWorkUser(boolean isDeleteWorkUser) {
        final UserHandleCompat newUser = DrawerUtils.getManagedUser(mContext);
        boolean killWorkTag = false;
        if (ModelWriter.getLauncherType() == 4) {
            if (isDeleteWorkUser) {
                // For a delete, the kill happens only when a work user was known and no managed
                // user exists now.
                killWorkTag = DrawerUtils.getWorkUser() != null && newUser == null;
            } else {
                // For an add, the kill happens only when a managed user exists now and none was
                // known.
                killWorkTag = newUser != null && DrawerUtils.getWorkUser() == null;
            }

        }
        DrawerUtils.setWorkUser(newUser);
        if (killWorkTag) {
            Logger.warn(TAG, " updateWorkUser, kill process.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * function of package changed.
     */
    public void onPackageChanged(UserAppPackage userAppPackage) {
        // Ignores incomplete input and packages the download flow reports as still installing. For
        // the own user, a package that is no longer enabled has its widgets removed at once. Then
        // the package's pinned shortcuts are refreshed, with their activity icons dropped from the
        // cache, and an operation-2 task updates its items.
        if (userAppPackage == null || TextUtils.isEmpty(userAppPackage.getPackageName()) || userAppPackage.getUser() == null) {
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "onPackageChanged userAppPackage:%s", userAppPackage));
        IntelligentManager.updatePackageInstalledFlag(userAppPackage.getPackageName());
        // While the download flow reports the package as installing, the change is not handled
        // here.
        if (DownloadCutManager.getInstance()
                .isDownloadPackageInstalling(userAppPackage.getPackageName(), userAppPackage.getUser())) {
            Logger.info(TAG, String.format(Locale.ROOT, "%s is waiting to install in appmarket list!", userAppPackage));
            return;
        }
        // The enabled check applies only to the launcher's own user.
        if (userAppPackage.getUser().equals(UserHandleCompat.myUserHandle()) && !mLauncherApps
                .isPackageEnabledForProfile(userAppPackage.getPackageName(), userAppPackage.getUser())) {
            Callbacks callbacks = getCallback();
            if (callbacks != null) {
                callbacks.removeAppWidgetFromWorkspace(getAppWidget(), userAppPackage.getPackageName());
            }
        }
        // updateMap false: the deep-shortcut map is not replaced. removeIconCache true: the cached
        // activity icons are dropped.
        onShortcutsChanged(userAppPackage.getPackageName(), null, userAppPackage.getUser(), false, true);
        enqueueModelUpdateTask(
                new PackageUpdatedTask(2, userAppPackage.getUser(), new String[]{userAppPackage.getPackageName()}));
    }

    /**
     * function of package removed.
     */
    public void onPackageRemoved(UserAppPackage userAppPackage) {
        // For the own user, the widgets of a package on the hidden-icon list are removed at once.
        // Every valid removal then enqueues an operation-3 task and drops the package from the
        // do-mode list.
        if (userAppPackage == null || TextUtils.isEmpty(userAppPackage.getPackageName()) || userAppPackage.getUser() == null) {
            return;
        }
        Logger.info(TAG + " onPackageRemoved:" + userAppPackage);
        // The installed flag is cleared before any other check, so it is cleared even for a
        // package whose icon is hidden.
        IntelligentManager.updatePackageInstalledFlag(userAppPackage.getPackageName(), false);

        if (userAppPackage.getUser().equals(UserHandleCompat.myUserHandle())) {
            if (HiddenIconsManager.getInstance().isHiddenIcon(userAppPackage.getPackageName())) {
                Callbacks callbacks = getCallback();
                if (callbacks != null) {
                    callbacks.removeAppWidgetFromWorkspace(getAppWidget(), userAppPackage.getPackageName());
                }
            }
        }
        enqueueModelUpdateTask(
                new PackageUpdatedTask(3, userAppPackage.getUser(), new String[]{userAppPackage.getPackageName()}));
        com.huawei.android.launcher.Settings.updateDoModeNotShownApps(userAppPackage.getPackageName());
    }

    /**
     * function of package add.
     */
    public void onPackageAdded(UserAppPackage userAppPackage) {
        // Checks run in order: input, a pending install from the download flow, the cloud
        // placeholder in a folder (when enabled), and a live launcher. Only then is an operation-1
        // task enqueued. Without a launcher the addition is dropped, not queued.
        if (userAppPackage == null || TextUtils.isEmpty(userAppPackage.getPackageName()) || userAppPackage.getUser() == null) {
            return;
        }
        Logger.ii(TAG + "onPackageAdded:" + userAppPackage);
        IntelligentManager.updatePackageInstalledFlag(userAppPackage.getPackageName(), true);

        if (DownloadCutManager.getInstance()
                .isDownloadPackageInstalling(userAppPackage.getPackageName(), userAppPackage.getUser())) {
            Logger.ii(TAG + String.format(Locale.ROOT, "%s is waiting to install in appmarket list!", userAppPackage));
            return;
        }

        if (CLOUNDAPP_MOVE_ONOFF) {
            // Runs before the launcher check, so the placeholder moves to the desktop in the
            // database even when no activity exists.
            removeCloudAppIconInFolder(mContext, userAppPackage.getPackageName());
        }
        if (Launcher.getLauncher() == null) {
            Logger.warn(TAG, "Launcher is not created, don't handle add packages.");
            return;
        }
        enqueueModelUpdateTask(
                new PackageUpdatedTask(1, userAppPackage.getUser(), new String[]{userAppPackage.getPackageName()}));
    }

    /**
     * function of packages available.
     */
    public void onPackagesAvailable(String[] packageNames, final UserHandleCompat user, boolean replacing) {
        Logger.info(TAG + "onPackagesAvailable packageNames = " + Arrays.toString(packageNames)
                + " user = " + user + " replacing = " + replacing);
        Logger.info("Launcher.SDMount" + " SD mHasLoadWorkspace =  " + hasLoadWorkspace());
        // A null list is only logged.
        if (null == packageNames) {
            return;
        }
        int packageLength = packageNames.length;
        for (int i = 0; i < packageLength; i++) {
            Logger.ii(TAG + " ACTION_EXTERNAL_APPLICATIONS_AVAILABLE packages = " + packageNames[i]);
        }
        // until the workspace has loaded, keep the packages for checkSDInfor
        if (hasLoadWorkspace()) {
            // Operation 5 carries the packages that became available.
            enqueueModelUpdateTask(new PackageUpdatedTask(5, user, packageNames));
        } else {
            mHasSDInfo = true;
            // A copy, so later changes to the caller's array do not reach checkSdInfo. A second
            // call before loading replaces the first set, and the user passed in is not kept.
            mSDpackages = packageNames.clone();
        }
    }

    /**
     * Only logged; the model does not change.
     */
    public void onPackagesUnavailable(String[] packageNames, final UserHandleCompat user, boolean replacing) {
        Logger.ii(TAG + "onPackagesUnavailable packageNames = " + Arrays.toString(packageNames)
                + " user = " + user + " replacing = " + replacing);
        Logger.ii(TAG + " EXTERNAL_APPLICATIONS_UNAVAILABLE replacing = " + replacing);
    }

    public void onPackagesSuspended(String[] packageNames, final UserHandleCompat user) {
        // Suspension (operation 7) and unsuspension (operation 8 below) go straight to update
        // tasks.
        enqueueModelUpdateTask(new PackageUpdatedTask(7, user, packageNames));
    }

    public void onPackagesUnsuspended(String[] packageNames, final UserHandleCompat user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(8, user, packageNames));
    }

    /**
     * Called by the shortcut service. The package's entry in the shortcut map is replaced and
     * bound again, and the pinned items are updated; cached icons are kept.
     */
    public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandleCompat user) {
        onShortcutsChanged(packageName, shortcuts, user, true, false);
        Logger.info(TAG + " onShortcutsChanged packageName = " + packageName);
    }

    private void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts,
                                    UserHandleCompat user, boolean replaceFolderItem, boolean packageChanged) {
        // All-apps search is notified at once; the pinned-shortcut work goes to the worker.
        AllAppsProvider.notifyDataSetChanged();
        runOnWorkerThread(() -> updatePinnedShortcuts(packageName, shortcuts, user, replaceFolderItem, packageChanged));
    }

    /**
     * Worker only. The pinned deep shortcuts of the package on the home screen take the new
     * details; those no longer pinned or gone are deleted. With updateMap, the model's map of
     * the package's shortcuts is replaced and bound too.
     */
    private void updatePinnedShortcuts(String packageName, List<ShortcutInfoCompat> shortcuts,
            UserHandleCompat user, boolean updateMap, boolean removeIconCache) {
        // Groups the pinned deep shortcuts on the home screen by shortcut id: type 7, this user,
        // with an id, and of the package (or of every package when packageName is null). Several
        // items can share one id.
        MultiHashMap<String, ShortcutInfo> pinned = new MultiHashMap<>();
        for (ItemInfo itemInfo : getItemsIdMap().values()) {
            if (itemInfo instanceof ShortcutInfo && itemInfo.getItemType() == 7 && user.equals(itemInfo.getUser())
                    && ((ShortcutInfo) itemInfo).getDeepShortcutId() != null
                    && (packageName == null || packageName.equals(itemInfo.getIntent().getPackage()))) {
                pinned.addToList(((ShortcutInfo) itemInfo).getDeepShortcutId(), (ShortcutInfo) itemInfo);
            }
        }
        List<ShortcutInfo> updated = new ArrayList<>();
        List<ShortcutInfo> deleted = new ArrayList<>();
        if (!pinned.isEmpty()) {
            // Full details are asked for every grouped id. Each answered id is taken out of the
            // map, so whatever remains afterwards is what the app no longer returns.
            for (ShortcutInfoCompat detail : mDeepShortcutManager.queryForFullDetails(packageName,
                    new ArrayList<>(pinned.keySet()), user)) {
                List<ShortcutInfo> items = pinned.remove(detail.getId());
                // A returned id that was already handled or never grouped is skipped.
                if (items == null) {
                    continue;
                }
                // Still known but no longer pinned: every item with that id is deleted.
                if (!detail.isPinned()) {
                    deleted.addAll(items);
                    continue;
                }
                for (ShortcutInfo item : items) {
                    item.applyFromDeepShortcutInfo(detail);
                    // With removeIconCache, the activity's entry leaves the icon cache before the
                    // shortcut icon is made.
                    if (removeIconCache && detail.getActivity() != null) {
                        mIconCache.remove(detail.getActivity(), detail.getUserHandle());
                    }
                    item.setIcon(LauncherIcons.createShortcutIcon(detail, mContext));
                    updated.add(item);
                }
            }
        }
        // what the app no longer returns is gone
        for (Map.Entry<String, ? extends List<ShortcutInfo>> entry : pinned.entrySet()) {
            deleted.addAll(entry.getValue());
        }
        // Binding is posted to the main thread (only when something changed); the database delete
        // follows on this thread.
        bindUpdatedShortcuts(updated, deleted, user);
        if (!deleted.isEmpty()) {
            ModelWriter.deleteItemsFromDatabase(mContext, deleted);
        }
        // With updateMap and a null list, the map is left alone.
        if (updateMap && shortcuts != null) {
            BG_DATA_MODEL.updateDeepShortcutMap(packageName, user, shortcuts);
            bindDeepShortcuts();
        }
    }

    @Override
    public void onDynamicIconChanged(UserAppPackage userAppPackage) {
        if (userAppPackage != null) {
            runOnWorkerThread(() -> updatePinnedShortcuts(userAppPackage.getPackageName(), null,
                    userAppPackage.getUser(), false, false));
        }
        Logger.info(TAG + " onDynamicIconChanged userAppPackage = " + userAppPackage);
    }

    @Override
    public void onIconRecovered(RemovableIconInfo icon) {
        onPackageAdded(new UserAppPackage(icon.getPackage(), UserHandleCompat.myUserHandle()));
    }

    @Override
    public void onIconRemoved(RemovableIconInfo icon) {
        enqueueModelUpdateTask(new PackageUpdatedTask(3, UserHandleCompat.myUserHandle(),
                new String[]{icon.getPackage()}));
    }

    /**
     * Cancels any drag, stops the current loader and reloads.
     */
    public void forceReload() {
        // The reference is read once, so the null check and the use see the same object even if
        // initialize replaces it meanwhile.
        final SoftReference<Callbacks> cb = mCallbacks;
        if (cb != null) {
            Callbacks callbacks = cb.get();
            if (callbacks != null) {
                callbacks.cancelDrag();
            }
        }

        synchronized (mLock) {
            // The stop and the flag reset happen together under the lock, so the next loader loads
            // the deep shortcuts again.
            stopLoaderLocked();
            BG_DATA_MODEL.setDeepShortcutsLoaded(false);
        }
        // The load may not start now; see startLoaderFromBackground.
        startLoaderFromBackground();
    }

    /**
     * function of start loader from background.
     */
    public void startLoaderFromBackground() {
        // setLoadOnResume returning true means the activity will load by itself when it resumes.
        // Only a false return starts the load here, and then not as a launch. Without live
        // callbacks nothing starts.
        boolean runLoader = false;
        final SoftReference<Callbacks> oldCallbacks = mCallbacks;
        if (oldCallbacks != null) {
            Callbacks callbacks = oldCallbacks.get();
            if (callbacks != null) {
                if (!callbacks.setLoadOnResume()) {
                    runLoader = true;
                }
            }
        }
        if (runLoader) {
            startLoader(false);
        }
    }

    // If there is already a loader task running, tell it to stop.
    // returns true if isLaunching() was true on the old task
    private boolean stopLoaderLocked() {
        // Call with mLock held. The old task is told to stop, and its launching state is returned,
        // so a new loader still counts as a launch when it replaces one that was launching.
        boolean isLaunching = false;
        LoaderTask oldTask = mLoaderTask;
        if (oldTask != null) {
            isLaunching = oldTask.isLaunching();
            oldTask.stopLocked();
        }
        return isLaunching;
    }

    public void startLoader() {
        startLoader(true);
    }

    /**
     * Under mLock the activity is made ready first: orientation lock on phones, resume callbacks
     * cleared, folder closed, edit mode left. If the callbacks are still alive, the old task is
     * stopped and a new LoaderTask is posted to the worker. Without live callbacks no loader is
     * posted, but the activity is still made ready.
     */
    public void startLoader(boolean isLaunching) {
        synchronized (mLock) {
            Launcher launcher = getLauncher();

            // The orientation is locked on non-tablets only.
            if (!RoPropConstant.IS_TABLET && launcher != null) {
                launcher.lockScreenOrientation(TAG + ".startLoader");
            }
            Logger.info(TAG + "startLoader isLaunching=" + isLaunching);

            if (launcher != null) {
                launcher.clearResumeCallbacks();
                launcher.closeFolder();

                if (launcher.isInEditMode()) {
                    launcher.exitEditMode();
                }

            }
            Logger.info(TAG + "mCallbacks != null : "
                    + (null != this.mCallbacks && null != this.mCallbacks.get()));
            if (null != this.mCallbacks && null != this.mCallbacks.get()) {
                // Keep track of whether this was an explicit call to force the workspace to
                // be loaded.
                boolean forceLoadAppsToLoadWorkspace = stopLoaderLocked() || isLaunching;

                CellNumCalculator cells = CellNumCalculator.getInstance(mContext);
                // The current grid cell counts reach ModelWriter before the loader task is built.
                ModelWriter.updateWorkspaceLayoutCells(cells.getCellNumX(), cells.getCellNumY());
                mLoaderTask =
                        new LoaderTask(this, (LauncherApplication) mApp, forceLoadAppsToLoadWorkspace,
                                BG_DATA_MODEL, mCallbacks.get());
                Logger.info(TAG + "bind workspace with loading data");
                // Raises the worker's priority for the load.
                WORKER_THREAD.setPriority(Thread.MAX_PRIORITY);
                // Unlock-time shortcut and widget loads still pending are removed from the worker
                // before the new task is posted.
                clearShortcutAndWidgetRunnable();
                // post returns false when the worker's looper has quit; the failure is only
                // logged.
                if (!WORKER.post(mLoaderTask)) {
                    Logger.warn(TAG + "post mLoaderTask fail,isAlive = "
                            + WORKER_THREAD.isAlive() + " Looper = " + WORKER_THREAD.getLooper());
                }
            }
        }
    }

    public static boolean getLoadWidgetOnResume() {
        return sLoadWidgetOnResume;
    }

    /**
     * Logged on each set; read by loadWidgetsAfterUserUnlockIfNeeded and set by callers outside
     * this class.
     */
    public static void setLoadWidgetOnResume(boolean loadWidget) {
        Logger.info(TAG + " setLoadWidgetOnResume, sLoadWidgetOnResume:" + loadWidget);
        sLoadWidgetOnResume = loadWidget;
    }

    public void stopLoader() {
        synchronized (mLock) {
            // Stops the current task, if any, without replacing it or starting another.
            if (mLoaderTask != null) {
                mLoaderTask.stopLocked();
            }
        }
    }

    /**
     * Replays the packages onPackagesAvailable kept, as an operation-5 task for the own user. The
     * flag drops afterwards, so each kept set is replayed once.
     */
    public void checkSdInfo() {
        Logger.info("Launcher.SDcheckSDInfor mHasSDInfo = " + mHasSDInfo);
        if (mHasSDInfo && null != mSDpackages) {
            enqueueModelUpdateTask(
                    new PackageUpdatedTask(5, UserHandleCompat.myUserHandle(), mSDpackages));
            mHasSDInfo = false;
        }
    }

    /**
     * to update deepshortcut map.
     */
    public void bindDeepShortcuts() {
        // The map is copied on the calling thread, so the main thread binds a snapshot that the
        // worker can go on changing.
        MultiHashMap<ComponentKey, ShortcutInfoCompat> copy = getBgDeepShortcutMap().copy();
        Runnable r = () -> bindDeepShortcutMap(copy);
        // From the worker this is posted to the main thread; from any other thread it binds at
        // once.
        runOnMainThread(r);
    }

    private void bindDeepShortcutMap(MultiHashMap<ComponentKey, ShortcutInfoCompat> deepShortcutMapCopy) {
        Callbacks callbacks = getCallback();
        if (callbacks != null) {
            callbacks.bindDeepShortcutMap(deepShortcutMapCopy);
        }
    }

    /**
     * Package tasks wait while a smart layout is shown. Otherwise listeners see each package task
     * first. Then the task is given the app, the model, the all-apps list, the main handler and
     * BG_DATA_MODEL, and runs on the worker, at once when already there. A null task is only
     * logged.
     */
    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        if (task == null) {
            Logger.warn(TAG, " enqueueModelUpdateTask. Meet null task.");
            return;
        }
        // While a smart layout is shown, package changes wait until it is left.
        if (task instanceof PackageUpdatedTask && WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            mPendingWisdomLayoutTasks.add((PackageUpdatedTask) task);
            return;
        }
        if (task instanceof PackageUpdatedTask) {
            for (PackageUpdatedListener listener : mPackageUpdatedListeners) {
                listener.onPreHandleUpdatedTask((PackageUpdatedTask) task);
            }
        }
        Logger.warn(TAG, " enqueueModelUpdateTask. mAllIdleAppsList :" + mAllIdleAppsList.removed.size());
        // init must come before run, since it is how the task reaches the model and the handler.
        task.init(mApp, this, mAllIdleAppsList, sHandler, BG_DATA_MODEL);
        if (WORKER_THREAD.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            WORKER.post(task);
        }
    }

    public boolean isLoaderTaskRunning() {
        // The field is read once into a local, so the null check and the call see the same task.
        LoaderTask loaderTask = mLoaderTask;
        return loaderTask != null && loaderTask.isLoadingWorkspace();
    }

    /**
     * posts one main thread run per pending package update.
     */
    public void completePendingUpdate() {
        // Posts as many main-thread passes as updates are queued now. Each pass pops one update if
        // the conditions still hold when it runs. A pass that bails out (loader running, user
        // locked) leaves its update in the queue for a later call.
        final SoftReference<Callbacks> cb = mCallbacks;
        Callbacks callbacks = cb != null ? cb.get() : null;

        if (callbacks == null) {
            Logger.info(TAG
                    + "Nobody to tell about the new update. Launcher is probably reloading.");
            return;
        }

        Launcher launcher = getLauncher();
        // The count is fixed at the start; updates queued later wait for the next call.
        for (int i = 0, count = mPendingUpdate.size(); i < count; i++) {
            final Callbacks thisCallbacks = callbacks;
            Runnable r = () -> completePendingUpdateOnMain(thisCallbacks, launcher);
            sHandler.post(r);
        }
    }

    /**
     * udpate package ,only on mainthread.
     */
    private void completePendingUpdateOnMain(Callbacks callbacks, Launcher launcher) {
        final Callbacks currCallbacks = null != mCallbacks ? mCallbacks.get() : null;

        // A pass made for an earlier activity does nothing.
        if (callbacks != currCallbacks || currCallbacks == null) {
            return;
        } else if (isLoaderTaskRunning()
                || !TranslateLauncherDatabases
                .isCurrentUserUnlock((LauncherApplication) mApp)) {
            Logger
                    .info(TAG + "Launcher is probably reloading or current user is locked. "
                            + "Update later");
        } else {
            if (launcher != null) {
                DragController dragController = launcher.getDragController();
                // An ongoing drag is cancelled, with a toast, before the items change.
                if (dragController != null && dragController.isDragging()) {
                    LauncherApplication.showToast(launcher, R.string.cannot_drag_message_toast, Toast.LENGTH_LONG);
                    callbacks.cancelDrag();
                }
            }

            if (mPendingUpdate.size() > 0) {
                // Oldest first, unless completePendingAdded has moved the additions to the front.
                final PendingPackageUpdatedTask update = mPendingUpdate.pop();
                boolean startWorkspace = update.isSdApps();
                List<ShortcutInfo> allApp = update.getShortcutInfo();
                List<LauncherAppWidgetInfo> widgetInfo = update.getWidgetInfo();
                // Operations 1 and 5 bind widgets and then apps as additions; 2 and 6 bind
                // updates, through the icon-number path when the task asks for it; 3 and 4 remove
                // widgets and then apps. For additions and removals, SD-card handling needs both
                // the task's flag and the device property.
                switch (update.getOperation()) {
                    case 1:
                    case 5:
                        if (widgetInfo.size() > 0) {
                            callbacks.bindWorkspaceWidgets(widgetInfo);
                        }
                        startWorkspace = startWorkspace && RoPropConstant.IS_SUPPORT_INSTALL_IN_SD;
                        callbacks.bindAppsAdded(allApp, startWorkspace);
                        break;
                    case 2:
                    case 6:
                        if (update.isNeedUpdateIconNumber()) {
                            callbacks.customizeAppsUpdated(allApp);
                        } else {
                            callbacks.bindAppsAddedOrUpdated(allApp);
                        }
                        break;
                    case 3:
                    case 4:
                        if (widgetInfo.size() > 0) {
                            callbacks.removeAppWidgetFromWorkspace(widgetInfo);
                        }
                        startWorkspace = startWorkspace && RoPropConstant.IS_SUPPORT_INSTALL_IN_SD;
                        callbacks.bindAppsRemoved(allApp, startWorkspace, 0);
                        break;
                    default:
                        Logger.info(TAG + "No op need to be exceuted");
                        break;
                }
            }
        }
    }

    /**
     * Removes a posted runnable that has not started yet; one already running goes on. Both fields
     * are cleared.
     */
    private void clearShortcutAndWidgetRunnable() {
        if (mShortcutLoadRunnable != null) {
            Logger.info(TAG + " clear shortcut runnable");
            WORKER.removeCallbacks(mShortcutLoadRunnable);
            mShortcutLoadRunnable = null;
        }

        if (mWidgetLoadRunnable != null) {
            Logger.info(TAG + " clear widget runnable");
            WORKER.removeCallbacks(mWidgetLoadRunnable);
            mWidgetLoadRunnable = null;
        }
    }

    /**
     * When the clone user unlocks, deep shortcuts load again on the worker and the receiver is
     * marked for unregistering. The receiver object is made once; each call registers it again for
     * the given user.
     */
    private void registerCloneUserUnlock(UserHandle cloneUser) {
        if (mCloneUserUnLockReceiver == null) {
            mCloneUserUnLockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    mIsCloneAppNeedUnRegister = true;
                    LauncherModel.runOnWorkerThread(new ShortcutsLoadAfterUnlock(mApp));
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_UNLOCKED");
        ContextEx.registerReceiverAsUser(mContext, mCloneUserUnLockReceiver, cloneUser, filter, null, null);
    }

    /**
     * unregister clone user unlock.
     */
    private void unregisterCloneUserUnlock() {
        // Unregisters only when a receiver exists and the flag is set, as it is after the clone
        // unlock was received; the flag then drops, so a second call does nothing.
        if (mCloneUserUnLockReceiver != null && mIsCloneAppNeedUnRegister) {
            mContext.unregisterReceiver(mCloneUserUnLockReceiver);
        }
        mIsCloneAppNeedUnRegister = false;
    }

    private void bindUpdatedShortcuts(final List<ShortcutInfo> shortcuts, UserHandleCompat user) {
        bindUpdatedShortcuts(shortcuts, new ArrayList<>(), user);
    }

    /**
     * A main-thread bind is posted only when something changed. The callbacks captured now must
     * still be the current ones when it runs.
     */
    private void bindUpdatedShortcuts(final List<ShortcutInfo> added, final List<ShortcutInfo> updated, UserHandleCompat user) {
        if (!added.isEmpty() || !updated.isEmpty()) {
            final Callbacks callbacks = getCallback();
            sHandler.post(() -> bindShortcutsChangedOnMain(callbacks, added, updated, user));
        }
    }

    private void bindShortcutsChangedOnMain(Callbacks callbacks, final List<ShortcutInfo> added,
                                            final List<ShortcutInfo> updated, UserHandleCompat user) {
        Callbacks cb = getCallback();
        if (cb != null && callbacks == cb) {
            cb.bindShortcutsChanged(added, updated, user, false, false);
        }
    }

    /**
     * The own user, with no cursor, no indexes and no label cache.
     */
    public ShortcutInfo getShortcutInfo(Intent intent, Context context) {
        return getShortcutInfo(intent, UserHandleCompat.myUserHandle(), context, null, -1,
                -1, null);
    }

    /**
     * get shortcut info from info-interface.
     */
    @SuppressLint("PreferForInList")
    public ShortcutInfo getShortcutInfo(Intent intent, UserHandleCompat user, Context context, Cursor c,
                                        int iconIndex, int titleIndex, Map<Object, CharSequence> labelCache) {

        // Builds an app item (type 0) from an intent. It chooses the item class, finds the
        // launchable activity (resolving moved components), marks suspended or quiet-mode state,
        // and then sets the icon and title, each with fallbacks. Returns null without an intent or
        // a component, or when no activity is found (except for STK in factory mode).
        if (intent == null) {
            Logger.err(TAG, " getShortcutInfo intent is null");
            return null;
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Logger.warn(TAG + " while getShortcutInfo,componentName is null");
            return null;
        }

        ShortcutInfo info;
        // A stub of a low-frequency app becomes a DownloadCutInfo with download type 4 and its
        // package as the download id.
        if (LowFrequencyAppManager.getInstance().isStubApp(context, componentName.getPackageName())) {
            DownloadCutInfo downloadInfo = new DownloadCutInfo();
            info = downloadInfo;
            Logger.info(TAG + "getShortcutInfo: low frequency app, new DownloadCutInfo");
            if (intent.getComponent() != null) {
                downloadInfo.setDownloadAppId(intent.getComponent().getPackageName());
            }
            downloadInfo.setDownloadAppType(4);
        } else {
            info = new ShortcutInfo();
        }
        info.setUser(user);
        LauncherActivityInfoCompat lai;
        // Factory mode resolves the exact component with a launcher-category query and skips the
        // moved-component search.
        if (RoPropConstant.IS_FACTORY_MODE) {
            Intent factoryModeIntent = new Intent(intent.getAction(), null);
            factoryModeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            factoryModeIntent.setComponent(componentName);
            lai = mLauncherApps.resolveActivity(factoryModeIntent, user);
        } else {
            // a twin stored the old way (class ending "_cloneapp") of a listed twin app is its app's
            // activity and keeps its stored component
            boolean isOldTwin = CloneAppManager.getInstance().isCloneAppByCmp(componentName)
                    && CloneAppManager.getInstance().isCloneApp(componentName.getPackageName());
            lai = getLauncherAppInfo(isOldTwin ? CloneAppManager.replaceRealClassInComponent(componentName)
                    : componentName, user, info);
            if (lai == null) {
                Logger.warn(TAG + " while getShortcutInfo is not exist, with componentName:"
                        + componentName);
                return null;
            } else if (!isOldTwin) {
                componentName = lai.getComponentName();
                intent.setComponent(componentName);
            }
        }

        // Check for disabled state of the activity.
        if (lai != null && PackageManagerHelper.isAppSuspended(lai.getApplicationInfo())) {
            // Flag 4 marks a suspended app; the quiet-mode flag 8 below is or-ed in, so both can
            // be set.
            info.setShortcutDisabled(4);
        }
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);

        if (userManager.isQuietModeEnabled(user)) {
            info.setShortcutDisabled(info.getShortcutDisabled() | 8);
        }
        if (lai == null && !"com.android.stk".equalsIgnoreCase(componentName.getPackageName())) {
            return null;
        }

        // Icons are tried in order: the icon cache, then the cursor's stored blob, then the user's
        // default icon, which marks the item as using a fallback.
        Bitmap icon = mIconCache.getIcon(componentName, lai, labelCache);

        if (icon == null && c != null) {
            icon = getIconFromCursor(c, iconIndex, context, info);
        }

        if (icon == null) {
            icon = mIconCache.getDefaultIcon(user);
            info.usingFallbackIcon = true;
        }
        info.setIcon(icon);

        if (lai != null) {
            ComponentName key = lai.getComponentName();
            // The label cache, keyed by component, saves one label lookup per item during a load;
            // a miss fills it.
            if (labelCache != null && labelCache.containsKey(key)) {
                info.setTitle(labelCache.get(key));
                if (TextUtils.isEmpty(info.getTitle())) {
                    Logger.info(TAG,
                            " info.title is empty, use labelCache but still empty, key:"
                                    + key);
                }
            } else {
                info.setTitle(lai.getLabel());
                if (TextUtils.isEmpty(info.getTitle())) {
                    Logger.info(TAG, " info.title is empty, info: " + info + " lai: " + lai);
                }
                if (labelCache != null) {
                    Logger.info(TAG, " key: " + key + " info: " + info.toString());
                    labelCache.put(key, info.getTitle());
                }
            }
        }

        // Failsafe
        if (info.getTitle() == null) {
            if (c != null) {
                info.setTitle(c.getString(titleIndex));
                if (TextUtils.isEmpty(info.getTitle())) {
                    Logger.info(TAG,
                            " info.title is empty, use c.getString but still empty, componentName:"
                                    + componentName);
                }
            }
        }

        // The last resort for a title is the activity's class name.
        if (info.getTitle() == null && lai != null) {
            info.setTitle(lai.getComponentName().getClassName());
            Logger.info(TAG, " info.title is empty, use className:" + info.toString());
            if (TextUtils.isEmpty(info.getTitle())) {
                Logger.info(TAG, " info.title is empty, info: " + info.toString() + " lai: " + lai);
            }
        }

        // Applied last, so it can override the title and icon set above.
        mIconCache.changeStkNameAndIcon(mApp, componentName, info, lai, labelCache, user);

        // The type is set last, whichever item class was made.
        info.setItemType(0);
        return info;
    }

    /**
     * Finds the activity for a stored component in steps. First, an exact match in the package.
     * Before the workspace has loaded, the package's only activity when it is not a preset desktop
     * app. Then a component from the package-change translation table. Before loading, and for a
     * package with no activities, an OTA replacement (exact, or the new package's only activity).
     * Every match except the exact one sets the item's intent-changed flag. Null when every step
     * fails.
     */
    private LauncherActivityInfoCompat getLauncherAppInfo(
            ComponentName componentName, UserHandleCompat user,
            ShortcutInfo info) {
        if (componentName == null) {
            return null;
        }
        List<LauncherActivityInfoCompat> list = mLauncherApps.getActivityList(componentName.getPackageName(), user);
        //judge launcher app is exist ,return its;
        int listSize = list.size();
        for (int j = 0; j < listSize; j++) {
            if (componentName.equals(list.get(j).getComponentName())) {
                return list.get(j);
            }
        }
        // while not load workspace,judge componentName is or not changed,return new;
        if (!hasLoadWorkspace() && list.size() == 1 && list.get(0) != null &&
                !BG_DATA_MODEL.getPresetDeskApps().contains(list.get(0).getComponentName()
                        + "@"
                        + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user))) {
            LauncherActivityInfoCompat launcherActivityInfoCompat = list.get(0);
            //if this component has changed , we regard it as the replace app
            Logger.warn("LauncherModel  componentName: " + componentName + " under user: " + user
                    + " is changed to componentName: " + launcherActivityInfoCompat.getComponentName());
            info.setIsIntentChanged(true);
            return launcherActivityInfoCompat;
        }

        //judge componentName is  or not changed,return new;
        ComponentName newComponentName = PackageChangedUtil.getInstance(mContext).componentNameTranslate(componentName);
        if (newComponentName != null) {
            List<LauncherActivityInfoCompat> newComponentList = mLauncherApps
                    .getActivityList(newComponentName.getPackageName(), user);
            int newComponentListSize = newComponentList.size();
            for (int j = 0; j < newComponentListSize; j++) {
                if (newComponentName.equals(newComponentList.get(j).getComponentName())) {
                    LauncherActivityInfoCompat launcherActivityInfoCompat = newComponentList.get(j);
                    info.setIsIntentChanged(true);
                    Logger.warn("LauncherModel  componentName: " + componentName + " under user: " + user
                            + " is changed to componentName: " + launcherActivityInfoCompat.getComponentName());
                    return launcherActivityInfoCompat;
                }
            }
        }
        //confirm the ComponentChangeOta is or not ready
        ComponentChangeOta componentChangeOta = ComponentChangeOta.getInstance(LauncherApplication.getActiveInstance());
        // Only for a package that has no activities at all and is listed in the OTA change table.
        if (!hasLoadWorkspace() && list.size() == 0
                && componentChangeOta.isInComponentChanged(componentName)) {

            ComponentName replaceComponentName = componentChangeOta.getNewComponent(componentName);
            // A listed component without a replacement ends the search.
            if (replaceComponentName == null) {
                return null;
            }
            List<LauncherActivityInfoCompat> newComponentList = mLauncherApps
                    .getActivityList(replaceComponentName.getPackageName(), user);
            int newComponentListSize = newComponentList.size();
            for (int j = 0; j < newComponentListSize; j++) {
                if (replaceComponentName.equals(newComponentList.get(j).getComponentName()) &&
                        !BG_DATA_MODEL.getPresetDeskApps().contains(newComponentList.get(j).getComponentName()
                                + "@"
                                + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user))) {
                    LauncherActivityInfoCompat launcherActivityInfoCompat = newComponentList.get(j);
                    Logger.warn("LauncherModel  componentName: " + componentName + " under user: " + user
                            + " is changed to componentName: " + launcherActivityInfoCompat.getComponentName());
                    info.setIsIntentChanged(true);
                    return launcherActivityInfoCompat;
                }
            }

            //while the component changes,the componentName of list is 1,but not the replaceComponentName,return it.
            if (newComponentList.size() == 1 && newComponentList.get(0) != null &&
                    !BG_DATA_MODEL.getPresetDeskApps().contains(newComponentList.get(0).getComponentName()
                            + "@"
                            + UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user))) {
                LauncherActivityInfoCompat launcherActivityInfoCompat = newComponentList.get(0);
                //if this component has changed , we regard it as the replace app
                Logger.warn("LauncherModel  componentName: " + componentName + " under user: " + user
                        + " is changed to componentName: " + launcherActivityInfoCompat.getComponentName());
                info.setIsIntentChanged(true);
                return launcherActivityInfoCompat;
            }
        }
        return null;
    }

    /**
     * get shortcut from db cursor.
     */
    public ShortcutInfo getShortcutInfo(Cursor c, UserHandleCompat user, Context context,
                                        int iconTypeIndex, int packageColumnIndex, int ressourceColumnIndex, int intentIconIndex, int titleIndex,
                                        int itemType, Intent intent, Map<Object, CharSequence> labelCache) {
        // Builds an item from a favorites row and its parsed intent. Unlike the intent version,
        // the title comes from the row and the icon follows the row's icon type. Launcher-defined
        // shortcuts are answered by LauncherShortcutManager and returned at once, or null on
        // failure.
        if (c == null || user == null || context == null || intent == null) {
            Logger.warn(TAG, "getShortcutInfo input param is null.");
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        ItemInfo itemInfo = info;
        itemInfo.setUser(user);
        Bitmap icon = null;
        boolean customIcon = false;
        itemInfo.setItemType(itemType);

        if (LauncherShortcutManager.isLauncherShortcut(intent)) {
            if (!LauncherShortcutManager
                    .getLauncherShortcutInfo(intent, info, itemType, context, mIconCache, user)) {
                return null;
            } else {
                return info;
            }
        }

        ComponentName componentName = intent.getComponent();
        final Intent queryIntent = new Intent(intent.getAction(), null);
        queryIntent.setComponent(componentName);
        // "1" under "translatetitle", or the clone title key, makes the activity's label replace
        // the stored title.
        boolean isTranslatTitle =
                "1".equals(IntentUtils.getIntentStringExtra(intent, "translatetitle", ""));
        boolean isCloneAppTitle =
                "clone_app_title".equals(IntentUtils.getIntentStringExtra(intent, "clone_app_title_key", ""));
        LauncherActivityInfoCompat lai;
        // In safe mode, or for a translated title with a component, the component-change search is
        // used. Otherwise the activity is resolved directly, after a translated component is
        // swapped in when the table knows one.
        if (SafeModeManager.isSafeMode(mContext)) {
            lai = getLauncherAppInfo(componentName, user, info);
        } else if (isTranslatTitle && componentName != null) {
            lai = getLauncherAppInfo(componentName, user, info);
        } else {
            ComponentName newAppComponent =
                    PackageChangedUtil.getInstance(mContext).componentNameTranslate(componentName);
            if (newAppComponent != null) {
                //replace componentName
                queryIntent.setComponent(newAppComponent);
                itemInfo.setIsIntentChanged(true);
            }

            lai = mLauncherApps.resolveActivity(queryIntent, user);
        }
        if (lai == null) {
            Logger.warn(TAG + "while getShortcutInfo is not exist, with componentName:" + componentName);
            return null;
        }

        // The intent changes only when a different component was chosen.
        if (itemInfo.isIntentChanged()) {
            componentName = lai.getComponentName();
            intent.setComponent(componentName);
            queryIntent.setComponent(componentName);
        }
        // Check for disabled state of the activity.
        if (PackageManagerHelper.isAppSuspended(lai.getApplicationInfo())) {
            info.setShortcutDisabled(4);
        }
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        if (userManager.isQuietModeEnabled(user)) {
            info.setShortcutDisabled(info.getShortcutDisabled() | 8);
        }
        // The row's title comes first; a custom-title item takes the label, cached or looked up,
        // in its place.
        info.setTitle(c.getString(titleIndex));
        final boolean shouldSetAsCustomTitle = isTranslatTitle || isCloneAppTitle;
        if (componentName != null && shouldSetAsCustomTitle) {
            if (labelCache != null && labelCache.containsKey(componentName)) {
                info.setTitle(labelCache.get(componentName));
            } else {
                info.setTitle(lai.getLabel());
                if (labelCache != null) {
                    Logger.info(TAG, " componentName: " + componentName + " info: " + info.toString());
                    labelCache.put(componentName, info.getTitle());
                }
            }
        }

        mIconCache.changeStkNameAndIcon(mApp, componentName, info, lai, labelCache, user);

        Bitmap decoded;
        // Icon type 0 is a resource in a package; 1 is a bitmap in the row, or the app icon for a
        // clone title; 2 and 3 take the app's icon from the cache; anything else takes the default
        // icon.
        switch (c.getInt(iconTypeIndex)) {
            case 0:
                // icon given as a package resource
                String packageName = c.getString(packageColumnIndex);
                String resourceName = c.getString(ressourceColumnIndex);
                PackageManager packageManager = context.getPackageManager();
                info.mIsCustomIcon = false;
                decoded = null;
                if (packageName != null && resourceName != null) {
                    try {
                        // the resource
                        Resources res = packageManager.getResourcesForApplication(packageName);
                        if (res != null) {
                            int id = res.getIdentifier(resourceName, null, null);
                            // A settings item uses the application icon of the package named in
                            // the row, checked with the settings rule. The launcher's drawer entry
                            // uses its activity icon. Any other item uses the named resource.
                            if (isSettings(c)) {
                                final boolean isSettings = true;
                                Bitmap checkIcon = PackageManagerHelper.getPackageInfo(packageManager, packageName, 0)
                                        .map(packageInfo -> loadPackageIcon(packageManager, packageInfo))
                                        .map(d -> checkSettingsIcon(isSettings, d)).orElse(null);
                                if (checkIcon != null) {
                                    decoded = Utilities.createIconBitmap(
                                            new FastBitmapDrawable(checkIcon), context, isSettings ? 1 : 0);
                                }
                            } else if (componentName != null && componentName.getClassName()
                                    .equals("com.huawei.android.launcher.drawer.DrawerActivity")) {
                                final boolean isSettings = false;
                                // the launcher's own all-apps entry shows the icon its manifest gives it
                                Bitmap checkIcon;
                                try {
                                    checkIcon = GraphicUtil.drawableToBitmap(packageManager.getActivityIcon(componentName));
                                } catch (PackageManager.NameNotFoundException e) {
                                    checkIcon = null;
                                }
                                if (checkIcon != null) {
                                    decoded = Utilities.createIconBitmap(
                                            new FastBitmapDrawable(checkIcon), context, isSettings ? 1 : 0);
                                }
                            } else {
                                // An id of 0 means the resource name was not found; it is only
                                // logged, and the fallbacks apply.
                                if (id != 0) {
                                    Drawable tempDrawable = ((BaseIconCache) mIconCache).getFullResIcon(res, id);
                                    decoded = Utilities.checkIcon(GraphicUtil.drawableToBitmap(tempDrawable),
                                            isSettings(c));
                                    if (decoded != null) {
                                        decoded = Utilities
                                                .createIconBitmap(new FastBitmapDrawable(decoded), context, 1);
                                    }
                                } else {
                                    Logger.warn(
                                            TAG + "getShortcutInfo get icon failed for package: "
                                                    + packageName + ", id: " + id);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.warn(
                                TAG + "getShortcutInfo get icon for package: " + packageName
                                        + " failed.");
                        decoded = null;
                    }
                }
                // The resource reference is stored even when decoding failed.
                info.setIconResource(new Intent.ShortcutIconResource());
                info.getIconResource().packageName = packageName;
                info.getIconResource().resourceName = resourceName;
                icon = decoded;

                // Failsafe: the icon could not be found from the stored resource
                if (icon == null) {
                    // A translated-title item falls back to the cached app icon; others fall back
                    // to the row's bitmap.
                    if (componentName != null && isTranslatTitle) {
                        icon = mIconCache.getIcon(componentName, lai, labelCache);
                    } else {
                        icon = getIconFromCursor(c, intentIconIndex, context, info);
                    }
                }
                if (icon == null) {
                    icon = mIconCache.getDefaultIcon(user);
                    info.usingFallbackIcon = true;
                }
                // Clears any source bitmap the cursor fallback may have set.
                info.setSrcIcon(null);
                break;
            case 1:
                // A clone-title item takes the app's icon from the cache; others decode the row's
                // bitmap.
                if (componentName != null && isCloneAppTitle) {
                    icon = mIconCache.getIcon(componentName, lai, labelCache);

                    if (icon == null) {
                        icon = null;
                    }
                } else {
                    icon = getIconFromCursor(c, intentIconIndex, context, info);
                }
                if (icon == null) {
                    icon = mIconCache.getDefaultIcon(user);
                    customIcon = false;
                    info.usingFallbackIcon = true;
                } else {
                    // customIcon is true only when a real bitmap was found.
                    customIcon = true;
                }
                break;
            case 2:
            case 3:
                icon = mIconCache.getIcon(componentName, lai, labelCache);
                if (icon == null) {
                    icon = mIconCache.getDefaultIcon(user);
                }
                customIcon = false;
                info.usingFallbackIcon = true;
                break;
            default:
                icon = mIconCache.getDefaultIcon(user);
                customIcon = false;
                info.usingFallbackIcon = true;
                break;
        }
        // Set last, once the icon type decided it.
        info.mIsCustomIcon = customIcon;
        info.setIcon(icon);

        return info;
    }

    static private Drawable loadPackageIcon(PackageManager packageManager, PackageInfo p) {
        return p.applicationInfo.loadIcon(packageManager);
    }

    static private Bitmap checkSettingsIcon(boolean isSettings, Drawable d) {
        return Utilities.checkIcon(GraphicUtil.drawableToBitmap(d), isSettings);
    }

    /**
     * 从游标中还原图标的最后一步，此处需要注意的是：图标在数据库中是一个类型为blob的byr[]，需要特殊的处理方式进行获取图标
     */
    public static Bitmap getIconFromCursor(Cursor c, int iconIndex, Context context, ShortcutInfo info) {
        // The blob is decoded, kept as the item's source icon, checked with the settings rule
        // (from the row's intent), and drawn again at launcher icon size for the item's type. Null
        // arguments, or any failure in these steps, give null.
        if (c == null || context == null || info == null) {
            Logger.info(TAG + " getIconFromCursor parameters is null");
            return null;
        }
        byte[] iconBlob = c.getBlob(iconIndex);
        Bitmap icon = null;
        try {
            // iconBlob is null has exception
            icon = BitmapFactory.decodeByteArray(iconBlob, 0, iconBlob.length);
            info.setSrcIcon(icon);
            Bitmap checkIcon = Utilities.checkIcon(icon, isSettings(c));
            icon = Utilities.createIconBitmap(new FastBitmapDrawable(checkIcon), context, info.getItemType());
        } catch (Exception ex) {
            //do not print exception,save performance and memory
            Logger.info(TAG + " getIconFromCursor failed,return null.");
            icon = null;
        }
        return icon;
    }

    private static boolean isSettings(Cursor c) {
        if (c == null) {
            Logger.warn(TAG, "isSettings input param is null.");
            return false;
        }
        // The row's intent is parsed again; an unparsable URI counts as not settings.
        int intentIndex = c.getColumnIndex("intent");
        Intent intent = null;
        final String uri = c.getString(intentIndex);
        try {
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Logger.err("LauncherModel parse uri exception when get the intent");
            return false;
        }

        if (intent != null) {
            return isSettings(intent);
        } else {
            return false;
        }

    }

    private static boolean isSettings(Intent intent) {
        // whether the item starts the settings app
        ComponentName component = intent.getComponent();
        if (component != null) {
            String pkgName = component.getPackageName();
            if (pkgName != null && "com.android.settings".equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get widget according mime type.
     */
    public List<WidgetMimeTypeHandlerData> resolveWidgetsForMimeType(
            Context context, String mimeType) {
        // Pairs each widget provider whose configure activity handles the mime type with that
        // activity. Providers are keyed by configure activity, so when two share one, the later
        // provider is paired. A null context gives an empty list.
        List<WidgetMimeTypeHandlerData> widgetsForMimeTypes = new ArrayList<>();

        if (context == null) {
            Logger.warn(TAG, "resolveWidgetsForMimeType input param is null.");
            return widgetsForMimeTypes;
        }
        PackageManager packageManager = context.getPackageManager();

        // The launcher's own action; the mime type becomes the intent's type.
        final Intent intent = new Intent("com.huawei.android.launcher.action.SUPPORTS_CLIPDATA_MIMETYPE");
        intent.setType(mimeType);

        // Map the specific configure activities to the current available widgets
        final List<AppWidgetProviderInfo> widgets =
                AppWidgetManager.getInstance(context).getInstalledProviders();
        HashMap<ComponentName, AppWidgetProviderInfo> configurationActivities =
                new HashMap<>();
        for (int i = 0, n = widgets.size(); i < n; ++i) {
            final AppWidgetProviderInfo widget = widgets.get(i);
            configurationActivities.put(widget.configure, widget);
        }

        // Generate a list of widgets that can handle this given mime type
        final List<ResolveInfo> activities = LauncherPackageManager
                .queryIntentActivities(intent, packageManager, PackageManager.GET_META_DATA);
        for (int i = 0, n = activities.size(); i < n; ++i) {
            final ActivityInfo info = activities.get(i).activityInfo;
            final ComponentName activityName = new ComponentName(info.packageName, info.name);
            if (configurationActivities.containsKey(activityName)) {
                widgetsForMimeTypes.add(new WidgetMimeTypeHandlerData(
                        activities.get(i), configurationActivities.get(activityName)));
            }
        }
        return widgetsForMimeTypes;
    }

    /**
     * Only a shortcut request (type 1) that is valid becomes an item. accept() comes last in the
     * condition, so a request is accepted only after the other checks pass.
     */
    private Optional<ShortcutInfo> infoFromPinItemRequest(Context context, PinItemRequestCompat request) {
        if (context == null || request == null || request.getRequestType() != 1
                || !request.isValid() || !request.accept()) {
            return Optional.empty();
        }
        ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat(request.getShortcutInfo());
        ShortcutInfo shortcutInfo = ShortcutInfo.createDeepShortcut(shortcutInfoCompat);
        shortcutInfo.setIcon(LauncherIcons.createShortcutIcon(shortcutInfoCompat, context, false));
        // Details are applied and bound again on the worker; the returned item already carries its
        // icon.
        updateAndBindShortcutInfo(shortcutInfo, shortcutInfoCompat);
        return Optional.of(shortcutInfo);
    }

    /**
     * info From ShortcutIntent.
     */
    public ShortcutInfo infoFromShortcutIntent(Context context, Intent data, Bitmap bitmap) {
        // Builds an install-shortcut item from the broadcast's extras: intent, name and icon. The
        // icon is a bitmap extra, else an icon resource, else the caller's bitmap, else the
        // default. Without an intent, a pin-item request in the same data is tried.
        if (context == null || data == null) {
            Logger.warn(TAG, "infoFromShortcutIntent input param is null.");
            return null;
        }
        Intent intent = (Intent) IntentUtils.getIntentParcelableExtra(data,
                "android.intent.extra.shortcut.INTENT", "android.content.Intent");

        Intent baseFinal = (Intent) IntentUtils.getIntentParcelableExtra(data,
                "android.intent.extra.INTENT", "android.content.Intent");
        String name = data.getStringExtra("android.intent.extra.shortcut.NAME");
        boolean customIcon = false;
        Bitmap icon = null;
        Intent.ShortcutIconResource iconResource = null;
        if (intent == null) {
            Optional<ShortcutInfo> infoOptional = infoFromPinItemRequest(context, PinItemRequestCompat.getPinItemRequest(data));
            if(infoOptional.isPresent()) {
                Logger.info(TAG + " add shortcut from PinItemRequest");
                return infoOptional.get();
            }
            Logger.err(TAG + "Can't construct ShorcutInfo with null intent");
            return null;
        }
        if (intent.getAction() == null) {
            // An intent with no action gets VIEW.
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            Logger.ii("do nothing");
        }

        if (baseFinal != null) {
            // The base intent travels inside the shortcut intent as a URI string.
            intent.putExtra("baseIntent", baseFinal.toUri(0));
        }

        // The default is -1. The item counts as a clone's when the sender's user is the recorded
        // clone user.
        int uid = data.getIntExtra("android.intent.extra.USER_ID", -1);
        boolean isCloneAppTitle = uid == LauncherApplication.getCloneUid();

        Bitmap bitmapTemp = (Bitmap) IntentUtils.getIntentParcelableExtra(data,
                "android.intent.extra.shortcut.ICON", "android.graphics.Bitmap");
        Bitmap tempIcon = null;

        if (bitmapTemp != null) {
            int w = Utilities.getBigIconSize();
            int h = Utilities.getBigIconSize();
            if (bitmapTemp.getWidth() == w && bitmapTemp.getHeight() == h) {
                bitmapTemp = IconBitmapUtils.zoomIfNeed(bitmapTemp, w - 1);
            }
            tempIcon = Utilities.createIconBitmap(new FastBitmapDrawable(bitmapTemp), context, 1);
            // Only a bitmap extra makes the icon custom; an icon resource does not.
            customIcon = true;
        } else {
            Parcelable extra =
                    IntentUtils
                            .getIntentParcelableExtra(data, Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                try {
                    Intent.ShortcutIconResource shortcutIconResource =
                            (Intent.ShortcutIconResource) extra;
                    iconResource = shortcutIconResource;
                    PackageManager packageManager = context.getPackageManager();
                    Resources resources =
                            packageManager.getResourcesForApplication(shortcutIconResource.packageName);
                    final int id =
                            resources.getIdentifier(shortcutIconResource.resourceName, null, null);
                    bitmapTemp = GraphicUtil.drawableToBitmap(((BaseIconCache) mIconCache).getFullResIcon(resources, id));
                    tempIcon = Utilities.createIconBitmap(new FastBitmapDrawable(bitmapTemp),
                            context, 1);
                } catch (Exception e) {
                    // A resource that fails to load leaves tempIcon null, so the caller's bitmap
                    // or the default is used.
                    Logger
                            .err(TAG + "Could not load shortcut icon: " + extra);
                }
            }
        }
        ShortcutInfo shortcutInfo = new ShortcutInfo();
        if (tempIcon == null) {
            if (bitmap == null) {
                bitmap = mIconCache.getDefaultIcon(shortcutInfo.getUser());
                shortcutInfo.usingFallbackIcon = true;
            }
            icon = bitmap;
        } else {
            icon = tempIcon;
        }
        shortcutInfo.setIcon(icon);
        if (customIcon) {
            shortcutInfo.setSrcIcon(bitmapTemp);
        }

        // Titles longer than 128 characters are cut to 128.
        if (name != null && name.length() > 128) {
            name = name.substring(0, 128);
        }
        shortcutInfo.setTitle(name);
        shortcutInfo.mIntent = intent;
        shortcutInfo.mIsCustomIcon = customIcon;
        shortcutInfo.setIconResource(iconResource);
        // The user comes from the broadcast; for a clone, the clone user replaces it below.
        shortcutInfo.setUser(UserHandleCompat.fromIntent(data));
        shortcutInfo.componentName = intent.getComponent();

        if (isCloneAppTitle) {
            shortcutInfo.isCloneApp = true;
            shortcutInfo.setUser(CloneAppManager
                    .getCloneUserCompat());
            // on the standard home a twin of an app is an app of the clone user (type 0), as
            // CloneAppManager.updateOldCloneAppData makes the twins stored the old way
            if (LauncherApplication.getLauncherPolicy().getLauncherType() == 1 && Utilities.isAppIcon(intent)) {
                shortcutInfo.setItemType(0);
            }
        }
        //judge Malicious Mark ,
        MaliciousAppHelper.addMaliciousMarkIfNeeded(shortcutInfo);
        return shortcutInfo;
    }

    /**
     * Returns the folder with the id, making and registering an empty one on a miss, so items met
     * before their folder's row find the same object.
     */
    public static FolderInfo findOrMakeFolder(Map<Long, FolderInfo> folders, long id) {
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            folderInfo = new FolderInfo();
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    /**
     * make folder.
     */
    public static FolderInfo findOrMakeFolder(Context context, Map<Long, FolderInfo> folders, long id, int itemType) {
        // The same, with a context and a type; an existing folder takes the given type when it
        // differs.
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            folderInfo = new FolderInfo(context, itemType);
            folders.put(id, folderInfo);
        } else {
            int oldItemType = folderInfo.getItemType();
            if (oldItemType != itemType) {
                folderInfo.setItemType(itemType);
            }
        }
        return folderInfo;
    }

    /**
     * find or make continuity folder.
     */
    public static FolderInfo findOrMakeContinuityFolder(Context context, Map<Long, FolderInfo> folders, long id,
                                                        int itemType) {
        // An existing continuity folder is reused; otherwise a new one is made and kept under its id, so
        // that the items loaded into it find it.
        FolderInfo folderInfo = folders.get(id);
        // A plain folder under the id is replaced in the map by a new continuity folder; the plain
        // folder's items are not carried over.
        if (!(folderInfo instanceof ContinuityFolderInfo)) {
            folderInfo = new ContinuityFolderInfo(context, itemType);
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    public static Map<Object, byte[]> getDbIconCache() {
        return BG_DATA_MODEL.getDbIconCache();
    }

    public static Map<Long, ItemInfo> getItemsIdMap() {
        return BG_DATA_MODEL.getItemsIdMap();
    }

    public static Map<ShortcutKey, PinCount> getBgPinnedShortcutCounts() {
        return BG_DATA_MODEL.getBgPinnedShortcutCounts();
    }

    public static Map<Long, CellLayout> getBgWorkspaceScreens() {
        return BG_DATA_MODEL.getBgWorkspaceScreens();
    }

    public static List<Long> getBgScreenOrder() {
        return BG_DATA_MODEL.getBgScreenOrder();
    }

    private static List<ItemInfo> getFutureDeepShortcut() {
        return BG_DATA_MODEL.getFutureDeepShortcut();
    }

    public static Set<String> getExtraShortcutIdSet() {
        return BG_DATA_MODEL.getExtraShortCutIds();
    }

    private static MultiHashMap<ComponentKey, ShortcutInfoCompat> getBgDeepShortcutMap() {
        return BG_DATA_MODEL.getBgDeepShortcutMap();
    }

    public boolean isLoadingWorkspace() {
        // Reads the task under the lock, so a concurrent startLoader cannot swap it between the
        // check and the call.
        synchronized (mLock) {
            if (mLoaderTask != null) {
                return mLoaderTask.isLoadingWorkspace();
            }
        }
        return false;
    }

    /**
     * The launcher activity the model binds, while it lives.
     */
    public Launcher getLauncher() {
        // Null when the callbacks are gone or are not a Launcher.
        if (mCallbacks != null) {
            Callbacks temp = mCallbacks.get();
            if (temp != null && temp instanceof Launcher) {
                return (Launcher) temp;
            }
        }
        return null;
    }

    /**
     * get list of all apps.
     */
    public AllIdleAppsList getAllIdleAppsList() {
        return mAllIdleAppsList;
    }

    /**
     * The app item of a task's activity; with onHomeScreen, an icon on the home screen or in
     * its folders is preferred to the all-apps entry.
     */
    public Optional<ShortcutInfo> getShortcutInfoForTaskHeader(ComponentName componentName, UserHandleCompat user,
            boolean onHomeScreen) {
        // Candidates are the home-screen items and folder contents first (when onHomeScreen), then
        // all apps. The first that matches the user and the component wins. Calendar apps also
        // match by package alone.
        if (componentName == null || user == null) {
            return Optional.empty();
        }
        List<ShortcutInfo> candidates = new ArrayList<>();
        if (onHomeScreen) {
            for (ItemInfo item : getWorkspaceItems()) {
                if (item instanceof ShortcutInfo) {
                    candidates.add((ShortcutInfo) item);
                } else if (item instanceof FolderInfo) {
                    candidates.addAll(((FolderInfo) item).getFolderShortcutList());
                }
            }
        }
        candidates.addAll(mAllIdleAppsList.getAllAppData());
        for (ShortcutInfo info : candidates) {
            boolean isMatch = user.equals(info.getUser()) && info.getIntent() != null && (
                    PackageManagerHelper
                            .isSameComponentName(componentName, info.getIntent().getComponent())
                            || isCalendarForTaskHeader(componentName, info));
            if (isMatch) {
                return Optional.of(info);
            }
        }
        return Optional.empty();
    }

    private boolean isCalendarForTaskHeader(ComponentName componentName, ShortcutInfo info) {
        if (componentName == null) {
            return false;
        }
        // For example, a task of one calendar package's activity X matches an item whose component
        // is activity Y of the same calendar package.
        return info != null && info.getIntent() != null && info.getIntent().getComponent() != null && (
                "com.android.calendar".equals(componentName.getPackageName())
                        || "com.huawei.calendar".equals(componentName.getPackageName()))
                && componentName.getPackageName().equals(info.getIntent().getComponent().getPackageName());
    }

    public static List<ItemInfo> getWorkspaceItems() {
        return BG_DATA_MODEL.getWorkspaceItems();
    }

    public static List<LauncherAppWidgetInfo> getAppWidget() {
        return BG_DATA_MODEL.getAppWidgets();
    }

    /**
     * A null widget list counts as 0.
     */
    public static int getWidgetCount() {
        if (getAppWidget() == null) {
            return 0;
        } else {
            return getAppWidget().size();
        }
    }

    public static List<LauncherAppWidgetInfo> getWidgets() {
        return BG_DATA_MODEL.getWidgets();
    }

    /**
     * remove items from items id map.
     */
    public void itemsToRemove() {
        // Deletes each id in the model's to-remove list through one provider client, one row at a
        // time; a failing id is logged and the rest go on. Without a client the ids are only
        // logged.
        ContentResolver resolver = ((Application) mApp).getContentResolver();
        BgDataModel models = BG_DATA_MODEL;
        if (models.getItemsToRemove().size() > 0) {
            ContentProviderClient client = resolver
                    .acquireContentProviderClient(ModelWriter.getContentUri());
            int length = models.getItemsToRemove().size();
            for (int i = 0; i < length; i++) {
                Logger.info(TAG + "Removed id = " + ((BgDataModel) models).getItemsToRemove().get(i));
                if (client != null) {
                    try {
                        client.delete(ModelWriter.getContentUri(((BgDataModel) models).getItemsToRemove().get(i), false), null, null);
                    } catch (RemoteException e) {
                        Logger.err(TAG
                                + "Could not remove id = " + BG_DATA_MODEL.getItemsToRemove().get(i));
                    }
                }
            }
            if (client != null) {
                client.close();
            }
        }
    }

    public void runOnMainThread(Runnable r) {
        runOnMainThread(r, 0);
    }

    /**
     * From the worker, the runnable is posted to the main handler; from any other thread, it runs
     * at once on that thread.
     */
    private void runOnMainThread(Runnable r, int docState) {
        if (WORKER_THREAD.getThreadId() == android.os.Process.myTid()) {
            sHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * clear All items.
     */
    public void clearItems() {
        // Clears the shared model, the all-apps list, the pinned map and the package listeners.
        BG_DATA_MODEL.clear();
        mAllIdleAppsList.clear();
        mShortcutKeyToPinnedShortcuts.clear();
        mPackageUpdatedListeners.clear();
    }

    /**
     * Runs at once when already on the worker, so nested work keeps its order; from other threads
     * it is posted. Null is ignored.
     */
    public static void runOnWorkerThread(Runnable runnable) {
        if (runnable == null) {
            Logger.warn(TAG, "runOnWorkerThread, runnalbe is null");
            return;
        }
        if (WORKER_THREAD.getThreadId() == android.os.Process.myTid()) {
            runnable.run();
        } else {
            WORKER.post(runnable);
        }
    }

    public List<ShortcutInfo> getAllShortcutInfos() {
        return BG_DATA_MODEL.getAllShortcutInfos();
    }

    public LinkedList<PendingPackageUpdatedTask> getPendingUpdate() {
        return mPendingUpdate;
    }

    public static LauncherDeferredHandler getHandler() {
        return sHandler;
    }

    /**
     * Type-1 rows whose intent text contains the package name (SQL LIKE with % on both sides).
     */
    private List<ShortcutInfo> findCloudAppInfoInDB(Context context, String packageName) {
        List<ShortcutInfo> shortcutInfos = ShortcutInfo.copyFromContentValues(LauncherProvider.queryBaseOnPackageName(
                context, ModelWriter.getContentUriNoNotify(), null, "intent like ? and itemType = ?",
                new String[]{"%" + packageName + "%", "1"}, null));
        Logger.ii(TAG + "findCloudAppInfoInDB : found " + shortcutInfos.size()
                + " shortcutInfo for package[" + packageName + "] in db");
        return shortcutInfos;
    }

    /**
     * function of removeCloudAppIconInFolder.
     */
    @SuppressLint("PreferForInArrayList")
    private void removeCloudAppIconInFolder(Context context, String packageName) {
        // For each such row in a known folder: a folder not made from a cloud folder has the item
        // whose "packagname" extra equals the package moved to the desktop, and the search stops.
        // The first such folder ends the search whether or not an item matched. A folder made from
        // a cloud folder only loses that mark, and the search goes on.
        List<ShortcutInfo> shortcutInfos = findCloudAppInfoInDB(context, packageName);
        int shortcutInfosSize = shortcutInfos.size();
        for (int i = 0; i < shortcutInfosSize; i++) {
            Logger.info(TAG + "removeCloudAppIconInFolder info.id = " + shortcutInfos.get(i).getId()
                    + " , info.container = " + shortcutInfos.get(i).getContainer());
            FolderInfo folderInfo = findFolderById(shortcutInfos.get(i).getContainer());
            if (folderInfo == null) {
                continue;
            }
            if (folderInfo.getIsSetupFromClouldFolder() != true) {
                Logger.info(TAG + "moveCloudFolderAppToDeskTop packageName = " + packageName);
                for (ShortcutInfo info : folderInfo.getFolderShortcutList()) {
                    String appName =
                            IntentUtils.getIntentStringExtra(info.mIntent,
                                    "packagname", "");
                    Logger.info(TAG + "moveCloudFolderAppToDeskTop = name" + appName);
                    if (appName == null) {
                        continue;
                    }
                    if (appName.equals(packageName)) {
                        // Container -100 and type 0 put the item on the desktop as an app icon
                        // marked newly installed; it is saved before the folder drops it.
                        info.setContainer(-100L);
                        info.setItemType(0);
                        info.setIsNewInstalled(1);
                        ModelWriter.updateShortcutItemToDatabase(context, info);
                        folderInfo.remove(info);
                        mAllIdleAppsList
                                .updatePackage(context, new UserAppPackage(packageName,
                                        UserHandleCompat.myUserHandle()));
                        return;
                    }
                }
                return;
            } else {
                folderInfo.setIsSetupFromClouldFolder(false);
            }
        }
    }

    public synchronized List<ShortcutInfo> getAllAppData() {
        return mAllIdleAppsList.getAllAppData();
    }

    public static Looper getWorkerLooper() {
        return WORKER_THREAD.getLooper();
    }

    /**
     * The details are applied and the icon is made later, on the worker, inside the provider.
     */
    public void updateAndBindShortcutInfo(final ShortcutInfo si, final ShortcutInfoCompat info) {
        updateAndBindShortcutInfo(new Provider<ShortcutInfo>() {
            @Override
            public ShortcutInfo get() {
                si.applyFromDeepShortcutInfo(info);
                si.setIcon(LauncherIcons.createShortcutIcon(info, mApp));
                return si;
            }
        });
    }

    /**
     * update and bind shortcut info.
     */
    public void updateAndBindShortcutInfo(final Provider<ShortcutInfo> si) {
        runOnWorkerThread(() -> bindUpdatedProvidedShortcut(si));
    }

    /**
     * Calls the provider on the worker and binds the one item as an addition; an empty list stands
     * for the second list.
     */
    private void bindUpdatedProvidedShortcut(Provider<ShortcutInfo> si) {
        ShortcutInfo info = si.get();
        List<ShortcutInfo> allInfo = new ArrayList<ShortcutInfo>(16);
        allInfo.add(info);
        bindUpdatedShortcuts(allInfo, info.getUser());
    }

    /**
     * Runs only when the workspace is loaded, a widget load was asked for, and the user is
     * unlocked. The flag clears before the load is posted, so the load happens once per request.
     */
    public void loadWidgetsAfterUserUnlockIfNeeded() {
        if (!hasLoadWorkspace()) {
            Logger.ii(TAG + "loadWidgetsAfterUserUnlockIfNeeded, mHasLoadWorkspace is false!");
            return;
        }
        if (!sLoadWidgetOnResume) {
            Logger.ii(TAG + "loadWidgetsAfterUserUnlockIfNeeded, sLoadWidgetOnResume is false!");
            return;
        }
        boolean isUserUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(mApp);
        if (!isUserUnlock) {
            Logger.ii(TAG + "loadWidgetsAfterUserUnlockIfNeeded, isUserUnlock is false!");
            return;
        }
        // The database translation check runs here only if the unlock broadcast has not already
        // run it.
        if (!mHasTranslateFile) {
            boolean hasKilledSelf = TranslateLauncherDatabases.killProcessIfNeeded(mApp);
            mHasTranslateFile = true;

            if (!hasKilledSelf) {
                setDragLayerVisibility(View.VISIBLE);
                OTAHelperForAppClone.getInstance(mApp).handOtaForCloneAppifNeeded();
            }
        }
        setLoadWidgetOnResume(false);
        mWidgetLoadRunnable = new WidgetLoadAfterUnlock();
        runOnWorkerThread(mWidgetLoadRunnable);
    }

    /**
     * get and bind Deep Shortcuts.
     */
    public void loadAndBindDeepShortcuts() {
        // Loads every unlocked profile's shortcuts into the map once, guarded by the model's flag;
        // this needs host permission. A stopped loader aborts before the flag is set, so the next
        // call loads again, and then nothing is bound. Otherwise binding always follows.
        BgDataModel bgDataModel = BG_DATA_MODEL;
        Logger.info("LauncherModel loadAndBindDeepShortcuts mDeepShortcutsLoaded="
                + bgDataModel.isDeepShortcutsLoaded());
        if (!bgDataModel.isDeepShortcutsLoaded()) {
            // Cleared first, so shortcuts of locked or removed users do not linger.
            bgDataModel.getBgDeepShortcutMap().clear();
            if (mDeepShortcutManager.hasHostPermission()) {
                List<UserHandleCompat> profiles = mUserManager.getUserProfiles();
                for (UserHandleCompat user : profiles) {
                    if (mUserManager.isUserUnlocked(user)) {
                        List<ShortcutInfoCompat> shortcuts = mDeepShortcutManager
                                .queryForAllShortcuts(user);
                        ((BgDataModel) BG_DATA_MODEL).updateDeepShortcutMap(null,
                                user, shortcuts);
                    }
                }
            }

            if (mLoaderTask != null && mLoaderTask.isStopped()) {
                Logger.info(TAG, "loadAndBindDeepShortcuts, load abort because mLoaderTask is null or stopped");
                return;
            }
            synchronized (mLock) {
                bgDataModel.setDeepShortcutsLoaded(true);
            }
        }
        bindDeepShortcuts();
    }

    /**
     * bind deep shortcut after unlock.
     */
    private void bindDeepShortcutAfterUnlock() {
        // Kept in the field, so a new loader can remove it while it is still pending.
        mShortcutLoadRunnable = new ShortcutsLoadAfterUnlock(mApp);
        Runnable runnable = mShortcutLoadRunnable;
        runOnWorkerThread(runnable);
    }

    private void startWidgetListeningAfterUnlock() {
        // The callbacks start listening with the user unlocked, on this thread.
        Callbacks callbacks = getCallback();
        if (callbacks != null) {
            Logger.info(TAG + " onReceive startWidgetListening");
            callbacks.startWidgetListening(true);
        }
    }

    private void completePendingUpdateAfterUserUnlock() {
        // Posted rather than run, so it follows the work already queued on the worker.
        Runnable r = () -> completePendingUpdateOnWorker();
        WORKER.post(r);
    }

    private void completePendingUpdateOnWorker() {
        completePendingUpdate();
    }

    public void setDragLayerVisibility(int visibility) {
        // Making it visible also clears the settings flag of a database created without unlock.
        if (visibility == View.VISIBLE) {
            if (mApp != null) {
                com.huawei.android.launcher.Settings settings = mApp.getSettings();
                if (settings != null) {
                    settings.setCreateNewDbWithOutUnlock(false);
                }
            }
        }
        final Launcher mlauncher = getLauncher();
        if (mlauncher != null) {
            FrameLayout dragLayer = mlauncher.getDragLayer();
            if (dragLayer != null) {
                Logger.err(TAG + "setDragLayerVisibility,setVisibility for dragLayer value = "
                        + visibility);
                dragLayer.setVisibility(visibility);
            } else {
                Logger.err(TAG + "setDragLayerVisibility,dragLayer = null!");
            }
        } else {
            Logger.err(TAG + "setDragLayerVisibility,launcher = null!");
        }
    }

    public void showDraglayer() {
        Runnable r = () -> showDragLayerOnMain();
        sHandler.post(r);
    }

    private void showDragLayerOnMain() {
        final Launcher mlauncher = getLauncher();
        if (mlauncher == null) {
            Logger.err(TAG + "setDragLayerAlpha, launcher = null!");
            return;
        }
        FrameLayout dragLayer = mlauncher.getDragLayer();
        if (dragLayer == null) {
            Logger.err(TAG + "setDragLayerAlpha, dragLayer = null!");
            return;
        }

        // Returns when the layer is already visible and its alpha is exactly 1 (compare result 0).
        // Otherwise it fades in from alpha 0 over 200 ms.
        int defaultEta = 0;
        Logger.info(TAG + "showDraglayer visibility:" + dragLayer.getVisibility() + " alpha:"
                + dragLayer.getAlpha());
        if (dragLayer.getVisibility() == View.VISIBLE
                && Float.compare(dragLayer.getAlpha(), (float) 1.0) == defaultEta) {
            return;
        }
        dragLayer.setVisibility(View.VISIBLE);
        ObjectAnimator outAlphaAnimator =
                ObjectAnimator.ofFloat(dragLayer, "alpha", new float[]{
                        (float) 0.0, (float) 1.0
                });
        outAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        outAlphaAnimator.setDuration(200);
        outAlphaAnimator.start();
    }

    private void bindWorkSpaceAppWidgetAfterUserUnlock(Callbacks callbacks) {
        // Safe mode is read here and the deletion list made here; the pass itself runs on the
        // worker.
        final boolean isSafeMode = ((LauncherApplication) mApp)
                .getPackageManager().isSafeMode();
        final ArrayList<LauncherAppWidgetInfo> widgetExternalDelete = new ArrayList<>();
        Runnable r = () -> bindWorkSpaceAppWidgets(isSafeMode, widgetExternalDelete, callbacks);
        WORKER.post(r);
    }

    /**
     * For each widget: a download widget whose stored type changed becomes a plain widget item; a
     * widget without an id gets one bound now; one that cannot load leaves the model and the
     * database; the others get their provider intent and span saved. The kept-back widgets are
     * then bound. Without a launcher or host nothing is done.
     */
    private void bindWorkSpaceAppWidgets(boolean isSafeMode,
                                         ArrayList<LauncherAppWidgetInfo> widgetExternalDelete, Callbacks callbacks) {
        // The count is taken before the loop; the list changes only after it.
        int widgetCount = getWidgetCount();
        final Launcher launcher = getLauncher();
        if (launcher == null) {
            Logger.warn(TAG + "launcher is null");
            return;
        }
        final LauncherAppWidgetHost widgetHost = (LauncherAppWidgetHost) (launcher.getAppWidgetHost());
        if (widgetHost == null) {
            Logger.warn(TAG + "launcher activity destory");
            return;
        }
        for (int i = 0; i < widgetCount; i++) {
            LauncherAppWidgetInfo item = getAppWidget().get(i);

            // 8 is the download app widget item type
            if (item.getItemType() == 8 &&
                    ((Object) item) instanceof DownloadAppWidgetInfo) {
                DownloadCutManager.DownloadUpdateInfo downloadUpdateInfo =
                        DownloadCutManager.updateToDatabase(mApp, item.getIntent(), item.getUser(), item.getId());
                // When the database reports a different type, the item takes that type and the
                // download's widget id, and is copied into a plain widget item.
                if (downloadUpdateInfo != null && item.getItemType() != downloadUpdateInfo.getItemType()) {
                    item.setItemType(downloadUpdateInfo.getItemType());
                    item.appWidgetId = downloadUpdateInfo.getAppWidgetId();
                    item = new LauncherAppWidgetInfo((DownloadAppWidgetInfo) (Object) item);
                }
            }

            if (item.getItemType() == 8) {
                DownloadCutManager.getInstance().addDownloadAppWidget(item);
            }
            // A preset's widget written while the user was locked (DatabaseHelper.addAppWidget) gets its id now.
            if (item.appWidgetId < 0 && item.providerName != null) {
                // A new id is allocated from this host and bound to the stored provider, and the
                // item is marked as changed.
                item.appWidgetId = widgetHost.allocateAppWidgetId();
                AppWidgetManager.getInstance(mApp).bindAppWidgetIdIfAllowed(item.appWidgetId, item.providerName);
                item.setIsIntentChanged(true);
            }
            // canLoad fails without a host, without an id, when the provider is gone, or for a
            // non-system widget in safe mode.
            if (!item.canLoad(mApp, widgetHost, isSafeMode)) {
                getItemsIdMap().remove(item.getId());
                widgetExternalDelete.add(item);

                ((BgDataModel) BG_DATA_MODEL).getItemsToRemove().add(item.getId());
            } else {
                item.updateIntent(mApp, item.appWidgetId, widgetHost);
                ModelWriter.updateWidgetSpan(mApp, (LauncherAppWidgetInfo) item,
                        "bindWorkSpaceAppWidgetAfterUserUnlock,updateWidgetItemInDatabaseHelper");
            }
        }
        // remote external widget holding
        getAppWidget().removeAll(widgetExternalDelete);
        // The collected ids are deleted from the database.
        itemsToRemove();
        bindWidgetAfterUnlock(callbacks);
    }

    private static void bindWidgetAfterUnlock(Callbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        // The widgets the load kept back while the user was locked go on their pages, those that can load.
        List<LauncherAppWidgetInfo> widgets = new ArrayList<>(getToBeLoadAppWidget());
        // Only widgets still in the model, not just deleted, are bound.
        widgets.retainAll(getAppWidget());
        // Cleared now, so each kept-back widget is bound once.
        getToBeLoadAppWidget().clear();
        sHandler.post(() -> callbacks.bindAppWidget(widgets));
    }

    private static void bindWindowToolWidgetAfterUserUnlock(Callbacks callbacks) {
        Runnable r = () -> bindWindowToolWidgets(callbacks);
        sHandler.post(r);
    }

    /**
     * Main thread. Binds the window tool widgets only when there are any.
     */
    static void bindWindowToolWidgets(final Callbacks callbacks) {
        if (callbacks == null) {
            return;
        }

        final List<LauncherAppWidgetInfo> widgets = getWidgets();
        if (widgets.size() > 0) {
            callbacks.bindAppWidget((List<LauncherAppWidgetInfo>) widgets);
        }
    }

    public static FolderInfo findFolderById(Long folderId) {
        return getFolders().get(folderId);
    }

    public static Map<Long, FolderInfo> getFolders() {
        return BG_DATA_MODEL.getFolders();
    }

    /**
     * Clear all empty or single item folder.
     */
    @SuppressLint("PreferForInArrayList")
    public void checkEmptyOrSingleItemFolders() {
        // Finds folders to replace by their last item or remove: folder items with fewer than two
        // items, not open, not being created, and not waiting for deep shortcuts. Each candidate
        // is checked in the database. No rows, rows of which none has an unavailable SD app
        // (sdAppStatus 1), or an unreadable cursor make it a replacement. The replacements run on
        // the main thread.
        if (getFolders().size() <= 0) {
            return;
        }
        Iterator<Map.Entry<Long, FolderInfo>> iter = getFolders().entrySet().iterator();
        FolderInfo folderInfo;
        ArrayList<FolderInfo> needToReplaceFolders = new ArrayList<FolderInfo>();

        while (iter.hasNext()) {
            Object object = iter.next().getValue();
            folderInfo = (object instanceof FolderInfo) ? (FolderInfo) object : null;
            // Type-3 folders keep a single item, and an empty one also stays when it is a
            // continuity folder.
            if (folderInfo != null && folderInfo.getItemType() == 3 && (
                    folderInfo.getFolderShortcutCount() == 1 || folderInfo
                            .getFolderShortcutCount() == 0 && CloudFolderUtil
                            .isContinuityFolder(folderInfo.getAppId()))) {
                continue;
            }
            // A folder that still expects a deferred deep shortcut is left until that shortcut
            // arrives.
            if (folderInfo != null && folderInfo.hasDeepShortcutWithoutLoad()) {
                Logger.info(TAG
                        + " checkEmptyOrSingleItemFolders folderInfo hasDeepShortcutWithoutLoad: "
                        + folderInfo.getTitle());
                continue;
            }
            // Only FolderInfo folders with fewer than two items that are not open are
            // candidates.
            if (!(folderInfo instanceof FolderInfo) || folderInfo.getFolderShortcutCount() >= 2
                    || folderInfo.isOpened()) {
                continue;
            }
            FolderInfo candidate = folderInfo;
            if (candidate.getFolderIcon() == null || candidate.getFolderIcon().getIsFolderCreating()) {
                // skip folders that are still being created
                continue;
            }

            ContentResolver resolver = ((Application) mApp).getContentResolver();
            Cursor cursor = null;
            int sdAppStatusIndex = 0;
            int titleIndex = 0;
            int sdAppStatus = 0;
            boolean isValid = true;
            try {
                // A failed query leaves the cursor null, and the folder is skipped.
                cursor = resolver.query(ModelWriter.getContentUri(),
                        null, "container" + "=?",
                        new String[]{String.valueOf(folderInfo.getId())}, null);
            } catch (Exception exp) {
                // ignore this exception
                Logger.err(TAG
                        + "checkEmptyOrSingleItemFolders query exception");
            }

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    needToReplaceFolders.add(folderInfo);
                } else {
                    try {
                        sdAppStatusIndex = cursor.getColumnIndexOrThrow("sdAppStatus");
                        titleIndex = cursor.getColumnIndexOrThrow("title");
                        while (isValid && cursor.moveToNext()) {
                            sdAppStatus = cursor.getInt(sdAppStatusIndex);
                            String title = cursor.getString(titleIndex);
                            // sdAppStatus 1: the app on the SD card is not available
                            Logger.info(TAG + " checkEmptyOrSingleItem folderId " + folderInfo.getId()
                                    + " Item title =" + title + " sdAppStatus=" + sdAppStatus);
                            // One unavailable SD app keeps the folder as it is.
                            if (sdAppStatus == 1) {
                                isValid = false;
                            }
                        }
                        if (isValid) {
                            needToReplaceFolders.add(folderInfo);
                        }
                    } catch (IllegalArgumentException e) {
                        Logger
                                .warn(TAG + " check empty folder IllegalArgumentException", e);
                        //Result when columnIndex does not exist
                        needToReplaceFolders.add(folderInfo);
                    } catch (Exception e) {
                        Logger.warn(TAG + " check empty folder error", e);
                        needToReplaceFolders.add(folderInfo);
                    } finally {
                        cursor.close();
                    }
                }
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.err(TAG, " checkEmptyOrSingleItemFolders() close cursor has exception ");
                }
            }
        }

        if (needToReplaceFolders.size() > 0) {
            // The folder manager is told before the posted replacements run.
            FolderManager.getInstance().setNeedEmptyFolder(false);
            Runnable r = () -> replaceEmptyFolders(needToReplaceFolders);
            sHandler.post(r);
        }
    }

    /**
     * Main thread. Each folder with a view replaces itself with its final item; folders without an
     * icon or a folder view are skipped.
     */
    static void replaceEmptyFolders(ArrayList<FolderInfo> needToReplaceFolders) {
        for (FolderInfo info : needToReplaceFolders) {
            Logger.info(TAG + "needToReplaceFolders info title=" + info.getTitle() + " id="
                    + info.getId());
            if (info instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) info;
                if (folderInfo.getFolderIcon() != null
                        && folderInfo.getFolderIcon().mFolder != null) {
                    folderInfo.getFolderIcon().mFolder.replaceFolderWithFinalItem();
                }
            }
        }
    }

    /**
     * True when the intent's component package is one of the packages. Null or empty input gives
     * false.
     */
    private boolean isSameIntentByPackages(Intent intent, String[] packages) {
        if (packages == null || packages.length == 0) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        if (intent.getComponent() == null || intent.getComponent().getPackageName() == null) {
            return false;
        }
        for (String packageName : packages) {
            if (intent.getComponent().getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the main user's activities of the package.
     */
    public boolean findIllegalCloneApp(ComponentName componentName, LauncherAppsCompat c) {
        if (componentName == null || c == null) {
            return false;
        }

        List<LauncherActivityInfoCompat> list = c
                .getActivityList(componentName.getPackageName(), UserHandleCompat.myUserHandle());
        // illegal when the main user has no such activity
        return !AllIdleAppsList.findActivity(list, componentName);
    }

    /**
     * function of isSameScreenByPackageNames.
     */
    public boolean isSameScreenByPackageNames(String[] packages, int currentPageIndex) {
        // True if an item of the packages is on the page at currentPageIndex, directly or in a
        // folder, or anywhere in the dock (container -101). False without a workspace.
        Launcher launcher = getLauncher();
        Workspace workspace = launcher == null ? null : launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        List<ItemInfo> allItems = getWorkspaceItems();
        for (ItemInfo info : allItems) {
            int screenIndex = workspace.getScreenIndexById(info.getScreenId());
            if (screenIndex != currentPageIndex) {
                continue;
            }
            if (info instanceof ShortcutInfo) {
                if (isSameIntentByPackages(((ShortcutInfo) info).mIntent, packages)) {
                    Logger.info(TAG + " same screen from shortcut info, currentPageIndex = " + screenIndex);
                    return true;
                }
            } else if (info instanceof FolderInfo) {
                List<ShortcutInfo> folderShortcuts = new ArrayList<ShortcutInfo>(((FolderInfo) info).getFolderShortcutList());
                for (ShortcutInfo shortcutInfo : folderShortcuts) {
                    if (shortcutInfo == null) {
                        continue;
                    }
                    if (isSameIntentByPackages(shortcutInfo.mIntent, packages)) {
                        Logger.info(TAG + " same screen from folder info, currentPageIndex = " + screenIndex);
                        return true;
                    }
                }
            } else {
                Logger.info(TAG + " type neither shortcut not folder, info.appName = " + info.getAppName());
            }
        }
        // Dock items count for any page.
        for (ItemInfo info : allItems) {
            if (info.getContainer() == -101L && info instanceof ShortcutInfo
                    && isSameIntentByPackages(((ShortcutInfo) info).mIntent, packages)) {
                Logger.info(TAG + " clock in dock");
                return true;
            }
        }
        return false;
    }

    /**
     * enqueue a cache update for the changed package icons.
     */
    public void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user) {
        // Enqueues a cache update task, operation 1, for the packages and the user.
        enqueueModelUpdateTask(new CacheDataUpdatedTask(1, user, updatedPackages));
    }

    private void updateAppMultiInfoAfterUnlock() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = mContext.getPackageManager();
                // Runs on the worker after unlock and refreshes the multi-app info of every
                // package.
                AppMultiTask.getInstance().updateAll(packageManager);
            }
        };
        runOnWorkerThread(run);
    }

    /**
     * loads the deep shortcuts that were deferred until the user was unlocked.
     */
    private class ShortcutsLoadAfterUnlock implements Runnable {
        /**
         * Shadows the outer context with the one given to the constructor.
         */
        private Context mContext;
        private PackageManagerHelper pmHelper;
        /**
         * Set by the main thread's idle pass; the worker waits for it in
         * waitForCheckSingleOrEmptyFolder.
         */
        private boolean mHasLoaded = false;

        public ShortcutsLoadAfterUnlock(Context context) {
            mContext = context;
            pmHelper = new PackageManagerHelper(mContext);
        }

        private void bindToFolder(final ShortcutInfo item, final Map<Long, FolderInfo> folders, final long container) {
            // The folder add is posted to the main thread.
            Runnable bindRunnable = () -> addToFolder(container, item);
            sHandler.post(bindRunnable);
        }

        /**
         * Finds or makes the folder and adds the item. The folder is marked as still waiting when
         * another deferred deep shortcut names it as container.
         */
        private void addToFolder(long container, ShortcutInfo info) {
            FolderInfo folderInfo = findOrMakeFolder(getFolders(), container);
            folderInfo.addToOriginal(info);
            folderInfo.setHasDeepShortcutWithoutLoad(false);
            for (ItemInfo deep : getFutureDeepShortcut()) {
                if (deep instanceof ShortcutInfo && deep.getContainer() == folderInfo.getId()) {
                    folderInfo.setHasDeepShortcutWithoutLoad(true);
                    break;
                }
            }
        }

        /**
         * Blocks the worker until the main thread has been idle once, that is, after it ran the
         * binds posted before. The folder check then sees the folders with their new items. wait
         * releases the lock, so markFoldersChecked can take it.
         */
        private void waitForCheckSingleOrEmptyFolder() {
            synchronized (this) {
                // Wait until the main thread is idle
                Runnable r = () -> markFoldersChecked();
                // Posted while holding the lock the waiter uses, so the notify cannot come before
                // the wait starts.
                sHandler.postIdle(r);
                while (!mHasLoaded) {
                    try {
                        wait();
                        checkEmptyOrSingleItemFolders();
                    } catch (InterruptedException e) {
                        Logger.err(TAG + " waitForCheckSingleOrEmptyFolder occur error:" + e.getMessage());
                    }
                }
            }

        }

        private void markFoldersChecked() {
            synchronized (this) {
                mHasLoaded = true;
                this.notifyAll();
            }
        }

        /**
         * Returns true when the item was handled (loaded, or found unpinned and set for deletion).
         * Returns false when it must wait: no user, or a locked clone user, for which an unlock
         * receiver is registered. A locked user that is not a clone falls through and is still
         * placed, without shortcut details.
         */
        private boolean loadDeepShortcut(ShortcutInfo item) {
            boolean result = true;
            Intent intent = item.getIntent();
            long userSerialNumber =
                    UserInfoCache.getInstance().getUserSerialNumber(mUserManager, item.getUser());
            final boolean userUnlocked = mUnlockedUsers.get(userSerialNumber);
            if (userUnlocked) {
                ShortcutKey key = ShortcutKey.fromIntent(intent, item.getUser());
                Logger.info(TAG + " loadDeepShortcut intent :" + intent.getComponent());
                final ShortcutInfoCompat pinnedShortcut = mShortcutKeyToPinnedShortcuts.get(key);
                final long id = item.getId();
                // The shortcut is no longer pinned: its id joins the to-remove list and true is
                // returned, so it leaves the deferred list.
                if (pinnedShortcut == null) {
                    Logger.warn(TAG, "loadDeepShortcut Pinned shortcut not found");
                    ((BgDataModel) BG_DATA_MODEL).getItemsToRemove().add(id);
                    return result;
                }

                item.applyFromDeepShortcutInfo(pinnedShortcut);
                // Once the details are applied, the disable flag 32 is removed.
                item.removeAppDisableFlag(32);
                item.setIcon(LauncherIcons.createShortcutIcon(pinnedShortcut, mContext));

                boolean isSuspended = pmHelper
                        .isAppSuspended(new UserAppPackage(pinnedShortcut.getPackage(), item.getUser()));
                // A suspended app's shortcut gets flag 4, or-ed onto its other flags.
                if (isSuspended) {
                    item.setShortcutDisabled(
                            item.getShortcutDisabled() | 4);
                }
            } else {
                if (item.getUser() == null) {
                    return false;
                }
                if (CloneAppManager
                        .getInstance().isCloneUser(item.getUser())) {

                    registerCloneUserUnlock(item.getUser().getUser());
                    return false;
                }
            }
            // -101 is the dock and -100 the desktop; both join the workspace list. Any other
            // container is the id of a folder.
            int container = (int) item.getContainer();
            switch (container) {
                case -101:
                    // bind to the dock
                    getWorkspaceItems().add(item);
                    item.isAddToOri = true;
                    deepShortcutLoad.bindDeepShortcutToDock(item);
                    break;
                case -100:
                    getWorkspaceItems().add(item);
                    deepShortcutLoad.bindDeepShortcut(item);
                    break;
                default:
                    // any other container is a folder
                    bindToFolder(item, getFolders(), container);
                    break;
            }
            // Every placed item also enters the id map under its id.
            getItemsIdMap().put(item.getId(), item);
            return result;
        }

        @Override
        public void run() {
            // With nothing deferred, there is no work and the folder check does not run.
            if (getFutureDeepShortcut().isEmpty()) {
                Logger.info(TAG + " ShortcutsLoadAfterUnlock,mFutrueDeepShortcut is empty!");
                return;
            }

            // Fresh per-user state and pinned shortcuts come first; the other users' ids are read
            // only when some shortcut is pinned.
            deepShortcutLoad.initUserInfo();
            if (mShortcutKeyToPinnedShortcuts.size() > 0) {
                Uri[] useruris = ModelWriter.getExtraContentUri();
                for (Uri uri : useruris) {
                    deepShortcutLoad.initExtraPinShortcut(mContext, uri);
                }
            }

            Logger.info(TAG + " ShortcutsLoadAfterUnlock,mFutrueDeepShortcut size ="
                    + getFutureDeepShortcut().size() + "  mShortcutKeyToPinnedShortcuts size ="
                    + mShortcutKeyToPinnedShortcuts.size());
            // Sorted by page, then row, then column (100 × screen + 10 × row + column), so items
            // bind in reading order. For example, screen 2, row 1, column 3 gives 213.
            Collections.sort(getFutureDeepShortcut(), new Comparator<ItemInfo>() {
                @Override
                public int compare(ItemInfo one, ItemInfo two) {
                    if (one == null || two == null) {
                        return -1;
                    }
                    long itemOne = 100L * one.getScreenId() + one.getCellY() * 10 + one.getCellX();
                    long itemTwo = 100L * two.getScreenId() + two.getCellY() * 10 + two.getCellX();
                    return Integer.compare((int) itemOne, (int) itemTwo);
                }
            });
            for (ItemInfo deepShortcutItem : getFutureDeepShortcut()) {
                if (deepShortcutItem instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) deepShortcutItem;
                    if (loadDeepShortcut(info)) {
                        getFutureDeepShortcut().remove(info);
                    }
                }
            }
            // After the pass, the rows of unpinned shortcuts are deleted, and shortcuts that no
            // home item and no other user pins are unpinned.
            itemsToRemove();
            deepShortcutLoad.unpinShortcutIfNeeded();

            waitForCheckSingleOrEmptyFolder();
            // Cleared only after the folder check, so startLoader can still remove it until then.
            mShortcutLoadRunnable = null;
        }
    }

    /**
     * Per-user state and main-thread binds for the deferred deep shortcuts loaded by
     * ShortcutsLoadAfterUnlock.
     */
    class DeepShortcutLoadManager {
        /**
         * get user info.
         */
        public void initUserInfo() {
            // Clears and refills the quiet-mode, pinned-shortcut and unlock state for each
            // profile, keyed by serial number. A user counts as unlocked only when the pinned
            // query also succeeded. An unlocked clone user drops the clone unlock receiver.
            mQuietMode.clear();
            mShortcutKeyToPinnedShortcuts.clear();
            mUnlockedUsers.clear();
            for (UserHandleCompat user : mUserManager.getUserProfiles()) {
                long userIdentifier = mUserManager.getSerialNumberForUser(user);
                mQuietMode.put(userIdentifier, mUserManager.isQuietModeEnabled(user));
                boolean userUnlocked = mUserManager.isUserUnlocked(user);
                if (userUnlocked) {
                    if (CloneAppManager
                            .getInstance().isCloneUser(user)) {
                        unregisterCloneUserUnlock();
                    }
                    List<ShortcutInfoCompat> pinnedShortcuts =
                            mDeepShortcutManager.queryForPinnedShortcuts(null, user);
                    if (!mDeepShortcutManager.wasLastCallSuccess()) {
                        userUnlocked = false;
                        Logger.info(TAG + "shortcut manager fail .");
                    } else {
                        for (ShortcutInfoCompat shortcutInfoCompat : pinnedShortcuts) {
                            Logger.info(TAG + "initUserInfo shortcutInfoCopat:"
                                    + shortcutInfoCompat.getActivity());
                            // Shortcuts without an activity are not mapped.
                            if (shortcutInfoCompat.getActivity() != null) {
                                mShortcutKeyToPinnedShortcuts.put(ShortcutKey.fromInfo(shortcutInfoCompat),
                                        shortcutInfoCompat);
                            }
                        }
                    }
                }
                mUnlockedUsers.put(userIdentifier, userUnlocked);
            }
        }

        /**
         * Posts the bind; the callbacks are read on the main thread when it runs.
         */
        public void bindDeepShortcut(final ItemInfo info) {
            Runnable bindRunnable = () -> bindItemToCallbacks(info);
            sHandler.post(bindRunnable);
        }

        private void bindItemToCallbacks(ItemInfo info) {
            Callbacks callbacks = getCallback();
            if (callbacks != null) {
                callbacks.bindItem(info);
            }
        }

        /**
         * call bind dock item info after unlock user.
         *
         * @param info item to bind
         */
        public void bindDeepShortcutToDock(final ShortcutInfo info) {
            Runnable bindRunnable = () -> bindAppsAddedToDockOnMain(info);
            sHandler.post(bindRunnable);
        }

        /**
         * Binds an item which has been added to the dock.
         */
        private void bindAppsAddedToDockOnMain(final ShortcutInfo item) {
            Callbacks callbacks = getCallback();
            if (callbacks != null) {
                callbacks.bindAppsAddedToDock(item);
            }
        }

        /**
         * Unpins a key only when no other user lists its id and no home item pins it (count
         * missing or 0). Its count entry goes too.
         */
        public void unpinShortcutIfNeeded() {
            for (ShortcutKey key : mShortcutKeyToPinnedShortcuts.keySet()) {
                boolean shortcutExistInList = getExtraShortcutIdSet().contains(key.getId());
                PinCount pinCount = getBgPinnedShortcutCounts().get(key);
                boolean shortcutHasBeenRemoved = pinCount == null || pinCount.getCount() == 0;
                if (shortcutExistInList || !shortcutHasBeenRemoved) {
                    continue;
                }
                mDeepShortcutManager.unpinShortcut(key);
                getBgPinnedShortcutCounts().remove(key);
            }
        }

        /**
         * Reads the deep-shortcut rows (type 7) of another user's table and collects the
         * "shortcut_id" extras of rows whose profile still exists. A parse or database error stops
         * the read and is logged; the cursor is always closed.
         */
        public void initExtraPinShortcut(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }

            // get clone user extra shortcut id
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;

            try {
                cursor = contentResolver
                        .query(uri, null, "itemType" + " = ?",
                                new String[]{
                                        String.valueOf(7)
                                }, null);
                while (cursor != null && cursor.moveToNext()) {
                    final int intentIndex = cursor.getColumnIndexOrThrow("intent");
                    // A profile of -1, or an unknown serial, skips the row with a log.
                    long serialNumber = cursor.getInt(cursor.getColumnIndex("profileId"));
                    final boolean hasUser =
                            serialNumber != -1 && mUserManager.getUserForSerialNumber(serialNumber) != null;
                    if (hasUser) {
                        Intent intent = Intent.parseUri(cursor.getString(intentIndex), 0);
                        if (intent == null) {
                            Logger.warn(TAG, "initExtraPinShortcut, intent is null");
                            continue;
                        }

                        String shortcutId = IntentUtils.getIntentStringExtra(intent,
                                "shortcut_id", "");

                        if (!TextUtils.isEmpty(shortcutId)) {
                            ((BgDataModel) BG_DATA_MODEL).getExtraShortCutIds().add(shortcutId);
                        }
                    } else {
                        Logger.warn(TAG + " getExtraPinShortcut user is null serialNumber is:" + serialNumber);
                    }
                }
            } catch (URISyntaxException e) {
                Logger.info(TAG + " initExtraPinShortcut(). Syntax error.");
            } catch (SQLiteException e) {
                Logger.info(TAG + " initExtraPinShortcut(). Database error.");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The listener hears of each package update before it runs (the launcher registers its
     * multi-select mode).
     */
    public void addPackageUpdatedListener(PackageUpdatedListener listener) {
        // Duplicates and null are refused. The copy-on-write list can be walked while listeners
        // are added or removed.
        if (listener != null && !mPackageUpdatedListeners.contains(listener)) {
            mPackageUpdatedListeners.add(listener);
        }
    }

    public void removePackageUpdatedListener(PackageUpdatedListener listener) {
        mPackageUpdatedListeners.remove(listener);
    }

    public static void addSimDataChangeCallback(ISimDataChangeCallback callback) {
        // Duplicates and null are refused.
        if (callback != null && !sSimDataChangeCallbacks.contains(callback)) {
            sSimDataChangeCallbacks.add(callback);
        }
    }

    public static void removeSimDataChangeCallback(ISimDataChangeCallback callback) {
        sSimDataChangeCallbacks.remove(callback);
    }

    public static void clearSimDataChangeCallback() {
        sSimDataChangeCallbacks.clear();
    }

    /**
     * Pending package additions are handled before the other pending updates.
     */
    public void completePendingAdded() {
        // Moves the additions (operations 1 and 5) to the front, keeping their order and the order
        // of the rest. For example, [remove A, add B, update C, add D] becomes [add B, add D,
        // remove A, update C].
        synchronized (mPendingUpdate) {
            List<PendingPackageUpdatedTask> added = new ArrayList<>();
            for (PendingPackageUpdatedTask task : mPendingUpdate) {
                if (task.getOperation() == 1 || task.getOperation() == 5) {
                    added.add(task);
                }
            }
            mPendingUpdate.removeAll(added);
            mPendingUpdate.addAll(0, added);
        }
    }

    /**
     * The packages each user uninstalled leave the home screen.
     */
    public void delApps(Map<UserHandleCompat, String[]> packagesByUser) {
        // One operation-3 task for each user and its packages.
        for (Map.Entry<UserHandleCompat, String[]> entry : packagesByUser.entrySet()) {
            enqueueModelUpdateTask(new PackageUpdatedTask(3, entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Prints the pages and the items of the model.
     */
    public static void dump(String prefix, PrintWriter writer) {
        // Prints the screen order, counts of each collection, every workspace item, and each
        // folder with its item count.
        writer.println(prefix + "LauncherModel screens: " + getBgScreenOrder());
        writer.println(prefix + " items: " + getItemsIdMap().size() + " workspace: " + getWorkspaceItems().size()
                + " folders: " + getFolders().size() + " widgets: " + getAppWidget().size()
                + " forms: " + getAbilityFormList().size());
        for (ItemInfo item : getWorkspaceItems()) {
            writer.println(prefix + "  " + item);
        }
        for (FolderInfo folder : getFolders().values()) {
            writer.println(prefix + "  folder " + folder.getId() + " " + folder.getTitle() + ": "
                    + folder.getFolderShortcutCount() + " items");
        }
    }

    /**
     * The folder, card stack or card combination with the id.
     */
    public static Optional<ItemInfo> findContainerInfo(long containerId) {
        // Lookup order: folders, then card stacks, then combinations; when ids collide, the first
        // hit wins.
        ItemInfo container = getFolders().get(containerId);
        if (container == null) {
            container = getAbilityFormStacks().get(containerId);
        }
        if (container == null) {
            container = getFormCombinations().get(containerId);
        }
        return Optional.ofNullable(container);
    }

    public static FormCombinationInfo findOrMakeFormCombination(Map<Long, FormCombinationInfo> combinations, long id) {
        FormCombinationInfo info = combinations.get(id);
        if (info == null) {
            info = new FormCombinationInfo();
            combinations.put(id, info);
        }
        return info;
    }

    /**
     * layout is used only when a new stack is made; an existing stack keeps its own.
     */
    public static FormStackInfo findOrMakeFormStack(Map<Long, FormStackInfo> stacks, long id, int layout) {
        FormStackInfo info = stacks.get(id);
        if (info == null) {
            info = new FormStackInfo(layout);
            stacks.put(id, info);
        }
        return info;
    }

    /**
     * The PC (productive) home, while it runs, hears of edit mode and screen drops through this.
     */
    public Optional<ProductiveCallback> getProductiveCallback() {
        return Optional.ofNullable(mProductiveCallback);
    }

    /**
     * Set by the PC home when it starts, cleared (null) when it ends.
     */
    public void setProductiveCallback(ProductiveCallback callback) {
        // Read through getProductiveCallback, which wraps null as empty.
        mProductiveCallback = callback;
    }

    public AbilityFormDataProvider getAbilityFormDataProvider() {
        return mAbilityFormDataProvider;
    }

    public static List<LauncherAbilityFormInfo> getAbilityFormList() {
        return BG_DATA_MODEL.getAbilityFormInfos();
    }

    public static Map<Long, FormStackInfo> getAbilityFormStacks() {
        return BG_DATA_MODEL.getAbilityFormStacks();
    }

    public static Map<Long, FormCombinationInfo> getFormCombinations() {
        return BG_DATA_MODEL.getFormCombinations();
    }

    public static List<CombinationShortcutInfo> getCombinationShortcuts() {
        return BG_DATA_MODEL.getCombinationShortcuts();
    }

    public static List<ItemInfo> getDockItems() {
        return BG_DATA_MODEL.getDockItems();
    }

    public static List<LauncherAppWidgetInfo> getToBeLoadAppWidget() {
        return BG_DATA_MODEL.getToBeLoadAppWidget();
    }

    /**
     * The app item of the activity a deep shortcut belongs to.
     */
    public Optional<ShortcutInfo> getAppShortcutForDeepShortcut(ComponentName componentName, UserHandleCompat user) {
        // A null user matches any user; the first app with the component wins.
        if (componentName == null) {
            return Optional.empty();
        }
        for (ShortcutInfo app : mAllIdleAppsList.getAllAppData()) {
            if (componentName.equals(app.getComponent()) && (user == null || user.equals(app.getUser()))) {
                return Optional.of(app);
            }
        }
        return Optional.empty();
    }

    /**
     * The two-app shortcut that the stored intent describes.
     */
    public CombinationShortcutInfo getCombShortcutInfo(Intent intent, UserHandleCompat user, Context context) {
        CombinationShortcutInfo info = new CombinationShortcutInfo(intent);
        info.setUser(user);
        return info;
    }

    /**
     * The items on the home screen and in its folders.
     */
    public static int getItemCount() {
        // Workspace items plus each folder's items. Folders are themselves workspace items, so 10
        // workspace items with two folders of 3 and 4 give 17.
        int count = getWorkspaceItems().size();
        for (FolderInfo folder : getFolders().values()) {
            count += folder.getFolderShortcutCount();
        }
        return count;
    }

    /**
     * Counts type-7 items in the id map, including those inside folders.
     */
    public static int getDeepShortcutCount() {
        int count = 0;
        for (ItemInfo item : getItemsIdMap().values()) {
            if (item.getItemType() == 7) {
                count++;
            }
        }
        return count;
    }

    public static int getFolderCount() {
        return getFolders().size();
    }

    public FolderInfo getFolderById(Launcher launcher, long id) {
        return getFolders().get(id);
    }

    public List<PackageUpdatedTask> getPendingWisdomLayoutTasks() {
        return mPendingWisdomLayoutTasks;
    }

    public void initExtraPinShortcut(Context context, Uri uri) {
        deepShortcutLoad.initExtraPinShortcut(context, uri);
    }

    public boolean isAbilityReady() {
        return mIsAbilityReady;
    }

    public void setIsAbilityReady(boolean isAbilityReady) {
        mIsAbilityReady = isAbilityReady;
    }

    /**
     * The deep shortcuts are loaded again, as a security policy may have changed which show.
     */
    public void loadAndBindDeepShortcutsOnPolicyChange() {
        // The flag is reset under the lock, so the posted load queries every profile again.
        synchronized (mLock) {
            BG_DATA_MODEL.setDeepShortcutsLoaded(false);
        }
        runOnWorkerThread(this::loadAndBindDeepShortcuts);
    }

    /**
     * Marks the cells of the item in the occupancy of its page; with desktopOnly, only for an
     * item on the desktop.
     */
    public static void markCellLayoutStatus(ItemInfo item, GridOccupyStatus.Status status, boolean desktopOnly) {
        // Null, or a non-desktop item when desktopOnly is set, is ignored. A page missing from the
        // map, or one without occupancy, is skipped.
        if (item == null || (desktopOnly && item.getContainer() != -100L)) {
            return;
        }
        CellLayout cellLayout = getBgWorkspaceScreens().get(item.getScreenId());
        if (cellLayout != null && cellLayout.getOccupy() != null) {
            cellLayout.getOccupy().markGrid(item.getGridCell(), status);
        }
    }

    /**
     * The item leaves the model: its id, the home screen and any folder.
     */
    public void removeItem(long id) {
        // The item leaves the model only; no database row is deleted here. A ShortcutInfo also
        // leaves the folder its container names.
        ItemInfo item = getItemsIdMap().remove(id);
        if (item == null) {
            return;
        }
        getWorkspaceItems().remove(item);
        if (item instanceof ShortcutInfo) {
            FolderInfo folder = getFolders().get(item.getContainer());
            if (folder != null) {
                folder.remove((ShortcutInfo) item);
            }
        }
    }

    /**
     * Always posted, even when called from the worker.
     */
    public static void runOnWorkerThreadWithDelay(Runnable runnable, long delayMillis) {
        WORKER.postDelayed(runnable, delayMillis);
    }

    /**
     * Run for each registered callback when the SIM data broadcast arrives.
     */
    public interface ISimDataChangeCallback {
        void doAction(Context context);
    }

    private class WidgetLoadAfterUnlock implements Runnable {

        @Override
        public void run() {
            // Order: widgets listen, deep shortcuts load and bind here on the worker, the
            // workspace-widget pass and the window-tool bind are posted, student mode binds, and
            // pending updates are posted to the worker after them.
            final Callbacks callbacks = mCallbacks.get();
            if (callbacks == null) {
                Logger.err(TAG + "loadWidgetsAfterUserUnlockIfNeeded, callbacks is null!");
                return;
            }
            Logger.info(TAG + "loadWidgetsAfterUserUnlockIfNeeded start!");
            callbacks.startWidgetListening(true);
            loadAndBindDeepShortcuts();
            bindWorkSpaceAppWidgetAfterUserUnlock(callbacks);
            bindWindowToolWidgetAfterUserUnlock(callbacks);
            callbacks.bindStudentModeAfterUnlock();

            // Posted to the worker, so it runs after the widget pass posted just before.
            completePendingUpdateAfterUserUnlock();
            IntelligentManager.onReConnect();
            Logger.info(TAG + "loadWidgetsAfterUserUnlockIfNeeded end!");
            mWidgetLoadRunnable = null;
        }

    }

    /**
     * callback of package.
     */
    public interface PackageUpdatedListener {
        /**
         * Called in enqueueModelUpdateTask before the task is initialized and run.
         */
        void onPreHandleUpdatedTask(PackageUpdatedTask task);
    }

    /**
     * Compare function.
     */
    public static class HotseatScreenCompare implements Comparator<ItemInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            if (lhs == null || rhs == null) {
                Logger.warn(TAG, "compare input param is null.");
                return -1; // doesn't matter
            }
            if (lhs.getScreenId() < rhs.getScreenId()) {
                return -1;
            } else if (lhs.getScreenId() > rhs.getScreenId()) {
                return 1;
            } else {
                Logger.ii("do nothing");
                return 0;
            }
        }
    }

    /**
     * Picks items (e.g. the shortcuts of a package) from the items of a container.
     */
    public interface ItemInfoFilter {
        /**
         * parent is the container holding info; componentName is the item's component.
         */
        boolean filterItem(ItemInfo parent, ItemInfo info, ComponentName componentName);
    }

    /**
     * What the home screen activity does with what the model loads and changes.
     */
    public interface Callbacks {
        /**
         * Returns true when the activity will load by itself on resume; startLoaderFromBackground
         * then starts nothing.
         */
        boolean setLoadOnResume();

        boolean isInEditMode();

        void startBinding();

        void bindScreens(List<Long> orderedScreenIds);

        void bindItem(ItemInfo item);

        void bindFolder(FolderInfo folder);

        void bindAppWidget(List<LauncherAppWidgetInfo> widgets);

        void bindWorkspaceWidget(LauncherAppWidgetInfo widget);

        void bindWorkspaceDownloadWidget(LauncherAppWidgetInfo widget);

        void bindWorkspaceWidgets(List<LauncherAppWidgetInfo> widgets);

        void finishBindingItems();

        void correctCurrentAndDefaultPage();

        void setupCustomizeView();

        void bindSdApps(List<ShortcutInfo> apps);

        void bindAppsAdded(List<ShortcutInfo> apps, boolean needOptimize);

        void bindAppsAddedOrUpdated(List<ShortcutInfo> apps);

        void bindAppsAddedToDock(ShortcutInfo app);

        void bindAppsRemoved(List<ShortcutInfo> apps, boolean permanent, int appChangeType);

        void customizeAppsUpdated(List<ShortcutInfo> apps);

        void bindShortcutsChanged(List<ShortcutInfo> updated, List<ShortcutInfo> removed, UserHandleCompat user,
                boolean needOptimize, boolean changeShortcutIcon);

        void bindDeepShortcutMap(MultiHashMap<ComponentKey, ShortcutInfoCompat> deepShortcutMap);

        void bindPackagesUpdated();

        void bindDrawerAppBadgeUpdated();

        void updateMarkBitmapForApps(String packageName, String flag);

        void bindHwReadUpdate(String packageName);

        void bindHwReadAddOrRemove(String packageName, boolean isAdd);

        void bindHiApkAddOrRemove(String packageName);

        void bindStudentModeAfterUnlock();

        void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets);

        void removeAppWidgetFromWorkspace(List<LauncherAppWidgetInfo> widgets, String packageName);

        void removeCombShortcut(List<String> packageNames, UserHandleCompat user);

        void setDownloadStart(List<ShortcutInfo> apps);

        void setDownloadWidgetStart(List<LauncherAppWidgetInfo> widgets);

        void exitDownloadThread(List<ShortcutInfo> apps);

        void exitDownloadWidgetThread(List<LauncherAppWidgetInfo> widgets);

        void startWidgetListening(boolean isUserUnlock);

        void cancelDrag();
    }
}
