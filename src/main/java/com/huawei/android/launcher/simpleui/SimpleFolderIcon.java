package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;

import java.util.ArrayList;

/**
 * A folder cell of the simple mode home: a preview of the first apps of the folder over its name.
 * The system app folder ("other_apps") holds the preinstalled apps, the other one the downloaded.
 */
public class SimpleFolderIcon extends LinearLayout {
    private boolean mIsSystemAppFolder;

    public SimpleFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSystemAppFolder(boolean isSystemAppFolder) {
        mIsSystemAppFolder = isSystemAppFolder;
    }

    /**
     * Binds the folder item and shows its name and content.
     */
    public void applyAppFromBubbleView(SimpleItemInfo info, String title) {
        setTag(info);
        TextView titleView = findViewById(R.id.simple_folder_title);
        titleView.setText(title);
        setContentDescription(title);
        setContentApps();
    }

    /**
     * Shows the apps that the folder holds now in the preview.
     */
    public void setContentApps() {
        SimpleFolderPreView preview = findViewById(R.id.simple_folder_preview);
        preview.setContent(new ArrayList<>(mIsSystemAppFolder
                ? SimpleLauncherModel.sOtherApps : SimpleLauncherModel.sDownloadApps));
    }
}
