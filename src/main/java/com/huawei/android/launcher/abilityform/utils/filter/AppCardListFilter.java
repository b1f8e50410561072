package com.huawei.android.launcher.abilityform.utils.filter;

import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filters the card list of the combination editor: apps whose name cannot be read are kept out of
 * the named groups and remembered for the group of other apps, and only the cards meant for lists
 * are offered, one for each size a card supports.
 */
public final class AppCardListFilter {
    private static final AppCardListFilter INSTANCE = new AppCardListFilter();

    private final List<String> mAppNameEmptyPkgList = new CopyOnWriteArrayList<>();

    private AppCardListFilter() {
    }

    public static AppCardListFilter getsInstance() {
        return INSTANCE;
    }

    /**
     * Whether the package has no readable app name; such a package is remembered for the other apps.
     */
    public boolean isPkgNameWillFiltered(String pkgName) {
        if (!TextUtils.isEmpty(AppNameCache.getSupportAbilityFormAppName(pkgName))) {
            mAppNameEmptyPkgList.remove(pkgName);
            return false;
        }
        if (!mAppNameEmptyPkgList.contains(pkgName)) {
            mAppNameEmptyPkgList.add(pkgName);
        }
        return true;
    }

    public List<String> getAppNameEmptyPkgList() {
        return mAppNameEmptyPkgList;
    }

    /**
     * A card for each size each form supports, without those not shown in card lists.
     */
    public static List<LauncherAbilityFormInfo> getLauncherFormInfoListAfterFiltered(List<FormInfoWrapper> wrappers) {
        List<LauncherAbilityFormInfo> infos = new ArrayList<>();
        if (wrappers == null) {
            return infos;
        }
        for (FormInfoWrapper wrapper : wrappers) {
            for (Integer dimension : wrapper.getSupportDimensions()) {
                LauncherAbilityFormInfo info = new LauncherAbilityFormInfo(wrapper);
                info.setFormLayout(dimension);
                if (info.isShowOnFormFullSheetList()) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }
}
