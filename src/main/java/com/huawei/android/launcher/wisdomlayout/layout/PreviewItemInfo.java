/*
 * Wraps a launcher ItemInfo with the extra data a layout preview needs: a derived app type, a
 * weight, color data, a preview grid position, display and database titles, and an optional extra
 * Intent. Setting the item, through the constructor or setItemInfo, derives the app type from a
 * cached lookup and then overrides it for special item kinds. The static comparators order
 * instances by area and width, then weight, then color count, or by screen, row and column.
 * toContentValues turns the wrapped item, the stored title and the extra Intent into values for a
 * database write, and writes an installed download placeholder as a shortcut instead.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.string.StringUtils;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.classify.CombinedAppType;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;

import java.util.Comparator;
import java.util.Optional;

/**
 * 桌面预览组件信息类
 */
public class PreviewItemInfo<T extends ItemInfo> {
    /**
     * Orders larger area (spanX*spanY) first, and among equal areas the wider item first. For
     * example, lhs 2x2 and rhs 4x1 both have area 4, so the result is 4-2=2 and the 4x1 item sorts
     * first. A null on either side yields -1.
     */
    public static final Comparator<PreviewItemInfo> SIZE_COMPARATOR = new Comparator<PreviewItemInfo>() {
        @Override
        public int compare(PreviewItemInfo lhs, PreviewItemInfo rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            }
            int lhsSize = lhs.getSpanSize();
            int rhsSize = rhs.getSpanSize();
            int lhsLength = lhs.getSpanX();
            int rhsLength = rhs.getSpanX();
            if (lhsSize != rhsSize) {
                return rhsSize - lhsSize;
            }
            return rhsLength - lhsLength;
        }
    };
    /**
     * Uses size order first and breaks ties by comparing weights with
     * WeightUtil.WEIGHT_LONG_COMPARATOR.
     */
    public static final Comparator<PreviewItemInfo> WEIGHT_COMPARATOR = (lhs, rhs) -> {
        if (lhs == null || rhs == null) {
            return -1;
        }
        int result = SIZE_COMPARATOR.compare(lhs, rhs);
        if (result == 0) {
            return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(lhs.getWeight(), rhs.getWeight());
        }
        return result;
    };
    /**
     * Ranks by size and weight, then puts items with more colors first.
     */
    public static final Comparator<PreviewItemInfo> COLOR_WEIGHT_COMPARATOR = (lhs, rhs) -> {
        return getCompareResult(lhs, rhs, false);
    };
    /**
     * Same chain as COLOR_WEIGHT_COMPARATOR, but the color-count step is reversed so fewer colors
     * come first.
     */
    public static final Comparator<PreviewItemInfo> ASCEND_COLOR_WEIGHT_COMPARATOR = (lhs, rhs) -> {
        return getCompareResult(lhs, rhs, true);
    };
    /**
     * Orders by reading position: screen id, then row (cellY), then column (cellX). A null item or
     * a missing grid index gives -1.
     */
    public static final Comparator<PreviewItemInfo> INDEX_COMPARATOR = new Comparator<PreviewItemInfo>() {
        @Override
        public int compare(PreviewItemInfo lhs, PreviewItemInfo rhs) {
            int result = -1;
            if (lhs == null || rhs == null) {
                return result;
            }
            if (lhs.getGridCellIndex() == null || rhs.getGridCellIndex() == null) {
                return result;
            }
            if (lhs.getGridCellIndex().getScreenId() != rhs.getGridCellIndex().getScreenId()) {
                result = Long.compare(lhs.getGridCellIndex().getScreenId(), rhs.getGridCellIndex().getScreenId());
                return result;
            }
            if (lhs.getGridCellIndex().getCellY() != rhs.getGridCellIndex().getCellY()) {
                result = Long.compare(lhs.getGridCellIndex().getCellY(), rhs.getGridCellIndex().getCellY());
                return result;
            }
            result =
                Long.compare(lhs.getGridCellIndex().getCellX(), rhs.getGridCellIndex().getCellX());
            return result;
        }
    };

    /**
     * Stays -1 when no lookup key is found; handleSpecialAppType also resets it to -1 for some
     * item kinds.
     */
    private int mAppType = -1;
    private long mWeight = 0;
    private Intent mExtendInfo;
    private Bitmap mIcon;
    private CharSequence mDisplayTitle;
    /**
     * The value toContentValues writes as the title column; it may differ from mDisplayTitle.
     */
    private String mDbTitle;
    private GridCellIndex mGridCellIndex;
    private ColorType mColorType;
    private int mColorCounts;
    private T mItemInfo;

    /**
     * 构造函数
     *
     * @param itemInfo 需要转换的对象
     */
    public PreviewItemInfo(T itemInfo) {
        // With a null title both titles stay null, so getTitle returns "" until setTitle is
        // called.
        this(itemInfo, null, null);
    }

    public PreviewItemInfo(T itemInfo, CharSequence title, Bitmap icon) {
        // Must run before setTitle, because setInnerDbTitle reads mItemInfo to prefer a folder's
        // or combination's own DB title.
        setItemInfo(itemInfo);
        setTitle(title);
        mIcon = icon;
    }

    /**
     * Compares by SIZE_COMPARATOR, then by weight, then by color count descending; isAscending
     * multiplies only that last step by -1. Example with equal size and weight and lhs=3, rhs=5
     * colors: the result is 5-3=2, so lhs sorts after rhs; with ascending it is -2, so lhs sorts
     * first. lhsSize and rhsSize hold color counts here.
     */
    private static int getCompareResult(PreviewItemInfo lhs, PreviewItemInfo rhs, boolean isAscending) {
        if (lhs == null || rhs == null) {
            return -1;
        }
        int lhsSize = 0;
        int rhsSize = 0;
        int direction = -1;
        int result = SIZE_COMPARATOR.compare(lhs, rhs);
        if (result == 0) {
            result = WeightUtil.WEIGHT_LONG_COMPARATOR.compare(lhs.getWeight(), rhs.getWeight());
        }
        if (result == 0) {
            lhsSize = lhs.getColorCounts();
            rhsSize = rhs.getColorCounts();
            result = rhsSize - lhsSize;
            if (isAscending) {
                result *= direction;
            }
        }
        return result;
    }

    public String getTitle() {
        return mDisplayTitle != null ? mDisplayTitle.toString() : "";
    }

    /**
     * 设置title，包括非DB存储的title
     *
     * @param title title
     * @return PreviewItemInfo
     */
    public final PreviewItemInfo setTitle(CharSequence title) {
        // A null title leaves both stored titles unchanged but still returns this for chaining.
        if (title == null) {
            return this;
        }
        String innerDbTitle = title.toString();
        // The shown title goes through StringUtils.getDisplayTitle, while the raw string is kept
        // for the database.
        mDisplayTitle = StringUtils.getDisplayTitle(innerDbTitle);
        setInnerDbTitle(innerDbTitle);
        return this;
    }

    /**
     * Starts from the given title, then replaces it with the wrapped combination's or folder's own
     * getDbTitle when that is non-empty.
     */
    private void setInnerDbTitle(String dbTitle) {
        mDbTitle = dbTitle;
        if (mItemInfo instanceof FormCombinationInfo) {
            FormCombinationInfo formCombination = (FormCombinationInfo) mItemInfo;
            if (!TextUtils.isEmpty(formCombination.getDbTitle())) {
                mDbTitle = formCombination.getDbTitle().toString();
            }
        } else if (mItemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) mItemInfo;
            if (!TextUtils.isEmpty(folderInfo.getDbTitle())) {
                mDbTitle = folderInfo.getDbTitle();
            }
        }
    }

    /**
     * Recomputes the app type each time the item changes; titles are not recomputed here.
     */
    public final PreviewItemInfo setItemInfo(T itemInfo) {
        mItemInfo = itemInfo;
        initAppType();
        return this;
    }

    private void initAppType() {
        // A null item keeps the previous mAppType, which is -1 at construction.
        if (mItemInfo == null) {
            return;
        }
        // The lookup key is the first non-empty value of: the download app id (only for
        // DownloadCutInfo), the app name, then the package name. If all are empty, mAppType keeps
        // its earlier value.
        String pkgName = "";
        if (mItemInfo instanceof DownloadCutInfo) {
            pkgName = ((DownloadCutInfo) mItemInfo).getDownloadAppId();
        }
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = mItemInfo.getAppName();
        }
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = mItemInfo.getInfoPackageName();
        }
        if (!TextUtils.isEmpty(pkgName)) {
            mAppType = PresetAppTypeUtils.getInstance().queryAppTypeByCache(pkgName);
        }
        // When a combined type exists for the looked-up type, mAppType is remapped to that
        // combined type's index.
        CombinedAppType combinedAppType = CombinedAppType.getCombinedType(mAppType);
        if (combinedAppType != null) {
            mAppType = combinedAppType.getTypeIndex();
        }
        handleSpecialAppType(mItemInfo);
    }

    private void handleSpecialAppType(ItemInfo itemInfo) {
        // For a live folder, a continuity folder gets -1 and any other live folder gets 2.
        if (itemInfo instanceof FolderInfo && CloudFolderUtil.isLiveFolder(itemInfo)) {
            FolderInfo liveFolder = (FolderInfo) itemInfo;
            mAppType = CloudFolderUtil.isContinuityFolder(liveFolder.getAppId()) ? -1 : 2;
        } else if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo;
            // One specific bundle name forces type 2; other forms keep the looked-up type.
            if ("com.huawei.ohos.suggestion".equals(formInfo.getBundleName())) {
                mAppType = 2;
            }
        } else if (itemInfo instanceof FormStackInfo) {
            // A stack takes the type of its current form. The form is wrapped in a new
            // PreviewItemInfo so the same lookup rules apply; without a form the type is -1.
            mAppType = -1;
            ItemInfo currentItem = ((FormStackInfo) itemInfo).getCurrentInfo();
            if (currentItem instanceof LauncherAbilityFormInfo) {
                PreviewItemInfo<ItemInfo> formItem = new PreviewItemInfo<>(currentItem);
                mAppType = formItem.getAppType();
            }
        } else if (itemInfo instanceof FormCombinationInfo) {
            mAppType = -1;
        } else {
            // Any other item kind keeps the type from the cache lookup; this branch only logs.
            Logger.dbg("use current app type");
        }
    }

    public ClassificationType getClassificationType() {
        return ClassificationType.getPrimaryType(mAppType);
    }

    public int getSpanSize() {
        // Unlike getSpanX and getSpanY, this reads mItemInfo without a null check, so it requires
        // a wrapped item.
        return mItemInfo.getSpanX() * mItemInfo.getSpanY();
    }

    public int getSpanX() {
        if (mItemInfo == null) {
            return 0;
        }
        return mItemInfo.getSpanX();
    }

    public int getSpanY() {
        if (mItemInfo == null) {
            return 0;
        }
        return mItemInfo.getSpanY();
    }

    /**
     * 转换为DB操作所需的contentValues
     *
     * @param context context
     * @return DB操作所需的contentValues
     */
    public Optional<ContentValues> toContentValues(Context context) {
        // Returns empty for a null context, so callers must check the Optional.
        if (context == null) {
            Logger.warn("PreviewItemInfo ", "toContentValues error for context null");
            return Optional.empty();
        }
        if (mItemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) mItemInfo;
            // Yields no values for a continuity folder while the package checked here is not
            // installed.
            if (CloudFolderUtil.isContinuityFolder(folderInfo.getAppId())
                && !PackageManagerHelper.isApkInstalled(context, "com.huawei.hifolder")) {
                Logger.ii("PreviewItemInfo ", " toContentValues hifolder apk is not installed ");
                return Optional.empty();
            }
        }
        ContentValues contentValues = new ContentValues();
        // A download placeholder whose app is installed is written as a ShortcutInfo; otherwise
        // the item fills the values itself.
        Optional<ShortcutInfo> shortcut = ScreenLayoutUtil.downloadInfo2Shortcut(context, mItemInfo);
        if (shortcut.isPresent()) {
            shortcut.get().onAddToDatabase(context, contentValues);
        } else {
            mItemInfo.onAddToDatabase(context, contentValues);
        }

        // Overrides the title column only when a DB title is stored; otherwise the value from
        // onAddToDatabase stays.
        if (!TextUtils.isEmpty(mDbTitle)) {
            contentValues.put("title", mDbTitle);
        }
        if (mExtendInfo != null) {
            // Serializes the extra Intent with toUri(0) into the extendInfo_1 column.
            contentValues.put("extendInfo_1", mExtendInfo.toUri(0));
        }
        return Optional.of(contentValues);
    }

    @Override
    public String toString() {
        // Reads mItemInfo directly, so it needs a non-null wrapped item.
        String itemStr = "[ItemInfo:" + mItemInfo;
        String cellXYStr = " gridCell:" + mItemInfo.getGridCell();
        String previewCellStr = " previewCell:" + mGridCellIndex;
        String intentStr = " intent:" + mItemInfo.getIntent();
        String colorStr = " color:" + getColorType();
        String colorCountStr = " colorCount:" + getColorCounts();
        String classificationTypeStr = " classification:" + getClassificationType();
        String appTypeStr = " appType:" + getAppType();
        String weightStr = " weight:" + mWeight;
        String last = "]";
        return itemStr + cellXYStr + previewCellStr + intentStr + colorStr + colorCountStr
            + classificationTypeStr + appTypeStr + weightStr + last;
    }

    /**
     * 从另一个对象拷贝数据（不包含itemInfo）
     *
     * @param other 另一个对象
     */
    public void copyFromOther(PreviewItemInfo other) {
        // Copies every field except the wrapped item. The grid index and extra Intent are copied
        // into new objects, so later edits to them don't reach other; the icon, titles and color
        // type are shared references.
        if (other == null) {
            return;
        }
        mIcon = other.mIcon;
        mDisplayTitle = other.mDisplayTitle;
        mDbTitle = other.mDbTitle;
        mColorType = other.mColorType;
        mColorCounts = other.mColorCounts;
        if (other.getGridCellIndex() != null) {
            mGridCellIndex = new GridCellIndex();
            mGridCellIndex.copyFromOther(other.getGridCellIndex());
        } else {
            mGridCellIndex = null;
        }
        if (other.mExtendInfo != null) {
            mExtendInfo = new Intent(other.mExtendInfo);
        } else {
            mExtendInfo = null;
        }
        mAppType = other.mAppType;
        mWeight = other.mWeight;
    }

    public int getAppType() {
        return mAppType;
    }

    public int getColorCounts() {
        return mColorCounts;
    }

    public ColorType getColorType() {
        return mColorType;
    }

    public GridCellIndex getGridCellIndex() {
        return mGridCellIndex;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public T getItemInfo() {
        return mItemInfo;
    }

    public long getWeight() {
        return mWeight;
    }

    /**
     * Overrides the derived type; a later setItemInfo recomputes it.
     */
    public void setAppType(int appType) {
        mAppType = appType;
    }

    public PreviewItemInfo setColorCounts(int colorCounts) {
        mColorCounts = colorCounts;
        return this;
    }

    public PreviewItemInfo setColorType(ColorType colorType) {
        mColorType = colorType;
        return this;
    }

    public void setExtendInfo(Intent extendInfo) {
        mExtendInfo = extendInfo;
    }

    /**
     * Stores the reference as given; ScreenLayoutUtil may later change its cellX and cellY in
     * place.
     */
    public void setGridCellIndex(GridCellIndex gridCellIndex) {
        this.mGridCellIndex = gridCellIndex;
    }

    public void setWeight(long weight) {
        mWeight = weight;
    }
}
