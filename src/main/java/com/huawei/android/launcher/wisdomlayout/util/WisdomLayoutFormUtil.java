/*
 * Builds preview service-card items for the smart layout. Each public create method checks
 * canAddForm, then picks a candidate FillFormInfo list: by colour index, by classification index,
 * at colour key 1, the replace list, or the main-screen list. createForm takes the first entry of
 * the requested dimension, or falls back to the default list when none exists. That entry is
 * matched against the forms its app reports, wrapped in a LauncherAbilityFormInfo, and given an
 * inflated host view, spans and a fresh id. Every failure yields Optional.empty.
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.WisdomFillFormManager;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.layout.FillFormInfo;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.ohos.localability.FormInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 智能布局中与卡片相关的工具类
 */
public class WisdomLayoutFormUtil {
    /**
     * The service cards of the model, by package.
     *
     * @return the cards; empty while there is no model or card data
     */
    public static Map<String, List<FormInfoWrapper>> getAbilityFormInfoMap() {
        // Optional.map turns a null at any step (instance, model or provider) into an empty
        // result, so callers get an empty map rather than null.
        return Optional.ofNullable(LauncherApplication.getActiveInstance())
            .map(LauncherApplication::getModel)
            .map(LauncherModel::getAbilityFormDataProvider)
            .<Map<String, List<FormInfoWrapper>>>map(AbilityFormDataProvider::getAbilityFormInfoMap)
            .orElse(Collections.emptyMap());
    }

    /**
     * 构造能力卡片
     *
     * @param colorType 目标颜色
     * @param dimension 卡片尺寸
     * @return PreviewItemInfo<LauncherAbilityFormInfo>
     */
    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createAbilityForm(ColorType colorType, int dimension) {
        // A null colour, or a state where forms may not be added, returns empty without reading
        // the fill-form maps.
        if (colorType == null || !WisdomLayoutUtil.canAddForm()) {
            return Optional.empty();
        }

        // 没有获取到指定颜色的卡片信息时传入null，由默认卡片列表兜底
        List<FillFormInfo> fillFormInfoList =
            WisdomFillFormManager.getColorFillFormInfoMap().getOrDefault(colorType.getColorIndex(), null);
        // A null list is treated as empty by findDesignatedSizeForm, so createForm falls back to
        // the default list.
        return createForm(fillFormInfoList, dimension);
    }

    /**
     * 创建混合颜色卡片
     *
     * @param dimension 卡片尺寸
     * @return PreviewItemInfo<LauncherAbilityFormInfo>
     */
    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createMixedColorForm(int dimension) {
        if (!WisdomLayoutUtil.canAddForm()) {
            return Optional.empty();
        }

        // Reads the colour map at the fixed key 1 instead of a ColorType index; a missing entry
        // falls back to the default list in the same way.
        List<FillFormInfo> fillFormInfoList =
            WisdomFillFormManager.getColorFillFormInfoMap().getOrDefault(1, null);
        return createForm(fillFormInfoList, dimension);
    }

    /**
     * 构造能力卡片
     *
     * @param classificationType 分类类型
     * @param dimension 卡片尺寸
     * @return PreviewItemInfo ，获取不到时从默认卡片列表中构造同尺寸的卡片
     */
    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createAbilityForm(ClassificationType classificationType, int dimension) {
        if (classificationType == null || !WisdomLayoutUtil.canAddForm()) {
            return Optional.empty();
        }

        // Same lookup as the colour variant, but keyed by the classification index.
        List<FillFormInfo> fillFormInfoList =
            WisdomFillFormManager.getClassificationFillFormInfoMap().getOrDefault(classificationType.getIndex(), null);
        return createForm(fillFormInfoList, dimension);
    }

    /**
     * 构造能力卡片
     *
     * @param fillFormInfoList 卡片列表
     * @param dimension 卡片尺寸
     * @return 预览卡片
     */
    private static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createForm(List<FillFormInfo> fillFormInfoList, int dimension) {
        Optional<FillFormInfo> designatedForm = findDesignatedSizeForm(fillFormInfoList, dimension);
        // The default list is tried only when no entry of this dimension exists in the given list.
        if (!designatedForm.isPresent()) {
            return createDefaultAbilityForm(dimension);
        }
        // If a matching-size entry exists but no installed form matches it, the result is empty
        // and the default list is not consulted.
        return createForm(designatedForm, dimension);
    }

    /**
     * 构造默认能力卡片
     *
     * @param dimension 卡片尺寸
     * @return 默认卡片列表中指定尺寸的预览卡片
     */
    private static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createDefaultAbilityForm(int dimension) {
        // The last fallback: when the default list also lacks this dimension, no card is built.
        List<FillFormInfo> defaultFillFormInfoList = WisdomFillFormManager.getDefaultFillFormInfoList();
        Optional<FillFormInfo> designatedForm = findDesignatedSizeForm(defaultFillFormInfoList, dimension);
        if (designatedForm.isPresent()) {
            return createForm(designatedForm, dimension);
        }
        return Optional.empty();
    }

    /**
     * 构造能力卡片
     *
     * @param fillFormOptional 卡片信息
     * @param dimension 卡片尺寸
     * @return 预览卡片
     */
    private static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createForm(Optional<FillFormInfo> fillFormOptional,
        int dimension) {
        if (!fillFormOptional.isPresent()) {
            return Optional.empty();
        }
        FillFormInfo fillFormInfo = fillFormOptional.get();
        Optional<FormInfoWrapper> formInfoWrapperOptional = getAbilityFormWrapper(fillFormInfo);
        if (!formInfoWrapperOptional.isPresent()) {
            return Optional.empty();
        }
        // The layout is set to the requested dimension, which equals the found entry's dimension
        // because findDesignatedSizeForm selected it by that value.
        LauncherAbilityFormInfo abilityFormInfo = new LauncherAbilityFormInfo(formInfoWrapperOptional.get());
        abilityFormInfo.setFormLayout(dimension);
        // For the single package compared here, and only for colour-type entries, the entry's
        // colour type is passed to the card through the wisdom_form_color intent extra.
        if ("com.huawei.android.thememanager".equals(fillFormInfo.getPackageName()) && fillFormInfo.isColorType()) {
            abilityFormInfo.getIntent().putExtra("wisdom_form_color", fillFormInfo.getColorType());
        }

        return getPreviewFormInfo(dimension, abilityFormInfo);
    }

    /**
     * 查找指定尺寸的卡片
     *
     * @param fillFormInfoList 卡片列表
     * @param dimension 指定尺寸
     * @return 指定尺寸的卡片
     */
    public static Optional<FillFormInfo> findDesignatedSizeForm(List<FillFormInfo> fillFormInfoList,
        int dimension) {
        // 如果卡片列表为空，直接返回空
        if (CollectionUtil.isListEmpty(fillFormInfoList)) {
            return Optional.empty();
        }

        // 遍历找到第一个尺寸一致的卡片
        for (FillFormInfo fillFormInfo : fillFormInfoList) {
            // List order decides: with dimensions [2, 4, 4] and a request for 4, the entry at
            // index 1 is returned and the later one is ignored.
            if (fillFormInfo.getFormDimension() == dimension) {
                Logger.info("WisdomLayoutFormUtil ", "findDesignatedSizeForm fillFormInfo: " + fillFormInfo);
                return Optional.of(fillFormInfo);
            }
        }

        return Optional.empty();
    }

    /**
     * 判断FillFromInfo和LauncherAbilityFormInfo对象是否对应相同的卡片
     * 两边类名、原始包名、包名、模块名、卡片名、尺寸都相同才认为他们对应同一个卡片
     *
     * @param fillFormInfo FillFormInfo
     * @param abilityFormInfo LauncherAbilityFormInfo
     * @return boolean
     */
    public static boolean isFormInfoMatch(FillFormInfo fillFormInfo, LauncherAbilityFormInfo abilityFormInfo) {
        // Either argument null means no match; after that, six fields must agree.
        if (fillFormInfo == null || abilityFormInfo == null) {
            return false;
        }

        // Without a target component there is no class name to compare, so the result is false.
        if (abilityFormInfo.getTargetComponent() == null) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal, so a field missing on both sides still
        // counts as matching.
        if (!TextUtils.equals(fillFormInfo.getClassName(), abilityFormInfo.getTargetComponent().getClassName())) {
            return false;
        }

        if (!TextUtils.equals(fillFormInfo.getOriginalBundleName(), abilityFormInfo.getOriginalBundleName())) {
            return false;
        }

        if (!TextUtils.equals(fillFormInfo.getPackageName(), abilityFormInfo.getInfoPackageName())) {
            return false;
        }

        if (!TextUtils.equals(fillFormInfo.getModuleName(), abilityFormInfo.getModelName())) {
            return false;
        }

        if (!TextUtils.equals(fillFormInfo.getFormName(), abilityFormInfo.getFormName())) {
            return false;
        }

        // The fill entry's dimension is compared with the item's form layout, the same value that
        // createForm sets from the dimension.
        return fillFormInfo.getFormDimension() == abilityFormInfo.getFormLayout();
    }

    /**
     * 创建卡片预览UI
     *
     * @param dimension 尺寸
     * @param itemInfo 关联的ItemInfo
     * @return 预览卡片
     */
    private static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> getPreviewFormInfo(int dimension,
        LauncherAbilityFormInfo itemInfo) {
        if (itemInfo == null) {
            return Optional.empty();
        }

        // Only the provider is null-checked; the active application instance is used directly.
        LauncherProvider provider = LauncherApplication.getActiveInstance().getLauncherProvider();
        if (provider == null) {
            return Optional.empty();
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }

        // Inflate the host view and set host view
        View hostView = launcher.getLayoutInflater().inflate(R.layout.ability_form_host_view,
            launcher.getDragLayer(), false);
        // The view is inflated against the drag layer with attachToRoot false, so it is not added
        // to the drag layer; any other inflated type ends with empty.
        if (!(hostView instanceof AbilityFormHostView)) {
            return Optional.empty();
        }
        AbilityFormHostView abilityHostView = (AbilityFormHostView) hostView;
        abilityHostView.setOnLongClickListener(launcher);
        // The view is tagged with the item and the item keeps the view, linking the two both ways.
        abilityHostView.setTag(itemInfo);
        abilityHostView.applyFromWorkspaceItem(launcher, itemInfo);
        itemInfo.setAbilityFormHostView(abilityHostView);
        // Spans come from AbilityFormCalculator for this dimension and the current launcher, not
        // from the fill entry.
        AbilityFormCalculator formCalculator = new AbilityFormCalculator(launcher, dimension);
        itemInfo.setSpanX(formCalculator.getSpanX());
        itemInfo.setSpanY(formCalculator.getSpanY());
        // Each preview gets a newly generated id for the current launcher type, so repeated calls
        // never reuse an item's id.
        itemInfo.setId(provider.generateNewId(Settings.getLauncherType()));
        // Form info is acquired synchronously, before the preview is returned.
        launcher.getAbilityFormHost().acquiredFormInfoSync(itemInfo);

        return Optional.of(new PreviewItemInfo<>(itemInfo).setTitle(itemInfo.getTitle()));
    }

    /**
     * 将FillFormInfo对象转化为Wrapper对象
     *
     * @param fillFormInfo 卡片信息
     * @return wrapper
     */
    private static Optional<FormInfoWrapper> getAbilityFormWrapper(FillFormInfo fillFormInfo) {
        if (fillFormInfo == null) {
            return Optional.empty();
        }

        String packageName = fillFormInfo.getPackageName();
        String className = fillFormInfo.getClassName();
        String moduleName = fillFormInfo.getModuleName();
        String formName = fillFormInfo.getFormName();
        int formDimension = fillFormInfo.getFormDimension();
        // Empty names, or a dimension outside 1 to 4, are rejected before the package's forms are
        // queried.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || TextUtils.isEmpty(moduleName)
            || TextUtils.isEmpty(formName) || formDimension <= 0
            || formDimension > 4) {
            Logger.warn("WisdomLayoutFormUtil ", "getAbilityFormWrapper some parameter is null. "
                + "fillFormInfo: " + fillFormInfo);
            return Optional.empty();
        }

        // 遍历所有数据，找到一致的卡片
        List<FormInfo> formsInfoList = AbilityFormUtil.getFormsInfoByApp(packageName);
        if (CollectionUtil.isListEmpty(formsInfoList)) {
            return Optional.empty();
        }

        FormInfoWrapper wrapper = null;
        for (FormInfo formInfo : formsInfoList) {
            // 分别查看包名、卡片名、模块名、界面名以及尺寸是否一致
            boolean isFormBasisMatch =
                packageName.equals(formInfo.getBundleName()) && className.equals(formInfo.getAbilityName())
                    && moduleName.equals(formInfo.getModuleName()) && formName.equals(formInfo.getFormName());
            // A form with no supported-dimensions list cannot match on size.
            boolean hasSameSize = formInfo.getSupportDimensions() != null &&
                formInfo.getSupportDimensions().contains(formDimension);

            // 找到一致的卡片就直接跳出遍历
            if (isFormBasisMatch && hasSameSize) {
                // The first form that matches on all four names and supports the dimension is
                // used; later matches are ignored.
                wrapper = new FormInfoWrapper(formInfo);
                break;
            }
        }

        if (wrapper == null) {
            Logger.info("WisdomLayoutFormUtil ", " match info from fms failed");
            return Optional.empty();
        }

        return Optional.of(wrapper);
    }

    /**
     * 创建图形替换的卡片
     *
     * @param dimension 卡片尺寸
     * @return PreviewItemInfo<LauncherAbilityFormInfo>
     */
    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createReplacedForm(int dimension) {
        if (!WisdomLayoutUtil.canAddForm()) {
            return Optional.empty();
        }

        // Uses the replace list; a missing size falls back to the default list through createForm.
        List<FillFormInfo> replaceFillFormInfoList = WisdomFillFormManager.getReplaceFillFormInfoList();
        return createForm(replaceFillFormInfoList, dimension);
    }

    /**
     * 创建主屏替换的卡片
     *
     * @param dimension 卡片尺寸
     * @return PreviewItemInfo<LauncherAbilityFormInfo>
     */
    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createMainScreenForm(int dimension) {
        if (!WisdomLayoutUtil.canAddForm()) {
            return Optional.empty();
        }

        // Uses the main-screen list, with the same fallback to the default list.
        List<FillFormInfo> mainScreenFormInfoList = WisdomFillFormManager.getMainScreenFormInfoList();
        return createForm(mainScreenFormInfoList, dimension);
    }
}
