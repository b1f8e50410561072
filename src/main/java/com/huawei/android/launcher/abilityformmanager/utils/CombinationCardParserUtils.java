/*
 * Reads the default combination-card layout from R.xml.combination_card_default and returns the
 * combinations whose children are usable on this device. The XML is parsed once, lazily, into a
 * shared volatile list. A pull-parser loop sends each start tag to a builder that fills a static
 * in-progress slot, and each end tag attaches the finished child to the open combination or
 * commits the combination. Each later call copies every cached combination and keeps a copy only
 * if all of its children pass a type-specific check.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.constants.SystemSwitchType;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityformmanager.combinationcard.builder.CombinationManagerCalculator;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardManagerCalculator;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * the parser of the combination card config
 *
 */
public class CombinationCardParserUtils {
    private static final String TAG = "CombinationCardParserUtils";

    /**
     * Element that opens and closes one combination; its end tag is what commits the combination
     * to the parse result.
     */
    private static final String COMBINATION_CONFIG_ROOT_TAG = "FormCombination";

    private static final String ABILITY_FORM_TAG = "abilityform";

    private static final String DEEP_SHORTCUT_TAG = "deepshortcut";

    private static final String SYSTEM_SWITCH_TAG = "systemswitch";

    /**
     * In-progress ability-form child, set by its start tag and cleared by its end tag; the
     * shortcut and switch slots below follow the same pattern.
     */
    private static LauncherAbilityFormInfo sLauncherAbilityFormInfo;

    private static ShortcutInfo sShortcutInfo;

    private static SystemSwitchInfo sSystemSwitchInfo;

    /**
     * Combination currently open in the XML; children closed while it is null are discarded.
     */
    private static FormCombinationInfo sFormCombinationInfo;

    /**
     * Parse result shared by all callers, filled once under the class lock; volatile so that the
     * unsynchronized first null check sees the fully assigned list.
     */
    private static volatile List<FormCombinationInfo> sFormCombinationInfoList;

    private CombinationCardParserUtils() {
    }

    /**
     * get combination card list.
     *
     * @param context context
     * @return the valid combination card list
     */
    public static List<FormCombinationInfo> getFilterFormCombinationInfo(Context context) {
        List<FormCombinationInfo> filterFormCombinationInfoList = new ArrayList<>(8);
        if (context == null) {
            return filterFormCombinationInfoList;
        }
        // Double-checked lazy init: only the first caller parses. parseCombinationInfoXml never
        // returns null, so even an empty result is cached and the XML is not read again.
        if (sFormCombinationInfoList == null) {
            synchronized (CombinationCardParserUtils.class) {
                if (sFormCombinationInfoList == null) {
                    sFormCombinationInfoList = parseCombinationInfoXml(context);
                }
            }
        }
        if (sFormCombinationInfoList == null || sFormCombinationInfoList.size() == 0) {
            return filterFormCombinationInfoList;
        }
        for (FormCombinationInfo info : sFormCombinationInfoList) {
            // Combinations without an identifier are never offered.
            if (info.getServiceCardUniqueIdentifier() == null) {
                continue;
            }
            // Validation fills shortcut data, icons and container type on the children it checks,
            // and only these copies are returned, so callers never receive the cached entries
            // themselves. The identifier is set on the copy explicitly from the source.
            FormCombinationInfo copyFormCombinationInfo = new FormCombinationInfo(info, true);
            copyFormCombinationInfo.setServiceCardUniqueIdentifier(info.getServiceCardUniqueIdentifier());
            if (isValidCombinationForm(copyFormCombinationInfo, context)) {
                filterFormCombinationInfoList.add(copyFormCombinationInfo);
            }
        }
        return filterFormCombinationInfoList;
    }

    /**
     * Works all-or-nothing: it rejects on an empty child list, on the first child that fails, or
     * on any child that is not an ability form, system switch or shortcut. Each passing child is
     * marked with container type -106 as the loop goes, so children checked before a failing one
     * stay marked.
     */
    private static boolean isValidCombinationForm(FormCombinationInfo formCombinationInfo, Context context) {
        List<ItemInfo> childInfoList = formCombinationInfo.getChildList();
        if (childInfoList.size() == 0) {
            return false;
        }
        for (ItemInfo childInfo : childInfoList) {
            if (childInfo instanceof LauncherAbilityFormInfo) {
                if (!isFormInfoValid(context, (LauncherAbilityFormInfo) childInfo)) {
                    return false;
                }
            } else if (childInfo instanceof SystemSwitchInfo) {
                // A system switch needs platform support and an available switch type, and is
                // rejected when shortcutExists already finds it.
                if (!SystemSwitchUtilsManager.IS_SUPPORT_SYSTEMSWITCH) {
                    return false;
                }
                SystemSwitchInfo systemSwitchInfo = (SystemSwitchInfo) childInfo;
                int switchType = systemSwitchInfo.getSystemSwitchType();
                if (!SystemSwitchType.isSystemSwitchAvailable(switchType)) {
                    return false;
                }
                if (RepeatShortcutCheckUtils.shortcutExists(context, systemSwitchInfo)) {
                    return false;
                }
            } else if (childInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) childInfo;
                String packageName = shortcutInfo.mPackageName;
                String shortcutId = shortcutInfo.getShortcutId();
                // Looks up the package's shortcuts for the current user and requires one with the
                // configured id. Its data and a newly built icon are copied into the child before
                // the duplicate check, which then runs on the filled-in info.
                List<ShortcutInfoCompat> shortcuts = DeepShortcutManager.getInstance(context)
                    .queryForAllShortcutsByPackageName(packageName, UserHandleCompat.myUserHandle());
                if (shortcuts == null || shortcuts.size() == 0) {
                    return false;
                }
                ShortcutInfoCompat pinnedShortcut = getPinnedShortcut(shortcuts, shortcutId);
                if (pinnedShortcut == null) {
                    return false;
                }
                shortcutInfo.fillShortcutInfoCompat(pinnedShortcut);
                shortcutInfo.setIcon(LauncherIcons.createShortcutIcon(pinnedShortcut, context));
                if (RepeatShortcutCheckUtils.shortcutExists(context, shortcutInfo)) {
                    return false;
                }
            } else {
                return false;
            }
            childInfo.setContainerType(-106);
        }
        return true;
    }

    /**
     * Requires the package to be installed and the running launcher's model to have an
     * ability-form data provider that accepts the form; with no launcher or model the form counts
     * as invalid.
     */
    private static boolean isFormInfoValid(Context context, LauncherAbilityFormInfo formInfo) {
        if (!PackageManagerHelper.isAppExist(context, formInfo.getInfoPackageName())) {
            Logger.info(TAG, "isFormInfoValid app not exist:" + formInfo.getInfoPackageName());
            return false;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getModel() == null
            || Launcher.getLauncher().getModel().getAbilityFormDataProvider() == null) {
            return false;
        }
        return Launcher.getLauncher().getModel().getAbilityFormDataProvider().isAbilityFormValid(formInfo);
    }

    /**
     * Linear search that returns the first shortcut whose id equals shortcutId, or null when none
     * does.
     */
    private static ShortcutInfoCompat getPinnedShortcut(List<ShortcutInfoCompat> queryForAllShortcuts,
                                                        String shortcutId) {
        for (ShortcutInfoCompat shortcutInfo : queryForAllShortcuts) {
            if (shortcutInfo.getId().equals(shortcutId)) {
                return shortcutInfo;
            }
        }
        return null;
    }

    /**
     * The parser is closed in finally even if parsing throws; a null parser yields an empty list.
     */
    private static List<FormCombinationInfo> parseCombinationInfoXml(Context context) {
        List<FormCombinationInfo> comBinationList = new ArrayList<>(8);
        XmlResourceParser xmlParser = context.getResources()
            .getXml(R.xml.combination_card_default);
        if (xmlParser != null) {
            try {
                parse(xmlParser, comBinationList, context);
            } finally {
                xmlParser.close();
            }
        }
        return comBinationList;
    }

    /**
     * Walks every pull event up to END_DOCUMENT, and only start and end tags act. An XML or I/O
     * error is logged and stops the walk, keeping the combinations already committed to
     * comBinationList.
     */
    private static void parse(XmlPullParser parser, List<FormCombinationInfo> comBinationList, Context context) {
        try {
            int next = parser.getEventType();
            while (next != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (next) {
                    case XmlPullParser.START_TAG:
                        parseStartTag(tag, parser, context);
                        break;
                    case XmlPullParser.END_TAG:
                        parseEndTag(tag, comBinationList);
                        break;
                    default:
                        break;
                }
                next = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parse() --> XmlPullParserException");
        } catch (IOException e) {
            Logger.err(TAG, "parse() --> IOException");
        }
    }

    /**
     * A NumberFormatException from one element is logged and parsing continues with the next
     * event. This includes a missing numeric attribute, since Integer.parseInt rejects null.
     * Unknown tags are only logged.
     */
    private static void parseStartTag(String tag, XmlPullParser parser, Context context) {
        try {
            if (COMBINATION_CONFIG_ROOT_TAG.equals(tag)) {
                parseCombinationCard(parser);
            } else if (ABILITY_FORM_TAG.equals(tag)) {
                parseAbilityForm(parser, context);
            } else if (DEEP_SHORTCUT_TAG.equals(tag)) {
                parseDeepShortcut(parser, context);
            } else if (SYSTEM_SWITCH_TAG.equals(tag)) {
                parseSystemSwitch(parser);
            } else {
                Logger.err(TAG, "parseStartTag() --> undefined type");
            }
        } catch (NumberFormatException e) {
            Logger.err(TAG, "parseStartTag() --> NumberFormatException");
        }
    }

    /**
     * formDimension is parsed first, so a bad value throws before the open slot is replaced; with
     * no combination open, that element's children are then dropped.
     */
    private static void parseCombinationCard(XmlPullParser parser) throws NumberFormatException {
        int cardSpan = Integer.parseInt(parser.getAttributeValue(null, "formDimension"));
        sFormCombinationInfo = new FormCombinationInfo();

        String titleId = parser.getAttributeValue(null, "title");
        String combinationId = parser.getAttributeValue(null, "identifier");
        sFormCombinationInfo.setFormLayout(cardSpan);
        // The title attribute is stored as a string resource reference: title "x" becomes
        // "@string/x".
        sFormCombinationInfo.initTitle("@string/"+titleId);
        sFormCombinationInfo.setServiceCardUniqueIdentifier(combinationId);

        // getSpanSize returns {spanX, spanY} for the dimension, and the minimum span is set equal
        // to the span.
        int[] spanXY = CombinationManagerCalculator.getSpanSize(cardSpan);
        sFormCombinationInfo
                .setSpanX(spanXY[0])
                .setSpanY(spanXY[1])
                .setMinSpanX(spanXY[0])
                .setMinSpanY(spanXY[1]);
    }

    /**
     * Builds an intent that names the provider component and carries the form's bundles,
     * dimension, module, form name and deep link as extras, then wraps it in a
     * LauncherAbilityFormInfo.
     */
    private static void parseAbilityForm(XmlPullParser parser, Context context) throws NumberFormatException {
        String bundleName = parser.getAttributeValue(null, "originalBundleName");
        String name = parser.getAttributeValue(null, "packageName");
        String abilityName = parser.getAttributeValue(null, "className");
        // The relatedBundleName attribute lands in this local, which feeds the related_bundle_name
        // extra; the originalBundleName attribute feeds original_bundle_name.
        String originalBundleName = parser.getAttributeValue(null, "relatedBundleName");
        String dimensionStr = parser.getAttributeValue(null, "formDimension");
        int dimension = Integer.parseInt(dimensionStr);
        String moduleName = parser.getAttributeValue(null, "moduleName");
        String formName = parser.getAttributeValue(null, "formName");
        String deepLink = parser.getAttributeValue(null, "deepLink");

        ComponentName componentName = new ComponentName(name, abilityName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("original_bundle_name", bundleName);
        intent.putExtra("related_bundle_name", originalBundleName);
        intent.putExtra("ohos.extra.param.key.form_dimension", dimension);
        intent.putExtra("ohos.extra.param.key.module_name", moduleName);
        intent.putExtra("ohos.extra.param.key.form_name", formName);
        intent.putExtra("deepLink", deepLink);

        // 兼容性处理：将旧包名更新为新包名
        PackageChangedUtil.getInstance(context).updateDatabaseIntentForAbility(intent);

        sLauncherAbilityFormInfo = new LauncherAbilityFormInfo(intent);

        // 获取卡片占用的span
        AbilityFormCalculator formCalculator = new CardManagerCalculator(context, dimension);
        int spanX = formCalculator.getSpanX();
        int spanY = formCalculator.getSpanY();

        // Cell position inside the combination comes from the x and y attributes, while the span
        // comes from the dimension rather than the XML.
        int cellX = Integer.parseInt(parser.getAttributeValue(null, "x"));
        int cellY = Integer.parseInt(parser.getAttributeValue(null, "y"));
        sLauncherAbilityFormInfo
                .setCellX(cellX)
                .setCellY(cellY)
                .setSpanX(spanX)
                .setSpanY(spanY)
                .setMinSpanX(spanX)
                .setMinSpanY(spanY);
        sLauncherAbilityFormInfo.setFormLayout(dimension);
        sLauncherAbilityFormInfo.setFormName(formName);
        sLauncherAbilityFormInfo.setAbilityProvenance(2);
        sLauncherAbilityFormInfo.setDeepLink(deepLink);
        // Blur is decided after the form layout and name are set, because the lookup matches on
        // them.
        updateAbilityFormInfoBlur(sLauncherAbilityFormInfo);
    }

    /**
     * 根据对应的公共卡片信息刷新模板中推荐卡片的模糊背景
     * @param abilityFormInfo 推荐cardAbilityForm的信息
     */
    private static void updateAbilityFormInfoBlur(LauncherAbilityFormInfo abilityFormInfo) {
        if (abilityFormInfo == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormDataProvider dataProvider =
            launcher.getModel().getAbilityFormDataProvider();
        if (dataProvider == null) {
            return;
        }
        // The names are read crosswise: the related bundle name is preferred, and the original
        // bundle name is used only when it is empty. The chosen name keys the provider's
        // ability-form map.
        String originalBundleName = abilityFormInfo.getRelatedBundleName();
        String relatedBundleName = abilityFormInfo.getOriginalBundleName();
        String bundleName = TextUtils.isEmpty(originalBundleName) ? relatedBundleName : originalBundleName;
        List<FormInfoWrapper> formInfoWrappers =
            dataProvider.getAbilityFormInfoMap().get(bundleName);
        if (CollectionUtil.isListEmpty(formInfoWrappers)) {
            return;
        }
        // Blur is switched on when any wrapper matches ability, module and form name, lists this
        // dimension as supported and has a blur background; nothing here switches it off.
        for (FormInfoWrapper item : formInfoWrappers) {
            if (item == null) {
                continue;
            }
            boolean isAbilitySame = TextUtils.equals(abilityFormInfo.getAbilityName(), item.getAbilityName());
            boolean isModuleSame = TextUtils.equals(abilityFormInfo.getModelName(), item.getModuleName());
            boolean isFormSame = TextUtils.equals(abilityFormInfo.getFormName(), item.getFormName());
            boolean isAbilityMatch = isAbilitySame && isModuleSame && isFormSame;
            boolean isSupportLayoutChanged = item.getSupportDimensions() != null
                    && item.getSupportDimensions().contains(abilityFormInfo.getFormLayout());
            if (isAbilityMatch && isSupportLayoutChanged && item.isBlurBackground()) {
                abilityFormInfo.updateBlurBackground(true);
            }
        }
    }

    /**
     * The package name is translated before it is stored, cell position comes from x and y, and
     * the span is fixed at 1x1. The shortcut itself is resolved later, during validation, by this
     * id.
     */
    private static void parseDeepShortcut(XmlPullParser parser, Context context) throws NumberFormatException {
        String packageName = parser.getAttributeValue(null, "packageName");
        String shortcutId = parser.getAttributeValue(null, "shortcutId");

        sShortcutInfo = new ShortcutInfo();
        // 兼容性处理：将旧包名更新为新包名
        sShortcutInfo.mPackageName = PackageChangedUtil.getInstance(context).packageNameTranslate(packageName);
        sShortcutInfo.setShortcutId(shortcutId);
        int cellX = Integer.parseInt(parser.getAttributeValue(null, "x"));
        int cellY = Integer.parseInt(parser.getAttributeValue(null, "y"));
        sShortcutInfo
                .setCellX(cellX)
                .setCellY(cellY)
                .setSpanX(1)
                .setSpanY(1);
    }

    /**
     * All three numbers are parsed before the info object is created, so a bad value leaves the
     * slot empty and the matching end tag adds nothing.
     */
    private static void parseSystemSwitch(XmlPullParser parser) throws NumberFormatException {
        int cellX = Integer.parseInt(parser.getAttributeValue(null, "x"));
        int cellY = Integer.parseInt(parser.getAttributeValue(null, "y"));
        int switchType = Integer.parseInt(parser.getAttributeValue(null, "switchtype"));

        sSystemSwitchInfo = new SystemSwitchInfo();
        sSystemSwitchInfo.setSystemSwitchType(switchType);
        sSystemSwitchInfo.setCellX(cellX)
                .setCellY(cellY)
                .setSpanX(1)
                .setSpanY(1);
        // The title is resolved at parse time through the running launcher instance.
        String appLabel = SystemSwitchUtilsManager.getTitle(Launcher.getLauncher(), switchType, sSystemSwitchInfo);
        sSystemSwitchInfo.setTitle(appLabel);
    }

    /**
     * Closing a child element attaches it to the open combination, or drops it when none is open.
     * Closing FormCombination commits the combination to the result list. Each branch clears its
     * slot, so a later end tag with no successful start adds nothing.
     */
    private static void parseEndTag(String tag, List<FormCombinationInfo> comBinationList) {
        if (COMBINATION_CONFIG_ROOT_TAG.equals(tag)) {
            if (sFormCombinationInfo == null) {
                return;
            }
            comBinationList.add(sFormCombinationInfo);
            sFormCombinationInfo = null;
        } else if (ABILITY_FORM_TAG.equals(tag)) {
            if (sLauncherAbilityFormInfo == null) {
                return;
            }
            if (sFormCombinationInfo != null) {
                sFormCombinationInfo.getChildList().add(sLauncherAbilityFormInfo);
            }
            sLauncherAbilityFormInfo = null;
        } else if (DEEP_SHORTCUT_TAG.equals(tag)) {
            if (sShortcutInfo == null) {
                return;
            }
            if (sFormCombinationInfo != null) {
                sFormCombinationInfo.getChildList().add(sShortcutInfo);
            }
            sShortcutInfo = null;
        } else if (SYSTEM_SWITCH_TAG.equals(tag)) {
            if (sSystemSwitchInfo == null) {
                return;
            }
            if (sFormCombinationInfo != null) {
                sFormCombinationInfo.getChildList().add(sSystemSwitchInfo);
            }
            sSystemSwitchInfo = null;
        } else {
            Logger.err(TAG, "parseEndTag() --> undefined type");
        }
    }
}
