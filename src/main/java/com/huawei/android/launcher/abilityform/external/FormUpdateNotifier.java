/*
 * Reports launcher database changes that may affect a xiaoyi suggestion form to a suggestion data
 * ability through provider calls, and asks that ability to refresh a flagged form. As a
 * DbChangeObserver, the pre-change callbacks compare the item with its stored row. When a xiaoyi
 * form is on the workspace or on an affected screen, they merge the operation, item type and
 * screen indices into one JSON string kept in the static sExtraBundle. The post-change callbacks
 * then queue a debounced worker-thread task that takes that bundle and sends it as
 * "notifyLauncherLayoutChanged", so a pre callback must record something before its post callback
 * can send. Separately, a form flagged by setXiaoyiFormUpdateFlag gets a "requestRecServices" call
 * once its view exists in the AbilityFormHost.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.decouple.dbmodelobserver.DbChangeObserver;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.gson.Gson;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Notification status auxiliary class, subscribing to DataBase Notification.
 */
public class FormUpdateNotifier implements DbChangeObserver {
    private static final String TAG = "FormUpdateNotifier";

    /**
     * Changes recorded since the last send, or null when nothing is pending. getExtraBundle
     * creates it lazily, addChangedScreenInfo fills it under the class lock, and the send task
     * takes and clears it. It is volatile so the unlocked null checks in the post callbacks see
     * the latest value.
     */
    private static volatile Bundle sExtraBundle;
    /**
     * The one delayed send now queued on the worker. Each post callback removes and replaces it,
     * so a burst of changes leads to a single send.
     */
    private static Runnable sNotificationRunnable;

    /**
     * wait for xiaoyi form update.
     *
     * @param itemInfo : info
     */
    public void waitRequestUpdateXiaoyiAbilityForm(ItemInfo itemInfo) {
        // isNeedRequestUpdate reads and clears the item's flag, so a second call for the same item
        // does nothing until setXiaoyiFormUpdateFlag arms it again. Any exception is logged and
        // swallowed.
        try {
            if (!isNeedRequestUpdate(itemInfo)) {
                return;
            }

            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.info(TAG, "waitToRequestUpdateXiaoyiAbilityForm, launcher is null");
                return;
            }

            // retry until the form view is available in the host
            doRequestUpdate(itemInfo, launcher.getAbilityFormHost(), 0);
        } catch (Exception e) {
            Logger.err(TAG, "waitToRequestUpdateXiaoyiAbilityForm has exception");
        }
    }

    /**
     * Polls the host's view map for the item. The first check runs on the caller's thread and each
     * retry runs on the worker thread 50 ms later. delayCounts 0 to 39 reschedule, and at 40 it
     * logs and stops, so it waits about 2 seconds for the view at most.
     */
    private void doRequestUpdate(ItemInfo itemInfo, AbilityFormHost abilityFormHost, int delayCounts) {
        if (abilityFormHost == null || abilityFormHost.getViews() == null) {
            Logger.info(TAG, "doRequestUpdate, abilityFormHost is wrong.");
            return;
        }

        // Once the view is present, the request is built at once with no further delay.
        if (abilityFormHost.getViews().get(itemInfo) != null) {
            requestUpdateXiaoyiAbilityForm(itemInfo);
        } else if (delayCounts < 40) {
            Logger.warn(TAG,
                String.format(Locale.ENGLISH, "doRequestUpdate, failed this time, delayCounts = %d", delayCounts));
            // The lambda needs an effectively final copy of the incremented counter.
            final int finalDelayCounts = delayCounts + 1;
            LauncherModel.runOnWorkerThreadWithDelay(() ->
                doRequestUpdate(itemInfo, abilityFormHost, finalDelayCounts), 50L);
        } else {
            Logger.err(TAG, String.format(Locale.ENGLISH, "doRequestUpdate, delayCounts = %d", delayCounts));
        }
    }

    /**
     * set ready to refresh xiaoyi form flag.
     *
     * @param itemInfo : info
     */
    public void setXiaoyiFormUpdateFlag(ItemInfo itemInfo) {
        // Only arms the flag. The request is sent later, when waitRequestUpdateXiaoyiAbilityForm
        // or the form-id callback variant reads and clears it.
        try {
            if (itemInfo == null) {
                Logger.info(TAG, "setXiaoyiFormUpdateFlag, itemInfo is null");
                return;
            }

            if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(itemInfo)) {
                return;
            }

            if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                return;
            }
            ((LauncherAbilityFormInfo) itemInfo).setIsNeedSendUpdateNotification(true);
        } catch (Exception e) {
            Logger.err(TAG, "setXiaoyiFormUpdateFlag has exception");
        }
    }

    /**
     * Requests a xiaoyi form update when formId matches realFormId.
     *
     * @param abilityFormHost abilityForm Host.
     * @param itemInfo itemInfo.
     * @param formId FormId.
     * @param realFormId realFormId.
     */
    public void requestUpdateXiaoyiAbilityForm(AbilityFormHost abilityFormHost, ItemInfo itemInfo,
                                               final long formId, final long realFormId) {
        Logger.info(TAG,
            String.format(Locale.ENGLISH, "requestUpdateXiaoyiAbilityForm realFormId = %d", realFormId));

        // With differing ids nothing happens and the flag stays set. With matching ids,
        // isNeedRequestUpdate clears the flag before the host null check is made.
        if (formId == realFormId) {
            try {
                if (isNeedRequestUpdate(itemInfo)) {
                    if (abilityFormHost == null) {
                        Logger.err(TAG, "requestUpdateXiaoyiAbilityForm, abilityFormHost is null");
                        return;
                    }
                    // The request is built on the host's update handler rather than on the
                    // caller's thread.
                    abilityFormHost.postEventToUpdateHandler(() -> this.requestUpdateXiaoyiAbilityForm(itemInfo));
                }
            } catch (Exception e) {
                Logger.err(TAG, "requestUpdateXiaoyiAbilityForm in form call back has exception");
            }
        }
    }

    /**
     * Builds the extras on the calling thread and makes the provider call on OFFLOAD_EXECUTOR. It
     * returns early for a null or non-form item, a missing launcher or workspace, or when the
     * temporary composed info says the card is being added to a stack.
     */
    private void requestUpdateXiaoyiAbilityForm(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.info(TAG, "requestUpdateXiaoyiAbilityForm, itemInfo is null");
            return;
        }

        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            Logger.err(TAG, "requestUpdateXiaoyiAbilityForm, param is not ability");
            return;
        }

        Logger.info(TAG,
            String.format(Locale.ENGLISH,
                "requestUpdateXiaoyiAbilityForm formId = %d", ((LauncherAbilityFormInfo) itemInfo).getFormId()));
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG, "requestUpdateXiaoyiAbilityForm, launcher is null");
            return;
        }

        GridPagedWorkspace dgWorkspace = launcher.getWorkspace();
        if (dgWorkspace == null) {
            Logger.info(TAG, "requestUpdateXiaoyiAbilityForm, launcher.getWorkspace() is null");
            return;
        }

        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        ComposedAbilitiesInfo composedAbilitiesInfo = launcherAbilityFormInfo.getTempComposedInfo();
        if (composedAbilitiesInfo != null && composedAbilitiesInfo.isAddCardToStack()) {
            Logger.warn(TAG, "requestUpdateXiaoyiAbilityForm isAddCardToStack");
            return;
        }

        // pageId carries the screen's position in the workspace, not its id.
        long screenIndex = dgWorkspace.getScreenIndexById(itemInfo.getScreenId());

        Bundle extras = new Bundle();
        extras.putLong("pageId", screenIndex);

        CellNumCalculator calculator = CellNumCalculator.getInstance(Launcher.getLauncher());
        extras.putString("businessId", "Launcher");
        extras.putLong("formId", ((LauncherAbilityFormInfo) itemInfo).getFormId());
        extras.putInt("launcherRow", calculator.getCellNumX());
        extras.putInt("launcherColumn", calculator.getCellNumY());
        // extras is captured by the task and not changed after this point.
        Executors.OFFLOAD_EXECUTOR.execute(
            new TaskWrapper(
                () -> {
                    try {
                        Logger.info(TAG,
                            String.format(Locale.ENGLISH,
                                "requestUpdateXiaoyiAbilityForm, requestRecServices start. bundle = %s", extras.toString()));
                        ProviderCallUtils.providerCall(launcher,
                            Uri.parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility"),
                            "requestRecServices", null, extras);
                        // The request time is recorded only when providerCall returns without
                        // throwing.
                        EventDataRecorder.getInstance().recordTimeOnRequest(
                            launcherAbilityFormInfo.getFormId(), System.currentTimeMillis());
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // Neither failure is rethrown: a missing provider and any other exception
                        // are only logged, and no retry follows.
                        Logger.err(TAG,
                                "requestUpdateXiaoyiAbilityForm, Provider does not exists");
                    } catch (Exception exception) {
                        Logger.err(TAG, "requestUpdateXiaoyiAbilityForm, Exception");
                    }
                }, "FormUpdateNotifier.requestUpdateXiaoyiAbilityForm"
            )
        );
    }

    /**
     * The bundle is taken and cleared before the provider call, and the runnable is cleared in
     * finally, whether or not the provider call succeeds. A failed notification is therefore not
     * retried.
     */
    private void sendChangedScreenInfoToXiaoyi() {
        // An early exit without the lock. The bundle that is actually sent is read under the lock
        // inside the task.
        if (sExtraBundle == null) {
            return;
        }

        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
            () -> {
                try {
                    Bundle bundle;
                    // Uses the same monitor as the static synchronized addChangedScreenInfo. A
                    // concurrent add therefore either lands in the bundle taken here or starts a
                    // fresh one, and cannot fall between the read and the clear.
                    synchronized (FormUpdateNotifier.class) {
                        bundle = sExtraBundle;
                        // take the pending changed screen info, so later changes start a new sExtraBundle.
                        clearExtraBundle();
                    }
                    // Another send task may have taken the bundle first.
                    if (bundle == null) {
                        return;
                    }
                    Logger.info(TAG,
                        String.format(Locale.ENGLISH, "sendChangedScreenInfoToXiaoyi, bundle = %s", bundle.toString()));

                    Uri uri = Uri.parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility");
                    ProviderCallUtils.providerCall(Launcher.getLauncher(),
                        uri, "notifyLauncherLayoutChanged", null, bundle);
                } catch (IllegalArgumentException e) {
                    Logger.err(TAG, "sendChangedScreenInfoToXiaoyi, Provider does not exists.");
                } catch (Exception e) {
                    Logger.err(TAG, "sendChangedScreenInfoToXiaoyi, something wrong happened.");
                } finally {
                    // Drops the shared reference, so the next post callback has no finished task
                    // to remove.
                    clearNotificationRunnable();
                }
            }, "FormUpdateNotifier.sendChangedScreenInfoToXiaoyi"));
    }

    /**
     * Notifies xiaoyi that the dual mode has been switched.
     */
    public static void sendDualSwitchCheckToXiaoYi() {
        // Runs synchronously on the caller's thread and does not touch sExtraBundle. Only the
        // opType is sent.
        Bundle bundle = new Bundle();
        bundle.putString("opType", "DUAL_CHANGE");
        try {
            Uri uri = Uri.parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility");
            ProviderCallUtils.providerCall(Launcher.getLauncher(),
                uri, "notifyLauncherLayoutChanged", null, bundle);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "sendDualSwitchCheckToXiaoYi, Provider does not exists.");
        } catch (Exception e) {
            Logger.err(TAG, "sendDualSwitchCheckToXiaoYi, something wrong happened.");
        }
    }

    private void clearNotificationRunnable() {
        if (sNotificationRunnable != null) {
            Logger.info(TAG, "clear notification sNotificationRunnable");
            sNotificationRunnable = null;
        }
    }

    private void clearExtraBundle() {
        if (sExtraBundle != null) {
            Logger.info(TAG, "clear notification sExtraBundle");
            sExtraBundle = null;
        }
    }

    /**
     * Called only from addChangedScreenInfo, so lazy creation happens under the class lock.
     */
    private static Bundle getExtraBundle() {
        if (sExtraBundle == null) {
            sExtraBundle = new Bundle();
        }
        return sExtraBundle;
    }

    /**
     * A read-and-clear check: it returns true at most once per time the flag is set. The cast
     * follows the isCeliaSuggestionAbilityFormInfo check.
     */
    private boolean isNeedRequestUpdate(ItemInfo itemInfo) {
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(itemInfo)) {
            return false;
        }

        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        if (abilityFormInfo.getIsNeedSendUpdateNotification()) {
            abilityFormInfo.setIsNeedSendUpdateNotification(false);
            Logger.info(TAG, "isNeedRequestUpdate, need to request update");
            return true;
        }

        return false;
    }

    @Override
    public void onPreAddItemInfo(final ItemInfo itemInfo) {
        // Records the item's own screen with operation "add", but only when some xiaoyi form is on
        // the workspace.
        try {
            if (itemInfo == null) {
                Logger.info(TAG, "onPreAddItemInfo, info is null.");
            }
            Logger.info(TAG, "onPreAddItemInfo");

            if (!isXiaoyiFormOnWorkspace()) {
                return;
            }

            addChangedScreenInfo(itemInfo, itemInfo.getScreenId(), "add");
        } catch (Exception e) {
            Logger.err(TAG, "onPreAddItemInfo, exception.");
        }
    }

    @Override
    public void onPostAddItemInfo(ItemInfo itemInfo) {
        try {
            if (itemInfo == null) {
                Logger.info(TAG, "onPostAddItemInfo, info is null.");
            }

            Logger.info(TAG, "onPostAddItemInfo");
            // Queues a send only if a pre callback left something in sExtraBundle.
            notifyXiaoyiScreenChanged(itemInfo);
        } catch (Exception e) {
            Logger.err(TAG, "onPostAddItemInfo, exception.");
        }
    }

    @Override
    public void onPreUpdateItemInfo(ItemInfo itemInfo) {
        try {
            // Skips the item when ability forms are disabled, the launcher or model is not ready,
            // or the item is null, has id -1, or has item type 4.
            if (!isReadyToHandleDbChangeObserver() || isItemInfoInvaild(itemInfo)) {
                return;
            }

            if (!isXiaoyiFormOnWorkspace()) {
                return;
            }

            // Reads the stored row before the update is written. Its container, screen, type and
            // cell give the "before" state for the comparison.
            ItemInfo oldInfo = getOldItemInfoFromDb(itemInfo.getId());
            if (oldInfo == null) {
                Logger.info(TAG, "onPreUpdateItemInfo, oldInfo is null");
                return;
            }

            // Example: an app moves from screen id 5 to screen id 7, and only screen 5 holds a
            // xiaoyi form. The new-screen test fails unless a near screen holds a form or the item
            // is itself a form. setChangedScreenOfOldItemInDesktop then adds the index of screen
            // 5.
            if (itemInfo.getContainer() == -100L) {
                if (isItemUpdateInSameScreen(itemInfo, oldInfo)) {
                    // item stays on the same desktop screen
                    return;
                }

                // record the new screen when a xiaoyi form is on it or next to it
                if (isXiaoyiFormOnTheScreen(itemInfo.getScreenId())
                    || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(itemInfo)
                    || isXiaoyiFormOnTheNearScreen(itemInfo) || isXiaoyiFormOnTheNearScreen(oldInfo)) {
                    addChangedScreenInfo(itemInfo, itemInfo.getScreenId(), "update");
                }
                setChangedScreenOfOldItemInDesktop(itemInfo, oldInfo);
            } else if (itemInfo.getContainer() == -101L) {
                // Long.MAX_VALUE is a sentinel. In addChangedScreenInfo it replaces every recorded
                // index instead of naming one screen.
                if (oldInfo.getContainer() != -101L && isXiaoyiFormOnWorkspace()) {
                    addChangedScreenInfo(itemInfo, Long.MAX_VALUE, "update");
                }
            } else if (itemInfo.getContainer() >= 1) {
                // item is in a folder
                long folderId = itemInfo.getContainer();

                // A move within the same folder to the same cell records nothing.
                if (isItemUpdateInOrientationChange(itemInfo, oldInfo, folderId)) {
                    return;
                }

                // The folder's own row supplies the screen the folder sits on.
                ItemInfo folderInfo = getOldItemInfoFromDb(folderId);
                if (folderInfo == null) {
                    return;
                }

                // record the screen of the folder the item moved into
                if (isXiaoyiFormOnTheScreen(folderInfo.getScreenId())) {
                    addChangedScreenInfo(itemInfo, folderInfo.getScreenId(), "update");
                }
                setChangedInfoOfOldItemInFolder(itemInfo, oldInfo);
            } else {
                Logger.info(TAG, "onPreUpdateItemInfo, other cases of info CONTAINER.");
            }
        } catch (Exception e) {
            Logger.err(TAG, "onPreUpdateItemInfo, exception.");
        }
    }

    /**
     * Checks the partner screen, used only in fold dual-screen display. Indices pair as (0,1),
     * (2,3) and so on: index 5 gives left 4 and right 5, so the partner is index 4, and index 4
     * gives partner 5. An index of -1 gives left 0 and right 1, matches neither, and returns
     * false. A lookup that returns -1 also returns false.
     */
    private boolean isXiaoyiFormOnTheNearScreen(ItemInfo itemInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null || !TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            return false;
        }
        GridPagedWorkspace dgWorkspace = launcher.getWorkspace();
        int currentScreen = dgWorkspace.getScreenIndexById(itemInfo.getScreenId());
        // the other screen of the dual-screen pair
        int leftScreen = currentScreen - currentScreen % 2;
        int rightScreen = leftScreen + 1;
        long nearScreenId = -1;
        if (currentScreen == rightScreen) {
            nearScreenId = dgWorkspace.getScreenIdByIndex(leftScreen);
        }
        if (currentScreen == leftScreen) {
            nearScreenId = dgWorkspace.getScreenIdByIndex(rightScreen);
        }
        if (nearScreenId == -1) {
            return false;
        }

        return isXiaoyiFormOnTheScreen(nearScreenId);
    }

    /**
     * True when the item stays in the same folder at the same cell.
     */
    private boolean isItemUpdateInOrientationChange(ItemInfo itemInfo, ItemInfo oldInfo, long folderId) {
        return folderId == oldInfo.getContainer()
            && itemInfo.getCellX() == oldInfo.getCellX()
            && itemInfo.getCellY() == oldInfo.getCellY();
    }

    /**
     * True when the old row had container -100 with the same screen id and item type as the new
     * one.
     */
    private boolean isItemUpdateInSameScreen(ItemInfo itemInfo, ItemInfo oldInfo) {
        return oldInfo.getContainer() == -100L
            && itemInfo.getScreenId() == oldInfo.getScreenId() && oldInfo.getItemType() == itemInfo.getItemType();
    }

    /**
     * Records where an item now in container -100 came from. In the first branch, oldInfo's screen
     * and type are recorded. An old container -100 with a different item type falls through to the
     * final log branch.
     */
    private void setChangedScreenOfOldItemInDesktop(ItemInfo itemInfo, ItemInfo oldInfo) {
        if (oldInfo.getContainer() == -100L
            && oldInfo.getItemType() == itemInfo.getItemType()) {
            // record the old desktop screen
            if (isXiaoyiFormOnTheScreen(oldInfo.getScreenId())) {
                addChangedScreenInfo(oldInfo, oldInfo.getScreenId(), "update");
            }
        } else if (oldInfo.getContainer() == -101L) {
            if (isXiaoyiFormOnWorkspace()) {
                // Sentinel: all screen indices are replaced by Long.MAX_VALUE.
                addChangedScreenInfo(itemInfo, Long.MAX_VALUE, "update");
            }
        } else if (oldInfo.getContainer() >= 1) {
            // item was in a folder before
            ItemInfo folderInfo = getOldItemInfoFromDb(oldInfo.getContainer());
            if (folderInfo == null) {
                return;
            }

            // Leaving a folder counts only when that folder's item type is 10 and the folder's
            // screen holds a xiaoyi form.
            if (folderInfo.getItemType() == 10
                && isXiaoyiFormOnTheScreen(folderInfo.getScreenId())) {
                addChangedScreenInfo(itemInfo, folderInfo.getScreenId(), "update");
            }
        } else {
            Logger.info(TAG, "setChangedScreenOfOldItemInDesktop, other cases of info in CONTAINER_DESKTOP.");
        }
    }

    /**
     * The counterpart for items now in a folder. Unlike the desktop variant, the old container
     * -100 case does not require the same item type, and it records the new itemInfo with the old
     * screen.
     */
    private void setChangedInfoOfOldItemInFolder(ItemInfo itemInfo, ItemInfo oldInfo) {
        if (oldInfo.getContainer() == -100L) {
            // item came from the desktop, record its old screen
            if (isXiaoyiFormOnTheScreen(oldInfo.getScreenId())) {
                addChangedScreenInfo(itemInfo, oldInfo.getScreenId(), "update");
            }
        } else if (oldInfo.getContainer() == -101L) {
            if (isXiaoyiFormOnWorkspace()) {
                addChangedScreenInfo(itemInfo, Long.MAX_VALUE, "update");
            }
        } else if (oldInfo.getContainer() >= 1) {
            // item was in a folder before
            ItemInfo folderInfo = getOldItemInfoFromDb(oldInfo.getContainer());
            if (folderInfo == null) {
                return;
            }

            // Same rule as the desktop variant: it counts only for a folder of item type 10 whose
            // screen holds a xiaoyi form.
            if (folderInfo.getItemType() == 10
                && isXiaoyiFormOnTheScreen(folderInfo.getScreenId())) {
                addChangedScreenInfo(itemInfo, folderInfo.getScreenId(), "update");
            }
        } else {
            Logger.info(TAG, "setChangedInfoOfOldItemInFolder, other cases of info in Folder.");
        }
    }

    @Override
    public void onPostUpdateItemInfo(ItemInfo itemInfo) {
        try {
            // Uses the same readiness and validity guard as onPreUpdateItemInfo.
            if (!isReadyToHandleDbChangeObserver() || isItemInfoInvaild(itemInfo)) {
                return;
            }
            notifyXiaoyiScreenChanged(itemInfo);
        } catch (Exception e) {
            Logger.err(TAG, "onPostUpdateItemInfo, exception.");
        }
    }

    @Override
    public void onPreDeleteItemInfo(ItemInfo itemInfo) {
        try {
            if (itemInfo == null) {
                Logger.info(TAG, "onPreDeleteItemInfo, info is null.");
            }
            Logger.info(TAG, "onPreDeleteItemInfo");
            // Records the item's stored screen with operation "delete", but only when a xiaoyi
            // form is on the workspace.
            if (!isXiaoyiFormOnWorkspace()) {
                return;
            }
            addChangedScreenInfo(itemInfo, itemInfo.getScreenId(), "delete");
        } catch (Exception e) {
            Logger.err(TAG, "onPreDeleteItemInfo, exception.");
        }
    }

    @Override
    public void onPostDeleteItemInfo(ItemInfo itemInfo) {
        try {
            if (itemInfo == null) {
                Logger.info(TAG, "onPostDeleteItemInfo, info is null.");
            }

            Logger.info(TAG, "onPostDeleteItemInfo");
            notifyXiaoyiScreenChanged(itemInfo);
        } catch (Exception e) {
            Logger.err(TAG, "onPostDeleteItemInfo, exception.");
        }
    }

    /**
     * Debounces the send. Example: three updates arriving within 100 ms each cancel the previous
     * task, so one merged bundle is sent about 100 ms after the last. With nothing pending, no
     * task is queued.
     */
    private void notifyXiaoyiScreenChanged(ItemInfo itemInfo) {
        if (sExtraBundle == null) {
            return;
        }

        if (sNotificationRunnable != null) {
            LauncherModel.getWorker().removeCallbacks(sNotificationRunnable);
        }
        sNotificationRunnable = () -> sendChangedScreenInfoToXiaoyi();
        int delayTime;
        // Uses 500 ms instead of 100 ms while the launcher is animating and the item's container
        // type is -106.
        if (isFormCombinationAnimating(itemInfo)) {
            Logger.warn(TAG, "formCombination is update and animating, set long delay time to refresh xiaoyi");
            delayTime = 500;
        } else {
            delayTime = 100;
        }
        LauncherModel.runOnWorkerThreadWithDelay(sNotificationRunnable, delayTime);
    }

    private boolean isFormCombinationAnimating(ItemInfo itemInfo) {
        return itemInfo != null
            && Launcher.getLauncher() != null
            && itemInfo.getContainerType() == -106
            && Launcher.getLauncher().getIsAnimating();
    }

    /**
     * The bundle holds one JSON string under "changedScreenInfoKey". Each call parses it, merges
     * in the change and writes it back. Operation and item type are overwritten by the latest
     * call, while screen indices build up as a set. Example: indices 2 then 3 give {2,3}. A
     * Long.MAX_VALUE call then gives {MAX}, and a later index-4 call leaves {MAX}.
     */
    private synchronized static void addChangedScreenInfo(
        ItemInfo info, final long screenId, String operationType) {
        sExtraBundle = getExtraBundle();
        String changedScreenInfoJson =
            sExtraBundle.getString("changedScreenInfoKey", new Gson().toJson(new ScreenChangedInfo()));
        ScreenChangedInfo changedScreenInfo =
            new Gson().fromJson(changedScreenInfoJson, ScreenChangedInfo.class);
        changedScreenInfo.setOperationType(operationType);
        changedScreenInfo.setItemType(info.getItemType());
        Set<Long> indices = changedScreenInfo.getScreenIndices();

        if (screenId == Long.MAX_VALUE) {
            indices.clear();
            indices.add(Long.MAX_VALUE);
        }

        // screenIndex stays -1 while the sentinel is present, and for a form that -1 is stored as
        // its xiaoyi screen index.
        long screenIndex = -1;
        if (!indices.contains(Long.MAX_VALUE)) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.info(TAG, "addChangedScreenInfo, launcher is null");
                // Returns without writing back, so the bundle may exist while this change is not
                // recorded in it.
                return;
            }
            screenIndex = launcher.getWorkspace().getScreenIndexById(screenId);
            indices.add(screenIndex);
        }

        // Form-specific fields are filled only when the item is a xiaoyi suggestion form.
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
            changedScreenInfo.setXiaoyiCard(true);
            LauncherAbilityFormInfo xyInfo = ((LauncherAbilityFormInfo) info);
            changedScreenInfo.setXiaoyiFormId(xyInfo.getFormId());
            changedScreenInfo.setSceneType(xyInfo.getSceneType());
            changedScreenInfo.setPortfolioId(xyInfo.getPortfolioId());
            boolean isFormInStack = AbilityFormUtil.isInAbilityStackGroup(xyInfo);
            changedScreenInfo.setIsInFormStack(isFormInStack);
            changedScreenInfo.setXiaoyiScreenIndex(screenIndex);
            // Optional.map yields empty when a getter returns null, so a missing composed info or
            // scene info falls back to a new empty input info rather than null.
            RefreshComposedPortfolioInputInfo sceneInfo = Optional.of(xyInfo)
                .map(LauncherAbilityFormInfo::getComposedInfo)
                .map(ComposedAbilitiesInfo::getSceneInfo)
                .orElse(new RefreshComposedPortfolioInputInfo());
            changedScreenInfo.setCoexistingSceneCardIds(
                ParentAbilityRefreshManager.getInstance().getCoexistingSceneCardIds(xyInfo.getFormId()));
            changedScreenInfo.setPortfolioName(sceneInfo.getName());
        }
        // Marks the change as coming from a cloned app shortcut.
        if (info instanceof ShortcutInfo && ((ShortcutInfo) info).isCloneApp) {
            changedScreenInfo.setClonedApp(true);
        }

        String screenInfoJson = new Gson().toJson(changedScreenInfo);
        sExtraBundle.putString("changedScreenInfoKey", screenInfoJson);
    }

    /**
     * Looks up the row by _id and builds a partial ItemInfo holding only container, screen,
     * itemType, cellX and cellY; the id is not set. It returns null when there is no context,
     * resolver or row, or when the query throws. Only the first row is read.
     */
    private ItemInfo getOldItemInfoFromDb(long oldItemId) {
        String[] selectArgs = new String[] {String.valueOf(oldItemId)};
        ItemInfo itemInfo = null;
        Context context = Launcher.getLauncher();
        if (context == null) {
            Logger.info(TAG, "getOldItemInfoFromDb context is null");
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            Logger.info(TAG, "getOldItemInfoFromDb cr is null");
            return null;
        }

        try (Cursor cursor = cr.query(ModelWriter.getContentUri(), null,
            "_id=?", selectArgs, null)) {
            if (null != cursor && cursor.moveToNext()) {
                itemInfo = new ItemInfo();
                itemInfo.setContainer(cursor.getLong(cursor.getColumnIndex("container")));
                itemInfo.setScreenId(cursor.getLong(cursor.getColumnIndex("screen")));
                itemInfo.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
                itemInfo.setCellX(cursor.getInt(cursor.getColumnIndex("cellX")));
                itemInfo.setCellY(cursor.getInt(cursor.getColumnIndex("cellY")));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err(TAG, "getOldItemInfoFromDb, IllegalArgumentException or SecurityException");
        } catch (Exception e) {
            Logger.err(TAG, "getOldItemInfoFromDb, Exception");
        }
        return itemInfo;
    }

    // Check if there's any valid Xiaoyi App/Card on the workspace
    private boolean isXiaoyiFormOnWorkspace() {
        return isXiaoyiScreened("itemType=?",
                new String[] {String.valueOf(9)});
    }

    // Check if there's any valid Xiaoyi Suggestion App/Card on the specified screen
    private boolean isXiaoyiFormOnTheScreen(long screenId) {
        // The match uses the screen id column, not the workspace index.
        return isXiaoyiScreened(
                "itemType=? and screen=?",
                new String[] {String.valueOf(9),
                        String.valueOf(screenId)});
    }

    /**
     * Scans the matching rows and returns true at the first one whose intent names the suggestion
     * package and the recommender form name. Empty intents are skipped. An intent that fails to
     * parse throws into the generic catch, which ends the whole scan with false rather than
     * skipping that row.
     */
    private boolean isXiaoyiScreened(String whereSQL, String[] selectArgs) {
        Context context = Launcher.getLauncher();
        if (context == null) {
            Logger.info(TAG, "isXiaoyiScreened context is null");
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            Logger.info(TAG, "isXiaoyiScreened cr is null");
            return false;
        }

        try (Cursor cursor = cr.query(ModelWriter.getContentUri(), null, whereSQL, selectArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String intentStr =
                    cursor.getString(cursor.getColumnIndex("intent"));
                if (TextUtils.isEmpty(intentStr)) {
                    continue;
                }

                Intent intent = Intent.parseUri(intentStr, 0);
                if (intent == null) {
                    continue;
                }

                String formNameFromIntent = intent.getStringExtra("ohos.extra.param.key.form_name");
                String packageName = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
                if ("com.huawei.ohos.suggestion".equals(packageName)
                    && "Xiaoyi Recommender".equals(formNameFromIntent)) {
                    return true;
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err(TAG, "isXiaoyiSelected IllegalArgumentException or SecurityException");
        } catch (Exception e) {
            Logger.err(TAG, "isXiaoyiSelected Exception");
        }

        return false;
    }

    /**
     * All three must hold: ability forms enabled, a launcher present, and the model reporting
     * ability ready.
     */
    private boolean isReadyToHandleDbChangeObserver() {
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        if (!launcher.getModel().isAbilityReady()) {
            return false;
        }

        return true;
    }

    /**
     * Treats an item as invalid when it is null, has id -1, or has item type 4.
     */
    private boolean isItemInfoInvaild(ItemInfo info) {
        return info == null
            || info.getId() == -1L
            || info.getItemType() == 4;
    }
}
