/*
 * Holds one composed card: a parent form, portrait and fold-or-landscape variants of its child
 * abilities and recommended apps, the raw refresh input they are built from, and the pending
 * operate type. getComposedAbilities picks the variant that fits the current device posture, and
 * most accessors delegate to that choice. buildParentChildRelation links the parent and both
 * variants' children to this object, and dissolveParentChildRelation undoes those links and then
 * empties the variants. rebuildInfoIfNeed regenerates both variants from the input data through
 * DataConverter. updatePortfolioInfoIfNeed marks a portfolio as shown once, in the stored settings
 * and in both built and input children.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormViewRefreshUtils;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.NeedRecommendAppInputInfo;
import com.huawei.android.launcher.abilityform.external.NeedRecommendChildAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedInputData;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * 组合能力数据结构
 */
public class ComposedAbilitiesInfo {
    /**
     * Log tag passed to every Logger call here that takes a tag.
     */
    private static final String TAG = "ComposedAbilitiesInfo";

    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private FormStackInfoForSuggestion mFormStackInfoForSuggestion;
    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private String mPortraitInfoRawJson;

    // 动态菜单
    private DynamicMenuInfo mDynamicMenuInfo;

    // 父卡片的信息
    private LauncherAbilityFormInfo mParentInfo;

    // 竖屏下的数据
    private ComposedAbilitiesBaseInfo mPortraitInfo;

    // 横屏或折叠屏的数据
    private ComposedAbilitiesBaseInfo mFoldOrLandScapeInfo;

    // 卡片栈ID
    private long mFormStackId;

    // 是否准备好了
    private boolean mIsPrepare;

    /**
     * Single source for getSceneInfo, getPortraitInputInfo and getFoldOrLandScapeInputInfo; while
     * it is null, all three return null and rebuildInfoIfNeed converts null inputs.
     */
    private RefreshComposedInputData mRefreshComposedInputData;

    // 是否通过 Launcher Cache refresh数据，true：通过，false：通过接口获取数据
    private boolean mIsRefreshByLauncherCache;

    // 操作类型：-1 为未设置，0、1 为更新，2、3 为加卡片到栈，1、3 需要切换，4 为删除
    private int mOperateType = -1;

    // 操作的卡片Id
    private long mOperateFormId = -1;

    /**
     * 建立父子关系
     */
    public void buildParentChildRelation() {
        // Without a parent nothing is linked, and the children keep whatever composed info they
        // had before.
        if (mParentInfo == null) {
            return;
        }

        // Info type 1 marks the parent as composed; dissolveParentChildRelation resets it to 0,
        // and setParentAbilityType sets 1 without touching children.
        mParentInfo.setInfoType(1);
        mParentInfo.setComposedInfo(this);

        // Both variants are linked, not just the visible one, so children stay attached to this
        // object after a rotation or fold change.
        setParentChildRelation(mPortraitInfo);
        setParentChildRelation(mFoldOrLandScapeInfo);
    }

    /**
     * 获取有效的元服务组信息
     *
     * @return 有效的元服务组信息
     */
    public ComposedAbilitiesBaseInfo getComposedAbilities() {
        // Selection example: a foldable in full display gets the landscape variant; a pad in
        // landscape gets it regardless of fold state; a phone in portrait gets the portrait
        // variant.
        ComposedAbilitiesBaseInfo validAbilitiesInfo = null;

        // 获取竖屏，折叠屏显示的数据
        ComposedAbilitiesBaseInfo portraitInfo = getPortraitInfo();

        // 横屏或折叠屏数据为空时直接返回竖屏数据
        if (getFoldOrLandScapeInfo() == null) {
            // When no fold-or-landscape variant exists, portrait is returned even on a pad in
            // landscape; it may itself be null.
            return portraitInfo;
        }

        // 折叠屏全屏状态下，优先获取横屏数据
        if (FoldDeviceManager.isFullDisplayMode()) {
            // Kept as the candidate only; the pad-landscape check below can still override it.
            validAbilitiesInfo = getFoldOrLandScapeInfo();
        } else {
            validAbilitiesInfo = portraitInfo;
        }

        // 横屏处理逻辑
        if (Utilities.isLandscape(LauncherApplication.getActiveInstance()) && Utilities.isPad()) {
            // Pad landscape takes priority over the fold check above.
            return getFoldOrLandScapeInfo();
        }

        return validAbilitiesInfo;
    }

    /**
     * Needs an active variant: unlike getParentAbilityFormId and getRecId, this and the other
     * plain delegates below do not check getComposedAbilities for null.
     */
    public TemplateConfig getConfig() {
        return getComposedAbilities().getConfig();
    }

    public List<RecommendAppInfo> getChildApps() {
        return getComposedAbilities().getChildApps();
    }

    /**
     * 获取一个可用的groupInfo配置，只有保证每个模式下的config的逻辑都是一样的，则可以获取其中一个config来进行逻辑判断
     *
     * @return 返回是否有效
     */
    public boolean isValid() {
        // A parentless composite is never valid, even when its grid would pass.
        if (mParentInfo == null) {
            return false;
        }

        // Only the active variant's grid is checked, which relies on every variant sharing the
        // same config logic as the method comment states.
        return getComposedAbilities().isGridValid();
    }

    public List<LauncherAbilityFormInfo> getChildAbilityList() {
        return getComposedAbilities().getChildAbilityList();
    }

    /**
     * 获取所有的ChildAbilityList，包括竖屏和横屏/折叠屏两种状态下的数据
     *
     * @return LauncherAbilityFormInfo List
     */
    public List<LauncherAbilityFormInfo> getAllChildAbilityList() {
        // Portrait children come first, then fold-or-landscape ones; 8 is only the starting
        // capacity.
        List<LauncherAbilityFormInfo> totalChildAbilityList = new ArrayList<>(8);

        if (getPortraitInfo() != null) {
            totalChildAbilityList.addAll(getPortraitInfo().getChildAbilityList());
        }

        if (getFoldOrLandScapeInfo() != null) {
            totalChildAbilityList.addAll(getFoldOrLandScapeInfo().getChildAbilityList());
        }

        return totalChildAbilityList;
    }

    /**
     * 设置当前点击的元服务图标的View
     *
     * @param clickChildView 选择组合卡片子卡片的View
     */
    public void setClickChildView(View clickChildView) {
        getComposedAbilities().setClickChildView(clickChildView);
    }

    public View getClickChildView() {
        return getComposedAbilities().getClickChildView();
    }

    public int getElementSize() {
        return getComposedAbilities().getElementSize();
    }

    public int getSubRecId() {
        return getComposedAbilities().getSubRecId();
    }

    /**
     * 获取父亲卡片的id
     *
     * @return 卡片id
     */
    public long getParentAbilityFormId() {
        // 0 stands for "no id" when neither variant exists.
        if (getComposedAbilities() == null) {
            return 0L;
        }
        return getComposedAbilities().getParentAbilityFormId();
    }

    /**
     * 设置父亲卡片的id
     *
     * @param parentAbilityFormId 组合卡片Id
     */
    public void setParentAbilityFormId(long parentAbilityFormId) {
        ComposedAbilitiesBaseInfo composedAbilities = getComposedAbilities();
        // With no active variant the id is dropped; only the active variant is updated, and the
        // other keeps its previous parent id.
        if (composedAbilities != null) {
            composedAbilities.setParentAbilityFormId(parentAbilityFormId);
        }
    }

    public String getRecId() {
        if (getComposedAbilities() == null) {
            // Empty string when neither variant exists.
            return "";
        }
        return getComposedAbilities().getRecId();
    }

    /**
     * 解除父子关系
     */
    public void dissolveParentChildRelation() {
        // On this early return clearResource is not run either, so the child lists stay intact.
        if (mParentInfo == null) {
            Logger.err(TAG, "fail to release the ParentChildRelation");
            return;
        }

        // Info type 0 reverses the 1 set by buildParentChildRelation.
        mParentInfo.setInfoType(0);
        mParentInfo.setComposedInfo(null);

        releaseParentChildRelation(mPortraitInfo);
        releaseParentChildRelation(mFoldOrLandScapeInfo);

        // Must run after the release calls, because clearResource empties the lists those calls
        // iterate; the other order would leave children and icon views still linked.
        clearResource();
    }

    /**
     * 解绑不属于当前显示的子元服务与拉出的元服务的绑定关系
     */
    public void dissolveOtherChildAbilitiesResource() {
        // 获取桌面主界面信息
        final Launcher launcher = Launcher.getLauncher();
        // Without the launcher there is no host to detach views from.
        if (launcher == null) {
            Logger.err(TAG, "fail to release the resource, as the launcher is null");
            return;
        }

        // 解绑当前显示方式以外的子卡片
        if (FoldDeviceManager.isFullDisplayMode() || (Utilities.isLandscape(launcher) && Utilities.isPad())) {
            // Full display or pad landscape shows the fold-or-landscape variant, so the portrait
            // children are the hidden ones handed to the host for removal; otherwise the
            // fold-or-landscape children are removed.
            launcher.getAbilityFormHost().onAbilityHostViewRemoved(mPortraitInfo.getChildAbilityList(), true);
        } else if (mFoldOrLandScapeInfo != null) {
            launcher.getAbilityFormHost().onAbilityHostViewRemoved(mFoldOrLandScapeInfo.getChildAbilityList(), true);
        }
    }

    /**
     * Nulls the parent and empties both variants in place; the variant objects and
     * mRefreshComposedInputData remain, and since the portrait config becomes null,
     * rebuildInfoIfNeed will convert again afterwards.
     */
    public void clearResource() {
        mParentInfo = null;

        if (mPortraitInfo != null) {
            mPortraitInfo.getChildApps().clear();
            mPortraitInfo.getChildAbilityList().clear();
            mPortraitInfo.setConfig(null);
            mPortraitInfo.setClickChildView(null);
        }

        if (mFoldOrLandScapeInfo != null) {
            mFoldOrLandScapeInfo.getChildApps().clear();
            mFoldOrLandScapeInfo.getChildAbilityList().clear();
            mFoldOrLandScapeInfo.setConfig(null);
            mFoldOrLandScapeInfo.setClickChildView(null);
        }
    }

    public String getPortfolioId() {
        // Empty string when there is no input data or no portfolio info in it.
        return Optional.ofNullable(getSceneInfo()).map(RefreshComposedPortfolioInputInfo::getId).orElse("");
    }

    public String getPortfolioName() {
        return Optional.ofNullable(getSceneInfo()).map(RefreshComposedPortfolioInputInfo::getName).orElse("");
    }

    /**
     * 解除父子关系
     *
     * @param composedAbilitiesBaseInfo 所有组件信息
     */
    private void releaseParentChildRelation(ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo) {
        // A missing variant has nothing to unlink.
        if (composedAbilitiesBaseInfo == null) {
            return;
        }

        // 解除元服务与卡片的父子关系
        for (LauncherAbilityFormInfo childAbilityInfo : composedAbilitiesBaseInfo.getChildAbilityList()) {
            // Each child form loses its composed link, and its host view loses its tag, so neither
            // side still points at the other.
            childAbilityInfo.setComposedInfo(null);
            View singleCardView = childAbilityInfo.getAbilityFormHostView();
            if (singleCardView != null) {
                singleCardView.setTag(null);
            }
            childAbilityInfo.setAbilityFormHostView(null);
        }

        // 解除元服务与应用的父子关系
        for (RecommendAppInfo childAppInfo : composedAbilitiesBaseInfo.getChildApps()) {
            BubbleTextView oldIconView = childAppInfo.getIconView();

            // The app is dropped from exit-animation tracking before its parent link is cleared.
            ExitAppAnimationManager.removeOpenedAppInfo(childAppInfo);
            childAppInfo.setParentAbilityInfo(null);

            if (oldIconView != null) {
                // The icon view is detached in both directions: the view forgets the app, and the
                // app forgets the view.
                oldIconView.setInfo(null);
                oldIconView.setTag(null);
            }
            childAppInfo.setIconView(null);
        }
    }

    private void setParentChildRelation(ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo) {
        if (composedAbilitiesBaseInfo == null) {
            return;
        }

        // Evaluated once before the loop, so every child of this variant gets the same decision.
        boolean showInCurrentScreen = isShowInCurrentScreen();

        for (LauncherAbilityFormInfo childAbilityInfo : composedAbilitiesBaseInfo.getChildAbilityList()) {
            childAbilityInfo.setComposedInfo(this);
            if (showInCurrentScreen) {
                // Visibility is notified per child form id only when the parent sits on the screen
                // currently shown.
                AbilityFormViewRefreshUtils.getInstance().notifyAbilityFormVisibleWithId(
                        childAbilityInfo.getFormId());
            }
        }

        // Apps are linked to the parent form, not to this object.
        setParentChildAppRelation(composedAbilitiesBaseInfo);
    }

    /**
     * 建立父类应用组合卡片 parentAbilityInfo和 recommendAppInfo 之间的关系
     */
    private void setParentChildAppRelation(ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo) {
        if (composedAbilitiesBaseInfo == null) {
            return;
        }
        for (RecommendAppInfo childAppInfo : composedAbilitiesBaseInfo.getChildApps()) {
            // Uses the current mParentInfo, which is why rebuildParentChildAppRelation can re-run
            // this after the parent changes.
            childAppInfo.setParentAbilityInfo(mParentInfo);
        }
    }

    /**
     * 判断组合元服务是否在桌面当前屏显示
     *
     * @return true：在显示，false：不在显示
     */
    private boolean isShowInCurrentScreen() {
        final Launcher launcher = Launcher.getLauncher();
        // Any missing piece counts as not showing, so no visibility notifications are sent.
        if (launcher == null || launcher.getWorkspace() == null || mParentInfo == null) {
            return false;
        }

        final int currentScreen = launcher.getCurrentWorkspaceScreen();
        // The page index is turned into a screen id with RTL adjustment so it compares against the
        // parent's stored screen id.
        final long currentScreenId = launcher.getWorkspace().getScreenIdByIndexAdaptRtl(currentScreen);

        return currentScreenId == mParentInfo.getScreenId();
    }

    /**
     * 判断两个组合元服务信息是否相同
     *
     * @param composedAbilitiesInfoA {@link ComposedAbilitiesInfo}
     * @param composedAbilitiesInfoB {@link ComposedAbilitiesInfo}
     * @return true : 相同，false : 不同
     */
    public static boolean isComposeAbilitiesInfoEqual(ComposedAbilitiesInfo composedAbilitiesInfoA,
            ComposedAbilitiesInfo composedAbilitiesInfoB) {
        // Null on either side counts as different, including both null.
        if (composedAbilitiesInfoA == null || composedAbilitiesInfoB == null) {
            return false;
        }

        // 只关注【竖屏】下我们上报的信息是否有变化即可
        if (ComposedAbilitiesBaseInfo.isComposedAbilitiesBaseInfoSame(composedAbilitiesInfoA.getPortraitInfo(),
                composedAbilitiesInfoB.getPortraitInfo()) && isSceneInfoEqual(composedAbilitiesInfoA.getSceneInfo(),
                composedAbilitiesInfoB.getSceneInfo())) {
            // Only the portrait variant and the scene name are compared; fold-or-landscape data
            // never affects the result.
            return true;
        }

        // Both pairs are logged even when only one of them differs.
        Logger.dbg("ComposedAbilitiesInfo sceneInfo not same first info:" + composedAbilitiesInfoA.getSceneInfo()
                + " second info:" + composedAbilitiesInfoB.getSceneInfo());
        Logger.dbg("ComposedAbilitiesInfo portraitInfo not same first info:" + composedAbilitiesInfoA.getPortraitInfo()
                + " second info:" + composedAbilitiesInfoB.getPortraitInfo());
        return false;
    }

    private static boolean isSceneInfoEqual(RefreshComposedPortfolioInputInfo sceneInfoA,
            RefreshComposedPortfolioInputInfo sceneInfoB) {
        // Two absent scenes are equal, unlike the null rule in isComposeAbilitiesInfoEqual.
        if (sceneInfoA == null && sceneInfoB == null) {
            return true;
        }

        if (sceneInfoA == null || sceneInfoB == null) {
            return false;
        }

        // Only names are compared, so scenes differing in id or display mode count as equal.
        return TextUtils.equals(sceneInfoA.getName(), sceneInfoB.getName());
    }

    /**
     * 设置父卡片为被组合卡片
     */
    public void setParentAbilityType() {
        // Marks the parent only; children are left unlinked.
        if (mParentInfo == null) {
            return;
        }

        mParentInfo.setInfoType(1);
    }

    public RefreshComposedPortfolioInputInfo getSceneInfo() {
        // Null when there is no input data or it carries no portfolio info.
        return Optional.ofNullable(getRefreshComposedInputData()).map(RefreshComposedInputData::getPortfolioInfo)
                .orElse(null);
    }

    public RefreshComposedAbilityInputInfo getPortraitInputInfo() {
        return Optional.ofNullable(getRefreshComposedInputData()).map(RefreshComposedInputData::getComposedAbilities)
                .orElse(null);
    }

    public RefreshComposedAbilityInputInfo getFoldOrLandScapeInputInfo() {
        return Optional.ofNullable(getRefreshComposedInputData()).map(refreshComposedInputData -> {
            // Foldable devices read the fold input, and all others read the landscape input.
            if (FoldDeviceManager.isFoldable()) {
                return refreshComposedInputData.getComposedAbilitiesFold();
            } else {
                return refreshComposedInputData.getComposedAbilitiesLand();
            }
        }).orElse(null);
    }

    /**
     * 重新刷新卡片和应用的父子关系
     */
    public void rebuildParentChildAppRelation() {
        setParentChildAppRelation(mPortraitInfo);
        setParentChildAppRelation(mFoldOrLandScapeInfo);
    }

    /**
     * 如果需要则对 info 数据进行重建
     */
    public void rebuildInfoIfNeed() {
        // Rebuild is skipped when portrait info and its config exist; the fold-or-landscape
        // variant is not checked.
        if (!isNeedToRebuild()) {
            return;
        }
        // A new converter is created per rebuild.
        final DataConverter converter = new DataConverter();
        final RefreshComposedAbilityInputInfo portraitInput = getPortraitInputInfo();
        final RefreshComposedAbilityInputInfo foldOrLandInput = getFoldOrLandScapeInputInfo();

        // Inputs are logged through getSecurityInfo rather than in raw form.
        Logger.info(TAG, String.format(Locale.ENGLISH, "portraitInput = %s",
                DataConverter.getSecurityInfo(portraitInput)));
        Logger.info(TAG, String.format(Locale.ENGLISH, "foldOrLandInput = %s",
                DataConverter.getSecurityInfo(foldOrLandInput)));

        // Both variants are replaced together, and the converter receives the operate type, which
        // is -1 when unset.
        setPortraitInfo(converter.convert(portraitInput, getOperateType()));
        setFoldOrLandScapeInfo(converter.convert(foldOrLandInput, getOperateType()));
    }

    /**
     * 是否需要重建 info 数据，当 portraitInfo 或其中的 config 为 null 时需要重建
     *
     * @return true：需要重建，false：不需要重建
     */
    private boolean isNeedToRebuild() {
        return (getPortraitInfo() == null) || (getPortraitInfo().getConfig() == null);
    }

    /**
     * 更新展示过的组合元服务，后续不自动弹出
     */
    public void updatePortfolioInfoIfNeed() {
        // Only portfolio composites, those with scene info, are updated.
        final RefreshComposedPortfolioInputInfo sceneInfo = getSceneInfo();
        if (sceneInfo == null) {
            Logger.info(TAG, "it's not portfolio composed info, just return");

            return;
        }

        final int displayMode = sceneInfo.getDisplayMode();
        // Mode 1 is always shown and mode 2 is already exposed; any other value, for example 0, is
        // switched to 2 below.
        if (displayMode == 1) {
            Logger.info(TAG, "it's always show, not need to update, just return");

            return;
        }
        if (displayMode == 2) {
            Logger.info(TAG, "it has been updated, just return");

            return;
        }
        // Set before anything else, so a repeated call returns at the mode-2 check; the secure
        // setting stored next is keyed "<portfolioId>_exposeStatus" with value 1.
        sceneInfo.setDisplayMode(2);

        // 在 settings 中记录已曝光状态
        Settings.Secure.putInt(LauncherApplication.getActiveInstance().getContentResolver(),
                String.format(Locale.ENGLISH, "%s_exposeStatus", getPortfolioId()), 1);

        final ComposedAbilitiesBaseInfo portraitInfo = getPortraitInfo();
        final ComposedAbilitiesBaseInfo foldOrLandInfo = getFoldOrLandScapeInfo();

        // Both built variants and both inputs are updated, so a later rebuild from input also
        // shows children without delay.
        updatePortfolioChildInfoIfNeed(portraitInfo);
        updatePortfolioChildInfoIfNeed(foldOrLandInfo);

        final RefreshComposedAbilityInputInfo portraitInputInfo = getPortraitInputInfo();
        final RefreshComposedAbilityInputInfo foldOrLandInputInfo = getFoldOrLandScapeInputInfo();

        updatePortfolioChildInputInfoIfNeed(portraitInputInfo);
        updatePortfolioChildInputInfoIfNeed(foldOrLandInputInfo);

        Logger.info(TAG,
                String.format(Locale.ROOT, "updated portrait=%s,foldOrLand=%s", DataConverter.getSecurityInfo(
                        portraitInputInfo), DataConverter.getSecurityInfo(foldOrLandInputInfo)));
    }

    private void updatePortfolioChildInfoIfNeed(ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo) {
        if (composedAbilitiesBaseInfo == null) {
            return;
        }
        final List<LauncherAbilityFormInfo> childAbilityList = composedAbilitiesBaseInfo.getChildAbilityList();
        // Null entries are skipped, and empty lists are left untouched.
        if (!CollectionUtil.isListEmpty(childAbilityList)) {
            childAbilityList.stream().filter(Objects::nonNull).forEach(abilityFormInfo ->
                    abilityFormInfo.setDelayToShow(false));
        }

        final List<RecommendAppInfo> childApps = composedAbilitiesBaseInfo.getChildApps();
        if (!CollectionUtil.isListEmpty(childApps)) {
            childApps.stream().filter(Objects::nonNull).forEach(recommendAppInfo -> recommendAppInfo.setDelayToShow(
                    false));
        }
    }

    private void updatePortfolioChildInputInfoIfNeed(RefreshComposedAbilityInputInfo
            refreshComposedAbilityInputInfo) {
        if (refreshComposedAbilityInputInfo == null) {
            return;
        }
        final List<NeedRecommendChildAbilityInputInfo> inputChildAbilityList =
                refreshComposedAbilityInputInfo.getChildAbilityInputInfoList();
        if (!CollectionUtil.isListEmpty(inputChildAbilityList)) {
            // The input side uses the integer 0 where the built side uses false.
            inputChildAbilityList.stream().filter(Objects::nonNull).forEach(
                    childAbilityInputInfo -> childAbilityInputInfo.setNeedDelayShow(0));
        }
        final List<NeedRecommendAppInputInfo> inputChildAppList = refreshComposedAbilityInputInfo.getAppInputInfoList();
        if (!CollectionUtil.isListEmpty(inputChildAppList)) {
            inputChildAppList.stream().filter(Objects::nonNull).forEach(
                    appInputInfo -> appInputInfo.setNeedDelayShow(0));
        }
    }

    /**
     * Example: a parent with scene type 5 gives 0; no parent, or scene type -1, gives 1.
     */
    public int getPortfolioState() {
        // 父卡片不存在或场景类型为 -1 时返回 1，否则返回 0
        return Optional.ofNullable(getParentInfo()).map(LauncherAbilityFormInfo::getSceneType).orElse(-1) == -1
                ? 1 : 0;
    }

    public DynamicMenuInfo getDynamicMenuInfo() {
        return mDynamicMenuInfo;
    }

    public void setDynamicMenuInfo(DynamicMenuInfo dynamicMenuInfo) {
        mDynamicMenuInfo = dynamicMenuInfo;
    }

    public ComposedAbilitiesBaseInfo getFoldOrLandScapeInfo() {
        return mFoldOrLandScapeInfo;
    }

    public void setFoldOrLandScapeInfo(ComposedAbilitiesBaseInfo foldOrLandScapeInfo) {
        mFoldOrLandScapeInfo = foldOrLandScapeInfo;
    }

    public long getFormStackId() {
        return mFormStackId;
    }

    public void setFormStackId(long formStackId) {
        mFormStackId = formStackId;
    }

    public FormStackInfoForSuggestion getFormStackInfoForSuggestion() {
        return mFormStackInfoForSuggestion;
    }

    public void setFormStackInfoForSuggestion(FormStackInfoForSuggestion formStackInfoForSuggestion) {
        mFormStackInfoForSuggestion = formStackInfoForSuggestion;
    }

    public long getOperateFormId() {
        return mOperateFormId;
    }

    public void setOperateFormId(long operateFormId) {
        mOperateFormId = operateFormId;
    }

    public int getOperateType() {
        return mOperateType;
    }

    public void setOperateType(int operateType) {
        mOperateType = operateType;
    }

    public LauncherAbilityFormInfo getParentInfo() {
        return mParentInfo;
    }

    public void setParentInfo(LauncherAbilityFormInfo parentInfo) {
        mParentInfo = parentInfo;
    }

    public ComposedAbilitiesBaseInfo getPortraitInfo() {
        return mPortraitInfo;
    }

    public void setPortraitInfo(ComposedAbilitiesBaseInfo portraitInfo) {
        mPortraitInfo = portraitInfo;
    }

    public String getPortraitInfoRawJson() {
        return mPortraitInfoRawJson;
    }

    public void setPortraitInfoRawJson(String portraitInfoRawJson) {
        mPortraitInfoRawJson = portraitInfoRawJson;
    }

    public RefreshComposedInputData getRefreshComposedInputData() {
        return mRefreshComposedInputData;
    }

    public void setRefreshComposedInputData(RefreshComposedInputData refreshComposedInputData) {
        mRefreshComposedInputData = refreshComposedInputData;
    }

    /**
     * Types 2 and 3 add a card to the stack; -1 (unset) matches none of these checks.
     */
    public boolean isAddCardToStack() {
        return mOperateType == 2 || mOperateType == 3;
    }

    /**
     * Only type 4 means delete.
     */
    public boolean isDeleteCmd() {
        return mOperateType == 4;
    }

    /**
     * Types 1 and 3 also require a switch, so type 1 is an update that switches and type 3 is an
     * add that switches.
     */
    public boolean isNeedToSwitch() {
        return mOperateType == 1 || mOperateType == 3;
    }

    /**
     * Only stored and returned here; nothing in this class sets it internally.
     */
    public boolean isPrepare() {
        return mIsPrepare;
    }

    public void setIsPrepare(boolean isPrepare) {
        mIsPrepare = isPrepare;
    }

    /**
     * Types 0 and 1 are updates; type 1 also passes isNeedToSwitch.
     */
    public boolean isUpdateCmd() {
        return mOperateType == 1 || mOperateType == 0;
    }

    /**
     * Only written here; nothing in this class reads the flag.
     */
    public void setRefreshByLauncherCache(boolean refreshByLauncherCache) {
        mIsRefreshByLauncherCache = refreshByLauncherCache;
    }
}
