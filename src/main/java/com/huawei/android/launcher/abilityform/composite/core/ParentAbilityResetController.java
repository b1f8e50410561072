/*
 * Resets a parent card: doBeforeRefresh decides from the card's tag whether it should be deleted,
 * and doDetailedRefresh then clears the host content view, reports exposure end, drops the cached
 * card data and either deletes the card or removes and redraws it. isNeedToDelete carries that
 * decision between the two steps, so doBeforeRefresh has to run first. Otherwise the false set in
 * the constructor means the card is always redrawn. Each completed doDetailedRefresh ends by
 * telling ParentAbilityRefreshManager to finish this command and take the next one for the same
 * form id.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 父卡片重置刷新控制类
 *
 */
public class ParentAbilityResetController extends ParentAbilityRefreshBaseController {
    private static final String TAG = "ParentAbilityResetController";

    /**
     * Set only by doBeforeRefresh and read by doDetailedRefresh; stays false if the host view's
     * tag is not a LauncherAbilityFormInfo.
     */
    private boolean isNeedToDelete;

    public ParentAbilityResetController(Context context, Command command) {
        super(context, command);
        isNeedToDelete = false;
    }

    @Override
    protected boolean isNeedRefreshView() {
        // Always true, so a reset always goes through the view refresh path.
        return true;
    }

    @Override
    protected void doBeforeRefresh() {
        Object object = mParentAbilityHostView.getTag();
        if (!(object instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "doBeforeRefresh invalid");
            return;
        }
        LauncherAbilityFormInfo parentAbilityFormInfo = (LauncherAbilityFormInfo) object;
        // 刷新前判断卡片是否需要删除
        isNeedToDelete = checkIsNeedToDeleteAfterRefresh(parentAbilityFormInfo);
    }

    /**
     * Returns true only for a composite card: a non-empty portfolio id together with scene type 1.
     * For example, portfolioId "p1" with sceneType 1 gives true, while the same id with sceneType
     * 0, or an empty id with sceneType 1, gives false.
     */
    private boolean checkIsNeedToDeleteAfterRefresh(LauncherAbilityFormInfo parentAbilityFormInfo) {
        long formId = parentAbilityFormInfo.getFormId();
        String portfolioId = parentAbilityFormInfo.getPortfolioId();
        int sceneType = parentAbilityFormInfo.getSceneType();
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "checkIsNeedToDeleteAfterRefresh -> formId=%d, portfolioId=%s, sceneType=%d",
                formId, portfolioId, sceneType));
        // 只有组合卡片才需要判断并处理无效问题
        if (TextUtils.isEmpty(portfolioId) || (sceneType != 1)) {
            return false;
        }

        // 如果是组合卡片，则需要删除
        return true;
    }

    @Override
    public void doDetailedRefresh() {
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher this returns before the view is cleared and before
        // finishCurrentCommandAndContinueConsume is called.
        if (launcher == null) {
            Logger.warn(TAG, "doDetailedRefresh: launcher is null");
            return;
        }

        // 清除卡片父容器的padding和子视图
        AbilityFormContentView launcherAbilityFormContentView = mParentAbilityHostView.getHostFormView();
        // Padding and old child views are removed first, so a redrawn card starts from an empty
        // container.
        launcherAbilityFormContentView.setPadding(0, 0, 0, 0);
        launcherAbilityFormContentView.removeAllViews();

        LauncherAbilityFormInfo parentInfo = mComposedInfo.getParentInfo();
        // 删除前先上报一次卡片曝光结束的事件
        EventDataRecorder.getInstance().recordExposeEndByFormInfo(parentInfo);
        // 删除缓存数据；需要删除则删除卡片，否则重新刷新卡片
        ParentAbilityRefreshManager.getInstance().deleteCacheCardData(mParentAbilityFormId);
        if (isNeedToDelete) {
            launcher.getAbilityFormHost().deleteDirtyAbilityFormView(parentInfo);
        } else {
            // The card is unregistered before refreshView rebuilds it into the same host view.
            launcher.getAbilityFormHost().onAbilityHostViewRemoved(parentInfo, false);
            launcher.getAbilityFormHost().refreshView(parentInfo, mParentAbilityHostView);
        }

        // Called on every path past the launcher check, which lets the next queued command for
        // this form id run.
        ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(mParentAbilityFormId,
                mCommand);
    }
}
