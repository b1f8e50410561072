/*
 * Holds the package names and user ids of the two apps in a combination icon, filled either
 * directly or from a Bundle. matchInfo decides whether a launcher item is a combination shortcut
 * for the same pair. It accepts the pair in either order, as long as each package keeps its own
 * user id.
 */
package com.huawei.android.launcher.combinationshortcut;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 双子图标信息
 */
public class CombinationInfoWrapper {
    // 组合图标布局方式
    private int mCombinationIconLayout;

    /**
     * 分屏小图标布局的主应用包名
     */
    private String mPrimPackageName;

    /**
     * 分屏小图标布局的第二应用包名
     */
    private String mSecPackageName;

    /**
     * 分屏小图标布局的主应用所属的用户
     */
    private int mPrimUserId;

    /**
     * 分屏小图标布局的第二应用所属的用户
     */
    private int mSecUserId;

    /**
     * Leaves the layout field at its default of 0, because only the Bundle constructor reads a
     * layout.
     */
    public CombinationInfoWrapper(String primPackageName, String secPackageName, int primUserId, int secUserId) {
        mPrimPackageName = primPackageName;
        mSecPackageName = secPackageName;
        mPrimUserId = primUserId;
        mSecUserId = secUserId;
    }

    /**
     * A null Bundle leaves both names null and both user ids and the layout at 0. When the Bundle
     * is present, a missing user id key reads as 0.
     */
    public CombinationInfoWrapper(Bundle combinationInfoBundle) {
        if (combinationInfoBundle != null) {
            mPrimPackageName = combinationInfoBundle.getString("primary_packageName");
            mSecPackageName = combinationInfoBundle.getString("secondary_packageName");
            mPrimUserId = combinationInfoBundle.getInt("primary_userId");
            mSecUserId = combinationInfoBundle.getInt("secondary_userId");
            // Prefers "icon_style"; when that key is absent it falls back to "split_type", and to
            // -1 when both are absent.
            mCombinationIconLayout = combinationInfoBundle.getInt(
                "icon_style", combinationInfoBundle.getInt("split_type", -1));
            Logger.info("CombinationInfoWrapper ", String.format(Locale.ENGLISH,
                "new CombinationInfoWrapper, mPrimPackageName = %s, mSecPackageName = %s, " +
                "mPrimUserId = %d, mSecUserId = %d, mCombIconLayout = %d", mPrimPackageName,
                mSecPackageName, mPrimUserId, mSecUserId, mCombinationIconLayout));
        }
    }

    /**
     * Any item that is not a CombinationShortcutInfo, null included, gives false. For example, a
     * wrapper holding (A, user 0; B, user 10) matches an item holding (B, 10; A, 0) through
     * switchedMatch.
     */
    public boolean matchInfo(ItemInfo compareItemInfo) {
        if (!(compareItemInfo instanceof CombinationShortcutInfo)) {
            return false;
        }
        CombinationShortcutInfo combinationShortcutInfo = (CombinationShortcutInfo) compareItemInfo;
        String primPackageName = combinationShortcutInfo.getPrimPackage();
        String secPackageName = combinationShortcutInfo.getSecPackage();
        int primUserId = combinationShortcutInfo.getPrimUserId();
        int secUserId = combinationShortcutInfo.getSecUserId();
        return normalMatch(primPackageName, secPackageName, primUserId, secUserId)
            || switchedMatch(primPackageName, secPackageName, primUserId, secUserId);
    }

    // 主次顺序相同时是否相匹配
    private boolean normalMatch(String primPackageName, String secPackageName, int primUserId, int secUserId) {
        // TextUtils.equals treats two null names as equal, so a wrapper built from a null Bundle
        // can match only names that are also null.
        return TextUtils.equals(mPrimPackageName, primPackageName)
               && TextUtils.equals(mSecPackageName, secPackageName)
               && mPrimUserId == primUserId
               && mSecUserId == secUserId;
    }

    // 主次交换时是否相匹配，包名和所属用户交换
    private boolean switchedMatch(String primPackageName, String secPackageName, int primUserId, int secUserId) {
        return TextUtils.equals(mPrimPackageName, secPackageName)
            && TextUtils.equals(mSecPackageName, primPackageName)
            && mPrimUserId == secUserId
            && mSecUserId == primUserId;
    }

    public int getCombinationLayout() {
        return mCombinationIconLayout;
    }

    public String getPrimPackageName() {
        return mPrimPackageName;
    }

    public int getPrimUserId() {
        return mPrimUserId;
    }

    public String getSecPackageName() {
        return mSecPackageName;
    }

    public int getSecUserId() {
        return mSecUserId;
    }
}
