/*
 * Stores and reads, per card-provider package, an ordered list of related package names in the
 * launcher's private SharedPreferences, joined with underscores, and turns those names into form
 * infos through the recommend data pool. It also picks one form to recommend from a package's form
 * list by ranking forms on default flag and supported dimension, builds a string key for a form,
 * and returns row and count limits that depend on full-display, fold, pad and orientation state.
 * addSourceDataToSp writes what getPackageSetFromSp and getSourceDataFromSp later read. Without an
 * active LauncherApplication, the write is skipped and the reads yield empty lists.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Tools for recommend cards
 *
 */
public class RecommendUtils {
    /**
     * Ten package names filled once by the static block below; getBigDataSourceList returns this
     * same list instance, not a copy.
     */
    private static final List<String> BIG_DATA_SOURCE_LIST = new ArrayList<>(8);

    static {
        BIG_DATA_SOURCE_LIST.add("com.huawei.calendar");
        BIG_DATA_SOURCE_LIST.add("com.huawei.camera");
        BIG_DATA_SOURCE_LIST.add("com.huawei.android.totemweather");
        BIG_DATA_SOURCE_LIST.add("com.huawei.contacts");
        BIG_DATA_SOURCE_LIST.add("com.huawei.photos");
        BIG_DATA_SOURCE_LIST.add("com.huawei.deskclock");
        BIG_DATA_SOURCE_LIST.add("com.huawei.notepad");
        BIG_DATA_SOURCE_LIST.add("com.huawei.music");
        BIG_DATA_SOURCE_LIST.add("com.huawei.meetime");
        BIG_DATA_SOURCE_LIST.add("com.huawei.android.tips");
    }

    /**
     * get source data from sharedPreferences
     *
     * @param packageName card provider package
     * @return the source data of releted card package
     */
    public static List<LauncherAbilityFormInfo> getSourceDataFromSp(String packageName) {
        // A null or empty package name returns this empty list without reading preferences.
        List<LauncherAbilityFormInfo> resultList = new ArrayList<>(8);
        if (TextUtils.isEmpty(packageName)) {
            return resultList;
        }
        // Example: a stored value of "a_b", with the pool holding only b, yields a one-element
        // list holding b's info.
        List<String> sourcePackageList = getPackageSetFromSp(packageName);
        Map<String, LauncherAbilityFormInfo> map = RecommendCardsDataPool.getInstance().getAllDataMap();
        // Skips packages missing from the data pool. Result order follows the stored order.
        for (String sourcePackageName : sourcePackageList) {
            LauncherAbilityFormInfo info = map.get(sourcePackageName);
            if (info == null) {
                continue;
            }
            resultList.add(info);
        }
        return resultList;
    }

    /**
     * add source data to sharedPreferences
     *
     * @param cardsPackageName card provider package
     * @param packageNameList the source data of releted card package
     */
    public static void addSourceDataToSp(String cardsPackageName, List<String> packageNameList) {
        // A null list leaves any stored value untouched. An empty list is written as the empty
        // string, which parseStringToList reads back as one empty name; getSourceDataFromSp then
        // finds no pool entry for that name and skips it.
        if (TextUtils.isEmpty(cardsPackageName) || packageNameList == null) {
            return;
        }
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        SharedPreferences sp =
            context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        // Keyed by the card package name, so each call replaces the earlier list for that package.
        // The file name must match the one in getPackageSetFromSp for reads to see this write.
        sp.edit().putString(cardsPackageName, parseListToString(packageNameList)).apply();
    }

    /**
     * get recommend source card from sharedPreferences
     *
     * @param sourcePackageName card provider package
     * @return the list of releted card package
     */
    public static List<String> getPackageSetFromSp(String sourcePackageName) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences sp =
            context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        // A missing key gives null, which parseStringToList turns into an empty list.
        return parseStringToList(sp.getString(sourcePackageName, null));
    }

    /**
     * Joins entries with "_" and no trailing separator, so [a, b, c] becomes "a_b_c" and [a]
     * becomes "a". Names round-trip through parseStringToList unchanged only if they contain no
     * underscore.
     */
    private static String parseListToString(List<String> list) {
        if (CollectionUtil.isListEmpty(list)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size() - 1; i++) {
            result.append(list.get(i)).append("_");
        }
        return result.append(list.get(list.size() - 1)).toString();
    }

    private static List<String> parseStringToList(String str) {
        List<String> packageName = new ArrayList<>();
        if (str == null) {
            return packageName;
        }
        // String.split drops trailing empty strings, so "a_b_" gives [a, b], while "_a" gives an
        // empty first entry followed by a.
        String[] splitStr = str.split("_");
        if (splitStr != null && splitStr.length > 0) {
            packageName.addAll(Arrays.asList(splitStr));
        }
        return packageName;
    }

    /**
     * get recommendable card whose has support dimension and is default form and is not versatile
     *
     * @param cardList card list of specify app
     * @return recommendable card
     */
    public static Optional<LauncherAbilityFormInfo> getRecommendAbility(List<FormInfoWrapper> cardList) {
        if (cardList == null || cardList.size() == 0) {
            return Optional.empty();
        }
        LauncherAbilityFormInfo mediumForm = null;
        LauncherAbilityFormInfo smallForm = null;
        LauncherAbilityFormInfo largeForm = null;
        LauncherAbilityFormInfo smallButLarge = null;
        // Sums the supported-dimension counts of every displayable card, versatile ones included
        // because the count comes before that check. The returned form carries this total.
        int relatedCount = 0;
        for (FormInfoWrapper card : cardList) {
            if (!ServiceCardUtils.isDisplayableInfo(card)) {
                continue;
            }
            List<Integer> supportCardDimensions = card.getSupportDimensions();
            relatedCount += supportCardDimensions.size();
            if (card.isVersatileCard()) {
                continue;
            }
            // Both calls accept only default forms, while the medium and large slots below accept
            // any non-versatile card. Every slot keeps the first matching card in list order.
            smallForm = getFormInfo(smallForm, card, supportCardDimensions, 2);
            smallButLarge = getFormInfo(smallButLarge, card, supportCardDimensions, 3);
            if (mediumForm == null && supportCardDimensions.contains(2)) {
                mediumForm = new LauncherAbilityFormInfo(card);
                mediumForm.setFormLayout(2);
            }
            if (largeForm == null && supportCardDimensions.contains(3)) {
                largeForm = new LauncherAbilityFormInfo(card);
                largeForm.setFormLayout(3);
            }
        }
        // Priority is default form with dimension 2, then default form with dimension 3, then any
        // form with 2, then any with 3. Example: A (non-default, dims [2]) and B (default, dims
        // [3]) leave smallForm null. The method returns B with layout 3 and related count 2.
        if (smallForm != null) {
            smallForm.setRelatedCount(relatedCount);
            return Optional.of(smallForm);
        } else if (smallButLarge != null) {
            smallButLarge.setRelatedCount(relatedCount);
            return Optional.of(smallButLarge);
        } else if (mediumForm != null) {
            mediumForm.setRelatedCount(relatedCount);
            return Optional.of(mediumForm);
        } else if (largeForm != null) {
            largeForm.setRelatedCount(relatedCount);
            return Optional.of(largeForm);
        } else {
            return Optional.empty();
        }
    }

    /**
     * A slot that is already filled is returned unchanged, so only the first qualifying card fills
     * it. The parameter named smallForm holds whichever slot the caller passes in.
     */
    private static LauncherAbilityFormInfo getFormInfo(LauncherAbilityFormInfo smallForm, FormInfoWrapper card,
            List<Integer> supportCardDimensions, int smallDimension) {
        if (smallForm == null && card.isDefaultForm() && supportCardDimensions.contains(smallDimension)) {
            smallForm = new LauncherAbilityFormInfo(card);
            smallForm.setFormLayout(smallDimension);
        }
        return smallForm;
    }

    /**
     * get recommendable card whose has medium dimension and is default form and is not versatile
     *
     * @param cardInfo base card
     * @return recommendable medium forms
     */
    public static Optional<LauncherAbilityFormInfo> getMediumForm(LauncherAbilityFormInfo cardInfo) {
        if (cardInfo == null) {
            return Optional.empty();
        }
        // The package of the given card selects its form list from the data provider's map. Each
        // link of the launcher, model and provider chain is null-checked first.
        String packageName = cardInfo.getInfoPackageName();
        LauncherApplication launcherApp = LauncherApplication.getActiveInstance();
        if (launcherApp == null || launcherApp.getModel() == null
                || launcherApp.getModel().getAbilityFormDataProvider() == null) {
            return Optional.empty();
        }
        List<FormInfoWrapper> cardList =
            launcherApp.getModel().getAbilityFormDataProvider().getAbilityFormInfoMap().get(packageName);
        if (CollectionUtil.isListEmpty(cardList)) {
            return Optional.empty();
        }
        LauncherAbilityFormInfo result = null;
        for (FormInfoWrapper card : cardList) {
            if (!ServiceCardUtils.isDisplayableInfo(card)) {
                continue;
            }
            if (card.isVersatileCard()) {
                continue;
            }
            // The first displayable, non-versatile default form supporting dimension 3 wins and
            // ends the loop. It copies the related count from cardInfo and gets provenance 1. If
            // none matches, the result stays null and the method returns empty.
            if (card.isDefaultForm() && card.getSupportDimensions().contains(3)) {
                result = new LauncherAbilityFormInfo(card);
                result.setRelatedCount(cardInfo.getRelatedCount());
                result.setFormLayout(3);
                result.setAbilityProvenance(1);
                break;
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * get form unique key
     *
     * @param formInfo formInfo
     * @return unique key
     */
    public static String getFormUniqueKey(LauncherAbilityFormInfo formInfo) {
        if (formInfo == null) {
            return "";
        }
        // The five fields are joined with no separator, and by string concatenation a null field
        // appears as "null". The layout number is appended last as decimal text.
        return formInfo.getModelName()
                + formInfo.getInfoPackageName()
                + formInfo.getAbilityName()
                + formInfo.getFormName()
                + formInfo.getFormLayout();
    }

    /**
     * get recommend card row for different devices
     *
     * @return recommend card row
     */
    public static int getRecommendCardRow() {
        // full display mode, not landscape
        if (FoldDeviceManager.isGlobalFullDisplayMode()
                && !Utilities.isLandscape(Launcher.getLauncher())) {
             // This check runs before the fold and pad checks, so full display mode in portrait
             // gives 6 even on a device the later checks would match.
             return 6;
        }
        // FoldDevice
        if (FoldDeviceManager.isDisplayLikePad()) {
            // A pad-like fold display gives 4 in either orientation.
            return 4;
        }
        // pad
        if (Utilities.isPad() && Utilities.isLandscape(Launcher.getLauncher())) {
            // Pads give 4 only in landscape; portrait pads and all other devices fall through to
            // 6.
            return 4;
        }
        return 6;
    }

    /**
     * get the max count for add medium recommend card
     *
     * @return the max count for add medium recommend card
     */
    public static int getAddMediumCardCount() {
        // Pads allow 2, every other device 1.
        if (Utilities.isPad()) {
            return 2;
        }
        return 1;
    }

    public static List<String> getBigDataSourceList() {
        return BIG_DATA_SOURCE_LIST;
    }
}
