/*
 * Converts launcher ItemInfo objects into BaseItemInfo objects with business type 4. Each result
 * carries a CastMetaData holding the item's id, title, intent, placement, spans, type, user
 * profile and new-install flag. setCastMetaData then adds fields chosen by the item's runtime
 * type: icons for shortcuts, download state for DownloadCutInfo, and widget id and size for widget
 * or form items. convertItemInfoList maps a list through convertItemInfo in order, dropping
 * entries that cannot be converted.
 */
package com.huawei.android.launcher.utils;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * ItemConvertUtils is the utils for convert ItemInfo to BaseItemInfo
 */
public class ItemConvertUtils {
    /**
     * convertItemInfo
     * @param info information
     * @return converted BaseItemInfo
     */
    public static Optional<BaseItemInfo> convertItemInfo(ItemInfo info) {
        // A null item gives an empty Optional, which is how the list converter skips null
        // elements.
        if (info == null) {
            return Optional.empty();
        }
        BaseItemInfo baseItemInfo = new BaseItemInfo();
        baseItemInfo.setBusinessType(4);
        CastMetaData metaData = new CastMetaData();
        
        metaData.setId(info.getId());
        // A null title becomes an empty string, so the metadata title is never null.
        metaData.setTitle(info.getTitle() == null ? "" : info.getTitle().toString());
        metaData.setIntent(info.getIntent());
        // Container and screen id are narrowed from long to int by casting, so values outside the
        // int range wrap instead of failing.
        metaData.setContainer((int) info.getContainer());
        metaData.setScreenId((int) info.getScreenId());
        metaData.setCellX(info.getCellX());
        metaData.setCellY(info.getCellY());
        metaData.setSpanX(info.getSpanX());
        metaData.setSpanY(info.getSpanY());
        metaData.setMinSpanX(info.getMinSpanX());
        metaData.setMinSpanY(info.getMinSpanY());
        metaData.setItemType(info.getItemType());
        // Without a user the profile id is 0, otherwise the identifier of the item's user handle.
        metaData.setProfileId((info.getUser() == null) ? 0L : UserHandleEx.getIdentifier(info.getUser().getUser()));
        metaData.setIsNewInstalled(info.getIsNewInstalled());
        setCastMetaData(info, metaData);
        baseItemInfo.setMetaData(metaData);
        return Optional.of(baseItemInfo);
    }

    /**
     * The first two type checks are independent. If an item is both a ShortcutInfo and a
     * DownloadCutInfo, the download branch runs second and its icon and icon type overwrite the
     * shortcut's.
     */
    private static void setCastMetaData(ItemInfo info, CastMetaData metaData) {
        if (info instanceof ShortcutInfo) {
            metaData.setIcon(((ShortcutInfo) info).getIcon());
            metaData.setIconType(0);
        }

        if (info instanceof DownloadCutInfo) {
            DownloadCutInfo shortcutInfo = (DownloadCutInfo) info;
            metaData.setDownloadAppId(shortcutInfo.getDownloadAppId());
            metaData.setDownloadProgress(shortcutInfo.getDownloadProgress());
            metaData.setDownloadStatus(shortcutInfo.getDownloadStatus());
            metaData.setDownloadIcon(shortcutInfo.getDownloadIcon());
            metaData.setDownloadLastModified(shortcutInfo.getDownloadLastModified());
            metaData.setDownloadAppType(shortcutInfo.getDownloadAppType());
            metaData.setIcon(shortcutInfo.getDownloadIcon());
            metaData.setIconType(shortcutInfo.getDownloadIconType());
        }
        // The widget and ability-form branches are exclusive because of the else-if, so an item
        // sets the widget id at most once.
        if (info instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) info;
            metaData.setAppWidgetId(appWidgetInfo.appWidgetId);
            View appWidgetHostView = appWidgetInfo.getAppWidgetHostView();
            // Without a host view, width and height are left unset. A view that has not been laid
            // out yet reports 0 for both.
            if (appWidgetHostView != null) {
                metaData.setWidgetWidth(appWidgetHostView.getWidth());
                metaData.setWidgetHeight(appWidgetHostView.getHeight());
            }
        } else if (info instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo appWidgetInfo = (LauncherAbilityFormInfo) info;
            // The form id is cast to int to fit the shared widget id field, and it wraps if it
            // exceeds the int range.
            metaData.setAppWidgetId((int) appWidgetInfo.getFormId());
        }
    }

    /**
     * convert ItemInfos to BaseItemInfo
     * @param infoList ItemInfos
     * @return BaseItemInfo
     */
    public static List<BaseItemInfo> convertItemInfoList(List<ItemInfo> infoList) {
        // The empty case returns an immutable list while the normal case returns a mutable
        // ArrayList, so callers should not add to the result.
        if (CollectionUtil.isListEmpty(infoList)) {
            Logger.warn("ItemConvertUtils", "convertItemInfoList: infList is empty.");
            return Collections.emptyList();
        }
        List<BaseItemInfo> itemInfoList = new ArrayList<>();

        for (ItemInfo itemInfo : infoList) {
            // Items are added in input order, and any item for which convertItemInfo returns empty
            // is skipped without a log entry.
            convertItemInfo(itemInfo).ifPresent(itemInfoList::add);
        }
        return itemInfoList;
    }
}
