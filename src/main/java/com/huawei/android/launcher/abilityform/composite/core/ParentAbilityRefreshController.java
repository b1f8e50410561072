/*
 * Refreshes a composite parent form on the launcher when new composed info arrives, keeping the
 * old child forms that getRedundantAbilityList reports as shared. isNeedRefreshView decides
 * whether the view must change. doBeforeRefresh merges the kept old children into the new child
 * list and hands the current grid and scene views to the refresh animation. doDetailedRefresh
 * builds the new background, scene and grid layouts and passes them to the animation. The old
 * composed info is read from the host view's tag and the new one from mComposedInfo; when no view
 * refresh is needed, only the old info's recommendation ids and exposure record are updated.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.animation.CompositeFormRefreshAnimation;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 父卡刷新
 */
public class ParentAbilityRefreshController extends ParentAbilityRefreshBaseController {
    private static final String TAG = "ParentAbilityRefreshController ";

    /**
     * Old child forms that also appear in the new info; they are set in doBeforeRefresh and read
     * later by makePlaceHolder.
     */
    private List<LauncherAbilityFormInfo> mRedundantAbilityList;

    /**
     * Built in the constructor with the same context and command; it receives the old views before
     * the refresh and the new views during it.
     */
    protected CompositeFormRefreshAnimation mCompositeFormRefreshAnimation;

    /**
     * Set by isNeedRefreshView to true when the host view's tag carries no composed info, and
     * false otherwise.
     */
    private boolean mIsOldComposedInfoEmpty;

    public ParentAbilityRefreshController(Context context, Command command) {
        super(context, command);
        mCompositeFormRefreshAnimation = new CompositeFormRefreshAnimation(context, command);
    }

    @Override
    protected void doBeforeRefresh() {
        // 定位冗余子卡
        final ComposedAbilitiesInfo oldComposedInfo = getOldComposedInfo().orElse(null);
        // Must run before filterChildAbilityList, which reads this list and returns early when it
        // is null.
        mRedundantAbilityList = getRedundantAbilityList(oldComposedInfo, mComposedInfo);
        // 合并冗余子卡
        filterChildAbilityList();
        AbilityFormContentView formContentView = mParentAbilityHostView.getHostFormView();

        // launcher和父卡nxn排布数
        setParentFormDimensionIntoChildForm();
        // set up refresh animation with the old layout
        mCompositeFormRefreshAnimation.setContainer(formContentView);
        mCompositeFormRefreshAnimation.setAbilityHostView(mParentAbilityHostView);
        // The old grid and scene views are captured here, before doDetailedRefresh builds new
        // ones, so the animation can transition from the old layout to the new one.
        mCompositeFormRefreshAnimation.setOldLayout(formContentView
                .findViewById(R.id.ability_form_grid_layout));
        AbilityFormSceneViews abilityFormSceneViews = new AbilityFormSceneViews();
        abilityFormSceneViews.setSceneLayout(formContentView.findViewById(R.id.ability_form_scene_layout));
        abilityFormSceneViews.setBackgroundLayout(formContentView.findViewById(R.id.ability_form_background_layout));
        mCompositeFormRefreshAnimation.setOldSceneViews(abilityFormSceneViews);
    }

    @Override
    protected boolean isNeedRefreshView() {
        // On foldable devices and pads the comparison below is skipped, so the view is always
        // refreshed.
        if (FoldDeviceManager.isFoldable() || Utilities.isPad()) {
            return true;
        }

        // refresh card at default
        boolean isNeedRefreshView = true;

        // The assignment inside the condition records whether old info was found; with none, the
        // default true is returned.
        Optional<ComposedAbilitiesInfo> oldComposedAbilitiesInfo = getOldComposedInfo();

        // 如果没有获取到旧数据则进行刷新处理
        if (!(mIsOldComposedInfoEmpty = !oldComposedAbilitiesInfo.isPresent())) {
            // detect child ability has been changed
            isNeedRefreshView = (mComposedInfo != null)
                    && !ComposedAbilitiesInfo.isComposeAbilitiesInfoEqual(mComposedInfo,
                    oldComposedAbilitiesInfo.get());
            // An id in the manager's pending list forces one refresh and is then removed, so the
            // next call compares normally again.
            if (ParentAbilityRefreshManager.getInstance()
                    .getNeedRefreshFormIdList().contains(mParentAbilityFormId)) {
                // The id is boxed so that List.remove(Object) is chosen rather than removal by
                // index.
                ParentAbilityRefreshManager.getInstance()
                        .getNeedRefreshFormIdList().remove(Long.valueOf(mParentAbilityFormId));
                isNeedRefreshView = true;
            }
            // When nothing changed, the old info stays on screen but still gets the new
            // recommendation ids and exposure record.
            if (!isNeedRefreshView) {
                // 刷新EventDataRecorder，放在子卡更新前
                refreshOldComposedInfo();
            }
        }
        return isNeedRefreshView;
    }

    /**
     * Returns empty when there is no host view, when its tag is not a LauncherAbilityFormInfo, or
     * when that info has no composed info.
     */
    private Optional<ComposedAbilitiesInfo> getOldComposedInfo() {
        Optional<ComposedAbilitiesInfo> oldInfo = Optional.empty();
        if (mParentAbilityHostView == null) {
            return oldInfo;
        }
        Object tag = mParentAbilityHostView.getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return oldInfo;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) tag;
        ComposedAbilitiesInfo oldComposedAbilitiesInfo = launcherAbilityFormInfo.getComposedInfo();
        return Optional.ofNullable(oldComposedAbilitiesInfo);
    }

    // 过滤新组控子卡中属于老组控卡的部分
    private void filterChildAbilityList() {
        // Requires mComposedInfo to be non-null past this check, since its child list is
        // dereferenced.
        if (mRedundantAbilityList == null) {
            return;
        }
        List<LauncherAbilityFormInfo> newChildList = mComposedInfo.getChildAbilityList();
        for (LauncherAbilityFormInfo oldRedundant : mRedundantAbilityList) {
            for (LauncherAbilityFormInfo newChild : newChildList) {
                // Each redundant old form takes the place of the first matching new child. Its pin
                // and delay status are copied from that child, and the child is removed.
                if (isSameForm(oldRedundant, newChild)) {
                    updateFormStatus(oldRedundant, newChild);
                    // The break right after the removal ends this inner loop before the iterator
                    // advances again, which would otherwise raise a
                    // ConcurrentModificationException.
                    newChildList.remove(newChild);
                    break;
                }
            }
        }
        // Redundant forms go to the end of the list, matched or not. Example: new [A', B', C] with
        // redundant [A, B] becomes [C], then [C, A, B].
        newChildList.addAll(mRedundantAbilityList);
    }

    /**
     * Only the pin status and the delay-to-show flag pass from the new info to the reused old one;
     * all other fields of the old form are kept.
     */
    private void updateFormStatus(LauncherAbilityFormInfo oldForm, LauncherAbilityFormInfo newForm) {
        oldForm.setPinStatus(newForm.getPinStatus());
        oldForm.setDelayToShow(newForm.isDelayToShow());
    }

    /**
     * Replaces each redundant form's live content with a static bitmap of its current drawing, so
     * the reused form shows a snapshot while the layout is rebuilt.
     */
    private void makePlaceHolder() {
        if (CollectionUtil.isListEmpty(mRedundantAbilityList)) {
            return;
        }
        for (LauncherAbilityFormInfo oldForm : mRedundantAbilityList) {
            AbilityFormHostView formHostView = oldForm.getAbilityFormHostView();
            // A missing host view or a zero size stops the loop, so later redundant forms are not
            // snapshotted.
            if (formHostView == null || formHostView.getWidth() <= 0 || formHostView.getHeight() <= 0) {
                Logger.warn(TAG, "makePlaceHolder: formHostView with error width or height");
                break;
            }
            // The bitmap matches the host view's measured size, for example 300x200 pixels.
            // ImageView fills the content view by MATCH_PARENT.
            Bitmap bitmap = Bitmap.createBitmap(
                formHostView.getWidth(), formHostView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            AbilityFormContentView formContentView = formHostView.getHostFormView();
            formContentView.draw(canvas);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ImageView newFormView = new ImageView(mContext);
            newFormView.setLayoutParams(params);
            newFormView.setImageBitmap(bitmap);
            // The content view's children are removed, so only the snapshot ImageView remains
            // inside it.
            formContentView.removeAllViews();
            formContentView.addView(newFormView);
        }
    }

    @Override
    public void doDetailedRefresh() {
        Logger.info(TAG, String.format(Locale.ENGLISH, "doDetailedRefresh mParentAbilityFormId = %d",
                mParentAbilityFormId));
        // make bitmap
        makePlaceHolder();

        // refresh card normally
        mComposedInfo.setParentAbilityType();
        BackgroundBuilder backgroundBuilder = new BackgroundBuilder(mContext);
        View backgroundLayout = backgroundBuilder.setComposedInfo(mComposedInfo).build();

        RefreshComposedPortfolioInputInfo sceneInputInfo = mComposedInfo.getSceneInfo();
        View sceneLayout = null;
        // A scene layout is built only when scene info exists and its display mode is not 2;
        // otherwise sceneLayout stays null.
        if (sceneInputInfo != null && sceneInputInfo.getDisplayMode() != 2) {
            SceneLayoutBuilder sceneLayoutBuilder = new SceneLayoutBuilder(mContext);
            sceneLayout = sceneLayoutBuilder.setComposedInfo(mComposedInfo).build();
        }

        AbilityFormSceneViews abilityFormSceneViews = new AbilityFormSceneViews();
        abilityFormSceneViews.setBackgroundLayout(backgroundLayout);
        abilityFormSceneViews.setSceneLayout(sceneLayout);

        ChildAbilityRefreshObserver refreshObserver = null;
        // The observer is created only for a non-empty child list. Without one, the parent view is
        // swapped directly below.
        if (!CollectionUtil.isListEmpty(mComposedInfo.getChildAbilityList())) {
            refreshObserver = new ChildAbilityRefreshObserver(mContext, mCommand);
            refreshObserver.setRefreshAnimation(mCompositeFormRefreshAnimation);
            refreshObserver.setSceneViews(abilityFormSceneViews);
        }
        GridLayoutBuilder builder = new GridLayoutBuilder(mContext);
        GridLayout gridLayout = builder
            .setComposedInfo(mComposedInfo)
            .setChildAbilityRefreshObserver(refreshObserver).build();
        setChildAbilityFormClickListener(mComposedInfo);

        // set up refresh animation with the new layout
        mCompositeFormRefreshAnimation.setNewLayout(gridLayout);
        // The new layouts are handed to the animation before the null check, so a failed build
        // still leaves a null grid set on it.
        mCompositeFormRefreshAnimation.setNewSceneViews(abilityFormSceneViews);
        // On a failed build the manager ends this command and moves on to the next queued one, and
        // the parent view is left unchanged.
        if (gridLayout == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "fail to build grid layout %d", mParentAbilityFormId));
            ParentAbilityRefreshManager.getInstance()
                .finishCurrentCommandAndContinueConsume(mParentAbilityFormId, mCommand);
            return;
        }
        if (refreshObserver == null) {
            Logger.warn(TAG, "refreshObserver == null");
            RefreshParentAbilityFormViewUtils.refreshParentAbilityView(
                abilityFormSceneViews, gridLayout, mCompositeFormRefreshAnimation, mCommand);
        } else {
            // With an observer present this method does not swap the view itself; the observer
            // holds the animation and the new scene views.
            Logger.warn(TAG, "refreshObserver != null");
        }
    }

    /**
     * Children without an intent, host view or component are skipped and keep whatever listener
     * they had.
     */
    protected void setChildAbilityFormClickListener(final ComposedAbilitiesInfo composedAbilitiesInfo) {
        if (composedAbilitiesInfo == null) {
            return;
        }
        for (LauncherAbilityFormInfo launcherAbilityFormInfo : composedAbilitiesInfo.getChildAbilityList()) {
            Intent intent = launcherAbilityFormInfo.getIntent();
            if (intent == null) {
                Logger.warn(TAG, "setChildAbilityFormClickListener: intent=null");
                continue;
            }
            View view = launcherAbilityFormInfo.getAbilityFormHostView();
            if (view == null) {
                Logger.warn(TAG, "setChildAbilityFormClickListener: abilityFormHostView=null");
                continue;
            }
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                Logger.warn(TAG, "setChildAbilityFormClickListener: component=null");
                continue;
            }

            // Only children whose component class equals this exact name get the deep-link
            // listener. All others have their listener cleared, so reused host views keep no
            // earlier handler.
            if (TextUtils.equals(componentName.getClassName(),
                    "com.huawei.ohos.suggestion.xiaoyirecommender.DirectServiceAbility")) {
                view.setOnClickListener(new DeepLinkChildFormOnClickListener(mContext, intent));
            } else {
                view.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void releaseChildAbilitiesResource(ComposedAbilitiesInfo oldComposedAbilitiesInfo) {
        // Rejects a null old info and an old info that is the same instance as the new one, since
        // the children it would release are still in use.
        if (oldComposedAbilitiesInfo == null || oldComposedAbilitiesInfo == mComposedInfo) {
            Logger.err(TAG, "releaseChildAbilitiesResource input invalid");
            return;
        }
        // 定位冗余子卡
        List<LauncherAbilityFormInfo> redundantAbilityList = getRedundantAbilityList(
                oldComposedAbilitiesInfo, mComposedInfo);
        // 定位非冗余子卡，即删除子卡
        List<LauncherAbilityFormInfo> formsWillRemoved = new ArrayList<>(
                oldComposedAbilitiesInfo.getChildAbilityList());
        // The old children minus the redundant ones are the forms that leave the card; only these
        // have their resources released.
        if (redundantAbilityList != null) {
            formsWillRemoved.removeAll(redundantAbilityList);
        }
        // 释放资源
        Utils.onlyRemoveChildAbilitiesResource(oldComposedAbilitiesInfo, formsWillRemoved, false);
    }

    /**
     * set dimension into child form when refresh parent form
     */
    private void setParentFormDimensionIntoChildForm() {
        // Called after filterChildAbilityList, so the reused old children also receive these
        // values.
        List<LauncherAbilityFormInfo> compositeForms = mComposedInfo.getChildAbilityList();
        if (compositeForms == null) {
            Logger.info(TAG, "addLauncherAndParentLayoutToChildInfo, childAbilityInfoList is null");
            return;
        }
        Object obj = mParentAbilityHostView.getTag();
        if (!(obj instanceof LauncherAbilityFormInfo)) {
            Logger.info(TAG, "addLauncherAndParentLayoutToChildInfo, tag is not LauncherAbilityFormInfo");
            return;
        }
        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) obj;
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG, "addLauncherAndParentLayoutToChildInfo, launcher is null");
            return;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(launcher);
        if (cellNumCalculator == null) {
            Logger.info(TAG, "addLauncherAndParentLayoutToChildInfo, cellNumCalculator is null");
            return;
        }
        // Each child intent gets the parent's form layout as formDimension, the calculator's X
        // cell count as launcherRow and its Y cell count as launcherColumn.
        int formLayout = abilityFormInfo.getFormLayout();
        for (LauncherAbilityFormInfo compositeForm : compositeForms) {
            if (compositeForm == null) {
                continue;
            }
            Intent intent = compositeForm.getIntent();
            AbilityFormCustomizeParamsUtils.putInt(intent, "formDimension", formLayout);
            AbilityFormCustomizeParamsUtils.putInt(intent, "launcherRow", cellNumCalculator.getCellNumX());
            AbilityFormCustomizeParamsUtils.putInt(intent, "launcherColumn", cellNumCalculator.getCellNumY());
        }
    }

    /**
     * Copies subRecId and recId from the new info into both the portrait and the fold-or-landscape
     * parts of the old info, skipping any part that is null.
     */
    protected void refreshOldComposedInfo() {
        Optional<ComposedAbilitiesInfo> oldInfoOptional = getOldComposedInfo();
        if (!oldInfoOptional.isPresent()) {
            return;
        }
        ComposedAbilitiesInfo oldComposedAbilitiesInfo = oldInfoOptional.get();
        // 刷新EventDataRecorder，需要把sub_recid和rec_id信息从新数据获取
        ComposedAbilitiesBaseInfo oldPortraitInfo = oldComposedAbilitiesInfo.getPortraitInfo();
        ComposedAbilitiesBaseInfo oldLandscapeInfo = oldComposedAbilitiesInfo.getFoldOrLandScapeInfo();
        if (oldPortraitInfo != null) {
            oldPortraitInfo.setSubRecId(mComposedInfo.getSubRecId());
            oldPortraitInfo.setRecId(mComposedInfo.getRecId());
        }
        if (oldLandscapeInfo != null) {
            oldLandscapeInfo.setSubRecId(mComposedInfo.getSubRecId());
            oldLandscapeInfo.setRecId(mComposedInfo.getRecId());
        }
        // Exposure is recorded against the old info object, which now carries the new ids.
        EventDataRecorder.getInstance().recordExposeStartOnRefresh(oldComposedAbilitiesInfo);
    }
}
