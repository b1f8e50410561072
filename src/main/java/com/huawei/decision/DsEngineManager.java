/*
 * Reads two integer settings from a recommendation content provider, one for large folders and one
 * for service cards, and reports whether each feature should be triggered or is offline.
 * queryTriggerState reads both values on a pool thread. Each read stores the first row's intValue
 * in a volatile field and may post a message to mHandler, which registers or unregisters a
 * ContentObserver on that URI. Observer callbacks run the same read again with isObserverChange
 * true, so a later -1 removes the observer. The trigger checks combine the stored value with
 * device checks, sendDsBroadcast announces start or stop events, and onDestroy drops pending
 * messages and unregisters both observers.
 */
package com.huawei.decision;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

/**
 * Launcher service card and large folder.
 *
 */
public class DsEngineManager implements ActivityFollower {
    private static final String TAG = "DsEngineManager";

    /**
     * Provider row whose intValue gates large folders; it is read at query time and watched by
     * mLargeFolderObserver, where 0 allows triggering and -1 marks the feature offline.
     */
    private static final String URI_LARGE_FOLDERS_STARTUPCONTROLLER = "content://com.huawei.recsys.provider"
            + "" + ".RecProvider/settings/largeFolders";

    private static final String URI_SERVICE_CARD_STARTUPCONTROLLER = "content://com.huawei.recsys.provider"
            + ".RecProvider/settings/serviceCard";

    /**
     * Passed as the receiver permission to sendBroadcast, so only receivers holding it get the
     * event intent.
     */
    private static final String PERMISSION_DSENGINE = "com.huawei.decision.permission.ACCESS_PERMISSION";

    private static final String ACTION_SYSTEM_EVENT_NOTIFY =
            "com.huawei.recsys.decision.action.SYSTEM_EVENT_NOTIFY";

    private static final String EXTRA_NAME_SENDER = "sender";

    private static final String EXTRA_NAME_EVENT_NAME = "eventName";

    /**
     * These four strings are sent as the eventName extra value, not as the intent action; the
     * action is always ACTION_SYSTEM_EVENT_NOTIFY.
     */
    private static final String ACTION_START_LARGEFOLDERS_SERVICE =
            "com.huawei.launcher.intent.action.LargeFoldersTrigger";

    private static final String ACTION_STOP_LARGEFOLDERS_SERVICE =
            "com.huawei.launcher.intent.action.LargeFoldersOffline";

    private static final String ACTION_START_SERVICECARD_SERVICE =
            "com.huawei.launcher.intent.action.ServiceCardTrigger";

    private static final String ACTION_STOP_SERVICECARD_SERVICE =
            "com.huawei.launcher.intent.action.ServiceCardOffline";

    // msg
    private static final int MSG_LARGEFOLDER_REGISTER = 1001;
    /**
     * Registration changes are posted as messages so that the observer flags are set and read on
     * mHandler's thread rather than on the pool thread that ran the query.
     */
    private static final int MSG_SERVICECARD_REGISTER = 1002;
    private static final int MSG_LARGEFOLDER_UNREGISTER = 1003;
    private static final int MSG_SERVICECARD_UNREGISTER = 1004;

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs this manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LARGEFOLDER_REGISTER:
                    registerLargeFolderContentObservers();
                    break;
                case MSG_SERVICECARD_REGISTER:
                    registerServiceCardContentObservers();
                    break;
                case MSG_LARGEFOLDER_UNREGISTER:
                    unRegisterLargeFolderObservers();
                    break;
                case MSG_SERVICECARD_UNREGISTER:
                    unRegisterServiceCardObservers();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last intValue read for large folders; it starts at 1, so the feature is neither triggerable
     * nor offline until a query returns a row. Volatile because pool threads write it and callers
     * read it.
     */
    private volatile int mLargeFoldersResult = 1;

    private volatile int mServiceCardResult = 1;

    /**
     * Set to true when the matching observer is registered; the unregister methods return early
     * while it is false.
     */
    private boolean isLargeFolderObserverRegister = false;

    private boolean isServiceCardObserverRegister = false;

    /**
     * Large folder observer.
     */
    private ContentObserver mLargeFolderObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // onChange runs on the observer's own Handler thread; the provider query is moved to
            // the pool, and passing true lets a -1 value unregister the observer.
            Executors.THREAD_POOL_EXECUTOR.execute(
                    new TaskWrapper(() -> getLargeFolderValue(true),
                            "DsEngineManager.getLargeFolderValue"));
        }
    };

    /**
     * Service card observer.
     */
    private ContentObserver mServiceCardObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Same as the large folder observer: re-reads the service card value off the Handler
            // thread, with true so a -1 unregisters.
            Executors.THREAD_POOL_EXECUTOR.execute(
                    new TaskWrapper(() -> getServiceCardValue(true),
                            "DsEngineManager.getServiceCardValue"));
        }
    };

    /**
     * Queries the large folder and service card states in the background.
     */
    public void queryTriggerState() {
        // Both reads run one after the other in a single pool task, each with false, so each can
        // request its observer registration.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            getLargeFolderValue(false);
            getServiceCardValue(false);
        }, "DsEngineManager.queryTriggerState"));
    }

    /**
     * Does nothing if the observer was never registered, or if there is no active context or
     * resolver to unregister from.
     */
    private void unRegisterLargeFolderObservers() {
        if (!isLargeFolderObserverRegister) {
            return;
        }

        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }

        resolver.unregisterContentObserver(mLargeFolderObserver);
    }

    private void unRegisterServiceCardObservers() {
        if (!isServiceCardObserverRegister) {
            return;
        }

        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        resolver.unregisterContentObserver(mServiceCardObserver);
    }

    /**
     * Register large folder observers.
     */
    private void registerLargeFolderContentObservers() {
        // notifyForDescendants is true, so changes under child URIs of the settings path also call
        // onChange.
        ContentObserverUtil.registerContentObserver(LauncherApplication.getActiveInstance()
                .getContentResolver(), Uri.parse(URI_LARGE_FOLDERS_STARTUPCONTROLLER), true,
                mLargeFolderObserver);
        isLargeFolderObserverRegister = true;
    }

    private void registerServiceCardContentObservers() {
        ContentObserverUtil.registerContentObserver(LauncherApplication.getActiveInstance()
                .getContentResolver(), Uri.parse(URI_SERVICE_CARD_STARTUPCONTROLLER), true,
                mServiceCardObserver);

        isServiceCardObserverRegister = true;
    }

    /**
     * Rules for the first row: on a change with -1, unregister. On the initial query with anything
     * else, register. Other combinations only update the field. On the initial query a null or
     * empty cursor also registers, so a row that appears later is still picked up. If the query throws, the previous
     * value stays and no observer is registered by this call.
     */
    private void getLargeFolderValue(boolean isObserverChange) {
        // Example: an initial query returning 0 posts a register; a later change to -1 posts an
        // unregister; a later change to 1 only updates mLargeFoldersResult.
        Uri uri = Uri.parse(URI_LARGE_FOLDERS_STARTUPCONTROLLER);
        // The query goes through ProviderCallUtils, and try-with-resources closes the cursor on
        // every path, including when an exception is caught.
        try (Cursor cursor = ProviderCallUtils.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                // Only the first row's intValue column is used; any further rows are ignored.
                mLargeFoldersResult = cursor.getInt(cursor.getColumnIndex("intValue"));
                Logger.info(TAG, String.format(Locale.ENGLISH, "getLargeFolderValue "
                                + "isObserverChange = %b, mLargeFoldersResult = %d",
                        isObserverChange, mLargeFoldersResult));
                if (isObserverChange && mLargeFoldersResult == -1) {
                    mHandler.sendEmptyMessage(MSG_LARGEFOLDER_UNREGISTER);
                } else if (!isObserverChange && mLargeFoldersResult != -1) {
                    mHandler.sendEmptyMessage(MSG_LARGEFOLDER_REGISTER);
                } else {
                    Logger.dbg(TAG, "getLargeFolderValue not to do any thing with this value");
                }
            } else if (!isObserverChange) {
                Logger.info(TAG, "getLargeFolderValue cursor has no data, need register observers.");
                mHandler.sendEmptyMessage(MSG_LARGEFOLDER_REGISTER);
            }
        } catch (IllegalStateException e) {
            // Only these three exception types are caught here, and for each one
            // mLargeFoldersResult keeps its previous value.
            Logger.err(TAG, "getLargeFolderValue IllegalStateException");
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "getLargeFolderValue IllegalArgumentException");
        } catch (SQLiteException e) {
            Logger.err(TAG, "getLargeFolderValue SQLiteException");
        }
    }

    /**
     * Follows the same register and unregister rules as getLargeFolderValue, but queries through
     * the active application's ContentResolver directly instead of ProviderCallUtils.
     */
    private void getServiceCardValue(boolean isObserverChange) {
        ContentResolver resolver = LauncherApplication.getActiveInstance().getContentResolver();
        Uri uri = Uri.parse(URI_SERVICE_CARD_STARTUPCONTROLLER);

        // The cursor is closed by try-with-resources; a null cursor falls to the no-data branch
        // below.
        try (Cursor cursor = resolver.query(uri, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                mServiceCardResult = cursor.getInt(cursor.getColumnIndex("intValue"));
                Logger.info(TAG, String.format(Locale.ENGLISH, "getServiceCardValue " +
                                "isObserverChange = %b, mServiceCardResult = %d",
                        isObserverChange, mServiceCardResult));
                if (isObserverChange && mServiceCardResult == -1) {
                    mHandler.sendEmptyMessage(MSG_SERVICECARD_UNREGISTER);
                } else if (!isObserverChange && mServiceCardResult != -1) {
                    mHandler.sendEmptyMessage(MSG_SERVICECARD_REGISTER);
                } else {
                    Logger.dbg(TAG, "getServiceCardValue not to do any thing with this value");
                }
            } else if (!isObserverChange) {
                Logger.info(TAG, "getServiceCardValue cursor has no data, need register observers.");
                // An empty or null result on the initial query still registers, so a row added
                // later triggers a re-read.
                mHandler.sendEmptyMessage(MSG_SERVICECARD_REGISTER);
            }
        } catch (IllegalStateException e) {
            Logger.err(TAG, "getServiceCardValue IllegalStateException");
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "getServiceCardValue IllegalArgumentException");
        } catch (SQLiteException e) {
            Logger.err(TAG, "getServiceCardValue SQLiteException");
        }
    }

    /**
     * Nothing happens at creation; observers are registered only after queryTriggerState has run.
     */
    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        // Pending messages are removed first, so a register queued before destroy cannot run after
        // the observers have been unregistered.
        mHandler.removeCallbacksAndMessages(null);
        unRegisterLargeFolderObservers();
        unRegisterServiceCardObservers();
    }

    /**
     * Is large folder is need trigger.
     *
     * @return is need trigger
     */
    public boolean isLargeFolderNeedTrigger() {
        // Only exactly 0 allows triggering; the initial 1 and the offline value -1 both return
        // false.
        if (mLargeFoldersResult != 0) {
            return false;
        }
        if (VersionUtil.isOversea()) {
            // service card and large folder is not available in oversea version
            return false;
        }
        if (!RoPropConstant.IS_CARD_FOLDER_ENABLE) {
            return false;
        }
        return true;
    }

    /**
     * Is service card is need trigger
     *
     * @return is need trigger
     */
    public boolean isServiceCardNeedTrigger() {
        if (mServiceCardResult != 0) {
            return false;
        }
        if (VersionUtil.isOversea()) {
            return false;
        }

        // The service card needs both form stacking and form combination support on the device.
        return RoPropConstant.isSupportFormStack() && RoPropConstant.isSupportFormCombination();
    }

    /**
     * Send DS trigger broadcast.
     *
     * @param isLargeFolder is large folder broadcast action
     * @param isTrigger     is trigger or offline broadcast
     */
    public void sendDsBroadcast(boolean isLargeFolder, boolean isTrigger) {
        // Example: isLargeFolder true and isTrigger false selects
        // ACTION_STOP_LARGEFOLDERS_SERVICE; isLargeFolder false and isTrigger true selects
        // ACTION_START_SERVICECARD_SERVICE.
        String eventName;

        if (isLargeFolder) {
            eventName = isTrigger ? ACTION_START_LARGEFOLDERS_SERVICE : ACTION_STOP_LARGEFOLDERS_SERVICE;
        } else {
            eventName = isTrigger ? ACTION_START_SERVICECARD_SERVICE : ACTION_STOP_SERVICECARD_SERVICE;
        }

        Context context = LauncherApplication.getActiveInstance().getApplicationContext();
        String packageName = context.getPackageName();

        // The receiver tells events apart by the eventName extra, and the sender extra carries
        // this launcher's package name.
        Intent intent = new Intent(ACTION_SYSTEM_EVENT_NOTIFY);
        intent.putExtra(EXTRA_NAME_EVENT_NAME, eventName);
        intent.putExtra(EXTRA_NAME_SENDER, packageName);
        Logger.info(TAG, String.format(Locale.ENGLISH, "sendDsBroadcast eventName is %s", eventName));
        context.sendBroadcast(intent, PERMISSION_DSENGINE);
    }

    /**
     * Notifies the service card or card folder trigger to DS depending on the long clicked view.
     *
     * @param view view of current menu source
     */
    public void needNotifyDsRecommendOnLongClick(View view) {
        // Widget host views always notify; ability form views notify only once the stack guide
        // dialog has been shown, and folder icons only once the card folder guide has been shown.
        // Other views notify nothing.
        if (view instanceof LauncherAppWidgetHostView) {
            AbilityFormUtil.notifyServiceCardTriggerToDs();
        } else if (view instanceof AbilityFormHostView && Settings.getIfFormCombStackGuideDialogHasShowed()) {
            AbilityFormUtil.notifyServiceCardTriggerToDs();
        } else if (view instanceof FolderIcon && Settings.getIfCardFolderGuideDialogHasShowed()) {
            // large folder
            FolderUtils.notifyCardFolderTriggerToDs();
        }
    }

    /**
     * Is large folder offline.
     *
     * @return true is offline
     */
    public boolean isLargeFolderOffline() {
        // Only -1 counts as offline; 0 and the initial 1 do not.
        return mLargeFoldersResult == -1;
    }

    /**
     * Is service card offline.
     *
     * @return true is offline
     */
    public boolean isServiceCardOffline() {
        return mServiceCardResult == -1;
    }
}
