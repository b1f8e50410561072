/*
 * Keeps an in-memory catalogue of the service forms each app offers, plus each app's chosen
 * default form, and answers launcher queries about them. The form catalogue is a concurrent map
 * from an app key (the form's related bundle name, or else its original bundle name) to a list of
 * wrappers. It is filled wholesale by refreshAllFormInfo and patched per package on the helper
 * executor when onPackageChanged reports installs, updates or removals. Default forms live in a
 * second concurrent map of intents keyed by package. That map is loaded from shared preferences in
 * the constructor and written back as a delimited string set after every change. Until
 * refreshAllFormInfo has run, the catalogue is empty, so every support, validity and default-form
 * query answers false or empty.
 */
package com.huawei.android.launcher.abilityform.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.AbilityUpdateInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.AppInstallDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.AppUpdateDatasource;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.localability.FormInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务卡片数据提供类
 *
 */
public class AbilityFormDataProvider {
    private static final String TAG = "AbilityFormDataProvider";

    private final LauncherModel mModel;

    /**
     * application里的所有支持FA卡片的信息
     * 大小尺寸的FormInfo
     */
    private final ConcurrentHashMap<String, List<FormInfoWrapper>> mAbilityFormInfoMap = new ConcurrentHashMap<>(8);

    /**
     * 支持FA卡片APP的包名对应默认FA卡片的Intent
     */
    private final ConcurrentHashMap<String, Intent> mDefaultAbilityFormInfoMap = new ConcurrentHashMap<>(8);

    /**
     * 构造器，初始化默认的卡片数据
     *
     * @param model Launcher的数据模型
     */
    public AbilityFormDataProvider(LauncherModel model) {
        // The model is used later to set the ability-ready flag during a full refresh and to reach
        // the launcher's form host after a package change.
        mModel = model;
        // Only the persisted defaults are loaded here; the form catalogue stays empty until
        // refreshAllFormInfo is called.
        generateDefaultAbilityFormMap();
    }

    /**
     * Rebuilds the default-form map from the persisted string set. Each entry holds up to seven
     * fields joined by the delimiter: package, ability class, module, form name, dimension, form
     * id and map key. For example, "p!@#%A!@#%m!@#%f!@#%2!@#%42!@#%k" yields an intent for
     * component (p, A) with dimension 2 and form id 42, stored under key k.
     */
    private void generateDefaultAbilityFormMap() {
        Context application = LauncherApplication.getActiveInstance();
        // Without an application context the preferences cannot be read, so the default map stays
        // empty.
        if (application == null) {
            Logger.info(TAG, "application is null, not init defaultAbilityMap");
            return;
        }
        SharedPreferences abilityFormSharedPositions = application
                .getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        Set<String> abilityFormSet = abilityFormSharedPositions
                .getStringSet("sp_default_ability_form", null);
        // Nothing has been persisted yet, so there are no defaults to restore.
        if ((abilityFormSet == null) || (abilityFormSet.size() == 0)) {
            Logger.info(TAG, "abilityFormSet is null");
            return;
        }

        for (String itemInfo : abilityFormSet) {
            // The split fields are read by position; the same order is written by
            // packageNameAndIntentToString.
            String[] strings = itemInfo.split("!@#%");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(strings[0], strings[1]));
            intent.putExtra("ohos.extra.param.key.module_name", strings[2]);
            intent.putExtra("ohos.extra.param.key.form_name", strings[3]);
            // A dimension that does not parse becomes -1, and packageNameAndIntentToString later
            // refuses to persist a dimension below 0.
            intent.putExtra("ohos.extra.param.key.form_dimension", DataProcessUtil.string2Int(strings[4], -1));
            long formId = 0;
            // Five-field entries carry no form id or key, so the id defaults to 0 here and the key
            // falls back to the first field below.
            if (strings.length >= 6) {
                formId = DataProcessUtil.string2Long(strings[5], 0);
            }
            intent.putExtra("ohos.extra.param.key.form_identity", formId);
            // The seventh field is the key the entry was saved under, which can differ from the
            // component package in the first field.
            String originalBundleName = null;
            if (strings.length >= 7) {
                originalBundleName = strings[6];
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "default ability form info intent:%s", intent.toUri(0)));
            // With no saved key, the component package in the first field doubles as the map key.
            if (TextUtils.isEmpty(originalBundleName)) {
                mDefaultAbilityFormInfoMap.put(strings[0], intent);
            } else {
                mDefaultAbilityFormInfoMap.put(originalBundleName, intent);
            }
        }
    }

    /**
     * 刷新应用内置默认卡片信息
     *
     * @param bundleName 卡片的包名
     * @param intent 卡片对应的intent
     */
    public void refreshDefaultAbilityFormMap(String bundleName, Intent intent) {
        // An intent without a component cannot be serialized later, so it is rejected here along
        // with null arguments.
        if (bundleName == null || intent == null || intent.getComponent() == null) {
            Logger.info(TAG, "refresh default ability from map failed");
            return;
        }
        Logger.info(TAG, "refreshDefaultAbilityFormMap bundleName %s", bundleName);
        // 仅当已有默认卡片记录了formIdentity时才更新
        if (mDefaultAbilityFormInfoMap.containsKey(bundleName)
                && IntentUtils.getIntentLongExtra(
                mDefaultAbilityFormInfoMap.get(bundleName), "ohos.extra.param.key.form_identity", -1) != -1) {
            // Reached only when an entry already exists for the bundle and its form identity, read
            // with -1 as the fallback, is not -1. Entries loaded by the constructor always carry
            // an identity, because 0 is written when none was saved.
            setDefaultAbilityFormMap(bundleName, intent);
        }
    }

    /**
     * 上滑互动创建卡片更新默认卡片信息
     *
     * @param bundleName 卡片的包名
     * @param intent 卡片对应的intent
     */
    public void setDefaultAbilityFormMapBySlipUp(String bundleName, Intent intent) {
        if (bundleName == null || intent == null || intent.getComponent() == null) {
            Logger.info(TAG, "set default ability from map failed");
            return;
        }
        Logger.info(TAG, "setDefaultAbilityFormMapBySlipUp");
        // Unlike refreshDefaultAbilityFormMap, this path does not require an existing entry and
        // always overwrites it.
        setDefaultAbilityFormMap(bundleName, intent);
    }

    /**
     * 更新默认卡片信息
     *
     * @param bundleName 卡片的包名
     * @param intent 卡片对应的intent
     */
    public void setDefaultAbilityFormMap(String bundleName, Intent intent) {
        if (bundleName == null || intent == null || intent.getComponent() == null) {
            Logger.info(TAG, "set default ability from map failed");
            return;
        }
        Logger.info(TAG, "setDefaultAbilityFormMap bundleName:%s intent:%s",
                bundleName, intent.toUri(0));
        // The new intent replaces any previous one for the bundle, and the whole map is then
        // persisted again.
        mDefaultAbilityFormInfoMap.put(bundleName, intent);
        saveDefaultAbilityFormInfo();
    }

    /**
     * 重置默认卡片id
     *
     * @param bundleName 卡片的包名
     */
    public void resetDefaultAbilityFormId(String bundleName) {
        // An empty or null bundle name has no entry, so there is nothing to reset.
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        Intent intent = mDefaultAbilityFormInfoMap.get(bundleName);
        if (intent != null) {
            // The stored intent is changed in place, so anything else holding this same intent
            // object sees the id drop to 0.
            intent.putExtra("ohos.extra.param.key.form_identity", 0L);
            // After a reset, the default is no longer marked as a temporary card in its customize
            // bundle.
            addTempCardFlag(intent, false);
            // The reset id and flag must be persisted; otherwise the old id would come back on the
            // next constructor load.
            saveDefaultAbilityFormInfo();
        }
    }

    /**
     * 删除默认卡片id
     *
     * @param bundleName 卡片的包名
     */
    public void deleteDefaultAbilityFormId(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        Intent intent = mDefaultAbilityFormInfoMap.get(bundleName);
        // Only the form instance is deleted; the default entry stays in the map with its old id
        // until reset or replaced.
        long formId = IntentUtils.getIntentLongExtra(intent, "ohos.extra.param.key.form_identity", 0);
        // Ids of 0 or below mean no instance was created, so there is nothing to delete.
        if (formId > 0) {
            // Deletion runs on the helper executor, so this method returns before the form is
            // actually removed.
            Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.deleteForms(formId));
        }
    }

    /**
     * True only when the component class name, module name and form name are all non-empty and
     * equal the wrapper's ability, module and form names. Dimension is not compared, so one
     * wrapper matches defaults of any size.
     */
    private boolean isIntentEqualsFormInfoWrapper(Intent intent, FormInfoWrapper wrapper) {
        if (intent == null || wrapper == null || intent.getComponent() == null
                || wrapper.getComponentName() == null) {
            return false;
        }
        // Despite the variable name, this holds the component class name, which is compared with
        // the wrapper's ability name below.
        String bundleName = intent.getComponent().getClassName();
        String moduleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", "");
        String formName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", "");
        return !TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(formName)
                && bundleName.equals(wrapper.getAbilityName())
                && moduleName.equals(wrapper.getModuleName())
                && formName.equals(wrapper.getFormName());
    }

    /**
     * Rewrites the whole preference set from the current map rather than patching it. An entry
     * that fails serialization is therefore absent from the saved set while it stays in memory.
     */
    private void saveDefaultAbilityFormInfo() {
        Context application = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences = application.getSharedPreferences(
                "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A fresh set is built each time so that entries removed from the map disappear from the
        // stored set as well.
        Set<String> abilityFormInfoSet = new HashSet<>(16);
        Iterator<Map.Entry<String, Intent>> it = mDefaultAbilityFormInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Intent> entry = it.next();
            String packageNameAndIntentToString = packageNameAndIntentToString(entry.getKey(), entry.getValue());
            if (TextUtils.isEmpty(packageNameAndIntentToString)) {
                continue;
            }
            abilityFormInfoSet.add(packageNameAndIntentToString);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "saveDefaultAbilityFormInfo default form set:%s",
                abilityFormInfoSet));
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putStringSet("sp_default_ability_form", abilityFormInfoSet).apply();
    }

    /**
     * Serializes one default entry into the seven-field form read back by
     * generateDefaultAbilityFormMap. It returns an empty string, which the saver skips, when the
     * component, module or form name is missing or the dimension is below 0. Example: key k with
     * component (p, A), module m, form f, dimension 2 and id 0 gives
     * "p!@#%A!@#%m!@#%f!@#%2!@#%0!@#%k".
     */
    private String packageNameAndIntentToString(String bundleName, Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        String moduleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", "");
        String formName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", "");
        int formDimension = IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", -1);
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(formName) || formDimension < 0) {
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "parameters not valid: intent:%s", intent.toUri(0)));
            return "";
        }

        ComponentName componentName = intent.getComponent();
        String preBundleName;
        // The first field prefers the original_bundle_name extra when the intent carries it, and
        // otherwise uses the component's package.
        if (!(intent.getExtras() != null && intent.getExtras().containsKey("original_bundle_name"))) {
            preBundleName = componentName.getPackageName();
        } else {
            preBundleName = IntentUtils.getIntentStringExtra(
                    intent, "original_bundle_name", componentName.getPackageName());
        }

        StringBuilder builder = new StringBuilder(256);
        // The key passed in goes last, as the seventh field, so that the loader can restore the
        // entry under the same key.
        builder.append(preBundleName)
                .append("!@#%")
                .append(componentName.getClassName())
                .append("!@#%")
                .append(IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", ""))
                .append("!@#%")
                .append(IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", ""))
                .append("!@#%")
                .append(IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", -1))
                .append("!@#%")
                .append(IntentUtils.getIntentLongExtra(intent, "ohos.extra.param.key.form_identity", 0))
                .append("!@#%")
                .append(bundleName);
        return builder.toString();
    }

    /**
     * 刷新所有卡片信息
     */
    public void refreshAllFormInfo() {
        // Rebuilds the entire catalogue from the form service. Callers that change the map
        // afterwards rely on this running first.
        Logger.info(TAG, "refreshAllFormInfo start");
        // On devices without form support, the map is left untouched and every query stays empty.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, " current device not support ability form");
            return;
        }
        // Clearing happens before the readiness check, so when the service is not ready the
        // catalogue ends up empty rather than stale.
        mAbilityFormInfoMap.clear();
        if (!AbilityFormUtil.isAbilityFormReady()) {
            Logger.info(TAG, " ability form not enable now, return");
            return;
        }
        // The model is told forms are available only after the readiness check has passed.
        mModel.setIsAbilityReady(true);
        List<FormInfo> allFormInfos = AbilityFormUtil.getAllFormsInfo();
        Logger.info(TAG, "all forms info size:" + allFormInfos.size());
        // Forms are grouped by related bundle name, or original bundle name when that is empty,
        // through updateAbilityFormInfoMap.
        updateAbilityFormInfoMap(allFormInfos);
        LogCollectHelper.getInstance().writeTypeLog("INFO", TAG,
                String.format(Locale.ENGLISH, "support ability form, package name:%s", mAbilityFormInfoMap.keySet()));
    }

    /**
     * Dimension 7 forms are hidden from the add list unless the package is one of the two calendar
     * packages named below. Example: dimension 2 returns false for any package; dimension 7
     * returns true for any other package.
     */
    private boolean needSkipFormSupplier(String packageName, int dimension) {
        if (dimension != 7) {
            return false;
        }
        return !TextUtils.equals(packageName, "com.huawei.calendar")
                && !TextUtils.equals(packageName, "com.android.calendar");
    }

    /**
     * Applies one package change to each update info and collects those for which a change was
     * applied. Entries that fail, or whose per-app query reports code 1, are left out of the
     * result.
     */
    private List<AbilityUpdateInfo> updateAllFormInfo(List<AbilityUpdateInfo> origin, int operation) {
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, "updateAllFormInfo current device not support ability form");
            return Collections.emptyList();
        }
        // If the form service is not ready, no per-app query is made and the host is notified with
        // an empty list.
        if (!AbilityFormUtil.isAbilityFormReady()) {
            Logger.info(TAG, "updateAllFormInfo ability form not enable now, return");
            return Collections.emptyList();
        }
        List<AbilityUpdateInfo> updateInfoList = new ArrayList<>();
        // Infos are processed in order, and each one patches the shared catalogue before the next
        // is handled.
        for (AbilityUpdateInfo info : origin) {
            AbilityUpdateInfo updateInfo = updateFormInfoByApp(info, operation);
            if (updateInfo != null) {
                updateInfoList.add(updateInfo);
            }
        }
        return updateInfoList;
    }

    /**
     * Returns the info when the catalogue was changed for it, and null when it is invalid or the
     * per-app query returns code 1.
     */
    private AbilityUpdateInfo updateFormInfoByApp(AbilityUpdateInfo info, int operation) {
        if (info == null || TextUtils.isEmpty(info.getInfoPackageName())) {
            return null;
        }
        // Operations 12 and 3 only remove entries and never query the app's current forms.
        if (isAbilityFormRemoved(info, operation)) {
            return info;
        }

        // The result's first element is a status code and the second is the app's current form
        // list.
        Pair<Integer, List<FormInfo>> formResultByApp = AbilityFormUtil.getFormResultByApp(info.getBundleName());
        if (formResultByApp.first == 1) {
            return null;
        }
        List<FormInfo> formInfos = formResultByApp.second;
        // An app that now offers no forms loses its entries, and the bubble bar is refreshed if
        // its list empties.
        if (CollectionUtil.isListEmpty(formInfos)) {
            removeFormInfoInMap(info.getRelatedBundleName(), info.getBundleName(), true);
            return info;
        }

        // Otherwise the app's entries are replaced with its latest form list.
        updateFormsByLatestFormList(info, operation, formInfos);
        return info;
    }

    /**
     * Replaces an app's catalogue entries with its latest forms. The key is taken from the first
     * form with a non-empty related or original bundle name, and every later form is added under
     * that same key, whatever its own bundle names. Old entries are cleared only once, when that
     * first key is found, so the new forms are not removed again as they are added.
     */
    private void updateFormsByLatestFormList(AbilityUpdateInfo info, int operation, List<FormInfo> formInfos) {
        boolean isPkgNameFlag = true;
        String packageName = null;
        for (FormInfo formInfo : formInfos) {
            FormInfoWrapper formWrapper = new FormInfoWrapper(formInfo);
            String pkgName;
            // A related bundle name takes priority over the original one as the grouping key.
            if (TextUtils.isEmpty(formWrapper.getRelatedBundleName())) {
                pkgName = formWrapper.getOriginalBundleName();
            } else {
                pkgName = formWrapper.getRelatedBundleName();
            }
            // Forms with neither name are skipped and cannot set the key.
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            if (isPkgNameFlag) {
                isPkgNameFlag = false;
                packageName = pkgName;

                // 遇到首个有效包名时，先清理旧的卡片
                if (operation == 11
                        && !TextUtils.equals(packageName, info.getBundleName())) {
                    // For operation 11, when the new key differs from the app's bundle name,
                    // entries left under the bundle's own key are cleared too.
                    removeFormInfoInMap(info.getBundleName(), info.getBundleName(), false);
                }
                // Removes only wrappers under this key whose bundle name equals the updated app's,
                // so forms that other apps filed under the same key are kept.
                removeFormInfoInMap(packageName, info.getBundleName(), false);
            }
            // Appends to the existing list for the key, or starts a new list when the key is
            // absent.
            if (mAbilityFormInfoMap.containsKey(packageName)) {
                mAbilityFormInfoMap.get(packageName).add(formWrapper);
            } else {
                List<FormInfoWrapper> formList = new ArrayList<>(8);
                formList.add(formWrapper);
                mAbilityFormInfoMap.put(packageName, formList);
            }
        }
        // If no form had a usable name, nothing was added, so the recommend list, log and bubble
        // bar are left alone.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        addToRecommendList(operation, packageName);
        loggerUpdateAbilityInfo(packageName);
        // Only operations 11 and 1 refresh the bubble bar here.
        if (operation == 11 || operation == 1) {
            updateBubbleHorizontalBar(packageName);
        }
    }

    /**
     * Operations 11 and 1 send the app's recommended form to the install source, and operation 2
     * sends it to the update source. Any other code, including 10, only logs. Nothing is added
     * when RecommendUtils finds no recommended form.
     */
    private void addToRecommendList(int operation, String packageName) {
        if (operation == 11 || operation == 1) {
            LauncherAbilityFormInfo formInfo = RecommendUtils.getRecommendAbility(
                    mAbilityFormInfoMap.get(packageName)).orElse(null);
            if (formInfo != null) {
                AppInstallDatasource.getInstance().onDataAdd(formInfo);
            }
        } else if (operation == 2) {
            LauncherAbilityFormInfo formInfo = RecommendUtils.getRecommendAbility(
                    mAbilityFormInfoMap.get(packageName)).orElse(null);
            if (formInfo != null) {
                AppUpdateDatasource.getInstance().onDataAdd(formInfo);
            }
        } else {
            Logger.info(TAG, "add to recommend list fail");
        }
    }

    /**
     * Logs the app's current wrapper list, and logs nothing when the list is missing or empty.
     */
    private void loggerUpdateAbilityInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<FormInfoWrapper> wrappers = mAbilityFormInfoMap.get(packageName);
        if (CollectionUtil.isListEmpty(wrappers)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "support ability form, package name:%s, form info list:%s", packageName, wrappers));
    }

    /**
     * For operations 12 and 3 this removes the app's forms and returns true, so the caller stops
     * there. Every other operation returns false and continues to the full per-app update.
     */
    private boolean isAbilityFormRemoved(AbilityUpdateInfo info, int operation) {
        if (operation != 12 && operation != 3) {
            return false;
        }
        if (info != null) {
            // Removal is keyed by the related bundle name; if that is empty, removeFormInfoInMap
            // searches the catalogue for the bundle.
            removeFormInfoInMap(info.getRelatedBundleName(), info.getBundleName(), true);
            if (operation == 12) {
                // 解除关联后重新加载该包自身的卡片
                updateFormMapWithDisassociated(info.getBundleName());
            }
        }
        // True is returned even for a null info, so removal operations never fall through to the
        // query path.
        return true;
    }

    /**
     * Loads a bundle's own forms back into the catalogue after its association was removed. This
     * is skipped when the bundle already has a key or the per-app query returns code 1.
     */
    private void updateFormMapWithDisassociated(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        // A bundle that already has a key keeps its current list, which prevents adding the same
        // forms twice.
        if (mAbilityFormInfoMap.containsKey(bundleName)) {
            return;
        }
        Pair<Integer, List<FormInfo>> result = AbilityFormUtil.getFormResultByApp(bundleName);
        if (result.first == 1) {
            return;
        }
        List<FormInfo> formInfos = result.second;
        if (CollectionUtil.isListEmpty(formInfos)) {
            return;
        }
        // Reuses the full-refresh grouping, so each form goes under its own related or original
        // bundle name.
        updateAbilityFormInfoMap(formInfos);
    }

    /**
     * Groups forms into the catalogue by related bundle name, or else original bundle name,
     * appending to existing lists. It never removes anything, so callers clear stale entries
     * first.
     */
    private void updateAbilityFormInfoMap(List<FormInfo> formInfosList) {
        for (FormInfo formInfo : formInfosList) {
            FormInfoWrapper formWrapper = new FormInfoWrapper(formInfo);
            String packageName;
            if (TextUtils.isEmpty(formWrapper.getRelatedBundleName())) {
                packageName = formWrapper.getOriginalBundleName();
            } else {
                packageName = formWrapper.getRelatedBundleName();
            }
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            // Lists created here are plain ArrayLists that later package changes modify in place.
            if (mAbilityFormInfoMap.containsKey(packageName)) {
                List<FormInfoWrapper> wrappers = mAbilityFormInfoMap.get(packageName);
                if (wrappers != null) {
                    wrappers.add(formWrapper);
                }
            } else {
                List<FormInfoWrapper> formList = new ArrayList<>(8);
                formList.add(formWrapper);
                mAbilityFormInfoMap.put(packageName, formList);
            }
        }
    }

    /**
     * Removes the wrappers whose bundle name equals bundleName from the list under packageName.
     * When packageName is empty, the key is found by searching for a wrapper with that bundle
     * name. The key is dropped once its list becomes empty.
     */
    private void removeFormInfoInMap(String packageName, String bundleName, boolean isNeedUpdateBubbleBar) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        // Example: with packageName empty and bundle b stored under key k, the lookup returns k,
        // and b's wrappers are removed from k's list.
        if (TextUtils.isEmpty(packageName)) {
            packageName = findPackageByBundleName(bundleName);
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // 删除后尝试从推荐列表移除
        AppUpdateDatasource.getInstance().onDataRemove(packageName);
        // Both recommend sources are cleared for the key before the list is checked, so they are
        // cleared even when the key has no forms.
        AppInstallDatasource.getInstance().onDataRemove(packageName);

        List<FormInfoWrapper> formInfos = mAbilityFormInfoMap.get(packageName);
        if (CollectionUtil.isListEmpty(formInfos)) {
            return;
        }
        // An iterator is used so that matching wrappers can be removed during the walk.
        Iterator<FormInfoWrapper> iterator = formInfos.iterator();
        while (iterator.hasNext()) {
            FormInfoWrapper next = iterator.next();
            if (TextUtils.equals(bundleName, next.getBundleName())) {
                iterator.remove();
            }
        }
        // The bubble bar is refreshed only when the app is left with no forms and the caller asked
        // for it.
        if (CollectionUtil.isListEmpty(formInfos)) {
            mAbilityFormInfoMap.remove(packageName);
            if (isNeedUpdateBubbleBar) {
                updateBubbleHorizontalBar(packageName);
            }
        } else {
            // Puts the same, now shortened, list back under the key.
            mAbilityFormInfoMap.put(packageName, formInfos);
        }
    }

    /**
     * Returns the first key whose list holds a wrapper with the given bundle name, or an empty
     * string if there is none.
     */
    private String findPackageByBundleName(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return "";
        }
        // The scan walks every key and its whole list, so the cost grows with the total number of
        // cached forms.
        for (Map.Entry<String, List<FormInfoWrapper>> entry : mAbilityFormInfoMap.entrySet()) {
            List<FormInfoWrapper> formInfoWrappers = entry.getValue();
            for (FormInfoWrapper formInfoWrapper : formInfoWrappers) {
                if (formInfoWrapper == null) {
                    continue;
                }
                if (TextUtils.equals(bundleName, formInfoWrapper.getBundleName())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Does nothing when there is no launcher activity; otherwise the bar update is posted to the
     * UI thread.
     */
    private void updateBubbleHorizontalBar(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Activity activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }
        // The launcher is fetched again inside the posted task instead of reusing the activity
        // captured above.
        activity.runOnUiThread(() -> AbilityFormUtil.updateBubbleHorizontalBar(Launcher.getLauncher(),
                packageName));
    }

    /**
     * Removes the stored default for the package and persists the change, but only when an entry
     * exists.
     */
    private void deleteDefaultFormInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (mDefaultAbilityFormInfoMap.containsKey(packageName)) {
            mDefaultAbilityFormInfoMap.remove(packageName);
            saveDefaultAbilityFormInfo();
        }
    }

    /**
     * 判断该应用是否有可添加为卡片的服务
     *
     * @param itemInfo 快捷方式数据
     * @return true/false 是否支持卡片
     */
    public boolean isSupportAbilityForm(ItemInfo itemInfo) {
        // Only item types 0 and 1 are checked; every other type, and null, reports no support.
        if (itemInfo == null || (itemInfo.getItemType() != 0
                && itemInfo.getItemType() != 1)) {
            return false;
        }
        if (itemInfo.getInfoPackageName() == null) {
            Logger.info(TAG, "current shortcut info package name is null");
            return false;
        }
        // The answer depends only on the item's package name.
        return isSupportAbilityForm(itemInfo.getInfoPackageName());
    }

    /**
     * 判断该应用是否有可添加为卡片的服务
     *
     * @param packageName 包名
     * @return true/false 是否支持卡片
     */
    public boolean isSupportAbilityForm(String packageName) {
        // True when the key has at least one wrapper that ServiceCardUtils accepts as displayable.
        if (TextUtils.isEmpty(packageName)) {
            Logger.info(TAG, "current shortcut info package name is null");
            return false;
        }
        List<FormInfoWrapper> formInfoWrappers = mAbilityFormInfoMap.get(packageName);
        if (formInfoWrappers == null) {
            return false;
        }
        // The check streams over a snapshot copy, so the shared list is not iterated directly.
        List<FormInfoWrapper> result = new ArrayList<>(formInfoWrappers);
        return result.stream().anyMatch(ServiceCardUtils::isDisplayableInfo);
    }

    /**
     * 判断服务卡片能否展示
     *
     * @param wrapper 服务卡片数据
     * @return 服务卡是否生效
     */
    public boolean isAbilityFormValid(LauncherAbilityFormInfo wrapper) {
        // Checks the intent first against the cached catalogue and then against the bundle's pack
        // info. The first check may also refresh the intent from the matching wrapper.
        if (wrapper == null) {
            return false;
        }
        Intent intent = wrapper.getIntent();
        if (isFormValidByAllFormInfo(intent)) {
            return true;
        }
        // The fallback covers forms that are not in the catalogue, for example before a refresh or
        // for keys that were never cached.
        if (AbilityFormUtil.isBundlePackInfoFormValid(intent)) {
            return true;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "isAbilityFormValid failed, formInfo = %s", wrapper.getFormInfoString()));
        return false;
    }

    // 根据已缓存的全部卡片信息校验intent，匹配成功时用卡片信息刷新intent
    private boolean isFormValidByAllFormInfo(Intent intent) {
        // The catalogue key is the related bundle name, or the original bundle name when the
        // related one is empty.
        String bundleName = IntentUtils.getIntentStringExtra(intent,
                "related_bundle_name", "");
        String originBundleName = IntentUtils.getIntentStringExtra(intent,
                "original_bundle_name", "");
        if (TextUtils.isEmpty(bundleName)) {
            bundleName = originBundleName;
        }
        // The component's class name is matched against the wrappers' ability names.
        String abilityName = intent.getComponent().getClassName();
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(abilityName)) {
            Logger.info(TAG, " ability form info invalid by bundleName or abilityName is null !");
            return false;
        }
        List<FormInfoWrapper> wrappers = mAbilityFormInfoMap.get(bundleName);
        if (wrappers == null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "isFormValidByAllFormInfo wrappers is null, bundleName = %s",
                    bundleName));
            return false;
        }
        String formName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", "");
        String moudleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", "");
        // A missing dimension reads as 0 and matches only a wrapper that lists 0 among its
        // supported dimensions.
        int formDimension = IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", 0);
        for (FormInfoWrapper formInfoWrapper : wrappers) {
            if (formInfoWrapper == null) {
                continue;
            }
            // The first matching wrapper wins; its data is copied into the intent before true is
            // returned.
            if (isContainsAbilityForm(abilityName, moudleName, formName, formDimension, formInfoWrapper)) {
                AbilityFormUtil.refreshIntentByFormInfo(intent, formInfoWrapper);
                return true;
            }
        }
        return false;
    }

    /**
     * True only when ability, module and form names are equal and the requested dimension is in
     * the wrapper's supported set. A wrapper with a null set never matches.
     */
    private boolean isContainsAbilityForm(String abilityName, String moudleName,
            String formName, int formDimension, FormInfoWrapper formInfoWrapper) {
        return TextUtils.equals(abilityName, formInfoWrapper.getAbilityName())
                && TextUtils.equals(moudleName, formInfoWrapper.getModuleName())
                && TextUtils.equals(formName, formInfoWrapper.getFormName())
                && formInfoWrapper.getSupportDimensions() != null
                && formInfoWrapper.getSupportDimensions().contains(formDimension);
    }

    /**
     * 根据快捷方式返回该应用支持的卡片
     *
     * @param itemInfo 快捷方式数据
     * @return 该应用支持的卡片列表
     */
    public List<LauncherAbilityFormInfo> getLauncherAbilityFormInfoList(ItemInfo itemInfo) {
        // The key is the item's package name, so forms grouped under a related bundle name are
        // found only when that name is the item's package.
        if (itemInfo == null || TextUtils.isEmpty(itemInfo.getInfoPackageName())) {
            Logger.info(TAG, " getLauncherAbilityFormInfoList, shortcut info invalid");
            return Collections.emptyList();
        }
        String bundleName = itemInfo.getInfoPackageName();
        if (TextUtils.isEmpty(bundleName)) {
            Logger.info(TAG, " getLauncherAbilityFormInfoList, bundle name invalid");
            return Collections.emptyList();
        }
        // A package with no key yields an empty list instead of null.
        if (mAbilityFormInfoMap.get(bundleName) == null) {
            Logger.info(TAG, " getLauncherAbilityFormInfoList, get info from abilityFormInfoMap failed");
            return Collections.emptyList();
        }
        // One entry is built per supported dimension of each wrapper.
        return buildLauncherAbilityFormInfo(mAbilityFormInfoMap.get(bundleName));
    }

    /**
     * Expands each wrapper into one entry per supported dimension and drops dimension 7 for
     * packages that are not listed in needSkipFormSupplier. Entries not meant for the full add
     * sheet are then removed. Example: a wrapper supporting dimensions 2 and 3 yields two entries,
     * with layouts 2 and 3.
     */
    private List<LauncherAbilityFormInfo> buildLauncherAbilityFormInfo(List<FormInfoWrapper> formInfoWrappers) {
        if (formInfoWrappers == null || formInfoWrappers.size() <= 0) {
            Logger.info(TAG, "buildLauncherAbilityFormInfo, wrappers empty");
            return Collections.emptyList();
        }
        List<LauncherAbilityFormInfo> launchers = new ArrayList<>(8);
        // Iterates over a copy so that package-change updates on the helper thread cannot disturb
        // the loop.
        for (FormInfoWrapper wrapper : new ArrayList<>(formInfoWrappers)) {
            for (Integer dimension : wrapper.getSupportDimensions()) {
                if (needSkipFormSupplier(wrapper.getBundleName(), dimension)) {
                    continue;
                }
                LauncherAbilityFormInfo info = new LauncherAbilityFormInfo(wrapper);
                info.setFormLayout(dimension);
                launchers.add(info);
            }
        }
        // Filtering happens after expansion, so each dimension's entry is judged on its own.
        launchers.removeIf(item -> !item.isShowOnFormFullSheetList());
        // An empty result is returned as the immutable shared empty list, not the mutable working
        // list.
        if (launchers.size() == 0) {
            return Collections.emptyList();
        }
        return launchers;
    }

    /**
     * Dimension -1 keeps the layout LauncherAbilityFormInfo derives from the wrapper. The result
     * is always marked as a temporary card.
     */
    private LauncherAbilityFormInfo buildLauncherAbilityFormInfo(FormInfoWrapper formInfo, int dimension) {
        LauncherAbilityFormInfo launcherAbilityFormInfo = new LauncherAbilityFormInfo(formInfo);
        if (dimension != -1) {
            launcherAbilityFormInfo.setFormLayout(dimension);
        }
        addTempCardFlag(launcherAbilityFormInfo.getIntent(), true);
        return launcherAbilityFormInfo;
    }

    /**
     * Same as above, but also applies a form id when it is not 0, so a persisted form instance can
     * be reused.
     */
    private LauncherAbilityFormInfo buildLauncherAbilityFormInfo(FormInfoWrapper formInfo,
            int dimension, long formId) {
        LauncherAbilityFormInfo launcherAbilityFormInfo = new LauncherAbilityFormInfo(formInfo);
        if (dimension != -1) {
            launcherAbilityFormInfo.setFormLayout(dimension);
        }
        if (formId != 0) {
            launcherAbilityFormInfo.setFormId(formId);
        }
        addTempCardFlag(launcherAbilityFormInfo.getIntent(), true);
        return launcherAbilityFormInfo;
    }

    /**
     * 初始化图标所在页面时，获取默认卡片信息
     *
     * @param shortcutInfo apk图标信息
     * @return 默认卡片信息
     */
    public Optional<LauncherAbilityFormInfo> generateDefaultAbilityFormInfo(ShortcutInfo shortcutInfo) {
        // The info is returned at once, before its title is set; the title is filled in later on
        // the main thread.
        Optional<LauncherAbilityFormInfo> optional = getDefaultFormInfo(shortcutInfo);
        if (!optional.isPresent()) {
            return Optional.empty();
        }

        LauncherAbilityFormInfo info = optional.get();
        // The app name is looked up on the thread pool, and the title is set through the main
        // executor.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            CharSequence appName = AppNameCache.getSupportAbilityFormAppName(info.getInfoPackageName());
            Executors.MAIN_EXECUTOR.execute(() -> info.setTitle(appName));
        }, "AbilityFormDataProvider.generateDefaultAbilityFormInfo"));
        return Optional.of(info);
    }

    /**
     * 判断服务卡片是否是默认卡片
     *
     * @param info 服务卡片数据
     * @return true/false
     */
    public boolean isDefaultFormInfo(LauncherAbilityFormInfo info) {
        // If the package has no stored default, the form counts as default when its layout equals
        // the dimension of the package's matching default wrapper. If a default is stored, the two
        // intents are compared.
        if (info == null) {
            return false;
        }
        String packageName = info.getInfoPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = mDefaultAbilityFormInfoMap.get(packageName);
        if (intent == null) {
            // Example: with no stored default and a matching default wrapper of dimension 2, a
            // form with layout 2 returns true. When no wrapper matches, -1 is compared instead.
            return info.getFormLayout() == getDefaultFormInfoDimension(info);
        }
        Intent formIntent = info.getIntent();
        if (formIntent == null) {
            return false;
        }
        // The comparison requires equal class, module and form names and an equal, set dimension,
        // as checked in isIntentEquals.
        return isIntentEquals(intent, formIntent);
    }

    /**
     * Returns the default dimension of the first wrapper that matches the intent and is flagged as
     * default, or -1 when none does.
     */
    private int getDefaultFormInfoDimension(LauncherAbilityFormInfo info) {
        if (info == null || mAbilityFormInfoMap.isEmpty()) {
            return -1;
        }
        String packageName = info.getInfoPackageName();
        Intent intent = info.getIntent();
        List<FormInfoWrapper> layoutValues = mAbilityFormInfoMap.get(packageName);
        if (layoutValues == null) {
            return -1;
        }
        for (FormInfoWrapper formInfoWrapper : layoutValues) {
            // Both conditions must hold, so a matching wrapper that is not flagged as default is
            // skipped.
            if (isIntentEqualsFormInfoWrapper(intent, formInfoWrapper) && formInfoWrapper.isDefaultForm()) {
                return formInfoWrapper.getDefaultDimension();
            }
        }
        return -1;
    }

    /**
     * True only when both intents have the same non-empty class name, the same non-empty module
     * and form names, and the same dimension other than -1. The form id is not compared.
     */
    private boolean isIntentEquals(Intent intent, Intent formIntent) {
        if (intent == null || formIntent == null) {
            return false;
        }
        String className = null;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        }
        String className2 = null;
        if (formIntent.getComponent() != null) {
            className2 = formIntent.getComponent().getClassName();
        }
        // A missing component gives a null class name, which fails the emptiness check.
        if (TextUtils.isEmpty(className) || !TextUtils.equals(className, className2)) {
            return false;
        }
        String moudleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", "");
        String moudleName2 = IntentUtils.getIntentStringExtra(formIntent, "ohos.extra.param.key.module_name", "");
        boolean isMoudleNameEquals = !TextUtils.isEmpty(moudleName) && moudleName.equals(moudleName2);
        String formName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", "");
        String formName2 = IntentUtils.getIntentStringExtra(formIntent, "ohos.extra.param.key.form_name", "");
        boolean isFormNameEquals = !TextUtils.isEmpty(formName) && formName.equals(formName2);
        int formDimension = IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", -1);
        int formDimension2 = IntentUtils.getIntentIntExtra(formIntent, "ohos.extra.param.key.form_dimension", -1);
        // Example: dimensions 2 and 2 are equal; -1 and -1 are not, because -1 means the dimension
        // is absent.
        boolean isFormDimensionEquals = formDimension != -1 && formDimension == formDimension2;
        return isMoudleNameEquals && isFormNameEquals && isFormDimensionEquals;
    }

    /**
     * Delegates by package name after checking the shortcut and its package.
     */
    private Optional<LauncherAbilityFormInfo> getDefaultFormInfo(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return Optional.empty();
        }
        String packageName = shortcutInfo.getInfoPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        return getDefaultFormInfo(packageName);
    }

    /**
     * 获取默认卡片信息
     *
     * @param packageName 包名
     * @return 默认卡片信息
     */
    public Optional<LauncherAbilityFormInfo> getDefaultFormInfo(String packageName) {
        // Looks up the package's stored default intent. If it matches a cached wrapper, the info
        // is built with the stored dimension and form id. With no stored intent, or no match, it
        // falls back to the package's default-flagged wrapper, or else its first wrapper.
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "get default form info for package:%s", packageName));
        // A package without a key has no forms to offer.
        if (mAbilityFormInfoMap.get(packageName) == null) {
            return Optional.empty();
        }
        List<FormInfoWrapper> wrappers = mAbilityFormInfoMap.get(packageName);
        if (wrappers == null || wrappers.size() == 0) {
            Logger.warn(TAG, "get default info failed cause fa info not valid");
            return Optional.empty();
        }
        // No stored default: the fallback keeps the wrapper's own layout because -1 is passed.
        Intent intent = mDefaultAbilityFormInfoMap.get(packageName);
        if (intent == null) {
            Logger.info(TAG, "get default info from first one for intent not valid");
            return Optional.of(buildLauncherAbilityFormInfo(getDefaultFormByAllFormTypes(wrappers)
                    .orElse(null), -1));
        }
        // The first wrapper matching the stored intent's ability, module and form names is used.
        for (FormInfoWrapper wrapper : wrappers) {
            if (!isIntentEqualsFormInfoWrapper(intent, wrapper)) {
                continue;
            }
            // The stored dimension and id are restored, so the existing form instance and size are
            // reused.
            int formDimension = IntentUtils.getIntentIntExtra(
                    intent, "ohos.extra.param.key.form_dimension", -1);
            long formIdentity = IntentUtils.getIntentLongExtra(
                    intent, "ohos.extra.param.key.form_identity", 0);
            LauncherAbilityFormInfo launcherFormInfo = buildLauncherAbilityFormInfo(wrapper,
                    formDimension, formIdentity);
            Logger.info(TAG, "get default ability info:" + wrapper);
            return Optional.of(launcherFormInfo);
        }
        // The stored default no longer matches any form the app offers, so it is removed from
        // memory and storage before falling back.
        deleteDefaultFormInfo(packageName);
        Logger.info(TAG, "get default info from first one");
        return Optional.of(buildLauncherAbilityFormInfo(getDefaultFormByAllFormTypes(wrappers).orElse(null),
                -1));
    }

    /**
     * Prefers the first non-null wrapper flagged as default and otherwise returns the list's first
     * element.
     */
    private Optional<FormInfoWrapper> getDefaultFormByAllFormTypes(List<FormInfoWrapper> wrappers) {
        if (CollectionUtil.isListEmpty(wrappers)) {
            return Optional.empty();
        }
        for (FormInfoWrapper wrapper : wrappers) {
            if (wrapper == null) {
                continue;
            }
            if (wrapper.isDefaultForm()) {
                return Optional.of(wrapper);
            }
        }
        // Wrapping with ofNullable turns a null first element into an empty Optional.
        return Optional.ofNullable(wrappers.get(0));
    }

    /**
     * Writes the flag into the intent's customize bundle, creating the bundle when missing. Other
     * keys already in the bundle are kept.
     */
    private void addTempCardFlag(Intent intent, boolean isTempCard) {
        if (intent == null) {
            return;
        }
        Bundle bundle = IntentUtils
                .getIntentBundleExtra(intent, "ohos.extra.param.key.form_customize");
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Any existing value of the flag is overwritten.
        bundle.putBoolean("isTempCard", isTempCard);
        // The bundle is put back so that a newly created bundle becomes part of the intent.
        intent.putExtra("ohos.extra.param.key.form_customize", bundle);
    }

    /**
     * package变化时，更新卡片数据并通知卡片添加页更新
     *
     * @param origin  更新卡片信息
     * @param operation 操作码
     */
    public void onPackageChanged(List<AbilityUpdateInfo> origin, final int operation) {
        // Validates the request on the calling thread; the refresh and host notification then run
        // on the helper executor.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.err(TAG, "current device not support ability form.");
            return;
        }
        // A null or empty list is rejected before any work is scheduled.
        if (origin == null || origin.size() == 0) {
            Logger.err(TAG, "packageNames not valid.");
            return;
        }
        // Only codes 1, 2, 3, 10, 11 and 12 are processed; any other code is logged and dropped.
        if (!isOperationValid(operation)) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "un-handled operation:%d", operation));
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "onPackageChanged updateAbilities=%s, operation=%d", origin, operation));
        // Returns before the catalogue changes, so callers must not expect updated data
        // immediately.
        refreshFormInfosAndUpdateForms(origin, operation);
    }

    private void refreshFormInfosAndUpdateForms(List<AbilityUpdateInfo> origin, int operation) {
        // The catalogue update, default pruning and host notification run in this order on one
        // helper thread.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            List<AbilityUpdateInfo> updateInfoList = refreshFormInfoOnPackageChanged(origin, operation);
            // 卡片数据更新完成后再通知卡片宿主
            Launcher launcher = mModel.getLauncher();
            // The host gets only the infos that were actually applied and is skipped when there is
            // no launcher or host.
            if (launcher != null && launcher.getAbilityFormHost() != null) {
                launcher.getAbilityFormHost().onPackageChanged(updateInfoList, operation);
            }
        });
    }

    /**
     * Applies the changes and then prunes stale defaults, so pruning sees the updated catalogue.
     */
    private List<AbilityUpdateInfo> refreshFormInfoOnPackageChanged(
            List<AbilityUpdateInfo> origin, int operation) {
        if (origin == null || origin.size() == 0) {
            return Collections.emptyList();
        }
        List<AbilityUpdateInfo> updateInfoList = updateAllFormInfo(origin, operation);
        // Defaults are checked against the catalogue after every package change, not only after
        // removals.
        refreshDefaultAbility();
        return updateInfoList;
    }

    private void refreshDefaultAbility() {
        // Removing through the map during iteration is allowed for ConcurrentHashMap, whose
        // iterators do not fail on concurrent changes.
        Iterator<Map.Entry<String, Intent>> it = mDefaultAbilityFormInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Intent> entry = it.next();
            // Entries whose key or value is not of the expected type are kept as they are.
            if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof Intent)) {
                continue;
            }

            String key = entry.getKey();
            String newBundleName = IntentUtils.getIntentStringExtra(
                    entry.getValue(), "original_bundle_name", "");
            // 原始包信息有效或该包仍支持卡片时保留默认卡片
            if (AbilityFormUtil.isBundlePackInfoValid(newBundleName)
                    || mAbilityFormInfoMap.containsKey(key)) {
                // An entry is kept when its original_bundle_name extra passes the pack-info check
                // or its key still has forms in the catalogue.
                continue;
            }
            // Otherwise the default is dropped, for example after its app stopped offering forms.
            mDefaultAbilityFormInfoMap.remove(key);
        }
        // The set is saved after every prune, even when nothing was removed.
        saveDefaultAbilityFormInfo();
    }

    /**
     * 返回所有支持卡片的应用总数
     *
     * @return 所有支持卡片的应用总数
     */
    public int getSupportAbilityFormAppNum() {
        // The count is the number of keys, that is, of apps or related bundles with at least one
        // cached form.
        if (mAbilityFormInfoMap.isEmpty()) {
            return 0;
        }
        return mAbilityFormInfoMap.size();
    }

    /**
     * 设定默认卡片后上报卡片支持情况
     *
     * @param abilityName ability name
     * @param intent      intent
     */
    public void reportDefaultAbilityForm(String abilityName, Intent intent) {
        // Returns early only when the name is empty and the intent is null at the same time.
        if (abilityName.isEmpty() && intent == null) {
            return;
        }

        // The stored default is looked up with the name passed in as the map key.
        Intent defaultDimensionIntent = mDefaultAbilityFormInfoMap.get(abilityName);
        if (defaultDimensionIntent == null) {
            return;
        }

        // The old dimension comes from the stored default and the new one from the given intent;
        // both read as 0 when absent.
        int oldDimension = IntentUtils.getIntentIntExtra(defaultDimensionIntent,
                "ohos.extra.param.key.form_dimension", 0);
        int newDimension = IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", 0);
        if (defaultDimensionIntent.getComponent() == null) {
            return;
        }
        // The stored default's component, in short string form, is reported together with both
        // dimensions.
        String topAbilityNameNew = defaultDimensionIntent.getComponent().toShortString();
        AbilityFormReporterUtil.reportSetDefaultAbilityForm(
                Launcher.getLauncher(), topAbilityNameNew, oldDimension, newDimension, intent);
    }

    /**
     * 获取卡片封装数据
     *
     * @param packageName 包名
     * @param abilityName 类名
     * @param moduleName  模块名
     * @param formName    卡片名
     * @param dimension   规格
     * @return 卡片封装数据
     */
    public Optional<FormInfoWrapper> getAbilityFormWrapper(String packageName, String abilityName,
            String moduleName, String formName, int dimension) {
        // Any empty name or a dimension of 0 or below returns empty before the catalogue is read.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(abilityName)
                || TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(formName) || dimension <= 0) {
            Logger.warn(TAG, "getAbilityFormWrapper some parameter is null.");
            return Optional.empty();
        }
        if (!mAbilityFormInfoMap.containsKey(packageName)) {
            return Optional.empty();
        }
        // Works on a snapshot copy so that concurrent package updates cannot change the list
        // during the scan.
        List<FormInfoWrapper> wrappers = new ArrayList<>(mAbilityFormInfoMap.get(packageName));
        if (CollectionUtil.isListEmpty(wrappers)) {
            return Optional.empty();
        }
        // Returns the first wrapper whose ability, module and form names match and whose supported
        // set contains the dimension.
        for (FormInfoWrapper wrapper : wrappers) {
            if (wrapper == null) {
                continue;
            }
            boolean isAbilityAndFormName =
                    abilityName.equals(wrapper.getAbilityName())
                            && moduleName.equals(wrapper.getModuleName())
                            && formName.equals(wrapper.getFormName());
            boolean isDimensionSupport = wrapper.getSupportDimensions() != null
                    && wrapper.getSupportDimensions().contains(dimension);
            if (isAbilityAndFormName && isDimensionSupport) {
                return Optional.of(wrapper);
            }
        }
        return Optional.empty();
    }

    /**
     * Codes 1, 2, 3 and 10 form one group, and 11 and 12 the other; both groups are accepted the
     * same way.
     */
    private boolean isOperationValid(int operation) {
        boolean isOperationUpdate = operation == 1
                || operation == 3
                || operation == 2
                || operation == 10;
        boolean isOperationVisible = operation == 11
                || operation == 12;
        return isOperationUpdate || isOperationVisible;
    }

    /**
     * Returns the live shared map, so changes made by the caller affect every query in this
     * provider.
     */
    public ConcurrentHashMap<String, List<FormInfoWrapper>> getAbilityFormInfoMap() {
        return mAbilityFormInfoMap;
    }
}
