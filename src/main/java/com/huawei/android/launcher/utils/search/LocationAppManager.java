/*
 * Locates an app icon for the user: it scrolls the launcher to the icon's page, opens its folder
 * if needed, then plays a short highlight animation on it. locateShortcut picks the target view by
 * container type and adds up a delay. It then posts a chain of messages to a main-thread handler:
 * hide the search view, hide the overlay, snap to the page, and finally animate. The animation
 * darkens the background, pulses the icon's scale and fades the background back, all drawn through
 * the DragLayer. When the target is a folder icon, the end of that sequence opens the folder and
 * runs the same animation again on the app inside it. endLocationApp clears the shared state, and
 * the handler checks it.
 */
package com.huawei.android.launcher.utils.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.exception.LauncherViewException;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

/**
 * Lazily created singleton. Its fields hold the state of the single locate run in progress, so a
 * new run reuses and overwrites them.
 */
public class LocationAppManager {
    /**
     * Uptime in milliseconds, taken when beginLocationApp runs; callers read it through
     * getBeginLocationTime.
     */
    private long mBeginLocationTime;

    private Launcher mLauncher;

    private DragLayer mDragLayer;

    private Workspace mWorkspace;

    /**
     * View being highlighted; the scale animation's listener hides it at start and shows it again
     * at end.
     */
    private View mTargetView;

    /**
     * The three animators are built lazily by the add*Listener methods and nulled by
     * endLocationApp, so the next run builds fresh ones.
     */
    private ValueAnimator mBlackBgAnim;

    private ValueAnimator mNormalBgAnim;

    private ValueAnimator mScaleAnim;

    /**
     * Folder opened by openFolder, kept so checkToCloseFolder can close it.
     */
    private FolderIcon mOpenedFolderIcon;

    /**
     * Set by checkToCloseFolder so that a pending openFolder does nothing; startFindAnim clears it
     * at the start of each animation.
     */
    private boolean mIsAbortFolderOpen;

    /**
     * Only set on the folder path; openFolder reads the page and cell of the app inside the folder
     * from it.
     */
    private ShortcutInfo mTargetAppInfo;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile LocationAppManager sInstance = null;

    private boolean mIsLocatingApp = false;

    /**
     * When true, a page snap is forced whenever the default page is not the target page; it is
     * cleared when the animation set ends.
     */
    private boolean mIsGoToDefaultScreen = false;

    /**
     * Fails fast on a null launcher because every other method dereferences the workspace, drag
     * layer or launcher taken here.
     */
    private LocationAppManager(Launcher launcher) {
        if (launcher == null) {
            LauncherViewException exception = new LauncherViewException("LocationApp launcher is null!");
            throw exception;
        }

        mLauncher = launcher;
        mWorkspace = launcher.getWorkspace();
        mDragLayer = launcher.getDragLayer();
    }

    /**
     * Gets the singleton instance
     *
     * @param launcher Launchers instance
     * @return LocationAppManager Instance
     */
    public static LocationAppManager getInstance(Launcher launcher) {
        // Double-checked locking: the launcher argument is only used by the call that creates the
        // instance, and later calls ignore it.
        if (sInstance == null) {
            synchronized (LocationAppManager.class) {
                if (sInstance == null) {
                    sInstance = new LocationAppManager(launcher);
                }
            }
        }
        return sInstance;
    }

    /**
     * Is Location App ?
     *
     * @return true if location app
     */
    public static boolean isLocatingApp() {
        if (sInstance == null) {
            return false;
        }

        return sInstance.mIsLocatingApp;
    }

    /***
     * Reset the locationAppManager instance, release some object reference
     */
    public static void resetLocationAppManager() {
        // Ends an active run first, so that views, handler messages and DragLayer state are
        // restored before the instance is dropped.
        if (isLocatingApp()) {
            sInstance.endLocationApp();
        }
        sInstance = null;
    }

    /**
     * Every delayed step of a run is a message on this main-looper handler, so endLocationApp can
     * cancel them all at once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        private boolean handleHideHiBoard(Message msg) {
            // msg.arg1 is the target screen index, and the hide is given that screen's snap delay.
            return mLauncher.hideHiboardIfNecessary(mWorkspace.getSnapDurationDelayed(msg.arg1),
                    "LocationAppManager.handleHideHiBoard()");
        }

        private void handleSnapToScreen(Message msg) {
            // obj carries the sender's isHidenHiboard flag; when it is true the snap uses the
            // duration computed for that screen, otherwise the default snap.
            Object isSmoothScroll = msg.obj;
            if (isSmoothScroll instanceof Boolean) {
                if ((boolean) isSmoothScroll) {
                    mWorkspace.snapToScreen(msg.arg1, mWorkspace.getSnapDuration(msg.arg1));
                } else {
                    mWorkspace.snapToScreen(msg.arg1);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 353537: // hide the drop-down search view
                    mLauncher.hideSearchViewToShowHiboard();
                    HiBoardClientManager.getInstance().openOverlay(true, null);
                    break;
                case 353541: // hide the hiboard
                    if (handleHideHiBoard(msg)) {
                        return;
                    }
                    break;
                case 353538: // snap the workspace to a screen
                    handleSnapToScreen(msg);
                    break;
                case 353539: // snap the folder workspace to a page
                    Object workspace = msg.obj;
                    if (workspace instanceof FolderWorkspace) {
                        ((FolderWorkspace) workspace).snapToPage(msg.arg1);
                    }
                    break;
                case 353540: // start the find animation
                    Object targetView = msg.obj;
                    // A non-View payload is ignored, and the run stays in the locating state.
                    if (!(targetView instanceof View)) {
                        break;
                    }
                    startFindAnim((View) targetView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Location ShortcutInfo on the Workspace
     *
     * @param shortcutInfo shortcut info.
     * @param isHidenHiboard true if hide hiboard
     */
    public void locateShortcut(ShortcutInfo shortcutInfo, boolean isHidenHiboard) {
        if (shortcutInfo == null) {
            Logger.warn("LocationAppManager", "locationShortcut the parameter is null.");
            return;
        }

        // Removes any pending message 1044 from the launcher's own handler before locating starts.
        removeFormDialogMessage();

        logLocationInfo(shortcutInfo);

        // Marks the run active before any message is posted, so isLocatingApp is already true
        // while the search view is being hidden.
        beginLocationApp();
        hideDropSearchView(isHidenHiboard);

        // Base delay before the find animation. Each step below adds its own time to it and posts
        // its message at the running total.
        long delayTime = 650L;
        View targetView = null;

        // A positive container type other than -106 is treated as a folder id. The icon is then
        // found later in openFolder, after the folder's icon has been animated.
        if (shortcutInfo.getContainerType() > 0 && shortcutInfo.getContainerType()
            != -106) {//Folder
            mTargetAppInfo = shortcutInfo;
            FolderInfo folderInfo = LauncherModel.findFolderById(shortcutInfo.getContainer());

            if (folderInfo == null) {
                endLocationApp();
                String errorMessageFormat = "locationShortcut folderInfo is non, info = %s";
                Logger.err("LocationAppManager", String.format(Locale.ENGLISH, errorMessageFormat, shortcutInfo));
                return;
            }
            targetView = (FolderIcon) mWorkspace.getViewForTag(folderInfo);
            // The folder icon itself is animated first; openFolder then handles the app inside it.
            delayTime = getDelayTimeWhenInFolder(isHidenHiboard, delayTime, folderInfo);
        } else {//desktop
            sentAccessibilityEvent(shortcutInfo);
            // For -100 the cell is looked up on the workspace screen with the shortcut's screen
            // id, after a snap to that screen is scheduled.
            if (shortcutInfo.getContainerType() == -100) {
                delayTime = getDelayTimeWhenInDeskTop(isHidenHiboard, delayTime, shortcutInfo.getScreenId());
                CellLayout cellLayout = mWorkspace.getScreenById(shortcutInfo.getScreenId());
                if (cellLayout != null) {
                    targetView = cellLayout.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY());
                }
            } else if (shortcutInfo.getContainerType() == -101) {
                // Screen index 0 is used for the overlay-hide delay here, and no page snap is
                // scheduled.
                delayTime = hideHiBoardDelayed(delayTime, 0, isHidenHiboard);
                targetView = mLauncher.getHotseat().getLayout().getChildAt(shortcutInfo.getCellX(),
                        shortcutInfo.getCellY());
            } else if (shortcutInfo.getContainerType() == -106) {
                delayTime = getDelayTimeWhenInDeskTop(isHidenHiboard, delayTime, shortcutInfo.getScreenId());
                FormCombinationInfo combinationInfo =
                    LauncherModel.getFormCombinations().get(shortcutInfo.getContainer());
                // Each step of the chain may be empty, and orElse(null) turns any missing
                // combination, group view or child into the null check below.
                targetView = mWorkspace.getCombinationGroupView(combinationInfo)
                    .map(FormCombinationGroupView::getContentView)
                    .flatMap(childView -> ((FormCombinationCellLayout) childView).getChildView(shortcutInfo))
                    .orElse(null);
            } else {
                Logger.warn("LocationAppManager", "locationShortcut the icon is a hide app.");
            }
        }

        // Nothing was found to highlight, so the run is ended now instead of leaving
        // mIsLocatingApp set.
        if (targetView == null) {
            endLocationApp();
            return;
        }

        startFindAnim(delayTime, targetView);
        // Reported only when a target view was found, even though the animation itself is still
        // pending.
        reportLocationAppData(shortcutInfo);
    }

    private void removeFormDialogMessage() {
        if (mLauncher == null || mLauncher.getHandler() == null) {
            return;
        }
        mLauncher.getHandler().removeMessages(1044);
    }

    private void logLocationInfo(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return;
        }
        // Logs the target's placement so a failed locate can be matched to its container, cell and
        // screen.
        String logMessageFormat = "locationShortcut info: %s, container: %d, cellX: %d, cellY: %d,"
                + " screenId: %d start";
        Logger.info("LocationAppManager", String.format(Locale.ENGLISH, logMessageFormat, shortcutInfo.toString(),
                shortcutInfo.getContainer(), shortcutInfo.getCellX(), shortcutInfo.getCellY(),
                shortcutInfo.getScreenId()));
    }

    private void sentAccessibilityEvent(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return;
        }

        final String accessibilityFormat = mLauncher.getString(R.string.accessibility_location_workspace);

        // Cell coordinates are made 1-based for the spoken text, and the title fills the first two
        // format arguments.
        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, accessibilityFormat, shortcutInfo.getTitle()
            , shortcutInfo.getTitle(), shortcutInfo.getCellX() + 1, shortcutInfo.getCellY() + 1));
    }

    private void reportLocationAppData(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return;
        }

        Intent intent = shortcutInfo.getIntent();
        String shortcutId = null;
        String component = null;

        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            // Missing extras default to an empty shortcut id, and an intent without a component
            // reports a null component.
            shortcutId = IntentUtils.getIntentStringExtra(intent, "shortcut_id", "");

            component = componentName != null ? componentName.flattenToShortString() : null;
        }
        // Sends event 1016 with the component and shortcut id put into a JSON-shaped format
        // string.
        LauncherReporter.reportData(mLauncher.getApplicationContext(), 1016,
            "{\"component\":\"%s\", \"shortcutid\":\"%s\"}", component, shortcutId);
    }

    /**
     * Returns the delay at which the find animation may start. For example, with delay 650, no
     * overlay hide, another page and mPageSnapAnimDuration 300, the snap is posted at 650 and 650
     * + 300 + 400 = 1350 is returned.
     */
    private long getDelayTimeWhenInDeskTop(boolean isHidenHiboard, long delay, long screenId) {
        int screen = mWorkspace.getScreenIndexById(screenId);
        long delayTime = hideHiBoardDelayed(delay, screen, isHidenHiboard);
        // An unknown screen id gives -1, which skips the snap unless the default-page flag forces
        // one.
        if ((screen != -1 && screen != mWorkspace.getCurrentScreen())
            || (mIsGoToDefaultScreen && mWorkspace.getDefaultPageIndex() != screen)) {
            Message msg = mHandler.obtainMessage(353538, screen, -1, isHidenHiboard);
            mHandler.sendMessageDelayed(msg, delayTime);
            // The extra 400 ms lets the page settle after the snap before the animation begins.
            delayTime += mWorkspace.mPageSnapAnimDuration + 400L;
        }
        return delayTime;
    }

    /**
     * Same scheduling as the desktop case, but keyed on the folder's own container. Folders in
     * other containers keep the delay unchanged.
     */
    private long getDelayTimeWhenInFolder(boolean isHidenHiboard, long delay, FolderInfo folderInfo) {
        long delayTime = delay;
        long containerId = folderInfo.getContainer();
        if ((containerId == -100L)) {
            int screen = mWorkspace.getScreenIndexById(folderInfo.getScreenId());
            delayTime = hideHiBoardDelayed(delayTime, screen, isHidenHiboard);
            if ((screen != mWorkspace.getCurrentScreen())
                || (mIsGoToDefaultScreen && mWorkspace.getDefaultPageIndex() != screen)) {
                Message msg = mHandler.obtainMessage(353538, screen, -1, isHidenHiboard);
                mHandler.sendMessageDelayed(msg, delayTime);
                delayTime += mWorkspace.mPageSnapAnimDuration + 400L;
            }
        }

        // A folder whose container is -101 only waits for the overlay hide, with screen index 0.
        if (containerId == -101L) {
            delayTime = hideHiBoardDelayed(delayTime, 0, isHidenHiboard);
        }
        return delayTime;
    }

    private void hideDropSearchView(boolean isHidenHiboard) {
        if (isHidenHiboard) {
            // Sent without delay, so the search view is hidden before any overlay hide or snap
            // that is scheduled later.
            Message delayMsg = Message.obtain(mHandler, 353537);
            mHandler.sendMessage(delayMsg);
        }
    }

    /**
     * Begin loction app
     */
    public void beginLocationApp() {
        mIsLocatingApp = true;
        mBeginLocationTime = SystemClock.uptimeMillis();
    }

    /**
     * Check to Close the folder
     */
    public void checkToCloseFolder() {
        // The flag is set even when no folder is open yet, so an animation still in progress will
        // not open one when it ends.
        mIsAbortFolderOpen = true;
        if (mOpenedFolderIcon != null && mOpenedFolderIcon.getFolder() != null) {
            FolderManager.getInstance().closeFolder(mOpenedFolderIcon.getFolder(), false);
        }
    }

    /**
     * Reset the status of LocationAppManager.
     */
    public void endLocationApp() {
        Logger.info("LocationAppManager", "endLocationApp is called");
        mIsLocatingApp = false;
        mBlackBgAnim = null;
        mNormalBgAnim = null;
        mScaleAnim = null;
        mTargetAppInfo = null;
        // The view is shown again only if the scale animation left it INVISIBLE; otherwise the
        // reference is kept.
        if (mTargetView != null && mTargetView.getVisibility() == View.INVISIBLE) {
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView = null;
        }
        mOpenedFolderIcon = null;
        // Drops every pending hide, snap and animation message, so a run that has ended cannot
        // resume.
        mHandler.removeCallbacksAndMessages(null);
        if (mDragLayer != null) {
            mDragLayer.setFindAppAnim(false);
            mDragLayer.setLocationApp(null);
            // Puts the DragLayer's highlight back to scale 1.0 and a clear background.
            mDragLayer.setLocationAppScale(1.0f);
            mDragLayer.setLocationBgAlpha(0.0f);
        }
    }

    /***
     * Hide hiboard delayed
     *
     * @param delayTime delay time.
     * @param screen screen index.
     * @param isHidenHiboard true if hide hiboard.
     * @return return new delayTime
     */
    private long hideHiBoardDelayed(long delayTime, int screen, boolean isHidenHiboard) {
        // When the overlay is hidden, the hide is posted at the current total, and that screen's
        // snap delay is added to the returned time.
        long newDelayTime = delayTime;
        if (isHidenHiboard) {
            Message delayedHideHiBoard = mHandler.obtainMessage(353541, screen, -1);
            mHandler.sendMessageDelayed(delayedHideHiBoard, newDelayTime);
            newDelayTime += mWorkspace.getSnapDurationDelayed(screen);
        }
        return newDelayTime;
    }

    /***
     * Start the animation after the delay time
     *
     * @param delayTime delay time.
     * @param targetView the view that need be animated.
     */
    private void startFindAnim(long delayTime, View targetView) {
        // The view travels in msg.obj and is unpacked in handleMessage by the single-argument
        // startFindAnim.
        Message msgDelayedFindAnim = Message.obtain(mHandler, 353540, -1, -1,
                targetView);
        mHandler.sendMessageDelayed(msgDelayedFindAnim, delayTime);
    }

    /**
     * Start the animation
     *
     * @param targetView the view that need be animated.
     */
    private void startFindAnim(View targetView) {
        // Ends the run instead of animating, because the DragLayer draws the highlight.
        if (targetView == null || mDragLayer == null) {
            Logger.err("LocationAppManager", "startFindAnim targetView or dragLayer is null.");
            endLocationApp();
            return;
        }
        mIsAbortFolderOpen = false;
        mTargetView = targetView;
        // The DragLayer draws the target view using the scale and background alpha that the
        // animators set.
        mDragLayer.setLocationApp(targetView);
        mDragLayer.setFindAppAnim(true);

        if (Settings.isProductivityDockEnable()) {
            LauncherGenericMotionListener.getInstance().setFolder(targetView);
        }

        // The animators are built only if they are null, so a second pass in a folder reuses the
        // ones built for the folder icon.
        addBlackBgAnimListener();
        addNormalBgAnimListener();
        addScaleAnimListener();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                endLocationApp();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field, not the argument, so it matches the view that the scale
                // listener restored.
                if (mTargetView instanceof FolderIcon) {
                    // For a folder icon the run stays active: the highlight is switched off and
                    // openFolder starts a second animation on the app inside.
                    mDragLayer.setFindAppAnim(false);
                    openFolder((FolderIcon) mTargetView);
                } else {
                    endLocationApp();
                }
                mIsGoToDefaultScreen = false;
            }
        });

        // Runs darken, pulse, then undarken, for 150 + 600 + 150 = 900 ms in total.
        animatorSet.playSequentially(mBlackBgAnim, mScaleAnim, mNormalBgAnim);
        animatorSet.start();
    }

    private void addNormalBgAnimListener() {
        if (mNormalBgAnim == null) {
            // Fades the background alpha from 0.8 back to 0, reversing the darkening.
            mNormalBgAnim = ValueAnimator.ofFloat(0.8f, 0.0f)
                    .setDuration(150L);
            mNormalBgAnim.addUpdateListener(animation -> {
                if (mDragLayer == null || animation == null) {
                    return;
                }
                mDragLayer.setLocationBgAlpha((Float) animation.getAnimatedValue());
            });
        }
    }

    private void addBlackBgAnimListener() {
        if (mBlackBgAnim == null) {
            mBlackBgAnim = ValueAnimator.ofFloat(0.0f, 0.8f)
                    .setDuration(150L);
            mBlackBgAnim.addUpdateListener(animation -> {
                if (animation == null) {
                    return;
                }

                Object animatedValue = animation.getAnimatedValue();

                // Values that are not Float are skipped instead of risking a ClassCastException on
                // the cast.
                if (!(animatedValue instanceof Float)) {
                    return;
                }

                if (mDragLayer != null) {
                    mDragLayer.setLocationBgAlpha((Float) animatedValue);
                }
            });
        }
    }

    private void addScaleAnimListener() {
        if (mScaleAnim == null) {
            // Scales from 1.0 to 1.3 in 150 ms; with three repeats in REVERSE mode it runs up,
            // down, up, down, 600 ms in all, and ends at 1.0.
            mScaleAnim = ValueAnimator.ofFloat(1.0f, 1.3f)
                    .setDuration(150L);
            mScaleAnim.addUpdateListener(animation -> {
                if (animation == null) {
                    return;
                }

                Object animatedValue = animation.getAnimatedValue();
                if (!(animatedValue instanceof Float)) {
                    return;
                }
                if (mDragLayer != null) {
                    mDragLayer.setLocationAppScale((Float) animatedValue);
                }
            });

            mScaleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.info("LocationAppManager", "startFindAnim targetView set INVISIBLE");
                    if (mTargetView != null) {
                        mTargetView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.info("LocationAppManager", "startFindAnim targetView set VISIBLE");
                    if (mTargetView != null) {
                        mTargetView.setVisibility(View.VISIBLE);
                    }
                }
            });

            mScaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            mScaleAnim.setRepeatCount(3);
            mScaleAnim.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    private void openFolder(FolderIcon folderIcon) {
        // Skipped after checkToCloseFolder. The run then stays active until something else ends
        // it.
        if (mIsAbortFolderOpen) {
            return;
        }
        mOpenedFolderIcon = folderIcon;
        FolderManager.getInstance().openFolder(mOpenedFolderIcon);

        if (mTargetAppInfo == null) {
            endLocationApp();
            Logger.warn("LocationAppManager", "openFolder the mTargetAppInfo is null.");
            return;
        }
        // Inside a folder, the shortcut's screen id is used directly as the folder's page index.
        int screenIndex = (int) mTargetAppInfo.getScreenId();

        FolderWorkspace folderWorkspace = folderIcon.getFolder().getFolderWorkspace();

        if (RtlUtil.isRtl(mLauncher.getResources())) {
            // Page order is mirrored in RTL layouts, for example page 0 of 3 becomes page 2.
            screenIndex = folderWorkspace.getScreenCount() - 1 - screenIndex;
        }

        final int index = screenIndex;
        Logger.info(() -> "LocationAppManager openFolder screenIndex:" + index);
        // The page snap and the animation both wait for the folder-open animation to finish first.
        long delay = CardFolderAnimUtils.getOpenFolderAnimTime(folderIcon, true);
        if (folderWorkspace.getCurrentScreen() != screenIndex) {
            Message delayMessage = Message.obtain(mHandler, 353539
                    , screenIndex, -1, folderWorkspace);
            mHandler.sendMessageDelayed(delayMessage, delay);
            // Adds the snap time plus 100 ms so the folder page settles before the highlight
            // begins.
            delay += mWorkspace.mPageSnapAnimDuration + 100L;
        }
        final int cellX = mTargetAppInfo.getCellX();
        final int cellY = mTargetAppInfo.getCellY();
        // The folder announcement passes cellY before cellX, both 1-based.
        accessibilityEventSend(cellX, cellY);
        // getChildAt is called right away and can find the page before the scheduled snap to it.
        CellLayout folderCellLayout = (CellLayout) folderWorkspace.getChildAt(screenIndex);
        if (folderCellLayout == null) {
            endLocationApp();
            Logger.warn("LocationAppManager", "folderCellLayout is null.");
            return;
        }
        View targetView = folderCellLayout.getChildAt(cellX, cellY);
        if (targetView == null) {
            endLocationApp();
            return;
        }
        // Ends with a second startFindAnim on the app inside the folder; since that view is not a
        // FolderIcon, its end calls endLocationApp.
        startFindAnim(delay, targetView);
    }

    private void accessibilityEventSend(int cellX, int cellY) {
        final String accessibilityFormat = mLauncher.getString(R.string.accessibility_loaction_folder);
        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, accessibilityFormat
            , mTargetAppInfo.getTitle(), mTargetAppInfo.getTitle(), cellY + 1, cellX + 1));
    }

    public long getBeginLocationTime() {
        return mBeginLocationTime;
    }

    /**
     * Read when the snap is scheduled, so it has to be set before locateShortcut is called.
     */
    public void setIsGoToDefaultScreen(boolean value) {
        mIsGoToDefaultScreen = value;
    }
}
