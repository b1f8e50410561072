package com.huawei.android.launcher.cardfolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.BubbleImageView;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The small folder icon in the last cell of a card folder's page: it previews the folder's items
 * that the card has no room for, and opens the whole folder on a click. It shares the card's
 * folder and info rather than binding a folder of its own.
 */
public class CardFolderIcon extends FolderIcon {
    /**
     * Preview drawables rendered at icon size, per item view; rendering makes a bitmap, so each is
     * kept until its item goes or the card is detached.
     */
    private final Map<View, Drawable> mMaskDrawableCache = new WeakHashMap<>();
    private CardFolder mCardFolder;

    public CardFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties this icon to the card folder's folder.
     *
     * @param folderPage the folder page this icon previews
     */
    public void initData(int folderPage, Launcher launcher, FolderInfo info, Folder folder, CardFolder cardFolder) {
        mCardFolder = cardFolder;
        mInfo = info;
        mFolder = folder;
        BubbleImageView previewBackground = findViewById(R.id.preview_background);
        if (previewBackground != null) {
            mPreviewBackground = previewBackground;
        } else {
            mPreviewBackground = new BubbleImageView(launcher);
            mPreviewBackground.setVisibility(View.GONE);
        }
        setTag(info);
        setOnClickListener(launcher);
        setBackGroundDrawable(launcher);
        initLayoutVars(launcher);
        calculateIntrinsicIconSize((int) CellNumCalculator.getInstance(launcher).getIconSize(true));
        setPreviewShowPage(folderPage);
    }

    public int getPreViewItemWidth() {
        return mPreViewItemWidth;
    }

    @Override
    protected Drawable getPreViewDrawable(View item) {
        Drawable cached = mMaskDrawableCache.get(item);
        if (cached == null) {
            cached = CardFolderAnimUtils.maskDrawableForPreView(mCardFolder, super.getPreViewDrawable(item), 0,
                    mIntrinsicIconSize, Launcher.getLauncher());
            if (cached != null) {
                mMaskDrawableCache.put(item, cached);
            }
        }
        return cached;
    }

    /**
     * Where the overflow item of the given rank is drawn in this icon.
     */
    public FolderPreviewItemParams computePreviewItemDrawingParams(int index, FolderPreviewItemParams params) {
        return computeAllPreviewItemDrawingParams(index, params,
                mCardFolder.getCardFolderCalculator().getCardFolderPreViewIconCount());
    }

    /**
     * The preview drawables rendered so far, by item view.
     */
    public Map<View, Drawable> getCacheMap() {
        return mMaskDrawableCache;
    }

    /**
     * Renders the item's new icon in place of its cached preview.
     */
    public void updateEntryInCacheMap(View view, Drawable drawable) {
        Drawable masked = CardFolderAnimUtils.maskDrawableForPreView(mCardFolder, drawable, 0, mIntrinsicIconSize,
                Launcher.getLauncher());
        if (masked != null) {
            mMaskDrawableCache.put(view, masked);
        }
    }

    public void removeMaskDrawableCache(View view) {
        mMaskDrawableCache.remove(view);
    }

    public void clearMaskDrawableCache() {
        mMaskDrawableCache.clear();
    }
}
