/*
 * Stores and reads int values as strings in the user data of the device's first account from
 * AccountManager. Both profile methods get the manager and account through the same private
 * helpers. They quietly stop when either is missing: the setter then does nothing, and the getter
 * returns the default.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Optional;

public class HwAccountUtils {

    /**
     * setUserProfile
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void setUserProfile(Context context, String key, int value) {
        Logger.info("HwAccountUtils", "enter setUserProfile");
        if (context == null || key == null || key.isEmpty()) {
            Logger.warn("HwAccountUtils", "setUserProfile invalid params");
            return;
        }
        // getAccount accepts a null manager and returns empty, so one check below covers both
        // lookups.
        AccountManager accMgr = HwAccountUtils.getAccountManager(context).orElse(null);
        Account account = HwAccountUtils.getAccount(accMgr).orElse(null);
        if (accMgr == null || account == null) {
            Logger.warn("HwAccountUtils", "setUserProfile accMgr or account is null");
            return;
        }
        // Stored as a decimal string, which getUserProfile parses back.
        String strVal = value + "";
        Logger.info("HwAccountUtils", "setUserProfile: value: " + value);
        accMgr.setUserData(account, key, strVal);
    }

    /**
     * getUserProfile
     *
     * @param context context
     * @param key key
     * @param defaultValue default value
     * @return value
     */
    public static int getUserProfile(Context context, String key, int defaultValue) {
        Logger.info("HwAccountUtils", "enter getUserProfile");
        if (context == null || key == null || key.isEmpty()) {
            Logger.warn("HwAccountUtils", "getUserProfile invalid params");
            return defaultValue;
        }
        AccountManager accMgr = HwAccountUtils.getAccountManager(context).orElse(null);
        Account account = HwAccountUtils.getAccount(accMgr).orElse(null);
        if (accMgr == null || account == null) {
            Logger.warn("HwAccountUtils", "getUserProfile accMgr or account is null");
            return defaultValue;
        }
        // getUserData returns null when the key has never been set, which leaves the default in
        // place.
        String originValue = accMgr.getUserData(account, key);
        int finalValue = defaultValue;
        if (originValue != null) {
            try {
                finalValue = Integer.parseInt(originValue);
            } catch (NumberFormatException e) {
                Logger.err("HwAccountUtils", "getUserProfile catch NumberFormatException");
            }
        }
        Logger.info("HwAccountUtils", "getUserProfile final result: " + finalValue);
        return finalValue;
    }

    private static Optional<AccountManager> getAccountManager(Context context) {
        if (context == null) {
            Logger.warn("HwAccountUtils", "getAccount context is null");
            return Optional.empty();
        }
        return Optional.ofNullable(AccountManager.get(context));
    }

    private static Optional<Account> getAccount(AccountManager accMgr) {
        if (accMgr == null) {
            Logger.warn("HwAccountUtils", "account manager is null");
            return Optional.empty();
        }
        Account[] accountArr = accMgr.getAccounts();
        if (accountArr == null || accountArr.length <= 0) {
            Logger.warn("HwAccountUtils", "account is null");
            return Optional.empty();
        }
        // Takes whichever account getAccounts lists first, with no filtering by account type.
        return Optional.ofNullable(accountArr[0]);
    }

    /**
     * getAccount
     *
     * @param context context
     * @return account
     */
    public static Optional<Account> getAccount(Context context) {
        // Public entry point that combines both helpers; empty when the context, manager or
        // accounts are missing.
        AccountManager accountManager = getAccountManager(context).orElse(null);
        return getAccount(accountManager);
    }
}
