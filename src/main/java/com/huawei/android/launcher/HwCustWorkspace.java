package com.huawei.android.launcher;

/**
 * HwCustWorkspace.
 */
public class HwCustWorkspace {
    /**
     * Get default screen in Appearance.
     * @return the given first screen
     */
    public long getFirstScreen(long firstScreen,  ItemInfo currentItemInfo, Workspace workspace) {
        // The base implementation returns the caller's screen unchanged. Every hook in this class
        // returns a neutral default for subclasses to override.
        return firstScreen;
    }

    /**
     * Enabled by personalization features.
     * @return true if enabled.
     */
    public boolean isOrangeMcvEnabled() {
        return false;
    }

    /**
     * Checks whether the item belongs to the Orange apps package.
     * @param info ItemInfo
     * @return true if the item is the Orange apps package
     */
    public boolean isAppsOrange(ItemInfo info) {
        return false;
    }

    /**
     * Whether the customized piching tip is shown.
     */
    public boolean isShowCustomizePichingTip() {
        return false;
    }

    /**
     * Get showtip customization by reading property.
     * @return tip appearance permit type number.
     */
    public int getDisplayScreen() {
        // The base value is 0. The impl returns the raw property, which is -1 when unset.
        return 0;
    }

    /**
     * Check whether the coop install rule is enabled.
     * @return true if the product is coop
     */
    public boolean isNeedInstallFirst() {
        return false;
    }
}
