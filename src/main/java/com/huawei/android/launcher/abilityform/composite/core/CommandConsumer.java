/*
 * Takes the refresh commands held in RefreshDataCache and hands each one to a refresher controller
 * chosen by its command type. Both public entry points first check that the launcher exists, is
 * resumed or paused, and is not editing a form stack, showing a popup menu or dragging.
 * checkAndConsumeCommand then resets the retry count and runs mConsumerRunnable on the external
 * helper executor, or posts it 500 ms later when the UI thread is busy. The runnable reposts
 * itself while the UI stays busy, then pulls every available command from the cache and submits
 * each one to the shared thread pool. There consumeCommand builds a refresher through getRefresher
 * and calls refresh, while mConsumerRetry and mIsPolling are shared across all these runs.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.LooperExecutor;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * consumes the refresh commands cached in RefreshDataCache
 */
public class CommandConsumer {
    private static final String TAG = "CommandConsumer ";
    /**
     * Upper bound on mConsumerRetry: once the runnable sees this many counted runs since the last
     * reset, it stops without polling the cache.
     */
    private static final int MAX_SIZE = 8;
    private static final CommandConsumer INSTANCE = new CommandConsumer();
    /**
     * Changed only by compareAndSet, so only one run drains the cache at a time; a run that loses
     * just logs and returns.
     */
    private final AtomicBoolean mIsPolling = new AtomicBoolean(false); // 是否正在消费
    /**
     * Counts runs of mConsumerRunnable since checkAndConsumeCommand last set it to 0;
     * checkConsumerRunnable increments it.
     */
    private int mConsumerRetry = 0;

    /**
     * Private so that INSTANCE is the only object; callers reach it through getInstance.
     */
    private CommandConsumer() {
    }

    /**
     * consume cached refresh cmd, if launcher is available
     */
    public void consume() {
        if (!isAvailable()) {
            return;
        }
        checkAndConsumeCommand();
    }

    /**
     * consume cached refresh cmd after a launcher status change, if launcher is available
     */
    public void consumeCommandFromLauncher() {
        if (!isAvailable()) {
            return;
        }
        checkAndConsumeCommand();
    }

    /**
     * Returns true only when none of the checks below blocks consuming; each rejection logs a
     * warning and leaves the cached commands untouched for a later call.
     */
    private boolean isAvailable() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "isAvailable: launcher is null");
            return false;
        }

        // A launcher that is either resumed or paused passes; consuming is refused only when both
        // flags are false.
        if (!launcher.hasBeenResumed() && !launcher.isActivityOnPaused()) {
            Logger.warn(TAG, "isAvailable: launcher is not on resume status and pause status");
            return false;
        }

        if (launcher.isFormStackEditSheetOpen()) {
            Logger.warn(TAG, "isAvailable: launcher is editing formstack");
            return false;
        }

        if (PopupContainerWithArrow.isShowing(launcher)) {
            Logger.warn(TAG, "isAvailable: launcher is showing menu");
            return false;
        }

        DragController dragController = launcher.getDragController();
        // A missing drag controller counts as not dragging.
        boolean isDragging = Optional.ofNullable(dragController).map(DragController::isDragging).orElse(false);
        if (isDragging) {
            Logger.warn(TAG, "isAvailable: launcher is on dragging status");
            return false;
        }

        return true;
    }

    /*
     * posts itself again with a delay while the UI thread is busy, up to MAX_SIZE tries,
     * mIsPolling keeps the polling of the cache from running in several threads at once
     */
    private Runnable mConsumerRunnable = () -> {
        // Drops any delayed copy still queued on the helper handler, so a run started directly
        // does not leave another one pending.
        removeConsumerRunnable();
        Logger.info(TAG, "mConsumerRunnable: mConsumerRetry:" + mConsumerRetry);
        // Example: with the UI busy, runs 1 to 8 raise the count from 0 to 8 and each reposts
        // itself 500 ms later; the ninth run sees 8 and ends, so the waiting stops after about 4
        // seconds unless checkAndConsumeCommand resets the count.
        if (mConsumerRetry >= MAX_SIZE) {
            return;
        }
        if (!checkConsumerRunnable()) {
            return;
        }
        // Only the run that flips the flag from false to true drains the cache; the flag goes back
        // to false after the loop.
        if (mIsPolling.compareAndSet(false, true)) {
            Command avaiableCmd = RefreshDataCache.getInstance().getNextAvaiableCmd();
            Logger.info(TAG, String.format(Locale.ENGLISH, "avaiableCmd is null:%b", avaiableCmd == null));
            // Loops until the cache returns null; each command runs on the thread pool, so several
            // commands may refresh at once and this loop does not wait for them.
            while (avaiableCmd != null) {
                final Command command = avaiableCmd;
                Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> consumeCommand(command),
                        "CommandConsumer.mConsumerRunnable"));
                avaiableCmd = RefreshDataCache.getInstance().getNextAvaiableCmd();
            }
            mIsPolling.set(false);
        } else {
            Logger.warn(TAG, "consume is polling");
        }
    };

    /*
     * reset the retry count and consume, delayed if the UI thread is busy
     */
    public void checkAndConsumeCommand() {
        // Each new trigger starts a fresh budget of MAX_SIZE runs.
        mConsumerRetry = 0;
        if (!isDoConsumeCommandDelay()) {
            ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.execute(mConsumerRunnable);
        } else {
            Logger.info(TAG, "checkAndConsumeCommand: delay as ui thread busy");
            LooperExecutor executor = ExecutorsEx.EXTERNAL_HELPER_EXECUTOR;
            // Removing before posting keeps only one delayed run queued when triggers come in
            // quick succession.
            executor.getHandler().removeCallbacks(mConsumerRunnable);
            executor.getHandler().postDelayed(mConsumerRunnable, 500L);
        }
    }

    /**
     * remove pending refresh command runnable
     */
    private void removeConsumerRunnable() {
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.getHandler().removeCallbacks(mConsumerRunnable);
    }

    /**
     * check refresh command runnable
     *
     * @return true if should execute
     */
    private boolean checkConsumerRunnable() {
        // Counted before the busy check, so a run that goes on to drain the cache also uses one
        // retry.
        mConsumerRetry++;
        if (isDoConsumeCommandDelay()) {
            Logger.info(TAG, "mConsumerRunnable postDelayed: mConsumerRetry:" + mConsumerRetry);
            ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.getHandler().postDelayed(mConsumerRunnable, 500L);
            return false;
        }
        return true;
    }

    /**
     * execute consume delay
     *
     * @return need delay
     */
    private boolean isDoConsumeCommandDelay() {
        // Delay when the UI thread is busy, or when the overview is scrolling while the launcher
        // is in the OVERVIEW state; overview scrolling in any other state causes no delay.
        return LauncherAnimUtils.isUiThreadBusy()
                || (LauncherAnimUtils.isOverViewScrolling() && Launcher.getLauncher() != null && Launcher
                        .getLauncher().isInState(LauncherState.OVERVIEW));
    }

    /*
     * get controller of specific type and execute
     */
    private void consumeCommand(Command command) {
        // The launcher is fetched again on the pool thread; if it is null, the command is logged
        // and dropped.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "consumeCommand: launcher is null");
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "consumeCommand command=%s", command));

        // A null refresher means no controller is run for this command; getRefresher has already
        // logged why.
        ParentAbilityRefresher refresher = getRefresher(launcher, command);
        if (refresher == null) {
            Logger.warn(TAG, "consumeCommand: refresher is null");
            return;
        }

        refresher.refresh();
    }

    /**
     * Types 3 and 4 are chosen before the composed-ability data is read, so form stack commands
     * need no such data; every other type must carry it.
     */
    private ParentAbilityRefresher getRefresher(Launcher launcher, Command command) {

        // formstack refresh
        if (command.getType() == 3) {
            return new FormStackRefreshController(command);
        }

        // formstack batch refresh
        if (command.getType() == 4) {
            return new FormStackBatchRefreshController(command);
        }

        ComposedAbilitiesBaseInfo data = command.getData().getComposedAbilities();
        if (data == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getRefresher: command data is null, command type:%s",
                    command.getType()));
            return null;
        }

        // Any type other than 1 with neither child abilities nor child apps gets no refresher; it
        // is passed to finishCurrentCommandAndContinueConsume with its parent form id instead.
        // Type 1 goes on even with empty lists.
        if (command.getType() != 1 && CollectionUtil.isListEmpty(data.getChildAbilityList())
                && CollectionUtil.isListEmpty(data.getChildApps())) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getRefresher: command has no child data, command type:%s",
                    command.getType()));
            ParentAbilityRefreshManager.getInstance()
                    .finishCurrentCommandAndContinueConsume(data.getParentAbilityFormId(), command);
            return null;
        }

        Logger.info(TAG, "getRefresher: parentId is " + data.getParentAbilityFormId());

        if (command.getType() == 1) {
            return new ParentAbilityResetController(launcher, command);
        }

        // parent status change
        if (command.getType() == 2) {
            // The controller for type 2 comes from Utils, and its result goes straight back to
            // consumeCommand.
            return Utils.getParentStatusChangeController(launcher, command);
        }

        // Every other type that reaches this point gets the plain refresh controller.
        return new ParentAbilityRefreshController(launcher, command);
    }

    /**
     * The single shared instance, also used by CommandProducer after it stores a command.
     */
    public static CommandConsumer getInstance() {
        return INSTANCE;
    }
}
