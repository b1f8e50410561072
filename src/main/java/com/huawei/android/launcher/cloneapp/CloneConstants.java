package com.huawei.android.launcher.cloneapp;

/**
 * Clone application constants class
 *
 */
public class CloneConstants {
    /**
     * All the itemTypes.
     */
    public static final String[] ALL_ITEMTYPES = {String.valueOf(14),
        String.valueOf(9),
        String.valueOf(11),
        String.valueOf(12)};

    /**
     * Item itemTypes
     */
    public static final String[] ITEM_ITEMTYPES = {String.valueOf(14),
        String.valueOf(9)};
    /**
     * Stack itemTypes
     */
    public static final String[] STACK_ITEMTYPES = {String.valueOf(11)};
    /**
     * Combination itemTypes
     */
    public static final String[] COMBINATION_ITEMTYPES = {String.valueOf(12)};

    /**
     * Ability itemType.
     */
    public static final String[] ABILITY_ITEM_TYPE = {String.valueOf(9)};

    /**
     * card itemTypes
     */
    public static final String[] CARD_ITEMTYPES = {String.valueOf(9),
            String.valueOf(11),
            String.valueOf(12)};
}
