package com.huawei.android.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.powersavemode.PowerSaveModeLauncher;
import com.huawei.android.launcher.righttopmark.RightTopMarkUpdaterManagerCallback;
import com.huawei.android.launcher.simpleui.SimpleUILauncher;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The unread counts (badges) that apps set in the launcher's badge table, one row per app
 * activity and user. One observer per row follows its changes and redraws the icon in the
 * launcher shown (home screen, simple mode or power-save home). The market, theme and Settings
 * icons show the counts that those apps keep themselves. Also keeps, per app and user,
 * whether the app's notifications are on, which tells a real badge from a stale one.
 */
public class RightTopMarkUpdaterManager {
    /**
     * The e-mail app, whose unread count simple mode shows on its own icon.
     */
    public static final ComponentName EMAIL_COMPONENTNAME =
            new ComponentName("com.android.email", "com.android.email.activity.Welcome");

    private static final String TAG = "RightTopMarkUpdaterManager";
    private static final String BADGE_URI = "content://com.huawei.android.launcher.settings/badge";
    private static final String BADGE_SELECTION = "package = ? and class = ? and userid = ?";
    private static final long UPDATE_DELAY = 500L;
    private static final Map<BadgeComWrapper, BadgeContentObserver> OBSERVERS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> NOTIFICATION_STATES = new ConcurrentHashMap<>();
    private static final Map<ComponentName, ContentObserver> UPDATE_COUNT_OBSERVERS = new ConcurrentHashMap<>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static volatile Activity sLauncher;
    private static volatile boolean sIsNeedRefreshNotificationState;

    /**
     * @param launcher the home activity whose icons show the badges from now on
     */
    public RightTopMarkUpdaterManager(Activity launcher) {
        sLauncher = launcher;
    }

    /**
     * Follows every badge in the table, and the counts that the market (app updates), the theme
     * store (new themes) and Settings (system and app updates) keep for their icons.
     */
    public void registerAllObservers() {
        registerBadgeObserversByQuery(sLauncher);
        followUpdateCount(NewHispaceUpdateFetcher.HISPACE_COMPONENT_NAME,
                Uri.parse("content://com.huawei.appmarket.appinfos/item/17"));
        followUpdateCount(NewThemeUpdateContentObserver.THEME_COMPONENTNAME,
                Uri.parse("content://com.huawei.android.thememanager.ContentProvider/config"));
        followUpdateCount(NewAllUpdateContentFetcher.SETTINGS_COMPONENT_NAME,
                android.provider.Settings.Secure.getUriFor("hw_new_system_update"),
                android.provider.Settings.System.getUriFor("hw_new_app_update"));
    }

    private static void followUpdateCount(ComponentName componentName, Uri... uris) {
        UPDATE_COUNT_OBSERVERS.computeIfAbsent(componentName, key -> {
            ContentObserver observer = new ContentObserver(MAIN_HANDLER) {
                @Override
                public void onChange(boolean selfChange) {
                    updateIcon(sLauncher, key, UserHandleCompat.getCurrentUserId());
                }
            };
            for (Uri uri : uris) {
                ContentObserverUtil.registerContentObserver(sLauncher.getContentResolver(), uri, false, observer);
            }
            return observer;
        });
    }

    /**
     * Redraws every followed icon (badge rows and the market's, theme store's and Settings' counts),
     * once the launcher has bound its items.
     */
    public void updateIconsAfterLoadFinished() {
        for (BadgeComWrapper wrapper : OBSERVERS.keySet()) {
            updateIcon(sLauncher, wrapper.getComponentName(), wrapper.getUserId());
        }
        UPDATE_COUNT_OBSERVERS.keySet().forEach(key -> updateIcon(sLauncher, key, UserHandleCompat.getCurrentUserId()));
    }

    /**
     * Creates an observer for each row of the badge table that has none.
     */
    public static void registerBadgeObserversByQuery(Context context) {
        if (context == null) {
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(BADGE_URI),
                new String[] {"package", "class", "userid"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                createObserver(context, new BadgeComWrapper(new ComponentName(cursor.getString(0),
                        cursor.getString(1)), cursor.getInt(2)));
            }
        } catch (RuntimeException e) {
            Logger.err(TAG, "registerBadgeObserversByQuery, query failed");
        }
    }

    /**
     * Follows the badge row just written (package, class, userid) and redraws its icon.
     *
     * @param isNewBadge the row was inserted rather than updated
     */
    public static void createBadgeObseverAndUpdateIcon(ContentValues values, boolean isNewBadge) {
        Context context = sLauncher != null ? sLauncher : LauncherApplication.getActiveInstance();
        Integer userId = values.getAsInteger("userid");
        if (context == null || values.getAsString("package") == null || values.getAsString("class") == null
                || userId == null) {
            return;
        }
        BadgeComWrapper wrapper = new BadgeComWrapper(
                new ComponentName(values.getAsString("package"), values.getAsString("class")), userId);
        Logger.info(TAG, "createBadgeObseverAndUpdateIcon " + wrapper + " new " + isNewBadge);
        createObserver(context, wrapper);
        // Read after the caller's badge transaction: a provider query inside it would wait for the
        // provider's load lock, which an update holds while it waits for that transaction.
        MAIN_HANDLER.post(() -> updateIcon(sLauncher, wrapper.getComponentName(), userId));
    }

    private static void createObserver(Context context, BadgeComWrapper wrapper) {
        OBSERVERS.computeIfAbsent(wrapper, key -> {
            BadgeContentObserver observer = new BadgeContentObserver(context.getApplicationContext(), key);
            ContentObserverUtil.registerContentObserver(context.getContentResolver(), Uri.parse(BADGE_URI + "/"
                    + key.getComponentName().getPackageName() + "/" + key.getComponentName().getClassName() + "/"
                    + key.getUserId()), false, observer);
            return observer;
        });
    }

    public static boolean hasBadgeListener(BadgeComWrapper wrapper) {
        return OBSERVERS.containsKey(wrapper);
    }

    public static void unregisterBadgeContentObsrever() {
        for (BadgeContentObserver observer : OBSERVERS.values()) {
            observer.unregisterUpdaterObserver();
        }
        OBSERVERS.clear();
        if (sLauncher != null) {
            UPDATE_COUNT_OBSERVERS.values().forEach(sLauncher.getContentResolver()::unregisterContentObserver);
        }
        UPDATE_COUNT_OBSERVERS.clear();
    }

    /**
     * Stops following the badges and lets the home go once the home that shows them is destroyed; a home
     * made since (a switch starts the new home before the old one ends) keeps them.
     */
    public static void unregisterBadgeContentObsrever(Activity launcher) {
        if (sLauncher == launcher) {
            unregisterBadgeContentObsrever();
            sLauncher = null;
        }
    }

    public static void deleteBadgeObserver(String packageName, int userId) {
        for (BadgeComWrapper wrapper : new ArrayList<>(OBSERVERS.keySet())) {
            if (wrapper.getUserId() == userId && wrapper.getComponentName().getPackageName().equals(packageName)) {
                deleteBadgeObserver(wrapper.getComponentName(), userId);
            }
        }
    }

    public static void deleteBadgeObserver(ComponentName componentName, int userId) {
        BadgeContentObserver observer = OBSERVERS.remove(new BadgeComWrapper(componentName, userId));
        if (observer != null) {
            observer.unregisterUpdaterObserver();
        }
    }

    public static boolean isPackageExistInHashMap(String packageName) {
        return isPackageExistInHashMap(packageName, UserHandleCompat.getCurrentUserId());
    }

    public static boolean isPackageExistInHashMap(String packageName, int userId) {
        for (BadgeComWrapper wrapper : OBSERVERS.keySet()) {
            if (wrapper.getUserId() == userId && wrapper.getComponentName().getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportUnreadComponent(ComponentName componentName) {
        for (BadgeComWrapper wrapper : OBSERVERS.keySet()) {
            if (wrapper.getComponentName().equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmailPackage(String packageName) {
        return EMAIL_COMPONENTNAME.getPackageName().equals(packageName);
    }

    /**
     * Drops the badges of a package whose data was cleared or that was replaced.
     */
    public static void resetCustomizeAppData(Context context, String packageName) {
        resetCustomizeAppData(context, packageName, UserHandleCompat.getCurrentUserId());
    }

    public static void resetCustomizeAppData(Context context, String packageName, int userId) {
        deleteBadgeObserver(packageName, userId);
        try {
            context.getContentResolver().delete(Uri.parse(BADGE_URI), "package = ? and userid = ?",
                    new String[] {packageName, String.valueOf(userId)});
        } catch (RuntimeException e) {
            Logger.err(TAG, "resetCustomizeAppData, delete failed");
        }
    }

    public static int getUnreadNumByComponentName(ComponentName componentName) {
        return getUnreadNumByComponentName(componentName, UserHandleCompat.myUserHandle());
    }

    public static int getUnreadNumByComponentName(ComponentName componentName, UserHandleCompat user) {
        Context context = LauncherApplication.getActiveInstance();
        int userId = user == null ? UserHandleCompat.getCurrentUserId() : user.getUser().getIdentifier();
        return context == null || componentName == null ? 0 : queryBadgeNumber(context, componentName, userId);
    }

    private static int queryBadgeNumber(Context context, ComponentName componentName, int userId) {
        if (NewHispaceUpdateFetcher.HISPACE_COMPONENT_NAME.equals(componentName)) {
            return NewHispaceUpdateFetcher.queryNotifyNumDirectly(context);
        }
        if (NewThemeUpdateContentObserver.THEME_COMPONENTNAME.equals(componentName)) {
            return NewThemeUpdateContentObserver.queryNotifyNumDirectly(context);
        }
        if (NewAllUpdateContentFetcher.SETTINGS_COMPONENT_NAME.equals(componentName)) {
            return NewAllUpdateContentFetcher.queryNotifyNumDirectly(context);
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(Uri.parse(BADGE_URI), new String[] {"badgenumber"}, BADGE_SELECTION,
                new String[] {componentName.getPackageName(), componentName.getClassName(), String.valueOf(userId)},
                null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            Logger.err(TAG, "queryBadgeNumber failed for " + componentName);
            return 0;
        }
    }

    /**
     * Whether a HarmonyOS app has an unread count on any of its activities.
     */
    public static boolean hasOhosUnReadBadge(String packageName) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || packageName == null) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(BADGE_URI), new String[] {"badgenumber"},
                "package = ? and badgenumber > 0", new String[] {packageName}, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void updateCustomizeAppIcon(Activity launcher, ComponentName componentName) {
        updateIcon(launcher, componentName, UserHandleCompat.getCurrentUserId());
    }

    /**
     * Redraws the icons of the given activities and users.
     *
     * @param isRegister also follow their badges from now on
     */
    public static void updateCustomizeAppIcon(Activity launcher, List<BadgeComWrapper> wrappers, boolean isRegister) {
        for (BadgeComWrapper wrapper : wrappers) {
            if (isRegister && launcher != null) {
                createObserver(launcher, wrapper);
            }
            updateIcon(launcher, wrapper.getComponentName(), wrapper.getUserId());
        }
    }

    public static void updateSimpleUIAppIcon(Activity launcher, ComponentName componentName) {
        updateCustomizeAppIcon(launcher, componentName);
    }

    private static void updateIcon(Activity launcher, ComponentName componentName, int userId) {
        if (launcher == null || componentName == null) {
            return;
        }
        int count = queryBadgeNumber(launcher, componentName, userId);
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        MAIN_HANDLER.post(() -> {
            if (launcher instanceof RightTopMarkUpdaterManagerCallback) {
                ((RightTopMarkUpdaterManagerCallback) launcher).unreadBadgeStateUpdate(className, packageName, count);
            } else if (launcher instanceof SimpleUILauncher) {
                ((SimpleUILauncher) launcher).updateUnreadMark(packageName, className, count);
            } else if (launcher instanceof PowerSaveModeLauncher) {
                ((PowerSaveModeLauncher) launcher).updateUnreadMark(packageName, className);
            }
        });
    }

    /**
     * Records whether the app's notifications are on for the user.
     */
    public static void setNotificationState(String packageName, Boolean state, int userId) {
        if (packageName != null && state != null) {
            NOTIFICATION_STATES.put(packageName + "/" + userId, state);
        }
    }

    /**
     * Whether the activity's badge is backed by enabled notifications (true while unknown).
     */
    public static boolean checkNotificationState(ComponentName componentName, int userId) {
        return componentName == null
                || NOTIFICATION_STATES.getOrDefault(componentName.getPackageName() + "/" + userId, true);
    }

    /**
     * The recorded states, each keyed by a bundle of "packageName" and "userId".
     */
    public static HashMap<Bundle, Boolean> getAllUnreadStates() {
        HashMap<Bundle, Boolean> states = new HashMap<>();
        for (Map.Entry<String, Boolean> entry : NOTIFICATION_STATES.entrySet()) {
            int separator = entry.getKey().lastIndexOf('/');
            Bundle key = new Bundle();
            key.putString("packageName", entry.getKey().substring(0, separator));
            key.putInt("userId", Integer.parseInt(entry.getKey().substring(separator + 1)));
            states.put(key, entry.getValue());
        }
        return states;
    }

    /**
     * Marks that the states must be read again once they are known.
     */
    public static void setNeedRefreshNotificationState(boolean isNeedRefresh) {
        sIsNeedRefreshNotificationState = isNeedRefresh;
    }

    /**
     * Follows one badge row; a change is read again after a short delay (changes in a burst are
     * read once) and redraws the icon when the count changed.
     */
    private static final class BadgeContentObserver extends ContentObserver implements RightTopMarkUpdater {
        private final Context mContext;
        private final BadgeComWrapper mWrapper;
        private final Runnable mUpdate = this::updateIcon;
        private int mBadgeNumber = -1;

        BadgeContentObserver(Context context, BadgeComWrapper wrapper) {
            super(MAIN_HANDLER);
            mContext = context;
            mWrapper = wrapper;
        }

        @Override
        public void onChange(boolean selfChange) {
            sendUpdateSignal();
        }

        @Override
        public int queryNotifyNum(Context context) {
            return queryBadgeNumber(context, mWrapper.getComponentName(), mWrapper.getUserId());
        }

        @Override
        public int getNotifyNum() {
            return queryNotifyNum(mContext);
        }

        @Override
        public void updateIcon() {
            int badgeNumber = getNotifyNum();
            if (badgeNumber != mBadgeNumber) {
                mBadgeNumber = badgeNumber;
                RightTopMarkUpdaterManager.updateIcon(sLauncher, mWrapper.getComponentName(), mWrapper.getUserId());
            }
        }

        @Override
        public void sendUpdateSignal() {
            MAIN_HANDLER.removeCallbacks(mUpdate);
            MAIN_HANDLER.postDelayed(mUpdate, UPDATE_DELAY);
        }

        @Override
        public void unregisterUpdaterObserver() {
            MAIN_HANDLER.removeCallbacks(mUpdate);
            mContext.getContentResolver().unregisterContentObserver(this);
        }
    }
}
