/*
 * Gathers the items on one launcher screen for outside callers, grouped by kind into six lists:
 * apps, FA entries, form stacks, combined cards, card folders and shortcuts. Each list is set
 * separately and stored by reference. Only apps has a getter. toString prints every list, which in
 * turn calls the item classes' own toString.
 */
package com.huawei.android.launcher.abilityform.external.entity;

import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;

import java.util.List;

/**
 * 某个屏的客户端信息，对外部应用/进程提供
 *
 */
public class LauncherScreenInfoForSuggestion {
    /**
     * All six lists start as null, and any that are never set print as null in toString.
     */
    private List<AppInfoForSuggestion> apps;
    private List<FaInfoForSuggestion> faList;
    /**
     * Each form stack nests its own item list, so printing it can recurse through stacks and
     * combined cards.
     */
    private List<FormStackInfoForSuggestion> formStacks;
    private List<CombinedCardInfoForSuggestion> combinedCards;
    private List<CardFolderInfoForSuggestion> cardFolders;
    private List<ShortcutInfoForSuggestion> shortcuts;

    @Override
    public String toString() {
        return "LauncherScreenInfoForSuggestion{"
                + "apps=" + apps + ", faList=" + faList
                + ", formStacks=" + formStacks
                + ", combinedCards=" + combinedCards + ", cardFolders=" + cardFolders
                + ", shortcuts=" + shortcuts + '}';
    }

    /**
     * get list of all app info
     *
     * @return List<AppInfoForSuggestion>
     */
    public List<AppInfoForSuggestion> getApps() {
        // Returns the stored list itself, so changes made by the caller affect this object.
        return apps;
    }

    /**
     * set apps
     *
     * @param apps apps
     */
    public void setApps(List<AppInfoForSuggestion> apps) {
        // A null argument clears the list back to its unset state.
        this.apps = apps;
    }

    /**
     * set cardFolders
     *
     * @param cardFolders cardFolders
     */
    public void setCardFolders(List<CardFolderInfoForSuggestion> cardFolders) {
        this.cardFolders = cardFolders;
    }

    /**
     * set combinedCards
     *
     * @param combinedCards combinedCards
     */
    public void setCombinedCards(List<CombinedCardInfoForSuggestion> combinedCards) {
        this.combinedCards = combinedCards;
    }

    /**
     * set faList
     *
     * @param faList faList
     */
    public void setFaList(List<FaInfoForSuggestion> faList) {
        this.faList = faList;
    }

    /**
     * set formStack
     *
     * @param formStacks formStacks
     */
    public void setFormStacks(List<FormStackInfoForSuggestion> formStacks) {
        this.formStacks = formStacks;
    }

    /**
     * set shortcuts
     *
     * @param shortcuts shortcuts
     */
    public void setShortcuts(List<ShortcutInfoForSuggestion> shortcuts) {
        this.shortcuts = shortcuts;
    }
}
