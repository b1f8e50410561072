package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.composite.core.FormInfoFilter;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.utils.comparator.AppNameComparator;
import com.huawei.android.launcher.abilityform.utils.filter.AppCardListFilter;
import com.huawei.android.launcher.abilityformmanager.utils.VariableCardItemUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * app card list utils
 */
public class AppCardListUtils {
    /**
     * get form info map in provider
     *
     * @return formInfoMap
     */
    public static ConcurrentHashMap<String, List<FormInfoWrapper>> getFormInfoMapInProvider() {
        AbilityFormDataProvider abilityFormDataProvider = LauncherApplication.getActiveInstance()
                .getModel().getAbilityFormDataProvider();
        ConcurrentHashMap<String, List<FormInfoWrapper>> abilityFormInfoMap =
                abilityFormDataProvider.getAbilityFormInfoMap();
        // Builds a new map holding only the packages the provider supports. The lists in it are
        // the provider's own objects, not copies.
        ConcurrentHashMap<String, List<FormInfoWrapper>> formInfoMap =
                new ConcurrentHashMap<>(abilityFormInfoMap.size());
        abilityFormInfoMap.forEach((pkgName, formInfoList) -> {
            if (abilityFormDataProvider.isSupportAbilityForm(pkgName)) {
                formInfoMap.put(pkgName, formInfoList);
            }
        });
        return formInfoMap;
    }

    /**
     * Obtains the form info items of a package.
     *
     * @param pkgName package name
     * @return formInfo list
     */
    public static List<FormInfoWrapper> getFormInfoWrapperListByPkgName(String pkgName) {
        // Null when the package has no entry or is not supported.
        return getFormInfoMapInProvider().get(pkgName);
    }

    /**
     * Obtains the packages that provide application cards.
     *
     * @return Application list
     */
    public static List<String> getAllAppPkgNameWhichSupportFaCard() {
        // A fresh list, so callers may add to it.
        return new ArrayList<>(getFormInfoMapInProvider().keySet());
    }

    /**
     * Obtains the packages that provide application cards and are not filtered out for form combination.
     *
     * @return Application list
     */
    public static List<String> getAllFormCombinationSupportFaCardAppPkgName() {
        ConcurrentHashMap<String, List<FormInfoWrapper>> formInfoMap = getFormInfoMapInProvider();
        List<String> formCombinationSupportPkgNameList = new ArrayList<>();
        formInfoMap.keySet().forEach(pkgName -> {
            // "versatilecard" is kept even if the filter would drop it.
            if ("versatilecard".equals(pkgName)
                    || !AppCardListFilter.getsInstance().isPkgNameWillFiltered(pkgName)) {
                formCombinationSupportPkgNameList.add(pkgName);
            }
        });
        return formCombinationSupportPkgNameList;
    }

    /**
     * Construct an inventory list for loading the app inventory and apps which is supportFormCombination.
     * Sort all items when return the result.
     *
     * @param context context
     * @return inventory
     */
    public static HwExpandableAdapter.Inventory<String, String> constructInventory(Context context) {
        HwExpandableAdapter.Inventory<String, String> inventory = new HwExpandableAdapter.Inventory<>();
        List<String> formCombinationSupportPkgNameList = getAllFormCombinationSupportFaCardAppPkgName();
        // Adding is allowed here because the list is a fresh ArrayList.
        if (VariableCardItemUtils.isSupportVariableCard(context)) {
            // The variable card is not provided by the application. You need to manually add the variable card.
            formCombinationSupportPkgNameList.add("versatilecard");
        }

        // Sort the packages by application name.
        formCombinationSupportPkgNameList.sort((pkgName1, pkgName2) -> {
            // App names are looked up on every comparison, not once per package.
            String appName1 = AppNameCache.getSupportAbilityFormAppName(pkgName1);
            String appName2 = AppNameCache.getSupportAbilityFormAppName(pkgName2);
            return new AppNameComparator().compare(appName1, appName2);
        });

        HwExpandableAdapter.InventoryGroup<String, String> currentGroup;
        int currentGroupIndex = 0;
        for (currentGroupIndex = 0; currentGroupIndex < formCombinationSupportPkgNameList.size();
             currentGroupIndex++) {
            String pkgName = formCombinationSupportPkgNameList.get(currentGroupIndex);
            // The group index equals the list position, so the groups follow the sorted order.
            currentGroup = inventory.newGroup(currentGroupIndex);
            currentGroup.setHeaderItem(pkgName);
            currentGroup.addItem(pkgName);
        }

        // only add others when there are other pkg name can not get app name
        addOthersInventoryGroup(inventory, formCombinationSupportPkgNameList.size());
        return inventory;
    }

    /**
     * Appends the "otherPkgName" group at the last index only if some packages have no app name
     * and at least one of them has combinable cards.
     */
    private static void addOthersInventoryGroup(HwExpandableAdapter.Inventory<String, String> inventory, int groupPosition) {
        if (CollectionUtil.isListEmpty(AppCardListFilter.getsInstance().getAppNameEmptyPkgList())) {
            return;
        }
        // Builds the whole combined list only to test whether it is empty.
        if (CollectionUtil.isListEmpty(getOtherAbilityFormInfoList("otherPkgName"))) {
            return;
        }
        HwExpandableAdapter.InventoryGroup<String, String> currentGroup = inventory.newGroup(groupPosition);
        currentGroup.setHeaderItem("otherPkgName");
        currentGroup.addItem("otherPkgName");
    }

    /**
     * Obtains the formInfo list based on the pkgName. The result is a general list.
     * For example, if other pkgNames cannot obtain the application name, the result is also placed in the other list.
     *
     * @param pkgName the package name
     * @return the form info list
     */
    public static List<LauncherAbilityFormInfo> getAbilityFormInfoList(String pkgName) {
        // pkgName must not be null. "otherPkgName" names the group that merges every package
        // without an app name. That list is sorted once after merging and is not passed through
        // filterDisplayableFormInfo.
        if (pkgName.equals("otherPkgName")) {
            List<LauncherAbilityFormInfo> otherFormInfoList = getOtherAbilityFormInfoList(pkgName);
            sortLauncherAbilityFormInfoList(otherFormInfoList);
            return otherFormInfoList;
        }
        List<LauncherAbilityFormInfo> formInfoList = getAbilityFormInfoListCore(pkgName, true);
        FormInfoFilter.filterDisplayableFormInfo(
                pkgName,
                formInfoList,
                Launcher.getLauncher().getModel().getAbilityFormDataProvider());
        return formInfoList;
    }

    private static List<LauncherAbilityFormInfo> getOtherAbilityFormInfoList(String pkgName) {
        List<LauncherAbilityFormInfo> formInfoList = new ArrayList<>();

        // Any name other than "otherPkgName" yields an empty list.
        if (!pkgName.equals("otherPkgName")) {
            return formInfoList;
        }
        for (String pkg: AppCardListFilter.getsInstance().getAppNameEmptyPkgList()) {
            // collected unsorted, the combined list is sorted by the caller
            formInfoList.addAll(getAbilityFormInfoListCore(pkg, false));
        }
        return formInfoList;
    }

    /**
     * Splits the theme's form infos into versatile cards and the other cards
     *
     * @param isInTheme true for the theme's non-versatile cards, false for its versatile cards
     * @return list
     */
    private static List<FormInfoWrapper> separatorVersatileCardFromTheme(boolean isInTheme) {
        // Theme manager cards are split in two. Non-versatile ones stay under the theme package
        // and versatile ones appear under "versatilecard", so each card shows in exactly one
        // group.
        List<FormInfoWrapper> themeFormInfo =
                AppCardListUtils.getFormInfoWrapperListByPkgName("com.huawei.android.thememanager");
        List<FormInfoWrapper> formInfoList = new ArrayList<>();

        if (CollectionUtil.isListEmpty(themeFormInfo)) {
            return formInfoList;
        }
        for (FormInfoWrapper formInfo : themeFormInfo) {
            if (isInTheme) {
                if (!formInfo.isVersatileCard()) {
                    formInfoList.add(formInfo);
                }
            } else {
                if (formInfo.isVersatileCard()) {
                    formInfoList.add(formInfo);
                }
            }
        }
        formInfoList.size();
        return formInfoList;
    }

    private static List<LauncherAbilityFormInfo> getAbilityFormInfoListCore(String pkgName, boolean needSort) {
        List<FormInfoWrapper> originFormInfo;

        // These two names are special-cased; every other package reads the provider list directly.
        if ("com.huawei.android.thememanager".equals(pkgName)) {
            originFormInfo = separatorVersatileCardFromTheme(true);
        } else if ("versatilecard".equals(pkgName)){
            originFormInfo = separatorVersatileCardFromTheme(false);
        } else {
            originFormInfo =
                    AppCardListUtils.getFormInfoWrapperListByPkgName(pkgName);
        }

        List<LauncherAbilityFormInfo> formInfoList =
                AppCardListFilter.getLauncherFormInfoListAfterFiltered(originFormInfo);
        // Cards that cannot join a form combination are dropped.
        formInfoList.removeIf(formInfo -> {
            return !formInfo.isSupportCombination();
        });

        if (needSort && !CollectionUtil.isListEmpty(formInfoList)) {
            // sort by form layout
            sortLauncherAbilityFormInfoList(formInfoList);
        }
        return formInfoList;
    }

    private static void sortLauncherAbilityFormInfoList(List<LauncherAbilityFormInfo> formInfoList) {
        // Sorts ascending by form layout, e.g. layouts 4, 2 become 2, 4. Collections.sort is
        // stable, so cards with equal layouts keep their order.
        Collections.sort(formInfoList, (formInfo1, formInfo2) -> {
            if (formInfo1 == null || formInfo2 == null) {
                return 0;
            }
            return (formInfo1.getFormLayout() - formInfo2.getFormLayout());
        });
    }
}
