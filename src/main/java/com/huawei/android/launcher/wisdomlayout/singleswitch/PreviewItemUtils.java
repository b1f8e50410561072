/*
 * Builds preview entries for launcher items, each wrapping the item together with a title and a
 * weight from WeightUtil, and returned as an Optional that is empty for null input.
 * createColorPreview picks the ColorPreviewItemCreator overload that matches the item's runtime
 * type. The two createPreview overloads build a fresh wrapper either from an existing preview,
 * whose state is copied in, or from a bare item. createCopyFolderPreview relies on
 * createCopyFolderInfo, so the preview wraps a separate FolderInfo rather than the folder it was
 * built from.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.color.ColorPreviewItemCreator;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;

import java.util.List;
import java.util.Optional;

/**
 * 根据itemInfo的类型创建预览信息的工具类
 */
public class PreviewItemUtils {
    /**
     * 根据itemInfo生成预览信息
     *
     * @param itemInfo itemInfo
     * @return 预览信息
     */
    public static Optional<PreviewItemInfo> createColorPreview(ItemInfo itemInfo) {
        // A null item yields an empty result before any type test, so the log call in the final
        // branch never sees null.
        if (itemInfo == null) {
            return Optional.empty();
        }

        // Stays null when no branch matches or the matching creator returns an empty Optional; the
        // final line turns null into Optional.empty().
        PreviewItemInfo itemInfoPreviewItemInfo = null;
        // The first matching instanceof wins, so if one listed type extends another, its place in
        // this chain decides which creator overload runs.
        if (itemInfo instanceof ShortcutInfo) {
            Optional<PreviewItemInfo<ShortcutInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((ShortcutInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            Optional<PreviewItemInfo<LauncherAppWidgetInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((LauncherAppWidgetInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else if (itemInfo instanceof FolderInfo) {
            Optional<PreviewItemInfo<FolderInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((FolderInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else if (itemInfo instanceof FormStackInfo) {
            Optional<PreviewItemInfo<FormStackInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((FormStackInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else if (itemInfo instanceof FormCombinationInfo) {
            Optional<PreviewItemInfo<FormCombinationInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((FormCombinationInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else if (itemInfo instanceof LauncherAbilityFormInfo) {
            Optional<PreviewItemInfo<LauncherAbilityFormInfo>> colorPreviewItem =
                ColorPreviewItemCreator.createColorPreviewItem((LauncherAbilityFormInfo) itemInfo);
            if (colorPreviewItem.isPresent()) {
                itemInfoPreviewItemInfo = colorPreviewItem.get();
            }
        } else {
            // Unsupported types are only logged; the method still returns an empty Optional, not
            // an error.
            Logger.info("SingleSwitchUtil ", "colorPreview invalid itemInfo: " + itemInfo);
        }
        return itemInfoPreviewItemInfo == null ? Optional.empty() : Optional.of(itemInfoPreviewItemInfo);
    }

    /**
     * 创建预览
     *
     * @param targetPreviewItemInfo 需要创建预览的信息
     * @return 预览信息
     */
    public static Optional<PreviewItemInfo> createPreview(PreviewItemInfo<? extends ItemInfo> targetPreviewItemInfo) {
        // An empty result is returned both for a null wrapper and for a wrapper without an item,
        // because the new preview needs a non-null item to wrap.
        if (targetPreviewItemInfo == null) {
            return Optional.empty();
        }
        ItemInfo itemInfo = targetPreviewItemInfo.getItemInfo();
        if (itemInfo == null) {
            return Optional.empty();
        }
        PreviewItemInfo<ItemInfo> previewItemInfo = new PreviewItemInfo<>(itemInfo);
        // State is copied from the source preview first and the weight is set after it, so the
        // weight always comes from WeightUtil and not from the copied state.
        previewItemInfo.copyFromOther(targetPreviewItemInfo);
        previewItemInfo.setWeight(WeightUtil.calculateItemWeight(previewItemInfo.getItemInfo()));
        return Optional.of(previewItemInfo);
    }

    /**
     * 创建预览
     *
     * @param itemInfo itemInfo
     * @return 预览信息
     */
    public static Optional<PreviewItemInfo> createPreview(ItemInfo itemInfo) {
        // Unlike the overload above, nothing is copied here; only the item's own title and a newly
        // computed weight go into the preview.
        if (itemInfo == null) {
            return Optional.empty();
        }
        PreviewItemInfo<ItemInfo> previewItemInfo = new PreviewItemInfo<>(itemInfo);
        previewItemInfo.setTitle(itemInfo.getTitle());
        previewItemInfo.setWeight(WeightUtil.calculateItemWeight(itemInfo));
        return Optional.of(previewItemInfo);
    }

    /**
     * 创建卡片文件夹的复制品
     *
     * @param targetFolderInfo 需要创建预览的卡片文件夹
     * @return 预览
     */
    public static Optional<PreviewItemInfo> createCopyFolderPreview(FolderInfo targetFolderInfo) {
        // The copy is made first so that the weight and title below are read from the copy, not
        // from the caller's folder.
        if (targetFolderInfo == null) {
            return Optional.empty();
        }
        FolderInfo folderInfo = createCopyFolderInfo(targetFolderInfo);
        PreviewItemInfo<FolderInfo> previewItemInfo = new PreviewItemInfo<>(folderInfo);
        previewItemInfo.setWeight(WeightUtil.calculateItemWeight(folderInfo));
        previewItemInfo.setTitle(folderInfo.getTitle());
        return Optional.of(previewItemInfo);
    }

    /**
     * 创建卡片文件夹的复制品
     *
     * @param folderInfo 需要创建预览的卡片文件夹
     * @return 复制品
     */
    public static FolderInfo createCopyFolderInfo(FolderInfo folderInfo) {
        // A null argument yields a blank FolderInfo rather than null, so callers can use the
        // result without checking it.
        FolderInfo folderInfoCopy = new FolderInfo();
        if (folderInfo == null) {
            return folderInfoCopy;
        }
        // copyFrom runs first and the explicit setters after it, so the setters decide the final
        // values of the fields they cover.
        folderInfoCopy.copyFrom(folderInfo);
        folderInfoCopy.setAppId(folderInfo.getAppId());
        folderInfoCopy.setDbTitle(folderInfo.getDbTitle());
        folderInfoCopy.setFolderIcon(folderInfo.getFolderIcon());
        folderInfoCopy.setExtendInfo(folderInfo.getExtendInfo());
        folderInfoCopy.setId(folderInfo.getId());
        folderInfoCopy.setOpened(folderInfo.isOpened());
        folderInfoCopy.setIsSameTypeDialogShow(folderInfo.getIsSameTypeDialogShow());
        folderInfoCopy.setIsSetupFromClouldFolder(folderInfo.getIsSetupFromClouldFolder());
        folderInfoCopy.setIsTitleSupportMutiLang(folderInfo.isTitleSupportMutiLang());
        folderInfoCopy.setIntent(folderInfo.getIntent());
        folderInfoCopy.setTitle(folderInfo.getTitle());
        folderInfoCopy.setUseCount(folderInfo.getUseCount());
        // Called only after every field above has been set, so whatever it records reflects the
        // copied values.
        folderInfoCopy.backupOriginalInfo();

        // The same ShortcutInfo objects are handed to the copy here; this loop does not clone
        // them, so changes to one shortcut are seen through both folders.
        List<ShortcutInfo> cardShorcutList = folderInfo.getFolderShortcutList();
        for (ShortcutInfo shortcutInfo : cardShorcutList) {
            folderInfoCopy.addNotRefreshCardfolderWorkspace(shortcutInfo);
        }
        return folderInfoCopy;
    }
}
