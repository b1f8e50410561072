/*
 * Loads one ability-form row from the launcher database cursor into a LauncherAbilityFormInfo and
 * binds it into the model. load first calls checkItemAvailability, which rejects the row if the
 * feature is off, the intent has no component, or the model or data provider is missing. If the
 * loader task has ability forms disabled, it marks the item as a preview instead of validating it
 * with the provider. load then rebuilds the info, checks the desktop span and the placement, and
 * binds the form to the desktop or into a combination or stack. An invalid intent, an invalid
 * form, a wrong span or a failed placement queues the row id for removal and deletes its form id
 * in the background.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

/**
 * Item loader of ability forms.
 */
public class AbilityFormLoadPolicy extends BaseItemLoadPolicy {
    private static final String TAG = "AbilityFormLoadPolicy";
    /**
     * Set to true only in checkItemAvailability, on the path where the loader task has ability
     * forms disabled; load copies it into the info and also adds preview infos to the model's
     * ability form list.
     */
    private boolean isPreview;

    public AbilityFormLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, loaderTask);
        isPreview = false;
    }

    @Override
    public LauncherAbilityFormInfo buildItemInfo() {
        // Built fresh on every call from the row's intent and cursor, so checkItemAvailability and
        // load each get their own instance; the cursor spans are copied into both span and minimum
        // span.
        LauncherAbilityFormInfo abilityFormInfo = new LauncherAbilityFormInfo(mIntent);
        AbilityFormUtil.setAbilityFromInfoTitleIfNeed(abilityFormInfo);
        abilityFormInfo.setAppId(mLoaderCursor.getAppId());
        abilityFormInfo.setId(mLoaderCursor.getId())
                .setContainer(mLoaderCursor.getContainer())
                .setScreenId(mLoaderCursor.getScreenId())
                .setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY())
                .setSpanX(mLoaderCursor.getSpanX())
                .setSpanY(mLoaderCursor.getSpanY())
                .setMinSpanX(mLoaderCursor.getSpanX())
                .setMinSpanY(mLoaderCursor.getSpanY())
                .setExtendInfo(mExtendInfo);
        // The form layout comes from an intent extra and defaults to 0 when absent;
        // checkAbilitySizeValid derives the expected span from it.
        abilityFormInfo.setFormLayout(IntentUtils.getIntentIntExtra(mIntent, "ohos.extra.param.key.form_dimension", 0));
        // When the intent carries no form id extra, the cursor's app widget id is used;
        // deleteAbilityFormId resolves the id the same way, so both refer to the same form.
        abilityFormInfo.setFormId(IntentUtils.getIntentLongExtra(mIntent, "ohos.extra.param.key.form_identity",
                mLoaderCursor.getAppWidgetId()));
        abilityFormInfo.setFormName(IntentUtils.getIntentStringExtra(mIntent, "ohos.extra.param.key.form_name", null));
        abilityFormInfo.setDeepLink(IntentUtils.getIntentStringExtra(mIntent, "deepLink", null));
        // Runs on every build, so a non-preview form writes this flag twice per load, once from
        // checkItemAvailability and once from load.
        NewHomeRecommendSettingsDbHelper.setHasCardOrCardfoler(Launcher.getLauncher().getContentResolver(), "1");
        return abilityFormInfo;
    }

    /**
     * Checks run cheapest-first; only the invalid-intent and provider-invalid cases queue the row
     * for removal, while a missing feature, model or provider just skips the row and leaves it in
     * the database.
     */
    public boolean checkItemAvailability() {
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.warn(TAG, "current device not support ability form");
            return false;
        }
        // A non-null intent without a component still reaches deleteAbilityFormId with a usable
        // intent, so its form id is deleted.
        if (mIntent == null || mIntent.getComponent() == null) {
            mBgDataModel.getItemsToRemove().add(mId);
            deleteAbilityFormId();
            Logger.warn(TAG, "intent not valid");
            return false;
        }
        LauncherModel launcherModel = mLoaderTask.getLauncherModel();
        if (launcherModel == null) {
            Logger.warn(TAG, "launcher model is null");
            return false;
        }
        AbilityFormDataProvider dataProvider = launcherModel.getAbilityFormDataProvider();
        if (dataProvider == null) {
            Logger.warn(TAG, "data provider is null");
            return false;
        }
        // With ability forms disabled in the loader task, the provider is never consulted and the
        // row is accepted as a preview.
        if (!mLoaderTask.isAbilityFormEnable()) {
            isPreview = true;
            return true;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = buildItemInfo();
        boolean isValid = dataProvider.isAbilityFormValid(launcherAbilityFormInfo);
        if (!isValid) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "ability form info not valid any more. launcherAbilityFormInfo=%s", launcherAbilityFormInfo));
            mBgDataModel.getItemsToRemove().add(mId);
            deleteAbilityFormId();
        }
        return isValid;
    }

    /**
     * Returns silently on a null intent; otherwise the delete runs on the dedicated executor, so
     * the loader thread does not wait for it.
     */
    private void deleteAbilityFormId() {
        if (mIntent == null) {
            return;
        }
        long formId = IntentUtils.getIntentLongExtra(mIntent, "ohos.extra.param.key.form_identity", mLoaderCursor.getAppWidgetId());
        Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.deleteForms(formId));
    }
    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.warn(TAG, "abilityFormInfo not available!");
            return false;
        }
        // A second build is needed because checkItemAvailability does not hand back its info, and
        // on the preview path it never builds one.
        LauncherAbilityFormInfo info = buildItemInfo();
        // Span is checked before placement, so a desktop form with a mismatched span is removed
        // without touching the cursor's placement check.
        if (!checkAbilitySizeValid(info)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "checkAbilitySizeValid fail, info:%s", info));
            mBgDataModel.getItemsToRemove().add(mId);
            deleteAbilityFormId();
            return false;
        }
        if (!mLoaderCursor.checkItemPlacement(info)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "checkItemPlacement fail, info:%s", info));
            mBgDataModel.getItemsToRemove().add(mId);
            deleteAbilityFormId();
            return false;
        }

        info.setIsPreview(isPreview);
        if (isPreview) {
            LauncherModel.getAbilityFormList().add(info);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "load, info = %s", info));
        bindInfo(info);
        return true;
    }

    /**
     * Null info or a null context fails. Only forms on the desktop are compared, and the expected
     * span is computed from the form layout. For example, if the calculator yields 2x2 and the row
     * has spanX 4 and spanY 2, the form is rejected.
     */
    private boolean checkAbilitySizeValid(LauncherAbilityFormInfo info) {
        if (info == null) {
            return false;
        }
        // only forms placed directly on the desktop need a matching span
        if (info.getContainerType() != -100) {
            return true;
        }
        if (mContext == null) {
            Logger.err(TAG, "checkAbilitySizeValid mContext is null !");
            return false;
        }
        AbilityFormCalculator calculator = new AbilityFormCalculator(mContext, info.getFormLayout());
        int spanX = calculator.getSpanX();
        int spanY = calculator.getSpanY();
        return info.getSpanX() == spanX && info.getSpanY() == spanY;
    }

    /**
     * Every bound form is counted and registered in the id map before routing; a desktop container
     * (-100) binds through the loader task, and any other goes to bindFormIntoGroup.
     */
    public void bindInfo(ItemInfo itemInfo) {
        Logger.err(TAG, "bind abilityFormInfo");
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "abilityFormInfo is null");
            return;
        }
        AbilityFormUtil.incrementAbilityForm((LauncherAbilityFormInfo) itemInfo);
        LauncherModel.getItemsIdMap().put(itemInfo.getId(), itemInfo);
        if (mContainerType == -100) {
            mLoaderTask.bindInfo(itemInfo);
        } else {
            bindFormIntoGroup(itemInfo);
        }
    }

    /**
     * -106 adds the form to the combination keyed by the container id, and -105 adds it to the
     * stack keyed by the container id and a layout computed from this row's spans. Any other
     * container type is only registered in the id map.
     */
    private void bindFormIntoGroup(ItemInfo itemInfo) {
        if (mContainerType == -106) {
            LauncherModel.findOrMakeFormCombination(
                    LauncherModel.getFormCombinations(), mContainerId).onItemAdded(itemInfo);
        } else if (mContainerType == -105) {
            int formLayout = AbilityFormCalculator.getFormLayout(new int[]{mLoaderCursor.getSpanX(), mLoaderCursor.getSpanY()});
            FormStackInfo formStackInfo = LauncherModel.findOrMakeFormStack(LauncherModel.getAbilityFormStacks(),
                    mContainerId, formLayout);
            formStackInfo.addInfo(itemInfo, false);
        }
    }
}
