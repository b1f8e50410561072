package com.huawei.android.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.utils.Logger;

/**
 * The "share" target of the drag bar: an app icon dropped on it is shared, by its name and store
 * link, through the system's share sheet. Only app icons make it active.
 */
public class ShareDropTarget extends ButtonDropTarget {
    private static final String TAG = "ShareDropTarget";

    public ShareDropTarget(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText(R.string.share_target_label);
        addView(label);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        super.onDragStart(dragObject, options);
        mIsActive = getSharedComponent(dragObject.dragInfo) != null;
        setVisibility(mIsActive ? VISIBLE : GONE);
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        return mIsActive && getSharedComponent(dragObject.dragInfo) != null;
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject) {
        ComponentName component = getSharedComponent(dragObject.dragInfo);
        if (component == null) {
            return;
        }
        ItemInfo info = (ItemInfo) dragObject.dragInfo;
        String text = info.getTitle() + " https://play.google.com/store/apps/details?id=" + component.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, getContext().getString(R.string.share_target_label))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app to share with: " + e.getMessage());
        }
    }

    private static ComponentName getSharedComponent(Object dragInfo) {
        if (!(dragInfo instanceof ShortcutInfo) || ((ShortcutInfo) dragInfo).getItemType() != 0) {
            return null;
        }
        return ((ShortcutInfo) dragInfo).getTargetComponent();
    }
}
