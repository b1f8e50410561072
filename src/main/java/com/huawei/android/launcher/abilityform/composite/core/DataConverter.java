/*
 * Turns card data delivered as CeliaSuggestionCardData into ComposedAbilitiesInfo objects for
 * composite ability cards. convertData picks one of two paths: a single card parsed from the
 * composed-abilities JSON strings, or a list of scene cards parsed from the composed-data JSON
 * array. Both paths end in doConvert, which builds a portrait layout plus an optional foldable or
 * landscape layout through convert. convert fills a ComposedAbilitiesBaseInfo with a template
 * config, child forms (Intents wrapped in LauncherAbilityFormInfo) and recommended apps, and
 * rejects the whole layout when any child is refused. The static JSON helpers return empty results
 * instead of throwing.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.external.NeedRecommendAppInputInfo;
import com.huawei.android.launcher.abilityform.external.NeedRecommendChildAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedInputData;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.external.entity.CeliaSuggestionCardData;
import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.GsonBuilder;
import com.huawei.gson.JsonArray;
import com.huawei.gson.JsonElement;
import com.huawei.gson.JsonIOException;
import com.huawei.gson.JsonParser;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据转换类
 */
public class DataConverter {
    /**
     * 数据转换，场景卡数据转化逻辑与普通的组合服卡片数据转换逻辑区分
     *
     * @param data 回传的数据
     * @return 结果列表
     */
    public List<ComposedAbilitiesInfo> convertData(CeliaSuggestionCardData data) {
        // A null payload yields an empty list, so callers never receive null from this method.
        if (data == null) {
            return Collections.emptyList();
        }
        String menuInfo = data.getMenuInfo();
        Logger.info("DataConverter ", String.format(Locale.ENGLISH, "dynamicMenuInfo=%s", menuInfo));
        // Menu info that is empty or fails to parse becomes null and is passed on unchanged to
        // every card produced below.
        DynamicMenuInfo dynamicMenuInfo = fromJson(menuInfo, DynamicMenuInfo.class).orElse(null);
        // The composed-abilities string takes priority: if both it and the composed data are set,
        // only the single-card path runs.
        if (!TextUtils.isEmpty(data.getComposedAbilities())) {
            Logger.info("DataConverter ", "normal card start");
            // The single-card path yields at most one element; a failed conversion gives an empty
            // list rather than a list holding null.
            return originalConvert(data, dynamicMenuInfo).map(Collections::singletonList).orElseGet(Collections::emptyList);
        } else if (!TextUtils.isEmpty(data.getComposedData())) {
            Logger.info("DataConverter ", "scene card start");
            List<ComposedAbilitiesInfo> res = currentConvert(data, dynamicMenuInfo);
            Logger.info("DataConverter ", String.format(Locale.ENGLISH, "scene card size=%s", res.size()));
            return res;
        } else {
            Logger.warn("DataConverter ", "convertData nothing");
            return Collections.emptyList();
        }
    }

    /**
     * Parses the composed data as a JSON array and converts each element on its own; elements that
     * are null or fail conversion are dropped, so three elements with one invalid grid give two
     * cards.
     */
    private List<ComposedAbilitiesInfo> currentConvert(CeliaSuggestionCardData data, DynamicMenuInfo dynamicMenuInfo) {
        String composedData = data.getComposedData();
        Logger.dbg("DataConverter ", "currentConvert composedData:" + composedData);
        List<RefreshComposedInputData> inputDatas = fromJsonArray(composedData, RefreshComposedInputData.class);
        // An unparsable string, a non-array value and an empty array all arrive here as an empty
        // list.
        if (CollectionUtil.isListEmpty(inputDatas)) {
            Logger.warn("convert composedData error");
            return Collections.emptyList();
        }

        return inputDatas.stream()
                .filter(Objects::nonNull)
                .map(item -> convertToComposedAbilitiesInfo(item, dynamicMenuInfo).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Chooses the secondary layout by device: the fold variant on foldable devices, else the
     * landscape variant on pads, else none. The foldable check runs first, so a device reporting
     * both uses the fold data.
     */
    private Optional<ComposedAbilitiesInfo> convertToComposedAbilitiesInfo(RefreshComposedInputData inputData,
                                                                           DynamicMenuInfo dynamicMenuInfo) {
        return doConvert(inputData.getComposedAbilities(),
                FoldDeviceManager.isFoldable() ? inputData.getComposedAbilitiesFold()
                        : Utilities.isPad() ? inputData.getComposedAbilitiesLand() : null, inputData, dynamicMenuInfo);
    }

    /**
     * Shared tail of both paths. refreshComposedInputData is null on the single-card path, so
     * operateType, formStackId and operateFormId all default to -1 there and no portfolio check
     * applies.
     */
    private Optional<ComposedAbilitiesInfo> doConvert(RefreshComposedAbilityInputInfo portraitabilityData, RefreshComposedAbilityInputInfo foldOrLandData,
                                                      RefreshComposedInputData refreshComposedInputData, DynamicMenuInfo dynamicMenuInfo) {
        Logger.info("DataConverter ", String.format(Locale.ROOT, "portrait = %s, foldOrLand = %s"
                , getSecurityInfo(portraitabilityData), getSecurityInfo(foldOrLandData)));
        int operateType = Optional.ofNullable(refreshComposedInputData).map(RefreshComposedInputData::getOperateType).orElse(-1);
        // Both layouts are converted before the null check; a null portrait input also gives null
        // here, and the card is rejected below.
        ComposedAbilitiesBaseInfo portraitInfo = convert(portraitabilityData, operateType);
        ComposedAbilitiesBaseInfo foldOrLandscapeInfo = convert(foldOrLandData, operateType);
        if (portraitInfo == null) {
            Logger.warn("DataConverter ", "convert portraitInfo error");
            return Optional.empty();
        }
        // With operateType 4 the grid validity of both layouts is not checked; for every other
        // value, including the -1 default, an invalid portrait grid or an invalid secondary grid
        // rejects the whole card. A missing secondary layout is accepted.
        if (operateType != 4) {
            if (!portraitInfo.isGridValid()) {
                Logger.warn("DataConverter ", "portraitInfo is invalid");
                return Optional.empty();
            }
            if (foldOrLandscapeInfo != null && !foldOrLandscapeInfo.isGridValid()) {
                Logger.warn("DataConverter ", "foldOrLandscapeInfo is invalid");
                return Optional.empty();
            }
        }
        ComposedAbilitiesInfo composedAbilitiesInfo = new ComposedAbilitiesInfo();
        composedAbilitiesInfo.setPortraitInfo(portraitInfo);
        composedAbilitiesInfo.setFoldOrLandScapeInfo(foldOrLandscapeInfo);
        long formStackId = Optional.ofNullable(refreshComposedInputData).map(RefreshComposedInputData::getFormStackId).orElse((long) -1);
        long operateFormId = Optional.ofNullable(refreshComposedInputData).map(RefreshComposedInputData::getOperateFormId).orElse((long) -1);
        RefreshComposedPortfolioInputInfo portfolioInfo = Optional.ofNullable(refreshComposedInputData)
                .map(RefreshComposedInputData::getPortfolioInfo).orElse(null);
        Logger.info("DataConverter ", String.format(Locale.ROOT, "operateType = %d, formStackId = %d, "
                + "operateFormId = %d, portfolio = %s", operateType, formStackId, operateFormId, portfolioInfo));
        // A portfolio is optional, but one whose isValidRes reports false rejects the card even
        // after both layouts passed.
        if (portfolioInfo != null && !portfolioInfo.isValidRes()) {
            Logger.warn("DataConverter ", "portfolioInfo is invalid");
            return Optional.empty();
        }
        composedAbilitiesInfo.setOperateType(operateType);
        composedAbilitiesInfo.setFormStackId(formStackId);
        composedAbilitiesInfo.setOperateFormId(operateFormId);
        composedAbilitiesInfo.setDynamicMenuInfo(dynamicMenuInfo);
        // Stores the unfiltered portrait input serialized with a default Gson, unlike the filtered
        // form logged through getSecurityInfo; an absent input stores an empty string.
        composedAbilitiesInfo.setPortraitInfoRawJson(portraitabilityData != null ? new Gson().toJson(portraitabilityData) : "");
        composedAbilitiesInfo.setRefreshComposedInputData(refreshComposedInputData);
        return Optional.of(composedAbilitiesInfo);
    }

    /**
     * 数据转换
     *
     * @param abilityData 回传的数据
     * @return 转换结果
     */
    private Optional<ComposedAbilitiesInfo> originalConvert(CeliaSuggestionCardData abilityData, DynamicMenuInfo dynamicMenuInfo) {
        // The secondary string is chosen with the same device rule as
        // convertToComposedAbilitiesInfo; each string is parsed separately, so a bad secondary
        // string only leaves that layout null.
        String portraitabilityData = abilityData.getComposedAbilities();
        String foldOrLandData = FoldDeviceManager.isFoldable() ? abilityData.getComposedAbilitiesFold()
                : Utilities.isPad() ? abilityData.getComposedAbilitiesLand() : null;
        return doConvert(fromJson(portraitabilityData, RefreshComposedAbilityInputInfo.class).orElse(null),
                fromJson(foldOrLandData, RefreshComposedAbilityInputInfo.class).orElse(null), null, dynamicMenuInfo);
    }

    /**
     * 数据转换
     *
     * @param composedAbilityInputInfo 组合服卡片需要展示的数据信息
     * @return 转换后的数据信息
     */
    public ComposedAbilitiesBaseInfo convert(RefreshComposedAbilityInputInfo composedAbilityInputInfo, int operateType) {
        // Returns null for a null input, for an input with neither child forms nor apps (unless
        // operateType is 4), when the target refuses any child or app, and on any exception while
        // building; doConvert treats null as failure.
        if (composedAbilityInputInfo == null) {
            return null;
        }
        try {
            // getChildInfoListType returns -1 only when both child lists are empty; operateType 4
            // lets such an empty layout through.
            if (operateType != 4 && getChildInfoListType(composedAbilityInputInfo) == -1) {
                return null;
            }
            ComposedAbilitiesBaseInfo abilitiesInfo = new ComposedAbilitiesBaseInfo();
            abilitiesInfo.setRecId(composedAbilityInputInfo.getRecId());
            abilitiesInfo.setSubRecId(composedAbilityInputInfo.getSubRecId());
            // The template config is worked out from the input lists before any child is added to
            // the built object.
            abilitiesInfo.setConfig(getAbilityTemplateConfig(composedAbilityInputInfo));
            abilitiesInfo.setParentAbilityFormId(composedAbilityInputInfo.getParentAbilityFormId());
            abilitiesInfo.setSceneSpanX(composedAbilityInputInfo.getSceneSpanX());
            abilitiesInfo.setSceneSpanY(composedAbilityInputInfo.getSceneSpanY());
            // Child forms are added before apps; a -1 from either helper discards the partly
            // filled object.
            if (convertChildAbilityInputInfo(abilitiesInfo, composedAbilityInputInfo.getChildAbilityInputInfoList()) == -1) {
                return null;
            }
            if (convertChildAppsInputInfo(abilitiesInfo, composedAbilityInputInfo.getAppInputInfoList()) == -1) {
                return null;
            }
            return abilitiesInfo;
        } catch (Exception exception) {
            Logger.err("DataConverter ", "convert operation occurred exception");
            return null;
        }
    }

    /**
     * 转换组合服子卡片信息，转换失败需要进行异常处理
     *
     * @param abilitiesInfo 待转换的对象
     * @param dataList 待转换的数据
     */
    private int convertChildAbilityInputInfo(ComposedAbilitiesBaseInfo abilitiesInfo, List<NeedRecommendChildAbilityInputInfo> dataList) {
        // An absent or empty list counts as success (0); -1 means a child lacked a bundle or
        // ability name or addChildAbilityInfo returned -1, and the loop stops at that child.
        if (CollectionUtil.isListEmpty(dataList)) {
            return 0;
        }
        for (NeedRecommendChildAbilityInputInfo inputData : dataList) {
            Intent intent = new Intent();
            // Both names are needed for the ComponentName; one bad entry fails the whole layout,
            // not only this child.
            if (TextUtils.isEmpty(inputData.getBundleName()) || TextUtils.isEmpty(inputData.getAbilityName())) {
                Logger.err("DataConverter ", "convertChildAbilityInputInfo: bundleName or abilityName is empty");
                return -1;
            }
            intent.setComponent(new ComponentName(inputData.getBundleName(), inputData.getAbilityName()));
            intent.putExtra("ohos.extra.param.key.module_name", inputData.getModuleName());
            intent.putExtra("ohos.extra.param.key.form_dimension", inputData.getDimension());
            intent.putExtra("original_bundle_name", inputData.getOriginalBundleName());
            intent.putExtra("ohos.extra.param.key.form_name", inputData.getFormName());
            // Stores only the "data" member of the direct-service JSON, not the whole JSON text.
            intent.putExtra("xiaoyi_deep_link_direct_service_data", detailDirectServiceDataJson(inputData.getDirectServiceDeepLink()));
            intent.putExtra("related_bundle_name", inputData.getRelatedBundleName());
            intent.putExtra("xiaoyi_deep_link_package_name", inputData.getDeepLinkPackageName());
            intent.putExtra("directServiceShortcutId", inputData.getDirectServiceShortcutId());
            // Adds formIntentInfo, serviceId and each top-level entry of formIntentInfo as custom
            // params on the same Intent, before it is wrapped below.
            setExtraData(intent, inputData.getFormIntentInfo(), inputData.getServiceId());

            // The Intent is fully populated before this constructor, since the form info is built
            // from it.
            LauncherAbilityFormInfo launcherAbilityFormInfo = new LauncherAbilityFormInfo(intent);
            launcherAbilityFormInfo.setFormLayout(inputData.getDimension());
            launcherAbilityFormInfo.setCellX(inputData.getPositionX());
            launcherAbilityFormInfo.setCellY(inputData.getPositionY());
            launcherAbilityFormInfo.setSpanX(inputData.getSpanX());
            launcherAbilityFormInfo.setSpanY(inputData.getSpanY());
            launcherAbilityFormInfo.setFormId(inputData.getFormId());
            launcherAbilityFormInfo.setPinStatus(inputData.getPinStatus());
            // Marks the entry with info type 2; the delay flag is true only when the input value
            // is exactly 1.
            launcherAbilityFormInfo.setInfoType(2);
            launcherAbilityFormInfo.setDelayToShow(inputData.getNeedDelayShow() == 1);
            launcherAbilityFormInfo.setPreviewId(inputData.getPreviewId());
            launcherAbilityFormInfo.setJsFormModuleName(inputData.getJsFormModuleName());
            launcherAbilityFormInfo.setJsFormCodePath(inputData.getJsFormCodePath());
            // The title comes from the deep-link package name and only when the form has no
            // description; the app name next comes from the form's own package name.
            setLauncherAbilityFormInfoTitle(inputData.getDeepLinkPackageName(), launcherAbilityFormInfo);
            setAbilityAppName(launcherAbilityFormInfo);

            if (abilitiesInfo.addChildAbilityInfo(launcherAbilityFormInfo) == -1) {
                return -1;
            }
        }
        return 0;
    }

    private void setAbilityAppName(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (launcherAbilityFormInfo == null) {
            return;
        }
        // String.valueOf turns a null cache result into the text "null" rather than leaving the
        // name null.
        launcherAbilityFormInfo.setAppName(String.valueOf(AppNameCache.getSupportAbilityFormAppName(launcherAbilityFormInfo.getInfoPackageName())));
    }

    /**
     * Extracts the "data" member from a JSON object string; an empty input, a parse error or a
     * missing member all give an empty string, e.g. {"data":"abc","k":1} gives abc.
     */
    private String detailDirectServiceDataJson(String directServiceJson) {
        if (TextUtils.isEmpty(directServiceJson)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(directServiceJson);
            return jsonObject.optString("data");
        } catch (JSONException e) {
            Logger.err("DataConverter ", " detailJson json parse error");
            return "";
        }
    }

    /**
     * Does nothing when both values are empty; otherwise each non-empty value is written on its
     * own.
     */
    private void setExtraData(Intent intent, String formIntentInfo, String serviceId) {
        if (TextUtils.isEmpty(formIntentInfo) && TextUtils.isEmpty(serviceId)) {
            return;
        }
        if (!TextUtils.isEmpty(formIntentInfo)) {
            AbilityFormCustomizeParamsUtils.putString(intent, "formIntentInfo", formIntentInfo);
            // After the raw JSON is stored under formIntentInfo, each of its top-level entries is
            // also written as a separate param; serviceId is written after them.
            setFomIntentData(intent, formIntentInfo);
        }
        if (!TextUtils.isEmpty(serviceId)) {
            AbilityFormCustomizeParamsUtils.putString(intent, "serviceId", serviceId);
        }
    }

    private void setFomIntentData(Intent intent, String formIntentInfo) {
        // Parses formIntentInfo as a JSON object into a map; on a parse failure the empty map
        // stays, so no extra params are added.
        Map<String, Object> formIntentData = new HashMap<>();
        try {
            formIntentData = new Gson().fromJson(formIntentInfo, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException
                | ClassCastException exception) {
            Logger.err("DataConverter ", "convert formIntentInfo to map occurred exception");
        }
        // Each non-null value is stored as text through toString, so numbers arrive as Gson's
        // doubles, e.g. {"a":1,"b":null} writes a as 1.0 and skips b.
        for (Map.Entry<String, Object> entry : formIntentData.entrySet()) {
            String key = entry.getKey();
            Object valueObject = entry.getValue();
            if (valueObject != null) {
                AbilityFormCustomizeParamsUtils.putString(intent, key, valueObject.toString());
            }
        }
    }

    /**
     * 转换组合服子应用信息，转换失败需要进行异常处理
     *
     * @param abilitiesInfo 待转换的信息
     * @param dataList      待转换的数据
     */
    private int convertChildAppsInputInfo(ComposedAbilitiesBaseInfo abilitiesInfo,
                                          List<NeedRecommendAppInputInfo> dataList) {
        // Mirrors convertChildAbilityInputInfo: an empty list is success, and the first app that
        // addChildApp refuses fails the whole layout with -1.
        if (CollectionUtil.isListEmpty(dataList)) {
            return 0;
        }

        for (NeedRecommendAppInputInfo inputData : dataList) {
            RecommendAppInfo appInfo = new RecommendAppInfo();
            appInfo.setPackageName(inputData.getPackageName());
            // The deeplink input is treated as JSON and only its "data" member is kept, as for
            // child forms.
            appInfo.setDeeplink(detailDirectServiceDataJson(inputData.getDeeplink()));
            appInfo.setIconUrl(inputData.getIconUrl());
            appInfo.setIconType(inputData.getIconType());
            appInfo.setPositionX(inputData.getPositionX());
            appInfo.setPositionY(inputData.getPositionY());
            appInfo.setPinStatus(inputData.getPinStatus());
            // Apps are always given item type 0; the delay flag is true only for the value 1.
            appInfo.setItemType(0);
            appInfo.setDelayToShow(inputData.getNeedDelayShow() == 1);
            // 配 uid 时需要配多用户的对应值，否者需要配-1表示主用户app
            appInfo.setUser(inputData.getUid() != -1
                    ? new UserHandleCompat(UserHandle.getUserHandleForUid(inputData.getUid()))
                    : UserHandleCompat.myUserHandle());
            // Clone flag from the uid: 12810005 / 100000 = 128, so it is a clone; 10086 gives 0, not
            // a clone. A uid of -1 gives 0, so the main-user case is never a clone.
            appInfo.isCloneApp = (inputData.getUid() / 100000) >= 128;
            if (!TextUtils.isEmpty(inputData.getServiceId())) {
                appInfo.setServiceId(inputData.getServiceId());
            }
            // The intent is generated before setAppName, which looks the title up from that
            // intent.
            appInfo.generateIntent(LauncherApplication.getActiveInstance());
            setAppName(appInfo);
            if (abilitiesInfo.addChildApp(appInfo) == -1) {
                return -1;
            }
        }
        return 0;
    }

    private void setAppName(RecommendAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // The title is always looked up for the current user, even when the app was given another
        // user's handle; with no icon cache the name is an empty string, and a null title becomes
        // "null".
        IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
        appInfo.setAppName(String.valueOf(iconCache == null ? ""
                : iconCache.getTitle(appInfo.getIntent(), UserHandleCompat.myUserHandle())));
    }

    /**
     * 获取组合服的模板配置
     *
     * @param composedAbilityInputInfo 回传的数据
     * @return 组合服模板配置
     */
    private TemplateConfig getAbilityTemplateConfig(RefreshComposedAbilityInputInfo composedAbilityInputInfo) {
        // Row and column counts come from the input; paddings and margins keep their defaults when
        // there is no input or no Launcher instance.
        TemplateConfig templateConfig = new TemplateConfig();
        if (composedAbilityInputInfo == null) {
            Logger.warn("DataConverter ", "getAbilityTemplateConfig, inputInfo is null");
            return templateConfig;
        }
        templateConfig.setRowCount(composedAbilityInputInfo.getRowCount());
        templateConfig.setColumnCount(composedAbilityInputInfo.getColumnCount());
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("DataConverter ", "getAbilityTemplateConfig, launcher is null");
            return templateConfig;
        }

        int childInfoListType = getChildInfoListType(composedAbilityInputInfo);
        // Full fill applies only to a layout with exactly one child form and no apps whose child
        // sits at (0,0); then every padding and margin is 0. A single child at (0,1) still gets
        // the device values.
        boolean isFullFill = childInfoListType == 0 && isFullFill(composedAbilityInputInfo);
        templateConfig.setTopPadding(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormTopPadding());
        templateConfig.setBottomPadding(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormBottomPadding());
        templateConfig.setLeftPadding(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormLeftPadding());
        templateConfig.setRightPadding(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormRightPadding());
        templateConfig.setRowMargin(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormRowMargin());
        templateConfig.setColumnMargin(isFullFill ? 0
                : DeviceResourceManager.getDeviceResource(launcher).getComposedAbilityFormColumnMargin());
        return templateConfig;
    }

    private boolean isFullFill(RefreshComposedAbilityInputInfo composedAbilityInputInfo) {
        // Reads index 0 without a size check; this is only reached when getChildInfoListType
        // returned 0, which means the list holds exactly one element.
        List<NeedRecommendChildAbilityInputInfo> childAbilityInputInfoList = composedAbilityInputInfo.getChildAbilityInputInfoList();
        NeedRecommendChildAbilityInputInfo needRecommendChildAbilityInputInfo = childAbilityInputInfoList.get(0);
        if (needRecommendChildAbilityInputInfo == null) {
            return false;
        }
        return needRecommendChildAbilityInputInfo.getPositionX() == 0 && needRecommendChildAbilityInputInfo.getPositionY() == 0;
    }

    // -1表示无效，0表示只有一个子卡，1表示多个子卡，2表示包含应用图标
    private int getChildInfoListType(RefreshComposedAbilityInputInfo composedAbilityInputInfo) {
        // Three child forms and no apps give 1; one child form plus one app gives 2, and apps
        // alone also give 2.
        List<NeedRecommendChildAbilityInputInfo> childAbilityInputInfoList = composedAbilityInputInfo.getChildAbilityInputInfoList();
        List<NeedRecommendAppInputInfo> appInputInfoList = composedAbilityInputInfo.getAppInputInfoList();
        if (CollectionUtil.isListEmpty(childAbilityInputInfoList) && CollectionUtil.isListEmpty(appInputInfoList)) {
            return -1;
        }
        if (!CollectionUtil.isListEmpty(childAbilityInputInfoList) && childAbilityInputInfoList.size() == 1
                && CollectionUtil.isListEmpty(appInputInfoList)) {
            return 0;
        }
        if (!CollectionUtil.isListEmpty(childAbilityInputInfoList) && CollectionUtil.isListEmpty(appInputInfoList)) {
            return 1;
        }
        return 2;
    }

    /**
     * 通过接口参数建立组合服子卡片名字
     *
     * @param deepLinkPackageName 跳转包名
     * @param formInfo            组合服子卡片信息
     */
    private void setLauncherAbilityFormInfoTitle(String deepLinkPackageName,
                                                 LauncherAbilityFormInfo formInfo) {
        // Skips when there is no deep-link package or no form; a form that already has a
        // description keeps its title.
        if (TextUtils.isEmpty(deepLinkPackageName) || formInfo == null) {
            return;
        }
        // 卡片描述不为空的子卡片不需要处理
        if (!TextUtils.isEmpty(formInfo.getAbilityFormDescription())) {
            return;
        }
        String appName = AppNameCache.getSupportAbilityFormAppName(deepLinkPackageName);
        // An empty cache result leaves the current title in place.
        if (!TextUtils.isEmpty(appName)) {
            formInfo.setTitle(appName);
        }
    }

    /**
     * 移除敏感信息
     *
     * @param composedAbilityInputInfo 待移除的对象
     * @return 移除后json串
     */
    public static String getSecurityInfo(RefreshComposedAbilityInputInfo composedAbilityInputInfo) {
        // Only fields carrying the Gson @Expose annotation are written, so unannotated fields stay
        // out of the logs written in doConvert.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(composedAbilityInputInfo);
    }

    /**
     * json串转javaBean
     *
     * @param json  json串
     * @param clazz JavaBean类型
     * @param <T>   泛型接受标识
     * @return 结果
     */
    public static <T> Optional<T> fromJson(String json, Class<T> clazz) {
        // An empty string or null class gives empty; the listed parse errors are logged and also
        // give empty, as does the JSON literal null, which Gson maps to null.
        if (TextUtils.isEmpty(json) || clazz == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(new Gson().fromJson(json, clazz));
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException
                | ClassCastException exception) {
            Logger.err("DataConverter ", "fromJson -> convert json to bean occurred exception");
            return Optional.empty();
        }
    }

    /**
     * json数组 -> javaBean 列表
     *
     * @param json  json串
     * @param clazz JavaBean类型
     * @param <T>   泛型接受标识
     * @return 转化后的列表
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        // Each element is mapped with a fresh Gson; one bad element throws and discards the whole
        // list. A JSON null element maps to null and is kept, which currentConvert then filters
        // out.
        if (TextUtils.isEmpty(json) || clazz == null) {
            return Collections.emptyList();
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(json);
            // A top-level object or primitive is refused here rather than wrapped into a
            // one-element list.
            if (jsonElement == null || !jsonElement.isJsonArray()) {
                Logger.warn("DataConverter ", "fromJsonArray -> json is invalid");
                return Collections.emptyList();
            }
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            return StreamSupport.stream(jsonArray.spliterator(), false)
                    .map(item -> new Gson().fromJson(item, clazz))
                    .collect(Collectors.toList());
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException
                | ClassCastException exception) {
            Logger.err("DataConverter ", "fromJsonArray -> convert json to list occurred exception");
            return Collections.emptyList();
        }
    }

    /**
     * javaBean to json
     *
     * @param object JavaBean数据
     * @return json串
     */
    public static <T> String toJson(T object) {
        // Null gives an empty string, not "null"; HTML escaping is off, so characters such as <
        // and = stay literal in the output.
        if (object == null) {
            return "";
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(object);
    }
}
