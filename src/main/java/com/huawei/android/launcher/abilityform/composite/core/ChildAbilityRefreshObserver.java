/*
 * Waits until every child ability of one composed form has reported a refresh, then redraws the
 * parent form on the UI thread. It listens on each child host view and unregisters from each view
 * on that view's first report. The grid layout must be set before reports arrive, or they are
 * dropped. Once all children have reported, a pending launcher status change command that shows a
 * change replaces the redraw; otherwise the parent view is refreshed with the scene views, grid
 * and animation set here. After either path completes, the recorded statuses are cleared.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.app.Activity;
import android.content.Context;
import android.widget.GridLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.animation.CompositeFormRefreshAnimation;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * observe child ability refresh result to change layout
 *
 */
public class ChildAbilityRefreshObserver implements AbilityFormHostView.RefreshListener {
    private static final String TAG = "ChildAbilityRefreshObserver ";

    /**
     * Maps each child form info to whether its refresh succeeded. Only the presence of a key is
     * checked for completeness, so failed refreshes also count as finished.
     */
    private Map<LauncherAbilityFormInfo, Boolean> mRefreshStatus = new ConcurrentHashMap<>(32);

    private ComposedAbilitiesInfo mComposedInfo;

    private Context mContext;

    private GridLayout mGridLayout;

    private AbilityFormSceneViews mSceneViews;

    private CompositeFormRefreshAnimation mCompositeFormRefreshAnimation;

    private Command mCommand;

    /**
     * construct
     *
     * @param context context
     * @param command command
     */
    public ChildAbilityRefreshObserver(Context context, Command command) {
        mCommand = command;
        // The composed info is read from the command once, here.
        mComposedInfo = mCommand.getData();
        mContext = context;
    }

    @Override
    public void onAbilityRefreshed(AbilityFormHostView hostView, boolean isSuccess, boolean isForPreview) {
        if (mComposedInfo == null || mGridLayout == null || mContext == null) {
            Logger.err(TAG, "onAbilityRefreshed: mComposedInfo or mGridLayout or mContext is null");
            return;
        }

        if (hostView == null) {
            Logger.err(TAG, "onAbilityRefreshed: hostView is null");
            return;
        }

        if (!(hostView.getTag() instanceof LauncherAbilityFormInfo)) {
            Logger.err(TAG, "onAbilityRefreshed: hostView.getTag type is not correct");
            return;
        }

        // Removed before recording, so this observer receives no further reports from that host
        // view.
        hostView.removeRefreshListener(this);
        final LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) hostView.getTag();
        Logger.warn(TAG, String.format(Locale.ENGLISH, "child ability finish refreshed %s, success=%b,"
                + " isPreview=%b", info.toString(), isSuccess, isForPreview));
        // Every report before the last missing child returns here without touching the UI.
        if (!isAllChildAbilityFinishRefresh(info, isSuccess)) {
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "all child ability finish refresh"));
        Activity activity = Launcher.getLauncher();
        if (activity == null) {
            Logger.err(TAG, "onAbilityRefreshed, launcher is null");
            return;
        }

        // The redraw is posted to the UI thread while this method continues on the caller's
        // thread. If the redraw throws, the current command is finished through the manager so the
        // queue keeps moving.
        activity.runOnUiThread(() -> {
            try {
                refreshParentAbility();
            } catch (Exception e) {
                Logger.err(TAG, "refreshParentAbility: occured exception", e);
                executeNextCommand();
            }
        });

        // Preview refreshes skip updating the child card info held by the manager.
        if (!isForPreview) {
            ParentAbilityRefreshManager.getInstance().updateChildCardFormInfo(mComposedInfo);
        }
    }

    /**
     * Locked so that concurrent reports see a consistent map. Example: with children A and B, A's
     * report stores A, finds B missing and returns false; B's report then finds both and returns
     * true. A repeated report from the same child only overwrites its own entry, and an empty
     * child list returns true at once.
     */
    private boolean isAllChildAbilityFinishRefresh(LauncherAbilityFormInfo info, boolean isSuccess) {
        synchronized (this) {
            // the whole layout is refreshed only after every child in the list has reported its refresh
            mRefreshStatus.put(info, isSuccess);
            for (LauncherAbilityFormInfo child : mComposedInfo.getChildAbilityList()) {
                if (mRefreshStatus.get(child) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private void refreshParentAbility() {
        // A pending launcher status change command for this parent takes priority. When it shows a
        // changed status, the current refresh is discarded and the status change runs instead of
        // the redraw.
        Command launcherStatusChangeCmd = RefreshDataCache.getInstance()
            .peakLauncherStatusChangeRefreshCmd(mComposedInfo.getParentAbilityFormId());
        if (launcherStatusChangeCmd != null && Utils.isLauncherStatusChanged(launcherStatusChangeCmd)) {
            executeLauncherStatusChangeCmd();
            return;
        }

        RefreshParentAbilityFormViewUtils.refreshParentAbilityView(mSceneViews, mGridLayout,
            mCompositeFormRefreshAnimation, mCommand);
        // Statuses are cleared only after a normal redraw; the exception path clears them through
        // executeNextCommand.
        releaseResource();
    }

    private void executeNextCommand() {
        // With no composed info, the command is not finished and nothing is cleared.
        if (mComposedInfo != null) {
            ParentAbilityRefreshManager.getInstance()
                .finishCurrentCommandAndContinueConsume(mComposedInfo.getParentAbilityFormId(), mCommand);
            releaseResource();
        }
    }

    private synchronized void releaseResource() {
        mRefreshStatus.clear();
    }

    private void executeLauncherStatusChangeCmd() {
        Logger.warn(TAG,
            "exist launcher status change command to execute, then discard current refresh command");
        // The current command is marked finished first, and then a new type 2 command carrying the
        // same composed info is registered as executing for this parent.
        RefreshDataCache.getInstance().setCommandExecuteFinish(mComposedInfo.getParentAbilityFormId(), mCommand);

        Command statusChangeCmd = new Command();
        // command type 2: launcher status change
        statusChangeCmd.setType(2);
        statusChangeCmd.setData(mComposedInfo);
        RefreshDataCache.getInstance().setCommandExecuting(mComposedInfo.getParentAbilityFormId(), statusChangeCmd);
        ParentAbilityRefreshBaseController launcherStatusChangeController = Utils
            .getParentStatusChangeController(mContext, statusChangeCmd);
        // Statuses are cleared only when a controller is returned and its refresh has been
        // started.
        if (launcherStatusChangeController != null) {
            launcherStatusChangeController.refresh();
            releaseResource();
        }
    }

    public void setGridLayout(GridLayout gridLayout) {
        mGridLayout = gridLayout;
    }

    public void setRefreshAnimation(CompositeFormRefreshAnimation animation) {
        mCompositeFormRefreshAnimation = animation;
    }

    public void setSceneViews(AbilityFormSceneViews sceneViews) {
        mSceneViews = sceneViews;
    }

}
