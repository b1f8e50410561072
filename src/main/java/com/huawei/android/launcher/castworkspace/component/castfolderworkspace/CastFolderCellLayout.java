package com.huawei.android.launcher.castworkspace.component.castfolderworkspace;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.castworkspace.view.CastPageLayout;

/**
 * A page of an open folder on the cast desktop (R.layout.cast_folder_cell_layout): a page on the
 * folder's grid, with the folder's title (R.id.all_app_title) over it.
 */
public class CastFolderCellLayout extends CastPageLayout {
    public CastFolderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
