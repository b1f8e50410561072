/*
 * Builds the folder record for a card-style folder row. It takes the parent folder policy's
 * result, then overrides its item type and cell span with values from the cursor.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;

/**
 * Build item info for card folder item.
 */
public class CardFolderItemLoadPolicy extends FolderItemLoadPolicy {
    public CardFolderItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
                                    LoaderTask loaderTask, ItemInfo[][][] occupied) {
        super(context, loaderCursor, bgDataModel, loaderTask, occupied);
    }

    @Override
    public FolderInfo buildItemInfo() {
        FolderInfo folderInfo = super.buildItemInfo();
        // Item type 10 replaces whatever type the parent build assigned, so callers see this
        // folder with type 10 rather than the ordinary folder type.
        folderInfo.setItemType(10);

        folderInfo.setSpanX(mLoaderCursor.getSpanX()).setSpanY(mLoaderCursor.getSpanY());
        // The minimum span is copied from the cursor only when a launcher instance exists.
        // Otherwise the minimum span keeps whatever value the parent build left.
        if (Launcher.getLauncher() != null) {
            folderInfo.setMinSpanX(mLoaderCursor.getSpanX()).setMinSpanY(mLoaderCursor.getSpanY());
        }
        return folderInfo;
    }
}
