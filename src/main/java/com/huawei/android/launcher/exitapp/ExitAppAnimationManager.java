/*
 * Keeps a bounded, oldest-first list of recently launched shortcuts. When an app returns to the
 * home screen, it finds the view for the exiting package and user: in that list, the current page,
 * the hotseat, folders, card folders, form combinations, ability forms and then every page. It
 * converts that view's cell into a screen pivot and icon size, and passes the pivot, size, flag
 * and icon bitmaps to AppSwitchUtil for the exit animation. The exit target must be set first
 * through setExitAppPackageNameAndUsrId or setExitAppPackageInfo; deliverExitAppData then
 * searches, delivers and clears the per-exit package fields. It also tracks capsule exit state and
 * forwards capsule begin, end and reverse events to the system UI proxy.
 */
package com.huawei.android.launcher.exitapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.animation.exitapp.ExitAbilityFormAppAnimManager;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.capsule.CapsuleInfoWrapper;
import com.huawei.android.launcher.capsule.CapsuleRootViewManager;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationInfoWrapper;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.hotseat.ProductivityHotseatImpl;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hsl.HslAppManager;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reached only through getInstance. Most fields are plain and written on the caller's thread; only
 * mIsBack, mTopCapsuleInfo, the AtomicBoolean flags, the capsule map and the refresh-callback list
 * use thread-safe holders.
 */
public class ExitAppAnimationManager {
    /**
     * Upper bound for OPENED_APPS; add trims the oldest entry once the list grows past this size.
     */
    private static final int INITIAL_APP_SIZE = HwRecentTaskCustomUtils.getMaxRecentTasks();
    /**
     * Static and shared by every caller, ordered oldest first so the newest launch sits at the
     * end; findExitAppFromLastOpenApps scans it from the end backwards.
     */
    private static final List<ShortcutInfo> OPENED_APPS = new ArrayList<>(INITIAL_APP_SIZE);
    private static final ExitAppAnimationManager INSTANCE = new ExitAppAnimationManager();
    /**
     * Result of the latest search; null means no target view was found. getAnimationInfo hides the
     * null by returning a fresh empty object, so code that must know whether a target exists reads
     * the field or getCurrentAnimationInfo.
     */
    private ExitAnimationInfo mAnimationInfo;
    /**
     * Together with mUser this identifies the exiting app; checkParams refuses to deliver anything
     * unless both are set.
     */
    private String mExitAppPackageName = null;
    /**
     * Key into mCapsuleInfoMap for the capsule exit path; onCapsuleAnimationEnd and
     * clearCapsuleData reset it to null.
     */
    private String mExitToCapsuleAppPackageName = null;
    private String mAbilityBundleName = null;
    /**
     * Computed in setBackoffAnimationParams and read later in notifyCapsuleAnimationInLauncherEnd,
     * so those two calls must run in that order for one capsule animation.
     */
    private boolean mNeedReturnCapsuleFromTop;
    private long mLastTime;
    private UserHandleCompat mUser = null;
    /**
     * When non-null, shortcuts are matched through matchInfo instead of by package name and user.
     */
    private CombinationInfoWrapper mCombinationInfoWrapper = null;
    /**
     * Written by add and setExitAppPackageInfo, read by setLockAppPackageName when the exit
     * happens from a locked state, and cleared by clearAppPackageParams after each delivery.
     */
    private String mSecondLastExitAppPackageName = null;
    private UserHandleCompat mSecondUserHandleCompat = null;
    /**
     * When it equals the exiting package and no form id is set, deliverExitAppData clears the exit
     * info and returns without searching.
     */
    private String m2CenterOfScreenPackageName = null;
    private boolean mIsTouchWidget = false;
    private boolean mIsRegisterNotifierForWidget = false;
    private boolean mIsHomePressed = false;
    /**
     * Set false while deliverExitAppData searches and true once setExitInfo or setAbilityExitInfo
     * runs; checkDoAniWithTopPackage needs it true to report that a finished search found nothing.
     */
    private boolean mIsFindViewOver = true;
    private boolean mIsUnlockDoAni = true;
    private volatile boolean mIsBack;
    private ISystemUiProxy mSystemUiProxy;
    private boolean mIsRtl = false;
    private final List<ProductivityDockUtilities.OnRefreshDockRecentCallback> mOnRefreshCallbacks = new CopyOnWriteArrayList<>();
    /**
     * -1 means no ability form. A value above 0 routes view probing through the ability-form
     * manager, and any value of 0 or more disables the lookup in OPENED_APPS.
     */
    private long mFormId = -1;
    private HwActivityNotifierForWidget mHwActivityNotifierForWidget;
    private boolean mIsHostView = false;
    private boolean mIsThemeFromAbilityManger = false;
    private ExitAbilityFormAppAnimManager mExitAbilityManager;
    private String mPkgForAnimTurboDebug = null;
    /**
     * Rotation offset computed in deliverExitAppData from the launcher's current orientation.
     */
    private int mBitmapRotation = 0;
    private boolean mIsKeepForbiddenSnapAnim = false;
    /**
     * Capsule data keyed by package name; its size decides single-capsule versus stacked-capsule
     * handling.
     */
    private final Map<String, CapsuleInfoWrapper> mCapsuleInfoMap = new ConcurrentHashMap<>();
    private String mTopCapsulePackageName;
    private boolean mIsIgnoreCombShortcutViewSize = false;
    private volatile CapsuleInfoWrapper mTopCapsuleInfo;
    private long mChildFormId;
    private String mChildPackageName;
    private boolean mIsCloneApp;

    /**
     * Cached by setIsSupportExitToCapsuleAnim and read throughout the exit path, so it must be
     * recomputed once the exit package and capsule map are up to date.
     */
    private final AtomicBoolean mIsSupportExitToCapsuleAnim = new AtomicBoolean(false);
    private final AtomicBoolean mIsWidgetExitToCapsule = new AtomicBoolean(false);
    /**
     * Posted 2000 ms after the back-off call as a timeout; onCapsuleAnimationEnd cancels it before
     * it fires.
     */
    private final Runnable mRunnableRemoveCapsule =this::endCapsule;
    /**
     * Defaults to true and is reset to true by clearExitAppPackage; when false,
     * checkIsNeedExitInfo skips the icon-surface exit data.
     */
    private final AtomicBoolean mIsUseIconSurface = new AtomicBoolean(true);

    /**
     * Null callbacks are ignored. The copy-on-write list lets deliverExitAppData iterate on the
     * main executor while other threads add or remove callbacks.
     */
    public void addOnRefreshDockRecentCallback(ProductivityDockUtilities.OnRefreshDockRecentCallback callback) {
        if (callback != null) {
            mOnRefreshCallbacks.add(callback);
        }
    }

    public void removeOnRefreshDockRecentCallback(ProductivityDockUtilities.OnRefreshDockRecentCallback callback) {
        if (callback != null) {
            mOnRefreshCallbacks.remove(callback);
        }
    }

    /**
     * Records a launched shortcut and moves it to the newest end of OPENED_APPS. For example, if
     * the bound is 3 and the list is [A, B, C], adding A gives [B, C, A], and adding D then gives
     * [B, C, A, D], which is trimmed to [C, A, D]. It also remembers the package and user as the
     * second-last exit target.
     */
    public void add(ShortcutInfo info) {
        if (Utilities.DISABLE_LAUNCHER_EXIT_ANIM || info == null) {
            return;
        }
        // A plain shortcut needs an intent with a component; only combination shortcuts may lack
        // one.
        if ((info.mIntent == null || info.mIntent.getComponent() == null) && !(info instanceof CombinationShortcutInfo)) {
            return;
        }
        // Launcher type 4 does not record items of type 0, and id -2 is never recorded either.
        if (Settings.getLauncherType() == 4 && info.getItemType() == 0) {
            return;
        }
        if (info.getId() == -2L) {
            return;
        }
        // Remove-then-add keeps one entry per equal shortcut and refreshes its position to the
        // newest end.
        OPENED_APPS.remove(info);
        OPENED_APPS.add(info);
        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "add info=%s, container=%d, id=%d", info,
                info.getContainer(), info.getId()));
        // Only shortcuts with a real component update the second-last fields, so a combination
        // shortcut leaves the previous values in place.
        if (info.mIntent != null && info.mIntent.getComponent() != null) {
            if ("com.huawei.hsl".equals(info.mIntent.getComponent().getPackageName())) {
                // Stores a non-null label for HslAppManager, falling back to an empty string when
                // the shortcut has no title.
                HslAppManager.setExitLinuxAppLabel(info.getTitle() != null ? info.getTitle().toString() : "");
            }
            setSecondLastExitAppPackageName(info.mIntent.getComponent().getPackageName());
            setSecondUser(info.getUser());
        }
        // Drops the oldest entry after the append, so the list never holds more than
        // INITIAL_APP_SIZE entries.
        if (OPENED_APPS.size() > INITIAL_APP_SIZE) {
            OPENED_APPS.remove(0);
        }
    }

    /**
     * Static so that callers without the instance can drop a shortcut, for example when it is
     * removed from the desktop.
     */
    public static void removeOpenedAppInfo(ShortcutInfo info) {
        if (info != null) {
            OPENED_APPS.remove(info);
        }
    }

    public void clear() {
        OPENED_APPS.clear();
    }

    /**
     * Never returns null. When no target is set, the returned object is a throwaway, so setters
     * called on it are lost.
     */
    public ExitAnimationInfo getAnimationInfo() {
        if (mAnimationInfo != null) {
            return mAnimationInfo;
        }
        return new ExitAnimationInfo();
    }

    /**
     * Resolves the user id through UserInfoCache. The combination wrapper is always stored, even
     * when the old package is kept. When the package is kept the method returns early, so the
     * ability form id survives; otherwise it is cleared unless the device is locked.
     */
    public void setExitAppPackageNameAndUsrId(String newPackage, int userID, CombinationInfoWrapper combinationInfoWrapper, boolean isLocked) {
        UserHandleCompat newUser = UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(userID));
        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "currentUser %s, newUser %s, newPackage %s, curPackage %s, childPackage %s isLocked= %b", mUser, newUser, newPackage, mExitAppPackageName, mChildPackageName, isLocked));

        mCombinationInfoWrapper = combinationInfoWrapper;
        if (isKeepOldExitName(newPackage, newUser)) {
            return;
        }
        mExitAppPackageName = newPackage;
        mExitToCapsuleAppPackageName = newPackage;
        mUser = newUser;
        if (!isLocked) {
            clearAbilityFormId();
        }
    }

    /**
     * Returns true, meaning keep the current target, when either argument is null. It returns
     * false when the user changed. Otherwise it returns true if the new package equals the current
     * exit package, the child package or the ability bundle. For example, with current exit "a"
     * for user 0, a new "a" for user 0 is kept, but "a" for user 10 replaces it.
     */
    private boolean isKeepOldExitName(String newPackage, UserHandleCompat newUser) {
        if (newPackage == null || newUser == null) {
            return true;
        }
        if (!newUser.equals(mUser)) {
            Logger.warn("ExitAppAnimationManager", "NewUser not equal mUser");
            return false;
        }
        return newPackage.equals(mExitAppPackageName)
                || TextUtils.equals(mChildPackageName, newPackage)
                || newPackage.equals(mAbilityBundleName);
    }

    /**
     * True only for an exit from the app opened through the widget center path, with no ability
     * form involved.
     */
    public boolean isExitAppEqualsCurrentWidgetApp() {
        return m2CenterOfScreenPackageName != null && m2CenterOfScreenPackageName.equals(mExitAppPackageName) && mFormId <= 0;
    }

    /**
     * Picks the view that displays the recorded shortcut. For a folder item, this is the folder's
     * own cell, or the matching child inside a card folder. For a form combination, it is the
     * child at the shortcut's cell in the group view. Otherwise it is the cell at the shortcut's
     * coordinates. Recent-app icons in the productivity dock are rejected so the animation never
     * targets them.
     */
    private View getAnimationView(CellLayout cellLayout, ShortcutInfo info, ItemInfo item) {
        View view = null;
        if (item instanceof FolderInfo) {
            view = cellLayout.getChildAt(item.getCellX(), item.getCellY());
            if (view instanceof CardFolder) {
                view = ((CardFolder) view).getViewByShortcutInfo(info);
            }
        } else if (item instanceof FormCombinationInfo) {
            view = ((FormCombinationInfo) item).getGroupView().getChildAt(info.getCellX(), info.getCellY());
        } else {
            view = cellLayout.getChildAt(info.getCellX(), info.getCellY());
        }
        if (Settings.isProductivityDockEnable() && view instanceof BubbleTextView &&
                ((BubbleTextView) view).isDockRecent()) {
            view = null;
        }
        return view;
    }

    /**
     * Probes only the view at the recorded position and updates mIsRtl, which
     * calculateViewPivotNormal reads later. It passes isWidgetType true, so the package and user
     * match is skipped and the record's position alone decides the target.
     */
    private ExitAnimationInfo getAnimationInfoMyself(CellLayout cellLayout, ShortcutInfo info, ItemInfo item) {
        if (cellLayout == null || info == null) {
            return null;
        }
        mIsRtl = RtlUtil.isRtl(cellLayout.getResources());
        View view = getAnimationView(cellLayout, info, item);
        mAnimationInfo = getAnimationInfo(view, info, true).orElse(null);
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "ExitAppAnimationManager", String.format(Locale.ENGLISH, "getAnimationInfo success info = %s, x = %d, y = %d", info, info.getCellX(), info.getCellY()));

        // With a container item, the shortcut is overwritten with the recorded info; without one,
        // setIconAnimationInfo has already chosen it.
        if (mAnimationInfo == null || item == null) {
            Logger.warn("ExitAppAnimationManager", String.format(Locale.ENGLISH,
                "getAnimationInfoMyself, mAnimationInfo = %s", mAnimationInfo));
        } else {
            getAnimationInfo().setShortcut(info);
        }
        return mAnimationInfo;
    }

    /**
     * Scans the layout row by row and stops at the first row that produces a target. The return
     * value is whatever mAnimationInfo holds after the last probe, and mIsRtl is refreshed for
     * this layout first.
     */
    private ExitAnimationInfo getAnimationInfoFromParent(CellLayout cellLayout, String packageName, UserHandleCompat user) {
        if (cellLayout == null || packageName == null) {
            return null;
        }
        mIsRtl = RtlUtil.isRtl(cellLayout.getResources());
        int cellYCount = cellLayout.getCountY();
        boolean isBreak = false;
        for (int cellYId = 0; cellYId < cellYCount; cellYId++) {
            isBreak = isFoundAnimInfo(cellLayout, packageName, user, cellYId);
            if (isBreak) {
                break;
            }
        }
        return mAnimationInfo;
    }

    /**
     * Tests one view. With an ability form id and manager, the manager decides, and a hit marks
     * the exit as a host-view exit unless the spring, fast-launch and wrapper-view conditions all
     * hold. Otherwise the package, user or combination must match (isWidgetType false), and
     * inCardFolderShortcutInfo is the shortcut used for snapping and pivot. Dock recent icons
     * always return false without touching mAnimationInfo.
     */
    private boolean foundAnimationInfoByViewCore(View childAt, String packageName, UserHandleCompat user, ShortcutInfo inCardFolderShortcutInfo) {
        if (Settings.isProductivityDockEnable() && childAt instanceof BubbleTextView && ((BubbleTextView) childAt).isDockRecent()) {
            return false;
        }
        if (mFormId > 0 && childAt != null && mExitAbilityManager != null) {
            mAnimationInfo = (ExitAnimationInfo) mExitAbilityManager.getAnimInfoForAbilityForm(childAt, packageName, user, mFormId, mIsRtl).orElse(null);
            if (mAnimationInfo != null) {
                Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "getAnimationInfo success item=%s", getAnimationInfo().getInfo()));
                if (!HwSpringAnimationManager.getIsSwitchOpen() || !HwSpringAnimationManager.isFastLaunchSwitchOpen() ||
                        !(mAnimationInfo.getView() instanceof BubbleTextViewWrapper)) {
                    mIsHostView = true;
                }
                return true;
            }
        } else {
            mAnimationInfo = getAnimationInfo(childAt, inCardFolderShortcutInfo, false).orElse(null);
            if (mAnimationInfo != null) {
                Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "getAnimationInfo success mAnimationInfo=%s", mAnimationInfo));
                return true;
            }
        }
        return false;
    }

    /**
     * A card folder is probed child by child. Its CardFolderIcon children are skipped, but the
     * index of the last one is remembered. If no ordinary child matches, that icon is checked
     * against the folder's full shortcut list. When no CardFolderIcon exists, index 0 is used and
     * checkInCardFolderIcon rejects it.
     */
    private boolean foundAnimationInfoByView(View view, String packageName, UserHandleCompat user) {
        if (!(view instanceof CardFolder)) {
            return foundAnimationInfoByViewCore(view, packageName, user,null);
        }
        CardFolder cardFolder = (CardFolder) view;
        int innerCount = cardFolder.getCurrentEditContent().getInnerChildCount();
        int index = 0;
        for (int innerIndex = 0; innerIndex < innerCount; innerIndex++) {
            View innerView = cardFolder.getCurrentEditContent().getInnerChildAt(innerIndex);
            if (innerView instanceof CardFolderIcon) {
                index = innerIndex;
                continue;
            }
            if (foundAnimationInfoByViewCore(innerView, packageName, user,null)) {
                return true;
            }
        }

        return checkInCardFolderIcon(cardFolder.getCurrentEditContent().getInnerChildAt(index), cardFolder, packageName, user);
    }

    /**
     * Walks the folder's shortcuts and skips type 7. Each package is taken from the intent
     * component, or else from the shortcut's component. A shortcut matches by package plus user
     * id, or through the combination wrapper when one is set. The first match that yields a target
     * wins, and that shortcut is passed on so snapping and pivot use it.
     */
    private boolean checkInCardFolderIcon(View view, CardFolder cardFolder, String packageName, UserHandleCompat user) {
        if (cardFolder == null || TextUtils.isEmpty(packageName) || user == null ||
                !(view instanceof CardFolderIcon) || cardFolder.getFolder() == null || cardFolder.getFolder().getInfo() == null) {
            return false;
        }
        List<ShortcutInfo> infoList = cardFolder.getFolder().getInfo().getFolderShortcutList();
        for (ShortcutInfo info : infoList) {
            if (info.getItemType() == 7) {
                continue;
            }
            String infoPackageName = "";
            if (info.getIntent() != null) {
                infoPackageName = info.getIntent().getComponent() == null ? "" : info.getIntent().getComponent().getPackageName();
            } else if (info.getComponent() != null) {
                infoPackageName = info.getComponent().getPackageName();
            }
            // An empty package cannot match by name, so it is skipped unless combination matching,
            // which does not need the name, is active.
            if (TextUtils.isEmpty(infoPackageName) && mCombinationInfoWrapper == null) {
                continue;
            }
            boolean matchUserInfo = mCombinationInfoWrapper == null
                    ? infoPackageName.equals(packageName)
                    && UserHandleEx.getIdentifier(info.getUser().getUser())
                    == UserHandleEx.getIdentifier(user.getUser())
                    : mCombinationInfoWrapper.matchInfo(info);
            if (!matchUserInfo) {
                continue;
            }
            if (foundAnimationInfoByViewCore(view, packageName, user, info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes one row from column 0 upward and reports whether any cell produced a target, which
     * ends the row loop in getAnimationInfoFromParent.
     */
    private boolean isFoundAnimInfo(CellLayout cellLayout, String packageName, UserHandleCompat user, int cellYId) {
        if (cellLayout == null || packageName == null || user == null) {
            return false;
        }
        boolean isBreak = false;
        int cellXCount = cellLayout.getCountX();
        for (int cellXId = 0; cellXId < cellXCount;  cellXId++) {
            View view = cellLayout.getChildAt(cellXId, cellYId);
            isBreak = foundAnimationInfoByView(view, packageName, user);
            if (isBreak) {
                break;
            }
        }
        return isBreak;
    }

    /**
     * Decides whether a shortcut is the exit target. A match is always required: isWidgetType, or
     * the combination wrapper, or the same package and user. Beyond that, the shortcut must have
     * type 0 or 14, type 7 or 1 on the widget path, be a template shortcut equal to the given one
     * (or with no shortcut given), or be an HSL Linux app while the exit package is HSL.
     */
    private boolean isIconInfoCanAnimate(ShortcutInfo info, ShortcutInfo shortcut, boolean isWidgetType) {
        if (info == null || mExitAppPackageName == null || mUser == null) {
            return false;
        }
        ComponentName comp = info.mIntent == null ? null : info.mIntent.getComponent();
        // Without a component only combination shortcuts continue, because the name comparison
        // below needs a package.
        if (comp == null && !(info instanceof CombinationShortcutInfo)) {
            return false;
        }
        boolean isCurrentExitApp = isWidgetType
                || (mCombinationInfoWrapper != null
                ? mCombinationInfoWrapper.matchInfo(info)
                : TextUtils.equals(mExitAppPackageName, comp == null ? "" : comp.getPackageName()) && mUser.equals(info.getUser()));
        int itemType = info.getItemType();
        boolean onlyLaunchForWidgetOrMatchExit = (isWidgetType
                && (itemType == 7 || itemType == 1))
                || itemType == 0
                || itemType == 14;
        // Template shortcuts are recognised by the intent extra "translatetitle" being "1".
        boolean isTemplateApp = info.mIntent != null && "1".equals(info.mIntent.getStringExtra("translatetitle"));
        boolean isTemplateMateApp = "com.huawei.hsl".equals(mExitAppPackageName)
                && HslAppManager.isExitLinuxApp(info);
        boolean isTemplateAppAndCurrentExitApp = isTemplateApp
                && (info.equals(shortcut) || shortcut == null);
        return (onlyLaunchForWidgetOrMatchExit || isTemplateAppAndCurrentExitApp || isTemplateMateApp) && isCurrentExitApp;
    }

    /**
     * Accepts only item types 0, 7, 14 and 1. A CardFolderIcon skips the package check because its
     * caller already matched a folder shortcut. Shortcuts under a stacked form combination are
     * refused. On success setIconAnimationInfo writes mAnimationInfo, and its current value is
     * returned.
     */
    private Optional<ExitAnimationInfo> getAnimationInfoOfIcon(View view, ShortcutInfo info, ShortcutInfo targetIcon, boolean isWidgetType) {
        if (targetIcon == null) {
            return Optional.empty();
        }
        int itemType = targetIcon.getItemType();
        boolean onlyLaunchForWidgetOrMatchExit = itemType == 0
                || itemType == 7
                || itemType == 14
                || itemType == 1;
        if (!onlyLaunchForWidgetOrMatchExit) {
            return Optional.empty();
        }
        if (!(view instanceof CardFolderIcon) && !isIconInfoCanAnimate(targetIcon, info, isWidgetType)) {
            return Optional.empty();
        }
        if (FormCombinationLayoutUtils.isShortcutInCombinationUnderStack(view)) {
            return Optional.empty();
        }
        setIconAnimationInfo(view, info, targetIcon);
        return Optional.ofNullable(mAnimationInfo);
    }

    /**
     * The folder icon is the target view, but the first matching inner shortcut becomes the
     * shortcut, while the folder becomes the item. As a result, the pivot follows the folder's
     * cell. Returns null when no inner shortcut matches.
     */
    private ExitAnimationInfo getAnimationInfoInFolder(View view, ShortcutInfo info, FolderInfo folderInfo, boolean isWidgetType) {
        for (ShortcutInfo shortcutInfo : folderInfo.getFolderShortcutList()) {
            if (isIconInfoCanAnimate(shortcutInfo, info, isWidgetType)) {
                setIconAnimationInfo(view, shortcutInfo, folderInfo);
                return mAnimationInfo;
            }
        }
        return null;
    }

    /**
     * For a shortcut item, a missing icon is filled from info before storing it. For a folder or
     * other container, the inner shortcut info is stored instead, so the exit bitmap still comes
     * from a shortcut.
     */
    private void setShortcutForAnimationInfo(ExitAnimationInfo animInfo, ShortcutInfo info, ItemInfo item) {
        if (item instanceof ShortcutInfo) {
            if (((ShortcutInfo) item).getIcon() == null && info != null) {
                ((ShortcutInfo) item).setIcon(info.getIcon());
            }
            animInfo.setShortcut((ShortcutInfo) item);
        } else {
            animInfo.setShortcut(info);
        }
    }

    /**
     * Builds the animation target. It fixes the container for hotseat views, snaps the workspace
     * to the item's page, translates card-folder positions, computes the pivot and centre, and
     * finally replaces mAnimationInfo. It does nothing when the view, item or launcher is missing.
     */
    private void setIconAnimationInfo(View view, ShortcutInfo info, ItemInfo itemInfo) {
        BaseActivity launcher = Launcher.getLauncher();
        if (view == null || itemInfo == null || launcher == null) {
            return;
        }
        if (view.getParent() != null) {
            if (view.getParent().getParent() instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) view.getParent().getParent();
                // An item found in the hotseat layout but carrying container -1 is rewritten to
                // -101, which mutates the shared item, so the hotseat pivot and snap rules below
                // apply to it.
                if (cellLayout.isHotseat() && itemInfo.getContainer() == -1L) {
                    itemInfo.setContainer(-101L);
                }
            }
        }
        // Hotseat items snap using the item itself, where snapToExitAppPage returns at once; other
        // items snap to the inner shortcut's page when one is given.
        if (info != null && itemInfo.getContainer() != -101L) {
            snapToExitAppPage(info);
        } else {
            snapToExitAppPage(itemInfo);
        }

        int cellX = itemInfo.getCellX();
        int cellY = itemInfo.getCellY();
        // Card folders show items differently from their paged folder grid, so the folder cell is
        // turned into a flat index and wrapped into the card's grid. Example: 4 columns, 16 per
        // page, screen 1, cell (2,3) gives 16+2+12=30. With 9 card items and 3 card columns,
        // 30%9=3, giving card cell (0,1).
        if (CardFolderUtils.isInCardFolder(view)) {
            CardFolderCalculator calculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);
            if (calculator != null) {
                int columnCnt = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
                int nCellOfEachPage = Launcher.getLauncher().getDeviceProfile().getDeviceResource().getFolderPerPageMaxNum();
                int cardColumnCnt = calculator.getCardFolderMaxCountX();
                int itemIdx  = (int) itemInfo.getScreenId() * nCellOfEachPage + itemInfo.getCellX() + columnCnt * itemInfo.getCellY();
                cellX = itemIdx % calculator.getCardFolderItemCount() % cardColumnCnt;
                cellY = itemIdx % calculator.getCardFolderItemCount() / cardColumnCnt;
            }
        }
        int[] pivot = new int[2];
        calculateViewPivot(new int[] {cellX, cellY}, pivot, info, itemInfo, view);
        Logger.info("ExitAppAnimationManager",
                String.format(Locale.ENGLISH, "setIconAnimationInfo x:%d y:%d pivotX:%d pivotY:%d left:%d top:%d",
                        cellX, cellY, pivot[0], pivot[1], view.getLeft(), view.getTop()));
        ExitAnimationInfo animInfo = new ExitAnimationInfo();
        // calculateAnimInfoXy receives the container as int so it can compare with -101 for the
        // hotseat branch.
        calculateAnimInfoXy(view, animInfo, pivot, (int)itemInfo.getContainer());
        animInfo.setInfo(itemInfo);
        setShortcutForAnimationInfo(animInfo, info, itemInfo);
        animInfo.setView(view);
        mAnimationInfo = animInfo;
    }

    /**
     * Returns 0 when there is no launcher or a card folder has no calculator; callers treat 0 as
     * unknown and fall back to the grid icon size. A CardFolderIcon uses its preview item width,
     * card children use the card cell icon size, form combination children use the corrected
     * shortcut size, and everything else uses the grid icon size.
     */
    public int getIconSizeByView(View view) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }
        int iconSize;
        if (CardFolderUtils.isInCardFolder(view)) {
            if (view instanceof CardFolderIcon) {
                return ((CardFolderIcon) view).getPreViewItemWidth();
            }

            CardFolderCalculator calculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);
            if (calculator == null) {
               return 0;
            }
            iconSize = calculator.getCardFolderCellIconSize();
        } else {
            if (FormCombinationLayoutUtils.findParentFormCombinationGroupView(view).isPresent()) {
                iconSize = ShortcutListUtils.getCorrectedIconSize(view == null ? null : view.getContext());
            } else {
                iconSize = (int)CellNumCalculator.getInstance(launcher).getIconSize(true);
            }
        }
        return iconSize;
    }

    /**
     * Turns the cell's top-left pivot into the icon centre. x = wrapped pivot x + (cellWidth −
     * iconSize)/2 + iconSize/2, and y = pivot y + padding top + iconSize/2. Example: pivot (100,
     * 500), cell width 200, icon 120 and padding 30 give x = 100+40+60 = 200 and y = 500+30+60 =
     * 590. A CardFolderIcon pivot is used as is, with only the x wrapped.
     */
    private void calculateAnimInfoXy(View view, ExitAnimationInfo animInfo, int[] pivot, int container) {
        int iconSize = getIconSizeByView(view);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (view instanceof CardFolderIcon) {
            animInfo.setX(calculateViewX(pivot[0]));
            animInfo.setY(pivot[1]);
            return;
        }
        int[] cellWidthAndPaddingTop = getViewCellWidthAndPaddingTop(view, launcher, container);
        int cellWidth = cellWidthAndPaddingTop[0];
        int paddingTop = cellWidthAndPaddingTop[1];
        int x = calculateViewX(pivot[0]) + (cellWidth - iconSize) / 2 + iconSize / 2;
        animInfo.setX(x);
        int y = pivot[1] + paddingTop + iconSize / 2;
        animInfo.setY(y);
    }

    /**
     * Defaults to the grid cell width and the view's own top padding. A hotseat uses the dock or
     * hotseat cell width, a card folder uses its cell width and its text padding, and a form
     * combination child uses its group's cell width.
     */
    private int[] getViewCellWidthAndPaddingTop(View view, Launcher launcher, int container) {
        int cellWidth = (int) CellNumCalculator.getInstance(launcher).getCellWidth();
        int paddingTop = view.getPaddingTop();
        int[] result = new int[] {cellWidth, paddingTop};
        if (container == -101) {
            if (Settings.isPadProductivityDockEnable()) {
                result[0] = ProductivityDockData.getDockCellWidth();
            } else {
                result[0] = (int) LauncherLayoutManager.getInstance().getHotSeatCellWidth(launcher);
            }
        } else if (CardFolderUtils.isInCardFolder(view)) {
            CardFolderCalculator calculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);
            if (calculator != null) {
                result[0] = calculator.getCardFolderCellWidth();
                result[1] = calculator.getTextViewPaddingVer();
            }
        } else {
            FormCombinationGroupView groupView  = (FormCombinationGroupView) FormCombinationLayoutUtils.findParentFormCombinationGroupView(view).orElse(null);
            if (groupView != null) {
                result[0] = (int) FormCombinationLayoutUtils.getCellWidth(groupView.getFormLayout());
            }
        }
        return result;
    }

    /**
     * Empty-sized views are rejected, except inside card folders or when combination size checks
     * are switched off for a combination exit. Only BubbleTextView and FolderIcon are eligible,
     * and the view tag picks between the shortcut and folder paths.
     */
    private Optional<ExitAnimationInfo> getAnimationInfo(View view, ShortcutInfo info, boolean isWidgetType) {
        if (view == null) {
            return Optional.empty();
        }
        boolean onlyFirstCheck = mIsIgnoreCombShortcutViewSize && mCombinationInfoWrapper != null;
        if (!(view.getParent().getParent() instanceof CardFolderCellLayout) && !onlyFirstCheck && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return Optional.empty();
        }
        if (!(view instanceof BubbleTextView) && !(view instanceof FolderIcon)) {
            return Optional.empty();
        }
        Object item = view.getTag();
        if (item instanceof ShortcutInfo) {
            return getAnimationInfoOfIcon(view, info, (ShortcutInfo) item, isWidgetType);
        } else if (item instanceof FolderInfo) {
            return Optional.ofNullable(getAnimationInfoInFolder(view, info, (FolderInfo) item, isWidgetType));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Container -101 marks the hotseat, which is measured from the window bottom; everything else
     * goes through the workspace, card folder or combination paths.
     */
    private void calculateViewPivot(int[] location, int[] pivot, ShortcutInfo info, ItemInfo itemInfo, View view) {
        if (itemInfo.getContainer() == -101L) {
            calculateViewPivotInHotseat(location, pivot, view);
        } else {
            calculateViewPivotNormal(location, pivot, view, info);
        }
    }

    /**
     * arraycopy checks bounds before copying, so a result longer than two entries leaves pivot
     * untouched (zeros) and only logs.
     */
    private void calculateNormalCardFolderViewPivot(int x, int y, int[] pivot, View view) {
        int[] pivotTmp = ViewUtils.claViewLeftTopPosInCardFolder(x, y, view);
        try {
            System.arraycopy(pivotTmp, 0, pivot, 0, pivotTmp.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err("ExitAppAnimationManager", "calculateNormalCardFolderViewPivot: array out of bounds");
        }
    }

    /**
     * Fills pivot with the view's top-left position. In RTL the column is mirrored, for example
     * with 4 columns x 0 becomes 3, but the mirrored value only feeds the card-folder child
     * branch; the workspace branch receives the original location array. A CardFolderIcon is
     * placed using the card's last column and row. A form-combination child is located through the
     * combination found by info's container, which needs info to be non-null there.
     */
    private void calculateViewPivotNormal(int[] location, int[] pivot, View view, ShortcutInfo info) {
        if (Launcher.getLauncher() == null || location == null || location.length != 2) {
            return;
        }
        int x = location[0];
        int y = location[1];
        ViewParent parent = view.getParent();
        if (parent instanceof ShortcutAndWidgetContainer && mIsRtl) {
            x = ((ShortcutAndWidgetContainer) parent).getMaxCellXCount() - 1 - x;
        }
        if (view.getParent().getParent() instanceof CardFolderCellLayout) {
            if (!(view instanceof CardFolderIcon)) {
                calculateNormalCardFolderViewPivot(x, y, pivot, view);
            } else {
                Optional<CardFolder> cardFolderOptional = CardFolderUtils.getCardFolderByTextView(view);
                if (!cardFolderOptional.isPresent() || cardFolderOptional.get().getCardFolderCalculator() == null) {
                    return;
                }
                int[] result = new int[2];
                int columnNum = cardFolderOptional.get().getCardFolderCalculator().getCardFolderMaxCountX();
                int rowNum = cardFolderOptional.get().getCardFolderCalculator().getCardFolderMaxCountY();
                result[0] = columnNum - 1;
                result[1] = rowNum - 1;
                ViewUtils.calculateCardFolderIconPivot(view, info, pivot, result);
            }
        } else {
            if (view.getParent().getParent() instanceof FormCombinationCellLayout
                && LauncherModel.getFormCombinations().get(info.getContainer()) != null) {
                int[] result  = ViewUtils.calLocationOfChildInFormComb(view,
                        (FormCombinationInfo) LauncherModel.getFormCombinations().get(info.getContainer()));
                pivot[0] = result[0];
                pivot[1] = result[1];
            } else {
                ViewUtils.calPosForChildOfWorkspace(location, pivot, view);
            }
        }
    }

    /**
     * In landscape the pivot x is hotseat left + layout left + left padding + (window width − drag
     * layer width), and y adds the vertical centering of the layout and the status bar height to
     * the view top. In portrait the column is mirrored for RTL and the layout's width gap is
     * written before use, so the shared layout's gap is changed as a side effect.
     */
    private void calculateViewPivotInHotseat(int[] location, int[] pivot, View view) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null || hotseat.getLayout() == null) {
            return;
        }
        Resources res = launcher.getResources();
        CellLayout cellLayout = hotseat.getLayout();
        int topMargin = res.getDimensionPixelSize(R.dimen.button_bar_height_top_padding);
        if(CellNumCalculator.getInstance(launcher).isLand()) {
            int offsetX = launcher.getWindowWidth() - launcher.getDragLayer().getWidth();
            int offsetY = (hotseat.getHeight() - cellLayout.getHeight()) / 2;

            int top = view.getTop() + topMargin;
            pivot[0] = hotseat.getLeft() + cellLayout.getLeft() + cellLayout.getPaddingLeft() + offsetX;
            pivot[1] = top + offsetY + (int)CellNumCalculator.getInstance(launcher).getStatusBarHeight();
        } else {
            int x;
            if (RtlUtil.isRtl(launcher.getResources())) {
                x = cellLayout.getInnerChildCount() - location[0] - 1;
            } else {
                x = location[0];
            }
            cellLayout.setWidthGap(getWidthGap(launcher, cellLayout));
            // Example: cell width 150, gap 30 and column 2 give 360 px from the layout's start,
            // before padding and the centering offset are added.
            int cellX = (cellLayout.getCellWidth() + cellLayout.getWidthGap()) * x;
            float cellHeight = LauncherLayoutManager.getInstance().getHotSeatCellHeight(launcher);
            if (Settings.isPadProductivityDockEnable()) {
                cellX = (ProductivityDockData.getDockCellWidth() + ProductivityDockData.getDockWidthCap()) * x;
                cellHeight = ProductivityDockData.getDockCellHeight();
            }
            pivot[0] = cellX + cellLayout.getPaddingStart() + getHotseatLayoutOffset(hotseat, cellLayout);

            ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParamsForView(hotseat);
            int btmMargin = params != null ? params.bottomMargin : 0;
            int dockHeight = (int) launcher.getDeviceProfile().getDeviceResource().getDockHeight();
            // Example: window height 2400, dock 300 and bottom margin 20 give hotSeatTop 2080.
            // With cell offset 40 and top margin 10, row 0 lands at pivot y 2130.
            int hotSeatTop = launcher.getWindowHeigth() - dockHeight - btmMargin;
            int cellOffset = (dockHeight - (cellLayout.getPaddingTop() + cellLayout.getPaddingBottom() + (int)cellHeight)) / 2;
            // The centered offset applies only to the productivity dock or the second fold-device
            // display mode; otherwise the hotseat's top padding is used.
            if (!Settings.isPadProductivityDockEnable() && !FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
                cellOffset = hotseat.getPaddingTop();
            }
            pivot[1] = (int) (location[1] * cellHeight + (cellOffset + hotSeatTop + topMargin));
            Logger.info("ExitAppAnimationManager",
                    "dockHeight:" + dockHeight + " hotSeatTop:" + hotSeatTop + " " + Arrays.toString(pivot));
        }
    }

    /**
     * With dynamic layout and no productivity dock, the gap is recomputed for the launcher;
     * otherwise it is the horizontal gap the layout reports for the drag layer size.
     */
    private int getWidthGap(Launcher launcher, CellLayout cellLayout) {
        if (DynamicLayoutUtil.isDynamicLayoutEnabled() && !Settings.isPadProductivityDockEnable()) {
            return DynamicLayoutUtil.reCalculateWidthGap(Launcher.getLauncher());
        }
        return cellLayout.getGap(launcher.getDragLayer().getHeight(), launcher.getDragLayer().getWidth())[0];
    }

    /**
     * Returns how far the main hotseat layout starts from the left edge. For the productivity
     * dock, the spare width is halved and the side areas are added: mobile and cockpit in LTR,
     * recent in RTL. Example: width 2000, main 800, mobile 200, recent 400 give (2000−1400)/2 =
     * 300, so 500 in LTR and 700 in RTL. Otherwise the row is centred in the window, for example
     * (1080−900)/2 = 90.
     */
    private int getHotseatLayoutOffset(Hotseat hotseat, CellLayout mainHost) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }
        if (Settings.isPadProductivityDockEnable()) {
            CellLayout recentHost = hotseat.getRecentLayout();
            CellLayout mobileHost = hotseat.getMobileLayout();
            int recentHostWidth = 0;
            int mobileHostWidth = 0;
            int cockpitControlWidth = 0;
            if (recentHost != null && recentHost.getParent() != null) {
                recentHostWidth = calProductivityDockWidth(recentHost, Settings.getShowCountOfRecents(),
                        ProductivityDockData.getLineAreaWidth());
            }
            if (mobileHost != null && mobileHost.getParent() != null && mobileHost.getMeasuredWidth() > 0) {
                mobileHostWidth = calProductivityDockWidth(mobileHost,
                        ProductivityDockData.getMobileShowNum(hotseat),
                        ProductivityDockData.getMobileAreaWidth());
            }
            CellLayout cockpitControlLayout = hotseat.getCockpitControlLayout();
            if (ProductivityDockUtilities.isPadCarCollaborationSupported()) {
                cockpitControlWidth = getCockpitControlDockWidth(hotseat);
            }
            if (recentHost != null || mobileHost != null || cockpitControlLayout != null) {
                int innerChildCount = mainHost.getInnerChildCount();
                int measuredWidth = 0;
                // A layout that needs resizing reports its measured width; otherwise the width is
                // rebuilt from the child count so it reflects the dock's cell sizes.
                if (mainHost instanceof HotseatCellLayout && ((HotseatCellLayout) mainHost).getIsNeedToResize()) {
                    measuredWidth = mainHost.getMeasuredWidth();
                } else {
                    measuredWidth = calProductivityDockWidth(mainHost, innerChildCount, 0);
                }
                int hotseatWidth = (int) CellNumCalculator.getInstance(launcher).getLayoutWidthSepcSize();
                int mainHostWidthExceptCapsule = (hotseatWidth - measuredWidth - mobileHostWidth
                        - cockpitControlWidth - recentHostWidth) / 2;
                int tmpHostWidth = 0;
                if (!RtlUtil.isRtl(launcher.getResources())) {
                    tmpHostWidth = mainHostWidthExceptCapsule + (mobileHostWidth + cockpitControlWidth);
                } else {
                    tmpHostWidth = mainHostWidthExceptCapsule + recentHostWidth;
                }
                return tmpHostWidth;
            }
        }
        int hotseatWidth = launcher.getWindowWidth();
        int mainHostWidth = mainHost.getInnerChildCount()*mainHost.getCellWidth() + (mainHost.getInnerChildCount()-1)* mainHost.getWidthGap() + mainHost.getPaddingStart() + mainHost.getPaddingEnd();
        // With dynamic layout the row may be wider than the window; clamping it makes the offset 0
        // instead of negative.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled() && hotseatWidth < mainHostWidth) {
            mainHostWidth = hotseatWidth;
        }
        return (hotseatWidth - mainHostWidth)/2;
    }
    /**
     * Width of n cells with n−1 gaps plus an extra child width and horizontal padding. Example: 3
     * cells of 100, gap 10, no extra and padding 8+8 give 20+300+16 = 336.
     */
    private int calProductivityDockWidth(CellLayout cellLayout, int cellCount, int childWidth) {
        return (cellCount - 1) * ProductivityDockData.getDockWidthCap() + cellCount *
                ProductivityDockData.getDockCellWidth() + childWidth +
            cellLayout.getPaddingStart() + cellLayout.getPaddingEnd();
    }
    /**
     * Returns 0 unless the hotseat is backed by ProductivityHotseatImpl.
     */
    private int getCockpitControlDockWidth(Hotseat hotseat) {
        int cockpitControlWidth = 0;
        if (hotseat.getHotseatImpl() instanceof ProductivityHotseatImpl) {
            ProductivityHotseatImpl productivityHotseat = (ProductivityHotseatImpl) hotseat.getHotseatImpl();
            cockpitControlWidth = productivityHotseat.getCockpitDockAndLineAreaWidth();
        }
        return cockpitControlWidth;
    }

    /**
     * Wraps an x measured across pages, or a negative one, into [0, screen width). Example with
     * width 1080: 2260 gives 100 and −100 gives 980. A non-positive width is replaced by 1, which
     * makes every result 0 rather than dividing by zero.
     */
    public int calculateViewX(int viewX) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return viewX;
        }
        int screenWidth = launcher.getWindowWidth();
        if (screenWidth <= 0) {
            Logger.info("ExitAppAnimationManager", "screenWidth error.");
            screenWidth = 1;
        }
        viewX = viewX % screenWidth;
        if (viewX < 0) {
            return viewX + screenWidth;
        }
        return viewX;
    }

    /**
     * With the spring animation switch on, icon-surface data needs animation turbo, no float view
     * and no reverse animation; otherwise the plain turbo switch decides.
     */
    private boolean isSupportAtIconInfoAdaptive() {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            boolean turboResult = RecentsAnimUtils.isSupportAnimationTurbo()
                    && !RtFloatViewManager.getInstance().isNeedFloatView()
                    && !HwSpringAnimationManager.getInstance().isReverseAnimation();
            Logger.info("ExitAppAnimationManager", "HwSpringAnimation use iconSurface: "
                    + turboResult + " isNeedFloatView:" + RtFloatViewManager.getInstance().isNeedFloatView());
            return turboResult;
        }
        return RecentsAnimUtils.getAnimationTurboSwitch();
    }

    /**
     * Sends icon data at app launch so the later exit can reuse it. It always clears the host-view
     * flag and stops for combination shortcuts, unsupported turbo, missing input or freeform
     * windows. The icon size comes from a deep-shortcut parent or from the view, with the grid
     * size used when that is 0.
     */
    public void deliverOpenAppData(View view, ShortcutInfo shortcutInfo, Launcher launcher, String pkgForAnimTurboDebug) {
        setHostView(false);
        if (shortcutInfo instanceof CombinationShortcutInfo || !isSupportAtIconInfoAdaptive()) {
            Logger.info("ExitAppAnimationManager", "Animation Turbo is off");
            return;
        }
        if (view == null|| shortcutInfo == null) {
            Logger.warn("ExitAppAnimationManager", String.format(Locale.ENGLISH, "deliverOpenAppData view: %s,info: %s", view, shortcutInfo));
            return;
        }
        if (HwSpringAnimationUtils.getInstance().isActiveFreeForm(shortcutInfo.getInfoPackageName())) {
            Logger.warn("ExitAppAnimationManager", "not need to deliver data for freeform window");
            return;
        }
        mBitmapRotation = 0;
        int iconSize = 0;
        if (view.getParent() instanceof DeepShortcutView) {
            iconSize = ((DeepShortcutView) (view.getParent())).getBubbleText().getIconSize();
        } else {
            iconSize = getIconSizeByView(view);
        }
        if (iconSize == 0) {
            iconSize = (int) (CellNumCalculator.getInstance(launcher).getIconSize(true));
        }
        // The hyaline width is computed once per shortcut while it is still 0. For launcher type 5
        // or deep shortcuts, it is rescaled to the drawn size. Example: a 192 px bitmap drawn at
        // 144 gives ratio 1.333, so a measured 24 becomes 18.
        if (shortcutInfo.getIconHyalineWidth() == 0 && shortcutInfo.mIcon != null) {
            int hyalineWidth = LauncherAnimUtils.getIconHyalineWidth(shortcutInfo.mIcon);
            if (iconSize != 0
                    && (Settings.getLauncherType() == 5
                    || view.getParent() instanceof DeepShortcutView)) {
                float scaleRatio = (float) shortcutInfo.mIcon.getHeight() / iconSize;
                if (Float.compare(scaleRatio, 0.0f) != 0) {
                    shortcutInfo.setIconHyalineWidth(Math.round(hyalineWidth / scaleRatio));
                }
            } else {
                shortcutInfo.setIconHyalineWidth(hyalineWidth);
            }
        }
        // The pivot is 0,0 because the launch path only delivers the icon; the target package is
        // the debug package argument.
        Bundle extras = createBasicExitAppBundle(0f, 0f, iconSize, iconSize, pkgForAnimTurboDebug);
        extras.putInt("iconHyalineWidth", shortcutInfo.getIconHyalineWidth());
        extras.putBoolean("openAnimationTurboSwitch", true);
        setIconInfoAdaptive(iconSize, shortcutInfo, extras, view);
        mPkgForAnimTurboDebug = pkgForAnimTurboDebug;
    }

    /**
     * Starts the capsule back-off. It marks the capsule animation as running, uses spring response
     * 0.5 and damping 0.825, and shows a black background when the notch switch is on. The binder
     * call runs on the helper executor, and the capsule is removed 2000 ms later unless
     * onCapsuleAnimationEnd cancels that first.
     */
    public void setBackoffAnimationParams() {
        if (mSystemUiProxy == null) {
            Logger.err("ExitAppAnimationManager", "mSystemUiProxy is null!");
            return;
        }
        CapsuleRootViewManager.getInstance().setCapsuleAnimationInLauncherIsRunning(true);
        Bundle bundle = new Bundle();
        float response = 0.5f;
        float dampingRatio = 0.825f;
        bundle.putFloat("response", response);
        bundle.putFloat("dampingRatio", dampingRatio);
        CapsuleRootViewManager capsuleRootViewManager = CapsuleRootViewManager.getInstance();
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && HwNotchUtils.getInstance(launcher.getBaseContext()).isDisplayNotchSwitchOpen()) {
            capsuleRootViewManager.showBlackBackground();
        }
        // True when the exiting app owns the top capsule and there is not exactly one capsule; it
        // then drives the low-level view here and the high-level view in
        // notifyCapsuleAnimationInLauncherEnd.
        mNeedReturnCapsuleFromTop = mExitToCapsuleAppPackageName != null
                && mExitToCapsuleAppPackageName.equals(getTopCapsulePackageName())
                && getCapsuleInfoMap().size() != 1;
        if (mNeedReturnCapsuleFromTop) {
            capsuleRootViewManager.showLowLevelCapsuleRootView(getTopCapsuleInfo());
        }
        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().post(() -> {
            try {
                Logger.info("setBackoffAnimationParams");
                mSystemUiProxy.setBackoffAnimationParams(bundle, mNeedReturnCapsuleFromTop);
                postDelayRemoveCapsule();
            } catch (RemoteException e) {
                Logger.err("setBackoffAnimationParams error");
            }
        });
    }
    /**
     * Cancels first, so only one removal is ever pending and a new back-off restarts the 2000 ms
     * window.
     */
    private void postDelayRemoveCapsule() {
        cancelDelayRemoveCapsule();
        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().postDelayed(mRunnableRemoveCapsule, 2000);
    }
    private void cancelDelayRemoveCapsule() {
        if (ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().hasCallbacks(mRunnableRemoveCapsule)) {
            ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().removeCallbacks(mRunnableRemoveCapsule);
        }
    }
    /**
     * Timeout path: runs the normal end handling, which also cancels this runnable, and then
     * removes the capsule root view.
     */
    private void endCapsule() {
        onCapsuleAnimationEnd();
        CapsuleRootViewManager.getInstance().removeCapsuleRootView();
    }
    /**
     * Drops each cancelled package from the capsule map. When the map becomes empty, it removes
     * the root view and stops early. The caller's list is always cleared afterwards, and
     * notifyCapsuleAnimationInLauncherEnd passes the manager's own list.
     */
    public void removeCapsuleInfoInCancelCapsuleList(List<String> cancelCapsuleList) {
        for (String canceledCapsulePkg : cancelCapsuleList) {
            Logger.info("remove cancel capsule package:" + canceledCapsulePkg);
            mCapsuleInfoMap.remove(canceledCapsulePkg);
            if (mCapsuleInfoMap.isEmpty()) {
                CapsuleRootViewManager.getInstance().removeCapsuleRootView();
                break;
            }
        }
        cancelCapsuleList.clear();
    }

    /**
     * Shows the high-level capsule view when exactly one capsule exists, or when returning from
     * the top. It notifies system UI asynchronously and clears the running flag. Cancellations
     * that arrived while the animation ran are applied only now.
     */
    public void notifyCapsuleAnimationInLauncherEnd() {
        if (mSystemUiProxy == null) {
            Logger.err("ExitAppAnimationManager", "mSystemUiProxy is null");
            return;
        }
        CapsuleRootViewManager capsuleRootViewManager = CapsuleRootViewManager.getInstance();
        if (getCapsuleInfoMap().size() == 1) {
            capsuleRootViewManager.showHighLevelCapsuleRootView(getCapsuleInfo(), false);
        }
        if (mNeedReturnCapsuleFromTop) {
            capsuleRootViewManager.showHighLevelCapsuleRootView(getCapsuleInfo(), true);
        }
        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().post(() -> {
            try {
                Logger.info("proxy notifyCapsuleAnimationInLauncherEnd");
                mSystemUiProxy.notifyCapsuleAnimationInLauncherEnd();
            } catch (RemoteException e) {
                Logger.err("notifyCapsuleAnimationInLauncherEnd error");
            }
        });

        capsuleRootViewManager.setCapsuleAnimationInLauncherIsRunning(false);

        List<String> cancelCapsuleList = capsuleRootViewManager.getCancelCapsuleList();
        if (!cancelCapsuleList.isEmpty()) {
            Logger.info("cancelCapsuleList is not empty size:" + cancelCapsuleList.size());
            onCapsuleAnimationEnd();
            removeCapsuleInfoInCancelCapsuleList(cancelCapsuleList);
        }
        Logger.info("notifyCapsuleAnimationInLauncherEnd");

    }

    /**
     * Passes null pivot, size and activity so that only the bitmap rotation step applies before
     * handing both layers to AppSwitchUtil.
     */
    private static void setExitInfoAdaptive(Activity activity, Bundle bundle, Bitmap foreground, Bitmap background) {
        Bitmap afterForeground = AppSwitchUtil.translateCoordinatesAndBitmapRotation(null, null, null, foreground);
        Bitmap afterBackground = AppSwitchUtil.translateCoordinatesAndBitmapRotation(null, null, null, background);
        AppSwitchUtil.setExitInfoAdaptive(activity, bundle, afterForeground, afterBackground);
    }

    /**
     * Cancels the removal timeout, hides the capsule views and forgets the capsule package. It
     * reports the end of a back animation when one was running. The final recompute sees the
     * cleared package and so sets the capsule flag false.
     */
    public void onCapsuleAnimationEnd() {
        cancelDelayRemoveCapsule();
        CapsuleRootViewManager capsuleRootViewManager = CapsuleRootViewManager.getInstance();
        capsuleRootViewManager.hideBlackBackground();
        capsuleRootViewManager.hideCapsuleRootView();
        clearExitToCapsuleAppPackageName();
        if (isBack()) {
            ApsServiceHelper.notifyAnimationEnd("APP_BACK_ANIMATION", hashCode());
            AnimationFrameUtils.setJankSceneEnd(57);
        }
        setIsBack(false);
        setIsSupportExitToCapsuleAnim();
    }

    /**
     * Runs on the launcher handler. It rejects a null capsule or an empty capsule bound, then
     * sends the capsule's foreground and background with its size, pivot and hyaline width for the
     * exit-to-capsule package.
     */
    public void setCapsuleInfoAdaptiveInternal(CapsuleInfoWrapper capsuleInfo) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null ||launcher.getHandler()==null||launcher.getBaseContext()==null) {
            return;
        }
        launcher.getHandler().post(() -> {
            if (capsuleInfo == null || capsuleInfo.getCapsuleBound().isEmpty()) {
                Logger.err("ExitAppAnimationManager", "setCapsuleInfoAdaptiveInternal params error! capsuleInfo is null"
                        + (capsuleInfo == null));
                return;
            }
            Bitmap background = capsuleInfo.getCapsuleBackBitmap();
            Bitmap foreground = capsuleInfo.getCapsuleForegroundBitmap();
            int hyalineWidth = LauncherAnimUtils.getIconHyalineWidth(background);
            Bundle extras = new Bundle();
            extras.putString("targetPackageName", mExitToCapsuleAppPackageName);
            extras.putBoolean("isExit", true);
            extras.putBoolean("openAnimationTurboSwitch", true);

            extras.putInt("iconHyalineWidth", hyalineWidth);

            extras.putInt("iconWidth", (int) capsuleInfo.getWidth());
            extras.putInt("iconHeight", (int) capsuleInfo.getHeight());
            extras.putInt("pivotX", (int) capsuleInfo.getPivotX());
            extras.putInt("pivotY", (int) capsuleInfo.getPivotY());
            AppSwitchUtil.setExitInfoAdaptive(launcher, extras, foreground, background);
            Logger.info(String.format("setCapsuleInfoAdaptiveInternal pkgName:%s title:%s", mExitToCapsuleAppPackageName,
                    capsuleInfo.getCapsuleType()));
        });
    }

    /**
     * Builds exit layers from the adaptive icon when the launch used the launcher transition, both
     * layers are bitmaps, and the item type is not 7 or 14. Otherwise it uses a single bitmap. The
     * foreground is first resized to the background width, then both are scaled to the expected
     * size. Example: a 216 px background and a 144 expected size give scale 0.667.
     */
    public void setIconInfoAdaptive(int expectedIconSize, ShortcutInfo info, Bundle extras, View shortcutView) {
        final Launcher launcher = Launcher.getLauncher();
        if (info == null || extras == null || launcher == null) {
            Logger.err("ExitAppAnimationManager", "setIconInfoAdaptiveInternal ShortcutInfo or Bundle is null!");
            return;
        }
        boolean isLauncherTransition = shouldDoLauncherAnimOrNotInFolder(info);
        Logger.info("ExitAppAnimationManager", "setIconInfoAdaptiveInternal: " + info.getComponentName());
        boolean isDynamic = DynamicIconManager.isDynamicIcon(info.getComponent());

        AdaptiveIconDrawable adaptiveIcon = info.getAdaptiveIcon(!isDynamic);
        if (!isLauncherTransition || !isValidAdaptiveIcon(adaptiveIcon)
                || info.getItemType() == 7
                || info.getItemType() == 14) {
            // Dynamic icons keep their live drawable, so only static icons refresh the
            // non-adaptive cache before the single-bitmap path.
            if (!isDynamic) {
                DrawableUtil.refreshNoAdaptiveIconCache(launcher, info);
            }
            setIconInfoAdaptiveInternalElse(expectedIconSize, info, extras, isLauncherTransition, shortcutView);
            return;
        }

        if (!(adaptiveIcon.getForeground() instanceof BitmapDrawable)) {
            return;
        }

        if (!(adaptiveIcon.getBackground() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap foreground = ((BitmapDrawable) adaptiveIcon.getForeground()).getBitmap();
        Bitmap background = ((BitmapDrawable) adaptiveIcon.getBackground()).getBitmap();
        Bitmap result = getBitmap(foreground, background);

        float iconScale = (float) expectedIconSize / result.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(iconScale, iconScale);
        foreground = getBitmapByMatrix(result, matrix);
        background = getBitmapByMatrix(background, matrix);
        // Layers whose combined allocation exceeds 1024000 bytes are not sent; only an error
        // naming the debug package is logged.
        if (foreground != null && background != null
                && (foreground.getAllocationByteCount() + background.getAllocationByteCount() > 1024000)) {
            Logger.err("ExitAppAnimationManager", String.format(Locale.ENGLISH, "setExitInfoAdaptiveInternal error : %s", mPkgForAnimTurboDebug));
        } else {
            setExitInfoAdaptive(launcher, extras, foreground, background);
        }
    }

    /**
     * Prefers the bitmap the wrapper view is drawing, and otherwise uses the shortcut icon or
     * folder preview. The bitmap is scaled to a square of the expected size. Over 1024000 bytes it
     * is dropped. Otherwise it goes in the background slot for launcher transitions and in the
     * foreground slot otherwise.
     */
    private void setIconInfoAdaptiveInternalElse(int expectedIconSize, ShortcutInfo info, Bundle extras, boolean isLauncherTransition, View shortcutView) {
        Bitmap iconBitmap = null;
        if (shortcutView instanceof BubbleTextViewWrapper && ((BubbleTextViewWrapper) shortcutView).getIcon() instanceof FastBitmapDrawable) {
            iconBitmap = ((FastBitmapDrawable) ((BubbleTextViewWrapper) shortcutView).getIcon()).getBitmap();
        } else {
            iconBitmap = getExitInfoBitmap(info, isLauncherTransition);
        }
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            Logger.warn("ExitAppAnimationManager", "setExitInfoInternal icon is invalid");
            return;
        }
        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, expectedIconSize, expectedIconSize, false);
        if (iconBitmap != null && iconBitmap.getAllocationByteCount() > 1024000) {
            Logger.err("ExitAppAnimationManager", String.format(Locale.ENGLISH, "setExitInfoInternal error : %s", mPkgForAnimTurboDebug));
        } else {
            if (isLauncherTransition) {
                setExitInfoAdaptive(Launcher.getLauncher(), extras, null, iconBitmap);
            } else {
                setExitInfoAdaptive(Launcher.getLauncher(), extras, iconBitmap, null);
            }
        }
    }

    /**
     * Returns false only when launching animation is off and the shortcut sits in a folder that is
     * not a card folder; the folder preview then replaces the app icon.
     */
    private boolean shouldDoLauncherAnimOrNotInFolder(ShortcutInfo info) {
        boolean isLauncherTransition = true;
        if (!AnimationUtil.shouldDoLaunchingAnim() && info.getContainerType() >= 0) {
            FolderInfo container = LauncherModel.findFolderById(info.getContainer());
            if (container != null && !(container.getFolderIcon() instanceof CardFolder)) {
                isLauncherTransition = false;
            }
        }
        return isLauncherTransition;
    }

    private Bitmap getBitmapByMatrix(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
    }

    /**
     * Launcher transitions use the shortcut icon. Otherwise the containing folder's preview is
     * used when the folder and its icon exist.
     */
    private Bitmap getExitInfoBitmap(ShortcutInfo info, boolean isLauncherTransition) {
        Bitmap icon = info.getIcon();
        FolderInfo container = null;
        if (isLauncherTransition) {
            return icon;
        } else {
            container = LauncherModel.findFolderById(info.getContainer());
            if (container == null || container.getFolderIcon() == null) {
                return icon;
            } else {
                return container.getFolderIcon().getFolderPreviewIcon();
            }
        }
    }

    /**
     * Adaptive layers can differ in size. When widths differ, the foreground's top-left square is
     * drawn into a square the width of the background, for example 108 px stretched to 216 px, so
     * both layers scale by the same factor.
     */
    private Bitmap getBitmap(Bitmap foreground, Bitmap background) {
        if (foreground.getWidth() != background.getWidth()) {
            final Bitmap out = Bitmap.createBitmap(background.getWidth(), background.getWidth(), foreground.getConfig());
            final Canvas canvas = new Canvas(out);
            final Rect dstRect = new Rect(0, 0, out.getWidth(), out.getWidth());
            final Rect srcRect = new Rect(0, 0, foreground.getWidth(), foreground.getWidth());
            canvas.drawBitmap(foreground, srcRect, dstRect, null);
            foreground = out;
        }
        return foreground;
    }

    private boolean isValidAdaptiveIcon(AdaptiveIconDrawable adaptiveIcon) {
        return adaptiveIcon != null && adaptiveIcon.getForeground() instanceof BitmapDrawable
                && adaptiveIcon.getBackground() instanceof BitmapDrawable;
    }

    /**
     * Shared base for launch and exit bundles; callers add the exit flag, turbo switch and hyaline
     * width.
     */
    private Bundle createBasicExitAppBundle(float x, float y, int expectedIconSize, int expectedIconSize2, String pkgForAnimTurboDebug) {
        Bundle extras = new Bundle();
        extras.putFloat("pivotX", x);
        extras.putFloat("pivotY", y);
        extras.putInt("iconWidth", expectedIconSize);
        extras.putInt("iconHeight", expectedIconSize2);
        extras.putString("type", "open");
        extras.putString("targetPackageName", pkgForAnimTurboDebug);
        return extras;
    }

    /**
     * When the theme manager was opened through the ability manager, the found target is discarded
     * and the flag is reset, so that exit gets no icon target.
     */
    private void findExitAppAnimation(boolean isLocked, Bundle bundle) {
        handleFindExitApp(isLocked, bundle);
        if ("com.huawei.android.thememanager".equals(mExitAppPackageName) && mIsThemeFromAbilityManger) {
            mAnimationInfo = null;
            mIsThemeFromAbilityManger = false;
        }
    }

    /**
     * Search order: the newest combination match in OPENED_APPS, then the newest single match when
     * no wrapper is set, then the desktop. With a wrapper that failed, the single match is
     * retried, then the global-search case runs. A capsule exit still gets a placeholder target.
     */
    private void handleFindExitApp(boolean isLocked, Bundle bundle) {
        Pair<ShortcutInfo, ShortcutInfo> matchedPair = findExitAppFromLastOpenApps(isLocked).orElse(null);
        ShortcutInfo itemMatchCombinationInfo = null;
        ShortcutInfo itemMatchSingleInfo = null;
        if (matchedPair != null) {
            itemMatchCombinationInfo = matchedPair.first;
            itemMatchSingleInfo = matchedPair.second;
            Logger.info("ExitAppAnimationManager", "findExitAppFromLastOpenApps, first:" + itemMatchCombinationInfo
                    + ", second:" + itemMatchSingleInfo);
        }
        // setAnimationInfo may leave mAnimationInfo null when the view at the recorded place no
        // longer matches, and the desktop search then takes over.
        if (itemMatchCombinationInfo != null) {
            setAnimationInfo(itemMatchCombinationInfo, bundle);
        } else if (mCombinationInfoWrapper == null && itemMatchSingleInfo != null) {
            setAnimationInfo(itemMatchSingleInfo, bundle);
        } else {
            Logger.verbose("ExitAppAnimationManager",
                    "handleFindExitApp -> mCombinationInfoWrapper:" + mCombinationInfoWrapper);
        }
        if (mAnimationInfo != null) {
            Logger.info("ExitAppAnimationManager",
                    String.format(Locale.ENGLISH, "findExitAppFromLastOpenApps=%s", mAnimationInfo));
            return;
        }
        if (findAnimationInfoFromDesktop()) {
            return;
        }
        if (mCombinationInfoWrapper != null && itemMatchSingleInfo != null) {
            setAnimationInfo(itemMatchSingleInfo, bundle);
        }
        if (mAnimationInfo == null && mCombinationInfoWrapper != null && itemMatchSingleInfo != null) {
            setGlobalSearchAnimationInfo(itemMatchSingleInfo);
        }
        if (mAnimationInfo == null && isSupportExitToCapsuleAnim()) {
            // placeholder view so the capsule exit animation still has a target
            mAnimationInfo = new ExitAnimationInfo();
            mAnimationInfo.setView(new View(Launcher.getLauncher()));
        }
    }

    /**
     * Global-search launches are recorded at cell (-1,-1). Dropping the wrapper makes the desktop
     * search match by package and user instead of by combination.
     */
    private void setGlobalSearchAnimationInfo(ShortcutInfo info) {
        if (info != null && info.getCellX() == -1 && info.getCellY() == -1) {
            Logger.info("ExitAppAnimationManager", "click global search app to split screen, info is:" + info);
            mCombinationInfoWrapper = null;
            findAnimationInfoFromDesktop();
        }
    }

    /**
     * Current page first, so no page snap is needed when the icon is already visible; then the
     * hotseat; then every workspace page in order.
     */
    private boolean findAnimationInfoFromDesktop() {
        findAnimationInfoFromCurrentWorkspace();
        if (mAnimationInfo != null) {
            Logger.info("ExitAppAnimationManager",
                    String.format(Locale.ENGLISH, "findAnimationInfoFromCurrentWorkspace=%s", mAnimationInfo));
            return true;
        }
        findAnimationInfoFromHotseat();
        if (mAnimationInfo != null) {
            Logger.info("ExitAppAnimationManager",
                    String.format(Locale.ENGLISH, "findAnimationInfoFromHotseat=%s", mAnimationInfo));
            return true;
        }
        findAnimationInfoFromAllWorkspace();
        if (mAnimationInfo != null) {
            Logger.info("ExitAppAnimationManager",
                    String.format(Locale.ENGLISH, "findAnimationInfoFromAllWorkspace=%s", mAnimationInfo));
            return true;
        }
        return false;
    }

    /**
     * Posted to the launcher handler. It closes an open folder when the launcher asks for that on
     * save state, and closes floating containers of type 4.
     */
    private void closeFloatViewIfNeed() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        launcher.getHandler().post(() -> {
            if (launcher == null) {
                return;
            }
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                Folder openFolder = workspace.getOpenFolder();
                if (openFolder != null && launcher.getNeedCloseFolderOnSaveState()) {
                    launcher.closeFolder(openFolder, false);
                    launcher.closeLauncherView();
                }
            }
            AbstractFloatingView.closeOpenContainer(launcher, 4);
        });
    }

    /**
     * Gathers the flag, icon, size and centre from mAnimationInfo. A capsule exit goes to the
     * capsule path; otherwise the icon path is used after unlock, unless the app must animate to
     * screen centre. Turbo data is sent when checkIsNeedExitInfo allows it, with the grid icon
     * size replacing 0.
     */
    private void setExitInfo(boolean isDoAniWithTopPkg, boolean isDoAniAfterUnlock, boolean isExit, Bundle bundle) {
        int flag = -1;
        Bitmap iconBitmap = null;
        int iconSize = -1;
        int x = -1;
        int y = -1;
        int turboIconSize = 0;
        if (mAnimationInfo != null) {
            // For a child icon inside a form, the size comes from the wrapper view and the bitmap
            // is later read from the view itself, so the shortcut icon is not used.
            if (LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(mAnimationInfo)) {
                iconSize = getIconSize();
                flag = 0;
            } else {
                iconSize = getIconSizeByView(getAnimationInfo().getView());
                ShortcutInfo shortcut = getAnimationInfo().getShortcut();
                if (shortcut != null) {
                    iconBitmap = shortcut.getIcon();
                }
            }
            // getFlag replaces the default with 0 for shortcuts and 1 for folders; any other item
            // keeps the value set above.
            flag = getFlag(flag);
            x = getAnimationInfo().getX();
            y = getAnimationInfo().getY();
            closeFloatViewIfNeed();
            turboIconSize = iconSize;
        }
        mIsFindViewOver = true;
        // When the caller will animate with the top package, there is nothing to send without a
        // target, so even the turbo data is skipped.
        if (isDoAniWithTopPkg && mAnimationInfo == null) {
            Logger.warn("ExitAppAnimationManager", "isDoAniWithTopPkg and mAnimationInfo is null, no need setExitInfo");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (isSupportExitToCapsuleAnim()) {
            setExitCapsuleInfo(x, y, flag, launcher);
        } else if (isDoAniAfterUnlock && !isNeedToScreenCenter(mAnimationInfo)) {
            setExitInfo(flag, iconBitmap, launcher, new Point(x, y), new Point(iconSize, iconSize));
        }
        if (turboIconSize == 0) {
            turboIconSize = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        }
        if (checkIsNeedExitInfo(bundle)) {
            setAnimationTurboExitInfo(new Point(x, y), turboIconSize, turboIconSize, isExit, bundle);
        }
    }

    /**
     * Returns false when the icon surface is disabled. It also returns false for an interrupted
     * fast-launch return home, where the open animation is still running and the float view
     * supplies the bitmap instead. Folder icons and system apps always continue.
     */
    private boolean checkIsNeedExitInfo(Bundle bundle) {
        ExitAnimationInfo animationInfo = getInstance().getCurrentAnimationInfo();
        Logger.info("ExitAppAnimationManager", "extras :  " + bundle + " animationInfo:" + animationInfo);
        if (!mIsUseIconSurface.get()) {
            Logger.info("ExitAppAnimationManager", "Exit not use iconSurface, packageName is " + mExitAppPackageName);
            return false;
        }
        if (HwSpringAnimationManager.isFastLaunchSwitchOpen() && animationInfo != null && bundle != null
                && HwSpringAnimationUtils.getInstance().getLaunchAppName() != null) {
            View view = animationInfo.getView();
            if (view instanceof FolderIcon && !(view instanceof CardFolderIcon)) {
                return true;
            }
            if (HwSpringAnimationUtils.getInstance().checkSystemApp(view)) {
                return true;
            }
            HwSpringAnimationManager springManager = HwSpringAnimationManager.getInstance();
            if (!springManager.isReverseAnimation() && !springManager.isStartFromTempCard()
                    && !isSupportExitToCapsuleAnim() && bundle.getBoolean("isOpenAnimRunning")) {
                Logger.info("ExitAppAnimationManager",
                        "HwSpringAnimation return Home with interrupt mode, use rtFloatView generate bitmap");
                RtFloatViewUtils.getInstance().deliverDataToEa(animationInfo.getView(), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread. It re-reads the capsule for the current package, turns off the float
     * view and uses the capsule's bitmap and size with the icon-derived pivot.
     */
    private void setExitCapsuleInfo(int x, int y, int flag, Launcher launcher) {
        if (launcher == null || launcher.getHandler() == null) {
            return;
        }
        Executors.runOnUiThread(() -> {
            CapsuleInfoWrapper capsuleInfo = getInstance().getCapsuleInfo();
            if (capsuleInfo == null) {
                return;
            }
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            Bitmap capsuleBitmap = capsuleInfo.getCapsuleBitmap();
            Point pivot = new Point(x, y);
            Point size = new Point((int) capsuleInfo.getWidth(), (int) capsuleInfo.getHeight());
            Logger.info(String.format("setExitCapsuleInfo pkgName:%s bitmap==null:%s", mExitToCapsuleAppPackageName,
                    capsuleBitmap == null));
            setExitInfo(flag, capsuleBitmap, launcher, pivot, size);
        });
    }

    /**
     * Rotates and translates the bitmap for the launcher's orientation before sending it with the
     * pivot, size and flag bundle.
     */
    private void setExitInfo(int flag, Bitmap iconBitmap, Launcher launcher, Point pivot, Point size) {
        Bitmap exitBitmap = AppSwitchUtil.translateCoordinatesAndBitmapRotation(pivot, size, launcher,
                setExitBitmap(size.x, iconBitmap).orElse(null));
        AppSwitchUtil.setExitInfo(launcher, getBundle(pivot.x, pivot.y, size.x, size.y, flag), exitBitmap);
    }

    /**
     * Only wrapper views report an icon size; anything else gives 0, which setExitInfo later
     * replaces with the grid size for turbo data.
     */
    private int getIconSize() {
        View view = getAnimationInfo().getView();
        if (view instanceof BubbleTextViewWrapper) {
            return ((BubbleTextViewWrapper) view).getIconSize();
        }
        return 0;
    }

    private int getFlag(int defaultFlag) {
        if (mAnimationInfo == null) {
            return defaultFlag;
        }
        if (getAnimationInfo().getInfo() instanceof ShortcutInfo) {
            return 0;
        }
        if (getAnimationInfo().getInfo() instanceof FolderInfo) {
            return 1;
        }
        return defaultFlag;
    }

    /**
     * Pivots are sent as floats and sizes as ints, together with the flag and whether the launcher
     * is in landscape.
     */
    private Bundle getBundle(int x, int y, int iconWidth, int iconHeight, int flag) {
        Bundle extras = new Bundle();
        extras.putFloat("pivotX", x);
        extras.putFloat("pivotY", y);
        extras.putInt("iconWidth", iconWidth);
        extras.putInt("iconHeight", iconHeight);
        extras.putInt("flag", flag);
        Launcher launcher = Launcher.getLauncher();
        extras.putBoolean("isLandscape", launcher != null && launcher.isLand());
        return extras;
    }

    /**
     * A form child icon reuses the drawn FastBitmapDrawable bitmap and may yield empty. Other
     * icons are zoomed to iconSize when needed.
     */
    private Optional<Bitmap> setExitBitmap(int iconSize, Bitmap iconBitmap) {
        if (mAnimationInfo == null) {
            return Optional.empty();
        }
        if (LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(mAnimationInfo)) {
            return Optional.ofNullable(getAnimationInfo().getView())
                    .map(view -> view instanceof BubbleTextView ? ((BubbleTextView) view).getIcon() : null)
                    .map(drawable -> drawable instanceof FastBitmapDrawable
                            ? ((FastBitmapDrawable) drawable).getBitmap() : null);
        }
        return IconBitmapUtils.zoomIfNeed(iconBitmap, iconSize, false);
    }

    /**
     * Sends exit data for the icon surface. A non-exit call only clears the exit package.
     * Unsupported turbo may clear data sent at launch. A missing or screen-centre target stops
     * here. A folder target uses its preview. The hyaline width is copied into the caller's
     * bundle. Bitmaps are built on the animation helper executor.
     */
    private void setAnimationTurboExitInfo(Point pivot, int iconWidth, int iconHeight, boolean isExit, Bundle bundle) {
        Logger.info("ExitAppAnimationManager", " isExit: " + isExit + " isSupportAtIconInfoAdaptive(): "
                + isSupportAtIconInfoAdaptive() + " mAnimationInfo: " + mAnimationInfo
                + " isNeedToScreenCenter(mAnimationInfo) : " + isNeedToScreenCenter(mAnimationInfo));
        if (!isExit) {
            clearExitAppPackage();
            return;
        }
        if (!isSupportAtIconInfoAdaptive()) {
            checkAndClearExitInfoDeliveredOnOpen();
            return;
        }
        if (mAnimationInfo == null || isNeedToScreenCenter(mAnimationInfo)) {
            return;
        }
        Bundle extras = createBasicExitAppBundle(pivot.x, pivot.y, iconWidth, iconHeight, mExitAppPackageName);
        extras.putBoolean("isExit", true);
        extras.putBoolean("openAnimationTurboSwitch", true);
        Bitmap folderPreview = null;
        if (getAnimationInfo().getInfo() instanceof FolderInfo) {
            FolderIcon folderIcon = ((FolderInfo) getAnimationInfo().getInfo()).getFolderIcon();
            if (folderIcon != null) {
                folderPreview = folderIcon.getFolderPreviewIcon();
            }
        }
        setIconHyalineWidth4Turbo(iconWidth, extras, folderPreview);
        int hyalineWidth = extras.getInt("iconHyalineWidth", -1);
        if (bundle != null && hyalineWidth >= 0) {
            bundle.putInt("iconHyalineWidth", hyalineWidth);
        }
        PerfTestUtils.traceOnceForBeta("execute setAnimationTurboExitInfo");
        final Bitmap previewBitmap = folderPreview;
        ExecutorsEx.APP_ANIMATION_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
            // Reads mAnimationInfo when the task runs, which may differ from the value seen at
            // post time; a capsule exit skips the icon layers.
            ExitAnimationInfo animInfo = mAnimationInfo;
            if (previewBitmap != null && animInfo != null && !isSupportExitToCapsuleAnim()) {
                setExitInfoAdaptive(Launcher.getLauncher(), extras, null, previewBitmap);
                return;
            }
            if (animInfo != null && animInfo.getShortcut() != null && !isSupportExitToCapsuleAnim()) {
                setIconInfoAdaptive(iconWidth, animInfo.getShortcut(), extras, animInfo.getView());
            }
        }, "ExitAppAnimationManager.setAnimationTurboExitInfo"));
        // Always attempted; getCapsuleInfo returns null unless the capsule path is supported, and
        // the posted task then logs and returns.
        setCapsuleInfoAdaptiveInternal(getCapsuleInfo());
    }

    /**
     * Clears bitmaps sent at launch when they will not be used. It keeps them when turbo is
     * supported, for host-view or reverse animations under gesture navigation with springs, or
     * when the turbo property is off.
     */
    private void checkAndClearExitInfoDeliveredOnOpen() {
        if (RecentsAnimUtils.isSupportAnimationTurbo()) {
            return;
        }
        if (GestureUtil.isGestureNav() && HwSpringAnimationManager.getIsSwitchOpen()) {
            if (isHostView() || HwSpringAnimationManager.getInstance().isReverseAnimation()) {
                return;
            }
        } else if (!RecentsAnimUtils.getAnimationTurboProp()) {
            return;
        }
        Logger.info("ExitAppAnimationManager", "clear exit AT bitmap delivered on open");
        AppSwitchUtil.forceClearExitInfo();
    }

    public boolean isFastApp(ExitAnimationInfo animInfo) {
        ShortcutInfo shortcut = animInfo == null ? null : animInfo.getShortcut();
        return "com.huawei.fastapp".equals(shortcut != null ? shortcut.getInfoPackageName() : null);
    }

    /**
     * Fast apps, or a build with exit animations disabled, animate to the screen centre instead of
     * to an icon.
     */
    public boolean isNeedToScreenCenter(ExitAnimationInfo animInfo) {
        return isFastApp(animInfo) || Utilities.DISABLE_LAUNCHER_EXIT_ANIM;
    }

    /**
     * Three sources write the hyaline width in turn, and the last one present wins: the shortcut
     * icon scaled to the expected size, the bitmap drawn by a wrapper view, and the folder
     * preview. Example: expected 144, icon width 192 and measured 24 give 18.
     */
    private void setIconHyalineWidth4Turbo(int expectedIconSize, Bundle extras, Bitmap folderPreview) {
        ExitAnimationInfo animationInfo = getAnimationInfo();
        ShortcutInfo shortcut = animationInfo.getShortcut();
        if (shortcut != null && shortcut.mIcon != null) {
            int iconWidth = shortcut.mIcon.getWidth();
            int iconHyalineWidth;
            if (expectedIconSize == iconWidth) {
                iconHyalineWidth = LauncherAnimUtils.getIconHyalineWidth(shortcut.mIcon);
            } else if (expectedIconSize != 0 && iconWidth != 0) {
                iconHyalineWidth = Math.round(LauncherAnimUtils.getIconHyalineWidth(shortcut.mIcon)
                        * ((float) expectedIconSize / iconWidth));
            } else {
                iconHyalineWidth = shortcut.getIconHyalineWidth();
            }
            shortcut.setIconHyalineWidth(iconHyalineWidth);
            extras.putInt("iconHyalineWidth", iconHyalineWidth);
        }
        if (animationInfo.getView() instanceof BubbleTextViewWrapper) {
            BubbleTextView textView = (BubbleTextViewWrapper) animationInfo.getView();
            Drawable icon = textView.getIcon();
            if (icon instanceof FastBitmapDrawable) {
                int iconHyalineWidth = LauncherAnimUtils.getIconHyalineWidth(((FastBitmapDrawable) icon).getBitmap());
                extras.putInt("iconHyalineWidth", iconHyalineWidth);
                ShortcutInfo viewInfo = textView.getInfo();
                if (viewInfo != null) {
                    viewInfo.setIconHyalineWidth(iconHyalineWidth);
                }
            }
        }
        if (animationInfo.getInfo() instanceof FolderInfo
                && ((FolderInfo) animationInfo.getInfo()).getFolderIcon() != null) {
            extras.putInt("iconHyalineWidth", LauncherAnimUtils.getIconHyalineWidth(folderPreview));
        }
    }

    /**
     * Main exit entry. It clears the previous target, refreshes dock recents on the main executor,
     * validates the exit package and user, then searches for a target and sends either
     * ability-form or icon data. The per-exit package fields are cleared whether or not a target
     * was found.
     */
    public void deliverExitAppData(boolean isDoAniWithTopPkg, boolean isDoAniAfterUnlock, boolean isLocked, boolean isExit, Bundle bundle) {
        mIsFindViewOver = false;
        mAnimationInfo = null;
        Executors.MAIN_EXECUTOR.post(new TaskWrapper(() -> {
            if (Settings.isPadProductivityDockEnable()) {
                mOnRefreshCallbacks.forEach(callback -> {
                    callback.refreshRecent(false);
                });
            }
        }, "deliverExitAppData"));
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!checkParams()) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            Logger.info("ExitAppAnimationManager", "deliverExitAppData params is illegal.");
            return;
        }
        launcher.closeAbilityFormContainer(false);
        clearWidgetParams();
        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "mExitAppPackageName:%s, m2CenterOfScreenPackageName:%s", mExitAppPackageName, m2CenterOfScreenPackageName));
        // An exit from the app opened through the widget center path clears the exit info and
        // skips the search.
        if (mExitAppPackageName.equals(m2CenterOfScreenPackageName) && mFormId <= 0) {
            clearExitInfo(launcher);
            Logger.info("ExitAppAnimationManager", "click widget, just return.");
            m2CenterOfScreenPackageName = null;
            return;
        }
        // Computed before the search, because snapToExitAppPage and the capsule placeholder depend
        // on it.
        setIsSupportExitToCapsuleAnim();
        findExitAppAnimation(isLocked, bundle);
        // Focus is requested on the target view in a later frame unless the launcher intercepts
        // focus requests.
        Optional.ofNullable(mAnimationInfo)
                .map(ExitAnimationInfo::getView)
                .filter(view -> !launcher.shouldInterceptRequestFocus("deliverExitAppData"))
                .ifPresent(view -> view.post(view::requestFocus));
        if (mAnimationInfo != null) {
            mBitmapRotation = AppSwitchUtil.calculateOffsetRotation(launcher);
            if (mAnimationInfo != null && getAnimationInfo().getView() instanceof AbilityFormHostView) {
                setAbilityExitInfo(isDoAniAfterUnlock, launcher);
            } else {
                setExitInfo(isDoAniWithTopPkg, isDoAniAfterUnlock, isExit, bundle);
            }
            clearAppPackageParams();
        } else {
            clearExitInfo(launcher);
            clearAppPackageParams();
            Logger.warn("ExitAppAnimationManager", "deliverExitAppData clear exitInfo");
        }
    }

    /**
     * An exit to a capsule overrides the widget center path, so that marker and the
     * widget-to-capsule flag are cleared.
     */
    private void clearWidgetParams() {
        if (getCapsuleInfoMap().get(mExitAppPackageName) != null) {
            m2CenterOfScreenPackageName = null;
            mIsWidgetExitToCapsule.set(false);
        }
    }

    /**
     * Ability-form exits are host-view exits; the form manager builds the exit data from the
     * current target.
     */
    private void setAbilityExitInfo(boolean isDoAniAfterUnlock, Launcher launcher) {
        mIsHostView = true;
        closeFloatViewIfNeed();
        mIsFindViewOver = true;
        if (mExitAbilityManager != null) {
            mExitAbilityManager.setAbilityExitInfo(isDoAniAfterUnlock, launcher, mAnimationInfo);
        }
    }

    /**
     * Re-sends exit data without a bundle, for example after a size change. Ability-form targets
     * are not animated; instead they are marked as the widget center package and the form id is
     * cleared. Because isExit is false, a delivery that reaches the turbo step also clears the
     * exit package.
     */
    public void setExitInfo() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            mIsSupportExitToCapsuleAnim.set(false);
            return;
        }
        if (!checkParams()) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            mIsSupportExitToCapsuleAnim.set(false);
            Logger.info("ExitAppAnimationManager", "setExitInfo params is illegal.");
            return;
        }
        mAnimationInfo = null;
        findExitAppAnimation(false, null);
        if (mAnimationInfo != null && getAnimationInfo().getView() instanceof AbilityFormHostView) {
            Logger.info("ExitAppAnimationManager", "size changed not do ability anim");
            m2CenterOfScreenPackageName = mExitAppPackageName;
            clearAbilityFormId();
        } else {
            setExitInfo(false, true, false, null);
        }
    }
    public void setIsWidgetExitToCapsule(boolean isWidgetExitToCapsule) {
        mIsWidgetExitToCapsule.set(isWidgetExitToCapsule);
    }
    public boolean getIsWidgetExitToCapsule() {
        return mIsWidgetExitToCapsule.get();
    }

    /**
     * Becoming a host view clears any exit bitmap already sent, so an earlier icon is not shown.
     */
    public void setHostView(boolean isHostView) {
        mIsHostView = isHostView;
        if (isHostView) {
            AppSwitchUtil.forceClearExitInfo();
        }
    }

    /**
     * Requires a non-empty exit package, a user, and an active application whose model holds a
     * launcher.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(mExitAppPackageName) || mUser == null) {
            return false;
        }
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return false;
        }
        LauncherModel launcherModel = launcherApplication.getModel();
        if (launcherModel == null) {
            return false;
        }
        Launcher launcher = launcherModel.getLauncher();
        if (launcher == null) {
            return false;
        }
        return true;
    }

    /**
     * Sends empty exit info; with extreme animation on, previously sent data is force-cleared as
     * well.
     */
    private void clearExitInfo(Launcher launcher) {
        AppSwitchUtil.setExitInfo(launcher, null, null);
        if (ExtremeAnimationEx.isEaOn()) {
            AppSwitchUtil.forceClearExitInfo();
        }
    }

    /**
     * Scans OPENED_APPS from newest to oldest. A combination match ends the scan. The first
     * same-package, same-user entry is kept while the scan continues looking for a combination
     * match. For HSL, the first Linux-app entry ends the scan. The bypass replaces the target with
     * the second-last package and user.
     */
    private Optional<Pair<ShortcutInfo, ShortcutInfo>> findExitAppFromLastOpenApps(boolean bypass) {
        if (bypass) {
            setLockAppPackageName();
            if (mExitAppPackageName == null) {
                Logger.info("ExitAppAnimationManager", "findExitAppFromLastOpenApps get Second Last Exit App PackageName is null");
                return Optional.empty();
            }
        }

        if (!isNeedFindExitAppFromLastOpenApp()) {
            return Optional.empty();
        }

        boolean findInfoMatchCombinationInfo = mCombinationInfoWrapper != null;
        boolean findInfoMatchSingleInfo = false;
        int openedAppSize = OPENED_APPS.size();
        ShortcutInfo itemMatchCombinationInfo = null;
        ShortcutInfo itemMatchSingleInfo = null;

        for (int idx = openedAppSize - 1; idx >= 0; idx--) {
            ShortcutInfo targetItem = OPENED_APPS.get(idx);
            if (findInfoMatchCombinationInfo && mCombinationInfoWrapper.matchInfo(targetItem)) {
                itemMatchCombinationInfo = targetItem;
                break;
            } else if (!findInfoMatchSingleInfo && targetItem != null && targetItem.mIntent != null
                    && targetItem.mIntent.getComponent() != null) {
                if ("com.huawei.hsl".equals(mExitAppPackageName)) {
                    if (!HslAppManager.isExitLinuxApp(targetItem)) {
                        continue;
                    }
                    itemMatchSingleInfo = targetItem;
                    break;
                }
                if (mExitAppPackageName.equals(targetItem.mIntent.getComponent().getPackageName())) {
                    if (targetItem.getUser().equals(mUser)) {
                        itemMatchSingleInfo = targetItem;
                        findInfoMatchSingleInfo = true;
                    } else {
                        Logger.warn("ExitAppAnimationManager", String.format(Locale.ENGLISH,
                                "findExitAppFromLastOpenApps  infoUser=%s not match mUser=%s",
                                targetItem.getUser(), mUser));
                    }
                    continue;
                }
            }
        }

        // With no match, the wrapper is dropped if no combination shortcut in the model matches
        // it, so the desktop search then matches by package and user.
        if (itemMatchSingleInfo == null && itemMatchCombinationInfo == null) {
            if (mCombinationInfoWrapper != null && LauncherModel.getCombinationShortcuts().stream()
                    .noneMatch(combinationInfo -> mCombinationInfoWrapper.matchInfo(combinationInfo))) {
                mCombinationInfoWrapper = null;
            }
            return Optional.empty();
        }

        return Optional.of(new Pair<>(itemMatchCombinationInfo, itemMatchSingleInfo));
    }
    /**
     * Retargets the exit to the package and user saved by add or setExitAppPackageInfo, including
     * the capsule key.
     */
    private void setLockAppPackageName() {
        mExitAppPackageName = getSecondLastExitAppPackageName();
        mUser = getSecondLastExitUser();
        mExitToCapsuleAppPackageName = mExitAppPackageName;
    }

    /**
     * A shortcut inside a container is located through that container's screen and container id;
     * if the container no longer exists, nothing is set. A top-level target must carry the same
     * info as its view tag; otherwise the record is removed from OPENED_APPS and the target is
     * cleared so later searches skip it.
     */
    private void setAnimationInfo(ShortcutInfo info, Bundle bundle) {
        long screenId = info.getScreenId();
        long container = info.getContainer();
        ItemInfo item = null;
        if (container > 0) {
            item = (ItemInfo) LauncherModel.findContainerInfo(container).orElse(null);
            if (item == null) {
                return;
            }
            screenId = item.getScreenId();
            container = item.getContainer();
        }
        setIconHyalineWidth(info, item, screenId, container, bundle);

        if (item == null) {
            Object tag = mAnimationInfo == null ? null : mAnimationInfo.getView() == null ? null : mAnimationInfo.getView().getTag();
            if (!info.equals(tag)) {
                Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "getAnimationInfoMyself find view's tag error info=%s find info=%s", info, tag));
                OPENED_APPS.remove(info);
                mAnimationInfo = null;
                return;
            }
        }
        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "findExitAppFromLastOpenApps info=%s, container=%s, folderInfo=%s", info, container, item));
    }

    /**
     * Recorded positions are not used while the apps view is visible or an ability form id is set.
     */
    private boolean isNeedFindExitAppFromLastOpenApp() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return false;
        }
        boolean hasWidgetAnim = mFormId >= 0;
        return !launcher.isAppsViewVisible() && !hasWidgetAnim;
    }

    /**
     * Probes the recorded workspace page unless the item is in the hotseat, then tries the
     * hotseat. For folder targets it measures the hyaline width from the card icon or the folder
     * preview background. The hotseat retry only measures when the workspace branch produced a
     * folder drawable, and it measures without rescaling.
     */
    private void setIconHyalineWidth(ShortcutInfo info, ItemInfo item, long screenId, long container, Bundle bundle) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Drawable drawable = null;
        if (container != -101L) {
            mAnimationInfo = getAnimationInfoMyself(launcher.getWorkspace().getScreenById(screenId), info, item);
            if (item instanceof FolderInfo) {
                FolderIcon fIcon = ((FolderInfo) item).getFolderIcon();
                if ((CardFolderUtils.isInCardFolder(fIcon) || fIcon instanceof CardFolder)
                        && info != null && info.mIcon != null) {
                    drawable = new BitmapDrawable(launcher.getResources(), info.mIcon);
                } else if (fIcon != null && fIcon.getPreviewBackground() != null) {
                    drawable = fIcon.getPreviewBackground().getDrawable();
                } else {
                    Logger.warn("ExitAppAnimationManager", "setIconHyalineWidth, drawable is null!");
                }
                if (drawable instanceof BitmapDrawable && mAnimationInfo != null
                        && getAnimationInfo().getShortcut() != null) {
                    int expectedIconSize = getIconSizeByView(mAnimationInfo.getView());
                    setAnimationIconHylineWidth(bundle, ((BitmapDrawable) drawable).getBitmap(), expectedIconSize);
                }
            }
        }

        if (mAnimationInfo == null) {
            mAnimationInfo = getAnimationInfoMyself(launcher.getHotseat().getLayout(), info, item);
            if (item != null && mAnimationInfo != null && getAnimationInfo().getShortcut() != null
                    && drawable instanceof BitmapDrawable) {
                setAnimationIconHylineWidth(bundle, ((BitmapDrawable) drawable).getBitmap(), 0);
            }
        }
    }

    /**
     * Scales the measured width when an expected size is given. Example: 192 px bitmap, expected
     * 144 and measured 24 give round(24 × 0.75) = 18; expected 0 keeps 24.
     */
    private void setAnimationIconHylineWidth(Bundle bundle, Bitmap iconBitmap, int expectedIconSize) {
        if (!GraphicUtil.isBitmapLegal(iconBitmap)) {
            return;
        }

        int iconSize = iconBitmap == null ? 0 : iconBitmap.getWidth();
        int iconHyalineWidth = LauncherAnimUtils.getIconHyalineWidth(iconBitmap);
        if (expectedIconSize > 0 && iconSize > 0) {
            iconHyalineWidth = Math.round(iconHyalineWidth * ((float) expectedIconSize / iconSize));
        }
        getAnimationInfo().getShortcut().setIconHyalineWidth(iconHyalineWidth);
        if (bundle != null) {
            bundle.putInt("iconHyalineWidth", iconHyalineWidth);
        }
    }

    /**
     * getCurrentCellLayout may return null, which getAnimationInfoFromParent turns into a null
     * target.
     */
    private void findAnimationInfoFromCurrentWorkspace() {
        mAnimationInfo = getAnimationInfoFromParent(getCurrentCellLayout(), mExitAppPackageName, mUser);
    }

    private void findAnimationInfoFromHotseat() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        mAnimationInfo = getAnimationInfoFromParent(launcher.getHotseat().getLayout(),
                mExitAppPackageName, mUser);
    }

    /**
     * Visits workspace children in order and stops at the first CellLayout that yields a target.
     */
    private void findAnimationInfoFromAllWorkspace() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        int screenCount = workspace.getChildCount();
        for (int id = 0; id < screenCount; id++) {
            View view = workspace.getChildAt(id);
            if (view instanceof CellLayout) {
                mAnimationInfo = getAnimationInfoFromParent((CellLayout) view, mExitAppPackageName, mUser);
                if (mAnimationInfo != null) {
                    break;
                }
            }
        }
    }

    /**
     * Moves the workspace to the page holding the target so the exit animation lands on a visible
     * icon. It skips capsule exits and hotseat items. A shortcut in a folder or other container
     * uses its container's page. A one-shot flag stops the snap for the theme manager.
     */
    public void snapToExitAppPage(ItemInfo item) {
        Launcher launcher = Launcher.getLauncher();
        if (item == null || launcher == null) {
            return;
        }
        if (isSupportExitToCapsuleAnim()) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        long container = item.getContainer();
        if (container == -101L) {
            return;
        }
        int newId = workspace.getScreenIndexById(item.getScreenId());
        if (item instanceof ShortcutInfo && container != -100L) {
            ItemInfo folderInfo = (ItemInfo) LauncherModel.findContainerInfo(container).orElse(null);
            if (folderInfo != null) {
                // newId is reassigned inside the format arguments, so this log line also changes
                // the snap target to the container's page.
                Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "snapToExitAppPage, container = %s,dst id = %d", folderInfo, newId = workspace.getScreenIndexById(folderInfo.getScreenId())));
            }
        }

        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "current id = %d,dst id = %d", workspace.getCurrentScreen(), newId));
        boolean isSnapTheme = mIsKeepForbiddenSnapAnim
                && "com.huawei.android.thememanager".equals(item.getInfoPackageName());
        if (isSnapTheme) {
            mIsKeepForbiddenSnapAnim = false;
        }
        // Snaps only to a valid page that is not already the leftmost visible one and lies within
        // the known screen order; otherwise the back-home animation block is released.
        if (newId != -1
                && workspace.getLeftmostVisiblePageForIndex(newId) != workspace.getCurrentScreen()
                && newId < LauncherModel.getBgScreenOrder().size() && !isSnapTheme) {
            launcher.getHandler().post(new SnapAndDrawView(newId));
        } else {
            LauncherAnimUtils.setIsBlockBackHomeAnim(false);
        }
    }

    public void clearCapsuleData() {
        mCapsuleInfoMap.clear();
        mExitToCapsuleAppPackageName = null;
        mTopCapsuleInfo = null;
        mTopCapsulePackageName = null;
    }

    /**
     * The current index is converted to a screen id with RTL taken into account before the page is
     * looked up.
     */
    private CellLayout getCurrentCellLayout() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return null;
        }
        int pageIndex = launcher.getCurrentWorkspaceScreen();
        long pageId = workspace.getScreenIdByIndexAdaptRtl(pageIndex);
        return workspace.getScreenById(pageId);
    }

    /**
     * Creates the notifier once and registers it for activity lifecycle events each time this is
     * called.
     */
    public void registerHwActivityNotifierForWidget() {
        if (mHwActivityNotifierForWidget == null) {
            mHwActivityNotifierForWidget = new HwActivityNotifierForWidget();
        }
        ActivityUtil.registerHwActivityNotifier(mHwActivityNotifierForWidget, "activityLifeState");
        mIsRegisterNotifierForWidget = true;
    }

    /**
     * The launcher's own package is never stored as the widget center package.
     */
    public void set2CenterOfScreenPackageName(String packageName) {
        if (!"com.huawei.android.launcher".equals(packageName)) {
            m2CenterOfScreenPackageName = packageName;
            Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH, "set2CenterOfScreenPackageName pkg=%s", packageName));
        }
    }

    public void setExitAppPackageInfo(String packageName, UserHandleCompat user, long formId) {
        setExitAppPackageInfo(packageName, user, formId, null, 0);
    }
    /**
     * Ignored when the package or user is null. It sets the exit, second-last and capsule packages
     * together, so a locked exit and a capsule exit target the same app. It also clears the widget
     * center marker.
     */
    public void setExitAppPackageInfo(String packageName, UserHandleCompat user, long formId, String childIconPackageName, long childFormId) {
        if (packageName == null || user == null) {
            return;
        }
        Logger.info("ExitAppAnimationManager", String.format(Locale.ENGLISH,
            "setExitAppPackageInfo packageName=%s formId=%d childPackageName=%s childFormId =%s ",
            packageName, formId, childIconPackageName, childFormId));
        mExitAppPackageName = packageName;
        mSecondLastExitAppPackageName = packageName;
        mExitToCapsuleAppPackageName = packageName;
        mUser = user;
        mFormId = formId;
        m2CenterOfScreenPackageName = null;
        mChildPackageName = childIconPackageName;
        mChildFormId = childFormId;
    }

    /**
     * Resets the per-exit target, wrapper and flags to their defaults, and clears the ability form
     * state.
     */
    public void clearExitAppPackage() {
        mExitAppPackageName = null;
        mUser = null;
        mCombinationInfoWrapper = null;
        mIsWidgetExitToCapsule.set(false);
        mIsIgnoreCombShortcutViewSize = false;
        mIsUseIconSurface.set(true);
        clearAbilityFormId();
    }

    /**
     * Releases the exit bitmap and the clone flag every time; the form fields are reset only while
     * a form id is set.
     */
    public void clearAbilityFormId() {
        releaseExitAbilityBitmap();
        if (mFormId != -1) {
            Logger.info("ExitAppAnimationManager", "clearAbilityFormId");
            mFormId = -1;
            mChildPackageName = null;
            mChildFormId = 0;
            mAbilityBundleName = null;
        }
        mIsCloneApp = false;
    }

    /**
     * Matches by cell and container rather than identity and removes the first entry found, so it
     * also drops a record whose shortcut object was replaced.
     */
    public static void removeItemOfOpenApps(ShortcutInfo item) {
        if (item == null) {
            return;
        }
        OPENED_APPS.stream().filter((ShortcutInfo ele) -> ele.getCellX() == item.getCellX()
                && ele.getCellY() == item.getCellY() && ele.getContainer() == item.getContainer())
            .findAny().ifPresent(OPENED_APPS::remove);
    }

    /**
     * Creates the form manager on first use, then lets it take its exit data from the host view.
     */
    public void setExitAbilityPackageInfo(AbilityFormHostView hostView) {
        if (hostView != null) {
            initExitAbilityManager();
            mExitAbilityManager.setExitAbilityPackageInfo(hostView);
        }
    }

    public void initExitAbilityManager() {
        if (mExitAbilityManager == null) {
            mExitAbilityManager = new ExitAbilityFormAppAnimManager();
        }
    }

    public void releaseExitAbilityBitmap() {
        if (mExitAbilityManager != null) {
            mExitAbilityManager.releaseExitAbilityBitmap();
        }
    }

    /**
     * Null when the capsule path is off or no capsule exists for the exit package.
     */
    public RectF getCapsuleDestination() {
        CapsuleInfoWrapper capsuleInfo = getCapsuleInfo();
        return capsuleInfo == null ? null : capsuleInfo.getCapsuleBound();
    }

    public boolean isSupportExitToCapsuleAnim() {
        return mIsSupportExitToCapsuleAnim.get();
    }

    public void setIsSupportExitToCapsuleAnim() {
        mIsSupportExitToCapsuleAnim.set(calculateSupportExitToCapsuleAnim());
        Logger.info("setIsSupportExitToCapsuleAnim: " + mIsSupportExitToCapsuleAnim.get());
    }

    /**
     * True only with capsules present, an exit-to-capsule package, the spring switch on, no
     * widget-to-capsule exit, a portrait or square cached screen, no host view, and a capsule
     * stored for that package.
     */
    private boolean calculateSupportExitToCapsuleAnim() {
        if (mCapsuleInfoMap.isEmpty() || TextUtils.isEmpty(mExitToCapsuleAppPackageName)) {
            return false;
        }
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()) {
            return false;
        }
        if (getIsWidgetExitToCapsule()) {
            return false;
        }
        Point point = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
        return point.x <= point.y
                && !isHostView() && mCapsuleInfoMap.get(mExitToCapsuleAppPackageName) != null;

    }

    /**
     * Returns null unless the cached capsule flag is set, so setIsSupportExitToCapsuleAnim must
     * have run for the current exit.
     */
    public CapsuleInfoWrapper getCapsuleInfo() {
        if (!isSupportExitToCapsuleAnim()) {
            return null;
        }
        if (mExitToCapsuleAppPackageName == null) {
            Logger.err("ExitAppAnimationManager", "getCapsuleInfo failed: mExitToCapsuleAppPackageName is null");
            return null;
        }
        return mCapsuleInfoMap.get(mExitToCapsuleAppPackageName);
    }

    /**
     * Forwards a reverse only for capsule exits; IPC failure is logged and ignored.
     */
    public void onReverseAnimation() {
        if (mSystemUiProxy == null) {
            Logger.err("ExitAppAnimationManager", "mSystemUiProxy is null");
            return;
        }
        if (isSupportExitToCapsuleAnim()) {
            try {
                mSystemUiProxy.notifyCapsuleAnimationReverse();
            } catch (RemoteException e) {
                Logger.err("ExitAppAnimationManager", "notifyCapsuleAnimationReverse ipc failed");
            }
        }
    }

    public boolean isNeedIconSurface() {
        return mIsUseIconSurface.get();
    }

    public void setNeedIconSurface(boolean isNeedIconSurface) {
        mIsUseIconSurface.set(isNeedIconSurface);
    }

    /**
     * Called after every delivery so a later exit does not reuse the widget center marker or the
     * second-last target.
     */
    private void clearAppPackageParams() {
        m2CenterOfScreenPackageName = null;
        mSecondLastExitAppPackageName = null;
        mSecondUserHandleCompat = null;
    }
    public static ExitAppAnimationManager getInstance() {
        return INSTANCE;
    }

    /**
     * True after a finished search that found no target, so the caller can animate with the top
     * package instead.
     */
    public boolean checkDoAniWithTopPackage() {
        return mAnimationInfo == null && mIsFindViewOver;
    }

    public void clearAnimationInfo() {
        mAnimationInfo = null;
    }

    public void clearExitToCapsuleAppPackageName() {
        mExitToCapsuleAppPackageName = null;
    }

    public String get2CenterOfScreenPackageName() {
        return m2CenterOfScreenPackageName;
    }

    public long getAbilityFormId() {
        return mFormId;
    }

    public int getBitmapRotation() {
        return mBitmapRotation;
    }

    public Map<String, CapsuleInfoWrapper> getCapsuleInfoMap() {
        return mCapsuleInfoMap;
    }

    public long getChildFormId() {
        return mChildFormId;
    }

    public String getChildIconPackageName() {
        return mChildPackageName;
    }

    public ExitAnimationInfo getCurrentAnimationInfo() {
        return mAnimationInfo;
    }

    public String getExitAbilityBundleName() {
        return mAbilityBundleName;
    }

    public String getExitAppPackageName() {
        return mExitAppPackageName;
    }

    public HwActivityNotifierForWidget getHwActivityNotifierForWidget() {
        return mHwActivityNotifierForWidget;
    }

    public boolean getIsCloneApp() {
        return mIsCloneApp;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public String getSecondLastExitAppPackageName() {
        return mSecondLastExitAppPackageName;
    }

    public UserHandleCompat getSecondLastExitUser() {
        return mSecondUserHandleCompat;
    }
    public CapsuleInfoWrapper getTopCapsuleInfo() {
        return mTopCapsuleInfo;
    }

    public String getTopCapsulePackageName() {
        return mTopCapsulePackageName;
    }

    public boolean isBack() {
        return mIsBack;
    }

    public boolean isDoAniAfterUnlock() {
        return mIsUnlockDoAni;
    }

    public boolean isHomePressed() {
        return mIsHomePressed;
    }

    public boolean isHostView() {
        return mIsHostView;
    }

    public boolean isRegisterNotifierForWidget() {
        return mIsRegisterNotifierForWidget;
    }

    public boolean isTouchWidget() {
        return mIsTouchWidget;
    }
    public void setExitAbilityBundleName(String abilityBundleName) {
        mAbilityBundleName = abilityBundleName;
    }

    public void setIsBack(boolean isBack) {
        mIsBack = isBack;
    }
    public void setIsCloneApp(boolean isCloneApp) {
        mIsCloneApp = isCloneApp;
    }
    public void setIsDoAniAfterUnlock(boolean isUnlockDoAni) {
        mIsUnlockDoAni = isUnlockDoAni;
    }

    public void setIsForbiddenSnapAnim(boolean isForbiddenSnapAnim) {
        mIsKeepForbiddenSnapAnim = isForbiddenSnapAnim;
    }

    public void setIsHomePressed(boolean isHomePressed) {
        mIsHomePressed = isHomePressed;
    }

    public void setIsIgnoreCombShortcutViewSize(boolean isSkip) {
        mIsIgnoreCombShortcutViewSize = isSkip;
    }
    public void setIsRegisterNotifierForWidget(boolean isRegisterNotifierForWidget) {
        mIsRegisterNotifierForWidget = isRegisterNotifierForWidget;
    }

    public void setIsThemeFromAbilityManger(boolean isThemeFromAbilityManger) {
        mIsThemeFromAbilityManger = isThemeFromAbilityManger;
    }

    public void setIsTouchWidget(boolean isTouchWidget) {
        mIsTouchWidget = isTouchWidget;
    }

    public void setLastTime(long lastTime) {
        mLastTime = lastTime;
    }

    public void setSecondLastExitAppPackageName(String pkg) {
        mSecondLastExitAppPackageName = pkg;
    }

    public void setSecondUser(UserHandleCompat user) {
        mSecondUserHandleCompat = user;
    }
    public void setSystemUiProxy(ISystemUiProxy systemUiProxy) {
        mSystemUiProxy = systemUiProxy;
    }

    public void setTopCapsuleInfo(CapsuleInfoWrapper capsuleInfo) {
        mTopCapsuleInfo = capsuleInfo;
    }

    public void setTopCapsulePackageName(String topCapsulePackageName) {
        mTopCapsulePackageName = topCapsulePackageName;
    }
}
