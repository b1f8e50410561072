/*
 * Applies the composed-abilities info carried by a queued command to a parent ability card on the
 * launcher. refresh() first asks the subclass through isNeedRefreshView() whether anything
 * changed. If not, it may snap the card's stack to its page and hands the command back to
 * ParentAbilityRefreshManager. Otherwise it builds ad shortcut icons and swaps the new info onto
 * the card's LauncherAbilityFormInfo tag, keeping the old info in mOldComposedInfo, then schedules
 * a ParentAbilityRefreshTask. That task reaches doUiRefresh(), which runs the subclass's
 * doDetailedRefresh() and then releases old children that have no matching form in the new info.
 * The failure paths shown call finishCurrentCommandAndContinueConsume so the command queue keeps
 * moving.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.AdIconCache;
import com.huawei.android.launcher.abilityform.composite.core.animation.refreshtask.ParentAbilityRefreshTask;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * control for parent ability refreshing
 */
public abstract class ParentAbilityRefreshBaseController implements ParentAbilityRefresher {
    private static final String TAG = "ParentAbilityRefreshBaseController ";

    protected Context mContext;

    /**
     * Queued command whose data is the new composed info; it is passed back to the manager
     * whenever this controller finishes early or fails.
     */
    protected Command mCommand;

    /**
     * Copied from the command's data and used both to find the host view and to key every manager
     * call.
     */
    protected long mParentAbilityFormId;

    /**
     * ComposedInfo used to refresh the UI.
     * The object is not null.
     */
    protected ComposedAbilitiesInfo mComposedInfo;

    /**
     * Null when no view with this form id was found; isRefreshSuccess then fails and refresh()
     * finishes the command.
     */
    protected AbilityFormHostView mParentAbilityHostView;

    /**
     * The info the card held before the swap; set in isRefreshSuccess, read and cleared by
     * releaseOldResource after the UI refresh.
     */
    private ComposedAbilitiesInfo mOldComposedInfo;

    /**
     * The command and its data must be non-null, because the form id is read from the data right
     * away. The host view is looked up once here, so a view created later is not seen by this
     * controller.
     */
    public ParentAbilityRefreshBaseController(Context context, Command commandNode) {
        mContext = context;
        mCommand = commandNode;
        mComposedInfo = commandNode.getData();
        mParentAbilityFormId = mComposedInfo.getParentAbilityFormId();
        mParentAbilityHostView = AbilityFormUtil.findParentAbilityView(mParentAbilityFormId);
    }

    /**
     * A false result from isRefreshSuccess means nothing was scheduled, so the command is finished
     * here. A true result means it was either finished already or left to the scheduled task.
     */
    @Override
    public void refresh() {
        if (isRefreshSuccess()) {
            return;
        }
        ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(mParentAbilityFormId, mCommand);
    }

    /**
     * Returns true in two cases: nothing needs refreshing, and the command has already been
     * finished, or a refresh task has been scheduled. Returns false when the launcher, the host
     * view or its LauncherAbilityFormInfo tag is missing.
     */
    private boolean isRefreshSuccess() {
        if (!isNeedRefreshView()) {
            Logger.info(TAG, " compose ability info not change, do not refresh:" + mParentAbilityFormId);
            checkNeedToSwitch();
            ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(
                mParentAbilityFormId, mCommand);
            return true;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "isRefreshSucess: launcher is null");
            return false;
        }

        if (mParentAbilityHostView == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "fail to find parent ability view %d", mParentAbilityFormId));
            return false;
        }
        Object object = mParentAbilityHostView.getTag();
        if (!(object instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "isRefreshSucess: fail to find parent ability form info");
            return false;
        }
        // Icons are built before the swap so they are cached by the time the detailed refresh
        // draws the children.
        initAdIcon();
        LauncherAbilityFormInfo launcherInfo = (LauncherAbilityFormInfo) object;
        // The subclass hook runs while the tag still holds the old composed info.
        doBeforeRefresh();

        // save old child compose form info
        mOldComposedInfo = launcherInfo.getComposedInfo();
        mComposedInfo.setParentInfo(launcherInfo);
        launcherInfo.setComposedInfo(mComposedInfo);
        updateCardState(launcherInfo);

        // Stamped right before scheduling, so the time marks when the UI work was queued.
        mCommand.setExecuteTime(System.currentTimeMillis());
        // The immediate path goes through runOnUiThread; the other path hands the task to
        // runUiTask together with the host view.
        if (mCommand.isRefreshImmediately()) {
            // refresh UI in the ui thread, but not post
            launcher.runOnUiThread(new ParentAbilityRefreshTask(this));
        } else {
            launcher.runUiTask(mParentAbilityHostView, new ParentAbilityRefreshTask(this));
        }
        return true;
    }

    /**
     * Runs only on the no-change path. It moves the card's stack to this card's page when the new
     * info asks for a switch.
     */
    private void checkNeedToSwitch() {
        if (mComposedInfo == null || !mComposedInfo.isNeedToSwitch()) {
            Logger.warn(TAG, "checkNeedToSwitch no need to switch");
            return;
        }

        if (mParentAbilityHostView == null) {
            Logger.warn(TAG, "checkNeedToSwitch mParentAbilityHostView is null");
            return;
        }
        Object tag = mParentAbilityHostView.getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "checkNeedToSwitch LauncherAbilityFormInfo is invalid");
            return;
        }

        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        // If any link in the chain is missing (no host view, no stack group, no stack view),
        // nothing happens and nothing is logged. The snap is posted to the stack view's queue, so
        // it runs after the current message instead of inside the refresh call.
        Optional.of(info)
                .map(LauncherAbilityFormInfo::getAbilityFormHostView)
                .flatMap(AbilityFormHostView::getAbilityFormStackGroup)
                .map(AbilityFormStackGroup::getFormStackView)
                .ifPresent(stackView -> {
                    stackView.post(() -> {
                        Logger.info(TAG, "checkNeedToSwitch findAndSnapToPage " + info.getFormId());
                        stackView.findAndSnapToPage(info, true);
                    });
                });
    }

    /**
     * Sets scene type 1 when the card was added to a stack, and copies the portfolio id and name
     * from the new info.
     */
    private void updateCardState(LauncherAbilityFormInfo launcherInfo) {
        if (mComposedInfo.isAddCardToStack()) {
            launcherInfo.setSceneType(1);
        }

        // TextUtils.equals treats two nulls as equal. Example: ids "a" and "a" but names "x" and
        // "y" still overwrite both fields.
        if (!TextUtils.equals(launcherInfo.getPortfolioId(), mComposedInfo.getPortfolioId()) ||
                !TextUtils.equals(launcherInfo.getPortfolioName(), mComposedInfo.getPortfolioName())) {
            launcherInfo.setPortfolioId(mComposedInfo.getPortfolioId());
            launcherInfo.setPortfolioName(mComposedInfo.getPortfolioName());

            // -100: item placed directly on the desktop
            if (launcherInfo.getContainerType() == -100) {
                ModelWriter.updateItemInDatabase(Launcher.getLauncher(), launcherInfo);
            }
        }
    }

    /**
     * do detailed refresh task in the parallel task or the UI task
     */
    public void doUiRefresh() {
        // A card removed while its refresh waited (its host view has left the window) is not bound again.
        if (mParentAbilityHostView != null && !mParentAbilityHostView.isAttachedToWindow()) {
            // Finishing here keeps the queue moving; the new info stays on the tag, but nothing is
            // drawn and the old children are not released.
            ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(mParentAbilityFormId,
                    mCommand);
            return;
        }
        // If doDetailedRefresh or releaseOldResource throws, the command is finished so the queue
        // does not stall. releaseOldResource may then be skipped, leaving mOldComposedInfo set.
        try {
            Logger.info(TAG, String.format(Locale.ENGLISH, "refreshId %s", mParentAbilityFormId));
            PerfTestUtils.beginTraceForBeta("xiaoyi doDetailedRefresh");

            if (mParentAbilityHostView != null) {
                mParentAbilityHostView.updateCeliaTitleIfNeed();
            }
            doDetailedRefresh();
            releaseOldResource();
            PerfTestUtils.endTraceForBeta();
            Logger.info(TAG, "xiaoyi refresh end");
        } catch (Exception exception) {
            Logger.err(TAG, "refresh: occured exception", exception);
            ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(
                mParentAbilityFormId, mCommand);
        }
    }

    /**
     * Clears the temporary composed info on the old info's parent, frees the old children and
     * drops the reference. With a null old info, releaseChildAbilitiesResource only logs an error.
     */
    private void releaseOldResource() {
        Optional.ofNullable(mOldComposedInfo)
            .map(ComposedAbilitiesInfo::getParentInfo)
            .ifPresent(info -> info.setTempComposedInfo(null));

        releaseChildAbilitiesResource(mOldComposedInfo);
        mOldComposedInfo = null;
    }

    /**
     * generate ad shortcut icon
     */
    private void initAdIcon() {
        // Covers the main child list and, when present, the portrait and fold/landscape variants.
        // Entries already cached are skipped in generatedAdShortcutIcon.
        if (mComposedInfo == null) {
            return;
        }

        long start = System.currentTimeMillis();
        generatedAdShortcutIcon(mComposedInfo.getChildApps());

        if (mComposedInfo.getPortraitInfo() != null) {
            generatedAdShortcutIcon(mComposedInfo.getPortraitInfo().getChildApps());
        }

        if (mComposedInfo.getFoldOrLandScapeInfo() != null) {
            generatedAdShortcutIcon(mComposedInfo.getFoldOrLandScapeInfo().getChildApps());
        }
        Logger.info(TAG, "initAdIcon cost " + (System.currentTimeMillis() - start));
    }

    /**
     * Builds one cached shortcut bitmap per child that has both a deeplink and an icon url.
     * Children without either are skipped.
     */
    private void generatedAdShortcutIcon(List<RecommendAppInfo> childApps) {
        if (CollectionUtil.isListEmpty(childApps)) {
            return;
        }

        for (RecommendAppInfo recommendAppInfo : childApps) {
            if (recommendAppInfo == null || TextUtils.isEmpty(recommendAppInfo.getDeeplink()) ||
                    TextUtils.isEmpty(recommendAppInfo.getIconUrl())) {
                continue;
            }

            String url = recommendAppInfo.getIconUrl();
            // The key is a plain concatenation. Example: package "p", url "u", icon type 2 gives
            // "pu2", so the same url under another package or type is cached separately.
            String key = recommendAppInfo.getPackageName() + url + recommendAppInfo.getIconType();
            // A legal bitmap already cached under this key means the work was done by an earlier
            // refresh.
            if (GraphicUtil.isBitmapLegal(AdIconCache.getInstance().getAdShortcutIcon(key))) {
                continue;
            }

            Bitmap iconLarge = DrawableUtil.getOptimizationIcon(AdIconCache.getInstance().getAdIcon(url), mContext);
            // Children whose downloaded ad icon is missing or illegal get no shortcut icon and are
            // retried on the next refresh.
            if (!GraphicUtil.isBitmapLegal(iconLarge)) {
                continue;
            }
            int iconSize = iconLarge.getHeight();

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(recommendAppInfo.getPackageName());
            Bitmap logoMini = IconCache.getInstace().getXiaoYiIcon(recommendAppInfo);

            // The badge call gets the bitmap's own height as its size. The bitmap stored
            // afterwards is iconLarge whether or not the badge step ran.
            if (recommendAppInfo.needShowBadge()) {
                LauncherIcons.badgeWithAdBitmap(iconLarge, logoMini, mContext, iconSize);
            }

            AdIconCache.getInstance().putAdShortcutIcon(key, iconLarge);
        }
    }

    /**
     * Frees every old child that has no matching form in the current info. Children that match are
     * kept because the new layout still uses them.
     */
    protected void releaseChildAbilitiesResource(ComposedAbilitiesInfo oldComposeInfo) {
        /*
         * newComposeInfo is different from oldComposeInfo,
         * so oldComposeInfo is not null and not equal to newComposeInfo
         */
        if (oldComposeInfo == null || oldComposeInfo == mComposedInfo) {
            Logger.err(TAG, "releaseChildAbilitiesResource input invalid");
            return;
        }

        /*
         * Release the old child abilities except the redundant ones. The redundant child abilities are both in
         * old and new ComposedAbilitiesInfo and cannot be released
         */
        List<LauncherAbilityFormInfo> redundantAbilityList =
            getRedundantAbilityList(oldComposeInfo, mComposedInfo);
        // A copy is used so that removeAll does not change the old info's own child list.
        List<LauncherAbilityFormInfo> releaseAbilityList = new ArrayList<>(oldComposeInfo.getChildAbilityList());
        // Guards against an override returning null; the base version returns an empty list
        // instead.
        if (redundantAbilityList != null) {
            releaseAbilityList.removeAll(redundantAbilityList);
        }
        Utils.releaseChildAbilitiesResource(oldComposeInfo, releaseAbilityList, false);
    }

    /**
     * get deduplicate list
     *
     * @param oldComposeInfo old ComposedAbilitiesInfo
     * @param newComposeInfo new ComposedAbilitiesInfo
     * @return deduplicate list
     */
    protected List<LauncherAbilityFormInfo> getRedundantAbilityList(ComposedAbilitiesInfo oldComposeInfo,
            ComposedAbilitiesInfo newComposeInfo) {
        if (oldComposeInfo == null || newComposeInfo == null || oldComposeInfo == newComposeInfo) {
            return Collections.emptyList();
        }

        List<LauncherAbilityFormInfo> oldChildAbilitiesList = oldComposeInfo.getChildAbilityList();
        List<LauncherAbilityFormInfo> newChildAbilitiesList = newComposeInfo.getChildAbilityList();
        if (oldChildAbilitiesList.size() == 0 || newChildAbilitiesList.size() == 0) {
            return Collections.emptyList();
        }

        List<LauncherAbilityFormInfo> redundantAbilityList = new ArrayList<>(oldChildAbilitiesList.size());
        for (LauncherAbilityFormInfo childAbilityInfo : oldChildAbilitiesList) {
            for (LauncherAbilityFormInfo child : newChildAbilitiesList) {
                if (isSameForm(childAbilityInfo, child)) {
                    redundantAbilityList.add(childAbilityInfo);
                    break;
                }
            }
        }
        return redundantAbilityList;
    }

    /**
     * Check whether the two LauncherAbilityFormInfo object are from the same form
     *
     * @param origin origin object to compare.
     * @param target target object to compare.
     * @return true if the two LauncherAbilityFormInfo objects represent the same ability form.
     */
    protected boolean isSameForm(LauncherAbilityFormInfo origin, LauncherAbilityFormInfo target) {
        if (origin == null || target == null) {
            return false;
        }

        Intent originIntent = origin.getIntent();
        Intent targetIntent = target.getIntent();

        if (originIntent == null || targetIntent == null) {
            return false;
        }

        String originModule = IntentUtils.getIntentStringExtra(originIntent, "ohos.extra.param.key.module_name", "");
        String targetModule = IntentUtils.getIntentStringExtra(targetIntent, "ohos.extra.param.key.module_name", "");
        int originFormDimension =
                IntentUtils.getIntentIntExtra(originIntent, "ohos.extra.param.key.form_dimension", 0);
        String originName = IntentUtils.getIntentStringExtra(originIntent, "ohos.extra.param.key.form_name", "");
        String targetName = IntentUtils.getIntentStringExtra(targetIntent, "ohos.extra.param.key.form_name", "");
        int targetFormDimension =
                IntentUtils.getIntentIntExtra(targetIntent, "ohos.extra.param.key.form_dimension", 0);

        boolean isNameDimensionCorrect =
                TextUtils.equals(originModule, targetModule)
                        && TextUtils.equals(originName, targetName)
                        && originFormDimension == targetFormDimension;
        boolean isLocationCorrect =
                origin.getCellX() == target.getCellX()
                        && origin.getCellY() == target.getCellY();
        boolean isSpanCorrect =
                origin.getSpanX() == target.getSpanX()
                        && origin.getSpanY() == target.getSpanY();
        boolean isBundleNameCorrect =
                TextUtils.equals(origin.getBundleName(), target.getBundleName())
                        && isNameDimensionCorrect;
        boolean isLocationSpanCorrect = isLocationCorrect && isSpanCorrect;
        boolean isExtraCorrect = getServiceId(targetIntent).equals(getServiceId(originIntent))
                && LauncherAbilityFormInfo.isSameFormIntentInfo(originIntent, targetIntent);
        return isBundleNameCorrect && isLocationSpanCorrect && isExtraCorrect;
    }

    /**
     * Returns an empty string when the customize bundle or its serviceId entry is absent. Two
     * intents that both lack it therefore compare equal.
     */
    private String getServiceId(Intent intent) {
        return Optional.of(intent)
                .map(info -> info.getBundleExtra("ohos.extra.param.key.form_customize"))
                .map(bundle -> bundle.getString("serviceId"))
                .orElse("");
    }

    /**
     * Subclass hook that runs before the old info is saved and the new one is applied.
     */
    protected abstract void doBeforeRefresh();

    /**
     * Subclass UI work, called from doUiRefresh inside its try block.
     */
    public abstract void doDetailedRefresh();

    /**
     * Decides whether a UI refresh is scheduled at all. A false result finishes the command
     * without touching the tag.
     */
    protected abstract boolean isNeedRefreshView();
}
