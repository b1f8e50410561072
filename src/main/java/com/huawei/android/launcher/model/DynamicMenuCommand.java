/*
 * A pop-up command built from the dynamic menu attached to an ability-form item. The constructor
 * picks the first service or card menu entry, loads its day or night icon and its title, and sets
 * action code 13. doAction looks the entry up again and launches it by deep link, then by intent
 * action, then by explicit component, using the first one that is filled in.
 */
package com.huawei.android.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.AdIconCache;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.DynamicMenuInfo;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Optional;

/**
 * It is used to config dynamic menu info
 */
public class DynamicMenuCommand extends DropActionCommand<ItemInfo> {
    protected String mTitle;

    protected Bitmap mIcon;

    public DynamicMenuCommand(ItemInfo itemInfo) {
        DynamicMenuInfo.MenuDetail menuDetail = getMenuInfoByItemInfo(itemInfo).orElse(null);
        // With no menu entry, the command keeps a null title and icon, and this constructor does
        // not set its action.
        if (menuDetail == null) {
            return;
        }
        initIcon(menuDetail);
        mTitle = menuDetail.getTitle();
        mAction = 13;
    }

    private void initIcon(DynamicMenuInfo.MenuDetail menuDetail) {
        // Picks the dark icon URL in night mode and the normal one otherwise, then takes the
        // bitmap from the AdIconCache instance.
        String iconUrl = WallpaperUtil.isInNightMode(Launcher.getLauncher())
                ? menuDetail.getIconUrl().getDark() : menuDetail.getIconUrl().getNormal();
        mIcon = AdIconCache.getInstance().getAdIcon(iconUrl);
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        // Looks the entry up again at click time instead of reusing the one found during
        // construction.
        DynamicMenuInfo.MenuDetail menuDetail = getMenuInfoByItemInfo(itemInfo).orElse(null);
        if (menuDetail == null) {
            return;
        }
        // The deep link takes priority. Example: an entry with both a deep link and an action
        // opens the deep link as an ACTION_VIEW intent and ignores the action.
        if (!TextUtils.isEmpty(menuDetail.getDeeplink())) {
            Uri uri = Uri.parse(menuDetail.getDeeplink());
            ActivityUtil.startActivityCommon(launcher,
                    new Intent(Intent.ACTION_VIEW, uri));
            return;
        }

        if (!TextUtils.isEmpty(menuDetail.getAction())) {
            ActivityUtil.startActivityCommon(launcher, new Intent(menuDetail.getAction()));
            return;
        }

        // An explicit launch needs both a package name and an activity name; without them, an
        // error is logged and nothing starts.
        if (TextUtils.isEmpty(menuDetail.getPackageName())
                || TextUtils.isEmpty(menuDetail.getActivityName())) {
            Logger.err("DynamicMenuCommand", "dynamic menu setting is error");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(menuDetail.getPackageName(),
                menuDetail.getActivityName()));
        // Entries flagged by isHmApp start through the ability path; all others start as
        // activities.
        if (menuDetail.isHmApp()) {
            AbilityFormUtil.startAbilityCommon(launcher, intent);
        } else {
            ActivityUtil.startActivityCommon(launcher, intent);
        }
    }

    /**
     * Items that are not LauncherAbilityFormInfo yield empty. A clicked child view marks the
     * service case, which reads the service menu list; otherwise the card menu list is read. Only
     * the first entry is taken, and an empty or missing list logs an error and yields empty.
     */
    private Optional<DynamicMenuInfo.MenuDetail> getMenuInfoByItemInfo(ItemInfo itemInfo) {
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            ComposedAbilitiesInfo info = ((LauncherAbilityFormInfo) itemInfo).getComposedInfo();
            boolean isService = info.getClickChildView() != null;
            DynamicMenuInfo menuInfo = info.getDynamicMenuInfo();
            if (isService
                    && menuInfo.getServiceMenuList() != null
                    && !menuInfo.getServiceMenuList().isEmpty()) {
                return Optional.ofNullable(menuInfo.getServiceMenuList().get(0));
            }
            if (!isService
                    && menuInfo.getCardMenuList() != null
                    && !menuInfo.getCardMenuList().isEmpty()) {
                return Optional.ofNullable(menuInfo.getCardMenuList().get(0));
            }
            Logger.err("DynamicMenuCommand", "dynamic menu detail is error");
        }
        return Optional.empty();
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
